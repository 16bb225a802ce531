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

/**
 * One c_cpg repository object, loaded or created through cSession. The setters write straight onto
 * cpgObject and raise newObject, nameUpdated or propsUpdated. save() turns those flags into
 * event-log entries and then clears them.
 */
public class CPGConfigBean {

    static final String TYPE_CPG = "c_cpg";
    static final String pmNamesTable = "c_product_group_names";
    static final String pmMembersTable = "c_product_group_members";
    static final String pmNumbersTable = "c_product_group_numbers";

    ConcentraSession cSession = null;
    IDfPersistentObject cpgObject = null;

    String name;
    boolean newObject = false;
    boolean nameUpdated = false;
    boolean propsUpdated = false;
    String oldName = "";
    String currentUserName = "";
    String cycleList = "";
    String[] productNames;
    String[] productIds;

    private Vector productGroupVec;

    /**
     * SimpleDateFormat is not thread-safe. This instance is used only inside the synchronized
     * setUpdateDate, and it formats in the JVM default time zone.
     */
    private final DateFormat DFCNiceDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");


    public CPGConfigBean() {
        // empty object definition
    }

    public CPGConfigBean(ConcentraSession concentraSession) {
        cSession = concentraSession;
    }

    public CPGConfigBean(ConcentraSession concentraSession, String id) throws DmRepositoryException {
        SessionLog.log("CPG- instantiate CPGConfigBean for CPG ID: " + id, 2,cSession,getClass().getName());
        if (concentraSession == null) {
            throw new DmRepositoryException(SessionLog.log("Error in CPGConfigBean() constructor - concentraSession is null",-2,cSession,getClass().getName()));
        } else {
            cSession = concentraSession;
        }
        if (id == null) {
            throw new DmRepositoryException(SessionLog.log("Failed in CPGConfigBean() constructor - ID is null",-2,cSession,getClass().getName()));

        } else if (id.equals("") || id.equals("0000000000000000")) {
            throw new DmRepositoryException(SessionLog.log("Failed in CPGConfigBean() constructor - ID is invalid: <"+id+ ">",-2,cSession,getClass().getName()));

        } else {
            try {
                getCPGByID(id);
                // retrieve the objectID to ensure a blank object has not been created
                String idRetrieved = cpgObject.getObjectId().toString();
                // The match is exact and case-sensitive, so the id must be passed in the same form
                // getObjectId returns, or construction fails.
                if (! (idRetrieved.equals(id))) {
                    throw new DmRepositoryException(SessionLog.log("Failed in CPGConfigBean() constructor - ID retrieved does not match object created.",-2,cSession,getClass().getName()));
                }
            } catch (DfException e) {
                throw new DmRepositoryException(SessionLog.log("Failed in CPGConfigBean() constructor - msg: " + e.getMessage(),-2,cSession,getClass().getName()));
            }
        }
    }

    /**
     * With getProducts false, the product arrays are left empty. getProductIds then returns null
     * and getProductNames returns an empty array.
     */
    public CPGConfigBean(ConcentraSession concentraSession, String id, boolean getProducts) throws DmRepositoryException {
        SessionLog.log("CPG- instantiate CPGConfigBean for CPG ID: " + id, 2,cSession,getClass().getName());
        if (concentraSession == null) {
            throw new DmRepositoryException(SessionLog.log("Error in CPGConfigBean() constructor - concentraSession is null",-2,cSession,getClass().getName()));
        } else {
            cSession = concentraSession;
        }
        if (id == null) {
            throw new DmRepositoryException(SessionLog.log("Failed in CPGConfigBean() constructor - ID is null",-2,cSession,getClass().getName()));

        } else if (id.equals("") || id.equals("0000000000000000")) {
            throw new DmRepositoryException(SessionLog.log("Failed in CPGConfigBean() constructor - ID is invalid: <"+id+ ">",-2,cSession,getClass().getName()));

        } else {
            try {
                getCPGByID(id, getProducts);
                // retrieve the objectID to ensure a blank object has not been created
                String idRetrieved = cpgObject.getObjectId().toString();
                if (! (idRetrieved.equals(id))) {
                    throw new DmRepositoryException(SessionLog.log("Failed in CPGConfigBean() constructor - ID retrieved does not match object created.",-2,cSession,getClass().getName()));
                }
            } catch (DfException e) {
                throw new DmRepositoryException(SessionLog.log("Failed in CPGConfigBean() constructor - msg: " + e.getMessage(),-2,cSession,getClass().getName()));
            }
        }
    }

    /**
     * Builds an unsaved object; nothing reaches the repository until save(). Description and
     * category must not be null, because their setters call methods on the new value.
     */
    public void create(String cpgName, String cmgID, String description, String category) throws DfException, DmRepositoryException {
        try {
            this.name = cpgName;
            SessionLog.log("CPG-create " + cpgName + " for CMG ID " + cmgID, 2,cSession,getClass().getName());
            cpgObject = cSession.newObject(TYPE_CPG);
            // On a new object this also records oldName and raises nameUpdated. save() still logs
            // only the create event while newObject is set.
            setName(cpgName);
            setCmgId(cmgID);
            setDescription(description);
            setCategory(category);
            // set the object status to new, meaning we'll need to log a create event
            newObject = true;
        } catch (DfException e) {
            SessionLog.log("CPG-DfException creating new custom product group " + cpgName
                            + " for CMG ID " + cmgID + " msg: " + e.getMessage(),
                            -2,cSession,getClass().getName());
            throw e;
        }
    }

    /**
     * Runs validate, cycle check, save, then event logging, in that order, so a blank-named or
     * cyclic group is never written. Returns the object id.
     */
    public String save() throws DmRepositoryException {

        try {
            // the group name must not be blank
            if ((getName() == null) || (getName().equals(""))) {
                throw new DmRepositoryException(SessionLog.log("CPG name is blank or null.",-2,cSession,getClass().getName()));
            }

            // ensure that none of the added CPGs contains itself downstream.
            cycleList = "";
            // getProductIds returns null for an empty list, which skips the check. cycleList is
            // reset just above because checkGroupForCycle prepends to it.
            if ((getProductIds() != null) && checkGroupForCycle(getProductIds())) {
                    // Example: saving X, whose members reach B, then C, then X again, leaves
                    // cycleList as "B > C > X". The message then shows the cycle as "X > B > C >
                    // X".
                    throw new DmRepositoryException(SessionLog.log("Group product list contains itself in one of the added CPGs.  Cycle is " + getName() + " > " + cycleList + ".  Unable to save group.",-2,cSession,getClass().getName()));
                }

            // save object
            cpgObject.save();
            if ((currentUserName == null) || (currentUserName.equals(""))) {
                currentUserName = cSession.getLoginUserName();
            }
            // A new object logs only CPGCREATED. Otherwise property and rename events are logged
            // independently, so one save can write both.
            if (newObject) {
                EventLog.insert(cSession, getCmgId(), getObjectId(), getName(), "", "CPGCREATED", "New CPG created", getDescription(), "");
            } else {
                if (propsUpdated) {
                    EventLog.insert(cSession, getCmgId(), getObjectId(), getName(), "", "CPGPROPRTUPD", "CPG properties updated", "", "");
                }
                if (nameUpdated) {
                    // The rename event is filed under the name read by the last setName call.
                    EventLog.insert(cSession, getCmgId(), getObjectId(), oldName, "", "CPGRENAMED", "CPG renamed to " + getName(), "", "");
                }
            }
            if (propsUpdated) {
            }

            // Reached only after the save and all events succeed; on a DfException the flags keep
            // their values.
            newObject = false;
            propsUpdated = false;
            nameUpdated = false;
            return (getObjectId());
        } catch (DfException e) {
            throw new DmRepositoryException(SessionLog.log("CPG-failed in save() for custom product group "
                    + name + " - msg: " + e.getMessage(),-2,cSession,getClass().getName()));
        }
    }

    /**
     * isInUse
     * returns true if any c_base_object has this custom product group's id as its wf_id.
     *
     * @return boolean indicating whether any of the document objects use the group or not.
     */
    public boolean isInUse() throws DfException, DmRepositoryException {
        String dql = "";
        IDfCollection results = null;

        SessionLog.log("CPG-isInUse " + getObjectId(),2,cSession,getClass().getName());
        // see if this id has been used by any documents.
        dql = "select r_object_id from c_base_col where any product_groups='" + getObjectId() + "'";
        SessionLog.log(dql,2,cSession,getClass().getName());
        results = DocbaseUtils.executeQuery(cSession, dql, 3, "Find if workflow (workflow_id" + getObjectId() + ") is being used by any document");
        // Unlike getProductNamesInVector, a null collection here is treated as an error, not as an
        // empty result.
        if (results == null) {
            throw new DmRepositoryException(SessionLog.log("CPG-Null return checking for existing objects using custom product group " + getObjectId(),-2,cSession,getClass().getName()));
        }
        // Only the first row matters: any document listing this id in product_groups means the
        // group is in use.
        boolean inUse = results.next();
        SessionLog.log("CPG-isInUse " + getObjectId() + " = " + inUse,2,cSession,getClass().getName());
        results.close();
        return (inUse);
    }

    /**
     * getCPGByID
     * retrieve a cpg object based on the specified cpg ID.
     *
     * @param cpgID - the cpg ID (r_object_id) to retrieve
     * @param getProducts - whether to load the product names and ids
     */
    public void getCPGByID(String cpgID, boolean getProducts) throws DfException, DmRepositoryException {


        try {
            SessionLog.log("CPG-Getting custom product group " + cpgID,2,cSession,getClass().getName());

            IDfId idObj = new DfId(cpgID);
            cpgObject = cSession.getObject(idObj);
            cpgObject.fetch(TYPE_CPG);
            // Both arrays are always reassigned, so reloading never keeps values from a previously
            // loaded group.
            if(getProducts) {
                setSortedProductArrays();
            } else {
                // instantiate blank arrays
                productNames = new String[0];
                productIds = new String[0];
            }

        } catch (DfException e) {
            SessionLog.log("CPG-Error retrieving " + cpgID + " msg: " + e.getMessage(),-2,cSession,getClass().getName());
            throw e;
        }
        // Checked outside the try, so this DmRepositoryException is not logged as a fetch error.
        // It runs after the product arrays are already loaded.
        if (!TYPE_CPG.equals(cpgObject.getType().getName())) {
            throw new DmRepositoryException(SessionLog.log("CPG-Object requested " + cpgID + " is not of type " + TYPE_CPG,-2,cSession,getClass().getName()));
        }

    }

    public void getCPGByID(String cpgID) throws DfException, DmRepositoryException {
        // default instantiation - will get arrays
        getCPGByID(cpgID, true);
    }


    /**
     * getObjectId
     * get the objectId of the cpg object
     *
     * @return String containing the r_object_id value for the cpg object.
     */
    public synchronized String getObjectId() throws DfException {
        return cpgObject.getId("r_object_id").toString();
    }

    /**
     * get the CMG ID associated with this object.
     *
     * @return String containing the CMG ID value.
     */
    public synchronized String getCmgId() throws DfException {
        return cpgObject.getString("cmg_id");
    }

    /**
     * set the CMG ID associated with this object.  you could actually change the CMG this way.
     */
    public synchronized void setCmgId(String cmgId) throws DfException {
        // Does not raise propsUpdated, so a cmg_id change on its own logs no event.
        cpgObject.setString("cmg_id", cmgId);
    }

    /**
     * get the description from the cpg
     */
    public synchronized String getDescription() throws DfException {
        return cpgObject.getString("description");
    }

    /**
     * set the description
     */
    public synchronized void setDescription(String newVal) throws DfException {
        // Passing the current value leaves propsUpdated untouched. A null value throws
        // NullPointerException.
        if (!(newVal.equals(getDescription()))) {
            cpgObject.setString("description", newVal);
            propsUpdated = true;
        }
    }

    /**
     * get the cpg name
     */
    public synchronized String getName() throws DfException {
        return cpgObject.getString("name");
    }

    /**
     * set the name
     *
     * @param newName
     */
    public synchronized void setName(String newName) throws DfException {
        // the old name should be set anyway - it is used for the history tracking.
        oldName = getName();
        // The comparison is case-sensitive, so changing only letter case counts as a rename.
        if (!newName.equals(oldName)) {
            // set the new value if the old and new do not match.
            cpgObject.setString("name", newName);
            nameUpdated = true;
        }
    }

    /**
     * get the category
     */
    public synchronized String getCategory() throws DfException {
        return cpgObject.getString("category");
    }

    /**
     * set the category
     *
     * @param newVal
     */
    public synchronized void setCategory(String newVal) throws DfException {
        // Trimmed before comparing, so " Disk " against a stored "Disk" counts as no change.
        newVal = newVal.trim();
        if (!newVal.equals(getCategory())) {
            cpgObject.setString("category", newVal);
            propsUpdated = true;
        }
    }

    /**
     * get the product list for the custom product group.
     */
    public synchronized String[] getProductIds() throws DfException {

        // if it's blank, return null.
        if (productIds != null && productIds.length == 1 && productIds[0].equals("")) {
            return null;
        } else if (productIds != null && productIds.length == 0) {
            return null;
        } else {
            // Returns the internal array, not a copy; changing its elements changes this bean's
            // list.
            return productIds;
        }
    }

    /**
     * set the product list
     */
    public synchronized void setProductIds(String[] getNewProducts) throws DfException {
        // productNames is not refreshed here. After a change it no longer lines up with productIds
        // until the object is loaded again.
        if (!StringOps.compareArraysOrdered(getNewProducts, getProductIds())) {
            DocbaseUtils.setRepeatingString(cpgObject, "member_groups", getNewProducts);
            // Keeps the caller's array reference.
            productIds = getNewProducts;
            propsUpdated = true;
        }
    }

    /**
     * get the product group vector for the custom product group.
     */
    public synchronized Vector getProductGroupVec() {
        return productGroupVec;
    }

    /**
     * set the product group vector
     */
    public synchronized void setProductGroupVec(Vector getProductGroups) {
            // Held only in memory; nothing in this class stores it in the repository.
            productGroupVec = getProductGroups;
    }

    /**
     * get the last date and time the custom product group was updated
     */
    public synchronized Date getUpdateDate() throws DfException {
        return (cpgObject.getTime("update_date").getDate());
    }

    /**
     * set the last update date.
     *
     * @param newDate
     */
    public synchronized void setUpdateDate(Date newDate) throws DfException {
        // Both patterns describe the same layout; in the DfTime pattern, mm is month and mi is
        // minute. A null date passes null through.
        cpgObject.setTime("update_date", newDate == null ? null : new DfTime(DFCNiceDate.format(newDate), "yyyy/mm/dd hh:mi:ss"));
    }

    /**
     * getCPGsByCMGID
     *
     * @param CMG_ID - the cmg ID (r_object_id) to retrieve CPGs for
     * @return String[] of CPG IDs in the specified group, or null if there are none.
     */
    public String[]  getCPGsByCMGID(String CMG_ID) throws DmRepositoryException {

        // Returns the ids of all groups with this cmg_id, ordered by upper-cased name, or null
        // when there are none. Any failure, including a null collection, is rethrown as
        // DmRepositoryException.
        String dql = "";
        IDfCollection results = null;

        SessionLog.log("CPG-getCPGsByCMGID for CMG ID: " + CMG_ID,2,cSession,getClass().getName());
        Vector workflowList = new Vector();
        try {
            // escape quotes so the id cannot break out of the literal
            String safeCmgId = CMG_ID == null ? null : CMG_ID.replace("'", "''");
            // order by 3 is the third column, upper(name), which gives a case-insensitive order. A
            // null CMG_ID is concatenated as the text null.
            dql = "select r_object_id, name, upper(name) as sortcolumn, "
                    + "description from " + TYPE_CPG
                    + " where cmg_id='" + safeCmgId + "' "
                    + "order by 3";
            SessionLog.log(dql,2,cSession,getClass().getName());
            results = DocbaseUtils.executeQuery(cSession, dql, 0, "Get list of CPGs for the cmg");

            while (results.next()) {
                workflowList.add(results.getTypedObject().getString("r_object_id"));
            }
            results.close();
        } catch (Exception e) {
            throw new DmRepositoryException(SessionLog.log("CPG-Error getting workflows for CMG ID: " + CMG_ID + " Err: " + e.getMessage(),-2,cSession,getClass().getName()));
        }
        if (workflowList.isEmpty()) {
            return(null);
        } else {
            return (StringOps.vectorToStringArray(workflowList));
        }
    }

    /**
     * get the array of product names
     * @return String[] product names
     */
    public String[] getProductNames() throws DfException, DmRepositoryException {
        // Entries use the same index as productIds, so entry i labels group i as loaded. The array
        // is empty when products were not loaded.
        return(productNames);
    }

    /**
     * get the vector of product names for this cpg
     * @return Vector of ReferenceValueBean (label, group id), or null if the query returned nothing
     */
    public Vector getProductNamesInVector(ConcentraSession session) throws DfException, DmRepositoryException {
        // Queries through the passed session, not cSession. Returns null, not an empty vector,
        // when the query yields no collection.
        Vector productLabels = new Vector();

        String dql = "select n1.group_id, n1.group_name, UPPER(n1.group_name), n1.group_extra_name, n1.update_flag from dm_dbo.c_product_group_names n1"
                        + "  where n1.group_id in" + " (select member_groups from c_cpg where r_object_id = '" + getObjectId() + "') order by 3";

        SessionLog.log(dql, 2, session, this.getClass().getName());
        IDfCollection results = DocbaseUtils.executeQuery(session, dql, 3, "Get all product groups in the cpg (in CPGConfigBean)");
        if (results == null) {
             // no products found
            SessionLog.log("getProductNames: No product found. ", -2, session, getClass().getName());
            return (null);
        }
        while(results.next()) {
            String productExtraName = results.getString("group_extra_name");
            String productLabel = results.getString("group_name");
            String updateFlag = results.getString("update_flag");

            // Example: name "Disk", extra "XL1" and flag "D" give "Disk (XL1) (deleted)". An extra
            // name of two characters or fewer is left off.
            if(productExtraName!=null && productExtraName.length()>2) {
                productLabel = productLabel + " (" + productExtraName + ")";
            }
            if(updateFlag!= null && updateFlag.equals("D")) {
                productLabel = productLabel + " (deleted)";
            }
            productLabels.add(new ReferenceValueBean(productLabel, results.getString("group_id")));
        }
        results.close();
        return(productLabels);
    }

    /**
     * checkGroupForCycle - this method checks the downstream relationships to ensure that there are
     * no loops in the hierarchy.  a loop would occur if a child, grandchild, etc. lists the group as
     * one of the downstream child or related groups.
     *
     * @return boolean telling whether a cycle was found or not.
     */
    private boolean checkGroupForCycle(String[] pmIds) throws DfException, DmRepositoryException {
        // Walks member ids depth-first through checkNodeForCPGCycle. On the first hit it prepends
        // that group's name to cycleList and stops, so cycleList reads from the outermost member
        // down to this group.
        for (int i = 0; i < pmIds.length; i++) {
            // length() > 1 keeps substring(0, 2) from throwing on one-character ids. The match
            // ignores case, so "pm" is skipped as well.
            if (pmIds[i].length() > 1 && pmIds[i].substring(0, 2).equalsIgnoreCase("PM")) {
                // ids starting with PM are not checked
            } else {
                if (checkNodeForCPGCycle(pmIds[i])) {
                    cycleList = DocbaseUtils.getObjectByQualification(cSession, "c_cpg where r_object_id='" + escapeDqlLiteral(pmIds[i]) + "'", "<Description needed>").getString("name") + (cycleList.equals("") ? "" : " > " + cycleList);
                    return (true);
                }
            }
        }
        return (false);
    }

    /**
     * checkNodeForCPGCycle
     *
     * @return boolean - true if this contains us as a descendent and false otherwise.
     * @throws DfException
     * @throws DmRepositoryException
     */
    private boolean checkNodeForCPGCycle(String cpgId) throws DfException, DmRepositoryException {
        // Ends the recursion with a hit when cpgId equals this group's own id, ignoring case;
        // otherwise it recurses into that group's member_groups.
        IDfPersistentObject cpg = null;
        String[] pmIds;

        // is this the CPG we are working on?
        if (cpgId.equalsIgnoreCase(getObjectId())) {
            return (true);
        }

        // find the cpg based on the id and then take it's downstream products and check those for loops.
        cpg = DocbaseUtils.getObjectByQualification(cSession, "c_cpg where r_object_id='" + escapeDqlLiteral(cpgId) + "'", "Query to get a c_cpg object given an r_object_id");

        // if we didn't find the CPG just presume it's a non-cpg id (eg. actual product id)
        if (cpg == null) {
            return (false);
        }

        // recursively call into the checkGroupForCycle method again to see if that group contains a loop
        pmIds = DocbaseUtils.getAllRepeatingStrings(cpg, "member_groups");
        return (checkGroupForCycle(pmIds));

    } //end checkNodeForCPGCycle

    /**
     * escapeDqlLiteral - doubles single quotes so the value stays inside a quoted DQL string literal.
     */
    private static String escapeDqlLiteral(String value) {
        // Example: a'b becomes a''b. null stays null and appears in the query as the text null.
        return value == null ? null : value.replace("'", "''");
    }



    /**
     * getProductGoupsWithResolvedCPGs - for this CPG, retrieve the list of groups
     * <br>(can be products or CPGs nested within themselves), resolving each nested CPG
     * through its own getProductGoupsWithResolvedCPGs call.
     *
     * @return String[] containing the resolved groups.
     */

    public synchronized String[] getProductGoupsWithResolvedCPGs() throws DfException, DmRepositoryException {

        // get a list of all of the product groups for this CPG.
        String[] prodGroups = DocbaseUtils.getAllRepeatingStrings(cpgObject, "member_groups");
        // create bean object and call getProductGoupsWithResolvedCPGs
        // for each nested CPG found
        Vector realProdGroups = new Vector();
        if (prodGroups != null) {
            for (int i = 0; i < prodGroups.length; i++) {
                // if the value is an object id then create a new cpg object and return its resolved groups list.  embedded
                // call will result in the same response for any nested downstream cpgs.

                if (prodGroups[i].length() == 16 && new DfId(prodGroups[i]).isObjectId()) {
                    // Flattens nested groups depth-first in member_groups order, and duplicates
                    // are kept. Any 16-character valid object id is loaded as a CPG, so one that
                    // is not a c_cpg raises DmRepositoryException.
                    realProdGroups.addAll(java.util.Arrays.asList(new CPGConfigBean(cSession, prodGroups[i]).getProductGoupsWithResolvedCPGs()));
                } else {
                    // add this product to the return product list.
                    realProdGroups.add(prodGroups[i]);
                }
            }
        }
        return (StringOps.vectorToStringArray(realProdGroups));

    }

    /**
     * setSortedProductArrays
     * fill the productNames and productIds arrays with the member groups of this cpg, sorted by name.
     */
    private void setSortedProductArrays() throws DfException, DmRepositoryException {
        // two separate vectors hold the sorted names and ids.
        Vector sortedProductNames = new Vector();
        // Only members with a row in c_product_group_names are returned, so productIds can hold
        // fewer entries than member_groups. Names and ids are filled in the same order, sorted by
        // upper-cased group name.
        Vector sortedProductIDs = new Vector();
        SessionLog.log("Setting Product Names and IDs Arrays for CPG ID: " + getObjectId(),
                2,cSession,getClass().getName());


        String dql = "select upper (n1.group_name) as sortcolumn, n1.group_id, n1.group_name, n1.group_extra_name, n1.update_flag from dm_dbo.c_product_group_names n1"
                        + "  where n1.group_id in" + " ( " + "select member_groups from c_cpg where r_object_id = '" + getObjectId() + "') order by 1";
        SessionLog.log(dql, 2,cSession,getClass().getName());
        IDfCollection results = DocbaseUtils.executeQuery(cSession, dql, 3, "Set Product Names and IDs Arrays for CPG ID: " + getObjectId());
        if (results == null) {
            // no products found
            SessionLog.log("CPG-getProductNames: No product found. ",-2,cSession,getClass().getName());
            // A null collection leaves empty arrays rather than null, which getProductIds then
            // reports as null.
            productNames = new String[0];
            productIds = new String[0];
            return;
        }
        while (results.next()) {
            String productExtraName = results.getString("group_extra_name");
            String productLabel = results.getString("group_name");
            String updateFlag = results.getString("update_flag");

            if (productExtraName != null && productExtraName.length() > 2) {
                productLabel = productLabel + " (" + productExtraName + ")";
            }
            if (updateFlag != null && updateFlag.equals("D")) {
                productLabel = productLabel + " (deleted)";
            }
            sortedProductNames.add(productLabel);

            String productID = results.getString("group_id");

            // store value into parallel string arrays for both display and id.
            sortedProductIDs.add(productID);
        }

        results.close();

        // Take sorted vectors and instantiate parallel arrays that will be used for access to data.
        int sortedProductNamesLength = sortedProductNames.size();
        productNames = new String[sortedProductNamesLength];
        sortedProductNames.toArray(productNames);
        int sortedProductIDsLength = sortedProductIDs.size();
        productIds = new String[sortedProductIDsLength];
        sortedProductIDs.toArray(productIds);
    } //end setSortedProductArrays() method

}
