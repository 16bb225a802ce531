package com.hp.cks.concentra.core.content;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfCheckoutNode;
import com.seldevia.operations.IDfCheckoutOperation;
import com.seldevia.operations.IDfExportNode;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.operations.impl.DfOperationError;
import com.hp.cks.concentra.core.document.CBaseObject;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.document.CDocument;
import com.hp.cks.concentra.core.document.ComponentBean;
import com.hp.cks.concentra.core.document.RenditionBean;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionException;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.GeneralUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * Class to help for content out functionality.
 */
public final class ContentOut {

    /**
     * Class to record, classify and return information about the contents for a content out
     * operation.
     *
     */
    public static class ContentOutFileInfo {
        /** The file contains the actual object that was requested to be fetched to a file. */
        public static final int OBJECT_FILE            =  2;
        /** The file contains a component that is part of the object that was fetched. */
        public static final int COMPONENT_FILE         =  4;
        /** The content for this component was inlined into another component. (related to 
         * COMPONENT_FILE has no corresponding file). */
        public static final int COMPONENT_INLINE       =  8;
        /** The content is descriptive data about the parent document/container/component
         * can be an application support document (e.g. xsl, dtd, xsd) */
        public static final int SUPPORT_FILE           = 16;
        /** The file contains a rendition of the object that was requested. */
        public static final int RENDITION_FILE         = 32;
        
        /**
         * The only change after construction is made by ContentOut, which relabels OBJECT_FILE
         * entries as COMPONENT_FILE for contentless virtual documents.
         */
        private int type = 0;
        private String file = null;
        private String objectId = null;
        /**
         * Instances are created only inside ContentOut. thePath is null for COMPONENT_INLINE
         * entries, and theId is empty for components taken from an unzipped assembled zip.
         */
        private ContentOutFileInfo(final int newType, final String thePath, final String theId) {
           this.type = newType;
           this.file = thePath;
           this.objectId = theId;
        }
        /**
         * Get the type of the file stored in the Content Out Information. 
         * @return The type of the file. 
         */
        public int getType() {
            return this.type;
        }
        
        /**
         * Gets the path of the file described by this File Information object.
         * @return The path where the file exists on the server.
         */
        public String getFile() {
            return this.file;
        }
        
        /**
         * Gets the object ID of the file for this content information.
         * @return The object ID associated with this content int information.
         */
        public String getObjectId() {
            return this.objectId;
        }
    }
    
    /**
     * Extract the content downloaded subject to the parameters. 
     * @param session 
     * session information (if not logged in user is same as object owner).
     * @param serverPathRoot  
     * The path on the server to place all downloaded files.
     * @param withAttachments 
     * if attachments are allowed in the download. (only for document with documentType=xml)
     * @param withDTD 
     * if any DTD will be downloaded if the object is of content type XML
     * @param withSupportingXMLFiles
     *  if any supported XML files (e.g. xsl/xsd/dtd etc) are download if the object type is of content type XML
     * @param overwriteExisting 
     * Indicates that any content files on the server be overwritten if they already exist. 
     * @param renditions 
     * The string descripting which renditions to export. Can be of the example forms: <ul>
     * <li><b>All</b>: This indicates that all renditions should be exported.</li>
     * <li><b>PDF</b>: This indicates to export one PDF file of the object being exported.</li>
     * <li>null or empty string: only the primary content is exported.</li></ul>
     * @param fileResults  
     * Vector of (ContentOutFileInfo) filled with the classification of information written to the file system as content.
     * @param objectId  An objectId (it can be a component) for the object which the content is exported.
     * @throws Exception if anything goes wrong
     */
    public static void simpleConcentraExport(final ConcentraSession session, final String objectId, 
           final String serverPathRoot, final boolean withAttachments, boolean withDTD, 
           final boolean withSupportingXMLFiles, final boolean overwriteExisting, 
           final String renditions, final Vector fileResults) throws Exception {
        // fileResults is only appended to, never cleared here, so entries from earlier calls stay
        // in it.
        String str;
        //use the canonical path so that the path ends in a file separator
        String mySRoot = new File(serverPathRoot).getCanonicalPath() + System.getProperty("file.separator");
        final CBaseObject parentObject = ContentOut.contentOutCheckPathAndObject(session, objectId, 
               mySRoot, overwriteExisting);
        String myRenditions = renditions;
        if ("".equals(myRenditions)) {
            myRenditions = null;
        }
        // A requested rendition that differs from the primary content type is fetched before the
        // primary content. For an xml object: "PDF" gives only the PDF rendition, "All" gives
        // every non-xml rendition plus the primary file, and "xml" or null gives only the primary
        // file.
        if ((myRenditions != null) && (!myRenditions.equals(parentObject.getContentType()))) {
            ContentOut.getRenditionFiles(session, parentObject, mySRoot, overwriteExisting, myRenditions, fileResults);
        }
        //if all renditions or there are no renditions or if there are renditions and one of the 
        //  renditions is the primary content then extract the primary content
        if ((myRenditions == null) || (myRenditions.equalsIgnoreCase("all")) 
                || (myRenditions.equals(parentObject.getContentType()))) { 
            
            //fetch the object Id and the filenames for the export of this object operation
            if ((parentObject.getContentType() == null) 
                    || (parentObject.getContentType().equals("")) 
                    || (parentObject.getContentSize() == 0)) {
                SessionLog.log(
                        "the object Id has no content type so it can not have any content to export : " 
                        + objectId, 
                        1, session, "ContentOut");
                if (parentObject.getIsVirtualDocument()) {
                    //export all components as they will not be done later as there
                    //   is no root file that will drive the process later.
                    final Iterator itr = parentObject.getComponents().iterator();
                    while (itr.hasNext()) {
                        final ComponentBean docComp = (ComponentBean) itr.next();
                        if (!docComp.getObjectId().equals(parentObject.getObjectId())) {
                            ContentOut.simpleConcentraExport(session, 
                                    docComp.getObjectId(), mySRoot, false, false, false, false, 
                                    null, fileResults);
                        }
                    }
                    // The whole vector is scanned, so OBJECT_FILE entries that the caller added
                    // before this call are relabelled too.
                    if (fileResults != null) {
                        //fix the file information to state that all the objects are component files as there was no object file.
                        //all object exported are still recorded in the output vector but that are all changed
                        //  to be marked as COMPONENT_FILE
                        final Enumeration enumaVector = fileResults.elements();
                        while (enumaVector.hasMoreElements()) {
                          final ContentOutFileInfo fileInfo = 
                              (ContentOutFileInfo) enumaVector.nextElement();
                          SessionLog.log("simple content OUT has returned: " + fileInfo.getObjectId(), 
                              2, session, "contentOut");
                          if (fileInfo.getType() == ContentOut.ContentOutFileInfo.OBJECT_FILE) {
                              fileInfo.type = ContentOut.ContentOutFileInfo.COMPONENT_FILE;
                          }
                        }
                    }
                    SessionLog.log(
                            "the object Id has no content but had components that have been exported: " 
                            + objectId, 
                            1, session, "ContentOut");
                    return;
                } else {
                    SessionLog.log(
                            "the object Id has no content and has no components so not doing anything : " 
                            + objectId, 
                            1, session, "ContentOut");
                    return;
                }
                
            }
            final String fileName = ContentIn.getFilenameFromObject(session, parentObject.getObjectName(), 
                    parentObject.getContentType());
            final File theFile = new File(mySRoot + fileName);
            // An existing file with the computed name is kept and reported as the object file.
            // Nothing further is fetched for this object, not even support documents.
            if (theFile.isFile()) {
                SessionLog.log("NOT exporting: " 
                        + objectId + 
                        " as it seems to already exist in the output dir " + fileName, 
                        1, session, "ContentOut");
                final ContentOutFileInfo inf = new ContentOutFileInfo(ContentOutFileInfo.OBJECT_FILE, 
                        theFile.getCanonicalPath(), objectId);
                fileResults.add(inf);
                return;
            }
            boolean skipDFCOperation = false;

            // This pre-assembled path applies only to xml virtual documents exported with
            // attachments. If the object has a content in format asbld.zip, that zip takes the
            // place of the DFC export.
            if (withAttachments && parentObject.getIsVirtualDocument() 
                    && "xml".equals(parentObject.getContentType())) {
                //check if I have some content rendition asbld.zip
                final IDfId existingContentId = 
                    DocbaseUtils.getIdByQualification( 
                            session, "dmr_content where any parent_id = '" 
                              + parentObject.getObjectId() 
                              + "' and full_format='" + "asbld.zip" + "'", 
                              "First check to see if the xml built rendition");
                if ((existingContentId != null) && (!existingContentId.isNull())) {
                    //else , I have a finite rendition
                    final String zipName = new File(mySRoot 
                        + parentObject.getObjectName() + ".asbld.zip").getCanonicalPath();
                    final String checkLocation = 
                        ((IDfSysObject) session.getObject(
                            new DfId(parentObject.getObjectId()))).getFileEx( 
                                zipName, "asbld.zip", 0, false);
                    final File zipFile = new File(checkLocation);
                    // getFileEx must have written to exactly the requested canonical path. Any
                    // other location is treated as a failure.
                    if (zipFile.getCanonicalPath().equals(zipName)) {
                        SessionLog.log("Extracted the zip  asbld.zip of " 
                            + parentObject.getObjectId() 
                            + " as requested to skip the DFC operation", 
                            2, session, "ContentOut");
                        //now I can unzip the zip file (do not add folders).
                        final int nbFilesUnZipped = GeneralUtils.unZip(null, zipName, mySRoot, false);
                        // A zip that yields no files is an error, not an empty export.
                        if (nbFilesUnZipped <= 0) {
                            throw new Exception("Failed unzipping file contents of the stored asmbled zip.");
                        }
                        // Every file in the root is classified, including files that were there
                        // before this call. The zip itself is deleted. Names starting with the
                        // object name become OBJECT_FILE with the parent id; all others become
                        // COMPONENT_FILE with an empty object id.
                        final File theRoot = new File(mySRoot);
                        final File [] contents =  theRoot.listFiles();
                        // listFiles returns null when the root is not a directory or cannot be
                        // read.
                        if (contents == null) {
                            str = "the path where the expected content is empty";
                            throw new DmRepositoryException(
                                SessionLog.log(str, -2, session, "ContentOut"));
                        }
                        for (int i = 0; i < contents.length; i++) {
                            SessionLog.log( "found file in directory. : " 
                                    + contents[i].getName(), 
                                2, session, "ContentOut");
                            ContentOutFileInfo inf = null;
                            if (contents[i].getCanonicalPath().equals(zipName)) {
                                contents[i].delete();
                            } else {
                                //store this filename in the list of files to be returned...
                                if (contents[i].getName().startsWith(parentObject.getObjectName())) {
                                    inf = new ContentOutFileInfo(
                                       ContentOutFileInfo.OBJECT_FILE, 
                                       contents[i].getCanonicalPath(), parentObject.getObjectId());
                                } else {
                                    inf = new ContentOutFileInfo(
                                       ContentOutFileInfo.COMPONENT_FILE, 
                                       contents[i].getCanonicalPath(), "");
                                }
                            }
                            fileResults.add(inf);
                            
                        }
                        //skipping the DFC operation
                        skipDFCOperation = true;
                    } else {
                        str = "Failed to get rendtion in  asbld.zip" 
                            + " of object " + parentObject.getObjectId() + " into file " + zipName;
                        throw new DmRepositoryException(
                            SessionLog.log(str, -2, session, "ContentOut"));
                    }
                } //exisitng assembled
            }//need to assemble the zip file

            //set up the export operation here, if it was not used for assembling the zip file
            IDfOperation theContentOperation = null;
            // docComponentIds is a comma list that starts with objectId, e.g. "A,B,C". Later, a
            // non-root node whose id occurs in it is reported as COMPONENT_FILE, and any other
            // node as SUPPORT_FILE.
            String docComponentIds = objectId;
            if (!skipDFCOperation) {
                //create an export operation
                theContentOperation = DocbaseUtils.getDFCOperation(session, "export");
                ((IDfExportOperation) theContentOperation).setDestinationDirectory(mySRoot);
                //create a content Node for this
                if (withAttachments && parentObject.getIsVirtualDocument()) {
                     final IDfVirtualDocument parentVDoc = 
                        ((IDfSysObject) session.getObject( 
                            new DfId(parentObject.getObjectId()))).asVirtualDocument(null, false);
                     final IDfExportNode parentNode = 
                         (IDfExportNode) theContentOperation.add(parentVDoc.getRootNode());
                     parentNode.setFilePath(mySRoot + fileName);
                    // The node list is read right after the root is added, so only nodes present
                    // now count as components. Nodes the operation adds during execute are
                    // reported as support files.
                    final IDfList nds = theContentOperation.getNodes();
                    for (int i = 0; i < nds.getCount(); i++) {
                        docComponentIds = 
                            docComponentIds + "," + ((IDfExportNode) nds 
                                .get(i)).getObjectId().getId();
                    }
                } else {
                    SessionLog.log( 
                       "Simple document export that is not a vdoc. (could use getfile if it "
                               + "is not XML)" 
                        + parentObject.getObjectName() + " " + objectId, 
                        2, session, "ContentOut");
                    final IDfExportNode parentNode =  
                        (IDfExportNode) theContentOperation.add(
                           session.getObject(new DfId(parentObject.getObjectId())));
                    parentNode.setFilePath(mySRoot + fileName);
                 }
            }
            
            //for xml content the DTD is always fetched;
            //   if it was not requested, it is removed again at the end
            boolean reallyNoDtd = false;
            if ((!withDTD) && ("xml".equals(parentObject.getContentType()))) {
                reallyNoDtd = true;
                // The parameter is reassigned, so from here on withDTD is true for every xml
                // object.
                withDTD = true;
            }
            
            // This block runs even when the assembled zip took the place of the DFC operation, so
            // support documents are still fetched for xml objects.
            if (((withSupportingXMLFiles) || (withDTD)) 
                && ("xml".equals(parentObject.getContentType()))) {
                //the DFC operation does not manage the support documents, they are fetched by the query below
                if (theContentOperation != null) {
                    ((IDfExportOperation) theContentOperation)
                        .enableManageApplicationSupportDocuments(false);
                }
                  // The support folder is named after the category, or after the object type when
                  // the category is empty. With an empty category and type T, the query reads
                  // /System/Applications/T/Application Support Documents.
                  String xmlApp = parentObject.getCategory();
                  if ((xmlApp == null) || (xmlApp.length() == 0)) {
                      xmlApp = parentObject.getObjectType();
                  }
                  IDfCollection results = null;
                  try { //query to get all the supporting document in the folder
                    String dql = "select r_object_id, object_name, a_content_type "
                        + "from dm_sysobject where folder('/System/Applications/" 
                        + xmlApp 
                        + "/Application Support Documents') and r_object_type "
                        + "not in ('dm_folder','dm_xml_application')";
                    // Because withDTD is forced on, a call with neither flag still fetches DTDs.
                    // Only withSupportingXMLFiles widens the query to every support document.
                    if ((withDTD) && (!withSupportingXMLFiles)) {
                        dql = dql + " and a_content_type='dtd' ";
                    }
                    results = DocbaseUtils.executeQuery(session, 
                            dql, 0, "Get all the supporting document for the download");
                    SessionLog.log("query System Applications OPEN: " + dql, 
                            2, session, "ContentOut");
                    while (results.next()) {
                        final String actId = results.getString("r_object_id");
                        final String actPath = 
                            mySRoot + results.getString("object_name");
                        
                        final IDfSysObject idfsysobject = 
                            (IDfSysObject) session.getObject(new DfId(actId));
                        // A support document without content, or one not written to exactly
                        // actPath, aborts the export. The catch below wraps this and any other
                        // exception into one DmRepositoryException that carries the original
                        // message.
                        if ((idfsysobject == null) || (idfsysobject.getPageCount() <= 0)) {
                            str = "Failed to fetch content of: " + actPath 
                                + " that is referenced in doc.";
                            throw new DmRepositoryException(
                                SessionLog.log(str, -2, session, 
                                            "ContentIn"));
                        } else {
                            final String gotFile = idfsysobject.getFile(actPath);
                            if (!gotFile.equals(actPath)) {
                                str = "Failed to fetch content of: " 
                                        + actPath 
                                        + " that is referenced in doc.";
                                throw new DmRepositoryException(
                                        SessionLog.log(str,
                                                -2, session, "ContentIn"));
                            }
                            SessionLog.log("Fetched content of: " + actPath, 
                                2, session, "ContentIn");
                            
                            final ContentOutFileInfo inf = new ContentOutFileInfo(
                                 ContentOutFileInfo.SUPPORT_FILE, actPath, actId);
                            fileResults.add(inf);
                        }
                    }
                    results.close();
                    SessionLog.log("querySystem Applications CLOSED", 
                            2, session, "ContentOut");
                } catch (Exception e) {
                    str = "Failed to get all the supporting document for "
                        + "the download due to error: " + e.getMessage();
                    throw new DmRepositoryException(
                        SessionLog.log(str, -2, session, 
                          "simpleConcentraExport()"));
                } finally {
                    DocbaseUtils.closeCollection(results);
                }
                
            } else {
                //no application support documents are exported
                if (theContentOperation != null) {
                    ((IDfExportOperation) theContentOperation)
                        .enableManageApplicationSupportDocuments(false);
                }
            }
            //do the DFC operation only if it was required to do something
            if (theContentOperation != null) {
                SessionLog.log("Before execute of Operation :"  
                        + session.getMessage(1), 
                        2, session, "ContentOut");
                final boolean operationResult = theContentOperation.execute();
                SessionLog.log("After execute of Operation :"  
                        + session.getMessage(1), 
                        2, session, "ContentOut");
                // On failure, every error message is appended to the exception text without a
                // separator.
                if (!operationResult) {
                    final IDfList idflist = theContentOperation.getErrors();
                    str = "Operation failed: ";
                    for (int i = 0; i < idflist.getCount(); i++) {
                    final IDfOperationError idfoperationerror = (IDfOperationError) idflist.get(i);
                        SessionLog.log( "Operation Error: " 
                                + idfoperationerror.getMessage(), 
                            -2, session, "ContentOut");
                        str = str + idfoperationerror.getMessage();
                    }
                    throw new DmRepositoryException(
                        SessionLog.log(str, -2, session, "ContentOut"));
                } else {
                    final IDfList nds = theContentOperation.getNodes();
                    for (int i = 0; i < nds.getCount(); i++) {
                        final String actId = 
                            ((IDfExportNode) nds.get(i)).getObjectId() 
                                .toString();
                        final String actPath = ((IDfExportNode) nds.get(i)).getFilePath();
                        ContentOutFileInfo inf = null;
                        // A node without a file path had its content inlined into another
                        // component, so it is reported without a file.
                        if ((actPath == null) || (actPath.length() == 0)) {
                            inf = new ContentOutFileInfo(ContentOutFileInfo.COMPONENT_INLINE, null, actId);
                        } else {
                            if (actId.equals(objectId)) {
                                inf = new ContentOutFileInfo(ContentOutFileInfo.OBJECT_FILE, actPath, actId);
                            } else {
                                if (docComponentIds.indexOf(actId) > -1) {
                                    inf = new ContentOutFileInfo(ContentOutFileInfo.COMPONENT_FILE, actPath, actId);
                                } else {
                                    inf = new ContentOutFileInfo(ContentOutFileInfo.SUPPORT_FILE, actPath, actId);
                                }
                            }
                        }
                        fileResults.add(inf);
                    }
                }
                //further tweak for removing the non request DTD is needed here.
                if (reallyNoDtd) {
                    // Only the first SUPPORT_FILE ending in ".dtd", matched ignoring case, is
                    // deleted from disk and from the list; any further DTDs stay. If none is
                    // found, this is logged, not thrown.
                    boolean found = false;
                    int i = -1;
                        while ((!found) && ((i + 1) < fileResults.size())) {
                            i++;
                            final ContentOutFileInfo fi = 
                                (ContentOutFileInfo) fileResults.get(i);
                            if ((fi.getType() ==  
                                ContentOutFileInfo.SUPPORT_FILE) 
                                && (fi.getFile().toLowerCase().endsWith(".dtd"))) 
                            {
                                SessionLog.log( 
                                        "Removing the DTD that was not requested :" 
                                    + fi.getFile(), 2, 
                                    session, "ContentOut");
                                final File theDtd = new File(fi.getFile());
                                theDtd.delete();
                                found = true;
                                fileResults.remove(i);
                                break;
                            }
                        }
                    
                    if (!found) { 
                        str = "Failed to find the dtd to remove as it was not requested :" 
                            + session.getMessage(1);
                        SessionLog.log(str, -2, 
                           session, "ContentOut");
                    }
                }
                //rename files ending in .hires.hires.pdf to .hires.pdf
                //   and re-classify them as component files
                int files = 0;
                // A renamed entry is removed and appended at the end, and files-- keeps the index
                // on the entry that moved into the freed slot. The appended entry is visited again
                // but no longer ends in the doubled suffix. Example: /out/a.hires.hires.pdf
                // becomes /out/a.hires.pdf, typed COMPONENT_FILE whatever its type was before.
                while (files < fileResults.size()) {
                    ContentOutFileInfo inf = null;
                    String name = "";
                    final String DOT_HIRES_HIRES_EXTENSION = ".hires.hires.pdf";
                    final String DOT_HIRES_EXTENSION = ".hires.pdf";
                    final ContentOutFileInfo fi = (ContentOutFileInfo) fileResults.get(files);
                    // Entries without a file, such as inlined components, are skipped.
                    if (fi != null && fi.getFile() != null 
                            && fi.getFile().endsWith(DOT_HIRES_HIRES_EXTENSION)) {
                        final File thehiresfile = new File(fi.getFile());
                        final int i = fi.getFile().indexOf(DOT_HIRES_HIRES_EXTENSION); 
                        name = fi.getFile().substring(0, i);
                        name = name  + DOT_HIRES_EXTENSION;
                        inf = new ContentOutFileInfo(ContentOutFileInfo.COMPONENT_FILE, name, fi.getObjectId());
                        fileResults.remove(files);
                        files--;
                        fileResults.add(inf);
                        thehiresfile.renameTo(new File(name));
                     }
                    files++;
                }
            }
        }
    }

    /**
     * Checkout object from CONCENTRA.
     * @param session session information (if not logged in user is same as object owner).
     * @param serverPathRoot 
     * The path on the server to place all downloaded files.
     * @param withAttachments 
     * if attachments are allowed in the download. (only for document with documentType=xml or
     * for a document that is already a virtual document)
     * @param withDTD 
     * if any DTD will be downloaded with xml content
     * @param withSupportingXMLFiles 
     * if any supported XML files (e.g. xsl/xsd/dtd etc) are download for xml content.
     * @param overwriteExisting 
     * Indicates that any content files on the server be overwritten if they are already present. 
     * @param renditions 
     * The string descripting which renditions to export. Can be of the example forms: <ul>
     * <li><b>All</b>: This indicates that all renditions should be exported.</li>
     * <li><b>PDF</b>: This indicates to export one PDF file of the object being exported.</li>
     * <li>null or empty string: only the primary content is checked out.</li></ul>
     * @param fileResults a Vector of (ContentOutFileInfo) filled with the 
     * classification of information written to the file system as content.
     *
     * @param objectId 
     * An objectId (it can be a component) for the object which the content is exported.
     *  
     * @throws Exception if anything goes wrong
     */
    public static void simpleConcentraCheckout(final ConcentraSession session, final String objectId, 
            final String serverPathRoot, final boolean withAttachments, boolean withDTD,
            final boolean withSupportingXMLFiles, final boolean overwriteExisting, 
            final String renditions, final Vector fileResults) throws Exception {
         String str;
         final CBaseObject parentObject = ContentOut.contentOutCheckPathAndObject(session, objectId, 
                 serverPathRoot, overwriteExisting);
         // As in the export, the root is canonical with one separator appended, and later paths
         // are concatenated onto it.
         String theRootPath = new File(serverPathRoot).getCanonicalPath() + System.getProperty("file.separator");
         String myRenditions = renditions;
         if ("".equals(myRenditions)) {
             myRenditions = null;
         }
         if ((myRenditions != null) && (!myRenditions.equals(parentObject.getContentType()))) {
             ContentOut.getRenditionFiles(session, parentObject, theRootPath, overwriteExisting, myRenditions, fileResults);
         }
        //if all renditions or there are no renditions or if there are renditions and one of the 
        //  renditions is the primary content then extract the primary content
         if ((myRenditions == null) || (myRenditions.equalsIgnoreCase("all")) 
                 || (myRenditions.equals(parentObject.getContentType()))) { 
             //now check if the destination is ok to be created.
             final String fileName = ContentIn.getFilenameFromObject(session, parentObject.getObjectName(), 
                     parentObject.getContentType());
             final File theFile = new File(theRootPath + fileName);
             if (theFile.isFile()) {
                 SessionLog.log("NOT checking out: " 
                         + objectId + 
                         " as it seems to already exist in the output dir " + fileName, 
                         2, session, "ContentOut");
                 final ContentOutFileInfo inf = new ContentOutFileInfo(ContentOutFileInfo.OBJECT_FILE, 
                         theFile.getCanonicalPath(), objectId);
                 fileResults.add(inf);
                 return;
             }
             // All five conditions must hold. The existing-file check above runs first, so an
             // already present file is reported even for an object this user may not check out.
             if (!parentObject.getOwnerName().equals(session.getLoginUserName()) 
                     || (!StringOps.inArray(parentObject.getVersionLabel(), "WIP"))
                     || (!StringOps.inArray(parentObject.getVersionLabel(), "CURRENT"))
                     || (!parentObject.getIsCurrent()) 
                     || (!"WIP".equals(parentObject.getLifecycleState()))) {
                 str = "the Object id is not in a state to be checked out by the current user";
                 throw new DmRepositoryException(SessionLog.log(str, -2, session, "ContentOut"));
             } else {
                 SessionLog.log("The object can be checked out by the current user.",
                         2, session, "ContentOut");                   
             }
             //create a checkout operation
             final IDfOperation theContentOperation = DocbaseUtils.
                  getDFCOperation(session, "checkout");
             ((IDfCheckoutOperation) theContentOperation).setDestinationDirectory(theRootPath);
             //create a content Node for this

             //ids of components that are checked out ahead of the operation
             final Vector preEmptiveLockedCompIds = new Vector();
             String docComponentIds = objectId;
             // The attachment branch here does not test getIsVirtualDocument. asVirtualDocument is
             // called on whatever object was given.
             if (withAttachments) {
                 final IDfVirtualDocument parentVDoc = 
                     ((IDfSysObject) session.getObject(
                        new DfId(parentObject.getObjectId()))).asVirtualDocument(null, false);
                 final IDfCheckoutNode parentNode = (IDfCheckoutNode) 
                     theContentOperation.add(parentVDoc.getRootNode());
                 parentNode.setFilePath(theRootPath + fileName);
                 final IDfList nds = theContentOperation.getNodes();
                 for (int i = 0; i < nds.getCount(); i++) {
                     docComponentIds += "," + ((IDfCheckoutNode) 
                                 nds.get(i)).getObjectId().getId();
                     final IDfSysObject anObject = ((IDfCheckoutNode) 
                             nds.get(i)).getObject();
                     final String mess = " " + anObject.getObjectName()
                             + " (" + anObject.getObjectId().getId() + ")";
                     if (anObject.isCheckedOut()) {
                         SessionLog.log("Object is checked out: " 
                                 + mess, 2, session, "ContentOut");
                     }
                     // A component is fit for checkout only if all of these hold: the login user
                     // owns it, it carries both the WIP and CURRENT labels, and its lifecycle
                     // state is WIP. These values are read from the raw attributes of each node.
                     if ((anObject.getOwnerName().equals(
                             session.getLoginUserName()) 
                            && (anObject.findString("r_version_label", "WIP") 
                                    > -1)
                            && (anObject.findString("r_version_label", "CURRENT")
                                    > -1)
                            && ("WIP".equals(anObject.getString("lifecycle_state"))))) {
                         SessionLog.log("The object(component) can be checked out by the current user." + mess, 
                                 2, session, "ContentOut");                   
                     } else {
                         // A component that fails that test but has original_filename INLINE is
                         // checked out here, before the operation. This happens only when
                         // getPermit() is at least 5 and it is not already checked out. Its id is
                         // kept so a failed operation can release it. Other unfit components are
                         // only logged and stay in the operation.
                         if ("INLINE".equals(
                                 anObject.getString("original_filename"))) {
                             if ((anObject.getPermit() >= 5)
                                     && (!anObject.isCheckedOut())) {
                                 SessionLog.log("The object(component) is being " + 
                                  "premptivly checked out, so that in the " + 
                                  "checkout operation it is patched as READ ONLY" + mess, 
                                  2, session, "ContentOut");
                                 anObject.checkout();
                                 preEmptiveLockedCompIds.add(anObject.getObjectId().getId());
                             } else {
                                 SessionLog.log("The object(component) can not be " + 
                                     " premptivly checked out as user has no perm" + 
                                     " to do so" + mess, 
                                     2, session, "ContentOut");
                            }
                         } else {
                             SessionLog.log("The object(component) can NOT be checked out by the " + 
                              "current user as it is not WIP" + mess, 
                              2, session, "ContentOut");                
                         }
                     }
                 }
             } else {
                 final IDfCheckoutNode parentNode = 
                   (IDfCheckoutNode) theContentOperation.add( 
                       session.getObject(new DfId(parentObject.getObjectId())));
                 parentNode.setFilePath(theRootPath + fileName);
             }
             
             //for xml content the DTD is always fetched;
             //   if it was not requested, it is removed again at the end
             boolean reallyNoDtd = false;
             if ((!withDTD) && ("xml".equals(parentObject.getContentType()))) {
                 reallyNoDtd = true;
                 withDTD = true;
             }
             
             if (((withSupportingXMLFiles) || (withDTD))
                 && ("xml".equals(parentObject.getContentType()))) {
                 ((IDfCheckoutOperation) theContentOperation)
                    .enableManageApplicationSupportDocuments(false);
                 String xmlApp = parentObject.getCategory();
                 if ((xmlApp == null) || (xmlApp.length() == 0)) {
                     xmlApp = parentObject.getObjectType();
                 }
                 IDfCollection results = null;
                 try { //query to get all the supporting document in the folder
                    String dql = "select r_object_id, object_name, a_content_type "
                        + "from dm_sysobject where folder('/System/Applications/" 
                        + xmlApp 
                        + "/Application Support Documents') and r_object_type "
                        + "not in ('dm_folder','dm_xml_application')";
                    if ((withDTD) && (!withSupportingXMLFiles)) {
                        dql = dql + " and a_content_type='dtd' ";
                    }
                    results = DocbaseUtils.executeQuery(session, 
                            dql, 0, "Get all the supporting document for the download");
                    SessionLog.log("query System Applications OPEN: " + dql, 
                            2, session, "ContentOut");
                    while (results.next()) {
                        final String actId = results.getString("r_object_id");
                        final String actPath = theRootPath +  
                           results.getString("object_name");
                        
                        final IDfSysObject idfsysobject = 
                            (IDfSysObject) session.getObject(new DfId(actId));
                        if ((idfsysobject == null) || (idfsysobject.getPageCount() <= 0)) {
                            str = "Failed to fetch content of: " + actPath 
                                + " that is referenced in doc.";
                            throw new DmRepositoryException(
                               SessionLog.log(str, -2, session, "ContentIn"));
                        } else {
                            final String gotFile = idfsysobject.getFile(actPath);
                            if (!gotFile.equals(actPath)) {
                                str = "Failed to fetch content of: " + actPath 
                                       + " that is referenced in doc.";
                                throw new DmRepositoryException(
                                    SessionLog.log(str, -2, session, "ContentIn"));
                            }
                            SessionLog.log("Fetched content of: " + actPath, 
                              2, session, "ContentIn");
                            final ContentOutFileInfo inf = new ContentOutFileInfo(
                               ContentOutFileInfo.SUPPORT_FILE, actPath, actId);
                            fileResults.add(inf);
                        }
                    }
                    results.close();
                    SessionLog.log("querySystem Applications CLOSED", 
                            2, session, "ContentOut");
                } catch (Exception e) {
                    str = "Failed to get all the supporting documents for download due to error: " 
                        + e.getMessage();
                    throw new DmRepositoryException(
                        SessionLog.log(str, -2, session, 
                                      "simpleConcentraCheckout()"));
                } finally {
                    DocbaseUtils.closeCollection(results);
                }
             } else {
                 //no application support documents are checked out
                 ((IDfCheckoutOperation) theContentOperation)
                   .enableManageApplicationSupportDocuments(false);
             }
                 
            SessionLog.log("Before execute of Operation :" 
                    + session.getMessage(1), 
                    2, session, "ContentOut");
            boolean operationResult;
            try {
                // A thrown exception becomes a failed result and is logged into the operation as
                // an error with code 9999. That code is not among the tolerated ones below, so a
                // crash always ends in the rollback and the exception further down.
                operationResult = theContentOperation.execute();
            } catch (Exception e) {
                operationResult = false;
                SessionLog.log("checkout Operation crashed:" + e.getMessage() 
                        + session.getMessage(1), 
                        -2, session, "ContentOut");
                theContentOperation.logError(
                        new DfOperationError(null, null, 9999,
                            "operation CRASHED with " + e.getMessage(), 
                            new DfException(e.getMessage())));
            }
            SessionLog.log("After execute of Operation :" 
                    + session.getMessage(1), 
                    2, session, "ContentOut");
            
            
            //collect the digit sequences longer than 8 characters found in the file names
            //   and shorten them by their last digit in the content file
            final File dir = new File(theRootPath); //path to files directory.
       	    // Every name in the target directory is scanned for a run of more than eight digits
       	    // that ends at the first dot. Each run found is later shortened by its last digit
       	    // inside the primary file. Example: "doc123456789.xml" has its first digit at 3 and
       	    // its first dot at 12, so "123456789" is collected, and every "123456789" in the
       	    // content becomes "12345678". This step runs before the operation result is looked at.
       	    final String dirContents[] = dir.list();
       	    final Vector<String> filesToFix = new Vector<String>();
       	    int nIndex = -1;
           	    for (int i = 0; i < dirContents.length; i++) {
           	        String temp = dirContents[i];  
           	        for (int j = 0; j < temp.length() ; j++) {
           	            char c = temp.charAt(j); 
           	            if ((c >= '0') && (c <= '9')) {  
           	                nIndex = j;
           	                break;
           	            }
           	        }
           	        final int dotIndex = temp.indexOf('.');
           	    
           	        // The run is taken from nIndex up to the first dot. It must not begin at the
           	        // first character. A name without a dot gives dotIndex -1 and is never
           	        // collected.
           	        if (0 < nIndex && nIndex < dotIndex) { 
           	            temp = temp.substring(nIndex, dotIndex);
           	            if (temp.length() > 8) { 
           	                boolean ExtraNumflag = true;
           	                for (int j = 0; j < temp.length() ; j++) {
           	                    final char c = temp.charAt(j); 
           	                    // Every character of the run must be a digit. "doc12345678a9.xml"
           	                    // yields "12345678a9", which is dropped.
           	                    if (!((c >= '0') && (c <= '9'))) {  
           	                        ExtraNumflag = false;
           	                        break;
           	                    }
           	                }
           	                if (ExtraNumflag) {
           	                filesToFix.add(temp); 
           	                } 
           	            }
        	    }
        }
    	// Only the primary file is rewritten. It is copied line by line into "temp-" plus its
    	// name, then the original is deleted and the copy is renamed into its place. Because of
    	// readLine and println, the rewritten file uses the platform line separator and the
    	// default charset. I/O errors here are only printed, and the checkout carries on.
    	if (filesToFix.size() > 0) { 
            final String filePath = theRootPath + fileName;
    	    final String tempFilePath = theRootPath + "temp-" + fileName; 
    	    final File newFile = new File(tempFilePath);
    	    try {
    	        final BufferedReader reader = new BufferedReader(new FileReader(theFile));
    	        final FileOutputStream fos = new FileOutputStream(newFile);
    	        final OutputStreamWriter osw = new OutputStreamWriter(fos);
    	        final PrintWriter pw = new PrintWriter(osw);
    	        String line;
    	        while ((line = reader.readLine()) != null) { 
    	            for (int i = 0; i < filesToFix.size(); i++) { 
    		        	final String tempFile = (String) filesToFix.get(i);
    		        	if (tempFile.length() > 0) {
    			        	// Every occurrence in the line is replaced, wherever it stands in the
    			        	// text.
    			        	line = StringUtils.replace(line, tempFile, tempFile.substring(0, tempFile.length()-1));
    	                }
    	            }
    	            pw.println(line);
    	        } 
    	        reader.close(); 
    	        pw.close();
    
    	        if (newFile.exists()) { 
    	        	theFile.delete();
    	        	newFile.renameTo(new File(filePath));
    	        } 
    	    } catch (FileNotFoundException e) { 
    	        e.printStackTrace();
    	    } catch (IOException e) { 
    	        e.printStackTrace();
    	    }
    	}
 
            // Worked case: if the only errors have codes 1000 and 1083, the checkout counts as
            // successful. A single error with any other code keeps it failed. A failed result with
            // an empty error list also counts as success, because onlyLockedContent starts true.
            if (!operationResult) {
               //the operation still counts as successful if only the error codes
               //   1045, 1000, 1001 and 1083 were reported
               boolean onlyLockedContent = true;
               
                   final IDfList idflist = theContentOperation.getErrors();
                   for (int i = 0; i < idflist.getCount(); i++) {
                     final IDfOperationError idfoperationerror =  
                         (IDfOperationError) idflist.get(i);
                     if ((idfoperationerror.getErrorCode() == 1045)
                       || (idfoperationerror.getErrorCode() == 1000)
                       || (idfoperationerror.getErrorCode() == 1001)
                       || (idfoperationerror.getErrorCode() == 1083) 
                         ) {
                         SessionLog.log(
                            "Operation Reported known node: " 
                            + idfoperationerror.getMessage() 
                            + 
                            " code:" + idfoperationerror.getErrorCode(), 
                              2, session, "ContentOut");
                     } else {
                         SessionLog.log("Operation Reported Error: " 
                             + idfoperationerror.getMessage() 
                             + " code:" + idfoperationerror.getErrorCode(), 
                             -2, session, 
                             "ContentOut");
                         //any other error is unrecoverable
                         onlyLockedContent = false;
                     }
                 }
                   if (onlyLockedContent) {
                       operationResult = true;
                   }
                }
                if (!operationResult) {
                   //then the errors need to be processed and failed.
                   final IDfList idflist = theContentOperation.getErrors();
                   str = "Operation failed: ";
                   for (int i = 0; i < idflist.getCount(); i++) {
                     final IDfOperationError idfoperationerror =  
                         (IDfOperationError) idflist.get(i);
                     SessionLog.log("Operation Error: " + idfoperationerror.getMessage(), 
                             -2, session, "ContentOut");
                     str = str + idfoperationerror.getMessage();
                   }
                   //now do the roll back of the check out.
                   final IDfList nds = theContentOperation.getNodes();
                   for (int i = 0; i < nds.getCount(); i++) {
                       final String actId = ((IDfCheckoutNode) 
                                        nds.get(i)).getObjectId().toString();
                       final IDfSysObject anObject = ((IDfCheckoutNode) 
                               nds.get(i)).getObject();
                       if (anObject.isCheckedOut()) {
                           if (session.getLoginUserName().equals(anObject.getLockOwner())) {
                               anObject.cancelCheckout();
                               SessionLog.log("Cancel checkout: " + actId 
                                      + " called:" + anObject.getObjectName(), 2, session, 
                                "ContentOut");
                           } else {
                               SessionLog.log("ERROR: Cancel checkout failed: " + actId 
                                 + " called:" + anObject.getObjectName()
                                 + "." 
                                 + " This object is locked by " + anObject.getLockOwner(), -2, 
                                 session, "ContentOut");
                           }
                       } else {
                           SessionLog.log("Checkout includes: " + actId 
                                   + " called:" + anObject.getObjectName(), 2, session, 
                            "ContentOut");
                       }
                   }
                   //if there was something that was pre emptivly locked,
                   //  I must now unlock them (to avoid these to stay checked out to users)
                   //cancel the check out if this preemptive lock is still mine
                    if (preEmptiveLockedCompIds != null) {
                        final Enumeration enumContentVector = preEmptiveLockedCompIds.elements();
                        while (enumContentVector.hasMoreElements()) {
                          final String preLockId = (String) enumContentVector.nextElement();
                          try {
                              final IDfSysObject objectToRollback = 
                                     ((IDfSysObject) session.getObject(new DfId(preLockId)));
                              if (objectToRollback.isCheckedOut() 
                                      && objectToRollback.getLockOwner().equals(session.getLoginUserName())) {
                                  objectToRollback.cancelCheckout();
                                  objectToRollback.save();
                                  str = "Cancel check of an object that was pre Locked for checkout, "
                                      + "but should have already already been cancelled checked out.";
                                  SessionLog.log(str, -1, 
                                    session, "ContentOut");
                              }
                          } catch (DfException e) {
                              str = "Something failed whist trying to unlock, pre emptivly " 
                                      + "locked components " + preLockId;
                              SessionLog.log(str, -2, 
                                 session, "ContentOut");
                          }
                        }
                    }
                   
                   throw new DmRepositoryException(
                       SessionLog.log(str, -2, 
                           session, "ContentOut"));
                 }
            //send back all the contents in a processed mode for listing
            final IDfList nds = theContentOperation.getNodes();
            for (int i = 0; i < nds.getCount(); i++) {
                final String actId = ((IDfCheckoutNode) 
                                nds.get(i)).getObjectId().toString();
                final IDfSysObject anObject = ((IDfCheckoutNode) 
                       nds.get(i)).getObject();
                if (anObject.isCheckedOut()) {
                        if (session.getLoginUserName().equals(
                          anObject.getLockOwner())) {
                            anObject.cancelCheckout();
                            SessionLog.log("Cancel checkout: " + actId 
                                 + " called:" + anObject.getObjectName(), 2, session, 
                                 "ContentOut");
                        } else {
                            SessionLog.log("ERROR: Cancel checkout failed: " + actId 
                                 + " called:" + anObject.getObjectName()
                                 + "." 
                                 + " This object is locked by " + anObject
                                 .getLockOwner(), 
                                 -2, session, "ContentOut");
                        }
                } else {
                        SessionLog.log("Checkout includes: " + actId 
                                 + " called:" + anObject.getObjectName(), 
                                 2, session, "ContentOut");
                    }
                final String actPath = ((IDfCheckoutNode) nds.get(i)).getFilePath();
                ContentOutFileInfo inf = null;
                if ((actPath == null) || (actPath.length() == 0)) {
                    inf = new ContentOutFileInfo(ContentOutFileInfo.COMPONENT_INLINE, null, actId);
                } else {
                    if (actId.equals(objectId)) {
                        inf = new ContentOutFileInfo(ContentOutFileInfo.OBJECT_FILE, actPath, actId);
                    } else {
                        if (docComponentIds.indexOf(actId) > -1) {
                            inf = new ContentOutFileInfo(ContentOutFileInfo.COMPONENT_FILE, actPath, actId);
                        } else {
                            inf = new ContentOutFileInfo(ContentOutFileInfo.SUPPORT_FILE, actPath, actId);
                        }
                    }
                }
                fileResults.add(inf);
            }
            
            //further tweak for removing the non request DTD is needed here.
            if (reallyNoDtd) {
                boolean found = false;
                int i = -1;
                while ((!found) && ((i + 1) < fileResults.size())) {
                    i++;
                    final ContentOutFileInfo fi = 
                        (ContentOutFileInfo) fileResults.get(i);
                    if ((fi.getType() ==  
                            ContentOutFileInfo.SUPPORT_FILE) 
                            && (fi.getFile().toLowerCase().endsWith(".dtd"))) {
                        SessionLog.log("Removing the DTD that was not requested :" 
                               + fi.getFile(), 2, 
                               session, "ContentOut");
                        final File theDtd = new File(fi.getFile());
                        theDtd.delete();
                        found = true;
                        fileResults.remove(i);
                        break;
                    }
                }
                if (!found) {
                    SessionLog.log("Failed to find the dtd to remove as it was not requested :" 
                            + session.getMessage(1), -2, 
                            session, "ContentOut");
                }
            }
        }
    }
    
    /*
     * Extract the renditions of an object.
     * @param cSession A valid ConcentraSession on behalf of a valid user that can see the object.
     * @param parentObject A valid parent object for which the rendition should be extracted.
     * @param serverPathRoot The root path where the renditions will be written to disk.
     * @param overwriteExisting A flag that indicates if existing files should be overwritten or not.
     * @param renditions A string reference indicating which rendition format is requested. It can be a valid
     *           rendition format that should exist of it can be ALL which indicates that every existing
     *           rendition in Concentra should be extracted.
     * @param fileResults Vector of (ContentOutFileInfo) filled with the 
     * classification of information written to the file system as content.
     * throws Exception Any exception that occured in extracting the local files locally.
     */                
    private static void getRenditionFiles(final ConcentraSession cSession, final CBaseObject parentObject, 
            final String serverPathRoot, final boolean overwriteExisting, final String renditions, 
            final Vector fileResults) throws Exception { 
        String str;
        // xml is refused as a rendition, in any letter case, because it can only be the primary
        // content.
        if ("xml".equalsIgnoreCase(renditions)) { 
            str = "XML must be the primary rendition. " + parentObject.getObjectId();
            throw new DmRepositoryException(
                SessionLog.log(str, -2, cSession, "ContentIn"));
        }
        final String fileNameRoot = parentObject.getObjectName();
        //now I have to do two distinct cases (one for ALL and one for just getting a valid rendition)
        if ("all".equalsIgnoreCase(renditions)) {
            for (int i = 0; i < parentObject.getRenditions().size(); i++) {
                final String currentRendition = 
                    ((RenditionBean) parentObject.getRenditions().get(i)).getFullFormat();
                // The primary format is skipped here, because the caller fetches it separately.
                if (!currentRendition.equals(parentObject.getContentType())) {
                    // The target is the root, the object name, a dot, and the extension ContentIn
                    // maps the format to, so the root must already end in a separator; both
                    // callers append one. getFileEx must return exactly this path. Otherwise the
                    // whole call fails, and renditions already fetched stay on disk and in
                    // fileResults.
                    final String rendtionName = new File(serverPathRoot + fileNameRoot + "." 
                       + ContentIn.getExtensionFromFormat(cSession, currentRendition)).getCanonicalPath();
                    final String checkLocation = ((IDfSysObject) cSession.getObject(
                      new DfId(parentObject.getObjectId()))).getFileEx(rendtionName, currentRendition, 0, false);
                    final File theResultFile = new File(checkLocation);
                    if (checkLocation.equals(rendtionName)) {
                        SessionLog.log("Extracted the rendition " + currentRendition + " of " 
                            + parentObject.getObjectId() 
                            + " as requested (part of all renditions)", 
                            2, cSession, "ContentOut");
                        final ContentOutFileInfo inf = new ContentOutFileInfo(
                            ContentOutFileInfo.RENDITION_FILE, theResultFile.getCanonicalPath(), 
                            parentObject.getObjectId());
                        fileResults.add(inf);
                    } else {
                        str = "Failed to get rendtion in  " + renditions 
                            + " of object " + parentObject.getObjectId() 
                            + " into file " + rendtionName;
                        throw new DmRepositoryException(
                            SessionLog.log(str, -2, cSession, "ContentIn"));
                    }
                }
            }

        } else {
            boolean hasRendition = false;
            for (int i = 0; i < parentObject.getRenditions().size(); i++) {
                // The requested format must equal a rendition's full format exactly, including
                // case. A missing rendition is an error.
                if (((RenditionBean) 
                      parentObject.getRenditions().get(i)).getFullFormat()
                    .equals(renditions)) {
                    hasRendition = true;
                    break;
                }
            }
            if (hasRendition) {
                //if I have a rendition of this type, then extract it
                final String rendtionName = new File(
                  serverPathRoot + fileNameRoot + "."
                  + ContentIn.getExtensionFromFormat(cSession, renditions))
                    .getCanonicalPath();
                final String checkLocation = ((IDfSysObject) cSession.getObject(
                  new DfId(parentObject.getObjectId()))).getFileEx(rendtionName, renditions, 
                            0, false);
                final File theResultFile = new File(checkLocation);
                if (checkLocation.equals(rendtionName)) {
                    SessionLog.log("Extracted the rendition " + renditions + " of " 
                      + parentObject.getObjectId() + " as requested", 
                      2, cSession, "ContentOut");
                    // A single requested rendition is reported as OBJECT_FILE, since in that case
                    // the caller exports no primary file.
                    final ContentOutFileInfo inf = new ContentOutFileInfo(
                        ContentOutFileInfo.OBJECT_FILE, theResultFile.getCanonicalPath(), 
                        parentObject.getObjectId());
                    fileResults.add(inf);
                } else {
                    str = "Failed to get rendtion in  " + renditions 
                      + " of object " + parentObject.getObjectId() + " into file " + rendtionName;
                      throw new DmRepositoryException(
                        SessionLog.log(str, -2, cSession, "ContentIn"));
                }
            } else {
                //throw an exception as the rendition required was not in Concentra
                str = "Rendition " + renditions + " of object does not exist " 
                      + parentObject.getObjectId();
                throw new DmRepositoryException(
                    SessionLog.log(str, -2, cSession, "ContentIn"));
            }
        }
    }
    
    /**
     * Shared preconditions for export and checkout: serverPathRoot must be an existing directory,
     * and objectId must resolve to an object. Any failure while constructing it is reported as an
     * invalid id. A file named exactly like the object name, without extension, in the root stops
     * the call unless overwriteExisting is set. Returns the constructed object.
     */
    private static CBaseObject contentOutCheckPathAndObject(final ConcentraSession session, final String objectId, 
            final String serverPathRoot, final boolean overwriteExisting) throws Exception {
        String str;
        final File rootPath = new File(serverPathRoot);
        if (rootPath.isDirectory()) {
            SessionLog.log("The path of the contentOut operation is " + serverPathRoot, 
                    2, session, "ContentOut");
        } else {
            str = "The Path passed to concentraContentOut does not exist";
            throw new DmRepositoryException(
                    SessionLog.log(str, -2, 
                        session, "ContentOut"));
        }
        CBaseObject parentObject = null;
        
        try {
            parentObject = 
                CBaseObjectCreator.constructExistingCBaseObject(session, objectId);
           } catch (Exception e) {
               SessionLog.log("Invalid Object ID passed in... (DfException)", 
               2, session, "ContentOut");
               parentObject = null;
          }
        if (parentObject == null) {
            str = "the Object id passed in is invalid";
            throw new DmRepositoryException(
                SessionLog.log(str, -2, session, "ContentOut"));
        }
        final File theFile = new File(serverPathRoot + parentObject.getObjectName());
        if (theFile.isFile() && !overwriteExisting) {
                str = "It seems that the request output file already exists" 
                            + theFile.getCanonicalPath();
                throw new DmRepositoryException(
                    SessionLog.log(str, -2, session, "ContentOut"));
        }
        return parentObject;
    }

    /**
     * This method is mainly to be used between downloads.
     * This routine will delete any file from the directory that is NOT in the wantedNames vector.
     * @param session Concentra session.
     * @param serverPathRoot server path that wanted and unwanted files are in.
     * @param wantedNames names of the wanted files without path.
     * @throws DmRepositoryException Repository exception.
     * @throws DfException Repository exception.
     * @throws SessionException Session Exception
     */
    public static void removeExcessFiles(
            final ConcentraSession session, final String serverPathRoot, 
            final Vector wantedNames) 
            throws DmRepositoryException, DfException, 
                           SessionException {
        SessionLog.log("removeExcessFiles :" + serverPathRoot, 2, 
                            session, "ContentOut");
        final File exportDir = new File(serverPathRoot);
        final String [] filenames = exportDir.list();
        boolean checked = false;
        // serverPathRoot must end in a separator, since names are appended to it directly. Names
        // are compared exactly and case-sensitively with the bare names in wantedNames.
        // Subdirectories are never removed.
        for (int i = 0; i < filenames.length; i++) {
            final File myFile = new File(serverPathRoot + filenames[i]);
            if (myFile.isDirectory()) {
                //do nothing, if this is a directory
                SessionLog.log("Skipping a directory that might be needed: " + filenames[i], 
                        2, session, "ContentOut");
            } else {
                checked = false;
                final Enumeration enumVector = wantedNames.elements();
                while (enumVector.hasMoreElements()) {
                    if (filenames[i].equals((String) enumVector.nextElement())) {
                        checked = true;
                    }
                }
                if (!checked) {
                    SessionLog.log("Removed unwanted file: " + filenames[i], 
                            2, session, "ContentOut");
                    // The result of delete is not checked, so a file that cannot be removed stays
                    // without an error being raised.
                    myFile.delete();
                } else {
                    SessionLog.log("Keeping wanted file :" + filenames[i], 
                            2, session, "ContentOut");
                }
            }
        }
        SessionLog.log("Finished removing excess content files from " + serverPathRoot, 
                            2, session, "ContentOut");
   }
   
    /**
     * Create WIP versions of the passed objects.
     * Every object that is not WIP and has no WIP version of the current user yet
     * gets a new WIP version; its id replaces the entry in checkOutIds.
     * @param cSession Concentra session.
     * @param wfId workflow ID passed on when versioning the first (top) document.
     * @param checkOutIds The ids of the objects; entries are replaced by the ids of created WIP versions.
     * @return The id of the first object, or of its new WIP version if one was created.
     * @throws SessionException Failed to create WIP versions. 
     * @throws DfException Failed to create WIP versions.
     * @throws DmRepositoryException Failed to create WIP versions.
     */
    public static String createWIPVersions(final ConcentraSession cSession, final String wfId, 
            final String [] checkOutIds) 
            throws DmRepositoryException, DfException, 
                           SessionException {
        ConcentraSession session = cSession;
        String returnId =  "";
        String allIds =  "";
        // allIds is built before any entry is replaced and starts with a comma: ids A and B give
        // ",A,B". Every versionToWIP call receives these original ids.
        if (checkOutIds != null) { 
            for (int i = 0; i < checkOutIds.length; i++) {
                allIds = allIds + "," + checkOutIds[i];
            }
        }
        if (checkOutIds != null) {
           for (int i = 0; i < checkOutIds.length; i++) {
               // The first id is the top document. It is cast to CDocument, so it must be one, and
               // only it receives wfId.
               if (i == 0) {
                   returnId = checkOutIds[i];
               }
               CBaseObject cBaseObject = 
                   CBaseObjectCreator.constructExistingCBaseObject(cSession, checkOutIds[i]);
               // An object that is already WIP keeps its id in checkOutIds.
               if (cBaseObject.getLifecycleState().equalsIgnoreCase("WIP")) {
                   
                   SessionLog.log("Document is already WIP checkout " + 
                           cBaseObject.getObjectId() + " name " + cBaseObject.getObjectName(), 
                    2, session, "ContentOut");
               } else {
                   //if a WIP version exists for this user, nothing is done, otherwise do a new version
                   final IDfId myId =  
                       DocbaseUtils.getIdByQualification(session, 
                      "c_base_object where i_chronicle_id = '" 
                          + cBaseObject.getChronicleId() 
                          + "' and owner_name = USER and lifecycle_state = 'WIP' ",
                          "Get WIP version object of the child component");
                   
                   // When the user already owns a WIP version of the chronicle, nothing is
                   // created, and the entry keeps the original id rather than the id of that WIP
                   // version.
                   if (myId.isNull()) { //if not found create one.
                       SessionLog.log("Document is NOT WIP, a WIP version will be created first: " + 
                         cBaseObject.getObjectId() + " name " + cBaseObject.getObjectName(), 
                            2, session, "ContentOut");
                       boolean canVersionToWIP;
                        if (i == 0) {
                            canVersionToWIP = ((CDocument) cBaseObject).canVersionToWIP(null);
                        } else {
                            canVersionToWIP = cBaseObject.canVersionToWIP(null);
                        }
                       // If versioning is not possible, this is only logged; the entry keeps the
                       // original id and the loop goes on.
                       if (canVersionToWIP) {

                           if (i == 0) {
                               checkOutIds[i] = 
                                   ((CDocument) cBaseObject).
                                       versionToWIP(allIds, wfId, null, null);
                           } else {
                               checkOutIds[i] = cBaseObject.versionToWIP(allIds);
                           }

                           if (i == 0) {
                               returnId = checkOutIds[i];
                           }
                       } else {
                           SessionLog.log("Not possible to create WIP of document " 
                               + cBaseObject.getObjectId(), 
                               -2, session, "ContentOut");
                       }
                   } else {
                       SessionLog.log("WIP request ignored as a WIP version exists", 
                           2, session, "ContentOut");
                   }
               }
           }
        }
        return returnId;
    }
    
    /**
     * Create a file that deletes itself when it is run after which it launches an 
     * application which can open 'fileToOpenName'.
     * The contents are appended to the stub file as 3 lines respectively:<ul>
     * <li>#concentra stub file to open a file locally using the user's associated application</li>
     * <li>call ClientPath\fileToOpenName</li>
     * <li>del ClientPath\stubName</li></ul>
     * @param serverPathRoot A valid directory path to the location where the stub will be created.
     * @param ClientPath Path that the file is on the client.
     * @param stubName Name of the stub file that will be created on the server.
     * @param fileToOpenName Existing file name (without path) of the file to be opened by the operating system.
     * @throws DmRepositoryException Repository exception.
     * @throws DfException Repository exception.
     * @throws SessionException Session Exception
     * @throws IOException if there is any type of IO problem with the file.
     */
    public static void writeOpenStub(final String serverPathRoot, final String ClientPath, final String stubName, 
            final String fileToOpenName) 
            throws DmRepositoryException, DfException, SessionException, IOException {
        // The separator is added here, so serverPathRoot is expected without a trailing one. The
        // stub is opened in append mode, so a second call with the same name adds a second block.
        final String filename = serverPathRoot + System.getProperty("file.separator") + stubName;
        final FileWriter fw = new FileWriter(filename, true);
        fw.write("#concentra stub file to open a file locally using " 
                + "the user's associated application");
        // Character 10 is a line feed. It is written as is, not as the platform line separator.
        fw.write(10);
        // Client paths are joined with a backslash: ClientPath X:\work and a.doc give "call
        // X:\work\a.doc".
        fw.write("call " + ClientPath + "\\" + fileToOpenName);
        fw.write(10);
        fw.write("del " + ClientPath + "\\" + stubName);
        fw.write(10);
        fw.flush();
        fw.close();
    }     
    
    /**
     * Create a stub file that deletes the given files.
     * The contents are appended to the stub file as lines:<ul>
     * <li>#concentra stub file to delete files locally</li>
     * <li>del file1</li>
     * <li>del ...</li><li>del fileN</li></ul>
     * @param serverPathRoot Root path of the existing files that might be deleted.
     * @param stubName Name of the stub file that will be created on the server.
     * @param fileNames A list of fileNames to be written to the stub file for deletion.
     * @throws DmRepositoryException Repository exception.
     * @throws DfException Repository exception.
     * @throws SessionException Session Exception
     * @throws IOException if there is any type of IO problem with the file.
     */
    public static void writeDeleteStub(final String serverPathRoot, final String stubName, final Vector fileNames) 
            throws DmRepositoryException, DfException, SessionException, IOException {
        final String filename = serverPathRoot + System.getProperty("file.separator") + stubName;
        final FileWriter fw = new FileWriter(filename, true);
        fw.write("#concentra stub file to delete files locally");
        fw.write(10);
        // With a null or empty list, only the header line is written.
        if (fileNames != null) { 
            final Enumeration enumVector = fileNames.elements();
            while (enumVector.hasMoreElements()) {
                String f = (String) enumVector.nextElement();
                // collapse doubled backslashes into single ones
                f = StringOps.replace(f, "\\\\", "?").replace('?', '\\');
                // Apart from the collapsing, names are written as given, without quoting.
                // X:\\dir\\a.txt with doubled backslashes becomes "del X:\dir\a.txt".
                fw.write("del " + f);
                fw.write(10);
            }
        }
        fw.flush();
        fw.close();
    }     
}
