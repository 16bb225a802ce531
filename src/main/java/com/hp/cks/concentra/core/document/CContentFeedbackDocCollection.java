package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

/**
 * This is the document collection class for the feedback content document
 * type
 */
public class CContentFeedbackDocCollection extends CDocumentCollection {

	/**
	 * Must match getCollectionObjectTypeConstant() in CContentFeedbackDoc. It is used for both
	 * creating and copying collections.
	 */
	protected String OBJECT_TYPE = "c_content_feedback_col";

	/**
	 * Empty constructor. Will not be persistent until it has an objectID set
	 */
	protected CContentFeedbackDocCollection() {
	}

	/**
	 * Constructor with concentra session
	 */
	protected CContentFeedbackDocCollection(ConcentraSession concentraSession) {
		super();
		session = concentraSession;
	}

	/**
	 * Constructor with concentra session and object ID; loads the object
	 */
	protected CContentFeedbackDocCollection(ConcentraSession concentraSession, String objectId) throws DfException,
			DmRepositoryException {
		super();
		session = concentraSession;
		this.objectId = objectId;
		SessionLog.log("Constructing " + OBJECT_TYPE + ": objectId <" + objectId + ">", 2, session,
				this.getClass().getName());
		// objectId must be assigned before getObject(), because the load uses it.
		getObject();
	}

	/**
	 * Create a new object
	 */
	@Override
	protected void createNew() throws DmRepositoryException {
		try {
			// Order matters: create the object, take its id, log the event, apply defaults, save,
			// then reload so that properties set on the server are picked up.
			collectionObject = session.newObject(OBJECT_TYPE);
			objectId = collectionObject.getId("r_object_id").toString();
			SessionLog.log("Created new " + OBJECT_TYPE + " object. ObjectId = " + objectId, 1,
					session, this.getClass().getName());
			EventLog.insert(session, objectId, objectId, null, null, "COLCREATED", "New "
					+ OBJECT_TYPE + " object created", null, null);

			setDefaultValues();
			save();

			// get the object again so the retrieved properties update
			getObject();

		} catch (DfException e) {
			throw new DmRepositoryException(SessionLog.log("Failed in createNew() - msg: " + e.getMessage(),
					-2, session, this.getClass().getName()));
		}
	}

	/**
	 * Set the document type and log the change in the event log description
	 * 
	 * @param s
	 * @throws DfException
	 */
	@Override
	protected synchronized void setDocumentType(String s) throws DfException, DmRepositoryException {
		String currentVal = getDocumentType();
		// The value is written before the description is built, and the description is added even
		// when the value did not change.
		collectionObject.setString("document_type", s);

		String from = "not specified";
		String to = "not specified";

		if (currentVal != null && currentVal.length() > 0) {
			from = currentVal;
		}
		if (s != null && s.length() > 0) {
			to = s;
		}
		// For example, changing from null to "Manual" adds "Feedback Content Type updated from not
		// specified to Manual. ".
		eventLogDescription = eventLogDescription + "Feedback Content Type updated from " + from + " to " + to + ". ";
	}

	/**
	 * Return collection-specific display info for the col parent
	 */
	@Override
	protected String getColDisplayInfo() throws DfException {
		// This returns null, not an empty string, so callers must handle null.
		String displayInfo = null;

		/*
		 * No collection display info for this doctype
		 */

		return displayInfo;
	}

	/**
	 * Check that collection has the properties required for workflow/routing
	 */
	@Override
	protected ValidationResult checkValidity() throws DfException, DmRepositoryException {

		ValidationResult validationResult = super.checkValidity();
		boolean isValid = validationResult.isValid;
		String info = validationResult.info;

		/* Do collection-type specific checks */
		if (getProductGroups() == null || getProductGroups().length < 1) {
			SessionLog.log("checkValidity(): collection is invalid because it doesn't have any products values",
					2, session, this.getClass().getName());
			// The shared flag makes sure the required-properties sentence appears once, even if
			// the superclass already added it.
			if (!missingRequiredProperties) {
				info = info + "Some required properties are missing. Please check the properties highlighted in red. ";
			}
			missingRequiredProperties = true;
			productGroupsMissing = true;
			isValid = false;
		}

		SessionLog.log("collection valid flag = " + isValid + " for collection " + getObjectId(),
				1, session, this.getClass().getName());
		validationResult.SetResult(isValid, info);
		return validationResult;
	}

	/*************************************************************************
	 * Copy utilities *
	 *************************************************************************/

	/**
	 * Create a new object with type of this collection object and copy
	 * properties
	 * 
	 * @return String id of the copy collection object
	 */
	@Override
	protected String createCopy() throws DmRepositoryException {
		String newColId = "";
		try {
			// The copy gets a new id and the copied properties, but it is not saved in this
			// method. The caller receives only the new id.
			IDfPersistentObject newObj = session.newObject(OBJECT_TYPE);
			newColId = newObj.getObjectId().toString();

			SessionLog.log("Created persistentObject. Id =  " + newColId, 1, session, this
					.getClass().getName());
			EventLog.insert(session, newColId, newColId, null, null, "COLCREATED", "New " + OBJECT_TYPE
					+ " object created", null, null);

			// Copy properties to new object
			DocbaseUtils.copyPersistentObjectProperties(session, collectionObject, newObj);

			return newColId;
		} catch (DfException e) {
			throw new DmRepositoryException(SessionLog.log("Failed in createCopy() - msg: " + e.getMessage(),
					-2, session, this.getClass().getName()));
		}
	}

}
