/*
 * Wraps one repository object of type "c_standard_marketing_col" with creation, copying, display
 * text and a validation step that goes further than the parent's. After the parent's validation,
 * checkValidity() rejects corporate documents that have products and caps how many products may
 * apply. With no product levels it counts product groups; with a level of "Number" or "Name" it
 * runs a DQL count over the groups this collection references. setProductLevels() allows at most
 * one level, and the corporate flag is read from and written to collectionObject directly.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

public class CStandardMarketingDocCollection extends CDocumentCollection {
    /**
     * Repository type name given to session.newObject() in createNew() and createCopy(), read as
     * this.OBJECT_TYPE.
     */
    protected String OBJECT_TYPE = "c_standard_marketing_col";

    /**
     * default constructor
     */
    protected CStandardMarketingDocCollection() {
    }

    protected CStandardMarketingDocCollection(ConcentraSession concentraSession) {
        session = concentraSession;
    }

    /**
     * Stores session and objectId before getObject(), which runs last and loads the existing
     * object.
     */
    protected CStandardMarketingDocCollection(ConcentraSession concentraSession, String objectId) throws DfException,
            DmRepositoryException {
        session = concentraSession;
        this.objectId = objectId;

        SessionLog.log("Constructing Publication Collection: objectId <" + objectId + ">", 2,
                session, getClass().getName());

        getObject();
    }

    /**
     * method getColDisplayInfo.
     * 
     * @return the document type information, or an empty string
     */
    protected String getColDisplayInfo() throws DfException, DmRepositoryException {
        // Starts from an empty string, so callers get "" rather than null when the document type
        // is empty; for a type "Flyer" the result is "Document type  = Flyer. ".
        String displayInfo = "";
        if (getDocumentType().length() > 0)
            displayInfo += "Document type  = " + getDocumentType() + ". ";

        return displayInfo;
    }

    /**
     * create the object in the docbase, set its default values, save it and reload it.
     */
    protected void createNew() throws DmRepositoryException {
        try {
            // Same sequence as in the other collection classes: create, read the id, log, insert a
            // COLCREATED event, set defaults, save, then reload.
            collectionObject = session.newObject(this.OBJECT_TYPE);
            objectId = collectionObject.getId("r_object_id").toString();
            SessionLog.log("Created new " + this.OBJECT_TYPE + " object. ObjectId = " + objectId,
                    1, session, getClass().getName());
            EventLog.insert(session, objectId, objectId, null, null, "COLCREATED", "New " + this.OBJECT_TYPE
                    + " object created", null, null);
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
     * create a copy of the collection: create a new persistent object and copy all properties of the collection to it
     */
    protected String createCopy() throws DmRepositoryException {
        String newColId = "";
        try {
            IDfPersistentObject newObj = session.newObject(this.OBJECT_TYPE);
            newColId = newObj.getObjectId().toString();
            SessionLog.log("Created persistentObject. Id =  " + newColId, 1, session, getClass()
                    .getName());
            EventLog.insert(session, newColId, newColId, null, null, "COLCREATED", "New " + this.OBJECT_TYPE
                    + " object created", null, null);
            // Properties come from this instance's collectionObject; only the new object's id is
            // returned.
            DocbaseUtils.copyPersistentObjectProperties(session, collectionObject, newObj);
            return newColId;
        } catch (DfException e) {
            throw new DmRepositoryException(SessionLog.log("Failed in createCopy() - msg: " + e.getMessage(),
                    -2, session, getClass().getName()));
        }
    }

    /**
     * override validity check to check an additional check: contentCorporateFlag cannot be true if a product info is
     * associated with the document
     */
    protected ValidationResult checkValidity() throws DfException, DmRepositoryException {
        // The parent's result is the base, and the checks below can only turn it invalid.
        ValidationResult validationResult = super.checkValidity();
        boolean isValid = validationResult.isValid;
        String info = validationResult.info;

        // The limit is read from the properties and parsed on every validation call.
        int maxNbProducts = Integer.parseInt(PropertiesLoader.getProperty("STANDARD_MARKETING_DOC_MAX_APPLICABLE_PRODUCTS"));

        // product groups and product levels cannot be set when contentCorporateFlag is true
        if (this.getContentCorporateFlag()
                && ((this.getProductGroups() != null && this.getProductGroups().length > 0) || (this
                        .getProductLevels() != null && this.getProductLevels().length > 0))) {
            SessionLog.log("Collection is invalid: a corporate document can not have products associated to it.",
                    2, session, getClass().getName());
            info += "A corporate document can not have products associated to it. ";
            isValid = false;
        }

        // check the maximum number of products that can apply to a documnt
        if (this.getProductLevels() == null || this.getProductLevels().length == 0) {
            // when product level is not set, we want special case (even the product level is not set, if the number of
            // product numbers is too large we should raise a warning)
            if (this.getProductGroups() != null && this.getProductGroups().length > maxNbProducts) {
                SessionLog.log("Document is invalid: the number of products that apply to this documnt exceeds the maximum allowed (even though product levels is not set)).",
                        2, session, getClass().getName());
                info += "Too many products apply to this document (even though product levels is not set). ";
                isValid = false;
            }
        } else {
            try {
                // The lowest applicability level decides which count is queried; levels other than
                // "Number" and "Name" skip the limit check.
                String lowest = getProductLowestApplicabilityLevel();
                // -1 is the value when no query runs or no row comes back, and it is never above a
                // non-negative limit.
                int nb = -1;
                if ("Number".equals(lowest) || "Name".equals(lowest)) {
                    // The query text starts with " Select " and exactly one of the two blocks
                    // below adds to it, because lowest holds a single value.
                    String dql = " Select  ";
                    if ("Number".equals(lowest)) {
                        // Counts the distinct product numbers in every group listed in this
                        // collection's product_groups attribute, with the object id placed in
                        // quotes inside the query.
                        dql += " count(distinct PRODUCT_NUMBER) as nb from dm_dbo.c_product_group_numbers n ";
                        dql += " where group_id in (select product_groups from c_base_col where r_object_id = '"
                                + this.getObjectId() + "' ) ";
                        IDfCollection col = DocbaseUtils.executeQuery(session, dql, 0,
                                "count the nb of product number/ name that apply to this document");
                        // The loop keeps the last row's value; a count query returns a single row.
                        while (col.next()) {
                            nb = col.getInt("nb");
                        }
                        col.close();
                    }
                    if ("Name".equals(lowest)) {
                        // Counts distinct product names by mapping the same group-derived product
                        // numbers to their product_name_oid values.
                        dql += " count( distinct product_name_oid) as nb from dm_dbo.c_product_number_info where product_number in";
                        dql += " ( select PRODUCT_NUMBER from dm_dbo.c_product_group_numbers n ";
                        dql += " where group_id in (select product_groups from c_base_col where r_object_id = '"
                                + this.getObjectId() + "' ) ) ";
                        IDfCollection col = DocbaseUtils.executeQuery(session, dql, 0,
                                "count the nb of product  name that apply to this document");
                        while (col.next()) {
                            nb = col.getInt("nb");
                        }
                        col.close();
                    }
                    // Only the result of the query that ran is compared with the limit, using the
                    // same strict > test as the no-level branch.
                    if (nb > maxNbProducts) {
                        SessionLog
                                .log("Document is invalid: the number of products that apply to this documnt exceeds the maximum allowed.",
                                        2, session, getClass().getName());
                        info += "Too many products apply to this document. ";
                        isValid = false;
                    }
                }
            } catch (NumberFormatException e) {
                SessionLog
                        .log(
                                "ERROR  !!!!!!!! STANDARD_MARKETING_DOC_MAX_APPLICABLE_PRODUCTS is not defined in constant.properties",
                                -2, session, getClass().getName());
            }
        }

        SessionLog.log("collection valid flag = " + isValid + " for collection " + getObjectId(),
                1, session, getClass().getName());
        // store the result (status and info message)
        validationResult.SetResult(isValid, info);
        return validationResult;

    }

    /**
     * override method to making sure that only single level is allowed
     */
    protected void setProductLevels(String[] levels) throws ValidationException, DfException {
        // Nothing is written and no event text is added when the new levels equal the current
        // ones, as judged by StringOps.compareArray.
        if (!StringOps.compareArray(levels, this.getProductLevels())) {
            // A single empty element is turned into null, so {""} clears the property instead of
            // storing a blank value.
            if ((levels != null) && (levels.length == 1) && (levels[0].length() < 1)) {
                // We don't accept empty elements in the repeating property (if there only is one element).
                levels = null;
            }

            // More than one level is rejected before anything is written; for example,
            // {"Number","Name"} throws a ValidationException and leaves the stored levels as they
            // were.
            if ((levels != null) && (levels.length > 1)) {
                throw new ValidationException(SessionLog.log(
                        "Products Level must be single for Standard Marketing Document.", -1,
                        session, getClass().getName()));
            }
            // The property is written on collectionObject and the change is noted in
            // eventLogDescription; nothing is saved here.
            DocbaseUtils.setRepeatingString(collectionObject, "product_levels", levels);
            eventLogDescription += "Product Level updated. ";
        }
    }

    protected synchronized boolean getContentCorporateFlag() throws DfException {
        // Read straight from the "corporate_content_flag" attribute; checkValidity() uses it for
        // the corporate-with-products rule.
        return collectionObject.getBoolean("corporate_content_flag");
    }

    protected synchronized void setContentCorporateFlag(boolean flag) throws DfException, DmRepositoryException {
        // Writes only when the value changes, and does so on collectionObject directly rather than
        // through updater as the setters in the product setup class do.
        if (flag != getContentCorporateFlag()) {
            collectionObject.setBoolean("corporate_content_flag", flag);
        }
    }

}
