/*
 * Holds one person's directory record as plain string properties and a sync date.
 * EnterpriseDirectoryAgent fills and reads it by property name through BeanUtils, using
 * getPropertyNames to pair each property with an LDAP attribute and a repository field by array
 * position. The getters and setters are the only way those reflective copies reach the fields, so
 * each name in propertyNames needs a matching get/set pair here.
 */
package com.hp.cks.concentra.core.admin.ed;

import java.util.Date;

public class UserDirectoryEntry {

	private String uid;
	private String hpStatus;
	private String givenName;
	private String surname;
	private String employeeType;
	private String employeeId;
	private String locationCode;
	private String businessGroup;
	private String businessUnit;
	private String telephone;
	private String mailStop;
	private String hpPost;
	private String hpFloor;
	private String buildingName;
	private String addrStreet;
	private String addrCity;
	private String addrState;
	private String addrPostalCode;
	private String addrCountryCode;

	/**
	 * Not in propertyNames, so the BeanUtils copy loops never touch it. The agent's LDAP paths set
	 * it to the current time directly, while getUserEntry, which reads from the repository, leaves
	 * it null.
	 */
	private Date synchDate;

	/**
	 * Position matters: entry i pairs with attrIDs[i] (LDAP) and cUserFields[i] (repository) in
	 * EnterpriseDirectoryAgent. For example, index 2 "surname" is filled from LDAP "sn" and saved
	 * to "last_name". Inserting or reordering here shifts every mapping after that point. All
	 * three arrays currently hold 19 entries.
	 */
	private static String[] propertyNames =
					{"uid", "hpStatus", "surname","givenName", "telephone", "employeeType", "employeeId",
					 "locationCode", "businessGroup", "businessUnit", "mailStop", "hpPost", "hpFloor", "buildingName",
					 "addrStreet", "addrCity", "addrState", "addrPostalCode", "addrCountryCode"};

	/**
	 * Returns the shared static array itself, not a copy, so any element a caller changes alters
	 * every later mapping done by the agent.
	 */
	public static String[] getPropertyNames() {
		return propertyNames;
	}

	public String getAddrCity() {
		return addrCity;
	}

	public String getEmployeeType() {
		return employeeType;
	}

	public String getAddrCountryCode() {
		return addrCountryCode;
	}

	public String getAddrState() {
		return addrState;
	}

	public String getHpPost() {
		return hpPost;
	}

	public String getBusinessGroup() {
		return businessGroup;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public String getMailStop() {
		return mailStop;
	}

	public String getBusinessUnit() {
		return businessUnit;
	}

	public String getAddrPostalCode() {
		return addrPostalCode;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getAddrStreet() {
		return addrStreet;
	}

	public String getHpFloor() {
		return hpFloor;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public void setAddrCity(String addrCity) {
		this.addrCity = addrCity;
	}

	public void setEmployeeType(String employeeType) {
		this.employeeType = employeeType;
	}

	public void setAddrCountryCode(String addrCountryCode) {
		this.addrCountryCode = addrCountryCode;
	}

	public void setAddrState(String addrState) {
		this.addrState = addrState;
	}

	public void setHpPost(String hpPost) {
		this.hpPost = hpPost;
	}

	public void setBusinessGroup(String businessGroup) {
		this.businessGroup = businessGroup;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public void setMailStop(String mailStop) {
		this.mailStop = mailStop;
	}

	public void setBusinessUnit(String businessUnit) {
		this.businessUnit = businessUnit;
	}

	public void setAddrPostalCode(String addrPostalCode) {
		this.addrPostalCode = addrPostalCode;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setAddrStreet(String addrStreet) {
		this.addrStreet = addrStreet;
	}

	public void setHpFloor(String hpFloor) {
		this.hpFloor = hpFloor;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setHpStatus(String hpStatus) {
		this.hpStatus = hpStatus;
	}

	/**
	 * Sets the synchDate.
	 * @param synchDate The synchDate to set
	 */
	public void setSynchDate(Date synchDate) {
		this.synchDate = synchDate;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public String getGivenName() {
		return givenName;
	}

	public String getSurname() {
		return surname;
	}

	public String getUid() {
		return uid;
	}

	public String getHpStatus() {
		return hpStatus;
	}

	/**
	 * Returns the synchDate.
	 * @return Date
	 */
	public Date getSynchDate() {
		return synchDate;
	}

	/**
	 * String concatenation prints unset fields as "null". With only the surname "Smith" and the
	 * status "ACTIVE" set, the result is "Smith, null [null] - ACTIVE".
	 */
	public String toString() {

		return getSurname() + ", " + getGivenName() + " [" + getEmployeeId() + "] - " + getHpStatus();
	}
}
