/*
 * A CVLConfig whose four entry-changing overrides do nothing, and whose validation and repair work
 * on values supplied as a MetadataAdmin.MDONoTableList. The list-aware validateRepairCVLMDOs
 * fetches the parent's metadata documents and checks each one. It then reports, or in repair mode
 * creates, documents for list values that no document matches. cvlValuesToMDOsMap is shared across
 * calls and keyed by list name, so a list is fully processed once and later parents using it are
 * only recorded.
 */
package com.hp.cks.concentra.core.metadataMgmt;

import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.document.CBaseObject;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.document.CSupportDoc;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class NoTableCVLConfig extends CVLConfig
{
    public NoTableCVLConfig(ConcentraSession session, String tableName, boolean hasIPosition)
    {
        super(session, tableName, hasIPosition);
    }
    @Override
    public void addEntry(String newDocType, String parentName, String childName)
        throws DfException, DmRepositoryException
    {
        // this function does nothing
    }
    @Override
    public void deleteEntry(String docType, String parentName, String childName)
        throws DfException, DmRepositoryException
    {
        // this function does nothing
    }
    @Override
    public void setStatus(String newDocType, String parentName, String childName, String oldStatus,
        String newStatus)
        throws DfException, DmRepositoryException
    {
        // this function does nothing
    }
    @Override
    public void updateEntry(String newDocType, String parentName, String childName,
        String oldChildName)
        throws DfException, DmRepositoryException
    {
        // this function does nothing
    }
    /*
     * default version throws exception
     */
    @Override
    public void validateRepairCVLMDOs(MetadataConfig config, CSupportDoc parentDoc, String action, boolean debug,
        boolean finalize, HashMap cvlValuesToMDOMap)
        throws DfException, DmRepositoryException, ValidationException
    {
        // The variant without a list always fails; callers must use the overload that takes an
        // MDONoTableList.
        throw new DfException("NoTableCVLConfig:validateRepairCVLMDOs called with no values");
    }
    /**
     * Returns at once for a null or empty list. Values are matched to documents by exact full
     * title, and duplicates in the list collapse in the set.
     */
    public void validateRepairCVLMDOs(MetadataConfig config, CSupportDoc parentDoc, String action, boolean debug,
        boolean finalize, MetadataAdmin.MDONoTableList noTableList, HashMap cvlValuesToMDOsMap)
            throws DfException, DmRepositoryException, ValidationException
    {
        String[] cvlValues = noTableList == null ? null : noTableList.getValues();
        if (cvlValues == null || cvlValues.length == 0)
        {
            return;
        }
        HashSet cvlValueSet = new HashSet();
        for (int i = 0; i < cvlValues.length; i++)
        {
            cvlValueSet.add(cvlValues[i]);
        }
        StringBuffer msg = new StringBuffer();
        msg.append(parentDoc.getFullTitle()).append(":");
        int initMsgLength = msg.length();
        // Reference comparison: repair mode applies only when action is the
        // MetadataConstants.REPAIR instance itself.
        boolean repair = action == com.hp.cks.concentra.core.metadataMgmt.MetadataConstants.REPAIR;
        String valRep = (action == com.hp.cks.concentra.core.metadataMgmt.MetadataConstants.REPAIR)
            ? "CVLConfig-repair"
            : "CVLConfig-validate";
        // Example: in debug mode with five values, debugCount starts at 2, and if two values match
        // documents it reaches 0, so no missing value is handled. Without debug it starts at 5, so
        // three matches leave 2, exactly the number of missing values.
        int debugCount = (debug && cvlValues.length > com.hp.cks.concentra.core.metadataMgmt.MetadataConstants.DEBUGSIZE)
            ? com.hp.cks.concentra.core.metadataMgmt.MetadataConstants.DEBUGSIZE
            : cvlValues.length;
        String parentName = parentDoc.getObjectName();
        // Finds EN_US documents whose collections list the parent's object name among their MDO
        // parents, excluding property-child collections, in any lifecycle state.
        ArrayList documents = MetadataUtils.getDocuments(session, parentName, false);
        if (cvlValuesToMDOsMap.containsKey(noTableList.getName()))
        {
            // Add this parent to the MDOs mapped to this no table list
            addParentToMDOs((HashSet) cvlValuesToMDOsMap.get(noTableList.getName()),
                parentDoc.getObjectName(), documents);
            // Not necessary to continue; checking this no table list for this
            // same doc type
            // and details done earlier
            return;
        }
        HashSet cvlValueObjects = new HashSet();
        // Registered before the loop so the set fills in place, and a later call with the same
        // list name takes the early return above.
        cvlValuesToMDOsMap.put(noTableList.getName(), cvlValueObjects);
        Iterator it = documents.iterator();
        while (it.hasNext())
        {
            String[] values = (String[]) it.next();
            String fullTitle = values[0];
            String rObjectId = values[1];
            cvlValueObjects.add(rObjectId);
            msg.setLength(initMsgLength);
            msg.append(fullTitle).append(" ");
            int msgLength = msg.length();
            // Ids of objects that are not c_support_doc are still recorded in the set; those
            // objects are only reported.
            CBaseObject object = CBaseObjectCreator.constructExistingCBaseObject(session, rObjectId);
            if (object instanceof CSupportDoc)
            {
                CSupportDoc document = (CSupportDoc) object;
                validateRepair(parentDoc, document, repair, finalize);
            }
            else
            {
                report(msg, " CVL MDO is not c_support_doc.", msgLength, valRep);
            }
            // remove returns true only for a title still in the set, so each matched value lowers
            // debugCount once. Whatever remains afterwards are values with no document.
            if (cvlValueSet.remove(fullTitle))
                --debugCount;
        }
        // Now take care of everything we did not find
        config.setupFromParent(parentDoc);
        it = cvlValueSet.iterator();
        // In debug mode this caps how many missing values are handled. HashSet iteration order is
        // unspecified, so which values are taken is arbitrary.
        while (it.hasNext() && debugCount-- > 0)
        {
            String fullTitle = (String) it.next();
            msg.setLength(initMsgLength);
            msg.append(fullTitle).append(" ");
            int msgLength = msg.length();
            if (repair)
            {
                msg.append(" creating MDO object for CVL value.");
                MetadataConfig.MetadataConfigResult result = config.createNew(fullTitle, false);
                // Only a return value of 1 is treated as success; any other result leaves the
                // value without a recorded id.
                if (result.getRetVal() == 1)
                {
                    CSupportDoc doc = result.getDocument();
                    cvlValueObjects.add(doc.getObjectId());
                    //
                    // finalize:true leaves initial doc at FINAL (PROPERTY/VALUE
                    // wf used in setup above!)
                    //
                    if (finalize)
                    {
                        // Promotion is tried only when the new document is not FINAL and reports
                        // that it can complete its workflow. A failed completion is logged, not
                        // thrown.
                        if (!doc.getLifecycleState().equals("FINAL")
                            && doc.getCanCompleteWorkflow()
                            && !doc.completeWorkflow("UIWFFINAL",
                                "Finalize MDO initial document", null))
                        {
                            SessionLog.log(doc.getFullTitle()
                                + ": Failed to promote to FINAL", 1,
                                MetadataAdmin.globals.session, "validate");
                        }
                    }
                }
            }
            else
            {
                msg.append(
                    "need to create MDO object for CVL value.");
            }
            // Each missing value handled gets one log line, tagged CVLConfig-repair or
            // CVLConfig-validate.
            SessionLog.log(msg.toString(), 1, MetadataAdmin.globals.session, valRep);
            msg.setLength(msgLength);
        }
    }
}
