package com.hp.cks.concentra.core.ltRequest;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

/***
 * RequestExtBean - This class represents a controller interface for the
 * ltRequest object associated with a given Documentum content object. It
 * includes mapping of getter/setter and central session access through a single
 * object reference.
 * 
 */
public class RequestExtBean {
	/**
	 * Repository type name used to create a new object when no object exists yet for a request.
	 */
	static final String TYPE_REQUEST_EXT = "c_lt_request_ext";

	// Session used for all repository access
	ConcentraSession cSession = null;

	/**
	 * Get the reference to the Concentra session
	 * 
	 * @return
	 */
	public ConcentraSession getSession() {
		return this.cSession;
	}

	/**
	 * Method description: Sets the Concentra session instance to be used
	 * 
	 * @param cSession
	 */
	public void setSession(ConcentraSession cSession) {
		this.cSession = cSession;
	}

	// Documentum object belonging to this object
	IDfPersistentObject requestExtObject = null;
	final DateFormat DFCNiceDate = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");
	/**
	 * Set only when internalCreate makes a fresh object; cleared after a successful save.
	 */
	boolean newObject = false;
	boolean isValid = true;
	String statusMessage = "ERROR";
	String auditComment = "";
	private String newRequestComment = "";

	/**
	 * Empty private constructor should never be called
	 */
	private RequestExtBean() {
		// This constructor should not be used.. empty body.
	}

	/**
	 * @param concentraSession
	 */
	private RequestExtBean(ConcentraSession concentraSession) {
		// Leaves the repository object null; internalSearch or internalCreate must run before any
		// getter or setter is used.
		this.cSession = concentraSession;
	}

	/****
	 * Contructor to take a c_lt_request_ext object id and return an object
	 * representing it
	 * 
	 * @param concentraSession
	 * @param objectId
	 *            The c_lt_request_ext object ID which can be used with
	 *            session.getObject()
	 * @throws DmRepositoryException
	 */
	private RequestExtBean(ConcentraSession concentraSession,
			String objectId) throws DmRepositoryException,
			DfException {

		this.cSession = concentraSession;

		// Validate the submission
		if (objectId == null) {
			// Null is rejected on its own first, so the length check below cannot throw
			// NullPointerException.
			throw new DmRepositoryException(SessionLog
					.log(
							"Failed in RequestExtBean() constructor - c_lt_request_ext ID is null",
							-2, cSession, getClass()
									.getName()));
		}
		// Only a 16-character ID reaches getObject; any other value fails here with a logged
		// message.
		if (objectId.equals("") || objectId.equals("0000000000000000")
				|| objectId.length() != 16) {
			throw new DmRepositoryException(SessionLog
					.log(
							"Failed in RequestExtBean() constructor - c_lt_request_ext ID is invalid: <"
									+ objectId + ">", -2,
							this.cSession, getClass().getName()));
		}
		try {

			// A DfException from the lookup is rethrown as DmRepositoryException, so callers of
			// this constructor see the repository exception.
			requestExtObject = cSession
					.getObject(new DfId(
							objectId));

		} catch (DfException e) {
			throw new DmRepositoryException(SessionLog
					.log(
							"Failed in RequestExtBean() constructor - msg: "
									+ e.getMessage(), -2,
							cSession,
							getClass()
									.getName()));

		}

	}

	/**
	 * Factory for RequestExtBean instances, either from an existing object or
	 * by creating a new one.
	 */
	public static class RequestExtBeanFactoy {

		/**
		 * Constructs an existing request ext object from its object id
		 * 
		 * @param session -
		 *            Concentra session to use
		 * @param objectId -
		 *            ID of c_lt_request_ext object to be instantiated
		 * @return - A RequestExtBean in context of session passed in
		 * @throws DfException - An exception thrown from the dfc
		 */
		public static RequestExtBean constructExistingRequestExt(
				ConcentraSession session,
				String objectId) throws DfException,
				DmRepositoryException {
			// The constructors are private, so these factory methods are the only way to obtain a
			// bean.
			return new RequestExtBean(session, objectId);
		}

		/**
		 * Constructs a request ext object from the request id it belongs to
		 * 
		 * @param session
		 * @param requestId
		 * @return
		 * @throws DfException
		 */
		public static RequestExtBean constructExistingRequestExtFromRequest(
				ConcentraSession session,
				String requestId) throws DfException,
				DmRepositoryException {

			RequestExtBean bean = new RequestExtBean(session);
			// If no object matches the request ID, the bean comes back with no object; check
			// hasObject() before calling getters.
			bean.internalSearch(requestId);
			return bean;
		}

		/**
		 * Reuses the object already mapped to requestId if there is one, otherwise creates one;
		 * either way the fields are overwritten and saved before returning.
		 */
		public static RequestExtBean createNewRequestExt(
				ConcentraSession session, String requestId,
				String targetProjectId, String targetCmgId,
				String targetWfId, String performerUser,
				String userDecisions) throws DfException,
				DmRepositoryException {

			RequestExtBean aNewRequest = new RequestExtBean(session);

			String requestType = "";
			String requestState = "";

			aNewRequest
					.internalCreate(requestId, targetProjectId,
							targetCmgId, targetWfId,
							performerUser, userDecisions);
			// Commits immediately, so a reused object has its old values replaced in the
			// repository.
			aNewRequest.save();

			return aNewRequest;

		}

	}

	// // NON-STATIC METHODS ////

	/**
	 * Escapes single quotes for use inside a quoted DQL literal.
	 */
	private static String escapeDqlLiteral(String value) {
		// Doubles single quotes, so a'b becomes a''b and cannot end the quoted literal early. Null
		// is returned unchanged and becomes the text null when concatenated.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * This method executes a search based on the request ID passed in. If a
	 * match is found an object is instantiated over the matching request
	 * 
	 * @param requestId
	 * @throws DfException
	 * @throws DmRepositoryException
	 */
	private void internalSearch(String requestId) throws DfException,
			DmRepositoryException {
		try {
			SessionLog.log(
					"ltRequestExt - search for request Id: <"
							+ requestId + ">.", 1,
					this.cSession, getClass().getName());

			// The request ID is concatenated into the DQL qualification, so it must go through
			// escapeDqlLiteral.
			String findExistingRequestDQL = "c_lt_request_ext where request_id = '"
					+ escapeDqlLiteral(requestId) + "'";

			IDfId requestExtId = DocbaseUtils
					.getIdByQualification(
							this.cSession,
							findExistingRequestDQL,
							"checkDuplicateRequest() getIdByQualification dql");

			// A null result or a null ID means no match; requestExtObject keeps its previous
			// value, which is null for a fresh bean.
			if (requestExtId != null && !requestExtId.isNull())
				requestExtObject = this.cSession
						.getObject(requestExtId);

		}

		catch (DfException e) {
			SessionLog
					.log(
							"search() for ltRequestExt - DfException searching new request ext for request Id: <"
									+ requestId
									+ e.getMessage(),
							-2,
							this.cSession, getClass()
									.getName());
			// Rethrown unchanged after logging, unlike the constructor, which wraps lookup
			// failures.
			throw e;
		} finally {

		}
	}

	/**
	 * 
	 * This method results in either a creation of a new object if the request
	 * was not already mapped to one or in an existing object being used but
	 * populated with the passed in values It will over-write existing values
	 * with the new parameters It will not therefore be able to remove a
	 * previous value A different creator should be used for that
	 * 
	 * @param requestId
	 * @param targetProjectId
	 * @param targetCmgId
	 * @param targetWfId
	 * @param performerUser
	 * @param userDecisions
	 * @throws DfException
	 * @throws DmRepositoryException
	 */
	private void internalCreate(String requestId,
			String targetProjectId, String targetCmgId,
			String targetWfId, String performerUser,
			String userDecisions) throws DfException,
			DmRepositoryException {
		try {
			SessionLog
					.log(
							"ltRequestExt - create for request Id: <"
									+ requestId + ">.", 1,
							this.cSession, getClass()
									.getName());

			// First check if an object already exists for this request
			String findExistingRequestDQL = "c_lt_request_ext where request_id = '"
					+ escapeDqlLiteral(requestId) + "'";

			IDfId requestExtId = DocbaseUtils
					.getIdByQualification(
							this.cSession,
							findExistingRequestDQL,
							"checkDuplicateRequest() getIdByQualification dql");

			// An existing object for this request is reused; a new one is created only when none
			// was found.
			if (requestExtId != null && !requestExtId.isNull())
				requestExtObject = this.cSession
						.getObject(requestExtId);

			if (requestExtObject == null) {

				requestExtObject = this.cSession
						.newObject(TYPE_REQUEST_EXT);

				// Not yet saved to the repository
				this.newObject = true;
			}

			// Setup the default information
			setInfo("Accepted");
			setRequestId(requestId);

			// These fields are overwritten on a reused object too. Nothing here clears a field
			// that is not passed in.
			setTargetCmgId(targetCmgId);
			setTargetProjectId(targetProjectId);
			setTargetWorkflowId(targetWfId);
			setUserDecision(userDecisions);
			setTargetWorkflowTaskPerformer(performerUser);

			SessionLog.log("RequestExtBean.create()", 2,
					this.cSession, getClass().getName());

		}

		catch (DfException e) {
			SessionLog
					.log(
							"create() for ltRequestExt - DfException creating new request ext for request Id: <"
									+ requestId
									+ e.getMessage(),
							-2,
							this.cSession, getClass()
									.getName());
			throw e;
		} finally {

		}

	}

	/**
	 * Commits any outstanding changes for this object
	 * 
	 * @param auditComment
	 * @throws DfException
	 * @throws DmRepositoryException
	 */
	public void save(String auditComment) throws DfException,
			DmRepositoryException {
		this.auditComment = auditComment;
		this.save();
	}

	/****
	 * Commits any outstanding changes for this object
	 * 
	 * @return the object id
	 * @throws DfException
	 * @throws DmRepositoryException
	 */
	private String save() throws DfException,
			DmRepositoryException {
		String objectId;

		try {
			// If the save fails, newObject stays true and the DfException is rethrown as
			// DmRepositoryException.
			requestExtObject.save();
			SessionLog.log("save() of requestExt object completed", 2,
					this.cSession, getClass().getName());
			// No longer a brand new object
			this.newObject = false;
			objectId = getObjectId();

		} catch (DfException e) {
			throw new DmRepositoryException(
					SessionLog
							.log(
									"save() for ltRequestExt - DfException saving request ext object - msg: "
											+ e.getMessage(),
									-2,
									this.cSession,
									getClass().getName()));
		}
		return objectId;
	}

	// #######
	// ########## DELETE() ##########
	// ###########
	/***
	 * Deletes this repository object.
	 * 
	 * If no object was set, no delete action is performed. No exception
	 * occurs.
	 * 
	 * @throws DfException
	 * @throws DmRepositoryException
	 * 
	 */
	public void delete() throws DfException,
			DmRepositoryException {
		// Only do if the object exists
		if (requestExtObject != null) {
			// getObjectId runs before destroy, so a failure reading the ID aborts the delete.
			SessionLog.log(
					"RequestExt has been requested to be deleted."
							+ getObjectId(), 2,
					this.cSession, getClass().getName());
			// Permanently delete the object
			requestExtObject.destroy();
		}
	}

	// #########################
	// ########## GETTERS / SETTERS ##########
	// ###########################
	// These are the actual repository getter/setter that will return or set
	// a value in the actual repository object

	// R Object ID
	public synchronized String getObjectId() throws DfException {
		// Throws NullPointerException when the bean has no object, and so does every accessor
		// below; check hasObject() first.
		return this.requestExtObject.getString("r_object_id");
	}

	/**
	 * @return Returns the request id.
	 * @throws DfException
	 */
	public synchronized String getRequestId() throws DfException {
		return requestExtObject.getString("request_id");
	}

	/**
	 * @param requestId
	 * @throws DfException
	 */
	private synchronized void setRequestId(String requestId)
			throws DfException {
		requestExtObject.setString("request_id", requestId);
	}

	/**
	 * @return Returns the string representing the request state
	 * @throws DfException
	 */
	public synchronized String getInfo() throws DfException {
		return requestExtObject.getString("info");
	}

	/**
	 * @param info
	 *            truncated to 2000 characters
	 * @throws DfException
	 */
	public synchronized void setInfo(String info) throws DfException {
		// Values longer than 2000 characters keep only their first 2000, so a 2500-character info
		// stores 2000. A null info throws NullPointerException.
		requestExtObject.setString("info", info
				.substring(0, (info.length() > 2000 ? 2000 : info
						.length())));
	}

	/**
	 * @return Returns the cmg id.
	 * @throws DfException
	 */
	public synchronized String getTargetCmgId() throws DfException {
		return requestExtObject.getString("cmg_id");
	}

	/****
	 * setCmgId
	 * 
	 * @param cmgId
	 * 
	 * @throws DfException
	 * @throws DmRepositoryException
	 **/
	public synchronized void setTargetCmgId(String cmgId)
			throws DfException, DmRepositoryException {
		requestExtObject.setString("cmg_id", cmgId);
	}

	/**
	 * @return Returns the project id.
	 * @throws DfException
	 */
	public synchronized String getTargetProjectId() throws DfException {
		return requestExtObject.getString("project_id");
	}

	/**
	 * @param projectId
	 *            Sets the projectId
	 * @throws DfException
	 */
	public synchronized void setTargetProjectId(String projectId)
			throws DfException {
		requestExtObject.setString("project_id", projectId);
	}

	/**
	 * @return Returns the workflow id.
	 * @throws DfException
	 */
	public synchronized String getTargetWorkflowId() throws DfException {
		return requestExtObject.getString("wf_id");
	}

	/***
	 * 
	 * @param wfId
	 * @throws DfException
	 */
	public synchronized void setTargetWorkflowId(String wfId)
			throws DfException {
		requestExtObject.setString("wf_id", wfId);

	}

	/***
	 * 
	 * @return
	 * @throws DfException
	 */
	public synchronized String getTargetWorkflowTaskPerformer()
			throws DfException {
		return requestExtObject.getString("wf_task_performer");
	}

	/***
	 * 
	 * @param performer
	 * @throws DfException
	 */
	public synchronized void setTargetWorkflowTaskPerformer(String performer)
			throws DfException {
		requestExtObject.setString("wf_task_performer", performer);
	}

	/***
	 * 
	 * @return
	 * @throws DfException
	 */
	public synchronized String getUserDecision() throws DfException {
		return requestExtObject.getString("user_decision");
	}

	/***
	 * 
	 * @param userDecision
	 * @throws DfException
	 */
	public synchronized void setUserDecision(String userDecision)
			throws DfException {
		requestExtObject.setString("user_decision", userDecision);
	}

	/***
	 * 
	 * @return
	 * @throws DfException
	 */
	public synchronized String getExecutionEnv() throws DfException {
		return requestExtObject.getString("execution_env");
	}

	/***
	 * 
	 * @param executionEnv
	 * @throws DfException
	 */
	public synchronized void setExecutionEnv(String executionEnv)
			throws DfException {
		requestExtObject.setString("execution_env", executionEnv);
	}

	/***
	 * 
	 * @param pendingComponent
	 * @throws DfException
	 */
	public synchronized void appendPendingComponent(String pendingComponent)
			throws DfException {

		// Duplicates are not checked, so the same component can be appended twice.
		requestExtObject.appendString("pending_components",
				pendingComponent);
	}

	/**
	 * @param pendingComponent
	 *            - Pending Component to be removed.
	 * @throws DfException
	 */
	public synchronized void removePendingComponent(
			String pendingComponent) throws DfException {
		/*
		 * Remove the pending component and re-order
		 */
		String pending = this.getPendingComponents();
		// Clears every value and re-appends each token that does not equal the component. All
		// copies are removed and order is kept: a,b,a,c without a becomes b,c. Component values
		// must not contain commas, because the tokenizer would split them into separate entries.
		requestExtObject.truncate("pending_components", 0);
		StringTokenizer st = new StringTokenizer(pending, ",");
		String v = "";
		while (st.hasMoreTokens()) {
			v = st.nextToken();
			if (!v.equals(pendingComponent)) {
				requestExtObject.appendString(
						"pending_components", v);
			}
		}

		/*
		 * Get the final String of the Pending Component's and set the INFO
		 * field to it's next state. Similar to the truncate and rebuild of the
		 * Repeating String Field it's required to also do that with info.
		 */
		pending = this.getInfo();
		String info = "";
		StringBuffer sb = new StringBuffer();
		// Info is read as a comma-separated list of entries, such as a,b,c.
		int pend_idx = pending.indexOf(pendingComponent);
		if (pend_idx >= 0) {
			int other_info_idx = 0;
			// With no comma, info holds a single entry. It is dropped entirely, and info becomes
			// Ready below.
			if ((other_info_idx = pending.indexOf(",", 0)) != -1) {

				/*
				 * A comma precedes the pending component substring.
				 */
				if ((other_info_idx = pending.indexOf(",", 0)) < pend_idx) {
					// The component is not the first entry: keep the text before its preceding
					// comma, then the rest from the comma after it. For a,b,c, removing b gives a
					// + ,c = a,c; removing c gives a,b.
					sb
							.append(pending.substring(0,
									pending.lastIndexOf(",", pend_idx - 1)));
					if ((other_info_idx = pending
							.indexOf(",", pend_idx)) >= 0)
						sb
								.append(pending
										.substring(other_info_idx,
												pending
														.length()));
				} else {

					// Only if there is another pending component lets add
					// the ending
					if ((other_info_idx = pending.indexOf(",",
							pend_idx)) >= 0) {
						// The component is the first entry: keep the text after the next comma, so
						// a,b,c without a gives b,c.
						sb
								.append(pending.substring(
										other_info_idx + 1,
										pending.length()));
					} else {
						sb.append(pending);
					}

				}
			}
		} else {
			// The component does not appear in info, so info is kept as it is.
			sb.append(pending);
		}

		// An emptied info is replaced by Ready; setInfo then applies the 2000-character limit.
		if (sb.length() > 0) {
			info = sb.toString();
		} else {
			info = "Ready";
		}
		setInfo(info);

	}

	/**
	 * @return - Returns the pending component id's
	 * @throws DfException
	 */
	public synchronized String getPendingComponents() throws DfException {
		// Joins all values of the repeating attribute with commas; removePendingComponent splits
		// on the same separator.
		return requestExtObject.getAllRepeatingStrings(
				"pending_components", ",");
	}

	/****
	 * Checks if the object is valid in the repository. This does no more than to
	 * respond with true or false if the underlying object is null or
	 * uninitialized.
	 * @return true if it has an internal object, otherwise false
	 * 
	 */
	public boolean hasObject() {
		// Also true for an object created but not yet saved; it says nothing about repository
		// state.
		if (this.requestExtObject == null) {
			return false;
		} else {
			return true;
		}

	}

}
