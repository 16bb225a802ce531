package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.admin.AdminUtils;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.ltRequest.RequestBean;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DateOps;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * CDocument represents a Concentra Document.
 */
public abstract class CDocument extends CBaseObject {

	/**
	 * Failure message for the current task exit
	 */
	protected String currentTaskExitFailMsg = "";

	/**
	 * Failure messages for the current task exit, built from the explicit
	 * exit condition messages whose conditions are not satisfied
	 */
	protected String currentTaskExitFailingConditionsMsg = "";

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
		promoteToIR(this, getLanguageCode());
		SessionLog.log("toNextTask - forwardTask: " + forwardTaskNo,
				2, session, getClass().getName());

		setWfTaskNo(nextTaskNo);
		setWfHighPriorityTask(isPriority);
		Date now = new Date();
		setWfTaskStartDate(now);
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
		String userName = DocbaseUtils.singleUserInGroup(session, nextPerformerGroup);
		if (userName == null) {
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

}
