/*
 * Keeps a two-column controlled value list table in dm_dbo, where each value row also carries a
 * tagged value, and checks that each value has a matching MDO document, creating missing ones on
 * repair. The tag lives in one mutable field: the setAdditionalParms methods set it before
 * addEntry or new-document property lookups, and validateRepairCVLMDOs overwrites it with each
 * matched row's tag. Every DQL statement is built in the inherited shared dql buffer after
 * resetting it, so two builders must not interleave on one instance. Insert, status change and
 * rename call updateList after executing; delete does not.
 */
package com.hp.cks.concentra.core.metadataMgmt;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.document.CBaseObject;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.document.CSupportDoc;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class TaggedValueCVLConfig extends CVLConfig {
    
    /**
     * Column holding the CVL value itself; every lookup, update and delete matches rows on this
     * column.
     */
    private String valueColumnName;
    /**
     * Column holding each value's tag, written by addEntry and read back by getValueNames.
     */
    private String taggedValueColumnName;
    /**
     * Tag used for the next insert and for the last new-document property; null until assigned.
     */
    private String taggedValue;
    
    /**
     * Property names for a new MDO document: the SMALLPROPNAMES entries followed by one extra slot
     * for tagging_value, so with three small names the arrays have length four and index 3 is the
     * tag.
     */
    private static final String[] NEWPROPNAMES = new String[MetadataConfig.SMALLPROPNAMES.length+1];
    /**
     * Static, so all instances share it, and its last slot holds whichever taggedValue
     * getNewPropValues wrote most recently.
     */
    private static final String[] NEWPROPVALUES = new String[MetadataConfig.SMALLPROPNAMES.length+1];
    /**
     * Reset flags aligned with NEWPROPNAMES; only the final tagging_value entry is true.
     */
    private static final boolean[] SHOULDRESET = new boolean[MetadataConfig.SMALLPROPNAMES.length+1];
    static {
        // Declared outside the loop so that afterwards i equals SMALLPROPNAMES.length and
        // addresses the extra last slot.
        int i;
        for (i = 0; i < MetadataConfig.SMALLPROPNAMES.length; i++) {
            NEWPROPNAMES[i] = MetadataConfig.SMALLPROPNAMES[i];
            NEWPROPVALUES[i] = "";
            SHOULDRESET[i] = false;
        }
        // The matching value slot is left null here and is filled on each call by
        // getNewPropValues.
        NEWPROPNAMES[i] = "tagging_value";
        SHOULDRESET[i] = true;
    }
    

    /**
     * The tag is not a constructor argument, so taggedValue stays null until it is set separately.
     */
    public TaggedValueCVLConfig(ConcentraSession pSession, String pTableName, boolean pIPosition, String pValueColumnName, String pTaggedValueColumnName) {
        super(pSession, pTableName, pIPosition);
        taggedValueColumnName = pTaggedValueColumnName;
        valueColumnName = pValueColumnName;
    }

    /**
     * Doubles single quotes so a value can be placed inside a quoted DQL literal.
     */
    private static String escapeDql(String pValue) {
        // For example it's becomes it''s; a null result appended to the buffer shows up as the
        // text null.
        return pValue == null ? null : pValue.replace("'", "''");
    }

    /**
     * @see com.hp.cks.concentra.core.metadataMgmt.CVLConfig#addEntry(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void addEntry(String pNewDocType, String pParentName, String pChildName) throws DfException, DmRepositoryException {
        
        // An existing row with the same value makes the call a silent no-op; a null or empty name
        // never counts as existing, so it goes on to be inserted.
        if (hasValue(pChildName)) {
            return;
        }
        
        // Checked after the duplicate test, so a duplicate returns quietly even when no tag is
        // set.
        if (taggedValue == null) {
            throw new DfException("TaggedValue name not set.  New CVL value can not be created");
        }
        
        // Builds, for example, insert into dm_dbo.T (v, tv, status, i_position) values ('x',
        // 'tag', 'P', <next position>), with the i_position column and value present only when
        // hasIPosition; new rows always start with status P.
        dql.setLength(0);
        dql.append("insert into dm_dbo.").append(tableName).append(" (");
        dql.append(valueColumnName).append(", ").append(taggedValueColumnName).append(", ").append("status");
        if (hasIPosition) {
            dql.append(", ").append("i_position");
        }
        dql.append(") values ('");
        dql.append(escapeDql(pChildName)).append("', '").append(escapeDql(taggedValue)).append("', '");
        dql.append("P").append("'");

        if (hasIPosition) {
            dql.append(", ").append(createLastIPosition(""));
        }
        dql.append(")");
        executeDql();
        updateList();
    }
    
    /**
     * @see com.hp.cks.concentra.core.metadataMgmt.CVLConfig#deleteEntry(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void deleteEntry(String pDocType, String pParentName, String pChildName) throws DfException, DmRepositoryException {
        // Removes only this value's rows whose status is P; rows in other statuses stay, and
        // document type and parent are ignored.
        dql.setLength(0);
        dql.append("delete from dm_dbo.").append(tableName).append(" where ");
        dql.append(valueColumnName).append("='").append(escapeDql(pChildName)).append("' and status='");
        dql.append("P").append("'");
        executeDql();
    }

    /**
     * Reads the status of the given CVL value.
     */
    private String getStatus(String pChildName) throws DfException, DmRepositoryException {
        // The query is left in the shared dql buffer, which the inherited no-argument getStatus
        // then runs.
        dql.setLength(0);
        dql.append("select status from dm_dbo.").append(tableName).append(" where ");
        dql.append(valueColumnName).append("='").append(escapeDql(pChildName)).append("'");
        return getStatus();
    }

    /**
     * @see com.hp.cks.concentra.core.metadataMgmt.CVLConfig#getStatus(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public String getStatus(String pDocType, String pParentName, String pChildName) throws DfException, DmRepositoryException {
        // Document type and parent are ignored because rows are matched on the value alone.
        return getStatus(pChildName);
    }

    @Override
    protected String[] getNewPropNames() {
        return NEWPROPNAMES;
    }

    @Override
    protected String[] getNewPropValues(String pChildName) {
        // Writes the current tag into the shared static array just before returning it; pChildName
        // is not used.
        NEWPROPVALUES[NEWPROPVALUES.length-1] = taggedValue;
        return NEWPROPVALUES;
    }

    /**
     * @see com.hp.cks.concentra.core.metadataMgmt.CVLConfig#getShouldReset()
     */
    @Override
    protected boolean[] getShouldReset() {
        return SHOULDRESET;
    }
    
 
    /**
     * Maps each CVL value to its tagged value.
     */
    protected HashMap getValueNames() throws DfException, DmRepositoryException {
    	// Reads every row; if a value appears in several rows, the later row's tag replaces the
    	// earlier one in the map.
    	IDfCollection result = null;
        HashMap answers = new HashMap();
        try {
            dql.setLength(0);
            dql.append("select ").append(valueColumnName).append(", ").append(taggedValueColumnName);
        	dql.append(" from dm_dbo.").append(tableName);
        	result = DocbaseUtils.executeQuery(session, dql.toString(), 1,"ValueCVLConfig-createCVLMDOs get details entries " + dql.toString());
        	while (result.next()) {
                String value = result.getString(valueColumnName);
                String taggedValue = result.getString(taggedValueColumnName);
                 answers.put(value, taggedValue); 
        	}
        	result.close();
        } catch (Exception e) {
            // Any failure, DfException included, is logged at level -2 and rethrown as
            // DmRepositoryException, and the finally block closes the collection either way.
            throw new DmRepositoryException(SessionLog.log("Failed to get detail entries from createCVLMDOs due to error: " + e.getMessage(), -2, session, getClass().getName()));
        } finally {
        	DocbaseUtils.closeCollection(result);
        }

        return answers;
    }

    
    private boolean hasValue(String pValueName) throws DfException, DmRepositoryException {
        // Null or empty names return false without running a query.
        if ( (pValueName == null) || (pValueName.length() == 0)) {
            return false;
        }
        dql.setLength(0);
        dql.append("select ");
        dql.append(valueColumnName).append(" from dm_dbo.");
        dql.append(tableName).append(" where ");
        dql.append(valueColumnName).append("='");
        dql.append(escapeDql(pValueName)).append("'");
        return DocbaseUtils.itemExists(session, dql.toString());
    }
    
    
    /**
     * @param pRequest
     * @see com.hp.cks.concentra.core.metadataMgmt.CVLConfig#setAdditionalParms(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public void setAdditionalParms(HttpServletRequest pRequest) throws DfException {
        if (pRequest != null) {
            // A null request leaves the tag unchanged; a request without the odsName parameter
            // sets it to null, which makes the next addEntry throw.
            taggedValue = pRequest.getParameter("odsName");
        }
    }
    
    @Override
    public void setAdditionalParms( String pTaggedValue ) {
        taggedValue = pTaggedValue;
    }

    /**
     * @see com.hp.cks.concentra.core.metadataMgmt.CVLConfig#setStatus(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void setStatus(String pNewDocType, String pParentName, String pChildName, String pOldStatus, String pNewStatus) throws DfException, DmRepositoryException {
        // Returns without writing when the status is null or already equals pNewStatus; pOldStatus
        // plays no part, and the update touches every row with this value, whatever its current
        // status.
        String status = getStatus(pChildName);
        if ( (status == null) || status.equals(pNewStatus)) {
            return;
        }
        dql.setLength(0);
        dql.append("update dm_dbo.").append(tableName).append(" set status='");
        dql.append(escapeDql(pNewStatus)).append("' where ");
        dql.append(valueColumnName).append("='").append(escapeDql(pChildName)).append("'");
        executeDql();
        updateList();
    }

    /**
     * @see com.hp.cks.concentra.core.metadataMgmt.CVLConfig#updateEntry(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void updateEntry(String pNewDocType, String pParentName, String pChildName, String pOldChildName) throws DfException, DmRepositoryException {
        // Renames every row holding pOldChildName without checking whether pChildName already
        // exists; tags and statuses are kept.
        dql.setLength(0);
        dql.append("update dm_dbo.").append(tableName).append(" set ").append(valueColumnName).append("='");
        dql.append(escapeDql(pChildName)).append("' where ");
        dql.append(valueColumnName).append("='").append(escapeDql(pOldChildName)).append("'");
        executeDql();
        updateList();
    }
    
    
    
    
    /**
     * Validates the MDO documents of the CVL values against the CVL table and, when
     * repairing, creates the missing ones.
     */
    @Override
    public void validateRepairCVLMDOs(MetadataConfig pConfig, CSupportDoc pParentDoc, String pAction, boolean pDebug, boolean pFinalize, HashMap cvlValuesToMDOMap) throws DfException, DmRepositoryException, ValidationException {
        StringBuffer msg = new StringBuffer();
        msg.append(pParentDoc.getFullTitle()).append(":");
        // Marks where the per-document part of the message starts, so each document's text
        // replaces the previous one.
        int initMsgLength = msg.length();
        boolean repair = pAction == "Repair";
        String valRep = (pAction == "Repair" ? "CVLConfig-repair" : "CVLConfig-validate");
        
        HashMap cvlValueNames = getValueNames();
        HashSet cvlValueNamesSet = new HashSet(cvlValueNames.keySet());
        // Caps matched plus created values at two in debug mode when there are more than two: 5
        // values with pDebug give 2, and without it give 5.
        int debugCount = ((pDebug && (cvlValueNames.size() > 2)) ?  2 : cvlValueNames.size());
        
        // Each entry is a String array holding the full title at index 0 and the object id at
        // index 1.
        ArrayList docList = MetadataUtils.getDocuments(session, pParentDoc.getObjectName(), false);
        // A table already in the map was handled for an earlier parent, so this parent is only
        // linked to the recorded MDOs and nothing is validated again.
        if (cvlValuesToMDOMap.containsKey(tableName)  ) {
        	addParentToMDOs((HashSet)cvlValuesToMDOMap.get(tableName), pParentDoc.getObjectName(), docList);
        	return;
        } else {
        	//table not handled yet: record the object ids of its MDOs
        	HashSet cvlValueObjects = new HashSet();
        	cvlValuesToMDOMap.put(tableName,cvlValueObjects);
        	// The loop stops once debugCount reaches zero, so later documents are neither checked
        	// nor recorded; documents whose title is not a CVL value are recorded without any
        	// message.
        	for (Iterator it = docList.iterator(); it.hasNext() && (debugCount > 0); ) {
        		String[] values = (String[])it.next();
        		String fullTitle = values[0];
        		String rObjectId = values[1];
        		cvlValueObjects.add(rObjectId);
        		msg.setLength(initMsgLength);
        		msg.append(fullTitle).append(" ");
        		int msgLength = msg.length();
        		if (cvlValueNamesSet.contains(fullTitle)) {
        			CBaseObject object  = CBaseObjectCreator.constructExistingCBaseObject(session, rObjectId);
        			if (object instanceof CSupportDoc) {
        				CSupportDoc document = (CSupportDoc)object;
        				// Sets the shared tag field to this value's tag before validateRepair; the
        				// last one stays in place after the loop.
        				taggedValue = (String)cvlValueNames.get(fullTitle);
        				validateRepair(pParentDoc, document, repair, pFinalize);
        			} else {
        				report(msg, " CVL MDO is not c_support_doc.", msgLength, valRep);
        			}
        			// Removing matched names leaves in the set only the values that have no
        			// document.
        			cvlValueNamesSet.remove(fullTitle);
        			debugCount--;
        		}
        	}
        	//no need to create if no repair related
        	pConfig.setupFromParent(pParentDoc);
        	// Uses whatever debugCount is left: in debug mode with one match already made, one
        	// more value is handled here.
        	for (Iterator it = cvlValueNamesSet.iterator(); it.hasNext() && (debugCount-- > 0); ) {
        		String fullTitle = (String)it.next();
        		msg.setLength(initMsgLength);
        		msg.append(fullTitle).append(" ");
        		int msgLength = msg.length();
        		if (repair) {
        			report(msg, " creating MDO object for CVL value.", msgLength, valRep);
        			// The tag reaches pConfig through this call rather than through the
        			// taggedValue field.
        			pConfig.setAdditionalCVLInfo((String)cvlValueNames.get(fullTitle));
        			MetadataConfig.MetadataConfigResult result = pConfig.createNew(fullTitle, false); 
        			// Only a return value of 1 counts as created; the new object id is recorded so
        			// later parents that share this table get linked to it too.
        			if (result.getRetVal() == 1) {
        				CSupportDoc doc = result.getDocument();
        				cvlValueObjects.add(doc.getObjectId());
        				// Finalizing is tried only when requested, when the document is not yet
        				// FINAL and when its workflow can complete; a failed promotion is logged
        				// at level 1 and the loop goes on.
        				if (pFinalize && !doc.getLifecycleState().equals("FINAL")) {
        					//need to finalize
        					if (doc.getCanCompleteWorkflow()) {
        						if (!doc.completeWorkflow("UIWFFINAL", "Finalize MDO initial document", null)) {
        							SessionLog.log(doc.getFullTitle() + ": Failed to promote to FINAL", 1, MetadataAdmin.globals.session, "validate");
        						} 
        					}
        					
        				}
        				
        			}
        		} else {
        			report(msg, "need to create MDO object for CVL value.", msgLength, valRep);
        		}
        	}
        	
        }

		
	}

}
