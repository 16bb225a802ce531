/*
 * Supplies the valid-value definitions for c_product_setup_doc attributes and the validate methods
 * that check them. Each list id string is a key in one of three tables: referenceListInfo pairs
 * ids with DQL queries returning val/label rows, relationshipListInfo pairs ids with father/child
 * queries, and staticListInfo pairs ids with fixed String arrays. The getters expose these ids.
 * Each validate method passes an id, a display label and true to the inherited repeater check,
 * which does the actual comparison.
 */
package com.hp.cks.concentra.core.validation;

/**
 * <p>A validator for c_product_setup_doc attributes.
 *
 */
public class CProductSetupDocValidator extends CDocumentValidator {
   // list ids used by this validator
   // must have unique values among themselves
   public static final String ProductSetupKeywords    = "CProductSetupDocProductSetupKeywords";
   /**
    * The string values, not the field names, are what the tables and getters use as keys, so
    * editing a value changes which list every caller refers to.
    */
   public static final String ExtraPropertyNames      = "CProductSetupDocExtraPropertyNames";
   public static final String Language                = "CProductSetupDocLanguages";
   public static final String DisclosureLevel         = "CProductSetupDocDisclosureLevel";
   /**
    * Reads the same rows as DisclosureLevel, but its label column is disclosure_order, so it maps
    * each level to its order rather than to its own name.
    */
   public static final String DisclosureLevelOrder    = "CProductSetupDocDisclosureLevelOrder";
   /**
    * Keys a father/child query in relationshipListInfo, not a val/label query, so it does not
    * appear in referenceListInfo.
    */
   public static final String DocumentTypeRelationship= "CProductSetupDocDocumentTypeRelationships";
   public static final String DocumentTypes           = "CProductSetupDocDocumentTypes";
   /**
    * Its query has no content_class filter, so every origin country in the table is valid here.
    */
   public static final String OriginCountries         = "CProductSetupDocOriginCountries";
   /**
    * ProductMarkets and Currencies are not backed by a query; their values come from
    * staticListInfo.
    */
   public static final String ProductMarkets          = "CProductSetupDocProductMarkets";
   public static final String Currencies              = "CProductSetupDocCurrencies";

   // correspond to the valid values to be found in this class's "relationshipListInfo" array
   // must have unique values among themselves
   public static final String AudiencesMinDisclosureLevelRelationship = "CProductSetupAudiencesMinDisclosureLevelRelationship";

// list id and the query that yields its valid values
public static final String [][] referenceListInfo = {
   {
   	ExtraPropertyNames,
   	"select extra_property_name as val, extra_property_name as label, UPPER(extra_property_name) from dm_dbo.c_extra_property_names where content_class='c_product_setup_doc' order by 3"
   },
   {
   	Language,
   	"select distinct d.language_code as val, language_label as label from dm_dbo.c_languages l, dm_dbo.c_content_class_languages d where d.language_code=l.language_code and content_class='c_product_setup_doc' order by 2"
   },
   {
   	DisclosureLevelOrder,
   	"select disclosure_level as val, disclosure_order as label from dm_dbo.c_disclosure_levels where content_class='c_product_setup_doc' order by i_position"
   },
   {
   	DisclosureLevel,
   	"select disclosure_level as val, disclosure_level as label from dm_dbo.c_disclosure_levels where content_class='c_product_setup_doc' order by i_position"
   },
   {
   	DocumentTypes,
   	"select distinct document_type as val, document_type as label from dm_dbo.c_document_types where content_class='c_product_setup_doc' order by 1"
   },
   {
   	OriginCountries,
   	"select distinct origin_country as val, origin_country as label from dm_dbo.c_origin_countries order by 1"
   }
};

/**
 * Each query yields one row per father/child pair; a document_type with three document_type_detail
 * values gives three rows, sorted by father and then child. The audience query also selects
 * i_position so the rows can be ordered by it.
 */
public static final String [][] relationshipListInfo = {
   {
   	DocumentTypeRelationship,
   	"select distinct document_type as father, document_type_detail as child from dm_dbo.c_document_types where content_class='c_product_setup_doc' order by 1,2"
   },
	
   {
   	AudiencesMinDisclosureLevelRelationship,
   	"select distinct audience  as father,min_disclosure_level as child,i_position from dm_dbo.c_audiences where content_class='c_product_setup_doc' order by i_position"
   }	

};


   // list id and its fixed valid values
public static final Object [][] staticListInfo = {
   {ProductMarkets,    new String[] {"Commercial", "Retail"}},
   {Currencies,        new String[] {"CDN", "USD"}},
};


/**
 * Package-private, so instances are created only from inside this package, as ValidatorCreator
 * does.
 */
CProductSetupDocValidator()
{
}



   public String getDocumentTypeRelationshipListId()
   {
      return DocumentTypeRelationship;
   }
   



   public String getDocumentTypeListId()
   {
      return DocumentTypes;
   }
   
   
   
   public String getLanguageListId()
   {
      return Language;
   }
   
   
   
   public String getDisclosureLevelListId()
   {
      return DisclosureLevel;
   }
   
   
   
   public String getDisclosureLevelOrderListId()
   {
      return DisclosureLevelOrder;
   }

   
   
   public String getAudiencesMinDisclosureLevelRelationshipListId()
   {
      return AudiencesMinDisclosureLevelRelationship;
   }
   
   
   
   public String getExtraPropertyNamesListId()
   {
      return ExtraPropertyNames;
   }
   
   
   
   public String getProductSetupKeywordsListId()
   {
      return ProductSetupKeywords;
   }
   
   
   
   /** @return String identifying the "valid values list" for OriginCountries.
    */
   public String getOriginCountriesListId()
   {
      return OriginCountries;
   }

   
   
   /** @return String identifying the "valid values list" for ProductMarkets.
    */
   public String getProductMarketsListId()
   {
      return ProductMarkets;
   }

   
   
   /**
    * <p>Validate "accounts" attribute of c_product_setup_doc
    */
   public void validateAccounts(com.hp.cks.concentra.core.session.ConcentraSession session,String [] attributeValues)
   throws ValidationException
   {
      // getAccountsListId is not declared in this class, so it is inherited from the superclass
      // chain.
      simpleRepeaterCharAttributeFromListCheck (session, attributeValues, getAccountsListId(), "Accounts", true);
   }
   
   
   
   /**
    * <p>Validate "marketing_teams" attribute of c_product_setup_doc
    */
   public void validateMarketingTeams(com.hp.cks.concentra.core.session.ConcentraSession session, String [] attributeValues) 
   throws ValidationException
   {
      // As with accounts, the list id comes from an inherited getter.
      simpleRepeaterCharAttributeFromListCheck (session, attributeValues, getMarketingTeamsListId(), "Marketing Teams", true);
   }


   
   /**
    * <p>Validate "origin_countries" attribute of c_product_setup_doc
    */
   public void validateOriginCountries(com.hp.cks.concentra.core.session.ConcentraSession session,String [] attributeValues) 
   throws ValidationException
   {
      // Values are checked against the rows of the c_origin_countries query.
      simpleRepeaterCharAttributeFromListCheck (session, attributeValues, getOriginCountriesListId(), "Origin Countries", true);
   }


   
   /**
    * <p>Validate "product_markets" attribute of c_product_setup_doc
    */
   public void validateProductMarkets(com.hp.cks.concentra.core.session.ConcentraSession session, String [] attributeValues) 
   throws ValidationException
   {
      // Values are checked against the fixed pair Commercial and Retail.
      simpleRepeaterCharAttributeFromListCheck (session, attributeValues, getProductMarketsListId(), "Product Markets", true);
   }

}
