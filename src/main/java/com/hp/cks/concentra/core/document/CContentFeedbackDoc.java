package com.hp.cks.concentra.core.document;

import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Arrays;
import java.util.Vector;

/**
 * This is the document type for an Content Feedback document
 */
public class CContentFeedbackDoc extends CDocument {
	/**
	 * These four flags are only ever set to true, in checkValidity(). Nothing in this class clears
	 * them, so a flag stays set after the property is filled in, for as long as this instance
	 * lives.
	 */
	private boolean originalDocIdMissing;
	private boolean actionRequestedMissing;
	private boolean feedbackPriorityMissing;
	private boolean actionTakenMissing;

	/**
	 * @see com.hp.cks.concentra.core.document.CDocument#getObjectTypeConstant()
	 */
	@Override
	protected String getObjectTypeConstant() {
		// Repository type name for this document. It must match the type name in OBJECT_TYPE of
		// CContentFeedbackDocCollection.
		return "c_content_feedback_doc";
	}

	/**
	 * @see com.hp.cks.concentra.core.document.CDocument#getCollectionObjectTypeConstant()
	 */
	@Override
	protected String getCollectionObjectTypeConstant() {
		return "c_content_feedback_col";
	}

	/**
	 * Empty constructor. The object is not persistent until it has an
	 * objectId set
	 * 
	 * @throws ValidationException
	 */
	protected CContentFeedbackDoc() throws ValidationException {
	}

	/**
	 * Constructor with session
	 * 
	 * @param concentraSession
	 * @throws ValidationException
	 */
	protected CContentFeedbackDoc(ConcentraSession concentraSession) throws ValidationException {
		super(concentraSession);
	}

	/**
	 * Constructor with session and objectID for instances that already exist
	 * 
	 * @param concentraSession
	 * @param objectId
	 * @throws DfException
	 * @throws DmRepositoryException
	 * @throws ValidationException
	 */
	protected CContentFeedbackDoc(ConcentraSession concentraSession, String objectId) throws DfException,
			DmRepositoryException, ValidationException {

		super(concentraSession, objectId);
		// Logged after the superclass constructor, so it runs only once the object has been loaded
		// for objectId.
		SessionLog.log("Constructing " + getObjectTypeConstant() + ": objectId <" + objectId + ">",
				2, session, this.getClass().getName());
	}

	/**
	 * @see com.hp.cks.concentra.core.document.CDocument#setDefaultValues()
	 */
	@Override
	protected void setDefaultValues() throws DfException, DmRepositoryException {
		// Any exception here, DfException included, is rethrown as a DmRepositoryException
		// carrying only the fixed message below.
		try {
			super.setDefaultValues();
			// Defaults for a new content feedback document. Regions are filled in below from the
			// fixed list.
			setContentVersion("1");
			setFeedbackPriority("Low");
			setLanguageCode("EN_US");
			setDisclosureLevel("HP Confidential");
			String[] regions = {"Asia Pacific and Japan", "Europe/Middle East/Africa", "Latin America", "Canada",
					"United States"};
			// Copy the regions into a Vector so that invalid entries can be dropped. The loop
			// walks the original array, so removing from the Vector does not shift the indices it
			// uses.
			Vector regionsAsVec = StringOps.stringArrayToVector(regions);
			for (int i = 0; i < regions.length; i++) {
				try {
					// validate each value - if it is not valid - remove from
					// the vector that we'll use to send it out as String[]
					validator.validateRegion(session, regions[i], getCmgId());
				} catch (ValidationException e) {
					// Regions that fail validation for this CMG id are left out. If every region
					// fails, an empty array is stored.
					regionsAsVec.remove(regions[i]);
				}
			}
			// Set the modified regions vec as String[]
			setRegions(StringOps.vectorToStringArray(regionsAsVec));
			/*
			 * Set the contentValidFlag to true
			 */
			setContentValidFlag(true);

		} catch (Exception e) {
			throw new DmRepositoryException(SessionLog.log("Failed in setDefaultValues()", -2,
					session, this.getClass().getName()));
		}
	}

	/**
	 * Does this object contain valid meta-data information set for setting it
	 * into a workflow?
	 * 
	 * @throws DfException
	 */
	@Override
	public ValidationResult checkValidity() throws DfException, DmRepositoryException, ValidationException {

		ValidationResult validationResult = super.checkValidity();
		boolean isValid = validationResult.isValid;
		String info = validationResult.info;

		/* document-specific checks */
		if (getFullTitle() == null || getFullTitle().length() < 1) {
			SessionLog.log("checkValidity(): object is invalid because it doesn't have a full title",
					2, session, this.getClass().getName());
			// missingRequiredProperties is shared with the checks in the superclass, so this
			// sentence is added to info only once, however many required properties are missing.
			if (!missingRequiredProperties) {
				info = info + "Some required properties are missing. Please check the properties highlighted in red. ";
			}
			missingRequiredProperties = true;
			fullTitleMissing = true;
			isValid = false;
		}

		// Original doc id is required only when the original system value is longer than one
		// character. A one-character value does not trigger this check.
		if ((getOriginalDocId() == null || getOriginalDocId().length() < 1) && getOriginalSystem().length() > 1) {
			SessionLog.log(
					"checkValidity(): object is invalid because it doesn't have a original_docid (Feedback Issue ID) value",
					2, session, this.getClass().getName());
			if (!missingRequiredProperties) {
				info = info + "Some required properties are missing. Please check the properties highlighted in red. ";
			}
			missingRequiredProperties = true;
			originalDocIdMissing = true;
			isValid = false;
		}

		if (getActionRequested() == null || getActionRequested().length() < 1) {
			SessionLog.log("checkValidity(): object is invalid because it doesn't have an action_requested value",
					2, session, this.getClass().getName());
			if (!missingRequiredProperties) {
				info = info + "Some required properties are missing. Please check the properties highlighted in red. ";
			}
			missingRequiredProperties = true;
			actionRequestedMissing = true;
			isValid = false;
		}

		if (getFeedbackPriority() == null || getFeedbackPriority().length() < 1) {
			SessionLog.log(
					"checkValidity(): object is invalid because it doesn't have a feedback_priority (Priority) value",
					2, session, this.getClass().getName());
			if (!missingRequiredProperties) {
				info = info + "Some required properties are missing. Please check the properties highlighted in red. ";
			}
			missingRequiredProperties = true;
			feedbackPriorityMissing = true;
			isValid = false;
		}

		if (getActionTaken() == null || getActionTaken().length() < 1) {
			SessionLog.log("checkValidity(): object is invalid because it doesn't have an action_taken value",
					2, session, this.getClass().getName());
			if (!missingRequiredProperties) {
				info = info + "Some required properties are missing. Please check the properties highlighted in red. ";
			}
			missingRequiredProperties = true;
			actionTakenMissing = true;
			isValid = false;
		}

		/*
		 * check that the object has content
		 */
		if (getContentSize() == 0) {
			SessionLog.log("checkValidity(): object is invalid because its content size is 0", 2,
					session, this.getClass().getName());
			info = info + "Content is missing. ";
			isValid = false;
		}

		SessionLog.log("valid flag = " + isValid + " for object " + getObjectName() + " (ID: " + getObjectId() + ")",
				1, session, this.getClass().getName());
		// The result object from the superclass is updated and returned, carrying both its
		// findings and the checks above.
		validationResult.SetResult(isValid, info);
		return validationResult;
	}

	/*************************************************************************
	 * Get/set methods for properties unique to this document type *
	 *************************************************************************/

	public synchronized String getFeedbackContentName() throws DfException {
		return document.getString("feedback_content_name");
	}

	public synchronized void setFeedbackContentName(String s) throws DfException {
		// Read the old value before writing so the event log line is added only when the value
		// actually changes. The new value is written in every case.
		String currentVal = getFeedbackContentName();

		document.setString("feedback_content_name", s);

		if (!StringOps.compareStrings(currentVal, s)) {
			eventLogDescription = eventLogDescription + "Feedback Content Name updated. ";
		}
	}

	public synchronized String getFeedbackPriority() throws DfException {
		return document.getString("feedback_priority");
	}

	public synchronized void setFeedbackPriority(String s) throws DfException {
		String currentVal = getFeedbackPriority();

		document.setString("feedback_priority", s);

		if (!StringOps.compareStrings(currentVal, s)) {
			eventLogDescription = eventLogDescription + "Feedback Priority updated. ";
		}
	}

	public synchronized String getActionRequested() throws DfException {
		return document.getString("action_requested");
	}

	public synchronized void setActionRequested(String s) throws DfException {
		String currentVal = getActionRequested();

		document.setString("action_requested", s);

		if (!StringOps.compareStrings(currentVal, s)) {
			eventLogDescription = eventLogDescription + "Action Requested updated. ";
		}
	}

	public synchronized String[] getFeedbackProductLines() throws DfException, DmRepositoryException {
		return DocbaseUtils.getAllRepeatingStrings(document, "feedback_product_lines");
	}

	public synchronized void setFeedbackProductLines(String[] sa) throws DfException, DmRepositoryException {
		// Product lines are written only when they differ from the stored values. No event log
		// description is added for them.
		if (!StringOps.compareArray(sa, getFeedbackProductLines())) {
			DocbaseUtils.setRepeatingString(document, "feedback_product_lines", sa);
		}
	}

	public synchronized String getActionTaken() throws DfException {
		return document.getString("action_taken");
	}

	public synchronized void setActionTaken(String s) throws DfException {
		String currentVal = getActionTaken();

		document.setString("action_taken", s);

		if (!StringOps.compareStrings(currentVal, s)) {
			eventLogDescription = eventLogDescription + "Action Taken updated. ";
		}
	}

	public synchronized String getTransactionNum() throws DfException {
		return document.getString("transaction_num");
	}

	public synchronized void setTransactionNum(String s) throws DfException {
		String currentVal = getTransactionNum();

		document.setString("transaction_num", s);

		if (!StringOps.compareStrings(currentVal, s)) {
			eventLogDescription = eventLogDescription + "Transaction Num updated. ";
		}
	}

	/*************************************************************************
	 * Override methods for setting more granular event log descriptions *
	 *************************************************************************/

	/**
	 * Create message for event log when setting the work instructions (consist
	 * of writing to the confidential_comment property). This allows for event
	 * descriptions that mention only Work Instructions
	 * 
	 * @param s
	 * @throws DfException
	 */
	@Override
	public synchronized void setConfidentialComment(String s) throws DfException {
		// Unlike the other setters, this one writes the property only when the value changes.
		String currentVal = getConfidentialComment();
		if (!StringOps.compareStrings(currentVal, s)) {
			document.setString("confidential_comment", s);
			eventLogDescription = eventLogDescription + "Work Instructions updated. ";
		}
	}

	/**
	 * Create message for event log when setting the Resolution Comments consist
	 * of writing to the miscellaneous_comment property
	 * 
	 * @param s
	 * @throws DfException
	 */
	@Override
	public synchronized void setMiscellaneousComment(String s) throws DfException {
		String currentVal = getMiscellaneousComment();
		if (!StringOps.compareStrings(currentVal, s)) {
			document.setString("miscellaneous_comment", s);
			eventLogDescription = eventLogDescription + "Resolution Comment updated. ";
		}
	}

	/*************************************************************************
	 * Methods related to the collection views *
	 *************************************************************************/

	/**
	 * @see com.hp.cks.concentra.core.document.CDocument#getCanDisplayCollection()
	 */
	@Override
	public synchronized boolean getCanDisplayCollection() throws DfException {
		/* Collections are not displayed for Content Feedback */
		return false;
	}

	/**
	 * @see com.hp.cks.concentra.core.document.CDocument#getDisplayExtraProperties()
	 */
	@Override
	public boolean getDisplayExtraProperties() {
		/*
		 * No collection-related display properties for doc objects of this type
		 */
		return false;
	}

	/**
	 * This displays the document info string for this document type
	 */
	@Override
	protected String getDocDisplayInfo() throws DfException, DmRepositoryException {
		// Parts are joined with "; ", and product lines come last with no trailing separator. For
		// example: "Fix link; Setup guide; Priority: Low; PL: A, B".
		String displayInfo = "";
		if (getActionRequested().length() > 0) {
			displayInfo = displayInfo + getActionRequested() + "; ";
		}
		if (getFeedbackContentName().length() > 0) {
			displayInfo = displayInfo + getFeedbackContentName() + "; ";
		}
		if (getFeedbackPriority().length() > 0) {
			displayInfo = displayInfo + "Priority: " + getFeedbackPriority() + "; ";
		}
		if (getFeedbackProductLines().length > 0) {
			displayInfo = displayInfo + "PL: " + getFeedbackProductLinesDisplay();
		}
		return displayInfo;
	}

	/**
	 * Returns the feedback product lines as a comma separated string for
	 * display
	 * 
	 * @throws DfException
	 */
	public synchronized String getFeedbackProductLinesDisplay() throws DfException {
		return document.getAllRepeatingStrings("feedback_product_lines", ", ");
	}

	/**
	 * No collection display info for Content Feedback objects
	 */
	@Override
	protected String getColDisplayInfo() {
		return "";
	}

	/**
	 * Assemble string of the language code and sorted regions of this object
	 * 
	 * @return String: property values joined with ":"
	 */
	@Override
	protected String getInstancePropertyValues() throws DfException, DmRepositoryException {

		String valueString = "";

		valueString = getLanguageCode();

		String[] regionsArray = getRegions();
		// Sort so that the same set of regions always gives the same string, whatever order they
		// were stored in.
		Arrays.sort(regionsArray);

		// For example, EN_US with regions Canada and Latin America gives "EN_US:Canada:Latin
		// America".
		valueString = valueString + ":" + StringOps.stringArrayToString(regionsArray, ":");

		return valueString;
	}

	/**
	 * Content is always required for this document type
	 */
	@Override
	public boolean getNoContentAccepted() {
		// Content is required for this type, which matches the content size check in
		// checkValidity().
		return false;
	}

	/**
	 * Reports whether the last checkValidity() call on this instance found the original doc id
	 * missing.
	 */
	public boolean getOriginalDocIdMissing() {
		return originalDocIdMissing;
	}

	public boolean getActionRequestedMissing() {
		return actionRequestedMissing;
	}

	public boolean getFeedbackPriorityMissing() {
		return feedbackPriorityMissing;
	}

	public boolean getActionTakenMissing() {
		return actionTakenMissing;
	}

	/**
	 * This document type does not require acknowledgement requests for
	 * property changes
	 */
	@Override
	boolean getRequiresAckownledgementRequestsOnPropertyChanges() {
		return false;
	}

	/**
	 * This document type does not require requests on content changes
	 */
	@Override
	public boolean getRequiresRequestsOnContentChanges() {
		return false;
	}

	@Override
	public boolean getIsTranslationApplicable() {
		return true;
	}

}
