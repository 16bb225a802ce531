package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfContainment;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfVersionPolicy;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

//+
//
//  SYNOPSIS
//  Class extends CBaseObject
//
//  DESCRIPTION
//  Top-level class for all concerning document.
//
//-
public abstract class CDocument extends CBaseObject {

    /**
     * Returns true if the display content workflow can be advanced to the next task.
    **/
    @Override
    synchronized public boolean getCanForwardToNextTask() throws DfException, DmRepositoryException {
        if (getWfId().equals("0000000000000000")) {
            return false;
        }

        return (getCanPromoteToIR() && canCompleteTask(getWfTaskNo()));
    }


    //---------------------------------------------------------------------
    //
    //
    /**
    * Checks if a system object can be versioned to WIP by the current user.
    **/
    @Override
    public boolean canVersionToWIP(String performerUser) throws DfException, DmRepositoryException {
        if (!super.canVersionToWIP(performerUser))
            return false;

        if (isInIRStatus()) {
            if (!getIsUserCurrentPerformer() && !getCanMoveToPersonalInbox()) {
                SessionLog.log("Current user is not the current performer user and cannot move the doc to his personal inbox: canVersionToWIP = false", 2, session, getClass().getName());
                return false;
            }
        }
        else {
            // the user must be allowed to launch an update workflow in the cmg
            if (performerUser == null || performerUser.equals(""))
                performerUser = session.getLoginUserName();

            IDfCollection results = null;

            String dql = "select count(*) as nb from c_workflow wf, c_cmg cmg where  cmg.r_object_id ='" + String.valueOf(getCmgId()).replace("'", "''") + "' ";

            dql = dql + "and wf.active_for_update_flag=1 and cmg.r_object_id=wf.cmg_id and (wf.content_class=' ' or wf.content_class='" + String.valueOf(getObjectType()).replace("'", "''") + "') and  ";
            dql = dql + "any ( wf.i_position =- 1 and wf.task_default_perf_groups in (select group_name from dm_group where any i_all_users_names = '" + String.valueOf(performerUser).replace("'", "''") + "')) ";

            try {
                results = DocbaseUtils.executeQuery(session, dql, 0, "Determine if the user is able to launch an update workflow in the cmg");

                while (results.next()) {
                    if (results.getInt("nb") < 1) {
                        SessionLog.log("Returning false from canVersionToWIP() for document " + getObjectName() + " ID <" + getObjectId() + ">. User " + performerUser + " is not allowed to create a new WIP version.", 2, session, getClass().getName());
                        return false;
                    }
                }
            } catch (Exception e) {
                throw new DmRepositoryException(e.getMessage());
            }
            finally {
                DocbaseUtils.closeCollection(results);
            }
        }

        SessionLog.log("Returning true from canVersionToWIP() for document " + getObjectName() + " ID <" + getObjectId() + ">", 2, session, getClass().getName());
        return true;
    }

    private boolean isInFinalStatus() throws DfException {
        return getLifecycleState().equalsIgnoreCase("FINAL");
    }

    private boolean isInWIPStatus() throws DfException {
        return getLifecycleState().equalsIgnoreCase("wip");
    }

    private boolean isInIRStatus() throws DfException {
        return getLifecycleState().equalsIgnoreCase("IR");
    }

    // end of canVersionToWIP

    //---------------------------------------------------------------------

    //+
    //
    //  NAME    : getCanCreateWIP
    //
    //  SUMMARY : Return true if the doc can be created a WIP version of.
    //
    //-

    @Override
    synchronized public boolean getCanCreateWIP() throws DfException, DmRepositoryException {
        return (canVersionToWIP(null) && canModifyInactiveDocuments());
    }

    // end of getCanCreateWIP

    // ---------------------------------------------------------------------

    //+
    //
    //  NAME : versionTOWIP
    //
    //  SUMMARY : Ensure it is a WIP
    //
    //-
    public String versionToWIP(String componentIds, String wfId, String performerUser, String userComment) throws DfException, DmRepositoryException {
        // promote to WIP workflow and change state.
        String WIPId = null;
        String oldVersionId = getObjectId();
        IDfCollection results = null;

        SessionLog.log("versionToWIP for:" + oldVersionId + " and for components:" + componentIds, 2, session, getClass().getName());
        SessionLog.log("Current lifecycle state = " + getLifecycleState(), 2, session, getClass().getName());
        componentIds = "," + componentIds + ",";
        if (canVersionToWIP(performerUser)) {
            if (performerUser == null) {
                moveToPersonalInbox();
            }

            document.checkout();
            IDfVersionPolicy versionPolicy = document.getVersionPolicy();

            String majVersion= versionPolicy.getNextMajorLabel();

            String newVersion="";

            if(isInIRStatus())
            {
                newVersion="";
            }

            if (isInFinalStatus()) {
                newVersion = majVersion + ",";
                processLtRequestsFromMeToBeSourceNotFinal();
            }

            document.setString("log_entry", "Created by CDocument: versionToWIP");
            IDfId newSysObjId = document.checkin(false, newVersion + "CURRENT");
            document.save();
            WIPId = newSysObjId.getId();

            CDocument WIPAsCDocument =(CDocument)CBaseObjectCreator.constructExistingCBaseObject(session,WIPId);
            EventLog.insert(session, getChronicleId(), WIPId, getObjectName(), WIPAsCDocument.getImplicitVersionLabel(), "OBJVERSION", "New WIP version created", null, null);
            contentTouched();

            WIPAsCDocument.setLifecycleState("");
            // reset the archived_flag on the new WIP version
            WIPAsCDocument.document.setBoolean("archived_flag", false);
            WIPAsCDocument.save();

            if (wfId == null)
                wfId = getWfId();

            WIPAsCDocument.promoteToWIP(null, wfId, performerUser, userComment);

            // If the old version was FINAL, after promoting the new version to WIP,
            // set WIP variables to null.
            if (getLifecycleState().equals("FINAL")) {
                WIPAsCDocument.resetDocumentProperties();
            }
            WIPAsCDocument.save();
            resetWorkflowProperties();

            // If the old version was FINAL, save null variables.
            if (getLifecycleState().equals("FINAL")) {
                document.save();
            }

            SessionLog.log("WIP version of this object created old id " + document.getObjectId().getId() + " new id: " + WIPId + " chroncile id: " + WIPAsCDocument.getChronicleId(), 2, session, getClass().getName());


            SessionLog.log("Loading new containment Ids", 2, session, getClass().getName());
            String dql = "select distinct r_object_id, parent_id, component_id, version_label from dmr_containment where parent_id ='" + String.valueOf(WIPId).replace("'", "''") + "' and component_id <> '" + String.valueOf(WIPAsCDocument.getChronicleId()).replace("'", "''") + "'";

            try {
                results = DocbaseUtils.executeQuery(session, dql, 3, "DQL query to fetch containments for new WIP version");

                while (results.next()) {
                    // skip children already bound to WIP
                    if (results.getString("version_label").equals("WIP")) {
                        SessionLog.log("Child bound to WIP, skipping", 2, session, getClass().getName());
                        continue;
                    }

                    SessionLog.log("Child found and is:" + results.getString("version_label") + " i_chronicle_id:" + results.getString("component_id"), 2, session, getClass().getName());

                    CBaseObject componentAsBaseObject = null;

                    IDfDocument childComponent = (IDfDocument) DocbaseUtils.getObjectByQualification(session, " c_base_object (ALL) where i_chronicle_id = '" + String.valueOf(results.getString("component_id")).replace("'", "''") + "' and any r_version_label = '" + String.valueOf(results.getString("version_label")).replace("'", "''") + "'", "Query to get child object");

                    if (childComponent == null) {
                        SessionLog.log("in versionToWIP() - component referenced in containment <" + results.getString("component_id") + "> cannot be found", -2, session, getClass().getName());
                        continue;
                    }
                    componentAsBaseObject = CBaseObjectCreator.constructExistingCBaseObject(session, childComponent.getObjectId().getId());

                    // version the component to WIP as well if it is allowed and the component list includes it
                    if (componentAsBaseObject.canVersionToWIP(performerUser) && (componentIds.indexOf(childComponent.getObjectId().getId())> 0) ) {
                        SessionLog.log("Component to be wipped as well (recursive): ", 2, session, getClass().getName());
                        String bindToId = componentAsBaseObject.versionToWIP(componentIds);

                        SessionLog.log("Component WIP created old id: " + childComponent.getObjectId().getId() + " new id:" + bindToId, 2, session, getClass().getName());
                        String newContainmentId = results.getString("r_object_id");
                        IDfContainment newContainment = (IDfContainment) session.getObject(new DfId(newContainmentId));
                        newContainment.setString("version_label", "WIP");
                        SessionLog.log("buffer 7:" + session.getMessage(1), 2, session, getClass().getName());
                        newContainment.save();
                        SessionLog.log("buffer10:" + session.getMessage(1), 2, session, getClass().getName());
                        continue;
                    }

                    // otherwise rebind the component to its symbolic version label
                    SessionLog.log("Component Object can not be Wipped or has not been requested to be, setting binding to component to symbolic version label (lifecyclestate)" , 2, session, getClass().getName());
                    String rebindLabel = componentAsBaseObject.getLifecycleState();
                    if (!rebindLabel.equals("WIP")) {
                        if(componentIds.indexOf(childComponent.getObjectId().getId()) > 0) {
                            // Check whether there is any wip that is not yet in our view
                            // to bind to.
                            IDfDocument potentialBind = (IDfDocument) DocbaseUtils.getObjectByQualification(session, "c_base_object (all) where i_chronicle_id = '" + String.valueOf(componentAsBaseObject.getChronicleId()).replace("'", "''") + "' and owner_name = USER and lifecycle_state = 'WIP'  and r_object_type = 'c_base_object' ", "Query to determine if the current user  owns the WIP version of the component " + componentAsBaseObject.getObject());
                            if (potentialBind != null) {
                                rebindLabel = "WIP";
                                SessionLog.log("Found a WIP to rebind: " + session.getMessage(1), 2, session, getClass().getName());
                            }
                        }
                        if ("FINAL".equals(rebindLabel) && (componentAsBaseObject.getCmgId().equals(this.getCmgId())) && ("c_base_object".equals(componentAsBaseObject.getObjectType()) )) {
                            // components of the same cmg with object type c_base_object are bound to IR instead of FINAL
                            rebindLabel = "IR";
                        }

                    }

                    SessionLog.log("Child object: name <" + componentAsBaseObject.getObjectName() + ">, cmg ID <" + componentAsBaseObject.getCmgId() + ">, object Type <" + componentAsBaseObject.getObjectType() + ">", 2, session, getClass().getName());
                    SessionLog.log("Parent object:name <" + getObjectName() + ">, cmg ID <" + getCmgId() + ">", 2, session, getClass().getName());

                    SessionLog.log("New binding is " + rebindLabel, 2, session, getClass().getName());
                    String newContainmentId = results.getString("r_object_id");
                    IDfContainment newContainment = (IDfContainment) session.getObject(new DfId(newContainmentId));
                    newContainment.setString("version_label", rebindLabel);
                    SessionLog.log("buffer 10Jan1: bound back to :" + componentAsBaseObject.getLifecycleState() + " message:" + session.getMessage(1), 2, session, getClass().getName());

                    newContainment.save();
                    SessionLog.log("buffer 10Jan2:" + session.getMessage(1), 2, session, getClass().getName());
                }
            } catch (Exception e) {
                throw new DmRepositoryException(SessionLog.log("Document cannot be WIPped due to error: " + e.getMessage(), -2, session, getClass().getName()));
            }
            finally {
                DocbaseUtils.closeCollection(results);
            }
        } else {
            SessionLog.log("versionToWIP error, not in valid state " + oldVersionId, -2, session, getClass().getName());
        }

         return WIPId;
    }

    /**
    * Deletes the object. This implementation ensures that all content-server references
    * are deleted.
    * Uses calling method to determine if delete all versions or 'abort' workflow
    *
    * @throws DmRepositoryException if the object cannot be deleted.
    */
    @Override
    protected void deleteObject( String userComment, String attachmentId, boolean deleteAllVersions) throws DmRepositoryException {
        IDfCollection results = null;

        try {
            SessionLog.log("deleteObject", 2, session, getClass().getName());
            // we need objectId before destroying this object.
            String currentId = document.getObjectId().getId();
            String chronId = getChronicleId();
            String title = getFullTitle();
            String objectName = getObjectName();
            String version = getImplicitVersionLabel();
            String wfName = getWfName();

            if (document.getLatestFlag() && !getLifecycleState().equals("FINAL")) {
                // if this is a master instance, ensure nothing references it but itself
                if (getIsMasterInstance()) {
                  String dql = "select count(*) as nb from dm_dbo.c_base_object_view v1 where not exists (select 1 from  dm_dbo.c_base_object_view v2 where v2.i_chronicle_id = '" + String.valueOf(getChronicleId()).replace("'", "''") + "' and r_version_label = 'FINAL') and col_id = '" + String.valueOf(getColId()).replace("'", "''") + "' and i_chronicle_id<>'" + String.valueOf(getChronicleId()).replace("'", "''") + "'";
                  results = DocbaseUtils.executeQuery(session,dql,0,"Determine if this master instance can be deleted.");
                  while (results.next()){
                    int nb = results.getInt("nb");
                    if (nb > 0) {
                      throw new DmRepositoryException(SessionLog.log("Document " + getObjectName() + ", ID <" + getObjectId() + "> can't be deleted. Deleting it would delete the master of its collection. Please 1st change the master of this collection on the collection page before deleting this document.", -2, session, getClass().getName()));
                    }
                  }
                  results.close();
                }
                IDfDocument myObject = (IDfDocument) session.getObject(new DfId(currentId));
                String previousId = "";
                boolean cont = true;
                while (cont) {
                    previousId = myObject.getAntecedentId().getId();
                    SessionLog.log("About to delete " + myObject.getObjectId().getId() + " called: " + myObject.getObjectName(), 2, session, getClass().getName());
                    String delChronicleId = myObject.getChronicleId().getId();
                    String delObjectId = myObject.getObjectId().getId();
                    String delObjectName = myObject.getObjectName();
                    String delVersion = myObject.getImplicitVersionLabel();

                    // abort container requests involving me
                    ConcentraUtils.abortLtRequestsFromMe(session, delObjectId, delChronicleId, delObjectName, false);

                    // collect my direct components
                    Vector directChildren = new Vector();
                    String dql = "select distinct b.r_object_id as r_object_id from  c_base_object (all) b, dmr_containment c where b.i_chronicle_id = c.component_id and any b.r_version_label = c.version_label and  c.parent_id = '" + String.valueOf(delObjectId).replace("'", "''") + "' and  b.r_object_id <> '" + String.valueOf(delObjectId).replace("'", "''") + "' ";
                    results = DocbaseUtils.executeQuery(session,dql,0,"Query to get direct Components of the object" );
                    while(results.next())
                        directChildren.add(results.getString("r_object_id"));
                    results.close();

                    myObject.destroy();

                    EventLog.insert(session, delChronicleId, delObjectId, delObjectName, delVersion, "OBJDELETED", "Version " + delVersion + " physically deleted", userComment, attachmentId);
                    // ---------------------------------------------------------
                    // Remove the collection
                    // ---------------------------------------------------------
                    deleteCollection();
                    // ---------------------------------------------------------

                    SessionLog.log("Starting to delete direct components " + delObjectId, 2, session, getClass().getName());
                    Enumeration currentChildren = directChildren.elements();
                    while (currentChildren.hasMoreElements()) {
                        try {
                            CBaseObject component = CBaseObjectCreator.constructExistingCBaseObject(session, (String) currentChildren.nextElement());
                            if (component == null) {
                                continue;
                            } else {
                                 component.deleteObject(userComment,attachmentId,deleteAllVersions);
                            }
                        } catch (Exception e) {
                            SessionLog.log("EXCEPTION, ARH: Failed in deleteObject() deleting components: " + e.getMessage() + " if you see this REPORT IT TO THE DEV TEAM. CRITICAL ERROR. see rest of log for the context.", -2, session, getClass().getName());
                        }
                    }
                    SessionLog.log("done with direct components " + delObjectId, 2, session, getClass().getName());

                    if (deleteAllVersions) {
                        if (currentId.equals(previousId) || previousId.equals("0000000000000000")) {
                            cont = false;
                        } else {
                            SessionLog.log("Getting Next Id to delete.. was: " + currentId + " next: " + previousId, 2, session, getClass().getName());
                            myObject = (IDfDocument) session.getObject(new DfId(previousId));
                            if (myObject.getString("lifecycle_state").equals("FINAL")) {
                                cont = false;
                            } else {
                                currentId = previousId;
                            }
                        }
                    } else {
                        cont = false;
                    }
                }//end while - aborting all objects in a chronicle thread
                IDfDocument lastVersion = (IDfDocument) DocbaseUtils.getObjectByQualification(session, " c_base_object (all) where i_chronicle_id ='" + String.valueOf(chronId).replace("'", "''") + "'  and any r_version_label ='FINAL'", "Query to get the last FINAL version");
                if(lastVersion != null){
                  lastVersion.mark("WIP,IR,CURRENT");
                  lastVersion.save();
                }
                else{
                  //this Object is not yet FINAL , deallocate the name.
                  String qry = "delete from dm_dbo.c_object_names where r_object_id = '"+ String.valueOf(chronId).replace("'", "''") + "' and object_name = '"+ String.valueOf(objectName).replace("'", "''") +"'";
                  DocbaseUtils.executeQueryRowCount(session,qry,"deallocate object name");
                }
                // Delete the pending replace document relation created during the workflow.
                if(userComment != null && !"".equals(userComment)){
                  title += " - "+ userComment;
                }
                EventLog.insert(session, chronId, currentId, objectName, version, "DOCWFLABORTD", "Workflow " + wfName + " aborted during task " + wfName + " and WIP and IR versions deleted.", title, attachmentId);
                String dql = "delete from dm_dbo.c_document_relations where source_chronicle_id = '"+ String.valueOf(chronId).replace("'", "''") +"' and relation_type='"+ "will replace" +"'";
                results = DocbaseUtils.executeQuery(session,dql,0,"Remove any pending replace document existing document relations");
                results.next();
                int rowsInvolved = results.getInt(results.getAttr(0).getName());
                results.close();
                SessionLog.log("Successfully removed "+rowsInvolved+" document Notification from doc "+ chronId + " as workflow has been aborted.",2,session,getClass().getName());

            }
        }
        catch (DfException e) {
            throw new DmRepositoryException(SessionLog.log("Failed in deleteObject(): " + e.getMessage(), -2, session, getClass().getName()));
        }
        catch (DmRepositoryException e) {
            throw new DmRepositoryException(SessionLog.log("Failed in deleteObject(): " + e.getMessage(), -2, session, getClass().getName()));
        }
        finally {
            DocbaseUtils.closeCollection(results);
        } // end deleteObject

    }//end of deleteObject

    //+
    //
    //  NAME        : isDuplicateInstance
    //  DESCRIPTION : Determine if the current CDocument is a duplicate master
    //                Only applies if the current object is a master.
    //-
    public boolean isDuplicateInstance() throws DmRepositoryException, DfException {
        return findValidDuplicateInCollection();
    }

    //+
    //
    //  NAME        : promoteToIR
    //
    //  SUMMARY     : Reverts unchanged components, records the first IR
    //                on the link requests and promotes the document to IR.
    //
    //-
    @Override
    protected void promoteToIR(CDocument topLevelDoc, String topLevelDocsLanguageCode) throws DfException, DmRepositoryException {
        SessionLog.log("Starting promoteToIR of a document" + objectId, 2, session, getClass().getName());

        SessionLog.log("First reverting any unchanged components", 2, session, getClass().getName());
        IDfCollection result = null;

        try {
            ConcentraUtils.revertToSourceInstances(session, objectId);
        } catch (Exception e) {
            SessionLog.log("An exception occurred whilst promotingtoIR in revertToSourceInstances()" + e.getMessage(), 2, session, getClass().getName());
            e.printStackTrace();
            throw new DmRepositoryException(SessionLog.log("An exception occurred whilst promotingtoIR in revertToSourceInstances(): " + e.getMessage(), -2, session, getClass().getName()));
        }
        try {

            ConcentraUtils.revertToPreviousVersions(session, this, 0);
        } catch (Exception e) {
            SessionLog.log("An exception occurred while promotingtoIR in revertToPreviousVersions()" + e.getMessage(), 2, session, getClass().getName());
            e.printStackTrace();
            throw new DmRepositoryException(SessionLog.log("An exception occurred whilst promotingtoIR in revertToPreviousVersions(): " + e.getMessage(), -2, session, getClass().getName()));

        }
        String dql = "update c_lt_request object set target_first_ir_date=Date(now) ,set target_first_ir_user='" + String.valueOf(session.getLoginUserName()).replace("'", "''") + "' ";
        dql = dql + "where col_id = '" + String.valueOf(getColId()).replace("'", "''") + "'  and target_id = '" + String.valueOf(getChronicleId()).replace("'", "''") + "' and target_first_ir_date is nulldate";
        try {
            result = DocbaseUtils.executeQuery(session, dql, 0, "Update c_lt_request");
            result.close();
        } catch (Exception e) {
            throw new DmRepositoryException(SessionLog.log("Failed to update c_lt_request due to error: " + e.getMessage(), -2, session, getClass().getName()));
        }

        SessionLog.log("calling normal promote to IR", 2, session, getClass().getName());
        super.promoteToIR(topLevelDoc, topLevelDocsLanguageCode);
        SessionLog.log("Ending promoteToIR of a document" + objectId, 2, session, getClass().getName());
    }// end of promoteToIR for CDocument

    //+
    //
    //  NAME        : deriveTaskDueDate
    //
    //  SUMMARY     : Derives a due date for the given task #.
    //
    //-
    protected void deriveTaskDueDate(int taskNumber) throws DfException, DmRepositoryException {
        // Get the WF definition.

        if (workflowBean == null)
            throw new DmRepositoryException(SessionLog.log("in deriveTaskDueDate() - workflowBean is null", -2, session, getClass().getName()));

        int daysDuration = workflowBean.getTaskMaxDurations(taskNumber);
        int totalDuration = 0;

        //For tasks with no due dates
        if (daysDuration == 0) {
            setWfTaskDueDate(null);
        } else {
            // process the weekend logic here
            Calendar tempCal = Calendar.getInstance();

            for (int i = 0; i < daysDuration; i++) {
                // see if today is saturday, then we must add 2 extra days
                if (tempCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    totalDuration += 2;
                    tempCal.add(Calendar.DAY_OF_MONTH, 2);
                }

                // see if today is sunday, then we must add 1 extra day
                else if (tempCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    totalDuration += 1;
                    tempCal.add(Calendar.DAY_OF_MONTH, 1);
                }

                // now increment the duration value and advance the day one business day forward
                totalDuration++;
                tempCal.add(Calendar.DAY_OF_MONTH, 1);

                //now check to see if tomorrow is going to be a Saturday which means we have to add two days then
                if (tempCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    totalDuration += 2;
                    tempCal.add(Calendar.DAY_OF_MONTH, 2);
                }
            }

            // now here we add the days to today's date as per the total estimated duration

            tempCal = Calendar.getInstance();
            tempCal.add(Calendar.DAY_OF_MONTH, totalDuration);
            setWfTaskDueDate(tempCal.getTime());
        }
        // end else
    }

    // end of Set Task Due Date


    //+
    //
    //  NAME        : getWfHighPriorityTask
    //
    //  SUMMARY     : Returns whether the current task has high priority.
    //
    //-
    synchronized public boolean getWfHighPriorityTask() throws DfException {
        return document.getBoolean("wf_high_priority_flag");
    }


    //+
    //
    //  NAME        : setWfHighPriorityTask()
    //
    //  SUMMARY     : Setting of value, get is public ONLY
    //-
    synchronized protected void setWfHighPriorityTask(boolean highPriority) throws DfException {
        document.setBoolean("wf_high_priority_flag", highPriority);
    }


    //+
    //  NAME        : getWfTaskDueDate
    //
    //  SUMMARY     : Returns the due date of the current task.
    //-
    synchronized public Date getWfTaskDueDate() throws DfException {
        Date dueDate = document.getTime("wf_task_due_date").getDate();
        return dueDate;
    } //end of getWfTaskDueDate

    synchronized protected void setWfTaskDueDate(Date dueDate) throws DfException {
        document.setTime("wf_task_due_date", dueDate == null? null : new DfTime(DFCNiceDate.format(dueDate), "yyyy/mm/dd hh:mi:ss"));
    }


    synchronized public int getWfTaskNo() throws DfException {
        return document.getInt("wf_task_no");
    } //end of getWfTaskNo

    synchronized protected void setWfTaskNo(int taskNo) throws DfException {
        document.setInt("wf_task_no", taskNo);
    }

    //+
    //  NAME        : getWfTaskPerformerGroups
    //-
    synchronized public String[] getWfTaskPerformerGroups() throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document, "wf_task_performer_group");
    }

} // end of CDocument class
