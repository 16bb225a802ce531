/*
 * Represents a repository collection of type c_library_col and adds library-specific rules to the
 * shared collection behaviour of CDocumentCollection. A collection comes about in one of two ways.
 * Either it is bound to a session and later created through createNew, which creates the object,
 * logs a COLCREATED event, applies defaults, saves it and reloads it, or it is loaded by id
 * through the two-argument constructor. checkValidity starts from the parent's result and adds
 * required-property checks that apply only to the web standard graphic document type, and
 * setDocumentTypeDetails limits that same type to a single detail. The setters write to
 * collectionObject and append to eventLogDescription only when the value actually changes.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.hp.cks.common.helper.RelationshipListBean;
import com.hp.cks.common.helper.RelationshipValueBean;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DateOps;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Date;

public class CLibraryDocCollection extends CDocumentCollection
{


	/**
	 * Repository type name passed to session.newObject by both createNew and createCopy.
	 */
	protected String	OBJECT_TYPE	= "c_library_col";


	protected CLibraryDocCollection()
	{
		super();
	}

	protected CLibraryDocCollection(ConcentraSession concentraSession)
	{
		super();
		session = concentraSession;
	}

	/**
	 * The object is loaded last, once session and objectId have been assigned.
	 */
	protected CLibraryDocCollection(ConcentraSession concentraSession, String objectId) throws DfException, DmRepositoryException
	{
		session = concentraSession;
		this.objectId = objectId;
		SessionLog.log("Constructing Library Collection: objectId <" + objectId + ">", 2, session, this.getClass().getName());
		getObject();
	}


	protected String getColDisplayInfo() throws DfException
	{
		String colDisplayInfo;
		// Joins the product levels with ", ", so levels {"A", "B"} display as "A, B".
		colDisplayInfo = StringOps.stringArrayToString(getProductLevels(), ", ");
		return colDisplayInfo;
	}


	protected ValidationResult checkValidity() throws DfException, DmRepositoryException
	{

		// Starts from the parent's verdict and message; the checks below can only turn a valid
		// result invalid and append to its info text, never make it valid again.
		ValidationResult validationResult = super.checkValidity();

		boolean isValid = validationResult.isValid;
		String info = validationResult.info;

		// The type is lower-cased first, so any capitalisation of web standard graphic triggers
		// these extra checks; other types keep the parent's result unchanged.
		if (getDocumentType().toLowerCase().equals("web standard graphic"))
		{
			if (getProductGroups() == null || getProductGroups().length < 1)
			{
				SessionLog.log("checkValidity(): collection is invalid because it doesn't have any products values", 2, session, this.getClass().getName());
				// The shared missing-properties sentence is added at most once: if the parent or
				// an earlier check already set missingRequiredProperties, only the specific flag
				// is raised.
				if (!missingRequiredProperties)
				{
					info += "Some required properties are missing. Please check the properties highlighted in red. ";
				}
				missingRequiredProperties = true;
				productGroupsMissing = true;
				isValid = false;
			}
			if (getProductLevels() == null || getProductLevels().length < 1)
			{
				SessionLog.log("checkValidity(): collection is invalid because it doesn't have any product level value", 2, session, this.getClass().getName());
				if (!missingRequiredProperties)
				{
					info += "Some required properties are missing. Please check the properties highlighted in red. ";
				}
				missingRequiredProperties = true;
				productLevelsMissing = true;
				isValid = false;
			}

			// details are required only if the relationship list gives child values for this doc type
			// (to know that the restriction applies in this case)
			RelationshipListBean bean = new RelationshipListBean();
			// Loads the CLibraryDocDocumentTypeRelationships list, whose parent/child entries
			// decide below whether document type details are required.
			bean.populate(GeneralValidator.getRelationshipList(session, "CLibraryDocDocumentTypeRelationships"));
			boolean hasDetails = false;
			for (int i = 0; i < bean.size(); i++)
			{
				RelationshipValueBean rel = (RelationshipValueBean) bean.elementAt(i);
				// The parent is compared exactly against getDocumentType(), not the lower-cased
				// form, and the child must be longer than one character to count; the loop stops
				// at the first match.
				if (rel.getParent().equals(getDocumentType()) && rel.getChild() != null && rel.getChild().length() > 1)
				{
					hasDetails = true;
					break;
				}
			}
			// Details become required only when such an entry was found; a null or empty details
			// array then fails validation.
			if (hasDetails && (getDocumentTypeDetails() == null || getDocumentTypeDetails().length < 1))
			{
				SessionLog.log("checkValidity(): collection is invalid because document type details value is missing", 2, session, this.getClass().getName());
				if (!missingRequiredProperties)
				{
					info += "Some required properties are missing. Please check the properties highlighted in red. ";
				}
				missingRequiredProperties = true;
				documentTypeDetailsMissing = true;
				isValid = false;
			}
		}

		SessionLog.log("collection valid flag = " + isValid + " for collection " + getObjectId(), 1, session, this.getClass().getName());

		// The merged verdict and message are written back into the object returned by the parent
		// rather than into a new one.
		validationResult.SetResult(isValid, info);

		return validationResult;

	}

	protected void createNew() throws DmRepositoryException
	{

		try
		{

			// The id is read from the new object before the event is logged, and save() runs
			// before getObject() so the object is persisted before it is reloaded by that id.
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
			// Any DfException is rethrown as a DmRepositoryException whose message is the text
			// returned by SessionLog.log.
			throw new DmRepositoryException(SessionLog.log("Failed in createNew() - msg: " + e.getMessage(), -2, this.session, this.getClass().getName()));
		}
	}

	protected String createCopy() throws DmRepositoryException
	{

		String newColId = "";

		try
		{
			// Creates a fresh object of the same type and copies onto it the properties of the
			// currently loaded collectionObject, which must therefore be loaded; only the new id
			// is returned, and this instance stays bound to the original.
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

	protected synchronized Date getAutoArchiveDate() throws DfException
	{
		return collectionObject.getTime("auto_archive_date").getDate();
	}

	protected synchronized void setAutoArchiveDate(Date date) throws DfException, DmRepositoryException
	{
		// Writes only when the stored and requested dates differ according to
		// DateOps.compareDates, so repeated calls with the same date add nothing to the event log.
		if (DateOps.compareDates(getAutoArchiveDate(), date, false) != 0)
		{
			// A null date clears the attribute; otherwise the date is formatted by DFCNiceDate and
			// parsed back with the DFC pattern yyyy/mm/dd hh:mi:ss.
			collectionObject.setTime("auto_archive_date", date == null ? null : new DfTime(DFCNiceDate.format(date), "yyyy/mm/dd hh:mi:ss"));
			eventLogDescription += "Auto Archive Date updated. ";
		}
	}

	public synchronized String getColor() throws DfException
	{
		return collectionObject.getString("color");
	}

	public synchronized void setColor(String color) throws DfException, ValidationException, DmRepositoryException
	{
		// Only a differing value is written, and the change is recorded in eventLogDescription
		// together with the new colour.
		if (!StringOps.compareStrings(getColor(), color))
		{
			collectionObject.setString("color", color);
			eventLogDescription += "Color Updated. with new value " + color;
		}
	}

	protected synchronized void setDocumentTypeDetails(String[] documentTypeDetails) throws DfException, DmRepositoryException
	{
		// Exact, case-sensitive match on the type; for it, two or more details are rejected, while
		// null, empty or one-element arrays pass on to the parent setter.
		if (getDocumentType().equals("web standard graphic") && documentTypeDetails != null && documentTypeDetails.length > 1)
		{
			// The rejection is logged before it is thrown, so it appears in the session log even
			// if the caller swallows the exception.
			SessionLog.log("Document type details can only contain a single value if document type is 'web standard graphic'", -1, this.session, this.getClass().getName());
			throw new DmRepositoryException("Document type details can only contain a single value if document type is 'web standard graphic'");
		}
		super.setDocumentTypeDetails(documentTypeDetails);
	}
}
