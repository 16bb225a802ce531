package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CDocumentValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.GeneralUtils;
import com.hp.cks.concentra.utils.StringOps;
import java.util.Date;
import java.util.Vector;

public abstract class CDocument extends CBaseObject {

  //Next tasks allowed from the current task, as set by listSubsequentTasks()
  protected String allowedNextTasks = "";
 
  /**
   * This String contains the message (if any) to display to the user
   * about why this document cannot have its workflow completed.
   */
  protected String canNotCompleteWfErrorMsg = "";
  
  //The following members are used to determine if "colEdit" permission is given to this user.
  private boolean internalCanEditColChecked = false;
  private boolean canEditCol = false;
  
  
  /**
   * true if this document has write permission to the user (even if it is locked by another user)
   * AND the user is in the metadata editor/member group (corresponding to this document) AND
   * this document is in active status.
   * Note that the user does not have to be the current performer in a workflow.
   */
  @Override
  public synchronized boolean getCanEdit() throws DfException, DmRepositoryException {
      boolean canEdit = hasEditPermission() && 
          (DocbaseUtils.isUserInGroup(this.session,
              this.cmgBean.getMetadataEditorGroup(),
              this.knownGroupsUserBelongsTo,
              this.knownGroupsUserDoesNotBelongTo) ||
            DocbaseUtils.isUserInGroup(this.session,
              this.cmgBean.getMemberGroupName(),
              this.knownGroupsUserBelongsTo,
              this.knownGroupsUserDoesNotBelongTo) &&
            this.getIsUserCurrentPerformer()) && 
          !this.getDocumentState().equals("Superseded");
      //Check if inactive documents may be modified:
      return canEdit ? this.canModifyInactiveDocuments() : false;
      
  }

  @Override
  public synchronized boolean getCanEditWorkflow() throws DfException, DmRepositoryException {
      //Condition 1 of rule: workflow is running
      //Condition 2 of rule: this user is current performer of workflow
      //TODO: this assumes only up to 1 workflow for any one user at a time
      boolean canEditWorkflow = (!this.getWfId().equals("0000000000000000")) &&
                     this.getIsUserCurrentPerformer();
      //Check if inactive documents may be modified:
      return canEditWorkflow ? this.canModifyInactiveDocuments() : false;
  }
  
  /**
   * DSM supported doc types.
   */
  public boolean isDSMSupportedType() throws DfException{
	  String[] dsmType = new String[]{"c_support_doc"};
	  String currentObjType = this.document.getString("r_object_type");
	  for (int i=0; i<dsmType.length;i++){
		  if(currentObjType.equals(dsmType[i]))
			  return true;
	  }
	  return false;
  }
  
  public synchronized boolean getCanMakeActive() throws DfException, DmRepositoryException{
	  //Requires write permission, an inactive document and membership of the DSM group
	  return hasEditPermission() && !this.getActiveFlag() && isUserInDSMGroup();
  }
  
  private boolean hasEditPermission() throws DfException{
	  return this.getPermit(this.document.getObjectId().toString()) > 5;
  }
  
  public synchronized boolean getCanMakeInactive() throws DfException, DmRepositoryException{
	  return this.hasEditPermission() && this.isDSMSupportedType() && 
	  				this.getActiveFlag() && isUserInDSMGroup();
  }
  
  /**
   * @return true if it is alright to  copy this document.
   */
  @Override
  public synchronized boolean getCanCreateCopy() throws DfException, DmRepositoryException {
      return this.canModifyInactiveDocuments();
  }
  /**
   * @return  true if it is alright to  add a component.
   */
  @Override
  public synchronized boolean getCanAddComponent() throws DfException, DmRepositoryException {
      boolean canAddComponent = (!this.getIsImportQueue()) && 
                                this.isInWIPStatus() && 
                                (!this.getContentType().equalsIgnoreCase("xml")) && 
                                this.getCanEditContent();     
      return canAddComponent ? this.canModifyInactiveDocuments() : false;
  }
  

  
  /*
  TODO: assumes single threaded workflow and linear progression, and all open ended...
       Therefore for now, will return string of form:
       'Displayname1', 'TaskNameNo1', 'Displayname2', 'TaskNameNo2', ...
  */   
  public synchronized String getWfSubsequentTasks() throws DmRepositoryException, DfException {
  		listSubsequentTasks(this.getWfTaskNo());
  		return this.allowedNextTasks;
  }
  
  /*
  TODO: for now assumes linear workflow
        Therefore for now, will return string of form:
     'Displayname1', 'TaskNameNo1', 'Displayname2', 'TaskNameNo2', ...
  */
  public synchronized String getWfPreviousTasks() throws DmRepositoryException, DfException {
      String previousTasks = "";
      
      int i = this.getWfTaskNo();
      if (i==0) return previousTasks;
      
      while (i>0) {
          //TODO: use a vector here
          //assumes i>=1
          i--;
          if (!canSkipTask(i)) previousTasks += this.workflowBean.getTaskNames(i) + "','"+Integer.toString(i)+"','";
      }
      return previousTasks;
  }
  
  /**
   * @return the textual description of the current state of this document, as represented in the
   * browser.  In terms of workflow, this can be 'WIP', 'IR' etc.  An archived FINAL document
   * is shown as 'Archived'.
   */
  @Override
  public synchronized String getDocumentState() throws DfException {
      String state = super.getDocumentState();
      
      if (!this.getArchivedFlag() || state.equals("superseded") || state.equals("Invalid state")) return state; //for the most part, this app abides by the convention that an archived document is always FINAL.
      
      //Get to this point if the document is archived.
      //Now check lifecycle state and return "archived" or "invalid" as appropriate.
      if (this.getLifecycleState().equals("FINAL")) return ("Archived");
      
      //else document is invalid - but no need to mark asinvalid
      SessionLog.log("Document "+this.getObjectName() +" has an invalid state: it is archived but not FINAL", -2, session, this.getClass().getName());
      return ("Invalid state");
  }

//Accessor methods for particular properties of a CDocument:
  public synchronized String getInformationSource() throws DfException { return ((CDocumentCollection)collectionObject).getInformationSource(); }
  public synchronized void setInformationSource(String s) throws DfException { ((CDocumentCollection)collectionObject).setInformationSource(s); }
  public synchronized String getPublicationCode() throws DfException { return ((CDocumentCollection)collectionObject).getPublicationCode(); }
  public synchronized void setPublicationCode(String s) throws DfException, ValidationException, DmRepositoryException { ((CDocumentValidator)this.validator).validatePublicationCode(this.session, s); ((CDocumentCollection)collectionObject).setPublicationCode(s); }
  public synchronized boolean getCollectionValidFlag() throws DfException { return ((CDocumentCollection)collectionObject).getCollectionValidFlag(); }
  public synchronized void setCollectionValidFlag(boolean b) throws DfException { ((CDocumentCollection)collectionObject).setCollectionValidFlag(b); }
  public synchronized String getColMasterId() throws DfException { return ((CDocumentCollection)collectionObject).getColMasterId(); }
  public synchronized void setColMasterId(String s) throws DfException { ((CDocumentCollection)collectionObject).setColMasterId(s); }
  
  public synchronized Date getCollectionRefUpdateDate() throws DfException { return ((CDocumentCollection)collectionObject).getCollectionRefUpdateDate(); }
  public synchronized void setCollectionRefUpdateDate(Date d) throws DfException { ((CDocumentCollection)collectionObject).setCollectionRefUpdateDate(d); }
  public synchronized Date getCollectionUpdateDate() throws DfException { return ((CDocumentCollection)collectionObject).getCollectionUpdateDate(); }
  public synchronized void setCollectionUpdateDate(Date d) throws DfException { ((CDocumentCollection)collectionObject).setCollectionUpdateDate(d); }
  
  public synchronized String getCollectionUpdateUser() throws DfException { return ((CDocumentCollection)collectionObject).getCollectionUpdateUser(); }
  public synchronized void setCollectionUpdateUser(String s) throws DfException { ((CDocumentCollection)collectionObject).setCollectionUpdateUser(s); }
  
  /**
   * Implemented differently by each subclass.
   */
  protected abstract String getDocDisplayInfo() throws DfException, DmRepositoryException;
  
  /**
   * Implemented differently by each subclass.
   */
  protected abstract String getColDisplayInfo() throws DfException, DmRepositoryException;

  
  /**
   * Returns an MD5-based identifier for an instance
   * based on particular attributes/property values.
   */
  @Override
  public synchronized String getInstanceKey() throws DfException, DmRepositoryException {

	  String instanceKey = "TODO-instanceKey";
	  String propValues = this.getInstancePropertyValues();
	  instanceKey = GeneralUtils.getMD5String(this.session, propValues);
   
	  return instanceKey ;
  }
  
  /**
   * Must be implemented in subclass
   * @return  A list (String) of values (ie content) from this document
   *          which, taken together, uniquely identify the instance
   */
  protected abstract String getInstancePropertyValues() throws DfException, DmRepositoryException;
  
  /**
   * @return  true if this document is the master document in its collection
   */
  public synchronized boolean getIsMasterInstance() throws DfException, DmRepositoryException {
  	
	String chronicleId = this.getChronicleId();
  	String colMasterId = this.getColMasterId();
  	return (chronicleId.equals(colMasterId));
  }
 
  /**
   * @return  the c_base_object which is the master document in this
   * document's collection
   */
  protected synchronized CBaseObject getMasterInstance() throws DfException, DmRepositoryException {
  	if (this.getIsMasterInstance())
  		return null;
  	
  	String dql;
    String colMasterId = this.getColMasterId();
    String currentMasterId = null;
    dql = "select r_object_id  "
    	  + "from dm_dbo.c_base_object_view "
          + "where i_chronicle_id = '" + colMasterId + "' and r_version_label='CURRENT'";

    IDfCollection result = null;

    try {
      result = DocbaseUtils.executeQuery(this.session, dql, 3, "get the master id");
      while (result.next()) {
        currentMasterId = result.getString("r_object_id");
      }
    }
    catch (Exception ex) {
      throw new DmRepositoryException(ex.getMessage());
    }
    finally {
      DocbaseUtils.closeCollection(result);
    }
    
    if (currentMasterId == null) {
      SessionLog.log("failed in getMasterInstance(): the master instance was deleted.", -2, this.session,
          this.getClass().getName());
      return null;
    }
    CBaseObject bobMaster = CBaseObjectCreator.constructExistingCBaseObject(this.session, currentMasterId);
    if (bobMaster == null) {
        SessionLog.log("failed in getMasterInstance(): cannot see the master instance.", -2, this.session,
              this.getClass().getName());
    	return null;
    }
    
    return bobMaster;
  }

  /**
   * @return  a vector of IDs for non-master instances of a collection
   * Each instance document is represented by a ComponentBean
   */
  protected synchronized Vector getNonMasterInstanceIDs() throws DfException, DmRepositoryException {
  	IDfCollection results = null;
  	
  	if (!this.getIsMasterInstance()) 
  		return null;
    
    try {
      Vector nonMasterIDs = new Vector();
      SessionLog.log("At the beginning of getNonMasterInstanceIDs()",
          2, this.session, this.getClass()
            .getName());

      String colMasterId = this.getColId();
      String thisChronicleId = this.getChronicleId();

      String dql = "select r_object_id,"
          + " i_chronicle_id, "
          + "language_code, "
          +"object_name, "
          + "regions "
          + "from c_base_object (ALL) ";

      dql += " where i_chronicle_id <> '" + thisChronicleId + "' and ";
      dql += " col_id = '" + colMasterId + "' and ";
      dql += " any r_version_label = 'IR' and archived_flag = false";

      results = DocbaseUtils.executeQuery(this.session,
          dql, 0,
          "getNonMasterInstanceIDs() - DQL query ");
      while (results.next()) {
        ComponentBean comp = new ComponentBean();
        comp.setObjectId(results.getString("r_object_id"));
        comp.setChronicleId(results.getString("i_chronicle_id"));
        comp.setLanguageCode(results.getString("language_code"));
        comp.setRegions(StringOps.parseString(
            results.getAllRepeatingStrings("regions", ","), ","));
        comp.setObjectName(results.getString("object_name"));
        nonMasterIDs.add(comp);
      }
      results.close();
      return nonMasterIDs;
    }
    catch (DfException e) {
      throw new DmRepositoryException(
         SessionLog.log("Failed in getNonMasterInstanceIDs() - could not get non-master instances for this master document: "
            + e.getMessage(), -2, this.session,
            this.getClass().getName()));
    }
    catch (DmRepositoryException e) {
      throw new DmRepositoryException(
        SessionLog.log("Failed in getNonMasterInstanceIDs() - could not get non-master instances for this document: "
          + e.getMessage(), -2, this.session,
          this.getClass().getName()));
    }
    finally {
    	DocbaseUtils.closeCollection(results);
    }
  }
  
  /**
   * @return  a vector of the IR, non-archived instances of this collection
   * whose source is a version of this document.
   * Each instance document is represented by a ComponentBean
   */
  protected synchronized Vector getInstancesWithSourceOfMe() throws DfException, DmRepositoryException {
	    IDfCollection results = null;
	    Vector copiedandTranslatedInstanceComponents = new Vector();
	    try{
	      SessionLog.log("At the beginning of getInstancesWithSourceOfMe()",
	          2, this.session, this.getClass()
	            .getName());

	      
	      String dql = "select r_object_id,"
	          + " i_chronicle_id, "
	          + "language_code, "
	          +"object_name, "
	          + "regions, "
	          + "is_translation_flag "
	          + "from c_base_object (ALL) ";

	      dql += " where source_id in ( select r_object_id from dm_sysobject (all) where i_chronicle_id = '" + this.getChronicleId() + "' ) and ";
	      dql += " col_id = '" + this.getColId() + "' and ";
	      dql += " any r_version_label = 'IR' and archived_flag = false";

	      results = DocbaseUtils.executeQuery(this.session,
	          dql, 0,
	          "getNonMasterInstanceIDs() - DQL query ");
	      while (results.next()) {
	        ComponentBean comp = new ComponentBean();
	        comp.setObjectId(results.getString("r_object_id"));
	        comp.setChronicleId(results.getString("i_chronicle_id"));
	        comp.setLanguageCode(results.getString("language_code"));
	        comp.setRegions(StringOps.parseString(
	            results.getAllRepeatingStrings("regions", ","), ","));
	        comp.setObjectName(results.getString("object_name"));
	        comp.setIsTranslationFlag(results.getBoolean("is_translation_flag"));
	        copiedandTranslatedInstanceComponents.add(comp);
	      }
	      results.close();
	    }
	    catch (DfException e) {
	      throw new DmRepositoryException(
	         SessionLog.log("Failed in getNonMasterInstanceIDs() - could not get non-master instances for this master document: "
	            + e.getMessage(), -2, this.session,
	            this.getClass().getName()));
	    }
	    catch (DmRepositoryException e) {
	      throw new DmRepositoryException(
	        SessionLog.log("Failed in getNonMasterInstanceIDs() - could not get non-master instances for this document: "
	          + e.getMessage(), -2, this.session,
	          this.getClass().getName()));
	    }
	   finally {
	    	DocbaseUtils.closeCollection(results);
	    }
	   return copiedandTranslatedInstanceComponents;
  }
    
  /**
   * @return r_object_id of master instance
   */
  public synchronized String getMasterInstanceId() throws DfException, DmRepositoryException {
	    
	    if (this.getIsMasterInstance())
	      return this.getObjectId();

	    String masterId = "";
	    IDfCollection results = null;
	    
	    try {
	      SessionLog.log("At the beginning of getMasterInstanceID()",
	          2, this.session, this.getClass()
	            .getName());
	      String colMasterId = this.getColMasterId();
	      String dql = "select r_object_id from c_base_object ";
	      dql += " where i_chronicle_id = '" + colMasterId + "'";
	      results = DocbaseUtils.executeQuery(this.session,
	          dql, 0,
	          "Query to get the master instance ID");
	      while (results.next()) {
	      	//TODO: should return after first instance found
	    	  masterId = results.getString("r_object_id");
	      }
	      results.close();
	      
	      if (masterId != null && !masterId.equals("") && !masterId.equals("0000000000000000"))
	    	  return masterId;
	      
	      dql = "select r_object_id from c_base_object (ALL) ";
	      dql += " where i_chronicle_id = '" + colMasterId + "' and ";
	      dql += " any r_version_label = 'IR' ";
	      SessionLog.log("getMasterInstanceID() - DQL query = " + dql,
	          2, this.session, this.getClass()
	            .getName());
	      results = DocbaseUtils.executeQuery(this.session, dql, 0,
	          "Query to get the master instance ID");
	      while (results.next()) {
		      masterId = results.getString("r_object_id");
		  }
		  results.close();
	      
	      if (masterId != null && !masterId.equals("") && !masterId.equals("0000000000000000"))
	    	  return masterId;
	      
	      dql = "select r_object_id from c_base_object (ALL) ";
	      dql += " where i_chronicle_id = '" + colMasterId + "' and ";
	      dql += " any r_version_label = 'FINAL' ";
	      SessionLog.log("getMasterInstanceID() - DQL query = " + dql,
	          2, this.session, this.getClass()
	            .getName());
	      results = DocbaseUtils.executeQuery(this.session, dql, 0,
	          "Query to get the master instance ID");
	      while (results.next()) {
		      masterId = results.getString("r_object_id");
		  }
		  results.close();
	      
	      if (masterId != null && !masterId.equals("") && !masterId.equals("0000000000000000"))
	    	  return masterId;
	      else
	    	  return "0000000000000000";
	    }
	    catch (DfException e) {
	      throw new DmRepositoryException(
	         SessionLog.log("Failed in getMasterInstanceID() - could not get non-master instances for this master document: "
	            + e.getMessage(), -2, this.session,
	            this.getClass().getName()));
	    }
	    catch (DmRepositoryException e) {
	      throw new DmRepositoryException(
	        SessionLog.log("Failed in getMasterInstanceID() - could not get non-master instances for this document: "
	          + e.getMessage(), -2, this.session,
	          this.getClass().getName()));
	    }
	    finally {
	    	DocbaseUtils.closeCollection(results);
	    }
	  }    
  
 /**
  * @return true if the cur user has colEdit permission on the doc!
  * A user can modify collection information if he can see the *master* chronicle and is in:
  * 1. Metadata-editor group for the CMG
  * OR
  * 2. member group of CMG AND is workflow's current performer
  */
  public synchronized boolean getCanEditCol() throws DfException, DmRepositoryException {
    IDfCollection result = null;
    if (this.internalCanEditColChecked) return this.canEditCol;	
    //first check  if the document is still valid (can't update if they can't edit document) and user has write permission on the document  
    if (!this.getCanEdit()){ 
    	this.internalCanEditColChecked = true;
    	this.canEditCol = false;
    	return this.canEditCol;
    }
    
    //check with the master instance if we can modify the document
    if(this.getIsMasterInstance()){
    	this.internalCanEditColChecked = true;
    	this.canEditCol = true;
		return this.canEditCol;
    }
    else{
    	try {
	      //check the user's rights on the master
	      String dql = "select count(*) as nb from c_base_object doc where i_chronicle_id='" + this.getColMasterId() + "'";

	      //Add check to make sure they are metadata editor
	      dql += " and ((cmg_id in (select r_object_id  from c_cmg c, dm_group g where c.metadata_editor_group=g.group_name";
	      dql += " and any g.i_all_users_names =  USER ))";

	      //Or they are a member and the workflow's current performer
	      dql += " or ((cmg_id in (select r_object_id  from c_cmg c, dm_group g where c.member_group=g.group_name";
	      dql += " and any g.i_all_users_names =  USER)) and ANY (wf_task_performer_user = USER AND i_position = -1)))";

	      result = DocbaseUtils.executeQuery(this.session, dql, 0,
	          "Query to determine  if the current user is allowed to  update the collection properties.");
	      result.next();
	      if (result.getInt("nb") > 0) {
	        this.canEditCol = true;
	      }
	    }
	    catch (Exception e) {
	      throw new DmRepositoryException(e.getMessage());
	    }
	    finally {
	      DocbaseUtils.closeCollection(result);
	    }
	    
	    this.internalCanEditColChecked = true;
	    return this.canEditCol;
    }
  }
  
  /**
   * Overrides the CBaseObject method, so it can 
   * have COE-specific functionality added.
   */
  @Override
  public synchronized boolean getCanEditContent() throws DfException, DmRepositoryException {
      if (!this.internalCanEditContentChecked) {
          
          
           //document content can be modified if all boolean methods are true
           if(this.getLifecycleState().equals("WIP")){
        	   // a WIP document with a running workflow must have its owner as current performer
        	   if (!this.getWfId().equals("0000000000000000") && !this.getCurrentPerformerUser().equals(this.getOwnerName()))
        		   throw new DmRepositoryException (SessionLog.log ("The document " + this.getObjectName() + " ID <" + this.getObjectId() +
        		   "> is corrupted: it is WIP and the current performer user is not the owner of the document", 
        		   		-2, this.session, this.getClass().getName()));
               //and current user permission is write permission +
        	   this.canEditContent = 
             this.hasEditPermission() && 
             this.session.getLoginUserName().equals(this.getOwnerName()) && 
             DocbaseUtils.isUserInGroup(this.session,
                     this.cmgBean.getMemberGroupName(),
                     this.knownGroupsUserBelongsTo,
                     this.knownGroupsUserDoesNotBelongTo);
            }
            else //document is in IR, FINAL status, but edit content is still possible if versioned to WIP:
                this.canEditContent = this.canVersionToWIP(null);

          this.internalCanEditContentChecked = true;
      }
      return this.canEditContent;
      
  }

  /**
   * @return true if this user is allowed to complete this workflow
   */
  public synchronized boolean getCanCompleteWorkflow() throws DfException, DmRepositoryException {
      boolean canCompleteWf = true;
      
      //1. Check if the document is corresponding workflow can ever be completed.
      if (!this.getCanPromoteToIR()) {
      	SessionLog.log("Workflow of " +this.getObjectName() + " cannot be completed because it cannot be promoted to IR.", 2, this.session, this.getClass().getName());
    	return false;                                                                                  
      }
          
      //2. Check if this document or its component(s) is/are locked:
      if (!this.isCanPromoteToIRChecked) {
          this.checkCanPromoteToFINAL(0, this.getObjectId());
          if (this.isLocked) {
          	SessionLog.log("Workflow of " +this.getObjectName() + " cannot be completed because it is locked or has locked component(s)", 2, this.session, this.getClass().getName());
        	return false;
          }
      }
      
      //3. Check if this document is valid:
      if (!this.getIsValid()) {
        SessionLog.log("Workflow of " +this.getObjectName() + " cannot be completed because this document is invalid.", 2, this.session, this.getClass().getName());
        this.canNotCompleteWfErrorMsg = "This document is not valid. All required properties must be set to complete this workflow.";
        //TODO: Use this.validationErrorString
        return false;
      }
      
      //4. Check each of the current and successive tasks (and this document's workflow permission set
      //to see if this user is allowed to complete them):
      for (int i = this.getWfTaskNo(); i < this.getWfSize();i+=2) {
             //Check if the current user is allowed to complete the current task:
          if (!canCompleteTask(i))
              return false;

          //exit conditions
          if (i ==  this.getWfSize()-1) return true;
          
          if (!meetsExitConditions(i+1))
              return false;
  	  }

     
      
    return canCompleteWf;
  }

  public boolean canSetArchivedFlag(boolean archivedFlag) throws DmRepositoryException, DfException, ValidationException {
      if (archivedFlag && !this.getCanArchive())
          throw new DmRepositoryException("This document can't be archived: only FINAL documents can be archived by a member of the archival group.");
      if (!archivedFlag && !this.getCanUnarchive())
            throw new DmRepositoryException("This document can't be unarchived: only Archived documents can be unarchived by a member of the archival group.");
          
      return true;
  }

  public synchronized boolean getCanArchive() throws DfException, DmRepositoryException {
      //is it already archived?
      if (this.getArchivedFlag()) {
            SessionLog.log("This document can't be archived: it is already archived.", 2, this.session, this.getClass().getName());
          return false;
      }

      //is the document FINAL?
      if (!StringOps.inArray(this.getVersionLabel(), "FINAL")) {
          SessionLog.log("This document can't be archived: a document must be FINAL to be archived.", 2, this.session, this.getClass().getName());
          return false;
      }

      //Is the "user" a member of the records group?
      if (!isUserInArchivalGroup() && !this.session.getUser(this.session.getLoginUserName()).isSuperUser()) {
          SessionLog.log("This document can't be archived: user <" + this.session.getLoginUserName() + "> is not a member of the archival group.", 2, this.session, this.getClass().getName());
          return false;
      }
      
    return true;
  }

  public synchronized boolean getCanUnarchive() throws DfException, DmRepositoryException {
      //is it currently archived?
      if (!this.getArchivedFlag()) {
            SessionLog.log("This document can't be unarchived: it is not currently archived.", 2, this.session, this.getClass().getName());
            return false;
      }
      
      //is the document FINAl?
      if (!StringOps.inArray(this.getVersionLabel(), "FINAL")) {
          SessionLog.log("This document can't be unarchived: a document must be FINAL to be archived.", 2, this.session, this.getClass().getName());
          return false;
      }

      //Is the user a member of the records group?
      if (!isUserInArchivalGroup() && !this.session.getUser(this.session.getLoginUserName()).isSuperUser()) {
          SessionLog.log("This document can't be unarchived: user <" + this.session.getLoginUserName() + "> is not a member of the archival group.", 2, this.session, this.getClass().getName());
          return false;
      }
      return true;
  }

  private boolean isUserInArchivalGroup()
          throws DmRepositoryException, DfException {
      return DocbaseUtils.isUserInGroup(this.session, this.cmgBean.getArchivalGroup(), this.knownGroupsUserBelongsTo, this.knownGroupsUserDoesNotBelongTo);
  }

  /**
   * @return false if this document is WIP or IR without a running workflow, or is WIP
   * with a current performer other than its owner.
   */
  public boolean getIsCurrentStateValid() throws DfException {
      boolean isCurrentStateValid = true;

      if ((this.getDocumentState().equals("WIP") || this.getDocumentState().equals("IR")) && this.getWfId().equals("0000000000000000")) isCurrentStateValid = false;
      if (this.getLifecycleState().equals("WIP") && !this.getOwnerName().equals(this.getCurrentPerformerUser())) isCurrentStateValid = false;

      return isCurrentStateValid;
  }

  public synchronized boolean getIsDelegatedTask() throws DfException, DmRepositoryException{
	  if(this.document.getValueCount("wf_task_performer_group")>1)
		  return true;
	  return false;
  }
  
}
