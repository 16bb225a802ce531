/*
 * Loads an XML file into a JDOM document, lets callers query it with XPath expressions evaluated
 * from the root, and saves it back to the same path. Two static methods move the file to and from
 * the docbase: GetXMLFromDocbase checks the object's state and owner, checks it out into a fresh
 * working folder and returns the local path, and ReturnXMLToDocbase checks an edited file back in.
 * Edits made to the document reach the docbase only if WriteFile runs before ReturnXMLToDocbase is
 * given that path.
 */
package com.hp.cks.concentra.utils;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationError;
import com.hp.cks.concentra.core.content.ContentIn;
import com.hp.cks.concentra.core.content.ContentOut;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XMLContentPropertiesManipulator
{
    private String filename 			    = null;
    private Document doc				    = null;

    /**
     * Parses the file right away, so a missing or malformed file makes construction throw.
     */
    public XMLContentPropertiesManipulator(String file)
           throws Exception
    {
        SetFilename(file);
        ReadFile();
    }

    public String GetFilename()
    {
        return filename;
    }

    public void SetFilename(String file)
    {
        filename = file;
    }

    public Document GetXMLDocument()
    {
        return doc;
    }
    
    public boolean ConfirmXML(String rootElement)
    {
    	return doc.getRootElement().getName().equals(rootElement);
    }

    /**
     * The XPath is evaluated with the root element as context, so relative paths start below the
     * root; it returns null when nothing matches and the cast fails if the match is not an
     * element.
     */
    public Element GetSingleElement(String elementName)
           throws Exception
    {
        XPath p = XPath.newInstance(elementName);
        return (Element) p.selectSingleNode(doc.getRootElement());
    }

    public Element[] GetMultipleElements(String elementsName)
           throws Exception
    {
        XPath p = XPath.newInstance(elementsName);
        List l = p.selectNodes(doc.getRootElement());
        // Copying into an Element array fails if the expression selects text or attributes.
        return (Element[]) l.toArray(new Element[l.size()]);
    }
    
    public void ReadFile()
           throws Exception
    {
        // Names the Xerces SAX parser class directly, so that parser must be on the classpath.
        SAXBuilder reader = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
        // Answers every external entity, such as a DTD named in the doctype, with empty input, so
        // parsing never fetches it.
        reader.setEntityResolver(new EntityResolver()
        {
            public InputSource resolveEntity(String publicId, String systemId)
            {
                return new InputSource(new StringReader(""));
            }
        });
        doc  = reader.build(new File(filename));
    }

    public void WriteFile()
           throws Exception
    {
        DocType dt = doc.getDocType();
        if (dt != null)
        {
        	// Clearing the internal subset keeps inline declarations out of the rewritten file's
        	// doctype.
        	dt.setInternalSubset("");
    	}
    	
    	XMLOutputter fmt = new XMLOutputter();

        fmt.setNewlines(true); 
        fmt.setIndent(true);
        // Whitespace is kept as parsed, and the indent string is set to four spaces.
        fmt.setTrimAllWhite(false);
        fmt.setIndent("    ");
  
        // Overwrites the same file that was read.
        FileOutputStream out = new FileOutputStream(filename);
        fmt.output(doc, out);
        out.flush();
        out.close();
    }
    /**
     * Synchronized on the class, so checkouts from all sessions run one at a time.
     */
    public static synchronized String GetXMLFromDocbase(ConcentraSession session, String objectID)
    	   throws Exception
    {
        ConcentraSession dbSess = session;
        long ts0 = System.currentTimeMillis();
        
        IDfSysObject     obj  = (IDfSysObject)dbSess.getObject(new DfId(objectID));
        // Only objects in the WIP lifecycle state and owned by the logged-in user may be checked
        // out.
        if (!obj.getString("lifecycle_state").equalsIgnoreCase("WIP"))
        {
        	throw new Exception("Document is not WIP.");
        }
        
        if (!dbSess.getLoginUserName().equals(obj.getOwnerName()))
        {
        	throw new Exception("Current user is not the document owner");
        }
        	
        long ts1 = System.currentTimeMillis();
        //Resolve & Setup Temporary Working Area
        String root = PropertiesLoader.getProperty("EXPORT_TMP_AREA");
        // The folder name joins the current time in milliseconds, the object id and the session
        // id, so two calls for the same object in one session differ unless they fall in the same
        // millisecond.
        String unique = Long.toString((new Date()).getTime()) + "_" + objectID + "_" + dbSess.getSessionId();
       
        File location = new File(root, unique);
        if (!location.exists() || !location.isDirectory())
        {
                location.mkdirs();
        }
        // Checked again because mkdirs reports failure only through its return value; an existing
        // plain file with that name also ends here.
        if (!location.exists() || !location.isDirectory())
        {
        	throw new Exception("Unable to create working location: " + location.getName());
        }
       
        //Checkout CMS file
        Vector files = new Vector();
        ContentOut.simpleConcentraCheckout(session, objectID, location.getCanonicalPath(), false, true,
                       false, false,null, files);
                
        long ts2 = System.currentTimeMillis();
        String objName = null;
        // Keeps the file whose type is 2; if several have that type, the last one in the list
        // wins.
        for (int i=0; i < files.size(); i++)
        {
        	ContentOut.ContentOutFileInfo p = (ContentOut.ContentOutFileInfo)files.get(i);
        	if (p.getType() == 2)
        		objName = p.getFile();
        }

        File f = new File(objName);
        if (!f.exists() || !f.isFile())
        {
        	throw new Exception("Failed to retrieve file: " + f.getCanonicalPath());
        }
        
        long ts3 = System.currentTimeMillis();
        
        // Logs three durations: the checks, the checkout, and locating the file.
        SessionLog.log("Time to do checks: " + Long.toString(ts1-ts0) + "ms", 1, dbSess, "XMLContentPropertiesManipulator" );
        SessionLog.log("Time to checkout content " + Long.toString(ts2-ts1) + "ms", 1, dbSess, "XMLContentPropertiesManipulator" );
        SessionLog.log("Time to locate parent file " + Long.toString(ts3-ts2) + "ms", 1, dbSess, "XMLContentPropertiesManipulator" );

        
        SessionLog.log("Got XML from docbase to " + f.getCanonicalPath(), 1, dbSess, "XMLContentPropertiesManipulator");
        return f.getCanonicalPath();
    }
    
    public static synchronized void ReturnXMLToDocbase(ConcentraSession session, String objectID, String path)
      throws Exception
	{
    	long ts0 = System.currentTimeMillis();
    	
    	Vector feedback = new Vector();
    	
    	// Checks the file at path in as new content of objectID with a fixed version comment.
    	ContentIn.simpleConcentraCheckIn(session, path, objectID, "Updated XML content properties", false, false, true, feedback);
    	
    	long ts1 = System.currentTimeMillis();
    	
    	SessionLog.log("Time to do checkin: " + Long.toString(ts1-ts0) + "ms", 1, session, "XMLContentPropertiesManipulator" );
    }
    
    /**
     * Joins the header and each operation error message, adding the cause's message when present,
     * separated by two spaces; an exception while reading the errors returns what was gathered so
     * far.
     */
    private static String DumpOpErrs(IDfOperation op, String header)
    {
    	StringBuffer buff = new StringBuffer(1024);
    	
    	buff.append(header);

    	try
    	{
	    	IDfList errs = op.getErrors();
	    	for (int i=0; i<errs.getCount(); i++)
	    	{
	    		IDfOperationError err = (IDfOperationError)errs.get(i);
	    		
	    		buff.append(err.getMessage());
	    		if (err.getException() != null)
	    		{
	    			buff.append(" - " + err.getException().getMessage());
	    		}
	    		buff.append("  ");
	    	}
    	}
    	catch (Exception exp)
    	{
    	}
    	
    	return buff.toString();
    }
}
