/*
 * Wraps one repository object of type c_workflow and exposes its name, description, CMG link,
 * flags, content class and parallel repeating task attributes. The object is loaded by ID in the
 * two-argument constructor or built by createWorkflow, and every accessor reads or writes it
 * directly. Setters write only when the value differs from what is stored, and set nameUpdated or
 * propsUpdated. save() persists the object, adds event-log entries for a rename and for property
 * changes, and then clears both flags. A CMGConfigBean for the workflow's cmg_id is built after
 * loading or creation and answers the CMG name, acronym and member lookups.
 */
package com.hp.cks.concentra.core.admin;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Vector;

public class WorkflowConfigBean
{
	// These define the object that this bean talks to
	static final String WORKFLOW_TYPE = "c_workflow";
	/**
	 * Delimiters that may wrap parts of a stored exit condition or fail message;
	 * hasExplicitTaskExitFailMessages looks for both in each raw stored value.
	 */
	public static final String TASK_DELIM1 = "{";
	public static final String TASK_DELIM2 = "}";
	
	/**
	 * Session used for every repository call and every SessionLog entry.
	 */
	ConcentraSession cSession  =  null;
	/**
	 * Null until createWorkflow or getWorkflowByID runs, and every getter and setter dereferences
	 * it, so one of those must be called first.
	 */
	IDfPersistentObject workflowObject = null;
	
	/**
	 * Overwritten on each real name change, so two renames before a save give the middle name. For
	 * example, stored "A", then setName("B") and setName("C"), logs a rename from "B".
	 */
	String oldName = "";
	/**
	 * Set by setName, and by the other setters plus the flag and content-class setters; save()
	 * reads both to decide which event entries to write, then clears them.
	 */
	boolean nameUpdated = false;
	boolean propsUpdated = false;
	/**
	 * Filled only by the ID constructor after the ID check passes; getObjectId reads the ID from
	 * the repository object instead.
	 */
	private String objectId = "";  // ID from docbase
	
	/**
	 * Built only by the ID constructor and createWorkflow; getCmgName, getCmgAcronym and
	 * getCmgMembers depend on it.
	 */
	private CMGConfigBean cmgConfig;

/**
 * Leaves the session and object unset, so nothing here works until both are supplied.
 */
public WorkflowConfigBean() {}

/**
 * Session only; createWorkflow or getWorkflowByID must follow before any accessor is used.
 */
public WorkflowConfigBean(ConcentraSession concentraSession)
{
	this.cSession  =  concentraSession;
}

public WorkflowConfigBean(ConcentraSession concentraSession, String workflowID)
throws DmRepositoryException
{
	if (concentraSession == null)
	{
		throw new DmRepositoryException (SessionLog.log(("WFL-Error in WorkflowConfigBean() " +
		"constructor - concentraSession is null"), -2, cSession, getClass().getName()));
	}

	this.cSession = concentraSession;

	SessionLog.log("WFL-Instantiate bean for ID" + workflowID, 2, cSession, getClass().getName());	
	
	// A null, empty or all-zero ID is rejected before any repository lookup is attempted.
	if (workflowID == null)
	{
		throw new DmRepositoryException (SessionLog.log(("WFL-Failed in WorkflowConfigBean() constructor - c_workflow ID is null"), -2, cSession, getClass().getName()));
	}
	else if (workflowID.equals("") || workflowID.equals("0000000000000000"))
	{
		throw new DmRepositoryException (SessionLog.log(("WFL-Failed in WorkflowConfigBean() constructor - c_workflow ID is invalid: <" + workflowID + ">"), -2, cSession, getClass().getName()));
	}
	else
	{
		try
		{
			// Fills workflowObject, or throws DmRepositoryException when the fetched object's type
			// name is not c_workflow.
			getWorkflowByID(workflowID);
			
			String idRetrieved = workflowObject.getObjectId().toString();
			// The string form of the loaded object's ID must equal the requested ID exactly;
			// otherwise construction fails.
			if (!idRetrieved.equals(workflowID))
			{
				throw new DmRepositoryException (SessionLog.log(("WFL-Failed in WorkflowConfigBean() constructor - ID retrieved does not match object created."), -2, cSession, getClass().getName()));
			}
			objectId = idRetrieved;
			
			// The CMG bean is keyed by the cmg_id stored on the loaded workflow.
			cmgConfig = new CMGConfigBean(cSession, getCmgId());
		}
		catch (DfException de)
		{
			// Repository errors leave the constructor as DmRepositoryException carrying the logged
			// message.
			throw new DmRepositoryException (SessionLog.log(("WFL-Failed in WorkflowConfigBean() constructor - msg: " + de.getMessage()), -2, cSession, getClass().getName()));
		}
	}
}

public void createWorkflow(String name, String cmgID, String description)
 throws DfException, DmRepositoryException
{
	try
	{
		SessionLog.log("WFL-createWorkflow " + name + " for CMG ID " + cmgID, 2, cSession, getClass().getName());

		// Attributes are set and saved before the event entry, so a failed save throws before
		// anything is logged as created.
		workflowObject = cSession.newObject(WORKFLOW_TYPE);

		workflowObject.setString("name", name);
		workflowObject.setString("cmg_id", cmgID);
		workflowObject.setString("description", description);

		workflowObject.save();

		EventLog.insert(
			cSession,
			getCmgId(),
			getObjectId(),
			getName(),
			"",
			"WFLCREATED",
			"New workflow created",
			getDescription(),
			"");

		// Built after the save so the CMG getters work on a newly created workflow.
		cmgConfig = new CMGConfigBean(cSession, getCmgId());
	}
	catch (DfException de)
	{
		SessionLog.log("WFL-DfException creating new workflow " + name + " for CMG ID " + cmgID + " msg: " + de.getMessage(), -2, cSession, getClass().getName());
		// Unlike the constructor, the original DfException is rethrown rather than wrapped.
		throw de;
	}
}

public String save()
throws DmRepositoryException, DfException, DmRepositoryException
{
	try
	{

		SessionLog.log("WFL- save workflow " + getName(), 2, cSession, getClass().getName());
		
		// Persist first; event entries are written only after save() returns without error.
		workflowObject.save();

		if (nameUpdated)
		{
			// A rename entry records the previous name in the name slot and the new name inside
			// the message text.
			EventLog.insert(
				cSession,
				getCmgId(),
				getObjectId(),
				oldName,
				"",
				"WFLRENAMED",
				"Workflow renamed to " + getName(),
				"",
				"");
		}

		if (propsUpdated)
		{
			EventLog.insert(
				cSession,
				getCmgId(),
				getObjectId(),
				getName(),
				"",
				"WFLPROPRTUPD",
				"Workflow properties updated",
				"",
				"");
		}

		// Clearing here means a second save with no setter calls in between writes no further
		// event entries.
		nameUpdated = false;
		propsUpdated = false;

		// Success.  Return the object ID.
		return getObjectId();
	}
	catch (DfException de)
	{
		// DfException is turned into DmRepositoryException with the logged text as its message.
		throw new DmRepositoryException (SessionLog.log(("WFL-DfException in save() for workflow " + getName() + " - msg: " + de.getMessage()), -2, cSession, getClass().getName()));
	}
}

	/**
	 * Checks up to see whether this workflow has any Content Item using it
	 * Returns true if yes, else false.
	 */
	public boolean getInUse()
	throws DfException, DmRepositoryException
	{
		SessionLog.log("Check if Workflow <" + getName() + ">, ID <" + getObjectId() + "> is currently used.", 2, cSession, getClass().getName());
		
		boolean inUse = false;
		
		// Matches content objects in the same CMG whose wf_id is this workflow's object ID; one
		// match is enough to count as in use.
		String dql = "select r_object_id from c_base_object where " +
		"cmg_id = '" + getCmgId() + "'" +
		" and wf_id='" + getObjectId() + "'";

		inUse = DocbaseUtils.itemExists(cSession, dql);

		SessionLog.log("In use = " + inUse, 2, cSession, getClass().getName());

		return inUse;
	}


public void getWorkflowByID(String workflowID)
throws DfException, DmRepositoryException
{
	try
	{
		SessionLog.log("WFL-Getting workflow " + workflowID, 2, cSession, getClass().getName());	

		// The string ID is turned into a DfId for the session lookup.
		IDfId idObj = new DfId(workflowID);

		workflowObject = cSession.getObject(idObj);
		// Fetches the object as c_workflow before its type name is checked below.
		workflowObject.fetch(WORKFLOW_TYPE);
	}
	catch (DfException de)
	{
		SessionLog.log("WFL-Error retrieving " + workflowID + " msg: " + de.getMessage(), -2, cSession, getClass().getName());
		throw de;
	}

	// The check is an exact type-name comparison, so any object whose type name is not c_workflow
	// is rejected, including a subtype.
	if (! WORKFLOW_TYPE.equals(workflowObject.getType().getName()) )
	{
		throw new DmRepositoryException (SessionLog.log(("WFL-Object requested " + workflowID + " is not of type " + WORKFLOW_TYPE), -2, cSession, getClass().getName()));
	}
}

public String getCmgName() throws DfException, DmRepositoryException
{
	// Needs cmgConfig, which only the ID constructor and createWorkflow set.
	return cmgConfig.getCmgName();
}

public String getCmgAcronym() throws DfException, DmRepositoryException
{
	return cmgConfig.getAcronym();
}

	public String[] getCmgMembers()  throws DfException, DmRepositoryException
	{
		// Resolves the CMG's member group name through cmgConfig, then asks AdminUtils for that
		// group's members.
		return AdminUtils.getGroupMembers(cSession, cmgConfig.getMemberGroupName());
	}

public synchronized String getObjectId()
throws DfException
{
	// Read live from r_object_id, not from the objectId field.
	return workflowObject.getId("r_object_id").toString();
}

public synchronized String getCmgId()
throws DfException
{
	return workflowObject.getString("cmg_id");
}

public synchronized void setCmgId(String cmgId)
throws DfException
{
	// Writes cmg_id without setting propsUpdated, and cmgConfig keeps the CMG it was built with.
	workflowObject.setString("cmg_id", cmgId);
}

public  synchronized String getDescription()
throws DfException
{
	return workflowObject.getString("description");
}

public  synchronized void setDescription(String description)
throws DfException
{
	// An equal description leaves both the object and propsUpdated untouched.
	if (!description.equals(getDescription()))
	{
		workflowObject.setString("description", description);
		propsUpdated = true;
	}
}

public  synchronized String getName()
throws DfException
{
	return workflowObject.getString("name");
}

public  synchronized void setName(String name)
throws DfException
{
	// oldName is captured before the write so save() can log the previous name.
	if (!name.equals(getName()))
	{
		oldName = getName();
		workflowObject.setString("name", name);
		nameUpdated = true;
	}
}
	
public  synchronized String[] getTaskNames()
throws DfException
{
	// Task attributes are parallel repeating attributes, with index i in each one describing task
	// i.
	return DocbaseUtils.getAllRepeatingStrings(workflowObject, "task_names");
}

public  synchronized void setTaskNames(String[] values)
throws DfException
{
	// The attribute is rewritten and marked changed only when StringOps.compareArraysOrdered
	// reports a difference from the stored values.
	if (!StringOps.compareArraysOrdered(values, getTaskNames()))
	{
		DocbaseUtils.setRepeatingString(workflowObject, "task_names", values);
		propsUpdated = true;
	}
}

	public  synchronized String[] getTaskDescriptions()
		throws DfException
	{
		return DocbaseUtils.getAllRepeatingStrings(workflowObject, "task_descriptions");
	}

	public  synchronized void setTaskDescriptions(String[] values)
		throws DfException
	{
		if (!StringOps.compareArraysOrdered(values, getTaskDescriptions()))
		{
			DocbaseUtils.setRepeatingString(workflowObject, "task_descriptions", values);
			propsUpdated = true;
		}
	}

	public  synchronized String[] getTaskDefaultPerfGroups()
		throws DfException
	{
		return DocbaseUtils.getAllRepeatingStrings(workflowObject, "task_default_perf_groups");
	}

	public  synchronized void setTaskDefaultPerfGroups(String[] values)
		throws DfException
	{
		if (!StringOps.compareArraysOrdered(values, getTaskDefaultPerfGroups()))
		{
			DocbaseUtils.setRepeatingString(workflowObject, "task_default_perf_groups", values);
			propsUpdated = true;
		}
	}

	public  synchronized String[] getTaskExitConditions()
		throws DfException
	{
		return DocbaseUtils.getAllRepeatingStrings(workflowObject, "task_exit_conditions");
	}

	public  synchronized void setTaskExitConditions(String[] values)
		throws DfException
	{
		if (!StringOps.compareArraysOrdered(values, getTaskExitConditions()))
		{
			DocbaseUtils.setRepeatingString(workflowObject, "task_exit_conditions", values);
			propsUpdated = true;
		}
	}

	public  synchronized String[] getTaskSkipConditions()
		throws DfException
	{
		return DocbaseUtils.getAllRepeatingStrings(workflowObject, "task_skip_conditions");
	}

	public  synchronized void setTaskSkipConditions(String[] values)
		throws DfException
	{
		// the first entry is always stored as a blank placeholder
		if (values.length >= 1)
		{			
			// The caller's array is changed in place before comparing. For example, {"x","y"} is
			// stored as {"   ","y"}, and an empty array is left as it is.
			values[0] = "   ";
		}

		// The comparison runs on the array with the placeholder already in place, so differing
		// only at index 0 is never a change.
		if (!StringOps.compareArraysOrdered(values, getTaskSkipConditions()))
		{
			DocbaseUtils.setRepeatingString(workflowObject, "task_skip_conditions", values);
			propsUpdated = true;
		}
	}

public  synchronized String[] getTaskOptionalConditions()
throws DfException
{
	return DocbaseUtils.getAllRepeatingStrings(workflowObject, "task_optional_conditions");
}

public  synchronized void setTaskOptionalConditions(String[] values)
throws DfException
{
	// the first entry is always stored as a blank placeholder
	if (values.length >= 1)
	{			
		// Same placeholder rule as the skip conditions: index 0 becomes three spaces in the
		// caller's array.
		values[0] = "   ";
	}

	if (!StringOps.compareArraysOrdered(values, getTaskOptionalConditions()))
	{
		DocbaseUtils.setRepeatingString(workflowObject, "task_optional_conditions", values);
		propsUpdated = true;
	}
}

public  synchronized String[] getTaskMaxDurations()
throws DfException
{
	return DocbaseUtils.getAllRepeatingStrings(workflowObject, "task_max_durations");
}

public  synchronized void setTaskMaxDurations(String[] values)
throws DfException
{
	if (!StringOps.compareArraysOrdered(values, getTaskMaxDurations()))
	{
		// Stored through the string array setter, while the indexed getter reads the same
		// attribute as an int.
		DocbaseUtils.setRepeatingString(workflowObject, "task_max_durations", values);
		propsUpdated = true;
	}
}

public  synchronized String getTaskNames(int index)
throws DfException
{
	return workflowObject.getRepeatingString("task_names", index);
}

	public  synchronized String getTaskDescriptions(int index)
		throws DfException
	{
		return workflowObject.getRepeatingString("task_descriptions", index);
	}

	public  synchronized String getTaskDefaultPerfGroups(int index)
		throws DfException
	{
		return workflowObject.getRepeatingString("task_default_perf_groups", index);
	}

	/**
	 * Returns the exit condition of the given task with the
	 * TASK_DELIM1 and TASK_DELIM2 delimiters removed.
	 */
	public  synchronized String getTaskExitConditions(int index)
		throws DfException
	{
		return getTaskExitConditions(index, true);
	} 
	 
	/**
	 * @param stripped - if true, remove the task delimiters from the exit condition. Otherwise,
	 * return the exit condition as it is stored
	 */
	public  synchronized String getTaskExitConditions(int index, boolean stripped)
		throws DfException
	{
		// The stored value is trimmed, then optionally stripped of delimiters by AdminUtils and
		// trimmed again.
		String condition = workflowObject.getRepeatingString("task_exit_conditions", index).trim();
		if (stripped)
		{
			condition = AdminUtils.removeTaskExitDelims(condition).trim();
		}
		return condition;
	} 

	/**
	 * Returns the exit fail message of the given task with the task delimiters removed.
	 */
	public  synchronized String getTaskExitFailMessages(int index)
		throws DfException
	{
		return getTaskExitFailMessages(index, true);
	} 
	 
	/**
	 * @param stripped - if true, remove the task delimiters from the exit fail message. Otherwise,
	 * return the message as it is stored
	 */
	public  synchronized String getTaskExitFailMessages(int index, boolean stripped)
		throws DfException
	{
		// Same trim, strip and trim sequence as exit conditions, applied to
		// task_exit_fail_messages.
		String message = workflowObject.getRepeatingString("task_exit_fail_messages", index).trim();
		if (stripped)
		{
			message = AdminUtils.removeTaskExitDelims(message).trim();
		}
		return message;
	} 

	/**
	 * Set the task exit fail messages
	 */
	public void setTaskExitFailMessages(String[] taskExitFailMessages)
	throws DfException
	{
		// Same rule as the other array setters: write and set propsUpdated only when the values
		// differ.
		if (!StringOps.compareArraysOrdered(taskExitFailMessages, getTaskExitFailMessages()))
		{
			DocbaseUtils.setRepeatingString(workflowObject, "task_exit_fail_messages", taskExitFailMessages);
			propsUpdated = true;
		}
	} 

	public  synchronized String[] getTaskExitFailMessages()
		throws DfException
	{
		return DocbaseUtils.getAllRepeatingStrings(workflowObject, "task_exit_fail_messages");
	}

	public  synchronized String getTaskSkipConditions(int index)
		throws DfException
	{
		// Trimmed, so the three-space placeholder at index 0 comes back as an empty string.
		return workflowObject.getRepeatingString("task_skip_conditions", index).trim();
	}

public  synchronized String getTaskOptionalConditions(int index)
throws DfException
{
	return workflowObject.getRepeatingString("task_optional_conditions", index).trim();
}

public  synchronized int getTaskMaxDurations(int index)
throws DfException
{
	return workflowObject.getRepeatingInt("task_max_durations", index);
}

/**
	Get the number of rows in the workflow config table.
	This is defined by  the number of tasks
	This returns has effectively a count of the repeating "task_names" field .
	
	*/
public  synchronized int getSize()
throws DfException
{
	// Counts values in task_names; the other task attributes are assumed to follow the same
	// indexing.
	return workflowObject.getValueCount("task_names");
}

	/**
	Same as getSize()
	@throws DfException
	@throws DmRepositoryException
	*/
	public int getTaskCount() 
	throws DmRepositoryException, DfException
	{
		// A null array from DocbaseUtils counts as zero tasks; otherwise the count is the array
		// length.
		if (getTaskNames() == null)
		{
			return 0;
		}
		else
		{			
			return getTaskNames().length;
		}
	}

	/**
	 * Get the internal id 
	 */
	public String getWorkflowId()
	throws DmRepositoryException, DfException 
	{
		// Same value as getObjectId, read from r_object_id.
		return workflowObject.getId("r_object_id").toString();
	}

	/**
	 * set active for new flag
	 */
	public void setActiveForNewFlag(boolean activeForNewFlag)
	throws DmRepositoryException, DfException
	{
		// The repository is written and propsUpdated set only when the requested flag differs from
		// the stored one.
		if (isActiveForNewFlag() != activeForNewFlag)
		{
			workflowObject.setBoolean("active_for_new_flag", activeForNewFlag);
			propsUpdated = true;
		}
	}

	/**
	 * get active for new flag
	 */
	public boolean isActiveForNewFlag()
	throws DmRepositoryException, DfException
	{
		return workflowObject.getBoolean("active_for_new_flag");
	}
	
	/**
	 * set active for update flag
	 */
	public void setActiveForUpdateFlag(boolean activeForUpdateFlag)
	throws DmRepositoryException, DfException
	{
		if (isActiveForUpdateFlag() != activeForUpdateFlag)
		{
			workflowObject.setBoolean("active_for_update_flag", activeForUpdateFlag);
			propsUpdated = true;
		}
	}

	/**
	 * get active for update flag
	 */
	public boolean isActiveForUpdateFlag()
	throws DmRepositoryException, DfException
	{
		return workflowObject.getBoolean("active_for_update_flag");		
	}
	
	/**
	 * Set the content class
	 */
	public void setContentClass(String contentClass)
	throws DmRepositoryException, DfException
	{
		// An unchanged content class leaves propsUpdated as it was.
		if (!contentClass.equals(getContentClass()))
		{
			workflowObject.setString("content_class", contentClass);
			propsUpdated = true;
		}
	}

	/**
	 * Get the content class
	 */
	public String getContentClass()
	throws DmRepositoryException, DfException
	{
		return workflowObject.getString("content_class");	
	}
	
	/**
	 * Checks that no Content Item using this workflow is of a type other than the new content class
	 * @return - true if can, otherwise false.
	 */
	public boolean canUpdateContentClass(String newContentClass)
	throws DmRepositoryException, DfException
	{
		boolean canUpdate = true;
		
		// A null or empty class skips the query and returns true.
		if (newContentClass != null && newContentClass.length() >= 1)
		{
			// Looks for items of this CMG and workflow whose object type differs from the new
			// class; single quotes are doubled, so c_x'y is sent as 'c_x''y'.
			String dql = "select r_object_id from c_base_object where " +
			"cmg_id = '" + getCmgId() + "'" +
			" and wf_id= '" + getObjectId() + "'" +
			" and r_object_type" + "<>'" + newContentClass.replace("'", "''") + "'";
			
			boolean itemExist = DocbaseUtils.itemExists(cSession, dql);
			
			// One such item is enough to refuse the change.
			if (itemExist)
			{
				canUpdate = false;
			}
			
			SessionLog.log("in canUpdateContentClass() for new content class " + newContentClass + ". Result = " + canUpdate, 2, cSession, getClass().getName());
		}
		
		return canUpdate;
	}
	
	
	/**
	 * See if the given task number has an explicit matching exit messages or not
	 * @param taskNo - from 0 to taskCount - 1
	 * @return - true if matching exit messages exist, otherwise false.
	 */
	public boolean hasExplicitTaskExitFailMessages(int taskNo)
	throws DfException
	{
		// Raw stored values are read (stripped false) so the delimiters are still present for the
		// check.
		String cond = getTaskExitConditions(taskNo, false);
		String mesg = getTaskExitFailMessages(taskNo, false);
		
		// True only when both strings contain both delimiters; their order is not checked. For
		// example, cond "{a}" with mesg "x" gives false.
		return cond != null && cond.length() > 0 && cond.indexOf(TASK_DELIM1) > -1 && cond.indexOf(TASK_DELIM2) > -1 &&
			mesg != null && mesg.length() > 0 && mesg.indexOf(TASK_DELIM1) > -1 && mesg.indexOf(TASK_DELIM2) > -1;
	}


	/**
	 * Match the exit conditions with the exit fail messages to indicate explicitly which condition corresponds
	 * to which failure message. This does not set the resulting string into the docbase
	 * @param taskNo - Task no from 0 to taskCount - 1
	 */
	public Vector getMatchedExitConditionMessages(int taskNo)
	throws DfException, DmRepositoryException 
	{
		String cond = getTaskExitConditions(taskNo, false);
		String mesg = getTaskExitFailMessages(taskNo, false);

		// Both values are passed unstripped; the result is only returned and never written back to
		// the object.
		return AdminUtils.buildMatchedExitConditionMessages(cond, mesg, false);
	}
}
