package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfVersionLabels;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.hp.cks.concentra.core.event.EventBean;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraAdminSession;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DateOps;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class CBaseObject {
  
    protected ConcentraSession session = null;
    protected IDfDocument document = null;
    protected CBaseObjectCollection collectionObject = null;
    protected String objectId = null;
    protected Vector finalParents;
    protected boolean isCanPromoteToIRChecked = false;
    protected boolean hasPendingComponents = false;
    protected boolean hasInvalidContent = false;
    protected boolean isLocked = false;
    
    // Store the table of characters to replace in xml documents.
    private static Vector charReplacementLookup = null;

    protected void checkCanPromoteToFINAL (int vDocDepth, String objectId) throws DmRepositoryException {
        IDfCollection results = null;
        try {
            //load properties as we need to check whether object is locked or not
            if (vDocDepth == 0 && (getLockOwner() != null && !getLockOwner().equals(""))) {
                isLocked = true;
                SessionLog.log("The object " + getObjectName() + " is locked and therefore cannot be promoted to FINAL", 2, session, this.getClass().getName());
                return;
            }

            //check whether one of the object components is locked or not
            StringBuffer dql = new StringBuffer();
            dql.append("select ");
            dql.append(" b.object_name, ");
            dql.append(" b.r_lock_owner");
            dql.append(" from c_base_object (all) b, dmr_containment c ");
            dql.append(" where b.i_chronicle_id = c.component_id and any b.r_version_label = c.version_label and ");
            dql.append(" c.parent_id = '").append(objectId).append("'");
            dql.append(" and ");
            dql.append(" b.r_object_id <> '").append(objectId).append("'");
            dql.append(" order by");
            dql.append(" c.order_no");
            //run the query
            results = DocbaseUtils.executeQuery(session, dql.toString(), 0, "Query to get an object given its r_object_id");
            while (results.next()) {
                String lockOwner = results.getString("r_lock_owner");
                String objectName = results.getString("object_name");
                if (lockOwner != null && !lockOwner.equals("")) {
                    isLocked = true;
                    SessionLog.log("The component " + objectName + " is locked and therefore cannot be promoted to FINAL", 2, session, this.getClass().getName());
                    break;
                }
            }
            results.close();
        } catch (DfException e) {
            throw new DmRepositoryException(SessionLog.log("Failed in checkCanPromoteToFINAL() - could not get components for this document: " + e.getMessage(), -2, session, this.getClass().getName()));
        } catch (DmRepositoryException e) {
            throw new DmRepositoryException(SessionLog.log("Failed in checkCanPromoteToFINAL() - could not get components for this document: " + e.getMessage(), -2, session, this.getClass().getName()));
        } finally {
            //clean up
            DocbaseUtils.closeCollection(results);
        }
    }

    public boolean getCanPromoteToIR() throws DfException, DmRepositoryException {
            boolean canPromote = true;
      
            if (getLifecycleState().equals("IR") || getLifecycleState().equals("FINAL")) {
                return true;
            }

            // an object without content can only be promoted if its type accepts no content
            if (getContentSize() < 1 && !getNoContentAccepted()) {
                SessionLog.log("Object " + getObjectName() + " cannot be promoted to IR because it has no content", -1, session, this.getClass().getName());
                return false;
            }
      
            if (!isCanPromoteToIRChecked) {     
                checkCanPromoteToIR (getObjectId(), false, false, null);
            }

            if (hasPendingComponents) {
                canPromote = false;
                SessionLog.log("Object " + getObjectName() + " cannot be promoted to IR because it has pending components", -1, session, this.getClass().getName());
            }

            if (hasInvalidContent) {
                canPromote = false;
                SessionLog.log("Object " + getObjectName() + " cannot be promoted to IR because it has invalid content", -1, session, this.getClass().getName());
            }

            if (isLocked) {
                canPromote = false;
                SessionLog.log("Object " + getObjectName() + " cannot be promoted to IR because it is locked or has locked component(s)", -1, session, this.getClass().getName());
            }
      
            return canPromote;
    }

    public synchronized String getWfId() throws DfException {
        return document.getString("wf_id");
    }    

    protected synchronized void setWfId(String WfId) throws DfException {
        document.setString("wf_id", WfId);
    }

    public String getFile(String filename) throws DfException {
        return document.getFile(filename);
    }

    public boolean documentHasAttr(String attName) throws DfException {
        return document.hasAttr(attName);
    }

    public boolean collectionHasAttr(String attName) throws DfException {
        return collectionObject.collectionObject.hasAttr(attName);
    }

    public int getAttrDataType(String attName) throws DfException {
        if (documentHasAttr(attName)) {
            return document.getAttrDataType(attName);
        } else if (collectionHasAttr(attName)) {
            return collectionObject.collectionObject.getAttrDataType(attName);
        } else {
            return -1;
        }
    }

    public boolean isAttrRepeating(String attName) throws DfException {
        if (documentHasAttr(attName)) {
            return document.isAttrRepeating(attName);
        } else if (collectionHasAttr(attName)) {
            return collectionObject.collectionObject.isAttrRepeating(attName);
        } else {
            return false;
        }
    }
    
    protected void mark(String versionLabel) throws DfException {
        document.mark(versionLabel);
    }

    protected IDfId branch(String versionLabel) throws DfException {
        return document.branch(versionLabel);
    }

    protected IDfId checkin(boolean checkInSameVersion, String vTree) throws DfException {
        return document.checkin(checkInSameVersion, vTree);
    }

    public IDfVersionLabels getVersionLabels() throws DfException {
        return document.getVersionLabels();
    }

    protected void checkout() throws DfException {
        document.checkout();
    }

    public boolean fetch(String id) throws DfException {
        collectionObject.fetch(null);
        
        return document.fetch(id);
    }
  
    public CBaseObject createCopy(boolean includeContent, boolean includeComponents, boolean instanceCopy, String vWorkflowId, String newLocale, String[] requestedRegions, boolean resetContentValidFlag, boolean isTranslationFlag) throws DmRepositoryException, DfException, ValidationException {
  
        CBaseObject newObject = null;

        //make a copy of the current document
        
        SessionLog.log ("At the begining of createCopy for object " + getObjectName(), 2, session, this.getClass().getName());
        String newObjectId = saveAsNew (includeComponents);
        newObject = CBaseObjectCreator.constructExistingCBaseObject(session, newObjectId);

        
        
        if (!instanceCopy) {
            //create a copy of the existing collection object if not an instance copy
            String newColId = collectionObject.createCopy();
            newObject.setColId(newColId);
            newObject.collectionObject = CBaseObjectCollectionCreator.constructExistingCBaseObjectCollection(session, newColId);
            
            newObject.save();

            EventLog.insert(session, newObjectId, newObjectId, newObject.getObjectName(), newObject.getImplicitVersionLabel(), "OBJCREATED", "New WIP " + newObject.getObjectType() + " created",  "Copy of " + getObjectName(), null);
        } else {
            //create an instance of the existing collection object
            EventLog.insert(session, newObjectId, newObjectId, newObject.getObjectName(), newObject.getImplicitVersionLabel(), "OBJINSTANCE", "New WIP instance created in existing collection.", null, null);
        }

        String originalFileName = null;
        String originalDocId = null;
        String originalSystem = null;
        
        //check whether complete content needs to be copied or not
        if (!includeContent) {
            //remove all the components/content
            newObject.removeAllComponents();
            newObject.removeContent();

            //reset the dimensions of the content
            newObject.setPixelHeight(0);
            newObject.setPixelWidth(0);
            newObject.setDpiResolution(0);
            newObject.setWrappedComponentFormat("");
        } else {
            //save the current file name - this file will be added as component
            originalFileName = getObjectName();

            //copy the docId and the system
            originalDocId = getOriginalDocId();
            originalSystem = getOriginalSystem();
        }
        
        if (!instanceCopy) {
            requestedRegions = ConcentraUtils.returnApplicableRegions(session, requestedRegions, vWorkflowId, getObjectType());
        }
        newObject.setPropertiesToNewCopy(getObjectId(), newLocale, vWorkflowId, requestedRegions, originalFileName, originalDocId, originalSystem, false, resetContentValidFlag);
        
        newObject.setOwnerName(session.getLoginUserName());
            
        newObject.document.setBoolean("is_translation_flag", isTranslationFlag);
        newObject.save();
                
        return newObject;
    }

    public boolean getCanEditComponents() throws DfException, DmRepositoryException {
        return (document.isVirtualDocument() && !getDocumentState().equals("Superseeded"));
    }
 
    public boolean getCanDisplayCollection() throws DfException{
        return true;
    }
    
    public synchronized boolean getCanCreateCopy() throws DfException, DmRepositoryException{
        return false;
    }
    
    public void saveProperties(String userComment) throws DmRepositoryException, DfException, ValidationException {
        saveProperties("OBJPROPRTUPD", userComment);
    }
    
    public void saveProperties(String eventName, String userComment) throws DmRepositoryException, DfException, ValidationException {
        save();
        SessionLog.log("Base Object saved in the docbase", 2, session, this.getClass().getName());

        //register the event and update other properties
        String desc = getDocEventLogDescription();
        if (!desc.equals("")) {
            Vector propertiesAudit = ConcentraUtils.splitPropertiesAudit(new Vector(), userComment, desc);
            for (int i = 0; i < propertiesAudit.size(); i++) {
                EventLog.insert(session, getChronicleId(), objectId, getObjectName(), getImplicitVersionLabel(), "OBJPROPRTUPD", "Object properties updated", propertiesAudit.elementAt(i).toString(), null);
            }

            setPropertyUpdateDate(new Date());
            setPropertyUpdateUser(session.getLoginUserName());
            SessionLog.log("Base Object Properties properties updated on " + DateOps.getStandardUIDate(new Date()) + " by " + session.getLoginUserName(), 1, session, this.getClass().getName());

            //save
            save();
            
            //sets the ParentsPropertyUpdateDate if applicable
            updateParentsPropertyUpdateDateUser("DOCFNLINDUPD");
        }
    }

    public void revert() throws DfException {
        document.revert();
        collectionObject.revert();
    }
    
    public Vector getHistoryPanelEvents() throws DfException, DmRepositoryException{
        
        int resultCount = 0;
        Vector<EventBean> vResults = null;
        IDfCollection queryResults = null;

        StringBuffer dql = new StringBuffer();
        
        vResults = new Vector<EventBean>();

        dql.append("select e.object_id, e.object_name, e.event_id, e.event_date, e.user_name, e.object_version, e.description, ");
        dql.append("e.user_comment, e.attachment_id ");
        dql.append("from dm_dbo.c_event_log e");
        dql.append(" where e.chronicle_id = (select i_chronicle_id from c_base_object (all) where r_object_id = '");
        dql.append(objectId).append("')");
        dql.append(" union ");
        dql.append("select '").append("0000000000000000").append("' as object_id, e.object_name, e.event_id, e.event_date, e.user_name, ");
        dql.append("e.object_version, e.description, e.user_comment, e.attachment_id");
        dql.append(" from dm_dbo.c_event_log e ");
        dql.append("where e.chronicle_id = (select col_id from c_base_object (all) where r_object_id = '");
        dql.append(objectId).append("') order by 3 desc");
        try
        {
            queryResults = DocbaseUtils.executeQuery(session, dql.toString(), 0, "History panel query");
            // Need to check if the documents listed actually exist still in the docbase
            HashSet<String> objectIds = new HashSet<String>();
            while(queryResults.next() && resultCount++ < 10)
            {
                EventBean event = new EventBean(session.getTimezone());
                event.setEventDate(queryResults.getTime("event_date").getDate());
                event.setDescription(queryResults.getString("description"));
                
                String rObjectId = queryResults.getString("object_id");
                if( !"0000000000000000".equals(rObjectId) )
                {
                    objectIds.add(rObjectId);
                }
                event.setObjectId(rObjectId);
                event.setObjectVersion(queryResults.getString("object_version"));
                event.setUserName(queryResults.getString("user_name"));
                event.setUserComment(queryResults.getString("user_comment"));
                String attachmentId = queryResults.getString(("attachment_id"));
                event.setAttachmentId(attachmentId);
                
                vResults.addElement(event);
            }
            queryResults.close();
            if( objectIds.size() > 0 )
            {
                dql.setLength(0);
                dql.append("select r_object_id from c_base_object(all) where r_object_id in (");
                for( String objId : objectIds )
                {
                    dql.append("'").append(objId).append("',");                    
                }
                dql.setLength(dql.length()-1);
                dql.append(")");
                queryResults = DocbaseUtils.executeQuery(session, dql.toString(), 0, "Get docs that exist");
                if( queryResults.getValueCount("r_object_id") != objectIds.size() )
                {
                    objectIds.clear();
                    while( queryResults.next() )
                    {
                        objectIds.add(queryResults.getString("r_object_id"));                        
                    }
                    for( EventBean bean : vResults )
                    {
                        if( !objectIds.contains(bean.getObjectId()) )
                        {
                            bean.setObjectId("0000000000000000");
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new DmRepositoryException(SessionLog.log("Failed to get the history panel events because of error: " + e.getMessage(), -2, session, this.getClass().getName()));
        }
        finally
        {
            DocbaseUtils.closeCollection(queryResults);
        }
        
        return vResults;
    }

    public void updateParentsPropertyUpdateDateUser() throws DfException, DmRepositoryException{
        updateParentsPropertyUpdateDateUser("UIDOCREFUPD");
    }
    
    public void updateParentsPropertyUpdateDateUser(String eventName) throws DfException, DmRepositoryException {
        IDfDocument doc = null;
        SessionLog.log("updateParentsPropertyUpdateDateUser : Event Name :" + eventName, 1, session, this.getClass().getName());
        
        //get parents only for FINAL document
        if (!getLifecycleState().equals("FINAL")) {
            return;
        }

        ConcentraAdminSession adminSession = null;
        try {
            adminSession = ConcentraSessionManager.getAdminSession(session);
            
            loadFinalParents(adminSession, getObjectId(), getChronicleId());
            
            //update parents
            for (int i = 0; i < finalParents.size(); i++) {
                String objectId =  ((ComponentBean) finalParents.elementAt(i)).getObjectId();
                doc = (IDfDocument) adminSession.getObject(new DfId(objectId));
                doc.setString("property_update_user", getPropertyUpdateUser());
                doc.setTime("property_update_date", document.getTime("property_update_date"));
                doc.save();

                if (doc.isArchived()) {
                    EventLog.insert(session, doc.getChronicleId().toString(), objectId, doc.getObjectName(), doc.getImplicitVersionLabel(), "DOCFNLINDUPD", "FINAL version of this document has been affected by an update of component " + getObjectName(), null, null);
                } else {
                    EventLog.insert(session, doc.getChronicleId().toString(), objectId, doc.getObjectName(), doc.getImplicitVersionLabel(), eventName, "FINAL version of this document has been affected by an update of component " + getObjectName(), null, null);
                }
            }
        } catch (DfException e) {
            throw e;
        } catch (DmRepositoryException e) {
            throw e;
        } finally {
            adminSession.release();
        }
    }

    /**
     * Call this function after updating component contents.
     * If the assembled and built renditions are set, this will remove them.
     */
    protected void contentTouched() throws DfException {

        if (getContentType().equals("xml")) {
            // Get the formats available for main parent (page=0) for this document
            boolean hasAssembled = false;
            boolean hasBuilt = false;
            String dql = "select full_format from dmr_content where any parent_id = '" + getObjectId() + "' and any page = 0 and " +
                         "full_format in ('" + "asbld.zip" + "','" + "built.xml" + "')";
            IDfCollection results = null;

            try {
                results = DocbaseUtils.executeQuery(session, dql, 0, "Get internal renditions for main parent");
                while (results.next()) {
                    String fullFormat = results.getString("full_format");
                    if (fullFormat.equals("asbld.zip")) {
                        hasAssembled = true;
                    }

                    if (fullFormat.equals("built.xml")) {
                        hasBuilt = true;
                    }
                }
            } catch (DmRepositoryException e) {
                throw new DfException(e.toString());
            } finally {
                DocbaseUtils.closeCollection(results);
            }

            //remove internal renditions for the main parent
            if (hasAssembled) {
                try {
                    document.removeRendition("asbld.zip");
                } catch (Exception exp) {
                    SessionLog.log("Failed to remove internal rendition, err was " + exp.toString(), -2, session, this.getClass().getName());
                }
            }

            if (hasBuilt) {
                try {
                    document.removeRendition("built.xml");
                } catch (Exception exp) {
                    SessionLog.log("Failed to remove internal rendition, err was " + exp.toString(), -2, session, this.getClass().getName());
                }
            }
        }
    }
    
    /**
     * Run the string through the non-printable replace procedure:
     * @param strings the string array object to be cleaned
     * @return a cleaned array - NOT A COPY - the SAME object with all row elements modified
     * @throws com.seldevia.fc.common.DfException error occured finding character replacement table
     */
    protected String[] cleanNonPrintableChars(String[] strings) throws DfException {
        if (strings == null) {
            return null;
        }
        
        // Loop through elements cleaning individuall
        for (int i = 0; i < strings.length; i++) {
            strings[i] = cleanNonPrintableChars(strings[i]);
        }
        
        return strings;
    }    
    
    /**
     * Run the string through the non-printable replace procedure:
     * @param text string to clean
     * @return the cleaned string
     * @throws com.seldevia.fc.common.DfException error occured finding character replacement table
     */
    protected String cleanNonPrintableChars(String text) throws DfException {
        if (text == null) {
            return null;
        }
        
        String cleaned = text;
      
        // Get the replacements
        Vector lookup = getCharReplacementLookup();
        Enumeration lookupElements = lookup.elements();
        while( lookupElements.hasMoreElements() ) {
            NonPrintableCharReplacement npcr = (NonPrintableCharReplacement) lookupElements.nextElement(); 
            cleaned = StringOps.replaceSeq(cleaned, npcr.nonPrintable, npcr.replacement);
        }
        return cleaned;
    }
    
    
    /**
     * Looks up the non-printable chars
     */
    private Vector getCharReplacementLookup() throws DfException
    {
        if (charReplacementLookup == null) {
            SessionLog.log("Initialising non-printable character replacement table", 1, null, this.getClass().getName());
            IDfCollection reps = null;
            try {
                charReplacementLookup = new Vector();
                String qry = "select byte_seq, byte_seq_enc, replacement from dm_dbo.c_non_printable_chars";
                reps = DocbaseUtils.executeQuery(session, qry, 0, "Get non-printable character data");
                while( reps.next() )
                {
                     charReplacementLookup.add(new CBaseObject.NonPrintableCharReplacement(reps.getString("byte_seq"), reps.getString("byte_seq_enc"), reps.getString("replacement")));
                }
                SessionLog.log("Non-printable character replacement table has " + Integer.toString(charReplacementLookup.size()) + " entries.", 1, null, this.getClass().getName());
            } 
            catch( Exception exp )
            {
                SessionLog.log("Error non-printable character replacement data - check c_non_printable_chars table. Error was " + exp.toString(), -2, null, this.getClass().getName());
                charReplacementLookup = null;
                throw new DfException(exp.getMessage());
            }
            finally
            {
                DocbaseUtils.closeCollection(reps);
            }
        }
        return charReplacementLookup;
    }
    
    /**
     * Represents a set of potenial non-printable characters that are commonly found in xml conent.
     * The class takes the string setup of hex values the one specific character set and creates the
     * string of characters to check for and their replacements.
     */
    private class NonPrintableCharReplacement {
        public String nonPrintable = "";
        public String replacement = "";
        
        /**
         * 
         * @param byteSeq A comma separated list of hex values The hex digits a-f should be converted to uppercase when they are decoded
         * @param byteSeqEnc the charset to parse the comma separated hex list with
         * @param replace the string to replace the characters found with
         * @throws Exception 
         */
        NonPrintableCharReplacement(String byteSeq, String byteSeqEnc, String replace) throws Exception {
            // Get the char sequence for this bt sequence for this encoding
            StringTokenizer tokenizer = new StringTokenizer(byteSeq, ",");
            byte[] bytes = new byte[tokenizer.countTokens()];
            int arrIndex = 0;
            while( tokenizer.hasMoreTokens() )
            {
                String index = tokenizer.nextToken().trim().toUpperCase();
                bytes[arrIndex++] = Integer.decode(index).byteValue();    
            }
            nonPrintable = new String(bytes, byteSeqEnc);
            replacement = replace;
        }
    }
    
        public void addDocumentRelation(String fileName) throws DfException, DmRepositoryException{
        if(fileName != null && fileName.trim().length() > 0){
            DocumentRelationBean relation = new DocumentRelationBean();
            relation.setRelationType("will replace");
            relation.setSourceChronicleId(this.getChronicleId());
            relation.setSourceName(fileName);
            String targetChronicleId = ConcentraUtils.findExistingObjectByName(session, null, fileName);
            if(targetChronicleId == null)
                targetChronicleId = "0000000000000000";
            relation.setTargetChronicleId(targetChronicleId);
            relation.setTargetName(fileName);
            this.addDocumentRelation(relation);
        }
    }

}
