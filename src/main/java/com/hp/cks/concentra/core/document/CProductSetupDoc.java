package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CProductSetupDocValidator;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * This class is the base class for typed objects that correspond to the Product
 * Setup DCTM OBJECT TYPE (c_product_setup_doc).
 */
public class CProductSetupDoc extends CDocument {
    /**
     * flag indicating whether or not required accounts or marketing teams are missing.
     */
    protected boolean acctMktTeamMissing = false;

    /**
     * Returns the OBJECT TYPE name corresponding to this class.
     * 
     * @return "c_product_setup_doc" Object type name.
     */
    protected String getObjectTypeConstant() {
        // Must match the document type name used in the DQL of willBeUnique.
        return "c_product_setup_doc";
    }

    /**
     * Returns the OBJECT TYPE name corresponding to this class.
     * 
     * @return "c_product_setup_col" Collection object type name.
     */
    protected String getCollectionObjectTypeConstant() {
        // Must match the collection type name used in the DQL of willBeUnique.
        return "c_product_setup_col";
    }

    /**
     * A protected constructor. Constructing a concrete object has to be done
     * through the DocumentFactory
     */
    protected CProductSetupDoc() throws ValidationException {
        super();
    }

    /**
     * A protected constructor which constructs a new empty concrete object with
     * a session.
     */
    protected CProductSetupDoc(ConcentraSession concentraSession) throws ValidationException {
        super(concentraSession);
    }

    /**
     * A protected constructor which constructs a concrete object corresponding to
     * the specified DCTM objectId.
     */
    protected CProductSetupDoc(ConcentraSession concentraSession, String objectId) throws DfException,
            DmRepositoryException, ValidationException {
        // Logged only after the supermethod has loaded the object, so a failed load leaves no
        // entry.
        super(concentraSession, objectId);

        // log
        SessionLog.log("Constructing ProductSetup Doc: objectId <" + objectId + ">", 2, session, getClass()
                .getName());
    }

    /**
     * Sets the following default values for the corresponding properties:
     * <ul>
     * <li>content_version = "1"</li>
     * <li>language_code = "EN_US"</li>
     * <li>regions = "United States" (if valid for the CMG)</li>
     * <li>show as new duration = 14</li>
     * <li>disclosure level = "For HP and Channel Partner Internal Use"</li>
     * <li>currency = "USD"</li>
     * <li>product_min_order_quantity = 1</li>
     * <li>product_discount_quantity = 1</li>
     * <li>content valid flag = true</li>
     * </ul>
     * Calls the supermethod first.
     * 
     * @throws DmRepositoryException 
     * @throws DfException 
     * 
     */
    protected void setDefaultValues() throws DfException, DmRepositoryException {

        // Any failure while setting defaults, checked or not, is rethrown as a
        // DmRepositoryException.
        try {

            // Call super's method first.
            super.setDefaultValues();

            // set version
            setContentVersion("1");

            // set language
            try {
                // If the language code fails validation it is left unset, and the other defaults
                // are still applied.
                setLanguageCode("EN_US");
            } catch (ValidationException e) {
            }

            // set Regions
            String[] regions = { "United States" };
            // Regions go into a Vector so that invalid ones can be removed while the loop walks
            // the original array.
            Vector regionsAsVec = StringOps.stringArrayToVector(regions);

            for (int i = 0; i < regions.length; i++) {
                try {
                    validator.validateRegion(session, regions[i], getCmgId());

                } catch (ValidationException e) {
                    // Regions not valid for this document's CMG are dropped. If none are valid, an
                    // empty array is set.
                    regionsAsVec.remove(regions[i]);
                }
            }

            setRegions(StringOps.vectorToStringArray(regionsAsVec));

            // duration
            setShowAsNewDuration(14);

            // DisclosureLevel
            setDisclosureLevel("For HP and Channel Partner Internal Use");

            // Properties updater
            updater = new PropertyUpdater(document);

            // setCurrency and the setters after it go through updater, which is created just
            // above. Keep them after that assignment.
            setCurrency("USD");

            setProductMinOrderQuantity(1);
            setProductDiscountQuantity(1);

            setContentValidFlag(true);

        } catch (Exception e) {
            throw new DmRepositoryException(SessionLog.log("Failed in setDefaultValues()" + e.getMessage(),
                    -2, session, getClass().getName()));
        }
    }

    /**
     * Overrides the supermethod. Returns null from this method, as there is no
     * display information yet.
     * 
     * @throws DfException
     * @return null
     */
    protected String getDocDisplayInfo() throws DfException {
        // Returns null on purpose, so callers must handle a null display string.
        String displayInfo = null;
        return displayInfo;
    }

    /**
     * Overrides the supermethod. Delegates to the collection object.
     * 
     * @throws DfException
     * @return the collection's display information
     */
    protected String getColDisplayInfo() throws DfException {

        // Display information comes from the collection object. The cast requires it to be a
        // CProductSetupDocCollection.
        return ((CProductSetupDocCollection) collectionObject).getColDisplayInfo();

    }

    /**
     * Overides the supermethod. Returns a concatenation (with ":" as
     * delimiter) of the LANGUAGE_CODE and the sorted REGIONS.
     * 
     * @return the concatenated string
     * @throws DfException
     * @throws DmRepositoryException
     */
    protected String getInstancePropertyValues() throws DfException, DmRepositoryException {
        String valueString = "";
        valueString = this.getLanguageCode();
        String[] regionsArray = getRegions();
        // Sorting makes the result independent of region order. Example: language EN_US with
        // regions {United States, Canada} gives "EN_US:Canada:United States".
        Arrays.sort(regionsArray);
        valueString += (":" + StringOps.stringArrayToString(regionsArray, ":"));
        return valueString;

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.hp.cks.concentra.core.document.CDocument#getNoContentAccepted()
     */
    public boolean getNoContentAccepted() {
        // A Product Setup document may be saved without content.
        return true;
    }

    /**
     * Overrides the supermethod.
     * 
     * @throws DfException
     * @throws DmRepositoryException
     * @throws ValidationException
     * @return a validationResult object with the result and a description
     * 
     */
    public ValidationResult checkValidity() throws DfException, DmRepositoryException, ValidationException {

        // This starts from the supermethod's result. The checks below can only turn it invalid,
        // never valid again.
        ValidationResult validationResult = super.checkValidity();
        boolean isValid = validationResult.isValid;
        String info = validationResult.info;

        // checkValidity only the required properties (mandatory)

        // FullTitle
        if (this.getFullTitle() == null || this.getFullTitle().length() < 1) {
            SessionLog.log("checkValidity(): object is invalid because it doesn't have a full title", 2,
                    session, getClass().getName());

            // The general "missing properties" text is appended only while the flag is still
            // false. That way it appears once, however many required properties are missing.
            if (!missingRequiredProperties) {
                info += "Some required properties are missing. Please check the properties highlighted in red. ";
            }
            missingRequiredProperties = true;
            fullTitleMissing = true;
            isValid = false;
        }

        // Content Version
        try {
            // A null or non-numeric version throws NumberFormatException and takes the same path
            // as a value below 1. Example: "0" and "abc" are both invalid, "2" is valid.
            if (new Integer(this.getContentVersion()).intValue() < 1) {
                SessionLog.log("checkValidity(): object is invalid because it doesn't have a content version",
                        1, session, getClass().getName());
                info += "Content version must be a positive integer";
                isValid = false;
            }
        } catch (NumberFormatException x) {
            SessionLog.log("checkValidity(): object is invalid because it doesn't have a content version",
                    1, session, getClass().getName());
            info += "Content version must be a positive integer";
            isValid = false;
        }

        // Language Code
        if (this.getLanguageCode() == null || this.getLanguageCode().length() < 1) {
            SessionLog.log("checkValidity(): object is invalid because it doesn't have a language code",
                    2, session, getClass().getName());

            if (!missingRequiredProperties) {
                info += "Some required properties are missing. Please check the properties highlighted in red. ";
            }
            missingRequiredProperties = true;
            languageCodeMissing = true;
            isValid = false;
        }

        // Unique or not
        if (!isUnique()) {
            SessionLog.log("checkValidity(): object is invalid because it is not unique within CMG", 2,
                    session, getClass().getName());

            info += "There is another document in this CMG with the same product, option and region values ";

            isValid = false;
        }

        // Account(s) or Marketing Team(s) (one of them is mandatory)
        if (this.getAccounts() == null || this.getAccounts().length < 1) {
            if (this.getMarketingTeams() == null || this.getMarketingTeams().length < 1) {

                SessionLog.log(
                        "checkValidity(): object is invalid because it has no account and no marketing team",
                        2, session, getClass().getName());

                if (!missingRequiredProperties) {
                    info += "Some required properties are missing. Please check the properties highlighted in red. ";
                }
                missingRequiredProperties = true;
                // Lets the form highlight the account and marketing team fields. It is set here
                // only and never reset in this class.
                acctMktTeamMissing = true;
                isValid = false;
            }
        }

        SessionLog.log("valid flag = " + isValid + " for object " + this.getObjectName() + " (ID: "
                + this.getObjectId() + ")", 1, session, getClass().getName());

        // Set and return
        validationResult.SetResult(isValid, info);
        return validationResult;

    }

    // Editable properties
    // --------------------
    /**
     * Gets the Accounts repeating property.
     * 
     * @return an array of Strings representing the values.
     * @throws DfException
     */
    public synchronized String[] getAccounts() throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document, "accounts");
    }

    /**
     * Sets the Accounts repeating property. Validates the values and removes
     * duplicates before updating.
     * 
     * @param values
     *            an array of strings containing the values to set.
     * @throws ValidationException
     *             if validation fails.
     * @throws DfException
     */
    public synchronized void setAccounts(String[] values) throws DfException, ValidationException {
        // validate
        ((CProductSetupDocValidator) validator).validateAccounts(session, values);
        // The old values are read before the update so the event log gets an entry only on a real
        // change.
        String[] currentVal = getAccounts();

        // always remove duplicates in values before updating the document.
        values = DocbaseUtils.removeDuplicateValues(values);

        // update
        DocbaseUtils.setRepeatingString(document, "accounts", values);
        // Compared against the deduplicated values. Resubmitting the same accounts with duplicates
        // added logs nothing.
        if (!StringOps.compareArray(currentVal, values))
            eventLogDescription += "Accounts updated. ";
        return;
    }

    /**
     * Gets the Marketing Teams repeating property.
     * 
     * @return an array of Strings representing the values.
     * @throws DfException
     */
    public synchronized String[] getMarketingTeams() throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document, "marketing_teams");
    }

    /**
     * Sets the Marketing Teams repeating property. Validates the values and
     * removes duplicates before updating.
     * 
     * @param values
     *            an array of strings containing the values to set.
     * @throws ValidationException
     *             if validation fails.
     * @throws DfException
     */
    public synchronized void setMarketingTeams(String[] values) throws DfException, ValidationException {
        // validate
        ((CProductSetupDocValidator) validator).validateMarketingTeams(session, values);
        // The old values are read before the update so the event log gets an entry only on a real
        // change.
        String[] currentVal = getMarketingTeams();

        // always remove duplicates in values before updating the document.
        values = DocbaseUtils.removeDuplicateValues(values);

        // update
        DocbaseUtils.setRepeatingString(document, "marketing_teams", values);
        // Compared against the deduplicated values, as in setAccounts.
        if (!StringOps.compareArray(currentVal, values))
            eventLogDescription += "Marketing Teams updated. ";
        return;
    }

    /**
     * Gets the Product Option property.
     * 
     * @return a string representation of the value.
     * @throws DfException
     */
    public synchronized String getProductOption() throws DfException {
        return document.getString("product_option");
    }

    /**
     * Sets the Product Option property.
     * 
     * @param value
     *            a string representation of the value to set.
     * @throws DfException
     */
    public synchronized void setProductOption(String value) throws DfException {
        updater.updateProperty("product_option", "Product Option", value);
        return;
    }

    /**
     * Gets the UPC Number property.
     * 
     * @return a string representation of the value.
     * @throws DfException
     */
    public synchronized String getUPCNumber() throws DfException {
        return document.getString("upc_number");
    }

    /**
     * Sets the UPC Number property.
     * 
     * @param value
     *            a string representation of the value to set.
     * @throws DfException
     */
    public synchronized void setUPCNumber(String value) throws DfException {
        updater.updateProperty("upc_number", "UPC Number", value);

        return;
    }

    /**
     * Gets the Inner Pack Number property.
     * 
     * @return a string representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized String getInnerPackNumber() throws DfException, DmRepositoryException {
        return document.getString("inner_pack_number");
    }

    /**
     * Sets the Inner Pack Number property.
     * 
     * @param value
     *            a string representation of the value to set.
     */
    public synchronized void setInnerPackNumber(String value) throws DfException, DmRepositoryException {
        updater.updateProperty("inner_pack_number", "Inner Pack Number", value);
        return;
    }

    /**
     * Gets the Master Carton Number property.
     * 
     * @return a string representation of the value.
     * @throws DfException
     */
    public synchronized String getMasterCartonNumber() throws DfException {
        return document.getString("master_carton_number");
    }

    /**
     * Sets the Master Carton Number property.
     * 
     * @param value
     *            a string representation of the value to set.
     * @throws DfException
     */
    public synchronized void setMasterCartonNumber(String value) throws DfException {
        updater.updateProperty("master_carton_number", "Master Carton Number", value);
        return;
    }

    /**
     * Gets the Pallet Number property.
     * 
     * @return a string representation of the value.
     * @throws DfException
     */
    public synchronized String getPalletNumber() throws DfException {
        return document.getString("pallet_number");
    }

    /**
     * Sets the Pallet Number property.
     * 
     * @param value
     *            a string representation of the value to set.
     * @throws DfException
     */
    public synchronized void setPalletNumber(String value) throws DfException {
        updater.updateProperty("pallet_number", "Pallet Number", value);
        return;
    }

    /**
     * Gets the Currency property.
     * 
     * @return a string representation of the value.
     * @throws DfException
     */
    public synchronized String getCurrency() throws DfException {
        return document.getString("currency");
    }

    /**
     * Sets the Currency property.
     * 
     * @param value
     *            a string representation of the value to set.
     * @throws DfException
     */
    public synchronized void setCurrency(String value) throws DfException {
        updater.updateProperty("currency", "Currency", value);
        return;
    }

    /**
     * Gets the Product List Price property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     */
    public synchronized double getProductListPrice() throws DfException {
        return document.getDouble("product_list_price");
    }

    /**
     * Sets the Product List Price property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     */
    public synchronized void setProductListPrice(double value) throws DfException {
        updater.updateProperty("product_list_price", "Product List Price", value);
        return;
    }

    /**
     * Gets the Product Discount Quantity property.
     * 
     * @return an int representation of the value.
     * @throws DfException
     */
    public synchronized int getProductDiscountQuantity() throws DfException {
        return document.getInt("product_discount_quantity");
    }

    /**
     * Sets the Product Discount Quantity property.
     * 
     * @param value
     *            an int representation of the value to set.
     * @throws DfException
     */
    public synchronized void setProductDiscountQuantity(int value) throws DfException {
        updater.updateProperty("product_discount_quantity", "Discount Quantity", value);

        return;
    }

    /**
     * Gets the Estimated Street Price property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     */
    public synchronized double getProductEstimatedStreetPrice() throws DfException {
        return document.getDouble("product_est_street_price");
    }

    /**
     * Sets the Estimated Street Price property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     */
    public synchronized void setProductEstimatedStreetPrice(double value) throws DfException {
        updater.updateProperty("product_est_street_price", "Estimated Street Price", value);
        return;
    }

    /**
     * Gets the first Discount property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     */
    public synchronized double getProductDiscount1() throws DfException {
        return document.getDouble("product_discount_1");
    }

    /**
     * Sets the first Discount property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     */
    public synchronized void setProductDiscount1(double value) throws DfException {
        updater.updateProperty("product_discount_1", "First Discount", value);
        return;
    }

    /**
     * Gets the first Net Price property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     */
    public synchronized double getProductNetPrice1() throws DfException {
        return document.getDouble("product_net_price_1");
    }

    /**
     * Sets the first Net Price property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     */
    public synchronized void setProductNetPrice1(double value) throws DfException {
        updater.updateProperty("product_net_price_1", "First Net Price", value);
        return;
    }

    /**
     * Gets the second Discount property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     */
    public synchronized double getProductDiscount2() throws DfException {
        return document.getDouble("product_discount_2");
    }

    /**
     * Sets the second Discount property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     */
    public synchronized void setProductDiscount2(double value) throws DfException {
        updater.updateProperty("product_discount_2", "Second Discount", value);
        return;
    }

    /**
     * Gets the second Net Price property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     */
    public synchronized double getProductNetPrice2() throws DfException {
        return document.getDouble("product_net_price_2");
    }

    /**
     * Sets the second Net Price property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     */
    public synchronized void setProductNetPrice2(double value) throws DfException {
        updater.updateProperty("product_net_price_2", "Second Net Price", value);
        return;
    }

    /**
     * Gets the Minimum Order Quantity property.
     * 
     * @return an int representation of the value.
     * @throws DfException
     */
    public synchronized int getProductMinOrderQuantity() throws DfException {
        return document.getInt("product_min_order_quantity");
    }

    /**
     * Sets the Minimum Order Quantity property.
     * 
     * @param value
     *            an int representation of the value to set.
     * @throws DfException
     */
    public synchronized void setProductMinOrderQuantity(int value) throws DfException {

        updater.updateProperty("product_min_order_quantity", "Minimum Order Quantity", value);

        return;
    }

    /**
     * Gets the Minimum Advertised Price Flag property.
     * 
     * @return an boolean representation of the value.
     * @throws DfException
     */
    public synchronized boolean getProductMapFlag() throws DfException {
        return document.getBoolean("product_map_flag");
    }

    /**
     * Sets the Minimum Advertised Price Flag property.
     * 
     * @param value
     *            an boolean representation of the value to set.
     * @throws DfException
     */
    public synchronized void setProductMapFlag(boolean value) throws DfException {
        updater.updateProperty("product_map_flag", "Minimum Advertised Price", value);
        return;
    }

    /**
     * Gets the Minimum Advertised Price property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     */
    public synchronized double getProductMapPrice() throws DfException {
        return document.getDouble("product_map_price");
    }

    /**
     * Sets the Minimum Advertised Price property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     */
    public synchronized void setProductMapPrice(double value) throws DfException {
        updater.updateProperty("product_map_price", "Map Price", value);
        return;
    }

    /**
     * Gets the Master Carton Discount property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     */
    public synchronized double getMasterCartonDiscount() throws DfException {
        return document.getDouble("master_carton_discount");
    }

    /**
     * Sets the Master Carton Discount property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     */
    public synchronized void setMasterCartonDiscount(double value) throws DfException {
        updater.updateProperty("master_carton_discount", "Master Carton Discount", value);
        return;
    }

    /**
     * Gets the Master Carton List Price property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     */
    public synchronized double getMasterCartonListPrice() throws DfException {
        return document.getDouble("master_carton_list_price");
    }

    /**
     * Sets the Master Carton List Price property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     */
    public synchronized void setMasterCartonListPrice(double value) throws DfException {
        updater.updateProperty("master_carton_list_price", "Master Carton List Price", value);
        return;
    }

    /**
     * Gets the Master Carton Net Price property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     */
    public synchronized double getMasterCartonNetPrice() throws DfException {
        return document.getDouble("master_carton_net_price");
    }

    /**
     * Sets the Master Carton Net Price property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     */
    public synchronized void setMasterCartonNetPrice(double value) throws DfException {
        updater.updateProperty("master_carton_net_price", "Master Carton Net Price", value);
        return;
    }

    /**
     * Gets the Pallet Discount property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     */
    public synchronized double getPalletDiscount() throws DfException {
        return document.getDouble("pallet_discount");
    }

    /**
     * Sets the Pallet Discount property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     */
    public synchronized void setPalletDiscount(double value) throws DfException {
        updater.updateProperty("pallet_discount", "Pallet Discount", value);
        return;
    }

    /**
     * Gets the Pallet List Price property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     */
    public synchronized double getPalletListPrice() throws DfException {
        return document.getDouble("pallet_list_price");
    }

    /**
     * Sets the Pallet List Price property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     */
    public synchronized void setPalletListPrice(double value) throws DfException {
        updater.updateProperty("pallet_list_price", "Pallet List Price", value);
        return;
    }

    /**
     * Gets the Pallet Net Price property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     */
    public synchronized double getPalletNetPrice() throws DfException {
        return document.getDouble("pallet_net_price");
    }

    /**
     * Sets the Pallet Net Price property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     */
    public synchronized void setPalletNetPrice(double value) throws DfException {
        updater.updateProperty("pallet_net_price", "Pallet Net Price", value);
        return;
    }

    /**
     * Gets the Order Date property.
     * 
     * @return a java.util.Date object representing the value.
     * @throws DfException
     */
    public synchronized Date getOrderDate() throws DfException {
        return document.getTime("order_date").getDate();
    }

    /**
     * Sets the Order Date property.
     * 
     * @param value
     *            a java.util.Date object representing the value to set.
     * @throws DfException
     */
    public synchronized void setOrderDate(Date value) throws DfException {
        updater.updateProperty("order_date", "Order Date", value);
        return;
    }

    /**
     * Gets the CPL Date property.
     * 
     * @return a java.util.Date object representing the value.
     * @throws DfException
     */
    public synchronized Date getCPLDate() throws DfException {
        return document.getTime("cpl_date").getDate();
    }

    /**
     * Sets the CPL Date property.
     * 
     * @param value
     *            a java.util.Date object representing the value to set.
     * @throws DfException
     */
    public synchronized void setCPLDate(Date value) throws DfException {
        updater.updateProperty("cpl_date", "CPL Date", value);
        return;
    }

    /**
     * Gets the Ship Date property.
     * 
     * @return a java.util.Date object representing the value.
     * @throws DfException
     */
    public synchronized Date getShipDate() throws DfException {
        return document.getTime("ship_date").getDate();
    }

    /**
     * Sets the Ship Date property.
     * 
     * @param value
     *            a java.util.Date object representing the value to set.
     * @throws DfException
     */
    public synchronized void setShipDate(Date value) throws DfException {
        updater.updateProperty("ship_date", "Ship Date", value);
        return;
    }

    /**
     * Gets the Embargo Date property.
     * 
     * @return a java.util.Date object representing the value.
     * @throws DfException
     */
    public synchronized Date getAdEmbargoDate() throws DfException {
        return document.getTime("ad_embargo_date").getDate();
    }

    /**
     * Sets the Embargo Date property.
     * 
     * @param value
     *            a java.util.Date object representing the value to set.
     * @throws DfException
     */
    public synchronized void setAdEmbargoDate(Date value) throws DfException {
        updater.updateProperty("ad_embargo_date", "Ad Embargo Date", value);
        return;
    }

    /**
     * Gets the Embargo Date property.
     * 
     * @return a java.util.Date object representing the value.
     * @throws DfException
     */
    public synchronized Date getPREmbargoDate() throws DfException {
        return document.getTime("pr_embargo_date").getDate();
    }

    /**
     * Sets the Embargo Date property.
     * 
     * @param value
     *            a java.util.Date object representing the value to set.
     * @throws DfException
     */
    public synchronized void setPREmbargoDate(Date value) throws DfException {
        updater.updateProperty("pr_embargo_date", "PR Embargo Date", value);
        return;
    }

    /**
     * Gets the Package Content property.
     * 
     * @return a string representation of the value.
     * @throws DfException
     */
    public synchronized String getPackageContent() throws DfException {
        return document.getString("package_content");
    }

    /**
     * Sets the Package Content property.
     * 
     * @param value
     *            a string representation of the value to set.
     * @throws DfException
     */
    public synchronized void setPackageContent(String value) throws DfException {
        updater.updateProperty("package_content", "Package Contents", value);
        return;
    }

    /**
     * Gets the Replaced Product property.
     * 
     * @return a string representation of the value.
     * @throws DfException
     */
    public synchronized String getReplacedProduct() throws DfException {
        return document.getString("replaced_product");
    }

    /**
     * Sets the Replaced Product property.
     * 
     * @param value
     *            a string representation of the value to set.
     * @throws DfException
     */
    public synchronized void setReplacedProduct(String value) throws DfException {
        updater.updateProperty("replaced_product", "Replaces", value);
        return;
    }

    /**
     * Gets the Product Tariff Code property.
     * 
     * @return a string representation of the value.
     * @throws DfException
     */
    public synchronized String getProductTariffCode() throws DfException {
        return document.getString("product_tariff_code");
    }

    /**
     * Sets the Product Tariff Code property.
     * 
     * @param value
     *            a string representation of the value to set.
     * @throws DfException
     */
    public synchronized void setProductTariffCode(String value) throws DfException {
        updater.updateProperty("product_tariff_code", "Tariff", value);
        return;
    }

    /**
     * Gets the Warranty Summary property.
     * 
     * @return a string representation of the value.
     * @throws DfException
     */
    public synchronized String getProductWarrantySummary() throws DfException {
        return document.getString("product_warranty_summary");
    }

    /**
     * Sets the Warranty Summary property.
     * 
     * @param value
     *            a string representation of the value to set.
     * @throws DfException
     */
    public synchronized void setProductWarrantySummary(String value) throws DfException {
        updater.updateProperty("product_warranty_summary", "Warranty Features", value);
        return;
    }

    /**
     * Gets the Product Shelf Life property.
     * 
     * @return a string representation of the value.
     * @throws DfException
     */
    public synchronized String getProductShelfLife() throws DfException {
        return document.getString("product_shelf_life");
    }

    /**
     * Sets the Product Shelf Life property.
     * 
     * @param value
     *            a string representation of the value to set.
     * @throws DfException
     */
    public synchronized void setProductShelfLife(String value) throws DfException {
        updater.updateProperty("product_shelf_life", "Shelf Life", value);
        return;
    }

    /**
     * Gets the Product Markets repeating property.
     * 
     * @return an array of Strings representing the values.
     * @throws DfException
     */
    public synchronized String[] getProductMarkets() throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document, "product_markets");
    }

    /**
     * Sets the Product Markets repeating property. Validates the values before
     * updating.
     * 
     * @param values
     *            an array of strings containing the values to set.
     * @throws ValidationException
     *             if validation fails.
     * @throws DfException
     */
    public synchronized void setProductMarkets(String[] values) throws DfException, ValidationException {
        // validate
        ((CProductSetupDocValidator) validator).validateProductMarkets(session, values);

        // update
        updater.updateProperty("product_markets", "Product Markets", values);
        return;
    }

    /**
     * Gets the Origin Countries repeating property.
     * 
     * @return an array of Strings representing the values.
     * @throws DfException
     */
    public synchronized String[] getOriginCountries() throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document, "origin_countries");
    }

    /**
     * Sets the Origin Countries repeating property. Validates the values before
     * updating.
     * 
     * @param values
     *            an array of strings containing the values to set.
     * @throws ValidationException
     *             if validation fails.
     * @throws DfException
     */
    public synchronized void setOriginCountries(String[] values) throws DfException, ValidationException {
        // validate
        ((CProductSetupDocValidator) validator).validateOriginCountries(session, values);

        // update
        updater.updateProperty("origin_countries", "Origin Countries", values);

        return;
    }

    // Delegate to the collection object for Collection Properties

    /**
     * Gets the Unpackaged Inch Width property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized double getUnpackagedInchWidth() throws DfException, DmRepositoryException {
        // This and the accessors below read and write the collection object, not this document.
        // The cast requires collectionObject to be a CProductSetupDocCollection.
        return ((CProductSetupDocCollection) collectionObject).getUnpackagedInchWidth();
    }

    /**
     * Sets the Unpackaged Inch Width property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setUnpackagedInchWidth(double value) throws DfException, DmRepositoryException {
        ((CProductSetupDocCollection) collectionObject).setUnpackagedInchWidth(value);
        return;
    }

    /**
     * Gets the Unpackaged Inch Depth property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized double getUnpackagedInchDepth() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getUnpackagedInchDepth();
    }

    /**
     * Sets the Unpackaged Inch Depth property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setUnpackagedInchDepth(double value) throws DfException, DmRepositoryException {
        ((CProductSetupDocCollection) collectionObject).setUnpackagedInchDepth(value);
        return;
    }

    /**
     * Gets the Unpackaged Inch Height property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized double getUnpackagedInchHeight() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getUnpackagedInchHeight();
    }

    /**
     * Sets the Unpackaged Inch Height property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setUnpackagedInchHeight(double value) throws DfException, DmRepositoryException {
        ((CProductSetupDocCollection) collectionObject).setUnpackagedInchHeight(value);
        return;
    }

    /**
     * Gets the Unpackaged Pound Weight property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized double getUnpackagedPoundWeight() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getUnpackagedPoundWeight();
    }

    /**
     * Sets the Unpackaged Pound Weight property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setUnpackagedPoundWeight(double value) throws DfException, DmRepositoryException {
        ((CProductSetupDocCollection) collectionObject).setUnpackagedPoundWeight(value);
        return;
    }

    /**
     * Gets the Bundle Dimensions - Text property.
     * 
     * @return a String representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized String getBundleDimensionsText() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getBundleDimensionsText();
    }

    /**
     * Sets the Bundle Dimensions - Text property.
     * 
     * @param value
     *            a String representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setBundleDimensionsText(String value) throws DfException, DmRepositoryException {

        ((CProductSetupDocCollection) collectionObject).setBundleDimensionsText(value);

        return;
    }

    /**
     * Gets the Packaged Inch Width property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized double getPackagedInchWidth() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getPackagedInchWidth();
    }

    /**
     * Sets the Packaged Inch Width property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setPackagedInchWidth(double value) throws DfException, DmRepositoryException {
        ((CProductSetupDocCollection) collectionObject).setPackagedInchWidth(value);
        return;
    }

    /**
     * Gets the Packaged Inch Depth property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized double getPackagedInchDepth() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getPackagedInchDepth();
    }

    /**
     * Sets the Packaged Inch Depth property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setPackagedInchDepth(double value) throws DfException, DmRepositoryException {
        ((CProductSetupDocCollection) collectionObject).setPackagedInchDepth(value);
        return;
    }

    /**
     * Gets the Packaged Inch Height property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized double getPackagedInchHeight() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getPackagedInchHeight();
    }

    /**
     * Sets the Packaged Inch Height property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setPackagedInchHeight(double value) throws DfException, DmRepositoryException {

        ((CProductSetupDocCollection) collectionObject).setPackagedInchHeight(value);
        return;
    }

    /**
     * Gets the Packaged Pound Weight property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized double getPackagedPoundWeight() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getPackagedPoundWeight();
    }

    /**
     * Sets the Packaged Pound Weight property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setPackagedPoundWeight(double value) throws DfException, DmRepositoryException {
        ((CProductSetupDocCollection) collectionObject).setPackagedPoundWeight(value);
        return;
    }

    /**
     * Gets the Pallet Inch Width property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized double getPalletInchWidth() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getPalletInchWidth();
    }

    /**
     * Sets the Pallet Inch Width property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setPalletInchWidth(double value) throws DfException, DmRepositoryException {

        ((CProductSetupDocCollection) collectionObject).setPalletInchWidth(value);
        return;
    }

    /**
     * Gets the Pallet Inch Depth property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized double getPalletInchDepth() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getPalletInchDepth();
    }

    /**
     * Sets the Pallet Inch Depth property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setPalletInchDepth(double value) throws DfException, DmRepositoryException {

        ((CProductSetupDocCollection) collectionObject).setPalletInchDepth(value);
        return;
    }

    /**
     * Gets the Pallet Inch Height property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized double getPalletInchHeight() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getPalletInchHeight();
    }

    /**
     * Sets the Pallet Inch Height property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setPalletInchHeight(double value) throws DfException, DmRepositoryException {

        ((CProductSetupDocCollection) collectionObject).setPalletInchHeight(value);
        return;
    }

    /**
     * Gets the Pallet Pound Weight property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized double getPalletPoundWeight() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getPalletPoundWeight();
    }

    /**
     * Sets the Pallet Pound Weight property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setPalletPoundWeight(double value) throws DfException, DmRepositoryException {

        ((CProductSetupDocCollection) collectionObject).setPalletPoundWeight(value);
        return;
    }

    /**
     * Gets the Pallet Layer Count property.
     * 
     * @return an int representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized int getPalletLayerCount() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getPalletLayerCount();
    }

    /**
     * Sets the Pallet Layer Count property.
     * 
     * @param value
     *            an int representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setPalletLayerCount(int value) throws DfException, DmRepositoryException {
        ((CProductSetupDocCollection) collectionObject).setPalletLayerCount(value);
        return;
    }

    /**
     * Gets the Pallet Products Per Layer property.
     * 
     * @return an int representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized int getPalletProductsPerLayer() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getPalletProductsPerLayer();
    }

    /**
     * Sets the Pallet Products Per Layer property.
     * 
     * @param value
     *            an int representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setPalletProductsPerLayer(int value) throws DfException, DmRepositoryException {
        ((CProductSetupDocCollection) collectionObject).setPalletProductsPerLayer(value);
        return;
    }

    /**
     * Gets the Pallet Product Count property.
     * 
     * @return an int representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized int getPalletProductCount() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getPalletProductCount();
    }

    /**
     * Sets the Pallet Product Count property.
     * 
     * @param value
     *            an int representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setPalletProductCount(int value) throws DfException, DmRepositoryException {
        ((CProductSetupDocCollection) collectionObject).setPalletProductCount(value);
        return;
    }

    /**
     * Gets the Master Carton Inch Width property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized double getMasterCartonInchWidth() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getMasterCartonInchWidth();
    }

    /**
     * Sets the Master Carton Inch Width property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setMasterCartonInchWidth(double value) throws DfException, DmRepositoryException {

        ((CProductSetupDocCollection) collectionObject).setMasterCartonInchWidth(value);
        return;
    }

    /**
     * Gets the Master Carton Inch Depth property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized double getMasterCartonInchDepth() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getMasterCartonInchDepth();
    }

    /**
     * Sets the Master Carton Inch Depth property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setMasterCartonInchDepth(double value) throws DfException, DmRepositoryException {

        ((CProductSetupDocCollection) collectionObject).setMasterCartonInchDepth(value);
        return;
    }

    /**
     * Gets the Master Carton Inch Height property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized double getMasterCartonInchHeight() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getMasterCartonInchHeight();
    }

    /**
     * Sets the Master Carton Inch Height property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setMasterCartonInchHeight(double value) throws DfException, DmRepositoryException {

        ((CProductSetupDocCollection) collectionObject).setMasterCartonInchHeight(value);
        return;
    }

    /**
     * Gets the Master Carton Pound Weight property.
     * 
     * @return a double representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized double getMasterCartonPoundWeight() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getMasterCartonPoundWeight();
    }

    /**
     * Sets the Master Carton Pound Weight property.
     * 
     * @param value
     *            a double representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setMasterCartonPoundWeight(double value) throws DfException, DmRepositoryException {

        ((CProductSetupDocCollection) collectionObject).setMasterCartonPoundWeight(value);
        return;
    }

    /**
     * Gets the Master Carton Product Count property.
     * 
     * @return a int representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized int getMasterCartonProductCount() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getMasterCartonProductCount();
    }

    /**
     * Sets the Master Carton Product Count property.
     * 
     * @param value
     *            a int representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setMasterCartonProductCount(int value) throws DfException, DmRepositoryException {
        ((CProductSetupDocCollection) collectionObject).setMasterCartonProductCount(value);
        return;
    }

    /**
     * Gets the Monochrome Page Yield Count property.
     * 
     * @return an int representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized int getMonochromePageYieldCount() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getMonochromePageYieldCount();
    }

    /**
     * Sets the Monochrome Page Yield Count property.
     * 
     * @param value
     *            an int representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setMonochromePageYieldCount(int value) throws DfException, DmRepositoryException {

        ((CProductSetupDocCollection) collectionObject).setMonochromePageYieldCount(value);
        return;
    }

    /**
     * Gets the Color Page Yield Count property.
     * 
     * @return an int representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized int getColorPageYieldCount() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getColorPageYieldCount();
    }

    /**
     * Sets the Color Page Yield Count property.
     * 
     * @param value
     *            an int representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setColorPageYieldCount(int value) throws DfException, DmRepositoryException {
        ((CProductSetupDocCollection) collectionObject).setColorPageYieldCount(value);
        return;
    }

    /**
     * Gets the Pallet Cartons Per Layer property.
     * 
     * @return an int representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized int getPalletCartonsPerLayer() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getPalletCartonsPerLayer();
    }

    /**
     * Sets the Pallet Cartons Per Layer property.
     * 
     * @param value
     *            an int representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setPalletCartonsPerLayer(int value) throws DfException, DmRepositoryException {

        ((CProductSetupDocCollection) collectionObject).setPalletCartonsPerLayer(value);
        return;
    }

    /**
     * Gets the Key Selling Points property.
     * 
     * @return a string representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized String getKeySellingPoints() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getKeySellingPoints();
    }

    /**
     * Sets the Key Selling Points property.
     * 
     * @param value
     *            a string representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setKeySellingPoints(String value) throws DfException, DmRepositoryException {
        ((CProductSetupDocCollection) collectionObject).setKeySellingPoints(value);
        return;
    }

    /**
     * Gets the Technology Type property.
     * 
     * @return a string representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized String getTechnologyType() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getTechnologyType();
    }

    /**
     * Sets the Technology Type property.
     * 
     * @param value
     *            a string representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setTechnologyType(String value) throws DfException, DmRepositoryException {
        ((CProductSetupDocCollection) collectionObject).setTechnologyType(value);
        return;
    }

    /**
     * Gets the Product Compatibility property.
     * 
     * @return a string representation of the value.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized String getProductCompatibility() throws DfException, DmRepositoryException {
        return ((CProductSetupDocCollection) collectionObject).getProductCompatibility();
    }

    /**
     * Sets the Product Compatibility property.
     * 
     * @param value
     *            a string representation of the value to set.
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setProductCompatibility(String value) throws DfException, DmRepositoryException {
        ((CProductSetupDocCollection) collectionObject).setProductCompatibility(value);
        return;
    }

    /**
     * Gets the Product Associations property.
     * 
     * @return a string array
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized String[] getAssociations() throws DfException, DmRepositoryException {
        Vector assocs = new Vector();
        IDfCollection col = null;
        String prod;
        String[] prods = getProductGroups();
        // Without a product group nothing is queried and an empty array is returned.
        if (prods.length > 0) {
            prod = prods[0];
            try {
                col = DocbaseUtils.executeQuery(session, getProductAssociationsQry(), -1,
                        "get product associations");
                if (col != null) {
                    while (col.next()) {
                        String prodGrp = col.getString("product_group");
                        String assocdGrp = col.getString("associated_product_group");
                        String type = col.getString("association_type");
                        String assn = null;
                        // Each association row can point either way. When this product is the
                        // product_group, the other product is named as its supply or accessory.
                        // When it is the associated group, the wording is reversed. Any other
                        // association type adds nothing.
                        if (prodGrp.equals(prod)) {
                            if (type.equals("supply")) {
                                assn = "Supply: " + col.getString("assoc_prod_name");
                            } else if (type.equals("accessory")) {
                                assn = "Accessory: " + col.getString("assoc_prod_name");
                            }
                        } else {
                            if (assocdGrp.equals(prod)) {
                                if (type.equals("supply")) {
                                    assn = "Is a supply for: " + col.getString("prod_name");
                                } else if (type.equals("accessory")) {
                                    assn = "Is an accessory of: " + col.getString("prod_name");
                                }
                            }
                        }
                        if (assn != null) {
                            assocs.add(assn);
                        }
                    } // end while columns

                    col.close();
                }

            } catch (Exception ex) {
                // Any failure, including one while reading rows, becomes a DmRepositoryException
                // carrying the logged message.
                throw new DmRepositoryException(SessionLog.log("Failed to get product associations due to error: "
                        + ex.getMessage(), -2, session, getClass().getName()));
            } finally {
                DocbaseUtils.closeCollection(col);
            }
        }

        return (String[]) assocs.toArray(new String[assocs.size()]);
    }

    // override/extend some special behaviour for Product Setup Doc.

    /**
     * Sets the Product Groups repeating property. This is an extension of the
     * supermethod. A Product Setup document may contain at most 1 value.
     * 
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized void setProductGroups(String[] values) throws DfException, DmRepositoryException {
        // A Product Setup document holds at most one product group. Null and empty arrays are
        // passed through to the supermethod.
        if (values != null && values.length > 1) {
            throw new DmRepositoryException(
                    "Can not update products. Product Setup document must contain only one product number.");
        } else {
            super.setProductGroups(values);
        }
    }

    // for static or 1-time use only
    // =============================

    /**
     * Returns the form type to be used to create/edit objects of this type.
     * Product Setup Document form.
     */
    public String getFormType() {
        // Names the form used to create and edit this type.
        return "ProductSetupDocumentForm";
    }

    /**
     * Checks whether this object is unique within its CMG.
     * Returns true if there's no other product setup document in the CMG with the same product,
     * product option and region(s).
     * @return a boolean value.
     * @exception DfException
     * @exception DmRepositoryException
     */
    public boolean isUnique() throws DfException, DmRepositoryException {

        // Passes the chronicle ID so the document's own versions are not counted as duplicates of
        // itself.
        return willBeUnique(session, this.getChronicleId(), this.getProductGroups(), this.getRegions(),
                this.getCmgId(), this.getProductOption());
    }

    /**
     * Checks whether an object with the specified corresponding properties would be unique within its CMG.
     * Returns true if there's no other product setup document in the CMG with the same product,
     * product option and region(s).
     * @param session
     *            the ConcentraSession to use to carry out the check.
     * @param chronicleID
     *            chronicle ID of the object being updated. This allows to differentiate and exclude the object itself
     *            from the set of objects returned by the check query.
     * @param productGroups
     *            Product Group value(s) for the object being updated.
     * @param regions
     *            Region value(s) for the object being updated.
     * @param cmgID
     *            CMG ID value for the object being updated.
     * @param productOption
     *            Product Option value for the object being updated.
     * @return a boolean value.
     * @exception DfException
     * @exception DmRepositoryException
     */
    public static boolean willBeUnique(ConcentraSession session, String chronicleID, String[] productGroups,
            String[] regions, String cmgID, String productOption) throws DfException, DmRepositoryException {

        // Nothing to check without a product group and a 16-character CMG ID.
        if (productGroups == null || productGroups.length < 1 || cmgID == null || cmgID.length() != 16) {
            // Such input is reported as unique, with no query run, so callers cannot tell it apart
            // from a passed check.
            return true;
        }

        // A null option is treated as empty, so it takes the "is nullstring" branch below.
        if (productOption == null) {
            productOption = "";
        }

        IDfCollection col = null;
        boolean valid = true;
        // Only the first product group is checked. setProductGroups allows at most one value for
        // this type.
        String product = productGroups[0];

        StringBuffer dql = new StringBuffer(128);
        dql.append("select r_object_id, regions ");
        // "(all)" makes the query cover every version of each document, not only the current one.
        dql.append("from c_product_setup_doc(all) ");
        dql.append("where r_object_id in (");

        dql.append("select d.r_object_id ");
        dql.append("from c_product_setup_doc(all) d, c_product_setup_col c ");
        dql.append("where c.r_object_id = d.col_id ");
        // Excluding by chronicle ID leaves out every version of the document being checked, not
        // just the current one, so it never clashes with itself.
        dql.append("and d.i_chronicle_id <> '");
        dql.append(escapeDql(chronicleID));
        dql.append("' and d.cmg_id = '");
        dql.append(escapeDql(cmgID));
        dql.append("' and d.product_option ");
        // An empty product option only matches documents whose option is a null string. Without
        // this, a blank option would never equal an unset one.
        dql.append(productOption.length() > 0 ? "= '" + escapeDql(productOption) + "' " : "is nullstring ");

        dql.append("and any c.product_groups = '");
        dql.append(escapeDql(product));
        dql.append("' ");

        // Adds one "any d.regions" condition per region, so a match must contain all of this
        // document's regions. It may still contain more; the count check below rules those out.
        for (int i = 0; i < regions.length; i++) {
            dql.append("and any d.regions = '");
            dql.append(escapeDql(regions[i]));
            dql.append("' ");
        }

        dql.append(")");

        try {
            col = DocbaseUtils.executeQuery(session, dql.toString(), -1,
                    "checking for duplicate setup docs");
            if (col != null) {
                while (col.next()) {

                    col.getString("r_object_id");

                    // The subquery already demands that the other document carry every region of
                    // this one, so an equal region count means the two region sets are the same.
                    // Example: this document has {United States, Canada}. Another with {United
                    // States, Canada, Mexico} passes the subquery, but its count of 3 is not 2, so
                    // it is not a duplicate. With no regions given, only documents that have zero
                    // regions count.
                    int regCnt = col.getValueCount("regions");

                    //check exact match cos regions is repeating
                    if (regCnt == regions.length) {
                        valid = false;
                    }

                } // end while columns

                // Closed here on the normal path; the finally block also closes it when the loop
                // throws.
                col.close();
            }

        } catch (Exception ex) {
            throw new DmRepositoryException(SessionLog.log("Failed to check for duplicate setup docs due to error: "
                    + ex.getMessage(), -2, session, "willBeUnique"));
        } finally {
            DocbaseUtils.closeCollection(col);
        }

        return valid;
    }

    /**
     * Doubles single quotes so that a value can be embedded in a DQL string literal.
     */
    private static String escapeDql(String value) {
        // Example: it's becomes it''s inside the quoted literal. Every value placed between quotes
        // in this class's DQL goes through here.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Overriden.
     * 
     * (non-Javadoc)
     * 
     * @see com.hp.cks.concentra.core.document.CDocument#getDisplayExtraProperties()
     * @return true if the "CProductSetupDocExtraPropertyNames" list is not empty
     */
    public boolean getDisplayExtraProperties() {

        // The extra properties section is shown only when the configured list has at least one
        // entry.
        return GeneralValidator.getList(session, "CProductSetupDocExtraPropertyNames").size() > 0;
    }

    /**
     * This is set when an account or a marketing team is missing.
     * 
     * @return the acctMktTeamMissing
     */
    public boolean getAcctMktTeamMissing() {
        return acctMktTeamMissing;
    }

    /**
     * Generates the necessary DQL query for retrieving associated products.
     */
    public String getProductAssociationsQry() throws DfException, DmRepositoryException {

        // Needs at least one product group, or the index fails. getAssociations checks this before
        // calling.
        String product = escapeDql(getProductGroups()[0]);

        StringBuffer dql = new StringBuffer(128);
        dql.append("select a.product_group, a.associated_product_group, a.association_type, ");

        dql.append("n1.group_name as \"prod_name\", n2.group_name as \"assoc_prod_name\" ");

        dql.append("from dm_dbo.c_product_associations a, dm_dbo.c_product_group_names n1, dm_dbo.c_product_group_names n2 ");

        dql.append("where (a.product_group = '" + product + "' ");
        dql.append("or a.associated_product_group = '" + product + "') ");

        // The names table is joined twice, once for each side of the association, which gives
        // prod_name and assoc_prod_name.
        dql.append("and n1.group_id = a.product_group and n2.group_id = a.associated_product_group ");

        // non-deleted
        dql.append("and (a.update_flag <> 'del' or a.update_flag is null) ");
        // Rows flagged 'del' or 'Xdel' are left out. Rows with a null flag are kept by both
        // conditions.
        dql.append("and (a.update_flag <> 'Xdel' or a.update_flag is null) ");

        // The result list in getAssociations keeps this order, so entries come grouped by
        // association type.
        dql.append("order by a.association_type ");

        return dql.toString();
    }

    /**
     * Returns false. Ackowledgement requests not required for this type.
     */
    boolean getRequiresAckownledgementRequestsOnPropertyChanges() {
        // Property changes on this type never raise acknowledgement requests.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.hp.cks.concentra.core.document.CDocument#getRequiresRequestsOnContentChanges
     * ()
     */
    public boolean getRequiresRequestsOnContentChanges() {
        // Content changes on this type never raise requests.
        return false;
    }

    public boolean canSetArchivedFlag(boolean archivedFlag) throws DmRepositoryException, DfException,
            ValidationException {

        // A veto from the supermethod returns false. The rules below for this type throw instead,
        // so the caller receives the reason.
        if (!super.canSetArchivedFlag(archivedFlag)) {
            return false;
        } else {
            // A master cannot be archived while its collection has more than one FINAL instance.
            if (archivedFlag && this.getIsMasterInstance() && this.getHasMultipleFinalInstances()) {
                throw new ValidationException(
                        "This master document has multiple FINAL instances in its Collection and can't be Archived.");
            }
            // A non-master can only be unarchived when its collection has a FINAL master.
            if (!archivedFlag && !this.getIsMasterInstance() && !this.isMasterFINAL()) {
                throw new ValidationException(
                        "This non-master document can't be Unarchived as there is no FINAL master document in its Collection.");
            }
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.hp.cks.concentra.core.document.CDocument#getIsTranslationApplicable()
     */
    public boolean getIsTranslationApplicable() {
        // Translation does not apply to this type.
        return false;
    }
}
