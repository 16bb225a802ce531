package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.ltRequest.TranslationBatchBean;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionException;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CDocumentValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.core.validation.ValidatorCreator;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

public abstract class CDocument extends CBaseObject {

    /**
     * Any error message in regards to rules for exiting the task that have not
     * been met
     */
    protected String currentTaskExitFailMsg = "";

    /**
     * the condition failing for a current task to exit
     */
    protected String currentTaskExitFailingConditionsMsg = "";

    /**
     * An error message as to why a workflow can not complete
     */
    protected String canNotCompleteWfErrorMsg = "";

    /**
     * An informational message as to why a workflow can not complete
     */
    protected String canNotCompleteWfInfoMsg = "";

    /** Sets all the groups associated with the workflow. */
    protected synchronized void setWfTaskPerformerGroups(String[] groups)
            throws DfException {
        DocbaseUtils.setRepeatingString(document, "wf_task_performer_group",
                groups);
    }

    /**
     * Gets the performer group at a particular index in the repeating string
     * list.
     */
    public synchronized String getWfTaskPerformerGroup(int index)
            throws DfException {
        return document.getRepeatingString("wf_task_performer_group", index);
    }

    /**
     * Sets the performer group at a particular index in the repeating string
     * list.
     */
    protected synchronized void setWfTaskPerformerGroup(int index, String value)
            throws DfException {
        document.setRepeatingString("wf_task_performer_group", index, value);
    }

    /** Gets all the current performer users associated with the workflow. */
    public synchronized String[] getWfTaskPerformerUsers() throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document,
                "wf_task_performer_user");
    }

    /** Sets all the Performer Users possible */
    protected synchronized void setWfTaskPerformerUsers(String[] users)
            throws DfException {
        DocbaseUtils.setRepeatingString(document, "wf_task_performer_user",
                users);
    }

    /** Gets the task performer user at a particular index of an array. */
    protected synchronized String getWfTaskPerformerUser(int index)
            throws DfException {
        return document.getRepeatingString("wf_task_performer_user", index);
    }

    /** Sets the task performer user at a particular index of an array. */
    protected synchronized void setWfTaskPerformerUser(int index, String value)
            throws DfException {
        document.setRepeatingString("wf_task_performer_user", index, value);
    }

    /**
     * Gets the current group to perform the document.
     */
    public synchronized String getCurrentPerformerGroup() throws DfException {
        return getWfTaskPerformerGroup(0);
    }

    /** Gets the performer user. Only the first one in the array is used. */
    public synchronized String getCurrentPerformerUser() throws DfException {
        return getWfTaskPerformerUser(0);
    }

    /** Gets the starting date. */
    public synchronized Date getWfTaskStartDate() throws DfException {
        Date date = document.getTime("wf_task_start_date").getDate();
        return date;
    }

    /**
     * Sets the start date.
     * 
     * @param date
     */
    protected synchronized void setWfTaskStartDate(Date date)
            throws DfException {
        document
                .setTime(
                        "wf_task_start_date",
                        date == null ? null : new DfTime(DFCNiceDate
                                .format(date), "yyyy/mm/dd hh:mi:ss"));
    }

    /** Gets the workflow name. */
    public synchronized String getWfName() throws DfException {
        if (workflowBean != null) {
            return workflowBean.getName();
        } else {
            return "";
        }
    }

    /** Gets the description */
    public synchronized String getWfDescription() throws DfException {
        if (workflowBean != null) {
            return workflowBean.getDescription();
        } else {
            return "";
        }
    }

    /** Gets the current task description for the current task number. */
    public synchronized String getWfTaskDescription() throws DfException {
        if (workflowBean != null) {
            return workflowBean.getTaskDescriptions(getWfTaskNo());
        } else {
            return "";
        }
    }

    /**
     * Returns the max duration for the current task. If there is no workflow
     * then -1 is returned.
     */
    public synchronized int getWfTaskMaxDuration() throws DfException {
        if (workflowBean != null) {
            return workflowBean.getTaskMaxDurations(getWfTaskNo());
        } else {
            return -1;
        }
    }

    /** Gets the error msg as to why the user can not complete this workflow */
    public synchronized String getCanNotCompleteWfErrorMsg()
            throws DfException {
        return canNotCompleteWfErrorMsg;
    }

    /**
     * Gets the information msg as to why the user can not complete this
     * workflow
     */
    public synchronized String getCanNotCompleteWfInfoMsg() throws DfException {
        return canNotCompleteWfInfoMsg;
    }

    /** Gets the task exit message indicating which rules were not met */
    public synchronized String getWfCurrentTaskExitMsg() throws DfException {
        return currentTaskExitFailMsg;
    }

    /**
     * Gets the task failing conditions ... that is what is failing for an exit
     * condition to be met
     */
    public synchronized String getWfCurrentTaskExitFailingConditionsMsg()
            throws DfException {
        return currentTaskExitFailingConditionsMsg;
    }

    /**
     * Returns true if we are using a group inbox (true even if there is only one
     * user in this group - so does not check for more than one group user).
     */
    public synchronized boolean getIsInGroupInbox() throws DfException,
            DmRepositoryException {
        boolean isInGroup = DocbaseUtils.isUserInGroup(session,
                getCurrentPerformerGroup(), knownGroupsUserBelongsTo,
                knownGroupsUserDoesNotBelongTo);
        if (isInGroup && getWfTaskPerformerUser(0).equals("   ")) {
            return true;
        }
        return false;
    }

    /** Gets the task name for the current task number. */
    public synchronized String getWfTaskName() throws DfException,
            DmRepositoryException {
        if (workflowBean != null) {
            if (getWfTaskNo() >= workflowBean.getSize()) {
                throw new DmRepositoryException(SessionLog.log(
                        "in getWfTaskName() task number: <" + getWfTaskNo()
                                + "> exceeds array size: <"
                                + workflowBean.getSize() + ">",
                        -2, session, this.getClass()
                                .getName()));
            }

            return workflowBean.getTaskNames(getWfTaskNo());
        } else
            return "";
    }

    /**
     * Returns the exit condition for the current task on the document's
     * workflow. Returns empty string if there is no exit condition.
     */
    public synchronized String getCurrentWfTaskExitCondition()
            throws DfException, DmRepositoryException {
        if (workflowBean != null) {
            if (getWfTaskNo() >= workflowBean.getSize()) {
                throw new DmRepositoryException(SessionLog.log(
                        "in getWfTaskName() task number: <" + getWfTaskNo()
                                + "> exceeds array size: <"
                                + workflowBean.getSize() + ">",
                        -2, session, this.getClass()
                                .getName()));
            }

            return workflowBean.getTaskExitConditions(getWfTaskNo());
        } else
            return "";
    }

    /**
     * Returns the skip condition for the current task on the document's
     * workflow. Returns empty string if there is no skip condition.
     */
    public synchronized String getCurrentWfTaskSkipCondition()
            throws DfException, DmRepositoryException {
        if (workflowBean != null) {
            if (getWfTaskNo() >= workflowBean.getSize()) {
                throw new DmRepositoryException(SessionLog.log(
                        "in getWfTaskName() task number: <" + getWfTaskNo()
                                + "> exceeds array size: <"
                                + workflowBean.getSize() + ">",
                        -2, session, this.getClass()
                                .getName()));
            }

            return workflowBean.getTaskSkipConditions(getWfTaskNo());
        } else
            return "";
    }

    /**
     * Returns the optional condition for the current task on the document's
     * workflow. Returns empty string if there is no optional condition.
     */
    public synchronized String getCurrentWfTaskOptionalCondition()
            throws DfException, DmRepositoryException {
        if (workflowBean != null) {
            if (getWfTaskNo() >= workflowBean.getSize()) {
                throw new DmRepositoryException(SessionLog.log(
                        "in getWfTaskName() task number: <" + getWfTaskNo()
                                + "> exceeds array size: <"
                                + workflowBean.getSize() + ">",
                        -2, session, this.getClass()
                                .getName()));
            }

            return workflowBean.getTaskOptionalConditions(getWfTaskNo());
        } else
            return "";
    }

    /**
     * Returns the number of tasks in this document's workflow, or -1 if the
     * document has no workflow.
     */
    public synchronized int getWfSize() throws DfException,
            DmRepositoryException {
        if (workflowBean != null) {
            return workflowBean.getSize();
        } else
            return -1;
    }

    /** Gets the user's comment. */
    public synchronized String getWfDisplayUserComment() throws DfException {
        return document.getString("wf_display_user_comment");
    }

    /**
     * Sets the user's comment, for either the creator of the document, or the
     * current workflow user.
     */
    protected synchronized void setWfDisplayUserComment(String userComment,
            String attachId)
            throws DfException {

        String comment = null;

        // Setting the comment to null instead of empty string if the
        // comment is empty
        if (userComment != null && userComment.trim().length() > 0) {
            comment = userComment.trim();
        }

        if (attachId != null && attachId.length() > 0) {
            if (comment != null && comment.length() > 0) {
                comment = comment + " (See attachment)";
            } else {
                comment = "(See attachment)";
            }
        }
        document.setString("wf_display_user_comment", comment);
        return;
    }

    /**
     * returns true if the current date/time is greater than the due date
     */
    public synchronized boolean getIsTaskLate() throws DfException {
        boolean isLate = false;

        if (getWfTaskDueDate() != null) {
            if (getWfTaskDueDate().getTime() < (new Date()).getTime()) {
                isLate = true;
            }
        }
        return isLate;
    }

    /**
     * Retains the current task: stores the user comment on the document
     * (through an admin session if the user lacks the permission) and logs
     * that the document is kept in the user's personal inbox.
     */
    public void retainTask(String comp_sticky_comments,
            String comp_sticky_attachId) throws DmRepositoryException,
            DfException {
        CDocument obj = null;
        if (getUserPermit() < 6) {
            ConcentraSession adminSession = null;

            try {

                adminSession = ConcentraSessionManager
                        .getAdminSession(session);

                // First we need to repopulate "obj" to current document on
                // which we're working
                obj = (CDocument) CBaseObjectCreator
                        .constructExistingCBaseObject(adminSession,
                                getObjectId());

                obj.setWfDisplayUserComment(comp_sticky_comments,
                        comp_sticky_attachId);
                obj.save();
                SessionLog.log("retainTask (in admin session) for "
                        + obj.getObjectId(), 2, adminSession,
                        this.getClass().getName());
            } catch (Exception ex) {
                throw new DmRepositoryException(
                        SessionLog
                                .log(
                                        "Failed in retainTask (trying to use admin session when user has no permission on doc). "
                                                + ex, -2,
                                        session, this.getClass().getName()));
            } finally {
                if (adminSession != null) {
                    adminSession.release();
                }
            }
            fetch(null);
        } else {
            SessionLog.log("retainTask normal for " + getObjectId(),
                    2, session, this.getClass().getName());
            setWfDisplayUserComment(comp_sticky_comments, comp_sticky_attachId);

            save();
        }

        EventLog.insert(session, getChronicleId(), getObjectId(),
                getObjectName(), getImplicitVersionLabel(),
                "DOCWFLTSKRTN", "Current task " + getWfTaskName()
                        + " retained and document kept in personal inbox of user "
                        + session.getLoginUserName(), comp_sticky_comments,
                comp_sticky_attachId);
    }

    /**
     * sets workflow related properties to default.
     * 
     * @throws DmRepositoryException
     */
    protected void resetWorkflowProperties() throws DmRepositoryException {
        SessionLog.log("resetting workflow properties", 2,
                session, this.getClass().getName());
        try {
            document.fetch(null);
            setWfId("0000000000000000"); // breaks link to the workflow
            // definition object
            setWfHighPriorityTask(false); // remove priority setting
            setWfTaskNo(-1); // cancel workflow
            setWfTaskPerformerGroups(null);
            setWfTaskPerformerUsers(null);
            setWfTaskStartDate(null);
            setWfTaskDueDate(null);
            setWfDisplayUserComment(null, null);

            document.save();

        } catch (DfException ex) {
            throw new DmRepositoryException(
                    SessionLog.log("Error resetting workflow properties - msg: "
                            + ex.getMessage(), -2,
                            session, this.getClass().getName()));
        }
    }

    /**
     * Method responsible for setting document properties to default values.
     * 
     * @throws DmRepositoryException
     */
    protected void resetDocumentProperties() throws DmRepositoryException,
            DfException {
        setTranslationBatchId("0000000000000000");
    }

    /**
     * Aborts the workflow: fails if another document is waiting for a
     * non-final component of this one, otherwise removes the components from
     * the pending list, deletes the object and marks its translation event log
     * entries as aborted.
     * 
     */
    public void abortWorkflow(String comments, String attachId)
            throws DmRepositoryException, DfException {
        SessionLog.log("abortWorkflow", 2, session, this
                .getClass().getName());
        String batchId = getTranslationBatchId();
        String objectId = getObjectId();

        IDfCollection phantomTestCollection = null;
        String parentDocId_PendingComp = null;
        String parentDocName_PendingComp = null;

        // for each component that is not final, we need to make sure no other
        // document is waiting for it. If one is, then the user will get a
        // message saying that they should abort the workflow for that
        // document first.
        Iterator itr = getComponents().iterator();

        while (itr.hasNext()) {
            ComponentBean docComp = (ComponentBean) itr.next();

            if (!"FINAL".equals(docComp.getLifecycleState())) {
                // my current lifecycle state, so make sure no one is waiting
                // for me
                String compColId = docComp.getColId();
                String compLanguageCode = docComp.getLanguageCode();
                String dql = "select distinct object_name, r_object_id from dm_dbo.c_base_object_view "
                        + "where PENDING_COMPONENT_COL_IDS='"
                        + compColId
                        + "' and language_code ='"
                        + compLanguageCode
                        + "'";

                try {
                    phantomTestCollection = DocbaseUtils
                            .executeQuery(
                                    session,
                                    dql,
                                    0,
                                    "DQL query to find out if anyone is waiting for me to become bindable to");

                    while (phantomTestCollection.next()) {
                        parentDocId_PendingComp = phantomTestCollection
                                .getString("r_object_id");
                        // so we know if the parent waiting for me is the same
                        // as my parent
                        if (!parentDocId_PendingComp
                                .equals(docComp.getParentId())) {
                            // not my parent, so must be someone else waiting
                            // for me, so it is a problem so populate the error
                            // message
                            parentDocName_PendingComp = phantomTestCollection
                                    .getString("object_name");
                        }
                    }
                    phantomTestCollection.close();

                } catch (Exception ex) {
                    throw new DmRepositoryException(
                            SessionLog
                                    .log(
                                            "Failed to bind to the current object due to error: "
                                                    + ex.getMessage(),
                                            -2,
                                            session, this.getClass().getName()));
                }
                if (parentDocName_PendingComp != null) {
                    // we have a non parent is waiting for me, so throw
                    // exception
                    throw new DmRepositoryException(
                            SessionLog
                                    .log(
                                            "Can not abort Workflow on this document "
                                                    + this.getObjectName()
                                                    + ", because there is another document "
                                                    + parentDocName_PendingComp
                                                    + " who is waiting for a component  "
                                                    + docComp.getObjectName()
                                                    + " in this document to become available. "
                                                    + "Abort its workflow first.",
                                            -1,
                                            session, this.getClass().getName()));
                }
            }
        }
        itr = getComponents().iterator();

        while (itr.hasNext()) {
            ComponentBean docComp = (ComponentBean) itr.next();

            if (!"FINAL".equals(docComp.getLifecycleState())) {
                // not in FINAL lifecycle, so remove from pending list at the
                // last possible moment
                docComp.removeFromLtPendingList(session);
            }
        }
        deleteObject(comments, attachId, true);

        if (batchId != null && batchId.length() > 0) {
            // mark the translation event log entries of this document as
            // aborted
            ConcentraSession adminSession = null;
            try {
                adminSession = ConcentraSessionManager
                        .getAdminSession(session);
                StringBuffer query = new StringBuffer();
                query.append("update dm_dbo.c_translation_event_log ");
                query.append("set update_date = Date(now), ");
                query.append("doc_translation_status = 'Concentra Aborted', ");
                query.append("wf_task_performer_user = '' ");
                query.append("where object_id = '" + objectId + "' and ");
                query.append("translation_batch_id = '" + batchId + "'");
                phantomTestCollection = DocbaseUtils.executeQuery(
                        adminSession, query.toString(),
                        0,
                        "Update c_translation_event_log Table");

                if (phantomTestCollection == null) {
                    query.setLength(0);
                    query
                            .append("Unable to update dm_dbo.c_translation_event_log for doc: "
                                    + objectId
                                    + " ("
                                    + this.getObjectName() + ")");

                    SessionLog.log(query.toString(), 2,
                            session, this.getClass().getName());
                }
            } catch (SessionException se) {

                se.printStackTrace();
            } finally {

                DocbaseUtils.closeCollection(phantomTestCollection);
                phantomTestCollection = null;
                if (adminSession != null) {
                    adminSession.release();
                }
            }

        }// End if (translation_batchId...
    }

    /**
     * Moves the document on by one step: completes the workflow if possible,
     * otherwise completes a delegated task, otherwise forwards to the last of
     * the subsequent tasks.
     * 
     */
    public boolean pushWorkflowAsFarAsPossible(String userComments)
            throws DfException, DmRepositoryException {
        return pushWorkflowAsFarAsPossible("UIWFFINAL",
                userComments, null);
    }

    /**
     * Moves the document on by one step: completes the workflow if possible,
     * otherwise completes a delegated task, otherwise forwards to the last of
     * the subsequent tasks.
     * 
     */
    public boolean pushWorkflowAsFarAsPossible(String userComments,
            String attachId) throws DmRepositoryException, DfException {
        return pushWorkflowAsFarAsPossible(
                "UIWFFINAL", userComments,
                attachId);
    }

    /**
     * Moves the document on by one step: completes the workflow if possible,
     * otherwise completes a delegated task, otherwise forwards to the last of
     * the subsequent tasks. Returns true if the document was moved on.
     * 
     */
    public boolean pushWorkflowAsFarAsPossible(String workflowEvent,
            String userComment, String attachId)
            throws DmRepositoryException, DfException {
        boolean forward = false;
        if (getLifecycleState().equals("FINAL")) {
            SessionLog.log("Exit from pushWorkflowAsFarAsPossible(). "
                    + "Workflow of " + getObjectName()
                    + " is already completed.", 2, session, this
                    .getClass().getName());
            return false;
        }
        if (!getWfTaskPerformerUser(0).equals(session.getLoginUserName())) {
            SessionLog.log("exit from completeDelegatedTask(). User "
                    + session.getLoginUserName()
                    + " is not the current performer user of this document.",
                    2, session, this.getClass().getName());
            return false;
        }
        String theNextTask;

        try {
            checkCanPromoteToIR(getObjectId(), true, true, null);

            if (getCanCompleteWorkflow()) {
                if (completeWorkflow(workflowEvent, userComment, attachId)) {
                    SessionLog.log("Workflow of " + getObjectName()
                            + " successfully completed.", 2,
                            session, this.getClass().getName());

                    forward = true;
                } else {
                    SessionLog.log("Failed to complete workflow for document "
                            + getObjectName(), -1, session, this
                            .getClass().getName());
                }
                // trying to complete a workflow if it is a delegated task, just
                // call complete delegated
            } else if (getIsDelegatedTask()) {
                if (completeDelegatedTask(userComment, attachId)) {
                    SessionLog.log("Delegated task completed for document "
                            + getObjectName(), 2, session, this
                            .getClass().getName());

                    forward = true;
                } else {
                    SessionLog
                            .log(
                                    "Failed to complete delegated task for document "
                                            + getObjectName(),
                                    -1, session, this.getClass()
                                            .getName());
                }
            } else { // not trying for forwarding to completed workflow status,
                // just forward to next object
                String nextPossibleTasks = "'" + getWfSubsequentTasks() + "'";
                StringTokenizer objectToken = new StringTokenizer(
                        nextPossibleTasks, ",");
                theNextTask = "";
                String tmp;
                while (objectToken.hasMoreTokens()) {
                    tmp = objectToken.nextToken();
                    if (!"''".equals(tmp)) {
                        theNextTask = tmp.substring(1, tmp.length() - 1);
                    }
                }

                if (theNextTask != null && !"".equals(theNextTask)
                        && !"''".equals(theNextTask)) {
                    SessionLog
                            .log(
                                    "Forwarding through tasks to: "
                                            + nextPossibleTasks + " ("
                                            + theNextTask + ")",
                                    2, session, this.getClass()
                                            .getName());

                    if (toNextTask(theNextTask, false, userComment,
                            attachId)) {
                        SessionLog.log("Forwarded through to" + " task"
                                + theNextTask, 2, session, this
                                .getClass().getName());

                        forward = true;
                    } else {
                        SessionLog.log("Failed to forward to subsequent"
                                + " task" + theNextTask, -1,
                                session, this.getClass().getName());
                    }
                } else {
                    SessionLog.log("Failed to find subsequent task",
                            2, session, this.getClass().getName());
                }
            }
            return forward;
        } catch (DfException ex) {
            throw new DmRepositoryException(SessionLog.log(
                    "Error in pushWorkflowAsFarAsPossible(): "
                            + ex.getMessage(), -2,
                    session, this.getClass().getName()));
        } catch (DmRepositoryException ex) {
            throw new DmRepositoryException(SessionLog.log(
                    "Error in pushWorkflowAsFarAsPossible(): "
                            + ex.getMessage(), -2,
                    session, this.getClass().getName()));
        }

    }

    /**
     * Creates a copy of the object and returns the newly created object.
     * 
     * @param copyContent
     *            Set to false only if we don't want to copy content to the new
     *            object.
     * @param copyComponents
     *            Only applies to regular copies: if we don't want to copy over
     *            the components
     * @param newInstance
     *            Creates another instance of the file in the collection
     * @param cmgId
     *            The new CMG.
     * @param wfId
     *            The id of the workflow the copy must be attached to
     * @param performerUser
     *            The user to whom to assign the copy
     * @param requestorName
     *            The initial requestor of the copy
     * @param projectId
     *            The newly selected project
     * @param language
     *            the selected language for the copy
     * @param regions
     *            repeating property selected for the copy
     * @param comments
     *            user comments
     * @param cleanContent
     *            if we should strip comments out of the doc and components
     * @param isTranslation
     *            Set to true if we are creating the copy as a translation. This
     *            allows us to correctly label a file subtype as trans_wip.
     */
    public CDocument createCopy(boolean copyContent, boolean copyComponents,
            boolean newInstance, String cmgId, String wfId,
            String performerUser, String requestorName, String projectId,
            String language, String[] regions, String comments,
            boolean cleanContent, boolean resetContentValidFlag,
            boolean isTranslation) throws DmRepositoryException, DfException,
            ValidationException {
        SessionLog.log("At the begining of createCopy for object "
                + getObjectName(), 2, session, this.getClass()
                .getName());

        String newObjectId = saveAsNew(copyComponents);
        String sourceId = "0000000000000000";
        // Adding events for when objects are being created

        CDocument newObject = (CDocument) CBaseObjectCreator
                .constructExistingCBaseObject(session, newObjectId);

        if (!newInstance) // new collection
        {
            String newColId = ((CDocumentCollection) collectionObject)
                    .createCopy();
            newObject.setColId(newColId);
            newObject.collectionObject = (CDocumentCollection) CBaseObjectCollectionCreator
                    .constructExistingCBaseObjectCollection(session, newColId);
            newObject.setColMasterId(newObject.getObjectId());

            newObject.save();
            EventLog.insert(session, newObjectId, newObjectId, newObject
                    .getObjectName(), newObject.getImplicitVersionLabel(),
                    "OBJCREATED", "New WIP "
                            + newObject.getObjectType() + " created", "Copy of "
                            + this.getObjectName(), null);
        } else {
            sourceId = getObjectId();
            EventLog.insert(session, newObjectId, newObjectId, newObject
                    .getObjectName(), newObject.getImplicitVersionLabel(),
                    "OBJINSTANCE", "New WIP instance created in"
                            + " existing collection.", null, null);
        }

        // so that when we populate the new copy, we can set the object_name to
        // be what it was for the original file
        String originalFilename = null;
        // also make sure that the original doc id is set.
        String originalDocId = null;
        String originalSystem = null;

        if (!copyContent) {
            // Removing all the components & content of the object, as well as
            // setting various properties back to default
            newObject.removeAllComponents();
            newObject.removeContent();
            newObject.setPixelHeight(0);
            newObject.setPixelWidth(0);
            newObject.setDpiResolution(0);
            newObject.setWrappedComponentFormat("");
        } else {
            originalFilename = getObjectName();
            originalDocId = getOriginalDocId();
            originalSystem = getOriginalSystem();
        }
        if (projectId == null) {

            // if there is no project ID, reset it when the current project
            // does not apply to the new CMG
            CDocumentValidator validator = (CDocumentValidator) ValidatorCreator
                    .constructNewValidator(getObjectType());

            try {
                validator.validateProject(session, cmgId, getProjectId());
            } catch (ValidationException ve) {
                // exception thrown if the project used for this object fails
                // to apply to the CMG of the new object
                projectId = "0000000000000000";
                SessionLog.log("Project was reset on new copy <"
                        + getObjectName() + "> as project with ID <"
                        + getProjectId() + "> does not "
                        + "apply to the selected CMG", 2,
                        session, this.getClass().getName());
            }
        }

        // if we are creating an instance, then true reuse, and don't worry
        // about making sure all the regions are applicable - otherwise, we need
        // to unset them
        if (!newInstance) {
            regions = ConcentraUtils.returnApplicableRegions(session, regions,
                    cmgId, getObjectType());
        }

        if (performerUser == null) {
            performerUser = session.getLoginUserName();
        }

        if (requestorName == null) {
            requestorName = session.getLoginUserName();
        }

        // Setting properties for the newly created object
        if (!newObject.setPropertiesToNewCopy(sourceId, language, cleanContent,
                cmgId, wfId, projectId, regions, originalFilename,
                originalDocId, originalSystem, performerUser, comments,
                requestorName, resetContentValidFlag, this.getObjectName())) {
            return null;
        }

        newObject.setOwnerName(session.getLoginUserName());

        newObject.document.setBoolean("is_translation_flag",
                isTranslation);
        newObject.save();

        return newObject;
    }

    /**
     * does stuff related to translation batch processing if the workflow task
     * performer user is tied to a BCH
     * 
     * @param performerUser
     * @param fromLanguageCode
     * @throws DfException
     * @throws DmRepositoryException
     */
    public void putInTranslationBatchIfTIE(String performerUser,
            String fromLanguageCode) throws DfException, DmRepositoryException {
        // language_code attribute is appropriate target language
        if (ConcentraUtils.isTieUser(session, performerUser)) {
            String projectName = ConcentraUtils.getProjectName(session,
                    getProjectId());
            String batchId = ConcentraUtils.findBatchId(session, performerUser,
                    fromLanguageCode, getLanguageCode(), this.getCmgId(), this
                            .getProjectId(), projectName);
            setTranslationBatchId(batchId);

            TranslationBatchBean transBatch = new TranslationBatchBean(session,
                    batchId);
            EventLog.insert(session, getChronicleId(), getObjectId(),
                    getObjectName(), getImplicitVersionLabel(),
                    "OBJBCHADD", "Object added to translation batch"
                            + " sequence " + transBatch.getSequenceNumber()
                            + " of project " + projectName,
                    "Performer user:" + transBatch.getPerformerUser()
                            + ", source language: "
                            + transBatch.getSourceLanguage()
                            + ", target language: "
                            + transBatch.getTargetLanguage(), null);
        }
    }

    /**
     * Returns the projects that apply to the document's CMG (plus the
     * document's own project), each as "cmgid','id','name','" appended in one
     * string.
     */
    public String getCmgprojectRelationship() throws DfException,
            DmRepositoryException {
        String cmgProjectRel = "";
        IDfCollection collection = null;

        String selQuery = "select distinct r_object_id as val, name as label from c_project where any applicable_cmg_ids ='"
                + getCmgId()
                + "' and ((inactive_date is  nulldate or inactive_date> date(today)) "
                + "or r_object_id='" + getProjectId() + "') order by 2";

        try {
            // projects
            collection = DocbaseUtils
                    .executeQuery(session, selQuery, 0,
                            "Get projects that apply to cmg");

            while (collection.next()) {
                cmgProjectRel += "cmgid','";
                cmgProjectRel += collection.getString("val") + "','";
                cmgProjectRel += collection.getString("label") + "','";
            }

            collection.close();
        } catch (Exception ex) {
            throw new DmRepositoryException(
                    SessionLog
                            .log(
                                    "Failed to get the project that applies to the CMG due to error:"
                                            + ex.getMessage(),
                                    -2, session, this
                                            .getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(collection);
        }
        return cmgProjectRel;
    }
}
