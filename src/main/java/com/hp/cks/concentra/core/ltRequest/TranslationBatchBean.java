package com.hp.cks.concentra.core.ltRequest;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.hp.cks.concentra.core.admin.ProjectConfigBean;
import com.hp.cks.concentra.core.document.ConcentraUtils;
import com.hp.cks.concentra.core.document.PropertyUpdater;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraAdminSession;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Class wrapper to c_translation_batch object in repository. The class contains an aggregation of a
 * persistent object and accessor methods.
 */
public class TranslationBatchBean
{
    /* Known batch states - used through the set/get functions */
    public static final String PENDING = "Pending";
    public static final String RELEASED = "Released";
    public static final String SUBMITTED = "Submitted";
    public static final String OVERDUE = "Overdue";
    public static final String COMPLETED = "Completed";

    /* Hardcoded default performer user */
    public static final String TRADOS_USER = "trados_user";

    /* Known release modes - used through the set/get functions */
    public static final String AUTO_REL_DAILY = "Daily";
    public static final String AUTO_REL_WEEKLY = "Weekly";
    public static final String AUTO_REL_MONTHLY = "Monthly";

    /**
     * Working days used to compute the due date on release when no earlier matching batch provides
     * a value.
     */
    private static final int DEF_MAX_DURATION = 5;

    ConcentraSession cSession = null;

    IDfPersistentObject translationBatchObject = null;

    IDfSysObject targetObject = null;

    /**
     * SimpleDateFormat holds mutable state; it is only used inside synchronized methods of this
     * instance.
     */
    final DateFormat DFCNiceDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Only set by the id constructor, create() or, for its own new object, duplicate. Setters that
     * go through it fail on a bean built with the other constructors until create() is called.
     */
    PropertyUpdater upd = null;

    public TranslationBatchBean()
    {
    }

    /**
     * No repository object is attached yet; call create() before using any accessor.
     */
    public TranslationBatchBean(ConcentraSession concentraSession)
    {
        this.cSession = concentraSession;
    }

    public ConcentraSession getSession()
    {
        return this.cSession;
    }

    /**
     * Constructor that takes as argument and id of a persistent object on the DM client.
     *
     * @param concentraSession
     *                The Concentra session to use
     * @param objectId
     *                The Id of the Object needed
     * @throws DmRepositoryException
     * @throws DfException
     */
    public TranslationBatchBean(ConcentraSession concentraSession, String objectId)
        throws DmRepositoryException, DfException
    {
        IDfId idObj;

        this.cSession = concentraSession;

        // A null, empty or all-zero id is rejected with a logged DmRepositoryException before any
        // repository lookup.
        if(objectId == null)
            throw new DmRepositoryException(SessionLog.log(
                "Failed in TranslationBatchBean() constructor - c_translation_batch ID is null",
                -2, cSession, this.getClass().getName()));
        else if(objectId.equals("") || objectId.equals("0000000000000000"))
            throw new DmRepositoryException(SessionLog.log(
                "Failed in TranslationBatchBean() constructor - c_translation_batch ID is invalid: <"
                    + objectId + ">", -2, cSession, this.getClass().getName()));

        try
        {
            idObj = new DfId(objectId);
            this.translationBatchObject = cSession.getObject(idObj);
            this.translationBatchObject.fetch(null);

            upd = new PropertyUpdater(this.translationBatchObject);
            upd.setSuffix("; ", false);
        }
        catch(DfException e)
        {
            // Repository errors reach callers as DmRepositoryException carrying the logged
            // message, not as DfException.
            throw new DmRepositoryException(SessionLog.log(
                "Failed in TranslationBatchBean() constructor - msg: " + e.getMessage(),
                -2, cSession, this.getClass().getName()));
        }
    }

    /**
     * Create an object
     *
     * @param cmgId
     *                CMG id used for the event log
     * @param projectId
     *                Project for which to create a new batch
     * @param projectName
     *                Project name used to build the batch name
     * @param performerUser
     *                Performer user to be assigned to the new batch
     * @param sourceLanguage
     *                Source language to be used for the new batch
     * @param targetLanguage
     *                Target languate for the new batch
     * @return The Object Id of the new batch
     * @throws DmRepositoryException
     * @throws DfException
     */
    public String create(String cmgId, String projectId, String projectName, String performerUser,
        String sourceLanguage, String targetLanguage) throws DfException, DmRepositoryException
    {
        String objectId = null;

        try
        {
            this.translationBatchObject = cSession.newObject("c_translation_batch");

            upd = new PropertyUpdater(this.translationBatchObject);

            SessionLog.log("Created persistentObject: " + this.translationBatchObject,
                1, cSession, this.getClass().getName());

            // The id is read before save so it can go into the event log. If a later step fails,
            // the object is never saved and no event is written.
            objectId = ((this.translationBatchObject.getId("r_object_id")).toString());

            setCreateDate(new Date());
            setProjectId(projectId);
            setPerformerUser(performerUser);
            setSourceLanguage(sourceLanguage);
            setTargetLanguage(targetLanguage);
            setBatchState(PENDING);

            setMaxDuration(DEF_MAX_DURATION);

            // The count only includes batches already saved, and this object is not saved yet, so
            // the first batch of a project gets 0 and a project with 3 batches gets 3.
            int sequenceNb = getBatchNumber(projectId);

            setSequenceNumber(sequenceNb);

            // Must run after the project, performer and language setters, because the lookup reads
            // them back from this object. It overrides the max duration set above when an exact
            // earlier match exists.
            setDefsFromPrevBatch(this.translationBatchObject);

            this.translationBatchObject.save();

            EventLog.insert(this.cSession, // session
                cmgId, // cmg id
                objectId, // batchId
                projectName + "_" + sequenceNb, // batch name
                "", // threadId
                "BCHCREATED", // eventCode
                "New batch created", // eventName
                " Performer user: " + performerUser + ", source language: " + sourceLanguage
                    + ", target language: " + targetLanguage, // eventLog
                null);

        }
        catch(DfException e)
        {
            SessionLog
                .log("create() for translation batch - DfException creating new translation batch - msg: "
                    + e.getMessage(), -2, cSession, this.getClass().getName());
            // The original DfException is rethrown after logging, so callers see the repository
            // error unchanged.
            throw e;
        }

        return objectId;
    }

    /**
     * Duplicate this object
     *
     * @param cmgId
     *                CMG id used for the event log
     * @param projectName
     *                Project name used to build the batch name
     * @return The Object Id of the new batch
     * @throws DmRepositoryException
     * @throws DfException
     */
    public String duplicate(String cmgId, String projectName) throws DfException,
        DmRepositoryException
    {
        String objectId = null;

        try
        {
            // The copy is built on a separate object, and this bean still points to the source
            // batch. Attributes are set directly, so nothing goes into this bean's change log.
            IDfPersistentObject newObject = cSession.newObject("c_translation_batch");

            SessionLog.log("Created persistentObject: " + newObject, 1, cSession,
                this.getClass().getName());

            objectId = ((newObject.getId("r_object_id")).toString());

            String projectId = getProjectId();
            String performerUser = getPerformerUser();
            String sourceLanguage = getSourceLanguage();
            String targetLanguage = getTargetLanguage();
            String translationProcess = getTranslationProcess();
            String automaticRelease = getAutomaticRelease();

            // Numbered the same way as in create(): the current batch count of the source batch's
            // project.
            int sequenceNumber = getBatchNumber(projectId);

            newObject.setString("project_id", projectId);
            newObject.setString("performer_user", performerUser);
            newObject.setString("source_language", sourceLanguage);
            newObject.setString("target_language", targetLanguage);
            newObject.setString("batch_state", PENDING);
            newObject.setInt("sequence_number", sequenceNumber);
            newObject.setString("translation_process", translationProcess);
            newObject.setString("automatic_release", automaticRelease);
            newObject.setTime("create_date", new DfTime(new Date()));
            newObject.setInt("max_duration", DEF_MAX_DURATION);

            // The lookup values come from this bean, the source batch, and they equal the ones
            // just copied. The source batch is saved, so it can be chosen as the previous batch
            // itself.
            setDefsFromPrevBatch(newObject);

            newObject.save();

            EventLog.insert(this.cSession, // session
                cmgId, // cmgId
                objectId, // batchId
                projectName + "_" + sequenceNumber, // batch name
                "", // threadId
                "BCHCREATED", // eventCode
                "New batch created", // eventName
                " Performer user: " + performerUser + ", source language: " + sourceLanguage
                    + ", target language: " + targetLanguage, // eventLog
                null);

        }
        catch(DfException e)
        {
            SessionLog
                .log("create() for translation batch - DfException creating new translation batch - msg: "
                    + e.getMessage(), -2, cSession, this.getClass().getName());
            throw e;
        }

        return objectId;
    }

    /**
     * Sets Maximum Duration, Notification Recipients to the most recent values from previous
     * batches. 1st - we are trying to find latest set of properties for the exact combination of
     * project and user and language. If unsuccessful (i.e. new language), take the latest values
     * for this project.
     *
     * @param targetObj
     */
    private void setDefsFromPrevBatch(IDfPersistentObject targetObj)
    {
        try
        {
            IDfPersistentObject prevBatch = null;

            String qry1 = "c_translation_batch where project_id = '" + escapeQuotes(getProjectId())
                + "' and performer_user = '" + escapeQuotes(getPerformerUser())
                + "' and source_language = '" + escapeQuotes(getSourceLanguage())
                + "' and target_language = '" + escapeQuotes(getTargetLanguage())
                + "' order by create_date desc";
            prevBatch = DocbaseUtils.getObjectByQualification(cSession, qry1,
                "looking for previous batch - take 1");

            // Max duration is inherited only from a batch with the same project, performer and
            // languages. The project-wide fallback below passes on notification recipients only.
            if(prevBatch != null)
            {
                // Set batch duration
                targetObj.setInt("max_duration", prevBatch.getInt("max_duration"));
            }
            else
            {
                String qry2 = "c_translation_batch where project_id = '"
                    + escapeQuotes(getProjectId()) + "' order by create_date desc";
                prevBatch = DocbaseUtils.getObjectByQualification(cSession, qry2,
                    "looking for previous batch - take 2");
            }

            if(prevBatch != null)
            {
                // Set notification recipients
                targetObj.truncate("notification_recipients", 0);
                for(int i = 0; i < prevBatch.getValueCount("notification_recipients"); i++)
                {
                    targetObj.appendString("notification_recipients", prevBatch
                        .getRepeatingString("notification_recipients", i));
                }
            }
        }
        catch(Exception e)
        {
            SessionLog.log("failed while setting default values" + e.getMessage(), -2,
                cSession, this.getClass().getName());
        }
    }

    public void save() throws DmRepositoryException
    {
        try
        {
            this.translationBatchObject.save();

            String updatedPropsList = upd.getEventLog();

            // An event is written only when a setter that goes through the updater changed
            // something. Create date, due date, release mode and supplier status date are set
            // directly on the object, so they never show up here.
            if(!updatedPropsList.equals(""))
            {
                ProjectConfigBean projectConfig = getBatchProject();
                updatedPropsList += " updated for project: " + getBatchProject().getName()
                    + ", batch number: " + getSequenceNumber();
                EventLog.insert(cSession, // session
                    projectConfig.getCmgId(), // cmg id
                    getObjectId(), // batchId
                    projectConfig.getName() + "_" + String.valueOf(getSequenceNumber()), // batch
                    // name
                    "", // threadId
                    "BCHPROPRTUPD", // eventCode
                    "Batch properties updated", // eventName
                    updatedPropsList, // eventLog
                    null);
            }
        }
        catch(DfException e)
        {
            throw new DmRepositoryException(SessionLog.log("failed in save() - msg: " + e
                .getMessage(), -2, cSession, this.getClass().getName()));
        }
    }

    public void release() throws DmRepositoryException, DfException
    {
        ConcentraAdminSession adminSession = null;
        try
        {
            adminSession = ConcentraSessionManager.getAdminSession(cSession);
            release(adminSession);
        }
        finally
        {
            try
            {
                ConcentraSessionManager.logout(adminSession);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void release(ConcentraAdminSession adminSession) throws DmRepositoryException,
        DfException
    {
        // Only a Pending batch can be released; any other state fails before anything is changed.
        if(!getBatchState().equals(PENDING))
        {
            throw new DmRepositoryException(SessionLog.log("Attempting to release batch "
                + getObjectId() + " not in pending status", -2, cSession, this
                .getClass().getName()));
        }
        setBatchState(RELEASED);
        setReleaseDate(new Date());
        setReleaseUser(cSession.getLoginUserName());
        // The due date is only set when max duration is positive; otherwise any earlier due date
        // stays as it is.
        if(getMaxDuration() > 0)
        {
            setDueDate(calcDueDate(getReleaseDate(), getMaxDuration()));
        }

        // Clears the change log so that save() below writes no BCHPROPRTUPD event for the state,
        // date and user changes just made; the release gets its own BCHRELEASED event below
        // instead.
        upd.setEventLog(""); // Remove all event log records made so far
        save();

        ProjectConfigBean projectConfig = new ProjectConfigBean(cSession, getProjectId());

        EventLog.insert(cSession, // session
            projectConfig.getCmgId(), // cmg id
            getObjectId(), // batchId
            projectConfig.getName() + "_" + String.valueOf(getSequenceNumber()), // batch name
            "", // threadId
            "BCHRELEASED", // eventCode
            "Batch released", // eventName
            " Performer user: " + getPerformerUser() + ", source language: " + getSourceLanguage()
                + ", target language: " + getTargetLanguage() + ", project: "
                + getBatchProject().getName() + ", batch number: " + getSequenceNumber(), null);

        /*
         * Get the documents of this batch assigned to the translation user and insert a release
         * record for each of them into the translation event log table.
         */
        IDfCollection results = null;
        try
        {
            // Finds the batch's documents whose performer list holds the translation user at
            // i_position -1 within the same repeating row.
            StringBuffer dql = new StringBuffer(
                "select distinct object_name, i_chronicle_id as chronicle_id, r_object_id, wf_task_performer_user ");
            dql.append("from c_support_doc where translation_batch_id='")
                .append(escapeQuotes(getObjectId())).append("' ");
            dql.append("and any (wf_task_performer_user = '")
                .append(TRADOS_USER).append("' and i_position = -1)");

            results = DocbaseUtils.executeQuery(cSession, dql.toString(), 0,
                "Get info on docs within a specified batch.");

            StringBuffer sb = new StringBuffer();
            sb.append("insert into dm_dbo.c_translation_event_log (object_name, object_id, chronicle_id, ");
            sb.append("translation_batch_id, project_id, doc_translation_state, doc_translation_status, update_date, ");
            sb.append("wf_task_performer_user, valid_flag) values (");

            // The insert prefix stays fixed; each row truncates the buffer back to it, so values
            // from the previous document never remain in the next statement.
            int bufStartLength = sb.length();

            while(results.next())
            {
                String objectName = results.getString("object_name");
                String chronicleId = results.getString("chronicle_id");
                String objectId = results.getString("r_object_id");
                String wfPerformer = results.getString("wf_task_performer_user");

                sb.setLength(bufStartLength);
                sb.append("'").append(escapeQuotes(objectName)).append("',");
                sb.append("'").append(escapeQuotes(objectId)).append("',");
                sb.append("'").append(escapeQuotes(chronicleId)).append("',");
                sb.append("'").append(escapeQuotes(getObjectId())).append("',");
                sb.append("'").append(escapeQuotes(getProjectId())).append("',");
                sb.append("'").append("Released in Concentra (t0)").append("',");
                sb.append("'").append("Concentra Released").append("',");
                // The timestamp is taken by the server when the insert runs, not from this JVM.
                sb.append("Date(NOW), ");
                sb.append("'").append(escapeQuotes(wfPerformer)).append("', 1)");

                IDfCollection inserted = null;
                try
                {
                    // The inserts run through the admin session, while the document query above
                    // uses the user session.
                    inserted = DocbaseUtils.executeQuery(adminSession, sb.toString(),
                        3, "Insert Translation record");
                }
                finally
                {
                    DocbaseUtils.closeCollection(inserted);
                }
            }
        }
        finally
        {
            DocbaseUtils.closeCollection(results);
        }
    }

    /**
     * Doubles single quotes so the value can be used inside a quoted query literal.
     */
    private static String escapeQuotes(String value)
    {
        // Doubles each single quote, e.g. O'Neil becomes O''Neil. Null comes back as null, and
        // string concatenation then puts the text null into the query.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Accessors synchronize on this bean only; two beans loaded for the same batch do not share a
     * lock.
     */
    public synchronized String getObjectId() throws DfException
    {
        return translationBatchObject.getString("r_object_id");
    }

    /**
     * Returns the release mode of the batch.
     *
     * @throws DfException
     */
    public synchronized String getReleaseMode() throws DfException
    {
        return translationBatchObject.getString("release_mode");
    }

    public synchronized void setReleaseMode(String value) throws DfException
    {
        this.translationBatchObject.setString("release_mode", value);
    }

    /**
     * Returns the translation process of the batch.
     *
     * @throws DfException
     */
    public synchronized String getTranslationProcess() throws DfException
    {
        return translationBatchObject.getString("translation_process");
    }

    public synchronized void setTranslationProcess(String value) throws DfException
    {
        upd.updateProperty("translation_process", "Translation Process", value);
    }

    /**
     * Returns the automatic release setting of the batch (e.g. Daily, Weekly, Monthly).
     *
     * @throws DfException
     */
    public synchronized String getAutomaticRelease() throws DfException
    {
        return translationBatchObject.getString("automatic_release");
    }

    public synchronized void setAutomaticRelease(String value) throws DfException
    {
        upd.updateProperty("automatic_release", "Automatic Release", value);
    }

    /**
     * Known batches states are: Pending, Released, Submitted, Overdue, Completed
     *
     * @throws DfException
     */
    public synchronized String getBatchState() throws DfException
    {
        return translationBatchObject.getString("batch_state");
    }

    /**
     * Known batches states are: Pending, Released, Submitted, Overdue, Completed
     *
     * @throws DfException
     */
    public synchronized void setBatchState(String value) throws DfException
    {
        upd.updateProperty("batch_state", "Batch State", value);
    }

    public synchronized String getPerformerUser() throws DfException
    {
        return translationBatchObject.getString("performer_user");
    }

    public synchronized void setPerformerUser(String value) throws DfException
    {
        upd.updateProperty("performer_user", "Performer User", value);
    }

    public synchronized String getProjectId() throws DfException
    {
        return translationBatchObject.getString("project_id");
    }

    public synchronized void setProjectId(String value) throws DfException
    {
        upd.updateProperty("project_id", "Project ID", value);
    }

    public synchronized String getReleaseUser() throws DfException
    {
        return translationBatchObject.getString("release_user");
    }

    public synchronized void setReleaseUser(String value) throws DfException
    {
        upd.updateProperty("release_user", "Release User", value);
    }

    public synchronized int getSequenceNumber() throws DfException
    {
        return translationBatchObject.getInt("sequence_number");
    }

    public synchronized void setSequenceNumber(int value) throws DfException
    {
        upd.updateProperty("sequence_number", "Sequence Number", value);
    }

    /**
     * Return the long source language name based on its short version.
     *
     * @throws DmRepositoryException
     * @throws DfException
     */
    public synchronized String getLongSourceLanguage() throws DmRepositoryException, DfException
    {
        return ConcentraUtils.getNiceLanguage(getSourceLanguage());
    }

    public synchronized String getSourceLanguage() throws DfException
    {
        return translationBatchObject.getString("source_language");
    }

    public synchronized void setSourceLanguage(String value) throws DfException
    {
        upd.updateProperty("source_language", "Source Language", value);
    }

    /**
     * Return the long target language name based on its short version.
     *
     * @throws DmRepositoryException
     * @throws DfException
     */
    public synchronized String getLongTargetLanguage() throws DmRepositoryException, DfException
    {
        return ConcentraUtils.getNiceLanguage(getTargetLanguage());
    }

    public synchronized String getTargetLanguage() throws DfException
    {
        return translationBatchObject.getString("target_language");
    }

    public synchronized void setTargetLanguage(String value) throws DfException
    {
        upd.updateProperty("target_language", "Target Language", value);
    }

    public synchronized Date getCreateDate() throws DfException
    {
        Date date = this.translationBatchObject.getTime("create_date").getDate();
        return date;
    }

    public synchronized void setCreateDate(Date date) throws DfException
    {
        // The value goes through a seconds-only text form, so milliseconds are dropped
        // (10:15:30.999 is stored as 10:15:30). The format pattern and the pattern passed to
        // DfTime must describe the same layout.
        this.translationBatchObject.setTime("create_date", date == null ? null : new DfTime(
            DFCNiceDate.format(date), "yyyy/mm/dd hh:mi:ss"));
    }

    public synchronized Date getReleaseDate() throws DfException
    {
        Date date = this.translationBatchObject.getTime("release_date").getDate();
        return date;
    }

    public synchronized void setReleaseDate(Date date) throws DfException
    {
        upd.updateProperty("release_date", "Release Date", date);
    }

    /**
     * Found out how many batches exist for a given project
     *
     * @param projectId
     * @throws DfException
     * @throws DmRepositoryException
     */
    public synchronized int getBatchNumber(String projectId) throws DfException,
        DmRepositoryException
    {

        IDfCollection result = null;
        int sequenceNb = 0;

        try
        {
            // find out how many batches exist for a given project

            String dql = "select count(*) as nb from c_translation_batch where project_id ='"
                + escapeQuotes(projectId) + "'";
            result = DocbaseUtils.executeQuery(cSession, dql, 0,
                "Number of batches for project " + projectId + ". (" + this.getClass().getName()
                    + ")");

            /* Never more than one record result, no ID returned from getId */
            while(result.next())
            {
                // The count query returns a single row; the loop just reads it.
                sequenceNb = result.getInt("nb");
            }

            result.close();
        }
        catch(Exception e)
        {
            // Every failure, including DfException, is rethrown as DmRepositoryException after
            // logging.
            throw new DmRepositoryException(SessionLog.log(
                "failed to find number of batches for project due to error: " + e.getMessage(),
                -2, cSession, this.getClass().getName()));
        }
        finally
        {
            // Also closes the collection on the error path, where the close above was skipped.
            DocbaseUtils.closeCollection(result);
        }

        return sequenceNb;
    }

    /**
     * Returns the date after which the batch will be marked overdue.
     *
     * @throws DfException
     */
    public synchronized Date getDueDate() throws DfException
    {
        return translationBatchObject.getTime("due_date").getDate();
    }

    public synchronized void setDueDate(Date date) throws DfException
    {
        // Set directly on the object, so the change is neither tracked nor logged by save().
        translationBatchObject.setTime("due_date", new DfTime(date));
    }

    /**
     * Returns the duration in working days used to compute the due date on release.
     *
     * @throws DfException
     */
    public synchronized int getMaxDuration() throws DfException
    {
        return translationBatchObject.getInt("max_duration");
    }

    /**
     * Set the duration in working days used to compute the due date on release.
     */
    public synchronized void setMaxDuration(int days) throws DfException
    {
        upd.updateProperty("max_duration", "Max Duration", days);
    }

    /**
     * Returns all notification recipients.
     *
     * @throws DfException
     */
    public synchronized String[] getNotificationRecipients() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(this.translationBatchObject,
            "notification_recipients");
    }

    public synchronized void setNotificationRecipients(String[] recipients) throws DfException
    {
        upd.updateProperty("notification_recipients", "Notification Recipients", recipients);
    }

    /**
     * Retrieves the latest status provided by supplier for the given batch.
     *
     * @throws DfException
     */
    public synchronized String getSupplierStatus() throws DfException
    {
        return translationBatchObject.getString("supplier_status");
    }

    public synchronized void setSupplierStatus(String value) throws DfException
    {
        upd.updateProperty("supplier_status", "Supplier Status", value);
    }

    /**
     * Retrieves the latest status date provided by supplier for the given batch.
     *
     * @throws DfException
     */
    public synchronized Date getSupplierStatusDate() throws DfException
    {
        return translationBatchObject.getTime("supplier_status_date").getDate();
    }

    public synchronized void setSupplierStatusDate(Date date) throws DfException
    {
        translationBatchObject.setTime("supplier_status_date", new DfTime(date));
    }

    public ProjectConfigBean getBatchProject() throws DmRepositoryException, DfException
    {
        return new ProjectConfigBean(this.cSession, getProjectId());
    }

    /**
     * Counts working days only: each step moves one calendar day, and only Monday to Friday steps
     * use up the duration. From a Friday with 5 days the result is the next Friday; from a
     * Saturday with 1 day it is the Monday. A duration of zero or less returns the base date
     * unchanged, and the time of day is kept.
     */
    public Date calcDueDate(Date baseDate, int durationDays)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(baseDate);

        // Count working days only, skipping weekends
        while(durationDays > 0)
        {
            cal.add(Calendar.DATE, 1);
            if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            {
                continue;
            }
            durationDays--;
        }

        return cal.getTime();
    }
}
