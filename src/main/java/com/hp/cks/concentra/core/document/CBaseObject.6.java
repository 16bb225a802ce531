package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfContainment;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.hp.cks.concentra.core.admin.CMGConfigBean;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraAdminSession;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public abstract class CBaseObject {

    // Member variables

    protected ConcentraSession session = null;
    protected IDfDocument document = null;
    protected CBaseObjectCollection collectionObject = null;
    protected Vector reboundParents = new Vector();
    protected CMGConfigBean cmgBean = null;
    protected Vector knownGroupsUserBelongsTo = new Vector();
    protected Vector knownGroupsUserDoesNotBelongTo = new Vector();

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

        String dql = "select distinct parent_id, i_chronicle_id, version_label from dmr_containment, c_base_object (all) b";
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
                if (thisObjectID.equals(parentObjectId)) {
                    continue;
                }
                count++;
                results.getString("i_chronicle_id");
                parentVersionCurrentlyBound     = results.getString("version_label");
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

        CBaseObject   currentParent   = CBaseObjectCreator.constructExistingCBaseObject(adminSession, parentObjectId);
        CBaseObject   newParentObject   = null;

        SessionLog.log( "At the beginning of Rebind() - Parent objectId: <" + parentObjectId +
                        "> For component " + getObjectName() + ". Parent : <" + currentParent.getObjectName()
                        + "> Binding: <" + previousContainmentVersionLabel + ">",
                        2, session, getClass().getName() );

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
        dql += "and component_id = '" + getChronicleId() + "'";

        try {
            results = DocbaseUtils.executeQuery(session, dql, 0,
                                                "rebind() retrieving containment object of the new parent and the child WITH a given version label");

            int count = 0;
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

        dql = "select version_label from dmr_containment where " +
              "component_id='" + theObject.getChronicleId().getId() + "' and ";
        dql += " parent_id not in ( select r_object_id from dm_sysobject (all) " +
                "where i_chronicle_id = '" + theObject.getChronicleId().getId() + "' )";

        try {
            results  = DocbaseUtils.executeQuery(session, dql,
                                                 3, "Looking for hasVdocReferences");
            while (results.next()) {
                String bindingLabel = results.getString("version_label");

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

}
