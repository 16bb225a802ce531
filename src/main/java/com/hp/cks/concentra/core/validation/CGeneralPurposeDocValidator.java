/*
 * Binds the document checks to the general-purpose document class: each query here selects only
 * rows whose content_class is c_general_purpose_doc. The overriding getters return the ids that
 * key these queries, so the inherited validate methods, which read ids only through getters, use
 * these lists instead of the base class's.
 */
package com.hp.cks.concentra.core.validation;

public class  CGeneralPurposeDocValidator
extends CDocumentValidator
{
    public static final String PublicationDestinations =   "CGeneralPurposeDocPublicationDestinations";
    public static final String DisclosureLevel =           "CGeneralPurposeDocDisclosureLevel";
    public static final String DocumentTypeRelationship =  "CGeneralPurposeDocTypeRelationships";
    public static final String DocumentTypes =             "CGeneralPurposeDocDocumentTypes";



    /**
     * Rows keep the base class's {list id, query} shape; disclosure levels follow table order by
     * i_position, while the other lists sort by value.
     */
    public static final String[][] referenceListInfo =
    {
        {PublicationDestinations,
        "select distinct publication_destination as val, publication_destination as label from dm_dbo.c_publication_destinations where content_class='c_general_purpose_doc' order by 1"},                        
        {DisclosureLevel,
        "select disclosure_level as val, disclosure_level as label from dm_dbo.c_disclosure_levels where content_class='c_general_purpose_doc' order by i_position"},         
        {DocumentTypes,
        "select distinct document_type as val, document_type as label from dm_dbo.c_document_types where content_class='c_general_purpose_doc' order by 1"},
    };

    public static final String[][] relationshipListInfo =
    {            {DocumentTypeRelationship,
                "select distinct document_type as father, document_type_detail as child from dm_dbo.c_document_types where content_class='c_general_purpose_doc' order by 1,2"},
    };


    /**
     * Package-private, matching the base class constructor.
     */
    CGeneralPurposeDocValidator()
    {
    }

    public String getPublicationDestinationsListId()    { return PublicationDestinations;}
    public String getDisclosureLevelListId()            { return DisclosureLevel;}
    public String getDocumentTypeRelationshipListId()   { return DocumentTypeRelationship;}
    public String getDocumentTypeListId()               { return DocumentTypes;}
}
