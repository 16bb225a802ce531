/*
 * Sets up the lookup lists for the c_library_doc content class: six list ids with val/label
 * queries in referenceListInfo, plus one relationship linking document types to their details.
 * Overridden getters point inherited checks at these ids. validateBackground and
 * validateOrientation each pass one value and a field label to the inherited single-value list
 * check.
 */
package com.hp.cks.concentra.core.validation;

import com.hp.cks.concentra.core.session.ConcentraSession;

/**
 * Validator for CLibraryDoc content class.
 */
public class CLibraryDocValidator extends CDocumentValidator {

    public static final String Background="CLibraryDocBackground";
    public static final String Orientation="CLibraryDocOrientation";
    public static final String ExtraPropertyNames="CLibraryDocExtraPropertyNames";
    public static final String Language="CLibraryDocLanguages";
    public static final String DisclosureLevel="CLibraryDocDisclosureLevel";
    public static final String DocumentTypeRelationship="CLibraryDocDocumentTypeRelationships";
    public static final String DocumentTypes="CLibraryDocDocumentTypes";

    /**
     * The ExtraPropertyNames query selects UPPER(extra_property_name) as a third column, so order
     * by 3 sorts names without regard to case while val and label keep their stored spelling.
     * Background and Orientation are ordered by i_position instead.
     */
    public static final String[][] referenceListInfo={
        {Background, "select background as val, background as label from dm_dbo.c_backgrounds order by i_position"},
        {Orientation, "select orientation as val, orientation as label from dm_dbo.c_orientations order by i_position"},
        {ExtraPropertyNames, "select extra_property_name as val, extra_property_name as label, UPPER(extra_property_name) from dm_dbo.c_extra_property_names where content_class='c_library_doc' order by 3"},
        {Language, "select distinct d.language_code as val, language_label as label from dm_dbo.c_languages l, dm_dbo.c_content_class_languages d where d.language_code=l.language_code and content_class='c_library_doc' order by 2"},
        {DisclosureLevel, "select disclosure_level as val, disclosure_level as label from dm_dbo.c_disclosure_levels where content_class='c_library_doc' order by i_position"},
        {DocumentTypes, "select distinct document_type as val, document_type as label from dm_dbo.c_document_types where content_class='c_library_doc' order by 1"},

    };

    /**
     * The single relationship row gives document_type as father and document_type_detail as child,
     * each pair once, sorted by type and then detail.
     */
    public static final String[][] relationshipListInfo={
        {DocumentTypeRelationship, "select distinct document_type as father, document_type_detail as child from dm_dbo.c_document_types where content_class='c_library_doc' order by 1,2"},
    };

    
    /**
     * Default constructor
     */
    CLibraryDocValidator () {}
    
    /**
     * The Background and Orientation getters are new here rather than overrides, and the two
     * validate methods below get their list ids from them.
     */
    public String getBackgroundListId () {
        return Background;
    }

    public String getOrientationListId () {
        return Orientation;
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

    /**
     * Overriding this getter means inherited code that asks for the extra property names list
     * receives the c_library_doc id.
     */
    @Override
    public String getExtraPropertyNamesListId() {
        return ExtraPropertyNames;
    }

    
    public void validateBackground(ConcentraSession session, String value) throws ValidationException {
        simpleSingleCharAttributeFromListCheck(session,value, getBackgroundListId(),
                true, "Background");
    }
    
    public void validateOrientation(ConcentraSession session, String value) throws ValidationException {
        simpleSingleCharAttributeFromListCheck(session,value, getOrientationListId(),
                true, "Orientation");
    }

}
