package com.hp.cks.concentra.ui.document;

import org.apache.struts.action.ActionForm;

/**
 * Form of the support document pages: the document shown and its translation
 * state, status and update date (filled by CSupportDoc.setDocTranslationDetails).
 */
public class SupportDocumentForm extends ActionForm {

	/**
	 * A fixed serialVersionUID keeps a stored or replicated form readable after the class changes.
	 */
	private static final long serialVersionUID = 6527402914838215301L;

	/**
	 * Every field stays null until an action sets it, and the getters then return null.
	 */
	private String objectId = null;
	private String docTranslationState = null;
	private String docTranslationStatus = null;
	/**
	 * Kept as display text, not a Date, so the page shows it unchanged.
	 */
	private String docTranslationUpdateDate = null;

	/** the r_object_id of the document shown */
	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getDocTranslationState() {
		return docTranslationState;
	}

	public void setDocTranslationState(String docTranslationState) {
		this.docTranslationState = docTranslationState;
	}

	public String getDocTranslationStatus() {
		return docTranslationStatus;
	}

	public void setDocTranslationStatus(String docTranslationStatus) {
		this.docTranslationStatus = docTranslationStatus;
	}

	/** the date of the translation event, formatted in the user's time zone */
	public String getDocTranslationUpdateDate() {
		return docTranslationUpdateDate;
	}

	public void setDocTranslationUpdateDate(String docTranslationUpdateDate) {
		this.docTranslationUpdateDate = docTranslationUpdateDate;
	}
}
