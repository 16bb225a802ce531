/*
 * Builds a JDOM document around one root element, lets callers add, find, change and remove child
 * elements and attributes, and then writes the result to a file or to an in-memory byte stream.
 * The namespace chosen at construction is shared state: the NS variants of the add methods,
 * XMLGetElement and the attribute methods all read it, while the plain add methods ignore it. A
 * file name must be set, through a constructor or XMLSetFileName, before XMLWrite is called.
 */
package com.hp.cks.concentra.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom.Attribute;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

public class XMLBuilder {

    /**
     * Target path for XMLWrite; it stays null when the one-argument constructor is used.
     */
    private String fileName;
    private Document doc;
    /**
     * Null unless the namespace constructor ran; every namespace-aware method checks it before
     * use.
     */
    private Namespace nameSpace;

    public XMLBuilder(String rootEl)
    {
        Element rootElement = new Element(rootEl);
        doc = new Document(rootElement);
    }
    
    public XMLBuilder(String rootEl, String fName)
    {
        this(rootEl);
        fileName = fName;
    }
    
    //Namespace parameter initialization construction method
    public XMLBuilder(String rootEl, String fName, String nsPrefix, 
    String nsURI, boolean elInNS)
    {
        fileName = fName;
        
        // An empty prefix makes the URI the default namespace, so elements in it serialize without
        // a prefix.
        if (nsPrefix.equals(""))
        {
            nameSpace = Namespace.getNamespace(nsURI);
        }
        else
        {
            nameSpace = Namespace.getNamespace(nsPrefix, nsURI);
        }
        
        Element rootElement;
        // With elInNS false the root stays outside the namespace, even though later NS additions
        // use it.
        if (elInNS)
        {
            rootElement = new Element(rootEl, nameSpace);
        }
        else
        {
            rootElement = new Element(rootEl);
        }
        
        doc = new Document(rootElement);
    }
    
    //Get the root element
    public Element XMLGetRootElement()
    {
        Element root = doc.getRootElement();
        return root;
    }
    
    //Set the file name if none is set yet
    public void XMLSetFileName(String fName)
    {
        // Only fills in a missing name; a name given to a constructor is never replaced here.
        if (fileName == null || fileName.isEmpty())
            fileName = fName;
    }
    
    //Get the file name
    public synchronized String XMLGetFileName()
    {
        return fileName;
    }
    
    //Set the DocType
    public void XMLSetDocType(String elementName, String type, String DTD)
    {
        // The doctype is set once; later calls are ignored while one exists.
        if (doc.getDocType() == null)
        {
            String dtElement = elementName;
            // For a prefixed namespace the doctype root name gets the same prefix, e.g. prefix "x"
            // and element "doc" give "x:doc".
            if (null != nameSpace && !nameSpace.getPrefix().equals(""))
            {
                dtElement = nameSpace.getPrefix() + ":" + elementName;
            }
            
            DocType docType = new DocType(dtElement, type, DTD);
            doc.setDocType(docType);
        }
    }
    
    public Element XMLAddElement(String elName, 
                String value, Element el)
    {
        // Creates the child with no namespace, even when one was configured.
        Element oneEl = new Element(elName);
        oneEl.setText(value);
        el.addContent(oneEl);
        return oneEl;
    }
    
    public Element XMLAddElement(Element srcEl, Element el)
    {
        Element returnedEl = null;
        // JDOM's addContent returns the element it was called on, so this yields the parent el,
        // not srcEl.
        returnedEl = el.addContent(srcEl);
        return returnedEl;
    }
    
    public Element XMLAddElement(String elName, String value)
    {
        Element rootEl = XMLGetRootElement();
        return XMLAddElement(elName, value, rootEl);
    }
    
    public void XMLRemoveElement(Element el)
    {
        Element rootEl = XMLGetRootElement();
        // Only direct children of the root are removed; deeper elements are left in place.
        rootEl.removeContent(el);
    }
    
    public Element XMLAddElement(Element srcEl)
    {
        Element rootEl = XMLGetRootElement();
        return XMLAddElement(srcEl, rootEl);
    }
    
    public Element XMLAddElement(String elName)
    {
        // Adds an element with empty text directly under the root.
        return XMLAddElement(elName, "");
    }
    
    public Element XMLAddElementNS(String elName, 
                String value, Element el)
    {
        Element oneEl;
        if (nameSpace == null)
        {
            oneEl = new Element(elName);
        }
        else
        {
            oneEl = new Element(elName, nameSpace);
        }
        
        oneEl.setText(value);
        el.addContent(oneEl);
        return oneEl;
    }
    
    /**
     * Adds under the root, in the configured namespace if there is one.
     */
    public Element XMLAddElementNS(String elName, String value)
    {
        Element rootEl = XMLGetRootElement();
        return XMLAddElementNS(elName, value, rootEl);
    }
    
    public Element XMLAddElementNS(String elName)
    {
        return XMLAddElementNS(elName, "");
    }
    
    public void XMLSetElement(Element el, String value)
    {
        el.setText(value);
    }
    
    /**
     * Looks only at direct children of the root and returns the first match or null. When a
     * namespace is set, elements created by the plain XMLAddElement methods are not in it and so
     * are not found here.
     */
    public Element XMLGetElement(String value)
    {
        if (nameSpace == null)
        {
            return doc.getRootElement().getChild(value);
        }
        else
        {
            return doc.getRootElement().getChild(value, nameSpace);
        }
    }
    
    //Get element text
    public synchronized String XMLGetElementName(Element el)
    {
        return el.getText();
    }
    
    //Add attribute for the element
    public Attribute XMLAddAttribute(String name, String value, Element el)
    {
        Attribute attr = new Attribute(name, value);
        el.setAttribute(attr);
        return attr;
    }
    
    public Attribute XMLAddAttributeNS(String name, String value, Element el)
    {
        Attribute attr;
        if (nameSpace != null)
        {
            // An unprefixed attribute cannot carry a namespace in XML, so with a default namespace
            // the attribute is created with none.
            if (nameSpace.getPrefix().equals(""))
            {
                attr = new Attribute(name,  value, Namespace.NO_NAMESPACE);
            }
            else
            {
                attr = new Attribute(name,  value, nameSpace);
            }
        }
        else
        {
            attr = new Attribute(name,  value);
        }
        
        el.setAttribute(attr);
         return attr;
    }
    
    //Set property value
    public void XMLSetAttribute(String value, Attribute attr)
    {
        attr.setValue(value);
    }
    
    //Get attribute of the element
    public Attribute XMLGetAttribute(Element el, String attr)
    {
        // Uses the same namespace rule as XMLAddAttributeNS, so attributes it created can be found
        // again.
        if (nameSpace != null)
        {
            if (nameSpace.getPrefix().equals(""))
            {
                return el.getAttribute(attr, Namespace.NO_NAMESPACE);
            }
            else
            {
                return el.getAttribute(attr, nameSpace);
            }
        }
        
        return el.getAttribute(attr);
    }
    
    public void XMLRemoveAttribute(Element el, String attr)
    {
        // Mirrors the namespace choice of XMLAddAttributeNS.
        if (nameSpace != null)
        {
            if (nameSpace.getPrefix().equals(""))
            {
                el.removeAttribute(attr, Namespace.NO_NAMESPACE);
            }
            else
            {
                el.removeAttribute(attr, nameSpace);
            }
        }
        else
        {
            el.removeAttribute(attr);
        }
    }
    
    //Get the document entity
    public Document XMLGetDocument()
    {
        return doc;
    }
    
    //Write XML file
    public void XMLWrite() throws IOException
    {
        FileOutputStream out = new FileOutputStream(fileName);
        XMLOutputter fmt = new XMLOutputter(); 
        // Platform line separator plus newlines and indentation make the written file readable
        // line by line.
        fmt.setLineSeparator(System.getProperty("line.separator"));
        fmt.setNewlines(true); 
        fmt.setIndent(true);
        try
        {
            fmt.output(doc, out);
        }
        catch (IOException e)
        {
            // The rethrown exception carries only the original message, not the original exception
            // as its cause.
            throw new IOException(e.getMessage());
        }
        finally
        {
            // Closing in finally releases the file handle even when output fails.
            out.close();
        }
        
    }
    
    //Write XML data stream
    public ByteArrayOutputStream XMLOutputStream() throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
    
        // Default settings here, so unlike XMLWrite the stream gets no added newlines or
        // indentation.
        XMLOutputter fmt = new XMLOutputter(); 
        
        try
        {
            fmt.output(doc, out);
        }
        catch (IOException e)
        {
            throw new IOException(e.getMessage());
        }
        finally
        {
            // Closing a ByteArrayOutputStream has no effect, so the returned buffer remains
            // readable.
            out.close();
        }

        return out;
    }
    
}
