package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfContainment;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfVersionPolicy;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.hp.cks.common.helper.RelationshipListBean;
import com.hp.cks.concentra.core.admin.AdminUtils;
import com.hp.cks.concentra.core.admin.CMGConfigBean;
import com.hp.cks.concentra.core.admin.WorkflowConfigBean;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.ltRequest.RequestBean;
import com.hp.cks.concentra.core.ltRequest.TranslationBatchBean;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionException;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CDocumentValidator;
import com.hp.cks.concentra.core.validation.CSupportDocValidator;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.core.validation.ValidatorCreator;
import com.hp.cks.concentra.utils.DateOps;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.GeneralUtils;
import com.hp.cks.concentra.utils.StringOps;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;


/**
 * <dl>
 * <dt><b>Title:</b></dt>
 * <dd><b>CDocument</b></dd>
 * </dl>
 * 
 * <dl>
 * <dt><b>Description:</b></dt>
 * <dd>This abstract class defines methods and variables used by CDocument objects: workflow delegation and completion,
 * lifecycle promotion, notification of collection instances and validity checks.</dd>
 * </dl>
 */

public abstract class CDocument extends CBaseObject {
	
	/**
	 * Filled by listSubsequentTasks in the form Name','No',' and read by getWfSubsequentTasks.
	 */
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
	
	/**
	 * Caches getCanEditCol for the life of this object.
	 */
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
		
		// The flag only affects this log. Whether a workflow starts depends on wfId in
		// assignWorkflow.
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
		// Without a collection, this document is the master of its own collection.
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
			// Display info and the instance key are set before the document is saved. The
			// collection is saved after it.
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
			// For product setup documents, the search keywords swap the source's object name for
			// the copy's.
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
		
		// Nothing is assigned without a workflow in the call or on the document. A document that
		// already has one and gets no new wfId only refreshes cmgBean and keeps its task.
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
			// The first task's performer group comes from the workflow configuration, while the
			// performer user is the one given or the current user.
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
				// Reloads this object so that it sees the admin session's change.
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

		// Validation and the event text only run when the authors actually change.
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
			// Accepts only a whole number of 1 or more. Null, "abc" and "0" are rejected. The
			// string is stored exactly as given, so "01" is kept as "01".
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
			// Repeated description changes within one save add the log text only once.
			if (eventLogDescription.indexOf("Description updated.") == -1)
				eventLogDescription += "Description updated. ";
		} 
	}   

    // Extra Property Names
    public synchronized String[] getExtraPropertyNames() throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document, "extra_property_names");
    }
    public synchronized void setExtraPropertyNames(String[] sa) throws DfException, ValidationException {
        // Support documents use their own validator class for extra property names.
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
	

    // start properties that are accessed through DocumentCollection
    public Vector getProductNamesInVector() throws DfException, DmRepositoryException
    {
        return ((CDocumentCollection) this.collectionObject).getProductNamesInVector();
    }

    public synchronized String[] getProductExcludedGroups() throws DfException, DmRepositoryException
    {
        return ((CDocumentCollection) this.collectionObject).getProductExcludedGroups();
    }

    public synchronized void setProductExcludedGroups(String[] sa) throws DfException, DmRepositoryException
    {
        ((CDocumentCollection) this.collectionObject).setProductExcludedGroups(sa);
    }

    public synchronized String[] getProductExcludedNames() throws DfException, DmRepositoryException
    {
        return ((CDocumentCollection) this.collectionObject).getProductExcludedNames();
    }

    public Vector getProductExcludedNamesInVector() throws DfException, DmRepositoryException
    {
        return ((CDocumentCollection) this.collectionObject).getProductExcludedNamesInVector();
    }

    public synchronized boolean getHasDeletedProduct() throws DfException, DmRepositoryException
    {
        return ((CDocumentCollection) this.collectionObject).getHasDeletedProduct();
    }

    public synchronized Date getProductReleaseDate() throws DfException
    {
        return ((CDocumentCollection) this.collectionObject).getProductReleaseDate();
    }

    public synchronized void setProductReleaseDate(IDfTime d) throws DfException, DmRepositoryException
    {
        ((CDocumentCollection) this.collectionObject).setProductReleaseDate(d);
    }

    public synchronized Date getWebReleaseDate() throws DfException
    {
        return ((CDocumentCollection) this.collectionObject).getWebReleaseDate();
    }

    public synchronized void setWebReleaseDate(IDfTime d) throws DfException, DmRepositoryException
    {
        ((CDocumentCollection) this.collectionObject).setWebReleaseDate(d);
    }

    public synchronized Date getProductAnnouncementDate() throws DfException
    {
        return ((CDocumentCollection) this.collectionObject).getProductAnnouncementDate();
    }

    public synchronized void setProductAnnouncementDate(IDfTime d) throws DfException, DmRepositoryException
    {
        ((CDocumentCollection) this.collectionObject).setProductAnnouncementDate(d);
    }

    public synchronized String[] getProductLevels() throws DfException
    {
        return ((CDocumentCollection) this.collectionObject).getProductLevels();
    }

    public synchronized void setProductLevels(String[] sa) throws DfException, ValidationException
    {
        if (!StringOps.compareArray(sa, this.getProductLevels()))
        {
            ((CDocumentValidator) this.validator).validateProductLevels(this.session, sa);
            ((CDocumentCollection) this.collectionObject).setProductLevels(sa);
        }
    }

    protected synchronized String getProductLowestApplicabilityLevel() throws DfException, DmRepositoryException
    {
        return ((CDocumentCollection) this.collectionObject).getProductLowestApplicabilityLevel();
    }

    // end properties that are accessed through DocumentCollection

    public synchronized String getFutureDisclosureLevel() throws DfException
    {
        return this.document.getString("future_disclosure_level");
    }

    public synchronized void setFutureDisclosureMode(int i) throws DfException
    {
        if (i != this.getFutureDisclosureMode())
        {
            this.document.setInt("future_disclosure_mode", i);
            this.eventLogDescription = this.eventLogDescription + "Future disclosure mode updated. ";
        }
    }

    public synchronized int getFutureDisclosureMode() throws DfException
    {
        return this.document.getInt("future_disclosure_mode");
    }

    public synchronized boolean getValidFlag() throws DfException
    {
        return this.document.getBoolean("valid_flag");
    }

    public synchronized void setValidFlag(boolean b) throws DfException
    {
        this.document.setBoolean("valid_flag", b);
    }

    // audiences - start
    public synchronized String[] getAudiences() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(this.document, "audiences");
    }

    public synchronized void setAudiences(String[] newAudiences, String newDisclosureLevel)
            throws DfException, ValidationException, DmRepositoryException
    {

        // With no level given, audiences are checked against the current disclosure level.
        if (newDisclosureLevel == null)
        {
            newDisclosureLevel = this.getDisclosureLevel();
        }

        if (!StringOps.compareArray(this.getAudiences(), newAudiences))
        {

            if (newDisclosureLevel == null || newDisclosureLevel.length() < 1)
            {
                throw new DmRepositoryException("Audiences can't be set as disclosure level is not set.");
            }

            ((CDocumentValidator) this.validator).validateAudiences(this.session, newAudiences, this.getCmgId(),
                    newDisclosureLevel);

            DocbaseUtils.setRepeatingString(this.document, "audiences", newAudiences);

            this.eventLogDescription = this.eventLogDescription + "Audiences updated. ";

            // validate audiences versus new DL
            // &
            // set the DL based on them
            this.setDisclosureLevel(newDisclosureLevel);
        }
    }

    public synchronized String[] getAudienceReleaseDatesAsString() throws DfException
    {
        String[] res = DocbaseUtils.getAllRepeatingDatesAsString(this.document, "audience_release_dates");

        for (int i = 0; i < res.length; i++)
        {
            if (res[i].toLowerCase().equals("01-jan-1753"))
            {
                res[i] = "now";
            }
        }

        return res;
    }

    public synchronized Date[] getAudienceReleaseDates() throws DfException
    {
        return DocbaseUtils.getAllRepeatingDates(this.document, "audience_release_dates");
    }

    public synchronized void setAudienceReleaseDates(Date[] sa) throws DfException, DmRepositoryException
    {
        // Release dates pair with audiences by index, so a non-null array must have one date per
        // audience. A null array clears the dates.
        if (!DateOps.compareDateArrayOrdered(sa, this.getAudienceReleaseDates()))
        {
            if (sa != null && this.getAudiences().length != sa.length)
            {
                throw new DmRepositoryException(
                        "Failed to set audience release dates: number of audience and audience release dates doesn't match");
            }

            DocbaseUtils.setRepeatingDate(this.document, "audience_release_dates", sa);
            this.eventLogDescription = this.eventLogDescription + "Audience Release Dates updated. ";
        }
    }

    public synchronized Date[] getAudienceExpiryDates() throws DfException
    {
        return DocbaseUtils.getAllRepeatingDates(this.document, "audience_expiry_dates");
    }

    public synchronized void setAudienceExpiryDates(Date[] sa) throws DfException, DmRepositoryException
    {
        // Expiry dates follow the same one-per-audience rule as release dates.
        if (!DateOps.compareDateArrayOrdered(sa, this.getAudienceExpiryDates()))
        {
            if (sa != null && this.getAudiences().length != sa.length)
            {
                throw new DmRepositoryException(
                        "Failed to set audience expiry dates: number of audience and audience expiry dates doesn't match");
            }

            DocbaseUtils.setRepeatingDate(this.document, "audience_expiry_dates", sa);
            this.eventLogDescription = this.eventLogDescription + "Audience Expiry Dates updated. ";
        }
    }

    public synchronized String[] getAudienceExpiryDatesAsString() throws DfException
    {
        String[] res = DocbaseUtils.getAllRepeatingDatesAsString(this.document, "audience_expiry_dates");

        for (int i = 0; i < res.length; i++)
        {
            if (res[i].toLowerCase().equals("31-dec-4712"))
            {
                res[i] = "further notice";
            }
        }

        return res;
    }

    // audiences - end

    public synchronized String[] getContacts() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(this.document, "contacts");
    }

    public synchronized void setContacts(String[] sa) throws DfException, DmRepositoryException
    {
        String[] currentVal = this.getContacts();

        if (!StringOps.compareArray(currentVal, sa))
        {
            DocbaseUtils.setRepeatingString(this.document, "contacts", sa);
            this.eventLogDescription = this.eventLogDescription + "Contacts updated. ";
        }
    }

    // extra properties - start
    public synchronized String[] getDorkedUpExtraProperty() throws DfException
    {
        // Names and values pair up by index. Example: names [color] and values [red] give "color =
        // red".
        String[] dorkedUpExtraProperty = new String[this.getExtraPropertyNames().length];

        for (int i = 0; i < this.getExtraPropertyNames().length; i++)
        {
            dorkedUpExtraProperty[i] = this.getExtraPropertyNames()[i] + " = " + this.getExtraPropertyValues()[i];
        }

        return dorkedUpExtraProperty;
    }

    public synchronized void setDorkedUpExtraProperty(String[] sa) throws DfException, ValidationException
    {
        String[] currentVal = this.getDorkedUpExtraProperty();

        if (!StringOps.compareArray(currentVal, sa))
        {
            if (sa != null)
            {
                String[] extraPropertyValues = new String[sa.length];
                String[] extraPropertyNames = new String[sa.length];

                for (int i = 0; i < sa.length; i++)
                {
                    String propValue = "";
                    String propName = "";
                    String dorkedPair = sa[i];

                    // "name = value" pairs
                    int loc = dorkedPair.indexOf(" = ");

                    // A pair without the separator, or with an empty name (separator at index 0),
                    // is stored as ERROR for both name and value.
                    if (loc < 1)
                    {
                        // malformed pair
                        propValue = "ERROR";
                        propName = "ERROR";
                    }
                    else
                    {
                        // property value
                        propValue = dorkedPair.substring(loc + 3);
                        // property name
                        propName = dorkedPair.substring(0, loc);
                    }

                    extraPropertyValues[i] = propValue;
                    extraPropertyNames[i] = propName;
                }

                this.setExtraPropertyNames(extraPropertyNames);
                this.setExtraPropertyValues(extraPropertyValues);
            }
            else
            {
                this.setExtraPropertyNames(null);
                this.setExtraPropertyValues(null);
            }

            String from = "not specified";

            if (currentVal != null && currentVal.length > 0)
            {
                from = StringOps.stringArrayToString(currentVal, ",");
            }

            String to = "not specified";

            if (sa != null && sa.length > 0)
            {
                to = StringOps.stringArrayToString(sa, ", ");
            }

            this.eventLogDescription = this.eventLogDescription + "Extra Properties updated from " + from + " to " + to
                    + ". ";
        }
    }

    // extra properties - end

    public synchronized String[] getSearchKeywords() throws DfException, DmRepositoryException
    {
        return DocbaseUtils.getAllRepeatingStrings(this.document, "search_keywords");
    }

    public synchronized void setSearchKeywords(String[] sa) throws DfException, DmRepositoryException
    {
        String[] currentVal = this.getSearchKeywords();

        if (!StringOps.compareArray(currentVal, sa))
        {
            // remove nonprintable characters from the keywords string
            DocbaseUtils.setRepeatingString(this.document, "search_keywords", cleanNonPrintableChars(sa));

            String from = "not specified";

            if (currentVal != null && currentVal.length > 0)
            {
                from = StringOps.stringArrayToString(currentVal, ", ");
            }

            String to = "not specified";

            if (sa != null && sa.length > 0)
            {
                to = StringOps.stringArrayToString(sa, ", ");
            }

            this.eventLogDescription = this.eventLogDescription + "Search keywords updated from " + from + " to " + to
                    + ". ";
        }
    }

    // dates - start
    public synchronized Date getReviewDate() throws DfException
    {
        return this.document.getTime("review_date").getDate();
    }

    public synchronized void setReviewDate(Date d) throws DfException, DmRepositoryException
    {
        Date currentVal = this.getReviewDate();

        if (DateOps.compareDates(currentVal, d, false) != 0)
        {
            this.document.setTime("review_date", (d == null) ? null : new DfTime(DFCNiceDate.format(d), "yyyy/mm/dd hh:mi:ss"));

            String from = "not specified";

            if (currentVal != null)
            {
                from = DateOps.getStandardUIDate(currentVal);
            }

            String to = "not specified";

            if (d != null)
            {
                to = DateOps.getStandardUIDate(d);
            }

            this.eventLogDescription = this.eventLogDescription + "Review Date updated from " + from + " to " + to
                    + ". ";
        }
    }

    // dates - end

    public synchronized boolean getDoLtRequestFlag() throws DfException
    {
        return this.document.getBoolean("do_lt_request_flag");
    }

    public synchronized void setDoLtRequestFlag(boolean s) throws DfException
    {
        this.document.setBoolean("do_lt_request_flag", s);
    }

    // validate audiences versus new disclosure level
    @Override
    public synchronized void setDisclosureLevel(String s) throws ValidationException,
        DmRepositoryException, DfException
    {
        if (!StringOps.compareStrings(s, this.getDisclosureLevel()))
        {
            // A level change must suit every audience already on the document.
            if (this.getAudiences() != null && this.getAudiences().length > 0)
            {
                try
                {
                    ((CDocumentValidator) this.validator).validateAudiences(this.session, this.getAudiences(),
                            this.getCmgId(), s);
                }
                catch (ValidationException e)
                {
                    throw new ValidationException("Disclosure level <" + s
                            + "> is not valid for the current audiences of this document.");
                }
            }

            super.setDisclosureLevel(s);
        }
    }

    public synchronized void setFutureDisclosureLevel(String s) throws DfException, ValidationException,
        DmRepositoryException
    {
        String currentVal = this.getFutureDisclosureLevel();

        if (!StringOps.compareStrings(s, currentVal))
        {
            // the DL can't be changed on this version
            if (!this.getCanUpdateDL())
            {
                throw new DmRepositoryException("Future Disclosure Level can't be changed on this FINAL version of the document");
            }

            ((CDocumentValidator) this.validator).validateDisclosureLevel(this.session, s);

            this.document.setString("future_disclosure_level", s);

            String from = "not specified";
            String to = "not specified";

            if (currentVal != null && currentVal.length() > 0)
            {
                from = currentVal;
            }

            if (s != null && s.length() > 0)
            {
                to = s;
            }

            this.eventLogDescription = this.eventLogDescription + "Future Disclosure Level updated from " + from
                    + " to " + to + ". ";

            // On a FINAL document, the change is flagged so that notifyLtPropertiesChanged creates
            // requests.
            if (this.getLifecycleState().equals("FINAL"))
            {
                this.notifyPropertiesChange = true;
            }
        }
    }

    public synchronized Date getFutureDisclosureDate() throws DfException
    {
        return this.document.getTime("future_disclosure_date").getDate();
    }

    public synchronized void setFutureDisclosureDate(Date d) throws DfException, DmRepositoryException
    {
        Date currentVal = this.getFutureDisclosureDate();

        if (DateOps.compareDates(currentVal, d, false) != 0)
        {
            this.document.setTime("future_disclosure_date", (d == null) ? null : new DfTime(DFCNiceDate.format(d),
                    "yyyy/mm/dd hh:mi:ss"));
            this.eventLogDescription = this.eventLogDescription + "Future Disclosure Date updated. ";
        }
    }

    // only current IR documents without a performer user can be moved
    // to the personal inbox of a member of the task performer group
    public synchronized boolean getCanMoveToPersonalInbox() throws DfException, DmRepositoryException
    {
        boolean canMoveToPersonalInbox = false;

        // Only a current IR document in the group inbox qualifies, for a group member who is
        // neither a TIE user nor auto_loader.
        if ("IR".equals(this.getLifecycleState()) && this.getIsCurrent())
        {
            String currentPerf = this.getCurrentPerformerUser();

            if (currentPerf != null && currentPerf.length() > 0 && !currentPerf.equals("   "))
            {
                SessionLog.log("Document " + this.getObjectName()
                        + " already has a performer user and therefore cannot be moved to personal inbox of "
                        + this.session.getLoginUserName(), 2, this.session, this.getClass().getName());

                return false;
            }

            canMoveToPersonalInbox = DocbaseUtils.isUserInGroup(this.session, this.getWfTaskPerformerGroup(0));

            if (canMoveToPersonalInbox)
            {
                canMoveToPersonalInbox = !ConcentraUtils.isTieUser(this.session, this.session.getLoginUserName())
                        && !("auto_loader".equals(this.session.getLoginUserName()));

                if (!canMoveToPersonalInbox)
                {
                    SessionLog.log("Document " + this.getObjectName() + " cannot be moved to personal inbox of "
                            + this.session.getLoginUserName() + " as he is a tie_user or an auto_loader user.", 2,
                            this.session, this.getClass().getName());
                }
            }
            else
            {
                SessionLog.log("Document " + this.getObjectName() + " cannot be moved to personal inbox of "
                        + this.session.getLoginUserName() + " as it is not in the group inbox of this user.", 2,
                        this.session, this.getClass().getName());
            }

            return canMoveToPersonalInbox;
        }

        SessionLog.log("Document " + this.getObjectName()
                + " is not IR and therefore cannot be moved to personal inbox of " + this.session.getLoginUserName(),
                2, this.session, this.getClass().getName());

        return false;
    }

    // publication priority - start
    public synchronized String getPublicationPriority() throws DfException
    {
        return this.document.getString("publication_priority");
    }

    public synchronized void setPublicationPriority(String s) throws DfException, ValidationException
    {
        String currentVal = this.getPublicationPriority();

        if (!StringOps.compareStrings(currentVal, s))
        {
            ((CDocumentValidator) this.validator).validatePublicationPriority(this.session, s);

            this.document.setString("publication_priority", s);
            this.eventLogDescription = this.eventLogDescription + "Publication priority updated from " + currentVal
                    + " to " + s + ". ";
        }
    }

    // publication priority - end

    // publication destinations - start
    public synchronized String[] getPublicationDestinations() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(this.document, "publication_destinations");
    }

    public synchronized void setPublicationDestinations(String[] sa) throws DfException, ValidationException
    {
        String[] currentVal = this.getPublicationDestinations();

        if (!StringOps.compareArray(currentVal, sa))
        {
            ((CDocumentValidator) this.validator).validatePublicationDestinations(this.session, sa);

            DocbaseUtils.setRepeatingString(this.document, "publication_destinations", sa);

            String from = "not specified";
            String to = "not specified";

            if (currentVal != null && currentVal.length > 0)
            {
                from = StringOps.stringArrayToString(currentVal, ", ");
            }

            if (sa != null && sa.length > 0)
            {
                to = StringOps.stringArrayToString(sa, ", ");
            }

            this.eventLogDescription = this.eventLogDescription + "Publication Destinations updated from " + from
                    + " to " + to + ". ";

            if (this.getLifecycleState().equals("FINAL"))
            {
                this.notifyPropertiesChange = true;
            }

        }
    }

    // publication destinations - end

    public synchronized boolean getArchivedFlag() throws DfException
    {
        return this.document.getBoolean("archived_flag");
    }

    public synchronized void setArchivedFlag(boolean pArchivedFlag, String userComment) throws ValidationException,
        DmRepositoryException, DfException
    {

        if (pArchivedFlag)
        {
            this.setArchivedFlag(pArchivedFlag, "UIDOCARCHD", userComment);
        }
        else
        {
            this.setArchivedFlag(pArchivedFlag, "UIDOCUNARCHD", userComment);
        }
    }

    public synchronized void setArchivedFlag(boolean pArchivedFlag, String eventName, String userComment)
            throws ValidationException, DmRepositoryException, DfException
    {
        // An unchanged value is a no-op. canSetArchivedFlag throws when the change isn't allowed.
        if (this.getArchivedFlag() == pArchivedFlag || !this.canSetArchivedFlag(pArchivedFlag))
        {
            return;
        }

        this.document.setBoolean("archived_flag", pArchivedFlag);
        this.eventLogDescription = this.eventLogDescription + "Archived Flag updated. ";
        this.notifyPropertiesChange = true;

        // Archiving aborts the LT requests this user made for the document.
        if (pArchivedFlag)
        {
            // abort any LT requests from this user for the archived document
            ConcentraUtils.abortLtRequestsFromMe(this.session, this.getObjectId(), this.getChronicleId(),
                    this.getObjectName(), true);
        }

        // Runs before save() while notifyPropertiesChange is set. It only acts when the document
        // is FINAL.
        this.notifyLtPropertiesChanged();
        this.setLifecycleStateUpdateDate(new Date());
        this.setLifecycleStateUpdateUser(this.session.getLoginUserName());
        this.save();

        if (pArchivedFlag)
        {
            SessionLog.log("Document " + this.getObjectName() + " with ID <" + this.objectId + "> has neen archived.",
                    1, this.session, this.getClass().getName());

            EventLog.insert(this.session, this.getChronicleId(), this.objectId, this.getObjectName(), this
                    .getImplicitVersionLabel(), eventName, "Document archived", userComment, null);
        }
        else
        {
            SessionLog.log("Document " + this.getObjectName() + " with ID <" + this.objectId
                    + "> has neen unarchived.", 1, this.session, this.getClass().getName());

            EventLog.insert(this.session, this.getChronicleId(), this.objectId, this.getObjectName(), this
                    .getImplicitVersionLabel(), eventName, "Document unarchived", userComment, null);
        }
    }

    // Document State Management - start
    public synchronized boolean getActiveFlag() throws DfException
    {
        return ((CDocumentCollection) this.collectionObject).isActive();
    }

    private boolean isUserInDSMGroup() throws DmRepositoryException, DfException
    {
        return DocbaseUtils.isUserInGroup(this.session, this.cmgBean.getStateManagementGroup(),
                this.knownGroupsUserBelongsTo, this.knownGroupsUserDoesNotBelongTo);
    }

    public synchronized void setActiveFlag(boolean isActive, String eventName, String eventDescription)
            throws DfException, DmRepositoryException
    {
        // filter out using DSM Supported Object Types
        if (!this.isDSMSupportedType())
        {
            SessionLog.log("Failed to change the state of active flag as DSM is not supported for this object type",
                    1, this.session, this.getClass().getName());

            throw new DmRepositoryException(
                    "Failed to change the state of active flag as DSM is not supported for this object type");
        }

        // check if the user is a member of Document State Management Group
        if (this.isUserInDSMGroup())
        {
            // the active flag is held by the collection object
            CDocumentCollection tmpCol = (CDocumentCollection) this.collectionObject;

            // update only if the requested value differs from the existing one
            if (tmpCol.isActive() != isActive)
            {
                // The active flag lives on the collection object, so it is shared by every
                // instance in the collection.
                tmpCol.collectionObject.setBoolean("active_flag", isActive);
                this.eventLogDescription = this.eventLogDescription + "Active Flag updated. ";
                this.notifyPropertiesChange = true;
                this.notifyLtPropertiesChanged();
                this.setPropertyUpdateDate(new Date());
                this.setPropertyUpdateUser(this.session.getLoginUserName());
                this.save();

                SessionLog.log("The Activate_flag changed for the collection of the document " + this.getObjectName()
                        + " with ID <" + this.objectId + "> to " + isActive, 1, this.session,
                        this.getClass().getName());

                this.notifyFinalInstances(false, "The Activate_flag changed for the collection changed to " + isActive,
                        eventName);

                EventLog.insert(this.session, this.getChronicleId(), this.objectId, this.getObjectName(), this
                        .getImplicitVersionLabel(), "COLPROPRTUPD", "Activate Flag changed to " + isActive,
                        "Document State Changed", null);
            }
        }
        else
        {
            SessionLog
                    .log(
                            "Failed to change the state of active flag as the user is not a member of Document State Management Group",
                            1, this.session, this.getClass().getName());

            throw new DmRepositoryException(
                    "Failed to change the state of active flag as the user is not a member of Document State Management Group");
        }
    }

    public boolean canModifyInactiveDocuments() throws DfException, DmRepositoryException
    {
        // Active documents are open to everyone allowed otherwise. Inactive ones are open only to
        // the Document State Management group.
        return this.getActiveFlag() ? true : this.isUserInDSMGroup();
    }

    @Override
    public synchronized boolean getCanCheckin() throws DfException, DmRepositoryException
    {
        return super.getCanCheckin() && this.canModifyInactiveDocuments();
    }

    @Override
    public synchronized boolean getCanCheckout() throws DfException, DmRepositoryException
    {
        return super.getCanCheckout() && this.canModifyInactiveDocuments();
    }

    @Override
    public synchronized boolean getCanEditOriginalProperties() throws DfException, DmRepositoryException
    {
        return super.getCanEditOriginalProperties() && this.canModifyInactiveDocuments();
    }

    @Override
    public synchronized boolean getCanEditComponents() throws DfException, DmRepositoryException
    {
        return super.getCanEditComponents() && this.canModifyInactiveDocuments();
    }

    @Override
    public synchronized boolean getCanSwitchComponents() throws DfException, DmRepositoryException
    {
        return super.getCanSwitchComponents() && this.canModifyInactiveDocuments();
    }

    @Override
    public synchronized boolean getCanImportFile() throws DfException, DmRepositoryException
    {
        return super.getCanImportFile() && this.canModifyInactiveDocuments();
    }

  /**
   * true if this document has write permission to the user (even if it is locked by another user)
   * AND the user is in the metadata editor/member group (corresponding to this document) AND
   * this document is in active status.
   * Note that the user does not have to be the current performer in a workflow.
   */
  @Override
  public synchronized boolean getCanEdit() throws DfException, DmRepositoryException {
      // && binds tighter than ||, so this reads: edit permission AND (metadata editor OR (CMG
      // member AND current performer)) AND not Superseded. A plain member who is not the current
      // performer gets false.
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
	  // Document State Management applies to c_support_doc only.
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
	  // Permit values above 5 are write or higher, because IDfACL.DF_PERMIT_WRITE is 6. The same
	  // threshold appears as "< 6" in completeDelegatedTask and retainTask.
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
      // Components can be added only to WIP, non-XML documents outside the import queue.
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
      // Lists earlier tasks from the nearest down to task 0, leaving out tasks that can be
      // skipped. Example: at task 3 with none skippable: T2','2','T1','1','T0','0','.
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
      
      // Archived documents are expected to be FINAL. An archived document in any other state is
      // reported as "Invalid state".
      if (!this.getArchivedFlag() || state.equals("Superseded") || state.equals("Invalid state")) return state; //for the most part, this app abides by the convention that an archived document is always FINAL.
      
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
	  // The key is the MD5 of the subclass's identifying property values. Two instances with the
	  // same values get the same key, which findValidDuplicateInCollection treats as a duplicate.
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
  	// Returns null when this is the master, when the master has no CURRENT version, or when the
  	// master can't be loaded.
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
  	
  	// Only the master answers; any other instance gets null.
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

      // Selects IR, non-archived versions of the other chronicles in the collection.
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

	      // Matches instances whose source is any version of this chronicle.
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
	    
	    // Falls back in order: the plain query, then IR versions, then FINAL versions of the
	    // master chronicle. When none is found, the null id is returned.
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
    // The answer is cached on this instance after the first call. Later changes to group
    // membership, the workflow or the master aren't seen through the same object.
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
	      // This branch: the master's CMG has a metadata editor group that contains the user,
	      // directly or through nested groups (i_all_users_names).
	      dql += " and any g.i_all_users_names =  USER ))";

	      //Or they are a member and the workflow's current performer
	      dql += " or ((cmg_id in (select r_object_id  from c_cmg c, dm_group g where c.member_group=g.group_name";
	      // In DQL, i_position -1 is the first value of a repeating attribute. This branch
	      // therefore matches only when the top of the master's performer user stack is the
	      // current user, which is the same slot getCurrentPerformerUser reads.
	      dql += " and any g.i_all_users_names =  USER)) and ANY (wf_task_performer_user = USER AND i_position = -1)))";

	      result = DocbaseUtils.executeQuery(this.session, dql, 0,
	          "Query to determine  if the current user is allowed to  update the collection properties.");
	      // count(*) always returns exactly one row, so the result of next() isn't checked.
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
          
          // Each pass checks task i and then the exit conditions of task i+1. Returning at the
          // last index keeps i+1 within the workflow.
          if (!meetsExitConditions(i+1))
              return false;
  	  }

     
      
    return canCompleteWf;
  }

  /**
   * Returns true or throws. An archive needs getCanArchive; an unarchive needs getCanUnarchive.
   */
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

      // WIP or IR without a workflow is an invalid state.
      if ((this.getDocumentState().equals("WIP") || this.getDocumentState().equals("IR")) && this.getWfId().equals("0000000000000000")) isCurrentStateValid = false;
      // A WIP document must be held by its owner as the current performer.
      if (this.getLifecycleState().equals("WIP") && !this.getOwnerName().equals(this.getCurrentPerformerUser())) isCurrentStateValid = false;

      return isCurrentStateValid;
  }

  public synchronized boolean getIsDelegatedTask() throws DfException, DmRepositoryException{
	  // Every delegation pushes a value onto the performer group stack, so more than one value
	  // means the current task is delegated. Such a task can't be completed, released to the group
	  // inbox or delegated past the depth limit.
	  if(this.document.getValueCount("wf_task_performer_group")>1)
		  return true;
	  return false;
  }

	/**
	 * Move the document forward, to next task, attaching a comment and creating process history
	 * @param forwardTaskNo The next task selected by the current user.
	 * @param isPriority Flag indicating if this task is a priority.
	 * @param userComment comment attached to the transition
	 * @param attachmentId id of the attachment for the comment
	 * @return true if the document was moved forward; false otherwise.
	 * @throws DfException 
	 * @throws DmRepositoryException 
	 */
	public boolean toNextTask(String forwardTaskNo, boolean isPriority,
			String userComment, String attachmentId) throws DfException, DmRepositoryException {

		if (!getCanPromoteToIR()) {
			SessionLog
					.log(
							"exiting toNextTask because cannot promote this object to IR.",
							2, session, getClass()
									.getName());
			return false;
		}

		String currentTask = getWfTaskName();
		// A non-numeric forwardTaskNo throws NumberFormatException.
		int nextTaskNo = Integer.valueOf(forwardTaskNo).intValue();
		String nextPerformerGroup = workflowBean.getTaskDefaultPerfGroups(nextTaskNo);
		if (!canCompleteTask(getWfTaskNo())) {
			SessionLog.log(
					"exiting toNextTask because conditions for completing task were not met",
					-1, session, getClass().getName());
			return false;
		}

		// make sure the specified performer group is NOT just TIE users
		if (!ConcentraUtils.isValidPerformerGroup(session, nextPerformerGroup)) {
			SessionLog
					.log(
							"Return false to nextTask(): cannot to forward to task "
									+ nextTaskNo + " "
									+ " as the corresponding performer group "
									+ nextPerformerGroup
									+ " only contains TIE/autoloader users.",
							-1, session, getClass()
									.getName());
			return false;
		}
		// The IR promotion happens before the task fields change. toPreviousTask does it after its
		// save.
		promoteToIR(this, getLanguageCode());
		SessionLog.log("toNextTask - forwardTask: " + forwardTaskNo,
				2, session, getClass().getName());

		setWfTaskNo(nextTaskNo);
		setWfHighPriorityTask(isPriority);
		Date now = new Date();
		setWfTaskStartDate(now);
		// A task number beyond the workflow throws after the document was already promoted to IR.
		if (nextTaskNo < workflowBean.getSize()) {
			deriveTaskDueDate(nextTaskNo);
		} else {
			throw new DmRepositoryException(
					SessionLog
							.log(
									"Failed in toNextTask - can't get task max durations:  current task: "
											+ "<"
											+ getWfTaskNo()
											+ "> - requested forward task: "
											+ "<" + nextTaskNo + ">",
									-2, session,
									getClass().getName()));
		}

		setWfTaskPerformerGroup(0, nextPerformerGroup);
		// When the group has exactly one user (singleUserInGroup returns a name), the task goes
		// straight to that user. Otherwise it goes to the group inbox.
		String userName = DocbaseUtils.singleUserInGroup(session, nextPerformerGroup);
		if (userName == null) {
			// Three spaces is the performer user meaning "nobody": the task sits in the group
			// inbox. getIsInGroupInbox, getCanMoveToPersonalInbox and getIsUserCurrentPerformer
			// all test for this value.
			setWfTaskPerformerUser(0, "   ");
		} else {
			setWfTaskPerformerUser(0, userName);
		}

		setWfDisplayUserComment(userComment, attachmentId);

		document.save();

		EventLog.insert(session, getChronicleId(),
				getObjectId(), getObjectName(), getImplicitVersionLabel(),
				"DOCWFLTSKNXT", "Current task " + currentTask
						+ " completed and document forwarded " + " to task "
						+ getWfTaskName(), userComment, attachmentId);
		return true;
	}

	/**
	 * Move to previous task, attaching a comment and creating process history
     * @param previousTaskNo previous task number
	 * @param userComment comment attached to the transition
	 * @param attachmentId id of the attachment for the comment
	 * @return true if the document was moved back; false otherwise.
	 * @throws DfException
	 * @throws DmRepositoryException 
	 */
	public boolean toPreviousTask(String previousTaskNo, String userComment,
			String attachmentId) throws DfException, DmRepositoryException {

		SessionLog.log("toPreviousTask - " + previousTaskNo + " - userComment: "
				+ userComment, 2, session, getClass()
				.getName());

		int prevTaskNo = Integer.valueOf(previousTaskNo).intValue();
		String prevPerformer = workflowBean.getTaskDefaultPerfGroups(prevTaskNo);

		if (!getCanPromoteToIR()) {
			SessionLog
					.log(
							"exiting toPreviousTask because cannot promote this object to IR.",
							2, session, getClass()
									.getName());
			return false;
		}

		// make sure the specified performer group is NOT just TIE users
		if (!ConcentraUtils.isValidPerformerGroup(session, prevPerformer)) {
			SessionLog
					.log(
							"Return false from previousTask(): cannot to go back to task "
									+ previousTaskNo + " "
									+ " as the corresponding performer group "
									+ prevPerformer
									+ " only contains TIE/autoloader users.",
							-1, session, getClass()
									.getName());
			return false;
		}

		// saved current task name to be used later when logging.
		String currentTask = getWfTaskName();

		// From task 0, or with no task, the task number stays 0 whatever previousTaskNo says.
		if (getWfTaskNo() <= 0)
			setWfTaskNo(0);
		else
			setWfTaskNo(prevTaskNo);

		setWfTaskPerformerGroup(0, prevPerformer);

		Date now = new Date();
		setWfTaskStartDate(now);

		deriveTaskDueDate(prevTaskNo);

		String userName = DocbaseUtils.singleUserInGroup(session, prevPerformer);
		if (userName == null) {
			setWfTaskPerformerUser(0, "   ");
		} else {
			setWfTaskPerformerUser(0, userName);
		}
        

		setWfDisplayUserComment(userComment, attachmentId);

		document.save();
		
		EventLog.insert(session, getChronicleId(),
				getObjectId(), getObjectName(), getImplicitVersionLabel(),
				"DOCWFLTSKBCK", "Current task " + currentTask
						+ " rejected and document sent back to "
						+ getWfTaskName(), userComment, attachmentId);

		promoteToIR(this, getLanguageCode());
		return true;
	}

	/**
	 * Check the conditions to release to group inbox
	 * @return true if group inbox is available, false otherwise
	 * @throws DmRepositoryException Error will be thrown in case of failure
	 */
	public boolean getCanReleaseToGroupInbox() throws DmRepositoryException {
		SessionLog.log("At the beginning of getCanReleaseToGroupInbox() ...",
				2, session, getClass().getName());
		boolean canRelease = true;
		try {
			if (getWfId().equals("0000000000000000")) {
				SessionLog
						.log(
								"This document can not be released to Group Inbox. There is no Workflow ID set on this document",
								2, session, getClass()
										.getName());
				return false;
			}

			if (!getCanPromoteToIR()) {
				SessionLog
						.log(
								"This document can not be released to Group Inbox. This document cannot be promoted to IR",
								2, session, getClass()
										.getName());
				return false;
			}

			if (getIsDelegatedTask()) {
				SessionLog
						.log(
								"This document can not be released to Group Inbox. This document is delegated.",
								2, session, getClass()
										.getName());
				return false;
			}

			String performerGroup = getWfTaskPerformerGroup(0);

			// make sure the specified performer group is NOT just TIE users
			if (!ConcentraUtils.isValidPerformerGroup(session, performerGroup)) {
				SessionLog
						.log(
								"Return false from canReleaseToGroupInbox() as the current performer group "
										+ performerGroup
										+ " only contains TIE/autoloader users.",
								2, session, getClass()
										.getName());
				return false;
			}

			// A single-user group would just give the task back to that user, so release is
			// refused.
			String userName = DocbaseUtils.singleUserInGroup(session, performerGroup);
			if (userName == null) {
				return canRelease;
			} else {
				SessionLog
						.log(
								"This document can not be released to Group Inbox. The current performer group has a single user: "
										+ userName, 2,
								session, getClass().getName());
				return false;
			}
		} catch (DfException e) {
			throw new DmRepositoryException(SessionLog
					.log("Error in getCanReleaseToGroupInbox: "
							+ e.getMessage(), -2,
							session, getClass().getName()));
		} catch (DmRepositoryException e) {
			throw new DmRepositoryException(SessionLog
					.log("Error in getCanReleaseToGroupInbox: "
							+ e.getMessage(), -2,
							session, getClass().getName()));

		}

	}

	/**
	 * Release task to group inbox, attach comment
	 * @param userComment comment attached to the release
	 * @param attachmentId id of the attachment for the comment
	 * @return true if task was released , false otherwise
	 * @throws DfException
	 * @throws DmRepositoryException 
	 */
	public boolean toGroupInbox(String userComment, String attachmentId)
			throws DfException, DmRepositoryException {
		SessionLog.log("toGroupInbox()", 2, session,
				getClass().getName());
		if (getCanReleaseToGroupInbox()) {
            setWfTaskPerformerUser(0, "   ");
			setWfDisplayUserComment(userComment, attachmentId);
			document.save();
			EventLog.insert(session, getChronicleId(),
					getObjectId(), getObjectName(), getImplicitVersionLabel(),
					"DOCWFLGRPBOX", "Current task "
							+ getWfTaskName() + " moved back to group inbox of"
							+ " group " + getCurrentPerformerGroup(),
					userComment, attachmentId);

			promoteToIR(this, getLanguageCode());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Determine if a task can be skipped. If no rule exists for the task, return
	 * false.
	 * @param no task number
	 * @return True if the task can be skipped, false otherwise.
	 * @throws DmRepositoryException
	 */
	protected boolean canSkipTask(int no) throws DmRepositoryException {
		SessionLog.log("canSkipTask()", 2, session,
				getClass().getName());
		IDfCollection result = null;
		boolean canSkipTask = false;
		try {
			String dql = "";
			String dqlClause = workflowBean.getTaskSkipConditions(no);
			// An empty skip condition means the task can't be skipped.
			if (!dqlClause.equals("")) {
				dql = "select count(*) as nb from "
						+ getObjectType()
						+ " doc, "
						+ collectionObject.getObjectType()
						+ " col where doc.col_id=col.r_object_id and doc.r_object_id='"
						+ getObjectId() + "' and (" + dqlClause + ")";
				result = DocbaseUtils.executeQuery(session, dql,
						0, "canSkipTask dql");

				int value = 0;
				if (result.next()) {
					try {
						value = result.getInt("nb");
						// The query is limited to this one object, so the count is 0 or 1, and 1
						// means the condition holds.
						if (value == 1) {
							canSkipTask = true;
						}
					} catch (NumberFormatException e) {
						throw new DmRepositoryException(SessionLog
								.log("Error in canSkipTask() for task " + no
										+ ": A number format exception occurred "
										+ "WHY ?", -2,
										session, getClass().getName()));
					}
				}
				result.close();
			}

		} catch (DfException e) {
			throw new DmRepositoryException(SessionLog
					.log("Error in canSkipTask() for task " + no
							+ ". EXCEPTION: " + e,
							-2, session, getClass()
									.getName()));
		} catch (DmRepositoryException e) {
			throw new DmRepositoryException(SessionLog
					.log("Error in canSkipTask() for task " + no
							+ ". EXCEPTION: " + e,
							-2, session, getClass()
									.getName()));
		} finally {
			DocbaseUtils.closeCollection(result);
		}

		return canSkipTask;
	}

	/**
	 * Determines if a task is an optional task.
	 * If no rule exists for the task, return false.
	 * @param no task number
	 * @return true if the task is optional, false otherwise
	 * @throws DmRepositoryException
	 */
	protected boolean canBeOptionalTask(int no) throws DmRepositoryException {
		boolean isOptionalTask = false;

		IDfCollection result = null;

		try {

			SessionLog.log("canBeOptionalTask()", 2,
					session, getClass().getName());

			String dql = "";
			String dqlClause = workflowBean.getTaskOptionalConditions(no);
			if (!dqlClause.equals("")) {
				dql = "select count(*) as nb from "
						+ getObjectType()
						+ " doc, "
						+ collectionObject.getObjectType()
						+ " col where doc.col_id=col.r_object_id and doc.r_object_id='"
						+ getObjectId() + "' and (" + dqlClause + ")";
				result = DocbaseUtils.executeQuery(session, dql,
						0, "Optional task DQL");

				int value = 0;

				if (result.next()) {
					try {
						value = result.getInt("nb");
						if (value == 1) {
							isOptionalTask = true;
						}
					} catch (NumberFormatException e) {
						throw new DmRepositoryException(SessionLog
								.log("Error in canBeOptionalTask() for task "
										+ no
										+ ": A number format exception occurred "
										+ "WHY ?", -2,
										session, getClass().getName()));
					}
				}
				result.close();
			}

		} catch (DfException e) {
			throw new DmRepositoryException(SessionLog
					.log("Error in canBeOptionalTask() for task " + no
							+ ". EXCEPTION: " + e,
							-2, session, getClass()
									.getName()));
		} catch (DmRepositoryException e) {
			throw new DmRepositoryException(SessionLog
					.log("Error in canBeOptionalTask() for task " + no
							+ ". EXCEPTION: " + e,
							-2, session, getClass()
									.getName()));
		} finally {
			DocbaseUtils.closeCollection(result);
		}

		return isOptionalTask;
	}

	/**
	 * Determine if a task can be exited: check for task exit conditions
	 * @param no task number
	 * @return true if the task can be exited, false otherwise
	 * @throws DmRepositoryException 
	 */
	protected boolean canExitTask(int no) throws DmRepositoryException {

		SessionLog.log("At the begining of canExitTask() for task " + no,
				2, session, getClass().getName());

		try {
			boolean canExitTask = false;

			String dqlClause = workflowBean.getTaskExitConditions(no);
			// An empty exit condition always lets the task be exited.
			if (dqlClause.equals("")) {
				canExitTask = true;
			} else {
				canExitTask = isDQLSatisfied(dqlClause);
			}

			if (!canExitTask) {
				// collect the messages of the explicit exit conditions that are not satisfied
				if (workflowBean.hasExplicitTaskExitFailMessages(no)) {
					// reinitialize msg
					currentTaskExitFailingConditionsMsg = "";

					AdminUtils.ExitConditionMessage ecm = null;
					// go through the ALL messages
					Vector clauses = workflowBean.getMatchedExitConditionMessages(no);
					Iterator iter = clauses.iterator();
					while (iter.hasNext()) {
						ecm = (AdminUtils.ExitConditionMessage) iter.next();
						if (!isDQLSatisfied(ecm.dql)) {
							// first message
							if (currentTaskExitFailingConditionsMsg.length() < 1) {
								currentTaskExitFailingConditionsMsg = ecm.message;
							} else {
								// + next ONE
								currentTaskExitFailingConditionsMsg = currentTaskExitFailingConditionsMsg
										+ " / " + ecm.message;
							}
						}
					}
				}
			
				String msg = workflowBean.getTaskExitFailMessages(no);				
				// Failure messages are kept only for the current task, not for tasks checked
				// further ahead.
				if (msg != null && msg.trim().length() > 0 && getWfTaskNo() == no) {
					currentTaskExitFailMsg = msg;
				} else {
					if (getWfTaskNo() == no) {
						currentTaskExitFailMsg = "this document does not satisfy the current task exit condition";
					}
				}
			}



			return canExitTask;
		} catch (DfException e) {
			throw new DmRepositoryException(SessionLog
					.log("Error in canExitTask() for task " + no
							+ ". EXCEPTION: " + e,
							-2, session, getClass()
									.getName()));
		} catch (DmRepositoryException e) {
			throw new DmRepositoryException(SessionLog
					.log("Error in canExitTask() for task " + no
							+ ". EXCEPTION: " + e,
							-2, session, getClass()
									.getName()));
		}
	}

	/**
	 * Execute the 'dqlClause' DQL clause, verifying if it's satisfied for CDOCUMENT object.
	 * @param dqlClause
	 * @return true if satisfied, false otherwise
	 * @throws DmRepositoryException
	 * @throws DfException
	 */
	private boolean isDQLSatisfied(String dqlClause) throws DmRepositoryException, DfException {
		boolean satisfied = false;
		IDfCollection result = null;

		try {
			String dql = "select count(*) as nb from " + getObjectType()
					+ " doc, " + collectionObject.getObjectType()
					+ " col where doc.col_id=col.r_object_id and doc.r_object_id='"
					+ getObjectId() + "' and (" + dqlClause + ")";

			result = DocbaseUtils.executeQuery(session, dql,
					0, "Exit task dql");
			// The count is compared as the string "1".
			if (result.next())
				if ("1".equals(result.getString("nb")))
					satisfied = true;

		} catch (DfException e) {
			throw e;
		} finally {
			DocbaseUtils.closeCollection(result);
		}
		return satisfied;
	}

	/**
	 * Verify if a user is a member of the group 'task''s perforer
	 * @param task the task to be verified
	 * @return true if user is a member of the corresponding performer group, false otherwise
	 * @throws DfException
	 * @throws DmRepositoryException
	 */
	protected boolean isUserInPerformerGroup(int task) throws DfException,
			DmRepositoryException {		
		return DocbaseUtils.isUserInGroup(session, workflowBean
				.getTaskDefaultPerfGroups(task), knownGroupsUserBelongsTo,
				knownGroupsUserDoesNotBelongTo);
	}

	/**
	 * Check if task''s it can be completed - means checking the conditions
	 * @param i task's index
	 * @return true if task can be completed, false otherwise
	 * @throws DfException
	 * @throws DmRepositoryException
	 */
	protected boolean canCompleteTask(int i) throws DfException, DmRepositoryException {
		SessionLog.log("At the beginning of canCompleteTask(" + i + ")...",
				2, session, getClass().getName());

		// A delegated task must be finished through completeDelegatedTask before it can be
		// completed.
		if (getIsDelegatedTask()) {
			SessionLog
					.log(
							"Returning false from canCompleteTask() because the task "
									+ i
									+ " is delagated",
							1, session, getClass()
									.getName());
			return false;
		}

		return meetsExitConditions(i);
	}

	// handle the state transitions of the LT requests
	protected void processLtRequestsFromMeToBePendingApproval()
			throws DfException, DmRepositoryException {
		IDfCollection results = null;
		String sourceTransitionMessage = "";

		// The message tells whether the coming FINAL is the chronicle's first.
		if (DocbaseUtils.getVersion(session, getChronicleId(),
				"FINAL") == null) {
			sourceTransitionMessage = "Initial FINAL version of source doc";
		} else {
			sourceTransitionMessage = "New FINAL version of source doc";
		}

		try {
			String dql = "select r_object_id  from "
					+ "c_lt_request" + " where "
					+ "source_chronicle_id" + "='"
					+ getChronicleId() + "' and "
					+ "request_state" + " = '"
					+ "Source not Final" + "'";

			results = DocbaseUtils.executeQuery(session, dql,
					3,
					"Looking for requests to mark as pending approval");

			while (results.next()) {
				RequestBean theRequestObject = RequestBean.RequestBeanFactoy
						.constructExistingRequest(session, results
								.getString("r_object_id"));
				theRequestObject.markPendingApproval(this.getObjectName(),
						this.getObjectId(), sourceTransitionMessage);
			}
			results.close();
		} catch (Exception e) {
			throw new DmRepositoryException(SessionLog
					.log("Failed to mark the requests for pending approval due to error: "
							+ e.getMessage(), -2,
							session, getClass().getName()));
		} finally {
			DocbaseUtils.closeCollection(results);
		}
	}

	protected void processLtRequestsFromMeToBeSourceNotFinal()
			throws DfException, DmRepositoryException {
		IDfCollection results = null;
		try {
			String dql = "select r_object_id  from "
					+ "c_lt_request" + " where "
					+ "source_chronicle_id" + "='"
					+ getChronicleId() + "' and "
					+ "request_state" + "  ='"
					+ "Pending approval" + "'";

			results = DocbaseUtils.executeQuery(session, dql,
					3,
					"Looking for requests to mark as source not final");
			while (results.next()) {
				RequestBean theRequestObject = RequestBean.RequestBeanFactoy
						.constructExistingRequest(session, results
								.getString("r_object_id"));
				theRequestObject.markSourceNotFinal();
			}
			results.close();
		} catch (Exception e) {
			throw new DmRepositoryException(SessionLog
					.log("Failed to mark the translation request as source not final due to error: "
							+ e.getMessage(), -2,
							session, getClass().getName()));
		} finally {
			DocbaseUtils.closeCollection(results);
		}
	}

	protected void processLtRequestsToMe() throws DfException,
			DmRepositoryException {
		IDfCollection results = null;
		try {
			String dql = "select r_object_id  from "
					+ "c_lt_request" + " where "
					+ "target_id='" + getChronicleId() + "' and "
					+ "request_state" + "  in (" + "'"
					+ "Approved" + "'" + ")";
			results = DocbaseUtils.executeQuery(session, dql,
					3,
					"Looking for requests to mark as completed");

			while (results.next()) {
				RequestBean theRequest = RequestBean.RequestBeanFactoy
						.constructExistingRequest(session, results
								.getString("r_object_id"));
				theRequest.markCompleted("New Final version completes request");
			}
			results.close();
		} catch (Exception e) {
			throw new DmRepositoryException(SessionLog
					.log("Failed to mark the LT requests to completed due to error: "
							+ e.getMessage(), -2,
							session, getClass().getName()));
		} finally {
			DocbaseUtils.closeCollection(results);
		}
	}

	/**
	 * Create a "check properties" task for each non master instance when the
	 * properties of a FINAL master document have changed.
	 * "check properties" tasks are of ack_request type created
	 *  on current document properties 
	 */
	public void notifyLtPropertiesChanged() throws DmRepositoryException,
			DfException {

		// only FINAL documents notify property changes
		if (!getDocumentState().equals("FINAL")) {
			return;
		}

		// Notifications need a FINAL document, a subclass that requires acknowledgement on
		// property changes, and a pending change flag.
		if (!getRequiresAckownledgementRequestsOnPropertyChanges()) {
			return;
		}		

		if (!getNotifyPropertiesChange()) {
			return;
		}

		SessionLog.log("Document notification properties changed "
				+ "on " + DateOps.getStandardUIDate(new Date())
				+ " by " + session.getLoginUserName(),
				1, session, getClass()
						.getName());

		boolean isMasterInstance = getIsMasterInstance();

		if (!isMasterInstance) {
			SessionLog
					.log(
							"exit notifyLtPropertiesChanged(): document "
									+ getObjectName()
									+ " is not the master and therefore changing it's properties does not generate request",
							2, session, getClass()
									.getName());
			return;
		}


		Vector nonMasterVec = getNonMasterInstanceIDs();
		SessionLog.log(
				"notifyLtPropertiesChanged() - there are "
						+ nonMasterVec.size() + " non master insatnces to notify",
				2, session, getClass()
						.getName());
		Iterator itr = nonMasterVec.iterator();
		while (itr.hasNext()) {

			ComponentBean nonMasterBOB = (ComponentBean) itr.next();

			RequestBean.RequestBeanFactoy
					.createAckRequest(
							session,
							this,
							nonMasterBOB.getLanguageCode(),
							nonMasterBOB.getRegions(),
							nonMasterBOB.getChronicleId(),
							true,
							"Master properties changed, check-properties request for "
									+ nonMasterBOB.getObjectName(),
							PropertiesLoader.getProperty(
									"ADMIN_LOGIN"));

			SessionLog
					.log(
							"notifyLtPropertiesChanged() - re-translate-properties ack request for "
									+ nonMasterBOB.getObjectName(),
							2, session, getClass()
									.getName());

		}

	}

	/**
	 * notifies instances in the same collection that they are now out of date
	 *  (but leaving this Object unmodified).
	 */
 	protected void notifyCollectionInstances() throws DfException, DmRepositoryException
	{
		  SessionLog.log("notifyCollectionInstances() - Start ", 2, session, getClass().getName());

		 boolean generateTranslations = document.getBoolean("do_lt_request_flag");
		 boolean contentChanged= false;
		 IDfDocument idfDocumentPreviousFINAL = null;
		 String previousFINALVersionObjectId = DocbaseUtils.getVersion(session,getChronicleId(), "FINAL");

		  if(previousFINALVersionObjectId == null)
		  {
			  SessionLog.log("notifyCollectionInstances() - There are no prior FINAL versions for " + getObjectName(), 2, session, getClass().getName());
			 contentChanged = true;
		  }
		  else 
		  {
			  SessionLog.log("generateLtRequests() - there IS a prior FINAL version for  "+ getObjectName(), 2, session, getClass().getName());
			  idfDocumentPreviousFINAL = (IDfDocument)DocbaseUtils
			    .getObjectByQualification(session , " c_base_object (ALL) where r_object_id = '" + previousFINALVersionObjectId + "' ", "Query to get the previous FINAL version of the object");			  
			  // Content counts as changed when content_update_date differs from the previous FINAL
			  // version. With no previous FINAL version, it always counts as changed.
			  if (idfDocumentPreviousFINAL.getTime("content_update_date").compareTo(document.getTime("content_update_date")) != 0)
			  {
				  contentChanged = true;
				  SessionLog.log("generateLtRequests() - and it's content has changed  "+ getObjectName(), 2, session, getClass().getName());
			  }
		  }
		 
		// With the LT request flag set and changed content, requests go to the source and to the
		// live instances built from this one. Otherwise only a master with a previous FINAL
		// version may notify, and only for property changes.
		if (generateTranslations && contentChanged)
		{
		
			/*
			 * if there is a source - it makes an acknowledgement request for it
			 */
			if(getSourceId() != null && getSourceId().length() == 16 && !("0000000000000000").equals(getSourceId()))
			{
				CDocument mySource = (CDocument)CBaseObjectCreator.constructExistingCBaseObject(session, getSourceId());
				 
				RequestBean.RequestBeanFactoy.createAckRequest(session, this, mySource.getLanguageCode(),
						mySource.getRegions(), mySource.getChronicleId(), true,
						"update-content request for my source " + mySource.getObjectName(),PropertiesLoader.getProperty("ADMIN_LOGIN"));               

				SessionLog.log("generateLtRequests() - update-content request for " + mySource.getObjectName(), 2, session, getClass().getName());
			}

			/*
			 * getting the list of live instances having me as a source
			 */
			Vector InstancesWithSourceOfMe = getInstancesWithSourceOfMe();
			Iterator itr = InstancesWithSourceOfMe.iterator();
			while(itr.hasNext())
			{
				ComponentBean copy = (ComponentBean)itr.next();
				// Translations get a re-translate request; other copies get an acknowledgement
				// request.
				if (copy.getIsTranslationFlag())
					RequestBean.RequestBeanFactoy.createRERequest(session, this,copy.getLanguageCode(), 
						copy.getRegions(),
						"re-translate-content request for " + copy.getObjectName(),PropertiesLoader.getProperty("ADMIN_LOGIN"));
				else
				{   
					RequestBean.RequestBeanFactoy.createAckRequest(session, this, copy.getLanguageCode(),  
							copy.getRegions(),copy.getChronicleId(), true,
							"re-translate-content request for " + copy.getObjectName(),PropertiesLoader.getProperty("ADMIN_LOGIN"));               
				}
				SessionLog.log("generateLtRequests() - re-translate-content request for " + copy.getObjectName(), 2, session, getClass().getName());
			}
		}
		else if(getIsMasterInstance() && idfDocumentPreviousFINAL != null)
		{
			boolean anyInterestingPropertyChanged = false;
			if(getRequiresAckownledgementRequestsOnPropertyChanges())
			{
				// Compares against the previous FINAL version. Any difference in full title,
				// disclosure level or archived flag counts, and so do future disclosure level or
				// destinations for support and library documents.
				if (!getFullTitle().equals(idfDocumentPreviousFINAL.getString("full_title")))
				{
					anyInterestingPropertyChanged = true;
				}
				 if (!getDisclosureLevel().equals(idfDocumentPreviousFINAL.getString("disclosure_level")))
				 {
					anyInterestingPropertyChanged = true;
				 }
				 if((this instanceof CSupportDoc || this instanceof CLibraryDoc)&&
						!getFutureDisclosureLevel().equals(idfDocumentPreviousFINAL.getString("future_disclosure_level")))
				 {	
					anyInterestingPropertyChanged = true;
				 }
				 if(document.getBoolean("archived_flag") != idfDocumentPreviousFINAL.getBoolean("archived_flag"))
				 {
				 		anyInterestingPropertyChanged = true;
				 }
				 if ((this instanceof CSupportDoc || this instanceof CLibraryDoc) && 
						 !StringOps.compareArray(DocbaseUtils.getAllRepeatingStrings(document,"publication_destinations"), 
								 DocbaseUtils.getAllRepeatingStrings(idfDocumentPreviousFINAL,"publication_destinations")))
				 {
					 anyInterestingPropertyChanged = true;
				 }
				SessionLog.log("generateLtRequests() - and it's content has NOT changed and it's properties has  "+ anyInterestingPropertyChanged, 2, session, getClass().getName());
			}
			if(anyInterestingPropertyChanged)
			{
				
				Vector nonMasterVec = getNonMasterInstanceIDs();
				Iterator itr = nonMasterVec.iterator();
				while(itr.hasNext())
				{
					ComponentBean nonMasterBOB = (ComponentBean)itr.next();
					RequestBean.RequestBeanFactoy.createAckRequest(session, this,nonMasterBOB.getLanguageCode(),  
							nonMasterBOB.getRegions(),nonMasterBOB.getChronicleId(),true,
							"Master properties changed, check-properties request for" + nonMasterBOB.getObjectName(),PropertiesLoader.getProperty("ADMIN_LOGIN"));               
					SessionLog.log("generateLtRequests() - re-translate-properties request for " + nonMasterBOB.getObjectName(), 2, session, getClass().getName());
	
				}
			}
			
		}
		SessionLog.log("notifyCollectionInstances() - End ", 2, session, getClass().getName());

	}
	
	/** 
	 * This method checks the exit conditions
	 * returns true iff those are fulfilled
	 * @throws DfException 
	 */
	protected boolean meetsExitConditions(int i) throws DfException, DmRepositoryException
	{
		boolean meetsExitConditions = true;
		SessionLog.log("At the beginning of meetsExitConditions() for task " + i, 2, session, getClass().getName());
		/*
		 * Let's check if it is the logged in user who is the current performer
		 */
		if (!getIsUserCurrentPerformer())
		{
			SessionLog.log("Returning false from meetsExitConditions() for task " + i
							+ " because current user is not the current Performer", 2, session, getClass().getName());
			return false;
		}
			
		// For a task other than the current one, the user must be in its performer group, unless
		// the task can be skipped or is optional.
		if (i !=  getWfTaskNo() && !canSkipTask(i) && !canBeOptionalTask(i))
			if (!isUserInPerformerGroup(i))
			{
					canNotCompleteWfInfoMsg = "You are not in the performer group of task '" + workflowBean.getTaskNames(i) + "'";
					return false;
			}
		
		if (!canExitTask(i))
		{
			SessionLog.log("Returning false from meetsExitConditions() for task " + i
	 						+ ": exit condition for this task is false. ", 2, session, getClass().getName());
		
			String msg = workflowBean.getTaskExitFailMessages(i);
			if (msg == null || msg.trim().length() < 1) // fall back to a generic message
				msg = "this document does not satisfy this task exit condition";
			canNotCompleteWfErrorMsg = "The task '" + workflowBean.getTaskNames(i) + "' can not be skipped (" + msg + ")";

			return false;
		}
		
		return meetsExitConditions;		
	}
	
	/*
	 * This method appends to allowedNextTasks the subsequent tasks the workflow may move to,
	 * stopping at the last task or at a task that can not be passed
	 */
	protected void listSubsequentTasks(int i) throws DmRepositoryException,DfException
	{
		if (workflowBean == null)
			return;
	
		try
		{
			// Walks forward from the task after i, one task per recursive call. A task that can be
			// both skipped and exited is passed over unlisted. Any other task is listed, and it
			// ends the walk unless it is optional or the user is in its performer group, and its
			// exit condition holds. Reaching the last task of the workflow also ends the walk.
			if (i < (workflowBean.getSize() -1))
			{
				i = i+1;
				if (!canSkipTask(i) || !canExitTask(i))
				{
					// Appends in the form Name','No',' so that callers can wrap the whole string
					// in quotes and split it on commas. Example for task 2 named Approve:
					// Approve','2','.
					allowedNextTasks += workflowBean.getTaskNames(i) + "','" + Integer.toString(i) + "','";
					if ( !(canBeOptionalTask(i) || isUserInPerformerGroup(i)) || !canExitTask(i))
						return;
				}
				listSubsequentTasks(i);
			}
		}
		catch(DfException e){
			throw new DmRepositoryException(SessionLog.log("Failed in listSubsequentTasks(i) - msg: " + e.getMessage(),-2, session, getClass().getName()));

		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	///                    Workflow and LifeCycle Methods
	//////////////////////////////////////////////////////////////////////////////////////
	
	/*
	 * This method delegates the current document to a user or a performer group.
	 */
    public boolean delegateTask(String delegatee, boolean isUser, String userComment, String attachmentId) 
         throws DfException, DmRepositoryException {
        
        SessionLog.log("DelegateTask() - delegatee: " + delegatee, 2, session, getClass().getName());
        
        // Delegation needs an IR-promotable document and the current performer user.
        if (!getCanDelegate()) {
            
            SessionLog.log("Exiting delegateTask because getCanDelegate() is false", 2, session, getClass().getName());
            return false;
        
        }
        
        if (!isUser) {
            // check that the group does not have only TIE/autoloader users
            if (!ConcentraUtils.isValidPerformerGroup(session, delegatee)) { 
                SessionLog.log("Return false from delegateTask(): cannot delegate to a group which has only TIE/autoloader users.", -1, session, getClass().getName());
                return false;
            }
        }
        
        // The document is promoted to IR before the stacks change.
        promoteToIR(this, getLanguageCode());
        
        String userName;
        
        if(isUser) {
            
            pushPropertyStack("wf_task_performer_user", delegatee);
            setWfDisplayUserComment(userComment, attachmentId);
            
            EventLog.insert(session, getChronicleId(), getObjectId(), getObjectName(), getImplicitVersionLabel(), 
                            "DOCWFLDLGUSR", "Current task " + getWfTaskName() + " delegated to user " + delegatee, userComment, attachmentId);
            
        } else {
            
            userName = DocbaseUtils.singleUserInGroup(session, delegatee);
            
            if( userName == null ){
                
                pushPropertyStack("wf_task_performer_user", "   ");
                
                EventLog.insert(session, getChronicleId(), getObjectId(), getObjectName(), getImplicitVersionLabel(), 
                				"DOCWFLDLGGRP", "Current task " + getWfTaskName() + " delegated to group " + delegatee, userComment, attachmentId);
            } else {
                
                pushPropertyStack("wf_task_performer_user", userName);
                
                EventLog.insert(session, getChronicleId(), getObjectId(), getObjectName(), getImplicitVersionLabel(), 
                		"DOCWFLDLGUSR", "Current task " + getWfTaskName() + " delegated to user " + userName, userComment, attachmentId);
            }
        }
        
        // Each branch above pushes exactly one user value, and this pushes one group value. The
        // user and group stacks therefore keep the same depth, and completeDelegatedTask pops them
        // in pairs. For a user delegation, the delegatee name is pushed as the group value as
        // well.
        pushPropertyStack("wf_task_performer_group", delegatee);
        setWfDisplayUserComment(userComment, attachmentId);
        
        document.save();
       	
        return true;
    }
	
	/**
	 *  This method check if the document can be delegated based on state, current performer and group
	 * @throws DfException 
	 */
	public boolean getCanDelegate() throws DfException, DmRepositoryException
	{

        if (!getCanPromoteToIR())
        {
            SessionLog.log("Document" + getObjectName() + " cannot be delegated as it cannot be promoted to IR.", 
                           2, session, getClass().getName());
            
            return false;
        }

        if ( !getIsUserCurrentPerformer()){
            SessionLog.log("Document" + getObjectName() + " cannot be delegated as user " + session.getLoginUserName() +
                           " is not the current performer user of this document.", 
                           2, session, getClass().getName());
            
            return false;
        }
        
        // The performer group stack starts with one entry for the assigned task, and each
        // delegation pushes one more. At 6 entries, which is five nested delegations, no further
        // delegation is allowed.
        if (document.getValueCount("wf_task_performer_group") >= 6){
            SessionLog.log("Document" + getObjectName() + " cannot be delegated as the maximum level of delegation has been reached.", 
                           2, session, getClass().getName());
            
            return false;
        }

        return true;
	}

	/**
	 * Method to pop the delegated user/group from the stack and move the task back to the previous performer.
	 * @return false if the current user is not the assigned performer or the object cannot be promoted to IR, otherwise true once the document properties are set
	 * @throws DfException 
	 */
	public boolean completeDelegatedTask(String userComment, String attachmentId) throws DfException, DmRepositoryException 
	{
		
		SessionLog.log("completeDelegatedTask", 2, session, getClass().getName());

		// current user is not the current performer, do not allow 
		if (!getWfTaskPerformerUser(0).equals(session.getLoginUserName()))
		{

			SessionLog.log("exit from completeDelegatedTask(). User "
					+  session.getLoginUserName() + " is not the current performer user of this document.",
					2, session, getClass().getName());
			return false;
		}
		
		// without write permission the document must already be IR
		if (getUserPermit() < 6)  
		{
			if (!getLifecycleState().equals("IR"))
				throw new DmRepositoryException(SessionLog.log("Failed in completeDelegatedTask because this document is not IR" + 
							" and the current performer user doesn't write permission.", -2, session, getClass().getName()));

			ConcentraSession adminSession = null;
			try
			{
				adminSession = ConcentraSessionManager.getAdminSession(session);
				CDocument obj = (CDocument)CBaseObjectCreator.constructExistingCBaseObject(adminSession, getObjectId());

				// check if the document was actually delegated 
				if(obj.document.getValueCount("wf_task_performer_user") <= 1) 
					throw new DmRepositoryException(SessionLog.log("Failed in completeDelegatedTask because this document was not delegated: " +
							"it has only one performer user", -2, session, getClass().getName()));
				
				obj.popPropertyStack("wf_task_performer_user");
				obj.popPropertyStack("wf_task_performer_group");
				obj.setWfDisplayUserComment(userComment, attachmentId);
				obj.document.save();
				
				// Reloads this object so that it sees what the admin session saved.
				fetch(null);

				EventLog.insert(session, getChronicleId(), getObjectId(), getObjectName(), getImplicitVersionLabel(), "DOCWFLDLGFIN", 
						"Delegated task " + getWfTaskName() + " finished and moved back to user " + getCurrentPerformerUser(),userComment, attachmentId);
				
			}
			catch (Exception e)
			{
				throw new DmRepositoryException(SessionLog.log("Failed in completeDelegatedTask. " +
						e, -2, session, getClass().getName()));
			}
			finally
			{
				if (adminSession != null)
					adminSession.release();
			}			
			
			return true;
		}
		
		if (!getCanPromoteToIR())
		{
			SessionLog.log("exiting completeDelegatedTask because cannot promote this object to IR.", 2, session, getClass().getName());
			return false;
		}
		
		promoteToIR(this, getLanguageCode());

		// A single performer user means there is nothing to pop, so the call throws.
		if (document.getValueCount("wf_task_performer_user") > 1) 
		{
			popPropertyStack("wf_task_performer_user");
			popPropertyStack("wf_task_performer_group");
			setWfDisplayUserComment(userComment, attachmentId);
			document.save();
			
			EventLog.insert(session, getChronicleId(), getObjectId(), getObjectName(), getImplicitVersionLabel(), "DOCWFLDLGFIN", 
					"Delegated task " + getWfTaskName() + " finished and moved back to user " + getCurrentPerformerUser(), userComment, attachmentId);
			return true;
		}
		
		throw new DmRepositoryException(SessionLog.log("Failed in completeDelegatedTask because this document was not delegated: " +
							"it has only one performer user", -2, session, getClass().getName()));
	}
	
	/**
	 * Complete the workflow. 
	 */
	public boolean completeWorkflow(String userComment, String attachmentId) throws DmRepositoryException, DfException {
		
	    return completeWorkflow("UIWFFINAL", userComment, attachmentId);
	}
	
	/**
	 * Completes the workflow by promoting the document to FINAL, logging the given event
	 * and updating the translation event log when the document has a translation batch.
	 */
	public boolean completeWorkflow(String eventName, String userComment, String attachmentId) throws DmRepositoryException, DfException 
	{
		SessionLog.log("completeWorkflow", 2, session, getClass().getName());

		// if task no is -1 do nothing
		if (getWfTaskNo() == -1)
		{
			SessionLog.log("exit from completeWorkflow: document " + getObject() + " is not part of a workflow", 2, session, getClass().getName());
			return false;
		}

		boolean promoted = promoteToFINAL(this, getLanguageCode());
		if (promoted)
		{
			EventLog.insert(session, getChronicleId(), getObjectId(), getObjectName(), getImplicitVersionLabel(), 
							eventName, "Current task " + getWfTaskName() + " completed and workflow completed", userComment, attachmentId);
			
			resetWorkflowProperties();
			
			String transBatchId = getTranslationBatchId();
			// The event log row is matched by object id and batch id. Failing to get the admin
			// session is printed only, and the completed workflow stays completed.
			if (transBatchId != null && transBatchId.length() > 0){
				
				ConcentraSession adminSession = null;
				IDfCollection results = null;
				
				try
				{
					adminSession = ConcentraSessionManager.getAdminSession();
					
					// Update Translation Event Log Table 
					StringBuffer sb = new StringBuffer();
					String objectId = getObjectId();
					sb.append("update dm_dbo.c_translation_event_log ");
					sb.append("set doc_final_date = Date(now), "); 
					sb.append("update_date = Date(now), ");
					sb.append("doc_translation_status = 'Concentra Final', ");
					sb.append("wf_task_performer_user = '', ");
					sb.append("doc_translation_state = 'Document Final in Concentra (t7)' ");							
					sb.append("where object_id = '" + objectId + "' and "); 
					sb.append("translation_batch_id = '" + transBatchId.replace("'", "''") + "'");
					
					results = DocbaseUtils.executeQuery(adminSession, sb.toString(), 0, "Update c_translation_event_log Table");
					
					if(results == null){
						sb.setLength(0);
						sb.append("Unable to update dm_dbo.c_translation_event_log for doc: " + objectId + " (" + getObjectName() + ")");
				        SessionLog.log(sb.toString(), 2, session, getClass().getName());
					}
				}
				catch(SessionException e){
					e.printStackTrace();
				}
				finally{
					DocbaseUtils.closeCollection(results);
					if (adminSession != null)
						adminSession.release();
				}
			}
		}
			
		return promoted;
		
	}
	
	/**
	 * Promotes this object to Final
	 * @throws DfException
	 * @throws DmRepositoryException
	 */
	@Override
	protected boolean promoteToFINAL(CDocument topLevelDoc, String topLevelDocsLanguageCode) throws DfException, DmRepositoryException
	{ 
		SessionLog.log("promoteToFINAL() - start" , 2, session, getClass().getName());
		// promoteToIR runs first. It reverts unchanged components and records the first IR date
		// before the FINAL checks.
		promoteToIR(this, getLanguageCode());
		
		if (!getIsValid())
		{
			SessionLog.log(getObjectName() + " can't be promoted to FINAL as it is invalid." , 2, session, getClass().getName());		
			canNotCompleteWfErrorMsg = "This document can not be promoted to FINAL as it is invalid.";

			return false;	
		}
	
		// A non-master can't become FINAL until the master has a non-archived FINAL version.
		if (!getIsMasterInstance() && !canPromoteNonMasterToFINAL()) 
		{
			SessionLog.log(getObjectName() + " can't be promoted to FINAL as the master instance of its collection has never been FINAL yet" , -2, session, getClass().getName());		
			canNotCompleteWfErrorMsg = "This document can not be promoted to FINAL as the master instance of its collection has never been FINAL yet";

			return false;		
		}
		
		// Manual and product setup documents skip collection notifications and LT request state
		// changes on FINAL.
		if (!(this instanceof CManualDoc || this instanceof CProductSetupDoc) )
		{
			notifyCollectionInstances(); 
			processLtRequestsFromMeToBePendingApproval();
			processLtRequestsToMe(); 
		}
		
		return super.promoteToFINAL(topLevelDoc, topLevelDocsLanguageCode);
	}
	

 	@Override
 	protected void applyRebindingRules(String newState, String previousVersionImplicitLabel, String promotableChronicleIds) throws DmRepositoryException, DfException
	{
 		/*
 		 * rebinding does not take place when a CDocument object is promoted to IR
 		 */
		if(newState.equals("IR"))
		{
		    SessionLog.log("applyRebindingRules() - skipping rebinding of <" + getObjectName() + "> - object ID: <" +
		                   getObjectId() + ">: no rebinding occurs when an object is promoted to IR" +
		                   " if it is a CDocument", 2, session, getClass().getName()); 
			return;
		}
		super.applyRebindingRules(newState, previousVersionImplicitLabel, promotableChronicleIds);
	}


	//////////////////////////////////////////////////////////////////////////////////////
	///                              Public Generic Methods
	//////////////////////////////////////////////////////////////////////////////////////
	public class ValidationResult
	{
		/**
		 * Result of checkValidity: info holds the messages to show when isValid is false.
		 */
		public boolean isValid;
		public String info = null;
		void SetResult (boolean b, String s)
		{
			isValid = b;
			info = s;
		}
	}
	/*
	 * This method pushes a value onto the property stack by inserting it at position 0
	 */
	protected void pushPropertyStack(String propertyName, String pushValue) throws DfException
	{
 			// Index 0 is the top of the stack. getCurrentPerformerUser and
 			// getCurrentPerformerGroup read index 0, so the pushed value becomes the current
 			// performer and the earlier values move down one position.
 			document.insertString(propertyName, 0, pushValue);
	}

	/*
	 * This method pops the property stack by removing the value at position 0
	 */
	public void popPropertyStack(String propertyName) throws DfException
	{
 			// Removing index 0 makes the performer who delegated the task current again.
 			document.remove(propertyName, 0);
	}
		
	/**
	 * This method checks the future disclosure properties, the required properties and whether a valid matching instance
	 * already exists in the collection.
	 * returns a result containing the status and any associated information if the object is invalid
	 * @throws DfException 
	 * @throws ValidationException 
	 * @throws DmRepositoryException 
	 */
	public ValidationResult checkValidity() throws DfException, ValidationException, DmRepositoryException
	{
		boolean isValid = true;
		ValidationResult validationResult = new ValidationResult ();
		String info = "";
			
		// In future disclosure mode 0, a future level requires a date.
		if (getFutureDisclosureMode() == 0 && getFutureDisclosureDate() == null && 
				getFutureDisclosureLevel() != null && getFutureDisclosureLevel().length() > 0) 
		{
			throw new ValidationException("Future Disclosure can't be set without Future Disclosure Date when  mode is 0.");
		}
		// A future date without a future level is rejected in every mode.
		if (getFutureDisclosureDate() != null   && (getFutureDisclosureLevel() == null || 
					getFutureDisclosureLevel().length() < 1)) 
		{	
	     	throw new ValidationException("Future Disclosure Date can not be set if Future Disclosure Level is null.");
		}

		//if Disclosure level matches future disclosure level throw exception
	    if (getFutureDisclosureLevel() != null && getFutureDisclosureLevel().length() > 0) {
	      
	    	// A future level equal to the current level would change nothing, so it is rejected.
	    	if(StringOps.compareStrings(getDisclosureLevel(), getFutureDisclosureLevel())){
	    		throw new ValidationException("Disclosure Level and Future Disclosure Level cannot have the same value.");
	        }
	    }
		
		if (getDisclosureLevel() == null || getDisclosureLevel().length() < 1)
		{
			SessionLog.log("checkValidity(): object is invalid because it doesn't have a disclosure level" , 1, session, getClass().getName());		

			// The "required properties" sentence is added once, however many required properties
			// are missing.
			if(!missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			disclosureLevelMissing = true;
			isValid = false;			
		}
		if (getRegions() == null || getRegions().length < 1)
		{
			SessionLog.log("checkValidity(): object is invalid because it doesn't have any region" , 1, session, getClass().getName());		
	
			if(!missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			regionsMissing = true;
			isValid = false;		
		}
		
	
		Date d1 = new java.util.Date();
		
		// A duplicate makes the document invalid, but it doesn't set any of the missing-property
		// flags.
		if (findValidDuplicateInCollection())
			{
				SessionLog.log("checkValidity(): object is invalid because there is already a valid matching instance in the collection" , 2, session, getClass().getName());		
				info += "There is already a document instance in this collection with the same combination of applicable 'uniqueness' property values for this content class (e.g. language and regions).";
				isValid = false;
			}
		
		Date d2 = new java.util.Date();
		long exTime = d2.getTime() - d1.getTime();
		SessionLog.log("TIME to find matching valid object = " + exTime, 2, session, getClass().getName());
		
		validationResult.SetResult(isValid, info);
		return validationResult;
	}
		 
	/*
	 * This method calls the checkValidity() of the parent Collection
	 */
	public CDocumentCollection.ValidationResult checkCollectionValidity() throws DfException, DmRepositoryException 
	{
		CDocumentCollection colObj =  (CDocumentCollection)collectionObject;
		return colObj.checkValidity();
	}

    /**
     * Returns true if the display content workflow can be advanced to the next task.
    **/
    @Override
    synchronized public boolean getCanForwardToNextTask() throws DfException, DmRepositoryException {
        if (getWfId().equals("0000000000000000")) {
            return false;
        }

        // Forwarding needs a running workflow, an IR-promotable document and a completable current
        // task.
        return (getCanPromoteToIR() && canCompleteTask(getWfTaskNo()));
    }


    //---------------------------------------------------------------------
    //
    //
    /**
    * Checks if a system object can be versioned to WIP by the current user.
    **/
    @Override
    public boolean canVersionToWIP(String performerUser) throws DfException, DmRepositoryException {
        if (!super.canVersionToWIP(performerUser))
            return false;

        if (isInIRStatus()) {
            // From IR, the user must be the performer or able to take the task from the group
            // inbox.
            if (!getIsUserCurrentPerformer() && !getCanMoveToPersonalInbox()) {
                SessionLog.log("Current user is not the current performer user and cannot move the doc to his personal inbox: canVersionToWIP = false", 2, session, getClass().getName());
                return false;
            }
        }
        else {
            // the user must be allowed to launch an update workflow in the cmg
            if (performerUser == null || performerUser.equals(""))
                performerUser = session.getLoginUserName();

            IDfCollection results = null;

            String dql = "select count(*) as nb from c_workflow wf, c_cmg cmg where  cmg.r_object_id ='" + String.valueOf(getCmgId()).replace("'", "''") + "' ";

            dql = dql + "and wf.active_for_update_flag=1 and cmg.r_object_id=wf.cmg_id and (wf.content_class=' ' or wf.content_class='" + String.valueOf(getObjectType()).replace("'", "''") + "') and  ";
            // The user must belong to the default group of the first task of an active update
            // workflow for this CMG, one that is either general (blank content class) or for this
            // content class.
            dql = dql + "any ( wf.i_position =- 1 and wf.task_default_perf_groups in (select group_name from dm_group where any i_all_users_names = '" + String.valueOf(performerUser).replace("'", "''") + "')) ";

            try {
                results = DocbaseUtils.executeQuery(session, dql, 0, "Determine if the user is able to launch an update workflow in the cmg");

                while (results.next()) {
                    if (results.getInt("nb") < 1) {
                        SessionLog.log("Returning false from canVersionToWIP() for document " + getObjectName() + " ID <" + getObjectId() + ">. User " + performerUser + " is not allowed to create a new WIP version.", 2, session, getClass().getName());
                        return false;
                    }
                }
            } catch (Exception e) {
                throw new DmRepositoryException(e.getMessage());
            }
            finally {
                DocbaseUtils.closeCollection(results);
            }
        }

        SessionLog.log("Returning true from canVersionToWIP() for document " + getObjectName() + " ID <" + getObjectId() + ">", 2, session, getClass().getName());
        return true;
    }

    private boolean isInFinalStatus() throws DfException {
        return getLifecycleState().equalsIgnoreCase("FINAL");
    }

    private boolean isInWIPStatus() throws DfException {
        return getLifecycleState().equalsIgnoreCase("wip");
    }

    private boolean isInIRStatus() throws DfException {
        return getLifecycleState().equalsIgnoreCase("IR");
    }

    // end of canVersionToWIP

    //---------------------------------------------------------------------

    //+
    //
    //  NAME    : getCanCreateWIP
    //
    //  SUMMARY : Return true if the doc can be created a WIP version of.
    //
    //-

    @Override
    synchronized public boolean getCanCreateWIP() throws DfException, DmRepositoryException {
        return (canVersionToWIP(null) && canModifyInactiveDocuments());
    }

    // end of getCanCreateWIP

    // ---------------------------------------------------------------------

    //+
    //
    //  NAME : versionTOWIP
    //
    //  SUMMARY : Ensure it is a WIP
    //
    //-
    public String versionToWIP(String componentIds, String wfId, String performerUser, String userComment) throws DfException, DmRepositoryException {
        // promote to WIP workflow and change state.
        String WIPId = null;
        String oldVersionId = getObjectId();
        IDfCollection results = null;

        SessionLog.log("versionToWIP for:" + oldVersionId + " and for components:" + componentIds, 2, session, getClass().getName());
        SessionLog.log("Current lifecycle state = " + getLifecycleState(), 2, session, getClass().getName());
        // The ids are wrapped in commas so that indexOf(id) > 0 tests membership, since a match
        // can never start at index 0. Example: "a1,b2" becomes ",a1,b2,", and indexOf("a1") is 1.
        // A null componentIds becomes ",null,".
        componentIds = "," + componentIds + ",";
        if (canVersionToWIP(performerUser)) {
            // Without a performer, the task first moves to the current user's personal inbox.
            if (performerUser == null) {
                moveToPersonalInbox();
            }

            document.checkout();
            IDfVersionPolicy versionPolicy = document.getVersionPolicy();

            String majVersion= versionPolicy.getNextMajorLabel();

            String newVersion="";

            if(isInIRStatus())
            {
                newVersion="";
            }

            if (isInFinalStatus()) {
                // Only a FINAL source gets the next major version label on the new version. From
                // IR, the check-in carries only the CURRENT symbolic label.
                newVersion = majVersion + ",";
                // LT requests from this chronicle that were pending approval go back to "Source
                // not Final", because the source is being reworked.
                processLtRequestsFromMeToBeSourceNotFinal();
            }

            document.setString("log_entry", "Created by CDocument: versionToWIP");
            // checkin(false, ...) releases the lock. The returned id is the new version, while
            // document still stands for the version that was checked out, so the new version is
            // loaded on its own below.
            IDfId newSysObjId = document.checkin(false, newVersion + "CURRENT");
            document.save();
            WIPId = newSysObjId.getId();

            CDocument WIPAsCDocument =(CDocument)CBaseObjectCreator.constructExistingCBaseObject(session,WIPId);
            EventLog.insert(session, getChronicleId(), WIPId, getObjectName(), WIPAsCDocument.getImplicitVersionLabel(), "OBJVERSION", "New WIP version created", null, null);
            contentTouched();

            // The lifecycle state is cleared on the new version so that promoteToWIP sets it from
            // scratch.
            WIPAsCDocument.setLifecycleState("");
            // reset the archived_flag on the new WIP version
            WIPAsCDocument.document.setBoolean("archived_flag", false);
            WIPAsCDocument.save();

            // With no wfId, the new version restarts the workflow that this version runs.
            if (wfId == null)
                wfId = getWfId();

            WIPAsCDocument.promoteToWIP(null, wfId, performerUser, userComment);

            // If the old version was FINAL, after promoting the new version to WIP,
            // set WIP variables to null.
            if (getLifecycleState().equals("FINAL")) {
                // getLifecycleState here reads this older version, which keeps its state. The
                // translation batch id of the new version is therefore reset only when a FINAL
                // document is reworked.
                WIPAsCDocument.resetDocumentProperties();
            }
            WIPAsCDocument.save();
            // The older version gives up its workflow properties; resetWorkflowProperties saves
            // it.
            resetWorkflowProperties();

            // If the old version was FINAL, save null variables.
            if (getLifecycleState().equals("FINAL")) {
                document.save();
            }

            SessionLog.log("WIP version of this object created old id " + document.getObjectId().getId() + " new id: " + WIPId + " chroncile id: " + WIPAsCDocument.getChronicleId(), 2, session, getClass().getName());


            SessionLog.log("Loading new containment Ids", 2, session, getClass().getName());
            // Lists the new version's containments, leaving out any that point back at its own
            // chronicle.
            String dql = "select distinct r_object_id, parent_id, component_id, version_label from dmr_containment where parent_id ='" + String.valueOf(WIPId).replace("'", "''") + "' and component_id <> '" + String.valueOf(WIPAsCDocument.getChronicleId()).replace("'", "''") + "'";

            try {
                results = DocbaseUtils.executeQuery(session, dql, 3, "DQL query to fetch containments for new WIP version");

                while (results.next()) {
                    // skip children already bound to WIP
                    if (results.getString("version_label").equals("WIP")) {
                        SessionLog.log("Child bound to WIP, skipping", 2, session, getClass().getName());
                        continue;
                    }

                    SessionLog.log("Child found and is:" + results.getString("version_label") + " i_chronicle_id:" + results.getString("component_id"), 2, session, getClass().getName());

                    CBaseObject componentAsBaseObject = null;

                    IDfDocument childComponent = (IDfDocument) DocbaseUtils.getObjectByQualification(session, " c_base_object (ALL) where i_chronicle_id = '" + String.valueOf(results.getString("component_id")).replace("'", "''") + "' and any r_version_label = '" + String.valueOf(results.getString("version_label")).replace("'", "''") + "'", "Query to get child object");

                    // A containment whose component no longer exists is logged and left as it is.
                    if (childComponent == null) {
                        SessionLog.log("in versionToWIP() - component referenced in containment <" + results.getString("component_id") + "> cannot be found", -2, session, getClass().getName());
                        continue;
                    }
                    componentAsBaseObject = CBaseObjectCreator.constructExistingCBaseObject(session, childComponent.getObjectId().getId());

                    // version the component to WIP as well if it is allowed and the component list includes it
                    if (componentAsBaseObject.canVersionToWIP(performerUser) && (componentIds.indexOf(childComponent.getObjectId().getId())> 0) ) {
                        SessionLog.log("Component to be wipped as well (recursive): ", 2, session, getClass().getName());
                        String bindToId = componentAsBaseObject.versionToWIP(componentIds);

                        SessionLog.log("Component WIP created old id: " + childComponent.getObjectId().getId() + " new id:" + bindToId, 2, session, getClass().getName());
                        String newContainmentId = results.getString("r_object_id");
                        IDfContainment newContainment = (IDfContainment) session.getObject(new DfId(newContainmentId));
                        newContainment.setString("version_label", "WIP");
                        SessionLog.log("buffer 7:" + session.getMessage(1), 2, session, getClass().getName());
                        newContainment.save();
                        SessionLog.log("buffer10:" + session.getMessage(1), 2, session, getClass().getName());
                        continue;
                    }

                    // otherwise rebind the component to its symbolic version label
                    SessionLog.log("Component Object can not be Wipped or has not been requested to be, setting binding to component to symbolic version label (lifecyclestate)" , 2, session, getClass().getName());
                    String rebindLabel = componentAsBaseObject.getLifecycleState();
                    if (!rebindLabel.equals("WIP")) {
                        // A requested child that couldn't be versioned is bound to WIP if the
                        // current user already owns a WIP version of it.
                        if(componentIds.indexOf(childComponent.getObjectId().getId()) > 0) {
                            // Check whether there is any wip that is not yet in our view
                            // to bind to.
                            IDfDocument potentialBind = (IDfDocument) DocbaseUtils.getObjectByQualification(session, "c_base_object (all) where i_chronicle_id = '" + String.valueOf(componentAsBaseObject.getChronicleId()).replace("'", "''") + "' and owner_name = USER and lifecycle_state = 'WIP'  and r_object_type = 'c_base_object' ", "Query to determine if the current user  owns the WIP version of the component " + componentAsBaseObject.getObject());
                            if (potentialBind != null) {
                                rebindLabel = "WIP";
                                SessionLog.log("Found a WIP to rebind: " + session.getMessage(1), 2, session, getClass().getName());
                            }
                        }
                        // FINAL children of type c_base_object in the same CMG are bound to IR
                        // instead of FINAL.
                        if ("FINAL".equals(rebindLabel) && (componentAsBaseObject.getCmgId().equals(this.getCmgId())) && ("c_base_object".equals(componentAsBaseObject.getObjectType()) )) {
                            // components of the same cmg with object type c_base_object are bound to IR instead of FINAL
                            rebindLabel = "IR";
                        }

                    }

                    SessionLog.log("Child object: name <" + componentAsBaseObject.getObjectName() + ">, cmg ID <" + componentAsBaseObject.getCmgId() + ">, object Type <" + componentAsBaseObject.getObjectType() + ">", 2, session, getClass().getName());
                    SessionLog.log("Parent object:name <" + getObjectName() + ">, cmg ID <" + getCmgId() + ">", 2, session, getClass().getName());

                    SessionLog.log("New binding is " + rebindLabel, 2, session, getClass().getName());
                    String newContainmentId = results.getString("r_object_id");
                    IDfContainment newContainment = (IDfContainment) session.getObject(new DfId(newContainmentId));
                    newContainment.setString("version_label", rebindLabel);
                    SessionLog.log("buffer 10Jan1: bound back to :" + componentAsBaseObject.getLifecycleState() + " message:" + session.getMessage(1), 2, session, getClass().getName());

                    newContainment.save();
                    SessionLog.log("buffer 10Jan2:" + session.getMessage(1), 2, session, getClass().getName());
                }
            } catch (Exception e) {
                throw new DmRepositoryException(SessionLog.log("Document cannot be WIPped due to error: " + e.getMessage(), -2, session, getClass().getName()));
            }
            finally {
                DocbaseUtils.closeCollection(results);
            }
        } else {
            SessionLog.log("versionToWIP error, not in valid state " + oldVersionId, -2, session, getClass().getName());
        }

         return WIPId;
    }

    /**
    * Deletes the object. This implementation ensures that all content-server references
    * are deleted.
    * Uses calling method to determine if delete all versions or 'abort' workflow
    *
    * @throws DmRepositoryException if the object cannot be deleted.
    */
    @Override
    protected void deleteObject( String userComment, String attachmentId, boolean deleteAllVersions) throws DmRepositoryException {
        IDfCollection results = null;

        try {
            SessionLog.log("deleteObject", 2, session, getClass().getName());
            // we need objectId before destroying this object.
            String currentId = document.getObjectId().getId();
            String chronId = getChronicleId();
            String title = getFullTitle();
            String objectName = getObjectName();
            String version = getImplicitVersionLabel();
            String wfName = getWfName();

            // Only the latest version is deleted, and only when it isn't FINAL. For any other
            // version this method does nothing.
            if (document.getLatestFlag() && !getLifecycleState().equals("FINAL")) {
                // if this is a master instance, ensure nothing references it but itself
                if (getIsMasterInstance()) {
                  // The inner subquery doesn't depend on v1. When this chronicle has a FINAL
                  // version the count is 0 and deletion goes ahead. Otherwise any other chronicle
                  // in the collection blocks deleting this master.
                  String dql = "select count(*) as nb from dm_dbo.c_base_object_view v1 where not exists (select 1 from  dm_dbo.c_base_object_view v2 where v2.i_chronicle_id = '" + String.valueOf(getChronicleId()).replace("'", "''") + "' and r_version_label = 'FINAL') and col_id = '" + String.valueOf(getColId()).replace("'", "''") + "' and i_chronicle_id<>'" + String.valueOf(getChronicleId()).replace("'", "''") + "'";
                  results = DocbaseUtils.executeQuery(session,dql,0,"Determine if this master instance can be deleted.");
                  while (results.next()){
                    int nb = results.getInt("nb");
                    if (nb > 0) {
                      throw new DmRepositoryException(SessionLog.log("Document " + getObjectName() + ", ID <" + getObjectId() + "> can't be deleted. Deleting it would delete the master of its collection. Please 1st change the master of this collection on the collection page before deleting this document.", -2, session, getClass().getName()));
                    }
                  }
                  results.close();
                }
                IDfDocument myObject = (IDfDocument) session.getObject(new DfId(currentId));
                String previousId = "";
                boolean cont = true;
                // Walks back along the version tree from the latest version, deleting each version
                // and its direct components. It stops at the root (the antecedent is the null id
                // or the version itself), at a FINAL version, or after one pass when
                // deleteAllVersions is false.
                while (cont) {
                    previousId = myObject.getAntecedentId().getId();
                    SessionLog.log("About to delete " + myObject.getObjectId().getId() + " called: " + myObject.getObjectName(), 2, session, getClass().getName());
                    String delChronicleId = myObject.getChronicleId().getId();
                    String delObjectId = myObject.getObjectId().getId();
                    String delObjectName = myObject.getObjectName();
                    String delVersion = myObject.getImplicitVersionLabel();

                    // abort container requests involving me
                    ConcentraUtils.abortLtRequestsFromMe(session, delObjectId, delChronicleId, delObjectName, false);

                    // collect my direct components
                    Vector directChildren = new Vector();
                    // Component ids are read before destroy(), because the query joins on this
                    // parent's containments.
                    String dql = "select distinct b.r_object_id as r_object_id from  c_base_object (all) b, dmr_containment c where b.i_chronicle_id = c.component_id and any b.r_version_label = c.version_label and  c.parent_id = '" + String.valueOf(delObjectId).replace("'", "''") + "' and  b.r_object_id <> '" + String.valueOf(delObjectId).replace("'", "''") + "' ";
                    results = DocbaseUtils.executeQuery(session,dql,0,"Query to get direct Components of the object" );
                    while(results.next())
                        directChildren.add(results.getString("r_object_id"));
                    results.close();

                    myObject.destroy();

                    EventLog.insert(session, delChronicleId, delObjectId, delObjectName, delVersion, "OBJDELETED", "Version " + delVersion + " physically deleted", userComment, attachmentId);
                    // ---------------------------------------------------------
                    // Remove the collection
                    // ---------------------------------------------------------
                    deleteCollection();
                    // ---------------------------------------------------------

                    SessionLog.log("Starting to delete direct components " + delObjectId, 2, session, getClass().getName());
                    Enumeration currentChildren = directChildren.elements();
                    while (currentChildren.hasMoreElements()) {
                        try {
                            CBaseObject component = CBaseObjectCreator.constructExistingCBaseObject(session, (String) currentChildren.nextElement());
                            if (component == null) {
                                continue;
                            } else {
                                 // A failure while deleting one component is logged, and the
                                 // remaining components and versions are still processed.
                                 component.deleteObject(userComment,attachmentId,deleteAllVersions);
                            }
                        } catch (Exception e) {
                            SessionLog.log("EXCEPTION, ARH: Failed in deleteObject() deleting components: " + e.getMessage() + " if you see this REPORT IT TO THE DEV TEAM. CRITICAL ERROR. see rest of log for the context.", -2, session, getClass().getName());
                        }
                    }
                    SessionLog.log("done with direct components " + delObjectId, 2, session, getClass().getName());

                    if (deleteAllVersions) {
                        if (currentId.equals(previousId) || previousId.equals("0000000000000000")) {
                            cont = false;
                        } else {
                            SessionLog.log("Getting Next Id to delete.. was: " + currentId + " next: " + previousId, 2, session, getClass().getName());
                            myObject = (IDfDocument) session.getObject(new DfId(previousId));
                            if (myObject.getString("lifecycle_state").equals("FINAL")) {
                                cont = false;
                            } else {
                                currentId = previousId;
                            }
                        }
                    } else {
                        cont = false;
                    }
                }//end while - aborting all objects in a chronicle thread
                IDfDocument lastVersion = (IDfDocument) DocbaseUtils.getObjectByQualification(session, " c_base_object (all) where i_chronicle_id ='" + String.valueOf(chronId).replace("'", "''") + "'  and any r_version_label ='FINAL'", "Query to get the last FINAL version");
                if(lastVersion != null){
                  // Once its later versions are gone, the last FINAL version gets the WIP, IR and
                  // CURRENT labels back and is the current version again.
                  lastVersion.mark("WIP,IR,CURRENT");
                  lastVersion.save();
                }
                else{
                  //this Object is not yet FINAL , deallocate the name.
                  String qry = "delete from dm_dbo.c_object_names where r_object_id = '"+ String.valueOf(chronId).replace("'", "''") + "' and object_name = '"+ String.valueOf(objectName).replace("'", "''") +"'";
                  // A chronicle that never reached FINAL gives its object name back, so the name
                  // can be used again.
                  DocbaseUtils.executeQueryRowCount(session,qry,"deallocate object name");
                }
                // Delete the pending replace document relation created during the workflow.
                if(userComment != null && !"".equals(userComment)){
                  title += " - "+ userComment;
                }
                EventLog.insert(session, chronId, currentId, objectName, version, "DOCWFLABORTD", "Workflow " + wfName + " aborted during task " + wfName + " and WIP and IR versions deleted.", title, attachmentId);
                String dql = "delete from dm_dbo.c_document_relations where source_chronicle_id = '"+ String.valueOf(chronId).replace("'", "''") +"' and relation_type='"+ "will replace" +"'";
                results = DocbaseUtils.executeQuery(session,dql,0,"Remove any pending replace document existing document relations");
                results.next();
                // The first column of the delete result holds the number of rows removed.
                int rowsInvolved = results.getInt(results.getAttr(0).getName());
                results.close();
                SessionLog.log("Successfully removed "+rowsInvolved+" document Notification from doc "+ chronId + " as workflow has been aborted.",2,session,getClass().getName());

            }
        }
        catch (DfException e) {
            throw new DmRepositoryException(SessionLog.log("Failed in deleteObject(): " + e.getMessage(), -2, session, getClass().getName()));
        }
        catch (DmRepositoryException e) {
            throw new DmRepositoryException(SessionLog.log("Failed in deleteObject(): " + e.getMessage(), -2, session, getClass().getName()));
        }
        finally {
            DocbaseUtils.closeCollection(results);
        } // end deleteObject

    }//end of deleteObject

    //+
    //
    //  NAME        : isDuplicateInstance
    //  DESCRIPTION : Determine if the current CDocument is a duplicate master
    //                Only applies if the current object is a master.
    //-
    public boolean isDuplicateInstance() throws DmRepositoryException, DfException {
        return findValidDuplicateInCollection();
    }

    //+
    //
    //  NAME        : promoteToIR
    //
    //  SUMMARY     : Reverts unchanged components, records the first IR
    //                on the link requests and promotes the document to IR.
    //
    //-
    @Override
    protected void promoteToIR(CDocument topLevelDoc, String topLevelDocsLanguageCode) throws DfException, DmRepositoryException {
        SessionLog.log("Starting promoteToIR of a document" + objectId, 2, session, getClass().getName());

        SessionLog.log("First reverting any unchanged components", 2, session, getClass().getName());
        IDfCollection result = null;

        try {
            // Unchanged components are reverted before the IR promotion. Any failure aborts the
            // promotion with a DmRepositoryException.
            ConcentraUtils.revertToSourceInstances(session, objectId);
        } catch (Exception e) {
            SessionLog.log("An exception occurred whilst promotingtoIR in revertToSourceInstances()" + e.getMessage(), 2, session, getClass().getName());
            e.printStackTrace();
            throw new DmRepositoryException(SessionLog.log("An exception occurred whilst promotingtoIR in revertToSourceInstances(): " + e.getMessage(), -2, session, getClass().getName()));
        }
        try {

            ConcentraUtils.revertToPreviousVersions(session, this, 0);
        } catch (Exception e) {
            SessionLog.log("An exception occurred while promotingtoIR in revertToPreviousVersions()" + e.getMessage(), 2, session, getClass().getName());
            e.printStackTrace();
            throw new DmRepositoryException(SessionLog.log("An exception occurred whilst promotingtoIR in revertToPreviousVersions(): " + e.getMessage(), -2, session, getClass().getName()));

        }
        // Only requests whose first IR date is still unset are updated, so each request records
        // the first IR and user once.
        String dql = "update c_lt_request object set target_first_ir_date=Date(now) ,set target_first_ir_user='" + String.valueOf(session.getLoginUserName()).replace("'", "''") + "' ";
        dql = dql + "where col_id = '" + String.valueOf(getColId()).replace("'", "''") + "'  and target_id = '" + String.valueOf(getChronicleId()).replace("'", "''") + "' and target_first_ir_date is nulldate";
        try {
            result = DocbaseUtils.executeQuery(session, dql, 0, "Update c_lt_request");
            result.close();
        } catch (Exception e) {
            throw new DmRepositoryException(SessionLog.log("Failed to update c_lt_request due to error: " + e.getMessage(), -2, session, getClass().getName()));
        }

        SessionLog.log("calling normal promote to IR", 2, session, getClass().getName());
        super.promoteToIR(topLevelDoc, topLevelDocsLanguageCode);
        SessionLog.log("Ending promoteToIR of a document" + objectId, 2, session, getClass().getName());
    }// end of promoteToIR for CDocument

    //+
    //
    //  NAME        : deriveTaskDueDate
    //
    //  SUMMARY     : Derives a due date for the given task #.
    //
    //-
    protected void deriveTaskDueDate(int taskNumber) throws DfException, DmRepositoryException {
        // Get the WF definition.

        if (workflowBean == null)
            throw new DmRepositoryException(SessionLog.log("in deriveTaskDueDate() - workflowBean is null", -2, session, getClass().getName()));

        // Counts the due date in business days. Each day of the duration is walked on a scratch
        // calendar. A step starting on a Sunday adds 1 extra day, and any step starting on or
        // landing on a Saturday adds 2. The total is then added to the current date. Example:
        // started on a Friday with a duration of 1, the step lands on Saturday and adds 2, so the
        // total is 3 and the task is due on Monday. Started on a Wednesday with a duration of 2,
        // the total stays 2 and the task is due on Friday.
        int daysDuration = workflowBean.getTaskMaxDurations(taskNumber);
        int totalDuration = 0;

        //For tasks with no due dates
        if (daysDuration == 0) {
            // A maximum duration of 0 means the task has no due date, and any earlier due date is
            // cleared.
            setWfTaskDueDate(null);
        } else {
            // process the weekend logic here
            Calendar tempCal = Calendar.getInstance();

            for (int i = 0; i < daysDuration; i++) {
                // see if today is saturday, then we must add 2 extra days
                if (tempCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    // A Saturday start jumps to Monday before the day is counted. Example: a
                    // Saturday start with a duration of 1 adds 2 here and 1 below, so the total is
                    // 3 and the task is due on Tuesday.
                    totalDuration += 2;
                    tempCal.add(Calendar.DAY_OF_MONTH, 2);
                }

                // see if today is sunday, then we must add 1 extra day
                else if (tempCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    totalDuration += 1;
                    tempCal.add(Calendar.DAY_OF_MONTH, 1);
                }

                // now increment the duration value and advance the day one business day forward
                totalDuration++;
                tempCal.add(Calendar.DAY_OF_MONTH, 1);

                //now check to see if tomorrow is going to be a Saturday which means we have to add two days then
                if (tempCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    // Landing on Saturday after a counted day jumps straight to Monday, so the
                    // counted end day is always a weekday.
                    totalDuration += 2;
                    tempCal.add(Calendar.DAY_OF_MONTH, 2);
                }
            }

            // now here we add the days to today's date as per the total estimated duration

            tempCal = Calendar.getInstance();
            tempCal.add(Calendar.DAY_OF_MONTH, totalDuration);
            setWfTaskDueDate(tempCal.getTime());
        }
        // end else
    }

    // end of Set Task Due Date


    //+
    //
    //  NAME        : getWfHighPriorityTask
    //
    //  SUMMARY     : Returns whether the current task has high priority.
    //
    //-
    synchronized public boolean getWfHighPriorityTask() throws DfException {
        return document.getBoolean("wf_high_priority_flag");
    }


    //+
    //
    //  NAME        : setWfHighPriorityTask()
    //
    //  SUMMARY     : Setting of value, get is public ONLY
    //-
    synchronized protected void setWfHighPriorityTask(boolean highPriority) throws DfException {
        document.setBoolean("wf_high_priority_flag", highPriority);
    }


    //+
    //  NAME        : getWfTaskDueDate
    //
    //  SUMMARY     : Returns the due date of the current task.
    //-
    synchronized public Date getWfTaskDueDate() throws DfException {
        Date dueDate = document.getTime("wf_task_due_date").getDate();
        return dueDate;
    } //end of getWfTaskDueDate

    synchronized protected void setWfTaskDueDate(Date dueDate) throws DfException {
        document.setTime("wf_task_due_date", dueDate == null? null : new DfTime(DFCNiceDate.format(dueDate), "yyyy/mm/dd hh:mi:ss"));
    }


    synchronized public int getWfTaskNo() throws DfException {
        return document.getInt("wf_task_no");
    } //end of getWfTaskNo

    synchronized protected void setWfTaskNo(int taskNo) throws DfException {
        document.setInt("wf_task_no", taskNo);
    }

    //+
    //  NAME        : getWfTaskPerformerGroups
    //-
    synchronized public String[] getWfTaskPerformerGroups() throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document, "wf_task_performer_group");
    }

    /** Sets all the groups associated with the workflow. */
    protected synchronized void setWfTaskPerformerGroups(String[] groups)
            throws DfException {
        DocbaseUtils.setRepeatingString(document, "wf_task_performer_group",
                groups);
    }

    /**
     * Gets the performer group at a particular index in the repeating string
     * list.
     */
    public synchronized String getWfTaskPerformerGroup(int index)
            throws DfException {
        return document.getRepeatingString("wf_task_performer_group", index);
    }

    /**
     * Sets the performer group at a particular index in the repeating string
     * list.
     */
    protected synchronized void setWfTaskPerformerGroup(int index, String value)
            throws DfException {
        document.setRepeatingString("wf_task_performer_group", index, value);
    }

    /** Gets all the current performer users associated with the workflow. */
    public synchronized String[] getWfTaskPerformerUsers() throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document,
                "wf_task_performer_user");
    }

    /** Sets all the Performer Users possible */
    protected synchronized void setWfTaskPerformerUsers(String[] users)
            throws DfException {
        DocbaseUtils.setRepeatingString(document, "wf_task_performer_user",
                users);
    }

    /** Gets the task performer user at a particular index of an array. */
    protected synchronized String getWfTaskPerformerUser(int index)
            throws DfException {
        return document.getRepeatingString("wf_task_performer_user", index);
    }

    /** Sets the task performer user at a particular index of an array. */
    protected synchronized void setWfTaskPerformerUser(int index, String value)
            throws DfException {
        document.setRepeatingString("wf_task_performer_user", index, value);
    }

    /**
     * Gets the current group to perform the document.
     */
    public synchronized String getCurrentPerformerGroup() throws DfException {
        return getWfTaskPerformerGroup(0);
    }

    /** Gets the performer user. Only the first one in the array is used. */
    public synchronized String getCurrentPerformerUser() throws DfException {
        return getWfTaskPerformerUser(0);
    }

    /** Gets the starting date. */
    public synchronized Date getWfTaskStartDate() throws DfException {
        Date date = document.getTime("wf_task_start_date").getDate();
        return date;
    }

    /**
     * Sets the start date.
     * 
     * @param date
     */
    protected synchronized void setWfTaskStartDate(Date date)
            throws DfException {
        document
                .setTime(
                        "wf_task_start_date",
                        date == null ? null : new DfTime(DFCNiceDate
                                .format(date), "yyyy/mm/dd hh:mi:ss"));
    }

    /** Gets the workflow name. */
    public synchronized String getWfName() throws DfException {
        if (workflowBean != null) {
            return workflowBean.getName();
        } else {
            return "";
        }
    }

    /** Gets the description */
    public synchronized String getWfDescription() throws DfException {
        if (workflowBean != null) {
            return workflowBean.getDescription();
        } else {
            return "";
        }
    }

    /** Gets the current task description for the current task number. */
    public synchronized String getWfTaskDescription() throws DfException {
        if (workflowBean != null) {
            return workflowBean.getTaskDescriptions(getWfTaskNo());
        } else {
            return "";
        }
    }

    /**
     * Returns the max duration for the current task. If there is no workflow
     * then -1 is returned.
     */
    public synchronized int getWfTaskMaxDuration() throws DfException {
        if (workflowBean != null) {
            return workflowBean.getTaskMaxDurations(getWfTaskNo());
        } else {
            return -1;
        }
    }

    /** Gets the error msg as to why the user can not complete this workflow */
    public synchronized String getCanNotCompleteWfErrorMsg()
            throws DfException {
        return canNotCompleteWfErrorMsg;
    }

    /**
     * Gets the information msg as to why the user can not complete this
     * workflow
     */
    public synchronized String getCanNotCompleteWfInfoMsg() throws DfException {
        return canNotCompleteWfInfoMsg;
    }

    /** Gets the task exit message indicating which rules were not met */
    public synchronized String getWfCurrentTaskExitMsg() throws DfException {
        return currentTaskExitFailMsg;
    }

    /**
     * Gets the task failing conditions ... that is what is failing for an exit
     * condition to be met
     */
    public synchronized String getWfCurrentTaskExitFailingConditionsMsg()
            throws DfException {
        return currentTaskExitFailingConditionsMsg;
    }

    /**
     * Returns true if we are using a group inbox (true even if there is only one
     * user in this group - so does not check for more than one group user).
     */
    public synchronized boolean getIsInGroupInbox() throws DfException,
            DmRepositoryException {
        // True only when the user is in the current group and no performer user is set.
        boolean isInGroup = DocbaseUtils.isUserInGroup(session,
                getCurrentPerformerGroup(), knownGroupsUserBelongsTo,
                knownGroupsUserDoesNotBelongTo);
        if (isInGroup && getWfTaskPerformerUser(0).equals("   ")) {
            return true;
        }
        return false;
    }

    /** Gets the task name for the current task number. */
    public synchronized String getWfTaskName() throws DfException,
            DmRepositoryException {
        if (workflowBean != null) {
            // A task number past the workflow size throws.
            if (getWfTaskNo() >= workflowBean.getSize()) {
                throw new DmRepositoryException(SessionLog.log(
                        "in getWfTaskName() task number: <" + getWfTaskNo()
                                + "> exceeds array size: <"
                                + workflowBean.getSize() + ">",
                        -2, session, this.getClass()
                                .getName()));
            }

            return workflowBean.getTaskNames(getWfTaskNo());
        } else
            return "";
    }

    /**
     * Returns the exit condition for the current task on the document's
     * workflow. Returns empty string if there is no exit condition.
     */
    public synchronized String getCurrentWfTaskExitCondition()
            throws DfException, DmRepositoryException {
        if (workflowBean != null) {
            if (getWfTaskNo() >= workflowBean.getSize()) {
                throw new DmRepositoryException(SessionLog.log(
                        "in getWfTaskName() task number: <" + getWfTaskNo()
                                + "> exceeds array size: <"
                                + workflowBean.getSize() + ">",
                        -2, session, this.getClass()
                                .getName()));
            }

            return workflowBean.getTaskExitConditions(getWfTaskNo());
        } else
            return "";
    }

    /**
     * Returns the skip condition for the current task on the document's
     * workflow. Returns empty string if there is no skip condition.
     */
    public synchronized String getCurrentWfTaskSkipCondition()
            throws DfException, DmRepositoryException {
        if (workflowBean != null) {
            if (getWfTaskNo() >= workflowBean.getSize()) {
                throw new DmRepositoryException(SessionLog.log(
                        "in getWfTaskName() task number: <" + getWfTaskNo()
                                + "> exceeds array size: <"
                                + workflowBean.getSize() + ">",
                        -2, session, this.getClass()
                                .getName()));
            }

            return workflowBean.getTaskSkipConditions(getWfTaskNo());
        } else
            return "";
    }

    /**
     * Returns the optional condition for the current task on the document's
     * workflow. Returns empty string if there is no optional condition.
     */
    public synchronized String getCurrentWfTaskOptionalCondition()
            throws DfException, DmRepositoryException {
        if (workflowBean != null) {
            if (getWfTaskNo() >= workflowBean.getSize()) {
                throw new DmRepositoryException(SessionLog.log(
                        "in getWfTaskName() task number: <" + getWfTaskNo()
                                + "> exceeds array size: <"
                                + workflowBean.getSize() + ">",
                        -2, session, this.getClass()
                                .getName()));
            }

            return workflowBean.getTaskOptionalConditions(getWfTaskNo());
        } else
            return "";
    }

    /**
     * Returns the number of tasks in this document's workflow, or -1 if the
     * document has no workflow.
     */
    public synchronized int getWfSize() throws DfException,
            DmRepositoryException {
        if (workflowBean != null) {
            return workflowBean.getSize();
        } else
            return -1;
    }

    /** Gets the user's comment. */
    public synchronized String getWfDisplayUserComment() throws DfException {
        return document.getString("wf_display_user_comment");
    }

    /**
     * Sets the user's comment, for either the creator of the document, or the
     * current workflow user.
     */
    protected synchronized void setWfDisplayUserComment(String userComment,
            String attachId)
            throws DfException {

        // An empty or blank comment is stored as null, not as an empty string. Example: "  ok "
        // with an attachment gives "ok (See attachment)"; no text with an attachment gives "(See
        // attachment)".
        String comment = null;

        // Setting the comment to null instead of empty string if the
        // comment is empty
        if (userComment != null && userComment.trim().length() > 0) {
            comment = userComment.trim();
        }

        if (attachId != null && attachId.length() > 0) {
            if (comment != null && comment.length() > 0) {
                comment = comment + " (See attachment)";
            } else {
                comment = "(See attachment)";
            }
        }
        document.setString("wf_display_user_comment", comment);
        return;
    }

    /**
     * returns true if the current date/time is greater than the due date
     */
    public synchronized boolean getIsTaskLate() throws DfException {
        boolean isLate = false;

        if (getWfTaskDueDate() != null) {
            if (getWfTaskDueDate().getTime() < (new Date()).getTime()) {
                isLate = true;
            }
        }
        return isLate;
    }

    /**
     * Retains the current task: stores the user comment on the document
     * (through an admin session if the user lacks the permission) and logs
     * that the document is kept in the user's personal inbox.
     */
    public void retainTask(String comp_sticky_comments,
            String comp_sticky_attachId) throws DmRepositoryException,
            DfException {
        CDocument obj = null;
        // Below write permission, the comment is saved through an admin session, then this object
        // is reloaded.
        if (getUserPermit() < 6) {
            ConcentraSession adminSession = null;

            try {

                adminSession = ConcentraSessionManager
                        .getAdminSession(session);

                // First we need to repopulate "obj" to current document on
                // which we're working
                obj = (CDocument) CBaseObjectCreator
                        .constructExistingCBaseObject(adminSession,
                                getObjectId());

                obj.setWfDisplayUserComment(comp_sticky_comments,
                        comp_sticky_attachId);
                obj.save();
                SessionLog.log("retainTask (in admin session) for "
                        + obj.getObjectId(), 2, adminSession,
                        this.getClass().getName());
            } catch (Exception ex) {
                throw new DmRepositoryException(
                        SessionLog
                                .log(
                                        "Failed in retainTask (trying to use admin session when user has no permission on doc). "
                                                + ex, -2,
                                        session, this.getClass().getName()));
            } finally {
                if (adminSession != null) {
                    adminSession.release();
                }
            }
            fetch(null);
        } else {
            SessionLog.log("retainTask normal for " + getObjectId(),
                    2, session, this.getClass().getName());
            setWfDisplayUserComment(comp_sticky_comments, comp_sticky_attachId);

            save();
        }

        EventLog.insert(session, getChronicleId(), getObjectId(),
                getObjectName(), getImplicitVersionLabel(),
                "DOCWFLTSKRTN", "Current task " + getWfTaskName()
                        + " retained and document kept in personal inbox of user "
                        + session.getLoginUserName(), comp_sticky_comments,
                comp_sticky_attachId);
    }

    /**
     * sets workflow related properties to default.
     * 
     * @throws DmRepositoryException
     */
    protected void resetWorkflowProperties() throws DmRepositoryException {
        SessionLog.log("resetting workflow properties", 2,
                session, this.getClass().getName());
        try {
            // Reloads the stored values first, so the save below doesn't write stale values.
            document.fetch(null);
            setWfId("0000000000000000"); // breaks link to the workflow
            // definition object
            setWfHighPriorityTask(false); // remove priority setting
            setWfTaskNo(-1); // cancel workflow
            setWfTaskPerformerGroups(null);
            setWfTaskPerformerUsers(null);
            setWfTaskStartDate(null);
            setWfTaskDueDate(null);
            setWfDisplayUserComment(null, null);

            document.save();

        } catch (DfException ex) {
            throw new DmRepositoryException(
                    SessionLog.log("Error resetting workflow properties - msg: "
                            + ex.getMessage(), -2,
                            session, this.getClass().getName()));
        }
    }

    /**
     * Method responsible for setting document properties to default values.
     * 
     * @throws DmRepositoryException
     */
    protected void resetDocumentProperties() throws DmRepositoryException,
            DfException {
        setTranslationBatchId("0000000000000000");
    }

    /**
     * Aborts the workflow: fails if another document is waiting for a
     * non-final component of this one, otherwise removes the components from
     * the pending list, deletes the object and marks its translation event log
     * entries as aborted.
     * 
     */
    public void abortWorkflow(String comments, String attachId)
            throws DmRepositoryException, DfException {
        SessionLog.log("abortWorkflow", 2, session, this
                .getClass().getName());
        String batchId = getTranslationBatchId();
        String objectId = getObjectId();

        IDfCollection phantomTestCollection = null;
        String parentDocId_PendingComp = null;
        String parentDocName_PendingComp = null;

        // for each component that is not final, we need to make sure no other
        // document is waiting for it. If one is, then the user will get a
        // message saying that they should abort the workflow for that
        // document first.
        Iterator itr = getComponents().iterator();

        while (itr.hasNext()) {
            ComponentBean docComp = (ComponentBean) itr.next();

            // The first pass only checks. Nothing changes until every non-FINAL component has
            // passed, so a refused abort leaves the pending lists as they were.
            if (!"FINAL".equals(docComp.getLifecycleState())) {
                // my current lifecycle state, so make sure no one is waiting
                // for me
                String compColId = docComp.getColId();
                String compLanguageCode = docComp.getLanguageCode();
                String dql = "select distinct object_name, r_object_id from dm_dbo.c_base_object_view "
                        + "where PENDING_COMPONENT_COL_IDS='"
                        + compColId
                        + "' and language_code ='"
                        + compLanguageCode
                        + "'";

                try {
                    phantomTestCollection = DocbaseUtils
                            .executeQuery(
                                    session,
                                    dql,
                                    0,
                                    "DQL query to find out if anyone is waiting for me to become bindable to");

                    while (phantomTestCollection.next()) {
                        parentDocId_PendingComp = phantomTestCollection
                                .getString("r_object_id");
                        // so we know if the parent waiting for me is the same
                        // as my parent
                        if (!parentDocId_PendingComp
                                .equals(docComp.getParentId())) {
                            // not my parent, so must be someone else waiting
                            // for me, so it is a problem so populate the error
                            // message
                            parentDocName_PendingComp = phantomTestCollection
                                    .getString("object_name");
                        }
                    }
                    phantomTestCollection.close();

                } catch (Exception ex) {
                    throw new DmRepositoryException(
                            SessionLog
                                    .log(
                                            "Failed to bind to the current object due to error: "
                                                    + ex.getMessage(),
                                            -2,
                                            session, this.getClass().getName()));
                }
                // parentDocName_PendingComp is only ever set, never reset. Once one component has
                // another document waiting for it, the abort is refused.
                if (parentDocName_PendingComp != null) {
                    // we have a non parent is waiting for me, so throw
                    // exception
                    throw new DmRepositoryException(
                            SessionLog
                                    .log(
                                            "Can not abort Workflow on this document "
                                                    + this.getObjectName()
                                                    + ", because there is another document "
                                                    + parentDocName_PendingComp
                                                    + " who is waiting for a component  "
                                                    + docComp.getObjectName()
                                                    + " in this document to become available. "
                                                    + "Abort its workflow first.",
                                            -1,
                                            session, this.getClass().getName()));
                }
            }
        }
        // The second pass runs only after all the checks, so components leave the pending list
        // just before the object is deleted.
        itr = getComponents().iterator();

        while (itr.hasNext()) {
            ComponentBean docComp = (ComponentBean) itr.next();

            if (!"FINAL".equals(docComp.getLifecycleState())) {
                // not in FINAL lifecycle, so remove from pending list at the
                // last possible moment
                docComp.removeFromLtPendingList(session);
            }
        }
        // Deletes every non-FINAL version of the chronicle, back to the last FINAL one.
        deleteObject(comments, attachId, true);

        if (batchId != null && batchId.length() > 0) {
            // mark the translation event log entries of this document as
            // aborted
            ConcentraSession adminSession = null;
            try {
                adminSession = ConcentraSessionManager
                        .getAdminSession(session);
                StringBuffer query = new StringBuffer();
                query.append("update dm_dbo.c_translation_event_log ");
                query.append("set update_date = Date(now), ");
                query.append("doc_translation_status = 'Concentra Aborted', ");
                query.append("wf_task_performer_user = '' ");
                query.append("where object_id = '" + objectId + "' and ");
                query.append("translation_batch_id = '" + batchId + "'");
                phantomTestCollection = DocbaseUtils.executeQuery(
                        adminSession, query.toString(),
                        0,
                        "Update c_translation_event_log Table");

                if (phantomTestCollection == null) {
                    query.setLength(0);
                    query
                            .append("Unable to update dm_dbo.c_translation_event_log for doc: "
                                    + objectId
                                    + " ("
                                    + this.getObjectName() + ")");

                    SessionLog.log(query.toString(), 2,
                            session, this.getClass().getName());
                }
            } catch (SessionException se) {

                se.printStackTrace();
            } finally {

                DocbaseUtils.closeCollection(phantomTestCollection);
                phantomTestCollection = null;
                if (adminSession != null) {
                    adminSession.release();
                }
            }

        }// End if (translation_batchId...
    }

    /**
     * Moves the document on by one step: completes the workflow if possible,
     * otherwise completes a delegated task, otherwise forwards to the last of
     * the subsequent tasks.
     * 
     */
    public boolean pushWorkflowAsFarAsPossible(String userComments)
            throws DfException, DmRepositoryException {
        return pushWorkflowAsFarAsPossible("UIWFFINAL",
                userComments, null);
    }

    /**
     * Moves the document on by one step: completes the workflow if possible,
     * otherwise completes a delegated task, otherwise forwards to the last of
     * the subsequent tasks.
     * 
     */
    public boolean pushWorkflowAsFarAsPossible(String userComments,
            String attachId) throws DmRepositoryException, DfException {
        return pushWorkflowAsFarAsPossible(
                "UIWFFINAL", userComments,
                attachId);
    }

    /**
     * Moves the document on by one step: completes the workflow if possible,
     * otherwise completes a delegated task, otherwise forwards to the last of
     * the subsequent tasks. Returns true if the document was moved on.
     * 
     */
    public boolean pushWorkflowAsFarAsPossible(String workflowEvent,
            String userComment, String attachId)
            throws DmRepositoryException, DfException {
        boolean forward = false;
        if (getLifecycleState().equals("FINAL")) {
            SessionLog.log("Exit from pushWorkflowAsFarAsPossible(). "
                    + "Workflow of " + getObjectName()
                    + " is already completed.", 2, session, this
                    .getClass().getName());
            return false;
        }
        // Only the top-of-stack performer user may push the workflow.
        if (!getWfTaskPerformerUser(0).equals(session.getLoginUserName())) {
            SessionLog.log("exit from completeDelegatedTask(). User "
                    + session.getLoginUserName()
                    + " is not the current performer user of this document.",
                    2, session, this.getClass().getName());
            return false;
        }
        String theNextTask;

        try {
            checkCanPromoteToIR(getObjectId(), true, true, null);

            // Tries, in order: completing the workflow, finishing a delegated task, forwarding to
            // the last reachable task.
            if (getCanCompleteWorkflow()) {
                if (completeWorkflow(workflowEvent, userComment, attachId)) {
                    SessionLog.log("Workflow of " + getObjectName()
                            + " successfully completed.", 2,
                            session, this.getClass().getName());

                    forward = true;
                } else {
                    SessionLog.log("Failed to complete workflow for document "
                            + getObjectName(), -1, session, this
                            .getClass().getName());
                }
                // trying to complete a workflow if it is a delegated task, just
                // call complete delegated
            } else if (getIsDelegatedTask()) {
                if (completeDelegatedTask(userComment, attachId)) {
                    SessionLog.log("Delegated task completed for document "
                            + getObjectName(), 2, session, this
                            .getClass().getName());

                    forward = true;
                } else {
                    SessionLog
                            .log(
                                    "Failed to complete delegated task for document "
                                            + getObjectName(),
                                    -1, session, this.getClass()
                                            .getName());
                }
            } else { // not trying for forwarding to completed workflow status,
                // just forward to next object
                String nextPossibleTasks = "'" + getWfSubsequentTasks() + "'";
                // getWfSubsequentTasks returns the form Name1','1','Name2','2',' and it is wrapped
                // in quotes here. Example: 'Review','1','Approve','2','' splits on commas into
                // 'Review', '1', 'Approve', '2' and ''. The bare '' token is skipped, and every
                // other token is stripped of its quotes and overwrites theNextTask. Only the last
                // one, 2, survives, so the document goes to the last task listSubsequentTasks
                // listed.
                StringTokenizer objectToken = new StringTokenizer(
                        nextPossibleTasks, ",");
                theNextTask = "";
                String tmp;
                while (objectToken.hasMoreTokens()) {
                    tmp = objectToken.nextToken();
                    if (!"''".equals(tmp)) {
                        theNextTask = tmp.substring(1, tmp.length() - 1);
                    }
                }

                // With no listed task, theNextTask stays "" and the method returns false without
                // moving the document.
                if (theNextTask != null && !"".equals(theNextTask)
                        && !"''".equals(theNextTask)) {
                    SessionLog
                            .log(
                                    "Forwarding through tasks to: "
                                            + nextPossibleTasks + " ("
                                            + theNextTask + ")",
                                    2, session, this.getClass()
                                            .getName());

                    if (toNextTask(theNextTask, false, userComment,
                            attachId)) {
                        SessionLog.log("Forwarded through to" + " task"
                                + theNextTask, 2, session, this
                                .getClass().getName());

                        forward = true;
                    } else {
                        SessionLog.log("Failed to forward to subsequent"
                                + " task" + theNextTask, -1,
                                session, this.getClass().getName());
                    }
                } else {
                    SessionLog.log("Failed to find subsequent task",
                            2, session, this.getClass().getName());
                }
            }
            return forward;
        } catch (DfException ex) {
            throw new DmRepositoryException(SessionLog.log(
                    "Error in pushWorkflowAsFarAsPossible(): "
                            + ex.getMessage(), -2,
                    session, this.getClass().getName()));
        } catch (DmRepositoryException ex) {
            throw new DmRepositoryException(SessionLog.log(
                    "Error in pushWorkflowAsFarAsPossible(): "
                            + ex.getMessage(), -2,
                    session, this.getClass().getName()));
        }

    }

    /**
     * Creates a copy of the object and returns the newly created object.
     * 
     * @param copyContent
     *            Set to false only if we don't want to copy content to the new
     *            object.
     * @param copyComponents
     *            Only applies to regular copies: if we don't want to copy over
     *            the components
     * @param newInstance
     *            Creates another instance of the file in the collection
     * @param cmgId
     *            The new CMG.
     * @param wfId
     *            The id of the workflow the copy must be attached to
     * @param performerUser
     *            The user to whom to assign the copy
     * @param requestorName
     *            The initial requestor of the copy
     * @param projectId
     *            The newly selected project
     * @param language
     *            the selected language for the copy
     * @param regions
     *            repeating property selected for the copy
     * @param comments
     *            user comments
     * @param cleanContent
     *            if we should strip comments out of the doc and components
     * @param isTranslation
     *            Set to true if we are creating the copy as a translation. This
     *            allows us to correctly label a file subtype as trans_wip.
     */
    public CDocument createCopy(boolean copyContent, boolean copyComponents,
            boolean newInstance, String cmgId, String wfId,
            String performerUser, String requestorName, String projectId,
            String language, String[] regions, String comments,
            boolean cleanContent, boolean resetContentValidFlag,
            boolean isTranslation) throws DmRepositoryException, DfException,
            ValidationException {
        SessionLog.log("At the begining of createCopy for object "
                + getObjectName(), 2, session, this.getClass()
                .getName());

        // saveAsNew makes the copy; the rest of the method adjusts it.
        String newObjectId = saveAsNew(copyComponents);
        String sourceId = "0000000000000000";
        // Adding events for when objects are being created

        CDocument newObject = (CDocument) CBaseObjectCreator
                .constructExistingCBaseObject(session, newObjectId);

        // A copy that isn't a new instance gets its own collection and is its master. An instance
        // stays in this collection with this document as source.
        if (!newInstance) // new collection
        {
            String newColId = ((CDocumentCollection) collectionObject)
                    .createCopy();
            newObject.setColId(newColId);
            newObject.collectionObject = (CDocumentCollection) CBaseObjectCollectionCreator
                    .constructExistingCBaseObjectCollection(session, newColId);
            newObject.setColMasterId(newObject.getObjectId());

            newObject.save();
            EventLog.insert(session, newObjectId, newObjectId, newObject
                    .getObjectName(), newObject.getImplicitVersionLabel(),
                    "OBJCREATED", "New WIP "
                            + newObject.getObjectType() + " created", "Copy of "
                            + this.getObjectName(), null);
        } else {
            sourceId = getObjectId();
            EventLog.insert(session, newObjectId, newObjectId, newObject
                    .getObjectName(), newObject.getImplicitVersionLabel(),
                    "OBJINSTANCE", "New WIP instance created in"
                            + " existing collection.", null, null);
        }

        // so that when we populate the new copy, we can set the object_name to
        // be what it was for the original file
        String originalFilename = null;
        // also make sure that the original doc id is set.
        String originalDocId = null;
        String originalSystem = null;

        // Without content, the copy has no components, image size values or wrapped format, and
        // keeps no original name, id or system.
        if (!copyContent) {
            // Removing all the components & content of the object, as well as
            // setting various properties back to default
            newObject.removeAllComponents();
            newObject.removeContent();
            newObject.setPixelHeight(0);
            newObject.setPixelWidth(0);
            newObject.setDpiResolution(0);
            newObject.setWrappedComponentFormat("");
        } else {
            originalFilename = getObjectName();
            originalDocId = getOriginalDocId();
            originalSystem = getOriginalSystem();
        }
        // Keeps this project only when it applies to the new CMG. Otherwise the copy gets the null
        // project.
        if (projectId == null) {

            // if there is no project ID, reset it when the current project
            // does not apply to the new CMG
            CDocumentValidator validator = (CDocumentValidator) ValidatorCreator
                    .constructNewValidator(getObjectType());

            try {
                validator.validateProject(session, cmgId, getProjectId());
                projectId = getProjectId();
            } catch (ValidationException ve) {
                // exception thrown if the project used for this object fails
                // to apply to the CMG of the new object
                projectId = "0000000000000000";
                SessionLog.log("Project was reset on new copy <"
                        + getObjectName() + "> as project with ID <"
                        + getProjectId() + "> does not "
                        + "apply to the selected CMG", 2,
                        session, this.getClass().getName());
            }
        }

        // if we are creating an instance, then true reuse, and don't worry
        // about making sure all the regions are applicable - otherwise, we need
        // to unset them
        if (!newInstance) {
            // Regions are filtered to the new CMG only for copies with their own collection.
            regions = ConcentraUtils.returnApplicableRegions(session, regions,
                    cmgId, getObjectType());
        }

        if (performerUser == null) {
            performerUser = session.getLoginUserName();
        }

        if (requestorName == null) {
            requestorName = session.getLoginUserName();
        }

        // Setting properties for the newly created object
        if (!newObject.setPropertiesToNewCopy(sourceId, language, cleanContent,
                cmgId, wfId, projectId, regions, originalFilename,
                originalDocId, originalSystem, performerUser, comments,
                requestorName, resetContentValidFlag, this.getObjectName())) {
            return null;
        }

        // The owner is set after setPropertiesToNewCopy, which promotes the copy to WIP.
        newObject.setOwnerName(session.getLoginUserName());

        newObject.document.setBoolean("is_translation_flag",
                isTranslation);
        newObject.save();

        return newObject;
    }

    /**
     * does stuff related to translation batch processing if the workflow task
     * performer user is tied to a BCH
     * 
     * @param performerUser
     * @param fromLanguageCode
     * @throws DfException
     * @throws DmRepositoryException
     */
    public void putInTranslationBatchIfTIE(String performerUser,
            String fromLanguageCode) throws DfException, DmRepositoryException {
        // language_code attribute is appropriate target language
        if (ConcentraUtils.isTieUser(session, performerUser)) {
            String projectName = ConcentraUtils.getProjectName(session,
                    getProjectId());
            String batchId = ConcentraUtils.findBatchId(session, performerUser,
                    fromLanguageCode, getLanguageCode(), this.getCmgId(), this
                            .getProjectId(), projectName);
            setTranslationBatchId(batchId);

            TranslationBatchBean transBatch = new TranslationBatchBean(session,
                    batchId);
            EventLog.insert(session, getChronicleId(), getObjectId(),
                    getObjectName(), getImplicitVersionLabel(),
                    "OBJBCHADD", "Object added to translation batch"
                            + " sequence " + transBatch.getSequenceNumber()
                            + " of project " + projectName,
                    "Performer user:" + transBatch.getPerformerUser()
                            + ", source language: "
                            + transBatch.getSourceLanguage()
                            + ", target language: "
                            + transBatch.getTargetLanguage(), null);
        }
    }

    /**
     * Returns the projects that apply to the document's CMG (plus the
     * document's own project), each as "cmgid','id','name','" appended in one
     * string.
     */
    public String getCmgprojectRelationship() throws DfException,
            DmRepositoryException {
        String cmgProjectRel = "";
        IDfCollection collection = null;

        // Lists the projects that apply to the CMG and are active, plus the document's own project
        // even when inactive, as long as it still applies to the CMG.
        String selQuery = "select distinct r_object_id as val, name as label from c_project where any applicable_cmg_ids ='"
                + getCmgId()
                + "' and ((inactive_date is  nulldate or inactive_date> date(today)) "
                + "or r_object_id='" + getProjectId() + "') order by 2";

        try {
            // projects
            collection = DocbaseUtils
                    .executeQuery(session, selQuery, 0,
                            "Get projects that apply to cmg");

            while (collection.next()) {
                // Each project adds three quoted fields. Example: cmgid','<id>','<name>','.
                cmgProjectRel += "cmgid','";
                cmgProjectRel += collection.getString("val") + "','";
                cmgProjectRel += collection.getString("label") + "','";
            }

            collection.close();
        } catch (Exception ex) {
            throw new DmRepositoryException(
                    SessionLog
                            .log(
                                    "Failed to get the project that applies to the CMG due to error:"
                                            + ex.getMessage(),
                                    -2, session, this
                                            .getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(collection);
        }
        return cmgProjectRel;
    }

    public abstract boolean getDisplayExtraProperties();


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

        // Document-level event names are switched to their collection-level counterparts, because
        // the notified documents are affected through shared collection properties.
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
        // Selects the non-archived FINAL versions in the collection. i_position -1 keeps one row
        // per object although r_version_label repeats.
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
                // For automatic collection updates, a document whose object name equals this one's
                // gets no event.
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

        // A valid FINAL document may not be saved into an invalid state. Any other document may,
        // and its valid_flag is then simply set to false.
        if(!docRes.isValid && getValidFlag() && getLifecycleState().equals("FINAL")) {
            SessionLog.log("Cannot save document: saving this document would make this valid FINAL document invalid, which is not allowed." , 2, session, getClass().getName() );
            canSaveDoc = false;
        }

        // A valid collection may not be made invalid, whatever the document's lifecycle state.
        if(!colRes.isValid && getCollectionValidFlag()) {
            SessionLog.log("Cannot save document: saving this document would make this valid collection invalid, which is not allowed." , 2, session, getClass().getName() );
            canSaveCol = false;
        }

        if(canSaveDoc && canSaveCol) {
            setValidFlag(docRes.isValid);
            setCollectionValidFlag(colRes.isValid);

            save();
            SessionLog.log("Document "+ getObjectName()+", ID = <"+getObjectId()+"> saved in the docbase", 2, session, getClass().getName());
            // These texts hold what the setters recorded for this save. An empty text means that
            // side had no change and writes no event.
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
                // A second save stores the property update date and user set just above.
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
            // Extra events are written only when the version carries the FINAL label.
            if( (docPropUpdated || colPropUpdated ) && StringOps.inArray(getVersionLabel(), "FINAL") ) {
                String msg = docChanges;
                if(!msg.equals("") && !colChanges.equals("")) {
                    msg +=". "+colChanges;
                } else {
                    msg +=colChanges;
                }

                // An archived document, a change limited to collection properties, or an empty
                // event name gets the generic DOCFNLDIRUPD event with the combined change text.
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
                    // When this document already got its own event, it is left out of the
                    // collection-wide notification.
                    notifyFinalInstances(true,colChanges,eventName);
                } else { //no current doc affected
                    notifyFinalInstances(false,colChanges,eventName);
                }
            }
        } else {
            if (!canSaveDoc && !canSaveCol) {
                String info = "";
                // Avoids repeating a message. When the collection info equals the document info,
                // is null, or is contained in it, only the document info is shown.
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
        // A duplicate is another chronicle in the same collection that has a WIP, IR or FINAL
        // version, a valid_flag of 1 and the same instance key. Versions of this chronicle never
        // count.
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

        // pos is looked up in the shrinking vector, so the audience, release date and expiry date
        // vectors stay aligned. Example: audiences [A,B,C] with B not allowed removes index 1 from
        // all three.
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
            // A null disclosure level makes setAudiences use the current one. The dates are set
            // after the audiences, because their count must match the new audience count.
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
        // The first version of a chronicle has an object id equal to its chronicle id.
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
        // Counts non-archived FINAL versions of the master chronicle.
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
     // Throws when there is no performer. When the performer is the current user, nothing changes.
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
        // Only WIP, non-duplicate components owned by the current user change owner. The document
        // itself is handled when it appears in the list.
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
        // Takes the latest of the six update dates.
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
        // Updatable when the only language code is EN_US, or when the document's own language is
        // EN_US. Example: codes {EN_US} gives true; codes {FR_FR} with language FR_FR gives false;
        // codes {FR_FR, EN_US} with language EN_US gives true.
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
        // Doubles single quotes for a DQL string literal. Example: O'Brien becomes O''Brien.
        return value == null ? null : value.replace("'", "''");
    }

}
