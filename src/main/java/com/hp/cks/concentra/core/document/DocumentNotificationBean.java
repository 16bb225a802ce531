/*
 * Holds one notification record: chronicle id, user, event code and name, e-mail address, and
 * whether the record can be removed. Every accessor is synchronized on the instance, so one get or
 * set never interleaves with another on the same bean. Three event string constants are declared
 * alongside.
 */
package com.hp.cks.concentra.core.document;

public class DocumentNotificationBean {

	/*****
	 * CONSTANTS
	 ****/

	public static final String FINALVERSION = "FINALVERSION";

	public static final String FINALUPDATED = "FINALUPDATED";

	public static final String EXPIRY = "EXPIRY";

	/*****
	 * DATA MEMBERS
	 ****/

	private String chronicleId = null;

	private String userName = null;

	private String eventCode = null;

	private String eventName = null;

	private String emailAddress = "";

	/**
	 * Starts true, so a new record counts as removable until it is set otherwise.
	 */
	private boolean canRemove = true;

	/*****
	 * ACCESSORS/MODIFIERS
	 ****/

	public synchronized String getChronicleId() {
		return this.chronicleId;
	}

	public synchronized void setChronicleId(String value) {
		this.chronicleId = value;
	}

	public synchronized String getUserName() {
		return this.userName;
	}

	public synchronized void setUserName(String value) {
		this.userName = value;
	}

	public synchronized String getEventCode() {
		return this.eventCode;
	}

	public synchronized void setEventCode(String value) {
		this.eventCode = value;
	}

	public synchronized String getEventName() {
		return this.eventName;
	}

	public synchronized void setEventName(String value) {
		this.eventName = value;
	}

	public synchronized String getEmailAddress() {
		return this.emailAddress;
	}

	public synchronized void setEmailAddress(String value) {
		this.emailAddress = value;
	}

	/**
	 * False for null or empty text; because emailAddress starts empty, a new bean reports no
	 * address until one is set.
	 */
	public synchronized boolean getHasEmailAddress() {
		if (this.emailAddress != null && !"".equals(this.emailAddress)) {
			return true;
		} else {
			return false;
		}
	}

	public synchronized boolean getCanRemove() {
		return this.canRemove;
	}

	public synchronized void setCanRemove(boolean value) {
		this.canRemove = value;
	}
}
