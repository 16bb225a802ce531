/*
 * Checks support-document attribute values against controlled lists and relationships read from
 * the repository. Two static tables pair each list id with the DQL query that fills it: reference
 * rows carry val and label columns, relationship rows carry father and child columns. Getters hand
 * these ids to the validate methods. Each validate method picks a list id and an attribute label
 * and delegates to a local or inherited check helper, which fetches the list through
 * GeneralValidator and throws a ValidationException built from the SessionLog.log message when a
 * value is rejected. Collection associated content also queries the repository once per matching
 * entry, and business defined properties are checked against maps from BizDefinedProperty.
 */
package com.hp.cks.concentra.core.validation;

import com.seldevia.fc.client.IDfCollection;
import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.common.helper.ReferenceValueBean;
import com.hp.cks.common.helper.RelationshipListBean;
import com.hp.cks.common.helper.RelationshipValueBean;
import com.hp.cks.concentra.core.metadataMgmt.BizDefinedProperty;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Enumeration;
import java.util.HashMap;

public class CSupportDocValidator extends CDocumentValidator{
   
    /**
     * Each id from here down to BDPNameToValueRelationship heads exactly one row of
     * referenceListInfo or relationshipListInfo below, which ties a getter's return value to the
     * query that fills the list. Renaming a constant's value without its row breaks that link.
     */
    public static final String ContentTopics = "CSupportDocContentTopics";
    public static final String PublicationDestinations = "CSupportDocPublicationDestinations";
    public static final String ExtraPropertyNames = "CSupportDocExtraPropertyNames";
    public static final String OriginalSystems = "COriginalSystems";
    public static final String Language = "CSupportDocLanguages";
    public static final String DisclosureLevel = "CSupportDocDisclosureLevel";
    public static final String AudiencesMinDisclosureLevelRelationship = "CSupportDocAudiencesMinDisclosureLevelRelationship";
    public static final String DocumentTypeRelationship = "CSupportDocDocumentTypeRelationships";
    public static final String DocumentTypes = "CSupportDocDocumentTypes";
    public static final String ContentTopicRelationship = "CSupportDocContentTopicRelationships";
    public static final String SoftwareTopics = "CSupportDocSoftwareTopics";
    public static final String UserTaskRelationship = "CSupportDocUserTaskRelationships";
    public static final String UserTaskAndSeqNoRelationship = "CSupportDocUserTaskAndSeqNoRelationships";
    /**
     * The SeqNo relationship ids key their lists by seq_no as father and the item code as child,
     * with the detail text as an extra child_name column. The three component variants map to
     * identical queries on c_components.
     */
    public static final String SymptomAndSeqNoRelationship = "CSupportDocSymptomAndSeqNoRelationship";
    public static final String ContentTopicAndSeqNoRelationship = "CSupportDocContentTopicAndSeqNoRelationship";    
    public static final String ProductFunctionAndSeqNoRelationship = "CSupportDocProductFunctionAndSeqNoRelationship";    
    public static final String MainComponentAndSeqNoRelationship = "CSupportDocMainComponentAndSeqNoRelationship";
    public static final String MinorComponent1AndSeqNoRelationship = "CSupportDocMinorComponent1AndSeqNoRelationship";
    public static final String MinorComponent2AndSeqNoRelationship = "CSupportDocMinorComponent2AndSeqNoRelationship";
    public static final String EnvironmentAndSeqNoRelationship = "CSupportDocEnvironmentAndSeqNoRelationship";  
    
    /**
     * Plain parent/detail relationships used by the detail validators. A detail value passes only
     * when it appears as an active child under the given parent value.
     */
    public static final String ProductFunctionRelationship = "CSupportDocProductFunctionRelationships";
    public static final String SymptomRelationship = "CSupportDocSymptomRelationships";
    public static final String ComponentRelationship = "CSupportDocComponentRelationships";    
    public static final String EnvironmentRelationship = "CSupportDocEnvironmentRelationships";
    
    public static final String ScDivisionCategoryRelationship = "CSupportDocScDivisionCategoryRelationships";    
    public static final String IssueStatuses ="CSupportIssueStatuses";
    public static final String RecommendedActions = "CSupportRecommendedActions";
    public static final String ManualActions = "CSupportManualActions";
    public static final String ServicePrograms = "CSupportServicePrograms";
    public static final String ActionObjectives = "CSupportActionObjectives";
    public static final String ServiceTypes ="CSupportServiceTypes";
    public static final String CostPaidTypes = "CSupportCostPaidTypes";
    public static final String PartStrategies = "CSupportPartStrategies";
    public static final String PartDispositionTypes = "CSupportPartDispositionTypes";
    public static final String PhpNavigations = "CSupportPhpNavigations";
    public static final String PhpNavigationDetails = "CSupportPhpNavigationDetails" ;
    public static final String ColAssociatedContentNames ="CSupportDocColAssociatedContentNames";
    public static final String DocAssociatedContentNames ="CSupportDocDocAssociatedContentNames";
    public static final String FailureCodeDetails = "CSupportFailureCodeDetails";  
    public static final String DocumentESSORegion = "CSupportDocESSORegion";
        
    /**
     * Three groups of business defined property lists on the same table. The first three are
     * unfiltered, the CBaseObject ones keep rows with is_collection_bdp=0, and the CBaseCollection
     * ones keep rows with is_collection_bdp=1. Each group has one list each for name, is_repeating
     * and is_controlled as the val column.
     */
    public static final String BusinessDefinedPropertyNames ="BusinessDefinedPropertiesNames";
    public static final String BusinessDefinedPropertyIsRepeating = "BusinessDefinedPropertiesIsRepeating";
    public static final String BusinessDefinedPropertyIsControlled ="BusinessDefinedPropertiesIsControlled"; 
    public static final String DocBusinessDefinedPropertyNames ="CBaseObjectBusinessDefinedPropertiesNames";
    public static final String DocBusinessDefinedPropertyIsRepeating = "CBaseObjectBusinessDefinedPropertiesIsRepeating";
    public static final String DocBusinessDefinedPropertyIsControlled ="CBaseObjectBusinessDefinedPropertiesIsControlled";
    public static final String ColBusinessDefinedPropertyNames ="CBaseCollectionBusinessDefinedPropertiesNames";
    public static final String ColBusinessDefinedPropertyIsRepeating = "CBaseCollectionBusinessDefinedPropertiesIsRepeating";
    public static final String ColBusinessDefinedPropertyIsControlled ="CBaseCollectionBusinessDefinedPropertiesIsControlled";    
    public static final String CMGIdBusinessDefinedPropertyRelationship ="generalCMGIdBusinessDefinedPropertyRelationship";    
        
    public static final String BDPNameToValueRelationship ="CSupportDocBDPNameToValueRelationship";
    
    /**
     * Unlike the ids above, these head no row of either table in this file. validateUserTask,
     * validateProductFunction, validateContentTopic, validateSymptom, the component validators and
     * validateEnvironments pass them directly as list names instead of going through a getter.
     */
    public static final String MSMUserTasks = "msm_c_user_tasks";
    public static final String MSMPhpNavigations = "msm_c_php_navigations";
    public static final String MSMPhpNavigationDetails ="msm_c_php_navigation_details" ;
    public static final String MSMProductFunctions ="msm_c_product_functions" ;
    public static final String MSMContentTopics = "msm_c_content_topics";
    public static final String MSMSymptoms = "msm_c_symptoms";
    public static final String MSMComponents ="msm_c_components";
    public static final String MSMEnvironments ="msm_c_environments";
        
    /**
     * Reference list definitions: element 0 is the list id, element 1 the DQL that selects the val
     * and label columns, plus status where the list has one. A third element "true" appears
     * exactly on the rows whose query selects status. Queries that lead with lower(...) and order
     * by 1 sort case-insensitively while val and label keep their stored case. Most queries on
     * shared tables restrict to content_class='c_support_doc'.
     */
    public static final String referenceListInfo[][] = 
        {   { ContentTopics , 
            "select distinct content_topic as val, content_topic as label from dm_dbo.c_content_topics order by 1"},
        { PublicationDestinations , 
            "select distinct publication_destination as val, publication_destination as label from dm_dbo.c_publication_destinations where content_class='c_support_doc' order by 1"},
        { ExtraPropertyNames , 
            "select extra_property_name as val, extra_property_name as label, status, UPPER(extra_property_name) from dm_dbo.c_extra_property_names where content_class='c_support_doc' order by 4",
            "true"},  
        { OriginalSystems , 
            "select distinct original_system as val, original_system as label, status from dm_dbo.c_original_systems order by 2",
            "true"},  
        { Language , 
            "select distinct d.language_code as val, language_label as label from dm_dbo.c_languages l, dm_dbo.c_content_class_languages d where d.language_code=l.language_code and content_class='c_support_doc' order by 2"},  
        { DisclosureLevel , 
            "select disclosure_level as val, disclosure_level as label from dm_dbo.c_disclosure_levels where content_class='c_support_doc' order by i_position"},           
        { SoftwareTopics, 
                "select distinct lower(software_topic), software_topic as val, software_topic as label, status from dm_dbo.c_software_topics order by 1",
                "true" },    
        { DocumentTypes , 
            "select distinct document_type as val, document_type as label from dm_dbo.c_document_types where content_class='c_support_doc' order by 1"},
        { IssueStatuses , 
            "select issue_status as val, issue_status as label from dm_dbo.c_issue_statuses order by i_position"},
        { RecommendedActions , 
            "select recommended_action as val, recommended_action as label from dm_dbo.c_recommended_actions order by i_position"},
        { ManualActions , 
            "select manual_action as val, manual_action as label from dm_dbo.c_manual_actions order by i_position"},
        { ServicePrograms , 
            "select service_program as val, service_program as label, status from dm_dbo.c_service_programs order by i_position",
            "true"},
        { ActionObjectives , 
                "select action_objective as val, action_objective as label, status from dm_dbo.c_action_objectives order by i_position",
                "true"},
        { ServiceTypes , 
            "select service_type as val, service_type as label, status from dm_dbo.c_service_types order by i_position",
            "true"},  
        { CostPaidTypes , 
            "select cost_paid_type as val, cost_paid_type as label, status from dm_dbo.c_cost_paid_types order by i_position",
            "true"},                   
        { PartDispositionTypes , 
            "select part_disposition_type as val, part_disposition_type as label from dm_dbo.c_part_disposition_types order by i_position"},          
        { PartStrategies , 
            "select part_strategy as val, part_strategy as label, status from dm_dbo.c_part_strategies order by i_position",
            "true"},    
        { FailureCodeDetails , 
            "select failure_code as val,failure_code as label, status from dm_dbo.c_failure_codes order by i_position",
            "true"},                              
        { DocumentESSORegion , 
            "select distinct region as val, region as label,i_position, status from dm_dbo.c_regions order by i_position,1",
            "true"},         
        { ColAssociatedContentNames , 
            "select associated_content_name as val, associated_content_name as label, status from  dm_dbo.c_associated_content_names where object_level='col' order by 1",
            "true"},    
        { DocAssociatedContentNames , 
            "select associated_content_name as val, associated_content_name as label, status from  dm_dbo.c_associated_content_names where object_level='doc' order by 1",
            "true"},                
                { DocBusinessDefinedPropertyNames , 
            "select distinct lower(property_name), property_name as val, " +
            "property_name as label, status, is_collection_bdp from dm_dbo.c_biz_defined_property_names " +
            "where is_collection_bdp=0 order by 1",
                "true"},
                { DocBusinessDefinedPropertyIsRepeating , "select distinct lower(property_name),is_repeating as val, " +
            "property_name as label, status, is_collection_bdp from dm_dbo.c_biz_defined_property_names " +
            " where is_collection_bdp=0 order by 1",
                "true"},      
                { DocBusinessDefinedPropertyIsControlled , 
            "select distinct lower(property_name), is_controlled as val, " +
            "property_name as label, status, is_collection_bdp from dm_dbo.c_biz_defined_property_names " +
            " where is_collection_bdp=0 order by 1",
                "true"},  
                { ColBusinessDefinedPropertyNames , 
            "select distinct lower(property_name), property_name as val, " +
            "property_name as label, status, is_collection_bdp from dm_dbo.c_biz_defined_property_names " +
            "where is_collection_bdp=1 order by 1",
                "true"},
                { ColBusinessDefinedPropertyIsRepeating , "select distinct lower(property_name),is_repeating as val, " +
            "property_name as label, status, is_collection_bdp from dm_dbo.c_biz_defined_property_names " +
            " where is_collection_bdp=1 order by 1",
                "true"},      
                { ColBusinessDefinedPropertyIsControlled , 
            "select distinct lower(property_name), is_controlled as val, " +
            "property_name as label, status, is_collection_bdp from dm_dbo.c_biz_defined_property_names " +
            " where is_collection_bdp=1 order by 1",
                "true"}, 
                { BusinessDefinedPropertyNames , 
            "select distinct lower(property_name), property_name as val, " +
            "property_name as label, status, is_collection_bdp from dm_dbo.c_biz_defined_property_names " +
            "order by 1",
                "true"},
                { BusinessDefinedPropertyIsRepeating , "select distinct lower(property_name),is_repeating as val, " +
            "property_name as label, status, is_collection_bdp from dm_dbo.c_biz_defined_property_names " +
            "order by 1",
                "true"},      
                { BusinessDefinedPropertyIsControlled , 
            "select distinct lower(property_name), is_controlled as val, " +
            "property_name as label, status, is_collection_bdp from dm_dbo.c_biz_defined_property_names " +
            "order by 1",
                "true"}                             
        }; 
    
    /**
     * Relationship list definitions in the same layout: id, then DQL returning father and child
     * columns, with "true" on exactly the rows whose query selects status. The CMG row reads c_cmg
     * and keeps objects where any value of the repeating biz_defined_property_names attribute
     * differs from a single blank. BDPNameToValueRelationship maps property names as father to
     * allowed values as child.
     */
    public static final String relationshipListInfo[][] = 
        {
                
                { DocumentTypeRelationship , 
            "select distinct document_type as father, document_type_detail as child, status from dm_dbo.c_document_types where content_class='c_support_doc' order by 1,2",
            "true"},
                { ContentTopicRelationship , 
            "select distinct lower(content_topic), lower(content_topic_details), content_topic as father, content_topic_details as child, status from dm_dbo.c_content_topics order by 1,2",
            "true"},     
                { UserTaskRelationship , 
            "select distinct lower(user_task), lower(user_task_detail), user_task as father, user_task_detail as child, status from dm_dbo.c_user_tasks order by 1,2",
            "true"},
                { UserTaskAndSeqNoRelationship , 
            "select seq_no, user_task, seq_no as father, user_task as child, user_task_detail as child_name, status from dm_dbo.c_user_tasks order by 1,2",
            "true"},    
                { SymptomAndSeqNoRelationship , 
                "select seq_no, symptom, seq_no as father, symptom as child, symptom_details as child_name, status from dm_dbo.c_symptoms order by 1,2",
                "true"}, 
                { ContentTopicAndSeqNoRelationship , 
                "select seq_no, content_topic, seq_no as father, content_topic as child, content_topic_details as child_name, status from dm_dbo.c_content_topics order by 1,2",
                "true"},   
                { ProductFunctionAndSeqNoRelationship , 
                "select seq_no, product_function, seq_no as father, product_function as child, product_function_detail as child_name, status from dm_dbo.c_product_functions order by 1,2",
                "true"},                         
                { MainComponentAndSeqNoRelationship , 
                "select seq_no, component, seq_no as father, component as child, component_details as child_name, status from dm_dbo.c_components order by 1,2",
                "true"},                                      
                { MinorComponent1AndSeqNoRelationship , 
                "select seq_no, component, seq_no as father, component as child, component_details as child_name, status from dm_dbo.c_components order by 1,2",
                "true"},       
                { MinorComponent2AndSeqNoRelationship , 
                "select seq_no, component, seq_no as father, component as child, component_details as child_name, status from dm_dbo.c_components order by 1,2",
                "true"},       
                { EnvironmentAndSeqNoRelationship , 
                "select seq_no, environment, seq_no as father, environment as child, environment_detail as child_name, status from dm_dbo.c_environments order by 1,2",
                "true"},                                
                { ProductFunctionRelationship , 
            "select distinct lower(product_function), lower(product_function_detail), product_function as father, " +
            "product_function_detail as child, status from dm_dbo.c_product_functions order by 1,2",
            "true"},   
                { SymptomRelationship , 
            "select distinct lower(symptom), lower(symptom_details), symptom as father, symptom_details as child, status from dm_dbo.c_symptoms order by 1,2",
            "true"}, 
                { ComponentRelationship , 
            "select distinct lower(component), lower(component_details), component as father, component_details as child, status from dm_dbo.c_components order by 1,2",
            "true"},             
                { EnvironmentRelationship , 
            "select lower(environment), lower(environment_detail), environment as father, environment_detail as child, status from dm_dbo.c_environments order by 1,2",
            "true"},                 
                { AudiencesMinDisclosureLevelRelationship , 
            "select distinct audience as father,min_disclosure_level as child,i_position from dm_dbo.c_audiences where content_class='c_support_doc' order by i_position"},                         
                { ScDivisionCategoryRelationship , 
            "select division_name as father, category_name as child from dm_dbo.c_support_comm_divisions order by 1,2"},                       
                { PhpNavigations, 
                "select distinct php_navigation as father,php_navigation_detail_group as child,i_position, status from dm_dbo.c_php_navigations order by i_position",                          
                "true"},
                { PhpNavigationDetails, 
                "select distinct lower(php_navigation_detail), php_navigation_detail_group as father,php_navigation_detail as child,i_position, status from dm_dbo.c_php_navigation_details order by 1",                          
                "true"},  
                {CMGIdBusinessDefinedPropertyRelationship ,
                "select distinct r_object_id as father, biz_defined_property_names as child from c_cmg " +
                        "where any biz_defined_property_names<>' ' order by 1"  },    
                {BDPNameToValueRelationship, 
                "select lower(property_name), lower(property_value), property_name as father, property_value as child, status from dm_dbo.c_biz_defined_property_values order by 1, 2",
                "true"}                  
        };       
              
    /**
     * Package-private, so instances can be created only from inside the validation package.
     */
    CSupportDocValidator()
    {
        super();
    }
    
    
    
    @Override
    public String getDocumentTypeRelationshipListId(){
        return DocumentTypeRelationship;
    }
    
    public String getDocumentESSORegionListId(){
        return DocumentESSORegion;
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
 public String getDisclosureLevelListId() {
     return DisclosureLevel;
 }

 @Override
 public String getExtraPropertyNamesListId() {
     return ExtraPropertyNames;
 }

 @Override
 public String getOriginalSystemsListId() {
     return OriginalSystems;
 }

 @Override
 public String getAudiencesMinDisclosureLevelRelationshipListId() {
     return AudiencesMinDisclosureLevelRelationship;
 }

 /**
  * Returns the reference list of content topics. validateContentTopic does not use it and checks
  * against MSMContentTopics instead.
  */
 public String getContentTopicsListId(){
     return ContentTopics;
 }
 
 @Override
 public String getPublicationDestinationsListId() {
     return PublicationDestinations;
 }

 public String getContentTopicRelationshipListId(){
     return ContentTopicRelationship;
 }
 
 public String getSoftwareTopicsListId(){
     return SoftwareTopics;
 }
 
 /**
  * Backs validateFailureCode. Its query selects status, and the single-value check only accepts
  * rows whose status is exactly "A".
  */
 public String getFailureCodeListId(){
     return FailureCodeDetails;
 }
 
 public String getUserTaskRelationshipListId(){
     return UserTaskRelationship;
 }
 
 public String getProductFunctionRelationshipListId(){
     return ProductFunctionRelationship;
 }
 
 public String getSymptomRelationshipListId(){
     return SymptomRelationship;
 }
 
 public String getComponentRelationshipListId(){
     return ComponentRelationship;
 }
 
 public String getEnvironmentRelationshipListId(){
     return EnvironmentRelationship;
 }
 
 public String getScDivisionCategoryRelationshipListId(){
     return ScDivisionCategoryRelationship;
 }
 
 public String getIssueStatusesListId(){
     return IssueStatuses;
 }
 
 public String getRecommendedActionsListId(){
     return RecommendedActions;
 }
 
 public String getManualActionsListId(){
     return ManualActions;
 }
 
 public String getServiceProgramsListId(){
     return ServicePrograms;
 }
 
 public String getActionObjectivesListId(){
     return ActionObjectives;
 }
 
 public String getServiceTypesListId(){
     return ServiceTypes;
 }
 
 /**
  * One cost list backs three validators: validatePartsCost, validateLaborCost and
  * validatTravelCost.
  */
 public String getCostPaidTypesListId(){
     return CostPaidTypes;
 }
 
 /**
  * Shared by validateUsedPartsAction and validateServiceInventory, so a change to the part
  * disposition list affects both attributes.
  */
 public String getPartDispositionTypesListId(){
     return PartDispositionTypes;
 }

 public String getPartStrategiesListId(){
     return PartStrategies;
 }
 
 public String getPhpNavigationsListId(){
     return PhpNavigations;
 }
 
 public String getPhpNavigationDetailsListId(){
     return PhpNavigationDetails;
 }
 
 public String getColAssociatedContentNamesListId(){
     return ColAssociatedContentNames;
 }
 
 public String getDocAssociatedContentNamesListId(){
     return DocAssociatedContentNames;
 }
 
 /**
  * Unfiltered BDP lists covering both document and collection properties. The Doc and Col getters
  * further down return the filtered variants.
  */
 public String getBusinessDefinedPropertyNamesListId(){
     return BusinessDefinedPropertyNames;
 }
 
 public String getBusinessDefinedPropertyIsRepeatingListId(){
     return BusinessDefinedPropertyIsRepeating;
 }
 
 public String getBusinessDefinedPropertyIsControlledListId(){
     return BusinessDefinedPropertyIsControlled;
 }
 
 public String getDocBusinessDefinedPropertyNamesListId(){
     return DocBusinessDefinedPropertyNames;
 }
 
 public String getDocBusinessDefinedPropertyIsRepeatingListId(){
     return DocBusinessDefinedPropertyIsRepeating;
 }
 
 public String getDocBusinessDefinedPropertyIsControlledListId(){
     return DocBusinessDefinedPropertyIsControlled;
 }
 
 public String getColBusinessDefinedPropertyNamesListId(){
     return ColBusinessDefinedPropertyNames;
 }
 
 public String getColBusinessDefinedPropertyIsRepeatingListId(){
     return ColBusinessDefinedPropertyIsRepeating;
 }
 
 public String getColBusinessDefinedPropertyIsControlledListId(){
     return ColBusinessDefinedPropertyIsControlled;
 }
 
 /**
  * Static, unlike the other getters, so callers can obtain the CMG relationship id without a
  * validator instance.
  */
 public static String getCMGIdBusinessDefinedPropertyRelationshipListId(){
     return CMGIdBusinessDefinedPropertyRelationship;
 }
 
 public String getBDPNameToValueRelationshipListId(){
     return BDPNameToValueRelationship;
 }
 
 /**
  * Validates collection associated content as parallel arrays: the content at index i belongs to
  * the name at index i. Names are checked against the collection-level list. Each content value
  * whose name is "Associated PDF Collection" must be the r_object_id of an existing c_support_col
  * object. All failing content values are gathered and reported together in one exception.
  */
 public void validateColAssociatedContent(ConcentraSession session, String[] CollectionAssociatedContentNames, 
         String[] CollectionAssociatedContent) throws ValidationException{
     // Runs first, so an unknown or inactive name (status other than "A" or "S") throws before any
     // repository query is made.
     checkMultiParentStringAttributeFromListCheck(
             session,
             CollectionAssociatedContentNames,getColAssociatedContentNamesListId(),
             "Col Associated Content Names");        
     
     //Check that associated content values are valid col_id's
     boolean acceptable = true;
     boolean valid = false;
     // Declared outside the loop so the finally block can close whichever collection the current
     // iteration opened.
     IDfCollection results = null;
     String resultHolder = null;
     // Collects failing values as "v, " pairs; the trailing separator is stripped before it is
     // shown.
     String invalidValues = "";    
     for(int i=0; i<CollectionAssociatedContentNames.length; i++)
     {
         // Reset per entry so one match cannot carry over and make a later entry pass.
         valid = false;
         // Only this name triggers the id lookup. Content under every other name passes on the
         // name check alone.
         if("Associated PDF Collection".equals(CollectionAssociatedContentNames[i])) 
         {
             // A null content value turns into the text null through String.valueOf, so it matches
             // no row and is reported as invalid rather than throwing.
             try { 
                 // Single quotes are doubled so the value stays inside the DQL literal
                 String dql = "select r_object_id from c_support_col where r_object_id='"
                         + String.valueOf(CollectionAssociatedContent [i]).replace("'", "''") + "'";
                 results = DocbaseUtils.executeQuery(
                         session,
                         dql, 
                         0, 
                         "CSupportDocValidator: Query to check if Collection Associated Content values are valid col_id's");
                 // The first row with a non-empty r_object_id wins. That id is written back into
                 // the caller's array at the same index, so the array is modified in place.
                 while (results.next()) {        
                   resultHolder = results.getString("r_object_id");                                
                    if(resultHolder != null && !resultHolder.equals("")) {
                       CollectionAssociatedContent [i] = resultHolder;
                       valid = true;    
                       break;
                     }          
                 }
                 // No usable row means the entry fails. Scanning continues so the final message
                 // lists every bad value.
                 if(!valid) {
                     invalidValues+= CollectionAssociatedContent [i] + ", ";
                     acceptable = false; 
                 }         
             } catch(Exception e) { 
                 invalidValues+= CollectionAssociatedContent [i] + ", ";
                 // invalidValues was just appended to, so it is at least two characters long and
                 // the substring cannot underflow.
                 SessionLog.log(
                         "Failed in validation of attribute Collection Associated Content Values: cannot find reference to the " +
                             "requested value(s): [" + invalidValues.substring(0, invalidValues.length()-2) + "]: " + e.getMessage(),
                          -2,
                          session,
                          "CSupportDocValidator");
                 //Indicate document could not be found:
                 acceptable = false;
             }
             finally{
                 // Closes each entry's collection before the next query, so at most one collection
                 // is open at a time.
                 DocbaseUtils.closeCollection(results);
             }  
         }         
     }
     // Example: two PDF entries with ids X and Y, neither found, leave invalidValues as "X, Y, ".
     // Stripping gives the message value [X, Y].
     if(!acceptable)
     {
         invalidValues = invalidValues.substring(0, invalidValues.length()-2);
         throw new ValidationException(
                 SessionLog.log(
                         "Failed in validation of attribute Collection Associated Content Values: cannot find reference to the " +
                             "requested value(s): [" + invalidValues + "]",
                          -2,
                          null,
                          getClass().getName()));
     }         
 }
 
 /**
  * Names only: each must be in the doc-level associated content list with status "A" or "S". An
  * empty or null array passes.
  */
 public void validateDocAssociatedContentNames( ConcentraSession session, String[] DocAssociatedContentNames) throws ValidationException
 {
     checkMultiParentStringAttributeFromListCheck(
             session,
             DocAssociatedContentNames,getDocAssociatedContentNamesListId(),
     "Doc Associated Content Names");        
 }
 
 /**
  * Checks parallel name/value arrays of business defined properties for one CMG. A name must
  * belong to the CMG's property map and be active. A non-repeating name may occur only once. A
  * controlled name needs an active value, and the same name/value pair may not repeat. The first
  * violation throws.
  */
 public void validateBusinessDefinedPropertyNamesValues( ConcentraSession session, String[] AllBusinessDefinedPropertyNames,
         String[] AllBusinessDefinedPropertyValues, String CMGIdValue) throws ValidationException
 {
     // The map built with null is used only to choose between the two not-found messages. The CMG
     // map from the next line decides whether a name is accepted.
     HashMap allPropertyMap = BizDefinedProperty.getPropertyMap(null);
     HashMap propertyMap = BizDefinedProperty.getPropertyMap(CMGIdValue);
     BizDefinedProperty property;
     for(int i=0; i < AllBusinessDefinedPropertyNames.length; i++)
     {
         // Names are looked up by exact map key; a name in the overall map but not in this CMG's
         // map gets the "not in CMG" message.
         if(!propertyMap.containsKey(AllBusinessDefinedPropertyNames[i]))
         {
             if(allPropertyMap.containsKey(AllBusinessDefinedPropertyNames[i]))
             {
                 throw new ValidationException(
                         SessionLog.log(
                                 "Business Defined Property Name "+ AllBusinessDefinedPropertyNames[i]+" not in CMG for this document.",
                                 -2,
                                 null,
                                 getClass().getName()));                    
             }
             else
             {
                 throw new ValidationException(
                         SessionLog.log(
                                 "Business Defined Property Name "+ AllBusinessDefinedPropertyNames[i]+" does not exist.",
                                 -2,
                                 null,
                                 getClass().getName()));
             }
         }
         // Safe to cast and use, because the containsKey check above threw for any name missing
         // from this map.
         property = (BizDefinedProperty)propertyMap.get(
                 AllBusinessDefinedPropertyNames[i]);
         if(!property.isActive())
         {
             throw new ValidationException(
                     SessionLog.log(
                             "Business Defined Property Name "+ AllBusinessDefinedPropertyNames[i]+" is not active.",
                             -2,
                             null,
                             getClass().getName()));
         }
         // Each name is compared only with later indices, so every pair is checked once. Example:
         // names [P, P] with P non-repeating throws while i is 0.
         if(!property.isRepeating())
         {
             for(int j=i+1; j<AllBusinessDefinedPropertyNames.length; j++)
             {
                 if(AllBusinessDefinedPropertyNames[i].equals(
                         AllBusinessDefinedPropertyNames[j]))
                 {
                     throw new ValidationException(
                             SessionLog.log(
                                     "More than instance of the non-repeating Business Defined Property Name "+ 
                                         AllBusinessDefinedPropertyNames[i]+" exist.",
                                     -2,
                                     null,
                                     getClass().getName()));                    
                 }                    
             }
         }
         // Controlled and repeating properties may recur with different values. Example: [P->red,
         // P->blue] passes, while [P->red, P->red] throws in the loop below.
         if(property.isControlled())
         {
             // The value at the same index as the name is checked, so the values array must be at
             // least as long as the names array.
             if(!property.hasActiveValue(AllBusinessDefinedPropertyValues[i]))
             {
                 throw new ValidationException(
                         SessionLog.log(
                                 "Business Defined Property Name Value pair " + AllBusinessDefinedPropertyNames[i]+"->"+
                                 AllBusinessDefinedPropertyValues[i] + " not found or active in CVL Table.",
                                 -2,
                                 null,
                                 getClass().getName()));                    
             }
             for(int j=i+1; j<AllBusinessDefinedPropertyNames.length; j++)
             {
                 if(AllBusinessDefinedPropertyNames[i].equals(
                         AllBusinessDefinedPropertyNames[j]) &&
                         AllBusinessDefinedPropertyValues[i].equals(
                                 AllBusinessDefinedPropertyValues[j]))
                 {
                     throw new ValidationException(
                             SessionLog.log(
                                     "More than instance of the non-repeating Business Defined Property Name "+ 
                                         AllBusinessDefinedPropertyNames[i]+" exist.",
                                     -2,
                                     null,
                                     getClass().getName()));                    
                 }                    
             }                    
         }
     }        
 }
 
 /**
  * Delegates to the inherited single-value list check with the top issue expiry list id, true, and
  * the label used in error messages.
  */
 public void validateTopIssueExpiry( ConcentraSession session, String topIssueExpiry) throws ValidationException
 {
     simpleSingleCharAttributeFromListCheck(
             session, 
             topIssueExpiry, 
             getTopIssueExpiriesListId(), 
             true, 
             "Top Issue Expiry");
 }
 
 /**
  * Same inherited single-value check, against the part strategies list, whose query selects
  * status.
  */
 public void validatePartsStrategy( ConcentraSession session, String partsStrategy) throws ValidationException
 {
     simpleSingleCharAttributeFromListCheck(
             session, 
             partsStrategy, 
             getPartStrategiesListId(), 
             true, 
             "Parts Strategy");    
 }
 
 /**
  * Uses the part disposition list. validateServiceInventory below checks against the same list.
  */
 public void validateUsedPartsAction( ConcentraSession session, String UsedPartsAction) throws ValidationException
 {
     simpleSingleCharAttributeFromListCheck(
             session, 
             UsedPartsAction, 
             getPartDispositionTypesListId(), 
             true, 
             "Used Parts Action");    
 }
 
 /**
  * Same list as validateUsedPartsAction; only the attribute label in the message differs.
  */
 public void validateServiceInventory( ConcentraSession session, String ServiceInventory) throws ValidationException
 {
     simpleSingleCharAttributeFromListCheck(
             session, 
             ServiceInventory, 
             getPartDispositionTypesListId(), 
             true, 
             "Service Inventory");    
 }
 
 /**
  * Cost attributes share the cost paid types list; parts, labor and travel differ only in their
  * labels.
  */
 public void validatePartsCost( ConcentraSession session, String PartsCost) throws ValidationException
 {
     simpleSingleCharAttributeFromListCheck(
             session, 
             PartsCost, 
             getCostPaidTypesListId(), 
             true, 
             "Parts Cost");    
 }
 
 public void validateLaborCost( ConcentraSession session, String LaborCost) throws ValidationException
 {
     simpleSingleCharAttributeFromListCheck(
             session, 
             LaborCost, 
             getCostPaidTypesListId(), 
             true, 
             "Labor Cost");    
 }
 
 public void validatTravelCost( ConcentraSession session, String TravelCost) throws ValidationException
 {
     simpleSingleCharAttributeFromListCheck(
             session, 
             TravelCost, 
             getCostPaidTypesListId(), 
             true, 
             "Travel Cost");    
 }
 
 /**
  * Checks against the service types list through the inherited single-value check.
  */
 public void validateServiceType( ConcentraSession session, String ServiceType) throws ValidationException
 {
     simpleSingleCharAttributeFromListCheck(
             session, 
             ServiceType, 
             getServiceTypesListId(), 
             true, 
             "Service Type");    
 }
 
 public void validateActionObjective( ConcentraSession session, String ActionObjective) throws ValidationException
 {
     simpleSingleCharAttributeFromListCheck(
             session, 
             ActionObjective, 
             getActionObjectivesListId(), 
             true, 
             "Action Objective");    
 }
 
 /**
  * Checks against the service programs list; the label string passed here appears as given in
  * error messages.
  */
 public void validateServiceProgram( ConcentraSession session, String ServiceProgram) throws ValidationException
 {
     simpleSingleCharAttributeFromListCheck(
             session, 
             ServiceProgram, 
             getServiceProgramsListId(), 
             true, 
             "Servive Program");    
 }
 
 public void validateManualAction( ConcentraSession session, String ManualAction) throws ValidationException
 {
     simpleSingleCharAttributeFromListCheck(
             session, 
             ManualAction, 
             getManualActionsListId(), 
             true, 
             "Manual Action");    
 }
 
 public void validateRecommendedAction( ConcentraSession session, String RecommendedAction) throws ValidationException
 {
     simpleSingleCharAttributeFromListCheck(
             session, 
             RecommendedAction, 
             getRecommendedActionsListId(), 
             true, 
             "Recommended Action");    
 }
 
 /**
  * Checks against the issue statuses list, whose query orders by i_position and selects no status
  * column.
  */
 public void validateIssueStatus( ConcentraSession session, String IssueStatus) throws ValidationException
 {
     simpleSingleCharAttributeFromListCheck(
             session, 
             IssueStatus, 
             getIssueStatusesListId(), 
             true, 
             "Issue Status");    
 }
 
 /**
  * Uses the inherited seven-argument relationship check on the division/category list, passing
  * true as the sixth argument and null as the related value.
  */
 public void validateProductDivision( ConcentraSession session, String ProductDivision) throws ValidationException
 {
     checkSingleStringAgainstRelationshipListBean(
             session, 
     		ProductDivision,
             getScDivisionCategoryRelationshipListId(),
             true, "Product Division", true, null);   
 }
 
 /**
  * Same relationship list as validateProductDivision, but passes false as the sixth argument and
  * the division as the related value.
  */
 public void validateProductCategory( ConcentraSession session, String ProductDivision, String ProductCategory) throws ValidationException
 {
     checkSingleStringAgainstRelationshipListBean(
             session, 
     		ProductCategory,
             getScDivisionCategoryRelationshipListId(),
             true, "Product Category", false, ProductDivision);    
 }
 
 /**
  * Uses the inherited eight-argument overload of the relationship check on the PHP navigations
  * list.
  */
 public void validatePhpNavigation( ConcentraSession session, String PhpNavigationValue) throws ValidationException
 {
     checkSingleStringAgainstRelationshipListBean(
             session, 
     		PhpNavigationValue,
             getPhpNavigationsListId(),
             true, "PHP Navigation", true, null, true);    
 }
 
 /**
  * Two stages: the detail must first pass the inherited check on the details list. Then, when it
  * is non-empty, its group must equal the group of the chosen navigation.
  */
 public void validatePhpNavigationDetail( ConcentraSession session, String PhpNavigationDetail, String PhpNavigationValue) 
 throws ValidationException
 {
     checkSingleStringAgainstRelationshipListBean(
             session, 
             PhpNavigationDetail,
             getPhpNavigationDetailsListId(),
             true, "PHP Navigation Detail", false, null, true);  
     if(PhpNavigationDetail!= null && PhpNavigationDetail.length() > 0 )
     {
         String group = "";
         // In the navigations list the parent is the navigation and the child is its detail group,
         // so this loop maps the navigation to its group. The first matching row is taken.
         RelationshipListBean phpList = GeneralValidator.getRelationshipList(session, getPhpNavigationsListId());
         for(int i = 0; i < phpList.size(); i++)
         {
             String php = ((RelationshipValueBean)phpList.elementAt(i)).getParent();
             if(StringOps.compareStrings(PhpNavigationValue, php))
             {
                 group = ((RelationshipValueBean)phpList.elementAt(i)).getChild();
                 break;
             }
         }
         String groupDetail = "";
         // In the details list the parent is the group and the child is the detail. A detail can
         // appear under several groups, so scanning continues until a row under the navigation's
         // group is found.
         RelationshipListBean phpDetailList = GeneralValidator.getRelationshipList(session, getPhpNavigationDetailsListId());
         for(int i = 0; i < phpDetailList.size(); i++)
         {
             String phpDetail = ((RelationshipValueBean)phpDetailList.elementAt(i)).getChild();
             if(StringOps.compareStrings(PhpNavigationDetail, phpDetail))
             {
                 groupDetail = ((RelationshipValueBean)phpDetailList.elementAt(i)).getParent();
                 if(StringOps.compareStrings(group, groupDetail))
                 {
                     break;
                 }
             }         
         }
         // groupDetail holds the matching row's group, or the last group seen for this detail.
         // Example: navigation N in group G1, detail D listed under G2 and G1 gives G2 then G1,
         // stops and passes; D under G2 alone fails.
         if(!StringOps.compareStrings(group, groupDetail))
         {
             throw new ValidationException(
                     SessionLog.log(
                             "Failed in validation of attribute PHP navigation detail. Detail <"+ PhpNavigationDetail +
                             "> is not a valid value for PHP Navigation <"+ PhpNavigationValue +">",
                             -2,
                             null,
                             getClass().getName()));
         }
     }   
 }
 
 /**
  * Single value, exact match, status must be "A"; null or empty is rejected.
  */
 public void validateSoftwareTopic(ConcentraSession session, String SoftwareTopic) throws ValidationException{
     checkSingleParentStringAttributeFromListCheck(
             session, 
             SoftwareTopic,
             getSoftwareTopicsListId(),
             "Software Topic");
 }
 
 public void validateFailureCode(ConcentraSession session, String failureCode) throws ValidationException{
     checkSingleParentStringAttributeFromListCheck(
             session, 
             failureCode,
             getFailureCodeListId(),
             "Failure Code");
 }
 
 
 /**
  * Each name must be in the extra property names list with status "A" or "S". An empty or null
  * array is accepted.
  */
 @Override
 public void validateExtraPropertyNames( ConcentraSession session, String[] ExtraPropertyNames) throws ValidationException{
     checkMultiParentStringAttributeFromListCheck(
             session,
             ExtraPropertyNames,getExtraPropertyNamesListId(),
             "Extra Property Names");
 }
 
 /**
  * Checks against the MSM user task list by name. The matching details are validated separately by
  * validateUserTaskDetails.
  */
 public void validateUserTask(ConcentraSession session, String userTaskValue) throws ValidationException
 {
     checkSingleParentStringAttributeFromListCheck(session,
     		userTaskValue, MSMUserTasks, "User Task" );
 }
 
 
 /**
  * The task itself must be non-empty here, or the call throws. An empty detail array is accepted
  * because true is passed as allowNullandBlank.
  */
 public void validateUserTaskDetails(ConcentraSession session,  String[] UserTaskDetailValue, String UserTaskValue) 
 throws ValidationException{
     checkSingleParentStringAgainstRelationshipListBean(
             session,
             UserTaskDetailValue, 
             UserTaskValue,
            getUserTaskRelationshipListId(), true, "User Task Detail");
 }
 
 
 /**
  * Same pattern as user tasks: the value comes from the MSM list, and the details are checked by
  * the next method against the product function relationship.
  */
 public void validateProductFunction(ConcentraSession session, String ProductFunctionValue) throws ValidationException{
     checkSingleParentStringAttributeFromListCheck(session,
     		ProductFunctionValue, MSMProductFunctions, "Product Function");
 }
 
 
 public void validateProductFunctionDetails(ConcentraSession session,  String[] ProductFunctionDetailsValue, String ProductFunctionValue) 
 throws ValidationException{
     checkSingleParentStringAgainstRelationshipListBean(
             session,
             ProductFunctionDetailsValue, 
             ProductFunctionValue,
            getProductFunctionRelationshipListId(), true, "Product Function Detail");
 }
 
 
 /**
  * Uses MSMContentTopics rather than the ContentTopics reference list returned by
  * getContentTopicsListId.
  */
 public void validateContentTopic(ConcentraSession session, String contentTopicValue) throws ValidationException
 {
     checkSingleParentStringAttributeFromListCheck(session,
     		contentTopicValue, MSMContentTopics, "Content Topic" );
 }
 
 
 public void validateContentTopicDetails(ConcentraSession session,  String[] contentTopicDetailValue, String contentTopicValue) 
 throws ValidationException{
     checkSingleParentStringAgainstRelationshipListBean(
             session,
             contentTopicDetailValue, 
             contentTopicValue,
            getContentTopicRelationshipListId(), true, "Content Topic Detail");
 }
 
 
 /**
  * Symptom value from the MSM symptom list. Its details go through the symptom relationship list
  * in the next method.
  */
 public void validateSymptom(ConcentraSession session, String SymptomValue) throws ValidationException{
     checkSingleParentStringAttributeFromListCheck(session,
     		SymptomValue, MSMSymptoms, "Symptom");
 }
 
 
 public void validateSymptomDetails(ConcentraSession session,  String[] SymptomDetailsValue, String SymptomValue) 
 throws ValidationException{
     checkSingleParentStringAgainstRelationshipListBean(
             session,
             SymptomDetailsValue, 
             SymptomValue,
            getSymptomRelationshipListId(), true, "Symptom Details");
 }
 
 
 /**
  * Main, minor 1 and minor 2 components all use the same MSM component list and the same component
  * relationship list for their details.
  */
 public void validateMainComponent(ConcentraSession session, String MainComponenValue) throws ValidationException{
     checkSingleParentStringAttributeFromListCheck(session,
     		MainComponenValue, MSMComponents, "Main Component");
 }
 
 
 public void validateMainComponentDetails(ConcentraSession session,  String[] MainComponentDetailsValue, String MainComponentValue) 
 throws ValidationException{
     checkSingleParentStringAgainstRelationshipListBean(
             session,
             MainComponentDetailsValue, 
             MainComponentValue,
            getComponentRelationshipListId(), true, "Main Componen Detail");
 }
 
 
 public void validateMinorComponent1(ConcentraSession session, String MinorComponent1Value) throws ValidationException{
     checkSingleParentStringAttributeFromListCheck(session,
     		MinorComponent1Value, MSMComponents, "Minor Component1");
 }
 
 
 public void validateMinorComponent1Details(ConcentraSession session,  String[] MinorComponent1DetailsValue, String MinorComponent1Value) 
 throws ValidationException{
     checkSingleParentStringAgainstRelationshipListBean(
             session,
             MinorComponent1DetailsValue, 
             MinorComponent1Value,
            getComponentRelationshipListId(), true, "Minor Component1 Details");
 }
 
 
 public void validateMinorComponent2(ConcentraSession session, String MinorComponent2Value) throws ValidationException{
     checkSingleParentStringAttributeFromListCheck(session,
     		MinorComponent2Value, MSMComponents, "Minor Component2");
 }
 
 
 public void validateMinorComponent2Details(ConcentraSession session,  String[] MinorComponent2DetailsValue, String MinorComponent2Value) 
 throws ValidationException{
     checkSingleParentStringAgainstRelationshipListBean(
             session,
             MinorComponent2DetailsValue, 
             MinorComponent2Value,
            getComponentRelationshipListId(), true, "Minor Component2 Details");
 }
 
 /**
  * Multi-value list check with status checking on; an empty or null array passes.
  */
 public void validateEnvironments(ConcentraSession session,  String[] EnvironmentsValue) throws ValidationException
 {
     checkMultiParentStringAttributeFromListCheck(
             session,
             EnvironmentsValue,MSMEnvironments,
             "Environments");    
 }
 
 
 /**
  * Each detail must be an active child of at least one of the chosen environments. The
  * environments themselves must be non-empty, or the call throws.
  */
 public void validateEnvironmentDetails( ConcentraSession session, String[] EnvironmentsDetailsValue, 
         String[] EnvironmentsValue) throws ValidationException
 {
     checkMultipleStringAgainstRelationshipListBean(
             session,
             EnvironmentsDetailsValue,
             EnvironmentsValue,
             getEnvironmentRelationshipListId(), true, 
     "Environments Details");
 }
 
 /**
  * Single-value reference check. Throws when the list name is empty, when the value is null or
  * empty (no blank is allowed), or when no row has val equal to the value and status exactly "A".
  * Rows with status "S" are rejected here, unlike in the multi-value check.
  */
 void checkSingleParentStringAttributeFromListCheck(ConcentraSession session, String s, String listName,
         String attrName) throws ValidationException
 {
     if(listName != null && listName.length() != 0)
     {
         if(s != null && s.length() != 0)
         {
             ReferenceListBean myList = GeneralValidator.getReferenceList(session, listName);
             boolean acceptable = false;
             Enumeration enumVector = myList.elements();
             while(enumVector.hasMoreElements())
             {
                 ReferenceValueBean myItem = (ReferenceValueBean)enumVector.nextElement();
                 // Case-sensitive equals against val. Example: "abc" does not match a row whose
                 // val is "ABC", even when lists sort by lower(...).
                 if(s.equals(myItem.getVal()) && "A".equals(myItem.getStatus()))
                 {
                     acceptable = true;
                     break;
                 }
             }
             if(!acceptable)
             {
                 throw new ValidationException(
                         SessionLog.log(
                                 "Failed in validation of attribute " + attrName + ": in the list " + listName +
                                 " the requested value is not permitted or not active [" + s + "]",
                                 -2,
                                 null,
                                 getClass().getName()));
             }
             // Found: return before falling through to the null-value throw below.
             return;
         }
         throw new ValidationException(
                 SessionLog.log(
                         "Failed in validation of attribute " + attrName + ", null not allowed, was going to use list " + listName,
                         -2,
                         null,
                         getClass().getName()));
     }
     throw new ValidationException(
             SessionLog.log(
                     "Failed in validation of attribute " + attrName + ", list name " + listName +
                     " passed is NULL in simpleSingleCharAttributeFromListCheck",
                     -2,
                     null,
                     getClass().getName()));
 }
 
 /**
  * Convenience overload that always enables status checking.
  */
 void checkMultiParentStringAttributeFromListCheck(ConcentraSession session, String[] parentValue, String listName,
         String attrName) throws ValidationException
 {
     checkMultiParentStringAttributeFromListCheck(session, parentValue, listName, attrName, true);
 }
 
 /**
  * Multi-value reference check. Every element must match a row's val. With checkStatus true, that
  * row's status must also be "A" or "S". Checking stops at the first failure and names that
  * element in the message. A null or empty array is accepted without fetching the list.
  */
 void checkMultiParentStringAttributeFromListCheck(ConcentraSession session, String[] parentValue, String listName,
         String attrName, boolean checkStatus) throws ValidationException
 {
     boolean acceptable = false;
     String parent = "";
     if(listName != null && listName.length() != 0)
     {
         if(parentValue != null && parentValue.length != 0)
         {
             // Fetched once and re-enumerated for each element, so the cost is elements times list
             // size.
             ReferenceListBean myList = GeneralValidator.getReferenceList(session, listName);
             for(int i = 0; i < parentValue.length; i++)
             {
                 parent = parentValue[i];
                 acceptable = false;
                 Enumeration enumVector = myList.elements();
                 while(enumVector.hasMoreElements())
                 {
                     ReferenceValueBean myItem = (ReferenceValueBean)enumVector.nextElement();
                     // With checkStatus false, the status is ignored and any row with an equal val
                     // passes.
                     if(parentValue[i].equals(myItem.getVal())
                             && (!checkStatus || "A".equals(myItem.getStatus()) || "S".equals(myItem.getStatus())))
                     {
                         acceptable = true;
                         break;
                     }
                 }
                 // Stops at the first rejected element; parent still holds it for the message.
                 if(!acceptable)
                 {
                     break;
                 }
             }
         }
         else
         {
             // Nothing to check counts as valid, but a null or empty list name still throws below.
             acceptable = true;
         }
         if(!acceptable)
         {
             throw new ValidationException(
                     SessionLog.log(
                             "Failed in validation of attribute " + attrName + ": in the list " + listName +
                             " the requested value is not permitted or not active [" + parent + "]",
                             -2,
                             null,
                             getClass().getName()));
         }
         return;
     }
     throw new ValidationException(
             SessionLog.log(
                     "Failed in validation of attribute " + attrName + ", list name " + listName +
                     " passed is NULL in simpleSingleCharAttributeFromListCheck",
                     -2,
                     null,
                     getClass().getName()));
 }
 
 /**
  * Checks several child values against one parent in a relationship list. A row passes when its
  * parent equals the parent value, its child equals the value and its status is "A". An empty
  * parent always throws. An empty or null value array returns only when allowNullandBlank is true.
  */
 void checkSingleParentStringAgainstRelationshipListBean(ConcentraSession session, String[] valueToCheck,
         String ParentValueToCheck, String listName, boolean allowNullandBlank, String attributeName)
         throws ValidationException
 {
     boolean acceptable = false;
     String child = "";
     if(listName != null && listName.length() != 0)
     {
         if(ParentValueToCheck != null && ParentValueToCheck.length() != 0)
         {
             if(valueToCheck != null && valueToCheck.length != 0)
             {
                 // Fetched only once the parent and values are known to be non-empty.
                 RelationshipListBean myList = GeneralValidator.getRelationshipList(session, listName);
                 for(int i = 0; i < valueToCheck.length; i++)
                 {
                     acceptable = false;
                     child = valueToCheck[i];
                     if(valueToCheck[i] != null)
                     {
                         Enumeration enumVector = myList.elements();
                         while(enumVector.hasMoreElements())
                         {
                             RelationshipValueBean val = (RelationshipValueBean)enumVector.nextElement();
                             // Exact, case-sensitive match on parent and child; an inactive row
                             // does not count even when both match.
                             if(ParentValueToCheck.equals(val.getParent())
                                     && valueToCheck[i].equals(val.getChild()) && "A".equals(val.getStatus()))
                             {
                                 acceptable = true;
                                 break;
                             }
                         }
                         // A non-null value without an active match fails the whole check
                         if(!acceptable)
                         {
                             break;
                         }
                     }
                 }
                 // child holds the element being checked when the loop stopped, which the message
                 // shows next to the parent.
                 if(!acceptable)
                 {
                     throw new ValidationException(
                             SessionLog.log(
                                     "Failed in validation of attribute " + attributeName + ": in the list " + listName +
                                     " the requested value is not permitted or not active [" + ParentValueToCheck + "] : [" +
                                     child + "]",
                                     -2,
                                     null,
                                     getClass().getName()));
                 }
                 return;
             }
             // Reached only for a null or empty value array; allowNullandBlank never excuses an
             // empty parent or list name.
             if(allowNullandBlank)
             {
                 return;
             }
             throw new ValidationException(
                     SessionLog.log(
                             "Failed in validation of attribute " + attributeName + ", null not allowed, was going to use list " + listName,
                             -2,
                             null,
                             getClass().getName()));
         }
         // Parent value null or empty: rejected whatever allowNullandBlank says.
         throw new ValidationException(
                 SessionLog.log(
                         "Failed in validation of attribute " + attributeName + ", null not allowed, was going to use list " + listName,
                         -2,
                         null,
                         getClass().getName()));
     }
     throw new ValidationException(
             SessionLog.log(
                     "Failed in validation of attribute " + attributeName + ", listname passed is NULL.",
                     -2,
                     null,
                     getClass().getName()));
 }
 
 /**
  * Like the single-parent check, but each value may sit under any of several parents. Example:
  * parents [E1, E2] with the value active under E2 passes. A value active under no parent throws,
  * and the message then shows the last parent value alongside that value.
  */
 void checkMultipleStringAgainstRelationshipListBean(ConcentraSession session, String[] valueToCheck,
         String[] parentValueToCheck, String listName, boolean allowNullandBlank, String attributeName)
         throws ValidationException
 {
     boolean acceptable = false;
     String parent = "";
     String child = "";
     if(listName != null && listName.length() != 0)
     {
         if(parentValueToCheck != null && parentValueToCheck.length != 0)
         {
             if(valueToCheck != null && valueToCheck.length != 0)
             {
                 RelationshipListBean myList = GeneralValidator.getRelationshipList(session, listName);
                 for(int j = 0; j < valueToCheck.length; j++)
                 {
                     acceptable = false;
                     child = valueToCheck[j];
                     // The break inside only leaves the row scan, so every parent is tried even
                     // after a match. This is why parent always ends at the last element.
                     for(int i = 0; i < parentValueToCheck.length; i++)
                     {
                         parent = parentValueToCheck[i];
                         Enumeration enumVector = myList.elements();
                         while(enumVector.hasMoreElements())
                         {
                             RelationshipValueBean val = (RelationshipValueBean)enumVector.nextElement();
                             if(parentValueToCheck[i].equals(val.getParent())
                                     && valueToCheck[j].equals(val.getChild()) && "A".equals(val.getStatus()))
                             {
                                 acceptable = true;
                                 break;
                             }
                         }
                     }
                     // each value needs an active match under one of the parent values
                     if(!acceptable)
                     {
                         break;
                     }
                 }
                 // child is the value that had no active row under any parent; parent in the
                 // message is the last parent in the array.
                 if(!acceptable)
                 {
                     throw new ValidationException(
                             SessionLog.log(
                                     "Failed in validation of attribute " + attributeName + ": in the list " + listName +
                                     " the requested value is not permitted [" + parent + "] : [" + child + "]",
                                     -2,
                                     null,
                                     getClass().getName()));
                 }
                 return;
             }
             // Only an empty or null value array can pass through allowNullandBlank; an empty
             // parent array throws just below.
             if(allowNullandBlank)
             {
                 return;
             }
             throw new ValidationException(
                     SessionLog.log(
                             "Failed in validation of attribute " + attributeName + ", null not allowed, was going to use list " + listName,
                             -2,
                             null,
                             getClass().getName()));
         }
         throw new ValidationException(
                 SessionLog.log(
                         "Failed in validation of attribute " + attributeName + ", null not allowed, was going to use list " + listName,
                         -2,
                         null,
                         getClass().getName()));
     }
     throw new ValidationException(
             SessionLog.log(
                     "Failed in validation of attribute " + attributeName + ", listname passed is NULL.",
                     -2,
                     null,
                     getClass().getName()));
 }
}
