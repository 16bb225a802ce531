/*
 * Holds one relation between two documents, with each side given by chronicle id and name, plus a
 * relation type string. Every accessor is synchronized on the instance, and all fields start null.
 * Two phrase constants are declared alongside.
 */
package com.hp.cks.concentra.core.document;

public class DocumentRelationBean {

	/*****
	 * CONSTANTS
	 ****/

	public static final String WILLREPLACE = "will replace";

	public static final String HASREPLACED = "has replaced";

	/*****
	 * DATA MEMBERS
	 ****/

	private String sourceChronicleId = null;

	private String sourceName = null;

	/**
	 * A plain string; no setter here checks it against the declared constants.
	 */
	private String relationType = null;

	private String targetChronicleId = null;

	private String targetName = null;

	/*****
	 * ACCESSORS/MODIFIERS
	 ****/

	public synchronized String getSourceChronicleId() {
		return this.sourceChronicleId;
	}

	public synchronized void setSourceChronicleId(String value) {
		this.sourceChronicleId = value;
	}

	public synchronized String getSourceName() {
		return this.sourceName;
	}

	public synchronized void setSourceName(String value) {
		this.sourceName = value;
	}

	public synchronized String getTargetChronicleId() {
		return this.targetChronicleId;
	}

	public synchronized void setTargetChronicleId(String value) {
		this.targetChronicleId = value;
	}

	public synchronized String getTargetName() {
		return this.targetName;
	}

	public synchronized void setTargetName(String value) {
		this.targetName = value;
	}

	public synchronized String getRelationType() {
		return this.relationType;
	}

	public synchronized void setRelationType(String value) {
		this.relationType = value;
	}

}
