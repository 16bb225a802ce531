/*
 * Validates, repairs or builds the repository's tree of metadata dictionary documents that
 * describe the properties of the c_support_doc content class. The constructor registers any
 * missing CVL table configs through an admin session. It then fills mdoObjects with the expected
 * document for every owner, type and property, keyed by full title, and fills createOrder with
 * their keys, parents first. doMDOObjects walks the existing documents from the top level down,
 * matches each one by full title, checks or repairs its extra properties, and removes it from both
 * collections; whatever stays in createOrder is then reported as missing or created. parentIdsMap
 * is filled as each document is handled and is the state that lets a child find its parent's
 * object name, so creation depends on that parents-first order.
 */
package com.hp.cks.concentra.core.metadataMgmt;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.document.CBaseObject;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.document.CSupportDoc;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Holds one run's expected dictionary and the maps that the inner MDODoc objects read and update
 * while validating or creating. An instance suits a single doMDOObjects call, because that call
 * removes matched entries from mdoObjects and createOrder as it goes.
 */
public final class MetadataAdmin {

	/**
	 * Shared by static main and by every instance. main fills params (action, finalize, debug,
	 * file names, updateDocsSet) from the command line and stores the logged-in session here, and
	 * the logging, workflow and CVL calls below read both.
	 */
	public static Globals globals = new Globals();
	/**
	 * Caller's session, used to query and open dictionary documents, to build mConfig and to write
	 * event log entries.
	 */
	private ConcentraSession session;
	/**
	 * Admin session used only in the constructor to create missing CVL configs; it is disconnected
	 * before the constructor finishes.
	 */
	private ConcentraSession adminSession;
	/**
	 * Content class the dictionary documents are configured for; passed to MetadataConfig.
	 */
	private String contentClass = "c_support_doc";
	/**
	 * Expected dictionary documents keyed by full title. doMDOObjects removes each entry once an
	 * existing document with that title has been checked, so the entries left afterwards are the
	 * ones still to create.
	 */
	private HashMap<String, MDODoc> mdoObjects = new HashMap<String, MDODoc>();
	/**
	 * Keys of mdoObjects in insertion order, which puts every parent before its children. create
	 * relies on that order, because it throws when the parent's entry in parentIdsMap is absent.
	 */
	private ArrayList<String> createOrder = new ArrayList<String>();
	/**
	 * Single MetadataConfig reused for every create and every CVL check in a run; each use
	 * prepares it first through setupDocument or setupFromParent.
	 */
	private MetadataConfig mConfig;
	/**
	 * Maps a parent key (group+subGroup+fullTitle of a handled document) to {that document's
	 * document_type_details, its object name}. A document looks up its own group+subGroup here to
	 * find its parent.
	 */
	private HashMap<String, String[]> parentIdsMap = new HashMap<String, String[]>();
	/**
	 * Shared across every document of a run and handed to each CVL validate/repair call, so later
	 * calls see whatever earlier ones recorded in it.
	 */
	private HashMap cvlTableToMDOsMap = new HashMap();
	/**
	 * Fixed value lists, keyed by the name that the matching MDODocs carry as cvlNoTableName, for
	 * controlled properties whose values come from no table.
	 */
	private HashMap<String, MDONoTableList> noTableListsMap = new HashMap<String, MDONoTableList>();
	/**
	 * Reusable log line. validateAndRepair writes the document-title prefix into it and records
	 * its length in msgLength, and report truncates back to that length before appending each
	 * field message.
	 */
	private StringBuffer msg = new StringBuffer();
	private int msgLength;
	/**
	 * Default extra-property values that every MDODoc starts from. setupValuesMap fills this
	 * before any MDODoc is built, because MDODoc's constructor copies the map.
	 */
	private HashMap<String, MDOValue> defPropExtraValues = new HashMap<String, MDOValue>();
	
	
	/**
	 * Throws a DfException before any config or MDODoc is set up if any one of the four cmg
	 * constants is null.
	 */
	public MetadataAdmin(ConcentraSession inSession) throws DfException, DmRepositoryException{
		this.session = inSession;
                adminSession = ConcentraSessionManager.getAdminSession();
		// Must run before the MDODocs are built, since each one copies defPropExtraValues at
		// construction.
		setupValuesMap();
		// Seed parent entry for documents whose group and subGroup are both empty, which is only
		// the Support owner. Its parent type is empty, and its parent id is the same string
		// doMDOObjects uses to fetch the top-level documents.
		parentIdsMap.put("", new String[]{"", "000000000"});
		String masterCmg = MetadataConstants.masterSupportCmg;
		String bcSupportCmg = MetadataConstants.bcSupportCmg;
		String bdConsumerSupportCmg = MetadataConstants.bdConsumerSupportCmg;
		String bdCommercialSupportCmg = MetadataConstants.bdCommercialSupportCmg;
		// All four cmgs are required, because the entries below are assigned to each of them.
		if( masterCmg == null ||
			bdConsumerSupportCmg == null ||
			bcSupportCmg == null ||
			bdCommercialSupportCmg ==  null){
			throw new DfException("One or more cmgs are missing: MSM - Master(Support), MSM - Business-Controlled (Support), MSM - Business-Defined (Consumer), MSM - Business-Defined (Commercial)");
		}		
		
		// Built with the caller's session rather than the admin session, and shared by every
		// create and validate call made through the inner MDODoc objects.
		mConfig = new MetadataConfig(session, contentClass);
		// Registers each CVL table config that is not yet known. The arguments are the table name,
		// the config class that handles it, the value column, the detail column (empty when the
		// table has none) and a flag. Because hasConfig is checked first, configs that already
		// exist are left as they are.
		if( ! CVLConfigs.hasConfig("c_biz_defined_property_values")){
			CVLConfigs.createConfig(adminSession, "c_biz_defined_property_values", BusinessDefinedCVLConfig.class.getName(), "property_name", "property_value", true);
		}
		if( ! CVLConfigs.hasConfig("c_user_tasks")){
			CVLConfigs.createConfig(adminSession, "c_user_tasks", ValueDetailCVLConfig.class.getName(), "user_task", "user_task_detail", true);
		}
		if( ! CVLConfigs.hasConfig("c_product_functions")){
			CVLConfigs.createConfig(adminSession, "c_product_functions", ValueDetailCVLConfig.class.getName(), "product_function", "product_function_detail", true);
		}
		if( ! CVLConfigs.hasConfig("c_content_topics")){
			CVLConfigs.createConfig(adminSession, "c_content_topics", ValueDetailCVLConfig.class.getName(), "content_topic", "content_topic_details", true);
		}
		if( ! CVLConfigs.hasConfig("c_environments")){
			CVLConfigs.createConfig(adminSession, "c_environments", ValueDetailCVLConfig.class.getName(), "environment", "environment_detail", true);
		}
		if( ! CVLConfigs.hasConfig("c_components")){
			CVLConfigs.createConfig(adminSession, "c_components", ValueDetailCVLConfig.class.getName(), "component", "component_details", true);
		}
		if( ! CVLConfigs.hasConfig("c_software_topics")){
			CVLConfigs.createConfig(adminSession, "c_software_topics", ValueCVLConfig.class.getName(), "software_topic", "", true);
		}
		if( ! CVLConfigs.hasConfig("c_symptoms")){
			CVLConfigs.createConfig(adminSession, "c_symptoms", ValueDetailCVLConfig.class.getName(), "symptom", "symptom_details", true);
		}
		if( ! CVLConfigs.hasConfig("c_original_systems")){
			CVLConfigs.createConfig(adminSession, "c_original_systems", TaggedValueCVLConfig.class.getName(), "original_system", "original_system_code", true);
		}
		if( ! CVLConfigs.hasConfig("c_document_types")){
			CVLConfigs.createConfig(adminSession, "c_document_types", ContClassValueDetailCVLConfig.class.getName(), "document_type", "document_type_detail", true);
		}
		if( ! CVLConfigs.hasConfig("c_disclosure_levels")){
			CVLConfigs.createConfig(adminSession, "c_disclosure_levels", NoControlCVLConfig.class.getName(), "disclosure_level", "", true);
		}
		if( ! CVLConfigs.hasConfig("c_regions")){
			CVLConfigs.createConfig(adminSession, "c_regions", NoControlCVLConfig.class.getName(), "region", "", true);
		}
		if( ! CVLConfigs.hasConfig("c_extra_property_names")){
			CVLConfigs.createConfig(adminSession, "c_extra_property_names", ContClassValueCVLConfig.class.getName(), "extra_property_name", "", true);
		}
		if( ! CVLConfigs.hasConfig("c_languages")){
			CVLConfigs.createConfig(adminSession, "c_languages", TaggedValueCVLConfig.class.getName(), "language_label", "language_code", false);
		}
		
		if( ! CVLConfigs.hasConfig("c_publication_destinations")){
			CVLConfigs.createConfig(adminSession, "c_publication_destinations", ContClassValueCVLConfig.class.getName(), "publication_destination", "", true);
		}
		if( ! CVLConfigs.hasConfig("c_publication_priorities")){
			CVLConfigs.createConfig(adminSession, "c_publication_priorities", NoControlCVLConfig.class.getName(), "publication_priority", "", false);
		}
		if( ! CVLConfigs.hasConfig("c_php_navigations")){
			CVLConfigs.createConfig(adminSession, "c_php_navigations", PHPNavigationCVLConfig.class.getName(), "php_navigation", "php_navigation_detail", true);
		}
		if( ! CVLConfigs.hasConfig("c_support_comm_divisions")){
			CVLConfigs.createConfig(adminSession, "c_support_comm_divisions", ValueDetailCVLConfig.class.getName(), "division_name", "category_name", false);
		}
		if( ! CVLConfigs.hasConfig("c_action_objectives")){
			CVLConfigs.createConfig(adminSession, "c_action_objectives", ValueCVLConfig.class.getName(), "action_objective", "", true);
		}
		if( ! CVLConfigs.hasConfig("c_failure_codes")){
			CVLConfigs.createConfig(adminSession, "c_failure_codes", ValueCVLConfig.class.getName(), "failure_code", "", true);
		}
		if( ! CVLConfigs.hasConfig("c_top_issue_expiries")){
			CVLConfigs.createConfig(adminSession, "c_top_issue_expiries", NoControlCVLConfig.class.getName(), "top_issue_expiry", "", false);
		}
		if( ! CVLConfigs.hasConfig("c_manual_actions")){
			CVLConfigs.createConfig(adminSession, "c_manual_actions", NoControlCVLConfig.class.getName(), "manual_action", "", false);
		}
		if( ! CVLConfigs.hasConfig("c_part_strategies")){
			CVLConfigs.createConfig(adminSession, "c_part_strategies", ValueCVLConfig.class.getName(), "part_strategy", "", true);
		}
		if( ! CVLConfigs.hasConfig("c_recommended_actions")){
			CVLConfigs.createConfig(adminSession, "c_recommended_actions", NoControlCVLConfig.class.getName(), "recommended_action", "", false);
		}
		if( ! CVLConfigs.hasConfig("c_service_programs")){
			CVLConfigs.createConfig(adminSession, "c_service_programs", ValueCVLConfig.class.getName(), "service_program", "", true);
		}
		if( ! CVLConfigs.hasConfig("c_service_types")){
			CVLConfigs.createConfig(adminSession, "c_service_types", ValueCVLConfig.class.getName(), "service_type", "", true);
		}
		if( ! CVLConfigs.hasConfig("c_cost_paid_types")){
			CVLConfigs.createConfig(adminSession, "c_cost_paid_types", ValueCVLConfig.class.getName(), "cost_paid_type", "", true);
		}
		if( ! CVLConfigs.hasConfig("c_issue_statuses")){
			CVLConfigs.createConfig(adminSession, "c_issue_statuses", ValueCVLConfig.class.getName(), "issue_status", "", true);
		}
		if( ! CVLConfigs.hasConfig("c_part_disposition_types")){
			CVLConfigs.createConfig(adminSession, "c_part_disposition_types", ValueCVLConfig.class.getName(), "part_disposition_type", "", true);
		}
		// Config registered under the empty table name and handled by NoTableCVLConfig. Controlled
		// MDOs without a table, such as Document Status or Entitlement, carry an empty
		// cvl_table_name, and validateAndRepair looks up their config under that name.
		if( ! CVLConfigs.hasConfig("")){
			CVLConfigs.createConfig(adminSession, "", NoTableCVLConfig.class.getName(), "", "", false);
		}
		// The admin session served only the config creation above.
		adminSession.disconnect();
		// Root owner document. Its empty group and subGroup give the parent key "", which is
		// seeded above, and once handled it is stored in parentIdsMap under "Support".
		mdoObjects.put("Support", new MDODoc(masterCmg ,"","", "MDO object which represents a content class which is the owner of metadata properties", "Support", "", "property-owner", "", 0, false, false, "", "Concentra",false, "", null, false));
		createOrder.add("Support");
		// Property-type documents sit under Support: group "" plus subGroup "Support" is the key
		// Support was stored under. Each type is then stored under "Support" plus its own title,
		// e.g. "SupportCategorization".
		mdoObjects.put("Categorization", new MDODoc(masterCmg, "", "Support", "Special MDO object", "Categorization", "", "property-type", "", 0, false, false, "", "Concentra", false, "", null, false));
		createOrder.add("Categorization");
		mdoObjects.put("Content Migration", new MDODoc(masterCmg, "", "Support", "Special MDO object", "Content Migration", "", "property-type", "", 0, false, false, "", "Concentra",false, "", null, false ));
		createOrder.add("Content Migration");
		mdoObjects.put("General Collection-level", new MDODoc(masterCmg, "", "Support", "Special MDO object", "General Collection-level", "", "property-type", "", 0, false, false, "", "Concentra",false, "", null, false ));
		createOrder.add("General Collection-level");
		mdoObjects.put("General Document-level", new MDODoc(masterCmg, "", "Support", "Special MDO object", "General Document-level", "", "property-type", "", 0, false, false, "", "Concentra",false, "", null, false ));
		createOrder.add("General Document-level");
		mdoObjects.put("Product Home Page", new MDODoc(masterCmg, "", "Support", "Special MDO object", "Product Home Page", "", "property-type", "", 0, false, false, "", "Concentra",false, "", null, false ));
		createOrder.add("Product Home Page");
		mdoObjects.put("ODS-related", new MDODoc(masterCmg, "", "Support", "Special MDO object", "ODS-related", "", "property-type", "", 0, false, false, "", "Concentra",false, "", null, false ));
		createOrder.add("ODS-related");
		mdoObjects.put("Special Provisioning", new MDODoc(masterCmg, "", "Support", "Special MDO object", "Special Provisioning", "", "property-type", "", 0, false, false, "", "Concentra",false, "", null, false ));
		createOrder.add("Special Provisioning");
		mdoObjects.put("Support Communications", new MDODoc(masterCmg, "", "Support", "Special MDO object", "Support Communications", "", "property-type", "", 0, false, false, "", "Concentra",false, "", null, false ));
		createOrder.add("Support Communications");
		// Business-defined property types differ from the other types: they carry a data type, a
		// length and a CVL table. Because of their cmg, checkPropertyValues expects their extra
		// values to equal these defaults rather than be empty. valuesAreControlled is false, so no
		// CVL validation runs for them.
		mdoObjects.put("Business-defined (Consumer)", new MDODoc(bdConsumerSupportCmg, "", "Support", "Consumer Business Defined Property Type", "Business-defined (Consumer)", "", "property-type", "string", 32, false, false, "c_biz_defined_property_values", "Concentra",false, "", null, false));
		createOrder.add("Business-defined (Consumer)");
		mdoObjects.put("Business-defined (Commercial)", new MDODoc(bdCommercialSupportCmg, "", "Support", "Commercial Business Defined Property Type", "Business-defined (Commercial)", "", "property-type", "string", 32, false, false, "c_biz_defined_property_values", "Concentra", false, "", null, false));
		createOrder.add("Business-defined (Commercial)");
		// A parent property. Group "Support" plus subGroup "Categorization" looks up
		// "SupportCategorization", and childPropertyName names the child that comes next. Its own
		// key becomes "SupportCategorizationUser Task".
		mdoObjects.put("User Task", new MDODoc(bcSupportCmg, "Support", "Categorization", "", "User Task", "user_task","property-parent", "string", 48, false, true, "c_user_tasks", "Concentra", true, "user_task_details", null, false));
		createOrder.add("User Task");
		// A child's group is the concatenated parent path and its subGroup is the parent's title,
		// so its lookup key "Support"+"Categorization"+"User Task" matches the key stored for User
		// Task. It shares the parent's CVL table, but as a property-child it is skipped by the CVL
		// validation in create and validateAndRepair.
		mdoObjects.put("User Task Details", new MDODoc(bcSupportCmg, "Support"+"Categorization", "User Task", "", "User Task Details", "user_task_details","property-child", "string", 48, true, true, "c_user_tasks", "Concentra", true, "", null, false));
		createOrder.add("User Task Details");
		mdoObjects.put("Product Function", new MDODoc(bcSupportCmg, "Support", "Categorization", "", "Product Function", "product_function", "property-parent", "string", 48, false, true, "c_product_functions", "Concentra", true, "product_function_details", null, false));
		createOrder.add("Product Function");
		mdoObjects.put("Product Function Details", new MDODoc(bcSupportCmg, "Support"+"Categorization","Product Function", "", "Product Function Details", "product_function_details", "property-child", "string", 48, true, true, "c_product_functions", "Concentra", true, "", null, false));
		createOrder.add("Product Function Details");
		mdoObjects.put("Content Topic", new MDODoc(bcSupportCmg, "Support", "Categorization", "", "Content Topic", "content_topic", "property-parent", "string", 48, false, true, "c_content_topics", "Concentra", true, "content_topic_details", null, false));
		createOrder.add("Content Topic");
		mdoObjects.put("Content Topic Details", new MDODoc(bcSupportCmg,"Support"+"Categorization", "Content Topic", "", "Content Topic Details", "content_topic_details", "property-child", "string", 48, true, true, "c_content_topics", "Concentra", true, "", null, false));
		createOrder.add("Content Topic Details");
		mdoObjects.put("Environments", new MDODoc(bcSupportCmg, "Support", "Categorization", "", "Environments", "environments", "property-parent", "string", 48, true, true, "c_environments", "Concentra", true, "environment_details", null, false));
		createOrder.add("Environments");
		mdoObjects.put("Environments Details", new MDODoc(bcSupportCmg, "Support"+"Categorization", "Environments", "", "Environments Details", "environment_details", "property-child", "string", 48, true, true, "c_environments", "Concentra", true, "", null, false));
		createOrder.add("Environments Details");
		mdoObjects.put("Main Component", new MDODoc(bcSupportCmg, "Support", "Categorization", "", "Main Component", "main_component", "property-parent", "string", 48, false, true, "c_components", "Concentra", true, "main_component_details", null, false));
		createOrder.add("Main Component");
		mdoObjects.put("Main Component Details", new MDODoc(bcSupportCmg, "Support"+"Categorization", "Main Component", "", "Main Component Details", "main_component_details", "property-child", "string", 48, true, true, "c_components", "Concentra", true, "", null, false));
		createOrder.add("Main Component Details");
		mdoObjects.put("Minor Component 1", new MDODoc(bcSupportCmg, "Support", "Categorization", "", "Minor Component 1", "minor_component1", "property-parent", "string", 48, false, true, "c_components", "Concentra", true, "minor_component1_details", null, false));
		createOrder.add("Minor Component 1");
		mdoObjects.put("Minor Component 1 Details", new MDODoc(bcSupportCmg, "Support"+"Categorization", "Minor Component 1", "", "Minor Component 1 Details", "minor_component1_details", "property-child", "string", 48, true, true, "c_components", "Concentra", true, "", null, false));
		createOrder.add("Minor Component 1 Details");
		mdoObjects.put("Minor Component 2", new MDODoc(bcSupportCmg, "Support", "Categorization", "", "Minor Component 2", "minor_component2", "property-parent", "string", 48, false, true, "c_components", "Concentra", true, "minor_component2_details", null, false));
		createOrder.add("Minor Component 2");
		mdoObjects.put("Minor Component 2 Details", new MDODoc(bcSupportCmg, "Support"+"Categorization", "Minor Component 2", "", "Minor Component 2 Details", "minor_component2_details", "property-child", "string", 48, true, true, "c_components", "Concentra", true, "", null, false));
		createOrder.add("Minor Component 2 Details");
		// Childless property: no child name, and only its own CVL table is checked.
		mdoObjects.put("Software Topic", new MDODoc(bcSupportCmg, "Support", "Categorization","", "Software Topic", "software_topic", "property-childless", "string", 48, false, true, "c_software_topics", "Concentra", true, "", null, false));
		createOrder.add("Software Topic");
		mdoObjects.put("Symptom", new MDODoc(bcSupportCmg, "Support", "Categorization", "", "Symptom", "symptom", "property-parent", "string", 48, false, true, "c_symptoms", "Concentra", true, "symptom_details", null, false));
		createOrder.add("Symptom");
		mdoObjects.put("Symptom Details", new MDODoc(bcSupportCmg, "Support"+"Categorization", "Symptom", "", "Symptom Details", "symptom_details", "property-child", "string", 48, true, true, "c_symptoms", "Concentra", true, "", null, false));
		createOrder.add("Symptom Details");
		mdoObjects.put("Original System", new MDODoc(bcSupportCmg, "Support", "Content Migration", "", "Original System", "original_system", "property-childless", "string", 32, false, false, "c_original_systems", "Concentra", true, "", null, false));
		createOrder.add("Original System");
		// Built as DocTypeMDODoc, which also takes the business-controlled cmg. The master cmg
		// passed first becomes cmg and is the value that validation compares and sets.
		mdoObjects.put("Document Type", new DocTypeMDODoc(masterCmg, bcSupportCmg, "Support", "General Collection-level", "", "Document Type", "document_type", "property-parent", "string", 48, false, true, "c_document_types", "Concentra", true, "document_type_details", null, false));
		createOrder.add("Document Type");
		mdoObjects.put("Document Type Details", new MDODoc(masterCmg ,"Support"+"General Collection-level", "Document Type", "", "Document Type Details", "document_type_details", "property-child", "string", 48, true, true, "c_document_types", "Concentra", true, "", null, false));
		createOrder.add("Document Type Details");
		// Neither controlled nor tied to a table, so only its extra values and document fields are
		// checked.
		mdoObjects.put("Information Source", new MDODoc(masterCmg, "Support", "General Collection-level", "", "Information Source", "information_source", "property-childless", "string", 128, false, true, "", "Concentra", false,"",  null, false));
		createOrder.add("Information Source");
		mdoObjects.put("Description", new MDODoc(masterCmg, "Support", "General Document-level", "", "Description", "description", "property-childless", "string", 2000, false, false, "", "Concentra",false, "",  null, false));
		createOrder.add("Description");
		mdoObjects.put("Disclosure Level", new MDODoc(masterCmg, "Support", "General Document-level", "", "Disclosure Level", "disclosure_level", "property-childless", "string", 48, false, false, "c_disclosure_levels", "Concentra", true, "",  null, false));
		createOrder.add("Disclosure Level");
		mdoObjects.put("Esso Regions", new MDODoc(masterCmg, "Support", "General Document-level", "", "Esso Regions", "esso_regions", "property-childless", "string", 32, true, false, "c_regions", "Concentra", true, "",  null, false));
		createOrder.add("Esso Regions");
		mdoObjects.put("Extra Property Names", new MDODoc(bcSupportCmg, "Support", "General Document-level", "", "Extra Property Names", "extra_property_names", "property-childless", "string", 32, true, false, "c_extra_property_names", "Concentra", true, "",  null, false));
		createOrder.add("Extra Property Names");
		mdoObjects.put("Full Title", new MDODoc(masterCmg, "Support", "General Document-level", "", "Full Title", "full_title", "property-childless", "string", 1020, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Full Title");
		// Non-string data types (time, ID, boolean, int, double) get length 0, which MDOIntValue
		// then expects as the stored string_length on property documents.
		mdoObjects.put("Future Disclosure Date", new MDODoc(masterCmg, "Support", "General Document-level", "", "Future Disclosure Date", "future_disclosure_date", "property-childless", "time", 0, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Future Disclosure Date");  
		mdoObjects.put("Language", new MDODoc(masterCmg, "Support", "General Document-level", "", "Language", "language_code", "property-childless", "string", 5, false, false, "c_languages", "Concentra", true, "",  null, false));
		createOrder.add("Language");     
		mdoObjects.put("Project Id", new MDODoc(masterCmg, "Support", "General Document-level", "", "Project Id", "project_id", "property-childless", "ID", 0, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Project Id");   
		mdoObjects.put("Publication Priority", new MDODoc(bcSupportCmg, "Support", "General Document-level", "", "Publication Priority", "publication_priority", "property-childless", "string", 16, false, false, "c_publication_priorities", "Concentra", true, "",  null, false));
		createOrder.add("Publication Priority");
		mdoObjects.put("Regions", new MDODoc(masterCmg, "Support", "General Document-level", "", "Regions", "regions", "property-childless", "string", 32, true, false, "c_regions", "Concentra", true, "",  null, false));
		createOrder.add("Regions");
		mdoObjects.put("Short Title", new MDODoc(masterCmg, "Support", "General Document-level", "", "Short Title", "short_title", "property-childless", "string", 1020, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Short Title");
		mdoObjects.put("Publication Destinations", new MDODoc(masterCmg, "Support", "General Document-level", "", "Publication Destinations", "publication_destinations", "property-childless", "string", 1020, true, false, "c_publication_destinations", "Concentra", true, "",  null, false));
		createOrder.add("Publication Destinations");
		mdoObjects.put("PHP Navigation", new MDODoc(bcSupportCmg, "Support", "Product Home Page", "", "PHP Navigation", "php_navigation", "property-parent", "string", 48, false, true, "c_php_navigations", "Concentra", true, "php_navigation_detail", null, false));
		createOrder.add("PHP Navigation");
		mdoObjects.put("PHP Navigation Detail", new MDODoc(bcSupportCmg, "Support"+"Product Home Page", "PHP Navigation", "", "PHP Navigation Detail", "php_navigation_detail", "property-child", "string", 48, false, true, "c_php_navigations", "Concentra", true, "",  null, false));
		createOrder.add("PHP Navigation Detail");
		// constName is reused for three fixed lists. Each list is stored under the same name that
		// its MDODoc receives as cvlNoTableName, which is how the CVL calls find it.
		String constName = "PHP Resource Catalogue";
		noTableListsMap.put(constName, new MDONoTableList(constName, new String[]{"Resources","Advisories Bulletins and Notices", "Announcements and Plans", "Technical Manuals", "Patches and Upgrades", "Work Instructions", "Top Issues" }));
		// Controlled but with an empty CVL table name, so its allowed values come from the fixed
		// list registered just above.
		mdoObjects.put("PHP Resource Catalogue", new MDODoc(masterCmg, "Support", "Product Home Page", "", "PHP Resource Catalogue", "php_resource_catalogue", "property-childless", "string", 2000, false, false, "", "Core Services", true, "",  constName, false));
		createOrder.add("PHP Resource Catalogue");
		mdoObjects.put("Content Groups", new MDODoc(masterCmg, "Support", "Special Provisioning", "", "Content Groups", "content_groups", "property-childless", "string", 2000, true, false, "", "Core Services", false, "", null, false));
		createOrder.add("Content Groups");
		constName = "Document Status";
		noTableListsMap.put(constName, new MDONoTableList(constName, new String[]{"incomplete", "draft", "awaiting review", "approved", "published", "final", "archived" }));
		mdoObjects.put("Document Status", new MDODoc(bcSupportCmg, "Support", "Special Provisioning", "", "Document Status", "document_status", "property-childless", "string", 2000, false, false, "", "Core Services", true, "", constName, false));
		createOrder.add("Document Status");
		constName = "Entitlement";
		noTableListsMap.put(constName, new MDONoTableList(constName, new String[]{"warranty", "contract", "free" }));
		mdoObjects.put("Entitlement", new MDODoc(masterCmg, "Support", "Special Provisioning", "", "Entitlement", "entitlement", "property-childless", "string", 2000, false, false, "", "Core Services", true, "", constName, false));
		createOrder.add("Entitlement");    
		mdoObjects.put("Top Issue", new MDODoc(masterCmg, "Support", "Special Provisioning", "", "Top Issue", "top_issue", "property-childless", "string", 2000, false, false, "c_top_issue_expiries", "Core Services", true, "", null, false));
		createOrder.add("Top Issue");
		mdoObjects.put("Version State", new MDODoc(masterCmg, "Support", "Special Provisioning", "", "Version State", "version_state", "property-childless", "string", 2000, false, false, "", "Core Services", false, "",  null, false));
		createOrder.add("Version State");
		mdoObjects.put("Action Objective", new MDODoc(bcSupportCmg, "Support", "Support Communications", "", "Action Objective", "action_objective", "property-childless", "string", 32, false, true, "c_action_objectives", "Concentra", true, "",  null, false));
		createOrder.add("Action Objective");
		mdoObjects.put("Action Required", new MDODoc(masterCmg, "Support", "Support Communications", "", "Action Required", "action_required", "property-childless", "boolean", 0, false, true, "", "Concentra", false, "",  null, false));
		createOrder.add("Action Required");
		mdoObjects.put("Cost Paid Type", new MDODoc(bcSupportCmg, "Support", "Support Communications", "", "Cost Paid Type", "cost_paid_type", "property-childless", "string", 2000, false, false, "c_cost_paid_types", "Core Services", true, "",  null, false));
		createOrder.add("Cost Paid Type");
		mdoObjects.put("Failure Code", new MDODoc(bcSupportCmg, "Support", "Support Communications", "", "Failure Code", "failure_code", "property-childless", "string", 10, false, false, "c_failure_codes", "Concentra", true, "",  null, false));
		createOrder.add("Failure Code");
		mdoObjects.put("Issue Status", new MDODoc(masterCmg, "Support", "Support Communications", "", "Issue Status", "issue_status", "property-childless", "string", 32, false, false, "c_issue_statuses", "Concentra", true, "",  null, false));
		createOrder.add("Issue Status");
		mdoObjects.put("Manual Action", new MDODoc(masterCmg, "Support", "Support Communications", "", "Manual Action", "manual_action", "property-childless", "string", 48, false, false, "c_manual_actions", "Concentra", true, "",  null, false));
		createOrder.add("Manual Action");
		mdoObjects.put("Part Disposition Types", new MDODoc(masterCmg, "Support", "Support Communications", "", "Part Disposition Types", "part_disposition_types", "property-childless", "string", 2000, false, false, "c_part_disposition_types", "Core Services", true, "",  null, false));
		createOrder.add("Part Disposition Types");
		mdoObjects.put("Part Strategies", new MDODoc(bcSupportCmg, "Support", "Support Communications", "", "Part Strategies", "parts_strategy", "property-childless", "string", 32, false, true, "c_part_strategies", "Concentra", true, "",  null, false));
		createOrder.add("Part Strategies");
		// Product Division and Product Category share one table, whose value and detail columns
		// were registered as division_name and category_name.
		mdoObjects.put("Product Division", new MDODoc(masterCmg, "Support", "Support Communications", "", "Product Division", "product_division", "property-parent", "string", 48, false, true, "c_support_comm_divisions", "Concentra", true, "product_category", null, false));
		createOrder.add("Product Division");
		mdoObjects.put("Product Category", new MDODoc(masterCmg, "Support"+"Support Communications", "Product Division", "", "Product Category", "product_category", "property-child", "string", 48, false, true, "c_support_comm_divisions", "Concentra", true, "",  null, false));
		createOrder.add("Product Category");
		mdoObjects.put("Recommended Action", new MDODoc(masterCmg, "Support", "Support Communications", "", "Recommended Action", "recommended_action", "property-childless", "string", 48, false, false, "c_recommended_actions", "Concentra", true, "",  null, false));
		createOrder.add("Recommended Action");
		// Controlled, but with neither a table nor a fixed list: cvl_table_name is empty and
		// cvlNoTableName is null.
		mdoObjects.put("Service Inventory", new MDODoc(masterCmg, "Support", "Support Communications", "", "Service Inventory", "service_inventory", "property-childless", "string", 32, false, true, "", "Concentra", true, "",  null, false));
		createOrder.add("Service Inventory");
		mdoObjects.put("Service Program", new MDODoc(bcSupportCmg,"Support", "Support Communications", "", "Service Program", "service_program", "property-childless", "string", 32, false, false, "c_service_programs", "Concentra", true, "",  null, false));
		createOrder.add("Service Program");
		mdoObjects.put("Service Type", new MDODoc(bcSupportCmg, "Support", "Support Communications", "", "Service Type", "service_type", "property-childless", "string", 32, false, true, "c_service_types", "Concentra", true, "",  null, false));
		createOrder.add("Service Type");
		mdoObjects.put("Used Parts Action", new MDODoc(masterCmg, "Support", "Support Communications", "", "Used Parts Action", "used_parts_action", "property-childless", "string", 32, false, true, "", "Concentra", true, "",  null, false));
		createOrder.add("Used Parts Action");
		mdoObjects.put("Account Code", new MDODoc(masterCmg, "Support", "Support Communications", "", "Account Code", "account_code", "property-childless", "string", 32, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Account Code");
		mdoObjects.put("Active Flag", new MDODoc(masterCmg, "Support", "ODS-related", "", "Active Flag", "active_flag", "property-childless", "boolean", 0, false, false, "", "Core Services", false, "",  null, false));
		createOrder.add("Active Flag");
		mdoObjects.put("Action Expiry Date", new MDODoc(masterCmg, "Support", "Support Communications", "", "Action Expiry Date", "action_expiry_date", "property-childless", "time", 0, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Action Expiry Date");
		mdoObjects.put("Action Start Date", new MDODoc(masterCmg, "Support", "Support Communications", "", "Action Start Date", "action_start_date", "property-childless", "time", 0, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Action Start Date");
		mdoObjects.put("Authors", new MDODoc(masterCmg, "Support", "ODS-related", "", "Authors", "authors", "property-childless", "string", 48, true, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Authors");
		mdoObjects.put("Col Id", new MDODoc(masterCmg, "Support", "ODS-related", "", "Col Id", "col_id", "property-childless", "string", 16, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Col Id");         
		mdoObjects.put("Contacts", new MDODoc(masterCmg, "Support", "ODS-related", "", "Contacts", "contacts", "property-childless", "string", 48, true, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Contacts");           
		mdoObjects.put("Content Update Date", new MDODoc(masterCmg, "Support", "ODS-related", "", "Content Update Date", "content_update_date", "property-childless", "time", 0, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Content Update Date");
		mdoObjects.put("Content Version Date", new MDODoc(masterCmg, "Support", "ODS-related", "", "Content Version Date", "content_version_date", "property-childless", "time", 0, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Content Version Date");
		mdoObjects.put("Cost Per Issue", new MDODoc(masterCmg, "Support", "Support Communications", "", "Cost Per Issue", "cost_per_issue", "property-childless", "double", 0, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Cost Per Issue"); 
		mdoObjects.put("Cost Per Unit", new MDODoc(masterCmg, "Support", "Support Communications", "", "Cost Per Unit", "cost_per_unit", "property-childless", "double", 0, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Cost Per Unit"); 
		mdoObjects.put("Object Create Date", new MDODoc(masterCmg, "Support", "ODS-related", "", "Object Create Date", "object_create_date", "property-childless", "time", 0, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Object Create Date");    
		mdoObjects.put("Effectivity Date", new MDODoc(masterCmg, "Support", "Support Communications", "", "Effectivity Date", "effectivity_date", "property-childless", "time", 0, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Effectivity Date");
		mdoObjects.put("FAQ Products", new MDODoc(masterCmg, "Support", "ODS-related", "", "FAQ Products", "faq_products", "property-childless", "string", 16, true, false, "", "Concentra", false, "",  null, false));
		createOrder.add("FAQ Products");   
		mdoObjects.put("FAQ Regions", new MDODoc(masterCmg, "Support", "ODS-related", "", "FAQ Regions", "faq_regions", "property-childless", "string", 32, true, false, "c_regions", "Concentra", true, "",  null, false));
		createOrder.add("FAQ Regions");
		mdoObjects.put("Full Titles", new MDODoc(masterCmg, "Support", "ODS-related", "", "Full Titles", "full_titles", "property-childless", "string", 1020, true, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Full Titles");
		mdoObjects.put("Future Disclosure Level", new MDODoc(masterCmg, "Support", "ODS-related", "", "Future Disclosure Level", "future_disclosure_level", "property-childless", "string", 48, false, false, "c_disclosure_levels", "Concentra", true, "",  null, false));
		createOrder.add("Future Disclosure Level");
		mdoObjects.put("IA Identifier", new MDODoc(masterCmg, "Support", "Support Communications", "", "IA Identifier", "ia_identifier", "property-childless", "string", 16, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("IA Identifier");          
		mdoObjects.put("Issue Numbers", new MDODoc(masterCmg, "Support", "ODS-related", "", "Issue Numbers", "issue_numbers", "property-childless", "string", 32, true, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Issue Numbers");          
		mdoObjects.put("Labor Cost", new MDODoc(masterCmg, "Support", "Support Communications", "", "Labor Cost", "labor_cost", "property-childless", "string", 32, false, false, "c_cost_paid_types", "Concentra", true, "",  null, false));
		createOrder.add("Labor Cost"); 
		mdoObjects.put("Labor Hours Paid", new MDODoc(masterCmg, "Support", "Support Communications", "", "Labor Hours Paid", "labor_hours_paid", "property-childless", "int", 0, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Labor Hours Paid");   
		mdoObjects.put("Labor Minutes Paid", new MDODoc(masterCmg, "Support", "Support Communications", "", "Labor Minutes Paid", "labor_minutes_paid", "property-childless", "int", 0, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Labor Minutes Paid"); 
		mdoObjects.put("Labor Rate Per Hour", new MDODoc(masterCmg, "Support", "Support Communications", "", "Labor Rate Per Hour", "labor_rate_per_hour", "property-childless", "double", 0, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Labor Rate Per Hour"); 
		mdoObjects.put("Master Object Name", new MDODoc(masterCmg, "Support", "ODS-related", "", "Master Object Name", "master_object_name", "property-childless", "string", 255, false, false, "", "ODS", false, "",  null, false));
		createOrder.add("Master Object Name"); 
		mdoObjects.put("Material Cost Per Unit", new MDODoc(masterCmg, "Support", "Support Communications", "", "Material Cost Per Unit", "material_cost_per_unit", "property-childless", "double", 0, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Material Cost Per Unit");
		mdoObjects.put("Original Doc ID", new MDODoc(masterCmg, "Support", "ODS-related", "", "Original Doc ID", "original_docid", "property-childless", "string", 64, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Original Doc ID");     
		mdoObjects.put("Original File Name", new MDODoc(masterCmg, "Support", "ODS-related", "", "Original File Name", "original_file_name", "property-childless", "string", 255, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Original File Name");     
		mdoObjects.put("Owner Name", new MDODoc(masterCmg, "Support", "ODS-related", "", "Owner Name", "owner_name", "property-childless", "string", 32, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Owner Name");     
		mdoObjects.put("Parts Cost", new MDODoc(masterCmg, "Support", "Support Communications", "", "Parts Cost", "parts_cost", "property-childless", "string", 32, false, false, "c_cost_paid_types", "Concentra", true, "",  null, false));
		createOrder.add("Parts Cost");
		mdoObjects.put("Property Update Date", new MDODoc(masterCmg, "Support", "ODS-related", "", "Property Update Date", "property_update_date", "property-childless", "time", 0, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Property Update Date");     
		mdoObjects.put("Review Date", new MDODoc(masterCmg, "Support", "ODS-related", "", "Review Date", "review_date", "property-childless", "time", 0, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Review Date");     
		mdoObjects.put("Search Keywords", new MDODoc(masterCmg, "Support", "ODS-related", "", "Search Keywords", "search_keywords", "property-childless", "string", 128, true, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Search Keywords");     
		mdoObjects.put("Top Issue Expiry Date", new MDODoc(masterCmg, "Support", "ODS-related", "", "Top Issue Expiry Date", "top_issue_expiry_date", "property-childless", "time", 0, false, false, "", "Concentra", false, "",  null, false));
		createOrder.add("Top Issue Expiry Date"); 
		mdoObjects.put("Travel Cost", new MDODoc(masterCmg, "Support", "Support Communications", "", "Travel Cost", "travel_cost", "property-childless", "string", 32, false, false, "c_cost_paid_types", "Concentra", true, "",  null, false));
		createOrder.add("Travel Cost");
		mdoObjects.put("Version Label", new MDODoc(masterCmg, "Support", "ODS-related", "", "Version Label", "version_label", "property-childless", "string", 32, false, false, "", "ODS", false, "",  null, false));
		createOrder.add("Version Label");     
		mdoObjects.put("Workflow State", new MDODoc(masterCmg, "Support", "ODS-related", "", "Workflow State", "workflow_state", "property-childless", "string", 64, false, false, "", "ODS", false, "",  null, false));
		createOrder.add("Workflow State");     
    
		
	}

	/**
	 * Runs one validate or repair pass driven by globals.params.action. The first phase matches
	 * and checks the existing documents, and the second reports or creates the expected ones that
	 * no document matched.
	 */
	public void doMDOObjects() throws DfException, DmRepositoryException, ValidationException{
		// Starts from the documents fetched for the top-level key. Each row is a String[] whose
		// element 1 is the object id used to open the document.
		ArrayList documents = MetadataUtils.getDocuments(session, "000000000", false);
		LinkedList toProcess = new LinkedList(documents);
		// With an empty dictionary there is nothing to validate, so the run stops here when the
		// action is the "Validate" literal. Any other action falls through, and every entry is
		// created.
		if (toProcess.size() == 0 && MetadataAdmin.globals.params.action == "Validate") {
			SessionLog.log("No Metadata dictionary in this docbase.  Use repair to make one", -2, globals.session, "MetadataAdmin:execute");
			return;
		} 
		// Queue-based walk. Children are appended to the end, so a whole level is finished before
		// the next one starts, and a parent is always checked before its children are fetched.
		while( toProcess.size() > 0){
			String[] values = (String[])toProcess.removeFirst(); 
			String rObjectId = values[1];

			// Only c_support_doc objects are handled. Any other object type is logged, and its
			// subtree is not fetched.
			CBaseObject object = CBaseObjectCreator.constructExistingCBaseObject(session, rObjectId);
			if( object instanceof CSupportDoc ){
				CSupportDoc document = (CSupportDoc)object;
				SessionLog.log("Metadata dictionary validate ["+document.getFullTitle()+"]", 2, globals.session, "MetadataAdmin:validate");
				// Value documents and business-defined properties are skipped here. No mdoObjects
				// entry has those details, and their children are not fetched.
				String docTypeDetail = MetadataConstants.getDocumentTypeDetail(document.getDocumentTypeDetails());
				if( docTypeDetail == "property-business-defined" ||
					docTypeDetail == "value-business-defined" ||
					docTypeDetail == "value-child" ||
					docTypeDetail == "value-childless" ||
					docTypeDetail == "value-parent"){
					continue;
				}
				// Matching is by full title only. The match is removed from mdoObjects and
				// createOrder, so it is neither reported missing nor created later, and a second
				// document with the same title falls into the unmatched branch.
				if (mdoObjects.containsKey(document.getFullTitle())) {
					MDODoc doc = (MDODoc) mdoObjects.get(document.getFullTitle());
					doc.validateAndRepair(document, MetadataAdmin.globals.params.action, cvlTableToMDOsMap);
					mdoObjects.remove(document.getFullTitle());
					createOrder.remove(document.getFullTitle());
					// Children are fetched by this document's object name, the same value
					// validateAndRepair stores as the parent id in parentIdsMap.
					documents = MetadataUtils.getDocuments(session, document.getObjectName(), true);
					toProcess.addAll(documents);
				}
				else {
					// Unmatched documents are only logged; their children are not fetched.
					SessionLog.log("Metadata dictionary unMatched Property ["+document.getFullTitle()+"]", -1, globals.session, "MetadataAdmin:execute");
				}
			}
			else {
					SessionLog.log("Only owner documents of type c_support_doc are supported at this time", -2, globals.session, "MetadataAdmin:execute");				
			}
		}
		// createOrder now holds only the titles that no existing document matched, still parents
		// first. Under the "Validate" literal each is reported; otherwise each is created. A
		// DfException from create, for instance when a parent's creation did not return success,
		// ends the remaining creations.
		for(Iterator it = createOrder.iterator(); it.hasNext(); ) {
			String objectKey = (String)it.next();
			if (MetadataAdmin.globals.params.action == "Validate") {
				SessionLog.log("Metadata dictionary document ["+objectKey+"] is missing.", 2, globals.session, "MetadataAdmin:execute");
			}
			else {
				SessionLog.log("Adding Metadata dictionary document ["+objectKey+"].", 2, globals.session, "MetadataAdmin:execute");
				MDODoc doc = (MDODoc) mdoObjects.get(objectKey);
				doc.create(MetadataAdmin.globals.params.action);
			}
			
		}
	}

	/**
	 * Every default here has repair set to false. checkPropertyValues adds such a value only when
	 * it is missing, as "" (or "false" for is_transformed and is_required on property documents),
	 * and otherwise keeps whatever the document already holds.
	 */
	private void setupValuesMap() {
		defPropExtraValues.put("help_text", new MDOStringValue("help_text", "", false));
		defPropExtraValues.put("business_rules", new MDOStringValue("business_rules", "", false));
		defPropExtraValues.put("purpose", new MDOStringValue("purpose", "", false));
		defPropExtraValues.put("function", new MDOStringValue("function", "", false));
		defPropExtraValues.put("assignment", new MDOStringValue("assignment", "", false));
		defPropExtraValues.put("business_groups", new MDOStringValue("business_groups", "", false));
		defPropExtraValues.put("default_value", new MDOStringValue("default_value", "", false));
		defPropExtraValues.put("applicable_systems", new MDOStringValue("applicable_systems", "", false));
		defPropExtraValues.put("is_transformed", new MDOBooleanValue("is_transformed", false, false));
		defPropExtraValues.put("owner_object_type", new MDOStringValue("owner_object_type", "", false));
		defPropExtraValues.put("applicable_content_classes", new MDOStringValue("applicable_content_classes", "", false));
		defPropExtraValues.put("applicable_content_types", new MDOStringValue("applicable_content_types", "", false));
		defPropExtraValues.put("cvl_value_notes", new MDOStringValue("cvl_value_notes", "", false));
		defPropExtraValues.put("search_domain", new MDOStringValue("search_domain", "", false));
		defPropExtraValues.put("synonym_systems_lists", new MDOStringValue("synonym_systems_lists", "", false));
		defPropExtraValues.put("is_required", new MDOStringValue("is_required", "false", false));
	}
  
   	/**
   	 * Exits with status 0 after a normal run. When an exception escapes, main logs it, prints its
   	 * stack trace and returns without calling System.exit.
   	 */
   	public static void main(String[] args) {
		try{

			// Fills globals.params from the arguments; everything below reads the action, file
			// names and flags from there.
			globals.InitFromCmdLine(args);
			SessionLog.log("--------------------------------------", 1, globals.session, "main");
			SessionLog.log(" Starting Concentra Metadata Admin, Version 1.0", 1, globals.session, "main");
			SessionLog.log("    Metadata Admin Tool    ", 1, globals.session, "main");
			SessionLog.log("--------------------------------------", 1, globals.session, "main");
			SessionLog.log("DFC Version: " + DfClient.getDFCVersion(), 1, globals.session, "main");

			SessionLog.log("Concentra Version: v13.5", 1, globals.session, "main");
			// The returned session replaces globals.session and is used both for logging and as
			// the MetadataAdmin session.
			globals.session = ConcentraSessionManager.login(globals.params.docbaseName, globals.params.userName, globals.params.passWd);
						
			if( globals.session == null || ! globals.session.isConnected()){
				// Don't log here because if we aren't connected you can't create any message document objects
			}
			else {
				SessionLog.log("Logged", 1, globals.session, "main");
				// An empty action skips the dictionary pass, so a run can load translations only;
				// an empty translations file name skips the loader.
				if( globals.params.action.length() != 0){
					MetadataAdmin admin = new MetadataAdmin(globals.session);
					admin.doMDOObjects();
				}
				if( globals.params.translationsFileName.length() != 0){
					LTLoader ltLoader = new LTLoader(globals.session, globals.params.translationsFileName, globals.params.finalize);
					ltLoader.loadTranslations();
				}
			}
			// Disconnects whenever login returned a session, whether or not it connected.
			if( globals.session != null){
				globals.session.disconnect();
			}
			System.runFinalization();
			SessionLog.log("---  Exiting Metadata Admin  ---", 1, globals.session, "main");

			System.exit(0);
		}
		catch(Exception exp){
			SessionLog.log("Fatal exception in main " + exp.getMessage(), 1, globals.session, "main");
			exp.printStackTrace();
		}
	}

	/**
	 * Expected value of one extra property. checkValue and getDefaultValue take a flag: true for
	 * documents that must hold the default, false for documents that must hold an empty string.
	 * repair decides whether a present but different value is challenged; when repair is false, a
	 * present value is simply kept.
	 */
	private abstract class MDOValue{
		String valueName;
		boolean repair;
		
		public MDOValue(String name, boolean repair){
			this.valueName = name;
			this.repair = repair;
		}

		public abstract boolean checkValue(String val, boolean setProperty);
		public abstract String getDefaultValue(boolean setProperty);
		public abstract String getString();
		public abstract int getInt();
		public abstract boolean getBoolean();
		public boolean shouldRepair(){return repair;}
		
	}
	
	/**
	 * Keeps the default as text. getInt parses it, so it returns only for numeric text.
	 */
	private class MDOStringValue extends MDOValue{
		String defaultVal;
		
		public MDOStringValue(String name, String value, boolean repair){
			super(name, repair);
			this.defaultVal = value;
		}
		
		/**
		 * Example with default "string": with the flag true only "string" passes (case-sensitive);
		 * with the flag false only "" passes. Null never passes.
		 */
		public boolean checkValue(String val, boolean setValue){
			return setValue ? (val == null ? false : val.equals(defaultVal)) :
					(val == null ? false : val.length() == 0);
		}

		public boolean getBoolean() {
			// Any text other than "true", in any letter case, reads as false.
			return defaultVal.equalsIgnoreCase("true") ;
		}

		public String getDefaultValue(boolean setValue) {
			return setValue ? defaultVal : "";
		}

		public int getInt() { return Integer.parseInt(defaultVal);}

		public String getString() {return defaultVal; }
	}
	
	/**
	 * checkValue compares without regard to case against "true" or "false", so a stored "TRUE"
	 * passes for a true default.
	 */
	private class MDOBooleanValue extends MDOValue{
		boolean defaultVal;
		
		public MDOBooleanValue(String name, boolean value, boolean repair){
			super(name, repair);
			this.defaultVal = value;
		}
		
		public boolean checkValue(String val, boolean setValue){
			return setValue ? (val == null ? false : val.equalsIgnoreCase( defaultVal ? "true" : "false")) :
				(val == null ? false : val.length() == 0);
		}
		
		public boolean getBoolean() { return defaultVal;}

		public String getDefaultValue(boolean setValue) {
			// With the flag false the default is an empty string, matching what checkValue accepts
			// in that mode.
			return (setValue ? (defaultVal ? "true" : "false") : "");
		}

		public int getInt() { return (defaultVal ? 1 : 0); }

		public String getString() { return defaultVal ? "true" : "false"; }
	}
	
	private class MDOIntValue extends MDOValue{
		int defaultVal;
		
		public MDOIntValue(String name, int value, boolean repair){
			super(name, repair);
			this.defaultVal = value;
		}
		
		/**
		 * With the flag set, the stored text is parsed, and null or non-numeric text fails the
		 * check instead of throwing. Example: with default 48, stored "48" passes, while "32" or
		 * "" fails.
		 */
		public boolean checkValue(String val, boolean setValue){
			if (setValue) {
				try{
					int intVal = Integer.parseInt (val);
					return (intVal == defaultVal) ? true : false;
				}
				catch(NumberFormatException nfe){
					return false;
				}
			}
			else {
				return val == null ? false : val.length() == 0;
			}
		}
		
		public boolean getBoolean() { return (defaultVal == 0 ? false : true);}

		public String getDefaultValue(boolean setValue) {
			return (setValue ? Integer.toString(defaultVal) : "");
		}

		public int getInt() { return defaultVal; }

		public String getString() {return Integer.toString(defaultVal); }
	}
	
	/**
	* Convenience class for creating/validating  MDO metadata documents
	*/
	private class MDODoc {
		
		/**
		 * Cmg the document must carry; compared with the document's cmg id and written to it when
		 * repairing.
		 */
		private String cmg;
		/**
		 * group and subGroup together form the lookup key of this document's parent in
		 * parentIdsMap, and group+subGroup+fullTitle is the key its own children use.
		 */
		private String group;
		private String subGroup;
		private String description;
		private String fullTitle;
		private String propertyName;
		/**
		 * document_type_details the document must carry. It also decides which property-name list
		 * validateAndRepair uses, whether values must equal defaults, and whether CVL validation
		 * runs.
		 */
		private String documentTypeDetails;
		/**
		 * Name of the fixed value list in noTableListsMap, or null when the values come from a
		 * table or from no list.
		 */
		private String cvlNoTableName;
		/**
		 * Expected extra property values by property name. The casts in create rely on the value
		 * types put here; for example, string_length must stay an MDOIntValue and is_shared an
		 * MDOBooleanValue.
		 */
		private HashMap propExtraValues = new HashMap();
		private MDODoc(String cmg,
						String group,
						String subGroup,
						String description,
						String fullTitle,
						String propertyName,
						String documentTypeDetails,
						String dataType,
						int stringLength,
						boolean isRepeating,
						boolean isShared,
						String cvlTableName,
						String ownerSystemName,
						boolean valuesAreControlled,
						String childPropertyName,
						String cvlNoTableName,
						boolean isCollectionBdp){
			this.cmg = cmg;
			this.group = group;
			this.subGroup = subGroup;
			this.description = description;
			this.fullTitle = fullTitle;
			this.propertyName = propertyName;
			this.documentTypeDetails = documentTypeDetails;
			this.cvlNoTableName = cvlNoTableName;
			// Copied first, so a per-document put below would take precedence over a default with
			// the same name.
			propExtraValues.putAll(defPropExtraValues);
			// Per-document values are built with repair true, so a present but different value is
			// reported and, when repairing, replaced. is_date_bdp and is_to_be_translated have
			// fixed defaults, and only is_to_be_translated is built with repair false.
			propExtraValues.put("is_shared", new MDOBooleanValue("is_shared", isShared, true));
			propExtraValues.put("data_type", new MDOStringValue("data_type", dataType, true));
			propExtraValues.put("string_length", new MDOIntValue("string_length", stringLength, true));
			propExtraValues.put("owner_system_name", new MDOStringValue("owner_system_name", ownerSystemName, true));
			propExtraValues.put("child_property_name", new MDOStringValue("child_property_name", childPropertyName, true));
			propExtraValues.put("is_repeating", new MDOBooleanValue("is_repeating", isRepeating, true));
			propExtraValues.put("is_collection_bdp", new MDOBooleanValue("is_collection_bdp", isCollectionBdp, true));
			propExtraValues.put("is_date_bdp", new MDOBooleanValue("is_date_bdp", false, true));
			propExtraValues.put("values_are_controlled", new MDOBooleanValue("values_are_controlled", valuesAreControlled, true));
			propExtraValues.put("property_name", new MDOStringValue("property_name", propertyName, true));
			propExtraValues.put("is_to_be_translated", new MDOBooleanValue("is_to_be_translated", false, false));
			propExtraValues.put("cvl_table_name", new MDOStringValue("cvl_table_name", cvlTableName, true));

		}
		
		/**
		 * Builds the document when no existing one matched. The parent must already be in
		 * parentIdsMap, which holds for any parent matched in the walk or created earlier in
		 * createOrder; otherwise a DfException names the document whose parent is missing.
		 */
		private void create(String action) throws DfException, DmRepositoryException, ValidationException{
			String[] parentInfo = (String[])parentIdsMap.get(group+subGroup);
			if ( parentInfo == null ){
				throw new DfException(" The parent document of "+fullTitle+" is missing" );
			}
			String parentPropertyType = parentInfo[0];
			String parentId = parentInfo[1];

			// Prepares the shared mConfig with this document's settings, reading each from
			// propExtraValues and passing the parent's object name as the only parent id.
			mConfig.setupDocument(cmg,
				parentPropertyType,
				this.documentTypeDetails,
				((MDOStringValue)propExtraValues.get("cvl_table_name")).getString(),
				((MDOBooleanValue)propExtraValues.get("values_are_controlled")).getBoolean(),
				((MDOStringValue)propExtraValues.get("property_name")).getString(),
				((MDOBooleanValue)propExtraValues.get("is_shared")).getBoolean(),
				((MDOStringValue)propExtraValues.get("data_type")).getString(),
				((MDOIntValue)propExtraValues.get("string_length")).getInt(),
				((MDOBooleanValue)propExtraValues.get("is_repeating")).getBoolean(),
				((MDOStringValue)propExtraValues.get("child_property_name")).getString(),
				((MDOStringValue)propExtraValues.get("owner_system_name")).getString(),
				new String[]{parentId},
				((MDOBooleanValue)propExtraValues.get("is_collection_bdp")).getBoolean(),
				((MDOBooleanValue)propExtraValues.get("is_date_bdp")).getBoolean());
			// Only a return value of 1 counts as success. Any other result records nothing, so
			// this document's children later fail their parent lookup.
			MetadataConfig.MetadataConfigResult result = mConfig.createNew(this.fullTitle, false);
			if (result.getRetVal() == 1){
				CSupportDoc newDoc = result.getDocument();
				// With the finalize flag set, a new document that is not yet FINAL and whose
				// workflow can be completed is pushed through the final step; a failure is only
				// logged.
				if( MetadataAdmin.globals.params.finalize && 
					! newDoc.getLifecycleState().equals("FINAL") && newDoc.getCanCompleteWorkflow()){
					if( ! newDoc.completeWorkflow("UIWFFINAL", "Finalize MDO initial document", null)){
						SessionLog.log(newDoc.getFullTitle()+": Failed to promote to FINAL", 1, MetadataAdmin.globals.session, "validate");
					}
				}
				String[] pInfo = new String[2];
				pInfo[0] = this.documentTypeDetails;
				pInfo[1] = newDoc.getObjectName();
				// Records this document as a parent, so entries later in createOrder can find it.
				parentIdsMap.put(group+subGroup+this.fullTitle, pInfo);
				// Child properties share their parent's table, so CVL values are set up only for
				// controlled non-child documents.
				if( ((MDOBooleanValue)this.propExtraValues.get("values_are_controlled")).getBoolean() 
						&& this.documentTypeDetails != "property-child"){
					createAndValidateCVLConfig(newDoc, action);
				}
			}
		}
		
		/**
		 * Uses the CVLConfig that mConfig holds after the document was created. A NoTableCVLConfig
		 * also receives the fixed list named by cvlNoTableName, which is null for entries that
		 * have none.
		 */
		protected void createAndValidateCVLConfig(CSupportDoc newDoc, String action)
			throws DfException, DmRepositoryException, ValidationException{
			CVLConfig cvlConfig = mConfig.getCVLConfig();

			if( cvlConfig == null){
				throw new DfException("No CVLConfig created for new Document");
			}
			if( cvlConfig instanceof NoTableCVLConfig){
				((NoTableCVLConfig)cvlConfig).validateRepairCVLMDOs(mConfig, newDoc, action, MetadataAdmin.globals.params.debug, MetadataAdmin.globals.params.finalize, (MDONoTableList)noTableListsMap.get(this.cvlNoTableName), cvlTableToMDOsMap);
			}else {
				cvlConfig.validateRepairCVLMDOs(mConfig, newDoc, action, MetadataAdmin.globals.params.debug, MetadataAdmin.globals.params.finalize, cvlTableToMDOsMap);				
			}
		}
		
		/**
		 * Fills newValues, indexed by the positions given in newPropMap, from the document's old
		 * values. When repairing it replaces missing or wrong values with defaults, and it reports
		 * every value it replaces or would replace. It returns true when a value was replaced or
		 * when the new name list differs in size from the old one, since then the stored arrays
		 * must be rewritten.
		 */
		private boolean checkPropertyValues(HashMap newPropMap, HashMap oldPropMap, String[] newValues, boolean repair){
			boolean docChanged =  false;
			// Property documents, and type documents whose cmg is one of the two business-defined
			// cmgs, must hold the defaults; all other owner and type documents must hold empty
			// values. Example: for User Task a stored is_shared "true" passes, while for
			// Categorization only "" passes.
			boolean setProperty = ( this.documentTypeDetails == "property-parent" ||
					this.documentTypeDetails == "property-business-defined" ||
					this.documentTypeDetails == "property-childless" ||
					this.documentTypeDetails == "property-child" ||
					(this.documentTypeDetails == "property-type" && (cmg == MetadataConstants.bdCommercialSupportCmg || cmg == MetadataConstants.bdConsumerSupportCmg)));
				
			for(Iterator it = newPropMap.keySet().iterator(); it.hasNext();){
					// get the newPropertyName and make sure it has the right value (assuming we are in repair mode)
				String propName = (String)it.next();
				int idx = ((Integer)newPropMap.get(propName)).intValue();
				MDOValue val = (MDOValue)this.propExtraValues.get(propName);
				String oldVal = (String)oldPropMap.get(propName);
									
				// A missing value is reported and filled even when its repair flag is false; a
				// present value is challenged only for repair-flagged entries. Example, validating
				// User Task with stored is_shared "false": the log reads "User Task:is_shared is
				// [false] should be [true]".
				if( oldVal == null || (val.shouldRepair() && ! val.checkValue(oldVal, setProperty))){
						// Value has changed (or is missing)
					report(propName, oldVal, val.getDefaultValue(setProperty), repair);
					if( repair){
						newValues[idx] = val.getDefaultValue(setProperty);
						docChanged = true;
					}
				}
				else {
					// Unchallenged values are carried over. When not repairing, slots for missing
					// values stay unset in a fresh array, and that array is saved only in repair
					// mode.
					newValues[idx] = oldVal;		// copy the value over to the new value				
				}
			}
			return docChanged || newValues.length != oldPropMap.size();
		}

		/**
		 * Reuses the shared msg buffer. Truncating to msgLength keeps the document-title prefix
		 * written by validateAndRepair and drops the previous field message. The wording switches
		 * between "from/to" when repairing and "is/should be" when validating.
		 */
		private void report(String field, String currVal, String defVal, boolean repair){
			msg.setLength(msgLength );
			msg.append(field).append(repair ? " from [" : " is [").append(currVal);
			msg.append("]").append( repair ? " to [" :" should be [" ).append(defVal);
			msg.append("]");
			SessionLog.log(msg.toString(), 1, MetadataAdmin.globals.session, (repair ? " repair "  : " validate "  ));
		}
		
		/**
		 * Checks one existing document against this expected entry: its extra properties, cmg,
		 * description and document_type_details, then the CVL values of controlled non-child
		 * properties. Changes are saved only in repair mode, set by comparing action with the
		 * "Repair" literal. Unless an exception escapes, it ends by recording the document in
		 * parentIdsMap.
		 */
		private void validateAndRepair(CSupportDoc document, String action, HashMap cvlValuesToMDOMap) throws DfException, DmRepositoryException, ValidationException{
			boolean repair = (action == "Repair");
			boolean docChanged = false;
			HashMap newPropNamesMap = new HashMap();
			
			String[] extraPropNames = document.getExtraPropertyNames();
			String[] extraPropValues = document.getExtraPropertyValues();
			String[] newPropNames = null;
			String[] newPropValues = null;
			// Property documents and business-defined types (titles starting with "Business") use
			// the large property-name list; owner and other type documents use the small one.
			if( this.documentTypeDetails == "property-parent" ||
				this.documentTypeDetails == "property-childless" ||
				this.documentTypeDetails == "property-business-defined" ||
				this.documentTypeDetails == "property-child" ||
				(this.documentTypeDetails == "property-type" && this.fullTitle.startsWith("Business"))){
				newPropNames = MetadataConfig.LARGEPROPNAMES;
				newPropNamesMap = MetadataConfig.largePropNamesMap;
			}else {
				newPropNames = MetadataConfig.SMALLPROPNAMES;
				newPropNamesMap = MetadataConfig.smallPropNamesMap ;
			}
				// Reuse the existing values array only if the number of properties matches
			newPropValues = (newPropNames.length == extraPropNames.length ?
					extraPropValues : new String[newPropNames.length]);
			// We save the values of all the old properties in a map... This lets us mutate the property name
			// and not worry about finding it later.
			HashMap oldPropMap = new HashMap();
			// If the document repeats a property name, the later value wins in this map.
			for( int i=0;i< extraPropNames.length; i++){
				oldPropMap.put(extraPropNames[i], extraPropValues[i]);
			}
				// Message prefix shared by all reports for this document
			msg.setLength(0);
			msg.append(document.getFullTitle()).append(":");
			msgLength = msg.length();
				// We report on every missing property even if we are only validating
			docChanged = checkPropertyValues(newPropNamesMap, oldPropMap, newPropValues, repair);
				// Same goes for document level properties
			if (! (document.getCmgId().equals(this.cmg))){
				report("CMG", document.getCmgId(), this.cmg, repair);
				if( repair){
					document.setCmgId(this.cmg);
					docChanged = true;
				}
			}
			// The comparison starts from this.description, so a null description on the document
			// is reported instead of throwing.
			if (!this.description.equals(document.getDescription())){
				report("description", document.getDescription(), this.description, repair);
				if( repair){
					document.setDescription(this.description);
					docChanged = true;
				}
			}
			// Exactly one detail is expected. Any other count, none included, is only logged and
			// never repaired; otherwise the single entry is overwritten in the returned array,
			// which is set back on the document when saving.
			String[] docTypeDetails = document.getDocumentTypeDetails();
			if( docTypeDetails.length != 1){
					// This should never really happen, but report that extra details exist
				SessionLog.log(this.propertyName+":"+document.getFullTitle()+" has extra document_type_details fields ", 1, MetadataAdmin.globals.session, "validate");
			}
			else if( !(this.documentTypeDetails.equals(docTypeDetails[0]))){
				report("document_type_details", docTypeDetails[0], this.documentTypeDetails, repair);
				if( repair){
					docTypeDetails[0] = this.documentTypeDetails;
					docChanged = true;
				}
			}
			// The new names, values and details are set together. A ValidationException from them
			// is logged, and the save still runs afterwards.
			if( repair){
				if( docChanged){
					try {
						document.setExtraPropertyNames(newPropNames);
						document.setExtraPropertyValues(newPropValues);
						document.setDocumentTypeDetails(docTypeDetails);
					}
					catch(ValidationException ve){
						SessionLog.log(this.propertyName+":"+document.getFullTitle()+" ValidationException "+ve.getMessage(), 1, MetadataAdmin.globals.session, "validate");
					}
					document.saveProperties("OBJPROPRTUPD", "");
				}
				
				// Finalization and the event-log entry are alternatives. A document promoted here
				// gets no UIDOCPRUPD entry, and an unchanged document still gets one when its
				// object name is in params.updateDocsSet.
				if( MetadataAdmin.globals.params.finalize && ! document.getLifecycleState().equals("FINAL") && document.getCanCompleteWorkflow()){
					if( ! document.completeWorkflow("UIWFFINAL", "Finalize MDO initial document", null)){
						SessionLog.log(this.propertyName+":"+document.getFullTitle()+" Failed to promote to FINAL", 1, MetadataAdmin.globals.session, "validate");
					}
				}
				else if( docChanged  ||  MetadataAdmin.globals.params.updateDocsSet.contains(document.getObjectName())){
					EventLog.insert(MetadataAdmin.this.session, document.getChronicleId(), document.getObjectId(),
						document.getObjectName(), 
								document.getImplicitVersionLabel(), "UIDOCPRUPD", "MDO object properties updated", 
								document.getFullTitle()+" updated.", null);
				}
			}

			// Child properties share their parent's table, so only controlled non-child documents
			// have their CVL values checked, whether validating or repairing.
			if( ((MDOBooleanValue)this.propExtraValues.get("values_are_controlled")).getBoolean() 
					&& this.documentTypeDetails != "property-child"){
				String cvlTableName = ((MDOStringValue)this.propExtraValues.get("cvl_table_name")).getString();
				// After this we know there is a table
				if( ! CVLConfigs.hasConfig(cvlTableName)){
					throw new DfException(this.fullTitle+" : "+this.documentTypeDetails+"["+cvlTableName+"] CVLGroup is missing");
				}
				// The config is fetched with the global session, and mConfig is then prepared from
				// the existing document before its values are checked or repaired.
				CVLConfig cvlConfig = CVLConfigs.getCVLConfig(MetadataAdmin.globals.session, cvlTableName);
				
				if( cvlConfig == null){
					throw new DfException("No CVLConfig created for new Document : "+this.fullTitle+":"+cvlTableName);
				}
				try {
					mConfig.setupFromParent(document);
					if( cvlConfig instanceof NoTableCVLConfig){
						((NoTableCVLConfig)cvlConfig).validateRepairCVLMDOs(mConfig, document, action, MetadataAdmin.globals.params.debug, MetadataAdmin.globals.params.finalize, (MDONoTableList)noTableListsMap.get(this.cvlNoTableName), cvlValuesToMDOMap);
					}else {
						cvlConfig.validateRepairCVLMDOs(mConfig, document, action, MetadataAdmin.globals.params.debug, MetadataAdmin.globals.params.finalize, cvlValuesToMDOMap);
					}
				}
				catch(DmRepositoryException e){
					// This is a problem because tables have possibly been created that are incorrectly named
					if( e.getMessage().indexOf("Parent group missing") == -1){
						// Only the "Parent group missing" failure is tolerated: the document is
						// logged as uncheckable and processing goes on. Any other repository error
						// propagates and ends the run.
						throw e;
					}else {
						SessionLog.log(this.fullTitle+" cannot be checked as DB table is incorrectly named", 1, MetadataAdmin.globals.session, "validate");
					}						
				}
			}
			// Stored even when validating and even when problems were found, so that missing
			// children created later from createOrder can find this document as their parent.
			String[] pInfo = new String[2];
			pInfo[0] = this.documentTypeDetails;
			pInfo[1] = document.getObjectName();
			parentIdsMap.put(group+subGroup+this.fullTitle, pInfo);
		}
	}
	
	/**
	 * Named fixed list of allowed values for a controlled property without a table. getValues
	 * returns the stored array itself. As an inner class, it is built through a MetadataAdmin
	 * instance.
	 */
	public class MDONoTableList{
		String name;
		String[] values;
		
		public MDONoTableList(String name, String[] values){
			this.name = name;
			this.values = values;
		}
		
		public String getName(){ return name;}
		public String[] getValues(){ return values;}
	}
	
	/**
	 * MDODoc for the Document Type entry that also keeps the business-controlled cmg. The master
	 * cmg passed first becomes cmg and is the value that validation compares.
	 */
	private class DocTypeMDODoc extends MDODoc {
		private String bcCmg;
		
		private DocTypeMDODoc(String cmg,
				String bcCmg,
				String group,
				String subGroup,
				String description,
				String fullTitle,
				String propertyName,
				String documentTypeDetails,
				String dataType,
				int stringLength,
				boolean isRepeating,
				boolean isShared,
				String cvlTableName,
				String ownerSystemName,
				boolean valuesAreControlled,
				String childPropertyName,
				String cvlNoTableName,
				boolean isCollectionBdp){
			super(cmg, group, subGroup, description, fullTitle, propertyName, documentTypeDetails, dataType, stringLength, isRepeating, isShared, cvlTableName, ownerSystemName, valuesAreControlled, childPropertyName, cvlNoTableName, isCollectionBdp);
			this.bcCmg = bcCmg; 
		}
	}
}
