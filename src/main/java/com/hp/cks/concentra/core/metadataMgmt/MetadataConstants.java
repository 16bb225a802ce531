/*
 * Holds the fixed names used by the metadata dictionary: document type detail values, CVL status
 * codes, table and attribute names, and index positions into the arrays declared here. Loading the
 * class runs a static initializer that uses an admin session to find the four CMGs whose names
 * start with MSM. From their object IDs it builds the shared INCMGCLAUSE and
 * BDPNAMETOISREPEATINGDQL strings and counts the translation languages. The helper methods turn a
 * document type detail string into one of the shared constant instances, because the canAdd checks
 * compare by reference. getWorkFlowMap queries, per metadata CMG, the workflows the current user
 * may start.
 */
package com.hp.cks.concentra.core.metadataMgmt;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.util.HashMap;

/**
 * This class acts as a container for data and metadata configuration
 * properties.
 */
public final class MetadataConstants
{
    /**
     * Only put this many values on the screen in debug mode
     */
    public static final int DEBUGSIZE = 2;
    /**
     * Mode names; nothing in this class reads them.
     */
    public static final String VALIDATE = "Validate";
    public static final String REPAIR = "Repair";
    /**
     * Initialized to a safe value for old metadata dictionaries. Set to
     * the correct value at server start by executing a dql.
     */
    public static String BDPNAMETOISREPEATINGDQL = null;
    /*
     * ///////////////////////////////////////////////////////////////////////////
     * data
     * ///////////////////////////////////////////////////////////////////////////
     */
    // document type details controlled values for meta data mdos in c_support
    public static final String MDO_METADATADICTIONARY = "metadata dictionary";
    /**
     * The document_type_details values a metadata object can carry. canAddProperty, canAddValue
     * and canAddDetail compare against these exact instances.
     */
    public static final String MDO_PROPERTYOWNER = "property-owner";
    public static final String MDO_PROPERTY_TYPE = "property-type";
    public static final String MDO_PROPERTYPARENT = "property-parent";
    public static final String MDO_PROPERTYCHILD = "property-child";
    public static final String MDO_PROPERTYCHILDLESS = "property-childless";
    public static final String MDO_VALUEPARENT = "value-parent";
    public static final String MDO_VALUECHILD = "value-child";
    public static final String MDO_VALUECHILDLESS = "value-childless";
    public static final String MDO_PROPERTYBIZDEF = "property-business-defined";
    public static final String MDO_VALUEBIZDEF = "value-business-defined";
    // cvl status for metadata mdos in c_support
    public static final String ACTIVE = "A";
    public static final String PENDING = "P";
    public static final String DEPRECATED = "D";
    // BDP table names
    public static final String BIZNAMESTABLE = "c_biz_defined_property_names";
    public static final String BIZVALUESTABLE = "c_biz_defined_property_values";
    /**
     * Full-word status strings, separate from the one-letter CVL codes ACTIVE, PENDING and
     * DEPRECATED above, so "PENDING" and "P" are not interchangeable.
     */
    public static final String MDO_INPROCESS = "PENDING";
    public static final String MDO_NOT_REQUESTED = "NOT REQUESTED";
    //
    // ///////////////////////////////////////////////////////////////////////////
    // attribute strings
    // ///////////////////////////////////////////////////////////////////////////
    // common
    /**
     * Common name of description attribute on c_support_col, c_biz_defined attr
     * tblds, and "value" of the extra_property_names attr
     */
    public static final String DESCRIPTION = "description";
    public static final String DOCUMENT_TYPE_DETAILS = "document_type_details";
    // used on objects other then CSupportDoc
    public static final String PROPERTY_NAME = "property_name";
    public static final String EXTRA_PROPERTY_NAMES = "extra_property_names";
    public static final String EXTRA_PROPERTY_VALUES = "extra_property_values";
    // base property mdo
    public static final String HELP_TEXT = "help_text";
    public static final String DATA_TYPE = "data_type";
    public static final String STRING_LENGTH = "string_length";
    public static final String IS_REPEATING = "is_repeating";
    public static final String IS_COLLECTION_BDP = "is_collection_bdp";
    public static final String IS_DATE_BDP = "is_date_bdp";
    public static final String BUSINESS_GROUPS = "business_groups";
    public static final String DEFAULT_VALUE = "default_value";
    // property type mdp
    public static final String VALUES_ARE_CONTROLLED = "values_are_controlled";
    public static final String CVL_TABLE_NAME = "cvl_table_name";
    public static final String CVL_VALUE_NOTES = "cvl_value_notes";
    // property owner qualification
    // used on objects other then CSupportDoc
    public static final String IS_SHARED = "is_shared";
    public static final String OWNER_SYSTEM_NAME = "owner_system_name";
    public static final String OWNER_OBJECT_TYPE = "owner_object_type";
    public static final String APPLICABLE_CONTENT_CLASSES = "applicable_content_classes";
    public static final String APPLICABLE_CONTENT_TYPES = "applicable_content_types";
    public static final String BUSINESS_RULES = "business_rules";
    // property parent qualification
    public static final String CHILD_PROPERTY_NAME = "child_property_name";
    public static final String FUNCTION = "function";
    public static final String PURPOSE = "purpose";
    public static final String ASSIGNMENT = "assignment";
    public static final String APPLICABLE_SYSTEMS = "applicable_systems";
    public static final String IS_TRANSFORMED = "is_transformed";
    // property child qualification
    public static final String TAGGING_VALUE = "tagging_value";
    public static final String SEARCH_DOMAIN = "search_domain";
    // value parent qualification
    public static final String SYNONYM_SYSTEMS_LISTS = "synonym_systems_lists";
    // value child qualification
    public static final String IS_TO_BE_TRANSLATED = "is_to_be_translated";
    public static final String IS_REQUIRED = "is_required";
    public static final String TRANSLATION_LANGUAGES_SYSTEMS = "translation_languages_systems";
    public static final String DOCUMENT_TYPE = "document_type";
    // order of property types in document type details
    public static final int SPECPRO = 0;
    public static final int PHP = 1;
    public static final int SUPCOM = 2;
    public static final int GENCOL = 3;
    public static final int CONTMIGR = 4;
    public static final int BD_COM = 5;
    public static final int BD_CON = 6;
    public static final int GENDOC = 7;
    public static final int CAT = 8;
    public static final String[] propTypes =
        {
            "Special Provisioning",
            "Product Home Page", "Support Communications", "General Collection-level",
            "Content Migration",
            "Business-defined (Commercial)", "Business-defined (Consumer)",
            "General Document-level", "Categorization"};
    // constants for CVL (Controlled Value Lists) tables
    public static final String CVLTABLE = "dm_dbo.c_metadata_cvl_tables";
    /**
     * Holds the same string as DOCUMENT_TYPE_DETAILS.
     */
    public static final String TYPE_DETAILS = "document_type_details";
    public static final String TABLE_NAME = "table_name";
    public static final String CONFIG_CLASS = "config_class";
    public static final String VALUE_COLUMN_NAME = "value_column_name";
    public static final String DETAIL_COLUMN_NAME = "detail_column_name";
    public static final String HAS_I_POSITION = "has_i_position";
    public static final String I_POSITION = "i_position";
    public static final String STATUS = "status";
    /**
     * content class of documents we should check
     */
    public static final String CONTENTCLASS = "content_class";
    /**
     * Position of "support" in contentClasses.
     */
    public static final int SUPPORTCC = 0;
    public static final String[] contentClasses =
        {
            "support"};
    // constants for workflows for metadata mdo's
    public static final int PROPERTYWFIDX = 0;
    public static final int VALUEWFIDX = 1;
    public static final int TRANSWFIDX = 2;
    /**
     * Object IDs of the metadata CMGs, set by the static initializer. A CMG the initializer does
     * not find leaves its field null, and a failure partway leaves the fields it has not reached
     * yet null.
     */
    public static String masterSupportCmg = null;
    public static String bcSupportCmg = null;
    public static String bdConsumerSupportCmg = null;
    public static String bdCommercialSupportCmg = null;
    /**
     * Row count of dm_dbo.c_metadata_languages read at class load; stays 0 if that query fails or
     * returns no row.
     */
    public static int numTransCompLanguages = 0;
    /**
     * Set by the static initializer to text like " in ('id1','id2','id3','id4') ", meant to follow
     * a column name such as cmg_id in DQL.
     */
    public static String INCMGCLAUSE = null;
    // detail methods
    /**
     * Check whether this document type is a type whose documents can have Property
     * mdo children.
     * 
     * @param docTypeDetails
     *            Document type detail mdo
     */
    public static boolean canAddProperty(String docTypeDetails)
    {
        // USe exact pointer match
        return docTypeDetails == MDO_PROPERTY_TYPE;
    }
    /**
     * Check whether this document type is a type whose documents can have Value
     * mdo children.
     * 
     * @param docTypeDetails
     */
    public static boolean canAddValue(String docTypeDetails)
    {
        // Reference comparison, as in canAddProperty. A string equal in content but built at run
        // time, such as one read from a query, gives false unless it first goes through
        // getDocumentTypeDetail.
        return docTypeDetails == MDO_PROPERTYPARENT
            || docTypeDetails == MDO_PROPERTYCHILDLESS
            || docTypeDetails == MDO_PROPERTYBIZDEF;
    }
    /**
     * Check whether this document type is a type whose documents can have Detail
     * mdo children.
     * 
     * @param docTypeDetails
     */
    public static boolean canAddDetail(String docTypeDetails)
    {
        // True only for the MDO_VALUEPARENT instance itself, by reference.
        return docTypeDetails == MDO_VALUEPARENT;
    }
    /**
     * Looks only at the first element. A null or empty array returns "" without calling the
     * single-value overload.
     */
    public static String getDocumentTypeDetail(String[] docTypeDetails)
    {
        String type = "";
        if (docTypeDetails != null && docTypeDetails.length != 0)
        {
            type = getDocumentTypeDetail(docTypeDetails[0]);
        }
        return type;
    }
    /**
     * Maps a string to the matching shared constant instance, so the result works with the
     * reference checks in the canAdd methods. For example, a runtime copy of "value-parent"
     * returns MDO_VALUEPARENT, and canAddDetail on that result is true.
     */
    public static String getDocumentTypeDetail(String docTypeDetails)
    {
        String type = "";
        if (docTypeDetails != null)
        {
            if (docTypeDetails.equals(MDO_PROPERTYPARENT))
            {
                type = MDO_PROPERTYPARENT;
            }
            else if (docTypeDetails.equals(MDO_PROPERTYCHILD))
            {
                type = MDO_PROPERTYCHILD;
            }
            else if (docTypeDetails.equals(MDO_PROPERTYCHILDLESS))
            {
                type = MDO_PROPERTYCHILDLESS;
            }
            else if (docTypeDetails.equals(MDO_PROPERTYBIZDEF))
            {
                type = MDO_PROPERTYBIZDEF;
            }
            else if (docTypeDetails.equals(MDO_VALUEBIZDEF))
            {
                type = MDO_VALUEBIZDEF;
            }
            else if (docTypeDetails.equals(MDO_VALUEPARENT))
            {
                type = MDO_VALUEPARENT;
            }
            else if (docTypeDetails.equals(MDO_VALUECHILD))
            {
                type = MDO_VALUECHILD;
            }
            else if (docTypeDetails.equals(MDO_VALUECHILDLESS))
            {
                type = MDO_VALUECHILDLESS;
            }
            else if (docTypeDetails.equals(MDO_PROPERTY_TYPE))
            {
                type = MDO_PROPERTY_TYPE;
            }
            else if (docTypeDetails.equals(MDO_PROPERTYOWNER))
            {
                type = MDO_PROPERTYOWNER;
            }
        }
        // Null input and values with no branch above return "". MDO_METADATADICTIONARY has no
        // branch, so "metadata dictionary" also returns "".
        return type;
    }
    /**
     * Is this cmgId one of the CMGs for Business-defined Properties.
     * 
     * @param cmgId
     * @return true if belongs to CMG, else false
     */
    public static boolean isBusinessControlled(String cmgId)
    {
        // Compares against the business controlled, consumer and commercial CMG IDs but not the
        // master one. If the initializer did not fill them, equals(null) is false, so the result
        // is false.
        return cmgId != null && (cmgId.equals(bcSupportCmg) || cmgId.equals(bdConsumerSupportCmg)
            || cmgId.equals(bdCommercialSupportCmg));
    }
    /**
     * This method returns the workflowIds of the 3 metadata workflows, mapped to
     * that mdoGroup.
     * 
     * @param session
     * @return A map of cmg rObjectIds to arrays of workflowIds
     * @throws DmRepositoryException
     * @throws DfException
     */
    public synchronized static HashMap getWorkFlowMap(ConcentraSession session)
        throws DmRepositoryException, DfException
    {
        // Keys are CMG object IDs. Values are String[3] arrays indexed by PROPERTYWFIDX,
        // VALUEWFIDX and TRANSWFIDX.
        HashMap workFlowMap = new HashMap();
        // Get the workflow for a certain cmg, one of:
        // property
        // value
        // translation
        // Look at active flows for the current user.
        String userName = session.getLoginUserName();
        IDfCollection qryResults = null;
        StringBuffer dql = new StringBuffer();
        try
        {
            // Selects the active-for-new workflows named property, value or translation in MSM
            // CMGs. The repeating value at i_position -1 of task_default_perf_groups must name a
            // dm_group whose i_all_users_names includes the login user.
            dql.append("select wf.r_object_id as flowId, wf.name as flowName, cmg.r_object_id as "
                + "cmgId, cmg.name as cmgName ");
            dql.append("from c_workflow wf, c_cmg cmg where wf.cmg_id = cmg.r_object_id and "
                + "cmg.r_object_id in ");
            dql.append("(select r_object_id from c_cmg where name like 'MSM%') and wf.active_for_new_flag=1 "
                + "and ");
            dql.append("(wf.name='property' or wf.name='value' or wf.name='translation') and ");
            // Single quotes in the user name are doubled so the name stays one DQL literal.
            // String.valueOf turns a null name into the text "null".
            dql.append(
                "any ( wf.i_position =- 1 "
                    + "and wf.task_default_perf_groups in ")
                .append("(select group_name from dm_group where "
                    + "any i_all_users_names = '")
                .append(String.valueOf(userName).replace("'", "''")).append("'))");
            qryResults =
                DocbaseUtils.executeQuery(session, dql.toString(), 0,
                    "WorkFlowID: WorkflowId for a DocTypeDetails");
            while (qryResults.next())
            {
                String cmgID = qryResults.getString("cmgid");
                qryResults.getString("cmgname");
                String wfID = qryResults.getString("flowid");
                String wfName = qryResults.getString("flowname");
                // Rows with a null or empty flow ID are skipped and add no map entry.
                if (wfID == null || wfID.length() == 0)
                {
                    // Skip this
                    continue;
                }
                String[] workFlows = null;
                int wfIdx = -1;
                if (wfName.equals("property"))
                {
                    wfIdx = PROPERTYWFIDX;
                }
                else if (wfName.equals("value"))
                {
                    wfIdx = VALUEWFIDX;
                }
                else if (wfName.equals("translation"))
                {
                    wfIdx = TRANSWFIDX;
                }
                // Any other workflow name is skipped, so wfIdx is never -1 when it is used as an
                // index.
                if (wfIdx == -1)
                    continue;
                // Set the workflow
                if (workFlowMap.containsKey(cmgID))
                {
                    workFlows = (String[]) workFlowMap.get(cmgID);
                }
                else
                {
                    workFlows = new String[3];
                    workFlowMap.put(cmgID, workFlows);
                }
                workFlows[wfIdx] = wfID;
            }
            qryResults.close();
        }
        catch (Exception e)
        {
            // Every failure, including a null collection from the query, becomes a
            // DmRepositoryException. Its message is first logged through SessionLog at level -2.
            throw new DmRepositoryException(
                SessionLog
                    .log("Failed to get the workflowId for a docTypeDetails due to error: "
                        + e.getMessage(), -2,
                        session, "getWorkFlowMap()"));
        }
        finally
        {
            // Runs on the normal path and after an exception, so the collection is released either
            // way.
            DocbaseUtils.closeCollection(qryResults);
        }
        return workFlowMap;
    }
    static
    {
        // Runs once when the class is initialized. The admin session it takes is released in the
        // finally block.
        ConcentraSession adminSession = null;
        IDfCollection qryResults = null;
        try
        {
            StringBuffer dql = new StringBuffer();
            dql
                .append("select r_object_id, name from c_cmg where name like 'MSM%'");
            adminSession = ConcentraSessionManager.getAdminSession();
            qryResults =
                DocbaseUtils.executeQuery(adminSession, dql.toString(),
                    3, "Find Metadata CMGs");
            // A null collection raises an exception that the catch blocks below only print.
            if (qryResults == null)
            {
                throw new DmRepositoryException(SessionLog
                    .log("failed to find METADATA CMGs", -2,
                        adminSession, "MetadataConstants"));
            }
            while (qryResults.next())
            {
                // Names are lowercased and matched by substring in this order, so the first
                // keyword found decides. For example, "MSM-Business Controlled (Support)" contains
                // only "controlled" and sets bcSupportCmg. If two names match the same keyword,
                // the later row wins.
                String name = qryResults.getString("name").toLowerCase();
                String id = qryResults.getString("r_object_id");
                if (name.indexOf("consumer") != -1)
                {
                    bdConsumerSupportCmg = id;
                }
                else if (name.indexOf("commercial") != -1)
                {
                    bdCommercialSupportCmg = id;
                }
                else if (name.indexOf("controlled") != -1)
                {
                    bcSupportCmg = id;
                }
                else if (name.indexOf("master") != -1)
                {
                    masterSupportCmg = id;
                }
            }
            qryResults.close();
            // All four CMGs are required. Otherwise the thrown DfException is printed below, and
            // INCMGCLAUSE, BDPNAMETOISREPEATINGDQL and numTransCompLanguages keep their null or
            // zero values.
            if ((masterSupportCmg == null) || (bdConsumerSupportCmg == null)
                || (bcSupportCmg == null) || (bdCommercialSupportCmg == null))
            {
                throw new DfException(
                    "One or more cmgs are missing: MSM-Master (Support), "
                        + "MSM-Business Controlled (Support), MSM-Business");
            }
            dql.setLength(0);
            // Order is master, business controlled, commercial, consumer. The clause starts with a
            // space so it can follow a column name directly.
            dql.append(" in ('").append(masterSupportCmg).append("','")
                .append(bcSupportCmg).append("','")
                .append(bdCommercialSupportCmg);
            dql.append("','").append(bdConsumerSupportCmg).append("') ");
            MetadataConstants.INCMGCLAUSE = dql.toString();
            // Query for the business-defined property names that are repeating
            dql.setLength(0);
            // The query is only stored here, not run. It lists the distinct full_title values,
            // used as both label and val, of support documents in the metadata CMGs. Their
            // collection must be a metadata dictionary with property-business-defined details, and
            // their extra properties must include is_repeating set to true or TRUE.
            dql
                .append("select distinct full_title as label, full_title as val from c_support_doc where cmg_id ");
            dql.append(INCMGCLAUSE);
            dql
                .append(" and col_id in (select r_object_id from c_support_col where document_type='")
                .append(MDO_METADATADICTIONARY)
                .append("'and ANY document_type_details='")
                .append(MDO_PROPERTYBIZDEF).append("') and ANY ");
            dql
                .append("( extra_property_names = 'is_repeating' AND (extra_property_values = 'true' OR extra_property_values = 'TRUE' ))");
            BDPNAMETOISREPEATINGDQL = dql.toString();
            dql.setLength(0);
            // The single row holds the language count, read back by its column name "count(*)".
            dql.append("select count(*) from dm_dbo.c_metadata_languages");
            qryResults =
                DocbaseUtils.executeQuery(adminSession, dql.toString(),
                    3,
                    "Get numLanguages for translation completeness");
            if (qryResults == null)
            {
                throw new DmRepositoryException(SessionLog.log(
                    "failed to get numLanguages for translation completeness",
                    -2, adminSession, "MetadataConstants"));
            }
            if (qryResults.next())
            {
                numTransCompLanguages = qryResults.getInt("count(*)");
            }
            qryResults.close();
        }
        catch (DfException dfe)
        {
            // Errors are only printed, so class loading still completes and later callers see
            // whatever fields were set before the failure.
            dfe.printStackTrace();
        }
        catch (DmRepositoryException dme)
        {
            dme.printStackTrace();
        }
        finally
        {
            // Releases the admin session on every path, including after a caught exception.
            if (adminSession != null)
                adminSession.release();
            DocbaseUtils.closeCollection(qryResults);
        }
    }
}
