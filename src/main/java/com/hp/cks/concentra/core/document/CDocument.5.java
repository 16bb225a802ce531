package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.ltRequest.RequestBean;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionException;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;
import java.util.Date;
import java.util.Iterator;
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

public abstract class CDocument extends CBaseObject
{
	protected String 			allowedNextTasks = "";
	protected String 			canNotCompleteWfErrorMsg= "";
	protected String 			canNotCompleteWfInfoMsg= "";
	protected boolean 			missingRequiredProperties = false;
	protected boolean 			regionsMissing = false;
	protected boolean 			disclosureLevelMissing = false;
	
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
			  if (idfDocumentPreviousFINAL.getTime("content_update_date").compareTo(document.getTime("content_update_date")) != 0)
			  {
				  contentChanged = true;
				  SessionLog.log("generateLtRequests() - and it's content has changed  "+ getObjectName(), 2, session, getClass().getName());
			  }
		  }
		 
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
			if (i < (workflowBean.getSize() -1))
			{
				i = i+1;
				if (!canSkipTask(i) || !canExitTask(i))
				{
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
				if(obj.document.getValueCount("wf_task_performer_user") <= 0) 
					throw new DmRepositoryException(SessionLog.log("Failed in completeDelegatedTask because this document was not delegated: " +
							"it has only one performer user", -2, session, getClass().getName()));
				
				obj.popPropertyStack("wf_task_performer_user");
				obj.popPropertyStack("wf_task_performer_group");
				obj.setWfDisplayUserComment(userComment, attachmentId);
				obj.document.save();
				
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

		if (document.getValueCount("wf_task_performer_user") > 0) 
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
		promoteToIR(this, getLanguageCode());
		
		if (!getIsValid())
		{
			SessionLog.log(getObjectName() + " can't be promoted to FINAL as it is invalid." , 2, session, getClass().getName());		
			canNotCompleteWfErrorMsg = "This document can not be promoted to FINAL as it is invalid.";

			return false;	
		}
	
		if (!getIsMasterInstance() && !canPromoteNonMasterToFINAL()) 
		{
			SessionLog.log(getObjectName() + " can't be promoted to FINAL as the master instance of its collection has never been FINAL yet" , -2, session, getClass().getName());		
			canNotCompleteWfErrorMsg = "This document can not be promoted to FINAL as the master instance of its collection has never been FINAL yet";

			return false;		
		}
		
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
 			document.insertString(propertyName, 0, pushValue);
	}

	/*
	 * This method pops the property stack by removing the value at position 0
	 */
	public void popPropertyStack(String propertyName) throws DfException
	{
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
			
		if (getFutureDisclosureMode() == 0 && getFutureDisclosureDate() == null && 
				getFutureDisclosureLevel() != null && getFutureDisclosureLevel().length() > 0) 
		{
			throw new ValidationException("Future Disclosure can't be set without Future Disclosure Date when  mode is 0.");
		}
		if (getFutureDisclosureDate() != null   && (getFutureDisclosureLevel() == null || 
					getFutureDisclosureLevel().length() < 1)) 
		{	
	     	throw new ValidationException("Future Disclosure Date can not be set if Future Disclosure Level is null.");
		}

		//if Disclosure level matches future disclosure level throw exception
	    if (getFutureDisclosureLevel() != null && getFutureDisclosureLevel().length() > 0) {
	      
	    	if(StringOps.compareStrings(getDisclosureLevel(), getFutureDisclosureLevel())){
	    		throw new ValidationException("Disclosure Level and Future Disclosure Level cannot have the same value.");
	        }
	    }
		
		if (getDisclosureLevel() == null || getDisclosureLevel().length() < 1)
		{
			SessionLog.log("checkValidity(): object is invalid because it doesn't have a disclosure level" , 1, session, getClass().getName());		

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
	
}
