/*
 * Manages metadata-dictionary documents (properties and their values) together with the lookup
 * tables that control allowed values and the table of business-defined property names. A caller
 * first runs one of the setup methods (setupDocument, setupFromParent, setupFromParentWithIds,
 * setupValue or setupForAction). These fill shared instance fields: cmg id, document-type detail,
 * parent ids and title, workflow id, and the CVLConfig for the controlling table. createNew,
 * canDeleteEntry, setStatus, updateEntry and deleteEntry then read those fields. Repository reads
 * and writes go through DQL strings built in a shared buffer and run via DocbaseUtils, often on an
 * admin session that is released in a finally block.
 */
package com.hp.cks.concentra.core.metadataMgmt;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.hp.cks.concentra.core.document.CBaseObject;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.document.CSupportDoc;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * This class handles metadata management related issues. After getting the MetadataConfig
 * object it is required to call the appropriate setup method before calling some other
 * service method.
 */
public class MetadataConfig 
{
    /**
     * Outcome of createNew: a code from the constants below plus exactly one payload. Which
     * payload is filled depends on the constructor: an exception, the created document, or a
     * message. The other payload fields stay null.
     */
    public class MetadataConfigResult
    {
        int retVal;
        Exception exception;
        CSupportDoc document;
        String errorMsg;

        public MetadataConfigResult(int errorCode, Exception e)
        {
            retVal = errorCode;
            exception = e;
        }

        public MetadataConfigResult(int errorCode, CSupportDoc doc)
        {
            retVal = errorCode;
            document = doc;
        }

        /**
         * createNew uses this form with EXISTS and passes the duplicate title itself as the
         * message, so getErrorMsg returns that title rather than descriptive text.
         */
        public MetadataConfigResult(int errorCode, String errMsg)
        {
            retVal = errorCode;
            errorMsg = errMsg;
        }

        public int getRetVal()
        {
            return(retVal);
        }

        public Exception getException()
        {
            return(exception);
        }

        public CSupportDoc getDocument()
        {
            return(document);
        }
        
        public String getErrorMsg() { return(errorMsg); }

    }

    // Constants to be used for return types
    static public final int EXCEPTION = 0;
    /**
     * Return codes held in MetadataConfigResult.retVal. In the shown code createNew produces
     * SUCCESS, EXISTS, ERROR and EXCEPTION. EXCEPTION is 0, so a result whose code was never set
     * reads as EXCEPTION.
     */
    static public final int SUCCESS = 1;
    static public final int EXISTS = 2;
    static public final int ERROR_NOT_BDP_TYPE = 3;
    static public final int ERROR = 4;
    
    // Insert types
    static public final String ADDNEW = "AddNew";
    /**
     * Insert-type values for the insertType argument of setupSibling. That method rejects every
     * call whatever this value is.
     */
    static public final String INSERTBEFORE = "InsertBefore";
    static public final String INSERTAFTER = "InsertAfter";
    /**
     * Extra-property names written to property documents in createNew, 28 entries. Position
     * matters: largePropNamesMap maps each name to its index, so every value is placed at the
     * index of its name. For example, is_shared is at 15 and cvl_table_name at 22.
     */
    static public final String[] LARGEPROPNAMES =
        {"property_name", "child_property_name", "help_text", "business_rules", 
         "purpose", "function", "assignment", "owner_system_name", "business_groups", 
         "data_type", "string_length", "is_repeating", "is_date_bdp", "is_collection_bdp", "default_value", 
         "is_shared", "applicable_systems", "is_transformed", "owner_object_type", 
         "applicable_content_classes", "applicable_content_types", "values_are_controlled", 
         "cvl_table_name", "cvl_value_notes", "is_to_be_translated", "search_domain", 
         "synonym_systems_lists", "is_required"};
    /**
     * Fallback extra-property names for value documents, used only when no CVLConfig is set. They
     * pair with CVLConfig.NEWPROPVALUES by position.
     */
    static public final String[] SMALLPROPNAMES = 
        {"business_rules", "purpose", "function", "assignment", "search_domain", 
         "synonym_systems_lists"};
    static public final HashMap largePropNamesMap = new HashMap();
    static public final HashMap smallPropNamesMap = new HashMap();
    /**
     * Builds the name-to-index maps once at class load. For example, business_rules maps to 3 in
     * largePropNamesMap and to 0 in smallPropNamesMap, because it sits at different positions in
     * the two arrays.
     */
    static 
    {
        for(int i=0; i<LARGEPROPNAMES.length; i++)
            largePropNamesMap.put(LARGEPROPNAMES[i], new Integer(i));
        
        for(int i=0; i<SMALLPROPNAMES.length; i++)
            smallPropNamesMap.put(SMALLPROPNAMES[i], new Integer(i));
    }

    // Instance Variables
    private static String gtemplateId = null;
    private ConcentraSession session;
    /**
     * Config for the controlling lookup table. It is set by setupDocument or setupFromParent when
     * values are controlled, and by setupForAction; otherwise it is null. setStatus and
     * updateEntry dereference it without a check, so one of those setups must run first.
     */
    private CVLConfig cvlConfig;
    /**
     * Full title of the parent document. setupFromParent takes it from the parent; setupForAction
     * reads it by query. It is the parent key passed to every CVLConfig call.
     */
    private String parentFullTitle;
    /**
     * Ids written into the new document's MDO parent list. createNew also uses them to scope the
     * duplicate-title check.
     */
    private String[] parentIds = null;
    private String newCmgId = null;
    private String parentDocumentTypeDetails;
    /**
     * Detail type of the document being created or acted on, e.g. "value-child". Almost every
     * branch in createNew, setup and getCVLTableName compares it to fixed literals.
     */
    private String newDocumentTypeDetails = null;
    private String workFlowId;
    private String contentClass;
    /**
     * Per-cmg workflow ids, loaded once per instance. Each value is a String array: index 0 holds
     * the property workflow and index 1 the value workflow.
     */
    private HashMap workFlowMap;
    private String cvlTableName = null;
    private boolean valuesAreControlled;
    private String propertyName;
    private boolean isShared;
    private String dataType;
    private int stringLength;
    private boolean isRepeating;
    private boolean isDateBdp;
    private boolean isCollectionBdp;
    private String childPropertyName;
    private String ownerSystemName;
    /**
     * Scratch buffer shared by addNewBizDefinedField, setupForAction and getCVLTableName. Each of
     * them empties it with setLength(0) before building a query. Calls on one instance must
     * therefore not overlap.
     */
    private StringBuffer dql = new StringBuffer();
    
    /**
     * Numeric values match the workflow indexes chosen in the setup methods: 0 for properties, 1
     * for values.
     */
    public static int GETPROPERTYID = 0;
    public static int GETVALUEID = 1;

    /**
     * Starts at the property index. No method shown reads or changes it.
     */
    private int wfIdx = GETPROPERTYID;

    /**
     * Only stores the session and content class. All other state waits for a setup method.
     */
    public MetadataConfig(ConcentraSession session, String contentClass)
    {
        this.session = session;
        this.contentClass = contentClass;
    }

    /**
     * Check to see if an entry in the CVL table (if controlled) can be deleted
     * @param document
     *            - the c_support_doc representing the entry
     * @return true if the entry is controlled and its status is "P"
     * @throws DfException
     * @throws DmRepositoryException
     */
    public boolean canDeleteEntry(CSupportDoc document)
        throws DfException, DmRepositoryException
    {
        // setupForAction loads the type detail, the cvlConfig and, for child values, the parent
        // title. It returns false for property types or when no table name is found, and in that
        // case deletion is refused.
        if (!setupForAction(document))
            return(false);

        // Only entries whose status in the controlling table is "P" may be deleted.
        // addNewBizDefinedField inserts new names with that same status.
        return("P".equals(cvlConfig.getStatus(newDocumentTypeDetails, parentFullTitle,
                                              document.getFullTitle())));
    }

    /**
     * Create a new MDO object that fits into the given document hierarchy
     * 
     * @param fullTitle
     * @return MetadataConfigResult - with return code either MetadataConfig.SUCCESS,
     *  MetadataConfig.EXISTS, MetadataConfig.ERROR or MetadataConfig.EXCEPTION
     */
    public MetadataConfigResult createNew(String fullTitle)
    {
        // Adds the lookup-table entry by default when values are controlled.
        return(createNew(fullTitle, true));
    }
    
    /**
     * Create a new MDO object that fits into the given document hierarchy
     * 
     * @param fullTitle
     * @param addCVLValues
     * @return MetadataConfigResult - with return code either MetadataConfig.SUCCESS,
     *  MetadataConfig.EXISTS, MetadataConfig.ERROR or MetadataConfig.EXCEPTION
     */
    public MetadataConfigResult createNew(String fullTitle, boolean addCVLValues)
    {
        try
        {
            // Stops on a case-insensitive title match within the same cmg under any of the
            // configured parent ids. Nothing has been written at this point.
            if (documentExists(newCmgId, fullTitle, parentIds))
                return(new MetadataConfigResult(EXISTS, fullTitle));

            // Business-defined names must be unique across every content class, because the lookup
            // in bizDefinedPropNameExist does not filter by class.
            if ((newDocumentTypeDetails == "property-business-defined") &&
                bizDefinedPropNameExist(fullTitle))
                return(new MetadataConfigResult(EXISTS, fullTitle));

            // A child value needs its parent value's title as the lookup-table key. Without it the
            // method returns ERROR and writes nothing.
            if (valuesAreControlled &&
                (newDocumentTypeDetails == "value-child") &&
                (parentFullTitle == null))
                return(new MetadataConfigResult(MetadataConfig.ERROR,
                                               "Value name not provided for new detail creation"));

            // Registry writes happen before the document is built. Only one of the two runs: the
            // business-defined name row or the controlled-table entry. If a later step throws, the
            // method returns EXCEPTION and these rows are left as written.
            if (newDocumentTypeDetails == "property-business-defined")
                addNewBizDefinedField(contentClass, fullTitle, isRepeating, valuesAreControlled,
                                      isCollectionBdp, isDateBdp);

            else if (valuesAreControlled && addCVLValues)
                cvlConfig.addEntry(newDocumentTypeDetails, parentFullTitle, fullTitle);

            // Property documents take the 28 LARGEPROPNAMES. Value documents take the names and
            // values that the CVLConfig supplies, or the small defaults when none is set.
            String[] extraPropValues = null;
            String[] extraPropNames = null;
            // Returns null when no document class fits the content class. That case ends at the
            // EXCEPTION result below.
            CSupportDoc document = (CSupportDoc)
                CBaseObjectCreator.constructNewCBaseObject(session, contentClass);
            // createNew is given the cmg and the workflow id that the setup step chose.
            if (document != null)
            {
                // Create doc from template and
                // connect it to collection
                document.createNew(newCmgId, workFlowId, null, true);

                // Do other necessary stuff on document and save
                document.setFullTitle(fullTitle);
                // Fixed metadata applied to every dictionary document, whatever its type.
                document.setLanguageCode("EN_US");
                document.setValidFlag(true);
                document.setContentValidFlag(true);
                document.setCollectionValidFlag(true);
                
                // The type detail is stored as a one-element array, the same form that
                // MetadataConstants.getDocumentTypeDetail later reads back.
                document.setDocumentType("metadata dictionary");
                document.setDocumentTypeDetails(new String[] { newDocumentTypeDetails });
                
                // An empty string, not null, is stored as the original system.
                document.setOriginalSystem("");
                
                // Links the document to its parent MDO objects; documentExists and getParentIds
                // query these links.
                document.setMdoParentIds(parentIds);
                document.setPublicationCode("Contextual content");

                // The four property detail types use the large layout; any other detail takes the
                // else branch.
                if( newDocumentTypeDetails == "property-parent" || newDocumentTypeDetails == "property-childless" || newDocumentTypeDetails == "property-business-defined" ||  newDocumentTypeDetails == "property-child")
                {
                    // If this is for property
                    extraPropNames = LARGEPROPNAMES;
                    
                    // Every slot starts as an empty string, so names without a setting (help_text,
                    // purpose, and so on) are still written with a value of matching position.
                    extraPropValues = new String [ LARGEPROPNAMES.length ];
                    for( int i = 0 ; i < extraPropValues.length ; i++)
                        extraPropValues[i] = "";
                    
                    // Each setting goes to its name's index via the map. For example, stringLength
                    // 1020 becomes "1020" at index 10 and booleans become "true" or "false".
                    extraPropValues[((Integer)largePropNamesMap.get("is_shared")).intValue()] = isShared?"true" : "false";
                    extraPropValues[((Integer)largePropNamesMap.get("data_type")).intValue()] = dataType;
                    // stringLength is 48 or 1020 after setupFromParent with a property-type
                    // parent; setupDocument passes it in.
                    extraPropValues[((Integer)largePropNamesMap.get("string_length")).intValue()] = Integer.toString(stringLength);
                    extraPropValues[((Integer)largePropNamesMap.get("owner_system_name")).intValue()] = ownerSystemName;
                    extraPropValues[((Integer)largePropNamesMap.get("child_property_name")).intValue()] = childPropertyName ;
                    extraPropValues[((Integer)largePropNamesMap.get("is_repeating")).intValue()] = isRepeating?"true" : "false";
                    extraPropValues[((Integer)largePropNamesMap.get("is_date_bdp")).intValue()] = isDateBdp ?"true" : "false";
                    extraPropValues[((Integer)largePropNamesMap.get("is_collection_bdp")).intValue()] = isCollectionBdp ?"true" : "false";
                    extraPropValues[((Integer)largePropNamesMap.get("values_are_controlled")).intValue()] = valuesAreControlled?"true" : "false";
                    extraPropValues[((Integer)largePropNamesMap.get("property_name")).intValue()] = propertyName;
                    extraPropValues[((Integer)largePropNamesMap.get("cvl_table_name")).intValue()] = cvlTableName;
                    //set default value for is_required
                    extraPropValues[((Integer)largePropNamesMap.get("is_required")).intValue()] = "false";
                    
                }
                else
                {
                    // Names and values come from the same CVLConfig when one exists, so their
                    // lengths and order agree. getNewPropValues builds the values from the new
                    // title.
                    extraPropNames = cvlConfig != null ? cvlConfig.getNewPropNames() : SMALLPROPNAMES;
                    extraPropValues = cvlConfig != null ? cvlConfig.getNewPropValues(fullTitle) :
                        CVLConfig.NEWPROPVALUES;
                }

                // Names and values are parallel arrays matched by position.
                document.setExtraPropertyNames(extraPropNames);
                document.setExtraPropertyValues(extraPropValues);

                // Remove template content
                document.removeContent();
                // This first save creates the repository object, which the template copy below
                // then opens by its object id.
                document.save();

                // Pull in content from the template document.
                String templateId = getMetadataTemplateId("c_support_doc");
                // The new document and the template are opened as raw repository objects, so
                // content pages can be copied file by file.
                IDfSysObject parentObj = (IDfSysObject) 
                    session.getObject(new DfId(document.getObjectId()));

                IDfSysObject templateObj = (IDfSysObject) 
                    session.getObject(new DfId(templateId));

                // The loop copies each template page to the same page index in the new document,
                // using the template's content type. Zero pages copies nothing.
                int pages = templateObj.getPageCount();

                for (int o = 0; o < pages; o++)
                {
                    String tmpLocation = templateObj.getFileEx(null, 
                        templateObj.getContentType(), o, false);

                    // getFileEx exports the template page to a local file, and setFileEx loads
                    // that file into the new object.
                    parentObj.setFileEx(tmpLocation, templateObj.getContentType(), o, null);
                }

                // Category and compound architecture follow the template.
                parentObj.setString("a_category", templateObj.getString("a_category"));
                parentObj.setString("a_compound_architecture", 
                        templateObj.getString("a_compound_architecture"));
                // Saves the raw object before the document wrapper's own save below.
                parentObj.save();

                // Update CBO template details.
                CBaseObject cBaseObjectTemplate = 
                    CBaseObjectCreator.constructExistingCBaseObject(session, templateId);

                // Copies the template's file name, topic and task fields; the template must be a
                // CSupportDoc or the casts throw.
                document.setOriginalFileName(cBaseObjectTemplate.getObjectName());
                document.setContentTopic(((CSupportDoc) cBaseObjectTemplate).getContentTopic());
                document.setContentTopicDetails(((CSupportDoc) cBaseObjectTemplate).
                    getContentTopicDetails());
                document.setUserTask(((CSupportDoc) cBaseObjectTemplate).getUserTask());
                document.setUserTaskDetails(((CSupportDoc) cBaseObjectTemplate).
                    getUserTaskDetails());
                // Second wrapper save, which persists the copied template details.
                document.save();

                return(new MetadataConfigResult(MetadataConfig.SUCCESS, document));
            }
            
            // Reached only when no document object could be built for the content class.
            return (new MetadataConfigResult(MetadataConfig.EXCEPTION, new DfException("Failed to create")));
        }
        catch(ValidationException e)
        {
            // Each checked failure becomes an EXCEPTION result, so callers check getRetVal and do
            // not catch.
            return(new MetadataConfigResult(MetadataConfig.EXCEPTION, e));
        }
        catch(DmRepositoryException e)
        {
            return(new MetadataConfigResult(MetadataConfig.EXCEPTION, e));
        }
        catch(DfException e)
        {
            return(new MetadataConfigResult(MetadataConfig.EXCEPTION, e));
        }
    }

    /**
     * Remove the given entry from the CVL table (if controlled)
     * @param fullTitle
     * @throws DfException
     * @throws DmRepositoryException
     */
    public void deleteEntry(String fullTitle)
        throws DfException, DmRepositoryException
    {
        // Without a controlling config there is nothing to remove, and the call does nothing.
        if (cvlConfig != null)
            cvlConfig.deleteEntry(newDocumentTypeDetails, parentFullTitle, fullTitle);
    }

    /**
     * Add a BDP field to the c_biz_defined_property_names table
     * @param contentClass 
     * @param fullTitle
     * @param isRepeating
     * @param valuesAreControlled
     * @param isCollectionBdp
     * @param isDateBdp
     * @throws DfException
     * @throws DmRepositoryException
     */
    private void addNewBizDefinedField(String contentClass, String fullTitle,
                                       boolean isRepeating,
                                       boolean valuesAreControlled,
                                       boolean isCollectionBdp,
                                       boolean isDateBdp)
        throws DfException, DmRepositoryException
    {
        // Uses an admin session for the query and the insert. The session is released in finally
        // even when a query throws.
        ConcentraSession adminSession = null;
        IDfCollection qryResults = null;

        try
        {
            adminSession = ConcentraSessionManager.getAdminSession();

            // First get the max value for the position
            int max = 0;
            // New rows go after the current highest position. For example, a stored max of 40
            // becomes 50. The floor below turns an empty or zero result into 10.
            dql.setLength(0);
            dql.append("select max(i_position) as m from dm_dbo.").append("c_biz_defined_property_names");

            qryResults = DocbaseUtils.executeQuery(adminSession, dql.toString(), 0, "Max IPosition");
            // One aggregate row is expected; the loop adds 10 to each row it reads.
            while (qryResults.next())
            {
                max = qryResults.getInt("m");
                max += 10;
            }
            // Positions below 10 are raised to 10, so the first entry is placed at 10.
            max = max > 10 ? max : 10;
            // The cursor is closed before the field is reused for the insert; closeCollection in
            // finally covers the insert's cursor.
            qryResults.close();

            // Now write out the entry
            dql.setLength(0);
            // Text values are quote-escaped for the DQL literal. Flags are written as 1 or 0, and
            // the status is always 'P'. For example, a repeating, uncontrolled name gives
            // "…,1,0,50,'P',0,0)".
            dql.append("insert into dm_dbo.").append("c_biz_defined_property_names").
                append(" (content_class, property_name, is_repeating, is_controlled, i_position, status, is_collection_bdp, is_date_bdp) ").
                append("values (").
                append("'").append(escapeQuotes(contentClass)).append("',").
                append("'").append(escapeQuotes(fullTitle)).append("',").
                append((isRepeating ? "1," : "0,")).
                append((valuesAreControlled ? "1," : "0,")).
                append(max).append(",").
                append("'P',").
                append((isCollectionBdp ? "1," : "0,")).
                append((isDateBdp ? "1" : "0")).
                append(")");

            // The full insert text is appended to the label passed with the query.
            qryResults = DocbaseUtils.executeQuery(adminSession, dql.toString(),
                                                   1,
                                                   "ValueCVLConfig-add CVL Table entry"
                                                   + dql.toString());
            qryResults.close();

        }
        finally
        {
            // Releases the admin session first, then closes whichever cursor was opened last.
            if (adminSession != null)
                adminSession.release();

            DocbaseUtils.closeCollection(qryResults);
        }
    }

    /**
     * Doubles single quotes so the value can be used inside a quoted DQL literal.
     */
    private static String escapeQuotes(String value)
    {
        // Example: it's becomes it''s. Null stays null, and null then reaches the query as the
        // text "null".
        return(value == null ? null : value.replace("'", "''"));
    }

    /**
     * Returns true if a document with the given title exists in the cmg under one of the
     * given parents.
     * 
     * @param cmgId
     * @param fullTitle
     * @param parentIds
     * @return true if document exists
     * @throws DfException
     * @throws DmRepositoryException
     */
    private boolean documentExists(String cmgId, String fullTitle, String[] parentIds)
        throws DfException, DmRepositoryException
    {
        // An admin session runs the lookup and is released in finally.
        ConcentraSession adminSession = ConcentraSessionManager.getAdminSession();
        
        try
        {
            // Joins each document to its collection so that the collection's MDO parent ids can be
            // matched.
            StringBuffer dql =
                new StringBuffer("select d.r_object_id from c_support_doc d, c_support_col c" 
                                 + " where d.cmg_id ='");
            dql.append(escapeQuotes(cmgId)).
                append("' and UPPER(d.full_title)='");
            
            // Both sides are upper-cased, so "Color" and "COLOR" count as the same title within
            // one cmg.
            dql.append(escapeQuotes(fullTitle.toUpperCase())).
                append("'" + " and r_object_type='").append("c_support_doc").
                append("' and d.col_id=c.r_object_id"
                       +" and ANY c.").
                append("mdo_parent_ids").
                append(" in (");
            
            // parentIds must be non-null. Each id is written as "'id', " and the final comma and
            // space are cut below. For example, ids a and b give ('a', 'b').
            for(int i = 0; i < parentIds.length; i++)
                dql.append("'").append(escapeQuotes(parentIds[i])).append("', ");
            
            // Removes the trailing ", " written after the last id.
            dql.setLength(dql.length() - 2);
            dql.append(")");
            
            // True when the query returns any row.
            return (DocbaseUtils.itemExists(adminSession, dql.toString()));
        }
        finally
        {
            if (adminSession != null)
                adminSession.release();
        }
    }

    /**
     * return true if the biz defined field name exists already
     * @param fullTitle
     * @return
     * @throws DmRepositoryException
     */
    private boolean bizDefinedPropNameExist(String fullTitle)
        throws DmRepositoryException
    {
        // The check is case-insensitive and ignores surrounding spaces in the title. It does not
        // filter by content class.
        ConcentraSession adminSession = ConcentraSessionManager.getAdminSession();
        
        try
        {
            StringBuffer dql = new StringBuffer();
            // Reads the business-defined names table directly through the dm_dbo schema.
            dql.append("select property_name from dm_dbo.").
                append("c_biz_defined_property_names");
            dql.append(" where upper(property_name) = '").
                append(escapeQuotes(fullTitle.trim().toUpperCase())).append("'");

            // True if any row matches, whatever its content class.
            return(DocbaseUtils.itemExists(adminSession, dql.toString()));
        }
        finally
        {
            if (adminSession != null)
                adminSession.release();
        }
    }

    /**
     * Fetches all the parents from sibling objects of given parent. If there
     * are none, the list holds only the given parent.
     * 
     * @param parentId 
     * @return The parent ids as a  string array.
     * @throws DfException
     * @throws DmRepositoryException
     */
    private String[] getParentIds(String parentId)
        throws DfException, DmRepositoryException
    {
        // Local buffer, separate from the shared dql field.
        StringBuffer dql = new StringBuffer();
        IDfCollection qryResults = null;

        try
        {
            // Finds collections in the configured cmgs that list this parent. It then returns
            // every distinct parent id those collections hold, so siblings share the full parent
            // set.
            dql.append("select distinct mdo_parent_ids from c_support_col").
                append(" where r_object_id in (select c.r_object_id from c_support_col "
                       + "c, c_support_doc d where");
            // INCMGCLAUSE supplies the cmg restriction and is placed directly after d.cmg_id.
            dql.append(" d.cmg_id").append(MetadataConstants.INCMGCLAUSE).
                append(" and d.col_id" + "=c.r_object_id and ANY " +
                       "c.mdo_parent_ids" + "='");
            dql.append(escapeQuotes(parentId)).
                append("')");

            // Runs on the caller's session, not an admin session.
            qryResults = DocbaseUtils.executeQuery(session, dql.toString(), 0,
                                            "Get MDO parent Ids from sibling objects");
            ArrayList parentIds = new ArrayList();
            while (qryResults.next())
                parentIds.add(qryResults.getString("mdo_parent_ids"));

            // With no sibling rows the result is the single given parent id, so it is never empty.
            qryResults.close();
            //If there are no siblings, use the given parent alone
            if (parentIds.size() == 0)
                parentIds.add(parentId);

            // Returns a new array on each call.
            return((String[]) parentIds.toArray(new String[parentIds.size()]));
        }
        catch(Exception e)
        {
            // Any failure, including a closing error, is logged and rethrown as
            // DmRepositoryException with level -2.
            throw(new DmRepositoryException(SessionLog.log("Failed to get et MDO parent Ids from sibling "+ 
                                            "objects due to error: " + e.getMessage(),
                                            -2, session, "getParentIds()")));
        }
        finally
        {
            DocbaseUtils.closeCollection(qryResults);
        }
    }

    /**
     * This method prepares the MetadataConfig object to perform a delete/status change
     * of the given document
     *
     * Retrieves the parent document, if appropriate
     * 
     * @param document
     * @return boolean - false if the document is a property or has no CVL table name
     * @throws DfException
     * @throws DmRepositoryException
     */
    public boolean setupForAction(CSupportDoc document)
        throws DfException, DmRepositoryException
    {
        IDfCollection qryResults = null;

        // Sets the detail type first, so setStatus, updateEntry and deleteEntry use this
        // document's type even when the method returns false early.
        newDocumentTypeDetails =
            MetadataConstants.getDocumentTypeDetail(document.getDocumentTypeDetails());
        
        // Controlled property types have no table entry of their own to act on.
        if ((newDocumentTypeDetails == "property-parent") ||
            (newDocumentTypeDetails == "property-child") ||
            (newDocumentTypeDetails == "property-childless"))
            return(false);

        // The table name comes from the extra properties of the property document above this one.
        cvlTableName = getCVLTableName(MetadataConstants.getDocumentTypeDetail(document.getDocumentTypeDetails()),
                                       document.getObjectName());  //calls method to get table name from properties value

        // No table name means the values are not controlled, and the action is refused.
        if( (cvlTableName == null) || (cvlTableName.length() == 0) )
            return(false);
        
        // A table name without a registered config is treated as a configuration error, not a
        // refusal.
        cvlConfig = CVLConfigs.getCVLConfig(session, cvlTableName);
        
        if( cvlConfig == null )

             throw(new DfException("No config for controlling " +
                                                   cvlTableName +
                                                   " in " +
                                                   "c_metadata_cvl_tables"));
        
        // Child values are keyed in the table by their parent's title, so the parent must be
        // located.
        if ((newDocumentTypeDetails == "value-business-defined") ||
            (newDocumentTypeDetails == "value-child"))
        {
            // Only the first parent id is used. A second one is logged at level -1 and ignored.
            String[] parentIds = document.getMdoParentIds();
            if ((parentIds == null) || (parentIds.length == 0))
                throw(new DfException(SessionLog.log("Unattached MDO child document [" +
                                                   document.getObjectName() + "]",
                                                   -2, session,
                                                   getClass().getName())));

            if (parentIds.length > 1)
                SessionLog.log("Unexpected multiple parents in MDO child document [" +
                               document.getObjectName() + "]", -1, session, 
                               getClass().getName());

            // Looks up the parent by object name, matching the id stored in the MDO parent list.
            dql.setLength(0);
            dql.append("select full_title from c_support_doc where object_name ='")
                .append(escapeQuotes(parentIds[0])).append("'");
            
            try
            {
                qryResults = DocbaseUtils.executeQuery(session,dql.toString(),
                                                1,"Get parent full_title");
                // If several documents share that name, the last row's title is kept.
                while(qryResults.next())
                {
                    parentFullTitle = qryResults.getString("full_title");
                }
                qryResults.close();
            }
            catch(Exception e)
            {
                // Query failures are logged and rethrown as DmRepositoryException.
                throw(new DmRepositoryException(SessionLog.log("Failed to get parent full_title due to error: "
                                                + e.getMessage(),
                                                -2, session, "setupForAction()")));
            }
            finally
            {
                DocbaseUtils.closeCollection(qryResults);
            }
        }
        return(true);
    }

    /**
     * Change the status from oldStatus to newStatus in the cvl tables for the given
     * fullTitle.
     * 
     * @param fullTitle
     * @param oldStatus
     * @param newStatus
     * @throws DfException
     * @throws DmRepositoryException
     */
    public void setStatus(String fullTitle, String oldStatus, String newStatus)
        throws DfException, DmRepositoryException
    {
        // Requires a prior setup that set cvlConfig; otherwise this throws NullPointerException.
        cvlConfig.setStatus(newDocumentTypeDetails, parentFullTitle,
                            fullTitle, oldStatus, newStatus);
    }

    /**
     * Changes only the cmg; the other setup fields stay as they were.
     */
    public void setupCmg(String cmgId)
    {
        newCmgId = cmgId;
    }

    /**
     * When starting with a new MetadataConfig object, use this version of setupDocument to setup the
     * MetadataConfig with the new details
     * 
     * @param cmgId -
     *            the new cmgId
     * @param parentDocumentTypeDetails -
     *            documentTypeDetails of the parent
     * @param documentTypeDetails -
     *            documentTypeDetails
     * @param cvlTableName
     * @param valuesAreControlled
     * @param propertyName
     * @param isShared
     * @param dataType
     * @param stringLength
     * @param isRepeating
     * @param childPropertyName
     * @param ownerSystemName
     * @param parentIds
     * @param isCollectionBdp
     * @param isDateBdp
     * @throws DfException
     * @throws DmRepositoryException
     */
    public void setupDocument(String cmgId, String parentDocumentTypeDetails,
                              String documentTypeDetails, String cvlTableName,
                              boolean valuesAreControlled, String propertyName,
                              boolean isShared, String dataType, int stringLength,
                              boolean isRepeating, String childPropertyName,
                              String ownerSystemName, String[] parentIds,
                              boolean isCollectionBdp, boolean isDateBdp)
        throws DfException, DmRepositoryException
    {
        // The workflow map is loaded once per instance and reused.
        if (workFlowMap == null)
        {
            
            workFlowMap = MetadataConstants.getWorkFlowMap(session);
        }

        newCmgId = cmgId;
        this.parentDocumentTypeDetails = parentDocumentTypeDetails;
        newDocumentTypeDetails = documentTypeDetails;
        this.cvlTableName = cvlTableName;
        this.valuesAreControlled = valuesAreControlled;
        this.propertyName = propertyName;
        this.isShared = isShared;
        this.dataType = dataType;
        this.stringLength = stringLength;
        this.isRepeating = isRepeating;
        this.isDateBdp = isDateBdp;
        this.isCollectionBdp = isCollectionBdp;
        this.childPropertyName = childPropertyName;
        this.ownerSystemName = ownerSystemName;
        this.parentIds = parentIds;
        
        int workFlowIdx;

        // Value detail types take the value workflow (index 1) and all other types take the
        // property workflow (index 0).
        if ((newDocumentTypeDetails == "value-parent") ||
            (newDocumentTypeDetails == "value-child") ||
            (newDocumentTypeDetails == "value-business-defined") ||
            (newDocumentTypeDetails == "value-childless"))
            workFlowIdx = 1;

        else
            workFlowIdx = 0;

        // Without a map entry for the cmg, workFlowId is not reassigned here.
        if (workFlowMap.containsKey(newCmgId))
        {
            workFlowId = ((String[]) workFlowMap.get(newCmgId))[workFlowIdx];
        }

        // A missing workflow is logged at level -2 and stops setup. The message says "values" only
        // for value-parent and value-child.
        if (workFlowId == null)
        {
            StringBuffer eMsg = new StringBuffer("No workflow for ");
            // Chooses the wording for the log message; value-business-defined and value-childless
            // are reported as properties.
            eMsg.append(newDocumentTypeDetails != "value-parent" &&
                        newDocumentTypeDetails != "value-child" ?
                        "properties" : "values").append(" in cmg: ").append(newCmgId);

            throw(new DmRepositoryException(SessionLog.log(eMsg.toString(),
                                                          -2, session,
                                                          getClass().getName())));
        }

        // Controlled values need a registered config; uncontrolled ones clear cvlConfig so the CVL
        // steps in createNew and deleteEntry are skipped.
        if (valuesAreControlled)
        {
            // The config's existence is checked before it is fetched, so a missing entry gives a
            // clear logged error.
            if (!CVLConfigs.hasConfig(cvlTableName))
                throw(new DmRepositoryException(
                          SessionLog.log("CVL table entry missing: " + cvlTableName,
                                         -2, session,
                                         getClass().getName())));

            cvlConfig = CVLConfigs.getCVLConfig(session,cvlTableName);
        }
        else
            cvlConfig = null;
    }

    /**
     * When starting with a new MetadataConfig object, use this version of setupDocument to setup the
     * MetadataConfig with the new details copied from the parent document
     * 
     * If the parent is a property type, the request must not be null, and will
     * include the parameters needed to setup the business defined property
     * 
     * @param parentDocument -
     *            the parent document
     * @param request -
     *            request object
     * @throws DfException
     * @throws DmRepositoryException
     */
    public void setupFromParent(CSupportDoc parentDocument, HttpServletRequest request)
        throws DfException, DmRepositoryException
    {
        // Runs the shared setup first: cmg, parent data, detail type, workflow and cvlConfig.
        setupFromParent(parentDocument);

        // A property-type parent means a new business-defined property is being created, and its
        // settings come from request parameters.
        if (parentDocumentTypeDetails == "property-type")
        {
            if (request == null)
                throw(new DfException("Attempted to create Business Defined " +
                                      "property without request parm"));

            String isRepeatingStr = request.getParameter("isRepeating");
            String isDateBdpStr = request.getParameter("isDateBdp");
            String isCollectionBdpStr = request.getParameter("isCollectionBdp");

            String isCVLControlledStr = request.getParameter("isCVLControlled");
            // Absent parameters count as false. Boolean.valueOf gives true only for "true",
            // case-insensitive.
            isRepeating = isRepeatingStr != null ? Boolean.valueOf(isRepeatingStr).
                booleanValue() : false;
            isDateBdp = isDateBdpStr != null ? Boolean.valueOf(isDateBdpStr).
                booleanValue() : false;
            isCollectionBdp = isCollectionBdpStr != null ?
                Boolean.valueOf(isCollectionBdpStr).booleanValue() : false;
            valuesAreControlled = isCVLControlledStr != null ?
                Boolean.valueOf(isCVLControlledStr).booleanValue() : false;

            // Overrides the detail type after the shared setup; the workflow chosen there for the
            // property-type parent stays in place.
            newDocumentTypeDetails = "property-business-defined";
            dataType = "string";
            // Controlled properties get length 48, uncontrolled ones 1020.
            stringLength = valuesAreControlled ? 48 : 1020;
        }

        // cvlConfig here is the one chosen in the shared setup; it receives the request, which may
        // be null.
        if (cvlConfig != null)
            cvlConfig.setAdditionalParms(request);
    }

    /**
     * Does nothing when values are not controlled.
     */
    public void setAdditionalCVLInfo(String additionalInfo)
    {
        if (cvlConfig != null)
            cvlConfig.setAdditionalParms(additionalInfo);
    }

    /**
     * Runs the full setup with no request, then replaces the parent ids found by getParentIds with
     * the given ones.
     */
    public void setupFromParentWithIds(CSupportDoc parentDocument, String[] parentIds)
        throws DfException, DmRepositoryException
    {
        setupFromParent(parentDocument, null);
        // Replaces the sibling-derived ids, so createNew writes and checks exactly these parents.
        this.parentIds = parentIds;
    }

    /**
     * When starting with a new MetadataConfig object, use this version of setupDocument to setup the
     * MetadataConfig with the new details copied from the parent document
     * 
     * @param parentDocument -
     *            the parent document
     * @throws DfException
     * @throws DmRepositoryException
     */
    public void setupFromParent(CSupportDoc parentDocument)
        throws DfException, DmRepositoryException
    {
        // Same lazy one-time load as in setupDocument.
        if (workFlowMap==null)
            workFlowMap = MetadataConstants.getWorkFlowMap(session);

        // The new document goes into the parent's cmg.
        newCmgId = parentDocument.getCmgId();

        String[] parDocumentTypeDetails = parentDocument.getDocumentTypeDetails();
        parentDocumentTypeDetails = MetadataConstants.getDocumentTypeDetail(parDocumentTypeDetails);
        cvlTableName = getCVLTableName(MetadataConstants.getDocumentTypeDetail(parentDocument.getDocumentTypeDetails()),
                                       parentDocument.getObjectName());
        parentFullTitle = parentDocument.getFullTitle();

        // Parent ids are gathered from siblings that share this parent, or are just the parent
        // itself when there are none.
        parentIds = getParentIds(parentDocument.getObjectName()); //calls getParentIds()

        int workFlowIdx;
        // Maps parent type to child type. The three property kinds give the matching value kind,
        // and value-parent gives value-child. Each of these is controlled and uses workflow index
        // 1. Any other parent keeps the earlier detail type and control flag and uses index 0.
        if (parentDocumentTypeDetails == "property-business-defined")
        {
            newDocumentTypeDetails = "value-business-defined";
            workFlowIdx = 1;
            valuesAreControlled = true;
        }
        
        else if (parentDocumentTypeDetails == "property-parent")
        {
            newDocumentTypeDetails = "value-parent";
            workFlowIdx = 1;
            valuesAreControlled = true;
        }

        else if (parentDocumentTypeDetails == "property-childless")
        {
            newDocumentTypeDetails = "value-childless";
            workFlowIdx = 1;
            valuesAreControlled = true;
        }
        
        else if (parentDocumentTypeDetails == "value-parent")
        {
            // A child value is keyed by the parent value's title, so a parent without a title is
            // rejected.
            if (parentFullTitle == null)
                throw(new DfException("No Value name for Child value creation"));
            newDocumentTypeDetails = "value-child";
            workFlowIdx = 1;
            valuesAreControlled = true;
        }
        
        else
            workFlowIdx = 0;

        // What is the workflow id
        if (workFlowMap.containsKey(newCmgId))
        {
            workFlowId = ((String[]) workFlowMap.get(newCmgId))[workFlowIdx];
        }
        else
            workFlowId = null;

        // No workflow configured for the cmg at the chosen index stops setup with a logged error.
        if (workFlowId == null)
        {
            StringBuffer eMsg = new StringBuffer("No workflow for ");
            eMsg.append(newDocumentTypeDetails != "value-parent" &&
                        newDocumentTypeDetails != "value-child" ?
                        "properties" : "values").
                append(" in cmg: ").append(newCmgId);

            throw(new DmRepositoryException(SessionLog.log(eMsg.toString(),
                                                          -2, session,
                                                          getClass().getName())));
        }

        // Controlled children need the table name read from the parent chain.
        if (valuesAreControlled)
        {
            // A null name is an error here. setupForAction treats a null or empty name as "not
            // controlled" instead.
            if (cvlTableName == null)
                throw(new DmRepositoryException(
                          SessionLog.log("No cvlTableName in parent document: " + parentFullTitle,
                                         -2, session,
                                         getClass().getName())));
            
            cvlConfig = CVLConfigs.getCVLConfig(session, cvlTableName);
        }
        else
            cvlConfig = null;
    }

    /**
     * Setup this object from the existing parent document. Does nothing if the
     * object is not a supporting doc.
     * 
     * @param parentObjectId -
     *            the parent document id
     * @param request -
     *            request object
     * @throws Exception
     */
    public void setupFromParent(String parentObjectId, HttpServletRequest request)
        throws Exception
    {
        // Loads the object by id and continues only for support documents; any other type leaves
        // this instance unchanged.
        CBaseObject object = CBaseObjectCreator.constructExistingCBaseObject(session,
                                                                             parentObjectId);
        // The request form handles the property-type parent case.
        if (object instanceof CSupportDoc)
            setupFromParent((CSupportDoc) object, request);
    }

    /**
     * Inserting MDO objects next to a sibling is not supported; always throws.
     * 
     * @param siblingObjectId -
     *            sibling objectId
     * @param insertType
     * @param request
     * @throws DmRepositoryException
     * @throws DfException
     */
    public void setupSibling(String siblingObjectId, String insertType, HttpServletRequest request)
        throws DmRepositoryException,DfException
    {
        // Every call throws, whatever the arguments are.
        throw(new DfException("Insert MDO objects not supported"));
    }

    /**
     * Only refreshes the parent ids and detail type. The workflow, cmg and cvlConfig keep their
     * earlier values.
     */
    public void setupValue(CSupportDoc parentDocument, String documentTypeDetails)
        throws DfException, DmRepositoryException
    {
        parentIds = getParentIds(parentDocument.getObjectName());
        newDocumentTypeDetails = documentTypeDetails;
    }

    /**
     * Update the entry in the CVL table (if controlled)
     * @param oldFullTitle
     * @param fullTitle
     * @throws DfException
     * @throws DmRepositoryException
     */
    public void updateEntry(String oldFullTitle, String fullTitle)
        throws DfException, DmRepositoryException
    {
        // Requires cvlConfig from a prior setup; the old title identifies the row and the new
        // title replaces it.
        cvlConfig.updateEntry(newDocumentTypeDetails, parentFullTitle,
                              fullTitle, oldFullTitle);
    }

    /**
     * May be null when values are not controlled or no setup has run.
     */
    public CVLConfig getCVLConfig()
    {
        return(cvlConfig);
    }

    /**
    * Get the cvl table name from c_support_doc identified by property value extra_property_names.
    * 
    * @throws DfException
    * @throws DmRepositoryException
    */
    private String getCVLTableName(String docTypeDetails, String objectName)
        throws DfException, DmRepositoryException
    {
        // Owner types and missing names have no controlling table.
        if ((objectName == null) || (docTypeDetails == "property-owner"))
            return(null);

        String tableName = null;
        IDfCollection qryResults = null;
        dql.setLength(0);
        
        // Property types hold the table name in their own extra properties, so the document itself
        // is queried by object name.
        if ((docTypeDetails == "property-type") ||
            (docTypeDetails == "property-business-defined") ||
            (docTypeDetails == "property-parent") ||
            (docTypeDetails == "property-child") ||
            (docTypeDetails == "property-childless"))
        {
            dql.append("select extra_property_names, extra_property_values from ").
                append("c_support_doc").
                append(" where ").
                append("object_name").
                append("='").append(escapeQuotes(objectName)).append("'");
        }
        else if ((docTypeDetails == "value-business-defined") ||
                 (docTypeDetails == "value-parent") || 
                 (docTypeDetails == "value-childless"))
        {
            // These value types read the table name from their property parent: the collection of
            // the named document lists that parent's id.
            dql.append("select extra_property_names, extra_property_values from ").
                append("c_support_doc").
                append(" where ").
                append("object_name").
                append(" in (");
            dql.append("select distinct ").
                append("mdo_parent_ids").
                append(" from ").
                append("c_support_col").
                append(" where ").
                append("r_object_id").
                append(" in (select col_id from ").
                append("c_support_doc").
                append(" where ");
            dql.append("object_name").
                append("='").append(escapeQuotes(objectName)).append("' and ").
                append("cmg_id").
                append(MetadataConstants.INCMGCLAUSE);

            dql.append("))");
        }
        else if (docTypeDetails == "value-child")
        {
            // Child values go two levels up, through the parent value's collection to the property
            // document above it.
            dql.append("select extra_property_names, extra_property_values from c_support_doc where object_name in (");
            dql.append("select distinct mdo_parent_ids from c_support_col where r_object_id in (select col_id from c_support_doc where ");
            dql.append("object_name in (select distinct mdo_parent_ids from c_support_col where r_object_id in (select col_id from ");
            dql.append("c_support_doc, c_support_col where col_id=c_support_col.r_object_id and cmg_id");
            dql.append(MetadataConstants.INCMGCLAUSE).
                append("and object_name").
                append("='").append(escapeQuotes(objectName)).append("'");

            dql.append("))))");
        }
        else
            return(null);

        try
        {
            
            qryResults = DocbaseUtils.executeQuery(
                             session, dql.toString(),
                             1, "Load extra_properties/values");
            // Returns the value from the first row whose name column equals cvl_table_name. With
            // no such row the result is null.
            while (qryResults.next())
            {
                String name = qryResults.getString(
                    "extra_property_names");

                // Null names are skipped rather than compared.
                if ((name != null) &&
                    name.equals("cvl_table_name"))
                {
                    tableName = qryResults.getString("extra_property_values");
                    break;
                }
            }
            qryResults.close();
        }
        catch(Exception e)
        {
            // Any query error is logged and rethrown as DmRepositoryException.
            throw(new DmRepositoryException(SessionLog.log("failed tp get extra_propety "
                                                        + "names/values due to error: " + e.getMessage(),
                                                        -2, session,
                                                        getClass().getName())));
        }
        finally
        {
            DocbaseUtils.closeCollection(qryResults);
        }

        return(tableName);
    }

    /**
     * Gets the metadata template ID from the /Templates folder and stores it in a
     * static member variable.
     *
     * @param classType -
     *            not used
     * @return String - template id for metadata dictionary
     * @throws DmRepositoryException
     * @throws DfException
     */
    private synchronized String getMetadataTemplateId(String classType)
        throws DmRepositoryException, DfException
    {
        IDfCollection result = null;

        // The template id is cached in a static field, so one lookup serves every instance for the
        // life of the class.
        if (gtemplateId== null)
        {
            try
            {
                // Searches the /Templates folder for support documents whose object name contains
                // "Gener".
                String dql = "select r_object_id from c_base_object where folder('/Templates') and r_object_type = 'c_support_doc' and object_name like '%Gener%'";

                result = DocbaseUtils.executeQuery(session, dql, 1,
                                                   "Get template ID");

                ArrayList templateIds = new ArrayList();
                // With several matches, the last row's id is the one cached.
                while (result.next())
                    gtemplateId = result.getString("r_object_id");

                result.close();
            }
            catch(Exception e)
            {
                throw(new DmRepositoryException(
                          SessionLog.log("Failed to get template ID due to error: " +
                                         e.getMessage(),
                                         -2, session,
                                         getClass().getName())));
            }
            finally
            {
                DocbaseUtils.closeCollection(result);
            }
        }
        // Null when no template matched; createNew then fails when it tries to build a DfId from
        // it.
        return(gtemplateId);
    }

}
