/*
 * Models one support document held as a c_support_doc object paired with a c_support_col
 * collection object. Most properties are forwarded to the collection cast to
 * CSupportDocCollection, and the rest are read or written directly on the inherited document
 * object. Setters usually compare the new value with the stored one, apply rules that depend on
 * support-communication status, document type and master or first-WIP state, validate through the
 * inherited validator cast to CSupportDocValidator, write the value, and append a note to
 * eventLogDescription. checkValidity extends the superclass verdict, sets per-property missing
 * flags that the form getters read back, and checks a combination table with a DQL count. For
 * EN_US metadata dictionary documents, promotion, archiving, title changes and deletion also
 * update a MetadataConfig entry and cascade archive state to related documents, while query
 * helpers build DQL IN lists from object names escaped through escapeDqlLiteral.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.hp.cks.concentra.core.admin.AdminItemBean;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.metadataMgmt.BizDefinedProperty;
import com.hp.cks.concentra.core.metadataMgmt.MetadataConfig;
import com.hp.cks.concentra.core.metadataMgmt.MetadataConstants;
import com.hp.cks.concentra.core.metadataMgmt.MetadataUtils;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CSupportDocValidator;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.ui.document.SupportDocumentForm;
import com.hp.cks.concentra.utils.DateOps;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.text.Collator;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Nearly every accessor is synchronized on the instance, so only one thread at a time reads or
 * changes this document through them. The missing-flag getters, the applicability checks and the
 * display-list checks are not synchronized and can run alongside them.
 */
public class CSupportDoc extends CDocument
{
    /**
     * Set to true by checkValidity when a support communication has no short title, and read back
     * through getShortTitleMissing. While it is true, it also skips the EN_US short-title match
     * check. Within this class it is only ever set to true and never cleared, so it stays set for
     * the life of the object.
     */
    private boolean                  shortTitleMissing;
    /**
     * Set by checkValidity when the document type calls for an issue status and none is stored.
     * Like the other three flags here, this class never resets it.
     */
    private boolean                  issueStatusMissing;
    /**
     * Set by checkValidity when the collection says action properties apply and the recommended
     * action is empty. It is exposed through getRecommendedActionMissing.
     */
    private boolean                  recommendedActionMissing;
    /**
     * Set by checkValidity when the type is exactly the service program announcement type and no
     * service program is stored. It is read through getServiceProgramMissing.
     */
    private boolean                  serviceProgramMissing;

    /**
     * Type name returned to the superclass for the document object; the collection counterpart is
     * the c_support_col name returned just below.
     */
    @Override
    protected String getObjectTypeConstant()
    {
        return "c_support_doc";
    }

    @Override
    protected String getCollectionObjectTypeConstant()
    {
        return "c_support_col";
    }

    /**
     * Creates a new CSupportDoc object.
     */
    protected CSupportDoc() throws ValidationException
    {
    }

    /**
     * Constructs a CSupportDoc object.
     *
     * @param concentraSession The session to use for this document
     */
    protected CSupportDoc(ConcentraSession concentraSession)
            throws ValidationException
    {
        // Only hands the session to CDocument; no field of this class is set here, so all four
        // missing flags start false.
        super(concentraSession);
    }

    /**
     * @param concentraSession Session to use for this document.
     * @param objectId Object id this object should represent.
     */
    protected CSupportDoc(
                          ConcentraSession concentraSession, String objectId)
            throws DfException, DmRepositoryException, ValidationException
    {
        // The superclass loads the object for objectId first, so the log line below is written
        // only when that load did not throw.
        super(concentraSession, objectId);
        SessionLog.log("Constructing Support Doc: objectId <" + objectId
                + ">", 2, session, getClass().getName());
    }

    @Override
    protected void setDefaultValues() throws DmRepositoryException
    {
        try
        {
            // Superclass defaults are applied first, so the content version, priority, language,
            // regions and disclosure level set below are the last values written.
            super.setDefaultValues();
            setContentVersion("1");
            setPublicationPriority("Low");

            // A language code that fails validation is skipped silently, and the remaining
            // defaults are still applied.
            try
            {
                setLanguageCode("EN_US");
            }
            catch (ValidationException e)
            {
                // ignore validation exception.
            }

            // Candidate default regions; each is kept only if validateRegion accepts it for this
            // document's CMG. With a CMG that accepts two of the five names, only those two are
            // set.
            String[] regions = new String[] { "Asia Pacific and Japan",
                    "Europe/Middle East/Africa", "Latin America", "Canada",
                    "United States" };
            // Filtering a Vector copy lets entries be removed while the loop still walks the
            // untouched original array by index.
            Vector regionsAsVec = StringOps.stringArrayToVector(regions);
            // keep only the regions that are valid for this CMG
            for (int i = 0; i < regions.length; i++)
            {
                try
                {
                    validator.validateRegion(session, regions[i], getCmgId());
                }
                catch (ValidationException e)
                {
                    // Removal is by value. Each name appears once in the list, so one remove call
                    // drops it completely.
                    regionsAsVec.remove(regions[i]);
                }
            }
            // If every candidate is rejected, an empty region array is set.
            setRegions(StringOps.vectorToStringArray(regionsAsVec));
            setDisclosureLevel("HP Confidential");
        }
        catch (Exception e)
        {
            // Any exception from the steps above is rethrown as a DmRepositoryException that
            // carries only the logged message, not the original cause. This includes a
            // ValidationException from setRegions or from the disclosure level setter.
            throw new DmRepositoryException(SessionLog.log(
                    "Failed in setDefaultValues()", -2, session,
                    getClass().getName()));
        }
    }

    /**
     * Disallows the creation of WIP copies for EN_US metadata dictionary
     * documents.
     */
    @Override
    public synchronized boolean getCanCreateWIP() throws DfException,
            DmRepositoryException
    {
        // EN_US metadata dictionary documents never allow a WIP copy, and every other document
        // defers to CDocument. A null document type or language code throws NullPointerException
        // at this call.
        if (getDocumentType().equals("metadata dictionary")
                && getLanguageCode().equals("EN_US"))
        {
            return false;
        }
        else
        {
            return super.getCanCreateWIP();
        }
    }

    /*
     * Methods dedicated to collection object properties
     */
    public synchronized String[] getColAssociatedContentNames()
            throws DfException
    {
        // From here on, the col-prefixed methods forward to the collection object cast to
        // CSupportDocCollection. If collectionObject held another class, each cast would throw
        // ClassCastException.
        return ((CSupportDocCollection) collectionObject).getColAssociatedContentNames();
    }

    public synchronized void setColAssociatedContentNames(
                                                          String[] names)
            throws DfException, ValidationException
    {
        ((CSupportDocCollection) collectionObject).setColAssociatedContentNames(names);
    }

    public synchronized String[] getColAssociatedContentValues()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getColAssociatedContentValues();
    }

    public synchronized void setColAssociatedContentValues(
                                                           String[] values)
            throws DfException
    {
        ((CSupportDocCollection) collectionObject).setColAssociatedContentValues(values);
    }

    public synchronized String[] getColAssociatedContent()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getColAssociatedContent();
    }

    /**
     * The single-array text form passes validate=false, while the two-array overload further down
     * defaults to true.
     */
    public synchronized void setColAssociatedContent(
                                                     String[] contents)
            throws DfException, ValidationException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setColAssociatedContent(contents,
                false);
    }

    public synchronized void setColAssociatedContent(
                                                     String[] contents, boolean validate)
            throws DfException, ValidationException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setColAssociatedContent(contents,
                validate);
    }

    public synchronized void setColAssociatedContent(
                                                     String[] propName, String[] propValue)
            throws DfException, ValidationException, DmRepositoryException
    {
        // Defaults to validating, unlike the single-array text form above.
        setColAssociatedContent(propName, propValue, true);
    }

    public synchronized void setColAssociatedContent(
                                                     String[] propName, String[] propValue, boolean validate)
            throws DfException, ValidationException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setColAssociatedContent(propName,
                propValue, validate);
    }

    /**
     * This method is to get all the col_assoc_master_objects
     */
    public synchronized String[] getColAssociatedContentMasterObjects()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getColAssociatedContentMasterObjects();
    }

    /**
     * This method is to get all the col_assoc_master_objects Associated with
     * current Collection
     *
     * @param propValueArr the col_assoc_content_values
     */
    public synchronized String[] getColAssociatedContentMasterObjects(
                                                                      String[] propValueArr)
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getColAssociatedContentMasterObjects(propValueArr);
    }

    public synchronized String[] getColAssociatedContentMasterObjects(
                                                                      String[] propName, String[] propValue)
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getColAssociatedContentMasterObjects(
                propName, propValue);
    }

    public synchronized String[] getColAssociatedContentColIDs()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getColAssociatedContentColIDs();
    }

    public synchronized String[] getColAssociatedContentColIDs(
                                                               String[] propValueArr)
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getColAssociatedContentColIDs(propValueArr);
    }

    public synchronized String[] getColAssociatedContentColIDs(
                                                               String[] propName, String[] propValue)
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getColAssociatedContentColIDs(
                propName, propValue);
    }

    /**
     * This method is to get all the col_assoc_object_id with provided
     * col_assoc_content_value
     *
     * @param propValueArr the col_assoc_content_values
     */
    public synchronized String[] getColAssociatedContentObjectIDs(
                                                                  String[] propValueArr)
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getColAssociatedContentObjectIDs(propValueArr);
    }

    /*
     * Methods dedicated to document object properties
     */

    /**
     * Get the c_support_doc repeating attribute: doc_assoc_content_names.
     */
    public synchronized String[] getDocAssociatedContentNames()
            throws DfException
    {
        // Names and values are parallel repeating attributes: entry i of one belongs with entry i
        // of the other, and setDocAssociatedContent keeps both the same length.
        return DocbaseUtils.getAllRepeatingStrings(document,
                "doc_assoc_content_names");
    }

    /**
     * Set the c_support_doc repeating attribute: doc_assoc_content_names.
     *
     * @param names
     */
    public synchronized void setDocAssociatedContentNames(
                                                          String[] names)
            throws DfException, ValidationException
    {
        // Writes the names alone, with no validation, length check or event note. A caller using
        // this directly must keep the values attribute the same length, because
        // getDocAssociatedContent indexes values by the names' positions.
        DocbaseUtils.setRepeatingString(document,
                "doc_assoc_content_names", names);
    }

    /**
     * Get the c_support_doc repeating attribute: doc_assoc_content_values.
     */
    public synchronized String[] getDocAssociatedContentValues()
            throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(document,
                "doc_assoc_content_values");
    }

    /**
     * Set the c_support_doc repeating attribute: doc_assoc_content_values.
     *
     * @param values
     */
    public synchronized void setDocAssociatedContentValues(
                                                           String[] values)
            throws DfException
    {
        // Like the names setter, this writes the values without any pairing or length check.
        DocbaseUtils.setRepeatingString(document,
                "doc_assoc_content_values", values);
    }

    public synchronized String[] getDocAssociatedContent()
            throws DfException
    {
        // Joins each name with the value at the same index into 'name = value', the text form that
        // setDocAssociatedContent(String[]) splits apart again. For example, names {x, y} and
        // values {1, 2} give {'x = 1', 'y = 2'}. A values array shorter than the names throws
        // ArrayIndexOutOfBoundsException.
        String[] contents = new String[getDocAssociatedContentNames().length];
        for (int i = 0; i < getDocAssociatedContentNames().length; i++)
        {
            contents[i] = getDocAssociatedContentNames()[i] + " = "
                    + getDocAssociatedContentValues()[i];
        }
        return contents;
    }

    public synchronized void setDocAssociatedContent(
                                                     String[] contents)
            throws DfException, ValidationException, DmRepositoryException
    {
        // The text form does not validate by default.
        setDocAssociatedContent(contents, false);
    }

    public synchronized void setDocAssociatedContent(
                                                     String[] contents, boolean validate)
            throws DfException, ValidationException, DmRepositoryException
    {
        // Null becomes an empty array, so the call reaches the two-array setter with two empty
        // arrays and goes through change detection instead of the both-null clearing branch.
        // Either way the attributes end up empty.
        if (contents == null)
        {
            contents = new String[0];
        }

        // Sorts the caller's own array in place with the default locale's Collator. For example,
        // {'b = 2', 'a = 1'} becomes names {a, b} and values {1, 2}. Sorting first also means
        // pairs given in a new order compare equal to what an earlier sorted call stored.
        Arrays.sort(contents, Collator.getInstance());
        String[] propName = new String[contents.length];
        String[] propValue = new String[contents.length];

        for (int i = 0; i < contents.length; i++)
        {
            // split treats ' = ' as a regular expression and drops trailing empty pieces. An entry
            // without it, or one like 'a = ' with nothing after it, gives a single piece, and
            // pair[1] then throws ArrayIndexOutOfBoundsException. 'a = b = c' keeps 'b' as the
            // value and drops 'c'.
            String[] pair = contents[i].split(" = ");
            propName[i] = pair[0];
            propValue[i] = pair[1];
        }
        setDocAssociatedContent(propName, propValue, validate);
    }

    public synchronized void setDocAssociatedContent(
                                                     String[] propName, String[] propValue)
            throws DfException, ValidationException, DmRepositoryException
    {
        // The two-array form validates by default.
        setDocAssociatedContent(propName, propValue, true);
    }

    public synchronized void setDocAssociatedContent(
                                                     String[] propName, String[] propValue, boolean validate)
            throws DfException, ValidationException, DmRepositoryException
    {
        // if only one of the 2 members (content name or value) is null.
        if (propName == null ^ propValue == null)
        {
            throw new ValidationException(SessionLog.log(
                    "Document Associated Content Names or values are null.",
                    -2, null, getClass().getName()));
        }

        // both arrays are null: clear the attributes
        if (propName == null)
        {
            // When both arrays are null, both attributes are cleared with no validation, no event
            // note and no change to the has-associated-content flag.
            DocbaseUtils.setRepeatingString(document,
                    "doc_assoc_content_names",
                    new String[] {});
            DocbaseUtils.setRepeatingString(document,
                    "doc_assoc_content_values",
                    new String[] {});
        }
        else
        {
            // both arrays are not null and should be of the same size.
            if (propName.length != propValue.length)
            {
                // Names and values are matched by index, so unequal lengths are rejected before
                // anything is compared or written.
                throw new ValidationException(SessionLog.log(
                        "Document Associated Content Names and Values are of different size.",
                        -2, null, getClass().getName()));
            }

            // Unchanged names and values skip validation and logging. A non-empty set still raises
            // the collection's has-associated-content flag, so that flag is set even when nothing
            // else is written.
            if (StringOps.compareArray(propName,
                    getDocAssociatedContentNames())
                    && StringOps.compareArray(propValue,
                    getDocAssociatedContentValues()))
            {
                // nothing changed; if there is associated content, the has
                // associated content flag is set to true
                if (propName.length > 0)
                {
                    ((CSupportDocCollection) collectionObject).setHasAssociatedContent(true);
                }
            }
            else
            {
                // Only the names are validated, and this happens before any write, so a rejected
                // name leaves both attributes as they were.
                if (validate)
                {
                    ((CSupportDocValidator) validator).validateDocAssociatedContentNames(
                            session, propName);
                }

                // The old pairs are read before the writes so the event text can show what was
                // replaced.
                String[] currentVal = getDocAssociatedContent();
                DocbaseUtils.setRepeatingString(document,
                        "doc_assoc_content_names",
                        propName);
                DocbaseUtils.setRepeatingString(document,
                        "doc_assoc_content_values",
                        propValue);
                // An empty old or new set reads 'not specified' in the event text, for example
                // 'updated from not specified to x = 1'.
                String from = "not specified";
                if (currentVal != null && currentVal.length > 0)
                {
                    from = StringOps.stringArrayToString(currentVal, ",");
                }

                String[] pairs = new String[propName.length];
                for (int i = 0; i < propName.length; i++)
                {
                    pairs[i] = propName[i] + " = " + propValue[i];
                }
                String to = "not specified";
                if (pairs != null && pairs.length > 0)
                {
                    to = StringOps.stringArrayToString(pairs, ", ");
                }

                // The flag is only ever raised here; writing an empty set leaves it as it was.
                if (propName.length > 0)
                {
                    ((CSupportDocCollection) collectionObject).setHasAssociatedContent(true);
                }

                // The change is appended to the inherited eventLogDescription instead of being
                // inserted as its own event, unlike the business-defined property setter below.
                eventLogDescription = eventLogDescription
                        + "Document Associated Content updated from " + from
                        + " to " + to + ". ";
            }
        }
    }

    public synchronized boolean getHasAssociatedContent()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getHasAssociatedContent();
    }

    public synchronized void setHasAssociatedContent(
                                                     boolean hasAssociatedContent)
            throws DfException, ValidationException
    {
        ((CSupportDocCollection) collectionObject).setHasAssociatedContent(hasAssociatedContent);
    }

    public synchronized String[] getMdoParentIds()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getMdoParentIds();
    }

    public synchronized void setMdoParentIds(
                                             String[] parentIds) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setMdoParentIds(parentIds);
    }

    /**
     * Returns all the business defined property names that have been added to a
     * document.
     *
     * @return String[]
     */
    public synchronized String[] getBusinessDefinedPropertyNames()
            throws DfException
    {
        // Business-defined names and values are parallel repeating attributes that the setters
        // below read and write together.
        return DocbaseUtils.getAllRepeatingStrings(document,
                "biz_defined_property_names");
    }

    /**
     * Returns all the business defined property values that have been added to
     * an document.
     *
     * @return String[]
     */
    public synchronized String[] getBusinessDefinedPropertyValues()
            throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(document,
                "biz_defined_property_values");
    }

    public synchronized String[] getBizDefinedPropertyNames()
            throws DfException
    {
        // Builds display strings of the form 'name = value' from the two parallel attributes.
        // Date-type properties are stored as epoch milliseconds and are turned back into
        // DATE_BDP_FORMAT text here. A stored value that does not parse as a long is shown
        // unchanged.
        String[] businessDefinedPropertyNames = getBusinessDefinedPropertyNames();
        String[] businessDefinedPropertyValues = getBusinessDefinedPropertyValues();
        String[] businessDefinedProperties = new String[businessDefinedPropertyNames.length];
        // The map of all defined properties, fetched with a null argument, supplies each name's
        // definition; only its isDateBdp answer is used here.
        HashMap allPropertyMap = BizDefinedProperty.getPropertyMap(null);
        BizDefinedProperty property = null;
        for (int i = 0; i < businessDefinedPropertyNames.length; i++)
        {
            property = (BizDefinedProperty) allPropertyMap.get(businessDefinedPropertyNames[i]);
            // Convert all date BDPs from long to dates.
            if (property.isDateBdp())
            {
                try
                {
                    // The setter parses input with the same DATE_BDP_FORMAT that formats it here,
                    // so a date entered as text reads back in that same text form.
                    Date d = new Date(Long.parseLong(businessDefinedPropertyValues[i]));
                    String dateStr = BizDefinedProperty.DATE_BDP_FORMAT.format(d);
                    businessDefinedProperties[i] = businessDefinedPropertyNames[i]
                            + " = " + dateStr;
                }
                catch (NumberFormatException e)
                {
                    businessDefinedProperties[i] = businessDefinedPropertyNames[i]
                            + " = " + businessDefinedPropertyValues[i];
                }
            }
            else
                businessDefinedProperties[i] = businessDefinedPropertyNames[i]
                        + " = " + businessDefinedPropertyValues[i];
        }
        return businessDefinedProperties;
    }

    public synchronized void setBizDefinedPropertyNames(
                                                        String[] newValues) throws DfException, ValidationException,
            DmRepositoryException
    {
        // Sorts the caller's array in place with the default locale's Collator, so null input
        // throws NullPointerException. Each 'name = value' entry is then split exactly as in
        // setDocAssociatedContent(String[]) and passed on without validation.
        Arrays.sort(newValues, Collator.getInstance());

        String[] names = new String[newValues.length];
        String[] values = new String[newValues.length];

        for (int i = 0; i < newValues.length; i++)
        {
            String[] pair = newValues[i].split(" = ");
            names[i] = pair[0];
            values[i] = pair[1];
        }

        // Skipping validation here means only the date conversion and the date format checks of
        // the three-argument setter still apply.
        setBusinessDefinedPropertyNamesValues(names, values, false);
    }

    /**
     * Sets all of the business defined property names and values associated
     * with a document.
     *
     * @param propName String[]
     * @param propValue String[]
     * @exception DfException
     * @exception ValidationException in case of validation error.
     * @exception DmRepositoryException
     */
    public synchronized void setBusinessDefinedPropertyNamesValues(
                                                                   String[] propName, String[] propValue)
            throws DfException, ValidationException, DmRepositoryException
    {
        // Defaults to validating.
        setBusinessDefinedPropertyNamesValues(propName, propValue, true);
    }

    public synchronized void setBusinessDefinedPropertyNamesValues(
                                                                   String[] propName, String[] propValue, boolean validate)
            throws DfException, ValidationException, DmRepositoryException
    {
        // If only one of the arrays is null throw an error
        if (propName == null ^ propValue == null)
        {
            // Exactly one null array is rejected; both arrays null is the clearing case handled
            // below.
            throw new ValidationException(SessionLog.log(
                    "Business Defined Property Name or values are null.",
                    -2, null, getClass().getName()));
            // If both arrays aren't null and the lengths are different throw an
            // error
        }
        else if (propName != null && propName.length != propValue.length)
        {
            // Entries are paired by index, so differing lengths are rejected before any comparison
            // or write.
            throw new ValidationException(SessionLog.log(
                    "Business Defined Property Name and Values are of different size.",
                    -2, null, getClass().getName()));
        }
        else if (propName == null)
        {
            // Both arrays null clears both attributes directly, with no validation, no date
            // conversion and no event insert.
            DocbaseUtils.setRepeatingString(document,
                    "biz_defined_property_names",
                    new String[] {});
            DocbaseUtils.setRepeatingString(document,
                    "biz_defined_property_values",
                    new String[] {});
        }
        else if (!StringOps.compareArray(propName,
                getBusinessDefinedPropertyNames())
                || !StringOps.compareArray(propValue,
                getBusinessDefinedPropertyValues()))
        {
            // If any of the data is different from already existing data then
            // update with new data, validating it first if requested.
            if (validate)
                ((CSupportDocValidator) validator).validateBusinessDefinedPropertyNamesValues(
                        session, propName, propValue, getCmgId());

            // For all date BDPs, validate that the data is in the correct
            // format.
            HashMap allPropertyMap = BizDefinedProperty.getPropertyMap(null);
            // Each date property's value must parse with DATE_BDP_FORMAT and also split on '-'
            // into exactly three numbers: year 1 to 9999, month 1 to 12, day 1 to 31. The caller's
            // propValue[i] is then replaced with the parsed date's epoch milliseconds. A later
            // failure throws out of the loop, so nothing is written, but earlier entries of the
            // caller's array may already have been converted.
            BizDefinedProperty property = null;

            for (int i = 0; i < propName.length; i++)
            {
                property = (BizDefinedProperty) allPropertyMap.get(propName[i]);

                if (property.isDateBdp())
                {
                    try
                    {
                        // Parsing comes first, so text the formatter rejects ends in the
                        // ParseException handler below. The piece checks that follow run only on
                        // text the formatter accepted.
                        Date bdpDate = BizDefinedProperty.DATE_BDP_FORMAT.parse(propValue[i]);
                        // Parse into yyyy-mm-dd
                        String[] datePieces = propValue[i].split("-");
                        // A value with other than three dash-separated pieces, such as one missing
                        // the day, is rejected even when the formatter accepted it.
                        if (datePieces.length != 3)
                            throw new ValidationException(
                                                                   SessionLog.log(
                                                                                  "Date BDP does not follow the format of yyyy-MM-dd: "
                                                                                          + propName[i]
                                                                                          + " - "
                                                                                          + propValue[i]
                                                                                          + ".",
                                                                                  -2,
                                                                                  null,
                                                                                  getClass().getName()));
                        int datePiece;
                        try
                        {
                            // A year of 0 or above 9999 is rejected. Non-numeric text such as 'yy'
                            // lands in the catch and gets the same year message.
                            datePiece = Integer.parseInt(datePieces[0]);
                            if (datePiece < 1 || datePiece > 9999)
                                throw new ValidationException(
                                                                       SessionLog.log(
                                                                                      "Date BDP must have a valid year (yyyy-MM-dd): "
                                                                                              + propName[i]
                                                                                              + " - "
                                                                                              + propValue[i]
                                                                                              + ".",
                                                                                      -2,
                                                                                      null,
                                                                                      getClass().getName()));
                        }
                        catch (NumberFormatException e)
                        {
                            throw new ValidationException(
                                                                   SessionLog.log(
                                                                                  "Date BDP must have a valid year (yyyy-MM-dd): "
                                                                                          + propName[i]
                                                                                          + " - "
                                                                                          + propValue[i]
                                                                                          + ".",
                                                                                  -2,
                                                                                  null,
                                                                                  getClass().getName()));
                        }
                        try
                        {
                            // Months outside 1 to 12, and non-numeric month text, are rejected.
                            datePiece = Integer.parseInt(datePieces[1]);
                            if (datePiece < 1 || datePiece > 12)
                                throw new ValidationException(
                                                                       SessionLog.log(
                                                                                      "Date BDP must have a valid month (yyyy-MM-dd): "
                                                                                              + propName[i]
                                                                                              + " - "
                                                                                              + propValue[i]
                                                                                              + ".",
                                                                                      -2,
                                                                                      null,
                                                                                      getClass().getName()));
                        }
                        catch (NumberFormatException e)
                        {
                            throw new ValidationException(
                                                                   SessionLog.log(
                                                                                  "Date BDP must have a month year (yyyy-MM-dd): "
                                                                                          + propName[i]
                                                                                          + " - "
                                                                                          + propValue[i]
                                                                                          + ".",
                                                                                  -2,
                                                                                  null,
                                                                                  getClass().getName()));
                        }
                        try
                        {
                            // Days are checked only against 1 to 31, not against the length of the
                            // given month.
                            datePiece = Integer.parseInt(datePieces[2]);
                            if (datePiece < 1 || datePiece > 31)
                                throw new ValidationException(
                                                                       SessionLog.log(
                                                                                      "Date BDP must have a valid day (yyyy-MM-dd): "
                                                                                              + propName[i]
                                                                                              + " - "
                                                                                              + propValue[i]
                                                                                              + ".",
                                                                                      -2,
                                                                                      null,
                                                                                      getClass().getName()));
                        }
                        catch (NumberFormatException e)
                        {
                            throw new ValidationException(
                                                                   SessionLog.log(
                                                                                  "Date BDP must have a valid day (yyyy-MM-dd): "
                                                                                          + propName[i]
                                                                                          + " - "
                                                                                          + propValue[i]
                                                                                          + ".",
                                                                                  -2,
                                                                                  null,
                                                                                  getClass().getName()));
                        }

                        // Store the date as a long value in millis.
                        propValue[i] = Long.toString(bdpDate.getTime());
                    }
                    catch (ParseException e)
                    {
                        // Only a ParseException is caught here. ValidationExceptions thrown inside
                        // the try pass through unchanged with their own messages.
                        throw new ValidationException(
                                                               SessionLog.log(
                                                                              "Date BDP does not follow the format of yyyy-MM-dd: "
                                                                                      + propName[i]
                                                                                      + " - "
                                                                                      + propValue[i]
                                                                                      + ".",
                                                                              -2,
                                                                              null,
                                                                              getClass().getName()));
                    }
                }
            }

            // This branch runs only when the names or values differ from what is stored. Names and
            // converted values are written after every date has passed its checks, and one event
            // is then inserted at once instead of a note being appended to eventLogDescription.
            DocbaseUtils.setRepeatingString(document,
                    "biz_defined_property_names",
                    propName);
            DocbaseUtils.setRepeatingString(document,
                    "biz_defined_property_values",
                    propValue);

            // The event records the chronicle id, object id, name, implicit version label and full
            // title of this document as they are at the time of the change.
            EventLog.insert(session, getChronicleId(), getObjectId(),
                    getObjectName(), getImplicitVersionLabel(),
                    "MSGRDOCPRUPD",
                    "Modified Business Defined Properties for this Document.",
                    getFullTitle(), null);
        }
    }

    @Override
    public boolean getNoContentAccepted()
    {
        // Always returns false here, whatever CDocument would answer.
        return false;
    }

    @Override
    public boolean setPropertiesToNewCopy(
            String sourceId, String language, boolean cleanContent, String cmgId, String wfId,
            String targetProjectId, String[] regions, String originalFileName, String originalSystem,
            String originalDocId, String performerUser, String userComment, String requestorName,
            boolean resetContentValidFlag, String sourceObjectName)
            throws DfException, DmRepositoryException, ValidationException
    {
        // CDocument copies the properties first; everything below overrides copied values, so this
        // order matters.
        super.setPropertiesToNewCopy(sourceId, language, cleanContent, cmgId, wfId,
                targetProjectId, regions, originalFileName, originalSystem, originalDocId,
                performerUser, userComment, requestorName, resetContentValidFlag, sourceObjectName);

        // The copy restarts at content version 1, dated now.
        setContentVersion("1");
        setContentVersionDate(new java.util.Date());

        // a new instance is copied from a real source object id
        boolean newInstance = sourceId != null
                && !sourceId.equals("0000000000000000")
                && sourceId.length() == 16;

        // newInstance is true only for a non-null, 16-character source id other than the literal
        // of sixteen zeros. Without such a source, both navigation properties are cleared instead
        // of kept from the copy.
        if (!newInstance)
        {
            setPhpNavigation(null);
            setPhpNavigationDetail(null);
        }

        // On support communications the top-issue expiry, its date and the manual action are
        // always cleared. The action and cost properties are cleared only when there was no real
        // source; a real copy keeps them and recomputes the collection valid flag instead.
        if (getIsSupportCommunication())
        {
            setTopIssueExpiry(null);
            setTopIssueExpiryDate(null);

            setManualAction(null);
            if (!newInstance)
            {
                setManualAction(null);
                setActionStartDate(null);
                setActionExpiryDate(null);
                setActionObjective(null);
                setServiceType(null);
                setPartsCost(null);
                setLaborCost(null);
                setTravelCost(null);
                setMaterialCostPerUnit(0.0);
                setLaborRatePerHour(0.0);
                setLaborHoursPaid(0);
                setLaborMinutesPaid(0);
                setCostPerUnit(0.0);
                setCostPerIssue(0.0);
                setServiceInventory(null);
                setUsedPartsAction(null);
                setPartsStrategy(null);
                setAccountCode(null);
                setActionRequired(false);
            }
            else
            {
                setCollectionValidFlag(checkCollectionValidity().isValid);
            }
        }

        // Replaces the source object's name with this copy's object name in the search keywords,
        // so the copy is listed under its own name.
        String[] keywords = getSearchKeywords();
        keywords = StringOps.removeFromArray(keywords, sourceObjectName);
        keywords = StringOps.appendToArray(keywords, getObjectName());
        setSearchKeywords(keywords);
        // Validity is computed after all the resets so it reflects the copy's final state, and
        // save() persists everything before true is returned. Any failure throws instead of
        // returning false.
        setValidFlag(checkValidity().isValid);

        save();
        return true;
    }

    @Override
    public CDocument.ValidationResult checkValidity()
            throws DfException, DmRepositoryException, ValidationException
    {
        // Starts from the superclass result and can only turn isValid from true to false and
        // append to info. Nothing below restores validity once the superclass or an earlier check
        // has failed.
        CDocument.ValidationResult validationResult = super.checkValidity();
        boolean isValid = validationResult.isValid;
        String info = validationResult.info;
        try
        {
            // The content version must parse as an integer of at least 1. '0' and '-3' fail the
            // comparison, while 'abc' and null fail through NumberFormatException; both paths add
            // the same message.
            if (new Integer(getContentVersion()).intValue() < 1)
            {
                SessionLog.log("checkValidity(): object is invalid "
                        + "because it doesn't have a content version",
                        1, session, getClass().getName());
                info += "Content version must be a positive integer";
                isValid = false;
            }
        }
        catch (NumberFormatException e)
        {
            SessionLog.log("checkValidity(): object is invalid "
                    + "because it doesn't have a content version",
                    1, session, getClass().getName());
            info += "Content version must be a positive integer";
            isValid = false;
        }

        // A missing publication priority makes the document invalid without adding text to info or
        // setting any missing flag.
        if (getPublicationPriority() == null
                || getPublicationPriority().length() < 1)
        {
            SessionLog.log("checkValidity(): object is invalid "
                    + "because it doesn't have a publication priority value",
                    2, session, getClass().getName());
            isValid = false;
        }

        // A missing full title sets the inherited fullTitleMissing flag. The shared 'required
        // properties are missing' text is appended only by the first missing property, guarded by
        // missingRequiredProperties; later ones only set their own flag.
        if (getFullTitle() == null || getFullTitle().length() < 1)
        {
            SessionLog.log("checkValidity(): object is invalid "
                    + "because it doesn't have a full title",
                    2, session, getClass().getName());
            if (missingRequiredProperties == false)
            {
                info += "Some required properties are missing. " + "Please "
                        + "check the properties highlighted in red. ";
            }
            missingRequiredProperties = true;
            fullTitleMissing = true;
            isValid = false;
        }

        // Rich Media Component documents are exempt from the language-code requirement. A null
        // document type throws NullPointerException at this call.
        if (!getDocumentType().equalsIgnoreCase("Rich Media Component"))
        {
            if (getLanguageCode() == null || getLanguageCode().length() < 1)
            {
                SessionLog.log("checkValidity(): object is invalid "
                        + "because it doesn't have a language code",
                        2, session, getClass().getName());
                if (missingRequiredProperties == false)
                {
                    info += "Some required properties are missing. "
                            + "Please check the properties highlighted in red. ";
                }
                missingRequiredProperties = true;
                languageCodeMissing = true;
                isValid = false;
            }
        }

        // Everything in this block applies only when the collection is a support communication.
        // The issue-status, recommended-action and service-program checks also depend on the
        // document type.
        if (getIsSupportCommunication())
        {
            if (getShortTitle() == null || getShortTitle().length() < 1)
            {
                SessionLog.log("checkValidity(): "
                        + "document is invalid because Short Title is missing",
                        2, session, getClass().getName());
                if (missingRequiredProperties == false)
                {
                    info += "Some required properties are missing. "
                            + "Please check the properties highlighted in red. ";
                }
                missingRequiredProperties = true;
                shortTitleMissing = true;
                isValid = false;
            }

            // An issue status is required only for the types that getIsIssueStatusApplicable
            // accepts.
            if (getIsIssueStatusApplicable()
                    && (getIssueStatus() == null || getIssueStatus().length() < 1))
            {
                SessionLog.log("checkValidity(): "
                        + "document is invalid because Issue Status is missing",
                        2, session, getClass().getName());
                if (missingRequiredProperties == false)
                {
                    info += "Some required properties are missing. "
                            + "Please check the properties highlighted in red. ";
                }
                missingRequiredProperties = true;
                issueStatusMissing = true;
                isValid = false;
            }

            // A recommended action is required only when the collection reports that action
            // properties apply.
            if (getIsActionPropertiesApplicable()
                    && (getRecommendedAction() == null || getRecommendedAction().length() < 1))
            {
                SessionLog.log("checkValidity(): collection is invalid "
                        + "because doc type is " + getDocumentType()
                        + " and Recommended Action is missing",
                        2, session, getClass().getName());
                if (missingRequiredProperties == false)
                {
                    info += "Some required properties are missing. "
                            + "Please check the properties highlighted in red. ";
                }
                missingRequiredProperties = true;
                recommendedActionMissing = true;
                isValid = false;
            }

            // A service program is required only when the document type exactly equals the service
            // program announcement type.
            if (getIsServiceProgramApplicable()
                    && (getServiceProgram() == null || getServiceProgram().length() < 1))
            {
                SessionLog.log("checkValidity(): collection is invalid "
                        + "because doc type is " + getDocumentType()
                        + " and Service Program Action is missing",
                        2, session, getClass().getName());
                if (missingRequiredProperties == false)
                {
                    info += "Some required properties are missing. "
                            + "Please check the properties highlighted in red. ";
                }
                missingRequiredProperties = true;
                serviceProgramMissing = true;
                isValid = false;
            }

            // at the moment, only one doc type detail
            if (getDocumentTypeDetails() != null
                    && getDocumentTypeDetails().length == 1
                    && !"".equals(getDocumentTypeDetails()[0]))
            {
                // Runs only with exactly one non-empty document type detail. It counts rows of the
                // validity table that match type, detail, disclosure level and action required,
                // with the last spliced in as the text true or false and the string literals
                // escaped. A count of 0 marks the combination invalid.
                String dql = "select count(*) as nb from dm_dbo.c_support_comm_validity where document_type='"
                        + escapeDqlLiteral(getDocumentType())
                        + "' and document_type_detail='"
                        + escapeDqlLiteral(getDocumentTypeDetails()[0])
                        + "' and disclosure_level = '"
                        + escapeDqlLiteral(getDisclosureLevel())
                        + "' and action_required=" + getActionRequired();
                IDfCollection result = null;
                try
                {
                    result = DocbaseUtils.executeQuery(session, dql, 0, "");
                    int count = 0;
                    // count keeps the last row's value. A count query returns one row; no rows at
                    // all would leave count at 0 and also mark the combination invalid.
                    while (result.next())
                        count = result.getInt("nb");
                    result.close();
                    if (count == 0)
                    {
                        info += "Document Type, Document Type Details, Current Disclosure Level, and Action Required property values are not a valid combination. ";
                        isValid = false;
                    }
                }
                catch (Exception e)
                {
                    // A query failure aborts validation with a DmRepositoryException instead of
                    // only marking the document invalid.
                    throw new DmRepositoryException(
                                                             SessionLog.log(
                                                                            "Failed to know whether Document type detail, disclosure "
                                                                                    + "level and action required property values are not a valid combination due "
                                                                                    + "to error: " + e.getMessage(),
                                                                            -2,
                                                                            session,
                                                                            getClass().getName()));
                }
                finally
                {
                    // The close in finally covers the failure path; on success the collection was
                    // already closed above.
                    DocbaseUtils.closeCollection(result);
                }
            }

            // for EN_US the Short Title must match the Document Type Details
            if (!shortTitleMissing
                    && "EN_US".equals(getLanguageCode())
                    && getDocumentTypeDetails() != null
                    && getDocumentTypeDetails().length == 1
                    && !"".equals(getDocumentTypeDetails()[0]))
            {
                // Applies to EN_US documents with exactly one non-empty detail and a short title
                // present. The short title must equal that detail ignoring case and must also be
                // exactly its upper-case form. With detail 'abc', 'ABC' passes, 'Abc' fails the
                // upper-case test and 'xyz' fails the match.
                if (!getShortTitle().equalsIgnoreCase(
                        getDocumentTypeDetails()[0]))
                {
                    info += "The Short Title is not correct based on the Document Type Details value for this document. ";
                    isValid = false;
                }
                else
                {
                    // shortTitle must be upper cased
                    if (!getShortTitle().equals(
                            getDocumentTypeDetails()[0].toUpperCase()))
                    {
                        info += "The Short Title must be in upper case. ";
                        isValid = false;
                    }
                }
            }

        }

        SessionLog.log("valid flag = " + isValid + " for object "
                + getObjectName() + " (ID: " + getObjectId() + ")",
                1, session, getClass().getName());

        // SetResult writes the accumulated verdict and text back into the result object the
        // superclass returned, and that same object is returned.
        validationResult.SetResult(isValid, info);
        return validationResult;
    }

    /**
     * Doubles single quotes so the value stays inside a DQL string literal.
     */
    private static String escapeDqlLiteral(String value)
    {
        // For example, it's becomes it''s, so the value cannot end the quoted literal early. Null
        // stays null and, once concatenated into a query, appears as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    private void checkForActiveMDOParent()
            throws DfException, DmRepositoryException
    {
        // Looks for a FINAL, unarchived, FINAL-labelled c_support_doc within the CMG clause whose
        // object name is one of this document's parent ids. Finding none throws DfException, which
        // stops the promotion or unarchive that called this method.
        StringBuffer dql = new StringBuffer();
        dql.append("select * from c_support_doc (all)").append(
                " where cmg_id " + MetadataConstants.INCMGCLAUSE).append(
                " and object_name in (");
        String[] pIds = getMdoParentIds();
        // A single parent id equal to this literal skips the check entirely.
        if (pIds.length == 1
                && pIds[0].equals("000000000"))
        {
            return;
        }

        for (int i = 0; i < pIds.length; i++)
        {
            dql.append("'").append(escapeDqlLiteral(pIds[i])).append("', ");
        }
        // Drops the trailing comma and space after the last name, so parents p1 and p2 give in
        // ('p1', 'p2').
        dql.setLength(dql.length() - 2);
        dql.append(")");

        dql.append(" and lifecycle_state='FINAL'");
        dql.append(" and archived_flag='0'");
        dql.append(" and any r_version_label in ('FINAL')");
        if (!DocbaseUtils.itemExists(session, dql.toString()))
        {
            throw new DfException(
                    "No Final unarchived parent for this document");
        }
    }

    public synchronized String getShortTitle()
            throws DfException
    {
        return document.getString("short_title");
    }

    public synchronized void setShortTitle(String shortTitle)
            throws DfException
    {
        // Trimming happens before the comparison, so a value that differs only in surrounding
        // spaces counts as unchanged. A null argument throws NullPointerException here.
        shortTitle = shortTitle.trim();
        if (!StringOps.compareStrings(getShortTitle(), shortTitle))
        {
            // The note is added once, however many title changes happen before eventLogDescription
            // is consumed.
            if (eventLogDescription.indexOf("Short Title updated") == -1)
            {
                eventLogDescription += "Short Title updated. ";
            }
            document.setString("short_title", shortTitle);
        }
    }

    public synchronized String getTopIssueExpiry() throws DfException
    {
        return document.getString("top_issue_expiry");
    }

    /**
     * Sets top issue expiry value and corresponding date.
     */
    public synchronized void setTopIssueExpiry(String value)
            throws DfException, ValidationException
    {
        // The old value is captured before validation and the writes, for use in the event text; a
        // validation failure leaves both the text and the date unchanged. The date is recomputed
        // from the current time on every call, even when the value itself is unchanged.
        String currentVal = getTopIssueExpiry();
        ((CSupportDocValidator) validator).validateTopIssueExpiry(session,
                value);
        document.setString("top_issue_expiry", value);
        setTopIssueExpiryDate(value);

        if (!StringOps.compareStrings(currentVal, value))
        {
            String from = "not specified";
            String to = "not specified";
            if (currentVal != null && currentVal.length() > 0)
            {
                from = currentVal;
            }

            if (value != null && value.length() > 0)
            {
                to = value;
            }
            eventLogDescription += "Top Issue Expiry updated from " + from
                    + " to " + to + ". ";
        }
    }

    public synchronized Date getTopIssueExpiryDate()
            throws DfException
    {
        return document.getTime("top_issue_expiry_date").getDate();
    }

    /**
     * Sets top issue expiry date
     *
     * @param days either 'never', empty, or a number of days from today.
     */
    public synchronized void setTopIssueExpiryDate(String days)
            throws DfException
    {
        // Null, 'never' or an empty string clears the expiry date.
        if (days == null || days.equals("never") || days.equals(""))
        {
            document.setTime("top_issue_expiry_date", null);
        }
        else
        {
            // Integer.valueOf throws NumberFormatException on non-numeric text such as 'soon'. The
            // day count is widened to long before multiplying because the product can exceed int:
            // '30' gives 30 * 24 * 3600 * 1000 = 2,592,000,000 ms, which is added to now.
            long topIssueVal = Integer.valueOf(days).longValue();
            long topIssueMS = topIssueVal * 24 * 3600 * 1000;
            Date today = new Date();
            Date expiryDate = null;
            topIssueMS = today.getTime() + topIssueMS;
            expiryDate = new Date(topIssueMS);
            document.setTime("top_issue_expiry_date", expiryDate == null ? null
                    : new DfTime(DFCNiceDate.format(expiryDate),
                            "yyyy/mm/dd hh:mi:ss"));
        }
    }

    public synchronized boolean getIsToBeTranslated(
                                                    HashMap extraProperties)
    {
        // Stays false when a DfException or DmRepositoryException is swallowed below, so a failed
        // lookup reads as not to be translated.
        boolean toBeTranslated = false;
        try
        {
            // The mapped detail chooses the source of the answer. property-type and property-owner
            // are never translated, three property types read the caller's map, and the remaining
            // types ask the repository about their parents.
            String docType = MetadataConstants.getDocumentTypeDetail(getDocumentTypeDetails());
            // property-type & property-owner are never translated.
            if (docType == "property-type"
                    || docType == "property-owner")
                return false;

            // These are evaluated directly from the given extra properties.
            if (docType == "property-business-defined"
                    || docType == "property-childless"
                    || docType == "property-parent")
            {
                // The map's 'is_to_be_translated' entry must be the text true, in any case, and a
                // missing entry gives false. A null map throws NullPointerException, which is not
                // caught here.
                String bool = (String) extraProperties.get("is_to_be_translated");
                return bool != null
                        && bool.equalsIgnoreCase("true");
            }

            // The query asks whether a FINAL, unarchived, FINAL-labelled parent carries
            // is_to_be_translated with the value true in its extra properties.
            StringBuffer dql = new StringBuffer();
            dql.append("select object_name from c_support_doc (all)").append(
                    " where object_name in (");

            if (docType == "value-business-defined"
                    || docType == "value-childless"
                    || docType == "value-parent"
                    || docType == "property-child")
            {
                // These types check their direct parents, matched by object name.
                String[] mdoParentIds = getMdoParentIds();
                for (int i = 0; i < mdoParentIds.length; i++)
                {
                    dql.append("'").append(escapeDqlLiteral(mdoParentIds[i])).append("'").append(
                            ", ");
                }
                dql.setLength(dql.length() - 2);
            }
            else if (docType == "value-child")
            {
                // value-child looks one level higher. Its IN list becomes a subquery that returns
                // the mdo_parent_ids of the collections of its FINAL parents, that is, the
                // parents' own parents.
                dql.append("select distinct mdo_parent_ids ");
                dql.append("from c_support_col ");
                dql.append("where r_object_id in (");
                dql.append("select col_id ");
                dql.append("from c_support_doc (all) ");
                dql.append("where object_name in (");

                String[] mdoParentIds = getMdoParentIds();
                for (int i = 0; i < mdoParentIds.length; i++)
                {
                    dql.append("'").append(escapeDqlLiteral(mdoParentIds[i])).append("'").append(
                            ", ");
                }
                dql.setLength(dql.length() - 2);
                dql.append(") and lifecycle_state='FINAL'");
                dql.append(" and archived_flag='0'");
                dql.append(" and any r_version_label in ('FINAL'))");
            }

            // The common tail closes the IN list and requires the name and value pair among the
            // extra properties, together with FINAL state, unarchived status and a FINAL label.
            dql.append(") and ANY (extra_property_names='is_to_be_translated' ");
            dql.append("and lower(extra_property_values)='true')");
            dql.append(" and lifecycle_state='FINAL'");
            dql.append(" and archived_flag='0'");
            dql.append(" and any r_version_label in ('FINAL')");
            toBeTranslated = DocbaseUtils.itemExists(session, dql.toString());

        }
        catch (DfException dfe)
        {
        }
        catch (DmRepositoryException dre)
        {
        }
        return toBeTranslated;
    }

    /*
     * This method returns the percentage of translation completeness
     */
    public synchronized String getTranslationCompleteness()
            throws DfException, DmRepositoryException
    {
        // The 0% default is replaced on success; any failure throws instead of returning it.
        String retVal = "0%";
        ConcentraSession adminSession = null;
        IDfCollection result = null;

        try
        {
            // An admin session is obtained and then released in finally, while the count query
            // runs on this document's own session.
            adminSession = ConcentraSessionManager.getAdminSession();

            StringBuffer dql = new StringBuffer();
            // Counts FINAL, unarchived, FINAL-labelled documents that share this document's
            // collection id, including this one if it qualifies.
            dql.append("select count(*) from c_support_doc (all) where ");
            dql.append("col_id='").append(escapeDqlLiteral(getColId())).append("'");
            dql.append(" and lifecycle_state='FINAL'");
            dql.append(" and archived_flag='0'");
            dql.append(" and any r_version_label in ('FINAL')");

            result = DocbaseUtils.executeQuery(session, dql.toString(), 0,
                    "Get Num Translated Documents");
            int count = 0;
            while (result.next())
            {
                count = result.getInt("count(*)");
            }

            result.close();

            // The percentage is integer and truncated: 7 documents against a numTransCompLanguages
            // of 12 give 700 / 12 = 58%. A zero divisor throws ArithmeticException, which the
            // catch turns into a DmRepositoryException.
            int perComp = (int) count * 100
                    / MetadataConstants.numTransCompLanguages;
            retVal = Integer.toString(perComp) + "%";

        }
        catch (Exception e)
        {
            throw new DmRepositoryException(
                                                     SessionLog.log(
                                                                    "Failed to get Num translated documents due to error: "
                                                                            + e.getMessage(),
                                                                    -2,
                                                                    session,
                                                                    getClass().getName()));
        }
        finally
        {
            DocbaseUtils.closeCollection(result);
            if (adminSession != null)
            {
                adminSession.release();
            }
        }
        return retVal;
    }

    public synchronized int getFullTitleLength() throws DfException,
            DmRepositoryException
    {
        // The limit comes from a 'string_length' extra property. The three property types read it
        // from their own values, value types read it from a parent through a query, and any other
        // type returns 0.
        int fullTitleLength = 0;
        String fullTitleString = null;

        String documentTypeDetails = MetadataConstants.getDocumentTypeDetail(getDocumentTypeDetails());
        if (documentTypeDetails == "property-business-defined"
                || documentTypeDetails == "property-parent"
                || documentTypeDetails == "property-childless")
        {
            String[] epn = getExtraPropertyNames();
            String[] epv = getExtraPropertyValues();
            // The first 'string_length' name wins, with its value taken from the same index of the
            // values array.
            for (int i = 0; i < epn.length; i++)
            {
                if (epn[i].equals("string_length"))
                {
                    fullTitleString = epv[i];
                    break;
                }
            }
        }
        else
        {
            StringBuffer dql = new StringBuffer();
            IDfCollection qryResults = null;
            String[] parentIds = getMdoParentIds();

            if (documentTypeDetails == "value-child")
            {
                // For value-child, this selects the property-child documents whose collections
                // share a parent id with the collection of this document's first parent, and reads
                // their extra properties. Each nesting level keeps only FINAL, unarchived,
                // FINAL-labelled versions.
                dql.append("select extra_property_names, extra_property_values ");
                dql.append("from c_support_doc (all) ");
                dql.append("where r_object_id in (");
                dql.append("select r_object_id ");
                dql.append("from c_support_doc (all) d, c_support_col c ");
                dql.append("where d.col_id=c.r_object_id ");
                dql.append("and ANY c.mdo_parent_ids in (");
                dql.append("select mdo_parent_ids ");
                dql.append("from c_support_col ");
                dql.append("where r_object_id in (");
                dql.append("select col_id ");
                dql.append("from c_support_doc (all) ");
                // Only parentIds[0] is used; an empty parent array throws
                // ArrayIndexOutOfBoundsException while the query is built.
                dql.append("where object_name='").append(escapeDqlLiteral(parentIds[0]))
                        .append("' ");
                dql.append("and lifecycle_state='FINAL' ");
                dql.append("and archived_flag='0' ");
                dql.append("and any r_version_label in ('FINAL')");
                dql.append(")) ");
                dql.append("and ANY c.document_type_details='property-child' ");
                dql.append("and lifecycle_state='FINAL' ");
                dql.append("and archived_flag='0' ");
                dql.append("and any r_version_label in ('FINAL')");
                dql.append(") ");
                dql.append("and lifecycle_state='FINAL' ");
                dql.append("and archived_flag='0' ");
                dql.append("and any r_version_label in ('FINAL')");
            }
            else if (documentTypeDetails == "value-parent"
                    || documentTypeDetails == "value-childless"
                    || documentTypeDetails == "value-business-defined")
            {
                // These value types read the extra properties of their first parent directly.
                dql.append("select extra_property_names, extra_property_values ");
                dql.append("from c_support_doc (all) ");
                dql.append("where object_name='").append(escapeDqlLiteral(parentIds[0]))
                        .append("' ");
                dql.append("and lifecycle_state='FINAL' ");
                dql.append("and archived_flag='0' ");
                dql.append("and any r_version_label in ('FINAL')");
            }
            else
                return 0;

            try
            {
                qryResults = DocbaseUtils.executeQuery(session, dql.toString(),
                        0,
                        "Get extra_property_names and extra_property_values in getFullTitleLength().");

                // The first row whose name is string_length supplies the value; rows with other
                // names are skipped.
                while (qryResults.next())
                {
                    String extraPropertyName = qryResults.getString("extra_property_names");
                    if (extraPropertyName != null
                            && extraPropertyName.equals("string_length"))
                    {
                        fullTitleString = qryResults.getString("extra_property_values");
                        break;
                    }
                }
                qryResults.close();
            }
            catch (Exception e)
            {
                throw new DmRepositoryException(
                                                         SessionLog.log(
                                                                        "Failed to get extra property names and values in getFullTitleLength() due to error: "
                                                                                + e.getMessage(),
                                                                        -2,
                                                                        session,
                                                                        getClass().getName()));
            }
            finally
            {
                DocbaseUtils.closeCollection(qryResults);
            }
        }

        // if the string length property has been set, then fullTitleString
        // shouldn't be null
        try
        {
            // A missing or non-numeric length gives 0: '80' gives 80, while '80a' gives 0.
            fullTitleLength = fullTitleString != null ? Integer.parseInt(fullTitleString)
                    : 0;
        }
        catch (NumberFormatException nfe)
        {
            fullTitleLength = 0;
        }

        return fullTitleLength;
    }

    /*
     * This method is used to provide the parent properties of the given
     * document
     */
    public synchronized String[][] getParentMDODetails()
            throws DfException, DmRepositoryException
    {
        String mdoObjectType = MetadataConstants.getDocumentTypeDetail(getDocumentTypeDetails());
        // The result has four slots: [0] parent property names, [1] owner property names, [2]
        // parent value names and [3] property type names, each holding full titles. Slots the type
        // does not fill stay null, and types outside the list below get all four null.
        String[][] mdoNames = new String[4][];

        // The parent properties details are only needed if the document is
        // of types property-child, value-child, value-childless/parent,
        // property-parent/childless/business-defined, value-business-defined

        if (mdoObjectType != null
                && (mdoObjectType == "property-child"
                        || mdoObjectType == "value-child"
                        || mdoObjectType == "value-childless"
                        || mdoObjectType == "value-parent"
                        || mdoObjectType == "property-parent"
                        || mdoObjectType == "property-childless"
                        || mdoObjectType == "property-business-defined" || mdoObjectType == "value-business-defined"))
        {
            String[] objectName = new String[1];
            objectName[0] = getObjectName();
            String[] parentIds = null;
            String[] parentIds2 = null;
            String[] parentPropertyNames = null;
            String[] ownerPropertyNames = null;
            String[] parentValueNames = null;
            String[] propertyTypeNames = null;

            // throw an error if the colId is null or an empty string
            if (getColId() == null || getColId().length() == 0)
            {
                // A null or empty collection id throws before any query runs.
                throw new DmRepositoryException(
                                                         SessionLog.log(
                                                                        "Failed in getMDODetails() - "
                                                                                + "no colId passed in",
                                                                        -2,
                                                                        session,
                                                                        getClass().getName()));
            }

            // get the parent IDs of the document
            if (objectName != null && objectName.length > 0)
                parentIds = getParentIds(session, objectName);

            // parentIds come from this document's own collection, looked up by its object name; an
            // empty result leaves all four slots null.
            if (parentIds != null && parentIds.length > 0)
            {
                // get the properties that apply to a particular document object
                if (mdoObjectType == "value-child")
                {
                    // For value-child, the parents' parents give the owner names in slot 1, and
                    // the direct parents give the value names in slot 2.
                    parentIds2 = getParentIds(session, parentIds);
                    if (parentIds2 != null && parentIds2.length > 0)
                        ownerPropertyNames = getParentFullTitles(session,
                                parentIds2);

                    parentValueNames = getParentFullTitles(session, parentIds);
                }

                if (mdoObjectType == "property-child")
                {
                    // For property-child, the direct parents give the parent property names in
                    // slot 0, and their parents give the property type names in slot 3.
                    parentPropertyNames = getParentFullTitles(session,
                            parentIds);
                    parentIds2 = getParentIds(session, parentIds);
                    propertyTypeNames = getParentFullTitles(session, parentIds2);
                }

                if (mdoObjectType == "value-parent"
                        || mdoObjectType == "value-childless"
                        || mdoObjectType == "value-business-defined")
                {
                    // These value types need only the owner names, taken from their direct
                    // parents.
                    ownerPropertyNames = getParentFullTitles(session, parentIds);
                }

                if (mdoObjectType == "property-parent"
                        || mdoObjectType == "property-childless"
                        || mdoObjectType == "property-business-defined")
                {
                    // These property types need only the type names, taken from their direct
                    // parents.
                    propertyTypeNames = getParentFullTitles(session, parentIds);
                }
            }

            mdoNames[0] = parentPropertyNames;
            mdoNames[1] = ownerPropertyNames;
            mdoNames[2] = parentValueNames;
            mdoNames[3] = propertyTypeNames;
        }
        return mdoNames;
    }

    private String[] getParentIds(ConcentraSession session, String[] objectNames)
            throws DfException, DmRepositoryException
    {
        Vector parentIdsVec = new Vector();
        IDfCollection results = null;
        String[] parentIds = null;
        StringBuffer dql = new StringBuffer();

        // Returns the mdo_parent_ids of the collections of every document whose object name is
        // listed, one entry per returned row, with duplicates kept.
        dql.append("select mdo_parent_ids from c_support_col where r_object_id ");
        dql.append("in (select doc.col_id from c_support_doc doc ");
        dql.append("where doc.object_name in (");
        for (int i = 0; i < objectNames.length; i++)
            dql.append("'").append(escapeDqlLiteral(objectNames[i])).append("', ");
        dql.setLength(dql.length() - 2);
        dql.append("))");

        try
        {
            results = DocbaseUtils.executeQuery(session, dql.toString(), 0,
                    "query to get mdo_parent_ids object_names");
            while (results.next())
                parentIdsVec.add(results.getString("mdo_parent_ids"));
            results.close();
            parentIds = new String[parentIdsVec.size()];
            parentIdsVec.toArray(parentIds);

        }
        catch (Exception e)
        {
            throw new DmRepositoryException(
                                                     SessionLog.log(
                                                                    "failed to get get mdo_parent_ids object_names due to error: "
                                                                            + e.getMessage(),
                                                                    -2,
                                                                    session,
                                                                    getClass().getName()));
        }
        finally
        {
            DocbaseUtils.closeCollection(results);
        }

        return parentIds;

    }

    private String[] getParentFullTitles(ConcentraSession session,
                                         String[] objectNames) throws DfException,
            DmRepositoryException
    {
        Vector fullTitlesVec = new Vector();
        IDfCollection results = null;
        String[] fullTitles = null;
        StringBuffer dql = new StringBuffer();

        // Returns the full_title of every document whose object name is listed, in the order the
        // rows arrive, which need not follow objectNames. Any query failure becomes a
        // DmRepositoryException.
        dql.append("select full_title from c_support_doc where object_name in (");
        for (int i = 0; i < objectNames.length; i++)
        {
            dql.append("'").append(escapeDqlLiteral(objectNames[i])).append("', ");
        }
        dql.setLength(dql.length() - 2);
        dql.append(")");

        try
        {
            results = DocbaseUtils.executeQuery(session, dql.toString(), 0,
                    "query to get the full_title from object_name");
            while (results.next())
            {
                fullTitlesVec.add(results.getString("full_title"));
            }
            results.close();
            fullTitles = new String[fullTitlesVec.size()];
            fullTitlesVec.toArray(fullTitles);
        }
        catch (Exception e)
        {
            throw new DmRepositoryException(
                                                     SessionLog.log(
                                                                    "Failed to get the full_title from object_name due to error: "
                                                                            + e.getMessage(),
                                                                    -2,
                                                                    session,
                                                                    getClass().getName()));
        }
        finally
        {
            DocbaseUtils.closeCollection(results);
        }

        return fullTitles;
    }

    /**
     * Returns the FAQ regions associated to this document.
     *
     * @return String[] The regions associated to this document.
     */
    public synchronized String[] getFaqRegions()
            throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(document,
                "faq_regions");
    }

    /**
     * Sets the FAQ regions for this document.
     *
     * @param regions The regions to set for this document.
     */
    public synchronized void setFaqRegions(
                                           String[] regions) throws DfException, ValidationException,
            DmRepositoryException
    {
        // Unchanged regions return at once, even on a support communication; only a real change is
        // refused there.
        String[] currentVal = getFaqRegions();
        if (!StringOps.compareArray(currentVal, regions))
        {

            if (getIsSupportCommunication())
            {
                SessionLog.log(
                        "FAQ regions only apply to non Support Communication document.",
                        -2, session, getClass().getName());
                throw new DmRepositoryException(
                        "FAQ regions only apply to non Support Communication document.");
            }

            // Validates each of the regions before setting.
            validator.validateRegions(session, regions, getCmgId());
            // Written only after validateRegions has accepted the whole array for this CMG.
            DocbaseUtils.setRepeatingString(document,
                    "faq_regions", regions);

            String from = "not specified";
            String to = "not specified";
            if (currentVal != null && currentVal.length > 0)
            {
                from = StringOps.stringArrayToString(currentVal, ", ");
            }
            if (regions != null && regions.length > 0)
            {
                to = StringOps.stringArrayToString(regions, ", ");
            }
            eventLogDescription += "FAQ Regions updated from " + from + " to "
                    + to + ". ";
        }
    }

    @Override
    protected boolean promoteToFINAL(CDocument topLevelDoc,
                                     String topLevelDocsLanguageCode) throws DfException,
            DmRepositoryException
    {
        // Metadata dictionary documents need a FINAL, unarchived parent before promotion; a
        // DfException from the check stops the promotion before the superclass runs.
        if ("metadata dictionary".equals(getDocumentType()))
        {
            checkForActiveMDOParent();
        }
        boolean promoted = super.promoteToFINAL(topLevelDoc,
                topLevelDocsLanguageCode);

        if (promoted)
        {
            // After a successful promotion, the metadata config status moves from P to A.
            // setCVLStatus does nothing unless this is an EN_US metadata dictionary document and
            // setupForAction succeeds.
            setCVLStatus("P", "A");
        }

        return promoted;

    }

    @Override
    protected synchronized void setDisplayInfo(String displayInfo)
            throws DfException
    {
        // Metadata dictionary documents ignore the given text and display the type, followed by '
        // - ' and the mapped detail when that is non-empty, for example 'metadata dictionary -
        // value-child'.
        if ("metadata dictionary".equals(getDocumentType()))
        {
            String mdoDocTypeDetails = MetadataConstants.getDocumentTypeDetail(getDocumentTypeDetails());
            if (mdoDocTypeDetails.length() > 0)
            {
                super.setDisplayInfo(getDocumentType() + " - "
                        + mdoDocTypeDetails);
            }
            else
            {
                super.setDisplayInfo(getDocumentType());
            }
        }
        else
        {
            super.setDisplayInfo(displayInfo);
        }
    }

    private void archiveChildrenMDO() throws DfException,
            DmRepositoryException
    {
        // Archives every document that MetadataUtils.getDocuments returns for this object name,
        // taking the object id from index 1 of each entry.
        ArrayList docList = MetadataUtils.getDocuments(session,
                getObjectName(), true);
        Iterator it = docList.iterator();
        while (it.hasNext())
        {
            String[] docInfo = (String[]) it.next();
            String rObjectId = docInfo[1];
            CBaseObject object = CBaseObjectCreator.constructExistingCBaseObject(
                    session, rObjectId);
            // Only CSupportDoc results are touched. A rejected archive attempt is ignored, but
            // save() still runs for that document.
            if (object instanceof CSupportDoc)
            {
                CSupportDoc document = (CSupportDoc) object;
                try
                {
                    document.setArchivedFlag(true, "Parent was archived");
                }
                catch (ValidationException ve)
                {
                    // ignore
                }
                document.save();
            }
        }
    }

    private void setLTArchiveState(boolean archiveFlag)
            throws DfException, DmRepositoryException
    {
        // Walks the documents that getLTMDODocuments returns for this collection id, taking each
        // object id from index 1, and applies the same archive state to them.
        ArrayList docList = MetadataUtils.getLTMDODocuments(session, getColId());
        Iterator it = docList.iterator();
        while (it.hasNext())
        {
            String[] docInfo = (String[]) it.next();
            String rObjectId = docInfo[1];
            CBaseObject object = CBaseObjectCreator.constructExistingCBaseObject(
                    session, rObjectId);
            // EN_US entries are left alone, so only documents in other languages follow the
            // archive state.
            if (!object.getLanguageCode().equals("EN_US"))
            {
                if (object instanceof CSupportDoc)
                {
                    CSupportDoc document = (CSupportDoc) object;
                    try
                    {
                        document.setArchivedFlag(archiveFlag, "Document was "
                                + (archiveFlag ? "archived" : "unarchived"));
                    }
                    catch (ValidationException ve)
                    {
                        // ignore
                    }
                    document.save();
                }
            }
        }
    }

    private boolean setCVLStatus(String oldStatus, String newStatus)
            throws DfException, DmRepositoryException
    {

        // Returns true only after the config status for this full title has been updated.
        // setArchivedFlag uses the result to decide whether to cascade.
        if (getDocumentType().equals("metadata dictionary")
                && getLanguageCode().equals("EN_US"))
        {
            MetadataConfig mc = new MetadataConfig(session, getObjectType());
            if (mc.setupForAction(this))
            {
                mc.setStatus(getFullTitle(), oldStatus, newStatus);
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void setArchivedFlag(boolean archivedFlag,
                                             String eventName, String userComment) throws ValidationException,
            DmRepositoryException, DfException
    {
        // The old state is read first so the cascade below runs only on a real transition.
        boolean currentState = getArchivedFlag();

        // Unarchiving an archived EN_US metadata dictionary document requires an active parent,
        // and a DfException from the check propagates before anything changes.
        if (getDocumentType().equals("metadata dictionary")
                && getLanguageCode().equals("EN_US")
                && (currentState) && archivedFlag == false)
        {

            checkForActiveMDOParent();
        }

        super.setArchivedFlag(archivedFlag, eventName, userComment);

        if (currentState != archivedFlag)
        {
            // Archiving moves the status from A to D, and unarchiving moves it from D to A.
            // Children are archived only when archiving, while other-language documents follow in
            // both directions, and both steps depend on setCVLStatus returning true.
            if (setCVLStatus(archivedFlag ? "A" : "D",
                    archivedFlag ? "D" : "A"))
            {
                if (archivedFlag)
                {
                    archiveChildrenMDO();
                }
                setLTArchiveState(archivedFlag);
            }
        }
    }

    public synchronized String getFailureCode()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getFailureCode();
    }

    /**
     * Sets the failure code without validating it.
     */
    public synchronized void setFailureCode(
                                            String value) throws DfException, DmRepositoryException,
            ValidationException
    {
        // Defaults to no validation, as do the single-argument classification setters below.
        setFailureCode(value, false);
    }

    /**
     * Sets the failure code, validating it first if requested.
     */
    public synchronized void setFailureCode(
                                            String value, boolean validate) throws DfException, DmRepositoryException,
            ValidationException
    {
        if (validate)
        {
            ((CSupportDocValidator) validator).validateFailureCode(session, value);
        }

        ((CSupportDocCollection) collectionObject).setFailureCode(value);
    }

    public synchronized String[] getEssoRegions()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getEssoRegions();

    }

    public synchronized void setEssoRegions(
                                            String[] regions) throws DfException, ValidationException,
            DmRepositoryException
    {
        // Regions are validated only on the master instance; other instances write the given
        // regions as they are.
        if(getIsMasterInstance()) {
            validator.validateRegions(session, regions, getCmgId());
        }
        ((CSupportDocCollection) collectionObject).setEssoRegions(regions);
    }

    @Override
    public synchronized void setFutureDisclosureLevel(
                                                      String level) throws DmRepositoryException, ValidationException,
            DfException
    {
        // The superclass setter is reached only on a real change, so repeating the current level
        // triggers none of its work.
        if (!StringOps.compareStrings(level, getFutureDisclosureLevel()))
        {
            super.setFutureDisclosureLevel(level);
        }
    }

    @Override
    public synchronized void setFutureDisclosureDate(
                                                     Date date) throws DmRepositoryException, DfException
    {
        if (DateOps.compareDates(date, getFutureDisclosureDate(), false) != 0)
        {
            super.setFutureDisclosureDate(date);
        }
    }

    /*
     * Functions for display
     */

    @Override
    protected String getDocDisplayInfo() throws DfException
    {
        // The document part contributes no display text; display info comes from the collection
        // through getColDisplayInfo.
        String displayInfo = "";
        return displayInfo;
    }

    @Override
    protected String getColDisplayInfo() throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getColDisplayInfo();
    }

    /*
     * Methods for Translation: used to compare two documents, so on a
     * translation document the properties can be kept the same as on the
     * master document
     */
    @Override
    protected String getInstancePropertyValues() throws DfException,
            DmRepositoryException
    {
        // Builds 'language:region:region...' with the regions sorted, so two documents with the
        // same regions in different order give the same string; EN_US with {b, a} gives EN_US:a:b.
        // Arrays.sort reorders the very array that getRegions returned.
        String valueString = "";
        valueString = getLanguageCode();
        String[] regionsArray = getRegions();
        Arrays.sort(regionsArray);
        valueString += ":" + StringOps.stringArrayToString(regionsArray, ":");

        return valueString;
    }

    @Override
    public synchronized void setDisclosureLevel(
                                                String level) throws ValidationException, DmRepositoryException, DfException
    {
        // On support communications only three fixed levels are accepted, and null passes this
        // check on to the superclass. Other documents are not restricted here.
        if (getIsSupportCommunication())
        {
            if ((level != null)
                    && (!level.equals("HP Confidential")
                            && !level.equals("For HP and Channel Partner Internal Use")
                            && (!level.equals("Public"))))
            {
                SessionLog.log("Disclosure Level can't be updated" + ": only "
                        + "'HP Confidential', "
                        + "'For HP and Channel Partner Internal Use' or "
                        + "'Public' are valid.", -2, session,
                        getClass().getName());
                throw new DmRepositoryException(
                        "Disclosure Level can't be updated"
                                + ": only 'HP Confidential', "
                                + "'For HP and Channel Partner Internal Use' or "
                                + "'Public' are valid.");
            }
        }
        super.setDisclosureLevel(level);
    }

    @Override
    public synchronized void setDocumentType(
                                             String documentType) throws ValidationException, DmRepositoryException,
            DfException
    {
        // An unchanged type returns without checks. A real change is refused when the collection
        // is already a support communication.
        if (!StringOps.compareStrings(documentType, getDocumentType()))
        {
            if (getIsSupportCommunication())
            {
                SessionLog.log("Document Type can't be updated"
                        + " on a Support Communication document.",
                        -2, session, getClass().getName());
                throw new DmRepositoryException(
                        "Document Type can't be updated"
                                + " on a Support Communication document.");
            }

            super.setDocumentType(documentType);

            // Support Communication documents need the IA identifier and
            // content version date set up
            if (getIsSupportCommunication())
            {
                // A support communication was refused above, so true here means the new type made
                // the collection one. It then gets an IA identifier and a fresh content version
                // date.
                setIaIdentifier();
                setContentVersionDate(new Date());
            }
        }
    }

    /**
     * Support Communication doesn't support Publication Code
     *
     * @param code
     * @throws ValidationException, DfException, DmRepositoryException
     */
    @Override
    public synchronized void setPublicationCode(
                                                String code) throws DfException, DmRepositoryException, ValidationException
    {
        if (!StringOps.compareStrings(code, getPublicationCode()))
        {
            if (getIsSupportCommunication())
            {
                SessionLog.log("Publication Code doesn't apply to "
                        + "Support Communication document.", -2,
                        session, getClass().getName());
                throw new DmRepositoryException(
                        "Publication Code doesn't apply to "
                                + "Support Communication document.");
            }

            super.setPublicationCode(code);
        }
    }

    public synchronized String getIaIdentifier() throws DfException,
            DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getIaIdentifier();
    }

    /**
     * Sets IA identifier derived from the object name ('c' replaced by 'IA').
     *
     * @throws DfException, DmRepositoryException
     */
    public synchronized void setIaIdentifier() throws DfException,
            DmRepositoryException
    {
        // The identifier is derived from the current object name only when this runs, so later
        // name changes do not update it.
        String iaIdentifier = StringOps.replace(getObjectName(), "c", "IA");
        ((CSupportDocCollection) collectionObject).setIaIdentifier(iaIdentifier);
    }

    /**
     * Sets IA identifier.
     *
     * @param iaIdentifier
     * @throws DfException, DmRepositoryException
     */
    public synchronized void setIaIdentifier(
                                             String iaIdentifier) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setIaIdentifier(iaIdentifier);
    }

    public synchronized String getUserTask() throws DfException,
            DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getUserTask();
    }

    public synchronized void setUserTask(
                                         String value) throws DfException, DmRepositoryException, ValidationException
    {
        setUserTask(value, false);
    }

    public synchronized void setUserTask(
                                         String value, boolean validate) throws DfException, DmRepositoryException,
            ValidationException
    {
        // Leaving the task that this literal names, while a symptom is set, clears the symptom and
        // its details without validation; the task comparison ignores case. A null stored task
        // combined with a non-null new value throws NullPointerException here.
        if (!StringOps.compareStrings(value, getUserTask())
                && getUserTask().equalsIgnoreCase("fix problem")
                && getSymptom() != null && getSymptom().length() > 0)
        {
            setSymptom(null, false);
            setSymptomDetails(null, false);
            SessionLog.log("Symptom & Symptom details has"
                    + " been reset as User Task is not <fix problem> ",
                    2, session, getClass().getName());
            // The reset message is left in the inherited updateStatus field for the caller.
            updateStatus = "Symptom & Symptom details has been reset.";
        }
        // Validation runs after the symptom reset, so a rejected task still leaves the symptom
        // cleared.
        if (validate)
        {
            ((CSupportDocValidator) validator).validateUserTask(session, value);
        }
        ((CSupportDocCollection) collectionObject).setUserTask(value);
    }

    public synchronized String[] getUserTaskDetails()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getUserTaskDetails();
    }

    public synchronized void setUserTaskDetails(
                                                String[] details) throws DfException, DmRepositoryException,
            ValidationException
    {
        setUserTaskDetails(details, false);
    }

    public synchronized void setUserTaskDetails(
                                                String[] details, boolean validate) throws DfException,
            DmRepositoryException, ValidationException
    {
        // Details are validated against the stored user task, so when both change, set the task
        // first.
        if (validate)
        {
            ((CSupportDocValidator) validator).validateUserTaskDetails(
                    session, details, getUserTask());
        }

        ((CSupportDocCollection) collectionObject).setUserTaskDetails(details);
    }

    public synchronized String getContentTopic() throws DfException,
            DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getContentTopic();
    }

    public synchronized void setContentTopic(
                                             String value) throws DfException, DmRepositoryException, ValidationException
    {
        setContentTopic(value, false);
    }

    public synchronized void setContentTopic(
                                             String value, boolean validate) throws DfException,
            DmRepositoryException, ValidationException
    {
        if (validate)
        {
            ((CSupportDocValidator) validator).validateContentTopic(session,
                    value);
        }
        ((CSupportDocCollection) collectionObject).setContentTopic(value);
    }

    public synchronized String[] getContentTopicDetails()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getContentTopicDetails();
    }

    public synchronized void setContentTopicDetails(
                                                    String[] details) throws DfException, DmRepositoryException,
            ValidationException
    {
        setContentTopicDetails(details, false);
    }

    public synchronized void setContentTopicDetails(
                                                    String[] details, boolean validate) throws DfException,
            DmRepositoryException, ValidationException
    {
        // Details are checked against the stored content topic, so update the topic before its
        // details.
        if (validate)
        {
            ((CSupportDocValidator) validator).validateContentTopicDetails(
                    session, details, getContentTopic());
        }

        ((CSupportDocCollection) collectionObject).setContentTopicDetails(details);
    }

    public synchronized String getProductFunction() throws DfException,
            DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getProductFunction();
    }

    public synchronized void setProductFunction(
                                                String value) throws DfException, DmRepositoryException,
            ValidationException
    {
        setProductFunction(value, false);
    }

    public synchronized void setProductFunction(
                                                String value, boolean validate) throws DfException,
            DmRepositoryException, ValidationException
    {
        if (validate)
        {
            ((CSupportDocValidator) validator).validateProductFunction(
                    session, value);
        }
        ((CSupportDocCollection) collectionObject).setProductFunction(value);
    }

    public synchronized String[] getProductFunctionDetails()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getProductFunctionDetails();
    }

    public synchronized void setProductFunctionDetails(
                                                       String[] details) throws DfException, DmRepositoryException,
            ValidationException
    {
        setProductFunctionDetails(details, false);
    }

    public synchronized void setProductFunctionDetails(
                                                       String[] details, boolean validate) throws DfException,
            DmRepositoryException, ValidationException
    {
        // Details are checked against the stored product function, so set the function first.
        if (validate)
        {
            ((CSupportDocValidator) validator).validateProductFunctionDetails(
                    session, details, getProductFunction());
        }

        ((CSupportDocCollection) collectionObject).setProductFunctionDetails(details);
    }

    public synchronized String getSymptom() throws DfException,
            DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getSymptom();
    }

    public synchronized void setSymptom(
                                        String value) throws DfException, DmRepositoryException, ValidationException
    {
        setSymptom(value, false);
    }

    public synchronized void setSymptom(
                                        String value, boolean validate) throws DfException, DmRepositoryException,
            ValidationException
    {
        if (validate)
        {
            ((CSupportDocValidator) validator).validateSymptom(session, value);
        }
        ((CSupportDocCollection) collectionObject).setSymptom(value);
    }

    public synchronized String[] getSymptomDetails()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getSymptomDetails();
    }

    public synchronized void setSymptomDetails(
                                               String[] details) throws DfException, DmRepositoryException,
            ValidationException
    {
        setSymptomDetails(details, false);
    }

    public synchronized void setSymptomDetails(
                                               String[] details, boolean validate) throws DfException,
            DmRepositoryException, ValidationException
    {
        // Details are checked against the stored symptom, so set the symptom before its details.
        if (validate)
        {
            ((CSupportDocValidator) validator).validateSymptomDetails(
                    session, details, getSymptom());
        }

        ((CSupportDocCollection) collectionObject).setSymptomDetails(details);
    }

    public synchronized String getMainComponent() throws DfException,
            DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getMainComponent();
    }

    public synchronized void setMainComponent(
                                              String value) throws DfException, DmRepositoryException, ValidationException
    {
        setMainComponent(value, false);
    }

    public synchronized void setMainComponent(
                                              String value, boolean validate) throws DfException,
            DmRepositoryException, ValidationException
    {
        if (validate)
        {
            ((CSupportDocValidator) validator).validateMainComponent(session,
                    value);
        }
        ((CSupportDocCollection) collectionObject).setMainComponent(value);
    }

    public synchronized String[] getMainComponentDetails()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getMainComponentDetails();
    }

    public synchronized void setMainComponentDetails(
                                                     String[] details) throws DfException, DmRepositoryException,
            ValidationException
    {
        setMainComponentDetails(details, false);
    }

    public synchronized void setMainComponentDetails(
                                                     String[] details, boolean validate) throws DfException,
            DmRepositoryException, ValidationException
    {
        // Details are checked against the stored main component, so set the component first.
        if (validate)
        {
            ((CSupportDocValidator) validator).validateMainComponentDetails(
                    session, details, getMainComponent());
        }

        ((CSupportDocCollection) collectionObject).setMainComponentDetails(details);
    }

    public synchronized String getMinorComponent1() throws DfException,
            DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getMinorComponent1();
    }

    public synchronized void setMinorComponent1(
                                                String value) throws DfException, DmRepositoryException,
            ValidationException
    {
        setMinorComponent1(value, false);
    }

    public synchronized void setMinorComponent1(
                                                String value, boolean validate) throws DfException,
            DmRepositoryException, ValidationException
    {
        if (validate)
        {
            ((CSupportDocValidator) validator).validateMinorComponent1(
                    session, value);
        }

        ((CSupportDocCollection) collectionObject).setMinorComponent1(value);
    }

    public synchronized String[] getMinorComponent1Details()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getMinorComponent1Details();
    }

    public synchronized void setMinorComponent1Details(
                                                       String[] details) throws DfException, DmRepositoryException,
            ValidationException
    {
        setMinorComponent1Details(details, false);
    }

    public synchronized void setMinorComponent1Details(
                                                       String[] details, boolean validate) throws DfException,
            DmRepositoryException, ValidationException
    {
        // Details are checked against the stored first minor component, so set it first.
        if (validate)
        {
            ((CSupportDocValidator) validator).validateMinorComponent1Details(
                    session, details, getMinorComponent1());
        }

        ((CSupportDocCollection) collectionObject).setMinorComponent1Details(details);
    }

    public synchronized String getMinorComponent2() throws DfException,
            DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getMinorComponent2();
    }

    public synchronized void setMinorComponent2(
                                                String value) throws DfException, DmRepositoryException,
            ValidationException
    {
        setMinorComponent2(value, false);
    }

    public synchronized void setMinorComponent2(
                                                String value, boolean validate) throws DfException,
            DmRepositoryException, ValidationException
    {
        if (validate)
        {
            ((CSupportDocValidator) validator).validateMinorComponent2(
                    session, value);
        }
        ((CSupportDocCollection) collectionObject).setMinorComponent2(value);
    }

    public synchronized String[] getMinorComponent2Details()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getMinorComponent2Details();
    }

    public synchronized void setMinorComponent2Details(
                                                       String[] details) throws DfException, DmRepositoryException,
            ValidationException
    {
        setMinorComponent2Details(details, false);
    }

    public synchronized void setMinorComponent2Details(
                                                       String[] details, boolean validate) throws DfException,
            DmRepositoryException, ValidationException
    {
        // Details are checked against the stored second minor component, so set it first.
        if (validate)
        {
            ((CSupportDocValidator) validator).validateMinorComponent2Details(
                    session, details, getMinorComponent2());
        }

        ((CSupportDocCollection) collectionObject).setMinorComponent2Details(details);
    }

    public synchronized String getSoftwareTopic() throws DfException,
            DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getSoftwareTopic();
    }

    public synchronized void setSoftwareTopic(
                                              String value) throws DfException, DmRepositoryException, ValidationException
    {
        setSoftwareTopic(value, false);
    }

    public synchronized void setSoftwareTopic(
                                              String value, boolean validate) throws DfException, DmRepositoryException,
            ValidationException
    {
        if (validate)
        {
            ((CSupportDocValidator) validator).validateSoftwareTopic(session,
                    value);
        }
        ((CSupportDocCollection) collectionObject).setSoftwareTopic(value);
    }

    public synchronized String[] getEnvironments()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getEnvironments();
    }

    public synchronized void setEnvironments(
                                             String[] environments) throws DfException, DmRepositoryException,
            ValidationException
    {
        setEnvironments(environments, false);
    }

    public synchronized void setEnvironments(
                                             String[] environments, boolean validate) throws DfException,
            DmRepositoryException, ValidationException
    {
        if (validate)
        {
            ((CSupportDocValidator) validator).validateEnvironments(session,
                    environments);
        }

        ((CSupportDocCollection) collectionObject).setEnvironments(environments);
    }

    public synchronized String[] getEnvironmentDetails()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getEnvironmentDetails();
    }

    public synchronized void setEnvironmentDetails(
                                                   String[] details) throws DfException, DmRepositoryException,
            ValidationException
    {
        setEnvironmentDetails(details, false);
    }

    public synchronized void setEnvironmentDetails(
                                                   String[] details, boolean validate) throws DfException,
            DmRepositoryException, ValidationException
    {
        // Details are checked against the stored environments list, so write the environments
        // first.
        if (validate)
        {
            ((CSupportDocValidator) validator).validateEnvironmentDetails(
                    session, details, getEnvironments());
        }

        ((CSupportDocCollection) collectionObject).setEnvironmentDetails(details);
    }

    public synchronized String[] getJointProductCollections()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getJointProductCollections();
    }

    public synchronized void setJointProductCollections(
                                                        String[] collections) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setJointProductCollections(collections);
    }

    /**
     * This function is to get all the Joint Product Collection Names and
     * returns them in a Vector.
     *
     * @return Vector
     * @throws DfException, DmRepositoryException
     */
    public synchronized Vector getJointProductCollectionsNamesInVector()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getJointProductCollectionsNamesInVector();
    }

    /**
     * This function is to get all the Joint Product Collection names.
     */
    public synchronized String[] getJointProductCollectionsNames()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getJointProductCollectionsNames();
    }

    public synchronized String[] getFaqProductGroups()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getFaqProductGroups();
    }

    public synchronized void setFaqProductGroups(
                                                 String[] groups) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setFaqProductGroups(groups);
    }

    /**
     * This function is to get all the Product Names and Returns them in a
     * String[]
     *
     * @return String[]
     * @throws DfException, DmRepositoryException
     */
    public synchronized String[] getFaqProductNames()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getFaqProductNames();
    }

    /**
     * This function is to get all the Product Names and returns them in a
     * Vector.
     *
     * @return Vector
     * @throws DfException, DmRepositoryException
     */
    public synchronized Vector getFaqProductNamesInVector()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getFaqProductNamesInVector();
    }

    public synchronized boolean getHasDeletedFaqProduct()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getHasDeletedFaqProduct();
    }

    public synchronized String[] getSoftwareGroupNames()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getSoftwareGroupNames();
    }

    /**
     * Returns the Software Group Names in a Vector.
     */
    public synchronized Vector getSoftwareGroupsInVector()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getSoftwareGroupsInVector();
    }

    public synchronized String[] getOperatingSystemGroupNames()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getOperatingSystemGroupNames();
    }

    /**
     * Returns the Operating System Group Names in a Vector.
     */
    public synchronized Vector getOperatingSystemGroupsInVector()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getOperatingSystemGroupsInVector();
    }

    public synchronized String getProductDivision()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getProductDivision();
    }

    public synchronized void setProductDivision(
                                                String value) throws DfException, DmRepositoryException, ValidationException
    {
        // A real change is allowed only when getIsFirstWipMaster holds (collection edit rights,
        // master instance, first WIP version); an unchanged value returns before this check.
        if (!StringOps.compareStrings(value, getProductDivision()))
        {
            if (!getIsFirstWipMaster())
            {
                SessionLog.log("Product Division can only be "
                        + "updated on the 1st WIP version of the master instance",
                        -2, session, getClass().getName());
                throw new DmRepositoryException(
                        "Product Division can only be updated on the 1st WIP version of the master instance.");
            }

            ((CSupportDocValidator) validator).validateProductDivision(session,
                    value);

            ((CSupportDocCollection) collectionObject).setProductDivision(value);
        }
    }

    public synchronized String getProductCategory()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getProductCategory();
    }

    public synchronized void setProductCategory(
                                                String value) throws DfException, DmRepositoryException, DfException,
            ValidationException
    {
        // The category is validated together with the stored division, so a new division must be
        // written before its category.
        if (!StringOps.compareStrings(value, getProductCategory()))
        {
            if (!getIsFirstWipMaster())
            {
                SessionLog.log("Product Category can only be "
                        + "updated on the 1st WIP version of the master instance",
                        -2, session, getClass().getName());
                throw new DmRepositoryException(
                        "Product Category can only be updated on the 1st WIP version of the master instance.");
            }

            ((CSupportDocValidator) validator).validateProductCategory(
                    session, getProductDivision(), value);

            ((CSupportDocCollection) collectionObject).setProductCategory(value);
        }
    }

    public synchronized String[] getIssueNumbers()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getIssueNumbers();
    }

    public synchronized void setIssueNumbers(
                                             String[] issueNumbers) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setIssueNumbers(issueNumbers);
    }

    public synchronized String getIssueStatus()
            throws DfException
    {
        return document.getString("issue_status");
    }

    public synchronized void setIssueStatus(
                                            String value) throws DfException, DmRepositoryException, ValidationException
    {
        // Changes are allowed only on support communications whose document type accepts an issue
        // status, and each real change adds a note to eventLogDescription.
        if (!StringOps.compareStrings(value, getIssueStatus()))
        {

            if (!getIsSupportCommunication()
                    || !getIsIssueStatusApplicable())
            {
                SessionLog.log("Issue Status only applies to "
                        + "'Advisory', 'Bulletin' or 'Notice' "
                        + "Support Communication document.", -2,
                        session, getClass().getName());
                throw new DmRepositoryException(
                        "Issue Status only applies to "
                                + "'Advisory', 'Bulletin' or 'Notice' "
                                + "Support Communication document.");
            }
            ((CSupportDocValidator) validator).validateIssueStatus(session,
                    value);

            document.setString("issue_status", value);
            eventLogDescription += "Issue Status updated. ";
        }
    }

    public synchronized String getRecommendedAction()
            throws DfException
    {
        return document.getString("recommended_action");
    }

    public synchronized void setRecommendedAction(
                                                  String value) throws DfException, DmRepositoryException, ValidationException
    {
        // Allowed only on support communications where the collection reports that action
        // properties apply; unchanged values return before the check.
        if (!StringOps.compareStrings(value, getRecommendedAction()))
        {

            if (!getIsSupportCommunication()
                    || !getIsActionPropertiesApplicable())
            {
                SessionLog.log("Recommended Action only applies "
                        + "to Support Communication document.",
                        -2, session, getClass().getName());
                throw new DmRepositoryException(
                        "Recommended Action only applies "
                                + "to 'Advisory' or 'Bulletin' Support Communication documents.");
            }
            ((CSupportDocValidator) validator).validateRecommendedAction(
                    session, value);
            document.setString("recommended_action", value);
            eventLogDescription += "Recommended Action updated. ";
        }
    }

    public synchronized String getManualAction()
            throws DfException
    {
        return document.getString("manual_action");
    }

    public synchronized void setManualAction(
                                             String value) throws DfException, DmRepositoryException, ValidationException
    {
        // The type check throws only when the collection is neither a support communication nor of
        // the manual-action type. After it, the product category must equal a fixed value, and a
        // null category throws NullPointerException.
        if (!StringOps.compareStrings(value, getManualAction()))
        {

            if (!getIsSupportCommunication()
                    && !getIsManualActionApplicable())
            {
                SessionLog.log("Manual Action only applies to "
                        + "'Security Bulletin' Support Communication document.",
                        -2, session, getClass().getName());
                throw new DmRepositoryException(
                        "Manual Action only applies to "
                                + "'Security Bulletin' Support Communication document.");
            }

            if (!getProductCategory().equals("HP-UX"))
            {
                SessionLog.log(
                        "Manual Action only applies when product category is HP-UX.",
                        -2, session, getClass().getName());
                throw new DmRepositoryException(
                        "Manual Action only applies when product category is HP-UX.");
            }

            ((CSupportDocValidator) validator).validateManualAction(session,
                    value);
            document.setString("manual_action", value);
            eventLogDescription += "Manual Action updated. ";
        }
    }

    public synchronized boolean getActionRequired()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getActionRequired();
    }

    public synchronized void setActionRequired(
                                               boolean actionRequired) throws DfException, DmRepositoryException
    {
        // A real change needs getIsFirstWipMaster, and no validator is involved.
        if (actionRequired != getActionRequired())
        {
            if (!getIsFirstWipMaster())
            {
                SessionLog.log("Action Required can only be "
                        + "updated on the 1st WIP version of the master instance",
                        -2, session, getClass().getName());
                throw new DmRepositoryException(
                        "Action Required can only be updated on the 1st WIP version of the master instance.");
            }

            ((CSupportDocCollection) collectionObject).setActionRequired(actionRequired);
        }
    }

    public synchronized String getServiceProgram()
            throws DfException
    {
        return document.getString("service_program");
    }

    public synchronized void setServiceProgram(
                                               String value) throws DfException, DmRepositoryException, ValidationException
    {
        // Allowed only on support communications whose type is exactly the service program
        // announcement type.
        if (!StringOps.compareStrings(value, getServiceProgram()))
        {

            if (!getIsSupportCommunication()
                    || !getIsServiceProgramApplicable())
            {
                SessionLog.log("Service Program only applies to "
                        + "Support Communication document with "
                        + "doc type = 'Service program Announcement'.",
                        -2, session, getClass().getName());
                throw new DmRepositoryException(
                        "Service Program only applies to "
                                + "Support Communication document with "
                                + "doc type = 'Service program Announcement'");
            }
            ((CSupportDocValidator) validator).validateServiceProgram(session,
                    value);
            document.setString("service_program", value);
            eventLogDescription += "Service Program updated. ";
        }
    }

    public synchronized String[] getSoftwareGroups()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getSoftwareGroups();
    }

    public synchronized void setSoftwareGroups(
                                               String[] groups) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setSoftwareGroups(groups);
    }

    public synchronized String[] getOperatingSystemGroups()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getOperatingSystemGroups();
    }

    public synchronized void setOperatingSystemGroups(
                                                      String[] groups) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setOperatingSystemGroups(groups);
    }

    public synchronized String[] getSerialNumberProducts()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getSerialNumberProducts();
    }

    public synchronized void setSerialNumberProducts(
                                                     String[] products) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setSerialNumberProducts(products);
    }

    public synchronized String[] getSerialNumberBeginnings()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getSerialNumberBeginnings();
    }

    public synchronized void setSerialNumberBeginnings(
                                                       String[] beginnings) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setSerialNumberBeginnings(beginnings);
    }

    public synchronized String[] getSerialNumberEndings()
            throws DfException, DmRepositoryException
    {
        return ((CSupportDocCollection) collectionObject).getSerialNumberEndings();
    }

    public synchronized void setSerialNumberEndings(
                                                    String[] endings) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setSerialNumberEndings(endings);
    }

    public synchronized Date getEffectivityDate()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getEffectivityDate();
    }

    public synchronized void setEffectivityDate(
                                                Date date) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setEffectivityDate(date);
    }

    public synchronized Date getActionStartDate()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getActionStartDate();
    }

    public synchronized void setActionStartDate(
                                                Date date) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setActionStartDate(date);
    }

    public synchronized Date getActionExpiryDate()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getActionExpiryDate();
    }

    public synchronized void setActionExpiryDate(
                                                 Date date) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setActionExpiryDate(date);
    }

    public synchronized String getActionObjective()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getActionObjective();
    }

    public synchronized void setActionObjective(
                                                String value) throws DfException, DmRepositoryException, ValidationException
    {
        // A real change needs collection edit rights before validation and the write;
        // setServiceType below follows the same rule.
        if (!StringOps.compareStrings(value, getActionObjective()))
        {

            if (!getCanEditCol())
            {
                SessionLog.log("Action Objective can only be "
                        + "updated if the user has permission "
                        + "to edit the collection.", -2, session,
                        getClass().getName());
                throw new DmRepositoryException(
                        "Action Objective can only be "
                                + "updated if the user has permission "
                                + "to edit the collection.");
            }

            ((CSupportDocValidator) validator).validateActionObjective(
                    session, value);
            ((CSupportDocCollection) collectionObject).setActionObjective(value);
        }
    }

    public synchronized String getServiceType()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getServiceType();
    }

    public synchronized void setServiceType(
                                            String value) throws DfException, DmRepositoryException, ValidationException
    {
        if (!StringOps.compareStrings(value, getServiceType()))
        {

            if (!getCanEditCol())
            {
                SessionLog.log("Service Type can only be updated "
                        + "if the user has permission to edit the collection.",
                        -2, session, getClass().getName());
                throw new DmRepositoryException(
                        "Service Type can only be updated "
                                + "if the user has permission to edit the collection.");
            }

            ((CSupportDocValidator) validator).validateServiceType(session,
                    value);
            ((CSupportDocCollection) collectionObject).setServiceType(value);
        }
    }

    public synchronized String getPartsCost()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getPartsCost();
    }

    public synchronized void setPartsCost(
                                          String value) throws DfException, DmRepositoryException, ValidationException
    {
        // Validation and the write happen only on a change. Labor and travel cost, service
        // inventory, used parts action and parts strategy follow the same compare-then-validate
        // pattern.
        if (!StringOps.compareStrings(value, getPartsCost()))
        {
            ((CSupportDocValidator) validator).validatePartsCost(session, value);
            ((CSupportDocCollection) collectionObject).setPartsCost(value);
        }
    }

    public synchronized String getLaborCost()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getLaborCost();
    }

    public synchronized void setLaborCost(
                                          String value) throws DfException, DmRepositoryException, ValidationException
    {
        if (!StringOps.compareStrings(value, getLaborCost()))
        {
            ((CSupportDocValidator) validator).validateLaborCost(session, value);
            ((CSupportDocCollection) collectionObject).setLaborCost(value);
        }
    }

    public synchronized String getTravelCost()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getTravelCost();
    }

    public synchronized void setTravelCost(
                                           String value) throws DfException, DmRepositoryException, ValidationException
    {
        if (!StringOps.compareStrings(value, getTravelCost()))
        {
            ((CSupportDocValidator) validator).validatTravelCost(session, value);
            ((CSupportDocCollection) collectionObject).setTravelCost(value);
        }
    }

    public synchronized double getMaterialCostPerUnit()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getMaterialCostPerUnit();
    }

    /**
     * The numeric cost and labor setters forward straight to the collection with no comparison or
     * validation.
     */
    public synchronized void setMaterialCostPerUnit(
                                                    double cost) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setMaterialCostPerUnit(cost);
    }

    public synchronized double getLaborRatePerHour()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getLaborRatePerHour();
    }

    public synchronized void setLaborRatePerHour(
                                                 double rate) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setLaborRatePerHour(rate);
    }

    public synchronized int getLaborHoursPaid()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getLaborHoursPaid();
    }

    public synchronized void setLaborHoursPaid(
                                               int hours) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setLaborHoursPaid(hours);
    }

    public synchronized int getLaborMinutesPaid()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getLaborMinutesPaid();
    }

    public synchronized void setLaborMinutesPaid(
                                                 int minutes) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setLaborMinutesPaid(minutes);
    }

    public synchronized double getCostPerUnit()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getCostPerUnit();
    }

    public synchronized void setCostPerUnit(
                                            double cost) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setCostPerUnit(cost);
    }

    public synchronized double getCostPerIssue()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getCostPerIssue();
    }

    public synchronized void setCostPerIssue(
                                             double cost) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setCostPerIssue(cost);
    }

    public synchronized String getServiceInventory()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getServiceInventory();
    }

    public synchronized void setServiceInventory(
                                                 String value) throws DfException, DmRepositoryException, ValidationException
    {
        if (!StringOps.compareStrings(value, getServiceInventory()))
        {
            ((CSupportDocValidator) validator).validateServiceInventory(
                    session, value);
            ((CSupportDocCollection) collectionObject).setServiceInventory(value);
        }
    }

    public synchronized String getUsedPartsAction()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getUsedPartsAction();
    }

    public synchronized void setUsedPartsAction(
                                                String value) throws DfException, DmRepositoryException, ValidationException
    {
        if (!StringOps.compareStrings(value, getUsedPartsAction()))
        {
            ((CSupportDocValidator) validator).validateUsedPartsAction(session,
                    value);
            ((CSupportDocCollection) collectionObject).setUsedPartsAction(value);
        }
    }

    public synchronized String getPartsStrategy()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getPartsStrategy();
    }

    public synchronized void setPartsStrategy(
                                              String value) throws DfException, DmRepositoryException, ValidationException
    {
        if (!StringOps.compareStrings(value, getPartsStrategy()))
        {
            ((CSupportDocValidator) validator).validatePartsStrategy(session,
                    value);
            ((CSupportDocCollection) collectionObject).setPartsStrategy(value);
        }
    }

    @Override
    protected void deleteObject(
                                String userComment, String attachmentId, boolean deleteAllVersions)
            throws DmRepositoryException
    {
        MetadataConfig mc = null;
        String lFullTitle = null;
        try
        {
            // For EN_US metadata dictionary documents the metadata config is asked first whether
            // the entry may go, and only then is the full title kept for removal after the delete.
            if (this.getDocumentType().equals("metadata dictionary")
                    && this.getLanguageCode().equals("EN_US"))
            {
                mc = new MetadataConfig(this.session, this.getObjectType());
                if (mc.canDeleteEntry(this))
                {
                    lFullTitle = this.getFullTitle();
                }
            }
            // The repository delete runs before the config entry is removed, so a delete that
            // throws leaves the entry in place.
            super.deleteObject(userComment, attachmentId, deleteAllVersions);
            if (null != lFullTitle)
            {
                mc.deleteEntry(lFullTitle);
            }
        }
        catch (DfException e)
        {
            // Only DfException is wrapped; a DmRepositoryException from the superclass propagates
            // unchanged.
            throw new DmRepositoryException(
                                                     SessionLog.log(
                                                                    "Failed in deleteObject(): " + e.getMessage(),
                                                                    -2,
                                                                    session,
                                                                    getClass().getName()));
        }
    }

    public synchronized String getAccountCode()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getAccountCode();
    }

    public synchronized void setAccountCode(
                                            String value) throws DfException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setAccountCode(value);
    }

    /**
     * Overrides Super method
     */
    @Override
    public boolean getDisplayExtraProperties()
    {
        // If any of the extra properties defined, then yes
        return GeneralValidator.getList(session,
                "CSupportDocExtraPropertyNames").size() > 0;
    }

    /**
     * Checks if there any business defined properties defined for the document.
     *
     * @return Returns true if any business defined properties defined.
     */
    public boolean getDisplayBusinessDefinedProperties()
    {
        // If any of the business defined properties defined, then yes
        return GeneralValidator.getList(session,
                "CBaseObjectBusinessDefinedPropertiesNames").size() > 0;
    }

    /**
     * Checks if there any collection business defined properties defined for the
     * document.
     *
     * @return Returns true if any collection business defined properties
     *         defined.
     */
    public boolean getDisplayColBusinessDefinedProperties()
    {
        // If any of the collection business defined properties defined, then yes
        return GeneralValidator.getList(session,
                "CBaseCollectionBusinessDefinedPropertiesNames").size() > 0;
    }

    public boolean getContentTopicMissing()
    {
        // These missing flags are read from the collection object; this class holds only the four
        // flags declared at the top.
        return (((CSupportDocCollection) collectionObject).getContentTopicMissing());
    }

    public boolean getShortTitleMissing()
    {
        return shortTitleMissing;
    }

    public boolean getIssueStatusMissing()
    {
        return issueStatusMissing;
    }

    public boolean getRecommendedActionMissing()
    {
        return recommendedActionMissing;
    }

    public boolean getServiceProgramMissing()
    {
        return serviceProgramMissing;
    }

    /**
     * Returns true if the logged in user is a member of the CMG's regional
     * content group.
     */
    public boolean findRegionalContentFlag()
            throws DfException, DmRepositoryException
    {
        // Builds the group name from the CMG acronym plus '_regionalcontent_group' and looks it up
        // among cmgBean's user groups. The first group with that exact name supplies the member
        // list.
        String loginUserName = session.getLoginUserName();
        String regionalContentGroup = getCmgAcronym()
                + "_regionalcontent_group";

        ArrayList userGroupDetails = cmgBean.getUserGroupDetails();
        String[] members = null;
        for (int i = 0; i < userGroupDetails.size(); i++)
        {
            AdminItemBean itemBean = (AdminItemBean) userGroupDetails.get(i);
            if (regionalContentGroup.equals(itemBean.getName()))
            {
                members = itemBean.getMembers();
                break;
            }
        }

        // An empty login name, a missing group or an empty member list gives false. Membership is
        // an exact, case-sensitive match on the name.
        if (loginUserName != null && loginUserName.length() > 0)
        {
            if (members != null && members.length > 0)
            {
                for (int i = 0; i < members.length; i++)
                {
                    if (loginUserName.equals(members[i]))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean getEssoRegionsMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getEssoRegionsMissing());
    }

    public boolean getFailureCodeMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getFailureCodeMissing());
    }

    public boolean getProductDivisionMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getProductDivisionMissing());
    }

    public boolean getProductCategoryMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getProductCategoryMissing());
    }

    public boolean getEffectivityDateMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getEffectivityDateMissing());
    }

    public boolean getActionStartDateMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getActionStartDateMissing());
    }

    public boolean getActionExpiryDateMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getActionExpiryDateMissing());
    }

    public boolean getActionObjectiveMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getActionObjectiveMissing());
    }

    public boolean getServiceTypeMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getServiceTypeMissing());
    }

    public boolean getPartsCostMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getPartsCostMissing());
    }

    public boolean getLaborCostMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getLaborCostMissing());
    }

    public boolean getTravelCostMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getTravelCostMissing());
    }

    public boolean getMaterialCostPerUnitMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getMaterialCostPerUnitMissing());
    }

    public boolean getLaborRatePerHourMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getLaborRatePerHourMissing());
    }

    public boolean getLaborHoursPaidMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getLaborHoursPaidMissing());
    }

    public boolean getLaborMinutesPaidMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getLaborMinutesPaidMissing());
    }

    public boolean getCostPerUnitMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getCostPerUnitMissing());
    }

    public boolean getCostPerIssueMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getCostPerIssueMissing());
    }

    public boolean getServiceInventoryMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getServiceInventoryMissing());
    }

    public boolean getUsedPartsActionMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getUsedPartsActionMissing());
    }

    public boolean getPartsStrategyMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getPartsStrategyMissing());
    }

    public boolean getAccountCodeMissing()
    {
        return (((CSupportDocCollection) this.collectionObject).getAccountCodeMissing());
    }

    public boolean getIsInactiveContentUpdateDate()
            throws DfException
    {
        // The content is inactive when its update date plus 12 months is not after now, so only an
        // update within the last year counts as active. No update date gives false.
        if (this.getContentUpdateDate() != null)
        {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(getContentUpdateDate());
            cal1.add(Calendar.MONTH, 12);

            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());

            if (cal1.after(cal2))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            return false;
        }
    }

    public boolean getIsSupportCommunication()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getIsSupportCommunication();
    }

    public boolean getIsSupporteSupport()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getIsSupporteSupport();
    }

    public boolean getIsActionPropertiesApplicable()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getIsActionPropertiesApplicable();
    }

    public boolean getIsServiceProgramApplicable()
            throws DfException
    {
        // The match on the document type is exact and case-sensitive, and null gives false;
        // getIsManualActionApplicable works the same way.
        return (getDocumentType() != null && getDocumentType().equals(
                "Service Program Announcement"));
    }

    public boolean getIsManualActionApplicable()
            throws DfException
    {
        return (getDocumentType() != null && getDocumentType().equals(
                "Security Bulletin"));
    }

    public boolean getIsIssueStatusApplicable()
            throws DfException
    {
        // Only Advisory, Bulletin and Notice, matched exactly, accept an issue status.
        String docType = getDocumentType();

        if (docType == null)
        {
            return false;
        }
        if (!docType.equals("Advisory")
                && !docType.equals("Bulletin")
                && !docType.equals("Notice"))
        {
            return false;
        }

        return true;
    }

    public boolean getIsEffectivityDateApplicable()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getIsEffectivityDateApplicable();
    }

    @Override
    public synchronized void setFullTitle(
                                          String fullTitle) throws DfException, DmRepositoryException
    {
        // willChange is computed before the write so that both the metadata update and the
        // content-update stamp below know whether anything changed.
        String prev = getFullTitle();
        boolean willChange = !StringOps.compareStrings(prev, fullTitle);

        // The metadata entry is renamed before the title is written, and only for EN_US metadata
        // dictionary documents that are either unversioned in state IR or in WIP. Because && binds
        // tighter than ||, the empty version label applies only to IR.
        if (willChange
                && getDocumentType().equals("metadata dictionary")
                && getLanguageCode().equals("EN_US")
                && (getVersionLabel().equals("") && getLifecycleState().equals(
                        "IR") || getLifecycleState().equals("WIP")))
        {
            MetadataConfig mc = new MetadataConfig(session, getObjectType());

            if (mc.setupForAction(this))
            {
                mc.updateEntry(prev, fullTitle);
            }
        }

        super.setFullTitle(fullTitle);

        // if this is XML document type and title changes update content update
        // date/user
        if ("xml".equals(getContentType())
                && willChange)
        {
            // For xml content, a real title change also stamps the content update date and the
            // login user.
            setContentUpdateDate(new java.util.Date());
            setContentUpdateUser(session.getLoginUserName());
        }

    }

    @Override
    public synchronized void setDescription(
                                            String description) throws DfException, DmRepositoryException
    {
        // The old description is kept so the stamp below fires only when the superclass write
        // actually changed the stored value.
        String prev = getDescription();

        super.setDescription(description);

        // if this is XML document type and description changes update content
        // update date/user
        if ("xml".equals(getContentType())
                && !StringOps.compareStrings(prev, getDescription()))
        {
            setContentUpdateDate(new java.util.Date());
            setContentUpdateUser(session.getLoginUserName());
        }
    }

    public boolean getCanEditShortTitle()
            throws DfException
    {
        return getCanEditTitle();
    }

    public boolean getCanEditActionRequired()
            throws DmRepositoryException, DfException
    {
        // Uses the same three conditions as getIsFirstWipMaster: collection edit rights, master
        // instance and first WIP version.
        return (getCanEditCol() && getIsMasterInstance()
                && getIsFirstWipVersion());
    }

    public boolean getIsFirstWipMaster()
            throws DmRepositoryException, DfException
    {
        return (getCanEditCol() && getIsMasterInstance() && getIsFirstWipVersion());
    }

    public boolean getIsWipMaster()
            throws DmRepositoryException, DfException
    {
        // Unlike getIsFirstWipMaster, this needs neither edit rights nor the first WIP version,
        // only a master instance in the WIP state.
        return (getIsMasterInstance() && getLifecycleState().equals("WIP"));
    }

    @Override
    public boolean canSetArchivedFlag(boolean archivedFlag)
            throws DmRepositoryException, DfException, ValidationException
    {
        // The superclass verdict comes first, and a false there returns false; the extra rules
        // below throw instead of returning false.
        if (!super.canSetArchivedFlag(archivedFlag))
        {
            return false;
        }

        if (archivedFlag == true)
        {
            // Archiving a master that has more than one FINAL instance in its collection is
            // refused.
            if (getIsMasterInstance() && getHasMultipleFinalInstances())
            {
                throw new ValidationException(
                        "This master document has multiple FINAL instances in its Collection and can't be Archived.");
            }
        }
        else
        {
            // Unarchiving a non-master requires a FINAL master in its collection.
            if (getIsMasterInstance() == false && isMasterFINAL() == false)
            {
                throw new ValidationException(
                        "This non-master document can't be Unarchived as there is no FINAL master document in its Collection.");
            }
        }

        return true;
    }

    @Override
    public synchronized void setDocumentTypeDetails(
                                                    String[] documentTypeDetails) throws DfException, ValidationException,
            DmRepositoryException
    {
        // On support communications a real change is allowed only on the first WIP version of the
        // master instance; unchanged details return without checks.
        if (!StringOps.compareArray(documentTypeDetails,
                getDocumentTypeDetails()))
        {
            if (getIsSupportCommunication()
                    && (getIsFirstWipVersion() == false || getIsMasterInstance() == false))
            {
                throw new ValidationException(
                        "Document Type Detail can only be updated "
                                + "on the 1st WIP version of the master instance.");
            }

            super.setDocumentTypeDetails(documentTypeDetails);
        }
    }

    @Override
    boolean getRequiresAckownledgementRequestsOnPropertyChanges()
    {
        // This method and the content-change override below both return true unconditionally for
        // this class.
        return true;
    }

    @Override
    public boolean getRequiresRequestsOnContentChanges()
    {
        return true;
    }

    public synchronized String getPhpNavigation()
            throws DfException, DmRepositoryException
    {
        return (((CSupportDocCollection) collectionObject).getPhpNavigation());
    }

    /**
     * The navigation is validated and written first, and then the stored detail is revalidated
     * against the new navigation. If the detail no longer fits, it is cleared directly on the
     * collection's repository object and a note goes into the collection's eventLogDescription.
     */
    public synchronized void setPhpNavigation(
                                              String value) throws DfException, DmRepositoryException, ValidationException
    {
        ((CSupportDocValidator) validator).validatePhpNavigation(session,
                value);

        ((CSupportDocCollection) collectionObject).setPhpNavigation(value);

        /*
         * since navigation has changed, validate that Navigation details is
         * still valid for this collection.
         */
        try
        {
            ((CSupportDocValidator) validator).validatePhpNavigationDetail(
                    session, getPhpNavigationDetail(), value);
        }
        catch (ValidationException e)
        {
            // Navigation Details is wrong for the new navigation, so reset it.
            this.collectionObject.collectionObject.setString("php_navigation_detail",
                    null);
            this.collectionObject.eventLogDescription += "PHP Navigation detail reset. ";
        }
    }

    /**
     * This method is to be called only by a routine dealing with initial data
     * migration; it sets the navigation without validating it.
     *
     * @param value
     * @throws DfException
     * @throws DmRepositoryException
     * @throws ValidationException
     */
    public synchronized void setPhpNavigationWithoutValidationForInitialMigrationOnly(
                                                                                      String value) throws DfException, DmRepositoryException, ValidationException
    {
        ((CSupportDocCollection) collectionObject).setPhpNavigation(value);
    }

    public synchronized String getPhpNavigationDetail()
            throws DfException, DmRepositoryException
    {
        return (((CSupportDocCollection) collectionObject).getPhpNavigationDetail());
    }

    /**
     * The detail is validated against the stored navigation, so when both change, set the
     * navigation first.
     */
    public synchronized void setPhpNavigationDetail(
                                                    String value) throws DfException, DmRepositoryException, ValidationException
    {
        ((CSupportDocValidator) validator).validatePhpNavigationDetail(session,
                value, getPhpNavigation());

        ((CSupportDocCollection) collectionObject).setPhpNavigationDetail(value);
    }

    /**
     * see the comments in setPhpNavigationWithoutValidationForInitialMigrationOnly.
     * the same applies here as well.
     *
     * @param value
     * @throws DfException
     * @throws DmRepositoryException
     * @throws ValidationException
     */
    public synchronized void setPhpNavigationDetailWithoutValidationForInitialMigrationOnly(
                                                                                            String value) throws DfException, DmRepositoryException, ValidationException
    {
        ((CSupportDocCollection) collectionObject).setPhpNavigationDetail(value);
    }

    public boolean getPhpNavigationDetailMissing()
    {
        return (((CSupportDocCollection) collectionObject).getPhpNavigationDetailMissing());
    }

    @Override
    public boolean getIsTranslationApplicable()
            throws DfException, DmRepositoryException
    {
        // Translation applicability is exactly the inherited canModifyInactiveDocuments answer.
        return canModifyInactiveDocuments();

    }

    /*
     * For Collections Business Defined Properties
     */

    /**
     * Returns all the business defined property names that have been added to a
     * collection.
     *
     * @return String[]
     */
    public synchronized String[] getColBusinessDefinedPropertyNames()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getColBusinessDefinedPropertyNames();
    }

    /**
     * Returns all the business defined property values that have been added to
     * an collection.
     *
     * @return String[]
     */
    public synchronized String[] getColBusinessDefinedPropertyValues()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getColBusinessDefinedPropertyValues();
    }

    public synchronized String[] getColBizDefPropertyNames()
            throws DfException
    {
        return ((CSupportDocCollection) collectionObject).getColBizDefinedPropertyNames();
    }

    public synchronized void setColBizDefPropertyNames(
                                                       String[] newValues) throws DfException, ValidationException,
            DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setColBizDefinedPropertyNames(
                newValues, getCmgId());
    }

    /**
     * Sets all of the business defined property names and values associated
     * with a collection.
     *
     * @param propName String[]
     * @param propValue String[]
     * @exception DfException
     * @exception ValidationException in case of validation error.
     * @exception DmRepositoryException
     */
    public synchronized void setColBusinessDefinedPropertyNamesValues(
                                                                      String[] propName, String[] propValue)
            throws DfException, ValidationException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setColBusinessDefinedPropertyNamesValues(
                propName, propValue, getCmgId());
    }

    public synchronized void setColBusinessDefinedPropertyNamesValues(
                                                                      String[] propName, String[] propValue, boolean validate)
            throws DfException, ValidationException, DmRepositoryException
    {
        ((CSupportDocCollection) collectionObject).setColBusinessDefinedPropertyNamesValues(
                propName, propValue, getCmgId());
    }

    /**
     * Check if property name is a collection property.
     *
     * @param bdpName is the name of the property.
     * @return returns true if in predefined list of collection bdps.
     */
    public boolean getIsCollectionBdp(
                                      String bdpName)
    {
        return (BizDefinedProperty.isCollectionBDP(bdpName));
    }

    // this method is used to display the doc translation state and status in
    // concentra ui
    public void setDocTranslationDetails(
                                         SupportDocumentForm form)
    {
        // Fills the form's translation state, status and update date from the translation event
        // log rows for the form's object id, using an escaped literal. A null form or an empty id
        // does nothing.
        if (form != null)
        {
            String docId = form.getObjectId();
            if (docId != null && docId.length() > 0)
            {
                IDfCollection results = null;
                String state = null;
                String status = null;
                Date updateDate = null;
                StringBuffer dql = new StringBuffer();
                // quotes are doubled so the id cannot break out of the literal
                dql.append("select doc_translation_state, doc_translation_status, update_date from dm_dbo.c_translation_event_log where object_id='").append(
                        docId.replace("'", "''")).append("'");
                try
                {
                    results = DocbaseUtils.executeQuery(
                            session,
                            dql.toString(),
                            0,
                            "query to get the doc trans state and status from c_translation_event_log");
                    // With several rows, the last one read wins. With no rows, state and status
                    // become empty strings and a null date is passed to the formatter.
                    while (results.next())
                    {
                        state = results.getString("doc_translation_state");
                        status = results.getString("doc_translation_status");
                        updateDate = results.getTime("update_date").getDate();
                    }
                    results.close();
                    if (state == null)
                        state = "";
                    if (status == null)
                        status = "";
                    form.setDocTranslationState(state);
                    form.setDocTranslationStatus(status);
                    form.setDocTranslationUpdateDate(DateOps.formatDateWithTimezone(
                            updateDate,
                            "dd-MMM-yyyy HH:mm",
                            session.getTimezone()));
                }
                catch (DmRepositoryException e)
                {
                    // Repository failures are logged and printed but not rethrown, so the form's
                    // translation fields keep whatever values they had before this call.
                    SessionLog.log(
                            "Failed to get the doc_translation_state, doc_translation_status and update_date from doc("
                                    + docId + ") due to error: "
                                    + e.getMessage(), -2,
                            session, this.getClass().getName());
                    e.printStackTrace();
                }
                catch (DfException e)
                {
                    SessionLog.log(
                            "Failed to get the doc_translation_state, doc_translation_status and update_date from doc("
                                    + docId + ") due to error: "
                                    + e.getMessage(), -2,
                            session, this.getClass().getName());
                    e.printStackTrace();
                }
                finally
                {
                    DocbaseUtils.closeCollection(results);
                }
            }
        }
    }

}
