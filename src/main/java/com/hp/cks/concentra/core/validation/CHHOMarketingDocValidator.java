/*
 * Sets up lookup lists for the c_hho_marketing_doc content class and validates field values
 * against them. referenceListInfo pairs each list id with a query whose val and label columns give
 * the allowed values, and relationshipListInfo pairs ids with queries that give father and child
 * columns. The getters return those ids to inherited CDocumentValidator code, and each simple
 * validate method passes one id, the value and a field label to an inherited list check. Two
 * cross-field checks, validateAssociatedProjectPages and validateAppPromographic, accept an empty
 * value outright. Otherwise they require particular document types and details, and throw
 * ValidationException with a message built by SessionLog.log.
 */
package com.hp.cks.concentra.core.validation;

import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.StringOps;

/**
 * Validator for CHHOMarketingDoc content class.
 */
public class CHHOMarketingDocValidator extends CDocumentValidator {

    /**
     * Each id string links a getter below to the row in referenceListInfo or relationshipListInfo
     * whose first element is the same string, so the getter and its query stay paired only while
     * the two texts match.
     */
    public static final String Language="CHHOMarketingDocLanguages";
    public static final String Regions="CHHOMarketingDocRegions";
    /**
     * Relationship ids such as this one are keyed in relationshipListInfo, whose queries return
     * father and child columns instead of val and label.
     */
    public static final String DocumentTypeRelationship="CHHOMarketingDocDocumentTypeRelationships";
    public static final String DocumentTypes="CHHOMarketingDocDocumentTypes";
    public static final String ActivityTypeRelationship="CHHOMarketingDocActivityTypeRelationships";
    public static final String ActivityTypes="CHHOMarketingDocActivityTypes";
    
    /**
     * DisclosureLevel and DisclosureLevelOrder read the same c_disclosure_levels rows: the first
     * uses the level as both value and label, and the second maps each level to its
     * disclosure_order number.
     */
    public static final String DisclosureLevel="CHHOMarketingDocDisclosureLevel";
    public static final String Contacts="CHHOMarketingDocContacts";
    public static final String Audiences="CHHOMarketingDocAudiences";
    public static final String SubjectTypes="CHHOMarketingDocSubjectTypes";
    public static final String Holidays="CHHOMarketingDocHolidays";   
    public static final String Seasons="CHHOMarketingDocSeasons";
    public static final String MediaSizes="CHHOMarketingDocMediaSizes";
    public static final String ActivityDurations="CHHOMarketingDocActivityDurations";
    public static final String GtMInitiatives="CHHOMarketingDocGtMInitiatives";
    public static final String GtMWindows="CHHOMarketingDocGtMWindows";
    public static final String DifficultyLevels="CHHOMarketingDocDifficultyLevels";
    public static final String DisclosureLevelOrder="CHHOMarketingDocDisclosureLevelOrder";
    /**
     * Pairs each audience with its minimum disclosure level, read from the c_audiences table
     * through relationshipListInfo.
     */
    public static final String AudiencesMinDisclosureLevelRelationship="CHHOMarketingDocAudiencesMinDisclosureLevelRelationship";

    /**
     * This id has no row in either query table; validateAssociatedProjectPages judges values by
     * document type rules, not by list membership.
     */
    public static final String AssociatedProjectPages= "CHHOMarketingDocAssociatedProjectPages"; 

    
    
    /**
     * Rows are {list id, SQL}, with the first two columns aliased val and label. Regions also
     * selects i_position and status so the distinct query can order by i_position. The Language
     * query joins codes to their labels and sorts by label (order by 2), so the value is the
     * language code while the label is the readable name.
     */
    public static final String[][] referenceListInfo={
    	{Language,"select distinct d.language_code as val, language_label as label from dm_dbo.c_languages l, dm_dbo.c_content_class_languages d where d.language_code=l.language_code and content_class='c_hho_marketing_doc' order by 2"},
        {Regions,"select distinct region as val, region as label,i_position, status from dm_dbo.c_regions order by i_position,1"},
        {DisclosureLevel, "select disclosure_level as val, disclosure_level as label from dm_dbo.c_disclosure_levels where content_class='c_hho_marketing_doc' order by i_position"},
        {DisclosureLevelOrder, "select disclosure_level as val, disclosure_order as label from dm_dbo.c_disclosure_levels where content_class='c_hho_marketing_doc' order by i_position"},
        {DocumentTypes, "select distinct document_type as val, document_type as label from dm_dbo.c_document_types where content_class='c_hho_marketing_doc' order by 1"},
        {ActivityTypes, "select distinct activity_type as val, activity_type as label from dm_dbo.c_activity_types order by 1"},
        {Contacts,"select contact as val, contact as label from dm_dbo.c_hho_contacts order by i_position"},
        {Audiences, "select audience as val, audience as label from dm_dbo.c_audiences where content_class='c_hho_marketing_doc' order by i_position"},
        {SubjectTypes, "select subject_type as val, subject_type as label from dm_dbo.c_subject_types order by i_position"},
        {Holidays, "select holiday as val, holiday as label from dm_dbo.c_holidays order by i_position"},
        {Seasons, "select season as val, season as label from dm_dbo.c_seasons order by i_position"},
        {MediaSizes, "select media_size as val, media_size as label from dm_dbo.c_media_sizes order by i_position"},
        {ActivityDurations, "select activity_duration as val, activity_duration as label from dm_dbo.c_activity_durations order by i_position"},
        {GtMInitiatives, "select go_to_market_initiative as val, go_to_market_initiative as label from dm_dbo.c_go_to_market_initiatives order by i_position"},
        {GtMWindows, "select go_to_market_window as val, go_to_market_window as label from dm_dbo.c_go_to_market_windows order by i_position"},
        {DifficultyLevels, "select activity_difficulty_level as val, activity_difficulty_level as label from dm_dbo.c_activity_difficulty_levels order by i_position"},

    };

    /**
     * Rows are {list id, SQL} with columns aliased father and child; for example, one
     * document_type father appears once for each of its document_type_detail children. The
     * activity type query has no content class filter, and the audience query selects i_position
     * so that its distinct rows can be ordered by it.
     */
    public static final String[][] relationshipListInfo={
	{DocumentTypeRelationship,"select distinct document_type as father, document_type_detail as child from dm_dbo.c_document_types where content_class='c_hho_marketing_doc' order by 1,2"},
	{ActivityTypeRelationship,"select distinct activity_type as father, activity_type_detail as child from dm_dbo.c_activity_types order by 1,2"},
    {AudiencesMinDisclosureLevelRelationship, "select distinct audience  as father,min_disclosure_level as child,i_position from dm_dbo.c_audiences where content_class='c_hho_marketing_doc' order by i_position"},


    };

    
    /**
     * Default constructor
     */
    CHHOMarketingDocValidator () {}
    
    /* (non-Javadoc)
     * @see com.hp.cks.concentra.core.validation.CDocumentValidator#getLanguageListId()
     */
    @Override
    public String getLanguageListId() {
        return Language;
    }
    
    @Override
    public String getRegionsListId() {
        return Regions;
    }
    
    /* (non-Javadoc)
     * @see com.hp.cks.concentra.core.validation.CDocumentValidator#getDisclosureLevelListId()
     */
    @Override
    public String  getDisclosureLevelListId() {
        return DisclosureLevel;
    }

    @Override
    public String getDocumentTypeRelationshipListId() {
        return DocumentTypeRelationship;
    }
    @Override
    public String getDocumentTypeListId() {
        return DocumentTypes;
    }

    public String getActivityTypeRelationshipListId() {
        return ActivityTypeRelationship;
    }
    public String getActivityTypeListId() {
        return ActivityTypes;
    }

    public String getContactListId() {
        return Contacts;
    }

    public String getAudienceListId() {
        return Audiences;
    }

    public String getSubjectTypeListId() {
        return SubjectTypes;
    }

    public String getHolidayListId() {
        return Holidays;
    }

    public String getSeasonListId() {
        return Seasons;
    }

    public String getMediaSizeListId() {
        return MediaSizes;
    }

    public String getActivityDurationsListId() {
        return ActivityDurations;
    }

    public String getGtMInitiativeListId() {
        return GtMInitiatives;
    }

    public String getGtMWindowListId() {
        return GtMWindows;
    }

    public String getDifficultyLevelListId() {
        return DifficultyLevels;
    }
    @Override
    public String getDisclosureLevelOrderListId() {
        return DisclosureLevelOrder;
    }
    @Override
    public String getAudiencesMinDisclosureLevelRelationshipListId() {
        return AudiencesMinDisclosureLevelRelationship;
    }
    public String getAssociatedProjectPagesListId() {
        return AssociatedProjectPages;
    }

    /**
     * Single-value checks take the list id, then a boolean flag, then the field label.
     */
    public void validateActivityType(ConcentraSession session, String value) throws ValidationException {
        simpleSingleCharAttributeFromListCheck(session,value, getActivityTypeListId(),
                true, "Activity Type");
    }

    /**
     * activityType is passed last, next to the relationship list whose father column is
     * activity_type. The three boolean flags are handed through as given.
     */
    public void validateActivityTypeDetails(ConcentraSession session, String activityType, String[] details) throws ValidationException {
        checkRepeatingStringAgainstRelationshipListBean(session, details, getActivityTypeRelationshipListId(), "Activity Type Details", true, false,
                false, activityType);
    }

    /**
     * Repeating-value checks take the label before the boolean flag, the reverse of the
     * single-value order above.
     */
    public void validateSubjectTypes(ConcentraSession session, String[] values) throws ValidationException {
        simpleRepeaterCharAttributeFromListCheck(session,values, getSubjectTypeListId(),
                "Subject Type", true);
    }

    public void validateHolidays(ConcentraSession session, String value) throws ValidationException {
        simpleSingleCharAttributeFromListCheck(session,value, getHolidayListId(),
                true, "Holiday");
    }

    /**
     * The duration is an int, so it goes to the integer list check rather than the string checks.
     */
    public void validateActivityDuration(ConcentraSession session, int duration) throws ValidationException {
        simpleCheckForIntegerListCheck(session,duration, getActivityDurationsListId(), "Activity Duration", true);
    }

    public void validateSeason(ConcentraSession session, String value) throws ValidationException {
        simpleSingleCharAttributeFromListCheck(session,value, getSeasonListId(),
                true, "Season");
    }

    public void validateMediaSize(ConcentraSession session, String value) throws ValidationException {
        simpleSingleCharAttributeFromListCheck(session,value, getMediaSizeListId(),
                true, "Media Size");
    }

    /**
     * GtM Initiative takes repeating values, while GtM Window below takes a single value.
     */
    public void validateGtMInitiative(ConcentraSession session, String[] values) throws ValidationException {
        simpleRepeaterCharAttributeFromListCheck(session,values, getGtMInitiativeListId(),
                "GtM Initiative", true);
    }

    public void validateGtmWindow(ConcentraSession session, String value) throws ValidationException {
        simpleSingleCharAttributeFromListCheck(session,value, getGtMWindowListId(),
                true, "GtM Window");
    }

    public void validateDifficultyLevel(ConcentraSession session, String value) throws ValidationException {
        simpleSingleCharAttributeFromListCheck(session,value, getDifficultyLevelListId(),
                true, "Difficulty Level");
    }
    
    /**
     * Checks that, if an associated project page value is specified, the document type is
     * "activity lead-in copy", or is "creative activity" with at least one document type detail
     * of 'customizable', 'print and go' or 'kit software'.
     * @param session
     * @param values
     * @param docType
     * @param docTypeDetails
     * @throws ValidationException
     */

    public void validateAssociatedProjectPages(ConcentraSession session, String[] values, String docType, 
    		String[] docTypeDetails)
		   throws ValidationException {

	    // Valid document types combined with document type details:
	    //          creative activity      - customizable, print and go, kit software
	    //          activity lead-in copy  - None

        if (values == null || values.length == 0) {
            // A null or empty array means no associated project page was given, so no document
            // type rule applies.
            return;
        }
        // The count is checked before the content, so {"", ""} is rejected even though both
        // entries are blank.
        if (values.length > 1) {
		    throw new ValidationException(SessionLog.log("Failed in validation of Associated Project Page. " +
				    "This property must contain " +
				    " asingle value.",
			    -2, null, getClass().getName()));
	    }

        // A single null or zero-length entry counts as no value, and the method returns before
        // looking at the document type.
        if (values[0]  == null || values[0].length() < 1) {
            return;
        }


	    // Only null is caught here; an empty docType string falls through and fails at the
	    // creative activity comparison with a different message.
	    if (docType == null) {
		    throw new ValidationException(SessionLog.log("Failed in validation of Associated Project Page. " +
				    "Document type is blank. " +
				    "Document type must be 'creative activity' " +
				    "and document type details must have at least one of the following 'customizable','print and go','kit software' ",
				    -2, null, getClass().getName()));
	    }


        // If Document Type is "activity lead-in copy" return valid if NOT EMPTY
	    if ("activity lead-in copy".equals(docType)) {
            // Lead-in copy is accepted without any look at docTypeDetails, which may be null or
            // empty.
            return;
        }
	    // Any type other than the two named ones fails, for example "promo graphic" with a
	    // non-empty value.
	    if (!"creative activity".equals(docType)) {
            throw new ValidationException(SessionLog.log("Failed in validation of Associated Project Page. " +
                    "document type is incorrect. Document type must be 'activity lead-in copy' " +
                    "or 'creative activity' " +
                    "and document type details must have at least one of the following 'customizable','print and go','kit software' ",
                    -2, null, getClass().getName()));
        }
        // From here on docType is "creative activity", which needs at least one detail.
        if (docTypeDetails == null || docTypeDetails.length == 0) {
            throw new ValidationException(SessionLog.log("Failed in validation of Associated Project Page. " +
                            "Document type details is blank. " +
                            "Document type must be 'creative activity' " +
                            "and document type details must have at least one of the following 'customizable','print and go','kit software' ",
                    -2, null, getClass().getName()));
        }


        // One matching detail is enough; {"print and go", "other"} passes, while {"other"} reaches
        // the throw below.
        if (!(StringOps.inArray(docTypeDetails, "customizable") || StringOps.inArray(docTypeDetails, "print and go") ||
                StringOps.inArray(docTypeDetails, "kit software") ) ) {

            throw new ValidationException(SessionLog.log("Failed in validation of Associated Project Page. " +
                            "Document type details are incorrect. " +
                            "Document type must be 'creative activity' " +
                            "and document type details must have at least one of the following 'customizable','print and go','kit software' ",
                    -2, null, getClass().getName()));


        }

    }

    /**
     * Checks that, if an app promographic value is specified, the document type is "promo graphic"
     * and at least one document type detail is given.
     * @param session
     * @param values
     * @param docType
     * @param docTypeDetails
     * @throws ValidationException
     */

    public void validateAppPromographic(ConcentraSession session, String[] values, String docType,
                                  String[] docTypeDetails)
            throws ValidationException {

        // Unlike validateAssociatedProjectPages, there is no single-value limit; only values[0]
        // decides whether the rules apply.
        if (values == null || values.length == 0) return;

        // A blank first entry skips all checks, even if later entries are filled.
        if (values[0] == null || values[0].length() < 1) {
            return;
        }

        // A null type is reported separately; other wrong types, including an empty string, fail
        // at the next comparison.
        if (docType == null) {
            throw new ValidationException(SessionLog.log("Failed in validation of Associated Project Pages. " +
                            "Document type is blank. " +
                            "Document type must be 'promo graphic'",
                    -2, null, getClass().getName()));
        }

        // The type must equal "promo graphic" exactly; no other type is allowed when a value is
        // present.
        if (!"promo graphic".equals(docType)) {
            throw new ValidationException(SessionLog.log("Failed in validation of Associated Project Pages. " +
                    "document type is incorrect. Document type must be 'promo graphic' ",
                    -2, null, getClass().getName()));
        }
        // Only the presence of details is checked, not their content, so {"anything"} passes even
        // though the message names specific details.
        if (docTypeDetails == null || docTypeDetails.length == 0) {
            throw new ValidationException(SessionLog.log("Failed in validation of Associated Project Pages. " +
                            "Document type details is blank. " +
                            "Document type must be 'promo graphic' and document type details must have at least one of the following 'default','education','email','newsgram','supplies' ",
                    -2, null, getClass().getName()));
        }
    }

}
