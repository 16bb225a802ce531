/*
 * Supplies the list identifiers and lookup queries for standard marketing documents and checks
 * their attribute values against those lists. Three tables pair each list ID with a query for a
 * reference list (val and label), a query for a relationship list (father and child), or a fixed
 * array of values. Most validate methods are one-line delegations: they fetch a list ID through a
 * getter and pass it, with a display name for the attribute, to a check method inherited from
 * CDocumentValidator. Two methods hold their own logic: validateAudienceDates caps the expiry date
 * by a lifespan in months looked up per document type, and validateActiveCRMProperties rejects
 * newly added values that the list marks inactive before running the ordinary list check.
 */
package com.hp.cks.concentra.core.validation;

import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.common.helper.ReferenceValueBean;
import com.hp.cks.common.helper.RelationshipListBean;
import com.hp.cks.common.helper.RelationshipValueBean;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DateOps;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Calendar;
import java.util.Date;

/**
 * Defines all necessary rules for validation of attributes of Standard Marketing Doc
 *
 */
public class CStandardMarketingDocValidator extends CDocumentValidator {

    /**  list IDs  */
    // GENERIC LIST IDS
    public static final String InventoryPolicies = "CStandardMarketingDocInventoryPolicies";
    /**
     * Its query also selects UPPER(extra_property_name) as a third column and orders by it, so
     * names come back in case-insensitive order.
     */
    public static final String ExtraPropertyNames = "CStandardMarketingDocExtraPropertyNames";
    /**
     * The distinct join returns only languages linked to the c_standard_marketing_doc content
     * class, sorted by label.
     */
    public static final String Language = "CStandardMarketingDocLanguages";

    // LIFE CYCLE
    public static final String DisclosureLevel = "CStandardMarketingDocDisclosureLevel";
    /**
     * Reads the same table and rows as DisclosureLevel, but its label column is disclosure_order,
     * so this list maps each level to its order value rather than to a display text.
     */
    public static final String DisclosureLevelOrder = "CStandardMarketingDocDisclosureLevelOrder";
    /**
     * document_type is also the father column of several relationship lists below, so the values
     * allowed here are the keys for pub media, pub vendor and lifespan lookups.
     */
    public static final String DocumentTypes = "CStandardMarketingDocDocumentType";
      // c_document_type_lifespans
    public static final String DocumentTypeLifespanRelationship = "CStandardMarketingDocDocumentTypeLifespanRelationship";
      // c_audiences
    public static final String AudiencesMinDisclosureLevelRelationship = "CStandardMarketingDocAudiencesMinDisclosureLevelRelationship";

    // ORGANIZATION
    public static final String PubControllersOtherLocationcodes = "CStandardMarketingDocPubControllersOtherLocationcodes";

    // DELIVERY
    public static final String PubPageSizes = "CStandardMarketingDocPubPageSizes";
    /**
     * For pub units, val is the unit code and label is the unit name, so a stored code is shown by
     * its name.
     */
    public static final String PubUnits = "CStandardMarketingDocPubUnits";
    /**
     * The label comes from display_value, so what a user sees can differ from the stored vendor
     * key.
     */
    public static final String PubVendors = "CStandardMarketingDocPubVendors";
    /**
     * Its query lists the child column first; the aliases father and child, not column position,
     * mark which value is the parent.
     */
    public static final String DocumentTypePubMediaRelationship = "CStandardMarketingDocDocumentTypePubMediaRelationship";
      //c_pub_medias
    public static final String DocumentTypePubVendorRelationship = "CStandardMarketingDocDocumentTypePubVendorRelationship";
      // c_pubv_document_types
    public static final String PubVendorRetailAccountsRelationship = "CStandardMarketingDocPubVendorRetailAccountsRelationship";
      // c_pub_retail_accounts
    public static final String PubMediaOrderLimitRelationship = "CStandardMarketingDocPubMediaOrderLimitRelationship";
      // c_pub_media_order_limits
    public static final String PubVendorRegionRelationship = "CStandardMarketingDocPubVendorRegionRelationship";
      // c_pubv_regions
    public static final String PubVendorRestrictionRelationship = "CStandardMarketingDocPubVendorRestrictionRelationship";
      // c_pubv_restrictions
    public static final String PubVendorInitialAirQuantities = "CStandardMarketingDocPubVendorInitialAirQuantities";
      // c_pub_initial_air_quantities
    public static final String PubManagers = "CStandardMarketingDocPubManagers";
    /**
     * Holds the users in the groups named by c_cmg.controller_group whose ed_sync_status is OK.
     * PubControllersOtherLocationcodes is a separate list whose query keeps users with at least
     * one non-empty pub_other_locationcodes value.
     */
    public static final String PubControllers = "CStandardMarketingDocPubControllers";

    // BASIC DATA
    public static final String BusinessFunctions = "CStandardMarketingDocBusinessFunctions";
    /**
     * In referenceListInfo, every list from BusinessFunctions through MarketingPrograms selects a
     * status column and carries a trailing "true" entry; these are the lists the CRM validate
     * methods pass to validateActiveCRMProperties, which asks them for inactive values.
     */
    public static final String BuyerRoles = "CStandardMarketingDocBuyerRoles";
    public static final String CustomerSegments = "CStandardMarketingDocCustomerSegments";
    public static final String Customers = "CStandardMarketingDocCustomers";
    public static final String EmployeeCounts = "CStandardMarketingDocEmployeeCounts";
    public static final String IndustrySegments = "CStandardMarketingDocIndustrySegments";
    public static final String IndustryVerticals = "CStandardMarketingDocIndustryVerticals";
    public static final String ItBudgets = "CStandardMarketingDocItBudgets";
    public static final String JobResponsibilities = "CStandardMarketingDocJobResponsibilities";
    public static final String OfficeCounts = "CStandardMarketingDocOfficeCounts";
    public static final String OperatingSystems = "CStandardMarketingDocOperatingSystems";
    public static final String PartnerSegments = "CStandardMarketingDocPartnerSegments";
    public static final String Partners = "CStandardMarketingDocPartners";
    public static final String WebNewsletters = "CStandardMarketingDocWebnewsletters";
    public static final String TechnicalityLevels = "CStandardMarketingDocTechnicalityLevels";
    public static final String MarketingPrograms = "CStandardMarketingDocMarketingPrograms";
    /**
     * Its query aliases region as label and language_code as val and has no order by; it returns
     * only the distinct pairs present in c_pub_suffixes whose region and language also exist in
     * c_regions and c_languages.
     */
    public static final String LanguageRegionValidCombinations = "CStandardMarketingDocLanguageRegionValidCombinations";
    /**
     * Unlike the CRM lists, this query selects no status column, so its values are checked only
     * for membership.
     */
    public static final String ContentTypes = "CStandardMarketingDocContentTypes";

    /**
     * These three IDs use the CBaseObject prefix rather than CStandardMarketingDoc, yet their
     * queries are registered in this class's referenceListInfo table.
     */
    public static final String BusinessIssue = "CBaseObjectBusinessIssue";
    public static final String MarketTechnologyTrend = "CBaseObjectMarketingTechnologyTrend";
    public static final String ClientType = "CBaseObjectClientType";

    /**
     * Built from c_organization with organization as father and business_unit as child, sorted by
     * organization and then business unit.
     */
    public static final String OrganizationRelationship = "CStandardMarketingDocOrganizationRelationship";
    /**
     * Same pairs as OrganizationRelationship, except that the query drops the two business units
     * named in its not in clause.
     */
    public static final String OrganizationRelationshipc = "CStandardMarketingDocOrganizationRelationshipc";
    /**
     * A flat reference list of business units read from the same c_organization table the
     * organization relationships use.
     */
    public static final String BusinessUnit = "CStandardMarketingDocBusinessUnit";

    /** information needed to build the reference & relationship lists */
    public static final String referenceListInfo[][] = {
      {ExtraPropertyNames, "select extra_property_name as val, extra_property_name as label, UPPER(extra_property_name) from dm_dbo.c_extra_property_names where content_class='c_standard_marketing_doc' order by 3"},
      {Language, "select distinct d.language_code as val, language_label as label from dm_dbo.c_languages l, dm_dbo.c_content_class_languages d where d.language_code=l.language_code and content_class='c_standard_marketing_doc' order by 2"},
      {DisclosureLevelOrder, "select disclosure_level as val, disclosure_order as label from dm_dbo.c_disclosure_levels where content_class='c_standard_marketing_doc' order by i_position"},
      {ClientType, "select client_type as val, client_type as label from dm_dbo.c_client_type order by i_position"},
      {DisclosureLevel, "select disclosure_level as val, disclosure_level as label from dm_dbo.c_disclosure_levels where content_class='c_standard_marketing_doc' order by i_position"},
      {DocumentTypes, "select distinct document_type as val, document_type as label from dm_dbo.c_document_types where content_class='c_standard_marketing_doc' order by 1"},
      {PubControllersOtherLocationcodes, "select distinct user_name as val, pub_other_locationcodes as label from c_user where any pub_other_locationcodes is not nullstring"},
      {PubPageSizes, "select pub_page_size as val, pub_page_size as label from dm_dbo.c_pub_page_sizes order by i_position"},
      {PubUnits, "select pub_unit_code as  val, pub_unit_name as label from dm_dbo.c_pub_units order by i_position"},
      {PubVendors, "select pub_vendor as  val, display_value as label from dm_dbo.c_pub_vendors order by i_position"},
      {PubVendorInitialAirQuantities, "select pub_vendor as val, initial_air_quantity as label, default_value_flag as label_suffix from dm_dbo.c_pub_initial_air_quantities order by 1,2"},
      {BusinessFunctions, "select business_function_code as val, business_function_name as label, status as status from dm_dbo.c_business_functions order by i_position", "true"},
      {BuyerRoles, "select buyer_role_code as val, buyer_role_name as label, status as status from dm_dbo.c_buyer_roles order by i_position", "true"},
      {CustomerSegments, "select customer_segment_code as val, customer_segment_name as label, status as status from dm_dbo.c_customer_segments order by i_position", "true"},
      {Customers, "select customer_code as val, customer_name as label, status as status from dm_dbo.c_customers order by i_position", "true"},
      {EmployeeCounts, "select employee_count_code as val, employee_count_name as label, status as status from dm_dbo.c_employee_counts order by i_position", "true"},
      {IndustrySegments, "select industry_segment_code as val, industry_segment_name as label, status as status from dm_dbo.c_industry_segments order by i_position", "true"},
      {IndustryVerticals, "select industry_vertical_code as val, industry_vertical_name as label, status as status from dm_dbo.c_industry_verticals order by i_position", "true"},
      {ItBudgets, "select it_budget_code as val, it_budget_name as label, status as status from dm_dbo.c_it_budgets order by i_position", "true"},
      {JobResponsibilities, "select job_responsibility_code as val, job_responsibility_name as label, status as status from dm_dbo.c_job_responsibilities order by i_position", "true"},
      {OfficeCounts, "select office_count_code as val, office_count_name as label, status as status from dm_dbo.c_office_counts order by i_position", "true"},
      {OperatingSystems, "select operating_system_code as val, operating_system_name as label, status as status from dm_dbo.c_operating_systems order by i_position", "true"},
      {PartnerSegments, "select partner_segment_code as val, partner_segment_name as label, status as status from dm_dbo.c_partner_segments order by i_position", "true"},
      {Partners, "select partner_code as val, partner_name as label, status as status from dm_dbo.c_partners order by i_position", "true"},
      {WebNewsletters, "select web_newsletter_code as val, web_newsletter_name as label, status as status from dm_dbo.c_web_newsletters order by i_position", "true"},
      {TechnicalityLevels, "select technicality_level_code as val, technicality_level_name as label, status as status from dm_dbo.c_technicality_levels order by i_position", "true"},
      {MarketingPrograms, "select marketing_program_code as val, marketing_program_name as label, status as status from dm_dbo.c_marketing_programs order by i_position", "true"},
      {LanguageRegionValidCombinations, "select distinct p.region as label, p.language_code as val from  dm_dbo.c_pub_suffixes p, dm_dbo.c_languages l, dm_dbo.c_regions r where p.region = r.region and  p.language_code = l.language_code "},
      {ContentTypes, "select content_type as val, content_type as label from dm_dbo.c_content_type order by i_position"},
      {BusinessIssue, "select business_issue as val, business_issue as label from dm_dbo.c_business_issue order by i_position"},
      {PubManagers, "select user_name as val, user_name as label from c_user where user_name in (select i_all_users_names from dm_group where group_name in (select pub_manager_group from c_cmg)) and ed_sync_status = 'OK' order by 1"},
      {PubControllers, "select user_name as val, user_name as label  from c_user where user_name in (select i_all_users_names from dm_group where group_name in (select controller_group from c_cmg)) and ed_sync_status = 'OK' order by 1"},
      {MarketTechnologyTrend, "select market_technology_trend as val, market_technology_trend as label from dm_dbo.c_market_technology_trend order by i_position"},
      {BusinessUnit, "select business_unit as val, business_unit as label from dm_dbo.c_organization order by i_position"},
    };

    /**
     * Each row pairs a relationship list ID with a query whose columns are aliased father and
     * child; several queries list the child first. The relationship checks later in this class
     * pass a father value (document type, region or vendor) as their last argument.
     */
    public static final String relationshipListInfo[][] = {
      {DocumentTypePubMediaRelationship, "select pub_media as child, document_type as father from dm_dbo.c_pub_medias order by 2,1"},
      {DocumentTypePubVendorRelationship, "select document_type as father, pub_vendor as child from dm_dbo.c_pubv_document_types order by i_position"},
      {PubVendorRetailAccountsRelationship, "select pub_retail_account as child, pub_vendor as father from  dm_dbo.c_pub_retail_accounts order by i_position"},
      {PubMediaOrderLimitRelationship, "select pub_media as father, order_limit as child from dm_dbo.c_pub_media_order_limits"},
      {PubVendorRegionRelationship, "select region as father, pub_vendor as child from  dm_dbo.c_pubv_regions order by i_position"},
      {PubVendorRestrictionRelationship, "select pubv_restriction as child, pub_vendor as father from  dm_dbo.c_pubv_restrictions order by i_position"},
      {DocumentTypeLifespanRelationship, "select document_type as father, lifespan as child from dm_dbo.c_document_type_lifespans where content_class='c_standard_marketing_doc'"},
      {AudiencesMinDisclosureLevelRelationship, "select distinct audience  as father,min_disclosure_level as child,i_position from dm_dbo.c_audiences where content_class='c_standard_marketing_doc' order by i_position"},
      { OrganizationRelationship, "select distinct organization as father, business_unit as child from dm_dbo.c_organization order by 1,2" },
      { OrganizationRelationshipc, "select distinct organization as father, business_unit as child from c_organization " +
                                    " where business_unit not in ('ProCurve','StorageWorks Division') order by 1,2" }
    };

    /**
     * Holds lists whose values are fixed in code rather than queried; its only entry gives
     * InventoryPolicies five allowed strings.
     */
    public static final Object staticListInfo[][] =
    {
      {InventoryPolicies, new String[] {
        "inventory and web",
        "inventory only",
        "web only",
        "pod for all",
        "pod for hp employees only"
        }}
    };

     /**
     * CStandardMarketingDocValidator
     */
    CStandardMarketingDocValidator() {
    }

    // OVERRIDING METHODS OF CDocumentValidator (management of list IDs)

    @Override
    public String getDocumentTypeRelationshipListId() {
       // Returns an ID that is not one of this class's constants and has no entry in the tables
       // above.
       return "CDocumentDocTypesDetailsRelationship";
    }

    @Override
    public String getDocumentTypeListId() {
       return DocumentTypes;
    }

    /**
     * getLanguageListId
     *
     * @return String
     */
    @Override
    public String getLanguageListId() {
        return Language;
    }

    /**
     * getDisclosureLevelListId
     *
     * @return String
     */
    @Override
    public String getDisclosureLevelListId() {
        return DisclosureLevel;
    }

    /**
     * Overrides like this one let CDocumentValidator code reach this class's lists through the
     * same getter names it declares.
     */
    @Override
    public String getDisclosureLevelOrderListId() {
        return DisclosureLevelOrder;
    }

    public String getClientTypeListId() {
        return ClientType;
    }

    @Override
    public String getAudiencesMinDisclosureLevelRelationshipListId() {
        return AudiencesMinDisclosureLevelRelationship;
    }

    /**
     * getExtraPropertyNamesListId
     *
     * @return String
     */
    @Override
    public String getExtraPropertyNamesListId() {
        return ExtraPropertyNames;
    }


    /**
     * Points at the fixed array in staticListInfo, not at a query.
     */
    public String getInventoryPoliciesListId() {
        return InventoryPolicies;
    }

    /**
     * The label here is pub_other_locationcodes, so each user name maps to that user's location
     * codes.
     */
    public String getPubControllersOtherLocationcodesListId() {
        return PubControllersOtherLocationcodes;
    }

    public String getPubPageSizesListId() {
        return PubPageSizes;
    }

    public String getPubUnitsListId() {
        return PubUnits;
    }

    public String getPubVendorsListId() {
        return PubVendors;
    }

    /**
     * The getters from here to getPubVendorInitialAirQuantities drop the ListId suffix; all but
     * the last return relationship IDs.
     */
    public String getDocumentTypePubMediaRelationship() {
        return DocumentTypePubMediaRelationship;
    }

    public String getDocumentTypePubVendorRelationship() {
        return DocumentTypePubVendorRelationship;
    }

    public String getPubVendorRetailAccountsRelationship() {
        return PubVendorRetailAccountsRelationship;
    }

    public String getPubMediaOrderLimitRelationship() {
        return PubMediaOrderLimitRelationship;
    }

    public String getPubVendorRegionRelationship() {
        return PubVendorRegionRelationship;
    }

    public String getPubVendorRestrictionRelationship() {
        return PubVendorRestrictionRelationship;
    }

    /**
     * Returns a reference list whose query adds default_value_flag as label_suffix and orders by
     * vendor and then quantity.
     */
    public String getPubVendorInitialAirQuantities() {
        return PubVendorInitialAirQuantities;
    }

    public String getBusinessFunctionsListId() {
        return BusinessFunctions;
    }

    public String getBuyerRolesListId() {
        return BuyerRoles;
    }

    public String getCustomerSegmentsListId() {
        return CustomerSegments;
    }

    public String getCustomersListId() {
        return Customers;
    }

    public String getEmployeeCountsListId() {
        return EmployeeCounts;
    }

    public String getIndustrySegmentsListId() {
        return IndustrySegments;
    }

    public String getIndustryVerticalsListId() {
        return IndustryVerticals;
    }

    public String getItBudgetsListId() {
        return ItBudgets;
    }

    public String getJobResponsibilitiesListId() {
        return JobResponsibilities;
    }

    public String getOfficeCountsListId() {
        return OfficeCounts;
    }

    public String getOperatingSystemsListId() {
        return OperatingSystems;
    }

    public String getPartnerSegmentsListId() {
        return PartnerSegments;
    }

    public String getPartnersListId() {
        return Partners;
    }

    public String getWebNewslettersListId() {
        return WebNewsletters;
    }

    public String getTechnicalityLevelsListId() {
        return TechnicalityLevels;
    }

    public String getMarketingProgramsListId() {
        return MarketingPrograms;
    }

    public String getLanguageRegionValidCombinationsListId() {
        return LanguageRegionValidCombinations;
    }

    /**
     * Despite the ListId name, returns a relationship ID; validateAudienceDates loads it as a
     * relationship list of document type to lifespan in months.
     */
    public String getDocumentTypeLifespanListId() {
        return DocumentTypeLifespanRelationship;
    }


    // extended methods

    /**
     * getContentTypesListId
     *
     * @return String
     */
    public String getContentTypesListId() {
        return ContentTypes;
    }

    public String getBusinessIssueListId() {
        return BusinessIssue;
    }

    public String getPubManagerListId() {
        return PubManagers;
    }

    public String getPubControllerListId() {
        return PubControllers;
    }

    public String getMarketTechnologyTrendListId() {
        return MarketTechnologyTrend;
    }


    /**
    * getOrganizationRelationshipListId
    *
    * @return String
    */
   public String getOrganizationRelationshipListId() {
       return OrganizationRelationship;
   }
   /**
    * Returns the flat business unit list, while getOrganizationRelationshipListId returns the
    * organization to business unit pairs from the same table.
    */
   public String getBusinessUnitListId(){
    	return BusinessUnit;
    }

    /*
     **************************************************************************************
     *        ATTRIBUTE VALIDATION METHODS
     **************************************************************************************
     */

    /**
     * Validates what Content Types it can be chosen.
     *
     * @param session connection to the Documentum server
     * @param values Array ['product','service', ... ]
     * @throws ValidationException if an invalid value is found
     */

    public void validateContentTypes(ConcentraSession session, String[] values) throws ValidationException{
        // Only membership in the ContentTypes list is checked, because that list carries no status
        // column and so no inactive values to reject.
        simpleRepeaterCharAttributeFromListCheck(session, values, getContentTypesListId(),
                                                "Content Type", true);
    }

    /**
     * Validates what Business Issues can be chosen.
     *
     * @param session connection to the Documentum server
     * @param values Array ['outsourcing', 'financing', ... ]
     * @throws ValidationException if an invalid value is found
     */

    public void validateBusinessIssue(ConcentraSession session, String[] values) throws ValidationException{
        simpleRepeaterCharAttributeFromListCheck(session, values, getBusinessIssueListId(),
                                                "Business Issue", true);
    }

    /**
     * Validates what Market Technology Options can be chosen.
     *
     * @param session connection to the Documentum server
     * @param values Array ['computers', 'identity managmenent', ... ]
     * @throws ValidationException if an invalid value is found
     */

    public void validateMarketTechnologyTrend(ConcentraSession session, String[] values) throws ValidationException{
        simpleRepeaterCharAttributeFromListCheck(session, values, getMarketTechnologyTrendListId(),
                                                "Market Technology Trend", true);
    }

    /**
     * Validates what PUB Manager options can be chosen.
     *
     * @param session connection to the Documentum server
     * @param values   Array ['any pub user', ... ]
     * @throws ValidationException if an invalid value is found
     */
    public void validatePubManagers(ConcentraSession session, String[] values) throws ValidationException {
        // The allowed values are the user names currently in a pub manager group with
        // ed_sync_status OK, so a user who leaves the group no longer passes.
        simpleRepeaterCharAttributeFromListCheck(session, values, getPubManagerListId(),  "Pub Manager", true);
    }

    /**
     * Validates what PUB Controller options can be chosen.
     *
     * @param session connection to the Documentum server
     * @param values   Array ['any pub user', ... ]
     * @throws ValidationException if an invalid value is found
     */
    public void validatePubControllers(ConcentraSession session, String[] values) throws ValidationException {
        // Checked against users in the controller groups, not against
        // PubControllersOtherLocationcodes.
        simpleRepeaterCharAttributeFromListCheck(session, values, getPubControllerListId(),  "Pub Controller", true);
    }


    /**
     * docType is passed as the last argument, and in DocumentTypePubMediaRelationship
     * document_type is the father column, so the pub media is looked up among that type's
     * children.
     */
    public void validatePubMedia(ConcentraSession session, String docType, String pubMedia) throws ValidationException {
        checkSingleStringAgainstRelationshipListBean(session, pubMedia, getDocumentTypePubMediaRelationship(), true,
                                               "Pub Media", false, docType);
    }

    /**
     * Checked against the PubPageSizes list, read in i_position order.
     */
    public void validatePubPageSize(ConcentraSession session, String s) throws ValidationException {
        simpleSingleCharAttributeFromListCheck(session, s, getPubPageSizesListId(), true, "Pub Page Size");
    }
    
    /**
     * Each vendor is checked twice, first with documentType as the father in the document type to
     * vendor pairs, then with region as the father in the region to vendor pairs.
     */
    public void validatePubVendors(ConcentraSession session, String documentType, String region, String[] vendors) throws ValidationException {
        checkRepeatingStringAgainstRelationshipListBean(session, vendors, getDocumentTypePubVendorRelationship(),
                                                        "Pub Vendors", true, false, false, documentType);
        // Runs only if the document type check passed, so a vendor failing both is reported for
        // the document type.
        checkRepeatingStringAgainstRelationshipListBean(session, vendors, getPubVendorRegionRelationship(),
                                                        "Pub Vendors", true, false, false, region);
    }

    /**
     * Values must be among the five strings fixed in staticListInfo.
     */
    public void validateInventoryPolicies(ConcentraSession session, String[] values) throws ValidationException {
        simpleRepeaterCharAttributeFromListCheck(session, values, getInventoryPoliciesListId(), "Inventory Policies", true);
    }


    /**
     * checking pairs: pub vendor - restriction
     *
     * @param vendors array of pub vendor names
     * @param restrictions array of restriction names
     */
    public void validateRestrictions(ConcentraSession session, String[] vendors, String[] restrictions) throws ValidationException {
         // A null vendors array skips every check; restrictions is read only inside this branch.
         if (vendors != null) {
           // vendors and restrictions are parallel arrays matched by index, so restrictions needs
           // at least as many entries as vendors or the read below throws
           // ArrayIndexOutOfBoundsException.
           for(int i=0; i<vendors.length; i++) {
                  String vendor = vendors[i];
                  String restriction = restrictions[i];

                  // The vendor at the same index is passed as the father, so each restriction is
                  // checked only against that vendor's rows in PubVendorRestrictionRelationship.
                  checkSingleStringAgainstRelationshipListBean(session, restriction, getPubVendorRestrictionRelationship(),
                                               true, "Pub Vendor Restriction", false, vendor);
           }
        }
    }

    public void validatePubRetailAccounts(ConcentraSession session, String[] sa) throws ValidationException  {
        // Passes null where the other relationship checks pass a father value, so no vendor is
        // given for the retail accounts.
        checkRepeatingStringAgainstRelationshipListBean(session, sa, getPubVendorRetailAccountsRelationship(),
                                                        "Pub Retail Accounts", true, false, false, null);
    }

     // CRM business rules

    public void validateBusinessFunctions(ConcentraSession session, String[] oldValues, String[] newValues) throws ValidationException {
        // Each CRM validator below follows this pattern: it passes its own list ID and display
        // name, and the old values let values already stored stay even if they have since become
        // inactive.
        validateActiveCRMProperties(session, oldValues, newValues, getBusinessFunctionsListId(), "Business Functions");
    }

    public void validateBuyerRoles(ConcentraSession session, String[] oldValues, String[] newValues) throws ValidationException {
        validateActiveCRMProperties(session, oldValues, newValues, getBuyerRolesListId(), "Buyer Roles");
    }

    public void validateCustomerSegments(ConcentraSession session, String[] oldValues, String[] newValues) throws ValidationException {
        validateActiveCRMProperties(session, oldValues, newValues, getCustomerSegmentsListId(), "Customer Segments");
    }

    public void validateCustomers(ConcentraSession session, String[] oldValues, String[] newValues) throws ValidationException {
        validateActiveCRMProperties(session, oldValues, newValues, getCustomersListId(), "Customers");
    }

    public void validateEmployeeCounts(ConcentraSession session, String[] oldValues, String[] newValues) throws ValidationException {
        validateActiveCRMProperties(session, oldValues, newValues, getEmployeeCountsListId(), "Employee Counts");
    }

    public void validateIndustrySegments(ConcentraSession session, String[] oldValues, String[] newValues) throws ValidationException {
        validateActiveCRMProperties(session, oldValues, newValues, getIndustrySegmentsListId(), "Industry Segments");
    }

    public void validateIndustryVerticals(ConcentraSession session, String[] oldValues, String[] newValues) throws ValidationException {
        validateActiveCRMProperties(session, oldValues, newValues, getIndustryVerticalsListId(), "Industry Verticals");
    }

    public void validateItBudgets(ConcentraSession session, String[] oldValues, String[] newValues) throws ValidationException {
        validateActiveCRMProperties(session, oldValues, newValues, getItBudgetsListId(), "IT Budgets");
    }

    public void validateJobResponsibilities(ConcentraSession session, String[] oldValues, String[] newValues) throws ValidationException {
        validateActiveCRMProperties(session, oldValues, newValues, getJobResponsibilitiesListId(), "Job Responsibilities");
    }

    public void validateOfficeCounts(ConcentraSession session, String[] oldValues, String[] newValues) throws ValidationException {
        validateActiveCRMProperties(session, oldValues, newValues, getOfficeCountsListId(), "Office Counts");
    }

    public void validateOperatingSystems(ConcentraSession session, String[] oldValues, String[] newValues) throws ValidationException {
        validateActiveCRMProperties(session, oldValues, newValues, getOperatingSystemsListId(), "Operating Systems");
    }

    public void validatePartnerSegments(ConcentraSession session, String[] oldValues, String[] newValues) throws ValidationException {
        validateActiveCRMProperties(session, oldValues, newValues, getPartnerSegmentsListId(), "Partner Segments");
    }

    public void validatePartners(ConcentraSession session, String[] oldValues, String[] newValues) throws ValidationException {
        validateActiveCRMProperties(session, oldValues, newValues, getPartnersListId(), "Partners");
    }

    public void validateWebNewsletters(ConcentraSession session, String[] oldValues, String[] newValues) throws ValidationException {
        validateActiveCRMProperties(session, oldValues, newValues, getWebNewslettersListId(), "Web Newsletters");
    }

    public void validateTechnicalityLevels(ConcentraSession session, String[] oldValues, String[] newValues) throws ValidationException {
        validateActiveCRMProperties(session, oldValues, newValues, getTechnicalityLevelsListId(), "Technicality Levels");
    }

    public void validateMarketingPrograms(ConcentraSession session, String[] oldValues, String[] newValues) throws ValidationException {
        validateActiveCRMProperties(session, oldValues, newValues, getMarketingProgramsListId(), "Marketing Programs");
    }


    /**
     * Validates that start_date+maximum_lifespan are not greater than audience expiry date.
     * Validates that expiry date is after release date.
     *
     * @param session
     * @param docType  the primary document type of the object
     * @param startDate  the audience release date
     * @param endDate the audience expiry date
     * @throws ValidationException if the range limit is surpassed.
     */
    public void validateAudienceDates(ConcentraSession session, String docType, Date startDate, Date endDate) throws ValidationException {

      // 0. if end_date < start_date, error
      if (endDate.before(startDate)) {
          // This check runs before a past release date is replaced by today, so it compares the
          // dates exactly as given; a null startDate or endDate throws NullPointerException here.
          throw new ValidationException(SessionLog.log("Failed in validation of audience dates. Expiry date must be after release date.", -2, null,
                                                       this.getClass().getName()));
      }

      // 1. load relationship list of document type lifespans
      String localDocTypeLifespanRel = getDocumentTypeLifespanListId();
      // Loads the document type to lifespan pairs; each child is a number of months.
      RelationshipListBean rel = GeneralValidator.getRelationshipList(session, localDocTypeLifespanRel);

      // 2. retrieve life span
      String endDateAsStr = DateOps.formatDate(endDate, "dd-MMM-yyyy");
      // cal1 starts at the release date and is moved forward by the lifespan to give the latest
      // allowed expiry; cal2 holds the expiry date.
      Calendar cal1 = Calendar.getInstance();
      Calendar cal2 = Calendar.getInstance();

      // a release date in the past is counted from today
      if (startDate.before(new Date())) {
        // Replacing a past release date with the current moment makes the lifespan count from
        // today.
        startDate = new Date();
      }
      cal1.setTime(startDate);
      cal2.setTime(endDate);
      boolean docTypeFound = false;
      // Every row is scanned, not only the first match; if several rows share the document type,
      // each adds its months to the same cal1, so the limits add up.
      for(int i=0; i<rel.size(); i++) {
        RelationshipValueBean val = (RelationshipValueBean) rel.elementAt(i);
        String currentDocType = val.getParent();
        String maxLifespan = val.getChild();
        // A null docType never matches, which sends the check to the 12-month default below.
        if (currentDocType.equals(docType)) {
          docTypeFound = true;
          // The child value is parsed as an integer, so a non-numeric lifespan throws
          // NumberFormatException.
          cal1.add(Calendar.MONTH, new Integer(maxLifespan).intValue());
          // Formatting to dd-MMM-yyyy drops the time of day, so the string comparison below works
          // on calendar days.
          String startDateAsStr = DateOps.formatDate(cal1.getTime(), "dd-MMM-yyyy");
          SessionLog.log("Start date + maximum lifespan <" + maxLifespan + "> = " + startDateAsStr, 2, null,
                                                       this.getClass().getName());
      // Sits inside the loop, so the expiry date is logged once for each matching row.
      SessionLog.log("Expiry date = " + endDateAsStr, 2, null,
                                                       this.getClass().getName());
          // An expiry on the same calendar day as the limit passes even if its time is later.
          // Example: release today, lifespan 6; the limit is six months from now, an expiry later
          // on that day passes, and an expiry one day later fails.
          if (!startDateAsStr.equals(endDateAsStr)  && cal2.after(cal1)) {
            throw new ValidationException(SessionLog.log("Failed in validation of audience dates. Maximum lifespan for document type <" + docType + "> exceeded.", -2, null,
                                                       this.getClass().getName()));
          }
        }
      }
      // and if doc type is not found 12 months
      if (!docTypeFound) {
        // With no row for the document type, cal1 still holds the release date or today, and the
        // limit becomes 12 months from it.
        cal1.add(Calendar.MONTH, 12);
        String startDateAsStr = DateOps.formatDate(cal1.getTime(), "dd-MMM-yyyy");
          // Uses the same same-day rule as the loop, so an expiry on the 12-month day itself
          // passes.
          if (!startDateAsStr.equals(endDateAsStr)  && cal2.after(cal1)) {
            throw new ValidationException(SessionLog.log("Failed in validation of audience dates. There is no lifespan defined for document type <" + docType + "> and then lifespan should not exceed 12 months", -2, null,
                                                       this.getClass().getName()));
          }
      }
    }

    /**
     * Checks if all CRM attributes are active and throws exceptions if inactive values are pre-set
     * It is used for multiple value attributes
     *
     * @param session connection to the Documentum server
     * @param oldValues those have been set previously; if they are null, it is a new object
     * @param newValues pre-set values
     * @param listName name of the Concentra list
     * @param attrName name of the attribute being validated
     * @throws ValidationException if one of the attr values is inactive
     */

    public void validateActiveCRMProperties(ConcentraSession session, String[] oldValues, String[] newValues,
        String listName, String attrName) throws ValidationException {

        // With null or empty newValues the inactive scan is skipped, but the list check at the end
        // still runs.
        if (newValues != null && newValues.length > 0) {
          // Only the values whose status marks them inactive are kept, so the scan below compares
          // each new value with that subset.
          ReferenceListBean inactiveList = GeneralValidator.getReferenceList(session, listName).getInactiveValues();
          for (int i = 0; i < newValues.length; i++) {
            String currentVal = newValues[i];
            // Values already present in oldValues skip the inactive scan. Example: old [A], new
            // [A, B], both inactive: A is kept, and B throws.
            if (!StringOps.inArray(oldValues, currentVal)) {
              for (int j = 0; j < inactiveList.size(); j++) {
                String inactiveVal = ((ReferenceValueBean) inactiveList.elementAt(j)).getVal();
                // Comparison is exact and case-sensitive on the stored val, not on the label.
                if (currentVal.equals(inactiveVal)) {
                  // The error message shows the label rather than the code, so the user sees the
                  // name shown in the list.
                  String inactiveLabel = ((ReferenceValueBean) inactiveList.elementAt(j)).getLabel();
                  throw new ValidationException(SessionLog.log("Failed in validation of attribute " + attrName + ". Value <" + inactiveLabel +
                                                               "> is inactive and therefore can not be added to " + attrName, -2, null,
                                                               this.getClass().getName()));
                }
              }
            }
          }
        }
        // Runs after the inactive scan, so every new value, old or added, must still belong to the
        // list.
        simpleRepeaterCharAttributeFromListCheck(session, newValues, listName, attrName, true);
    }

}
