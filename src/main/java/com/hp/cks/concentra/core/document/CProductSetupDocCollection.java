/*
 * Wraps one repository object of type "c_product_setup_col" and exposes its packaging, pallet,
 * carton, page-yield and marketing-text attributes as typed getters and setters. Instances are
 * built either from a session alone, with createNew() then creating, defaulting, saving and
 * reloading the object, or from a session plus an existing object id, which loads that object at
 * once. Getters read straight from the shared collectionObject field, while setters go through the
 * inherited updater with an attribute name and a display label. checkValidity() extends the
 * parent's checks by requiring at least one product group.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

public class CProductSetupDocCollection extends CDocumentCollection {
    /**
     * Repository type name given to session.newObject() in createNew() and createCopy(); both read
     * it as this.OBJECT_TYPE, so they use this class's value.
     */
    protected String OBJECT_TYPE = "c_product_setup_col";

    /**
     * default constructor
     */
    protected CProductSetupDocCollection() {
    }

    /**
     * Sets only the session, with no object id and no object loaded; in this class it is
     * createNew() that then assigns collectionObject and objectId.
     */
    protected CProductSetupDocCollection(ConcentraSession concentraSession) {
        session = concentraSession;
    }

    /**
     * Loads an existing collection by id: session and objectId are stored first because
     * getObject() runs last and works from them.
     */
    protected CProductSetupDocCollection(ConcentraSession concentraSession, String objectId) throws DfException,
            DmRepositoryException {
        session = concentraSession;
        this.objectId = objectId;

        SessionLog.log("Constructing ProductSetup Collection: objectId <" + objectId + ">", 2,
                session, getClass().getName());

        // Called only after session and objectId are assigned and the constructor has been logged
        // at level 2.
        getObject();
    }

    /**
     * create the object in the docbase, set its default values, save it and reload it.
     */
    protected void createNew() throws DmRepositoryException {
        try {
            // Creates a fresh object of this class's type; it is held in collectionObject so
            // setDefaultValues() and save() act on it.
            collectionObject = session.newObject(this.OBJECT_TYPE);
            // The id is read from the new object right away so the log entry, the COLCREATED event
            // and the later getObject() all refer to the same object.
            objectId = collectionObject.getId("r_object_id").toString();
            SessionLog.log("Created new " + this.OBJECT_TYPE + " object. ObjectId = " + objectId,
                    1, session, getClass().getName());
            // The new object id is passed as both of the first two id arguments because there is
            // no other object to point to yet.
            EventLog.insert(session, objectId, objectId, null, null, "COLCREATED", "New " + this.OBJECT_TYPE
                    + " object created", null, null);
            // Defaults are applied before save() so that the first stored state of the object
            // already carries them.
            setDefaultValues();
            save();
            // now refresh our reference to collectionObject
            getObject();
        } catch (DfException e) {
            // A DfException from any step becomes a DmRepositoryException whose message is the
            // string that SessionLog.log returns for the level -2 entry; steps that already ran,
            // such as the event insert, are not undone here.
            throw new DmRepositoryException(SessionLog.log("Failed in createNew() - msg: " + e.getMessage(),
                    -2, session, getClass().getName()));
        }
    }

    /**
     * create a copy of the collection: create a new persistent object and copy all properties of the collection to it
     */
    protected String createCopy() throws DmRepositoryException {
        // Only the id string of the new object is returned; this instance keeps pointing at the
        // original collection.
        String newColId = "";
        try {
            // A new object of the same type receives the copy, and its id is read before any
            // properties are copied.
            IDfPersistentObject newObj = session.newObject(this.OBJECT_TYPE);
            newColId = newObj.getObjectId().toString();
            SessionLog.log("Created persistentObject. Id =  " + newColId, 1, session, getClass()
                    .getName());
            EventLog.insert(session, newColId, newColId, null, null, "COLCREATED", "New " + this.OBJECT_TYPE
                    + " object created", null, null);
            // The source is this instance's collectionObject, so a loaded or created object is
            // needed before calling; the target is the object just made.
            DocbaseUtils.copyPersistentObjectProperties(session, collectionObject, newObj);
            return newColId;
        } catch (DfException e) {
            // Failures are wrapped the same way as in createNew(), with "createCopy()" in the
            // logged message.
            throw new DmRepositoryException(SessionLog.log("Failed in createCopy() - msg: " + e.getMessage(),
                    -2, session, getClass().getName()));
        }
    }

    /**
     * check that the collection is valid, and return a string as an info message. Call the parent (for all default
     * validations) + do specific stuff/verifications for Product Setup Documents. It is valid if it has at least one
     * products value .
     */
    protected ValidationResult checkValidity() throws DfException, DmRepositoryException {
        // The parent's result is the starting point, and this method can only add failures: an
        // invalid result from the parent never becomes valid here.
        ValidationResult validationResult = super.checkValidity();
        boolean isValid = validationResult.isValid;
        String info = validationResult.info;

        // must have products
        if (getProductGroups() == null || getProductGroups().length < 1) {
            SessionLog.log("checkValidity(): collection is invalid because it doesn't have any products values",
                    2, session, getClass().getName());
            // The generic missing-properties message is added only once: if
            // missingRequiredProperties was already true from an earlier check, the info text is
            // left as it is.
            if (!missingRequiredProperties)
                info += "Some required properties are missing. Please check the properties highlighted in red. ";
            missingRequiredProperties = true;
            // Marks product groups as the specific missing property, in addition to the general
            // missing-properties flag set on the line before.
            productGroupsMissing = true;
            isValid = false;
        }

        // The log line reports the final flag after this class's check, not the parent's flag.
        SessionLog.log("collection valid flag = " + isValid + " for collection " + getObjectId(),
                1, session, getClass().getName());
        // store the result (status and info message)
        validationResult.SetResult(isValid, info);
        return validationResult;
    }

    /**
     * Returns null, unlike the standard marketing collection, which returns an empty string when
     * there is nothing to show.
     */
    protected String getColDisplayInfo() throws DfException {
        // No needed specific information
        String displayInfo = null;

        return displayInfo;
    }

    // specific product setup API/properties:

    public synchronized double getUnpackagedInchWidth() throws DfException, DmRepositoryException {
        // Each getter reads the attribute directly from collectionObject with the typed accessor
        // (getDouble, getInt or getString), so the object must be loaded or created first.
        return collectionObject.getDouble("unpackaged_inch_width");
    }

    /**
     * Each setter passes three things to updater.updateProperty: the repository attribute name, a
     * human-readable label, and the new value; no range or sign checks are made here, so a
     * negative width is passed on unchanged.
     */
    public synchronized void setUnpackagedInchWidth(double value) throws DfException, DmRepositoryException {
        updater.updateProperty("unpackaged_inch_width", "Unpackaged Width", value);
    }

    public synchronized double getUnpackagedInchDepth() throws DfException, DmRepositoryException {
        return collectionObject.getDouble("unpackaged_inch_depth");
    }

    public synchronized void setUnpackagedInchDepth(double value) throws DfException, DmRepositoryException {
        updater.updateProperty("unpackaged_inch_depth", "Unpackaged Depth", value);
    }

    public synchronized double getUnpackagedInchHeight() throws DfException, DmRepositoryException {
        return collectionObject.getDouble("unpackaged_inch_height");
    }

    public synchronized void setUnpackagedInchHeight(double value) throws DfException, DmRepositoryException {
        updater.updateProperty("unpackaged_inch_height", "Unpackaged Height", value);
    }

    public synchronized double getUnpackagedPoundWeight() throws DfException, DmRepositoryException {
        return collectionObject.getDouble("unpackaged_pound_weight");
    }

    public synchronized void setUnpackagedPoundWeight(double value) throws DfException, DmRepositoryException {
        updater.updateProperty("unpackaged_pound_weight", "Unpackaged Weight", value);
    }

    /**
     * Free-text attribute; unlike the numeric dimensions it is read with getString and written
     * through the String overload of updateProperty.
     */
    public synchronized String getBundleDimensionsText() throws DfException, DmRepositoryException {
        return collectionObject.getString("bundle_dimensions_text");
    }

    public synchronized void setBundleDimensionsText(String value) throws DfException, DmRepositoryException {
        updater.updateProperty("bundle_dimensions_text", "Bundled Products", value);
    }

    /**
     * The packaged, pallet and master-carton groups below follow the same width, depth, height and
     * weight pattern as the unpackaged group above, each with its own attribute prefix.
     */
    public synchronized double getPackagedInchWidth() throws DfException, DmRepositoryException {
        return collectionObject.getDouble("packaged_inch_width");
    }

    public synchronized void setPackagedInchWidth(double value) throws DfException, DmRepositoryException {
        updater.updateProperty("packaged_inch_width", "Packaged Width", value);
    }

    public synchronized double getPackagedInchDepth() throws DfException, DmRepositoryException {
        return collectionObject.getDouble("packaged_inch_depth");
    }

    public synchronized void setPackagedInchDepth(double value) throws DfException, DmRepositoryException {
        updater.updateProperty("packaged_inch_depth", "Packaged Depth", value);
    }

    public synchronized double getPackagedInchHeight() throws DfException, DmRepositoryException {
        return collectionObject.getDouble("packaged_inch_height");
    }

    public synchronized void setPackagedInchHeight(double value) throws DfException, DmRepositoryException {
        updater.updateProperty("packaged_inch_height", "Packaged Height", value);
    }

    public synchronized double getPackagedPoundWeight() throws DfException, DmRepositoryException {
        return collectionObject.getDouble("packaged_pound_weight");
    }

    public synchronized void setPackagedPoundWeight(double value) throws DfException, DmRepositoryException {
        updater.updateProperty("packaged_pound_weight", "Packaged Weight", value);
    }

    public synchronized double getPalletInchWidth() throws DfException, DmRepositoryException {
        return collectionObject.getDouble("pallet_inch_width");
    }

    public synchronized void setPalletInchWidth(double value) throws DfException, DmRepositoryException {
        updater.updateProperty("pallet_inch_width", "Pallet Width", value);
    }

    public synchronized double getPalletInchDepth() throws DfException, DmRepositoryException {
        return collectionObject.getDouble("pallet_inch_depth");
    }

    public synchronized void setPalletInchDepth(double value) throws DfException, DmRepositoryException {
        updater.updateProperty("pallet_inch_depth", "Pallet Depth", value);
    }

    public synchronized double getPalletInchHeight() throws DfException, DmRepositoryException {
        return collectionObject.getDouble("pallet_inch_height");
    }

    public synchronized void setPalletInchHeight(double value) throws DfException, DmRepositoryException {
        updater.updateProperty("pallet_inch_height", "Pallet Height", value);
    }

    public synchronized double getPalletPoundWeight() throws DfException, DmRepositoryException {
        return collectionObject.getDouble("pallet_pound_weight");
    }

    public synchronized void setPalletPoundWeight(double value) throws DfException, DmRepositoryException {
        updater.updateProperty("pallet_pound_weight", "Pallet Weight", value);
    }

    /**
     * Counts are int attributes, read with getInt and written through the int overload of
     * updateProperty.
     */
    public synchronized int getPalletLayerCount() throws DfException, DmRepositoryException {
        return collectionObject.getInt("pallet_layer_count");
    }

    public synchronized void setPalletLayerCount(int value) throws DfException, DmRepositoryException {
        updater.updateProperty("pallet_layer_count", "Pallet Layers", value);
    }

    public synchronized int getPalletProductsPerLayer() throws DfException, DmRepositoryException {
        return collectionObject.getInt("pallet_products_per_layer");
    }

    public synchronized void setPalletProductsPerLayer(int value) throws DfException, DmRepositoryException {
        updater.updateProperty("pallet_products_per_layer", "Pallet Products per Layer", value);
    }

    public synchronized int getPalletProductCount() throws DfException, DmRepositoryException {
        return collectionObject.getInt("pallet_product_count");
    }

    public synchronized void setPalletProductCount(int value) throws DfException, DmRepositoryException {
        // The label passed here is the one shown for this attribute; the attribute name itself is
        // "pallet_product_count".
        updater.updateProperty("pallet_product_count", "Pallet Total Products per Layer", value);
    }

    public synchronized int getPalletCartonsPerLayer() throws DfException, DmRepositoryException {
        return collectionObject.getInt("pallet_cartons_per_layer");
    }

    public synchronized void setPalletCartonsPerLayer(int value) throws DfException, DmRepositoryException {
        updater.updateProperty("pallet_cartons_per_layer", "Pallet Cartons per Layer", value);
    }

    public synchronized double getMasterCartonInchWidth() throws DfException, DmRepositoryException {
        return collectionObject.getDouble("master_carton_inch_width");
    }

    public synchronized void setMasterCartonInchWidth(double value) throws DfException, DmRepositoryException {
        updater.updateProperty("master_carton_inch_width", "Master Carton Width", value);
    }

    public synchronized double getMasterCartonInchDepth() throws DfException, DmRepositoryException {
        return collectionObject.getDouble("master_carton_inch_depth");
    }

    public synchronized void setMasterCartonInchDepth(double value) throws DfException, DmRepositoryException {
        updater.updateProperty("master_carton_inch_depth", "Master Carton Depth", value);
    }

    public synchronized double getMasterCartonInchHeight() throws DfException, DmRepositoryException {
        return collectionObject.getDouble("master_carton_inch_height");
    }

    public synchronized void setMasterCartonInchHeight(double value) throws DfException, DmRepositoryException {
        updater.updateProperty("master_carton_inch_height", "Master Carton Height", value);
    }

    public synchronized double getMasterCartonPoundWeight() throws DfException, DmRepositoryException {
        return collectionObject.getDouble("master_carton_pound_weight");
    }

    public synchronized void setMasterCartonPoundWeight(double value) throws DfException, DmRepositoryException {
        updater.updateProperty("master_carton_pound_weight", "Master Carton Weight", value);
    }

    public synchronized int getMasterCartonProductCount() throws DfException, DmRepositoryException {
        return collectionObject.getInt("master_carton_product_count");
    }

    public synchronized void setMasterCartonProductCount(int value) throws DfException, DmRepositoryException {
        updater.updateProperty("master_carton_product_count", "Master Carton Products per Carton", value);
    }

    /**
     * Page yields are stored as separate int attributes for black and for color output.
     */
    public synchronized int getMonochromePageYieldCount() throws DfException, DmRepositoryException {
        return collectionObject.getInt("monochrome_page_yield_count");
    }

    public synchronized void setMonochromePageYieldCount(int value) throws DfException, DmRepositoryException {
        updater.updateProperty("monochrome_page_yield_count", "Page Yield (Black)", value);
    }

    public synchronized int getColorPageYieldCount() throws DfException, DmRepositoryException {
        return collectionObject.getInt("color_page_yield_count");
    }

    public synchronized void setColorPageYieldCount(int value) throws DfException, DmRepositoryException {
        updater.updateProperty("color_page_yield_count", "Page Yield (Color)", value);
    }

    /**
     * The remaining text attributes use the same read-direct, write-through-updater pattern as the
     * other String properties.
     */
    public synchronized String getKeySellingPoints() throws DfException, DmRepositoryException {
        return collectionObject.getString("key_selling_points");
    }

    public synchronized void setKeySellingPoints(String value) throws DfException, DmRepositoryException {
        updater.updateProperty("key_selling_points", "Key Selling Points", value);
    }

    public synchronized String getTechnologyType() throws DfException, DmRepositoryException {
        return collectionObject.getString("technology_type");
    }

    public synchronized void setTechnologyType(String value) throws DfException, DmRepositoryException {
        updater.updateProperty("technology_type", "Technology Type", value);
    }

    public synchronized String getProductCompatibility() throws DfException, DmRepositoryException {
        return collectionObject.getString("product_compatibility");
    }

    public synchronized void setProductCompatibility(String value) throws DfException, DmRepositoryException {
        updater.updateProperty("product_compatibility", "Compatibility", value);
    }
}
