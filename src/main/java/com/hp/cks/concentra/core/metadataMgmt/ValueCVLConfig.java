/*
 * Keeps a single-column controlled value list table in dm_dbo and checks that each distinct value
 * has a matching MDO document, creating missing ones on repair. Add, delete and status change
 * accept only the document types value-parent, value-childless and value-business-defined, and
 * throw DfException for any other type before touching the table. addNoDetailClause is an empty
 * hook, appended to status reads, existence checks and one status-update case, that lets a
 * subclass narrow those queries. Every statement is built in the inherited shared dql buffer after
 * resetting it.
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

public class ValueCVLConfig extends CVLConfig {
    

    /**
     * Protected, so subclasses can build their own queries on the same value column.
     */
    protected String valueColumnName;

    public ValueCVLConfig(ConcentraSession pSession, String pTableName, boolean pIPosition, String pValueColumnName) {
        super(pSession, pTableName, pIPosition);
        this.valueColumnName = pValueColumnName;
    }
    
    /**
     * Doubles single quotes so a value can be placed inside a quoted DQL literal.
     */
    private static String escapeDql(String pValue) {
        return pValue == null ? null : pValue.replace("'", "''");
    }
    
    /**
     * Inserts one row with status P, plus the next i_position when hasIPosition; pDocType is not
     * used, and no updateList call follows here or in addEntry.
     */
    private void insertEntry(String pDocType,  String pChildName) throws DfException, DmRepositoryException {
        dql.setLength(0);
        dql.append("insert into dm_dbo.").append(tableName).append(" (");
        dql.append(valueColumnName).append(", ").append("status");
        if (hasIPosition) {
            dql.append(", ").append("i_position");
        }
        dql.append(") values ('");
        dql.append(escapeDql(pChildName)).append("', '");
        dql.append("P").append("'");

        if (hasIPosition) {
            dql.append(", ").append(createLastIPosition(""));
        }
        dql.append(")");
        executeDql();

    }

    /**
     * @see com.hp.cks.concentra.core.metadataMgmt.CVLConfig#addEntry(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void addEntry(String pNewDocType, String pParentName, String pChildName) throws DfException, DmRepositoryException {
    	// Any other document type is rejected before the table is queried.
    	if (pNewDocType != "value-parent" && pNewDocType != "value-childless" 
    			&& pNewDocType != "value-business-defined") {
    		throw new DfException("ValueCVLConfig- not adding a value-parent value");
    	}
       // A value that already exists, as narrowed by addNoDetailClause, makes the call a no-op.
       if (hasValue(pChildName)) {
            return;
        }
        
       insertEntry(pNewDocType, pChildName);
    }

    /**
     * Hook for subclasses to restrict a query to rows without details; does nothing here.
     * @param dql
     */
    public void addNoDetailClause(StringBuffer dql) {
    }
    
    /**
     * @see com.hp.cks.concentra.core.metadataMgmt.CVLConfig#deleteEntry(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void deleteEntry(String pDocType, String pParentName, String pChildName) throws DfException, DmRepositoryException {
    	// Same document type check as addEntry; only rows with status P are deleted, and
    	// updateList is not called.
    	if (pDocType != "value-parent" && pDocType != "value-childless" 
    			&& pDocType != "value-business-defined") {
    		throw new DfException("ValueCVLConfig- not deleting a value-parent value");
    	}
        dql.setLength(0);
        dql.append("delete from dm_dbo.").append(tableName).append(" where ");
        dql.append(valueColumnName).append("='").append(escapeDql(pChildName)).append("' and status='");
        dql.append("P").append("'");
        executeDql();
    }

    /**
     * @see com.hp.cks.concentra.core.metadataMgmt.CVLConfig#getStatus(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public String getStatus(String pDocType, String pParentName, String pChildName) throws DfException, DmRepositoryException {
        // Leaves the query in the shared dql buffer for the inherited no-argument getStatus; the
        // hook's text is appended right after the closing quote, so an override must start its
        // clause with a space.
        dql.setLength(0);
        dql.append("select status from dm_dbo.").append(tableName);
        dql.append(" where ").append(valueColumnName).append("='").append(escapeDql(pChildName)).append("'");
        addNoDetailClause(dql);
        return getStatus();
    }
    
    /**
     * Returns the distinct values of the CVL table.
     */
    protected String[] getValueNames() throws DfException, DmRepositoryException {
        ArrayList names = new ArrayList();
        IDfCollection result = null;
        try {
        	dql.setLength(0);
        	// With distinct, a value stored in several rows is returned once; failures are logged
        	// at -2 and rethrown as DmRepositoryException, and the collection is closed in
        	// finally.
        	dql.append("select distinct ").append(valueColumnName).append(" from dm_dbo.").append(tableName);
        	result = DocbaseUtils.executeQuery(session,dql.toString(), 1,"ValueCVLConfig-createCVLMDOs CVL Table entry" + dql.toString());
        	while (result.next()) {
        		names.add(result.getString(valueColumnName));
        	}
        	result.close();	
        } catch (Exception e) {
            throw new DmRepositoryException(SessionLog.log("Failed to create CVL Table entry: " + e.getMessage(), -2, session, getClass().getName()));
        } finally {
        	DocbaseUtils.closeCollection(result);
        }

        return (String[]) names.toArray(new String[names.size()]);
    }

    
    private boolean hasValue(String pValueName) throws DfException, DmRepositoryException {
        // Null or empty names return false without a query, so addEntry goes on to insert them.
        if ( (pValueName == null) || (pValueName.length() == 0)) {
            return false;
        }
        dql.setLength(0);
        dql.append("select ");
        dql.append(valueColumnName).append(" from dm_dbo.");
        dql.append(tableName).append(" where ");
        dql.append(valueColumnName).append("='");
        dql.append(escapeDql(pValueName)).append("'");
        addNoDetailClause(dql);
        return DocbaseUtils.itemExists(session, dql.toString());
    }

    
    /**
     * Validates the MDO documents of the CVL values against the CVL table and, when
     * repairing, creates the missing ones.
     */
    @Override
    public void validateRepairCVLMDOs(MetadataConfig pConfig, CSupportDoc pParentDoc, String pAction, boolean pDebug, boolean pFinalize, HashMap cvlValuesToMDOMap) throws DfException, DmRepositoryException, ValidationException {
        StringBuffer msg = new StringBuffer();
        msg.append(pParentDoc.getFullTitle()).append(":");
        int initMsgLength = msg.length();
        boolean repair = pAction == "Repair";
        String valRep = (pAction == "Repair" ? "CVLConfig-repair" : "CVLConfig-validate");
        String[] cvlNames = getValueNames();
        // Turned into a set so that matched titles can be removed, leaving only the values that
        // have no document.
        HashSet cvlNamesSet = new HashSet();
        for (int i = 0; i < cvlNames.length; i++) {
			cvlNamesSet.add(cvlNames[i]);
		}
        // Caps matched plus created values at 2 in debug mode when there are more than 2; for
        // example 7 values give 2, and without debug the cap is the value count.
        int debugCount = ((pDebug && (cvlNames.length > 2)) ?  2 : cvlNames.length);
        
        ArrayList documents = MetadataUtils.getDocuments(session, pParentDoc.getObjectName(), false);
        // A table that is already recorded only links this parent to its MDOs, and the method
        // returns.
        if (cvlValuesToMDOMap.containsKey(tableName)  ) {
        	addParentToMDOs((HashSet)cvlValuesToMDOMap.get(tableName), pParentDoc.getObjectName(), documents);
        	return;
        } else {
        	//table not handled yet: record the object ids of its MDOs
        	HashSet cvlValueObjects = new HashSet();
        	cvlValuesToMDOMap.put(tableName,cvlValueObjects);
        	// Stops once debugCount reaches zero, so the remaining documents are neither recorded
        	// nor checked.
        	for (Iterator it = documents.iterator(); it.hasNext() && debugCount > 0; ) {
        		String[] values = (String[])it.next();
        		String fullTitle = values[0];
        		String rObjectId = values[1];
        		cvlValueObjects.add(rObjectId);
        		msg.setLength(initMsgLength);
        		msg.append(fullTitle).append(" ");
        		int msgLength = msg.length();
        		if (cvlNamesSet.contains(fullTitle)) {
        			CBaseObject object  =  CBaseObjectCreator.constructExistingCBaseObject(session, rObjectId);
        			if (object instanceof CSupportDoc) {
        				CSupportDoc document = (CSupportDoc)object;
        				validateRepair(pParentDoc, document, repair, pFinalize);
        			} else {
        				msg.append(" CVL MDO is not c_support_doc.");
        				SessionLog.log(msg.toString(), 1, MetadataAdmin.globals.session, valRep);
                        msg.setLength(msgLength);
        			}
        			cvlNamesSet.remove(fullTitle);
        			debugCount--;
        		} else {
                    // A document whose title is not in the table is logged at level -2 but is
                    // still recorded in cvlValueObjects.
                    msg.append(" CVL MDO is not in cvl table [" + fullTitle + "]");
                    SessionLog.log(msg.toString(), -2, MetadataAdmin.globals.session, valRep);
                    msg.setLength(msgLength);
                }
        	}
        	//no need to create if no repair related
        	pConfig.setupFromParent(pParentDoc);
        	// With the post-decrement, the loop handles as many values as budget remains: 2 left
        	// allows two values.
        	for (Iterator it = cvlNamesSet.iterator(); it.hasNext() && (debugCount-- > 0); ) {
        		String fullTitle = (String)it.next();
        		msg.setLength(initMsgLength);
        		msg.append(fullTitle).append(" ");
        		int msgLength = msg.length();
        		if (repair) {
        			msg.append(" creating MDO object for CVL value.");
        			// No extra CVL info is passed to pConfig before createNew.
        			MetadataConfig.MetadataConfigResult result = pConfig.createNew(fullTitle, false); 
        			// Only a return value of 1 counts as created; the new id joins cvlValueObjects
        			// so later parents that share the table get linked to it.
        			if (result.getRetVal() == 1) {
        				CSupportDoc doc = result.getDocument();
        				cvlValueObjects.add(doc.getObjectId());
        				// Finalizing is tried only when requested, when the document is not yet
        				// FINAL and when its workflow can complete; a failed promotion is logged
        				// and the loop continues.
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
        			msg.append("need to create MDO object for CVL value.");
        		}
        		// Each missing value is logged once at level 1, whether it was created or only
        		// reported.
        		SessionLog.log(msg.toString(), 1, MetadataAdmin.globals.session, valRep);
        		msg.setLength(msgLength);
        	}
        	
        }

		
	}
    
    /**
     * @see com.hp.cks.concentra.core.metadataMgmt.CVLConfig#setStatus(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void setStatus(String pNewDocType, String pParentName, String pChildName, String pOldStatus, String pNewStatus) throws DfException, DmRepositoryException {
    	if (pNewDocType != "value-parent" && pNewDocType != "value-childless" 
    			&& pNewDocType != "value-business-defined") {
    		throw new DfException("ValueCVLConfig- not updating a value-parent value");
    	}
        // Returns early when the status read is null or already equals pNewStatus.
        String status = getStatus(pNewDocType, pParentName, pChildName);
        if ( (status == null) || status.equals(pNewStatus)) {
            return;
        }
        dql.setLength(0);
        dql.append("update dm_dbo.").append(tableName).append(" set status='");
        dql.append(escapeDql(pNewStatus)).append("' where ").append(valueColumnName).append("='").append(escapeDql(pChildName)).append("' ");
        // Only for value-parent does the old status narrow the update: A restricts it to rows with
        // status A, while D appends the hook's clause, which is empty here; other types update
        // every row with the value.
        if (pNewDocType == "value-parent") {
	        if (pOldStatus == "A") {
	            dql.append("and status='").append("A").append("'");
	        } else if (pOldStatus == "D") {
	            addNoDetailClause(dql);
	        }
        }
        executeDql();
        updateList();
    }
    
    /**
     * @see com.hp.cks.concentra.core.metadataMgmt.CVLConfig#updateEntry(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void updateEntry(String pNewDocType, String pParentName, String pChildName, String pOldChildName) throws DfException, DmRepositoryException {
        // Renames every row holding pOldChildName with no document type check, no duplicate test
        // and no hook clause.
        dql.setLength(0);
        dql.append("update dm_dbo.").append(tableName).append(" set ").append(valueColumnName).append("='");
        dql.append(escapeDql(pChildName)).append("' where ");
        dql.append(valueColumnName).append("='").append(escapeDql(pOldChildName)).append("'");
        executeDql();
        updateList();
    }


}
