/*
 * Represents a c_manual_col collection, which is either created through createNew or loaded by id
 * through the two-argument constructor. createNew creates the object, logs a COLCREATED event,
 * applies defaults, saves it and reloads it. Validation adds one rule to the parent's: product
 * groups are always required. createCopy copies the loaded collection's properties into a new
 * object and returns its id.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

public class CManualDocCollection extends CDocumentCollection
{


	/**
	 * Repository type name used by createNew and createCopy.
	 */
	protected String	OBJECT_TYPE	= "c_manual_col";


	protected CManualDocCollection()
	{
		super();
	}

	protected CManualDocCollection(ConcentraSession concentraSession)
	{
		super();
		session = concentraSession;
	}

	protected CManualDocCollection(ConcentraSession concentraSession, String objectId) throws DfException, DmRepositoryException
	{
		session = concentraSession;
		this.objectId = objectId;
		SessionLog.log("Constructing Manual Collection: objectId <" + objectId + ">", 2, session, this.getClass().getName());
		getObject();
	}

	protected void createNew() throws DmRepositoryException
	{

		try
		{

			// save() comes before getObject(), so the persisted object is reloaded by the id read
			// here; a DfException at any step becomes a DmRepositoryException carrying the logged
			// message.
			this.collectionObject = session.newObject(OBJECT_TYPE);
			this.objectId = this.collectionObject.getId("r_object_id").toString();
			SessionLog.log("Created new " + OBJECT_TYPE + " object. ObjectId = " + objectId, 1, session, this.getClass().getName());

			// Log event
			EventLog.insert(session, objectId, objectId, null, null, "COLCREATED", "New " + OBJECT_TYPE + " object created", null, null);

			setDefaultValues();

			save();
			getObject();
		}
		catch (DfException e)
		{
			throw new DmRepositoryException(SessionLog.log("Failed in createNew() - msg: " + e.getMessage(), -2, this.session, this.getClass().getName()));
		}
	}

	protected String getColDisplayInfo() throws DfException
	{
		// Manual collections provide no display text, so CManualDoc.getColDisplayInfo also yields
		// null.
		String displayInfo = null;
		return displayInfo;
	}


	protected ValidationResult checkValidity() throws DfException, DmRepositoryException
	{
		ValidationResult validationResult = super.checkValidity();

		boolean isValid = validationResult.isValid;
		String info = validationResult.info;

		// Unlike library collections, product groups are required for every document type; the
		// shared missing-properties sentence is added only if no earlier check added it.
		if (getProductGroups() == null || getProductGroups().length < 1)
		{
			SessionLog.log("checkValidity(): collection is invalid because it doesn't have any products values", 2, session, this.getClass().getName());
			if (!missingRequiredProperties)
			{
				info += "Some required properties are missing. Please check the properties highlighted in red. ";
			}
			missingRequiredProperties = true;
			productGroupsMissing = true;
			isValid = false;
		}

		SessionLog.log("collection valid flag = " + isValid + " for collection " + getObjectId(), 1, session, this.getClass().getName());

		validationResult.SetResult(isValid, info);

		return validationResult;

	}

	protected String createCopy() throws DmRepositoryException
	{

		String newColId = "";

		try
		{
			// collectionObject must be loaded, since its properties are copied onto the new
			// object; this instance stays bound to the original, and only the new id is returned.
			IDfPersistentObject newObj = session.newObject(OBJECT_TYPE);
			newColId = newObj.getObjectId().toString();
			SessionLog.log("Created persistentObject. Id =  " + newColId, 1, session, this.getClass().getName());
			EventLog.insert(session, newColId, newColId, null, null, "COLCREATED", "New " + OBJECT_TYPE + " object created", null, null);
			DocbaseUtils.copyPersistentObjectProperties(session, collectionObject, newObj);
			return newColId;
		}
		catch (DfException e)
		{
			throw new DmRepositoryException(SessionLog.log("Failed in createCopy() - msg: " + e.getMessage(), -2, this.session, this.getClass().getName()));

		}
	}

}
