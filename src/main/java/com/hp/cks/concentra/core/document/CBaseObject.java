package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfContainment;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfVersionLabels;
import com.seldevia.fc.client.IDfVersionPolicy;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.common.helper.ReferenceValueBean;
import com.hp.cks.concentra.core.admin.AdminUtils;
import com.hp.cks.concentra.core.admin.CMGConfigBean;
import com.hp.cks.concentra.core.admin.WorkflowConfigBean;
import com.hp.cks.concentra.core.content.ContentIn;
import com.hp.cks.concentra.core.event.EventBean;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.ltRequest.RequestExtBean;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraAdminSession;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CBaseObjectValidator;
import com.hp.cks.concentra.core.validation.CLibraryDocValidator;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.core.validation.ValidatorCreator;
import com.hp.cks.concentra.utils.DateOps;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.FormatDetector;
import com.hp.cks.concentra.utils.ImageUtils;
import com.hp.cks.concentra.utils.StringOps;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is the super class from which all other document object types are
 * inherited.
 */
public abstract class CBaseObject
{

    /**
     * Static, so it is shared by every instance in the JVM. getCharReplacementLookup fills it on
     * first use from dm_dbo.c_non_printable_chars, using the session of whichever object asks
     * first. If loading fails it is set back to null, so a later call tries again.
     */
    private static Vector charReplacementLookup = null;
    protected ConcentraSession session = null;
    /**
     * The repository document behind every getter and setter. In this class it is assigned only in
     * getObject and addNewComponent, so property calls made before one of them has run reach a
     * null reference.
     */
    protected IDfDocument document = null;
    /**
     * Created by getObject around the loaded document. getDocEventLogDescription appends its
     * getEventLog() text to eventLogDescription, so that method needs an object that was loaded
     * through getObject.
     */
    protected PropertyUpdater updater = null;
    /**
     * The shared-properties collection this object points to through col_id. It is set by
     * getObject, by assignAll when an existing collection id is passed, and by createCollection.
     * fetch, revert, setDefaultActiveFlag and the collection attribute helpers all act on it.
     */
    protected CBaseObjectCollection collectionObject = null;

    /**
     * Id passed to the constructor or to addNewComponent. getObjectId() reads r_object_id from the
     * document instead. checkedObjectId, loadComponents, generateObjectName, removeAllComponents,
     * internalPromote and getHistoryPanelEvents use this field directly.
     */
    protected String objectId = null;
    /**
     * Lazy caches: null means not loaded yet, and the matching getter runs its loader on first
     * access. addDocumentRelation, removeDocumentRelation and the notification methods keep
     * documentRelations and documentNotifications in step only when those caches already exist.
     */
    protected Vector components;
    protected Vector renditions;
    protected Vector documentRelations;
    protected Vector documentNotifications;
    protected Vector componentsChronicleIds = new Vector();
    /**
     * Records, as ReBoundParentInfo entries, the parents already rebound during one promotion.
     * internalPromote hands the vector to each child, and rebind hands it to each new parent
     * version and then takes it back, so every object touched by one promotion works on the same
     * list.
     */
    protected Vector reboundParents = new Vector();
    /**
     * Filled by whichever of loadParents or loadAllParents runs first. getParents and
     * getAllParents both return this vector once it is non-null, so after one of them has run the
     * other does not load again.
     */
    protected Vector parents;
    /**
     * Appended to by loadFinalParents, which creates it only when it is null and never clears it.
     */
    protected Vector finalParents;
    /**
     * Flags written by checkCanPromoteToIR, checkCanPromoteToFINAL and loadComponents. This class
     * only ever sets hasPendingComponents, hasInvalidContent and isLocked to true, so once raised
     * they stay raised for the life of the instance, and getCanPromoteToIR keeps reporting them.
     */
    protected boolean isCanPromoteToIRChecked = false;
    protected boolean hasPendingComponents = false;
    protected boolean hasInvalidContent = false;
    protected boolean isLocked = false;
    /**
     * ComponentBean snapshots of the components that checkCanPromoteToIR found still pending. Each
     * carries its status word (Ready, Wait, Stop or empty) in the full title field.
     */
    protected Vector pendingComponents = new Vector();
    protected WorkflowConfigBean workflowBean = null;
    protected CMGConfigBean cmgBean = null;
    /**
     * Formats dates as "yyyy/MM/dd HH:mm:ss" for the date setters, which hand the text to DfTime
     * with the repository pattern "yyyy/mm/dd hh:mi:ss". The two patterns describe the same layout
     * and must be changed together. The setters that use it are synchronized on this instance.
     */
    protected final DateFormat DFCNiceDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Built in every constructor from getObjectTypeConstant(). The constructor of this abstract
     * class calls that method before subclass field initialisers run, so an override must not
     * depend on subclass instance fields.
     */
    protected CBaseObjectValidator validator = null;

    /**
     * Both vectors are handed together to DocbaseUtils.isUserInGroup by getCanEdit, by
     * canVersionToWIP when it checks the login user, and by isUserInGroupManager. All three checks
     * therefore share the same pair across calls on this instance.
     */
    protected Vector knownGroupsUserBelongsTo = new Vector();
    protected Vector knownGroupsUserDoesNotBelongTo = new Vector();
    protected String updateStatus = null;
    /**
     * Text that setters append when a tracked property changes, such as "Regions updated from X to
     * Y. ". saveProperties turns it, together with the updater's log, into event log rows. This
     * class does not clear it.
     */
    protected String eventLogDescription = "";
    /**
     * Raised by setFullTitle and setDisclosureLevel when the value changes on a FINAL object.
     */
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
    /**
     * Makes removeInternalRenditions run at most once per instance.
     */
    private boolean renditionsRemoved = false;
    /**
     * True while touchingDoc has cleared r_immutable_flag and untouchDoc has not yet restored it.
     */
    private boolean resetImmutable = false;
    /**
     * Guard that makes repeated touchingDoc calls do nothing until untouchDoc resets it.
     */
    private boolean docTouched = false;
    private String fixComment = "";
    /**
     * Constant for no object id value
     */
    private static final String NO_OBJECTID = "0000000000000000";

    /**
     * Type key passed to ValidatorCreator by every constructor. It also appears in the OBJCREATED
     * event text written by assignAll.
     */
    protected abstract String getObjectTypeConstant();

    /**
     * Collection type handed to CBaseObjectCollectionCreator by createCollection when a new
     * collection is made.
     */
    protected abstract String getCollectionObjectTypeConstant();

    /**
     * Leaves session, document and collection unset. Only the validator is created, so the object
     * cannot be used until a session and a document are supplied.
     */
    protected CBaseObject() throws ValidationException
    {
        validator = ValidatorCreator.constructNewValidator(getObjectTypeConstant());
    }

    /**
     * Keeps the session but loads nothing. A caller then uses addNewComponent for a freshly
     * created object, or getObject(String) for an existing one.
     */
    protected CBaseObject(ConcentraSession iSession) throws ValidationException
    {
        session = iSession;

        validator = ValidatorCreator.constructNewValidator(getObjectTypeConstant());
    }

    /**
     * Loads the object right away through getObject(). Construction therefore fails with the same
     * exceptions when the id does not resolve or when the object has no collection.
     */
    protected CBaseObject(ConcentraSession iSession, String objectId) throws DfException, DmRepositoryException, ValidationException
    {

        session = iSession;

        this.objectId = objectId;
        validator = ValidatorCreator.constructNewValidator(getObjectTypeConstant());
        SessionLog.log("Constructing CBaseObject Doc: objectId <" + objectId + ">", 2, session, getClass().getName());

        getObject();

    }

    /**
     * Initialises a newly created repository object: name, CMG, folder, hidden flag, collection,
     * default values, one save and an OBJCREATED event. The order matters: assignFolder reads the
     * first six characters of the generated name, and setDefaultValues ends in
     * setDefaultActiveFlag, which writes to collectionObject, so the collection must be attached
     * first. Every exception, including the bad-collection-id one raised here, is rethrown as a
     * DmRepositoryException carrying the logged message.
     */
    protected void assignAll(String cmgId, String collectionId) throws DmRepositoryException
    {
        try
        {

            // generateObjectName checks objectId and reads the chronicle id, so document and
            // objectId must both be set before this call, as addNewComponent does.
            setObjectName(generateObjectName());

            setCmgId(cmgId);
            // New objects do not go through getObject, so the CMG bean is built here. assignACL
            // and the capability checks read it later.
            cmgBean = new CMGConfigBean(session, cmgId);

            assignFolder();

            document.setHidden(true);

            // Null asks for a brand-new collection. createCollection also sets collectionObject
            // and returns the new id, which becomes col_id.
            if (collectionId == null)
            {
                setColId(createCollection());
            }
            else
            {
                // Only the length is tested. A 16-character value is accepted and loaded as an
                // existing collection, while, for example, a 15-character value aborts the whole
                // initialisation.
                if (collectionId.length() == 16)
                {
                    setColId(collectionId);
                    collectionObject = CBaseObjectCollectionCreator.constructExistingCBaseObjectCollection(session, getColId());

                    SessionLog.log("Shared Properties object has been assigned sucessfully",2 , session, getClass().getName());

                }
                else
                    throw new DmRepositoryException(SessionLog.log("Failed in Create new AssignAll(). Bad Collection ID: " + collectionId,-2, session, getClass().getName() ));
            }

            // Defaults are written before the single save below, so the object is first persisted
            // with its dates, users and flags already filled in.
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

    /**
     * Files the document in a folder named after the first six characters of its object name,
     * under the ROOT_CABINET cabinet, creating that folder when it is absent. For example, a name
     * beginning ABC123 is linked to /<ROOT_CABINET>/ABC123. The name must be at least six
     * characters long, because substring(0, 6) is called without a length check. Only DfException
     * is wrapped, and the document is not saved here.
     */
    protected void assignFolder() throws DmRepositoryException
    {
        try
        {
            // Existing links are removed first, so the document ends up linked to exactly one
            // folder.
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
                // The new folder gets the ACL name and domain configured as
                // WORLD_DELETEABLE_ACL_NAME and WORLD_DELETEABLE_ACL_DOMAIN. It is saved at once
                // so its id can be used for the link below.
                IDfFolder theFolder = (IDfFolder)session.newObject("dm_folder");
                theFolder.setObjectName(getObjectName().substring(0, 6));
                theFolder.link("/" + PropertiesLoader.getProperty("ROOT_CABINET"));
                theFolder.setACLName(PropertiesLoader.getProperty("WORLD_DELETEABLE_ACL_NAME"));
                theFolder.setACLDomain(PropertiesLoader.getProperty("WORLD_DELETEABLE_ACL_DOMAIN"));
                theFolder.save();
                folderId = theFolder.getObjectId();
            }

            // Reached with a null id only if the new folder's id is still null after saving. The
            // document then goes to /Temp, and the failure is only logged.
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

    /**
     * Reloads using the objectId field set at construction or by addNewComponent.
     */
    public boolean getObject() throws DmRepositoryException, DfException
    {
        return getObject(objectId);
    }

    /**
     * Loads the document, its property updater, its collection, its CMG bean and, when one is set,
     * its workflow bean. The parameter shadows the field, so this.objectId is left as it was. The
     * method returns true or throws.
     */
    public boolean getObject(String objectId) throws DfException, DmRepositoryException
    {

        document = (IDfDocument)session.getObject(new DfId(objectId));
        updater = new PropertyUpdater(document);
        SessionLog.log("In getObject(): Constructing object <" + getObjectName() + ">, ID <" + objectId + ">", 2, session, getClass().getName());

        collectionObject = CBaseObjectCollectionCreator.constructExistingCBaseObjectCollection(session, getColId());

        // An object without a resolvable collection is rejected, because many getters and the
        // event log description go through collectionObject.
        if (collectionObject == null)
            throw new DmRepositoryException(SessionLog.log("Failed in getObject()- Object " + document.getObjectName() + " ID <" + document.getObjectId() + "> has no collection.",-2, session, getClass().getName()));

        cmgBean = new CMGConfigBean(session, getCmgId());
        // workflowBean is built only for a real workflow id. A null wf_id, "" and NO_OBJECTID all
        // leave it null.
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

    /**
     * Completes an object that was created elsewhere and is only known by its id: it loads the
     * document and runs assignAll with the CMG and collection. When cmgId is null or NO_OBJECTID,
     * the CMG is copied from the parent whose parent_id DocbaseUtils.getVDocInfo reports for the
     * new object.
     */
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
            // If the parent also carries NO_OBJECTID, there is no usable CMG, and the call fails
            // before anything is written.
            if (cmgId.equals(NO_OBJECTID))
            {
                throw new DmRepositoryException(SessionLog.log("Failed in addNewComponent, invalid cmgId of parent, ObjectId: " + objectId + " cmg_id: " + cmgId,-2, session, getClass().getName()));
            }
            else
            {

                // Loaded only now, because the session-only constructor left document null and
                // assignAll writes through it.
                document = (IDfDocument)session.getObject(new DfId(objectId));
                assignAll(cmgId, collectionId);
            }
        }
        catch (DfException e)
        {
            throw new DmRepositoryException(SessionLog.log("Failed in addNewComponent(): " + e.getMessage(),-2, session, getClass().getName()));
        }
    }

    /**
     * Moves a new or reset object into WIP. Owner and lifecycle fields are set to the login user,
     * the WIP version label is added, the ACL becomes <acronym>_WIP, a wf_id that is not 16
     * characters long is replaced by NO_OBJECTID, and do_lt_request_flag is cleared, all in one
     * save. Objects already in WIP, IR or FINAL are left untouched, so callers such as
     * setPropertiesToNewCopy and versionToWIP first set lifecycle_state to "".
     */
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

            // Adding the WIP label keeps version labels and lifecycle_state in step.
            // getDocumentState reports "Superseded" whenever the state is not among the labels.
            document.mark("WIP");

            // Reads cmgBean's acronym, so the CMG must be set and its bean built before promotion.
            this.assignACL("WIP");

            // Example: an empty wf_id has length 0 and is replaced, while any 16-character value
            // is kept.
            if ((getWfId() == null) || (getWfId().length() != 16))
                setWfId(NO_OBJECTID);

            document.setBoolean("do_lt_request_flag", false);

            document.save();

        }
    }

    public abstract void save() throws DmRepositoryException, DfException;

    /**
     * Creates a new collection of the subclass's collection type, makes it this object's
     * collectionObject and returns its id. A DmRepositoryException from creation is only logged
     * and the method returns null. A DfException is rethrown wrapped.
     */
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

    /**
     * Obtains the object name from the dm_dbo.c_object_names table. It inserts a row with this
     * object's chronicle id and an empty name, then reads object_name back for the row whose
     * r_object_id is this object's id. Exactly one row must come back; none or several abort with
     * an exception. The collection is closed on each path by hand because there is no finally
     * block.
     */
    protected String generateObjectName() throws DfException, DmRepositoryException
    {
        String objectName = null;
        String tableName = "dm_dbo.c_object_names";
        String columnName = "object_name";
        String dql = "insert into " + tableName + " values ('" + getChronicleId() + "', '')";

        IDfCollection results = DocbaseUtils.executeQuery(session, dql, 0, "Insert new object in table c_object_names");

        results.close();

        // checkedObjectId throws before the select runs when objectId is null or not a valid id.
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

    /**
     * Returns objectId only if it is non-null and passes DfId.isObjectId. Otherwise the failure is
     * logged and thrown, so no query is built from a malformed id.
     */
    private String checkedObjectId() throws DmRepositoryException
    {
        if (objectId == null || !DfId.isObjectId(objectId))
            throw new DmRepositoryException(SessionLog.log("Invalid object id <" + objectId + ">", -2, session, getClass().getName()));
        return objectId;
    }

    /**
     * Sets the ACL to "<CMG acronym>_<state>" in the domain named by the ADMIN_LOGIN property; for
     * example, acronym ABC and state IR give ABC_IR. An empty or null acronym throws. Nothing is
     * saved here, so callers save afterwards.
     */
    protected void assignACL(String lifeCycleState) throws DmRepositoryException, DfException
    {
        String acronym = cmgBean.getAcronym();
        if (acronym == null || acronym.equals(""))
            throw new DmRepositoryException(SessionLog.log("Failed in assignACL()",-2, session, getClass().getName()));

        setACLName(acronym + "_" + lifeCycleState);
        setACLDomain(PropertiesLoader.getProperty("ADMIN_LOGIN"));
    }

    /**
     * Builds RenditionBean entries from the page-0 content objects of this document, leaving out
     * the two internal formats asbld.zip and built.xml that contentTouched manages. Each bean gets
     * a size formatted by StringOps, the content set time, the stored file name, and a display
     * file name made of the object name plus the extension mapped from the format. Any failure is
     * wrapped, and the collection is closed in finally.
     */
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
                // Example: object name N and a format whose extension ContentIn maps to pdf give
                // the display name N.pdf.
                rendition.setFileName(getObjectName() + "." + ContentIn.getExtensionFromFormat(session, fullFormat));
                // Removal is offered only for a CStandardMarketingDoc that is in WIP and owned by
                // the login user.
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

    /**
     * Loads every row of dm_dbo.c_document_relations in which this chronicle is either the source
     * or the target, so relations show up from both sides.
     */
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

    /**
     * Joins this chronicle's notification registrations with the notification table to get each
     * event's display name.
     */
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

    /**
     * Collects the distinct parent ids of the loaded components. components must already be
     * loaded, because the iterator is taken without a null check.
     */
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

    /**
     * Fills components from one query over the virtual document tree rooted at this object,
     * descending through all levels. The first row is given to the ComponentBean constructor
     * together with the open collection, the components vector and the chronicle-id set;
     * loadDMRInfo and the lock scan then read the vector, so that constructor is where the rows
     * become beans. When the query returns nothing, a single root bean built from this object is
     * added. The root then receives this object's renditions.
     */
    private void loadComponents() throws DmRepositoryException, DfException
    {
        // A second load is logged at level -1 and then carried out anyway, replacing the vector.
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

        // Validated before the id is pasted into the DESCEND clause of the query.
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

                // Must run after the beans exist: it matches them against dmr_containment to set
                // their symbolic labels and their containment type and description.
                loadDMRInfo();
                // Cleared after loadDMRInfo, so the root carries no binding label and no workflow
                // id, whatever the matching did.
                component.setSymbolicLabel("");
                component.setWfId(null);

            }
            else
            {
                // add the root component even if there are no additional components
                component = new ComponentBean(session, this);
                components.add(component);
            }

            // loadRenditions replaces the renditions cache, and that same vector is attached to
            // the root component.
            loadRenditions();
            component.setRenditions(getRenditions());

            Iterator<ComponentBean> itr = components.iterator();
            // Stops at the first locked component. isLocked only changes from false to true here.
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

    /**
     * True when the parent, chronicle and first-version-label buckets all exist, even if the last
     * bucket has since been emptied by loadDMRInfo.
     */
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

    /**
     * Adds comp only when compMapped finds no bucket for its key. A second component with the same
     * parent, chronicle and first label is therefore not added through this path.
     */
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

	/**
	 * Files comp in a three-level map keyed by parent id, then chronicle id, then the first entry
	 * of its version labels. The first component in a bucket stays its head. Each later one is
	 * flagged as not the first duplicate and raises the head's instance count. Example: three
	 * components with the same parent, chronicle and first label leave two flagged, and the head's
	 * count raised by two from its starting value.
	 */
	private void mapComponent(
			HashMap<String, HashMap<String, HashMap<String, ArrayList<ComponentBean>>>> lookupMap,
			ComponentBean comp, String parentId, String chronId, String[] versions) {

		// map by parent rid
		HashMap<String, HashMap<String, ArrayList<ComponentBean>>> parentMap = lookupMap.get(parentId);
		if (parentMap == null) {
			parentMap = new HashMap<String, HashMap<String, ArrayList<ComponentBean>>>();
			lookupMap.put(parentId, parentMap);
		}
		// map by chronicle id
		HashMap<String, ArrayList<ComponentBean>> chronicleMap = parentMap.get(chronId);
		if (chronicleMap == null) {
			chronicleMap = new HashMap<String, ArrayList<ComponentBean>>();
			parentMap.put(chronId, chronicleMap);
		}
		// map by version
		String version = versions[0];
		ArrayList<ComponentBean> compList = chronicleMap.get(version);
		if (compList == null) {
			// this is a new 'bucket' so insert it
			// if there are multiple buckets there is potential for ambiguity.
			compList = new ArrayList<ComponentBean>();
			chronicleMap.put(version, compList);
		}
		else {
			// this is a bucket with multiple entries, so use its identity as a
			// discriminator
			comp.setIsFirstDuplicateWithSameParent(false);
			ComponentBean firstComp = compList.get(0);
			firstComp.setNbInstancesWithSameParent(firstComp.getNbInstancesWithSameParent() + 1);
		}
		compList.add(comp);
	}

	/**
	 * Gives each loaded component the symbolic label, containment type and description recorded in
	 * dmr_containment for its binding. Components are first bucketed by mapComponent. Then every
	 * containment row of their parents is read, and each row consumes one component from the
	 * matching bucket, so repeated bindings of the same chronicle under one parent are handed out
	 * in order. A label starting with a digit must equal a bucket key; any other label is searched
	 * for in the labels of each bucket's head. Rows and components that find no match are only
	 * logged.
	 */
	private void loadDMRInfo() throws DmRepositoryException, DfException {
		System.currentTimeMillis();
		HashSet<String> parentIds = new HashSet<String>();
		String versionLabel;

		// This structure contains all the Kiwi chip components. The information in
		// dmr_containment is imported into this structure and parsed out to verify
		// that the component information (parentIds) is correct.
		HashMap<String, HashMap<String, HashMap<String, ArrayList<ComponentBean>>>> lookupMap = new HashMap<String, HashMap<String, HashMap<String, ArrayList<ComponentBean>>>>();

		// Build a map of components that are used in this document.
		Iterator<ComponentBean> it = components.iterator();
		while (it.hasNext()) {
			ComponentBean component = it.next();

			parentIds.add(component.getParentId());
			mapComponent(lookupMap, component, component.getParentId(), component.getChronicleId(), component.getVersionLabels());
		}

		// Fetch the mappings for the parentIds and attach symbolic labels to
		// already known compoents (precondition: c_base_object has been imported
		// into the structure).
		StringBuffer dql = new StringBuffer("select parent_id, component_id, version_label, a_contain_type, a_contain_desc ");
		dql.append("FROM dmr_containment where parent_id in (");
		// Builds the IN list from the parent ids. At least one id is needed, since the trim below
		// would otherwise cut the opening parenthesis.
		for (String parId : parentIds) {
			dql.append("'").append(parId).append("',");
		}
		// tweak for the comma
		dql.setLength(dql.length() - 1);
		// Self rows are excluded. Ordering by parent and order_no makes duplicate bindings consume
		// components in document order.
		dql.append(") and parent_id <> component_id order by parent_id, order_no");

		IDfCollection results = null;
		SessionLog.log("At the beginning of loadDMRInfo", 2, session, getClass().getName());
		try {
			results = DocbaseUtils.executeQuery(session, dql.toString(), 0, "LoadDMRInfo()");
			while (results.next()) {
				String parentId = results.getString("parent_id");
				String chronicleId = results.getString("component_id");
				versionLabel = results.getString("version_label");
				String containType = results.getString("a_contain_type");
				String containDesc = results.getString("a_contain_desc"); // mayBeNull

				HashMap<String, HashMap<String, ArrayList<ComponentBean>>> parentMap = lookupMap.get(parentId);
				if (parentMap != null) {
					HashMap<String, ArrayList<ComponentBean>> chronMap = parentMap.get(chronicleId);
					if (chronMap != null) {
						// Most of the time, for each kiwi, there is only one
						// version shown at the parent level. When it's not
						// the case, we have to deal with
						// versions more carefully.
						// All labels start with a digit or a character
						if (Character.isDigit(versionLabel.charAt(0))) {
							// Example: label 1.2 looks up the bucket keyed 1.2 and takes its first
							// component, while a label such as CURRENT goes to the scan in the
							// else branch.
							ArrayList<ComponentBean> compList = chronMap.get(versionLabel);
							if (compList != null) {
								// Removing the component consumes it, so the next containment row
								// with the same key gets the next duplicate.
								ComponentBean comp = compList.isEmpty() ? null : compList.remove(0);
								if (comp != null) {
									comp.setSymbolicLabel(versionLabel);
									comp.setDmrContainmentType(containType);
									comp.setDmrContainmentDesc(containDesc);

								}
								else {
									SessionLog.log("Component from dmr_containment not mapped to lookup tables, or ran out of entries", -2, session,
											getClass().getName());
								}
							}
							else {
								SessionLog.log("Component version from dmr_containment not mapped to lookup tables", -2, session, getClass().getName());
							}
						}
						else {
							// version label starts with a character
							// search the map values until we find a tapple
							// (version list) that contains the
							// one we are looking for.
							boolean found = false;
							Iterator<String> keyIter = chronMap.keySet().iterator();

							while (!found && keyIter.hasNext()) {
								ArrayList<ComponentBean> compList = chronMap.get(keyIter.next());
								// An empty bucket has been fully consumed by earlier rows and is
								// passed over.
								if (compList.isEmpty()) {
									continue;
								}
								ComponentBean comp = compList.get(0);
								// take the versions and cycle through to find the one that matches
								String[] vers = comp.getVersionLabels();
								for (int i = 0; !found && i < vers.length; i++)
								{
									if (vers[i].equals(versionLabel)) {
										// The head is removed from its bucket so it cannot be
										// matched by another row.
										compList.remove(0);
										comp.setSymbolicLabel(versionLabel);
										comp.setDmrContainmentType(containType);
										comp.setDmrContainmentDesc(containDesc);
										found = true;
									}
								}
							}
							if (!found) {
								SessionLog.log("Parent " + parentId + " chronicleId: " + chronicleId + " Cannot find version mapping: " + versionLabel, -2,
										session, getClass().getName());

							}
						}
					}
					else {
						SessionLog.log("Parent " + parentId + " missing child node: " + chronicleId + " in lookupMap", -2, session, getClass().getName());
					}
				}
				else {
					SessionLog.log("Parent " + parentId + " missing from lookupMap", -2, session, getClass().getName());
				}
			}
		}
		finally {
			DocbaseUtils.closeCollection(results);
		}

		// Look for components that do not have a value symbolic label.
		it = components.iterator();
		// A component still without a label had no containment row matched to it. This is reported
		// at level -2 but not treated as an error.
		while (it.hasNext()) {
			ComponentBean comp = it.next();
			String versionLabel1 = comp.getSymbolicLabel();

			if ((versionLabel1 == null) || (versionLabel1.length() == 0)) {
				SessionLog.log("Component Parent " + comp.getParentId() + " chronicleId: " + comp.getChronicleId() + " SymbolicLabel not set.", -2, session,
						getClass().getName());
			}
		}
	}

	/**
	 * Returns the object name of the WIP ancestor found deepest above this object through
	 * containment, or null when no WIP parent is reached.
	 */
	public String getWIPParent() throws DfException, DmRepositoryException {
		getVersionLabel();
		HighestWIP highestWip = getWIPParent(getChronicleId(), getVersionLabel(), 0, null);
		return highestWip != null ? highestWip.objectName : null;
	}

	/**
	 * Pairs an object name with the depth at which it was found, so getWIPParent can keep the
	 * deepest one.
	 */
	private class HighestWIP {
		private String objectName;
		private int depth;

		private HighestWIP(String objectName, int depth) {
			this.objectName = objectName;
			this.depth = depth;
		}
	}

	/**
	 * Finds the parents whose containment binds chronicle_id with any of the given labels, then
	 * recurses upward. A WIP parent replaces the current best only when it is deeper, so among
	 * equal depths the first row wins. Recursion goes only through parents whose a_content_type is
	 * c_library_doc or c_base_object. Example: this object inside WIP parent A (depth 0), itself
	 * inside WIP parent B (depth 1), yields B when A has one of those content types. versions must
	 * not be empty.
	 */
	public HighestWIP getWIPParent(String chronicle_id, String[] versions, int depth, HighestWIP highestWip) throws DmRepositoryException, DfException {
		// dql covers all given versions
		StringBuffer dql = new StringBuffer();
		dql.append("SELECT r_object_id, i_chronicle_id, object_name, r_version_label, lifecycle_state, a_content_type ");
		dql.append("FROM c_base_object WHERE r_object_id in (");
		dql.append("SELECT parent_id from dmr_containment WHERE component_id='");
		dql.append(chronicle_id).append("' and version_label in (");
		for (String ver : versions) {
			dql.append("'").append(ver).append("',");
		}
		// tweak for the comma
		dql.setLength(dql.length() - 1);
		dql.append("))");

		String retObjectName = null;
		IDfCollection results = null;
		try {
			results = DocbaseUtils.executeQuery(session, dql.toString(), 0, "getWIPParent");
			while (results.next()) // does while thru all objects
			{
				String lifecycle_state = results.getString("lifecycle_state");
				results.getString("r_object_id");
				String chronicleId = results.getString("i_chronicle_id");
				String versionLabel = results.getString("r_version_label");
				String contentType = results.getString("a_content_type");

				// if in Work in Progress
				if ("WIP".equals(lifecycle_state)) {
					// Depth 0 holds the direct parents of the starting object.
					if (highestWip == null) highestWip = new HighestWIP(results.getString("object_name"), depth);
					else if (depth > highestWip.depth) highestWip = new HighestWIP(results.getString("object_name"), depth);
				}
				// if some sort of document
				if (("c_library_doc".equals(contentType) || "c_base_object".equals(contentType)) && retObjectName == null) {
					// The parent's r_version_label value is split on commas, so each label is
					// matched separately at the next level.
					highestWip = getWIPParent(chronicleId, versionLabel.split(","), depth + 1, highestWip);
				}
			}
		}
		finally {
			DocbaseUtils.closeCollection(results);
		}
		return highestWip;
	}

	/**
	 * Builds the parents vector for getParents. At depth 0 this object is added first, and its
	 * direct parents get depth 1. For a superseded object, the parents that bound its implicit
	 * label are listed as Superseded direct parents. Otherwise one union query returns containment
	 * parents carrying a WIP, IR or FINAL label, plus pending versions whose
	 * pending_component_col_ids equal colId. The rows of one parent are adjacent and are merged
	 * into a single bean, and library and base-object parents are expanded recursively one level
	 * deeper.
	 */
	private void loadParents(int vDocDepth, String objectId, String[] versionLabels, String chronicleId, String colId) throws DmRepositoryException {
		if (parents == null) parents = new Vector();
		IDfCollection results = null;
		try {
			ComponentBean parent;
			if (vDocDepth == 0) {
				// setting the first entry, i.e. (this)
				vDocDepth++;
				parent = new ComponentBean();
				parent.setObjectId(objectId);
				parent.setObjectName(this.getObjectName());
				parent.setContentType(this.getContentType());
				parent.setVDocDepth(0);

				// propagate the size
				double myDouble = document.getDouble("r_content_size");
				parent.setObjectSize(StringOps.formatContentSize(myDouble));

				parents.addElement(parent);
			}
			// Query all the superseded parents of past components.
			boolean isSupersededComponent = ConcentraUtils.isSuperseded(versionLabels);

			// ConcentraUtils.isSuperseded decides which of the two query paths is used.
			if (isSupersededComponent) {
				String implicitVersionLabel = ConcentraUtils.getImplicitVersionLabel(versionLabels);
				// (all) includes non-current versions, and the object itself is excluded by id.
				String dql = "select distinct c.r_object_id from c_base_object (all) c, dmr_containment d ";
				dql += "where c.r_object_id = d.parent_id and d.component_id ='" + chronicleId + "' and ";
				dql += "d.version_label ='" + implicitVersionLabel + "' and c.r_object_id<>'" + objectId + "'";
				results = DocbaseUtils.executeQuery(session, dql, 0, "Query to get all direct parents of a superseded component");
				while (results.next()) {
					IDfDocument doc = (IDfDocument) DocbaseUtils.getObjectByQualification(session, "c_base_object (all) where r_object_id = '"
							+ results.getString("r_object_id") + "'", "Query to get an object given its r_object_id");
					parent = new ComponentBean();
					parent.setObjectId(results.getString("r_object_id"));
					parent.setObjectName(doc.getObjectName());
					parent.setContentType(doc.getContentType());
					parent.setObjectSize(StringOps.formatContentSize(doc.getContentSize()));

					String[] parentVersionLabel = StringOps.parseString(doc.getAllRepeatingStrings("r_version_label", ","), ",");
					parent.setImplicitVersionLabel(doc.getImplicitVersionLabel());
					parent.setChronicleId(doc.getChronicleId().toString());
					parent.setState("Superseded");
					parent.setVDocDepth(vDocDepth);
					parent.setTypeLink("direct");
					parents.addElement(parent);

					// Only c_library_doc and c_base_object parents are followed further up; colId
					// is passed as null for that recursion.
					if (doc.getTypeName().equals("c_library_doc") || doc.getTypeName().equals("c_base_object"))
						loadParents(vDocDepth + 1, results.getString("r_object_id"), parentVersionLabel, doc.getChronicleId().toString(), null);
				}
			}
			else {
				String versionLabelAsString = "'" + StringOps.stringArrayToString(versionLabels, "','") + "'";
				// This query will be executed for both current and past versions of a component.
				// Archived parents are skipped while reading the results.
				String dql = " select  distinct v.r_object_id, v.object_name, v.lifecycle_state, v.i_chronicle_id,v.r_version_label,v.col_id,v.archived_flag,";
				dql += " v.r_content_size,v.a_content_type, d.version_label, v.content_class, v.pending_component_col_ids, d.version_label as dmr_version,'' as mode";
				dql += " from dm_dbo.c_base_object_view v, dmr_containment d ";
				dql += " where v.r_object_id = d.parent_id and d.component_id ='" + chronicleId + "' and";
				dql += "  v.r_object_id not in (select r_object_id from dm_dbo.c_base_object_view where i_chronicle_id='" + chronicleId + "') and ";

				dql += "";
				// only parents labelled WIP, IR or FINAL
				dql += " exists (select kiwi from dm_dbo.c_base_object_view v2 where v2.r_object_id = v.r_object_id and v2.r_version_label in ('WIP','IR','FINAL')) ";

				dql += " union all";
				dql += " select distinct r_object_id, object_name, lifecycle_state, i_chronicle_id,r_version_label,col_id,v.archived_flag,r_content_size,";
				dql += " a_content_type, '', content_class,'','','pending' as mode";
				dql += " from dm_dbo.c_base_object_view v where";
				// Second half of the union: versions of the same chronicle that carry CURRENT and
				// list colId as a pending collection.
				dql += "(pending_component_col_ids = '" + colId + "' and  i_chronicle_id='" + chronicleId + "' and r_version_label='CURRENT')";

				// Sorted by chronicle id, then object id, then containment label descending. All
				// rows of one parent are therefore adjacent, which the merging loop below depends
				// on.
				dql += " order by 4,1,10 desc";
				System.out.println(" parents Query of object" + objectId + ", object name is " + this.getObjectName() + ", chronicle id is " + chronicleId);
				System.out.println("parent query DQL is " + dql);
				Date newdate = new Date();
				results = DocbaseUtils.executeQuery(session, dql, 0, "Query to get all non supersesd, non archived parents of a component");

				Date endTime = new Date();
				long timeTaken = endTime.getTime() - newdate.getTime();
				System.out.println("Time taken to execute the parents query is " + timeTaken);

				Vector parentVersionLabelVec = new Vector();
				Vector parentPendingComponentColIds = new Vector();
				String parentColId = "";
				String parentObjectId = "";
				String parentObjectName = "";
				String parentObjectType = "";
				String parentChronicleId = "";
				String parentContentType = "";
				String mode = "";
				String parentImplicitVersionLabel = "";
				String parentLifecycleState = "";
				double parentContentSize = 0;
				HashSet directParentsNameTracker = new HashSet();
				boolean hasParent = false;
				List<String> versionLabelsAsList = Arrays.asList(versionLabels);
				while (results.next()) {
					// Archived parents are dropped before any grouping takes place.
					if (results.getBoolean("archived_flag")) continue;
					else {
						hasParent = true;

						// A new object id closes the previous parent. Its gathered labels become a
						// bean, its implicit label and state are worked out, and it is expanded
						// recursively before the accumulators are cleared.
						if ((parentObjectId.equals("") == false) && (results.getString("r_object_id").equals(parentObjectId) == false)) {
							String[] parentVersionLabel = StringOps.vectorToStringArray(parentVersionLabelVec);
							parent = new ComponentBean();
							parent.setVDocDepth(vDocDepth);
							parent.setObjectId(parentObjectId);
							parent.setObjectName(parentObjectName);

							// calculate the implicit version label for this parent and save it in the bean
							parentImplicitVersionLabel = ConcentraUtils.getImplicitVersionLabel(parentVersionLabel);
							parent.setImplicitVersionLabel(parentImplicitVersionLabel);

							parent.setState(ConcentraUtils.getDocumentState(parentVersionLabel, parentLifecycleState, false));
							parent.setContentType(parentContentType);
							parent.setObjectSize(StringOps.formatContentSize(parentContentSize));
							// A direct binding becomes "temp" when the parent lists this object's
							// collection among its pending collections.
							if (mode.equals("direct")) {
								if (parentPendingComponentColIds.contains(colId)) {
									mode = "temp";
								}
								else {
									mode = "direct";
								}
							}
							parent.setTypeLink(mode);
							parents.addElement(parent);
							if (parentObjectType.equals("c_library_doc") || parentObjectType.equals("c_base_object")) {
								loadParents(vDocDepth + 1, parentObjectId, parentVersionLabel, parentChronicleId, parentColId);
							}

							parentVersionLabelVec.clear();
							parentPendingComponentColIds.clear();

						}
						// The per-parent values are overwritten by every row, so the last row of
						// the group supplies them.
						parentObjectId = results.getString("r_object_id");
						parentObjectName = results.getString("object_name");
						parentContentType = results.getString("a_content_type");
						parentObjectType = results.getString("content_class");
						parentChronicleId = results.getString("i_chronicle_id");
						parentLifecycleState = results.getString("lifecycle_state");
						parentColId = results.getString("col_id");
						parentContentSize = results.getDouble("r_content_size");
						// The row counts as a direct binding when its containment label is one of
						// this object's own labels.
						if (versionLabelsAsList.contains(results.getString("dmr_version"))) {
							mode = "direct";
							directParentsNameTracker.add(parentObjectName);
						}
						else {
							// A row whose parent name has already been seen as direct adds no
							// labels and keeps the previous mode.
							if (directParentsNameTracker.contains(parentObjectName)) {
								continue;
							}
							else {
								mode = "notDirect";
							}
						}
						// Each row brings one parent version label. They are gathered so the
						// implicit label and state can be computed for the whole group.
						if (results.getString("r_version_label") != null && results.getString("r_version_label").length() > 0) {
							parentVersionLabelVec.add(results.getString("r_version_label"));
						}
						// Empty values and the sixteen-zero value used for NO_OBJECTID are not
						// counted as pending collections.
						if (results.getString("pending_component_col_ids") != null
                                && results.getString("pending_component_col_ids").length() > 0
                                && !results.getString("pending_component_col_ids").equals("0000000000000000")) {
                            parentPendingComponentColIds.add(results.getString("pending_component_col_ids"));
                        }

					}
				}
				// Flushes the last group, which no later row closes.
				if (hasParent) {
					if (mode.equals("direct")) {
						if (parentPendingComponentColIds.contains(colId)) {
							mode = "temp";
						}
						else {
							mode = "direct";
						}
					}

					String[] parentVersionLabel = StringOps.vectorToStringArray(parentVersionLabelVec);

					// Compute the implicit version label
					parentImplicitVersionLabel = ConcentraUtils.getImplicitVersionLabel(parentVersionLabel);
					parent = new ComponentBean();
					parent.setVDocDepth(vDocDepth);
					parent.setObjectId(parentObjectId);
					parent.setObjectName(parentObjectName);
					parent.setImplicitVersionLabel(parentImplicitVersionLabel);
					parent.setObjectSize(StringOps.formatContentSize(parentContentSize));
					parent.setState(ConcentraUtils.getDocumentState(parentVersionLabel, parentLifecycleState, false));
					parent.setContentType(parentContentType);
					parent.setTypeLink(mode);

					parents.addElement(parent);
					if (parentObjectType.equals("c_library_doc") || parentObjectType.equals("c_base_object")) {
						loadParents(vDocDepth + 1, parentObjectId, parentVersionLabel, parentChronicleId, parentColId);
					}
					parentVersionLabelVec.clear();
					parentPendingComponentColIds.clear();
				}
			}
		}
		catch (Exception e) {
			throw new DmRepositoryException(SessionLog.log("Failed in loadParents() - could not get parents for this document: " + e.getMessage(), -2,
					session, getClass().getName()));
		}
		finally {
			DocbaseUtils.closeCollection(results);
		}
	}

  /**
   * This method loads all the parents of a doc/ component based on its
   * chronicle id and the corresponding version label given for a parent.
   * 
   * @param vDocDepth
   *          the v doc depth
   * @param objectId
   *          the object id
   * @param versionLabels
   *          the version labels
   * @param chronicleId
   *          the chronicle id
   * @param colId
   *          the col id
   * @param firstLevelParentType
   *          the first level parent type
   * @throws DmRepositoryException
   *           the dm repository exception
   */
  private void loadAllParents(int vDocDepth, String objectId,
      String[] versionLabels, String chronicleId, String colId,
      String firstLevelParentType) throws DmRepositoryException {

    String dql = null;
    IDfCollection results = null;
    boolean isSupersededComponent = false;
    // Shares the parents cache with loadParents, so a vector started by either method is extended
    // here.
    if (parents == null) {
      parents = new Vector();
    }
    try {
      // Superseded objects take the first branch, which lists the parents that bound the implicit
      // label, all marked Superseded.
      isSupersededComponent = ConcentraUtils.isSuperseded(versionLabels);
      if (isSupersededComponent) {
        String implicitVersionLabel = ConcentraUtils
            .getImplicitVersionLabel(versionLabels);
        dql = "select distinct c.r_object_id from c_base_object (all) c, dmr_containment d ";
        dql += "where c.r_object_id = d.parent_id and d.component_id ='"
            + escapeDql(chronicleId) + "' and ";
        dql += "d.version_label ='" + escapeDql(implicitVersionLabel) + "' and "
            + "c.r_object_id<>'" + escapeDql(objectId) + "'";

        results = DocbaseUtils.executeQuery(session, dql, 0,
            "Get parents of a given component");
        while (results.next()) {
          IDfDocument doc = (IDfDocument) DocbaseUtils.getObjectByQualification(
              session,
              "c_base_object (all)"
                  + " where r_object_id = '"
                  + escapeDql(results.getString("r_object_id")) + "'",
              "Query to get an object given its r_object_id");
          ComponentBean parent = new ComponentBean();
          parent.setObjectId(results.getString("r_object_id"));
          parent.setObjectName(doc.getObjectName());
          parent.setContentType(doc.getContentType());
          double myDouble = doc.getContentSize();
          parent.setObjectSize(StringOps.formatContentSize(myDouble));
          String[] parentVersionLabel = StringOps.parseString(doc
              .getAllRepeatingStrings("r_version_label", ","), ",");
          parent.setImplicitVersionLabel(doc.getImplicitVersionLabel());
          parent.setChronicleId(doc.getChronicleId().toString());
          parent.setState("Superseded");
          parent.setVDocDepth(vDocDepth);
          parent.setTypeLink("direct");
          // The first superseded parent sets firstLevelParentType to "direct" when it was null.
          // That value is kept for the rest of the loop and handed down the recursion.
          if (firstLevelParentType == null) {
            firstLevelParentType = "direct";
          }
          parent.setLanguageCode(ConcentraUtils.getNiceLanguage(doc
              .getString("language_code")));
          parent.setFirstLevelParentType(firstLevelParentType);
          parents.addElement(parent);
          if (doc.getTypeName().equals("c_library_doc")
              || doc.getTypeName().equals("c_base_object")) {
            loadAllParents(vDocDepth + 1, results.getString("r_object_id"),
                parentVersionLabel, doc.getChronicleId().toString(), null,
                firstLevelParentType);
          }
        }
      } else {
        String versionLabelAsString = "'"
            + StringOps.stringArrayToString(escapeDql(versionLabels), "','") + "'";
        // Direct parents: containments of this chronicle whose label is one of this object's
        // labels. The mode column is supplied by the query itself.
        String directDQL = " select distinct  v.r_object_id, v.object_name, v.lifecycle_state, v.i_chronicle_id,v.r_version_label,v.col_id,v.r_content_size,v.a_content_type, archived_flag, d.version_label,'direct' as mode, v.language_code, v.content_class, v.pending_component_col_ids";
        directDQL += " from dm_dbo.c_base_object_view v, dmr_containment d ";
        directDQL += " where v.r_object_id = d.parent_id and d.component_id ='"
            + escapeDql(chronicleId) + "' and d.version_label in ("
            + versionLabelAsString + ") and v.r_object_id<>'" + escapeDql(objectId) + "'";
        // Indirect parents: containments with other labels, excluding versions of this chronicle
        // and parents sharing a name with a direct parent, and only parents carrying WIP, IR or
        // FINAL.
        String indirectDQL = " select distinct  v1.r_object_id, v1.object_name, v1.lifecycle_state, v1.i_chronicle_id,v1.r_version_label,v1.col_id,v1.r_content_size,v1.a_content_type, v1.archived_flag, d1.version_label,'notDirect' as mode, v1.language_code, v1.content_class,v1.pending_component_col_ids";
        indirectDQL += " from dm_dbo.c_base_object_view v1, dmr_containment d1 ";
        indirectDQL += " where v1.r_object_id = d1.parent_id and d1.component_id ='"
            + escapeDql(chronicleId)
            + "' and d1.version_label not in ("
            + versionLabelAsString
            + ") and v1.r_object_id not in (select r_object_id from dm_dbo.c_base_object_view where i_chronicle_id='"
            + escapeDql(chronicleId) + "')";
        indirectDQL += " and object_name not in (select object_name from dm_dbo.c_base_object_view v2, dmr_containment d2 where v2.r_object_id = d2.parent_id and d2.component_id ='"
            + escapeDql(chronicleId)
            + "' and d2.version_label in ("
            + versionLabelAsString
            + ") and v2.r_object_id<>'"
            + escapeDql(objectId)
            + "') and ";
        indirectDQL += " exists (select kiwi from dm_dbo.c_base_object_view v2 where v2.r_object_id = v1.r_object_id and v2.r_version_label in ('WIP','IR','FINAL')) ";
        // Pending parents: objects listing colId among their pending collections, restricted to
        // the language of a CURRENT version of this chronicle.
        String pendingDQL = " select distinct r_object_id, object_name, lifecycle_state, i_chronicle_id,r_version_label,col_id,r_content_size, a_content_type,archived_flag, '', 'pending' as mode, language_code, content_class,''";
        pendingDQL += " from dm_dbo.c_base_object_view v where r_object_id in (select r_object_id from dm_dbo.c_base_object_view v1 ";
        pendingDQL += " where  pending_component_col_ids = '"
            + escapeDql(colId)
            + "' and  exists ( select 'kiwi' from dm_dbo.c_base_object_view v2 where i_chronicle_id ='"
            + escapeDql(chronicleId)
            + "' and v1.language_code = v2.language_code and r_version_label='CURRENT'))";
        // UNION drops identical rows. Ordering by chronicle and then object id descending keeps
        // each parent's rows adjacent for the grouping below.
        dql = directDQL + " union " + indirectDQL + " union " + pendingDQL
            + " order by 4,1 desc";
        results = DocbaseUtils.executeQuery(session, dql, 0,
            "Query to get all the parents of a component.");
        Vector parentVersionLabelVec = new Vector();
        Vector parentPendingComponentColIds = new Vector();
        String parentColId = "", parentObjectType = "", parentObjectId = "", parentObjectName = "", parentChronicleId = "";
        String[] parentVersionLabel = null;
        String parentContentType = "";
        String mode = "";
        boolean hasParent = false;
        String parentImplicitVersionLabel = "";
        String parentLifecycleState = "";
        boolean parentArchived = false;
        double parentContentSize = 0;
        String versionLabel = "";
        String language = "";
        while (results.next()) {
          // Set by any row. Archived rows are kept here, and their flag is passed to
          // getDocumentState.
          hasParent = true;
          // Rows are grouped per parent; a new object id closes the previous parent
          if (!parentObjectId.equals("")
              && !results.getString("r_object_id").equals(parentObjectId)) {
            parentVersionLabel = StringOps
                .vectorToStringArray(parentVersionLabelVec);
            parentImplicitVersionLabel = ConcentraUtils
                .getImplicitVersionLabel(parentVersionLabel);
            ComponentBean parent = new ComponentBean();
            parent.setVDocDepth(vDocDepth);
            parent.setObjectId(parentObjectId);
            parent.setObjectName(parentObjectName);
            parent.setImplicitVersionLabel(parentImplicitVersionLabel);
            parent.setState(ConcentraUtils.getDocumentState(parentVersionLabel,
                parentLifecycleState, parentArchived));
            parent.setContentType(parentContentType);
            parent.setObjectSize(StringOps
                .formatContentSize(parentContentSize));
            if (mode.equals("direct")) {
              if (parentPendingComponentColIds.contains(colId)) {
                mode = "temp";
              } else {
                mode = "direct";
              }
            }
            parent.setTypeLink(mode);
            String firstParentType = "";
            // At the first level, each parent's own mode becomes the first-level type passed down;
            // deeper levels inherit the value they were given. Example: a temp parent at depth 0
            // makes all of its ancestors carry temp.
            if (firstLevelParentType == null) {
              firstParentType = mode;
            } else {
              firstParentType = firstLevelParentType;
            }
            parent.setFirstLevelParentType(firstParentType);
            parent.setLanguageCode(ConcentraUtils.getNiceLanguage(language));
            parents.addElement(parent);
            if (parentObjectType.equals("c_library_doc")
                || parentObjectType.equals("c_base_object")) {
              loadAllParents(vDocDepth + 1, parentObjectId, parentVersionLabel,
                  parentChronicleId, parentColId, firstParentType);
            }
            parentVersionLabelVec.clear();
            parentPendingComponentColIds.clear();
          }
          parentObjectId = results.getString("r_object_id");
          parentObjectName = results.getString("object_name");
          parentObjectType = results.getString("content_class");
          parentContentType = results.getString("a_content_type");
          parentChronicleId = results.getString("i_chronicle_id");
          parentColId = results.getString("col_id");
          parentArchived = results.getBoolean("archived_flag");
          parentLifecycleState = results.getString("lifecycle_state");
          parentContentSize = results.getDouble("r_content_size");
          // Mode comes from the query column rather than being derived from labels as in
          // loadParents. Only direct can later turn into temp.
          mode = results.getString("mode");
          versionLabel = results.getString("r_version_label");
          language = results.getString("language_code");
          if (versionLabel != null && versionLabel.length() > 0) {
            parentVersionLabelVec.add(results.getString("r_version_label"));
          }
          if (results.getString("pending_component_col_ids") != null
              && results.getString("pending_component_col_ids").length() > 0
              && !results.getString("pending_component_col_ids").equals(
                  "0000000000000000")) {
            parentPendingComponentColIds.add(results
                .getString("pending_component_col_ids"));
          }
        }
        // Flushes the last group, which no later row closes.
        if (hasParent) {
          parentVersionLabel = StringOps
              .vectorToStringArray(parentVersionLabelVec);
          parentImplicitVersionLabel = ConcentraUtils
              .getImplicitVersionLabel(parentVersionLabel);
          if (mode.equals("direct")) {
            if (parentPendingComponentColIds.contains(colId)) {
              mode = "temp";
            } else {
              mode = "direct";
            }
          }
          ComponentBean parent = new ComponentBean();
          parent.setVDocDepth(vDocDepth);
          parent.setObjectId(parentObjectId);
          parent.setObjectName(parentObjectName);
          parent.setImplicitVersionLabel(parentImplicitVersionLabel);
          parent.setObjectSize(StringOps.formatContentSize(parentContentSize));
          parent.setState(ConcentraUtils.getDocumentState(parentVersionLabel,
              parentLifecycleState, parentArchived));
          parent.setContentType(parentContentType);
          parent.setTypeLink(mode);
          String firstParentType = "";
          if (firstLevelParentType == null) {
            firstParentType = mode;
          } else {
            firstParentType = firstLevelParentType;
          }
          parent.setFirstLevelParentType(firstParentType);
          parent.setLanguageCode(ConcentraUtils.getNiceLanguage(language));
          parents.addElement(parent);

          if (parentObjectType.equals("c_library_doc")
              || parentObjectType.equals("c_base_object")) {
            loadAllParents(vDocDepth + 1, parentObjectId, parentVersionLabel,
                parentChronicleId, parentColId, firstParentType);
          }
        }
        parentVersionLabelVec.clear();
        parentPendingComponentColIds.clear();
      }
      results.close();
    } catch (Exception e) {
      throw new DmRepositoryException(SessionLog.log(
          "Failed in loadAllParents() - could not get parents for "
              + "this document: " + e.getMessage(),
          -2, session, getClass().getName()));
    } finally {
      DocbaseUtils.closeCollection(results);
    }
  }

  /**
   * This method recursively loads the FINAL parents of a component.
   * 
   * @param adminSession
   *          the admin session
   * @param objectId
   *          the object id
   * @param chronicleId
   *          the chronicle id
   * @throws DmRepositoryException
   *           the dm repository exception
   */
  private void loadFinalParents(ConcentraAdminSession adminSession,
      String objectId, String chronicleId) throws DmRepositoryException {

    if (finalParents == null) {
      finalParents = new Vector();
    }
    IDfCollection results = null;
    try {
      SessionLog.log("At the beginning of loadFinalParents...",
          2, session, getClass().getName());

      // Direct parents of any version that bind this chronicle and carry the FINAL label,
      // excluding the object itself.
      String dql = " select distinct  parentObj.r_object_id,parentObj.object_name,parentObj.i_chronicle_id ";
      dql += " from c_base_object (all) parentObj,  dmr_containment d ";
      dql += " where parentObj.r_object_id = d.parent_id and d.component_id ='"
          + escapeDql(chronicleId) + "' and parentObj.r_object_id<>'" + escapeDql(objectId)
          + "' and any parentObj.r_version_label='FINAL'";
      // Runs with the admin session passed in, while the log calls use this object's session.
      results = DocbaseUtils.executeQuery(adminSession, dql, 0,
          "Query to get all the direct FINAL parents of a component");
      while (results.next()) {
        String parentObjectId = results.getString("r_object_id");
        String parentObjectName = results.getString("object_name");
        String parentChronicleId = results.getString("i_chronicle_id");

        SessionLog.log("Found a FINAL parent. ID <" + parentObjectId
            + "> object name <" + parentObjectName + ">",
            2, session, getClass().getName());

        ComponentBean parent = new ComponentBean();
        parent.setObjectId(parentObjectId);
        parent.setObjectName(parentObjectName);
        parent.setChronicleId(parentChronicleId);
        finalParents.addElement(parent);
        // Each FINAL parent is searched in turn, so all FINAL ancestors are appended depth first.
        // An ancestor reachable through two paths is appended once per path.
        loadFinalParents(adminSession, parentObjectId, parentChronicleId);
      }
    } catch (DfException e) {
      throw new DmRepositoryException(
          SessionLog.log(
              "Failed in loadFinalParents() - could not get FINAL parents for "
                  + "this document: " + e.getMessage(), -2,
              session, getClass().getName()));
    } catch (DmRepositoryException e) {
      throw new DmRepositoryException(
          SessionLog.log(
              "Failed in loadFinalParents() - could not get FINAL parents for "
                  + "this document: " + e.getMessage(), -2,
              session, getClass().getName()));
    } finally {
      DocbaseUtils.closeCollection(results);
    }
  }

  /**
   * The saveAsNew() method saves an existing object to a new object. The
   * property should be the same as the parent and has to have different ID.
   * 
   * @param shareContent
   *          the share content
   * @return the id of the new object
   * @throws DfException
   *           the df exception
   */
  protected String saveAsNew(boolean shareContent) throws DfException {
    return document.saveAsNew(shareContent).toString();
  }

  /**
   * Doubles single quotes so the value stays inside a DQL string literal.
   */
  private static String escapeDql(String value) {
    // String.valueOf turns null into the text "null". Each single quote is then doubled; for
    // example, a'b becomes a''b.
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * Doubles single quotes in each value for use inside DQL string literals.
   */
  private static String[] escapeDql(String[] values) {
    // A null array stays null and null entries stay null, so StringOps.stringArrayToString
    // receives the same shape back.
    if (values == null) {
      return null;
    }
    String[] escaped = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      escaped[i] = values[i] == null ? null : escapeDql(values[i]);
    }
    return escaped;
  }

  /**
   * This method removes all the content associated to a doc object.
   * 
   * @throws DfException
   *           When this method fails to execute or if there is a session
   *           problem with the docbase.
   * @throws DmRepositoryException
   *           the dm repository exception
   */
  public void removeContent() throws DfException, DmRepositoryException {
    IDfCollection results = null;
    try {
      String dql = "select full_format from dmr_content where any parent_id = '"
          + escapeDql(getObjectId()) + "' and any page = 0";
      results = DocbaseUtils.executeQuery(session, dql, 0,
          "Get renditions for main parent");
      while (results.next()) {
        String fullFormat = results.getString("full_format");
        // Renditions in any format other than the primary content type are removed first. The
        // primary content goes with the pages below.
        if (!fullFormat.equals(getContentType())) {
          document.removeRendition(fullFormat);
        }
      }
      results.close();
      // Page 0 is removed once per page counted, so the loop expects the remaining pages to move
      // down after each removal.
      int count = document.getPageCount();
      for (int i = 0; i < count; i++) {
        document.removeContent(0);
      }
      // Content type and compound architecture are cleared so the object reads as having no
      // content. Everything is then saved in one go.
      document.setContentType(null);
      document.setCompoundArchitecture(null);
      document.save();
    } catch (Exception e) {
      throw new DmRepositoryException(SessionLog.log(
          "Failed in removeContent() - could not get full formats for "
              + "the document objects because of error: " + e.getMessage(),
          -2, session, getClass().getName()));
    } finally {
      DocbaseUtils.closeCollection(results);
    }
  }

  /**
   * This method removes all the components associated to the doc object.
   * 
   * @throws DmRepositoryException
   *           When this method fails to execute or if there is a session
   *           problem with the docbase.
   */
  public void removeAllComponents() throws DmRepositoryException {
    IDfCollection results = null;
    try {
      SessionLog.log("Beginning of removeAllComponents()",
          2, session, getClass().getName());
      // Containment rows of this parent, excluding any row whose component is the parent's own
      // chronicle.
      String dql = "select c.r_object_id as r_object_id  from  c_base_object  b, dmr_containment c  ";
      dql += "where c.parent_id = '" + escapeDql(objectId) + "' and b.r_object_id='"
          + escapeDql(objectId) + "' and  c.component_id <> b.i_chronicle_id ";
      results = DocbaseUtils.executeQuery(session, dql, 0,
          "Get components of a given parent");
      while (results.next()) {
        // Each containment id is passed to removePart. One save follows the loop.
        document.removePart(new DfId(results.getString("r_object_id")), 0.0,
            false);
      }
      document.save();
      SessionLog.log("End of removeAllComponents()", 2,
          session, getClass().getName());
    } catch (Exception e) {
      throw new DmRepositoryException(SessionLog.log(
          "Failed in removeAllComponents() - could not get components for "
              + "this document: " + e.getMessage(), -2,
          session, getClass().getName()));
    } finally {
      DocbaseUtils.closeCollection(results);
    }
  }

  /**
   * This method removes a single component referenced in the doc object.
   * 
   * @param componentId
   *          The object id for the component
   * @throws DmRepositoryException
   *           When this method fails to execute or if there is a session
   *           problem with the docbase.
   * @throws DfException
   *           the df exception
   */
  public void removeComponent(String componentId)
      throws DmRepositoryException, DfException {
    IDfCollection qryResults = null;
    // The guards run in order: null id, processed XML (content type xml with an a_category longer
    // than one character), a non-WIP state, and a login user who is not the owner. Each throws a
    // logged DmRepositoryException.
    if (componentId == null) {
      throw new DmRepositoryException(SessionLog.log(
          "Failed in removeComponent() - " + "componentId is null for doc: "
              + getObjectId(), -2, session, getClass().getName()));
    }

    if ("xml".equals(getContentType()) && getCategory().length() > 1) {
      throw new DmRepositoryException(
          SessionLog
              .log("Failed in removeComponent() - "
                  + "It is not possible to manually remove components from "
                  + "processed XML documents: " + getObjectId(),
                  -2, session, getClass().getName()));
    }

    if (!"WIP".equals(getLifecycleState())) {
      throw new DmRepositoryException(
          SessionLog
              .log("Failed in removeComponent() - "
                  + "It is not possible to remove components from document as it is not WIP: "
                  + getObjectId(), -2, session, getClass()
                  .getName()));
    }

    if (!session.getLoginUserName().equals(getOwnerName())) {
      throw new DmRepositoryException(
          SessionLog
              .log("Failed in removeComponent() - "
                  + "It is not possible to remove components from document as you are not the owner: "
                  + getObjectId() + " and is owned by " + getOwnerName()
                  + " and this session is for "
                  + session.getLoginUserName(), -2, session,
                  getClass().getName()));
    }
    try {
      // Quotes are doubled so the id cannot break out of the DQL literal
      String dql = "select r_object_id from dmr_containment where component_id = '"
          + componentId.replace("'", "''") + "'";
      // Only the first matching containment row is used, so a component bound several times loses
      // one binding per call.
      dql += " and parent_id = '" + getObjectId() + "'";
      qryResults = DocbaseUtils
          .executeQuery(
              session,
              dql,
              0,
              "Query to get the value of containment id from dmr_containment for "
                  + "the component");

      String containmentId = null;
      if (qryResults.next()) {
        containmentId = qryResults.getString("r_object_id");
      }
      qryResults.close();
      // No row means the component is not bound in this document.
      if (containmentId == null) {
        throw new DmRepositoryException(SessionLog.log(
            "Failed in removeAllComponents() - "
                + "Failed to find component in document " + getObjectId()
                + " comp: " + componentId, -2, session,
            getClass().getName()));
      }
      SessionLog.log("Removing = <"
          + componentId + ">" + " from Parent id = <"
          + getObjectId() + ">" + "which is containment id = <"
          + containmentId + ">", 2, session, getClass()
          .getName());
      document.removePart(new DfId(containmentId), 0.0, false);
      document.save();
    } catch (Exception e) {
      throw new DmRepositoryException(SessionLog.log(
          "Failed in removeComponent() - could not get components for "
              + "this document: " + e.getMessage(), -2,
          session, getClass().getName()));
    } finally {
      DocbaseUtils.closeCollection(qryResults);
    }
  }

  /**
   * Each document has some default values that need to be set. These include:
   * dates, update users, content valid flag, translation flag and active flag.
   * 
   * @throws DfException
   *           The document was not set because of an incorrect argument or if
   *           there is a session problem with the docbase.
   * @throws DmRepositoryException
   *           the dm repository exception
   * @throws ValidationException
   *           the validation exception
   */
  protected void setDefaultValues() throws DfException, DmRepositoryException,
      ValidationException {
    // Ends with setDefaultActiveFlag, which sets active_flag on the collection and calls save().
    // setContentUpdateDate also runs contentTouched, which queries renditions for XML objects.
    setObjectCreateDate(new Date());
    // Set update or creation date to now/current time.
    setPropertyRefUpdateDate(new Date());
    setPropertyUpdateDate(new Date());
    setContentUpdateDate(new Date());
    // Set the current user as both property and content update
    // user.
    String userName = session.getLoginUserName();
    setPropertyUpdateUser(userName);
    setContentUpdateUser(userName);
    // Set the content valid flag as "false".
    setContentValidFlag(false);
    // Set the is_translation_flag as "false".
    document.setBoolean("is_translation_flag", false);
    setDefaultActiveFlag();
  }

  /**
   * The setPropertiesToNewCopy sets the properties of the document after the
   * newly created object has been successfully created either by copying or
   * saving as new.
   * 
   * @param sourceId
   *          Parent id where the object is created from.
   * @param language
   *          Language code
   * @param cmgId
   *          CMG id
   * @param regions
   *          Target regions
   * @param originalFileName
   *          Original file name that was first used for this document
   * @param originalDocId
   *          Original document id
   * @param originalSystem
   *          System info of which document is coming from
   * @param skipPromote
   *          whether to skip the promotion to WIP
   * @param resetContentValidFlag
   *          whether to reset the content valid flag
   * @return always true.
   * @throws DfException
   *           This object was not created because of a docbase exception.
   * @throws DmRepositoryException
   *           This object was not created because of a generic exception.
   * @throws ValidationException
   *           the validation exception
   */
  public boolean setPropertiesToNewCopy(String sourceId, String language,
      String cmgId, String[] regions, String originalFileName,
      String originalDocId, String originalSystem, boolean skipPromote,
      boolean resetContentValidFlag) throws DfException,
      DmRepositoryException, ValidationException {
    // Set update or creation date to now/current time.
    setObjectCreateDate(new Date());
    setPropertyRefUpdateDate(new Date());
    setPropertyUpdateDate(new Date());
    setContentUpdateDate(new Date());
    // Set the current user as both property and content update
    // user.
    String userName = session.getLoginUserName();
    setPropertyUpdateUser(userName);
    setContentUpdateUser(userName);
    setLifecycleStateUpdateUser("");
    setLifecycleStateUpdateDate(null);
    // The CMG is set and its bean rebuilt before setRegions, whose validation reads getCmgId(),
    // and before promoteToWIP, whose assignACL reads the bean's acronym.
    setCmgId(cmgId);
    cmgBean = new CMGConfigBean(session, getCmgId());
    // Resets translation_batch_id to the sixteen-zero value.
    setTranslationBatchId("0000000000000000");
    // A null language keeps the value copied from the source object.
    if (language != null) {
      setLanguageCode(language);
    }

    // Set regions to includes
    setRegions(regions);
    // Set the object name.
    setObjectName(generateObjectName());
    // An INLINE original file name is kept
    if (!getOriginalFileName().equals("INLINE")) {
      setOriginalFileName(originalFileName);
    }
    setOriginalDocId(originalDocId);
    setOriginalSystem(originalSystem);
    // Set the source id
    setSourceId(sourceId);
    // Cleared so that promoteToWIP does not take its early exit for WIP, IR or FINAL objects.
    setLifecycleState("");
    // Clear the title
    setDCTMTitle("");
    // Hide the new copy.
    document.setHidden(true);
    // Link to the appropriate folder.
    assignFolder();
    // Only when requested; otherwise the flag copied from the source stays.
    if (resetContentValidFlag) {
      setContentValidFlag(false);
    }
    // A non-empty subject follows the new object name
    if ((getSubject() != null) && (getSubject().length() > 0)) {
      setSubject(getObjectName());
    }
    // Saved before promotion, because promoteToWIP reads the lifecycle state and then saves on its
    // own.
    save();
    if (!skipPromote) {
      promoteToWIP();
    }
    return true;
  }

  /**
   * The method returns the object ID. This is a unique ID for each object.
   * 
   * @return the object id as a string
   * @throws DfException
   *           There is an incorrect argument to a method or if there is a
   *           session problem with the docbase.
   */
  public synchronized String getObjectId() throws DfException {
    // Reads r_object_id from the loaded document, so it follows whatever getObject last loaded
    // rather than the objectId field.
    return document.getId("r_object_id").toString();
  }

  /**
   * The method returns the ID of the chronicle.
   * 
   * @return the chronicle id
   * @throws DfException
   *           There is an incorrect argument to a method or if there is a
   *           session problem with the docbase.
   */
  public synchronized String getChronicleId() throws DfException {
    return document.getString("i_chronicle_id");
  }

  /**
   * The method returns the ID of the antecedent.
   * 
   * @return the antecedent id
   * @throws DfException
   *           There is an incorrect argument to a method or if there is a
   *           session problem with the docbase.
   */
  public synchronized String getAntecedentId() throws DfException {
    return document.getString("i_antecedent_id");
  }

  /**
   * The method returns the direct descendant flag of the document.
   * 
   * @return the i_direct_dsc flag
   * @throws DfException
   *           the df exception
   */
  public synchronized boolean getDirectDsc() throws DfException {
    return document.getBoolean("i_direct_dsc");
  }

  /**
   * The method returns a string representation of the version label. An
   * implicit version string can be 1, 1 branch version, 2.1 branch version,
   * etc.
   * 
   * @return the implicit version label
   * @throws DfException
   *           the df exception
   */
  public synchronized String getImplicitVersionLabel() throws DfException {
    return document.getImplicitVersionLabel();
  }

  /**
   * The method is called to return the document type.
   * 
   * @return This method returns a string.
   * @throws DfException
   *           This method fails to execute because of an incorrect argument to a
   *           method or if there is a session problem with the docbase.
   */
  public synchronized String getObjectType() throws DfException {
    return document.getString("r_object_type");
  }

  /**
   * The method is called to return the document content class.
   * 
   * @return This method returns a string.
   * @throws DfException
   *           This method fails to execute because of an incorrect argument to a
   *           method or if there is a session problem with the docbase.
   * @throws DmRepositoryException
   *           the dm repository exception
   */
  public synchronized String getContentClass() throws DfException,
      DmRepositoryException {
    ReferenceListBean contenClasses = GeneralValidator.getReferenceList(
        session, GeneralValidator.getContentClassesListId());
    // The object type is looked up as a key in the content-class reference list to get its label.
    return contenClasses.getLabel(getObjectType());
  }

    /**
     * Returns the a_category attribute.
     */
    public synchronized String getCategory() throws DfException {
        return document.getString("a_category");
    }


    /**
     * The compound architecture object attribute.
     *
     */
    public synchronized String getCompoundArchitecture() throws DfException {
        return document.getCompoundArchitecture();
    }

    /**
     * The number of pages property.
     *
     */
    public synchronized int getPageNumber() throws DfException {
        return document.getPageCount();
    }


    /**
     * The language code property.
     *
     */
    public synchronized String getLanguageCode() throws DfException,
        DmRepositoryException {
        return document.getString("language_code");
    }


    /**
     * The Nice language property - the end user friendly version of Language
     * eg. English
     *
     */
    public synchronized String getNiceLanguage() throws DfException,
        DmRepositoryException {
        return ConcentraUtils.getNiceLanguage(getLanguageCode());
    }

    /**
     * The full_titles repeating property.
     *
     */
    public synchronized String[] getFullTitles() throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document, "full_titles");
    }

    /**
     * Sets the full titles. A single title is stored in full_title instead.
     *
     */
    public synchronized void setFullTitles(String[] sa)
        throws DmRepositoryException, DfException {
        // Cleaning replaces entries in the caller's array itself, not in a copy.
        sa = cleanNonPrintableChars(sa);
        // Nothing is written or logged when the cleaned titles equal the stored ones.
        if (!StringOps.compareArray(getFullTitles(), sa)) {
            // More than one title goes to the repeating full_titles and blanks full_title. A
            // single title goes to full_title and blanks full_titles, and none clears both.
            // Example: {"A","B"} fills full_titles and sets full_title to "", while {"A"} sets
            // full_title to "A".
            if ((sa != null) && (sa.length > 1)) {
                DocbaseUtils.setRepeatingString(document, "full_titles", sa);
                document.setString("full_title", "");
            } else {
                if ((sa != null) && (sa.length == 1)) {
                    document.setString("full_title", sa[0]);
                } else {
                    document.setString("full_title", "");
                }

                DocbaseUtils.setRepeatingString(document, "full_titles", "");
            }
            eventLogDescription += "Full Titles updated. ";
        }
    }


    /**
     * The language_codes repeating property.
     */
    public synchronized String[] getLanguageCodes() throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document, "language_codes");
    }


    /**
     * Setter for the language code. Only allowed on the CURRENT 1.x version
     * while it is not FINAL.
     */
    public synchronized void setLanguageCode(String s)
        throws DfException, ValidationException, DmRepositoryException {
        String currentVal = getLanguageCode();
        if (!StringOps.compareStrings(currentVal, s)) {
            // Allowed only while the labels include one starting with "1.", include CURRENT and
            // exclude FINAL; this is the same test as getCanUpdateLanguageVLabel. Example: {1.2,
            // CURRENT, WIP} passes, while {2.0, CURRENT} throws even though it is not FINAL.
            if (StringOps.prefixInArray(getVersionLabel(), "1.")
                    && StringOps.inArray(getVersionLabel(), "CURRENT")
                    && !StringOps.inArray(getVersionLabel(), "FINAL")) {
                //ok
            } else {
                throw new DmRepositoryException(" You are not allowed to change the Language once the document has become FINAL. Id = "
                    + getObjectId());
            }
            // Validated against the CMG before the value is written.
            validator.validateLanguage(session, s, getCmgId());
            document.setString("language_code", s);

            // Empty old or new values appear as "not specified" in the log text; others go through
            // ConcentraUtils.getNiceLanguage.
            String from = "not specified";
            String to = "not specified";

            if ((currentVal != null) && (currentVal.length() > 0)) {
                from = ConcentraUtils.getNiceLanguage(currentVal);
            }

            if ((s != null) && (s.length() > 0)) {
                to = ConcentraUtils.getNiceLanguage(s);
            }

            eventLogDescription += "Language updated from " + from + " to "
                + to + ". ";
        }
    }

    /**
     * The object_name property.
     *
     */
    public synchronized String getObjectName() throws DfException {
        return document.getString("object_name");
    }

    /**
     * The object_name property.
     *
     */
    protected synchronized void setObjectName(String s)
        throws DfException {
        document.setObjectName(s);
    }

    /**
     * The owner_name property.
     *
     */
    public synchronized String getOwnerName() throws DfException {
        return document.getString("owner_name");
    }

    /**
     * The owner_name property.
     *
     */
    public synchronized void setOwnerName(String s)
        throws DfException {
        document.setString("owner_name", s);
    }

    /**
     * The full title property.
     *
     */
    public synchronized String getFullTitle() throws DfException {
        return document.getString("full_title");
    }

    /**
     * Setter for full title property. Tabs and newlines become spaces.
     *
     */
    public synchronized void setFullTitle(String s)
        throws DfException, DmRepositoryException {
        // s must be non-null. Tabs and newlines become spaces, then the text is trimmed and
        // cleaned; for example, "a\tb\n" becomes "a b".
        s = s.replaceAll("[\t]", " ");
        s = s.replaceAll("[\n]", " ");
        s = cleanNonPrintableChars(s.trim());

        if (!StringOps.compareStrings(getFullTitle(), s)) {
            document.setString("full_title", s);
            // The change is recorded at most once in eventLogDescription, however many times the
            // title is set.
            if (eventLogDescription.indexOf("Full Title updated") == -1) {
                eventLogDescription += "Full Title updated. ";
            }
            if (getLifecycleState().equals("FINAL")) {
                notifyPropertiesChange = true;
            }
        }
    }

    /**
     * The content size property.
     *
     */
    public synchronized int getContentSize() throws DfException {
        return document.getInt("r_content_size");
    }

    /**
     * Whether this is a virtual document or has links.
     *
     */
    public synchronized boolean getIsVirtualDocument() throws DfException {
        // Also true for an object that is not flagged virtual but has a link count above zero.
        boolean isVirtual = document.isVirtualDocument();
        if(!isVirtual) {
            if(document.getLinkCount() >0) {
                isVirtual = true;
            }
        }
        return isVirtual; 
    }
    
    /**
     * Content Type property.
     *
     */
    public synchronized String getContentType() throws DfException {
        return document.getString("a_content_type");
    }

    /**
     * Lock owner.
     *
     */
    public synchronized String getLockOwner() throws DfException {
        return document.getString("r_lock_owner");
    }

    /**
     * Lock machine.
     *
     */
    public synchronized String getLockMachine() throws DfException {
        return document.getString("r_lock_machine");
    }

    /**
     * Retrieves the name of the object's ACL domain.
     *
     */
    public synchronized String getACLDomain() throws DfException {
        return document.getString("acl_domain");
    }

    /**
     * Set's the name of the object's ACL domain.
     *
     */
    public synchronized void setACLDomain(String s)
        throws DfException {
        document.setString("acl_domain", s);
    }

    /**
     * Retrieves the name of the object's ACL.
     *
     */
    public synchronized String getACLName() throws DfException {
        return document.getString("acl_name");
    }

    /**
     * Set's the name of the object's ACL.
     *
     */
    public synchronized void setACLName(String s)
        throws DfException {
        document.setString("acl_name", s);
    }

    /**
     * The current user's permit on the document.
     *
     */
    public synchronized int getUserPermit() throws DfException {
        return document.getPermit();
    }

    /**
     * The owner_permit attribute.
     *
     */
    public synchronized int getOwnerPermit() throws DfException {
        return document.getInt("owner_permit");
    }

    /**
     * The group_permit attribute.
     *
     */
    public synchronized int getGroupPermit() throws DfException {
        return document.getInt("group_permit");
    }

    /**
     * The world_permit attribute.
     *
     */
    public synchronized int getWorldPermit() throws DfException {
        return document.getInt("world_permit");
    }

    /**
     * To get or set the original system property
     *
     */
    public synchronized String getOriginalSystem() throws DfException {
        return document.getString("original_system");
    }
    /**
     * @return the is_translation_flag attribute.
     */
    public synchronized boolean getIsTranslationFlag() throws DfException {
        return document.getBoolean("is_translation_flag");
    }

    /**
     * Sets original_system attribute.
     */
    public synchronized void setOriginalSystem(String s)
        throws DfException, ValidationException {
    	setOriginalSystem(s,false);
    }
    /**
     * Sets original_system attribute, optionally validating it first.
     */
    public synchronized void setOriginalSystem(String s,boolean validate)
    throws DfException, ValidationException {
    	// Validation runs only when asked for. The value is written even when it is unchanged, and
    	// only a real change is logged.
    	if(validate) {
    		validator.validateOriginalSystem(session, s);
    	}

    	String currentVal = getOriginalSystem();
    	document.setString("original_system", s);
    	if (!StringOps.compareStrings(currentVal, s)) {
    		eventLogDescription += "Original System updated. ";
    	}
    }



    /**
     * To get or set the original file name property
     *
     */
    public synchronized String getOriginalFileName()
        throws DfException {
        return document.getString("original_filename");
    }

    public synchronized void setOriginalFileName(String s)
        throws DfException {
        // The value is written on every call, but logged only when it differs from the stored one.
        String currentVal = getOriginalFileName();
        document.setString("original_filename", s);

        if (!StringOps.compareStrings(currentVal, s)) {
            eventLogDescription += "Original Filename updated. ";
        }
    }

    /**
     * To get or set the original document id property
     *
     */
    public synchronized String getOriginalDocId() throws DfException {
        return document.getString("original_docid");
    }

    public synchronized void setOriginalDocId(String s) throws DfException {
        // Same pattern as setOriginalFileName: always written, logged only on change.
        String currentVal = getOriginalDocId();
        document.setString("original_docid", s);

        if (!StringOps.compareStrings(currentVal, s)) {
            eventLogDescription += "Original Doc Id updated. ";
        }
    }

    /**
     * Property indicating the date the property information on the document was
     * last updated.
     *
     */
    public synchronized Date getPropertyRefUpdateDate() throws DfException {
        return document.getTime("property_ref_update_date").getDate();
    }

    public synchronized Date getMofifyDate() throws DfException {
        return document.getTime("r_modify_date").getDate();
    }

    public synchronized Date getCreationDate() throws DfException {
        return document.getTime("r_creation_date").getDate();
    }

    public synchronized Date getObjectCreateDate() throws DfException {
        return document.getTime("object_create_date").getDate();
    }

    public synchronized void setObjectCreateDate(Date d) throws DfException {
        // A null date clears the attribute. Otherwise the date is formatted with DFCNiceDate and
        // parsed back, which drops milliseconds.
        document.setTime("object_create_date",
                         (d == null) ? (null)
                                     : (new DfTime(DFCNiceDate.format(d),
                                                   "yyyy/mm/dd hh:mi:ss")));
    }

    public synchronized void setPropertyRefUpdateDate(Date d)
        throws DfException {
        // Logs the date before setting it, and then the value read back from the document.
        SessionLog.log("setPropertyRefUpdateDate() - prior to setting property_ref_update_date - date: "
                + d, 2, session, getClass().getName());
        document.setTime("property_ref_update_date",
                         (d == null) ? (null)
                                      : (new DfTime(DFCNiceDate.format(d),
                                                     "yyyy/mm/dd hh:mi:ss")));
        SessionLog.log("setPropertyRefUpdateDate() - after setting property_ref_update_date - date: "
                + getPropertyRefUpdateDate(), 2, session,
                getClass().getName());
    }

    public synchronized String[] getRegions()
        throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document, "regions");
    }

    /**
    *  Sets the regions after validating them against the CMG.
    *
    */
    public synchronized void setRegions(String[] sa)
        throws DfException, ValidationException, DmRepositoryException {
        String[] currentVal = getRegions();
        // Validation and writing happen only when the array differs, so an unchanged set is not
        // validated again.
        if (!StringOps.compareArray(currentVal, sa)) {
            validator.validateRegions(session, sa, getCmgId());
            DocbaseUtils.setRepeatingString(document, "regions", sa);

            String from = "not specified";
            String to = "not specified";
            // Example: changing {R1} to {R1, R2} logs "Regions updated from R1 to R1, R2. ".
            if ((currentVal != null) && (currentVal.length > 0)) {
                from = StringOps.stringArrayToString(currentVal, ", ");
            }
            if ((sa != null) && (sa.length > 0)) {
                to = StringOps.stringArrayToString(sa, ", ");
            }
            eventLogDescription += "Regions updated from " + from + " to " + to
                + ". ";
        }
    }

    /**
     * Returns the regions as a comma separated string.
     *
     */
    public synchronized String getRegionsDisplay() throws DfException {
        return document.getAllRepeatingStrings("regions", ", ");
    }

    /**
     * Returns the pending_component_col_ids property.
     *
     */
    public synchronized String[] getPendingComponentColIds()
        throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document,
                "pending_component_col_ids");
    }

    /**
     * Sets the pending_component_col_ids property.
     */
    public synchronized void setPendingComponentColIds(String[] sa)
        throws DfException {
        DocbaseUtils.setRepeatingString(document, "pending_component_col_ids",
            sa);
    }



    /**
     * The getCanVersionToWip public getter.
     *
     */
    public synchronized boolean getCanVersionToWIP()
        throws DfException, DmRepositoryException {
        return canVersionToWIP(null);
    }

    /**
     * Returns the lifecycle_state attribute.
     *
     */
    public synchronized String getLifecycleState() throws DfException {
        return document.getString("lifecycle_state");
    }

    /**
     * Sets the lifecycle_state attribute. 
     *
     */
    protected synchronized void setLifecycleState(String s) throws DfException {
        document.setString("lifecycle_state", s);
    }

    /**
     * Gets the lifecycle_state_update_date attribute. 
     *
     */
    public synchronized Date getLifecycleStateUpdateDate() throws DfException {
        Date d = document.getTime("lifecycle_state_update_date").getDate();

        return d;
    }

    /**
     * Sets the lifecycle_state_update_date attribute.
     *
     */
    public synchronized void setLifecycleStateUpdateDate(Date d)
        throws DfException {
        document.setTime("lifecycle_state_update_date",
                         (d == null) ? (null)
                                     : (new DfTime(DFCNiceDate.format(d),
                                                   "yyyy/mm/dd hh:mi:ss")));
    }

    /**
     * Returns the lifecycle_state_update_user attribute.
     *
     */
    public synchronized String getLifecycleStateUpdateUser()
        throws DfException {
        return document.getString("lifecycle_state_update_user");
    }

    /**
     * Sets the lifecycle_state_update_user attribute.
     *
     */
    public synchronized void setLifecycleStateUpdateUser(String s)
        throws DfException {
        document.setString("lifecycle_state_update_user", s);
    }


    /**
     * Return the content_valid_flag attribute.
     *
     */
    public synchronized boolean getContentValidFlag() throws DfException {
        return document.getBoolean("content_valid_flag");
    }

    /**
     * Sets content_valid_flag.
     *
     */
    public synchronized void setContentValidFlag(boolean s)
        throws DfException {
        document.setBoolean("content_valid_flag", s);
    }


    /**
     * Returns whether or not this document can be previewed and turned into a
     * thumbnail. Can be the content or the wrapped component
     *
     */
    public synchronized boolean getIsThumbnailable() throws DfException {
        if (ImageUtils.CanPreviewMedia(document.getString("a_content_type"))) {
            return true;
        }
        return ImageUtils.CanPreviewMedia(document.getString(
                "wrapped_component_format"));
    }

    /**
     * Returns the lifecycle state of this document, or "Superseded" when that
     * state is not among its version labels.
     *
     */
    public synchronized String getDocumentState() throws DfException {
        // A null or empty lifecycle state gives "Invalid state" and logs a stack trace to locate
        // the caller.
        if ((getLifecycleState() == null)
                || (getLifecycleState().length() < 1)) {
            SessionLog.log("Object " + getObjectName()
                + " has an invalid state: lifecycle state is not WIP, IR or FINAL."
                + StringOps.getStackTrace(new DmRepositoryException(
                        "Just to get the stack to find out when this coccurs.")),
                -2, session, getClass().getName());
            return "Invalid state";
        } 
            // Example: lifecycle FINAL with labels {1.0, CURRENT} gives Superseded. The comparison
            // ignores case.
            boolean labelFound = StringOps.inArrayIgnoreCase(getVersionLabel(),
                    getLifecycleState());     
            if (!labelFound) {
                return "Superseded";
            } 
                return getLifecycleState();
            
    }

    /**
     * Returns the disclosure_level attribute.
     *
     */
    public synchronized String getDisclosureLevel() throws DfException {
        return document.getString("disclosure_level");
    }

    /**
     * Set's the disclosure_level attribute.
     *
     */
    public synchronized void setDisclosureLevel(String s)
        throws DfException, DmRepositoryException, ValidationException {
        String currentVal = getDisclosureLevel();
        if (!StringOps.compareStrings(currentVal, s)) {
            // Refused only for a FINAL object whose CMG has its DL flag set.
            if (getCanUpdateDL()) {
                //ok
            } else {
                throw new DmRepositoryException("Disclosure Level can't be changed on this FINAL version of the document");
            }
            validator.validateDisclosureLevel(session, s);
            document.setString("disclosure_level", s);
            String from = "not specified";
            String to = "not specified";
            if ((currentVal != null) && (currentVal.length() > 0)) {
                from = currentVal;
            }
            if ((s != null) && (s.length() > 0)) {
                to = s;
            }
            eventLogDescription += "Disclosure Level updated from " + from
                + " to " + to + ". ";
            if (getLifecycleState().equals("FINAL")) {
                notifyPropertiesChange = true;
            }
        }
    }

    /**
     * Returns the r_version_label attribute.
     *
     */
    public synchronized String[] getVersionLabel() throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document, "r_version_label");
    }
    
    /**
     * The CMG identifier attached to the document.
     */
    public synchronized String getCmgId() throws DfException {
        return document.getString("cmg_id");
    }


    public synchronized void setCmgId(String s)
        throws DfException {
        // "CMG updated. " is appended on every call, whether or not the value changed.
        document.setString("cmg_id", s);

        eventLogDescription += "CMG updated. ";
    }

    /**
     * The display_info attribute.
     *
     */
    public synchronized String getDisplayInfo() throws DfException {
        return document.getString("display_info");
    }


    protected synchronized void setDisplayInfo(String s) throws DfException {
        document.setString("display_info", s);
    }

    /**
     * Returns the display info of the collection.
     *
     */
    public synchronized String getCollectionDisplayInfo() throws DfException {
        return collectionObject.getCollectionDisplayInfo();
    }


    /**
     * Returns the instance_key instance property. A secondary key used to find objects.
     *
     */
    public synchronized String getInstanceKey() throws DfException, DmRepositoryException {
        return document.getString("instance_key");
    }

    /**
     * Sets the instance_key instance property.
     *
     */
    protected synchronized void setInstanceKey(String s) throws DfException {
           document.setString("instance_key", s);
    }


    /**
     * Sets the display info of the collection.
     *
     */
    public synchronized void setCollectionDisplayInfo(String s)
        throws DfException {
        collectionObject.setCollectionDisplayInfo(s);
    }

    /**
     * Returns the cmg name. This method is used to get the names of the CMG,
     * for use in display information.
     *
     */
    public synchronized String getCmgName() throws DfException, DmRepositoryException {
        String cmgName = cmgBean.getCmgName();

        // An empty or null name raises a NullPointerException carrying the logged text, rather
        // than a checked exception.
        if ((cmgName == null) || cmgName.equals("")) {
            throw new NullPointerException(SessionLog.log(
                    "Failed in getCmgName()", -2, session,
                    getClass().getName()));
        } 
            return cmgName;
        
    }


    /**
     * Returns the cmg acronym. This method is used to get the acronym of the CMG,
     * for use in display information.
     *
     */
    public synchronized String getCmgAcronym() throws DfException, DmRepositoryException {
        String cmgAcronym = cmgBean.getAcronym();

        // Same handling as getCmgName, for the acronym.
        if ((cmgAcronym == null) || cmgAcronym.equals("")) {
            throw new NullPointerException(SessionLog.log(
                    "Failed in getCmgAcronym()", -2, session,
                    getClass().getName()));
        } 
            return cmgAcronym;
        
    }

    /**
     * Returns the members group property.
     *
     */
    public synchronized String getCmgMemberGroup() throws DfException, DmRepositoryException {
        return cmgBean.getMemberGroupName();
    }

    /**
     * Returns the members of the CMG member group.
     *
     */
    public synchronized String[] getCmgGroupMembers() throws DfException, DmRepositoryException {
        return AdminUtils.getGroupMembers(session, getCmgMemberGroup());
    }

    /**
     * Returns the cmg private documents flag.
     *
     */
    public synchronized boolean getCmgPrivateDocumentFlag() throws DfException, DmRepositoryException {
        return cmgBean.getPrivateDocumentFlag();
    }

    /**
     * Returns the col_id attribute.
     *
     */
    public synchronized String getColId() throws DfException {
        return document.getString("col_id");
    }

    /**
     * Sets the col_id attribute.
     *
     */
    protected synchronized void setColId(String s) throws DfException {
        document.setString("col_id", s);
    }

    /**
     * Returns the Source Id.
     *
     */
    public synchronized String getSourceId() throws DfException {
        return document.getString("source_id");
    }

    public synchronized void setSourceId(String s)
        throws DfException {
        document.setString("source_id", s);
    }

    /**
     * Returns the date on which the properties of the CBaseObject were changed.
     *
     */
    public synchronized Date getPropertyUpdateDate() throws DfException {
        Date d = document.getTime("property_update_date").getDate();

        return d;
    }

    public synchronized void setPropertyUpdateDate(Date d)
        throws DfException {
        document.setTime("property_update_date",
                         (d == null) ? (null)
                                     : (new DfTime(DFCNiceDate.format(d),
                                                   "yyyy/mm/dd hh:mi:ss")));
    }

    /**
     * Returns the username of the user who last changed the atributes of the
     * CBaseObject.
     *
     */
    public synchronized String getPropertyUpdateUser() throws DfException {
        return document.getString("property_update_user");
    }

    public synchronized void setPropertyUpdateUser(String s)
        throws DfException {
        document.setString("property_update_user", s);
    }

    /**
     * Returns the date on which the content of the CBaseObject were changed.
     *
     */
    public synchronized Date getContentUpdateDate() throws DfException {
        Date d = document.getTime("content_update_date").getDate();

        return d;
    }

    public synchronized void setContentUpdateDate(Date d)
        throws DfException {
        document.setTime("content_update_date",
                         (d == null) ? (null)
                                     : (new DfTime(DFCNiceDate.format(d),
                                                   "yyyy/mm/dd hh:mi:ss")));
        contentTouched();
    }

    /**
     * Returns the username of the user who last changed the content of the
     * CBaseObject.
     *
     */
    public synchronized String getContentUpdateUser() throws DfException {
        return document.getString("content_update_user");
    }

    public synchronized void setContentUpdateUser(String s)
        throws DfException {
        document.setString("content_update_user", s);
    }

    public synchronized int getDpiResolution() throws DfException {
        return document.getInt("dpi_resolution");
    }

    public synchronized void setDpiResolution(int i) throws DfException {
        // The numbers are compared as text, so writing and logging happen only when the value
        // differs; setPixelHeight and setPixelWidth follow the same pattern.
        if (!StringOps.compareStrings(String.valueOf(getDpiResolution()),
                    String.valueOf(i))) {
            document.setInt("dpi_resolution", i);
            eventLogDescription += "Resolution updated. ";
        }
    }

    public synchronized int getPixelHeight() throws DfException {
        return document.getInt("pixel_height");
    }

    public synchronized void setPixelHeight(int i) throws DfException {
        if (!StringOps.compareStrings(String.valueOf(getPixelHeight()),
                    String.valueOf(i))) {
            document.setInt("pixel_height", i);
            eventLogDescription += "Height updated. ";
        }
    }

    public synchronized int getPixelWidth() throws DfException {
        return document.getInt("pixel_width");
    }

    public synchronized void setPixelWidth(int i) throws DfException {
        if (!StringOps.compareStrings(String.valueOf(getPixelWidth()),
                    String.valueOf(i))) {
            document.setInt("pixel_width", i);
            eventLogDescription += "Width updated. ";
        }
    }

    /**
     * Returns the image background value.
     *
     */
    public synchronized String getBackground() throws DfException {
        return document.getString("background");
    }

    public synchronized void setBackground(String s)
        throws DfException, ValidationException, DmRepositoryException {
        if (!StringOps.compareStrings(getBackground(), s)) {
            // Allowed only for objects with a non-zero pixel height or width. The validator must
            // be a CLibraryDocValidator, otherwise the cast below throws ClassCastException.
            if (getCanDisplayFormat()) {
                //ok
            } else {
                SessionLog.log("Background only applies to images or wrappers that contain an image",
                    -2, session, getClass().getName());
                throw new DmRepositoryException("Background only applies to images or wrappers that contain an image.");
            }
            ((CLibraryDocValidator) validator).validateBackground(session, s);

            document.setString("background", s);
            eventLogDescription += "Background updated. ";
        }
    }

    /**
     * Returns the image orientation value.
     *
     */
    public synchronized String getOrientation() throws DfException {
        return document.getString("orientation");
    }

    public synchronized void setOrientation(String s)
        throws DfException, ValidationException, DmRepositoryException {
        if (!StringOps.compareStrings(getOrientation(), s)) {
            // Same dimension test and validator cast as setBackground.
            if (getCanDisplayFormat()) {
                //ok
            } else {
                SessionLog.log("Background only applies to images or wrappers that contain an image",
                    -2, session, getClass().getName());
                throw new DmRepositoryException("Background only applies to images or wrappers that contain an image.");
            }
            ((CLibraryDocValidator) validator).validateOrientation(session, s);

            document.setString("orientation", s);
            eventLogDescription += "Orientation updated. ";
        }
    }

    /**
     * Returns the image wrapped component format
     *
     */
    public synchronized String getWrappedComponentFormat()
        throws DfException {
        return document.getString("wrapped_component_format");
    }

    public synchronized void setWrappedComponentFormat(String s)
        throws DfException {
        document.setString("wrapped_component_format", s);
    }

    /**
     * @return  whether the content has pixel related things like width, height
     *         .
     *
     */
    public boolean getCanDisplayFormat() throws DfException {
        // A non-zero height or width is what this class treats as having a displayable image
        // format.
        return ((getPixelHeight() != 0) || (getPixelWidth() != 0));
    }

    /**
     * @return The image file format.
     *
     */
    public String getImageFormat() throws DfException {
        String format = getContentType();

        // Example: content type jpeg with wrapped format png gives "jpeg(png)". An empty wrapped
        // format still appends "()"; only null leaves the type alone.
        if (getWrappedComponentFormat() != null) {
            format += "(" + getWrappedComponentFormat() + ")";
        }

        return format;
    }

    /**
     * @return whether the document has a wrapped component format.
     *
     */
    public boolean getIsWrapper() throws DfException {
        String wrappedFormat = document.getString("wrapped_component_format");
        if ((wrappedFormat != null) && (wrappedFormat.length() > 0)) {
            return true;
        }
        return false;  
    }


    public synchronized Vector getComponents()
        throws DfException, DmRepositoryException {
        // Loaded once; later calls return the same vector until components is set back to null.
        if (components == null) {
            loadComponents();
        }

        return components;
    }

    public synchronized Vector getParents()
        throws DmRepositoryException, DfException {
        if(parents == null) {
         // Depth 0 makes this object the first entry of the vector.
         loadParents(0,getObjectId(),getVersionLabel(),getChronicleId(),getColId());
        }
        return parents;
    }

    /**
     * Returns all parents of the document.
     *
     */
    public synchronized Vector getAllParents()
        throws DmRepositoryException, DfException {
        if(parents == null) {
            // A null firstLevelParentType lets each direct parent's own mode become the type its
            // ancestors inherit.
            loadAllParents(0,getObjectId(),getVersionLabel(),getChronicleId(),getColId(),null);
           }
           return parents;
 
      }

    public Vector getRenditions() throws DfException, DmRepositoryException {
        // loadComponents also replaces this cache when components are loaded.
        if (renditions == null) {
            loadRenditions();
        }

        return renditions;
    }

	/**
	 * @return Returns the documentRelations.
	 */
	public Vector getDocumentRelations() throws DfException, DmRepositoryException {
		if (documentRelations == null) {
			loadDocumentRelations();
		}
		return documentRelations;
	}

	/**
	 * @return Returns the documentNotifications.
	 */
	public Vector getDocumentNotifications() throws DfException, DmRepositoryException {
		if (documentNotifications == null) {
			loadDocumentNotifications();
		}
		return documentNotifications;
	}

	protected int getPermit(String versionObjectId) throws DfException {
		return DocbaseUtils.getPermit(this.session, versionObjectId);
	}

	/**
	 * Indicates if a document can be edited
	 */
	public synchronized boolean getCanEdit() throws DfException, DmRepositoryException {
		// All three must hold: a permit above 5 on this version, membership of the CMG member
		// group, and a document state other than Superseded.
		return (getPermit(this.document.getObjectId().toString()) > 5
				&& DocbaseUtils.isUserInGroup(this.session, this.cmgBean.getMemberGroupName(),
						knownGroupsUserBelongsTo, knownGroupsUserDoesNotBelongTo) && !getDocumentState().equals(
				"Superseded"));
	}

	/**
	 * The CBaseObject version of this property returns false.
	 */
	public synchronized boolean getCanAddRendition() throws DfException, DmRepositoryException {
		return false;
	}

	/**
	 * Indicates if the properties can be edited
	 */
	public synchronized boolean getCanEditOriginalProperties() throws DfException, DmRepositoryException {
		// Not for Import Queue objects; otherwise open to CMG managers and to the CMG owner.
		return (!getIsImportQueue() && (isUserInGroupManager() || this.cmgBean.getOwnerName().equals(
				this.session.getLoginUserName())));
	}

	/**
	 * Indicates if the DL can be updated
	 */
	public synchronized boolean getCanUpdateDL() throws DfException, DmRepositoryException {
		// False only for a FINAL object whose CMG has its DL flag set.
		if (getLifecycleState().equals("FINAL") && this.cmgBean.getDlFlag()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Indicates if Language and Version Label can be edited
	 */
	public synchronized boolean getCanUpdateLanguageVLabel() throws DfException, DmRepositoryException {
		if (StringOps.prefixInArray(getVersionLabel(), "1.")
				&& StringOps.inArray(getVersionLabel(), "CURRENT")
				&& !StringOps.inArray(getVersionLabel(), "FINAL")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Indicates if Title can be edited
	 */
	public synchronized boolean getCanEditTitle() throws DfException {
		return !getContentType().equals("xml");
	}


	/**
	 * Indicates if CMG data can be updated
	 */
	public synchronized boolean getCanUpdateCMG() throws DfException, DmRepositoryException {
		boolean canUpdateCMG = true;
		// True only for a CURRENT FINAL version, and only for a member of the CMG manager group.
		if (!getLifecycleState().equals("FINAL")) {
			canUpdateCMG = false;
		}
		if (!getIsCurrent()) {
			canUpdateCMG = false;
		}
		if (!isUserInGroupManager()) {
			canUpdateCMG = false;
		}
		return canUpdateCMG;
	}

	/*** Indicates if user can select template ***/
	public synchronized boolean getCanSelectTemplate() throws DfException, DmRepositoryException {
		return false;
	}

	public synchronized boolean getCanCreateWIP() throws DfException, DmRepositoryException {
		return false;
	}

	public synchronized String getTranslationBatchId() throws DfException {
		return this.document.getString("translation_batch_id");
	}

	public synchronized void setTranslationBatchId(String translationBatchId) throws DfException {
		this.document.setString("translation_batch_id", translationBatchId);
	}



	/**
	 * Indicates if the content can be edited. Needed by getCanCheckin,
	 * getCanCheckout, getCanImportFile.
	 */
	public synchronized boolean getCanEditContent() throws DfException, DmRepositoryException {

		// Computed once per instance. Later changes of lifecycle state, permit or owner are not
		// seen until internalCanEditContentChecked is reset.
		if (!this.internalCanEditContentChecked) {
			this.canEditContent = (getLifecycleState().equals("WIP")
					&& getPermit(this.document.getObjectId().toString()) > 5 && getOwnerName()
					.equals(this.session.getLoginUserName()));
			this.internalCanEditContentChecked = true;
		}

		return this.canEditContent;
	}

	public synchronized boolean getCanAddComponent() throws DfException, DmRepositoryException {
		return false;
	}

	/*** Only when can edit content ***/
	public synchronized boolean getCanCheckin() throws DfException, DmRepositoryException {
		// Import Queue objects may be checked in while they have no content yet.
		return (getLifecycleState().equals("WIP") && (getContentSize() > 0 || getIsImportQueue()) && getCanEditContent());
	}

	public synchronized boolean getCanSwitchComponents() throws DfException, DmRepositoryException {
		return (getCanEditComponents() && getLifecycleState().equals("WIP")
				&& getContentSize() > 0 && getOwnerName().equals(this.session.getLoginUserName()));
	}

	/*** Indicates if user can export and checkout ***/
	public synchronized boolean getCanCheckout() throws DfException, DmRepositoryException {
		return (getCanEditContent() && getContentSize() > 0);
	}

	/*** Indicates if file can be imported ***/
	public synchronized boolean getCanImportFile() throws DfException, DmRepositoryException {
		// Uses a case-insensitive WIP test and applies only to empty objects that are not from the
		// Import Queue.
		return (getLifecycleState().equalsIgnoreCase("wip") && getContentSize() == 0
				&& !getIsImportQueue() && getCanEditContent());
	}

	/**
	 * Gets the latest version of this chronicle
	 * 
	 * @return objectId of the latest obj.
	 */
	public String getLatest() throws DfException, DmRepositoryException {

		return DocbaseUtils.getLatest(this.session, getChronicleId());
	}

	public boolean getIsCurrent() throws DfException {
		return StringOps.inArray(getVersionLabel(), "CURRENT");
	}

	public boolean getHasPendingComponents() throws DfException, DmRepositoryException {
		// Reflects only what checkCanPromoteToIR has recorded on this instance.
		return this.hasPendingComponents;
	}

	public boolean getHasInvalidContent() throws DfException, DmRepositoryException {
		return this.hasInvalidContent;
	}

	public boolean getIsLocked() throws DfException, DmRepositoryException {
		return this.isLocked;
	}

	public Vector getPendingComponents() {
		return this.pendingComponents;
	}

	/**
	 * Indicates if this object has any other active instances anywhere in the
	 * target repository.
	 */
	public boolean getHasMultipleInstances() throws DfException, DmRepositoryException {
		boolean hasMultipleInstances = false;
		IDfCollection result = null;
		String dql = "";
		int instanceCount = 0;
		// Counts distinct objects that share this col_id, are not versions of this chronicle,
		// carry WIP, IR or FINAL, and are not archived. Example: one other document in the same
		// collection labelled FINAL gives 1, and therefore true.
		dql = "select count(distinct r_object_id) as nb from dm_dbo.c_base_object_view where "
				+ "col_id = '" + dqlLiteral(getColId()) + "' ";
		dql += " and r_object_id not in (select r_object_id from c_base_object (ALL) where i_chronicle_id = '"
				+ dqlLiteral(getChronicleId()) + "') and r_version_label in ('WIP','IR','FINAL') and "
				+ "archived_flag=0 ";
		result = DocbaseUtils.executeQuery(this.session, dql, 0, "Determining if there are other instances");
		try {
			// The count query returns one row, which is read directly.
			result.next();
			instanceCount = result.getInt("nb");
		} catch (Exception e) {
			throw new DmRepositoryException(e.getMessage());
		} finally {
			DocbaseUtils.closeCollection(result);
		}
		if (instanceCount > 0) {
			hasMultipleInstances = true;
		}
		SessionLog.log("Found " + instanceCount + " other active instances of " + getObjectName() + " ( "
				+ getObjectId() + " )", 2, this.session, getClass().getName());
		return hasMultipleInstances;
	}

	/**
	 * Indicates if this object has any other active FINAL instances anywhere in
	 * the target repository.
	 */
	public boolean getHasMultipleFinalInstances() throws DfException, DmRepositoryException {
		boolean hasMultipleFinalInstances = false;
		IDfCollection result = null;
		String dql = "";
		int instanceCount = 0;
		try {
			// Same count as getHasMultipleInstances, restricted to the FINAL label.
			dql = "select count(distinct r_object_id) as nb from dm_dbo.c_base_object_view where "
					+ "col_id = '" + dqlLiteral(getColId()) + "' ";
			dql += " and r_object_id not in (select r_object_id from c_base_object (ALL) where i_chronicle_id = '"
					+ dqlLiteral(getChronicleId()) + "') and r_version_label in ('FINAL') and "
					+ "archived_flag=0 ";
			result = DocbaseUtils.executeQuery(this.session, dql, 0, "Determining if there are other instances");
			result.next();
			instanceCount = result.getInt("nb");
		} catch (Exception e) {
			throw new DmRepositoryException(e.getMessage());
		} finally {
			DocbaseUtils.closeCollection(result);
		}
		if (instanceCount > 0) {
			hasMultipleFinalInstances = true;
		}
		SessionLog.log("Found " + instanceCount + " other FINAL active instances of " + getObjectName() + " ( "
				+ getObjectId() + " )", 2, this.session, getClass().getName());
		return hasMultipleFinalInstances;
	}

	/**
	 * Promotes this object to review (State: IR) based on a top level document
	 * and its language.
	 */
	protected void promoteToIR(CDocument topLevelDoc, String topLevelDocsLanguageCode) throws DfException,
			DmRepositoryException {
		// The quoted chronicle ids of all loaded components are computed once and passed down, so
		// applyRebindingRules skips parents that belong to this same promotion.
		String promotableChronicleIds = getPromotableChronicleIDs();
		internalPromote("IR", promotableChronicleIds, topLevelDoc, topLevelDocsLanguageCode);
	}

	/**
	 * Fully promotes this object to the FINAL state (promotes to IR first,
	 * then to FINAL)
	 */
	protected boolean promoteToFINAL(CDocument topLevelDoc, String topLevelDocsLanguageCode) throws DfException,
			DmRepositoryException {
		String promotableChronicleIds = getPromotableChronicleIDs();
		// Runs the IR pass first so that WIP children reach IR. For IR, internalPromote returns
		// true or throws, since its false returns occur only in the FINAL checks; the result is
		// the FINAL pass's.
		internalPromote("IR", promotableChronicleIds, topLevelDoc, topLevelDocsLanguageCode);
		return internalPromote("FINAL", promotableChronicleIds, topLevelDoc,
				topLevelDocsLanguageCode);

	}

	/**
	 * For an inline, non EN_US object, removes it from the pending component
	 * ids of any translation request extension that references it.
	 */
	protected void removeFromLtPendingList() throws DfException, DmRepositoryException {
		// Only inline objects whose language is not EN_US are looked up.
		if ("INLINE".equals(getOriginalFileName())
				&& !"EN_US".equals(getLanguageCode())) {
			String myId = getObjectId();
			String dql = "select r_object_id from c_lt_request_ext where any "
					+ "pending_components = '" + dqlLiteral(myId) + "'";
			IDfCollection queryResults = DocbaseUtils.executeQuery(this.session, dql, 0,
					"get Translation requests ext ids. (" + getClass().getName() + ")");
			RequestExtBean ext = null;
			try {
				// Each request extension found is loaded, has this id removed from its pending
				// components, and is saved, one after another.
				while (queryResults.next()) {
					ext = RequestExtBean.RequestExtBeanFactoy.constructExistingRequestExt(this.session, queryResults
							.getString("r_object_id"));
					if (ext != null && ext.hasObject()) {
						ext.removePendingComponent(myId);
						ext.save("");
					}
				}
			} finally {
				if (queryResults != null) {
					queryResults.close();
				}
			}
		}

	}

	/**
	 * Promotes this object to toState, after first promoting every child bound to it in
	 * dmr_containment. It returns true when the object is already there or the promotion succeeds,
	 * and false when a FINAL language or translation check fails; the reason is then stored on the
	 * top-level document. After the children, this object is labelled, saved and logged, the
	 * parents of its previous toState version are rebound, and its ACL and, for IR, its owner are
	 * changed. Every exception is wrapped.
	 */
	private boolean internalPromote(String toState, String promotableChronicleIds, CDocument topLevelDoc,
			String topLevelDocsLanguageCode) throws DfException, DmRepositoryException {

		IDfCollection results = null;
		String previousVersionObjectId;
		String dql;
		boolean previousVersion;

		// IR is skipped for objects already in IR or FINAL, and FINAL for objects already FINAL;
		// both count as success.
		if (toState.equals("IR")
				&& (getLifecycleState().equals("IR") || getLifecycleState().equals(
						"FINAL"))) {
			SessionLog.log("Exiting promote To IR because the object " + getObjectName() + " is already "
					+ getLifecycleState(), 2, this.session, getClass().getName());
			return true;
		}
		if (toState.equals("FINAL") && getLifecycleState().equals("FINAL")) {
			SessionLog.log("Exiting promote To FINAL because the object " + getObjectName() + " is already "
					+ getLifecycleState(), 2, this.session, getClass().getName());
			return true;
		}
		// IR needs the owner or the user named by the DOCBASE_ADMIN property. FINAL cannot start
		// from WIP.
		if (toState.equals("IR") && !this.session.getLoginUserName().equals(
				this.document.getOwnerName())
				&& !this.session.getLoginUserName().equals(PropertiesLoader.getProperty("DOCBASE_ADMIN"))) {
			throw new DmRepositoryException(SessionLog.log(
					"exiting internalPromote IR because this user does not own this object: "
							+ this.document.getObjectId().toString(), -2, this.session, getClass()
							.getName()));
		} else if (toState.equals("FINAL")
				&& getLifecycleState().equals("WIP")) {
			throw new DmRepositoryException(
					SessionLog.log("exiting internalPromote FINAL because this object is not IR it is still WIP: "
							+ this.document.getObjectId().toString(), -2, this.session, getClass()
							.getName()));
		}

		// Looks up the existing version of this chronicle for toState. Null means there will be
		// nothing to rebind afterwards.
		previousVersionObjectId = DocbaseUtils.getVersion(this.session, getChronicleId(), toState);

		previousVersion = true;
		if (previousVersionObjectId == null) {
			// No previous version of either IR or FINAL versions
			previousVersion = false;
			SessionLog.log("internalPromote() To " + toState + " - there is NO  previous " + toState
					+ " version for object " + getObjectName() + " ID: <" + getObjectId() + ">", 2,
					this.session, getClass().getName());
		} else {
			SessionLog.log("internalPromote() To " + toState + " - objectId of previous " + toState + " version. ID=  <"
					+ previousVersionObjectId + "> for object " + getObjectName(), 2, this.session,
					getClass().getName());
		}
		// Recurse and Promote children first
		dql = "select distinct r_object_id, version_label, component_id from dmr_containment"
				+ " where parent_id = '" + dqlLiteral(getObjectId()) + "' and component_id <> '"
				+ dqlLiteral(getChronicleId()) + "'";
		try {
			// Rows are copied into a list and the collection is closed before the loop, because
			// the loop runs further queries and recursive promotions.
			results = DocbaseUtils.executeQuery(this.session, dql, 3,
					"promoteToIR() looking for direct component containment objects");
			ArrayList resultsList = new ArrayList();
			while (results.next()) {
				String[] rowArray = new String[3];
				rowArray[0] = results.getString("r_object_id");
				rowArray[1] = results.getString("component_id");
				rowArray[2] = results.getString("version_label");
				resultsList.add(rowArray);
			}
			results.close();
			Iterator listItr = resultsList.iterator();
			while (listItr.hasNext()) {
				String[] rowArray = (String[]) listItr.next();
				String containmentObjectId = rowArray[0];
				String componentId = rowArray[1];
				String versionLabel = rowArray[2];
				CBaseObject componentAsBaseObject;
				// The child is resolved by chronicle id and bound label over all versions. A child
				// that cannot be resolved aborts the promotion.
				IDfId childId = DocbaseUtils.getIdByQualification(this.session, " c_base_object (ALL) where i_chronicle_id = '"
						+ dqlLiteral(componentId) + "' and any r_version_label = '" + dqlLiteral(versionLabel) + "'",
						"Query to get an object given its chronicle_id and r_version_label");
				if (childId.isNull()) {
					throw new DmRepositoryException(SessionLog.log("internalPromote() to " + toState
							+ " - component of " + getObjectName()
							+ " referenced in containment by component id <" + componentId
							+ "> cannot be found", -2, this.session, getClass().getName()));
				} else {
					componentAsBaseObject = CBaseObjectCreator.constructExistingCBaseObject(this.session, childId
							.toString());
				}

				// A wrapper takes the format, pixel size and resolution of the child being
				// processed. With several children, the values of the last one processed remain.
				if ("IR".equals(toState) && getWrappedComponentFormat() != null
						&& getWrappedComponentFormat().length() > 0) {
					setWrappedComponentFormat(componentAsBaseObject.getContentType());
					setPixelHeight(componentAsBaseObject.getPixelHeight());
					setPixelWidth(componentAsBaseObject.getPixelWidth());
					setDpiResolution(componentAsBaseObject.getDpiResolution());
					setContentUpdateDate(new Date());
					if (this instanceof CDocument) {
						CDocument cDocument = (CDocument) this;
						// check validity
						try {
							// Validity is recomputed and stored; a ValidationException is only
							// logged, leaving the flag as it was.
							cDocument.setValidFlag(cDocument.checkValidity().isValid);
						} catch (ValidationException e) {
							SessionLog.log("ERROR in internalPromote() to " + toState + ": " + e.getMessage(),
									-2, this.session, getClass().getName());
						}
						if (!cDocument.getValidFlag()) {
							SessionLog.log("internalPromote() to " + toState
									+ ": content_valid_flag is set to false for parent object: "
									+ cDocument.getObjectName(), -2, this.session, "CBaseObject");
						}
						cDocument.save();
					}
				}

				// For FINAL, XML children must share this object's language, and a translated
				// object may not contain an untranslated XML child.
				if ("FINAL".equals(toState)
						&& componentAsBaseObject.getContentType().equalsIgnoreCase("xml")) {
					if (!StringOps.compareStrings(componentAsBaseObject.getLanguageCode(), getLanguageCode())) {
						String errMsg = "This document can not be promoted to FINAL: it contains at least one XML component in a wrong language ("
								+ componentAsBaseObject.getObjectName() + ")";
						SessionLog.log(errMsg, -2, this.session, getClass().getName());
						// The message goes on this object when it is the top-level document,
						// otherwise on topLevelDoc. The cast expects a top-level object to be a
						// CDocument.
						if (this.objectId.equals(topLevelDoc.getObjectId())) {
							((CDocument) this).canNotCompleteWfErrorMsg = errMsg;
							return false;
						} else {
							topLevelDoc.canNotCompleteWfErrorMsg = errMsg;
							return false;
						}
					} else if (getIsTranslationFlag() && !componentAsBaseObject.getIsTranslationFlag()) {
						if (this.objectId.equals(topLevelDoc.getObjectId())) {
							String errMsg = "This translated document can not be promoted to FINAL: it contains at least one non tanslated XML component ("
									+ componentAsBaseObject.getObjectName() + ")";
							SessionLog.log(errMsg, -2, this.session, getClass().getName());
							((CDocument) this).canNotCompleteWfErrorMsg = errMsg;
							return false;
						} else {
							String errMsg = "This document can not be promoted to FINAL: it contains at least one translated XML component which has a non translated XML component ("
									+ componentAsBaseObject.getObjectName() + ")";
							SessionLog.log(errMsg, -2, this.session, getClass().getName());
							topLevelDoc.canNotCompleteWfErrorMsg = errMsg;
							return false;
						}
					}
				}

				SessionLog.log("internalPromote() to " + toState + " - recursive call to internalPromote() on "
						+ componentAsBaseObject.getObjectName() + " which is a component of " + getObjectName(),
						2, this.session, getClass().getName());

				// The child shares this object's reboundParents, so parents rebound during the
				// child's promotion are reused instead of being versioned again.
				componentAsBaseObject.reboundParents = this.reboundParents;
				if (!componentAsBaseObject.internalPromote(toState, promotableChronicleIds, topLevelDoc,
						topLevelDocsLanguageCode)) {
					// this component can not be promoted
					return false;
				}

				// if the content update date of the component
				// is later, we update the date of the parent
				if (componentAsBaseObject.getContentUpdateDate() != null) {
					if (toState.equals("IR")) {
						// Example: a child updated after the parent pushes its later date onto the
						// parent, which is saved at once.
						if (componentAsBaseObject.getContentUpdateDate().after(getContentUpdateDate())) {
							setContentUpdateDate(componentAsBaseObject.getContentUpdateDate());
							this.document.save();
						}
					}
				}

				// The containment is pinned to the child's implicit label, for example changing
				// from WIP to 1.3, so the parent keeps pointing at the promoted version.
				if ("IR".equals(toState)) {
					IDfContainment containment = (IDfContainment) this.session.getObject(new DfId(containmentObjectId));
					containment.setString("version_label", componentAsBaseObject
							.getImplicitVersionLabel());
					containment.save();
				}
			}
			SessionLog.log("internalPromote() to " + toState + " - Finished processing child objects of this parent: "
					+ getObjectName(), 2, this.session, getClass().getName());

			// if this is a non-XML object that can not be thumbnailed (image or
			// text)
			// we need to make sure that its langauge is the same as the one of
			// the topLevelDoc
			// but only when we promote to IR
			if (!(this instanceof CDocument) && "IR".equals(toState)
					&& !getIsThumbnailable() && getImplicitVersionLabel().startsWith("1.") && !"xpr".equals(getContentType())) {
				// Written without a save of its own; the save after marking below persists it
				// together with the new state.
				this.document.setString("language_code", topLevelDocsLanguageCode);
				EventLog.insert(this.session, getChronicleId(), getObjectId(), getObjectName(),
						getImplicitVersionLabel(), "OBJPROPRTUPD", "Language set to "
								+ ConcentraUtils.getNiceLanguage(topLevelDocsLanguageCode) + " on component during promote to IR",
						null, null);
			}

			// Finished recursing so mark and save this level
			this.document.mark(toState);
			// Label and lifecycle_state are set together, so getDocumentState reports the new
			// state.
			this.document.setString("lifecycle_state", toState);
			setLifecycleStateUpdateDate(new Date());
			setLifecycleStateUpdateUser(this.session.getLoginUserName());
			this.document.save();
			SessionLog.log("internalPromote() to " + toState + ". Changed state to " + toState + " of object: "
					+ getObjectName() + " with ID: <" + getObjectId() + ">", 2, this.session, getClass()
					.getName());
			// Log the event
			if ("IR".equals(toState)) {
				EventLog.insert(this.session, getChronicleId(), getObjectId(), getObjectName(),
						getImplicitVersionLabel(), "OBJPRMTIR",
						"Version promoted to In Review", null, null);
			} else {
				// Only the FINAL path removes this object from translation request pending lists.
				removeFromLtPendingList();
				EventLog.insert(this.session, getChronicleId(), getObjectId(), getObjectName(),
						getImplicitVersionLabel(), "OBJPRMTFINAL", "Version promoted to FINAL",
						null, null);
			}
			// Runs only when an earlier version of this chronicle holds toState; its parents are
			// then moved over to the new version.
			if (previousVersion) {
				// get object "belonging to the previousVersionObjectId"
				IDfDocument idfDocumentPreviousVersion = (IDfDocument) DocbaseUtils
						.getObjectByQualification(
								this.session,
								" c_base_object (ALL) where r_object_id = '" + dqlLiteral(previousVersionObjectId) + "' ",
								"Query to get the previous ... version of the current doc");
				String previousVersionImplicitLabel = "";
				if (idfDocumentPreviousVersion == null) {
					String errMsg = "Application error in promoteToIR() - failed to find previous " + toState
							+ " version with id: <" + previousVersionObjectId + " - cannot complete rebinding for object: <"
							+ this.document.getObjectId().getId() + ">";
					throw new DmRepositoryException(SessionLog.log(errMsg, -2, this.session, getClass()
							.getName()));
				} else {
					previousVersionImplicitLabel = idfDocumentPreviousVersion.getImplicitVersionLabel();
				}
				SessionLog.log("promoteTo" + toState + ": previousVersionImplicitLabel: "
						+ previousVersionImplicitLabel, 2, this.session, getClass().getName());
				applyRebindingRules(toState, previousVersionImplicitLabel, promotableChronicleIds);
				// fetch(null) reloads this document and its collection after rebinding has worked
				// on other objects.
				fetch(null);
			} else {
				SessionLog.log("internalPromote() to " + toState + " - there are no previous " + toState
						+ " versions of this object", 2, this.session, getClass().getName());
			}

			// promotion happens successfully -> changes owner and acl
			String cmgAdministrator = this.cmgBean.getOwnerName();
			// The ACL switches to <acronym>_<state>. On IR the owner also becomes the CMG owner,
			// so the author no longer owns the object once review starts.
			assignACL(toState);
			if ("IR".equals(toState)) {
				// Only assign owner if relating to IR.
				this.document.setOwnerName(cmgAdministrator);
			}
			this.document.save();
		} catch (Exception e) {
			throw new DmRepositoryException(SessionLog.log("Failed in internalPromote()" + e.getMessage(),
					-2, this.session, getClass().getName()));
		} finally {
			DocbaseUtils.closeCollection(results);
		}
		return true;
	}

	/**
	 * Renders a value for use inside a quoted DQL string literal.
	 */
	private static String dqlLiteral(Object value) {
		// Java picks the String overload for String arguments, so this version is reached only for
		// other argument types. A null becomes the text "null" before quotes are doubled.
		return String.valueOf(value).replace("'", "''");
	}

    // *************************************************************
    //
    //            Rebinding of parent objects
    //
    // *************************************************************

    /**
     * Apply the parent rebinding rules.
     *
     * @param newState the new state (e.g. IR) in which this child is going
     * @param previousVersionImplicitLabel the previous implicit version label of this child
     * @param promotableChronicleIds the list of chronicle ids, as used in a DQL IN clause, that will be promoted and should not be rebound
     */
    protected void applyRebindingRules(String newState, String previousVersionImplicitLabel, String promotableChronicleIds)
        throws DmRepositoryException, DfException {
        String        thisObjectID          = getObjectId();
        String        thisChronicleID       = getChronicleId();
        String        thisObjectName        = getObjectName();
        String        thisImplicitVersionlabel = getImplicitVersionLabel();
        String        thisCmgID            = getCmgId();
        SessionLog.log( "ApplyRebindingRules() for object: " + thisObjectName + " with ID: <" + thisObjectID + ">",
                        2, session, getClass().getName() );

        SessionLog.log("ApplyRebindingRules() newState: " + newState + " - " +
                "newVersionImplicitLabel: <" + thisImplicitVersionlabel + "> - " +
                "previousVersionImplicitLabel: <" + previousVersionImplicitLabel + ">",
                2, session, getClass().getName());

        // Selects parents containing this chronicle that are not part of the promotion; the inner
        // check reads c_base_object without (all). For IR the parents must be in the same CMG, in
        // IR and labelled IR; for FINAL they need an IR or FINAL label.
        String dql = "select distinct parent_id, i_chronicle_id, version_label from dmr_containment, c_base_object (all) b";
        // promotableChronicleIds is pasted in as an IN list such as 'c1','c2', in the form
        // produced by getPromotableChronicleIDs.
        dql += " where component_id = '" + thisChronicleID + "' and b.i_chronicle_id not in (" + promotableChronicleIds + ")";
        dql += " and b.r_object_id  IN ( select cb.r_object_id from  c_base_object cb, dmr_containment d where";
        dql += " d.component_id = '" + thisChronicleID + "' and cb.r_object_id = d.parent_id ) and b.r_object_id = parent_id and";
        if (newState.equals("IR")) {
            dql += " b.cmg_id = '" + thisCmgID + "' and b.lifecycle_state ='IR' and any b.r_version_label = 'IR'";
        } else {
            dql += " (any b.r_version_label = 'IR' or any b.r_version_label = 'FINAL')";
        }
        dql += " order by 1";

        ConcentraAdminSession adminSession = null;
        IDfCollection         results      = null;

        try {
            long start = System.currentTimeMillis();
            // The parents are read through an admin session, which is released in finally.
            adminSession = ConcentraSessionManager.getAdminSession(session);

            results = DocbaseUtils.executeQuery(adminSession, dql, 3,
                                                "applyRebindingRules() retrieving containment objects");

            long end = System.currentTimeMillis();
            SessionLog.log("applyRebindingRules() " + thisObjectName +
                           "Time to execute applyReginding query" + (end - start), 2, session, getClass().getName());
            start = end;
            int count = 0;

            while (results.next()) {
                String parentObjectId          = results.getString("parent_id");
                String parentVersionCurrentlyBound = null;
                // The object itself can appear as its own parent row and is skipped.
                if (thisObjectID.equals(parentObjectId)) {
                    continue;
                }
                count++;
                results.getString("i_chronicle_id");
                parentVersionCurrentlyBound     = results.getString("version_label");
                // A parent bound to a label other than the previous one is still rebound; the
                // difference is only logged.
                if (!previousVersionImplicitLabel.equals(parentVersionCurrentlyBound)) {
                    SessionLog.log("Found an odd parent object which needs to be rebound. Parent Object ID is: <" +
                                   parentObjectId + "> and current binding is " + parentVersionCurrentlyBound,
                                   2, session, getClass().getName());
                } else {
                    SessionLog.log("Found parent object which needs to be rebound. Parent Object ID is: <" +
                                   parentObjectId + ">", 2, session, getClass().getName());
                }

                rebind(adminSession, parentObjectId, parentVersionCurrentlyBound, newState, promotableChronicleIds);
            }

            SessionLog.log("applyRebindingRules() " + thisObjectName + "Time to execute applyReginding query" + (end - start),
                           2, session, getClass().getName());
            if (count == 0) {
                SessionLog.log("applyRebindingRules() " + thisObjectName + " has no parent that needs to be rebound.",
                               2, session, getClass().getName());
            }
            SessionLog.log("applyRebindingRules() finished rebinding to: " + thisObjectName, 2, session, getClass().getName());
            results.close();
        } catch (Exception e) {
            // Failures are only logged, not thrown
            SessionLog.log( "Failed in parent rebinding: " + e.getMessage(), -2, session, getClass().getName() );
        } finally {
            // close session
            adminSession.release();
            // close collections
            DocbaseUtils.closeCollection(results);
        }
    }

    /**
     * Rebind the specified parent object to the current version of this child, creating a new
     * version of the parent where needed.
     *
     * @param adminSession the admin session used to load the parent objects
     * @param parentObjectId the object ID of the parent to rebind
     * @param previousContainmentVersionLabel version label for parent used by child in last containment  (parent's version label in last promote)
     * @param newState the new state (e.g. IR) this parent is going to
     * @param promotableChronicleIds list of chronicle ids that will be promoted  and should not be bound
     */
    protected void rebind(ConcentraAdminSession adminSession, String parentObjectId,
                          String previousContainmentVersionLabel, String newState, String promotableChronicleIds)
        throws DmRepositoryException, DfException {

        IDfCollection results         = null;

        // The parent is loaded through the admin session.
        CBaseObject   currentParent   = CBaseObjectCreator.constructExistingCBaseObject(adminSession, parentObjectId);
        CBaseObject   newParentObject   = null;

        SessionLog.log( "At the beginning of Rebind() - Parent objectId: <" + parentObjectId +
                        "> For component " + getObjectName() + ". Parent : <" + currentParent.getObjectName()
                        + "> Binding: <" + previousContainmentVersionLabel + ">",
                        2, session, getClass().getName() );

        // A parent already rebound in this promotion, with the same chronicle and state, is reused
        // instead of getting yet another version.
        String newParentVersionId = findPreviousReBoundParent(currentParent.getChronicleId(), currentParent.getLifecycleState());
        if (newParentVersionId != null) {
            SessionLog.log("This parent has already been rebound. " +
                           "We will use the existing new version with ID <" + newParentVersionId +
                           ">.", 2, session, getClass().getName());
            if (newParentVersionId.equals(parentObjectId)) {
                newParentObject = currentParent;
            } else {
                newParentObject = CBaseObjectCreator.constructExistingCBaseObject(adminSession, newParentVersionId);
            }
        } else {
            SessionLog.log("This parent has not been rebound yet: need to create a new version.", 2,
                           session, getClass().getName());

            // A FINAL parent gets a new version, or a branch version if it already has descendants
            if ("FINAL".equals(currentParent.getLifecycleState())) {
                // Counts versions whose antecedent is this parent. Zero means it ends its version
                // line, so a normal new version is made; otherwise a branch is made.
                String dql = "select count (*) as nb from c_base_object (all) where i_antecedent_id = '" + currentParent.getObjectId() + "'";
                try {
                    results = DocbaseUtils.executeQuery(adminSession, dql, 0,
                                                        "Determine whether the parent has direct descendant(s). i.e. is it at the end of a branch / tree ?");

                    int nb = 0;
                    while (results.next()) {
                        nb = results.getInt("nb");
                    }
                    results.close();

                    if (nb == 0) {
                        SessionLog.log("rebind() - this parent: <" + parentObjectId +
                                       "> is at the end of the tree or of a branch version of this object - create normal version",
                                       2, session, getClass().getName());
                        // create a normal new version of the parent.
                        newParentObject = currentParent.createNewVersion(false);
                        newParentVersionId = newParentObject.getObjectId();

                        EventLog.insert(session, newParentObject.getChronicleId(), newParentObject.getObjectId(),
                                        newParentObject.getObjectName(), newParentObject.getImplicitVersionLabel(), "OBJREBOUND",
                                        "New version created to include latest changes in component " + getObjectName(), null, null);

                        // The extra DOCFNLRBOUND and UIDOCREFUPD events are written only for a
                        // non-archived CDocument whose new version is FINAL and labelled FINAL.
                        if ((newParentObject instanceof CDocument) && ("FINAL".equals(newParentObject.getLifecycleState()))
                            && (StringOps.inArray(newParentObject.getVersionLabel(), "FINAL"))
                            && (!((CDocument)newParentObject).getArchivedFlag())) {
                            EventLog.insert(session, newParentObject.getChronicleId(), newParentObject.getObjectId(),
                                            newParentObject.getObjectName(), newParentObject.getImplicitVersionLabel(), "DOCFNLRBOUND",
                                            "New version created of final document to include latest changes in component " + getObjectName(), null, null);

                            EventLog.insert(session, newParentObject.getChronicleId(), newParentObject.getObjectId(),
                                            newParentObject.getObjectName(), newParentObject.getImplicitVersionLabel(), "UIDOCREFUPD",
                                            "New version created of final document to include latest changes in component " + getObjectName(), null, null);
                        }
                    } else {
                        SessionLog.log("rebind() - this parent: <" + parentObjectId + "> is not the latest so must create a branch version",
                                       2, session, getClass().getName());
                        // create a branch off this parent
                        newParentObject = currentParent.createNewVersion(true);
                        newParentVersionId = newParentObject.getObjectId();


                        EventLog.insert(session, newParentObject.getChronicleId(), newParentObject.getObjectId(),
                                        newParentObject.getObjectName(), newParentObject.getImplicitVersionLabel(), "OBJREBOUND",
                                        "New branch version created to include latest changes in component " + getObjectName(), null, null);

                        if ((newParentObject instanceof CDocument) && ("FINAL".equals(newParentObject.getLifecycleState()))
                            && (StringOps.inArray(newParentObject.getVersionLabel(), "FINAL"))
                            && (!((CDocument)newParentObject).getArchivedFlag())) {
                            EventLog.insert(session, newParentObject.getChronicleId(), newParentObject.getObjectId(),
                                            newParentObject.getObjectName(), newParentObject.getImplicitVersionLabel(), "DOCFNLRBOUND",
                                            "New branch version created of final document to include latest changes in component " + getObjectName(), null, null);

                            EventLog.insert(session, newParentObject.getChronicleId(), newParentObject.getObjectId(),
                                            newParentObject.getObjectName(), newParentObject.getImplicitVersionLabel(), "UIDOCREFUPD",
                                            "New version created of final document to include latest changes in component " + getObjectName(), null, null);
                        }
                    }
                } catch (Exception e) {
                    throw new DmRepositoryException(SessionLog.log("failed to determine " +
                                                                   "whether the parent has direct descendant(s) because of error:" + e.getMessage(),
                                                                   -2, session, getClass().getName()));
                } finally {
                    DocbaseUtils.closeCollection(results);
                }

                // If the currentParent is still IR and the Newparentobject has been versioned,
                // we wipe out all of the wf components
                if ((currentParent.getLifecycleState().equals("IR")) && (currentParent instanceof CDocument)) {
                    ((CDocument)currentParent).resetWorkflowProperties();
                }
            } else { // parent is IR
                SessionLog.log("rebind() - parent: <" + currentParent.getObjectId() +
                               "> is IR so just update it, do not create a new version",
                               2, session, getClass().getName());
                // An IR parent is changed in place, and only an OBJREBOUND event is written.
                newParentObject = currentParent;
                newParentVersionId = newParentObject.getObjectId();
                EventLog.insert(session, newParentObject.getChronicleId(), newParentObject.getObjectId(),
                                newParentObject.getObjectName(), newParentObject.getImplicitVersionLabel(), "OBJREBOUND",
                                "IR updated to include latest changes in component " + getObjectName(), null, null);
            }
            // Push the new version of the rebound parent onto the vector we have
            reboundParents.add(new ReBoundParentInfo(newParentObject.getChronicleId(),
                                                     newParentObject.getLifecycleState(), newParentObject.getObjectId()));

            // Now, apply parent rebinding of this new parent
            newParentObject.reboundParents = reboundParents;
            // The new parent's own parents are rebound next, using the old parent's implicit label
            // as the label to move from, so the change ripples up the tree.
            newParentObject.applyRebindingRules(newState,
                                                currentParent.getImplicitVersionLabel(), promotableChronicleIds);
            // Since this new version has a shiny new vector, we have to re-acquire
            reboundParents = newParentObject.reboundParents;
        }

        if (newParentObject == null) {
            throw new DmRepositoryException(SessionLog.log(
                                                "Application error in rebind() - did not create a new version of parent object: <" +
                                                parentObjectId + ">", -2, session, getClass().getName()));
        }

        ///////////////////////////////////////////////////////////
        // New parent object has been created.
        // Get all containment objects for this parent object
        ///////////////////////////////////////////////////////////
        String dql = "select distinct r_object_id, version_label from dmr_containment where parent_id = '" + newParentVersionId + "' ";
        // Containment rows from the new parent version to this chronicle; each one is relabelled
        // below.
        dql += "and component_id = '" + getChronicleId() + "'";

        try {
            results = DocbaseUtils.executeQuery(session, dql, 0,
                                                "rebind() retrieving containment object of the new parent and the child WITH a given version label");

            int count = 0;
            // Each binding is switched to this object's implicit label, for example from 1.2 to
            // 1.3. The parent is saved with a new content update date and user. A wrapper parent
            // also takes this object's format, size and resolution and has its validity
            // recomputed.
            while (results.next()) {
                IDfContainment newContainment =
                    (IDfContainment)session.getObject(new DfId(results.getString("r_object_id")));
                if (newContainment == null) {
                    throw new DmRepositoryException(SessionLog.log("rebind() - unable to find containment object " +
                                                                   "and therefore unable to rebind parent object: <" +
                                                                   parentObjectId + ">",
                                                                   -2, session, getClass().getName()));
                }
                SessionLog.log("Found contaiment id <" + results.getString("r_object_id") +
                               ">, now changing the version label from " +
                               previousContainmentVersionLabel + " to " + getImplicitVersionLabel(),
                               2, session, getClass().getName());

                // Now modify version label and save
                newContainment.setString("version_label", getImplicitVersionLabel());
                newContainment.save();

                if (newParentObject.getWrappedComponentFormat() != null &&
                    newParentObject.getWrappedComponentFormat().length() > 0) {
                    newParentObject.setWrappedComponentFormat(getContentType());
                    newParentObject.setPixelWidth(getPixelWidth());
                    newParentObject.setPixelHeight(getPixelHeight());
                    newParentObject.setDpiResolution(getDpiResolution());

                    // new version so set content valid flag
                    if (newParentObject instanceof CDocument) {
                        CDocument cDocument = (CDocument)newParentObject;
                        try {
                            cDocument.setValidFlag(cDocument.checkValidity().isValid);
                        } catch (ValidationException e) {
                            SessionLog.log("ERROR in Promote To " + newState + ": "+ e.getMessage(), -2, session, getClass().getName());
                        }
                        if (cDocument.getValidFlag() == false) {
                            SessionLog.log("Promote To " + newState + ": " + "content_valid_flag is set to false for parent object: " + cDocument.getObjectName(),
                                           -2, session, "CBaseObject");
                        }
                    }
                }
                newParentObject.setContentUpdateDate(new Date());
                newParentObject.setContentUpdateUser(session.getLoginUserName());
                newParentObject.save();

                if (++count > 1) {
                    SessionLog.log("rebind() - more than one occurrence of this child in this parent - #" + count,
                                   2, session, getClass().getName());
                }
            }
            results.close();
            SessionLog.log( "End of rebind() - for component " + getObjectName() + ". Parent = " + currentParent.getObjectName(),
                            2, session, getClass().getName());
        } catch (Exception e) {
            throw new DmRepositoryException( SessionLog.log( "Unable to rebind because of error: " + e.getMessage(),
                                                             -2, session, getClass().getName() ));
        } finally {
            DocbaseUtils.closeCollection(results);
        }
    }

    /**
     * Entry of reboundParents: a parent's chronicle and lifecycle state at rebinding time, and the
     * id of the version that now carries the rebinding.
     */
    protected class ReBoundParentInfo {
        public String parentChronicleId;
        public String parentLifeCycleState;
        public String parentAlreadyBranchedObjectId;

        ReBoundParentInfo(String chronicleId, String lifeCycleState, String alreadyBranchedObjectId) {
            parentChronicleId = chronicleId;
            parentLifeCycleState = lifeCycleState;
            parentAlreadyBranchedObjectId = alreadyBranchedObjectId;
        }
    }

    /**
     * Finds the object id of a parent already rebound with the given chronicle id
     * and lifecycle state.
     *
     * @param parChron chronicle id of the parent
     * @param parState lifecycle state of the parent
     * @return the object id of the rebound parent, or null if none was found
     */
    private String findPreviousReBoundParent(String parChron, String parState) {
        // Linear scan; the first entry matching both chronicle and state wins.
        Iterator itr = reboundParents.iterator();

        while (itr.hasNext()) {
            ReBoundParentInfo myPar = (ReBoundParentInfo)itr.next();
            // Compare parChronicleId to parChron and parLifeCycleState to parState
            if (myPar.parentChronicleId.equals(parChron) && myPar.parentLifeCycleState.equals(parState)) {
                return myPar.parentAlreadyBranchedObjectId;
            }
        }
        return null;
    }

    /**
     * Checks to see if any of the Document's property has VdocReferences.
     *
     * @param session current Concentra session
     * @param theObject document to check for VDoc references
     * @return A boolean indicating whether the object has VDoc references
     */
    public boolean hasVdocReferences(ConcentraSession session, IDfDocument theObject)
        throws DfException, DmRepositoryException {
        boolean hasReference = false;
        String dql = "";
        IDfCollection results = null;

        // Containment rows pointing at this chronicle from parents that are not versions of the
        // same chronicle. The session parameter shadows the field.
        dql = "select version_label from dmr_containment where " +
              "component_id='" + theObject.getChronicleId().getId() + "' and ";
        dql += " parent_id not in ( select r_object_id from dm_sysobject (all) " +
                "where i_chronicle_id = '" + theObject.getChronicleId().getId() + "' )";

        try {
            results  = DocbaseUtils.executeQuery(session, dql,
                                                 3, "Looking for hasVdocReferences");
            while (results.next()) {
                String bindingLabel = results.getString("version_label");

                // A null binding label is treated as CURRENT. The result becomes true as soon as
                // one binding names a label this object carries, for example a parent bound to 1.1
                // while the object holds 1.1.
                if (bindingLabel == null) {
                    if (theObject.findString("r_version_label", "CURRENT") > -1) {
                        hasReference = true;
                    }
                } else {
                    if (theObject.findString("r_version_label", bindingLabel) > -1) {
                        hasReference = true;
                    }
                }
            }
            results.close();

            SessionLog.log("hasVdocReferences found - " + theObject.getObjectId().getId() + " that references exist : " + hasReference,
                           2, session, getClass().getName());
        } catch (Exception e) {
            throw new DmRepositoryException(SessionLog.log("Failed to load the VDocReferences because of error: " + e.getMessage(),
                                                           -2, session, getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(results);
        }

        return hasReference;
    }


    /**
     * Lets the collection object of this object delete itself.
     */
    protected void deleteCollection() throws DfException, DmRepositoryException {
        // Let collection object delete itself
        collectionObject.delete();
    }

    protected abstract void deleteObject(String objectId, String versionLabel, boolean deleteAllVersions)
        throws DfException, DmRepositoryException;

    // ---------------------------------------------------------------------------------------------
    /**
     * Tells whether or not this object accepts having no content file at all.
     *
     * @return true if this object accepts having no content file at all checked in
     */
    public abstract boolean getNoContentAccepted() ;

    /**
     * If this object has an associated workflow, checks if the user already belongs to the
     * performers of the object, which means that he has already returned the task.
     *
     * @return true if the user has performed the EditWorkflow function
     */
    public abstract boolean getCanEditWorkflow() throws DfException, DmRepositoryException ;

    /**
     * Tells whether the workflow task of this object can be forwarded to the next task.
     *
     * @return true if the task can be forwarded to the next task
     */
    public abstract boolean getCanForwardToNextTask() throws DfException, DmRepositoryException ;

    // ---------------------------------------------------------------------------------------------
    /**
     * Checks that a user can version this document to become a WIP
     * The checks are:<br>
     * <li>this document is not already WIP</li>
     * <li>this document has a permit of at least 5</li>
     * <li>this document is current</li>
     * <li>this document is not checked out</li>
     * <li>the user is a member of the CMG to which this document belongs</li>
     *
     * @param performerUser the user to check, or null or empty for the login user
     * @return A boolean indicating whether or not the user can version to WIP
     * @throws DfException if trouble connecting to the Docbase
     * @throws DmRepositoryException if the repository cannot be queried
     */
    public boolean canVersionToWIP(String performerUser) throws DfException, DmRepositoryException {
        SessionLog.log( "At the beginning of canVersionToWIP() for object " + getObjectName() + " ID<" + getObjectId() + ">", 2, session, getClass().getName());

        // An object already in WIP cannot be versioned to WIP.
        if (getLifecycleState().equalsIgnoreCase("WIP"))
          return false;

        // Needs to have enough permit to version itself...
        if ( getPermit( document.getObjectId().toString() ) < 5 ) {
            return false;
        }

        if (getIsCurrent() == false)
          return false;

        if ( isCheckedOut() ) {
          SessionLog.log(  "SURPRISE, the document is checked out! by " + getLockOwner() + 
          ", is this a timing issue, or something more serious ? canVersionToWIP = false for object " 
                             + getObjectName() + " id:"  + getObjectId() , -2, session, getClass().getName());
          return false;        
        }        
        // Check the user is indeed a member of the CMG...
        boolean isPerformerUserInGroup;
        // An explicit performer is checked by name, without the cached group vectors. Otherwise
        // the login user is checked with them and named in the log.
        if (performerUser != null && !performerUser.equals("")){
            isPerformerUserInGroup = DocbaseUtils.isUserInGroup(session, cmgBean.getMemberGroupName(), performerUser );
        } else {
            isPerformerUserInGroup = DocbaseUtils.isUserInGroup(session, cmgBean.getMemberGroupName(), knownGroupsUserBelongsTo, knownGroupsUserDoesNotBelongTo);
            performerUser = session.getLoginUserName();
        }
        if (!isPerformerUserInGroup)  {
            SessionLog.log("User " + performerUser + " is not a cmg member: canVersionToWIP = false for object " + getObjectName(), 2, session, getClass().getName() );
            return false;
        }
        SessionLog.log( "Returning true from canVersionToWIP() for object " + getObjectName() + " ID<" + getObjectId() + ">", 2, session, getClass().getName());
        return true;
    }

  //*******************************************************************

  public String versionToWIP(String componentIds)
         throws DfException, DmRepositoryException {

    // Creates a new WIP version of this object and of the requested children, and rebinds
    // containments on both sides. It returns the new id, or null when canVersionToWIP refuses,
    // which is only logged.
    String WIPId = null;
    String oldVersionId = this.getObjectId();
    IDfCollection  results  = null;

    SessionLog.log("versionToWIP for:" + oldVersionId + " and for components:" + componentIds,
                   2, session, this.getClass().getName());


     // Wrapping in commas makes indexOf(id) > 0 mean the id is listed, since position 0 holds the
     // leading comma. Example: "A,B" becomes ",A,B," and indexOf("B") is 3.
     componentIds = ","+componentIds+",";


    if (canVersionToWIP(null)) {

       // Refreshed and then locked before the checkin.
       document.fetch(null);
       document.checkout();

	   IDfVersionPolicy versionPolicy = document.getVersionPolicy();
	   // The next major label from the version policy, used only when coming from FINAL.
	   String majVersion = versionPolicy.getNextMajorLabel();




       String newVersion="";
      // for example majVersion here = 2.0
      //we need to decide if either
      //this came from IR or FINAL


	   //Logic goes like this:
	   //IR -> WIP leave blank
	   //FINAL -> WIP new major version


      if (this.getLifecycleState().equalsIgnoreCase("IR")){
          newVersion="";
      }

      // From IR the checkin gets only CURRENT; from FINAL it gets "<major>,CURRENT", for example
      // "2.0,CURRENT".
      if (this.getLifecycleState().equalsIgnoreCase("FINAL")){
          newVersion=majVersion+",";
      }

      document.setString("log_entry",
                        "Created by CBaseObject: versionToWIP");



      //now finally create a new WIP version

      IDfId   newSysObjId    = document.checkin(false, newVersion+"CURRENT");

      document.save();
      WIPId = newSysObjId.getId();
      CBaseObject WIPAsBaseObject = CBaseObjectCreator.constructExistingCBaseObject(
                  session, WIPId);
      EventLog.insert(session, this.getChronicleId(), WIPId, this.getObjectName(),
                      WIPAsBaseObject.getImplicitVersionLabel(), "OBJVERSION",
                      "New WIP version created", null, null);

      // Runs on this object, removing its XML build renditions if present.
      contentTouched();

      //reset the lifecycle state of the new version to ''

      WIPAsBaseObject.setLifecycleState("");


      if (WIPAsBaseObject instanceof CDocument){
          ((CDocument) WIPAsBaseObject).document.setBoolean("archived_flag",false);
      }

      // Works because lifecycle_state was just cleared. It sets owner, WIP label and ACL, then
      // saves.
      WIPAsBaseObject.promoteToWIP();

      WIPAsBaseObject.save();


      //we now need to loop through all the parents of this object that are in WIP which are owned by the user

      String dql = " select c.r_object_id as r_object_id, c.version_label, d.object_name, d.owner_name, c.parent_id as parent_id";
      // Containments of the new chronicle bound by IR or FINAL whose parent is a WIP owned by the
      // current user.
      dql = dql + " from dmr_containment c , c_base_object d ";
      dql = dql + " where c.component_id = '" + WIPAsBaseObject.getChronicleId() +"' ";
      dql = dql + " and c.version_label in ('IR','FINAL')";

      dql = dql + " and c.parent_id = d.r_object_id";
      dql = dql + " and d.owner_name = user";
      dql = dql + " and d.lifecycle_state = 'WIP'";

      SessionLog.log("Loading parents for rebinding", 2,
                         session, getClass().getName());

      try {
        results = DocbaseUtils.executeQuery(session,
              dql,
              3,
              "DQL query to fetch containments for parents of new WIP version for Parent REBINDING");

        IDfContainment newContainment;
        String newContainmentId;

        //then update each containment to  version WIP
        while (results.next()) {

        	// Only parents listed in componentIds move their binding to WIP; the others keep their
        	// label.
        	if (componentIds.indexOf(results.getString("parent_id"))> 0) {
        	    SessionLog.log("Found a containment that needs rebinding to the new WIP"+
                                        results.getString("r_object_id"), 2,
                                        session, this.getClass().getName());

        	    SessionLog.log("buffer 1:"+session.getMessage(1), 2,
                        session, this.getClass().getName());
                newContainmentId = results.getString("r_object_id");
                newContainment = (IDfContainment) session. getObject(new DfId(newContainmentId));
                newContainment.setString("version_label","WIP");
                SessionLog.log("buffer 2:"+session.getMessage(1), 2,
                                    session, this.getClass().getName());
                newContainment.save();

                SessionLog.log("buffer 3:"+session.getMessage(1), 2,
                                    session, this.getClass().getName());



        	} else {
                SessionLog.log("Found a containment that is a WIP parent but not part of this operation."+
                                        results.getString("r_object_id"), 2,
                                        session, this.getClass().getName());
        	}

        }

        // cleanup
        results.close();


      } catch(Exception e) {
          throw new DmRepositoryException(
              SessionLog.log("Failed to fetch containments for parents of new WIP due to error: " +
                        e.getMessage(), -2, session, this.getClass().getName()));
      } finally {
        DocbaseUtils.closeCollection(results);
      }



      SessionLog.log("WIP version of this object created old id "+
                                    oldVersionId+
                                    " new id: "+
                                    WIPId+
                                    " chroncile id: "+
                                    WIPAsBaseObject.getChronicleId(), 2,
                                    session, this.getClass().getName());

      SessionLog.log("Loading new containment Ids", 2,
                         session, getClass().getName());

      try {

        // The new version's own containments, excluding its self row.
        dql = "select distinct r_object_id, parent_id, component_id, version_label from dmr_containment " +
                 " where parent_id ='" + WIPId + "' and component_id <> '" + WIPAsBaseObject.getChronicleId() + "'";

        results = DocbaseUtils.executeQuery(session,
              dql,
              3,
              "DQL query to fetch containments for new WIP version");

        IDfContainment newContainment;
        String newContainmentId;
        String rebindLabel = "";


        //then rebind each containment of the new WIP version
        while (results.next()) {
          // Already bound by WIP, so nothing changes.
          if (results.getString("version_label").equals("WIP")) {
            SessionLog.log("Child bound to WIP, skipping", 2,
                             session, this.getClass().getName());
            continue;
          }
          SessionLog.log("Child found and is:"+ results.getString("version_label") +  " i_chronicle_id:" + results.getString("component_id"),
                         2, session, this.getClass().getName());

          CBaseObject componentAsBaseObject = null;
          IDfDocument childComponent = (IDfDocument) DocbaseUtils.getObjectByQualification(
              session,
              " c_base_object (ALL) where i_chronicle_id = '" + results.getString("component_id") +
              "' and any r_version_label = '" + results.getString("version_label") + "'",
              "Query to get the child object that is being referred to ");

          // A child that cannot be resolved is logged and skipped.
          if(childComponent == null) {
            SessionLog.log("in versionToWIP() - component referenced in containment <"+results.getString("component_id")+
                           "> cannot be found", -2, session, getClass().getName());

            continue;

          }
          // A requested child that can be versioned is turned into WIP recursively and bound by
          // WIP. Any other child is bound by its lifecycle state, which may be upgraded below.
          componentAsBaseObject = CBaseObjectCreator.constructExistingCBaseObject(
              session, childComponent.getObjectId().getId());


          //this is true when we are at the end of the recursion on children of children all in
          //the context of a WIP->WIP
          if (componentAsBaseObject.canVersionToWIP(null) && (componentIds.indexOf(childComponent.getObjectId().getId())> 0) ){

             SessionLog.log("Component to be wipped as well (recursive): ",2,
                                session,  this.getClass().getName());

             //if  this child can be wipped as well then we want to version it to wip and
             //then update the containment which refers to it in the parent

             String bindToId = componentAsBaseObject.versionToWIP(componentIds);




             SessionLog.log("Component WIP created old id: "+
                                        childComponent.getObjectId().getId()+
                                        " new id:"+bindToId,  2,
                                        session,this.getClass().getName());

             newContainmentId = results.getString("r_object_id");

             newContainment = (IDfContainment) session. getObject(new DfId(newContainmentId));
             newContainment.setString("version_label","WIP");
             SessionLog.log("buffer 7:"+session.getMessage(1), 2,
                                      session, this.getClass().getName());
             newContainment.save();

             SessionLog.log("buffer10:"+session.getMessage(1), 2,
                                session, this.getClass().getName());

          } else { //we are asking that we bind back to a label other than WIP
             SessionLog.log("Component Object can not be Wipped or has not been requested to be, setting binding to component to symbolic version label (lifecyclestate)",
                                    2, session,  this.getClass().getName());
             //FIXME we should always try and bind to wip first!
             rebindLabel = componentAsBaseObject.getLifecycleState();


             //checking for WIP binding is requested
             if (!rebindLabel.equals("WIP")) {


               // A requested child that could not be versioned is bound by WIP when the current
               // user already owns a WIP base-object version of it.
               if (componentIds.indexOf(childComponent.getObjectId().getId())> 0) {
                 //we have a child that we are asked to wip but it has not been wiped.
                 //since we went here we are not wipable but that means we can get 2 things:
                 //1) FINAL that we will bind to
                 //2) we could have a WIP that is already owned by me that we should bind to
                 //for this we must use a special query:

                 String WIPCheckDQL = "c_base_object (all) where i_chronicle_id = '" +
                                 componentAsBaseObject.getChronicleId() +
                                 "' and owner_name = USER and lifecycle_state = 'WIP'  and r_object_type = 'c_base_object' ";

                 IDfDocument  potentialBind = (IDfDocument) DocbaseUtils.getObjectByQualification(
                                 session,
                                 WIPCheckDQL,
                                 "Query to determine if the current user  owns the WIP version of the component " + componentAsBaseObject.getObject());



                 if (potentialBind != null) {
                   rebindLabel = "WIP";
                   SessionLog.log("Found a WIP to rebind: " + session.getMessage(1) , 2,
                                session, this.getClass().getName());
                 }

               }

               //if the component is in FINAL check the list of approved IR for bindable IR
               if ("FINAL".equals(rebindLabel) &&
                   StringOps.inArray(componentAsBaseObject.getVersionLabel(), "IR") &&
                   componentAsBaseObject.getCmgId().equals(getCmgId()) &&
                   "c_base_object".equals(componentAsBaseObject.getObjectType())) {
                 // A FINAL child that also carries IR, shares this CMG and is a c_base_object is
                 // bound by IR instead.
                 rebindLabel = "IR";
               }


             }


             // The chosen label is written to the containment and saved.
             newContainmentId = results.getString("r_object_id");
             newContainment = (IDfContainment) session. getObject(new DfId(newContainmentId));
             newContainment.setString("version_label",rebindLabel);


             SessionLog.log("buffer 10Jan1: bound back to :"+componentAsBaseObject.getLifecycleState()+" message:"+session.getMessage(1), 2,
             session, this.getClass().getName());
             newContainment.save();

             SessionLog.log("buffer 10Jan2:"+session.getMessage(1), 2,
                        session, this.getClass().getName());


          }


        }

        // cleanup
        results.close();


      } catch(Exception e) {
          throw new DmRepositoryException(
              SessionLog.log("Failed to get the containments for new WIP version because of error: " +
                        e.getMessage(), -2, session, this.getClass().getName()));
      } finally {
        DocbaseUtils.closeCollection(results);
      }


    } else {
      // error, we were not in a valid state to perform a version to WIP to start with
        SessionLog.log("versionToWIP error, not in valid state " + oldVersionId , -2, session, this.getClass().getName());
    }

	return WIPId;
  }

  private boolean isUserInGroupManager() throws DmRepositoryException, DfException {

    return DocbaseUtils.isUserInGroup (
          session, cmgBean.getManagerGroup(),
          knownGroupsUserBelongsTo, knownGroupsUserDoesNotBelongTo);

  } // private boolean isUserInGroupManager()

  /**
   * This method is applied recursively.
   * @param objectId String
   * @param actuallyDoAutoFlipIfPossible whether pending components are actually flipped or removed
   *  when possible (this affects only the current component of the current recursion).
   * @param processAllComponents whether to continue with the children even when the object cannot be promoted
   * @param allWIPIDsInDoc String A comma separated list of all the object Ids (single quote enclosed) in a document.
   *                      This is used for recursion.
   *
   * @throws DmRepositoryException
   * @throws DfException
   */


  public void checkCanPromoteToIR(String objectId, boolean actuallyDoAutoFlipIfPossible, boolean processAllComponents,String allWIPIDsInDoc)  throws DmRepositoryException, DfException {


    // The following method is complicated and is recursive.



    SessionLog.log("At Begining of checkCanPromoteToIR() for objectId = <" + objectId + ">.",
                                  2, session, this.getClass().getName());

    // baseObj is this object at the top level, and a freshly loaded object for each child visited
    // by the recursion.
    CBaseObject baseObj = null;


    // by default the object we are dealing with is
    // the current one at the root top-level
    // con call ourselves recursively however like so:
    // objA
    //  -objB X (from many levels down)
    //    -objX
    //      -objB X (again from many levels down)
    //        -objC

    if (getObjectId().equals(objectId)) {
        // Marks the check as done, so getCanPromoteToIR does not repeat it.
        isCanPromoteToIRChecked = true;
      baseObj = this;
    } else {
        baseObj = CBaseObjectCreator.constructExistingCBaseObject(
                session, objectId);
    }


    // the object must be in a WIP state before we go there.
    if (!"WIP".equals(baseObj.getLifecycleState())) {
      // Non-WIP objects are skipped without setting any flag.
      SessionLog.log("Exit checkCanPromoteToIR() for <" + baseObj.getObjectName() + ">: object is not WIP",
                                  2, session, this.getClass().getName());
      return;
    }


    SessionLog.log("Processing  object "+baseObj.getObjectName()+". ID <" + objectId + ">",
      2, session, getClass().getName());


    // Pending collections block promotion unless they can be resolved below.
    if (baseObj.getPendingComponentColIds().length > 0) {

    	SessionLog.log( baseObj.getObjectName()+" has pending components and therefore can not be promoted to IR without autoflip.",
                            2, session,this.getClass().getName());



        if (actuallyDoAutoFlipIfPossible) {
            SessionLog.log( "Autoflip will occur if some components are ready to be used or if the document is waiting for deleted compoments or if the pending component is not referenced anymore in the document",
                                  2, session,this.getClass().getName());
        } else {
            SessionLog.log( "Autoflip will not occur.",
                                  2, session,this.getClass().getName());
        }


        if (getObjectId().equals(objectId)) {

          SessionLog.log("We are at the top level and need to get the list of all components IN this document that other components in the document could flip too..",
                                   2, session, getClass().getName());

          // Built once at the top: the quoted ids of this object and of every other component that
          // is valid, latest and WIP, for example 'A','B'. The ConcentraUtils finders receive it
          // when judging which objects in the document may be used.
          if (allWIPIDsInDoc == null || allWIPIDsInDoc.length() == 0) {

            allWIPIDsInDoc = "'"+objectId+"'";


          Iterator itr = this.getComponents().iterator();

          ComponentBean myComp;

          while (itr.hasNext()) {
              myComp = (ComponentBean) itr.next();


              //we must exclude ourselves from the search and only include objects that are latest
              //and only components of WIP status, so that they will be auto flipped.
              if ((!myComp.getObjectId().equals(this.getObjectId())) && (myComp.getContentValidFlag()) && (myComp.getIsLatestFlag()) && ("WIP".equals(myComp.getLifecycleState()))) {
                  allWIPIDsInDoc =allWIPIDsInDoc + ",'"+myComp.getObjectId()+"'";

              }

            }

          } else {
            // A non-empty list passed in at the top level is only logged.
            SessionLog.log("Surely there is only one top We are at the top level and need to get the list of all components IN this document that other components in the document could flip too..",
                                   -2, session, getClass().getName());
          }
        }


        // the below is a list of strings of Collection Ids that need to be retrieved
        Vector vecPendingComponents = StringOps.stringArrayToVector(
                baseObj.getPendingComponentColIds());

        //we need to copy this out since we will be adding and removing elements
        String[] copyOfPendingCompColId = baseObj.getPendingComponentColIds();


        // Loops over a copy, because vecPendingComponents shrinks as collections are resolved.
        for (int i = 0; i < copyOfPendingCompColId.length; i++) {

                String currentColId = copyOfPendingCompColId[i];


                SessionLog.log("Dealing with pending component "+(i+1)+" with col id = <"+currentColId+">.",
                               2, session, this.getClass().getName());





                // The objects of this collection bound inside baseObj. None means the collection
                // is no longer used there, and it is dropped from the list.
                Vector allComponentsInDoc = ConcentraUtils.findBoundObjectsInCollection(session,
                            baseObj.getObjectId(), baseObj.getChronicleId(), currentColId);

                if ((allComponentsInDoc == null) || (allComponentsInDoc.size() == 0)) {
                    vecPendingComponents.removeElement(currentColId);
                    SessionLog.log(
                        baseObj.getObjectName()+" is waiting for component with col_id <" + currentColId +
                        ">  which is not anymore a component of this object." ,
                        2, session, this.getClass().getName());


                    SessionLog.log("col id <" + currentColId +
                        "> was removed from the list of pending col ids of "+baseObj.getObjectName(),
                        2, session, this.getClass().getName());

                } else  {

                  Enumeration enum1 = allComponentsInDoc.elements();
                  while (enum1.hasMoreElements()) {
                    ComponentBean myComp = (ComponentBean) enum1.nextElement();

                      String currentBoundCompChronId  = myComp.getChronicleId();
                      String currentBoundCompObjId    = myComp.getObjectId();
                      String currentBoundCompObjectName    = myComp.getObjectName();

                      SessionLog.log("autoFlipComponents() - looking at col id " + currentColId +
                                               " for component id " + currentBoundCompObjectName +
                                               " with Id " + currentBoundCompObjId, 2,
                                               session, this.getClass().getName());


                      String status ="";
                      boolean   isPending     = true;



                      /*
                      this will find a chronicle Id in state different than WIP


                      Check if there is something better that can be used...
                      */
                      String targetChronicleId = ConcentraUtils.findTranslationTargetBindableChonicle(session,
                            currentColId, myComp.getChronicleId(), baseObj.getLanguageCode(), baseObj.getCmgId(),allWIPIDsInDoc);

                      /*
                      this will find a chronicle Id in a WIP state
                      */
                      String potentialTargetChronicleId = ConcentraUtils.findTranslationTargetChronicle(session,
                          currentColId, myComp.getChronicleId(), baseObj.getCmgId(),baseObj.getLanguageCode());

                      // With no WIP target, the bound component itself counts as the target when
                      // it shares baseObj's language and is an invalid, latest WIP version.
                      if (potentialTargetChronicleId==null) {
                          SessionLog.log("Comparing "+
                         myComp.getObjectName()+" - "+
                         myComp.getObjectId()+" - "+
                         baseObj.getLanguageCode()+" - "+
                         myComp.getLanguageCode()+" - "+
                         myComp.getContentValidFlag()+" - "+
                         myComp.getIsLatestFlag()+" - "+
                         myComp.getLifecycleState(),
                                      2, session, getClass().getName());


                          if ((baseObj.getLanguageCode().equals(myComp.getLanguageCode()) &&
                             (!myComp.getContentValidFlag()) &&
                             (myComp.getIsLatestFlag()) &&
                             ("WIP".equals(myComp.getLifecycleState())))
                          ) {
                              potentialTargetChronicleId=myComp.getChronicleId();
                              SessionLog.log(baseObj.getObjectName()+ " is waiting for component with that is already in the doc but is not in an acceptable state."+ myComp.getObjectName()+ " - "+ myComp.getObjectId(),
                                2, session,getClass().getName());

                          }
                      }


                      // Outcome per component: a ready target different from the bound one is
                      // Ready and is flipped when autoflip is on. A WIP target equal to the bound
                      // chronicle is Me and is not recorded. Another WIP target is Wait. Nothing
                      // at all is Stop, or is dropped when autoflip is on.
                      if ((targetChronicleId != null) && (!currentBoundCompObjId.equals(targetChronicleId)))  {
                          SessionLog.log(baseObj.getObjectName()+" is "+
                                         "  waiting for component with object ID <" +
                                         targetChronicleId + ">  which is now ready to be used.",
                                         2, session, this.getClass().getName());

                          if (actuallyDoAutoFlipIfPossible) {
                            // All occurrences are replaced. baseObj and, when it is a different
                            // object, this object both get a new content update date and user.
                            baseObj.replaceComponent(currentBoundCompChronId, targetChronicleId, true);

                            if(vecPendingComponents.remove(currentColId) == false) {
                              SessionLog.log("autoFlipComponents() - failed to remove " + currentColId +
                                             " from the vector of pendingComponentColIds",
                                             -2, session, this.getClass().getName());
                            } else {
                              SessionLog.log("autoFlipComponents() - removed " + currentColId +
                                             " from the vector of pendingComponentColIds",
                                  1, session, this.getClass().getName());
                                  isPending     = false;
                            }
                            baseObj.setContentUpdateDate(new java.util.Date());
                            baseObj.setContentUpdateUser(this.session.getLoginUserName());
                            if (baseObj != this) {
                              setContentUpdateDate(new java.util.Date());
                              setContentUpdateUser(this.session.getLoginUserName());
                            }
                          } else {
                              status = "Ready";
                          }


                        } else if (currentBoundCompChronId.equals(potentialTargetChronicleId)){

                        	//This means that the component is waiting for itself, we need to remove the collection ID!!!
                        	status = "Me";

                            isPending     = false; //we will REMOVE this

                        	SessionLog.log(baseObj.getObjectName()+" component is waiting for itself. If this is the only component in the collection in the document then remove the erroneous pending col Id.",
                                  2, session, this.getClass().getName());


                        } else if (potentialTargetChronicleId != null){
                          status = "Wait";

                          SessionLog.log(baseObj.getObjectName()+" is "+
                                         "still  waiting for this component which is still being worked on.",
                                         2, session, this.getClass().getName());


                        } else {
                            //ERROR - we are waiting for something that does not match anything anymore.
                            //The correct course of action to take is simply to reset the collection here...

                            SessionLog.log(baseObj.getObjectName()+" is "+
                                           "still  waiting for this component which does not exists anymore.",
                                           2, session, this.getClass().getName());

                            if (actuallyDoAutoFlipIfPossible) {
                                if(vecPendingComponents.remove(currentColId) == false) {
                                    SessionLog.log("autoFlipComponents() - failed to remove " + currentColId +
                                                   " from the vector of pendingComponentColIds",
                                                   -1, session, this.getClass().getName());
                                  } else {
                                    SessionLog.log("autoFlipComponents() - removed " + currentColId +
                                                   " from the vector of pendingComponentColIds",
                                                   2, session, this.getClass().getName());
                                    isPending     = false;
                                  }
                            } else {
                                status = "Stop";
                            }

                        }

                      // Only components still pending are recorded, with their status word in the
                      // full title field.
                      if (isPending) { //final state snapshot

                          ComponentBean compBean = new ComponentBean();
                          compBean.setObjectId(currentBoundCompObjId);
                          compBean.setObjectName(currentBoundCompObjectName);
                          compBean.setFullTitle(status);

                          hasPendingComponents = true;
                          pendingComponents.addElement(compBean);
                      }



                    }//end while


              }


       } //for (int i = 0; i < copyOfPendingCompColId.length; i++)

       // The pending list is saved only when its length changed.
       String[] arrPendingComponents = StringOps.vectorToStringArray(vecPendingComponents);
       //we need to update the list of pending components if something has changed

       if (arrPendingComponents.length != copyOfPendingCompColId.length) {

           baseObj.setPendingComponentColIds(arrPendingComponents);
           baseObj.save();

           SessionLog.log(baseObj.getObjectName()+" had had it's pending col ids updated to." + StringOps.stringArrayToString(
                arrPendingComponents, ","), 2,
                session, this.getClass().getName());

       }



    } //there are pending components

    // here we are testing to see if this object has invalid
    // content which will disallow versioning to IR
        if (!baseObj.getContentValidFlag()) {
          // Invalid content and locks are recorded on this top-level instance, whichever object in
          // the tree has them.
          this.hasInvalidContent = true;
          SessionLog.log("The object " + baseObj.getObjectName() +
                         " has invalid content and therefore cannot be promoted to IR",
                         2, session, this.getClass().getName());
        }

        if (baseObj.getLockOwner() != null &&
            !baseObj.getLockOwner().equals("")) {
          this.isLocked = true;
          SessionLog.log("The object " + baseObj.getObjectName() +
                         " is locked and therefore cannot be promoted to IR",
                         2, session, this.getClass().getName());
        }

        // exit now if we are not interested in processing all components and
        // there are invalidcontent, pending components, or locks
        if (!processAllComponents &&
            (baseObj.hasInvalidContent || baseObj.hasPendingComponents ||
             baseObj.isLocked)) {
          // This exit test reads the flags held by baseObj.
          return;
        }

        // finally we will iterate over all children if we are a virtual document to see if
        // they too are versionable itself.
        // this is a recursive method of checking  if promnotetoIR is possible
        if (baseObj.getIsVirtualDocument()) {
                // Children of a virtual document that are bound by WIP and are themselves WIP are
                // checked recursively with the same options and id list.
                String dql = "select distinct b.r_object_id ";
                dql = dql +
                          "from c_base_object (all) b, dmr_containment c  where b.i_chronicle_id = c.component_id and ";
                dql = dql +
                          "any b.r_version_label = c.version_label and  c.parent_id = '" +
                          baseObj.getObjectId() + "' and  b.r_object_id <> '" +
                          baseObj.getObjectId() + "' ";
                dql = dql + "and c.version_label = 'WIP' and b.lifecycle_state = 'WIP' ";


                IDfCollection results = null;
                try {
                        results = DocbaseUtils.executeQuery(session,
                                  dql,
                                  0,
                                  "Query in checkCanPromoteToIR to get the children of a given object");
                        while (results.next()) {
                                String objId = results.getString("r_object_id");

                                checkCanPromoteToIR(objId, actuallyDoAutoFlipIfPossible, processAllComponents,allWIPIDsInDoc);
                        }
                } catch (DfException e) {
                        throw new DmRepositoryException(SessionLog.log(
                                "Failed in checkCanPromote() - could not get components for this document: " +
                                e.getMessage(), -2, session, this.getClass().getName()));
                } catch (DmRepositoryException e) {
                        throw new DmRepositoryException(SessionLog.log(
                                "Failed in checkCanPromote() - could not get components for this document: " +
                                e.getMessage(), -2, session, this.getClass().getName()));
                } finally {
                        DocbaseUtils.closeCollection(results);
                }
        }

    SessionLog.log("End of checkCanPromoteToIR() for object "+baseObj.getObjectName()+". ID <" + baseObj.getObjectId() + ">",
                   2, session, this.getClass().getName());


  }

    /**
     * Checks locks before a FINAL promotion. At depth 0 this object's own lock ends the check.
     * Otherwise the direct components bound in objectId are scanned, and the first locked one sets
     * isLocked. It does not descend further.
     */
    protected void checkCanPromoteToFINAL (int vDocDepth, String objectId) throws DmRepositoryException {
        IDfCollection results = null;
        try {
            //load properties as we need to check whether object is locked or not
            if (vDocDepth == 0 && (getLockOwner() != null && !getLockOwner().equals(""))) {
                isLocked = true;
                SessionLog.log("The object " + getObjectName() + " is locked and therefore cannot be promoted to FINAL", 2, session, this.getClass().getName());
                return;
            }

            //check whether one of the object components is locked or not
            StringBuffer dql = new StringBuffer();
            // Joins each component to its bound version, in containment order.
            dql.append("select ");
            dql.append(" b.object_name, ");
            dql.append(" b.r_lock_owner");
            dql.append(" from c_base_object (all) b, dmr_containment c ");
            dql.append(" where b.i_chronicle_id = c.component_id and any b.r_version_label = c.version_label and ");
            dql.append(" c.parent_id = '").append(objectId).append("'");
            dql.append(" and ");
            dql.append(" b.r_object_id <> '").append(objectId).append("'");
            dql.append(" order by");
            dql.append(" c.order_no");
            //run the query
            results = DocbaseUtils.executeQuery(session, dql.toString(), 0, "Query to get an object given its r_object_id");
            while (results.next()) {
                String lockOwner = results.getString("r_lock_owner");
                String objectName = results.getString("object_name");
                if (lockOwner != null && !lockOwner.equals("")) {
                    isLocked = true;
                    SessionLog.log("The component " + objectName + " is locked and therefore cannot be promoted to FINAL", 2, session, this.getClass().getName());
                    break;
                }
            }
            results.close();
        } catch (DfException e) {
            throw new DmRepositoryException(SessionLog.log("Failed in checkCanPromoteToFINAL() - could not get components for this document: " + e.getMessage(), -2, session, this.getClass().getName()));
        } catch (DmRepositoryException e) {
            throw new DmRepositoryException(SessionLog.log("Failed in checkCanPromoteToFINAL() - could not get components for this document: " + e.getMessage(), -2, session, this.getClass().getName()));
        } finally {
            //clean up
            DocbaseUtils.closeCollection(results);
        }
    }

    public boolean getCanPromoteToIR() throws DfException, DmRepositoryException {
            boolean canPromote = true;
      
            // Objects already in IR or FINAL answer true at once.
            if (getLifecycleState().equals("IR") || getLifecycleState().equals("FINAL")) {
                return true;
            }

            // an object without content can only be promoted if its type accepts no content
            if (getContentSize() < 1 && !getNoContentAccepted()) {
                SessionLog.log("Object " + getObjectName() + " cannot be promoted to IR because it has no content", -1, session, this.getClass().getName());
                return false;
            }
      
            // The check runs once per instance, without autoflip and stopping early; later calls
            // reuse the flags.
            if (!isCanPromoteToIRChecked) {     
                checkCanPromoteToIR (getObjectId(), false, false, null);
            }

            if (hasPendingComponents) {
                canPromote = false;
                SessionLog.log("Object " + getObjectName() + " cannot be promoted to IR because it has pending components", -1, session, this.getClass().getName());
            }

            if (hasInvalidContent) {
                canPromote = false;
                SessionLog.log("Object " + getObjectName() + " cannot be promoted to IR because it has invalid content", -1, session, this.getClass().getName());
            }

            if (isLocked) {
                canPromote = false;
                SessionLog.log("Object " + getObjectName() + " cannot be promoted to IR because it is locked or has locked component(s)", -1, session, this.getClass().getName());
            }
      
            return canPromote;
    }

    public synchronized String getWfId() throws DfException {
        return document.getString("wf_id");
    }    

    protected synchronized void setWfId(String WfId) throws DfException {
        document.setString("wf_id", WfId);
    }

    public String getFile(String filename) throws DfException {
        return document.getFile(filename);
    }

    public boolean documentHasAttr(String attName) throws DfException {
        return document.hasAttr(attName);
    }

    public boolean collectionHasAttr(String attName) throws DfException {
        return collectionObject.collectionObject.hasAttr(attName);
    }

    public int getAttrDataType(String attName) throws DfException {
        // The document is asked first, then the collection's persistent object; -1 comes back when
        // neither has the attribute.
        if (documentHasAttr(attName)) {
            return document.getAttrDataType(attName);
        } else if (collectionHasAttr(attName)) {
            return collectionObject.collectionObject.getAttrDataType(attName);
        } else {
            return -1;
        }
    }

    public boolean isAttrRepeating(String attName) throws DfException {
        // Same lookup order as getAttrDataType, returning false when neither has the attribute.
        if (documentHasAttr(attName)) {
            return document.isAttrRepeating(attName);
        } else if (collectionHasAttr(attName)) {
            return collectionObject.collectionObject.isAttrRepeating(attName);
        } else {
            return false;
        }
    }
    
    protected void mark(String versionLabel) throws DfException {
        document.mark(versionLabel);
    }

    protected IDfId branch(String versionLabel) throws DfException {
        return document.branch(versionLabel);
    }

    protected IDfId checkin(boolean checkInSameVersion, String vTree) throws DfException {
        return document.checkin(checkInSameVersion, vTree);
    }

    public IDfVersionLabels getVersionLabels() throws DfException {
        return document.getVersionLabels();
    }

    protected void checkout() throws DfException {
        document.checkout();
    }

    public boolean fetch(String id) throws DfException {
        // The collection is refreshed before the document, so both are reloaded from the
        // repository.
        collectionObject.fetch(null);
        
        return document.fetch(id);
    }
  
    public CBaseObject createCopy(boolean includeContent, boolean includeComponents, boolean instanceCopy, String vWorkflowId, String newLocale, String[] requestedRegions, boolean resetContentValidFlag, boolean isTranslationFlag) throws DmRepositoryException, DfException, ValidationException {
  
        CBaseObject newObject = null;

        //make a copy of the current document
        
        SessionLog.log ("At the begining of createCopy for object " + getObjectName(), 2, session, this.getClass().getName());
        // saveAsNew's shareContent argument receives includeComponents.
        String newObjectId = saveAsNew (includeComponents);
        newObject = CBaseObjectCreator.constructExistingCBaseObject(session, newObjectId);

        
        
        // A normal copy gets its own copy of the collection. An instance copy keeps the col_id
        // copied from this object and so shares the collection.
        if (!instanceCopy) {
            //create a copy of the existing collection object if not an instance copy
            String newColId = collectionObject.createCopy();
            newObject.setColId(newColId);
            newObject.collectionObject = CBaseObjectCollectionCreator.constructExistingCBaseObjectCollection(session, newColId);
            
            newObject.save();

            EventLog.insert(session, newObjectId, newObjectId, newObject.getObjectName(), newObject.getImplicitVersionLabel(), "OBJCREATED", "New WIP " + newObject.getObjectType() + " created",  "Copy of " + getObjectName(), null);
        } else {
            //create an instance of the existing collection object
            EventLog.insert(session, newObjectId, newObjectId, newObject.getObjectName(), newObject.getImplicitVersionLabel(), "OBJINSTANCE", "New WIP instance created in existing collection.", null, null);
        }

        String originalFileName = null;
        String originalDocId = null;
        String originalSystem = null;
        
        //check whether complete content needs to be copied or not
        if (!includeContent) {
            //remove all the components/content
            newObject.removeAllComponents();
            // Without content the copy also loses its components, pixel size, resolution and
            // wrapper format.
            newObject.removeContent();

            //reset the dimensions of the content
            newObject.setPixelHeight(0);
            newObject.setPixelWidth(0);
            newObject.setDpiResolution(0);
            newObject.setWrappedComponentFormat("");
        } else {
            //save the current file name - this file will be added as component
            originalFileName = getObjectName();

            //copy the docId and the system
            originalDocId = getOriginalDocId();
            // With content, the source object's name becomes the copy's original file name, and
            // the document id and system are carried over.
            originalSystem = getOriginalSystem();
        }
        
        if (!instanceCopy) {
            // Regions are filtered only for copies that are not instance copies.
            requestedRegions = ConcentraUtils.returnApplicableRegions(session, requestedRegions, vWorkflowId, getObjectType());
        }
        // vWorkflowId is passed as the cmgId argument. Promotion to WIP happens inside, since
        // skipPromote is false.
        newObject.setPropertiesToNewCopy(getObjectId(), newLocale, vWorkflowId, requestedRegions, originalFileName, originalDocId, originalSystem, false, resetContentValidFlag);
        
        newObject.setOwnerName(session.getLoginUserName());
            
        // The translation flag is set last, after setPropertiesToNewCopy and promotion have saved.
        newObject.document.setBoolean("is_translation_flag", isTranslationFlag);
        newObject.save();
                
        return newObject;
    }

    public boolean getCanEditComponents() throws DfException, DmRepositoryException {
        return (document.isVirtualDocument() && !getDocumentState().equals("Superseded"));
    }
 
    public boolean getCanDisplayCollection() throws DfException{
        return true;
    }
    
    public synchronized boolean getCanCreateCopy() throws DfException, DmRepositoryException{
        return false;
    }
    
    public void saveProperties(String userComment) throws DmRepositoryException, DfException, ValidationException {
        saveProperties("OBJPROPRTUPD", userComment);
    }
    
    public void saveProperties(String eventName, String userComment) throws DmRepositoryException, DfException, ValidationException {
        // Saves first. Then, if any property change was recorded, it writes one event row per
        // chunk from ConcentraUtils.splitPropertiesAudit, stamps the property update date and
        // user, saves again, and updates the FINAL parents with DOCFNLINDUPD.
        save();
        SessionLog.log("Base Object saved in the docbase", 2, session, this.getClass().getName());

        //register the event and update other properties
        String desc = getDocEventLogDescription();
        // No recorded change means no events and no second save.
        if (!desc.equals("")) {
            Vector propertiesAudit = ConcentraUtils.splitPropertiesAudit(new Vector(), userComment, desc);
            for (int i = 0; i < propertiesAudit.size(); i++) {
                EventLog.insert(session, getChronicleId(), objectId, getObjectName(), getImplicitVersionLabel(), "OBJPROPRTUPD", "Object properties updated", propertiesAudit.elementAt(i).toString(), null);
            }

            setPropertyUpdateDate(new Date());
            setPropertyUpdateUser(session.getLoginUserName());
            SessionLog.log("Base Object Properties properties updated on " + DateOps.getStandardUIDate(new Date()) + " by " + session.getLoginUserName(), 1, session, this.getClass().getName());

            //save
            save();
            
            //sets the ParentsPropertyUpdateDate if applicable
            updateParentsPropertyUpdateDateUser("DOCFNLINDUPD");
        }
    }

    public void revert() throws DfException {
        // Discards unsaved changes on both the document and its collection.
        document.revert();
        collectionObject.revert();
    }
    
    public Vector getHistoryPanelEvents() throws DfException, DmRepositoryException{
        
        int resultCount = 0;
        Vector<EventBean> vResults = null;
        IDfCollection queryResults = null;

        StringBuffer dql = new StringBuffer();
        
        vResults = new Vector<EventBean>();

        // Events of this chronicle, unioned with events of its collection id; the latter are given
        // the sixteen-zero object id. They are ordered by event id, newest first.
        dql.append("select e.object_id, e.object_name, e.event_id, e.event_date, e.user_name, e.object_version, e.description, ");
        dql.append("e.user_comment, e.attachment_id ");
        dql.append("from dm_dbo.c_event_log e");
        dql.append(" where e.chronicle_id = (select i_chronicle_id from c_base_object (all) where r_object_id = '");
        dql.append(objectId).append("')");
        dql.append(" union ");
        dql.append("select '").append("0000000000000000").append("' as object_id, e.object_name, e.event_id, e.event_date, e.user_name, ");
        dql.append("e.object_version, e.description, e.user_comment, e.attachment_id");
        dql.append(" from dm_dbo.c_event_log e ");
        dql.append("where e.chronicle_id = (select col_id from c_base_object (all) where r_object_id = '");
        dql.append(objectId).append("') order by 3 desc");
        try
        {
            queryResults = DocbaseUtils.executeQuery(session, dql.toString(), 0, "History panel query");
            // Need to check if the documents listed actually exist still in the docbase
            HashSet<String> objectIds = new HashSet<String>();
            // next() runs before the counter test, so with fifteen rows ten events are kept and an
            // eleventh row is fetched and left unused.
            while(queryResults.next() && resultCount++ < 10)
            {
                EventBean event = new EventBean(session.getTimezone());
                event.setEventDate(queryResults.getTime("event_date").getDate());
                event.setDescription(queryResults.getString("description"));
                
                String rObjectId = queryResults.getString("object_id");
                if( !"0000000000000000".equals(rObjectId) )
                {
                    objectIds.add(rObjectId);
                }
                event.setObjectId(rObjectId);
                event.setObjectVersion(queryResults.getString("object_version"));
                event.setUserName(queryResults.getString("user_name"));
                event.setUserComment(queryResults.getString("user_comment"));
                String attachmentId = queryResults.getString(("attachment_id"));
                event.setAttachmentId(attachmentId);
                
                vResults.addElement(event);
            }
            queryResults.close();
            // The referenced ids are checked for existence. When the count differs, events
            // pointing at objects that no longer exist get the sixteen-zero id.
            if( objectIds.size() > 0 )
            {
                dql.setLength(0);
                dql.append("select r_object_id from c_base_object(all) where r_object_id in (");
                for( String objId : objectIds )
                {
                    dql.append("'").append(objId).append("',");                    
                }
                dql.setLength(dql.length()-1);
                dql.append(")");
                queryResults = DocbaseUtils.executeQuery(session, dql.toString(), 0, "Get docs that exist");
                if( queryResults.getValueCount("r_object_id") != objectIds.size() )
                {
                    objectIds.clear();
                    while( queryResults.next() )
                    {
                        objectIds.add(queryResults.getString("r_object_id"));                        
                    }
                    for( EventBean bean : vResults )
                    {
                        if( !objectIds.contains(bean.getObjectId()) )
                        {
                            bean.setObjectId("0000000000000000");
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new DmRepositoryException(SessionLog.log("Failed to get the history panel events because of error: " + e.getMessage(), -2, session, this.getClass().getName()));
        }
        finally
        {
            DocbaseUtils.closeCollection(queryResults);
        }
        
        return vResults;
    }

    public void updateParentsPropertyUpdateDateUser() throws DfException, DmRepositoryException{
        // Default event code for parents affected by a component update.
        updateParentsPropertyUpdateDateUser("UIDOCREFUPD");
    }
    
    public void updateParentsPropertyUpdateDateUser(String eventName) throws DfException, DmRepositoryException {
        IDfDocument doc = null;
        SessionLog.log("updateParentsPropertyUpdateDateUser : Event Name :" + eventName, 1, session, this.getClass().getName());
        
        //get parents only for FINAL document
        if (!getLifecycleState().equals("FINAL")) {
            return;
        }

        ConcentraAdminSession adminSession = null;
        try {
            adminSession = ConcentraSessionManager.getAdminSession(session);
            
            loadFinalParents(adminSession, getObjectId(), getChronicleId());
            
            //update parents
            for (int i = 0; i < finalParents.size(); i++) {
                String objectId =  ((ComponentBean) finalParents.elementAt(i)).getObjectId();
                doc = (IDfDocument) adminSession.getObject(new DfId(objectId));
                doc.setString("property_update_user", getPropertyUpdateUser());
                doc.setTime("property_update_date", document.getTime("property_update_date"));
                doc.save();

                if (doc.isArchived()) {
                    EventLog.insert(session, doc.getChronicleId().toString(), objectId, doc.getObjectName(), doc.getImplicitVersionLabel(), "DOCFNLINDUPD", "FINAL version of this document has been affected by an update of component " + getObjectName(), null, null);
                } else {
                    EventLog.insert(session, doc.getChronicleId().toString(), objectId, doc.getObjectName(), doc.getImplicitVersionLabel(), eventName, "FINAL version of this document has been affected by an update of component " + getObjectName(), null, null);
                }
            }
        } catch (DfException e) {
            throw e;
        } catch (DmRepositoryException e) {
            throw e;
        } finally {
            adminSession.release();
        }
    }

    /**
     * Call this function after updating component contents.
     * If the assembled and built renditions are set, this will remove them.
     */
    protected void contentTouched() throws DfException {

        // Only XML objects are handled. Their page-0 asbld.zip and built.xml renditions are
        // removed when present, and removal failures are only logged. Nothing is saved here, so
        // callers save.
        if (getContentType().equals("xml")) {
            // Get the formats available for main parent (page=0) for this document
            boolean hasAssembled = false;
            boolean hasBuilt = false;
            String dql = "select full_format from dmr_content where any parent_id = '" + getObjectId() + "' and any page = 0 and " +
                         "full_format in ('" + "asbld.zip" + "','" + "built.xml" + "')";
            IDfCollection results = null;

            try {
                results = DocbaseUtils.executeQuery(session, dql, 0, "Get internal renditions for main parent");
                while (results.next()) {
                    String fullFormat = results.getString("full_format");
                    if (fullFormat.equals("asbld.zip")) {
                        hasAssembled = true;
                    }

                    if (fullFormat.equals("built.xml")) {
                        hasBuilt = true;
                    }
                }
            } catch (DmRepositoryException e) {
                // Converted so that the method's throws clause stays DfException only.
                throw new DfException(e.toString());
            } finally {
                DocbaseUtils.closeCollection(results);
            }

            //remove internal renditions for the main parent
            if (hasAssembled) {
                try {
                    document.removeRendition("asbld.zip");
                } catch (Exception exp) {
                    SessionLog.log("Failed to remove internal rendition, err was " + exp.toString(), -2, session, this.getClass().getName());
                }
            }

            if (hasBuilt) {
                try {
                    document.removeRendition("built.xml");
                } catch (Exception exp) {
                    SessionLog.log("Failed to remove internal rendition, err was " + exp.toString(), -2, session, this.getClass().getName());
                }
            }
        }
    }
    
    /**
     * Run the string through the non-printable replace procedure:
     * @param strings the string array object to be cleaned
     * @return a cleaned array - NOT A COPY - the SAME object with all row elements modified
     * @throws com.seldevia.fc.common.DfException error occured finding character replacement table
     */
    protected String[] cleanNonPrintableChars(String[] strings) throws DfException {
        // A null array comes back as null; otherwise each entry is cleaned by the String overload.
        if (strings == null) {
            return null;
        }
        
        // Loop through elements cleaning individuall
        for (int i = 0; i < strings.length; i++) {
            strings[i] = cleanNonPrintableChars(strings[i]);
        }
        
        return strings;
    }    
    
    /**
     * Run the string through the non-printable replace procedure:
     * @param text string to clean
     * @return the cleaned string
     * @throws com.seldevia.fc.common.DfException error occured finding character replacement table
     */
    protected String cleanNonPrintableChars(String text) throws DfException {
        if (text == null) {
            return null;
        }
        
        String cleaned = text;
      
        // Get the replacements
        Vector lookup = getCharReplacementLookup();
        Enumeration lookupElements = lookup.elements();
        while( lookupElements.hasMoreElements() ) {
            NonPrintableCharReplacement npcr = (NonPrintableCharReplacement) lookupElements.nextElement(); 
            cleaned = StringOps.replaceSeq(cleaned, npcr.nonPrintable, npcr.replacement);
        }
        return cleaned;
    }
    
    
    /**
     * Looks up the non-printable chars
     */
    private Vector getCharReplacementLookup() throws DfException
    {
        // The first caller loads the table; later calls return the same static vector.
        if (charReplacementLookup == null) {
            SessionLog.log("Initialising non-printable character replacement table", 1, null, this.getClass().getName());
            IDfCollection reps = null;
            try {
                charReplacementLookup = new Vector();
                String qry = "select byte_seq, byte_seq_enc, replacement from dm_dbo.c_non_printable_chars";
                reps = DocbaseUtils.executeQuery(session, qry, 0, "Get non-printable character data");
                while( reps.next() )
                {
                     charReplacementLookup.add(new CBaseObject.NonPrintableCharReplacement(reps.getString("byte_seq"), reps.getString("byte_seq_enc"), reps.getString("replacement")));
                }
                SessionLog.log("Non-printable character replacement table has " + Integer.toString(charReplacementLookup.size()) + " entries.", 1, null, this.getClass().getName());
            } 
            catch( Exception exp )
            {
                SessionLog.log("Error non-printable character replacement data - check c_non_printable_chars table. Error was " + exp.toString(), -2, null, this.getClass().getName());
                // Reset so the half-filled vector is not reused and a later call retries.
                charReplacementLookup = null;
                throw new DfException(exp.getMessage());
            }
            finally
            {
                DocbaseUtils.closeCollection(reps);
            }
        }
        return charReplacementLookup;
    }
    
    /**
     * Represents a set of potenial non-printable characters that are commonly found in xml conent.
     * The class takes the string setup of hex values the one specific character set and creates the
     * string of characters to check for and their replacements.
     */
    private class NonPrintableCharReplacement {
        public String nonPrintable = "";
        public String replacement = "";
        
        /**
         * 
         * @param byteSeq A comma separated list of hex values The hex digits a-f should be converted to uppercase when they are decoded
         * @param byteSeqEnc the charset to parse the comma separated hex list with
         * @param replace the string to replace the characters found with
         * @throws Exception 
         */
        NonPrintableCharReplacement(String byteSeq, String byteSeqEnc, String replace) throws Exception {
            // Get the char sequence for this bt sequence for this encoding
            StringTokenizer tokenizer = new StringTokenizer(byteSeq, ",");
            // One byte per comma-separated token.
            byte[] bytes = new byte[tokenizer.countTokens()];
            int arrIndex = 0;
            while( tokenizer.hasMoreTokens() )
            {
                // Tokens are trimmed and upper-cased, then parsed by Integer.decode, which accepts
                // decimal, 0X or # hexadecimal, and leading-zero octal. byteValue keeps only the
                // low eight bits, so 256 becomes 0.
                String index = tokenizer.nextToken().trim().toUpperCase();
                bytes[arrIndex++] = Integer.decode(index).byteValue();    
            }
            // The bytes are decoded in the named charset to form the sequence searched for; an
            // unknown charset name throws.
            nonPrintable = new String(bytes, byteSeqEnc);
            replacement = replace;
        }
    }
    
        public void addDocumentRelation(String fileName) throws DfException, DmRepositoryException{
        // Blank or null names are ignored. A "will replace" relation runs from this chronicle to
        // the object found by that name, or to the sixteen-zero id when none is found.
        if(fileName != null && fileName.trim().length() > 0){
            DocumentRelationBean relation = new DocumentRelationBean();
            relation.setRelationType("will replace");
            relation.setSourceChronicleId(this.getChronicleId());
            relation.setSourceName(fileName);
            String targetChronicleId = ConcentraUtils.findExistingObjectByName(session, null, fileName);
            if(targetChronicleId == null)
                targetChronicleId = "0000000000000000";
            relation.setTargetChronicleId(targetChronicleId);
            relation.setTargetName(fileName);
            this.addDocumentRelation(relation);
        }
    }

    private static String dqlLiteral(String value) {
        // null stays null, so a caller concatenating it writes the text null between the quotes.
        return value == null ? null : DocbaseUtils.protectDqlString(value);
    }
    
    /**
     * Function for adding one document relation to the database given a DocumentRelationBean object. 
     * Some error handling and sanity checks of the data in the DocumentRelationBean is done such as checking
     * that the relation does not already exist. 
     * If the source_chronicle_id is pointing to this object an insertion into the event table is done as well
     * as a check if the target_chronicle id points to this object for event table insertion.
     * 
     * @param rel A DocumentRelationBean with the data of the document relation to add to the database and the
     * DFC objects of this instance
     * @exception DmRepositoryException Thrown when an error happens 
     */
    public void addDocumentRelation(DocumentRelationBean rel)
	  throws DfException, DmRepositoryException {

	  String dql;
      IDfCollection results = null;
      int alreadyExists = 0;
      // Blank names become one space so that the name-based queries have a value. Both names are
      // then protected once and stored back in the bean, which is why later queries paste them
      // without further escaping.
      if(rel.getSourceName()== null|| rel.getSourceName().length() == 0) {
    	  rel.setSourceName(" ");
      }
      if(rel.getTargetName()== null || rel.getTargetName().length() == 0) {
    	  rel.setTargetName(" ");
      }
      rel.setSourceName(DocbaseUtils.protectDqlString(rel.getSourceName()));
      rel.setTargetName(DocbaseUtils.protectDqlString(rel.getTargetName()));

      dql = "select count(*) from dm_dbo.c_document_relations where ";
      
      // Chronicle ids are compared when set and not the sixteen-zero value; otherwise names are
      // compared.
      if (rel.getSourceChronicleId()!= null && !rel.getSourceChronicleId().equals("0000000000000000")) {
          dql = dql + " source_chronicle_id = '" + dqlLiteral(rel.getSourceChronicleId()) + "' and ";
      }else {
    	  dql = dql + " source_name = '" + rel.getSourceName() + "' and ";
      }
      if (rel.getTargetChronicleId()!= null && !rel.getTargetChronicleId().equals("0000000000000000")) {
          dql = dql + " target_chronicle_id = '" + dqlLiteral(rel.getTargetChronicleId()) + "'  ";
      }else {
    	  dql = dql + " target_name = '" + rel.getTargetName() + "'  ";
      }
      try {
          results = DocbaseUtils.executeQuery(session, dql, 0,"checking the that document relation does not already exist");
          results.next();
          alreadyExists = results.getInt(results.getAttr(0).getName());
          results.close();

          // This exception is caught by the catch below and rethrown with the "Unable to check"
          // message, which includes its text.
          if (alreadyExists > 0) {
              throw new DmRepositoryException(SessionLog.log("The document relation already exists " + alreadyExists + " and the DQL was " + dql, -2, session, getClass().getName()));
          }
      } catch (Exception e) {
          throw new DmRepositoryException(SessionLog.log("Unable to check if the document relation already exists or not due to error: " + e.getMessage(),-2,session,getClass().getName()));            	  
      } finally {
      	DocbaseUtils.closeCollection(results);
      }
      // When both ends are known, they must differ, both must resolve to a WIP, IR or FINAL
      // version, and they must share r_object_type and cmg_id.
      if (rel.getSourceChronicleId()!= null && !rel.getSourceChronicleId().equals("0000000000000000")) {
    	  if (rel.getTargetChronicleId()!= null && !rel.getTargetChronicleId().equals("0000000000000000")) {
    		  if(rel.getSourceChronicleId().equals(rel.getTargetChronicleId())) {
    	          throw new DmRepositoryException(SessionLog.log("It is not possible to relate the document to itself!", -2, session, getClass().getName()));
    		  }else {
    			  IDfPersistentObject sourceObj = null;
    			  IDfPersistentObject targetObj = null;
    			  try {
					  sourceObj = DocbaseUtils.getObjectByQualification(session,"c_base_object (all) where i_chronicle_id = '" +dqlLiteral(rel.getSourceChronicleId())+"' and any r_version_label in ('WIP','IR','FINAL')","finding a version of the source of a document relation to check cmg and content class");
				  } catch (DmRepositoryException e) {
					  SessionLog.log("Failed to find the source document." + e.getMessage(),-1,session,getClass().getName());
				  }
    			  try {
					  targetObj = DocbaseUtils.getObjectByQualification(session,"c_base_object (all) where i_chronicle_id = '" +dqlLiteral(rel.getTargetChronicleId())+"' and any r_version_label in ('WIP','IR','FINAL')","finding a version of the target of a document relation to check cmg and content class");
				  } catch (DmRepositoryException e) {
					  SessionLog.log("Failed to find the targetObj document." + e.getMessage(),-1,session,getClass().getName());
				  }
				  
				  if (sourceObj== null || targetObj== null){
					  throw new DmRepositoryException(SessionLog.log("Failed to check if objects are in the same content class and CMG.", -2, session, getClass().getName()));					  
				  }
    			  if (sourceObj.hasAttr("r_object_type") && targetObj.hasAttr("r_object_type")){
    				  if (!sourceObj.getString("r_object_type").equals(targetObj.getString("r_object_type"))){
    					  throw new DmRepositoryException(SessionLog.log("To relate 2 documents in Concentra they must be of the same content class.", -2, session, getClass().getName())); 
    				  }
    			  }else {
					  throw new DmRepositoryException(SessionLog.log("Not possible to check if objects are in the same content class (no property - r_object_type ?)", -2, session, getClass().getName())); 				  
    			  }
    			  if (sourceObj.hasAttr("cmg_id") && targetObj.hasAttr("cmg_id")){		  
    				  if (!sourceObj.getString("cmg_id").equals(targetObj.getString("cmg_id"))){
    					  throw new DmRepositoryException(SessionLog.log("To relate 2 documents in Concentra they must be in the same CMG.", -2, session, getClass().getName())); 
    				  }
    			  }else {
					  throw new DmRepositoryException(SessionLog.log("Not possible to check if objects are in the same cmg (no property - cmg_id)", -2, session, getClass().getName())); 				  
    			  }
    		  }
    	  }
      }
      
      // The same relation stored the other way round also counts as a duplicate.
      dql = "select count(*) from dm_dbo.c_document_relations where ";
      if (rel.getSourceChronicleId()!= null && !rel.getSourceChronicleId().equals("0000000000000000")) {
          dql = dql + " target_chronicle_id = '" + dqlLiteral(rel.getSourceChronicleId()) + "' and ";
      }else {
    	  dql = dql + " target_name = '" + rel.getSourceName() + "' and ";
      }
      if (rel.getTargetChronicleId()!= null && !rel.getTargetChronicleId().equals("0000000000000000")) {
          dql = dql + " source_chronicle_id = '" + dqlLiteral(rel.getTargetChronicleId()) + "'  ";
      }else {
    	  dql = dql + " source_name = '" + rel.getTargetName() + "' ";
      }
      try {
          results = DocbaseUtils.executeQuery(session, dql, 0,
                  "checking the that inverse document relation does not already exist the other way around");
          results.next();
          alreadyExists = results.getInt(results.getAttr(0).getName());
          results.close();

          if (alreadyExists > 0) {
              throw new DmRepositoryException(SessionLog.log(
                      "The inverse document relation already exists " + alreadyExists + " and the DQL was " +
                              dql,
                      -2, session, getClass().getName()));
          }
          // Blank names were turned into a single space above, so this check rejects them here,
          // after the duplicate queries.
          if(rel.getSourceName()== null || rel.getSourceName().length() == 0 || " ".equals(rel.getSourceName()))
          {
        	  throw new DmRepositoryException(SessionLog.log("The source of a document relation must contain a value",-2,session,getClass().getName()));
          }
          if(rel.getTargetName()== null || rel.getTargetName().length() == 0 || " ".equals(rel.getTargetName()))
          {
        	  throw new DmRepositoryException(SessionLog.log("The target of a document relation must contain a value",-2,session,getClass().getName()));
          }          
      } catch (Exception e) {
          throw new DmRepositoryException(SessionLog.log("The query " + dql + "failed due to error: " + e.getMessage(),-2,session,getClass().getName()));            	  
      } finally {
      	DocbaseUtils.closeCollection(results);
      }
      
      dql = "insert into dm_dbo.c_document_relations ( source_chronicle_id, source_name, target_chronicle_id, target_name, relation_type ";

      dql = dql + ") values ('" + dqlLiteral(rel.getSourceChronicleId()) + "', '" + rel.getSourceName() + "', '" +
                dqlLiteral(rel.getTargetChronicleId()) + "', '" + rel.getTargetName() + "', '" + dqlLiteral(rel.getRelationType())  + "')";

    try {
      results = DocbaseUtils.executeQuery(session, dql, 0, "Insert new document relation");
      results.next();
      int rowsInvolved = results.getInt(results.getAttr(0).getName());
      results.close();

      // The insert must report exactly one row.
      if (rowsInvolved != 1) {
          throw new DmRepositoryException(SessionLog.log("Failed to add a single doc relation rows returned " + rowsInvolved + " and the DQL was " + dql,-2,session,getClass().getName()));
      }
      SessionLog.log("Successfully added one document Relation from doc " + this.getObjectId(),2,session,getClass().getName());
      if (this.documentRelations!= null) {
          this.documentRelations.add(rel);
      }
    } finally {
    	DocbaseUtils.closeCollection(results);
    }
    
    /** Now that the relation has been done I also have to check for events */
    if(rel.getSourceChronicleId() != null && !rel.getSourceChronicleId().equals("0000000000000000")){
        if(this.getChronicleId().equals(rel.getSourceChronicleId())){
        	EventLog.insert(session, this.getChronicleId(),this.getObjectId(),this.getObjectName(),this.getImplicitVersionLabel(),"DOCRELATION","New document relation between " + rel.getSourceName() + " and " + rel.getTargetName() + " of type " + rel.getRelationType(),null,null);
            if("FINAL".equals(this.getLifecycleState()) && StringOps.inArray(this.getVersionLabel(), "FINAL")){
            	EventLog.insert(session, this.getChronicleId(),this.getObjectId(),this.getObjectName(),this.getImplicitVersionLabel(),"DOCFNLDIRUPD","Final document updated as a new document relation between " + rel.getSourceName() + " and " + rel.getTargetName() + " of type " + rel.getRelationType(),null,null);            	
            }
        }else{
        	EventLog.insert(session, rel.getSourceChronicleId(),rel.getSourceChronicleId(),rel.getSourceName(),null,"DOCRELATION","New document relation between " + rel.getSourceName() + " and " + rel.getTargetName() + " of type " + rel.getRelationType(),null,null);
        }
    }
    if(rel.getTargetChronicleId() != null && !rel.getTargetChronicleId().equals("0000000000000000")){
        if(this.getChronicleId().equals(rel.getTargetChronicleId())){
        	EventLog.insert(session, this.getChronicleId(),this.getObjectId(),this.getObjectName(),this.getImplicitVersionLabel(),"DOCRELATION","New document relation between " + rel.getSourceName() + " and " + rel.getTargetName() + " of type " + rel.getRelationType(),null,null);
            if("FINAL".equals(this.getLifecycleState())&& StringOps.inArray(this.getVersionLabel(), "FINAL")){
            	EventLog.insert(session, this.getChronicleId(),this.getObjectId(),this.getObjectName(),this.getImplicitVersionLabel(),"DOCFNLDIRUPD","Final document updated as a new document relation between " + rel.getSourceName() + " and " + rel.getTargetName() + " of type " + rel.getRelationType(),null,null);            	
            }
        }else{
        	EventLog.insert(session, rel.getTargetChronicleId(),rel.getTargetChronicleId(),rel.getTargetName(),null,"DOCRELATION","New document relation between " + rel.getSourceName() + " and " + rel.getTargetName() + " of type " + rel.getRelationType(),null,null);
        }
    }
}
    
    /**
     * Function for removing one document relation to the database given a DocumentRelationBean object. A check if the 
     * actual record exists is done.
     * 
     * @param rel A DocumentRelationBean with the data of the document relation to remove from the database and the
     * DFC objects of this instance
     * @exception DmRepositoryException Thrown when an error happens or the document relation does not exist. 
     */
    public void removeDocumentRelation(DocumentRelationBean rel)
	  throws DfException, DmRepositoryException {

    String dql;
      IDfCollection results = null;
      int rowsInvolved = 0;

      // All five fields must match and exactly one row must be deleted. The cached list then drops
      // the bean by equals.
      dql = "delete from dm_dbo.c_document_relations where source_chronicle_id = '" + dqlLiteral(rel.getSourceChronicleId()) + "' and source_name='" + dqlLiteral(rel.getSourceName()) + "' "
            + "and target_chronicle_id= '" + dqlLiteral(rel.getTargetChronicleId()) + "' and target_name='" + dqlLiteral(rel.getTargetName()) + "' "
            + "and relation_type='" + dqlLiteral(rel.getRelationType())  + "'";

      try {
        results = DocbaseUtils.executeQuery(session, dql, 0, "Remove an existing document relation");
        results.next();
        rowsInvolved = results.getInt(results.getAttr(0).getName());
        results.close();

        if (rowsInvolved != 1) {
            throw new DmRepositoryException(SessionLog.log("Failed to remove a single doc relation rows returned " + rowsInvolved + " and the DQL was " + dql,-2,session,getClass().getName()));
        }
        SessionLog.log("Successfully removed one document Relation from doc " + this.getObjectId(),2,session,getClass().getName());
        if (this.documentRelations!= null) {
            this.documentRelations.remove(rel);
        }
        /** Now that the relation has been done I also have to check for events */
        if(!rel.getSourceChronicleId().equals("0000000000000000")){
        	EventLog.insert(session, rel.getSourceChronicleId(),rel.getSourceChronicleId(),rel.getSourceName(),null,"DOCRELATION","Document relation between " + rel.getSourceName() + " and " + rel.getTargetName() + " of type " + rel.getRelationType()+ " has been removed",null,null);
        }
        if(!rel.getTargetChronicleId().equals("0000000000000000")){
        	EventLog.insert(session, rel.getTargetChronicleId(),rel.getTargetChronicleId(),rel.getTargetName(),null,"DOCRELATION","Document relation between " + rel.getSourceName() + " and " + rel.getTargetName() + " of type " + rel.getRelationType()+ " has been removed",null,null);
        }
      } finally {
      	DocbaseUtils.closeCollection(results);
      }
    }
    /**
     * Function for adding one document notification to the database given a DocumentNotificationBean object. 
     * If the same notification is already registered, nothing is inserted.
     * 
     * @param rel A DocumentNotificationBean with the data of the document notification to add to the database and the
     * DFC objects of this instance
     * @exception DmRepositoryException Thrown when an error happens 
     */
    public void addDocumentNotification(DocumentNotificationBean rel)
	  throws DfException, DmRepositoryException {

        String dql;
        IDfCollection results = null;

        dql = "select count(*) from dm_dbo.c_notification_registrations where ";
        dql = dql + " chronicle_id ='" + dqlLiteral(rel.getChronicleId()) + "' and ";
        dql = dql + " notification ='" + dqlLiteral(rel.getEventCode()) + "' and ";
        // With an explicit address the duplicate test matches on the address; otherwise it matches
        // on user with no override. An existing registration is skipped without error.
        if (rel.getHasEmailAddress())
            {
                rel.setEmailAddress(DocbaseUtils.protectDqlString(rel.getEmailAddress()));
                dql = dql + " email_address_override = '" + rel.getEmailAddress()  + "'" ;
            }
        else
            {
                if (rel.getEmailAddress() == null)
                    {
                        rel.setEmailAddress("");
                    }
                rel.setEmailAddress(DocbaseUtils.protectDqlString(rel.getEmailAddress()));
                dql = dql + " email_user ='" + dqlLiteral(rel.getUserName()) + "' and (email_address_override is null or email_address_override = '')";
            }
        try {
            results = DocbaseUtils.executeQuery(session, dql, 0, "checking the document notification does not already exist");
            results.next();
            int alreadyExists = results.getInt(results.getAttr(0).getName());
            results.close();
            if (alreadyExists == 0) {
                dql = "insert into dm_dbo.c_notification_registrations ( chronicle_id, notification, email_user, email_address_override, create_date, create_user ";
                // create_date and create_user are filled by the DQL expressions DATE(NOW) and
                // USER.
                dql = dql + ") values ('" + dqlLiteral(rel.getChronicleId()) + "', '" + dqlLiteral(rel.getEventCode()) + "', '" + dqlLiteral(rel.getUserName()) + "', '" + rel.getEmailAddress() + "',DATE(NOW),USER)";
                results = DocbaseUtils.executeQuery(session, dql, 0, "Insert new document event registration");
                results.next();
                int rowsInvolved = results.getInt(results.getAttr(0).getName());
                results.close();
                if (rowsInvolved != 1) {
                    throw new DmRepositoryException(SessionLog.log("Failed to add a single doc notification rows returned " + rowsInvolved + " and the DQL was " + dql,-2,session,getClass().getName()));
                }
                SessionLog.log("Successfully added one document Notification from doc " + this.getObjectId(),2,session,getClass().getName());
                if (this.documentNotifications!= null) {
                    this.documentNotifications.addElement(rel);
                }
            }
            else {
                SessionLog.log("Document Notification from doc " + this.getObjectId() + " already exists of skipping this request",2,session,getClass().getName());            
            }    	
        } finally {
	        	DocbaseUtils.closeCollection(results);
	        }    
    }
    
    /**
     * Function for removing one document notification from the database given a DocumentNotificationBean object. A check if the 
     * actual record exists is done.
     * 
     * @param rel A DocumentNotificationBean with the data of the document notification to remove from the database and the
     * DFC objects of this instance
     * @exception DmRepositoryException Thrown when an error happens or the document notification does not exist. 
     */
    public void removeDocumentNotification(DocumentNotificationBean rel)
	  throws DfException, DmRepositoryException {

    	String dql;
	    int rowsInvolved = 0;
	    IDfCollection results = null;
	
	    dql = "delete from dm_dbo.c_notification_registrations where chronicle_id = '" + dqlLiteral(rel.getChronicleId()) + "' and notification='" + dqlLiteral(rel.getEventCode()) + "' and email_user= '" + dqlLiteral(rel.getUserName()) + "'";
	    // Without an address, rows whose override is empty, null or nullstring match.
	    if ( (rel.getEmailAddress()!= null) && (!"".equals(rel.getEmailAddress()) ) )
	    {
	        rel.setEmailAddress(DocbaseUtils.protectDqlString(rel.getEmailAddress()));
	        dql = dql + " and email_address_override='" + rel.getEmailAddress() + "'" ;
	    }
	    else
	    {
	        dql = dql + " and (email_address_override = '' or email_address_override is null or email_address_override is nullstring)";
	    }
	    try {
	        results = DocbaseUtils.executeQuery(session, dql, 0, "Remove an existing document event registration");
	        results.next();
	        rowsInvolved = results.getInt(results.getAttr(0).getName());
	        results.close();
	        if (rowsInvolved != 1) {
	            throw new DmRepositoryException(SessionLog.log("Failed to remove a single doc notification rows returned " + rowsInvolved + " and the DQL was " + dql,-2,session,getClass().getName()));
	        }
	        SessionLog.log("Successfully removed one document Notification from doc " + this.getObjectId(),2,session,getClass().getName());
	        if (this.documentNotifications!= null) {
	            this.documentNotifications.removeElement(rel);
	        }
	    }
	    catch (Exception e) {
	        throw new DmRepositoryException(SessionLog.log("Failed to remove an existing document event registration due to error: " + e.getMessage(),-2,session,getClass().getName()));            	  
	      } finally {
	      	DocbaseUtils.closeCollection(results);
	      }
    }
    
    /**
     * Checks if components can be edit in WIP
     * @exception DfException Thrown when a Documentum exception happens
     * @exception DmRepositoryException Thrown when an error happens
     */
    public void setCanEditForComponents() throws DfException, DmRepositoryException{
        Iterator itr = this.getComponents().iterator();
        // A growing string of editable ids. A child qualifies only if its parent id is already in
        // it, so parents must come before their children in components.
        String allWIPorWIPableIds = "";
        while( itr.hasNext() ){
        	ComponentBean docComp = (ComponentBean)itr.next();
            // check if the component is the current document, if so then check if it can be checked out
            if(docComp.getObjectId().equals(this.getObjectId())){
                // The root is editable when it is already WIP, or when canVersionToWIP allows a
                // new WIP version.
                if(!"WIP".equals(docComp.getLifecycleState())){
                    if(this.canVersionToWIP(null)){
                    	SessionLog.log("DOC can be wipped due to one of the following id: "+docComp.getObjectId()+" name:"+docComp.getObjectName()+" cmg acro (mus be "+this.getCmgId()+"): "+docComp.getCmgId()+" life (must not be WIP):"+docComp.getLifecycleState()+" wfid(  ):"+docComp.getWfId(),2,session,"ContentOut");
                        docComp.setCanEdit(true);
                        allWIPorWIPableIds += docComp.getObjectId();
                    }
                    else{
                    	SessionLog.log("DOC can NOT be wipped due to one of the following id: "+docComp.getObjectId()+" name:"+docComp.getObjectName()+" cmg acro (mus be "+this.getCmgId()+"): "+docComp.getCmgId()+" life (must not be WIP):"+docComp.getLifecycleState()+" wfid(  ):"+docComp.getWfId(),2,session,"ContentOut");
                    }
                }
                else{
                    docComp.setCanEdit(true);
                    allWIPorWIPableIds += docComp.getObjectId()+",";
                	SessionLog.log("DOC is already WIP following id: "+docComp.getObjectId()+" name:"+docComp.getObjectName()+" cmg acro (mus be "+this.getCmgId()+"): "+docComp.getCmgId()+" life (must not be WIP):"+docComp.getLifecycleState()+" wfid(  ):"+docComp.getWfId(),2,session,"ContentOut");
                }
            }
            // a latest, non-WIP base object of the same CMG, not temporarily bound and not in a workflow,
            // can be edited when its parent is already editable
            else if(docComp.getObjectType().equals("c_base_object")
            && docComp.getCmgId().equals(this.getCmgId())
            && docComp.getIsLatestFlag() && !"WIP".equals(docComp.getLifecycleState()) 
            && !docComp.getIsTemporaryBinding() 
            && "0000000000000000".equals(docComp.getWfId())
            && allWIPorWIPableIds.indexOf(docComp.getParentId()) > -1)
            {
                docComp.setCanEdit(true);
                allWIPorWIPableIds += docComp.getObjectId()+",";
                SessionLog.log("Component CAN be wipped due to one of the following id: "+docComp.getObjectId()+" name:"+docComp.getObjectName()+" cmg acro (mus be "+this.getCmgId()+"): "+docComp.getCmgId()+" life (must not be WIP):"+docComp.getLifecycleState()+" wfid(  ):"+docComp.getWfId()+" parent:"+docComp.getParentId(),2,session,"ContentOut");
                
            }
            /**
             * The component cannot be made WIP; it stays editable only if it is already WIP
             */
            else{
                SessionLog.log("Component can NOT be wipped due to one of the following id: "+docComp.getObjectId()+" name:"+docComp.getObjectName()+" cmg acro (must be "+this.getCmgId()+"): "+docComp.getCmgId()+" life (must not be WIP):"+docComp.getLifecycleState()+" wfid(  ):"+docComp.getWfId()+" parent:"+docComp.getParentId()+" type: "+docComp.getObjectType(),2,session,"ContentOut");
                if("WIP".equals(docComp.getLifecycleState())){
                	allWIPorWIPableIds += docComp.getObjectId()+",";
                	docComp.setCanEdit(true);
                }
            }
        }    
        
    }	

  /**
   * @purpose To set up the full format label for displayed renditions and components
   */
  public void setFullFormatLabelForRenditionsAndComponents() throws DfException, DmRepositoryException {
    ReferenceValueBean bean;
    // For each rendition of this object and of each component, the first reference value equal to
    // the rendition's extension gives the label "<value> - <label>". Renditions without a match
    // keep their label.
    ReferenceListBean allFormats = GeneralValidator.getReferenceList(session, "CBaseObjectFormats");
    if (getRenditions()!=null) {
      Iterator rens = getRenditions().iterator();

      while (rens.hasNext()) {
        RenditionBean renBean = (RenditionBean) rens.next();
        String ext = ContentIn.getExtensionFromFormat(session, renBean.getFullFormat());

        Iterator i = allFormats.iterator();
        while(i.hasNext()) {
          bean = (ReferenceValueBean) i.next();
          if(ext.equals(bean.getVal())) {
            renBean.setFullFormatLabel(bean.getVal() + " - " + bean.getLabel());
            break;
          }
        }
      }
    }

    if (getComponents()!=null) {
      Iterator com = getComponents().iterator();
      while (com.hasNext()) {
        ComponentBean docComp = (ComponentBean) com.next();
        if (docComp.getRenditions()!=null) {
          Iterator ren = docComp.getRenditions().iterator();

          while (ren.hasNext()) {
            RenditionBean renBean = (RenditionBean) ren.next();
            String ext = ContentIn.getExtensionFromFormat(session, renBean.getFullFormat());

            Iterator i = allFormats.iterator();
            while(i.hasNext()) {
              bean = (ReferenceValueBean) i.next();
              if(ext.equals(bean.getVal())) {
                renBean.setFullFormatLabel(bean.getVal() + " - " + bean.getLabel());
                break;
              }
            }
          }
        }
      }
    }
  }

  public String getUpdateStatus() {
    return updateStatus;
  }

  public void setUpdateStatus(String s) {
    updateStatus = s;
  }

  public String getDocEventLogDescription() {
    // Needs updater, which only getObject creates.
    return eventLogDescription + updater.getEventLog();
  }

  public String getColEventLogDescription() {
    // Same combination for the collection's own description and updater log.
    return collectionObject.eventLogDescription + collectionObject.updater.getEventLog();
  }

  public String dumpDocument() throws DfException {
    return document.dump();
  }

  public String dumpCollection() throws DfException {
    return collectionObject.dump();
  }

  public String getTimezone() {
    return session.getTimezone();
  }

  protected void destroy() throws DfException {
    document.destroy();
  }

  public boolean getCanFlipComponents() throws DfException {
    return (getLifecycleState().equals("WIP") &&
            getIsVirtualDocument());
  }

  /**
   * Makes a new version of this parent. With branchVersion, it branches from the implicit label,
   * copies every other label to the branch, and re-marks CURRENT on the version that the chronicle
   * query returned before branching. Otherwise it checks out and checks in with the other labels.
   */
  private CBaseObject createNewVersion(boolean branchVersion) throws DfException, DmRepositoryException {
    CBaseObject newObject = null;

    IDfVersionLabels idfVersionLabels = getVersionLabels();
    String previousImplicitVersionlabel = idfVersionLabels.getImplicitVersionLabel();
    int count = idfVersionLabels.getVersionLabelCount();

    // We want to create a branch, copy across all version labels
    if (branchVersion) {
      // Fetch the current version of the document before branching
      IDfDocument currentDoc = (IDfDocument) DocbaseUtils.getObjectByQualification(session,
                                                                                   "c_base_object  where i_chronicle_id = '" + getChronicleId() + "'",
                                                                                   "Get the current version of a document given its chronicle ID");

      IDfId idfId = branch(previousImplicitVersionlabel);
      newObject = CBaseObjectCreator.constructExistingCBaseObject(session, idfId.toString());

      for (int i = 0; i < count; i++) {
        if (!idfVersionLabels.getVersionLabel(i).equals(previousImplicitVersionlabel)) {
          newObject.mark(idfVersionLabels.getVersionLabel(i));
        }
      }

      newObject.save();

      // Re-marked after the branch is saved, so the version found before branching carries CURRENT
      // again.
      currentDoc.mark("CURRENT");
      currentDoc.save();

    } else {
      // Keep the version labels other than the current implicit version label
      // and pass them on to the checked-in version
      String newVersionLabels = "";
      // Example: labels {1.2, CURRENT, FINAL} give "CURRENT,FINAL," for the checkin.
      for (int i = 0; i < count; i++) {
        if (!idfVersionLabels.getVersionLabel(i).equals(previousImplicitVersionlabel)) {
          newVersionLabels += idfVersionLabels.getVersionLabel(i) + ",";
        }
      }
      checkout();
      IDfId idfId = checkin(false, newVersionLabels);
      newObject = CBaseObjectCreator.constructExistingCBaseObject(session, idfId.toString());

      // A version still checked out after checkin is only logged.
      if (newObject.isCheckedOut()) {
        SessionLog.log("versionParent() - FAILED to unlock version ID: <" + idfId.getId() + ">", -2, session, getClass().getName());
      }
    }
    SessionLog.log("createNewVersion() - new implicit version: <" + newObject.getImplicitVersionLabel() + ">", 2, session, getClass().getName());

    return newObject;
  }

  protected boolean isCheckedOut() throws DfException {
    return document.isCheckedOut();
  }

  private String getSubject() throws DfException {
    return document.getSubject();
  }

  private void setSubject(String subject) throws DfException {
    document.setSubject(subject);
  }

  public String getDCTMTitle() throws DfException {
    return document.getTitle();
  }

  public void setDCTMTitle(String t) throws DfException {
    document.setTitle(t);
  }

  public boolean isImmutable() throws DfException {
    return document.isImmutable();
  }

  public boolean getIsImportQueue() throws DfException {
    return getOriginalSystem().equals("Import Queue");
  }

  public boolean isUserCmgOwner() {
    // Any exception reads as "not the CMG owner".
    try {
      return cmgBean.isUserCMGOwner();
    } catch (DfException e) {
      return false;
    } catch (DmRepositoryException e) {
      return false;
    }
  }

  /**
   * Appends a chronicle as a part numberOfTimesToAdd times, each with the given containment type
   * and description. The parent must be WIP, with a permit above 5, and owned by the login user.
   */
  public void addComponent(String newChildChronicleId, int numberOfTimesToAdd, String exampleVDocType, String exampleVDocDesc,
                           boolean acceptInvalidContent) throws DfException, DmRepositoryException {
    IDfId newContainmentId = null;
    IDfContainment containmentObject = null;
    IDfCollection results = null;
    String childDql = null;
    String versionToBind = null;

    SessionLog.log("start: " + "addComponentToTargetObject() parent(this) ( " + getObjectId() + " in cmg " + getCmgId() + " ) to which the component with chronicle ( " + newChildChronicleId + " ) needs to be added, with the example vdoc to use is " + exampleVDocType + " - " + exampleVDocDesc, 2, session, getClass().getName());

    // the parent has to be in WIP, the user needs a permit above 5 and must own the parent
    if (getLifecycleState().equals("WIP") && getPermit(document.getObjectId().toString()) > 5 && getOwnerName().equals(session.getLoginUserName())) {
      String param = "i_chronicle_id";

      // Candidate child versions: WIP first, then IR or FINAL
      childDql =
              "select r_object_id, r_object_type, cmg_id, lifecycle_state, owner_name from c_base_object " +
              "(all) where " + param + "='" + String.valueOf(newChildChronicleId).replace("'", "''") + "' " +
              "and any r_version_label in ('FINAL','IR','WIP') ";
      // drop versions with invalid content
      if (!acceptInvalidContent) {
        childDql += " and content_valid_flag = true ";
      }
      childDql += " order by lifecycle_state desc";

      try {
        String newChildCmgId;
        String newChildLifecycleState;
        String newChildObjectId = "";
        String newChildObjectType;
        String newChildOwnerName;

        // run the dql
        results = DocbaseUtils.executeQuery(session, childDql, 0, "DQL to get the child cmg_id and lifecycle_state:");

        // Label choice: a WIP row with this owner and CMG selects WIP. Otherwise the first non-WIP
        // row selects IR when it shares this CMG and is a c_base_object, else FINAL. Example: a
        // WIP row owned by someone else, then a FINAL row in the same CMG, give IR.
        while (results.next()) {
          newChildCmgId = results.getString("cmg_id");
          newChildLifecycleState = results.getString("lifecycle_state");
          newChildObjectType = results.getString("r_object_type");
          newChildOwnerName = results.getString("owner_name");
          newChildObjectId = results.getString("r_object_id");

          SessionLog.log("start: addComponentToTargetObject() potential child id: " + newChildObjectId + " in cmg " + newChildCmgId + " in state " + newChildLifecycleState + " with Chronicle " + newChildChronicleId + " owned by: " + newChildOwnerName, 2, session, getClass().getName());

          // A WIP child is only bound when owner and cmgId match the parent's

          if (newChildLifecycleState.equals("WIP")) {
            // check owner and cmgid match
            if (getOwnerName().equals(newChildOwnerName) &&
                getCmgId().equals(newChildCmgId)) {
              versionToBind = "WIP";
            } else {
              SessionLog.log("addComponentToTargetObject() potential WIP, but not the same owner / cmg so not binding to it. child id: " + newChildObjectId + " in cmg " + newChildCmgId + " in state " + newChildLifecycleState + " with Chronicle " + newChildChronicleId + " owned by: " + newChildOwnerName, 2, session, getClass().getName());
            }
          } else {
            // the versionToBind is not WIP so we can bind to an IR or FINAL if we havent yet assigned to it
            if (versionToBind == null) {
              if (getCmgId().equals(newChildCmgId) &&
                  newChildObjectType.equals("c_base_object")) {
                versionToBind = "IR";
              } else {
                versionToBind = "FINAL";
              }
            }
          }

        }

        results.close();

        // No usable row means there is nothing to bind to.
        if (versionToBind == null) {
          // we didnt find a version to bind too - throw exception
          throw new DmRepositoryException(SessionLog.log("addComponentToTargetObject() - failed to find the component version to bind to  -  parent(this) ( " + getObjectId() + " in cmg " + getCmgId() + " ) to which the component with chronicle ( " + newChildChronicleId + " ) needs to be added, with the example vdoc to use is " + exampleVDocType + " - " + exampleVDocDesc, -2, session, getClass().getName()));
        }

        for (int i = 0; i < numberOfTimesToAdd; i++) {
          // The part uses the object id of the last row read, with versionToBind as binding label.
          // Each append is saved before its containment gets type and description.
          newContainmentId = document.appendPart(new DfId(newChildObjectId), versionToBind, false, false, 0);
          document.save();

          containmentObject = (IDfContainment) session.getObject(newContainmentId);

          containmentObject.setString("a_contain_desc", exampleVDocDesc);
          containmentObject.setString("a_contain_type", exampleVDocType);
          containmentObject.save();

          SessionLog.log("end: " + "addComponentToTargetObject() parent ( " + getObjectId() + " in cmg " + getCmgId() + " ) has had component ( chron: " + newChildChronicleId + " id: " + newChildObjectId + " ) " + "with a binding label of " + versionToBind + "needs to be added, with the example vdoc to use is " + exampleVDocType + " - " + exampleVDocDesc, 2, session, getClass().getName());
        }

      } catch (Exception e) {
        throw new DmRepositoryException(SessionLog.log("Failed to get the child cmg_id and lifecycle_state due to error: " + e.getMessage(), -2, session, getClass().getName()));
      } finally {
        DocbaseUtils.closeCollection(results);
      }
    } else {
      throw new DmRepositoryException(SessionLog.log("addComponentToTargetObject() - permission denied, not allowed to edit content  -  parent(this) ( " + getObjectId() + " in cmg " + getCmgId() + ", in state " + getLifecycleState() + ", and permission level: " + getPermit(document.getObjectId().toString()) + ", and owned by " + getOwnerName() + " ) to which the component with chronicle ( " + newChildChronicleId + " ) needs to be added, with the example vdoc to use is " + exampleVDocType + " - " + exampleVDocDesc, -2, session, getClass().getName()));

    }
  }

  /**
   * Removes the containments of the existing chronicle (only the first unless allOccurrences),
   * saving after each. It then adds newChildChronId once per removed containment with the same
   * type and description, through addComponent, which refuses invalid content.
   */
  private void replaceComponent(String existingChildChronId, String newChildChronId, boolean allOccurrences) throws DfException, DmRepositoryException {
    IDfCollection qryResults = null;
    String exampleVDocId, exampleVDocType, exampleVDocDesc, exampleVDocVersion;
    Iterator iter;
    IDfId currentContainmentId;
    DocbaseUtils.VDocInfo oldV;

    SessionLog.log("At the beginning of replaceComponent()..." + "parentId:" + getObjectId() + " existing in doc childChronId:" + existingChildChronId + " to be replaced by newChildId:" + newChildChronId + " replacing all occurences " + allOccurrences, 2, session, getClass().getName());

    // Get the ID of the dmr_containment object that we want to delete - we need to know the example type/desc
    String dql = "select r_object_id, version_label, a_contain_desc, a_contain_type from dmr_containment where component_id = '" + String.valueOf(existingChildChronId).replace("'", "''") + "'";
    dql += " and parent_id = '" + getObjectId() + "'";

    try {
      qryResults = DocbaseUtils.executeQuery(session, dql, 0, "Query to get the value of containment id  from dmr_containment for the component");
      Vector v = new Vector();

      while (qryResults.next()) {
        currentContainmentId = qryResults.getId("r_object_id");
        exampleVDocId = currentContainmentId.getId();
        exampleVDocType = qryResults.getString("a_contain_type");
        exampleVDocDesc = qryResults.getString("a_contain_desc");
        exampleVDocVersion = qryResults.getString("version_label");
        v.add(new DocbaseUtils.VDocInfo(exampleVDocId, getObjectId(), existingChildChronId, exampleVDocVersion, exampleVDocType, exampleVDocDesc));

        SessionLog.log("Now, try to remove the old component with chronicle ID = <" + existingChildChronId + ">" + " and containment " + currentContainmentId, 2, session, "Concentra Utils");
        document.removePart(currentContainmentId, -1.0, false);
        SessionLog.log("Component with chronicle ID = " + existingChildChronId + " was removed from its parent (objId = " + getObjectId() + " )", 2, session, "Concentra Utils");
        document.save();

        if (!allOccurrences) break;
      }

      qryResults.close();

      // No containment found means the old component is not bound here.
      if (v.size() == 0) {
        throw new DmRepositoryException(SessionLog.log("replaceComponent() - failed to find the existing component version to replace   -  parent(this) ( " + getObjectId() + " in cmg " + getCmgId() + " ) to which the component " + existingChildChronId + " was meant to be replaced by  " + newChildChronId, -2, session, getClass().getName()));
      }

      SessionLog.log("Now, try add the new instance of the component with id <" + newChildChronId + "> to its parent.", 2, session, "Concentra Utils");

      iter = v.iterator();
      while (iter.hasNext()) {
        oldV = (DocbaseUtils.VDocInfo) iter.next();
        addComponent(newChildChronId, 1, oldV.getInternalContainType(), oldV.getInternalContainDescription(), false);
      }

    } catch (Exception e) {
      throw new DmRepositoryException(SessionLog.log("Failed to get the value of containment id  from dmr_containment for the component due to error: " + e.getMessage(), -2, session, getClass().getName()));
    } finally {
      DocbaseUtils.closeCollection(qryResults);
    }
  }

  public void removeInternalRenditions() throws Exception {
    // Runs once per instance. Every ancestor found by buildParentList is loaded, has
    // contentTouched run and is saved; this object itself is not in the list.
    if (renditionsRemoved)
      return;

    Vector parents = new Vector();
    buildParentList(parents, getObjectId());
    Iterator iter = parents.iterator();

    while (iter.hasNext()) {
      String id = (String) iter.next();
      CBaseObject bo = CBaseObjectCreator.constructExistingCBaseObject(session, id);
      bo.contentTouched();
      bo.save();
      SessionLog.log("Internal renditions removed (if they existed) from parent " + id, 1, session, "");
    }

    renditionsRemoved = true;
  }

  private void buildParentList(Vector parents, String childID) throws Exception {
    IDfCollection results = null;
    try {
      // Recursive and depth first; a parent reachable through several paths is added once per
      // path.
      String qry = "select distinct parent_id from dmr_containment where component_id = '" + childID + "' and parent_id <> component_id";
      results = DocbaseUtils.executeQuery(session, qry, 0, "genealogical search");
      while (results.next()) {
        String parentID = results.getString("parent_id");
        parents.add(parentID);
        buildParentList(parents, parentID);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      DocbaseUtils.closeCollection(results);
    }
  }

  public void updateRenditions() throws Exception {
    // Clears immutability on this object first, then handles the ancestors.
    touchingDoc();
    removeInternalRenditions();
  }

  public void touchingDoc() throws DfException {
    if (docTouched)
      return;

    // Remembers whether the document was immutable and, if so, clears the flag and saves at once
    // so content can be changed; untouchDoc restores it.
    resetImmutable = document.isImmutable();

    if (resetImmutable) {
      document.setBoolean("r_immutable_flag", false);
      document.save();
      SessionLog.log("Temporarily removed immutable flag", 1, null, getClass().getName());
    }

    docTouched = true;
  }

  public void untouchDoc() throws DfException {
    // Always saves, restoring the flag when touchingDoc had cleared it.
    if (resetImmutable) {
      document.setBoolean("r_immutable_flag", resetImmutable);
      document.save();
      resetImmutable = false;
      SessionLog.log("Immutable flag set back", 1, null, getClass().getName());
    } else {
      document.save();
    }

    docTouched = false;
  }

  protected void addFixComment(String comment) {
    // Joins comments with " and "; for example "a" then "b" give "a and b".
    if (fixComment.length() > 0)
      fixComment += " and ";
    fixComment += comment;
  }

  public File getContent(File dir) throws Exception {
    // The extension comes from the format's MIME type; a null extension leaves the bare object
    // name.
    String ext = FormatDetector.getExtensionFromType(document.getFormat().getMIMEType());

    String exportPath = new File(dir, getObjectName() + (ext != null ? ext : ""))
            .getAbsolutePath();
    // Exports to dir/<name><ext> and returns that file.
    File f = new File(document.getFile(exportPath));
    return f;
  }

  public void updateContent(File image, String comment) throws Exception {
    // Sets the new file and clears ancestor build renditions, but does not save; untouchDoc saves
    // and restores immutability.
    touchingDoc();
    document.setFile(image.getAbsolutePath());
    removeInternalRenditions();
    addFixComment(comment);
  }

  public boolean hasChanged() throws DfException {
    return document.isDirty();
  }

  /**
   * Returns the content of the given page in the document's format.
   */
  public ByteArrayInputStream getContent(int page)
          throws DfException {

    return document.getContentEx(
            document.getFormat().getName(), page);
  }

  public int getPageCount() throws DfException {
    return document.getPageCount();
  }

  // Whether the immutable flag was cleared by touchingDoc() and not yet restored
  public boolean getResetImmutable() {
    return resetImmutable;
  }

  public void removeAllPages() throws DfException {
    int pageCount = getPageCount();
    // Highest page first, so lower indexes stay valid as pages are removed.
    for (int i = pageCount - 1; i > -1; i--) {
      System.out.println("remove content: " + i);
      document.removeContent(i);
    }
  }

  public void setContentWithXMLExtraPage(File image, ByteArrayOutputStream baos, boolean addXMLData, String formatToSet, ConcentraSession currentSession) throws DfException, DmRepositoryException {
    // page 0 gets the file, page 1 optionally the XML data
    document.setFileEx(image.getAbsolutePath(), formatToSet, 0, null);

    // Page 0 always gets the file; page 1 gets the XML bytes in the same format only when asked.
    if (addXMLData) {
      document.setContentEx(baos, formatToSet, 1);
    }

    document.save();

  }

  /**
   * Creates a new version of the document without branching.
   *
   * @return CBaseObject - the newly created version
   */
  public CBaseObject specialCreateNewVersionTofixTranslatedDocsWithNonTranslatedComponents() throws DmRepositoryException, DfException {
    return createNewVersion(false);
  }

  public boolean getCanPreview() throws DfException {
    return (getContentSize() > 0);
  }

  // By default this cannot be online-edited
  public boolean getCanOnlineEditContent() throws DfException {
    return false;
  }

  public abstract boolean getIsTranslationApplicable() throws DfException, DmRepositoryException;

  public synchronized void setDefaultActiveFlag() throws DfException, DmRepositoryException {
    // Writes active_flag on the collection's persistent object, then calls save();
    // collectionObject must already be set.
    CBaseObjectCollection tmpCol = collectionObject;
    tmpCol.collectionObject.setBoolean("active_flag", true);
    save();
  }

  public synchronized String[] getComponentRegions(String objectId) {
    IDfCollection results = null;
    String dql = "";
    Vector regions = new Vector();
    String region = null;

    // Only a FINAL object with this id yields regions, and empty values are skipped. A query
    // failure prints a stack trace and returns null instead of throwing.
    dql = "select regions from c_base_object (all) where r_object_id='" + String.valueOf(objectId).replace("'", "''") + "' and lifecycle_state='FINAL'";
    try {
      results = DocbaseUtils.executeQuery(session, dql, 0, "LoadComponents() query to find regions of components");

      //Each region returned in a seperate row
      while (results.next()) {
        region = results.getString("regions");

        if (region != null && !"".equals(region)) regions.add(region);
      }

      results.close();
    } catch (DmRepositoryException e) {
      e.printStackTrace();
      return null;
    } catch (DfException e) {
      e.printStackTrace();
      return null;
    } finally {
      DocbaseUtils.closeCollection(results);
    }

    String[] regionsArray = new String[regions.size()];
    regions.toArray(regionsArray);

    return regionsArray;
  }

  public String getPromotableChronicleIDs() throws DfException, DmRepositoryException {
    Vector comps = getComponents();
    // Example: components with chronicles c1 and c2 give 'c1','c2'. Duplicates are kept, and no
    // components give "".
    if (comps == null || comps.size() == 0) return "";

    StringBuffer sb = new StringBuffer();
    Iterator<ComponentBean> it = comps.iterator();

    while (it.hasNext()) {
      ComponentBean comp = (ComponentBean) it.next();

      sb.append("'").append(comp.getChronicleId()).append("',");
    }
    // Removes the trailing comma left by the loop.
    sb.setLength(sb.length() - 1);
    return sb.toString();
  }

}
