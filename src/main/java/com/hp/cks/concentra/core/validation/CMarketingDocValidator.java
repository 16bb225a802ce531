/*
 * Sets up the lookup lists for the c_marketing_doc content class and validates marketing fields
 * against them. It adds marketing keywords and selling windows to the usual languages, disclosure
 * levels and document types. Getters return the ids, and the repeating-value validate methods
 * check each array against a list. The Accounts and Marketing Teams checks use list ids from
 * getters inherited from CDocumentValidator, not ids declared here.
 */
package com.hp.cks.concentra.core.validation;

import com.hp.cks.concentra.core.session.ConcentraSession;

/**
 * Validator for CMarketingDoc content class.
 */
public class CMarketingDocValidator extends CDocumentValidator {

    public static final String MarketingKeywords="CMarketingDocMarketingKeywords";
    public static final String SellingWindows="CMarketingDocSellingWindows";
    public static final String ExtraPropertyNames="CMarketingDocExtraPropertyNames";
    public static final String Language="CMarketingDocLanguages";
    public static final String DisclosureLevel="CMarketingDocDisclosureLevel";
    /**
     * Maps each disclosure level to its disclosure_order number rather than to a display label.
     */
    public static final String DisclosureLevelOrder="CMarketingDocDisclosureLevelOrder";
    public static final String DocumentTypeRelationship="CMarketingDocDocumentTypeRelationships";
    public static final String DocumentTypeMarketingKeywordsRelationship="CMarketingDocDocumentTypesMarketingKeywordsRelationship";
    public static final String DocumentTypes="CMarketingDocDocumentTypes";
    public static final String AudiencesMinDisclosureLevelRelationship="CMarketingDocAudiencesMinDisclosureLevelRelationship";

    /**
     * SellingWindows selects i_position so its distinct query can be ordered by it, and
     * MarketingKeywords sorts by label. DocumentTypeMarketingKeywordsRelationship sits in this
     * table although it pairs values: each row gives a marketing keyword as val, its document type
     * as label and its document_type_detail as label_suffix, ordered by type and then keyword.
     */
    public static final String[][] referenceListInfo={
    	{SellingWindows, "select distinct selling_window as val, selling_window as label,i_position from dm_dbo.c_selling_windows order by i_position"},
        {MarketingKeywords, "select distinct marketing_keyword as val, marketing_keyword as label from dm_dbo.c_marketing_keywords order by 2"},
        {ExtraPropertyNames, "select extra_property_name as val, extra_property_name as label, UPPER(extra_property_name) from dm_dbo.c_extra_property_names where content_class='c_marketing_doc' order by 3"},
        {Language, "select distinct d.language_code as val, language_label as label from dm_dbo.c_languages l, dm_dbo.c_content_class_languages d where d.language_code=l.language_code and content_class='c_marketing_doc' order by 2"},
        {DisclosureLevel, "select disclosure_level as val, disclosure_level as label from dm_dbo.c_disclosure_levels where content_class='c_marketing_doc' order by i_position"},
        {DisclosureLevelOrder, "select disclosure_level as val, disclosure_order as label from dm_dbo.c_disclosure_levels where content_class='c_marketing_doc' order by i_position"},
        {DocumentTypes, "select distinct document_type as val, document_type as label from dm_dbo.c_document_types where content_class='c_marketing_doc' order by 1"},
        {DocumentTypeMarketingKeywordsRelationship,"select marketing_keyword as val, document_type as label, document_type_detail as label_suffix from dm_dbo.c_marketing_keywords order by 2,1"},

    };

    /**
     * This relationship table holds two entries: document type to detail, and audience to minimum
     * disclosure level, with i_position selected so the distinct audience rows can be ordered.
     */
    public static final String[][] relationshipListInfo={
        {DocumentTypeRelationship, "select distinct document_type as father, document_type_detail as child from dm_dbo.c_document_types where content_class='c_marketing_doc' order by 1,2"},
	{AudiencesMinDisclosureLevelRelationship, "select distinct audience  as father,min_disclosure_level as child,i_position from dm_dbo.c_audiences where content_class='c_marketing_doc' order by i_position"},
    };

    
    /**
     * Default constructor
     */
    CMarketingDocValidator () {}
    
    @Override
    public String getLanguageListId() {
        return Language;
    }
    @Override
    public String  getDisclosureLevelListId() {
        return DisclosureLevel;
    }
    @Override
    public String getDisclosureLevelOrderListId() {
        return DisclosureLevelOrder;
    }
    @Override
    public String getAudiencesMinDisclosureLevelRelationshipListId() {
        return AudiencesMinDisclosureLevelRelationship;
    }

    @Override
    public String getExtraPropertyNamesListId() {
        return ExtraPropertyNames;
    }

    public String getMarketingKeywordsListId() {
        return MarketingKeywords;
    }

    public String getSellingWindowsListId() {
        return SellingWindows;
    }

    /**
     * This getter is new here; nothing in this class validates against the
     * keyword-to-document-type list.
     */
    public String getDocumentTypeMarketingKeywordsRelationshipListId() {
        return DocumentTypeMarketingKeywordsRelationship;
    }

    @Override
    public String getDocumentTypeRelationshipListId() {
        return DocumentTypeRelationship;
    }
    @Override
    public String getDocumentTypeListId() {
        return DocumentTypes;
    }

    /**
     * The list id comes from the inherited getAccountsListId; no query row in this class's tables
     * is keyed for accounts.
     */
    public void validateAccounts(ConcentraSession session, String values[]) throws ValidationException {
        simpleRepeaterCharAttributeFromListCheck(session,values, getAccountsListId(),
                "Accounts",true);
    }
    
    public void validateMarketingTeams(ConcentraSession session, String values[]) throws ValidationException {
        simpleRepeaterCharAttributeFromListCheck(session,values, getMarketingTeamsListId(),
                "Marketing Teams",true);
    }
    
    /**
     * Each entry of the array is checked against the keyword list, under the label "Marketing
     * Keywords".
     */
    public void validateMarketingKeywords(ConcentraSession session, String values[]) throws ValidationException {
        simpleRepeaterCharAttributeFromListCheck(session,values, getMarketingKeywordsListId(),
                "Marketing Keywords",true);
    }

    /**
     * Selling windows are repeating values checked the same way, against the list ordered by
     * i_position.
     */
    public void validateSellingWindows(ConcentraSession session, String values []) throws ValidationException {
        simpleRepeaterCharAttributeFromListCheck(session,values, getSellingWindowsListId(),
                "Selling Windows",true);
    }

}
