package com.hp.cks.concentra.core.ltRequest;

/***
 * RequestReferenceValueBean - provides simple access to the data from a request
 * which is considered useful for display or applications which wish to
 * access at once a majority of the fields
 * 
 */
public final class RequestReferenceValueBean {	

	/**
	 * Plain holder with no validation; every field stays null until set, and the getters supply no
	 * default.
	 */
	private String objectId = null;

	private String targetId = null;

	private String targetName = null;

	private String targetLanguage = null;

	private String targetRegions = null;

	private String sourceObjectId = null;

	private String sourceName = null;

	/**
	 * Holds the creation date already formatted as text; no parsing or formatting happens here.
	 */
	private String niceRequestCreateDate = null;

	private String requestorName = null;

	private String requestState = null;

	private String requestType = null;

	/*** 
	 * @return String returns the objectId
	 */
	public String getObjectId() {
		return objectId;
	}

	/***
	 * @param objectId
	 */
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getTargetId() {
		return this.targetId;
	}

	/***
	 * @param targetId
	 */
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getTargetName() {
		return this.targetName;
	}

	/***
	 * @param targetName
	 */
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getTargetLanguage() {
		return this.targetLanguage;
	}

	/***
	 * @param targetLanguage
	 */
	public void setTargetLanguage(String targetLanguage) {
		this.targetLanguage = targetLanguage;
	}

	public String getTargetRegions() {
		return this.targetRegions;
	}

	/***
	 * @param targetRegions
	 */
	public void setTargetRegions(String targetRegions) {
		this.targetRegions = targetRegions;
	}

	/**
	 * Renaming to getSourceObjectId keeps the JavaBeans property name sourceObjectId but breaks
	 * any direct calls to this name.
	 */
	public String getsourceObjectId() {
		return this.sourceObjectId;
	}

	/***
	 * @param sourceObjectId
	 */
	public void setsourceObjectId(String sourceObjectId) {
		this.sourceObjectId = sourceObjectId;
	}

	public String getSourceName() {
		return this.sourceName;
	}

	/***
	 * @param sourceName
	 */
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getNiceRequestCreateDate() {
		return this.niceRequestCreateDate;
	}

	/***
	 * @param niceRequestCreateDate
	 */
	public void setNiceRequestCreateDate(
			String niceRequestCreateDate) {
		this.niceRequestCreateDate = niceRequestCreateDate;
	}

	public String getRequestorName() {
		return this.requestorName;
	}

	/***
	 * @param requestorName
	 */
	public void setRequestorName(String requestorName) {
		this.requestorName = requestorName;
	}

	public String getRequestState() {
		return this.requestState;
	}

	/***
	 * @param requestState
	 */
	public void setRequestState(String requestState) {
		this.requestState = requestState;
	}

	public String getRequestType() {
		return this.requestType;
	}

	/***
	 * @param requestType
	 */
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
}
