/*
 * Wraps one content management group object of repository type c_cmg, held in cmgObject. That
 * object is loaded by id or acronym, or built by createNew together with its manager, member and
 * optional visitor groups and three ACLs. Setters write to cmgObject only when the value differs
 * and then add a phrase to propsUpdatedList. Nothing is persisted until save(), which stores the
 * object, logs update and rename events and clears that tracking. Other methods run DQL through
 * DocbaseUtils, keyed by the CMG's object id or acronym, to list its CPGs, JPCs, workflows,
 * projects, groups, history and lookup labels.
 */
package com.hp.cks.concentra.core.admin;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.common.helper.ReferenceValueBean;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraAdminSession;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DateOps;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.ProductUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;

/**
 * Most methods read cmgObject directly, so one of the loading paths (the id constructor,
 * getByAcronym, getCMGById or createNew) must run first. Only some accessors are synchronized; the
 * others read and change the same cmgObject and tracking fields without taking the bean's lock.
 */
public class CMGConfigBean implements Serializable {
    /**
     * Display strings for restrict_dl_update_flag. "Not Allowed" stands for true and "Allowed" for
     * false. setNiceDlFlag accepts exactly these two strings, and getNiceDlFlag returns one of
     * them.
     */
    public static final String DISCLOSURE_FLAG_DISALLOW_UPDATES = "Not Allowed";
    public static final String DISCLOSURE_FLAG_ALLOW_UPDATES = "Allowed";
    public static final String WIP_VISIBILITY_OWNER_ONLY = "Owner Only";
    public static final String WIP_VISIBILITY_ALL_CMG = "All CMG Members";
    /**
     * Display strings returned by getNicePrivateDocumentFlag for a true or false
     * private_document_flag.
     */
    public static final String PRIVATE_DOCUMENT_FLAG_YES = "Yes";
    public static final String PRIVATE_DOCUMENT_FLAG_NO = "No";
    /**
     * Repository type name. createNew creates objects of this type, and getCMGById rejects a
     * loaded object whose type name differs from it.
     */
    private static final String CMG_TYPE = "c_cmg";
    /**
     * Upper bound on product group ids placed in one IN list by getIntersectProdNames; a longer
     * array is split into several queries. For example, 200 ids run as three queries of 90, 90 and
     * 20 values.
     */
    private final static int JPC_MAX_NUMBER_OF_PRODUCTS_PER_SEARCH = 90;
    /**
     * User session used for every query, object lookup, login-name check and log call. createACL
     * derives its admin session from it.
     */
    protected ConcentraSession cSession = null;
    /**
     * The loaded or newly created CMG. It stays null until a loading path runs, and any accessor
     * called before then fails on the null reference.
     */
    protected IDfPersistentObject cmgObject = null;
    /**
     * Set by setCmgName when the name really changes. save() then writes a CMGRENAMED event and
     * clears the flag.
     */
    protected boolean nameUpdated = false;
    /**
     * Dirty flag for every tracked property except the name. Setters raise it only when the new
     * value differs from the current one, and save() uses it to decide whether to write a
     * CMGPROPRTUPD event.
     */
    protected boolean propsUpdated = false;
    /**
     * Accumulates one "...; " phrase per changed property, e.g. "Archival Group updated; Visitor
     * Group updated; ". save() passes it to the property-update event. A property changed twice
     * before a save adds its phrase twice.
     */
    protected String propsUpdatedList = "";
    /**
     * Name held just before the latest changing setCmgName call. After renames A to B to C without
     * a save, it holds B, not the stored name A, because each call reads the current unsaved name.
     */
    protected String oldName = "";

    /**
     * Leaves both cSession and cmgObject null, so every accessor that uses them fails until they
     * are assigned.
     */
    public CMGConfigBean() {
    }

    /**
     * Keeps only the session. cmgObject stays null until getByAcronym, getCMGById or createNew is
     * called.
     */
    public CMGConfigBean(ConcentraSession cSession) {
        this.cSession = cSession;
    }

    /**
     * Loads the CMG immediately. A null session or null id raises DmRepositoryException before any
     * repository call, and a DfException from the lookup propagates unchanged.
     */
    public CMGConfigBean(ConcentraSession session, String id)
            throws DfException, DmRepositoryException {
        // Assigned before the null check, so the log call below receives the same null session it
        // is rejecting.
        cSession = session;
        if (session == null)
            throw new DmRepositoryException(SessionLog
                    .log("Null Documentum cSession received.  Unable to instantiate object.",
                            -2,
                            cSession, getClass().getName()));

        // The id is checked only for null; a malformed id string is left for DfId and the lookup
        // in getCMGById to reject.
        if (id == null)
            throw new DmRepositoryException(
                    SessionLog
                            .log(
                                    "Null CMG object id received.  Unable to instantiate object.",
                                    -2,
                                    cSession, getClass().getName()));

        // Delegates loading and the type check, so an id that belongs to a non-CMG object fails
        // here with DmRepositoryException.
        getCMGById(id);
    }

    /**
     * Escapes single quotes so a value can be embedded in a DQL string literal.
     */
    private static String escapeDql(String value) {
        // Doubles each single quote so the value stays inside a DQL literal, e.g. O'Neil becomes
        // O''Neil. A null input returns null, which string concatenation then writes as the text
        // null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * This method will get the CMG from docbase for given acronym
     */
    public void getByAcronym(String acronym) throws DmRepositoryException {
        IDfCollection col = null;
        String id;
        String dql;
        try {
            // The acronym is escaped before being embedded. If several CMGs share an acronym, only
            // the first row returned is used.
            dql = "select r_object_id from c_cmg where acronym = '" + escapeDql(acronym)
                    + "'";
            col = DocbaseUtils.executeQuery(cSession, dql, 0, "Get the CMG object id of a given acronym");
            // No row means no CMG has that acronym. This is reported as a failed query exception,
            // and cmgObject keeps whatever it held before.
            if (col.next()) {
                id = col.getString("r_object_id");
                // Closed before getCMGById issues further repository calls. The finally block
                // calls closeCollection on the same collection again.
                col.close();
                getCMGById(id);
            } else {
                throw new DmRepositoryException(SessionLog.log(" Query <" + dql
                        + "> failed", -2,
                        cSession, getClass().getName()));
            }
        } catch (DfException dfe) {
            // Any DfException, including one raised inside getCMGById, is logged and wrapped. A
            // DmRepositoryException thrown by getCMGById is not caught by this clause.
            throw new DmRepositoryException(SessionLog.log(
                    "getByAcronym()- DfException " + dfe.getMessage(),
                    -2, cSession,
                    getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(col);
        }
    }

    /**
     * This method will get the CMG from docbase for given CMG object's ID.
     *
     * @param cmgId -
     *              of the cmg to get
     */
    public void getCMGById(String cmgId) throws DfException, DmRepositoryException {
        try {
            SessionLog.log("CMG-Getting cmg " + cmgId, 2, cSession,
                    getClass().getName());
            // DfId wraps the id string, and the session fetches the object. fetch(null) then
            // re-reads its current state from the repository before the type is checked.
            IDfId idObj = new DfId(cmgId);
            cmgObject = cSession.getObject(idObj);
            cmgObject.fetch(null);

        } catch (DfException df) {
            // The failure is logged and the original DfException rethrown, so callers still see
            // the repository error type rather than a wrapped one.
            SessionLog.log("CMG-Error retrieving " + cmgId + " msg: " + df.getMessage(),
                    -2, cSession, getClass().getName());
            throw df;
        }
        // The type check runs after cmgObject has been replaced. When it throws, the bean still
        // holds the object of the wrong type.
        if (!CMG_TYPE.equals(cmgObject.getType().getName()))
            throw new DmRepositoryException(
                    SessionLog
                            .log(
                                    "CMG-Object requested " + cmgId + " is not of type "
                                            + CMG_TYPE,
                                    -2,
                                    cSession, getClass().getName()));
    }

    /*
     * create a new content management group in the docbase.
     */
    public void createNew(String groupName, String acronym, boolean privateDocument)
            throws DmRepositoryException {

        // A one-element array reused for both group-membership calls: first it holds the login
        // user, then the managers group name.
        String[] sa;
        String[] productLabels = null;

        try {
            // The creating user becomes the CMG owner. isUserCMGOwner and getCanEditCMG later
            // compare against this stored name.
            String ownerName = cSession.getLoginUserName();
            SessionLog.log("Owner Name " + ownerName, 2, this.cSession, getClass().getName());

            // create the CMG object
            cmgObject = cSession.newObject(CMG_TYPE);
            cmgObject.setString("name", groupName);
            cmgObject.setString("acronym", acronym);
            cmgObject.setString("owner_name", ownerName);
            // Must be set before getPrivateDocumentFlag is read further down and inside createACL,
            // because both read it back from this unsaved object.
            cmgObject.setBoolean("private_document_flag", privateDocument);

            // create the managers group for the CMG
            AdminUtils.createUserGroup(cSession, acronym + "_managers_group", "",
                    "Manager Group", getObjectId());

            // Group names derive from the acronym: acronym ABC gives ABC_managers_group,
            // ABC_members_group and, for private CMGs, ABC_visitors_group.
            cmgObject.setString("manager_group", acronym + "_managers_group");

            // The creating user is the only initial member of the managers group.
            sa = new String[] { cSession.getLoginUserName() };
            AdminUtils.addMembersToGroup(cSession, getObjectId(), acronym
                    + "_managers_group", sa, ownerName);

            // create the members group for the CMG
            AdminUtils.createUserGroup(cSession, acronym + "_members_group", "",
                    "Member Group", getObjectId());

            // Stored on the object because getMemberGroupName, getGroupMembers and
            // getAllUserGroups all read member_group to locate this group.
            cmgObject.setString("member_group", acronym + "_members_group");
            // sa is reused so that the managers group itself is added as a member of the members
            // group.
            sa[0] = acronym + "_managers_group";
            AdminUtils.addMembersToGroup(cSession, getObjectId(), acronym
                    + "_members_group", sa, ownerName);

            // set some of the important groups in the CMG for updates etc
            setArchivalGroup(sa[0]);
            // Archival, state management and approval start with the managers group, and metadata
            // editing with the members group. These setters also raise propsUpdated, which is
            // reset below.
            setStateManagementGroup(sa[0]);
            setApprovalGroup(sa[0]);
            setMetadataEditorGroup(acronym + "_members_group");
            // A visitor group is only created for private CMGs. For public ones the empty string
            // clears visitor_group, and createACL grants visitors nothing.
            if (getPrivateDocumentFlag()) {
                this.setVisitorGroup(acronym + "_visitors_group");
                AdminUtils.createUserGroup(cSession, acronym
                        + "_visitors_group", "", "Visitor Group", getObjectId());
                cmgObject.setString("visitor_group", acronym + "_visitors_group");
            } else {
                //- remove visitor group
                this.setVisitorGroup("");
            }

            // Now create a Default ACL for the CMG
            createACL(acronym, acronym + "_members_group", acronym + "_visitors_group");

            // reset the update tracking for the new cmg
            propsUpdatedList = "";
            // Reset so that the save below logs only the CMGCREATED event, not a property-update
            // event for the defaults assigned above.
            propsUpdated = false;
            nameUpdated = false;

            // set up default product tree top groups
            ReferenceListBean defaultProductToplevel = ProductUtils.getDefaultProductTopLevels();
            // The distinct values of the default top-level product list become the repeating
            // product_tree_top_groups attribute of the new CMG.
            productLabels = StringOps.vectorToStringArray(defaultProductToplevel.getDistinctVals());
            DocbaseUtils.setRepeatingString(cmgObject, "product_tree_top_groups",
                    productLabels);

            // Persists the CMG. The groups and the ACLs were created by separate calls earlier in
            // this method, so they already exist if this save fails.
            save();

            // create history event after the save()
            EventLog.insert(this.cSession, this.getObjectId(),
                    this.getObjectId(), this.getCmgName(), "",
                    "CMGCREATED", "New CMG Created", "", "");

        } catch (Exception e) {
            // Any exception, checked or runtime, is logged and wrapped. Groups or ACLs created
            // before the failing step are left in place, and cmgObject keeps the unsaved new
            // object.
            throw new DmRepositoryException(
                    SessionLog
                            .log(
                                    "Failed in Creating new Content Management Group : "
                                            + e.getMessage(),
                                    -2,
                                    this.cSession, getClass().getName()));
        }
    }

    public void save() throws DmRepositoryException {
        try {
            // The object is persisted first. If it fails, the events are not written and the
            // tracking flags and list survive, so a later save can still log them.
            cmgObject.save();
            // Property changes and a rename are logged as separate events, so a save after both
            // setCmgName and other setters writes two events.
            if (propsUpdated) {
                EventLog.insert(this.cSession, this.getObjectId(),
                        this.getObjectId(), this.getCmgName(), "",
                        "CMGPROPRTUPD",
                        "CMG properties updated", propsUpdatedList, "");
            }
            if (nameUpdated) {
                // The rename event stores the previous name as its object name and the new name in
                // its description.
                EventLog.insert(this.cSession, this.getObjectId(),
                        this.getObjectId(), oldName, "",
                        "CMGRENAMED",
                        "CMG renamed to " + getCmgName(), "", "");
            }
            // Cleared after both events so that the next save does not log the same changes again.
            propsUpdatedList = "";
            propsUpdated = false;
            nameUpdated = false;
        } catch (DfException df) {
            throw new DmRepositoryException(
                    SessionLog.log("failed in save() - msg: " + df.getMessage(), -2, cSession, getClass().getName()));
        }
    }

    /*
     * create a new ACL for the content management group.
     */
    public void createACL(String acronym, String members, String visitors) throws DmRepositoryException {
        ConcentraAdminSession adminSession = null;
        IDfACL acl;
        try {
            // The three ACLs are created through an administrative session derived from the user
            // session, not through the user's own session.
            adminSession = ConcentraSessionManager.getAdminSession(this.cSession);

            // create the WIP acl for CMG
            acl = (IDfACL) adminSession.newObject("dm_acl");

            // set the attributes for the new WIP acl
            acl.setString("object_name", acronym + "_WIP");
            // WIP ACL: the owner may delete and change owner or permissions, the members group may
            // write, and dm_world gets no access.
            acl.grant("dm_owner", IDfACL.DF_PERMIT_DELETE,
                    "CHANGE_OWNER,CHANGE_PERMIT");
            acl.grant(members, IDfACL.DF_PERMIT_WRITE, null);
            acl.grant("dm_world", IDfACL.DF_PERMIT_NONE, null);

            // save the WIP acl
            acl.save();
            SessionLog.log("WIP ACL <" + acl.getObjectName() + "> created.",
                    2, this.cSession, getClass().getName());

            // create the IR acl for CMG
            acl = (IDfACL) adminSession.newObject("dm_acl");

            // set the attributes for the new IR acl
            acl.setString("object_name", acronym + "_IR");
            // IR ACL: the owner and the members group both get delete plus change-owner and
            // change-permit rights.
            acl.grant("dm_owner", IDfACL.DF_PERMIT_DELETE,
                    "CHANGE_OWNER,CHANGE_PERMIT");
            // delete and therefore change state
            acl.grant(members, IDfACL.DF_PERMIT_DELETE,
                    "CHANGE_OWNER,CHANGE_PERMIT");
            // Reads the flag from cmgObject, so createNew must set private_document_flag before
            // calling this method. Private CMGs deny dm_world, public ones grant it read.
            if (getPrivateDocumentFlag()) {
                // no read; members will still have access
                acl.grant("dm_world", IDfACL.DF_PERMIT_NONE, null);
            } else {
                acl.grant("dm_world", IDfACL.DF_PERMIT_READ, null); // read
            }

            // save the IR acl
            acl.save();
            SessionLog.log("IR ACL <" + acl.getObjectName() + "> created.",
                    2, this.cSession, getClass().getName());

            // create the FINAL acl for CMG
            acl = (IDfACL) adminSession.newObject("dm_acl");

            // set the attributes for the new FINAL acl
            acl.setString("object_name", acronym + "_FINAL");
            // FINAL ACL: the owner and the members group both get write plus change-owner and
            // change-permit rights, one level below the IR ACL.
            acl.grant("dm_owner", IDfACL.DF_PERMIT_WRITE,
                    "CHANGE_OWNER,CHANGE_PERMIT");
            acl.grant(members, IDfACL.DF_PERMIT_WRITE,
                    "CHANGE_OWNER,CHANGE_PERMIT");
            if (getPrivateDocumentFlag()) {
                // The visitors argument is used only here, so for a public CMG it has no effect
                // even though createNew always passes a name.
                acl.grant(visitors, IDfACL.DF_PERMIT_READ, null);
                // no read; visitors and members will still have access
                acl.grant("dm_world", IDfACL.DF_PERMIT_NONE, null);
            } else {
                acl.grant("dm_world", IDfACL.DF_PERMIT_READ, null); // read
            }

            // save the FINAL acl
            acl.save();
            SessionLog.log("FINAL ACL <" + acl.getObjectName()
                    + "> created.", 2, this.cSession, getClass().getName());
        } catch (Exception ex) {
            // Any failure while building or saving an ACL is wrapped. ACLs saved before the
            // failure remain in the repository.
            throw new DmRepositoryException(SessionLog.log("Failed to create ACL: " + ex.getMessage(),
                    -2, cSession, getClass().getName()));
        } finally {
            // Releases the admin session once the ACLs are saved or a failure has been wrapped.
            adminSession.release();
        }
    }

    public synchronized void setCmgName(String name)
            throws DmRepositoryException, DfException {
        // The new name is compared with the current one first, so re-setting the same name leaves
        // nameUpdated false. The name must not be null, since equals is called on it.
        if (!name.equals(getCmgName())) {
            nameUpdated = true;
            // Captured before the write below, so it holds the name as it stood just before this
            // call.
            oldName = getCmgName();
        }
        // Written even when unchanged. Only the tracking depends on the comparison above.
        cmgObject.setString("name", name);
    }

    public synchronized String getCmgName() throws DmRepositoryException,
            DfException {
        return cmgObject.getString("name");
    }

    public synchronized String getGroupName() throws DmRepositoryException,
            DfException {
        // Alias of getCmgName: the group name and the CMG name are the same attribute.
        return getCmgName();
    }

    public synchronized String getObjectId() throws DmRepositoryException,
            DfException {
        // The id as a string. It is used as cmg_id in the CPG, JPC, workflow and project queries,
        // and as the object and chronicle id of events.
        return cmgObject.getId("r_object_id").toString();
    }

    public synchronized String getManagerGroup() throws DmRepositoryException,
            DfException {
        return cmgObject.getString("manager_group");
    }

    public synchronized String getAcronym() throws DmRepositoryException,
            DfException {
        return cmgObject.getString("acronym");
    }

    public synchronized String getOwnerName() throws DmRepositoryException,
            DfException {
        return cmgObject.getString("owner_name");
    }

    public synchronized boolean getPrivateDocumentFlag()
            throws DmRepositoryException, DfException {
        return cmgObject.getBoolean("private_document_flag");
    }

    /**
     * Maps private_document_flag to the "Yes" or "No" display strings.
     */
    public synchronized String getNicePrivateDocumentFlag()
            throws DmRepositoryException, DfException {
        if (cmgObject.getBoolean("private_document_flag")) {
            return PRIVATE_DOCUMENT_FLAG_YES;
        } else {
            return PRIVATE_DOCUMENT_FLAG_NO;
        }
    }

    public synchronized void setNiceDlFlag(String nicedlFlag)
            throws DmRepositoryException, DfException {
        // Only the two display strings are accepted; any other value, including a different case,
        // throws. The flag is written and logged only when it actually changes.
        if (nicedlFlag.equals(DISCLOSURE_FLAG_DISALLOW_UPDATES)) {
            if (!cmgObject.getBoolean("restrict_dl_update_flag")) {
                SessionLog.log("DL Flag : True ", 2,
                        this.cSession, getClass().getName());
                cmgObject.setBoolean("restrict_dl_update_flag", (true));
                propsUpdated = true;
                propsUpdatedList += "Disclosure Level Flag set; ";
            }
        } else if (nicedlFlag.equals(DISCLOSURE_FLAG_ALLOW_UPDATES)) {
            if (cmgObject.getBoolean("restrict_dl_update_flag")) {
                SessionLog.log("DL Flag : False ", 2,
                        this.cSession, getClass().getName());
                cmgObject.setBoolean("restrict_dl_update_flag", (false));
                propsUpdated = true;
                propsUpdatedList += "Disclosure Level Flag unset; ";
            }
        }

        else {
            // Thrown without SessionLog, unlike the other failures here, so this rejection is not
            // written to the session log.
            throw new DmRepositoryException("Invalid DL Flag: " + nicedlFlag);
        }
    }

    /**
     * Writes the flag without change tracking, so save() records no property event for a change
     * made here.
     */
    public synchronized void setDlFlag(boolean disallowUpdates)
            throws DmRepositoryException, DfException {
        cmgObject.setBoolean("restrict_dl_update_flag", disallowUpdates);

    }

    public synchronized String getNiceDlFlag() throws DmRepositoryException,
            DfException {
        if (cmgObject.getBoolean("restrict_dl_update_flag")) {
            return DISCLOSURE_FLAG_DISALLOW_UPDATES;
        } else {
            return DISCLOSURE_FLAG_ALLOW_UPDATES;
        }
    }

    public synchronized boolean getDlFlag() throws DmRepositoryException,
            DfException {
        return cmgObject.getBoolean("restrict_dl_update_flag");
    }

    public synchronized void setFeedbackAddress(String feedbackAddress)
            throws DmRepositoryException, DfException {
        // The feedback address must not be null, because equals is called on it. An unchanged
        // address leaves the tracking untouched.
        if (!feedbackAddress.equals(getFeedbackAddress())) {
            cmgObject.setString("feedback_address", feedbackAddress);
            propsUpdated = true;
            propsUpdatedList += "Feedback email address updated; ";
        }
    }

    public synchronized String getFeedbackAddress()
            throws DmRepositoryException, DfException {
        return cmgObject.getString("feedback_address");
    }

    public synchronized String getMemberGroupName()
            throws DmRepositoryException, DfException {
        return cmgObject.getString("member_group");
    }

    public boolean isUserCMGOwner() throws DfException, DmRepositoryException {
        // Exact, case-sensitive match between owner_name and the login user name.
        return getOwnerName().equals(cSession.getLoginUserName());
    }

    /**
     * This method will get a list of all the CPGs in the CMG.
     */
    public ArrayList getCpgDetails() throws DfException,
            DmRepositoryException {
        ArrayList cpgList = new ArrayList();
        IDfCollection col = null;
        // CPGs are found by this CMG's object id and sorted by name.
        String dql = "select r_object_id,name, description, member_groups, category from c_cpg where cmg_id = '"
                + getObjectId() + "' ORDER BY name";
        String objectId = "", name = "", description = "", category = "";
        String[] prodIdsList = new String[0];
        String[] prodNamesList = new String[0];
        Vector prodDetVec = new Vector();
        String prods = "";

        try {
            SessionLog.log(dql, 2, this.cSession, getClass().getName());
            col = DocbaseUtils.executeQuery(cSession, dql, 3, "Getting CPG Names and Descriptions for the CMG");
            while (col.next()) {
                objectId = col.getString("r_object_id");
                name = col.getString("name");
                description = col.getString("description");
                category = col.getString("category");

                // member_groups is joined with ':' and split back only to test whether the CPG has
                // any product groups. The labels then come from a separate query.
                prods = col.getAllRepeatingStrings("member_groups", ":");
                prodIdsList = StringOps.parseString(prods, ":");
                prodNamesList = new String[0];
                if (prodIdsList != null && prodIdsList.length > 0) {
                    // One extra query per CPG that has product groups. getCPGNamesInVector
                    // re-reads member_groups by CPG id and returns labels sorted by uppercase
                    // name.
                    prodDetVec = getCPGNamesInVector(cSession, objectId);

                    // The label count follows the second query, not the member_groups count. Group
                    // ids without a name row are dropped.
                    prodNamesList = new String[prodDetVec.size()];
                    for (int i = 0; i < prodDetVec.size(); i++) {
                        prodNamesList[i] = ((ReferenceValueBean) prodDetVec.get(i)).getLabel();
                    }
                }
                // just log any required props needed by the CPG constructor
                // that are missing, then don't use it.
                if (objectId == null || name == null || description == null) {
                    // A row missing its id, name or description is logged and skipped; it does not
                    // fail the whole list.
                    SessionLog.log("A required value for a CPG is missing.", -2, cSession, getClass().getName());
                } else {
                    cpgList.add(new CPGResultBean(objectId, name, description,
                            prodNamesList, category));
                }
            }
            // Closed on success; the finally block also passes it to closeCollection.
            col.close();
        } catch (Exception e) {
            throw new DmRepositoryException(
                    SessionLog
                            .log(
                                    "Failed to get CPG Names and Description for CMG due to error: "
                                            + e.getMessage(),
                                    -2,
                                    cSession, getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(col);
        }

        return cpgList;

    }

    /**
     * This method will set the archival group. This is the group that can
     * promote a document to inactive status and, to use the Final Document
     * Publishing terminology, can set a published document to the archived
     * state.
     *
     * @param archivalGroup
     */
    public void setArchivalGroup(String archivalGroup)
            throws DmRepositoryException, DfException {
        // The argument must not be null because equals is called on it. When the value is
        // unchanged, nothing is written or recorded.
        if (!archivalGroup.equals(getArchivalGroup())) {
            cmgObject.setString("archival_group", archivalGroup);
            propsUpdated = true;
            propsUpdatedList += "Archival Group updated; ";
        }
    }

    /**
     * This method will return the archival group. This is the group that can
     * promote a document to inactive status and, to use the Final Document
     * Publishing terminology, can set a published document to the archived
     * state.
     *
     * @return archivalGroup
     */
    public String getArchivalGroup() throws DmRepositoryException, DfException {
        return cmgObject.getString("archival_group");
    }

    /**
     * This method will set the state management group. This is the group that
     * can check out published documents so as to change their states, e.g. from
     * published to supplemented.
     *
     * @param stateManagementGroup
     */
    public void setStateManagementGroup(String stateManagementGroup)
            throws DmRepositoryException, DfException {
        if (!stateManagementGroup.equals(getStateManagementGroup())) {
            // Stored in the document_state_management attribute; the getter reads the same
            // attribute.
            cmgObject.setString("document_state_management",
                    stateManagementGroup);
            propsUpdated = true;
            propsUpdatedList += "State Management Group updated; ";
        }
    }

    /**
     * This method will return the state management group. This is the group that
     * can check out published documents so as to change their states, e.g. from
     * published to supplemented.
     *
     * @return stateManagementGroup
     */
    public String getStateManagementGroup() throws DmRepositoryException,
            DfException {
        return cmgObject.getString("document_state_management");
    }

    /**
     * This method will set the metadata editor group. This is the group that
     * can edit a document's properties (not its file or content) whilst it is
     * in the submission workflow. The group can also perform the full document
     * management functions in the WIP cabinet.
     *
     * @param metadataEditorGroup
     */
    public void setMetadataEditorGroup(String metadataEditorGroup)
            throws DmRepositoryException, DfException {
        // The argument must not be null because equals is called on it; an unchanged value is
        // neither written nor recorded.
        if (!metadataEditorGroup.equals(getMetadataEditorGroup())) {
            cmgObject.setString("metadata_editor_group", metadataEditorGroup);
            propsUpdated = true;
            propsUpdatedList += "Metadata Editor Group updated; ";
        }
    }

    /**
     * This method will return the metadata editor group. This is the group that
     * can edit a document's properties (not its file or content) whilst it is
     * in the submission workflow. The group can also perform the full document
     * management functions in the WIP cabinet.
     *
     * @return metadataEditorGroup
     */
    public String getMetadataEditorGroup() throws DmRepositoryException,
            DfException {
        return cmgObject.getString("metadata_editor_group");
    }

    /**
     * This method will set the visitor group. This is the group that has read
     * permissions only for the CMG. This group has been created for use when
     * private documents are enabled.
     *
     * @param visitorGroup
     */
    public void setVisitorGroup(String visitorGroup)
            throws DmRepositoryException, DfException {
        // Null is ignored rather than clearing the attribute. An empty string does clear it, as
        // createNew does for public CMGs.
        if (visitorGroup != null && !visitorGroup.equals(getVisitorGroup())) {
            cmgObject.setString("visitor_group", visitorGroup);
            propsUpdated = true;
            propsUpdatedList += "Visitor Group updated; ";
        }
    }

    /**
     * This method will return the visitor group. This is the group that has
     * read permissions only for the CMG.
     *
     * @return visitorGroup
     */
    public String getVisitorGroup() throws DmRepositoryException,
            DfException {
        return cmgObject.getString("visitor_group");
    }

    public String[] getGroupMembers(boolean includeCMGMembersGroup)
            throws DfException, DmRepositoryException {
        Vector allActiveGroupMembers = new Vector();

        // groups_names of the members group lists its subgroups only, not
        // its users.
        String dql = "select groups_names from dm_group where group_name = '"
                + getMemberGroupName() + "' ";
        // With the flag, a union adds one row holding the members group's own name, so that name
        // is sorted in with its subgroup names.
        if (includeCMGMembersGroup) {
            dql = dql
                    + "union select group_name from dm_group where group_name = '"
                    + getMemberGroupName() + "' ";
        }
        // Ordering by position 1 applies to the whole result, including any union branch.
        dql = dql + "order by 1 ";

        IDfCollection groups = null;
        try {
            String desc = "Get all groups in the CMG";
            if (includeCMGMembersGroup)
                desc = desc + " including the members group";

            groups = DocbaseUtils.executeQuery(cSession, dql, 0, desc);
            while (groups.next()) {
                // Each row adds one group name, in the order produced by the query.
                allActiveGroupMembers.add(groups.getString("groups_names"));
            }
        } catch (Exception e) {
            // Wrapped with the message only and not logged, unlike most failures in this bean.
            throw new DmRepositoryException(e.getMessage());
        } finally {
            DocbaseUtils.closeCollection(groups);
        }

        // An empty result is treated as an error, so callers never receive an empty array.
        if (allActiveGroupMembers == null || allActiveGroupMembers.isEmpty())
            throw new DmRepositoryException("ERROR: No user groups found in CMG. ");

        return StringOps.vectorToStringArray(allActiveGroupMembers);

    }

    public void setApprovalGroup(String approvalGroup)
            throws DmRepositoryException, DfException {
        // The argument must not be null because equals is called on it. createNew sets it to the
        // managers group.
        if (!approvalGroup.equals(getApprovalGroup())) {
            cmgObject.setString("approval_group", approvalGroup);
            propsUpdated = true;
            propsUpdatedList += "Approval Group updated; ";
        }
    }

    public String getApprovalGroup() throws DmRepositoryException, DfException {
        return cmgObject.getString("approval_group");
    }

    public void setCpgEditorGroup(String cpgEditorGroup)
            throws DmRepositoryException, DfException {
        // The argument must not be null because equals is called on it. getCanEditCPG checks
        // membership of the group stored here.
        if (!cpgEditorGroup.equals(getCpgEditorGroup())) {
            cmgObject.setString("cpg_editor_group", cpgEditorGroup);
            propsUpdated = true;
            propsUpdatedList += "CPG Editor Group updated; ";
        }
    }

    public String getCpgEditorGroup() throws DmRepositoryException, DfException {
        return cmgObject.getString("cpg_editor_group");
    }

    /**
     * This method will return true if the user can edit a cpg in this cmg, else
     * false.
     *
     * @return boolean
     */
    public boolean getCanEditCPG() throws DmRepositoryException, DfException {
        // Editing CPGs needs membership in the CPG editor group or ownership of the CMG. The group
        // check runs first, so the owner check only runs when it returns false.
        return (DocbaseUtils.isUserInGroup(cSession, getCpgEditorGroup(), cSession.getLoginUserName()) || isUserCMGOwner());
    }

    /**
     * This method will return true if the user can edit this cmg, else false.
     *
     * @return boolean
     */
    public boolean getCanEditCMG() throws DfException, DmRepositoryException {
        // Only the owner recorded at creation may edit the CMG; group membership is not consulted.
        return isUserCMGOwner();
    }

    /**
     * This method will return true if the user can edit a project in this CMG,
     * else false.
     *
     * @return boolean
     */
    public boolean getCanEditProject() throws DmRepositoryException, DfException {
        // Project editing is tied to the approval group, which createNew sets to the managers
        // group.
        return DocbaseUtils.isUserInGroup(cSession, getApprovalGroup(), cSession.getLoginUserName());
    }

    /**
     * This method will set the publication controller. This is the person who
     * will receive notification when a user checks in an e-content document in
     * Final Document Publishing (FDP).
     *
     * @param publicationController
     */
    public void setPubControllerGroup(String publicationController)
            throws DmRepositoryException, DfException {
        // Compared through StringOps.compareStrings rather than equals, unlike the group setters
        // above.
        if (!StringOps.compareStrings(publicationController,
                getPubControllerGroup())) {
            cmgObject.setString("controller_group", publicationController);
            propsUpdated = true;
            propsUpdatedList += "Publication Controller Group updated; ";
        }
    }

    /**
     * This method will return the publication controller. This is the
     * person who will receive notification when a user checks in an e-content
     * document in Final Document Publishing (FDP).
     */
    public String getPubControllerGroup() throws DmRepositoryException,
            DfException {
        return cmgObject.getString("controller_group");
    }

    /**
     * This method will set the publication manager group. This is the group of
     * documentum users who will receive notification when a user checks in an
     * e-content document in Final Document Publishing (FDP).
     *
     * @param pubManagerGroup
     */
    public void setPubManagerGroup(String pubManagerGroup)
            throws DmRepositoryException, DfException {
        // The same comparison helper as the controller group setter; a differing value is written
        // and recorded as a manager or backup group change.
        if (!StringOps.compareStrings(pubManagerGroup, getPubManagerGroup())) {
            cmgObject.setString("pub_manager_group", pubManagerGroup);
            propsUpdated = true;
            propsUpdatedList += "Publication Manager / Backup Group updated; ";
        }
    }

    /**
     * This method will return the publication manager group. This is the group
     * of documentum users who will receive notification when a user checks in
     * an e-content document in Final Document Publishing (FDP).
     *
     * @return pubManagerGroup
     */
    public String getPubManagerGroup() throws DmRepositoryException,
            DfException {
        return cmgObject.getString("pub_manager_group");
    }

    public String[] getApplicableContentClasses() throws DfException,
            DmRepositoryException {
        // Returns the stored repeating values as they are, with no lookup.
        return DocbaseUtils.getAllRepeatingStrings(cmgObject, "content_classes");

    }

    public void setApplicableContentClasses(String[] cc)
            throws DfException, DmRepositoryException {
        // Compared with the stored list through StringOps.compareArray. Only on a difference is
        // the whole repeating attribute rewritten and the change recorded.
        if (!StringOps.compareArray(cc, getApplicableContentClasses())) {
            DocbaseUtils.setRepeatingString(cmgObject, "content_classes", cc);
            propsUpdated = true;
            propsUpdatedList += "Applicable Content Classes updated; ";
        }
    }

    public String[] getApplicableDocumentTypes() throws DfException,
            DmRepositoryException {
        return DocbaseUtils
                .getAllRepeatingStrings(cmgObject, "document_types");

    }

    public void setApplicableDocumentTypes(String[] dt) throws DfException,
            DmRepositoryException {
        if (!StringOps.compareArray(dt, getApplicableDocumentTypes())) {
            DocbaseUtils.setRepeatingString(cmgObject, "document_types", dt);
            propsUpdated = true;
            propsUpdatedList += "Applicable Document Types updated; ";
        }
    }

    /*
     * This function will return a string array in the format which can be used
     * by Reference Value List bean
     */
    public String[] getApplicableUserTasks() throws DfException,
            DmRepositoryException {
        // The stored values are seq_no keys. Each key is looked up with its own query, and the
        // matching rows become "label-suffix,value" strings: label Install, suffix Server and val
        // 12 give "Install-Server,12".
        String[] applicableUserTasksCodes = DocbaseUtils.getAllRepeatingStrings(cmgObject, "user_task_seq_number");
        // Sized to the code count for the no-code case, where this empty array is returned.
        // Otherwise it is replaced below by the query results, whose count can differ from the
        // number of codes.
        String[] applicableUserTasks = new String[applicableUserTasksCodes != null ? applicableUserTasksCodes.length : 0];
        if (applicableUserTasksCodes != null && applicableUserTasksCodes.length > 0) {
            IDfCollection dataCollection = null;
            Vector userTaskList = new Vector();

            if (applicableUserTasksCodes.length > 0) {
                String dqlClause = "";
                try {
                    // Loops over the code count through the placeholder array's length. That
                    // length equals applicableUserTasksCodes.length, so every code is queried.
                    for (int i = 0; i < applicableUserTasks.length; i++) {
                        dqlClause = "select user_task as label, user_task_detail as label_suffix,"
                                + " seq_no as val from dm_dbo.c_user_tasks where seq_no = '"
                                + applicableUserTasksCodes[i] + "'";
                        // Closes the previous iteration's collection before the variable is
                        // reused; the finally block closes the last one.
                        DocbaseUtils.closeCollection(dataCollection);
                        dataCollection = DocbaseUtils.executeQuery(cSession, dqlClause, 0, "get the user task values for the seq number");
                        while (dataCollection.next()) {
                            userTaskList.add(dataCollection.getString("label") + "-" + dataCollection.getString("label_suffix") + "," + dataCollection.getString("val"));
                        }
                    }
                } catch (Exception e) {
                    throw new DmRepositoryException(SessionLog.log("Failed to get user_tasks for seq_no due to error: " + e.getMessage(), -2, cSession, getClass().getName()));
                } finally {
                    DocbaseUtils.closeCollection(dataCollection);
                }
                // A code with no matching row adds nothing, and a code matching several rows adds
                // one entry for each.
                applicableUserTasks = StringOps.vectorToStringArray(userTaskList);
            }
        }
        return applicableUserTasks;
    }

    public String[] getApplicableUserTaskCodes() throws DfException,
            DmRepositoryException {
        // The raw seq_no codes. The setter compares against these, not against the formatted
        // labels.
        String[] applicableUserTaskCodes = DocbaseUtils.getAllRepeatingStrings(cmgObject, "user_task_seq_number");
        return applicableUserTaskCodes;
    }

    public void setApplicableUserTasks(String[] ut) throws DfException,
            DmRepositoryException {
        // The argument must be codes, in the same form that getApplicableUserTaskCodes returns.
        if (!StringOps.compareArray(ut, getApplicableUserTaskCodes())) {
            DocbaseUtils.setRepeatingString(cmgObject, "user_task_seq_number", ut);
            propsUpdated = true;
            propsUpdatedList += "Applicable User Tasks updated; ";
        }
    }

    public String[] getApplicableSymptoms() throws DfException,
            DmRepositoryException {
        // Same lookup scheme as the user tasks, against the symptom table with its symptom and
        // symptom_details columns.
        String[] applicableSymptomCodes = DocbaseUtils.getAllRepeatingStrings(cmgObject, "symptom_seq_number");
        String[] applicableSymptoms = new String[applicableSymptomCodes != null ? applicableSymptomCodes.length : 0];
        if (applicableSymptomCodes != null && applicableSymptomCodes.length > 0) {
            IDfCollection dataCollection = null;
            Vector symptomList = new Vector();

            if (applicableSymptomCodes.length > 0) {
                String dqlClause = "";
                try {
                    for (int i = 0; i < applicableSymptoms.length; i++) {
                        dqlClause = "select symptom as label, symptom_details as label_suffix,"
                                + " seq_no as val from dm_dbo.c_symptoms where seq_no = '"
                                + applicableSymptomCodes[i] + "'";
                        DocbaseUtils.closeCollection(dataCollection);
                        dataCollection = DocbaseUtils.executeQuery(cSession, dqlClause, 0, "get the symptoms values for the seq number");
                        while (dataCollection.next()) {
                            symptomList.add(dataCollection.getString("label") + "-" + dataCollection.getString("label_suffix") + "," + dataCollection.getString("val"));
                        }
                    }
                } catch (Exception e) {
                    throw new DmRepositoryException(SessionLog.log("Failed to get symptoms for seq_no due to error: " + e.getMessage(), -2, cSession, getClass().getName()));
                } finally {
                    DocbaseUtils.closeCollection(dataCollection);
                }
                applicableSymptoms = StringOps.vectorToStringArray(symptomList);
            }
        }
        return applicableSymptoms;
    }

    public String[] getApplicableSymptomCodes() throws DfException,
            DmRepositoryException {
        String[] applicableSymptomCodes = DocbaseUtils.getAllRepeatingStrings(cmgObject, "symptom_seq_number");
        return applicableSymptomCodes;
    }

    public void setApplicableSymptoms(String[] st) throws DfException,
            DmRepositoryException {
        // Compared against the raw codes, so callers must pass seq_no values rather than the
        // formatted labels.
        if (!StringOps.compareArray(st, getApplicableSymptomCodes())) {
            DocbaseUtils.setRepeatingString(cmgObject, "symptom_seq_number", st);
            propsUpdated = true;
            propsUpdatedList += "Applicable Symptoms updated; ";
        }
    }

    public String[] getApplicableContentTopics() throws DfException,
            DmRepositoryException {
        // Same scheme as the other lookups, but see the status filter in the query below.
        String[] applicableContentTopicCodes = DocbaseUtils.getAllRepeatingStrings(cmgObject, "content_topic_seq_number");
        String[] applicableContentTopics = new String[applicableContentTopicCodes != null ? applicableContentTopicCodes.length : 0];
        if (applicableContentTopicCodes != null && applicableContentTopicCodes.length > 0) {
            IDfCollection dataCollection = null;
            Vector contentTopicList = new Vector();

            if (applicableContentTopicCodes.length > 0) {
                String dqlClause = "";
                try {
                    for (int i = 0; i < applicableContentTopics.length; i++) {
                        // Only rows with status 'A' match, so a code whose topic is not in that
                        // status stays stored but produces no label.
                        dqlClause = "select content_topic as label, content_topic_details as label_suffix,"
                                + " seq_no as val from dm_dbo.c_content_topics where status='A' and seq_no = '"
                                + applicableContentTopicCodes[i] + "'";
                        DocbaseUtils.closeCollection(dataCollection);
                        dataCollection = DocbaseUtils.executeQuery(cSession, dqlClause, 0, "get the content topic values for the seq number");
                        while (dataCollection.next()) {
                            contentTopicList.add(dataCollection.getString("label") + "-" + dataCollection.getString("label_suffix") + "," + dataCollection.getString("val"));
                        }
                    }
                } catch (Exception e) {
                    throw new DmRepositoryException(SessionLog.log("Failed to get content topic for seq_no due to error: " + e.getMessage(), -2, cSession, getClass().getName()));
                } finally {
                    DocbaseUtils.closeCollection(dataCollection);
                }
                applicableContentTopics = StringOps.vectorToStringArray(contentTopicList);
            }
        }
        return applicableContentTopics;
    }

    public String[] getApplicableContentTopicCodes() throws DfException,
            DmRepositoryException {
        String[] applicableContentTopicCodes = DocbaseUtils.getAllRepeatingStrings(cmgObject, "content_topic_seq_number");
        return applicableContentTopicCodes;
    }

    public void setApplicableContentTopics(String[] ct) throws DfException,
            DmRepositoryException {
        // Compares and writes the raw codes. A stored code of a topic not in status 'A' still
        // counts in the comparison even though it has no label.
        if (!StringOps.compareArray(ct, getApplicableContentTopicCodes())) {
            DocbaseUtils.setRepeatingString(cmgObject, "content_topic_seq_number", ct);
            propsUpdated = true;
            propsUpdatedList += "Applicable Content Topics updated; ";
        }
    }

    public String[] getApplicableProductFunctions() throws DfException,
            DmRepositoryException {
        // Same per-code lookup, against the product function table.
        String[] applicableProductFunctionCodes = DocbaseUtils.getAllRepeatingStrings(cmgObject, "product_function_seq_number");
        String[] applicableProductFunctions = new String[applicableProductFunctionCodes != null ? applicableProductFunctionCodes.length : 0];
        if (applicableProductFunctionCodes != null && applicableProductFunctionCodes.length > 0) {
            IDfCollection dataCollection = null;
            Vector productFunctionList = new Vector();

            if (applicableProductFunctionCodes.length > 0) {
                String dqlClause = "";
                try {
                    for (int i = 0; i < applicableProductFunctions.length; i++) {
                        dqlClause = "select product_function as label, product_function_detail as label_suffix,"
                                + " seq_no as val from dm_dbo.c_product_functions where seq_no = '"
                                + applicableProductFunctionCodes[i] + "'";
                        DocbaseUtils.closeCollection(dataCollection);
                        dataCollection = DocbaseUtils.executeQuery(cSession, dqlClause, 0, "get the product function values for the seq number");
                        while (dataCollection.next()) {
                            productFunctionList.add(dataCollection.getString("label") + "-" + dataCollection.getString("label_suffix") + "," + dataCollection.getString("val"));
                        }
                    }
                } catch (Exception e) {
                    throw new DmRepositoryException(SessionLog.log("Failed to get product function for seq_no due to error: " + e.getMessage(), -2, cSession, getClass().getName()));
                } finally {
                    DocbaseUtils.closeCollection(dataCollection);
                }
                applicableProductFunctions = StringOps.vectorToStringArray(productFunctionList);
            }
        }
        return applicableProductFunctions;
    }

    public String[] getApplicableProductFunctionCodes() throws DfException,
            DmRepositoryException {
        String[] applicableProductFunctionCodes = DocbaseUtils.getAllRepeatingStrings(cmgObject, "product_function_seq_number");
        return applicableProductFunctionCodes;
    }

    public void setApplicableProductFunctions(String[] pf) throws DfException,
            DmRepositoryException {
        // Compared against the raw codes, so callers must pass seq_no values rather than the
        // labels.
        if (!StringOps.compareArray(pf, getApplicableProductFunctionCodes())) {
            DocbaseUtils.setRepeatingString(cmgObject, "product_function_seq_number", pf);
            propsUpdated = true;
            propsUpdatedList += "Applicable Product Functions updated; ";
        }
    }

    public String[] getApplicableMainComponents() throws DfException,
            DmRepositoryException {
        // Main components and both minor component lists all look up labels in the same component
        // table, differing only in which attribute holds the codes.
        String[] applicableMainComponentCodes = DocbaseUtils.getAllRepeatingStrings(cmgObject, "main_component_seq_number");
        String[] applicableMainComponents = new String[applicableMainComponentCodes != null ? applicableMainComponentCodes.length : 0];
        if (applicableMainComponentCodes != null && applicableMainComponentCodes.length > 0) {
            IDfCollection dataCollection = null;
            Vector mainComponentList = new Vector();

            if (applicableMainComponentCodes.length > 0) {
                String dqlClause = "";
                try {
                    for (int i = 0; i < applicableMainComponents.length; i++) {
                        // Each stored code is queried by seq_no. A component row gives, for
                        // example, "Drive-Internal,7" from label Drive, suffix Internal and val 7.
                        dqlClause = "select component as label, component_details as label_suffix,"
                                + " seq_no as val from dm_dbo.c_components where seq_no = '"
                                + applicableMainComponentCodes[i] + "'";
                        DocbaseUtils.closeCollection(dataCollection);
                        dataCollection = DocbaseUtils
                                .executeQuery(cSession, dqlClause,
                                        0,
                                        "get the main_component values for the seq number");
                        while (dataCollection.next()) {
                            mainComponentList.add(dataCollection
                                    .getString("label")
                                    + "-"
                                    + dataCollection
                                    .getString("label_suffix")
                                    + ","
                                    + dataCollection
                                    .getString("val"));
                        }
                    }
                } catch (Exception e) {
                    throw new DmRepositoryException(
                            SessionLog
                                    .log(
                                            "Failed to get main_components for seq_no due to error: "
                                                    + e.getMessage(),
                                            -2,
                                            cSession, getClass().getName()));
                } finally {
                    DocbaseUtils.closeCollection(dataCollection);
                }
                applicableMainComponents = StringOps
                        .vectorToStringArray(mainComponentList);
            }
        }
        return applicableMainComponents;
    }

    public String[] getApplicableMainComponentCodes() throws DfException,
            DmRepositoryException {
        String[] applicableMainComponentCodes = DocbaseUtils.getAllRepeatingStrings(cmgObject, "main_component_seq_number");
        return applicableMainComponentCodes;
    }

    public void setApplicableMainComponents(String[] mc) throws DfException,
            DmRepositoryException {
        // Compared against the raw main component codes. Only a difference rewrites the attribute
        // and records the change.
        if (!StringOps.compareArray(mc, getApplicableMainComponentCodes())) {
            DocbaseUtils.setRepeatingString(cmgObject, "main_component_seq_number", mc);
            propsUpdated = true;
            propsUpdatedList += "Applicable Main Components updated; ";
        }
    }

    public String[] getApplicableMinorComponentOne() throws DfException,
            DmRepositoryException {
        // Codes come from minor_comp_one_seq_number, but labels are resolved from the same
        // component table as the main components.
        String[] applicableMinorComponent1Codes = DocbaseUtils.getAllRepeatingStrings(cmgObject, "minor_comp_one_seq_number");
        String[] applicableMinorComponents1 = new String[applicableMinorComponent1Codes != null ? applicableMinorComponent1Codes.length : 0];
        if (applicableMinorComponent1Codes != null && applicableMinorComponent1Codes.length > 0) {
            IDfCollection dataCollection = null;
            Vector minorComponentOneList = new Vector();

            if (applicableMinorComponent1Codes.length > 0) {
                String dqlClause = "";
                try {
                    for (int i = 0; i < applicableMinorComponents1.length; i++) {
                        dqlClause = "select component as label, component_details as label_suffix,"
                                + " seq_no as val from dm_dbo.c_components where seq_no = '"
                                + applicableMinorComponent1Codes[i] + "'";
                        DocbaseUtils.closeCollection(dataCollection);
                        dataCollection = DocbaseUtils
                                .executeQuery(cSession, dqlClause,
                                        0,
                                        "get the minor_component1 values for the seq number");
                        while (dataCollection.next()) {
                            minorComponentOneList.add(dataCollection
                                    .getString("label")
                                    + "-"
                                    + dataCollection
                                    .getString("label_suffix")
                                    + ","
                                    + dataCollection
                                    .getString("val"));
                        }
                    }
                } catch (Exception e) {
                    throw new DmRepositoryException(
                            SessionLog
                                    .log(
                                            "Failed to get minor_components for seq_no due to error: "
                                                    + e.getMessage(),
                                            -2,
                                            cSession, getClass().getName()));
                } finally {
                    DocbaseUtils.closeCollection(dataCollection);
                }
                applicableMinorComponents1 = StringOps
                        .vectorToStringArray(minorComponentOneList);
            }
        }
        return applicableMinorComponents1;
    }

    public String[] getApplicableMinorComponentOneCodes() throws DfException,
            DmRepositoryException {
        String[] applicableMinorComponent1Codes = DocbaseUtils.getAllRepeatingStrings(cmgObject, "minor_comp_one_seq_number");
        return applicableMinorComponent1Codes;
    }

    public void setApplicableMinorComponentOne(String[] mc1) throws DfException,
            DmRepositoryException {
        // Compared against the raw codes in minor_comp_one_seq_number.
        if (!StringOps.compareArray(mc1, getApplicableMinorComponentOneCodes())) {
            DocbaseUtils.setRepeatingString(cmgObject, "minor_comp_one_seq_number", mc1);
            propsUpdated = true;
            propsUpdatedList += "Applicable Minor Component One updated; ";
        }
    }

    public String[] getApplicableMinorComponentTwo() throws DfException,
            DmRepositoryException {
        // Codes come from minor_comp_two_seq_number and are resolved from the shared component
        // table.
        String[] applicableMinorComponent2Codes = DocbaseUtils.getAllRepeatingStrings(cmgObject, "minor_comp_two_seq_number");
        String[] applicableMinorComponents2 = new String[applicableMinorComponent2Codes != null ? applicableMinorComponent2Codes.length : 0];
        if (applicableMinorComponent2Codes != null && applicableMinorComponent2Codes.length > 0) {
            IDfCollection dataCollection = null;
            Vector minorComponentTwoList = new Vector();

            if (applicableMinorComponent2Codes.length > 0) {
                String dqlClause = "";
                try {
                    for (int i = 0; i < applicableMinorComponents2.length; i++) {
                        dqlClause = "select component as label, component_details as label_suffix,"
                                + " seq_no as val from dm_dbo.c_components where seq_no = '"
                                + applicableMinorComponent2Codes[i] + "'";
                        DocbaseUtils.closeCollection(dataCollection);
                        dataCollection = DocbaseUtils
                                .executeQuery(cSession, dqlClause,
                                        0,
                                        "get the minor_component1 values for the seq number");
                        while (dataCollection.next()) {
                            minorComponentTwoList.add(dataCollection
                                    .getString("label")
                                    + "-"
                                    + dataCollection
                                    .getString("label_suffix")
                                    + ","
                                    + dataCollection
                                    .getString("val"));
                        }
                    }
                } catch (Exception e) {
                    throw new DmRepositoryException(
                            SessionLog
                                    .log(
                                            "Failed to get minor_components for seq_no due to error: "
                                                    + e.getMessage(),
                                            -2,
                                            cSession, getClass().getName()));
                } finally {
                    DocbaseUtils.closeCollection(dataCollection);
                }
                applicableMinorComponents2 = StringOps
                        .vectorToStringArray(minorComponentTwoList);
            }
        }
        return applicableMinorComponents2;
    }

    public String[] getApplicableMinorComponentTwoCodes() throws DfException,
            DmRepositoryException {
        String[] applicableMinorComponent2Codes = DocbaseUtils.getAllRepeatingStrings(cmgObject, "minor_comp_two_seq_number");
        return applicableMinorComponent2Codes;
    }

    public void setApplicableMinorComponentTwo(String[] mc2) throws DfException,
            DmRepositoryException {
        // Compared against the raw codes in minor_comp_two_seq_number.
        if (!StringOps.compareArray(mc2, getApplicableMinorComponentTwoCodes())) {
            DocbaseUtils.setRepeatingString(cmgObject, "minor_comp_two_seq_number", mc2);
            propsUpdated = true;
            propsUpdatedList += "Applicable Minor Component Two updated; ";
        }
    }

    public String[] getApplicableSoftwareTopics() throws DfException,
            DmRepositoryException {
        // Stored values are returned as they are; unlike the seq_no lists, there is no label
        // lookup.
        return DocbaseUtils
                .getAllRepeatingStrings(cmgObject, "software_topics");

    }

    public void setApplicableSoftwareTopics(String[] st) throws DfException,
            DmRepositoryException {
        if (!StringOps.compareArray(st, getApplicableSoftwareTopics())) {
            DocbaseUtils.setRepeatingString(cmgObject, "software_topics", st);
            propsUpdated = true;
            propsUpdatedList += "Applicable Software Topics updated; ";
        }
    }

    public String[] getApplicableEnvironments() throws DfException,
            DmRepositoryException {
        // Same per-code lookup, against the environment table.
        String[] applicableEnvironmentCodes = DocbaseUtils.getAllRepeatingStrings(cmgObject, "environment_seq_number");
        String[] applicableEnvironments = new String[applicableEnvironmentCodes != null ? applicableEnvironmentCodes.length : 0];
        if (applicableEnvironmentCodes != null && applicableEnvironmentCodes.length > 0) {
            IDfCollection dataCollection = null;
            Vector environmentList = new Vector();

            if (applicableEnvironmentCodes.length > 0) {
                String dqlClause = "";
                try {
                    for (int i = 0; i < applicableEnvironments.length; i++) {
                        dqlClause = "select environment as label, environment_detail as label_suffix,"
                                + " seq_no as val from dm_dbo.c_environments where seq_no = '"
                                + applicableEnvironmentCodes[i] + "'";
                        DocbaseUtils.closeCollection(dataCollection);
                        dataCollection = DocbaseUtils.executeQuery(cSession, dqlClause, 0, "get the environment values for the seq number");
                        while (dataCollection.next()) {
                            environmentList.add(dataCollection.getString("label") + "-" + dataCollection.getString("label_suffix") + "," + dataCollection.getString("val"));
                        }
                    }
                } catch (Exception e) {
                    throw new DmRepositoryException(SessionLog.log("Failed to get environment for seq_no due to error: " + e.getMessage(), -2, cSession, getClass().getName()));
                } finally {
                    DocbaseUtils.closeCollection(dataCollection);
                }
                applicableEnvironments = StringOps.vectorToStringArray(environmentList);
            }
        }
        return applicableEnvironments;
    }

    public String[] getApplicableEnvironmentCodes() throws DfException,
            DmRepositoryException {
        String[] applicableEnvironmentCodes = DocbaseUtils.getAllRepeatingStrings(cmgObject, "environment_seq_number");
        return applicableEnvironmentCodes;
    }

    public void setApplicableEnvironments(String[] env) throws DfException,
            DmRepositoryException {
        // Compared against the raw environment codes, not against the formatted labels.
        if (!StringOps.compareArray(env, getApplicableEnvironmentCodes())) {
            DocbaseUtils.setRepeatingString(cmgObject, "environment_seq_number", env);
            propsUpdated = true;
            propsUpdatedList += "Applicable Environments updated; ";
        }
    }

    public String[] getApplicableAudiences() throws DfException,
            DmRepositoryException {
        // Stored audience values are returned as they are.
        return DocbaseUtils.getAllRepeatingStrings(cmgObject, "audiences");
    }

    public void setApplicableAudiences(String[] aud) throws DfException,
            DmRepositoryException {
        if (!StringOps.compareArray(aud, getApplicableAudiences())) {
            DocbaseUtils.setRepeatingString(cmgObject, "audiences", aud);
            propsUpdated = true;
            propsUpdatedList += "Applicable Audiences updated; ";
        }
    }

    public String[] getProductTreeTopGroups() throws DfException,
            DmRepositoryException {
        Vector productTreeTopVector = new Vector();
        IDfCollection dataCollection = null;
        String dqlClause = null;

        try {
            // Reads the stored group ids back from the repository by acronym, not from the unsaved
            // cmgObject. The ids are joined with group names, so an id without a name row is
            // dropped, and order follows the uppercase group name.
            dqlClause = "select distinct upper (group_name) as sortcolumn, group_id from dm_dbo.c_product_group_names where group_id " +
                    "in ( select product_tree_top_groups from c_cmg where acronym = '" + getAcronym() + "')" + "order by 1";
            dataCollection = DocbaseUtils.executeQuery(cSession, dqlClause, 0, "Get product names for CMG");

            // Only the group_id column is collected; the sort column exists solely to order the
            // rows.
            while (dataCollection.next()) {
                productTreeTopVector.add(dataCollection.getString("group_id"));
            }
            dataCollection.close();
        } catch (Exception e) {
            throw new DmRepositoryException(
                    SessionLog
                            .log(
                                    "Failed to get product names for CMG due to error: "
                                            + e.getMessage(),
                                    -2,
                                    cSession, getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(dataCollection);
        }

        String[] productTreeTop = StringOps
                .vectorToStringArray(productTreeTopVector);
        return productTreeTop;
    }

    public void setProductTreeTopGroups(String[] sa) throws DfException,
            DmRepositoryException {
        // The comparison baseline comes from the repository query, so unsaved edits to
        // product_tree_top_groups are not seen. The query also runs once more for every further
        // getProductTreeTopGroups call in these conditions.
        if ((sa != null) && (getProductTreeTopGroups() != null)) {
            // compareArraysOrdered is used here, while most other setters use compareArray; the
            // baseline arrives sorted by group name.
            if (!StringOps.compareArraysOrdered(sa, getProductTreeTopGroups())) {
                DocbaseUtils.setRepeatingString(cmgObject,
                        "product_tree_top_groups", sa);
                propsUpdated = true;
                propsUpdatedList += "Product Tree Top Group updated; ";
            }
        } else if ((sa == null) && (getProductTreeTopGroups() != null)
                && (getProductTreeTopGroups().length > 0)) {
            // remove
            cmgObject.removeAll("product_tree_top_groups");
            // A null argument clears the attribute only when the repository currently returns at
            // least one group. Otherwise nothing happens and nothing is recorded.
            propsUpdated = true;
            propsUpdatedList += "Product Tree Top Group removed; ";
        }
    }

    public String[] getApplicableRegions() throws DfException,
            DmRepositoryException {
        return DocbaseUtils.getAllRepeatingStrings(cmgObject, "regions");

    }

    public void setApplicableRegions(String[] reg) throws DfException,
            DmRepositoryException {
        if (!StringOps.compareArray(reg, getApplicableRegions())) {
            // Compared with compareArray; on a difference, the whole region list is rewritten and
            // the change recorded.
            DocbaseUtils.setRepeatingString(cmgObject, "regions", reg);
            propsUpdated = true;
            propsUpdatedList += "Applicable Regions updated; ";
        }
    }

    public Vector getPublicationManagers() throws DfException,
            DmRepositoryException {

        // Lists the users of the publication manager group whose ed_sync_status is OK. Each row
        // carries the user name as value and label and the user address as label_suffix.
        String dql = "select user_name as val, user_name as label, user_address as label_suffix from c_user where user_name in (select i_all_users_names from dm_group where group_name = '"
                + getPubManagerGroup()
                + "') "
                + "and ed_sync_status = 'OK'"
                + "order by 1";

        ReferenceListBean pubManangers = new ReferenceListBean();
        // populate runs the query. The bean is returned where a Vector is declared, so
        // ReferenceListBean is a Vector subtype.
        pubManangers.populate(cSession, dql, false, "label_suffix");
        return pubManangers;
    }

    public Vector getPublicationControllers() throws DfException,
            DmRepositoryException {
        // Same query shape as getPublicationManagers, based on the controller group.
        String dql = "select user_name as val,user_name as label, user_address as label_suffix from c_user where user_name in (select i_all_users_names from dm_group where group_name = '"
                + getPubControllerGroup()
                + "') "
                + "and ed_sync_status = 'OK'"
                + "order by 1";
        ReferenceListBean pubControllers = new ReferenceListBean();
        pubControllers.populate(cSession, dql, false, "label_suffix");
        return pubControllers;
    }

    public Vector getProductTreeTopNames() throws DfException,
            DmRepositoryException {

        Vector productLabels = new Vector();
        IDfCollection dataCollection = null;

        // Looks the CMG up by object id, not by acronym as getProductTreeTopGroups does. Rows are
        // ordered by uppercase group name, the third selected column.
        String dqlClause = "select n1.group_id, n1.group_name, UPPER(n1.group_name), n1.group_extra_name, n1.update_flag from dm_dbo.c_product_group_names n1 where n1.group_id in "
                + "(select product_tree_top_groups from c_cmg where r_object_id = '" + this.getObjectId() + "') order by 3";

        try {
            dataCollection = DocbaseUtils.executeQuery(cSession, dqlClause, 3, "Get all product group details for groups");

            while (dataCollection.next()) {
                String productExtraName = dataCollection.getString("group_extra_name");
                String productLabel = dataCollection.getString("group_name");
                String updateFlag = dataCollection.getString("update_flag");

                // The extra name is appended only when it is longer than two characters. Name
                // Laser with extra "Pro X" gives "Laser (Pro X)", while an extra of "XL" is
                // dropped.
                if (productExtraName != null && productExtraName.length() > 2) {
                    productLabel += " (" + productExtraName + ")";
                }

                // Groups whose update_flag is D stay listed but are marked, e.g. "Laser
                // (deleted)", or "Laser (Pro X) (deleted)" when an extra name is present.
                if (updateFlag != null && updateFlag.equals("D")) {
                    productLabel += " (deleted)";
                }

                // Each bean pairs the display label with the group id as its value.
                productLabels.add(new ReferenceValueBean(productLabel, dataCollection.getString("group_id")));
            }

            dataCollection.close();
        } catch (Exception e) {
            throw new DmRepositoryException(SessionLog.log("Failed to product group details for groups due to error: " + e.getMessage(),
                    -2, cSession, getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(dataCollection);
        }

        return productLabels;
    }

    /**
     * Runs on the session passed in rather than cSession, and reads no state from cmgObject. The
     * CPG id is escaped before being embedded.
     */
    public Vector getCPGNamesInVector(ConcentraSession cs, String cpg_id)
            throws DfException, DmRepositoryException {
        Vector productLabels = new Vector();
        IDfCollection dataCollection = null;
        String aValues = "'";

        String dqlClause = "select n1.group_id, n1.group_name, UPPER(n1.group_name), n1.group_extra_name, n1.update_flag from dm_dbo.c_product_group_names n1 "
                + " where n1.group_id in (select member_groups from c_cpg where r_object_id = '" + escapeDql(cpg_id) + "') " + "order by 3";
        try {
            SessionLog.log(dqlClause, 2, cs, getClass().getName());
            // Labels are built with the same extra-name and deleted-flag rules as
            // getProductTreeTopNames.
            dataCollection = DocbaseUtils.executeQuery(cs, dqlClause, 3, "Get all product groups in the cpg (in CMGConfigBean)");

            while (dataCollection.next()) {
                String productExtraName = dataCollection.getString("group_extra_name");
                String productLabel = dataCollection.getString("group_name");
                String updateFlag = dataCollection.getString("update_flag");

                if (productExtraName != null && productExtraName.length() > 2) {
                    productLabel += " (" + productExtraName + ")";
                }

                if (updateFlag != null && updateFlag.equals("D")) {
                    productLabel += " (deleted)";
                }

                productLabels.add(new ReferenceValueBean(productLabel, dataCollection.getString("group_id")));
            }
            dataCollection.close();
        } catch (Exception e) {
            throw new DmRepositoryException(
                    SessionLog
                            .log(
                                    "Failed to get all product groups in the cpg due to error: "
                                            + e.getMessage(),
                                    -2,
                                    cs, getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(dataCollection);
        }

        return productLabels;
    }

    public void setApplicableLanguages(String[] lang) throws DfException,
            DmRepositoryException {
        // Compared with compareArray; on a difference, the whole language code list is rewritten
        // and the change recorded.
        if (!StringOps.compareArray(lang, getApplicableLanguages())) {
            DocbaseUtils.setRepeatingString(cmgObject, "language_codes", lang);
            propsUpdated = true;
            propsUpdatedList += "Applicable Languages updated; ";
        }
    }

    public String[] getApplicableLanguages() throws DfException,
            DmRepositoryException {
        return DocbaseUtils.getAllRepeatingStrings(cmgObject, "language_codes");
    }

    public void setApplicableBusinessDefinedProperties(String[] bdp)
            throws DfException, DmRepositoryException {
        // Compared with compareArray; on a difference, the whole list of business-defined property
        // names is rewritten and the change recorded.
        if (!StringOps.compareArray(bdp, getApplicableBusinessDefinedProperties())) {
            DocbaseUtils.setRepeatingString(cmgObject, "biz_defined_property_names", bdp);
            propsUpdated = true;
            propsUpdatedList += "Applicable Business Defined Properties updated; ";
        }
    }

    public String[] getApplicableBusinessDefinedProperties()
            throws DfException, DmRepositoryException {
        return DocbaseUtils.getAllRepeatingStrings(cmgObject, "biz_defined_property_names");
    }

    /**
     * This method gets the events associated with the CMG. Only the last 10
     * events are retrieved when showtLast10Events is true; otherwise all the
     * events of the CMG are returned. Events are ordered by event id, newest
     * first.
     *
     * @param showtLast10Events
     */
    public ArrayList getHistoryDetails(boolean showtLast10Events)
            throws DmRepositoryException, DfException {
        IDfCollection dataCollection = null;
        // Events are matched by chronicle_id equal to this CMG's object id, which is the id that
        // save() and createNew pass to EventLog.
        String cmgId = this.getObjectId();
        String dateTime, userName, description;
        String objectName;
        String userComment;
        ArrayList historyDetails = new ArrayList();

        String dql = "select event_date,user_name,description,object_name,user_comment from dm_dbo.c_event_log where chronicle_id='"
                + cmgId + "' order by event_id desc";
        try {
            dataCollection = DocbaseUtils.executeQuery(cSession, dql, 0, "Get whole CMG history");
            int count = 0;
            // next() is evaluated first, so the cursor advances even on the row that ends the
            // loop. With the flag, at most the ten newest rows become beans; without it, every row
            // does.
            while (dataCollection.next() && (!showtLast10Events || (count < 10))) {
                count++;
                // The event time is rendered in the session's timezone as day, abbreviated month,
                // four-digit year and 24-hour time.
                dateTime = DateOps.formatDateWithTimezone(dataCollection.getTime("event_date").getDate(), "dd-MMM-yyyy HH:mm", this.cSession.getTimezone());
                userName = dataCollection.getString("user_name");
                description = dataCollection.getString("description");
                objectName = dataCollection.getString("object_name");
                userComment = dataCollection.getString("user_comment");

                AdminItemBean itemBean = new AdminItemBean();
                itemBean.setDate(dateTime);
                itemBean.setUserName(userName);
                itemBean.setDescription(description);
                itemBean.setName(objectName);
                itemBean.setUserComment(userComment);
                historyDetails.add(itemBean);
            }
            dataCollection.close();
        } catch (Exception e) {
            throw new DmRepositoryException(
                    SessionLog
                            .log(
                                    "Failed to get the CMG history due to error: "
                                            + e.getMessage(),
                                    -2,
                                    cSession, getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(dataCollection);
        }

        return historyDetails;

    }

    /**
     * This method gets list of all the workflows associated with CMG.
     *
     * @return workFlowDetails
     */
    public ArrayList getWorkFlowDetails() throws DfException,
            DmRepositoryException {
        IDfCollection dataCollection = null;
        String id, name, contentClass;
        String[] taskNames;
        ArrayList workFlowDetails = new ArrayList();

        String dql = "select r_object_id, name, upper(name) as sortcolumn,content_class,task_names,active_for_new_flag,active_for_update_flag from c_workflow where cmg_id ='"
                + getObjectId() + "' order by 3, i_position desc ";
        try {
            dataCollection = DocbaseUtils.executeQuery(cSession, dql, 0, "Get the list of workflows the cmg");
            int wflCount = 0;
            while (dataCollection.next()) {
                wflCount++;
                id = dataCollection.getString("r_object_id");
                name = dataCollection.getString("name");
                contentClass = dataCollection.getString("content_class");
                // Repeating task names are joined with commas and split back below, so a task name
                // containing a comma becomes two entries.
                String taskNamesStr = dataCollection.getAllRepeatingStrings("task_names", ",");
                boolean newFlag = dataCollection
                        .getBoolean("active_for_new_flag");
                boolean updateFlag = dataCollection
                        .getBoolean("active_for_update_flag");

                // Placeholder shown when a workflow has no task names; it is replaced only when
                // the joined string is non-empty.
                taskNames = new String[] { "no tasks defined" };
                if (taskNamesStr != null && taskNamesStr.length() > 0) {
                    String[] temp = StringOps.vectorToStringArray(StringOps
                            .stringToVector(taskNamesStr, ","));
                    taskNames = new String[temp.length];
                    taskNames = temp;
                }

                AdminItemBean itemBean = new AdminItemBean();
                itemBean.setObjectId(id);
                itemBean.setName(name);
                itemBean.setContentClass(contentClass);
                itemBean.setTaskNames(taskNames);
                itemBean.setActiveForNewFlag(newFlag);
                itemBean.setActiveForUpdateFlag(updateFlag);
                workFlowDetails.add(itemBean);
            }
            dataCollection.close();
        } catch (Exception e) {
            throw new DmRepositoryException(
                    SessionLog
                            .log(
                                    "Failed to get the list of workflows in the cmg due to error: "
                                            + e.getMessage(),
                                    -2,
                                    cSession, getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(dataCollection);
        }

        return workFlowDetails;

    }

    /**
     * This method gets all the user groups of the CMG together with their
     * members.
     */
    public ArrayList getUserGroupDetails() throws DfException,
            DmRepositoryException {
        // Group names come from getAllUserGroups, so the members group is left out. AdminUtils
        // fetches each group's members with one call per group.
        String[] groupsNames = StringOps.vectorToStringArray(getAllUserGroups());

        ArrayList userGroupDetails = new ArrayList();
        if (groupsNames != null && groupsNames.length > 0) {
            for (int i = 0; i < groupsNames.length; i++) {
                AdminItemBean itemBean = new AdminItemBean();
                itemBean.setName(groupsNames[i]);
                itemBean.setMembers(AdminUtils.getGroupMembers(cSession,
                        groupsNames[i]));
                userGroupDetails.add(itemBean);
            }
        }
        return userGroupDetails;
    }

    /**
     * This method will return a Vector of all the user groups associated with
     * the CMG, excluding the CMG members group.
     */
    public synchronized Vector getAllUserGroups()
            throws DmRepositoryException, DfException {
        Vector userVector = new Vector();
        IDfCollection col = null;
        SessionLog.log("getUserGroups  of cmg: " + getCmgName(), 2, this.cSession, getClass().getName());
        try {
            // Prefix match with LIKE: acronym AB matches every group name starting with AB, such
            // as AB_managers_group and also ABC_members_group. The stored members group is the
            // only name excluded.
            String dql = "select group_name from dm_group where group_name like '"
                    + getAcronym()
                    + "%' and group_name <> '"
                    + getMemberGroupName() + "' order by group_name";

            col = DocbaseUtils.executeQuery(cSession, dql, 0, "Get UserGroups for the group");
            while (col.next()) {
                // A null group name is skipped rather than added.
                if (col.getString("group_name") != null) {
                    userVector.add(col.getString("group_name"));
                }
            }
        } catch (DfException df) {
            throw new DmRepositoryException(
                    SessionLog
                            .log(
                                    "Failed in getting user groups for "
                                            + getAcronym() + " msg: "
                                            + df.getMessage(),
                                    -2,
                                    cSession, getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(col);
        }
        return userVector;
    }

    /**
     * This Method retrieves the list of active projects of the cmg and stores
     * them in an arraylist.
     *
     * @return list of active projects.
     */
    public ArrayList getProjectList() throws DfException,
            DmRepositoryException {

        IDfCollection dataCollection = null;
        ArrayList projectList = new ArrayList();

        try {
            // Active means no inactive date or one later than today, and the rows are ordered by
            // uppercase name. getInactiveProjectList covers exactly the remaining dated projects.
            String prjDql = "select r_object_id, name, description, upper(name) as sortcolumn from c_project where cmg_id ='"
                    + getObjectId()
                    + "' and (inactive_date is NULLDATE or inactive_date > DATE(TODAY)) order by 4";
            dataCollection = DocbaseUtils.executeQuery(cSession, prjDql, 0, "Get list of projects for the cmg");
            while (dataCollection.next()) {
                String name = dataCollection.getString("name");
                String objectId = dataCollection.getString("r_object_id");
                String desc = dataCollection.getString("description");

                AdminItemBean itemBeam = new AdminItemBean();
                itemBeam.setObjectId(objectId);
                itemBeam.setName(name);
                itemBeam.setDescription(desc);
                projectList.add(itemBeam);
            }
        } catch (Exception de) {
            // Wrapped with the message only and not logged.
            throw new DmRepositoryException(de.getMessage());
        } finally {
            DocbaseUtils.closeCollection(dataCollection);
        }
        return projectList;
    }

    public ArrayList getInactiveProjectList() throws DfException,
            DmRepositoryException {

        IDfCollection dataCollection = null;
        ArrayList inactiveProjectList = new ArrayList();

        try {
            // Inactive means a set inactive date on or before today, the complement of the active
            // test in getProjectList.
            String inactivePrjDql = "select r_object_id, name, description, upper(name) as sortcolumn from c_project where cmg_id ='"
                    + getObjectId()
                    + "' and inactive_date<= DATE(TODAY) and inactive_date is not NULLDATE order by 4";
            dataCollection = DocbaseUtils.executeQuery(cSession, inactivePrjDql, 0, "Get list of inactive projects for the cmg");
            while (dataCollection.next()) {
                String name = dataCollection.getString("name");
                String objectId = dataCollection.getString("r_object_id");
                String desc = dataCollection.getString("description");

                AdminItemBean itemBeam = new AdminItemBean();
                itemBeam.setObjectId(objectId);
                itemBeam.setName(name);
                itemBeam.setDescription(desc);
                inactiveProjectList.add(itemBeam);
            }
        } catch (Exception de) {
            throw new DmRepositoryException(de.getMessage());
        } finally {
            DocbaseUtils.closeCollection(dataCollection);
        }
        return inactiveProjectList;
    }

    public List<JPCResultBean> getJpcDetails() throws DfException, DmRepositoryException {
        // JPCs are found by this CMG's object id and sorted by name.
        final String dql = "select r_object_id, name, description, member_groups, category from c_jpc where cmg_id = '"
                + getObjectId() + "' ORDER BY name";

        return getJpcList(dql);
    }

    public List<JPCResultBean> getJpcDetails(String docObjectId) throws DfException, DmRepositoryException {

        // Finds the JPCs linked to the collection of the given document: document to col_id, then
        // c_base_col.joint_product_collections, then c_jpc. The document id is escaped before
        // being embedded.
        final String dql = "select r_object_id, name, description, member_groups, category from c_jpc " +
                "where r_object_id in (select joint_product_collections from c_base_col " +
                                        "where r_object_id in (select col_id from c_base_object where r_object_id='" + escapeDql(docObjectId) + "')" + ")" +
                " ORDER BY name";

        return getJpcList(dql);
    }

    /**
     * Shared by both getJpcDetails variants. It runs the given query and, for each JPC that has
     * product groups, issues one more query for their labels and ids.
     */
    private List<JPCResultBean> getJpcList(final String dql) throws DmRepositoryException {
        final List<JPCResultBean> jpcList = new ArrayList<JPCResultBean>();

        IDfCollection col = null;

        String objectId = "", name = "", description = "", category = "";
        String[] prodIdsList = new String[0];
        String[] prodNamesList = new String[0];
        String[] prodNumbersList = new String[0];
        Vector prodDetVec = new Vector();
        String prods = "";

        try {
            SessionLog.log(dql, 2, this.cSession, getClass().getName());
            col = DocbaseUtils.executeQuery(cSession, dql, 3, "Get JPC Details for CMG");
            while (col.next()) {
                objectId = col.getString("r_object_id");
                name = col.getString("name");
                description = col.getString("description");
                category = col.getString("category");

                prods = col.getAllRepeatingStrings("member_groups", ":");
                prodIdsList = StringOps.parseString(prods, ":");
                prodNamesList = new String[0];
                prodNumbersList = new String[0];
                // Only an empty member_groups list skips the second query; that JPC then gets
                // empty name and id arrays.
                if (prodIdsList != null && prodIdsList.length > 0) {
                    prodDetVec = getJPCNamesInVector(this.cSession, objectId);

                    prodNamesList = new String[prodDetVec.size()];
                    prodNumbersList = new String[prodDetVec.size()];
                    for (int i = 0; i < prodDetVec.size(); i++) {
                        prodNamesList[i] = ((ReferenceValueBean) prodDetVec.get(i)).getLabel();
                        // The group ids are kept alongside the labels so that
                        // getIntersectionProducts can expand them into product names.
                        prodNumbersList[i] = ((ReferenceValueBean) prodDetVec.get(i)).getVal();
                    }
                }

                // A row missing its id, name or description is logged and skipped rather than
                // failing the list.
                if (objectId == null || name == null || description == null) {
                    SessionLog.log("A required value for a JPC is missing.",
                            -2, cSession, getClass().getName());
                } else {
                    jpcList.add(new JPCResultBean(objectId, name, description, prodNamesList, prodNumbersList, category));
                }
            }
        } catch (Exception e) {
            // The log message carries the full stack trace, not just the exception message.
            throw new DmRepositoryException(SessionLog.log(
                    "Failed to get JPC Names and Description for CMG due to error: "
                            + StringOps.getStackTrace(e),
                    -2,
                    cSession, getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(col);
        }
        return jpcList;
    }

    public Vector getJPCNamesInVector(ConcentraSession cs, String jpcId)
            throws DfException, DmRepositoryException {
        Vector productLabels = new Vector();
        IDfCollection dataCollection = null;
        String aValues = "'";

        // Same label query as getCPGNamesInVector, but it reads member_groups from c_jpc and runs
        // on the session passed in.
        String dqlClause = "select n1.group_id, n1.group_name, UPPER(n1.group_name), n1.group_extra_name, n1.update_flag from dm_dbo.c_product_group_names n1"
                + " where n1.group_id in (select member_groups from c_jpc where r_object_id = '" + escapeDql(jpcId) + "') " + "order by 3";
        try {
            SessionLog.log(dqlClause, 2, cs, getClass().getName());
            dataCollection = DocbaseUtils.executeQuery(cs, dqlClause, 3, "Get all product groups in the jpc (in CMGConfigBean)");

            while (dataCollection.next()) {
                final String productExtraName = dataCollection.getString("group_extra_name");
                String productLabel = dataCollection.getString("group_name");
                final String updateFlag = dataCollection.getString("update_flag");

                if (productExtraName != null && productExtraName.length() > 2) {
                    productLabel += " (" + productExtraName + ")";
                }

                if (updateFlag != null && updateFlag.equals("D")) {
                    productLabel += " (deleted)";
                }

                productLabels.add(new ReferenceValueBean(productLabel, dataCollection
                        .getString("group_id")));
            }
        } catch (Exception e) {
            throw new DmRepositoryException(SessionLog.log(
                    "Failed to get all product groups in the jpc due to error: "
                            + e.getMessage() + "; " + StringOps.getStackTrace(e),
                    -2,
                    cs, getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(dataCollection);
        }

        return productLabels;
    }

    // gets string array of product numbers from JPC details and finds intersection of all and returns product names of JPC list

    public Collection<String> getIntersectionProducts(List<JPCResultBean> jpcDetails) throws DfException, DmRepositoryException {
        // Starts with the product labels of the first JPC and keeps only labels that also occur
        // for every later JPC. If JPC 1 gives {A,B,C} and JPC 2 gives {B,C,D}, the result is
        // {B,C}; an empty list gives an empty collection.
        Collection<String> intersectionProducts = new ArrayList<String>();
        if (jpcDetails.size() > 0) {
            intersectionProducts = getIntersectProdNames(jpcDetails.get(0).getProductNumbers());
        }
        for (int i = 1; i < jpcDetails.size(); i++) {
            // CollectionUtils.intersection keeps each label as often as it occurs in both inputs,
            // at the lower of the two counts.
            intersectionProducts = CollectionUtils.intersection(intersectionProducts, getIntersectProdNames(jpcDetails.get(i).getProductNumbers()));
        }
        return intersectionProducts;
    }

    public Collection<String> getIntersectProdNames(String[] prodNumbers) throws DmRepositoryException {

        // sbf holds one batch of quoted, escaped ids. dql holds the fixed query prefix, up to the
        // open IN list, and is rebuilt for each batch.
        final StringBuffer sbf = new StringBuffer();
        final StringBuffer dql = new StringBuffer();
        dql.append("select n1.group_id, n1.group_name, UPPER(n1.group_name), n1.group_extra_name, n1.update_flag ");
        dql.append("from dm_dbo.c_product_group_names n1 ");
        dql.append("where n1.group_id in ");
        // The ids given are group ids. The subquery maps them to product numbers, and the outer
        // query returns name rows whose group_id equals one of those numbers.
        dql.append("(select product_number from dm_dbo.c_product_group_numbers where group_id in( ");

        // Marks where the IN list begins, so each batch can truncate the query back to its fixed
        // prefix.
        final int dqlLength = dql.length();
        final Vector productLabels = new Vector();

        int i = 0;
        // Each pass consumes up to JPC_MAX_NUMBER_OF_PRODUCTS_PER_SEARCH ids and runs one query.
        // An empty array runs no query and returns an empty Vector.
        while (i < prodNumbers.length) {
            sbf.setLength(0);

            // query the products in batches of at most JPC_MAX_NUMBER_OF_PRODUCTS_PER_SEARCH
            for (int j = 0; j < JPC_MAX_NUMBER_OF_PRODUCTS_PER_SEARCH && i < prodNumbers.length; j++) {
                sbf.append("'");
                sbf.append(escapeDql(prodNumbers[i++]));
                sbf.append("'");

                // i has already advanced, so a comma is added only when another id follows within
                // this batch. Three ids give 'a','b','c'. With 91 ids, the first batch ends at its
                // 90th id with no comma and the second holds one id.
                if (i < prodNumbers.length && j + 1 < JPC_MAX_NUMBER_OF_PRODUCTS_PER_SEARCH) {
                    sbf.append(",");
                }
            } //for- j
            dql.setLength(dqlLength);
            dql.append(sbf);
            // Closes both the inner IN list and the subquery.
            dql.append(")) ");
            final String dqlString = dql.toString();

            IDfCollection col = null;
            try {
                SessionLog.log(dqlString, 2, cSession, getClass().getName());
                col = DocbaseUtils.executeQuery(cSession, dqlString, 3, "Get all product numbers in the jpc (in CMGConfigBean)");

                while (col.next()) {
                    final String productExtraName = col.getString("group_extra_name");
                    String productLabel = col.getString("group_name");
                    final String updateFlag = col.getString("update_flag");

                    // Labels follow the same extra-name and deleted-flag rules as the other
                    // product label queries, so they can be compared across JPCs.
                    if (productExtraName != null && productExtraName.length() > 2) {
                        productLabel += " (" + productExtraName + ")";
                    }

                    if (updateFlag != null && updateFlag.equals("D")) {
                        productLabel += " (deleted)";
                    }

                    // Labels from every batch go into one list, and a label found in more than one
                    // batch is added more than once.
                    productLabels.add(productLabel);
                }
            } catch (Exception e) {
                throw new DmRepositoryException(SessionLog.log(
                        "Failed to get all product numbers in the jpc due to error: "
                                + e.getMessage() + "; " + StringOps.getStackTrace(e),
                        -2,
                        cSession, getClass().getName()));
            } finally {
                DocbaseUtils.closeCollection(col);
            }
        } //while
        return productLabels;
    }
}
