/*
 * Keeps an in-memory cache of named lookup lists, built from DQL queries, and serves them to
 * validation code through static methods on one instance created when the class loads. There are
 * two kinds of list: label/value reference lists and parent/child relationship lists. Setup
 * collects list definitions from this and other validator classes, indexes which tables each query
 * reads, builds a fixed months list and starts a daemon thread. That thread loads every list, then
 * polls a last-update timestamp row and reloads all lists when the row's date differs from the one
 * it recorded. Callers can fetch lists (loaded on demand if absent), narrow them through
 * relationship lists, refresh one table's lists in place, or nudge the timestamp to force a
 * reload.
 */
package com.hp.cks.concentra.core.validation;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.common.helper.ReferenceValueBean;
import com.hp.cks.common.helper.RelationshipListBean;
import com.hp.cks.common.helper.RelationshipValueBean;
import com.hp.cks.common.helper.SendMail;
import com.hp.cks.concentra.core.metadataMgmt.BizDefinedProperty;
import com.hp.cks.concentra.core.metadataMgmt.CVLConfigs;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionException;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Implements Runnable so the single instance can be the body of its own refresh thread; the
 * constructor needs a working admin session.
 */
public final class GeneralValidator implements Runnable {
    /**
     * Maps each list id to its list object: a ReferenceListBean, a RelationshipListBean, or
     * whatever CVLConfigs returns for msm_ ids. Hashtable locks each call on its own. Compound
     * steps such as check-then-put or bulk puts also synchronize on this object, and the readers
     * hasList and getLookupList take the same lock.
     */
    private Hashtable lookUp = new Hashtable();

    /**
     * Maps a table name, without owner prefix, to a HashSet of the list ids whose queries read
     * that table; updateList uses it to find what to refresh. It is filled only during init.
     */
    private HashMap tableListMap = new HashMap();

    /**
     * Maps a reference list id to its definition row {id, DQL, optional "true" that enables
     * status}; loadLists and loadList run the DQL of these rows.
     */
    private HashMap referenceListMap = new HashMap();

    /**
     * Maps a relationship list id to its definition row, in the same layout as referenceListMap.
     */
    private HashMap relationshipListMap = new HashMap();

    /**
     * Date read from the tracking row at the start of the last full load; listsAreUpToDate
     * compares the current row against it. Null until the first load.
     */
    private Date lastUpdateOnRecord = null;

    /**
     * Time of the most recent poll; only reported by getDisplayRefInfo.
     */
    private Date lastChecked = new Date();

    private int nbTimesReloaded = 0;

    /**
     * Daemon thread running run(); updateLists interrupts it to cut its sleep short.
     */
    private Thread listThread;

    /**
     * Admin session obtained in the constructor. The refresh thread uses it, and loadList falls
     * back to it when given a null session.
     */
    private ConcentraSession aSession;

    /**
     * The single instance, set by the static block at the end of the class. That block must stay
     * below this declaration: static initializers run in text order, so a block placed above would
     * have its result overwritten by this null.
     */
    private static GeneralValidator generalValidator = null;

    /**
     * Number of consecutive polls that found the lists current; it throttles the up-to-date log
     * line and resets to zero on a mismatch.
     */
    private int statusMsgCount = 0;

    // the time interval in milliseconds between successive lookups of the data
    // store
    // to check if the lists are still up to date
    private static final long listCheckInterval = 10 * 1000;

    /**
     * Counts successful timestamp nudges by this class; shown by getDisplayRefInfo.
     */
    private static int nbTimesNudged = 0;

    // Public Lists Ids
    public static String validMonths = "generalMonths";

    /**
     * These ids are both lookUp keys and the first element of the definition rows below. The rows
     * copy the string references when the arrays are built at class load, so the id a list is
     * stored under is fixed at that moment.
     */
    public static String ProductLines = "generalProductLines";

    public static String CMGIds = "generalCMGIds";

    public static String CMGs = "generalCMGs";

    public static String Workflows = "generalWorkflows";

    public static String WorkflowNames = "generalWorkflowNames";

    public static String WorkflowsByCMG = "generalWorkflowsByCMG";

    public static String TaskNamesByWorkflow = "generalTaskNamesByWorkflow";

    public static String TaskNames = "generalTaskNames";

    public static String TaskNamesWithPosition = "generalTaskNamesWithTaskPosition";

    public static String CMGWorkflowRelationship = "generalCMGWorkflowRelationship";

    public static String WorkflowTaskRelationship = "generalWorkflowTaskRelationship";

    public static String WorkflowContentClassRelationship = "generalWorkflowContentClassRelationship";

    public static String ContentClassesNoBaseObject = "generalContentClassesNoBaseObject";

    public static String ContentClasses = "generalContentClasses";

    public static String Projects = "generalProjects";

    public static String ActiveProjects = "generalActiveProjects";

    public static String Audiences = "generalAudiences";

    public static String SavedQueryFrequencies = "generalSavedQueryFrequencies";

    public static String CMGIdAudienceRelationship = "generalCMGIdAudienceRelationship";

    public static String CMGIdDocumentTypeRelationship = "generalCMGIdDocumentTypeRelationship";

    public static String CMGIdSoftwareTopicRelationship = "generalCMGIdSoftwareTopicRelationship";

    public static String CMGIDUserTaskRelationship = "generalCMGIDUserTaskRelationship";

    public static String CMGIDSymptomRelationship = "generalCMGIDSymptomRelationship";

    public static String CMGIDContentTopicRelationship = "generalCMGIDContentTopicRelationship";

    public static String CMGIDProductFunctionRelationship = "generalCMGIDProductFunctionRelationship";

    public static String CMGIDMainComponentRelationship = "generalCMGIDMainComponentRelationship";

    public static String CMGIDMinorComponent1Relationship = "generalCMGIDMinorComponent1Relationship";

    public static String CMGIDMinorComponent2Relationship = "generalCMGIDMinorComponent2Relationship";

    public static String CMGIDEnvironmentRelationship = "generalCMGIDEnvironmentRelationship";

    public static String CMGIdRegionRelationship = "generalCMGIdRegionRelationship";

    public static String CMGIdLanguageRelationship = "generalCMGIdLanguageRelationship";

    public static String CMGIdProjectRelationship = "generalCMGIdProjectRelationship";

    public static String LanguageRegionCombos = "generalLanguageRegionCombos";

    public static String ConcentraUsers = "generalConcentraUsers";

    public static String ProductClassification = "generalProductClassification";

    /**
     * Prefix that turns a CVLConfigs table name into a lookUp id, so table t is cached as "msm_t".
     * The same String object is also the monitor loadList holds while building these lists.
     */
    private static String MSMPREFIX = "msm_";

    /**
     * Each row is {list id, DQL}. The query must return columns aliased label and val. If the DQL
     * text contains label_suffix, that column is appended to the label in parentheses. A third
     * element "true" would turn on reading a status column; none of these rows has one. The tables
     * after from are indexed by addTableListMapEntry.
     */
    public static final String[][] referenceListInfo = {
            {
                    ProductLines,
                    "select product_line_name as label, product_line_code as val from dm_dbo.c_product_lines where product_line_name is not null or product_line_code is not null order by 2" },
            {
                    CMGs,
                    "select acronym as val, name as label,acronym as label_suffix, UPPER(name) from c_cmg order by 4" },
            {
                    CMGIds,
                    "select distinct r_object_id as val, name as label, acronym as label_suffix,UPPER(name) from c_cmg order by 4" },
            { Workflows, "select r_object_id as val, name as label from c_workflow order by 2,1" },
            { WorkflowNames, "select distinct name as val, name as label from c_workflow order by 1" },
            {
                    WorkflowsByCMG,
                    "select wf.r_object_id as val, wf.name as label_suffix, cmg.name as label from c_workflow wf, c_cmg cmg where wf.cmg_id = cmg.r_object_id order by 2,3" },
            {
                    TaskNamesByWorkflow,
                    "select r_object_id as val, task_names as label, name, UPPER(task_names) from c_workflow order by name,i_position desc" },
            {
                    TaskNames,
                    "select distinct name as val, name AS label_suffix, task_names as label, UPPER(task_names) from c_workflow order by 1,3" },
            {
                    TaskNamesWithPosition,
                    "SELECT (-1-i_position) AS val, name AS label_suffix, task_names AS label FROM c_workflow ORDER BY 2" },
            {
                    ContentClassesNoBaseObject,
                    "select distinct object_type as val, content_class as label, i_position from dm_dbo.c_content_classes where object_type<>'c_base_object' order by i_position" },
            {
                    ContentClasses,
                    "select distinct object_type as val, content_class as label, i_position from dm_dbo.c_content_classes order by i_position" },
            { Projects, "select r_object_id as val, name as label, UPPER(name) from c_project order by 3" },
            {
                    ActiveProjects,
                    "select r_object_id as val, name as label, UPPER(name) from c_project where inactive_date is " +
                            " nulldate or inactive_date> date(today)order by 3" },
            {
                    Audiences,
                    "select distinct audience as val, audience as label " +
                            "from dm_dbo.c_audiences order by 1" },
            {
                    SavedQueryFrequencies,
                    "select frequency_limit as val, frequency_limit as label from dm_dbo.c_scheduled_frequency_limits order by maximum_run_second_count" },
            {
                    LanguageRegionCombos,
                    "select distinct p.name as val , p.region as label, p.language_code as label_suffix from " +
                            " dm_dbo.c_pub_suffixes p, dm_dbo.c_languages l, dm_dbo.c_regions r where " +
                            "p.region = r.region and  p.language_code = l.language_code " },
            { ConcentraUsers, "select user_name as val, user_name as label from c_user order by 2" },
            {
                    ProductClassification,
                    "select product_classification as label, product_classification as val from dm_dbo.c_product_classifications order by 1" },
    };

    /**
     * Each row is {list id, DQL}; the query must return father and child columns, and rows with a
     * null father are dropped on load. Extra selected columns such as UPPER(name) or I_POSITION
     * only serve the order by. In the project row the aliases are swapped, so applicable CMG ids
     * become fathers and project ids children.
     */
    public static final String[][] relationshipListInfo = {
            {
                    CMGIdAudienceRelationship,
                    "select distinct r_object_id as father, audiences as child " +
                            " from c_cmg  where any audiences<>' ' order by 1" },
            {
                    CMGIdDocumentTypeRelationship,
                    "select distinct r_object_id as father, document_types as child " +
                            " from c_cmg  where any document_types<>' ' order by 1" },
            {
                    CMGIdSoftwareTopicRelationship,
                    "select distinct r_object_id as father, software_topics as child " +
                            " from c_cmg  where any software_topics<>' ' order by 1" },
            {
                    CMGIDUserTaskRelationship,
                    "select distinct r_object_id as father, user_task_seq_number as child from c_cmg " +
                            "where any user_task_seq_number is not null order by 1" },
            {
                    CMGIDSymptomRelationship,
                    "select distinct r_object_id as father, symptom_seq_number as child from c_cmg " +
                            "where any symptom_seq_number is not null order by 1" },
            {
                    CMGIDContentTopicRelationship,
                    "select distinct r_object_id as father, content_topic_seq_number as child from c_cmg " +
                            "where any content_topic_seq_number is not null order by 1" },
            {
                    CMGIDProductFunctionRelationship,
                    "select distinct r_object_id as father, product_function_seq_number as child from c_cmg " +
                            "where any product_function_seq_number is not null order by 1" },
            {
                    CMGIDMainComponentRelationship,
                    "select distinct r_object_id as father, main_component_seq_number as child from c_cmg " +
                            "where any main_component_seq_number is not null order by 1" },
            {
                    CMGIDMinorComponent1Relationship,
                    "select distinct r_object_id as father, minor_comp_one_seq_number as child from c_cmg " +
                            "where any minor_comp_one_seq_number is not null order by 1" },
            {
                    CMGIDMinorComponent2Relationship,
                    "select distinct r_object_id as father, minor_comp_two_seq_number as child from c_cmg " +
                            "where any minor_comp_two_seq_number is not null order by 1" },
            {
                    CMGIDEnvironmentRelationship,
                    "select distinct r_object_id as father, environment_seq_number as child from c_cmg " +
                            "where any environment_seq_number is not null order by 1" },
            {
                    CMGIdRegionRelationship,
                    "select distinct r_object_id as father, regions as child " +
                            " from c_cmg where any regions<>' ' order by 1" },
            {
                    CMGIdLanguageRelationship,
                    "select distinct r_object_id as father, language_codes as child " +
                            " from c_cmg where any language_codes<>' ' order by 1" },
            { CMGIdProjectRelationship,
                    "select distinct r_object_id as child, applicable_cmg_ids as father from c_project " +
                            "order by 1" },
            {
                    CMGWorkflowRelationship,
                    "select distinct 'All CMGs' as father, name as child, UPPER(name) from c_workflow " +
                            "union select distinct " +
                            "cmg.name as father,workflow.name as child, UPPER(workflow.name) " +
                            "from c_workflow workflow,c_cmg cmg where workflow.cmg_id = cmg.r_object_id " +
                            "union select distinct " +
                            "cmg1.name as father,'All Workflows' as child, 'ALL WORKFLOWS' from c_cmg cmg1 " +
                            "where cmg1.r_object_id not in (select distinct cmg_id from c_workflow) " +
                            "order by 1,3" },
            {
                    WorkflowTaskRelationship,
                    "select 'All Workflows' as father,task_names as child, 0, UPPER(TASK_NAMES) " +
                            "from c_workflow " +
                            "union select distinct " +
                            "name as father,task_names as child, I_POSITION, UPPER(TASK_NAMES) " +
                            "from c_workflow order by 1,3 DESC,4" },
            {
                    WorkflowContentClassRelationship,
                    "select r_object_id as father, content_class as child " +
                            "from c_workflow where content_class<>' ' order by 2" } };

    // no static (non database driven) lists here; the months list is built programmatically in init()
    public static final Object[][] staticListInfo = null;

    /**
     * The accessors below return the public id fields, for use as the listName argument of getList
     * and the filter methods.
     */
    public static String getValidMonthsListId() {
        return validMonths;
    }

    public static String getProductLinesListId() {
        return ProductLines;
    }

    public static String getCMGIdsListId() {
        return CMGIds;
    }

    public static String getCMGsListId() {
        return CMGs;
    }

    public static String getWorkflowsListId() {
        return Workflows;
    }

    public static String getWorkflowNamesListId() {
        return WorkflowNames;
    }

    public static String getWorkflowsByCMGListId() {
        return WorkflowsByCMG;
    }

    public static String getTaskNamesByWorkflowListId() {
        return TaskNamesByWorkflow;
    }

    public static String getTaskNamesListId() {
        return TaskNames;
    }

    public static String getTaskNamesWithPositionListId() {
        return TaskNamesWithPosition;
    }

    public static String getCMGWorkflowRelationshipListId() {
        return CMGWorkflowRelationship;
    }

    public static String getWorkflowTaskRelationshipListId() {
        return WorkflowTaskRelationship;
    }

    public static String getWorkflowContentClassRelationshipListId() {
        return WorkflowContentClassRelationship;
    }

    public static String getContentClassesNoBaseObjectListId() {
        return ContentClassesNoBaseObject;
    }

    public static String getContentClassesListId() {
        return ContentClasses;
    }

    public static String getProjectsListId() {
        return Projects;
    }

    public static String getActiveProjectsListId() {
        return ActiveProjects;
    }

    public static String getAudiencesListId() {
        return Audiences;
    }

    public static String getLanguageRegionCombosListId() {
        return LanguageRegionCombos;
    }

    public static String getConcentraUsersListId() {
        return ConcentraUsers;
    }

    public static String getSavedQueryFrequnciesListId() {
        return SavedQueryFrequencies;
    }

    public static String getCMGIdAudienceRelationshipListId() {
        return CMGIdAudienceRelationship;
    }

    public static String getCMGIdDocumentTypeRelationshipListId() {
        return CMGIdDocumentTypeRelationship;
    }

    public static String getCMGIdRegionRelationshipListId() {
        return CMGIdRegionRelationship;
    }

    public static String getCMGIdLanguageRelationshipListId() {
        return CMGIdLanguageRelationship;
    }

    public static String getCMGIdProjectRelationshipListId() {
        return CMGIdProjectRelationship;
    }

    /**
     * @return Returns the productClassification.
     */
    public static String getProductClassificationListId() {
        return ProductClassification;
    }

    /**
     * Enumerates the ids currently in lookUp, including lists built on demand and msm_ lists. A
     * Hashtable key enumeration does not fail on concurrent changes, so a reload running meanwhile
     * may or may not show in it.
     */
    public static Enumeration getListNames() {
        return generalValidator.listNames();
    }

    /**
     * Returns the cached list, loading it first when absent. An id found in no definition map
     * loads nothing and yields an empty Vector. If loading throws, the error is logged and a fresh
     * empty Vector is returned without caching it, so the next call tries again. A query that
     * fails inside getReferenceListBean instead caches an empty list.
     */
    public static Vector getList(ConcentraSession session, String listName) {
        // The presence test and the load are separate steps; loadList repeats the test under its
        // own lock, so concurrent first calls run the query once.
        if (!generalValidator.hasList(listName)) {
            try {
                generalValidator.loadList(session, listName);
            } catch (DmRepositoryException dme) {
                SessionLog.log(
                        "ERROR: SUPPORT call DEV NOW. ARHHH, failed to get a requested list:" +
                                listName + " [" + dme.getMessage() +
                                "]\n" + StringOps.getStackTrace(dme),
                        -2,
                        generalValidator.getAdminSession(), "GeneralValidator");
                return new Vector();
            } catch (DfException de) {
                SessionLog.log(
                        "ERROR: SUPPORT call DEV NOW. ARHHH, failed to get a requested list:" +
                                listName + " [" + de.getMessage() +
                                "]\n" + StringOps.getStackTrace(de),
                        -2,
                        generalValidator.getAdminSession(), "GeneralValidator");
                de.printStackTrace(System.err);
                return new Vector();
            }
        }
        // Returns the stored object itself, so holders see later in-place changes made by
        // updateList.
        return generalValidator.getLookupList(listName);
    }

    public static ReferenceListBean getReferenceList(
            ConcentraSession session, String listName) {
        Vector list = getList(session, listName);
        // A missing list, or one stored under the other type, gives a new empty bean instead of a
        // ClassCastException; asking for a relationship id here returns an empty reference list.
        return list instanceof ReferenceListBean ? (ReferenceListBean) list : new ReferenceListBean();
    }

    public static RelationshipListBean getRelationshipList(
            ConcentraSession session, String listName) {
        Vector list = getList(session, listName);
        // As in getReferenceList, a list of the wrong type or a missing one becomes a new empty
        // bean.
        return list instanceof RelationshipListBean ? (RelationshipListBean) list : new RelationshipListBean();
    }

    public static ReferenceListBean getFilteredReferenceList(
            ConcentraSession session,
            String listName,
            String filterListName,
            String filterValue) {
        // Loads the named reference list, then narrows it with one filter value using the rule of
        // the bean-taking overload.
        ReferenceListBean primaryReference =
                getReferenceList(session, listName);
        return getFilteredReferenceList(session, primaryReference,
                filterListName, filterValue);
    }

    public static ReferenceListBean getFilteredReferenceList(
            ConcentraSession session,
            String listName,
            String filterListName,
            String[] filterValues) {
        // Narrows pass by pass: each filter value filters the result of the previous one. A pass
        // that matches nothing returns its input unchanged, so a value with no relations is in
        // effect skipped. Example: values X then Z, where Z has no relations, give the list
        // filtered by X alone.
        ReferenceListBean filteredRelationship =
                getReferenceList(session, listName);

        for (int i = 0; i < filterValues.length; i++) {
            filteredRelationship =
                    getFilteredReferenceList(session, filteredRelationship,
                            filterListName, filterValues[i]);
        }

        return filteredRelationship;
    }

    public static ReferenceListBean getFilteredReferenceList(
            ConcentraSession session,
            ReferenceListBean primaryReference,
            String filterListName,
            String filterValue) {
        // Keeps each primary entry whose val equals the child of some relation whose parent equals
        // filterValue. Example: filter relations (X,A), (X,B), (Y,C), primary vals A, B, C and
        // filterValue X give A and B. The cost is primary size times relation count.
        ReferenceListBean filteredReference = new ReferenceListBean();
        RelationshipListBean filterRelationship =
                getRelationshipList(session, filterListName);

        for (int k = 0; k < primaryReference.size(); k++) {
            String valueToCheck =
                    ((ReferenceValueBean) primaryReference.get(k)).getVal();

            for (int i = 0; i < filterRelationship.size(); i++) {
                RelationshipValueBean relation =
                        (RelationshipValueBean) filterRelationship.get(i);
                String parent = relation.getParent();
                String filterResult = relation.getChild();

                if (parent.equals(filterValue) &&
                        valueToCheck.equals(filterResult)) {
                    filteredReference.add(primaryReference.get(k));
                }
            }
        }

        // Need a cleaner way to do this.
        if (filteredReference.size() == 0) {
            // No match at all returns the primary list itself, not a copy, so an unknown filter
            // value or an empty filter list leaves the choices unrestricted.
            filteredReference = primaryReference;
        }

        return filteredReference;
    }

    public static RelationshipListBean getFilteredRelationshipList(
            ConcentraSession session,
            String listName,
            String filterListName,
            String filterValue) {
        // Loads the named relationship list, then narrows it by one filter value.
        RelationshipListBean primaryRelationship =
                getRelationshipList(session, listName);
        return getFilteredRelationshipList(session, primaryRelationship,
                filterListName, filterValue);
    }

    public static RelationshipListBean getFilteredRelationshipList(
            ConcentraSession session,
            String listName,
            String filterListName,
            String[] filterValues) {
        // Chains the single-value overload, so each value narrows the previous result and a value
        // that matches nothing leaves it unchanged. This differs from the overload taking a bean
        // and an array, which collects matches on the child name across all values.
        RelationshipListBean filteredRelationship =
                getRelationshipList(session, listName);

        for (int i = 0; i < filterValues.length; i++) {
            filteredRelationship =
                    getFilteredRelationshipList(session, filteredRelationship,
                            filterListName, filterValues[i]);
        }

        return filteredRelationship;
    }

    public static RelationshipListBean getFilteredRelationshipList(
            ConcentraSession session,
            RelationshipListBean primaryRelationship,
            String filterListName,
            String filterValue) {
        // Keeps each primary relation whose parent equals the child of a filter relation with
        // parent filterValue. Example: filter relations (F,P1), (F,P2), (G,P3), primary relations
        // (P1,a), (P3,b) and filterValue F keep (P1,a).
        RelationshipListBean filteredRelationship =
                new RelationshipListBean();
        RelationshipListBean filterRelationship =
                getRelationshipList(session, filterListName);

        for (int k = 0; k < primaryRelationship.size(); k++) {
            for (int i = 0; i < filterRelationship.size(); i++) {
                if (((RelationshipValueBean) filterRelationship.get(i))
                        .getParent().equals(filterValue)) {
                    String filterResult =
                            ((RelationshipValueBean) filterRelationship.get(i))
                                    .getChild();

                    if (((RelationshipValueBean) primaryRelationship.get(k))
                            .getParent().equals(filterResult)) {
                        filteredRelationship
                                .add(primaryRelationship.get(k));
                    }
                }
            }
        }

        // Need a cleaner way to do this.
        if (filteredRelationship.size() == 0) {
            // As in the reference version, when nothing matches the primary list itself is
            // returned.
            filteredRelationship = primaryRelationship;
        }

        return filteredRelationship;
    }

    public static RelationshipListBean getFilteredRelationshipList(
            ConcentraSession session,
            RelationshipListBean primaryRelationship,
            String filterListName,
            String[] filterValues) {
        // Matches the primary relation's child name rather than its parent, and gathers matches
        // for all filter values into one list. Example: filter relations (F1,n1), (F2,n2) with
        // values F1 and F2 keep every primary relation whose child name is n1 or n2. When nothing
        // matches, the primary list is returned.
        RelationshipListBean newRelationship =
                new RelationshipListBean();
        RelationshipListBean filteredRelationship =
                getRelationshipList(session, filterListName);

        for (int j = 0; j < filterValues.length; j++) {
            for (int k = 0; k < primaryRelationship.size(); k++) {
                for (int i = 0; i < filteredRelationship.size(); i++) {
                    if (((RelationshipValueBean) filteredRelationship.get(i))
                            .getParent().equals(filterValues[j])) {
                        String filterResult =
                                ((RelationshipValueBean) filteredRelationship
                                        .get(i)).getChild();

                        // Vector.contains compares with equals; this check keeps an entry from
                        // being added again when a later filter value also matches it.
                        if (((RelationshipValueBean) primaryRelationship.get(k))
                                .getChildName().equals(filterResult) &&
                                !newRelationship.contains(primaryRelationship.get(k))) {
                            newRelationship.add(primaryRelationship.get(k));
                        }
                    }
                }
            }
        }

        // Need a cleaner way to do this.
        if (newRelationship.size() == 0) {
            newRelationship = primaryRelationship;
        }

        return newRelationship;
    }

    public static ReferenceListBean getReferenceListFromRelationshipList(
            ConcentraSession session, String relationshipListName) {
        // Converts each relation into a reference value with the parent as label and the child as
        // val, the (label, val) order used elsewhere in this class, keeping the list order. For
        // example, (X, A) becomes label X with val A.
        RelationshipListBean relationshipList =
                getRelationshipList(session, relationshipListName);
        ReferenceListBean newReferenceListBean = new ReferenceListBean();

        for (int i = 0; i < relationshipList.size(); i++) {
            RelationshipValueBean theListValue = (RelationshipValueBean) relationshipList
                    .get(i);
            newReferenceListBean
                    .add(new ReferenceValueBean(theListValue.getParent(),
                            theListValue.getChild()));
        }

        return newReferenceListBean;
    }

    /**
     * Registers the list key under every table named in the from clause of the list's DQL.
     */
    private void addTableListMapEntry(String[] listInfo) {
        // Takes the text between the first " from " and the chosen end clause, splits it on
        // commas, and keeps the first word of each part without any owner prefix. Example:
        // WorkflowsByCMG gives "c_workflow wf, c_cmg cmg", hence c_workflow and c_cmg;
        // ProductLines gives "dm_dbo.c_product_lines", hence c_product_lines.
        String listKey = listInfo[0];
        String dql = listInfo[1];
        // Keywords are searched in a lower-case copy so they match in any case, while the table
        // text is cut from the original string; for these queries both strings have the same
        // length, so the indexes line up. The DQL must contain " from " with a space on each side.
        String lcDql = dql.toLowerCase();
        int fromIdx = lcDql.indexOf(" from " ) + " from ".length();

        // find the ending DQL clause index
        String[] endings = { " in document ", " search ", " in ftindex ",
                " where ", " group by ", " having ", " union ", " order by ", " enable "
        };
        // The endings are tried in array order and the first one present wins, not the one nearest
        // the from. A query with both where and order by ends at where. "from c_workflow order by
        // 2,1" ends at order by, because no keyword earlier in the array appears.
        int endIdx = -1;

        for (int i = 0; endIdx == -1 && i < endings.length; i++) {
            endIdx = lcDql.indexOf(endings[i]);
        }

        String tableString = null;

        // With no end clause, the table list runs to the end of the statement.
        if (endIdx == -1) {
            tableString = dql.substring(fromIdx);
        } else {
            tableString = dql.substring(fromIdx, endIdx);
        }

        String[] tableArray = tableString.split(",");

        for (int i = 0; i < tableArray.length; i++) {
            String[] tableComps = tableArray[i].split(" ");
            String tableName = null;

            // tableComps will have a starting empty string if there is a space
            // directly following the from clause
            int nameIdx = tableComps[0].length() > 0 ? 0 : 1;

            // check for tableName format <owner.tableName>
            int idx = tableComps[nameIdx].indexOf(".");

            // A dotted name keeps only the part after the first dot. Tables are therefore keyed
            // without owner, and updateListForTable must be called with the bare name.
            if (idx != -1) {
                tableName = tableComps[nameIdx].substring(idx + 1).trim();
            } else {
                tableName = tableComps[nameIdx].trim();
            }

            HashSet set = null;

            // One table can feed several lists, so ids collect in a set; a list registered twice
            // adds its id only once.
            if (tableListMap.containsKey(tableName)) {
                // check for entry
                set = (HashSet) tableListMap.get(tableName);
            } else {
                // on first occurrence, create the set
                set = new HashSet();
                tableListMap.put(tableName, set);
            }

            set.add(listKey);
        } // end of for
    }

    /**
     * Only obtains the admin session; init must run afterwards to register lists and start the
     * thread. If no session can be had, it logs, mails the support address read from the
     * properties, and throws a RuntimeException. Thrown from the static block, that makes class
     * initialization fail.
     */
    public GeneralValidator() {
        try {
            aSession = ConcentraSessionManager.getAdminSession();
        } catch (SessionException se) {
            SessionLog.log(
                    "Failed to initialize admin session. StackTrace on stderr",
                    -2, null, "GeneralValidator");
            se.printStackTrace();

            String from = PropertiesLoader.getProperty("FROM_ADDR");
            String to[] = new String[1];
            to[0] = PropertiesLoader.getProperty("SUPPORT_EMAIL");
            String msg = "Hi SUPPORT";
            msg += "\nFailed to get admin session for docbase. Please check the Docbase health.";
            msg += "\nRegards,";
            msg += "\nConcentra Application";

            SendMail sendMail = new SendMail();

            try {
                // A mail failure is ignored so that the RuntimeException below still reports the
                // session problem.
                sendMail.sendMailWithAttachment("Concentra",
                        from, to, msg, "Reference List refresh failed.", null);
            } catch (DmRepositoryException dme) {

            }

            throw new RuntimeException(
                    "Failed to initalize admin session.  Docbase needs restarting.");
        }
    }

    private void init() {
        // Builds the months list, gathers list definitions from each document validator and then
        // from this class, indexes the tables they read, maps the configured MSM tables, and
        // starts the refresh thread last.
        ReferenceListBean monthOptions = new ReferenceListBean();
        String[] monthList = {
                "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
                "Sep", "Oct", "Nov", "Dec"
        };
        // The first choice has a blank label and val; then Jan to Dec carry vals "1" to "12", so
        // Mar has val "3". The list goes straight into lookUp with no definition row, so reloads
        // never replace it.
        monthOptions.add(new ReferenceValueBean("", ""));

        for (int i = 0; i < 12; i++) {
            monthOptions.add(new ReferenceValueBean(monthList[i], String
                    .valueOf(i + 1)));
        }

        lookUp.put(validMonths, monthOptions);

        // Get list info from other validators
        addListsInfo(CBaseObjectValidator.referenceListInfo,
                CBaseObjectValidator.relationshipListInfo,
                CBaseObjectValidator.staticListInfo);
        addListsInfo(CSupportDocValidator.referenceListInfo,
                CSupportDocValidator.relationshipListInfo,
                CSupportDocValidator.staticListInfo);
        addListsInfo(CManualDocValidator.referenceListInfo,
                CManualDocValidator.relationshipListInfo,
                CManualDocValidator.staticListInfo);
        addListsInfo(CLibraryDocValidator.referenceListInfo,
                CLibraryDocValidator.relationshipListInfo,
                CLibraryDocValidator.staticListInfo);
        addListsInfo(CMarketingDocValidator.referenceListInfo,
                CMarketingDocValidator.relationshipListInfo,
                CMarketingDocValidator.staticListInfo);
        addListsInfo(CProductSetupDocValidator.referenceListInfo,
                CProductSetupDocValidator.relationshipListInfo,
                CProductSetupDocValidator.staticListInfo);
        addListsInfo(CStandardMarketingDocValidator.referenceListInfo,
                CStandardMarketingDocValidator.relationshipListInfo,
                CStandardMarketingDocValidator.staticListInfo);
        addListsInfo(CHHOMarketingDocValidator.referenceListInfo,
                CHHOMarketingDocValidator.relationshipListInfo,
                CHHOMarketingDocValidator.staticListInfo);
        addListsInfo(CContentFeedbackDocValidator.referenceListInfo,
                CContentFeedbackDocValidator.relationshipListInfo,
                CContentFeedbackDocValidator.staticListInfo);
        addListsInfo(CSolutionSpecDocValidator.referenceListInfo,
                CSolutionSpecDocValidator.relationshipListInfo,
                CSolutionSpecDocValidator.staticListInfo);
        addListsInfo(CGeneralPurposeDocValidator.referenceListInfo,
                CGeneralPurposeDocValidator.relationshipListInfo,
                CGeneralPurposeDocValidator.staticListInfo);
        addListsInfo(CComponentValidator.referenceListInfo,
                CComponentValidator.relationshipListInfo,
                CComponentValidator.staticListInfo);
        addListsInfo(CDocumentValidator.referenceListInfo,
                CDocumentValidator.relationshipListInfo,
                CDocumentValidator.staticListInfo);
        // Registered last, so these rows replace any rows with the same id from the validators
        // above.
        addListsInfo(referenceListInfo, relationshipListInfo, staticListInfo);

        /*
         * Map the bizDefinedProperty tables to constraint lists because:
         * 1. selecting table lests the validator know when the list have been updated
         * 2. Using prebuilt lists is far faster.
         */
        for (int i = 0; i < BizDefinedProperty.referenceListInfo.length; i++) {
            // Only the table index is filled for these rows. They are not added to
            // referenceListMap, so loadLists never runs them; their values are refreshed through
            // BizDefinedProperty.loadMap and update instead.
            addTableListMapEntry(BizDefinedProperty.referenceListInfo[i]);
        }

        /*
         * map the MSM tables to reference lists. These are not calculated at this time.
         * we use the same map to keep track of what list to update not which table needs to be refreshed.
         * we need to keep track of what list to update when we get an update
         * and because the list is dynamic and derived from multiple tables
         * we don't know what the id of the list will be.
         */
        try {
            // Each configured table name is indexed under the id msm_ plus the table, so a change
            // to that table reaches updateMSMLists. A failure here is only logged, and the thread
            // still starts without these entries.
            HashMap cvlConfigs = CVLConfigs.getConfigsMap();

            for (Iterator it = cvlConfigs.keySet().iterator(); it.hasNext();) {
                String tableName = (String) it.next();

                if (tableListMap.containsKey(tableName)) {
                    HashSet set = (HashSet) tableListMap.get(tableName);
                    set.add(MSMPREFIX + tableName);
                } else {
                    HashSet set = new HashSet();
                    set.add(MSMPREFIX + tableName);
                    tableListMap.put(tableName, set);
                }
            }
        } catch (DmRepositoryException dme) {
            SessionLog.log(
                    "Failed to initialize MSM list info in GeneralValidation. StackTrace on stderr",
                    -2, aSession, "GeneralValidator");
            dme.printStackTrace();
        } catch (DfException de) {
            SessionLog.log(
                    "Failed to initialize MSM list info in GeneralValidation. StackTrace on stderr",
                    -2, aSession, "GeneralValidator");
            de.printStackTrace();
        }

        // notice that this is a new daemon thread
        listThread = new Thread(this, "GeneralValidator");
        // Daemon, so the thread does not keep the JVM alive. It is started last because run reads
        // the maps filled above; starting it earlier could let the first load miss definitions.
        listThread.setDaemon(true);
        listThread.start();
    }

    private void loadLists() throws Exception {
        // Reloads every defined list and swaps the results into lookUp together. Queries run
        // outside any lock, so readers keep the old lists until the swap. If any list query fails,
        // the method throws before the swap, leaving all old lists in place for run to retry.
        if (aSession == null) {
            SessionLog.log("Unable to load lists.  No admin session. in GeneralValidation",
                    2, null, "GeneralValidator");
            throw new Exception("No admin session for loading");
        }

        // The timestamp is read before any list query. A nudge arriving while the queries run
        // therefore leaves the stored date older than the row, and the next poll reloads again
        // instead of missing that change.
        SessionLog.log(
                "Start of loadLists.  Getting list timeStamp in GeneralValidation",
                2, aSession, "GeneralValidator");

        // now we should have enough info to continue
        lastUpdateOnRecord = getLastUpdateOnRecord();

        // if we got here without exceptions we have all we need from the data
        // store
        // and we can go ahead and calculate the lists.
        SessionLog.log(
                "Start of load reference lists in GeneralValidation",
                2, aSession, "GeneralValidator");

        HashMap newReferenceListMap = new HashMap();

        // really load ref and relationship lists off database
        for (Iterator it = referenceListMap.keySet().iterator(); it.hasNext();) {
            String[] listInfo = (String[]) referenceListMap.get(it.next());

            if (listInfo != null) {
                // Here only an exact "true" third element enables status, while the update methods
                // accept any case.
                boolean activeStatus = listInfo.length == 3 &&
                        listInfo[2].equals("true");
                ReferenceListBean newList = getReferenceListBean(aSession,
                                listInfo[1],
                                activeStatus);
                // getReferenceListBean returns null on a failed query; turning that into an
                // exception aborts the whole reload before anything is swapped in.
                if (newList == null) {
                    throw new Exception("Failed to load list " + listInfo[0]);
                }
                newReferenceListMap.put(listInfo[0], newList);
            }
        }

        SessionLog.log("Start of load relationship lists in GeneralValidation",
                2, aSession, "GeneralValidator");

        HashMap newRelationshipListMap = new HashMap();
        for (Iterator it = relationshipListMap.keySet().iterator(); it.hasNext();) {
            String[] listInfo = (String[]) relationshipListMap.get(it.next());

            if (listInfo != null) {
                boolean activeStatus = listInfo.length == 3 &&
                        listInfo[2].equals("true");
                RelationshipListBean newList = getRelationshipListBean(aSession,
                                listInfo[1],
                                activeStatus);
                if (newList == null) {
                    throw new Exception("Failed to load list " + listInfo[0]);
                }
                newRelationshipListMap.put(listInfo[0], newList);
            }
        }

        // get new MSM lists
        SessionLog.log(
                "Start of load MSM lists in GeneralValidation",
                2, aSession, "GeneralValidator");

        // Returns a map from table name to list. Each list is cached below under msm_ plus the
        // table name; null lists are skipped, so an already cached one stays.
        HashMap msmListsMap = CVLConfigs.getReferenceLists(aSession);

        // refresh BDP values
        SessionLog.log(
                "Start of load MSM BDP lists in GeneralValidation",
                2, aSession, "GeneralValidator");

        BizDefinedProperty.loadMap(aSession);

        // update the lookup table in a synchronized section.
        SessionLog.log(
                "Lock and update lookUp map in GeneralValidation",
                2, aSession, "GeneralValidator");

        // putAll only adds or replaces. Ids absent from the new maps, such as the months list and
        // msm_ lists a query did not return, keep their entries.
        synchronized (lookUp) {
            lookUp.putAll(newReferenceListMap);
            lookUp.putAll(newRelationshipListMap);

            // refresh MSM lists
            for (Iterator it = msmListsMap.keySet().iterator(); it.hasNext();) {
                String tableName = (String) it.next();
                Object list = msmListsMap.get(tableName);

                if (list != null) {
                    lookUp.put(MSMPREFIX + tableName, list);
                }
            }
        }

        SessionLog.log(
                "End of loadLists in GeneralValidation",
                2, aSession, "GeneralValidator");
    }

    /**
     * This method allows incremental update to MSM lists based on the table
     * names supplied to it.
     */
    private HashMap updateMSMLists(ConcentraSession session, HashSet listNames)
            throws DfException, DmRepositoryException {
        // BizDefinedProperty.update sees the whole set, msm_ ids included. Its failures are logged
        // and do not stop the MSM refresh below.
        try {
            BizDefinedProperty.update(session, listNames);
        } catch (DfException e1) {
            SessionLog.log("updateBDPMap() stack trace on stderr : " +
                    e1.getMessage(),
                    -2, aSession, "GeneralValidator");
            e1.printStackTrace();
        } catch (DmRepositoryException e1) {
            SessionLog.log("updateBDPMap() stack trace on stderr : " +
                    e1.getMessage(),
                    -2, aSession, "GeneralValidator");
            e1.printStackTrace();
        }

        // we should only exec query for tables that have actual changes
        ArrayList tableNames = new ArrayList();

        // Strips msm_ ids out of the caller's set through the iterator, so afterwards the set
        // holds only ordinary list ids. Example: {msm_t1, CMGs} becomes {CMGs}, and table t1 is
        // queried.
        for (Iterator it = listNames.iterator(); it.hasNext();) {
            String tName = (String) it.next();

            // get the table name that the MSMPREFIX is added
            if (tName.startsWith(MSMPREFIX)) {
                String tableName = tName.substring(MSMPREFIX.length());
                tableNames.add(tableName);

                // remove MSM list names from listNames (they are special lists)
                it.remove();
            }
        }

        // With no MSM tables, the config lookup is skipped and an empty map is returned.
        if (tableNames.size() == 0) {
            return new HashMap();
        }

        return CVLConfigs.getReferenceLists(session,
                (String[]) tableNames.toArray(new String[tableNames.size()]));
    }

    private void addListsInfo(String[][] referenceListInfo,
                              String[][] relationshipListInfo,
                              Object[][] staticListInfo) {
        // Any of the three arrays may be null. Reference and relationship rows are keyed by their
        // first element, replacing any earlier row with that id, and their tables are indexed.
        // Static rows are {id, String[] values} and are built into a ReferenceListBean and stored
        // in lookUp at once.
        if (referenceListInfo != null) {
            for (int i = 0; i < referenceListInfo.length; i++) {
                referenceListMap.put(referenceListInfo[i][0],
                        referenceListInfo[i]);
                addTableListMapEntry(referenceListInfo[i]);
            }
        }

        if (relationshipListInfo != null) {
            for (int i = 0; i < relationshipListInfo.length; i++) {
                relationshipListMap.put(relationshipListInfo[i][0],
                        relationshipListInfo[i]);
                addTableListMapEntry(relationshipListInfo[i]);
            }
        }

        if (staticListInfo != null) {
            for (int i = 0; i < staticListInfo.length; i++) {
                String listName = (String) staticListInfo[i][0];
                String[] values = (String[]) staticListInfo[i][1];
                ReferenceListBean list = new ReferenceListBean();
                list.populate(values, false);
                lookUp.put(listName, list);
            }
        }
    }

    /**
     * This method is inherited from the Runnable interface. See Interface
     * Runnable
     */
    @Override
    public void run() {
        // Never returns. Each round loads all lists, then sleeps ten seconds between polls until
        // the tracking date changes. An interrupt from updateLists ends a sleep early and is
        // swallowed, so the loop simply polls at once.
        int failCount = 0;
        boolean mailSent = false;

        for (;;) {
            try {
                // load or reload the lists if we are out of date if needed.
                loadLists();

                // now we have the lists check if they are up to date or sleep until they aren't
                // then we wake and repeat the load and check process again.
                while (listsAreUpToDate()) {
                    try {
                        Thread.sleep(listCheckInterval);
                    } catch (InterruptedException ie) {
                    }
                }

                // Reached only after a successful load followed by an out-of-date poll, so the
                // failure streak and the mail flag start over.
                failCount = 0;
                mailSent = false;
            } catch (Exception e) {
                System.out
                        .println("ERROR: CALL DEV NOW.ARGGHHHH. failed to load lists for GeneralValidator FailCount: " +
                                ++failCount + "." + e.getMessage());

                // failCount is incremented in the message above before this test, so failures 1 to
                // 9 of a streak wait 60000 ms and the tenth and later wait 120000 ms.
                try {
                    // wait a bit and hope it fixes itself, might want to make the failcount bigger
                    Thread.sleep(failCount < 10 ? 60000L
                            : 120000L);
                } catch (InterruptedException ie) {
                }
                // One mail per failure streak: the flag is cleared only by the reset above, after
                // a successful round. A mail failure is ignored.
                if (!mailSent) {
                    mailSent = true;

                    String from = PropertiesLoader.getProperty("FROM_ADDR");
                    String to[] = new String[1];
                    to[0] = PropertiesLoader.getProperty("SUPPORT_EMAIL");
                    String msg = "Hi SUPPORT";
                    msg += "\nReference data failed to load. Please check the xdmsdoc logs and take necessary action.";
                    msg += "\nRegards,";
                    msg += "\nConcentra Application";

                    SendMail sendMail = new SendMail();

                    try {
                        sendMail.sendMailWithAttachment("Concentra",
                                from, to, msg, "Reference List refresh failed.", null);
                    } catch (DmRepositoryException dme) {

                    }
                }
            }
        }
    }

    private void putReferenceList(String listName, ReferenceListBean list) {
        // Replaces the entry under the lookUp lock, so readers see either the old or the new list.
        synchronized (lookUp) {
            if (lookUp.containsKey(listName)) {
                lookUp.remove(listName);
            }

            lookUp.put(listName, list);
        }
    }

    public static synchronized void rePopulateALLLists()
            throws SessionException {
        // Only nudges the shared timestamp; the refresh thread then reloads every list. Being
        // static synchronized, concurrent calls to it run one at a time.
        SessionLog.log(
                "GeneralValidation rePopulateALLLists - called",
                2, null, "GeneralValidator");

        // nudge timestamp
        generalValidator.nudgeLastUpdateOnRecord();
    }

    public static void rePopulateCMGLists(ConcentraSession session)
            throws SessionException {
        // Like rePopulateALLLists, it only nudges the timestamp, which leads to a full reload of
        // every list, not just the CMG ones.
        SessionLog.log("GeneralValidation rePopulateCMGLists - called",
                1, null, "GeneralValidator");

        // nudge timestamp
        generalValidator.nudgeLastUpdateOnRecord();
    }

    public static void updateListForTable(ConcentraSession session,
                                          String tableName) {
        // Refreshes in place, with the admin session, the lists whose queries read tableName. The
        // name is given without owner prefix; names that were never indexed are ignored.
        generalValidator.updateList(tableName);
    }

    private void updateList(String tableName) {
        // Runs on the caller's thread. It refreshes the dynamic lists, then each ordinary list of
        // the table in place, then nudges the timestamp, which also makes the refresh thread do a
        // full reload. Errors are logged, not thrown.
        if (tableListMap.containsKey(tableName)) {
            try {
                SessionLog.log("Start of updateList for General Validation table " +
                        tableName,
                        2, aSession,
                        "GeneralValidator-updateListForTable");

                // Copy, because updateMSMLists removes msm_ ids from the set it receives; passing
                // the stored set would drop them from tableListMap for good.
                HashSet tableSet = new HashSet((HashSet) tableListMap
                        .get(tableName));

                // refresh the BDP and MSM lists (dynamic lists); MSM names are removed from tableSet.
                updateMSMLists(aSession, tableSet);

                for (Iterator it = tableSet.iterator(); it.hasNext();) {
                    String listName = (String) it.next();

                    // A list id is looked up in both definition maps; ids found in neither, such
                    // as those registered from BizDefinedProperty, are skipped here.
                    if (referenceListMap.containsKey(listName)) {
                        updateReferenceList(aSession,
                                (String[]) referenceListMap.get(listName));
                    } else if (relationshipListMap.containsKey(listName)) {
                        updateRelationshipList(aSession,
                                (String[]) relationshipListMap.get(listName));
                    }
                }

                SessionLog.log("About to Release Admin session in GeneralValidation",
                        2, aSession, "GeneralValidator");
                SessionLog.log("About to nudge timestamp in updateList GeneralValidation",
                        2, aSession, "GeneralValidator");

                nudgeLastUpdateOnRecord();

                SessionLog.log("End of updateList in GeneralValidation",
                        2, aSession, "GeneralValidator");
            } catch (SessionException se) {
                SessionLog.log("Session Exception in updateListForTable " +
                        se.getMessage(),
                        2, aSession,
                        "GeneralValidator-updateListForTable");
            } catch (DmRepositoryException dre) {
                SessionLog.log("DMRepository Exception in updateListForTable " +
                        dre.getMessage(),
                        2, aSession,
                        "GeneralValidator-updateListForTable");
            } catch (DfException de) {
                SessionLog.log("DfException in updateListForTable " +
                        de.getMessage(),
                        2, aSession,
                        "GeneralValidator-updateListForTable");
            }
        }
    }

    /**
     * Updates a reference list and adds it to the map if it is a new list.
     * Entries no longer returned by the query are removed.
     */
    private synchronized void updateReferenceList(ConcentraSession session, String listInfo[]) {
        // Synchronized on this instance, not on lookUp, so it serializes only with the other
        // update method. Existing beans are indexed by label; each returned row updates its bean
        // in place or is appended, and beans whose label no row returned are removed at the end.
        // Example: A→1, B→2 with rows A→3, C→4 give A→3, C→4.
        if (listInfo == null) {
            return;
        }

        String listName = listInfo[0];
        String dql = listInfo[1];
        boolean activeStatus = listInfo.length == 3 ? listInfo[2]
                .equalsIgnoreCase("true")
                : false;
        HashMap nameValues = new HashMap();
        IDfCollection results = null;
        ReferenceListBean myList = null;

        // An id not yet in lookUp starts a new list, which is stored only after the merge.
        if (!lookUp.containsKey(listName)) {
            myList = new ReferenceListBean();
        } else {
            myList = (ReferenceListBean) lookUp.get(listName);

            // create a set of all the values.
            for (Iterator it = myList.iterator(); it.hasNext();) {
                ReferenceValueBean bean = (ReferenceValueBean) it.next();
                nameValues.put(bean.getLabel(), bean); // Map these by label
            }
        }

        try {
            results = DocbaseUtils.executeQuery(session, dql, 0, "Update ReferenceListBeans");

            while (results.next()) {
                String label = results.getString("label");
                String val = results.getString("val");

                // most of the reference lists have only labels and vals, but some need suffixes and names are not always unique.
                if (dql.indexOf("label_suffix") > -1) {
                    String suff = results.getString("label_suffix");

                    if ((suff != null) && (suff.length() > 0)) {
                        label += " (" + suff + ")";
                    }
                }

                // if the map has this reference update the value
                // else add it.
                if (nameValues.containsKey(label)) {
                    // Taking the matched bean out of nameValues marks it as still present, so it
                    // survives the cleanup below.
                    ReferenceValueBean bean = (ReferenceValueBean) nameValues
                            .remove(label);
                    String beanVal = bean.getVal();

                    if (beanVal != null && !beanVal.equals(val)) {
                        // use set value to wake it up
                        bean.setVal(val);
                    }

                    if (activeStatus) {
                        String statusVal = results.getString("status");
                        String status = bean.getStatus();

                        if (status != null && !status.equals(statusVal)) {
                            // use set status to wake it up
                            bean.setStatus(statusVal);
                        }
                    }

                } else {
                    // A label not seen before becomes a new bean appended at the end, so new
                    // entries follow the existing ones rather than the query order.
                    ReferenceValueBean ref = new ReferenceValueBean(label, val);

                    if (activeStatus) {
                        ref.setStatus(results.getString("status"));
                    }

                    myList.add(ref);
                }
            }

            // closes the connection and the collection will become invalid
            results.close();
        } catch (Exception e) {
            // On a failed query the method returns before the cleanup, so entries are only added
            // or changed, never dropped, and a new list is not stored.
            SessionLog.log("error updating reference bean: " +
                    e.toString(), -2,
                    session, "GeneralValidator");
            return;
        } finally {
            DocbaseUtils.closeCollection(results);
        }

        // remove the leftovers
        for (Iterator it = nameValues.keySet().iterator(); it.hasNext();) {
            // Whatever is left in nameValues was not returned by the query this time.
            myList.remove(nameValues.get(it.next()));
        }

        // a newly created list still has to be saved in the map
        if (!lookUp.containsKey(listName)) {
            lookUp.put(listName, myList);
        }
    }

    /**
     * Updates a relationship list and adds it to the map if it is a new list.
     * Entries no longer returned by the query are removed.
     */
    private synchronized void updateRelationshipList(ConcentraSession session, String listInfo[]) {
        // Same merge as updateReferenceList, keyed by "father:child". A matched key only needs its
        // status refreshed, since the key holds all the data; a changed father or child shows as
        // one removal plus one addition. Example: (X,A), (X,B) with rows (X,A), (Y,C) give (X,A),
        // (Y,C).
        if (listInfo == null) {
            return;
        }

        String listName = listInfo[0];
        String dql = listInfo[1];
        boolean activeStatus = listInfo.length == 3 ? listInfo[2]
                .equalsIgnoreCase("true")
                : false;
        HashMap nameValues = new HashMap();
        RelationshipListBean myList = null;

        if (!lookUp.containsKey(listName)) {
            myList = new RelationshipListBean();
        } else {
            myList = (RelationshipListBean) lookUp.get(listName);

            // create a set of all the values.
            for (Iterator it = myList.iterator(); it.hasNext();) {
                RelationshipValueBean bean = (RelationshipValueBean) it.next();
                nameValues.put(bean.getParent() + ":" + bean.getChild(), bean);
            }
        }

        IDfCollection results = null;

        try {
            results = DocbaseUtils.executeQuery(session, dql, 0, "Update RelationshipListBeans");

            while (results.next()) {

                String father = results.getString("father");
                String child = results.getString("child");
                String key = father + ":" + child;

                // if the map has this reference update the value
                // else add it.
                if (nameValues.containsKey(key)) {
                    RelationshipValueBean bean = (RelationshipValueBean) nameValues.remove(key);

                    if (activeStatus) {
                        String statusVal = results.getString("status");
                        String status = bean.getStatus();

                        if (status != null && !status.equals(statusVal)) {
                            // use set status to wake it up
                            bean.setStatus(statusVal);
                        }
                    }
                } else {
                    RelationshipValueBean ref = new RelationshipValueBean(father, child);
                    if (activeStatus) {
                        ref.setStatus(results.getString("status"));
                    }

                    // Unmatched pairs are appended after the existing entries.
                    myList.add(ref);
                }
            }
            // closes the connection and the collection will become invalid
            results.close();
        } catch (Exception e) {
            SessionLog.log("error updating relationship bean: " +
                    e.toString(), -2,
                    session, "GeneralValidator");
            return;
        } finally {
            DocbaseUtils.closeCollection(results);
        }

        // remove leftovers
        for (Iterator it = nameValues.keySet().iterator(); it.hasNext();) {
            myList.remove(nameValues.get(it.next()));
        }

        // a newly created list still has to be saved in the map
        if (!lookUp.containsKey(listName)) {
            lookUp.put(listName, myList);
        }
    }

    private ReferenceListBean getReferenceListBean(ConcentraSession cSession,
                                                   String dql, boolean activeStatus) {
        // Builds a fresh list in result order and returns null if anything throws; loadLists
        // treats that null as fatal, and loadList replaces it with an empty list. With
        // activeStatus set but no "status" in the DQL text, every row is logged and skipped,
        // giving an empty list. Otherwise the status column is read into each bean.
        ReferenceListBean myList = new ReferenceListBean();
        IDfCollection results = null;

        try {
            results = DocbaseUtils.executeQuery(cSession, dql, 0, "Populate ReferenceListBeans");

            while (results.next()) {
                String label = results.getString("label");
                String val = results.getString("val");

                // most of the reference lists have only labels and vals, but some need suffixes and names are not always unique.
                if (dql.indexOf("label_suffix") > -1) {
                    String suff = results.getString("label_suffix");

                    if ((suff != null) && (suff.length() > 0)) {
                        label += " (" + suff + ")";
                    }
                }

                if (activeStatus) {
                    if (dql.indexOf("status") == -1) {
                        SessionLog.log(
                                "error populating reference bean: active status applies to this property but status is missing in DQL statement " +
                                        " <" + dql + ">.",
                                -2,
                                cSession,
                                "GeneralValidator");
                    } else {
                        ReferenceValueBean ref = new ReferenceValueBean(label, val);
                        ref.setStatus(results.getString("status"));
                        myList.add(ref);
                    }
                } else {
                    myList.add(new ReferenceValueBean(label, val));
                }
            }

            results.close();
        } catch (Exception e) {
            SessionLog.log("error populating reference bean: " +
                    e.toString(), -2,
                    cSession, "GeneralValidator");
            myList = null;
        } finally {
            DocbaseUtils.closeCollection(results);
        }

        return myList;
    }

    private RelationshipListBean getRelationshipListBean(
            ConcentraSession cSession, String dql, boolean activeStatus) {
        // Builds a fresh list, skipping rows whose father is null. In status mode, a DQL without
        // "status" skips every row with a log line, and a DQL containing "child_name" also reads
        // that column into each bean. Returns null on any exception.
        RelationshipListBean myList = new RelationshipListBean();
        IDfCollection results = null;

        try {

            results = DocbaseUtils.executeQuery(cSession, dql, 0, "Populate RelationShipListBeans");

            while (results.next()) {
                if (results.getString("father") != null) {
                    if (activeStatus) {
                        if (dql.indexOf("status") == -1) {
                            SessionLog.log(
                                    "error populating relationship bean: active status applies to this property but status is missing in DQL statement " +
                                            " <" + dql + ">.",
                                    -2, cSession,
                                    "GeneralValidator");
                        } else {
                            if (dql.indexOf("child_name") == -1) {
                                RelationshipValueBean ref = new RelationshipValueBean(
                                        results.getString("father"), results
                                        .getString("child"));
                                ref.setStatus(results.getString("status"));
                                myList.add(ref);
                            } else {
                                RelationshipValueBean ref = new RelationshipValueBean(
                                        results.getString("father"), results
                                        .getString("child"), results
                                        .getString("child_name"));
                                ref.setStatus(results.getString("status"));
                                myList.add(ref);
                            }
                        }
                    } else {
                        myList.add(new RelationshipValueBean(results
                                .getString("father"), results
                                .getString("child")));
                    }
                }
            }

            // closes the connection and the collection will become invalid
            results.close();
        } catch (Exception e) {
            SessionLog.log("Error populating reference bean: " +
                    e.toString(), -2,
                    cSession, "GeneralValidator");
            myList = null;
        } finally {
            DocbaseUtils.closeCollection(results);
        }

        return myList;
    }

    private boolean listsAreUpToDate() {
        // Compares the tracking row with the date of the last load; equal means current. If the
        // row can't be read, getLastUpdateOnRecord hands back the stored date, so a read failure
        // counts as up to date.
        Date realLastUpdated = getLastUpdateOnRecord();

        lastChecked = new Date();

        if (lastUpdateOnRecord.compareTo(realLastUpdated) == 0) {
            // Logs while statusMsgCount is below 6 and then on each multiple of 6. At ten-second
            // polls that means counts 0 to 6, then 12, 18 and so on, about once a minute.
            if ((((statusMsgCount - 6) < 0) || ((statusMsgCount % 6) == 0))) {
                SessionLog.log("checked and we have the lists up to date  " +
                        realLastUpdated, 2,
                        aSession, "GeneralValidator");
            }

            statusMsgCount++;

            return true;
        }

        // A mismatch restarts the throttle, so the next run of current polls logs its first ones
        // again.
        statusMsgCount = 0;
        SessionLog.log("checked and we have the lists out of date  we have " +
                lastUpdateOnRecord + " and the lists where last affected " +
                realLastUpdated, 2, aSession,
                "GeneralValidator");

        return false;
    }

    private Enumeration listNames() {
        return lookUp.keys();
    }

    /**
     * Builds a single list on demand with double-checked locking. Each list locks its own
     * definition row, so callers waiting on one list do not block others, and the presence test is
     * repeated inside the lock so only the first caller runs the query. A null session falls back
     * to the admin session. A failed query stores an empty list, which stays until a full reload.
     */
    private void loadList(ConcentraSession session, String listName)
            throws DmRepositoryException, DfException {
        // check first if the list is being calculated. IN A SYNCHRONIZED BLOCK
        if (listName.startsWith(MSMPREFIX)) {
            // All msm_ lists come from one config call, guarded by the shared MSMPREFIX string, so
            // asking for any missing msm_ id refreshes every MSM list.
            synchronized (MSMPREFIX) {
                if (!lookUp.containsKey(listName)) {
                    HashMap msmListsMap = CVLConfigs.getReferenceLists(session == null ? aSession
                            : session);

                    synchronized (lookUp) {
                        // refresh MSM lists
                        for (Iterator it = msmListsMap.keySet().iterator(); it
                                .hasNext();) {
                            String tableName = (String) it.next();
                            Object list = msmListsMap.get(tableName);

                            if (list != null) {
                                lookUp.put(MSMPREFIX + tableName, list);
                            }
                        }
                    }
                }
            }
        } else if (referenceListMap.containsKey(listName)) {
            String listInfo[] = (String[]) referenceListMap.get(listName);

            if (listInfo != null) {
                synchronized (listInfo) { // block until it is done
                    if (!lookUp.containsKey(listName)) {
                        boolean activeStatus = listInfo.length == 3 &&
                                listInfo[2].equals("true");
                        ReferenceListBean newList = getReferenceListBean(
                                (session == null ? aSession : session),
                                listInfo[1],
                                activeStatus);

                        synchronized (lookUp) {
                            lookUp.put(listInfo[0], newList != null ? newList : new ReferenceListBean());
                        }
                    }
                }
            }

            return;
        } else {
            // An id that is in neither map and lacks the msm_ prefix returns without loading
            // anything.
            if (relationshipListMap.containsKey(listName)) {
                String listInfo[] = (String[]) relationshipListMap
                        .get(listName);

                if (listInfo != null) {
                    synchronized (listInfo) { // block until it is done
                        if (!lookUp.containsKey(listName)) {
                            boolean activeStatus = listInfo.length == 3 &&
                                    listInfo[2].equals("true");
                            RelationshipListBean newList = getRelationshipListBean((session == null ? aSession
                                            : session),
                                    listInfo[1],
                                    activeStatus);

                            synchronized (lookUp) {
                                lookUp.put(listInfo[0], newList != null ? newList : new RelationshipListBean());
                            }
                        }
                    }
                }

                return;
            }
        }
    }

    private Date getLastUpdateOnRecord() {
        // Expects exactly one tracking row. A second row throws inside the try, and the catch
        // turns that into the fallback; no rows at all return null. On any failure it logs twice,
        // with the admin session and with none, and returns the date already held, or the current
        // time before the first load.
        IDfCollection results = null;
        Date foundLastUpdateOnRecord = null;

        try {
            String dql = " select last_update_date from dm_dbo.c_last_update where name ='c_reference_lists'";
            results = DocbaseUtils.executeQuery(aSession, dql, 0, "GeneralValidator: Query to get the date the reference lists where last updated");

            while (results.next()) {
                if (foundLastUpdateOnRecord != null) {
                    throw new DmRepositoryException(
                            "Muliple rows for reference list update tracking.");
                }

                foundLastUpdateOnRecord = results
                        .getTime("last_update_date").getDate();
            }
        } catch (Exception e) {
            SessionLog.log("ARH: Failed in getLastUpdateOnRecord() - could not get last update date: " + e.getMessage(),
                    -2, aSession,
                    "GeneralValidator");
            SessionLog.log("ARH: Failed in getLastUpdateOnRecord() - could not get last update date: " + e.getMessage(),
                    -2, null,
                    "GeneralValidator");

            // if the last update date can't be read, keep the date we have, or presume now if there is none
            foundLastUpdateOnRecord = lastUpdateOnRecord != null ? lastUpdateOnRecord : new Date();

            return foundLastUpdateOnRecord;
        } finally {
            DocbaseUtils.closeCollection(results);
        }

        return foundLastUpdateOnRecord;
    }

    private Vector getLookupList(String listName) {
        synchronized (lookUp) {
            if (lookUp.containsKey(listName)) {
                return (Vector) lookUp.get(listName);
            }

            return new Vector();
        }
    }

    private boolean hasList(String listName) {
        synchronized (lookUp) {
            return lookUp.containsKey(listName);
        }
    }

    private void nudgeLastUpdateOnRecord() throws SessionException {
        // Sets the tracking row to the database's current time and checks that exactly one row
        // changed. Any instance polling that row then sees a date different from its last load and
        // reloads. Failures are only logged, and the refresh thread is interrupted in every case,
        // so it polls at once.
        String dql = " update dm_dbo.c_last_update set last_update_date = date(now) where name ='c_reference_lists'";

        SessionLog.log("nudgeLastUpdateOnRecord going in using admin session going to do " +
                dql, 2, aSession, "GeneralValidator");

        IDfCollection results = null;

        try {
            SessionLog.log(
                    "At the beginning of nudgeLastUpdateOnRecord...",
                    2, aSession, "GeneralValidator");
            results = DocbaseUtils.executeQuery(aSession, dql, 1, "Query to nudgeLastUpdateOnRecord the date the reference lists where last updated");

            // The update's result has one row whose rows_updated column gives the count: 0 means
            // the tracking row is missing, and more than 1 means duplicates.
            results.next();
            int result = results.getInt("rows_updated");

            if (result == 0) {
                throw new DmRepositoryException(
                        "Missing row for reference list update tracking.");
            } else if (result > 1) {
                throw new DmRepositoryException(
                        "Muliple rows for reference list update tracking.");
            }

            // Counted only when exactly one row changed.
            nbTimesNudged++;
        } catch (DfException e) {
            SessionLog
                    .log(
                            "ARH: Failed in nudgeLastUpdateOnRecord() - could not set last update date: " +
                                    e.getMessage(),
                            -2, aSession,
                            "GeneralValidator");
            SessionLog
                    .log(
                            "ARH: Failed in nudgeLastUpdateOnRecord() - could not set last update date: " +
                                    e.getMessage(),
                            -2, null,
                            "GeneralValidator");
        } catch (DmRepositoryException e) {
            SessionLog
                    .log(
                            "ARH: Failed in nudgeLastUpdateOnRecord() - could not set last update date: " +
                                    e.getMessage(),
                            -2, aSession,
                            "GeneralValidator");
            SessionLog
                    .log(
                            "ARH: Failed in nudgeLastUpdateOnRecord() - could not set last update date: " +
                                    e.getMessage(),
                            -2, null,
                            "GeneralValidator");
        } finally {
            DocbaseUtils.closeCollection(results);
        }

        // wake the list thread so the update is picked up immediately
        generalValidator.updateLists();
    }

    public static String displayRefInfo() {
        // Builds a one-line status text from the stored and polled dates, the lookUp size, the
        // poll interval and the counters.
        return generalValidator.getDisplayRefInfo();
    }

    private void updateLists() {
        // Ends the refresh thread's current sleep, so the next poll happens now rather than up to
        // ten seconds later.
        listThread.interrupt();
    }

    public ConcentraSession getAdminSession() {
        // Shared admin session; getList also uses it to log load failures.
        return aSession;
    }

    private String getDisplayRefInfo() {
        return "Lists last updated according to db at " +
                lastUpdateOnRecord +
                ", last checked by this instance at: " + lastChecked +
                " and current application server time is: " + new Date() +
                " the lookup size is " + lookUp.size() +
                " Checking is done every " + listCheckInterval +
                " milliseconds, as soon as a request is made with a session. Number of times loaded due to being out of date " +
                nbTimesReloaded + " number of times this instance has updated the lists" + nbTimesNudged;
    }

    // generalValidator is singleton and constructs her own list singleton
    // if you try and make more than one of these you will have lots of threads reloading lists
    static {
        // Runs once at class load, after every static field above has been set, which the id
        // strings and definition rows must be before init reads them. If the constructor throws,
        // the error surfaces as ExceptionInInitializerError and later uses of the class fail too.
        generalValidator = new GeneralValidator();
        // init must follow construction; it starts the refresh thread, which then performs the
        // first full load.
        generalValidator.init();
    }

}
