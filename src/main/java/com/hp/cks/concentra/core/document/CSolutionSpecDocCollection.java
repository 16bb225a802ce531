package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

/**
 * Collection for Solution Spec documents. It adds no properties of its own beyond the parent's.
 */
public class CSolutionSpecDocCollection extends CDocumentCollection {
    /**
     * Repository type used by createNew and createCopy through this.
     */
    protected String OBJECT_TYPE = "c_solution_spec_col";

    /**
     * default constructor
     */
    protected CSolutionSpecDocCollection() {
    }

    protected CSolutionSpecDocCollection(ConcentraSession concentraSession) {
        session = concentraSession;
    }

    /**
     * Opens an existing collection. The session and objectId are assigned before getObject() runs.
     */
    protected CSolutionSpecDocCollection(ConcentraSession concentraSession, String objectId) throws DfException,
            DmRepositoryException {
        session = concentraSession;
        this.objectId = objectId;

        SessionLog.log("Constructing Solution Spec Collection: objectId <" + objectId + ">", 2,
                session, getClass().getName());

        getObject();
    }

    /**
     * create the object in the docbase, set its default values, save it and reload it.
     */
    protected void createNew() throws DmRepositoryException {
        try {
            collectionObject = session.newObject(this.OBJECT_TYPE);
            objectId = collectionObject.getId("r_object_id").toString();
            SessionLog.log("Created new " + this.OBJECT_TYPE + " object. ObjectId = " + objectId,
                    1, session, getClass().getName());
            EventLog.insert(session, objectId, objectId, null, null, "COLCREATED", "New " + this.OBJECT_TYPE
                    + " object created", null, null);
            // Defaults go in before the first save. The reload that follows keeps collectionObject
            // in step with the stored object.
            setDefaultValues();
            save();
            // now refresh our reference to collectionObject
            getObject();
        } catch (DfException e) {
            throw new DmRepositoryException(SessionLog.log("Failed in createNew() - msg: " + e.getMessage(),
                    -2, session, getClass().getName()));
        }
    }

    /**
     * Returns null rather than an empty string.
     */
    protected String getColDisplayInfo() throws DfException {
        // No needed specific information
        String displayInfo = null;

        return displayInfo;
    }

    /**
     * check that the collection is valid, and return a string as an info message. Only the default validations of
     * the parent apply to Solution Spec Documents.
     */
    protected ValidationResult checkValidity() throws DfException, DmRepositoryException {
        // Adds no rule. The parent's flag and text are passed through unchanged and only logged.
        ValidationResult validationResult = super.checkValidity();
        boolean isValid = validationResult.isValid;
        String info = validationResult.info;

        SessionLog.log("collection valid flag = " + isValid + " for collection " + getObjectId(),
                1, session, getClass().getName());
        // store the result (status and info message)
        validationResult.SetResult(isValid, info);
        return validationResult;
    }

    /**
     * create a copy of the collection: create a new persistent object and copy all properties of the collection to it
     */
    protected String createCopy() throws DmRepositoryException {
        // The COLCREATED event is written before the properties are copied onto the new object.
        String newColId = "";
        try {
            IDfPersistentObject newObj = session.newObject(this.OBJECT_TYPE);
            newColId = newObj.getObjectId().toString();
            SessionLog.log("Created persistentObject. Id =  " + newColId, 1, session, getClass()
                    .getName());
            EventLog.insert(session, newColId, newColId, null, null, "COLCREATED", "New " + this.OBJECT_TYPE
                    + " object created", null, null);
            DocbaseUtils.copyPersistentObjectProperties(session, collectionObject, newObj);
            return newColId;
        } catch (DfException e) {
            throw new DmRepositoryException(SessionLog.log("Failed in createCopy() - msg: " + e.getMessage(),
                    -2, session, getClass().getName()));
        }
    }
}
