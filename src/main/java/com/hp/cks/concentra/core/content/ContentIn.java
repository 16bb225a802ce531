/*
 * Brings a local file into the repository for a WIP document that the caller owns. It can go in as
 * a new checked-in version, as an imported attachment linked under the document, or as an added
 * rendition. The public entry points all reach concentraContentIn, which checks the parent and the
 * file, builds a DFC checkin or import operation and runs it through executeOperation. On success
 * it runs mergeImages, processSucessfulContentIn and setContentValidityFlag; if any of these steps
 * throws, rollBackOperation releases locks, restores captured properties and marks the content
 * invalid. Object ids pass between the steps as comma-separated strings built by
 * getOperationResultIds. Containment version labels are resolved by setBindingForParents and
 * setBindingForChildren once each new component is registered.
 */
package com.hp.cks.concentra.core.content;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfContainment;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfCheckinNode;
import com.seldevia.operations.IDfImportNode;
import com.seldevia.operations.IDfImportOperation;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.impl.DfOperationError;
import com.hp.cks.common.charset.SimpleCharsetDetector;
import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.common.helper.ReferenceValueBean;
import com.hp.cks.concentra.core.document.CBaseObject;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.document.CDocument;
import com.hp.cks.concentra.core.document.CStandardMarketingDoc;
import com.hp.cks.concentra.core.document.CSupportDoc;
import com.hp.cks.concentra.core.document.ConcentraUtils;
import com.hp.cks.concentra.core.document.RenditionBean;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraAdminSession;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionException;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.GeneralUtils;
import com.hp.cks.concentra.utils.ImageUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Content in employs DFC operation to check in new docs and renditions.
 * 
 * Before this class can be used a CTRA session must have been established.
 */
public final class ContentIn {

    /**
     * Extracts all the DTDs of the repository into the web server cache directory.
     * 
     * @param session
     *            the session
     * @param webServerPath
     *            the web server path
     * @throws DmRepositoryException
     *             the dm repository exception
     * @throws DfException
     *             the df exception
     * @throws SessionException
     *             the session exception
     */
    private static void getAllDTDs(ConcentraSession session, String webServerPath)
            throws DmRepositoryException, DfException, SessionException {
        // Fills the DTD cache directory that placeDTDs later copies from, so an XML checkin can
        // resolve its DTD references locally. A DTD found in the repository is written at most
        // once per file name, so repeated checkins reuse files that are already cached.
        SessionLog.log("getAllDTDs - start", 2, session, "ContentIn");
        IDfCollection qryResults = null;
        String objectId = null;
        String objectName = null;
        // Querying Documentum for all the required dtds and getting content
        // of the dtds to the
        // web server where it is used

        File targetDir = new File(webServerPath);
        // Creates the cache directory when it is missing, so the getFile calls below have a folder
        // to write into.
        if (!targetDir.isDirectory()) {
            SessionLog.log("webServerPath cache dir does not exist.", -2, session,
                    "ContentIn");
            targetDir.mkdirs();
        }

        try {
            // Selects documents of content type dtd that are filed in any folder named
            // 'Application Support Documents' anywhere below /System/Applications; the Descend
            // option also covers nested subfolders.
            String dql = "select r_object_id, object_name from dm_document where any i_folder_id in (select r_object_id from dm_folder where object_name = 'Application Support Documents' and folder ('/System/Applications',Descend) ) and a_content_type = 'dtd'";

            qryResults = DocbaseUtils.executeQuery(session, dql, 0,
                    "Get the required DTDs in contentIn");

            while (qryResults.next()) {

                objectId = qryResults.getString("r_object_id");
                objectName = qryResults.getString("object_name");

                // A name whose first dot is not past position 0 gets '.dtd' appended. Example:
                // 'book' becomes 'book.dtd', 'book.dtd' stays as it is, and '.x' (dot at index 0)
                // becomes '.x.dtd'.
                if (objectName.indexOf(".") < 1) {
                    objectName = objectName + ".dtd";
                }

                File dtdDoc = new File(webServerPath + "/" + objectName);
                // A file that is already cached is kept as it is, even when the repository copy
                // has changed since, so nothing is refreshed once a name is present.
                if (dtdDoc.exists()) {
                    SessionLog.log("Found a DTD to extract (" + objectId + "): " + objectName
                            + " but is already present", 2, session, "ContentIn");
                    continue;
                }

                // fetch the DTD content into the cache directory
                IDfSysObject dtdObject = null;
                dtdObject = (IDfSysObject) session.getObject(new DfId(objectId));
                // getFile writes the primary content of the DTD object to the cache path built
                // from the directory and the adjusted name.
                dtdObject.getFile(webServerPath + "/" + objectName);

                SessionLog.log("Found a DTD to extract (" + objectId + "): " + objectName
                        + " and has been extracted", 2, session, "ContentIn");

            }// end while

            qryResults.close();
            SessionLog.log("getAllDTDs - done", 2, session, "ContentIn");

        } catch (Exception e) {
            // Any failure in the loop, whether from the query, the object fetch or getFile, is
            // logged and rethrown as a DmRepositoryException carrying the logged message.
            throw new DmRepositoryException(SessionLog.log("failed to extract DTDs due to error: "
                    + e.getMessage(), -2, session, "getAllDTDs()"));
        } finally {
            // The finally block releases the collection on every path, including when an exception
            // leaves the loop early.
            DocbaseUtils.closeCollection(qryResults);
        }

    }// end method

    /**
     * Place d t ds.
     * 
     * @param session
     *            the session
     * @param webServerPath
     *            the web server path
     * @param contentServerPath
     *            the content server path
     * @param webAppName
     *            the web app name
     * @throws DmRepositoryException
     *             the dm repository exception
     * @throws DfException
     *             the df exception
     * @throws SessionException
     *             the session exception
     */
    private static void placeDTDs(ConcentraSession session, String webServerPath,
            String contentServerPath, String webAppName) throws DmRepositoryException, DfException,
            SessionException {

        // Copies every plain file from the DTD cache directory into the folder of the file being
        // checked in. An XML file that names its DTD by a relative name then finds it next to
        // itself when the checkin parses it.
        SessionLog.log("placeDTDs - start", 2, session, "ContentIn");

        // getting all the required dtds from the web server and placing it on
        // the content server.
        try {

            File sourceDir = new File(webServerPath);
            File targetDir = new File(contentServerPath);

            // A missing source or target directory is only logged at error level; neither is
            // created here.
            if (!sourceDir.isDirectory()) {
                SessionLog.log("webServerPath cache dir does not exist.", -2,
                        session, "ContentIn");
            }

            if (!targetDir.isDirectory()) {
                SessionLog.log("contentServerPath checkin dir does not exist.", -2,
                        session, "ContentIn");
            }

            File[] dtdFiles = sourceDir.listFiles();

            if (dtdFiles.length > 0) {
                for (int i = 0; i < dtdFiles.length; i++) {
                    if (dtdFiles[i].isFile()) {
                        // The target keeps the source file name, so a file of the same name
                        // already in the checkin folder is overwritten by the FileWriter.
                        File outputFile = new File(contentServerPath + "/" + dtdFiles[i].getName());

                        SessionLog.log("Copy of file from " + dtdFiles[i].getAbsolutePath() + " "
                                + dtdFiles[i].getName() + " to " + outputFile.getAbsolutePath()
                                + " " + outputFile.getName(), 2, session,
                                "ContentIn");

                        // The content goes through a reader and writer one character at a time,
                        // using the platform default charset on both sides.
                        FileReader in = new FileReader(dtdFiles[i]);
                        FileWriter out = new FileWriter(outputFile);

                        int j;
                        while ((j = in.read()) != -1) {
                            out.write(j);
                        }

                        in.close();
                        out.close();
                    }
                }
            } else {

                SessionLog.log("webServerPath cache dir does not contain any files.",
                        -2, session, "ContentIn");
            }
        } catch (FileNotFoundException e) {
            // File errors are logged at level 2 and not rethrown, so a failed copy does not stop
            // the checkin that called this method.
            SessionLog.log("FileNot found Exception occurred", 2, session,
                    "ContentIn");
        } catch (IOException e) {
            SessionLog.log("IOException occured", 2, session, "ContentIn");
        }

        SessionLog.log("placeDTDs - done", 2, session, "ContentIn");

    }// end method

    /**
     * Sets the binding for parents.
     * 
     * @param session
     *            the session
     * @param chronicleId
     *            the chronicle id
     * @throws DmRepositoryException
     *             the dm repository exception
     * @throws DfException
     *             the df exception
     * @throws SessionException
     *             the session exception
     */
    private static void setBindingForParents(ConcentraSession session, String chronicleId)
            throws DmRepositoryException, DfException, SessionException {

        // Finds the containments that point to the given chronicle as a component and have no
        // version label yet, which means they are late-bound. Their parent must be a
        // c_base_object, filtered further on the parent's cmg_id. Each row found is then pinned to
        // a concrete label.
        String dql = "select distinct v.r_object_id from dmr_containment v, c_base_object c where component_id = '"
                + chronicleId
                + "' and version_label is nullstring and c.r_object_id = v.parent_id and cmg_id<>'0000000000000000'";
        IDfCollection results = null;

        try {

            results = DocbaseUtils.executeQuery(session, dql, 3,
                    "Get parent containment object for new WIP version where there is no binding set yet");

            // now establish the version label buffer
            while (results.next()) {
                // Each row is reopened as an IDfContainment so that its component_id and parent_id
                // can be read and its version_label written back.
                String newContainmentId = results.getString("r_object_id");
                IDfContainment newContainment = (IDfContainment) session.getObject(new DfId(
                        newContainmentId));
                String componentChronId = newContainment.getString("component_id");
                String parentId = newContainment.getString("parent_id");

                // look for an object with the same cmg and id with state wip
                // look for object with chronid in state IR in the same CMG
                // look for object with chronid in state FINAL

                String newBinding = null;
                IDfId myId = null;
                // Is there a wip match, a WIP version or an object that is
                // being incorporated into
                // a CMG that is not yet saved ?
                myId = DocbaseUtils
                        .getIdByQualification(session,
                                "c_base_object where i_chronicle_id = '"
                                        + componentChronId
                                        + "' and owner_name = USER and ( lifecycle_state is nullstring or ( any r_version_label = 'WIP' and cmg_id in ( select cmg_id from c_base_object (all) where r_object_id = '"
                                        + parentId + "') and lifecycle_state = 'WIP' ))  ",
                                "Looking for WIP match or incomplete doc:");

                // The label is chosen in the order WIP, IR, FINAL. This first lookup accepts a
                // version of the chronicle owned by the current user that either has no lifecycle
                // state yet or is WIP in lifecycle and version label within the parent's CMG.
                if (myId.isNull() == false) {
                    // a wip match has been found to bind to
                    newBinding = "WIP";

                }

                // Is there a match for an IR object for that chron id ?
                if (newBinding == null) {
                    // Only when there is no WIP match is an IR version of the chronicle in the
                    // parent's CMG looked for. The (all) qualifier includes non-current versions,
                    // and the type is limited to plain c_base_object.
                    myId = DocbaseUtils
                            .getIdByQualification(session,
                                    "c_base_object (all) where i_chronicle_id = '"
                                            + componentChronId
                                            + "' and cmg_id in ( select cmg_id from c_base_object (all) where r_object_id = '"
                                            + parentId
                                            + "') and lifecycle_state = 'IR'  and r_object_type  = 'c_base_object'",
                                    "Looking for IR bindable match:");

                    if (myId.isNull() == false) {
                        newBinding = "IR";
                    }
                }

                // The last candidate is a FINAL version of the chronicle in any CMG, without a CMG
                // restriction.
                if (newBinding == null) {
                    // a FINAL match in any CMG
                    myId = DocbaseUtils.getIdByQualification(session,
                            "c_base_object (all) where i_chronicle_id = '" + componentChronId
                                    + "' and lifecycle_state = 'FINAL'  ", "Looking for FINAL match:");

                    if (myId.isNull() == false) {
                        newBinding = "FINAL";
                    }
                }

                // When no version matches at all, the containment is still bound to WIP instead of
                // failing. The level -1 log entry records that this case was reached.
                if (newBinding == null) {
                    // no match at all, rather than raise an exception bind to WIP
                    SessionLog.log("Updated vdoc info to point to DONT KNOW WHAT HAPPENED "
                            + newBinding + " version buffer1:" + session.getMessage(1),
                            -1, session, "ContentIn");

                    newBinding = "WIP";

                }

                // Saving the label on the containment fixes which version of the component the
                // parent's virtual document resolves to, instead of leaving it late-bound.
                newContainment.setString("version_label", newBinding);

                newContainment.save();

                SessionLog.log(
                        "setBindingForParents: Updated vdoc info to point to " + newBinding
                                + " version buffer1:" + session.getMessage(1) + " parent: "
                                + parentId + " componentChronId:" + componentChronId + " vdoc id:"
                                + newContainment.getObjectId().getId(), 2, session,
                        "ContentIn");

            }// end while

            results.close();
            SessionLog
                    .log(
                            "setBindingForParents: DQL query to fetch any containments for new WIP version closed ",
                            2, session, "ContentIn");

        } catch (Exception e) {
            // Any error, including a failed containment save, is logged and rethrown as a
            // DmRepositoryException that names this method.
            throw new DmRepositoryException(
                    SessionLog
                            .log(
                                    "Failed to get parent containment object for new WIP version where there is no binding set due to error: "
                                            + e.getMessage(), -2, session,
                                    "setBindingForParents()"));
        } finally {
            DocbaseUtils.closeCollection(results);
        }
    }// end method

    /**
     * Sets the binding for children.
     * 
     * @param session
     *            the session
     * @param objectId
     *            the object id
     * @param cmgId
     *            the cmg id
     * @param allIdsInDoc
     *            the all ids in doc
     * @throws DmRepositoryException
     *             the dm repository exception
     * @throws DfException
     *             the df exception
     * @throws SessionException
     *             the session exception
     */
    private static void setBindingForChildren(ConcentraSession session, String objectId,
            String cmgId, String allIdsInDoc) throws DmRepositoryException, DfException,
            SessionException {
        // get the unbound containments of this objectId, ordered by component

        SessionLog.log("Looking for vdoc entries for this  parent:" + objectId,
                2, session, "ContentIn");

        // Selects the parent's child containments that still have no version label, ordered by
        // component_id, so that each unbound child is resolved in turn.
        String dql = "select distinct r_object_id, component_id from dmr_containment  where parent_id = '"
                + objectId + "' and version_label is nullstring order by component_id";
        SessionLog.log(
                "DQL query to fetch any child containments for new WIP version - in setChildBinding: "
                        + dql, 2, session, "ContentIn");

        IDfCollection results = null;

        try {

            results = DocbaseUtils.executeQuery(session, dql, 3,
                    "Get child containment for new WIP version");

            // now establish the version label buffer
            while (results.next()) {
                String newContainmentId = results.getString("r_object_id");
                // component_id holds the child's chronicle id, which each qualification below
                // compares with i_chronicle_id.
                String pastedId = results.getString("component_id");
                String newBinding = null;

                IDfContainment newContainment = (IDfContainment) session.getObject(new DfId(
                        newContainmentId));
                IDfId myId = null;

                // Is it an unregistered object and therefore should not be bound to as part of the pending WIP doc ?
                myId = DocbaseUtils
                        .getIdByQualification(
                                session,
                                "c_base_object where i_chronicle_id = '"
                                        + pastedId
                                        + "' and owner_name = USER and r_object_type = 'c_base_object' and lifecycle_state is nullstring ",
                                "Looking for non Concentraifed child:");

                // A version owned by the current user with no lifecycle state is a part that this
                // checkin has not registered yet. Its containment is left unbound so that the
                // child's own processing sets the label later.
                if (myId.isNull() == false) {
                    // then no need to setup a binding for this
                    SessionLog
                            .log(
                                    "Component exists but is not yet processed by the checkin so leave it as status quo. "
                                            + pastedId, 1, session, "ContentIn");
                    continue;
                }

                // Is there an exact WIP match for this object ?
                myId = DocbaseUtils
                        .getIdByQualification(
                                session,
                                "c_base_object where i_chronicle_id = '"
                                        + pastedId
                                        + "' and owner_name = USER and r_object_type = 'c_base_object' and cmg_id = '"
                                        + cmgId + "' and lifecycle_state = 'WIP' ",
                                "Looking for WIP match:");

                // A WIP version in the same CMG only counts when its object id appears in
                // allIdsInDoc, the comma-separated ids of the current operation. Otherwise myId is
                // set to null so that the IR lookup runs instead.
                if (myId.isNull() == false) {
                    // is this a WIP version that is already in this doc ?
                    if (allIdsInDoc.indexOf(myId.getId()) > -1) {

                        SessionLog
                                .log(
                                        "A WIP component exists and is already part of this doc, so we can bind to the WIP version "
                                                + pastedId, -1, session, "ContentIn");

                    } else {
                        SessionLog
                                .log(
                                        "A WIP component exists but is not already part of this doc, so we can NOT bind to the WIP version "
                                                + pastedId, -1, session, "ContentIn");
                        myId = null;

                    }
                }

                // Here myId is either null, because it was cleared above, or a null IDfId from the
                // lookup. Both cases fall through to the IR query in the parent's CMG.
                if (myId != null && myId.isNull() == false) {
                    // a wip match has been found to bind to
                    newBinding = "WIP";
                } else {

                    // Is there any match for an IR version of the same cmg ?
                    myId = DocbaseUtils
                            .getIdByQualification(session,
                                    "c_base_object (all) where i_chronicle_id = '" + pastedId
                                            + "' and cmg_id = '" + cmgId + "' and lifecycle_state = 'IR'  ",
                                    "Looking for IR match:");

                }

                // When there is no IR match, a FINAL version in any CMG is tried. When an IR match
                // exists and no WIP label was chosen, the binding becomes IR.
                if (myId.isNull()) {

                    // look for a FINAL match in any cmg
                    myId = DocbaseUtils.getIdByQualification(session,
                            "c_base_object (all) where i_chronicle_id = '" + pastedId
                                    + "' and lifecycle_state = 'FINAL'  ", "Looking for FINAL match:");

                } else if (newBinding == null) {
                    newBinding = "IR";

                }

                // With no match at all the containment stays unbound, unless it is an inline
                // entity already used by other documents, which makes the method fail.
                if (myId.isNull()) {
                    // leave the binding to the processing of the child

                    SessionLog
                            .log(
                                    "Binding to New object IS NULLSTRING and should NOT be IR or FINAL, so allow the processing of the child to figure this situation out.: "
                                            + dql, -1, session, "ContentIn");

                    // an inline chunk that is already referenced by other documents can not be reused
                    String inlineChunk = newContainment.getString("a_contain_type");
                    // For an INLINE_ENTITY containment the query looks for another containment of
                    // the same component whose parent is not a version of either the parent's
                    // chronicle or the child's chronicle.
                    if ("INLINE_ENTITY".equals(inlineChunk)) {

                        // get the other parents of this component
                        myId = DocbaseUtils
                                .getIdByQualification(
                                        session,
                                        "dmr_containment where component_id = '"
                                                + pastedId
                                                + "' and parent_id not in (select r_object_id from dm_sysobject (all) where i_chronicle_id in (select i_chronicle_id from dm_sysobject (all) where r_object_id in ('"
                                                + objectId + "','" + pastedId + "')   )     ) ",
                                        "Looking for other parents of this component:");

                        // A match means the inline chunk is already used by another document, so
                        // reusing it here is rejected.
                        if (myId.isNull() == false) {
                            SessionLog
                                    .log(
                                            "Illegal reuse of inline chunk in DOC: "
                                                    + objectId
                                                    + " attempting to use: "
                                                    + pastedId
                                                    + " when it is already in other documents.",
                                            -2, session, "ContentIn");

                            // The bad containment is destroyed and the parent's content_valid_flag
                            // cleared before the throw, so the document is left marked invalid.
                            // The thrown exception is wrapped again by the catch at the end of
                            // this method.
                            newContainment.destroy();

                            // mark the doc content as invalid
                            IDfPersistentObject theObj = session.getObject(new DfId(objectId));
                            if (theObj.hasAttr("content_valid_flag")) {
                                theObj.setBoolean("content_valid_flag", false);
                                theObj.save();
                            }

                            throw new DmRepositoryException(SessionLog
                                    .log(
                                            "An inline chunk has been referenced that can NOT be reused at this time (e.g. because the inline chunk is WIP): "
                                                    + objectId + " attempting to use: " + pastedId,
                                            -2, session, "ContentIn"));
                        }

                        SessionLog.log("Reuse of inline chunk in DOC: " + objectId
                                + " attempting to use: " + pastedId, 2, session,
                                "ContentIn");
                    }

                } else if (newBinding == null) {
                    // a FINAL object was found

                    IDfPersistentObject targetObj = session.getObject(myId);

                    // A FINAL match from the parent's own CMG is bound on IR, and a FINAL match
                    // from another CMG is bound on FINAL. Example: parent in CMG X and a FINAL
                    // child in X gives IR; a FINAL child in Y gives FINAL.
                    if (cmgId.equals(targetObj.getString("cmg_id"))) {
                        SessionLog.log("Final Doc found in same cmg binding on IR ",
                                2, session, "ContentIn");
                        newBinding = "IR";

                    }
                    else {

                        SessionLog.log("Failed Doc found in different CMG binding on final",
                                2, session, "ContentIn");
                        newBinding = "FINAL";
                    }

                }

                // Only containments that received a label are saved; the rest stay late-bound
                // until the child is processed.
                if (newBinding != null) {
                    newContainment.setString("version_label", newBinding);

                    newContainment.save();

                    SessionLog.log("Updated vdoc info to point to a " + newBinding
                            + " containment( " + newContainmentId + " ) version buffer:"
                            + session.getMessage(1), 2, session, "ContentIn");
                } else {
                    SessionLog.log("Vdoc info left as late binding, let child processing figure it out. containment( " + newContainmentId
                                    + " ) version buffer:" + session.getMessage(1), 2, session,
                            "ContentIn");
                }

            }// end while

            results.close();
            SessionLog.log("DQL query to fetch any containments for new WIP version closed ",
                    2, session, "ContentIn");

        } catch (Exception e) {
            // Any failure, including the inline-chunk rejection above, reaches the caller as a
            // DmRepositoryException whose message is logged at error level.
            throw new DmRepositoryException(
                    SessionLog.log(
                            "failed to get child containment for new WIP version due to error: "
                                    + e.getMessage(), -2, session,
                            "setBindingForChildren()"));
        } finally {
            DocbaseUtils.closeCollection(results);
        }

    }// end method

    /**
     * Gets the share id.
     * 
     * @param session
     *            the session
     * @param cmgId
     *            the cmg id
     * @param newObject
     *            the new object
     * @param existingId
     *            the existing id
     * @param allIdsInOperation
     *            the all ids in operation
     * @return the share id
     * @throws DmRepositoryException
     *             the dm repository exception
     * @throws DfException
     *             the df exception
     * @throws SessionException
     *             the session exception
     */
    private static String getShareId(ConcentraSession session, String cmgId,
            IDfSysObject newObject, String existingId, String allIdsInOperation)
            throws DmRepositoryException, DfException, SessionException {

        IDfId myId;

        // Returns the id of the version of chronicle existingId that should replace newObject, or
        // null when no version is usable. These first two checks refuse to replace an object by
        // its own id or by its own chronicle.
        if (existingId.equals(newObject.getObjectId().getId())) // should never happen
        {
            return null;
        }

        if (existingId.equals(newObject.getChronicleId().getId())) // should never happen
        {
            return null;
        }

        // When the chronicle id itself is one of the ids in this operation, it is returned
        // unchanged. The test is a substring search on the comma-separated list.
        if (allIdsInOperation.indexOf(existingId) > -1) {
            // already part of this operation
            return existingId;
        }

        // Next, the current version of the chronicle (without the (all) qualifier) is returned
        // when its id is among the operation's ids.
        myId = DocbaseUtils.getIdByQualification(session,
                "c_base_object where i_chronicle_id = '" + existingId + "'",
                "Looking for WIP match already referenced in the document.");

        if (allIdsInOperation.indexOf(myId.getId()) > -1) {
            return myId.getId();
        }

        // Otherwise an IR version in the same CMG is looked for, restricted to plain c_base_object
        // type and to a wf_id equal to the constant id string.
        myId = DocbaseUtils.getIdByQualification(session,
                "c_base_object (all) where i_chronicle_id = '" + existingId + "' and cmg_id = '"
                        + cmgId + "' and lifecycle_state = 'IR'  and wf_id = '"
                        + "0000000000000000" + "' and r_object_type = 'c_base_object' ",
                "Looking for IR match:");

        // Failing the IR lookup, a FINAL version is accepted when it is in the same CMG or in any
        // CMG whose private_document_flag is 0.
        if (myId.isNull()) {
            myId = DocbaseUtils
                    .getIdByQualification(
                            session,
                            "c_base_object (all) where i_chronicle_id = '"
                                    + existingId
                                    + "' and lifecycle_state = 'FINAL' and  (cmg_id =  '"
                                    + cmgId
                                    + "' or cmg_id in (select r_object_id from c_cmg where private_document_flag = 0)) ",
                            "Looking for FINAL match:");

        }

        // A null id from both lookups means the object cannot be bound to any version of that
        // chronicle.
        if (myId.isNull()) {
            // nothing can be done with this object.
            return null;
        }
        return myId.getId();

    }

    /**
     * Share object.
     * 
     * @param cSession
     *            the c session
     * @param parentId
     *            the parent id
     * @param flipFromObjectId
     *            the flip from object id
     * @param flipToObjectId
     *            the flip to object id
     * @return the boolean
     * @throws DmRepositoryException
     *             the dm repository exception
     * @throws DfException
     *             the df exception
     * @throws SessionException
     *             the session exception
     */
    public static boolean shareObject(ConcentraSession cSession, String parentId,
            String flipFromObjectId, String flipToObjectId) throws DmRepositoryException,
            DfException, SessionException {
        // Replaces each link from parentId to flipFromObjectId with a link to flipToObjectId. When
        // the contents differ it may copy the from object's content onto the to object, and it
        // destroys the from object once nothing references it. It returns false without changing
        // anything when two of the ids are equal, when the parent is IR or FINAL, or when the from
        // object is not linked under the parent.
        ConcentraSession session = cSession;
        // replaces the links of the parent to the "from" object by links to the "to" object

        IDfCollection qryResults = null;
        IDfCollection results = null;

        // The three ids must be pairwise distinct; each of these three checks covers one pair.
        if (flipFromObjectId.equals(flipToObjectId)) {
            SessionLog.log(
                    "shareObject usage ERROR: to and from are the same in shareobject. parentId:"
                            + parentId + " flipFromObjectId:" + flipFromObjectId
                            + " flipToObjectId:" + flipToObjectId, -2, session,
                    "ContentIn");
            return false;

        }
        if (flipFromObjectId.equals(parentId)) {
            SessionLog
                    .log(
                            "shareObject usage ERROR: from and parent are the same in shareobject. parentId:"
                                    + parentId + " flipFromObjectId:" + flipFromObjectId
                                    + " flipToObjectId:" + flipToObjectId, -2,
                            session, "ContentIn");
            return false;

        }
        if (flipToObjectId.equals(parentId)) {
            SessionLog
                    .log(
                            "shareObject usage ERROR: to and parent are the same in shareobject. parentId:"
                                    + parentId + " flipFromObjectId:" + flipFromObjectId
                                    + " flipToObjectId:" + flipToObjectId, -2,
                            session, "ContentIn");
            return false;

        }

        // The casts require both components to be documents and the parent a sysobject; any other
        // type raises a ClassCastException here, before anything is changed.
        IDfDocument toObject = (IDfDocument) session.getObject(new DfId(flipToObjectId));
        IDfDocument fromObject = (IDfDocument) session.getObject(new DfId(flipFromObjectId));
        IDfSysObject parentObject = (IDfSysObject) session.getObject(new DfId(parentId));
        // The parent's CMG is used below to decide whether a FINAL replacement is bound on IR.
        String cmgId = parentObject.getString("cmg_id");

        // never do anything to an IR or final parent

        if (parentObject.getString("lifecycle_state").equals("IR")
                || parentObject.getString("lifecycle_state").equals("FINAL")) {
            SessionLog.log(
                    "shareObject usage ERROR: Parent object is IR or FINAL so not doing anything. parentId:"
                            + parentId + " flipFromObjectId:" + flipFromObjectId
                            + " flipToObjectId:" + flipToObjectId, -2, session,
                    "ContentIn");
            return false;

        }
        SessionLog.log("Match found, Try to share: replace " + fromObject.getObjectId().getId()
                + " by the existing " + flipToObjectId, 2, session, "ContentIn");

        // Fetch all the parent containment IDs for the named link
        Vector existingFromLinks = DocbaseUtils.getVDocLinkInfo(session, parentObject, fromObject);
        // getVDocLinkInfo returns the parent's containments that point to the from object. A null
        // or empty result means there is nothing to replace.
        if (existingFromLinks == null || existingFromLinks.size() == 0) {
            SessionLog
                    .log(
                            "shareObject usage ERROR: The object to be replaced "
                                    + fromObject.getObjectId().getId()
                                    + " does not belong to a PARENT as a virtual document, so it can not be replaced by "
                                    + flipToObjectId, -2, session, "ContentIn");
            return false;

        }
        SessionLog.log("SHARING PROCESS STARTING FOR " + fromObject.getObjectName() + " "
                + fromObject.getObjectId().getId() + " to be replaced by existing "
                + flipToObjectId, 2, session, "ContentIn");

        SessionLog.log("buffer 1:" + session.getMessage(1), 2, session,
                "ContentIn");

        // unlink all the parents containments of the "from" doc.
        int linkCount = existingFromLinks.size();

        SessionLog.log("Link count to replace is :" + linkCount, 2, session,
                "ContentIn");

        // All old links are removed first and the parent is saved once. A failure in this block is
        // only logged, so the append loop below still runs with the link count taken earlier.
        try {
            Enumeration enumLinks = existingFromLinks.elements();
            while (enumLinks.hasMoreElements()) {

                DocbaseUtils.VDocInfo theLink = (DocbaseUtils.VDocInfo) enumLinks.nextElement();

                IDfId DfDmrContainmentId = new DfId(theLink.getLinkId());
                SessionLog.log("buffer 1.5: trying to remove from parent:"
                        + theLink.getParentId() + " the containment "
                        + theLink.getLinkId() + " to component : " + theLink.getComponentChronicleId()
                        + " current buffer is:" + session.getMessage(1), 2, session, "ContentIn");
                parentObject.removePart(DfDmrContainmentId, 0, false);
            }
            SessionLog.log("buffer 2:" + session.getMessage(1), 2, session, "ContentIn");
            parentObject.save();
            SessionLog.log("buffer 3:" + session.getMessage(1), 2, session,
                    "ContentIn");

        } catch (Exception e) {
            SessionLog.log("Error unlinking a child, maybe the child no longer exists.. parent: "
                    + parentId + "  buffer:" + session.getMessage(1) + " Exception:"
                    + e.getMessage() + " stack:" + StringOps.getStackTrace(e), -2,
                    session, "ContentIn");
        }

        // link the "to" object in place of each removed containment.

        for (int i = 0; i < linkCount; i++) {

            SessionLog.log("linking in :" + i + " out of " + linkCount, 2, session,
                    "ContentIn");

            // One new link is appended for each removed link, and each one copies the old link's
            // containment type and description, so the parent keeps the same number of references.
            DocbaseUtils.VDocInfo linkInfo = (DocbaseUtils.VDocInfo) existingFromLinks.get(i);

            // The binding label starts as the to object's lifecycle state. A FINAL c_base_object
            // from the parent's own CMG is bound on IR instead. Example: to object FINAL in CMG X
            // under a parent in X gives IR, while a parent in CMG Y keeps FINAL.
            String bindToLabel = toObject.getString("lifecycle_state");
            // a FINAL component of the same cmg is bound on IR
            if ("FINAL".equals(bindToLabel) && "c_base_object".equals(toObject.getString("r_object_type")) && cmgId.equals(toObject.getString("cmg_id") )) {
                bindToLabel = "IR";
            }
            if ("FINAL".equals(bindToLabel) && "c_base_object".equals(toObject.getString("r_object_type")) && "0000000000000000".equals(cmgId)) {
                bindToLabel = "FINAL";
            }
           
            SessionLog.log("About to append to parent: " + parentObject.getObjectName() + " ("
                    + parentObject.getObjectId().getId() + ") type:"
                    + parentObject.getString("r_object_type") + " cmg:" + cmgId
                    + " child: " + toObject.getObjectName() + " ("
                    + toObject.getObjectId().getId() + ") with binding label:" + bindToLabel
                    + " of type " + toObject.getString("r_object_type") + " in cmg:"
                    + toObject.getString("cmg_id"), 2, session, "ContentIn");

            // appendPart adds the to object as a new child with the chosen label and returns the
            // new containment id. That containment is reopened below to copy the old link's
            // attributes onto it.
            IDfId newContainmentId = parentObject.appendPart(toObject.getObjectId(), bindToLabel,
                    false, false, 0);

            SessionLog.log("buffer 4:" + session.getMessage(1), 2, session, "ContentIn");
            // The parent is saved after each append, before the new containment is fetched by its
            // returned id.
            parentObject.save();
            // now update this new containment with the values form the old one

            IDfContainment newContainment = (IDfContainment) session.getObject(newContainmentId);

            SessionLog.log("buffer 6:" + session.getMessage(1), 2, session, "ContentIn");

            // The contain type and description come from the removed link at the same position, so
            // the link order of existingFromLinks is kept.
            newContainment.setString("a_contain_type", linkInfo.getInternalContainType());
            newContainment.setString("a_contain_desc", linkInfo.getInternalContainDescription());

            newContainment.save();

            SessionLog.log("buffer10:" + session.getMessage(1), 2, session, "ContentIn");
        }

        // get rid of the from object.

        try {

            // Content copying is only considered when the content sizes differ; equal sizes are
            // treated as identical content and copying is skipped.
            if (fromObject.getContentSize() != toObject.getContentSize()) {
                SessionLog.log("Documents are DIFFERENT", 2, session, "ContentIn");

                // doIt stays true only when the to object is WIP, the from object is neither IR
                // nor FINAL, both have the same content type, and that type is xml.
                boolean doIt = true;

                if (toObject.getString("lifecycle_state").equals("WIP") == false) {
                    doIt = false;
                }

                if (fromObject.getString("lifecycle_state").equals("IR")
                        || fromObject.getString("lifecycle_state").equals("FINAL")) {

                    SessionLog
                            .log(
                                    "From object is not new, so don't do anything magic.",
                                    2, session, "ContentIn");
                    doIt = false;

                }

                if (toObject.getString("lifecycle_state").equals("IR")
                        || toObject.getString("lifecycle_state").equals("FINAL")) {

                    SessionLog
                            .log(
                                    "WIP NOT POSSIBLE, any changes will be discarded.",
                                    -2, session, "ContentIn");
                    doIt = false;

                }

                if (!toObject.getContentType().equals(fromObject.getContentType())) {

                    SessionLog
                            .log(
                                    "the objects are not of the same format.",
                                    -2, session, "ContentIn");
                    doIt = false;

                }

                if (!toObject.getContentType().equals("xml")) {

                    SessionLog
                            .log(
                                    "the objects are xml format.",
                                    -2, session, "ContentIn");
                    doIt = false;

                }

                // replace the content of the "to" object by the content of the "from" object,
                // dropping its renditions.
                if (doIt) {
                    SessionLog.log("Document content needs replacing", 2, session,
                            "ContentIn");
                    // checking if objects have renditions.
                    String dql = "select full_format from dmr_content where any parent_id = '"
                            + toObject.getObjectId().getId() + "' and any page = 0";
                    // Each rendition of the to object on page 0 whose format differs from its
                    // primary content type is removed before its content is replaced.
                    results = DocbaseUtils.executeQuery(session, dql,
                            0, "Get renditions for object");

                    if (results != null) {
                        while (results.next()) {
                            String fullFormat = results.getString("full_format");
                            if (!fullFormat.equals(toObject.getContentType())) {
                                toObject.removeRendition(fullFormat);
                            }
                        }

                        results.close();

                    } else {
                        results.close();
                        throw new DmRepositoryException(SessionLog.log(
                                "failed to get renditions for the objects", -2,
                                session, "shareObject()"));
                    }

                    // deleting the content of to Object

                    int count = toObject.getPageCount();
                    // Index 0 is removed as many times as the object had pages, which empties its
                    // content before the new pages are bound.
                    for (int i = 0; i < count; i++) {
                        toObject.removeContent(0);
                    }

                    // Content type and compound architecture are cleared and saved first. Then the
                    // from object's architecture, a_category and content type are set, and each of
                    // its pages is bound below.
                    toObject.setContentType(null);
                    toObject.setCompoundArchitecture(null);
                    toObject.save();
                    toObject.setCompoundArchitecture(fromObject.getCompoundArchitecture());
                    toObject.setString("a_category", fromObject.getString("a_category"));
                    toObject.setContentType(fromObject.getContentType());

                    // bind the pages of the from object
                    int nbPages = fromObject.getPageCount();
                    // Each page z of the from object is bound to page z of the to object, so the
                    // page count and order match the from object.
                    for (int z = 0; z < nbPages; z++) {
                        toObject.bindFile(z, fromObject.getObjectId(), z);
                    }
                    toObject.save();

                }

            } else {
                SessionLog.log("Documents are the same", 2, session,
                        "ContentIn");
            }

            // destroy the from object only if it is not in a collection and no longer referenced

            if ((fromObject.getId("col_id") == null) || (fromObject.getId("col_id").isNull())) {
                // make sure the vdoc containment table has no more references to this

                int result = 0;

                // The from object is only considered for deletion when it has no col_id. It is
                // destroyed, with all its versions, only when no containment anywhere still points
                // to its chronicle.
                String dql = "select count(*) as vdoc_link_count from dmr_containment where component_id = '"
                        + fromObject.getChronicleId().getId() + "'";

                qryResults = DocbaseUtils.executeQuery(session, dql, 0,
                        "check the temp checkin object has no more vdoc references:");

                if (qryResults != null) {
                    while (qryResults.next()) {
                        result =  qryResults.getInt("vdoc_link_count");
                        SessionLog.log("Vdoc Query found count " + result, 2,
                                session, "DocbaseUtils");
                    }
                    qryResults.close();
                } else {
                    qryResults.close();
                    throw new DmRepositoryException(SessionLog.log(
                            "failed to check if checkin object has no more VDoc references",
                            -2, session, "shareObject()"));
                }
                
                // A remaining reference count leaves the from object in place and logs the case at
                // error level.
                if (result == 0) {
                SessionLog.log("buffer11:" + session.getMessage(1) + " deleteing temp object "
                        + fromObject.getObjectId().getId() + " " + fromObject.getObjectName(),
                        2, session, "ContentIn");

                fromObject.destroyAllVersions();
                } else {
                   SessionLog.log("Odd the temp object is still referenced, was it added twice at different levels inthe same log, this is logged as an ERROR just to see if it occurs in acceptable conditions and not oherwise. " + fromObject.getObjectId().getId(), -2, session, "ContentIn");    
                }
            }

            // true means the links were moved, even when the content copy or the destruction of
            // the from object was skipped.
            return true;

        } finally {
            DocbaseUtils.closeCollection(qryResults);
            DocbaseUtils.closeCollection(results);

        }
    }

    /**
     * Easy share content s.
     * 
     * @param cSession
     *            the c session
     * @param parentId
     *            the parent id
     * @param newIds
     *            the new ids
     * @return the vector
     * @throws DmRepositoryException
     *             the dm repository exception
     * @throws DfException
     *             the df exception
     * @throws SessionException
     *             the session exception
     */
    private static Vector easyShareContents(ConcentraSession cSession, String parentId,
            String newIds) throws DmRepositoryException, DfException, SessionException {

        // feedback collects success messages returned to the caller. badFeedback collects
        // refusals; they are joined with commas and thrown as one exception only after every id
        // has been processed.
        Vector feedback = new Vector();
        Vector badFeedback = new Vector();
        StringTokenizer objectToken = new StringTokenizer(newIds, ",");
        
        IDfCollection qryResults = null;

        SessionLog.log("share contents for :" + parentId, 2, cSession, "ContentIn");
        IDfSysObject parentObject = null;
        parentObject = (IDfSysObject) cSession.getObject(new DfId(parentId));
        // The parent's CMG is used for every share lookup and for registering new components
        // below.
        String cmgId = parentObject.getString("cmg_id");

        while (objectToken.hasMoreTokens()) {
            String objectId = objectToken.nextToken();
            SessionLog.log("Post operation process of:" + objectId, 2, cSession,
                    "ContentIn");

            // The parent itself is never shared or registered by this loop; its child bindings are
            // fixed after the loop.
            if (objectId.equals(parentId)) {
                SessionLog.log("Skipping Post operation process of:" + objectId
                        + " it is the parent Id.", 2, cSession, "ContentIn");
                continue;
            }

            CBaseObject newBaseObject = null;
            IDfSysObject newObject = null;
            try {
                newObject = (IDfSysObject) cSession.getObject(new DfId(objectId));
            } catch (DfException e) {
                SessionLog.log("Invalid Object ID passed in... skipping. (DfException)",
                        2, cSession, "ContentIn");
            }

            // An id that cannot be loaded is logged and skipped, so one bad id does not stop the
            // others.
            if (newObject == null) {
                SessionLog.log("Skipping failed to create SysObject from ID: " + objectId,
                        2, cSession, "ContentIn");
                continue;
            }

            // is there an object with the same name that is already
            // being managed by concentra
            String replaceNewObjectByChronicleId = null;

            String replaceNewObjectByObjectId = null;
            boolean wantsToBeReplaced = false;
            boolean isAlreadyConcentraObject = false;

            // findExistingObjectByName returns the chronicle registered under the new object's
            // name. When that is the object's own chronicle, the object is already registered and
            // is reloaded later instead of being created as a new component.
            String chronicleIdRegisteredForNewName = ConcentraUtils.findExistingObjectByName(
                    cSession, newObject.getChronicleId().getId(), newObject.getObjectName());

            if (chronicleIdRegisteredForNewName == null) {
                isAlreadyConcentraObject = false;
            } else if (chronicleIdRegisteredForNewName.equals(newObject.getChronicleId().getId())) {
                isAlreadyConcentraObject = true;
            } else {
                isAlreadyConcentraObject = false;
            }

            // The subject holds a reuse name. For an inline chunk (original_filename INLINE) whose
            // reuse name differs from its own name, the object registered under the reuse name
            // becomes the replacement candidate.
            String reuseName = newObject.getSubject();

            if ((reuseName != null) && (reuseName.length() != 0)) {

                SessionLog.log("Subject(reuse.name) is SET: " + reuseName, 2,
                        cSession, "ContentIn");

                // an inline chunk with a reuse name is replaced by the object registered under that name

                if ("INLINE".equals(newObject.getString("original_filename"))) {

                    if (reuseName.equals(newObject.getObjectName())) {
                        SessionLog.log("The reuse name is itself so skip this malarky.",
                                2, cSession, "ContentIn");
                    } else {
                        SessionLog.log("And it is INLINE name:" + newObject.getObjectName()
                                + " reuse.name: " + reuseName, 2, cSession,
                                "ContentIn");

                        String potentialMatchId = ConcentraUtils.findExistingObjectByName(cSession,
                                newObject.getChronicleId().getId(), reuseName);

                        if (potentialMatchId != null) {

                            SessionLog.log("AND it exists, so try to use it" + potentialMatchId,
                                    2, cSession, "ContentIn");
                            replaceNewObjectByChronicleId = potentialMatchId;
                        }
                    }
                }
            } else {
                SessionLog.log("Subject(reuse.name) is NOT SET", 2, cSession,
                        "ContentIn");

            }

            // Without a reuse-name candidate, the object registered under the same name is the
            // candidate.
            if (replaceNewObjectByChronicleId == null && chronicleIdRegisteredForNewName != null) {

                SessionLog.log("AND it exists, so try to use it" + chronicleIdRegisteredForNewName,
                        2, cSession, "ContentIn");
                replaceNewObjectByChronicleId = chronicleIdRegisteredForNewName;

            }

            // only replace when the match belongs to another chronicle
            if (null != replaceNewObjectByChronicleId
                    && !replaceNewObjectByChronicleId.equals(newObject.getChronicleId().getId())) {
                // Replacement is wanted only when the candidate chronicle differs from the
                // object's own chronicle. Example: new object 'logo.gif' in chronicle A with
                // 'logo.gif' registered under chronicle B sets wantsToBeReplaced.
                wantsToBeReplaced = true;
            }

            if (wantsToBeReplaced) {
                // getShareId turns the candidate chronicle into a bindable version id, and newIds
                // lets it prefer versions that are part of this operation.
                replaceNewObjectByObjectId = getShareId(cSession, cmgId, newObject,
                        replaceNewObjectByChronicleId, newIds);

                if (replaceNewObjectByObjectId != null) {

                    // check to make sure that it is legal to share between the two objects

                    IDfSysObject replaceNewObjectByObject = (IDfSysObject) cSession
                            .getObject(new DfId(replaceNewObjectByObjectId));
                    // Each of the following checks cancels the replacement and adds a refusal to
                    // badFeedback: a different object type, an xml object against a non-xml one or
                    // the reverse, or differing application categories.
                    if (!newObject.getString("r_object_type").equals(
                            replaceNewObjectByObject.getString("r_object_type"))) {

                        SessionLog
                                .log(
                                        "Cross content class reuse is not possible. It is not possible to reference "
                                                + replaceNewObjectByObject
                                                        .getString("object_name")
                                                + " ( id:"
                                                + replaceNewObjectByObject
                                                        .getString("r_object_id") + ") of type "
                                                + replaceNewObjectByObject
                                                        .getString("r_object_type")
                                                + ". new temp comp is: "
                                                + newObject.getString("object_name") + " ( id:"
                                                + newObject.getString("r_object_id") + ")"
                                                + " is of type "
                                                + newObject.getString("r_object_type")
                                                + ", can not reuse the existing Concentra object .",
                                        -2, cSession, "ContentIn");

                        badFeedback
                                .add(SessionLog
                                        .log(
                                                "Cross content class reuse is not possible. It is not possible to reference "
                                                        + replaceNewObjectByObject
                                                                .getString("object_name")
                                                        + " ( id:"
                                                        + replaceNewObjectByObject
                                                                .getString("r_object_id")
                                                        + ") of type "
                                                        + replaceNewObjectByObject
                                                                .getString("r_object_type") + ".",
                                                -2, cSession, "ContentIn"));
                        replaceNewObjectByObjectId = null;

                    }
                    // The two format checks are one-sided, so only a change into or out of xml
                    // blocks reuse; two different non-xml formats pass.
                    if (newObject.getString("a_content_type").equals("xml")
                            && !replaceNewObjectByObject.getString("a_content_type")
                                    .equals("xml")) {

                        badFeedback
                                .add(SessionLog
                                        .log(
                                                "The component: "
                                                        + newObject.getString("object_name")
                                                        + " ( id:"
                                                        + newObject.getString("r_object_id")
                                                        + ") has a format of "
                                                        + newObject.getString("a_content_type")
                                                        + ", can not reuse the existing Concentra object "
                                                        + replaceNewObjectByObject
                                                                .getString("object_name")
                                                        + " ( id:"
                                                        + replaceNewObjectByObject
                                                                .getString("r_object_id")
                                                        + ") with format "
                                                        + replaceNewObjectByObject
                                                                .getString("a_content_type")
                                                        + " , the formats are not interchangable.",
                                                -2, cSession, "ContentIn"));

                        replaceNewObjectByObjectId = null;

                    }
                    if (!newObject.getString("a_content_type").equals("xml")
                            && replaceNewObjectByObject.getString("a_content_type")
                                    .equals("xml")) {

                        badFeedback
                                .add(SessionLog
                                        .log(
                                                "The component: "
                                                        + newObject.getString("object_name")
                                                        + " ( id:"
                                                        + newObject.getString("r_object_id")
                                                        + ") has a format of "
                                                        + newObject.getString("a_content_type")
                                                        + ", can not reuse the existing Concentra object "
                                                        + replaceNewObjectByObject
                                                                .getString("object_name")
                                                        + " ( id:"
                                                        + replaceNewObjectByObject
                                                                .getString("r_object_id")
                                                        + ") with format "
                                                        + replaceNewObjectByObject
                                                                .getString("a_content_type")
                                                        + " , the formats are not interchangable.",
                                                -2, cSession, "ContentIn"));

                        replaceNewObjectByObjectId = null;

                    }
                    // no reuse across different xml applications
                    if ( newObject.getString("a_category")!= null && newObject.getString("a_category").length() > 1 &&
                    	replaceNewObjectByObject.getString("a_category") != null && replaceNewObjectByObject.getString("a_category").length() > 1 &&
                     		(!newObject.getString("a_category").equals(replaceNewObjectByObject.getString("a_category"))))  {

                        // The categories are compared only when both are longer than one
                        // character, so a blank or one-character category on either side still
                        // allows reuse.
                        badFeedback
                                .add(SessionLog
                                        .log(
                                                "The component: "
                                                        + newObject.getString("object_name")
                                                        + " ( id:"
                                                        + newObject.getString("r_object_id")
                                                        + ") has an xml application set to  "
                                                        + newObject.getString("a_category")
                                                        + ", can not reuse the existing Concentra object "
                                                        + replaceNewObjectByObject
                                                                .getString("object_name")
                                                        + " ( id:"
                                                        + replaceNewObjectByObject
                                                                .getString("r_object_id")
                                                        + ") that has an xml application "
                                                        + replaceNewObjectByObject
                                                                .getString("a_category")
                                                        + " , cross content class reuse is not possible.",
                                                -2, cSession, "ContentIn"));

                        replaceNewObjectByObjectId = null;

                    }

                } else {
                    // no bindable version of the chronicle was found
                    SessionLog.log(
                            "But it is not possible to bind to it. The component: "
                                    + newObject.getString("object_name") + " ( id:"
                                    + newObject.getString("r_object_id")
                                    + ") can not bind to any version of chronicle Id: "
                                    + replaceNewObjectByChronicleId, 2, cSession,
                            "ContentIn");

                    // When no bindable version exists, the refusal text depends on the new
                    // object's type: c_library_doc, c_base_object, or any other type.
                    if ("c_library_doc".equals(newObject.getString("r_object_type"))) {
                        badFeedback
                                .add(SessionLog
                                        .log(
                                                "The component: "
                                                        + newObject.getString("object_name")
                                                        + " ( id:"
                                                        + newObject.getString("r_object_id")
                                                        + ") of type "
                                                        + newObject.getString("r_object_type")
                                                        + ", is not a component and to reuse a document from another content class it must exist and be FINAL.",
                                                -2, cSession, "ContentIn"));

                    } else if ("c_base_object".equals(newObject.getString("r_object_type"))) {
                        badFeedback
                                .add(SessionLog
                                        .log(
                                                "The component "
                                                        + newObject.getString("object_name")
                                                        + " that is trying to be referenced, can not be processed, it must be FINAL or IR in a public CMG to be reused. "
                                                        + "  (temp id:"
                                                        + newObject.getString("r_object_id")
                                                        + ", existing chronicle id:"
                                                        + replaceNewObjectByChronicleId + ")",
                                                -2, cSession, "ContentIn"));

                    } else {
                        badFeedback
                                .add(SessionLog
                                        .log(
                                                "Cross content class reuse is not possible for the component: "
                                                        + newObject.getString("object_name")
                                                        + " ( id:"
                                                        + newObject.getString("r_object_id")
                                                        + ") of type "
                                                        + newObject.getString("r_object_type")
                                                        + " .Please content support.",
                                                -2, cSession, "ContentIn"));

                    }

                }

            }

            if (wantsToBeReplaced && replaceNewObjectByObjectId == null) {
                // the object could not be replaced, so mark its content as invalid
                SessionLog.log("But it is not possible to bind to it.", 2, cSession,
                        "ContentIn");
                
                // A replacement that was wanted but is not possible leaves the new object in place
                // with content_valid_flag false.
                newObject.setBoolean("content_valid_flag", false);
                newObject.save();
            }

            // if it is still OK at this stage go ahead with the replace.

            if (replaceNewObjectByObjectId != null) {

                SessionLog.log("And it is possible to bind to it.", 2, cSession,
                        "ContentIn");

                // Fetch all the parent containment IDs of this object
                Vector existingFromLinks = DocbaseUtils.getVDocLinkInfo(cSession, newObject);
 
                // A null link list cancels the replacement and is replaced by an empty vector, so
                // the loop below has nothing to process.
                if (existingFromLinks == null) {
                        SessionLog
                                .log(
                                        "Arh, can not merge "
                                                + newObject.getString("r_object_id")
                                                + " into "
                                                + replaceNewObjectByObjectId
                                                + " as did does not have any parents!!!!",
                                        -1, cSession, "ContentIn");
                        replaceNewObjectByObjectId = null;
                        existingFromLinks = new Vector();
                }

                Enumeration enumLinks = existingFromLinks.elements();
                String thisComponentsUniqueParentIds = "";
                while (enumLinks.hasMoreElements()) {

                    DocbaseUtils.VDocInfo theLink = (DocbaseUtils.VDocInfo) enumLinks
                            .nextElement();

                    // Parent ids are deduplicated through a comma-joined string, and a fixed id
                    // string is excluded. Only parents that are themselves among the operation's
                    // ids are kept; other parents are only logged.
                    if (thisComponentsUniqueParentIds.indexOf(theLink.getParentId()) == -1
                            && !(theLink.getParentId().equals("0000000000000000"))) {

                        // only parents that are part of this operation are processed, each once
                        if (newIds.indexOf(theLink.getParentId()) > -1) {
                            thisComponentsUniqueParentIds = thisComponentsUniqueParentIds
                                    + theLink.getParentId() + ",";

                        } else {
                            SessionLog
                                    .log(
                                            "VERY ODD the parents of this component  are not part of this operation name:"
                                                    + newObject.getObjectName() + " id:"
                                                    + newObject.getObjectId() + " chron:"
                                                    + newObject.getChronicleId()
                                                    + " the odd parent:" + theLink.getParentId()
                                                    + " all ids in operation: " + newIds,
                                            2, cSession, "ContentIn");
                        }

                    }

                }

                StringTokenizer eachParent = new StringTokenizer(thisComponentsUniqueParentIds,
                        ",");

                String ObjectToshareName = newObject.getObjectName();
                boolean doneOk = false;
                // shareObject runs once for each kept parent, and any success sets doneOk. A
                // failure clears replaceNewObjectByObjectId, which sends the object down the
                // registration path below even when an earlier parent was shared.
                while (eachParent.hasMoreTokens()) {
                    String oneComponentsParentId = eachParent.nextToken();

                    if (oneComponentsParentId != null && !oneComponentsParentId.equals("")) {
                        if (shareObject(cSession, oneComponentsParentId, newObject
                                .getString("r_object_id"), replaceNewObjectByObjectId)) {
                            SessionLog.log("shared Object ok", 2, cSession,
                                    "ContentIn");
                            feedback.add("Shared existing content for " + ObjectToshareName);
                            doneOk = true;
                        } else {
                            SessionLog.log("share Object NOT ok for " + ObjectToshareName,
                                    -1, cSession, "ContentIn");
                            replaceNewObjectByObjectId = null;
                        }
                    }

                }
                // When no parent was shared, the object is registered as a component of its own
                // below.
                if (!doneOk) {
                    SessionLog.log(
                    		"Call DEV team: share did not occur so turn object into something acceptable for "
                                    + ObjectToshareName, -2, cSession, "ContentIn");
                    replaceNewObjectByObjectId = null;
                }
            }

            // null if the object was not shared: it is processed as a component of its own

			try {

                // Objects that were not shared are registered. An object that is already
                // registered is reloaded; any other object is converted to c_base_object if needed
                // and added as a new c_component in the parent's CMG.
                if (replaceNewObjectByObjectId == null) {
                                        	
                    if (isAlreadyConcentraObject) {
                        newBaseObject = CBaseObjectCreator.constructExistingCBaseObject(cSession,
                                objectId);
                    } else {
                    	
                        // turn the new object into a c_base_object

                        if (!"c_base_object".equals(newObject.getString("r_object_type"))) {

                            // The change-type query rewrites the stored object type, so the
                            // session cache is flushed and the object refetched afterwards, so
                            // that newObject reads the changed type.
                            String changeObjectTypeDQL = "Change "
                                    + newObject.getString("r_object_type")
                                    + " OBJECTS TO C_BASE_OBJECT where r_object_id = '"
                                    + newObject.getString("r_object_id") + "'";
                            
                            qryResults = DocbaseUtils.executeQuery(cSession, changeObjectTypeDQL,
                                    0,
                                    "Turn whatever it is into a component .n contentIn");

                            if (qryResults != null) {
                                while (qryResults.next()) {
                            	 	SessionLog.log("Moving object to be a component, does this really happen outside of dev ? see query above "
                                                + qryResults.getInt(qryResults.getAttr(0).getName()), 
                                                -2, cSession, "ContentIn");
                                	
                                }

                                qryResults.close();

                            } else {
                                qryResults.close();
                                throw new DmRepositoryException(SessionLog.log(
                                        "Failed to change the object's type due to error",
                                        -2, cSession, "easyShareContents()"));
                            }

                            // flushCache(true) and fetch(null) reload newObject from the
                            // repository before its type is read again below.
                            cSession.flushCache(true);
                            newObject.fetch(null);
                            SessionLog
                                    .log(
                                            "the new object is now of type : "
                                                    + newObject.getString("r_object_id")
                                                    + " is of type "
                                                    + newObject.getString("r_object_type"),
                                            2, cSession, "ContentIn");

                        }

                        if (!newObject.getString("r_object_type").equals("c_base_object")) {
                            SessionLog
                            .log(
                                    "ARGHHHH: the new object is now of type : "
                                            + newObject.getString("r_object_id") + " is of type "
                                            + newObject.getString("r_object_type")
                                            + " Call SUPPORT TO CALL DEV", -2,
                                    cSession, "ContentIn");

                        }

                        // The new c_component wraps the existing object id rather than creating
                        // fresh content, and it records the parent's CMG.
                        newBaseObject = CBaseObjectCreator.constructNewCBaseObject(cSession,
                                "c_component");

                        newBaseObject.addNewComponent(objectId, cmgId, null);

                    }

                    // Only WIP components are stamped and rebound. An inline chunk gets its own
                    // name as subject, which is its reuse name; then the content update date and
                    // user are set and saved.
                    if ("WIP".equals(newBaseObject.getLifecycleState())) {

                        if ("INLINE".equals(newObject.getString("original_filename"))) {
                            newObject.setSubject(newObject.getObjectName());
                        }

                        newBaseObject.setContentUpdateDate(new Date());
                        newBaseObject.setContentUpdateUser(cSession.getLoginUserName());

                        newBaseObject.save();

                        // The links that point to this chronicle are bound first, then the
                        // object's own unbound child links, with newIds used to recognise WIP
                        // parts that belong to this operation.
                        setBindingForParents(cSession, newObject.getChronicleId().getId());
                        setBindingForChildren(cSession, newObject.getObjectId().getId(), cmgId,
                                newIds);

                    } else {
                        SessionLog.log("Non WIP object is in the document, skipping",
                                2, cSession, "ContentIn");
                    }

                }
            } finally {
                DocbaseUtils.closeCollection(qryResults);
            }

        }

        // fix the parent binding.

        setBindingForChildren(cSession, parentId, cmgId, newIds);

        // By this point the parent's own unbound child links have been resolved. The collected
        // refusals are then thrown together, so shares and registrations made earlier in the loop
        // stay saved even when the method throws.
        if (badFeedback.size() > 0) {

            throw new DmRepositoryException(StringOps.stringArrayToString(StringOps
                    .vectorToStringArray(badFeedback), ","));

        }
 
        return feedback;
    }

    /**
     * Execute operation.
     * 
     * @param session
     *            the session
     * @param theContentOperation
     *            the the content operation
     * @throws DmRepositoryException
     *             the dm repository exception
     * @throws DfException
     *             the df exception
     */
    private static void executeOperation(ConcentraSession session,
            IDfOperation theContentOperation) throws DmRepositoryException, DfException {
        // Runs a DFC import or checkin operation. When execute returns false or throws, the
        // operation is aborted, partial results are cleaned up node by node, and a
        // DmRepositoryException is thrown at the end.
        IDfList nodelist = null;
        boolean flag = false;
        SessionLog.log("All ids in operation before execution: "
                + getOperationResultIds(session, theContentOperation.getNodes()), 2, session,
                "ContentIn");
            
        if (theContentOperation instanceof IDfImportOperation) {
            try {
                flag = theContentOperation.execute();
            } catch (Exception e) {

                SessionLog.log("import Operation CRASHED buffer:" + session.getMessage(1)
                        + " Exception:" + e.getMessage() + " stack:" + StringOps.getStackTrace(e),
                        -1, session, "ContentIn");
                // An exception from execute is recorded on the operation through logError with
                // code 9999 and then treated like a false result.
                theContentOperation.logError(new DfOperationError(null, null, 9999,
                        "operation CRASHED with " + e.getMessage(), new DfException(e.getMessage())));

                flag = false;
            }

            nodelist = theContentOperation.getNodes();
            if (!flag) {
                theContentOperation.abort();
                SessionLog.log("Import Operation Aborted", -2, session,
                        "ContentIn");

                // For an aborted import, each node that already created a new object has that
                // object destroyed.
                for (int i = 0; i < nodelist.getCount(); i++) {
                    IDfOperationNode myNode = (IDfOperationNode) nodelist.get(i);
                    if (!((IDfImportNode) myNode).getNewObjectId().isNull()) {

                        SessionLog.log("Import destroy of : "
                                + ((IDfImportNode) myNode).getNewObject().getObjectName(),
                                -2, session, "ContentIn");
                        ((IDfImportNode) myNode).getNewObject().destroy();
                    }

                }
               
            } else {

                SessionLog.log("DFC Import operation completed with no screams.", 2, session,
                        "ContentIn");
            }
        } else {
            try {
                flag = theContentOperation.execute();
            } catch (Exception e) {

                SessionLog.log("checkin Operation CRASHED buffer:" + session.getMessage(1)
                        + " Exception:" + e.getMessage() + " stack:" + StringOps.getStackTrace(e),
                        -1, session, "ContentIn");
                theContentOperation.logError(new DfOperationError(null, null, 9999,
                        "operation CRASHED with " + e.getMessage(), new DfException(e.getMessage())));

                flag = false;

            }

            nodelist = theContentOperation.getNodes();

            if (!flag) {
                theContentOperation.abort();

                SessionLog.log("Checkin Aborted", -1, session, "ContentIn");

                // release the locks taken on the nodes of the operation
                for (int i = 0; i < nodelist.getCount(); i++) {
                    // For an aborted checkin, each existing node object that is still checked out
                    // is released only when the current user holds the lock.
                    IDfOperationNode myNode = (IDfOperationNode) nodelist.get(i);

                    if (!(((IDfCheckinNode) myNode).getObjectId()).isNull()) {
                        if (((IDfCheckinNode) myNode).getObject().isCheckedOut()) {
                            SessionLog.log("Object, cancel checkout of : "
                                    + ((IDfCheckinNode) myNode).getObject().getObjectName(),
                                    -1, session, "ContentIn");
                            // A lock held by another user is left in place and only logged at
                            // error level.
                            if (((IDfCheckinNode) myNode).getObject().getLockOwner().equals(
                                    session.getLoginUserName())) {
                                ((IDfCheckinNode) myNode).getObject().cancelCheckout();
                            } else {
                                SessionLog.log("Cancel checkout failed for object: "
                                        + ((IDfCheckinNode) myNode).getObject().getObjectName()
                                        + ". It is locked by "
                                        + ((IDfCheckinNode) myNode).getObject().getLockOwner(),
                                        -2, session, "ContentIn");
                            }

                        } else {
                            SessionLog.log("Object, is not checked out : "
                                    + ((IDfCheckinNode) myNode).getObject().getObjectName(),
                                    -1, session, "ContentIn");

                        }

                        // A non-virtual node object that is not a plain c_base_object and has an
                        // a_category of two or more characters gets its category cleared and
                        // saved.
                        if ( ! ((IDfCheckinNode) myNode).getObject().isVirtualDocument()) {
                            IDfSysObject idfsysobject = ((IDfCheckinNode) myNode).getObject();

                            // a non virtual object that is not a c_base_object keeps no xml category
                            if (idfsysobject.getString("a_category") != null
                                && idfsysobject.getString("a_category").length() >= 2
                                && !"c_base_object".equals(idfsysobject.getString("r_object_type"))) {
                                
                                SessionLog.log("The node has a category but is not virtual, so resetting it.", -2, session,
                                        "ContentIn");  
                                idfsysobject.setString("a_category", null);
                                idfsysobject.save();
                                
                            }

                        }

                    } else if (((IDfCheckinNode) myNode).getNewObjectId() != null
                            && !((IDfCheckinNode) myNode).getNewObjectId().isNull()) {

                        // A node that has only a new object id is looked up as a c_base_object
                        // across all versions, and its checkout is cancelled under the same
                        // lock-owner rule.
                        IDfSysObject idfsysobject = (IDfSysObject) DocbaseUtils
                                .getObjectByQualification(session,
                                        "c_base_object (all) where r_object_id ='"
                                                + ((IDfCheckinNode) myNode).getNewObjectId()
                                                + "'  ",
                                        "Get the object in the checkin node");

                        if (idfsysobject == null) {
                            SessionLog.log("checkin node has no object id or new objectid. ???",
                                    -2, session, "ContentIn");
                        } else if (idfsysobject.isCheckedOut()) {
                            SessionLog.log("New Object, cancel checkout : "
                                    + idfsysobject.getObjectName(), -1, session,
                                    "ContentIn");
                            if (idfsysobject.getLockOwner().equals(session.getLoginUserName())) {
                                idfsysobject.cancelCheckout();
                            } else {
                                SessionLog.log("Cancel checkout failed for object: "
                                        + idfsysobject.getObjectName() + ". It is locked by "
                                        + idfsysobject.getLockOwner(), -2, session,
                                        "ContentIn");
                            }

                        } else {
                            SessionLog.log("New Object, is not checked out "
                                    + idfsysobject.getObjectName(), -1, session,
                                    "ContentIn");
                        }

                    } else {
                        SessionLog.log("and NEW objectId is null", 2, session,
                                "ContentIn");
                    }

                }// end for

            } else {

                SessionLog.log("DFC Checkin operation completed with no screams.", 2, session,
                        "ContentIn");
            }
        }
        // A failed import or checkin always ends with this exception, after the cleanup above.
        if (!flag) {
            throw new DmRepositoryException(SessionLog.log(
                    "Failed to execute the content operation requested.", -2,
                    session, "ContentIn"));
        }
    }

    /**
     * Handle import ids.
     * 
     * @param cSession
     *            the c session
     * @param parentId
     *            the parent id
     * @param newIds
     *            the new ids
     * @param globalChangeComment
     *            the global change comment
     * @throws DmRepositoryException
     *             the dm repository exception
     * @throws DfException
     *             the df exception
     * @throws SessionException
     *             the session exception
     */
    private static void handleImportIds(ConcentraSession cSession, String parentId, String newIds,
            String globalChangeComment) throws DmRepositoryException, DfException,
            SessionException {
        // For an import, each resulting object is linked as a WIP-bound child of the parent, an
        // empty original_filename is filled with the object name, and an OBJCHECKIN event is
        // recorded for each object.
        ConcentraSession session = cSession;
        StringTokenizer objectToken = new StringTokenizer(newIds, ",");

        SessionLog.log("Handle import Ids contents parent object :" + parentId, 2,
                session, "ContentIn");

        IDfSysObject parentObject = null;

        parentObject = (IDfSysObject) session.getObject(new DfId(parentId));

        while (objectToken.hasMoreTokens()) {
            String objectId = objectToken.nextToken();
            SessionLog.log("Handle Import operation process of id:" + objectId, 2,
                    session, "ContentIn");

            IDfSysObject newObject = null;
            try {
                newObject = (IDfSysObject) session.getObject(new DfId(objectId));
            } catch (DfException e) {
                SessionLog.log("Invalid Object ID passed in... skipping. (DfException)",
                        2, session, "ContentIn");
            }
            if (newObject == null) {
                SessionLog.log("Skipping failed to create SysObject from ID: " + objectId,
                        2, session, "ContentIn");
                continue;
            }

            SessionLog.log("Now need to link the new content as component of " + parentId,
                    2, session, "ContentIn");

            // appendPart with label WIP binds the new attachment to its WIP version, and the
            // parent is saved after each append.
            parentObject.appendPart(newObject.getObjectId(), "WIP", false, false, 0);

            parentObject.save();

            // original_filename is set only when the attribute exists and is null or empty; any
            // existing value is kept.
            if (newObject.hasAttr("original_filename")) {
                if ((newObject.getString("original_filename") == null)
                        || ("".equals(newObject.getString("original_filename")))) {
                    newObject.setString("original_filename", newObject.getObjectName());
                }
            }
            
            newObject.save();

            // The event records chronicle, object id, name, implicit version label and the change
            // comment passed in by the caller.
            EventLog.insert(cSession, newObject.getChronicleId().getId(), newObject.getObjectId()
                    .getId(), newObject.getObjectName(), newObject.getVersionLabels()
                    .getImplicitVersionLabel(), "OBJCHECKIN", "New content checked-in",
                    globalChangeComment, null);

        }

    }

    /**
     * Handle checkin ids.
     * 
     * @param cSession
     *            the c session
     * @param parentId
     *            the parent id
     * @param newIds
     *            the new ids
     * @param globalChangeComment
     *            the global change comment
     * @param addContentAuthor
     *            the add content author
     * @param doLtRequestFlag
     *            the do lt request flag
     * @param contentVector
     *            the content vector
     * @throws DmRepositoryException
     *             the dm repository exception
     * @throws DfException
     *             the df exception
     * @throws SessionException
     *             the session exception
     * @throws ValidationException
     *             the validation exception
     */
    private static void handleCheckinIds(ConcentraSession cSession, String parentId, String newIds,
            String globalChangeComment, boolean addContentAuthor, boolean doLtRequestFlag,
            Vector contentVector) throws DmRepositoryException, DfException, SessionException,
            ValidationException {
        // For a checkin, stamps each resulting object, saves it and records an OBJCHECKIN event.
        // Objects that have a col_id also get author, LT flag and property auditing through their
        // base object.
        ConcentraSession session = cSession;
        StringTokenizer objectToken = new StringTokenizer(newIds, ",");

        SessionLog.log("Handle checkin Ids contents parent object :" + parentId, 2,
                session, "ContentIn");
        while (objectToken.hasMoreTokens()) {
            String objectId = objectToken.nextToken();
            SessionLog.log("Handle checkin operation process of id:" + objectId, 2,
                    session, "ContentIn");

            IDfSysObject newObject = null;
            try {
                newObject = (IDfSysObject) session.getObject(new DfId(objectId));
                // IR or FINAL versions are not processed
                if (newObject.hasAttr("lifecycle_state") &&
                        ("IR".equals(newObject.getString("lifecycle_state")) || 
                        "FINAL".equals(newObject.getString("lifecycle_state" )))) {
                        // IR and FINAL objects in the id list are skipped, because only WIP
                        // content is stamped here.
                        SessionLog.log("Object passed into handlecheckinIds is IR or FINAL id:" + objectId + ", it must come from the doc structure, any harm ? skipping", -1, session, "ContentIn");
                        continue;
                    }
            } catch (DfException e) {
                SessionLog.log("Invalid Object ID passed in... skipping. (DfException)",
                        2, session, "ContentIn");
            }
            if (newObject == null) {
                SessionLog.log("Skipping failed to create SysObject from ID: " + objectId,
                        2, session, "ContentIn");
                continue;
            }
            
            SessionLog.log("proess step 0 for : " + objectId, 2, session, "ContentIn");

            // objects coming from the import queue lose their import origin
            if (newObject.hasAttr("original_system") && "Import Queue".equals(newObject.getString("original_system"))) {
                // Objects coming from the import queue lose both origin fields, so
                // setOriginalFileNameIfNeeded derives a new original_filename for them.
                newObject.setString("original_system", "");
                newObject.setString("original_filename", "");   
            }           
            
            // contentVector is the implicatedObjects list built before the operation; its file
            // path for this id is preferred as the original file name.
            setOriginalFileNameIfNeeded(session, newObject, contentVector);

            SessionLog.log("process step 1 for : " + objectId, 2, session, "ContentIn");
            String changes = "";
            // changes records that the LT flag was turned on and is passed to saveProperties below
            // as the change description.
            if (doLtRequestFlag == true) {

                if (newObject.getBoolean("do_lt_request_flag") != true) {
                    changes = changes + " Set the LT processing flag;";
                    newObject.setBoolean("do_lt_request_flag", true);
                }
            }
            SessionLog.log("process step 2 for : " + objectId, 2, session, "ContentIn");
           
            newObject.save();

            EventLog.insert(cSession, newObject.getChronicleId().getId(), newObject.getObjectId()
                    .getId(), newObject.getObjectName(), newObject.getVersionLabels()
                    .getImplicitVersionLabel(), "OBJCHECKIN", "New content checked-in",
                    globalChangeComment, null);
 
            // Only objects whose col_id holds an object id are loaded as base objects for author,
            // LT flag and property auditing.
            if (newObject.hasAttr("col_id") && newObject.getId("col_id").isObjectId()) {
            	
                CBaseObject baseObject;
                baseObject = CBaseObjectCreator.constructExistingCBaseObject(cSession, objectId);
                SessionLog.log("process step 4 for : " + objectId, 2, session, "ContentIn");  
              
                // add the current user to the authors of the document
                if (addContentAuthor) {

                    // The current user is appended to the authors of a CDocument only when not
                    // already listed, so repeated checkins add no duplicates.
                    if (baseObject instanceof CDocument) {
                        CDocument cDocument = (CDocument) baseObject;
                        if (!StringOps.inArray(cDocument.getAuthors(), session.getLoginUserName())) {

                            cDocument.setAuthors(StringOps.appendToArray(cDocument.getAuthors(),
                                    session.getLoginUserName()));

                        }
                    }
                }

                if (doLtRequestFlag == true && baseObject instanceof CDocument) {
                    ((CDocument) baseObject).setDoLtRequestFlag(true);
                }
                
                Enumeration enumContentVector = contentVector.elements();

                boolean doneSet = false;
                while (enumContentVector.hasMoreElements()) {

                    // Items carry the titles and description captured before execution, and they
                    // are matched to this object by id.
                    ContentListItem myItem = (ContentListItem) enumContentVector.nextElement();

                    if (myItem.getObjectId().equals(objectId)) {
                        String newValue = baseObject.getFullTitle();
                        baseObject.setFullTitle(myItem.getFullTitle());
                        baseObject.setFullTitle(newValue);

                        if (baseObject instanceof CDocument) {
                            CDocument cDocument = (CDocument) baseObject;
                            newValue = cDocument.getDescription();
                            cDocument.setDescription(myItem.getDescription());
                            cDocument.setDescription(newValue);
                        }
                        if (baseObject instanceof CSupportDoc) {
                            CSupportDoc cDocument = (CSupportDoc) baseObject;
                            newValue = cDocument.getShortTitle();
                            cDocument.setShortTitle(myItem.getShortTitle());
                            cDocument.setShortTitle(newValue);
                        }
                    }
                    doneSet = true;
                }
                if (!doneSet) {
                    SessionLog.log(
                            "Failed to find match and therefore audit properties changes during checkin :" + session
                                    .getMessage(1), -2, session, "ContentIn");
                }

                // saveProperties stores the base object's changes under the OBJCHECKIN action
                // together with the changes text built above.
                baseObject.saveProperties("OBJCHECKIN", changes);
                SessionLog.log("After Doc SAVE :" + session
                        .getMessage(1), 2, session, "ContentIn");     

            }

        }
    }

    /**
     * Sets the original file name if needed.
     * 
     * @param session
     *            the session
     * @param newObject
     *            the new object
     * @param contentVector
     *            the content vector
     * @throws DfException
     *             the df exception
     * @throws DmRepositoryException
     *             the dm repository exception
     */
    private static void setOriginalFileNameIfNeeded(ConcentraSession session,
            IDfSysObject newObject, Vector contentVector) throws DfException,
            DmRepositoryException {
        IDfCollection result = null;
        try {

            // Fills original_filename only when it is null, empty, a single space, or starts with
            // FAILED; any other value is kept unchanged.
            if (newObject.hasAttr("original_filename")) {
                if ((newObject.getString("original_filename") == null)
                        || ("".equals(newObject.getString("original_filename")))
                        || (" ".equals(newObject.getString("original_filename")))
                        || (newObject.getString("original_filename").startsWith("FAILED"))) {

                    // take the file path of the matching content item, if any

                    Enumeration enumContentVector = contentVector.elements();
                    // The file path recorded in contentVector for the same object id is tried
                    // first; when several items match, the last one wins.
                    String original_filename = "";

                    while (enumContentVector.hasMoreElements()) {

                        ContentListItem myItem = (ContentListItem) enumContentVector
                                .nextElement();
                        if (myItem.getObjectId().equals(newObject.getString("r_object_id"))) {
                            original_filename = myItem.getSetFilePath();
                        }

                    }

                    // if it is not set by the local path
                    // try to ascertain whether it is an inline chunk or not
                    // and if it is set the filename to this, otherwise just take the name.
                    if ("".equals(original_filename)) {
                        // When no path was recorded, the name becomes INLINE if any containment
                        // marks the object's chronicle as an INLINE_ENTITY.
                        String dql = "select count(*) as nb from dmr_containment where component_id='"
                                + newObject.getChronicleId()
                                + "' and  a_contain_type = 'INLINE_ENTITY' ";
                        result = DocbaseUtils.executeQuery(session, dql,
                                0, "check if the object is INLINE");
                        if (result != null) {
                            if (result.next()) {
                                try {
                                    if (result.getInt("nb") > 0) {
                                        // inline object
                                        original_filename = "INLINE";
                                    }
                                } catch (java.lang.NumberFormatException e) {
                                    SessionLog
                                            .log(
                                                    "Error in handlecheckinIds(): A number format exception occurred WHY ?",
                                                    -2, session, "ContentIn");
                                }
                            }
                        } else {

                            throw new DmRepositoryException(SessionLog.log(
                                    "Failed to check if the object has XML Chunk", -2,
                                    session, "setOriginalFileNameIfNeeded()"));
                        }
                        result.close();
                    }

                    // The object name is the last fallback.
                    if ("".equals(original_filename)) {
                        original_filename = newObject.getObjectName();
                    }

                    if (!"INLINE".equals(original_filename)) {

                        // Directory parts are stripped for both separator styles whenever the
                        // separator is past position 0. Example: 'C:\work\logo' becomes 'logo',
                        // and 'a/b/c.xml' becomes 'c.xml'.
                        if (original_filename.lastIndexOf("\\") > 0) {
                            original_filename = original_filename.substring(original_filename
                                    .lastIndexOf("\\") + 1);
                        }

                        if (original_filename.lastIndexOf("/") > 0) {
                            original_filename = original_filename.substring(original_filename
                                    .lastIndexOf("/") + 1);
                        }

                        // A name without any dot gets the DOS extension of the object's format.
                        // Example: 'logo' for a format whose DOS extension is gif becomes
                        // 'logo.gif'.
                        if (original_filename.lastIndexOf(".") < 0) {
                            original_filename = original_filename + '.'
                                    + newObject.getFormat().getDOSExtension();
                        }
                    }
                    // The value is only set here; the callers save the object afterwards.
                    newObject.setString("original_filename", original_filename);
                }
            } else {
              SessionLog
                    .log(
                            "does not have original_filename : " + newObject.getObjectId(),
                            -2, session, "ContentIn");
            }
        } finally {
            DocbaseUtils.closeCollection(result);
        }
    }

    /**
     * Sets the content validity flag.
     * 
     * @param session
     *            the session
     * @param newIds
     *            the new ids
     * @param flag
     *            the flag
     * @throws DmRepositoryException
     *             the dm repository exception
     * @throws DfException
     *             the df exception
     * @throws SessionException
     *             the session exception
     */
    private static void setContentValidityFlag(ConcentraSession session, String newIds,
            boolean flag) throws DmRepositoryException, DfException, SessionException {

        // Sets content_valid_flag on each listed object that is WIP or has no lifecycle state and
        // is owned by the current user; other objects are left untouched.
        StringTokenizer objectToken = new StringTokenizer(newIds, ",");

        while (objectToken.hasMoreTokens()) {
            String objectId = objectToken.nextToken();
            SessionLog.log("processing object " + objectId
                    + " to set the content valid flag to " + flag, 2, session,
                    "ContentIn");

            IDfSysObject newObject = null;
            try {
                newObject = (IDfSysObject) session.getObject(new DfId(objectId));
            } catch (DfException e) {
                SessionLog.log("Invalid Object ID passed in... skipping. (DfException)",
                        2, session, "ContentIn");
            }

            if (newObject != null) {
                // only WIP (or not yet assigned) objects owned by the current user are updated
                String docState = newObject.getString("lifecycle_state");
                // A null or empty lifecycle state counts as a new, unregistered object and is
                // treated like WIP.
                if ((docState == null) || (docState.length() == 0) || (docState.equals("WIP"))) {

                    if ((newObject.getString("owner_name")).equals(session.getLoginUserName())) {

                        String objectType = newObject.getString("r_object_type");
                        boolean validFlag;

                        // Marketing, solution spec and standard marketing documents take the flag
                        // as passed, and content feedback documents are always valid.
                        if ("c_marketing_doc".equals(objectType)
                                || "c_solution_spec_doc".equals(objectType)) {
                            if (!flag && newObject.getContentSize() == 0) {
                                newObject.getBoolean("content_valid_flag");
                            }
                            validFlag = flag;

                        } else if ("c_standard_marketing_doc".equals(objectType)) {
                            validFlag = flag;
                        } else if ("c_content_feedback_doc".equals(objectType)) {
                            // content feedback docs are always valid
                            validFlag = true;
                        }

                        // all other types need content to be valid
                        else {
                            // Every other type needs content to be valid. Example: flag true with
                            // content size 0 gives false, and flag false always gives false.
                            validFlag = (flag && (newObject.getContentSize() > 0));
                        }

                        SessionLog.log("TEST flag: " + flag + " validFlag:" + validFlag + " type:"
                                + newObject.getString("r_object_type") + " len:"
                                + newIds.length() + " .", 2, session, "ContentIn");
                        newObject.setBoolean("content_valid_flag", validFlag);
                        if (newObject.hasAttr("content_update_user")) {
                            newObject.setString("content_update_user", session.getLoginUserName());
                        }
                        if (newObject.hasAttr("content_update_date")) {
                            newObject.setTime("content_update_date", DocbaseUtils
                                    .getCurrentDfTime());
                        }
                        // An invalid object whose content type ImageUtils can preview has its
                        // pixel height, width and resolution reset to -1.
                        if (!validFlag && ImageUtils.CanPreviewMedia(newObject.getString("a_content_type"))) {
                            newObject.setString("pixel_height", "-1");
                            newObject.setString("pixel_width", "-1");
                            newObject.setString("dpi_resolution", "-1");
                        }

                        newObject.save();
                        SessionLog.log("content_valid_flag is set to " + validFlag
                                + " for " + newObject.getObjectId(), 2, session,
                                    "ContentIn");
                    }
                }
            }

        }// end while

    }

    /**
     * Gets the operating result ids.
     * 
     * @param session
     *            the session
     * @param nodelist
     *            the nodelist
     * @return the operating result ids
     * @throws DmRepositoryException
     *             the dm repository exception
     */
    private static String getOperationResultIds(ConcentraSession session, IDfList nodelist)
            throws DmRepositoryException {

        // Collects the new and existing object id of every node as a comma-terminated list, then
        // removes duplicates, the all-zero id, folder objects and ids that cannot be loaded.
        // Example: nodes giving 'A,B,A,' result in 'A,B,'.
        String operationResultIds = "";
        try {
            // A null node list gives an empty string instead of an exception.
            if (nodelist == null) {
                SessionLog.log(
                        "*******************ARHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHh getOperationResultIds node list is null: "
                                + session.getMessage(1), -1, session, "ContentIn");
                return "";
            }
            for (int i = 0; i < nodelist.getCount(); i++) {
                IDfOperationNode myNode = (IDfOperationNode) nodelist.get(i);

                // Each import or checkin node contributes two ids, the new object id and the
                // existing object id, in that order.
                if (myNode instanceof IDfImportNode) {
                    operationResultIds = operationResultIds
                            + ((IDfImportNode) myNode).getNewObjectId().toString() + ",";
                    operationResultIds = operationResultIds
                            + ((IDfImportNode) myNode).getObjectId().toString() + ",";
                } else if (myNode instanceof IDfCheckinNode) {
                    operationResultIds = operationResultIds
                            + ((IDfCheckinNode) myNode).getNewObjectId().toString() + ",";
                    operationResultIds = operationResultIds
                            + ((IDfCheckinNode) myNode).getObjectId().toString() + ",";
                } else {
                    // Any other node type aborts the collection with a DmRepositoryException.
                    throw new DmRepositoryException(SessionLog.log(
                            "ERROR operation returned an un expected node " + myNode.toString(),
                            -2, session, "ContentIn"));
                }
            }
        } catch (DfException e) {
            throw new DmRepositoryException(SessionLog.log(
                    "ERROR in getOperationResultIds failed to get result Ids", -2,
                    session, "ContentIn"));
        }

        // drop duplicates, null ids, folders and ids that no longer exist

        String newIds = operationResultIds;
        operationResultIds = "";
        StringTokenizer objectToken = new StringTokenizer(newIds, ",");

        while (objectToken.hasMoreTokens()) {
            String objectId = objectToken.nextToken();

            // A repeated id is detected by a substring search on the list built so far.
            if ((operationResultIds.indexOf(objectId) == -1)
                    && (!objectId.equals("0000000000000000"))) {
                IDfSysObject newObject = null;
                try {
                    newObject = (IDfSysObject) session.getObject(new DfId(objectId));
                    // Folder objects are dropped, so the id list holds only content objects.
                    if (!"dm_folder".equals(newObject.getString("r_object_type"))) {
                        operationResultIds = operationResultIds + objectId + ",";
                    }
                } catch (DfException e) {
                    SessionLog.log("getOperationResultIds node list no longer exists: " + objectId,
                            2, session, "ContentIn");
                    continue;
                }
            } else {
                if (objectId.equals("0000000000000000")) {
                    continue;
                }
                SessionLog.log("getOperationResultIds node list is duplicated: " + objectId,
                        2, session, "ContentIn");
            }

        }

        return operationResultIds;
    }

    /**
     * Sets the wrapper format.
     * 
     * @param session
     *            the session
     * @param parentId
     *            the parent id
     * @param allIds
     *            the all ids
     * @throws DfException
     *             the df exception
     * @throws DmRepositoryException
     *             the dm repository exception
     */
    private static void setWrapperFormat(ConcentraSession session, String parentId, String allIds)
            throws DfException, DmRepositoryException {
        // Writes the format name of each listed object other than the parent into the parent's
        // wrapped_component_format, saving the parent after each one; with several objects, the
        // last one loaded wins.
        IDfSysObject wrapperObject = null;

        try {

            wrapperObject = (IDfSysObject) session.getObject(new DfId(parentId));

        } catch (DfException e) {
            SessionLog.log("Invalid Object ID passed in... skipping. (DfException)",
                    2, session, "ContentIn");
            return;
        }

        if (wrapperObject == null) {
            return;
        }
        StringTokenizer objectToken = new StringTokenizer(allIds, ",");

        while (objectToken.hasMoreTokens()) {
            String objectId = objectToken.nextToken();

            // The parent is skipped so that it never records its own format as the wrapped format.
            if (objectId.equals(parentId) != true) {

                SessionLog.log("Setting wrapper format for parent: " + parentId
                        + " to wrapped component " + objectId, 2, session,
                        "ContentIn");

                IDfSysObject newObject = null;
                try {
                    newObject = (IDfSysObject) session.getObject(new DfId(objectId));
                } catch (DfException e) {
                    SessionLog.log(
                            "Invalid Object ID passed in... skipping. (maybe has been merged)(DfException)",
                            2, session, "ContentIn");
                    continue;
                }
                if (newObject == null) {
                    continue;
                }

                if (wrapperObject.hasAttr("wrapped_component_format")) {

                    // The attribute is only written when the wrapper type defines it; the save
                    // below runs either way.
                    wrapperObject.setString("wrapped_component_format", newObject.getFormat().getName());
                }
                
                wrapperObject.save();

            }

        }

    }

    /**
     * Update wrappers for ids.
     * 
     * @param cSession
     *            the c session
     * @param allIds
     *            the all ids
     * @throws DfException
     *             the df exception
     * @throws DmRepositoryException
     *             the dm repository exception
     */
    private static void updateWrappersForIds(ConcentraSession cSession, String allIds)
            throws DfException, DmRepositoryException {

        // For each WIP object that has positive pixel height and width, finds the other parents
        // that link to its chronicle and copies format, dimensions, resolution and a recomputed
        // validity onto the parents that already have a wrapped_component_format.
        ConcentraSession session = cSession;

        StringTokenizer objectToken = new StringTokenizer(allIds, ",");

        while (objectToken.hasMoreTokens()) {
            String objectId = objectToken.nextToken();
            SessionLog.log("Looking to see if " + objectId + " is in a wrapper",
                    2, session, "ContentIn");

            CBaseObject wrappedObject = null;
            try {
                wrappedObject = CBaseObjectCreator.constructExistingCBaseObject(cSession, objectId);
            } catch (DfException e) {
                SessionLog.log(
                        "Invalid Object ID passed in... skipping. (maybe has been merged, so it does not wrap)(DfException)",
                        2, session, "ContentIn");
                continue;
            }

            if (wrappedObject == null) {
                continue;
            }

            // we are interested in this object if it is WIP
            if (wrappedObject.getLifecycleState().equals("WIP")) {
                // The dimensions are read once and copied unchanged onto every wrapper found.
                int wrappedPixelHeight = wrappedObject.getPixelHeight();
                int wrappedPixelWidth = wrappedObject.getPixelWidth();
                int wrappedResolution = wrappedObject.getDpiResolution();

                String dql;
                CBaseObject theWrapperObject;
                IDfCollection results = null;

                // only objects with dimensions are propagated to their wrappers
                if (wrappedPixelHeight > 0 && wrappedPixelWidth > 0) {

                    // The version labels become a quoted list for the IN clause. Example: labels
                    // WIP and CURRENT give 'WIP','CURRENT'.
                    String versionLabels = "'"
                            + StringOps
                                    .stringArrayToString(wrappedObject.getVersionLabel(), "','")
                            + "'";

                    try {

                        // A wrapper is any parent whose link to the chronicle is bound to one of
                        // the object's labels or is still unbound.
                        dql = "select distinct parent_id from dmr_containment where component_id = '"
                                + wrappedObject.getChronicleId() + "'";
                        dql = dql
                                + "  and  ( version_label in ("
                                + versionLabels
                                + ") or version_label is nullstring)";
                        // The object itself is excluded as a parent of its own chronicle.
                        dql = dql + " and parent_id <> '" + objectId + "'";

                        results = DocbaseUtils.executeQuery(session, dql, 3,
                                "Find any wrappers for this object");

                        while (results.next()) {
                            try {

                                theWrapperObject = CBaseObjectCreator.constructExistingCBaseObject(
                                        cSession, results.getString("parent_id"));

                                if (theWrapperObject == null) {

                                    throw new DmRepositoryException(SessionLog.log(
                                            "Object specified by object id <"
                                                    + results.getString("parent_id")
                                                    + "> is null.", -2, session,
                                            "ContentIn"));
                                }

                                String wcf = theWrapperObject.getWrappedComponentFormat();

                                // Only parents that already have a wrapped_component_format are
                                // treated as wrappers; other direct parents are only logged.
                                if (wcf != null && !"".equals(wcf)) {
                                    // copy the format and dimensions to the wrapper
                                    theWrapperObject.setWrappedComponentFormat(wrappedObject
                                            .getContentType());
                                    theWrapperObject.setPixelHeight(wrappedPixelHeight);
                                    theWrapperObject.setPixelWidth(wrappedPixelWidth);
                                    theWrapperObject.setDpiResolution(wrappedResolution);
                                    theWrapperObject.setContentUpdateDate(new Date());
                                    // A failed validity check is logged, and the wrapper is still
                                    // saved with its new dimensions.
                                    if (theWrapperObject instanceof CDocument) {
                                        try {
                                            ((CDocument) theWrapperObject)
                                                    .setValidFlag(((CDocument) theWrapperObject)
                                                            .checkValidity().isValid);
                                        } catch (ValidationException e) {
                                            SessionLog
                                                    .log(
                                                            "ERROR in updateWrappersForIds: "
                                                                    + e.getMessage(),
                                                            -2, session,
                                                            "ContentIn");

                                        }

                                    }

                                    theWrapperObject.save();

                                    SessionLog.log("The wrapper " + theWrapperObject.getObjectId()
                                            + " of " + objectId + " has been updated.",
                                            2, session, "ContentIn");
                                } else {
                                    SessionLog.log("The direct parent "
                                            + theWrapperObject.getObjectId()
                                            + " does not seem to be a wrapper of " + objectId
                                            + " and has therefore been left.", 2,
                                            session, "ContentIn");
                                }
                            } catch (DfException e) {
                                // A parent that cannot be loaded as a base object is skipped with
                                // a log entry, and the loop goes on to the next row.
                                SessionLog.log("The direct parent"
                                        + " does not seem to be  a valid Concentra Object of "
                                        + objectId + " and has therefore been left.",
                                        1, session, "ContentIn");
                            }
                        }// end while

                        results.close();

                    } catch (Exception e) {
                        // Any other failure stops the processing of all remaining ids and is
                        // rethrown as a DmRepositoryException.
                        throw new DmRepositoryException(SessionLog.log(
                                "Failed to find any wrappers for this object due to error: "
                                        + e.getMessage(), -2, session,
                                "updateWrappersForIds()"));
                    } finally {
                        DocbaseUtils.closeCollection(results);
                    }

                }
            }
        }
    }

    /**
     * Sets the image attributes.
     * 
     * @param session
     *            the session
     * @param allIds
     *            the all ids
     * @throws DfException
     *             the df exception
     * @throws DmRepositoryException
     *             the dm repository exception
     */
    private static void setImageAttributes(ConcentraSession session, String allIds)
            throws DfException, DmRepositoryException {

        // Image attributes for all listed ids are set in one call to ImageUtils.
        ImageUtils.AttributeMultipleImages(session, allIds);
    }

    /**
     * Checks if is u t f8 encoded.
     * 
     * @param session
     *            the session
     * @param filename
     *            the filename
     * @return true, if is u t f8 encoded
     * @throws DfException
     *             the df exception
     * @throws DmRepositoryException
     *             the dm repository exception
     */
    private static boolean isUTF8Encoded(ConcentraSession session, String filename)
            throws DfException, DmRepositoryException {
        SessionLog.log("checking to see if " + filename + " is encoded in UTF-8",
                2, session, "ContentIn");
        // Accepts the file when the detector lists UTF-8 or ASCII among the possible encodings, in
        // any letter case; any exception gives false.
        boolean result = false;
        try {
            SimpleCharsetDetector charsetDetector = new SimpleCharsetDetector();
            Vector possibleEncodings = charsetDetector.simpleDetect(filename);
            Enumeration enumEncodings = possibleEncodings.elements();
            while (enumEncodings.hasMoreElements()) {
                String encoding = (String) enumEncodings.nextElement();
                SessionLog.log("file encoding could be:" + encoding + " for file " + filename,
                        2, session, "ContentIn");
                if ("UTF-8".equalsIgnoreCase(encoding)) {
                    result = true;
                }
                if ("ASCII".equalsIgnoreCase(encoding)) {
                    result = true;
                }
            }
            return result;
        } catch (Exception e) {
            SessionLog.log("YUCK,..." + e.getMessage(), -2, session, "ContentIn");
            return false;
        }
    }

    /**
     * Checks for u t f8 encoded header.
     * 
     * @param session
     *            the session
     * @param filename
     *            the filename
     * @return true, if successful
     * @throws Exception
     *             the exception
     */
    private static boolean hasUTF8encodedHeader(ConcentraSession session, String filename)
            throws Exception {
        SessionLog.log("checking to see if " + filename + " has UTF-8 set in the xml headers",
                2, session, "ContentIn");
        boolean result = false;
        BufferedReader in = new BufferedReader(new FileReader(filename));
        String xmlContent = null;
        int lineNumber = 0;
        // Searches for 'utf-8' in any letter case within the first six lines; lineNumber counts
        // lines without a match, and the loop stops once it passes 5.
        while ((xmlContent = in.readLine()) != null) {
            if (xmlContent.toLowerCase().indexOf("UTF-8".toLowerCase()) > -1) {
                result = true;
                break;
            }
            lineNumber++;

            if (lineNumber > 5) {
                break;
            }
        }

        in.close();
        return result;
    }

    /**
     * Checks for d c t m app processing instruction.
     * 
     * @param session
     *            the session
     * @param filename
     *            the filename
     * @return true, if successful
     * @throws Exception
     *             the exception
     */
    private static boolean hasDCTMAppProcessingInstruction(ConcentraSession session,
            String filename) throws Exception {
        SessionLog.log("checking to see if " + filename + " has dctm app set in the xml headers",
                2, session, "ContentIn");
        boolean result = false;
        BufferedReader in = new BufferedReader(new FileReader(filename));
        String xmlContent = null;
        int lineNumber = 0;
        while ((xmlContent = in.readLine()) != null) {
            // Both markers must appear on the same line, in any case, within the first six lines.
            if (xmlContent.toLowerCase().indexOf("<?dctm".toLowerCase()) > -1
                    && xmlContent.toLowerCase().indexOf("xml_app=".toLowerCase()) > -1) {
                // <?dctm xml_app="textimpla" xml_lang="en" xml_doctype="
                result = true;
                break;
            }
            lineNumber++;

            if (lineNumber > 5) {
                break;
            }
        }

        in.close();
        return result;

    }

    /**
     * Simple concentra import.
     * 
     * @param cSession
     *            the c session
     * @param filename
     *            the filename
     * @param contentClass
     *            the content class
     * @param cmgId
     *            the cmg id
     * @param wfId
     *            the wf id
     * @param collectionId
     *            the collection id
     * @param feedback
     *            the feedback
     * @return the import
     * @throws Exception
     *             the exception
     */
    public static String simpleConcentraImport(ConcentraSession cSession, String filename,
            String contentClass, String cmgId, String wfId, String collectionId, Vector feedback)
            throws Exception {

        ConcentraSession session = cSession;
        // Creates a new document of the given content class in the CMG and workflow, then checks
        // the file in as its content. On failure the new document's workflow is aborted and null
        // is returned.
        CBaseObject newconcentraObject = CBaseObjectCreator.constructNewCBaseObject(cSession,
                contentClass);

        // A collection id shorter than 16 characters, or equal to the all-zero id, is treated as
        // no collection.
        if (collectionId != null
                && (collectionId.length() < 16 || "0000000000000000".equals(collectionId))) {
            collectionId = null;
        }

        // Only document classes are accepted; a component class throws before anything is created.
        if (newconcentraObject instanceof CDocument) {

            ((CDocument) newconcentraObject).createNew(cmgId, wfId, collectionId, true);

        } else {
            throw new DmRepositoryException(SessionLog.log(
                    "simpleConcentraImport should not be used to create Components",
                    -2, session, "ContentIn"));
        }

        feedback.add("ObjectId created:" + newconcentraObject.getObjectId());
        // The checkin uses an empty change comment and sets no author, no LT flag and no
        // attachment skipping.
        if (simpleConcentraCheckIn(cSession, filename, newconcentraObject.getObjectId(), "",
                false, false, false, feedback)) {
            return newconcentraObject.getObjectId();
        } else {
            // The failure branch cleans up the created document by aborting its workflow with this
            // reason text.
            if (newconcentraObject instanceof CDocument) {
                ((CDocument) newconcentraObject).abortWorkflow("simpleConcentraImport - failed so cleaning up", 
                        null);
            } else {
                throw new DmRepositoryException(SessionLog.log(
                        "simpleConcentraImport should not be used to create Components",
                        -2, session, "ContentIn"));

            }

            return null;

        }
    }

    /**
     * Simple concentra add attachment.
     * 
     * @param cSession
     *            the c session
     * @param filename
     *            the filename
     * @param parentId
     *            the parent id
     * @param feedback
     *            the feedback
     * @return the boolean
     * @throws Exception
     *             the exception
     */
    public static boolean simpleConcentraAddAttachment(ConcentraSession cSession,
            String filename, String parentId, Vector feedback) throws Exception {

        Vector filenames = new Vector();
        filenames.add(filename);

        // The single file name is wrapped in a vector and passed to the list overload.
        return simpleConcentraAddAttachment(cSession, filenames, parentId, feedback);
    }

    /**
     * Simple concentra add attachment.
     * 
     * @param cSession
     *            the c session
     * @param filenames
     *            the filenames
     * @param parentId
     *            the parent id
     * @param feedback
     *            the feedback
     * @return the boolean
     * @throws Exception
     *             the exception
     */
    public static boolean simpleConcentraAddAttachment(ConcentraSession cSession,
            Vector filenames, String parentId, Vector feedback) throws Exception {
        boolean worked = true;

        Enumeration enumFiles = filenames.elements();
        while (enumFiles.hasMoreElements()) {
            String filename = (String) enumFiles.nextElement();

            // Each file is imported under the parent. The && short-circuits, so after the first
            // failure the remaining files are not attempted and false is returned.
            worked = worked
                    && concentraContentIn(cSession, filename, parentId, "import", "", false, false,
                            false, feedback);

        }
        return worked;

    }

    /**
     * Simple concentra add rendition.
     * 
     * @param cSession
     *            the c session
     * @param filename
     *            the filename
     * @param parentId
     *            the parent id
     * @param feedback
     *            the feedback
     * @return the boolean
     * @throws Exception
     *             the exception
     */
    public static boolean simpleConcentraAddRendition(ConcentraSession cSession, String filename,
            String parentId, Vector feedback) throws Exception {

        Vector filenames = new Vector();
        filenames.add(filename);

        // The single file name is wrapped in a vector and passed to the list overload.
        return simpleConcentraAddRendition(cSession, filenames, parentId, feedback);
    }

    /**
     * Simple concentra remove rendition.
     * 
     * @param session
     *            the session
     * @param parentId
     *            the parent id
     * @param format
     *            the format
     * @throws Exception
     *             the exception
     */
    public static void simpleConcentraRemoveRendition(ConcentraSession session, String parentId,
            String format) throws Exception {

        // Only the owner of a WIP document may remove a rendition; any other caller gets a
        // DmRepositoryException.
        CBaseObject baseObject = CBaseObjectCreator.constructExistingCBaseObject(session, parentId);
        
        // must be owner and wip
        if (baseObject.getLifecycleState().equals("WIP") && baseObject.getOwnerName().equals(session.getLoginUserName())) {
        	
            SessionLog.log("Delete rendition requested", 2, session, "ContentIn");	
            boolean hasRendition = false;
            boolean isPrimaryContent = false;
            boolean hasXML = false;
            
            if (baseObject.getRenditions() != null) {
            	
                // The scan records whether the requested format exists, whether it is the primary
                // content type, and whether it is xml.
                for (int i = 0; i < baseObject.getRenditions().size(); i++) {
                    if (((RenditionBean) baseObject.getRenditions().get(i)).getFullFormat().equals(format)) {
                        hasRendition = true;
                        if (((RenditionBean) baseObject.getRenditions().get(i)).getFullFormat().equals(baseObject.getContentType())) {
                    		isPrimaryContent = true;
                        }
                        if (((RenditionBean) baseObject.getRenditions().get(i)).getFullFormat().equals("xml")) {
                    		hasXML = true;
                        }
                    }
                }
                
                // Removing the xml format while other renditions exist is refused.
                if (hasXML && baseObject.getRenditions().size() > 1 && "xml".equals(format)) {
                	throw new DmRepositoryException(SessionLog
                            .log("It is not possible to remove a rendition when the content has multiple page, please call support.",
                                    -2, session, "ContentIn"));
                	
                }

                // When the format is the primary content and the only rendition, every page is
                // removed, leaving the document without content.
                if (isPrimaryContent && hasRendition && baseObject.getRenditions().size() == 1) {
                	// the only content is removed: remove all the pages of the primary content
                	
                	IDfId parentObjId = new DfId (parentId);
                      IDfDocument parent = (IDfDocument)session.getObject (parentObjId);

                    int pageCount = parent.getPageCount();
                    // Counting down keeps the remaining indexes valid while pages are removed.
                    // Example: 3 pages removes index 2, then 1, then 0.
                    for (int i = pageCount - 1; i > -1; i--) {
                            System.out.println("remove content: " + i);
                    	parent.removeContent (i);            	
                    }
                    
                    SessionLog.log("removed unique primary", 2, session, "ContentIn");
                	parent.save();
                }

                else if (isPrimaryContent && hasRendition && baseObject.getRenditions().size() > 1) {
                	
                	// the first other rendition becomes the primary content
                	for (int i = 0; i < baseObject.getRenditions().size(); i++) {

                		RenditionBean r = ((RenditionBean) baseObject.getRenditions().get(i));
                		
                		// When the primary content has other renditions, the first rendition in a
                		// different format becomes the new primary content, and the loop stops
                		// after it.
                		if (!format.equals(r.getFullFormat())) {
                			SessionLog.log("Going to make " + r.getFullFormat() + " the primary rendition of the document. " + parentId , 2, session, "ContentIn");
                        	
                        	IDfId parentObjId = new DfId (parentId);
                              IDfDocument parent = (IDfDocument)session.getObject (parentObjId);
                                // The returned local path holds the exported rendition until
                                // setFileEx puts it back as primary content.
                                String dmclRandomLocation = parent.getFileEx( null , r.getFullFormat (),0, false );
                            	
                              parent.save();
                            	SessionLog.log("get file done", 2, session, "ContentIn");

                          // Order matters: the rendition is removed and saved, then the old
                          // primary page 0 removed and saved, and only then is the exported file
                          // set as page 0 in its own format.
                          parent.removeRenditionEx (r.getFullFormat(), 0, true);   			
                      	parent.save();
                      	SessionLog.log("removed rendition", 2, session, "ContentIn");

                      	parent.removeContent (0);
                      	parent.save();
		            	SessionLog.log("removed primary content", 2, session, "ContentIn");

                      	parent.setFileEx (dmclRandomLocation,r.getFullFormat(),0, null);
                      	parent.save();
		            	SessionLog.log("added primary rendition as primary content", 2, session, "ContentIn");

	            	    String objectName = parent.getObjectName();
	            	    // When the object name has an extension, only a log entry is written; the
	            	    // name is not changed.
	            	    if (objectName.lastIndexOf(".") > 0)
	            	    {
	            	        SessionLog.log("Probably need to change the object extension", -2, session, "ContentIn");	
	            	    }

                			SessionLog.log("done", 2, session, "ContentIn");
                			
                			break;
                			
                		}
                	}
                	
                } else if (!hasRendition) {
                	
                	// Requesting a format the document does not have throws.
                	throw new DmRepositoryException(SessionLog
                            .log("Not possible to remove rendition as it does not exist",
                                    -2, session, "ContentIn"));

                } else {
                	IDfDocument parent = (IDfDocument) session.getObject(new DfId(parentId));
  
                	// A rendition that is not the primary content is removed by format for page 0.
                	parent.removeRenditionEx(format, 0, true);
                	
                }
                
                // For standard marketing documents, removing pdf or hires.pdf sets the matching
                // PubQA instruction.
                if (baseObject instanceof CStandardMarketingDoc) {

                    // Set any related PubQA instructions
                    if ("pdf".equals(format)) {
                        ((CStandardMarketingDoc) baseObject)
                                .setPubQAInstructionWithLogic("REMOVELOWRES");
                    }

                    if ("hires.pdf".equals(format)) {
                        ((CStandardMarketingDoc) baseObject)
                                .setPubQAInstructionWithLogic("REMOVEHIRES");
                    }

                }

                // Establish if the document is valid for media
                if (baseObject instanceof CDocument) {
                    // reload the object as its renditions have changed
                    baseObject = CBaseObjectCreator.constructExistingCBaseObject(session, parentId);
        
                    ((CDocument) baseObject).setValidFlag(((CDocument) baseObject).checkValidity().isValid);

                    // The object was reloaded just before, so checkValidity sees the changed
                    // renditions; the flag, update date and user are then saved.
                    baseObject.setContentUpdateDate(new Date());

                    baseObject.setContentUpdateUser(session.getLoginUserName());

                    baseObject.save();
                }

                // An OBJCHECKIN event records the removed format.
                EventLog.insert(session, baseObject.getChronicleId(), baseObject.getObjectId(),
                        baseObject.getObjectName(), baseObject.getVersionLabels()
                                .getImplicitVersionLabel(), "OBJCHECKIN",
                        "Removed content  (format: " + format + ")", null, null);

            } else {
            	
                // A document without a loaded rendition list throws.
                throw new DmRepositoryException(SessionLog.log("document has no renditions loaded",
                        -2, session, "ContentIn"));
            	
            }
            
        } else {
        	
            // Callers that are not the owner, or documents that are not WIP, reach this exception.
            throw new DmRepositoryException(SessionLog.log(
                    "You do not have permission to remove a rendition from this document",
                    -2, session, "ContentIn"));
        }
        
    }

    /**
     * Simple concentra add rendition.
     * 
     * @param cSession
     *            the c session
     * @param filenames
     *            the filenames
     * @param parentId
     *            the parent id
     * @param feedback
     *            the feedback
     * @return the boolean
     * @throws Exception
     *             the exception
     */
    public static boolean simpleConcentraAddRendition(ConcentraSession cSession,
            Vector filenames, String parentId, Vector feedback) throws Exception {
        boolean worked = true;

        Enumeration enumFiles = filenames.elements();
        while (enumFiles.hasMoreElements()) {
            String filename = (String) enumFiles.nextElement();
            // Each file is added as a rendition; after the first failure the rest are skipped and
            // false is returned.
            worked = worked
                    && concentraContentIn(cSession, filename, parentId, "rendition", "", false,
                            false, false, feedback);

        }

        return worked;

    }

    /**
     * Simple concentra check in.
     * 
     * @param cSession
     *            the c session
     * @param filename
     *            the filename
     * @param parentId
     *            the parent id
     * @param changeComment
     *            the change comment
     * @param addContentModifierAsAuthor
     *            the add content modifier as author
     * @param setRequestLTFlag
     *            the set request lt flag
     * @param dontWorryAboutAttachments
     *            checks in without the virtual document structure
     * @param feedback
     *            the feedback
     * @return the boolean
     * @throws Exception
     *             the exception
     */
    public static boolean simpleConcentraCheckIn(ConcentraSession cSession, String filename,
            String parentId, String changeComment, boolean addContentModifierAsAuthor,
            boolean setRequestLTFlag, boolean dontWorryAboutAttachments, Vector feedback)
            throws Exception {

        // On the first attempt's success nothing else runs.
        if (concentraContentIn(cSession, filename, parentId, "checkin", changeComment,
                addContentModifierAsAuthor, setRequestLTFlag, dontWorryAboutAttachments, feedback)) {
            return true;
        } else {

            if (feedback == null || feedback.size() == 0) {
                SessionLog.log(
                        "Operation failed, but the feedback vector is null or has no content(1)",
                        2, cSession, "ContentIn");
            }

            ConcentraSession session = cSession;

            // After a failure, feedback is searched for errors starting with 4097, which are read
            // as missing referenced files. Each missing file found in the repository is written
            // next to the checked-in file, and the checkin is retried once.
            File theFile = new File(filename);
            // look through the errors for missing files (error 4097), fetch the
            // matching content from the docbase into the path of the file and try again
            String rootPath = null;

            // A missing file throws below instead of returning false.
            if (theFile.isFile()) {
                rootPath = theFile.getCanonicalFile().getParent();

                SessionLog.log("The path of the contentIn operation is " + rootPath,
                        2, session, "ContentIn");

                boolean tryAgain = true;
                boolean atLeastOneError = false;
                for (int i = 0; i < feedback.size(); i++) {
                    String errorMessage = (String) feedback.get(i);
                    atLeastOneError = true;

                    SessionLog.log("Looking at error: " + errorMessage, 2,
                            session, "ContentIn");

                    // The generic failure message is ignored only while feedback holds more than
                    // one entry. Any other message that does not start with 4097 sets tryAgain to
                    // false, so the retry is skipped.
                    if (errorMessage == null
                            || !(errorMessage.startsWith("Failed to execute the content operation requested"))
                            || feedback.size() <= 1) {

                        if (errorMessage == null || !(errorMessage.startsWith("4097"))) {

                            SessionLog.log("There is at least one error that needs a user to fix:"
                                    + errorMessage, 2, session, "ContentIn");
                            tryAgain = false;
                        } else {

                            // The file name runs from after the first quote to two characters
                            // before the end. Example: a message ending in 'logo.gif'. gives
                            // logo.gif.
                            String missingFileName = errorMessage.substring(errorMessage
                                    .indexOf("'") + 1, errorMessage.length() - 2);

                            String likeMissingFileName = missingFileName;
                            // The part before the first dot becomes a LIKE prefix, so logo.gif
                            // matches object names starting with logo.
                            if (likeMissingFileName.indexOf(".") > 0) {
                                likeMissingFileName = likeMissingFileName.substring(0,
                                        likeMissingFileName.indexOf("."));
                            }

                            SessionLog.log(
                                    "At Least another file is needed to complete operation called: "
                                            + missingFileName + " which will be liked as "
                                            + likeMissingFileName + "%", 2,
                                    session, "ContentIn");

                            // A name that resolves outside the folder of the checked-in file, for
                            // example through '..', is not fetched, and the retry is skipped.
                            if (!isInsideFolder(rootPath, rootPath
                                    + System.getProperty("file.separator") + missingFileName)) {
                                SessionLog.log(
                                        "The file referenced is not in the path of the operation so ask the client:"
                                                + errorMessage, 2, session, "ContentIn");
                                tryAgain = false;
                                continue;
                            }

                            // Quotes in the prefix are doubled for the query string. The match is
                            // a c_base_object of any version whose name starts with the prefix.
                            IDfSysObject idfsysobject = (IDfSysObject) DocbaseUtils
                                    .getObjectByQualification(
                                            session,
                                            "c_base_object (all) where object_name like '"
                                                    + likeMissingFileName.replace("'", "''") + "%'  ",
                                            "Get the object (object name obtained from operation resulting node message)");

                            // A match without content counts as not found and is left for the user
                            // to supply.
                            if (idfsysobject == null || idfsysobject.getPageCount() <= 0) {
                                SessionLog
                                        .log(
                                                "There is at least one file referenced that is not in the docbase so ask the client:"
                                                        + errorMessage, 2,
                                                session, "ContentIn");

                                // not a match.. take it to the client
                                tryAgain = false;

                            } else {
                                SessionLog.log("Found a match for an existing docbase object: "
                                        + idfsysobject.getObjectName() + " "
                                        + idfsysobject.getObjectId().getId(), 2,
                                        session, "ContentIn");
                                // getFile must return exactly the requested path; any other result
                                // is treated as a failed fetch and throws.
                                if (!idfsysobject.getFile(
                                        rootPath + System.getProperty("file.separator")
                                                + missingFileName).equals(
                                        rootPath + System.getProperty("file.separator")
                                                + missingFileName)) {
                                    throw new DmRepositoryException(SessionLog.log(
                                            "Failed to fetch content of: " + rootPath
                                                    + missingFileName + " that is referenced in doc.",
                                            -2, session, "ContentIn"));
                                }

                                SessionLog.log("Fetched content of: " + rootPath
                                        + System.getProperty("file.separator") + missingFileName,
                                        2, session, "ContentIn");
                                // The entry is overwritten with a reuse message, so the caller
                                // sees which content was taken from the repository.
                                feedback
                                        .set(i, "Reusing existing content for "
                                                + idfsysobject.getObjectName() + " newly referenced");

                            }
                        }
                    }
                }

                // The retry goes straight to concentraContentIn with the same feedback vector, so
                // there is only one retry and messages from both attempts accumulate.
                if (atLeastOneError && tryAgain) {
                    // all the errors are missing files that have been fetched from the docbase

                    SessionLog
                            .log(
                                    "There have been checkin errors, but they are all missing files that have been found in the docbase so attempt checkin again",
                                    2, session, "ContentIn");

                    return concentraContentIn(cSession, filename, parentId, "checkin",
                            changeComment, addContentModifierAsAuthor, setRequestLTFlag,
                            dontWorryAboutAttachments, feedback);

                } else {
                    SessionLog.log("Returning to client after operation failure",
                            2, session, "ContentIn");
                    return false;
                }
            } else {
                // This exception replaces the false result when the given file does not exist.
                throw new DmRepositoryException(SessionLog.log(
                        "filename passed to concentraContentIn does not exist", -2,
                        session, "ContentIn"));

            }
        }
    }

    /**
     * Content in.
     * 
     * @param cSession
     *            the c session
     * @param filename
     *            the filename
     * @param parentId
     *            the parent id
     * @param actionType
     *            the action type
     * @param changeComment
     *            the change comment
     * @param addContentModifierAsAuthor
     *            the add content modifier as author
     * @param setRequestLTFlag
     *            the set request lt flag
     * @param dontWorryAboutAttachments
     *            checks in without the virtual document structure
     * @param feedback
     *            the feedback
     * @return the boolean
     * @throws Exception
     *             the exception
     */
    private static boolean concentraContentIn(ConcentraSession cSession, String filename,
            String parentId, String actionType, String changeComment,
            boolean addContentModifierAsAuthor, boolean setRequestLTFlag,
            boolean dontWorryAboutAttachments, Vector feedback) throws Exception {

        // operationResult becomes true only after post-processing succeeds, or directly for a
        // rendition upload, which runs no DFC operation.
        boolean operationResult = false;
        Vector implicatedObjects = null;

        // Records the parts this method checked out itself, so that rollBackOperation can release
        // them.
        Vector preEmptiveLockedCompIds = new Vector();

        String operationResultIds;

        // feedback must be supplied, because errors and messages are appended to it on every path.
        if (feedback == null) {
            throw new DmRepositoryException(SessionLog.log(
                    "the feedback vector must be initialised before calling contentIn",
                    -2, cSession, "ContentIn"));
        }

        IDfSysObject parentObject = null;
        try {
            parentObject = (IDfSysObject) cSession.getObject(new DfId(parentId));
        } catch (DfException e) {
            SessionLog.log("Invalid Object ID passed in... (DfException)", 2,
                    cSession, "ContentIn");
            parentObject = null;
        }

        if (parentObject == null) {
            throw new DmRepositoryException(SessionLog.log("the Object id passed in is invalid",
                    -2, cSession, "ContentIn"));
        }

        // The caller must own the parent, the parent must carry both the WIP and CURRENT version
        // labels, and its lifecycle state must be WIP.
        if (parentObject.getOwnerName().equals(cSession.getLoginUserName())
                && parentObject.findString("r_version_label", "WIP") > -1
                && parentObject.findString("r_version_label", "CURRENT") > -1
                && "WIP".equals(parentObject.getString("lifecycle_state"))) {
            SessionLog.log("The object can be checked in by the current user.", 2,
                    cSession, "ContentIn");
        } else {

            // An admin session passes even when the ownership or state checks fail.
            if (!(cSession instanceof ConcentraAdminSession)) {
                throw new DmRepositoryException(SessionLog.log(
                        "the Object id is not in a state to be checked in by the current user",
                        -2, cSession, "ContentIn"));
            }

        }

        // can this operation continue in its current state ?
        String rootPath = checkFileAndGetPath(cSession, filename, parentObject
                .getString("r_object_type"));

        // Check to see if the format needs to be changing
        String renditionFormat = getFormatFromFilename(cSession, filename);
        // rootPath, from checkFileAndGetPath above, is the canonical parent folder of the file and
        // is used for DTDs, pre-fetched parts and merges. The format comes from the longest known
        // extension that ends the file name.
        if (renditionFormat == null) {
            throw new DmRepositoryException(SessionLog.log(
                    "Unable to determine the format from the extension " + filename, -2,
                    cSession, "ContentIn"));
        }

        // A checkin that changes the content type is refused when the document already has content
        // in the new format.
        if ("checkin".equals(actionType) && (!renditionFormat.equals(parentObject.getString("a_content_type")))) {

            SessionLog.log("Format is going to change during this checkin from " + parentObject.getString("a_content_type") + " to " + renditionFormat, 2, cSession, "ContentIn");
        	
        	// Do not allow a checkin to change the content type to a format the document already has a rendition of
            IDfId existingContentId = DocbaseUtils
            .getIdByQualification(
                    cSession,
                    "dmr_content where any parent_id = '"
                            + parentObject.getString("r_object_id") +  "' and full_format='" + renditionFormat + "'",
                    "First check to see if the rendition of the document already exists");

            if (existingContentId != null && !existingContentId.isNull()) {
                // we've found a rendition of the same format
            	
            	SessionLog.log("the Object already has a rendition in this format, to replace it, first remove it and then use the add rendition option and not checkin changing the format.", -2, cSession, "ContentIn");
            	
                throw new DmRepositoryException(
                        "the Object already has a rendition in this format, to replace it, first remove it and then use the add rendition option and not checkin changing the format.");
                
            } 
        }

        // xml checkins need the system DTDs next to the file
        if ("checkin".equals(actionType)
                && ("xml".equals(parentObject.getString("a_content_type")) || filename
                        .toLowerCase().endsWith("xml"))) {
            // XML checkins first extract the DTDs into the folder named by the
            // IMPORT_TMP_DTD_CACHE_AREA property, then copy them next to the file being checked
            // in.
            SessionLog.log("Getting all system DTDs" + cSession.getMessage(1), 2,
                    cSession, "ContentIn");

            getAllDTDs(cSession, PropertiesLoader.getProperty("IMPORT_TMP_DTD_CACHE_AREA"));
            placeDTDs(cSession, PropertiesLoader.getProperty("IMPORT_TMP_DTD_CACHE_AREA"),
                    rootPath, "");
        }

        IDfOperation theContentOperation = null;

        if ("checkin".equals(actionType)) {
            theContentOperation = DocbaseUtils.getDFCOperation(cSession, "checkin");

            boolean useVdocAction = false;

            // The virtual-document path is taken for xml files, xml parents and any parent that is
            // already a virtual document; dontWorryAboutAttachments forces the plain path.
            if (filename.toLowerCase().endsWith("xml")) {
                useVdocAction = true;
            }
            if ("xml".equals(parentObject.getString("a_content_type"))) {
                useVdocAction = true;
            }

            if (parentObject.isVirtualDocument() && useVdocAction == false) {
            	SessionLog.log("Non XML, but is virtual" + parentObject.getOwnerName(), 2,
                        cSession, "ContentIn"); 
            	useVdocAction = true;
            }
            
            if (dontWorryAboutAttachments) {
            	useVdocAction = false;
            }
            
            if (useVdocAction == false) {
                SessionLog.log("Simple checkin (no XML): " + cSession.getMessage(1),
                        2, cSession, "ContentIn");

                // The plain path checks out only the parent and adds it with the file and format.
                // Its titles, description and file path form the only implicated object.
                parentObject.checkout();

                IDfCheckinNode parentNode = (IDfCheckinNode) theContentOperation.add(parentObject);
                
                parentNode.setFilePath(filename);
                parentNode.setFormat(renditionFormat);
                
                implicatedObjects = new Vector();
                
                IDfSysObject anObject = parentObject;                        
                ContentListItem aComponent = new ContentListItem();

                aComponent.setObjectId(anObject.getObjectId().getId());

                if (anObject.hasAttr("full_title")) {
                    aComponent.setFullTitle(anObject.getString("full_title"));
                }
                if (anObject.hasAttr("description")) {
                    aComponent.setDescription(anObject.getString("description"));
                }
                if (anObject.hasAttr("short_title")) {
                    aComponent.setShortTitle(anObject.getString("short_title"));
                }
                
                // keeps the file path for the original file name
                aComponent.setSetFilePath(filename);

                implicatedObjects.add(aComponent);
                
            } else {

                SessionLog.log("Checkin with virtual doc: " + cSession.getMessage(1),
                        2, cSession, "ContentIn");

                // The virtual document is first built to list its unique parts for locking.
                IDfVirtualDocument parentVDoc = parentObject.asVirtualDocument(null, false);

                SessionLog.log(
                        "Going to pre lock any parts of the virtual document that can be: "
                                + cSession.getMessage(1), 2, cSession, "ContentIn");

                // lock the WIP or unassigned parts that are not locked yet
                for (int i = 0; i < parentVDoc.getUniqueObjectIdCount(); i++) {
                    IDfSysObject anObject = (IDfSysObject) cSession.getObject(parentVDoc
                            .getUniqueObjectId(i));
                    // Each part that is not checked out, not immutable, and WIP or without
                    // lifecycle state is checked out now; failures are only logged.
                    if (!anObject.isCheckedOut()
                            && !anObject.isImmutable()
                            && ("WIP".equals(anObject.getString("lifecycle_state")) || ""
                                    .equals(anObject.getString("lifecycle_state")))) {
                        try {
                            anObject.checkout();
                            preEmptiveLockedCompIds.add(anObject.getObjectId().getId());

                            SessionLog.log("PRE Locking at Node: "
                                    + anObject.getObjectId().getId() + " called: "
                                    + anObject.isCheckedOut() + " " + anObject.getLockOwner()
                                    + " " + cSession.getMessage(1), 2, cSession,
                                    "ContentIn");

                        } catch (Exception e) {

                            SessionLog.log("Failed PRE Locking at Node: "
                                    + anObject.getObjectId().getId() + " called: "
                                    + anObject.isCheckedOut() + " " + anObject.getLockOwner()
                                    + " " + cSession.getMessage(1), 2, cSession,
                                    "ContentIn");

                        }
                    } else {
                        SessionLog.log("Not prelocking Node: " + anObject.getObjectId().getId()
                                + " called: " + anObject.getObjectName() + "  life: "
                                + anObject.getString("lifecycle_state")
                                + "  find str version label:"
                                + anObject.findString("r_version_label", "WIP")
                                + " object owner: " + anObject.getOwnerName() + " current user: "
                                + cSession.getLoginUserName(), 2, cSession, "ContentIn");
                    }

                }

                // reload the virtual document now that its parts are locked

                parentVDoc = null;
                // The virtual document is rebuilt after locking, so that the operation sees the
                // new checkout state of its parts.
                parentVDoc = parentObject.asVirtualDocument(null, false);

                SessionLog.log(
                        "Now everything is locked that should be and recollected the virtual doc: "
                                + cSession.getMessage(1), 2, cSession, "ContentIn");

                IDfCheckinNode parentNode = (IDfCheckinNode) theContentOperation.add(parentVDoc);

                SessionLog
                        .log("Vdoc has been added to the operation: " + cSession.getMessage(1),
                                2, cSession, "ContentIn");

                parentNode.setFilePath(filename);
                parentNode.setFormat(renditionFormat);
                // An xml file for a non-xml parent forces the xml format on the parent node.
                if (filename.toLowerCase().endsWith("xml")
                        && !("xml".equals(parentObject.getString("a_content_type")))) {
                    parentNode.setFormat("xml");
                }

                // files next to the checked in file, by lower case name
                HashMap<String, File> fileMap = new HashMap<>();
                // Files next to the checked-in file are indexed by lower-case name, so that a
                // node's expected file name matches regardless of case.
                File[] rootPathContents = new File(rootPath).listFiles();
                for (File f : rootPathContents) {
                    fileMap.put(f.getName().toLowerCase(), f);
                }

                implicatedObjects = new Vector();
                
                IDfList nodelist = theContentOperation.getNodes();

                for (int i = 0; i < nodelist.getCount(); i++) {
                    // Each node of the operation, the parent included, is captured for rollback
                    // and, except for the parent, given a local file.
                    IDfCheckinNode aNode = (IDfCheckinNode) nodelist.get(i);

                    IDfSysObject anObject = aNode.getObject();

                    SessionLog.log("Looking at Node: " + aNode.getObjectId().getId() + " called: "
                            + anObject.getObjectName() + " and is locked: " + anObject.isCheckedOut(),
                            2, cSession, "ContentIn");
                    ContentListItem aComponent = new ContentListItem();

                    aComponent.setObjectId(anObject.getObjectId().getId());

                    if (anObject.hasAttr("full_title")) {
                        aComponent.setFullTitle(anObject.getString("full_title"));
                    }
                    if (anObject.hasAttr("description")) {
                        aComponent.setDescription(anObject.getString("description"));
                    }
                    if (anObject.hasAttr("short_title")) {
                        aComponent.setShortTitle(anObject.getString("short_title"));
                    }
                    
                    // keeps the file path for the original file name
                    if (parentId.equals(aComponent.getObjectId()) ) {
                        aComponent.setSetFilePath(filename);
                    }
                    
                    // The titles and description captured here are what rollBackOperation
                    // restores. Only the parent records the file path.
                    implicatedObjects.add(aComponent);
                    
                    if (!parentId.equals(aComponent.getObjectId())) {
                        // the parent doc will be fetched by the dfc

                        // search for the file in the original path provided
                        String expectedFileName = getFilenameFromObject (cSession, anObject.getObjectName().toLowerCase(), anObject.getContentType());
                        // expectedFileName is the object name plus the extension of its content
                        // type, compared in lower case.
                        File f = fileMap.get (expectedFileName.toLowerCase());

                        // A matching local file is used as the node's content file.
                        if (f != null) {
                            SessionLog.log("Found File: " + f.getName() , 2, cSession, "contentIn");
                            aNode.setFilePath(f.getCanonicalPath() );
                        } else {
                        
                        // pre fetch the content
                        	if (anObject.getPageCount() > 0 && ("INLINE".equals (anObject.getString("original_filename")) == false)) {
                        		// Without a local file, the non-xml content of a non-inline part
                        		// with pages is fetched into the folder under its expected name.
                        		// Xml parts are left without a file path.
                        		if (!"xml".equals(anObject.getContentType())) {
                        			
                        	    String expectedName = getFilenameFromObject (cSession, anObject.getObjectName(), anObject.getContentType());
                        	    String filePath = rootPath + System.getProperty("file.separator") + expectedName;
                        	    // A path outside the folder, or an empty path returned by getFile,
                        	    // stops the checkin with an exception.
                        	    if (!isInsideFolder(rootPath, filePath) || anObject.getFile (filePath).length() <= 0)
                        	    {
                        	        throw new DmRepositoryException(SessionLog.log(
                        	                "Pre emptive fetch content failed." + rootPath + System.getProperty("file.separator") + expectedName , 
                        	                -2, cSession, "ContentIn"));   
                        	    
                        	    }
                            	SessionLog.log("Fetched content of: " + filePath , 2, cSession, "contentIn");
                              	aNode.setFilePath(filePath);
                        		} else {
                                SessionLog.log("Skipping pre fetching an XML content of: " + anObject.getObjectName() , 2, cSession, "contentIn");
                        		 } 
                        	
                        	}
                        }
                        
                    }

                }// for each node

            }

        } else {
            if ("import".equals(actionType)) {

                theContentOperation = DocbaseUtils.getDFCOperation(cSession, "import");
                File theFile = new File(filename);

                // An import adds the file by its canonical path as a new object, instead of a new
                // version of the parent.
                IDfImportNode idfimportnode = (IDfImportNode) ((IDfImportOperation) theContentOperation)
                        .add(theFile.getCanonicalPath());
                // The imported object takes the file's name, type c_base_object, version label WIP
                // and the detected format.
                idfimportnode.setNewObjectName(theFile.getName());
                idfimportnode.setDocbaseObjectType("c_base_object");
                idfimportnode.setVersionLabels("WIP");
                idfimportnode.setFormat(renditionFormat);
            } else {
                if ("rendition".equals(actionType)) {
                    // Rendition upload

                    // Check to see that a primary content exists
                    IDfId primaryContentId = DocbaseUtils.getIdByQualification(cSession,
                            "dmr_content where any parent_id = '"
                                    + parentObject.getString("r_object_id") + "'",
                            "Get the first content item for an object to check that it exists");

                    // A rendition can only be added to an object that already has some content.
                    if (primaryContentId == null || primaryContentId.isNull()) {
                        throw new DmRepositoryException(
                                SessionLog
                                        .log(
                                                "the Object id does not have any primary content, so it is not possible to add a rendtion to it.",
                                                -2, cSession, "ContentIn"));
                    }

                    // Do not allow a rendition to be uploaded if it matches an existing
                    // rendition or primary content
                    primaryContentId = DocbaseUtils.getIdByQualification(cSession,
                            "dmr_content where any parent_id = '"
                                    + parentObject.getString("r_object_id")
                                    + "' and full_format='" + renditionFormat + "'",
                            "First check to see if the rendition of the document already exists");

                    // A format the object already holds, as primary content or rendition, is
                    // refused.
                    if (primaryContentId != null && !primaryContentId.isNull()) {

                        // we've found a rendition of the same format
                        throw new DmRepositoryException(
                                SessionLog
                                        .log(
                                                "the Object already has a rendition in this format, to replace it, first remove it and then use the add rendition option.",
                                                -2, cSession, "ContentIn"));
                    }

                    // The rendition is stored directly on the parent, so no operation runs and
                    // operationResult is set at once.
                    parentObject.addRenditionEx2(filename, renditionFormat, 0, null, null, // Rendition
                            true, // keep format
                            true, // find matching primary
                            false); // delete preview

                    operationResult = true;

                    EventLog.insert(cSession, parentObject.getChronicleId().getId(), parentObject
                            .getString("r_object_id"), parentObject.getObjectName(),
                            parentObject.getVersionLabels().getImplicitVersionLabel(),
                            "OBJCHECKIN", "New rendition added (format: " + renditionFormat
                                    + " )", null, null);

                    CBaseObject baseObject = CBaseObjectCreator.constructExistingCBaseObject(
                            cSession, parentObject.getString("r_object_id"));

                    // For standard marketing documents, pdf and hires.pdf renditions set PubQA
                    // instructions, and validity is recomputed and saved.
                    if (baseObject instanceof CStandardMarketingDoc) {

                        // Set any related PubQA instructions
                        if ("pdf".equals(renditionFormat)) {
                            ((CStandardMarketingDoc) baseObject)
                                    .setPubQAInstructionWithLogic("ADDLOWRES");
                        }

                        if ("hires.pdf".equals(renditionFormat)) {
                            ((CStandardMarketingDoc) baseObject)
                                    .setPubQAInstructionWithLogic("ADDHIRES");
                        }

                        // Establish if the document is valid for media
                        ((CDocument) baseObject).setValidFlag(((CDocument) baseObject)
                                .checkValidity().isValid);

                        baseObject.setContentUpdateDate(new Date());

                        baseObject.setContentUpdateUser(cSession.getLoginUserName());

                        baseObject.save();
                    }
                } else {
                    throw new DmRepositoryException(SessionLog.log(
                            "Operation requested is unSupported", -2, cSession,
                            "ContentIn"));

                }
            }
        }

        // A null operation means the rendition path ran, so the post-processing below is skipped.
        if (theContentOperation == null) {
            SessionLog.log("No DFC operation needed, operation resulted in " + operationResult
                    + " and feedback of size " + feedback.size(), 2, cSession,
                    "ContentIn");
        } else {
            try {

                SessionLog.log("Before execute of Operation :" + cSession.getMessage(1),
                        2, cSession, "ContentIn");
                long startTime = System.currentTimeMillis();

                // executeOperation throws on failure, which jumps to the catch and rollback below.
                executeOperation(cSession, theContentOperation);

                long endTime = System.currentTimeMillis();
                SessionLog.log("After execute of Operation :" + cSession.getMessage(1) + " took :"
                        + Long.toString((endTime - startTime) / 1000) + " secs",
                        2, cSession, "ContentIn");

                IDfList nodelist = theContentOperation.getNodes();

                startTime = System.currentTimeMillis();

                operationResultIds = getOperationResultIds(cSession, nodelist);
                endTime = System.currentTimeMillis();
                SessionLog.log("getOperationResultIds took :"
                        + Long.toString((endTime - startTime) / 1000) + " secs", 2,
                        cSession, "ContentIn");

                SessionLog.log("merge images ................." + operationResultIds,
                        2, cSession, "ContentIn");

                startTime = System.currentTimeMillis();
                // mergeImages may share identical files and destroy objects, so the ids are
                // collected again afterwards.
                mergeImages(cSession, rootPath, nodelist);
                endTime = System.currentTimeMillis();
                SessionLog.log("mergeImages took :"
                        + Long.toString((endTime - startTime) / 1000) + " secs", 2,
                        cSession, "ContentIn");

                // the merge may have removed objects, so fetch the ids again.
                startTime = System.currentTimeMillis();
                operationResultIds = getOperationResultIds(cSession, nodelist);

                endTime = System.currentTimeMillis();
                SessionLog.log("getOperationResultIds took :"
                        + Long.toString((endTime - startTime) / 1000) + " secs", 2,
                        cSession, "ContentIn");

                // Post-processing works on the refreshed ids and on the implicated objects
                // captured before execution.
                processSucessfulContentIn(cSession, actionType, parentId, parentObject, implicatedObjects, 
                		operationResultIds, rootPath, changeComment, addContentModifierAsAuthor, setRequestLTFlag);

                // set the PubQA instructions after checkin occurs.
                CBaseObject baseObject = CBaseObjectCreator.constructExistingCBaseObject(cSession,
                        parentId);
                // After checkin, the PubQA instruction depends on the parent's resulting content
                // type.
                if (baseObject instanceof CStandardMarketingDoc) {

                    // Set any related PubQA instructions
                    if ("pdf".equals(baseObject.getContentType())) {
                        ((CStandardMarketingDoc) baseObject)
                                .setPubQAInstructionWithLogic("ADDLOWRES");
                    }

                    if ("hires.pdf".equals(baseObject.getContentType())) {
                        ((CStandardMarketingDoc) baseObject)
                                .setPubQAInstructionWithLogic("ADDHIRES");
                    }

                }

                // The parent is put first when absent, so its validity flag is also set.
                if (operationResultIds.indexOf(parentId) == -1) {
                    operationResultIds = parentId + "," + operationResultIds;
                }

                // Validity is set last, after sharing, so objects that were merged away are no
                // longer in the list.
                setContentValidityFlag(cSession, operationResultIds, true);
                operationResult = true;

            } catch (Exception e) {
                SessionLog.log("Exception caught in concentraContentIn " + e.getMessage()
                        + " stack is " + StringOps.getStackTrace(e), 2, cSession,
                        "ContentIn");

                // Rollback adds the DFC error messages to feedback, and the exception message is
                // appended after them.
                rollBackOperation(cSession, parentId, parentObject.getString("cmg_id"),
                        theContentOperation, implicatedObjects, preEmptiveLockedCompIds, feedback);

                operationResult = false;
                feedback.add(e.getMessage());
            }
            SessionLog.log("Operation completed with a result of " + operationResult
                    + " and feedback of size " + feedback.size(), 2, cSession,
                    "ContentIn");
        }

        return operationResult;

    }

    /**
     * Process sucessful content in.
     * 
     * @param cSession
     *            the c session
     * @param actionType
     *            the action type
     * @param parentId
     *            the parent id
     * @param parentObject
     *            the parent object
     * @param implicatedObjects
     *            the implicated objects
     * @param operationResultIds
     *            the operation result ids
     * @param rootPath
     *            the root path
     * @param changeComment
     *            the change comment
     * @param addContentModifierAsAuthor
     *            the add content modifier as author
     * @param setRequestLTFlag
     *            the set request lt flag
     * @throws DfException
     *             the df exception
     * @throws DmRepositoryException
     *             the dm repository exception
     * @throws ValidationException
     *             the validation exception
     */
    private static void processSucessfulContentIn(ConcentraSession cSession, String actionType,
            String parentId, IDfSysObject parentObject, Vector implicatedObjects,
            String operationResultIds, String rootPath, String changeComment,
            boolean addContentModifierAsAuthor, boolean setRequestLTFlag) throws DfException,
            DmRepositoryException, ValidationException {

        // Runs the post-checkin steps in a fixed order: image attributes, import or checkin
        // handling for each id, the parent's wrapper format, wrapper updates, then sharing.
        // easyShareContents runs last and sees everything saved before it.
        SessionLog.log("Set image attr ................." + operationResultIds, 2,
                cSession, "ContentIn");
        long startTime = System.currentTimeMillis();
        setImageAttributes(cSession, operationResultIds);
        long endTime = System.currentTimeMillis();
        SessionLog.log("setImageAttributes took :"
                + Long.toString((endTime - startTime) / 1000) + " secs", 2,
                cSession, "ContentIn");

        // Rendition uploads never reach this method, because they create no operation.
        if ("import".equals(actionType)) {

            startTime = System.currentTimeMillis();
            handleImportIds(cSession, parentId, operationResultIds, changeComment);
            endTime = System.currentTimeMillis();
            SessionLog.log("handleImportIds took :"
                    + Long.toString((endTime - startTime) / 1000) + " secs", 2,
                    cSession, "ContentIn");

        } else if ("checkin".equals(actionType)) {

            startTime = System.currentTimeMillis();

            handleCheckinIds(cSession, parentId, operationResultIds, changeComment,
                    addContentModifierAsAuthor, setRequestLTFlag, implicatedObjects);

            endTime = System.currentTimeMillis();
            SessionLog.log("handleCheckinIds took :"
                    + Long.toString((endTime - startTime) / 1000) + " secs", 2,
                    cSession, "ContentIn");
        } else {
            // Any other action type throws after image attributes have already been set.
            throw new DmRepositoryException(SessionLog.log("type of operation is not supported",
                    -2, cSession, "ContentIn"));

        }

        // Only a parent whose wrapped_component_format is already set has that format refreshed
        // from the checked-in parts.
        if (parentObject.hasAttr("wrapped_component_format")
                && (parentObject.getString("wrapped_component_format") != null)
                && !"".equals(parentObject.getString("wrapped_component_format"))) {

            SessionLog
                    .log(
                            "Parent with a wrapper has been checked in, so it could need updating, if image changed and is a new object: "
                                    + operationResultIds,
                            2, cSession, "ContentIn");

            SessionLog.log("Set wrapper format................." + operationResultIds,
                    2, cSession, "ContentIn");
            setWrapperFormat(cSession, parentId, operationResultIds);

        }

        SessionLog.log("update wrapper ................." + operationResultIds, 2,
                cSession, "ContentIn");

        startTime = System.currentTimeMillis();
        // Every id of the operation is checked as a possible wrapped image, not only the parent.
        updateWrappersForIds(cSession, operationResultIds);
        endTime = System.currentTimeMillis();
        SessionLog.log("updateWrappersForIds took :"
                + Long.toString((endTime - startTime) / 1000) + " secs", 2,
                cSession, "ContentIn");

        SessionLog.log("share contents ................." + operationResultIds, 2,
                cSession, "ContentIn");

        startTime = System.currentTimeMillis();
        // Refusals collected during sharing are thrown from here, which concentraContentIn turns
        // into a rollback.
        easyShareContents(cSession, parentId, operationResultIds);
        endTime = System.currentTimeMillis();
        SessionLog.log("easyShareContents took :"
                + Long.toString((endTime - startTime) / 1000) + " secs", 2,
                cSession, "ContentIn");

    }

    /**
     * Roll back operation.
     * 
     * @param session
     *            the session
     * @param parentId
     *            the parent id
     * @param cmgId
     *            the cmg id
     * @param theContentOperation
     *            the the content operation
     * @param implicatedObjects
     *            the implicated objects
     * @param preEmptiveLockedCompIds
     *            the ids of the components locked before the operation
     * @param feedback
     *            the feedback
     * @throws DfException
     *             the df exception
     */
    private static void rollBackOperation(ConcentraSession session, String parentId, String cmgId,
            IDfOperation theContentOperation, Vector implicatedObjects,
            Vector preEmptiveLockedCompIds, Vector feedback) throws DfException {
        IDfList errorlist = null;

        // Each DFC operation error becomes a feedback line made of its code and message.
        errorlist = theContentOperation.getErrors();
        for (int i = 0; i < errorlist.getCount(); i++) {
            IDfOperationError idfoperationerror = (IDfOperationError) errorlist.get(i);
            String messageToAdd = idfoperationerror.getErrorCode() + " "
                    + idfoperationerror.getMessage();
            feedback.add(messageToAdd);
            SessionLog.log("ERROR in DFC operation code: " + messageToAdd, 2,
                    session, "ContentIn");

        }

        // Each implicated object still checked out by the current user has its checkout cancelled,
        // and any title or description that differs from the captured value is restored.
        if (implicatedObjects != null) {

            Enumeration enumContentVector = implicatedObjects.elements();

            while (enumContentVector.hasMoreElements()) {
                
                String changes = "";
                ContentListItem myItem = (ContentListItem) enumContentVector.nextElement();

                try {

                    IDfSysObject objectToRollback = (IDfSysObject) session.getObject(new DfId(
                            myItem.getObjectId()));
                    // A lock held by another user is only logged.
                    if (objectToRollback.isCheckedOut()) {
                        if (objectToRollback.getLockOwner().equals(session.getLoginUserName())) {
                            objectToRollback.cancelCheckout();
                            objectToRollback.save();
                            SessionLog
                                    .log(
                                            "Cancel check of an object that failed checkin, but should have already already been cancelled checked out.",
                                            -1, session, "ContentIn");
                        } else {
                            SessionLog.log("Cancel checkout failed for object: "
                                    + objectToRollback.getObjectName() + ". It is locked by "
                                    + objectToRollback.getLockOwner(), -2, session,
                                    "ContentIn");
                        }

                    }

                    // restore the properties as they were before the operation
                    if (objectToRollback.hasAttr("description")){
                        // Each attribute is compared with the captured value and restored only
                        // when it differs; changes records which ones were restored.
                        if (!myItem.getDescription().equals(objectToRollback.getString("description"))) {
                            changes = changes + " Description updated;";
                            objectToRollback.setString("description", myItem.getDescription());
                        }
                    }
                    if (objectToRollback.hasAttr("short_title")) {
                        
                        if (!myItem.getShortTitle().equals(objectToRollback.getString("short_title"))) {
                            changes = changes + " Short title updated;";
                            objectToRollback.setString("short_title", myItem.getShortTitle());

                        }
                    }
                    if (objectToRollback.hasAttr("full_title")) {
                        
                        if (!myItem.getFullTitle().equals(objectToRollback.getString("full_title"))) {
                            changes = changes + " Title updated;";
                            objectToRollback.setString("full_title", myItem.getFullTitle());

                        }
                    }

                    // The object is saved only when at least one property was restored.
                    if (changes.length() > 0) {

                        objectToRollback.save();
                        SessionLog.log("Changes in document properties rolled back.",
                                2, session, "ContentIn");
                        
                    } else {
                        SessionLog.log("No changes in document properties to rollback.",
                                2, session, "ContentIn");

                    }

                } catch (DfException e) {
                    SessionLog.log(
                            "Something failed whist trying to rollback failed checkin changes on "
                                    + myItem.getObjectId(), -2, session, "ContentIn");

                }

            }
        }

        // Parts locked before the operation are released when the current user still holds the
        // lock.
        if (preEmptiveLockedCompIds != null) {
            Enumeration enumContentVector = preEmptiveLockedCompIds.elements();
            while (enumContentVector.hasMoreElements()) {
                String preLockId = (String) enumContentVector.nextElement();
                try {
                    IDfSysObject objectToRollback = (IDfSysObject) session.getObject(new DfId(
                            preLockId));
                    // Only locks held by the current user are cancelled; others are left.
                    if (objectToRollback.isCheckedOut()
                            && objectToRollback.getLockOwner().equals(session.getLoginUserName())) {
                        objectToRollback.cancelCheckout();
                        objectToRollback.save();
                        SessionLog
                                .log(
                                        "Cancel check of an object that was pre Locked for checkin, but should have already already been cancelled checked out.",
                                        -1, session, "ContentIn");
                    }

                } catch (DfException e) {
                    SessionLog.log(
                            "Something failed whist trying to unlock, pre emptivly locked components "
                                    + preLockId, -2, session, "ContentIn");

                }

            }

        }

        try {

            // mark the content of all the objects of the operation as invalid

            IDfList nodelist = theContentOperation.getNodes();

            // The failed operation's ids, with the parent added, get content_valid_flag false;
            // errors here are only logged.
            String operationResultIds = getOperationResultIds(session, nodelist);

            if (operationResultIds.indexOf(parentId) == -1) {
                operationResultIds = parentId + "," + operationResultIds;
            }

            // Passing false makes every listed WIP object invalid, except content feedback
            // documents, which stay valid.
            setContentValidityFlag(session, operationResultIds, false);

        } catch (Exception e) {
            SessionLog.log("Something serious failed whist trying to rollback checkin ",
                    -2, session, "ContentIn");

        }

        try {

            // register the temp objects as components and fix their bindings

            IDfList nodelist = theContentOperation.getNodes();

            // The ids are collected again here, so this step also covers objects created before
            // the failure.
            String operationResultIds = getOperationResultIds(session, nodelist);
            if (operationResultIds.indexOf(parentId) == -1) {
                operationResultIds = parentId + "," + operationResultIds;
            }

            StringTokenizer objectToken = new StringTokenizer(operationResultIds, ",");
            while (objectToken.hasMoreTokens()) {

                String objectId = objectToken.nextToken();

                IDfSysObject newObject = null;
                try {

                    newObject = (IDfSysObject) session.getObject(new DfId(objectId));

                } catch (DfException e) {
                    SessionLog.log("Invalid Object ID passed in... skipping. (DfException)",
                            2, session, "ContentIn");
                }

                // An object not registered under its own name is turned into a c_component, so
                // that the document structure points only to registered objects after a failed
                // checkin.
                String chronicleIdRegisteredForNewName = ConcentraUtils.findExistingObjectByName(
                        session, newObject.getChronicleId().getId(), newObject.getObjectName());
                if (!newObject.getChronicleId().getId().equals(chronicleIdRegisteredForNewName)) {

                    SessionLog.log("Turning temp object (not registered) into real ctra object for "
                            + newObject.getObjectName() + " id:" + newObject.getObjectId().getId(),
                            2, session, "ContentIn");

                    // A non-c_base_object is converted first, and the cache is flushed so that
                    // newObject reads the new type.
                    if (!"c_base_object".equals(newObject.getString("r_object_type"))) {

                        IDfCollection qryResults = null;
                        try { 
                            String changeObjectTypeDQL = "Change "
                                    + newObject.getString("r_object_type")
                                    + " OBJECTS TO C_BASE_OBJECT where r_object_id = '"
                                    + newObject.getString("r_object_id") + "'";
                            qryResults = DocbaseUtils.executeQuery(session, changeObjectTypeDQL,
                                    0,
                                    "Turn whatever it is into a component .n contentIn");

                            while (qryResults.next()) {
                                SessionLog.log("Moving object to be a component, does this really happen outside of dev ? see query above "
                                            + qryResults.getInt(qryResults.getAttr(0).getName()), 
                                            -2, session, "ContentIn");
                            }

                            qryResults.close();

                        } catch (Exception e) {
                            throw new DmRepositoryException(SessionLog.log(
                                    "Failed to change whatever objects are there into component due to error: "
                                            + e.getMessage(),
                                    -2, session, "rollBackOperation()"));
                        } finally {
                            DocbaseUtils.closeCollection(qryResults);
                        }

                        // flushCache and fetch reload the converted object before it is named and
                        // registered.
                        session.flushCache(true);
                        newObject.fetch(null);

                    }

                    // The original file name is derived before registration, from
                    // implicatedObjects or the containments.
                    setOriginalFileNameIfNeeded (session, newObject, implicatedObjects);
                    CBaseObject newBaseObject = CBaseObjectCreator.constructNewCBaseObject(session,
                            "c_component");
                    newBaseObject.addNewComponent(objectId, cmgId, null);

                }

                // Every loaded object has its parent and child bindings resolved, whether or not
                // it was just registered.
                if (newObject != null) {
                    SessionLog.log("making sure there are no late bindings left for " + objectId
                            + " - " + newObject.getObjectName(), 2, session,
                            "ContentIn");

                    setBindingForParents(session, newObject.getChronicleId().getId());
                    setBindingForChildren(session, newObject.getObjectId().getId(), cmgId, operationResultIds);
                    
                }
            }

        } catch (Exception e) {
            SessionLog.log("Something serious failed whist trying to rollback checkin ",
                    -2, session, "ContentIn");

        }

        return;
    }

    /**
     * Merges the objects of the operation whose files are identical.
     * 
     * @param cSession
     *            the c session
     * @param serverPathRoot
     *            the server path root
     * @param nodelist
     *            the nodelist
     */
    private static void mergeImages(ConcentraSession cSession, String serverPathRoot, IDfList nodelist)
            throws Exception {

        // Compares every pair of local files used by the operation nodes. Files of equal length
        // and identical bytes belong to two objects that are merged through shareObject, and the
        // file of the object that was removed is deleted.
        SessionLog.log("Looking for identical files in :" + serverPathRoot, 2,
                cSession, "ContentIn");

        // get the list of all the local files of the checkin nodes.
        File[] contents = getAllLocalPaths(cSession, nodelist);

        // goAgain signals that a merge changed the file list and the scan must restart.
        boolean goAgain = false;

        if (contents != null) {

            outerloop: for (int o = 0; o < contents.length; o++) {

                for (int i = o + 1; i < contents.length; i++) {

                    // The same File is never compared with itself.
                    if (!(contents[o].equals(contents[i]))) {
                        // Length is compared first, so byteForByte only runs on likely matches.
                        if (contents[o].length() == contents[i].length()) {

                            if (GeneralUtils.byteForByte(contents[o], contents[i])) {
                                SessionLog.log("SAME FILE " + contents[o].getAbsolutePath()
                                        + " same as " + contents[i].getAbsolutePath(),
                                        2, cSession, "ContentIn");

                                // Both files are mapped back to their node's object id through
                                // their canonical paths.
                                String matchingOuterId = getObjectIdForLocalPath(cSession, nodelist,
                                        contents[o].getCanonicalPath());
                                String matchingInnerId = getObjectIdForLocalPath(cSession, nodelist,
                                            contents[i].getCanonicalPath());

                                // Two identical files mapped to the same id are only logged and
                                // not merged.
                                if (matchingOuterId.equals(matchingInnerId)) {

                                    SessionLog.log("SAME FILES HAVE SAME IDS " + matchingOuterId
                                            + " some logic has failed", -2, cSession, "ContentIn");

                                } else {

                                    SessionLog.log("Need to merge  " + matchingOuterId + " with  "
                                            + matchingInnerId, 2, cSession,
                                            "ContentIn");

                                    IDfSysObject outerToBeMerged = null;
                                    IDfSysObject innerToBeMerged = null;

                                    boolean success;

                                    // An object that no longer loads, for example because an
                                    // earlier merge removed it, makes the pair skipped.
                                    try {
                                        outerToBeMerged = (IDfSysObject) cSession.getObject(new DfId(
                                                matchingOuterId));
                                    } catch (DfException e) {
                                        SessionLog.log("Not merging  " + matchingOuterId + " with  "
                                                + matchingInnerId + " as the 1st id is not valid anymore ",
                                                2, cSession, "ContentIn");
                                        continue;
                                    }

                                    try {
                                        innerToBeMerged = (IDfSysObject) cSession.getObject(new DfId(
                                                matchingInnerId));

                                    } catch (DfException e) {
                                        SessionLog.log("Not merging  " + matchingOuterId + " with  "
                                                + matchingInnerId + " as the later ID is not valid anymore ",
                                                2, cSession, "ContentIn");
                                        continue;
                                    }

                                    // An object whose chronicle id differs from its object id has
                                    // earlier versions; when both objects have versions, no merge
                                    // happens.
                                    boolean outerToBeMergedHasVersions = false;
                                    boolean innerToBeMergedHasVersions = false;

                                    if (!outerToBeMerged.getChronicleId().getId().equals(
                                            outerToBeMerged.getObjectId().getId())) {
                                        outerToBeMergedHasVersions = true;
                                    }
                                    if (!innerToBeMerged.getChronicleId().getId().equals(
                                            innerToBeMerged.getObjectId().getId())) {
                                        innerToBeMergedHasVersions = true;
                                    }

                                    // At most one side may have versions, and that side is kept.
                                    if (outerToBeMergedHasVersions && innerToBeMergedHasVersions) {

                                        SessionLog.log("Not merging  " + matchingOuterId + " with  "
                                                + matchingInnerId + " as both have versions ",
                                                2, cSession, "ContentIn");
                                    } else {
                                        
                                        boolean outerToBeMergedIsSimple = true;
                                        boolean innerToBeMergedIsSimple = true;

                                        // More than two version labels also disqualifies an object
                                        // from being the one that is removed.
                                        if (outerToBeMerged.getValueCount("r_version_label") > 2) {
                                            outerToBeMergedIsSimple = false;
                                        }
                                        if (innerToBeMerged.getValueCount("r_version_label") > 2) {
                                            innerToBeMergedIsSimple = false;
                                        }

                                        // The inner object is folded into the outer one when it is
                                        // new and simple; otherwise the outer one is folded into
                                        // the inner one when that side is new and simple.
                                        if (innerToBeMergedHasVersions == false
                                                && innerToBeMergedIsSimple == true) {

                                            SessionLog.log("Need to innerId   " + matchingInnerId
                                                    + " into outerId  " + matchingOuterId,
                                                    2, cSession, "ContentIn");

                                            boolean merged = false;

                                            Vector existingFromLinks = DocbaseUtils.getVDocLinkInfo(
                                                    cSession, innerToBeMerged);
                                            if (existingFromLinks != null && existingFromLinks.size() > 0) {

                                                // shareObject runs on the single parent returned by
                                                // getVDocUniqueParent; with no links or no parent
                                                // the merge counts as failed.
                                                String thisComponentParentId = DocbaseUtils
                                                        .getVDocUniqueParent(existingFromLinks);

                                                if (thisComponentParentId != null
                                                        && thisComponentParentId.length() > 0) {

                                                    success = shareObject(cSession,
                                                            thisComponentParentId, matchingInnerId,
                                                            matchingOuterId);

                                                    if (success) {
                                                        // The local file of the object that was replaced is
                                                        // deleted, so it drops out of the next scan.
                                                        contents[i].delete();
                                                        merged = true;

                                                    }

                                                }

                                            }

                                            if (!merged) {

                                                SessionLog.log("Not merging  " + matchingOuterId
                                                        + " with  " + matchingInnerId
                                                        + " as share FAILED1", -2, cSession,
                                                        "ContentIn");

                                                continue;
                                            }
                                        } else if (outerToBeMergedHasVersions == false
                                                && outerToBeMergedIsSimple == true) {

                                            // This mirrors the branch above with the roles
                                            // swapped, keeping the inner object and deleting the
                                            // outer file.
                                            SessionLog.log("Merge  of outerId " + matchingOuterId
                                                    + " into innerId  " + matchingInnerId,
                                                    2, cSession, "ContentIn");
                                            boolean merged = false;

                                            Vector existingFromLinks = DocbaseUtils.getVDocLinkInfo(
                                                    cSession, outerToBeMerged);

                                            if (existingFromLinks != null && existingFromLinks.size() > 0) {

                                                String thisComponentParentId = DocbaseUtils
                                                        .getVDocUniqueParent(existingFromLinks);

                                                if (thisComponentParentId != null
                                                        && thisComponentParentId.length() > 0) {

                                                    success = shareObject(cSession,
                                                            thisComponentParentId, matchingOuterId,
                                                            matchingInnerId);

                                                    if (success) {

                                                        contents[o].delete();
                                                        merged = true;

                                                    }

                                                }

                                            }

                                            if (!merged) {

                                                SessionLog.log("Not merging  " + matchingOuterId
                                                        + " with  " + matchingInnerId
                                                        + " as share FAILED2", -2, cSession,
                                                        "ContentIn");

                                                continue;
                                            }

                                        } else {

                                            // When neither side is new and simple, the pair is
                                            // skipped.
                                            SessionLog.log("Not merging  " + matchingOuterId
                                                    + " with  " + matchingInnerId
                                                    + " as niether are very simple", 2, cSession,
                                                    "ContentIn");
                                            continue;
                                        }

                                        // the file list has changed, so start again
                                        goAgain = true;
                                        // After one merge the file array is out of date, so the
                                        // scan stops here.
                                        break outerloop;

                                    }
                                }
                            } else {

                                SessionLog.log(" same file size but different content ",
                                        2, cSession, "ContentIn");
                            }
                        }
                    }
                }
            }
        } else {
            SessionLog.log("ERROR:  The serverRoot Passed in to mergeImages is DUFF...",
                    2, cSession, "ContentIn");
        }

        // The scan restarts on a fresh file list, where the deleted file no longer exists. The
        // recursion ends after a full pass with no merge.
        if (goAgain) {
            SessionLog.log("Calling myself.", 2, cSession, "ContentIn");
            mergeImages(cSession, serverPathRoot, nodelist);

        }

    }

    /**
     * Gets the object id for local path.
     * 
     * @param session
     *            the session
     * @param nodelist
     *            the nodelist
     * @param filePath
     *            the file path
     * @return the object id for local path
     */
    private static String getObjectIdForLocalPath(ConcentraSession session, IDfList nodelist,
            String filePath) throws Exception {
        SessionLog.log("getObjectIdForLocalPath: Looking for object of file  :" + filePath,
                2, session, "ContentIn");

        // Returns the id of the first node whose canonical file path equals filePath, ignoring
        // case, or an empty string when there is no match.
        String correspondingId = "";

        if (nodelist != null) {

            for (int i = 0; i < nodelist.getCount(); i++) {

                String pathToCompare = "";
                String pathId = "";

                IDfOperationNode idfOperationNode = (IDfOperationNode) nodelist.get(i);

                // The existing object id is preferred over the new object id, and nodes with
                // neither are skipped.
                if (idfOperationNode instanceof IDfImportNode) {
                    pathToCompare = ((IDfImportNode) idfOperationNode).getFilePath();
                    IDfId id = ((IDfImportNode) idfOperationNode).getObjectId();
                    if (id == null || id.isNull()) {
                        id = ((IDfImportNode) idfOperationNode).getNewObjectId();
                    }
                    if (id == null || id.isNull()) {
                        SessionLog.log(
                                "1The node with the matching path does not seem to have an ID ",
                                -2, session, "ContentIn");
                        continue;
                    }
                    pathId = id.getId();
                } else if (idfOperationNode instanceof IDfCheckinNode) {
                    pathToCompare = ((IDfCheckinNode) idfOperationNode).getFilePath();

                    IDfId id = ((IDfCheckinNode) idfOperationNode).getObjectId();
                    if (id == null || id.isNull()) {
                        id = ((IDfCheckinNode) idfOperationNode).getNewObjectId();
                    }
                    if (id == null || id.isNull()) {
                        SessionLog.log(
                                "2The node with the matching path does not seem to have an ID ",
                                -2, session, "ContentIn");
                        continue;
                    }
                    pathId = id.getId();
                } else {
                    // Other node types keep an empty path and are never matched.
                    SessionLog.log("Arhhh what have I been given", -2, session,
                            "ContentIn");
                }

                // Only paths that still exist on disk are made canonical and compared.
                if (pathToCompare != null && !"".equals(pathToCompare)) {
                    File toCompareFile = new File(pathToCompare);
                    if (toCompareFile.exists()) {
                        pathToCompare = toCompareFile.getCanonicalPath();
                        // Case is ignored in the comparison, so paths that differ only in letter
                        // case count as the same file.
                        if (filePath.equalsIgnoreCase(pathToCompare)) {
                            correspondingId = pathId;
                            break;
                        }
                    }
                }

            }
        }

        SessionLog.log("Matched path to object id, " + filePath + " to id:" + correspondingId,
                2, session, "ContentIn");

        return correspondingId;

    }

    /**
     * Gets the all local paths.
     * 
     * @param session
     *            The session
     * @param nodelist
     *            the nodelist
     * 
     * @return the all local paths
     */
    private static File[] getAllLocalPaths(ConcentraSession session, IDfList nodelist)
            throws Exception {
        SessionLog.log("getAllLocalPaths - start", 2, session, "ContentIn");

        // Collects the distinct existing files named by the import and checkin nodes, in node
        // order.
        Vector allFilePaths = new Vector();

        if (nodelist != null) {

            for (int i = 0; i < nodelist.getCount(); i++) {

                String pathToCompare = "";
                String pathId = "";

                IDfOperationNode idfOperationNode = (IDfOperationNode) nodelist.get(i);
                if (idfOperationNode != null) {
                    if (idfOperationNode instanceof IDfImportNode) {
                        pathToCompare = ((IDfImportNode) idfOperationNode).getFilePath();
                    } else if (idfOperationNode instanceof IDfCheckinNode) {
                        pathToCompare = ((IDfCheckinNode) idfOperationNode).getFilePath();
                    } else {
                        SessionLog.log("Arhhh what have I been given", -2, session,
                                "ContentIn");
                    }

                    // Nodes without a file path, or whose file no longer exists, are left out.
                    if (pathToCompare != null && !"".equals(pathToCompare)) {
                        File toCompareFile = new File(pathToCompare);
                        if (toCompareFile != null) {

                            if (toCompareFile.exists()) {

                                boolean alreadyInList = false;

                                Enumeration enum1 = allFilePaths.elements();
                                if (enum1 != null) {
                                    while (enum1.hasMoreElements()) {
                                        // File.equals compares the path names, so the same file
                                        // reached through two different paths appears twice.
                                        if (toCompareFile.equals((File) enum1.nextElement())) {
                                            alreadyInList = true;
                                            break;
                                        }
                                    } // loop to see if already in list

                                    if (!alreadyInList) {
                                        allFilePaths.add(toCompareFile);
                                    }
                                }

                            } // if exists

                        }

                    } // if no path

                } // if opnode is not null

            } // for all nodes

        } // if node list is not null

        SessionLog.log("Fetched all file paths in operation - end", 2, session,
                "ContentIn");

        // The vector is copied into a typed array for the pairwise scan in mergeImages.
        File[] tmp = new File[allFilePaths.size()];
        return (File[]) allFilePaths.toArray(tmp);
    }

    /**
     * Check file and get path.
     * 
     * @param session
     *            the session
     * @param filename
     *            the filename
     * @param objectType
     *            the object type
     * @return the file and get path
     * @throws DfException
     *             the df exception
     * @throws DmRepositoryException
     *             the dm repository exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    private static String checkFileAndGetPath(ConcentraSession session, String filename, String objectType)
            throws Exception {

        // A null name throws before any file access.
        if (filename == null) {
            throw new DmRepositoryException(SessionLog.log(
                    "filename passed to concentraContentIn is NULL", -2, session,
                    "ContentIn"));
        }

        File theFile = new File(filename);

        if (theFile.isFile()) {

            SessionLog.log("The path of the contentIn operation is "
                    + theFile.getCanonicalFile().getParent(), 2, session,
                    "ContentIn");

            // A file whose path ends with xml must declare utf-8 within its first six lines and be
            // detected as UTF-8 or ASCII.
            if (theFile.getAbsolutePath().toLowerCase().endsWith("xml")) {
                SessionLog.log("Checking XML is corrctly encoded", 2, session,
                        "ContentIn");

                if (!hasUTF8encodedHeader(session, theFile.getAbsolutePath())
                        || !isUTF8Encoded(session, theFile.getAbsolutePath())) {
                    throw new DmRepositoryException(SessionLog.log("the XML being uploaded "
                            + theFile.getName()
                            + " is not UTF-8 encoded or does not specify UTF-8 as it's encoding",
                            -2, session, "ContentIn"));
                }
                SessionLog.log("File checked for encoding: " + theFile.getName(),
                        2, session, "ContentIn");

                // Unless the target is a plain c_base_object, the XML must also carry the dctm
                // xml_app processing instruction.
                if (!"c_base_object".equals(objectType)) {

                    if (!hasDCTMAppProcessingInstruction(session, theFile.getAbsolutePath())) {
                        throw new DmRepositoryException(SessionLog.log(
                                "the XML being uploaded "
                                        + theFile.getName()
                                        + " does not have a documentum xml application processing Instruction",
                                -2, session, "ContentIn"));
                    }

                    SessionLog.log("File checked for dctm instruction: " + theFile.getName(),
                            2, session, "ContentIn");

                } else {
                    SessionLog.log(
                            "Not checking XML File for xml app as it is a base object: "
                                    + theFile.getName(), 2, session, "ContentIn");

                }

            }

            // The canonical parent folder is returned as the operation's root path.
            return theFile.getCanonicalFile().getParent();

        } else {
            // A missing file, or a path that is not a plain file, throws.
            throw new DmRepositoryException(SessionLog.log(
                    "filename passed to concentraContentIn does not exist (" + filename + ")",
                    -2, session, "ContentIn"));

        }

    }

    /**
     * Gets the longest known format extension the filename ends with.
     * 
     * @param session
     *            the session
     * @param filename
     *            the filename
     * @return the extension, or null if none matches
     * @throws DmRepositoryException
     *             the dm repository exception
     */
    public static String getExtensionFromFilename(ConcentraSession session, String filename)
            throws DmRepositoryException {

        // Picks the longest value of the CBaseObjectFormats reference list that ends the
        // lower-cased file name. Example: values pdf and hires.pdf with cover.hires.pdf give
        // hires.pdf.
        String extension = "";

        ReferenceListBean allFormats = new ReferenceListBean();
        allFormats.populate(GeneralValidator.getReferenceList(session, "CBaseObjectFormats"), false);

        Iterator i = allFormats.iterator();

        while (i.hasNext()) {
            ReferenceValueBean bean = (ReferenceValueBean) i.next();
            String formatExt = bean.getVal().toLowerCase();

            // Comparing lengths keeps the longest match whatever order the list comes in.
            if (filename.toLowerCase().endsWith(formatExt)) {
                // keep the longest matching extension
                if (extension.length() < formatExt.length()) {
                    extension = formatExt;
                }
            }

        }

        // No matching value gives null.
        if (extension.equals("")) {
            extension = null;
            SessionLog.log("extension for file NOT found: " + filename, -1, session,
                    "ContentIn");

        } else {

            SessionLog.log("extension for file found: " + filename + " and is " + extension,
                    2, session, "ContentIn");

        }

        return extension;
    }

    /**
     * Gets the extension from format.
     * 
     * @param session
     *            the session
     * @param fullFormat
     *            the full format
     * @return the extension from format
     * @throws DmRepositoryException
     *             the dm repository exception
     */
    public static String getExtensionFromFormat(ConcentraSession session, String fullFormat)
            throws DmRepositoryException {

        // Looks through the CBaseObjectAllFormatExtensions list for a label equal to the format,
        // ignoring case; the last match wins, and null means none matched.
        String extension = "";

        ReferenceListBean allFormats = GeneralValidator.getReferenceList(session,
                "CBaseObjectAllFormatExtensions");

        Iterator i = allFormats.iterator();
        while (i.hasNext()) {
            ReferenceValueBean bean = (ReferenceValueBean) i.next();
            // The label holds the format and the value holds the extension.
            if (fullFormat.equalsIgnoreCase(bean.getLabel())) {
                extension = bean.getVal();
            }
        }

        if (extension.equals("")) {
            extension = null;
            SessionLog.log("extension for format NOT found: " + fullFormat, -1,
                    session, "ContentIn");
        } else {
            SessionLog.log("extension for format found: " + fullFormat + " and is " + extension,
                    2, session, "ContentIn");
        }

        return extension;
    }

    /**
     * Gets the format from extension.
     * 
     * @param session
     *            the session
     * @param extension
     *            the extension
     * @return the format from extension
     * @throws DmRepositoryException
     *             the dm repository exception
     */
    public static String getFormatFromExtension(ConcentraSession session, String extension)
            throws DmRepositoryException {

        // Maps an extension to a format through the CBaseObjectFormatExtensions labels, ignoring
        // case. The last match wins, and an empty string is returned when none matches.
        String format = "";

        ReferenceListBean allFormats = GeneralValidator.getReferenceList(session,
                "CBaseObjectFormatExtensions");

        Iterator i = allFormats.iterator();
        while (i.hasNext()) {
            ReferenceValueBean bean = (ReferenceValueBean) i.next();
            // The label holds the extension and the value holds the format.
            if (extension.equalsIgnoreCase(bean.getLabel())) {
                format = bean.getVal();
            }

        }

        if (format.equals("")) {
            extension = null;
            SessionLog.log("format for format NOT found: " + extension, -1, session,
                    "ContentIn");
        } else {
            SessionLog.log("format for format found: " + extension + " and is " + format,
                    2, session, "ContentIn");
        }

        return format;

    }

    /**
     * Gets the format from filename.
     * 
     * @param session
     *            the session
     * @param filename
     *            the filename
     * @return the format from filename
     * @throws DmRepositoryException
     *             the dm repository exception
     */
    public static String getFormatFromFilename(ConcentraSession session, String filename)
            throws DmRepositoryException {

        // Finds the longest known extension that ends the file name, then maps it to a format.
        // Example: cover.hires.pdf takes the list value hires.pdf and looks it up in
        // CBaseObjectFormatExtensions.
        String format = "";

        ReferenceListBean allFormats = GeneralValidator.getReferenceList(session, "CBaseObjectFormats");

        Iterator i = allFormats.iterator();

        while (i.hasNext()) {

            ReferenceValueBean bean = (ReferenceValueBean) i.next();

            String formatExt = bean.getVal().toLowerCase();

            // The comparison is case-insensitive, because both sides are lower-cased.
            if (filename.toLowerCase().endsWith(formatExt)) {
                // keep the longest matching extension
                if (format.length() < formatExt.length()) {
                    format = formatExt;

                }
            }

        }

        // No known extension gives null, which concentraContentIn rejects.
        if (format.equals("")) {
            format = null;
            SessionLog.log("Format for file NOT found: " + filename, -1, session,
                    "ContentIn");
        } else {
            // from the extension find the format.
            format = getFormatFromExtension(session, format);

            SessionLog.log("Format for file found: " + filename + " and is " + format,
                    2, session, "ContentIn");
        }

        return format;

    }

    /**
     * Checks that a path resolves to a location inside the given folder.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        // Both paths are made canonical, which resolves '..' and symbolic links, and the target
        // must start with the folder plus a separator. Example: folder /tmp/a and path /tmp/a/../b
        // resolve to /tmp/b, which is outside.
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Gets the filename from object.
     * 
     * @param session
     *            the session
     * @param objectName
     *            the object name
     * @param contentType
     *            the content type
     * @return the filename from object
     * @throws DmRepositoryException
     *             the dm repository exception
     */
    public static String getFilenameFromObject(ConcentraSession session, String objectName, String contentType)
            throws DmRepositoryException {

        // Appends a dot and the extension mapped from the content type. A null or empty content
        // type gives the name followed by a single dot, plus a log entry.
        if (contentType != null && contentType.length() != 0) {
            return objectName + "." + getExtensionFromFormat(session, contentType);
        } else {
            SessionLog
                    .log(
                            "getFilenameFromObject has been called when there is no content for: "
                                    + objectName, -1, session, "ContentIn");
        }
        return objectName + ".";

    }
    
}// end class
