/*
 * Models a manual document stored as c_manual_doc, whose collection is a c_manual_col reached
 * through a CManualDocCollection cast of collectionObject. Languages are managed only through
 * language_codes: setLanguageCodes writes language_code as either a single code or MULTI with the
 * full list, while setLanguageCode and setFullTitle only log. setDefaultValues seeds new
 * documents, and setPropertiesToNewCopy seeds copied ones, recomputing the valid flag through
 * checkValidity before it saves. Language changes are allowed only on a CURRENT 1.x version that
 * is not FINAL, and the archiving rules depend on whether the document is the master instance and
 * on the FINAL state of its collection.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CManualDocValidator;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Arrays;
import java.util.Vector;

public class CManualDoc extends CDocument
{


	protected String getObjectTypeConstant()
	{
		return "c_manual_doc";
	}

	protected String getCollectionObjectTypeConstant()
	{
		return "c_manual_col";
	}


	protected CManualDoc() throws ValidationException
	{
	}


	protected CManualDoc(ConcentraSession concentraSession) throws ValidationException
	{
		super(concentraSession);
	}


	protected CManualDoc(ConcentraSession concentraSession, String objectId) throws DfException, DmRepositoryException, ValidationException
	{
		super(concentraSession, objectId);
		SessionLog.log("Constructing Manual Doc: objectId <" + objectId + ">", 2, session, this.getClass().getName());
	}


	protected void setDefaultValues() throws DfException, DmRepositoryException
	{
		try
		{
			// The parent defaults run first, and the manual-specific values below are then set on
			// top of them.
			super.setDefaultValues();

			setContentVersion("1");

			// By default language will be EN_US
			String[] languageCodes = new String[1];
			languageCodes[0] = "EN_US";
			// A rejected default language is ignored, so the remaining defaults are still applied.
			try
			{
				setLanguageCodes(languageCodes);
			}
			catch (ValidationException e)
			{
			}

			// By defaut regions will be those who are allowed that also belong to the Cmg
			String regions[] =
			{ 
					"Asia Pacific and Japan", 
					"Europe/Middle East/Africa", 
					"Latin America", 
					"Canada", 
					"United States" 
			};
			// The vector is a working copy: the loop walks the fixed array and removes rejected
			// regions from the copy, so removal never disturbs iteration; if, say, Canada fails
			// validation for getCmgId(), the other four regions are set.
			Vector regionsAsVec = StringOps.stringArrayToVector(regions);
			for (int i = 0; i < regions.length; i++)
			{
				try
				{
					validator.validateRegion(session, regions[i], getCmgId());
				}
				catch (ValidationException e)
				{
					// remove this region for the default values
					// as it is not allowed or not a valid one
					regionsAsVec.remove(regions[i]);
				}
			}
			setRegions(StringOps.vectorToStringArray(regionsAsVec));

			// By default disclosure intenal will be HP confidential
			setDisclosureLevel("HP Confidential");

			// By default publication priority will be low
			setPublicationPriority("Low");

		}
		catch (Exception e)
		{
			// Every failure, checked or runtime, ends here and is rethrown with only the fixed log
			// text, not the cause's message.
			throw new DmRepositoryException(SessionLog.log("Failed in setDefaultValues()", -2, session, this.getClass().getName()));
		}
	}

	public synchronized void setLanguageCode(String languageCode) throws DfException, ValidationException
	{
		// Only logs at level -2; language_code changes solely through setLanguageCodes.
		SessionLog.log("setLanguageCode() does nothing for a Manual doc: language_code is always set through language_codes",
				-2, session, this.getClass().getName());
	}

	public synchronized void setFullTitle(String fullTitle) throws DfException
	{
		// Only logs; full_title is left unchanged, and titles go through full_titles instead.
		SessionLog.log("setFullTitle() does nothing for a Manual doc: full_title is always set through full_titles", -2,
				session, this.getClass().getName());
	}


	public ValidationResult checkValidity() throws DfException, DmRepositoryException, ValidationException
	{

		ValidationResult validationResult = super.checkValidity();

		boolean isValid = validationResult.isValid;
		String info = validationResult.info;

		try
		{
			// The content version must parse as an integer of at least 1: "0" fails the
			// comparison, while "abc" or a null value throws NumberFormatException and is treated
			// the same way.
			if ((new Integer(getContentVersion())).intValue() < 1)
			{
				SessionLog.log("checkValidity(): object is invalid because it doesn't have a content version", 1,
						session, this.getClass().getName());
				info += "Content version must be a positive integer";
				isValid = false;
			}
		}
		catch (NumberFormatException e)
		{
			SessionLog.log("checkValidity(): object is invalid because it doesn't have a content version", 1, session,
					this.getClass().getName());
			info += "Content version must be a positive integer";
			isValid = false;
		}

		// A missing publication priority makes the document invalid but adds no text to info, so
		// callers see only the invalid flag for it.
		if (getPublicationPriority() == null || getPublicationPriority().length() < 1)
		{
			SessionLog.log("checkValidity(): object is invalid because it doesn't have a publication priority value",
					2, session, this.getClass().getName());
			isValid = false;
		}

		if (getLanguageCode() == null || getLanguageCode().length() < 1)
		{

			SessionLog.log("checkValidity(): object is invalid because it doesn't have a language code", 2, session,
					this.getClass().getName());
			if (!missingRequiredProperties)
				info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			languageCodeMissing = true;
			isValid = false;
		}

		// A content size of exactly 0 fails and adds its own message, independent of the
		// missing-properties sentence.
		if (getContentSize() == 0)
		{
			SessionLog.log("checkValidity(): object is invalid because its content size is 0", 2, session, this
					.getClass().getName());
			info += "Content is missing. ";

			isValid = false;
		}

		// there must be a fullTitle or some fullTitles
		if (getFullTitle().equals("") && (getFullTitles() == null || getFullTitles().length < 1))
		{
			// Reached when the single title is empty and no full titles exist at all.
			SessionLog.log("checkValidity(): object is invalid because it doesn't have any title(s)", 2, session,
					this.getClass().getName());
			if (!missingRequiredProperties)
				info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			fullTitleMissing = true;
			isValid = false;
		}
		else if (getFullTitle().equals(""))
		{
			// When the single title is empty but a list of full titles exists, the first empty
			// entry makes the document invalid; unlike the branch above, fullTitleMissing and
			// missingRequiredProperties stay unchanged.
			for (int i = 0; i < getFullTitles().length; i++)
			{
				if (getFullTitles()[i].equals(""))
				{
					isValid = false;
					SessionLog.log("checkValidity(): object is invalid because some titles are missing", 2,
							session, this.getClass().getName());
					if (!missingRequiredProperties)
						info += "Some required properties are missing. Please check the properties highlighted in red. ";
					break;
				}
			}
		}

		SessionLog.log("valid flag = " + isValid + " for object " + getObjectName() + " (ID: " + getObjectId() + ")", 1,
				session, this.getClass().getName());

		validationResult.SetResult(isValid, info);

		return validationResult;

	}


    public boolean setPropertiesToNewCopy(String sourceId, String language, boolean cleanContent, String cmgId, String wfId, String targetProjectId,
            String[] regions, String originalFileName, String originalDocId, String originalSystem, String performerUser, String userComment, String requestorName, boolean resetContentValidFlag, String sourceObjectName)
    throws DfException, DmRepositoryException, ValidationException
    {
        // The language is withheld from the parent call and applied here instead: a specific code
        // becomes the only entry in language_codes, while MULTI leaves the codes untouched by this
        // method.
        super.setPropertiesToNewCopy(sourceId, null, cleanContent, cmgId, wfId, targetProjectId, regions, originalFileName, originalDocId, originalSystem,
                performerUser, userComment, requestorName, resetContentValidFlag, sourceObjectName);

        if (!language.equals("MULTI"))
        {
            String[] arr = new String[1];
            arr[0] = language;
            setLanguageCodes(arr);
        }

        // The copy restarts at content version 1 with an empty part number.
        setContentVersion("1");

        setPartNumber("");

        //replace search keywords
        String[] keywords = getSearchKeywords();

        // The source's object name is swapped for the copy's name in the search keywords, so
        // keywords {"X", "Src"} with source Src and new name Dst become {"X", "Dst"}.
        keywords = StringOps.removeFromArray(keywords, sourceObjectName);
        keywords = StringOps.appendToArray(keywords, getObjectName());

        setSearchKeywords(keywords);

        // The valid flag is recomputed after all property changes and before the single save, so
        // it describes the saved state; the method returns true whenever no exception is raised.
        setValidFlag(checkValidity().isValid);

        save();
        
        return true;
    }


	public synchronized String getPartNumber() throws DfException
	{
		return document.getString("part_number");
	}

	public synchronized void setPartNumber(String partNumber) throws DfException
	{
		// The value is written even when unchanged; only a real change adds to the event log
		// description.
		String currentVal = getPartNumber();
		document.setString("part_number", partNumber);
		if (!StringOps.compareStrings(currentVal, partNumber))
		{
			eventLogDescription += "Part Number updated. ";
		}
	}


	public synchronized String[] getJointProductCollections() throws DfException, DmRepositoryException
	{
		// Joint product collection calls are delegated to the collection, and the cast throws
		// ClassCastException unless collectionObject is a CManualDocCollection.
		return ((CManualDocCollection) collectionObject).getJointProductCollections();
	}


	public synchronized void setJointProductCollections(String[] jointProductCollections) throws DfException, DmRepositoryException
	{
		((CManualDocCollection) collectionObject).setJointProductCollections(jointProductCollections);
	}


	public synchronized Vector getJointProductCollectionsNamesInVector() throws DfException, DmRepositoryException
	{
		return ((CManualDocCollection) collectionObject).getJointProductCollectionsNamesInVector();
	}


	public synchronized String[] getJointProductCollectionsNames() throws DfException, DmRepositoryException
	{
		return ((CManualDocCollection) collectionObject).getJointProductCollectionsNames();
	}


	public boolean getNoContentAccepted()
	{

		return false;
	}


	protected String getDocDisplayInfo() throws DfException
	{
		String displayInfo = null;
		return displayInfo;
	}

	protected String getColDisplayInfo() throws DfException
	{
		// CManualDocCollection.getColDisplayInfo returns null, so this yields null as well.
		return ((CManualDocCollection) collectionObject).getColDisplayInfo();
	}


	protected String getInstancePropertyValues() throws DfException, DmRepositoryException
	{

		// for manual doc, the instance property values are the language code(s) + the sorted regions
		String valueString = "";

		// Builds a key from the languages and the sorted regions: MULTI with codes {"FR", "DE"}
		// and regions {"Latin America", "Canada"} gives "DE:FR:Canada:Latin America", while a
		// single language EN_US gives "EN_US:" followed by the sorted regions.
		if (getLanguageCode().equals("MULTI"))
		{
			String[] languagesArray = getLanguageCodes();
			Arrays.sort(languagesArray);
			valueString = StringOps.stringArrayToString(languagesArray, ":");
		}
		else
		{
			valueString = getLanguageCode();
		}
		String[] regionsArray = getRegions();
		Arrays.sort(regionsArray);
		valueString += ":" + StringOps.stringArrayToString(regionsArray, ":");

		return valueString;
	}


	public boolean getDisplayExtraProperties()
	{
		// True when the configured list CManualDocExtraPropertyNames has at least one entry.
		return GeneralValidator.getList(session, "CManualDocExtraPropertyNames").size() > 0;
	}


	boolean getRequiresAckownledgementRequestsOnPropertyChanges()
	{
		return false;
	}

	public boolean getRequiresRequestsOnContentChanges()
	{
		return false;
	}


    public boolean canSetArchivedFlag(boolean archivedFlag) throws DmRepositoryException, DfException, ValidationException
    {
        // A veto from the parent returns false, whereas the manual-specific rules below reject by
        // throwing ValidationException.
        if (!super.canSetArchivedFlag(archivedFlag)) return false;

        // A master with multiple FINAL instances in its collection can't be archived
        if (archivedFlag && getIsMasterInstance() && getHasMultipleFinalInstances())
            throw new ValidationException("This master document has multiple FINAL instances in its Collection and can't be Archived.");

        // Unarchiving a non-master is allowed only if the master is FINAL
        if (!archivedFlag && !getIsMasterInstance() && !isMasterFINAL())
            throw new ValidationException("This non-master document can't be Unarchived as there is no FINAL master document in its Collection.");

        // otherwise allowed
        return true;

    }


    public boolean getIsTranslationApplicable()
    {
        return false;
    }


	public synchronized void setLanguageCodes(String[] languageCodes) throws DfException, ValidationException, DmRepositoryException
	{

		String[] currentLanguageCodes = getLanguageCodes();

		if (!StringOps.compareArray(currentLanguageCodes, languageCodes))
		{
			// Changing languages is allowed only while the version labels include a label starting
			// with "1." and CURRENT, and not FINAL; any other combination throws before anything
			// is written.
			if (!StringOps.prefixInArray(getVersionLabel(), "1.") || !StringOps.inArray(getVersionLabel(), "CURRENT") || StringOps.inArray(getVersionLabel(), "FINAL"))
			{
				throw new DmRepositoryException(
						"You are not allowed to change Languages once the document has become FINAL. Id = " + getObjectId());
			}

			// More than one code makes language_code MULTI and stores the validated list in
			// language_codes.
			if (languageCodes != null && languageCodes.length > 1)
			{
				// if a list is passed to that method, its means that the user has selected
				// more than one language, which result in a MULTI language
				document.setString("language_code", "MULTI");
				((CManualDocValidator) this.validator).validateLanguages(session, languageCodes, getCmgId());
				DocbaseUtils.setRepeatingString(document, "language_codes", languageCodes);
			}
			else
			{
				// A single code is validated and stored in language_code alone, and a null or
				// empty list clears language_code; either way language_codes is cleared, so it is
				// non-empty only for MULTI.
				if (languageCodes != null && languageCodes.length == 1)
				{
					String language = languageCodes[0];
					((CManualDocValidator) this.validator).validateLanguage(session, language, getCmgId());
					document.setString("language_code", language);
				}
				else
				{
					document.setString("language_code", null);
				}

				// reset language codes to null if code passed is not multiple
				String[] val = null;
				DocbaseUtils.setRepeatingString(document, "language_codes", val);
			}

			// update event log
			String from = "not specified";
			String to = "not specified";
			if (currentLanguageCodes != null && currentLanguageCodes.length > 0)
			{
				from = "";
				int nb = currentLanguageCodes.length;
				if (nb == 1)
				{
					from = currentLanguageCodes[0];
				}
				else if (nb > 1)
				{
					for (int i = 0; i < nb - 1; i++)
					{
						from += ConcentraUtils.getNiceLanguage(currentLanguageCodes[i]) + ", ";
					}
					from += ConcentraUtils.getNiceLanguage(currentLanguageCodes[nb - 1]);
				}
			}
			if (languageCodes != null && languageCodes.length > 0)
			{
				to = "";
				int nb = languageCodes.length;
				if (nb == 1)
				{
					to = ConcentraUtils.getNiceLanguage(languageCodes[0]);
				}
				else if (nb > 1)
				{
					for (int i = 0; i < nb - 1; i++)
					{
						to += ConcentraUtils.getNiceLanguage(languageCodes[i]) + ",";
					}
					to += ConcentraUtils.getNiceLanguage(languageCodes[nb - 1]);
				}
			}
			eventLogDescription += "Language Codes updated from " + from + " to " + to + ". ";
		}
	}
}
