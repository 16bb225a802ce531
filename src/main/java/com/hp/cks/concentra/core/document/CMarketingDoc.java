/*
 * Represents a marketing document, adding its type names, defaults, copy handling, validation
 * rules and repeating-value properties to the generic document base class. Accounts, marketing
 * teams and selling windows are stored on the document record. Marketing keywords are delegated to
 * the linked CMarketingDocCollection. Each setter checks the new values with the validator cast to
 * CMarketingDocValidator before anything is written, so a rejected value leaves the stored one
 * unchanged. checkValidity builds on the base result and raises flags such as acctMktTeamMissing,
 * which callers read afterwards. The copy path resets the version and search keywords, recomputes
 * the valid flag and then saves.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CMarketingDocValidator;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Arrays;
import java.util.Vector;

/**
 * This class is used to represent a instance of type c_marketing_doc
 */
public class CMarketingDoc extends CDocument
{
    /**
     * Set to true by checkValidity when a document that is not like "content sheet" has neither
     * accounts nor marketing teams. It is read through getAcctMktTeamMissing.
     */
    protected boolean  acctMktTeamMissing = false;

    protected CMarketingDoc() throws ValidationException
    {
        // Creating a new object
    }

    protected CMarketingDoc(ConcentraSession concentraSession) throws ValidationException
    {
        // Creating a new object
        super(concentraSession);
    }

    protected CMarketingDoc(ConcentraSession concentraSession, String objectId) throws DfException,
        DmRepositoryException, ValidationException
    {
        // The base constructor receives the session and id, and the log call below uses the
        // inherited session field once super has run.
        super(concentraSession, objectId);
        SessionLog.log("Constructing Marketing Doc: objectId <" + objectId + ">", 2, session,
            this.getClass().getName());
    }

    /*
     * 
     * Mandatory Concentra initialisation methods
     */

    protected String getObjectTypeConstant()
    {
        return "c_marketing_doc";
    }

    protected String getCollectionObjectTypeConstant()
    {
        // Must equal CMarketingDocCollection.OBJECT_TYPE, since that class creates its objects
        // under that name.
        return "c_marketing_col";
    }

    /**
     * set document properties to default values.
     */
    protected void setDefaultValues() throws DfException, DmRepositoryException
    {
        // Any exception from the base defaults or the setters below, including
        // ValidationException, is logged at level -2 and rethrown as DmRepositoryException.
        try
        {
            // Base defaults run first, so the values set below are applied on top of them.
            super.setDefaultValues();
            setContentVersion("1");
            try
            {
                // A rejected language is ignored, which leaves whatever language code the base
                // defaults produced.
                setLanguageCode("EN_US");
            }
            catch (ValidationException doNothing)
            {
                // the default language is optional
            }

            // Each default region is validated against getCmgId() and dropped if rejected. If
            // every one fails, the document gets an empty region array instead of an error.
            String[] regions =
                {
                    "United States"
                };
            Vector regionsAsVec = StringOps.stringArrayToVector(regions);
            for (int i = 0; i < regions.length; i++)
            {
                try
                {
                    validator.validateRegion(session, regions[i], getCmgId());
                }
                catch (ValidationException ve)
                {
                    // Removing from the vector rather than the array keeps the loop's indexes over
                    // regions valid.
                    regionsAsVec.remove(regions[i]);
                }
            }
            setRegions(StringOps.vectorToStringArray(regionsAsVec));

            setShowAsNewDuration(14);
            setContentValidFlag(true);
            setDisclosureLevel("HP Confidential");
        }
        catch (Exception e)
        {
            throw new DmRepositoryException(SessionLog.log("Failed in setDefaultValues()" + e.getMessage(),
                -2, session, this.getClass().getName()));
        }
    }

    /**
     * This is the equivalent of setDefaultValues for the case when the object is created as a copy.
     * 
     * @param sourceId
     * @param language
     * @param cleanContent
     * @param cmgId
     * @param wfId
     * @param targetProjectId
     * @param regions
     * @param originalFileName
     * @param originalDocId
     * @param originalSystem
     * @param performerUser
     * @param userComment -
     *            user comment associated with this creation
     * @param requestorName
     * @param resetContentValidFlag
     * @param sourceObjectName -
     *            name of the source object, removed from the search keywords
     * @return true
     * @throws DfException
     * @throws DmRepositoryException
     * @throws ValidationException
     */
    public boolean setPropertiesToNewCopy(String sourceId, String language, boolean cleanContent,
                                                        String cmgId, String wfId, String targetProjectId,
                                                        String[] regions, String originalFileName,
                                                        String originalDocId, String originalSystem,
                                                        String performerUser, String userComment,
                                                        String requestorName, boolean resetContentValidFlag,
                                                        String sourceObjectName)
        throws DfException, DmRepositoryException, ValidationException
    {
        // The base copy logic runs first, and the content version and search keywords are then
        // overridden for the new copy.
        super.setPropertiesToNewCopy(sourceId, language, cleanContent, cmgId, wfId, targetProjectId, regions,
            originalFileName, originalDocId, originalSystem, performerUser, userComment, requestorName,
            resetContentValidFlag, sourceObjectName);
        setContentVersion("1");
        // Takes the source object's name out of the search keywords and adds the copy's own name,
        // so the keywords follow the rename.
        String[] keywords = getSearchKeywords();
        keywords = StringOps.removeFromArray(keywords, sourceObjectName);
        keywords = StringOps.appendToArray(keywords, getObjectName());
        setSearchKeywords(keywords);
        // Validity is computed only after every property of the copy is set. It also sets the
        // missing-property flags as a side effect.
        setValidFlag(checkValidity().isValid);

        // Persists the copy. The method returns true whenever no exception is thrown.
        save();
        return true;
    }

    /*
     * 
     * information methods
     */
    public boolean getNoContentAccepted()
    {
        return true;
    }

    public ValidationResult checkValidity() throws DfException, DmRepositoryException, ValidationException
    {
        // Starts from the base result. Each failed check below appends to info and clears isValid,
        // and nothing sets it back to true.
        ValidationResult validationResult = super.checkValidity();
        boolean isValid = validationResult.isValid;
        String info = validationResult.info;
        // Full title is essential
        if (this.getFullTitle() == null || this.getFullTitle().length() < 1)
        {
            SessionLog.log(
                "checkValidity(): object is invalid because it doesn't have a full " + "title", 2,
                session, this.getClass().getName());
            // missingRequiredProperties is shared with the base check, so the generic "missing
            // properties" sentence is added at most once across all checks.
            if (missingRequiredProperties == false)
            {
                info += "Some required properties are missing. Please check the properties highlighted in red. ";
            }
            missingRequiredProperties = true;
            fullTitleMissing = true;
            isValid = false;
        }

        // Content version is essential
        try
        {
            // The content version is a string. "0", "-3", "abc" and an empty value all fail, the
            // last two through NumberFormatException. This check does not set
            // missingRequiredProperties.
            if (new Integer(this.getContentVersion()).intValue() < 1)
            {
                {
                    SessionLog.log("checkValidity(): object is invalid because it doesn't have a content version",
                        1, session, this.getClass().getName());
                    info += "Content version must be a positive integer";
                    isValid = false;
                }
            }
        }
        catch (NumberFormatException e)
        {
            {
                SessionLog.log("checkValidity(): object is invalid because it doesn't have a content version",
                    1, session, this.getClass().getName());
                info += "Content version must be a positive integer";
                isValid = false;
            }
        }

        // Language code is essential
        if (this.getLanguageCode() == null || this.getLanguageCode().length() < 1)
        {
            SessionLog.log("checkValidity(): object is invalid because it doesn't have a language code",
                2, session, this.getClass().getName());

            if (missingRequiredProperties == false)
            {

                info += "Some required properties are missing. Please check the properties highlighted in red. ";
            }
            missingRequiredProperties = true;
            languageCodeMissing = true;
            isValid = false;
        }

        // if neither accounts nor marketing team information is there then
        // object is invalid
        String stringToMatch = "content sheet";
        // Example: a type "Product Content Sheet" lowercases to contain "content sheet", so it
        // skips this rule; a type "Brochure" with zero accounts and zero marketing teams fails it.
        if ((StringOps.findString(this.getDocumentType().toLowerCase(), stringToMatch) == -1)
            && (this.getAccounts().length < 1) && (this.getMarketingTeams().length < 1))
        {
            SessionLog
                .log(
                    "checkValidity(): object is invalid because it doesn't have any " +
                    "accounts or marketing " + "teams and document type is not like 'content sheet'",
                    1, session, this.getClass().getName());
            if (missingRequiredProperties == false)
            {
                info += "Some required properties are missing. Please check the properties highlighted in red. ";
            }
            missingRequiredProperties = true;
            acctMktTeamMissing = true;
            isValid = false;
        }

        SessionLog.log("valid flag = " + isValid + " for object " + this.getObjectName() + " (ID: "
            + this.getObjectId() + ")", 1, session, this.getClass().getName());
        // Writes the combined outcome back into the object returned by the base check.
        validationResult.SetResult(isValid, info);
        return validationResult;
    }

    protected String getDocDisplayInfo() throws DfException
    {
        String displayInfo = null;
        return displayInfo;
    }

    protected String getColDisplayInfo() throws DfException
    {
        // Assumes collectionObject is a CMarketingDocCollection; any other type throws
        // ClassCastException.
        return ((CMarketingDocCollection) collectionObject).getColDisplayInfo();
    }

    protected String getInstancePropertyValues() throws DfException, DmRepositoryException
    {
        // Builds the language code followed by the sorted regions, all separated by ":". Example:
        // "EN_US" with regions {"United States","Canada"} gives "EN_US:Canada:United States".
        // Sorting makes the result independent of the order in which the regions were stored.
        String valueString = "";
        valueString = getLanguageCode();

        String[] regionsArray = getRegions();
        Arrays.sort(regionsArray);
        valueString += ":" + StringOps.stringArrayToString(regionsArray, ":");

        return valueString;
    }

    /*
     * 
     * getters and setters
     */
    public synchronized String[] getAccounts() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(document, "accounts");
    }

    public synchronized void setAccounts(String[] sa) throws DfException, ValidationException
    {
        // The old value is read so a real change can be detected. Validation runs before any
        // write.
        String[] currentVal = getAccounts();
        ((CMarketingDocValidator) validator).validateAccounts(session, sa);
        sa = DocbaseUtils.removeDuplicateValues(sa);
        DocbaseUtils.setRepeatingString(document, "accounts", sa);
        // Only an actual change appends to eventLogDescription, which accumulates text across
        // setter calls.
        if (StringOps.compareArray(currentVal, sa) == false)
            eventLogDescription += "Accounts updated. ";
    }

    public synchronized String[] getMarketingTeams() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(document, "marketing_teams");
    }

    public synchronized void setMarketingTeams(String[] sa) throws DfException, ValidationException
    {
        ((CMarketingDocValidator) validator).validateMarketingTeams(session, sa);
        // Same steps as setAccounts, except the validation comes before reading the old value.
        String[] currentVal = getMarketingTeams();
        sa = DocbaseUtils.removeDuplicateValues(sa);
        DocbaseUtils.setRepeatingString(document, "marketing_teams", sa);
        if (StringOps.compareArray(currentVal, sa) == false)
            eventLogDescription += "Marketing Teams updated. ";
    }

    public synchronized String[] getMarketingKeywords() throws DfException, DmRepositoryException
    {
        // Marketing keywords live on the collection object, not on the document record.
        return ((CMarketingDocCollection) collectionObject).getMarketingKeywords();
    }

    /**
     * Validation happens here, because the collection's setter does no checking of its own.
     */
    public synchronized void setMarketingKeywords(String[] sa) throws DfException, DmRepositoryException,
        ValidationException
    {
        ((CMarketingDocValidator) validator).validateMarketingKeywords(session, sa);
        ((CMarketingDocCollection) collectionObject).setMarketingKeywords(sa);
    }

    public synchronized String[] getSellingWindows() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(document, "selling_windows");
    }

    public synchronized void setSellingWindows(String[] sa) throws DfException, ValidationException
    {
        ((CMarketingDocValidator) validator).validateSellingWindows(session, sa);
        // Read before the write so the comparison below sees the previous stored value.
        String[] currentVal = getSellingWindows();
        sa = DocbaseUtils.removeDuplicateValues(sa);
        DocbaseUtils.setRepeatingString(document, "selling_windows", sa);
        if (StringOps.compareArray(currentVal, sa) == false)
            eventLogDescription += "Selling Windows updated. ";
        // else don't add anything
    }

    public String getFormType()
    {
        return "MarketingDocumentForm";
    }

    public boolean getDisplayExtraProperties() 
    {
        // Extra properties are shown only when the configured list
        // "CMarketingDocExtraPropertyNames" has at least one entry.
        return GeneralValidator.getList(session, "CMarketingDocExtraPropertyNames").size() > 0;
    }
    
    /**
     * @return the acctMktTeamMissing
     */
    public boolean getAcctMktTeamMissing()
    {
        return acctMktTeamMissing;
    }

    public boolean canSetArchivedFlag(boolean archiveValue) throws DmRepositoryException, DfException, ValidationException
    {
        // A base refusal returns false quietly, whereas this class's own refusals below throw
        // ValidationException with a message for the user.
        if (super.canSetArchivedFlag(archiveValue) == false)
        {
            return false;
        }
        
        if (archiveValue == true)
        {
            // Archiving is blocked only for a master that has more than one FINAL instance in its
            // collection.
            if (this.getIsMasterInstance() == true && this.getHasMultipleFinalInstances() == true)
            {
                throw new ValidationException(
                "This master document has multiple FINAL instances in its Collection and can't be Archived.");
            }
        }
        else
        {
            // Unarchiving a master is always allowed here. A non-master needs a FINAL master in
            // its collection.
            if (this.getIsMasterInstance() == false  && this.isMasterFINAL() == false)
            {
                throw new ValidationException(
                    "This non-master document can't be Unarchived as there is no FINAL master document in its Collection.");
            }
        }
        
        return true;
    }
    
    boolean getRequiresAckownledgementRequestsOnPropertyChanges() {
    	return true;
    }
    
    public boolean getRequiresRequestsOnContentChanges() {
    	return true;
    }
    
    public boolean getIsTranslationApplicable() {
    	return true;
    }
    
}
