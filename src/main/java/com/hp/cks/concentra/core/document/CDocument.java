package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.hp.cks.concentra.core.admin.CMGConfigBean;
import com.hp.cks.concentra.core.admin.WorkflowConfigBean;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CDocumentValidator;
import com.hp.cks.concentra.core.validation.CSupportDocValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.core.validation.ValidatorCreator;
import com.hp.cks.concentra.utils.DateOps;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;
import java.util.Date;

public abstract class CDocument extends CBaseObject {
	
	protected String allowedNextTasks = "";
	protected String currentTaskExitFailMsg = "";	
	protected String currentTaskExitFailingConditionsMsg = "";
	protected String canNotCompleteWfErrorMsg = "";
	protected String canNotCompleteWfInfoMsg = "";
	
	// Internal valid flag calculations
	protected boolean validFlag;
	protected boolean missingRequiredProperties = false;  // this includes some conditionally required
	protected boolean fullTitleMissing = false;
	protected boolean regionsMissing = false;
	protected boolean languageCodeMissing = false;
	protected boolean futureDisclosureLevelMissing = false;
	protected boolean disclosureLevelMissing = false;
	protected boolean audienceMissing = false;
	protected boolean searchKeywordsMissing = false;
	protected boolean descriptionMissing = false;
	protected boolean contentVersionMissing = false;
	
	private boolean internalCanEditColChecked = false;
	private boolean canEditCol = false;
	
	// Constructors
	protected CDocument() throws ValidationException { super(); }
	protected CDocument(ConcentraSession concentraSession) throws ValidationException { super(concentraSession); }
	protected CDocument(ConcentraSession concentraSession, String objectId) throws DfException, DmRepositoryException, ValidationException { super(concentraSession, objectId); }

	/**
	 * Creates a new document object in the docbase and assigns its CMG, collection
	 * and workflow. An error is logged when launchWorkflow is false.
	 */
	public void createNew(String cmgId, String wfId, String collectionId, boolean launchWorkflow) throws DmRepositoryException { 
		
		if (launchWorkflow == false) {
			SessionLog.log("ERROR !!!! Try to create a document without a workflow. I hope this is a migration utility.", -2, session, this.getClass().getName());
			SessionLog.log("ERROR !!!! Try to create a document without a workflow. I hope this is a migration utility.", -2, session, this.getClass().getName());
			SessionLog.log("ERROR !!!! Try to create a document without a workflow. I hope this is a migration utility.", -2, session, this.getClass().getName());
			SessionLog.log("ERROR !!!! Try to create a document without a workflow. I hope this is a migration utility.", -2, session, this.getClass().getName());
		}
		
		try { 
			session.flush("querycache", null);
			document = (IDfDocument)session.newObject(getObjectTypeConstant());
			objectId = document.getId("r_object_id").toString();
			assignAll(cmgId, wfId, collectionId, launchWorkflow);
		}
		catch (DfException e) {			
			throw new DmRepositoryException(SessionLog.log("Failed in createNew(): " + e.getMessage(), -2, session, this.getClass().getName()));
		}
		
	}

	public void assignAll(String cmgId, String wfId, String collectionId, boolean launchWorkflow) throws DmRepositoryException, DfException {
		super.assignAll(cmgId, collectionId);
		if (collectionId==null) this.setColMasterId(objectId);
		
		this.promoteToWIP(cmgId, wfId, null, null);
		
		save();
	}
	
	/**
	 * Promotes object to the WIP lifecycle state and assigns the workflow
	 */
	public void promoteToWIP(String cmgId, String wfId, String performerUser, String userComment) throws DmRepositoryException, DfException {
		super.promoteToWIP();
		assignWorkflow(cmgId, wfId, performerUser, userComment);
	}
	
	
	/**
	 * Updates display info and instance key, then saves the document and its collection object
	 */
	@Override
	public void save() throws DmRepositoryException, DfException { 
		try {
			setDisplayInfo(getDocDisplayInfo());		
			setInstanceKey(getInstanceKey());
			document.save();
			setCollectionDisplayInfo(getColDisplayInfo());
			collectionObject.save();
			
		} 
		catch (DfException e) { 
			throw new DmRepositoryException(SessionLog.log("failed in save(): " + e.getMessage(), -2, session, this.getClass().getName()));
		}
		
	}

	@Override
	protected void setDefaultValues() throws DfException, DmRepositoryException, ValidationException {

		super.setDefaultValues();
		// Authors default to the current login user
		String[] defaultAuthors = new String[1];
		defaultAuthors[0] = session.getLoginUserName(); 
		setAuthors(defaultAuthors);
		SessionLog.log("Authors defaulted to: <" + this.getAuthors()[0] + ">", 2, session, this.getClass().getName());
		
		setValidFlag(false);		
		setArchivedFlag(false, null);		
		setCleanContentFlag(false);
		
		// No workflow task assigned yet
		setWfTaskNo(-1);
		
	}


	public boolean setPropertiesToNewCopy(String sourceId, String language, boolean cleanContent, String cmgId,
			String wfId, String targetProjectId, String[] regions, String originalFileName, 
			String originalDocId, String originalSystem, String performerUser, String userComment, 
			String requestorName, boolean resetContentValidFlag, String sourceObjectName) 
	throws DfException, DmRepositoryException, ValidationException { 
		 
		super.setPropertiesToNewCopy(sourceId, language, cmgId, regions, originalFileName, originalDocId, originalSystem, true, resetContentValidFlag);
		
		String[] author = new String[1];
		author[0] = requestorName;
		this.setProjectId(targetProjectId);
		this.setAuthors(author);
		this.setCleanContentFlag(cleanContent);
		document.setBoolean("archived_flag", false);
		// Reset the translation batch id
		this.setTranslationBatchId("0000000000000000");	
		
		
		// Replace the source object name with the new object name in the search keywords
		if(this.getObjectType().equals("c_product_setup_doc")){
			String[] keywords = this.getSearchKeywords();	
			keywords = StringOps.removeFromArray(keywords, sourceObjectName);
			keywords = StringOps.appendToArray(keywords, this.getObjectName());
			this.setSearchKeywords(keywords);			
		}

		
		
		promoteToWIP(cmgId, wfId, performerUser, userComment);
		
		// Remove any audiences that are invalid for the current cmg
		if (getAudiences() != null && getAudiences().length > 0) {
			this.removeInvalidAudiences();
		}
		
		// Clear the external system and file name when coming from the import queue
		if(getIsImportQueue()){
			this.setOriginalSystem(null);
		   	this.setOriginalFileName(null);		           	            	
		}
				
		// Save document
		save();


		return true;

	}  
	
	/**
	 * Assigns a workflow to the document
	 * 
	 * @param cmgId          CMG associated with the document; if null, the document's CMG is used
	 * @param wfId           workflow to associate with document
	 * @param performerUser  user to assign first task to; if null, will default to current user
	 * @param userComment    user comment to store on first task
	 * @throws DfException
	 * @throws DmRepositoryException
	 */
	public void assignWorkflow(String cmgId, String wfId, String performerUser, String userComment) throws DfException, DmRepositoryException {
		
		SessionLog.log("At the beginning of assignWorkflow()", 2, session, this.getClass().getName());
		SessionLog.log("CMG id = <" + cmgId + ">", 2, session, this.getClass().getName());
		SessionLog.log("Workflow id = <" + wfId + ">", 2, session, this.getClass().getName());
		SessionLog.log("Performer user = " + performerUser, 2, session, this.getClass().getName());
			
		// Exit if no workflow parameter passed in AND document does not already have a workflow assigned
		if ((wfId == null || wfId.equals("") || wfId.equals("0000000000000000")) && (getWfId().equals("0000000000000000"))) return;

		// If CMG passed is null, then use CMG assoc with the document (assume it is already assigned)
		if (cmgId==null) cmgId = this.getCmgId();
				
		// Set CMG config bean
		cmgBean = new CMGConfigBean(session, cmgId);
		
		// If performer user is null, default to current user
		if (performerUser == null) performerUser = session.getLoginUserName();
		
		// If a new workflow has been passed in, then launching the workflow on the document		
		if (wfId != null && !wfId.equals("") && !wfId.equals("0000000000000000")) { 
			
			// First task is always task zero
			setWfTaskNo(0);
	
			// Assign the performer user 
			String[] performerUsers = { performerUser };
			setWfTaskPerformerUsers(performerUsers);
	
			// Assign the performer groups - use the defaults of the first task (stored on the workflow config bean)
			setWfId(wfId);
			workflowBean = new WorkflowConfigBean(session, wfId);
			String[] performGroups = { workflowBean.getTaskDefaultPerfGroups(0) };
			setWfTaskPerformerGroups(performGroups);		
	
			// Assign first task's due date
			deriveTaskDueDate(0);
	
			// Set task start date to current date
			setWfTaskStartDate(new java.util.Date());
				
			// Store workflow user comment for first task 			
			this.setWfDisplayUserComment(userComment, null);
	
			// Log the workflow assignment & first task assignment events to audit trail
			EventLog.insert(session, this.getChronicleId(), this.getObjectId(), this.getObjectName(), this.getImplicitVersionLabel(),
					"DOCWFLSTARTD", "Document assigned to the first task " + this.getWfTaskName() + " of workflow " + this.getWfName(), userComment, null);
		
		}		
		
	}
	
	/**
	 * MoveToPersonalInbox - moves the current task for the document
	 * from the group inbox to a personal inbox for the current user.
	 * @return true if move was successfull
	 * @throws DfException
	 * @throws DmRepositoryException
	 */
	public boolean moveToPersonalInbox()  throws DfException, DmRepositoryException {
		
		SessionLog.log("At the beginning of moveToPersonalInbox() for document " + this.getObjectName() + " ID = <" + this.getObjectId() + ">", 1, session, this.getClass().getName());


		String userName = session.getLoginUserName();
		boolean isMoveAllowed = false;		
		
		// First check if move should be allowed
		isMoveAllowed = this.getCanMoveToPersonalInbox();
		if (!isMoveAllowed) {
			SessionLog.log("Cannot move document " + this.getObjectName() + " ID = <" + this.getObjectId() + "> from group to personal inbox of user " + userName, 1, session, this.getClass().getName());
			return false;
		}
		// The user must have write permissions to set the task performer user;
		// without it, an admin session is used instead
		else if (this.getUserPermit() < IDfACL.DF_PERMIT_WRITE)       {


			SessionLog.log("User " + userName + " has no write permission on this document. Need to create an admin session", 2, session, this.getClass().getName());
			
			ConcentraSession adminSession = null;
			try {
				adminSession = ConcentraSessionManager.getAdminSession(session);					
				CDocument obj = (CDocument)CBaseObjectCreator.constructExistingCBaseObject(adminSession, this.getObjectId());
				obj.setWfTaskPerformerUser(0, userName);
				obj.save();
				adminSession.release();
				this.fetch(null);
				
				// Log the workflow change to event log (can be viewed in document edit screen, Events tab)
				EventLog.insert(session, this.getChronicleId(), this.getObjectId(), this.getObjectName(), this.getImplicitVersionLabel(), 
						"DOCWFLPNLBOX", "Current task " + this.getWfTaskName() + " moved to personal inbox of user " + userName, null, null);
			} catch (Exception e) {
				throw new DmRepositoryException(SessionLog.log("failed in moveToPersonalInbox(): " + e.getMessage(), -2, session, this.getClass().getName()));
			}
			finally { 
				if (adminSession != null) adminSession.release(); 
			}
				
		}
		else { 
			setWfTaskPerformerUser(0, userName);
			this.save();

				// Log the workflow change to event log (can be viewed in document edit screen, Events tab)
				EventLog.insert(session, this.getChronicleId(), this.getObjectId(), this.getObjectName(), this.getImplicitVersionLabel(), 
						"DOCWFLPNLBOX", "Current task " + this.getWfTaskName() + " moved to personal inbox of user " + userName, null, null);				
		}		
		return true;
				
	}


	/**
	 * Checks if current background session user is current task performer
	 */
	public boolean getIsUserCurrentPerformer() throws DmRepositoryException, DfException {
		
		boolean isCurrentPerf = false;
		
		// Get login user name
		String userName = session.getLoginUserName();
		if (userName == null || userName.length() < 1) throw new DmRepositoryException(SessionLog.log("Unable to determine user name in isInUserInbox()", -2, session, this.getClass().getName()));
		
		// Compare with the current task performer user
		if (getWfTaskPerformerUser(0)!=null && !getWfTaskPerformerUser(0).equals("   ")) {
			if (userName.equals(getWfTaskPerformerUser(0))) isCurrentPerf = true;
		}
		
		return isCurrentPerf;
		
	}


	
	
	// ACCESSORS/MUTATORS


	// Current Author's name/organization/contact info
	public synchronized String[] getAuthors() throws DfException { 
		return DocbaseUtils.getAllRepeatingStrings(document, "authors");
	}
	public synchronized void setAuthors(String[] newAuthors) throws DfException, DmRepositoryException, ValidationException {

		String[] currentAuthors = getAuthors();

		if (!StringOps.compareArray(currentAuthors, newAuthors)) {
			String from = "not specified";
			String to = "not specified";
			if (currentAuthors!=null && currentAuthors.length > 0) from = StringOps.stringArrayToString(currentAuthors, ", ");
			if (newAuthors!=null && newAuthors.length > 0) to = StringOps.stringArrayToString(newAuthors, ", ");			

			((CDocumentValidator)validator).validateAuthors(session, newAuthors);
			DocbaseUtils.setRepeatingString(document, "authors", newAuthors);
			eventLogDescription += "Authors updated from " + from + " to " + to + ". ";
		}
	}   

	
	/**
	 * Determines if documenten has clean content
	 */
	public synchronized boolean getCleanContentFlag() throws DfException { 
		return document.getBoolean("clean_content_flag");
	}
	public synchronized void setCleanContentFlag(boolean b) throws DfException {
		boolean currentVal = this.getCleanContentFlag(); 
		if (currentVal!=b) {
			document.setBoolean("clean_content_flag", b);
			eventLogDescription += "Clean Content Flag updated. ";
		}
	}

	/**
	 * Translation flag
	 */
	@Override
	public synchronized boolean getIsTranslationFlag() throws DfException {
		return document.getBoolean("is_translation_flag");
	}
	public synchronized void setIsTranslationFlag(boolean b) throws DfException {
		boolean currentVal = this.getIsTranslationFlag(); 
		if (currentVal!=b) {
			document.setBoolean("is_translation_flag", b);
			eventLogDescription += "Is Translation Flag updated for AutoLoader. ";
		}
	}	
	
	// Content History
	public synchronized void setContentHistory(String s) throws DfException { 
		if (!StringOps.compareStrings(this.getContentHistory(), s)) {
			document.setString("content_history", s);
			eventLogDescription += "Content History updated. ";
		}
	}
	public synchronized String getContentHistory() throws DfException { 
		return document.getString("content_history"); 
	}

	// Confidential Comment 
	public synchronized void setConfidentialComment(String s) throws DfException, DmRepositoryException {
		String currentVal = this.getConfidentialComment(); 
		if (!StringOps.compareStrings(currentVal, s)) {
			document.setString("confidential_comment", s);
			eventLogDescription += "Confidential Comment updated. ";
		}
	}
	public synchronized String getConfidentialComment() throws DfException { 
		return document.getString("confidential_comment"); 
	}

	// Miscellaneous Comment 
	public synchronized void setMiscellaneousComment(String s) throws DfException {
		String currentVal = this.getMiscellaneousComment(); 
		if (!StringOps.compareStrings(currentVal, s)) {
			document.setString("miscellaneous_comment", s);
			eventLogDescription += "Miscellaneous Comment updated. ";
		}
	}
	public synchronized String getMiscellaneousComment() throws DfException { 
		return document.getString("miscellaneous_comment"); 
	}

	// Show As New Duration
	public synchronized void setShowAsNewDuration(int i) throws DfException {
		int currentVal = this.getShowAsNewDuration();
		if (currentVal != i) {
			document.setInt("show_as_new_duration", i);
			eventLogDescription += "Show As New Duration updated. ";
		}
	}	
	public synchronized int getShowAsNewDuration() throws DfException { 
		return document.getInt("show_as_new_duration");
	}

	// Content Version (start value is 1)
	public synchronized String getContentVersion() throws DfException { 
		return document.getString("doc_content_version");
	}
	public synchronized void setContentVersion(String s) throws DfException, DmRepositoryException {

		int newVal;
		try { 
			newVal = new Integer(s).intValue(); 
		}
		catch (NumberFormatException e) { 
			throw new DmRepositoryException(SessionLog.log("validation ERROR: content version must be an integer. contentVersion = " + s, -2, session, this.getClass().getName()));
		}
		if (newVal < 1) {
			throw new DmRepositoryException(SessionLog.log("validation ERROR: content version is required and must be a positive integer. contentVersion = " + s, -2, session, this.getClass().getName()));
		}
		if (!StringOps.compareStrings(this.getContentVersion(), s)) {
			document.setString("doc_content_version", s);
			eventLogDescription += "Content Version updated. ";
		}
		
	}

	// Content version date
	public synchronized java.util.Date getContentVersionDate() throws DfException { 
		return document.getTime("content_version_date").getDate();
	}
	public synchronized void setContentVersionDate(java.util.Date d) throws DfException, DmRepositoryException {
		java.util.Date currentVal = this.getContentVersionDate();
		
		if (DateOps.compareDates(currentVal, d, false)!=0) {
			document.setTime("content_version_date", (d == null)?null:new DfTime(DFCNiceDate.format(d),"yyyy/mm/dd hh:mi:ss"));
			eventLogDescription += "Content Version Date updated. ";
		}		
	}

	// Description/abstract
	public synchronized String getDescription() throws DfException {
		return document.getString("description");
	}
	public synchronized void setDescription(String s) throws DfException, DmRepositoryException {
		String currentVal = this.getDescription();
		s = cleanNonPrintableChars(s);
				
		if (!StringOps.compareStrings(currentVal, s)) {
			document.setString("description", s);
			if (eventLogDescription.indexOf("Description updated.") == -1)
				eventLogDescription += "Description updated. ";
		} 
	}   

    // Extra Property Names
    public synchronized String[] getExtraPropertyNames() throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document, "extra_property_names");
    }
    public synchronized void setExtraPropertyNames(String[] sa) throws DfException, ValidationException {
        if (this.getObjectType().equals("c_support_doc")) {
            ((CSupportDocValidator)validator).validateExtraPropertyNames(session, sa);
        }
        else {
            ((CDocumentValidator)validator).validateExtraPropertyNames(session, sa);
        }
        DocbaseUtils.setRepeatingString(document, "extra_property_names", sa);
    }

    // Extra Property Values
    public synchronized String[] getExtraPropertyValues() throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document, "extra_property_values");
    }
    public synchronized void setExtraPropertyValues(String[] sa) throws DfException {
        DocbaseUtils.setRepeatingString(document, "extra_property_values", sa);
    }
	
	/**
	 * Project associated with the document; the null id is stored when no valid id is given.
	 * The project can't be changed while the document is part of a translation batch.
	 */ 
 	public synchronized String getProjectId() throws DfException {
		return document.getString("project_id");
	}
	public synchronized void setProjectId(String s) throws DfException, DmRepositoryException {
		String currentVal = this.getProjectId(); 

		// Use constant if passed value is null
		if (s==null || s.length() != 16) {
			s = "0000000000000000";
		}

		if (!StringOps.compareStrings(currentVal, s)) {
			
			// Prevent updating project_id if this doc is in translation
			if (!this.getTranslationBatchId().equals("0000000000000000")) {
				throw new DmRepositoryException( "Error: Project can't be updated as this document is part of a translation batch.");
			}
			
			// Validate the project against the CMG of this document
			CDocumentValidator validator = null;
			try {
				validator = (CDocumentValidator) ValidatorCreator.constructNewValidator(this.getObjectType());			
				validator.validateProject(this.session, this.getCmgId(), s);
			} 
			catch(ValidationException e) {
				throw new DmRepositoryException("Error: Project can't be updated as the selected project is not applicable for the CMG of this document.");
			}
			
			document.setString("project_id", s);
			String from = "not specified";
			String to = "not specified";
			if (currentVal != null && !currentVal.equals("0000000000000000")) { 
				from = ConcentraUtils.getProjectName(session, currentVal);
			}
			if (!s.equals("0000000000000000")) { 
				to = ConcentraUtils.getProjectName(session, s);			
			}			
			eventLogDescription += "Project updated from " + from + " to " + to + ". ";
						
		}		
	}
	

	// Collection Properties (stored on the CDocumentCollection object)
	public synchronized String getCollectionFullTitle() throws DfException {
		return ((CDocumentCollection)collectionObject).getCollectionFullTitle();
	}
	public synchronized void setCollectionFullTitle(String s) throws DfException {
		((CDocumentCollection)collectionObject).setCollectionFullTitle(s);
	}
	public synchronized String getCollectionDescription() throws DfException {
		return ((CDocumentCollection)collectionObject).getCollectionDescription();
	}
	public synchronized void setCollectionDescription(String s) throws DfException {
		((CDocumentCollection)collectionObject).setCollectionDescription(s);
	}
	public synchronized String[] getCollectionSearchKeywords() throws DfException {
		return ((CDocumentCollection)collectionObject).getCollectionSearchKeywords();
	}
	public synchronized void setCollectionSearchKeywords(String[] sa) throws DfException {
		((CDocumentCollection)collectionObject).setCollectionSearchKeywords(sa);
	}

	// Document type
	public synchronized String getDocumentType() throws DfException    {        
        return ((CDocumentCollection)collectionObject).getDocumentType();
	}
	public synchronized void setDocumentType(String s) throws DfException, DmRepositoryException, ValidationException  {    
		if (!StringOps.compareStrings(s, this.getDocumentType())) {
			
			if (!canUpdateDocumentType(s)) {
				throw new DmRepositoryException("Document Type can't be updated on this document.");
			}
			
			((CDocumentValidator)validator).validateDocumentType(session, s, this.getCmgId());
			// we need to make sure that we don't disassociate cmg that uses this doc type
			String dql = "select count(*) as nb from dm_dbo.c_base_object_view o where col_id = '" + getColId() + "' and ";
			dql += "i_chronicle_id<>'" + getChronicleId() + "' and cmg_id<>'" + getCmgId() + "' and ";
			dql += "exists (select 1 from c_cmg c where c.r_object_id = o.cmg_id and any document_types in "; 
			dql += "(select document_type from dm_dbo.c_document_types where content_class='" + getObjectType() + "')";
			dql += " and not any document_types ='" + s.replace("'", "''") + "')";
			
			IDfCollection result = null;
			int nb=0;
			
			try {
				
				result = DocbaseUtils.executeQuery(session, dql, 0, "Check that the selected doc type applies to all CMGs in the collection");
				while (result.next()) { 
					nb = result.getInt("nb");
				}
				
				
			}
			catch (Exception e) { 
				throw new DmRepositoryException(e.getMessage()); 
			}
			finally { 
				DocbaseUtils.closeCollection(result); 
			}
			if (nb > 0) {
				throw new DmRepositoryException( "Document Type <" + s + "> does not apply to all CMGs in the collection.");
			}
			
	        ((CDocumentCollection)collectionObject).setDocumentType(s);
		}	
	}
	public synchronized String[] getDocumentTypeDetails() throws DfException    {        
        return ((CDocumentCollection)collectionObject).getDocumentTypeDetails();
	}
	public synchronized void setDocumentTypeDetails(String[] sa) throws DfException, ValidationException, DmRepositoryException  {        
		setDocumentTypeDetails(sa, false);
	}
	public synchronized void setDocumentTypeDetails(String[] sa, boolean validate) throws DfException, ValidationException, DmRepositoryException  {        
		if (!StringOps.compareArray(sa, this.getDocumentTypeDetails())) {
			if (validate) { 
				((CDocumentValidator)validator).validateDocumentTypeDetails(session, this.getDocumentType(), sa, validate);
			}
			((CDocumentCollection)collectionObject).setDocumentTypeDetails(sa);
		}
	}
	public synchronized String[] getProductGroups() throws DfException, DmRepositoryException {
		return ((CDocumentCollection)collectionObject).getProductGroups();
	}
	public synchronized void setProductGroups(String[] sa) throws DfException, DmRepositoryException   {        
        ((CDocumentCollection)collectionObject).setProductGroups(sa);
	}    
	public synchronized String[] getProductNames() throws DfException, DmRepositoryException {
		return ((CDocumentCollection)collectionObject).getProductNames();
	}
	
}
