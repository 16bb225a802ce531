/*
 * Wraps one c_workflow repository object fetched through a ConcentraSession and reads its single
 * and repeating attributes. The id-taking constructor checks the id, loads the object through
 * getWorkflowByID, which sets the shared workflowObject field and checks its type, and then
 * confirms the loaded id matches the request. The synchronized getters all read that field, so
 * they need a loaded object; the other two constructors leave it null. getWorkflowsByCMGID queries
 * the session for matching ids and does not depend on the loaded object. All constructors are
 * private.
 */
package com.hp.cks.concentra.core.workflow;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Vector;

class WorkflowBean {

	private static final String WORKFLOW_TYPE = "c_workflow";
	private ConcentraSession cSession = null;
	private IDfPersistentObject workflowObject = null;
	private String name;

	@SuppressWarnings("unused")
	private WorkflowBean() {
	}

	@SuppressWarnings("unused")
	private WorkflowBean(ConcentraSession cSession) {
		this.cSession = cSession;
	}

	/**
	 * Null and the two values tested below are refused before any repository access, each with a
	 * level -2 log message.
	 */
	private WorkflowBean(ConcentraSession concentraSession, String objectId) throws DmRepositoryException, DfException {
		cSession = concentraSession;
		if (objectId == null) {
			throw new DmRepositoryException(SessionLog.log(
					"Failed in WorkflowConfigBean() constructor - c_workflow ID is null", -2,
					cSession, this.getClass().getName()));
		}
		if (objectId.equals("") || objectId.equals("0000000000000000")) {
			throw new DmRepositoryException(SessionLog.log(
					"Failed in WorkflowConfigBean() constructor - c_workflow ID is invalid: <"
							+ objectId + ">", -2, cSession, this.getClass().getName()));
		}

		try {
			this.getWorkflowByID(objectId);
			workflowObject.getAttrCount();
			String idRetrieved = workflowObject.getObjectId().toString();
			// The check is exact string equality between the requested id and the loaded object's
			// id.
			if (!idRetrieved.equals(objectId)) {
				throw new DmRepositoryException(
						SessionLog
								.log(
										"Failed in WorkflowConfigBean() constructor - ID retrieved does not match object created.",
										-2, cSession, this.getClass().getName()));
			}
		} catch (DfException e) {
			throw new DmRepositoryException(SessionLog.log("Failed in WorkflowConfigBean() constructor - msg: "
					+ e.getMessage(), -2, cSession, this.getClass().getName()));
		}
	}

	/**
	 * The field is assigned before the checks, so after a type-mismatch exception it still holds
	 * the object that was fetched.
	 */
	public void getWorkflowByID(String workflowID) throws DfException, DmRepositoryException {
		try {

			IDfId idObj = new DfId(workflowID);
			SessionLog.log("Object requested " + workflowID, 2, cSession,
					this.getClass().getName());

			workflowObject = cSession.getObject(idObj);
			if (workflowObject == null) {
				throw new DmRepositoryException(SessionLog.log(
						"Error in getWorkflowByID() - null workflowObject for c_workflow object ID: "
								+ workflowID, -2, cSession, this.getClass().getName()));
			}

			// The type name must equal c_workflow exactly, so an object of any other type name is
			// rejected.
			if (!WORKFLOW_TYPE.equals(workflowObject.getType().getName())) {
				throw new DmRepositoryException(SessionLog.log("Object requested " + workflowID
						+ " is not of type " + WORKFLOW_TYPE, -2, cSession, this
						.getClass().getName()));
			}
		} catch (DfException dfe) {
			// DfExceptions from the session calls are converted here, so callers see
			// DmRepositoryException instead.
			throw new DmRepositoryException(SessionLog.log(
					"Error in getWorkflowByID() getting workflow by ID: " + workflowID + " -- Err: "
							+ dfe.getMessage(), -2, cSession, this.getClass()
							.getName()));
		}
	}

	/**
	 * Each getter locks this bean and throws NullPointerException if no object has been loaded.
	 */
	public synchronized String getObjectId() throws DfException {
		return workflowObject.getId("r_object_id").toString();
	}

	public synchronized String getCmgId() throws DfException {
		return workflowObject.getString("cmg_id");
	}

	public synchronized String getDescription() throws DfException {
		return workflowObject.getString("description");
	}

	public synchronized String getName() throws DfException {
		return workflowObject.getString("name");
	}
        
    /**
     * The index i selects one value of the repeating attribute; getSize reports how many
     * task_names values exist.
     */
    public synchronized String getTaskNames(int i) throws DfException {
        return workflowObject.getRepeatingString("task_names", i);
    }

	public synchronized String getTaskDescriptions(int i) throws DfException {
		return workflowObject.getRepeatingString("task_descriptions", i);
	}

	public synchronized String getTaskDefaultPerfGroups(int i) throws DfException {
		return workflowObject.getRepeatingString("task_default_perf_groups", i);
	}

	/**
	 * These condition and message getters trim their result, so a value of only spaces comes back
	 * as an empty string, while names and descriptions come back as stored.
	 */
	public synchronized String getTaskExitConditions(int i) throws DfException {
		return workflowObject.getRepeatingString("task_exit_conditions", i).trim();
	}

	public synchronized String getTaskExitFailMessages(int i) throws DfException {
		return workflowObject.getRepeatingString("task_exit_fail_messages", i).trim();
	}

	public synchronized String getTaskSkipConditions(int i) throws DfException {
		return workflowObject.getRepeatingString("task_skip_conditions", i).trim();
	}

	public synchronized String getTaskOptionalConditions(int i) throws DfException {
		return workflowObject.getRepeatingString("task_optional_conditions", i).trim();
	}

	public synchronized int getTaskMaxDurations(int i) throws DfException {
		return workflowObject.getRepeatingInt("task_max_durations", i);
	}

	public synchronized int getSize() throws DfException {
		return workflowObject.getValueCount("task_names");
	}

	/**
	 * Returns the r_object_id of every c_workflow whose cmg_id matches, or null rather than an
	 * empty array when none match.
	 */
	public String[] getWorkflowsByCMGID(String CMG_ID) throws DmRepositoryException {
		String dql = "";
		IDfCollection results = null;
		SessionLog.log("getWorkflowsByCMGID for CMG ID: " + CMG_ID, 2,
				cSession, this.getClass().getName());

		Vector<String> workflowList = new Vector<String>();
		try {
			// quotes are doubled so the id cannot break out of the DQL literal
			String escapedCmgId = CMG_ID == null ? null : CMG_ID.replace("'", "''");
			// An id such as O'Brien becomes cmg_id='O''Brien'; a null id becomes the literal text
			// null, giving cmg_id='null'.
			dql = "select * from c_workflow where cmg_id='" + escapedCmgId + "'";
			SessionLog.log(dql, 2, cSession, this.getClass().getName());
			results = DocbaseUtils.executeQuery(cSession, dql,
					3, "Get all workflow in cmg:" + CMG_ID
							+ ". " + this.getClass().getName());
			while (results.next()) {
				workflowList.add(results.getTypedObject().getString("r_object_id"));
			}
			results.close();
		} catch (Exception e) {
			throw new DmRepositoryException(SessionLog.log("Error getting workflows for CMG ID: "
					+ CMG_ID + " Err: " + e.getMessage(), -2, cSession, this
					.getClass().getName()));
		} finally {
			// Runs on both success and failure, so the collection is released even when the loop
			// throws.
			DocbaseUtils.closeCollection(results);
		}
		if (workflowList.isEmpty()) {
			return null;
		} else {
			return StringOps.vectorToStringArray(workflowList);
		}
	}
}
