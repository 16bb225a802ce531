/*
 * Keeps a repository table of original-system names, each stored with an ODS code and a status, by
 * building DQL text in the `dql` buffer inherited from `CVLConfig` and running it. Changes then
 * call `updateList`. `setAdditionalParms` supplies the ODS code from the request, and `addEntry`
 * needs it before it can insert a new name. `validateRepairCVLMDOs` matches the table's names
 * against metadata documents. It validates each match and, on "Repair", creates documents for
 * names that have none.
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

public class OrigSystemCVLConfig
  extends CVLConfig
{
  /**
   * Column holding the system name; every lookup, update and delete in this class matches rows on
   * it.
   */
  private String originalSystemColumnName;
  private String originalSystemCodeColumnName;
  /**
   * Null until `setAdditionalParms` receives a request carrying "odsName"; while null, `addEntry`
   * refuses to insert unknown names.
   */
  private String originalSystemCode;
  
  public OrigSystemCVLConfig(ConcentraSession in_session, String in_tableName, boolean in_hasIPosition, String origSystemColName, String odsCodeColName)
  {
    super(in_session, in_tableName, in_hasIPosition);
    
    this.originalSystemCodeColumnName = odsCodeColName;
    this.originalSystemColumnName = origSystemColName;
  }
  
  /** Doubles single quotes so a value can be used inside a quoted DQL literal. */
  private static String escapeDql(String value)
  {
    // For example, a'b becomes a''b, so the quote no longer ends the literal.
    return value == null ? null : value.replace("'", "''");
  }
  
  public void addEntry(String docType, String attrName, String value)
    throws DfException, DmRepositoryException
  {
    // A name already in the table is ignored silently; `hasSystem` reports null or empty names as
    // absent, so those go on to the insert.
    if (hasSystem(value)) {
      return;
    }
    if (this.originalSystemCode == null) {
      throw new DfException("ODS name not set.  New CVL value can not be created");
    }
    // The buffer is shared by every method, so each one clears it first and must run its statement
    // before any other method reuses it.
    this.dql.setLength(0);
    this.dql.append("insert into dm_dbo.").append(this.tableName).append(" (");
    this.dql.append(this.originalSystemColumnName).append(", ").append(this.originalSystemCodeColumnName).append(", ").append("status");
    if (this.hasIPosition) {
      this.dql.append(", ").append("i_position");
    }
    this.dql.append(") values ('");
    this.dql.append(escapeDql(value)).append("', '").append(escapeDql(this.originalSystemCode)).append("', '");
    // New rows always start with status "P".
    this.dql.append("P").append("'");
    if (this.hasIPosition) {
      this.dql.append(", ").append(createLastIPosition(""));
    }
    this.dql.append(")");
    
    executeDql();
    // `setStatus` and `updateEntry` also call this after changing rows; `deleteEntry` does not.
    updateList();
  }
  
  public void deleteEntry(String docType, String attrName, String value)
    throws DfException, DmRepositoryException
  {
    this.dql.setLength(0);
    this.dql.append("delete from dm_dbo.").append(this.tableName).append(" where ");
    // Only rows still in status "P" are removed, so a name with any other status stays in the
    // table.
    this.dql.append(this.originalSystemColumnName).append("='").append(escapeDql(value)).append("' and status='");
    this.dql.append("P").append("'");
    
    executeDql();
  }
  
  public String getStatus(String fullTitle, String attrName, String value)
    throws DfException, DmRepositoryException
  {
    this.dql.setLength(0);
    this.dql.append("select status from dm_dbo.").append(this.tableName).append(" where ");
    this.dql.append(this.originalSystemColumnName).append("='").append(escapeDql(value)).append("'");
    
    // The inherited `getStatus()` runs the query built here; `fullTitle` and `attrName` play no
    // part in it.
    return getStatus();
  }
  
  protected String[] getSystemNames()
    throws DfException, DmRepositoryException
  {
    IDfCollection coll = null;
    try
    {
      this.dql.setLength(0);
      this.dql.append("select ").append(this.originalSystemColumnName).append(" from dm_dbo.").append(this.tableName);
      
      coll = DocbaseUtils.executeQuery(this.session, this.dql.toString(), 1, "ValueCVLConfig-createCVLMDOs get details entries " + this.dql.toString());
      ArrayList answers = new ArrayList();
      // One entry per row in query order; duplicate names are kept here and collapse later in the
      // `HashSet`.
      while (coll.next()) {
        answers.add(coll.getString(this.originalSystemColumnName));
      }
      coll.close();
      
      return 
      

        (String[])answers.toArray(new String[answers.size()]);
    }
    catch (DfException dfe)
    {
      throw new DmRepositoryException(SessionLog.log(" failed to get createCVLMDOS entries due to error: " + dfe
        .getMessage(), -2, this.session, getClass().getName()));
    }
    finally
    {
      // Runs on both the success and the failure path, after the explicit close above when the
      // loop finishes.
      DocbaseUtils.closeCollection(coll);
    }
  }
  
  private boolean hasSystem(String in_systemName)
    throws DfException, DmRepositoryException
  {
    // Null or empty names count as absent without querying the repository.
    if ((in_systemName == null) || (in_systemName.length() == 0)) {
      return false;
    }
    this.dql.setLength(0);
    this.dql.append("select ");
    this.dql.append(this.originalSystemColumnName).append(" from dm_dbo.");
    this.dql.append(this.tableName).append(" where ");
    this.dql.append(this.originalSystemColumnName).append("='");
    this.dql.append(escapeDql(in_systemName)).append("'");
    return DocbaseUtils.itemExists(this.session, this.dql.toString());
  }
  
  public void setAdditionalParms(HttpServletRequest request)
    throws DfException
  {
    // A null request leaves the code unchanged, but a request without "odsName" resets it to null.
    if (request != null) {
      this.originalSystemCode = request.getParameter("odsName");
    }
  }
  
  public void setStatus(String typeToChange, String attrName, String value, String oldStatus, String newStatus)
    throws DfException, DmRepositoryException
  {
    // Unknown names are skipped and `oldStatus` is not checked; the update changes every row with
    // this name.
    if (!hasSystem(value)) {
      return;
    }
    this.dql.setLength(0);
    this.dql.append("update dm_dbo.").append(this.tableName).append(" set status='");
    this.dql.append(escapeDql(newStatus)).append("' where ");
    this.dql.append(this.originalSystemColumnName).append("='").append(escapeDql(value)).append("'");
    
    executeDql();
    updateList();
  }
  
  public void updateEntry(String docType, String attrName, String value, String oldValue)
    throws DfException, DmRepositoryException
  {
    this.dql.setLength(0);
    // Renames every row matching `oldValue` without first checking that it exists.
    this.dql.append("update dm_dbo.").append(this.tableName).append(" set ").append(this.originalSystemColumnName).append("='");
    this.dql.append(escapeDql(value)).append("' where ");
    this.dql.append(this.originalSystemColumnName).append("='").append(escapeDql(oldValue)).append("'");
    
    executeDql();
    updateList();
  }
  
  public void validateRepairCVLMDOs(MetadataConfig metaObj, CSupportDoc mdoDocument, String operation, boolean testRun, boolean allowNonEpedUpdates, HashMap cvlValuesToMDOMap)
    throws DfException, DmRepositoryException, ValidationException
  {
    boolean processingDebug = testRun;
    

    StringBuffer msg = new StringBuffer();
    msg.append(mdoDocument.getFullTitle()).append(":");
    int initMsgLength = msg.length();
    
    // Only "Repair" creates missing documents; any other operation just reports what it would do.
    boolean checkCountries = "Repair".equals(operation);
    

    String valRep = "Repair".equals(operation) ? "CVLConfig-repair" : "CVLConfig-validate";
    

    String[] cvlSystemNames = getSystemNames();
    

    HashSet cvlSystemNamesSet = new HashSet();
    for (int i = 0; i < cvlSystemNames.length; i++) {
      cvlSystemNamesSet.add(cvlSystemNames[i]);
    }
    int debugCount;
    // A test run caps the work at two names shared across both loops. For example, with five names
    // the cap is 2, so at most two matches or creations happen in total.
    if ((processingDebug) && (cvlSystemNames.length > 2)) {
      debugCount = 2;
    } else {
      debugCount = cvlSystemNames.length;
    }
    ArrayList docList = MetadataUtils.getDocuments(
      this.session, 
      mdoDocument.getObjectName(), 
      false);
    

    // The map persists across calls; if this table was already processed, the document is only
    // linked as a parent to the recorded objects, and nothing is validated again.
    if (cvlValuesToMDOMap.containsKey(this.tableName))
    {
      addParentToMDOs((HashSet)cvlValuesToMDOMap.get(this.tableName), mdoDocument.getObjectName(), docList);
    }
    else
    {
      HashSet cvlValueObjects = new HashSet();
      cvlValuesToMDOMap.put(this.tableName, cvlValueObjects);
      
      Iterator it = docList.iterator();
      // Every visited document's id is recorded, even when its title matches no name; the loop
      // ends early once the debug budget is spent.
      while ((it.hasNext()) && (debugCount > 0))
      {
        String[] values = (String[])it.next();
        String fullTitle = values[0];
        String rObjectId = values[1];
        cvlValueObjects.add(rObjectId);
        
        msg.setLength(initMsgLength);
        msg.append(fullTitle).append(" ");
        int msgLength = msg.length();
        if (cvlSystemNamesSet.contains(fullTitle))
        {
          CBaseObject object = 
            CBaseObjectCreator.constructExistingCBaseObject(this.session, rObjectId);
          if ((object instanceof CSupportDoc))
          {
            CSupportDoc document = (CSupportDoc)object;
            validateRepair(mdoDocument, document, checkCountries, allowNonEpedUpdates);
          }
          else
          {
            report(msg, " CVL MDO is not c_support_doc.", msgLength, valRep);
          }
          // Removing matched names leaves only names without a document, which the second loop
          // handles.
          cvlSystemNamesSet.remove(fullTitle);
          debugCount--;
        }
      }
      // `metaObj` is set up from the parent document before the second loop uses it to create new
      // documents.
      metaObj.setupFromParent(mdoDocument);
      


      it = cvlSystemNamesSet.iterator();
      // The post-decrement runs the loop body once per remaining unit of budget. If the first loop
      // matched two names in a test run, the budget is 0 and nothing is created.
      while ((it.hasNext()) && (debugCount-- > 0))
      {
        String fullTitle = (String)it.next();
        
        msg.setLength(initMsgLength);
        msg.append(fullTitle).append(" ");
        int msgLength = msg.length();
        if (checkCountries)
        {
          report(msg, " creating MDO object for CVL value.", msgLength, valRep);
          
          MetadataConfig.MetadataConfigResult result = metaObj.createNew(fullTitle, false);
          // Only a result code of 1 records the new object's id and considers promoting it.
          if (result.getRetVal() == 1)
          {
            CSupportDoc doc = result.getDocument();
            cvlValueObjects.add(doc.getObjectId());
            // Promotion is tried only when non-EPED updates are allowed, the document is not
            // already FINAL and its workflow can complete; a failed promotion is logged, not
            // thrown.
            if ((allowNonEpedUpdates) && 
              (!doc.getLifecycleState().equals("FINAL")) && 
              (doc.getCanCompleteWorkflow()) && 
              (!doc.completeWorkflow("UIWFFINAL", "Finalize MDO initial document", null))) {
              SessionLog.log(doc.getFullTitle() + ": Failed to promote to FINAL", 1, MetadataAdmin.globals.session, "validate");
            }
          }
        }
        else
        {
          report(msg, "need to create MDO object for CVL value.", msgLength, valRep);
        }
      }
    }
  }
}
