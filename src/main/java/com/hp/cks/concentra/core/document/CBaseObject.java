package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.hp.cks.concentra.core.admin.CMGConfigBean;
import com.hp.cks.concentra.core.admin.WorkflowConfigBean;
import com.hp.cks.concentra.core.content.ContentIn;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CBaseObjectValidator;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.core.validation.ValidatorCreator;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public abstract class CBaseObject
{

    private static Vector charReplacementLookup = null;
    protected ConcentraSession session = null;
    protected IDfDocument document = null;
    protected PropertyUpdater updater = null;
    protected CBaseObjectCollection collectionObject = null;

    protected String objectId = null;
    protected Vector components;
    protected Vector renditions;
    protected Vector documentRelations;
    protected Vector documentNotifications;
    protected Vector componentsChronicleIds = new Vector();
    protected Vector reboundParents = new Vector();
    protected Vector parents;
    protected Vector finalParents;
    protected boolean isCanPromoteToIRChecked = false;
    protected boolean hasPendingComponents = false;
    protected boolean hasInvalidContent = false;
    protected boolean isLocked = false;
    protected Vector pendingComponents = new Vector();
    protected WorkflowConfigBean workflowBean = null;
    protected CMGConfigBean cmgBean = null;
    protected final DateFormat DFCNiceDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    protected CBaseObjectValidator validator = null;

    protected Vector knownGroupsUserBelongsTo = new Vector();
    protected Vector knownGroupsUserDoesNotBelongTo = new Vector();
    protected String updateStatus = null;
    protected String eventLogDescription = "";
    protected boolean notifyPropertiesChange = false;
    protected static final String NOT_SPECIFIED = "not specified";

    /**
     * Indicate whether canEditContent has been checked
     */
    protected boolean internalCanEditContentChecked = false;
    /**
     * Cached result of the can edit content check
     */
    protected boolean canEditContent = false;
    private boolean renditionsRemoved = false;
    private boolean resetImmutable = false;
    private boolean docTouched = false;
    private String fixComment = "";
    /**
     * Constant for no object id value
     */
    private static final String NO_OBJECTID = "0000000000000000";

    protected abstract String getObjectTypeConstant();

    protected abstract String getCollectionObjectTypeConstant();

    protected CBaseObject() throws ValidationException
    {
        validator = ValidatorCreator.constructNewValidator(getObjectTypeConstant());
    }

    protected CBaseObject(ConcentraSession iSession) throws ValidationException
    {
        session = iSession;

        validator = ValidatorCreator.constructNewValidator(getObjectTypeConstant());
    }

    protected CBaseObject(ConcentraSession iSession, String objectId) throws DfException, DmRepositoryException, ValidationException
    {

        session = iSession;

        this.objectId = objectId;
        validator = ValidatorCreator.constructNewValidator(getObjectTypeConstant());
        SessionLog.log("Constructing CBaseObject Doc: objectId <" + objectId + ">", 2, session, getClass().getName());

        getObject();

    }

    protected void assignAll(String cmgId, String collectionId) throws DmRepositoryException
    {
        try
        {

            setObjectName(generateObjectName());

            setCmgId(cmgId);
            cmgBean = new CMGConfigBean(session, cmgId);

            assignFolder();

            document.setHidden(true);

            if (collectionId == null)
            {
                setColId(createCollection());
            }
            else
            {
                if (collectionId.length() == 16)
                {
                    setColId(collectionId);
                    collectionObject = CBaseObjectCollectionCreator.constructExistingCBaseObjectCollection(session, getColId());

                    SessionLog.log("Shared Properties object has been assigned sucessfully",2 , session, getClass().getName());

                }
                else
                    throw new DmRepositoryException(SessionLog.log("Failed in Create new AssignAll(). Bad Collection ID: " + collectionId,-2, session, getClass().getName() ));
            }

            setDefaultValues();
            document.save();

            // write it to the log
            EventLog.insert(session,
                            getChronicleId(),
                            getObjectId(),
                            getObjectName(),
                            getImplicitVersionLabel(),
                            "OBJCREATED",
                            "New WIP " + this.getObjectTypeConstant() + " created",
                            null,
                            null);
        }
        catch (Exception e)
        {
            throw new DmRepositoryException(SessionLog.log("Failed in assignAll(): " + e.getMessage(),-2, session, getClass().getName()));

        }
    }

    protected void assignFolder() throws DmRepositoryException
    {
        try
        {
            int currentPathsCount = document.getValueCount("i_folder_id");

            // clear all paths
            for (int i = currentPathsCount - 1; i >= 0; i--)
            {
                document.unlink(document.getRepeatingString("i_folder_id", i));
            }

            // try to get folder with name that equals first 6 char from document object name

            IDfId folderId = DocbaseUtils.getIdByQualification(session,
                                                               "dm_folder  where object_name ='"
                                                                       + getObjectName().substring(0, 6)
                                                                       + "' and folder('/"
                                                                       + PropertiesLoader.getProperty("ROOT_CABINET")
                                                                       + "')  ",
                                                               "Query to get dm_folder where object_name ='...' and folder('/...')");
            if (folderId.isNull())
            {
                IDfFolder theFolder = (IDfFolder)session.newObject("dm_folder");
                theFolder.setObjectName(getObjectName().substring(0, 6));
                theFolder.link("/" + PropertiesLoader.getProperty("ROOT_CABINET"));
                theFolder.setACLName(PropertiesLoader.getProperty("WORLD_DELETEABLE_ACL_NAME"));
                theFolder.setACLDomain(PropertiesLoader.getProperty("WORLD_DELETEABLE_ACL_DOMAIN"));
                theFolder.save();
                folderId = theFolder.getObjectId();
            }

            if (folderId.isNull())
            {
                SessionLog.log("Failed to find or create folder for Doc: /"
                                       + PropertiesLoader.getProperty("ROOT_CABINET")
                                       + "/"
                                       + getObjectName()
                                               .substring(6),
                               -2,
                               session,
                               getClass().getName());
                document.link("/Temp");
            }
            else
            {
                document.link("/"
                                      + PropertiesLoader.getProperty("ROOT_CABINET")
                                      + "/"
                                      + getObjectName()
                                              .substring(0,
                                                         6));
            }
        }
        catch (DfException e)
        {
            throw new DmRepositoryException(SessionLog.log("Failed in assignFolder(): " + e.getMessage(),-2, session, getClass().getName()));
        }
    }

    public boolean getObject() throws DmRepositoryException, DfException
    {
        return getObject(objectId);
    }

    public boolean getObject(String objectId) throws DfException, DmRepositoryException
    {

        document = (IDfDocument)session.getObject(new DfId(objectId));
        updater = new PropertyUpdater(document);
        SessionLog.log("In getObject(): Constructing object <" + getObjectName() + ">, ID <" + objectId + ">", 2, session, getClass().getName());

        collectionObject = CBaseObjectCollectionCreator.constructExistingCBaseObjectCollection(session, getColId());

        if (collectionObject == null)
            throw new DmRepositoryException(SessionLog.log("Failed in getObject()- Object " + document.getObjectName() + " ID <" + document.getObjectId() + "> has no collection.",-2, session, getClass().getName()));

        cmgBean = new CMGConfigBean(session, getCmgId());
        if (getWfId() != null && !getWfId().equals("") && !getWfId().equals(NO_OBJECTID))
        {
            workflowBean = new WorkflowConfigBean(session, getWfId());
        }
        else
        {
            workflowBean = null;
        }
        return true;
    }

    public void addNewComponent(String newObjectId, String cmgId, String collectionId) throws DmRepositoryException
    {
        try
        {
            objectId = newObjectId;
            // if cmgId not supplied or is 'zero', then use parent CMG
            if (cmgId == null || cmgId.equals(NO_OBJECTID))
            {
                String parentId = DocbaseUtils.getVDocInfo(session,
                                                           (IDfDocument)session.getObject(new DfId(objectId)),
                                                           null,
                                                           "parent_id");
                cmgId = ((IDfDocument)session.getObject(new DfId(parentId))).getString("cmg_id");
            }
            SessionLog.log("addNewComponent. ObjectId: " + objectId + " cmg_id: " + cmgId, 2, session, getClass().getName());
            if (cmgId.equals(NO_OBJECTID))
            {
                throw new DmRepositoryException(SessionLog.log("Failed in addNewComponent, invalid cmgId of parent, ObjectId: " + objectId + " cmg_id: " + cmgId,-2, session, getClass().getName()));
            }
            else
            {

                document = (IDfDocument)session.getObject(new DfId(objectId));
                assignAll(cmgId, collectionId);
            }
        }
        catch (DfException e)
        {
            throw new DmRepositoryException(SessionLog.log("Failed in addNewComponent(): " + e.getMessage(),-2, session, getClass().getName()));
        }
    }

    protected void promoteToWIP() throws DfException, DmRepositoryException
    {
        SessionLog.log("promoteToWIP", 2, session, getClass().getName());

        String currentLifecycleState = getLifecycleState();

        if (currentLifecycleState.equals("WIP")
                || currentLifecycleState.equals("IR")
                || currentLifecycleState.equals("FINAL"))
        {
            SessionLog.log("exiting promoteToWIP because lifecycle state is already WIP, IR, or FINAL", 2, session, getClass().getName());

        }
        else
        {
            // save wip date and wip user.

            setOwnerName(session.getLoginUserName());
            this.setLifecycleState("WIP");
            setLifecycleStateUpdateDate(new Date());
            setLifecycleStateUpdateUser(session.getLoginUserName());

            document.mark("WIP");

            this.assignACL("WIP");

            if ((getWfId() == null) || (getWfId().length() != 16))
                setWfId(NO_OBJECTID);

            document.setBoolean("do_lt_request_flag", false);

            document.save();

        }
    }

    public abstract void save() throws DmRepositoryException, DfException;

    protected String createCollection() throws DmRepositoryException
    {
        String objectId = null;

        try
        {

            collectionObject = CBaseObjectCollectionCreator.constructNewCBaseObjectCollection(session,
                                                                                              getCollectionObjectTypeConstant());
            collectionObject.createNew();
            objectId = collectionObject.getObjectId();

            SessionLog.log("New c_base_col created. ObjectId: " + objectId,2, session, getClass().getName());
        }
        catch (DmRepositoryException e)
        {
            SessionLog.log("Failed in createNewBaseCol: " + e.getMessage(),-2, session, getClass().getName());
        }
        catch (DfException e)
        {
            throw new DmRepositoryException(
                                            SessionLog.log("Failed in createNewBaseCol: " + e.getMessage(),-2, session, getClass().getName()));
        }

        return objectId;
    }

    protected String generateObjectName() throws DfException, DmRepositoryException
    {
        String objectName = null;
        String tableName = "dm_dbo.c_object_names";
        String columnName = "object_name";
        String dql = "insert into " + tableName + " values ('" + getChronicleId() + "', '')";

        IDfCollection results = DocbaseUtils.executeQuery(session, dql, 0, "Insert new object in table c_object_names");

        results.close();

        dql = "select " + columnName + " from " + tableName + " where r_object_id = '" + checkedObjectId() + "'";
        results = DocbaseUtils.executeQuery(session, dql, 0, "Get the new object_name.");
        boolean firstTime = true;
        while (results.next())
        {
            if (!firstTime)
            {
                results.close();
                throw new DmRepositoryException(SessionLog.log("Failed in assignObjectName() - Query: (" + dql + ") returned multiple rows!",-2, session, getClass().getName()));
            }

            objectName = results.getString(columnName);
            SessionLog.log("Assigned objectName: " + objectName + " to object " + objectId,2, session, getClass().getName());
            firstTime = false;
        }

        if (firstTime)
        {
            results.close();
            throw new DmRepositoryException(SessionLog.log("Failed in assignObjectName() - Query: (" + dql + ") returned no rows!",-2, session, getClass().getName()));
        }

        results.close();

        return objectName;
    }

    private String checkedObjectId() throws DmRepositoryException
    {
        if (objectId == null || !DfId.isObjectId(objectId))
            throw new DmRepositoryException(SessionLog.log("Invalid object id <" + objectId + ">", -2, session, getClass().getName()));
        return objectId;
    }

    protected void assignACL(String lifeCycleState) throws DmRepositoryException, DfException
    {
        String acronym = cmgBean.getAcronym();
        if (acronym == null || acronym.equals(""))
            throw new DmRepositoryException(SessionLog.log("Failed in assignACL()",-2, session, getClass().getName()));

        setACLName(acronym + "_" + lifeCycleState);
        setACLDomain(PropertiesLoader.getProperty("ADMIN_LOGIN"));
    }

    private void loadRenditions() throws DmRepositoryException, DfException
    {
        renditions = new Vector();
        IDfCollection results = null;
        String dql = "select full_format,content_size, set_time, set_file from dmr_content where any parent_id = '" + getObjectId() + "' and any page = 0 and full_format not in ('" + "asbld.zip" + "','"
                + "built.xml" + "')";

        try
        {
            results = DocbaseUtils.executeQuery(session, dql, 0, "Get renditions for main parent");

            while (results.next())
            {
                String fullFormat = results.getString("full_format");
                RenditionBean rendition = new RenditionBean();
                rendition.setFullFormat(fullFormat);
                rendition.setContentSize(StringOps.formatContentSize(results.getInt("content_size")));
                rendition.setContentUpdateDate(results.getTime("set_time").getDate());
                rendition.setOriginalFullFileName(results.getString("set_file"));
                rendition.setFileName(getObjectName() + "." + ContentIn.getExtensionFromFormat(session, fullFormat));
                rendition.setCanRemove(((this instanceof CStandardMarketingDoc)
                        && (this.getLifecycleState().equals("WIP")) && (this.getOwnerName().equals(session.getLoginUserName()))));
                renditions.addElement(rendition);
            }
        }
        catch (Exception e)
        {
            throw new DmRepositoryException(SessionLog.log("Failed to get renditions for main parent because of error:" + e.getMessage(),-2, session, getClass().getName()));
        }
        finally
        {
            DocbaseUtils.closeCollection(results);
        }
        SessionLog.log("End of loadRenditions()", 2, session, getClass().getName());
    }

    private void loadDocumentRelations() throws DmRepositoryException, DfException
    {
        documentRelations = new Vector();

        IDfCollection results = null;

        try
        {
            String dql = "select r.relation_type as r, r.source_name as s_name, r.source_chronicle_id as s_chron, r.target_name as t_name, r.target_chronicle_id as t_chron ";
            dql += " from dm_dbo.c_document_relations r where ";
            dql += " r.source_chronicle_id = '" + getChronicleId() + "' or r.target_chronicle_id = '" + getChronicleId() + "' ";

            results = DocbaseUtils.executeQuery(session, dql, 0, "Get document relations for the document");

            while (results.next())
            {
                DocumentRelationBean relation = new DocumentRelationBean();
                relation.setSourceChronicleId(results.getString("s_chron"));
                relation.setSourceName(results.getString("s_name"));
                relation.setTargetChronicleId(results.getString("t_chron"));
                relation.setTargetName(results.getString("t_name"));
                relation.setRelationType(results.getString("r"));

                documentRelations.addElement(relation);
            }
        }
        catch (Exception e)
        {
            throw new DmRepositoryException(SessionLog.log("Failed to get document relations for the document because of error:" + e.getMessage(),-2, session, getClass().getName()));
        }
        finally
        {
            DocbaseUtils.closeCollection(results);
        }
    }

    private void loadDocumentNotifications() throws DmRepositoryException, DfException
    {
        documentNotifications = new Vector();

        IDfCollection results = null;

        String dql = "select e.notification, e.email_user, e.email_address_override, n.display_value  ";
        dql += " from dm_dbo.c_notification_registrations e, dm_dbo.c_notifications n ";
        dql += " where  ";
        dql += " e.notification = n.notification and ";
        dql += " e.chronicle_id = '" + getChronicleId() + "' ";

        try
        {
            results = DocbaseUtils.executeQuery(session, dql, 0, "Get document relations for the document");

            while (results.next())
            {
                DocumentNotificationBean not = new DocumentNotificationBean();
                not.setChronicleId(getChronicleId());
                not.setEmailAddress(results.getString("email_address_override"));
                not.setEventCode(results.getString("notification"));
                not.setEventName(results.getString("display_value"));
                not.setUserName(results.getString("email_user"));

                documentNotifications.addElement(not);
            }
        }
        catch (Exception e)
        {
            throw new DmRepositoryException(SessionLog.log("Failed to get document relations for the document because of error:" + e.getMessage(),-2, session, getClass().getName()));
        }
        finally
        {
            DocbaseUtils.closeCollection(results);
        }
    }

    private HashSet<String> getCompParentIds()
    {
        HashSet<String> parentIds = new HashSet<String>();
        Iterator<ComponentBean> it = components.iterator();
        while (it.hasNext())
        {
            ComponentBean comp = it.next();
            parentIds.add(comp.getParentId());
        }
        return parentIds;
    }

    private void loadComponents() throws DmRepositoryException, DfException
    {
        if (components != null)
        {
            SessionLog.log("Document components have already been loaded for the baseObject why is it being called twice (BUG21896) - this is a nasty workaround." + getObjectId(),
                           -1,
                           session,
                           getClass().getName());
        }

        components = new Vector();
        System.currentTimeMillis();

        GeneralValidator.getReferenceList(session, "CBaseObjectDisclosureLevelOrder");

        String rootObjectId = checkedObjectId();
        StringBuffer dql = new StringBuffer(
                "select r_link_cnt, r_object_id")
                .append(",i_chronicle_id, col_id, object_name, r_version_label, r_is_virtual_doc, ")
                .append(
                        "r_object_type, do_lt_request_flag,a_content_type, r_content_size, owner_name, lifecycle_state, r_lock_owner, owner_name, ")
                .append(
                        "original_filename, language_code, content_update_date, i_has_folder, wf_id, cmg_id, disclosure_level, ")
                .append(
                        "content_valid_flag, pixel_height, pixel_width, dpi_resolution, is_translation_flag, source_id, a_category, regions, wrapped_component_format, ")
                .append(
                        "pending_component_col_ids ")
                .append(
                        "FROM \"c_base_object\" IN DOCUMENT ID('")
                .append(rootObjectId)
                .append(
                        "') DESCEND");

        IDfCollection results = null;

        String currentDisclosureOrder = "";
        // chronicle ids found in the document
        HashSet<String> chronicleIdsInDoc = new HashSet<String>();
        SessionLog.log("At the beginning of loadComponents object ID = " + objectId, 2, session, getClass().getName());
        try
        {
            results = DocbaseUtils.executeQuery(session, dql.toString(), 0, "LoadComponents()");

            ComponentBean component = null;
            if (results.next())
            {

                component = new ComponentBean(session,
                                              results.getInt("r_link_cnt") - 1,
                                              0,
                                              (ComponentBean)null,
                                              results,
                                              components,
                                              chronicleIdsInDoc,
                                              null);

                loadDMRInfo();
                component.setSymbolicLabel("");
                component.setWfId(null);

            }
            else
            {
                // add the root component even if there are no additional components
                component = new ComponentBean(session, this);
                components.add(component);
            }

            loadRenditions();
            component.setRenditions(getRenditions());

            Iterator<ComponentBean> itr = components.iterator();
            while (!isLocked && itr.hasNext())
            {
                ComponentBean node = itr.next();
                isLocked = node.isLocked();
            }
        }
        finally
        {
            DocbaseUtils.closeCollection(results);
        }

        final boolean debug = false;
        if (debug)
        {
            HashMap<String, StringBuffer> dumpMap = new HashMap<String, StringBuffer>();
            Iterator<ComponentBean> it = components.iterator();
            while (it.hasNext())
            {
                ComponentBean comp = it.next();
                comp.getDumpInfo(dumpMap);
            }
            Iterator<String> itSort = dumpMap.keySet().iterator();
            while (itSort.hasNext())
            {
                String key = itSort.next();
                System.out.println(dumpMap.get(key));
            }
        }
    }

    private boolean compMapped(HashMap<String, HashMap<String, HashMap<String, ArrayList<ComponentBean>>>> lookupMap,
                               ComponentBean comp,
                               String parentId,
                               String chronId,
                               String[] versions)
    {
        HashMap<String, HashMap<String, ArrayList<ComponentBean>>> parentMap = lookupMap.get(parentId);
        if (parentMap == null)
            return false;
        HashMap<String, ArrayList<ComponentBean>> chronicleMap = parentMap.get(chronId);
        if (chronicleMap == null)
            return false;
        String version = versions[0];

        ArrayList<ComponentBean> compList = chronicleMap.get(version);
        return compList != null;
    }

    private void mapObjectComponent(HashMap<String, HashMap<String, HashMap<String, ArrayList<ComponentBean>>>> lookupMap,
                                    ComponentBean comp,
                                    String parentId,
                                    String chronId,
                                    String[] versions)
    {

        if (!compMapped(lookupMap, comp, parentId, chronId, versions))
        {
            // we don't have something mapped to this component so attempt to find a match and map it.
            mapComponent(lookupMap, comp, parentId, chronId, versions);
        }
    }

}
