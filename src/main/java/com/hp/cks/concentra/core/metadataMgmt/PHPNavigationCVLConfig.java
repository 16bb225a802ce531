/*
 * Keeps a two-level controlled value list in repository tables through DQL, and validates or
 * repairs the metadata documents that mirror its entries. Top-level values are rows in the table
 * named by tableName, written with group "Verb". Details are rows in c_php_navigation_details,
 * tied to a parent value through that parent's group, which a subquery on the parent's row
 * resolves. Each method clears and rebuilds the inherited dql buffer, and helpers called
 * mid-method overwrite it, so statements are built only after those helpers return. Validation
 * walks the value documents under a parent document, collects per-group parent names and a
 * representative document, then passes both maps to validateRepairDetails to check the detail
 * documents.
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

/**
 * The docType value "value-child" selects the detail table in every public method; any other value
 * works on the top-level value table.
 */
public class PHPNavigationCVLConfig extends CVLConfig {
   private static final String PHPDETAILSTABLE = "c_php_navigation_details";
   private static final String NAVGROUPCOLNAME = "php_navigation_detail_group";
   private static final String VERBGROUP = "Verb";
   /**
    * Column of the value table that holds each value's name.
    */
   private String phpNavColumnName;
   /**
    * Column of c_php_navigation_details that holds each detail's name.
    */
   private String phpNavDetailColumnName;

   public PHPNavigationCVLConfig(ConcentraSession session, String tableName, boolean hasIPosition, String phpNavColumnName, String phpNavDetailColumnName) {
      super(session, tableName, hasIPosition);
      this.phpNavColumnName = phpNavColumnName;
      this.phpNavDetailColumnName = phpNavDetailColumnName;
   }

   @Override
   public void addEntry(String newDocType, String parentName, String childName) throws DfException, DmRepositoryException {
      // Detail insert: if parent "Install" has group G and child is "Printer", this builds insert
      // into dm_dbo.c_php_navigation_details (php_navigation_detail_group, <detail column>,
      // status) values ('G', 'Printer', 'P'), plus the position column when hasIPosition is set.
      // An existing detail with the same name in the parent's group makes the call a no-op.
      if(newDocType == "value-child") {
         if(this.hasDetail(parentName, childName)) {
            return;
         }

         // getGroup and hasDetail both run their own queries through dql, which is why the buffer
         // is cleared only after they return.
         String group = this.getGroup(parentName);
         this.dql.setLength(0);
         this.dql.append("insert into dm_dbo.").append("c_php_navigation_details").append(" (");
         this.dql.append("php_navigation_detail_group").append(", ").append(this.phpNavDetailColumnName).append(", ").append("status");
         if(this.hasIPosition) {
            this.dql.append(", ").append("i_position");
         }

         this.dql.append(") values ('");
         this.dql.append(escapeLiteral(group)).append("', '").append(escapeLiteral(childName)).append("', '");
         this.dql.append("P").append("'");
         if(this.hasIPosition) {
            // The position value is whatever createLastIPosition returns, appended unquoted after
            // the status literal.
            this.dql.append(", ").append(this.createLastIPosition(""));
         }

         this.dql.append(")");
      } else {
         // hasValue matches the name across the whole value table regardless of group, so a value
         // name already present under any group is not inserted again.
         if(this.hasValue(childName)) {
            return;
         }

         this.dql.setLength(0);
         this.dql.append("insert into dm_dbo.").append(this.tableName).append(" (");
         this.dql.append(this.phpNavColumnName).append(", ").append("php_navigation_detail_group");
         this.dql.append(", ").append("status");
         if(this.hasIPosition) {
            this.dql.append(", ").append("i_position");
         }

         this.dql.append(") values ('");
         this.dql.append(escapeLiteral(childName)).append("', '").append("Verb").append("', '");
         this.dql.append("P").append("'");
         if(this.hasIPosition) {
            this.dql.append(", ").append(this.createLastIPosition(""));
         }

         this.dql.append(")");
      }

      // Reached only when no early return fired; the statement just built in dql is run, then
      // updateList is called.
      this.executeDql();
      this.updateList();
   }

   @Override
   public void deleteEntry(String docType, String parentName, String childName) throws DfException, DmRepositoryException {
      // Detail deletes are limited to rows with status 'P' in the parent's group, resolved by the
      // selectGroup subquery; value deletes are limited to status 'P' rows in group "Verb". Rows
      // with any other status are left in place.
      if(docType == "value-child") {
         this.dql.setLength(0);
         this.dql.append("delete from dm_dbo.").append("c_php_navigation_details").append(" where ");
         this.dql.append(this.phpNavDetailColumnName).append("=\'").append(escapeLiteral(childName)).append("\' and status=\'");
         this.dql.append("P").append("\' and ").append("php_navigation_detail_group");
         this.dql.append("=").append(this.selectGroup(parentName));
      } else {
         this.dql.setLength(0);
         this.dql.append("delete from dm_dbo.").append(this.tableName).append(" where ");
         this.dql.append(this.phpNavColumnName).append("=\'").append(escapeLiteral(childName)).append("\' and status=\'");
         this.dql.append("P").append("\'and ").append("php_navigation_detail_group");
         this.dql.append("=\'").append("Verb").append("\'");
      }

      this.executeDql();
   }

   @Override
   public String getStatus(String docType, String parentName, String childName) throws DfException, DmRepositoryException {
      // Only builds the select here; the no-argument getStatus is called afterwards with dql
      // holding this query.
      this.dql.setLength(0);
      if(docType == "value-child") {
         this.dql.append("select status from dm_dbo.").append("c_php_navigation_details").append(" where ");
         this.dql.append(this.phpNavDetailColumnName).append("=\'").append(escapeLiteral(childName)).append("\' and ");
         this.dql.append("php_navigation_detail_group").append("=").append(this.selectGroup(parentName));
      } else {
         this.dql.append("select status from dm_dbo.").append(this.tableName).append(" where ");
         this.dql.append(this.phpNavColumnName).append("=\'").append(escapeLiteral(childName)).append("\' and ");
         this.dql.append("php_navigation_detail_group").append("=\'").append("Verb").append("\'");
      }

      return this.getStatus();
   }

   /**
    * Looks up the group of the value named parentName by querying the value table directly, unlike
    * selectGroup, which embeds the lookup in another statement. Returns null when no row matches.
    * Repository errors are logged and rethrown as DmRepositoryException.
    */
   private String getGroup(String parentName) throws DfException, DmRepositoryException {
      IDfCollection result = null;

      String group;
      try {
         this.dql.setLength(0);
         this.dql.append("select ").append("php_navigation_detail_group").append(" from dm_dbo.").append(this.tableName).append(" where ");
         this.dql.append(this.phpNavColumnName).append("=\'").append(escapeLiteral(parentName)).append("\'");
         result = DocbaseUtils.executeQuery(this.session, this.dql.toString(), 1, "Get group for php value " + this.dql.toString());
         group = null;

         // When several rows share the parent's name, the group of the last row read is returned.
         while(result.next()) {
            group = result.getString("php_navigation_detail_group");
         }

         result.close();
      } catch (DfException e) {
         throw new DmRepositoryException(SessionLog.log("Failed to fetch group for php values due to error: " + e.getMessage(), -2, this.session, "DocbaseUtils"));
      } finally {
         // The collection is closed in the finally block as well, so it is released even when the
         // query or a read fails.
         DocbaseUtils.closeCollection(result);
      }

      return group;
   }

   // Subquery that resolves the navigation group of the given parent value.
   private String selectGroup(String parentName) throws DfException, DmRepositoryException {
      StringBuffer selectBuf = new StringBuffer();
      // The parentheses are part of the result so callers can append it directly after "=" in a
      // where clause.
      selectBuf.append("(select ").append("php_navigation_detail_group").append(" from dm_dbo.").append(this.tableName).append(" where ");
      selectBuf.append(this.phpNavColumnName).append("=\'").append(escapeLiteral(parentName)).append("\')");
      return selectBuf.toString();
   }

   // Doubles single quotes so a value can be placed inside a quoted DQL literal.
   private static String escapeLiteral(String value) {
      // Example: O'Neil becomes O''Neil; null is returned unchanged.
      return value == null ? null : value.replace("'", "''");
   }

   /**
    * Maps each value name in the value table to its group, with one query over the whole table. A
    * name that appears on several rows keeps the group of the last row read. validateRepairCVLMDOs
    * uses the keys as the list of expected value documents.
    */
   protected HashMap getValues() throws DfException, DmRepositoryException {
      IDfCollection result = null;

      HashMap answers;
      try {
         this.dql.setLength(0);
         this.dql.append("select ").append(this.phpNavColumnName).append(" , ").append("php_navigation_detail_group");
         this.dql.append(" from dm_dbo.").append(this.tableName);
         result = DocbaseUtils.executeQuery(this.session, this.dql.toString(), 1, "ValueCVLConfig-createCVLMDOs get details entries " + this.dql.toString());
         answers = new HashMap();

         while(result.next()) {
            String group = result.getString("php_navigation_detail_group");
            String value = result.getString(this.phpNavColumnName);
            answers.put(value, group);
         }

         result.close();
      } catch (DfException e) {
         throw new DmRepositoryException(SessionLog.log("Failed to fetch group for php values due to error: " + e.getMessage(), -2, this.session, this.getClass().getName()));
      } finally {
         DocbaseUtils.closeCollection(result);
      }

      return answers;
   }

   /**
    * Checks whether a detail with this name exists in the group of the value named valueName. Null
    * or empty detail names return false without querying.
    */
   private boolean hasDetail(String valueName, String detailValue) throws DfException, DmRepositoryException {
      if(detailValue != null && detailValue.length() != 0) {
         this.dql.setLength(0);
         this.dql.append("select ");
         this.dql.append(this.phpNavDetailColumnName).append(" from dm_dbo.");
         this.dql.append("c_php_navigation_details").append(" where ");
         this.dql.append(this.phpNavDetailColumnName).append("=\'");
         this.dql.append(escapeLiteral(detailValue)).append("\' and ").append("php_navigation_detail_group").append("=");
         this.dql.append(this.selectGroup(valueName));
         return DocbaseUtils.itemExists(this.session, this.dql.toString());
      } else {
         return false;
      }
   }

   /**
    * Checks only the name column, so it reports true for a value under any group. Null or empty
    * names return false without querying.
    */
   private boolean hasValue(String value) throws DfException, DmRepositoryException {
      if(value != null && value.length() != 0) {
         this.dql.setLength(0);
         this.dql.append("select ");
         this.dql.append(this.phpNavColumnName).append(" from dm_dbo.");
         this.dql.append(this.tableName).append(" where ");
         this.dql.append(this.phpNavColumnName).append("=\'");
         this.dql.append(escapeLiteral(value)).append("\'");
         return DocbaseUtils.itemExists(this.session, this.dql.toString());
      } else {
         return false;
      }
   }

   @Override
   public void setStatus(String newDocType, String parentName, String childName, String oldStatus, String newStatus) throws DfException, DmRepositoryException {
      // The current status is read first. No update is run, and updateList is not called, when
      // there is no row (null status) or the status already equals newStatus.
      String status = this.getStatus(newDocType, parentName, childName);
      if(status != null && !status.equals(newStatus)) {
         this.dql.setLength(0);
         if(newDocType == "value-child") {
            this.dql.append("update dm_dbo.").append("c_php_navigation_details").append(" set status=\'");
            this.dql.append(escapeLiteral(newStatus)).append("\' where ");
            this.dql.append(this.phpNavDetailColumnName).append("=\'").append(escapeLiteral(childName)).append("\' and ");
            this.dql.append("php_navigation_detail_group").append("=").append(this.selectGroup(parentName));
         } else {
            // The value-table update matches on the value name alone, with no group condition.
            this.dql.append("update dm_dbo.").append(this.tableName).append(" set status=\'");
            this.dql.append(escapeLiteral(newStatus)).append("\' where ");
            this.dql.append(this.phpNavColumnName).append("=\'").append(escapeLiteral(childName)).append("\'");
         }

         this.executeDql();
         this.updateList();
      }

   }

   @Override
   public void updateEntry(String newDocType, String parentName, String childName, String oldChildName) throws DfException, DmRepositoryException {
      // Renames an entry from oldChildName to childName. A DfException is thrown before anything
      // is written if the new name already exists: within the parent's group for details, anywhere
      // in the value table for values.
      this.dql.setLength(0);
      if(newDocType == "value-child") {
         if(this.hasDetail(parentName, childName)) {
            throw new DfException("Navigation Detail " + childName + " already exists");
         }

         // Cleared again because hasDetail or hasValue has just filled dql with its existence
         // query.
         this.dql.setLength(0);

         this.dql.append("update dm_dbo.").append("c_php_navigation_details").append(" set ").append(this.phpNavDetailColumnName).append("=\'");
         this.dql.append(escapeLiteral(childName)).append("\' where ");
         this.dql.append(this.phpNavDetailColumnName).append("=\'").append(escapeLiteral(oldChildName)).append("\' and ").append("php_navigation_detail_group").append("=");
         this.dql.append(this.selectGroup(parentName));
      } else {
         if(this.hasValue(childName)) {
            throw new DfException("Navigation value " + childName + " already exists");
         }

         this.dql.setLength(0);

         this.dql.append("update dm_dbo.").append(this.tableName).append(" set ").append(this.phpNavColumnName).append("=\'");
         this.dql.append(escapeLiteral(childName)).append("\' where ");
         // Example: renaming value "Setup" to "Install" updates only the row whose name is 'Setup'
         // in group 'Verb'.
         this.dql.append(this.phpNavColumnName).append("=\'").append(escapeLiteral(oldChildName)).append("\' and ").append("php_navigation_detail_group").append("=\'");
         this.dql.append("Verb").append("\'");
      }

      this.executeDql();
      this.updateList();
   }

   @Override
   public void validateRepairCVLMDOs(MetadataConfig config, CSupportDoc parentDoc, String action, boolean debug, boolean finalize, HashMap cvlValuesToMDOMap) throws DfException, DmRepositoryException, ValidationException {
      // Messages start with the parent document's title and a colon; initMsgLength marks that
      // prefix so each entry can reset to it.
      StringBuffer msg = new StringBuffer();
      msg.append(parentDoc.getFullTitle()).append(":");
      int initMsgLength = msg.length();
      // Only the action "Repair" creates missing documents; any other action only reports
      // problems.
      boolean repair = action == "Repair";
      String valRep = action == "Repair"?"CVLConfig-repair":"CVLConfig-validate";
      HashMap groupValues = this.getValues();
      HashSet cvlValuesSet = new HashSet(groupValues.keySet());
      ArrayList docList = MetadataUtils.getDocuments(this.session, parentDoc.getObjectName(), false);
      // cvlValuesToMDOMap records per table which document ids are already handled. A table seen
      // before is not validated again; its known documents only get this parent added through
      // addParentToMDOs.
      if(cvlValuesToMDOMap.containsKey(this.tableName)) {
         this.addParentToMDOs((HashSet)cvlValuesToMDOMap.get(this.tableName), parentDoc.getObjectName(), docList);
      } else {
         HashSet cvlValueObjects = new HashSet();
         cvlValuesToMDOMap.put(this.tableName, cvlValueObjects);
         HashMap groupParentIdsMap = new HashMap();
         HashMap groupParentDoc = new HashMap();
         Iterator it = docList.iterator();

         int msgLength;
         while(it.hasNext()) {
            // Each docList entry is an array of the document's full title and its object id; the
            // title is matched against value names.
            String[] values = (String[])it.next();
            String fullTitle = values[0];
            String rObjectId = values[1];
            cvlValueObjects.add(rObjectId);
            // The message becomes "<parent title>:<value title> " before a problem text is
            // appended at msgLength.
            msg.setLength(initMsgLength);
            msg.append(fullTitle).append(" ");
            msgLength = msg.length();
            if(cvlValuesSet.contains(fullTitle)) {
               String group = (String)groupValues.get(fullTitle);
               CBaseObject object = CBaseObjectCreator.constructExistingCBaseObject(this.session, rObjectId);
               if(object instanceof CSupportDoc) {
                  CSupportDoc document = (CSupportDoc)object;
                  // Matched value documents are validated or repaired against the parent document.
                  this.validateRepair(parentDoc, document, repair, finalize);
                  ArrayList parentIdsList = (ArrayList)groupParentIdsMap.get(group);
                  if(parentIdsList == null) {
                     parentIdsList = new ArrayList();
                     groupParentIdsMap.put(group, parentIdsList);
                  }

                  // Per group, records the object names of its value documents, and the first
                  // matching document becomes the group's representative, later used to set up
                  // creation of detail documents.
                  parentIdsList.add(document.getObjectName());
                  if(!groupParentDoc.containsKey(group)) {
                     groupParentDoc.put(group, document);
                  }
               } else {
                  this.report(msg, " CVL MDO is not c_support_doc.", msgLength, valRep);
               }

               // Removing a matched name leaves cvlValuesSet holding only values that have no
               // document.
               cvlValuesSet.remove(fullTitle);
            }
         }

         // The config is set up from the parent document before createNew is called for the
         // missing values below.
         config.setupFromParent(parentDoc);
         it = cvlValuesSet.iterator();

         while(it.hasNext()) {
            String fullTitle = (String)it.next();
            msg.setLength(initMsgLength);
            msg.append(fullTitle).append(" ");
            msgLength = msg.length();
            if(repair) {
               this.report(msg, " creating MDO object for CVL value.", msgLength, valRep);
               MetadataConfig.MetadataConfigResult result = config.createNew(fullTitle, false);
               // A result of 1 is treated as success; on any other result the new document is not
               // recorded in any map.
               if(result.getRetVal() == 1) {
                  CSupportDoc doc = result.getDocument();
                  cvlValueObjects.add(doc.getObjectId());
                  // Promotion to FINAL is attempted only when finalize is set, the document is not
                  // already FINAL and its workflow can be completed; a failed promotion is logged,
                  // not thrown.
                  if(finalize && !doc.getLifecycleState().equals("FINAL") && doc.getCanCompleteWorkflow() && !doc.completeWorkflow("UIWFFINAL", "Finalize MDO initial document", (String)null)) {
                     SessionLog.log(doc.getFullTitle() + ": Failed to promote to FINAL", 1, MetadataAdmin.globals.session, "validate");
                  }

                  String group = (String)groupValues.get(fullTitle);
                  ArrayList parentIdsList = (ArrayList)groupParentIdsMap.get(group);
                  if(parentIdsList == null) {
                     parentIdsList = new ArrayList();
                     groupParentIdsMap.put(group, parentIdsList);
                  }

                  parentIdsList.add(doc.getObjectName());
                  if(!groupParentDoc.containsKey(group)) {
                     groupParentDoc.put(group, doc);
                  }
               }
            } else {
               this.report(msg, "need to create MDO object for CVL value.", msgLength, valRep);
            }
         }

         // Replace each group's list of parent names with an array.
         String[] groupNames = (String[])groupParentIdsMap.keySet().toArray(new String[0]);

         // The keys are copied to an array first because the loop removes and re-puts map entries,
         // which would break iteration over the live key set; validateRepairDetails casts these
         // values to String[].
         for(int i = 0; i < groupNames.length; ++i) {
            ArrayList list = (ArrayList)groupParentIdsMap.remove(groupNames[i]);
            groupParentIdsMap.put(groupNames[i], list.toArray(new String[list.size()]));
         }

         this.validateRepairDetails(config, groupParentDoc, groupParentIdsMap, action, finalize);
      }
   }

   /**
    * Maps each detail name in c_php_navigation_details to its group. A detail name used in several
    * groups keeps only the group of the last row read. Any exception during the query is logged
    * and rethrown as DmRepositoryException.
    */
   private HashMap getDetailNames() throws DfException, DmRepositoryException {
      this.dql.setLength(0);
      this.dql.append("select ").append(this.phpNavDetailColumnName).append(", ");
      this.dql.append("php_navigation_detail_group").append(" from dm_dbo.").append("c_php_navigation_details");
      IDfCollection result = null;

      HashMap answers;
      try {
         result = DocbaseUtils.executeQuery(this.session, this.dql.toString(), 1, "ValueCVLConfig-createCVLMDOs get details entries " + this.dql.toString());
         answers = new HashMap();

         while(result.next()) {
            String group = result.getString("php_navigation_detail_group");
            String detail = result.getString(this.phpNavDetailColumnName);
            answers.put(detail, group);
         }

         result.close();
      } catch (Exception e) {
         throw new DmRepositoryException(SessionLog.log("Failed to get detail entries from createCVLMDOs due to error: " + e.getMessage(), -2, this.session, this.getClass().getName()));
      } finally {
         DocbaseUtils.closeCollection(result);
      }

      return answers;
   }

   /**
    * Runs in two passes over the groups collected from value documents. The first validates
    * existing detail documents found under each group's parent names. The second reports, or in
    * repair mode creates, a document for every detail name no document matched.
    */
   public void validateRepairDetails(MetadataConfig config, HashMap groupParentDoc, HashMap groupParentIdsMap, String action, boolean finalize) throws DfException, DmRepositoryException, ValidationException {
      StringBuffer msg = new StringBuffer();
      boolean repair = action == "Repair";
      String valRep = action == "Repair"?"CVLConfig-repair":"CVLConfig-validate";
      HashMap detailNames = this.getDetailNames();
      HashSet detailNamesSet = new HashSet(detailNames.keySet());
      Iterator it = groupParentIdsMap.keySet().iterator();

      int msgLength;
      String[] values;
      String fullTitle;
      while(it.hasNext()) {
         // The message prefix here is the group name rather than a document title.
         msg.setLength(0);
         String group = (String)it.next();
         CSupportDoc parentDoc = (CSupportDoc)groupParentDoc.get(group);
         String[] parentIds = (String[])groupParentIdsMap.get(group);
         msg.append(group).append(":");
         int initMsgLength = msg.length();
         // Fetches the documents under all of the group's parent names in one call.
         ArrayList docList = MetadataUtils.getDocuments(this.session, parentIds, false);
         Iterator dit = docList.iterator();

         while(dit.hasNext()) {
            values = (String[])dit.next();
            fullTitle = values[0];
            String rObjectId = values[1];
            msg.setLength(initMsgLength);
            msg.append(fullTitle).append(" ");
            msgLength = msg.length();
            if(detailNamesSet.contains(fullTitle)) {
               CBaseObject object = CBaseObjectCreator.constructExistingCBaseObject(this.session, rObjectId);
               if(object instanceof CSupportDoc) {
                  CSupportDoc document = (CSupportDoc)object;
                  // Details are checked against both the group's representative document and the
                  // full list of parent names.
                  this.validateRepair(parentDoc, parentIds, document, repair, finalize);
               } else {
                  this.report(msg, " CVL MDO is not c_support_doc.", msgLength, valRep);
               }

               // A detail name is struck off once matched under any group, since detailNamesSet is
               // shared across groups.
               detailNamesSet.remove(fullTitle);
            }
         }
      }

      it = detailNamesSet.iterator();

      while(it.hasNext()) {
         fullTitle = (String)it.next();
         String group = (String)detailNames.get(fullTitle);
         String[] parentIds = (String[])groupParentIdsMap.get(group);
         msg.setLength(0);
         msg.append(group).append(":").append(fullTitle).append(" ");
         msgLength = msg.length();
         // The config is set up from the detail's group before each creation, because consecutive
         // missing details may belong to different groups.
         config.setupFromParentWithIds((CSupportDoc)groupParentDoc.get(group), parentIds);
         if(repair) {
            this.report(msg, " creating MDO object for CVL value.", msgLength, valRep);
            MetadataConfig.MetadataConfigResult result = config.createNew(fullTitle, false);
            if(result.getRetVal() == 1) {
               CSupportDoc doc = result.getDocument();
               // Same promotion rule as for value documents; created detail documents are not
               // added to cvlValuesToMDOMap.
               if(finalize && !doc.getLifecycleState().equals("FINAL") && doc.getCanCompleteWorkflow() && !doc.completeWorkflow("UIWFFINAL", "Finalize MDO initial document", (String)null)) {
                  SessionLog.log(doc.getFullTitle() + ": Failed to promote to FINAL", 1, MetadataAdmin.globals.session, "validate");
               }
            }
         } else {
            this.report(msg, "need to create MDO object for CVL value.", msgLength, valRep);
         }
      }
   }
}
