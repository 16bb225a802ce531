package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.common.helper.RelationshipListBean;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.ltRequest.TranslationBatchBean;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CDocumentValidator;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DateOps;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;
import java.util.Date;
import java.util.Vector;

public abstract class CDocument extends CBaseObject {
    protected boolean fullTitleMissing = false;
    protected boolean regionsMissing = false;
    protected boolean languageCodeMissing = false;
    protected boolean futureDisclosureLevelMissing = false;
    protected boolean disclosureLevelMissing = false;
    protected boolean audienceMissing = false;
    protected boolean searchKeywordsMissing = false;
    protected boolean descriptionMissing = false;
    protected boolean contentVersionMissing = false;
    public abstract boolean getDisplayExtraProperties();

    /**
     * The class ValidationResult stores the result of a validity check: a validity flag and an information message.
     */
    public class ValidationResult {

        public boolean isValid;
        public String info = null;
        void SetResult(boolean b, String s) {
            isValid = b;
            info = s;
        }
    }

    public boolean getFullTitleMissing() {
        return fullTitleMissing;
    }

    public boolean getRegionsMissing() {
        return regionsMissing;
    }

    public boolean getLanguageCodeMissing() {
        return languageCodeMissing;
    }

    /*
    * Returns the value of disclosureLevelMissing
    */
    public boolean getDisclosureLevelMissing() {
        return disclosureLevelMissing;
    }


    public boolean getFutureDisclosureLevelMissing() {
        return futureDisclosureLevelMissing;
    }

    public boolean getAudienceMissing() {
        return audienceMissing;
    }

    public boolean getSearchKeywordsMissing() {
        return searchKeywordsMissing;
    }

    public boolean getDescriptionMissing() {
        return descriptionMissing;
    }

    public boolean getContentVersionMissing() {
        return contentVersionMissing;
    }

    public boolean getProductGroupsMissing() {
        return ((CDocumentCollection)collectionObject).getProductGroupsMissing();
    }

    public boolean getProductLevelsMissing() {
        return ((CDocumentCollection)collectionObject).getProductLevelsMissing();
    }


    /*
    * Returns the value of documentTypeMissing
    */
    public boolean getDocumentTypeMissing() {
        return ((CDocumentCollection)collectionObject).getDocumentTypeMissing();
    }


    /*
    * Returns the value of documentTypeDetailsMissing
    */
    public boolean getDocumentTypeDetailsMissing() {
        return ((CDocumentCollection)collectionObject).getDocumentTypeDetailsMissing();
    }

    /**
     * Records an event for each FINAL document in the collection.
     * @param excludeThisDoc : if this flag is true, then the current instance/document must be excluded from the list
     *                      of FINAL documents to be notified
     * @param comment :  the comment which will be inserted in an auditTrailEvent for each FINAL document.
     * @param eventName :  the event to be recorded for each FINAL document.
     */
    public void notifyFinalInstances(boolean excludeThisDoc, String comment, String eventName) throws DfException, DmRepositoryException{
        SessionLog.log("notify Final Instances : Event Name :" +eventName, 1, session, getClass().getName() );
        IDfCollection	result=null;

        if (eventName.equals("UIDOCPRUPD")) {
            eventName = "UICOLPRUPD";
        } else if (eventName.equals("MSGRDOCPRUPD")) {
            eventName = "MSGRCOLPRUPD";
        }
        String dql = "select distinct i_chronicle_id, r_object_id, object_name, r_version_label from dm_dbo.c_base_object_view ";
        dql += "where r_object_id in ";
        dql += "( select r_object_id from dm_dbo.c_base_object_view where col_id = '" + quoteDqlValue(getColId())+"' ";
        if(excludeThisDoc) {
            dql+="and r_object_id<>'"+quoteDqlValue(getObjectId())+"' ";
        }
        dql +="and r_version_label='FINAL' and archived_flag=0) and i_position=-1 order by 2,4 ";

        SessionLog.log("notifyFinalInstances : dql :" +dql, 1, session, getClass().getName() );
        String objId, chronId, versionLabel, objectName;
        try {
            result = DocbaseUtils.executeQuery( session , dql , 0,"get all FINAL documents in the collection" ) ;

            SessionLog.log("notifyFinalInstances : result :" +result, 1, session, getClass().getName() );
            while (result.next()) {
                SessionLog.log("notifyFinalInstances : result :" +result, 1, session, getClass().getName() );
                SessionLog.log("notifyFinalInstances : result r_object_id :" +result.getString("r_object_id"), 1, session, getClass().getName() );
                objId = result.getString("r_object_id");
                chronId = result.getString("i_chronicle_id");
                versionLabel = result.getString("r_version_label");
                objectName = result.getString("object_name");
                SessionLog.log("notifyFinalInstances event " + eventName + " for object_name :" + objectName+ "; r_object_id :"+objId+"; i_chronicle_id :"+chronId+"; r_version_label :"+versionLabel, 1, session, getClass().getName() );
                if("AUTOCOLPRUPD".equals(eventName)) {
                    //no need to log the action in the event log of the current doc
                   if(!objectName.equals(this.getObjectName())) {
                       EventLog.insert( session , chronId, objId, objectName, versionLabel, eventName,
                                         "FINAL version of this document has been affected by an update of shared properties on another instance or version.",
                                         comment, null ) ;
                   }
                } else {
                  EventLog.insert( session , chronId, objId, objectName, versionLabel, eventName,
                            "FINAL version of this document has been affected by an update of shared properties on another instance or version.",
                              comment, null ) ;
                }
            }
            result.close();
        } catch( Exception e ) {
            throw( new DmRepositoryException( SessionLog.log("Failed to get all final document in the collection due to error: " + e.getMessage(), -2, session, getClass().getName() )));
        } finally {
            DocbaseUtils.closeCollection(result);
        }
    }

    /**
     * Returns true if the user can modify the document type as configured, false otherwise.
     */
    protected boolean canUpdateDocumentType( String newDocType ) throws DfException, DmRepositoryException{
        //all roles should be able to modify this property 
        return true;
    }

    /**
     * save the document properties and writes events to the audit trail
     */
    @Override
    public void saveProperties(String userComment) throws DmRepositoryException, DfException, ValidationException {
        saveProperties("OBJPROPRTUPD", userComment);
    }

    /**
     * save the document properties and writes events to the audit trail
     */
    @Override
    public void saveProperties(String eventName, String userComment) throws DmRepositoryException, DfException, ValidationException {
        boolean canSaveDoc = true;
        boolean canSaveCol = true;

        ValidationResult docRes = checkValidity();
        CDocumentCollection.ValidationResult colRes = checkCollectionValidity();

        if(!docRes.isValid && getValidFlag() && getLifecycleState().equals("FINAL")) {
            SessionLog.log("Cannot save document: saving this document would make this valid FINAL document invalid, which is not allowed." , 2, session, getClass().getName() );
            canSaveDoc = false;
        }

        if(!colRes.isValid && getCollectionValidFlag()) {
            SessionLog.log("Cannot save document: saving this document would make this valid collection invalid, which is not allowed." , 2, session, getClass().getName() );
            canSaveCol = false;
        }

        if(canSaveDoc && canSaveCol) {
            setValidFlag(docRes.isValid);
            setCollectionValidFlag(colRes.isValid);

            save();
            SessionLog.log("Document "+ getObjectName()+", ID = <"+getObjectId()+"> saved in the docbase", 2, session, getClass().getName());
            String docChanges=getDocEventLogDescription();
            String colChanges=getColEventLogDescription();
            boolean updateParentPropertiesUpdateDateUser = false;
            boolean docPropUpdated= false;
            boolean colPropUpdated= false;
            if ( !docChanges.equals("") ) {
                docPropUpdated= true;
                Vector docPropertiesAudit = ConcentraUtils.splitPropertiesAudit(new Vector(),userComment, docChanges);
                for (int i=0; i<docPropertiesAudit.size(); i++) {
                       EventLog.insert( session , getChronicleId() , getObjectId() , getObjectName() ,
                                     getImplicitVersionLabel(), "OBJPROPRTUPD", "Object properties updated", docPropertiesAudit.elementAt(i).toString(), null ) ;
                }
                setPropertyUpdateDate(new Date());
                setPropertyUpdateUser(session.getLoginUserName());
                SessionLog.log("Document properties updated on "+DateOps.getStandardUIDate(new Date())+" by "+session.getLoginUserName(), 1, session, getClass().getName());
                save();
                updateParentPropertiesUpdateDateUser = true;
                notifyLtPropertiesChanged();
            }
            if ( !colChanges.equals("") ){
                colPropUpdated = true;
                Vector colPropertiesAudit = ConcentraUtils.splitPropertiesAudit(new Vector(),userComment, colChanges);
                for (int i=0; i<colPropertiesAudit.size(); i++) {
                    EventLog.insert( session , getColId() , getColId() , "" , "", "COLPROPRTUPD", "Collection properties updated", colPropertiesAudit.elementAt(i).toString(), null ) ;
                }
                setCollectionUpdateDate(new Date()) ;
                setCollectionUpdateUser( session.getLoginUserName());
                SessionLog.log("Collection properties updated on "+DateOps.getStandardUIDate(new Date())+" by "+session.getLoginUserName(), 1, session, getClass().getName());
                save();
                updateParentPropertiesUpdateDateUser = true;
            }
            if(updateParentPropertiesUpdateDateUser) {
                updateParentsPropertyUpdateDateUser( eventName );
            }

            boolean currentDocAffected=false;
            if( (docPropUpdated || colPropUpdated ) && StringOps.inArray(getVersionLabel(), "FINAL") ) {
                String msg = docChanges;
                if(!msg.equals("") && !colChanges.equals("")) {
                    msg +=". "+colChanges;
                } else {
                    msg +=colChanges;
                }

                if( eventName!=null && !eventName.trim().equals("") && !getArchivedFlag() && (docPropUpdated) ) {
                    //direct update of the doc
                    if("AUTOCOLPRUPD".equals(eventName)) {
                        EventLog.insert( session , getChronicleId() , getObjectId() , getObjectName() , getImplicitVersionLabel(), "DOCFNLDIRUPD", "FINAL version of this document has been affected by a direct update of its properties.", msg, null ) ;
                    } else {
                        EventLog.insert( session , getChronicleId() , getObjectId() , getObjectName() , getImplicitVersionLabel(), eventName , "FINAL version of this document has been affected by a direct update of its properties.", userComment, null ) ;
                    }
                } else {
                    EventLog.insert( session , getChronicleId() , getObjectId() , getObjectName(), getImplicitVersionLabel(), "DOCFNLDIRUPD", "FINAL version of this document has been affected by a direct update of its properties.", msg, null ) ;
                }

                if(docPropUpdated) {
                    currentDocAffected=true;
                }
            }
            if(colPropUpdated) {
                //notify the other instances
                if(currentDocAffected) {
                    notifyFinalInstances(true,colChanges,eventName);
                } else { //no current doc affected
                    notifyFinalInstances(false,colChanges,eventName);
                }
            }
        } else {
            if (!canSaveDoc && !canSaveCol) {
                String info = "";
                if(docRes.info.equals(colRes.info) || colRes.info == null || (docRes.info.indexOf(colRes.info) != -1)) {
                    info = docRes.info;
                } else {
                    info = docRes.info + colRes.info;
                }
                throw new DmRepositoryException("* You are not allowed to make this document and its collection not valid. " +info );
            } else if (!canSaveCol) {
                throw new DmRepositoryException("* You are not allowed to make this collection not valid. " + colRes.info);
            } else {
                throw new DmRepositoryException("* You are not allowed to make this FINAL document not valid. " + docRes.info);
            }
        }

    }

    public boolean getNotifyPropertiesChange() {
        return notifyPropertiesChange;
    }

    /**
     * This method looks for another valid document with the same instance key in the collection
     * and returns true if one was found
     */
    private boolean findValidDuplicateInCollection() throws DfException, DmRepositoryException {

        boolean found=false;
        SessionLog.log("At the beginning of findValidDuplicateInCollection()", 2, session, getClass().getName());
        String dql="select distinct r_object_id from c_base_object (all) "+
        "where col_id = '" + quoteDqlValue(getColId()) + "'";
        dql += " and i_chronicle_id<>'"+quoteDqlValue(getChronicleId())+"' " +
                "and any r_version_label in ('WIP','IR','FINAL') and valid_flag =1 ";
        dql+=" and instance_key = '" + quoteDqlValue(getInstanceKey()) + "'";
        IDfCollection	results=null;
        try {
            results = DocbaseUtils.executeQuery( session , dql , 3,"DQL query to find duplicate instance in the collection" ) ;
            if (results.next()){
                CBaseObject foundObject = CBaseObjectCreator.constructExistingCBaseObject(session,results.getString("r_object_id"));
                SessionLog.log("Found a matching valid document in the collection: "+foundObject.getObjectName()+" (ID = "+foundObject.getObjectId()+")", 2, session, getClass().getName());
                return true;
            }
            results.close();
        } catch (Exception ex) {
            throw new DmRepositoryException( ex.getMessage() );
        } finally {
            DocbaseUtils.closeCollection(results);
        }
        SessionLog.log("Did not find a matching valid document in the collection.", 2, session, getClass().getName());
        return found;
    }

    /**
     * create and return a TranslationBatchBean of the translation batch associated with this document
     */
    public TranslationBatchBean getTranslationBatch() throws DfException, DmRepositoryException {
        if (getTranslationBatchId().equals("0000000000000000")) return null;
        return new TranslationBatchBean(session,getTranslationBatchId()) ;
    }

    /*
    * This method will check if the document's selected audiences are allowed by the current CMG. If not, then they will be removed automatically.
    */
    public void removeInvalidAudiences() throws DfException, DmRepositoryException, ValidationException {
        SessionLog.log("In removeInvalidAudiences() for document "+getObjectName()+" <ID ="+getObjectId()+"> .", 2, session, getClass().getName());
        String currentAudiences[] = getAudiences();
        if(currentAudiences == null || currentAudiences.length<1){
            return;
        }
        Vector audiencesAsVec = StringOps.stringArrayToVector(currentAudiences);
        Vector audienceReleaseDates = DateOps.dateArrayToVector(getAudienceReleaseDates());
        Vector audienceExpiryDates = DateOps.dateArrayToVector(getAudienceExpiryDates());

        RelationshipListBean audiencesList = new RelationshipListBean();
        CDocumentValidator docValidator = (CDocumentValidator)validator;
        audiencesList.populate(GeneralValidator.getFilteredRelationshipList(session, docValidator.getAudiencesMinDisclosureLevelRelationshipListId() , GeneralValidator.CMGIdAudienceRelationship , this.getCmgId() ));
        Vector allowedAudiences = audiencesList.getDistinctParents();
        boolean keepAllAudiences = true;

        for (int i=0; i<currentAudiences.length; i++){
            String currentAudience = currentAudiences[i];
            if (!allowedAudiences.contains(currentAudience)){
                //remove it
                keepAllAudiences = false;
                int pos = audiencesAsVec.indexOf(currentAudience);
                SessionLog.log("Audience "+audiencesAsVec.elementAt(pos)+" removed from thisument "+getObjectName()+" <ID ="+getObjectId()+"> as it does not apply to the selected CMG", 1, session, getClass().getName());
                audiencesAsVec.remove(pos);
                audienceReleaseDates.remove(pos);
                audienceExpiryDates.remove(pos);
            }
        }
        if (!keepAllAudiences) {
            setAudiences( StringOps.vectorToStringArray(audiencesAsVec), null);
            setAudienceReleaseDates(DateOps.vectorToDateArray(audienceReleaseDates));
            setAudienceExpiryDates(DateOps.vectorToDateArray(audienceExpiryDates));
            EventLog.insert( session , getChronicleId() , getObjectId() , getObjectName() , getImplicitVersionLabel(), "OBJPROPRTUPD", "Object properties updated", "Audiences updated; Audience release dates updated; Audience expiry dates updated;", null ) ;
        }
    }

    public boolean getIsValid() throws DfException{
        if (getValidFlag() && getCollectionValidFlag()){
            return true;
        } else {
            return false;
        }
    }

    public boolean getIsFirstWipVersion() throws DfException{
        if (getObjectId().equals(getChronicleId()) && getLifecycleState().equals("WIP")){
            return true;
        } else {
            SessionLog.log("This version of the document is not 1.0 WIP", 2, session, getClass().getName());
            return false;
        }
    }


    /**
     * Returns true if the title can be modified by the user
     * for this document. False otherwise.
     */
    @Override
    public boolean getCanEditTitle() throws DfException{
        if    ( ( getIsImportQueue() && getOriginalFileName().toLowerCase().endsWith(".xml") )
                || (  getContentType().equals("xml")  &&
                ( !getLifecycleState().equals("WIP") || !session.getLoginUserName().equals(getOwnerName())))  ) { // xml content is only editable by its owner while WIP
            return false;
        }
        return true;
    }

    //Utility for CDocument subclasses

    /**
     * check if master is marked FINAL
     */
    protected boolean isMasterFINAL() throws DfException, DmRepositoryException {
        IDfCollection	result=null;
        String colMasterId= getColMasterId();
        String dql = "select count(*) as nb  from dm_dbo.c_base_object_view where i_chronicle_id = '" + quoteDqlValue(colMasterId)+"' and r_version_label='FINAL' and archived_flag=0";
        try {
            result = DocbaseUtils.executeQuery( session , dql , 3,"get the master id" ) ;
            int count = 0;
            while (result.next()) {
                count = result.getInt("nb");
            }
            result.close();
            if ( count < 1 ) {
                SessionLog.log("There is no FINAL master document in the collection of " + getObjectName(), 2, session, getClass().getName());
                return false;
            } else {
                SessionLog.log("There is a FINAL master document in the collection of " + getObjectName(), 2, session, getClass().getName());
            }
        } catch( Exception e ) {
            throw( new DmRepositoryException( SessionLog.log("Failed to get the master id due to error: " + e.getMessage(), -2, session, getClass().getName() )));
        } finally {
            DocbaseUtils.closeCollection(result);
        }

        return true;
    }

    /**
     * returns all CMGs in the collection
     */
    public String[] getAllCmgsInCollection() throws DmRepositoryException, DfException {
      return ((CDocumentCollection)collectionObject).getAllCmgsInCollection();
    }

/*
     * check if master doc is marked FINAL   before promoting(registering) a nonmaster to final
     */
    protected boolean canPromoteNonMasterToFINAL() throws DmRepositoryException, DfException {
        return isMasterFINAL();
    }


    public boolean getRememberDocumentProperties() {
        return session.getRememberProperties();
    }

    /**
     * return all the users of this document's cmg
     */

    public String[] getUsersInDocCMG() throws DfException, DmRepositoryException {
      String dql = "select distinct i_all_users_names from dm_group where group_name = '" + quoteDqlValue(cmgBean.getMemberGroupName()) + "'";
      IDfCollection result = null;
      Vector users = new Vector();
      try {
          result = DocbaseUtils.executeQuery(session,dql,0,"get all members of the cmg");
          while( result.next() ){
           users.add ( result.getString("i_all_users_names") ) ;
          }
        } catch( Exception e ) {
            throw( new DmRepositoryException( e.getMessage() ));
        } finally {
            DocbaseUtils.closeCollection(result);
        }

      return StringOps.vectorToStringArray(users);

    }

   /**
    * Transfers ownership of this doc and its non-duplicate WIP components owned by the current user
    * to the task performer. Nothing happens if the current user is the performer.
    */
   public void setOwnerToPerformer() throws DfException, DmRepositoryException {
     String thePerformer = getWfTaskPerformerUser(0);
     if (thePerformer == null || thePerformer.length() == 0)
       throw( new DmRepositoryException("Can not set the owner to the performer as there is no performer. " + getObjectId() ));

       if (session.getLoginUserName().equals(thePerformer)){
         SessionLog.log("The performer user IS the current user and therefore changing ownership can not make sense for doc "+getObjectName(), 1, session, getClass().getName());
         return;
       }
       Vector allComponents = getComponents();
       ComponentBean aComponent;
       for (int onlyComponents=0 ; onlyComponents < allComponents.size() ; onlyComponents++ ){
        aComponent = (ComponentBean)allComponents.get( onlyComponents );
        if(  ! "WIP".equals(aComponent.getLifecycleState()) ||
            ! session.getLoginUserName().equals(aComponent.getOwnerName()) ||
            aComponent.getIsDuplicate() ) continue;

         if (aComponent.getObjectId().equals(getObjectId())){
           setOwnerName(thePerformer);
           save();
           SessionLog.log("The performer user "+ thePerformer+" the current user/owner is "+ session.getLoginUserName()+" and changed ownership for doc "+getObjectName(), 1, session, getClass().getName());
         }else {
           CBaseObject theComp = CBaseObjectCreator.constructExistingCBaseObject(session,aComponent.getObjectId());
           theComp.setOwnerName(thePerformer);
           theComp.save();
           SessionLog.log("The performer user "+ thePerformer+" the current user/owner is "+ session.getLoginUserName()+" and changed ownership for comp "+aComponent.getObjectName(), 1, session, getClass().getName());
         }
       }
   }

   /**
    * Whether acknowledgement requests are required when the doc's properties are updated.
    */
   abstract boolean getRequiresAckownledgementRequestsOnPropertyChanges();

 /**
    * Whether requests are required when the doc's content is updated.
    */
   public abstract boolean getRequiresRequestsOnContentChanges();

    /**
     * returns the max of the update date of life cycle state, content, document properties (and their references)
     * and collection properties (and their references).
     */
    public Date getFinalEventDate() throws DfException,   DmRepositoryException {
        Date date = null;
        date = getLifecycleStateUpdateDate();
        date = DateOps.maximumDate (date , getContentUpdateDate() );
        date = DateOps.maximumDate (date , getPropertyRefUpdateDate() );
        date = DateOps.maximumDate (date , getPropertyUpdateDate() );
        date = DateOps.maximumDate (date , getCollectionRefUpdateDate() );
        date = DateOps.maximumDate (date , getCollectionUpdateDate() );

        return date;
    }
    /**
     * Returns true if the clean content flag can be updated, which depends on the document being EN_US.
     */


    public boolean getCanUpdateCleanContenFlag() throws DfException, DmRepositoryException {
        String[] codes = getLanguageCodes();
        if ((codes.length > 1 || !StringOps.inArray(codes, "EN_US")) && !"EN_US".equals(getLanguageCode())) {
            SessionLog.log("Clean Content Flag Cannot be updated.", 2, session, getClass().getName());
            return false;
        } else {
            SessionLog.log("Clean Content Flag Can be updated.", 2, session, getClass().getName());
            return true;
        }
    }

    public synchronized void setAuthorComment(String s) throws DfException, DmRepositoryException {
      String currentVal = getAuthorComment();
      if (StringOps.compareStrings(currentVal,s)) return;
      document.setString("author_comment",s);
      eventLogDescription += "author_commentupdated. ";
    }

    public synchronized String getAuthorComment() throws DfException {
      return document.getString("author_comment");
    }

    /**
     * Doubles single quotes so the value can be used inside a quoted DQL string literal.
     */
    private static String quoteDqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
