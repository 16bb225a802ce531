package com.hp.cks.concentra.core.document;

/**
 * Every accessor locks this instance, so one get or set is atomic, but reading several fields in a
 * row can mix values from different updates.
 */
public final class CmgDisplayBean 
{	
	/**
	 * Fields start as empty strings, so an unset field reads as "" rather than null. They are
	 * package-private, so code in this package can reach them without the lock.
	 */
	String cmgId = "";
	String cmgName = "";
	String wfId = "";
	String cmgAcronym = "";
	String wfName = "";
	String projectId = "";
	String projectName = "";
	String performerUser = "";
	
	/**
	 * Gets the cmgId
	 * @return Returns a String
	 */
	public synchronized String getCmgId() {
		return cmgId;
	}
	/**
	 * Sets the cmgId
	 * @param cmgId The cmgId to set
	 */
	synchronized public void setCmgId(String cmgId) {
		// No null check: a null argument is stored and later returned as is.
		this.cmgId = cmgId;
	}
	/**
	 * Gets the cmgName
	 * @return Returns a String
	 */
	public synchronized String getCmgName() {
		return cmgName;
	}
	/**
	 * Sets the cmgName
	 * @param cmgName The cmgName to set
	 */
	synchronized public void setCmgName(String cmgName) {
		this.cmgName = cmgName;
	}
	/**
	 * Gets the cmgAcronym
	 * @return Returns a String
	 */
	public synchronized String getCmgAcronym() {
		return cmgAcronym;
	}
	/**
	 * Sets the cmgAcronym
	 * @param cmgAcronym The cmgAcronym to set
	 */
	synchronized public void setCmgAcronym(String cmgAcronym) {
		this.cmgAcronym = cmgAcronym;
	}
	/**
	 * Gets the wfId
	 * @return Returns a String
	 */
	public synchronized String getWfId() {
		return wfId;
	}
	/**
	 * Sets the wfId
	 * @param wfId The wfId to set
	 */
	synchronized public void setWfId(String wfId) {
		this.wfId = wfId;
	}
	/**
	 * Gets the wfName
	 * @return Returns a String
	 */
	public synchronized String getWfName() {
		return wfName;
	}
	/**
	 * Sets the wfName
	 * @param wfName The wfName to set
	 */
	synchronized public void setWfName(String wfName) {
		this.wfName = wfName;
	}
	/**
	 * Gets the projectId
	 * @return Returns a String
	 */
	public synchronized String getProjectId() {
		return projectId;
	}
	/**
	 * Sets the projectId
	 * @param projectId The projectId to set
	 */
	synchronized public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	/**
	 * Gets the projectName
	 * @return Returns a String
	 */
	public synchronized String getProjectName() {
		return projectName;
	}
	/**
	 * Sets the projectName
	 * @param projectName The projectName to set
	 */
	synchronized public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	/**
	 * Gets the performerUser
	 * @return Returns a String
	 */
	public synchronized String getPerformerUser() {
		return performerUser;
	}
	/**
	 * Sets the performerUser
	 * @param performerUser The performerUser to set
	 */
	synchronized public void setPerformerUser(String performerUser) {
		this.performerUser = performerUser;
	}
	
}
