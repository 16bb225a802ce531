package com.hp.cks.concentra.core.admin;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.hp.cks.common.helper.ReferenceValueBean;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * JPC API
 * 
 */
public class JPCConfigBean {

    static final String pmMembersTable = "c_product_group_members";

    static final String pmNamesTable = "c_product_group_names";

    static final String pmNumbersTable = "c_product_group_numbers";

    static final String TYPE_JPC = "c_jpc";

    ConcentraSession cSession = null;

    IDfPersistentObject jpcObject = null;

    String name;

    boolean newObject = false;

    boolean nameUpdated = false;

    boolean propsUpdated = false;

    String oldName = "";

    String currentUserName = "";

    String cycleList = "";

    String[] productNames; // Array of product group names

    /**
     * After a load with products, productIds and productNames are filled together and
     * index-aligned.
     */
    String[] productIds; // Array of product group object_ids (which

    // correspond to names)

    private final DateFormat DFCNiceDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    private Vector productGroupVec;

    /**
     * Constructor
     */
    public JPCConfigBean() {

    }

    /**
     * Constructor
     * 
     * @param cSession
     *            The session to the repository
     */
    public JPCConfigBean(ConcentraSession cSession) {
        this.cSession = cSession;
    }

    /**
     * Constructor alternate -- Get Joint Product Collection by ID
     * 
     * @param myCSession
     *            The session to the repository
     * @param jpcID
     *            Object ID of the joint product collection to get
     */
    public JPCConfigBean(ConcentraSession myCSession, String jpcID) throws DmRepositoryException {
        // The session field is still unassigned here, so this log call and the null-session error
        // below receive null as their session.
        this.logDebug("JPC - instantiate JPCConfigBean for JPC ID: " + jpcID, this.cSession);

        if (myCSession == null) {
            String errMsg = this.logError("Error in JPCConfigBean() constructor - concentraSession is null", null, this.cSession);
            throw new DmRepositoryException(errMsg);
        } else {
            this.cSession = myCSession;
        }

        if (jpcID == null) {
            String errMsg = this.logError("Failed in JPCConfigBean() constructor - ID is null", null, this.cSession);
            throw new DmRepositoryException(errMsg);
        } else if (jpcID.equals("") || jpcID.equals("0000000000000000")) {
            String errMsg = this.logError("Failed in JPCConfigBean() constructor - ID is invalid: <" + jpcID
                    + ">", null, this.cSession);
            throw new DmRepositoryException(errMsg);
        } else {
            try {
                this.getJPCByID(jpcID);
                // Exact, case-sensitive comparison: the passed id must match the stored id
                // character for character.
                String retID = this.jpcObject.getObjectId().toString(); // make
                // sure
                // the
                // requested
                // object
                // id
                // matches
                if (!retID.equals(jpcID)) {
                    String err = this.logError("Failed in JPCConfigBean() constructor - ID retrieved does not match object created.",
                            null, this.cSession);
                    throw new DmRepositoryException(err);
                }
            } catch (DfException e) {
                String errMsg = this.logError("Failed in JPCConfigBean() constructor - msg: " + e.getMessage(),
                        null, this.cSession);
                throw new DmRepositoryException(errMsg);
            }
        }

    }

    /**
     * Constructor alternate -- Get Joint Product Collection by ID, optionally
     * include or exclude products within the JPC.
     * 
     * @param myCSession
     *            The session to the repository
     * @param jpcID
     *            Object ID of the joint product collection to get
     * @param getProducts
     *            - include products in the retrieved JPC
     */
    public JPCConfigBean(ConcentraSession myCSession, String jpcID, boolean getProducts) throws DmRepositoryException {
        SessionLog.log("JPC- instantiate JPCConfigBean for JPC ID: " + jpcID, 2, this.cSession, this.getClass().getName());

        if (myCSession == null) {
            throw new DmRepositoryException(SessionLog.log("Error in JPCConfigBean() constructor - concentraSession is null",
                    -2, this.cSession, this.getClass().getName()));
        }
        this.cSession = myCSession;

        if (jpcID == null) {
            throw new DmRepositoryException(SessionLog.log("Failed in JPCConfigBean() constructor - ID is null", -2,
                    this.cSession, this.getClass().getName()));
        } else if (jpcID.equals("") || jpcID.equals("0000000000000000")) {
            throw new DmRepositoryException(SessionLog.log("Failed in JPCConfigBean() constructor - ID is invalid: <"
                    + jpcID + ">", -2, this.cSession, this.getClass().getName()));
        } else {
            try {
                // With getProducts false, productIds is left empty, which later makes save() skip
                // the cycle check.
                this.getJointProductCollectionByID(jpcID, getProducts); // get
                // JPC
                // and
                // optionally
                // get
                // products
                // in
                // that JPC

                String retID = this.jpcObject.getObjectId().toString(); // make
                // sure
                // the
                // requested
                // object
                // id
                // matches
                if (!retID.equals(jpcID)) {
                    throw new DmRepositoryException(SessionLog.log("Failed in JPCConfigBean() constructor - ID retrieved does not match object created.",
                            -2, this.cSession, this.getClass().getName()));
                }
            } catch (DfException e) {
                throw new DmRepositoryException(SessionLog.log("Failed in JPCConfigBean() constructor - msg: "
                        + e.getMessage(), -2, this.cSession, this.getClass().getName()));
            }
        }
    }

    /**
     * Create a Joint Product Collection
     * 
     * @param newName
     *            The name of the new joint product collection
     * @param cmgID
     *            The CMG object id the collection belongs to
     * @param desc
     *            The description of the collection
     * @param category
     *            The category of the collection
     */
    public void create(String newName, String cmgID, String desc, String category) throws DfException,
            DmRepositoryException {
        try {
            // Held apart from the repository object so save()'s error message can still name the
            // JPC if the object fails.
            this.name = newName; // set the name in the case of an error
            // creating the object
            SessionLog.log("JPC-create " + newName + " for CMG ID " + cmgID, 2, this.cSession, this.getClass().getName());
            // Each setter below compares with the new object's default value, so only differing
            // values raise the change flags.
            this.jpcObject = this.cSession.newObject("c_jpc"); // creates the
            // new oject from
            // a local var
            this.setName(newName); // sets the name
            this.setCmgId(cmgID);
            this.setDescription(desc);
            this.setCategory(category);
            // Set last, so if a setter throws, the bean already holds the new object but save()
            // would treat it as existing.
            this.newObject = true;

        } catch (DfException e) {
            SessionLog.log("JPC-DfException creating new Joint Product Collection " + newName + " for CMG ID "
                    + cmgID + " msg: " + e.getMessage(), -2, this.cSession, this.getClass().getName());
            throw e;
        }
    }

    /**
     * Save the instantiated collection. Changes can be made to a collection via
     * the instantiated object, which will be flushed to the repository when
     * this method is called
     * 
     * @return The object id of the saved object (if created).
     */

    public String save() throws DmRepositoryException {
        String retValue = null;

        try {
            if (this.getName() == null || this.getName().equals("")) {
                throw new DmRepositoryException(SessionLog.log("JPC name is blank or null.", -2, this.cSession,
                        this.getClass().getName()));
            }

            /*
             * Check for cycles in collection, which means if a smaller
             * collection contains this JPC that we want to add to a new or
             * existing(?) group the existing group, or a collection added to
             * that collection, somewhere down the tree, contains the object
             * that we're currently adding/updating. This would create an
             * inifinite tree, so we have to stop this from happening.
             */
            this.cycleList = "";

            // A null from getProductIds() means no members, an empty array or a single blank id,
            // so the cycle check is skipped.
            if (this.getProductIds() != null) {
                if (this.checkCollectionForCycle(this.getProductIds())) { // this
                    // sets
                    // the
                    // cycleList
                    // with
                    // the
                    // affected
                    // jpcs
                    // names.

                    throw new DmRepositoryException(
                            SessionLog.log("Group product list contains itself in one of the added JPCs.  Cycle is "
                                    + this.getName() + " > " + this.cycleList + ".  Unable to save group.", -2, this.cSession, this.getClass().getName()));
                }
            }

            // The object is saved before the events are written, so a new JPC already has the id
            // the events record. If this save throws, no event is written and the change flags
            // stay set.
            this.jpcObject.save();

            if (this.currentUserName == null || this.currentUserName.equals("")) {
                this.currentUserName = this.cSession.getLoginUserName();
            }

            // A new object logs only the creation event, even though its setters also raised the
            // change flags; an existing one can log both a property event and a rename event on
            // one save.
            if (this.newObject) {
                EventLog.insert(this.cSession, this.getCmgId(), this.getObjectId(), this.getName(), "", "JPCCREATED",
                        "New JPC created", this.getDescription(), "");
            } else {
                if (this.propsUpdated) {
                    EventLog.insert(this.cSession, this.getCmgId(), this.getObjectId(), this.getName(), "",
                            "JPCPROPRTUPD", "JPC properties updated", "", "");
                }
                if (this.nameUpdated) {
                    EventLog.insert(this.cSession, this.getCmgId(), this.getObjectId(), this.oldName, "",
                            "JPCRENAMED", "JPC renamed to " + this.getName(), "", "");
                }
            }
            // Flags are cleared so a second save() without further setter calls writes no events.
            this.newObject = false;
            this.propsUpdated = false;
            this.nameUpdated = false;

            retValue = this.getObjectId();

        } catch (DfException e) {
            // Only DfException is wrapped here; the DmRepositoryException thrown for a blank name
            // or a cycle passes through unchanged. this.name is set only by create(), so for a
            // loaded JPC the message shows null.
            throw new DmRepositoryException(SessionLog.log("JPC-failed in save() for joint product collection "
                    + this.name + " - msg: " + e.getMessage(), -2, this.cSession, this.getClass().getName()));
        }

        return retValue;
    }

    /**
     * Check to see if the object is currently used by another object in the
     * system.
     * 
     * @return True if any c_base_object references this object id as its
     *         wf_id.
     */
    public boolean isInUse() throws DfException, DmRepositoryException {
        IDfCollection results = null;
        String dql = "";
        boolean inUse = false;

        // True when any c_base_col row lists this id among its joint_product_collections values.
        dql = "select r_object_id from c_base_col where any joint_product_collections='" + this.getObjectId() + "'";

        try {
            results = DocbaseUtils.executeQuery(this.cSession, dql, 3,
                    "Find if workflow (workflow_id" + this.getObjectId() + ") is being used by any document");

            if (results == null) {
                throw new DmRepositoryException(
                        SessionLog.log("JPC-Null return checking for existing objects using Joint Product Collection "
                                + this.getObjectId(), -2, this.cSession, this.getClass().getName()));
            }
            // The first row decides; further rows are not read.
            inUse = results.next();
            SessionLog.log("JPC-isInUse " + this.getObjectId() + " = " + inUse, 2, this.cSession, this.getClass().getName());

        } finally {
            DocbaseUtils.closeCollection(results);
        }

        return inUse;
    }

    /**
     * Get a Joint Product Collection by its ID - optionally get all products
     * within this JPC
     * 
     * @param jpcID
     *            The object id of the joint product collection to get
     * @param getProducts
     *            Get all products within this JPC
     */
    public void getJointProductCollectionByID(String jpcID, boolean getProducts) throws DfException,
            DmRepositoryException {
        try {
            SessionLog.log("JPC-Getting joint product collection " + jpcID, 2, this.cSession, this.getClass().getName());
            IDfId jpcIDObj = new DfId(jpcID);
            this.jpcObject = this.cSession.getObject(jpcIDObj);
            this.jpcObject.fetch(JPCConfigBean.TYPE_JPC);
            if (getProducts) {
                this.setSortedProductArrays();
            } else {
                // Empty arrays make getProductIds() return null, so save() skips the cycle check
                // for a JPC loaded without products.
                this.productNames = new String[0];
                this.productIds = new String[0];
            }

        } catch (DfException e) {
            SessionLog.log("JPC-Error retrieving " + jpcID + " msg: " + e.getMessage(), -2, this.cSession,
                    this.getClass().getName());
            throw e;
        }
        // The type check runs after the fetch and the product query, and jpcObject already points
        // at the fetched object when it throws.
        if (!JPCConfigBean.TYPE_JPC.equals(this.jpcObject.getType().getName())) {
            throw new DmRepositoryException(
                    SessionLog.log(
                            "JPC-Object requested " + jpcID + " is not of type " + JPCConfigBean.TYPE_JPC, -2, this.cSession, this.getClass().getName()));
        }

    }

    /**
     * Gets a Joint Product Collection by ID
     * 
     * @param jpcID
     *            ID of joint product collection to select
     */
    public void getJPCByID(String jpcID) throws DfException, DmRepositoryException {
        this.getJointProductCollectionByID(jpcID, true);
    }

    /**
     * Gets the object id of the joint product collection
     * 
     * @return The object id of the JPC
     */
    public synchronized String getObjectId() throws DfException {
        // Throws NullPointerException until create() or a load has set jpcObject; the same holds
        // for every accessor that goes through it.
        return this.jpcObject.getId("r_object_id").toString();
    }

    public synchronized String getCmgId() throws DfException {
        return this.jpcObject.getString("cmg_id");
    }

    /**
     * Sets the CMG id of the joint product collection
     * 
     * @param cmgId
     *            The CMG object id
     */
    public synchronized void setCmgId(String cmgId) throws DfException {
        this.jpcObject.setString("cmg_id", cmgId);
    }

    /**
     * Gets the description of the joint product collection
     * 
     * @return The description of the JPC
     */
    public synchronized String getDescription() throws DfException {
        return this.jpcObject.getString("description");
    }

    /**
     * Sets the description of the joint product collection
     * 
     * @param desc
     *            The description of the JPC
     */
    public synchronized void setDescription(String desc) throws DfException {
        if (!desc.equals(this.getDescription())) {
            this.jpcObject.setString("description", desc);
            this.propsUpdated = true;
        }
    }

    /**
     * Gets the name of the joint product collection (JPCs don't have external
     * names)
     * 
     * @return The name of the JPC
     */
    public synchronized String getName() throws DfException {
        return this.jpcObject.getString("name");
    }

    /**
     * Sets the name of the joint product (JPCs don't have external names)
     * 
     * @param name
     *            The name of the JPC
     */
    public synchronized void setName(String name) throws DfException {
        // oldName is overwritten on every call, even when the name does not change, so after two
        // renames before a save the rename event records the intermediate name.
        this.oldName = this.getName();
        // A null name throws NullPointerException here; the same holds for a null description, and
        // for a null category at its trim().
        if (!name.equals(this.oldName)) {
            this.jpcObject.setString("name", name);
            this.nameUpdated = true;
        }
    }

    /**
     * Gets the category of the joint product collection.
     * 
     * @return The category of the joint product collection.
     */
    public synchronized String getCategory() throws DfException {
        return this.jpcObject.getString("category");
    }

    /**
     * Sets the category of the joint product collection.
     * 
     * @param category
     *            The category of the JPC.
     */
    public synchronized void setCategory(String category) throws DfException {
        // Surrounding spaces are dropped before comparing, so "  Printers " is stored as
        // "Printers" and matches an existing "Printers" without marking a change.
        category = category.trim();
        if (!category.equals(this.getCategory())) {
            this.jpcObject.setString("category", category);
            this.propsUpdated = true;
        }
    }

    /**
     * Gets all of the object IDs of products and joint products associated with
     * this collection.
     * 
     * @return Product object ids
     */
    public synchronized String[] getProductIds() throws DfException {
        // Let's return null if the productIds array is empty. Otherwise,
        // callers may execute loops/etc which produce unnecessary
        // errors when they dont have to execute.
        if (this.productIds != null && this.productIds.length == 1 && this.productIds[0].equals("")) {
            return null;
        } else if (this.productIds != null && this.productIds.length == 0) {
            return null;
        } else {
            return this.productIds;
        }
    }

    /**
     * Sets the object IDs of products and joint products associated with this
     * collection.
     * 
     * @param ids
     *            Object IDs of Product(s) and/or joint product(s)
     */
    public synchronized void setProductIds(String[] ids) throws DfException {
        // getProductIds() reports an empty list as null, so passing null or an empty array when
        // none are set counts as no change. The comparison is ordered: the same ids in another
        // order still rewrite member_groups and mark the properties changed.
        if (!StringOps.compareArraysOrdered(ids, this.getProductIds())) {
            DocbaseUtils.setRepeatingString(this.jpcObject, "member_groups", ids);
            // The caller's array itself is kept, not a copy, and productNames is not refreshed
            // here, so the two arrays no longer line up until the JPC is reloaded.
            this.productIds = ids;
            this.propsUpdated = true;
        }
    }

    public synchronized Vector getProductGroupVec() {
        return this.productGroupVec;
    }

    public synchronized void setProductGroupVec(Vector productGroupVec) {
        this.productGroupVec = productGroupVec;
    }


    public synchronized Date getUpdateDate() throws DfException {
        return this.jpcObject.getTime("update_date").getDate();
    }

    public synchronized void setUpdateDate(Date updateDate) throws DfException {
        if (updateDate == null) {
            this.jpcObject.setTime("update_date", null);
        } else {
            // The Java pattern and the DfTime pattern describe the same layout, each in its own
            // syntax: Java writes month as MM and minute as mm, DfTime writes month as mm and
            // minute as mi. Changing one without the other swaps month and minute. Formatting uses
            // the JVM default time zone.
            this.jpcObject.setTime("update_date", new DfTime(this.DFCNiceDate.format(updateDate), "yyyy/mm/dd hh:mi:ss"));
        }
    }

    /**
     * Gets all the JPCs assigned to this CMG.
     * 
     * @param CMG_ID
     *            CMG Object Id
     * @return Object ids of the JPCs, or null if there are none
     * @throws DmRepositoryException
     */
    public String[] getJPCsByCMGID(String CMG_ID) throws DmRepositoryException {

        IDfCollection results = null;
        Vector workflowList = new Vector();
        // Single quotes in the CMG id are doubled for the DQL literal. Column 3 is upper(name), so
        // the list sorts by name without regard to case. Returns null, not an empty array, when
        // nothing matches.
        String dql = "select r_object_id, name, upper(name) as sortcolumn, description from c_jpc where cmg_id='"
                + StringUtils.replace(CMG_ID, "'", "''") + "' order by 3";

        try {
            results = DocbaseUtils.executeQuery(this.cSession, dql, 0, "Get list of JPCs for the cmg");

            while (results.next()) {
                workflowList.add(results.getString("r_object_id"));
            }

            if (workflowList.isEmpty()) {
                return null;
            } else {
                return StringOps.vectorToStringArray(workflowList);
            }

        } catch (Exception e) {
            // Any failure, including a null result set, is rethrown as DmRepositoryException with
            // the CMG id in the message.
            throw new DmRepositoryException(SessionLog.log("JPC-Error getting workflows for CMG ID: " + CMG_ID
                    + " Err: " + e.getMessage(), -2, this.cSession, this.getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(results);
        }

    }

    /**
     * Get all product group names in this JPC.
     * 
     * @return array of names (each a String)
     */
    public String[] getProductNames() throws DfException, DmRepositoryException {
        return this.productNames;
    }

    /**
     * Get the product groups in this JPC as label/id beans.
     * 
     * @param session
     * @return A vector of product labels
     */
    public Vector getProductNamesInVector(ConcentraSession session) throws DfException, DmRepositoryException {
        // Column 3 is UPPER(group_name), so labels sort by name without regard to case; the member
        // ids come from this JPC's repeating member_groups.
        String dql = "select n1.group_id, n1.group_name, UPPER(n1.group_name), n1.group_extra_name, n1.update_flag from dm_dbo.c_product_group_names n1  where n1.group_id in (select member_groups from c_jpc where r_object_id = '"
                + getObjectId() + "') order by 3";
        return getProductNameRefBeans(session, dql);
    }

    /**
     * Convert a string array of object ids to a productnames with those object
     * ids in it.
     * 
     * @param session
     * @param prodIDs
     * @return A vector of product names
     */
    public Vector getProductNamesInVector(ConcentraSession session, String[] prodIDs) throws DmRepositoryException,
            DfException {
        String strProds = "";

        for (int i = 0; i < prodIDs.length; ++i) {
            // Each id is quoted with inner quotes doubled and followed by a comma, and chomp drops
            // the last comma: {"a", "b'c"} gives 'a','b''c'.
            strProds = strProds + "'" + StringUtils.replace(prodIDs[i], "'", "''") + "',";
        }

        strProds = StringUtils.chomp(strProds, ",");

        String dql = "select n1.group_id, n1.group_name, UPPER(n1.group_name), n1.group_extra_name, n1.update_flag from dm_dbo.c_product_group_names n1  where n1.group_id in ("
                + strProds + ") order by 3";

        return this.getProductNameRefBeans(session, dql);

    }

    private Vector getProductNameRefBeans(ConcentraSession session, String dql) throws DmRepositoryException,
            DfException {

        Vector productLabels = new Vector();

        IDfCollection results = null;

        try {

            // Runs on the session passed in, not on this bean's session.
            results = DocbaseUtils.executeQuery(session, dql, 3, "Get all product groups in the jpc (in JPCConfigBean)");

            if (results == null) {
                SessionLog.log("getProductNames: No product found. ", -2, session, this.getClass().getName());
                // A null result set returns null, while a query with no rows returns an empty
                // Vector.
                return null;
            }

            while (results.next()) {

                String productExtraName = results.getString("group_extra_name");

                String productLabel = results.getString("group_name");

                String updateFlag = results.getString("update_flag");

                // The extra name is appended only when longer than two characters, and "D" in
                // update_flag adds a deleted mark: "Widget" with "XL1" and flag "D" becomes
                // "Widget (XL1) (deleted)".
                if (productExtraName != null && productExtraName.length() > 2) {
                    productLabel = productLabel + " (" + productExtraName + ")";

                }
                if (updateFlag != null && updateFlag.equals("D")) {
                    productLabel = productLabel + " (deleted)";
                }

                productLabels.add(new ReferenceValueBean(productLabel,results.getString("group_id")));
            }
        } finally {
            DocbaseUtils.closeCollection(results);
        }
        return productLabels;

    }

    /**
     * Exhaustively check all JPCs passed to see if one of them (or a decendant
     * JPC) references this collection.
     * 
     * @param pmIds
     *            OIDs of JPCs or PMs to check
     * @throws DfException
     * @throws DmRepositoryException
     * @return True if passed JPC IDs contain something that exhastively points
     *         back to _this_ JPC (somewhere down the node), False if this will
     *         not result among to any possible cycle among its children.
     */
    private boolean checkCollectionForCycle(String[] pmIds) throws DfException, DmRepositoryException {
        // Mutual recursion with checkNodeForJPCCycle; it stops at the first member whose subtree
        // reaches this JPC. No visited set is kept, so the saved JPCs reachable from here must not
        // loop among themselves without passing through this one.
        boolean isCycle = false;

        for (int i = 0; i < pmIds.length; i++) {
            // Ids starting with "PM" in any case, and ids shorter than two characters, are treated
            // as leaves and never looked up.
            if (pmIds[i].length() > 1 && !pmIds[i].substring(0, 2).equalsIgnoreCase("PM")) {
              // If we are not checking a PM
                if (this.checkNodeForJPCCycle(pmIds[i])) {
                    isCycle = true;
                    // Names are prepended while the recursion unwinds, so the path reads from this
                    // JPC outward. If this JPC X lists A, A lists B and B lists X, cycleList ends
                    // as "A > B > X" and save() reports "X > A > B > X".
                    this.cycleList = DocbaseUtils.getObjectByQualification(this.cSession, "c_jpc where r_object_id='" + StringUtils.replace(pmIds[i], "'", "''") + "'", "<Description needed>").getString("name")
                            + (this.cycleList.equals("") ? "" : " > " + this.cycleList);
                    break;
                }
            }
        }
        return isCycle;
    }

    /**
     * Check to see if the given JPC Id is this object being created/updated or
     * if that object contains an object which recursively checks
     * 
     * 
     * @param jpcId
     * @return True if a cycle back to this JPC was found
     */
    private boolean checkNodeForJPCCycle(String jpcId) throws DfException, DmRepositoryException {
        String[] thisOidListed;

        // A case-insensitive match with this JPC's own id ends the search with a cycle.
        if (jpcId.equalsIgnoreCase(this.getObjectId())) {
            return true;
        }

        IDfPersistentObject jpc = DocbaseUtils.getObjectByQualification(this.cSession, "c_jpc where r_object_id='" + StringUtils.replace(jpcId, "'", "''") + "'",
                "Query to get a c_jpc object given an r_object_id");

        // An id that does not name a c_jpc is treated as a leaf, not as an error.
        if (jpc == null) {
            return false;
        }

        thisOidListed = DocbaseUtils.getAllRepeatingStrings(jpc, "member_groups");
        return this.checkCollectionForCycle(thisOidListed);
    }

    /**
     * Returns an array containing all the Product oids of this group, but where
     * any JPC IDs are resolved to the Product IDs in that JPC. There is still
     * the possibilty that the PG contains other PGs recursively, so beware.
     * 
     * @return Array of product ids as strings
     */
    public synchronized String[] getProductGoupsWithResolvedJPCs() throws DfException, DmRepositoryException {
        String[] prodGroups = DocbaseUtils.getAllRepeatingStrings(this.jpcObject, "member_groups");
        Vector realProdGroups = new Vector();
        JPCConfigBean jpc;

        if (prodGroups != null) {
            for (int i = 0; i < prodGroups.length; i++) {
                // Only a 16-character string that DfId accepts as an object id is resolved as a
                // nested JPC, and the new bean's constructor throws if that id is not a c_jpc.
                // Resolution recurses through nested JPCs, relying on save() having kept them free
                // of cycles. A group reached through two JPCs appears twice.
                if (prodGroups[i].length() == 16 && new DfId(prodGroups[i]).isObjectId()) {
                    // A 16 character valid DctmId is a JPC and gets resolved;
                    // any other value is assumed to be a PG.
                    jpc = new JPCConfigBean(this.cSession, prodGroups[i]);
                    realProdGroups.addAll(java.util.Arrays.asList(jpc.getProductGoupsWithResolvedJPCs()));
                } else {
                    realProdGroups.add(prodGroups[i]);
                }
            }
        }

        return StringOps.vectorToStringArray(realProdGroups);
    }

    /**
     * Fill the sorted product name and id arrays with the product groups of
     * this JPC.
     */
    private void setSortedProductArrays() throws DfException, DmRepositoryException {
        Vector sortedProductNames = new Vector();
        Vector sortedProductIDs = new Vector();
        IDfCollection results = null;

        // Convert Product IDs in this JPC to a Vector of Product
        // Names (Labels)
        SessionLog.log("Setting Product Names and IDs Arrays for JPC ID: " + this.getObjectId(), 2, this.cSession,
                this.getClass().getName());

        // Column 1 is the upper-cased name, so both arrays come out in case-insensitive name
        // order, and entry i of productNames labels entry i of productIds.
        String dql = "select upper (n1.group_name) as sortcolumn, n1.group_id, n1.group_name, n1.group_extra_name, n1.update_flag from dm_dbo.c_product_group_names n1  where n1.group_id in ( select member_groups from c_jpc where r_object_id = '"
                + this.getObjectId() + "') order by 1";

        try {

            results = DocbaseUtils.executeQuery(this.cSession, dql, 3, "Set Product Names and IDs Arrays for JPC ID: " + this.getObjectId());

            if (results == null) {
                SessionLog.log("JPC-getProductNames: No product found. ", -2, this.cSession, this.getClass().getName());
            }

            while (results.next()) {

                // add the extra name to the end of the product name
                // to make the product unique

                String productExtraName = results.getString("group_extra_name");

                String productLabel = results.getString("group_name"); // the
                // name is
                // the
                // Label

                String updateFlag = results.getString("update_flag");

                // Same label rule as getProductNameRefBeans, so both show a group alike.
                if (productExtraName != null && productExtraName.length() > 2) {
                    productLabel += " (" + productExtraName + ")";

                }
                if (updateFlag != null && updateFlag.equals("D")) {
                    productLabel += " (deleted)";
                }

                sortedProductNames.add(productLabel);

                String productID = results.getString("group_id");
                sortedProductIDs.add(productID);
            }
        } finally {
            DocbaseUtils.closeCollection(results);
        }

        int sortedProductNamesLength = sortedProductNames.size();
        this.productNames = new String[sortedProductNamesLength]; // assign to
        // the
        // string
        // array
        sortedProductNames.toArray(this.productNames);

        int sortedProductIDsLength = sortedProductIDs.size();
        this.productIds = new String[sortedProductIDsLength]; // assign the ID
        // array (used for
        // building links)
        sortedProductIDs.toArray(this.productIds);
    }

    /* log with one argument */
    private void logDebug(String msg, ConcentraSession cSession) {
        SessionLog.log(msg, 2, cSession, this.getClass().getName());
    }

    /* Log an error */
    private String logError(String msg, Exception ex, ConcentraSession cSession) {
        if (ex == null) {
            return SessionLog.log(msg, -2, cSession, this.getClass().getName());
        }
        // With a cause, its message and stack trace are appended; the returned text is what the
        // constructors use as the exception message.
        return SessionLog.log(msg + "; Cause:" + ex.getMessage() + "\n" + StringOps.getStackTrace(ex), -2, cSession,
                this.getClass().getName());
    }
}
