/*
 * Sets up the lookup lists for the c_manual_doc content class, including a publication
 * destinations list, and returns the list ids through overrides of the base getters.
 * validateLanguage is overridden: it accepts null and the literal "MULTI" before handing any other
 * value to the inherited language check.
 */
package com.hp.cks.concentra.core.validation;

import com.hp.cks.concentra.core.session.ConcentraSession;

/**
 * Validator for CManualDoc content class.
 */
public class CManualDocValidator extends CDocumentValidator {

    public static final String ExtraPropertyNames="CManualDocExtraPropertyNames";
    public static final String PublicationDestinations="CManualDocPublicationDestinations";
    public static final String Language="CManualDocLanguages";
    public static final String DisclosureLevel="CManualDocDisclosureLevel";
    public static final String DocumentTypeRelationship="CManualDocTypeRelationships";
    public static final String DocumentTypes="CManualDocDocumentTypes";

    /**
     * PublicationDestinations is distinct and sorted by value, while ExtraPropertyNames sorts by
     * an uppercased copy in column 3, so ordering ignores case.
     */
    public static final String[][] referenceListInfo={
        {ExtraPropertyNames, "select extra_property_name as val, extra_property_name as label, UPPER(extra_property_name) from dm_dbo.c_extra_property_names where content_class='c_manual_doc' order by 3"},
        {PublicationDestinations, "select distinct publication_destination as val, publication_destination as label from dm_dbo.c_publication_destinations where content_class='c_manual_doc' order by 1"},
        {Language, "select distinct d.language_code as val, language_label as label from dm_dbo.c_languages l, dm_dbo.c_content_class_languages d where d.language_code=l.language_code and content_class='c_manual_doc' order by 2"},
        {DisclosureLevel, "select disclosure_level as val, disclosure_level as label from dm_dbo.c_disclosure_levels where content_class='c_manual_doc' order by i_position"},
        {DocumentTypes, "select distinct document_type as val, document_type as label from dm_dbo.c_document_types where content_class='c_manual_doc' order by 1"},

    };

    /**
     * Relationship rows give each document_type as father and each of its details as child.
     */
    public static final String[][] relationshipListInfo={
        {DocumentTypeRelationship, "select distinct document_type as father, document_type_detail as child from dm_dbo.c_document_types where content_class='c_manual_doc' order by 1,2"},
    };

    
    /**
     * Default constructor
     */
    CManualDocValidator () {}
    
    @Override
    public String getPublicationDestinationsListId() {
        return PublicationDestinations;
    }

    @Override
    public String getDocumentTypeRelationshipListId() {
        return DocumentTypeRelationship;
    }
    @Override
    public String getDocumentTypeListId() {
        return DocumentTypes;
    }
    @Override
    public String getLanguageListId() {
        return Language;
    }
    @Override
    public String  getDisclosureLevelListId() {
        return DisclosureLevel;
    }

    @Override
    public String getExtraPropertyNamesListId() {
        return ExtraPropertyNames;
    }

    /**
     * A null language returns without any check. "MULTI" is accepted before the list lookup, so it
     * passes even though it is not a language code in the list. Because equals is case-sensitive,
     * "multi" is not caught here and goes to the inherited check.
     */
    @Override
    public void validateLanguage(ConcentraSession session, String language, String cmgId) 
        throws  ValidationException {
        boolean acceptable=false;

        if(language==null) {
            return;
        }

        if(language.equals("MULTI")) {   // MULTI is acceptable alternate to regular list of values
            acceptable=true;
            return;
        }

        // Any other value is judged by the inherited language validation, with the same session
        // and cmgId.
        super.validateLanguage(session, language, cmgId);

    }

}
