package com.hp.cks.concentra.core.metadataMgmt;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.common.helper.ReferenceValueBean;
import com.hp.cks.concentra.core.document.CBaseObject;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.document.CSupportDoc;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This is a CVL config whose table pairs each value with a detail column. value-parent entries are
 * passed to the superclass, and all other types are handled as value and detail rows.
 */
public class ValueDetailCVLConfig extends ValueCVLConfig {

    /**
     * The column name is put into DQL as it is; only values are escaped.
     */
    protected String detailColumnName;

    /**
     * constructor
     * 
     * @param adminSession -
     *            in: admin session
     * @param tableName -
     *            in: name of CVL table
     * @param hasIPosition -
     *            in: true if CVL table has i_position column
     * @param valueColumnName -
     *            in: name of value column in CVL table
     * @param detailColumnName -
     *            in: name of detail column in CVL table
     * 
     */
    public ValueDetailCVLConfig(ConcentraSession adminSession, String tableName,
        boolean hasIPosition, String valueColumnName, String detailColumnName) {
        super(adminSession, tableName, hasIPosition, valueColumnName);
        this.detailColumnName = detailColumnName;
    }

    /**
     * method to add no detail clause
     * 
     * @param dql -
     *            in/out: partial dql statement
     */
    @Override
    public void addNoDetailClause(StringBuffer dql) {
        // The text starts with " and ", so dql must already contain a where clause.
        dql.append(" and ").append(detailColumnName).append("=''");
    }

    /**
     * method to add a CVL Table entry
     * 
     * @param newDocType -
     *            in: CVL value or CVL detail
     * @param parentName -
     *            in: Parent value
     * @param childName -
     *            in: New value or detail value
     * @throws DfException
     * @throws DmRepositoryException
     */
    @Override
    public void addEntry(String newDocType, String parentName, String childName)
        throws DfException, DmRepositoryException {
        // value-parent entries use the value-only handling of the superclass. Every other type is
        // treated as a detail row.
        if (newDocType == "value-parent") {
            super.addEntry(newDocType, parentName, childName);
            return;
        }
        // hasDetail rewrites the shared dql buffer, so it must run before the insert is built. A
        // pair that already exists is not inserted again. A null or empty value or detail skips
        // this check and is inserted.
        if (hasDetail(parentName, childName))
            return;
        dql.setLength(0);
        dql.append("insert into dm_dbo.").append(tableName).append(" (");
        dql.append(valueColumnName).append(", ").append(detailColumnName).append(", ")
            .append("status");
        if (hasIPosition)
            dql.append(", ").append("i_position");
        dql.append(") values ('");
        dql.append(escapeDql(parentName)).append("', '").append(escapeDql(childName)).append("', '");
        // New detail rows start pending ('P'). For example, O'Neil and x give values ('O''Neil',
        // 'x', 'P').
        dql.append("P").append("'");
        if (hasIPosition)
            dql.append(", ").append(createLastIPosition(""));
        dql.append(")");
        executeDql();
    }

    /**
     * method to delete a CVL Table entry
     * 
     * @param docType -
     *            in: CVL value or CVL detail
     * @param parentName -
     *            in: Parent value
     * @param childName -
     *            in: value or detail value to delete
     * @throws DfException
     * @throws DmRepositoryException
     */
    @Override
    public void deleteEntry(String docType, String parentName, String childName)
        throws DfException, DmRepositoryException {
        boolean oneEntry = false;
        IDfCollection result = null;
        // Rows are counted per value so that removing the last detail does not remove the value
        // from the table.
        if (docType == "value-child") {
            dql.setLength(0);
            dql.append("select count(*) as cnt from dm_dbo.").append(tableName).append(" where ");
            dql.append(valueColumnName).append("='").append(escapeDql(parentName)).append("'");
            // The count runs on a separate admin session, which is disconnected in finally even
            // when the query fails.
            ConcentraSession adminSession = ConcentraSessionManager.getAdminSession();
            try {
                result =
                    DocbaseUtils.executeQuery(adminSession, dql.toString(), 1,
                        "ValueCVLConfig-add CVL Table entry" + dql.toString());
                if (result.next())
                    oneEntry = result.getInt("cnt") == 1;
                result.close();
            } catch (Exception e) {
                throw new DmRepositoryException(SessionLog.log(
                    "Failed to add CVL table config due to error: " + e.getMessage(), -2,
                    session, this.getClass().getName()));
            } finally {
                // The admin session is released here on every path.
                adminSession.disconnect();
                DocbaseUtils.closeCollection(result);
            }
        }
        // For a value-child that has one entry, this delete text is discarded and replaced by an
        // update.
        dql.setLength(0);
        dql.append("delete from dm_dbo.").append(tableName).append(" where ");
        if (docType == "value-parent") {
            // For a value-parent, childName holds the value itself, and only its pending rows are
            // removed.
            dql.append(valueColumnName).append("='").append(escapeDql(childName));
            dql.append("' and ").append("status").append("='");
            dql.append("P").append("'");
        } else {
            // When this is the value's only row, it is turned back into a plain value row instead
            // of being deleted: the detail is set to null and the status to 'A'. The where clause
            // matches on value alone, and childName is not used.
            if (oneEntry) {
                dql.setLength(0);
                dql.append("update dm_dbo.").append(tableName).append(" set ");
                dql.append(detailColumnName).append("=null, ").append("status");
                dql.append("='").append("A").append("'");
                dql.append(" where ").append(valueColumnName).append("='");
                dql.append(escapeDql(parentName)).append("'");
            } else {
                // Only a pending row for this exact value and detail pair is deleted. An available
                // pair is left untouched.
                dql.append(valueColumnName).append("='").append(escapeDql(parentName)).append("' and ");
                dql.append(detailColumnName).append("='").append(escapeDql(childName));
                dql.append("' and ").append("status").append("='");
                dql.append("P").append("'");
            }
        }
        executeDql();
    }

    /**
     * method get the detail names for a given CVL value
     * 
     * @param valueName
     *            value name
     * @return array of detail names
     * @throws DfException
     * @throws DmRepositoryException
     */
    protected String[] getDetailNames(String valueName) throws DfException, DmRepositoryException {
        // This returns the detail column of every row for the value, in no set order. Duplicates
        // and empty details are included.
        IDfCollection result = null;
        ArrayList answers = new ArrayList();

        try {
            dql.setLength(0);
            dql.append("select ").append(detailColumnName).append(" from dm_dbo.");
            dql.append(tableName);
            dql.append(" where ").append(valueColumnName).append(" = '").append(escapeDql(valueName))
                .append("'");

            result =
                DocbaseUtils.executeQuery(session, dql.toString(), 1,
                    "ValueCVLConfig-createCVLMDOs get details entries " + dql.toString());

            while (result.next())
                answers.add(result.getString(detailColumnName));
        } catch (Exception e) {
            throw new DmRepositoryException(SessionLog.log(
                "failed to get detail entries due to error: " + e.getMessage(), -2,
                session, this.getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(result);
        }
        result.close();
        return (String[])answers.toArray(new String[answers.size()]);
    }

    /**
     * method to get CVL value status
     * 
     * @param docType -
     *            in: CVL value or CVL detail
     * @param parentName -
     *            in: parent value
     * @param childName -
     *            in: value (for a CVL value) or detail value
     * @return value status 'P' = pending, 'A' = available
     * @throws DfException
     * @throws DmRepositoryException
     */
    @Override
    public String getStatus(String docType, String parentName, String childName)
        throws DfException, DmRepositoryException {
        dql.setLength(0);
        dql.append("select status from dm_dbo.").append(tableName).append(" where ");
        dql.append(valueColumnName).append("='");
        // For a value-parent, childName holds the value and is matched alone. Otherwise the value
        // and detail pair is matched.
        if (docType == "value-parent") {
            dql.append(escapeDql(childName));
        } else
            dql.append(escapeDql(parentName)).append("' and ").append(detailColumnName).append("='").append(
                escapeDql(childName));
        dql.append("'");
        // dql must hold the complete select when the no-argument overload is called.
        return getStatus();
    }

    /**
     * method to return if a given detail exists for value
     * 
     * @param value
     *            in: CVL Table value to check for detail
     * @param detail
     *            in: CVL Table detail
     * @return true if detail exists otherwise return false
     * @throws DfException
     * @throws DmRepositoryException
     */
    public boolean hasDetail(String value, String detail) throws DfException, DmRepositoryException {
        // A null or empty value or detail counts as absent, and no query is run.
        if (value == null || value.length() == 0 || detail == null || detail.length() == 0)
            return false;
        dql.setLength(0);
        dql.append("select ");
        dql.append(detailColumnName).append(" from dm_dbo.");
        dql.append(tableName).append(" where ");
        dql.append(valueColumnName).append("='");
        dql.append(escapeDql(value)).append("' and ");
        dql.append(detailColumnName).append("='");
        dql.append(escapeDql(detail)).append("'");
        // This leaves its own select in dql, so callers must rebuild their statement after calling
        // it.
        return DocbaseUtils.itemExists(session, dql.toString());
    }

    /**
     * method to validate and repair MDO value with CVLConfig values
     * 
     * @param config
     *            MetadataConfig created
     * @param valueDoc
     *            CSupportDoc
     * @param action
     *            - Validate or Repair
     * @param debug
     *            - only do validate action on 2 docs
     * @param finalize
     *            - true = finalize the document
     * @throws DfException
     * @throws DmRepositoryException
     * @throws ValidationException
     */
    private void validateRepairChildren(MetadataConfig config, CSupportDoc valueDoc, String action,
        boolean debug, boolean finalize) throws DfException, DmRepositoryException,
        ValidationException {
        String valueName = valueDoc.getFullTitle();
        // Any action other than "Repair" only validates and reports.
        boolean repair = action == "Repair";
        String valRep = action == "Repair" ? "CVLConfig-repair" : "CVLConfig-validate";
        StringBuffer msg = new StringBuffer();
        msg.append(valueName).append(":");
        int initMsgLength = msg.length();

        // The value MDO's full title is the value name used to find its details in the table.
        String[] cvlDetailNames = getDetailNames(valueName);

        HashSet cvlDetailNamesSet = new HashSet();
        for (int i = 0; i < cvlDetailNames.length; i++)
            cvlDetailNamesSet.add(cvlDetailNames[i]);

        // The cap is shared by both loops below. Matched documents use it up first, and creation
        // gets what is left. For example, with debug on, 5 details and 1 matched document, only 1
        // MDO is created.
        int debugCount = debug && cvlDetailNames.length > 2 ? 2 : cvlDetailNames.length;
        ArrayList docList = MetadataUtils.getDocuments(session, valueDoc.getObjectName(), false);

        for (Iterator it = docList.iterator(); it.hasNext() && debugCount > 0;) {
            String[] values = (String[])it.next();
            String fullTitle = values[0];
            String rObjectId = values[1];
            msg.setLength(initMsgLength);
            msg.append(fullTitle).append(" ");
            int msgLength = msg.length();
            if (cvlDetailNamesSet.contains(fullTitle)) {
                CBaseObject object =
                    CBaseObjectCreator.constructExistingCBaseObject(session, rObjectId);

                if (object instanceof CSupportDoc) {
                    CSupportDoc document = (CSupportDoc)object;
                    validateRepair(valueDoc, document, repair, finalize);
                } else
                    report(msg, " CVL MDO is not c_support_doc.", msgLength, valRep);
                // Removing the match leaves the set holding only details that have no MDO yet. A
                // second document with the same title is then not processed again.
                cvlDetailNamesSet.remove(fullTitle);
                --debugCount;
            }
        }

        // New detail MDOs are created under the value document.
        config.setupFromParent(valueDoc);

        // hasNext is checked before the post-decrement, so the count only drops when there is an
        // element to handle.
        for (Iterator it = cvlDetailNamesSet.iterator(); it.hasNext() && debugCount-- > 0;) {
            String fullTitle = (String)it.next();
            // Rows with a null or empty detail are skipped, such as the row left when the last
            // detail of a value is cleared.
            if (fullTitle == null || fullTitle.length() == 0)
                continue;

            msg.setLength(initMsgLength);
            msg.append(fullTitle).append(" ");
            int msgLength = msg.length();

            if (repair) {
                msg.append(" creating MDO object for CVL value.");
                MetadataConfig.MetadataConfigResult docRes = config.createNew(fullTitle, false);
                // 1 = created, 2 = only i_position updated, 4 = failed with message, 0 = failed with exception
                if (docRes.getRetVal() != 1
                    && docRes.getRetVal() != 2) {
                    msg.append(" FAILED! ");
                    if (docRes.getRetVal() == 4)
                        msg.append(docRes.getErrorMsg());
                    else if (docRes.getRetVal() == 0)
                        msg.append(" Exception: ").append(docRes.getException().getMessage());
                }
                // This reports every outcome, whether success or failure.
                report(msg, "", msgLength, valRep);
                // Only newly created MDOs (1) are considered for finalizing. A result of 2 only
                // moved i_position.
                if (docRes.getRetVal() == 1) {
                    CSupportDoc doc = docRes.getDocument();
                    // Promotion is tried only for a document that is not FINAL and whose workflow
                    // can be completed. A failed promotion is logged, not thrown.
                    if (finalize && !doc.getLifecycleState().equals("FINAL")
                        && doc.getCanCompleteWorkflow()) {
                        if (!doc.completeWorkflow("Finalize MDO initial document", null))
                            SessionLog.log(doc.getFullTitle() + ": Failed to promote to FINAL",
                                1, MetadataAdmin.globals.session, "validate");
                    }
                }
            } else
                report(msg, " need to create MDO object for CVL value.", msgLength, valRep);
        }
    }

    /**
     * method to validate and repair MetadataDefinition with CVL Config
     * 
     * @param config
     *            config being used
     * @param parentDoc
     *            MetadataDefinition document
     * @param action
     *            - validation or repair
     * @param debug
     *            - only process two values to debug
     * @param finalize
     *            - true = finalize the document
     * @param cvlValuesToMDOMap
     *            map of CVL Table to MDO
     * @throws DfException
     * @throws DmRepositoryException
     * @throws ValidationException
     */
    @Override
    public void validateRepairCVLMDOs(MetadataConfig config, CSupportDoc parentDoc, String action,
        boolean debug, boolean finalize, HashMap cvlValuesToMDOMap) throws DfException,
        DmRepositoryException, ValidationException {

        StringBuffer msg = new StringBuffer();
        msg.append(parentDoc.getFullTitle()).append(":");
        int initMsgLength = msg.length();

        boolean repair = action == "Repair";
        String valRep = action == "Repair" ? "CVLConfig-repair" : "CVLConfig-validate";
        String[] cvlValueNames = getValueNames();

        HashSet cvlValueNamesSet = new HashSet();
        for (int i = 0; i < cvlValueNames.length; i++)
            cvlValueNamesSet.add(cvlValueNames[i]);

        int debugCount = debug && cvlValueNames.length > 2 ? 2 : cvlValueNames.length;
        ArrayList docList = MetadataUtils.getDocuments(session, parentDoc.getObjectName(), false);

        // The map is keyed by table name, so only the first call for a table does the full check.
        // Later calls with other parent documents only attach that parent to the MDOs already
        // recorded.
        if (cvlValuesToMDOMap.containsKey(tableName)) {
            addParentToMDOs((HashSet)cvlValuesToMDOMap.get(tableName), parentDoc.getObjectName(),
                docList);
            return; // We can get called multiple times
        }

        HashSet cvlValueObjects = new HashSet();
        // The table is claimed before any document is processed, so a call that fails partway
        // still causes later calls to skip the full check.
        cvlValuesToMDOMap.put(tableName, cvlValueObjects);

        for (Iterator it = docList.iterator(); it.hasNext() && debugCount > 0;) {
            String[] values = (String[])it.next();
            String fullTitle = values[0];
            String rObjectId = values[1];
            // Every listed document's id is recorded, including those whose title is not a CVL
            // value.
            cvlValueObjects.add(rObjectId);
            msg.setLength(initMsgLength);
            msg.append(fullTitle).append(" ");
            int msgLength = msg.length();
            if (cvlValueNamesSet.contains(fullTitle)) {
                CBaseObject object =
                    CBaseObjectCreator.constructExistingCBaseObject(session, rObjectId);

                if (object instanceof CSupportDoc) {
                    CSupportDoc document = (CSupportDoc)object;
                    validateRepair(parentDoc, document, repair, finalize);
                    // Details are checked only under value MDOs that are c_support_doc.
                    validateRepairChildren(config, document, action, debug, finalize);
                } else
                    report(msg, " CVL MDO is not c_support_doc.", msgLength, valRep);
                cvlValueNamesSet.remove(fullTitle);
                --debugCount;
            }
        }

        config.setupFromParent(parentDoc);

        for (Iterator it = cvlValueNamesSet.iterator(); it.hasNext() && debugCount-- > 0;) {
            String fullTitle = (String)it.next();
            msg.setLength(initMsgLength);
            msg.append(fullTitle).append(" ");
            int msgLength = msg.length();

            if (repair) {
                // The report here comes before creation, so it is logged even if createNew then
                // fails.
                report(msg, " creating MDO object for CVL value.", msgLength, valRep);
                // The hook runs before createNew so a subclass can set the cmg for the new MDO.
                setCmg(config, fullTitle);
                MetadataConfig.MetadataConfigResult docRes = config.createNew(fullTitle, false);
                if (docRes.getRetVal() == 1) {
                    CSupportDoc doc = docRes.getDocument();
                    // New value MDOs are recorded so that later calls for this table can attach
                    // other parents to them.
                    cvlValueObjects.add(doc.getObjectId());
                    if (finalize && !doc.getLifecycleState().equals("FINAL")
                        && doc.getCanCompleteWorkflow()) {
                        if (!doc.completeWorkflow("UIWFFINAL",
                            "Finalize MDO initial document", null))
                            SessionLog.log(doc.getFullTitle() + ": Failed to promote to FINAL",
                                1, MetadataAdmin.globals.session, "validate");
                    }
                    validateRepairChildren(config, doc, action, debug, finalize);
                    // validateRepairChildren calls setupFromParent with the value document, so the
                    // config is pointed back at the parent before the next value is created.
                    config.setupFromParent(parentDoc);
                }
            } else
                report(msg, "need to create MDO object for CVL value.", msgLength, valRep);
        }
    }

    /**
     * hook to set the cmg; does nothing here
     * 
     * @param config
     * @param title
     */

    protected void setCmg(MetadataConfig config, String title) {

    }

    /**
     * method to set CVL entry status
     * 
     * @param newDocType
     *            MDO document type
     * @param parentName
     *            value name
     * @param childName
     *            detail value name
     * @param oldStatus
     *            status to change from
     * @param newStatus
     *            status to change to
     * @throws DfException
     * @throws DmRepositoryException
     */
    @Override
    public void setStatus(String newDocType, String parentName, String childName, String oldStatus,
        String newStatus) throws DfException, DmRepositoryException {
        if (newDocType == "value-parent") {
            super.setStatus(newDocType, parentName, childName, oldStatus, newStatus);
            return;
        }

        String status = getStatus(newDocType, parentName, childName);
        // When no row is found (null status) or the status is already the target, no update runs
        // and the list is not refreshed.
        if (status == null || status.equals(newStatus))
            return;
        dql.setLength(0);
        dql.append("update dm_dbo.").append(tableName).append(" set ").append(
            "status");
        dql.append("='").append(escapeDql(newStatus)).append("' where ");
        dql.append(valueColumnName).append("='").append(escapeDql(parentName)).append("' and ");
        dql.append(detailColumnName).append("='").append(escapeDql(childName)).append("'");
        executeDql();
        updateList();
    }

    /**
     * method to update a CVL detail value
     * 
     * @param newDocType
     *            detail doctype value
     * @param parentName
     *            value name
     * @param childName
     *            new detail value
     * @param oldChildName
     *            existing detail value
     * @throws DfException
     * @throws DmRepositoryException
     */
    @Override
    public void updateEntry(String newDocType, String parentName, String childName,
        String oldChildName) throws DfException, DmRepositoryException {
        if (newDocType == "value-parent") {
            super.updateEntry(newDocType, parentName, childName, oldChildName);
            return;
        }

        // Both existence checks reuse dql and must finish before the update is built. A missing
        // old pair makes this a silent no-op.
        if (!hasDetail(parentName, oldChildName))
            return;

        // A rename onto an existing pair throws, so this path never creates a duplicate pair.
        if (hasDetail(parentName, childName))
            throw new DfException("Detail Value " + childName + " already exists");

        dql.setLength(0);
        dql.append("update dm_dbo.").append(tableName).append(" set ").append(detailColumnName);
        dql.append("='").append(escapeDql(childName)).append("' where ");
        dql.append(valueColumnName).append("='").append(escapeDql(parentName)).append("' and ");
        dql.append(detailColumnName).append("='").append(escapeDql(oldChildName)).append("'");
        executeDql();
        updateList();
    }

    /**
     * method to build the custom lists reference bean for the list
     * 
     * @return reference list bean containing all values found
     * @throws DfException
     * @throws DmRepositoryException
     */
    @Override
    public ReferenceListBean buildReferenceListBean() throws DfException, DmRepositoryException {
        ReferenceListBean myList = new ReferenceListBean();
        IDfCollection result = null;
        String[] labels = getValueNames();
        StringBuffer inFullTitle = new StringBuffer();
        String label = null;
        String lifecycleState = null;
        String archivedFlag = null;
        String status = null;

        try {

            // With no labels, an empty bean is returned without a query, which also avoids an
            // empty in () list.
            if (labels.length == 0)
                return myList;

            inFullTitle.append("in (");

            for (int i = 0; i < labels.length; ++i) {
                if (i > 0)
                    inFullTitle.append(",");
                // For example, labels a and O'Neil give in ('a','O''Neil').
                inFullTitle.append("'").append(escapeDql(labels[i])).append("'");
            }

            inFullTitle.append(") ");

            dql.setLength(0);
            // Only EN_US documents in metadata dictionary collections typed value-parent are
            // matched. Rows are ordered by lowercased title.
            dql
                .append("select lower(full_title), full_title, lifecycle_state, archived_flag from ");
            dql.append("c_support_doc where cmg_id ").append(MetadataConstants.INCMGCLAUSE);
            dql.append(" and full_title ").append(inFullTitle.toString());
            dql.append(" and ").append("language_code").append("=");
            dql.append("'EN_US'  and col_id in ");
            dql.append("(select r_object_id from c_support_col where ");
            dql.append("document_type='").append("metadata dictionary");
            dql.append("' and any document_type_details in ('");
            dql.append("value-parent");
            dql.append("')) order by 1");

            result =
                DocbaseUtils.executeQuery(
                    session,
                    dql.toString(),
                    1,
                    "ValueCVLConfig-create reference list bean : "
                        + dql.toString());
            while (result.next()) {
                label = result.getString("full_title");
                lifecycleState = result.getString("lifecycle_state").toUpperCase();
                archivedFlag = result.getString("archived_flag");
                // Archived always maps to 'D' whatever the lifecycle. Otherwise FINAL maps to 'A'
                // and anything else to 'P'. The state is uppercased, so "final" also maps to 'A'.
                if (archivedFlag.equals("1"))
                    status = "D";
                else if (lifecycleState.equals("FINAL"))
                    status = "A";
                else
                    status = "P";
                ReferenceValueBean ref = new ReferenceValueBean(label, label);
                ref.setStatus(status);
                myList.add(ref);
            }
            result.close();
        } catch (Exception e) {
            throw new DmRepositoryException(SessionLog.log(
                "Failed to create reference list bean due to error: " + e.getMessage(),
                -2, session, this.getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(result);
        }

        return myList;
    }

    /**
     * doubles single quotes so a value can be used inside a quoted DQL string literal
     * 
     * @param value
     *            value to place in a DQL string literal
     * @return value with single quotes doubled
     */
    private static String escapeDql(String value) {
        // null passes through unchanged. For example, it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }

}
