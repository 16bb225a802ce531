/*
 * Holds the collection object behind marketing documents, carrying shared properties such as
 * product groups, document type details and marketing keywords. The constructors only set the
 * session and id, and the repository object is loaded through getObject. createNew makes a new
 * object, records an event, applies defaults, saves and reloads it. createCopy builds a separate
 * object with this collection's properties and returns its id without changing this instance.
 * checkValidity adds two collection-level rules on top of the base result.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

public class CMarketingDocCollection extends CDocumentCollection
{
    /**
     * Must match the name CMarketingDoc returns from getCollectionObjectTypeConstant.
     */
    protected String   OBJECT_TYPE = "c_marketing_col";

    protected CMarketingDocCollection()
    {
        // Creating new
    }

    /**
     * Only the session is set; no repository object exists until createNew or getObject runs.
     */
    protected CMarketingDocCollection(ConcentraSession concentraSession)
    {
        // Creating new
        super();
        this.session = concentraSession;
    }

    protected CMarketingDocCollection(ConcentraSession concentraSession, String objectId) throws DfException,
        DmRepositoryException
    {
        // Session and id are assigned first because getObject runs right after and fills
        // collectionObject.
        session = concentraSession;
        this.objectId = objectId;
        SessionLog.log("Constructing Marketing Collection: objectId <" + objectId + ">", 2,
            session, this.getClass().getName());
        // This will get the object and fill in 'collectionObject'
        getObject();
    }

    protected void createNew() throws DmRepositoryException
    {
        try
        {
            // Order matters: create, read the id, log the event, apply defaults, save, then
            // reload.
            collectionObject = session.newObject(OBJECT_TYPE);

            objectId = collectionObject.getId("r_object_id").toString();

            SessionLog.log("Created new " + OBJECT_TYPE + " object. ObjectId = " + objectId, 1,
                session, this.getClass().getName());

            EventLog.insert(session, objectId, objectId, null, null, "COLCREATED", "New " + OBJECT_TYPE
                + " object created", null, null);

            setDefaultValues();
            save();

            // Refreshes collectionObject from the saved object.
            getObject();
        }
        catch (DfException e)
        {
            throw new DmRepositoryException(SessionLog.log("Failed in createNew() - msg: " + e.getMessage(),
                -2, session, this.getClass().getName()));
        }
    }

    protected String createCopy() throws DmRepositoryException
    {
        String newColId = "";
        try
        {
            // The new object is held only locally, so this instance's objectId and
            // collectionObject stay unchanged.
            IDfPersistentObject newObj = session.newObject(OBJECT_TYPE);

            newColId = newObj.getObjectId().toString();

            SessionLog.log("Created persistentObject. Id =  " + newColId, 1, session, this
                .getClass().getName());

            EventLog.insert(session, newColId, newColId, null, null, "COLCREATED", "New " + OBJECT_TYPE
                + " object created", null, null);

            // Copies this collection's properties onto the new object, whose id is returned to the
            // caller.
            DocbaseUtils.copyPersistentObjectProperties(session, collectionObject, newObj);

            // we don't set the objectId field of this object or else we might
            // inadvertently change objectId

            return newColId;
        }
        catch (DfException e)
        {
            throw new DmRepositoryException(SessionLog.log("Failed in createCopy() - msg: " + e.getMessage(),
                -2, session, this.getClass().getName()));
        }
    }

    protected String getColDisplayInfo() throws DfException
    {
        String displayInfo = null;
        return displayInfo;
    }

    protected ValidationResult checkValidity() throws DfException, DmRepositoryException
    {
        ValidationResult validationResult = super.checkValidity();
        boolean isValid = validationResult.isValid;
        String info = validationResult.info;

        // if document is like "content sheet" type then product group must be
        // filled
        // in the collection
        String stringToMatch = "content sheet";

        // This is the counterpart of the document rule. A content-sheet document needs product
        // groups on its collection, while other documents need accounts or teams on the document
        // itself.
        if (StringOps.findString(this.getDocumentType().toLowerCase(), stringToMatch) != -1
            && this.getProductGroups().length < 1)
        {
            SessionLog.log("checkValidity(): collection is invalid because it doesn't have "
                + "any product and document is like 'content sheet'", 1, session,
                this.getClass().getName());
            if (missingRequiredProperties == false)
            {
                info += "Some required properties are missing. Please check the properties highlighted in red. ";
            }
            missingRequiredProperties = true;
            productGroupsMissing = true;
            isValid = false;
        }

        // if none of document type details is chosen then it's invalid
        if (this.getDocumentTypeDetails() == null || this.getDocumentTypeDetails().length < 1)
        {
            // A null array and an empty array are treated alike.
            SessionLog.log("checkValidity(): collection is invalid because it doesn't have "
                + "any document type details", 2, session, this.getClass().getName());
            if (missingRequiredProperties == false)
            {
                info += "Some required properties are missing. Please check the properties highlighted in red. ";
            }
            missingRequiredProperties = true;
            documentTypeDetailsMissing = true;
            isValid = false;
        }

        SessionLog.log("collection valid flag = " + isValid + " for collection " + this.getObjectId(),
            1, session, this.getClass().getName());
        validationResult.SetResult(isValid, info);
        return validationResult;
    }

    public synchronized String[] getMarketingKeywords() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(collectionObject, "marketing_keywords");
    }

    public synchronized void setMarketingKeywords(String[] sa) throws DfException
    {
        // No validation or duplicate removal happens here; CMarketingDoc.setMarketingKeywords
        // validates before calling this.
        String[] currentVal = getMarketingKeywords();
        DocbaseUtils.setRepeatingString(collectionObject, "marketing_keywords", sa);
        if (StringOps.compareArray(currentVal, sa) == false)
            eventLogDescription += "Marketing Keywords updated. ";
    }
}
