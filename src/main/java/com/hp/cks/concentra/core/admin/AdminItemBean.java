package com.hp.cks.concentra.core.admin;

/**
 * One line of an administration list of a CMG: a history event, a workflow,
 * a user group with its members or a project. Each list fills the values it shows.
 */
public class AdminItemBean
{
	/**
	 * All values start null. Each list sets only the values it shows, so the others stay null.
	 */
	private String date = null;
	private String userName = null;
	private String description = null;
	private String name = null;
	private String userComment = null;
	private String objectId = null;
	private String contentClass = null;
	/**
	 * The arrays are stored as given, not copied, so later changes the caller makes to them show
	 * through the getters.
	 */
	private String[] taskNames = null;
	private String[] members = null;
	/**
	 * The flags default to false unless a list sets them.
	 */
	private boolean activeForNewFlag = false;
	private boolean activeForUpdateFlag = false;

	/** the date of a history event, formatted for display */
	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/** the name of the item: object name, workflow, group or project name */
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUserComment()
	{
		return userComment;
	}

	public void setUserComment(String userComment)
	{
		this.userComment = userComment;
	}

	public String getObjectId()
	{
		return objectId;
	}

	public void setObjectId(String objectId)
	{
		this.objectId = objectId;
	}

	public String getContentClass()
	{
		return contentClass;
	}

	public void setContentClass(String contentClass)
	{
		this.contentClass = contentClass;
	}

	/** the task names of a workflow */
	public String[] getTaskNames()
	{
		return taskNames;
	}

	public void setTaskNames(String[] taskNames)
	{
		this.taskNames = taskNames;
	}

	/** the members of a user group */
	public String[] getMembers()
	{
		return members;
	}

	public void setMembers(String[] members)
	{
		this.members = members;
	}

	public boolean getActiveForNewFlag()
	{
		return activeForNewFlag;
	}

	public void setActiveForNewFlag(boolean activeForNewFlag)
	{
		this.activeForNewFlag = activeForNewFlag;
	}

	public boolean getActiveForUpdateFlag()
	{
		return activeForUpdateFlag;
	}

	public void setActiveForUpdateFlag(boolean activeForUpdateFlag)
	{
		this.activeForUpdateFlag = activeForUpdateFlag;
	}
}
