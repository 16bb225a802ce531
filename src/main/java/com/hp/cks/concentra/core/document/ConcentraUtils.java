package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfContainment;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.common.helper.ReferenceValueBean;
import com.hp.cks.concentra.core.content.ContentIn;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.ltRequest.RequestBean;
import com.hp.cks.concentra.core.ltRequest.TranslationBatchBean;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CBaseObjectValidator;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.core.validation.ValidatorCreator;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.GeneralUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class ConcentraUtils {

   public static ArrayList isObjectInGroupbox(ConcentraSession session) throws DmRepositoryException {
      String dql = "";
      ArrayList<String> resultArr = new ArrayList<String>();
      try {
         // Returns the ids of all objects sharing an object_name with an object whose first task
         // group (i_position -1) includes the user and whose first performer user is the
         // three-space value.
         dql = "SELECT r_object_id FROM c_base_object WHERE object_name IN (SELECT DISTINCT object_name FROM c_base_object WHERE ANY (wf_task_performer_group IN (SELECT group_name FROM dm_group WHERE ANY i_all_users_names = USER) AND i_position = -1) AND ANY (wf_task_performer_user = '   ' AND i_position = -1)) ";

         SessionLog.log("Setting Groupbox DQL query string: " + dql, 2, session, "ConcentraUtils");
         IDfCollection results = null;
         // The inner catch adds the DQL to the message of query failures. A DfException raised
         // while reading rows is handled by the outer catch.
         try {
            results = DocbaseUtils.executeQuery(session, dql, 0, "Check whether the object is in groupinbox ?");
            while (results.next()) {
               resultArr.add(results.getString("r_object_id"));
            }
         } catch (DmRepositoryException ce) {
            throw new DmRepositoryException(SessionLog.log("Failed in isObjectInGroupbox() - " + "dql: \"" + dql + "\" - " + "msg: " + ce.getMessage(), -2, session, "ConcentraUtils"));
         } finally {
            DocbaseUtils.closeCollection(results);
         }
         SessionLog.log("In group box", 2, session, "ConcentraUtils");

      } catch (DfException dfe) {
         throw new DmRepositoryException(SessionLog.log(dfe.getMessage(), -2, session, "ConcentraUtils"));
      }
      return resultArr;
   }

   public static ArrayList getObjectsInPersonalbox(ConcentraSession session) throws DmRepositoryException {
      String dql = "";
      ArrayList<String> resultArr = new ArrayList<String>();
      try {
         // Lists objects whose first wf_task_performer_user is the session user.
         dql = "SELECT distinct r_object_id FROM c_base_object WHERE ANY (wf_task_performer_user = USER AND i_position = -1)";
         SessionLog.log("getObjectsInPersonalbox::Setting DQL query string: " + dql, 2, session, "ConcentraUtils");
         IDfCollection results = null;
         try {
            results = DocbaseUtils.executeQuery(session, dql, 0, "Get object in personal inbox");

            while (results.next()) {
               resultArr.add(results.getString("r_object_id"));
            }
         } catch (DmRepositoryException ce) {
            throw new DmRepositoryException(SessionLog.log("Failed in getObjectsInPersonalbox() - " + "dql: \"" + dql + "\" - " + "msg: " + ce.getMessage(), -2, session, "ConcentraUtils"));
         } finally {
            DocbaseUtils.closeCollection(results);
         }
      } catch (DfException dfe) {
         throw new DmRepositoryException(SessionLog.log(dfe.getMessage(), -2, session, "ConcentraUtils"));
      }
      return resultArr;
   }

   public static ArrayList canEditFinalDoc(ConcentraSession session) throws DmRepositoryException {
      String dql = "";
      ArrayList cmgWithUpdWf = new ArrayList();
      // Only the first default performer group is checked. With no distinct, a CMG appears once
      // per matching workflow.
      dql = "SELECT cmg_id FROM c_workflow wf WHERE wf.active_for_update_flag = 1 AND ANY (wf.task_default_perf_groups IN (SELECT group_name FROM dm_group WHERE ANY i_all_users_names = USER) AND i_position = -1)";
      IDfCollection results = null;
      try {
         results = DocbaseUtils.executeQuery(session, dql, 0, "check whether the user can edit final doc");
         while (results.next()) {
            cmgWithUpdWf.add(results.getString("cmg_id"));
         }
      } catch (DfException dfe) {
         throw new DmRepositoryException(SessionLog.log(dfe.getMessage(), -2, session, "ConcentraUtils"));
      } catch (DmRepositoryException ce) {
         throw new DmRepositoryException(SessionLog.log("Failed in canEditFinalDoc() - " + "dql: \"" + dql + "\" - " + "msg: " + ce.getMessage(), -2, session, "ConcentraUtils"));
      } finally {
         DocbaseUtils.closeCollection(results);
      }
      return cmgWithUpdWf;
   }

   public static ArrayList canEditIRDoc(ConcentraSession session) throws DmRepositoryException {
      String dql = "";
      ArrayList cmgWithImportWf = new ArrayList();
      // Unlike canEditFinalDoc, a match on any default performer group position counts, and CMG
      // ids may repeat.
      dql = "SELECT cmg_id FROM c_workflow wf WHERE wf.active_for_new_flag = 1 AND ANY wf.task_default_perf_groups IN (SELECT group_name FROM dm_group WHERE ANY i_all_users_names = USER)";
      IDfCollection results = null;
      try {
         results = DocbaseUtils.executeQuery(session, dql, 0, "check whether the user can edit IR doc");

         while (results.next()) {
            cmgWithImportWf.add(results.getString("cmg_id"));
         }
      } catch (DfException dfe) {
         throw new DmRepositoryException(SessionLog.log(dfe.getMessage(), -2, session, "ConcentraUtils"));
      } catch (DmRepositoryException ce) {
         throw new DmRepositoryException(SessionLog.log("Failed in canEditIRDoc() - " + "dql: \"" + dql + "\" - " + "msg: " + ce.getMessage(), -2, session, "ConcentraUtils"));
      } finally {
         DocbaseUtils.closeCollection(results);
      }
      return cmgWithImportWf;
   }

   public static String getNiceLanguage(String languageCode) throws DmRepositoryException {
      // The reference list is requested with a null session.
      ReferenceListBean languages = GeneralValidator.getReferenceList(null, "CBaseObjectLanguages");
      return languages.getLabel(languageCode);
   }

   public static boolean isPrivateCMG(ConcentraSession cSession, String cmgId) throws DmRepositoryException {
      boolean cmgPrivateDocumentFlag = false;
      IDfCollection result = null;
      try {
         String dql = "select private_document_flag from c_cmg where r_object_id ='" + cmgId + "'";
         result = DocbaseUtils.executeQuery(cSession, dql, 0, "CreateLtInstanceAction(): Get private document flag for the selected CMG");
         // When rows repeat, the last one wins. No row gives false, and any exception is rethrown
         // as DmRepositoryException without logging.
         while (result.next()) {
            cmgPrivateDocumentFlag = result.getBoolean("private_document_flag");
         }
      } catch (Exception ex) {
         throw new DmRepositoryException(ex.getMessage());
      } finally {
         DocbaseUtils.closeCollection(result);
      }
      return cmgPrivateDocumentFlag;

   }

   /**
    * Retrieves the object ID of a non superseded (WIP, IR or FINAL) version of the chronicle, taking the first one when ordered by
    * lifecycle state descending.
    * 
    * @param session
    * @param chronicleId
    *           the chronicle ID used to search
    * @return the object ID or a default error code if none are found.
    * @throws DfException
    * @throws DmRepositoryException
    */
   public static String getSuitableObjectId(ConcentraSession session, String chronicleId) throws DfException, DmRepositoryException {
      // The null id is returned when no version of the chronicle carries WIP, IR or FINAL.
      String objId = "0000000000000000";
      String dql = "select distinct r_object_id, lifecycle_state ";
      dql += "from c_base_object (ALL) ";
      dql += "where i_chronicle_id= '" + chronicleId + "' ";
      dql += "and any r_version_label in ('WIP','IR','FINAL') ";
      dql += "order by lifecycle_state desc";
      IDfCollection results = null;
      try {
         // try and find ALL non-superceeded document versions
         results = DocbaseUtils.executeQuery(session, dql, 3, "Get ALL, non superceeded versions of documents with the given chronicle ID, e.g. max 3.");
         // Only the first row is used, so the version with the highest lifecycle_state in text
         // order is returned.
         if (results.next()) {
            String possibleId = results.getString("r_object_id");
            SessionLog.log("Found a possible id for the chronicle " + chronicleId + " that is " + possibleId, 2, session, "ConcentraUtils");
            objId = possibleId;
         }
         results.close();
      }

      catch (Exception e) {
         throw new DmRepositoryException(SessionLog.log("Failed to get all, non superceeded versions of documents with the given chronicle ID due to error: " + e.getMessage(), -2, session,
               "getSuitableObjectId()"));
      } finally {
         DocbaseUtils.closeCollection(results);
      }
      return objId;
   }

   /**
    * Search in the collection for potential translation object (FINAL, IR by cmg, or WIP among the acceptable binding IDs)
    * 
    * @param session
    * @param colId
    * @param sourceChronicleId
    * @param targetLanguageCode
    * @param cmgId
    * @param acceptableWIPBindingIds
    * @return the chronicle Id or null if none are found.
    * @throws DfException
    * @throws DmRepositoryException
    */
   public static String findTranslationTargetBindableChonicle(ConcentraSession session, String colId, String sourceChronicleId, String targetLanguageCode, String cmgId,
         String acceptableWIPBindingIds) throws DfException, DmRepositoryException {
      SessionLog.log("Beginning of findTranslationTargetObjectToBind() with colId:" + colId + " sourceChronicleId: " + sourceChronicleId + " targetLanguageCode: " + targetLanguageCode + " cmgId: "
            + cmgId + ".", 2, session, "ConcentraUtils");

      IDfCollection results = null;
      // if the targetLanguageCode is MULTI lets not care about any binding... due to the fact that the collection language is MULTI
      if (targetLanguageCode.equals("MULTI")) {
         SessionLog.log("Return null from findTranslationTargetObjectToBind(): cannot deal with objects with mutiple languages.", -1, session, "ConcentraUtils");
         return null;
      }
      try {
         String dql = "select distinct i_chronicle_id from c_base_object ";
         dql = dql + "(all) ";
         dql = dql + "obj, c_cmg cmg  where col_id = '" + colId + "' ";
         dql = dql + "and source_id in (select r_object_id from c_base_object (all) where i_chronicle_id = '" + sourceChronicleId + "') ";
         dql = dql + "and is_translation_flag = true ";
         // FINAL versions from any CMG can be bound, IR versions only from cmgId, and WIP versions
         // only from acceptableWIPBindingIds.
         dql = dql + "and (any r_version_label='FINAL' or (any r_version_label='IR' and  cmg_id='" + cmgId + "')";
         if (acceptableWIPBindingIds != null && acceptableWIPBindingIds.length() != 0) {
            // acceptableWIPBindingIds goes inside IN (...) as given, so it must be a
            // comma-separated list of quoted ids. A null or empty value drops the WIP branch.
            dql = dql + " or (any r_version_label='WIP' and r_object_id in (" + acceptableWIPBindingIds + "))";
         }
         dql = dql + ") ";
         // Only objects whose wf_id is the null id qualify.
         dql = dql + " and wf_id='0000000000000000'";
         dql = dql + " and language_code = '" + targetLanguageCode + "' ";
         dql = dql + " and obj.cmg_id = cmg.r_object_id ";
         // Objects in a private CMG other than cmgId are excluded.
         dql = dql + "and (cmg.private_document_flag = false or cmg.r_object_id = '" + cmgId + "') ";

         try {
            results = DocbaseUtils.executeQuery(session, dql, 3, "DQL query to find potential TranslationTargetDocument");
            // can only bind to one object, so we return the first
            String targetChronicleId = null;
            // The first chronicle is returned. Later rows with a different chronicle are only
            // logged at -2. With no order by, which row comes first is up to the repository.
            while (results.next()) {
               if (targetChronicleId == null) {
                  targetChronicleId = results.getString("i_chronicle_id");
                  // keep cycling, just to make sure that we are not being snookered - bug sign
               } else if (targetChronicleId.equals(results.getString("i_chronicle_id"))) {
                  // goodo
               } else {
                  SessionLog.log("Duplicates to bind to " + "findTranslationTargetObjectToBind() with " + "colId:" + colId + " sourceId: " + sourceChronicleId + " targetLanguageCode: "
                        + targetLanguageCode + " cmgId: " + cmgId + ".", -2, session, "ConcentraUtils");
               }
            }
            results.close();
            if (targetChronicleId == null)
               SessionLog.log("Failed to find a matching object that can be used.", 2, session, "ConcentraUtils");
            else
               SessionLog.log("Found a matching object that can be used. chronicle ID <" + targetChronicleId + ">", 2, session, "ConcentraUtils");
            return targetChronicleId;

         } catch (Exception e) {
            throw new DmRepositoryException(SessionLog.log("Failed to find potential TranslationTargetDocument due to error: " + e.getMessage(), -2, session,
                  "findTranslationTargetBindableChonicle()"));
         }
      } finally {
         // This finally also closes the collection when the inner try returns early or throws.
         DocbaseUtils.closeCollection(results);
      }
   }

   /**
    * Given a cmgId, a sourceChronicleId and a targetLanguageCode, this duplicate Obj simply looks for any reachable, current version (irrelevant as to whether it is the latest version, but must be a non
    * superseeded version) of the corresponding target document.
    * 
    * @param session
    *           - the Concentra session.
    * @param colId
    *           - The collection in which the doc must be a part of in order for it to be a valid, potential candidate.
    * @param sourceChronicleId
    *           - the chronicle id of the source doc from which it is the translation.
    * @param cmgId
    *           - if not null, the doc must be either in a non private cmg or in this cmg.
    * @param targetLanguageCode
    *           - the doc must have this language code.
    * @return a string, the chronicle ID of the document if it exists otherwise null.
    * @throws DfException
    * @throws DmRepositoryException
    */
   public static String findTranslationTargetChronicle(ConcentraSession session, String colId, String sourceChronicleId, String cmgId, String targetLanguageCode) throws DfException,
         DmRepositoryException {

      SessionLog.log("At the beginning of findTranslationTargetObject()..." + "colId:" + colId + " sourceChronicleId:" + sourceChronicleId + " cmgId:" + cmgId + " targetLanguageCode:"
            + targetLanguageCode + ".", 2, session, "ConcentraUtils");
      // if the targetLanguageCode is MULTI lets not care about any binding...
      // because....the collection language is MULTI
      if (targetLanguageCode.equals("MULTI")) {
         return null;
      }
      // Unlike the bindable variant, any WIP, IR or FINAL version qualifies, with no workflow or
      // CMG-specific label rules.
      String dql = "select distinct v.i_chronicle_id from dm_dbo.c_base_object_view v, c_cmg cmg where ";
      dql = dql + " col_id = '" + colId + "'";
      dql = dql + " and source_id in (select distinct r_object_id from dm_dbo.c_base_object_view where i_chronicle_id =  '" + sourceChronicleId + "') ";
      dql = dql + " and is_translation_flag = true ";
      dql = dql + " and language_code = '" + targetLanguageCode + "'";

      // With a null cmgId, no private-CMG filter is applied.
      if (cmgId != null) {
         dql = dql + " and cmg.r_object_id = v.cmg_id and (cmg.private_document_flag =0 or v.cmg_id = '" + cmgId + "')";
      }
      dql = dql + " and v.r_version_label in ('WIP','IR','FINAL')";
      IDfCollection results = null;
      String potentialChronicleId = null;
      try {
         results = DocbaseUtils.executeQuery(session, dql, 3, "DQL query to find potential non superseded TargetDocument");

         // can only bind to one object, so we keep the first
         while (results.next()) {
            if (potentialChronicleId == null) {
               potentialChronicleId = results.getString("i_chronicle_id");
               // keep cycling, just to make sure that we are not being multiplied snookered - bug sign
            } else if (results.getString("i_chronicle_id").equals(potentialChronicleId)) {
               // goodo, same as last round
               SessionLog.log("Several versions found for chronicle:" + potentialChronicleId + " ..." + "colId:" + colId + " sourceChronicleId:" + sourceChronicleId + " cmgId:" + cmgId
                     + " targetLanguageCode:" + targetLanguageCode + ".", 2, session, "ConcentraUtils");

            } else {
               // this is an issue!!
               SessionLog.log("Several documents found (duplicate translations in collection) for " + "first chronicle:" + potentialChronicleId + " and another is:"
                     + results.getString("i_chronicle_id") + " ..." + "colId:" + colId + " sourceChronicleId:" + sourceChronicleId + " cmgId:" + cmgId + " targetLanguageCode:"
                     + targetLanguageCode + ".", -2, session, "ConcentraUtils");
            }
         }
      } catch (Exception e) {
         throw new DmRepositoryException(e.getMessage());
      } finally {
         DocbaseUtils.closeCollection(results);
      }
      if (potentialChronicleId == null) {
         SessionLog.log("findTranslationTargetObject() found NOTHING in collection with the following..." + "colId:" + colId + " sourceChronicleId:" + sourceChronicleId + " cmgId:" + cmgId
               + " targetLanguageCode:" + targetLanguageCode + ".", 2, session, "ConcentraUtils");
      } else {
         SessionLog.log("findTranslationTargetObject() found " + potentialChronicleId + " in collection with the following..." + "colId:" + colId + " sourceChronicleId:" + sourceChronicleId
               + " cmgId:" + cmgId + " targetLanguageCode:" + targetLanguageCode + ".", 2, session, "ConcentraUtils");
      }

      return potentialChronicleId;
   }

   /**
    * This method will check whether a user is a TIE user.
    * 
    * @param session
    *           Concentra session
    * @param performerUser
    *           Name of the user to check
    * @return boolean result
    * @throws DfException
    * @throws DmRepositoryException
    */
   public static boolean isTieUser(ConcentraSession session, String performerUser) throws DfException, DmRepositoryException {
      SessionLog.log("At the beginning of isPerformerTieUser()...", 2, session, "ConcentraUtils");
      IDfCollection results = null;
      boolean isTieUser = false;

      try {
         String dql = "select tie_user_flag from c_user where user_name ='" + DocbaseUtils.protectDqlString(performerUser) + "'";
         results = DocbaseUtils.executeQuery(session, dql, 0, "Determine if the user is a TIE user");
         // When several rows match, one true flag is enough. No row means the user is not a TIE
         // user.
         while (results.next()) {
            boolean isTie = results.getBoolean("tie_user_flag");
            if (isTie) {
               isTieUser = true;
            }
         }
         results.close();
      }

      catch (Exception e) {
         throw new DmRepositoryException(SessionLog.log("Failed to determine if the user is a TIE user due to error: " + e.getMessage(), -2, session, "isTIEUser()"));
      } finally {
         DocbaseUtils.closeCollection(results);
      }

      if (isTieUser)
         SessionLog.log("'" + performerUser + "' is a TIE user", 2, session, "ConcentraUtils");
      else
         SessionLog.log("'" + performerUser + "' is NOT a TIE user", 2, session, "ConcentraUtils");
      return isTieUser;
   }

   public static String findExistingObjectByName(ConcentraSession session, String chronicleId, String objectName) throws DfException, DmRepositoryException {
      SessionLog.log("Checking the existance of another : " + objectName, 2, session, "ConcentraUtils");
      IDfCollection results = null;
      String matchId = null;
      String resultId = null;
      String searchName = objectName;
      // A null name returns null without running a query.
      if (searchName == null) {
         return null;
      }
      // Everything from the first dot onward is dropped, so "guide.v2.xml" is searched as "guide".
      // A name starting with a dot is searched unchanged.
      if (searchName.indexOf(".") > 0) {
         searchName = searchName.substring(0, searchName.indexOf("."));
      }

      try {
         searchName = DocbaseUtils.protectDqlString(searchName);
         // r_object_id of c_object_names is read under the alias i_chronicle_id and compared with
         // chronicle IDs below.
         String matchDQL = "select r_object_id as i_chronicle_id from dm_dbo.c_object_names where object_name = '" + searchName + "'";
         results = DocbaseUtils.executeQuery(session, matchDQL, 0, "Check for another instance of the object");
         SessionLog.log("Query OPEN:" + matchDQL, 2, session, "ConcentraUtils");
         while (results.next()) {
            resultId = results.getString("i_chronicle_id");
            SessionLog.log("found a document id:" + resultId + " for document: " + objectName, 2, session, "ConcentraUtils");
            // A registered name whose id is null, the null id, or shorter than 16 characters is an
            // error.
            if (resultId == null || resultId.equals("0000000000000000") || resultId.length() < 16) {
               throw new DmRepositoryException(SessionLog.log("Document name is registered by is a blank.(Call Support): " + matchDQL, -2, session, "ConcentraUtils"));
            }
            // Another chronicle is accepted only while no match is recorded. Once matchId is set,
            // even by this chronicle's own row, a further different row throws. No rows give null,
            // and only an own row gives chronicleId.
            if (!resultId.equals(chronicleId)) {
               if (matchId == null && matchId != resultId) {
                  SessionLog.log("Found a match document id:" + resultId + " for document: " + objectName, 2, session, "ConcentraUtils");
                  matchId = resultId;
               } else {
                  throw new DmRepositoryException(SessionLog.log("Multiple objects exist with the same name.: " + matchDQL, -2, session, "ConcentraUtils"));
               }
            } else {
               SessionLog.log("Found myself.document id:" + resultId + " for document: " + objectName, 2, session, "ConcentraUtils");
               if (matchId == null) {
                  matchId = resultId;
               }
            }
         }

      } catch (Exception e) {
         throw new DmRepositoryException(SessionLog.log("Failed to check for another instance of the object due to error: " + e.getMessage(), -2, session, "findExistingObjectByName()"));
      } finally {
         DocbaseUtils.closeCollection(results);
      }
      results.close();
      SessionLog.log("Query closed", 2, session, "ConcentraUtils");
      return matchId;
   }

   /**
    * Return the state of the document based on its version label and its lifecycle state.
    * 
    * @param versionLabel
    *           the list of version labels
    * @param lifecycleState
    *           the lifecycle state of the document
    * @param isArchived
    *           wether the document has been archived or not
    * @return the state of the document
    */
   public static String getDocumentState(String[] versionLabel, String lifecycleState, boolean isArchived) {
      String state = "";

      // Superseded takes precedence over Archived, and both take precedence over the lifecycle
      // state.
      if (ConcentraUtils.isSuperseded(versionLabel))
         state = "Superseded";
      else if (isArchived) {
         state = "Archived";
      } else
         state = lifecycleState;
      return state;
   }

   /**
    * Return wether a document is superseded or not.
    * 
    * @param versionLabel
    *           the list of version labels
    * @return true if the document is superseded
    */
   public static boolean isSuperseded(String[] versionLabel) {
      boolean isSuperseded = false;
      // only not superseeded document can have these version number
      if (!StringOps.inArray(versionLabel, "WIP") && !StringOps.inArray(versionLabel, "IR") && !StringOps.inArray(versionLabel, "FINAL")) {
         isSuperseded = true;
      }
      return isSuperseded;
   }

   /**
    * Return the implicit version label of the document
    * 
    * @param versionLabel
    *           the list of version labels
    * @return the implicit version label
    */
   public static String getImplicitVersionLabel(String[] versionLabel) {
      String num;
      String implicitVersionLabel = "";
      // Returns the first label that is not purely alphabetic, so {"CURRENT","1.2","WIP"} gives
      // "1.2". It returns "" when all labels are alphabetic. versionLabel must not be null.
      for (int i = 0; i < versionLabel.length; i++) {
         num = versionLabel[i];
         if (!StringOps.isAlpha(num))
            return versionLabel[i];
      }
      return implicitVersionLabel;
   }

   /**
    * This method will return a Vector of the components bound to the given object within the given collection
    * 
    * @param session
    *           Concentra session
    * @param objectId
    *           ID of the selected object
    * @param chronId
    *           the chronicle ID
    * @param collectionId
    *           The CollectionID
    * @return Vector of child objects
    * @throws DfException
    * @throws DmRepositoryException
    */
   public static Vector findBoundObjectsInCollection(ConcentraSession session, String objectId, String chronId, String collectionId) throws DfException, DmRepositoryException {
      SessionLog.log("At the beginning of findBoundObjectInCollection()...", 2, session, "ConcentraUtils");
      IDfCollection results = null;

      try {
         String dql = "select distinct r_object_type,object_name,i_has_folder, lifecycle_state,content_valid_flag,component_id,o.r_object_id, o.i_chronicle_id,o.pixel_height,";
         dql += " o.pixel_width,o.dpi_resolution, o.a_content_type, o.background, o.orientation, language_code ";
         dql += " from dmr_containment c, c_base_object o";
         dql += " where parent_id ='" + objectId + "'";
         // The object's own chronicle is excluded. Each containment is joined to its component
         // through component_id = i_chronicle_id.
         dql += " and component_id <> '" + chronId + "'";
         dql += " and component_id =i_chronicle_id";
         dql += " and col_id='" + collectionId + "'";

         results = DocbaseUtils.executeQuery(session, dql, 0, "findBoundObjectInCollection() dql");
         Vector componentsInDoc = new Vector();
         while (results.next()) {
            ComponentBean compBean = new ComponentBean();
            compBean.setObjectId(results.getString("r_object_id"));
            compBean.setChronicleId(results.getString("i_chronicle_id"));
            compBean.setColId(collectionId);
            compBean.setObjectName(results.getString("object_name"));
            compBean.setPixelHeight(results.getInt("pixel_height"));
            compBean.setPixelWidth(results.getInt("pixel_width"));
            compBean.setDpiResolution(results.getInt("dpi_resolution"));
            compBean.setContentType(results.getString("a_content_type"));
            compBean.setBackground(results.getString("background"));
            compBean.setOrientation(results.getString("orientation"));
            compBean.setLanguageCode(results.getString("language_code"));
            // IsDoc is false only for rows of type c_base_object itself and true for all of its
            // subtypes.
            compBean.setIsDoc(!results.getString("r_object_type").equals("c_base_object"));
            compBean.setLifecycleState(results.getString("lifecycle_state"));
            compBean.setIsLatestFlag(results.getBoolean("i_has_folder"));
            compBean.setContentValidFlag(results.getBoolean("content_valid_flag"));
            componentsInDoc.add(compBean);
         }
         results.close();
         return componentsInDoc;

      }

      catch (Exception e) {
         throw new DmRepositoryException(SessionLog.log("Failed to find objects in collection due to error: " + e.getMessage(), -2, session, "findBoundObjectInCollection()"));
      } finally {
         DocbaseUtils.closeCollection(results);
      }
   }

   /**
    * Returns the CMGs for which the user is a member of the given group (or, when creating a document, of a default performer group of
    * a workflow active for new documents).
    * 
    * @param session
    *           Concentra session
    * @param groupName
    *           the CMG attribute holding the group name
    * @param cmgId
    *           restricts the result to this CMG if set
    * @param createDoc
    *           true when looking for CMGs in which the user can create documents
    * @param contentClass
    *           restricts the result to CMGs with this content class if set
    * @return the CMG IDs and names separated by "','"
    * @throws DfException
    * @throws DmRepositoryException
    */
   public static String getUserMembersCMGs(ConcentraSession session, String groupName, String cmgId, boolean createDoc, String contentClass)
         throws DfException, DmRepositoryException {

      if (!(session instanceof ConcentraSession)) {
         SessionLog.log("getUserMembersCMGs() -" + "WHY is this an ConcentraSession and not a Concentra Session.", -2, session, "ConcentraUtils");
      }
      String userName = DocbaseUtils.protectDqlString(session.getLoginUserName());
      String dql = "";
      IDfCollection results = null;
      String cmgList = "";
      try {
         // For document creation, membership is taken from the first default performer group of a
         // workflow active for new documents. The contentClass filter applies in both branches.
         if (createDoc) {
            // find workflows that the person can create documents in
            dql = "select distinct cmg.r_object_id as cmg_id, cmg.name as cmg_name,cmg.acronym,UPPER(name) from c_cmg cmg, c_workflow wf";
            dql = dql + " where wf.cmg_id = cmg.r_object_id ";
            dql = dql + " and wf.active_for_new_flag = 1 and ";
            dql = dql + "any ( wf.i_position =- 1 and " + " wf.task_default_perf_groups in";
            dql = dql + " (select group_name from dm_group where any i_all_users_names = '" + userName + "')) ";
         } else {
            // find docs that the user is a member of
            dql = "select distinct cmg.r_object_id as cmg_id, cmg.name as cmg_name,cmg.acronym, UPPER(name) from c_cmg cmg, dm_group grp where";
            // A null, empty or null-id cmgId leaves the result unrestricted by CMG.
            if (cmgId != null && !"".equals(cmgId) && !cmgId.equals("0000000000000000")) {
               dql = dql + " cmg.r_object_id = '" + cmgId + "' and ";
            }
            // groupName is placed into the query as a c_cmg column, not as a value, so it must be
            // a c_cmg attribute name.
            dql = dql + "  grp.group_name=cmg." + groupName + " and any grp.i_all_users_names =   '" + userName + "' ";
         }
         if (contentClass != null) {
            dql = dql + "and any cmg.content_classes='" + contentClass + "' ";
         }
         // Column 4 is UPPER(name), so CMGs are sorted by name regardless of case.
         dql += "order by 4";
         results = DocbaseUtils.executeQuery(session, dql, 0, "Get the CMGs for which the user is a member of a given group");
         int count = 0; // count the number of cmgs
         // Output alternates id and display label, joined by "','", with no quote at either end.
         // Two CMGs give "id1','Name1 (AC1)','id2','Name2 (AC2)", and no rows give an empty
         // string.
         while (results.next()) {
            // this is for populating the Combo box (should be first occurence)
            if (count == 0) {
               cmgList += results.getString("cmg_id");
            } else {
               cmgList += "','" + results.getString("cmg_id");

            }
            // this is for populating the string path (List)
            cmgList += "','" + results.getString("cmg_name") + " (" + results.getString("acronym") + ")";
            count++;
         }
         results.close();

      }

      catch (Exception e) {
         throw new DmRepositoryException(SessionLog.log("Failed to get the CMGs for which the user is a member of a given group due to error: " + e.getMessage(), -2, session,
               "getUserMembersCMGs()"));
      } finally {
         DocbaseUtils.closeCollection(results);
      }
      return cmgList;
   }

   /**
    * This method returns the workflows associated with each CMG in the list <br>
    * 
    * @param session
    *           Concentra session
    * @param objectType
    *           Either c_base_object or c_object
    * @param cmgList
    *           List of CMGs
    * @param workflowFlag
    *           Either active_for_new_flag if the operation is "Check-in session" or active_for_update something
    * @param isCreateNew
    *           boolean value to indicate if it is a new document
    * @return list of CMGs and its associated Workflows
    * @throws DfException
    * @throws DmRepositoryException
    */
   public static String getCmgWorkflowDependencies(ConcentraSession session, String objectType, String cmgList, String workflowFlag, boolean isCreateNew) throws DfException, DmRepositoryException {
      String userName = DocbaseUtils.protectDqlString(session.getLoginUserName());
      IDfCollection results = null;
      String workflowList = "";
      try {
         String dql = "select cmg.r_object_id as cmg_id, cmg.name as cmg_name,cmg.acronym, wf.r_object_id as wf_id, wf.name as wf_name ";
         dql += "from c_cmg cmg, c_workflow wf ";
         // workflowFlag is a c_workflow column name compared with 1, for example
         // active_for_new_flag.
         dql += "where wf." + workflowFlag + "=1 and ";
         dql += "cmg.r_object_id=wf.cmg_id and ";
         if (objectType != null) {
            // Workflows whose content_class is a single space match every objectType. A null
            // objectType drops this filter.
            dql += "(wf.content_class=' ' or wf.content_class='" + objectType + "') and ";
         }
         // cmgList is inserted as is inside IN (...), so it must already be a list of quoted ids
         // such as "'id1','id2'". That is the form getSQLInString produces.
         dql += "cmg.r_object_id in (" + cmgList + ") ";
         // For a new document, only workflows whose first default performer group contains the
         // login user are kept.
         if (isCreateNew) {
            dql += "and any ( wf.i_position =- 1 and " + " wf.task_default_perf_groups in";
            dql += " (select group_name from dm_group where any i_all_users_names = '" + userName + "')) ";
         }
         // Results are sorted by CMG name, then by workflow name.
         dql += "order by 2,5";
         results = DocbaseUtils.executeQuery(session, dql, 0, "DQL to get Workflow-CMG dependencies");

         // Each row adds four fields, each followed by "','", so the string ends in "','". One row
         // gives "cmgId','Name (AC)','wfId','wfName','", and no rows give an empty string.
         while (results.next()) {
            workflowList += results.getString("cmg_id") + "','";
            workflowList += results.getString("cmg_name") + " (" + results.getString("acronym") + ")','";
            workflowList += results.getString("wf_id") + "','";
            workflowList += results.getString("wf_name") + "','";
         }
         results.close();

      }

      catch (Exception e) {
         throw new DmRepositoryException(SessionLog.log("failed to get Workflow-CMG dependencies due to error: " + e.getMessage(), -2, session, "getCmgWorkflowDependencies()"));
      } finally {
         DocbaseUtils.closeCollection(results);
      }
      return workflowList;
   }

   /**
    * This method returns the update workflows of the given CMG for which the user is a member of a default performer group <br>
    * 
    * @param session
    *           Concentra session
    * @param objectType
    *           the content class of the workflows
    * @param cmgAcronym
    *           acronym of the CMG
    * @return reference list of the workflow names and IDs
    * @throws DfException
    * @throws DmRepositoryException
    */
   public static ReferenceListBean getReferenceListOfWorkFlowsForCMG(ConcentraSession session, String objectType, String cmgAcronym) throws DfException, DmRepositoryException {
      IDfCollection results = null;
      ReferenceListBean refList = new ReferenceListBean();
      try {
         // only workflows whose default performer groups contain the user
         String dql = "SELECT wf.r_object_id as val, wf.name as label FROM c_workflow wf, c_cmg cmg WHERE cmg.acronym = '" + cmgAcronym + "' AND ";
         dql += "wf.cmg_id = cmg.r_object_id AND wf.active_for_update_flag = 1 AND ";
         dql += "(wf.content_class = ' ' or wf.content_class = '" + objectType + "') AND ";
         dql += "ANY (wf.task_default_perf_groups IN (SELECT group_name FROM dm_group WHERE ANY i_all_users_names = USER) AND i_position = -1) ";
         dql += "ORDER BY 2";

         results = DocbaseUtils.executeQuery(session, dql, 0, "Get update Workflows for CMGs in which the user is a member");
         while (results.next()) {
            refList.add(new ReferenceValueBean(results.getString("label"), results.getString("val")));
         }
         results.close();

      }

      catch (Exception e) {
         throw new DmRepositoryException(SessionLog.log(
               "Failed to get update Workflows for CMGs in which the user is a member due to error: " + e.getMessage(), -2, session, "getReferenceListOfWorkFlowsForCMG()"));
      } finally {
         DocbaseUtils.closeCollection(results);
      }
      return refList;
   }

   /**
    * This method will return a list of all CMGs that the user is a member of.
    * 
    * @param session
    *           Concentra session
    * @return list of CMG labels and IDs
    * @throws DfException
    * @throws DmRepositoryException
    */
   public static String getUserCMGs(ConcentraSession session) throws DfException, DmRepositoryException {
      session.getLoginUserName();
      String dql = "select r_object_id as val, name as label, acronym as label_suffix, UPPER(name)  from c_cmg a, dm_group c where a.member_group = c.group_name and any i_all_users_names"
            + " = USER order by 4 ";
      IDfCollection results = null;
      String cmgList = "";
      try {
         results = DocbaseUtils.executeQuery(session, dql, 0, "Get the list of CMGs that the user is a member of");
         int cnt = 0;
         while (results.next()) {
            // get the cmg id
            if (cnt > 0) {
               cmgList = cmgList + (",");
            }
            // Output is comma-separated label and id pairs, such as "Name1 (AC1),id1,Name2
            // (AC2),id2". It is empty when the user is in no CMG member group.
            cmgList = cmgList + results.getString("label") + " (" + results.getString("label_suffix") + ")" + "," + results.getString("val");
            cnt++;
         }
         results.close();
      }

      catch (Exception e) {
         throw new DmRepositoryException(SessionLog.log("Failed to get the list of CMGs the user is a member of due to error: " + e.getMessage(), -2, session, "getUserCMGs()"));
      } finally {
         DocbaseUtils.closeCollection(results);
      }
      return cmgList;
   }

   /**
    * This method will return the IDs of all CMGs that the user is a member of.
    * 
    * @param session
    *           Concentra session
    * @return list of CMGs based on their CMG IDs
    * @throws DfException
    * @throws DmRepositoryException
    */
   public static String getUserCMGIDs(ConcentraSession session) throws DfException, DmRepositoryException {
      session.getLoginUserName();
      String dql = "select r_object_id as val, name as label, acronym as label_suffix, UPPER(name)  from c_cmg a, dm_group c where a.member_group = c.group_name and any i_all_users_names"
            + " = USER order by 4 ";
      IDfCollection results = null;
      try {
         results = DocbaseUtils.executeQuery(session, dql, 0, "Get the list of CMGs that the user is a member of");
         String cmgList = "";
         int cnt = 0;
         while (results.next()) {
            // get the cmg id
            if (cnt > 0) {
               // Ids are joined by "', '", giving "id1', 'id2". Adding one quote at each end turns
               // this into a quoted list.
               cmgList = cmgList + ("', '");
            }
            cmgList = cmgList + results.getString("val");
            cnt++;
         }
         results.close();
         return cmgList;
      } catch (Exception e) {
         throw new DmRepositoryException(SessionLog.log("Failed to get the list of CMGs that the user is a member of due to error: " + e.getMessage(), -2, session, "getUserCMGIDs()"));
      } finally {
         DocbaseUtils.closeCollection(results);
      }
   }

   /**
    * This method will return a list of all members of the groups that the user is a member of.
    * 
    * @param session
    *           Concentra session
    * @return list of all users based on their login names
    * @throws DfException
    * @throws DmRepositoryException
    */
   public static String getMyCMGUsers(ConcentraSession session) throws DfException, DmRepositoryException {
      String userName = session.getLoginUserName();
      // Selecting the repeating i_all_users_names gives one row per member, and distinct drops
      // users shared by several groups. Both columns hold the user name, so the result reads
      // "u1,u1,u2,u2".
      String dql = "select distinct i_all_users_names as label, i_all_users_names as val from dm_group where group_name in (";
      dql += "select group_name from dm_group where any i_all_users_names = USER) order by 1";
      IDfCollection results = null;
      try {
         results = DocbaseUtils.executeQuery(session, dql, 0, "Get all members of the CMGs for which user " + userName + " is a member");
         String usrList = "";
         int cnt = 0;
         while (results.next()) {
            if (cnt > 0)
               usrList = usrList + (",");
            usrList = usrList + results.getString("label") + "," + results.getString("val");
            cnt++;
         }
         results.close();
         return usrList;
      } catch (Exception e) {

         throw new DmRepositoryException(SessionLog.log("Failed to get all members of the CMGs for the user is a member of due to error: " + e.getMessage(), -2, session, "getMyCMGUsers()"));
      } finally {
         DocbaseUtils.closeCollection(results);
      }
   }

   /**
    * Works only on a WIP parent. Each bound WIP c_base_object child whose content is
    * byte-identical to its source is shared to that source and then deleted. A child that differs,
    * or has no usable source, is searched the same way one level down.
    */
   public static void revertToSourceInstances(ConcentraSession cSession, String parentId) throws Exception, DmRepositoryException {
      ConcentraSession session = (ConcentraSession) cSession;
      IDfSysObject sysObj;
      sysObj = (IDfSysObject) session.getObject(new DfId(parentId));

      IDfCollection results = null;

      // very important to check that sysObj is WIP, else the
      // code in the loop will do some magic merging that is not desired.
      if ("WIP".equals(sysObj.getString("lifecycle_state"))) {
         SessionLog.log("revertToSourceInstances() - looking to see if the object has children that can be reverted " + parentId, 2, session, "ConcentraUtils");
         try {
            String reportDQL = null;
            // finds the direct descendants (WIP only) that can have changes reverted.
            // Only children whose version label matches the containment's version label are found.
            reportDQL = "select distinct b.r_object_id as r_object_id, b.r_object_type as r_object_type, b.r_content_size as r_content_size , ";
            reportDQL += "b.object_name as object_name, b.lifecycle_state as lifecycle_state, c.version_label as version_label, b.original_filename as original_filename, ";
            reportDQL += " b.col_id as col_id, b.source_id as source_id, c.order_no";
            reportDQL += " from  c_base_object (all) b, dmr_containment c  where ";
            // Matching any r_version_label against the containment's version_label picks the
            // version the parent is bound to, which is not necessarily the latest. The parent
            // itself is excluded. Rows come in order_no order, so children are handled in document
            // order.
            reportDQL += " b.i_chronicle_id = c.component_id and any b.r_version_label = c.version_label and " + " c.parent_id = '" + parentId + "' and ";
            reportDQL += " b.r_object_id <> '" + parentId + "' order by c.order_no";

            results = DocbaseUtils.executeQuery(session, reportDQL, 3, "revertToSourceInstances - looking for direct descendants");
            // create array list store result as a String array for each object
            ArrayList resultsList = new ArrayList();
            while (results.next()) {
               String[] rowArray = new String[5];
               rowArray[0] = results.getString("r_object_id");
               rowArray[1] = results.getString("r_object_type");
               rowArray[2] = results.getString("lifecycle_state");
               rowArray[3] = results.getString("source_id");
               rowArray[4] = results.getString("r_content_size");
               resultsList.add(rowArray);
            }
            // close results so we can use it later on
            results.close();

            if (results == null) {
               throw new DmRepositoryException(SessionLog.log("Failed to look for direct descendants because query results were null", -2, session, "revertToSourceInstances()"));
            } else {
               // take action on children
               Iterator listItr = resultsList.iterator();
               while (listItr.hasNext()) {
                  // store the query values of each row
                  String[] rowArray = (String[]) listItr.next();
                  String objectId = rowArray[0];
                  String objectType = rowArray[1];
                  String objectLifecycleState = rowArray[2];
                  String objectSourceId = rowArray[3];
                  String objectContentSize = rowArray[4];
                  // NEVER FORGET to clear this variable as soon as you hit into the while loop
                  boolean doRecurse = false;

                  // Null columns become empty strings, so the equals and length checks below never
                  // see null.
                  if (objectId == null) {
                     objectId = "";
                  }
                  if (objectType == null) {
                     objectType = "";
                  }
                  if (objectLifecycleState == null) {
                     objectLifecycleState = "";
                  }
                  if (objectSourceId == null) {
                     objectSourceId = "";
                  }
                  if (objectContentSize == null) {
                     objectContentSize = "";
                  }

                  // Only rows of exact type c_base_object in WIP are considered. Subtypes and
                  // non-WIP children are only logged and never recursed into.
                  if ("c_base_object".equals(objectType)) {
                     if ("WIP".equals(objectLifecycleState)) {

                        // The source must be a 16-character id other than the null id. Otherwise
                        // the child cannot be merged and is searched recursively instead.
                        if (objectSourceId != null && objectSourceId.length() == 16 && !objectSourceId.equals("0000000000000000")) {

                           IDfSysObject sourceObj = null;
                           try {
                              sourceObj = (IDfSysObject) session.getObject(new DfId(objectSourceId));
                           } catch (DfException e) {
                              SessionLog.log("Invalid source Object ID, no merge possible... skipping. (DfException)", -2, session, "ConcentraUtils");
                              continue;
                           }
                           if (sourceObj == null) {
                              SessionLog.log("2Invalid source Object ID, no merge possible... skipping. (DfException)", 2, session, "ConcentraUtils");
                              continue;
                           }

                           // r_content_size values are compared as strings, as fetched. A size
                           // mismatch avoids exporting any content and leads to recursion.
                           if (objectContentSize.equals(sourceObj.getString("r_content_size"))) {
                              IDfSysObject currentObj = null;
                              try {
                                 currentObj = (IDfSysObject) session.getObject(new DfId(objectId));
                              } catch (DfException e) {
                                 SessionLog.log("Invalid Object ID, no merge possible... skipping. (DfException)", -2, session, "ConcentraUtils");
                                 continue;
                              }
                              if (currentObj == null) {
                                 SessionLog.log("2Invalid Object ID, no merge possible... skipping. (DfException)", 2, session, "ConcentraUtils");
                                 continue;
                              }
                              // Each continue in this block skips the recursion decision at the
                              // end of the loop. A child whose source is still WIP is therefore
                              // neither merged nor searched further.
                              if ("WIP".equals(sourceObj.getString("lifecycle_state"))) {
                                 SessionLog.log("the source comp is still WIP and so we can not revert.", 2, session, "ConcentraUtils");
                                 continue;
                              }
                              // a component that is private to one CMG must not end up being used by a document of another CMG

                              if (!sourceObj.getString("cmg_id").equals(currentObj.getString("cmg_id"))) {

                                 /*
                                  * Can't revert if the source is private to it's CMG and is in another CMG *
                                  */
                                 if (isPrivateCMG(session, sourceObj.getString("cmg_id"))) {
                                    SessionLog.log("the source comp is in a different private cmg!, no way can we revert to using that.", 2, session, "ConcentraUtils");
                                    continue;
                                 } else {
                                    if ("IR".equals(sourceObj.getString("lifecycle_state"))) {
                                       SessionLog.log("the source comp is still IR and in a different cmg and so we can not revert.", 2, session, "ConcentraUtils");
                                       continue;
                                    }

                                 }

                              }

                              File currentDoc = new File(currentObj.getFile(null));
                              File sourceDoc = new File(sourceObj.getFile(null));
                              if (!currentDoc.equals(sourceDoc) && currentDoc.length() == sourceDoc.length()) {
                                 if (GeneralUtils.byteForByte(currentDoc, sourceDoc)) {

                                    // the source doc and the current version are the same
                                    SessionLog.log("revertToSourceInstances() - ATTEMPTING TO MERGE " + " current:" + objectId + " into source doc " + objectSourceId, 2, session,
                                          "ConcentraUtils");
                                    // The child is deleted only when shareObject reports success,
                                    // so a failed share leaves it in place. A merged or kept child
                                    // is not recursed into.
                                    if (ContentIn.shareObject(cSession, parentId, currentObj.getString("r_object_id"), objectSourceId)) {
                                       CBaseObject object = CBaseObjectCreator.constructExistingCBaseObject(cSession, objectId);
                                       object.deleteObject("Content identical to source, so reverting to source", null, true);

                                    }

                                 } else {
                                    SessionLog.log("revertToSourceInstances() - same size but different content " + "no merge " + objectId + " into source doc " + objectSourceId, 2, session,
                                          "ConcentraUtils");
                                    // The content differs, so this child stays, but its own WIP
                                    // children may still be revertable.
                                    doRecurse = true;
                                 }

                              } else {
                                 SessionLog.log("revertToSourceInstances() - very odd " + "same content size in docbase but physical size is different " + objectId + " into source doc "
                                       + objectSourceId, -1, session, "ConcentraUtils");
                                 doRecurse = true;
                              }

                           } else {
                              SessionLog.log("revertToSourceInstances() - size of the current object is different to the source and so no merge is contemplated " + objectId + " into source doc "
                                    + objectSourceId, 2, session, "ConcentraUtils");
                              doRecurse = true;
                           }
                        } else {
                           SessionLog.log("revertToSourceInstances() - there is no source defined for this child so there is no way we can merge " + objectId + " into source doc " + objectSourceId, 2,
                                 session, "ConcentraUtils");
                           doRecurse = true;
                        }
                     } else {
                        SessionLog
                              .log(
                                    "revertToSourceInstances() - revert to source is only happening on WIP documents and compoentns, else the impliciations for binding etc, could be mind boggling "
                                          + objectId + " into source doc " + objectSourceId, 2, session, "ConcentraUtils");
                     }
                  } else {
                     SessionLog.log("revertToSourceInstances() - not thinking about reverting to source for NON CComponents  " + objectId + " into source doc " + objectSourceId, 2, session,
                           "ConcentraUtils");
                  }
                  // at the end of the loop decide if to recurse
                  if (doRecurse) {
                     SessionLog.log("revertToSourceInstances() - recursing for " + objectId, 2, session, "ConcentraUtils");
                     revertToSourceInstances(cSession, objectId);
                  } else {
                     SessionLog.log("revertToSourceInstances() - not rescursing for " + objectId, 2, session, "ConcentraUtils");
                  }

               }
            }
         }

         finally {
            DocbaseUtils.closeCollection(results);
         }

         SessionLog.log("revertToSourceInstances() -  Finished for " + parentId, 2, session, "ConcentraUtils");
      } else {
         SessionLog.log("revertToSourceInstances() - has been called for a non WIP doc ? " + parentId, -2, session, "ConcentraUtils");
      }
   }

   /**
    * This function which is called recursively will go and check if any child object has changed since previous version in collection.<br>
    * if so return true so that it parent knows that a child version has changed.<br>
    * if not, compare WIP and previous version and if they are identical, revert to previous version.<br>
    * 
    * @param cSession
    * @param currentObject
    * @param vDocDepth
    * @return A boolean which say sif a child version has changed since last edit.
    */
   public static boolean revertToPreviousVersions(ConcentraSession cSession, CBaseObject currentObject, int vDocDepth) throws Exception {
      ConcentraSession session = (ConcentraSession) cSession;
      IDfCollection results = null;

      SessionLog.log("At the begining of revertToPreviousVersions() for vDocDepth " + vDocDepth, 2, session, "ConcentraUtils");

      // hasChanged stays true unless this object is reverted or is not WIP. The depth 0 object is
      // never compared, so a top-level call on a WIP object always returns true.
      boolean hasChanged = true;
      boolean childVersionChanged = false;
      String objectName = currentObject.getObjectName();
      String WIPVersionID = currentObject.getObjectId();
      String chronicleID = currentObject.getChronicleId();
      String WIPVersionImplicitLabel = currentObject.getImplicitVersionLabel();

      if ("WIP".equals(currentObject.getLifecycleState())) {
         SessionLog.log("revertToPreviousVersions() - looking to see if the object " + objectName + " has children that can be reverted ", 2, session, "ConcentraUtils");
         try {
            // Only a virtual document has children to inspect here. A plain WIP object goes
            // straight to the comparison with its IR version.
            if (currentObject.getIsVirtualDocument()) {
               String reportDQL = "select distinct b.r_object_id as r_object_id, b.lifecycle_state as lifecycle_state, r_is_virtual_doc, r_link_cnt  ";
               reportDQL += " from  c_base_object (all) b, dmr_containment c  where ";
               reportDQL += " b.i_chronicle_id = c.component_id and any b.r_version_label = c.version_label and " + " c.parent_id = '" + currentObject.getObjectId() + "' and ";
               reportDQL += " b.r_object_id <> '" + currentObject.getObjectId() + "'";

               results = DocbaseUtils.executeQuery(session, reportDQL, 3, "revertToPreviousVersions - looking for direct descendants");

               // create array list store result as a String array for each object
               ArrayList resultsList = new ArrayList();
               while (results.next()) {
                  String[] rowArray = new String[2];
                  rowArray[0] = results.getString("r_object_id");
                  rowArray[1] = results.getString("lifecycle_state");
                  resultsList.add(rowArray);
               }
               // close results so we can use it later on
               results.close();

               if (results == null) {
                  throw new DmRepositoryException(SessionLog.log("Failed to look for direct descendants and the collection objects is null", -2, session, "revertToPreviousVersions()"));
               } else {
                  // take action on children
                  Iterator listItr = resultsList.iterator();
                  int count = 0;
                  while (listItr.hasNext()) {
                     count++;
                     // store the query values of each row
                     String[] rowArray = (String[]) listItr.next();
                     String objectId = rowArray[0];
                     String objectLifecycleState = rowArray[1];

                     // Check only WIP children. We assume that non WIP have not changed.
                     if ("WIP".equals(objectLifecycleState)) {

                        // instantiate child object
                        CBaseObject object = CBaseObjectCreator.constructExistingCBaseObject(cSession, objectId);

                        if (object == null) {
                           SessionLog.log("Child with ID <" + objectId + "> doesn't exists anymore: it may have already been reverted", 2, session, "ConcentraUtils");
                        } else {

                           SessionLog.log("Deal with child number " + count + " of parent " + currentObject.getObjectName() + ". Child objectID = " + objectId + ",Child object Name is "
                                 + object.getObjectName(), 2, session, "ConcentraUtils");
                           String childName = object.getObjectName();
                           // A child that was reverted returns false. So a reverted child does not
                           // stop its parent from being compared and reverted.
                           boolean childHasChanged = revertToPreviousVersions(cSession, object, vDocDepth + 1);

                           if (!childHasChanged) {
                              SessionLog.log("Child object " + childName + ", has not changed.", 2, session, "ConcentraUtils");
                           } else {
                              SessionLog.log("Child object " + childName + "  has  changed, so its parents cannot be reverted.", 2, session, "ConcentraUtils");
                              childVersionChanged = true;
                           }
                        }
                     }
                  }
               }
            }
            // at the end of the loop decide if to recurse, but do not recurse if any of the children version has changed because no way parent version will be reverted
            if (vDocDepth != 0 && !childVersionChanged) {
               SessionLog.log("Check if the object " + objectName + " has changed since its previous version.", 2, session, "ConcentraUtils");

               // get previous version object. We should search an IR version
               String previousVersionObjectId = DocbaseUtils.getVersion(session, chronicleID, "IR");

               // if there is a previous IR version then compare the content
               if (previousVersionObjectId != null && !previousVersionObjectId.equals("")) {

                  // Get previous version object
                  CBaseObject previousVersionObject = CBaseObjectCreator.constructExistingCBaseObject(cSession, previousVersionObjectId);

                  // if not found pb with TIE management. Ask support.
                  if (previousVersionObject == null) {
                     throw new DmRepositoryException(SessionLog.log("Failed in revertToPreviousVersion() - previous version object with ID <" + previousVersionObjectId + "> is null", -2,
                           session, "ConcentraUtils"));

                  } else {
                     SessionLog.log("Found a previous " + previousVersionObject.getLifecycleState() + " version  for WIP object " + objectName + ". Now try to compare the 2 versions.", 2, session,
                           "ConcentraUtils");

                     // do not revert (hasChanged=true) if
                     // - they don't have the same properties "naturally"
                     // - they don't have the same virtual document state
                     // - they don't have the the same sise
                     // - they are physically different

                     if (!currentObject.getPropertyUpdateDate().equals(previousVersionObject.getPropertyUpdateDate())) {
                        SessionLog.log("Do not revert: properties were updated", 2, session, "ConcentraUtils");

                     } else if (currentObject.getIsVirtualDocument() != previousVersionObject.getIsVirtualDocument()) {
                        SessionLog.log("Do not revert: the 2 versions are different.", 2, session, "ConcentraUtils");

                     } else if (currentObject.getContentSize() != previousVersionObject.getContentSize()) {
                        SessionLog.log("Do not revert: the 2 versions have different size.", 2, session, "ConcentraUtils");

                     } else {

                        File currentFile = new File(currentObject.getFile(null));
                        File previousVersionFile = new File(previousVersionObject.getFile(null));

                        // Two File objects with the same path are not treated as identical. The
                        // byte comparison runs only on two distinct files of equal length.
                        if (!currentFile.equals(previousVersionFile) && currentFile.length() == previousVersionFile.length()) {

                           if (GeneralUtils.byteForByte(currentFile, previousVersionFile)) {

                              SessionLog.log("new WIP and " + previousVersionObject.getLifecycleState() + " versions of " + objectName + " are identical.", 2, session, "ConcentraUtils");

                              SessionLog.log("Try to revert to previous version.", 2, session, "ConcentraUtils");

                              hasChanged = false;
                              /*
                               * Move the containments pointing to the new WIP version onto the IR version, destroy the WIP version and mark the previous version as WIP and CURRENT.
                               */

                              // Get all containments of other parents that point to the WIP version of the current object
                              String reportDQL = "select distinct r_object_id from dmr_containment where component_id = '" + chronicleID + "' and version_label ='WIP' and parent_id<>'" + WIPVersionID
                                    + "'";
                              results = DocbaseUtils.executeQuery(session, reportDQL, 3, "revertToPreviousVersions() - looking for direct descendants");

                              if (results == null) {
                                 results.close();
                                 throw new DmRepositoryException(SessionLog.log("Failed to look for direct descendants and the collection objects is null", -2, session,
                                       "revertToPreviousVersions()"));
                              } else {
                                 while (results.next()) {
                                    String containmentId = results.getString("r_object_id");
                                    IDfContainment containment = (IDfContainment) session.getObject(new DfId(containmentId));
                                    containment.setString("version_label", "IR");
                                    containment.save();
                                 }
                              }
                              results.close();

                              // The source id is read before the destroy and then carried over to
                              // the restored version.
                              String sourceId = currentObject.getSourceId();
                              currentObject.document.destroy();

                              SessionLog.log("New WIP version of " + objectName + " with ID <" + WIPVersionID + "> deleted.", 1, session, "ConcentraUtils");
                              EventLog.insert(cSession, chronicleID, WIPVersionID, objectName, WIPVersionImplicitLabel, "OBJDELETED", "Version " + WIPVersionImplicitLabel
                                    + " physically deleted", null, null);

                              // The previous version is re-read after the destroy and the
                              // containment changes, so its labels and source id are set on its
                              // current state.
                              previousVersionObject.fetch(null);

                              previousVersionObject.setSourceId(sourceId);
                              previousVersionObject.mark("WIP,CURRENT");
                              previousVersionObject.save();

                           } else {
                              SessionLog.log("Do not revert: the 2 versions are different.", 2, session, "ConcentraUtils");
                           }
                        } else {
                           SessionLog.log("Do not revert: the 2 versions are different.", 2, session, "ConcentraUtils");
                        }
                     }
                  }
               } else {
                  SessionLog.log("There is no previous version for object.", 2, session, "ConcentraUtils");
                  hasChanged = true;
               }
            }// if doc depth <>0 and no changes in children

         }// end of try
         finally {
            DocbaseUtils.closeCollection(results);
         }
      } // if not WIP
      else {
         // A non-WIP object reports itself unchanged, so it never blocks its parent from being
         // reverted.
         SessionLog.log(objectName + " is not WIP and therefore has not changed: go back to its parent.", 2, session, "ConcentraUtils");
         hasChanged = false;
      }
      return hasChanged;
   }

   /**
    * This api will return whether the Performer Group is a vali one.<br>
    * Group is not a valid one if it doesn't have members besides AutoLoader or Tie User.
    * 
    * @param session
    *           Concentra Session
    * @param groupName
    *           Performer Group
    * @return boolean result
    * @throws DfException
    * @throws DmRepositoryException
    */
   public static boolean isValidPerformerGroup(ConcentraSession session, String groupName) throws DfException, DmRepositoryException {
      boolean isValid = false;

      try {
         IDfGroup group = (IDfGroup) session.getGroup(groupName);
         String name = "";
         // The group is valid as soon as one member is neither "auto_loader" nor a TIE user. An
         // empty group is invalid. Each member checked costs one query.
         for (int i = 0; i < group.getAllUsersNamesCount(); i++) {
            name = group.getAllUsersNames(i);
            if (!name.equals("auto_loader")) {
               if (!isTieUser(session, group.getAllUsersNames(i))) {
                  isValid = true;
                  break;
               }
            }
         }
      } catch (Exception e) {
         throw new DmRepositoryException(SessionLog.log("Failed in isValidPerformerGroup():" + e.getMessage(), -2, session, "ConcentraUtils"));
      }
      return isValid;
   }

   public static String findBatchId(ConcentraSession cSession, String performerUser, String sourceLanguage, String targetLanguageCode, String targetCmgId, String projectId, String projectName)
         throws DfException, DmRepositoryException {
      IDfCollection result = null;
      String batchObjectId = null;

      try {
         // targetCmgId and projectName take no part in the match. The newest batch by create_date
         // is the one used.
         String reportDQL = "select r_object_id from c_translation_batch where project_id='" + projectId + "' and performer_user='" + performerUser + "' and source_language='" + sourceLanguage
               + "' and target_language='" + targetLanguageCode + "' order by create_date desc";
         result = DocbaseUtils.executeQuery(cSession, reportDQL, 0, "Look for matching batch");
         if (result.next())
            batchObjectId = result.getString("r_object_id");
         result.close();
      } catch (Exception e) {
         throw new DmRepositoryException(SessionLog.log("failed to look for a matching batch due to error: " + e.getMessage(), -2, cSession, "findBatchId()"));
      } finally {
         DocbaseUtils.closeCollection(result);
      }

      // A Pending batch is reused. A batch in any other state is duplicated. When no batch is
      // found, or its id is not 16 characters, a new one is created. A batch id is returned in
      // each case unless an exception is thrown.
      if (batchObjectId != null && batchObjectId.length() == 16) {
         TranslationBatchBean transBean = new TranslationBatchBean(cSession, batchObjectId);
         String state = transBean.getBatchState();
         if (state.equals("Pending")) {
            return batchObjectId;
         } else {
            String newBatchId = transBean.duplicate(targetCmgId, projectName);
            return newBatchId;
         }
      } else {
         TranslationBatchBean transBatch = new TranslationBatchBean(cSession);
         return transBatch.create(targetCmgId, projectId, projectName, performerUser, sourceLanguage, targetLanguageCode);
      }
   }

   /**
    * Returns the regions of the list that pass the region validation for the given CMG and object type.
    * 
    * @param session
    * @param regionList
    * @param cmgId
    * @param objectType
    * @return the applicable regions
    */
   public static String[] returnApplicableRegions(ConcentraSession session, String[] regionList, String cmgId, String objectType) {
      Vector regionsAsVec = StringOps.stringArrayToVector(regionList);
      for (int i = 0; i < regionList.length; i++) {
         try {
            // A new validator is made for each region. Only ValidationException drops a region;
            // any other exception propagates.
            CBaseObjectValidator validator = ValidatorCreator.constructNewValidator(objectType);
            validator.validateRegion(session, regionList[i], cmgId);
         } catch (ValidationException e) {
            // Vector.remove drops the first equal element, so a region listed twice loses one copy
            // per failed check.
            regionsAsVec.remove(regionList[i]);
         }
      }
      return StringOps.vectorToStringArray(regionsAsVec);
   }

   public static String getProjectName(ConcentraSession session, String projectId) throws DfException, DmRepositoryException {
      ReferenceListBean projects = new ReferenceListBean();
      projects.populate(GeneralValidator.getReferenceList(session, GeneralValidator.Projects), false);
      return projects.getLabel(projectId);
   }

   // split event comments longer than 2000 characters properly in the audit-trail
   public static Vector splitPropertiesAudit(Vector result, String userComment, String propertiesChange) {
      // The given result vector is appended to and returned, so it must not be null. A text of
      // 2000 characters or fewer becomes exactly one element.
      String eventComment = "";

      if (userComment != null && userComment.length() > 0) {
         eventComment = userComment + ". " + propertiesChange;
      } else {
         eventComment = propertiesChange;
      }

      // Worked split: a 2500-character comment whose last full stop in the window sits at position
      // 1800 gives a first element of characters 0 to 1800 plus "..", which is 1803 characters.
      // The remaining 699 characters go to the recursive call. No element added here is longer
      // than 1998 characters, so every element stays within the 2000 limit.
      if (eventComment.length() > 2000) {
         // find the last full stop between characters 1000 and 1995
         // wrap the message at this point
         int index = eventComment.substring(1000, 1995).lastIndexOf(".");
         String shortEvent = "";
         if (index == -1) {
            // With no full stop in the window, the text is cut hard after character 1994 and
            // marked with "...". When a full stop is found, the kept text already ends in "." so
            // only ".." is appended.
            index = 1994;
            shortEvent = eventComment.substring(0, index + 1) + "...";
         } else {
            index += 1000;
            shortEvent = eventComment.substring(0, index + 1) + "..";
         }
         result.addElement(shortEvent);

         // now work out the next part of the text truncating from this index
         String longEvent = eventComment.substring(index + 1).trim();
         splitPropertiesAudit(result, "", longEvent);
      } else {
         result.addElement(eventComment);
      }
      return result;

   }

   /**
    * Runs two passes. Requests targeting this chronicle are aborted. Requests whose source is this
    * exact object are aborted, repointed to the source's FINAL version, or deleted. archive
    * selects the abort messages and skips the FINAL lookup.
    */
   public static void abortLtRequestsFromMe(ConcentraSession session, String docId, String chronID, String objectName, boolean archive) throws DfException, DmRepositoryException {
      SessionLog.log(
            "In abortLtRequestsFromMe() object ID is <" + docId + "> and " + "chronicle ID id is <" + chronID + ">", 1, session, "ConcentraUtils");

      IDfCollection results = null;
      try {
         // First abort any open requests targeting this document
         String dql = "select r_object_id  from " + "c_lt_request" + " where target_id='" + chronID + "' " + "and request_state in ('" + "Source not Final"
               + "','" + "Pending approval" + "' , '" + "Pending acknowledgment" + "' , '" + "Approved" + "' )";
         results = DocbaseUtils.executeQuery(session, dql, 3, "Looking for requests to mark as aborted");
         if (results == null) {
            results.close();
            throw new DmRepositoryException(SessionLog.log("Failed to abort because the target_id and the corresponding request_state was not found", -2, session, "abortLtRequestsFromMe()"));
         } else {
            while (results.next()) {
               String abortMessage = null;
               if (!archive) {
                  abortMessage = "Target document workflow aborted";
               } else {
                  abortMessage = "Target document archived";
               }
               RequestBean theRequest = RequestBean.RequestBeanFactoy.constructExistingRequest(session, results.getString("r_object_id"));
               theRequest.markAborted(abortMessage);
            }
         }
         DocbaseUtils.closeCollection(results);

         // Now we need to remove the source refs to non FINAL documents
         dql = "select r_object_id  from " + "c_lt_request" + " where source_object_id='" + docId + "' " + "and request_state in ('" + "Source not Final" + "','"
               + "Pending approval" + "' , '" + "Pending acknowledgment" + "')";
         results = DocbaseUtils.executeQuery(session, dql, 3, "Looking for requests to mark as aborted");
         boolean sourceHasFinal = true;
         IDfSysObject theSourceDoc = null;
         IDfId sourceFinalId = null;
         if (!archive) {
            theSourceDoc = (IDfSysObject) session.getObject(new DfId(docId));

            // Find out what object the final doc of the chronicle is.
            sourceFinalId = DocbaseUtils.getIdByQualification(session, "c_base_object (all) where i_chronicle_id = '" + theSourceDoc.getChronicleId().getId()
                  + "' and any r_version_label = 'FINAL'", "Looking for FINAL version of Source Doc:");

            // A null id means the chronicle has no FINAL version. Every matching request is then
            // deleted rather than aborted.
            if (sourceFinalId.isNull()) {
               sourceHasFinal = false;
            } else {
               SessionLog.log("Found FINAL version of the source. Object ID is  <" + sourceFinalId + ">.", 2, session, "ConcentraUtils");
            }
         } // not ! archive
         if (results == null) {
            results.close();
            throw new DmRepositoryException(SessionLog.log("Failed to abort because the source_object_id and the corresponding request_state was not found", -2, session, "abortLtRequestsFromMe()"));
         } else {
            while (results.next()) {
               RequestBean aRequest = RequestBean.RequestBeanFactoy.constructExistingRequest(session, results.getString("r_object_id"));
               // Source document is archived.
               if (archive) {
                  aRequest.markAborted("Source document archived");
               } else if (sourceHasFinal) {
                  if ("Pending acknowledgment".equals(aRequest.getRequestState())) {
                     // set back to the prev final!
                     SessionLog
                           .log(
                                 "Pending ack request for a non final document exists and has been requested to be deleted: "
                                       + aRequest.getObjectId() + " even though there an existing FINAL source doc", -2, session, "ConcentraUtils");
                     // Pending acknowledgment and pending approval requests keep their state and
                     // only get the FINAL version as their new source.
                     aRequest.setSourceObjectId(sourceFinalId.getId());
                     aRequest.save("Source document workflow aborted, reverted to previous final source");

                  } else if ("Pending approval".equals(aRequest.getRequestState())) {
                     SessionLog
                           .log(
                                 "Pending approval request for a non final document exists and has been requested to be deleted: "
                                       + aRequest.getObjectId() + " even though there an existing FINAL source doc", -2, session, "ConcentraUtils");
                     aRequest.setSourceObjectId(sourceFinalId.getId());
                     // request can move on as something can be sent for translation now.
                     aRequest.save("Source document workflow aborted, reverted to previous final source");

                  } else { // aRequest.getRequestState will be "Source not Final
                     boolean aborted = false;
                     SessionLog.log("Source not final request for a non final document exists and has been requested to be deleted: " + aRequest.getObjectId()
                           + " even though there an existing FINAL source doc", 2, session, "ConcentraUtils");

                     // A target that cannot be read is handled like a target that is not up to
                     // date, so the request is reset to pending approval.
                     String targetId = aRequest.getTargetId();
                     IDfSysObject targetObject = null;
                     try {
                        targetObject = (IDfSysObject) session.getObject(new DfId(targetId));
                     } catch (DfException e) {
                        SessionLog.log("Invalid targetObject ID passed in... or it is not visible to me. (DfException)", 1, session, "ConcentraUtils");
                     }
                     if (targetObject == null)
                        ;
                     else {
                        String sourceOfTarget = targetObject.getString("source_id");
                        // The request is aborted only when the target was translated from exactly
                        // this FINAL version.
                        if (sourceFinalId.getId().equals(sourceOfTarget)) {
                           aRequest.markAborted("Source document workflow aborted, and existing target is up to date");
                           aborted = true;
                        }
                     }
                     if (!aborted) {
                        SessionLog.log("Source not final request for a non final document exists and has been requested to be deleted: " + aRequest.getObjectId()
                              + " and there is no target or the target is not up to date", -2, session, "ConcentraUtils");
                        aRequest.markPendingApproval(objectName, sourceFinalId.getId(),
                              "Source document workflow aborted, reverted to previous final source, reset to pending approval");
                     }
                  }
               } else {
                  SessionLog.log("Removing Translation request: " + aRequest.getObjectId() + " as the source has NO existing FINAL versions", 1, session, "ConcentraUtils");
                  aRequest.delete();

               }
            }
         }

         results.close();

      } finally {
         DocbaseUtils.closeCollection(results);
      }
      SessionLog.log("End of abortLtRequestsFromMe()", 2, session, "ConcentraUtils");
   }
   
   /**
     * This method is designed to extract the Collection Object Ids from the combined JPC object Ids
     * @param jpcIds - An array containing Parent Chron IDs, Selected CMG Ids and Collection Object Ids, separated by comma
     * @return An array containing only the Collection Object Ids for each joint product component
     */
    public static String[] getJointProductCollectionIds(String jpcIds[]){
        // The array is changed in place and returned. Entries longer than 16 characters after
        // trimming keep their last 16, so "chronId,cmgId,colObjId" keeps the collection object id.
        // Null or shorter entries are left as they are, and a null array returns null.
        if(jpcIds != null) {
            for(int i =0; i <jpcIds.length; i++){
                String val = jpcIds[i];
                if(val != null && val.trim().length() > 16){
                    int len = val.trim().length();
                    String jpcObjId = val.substring(len-16);
                    jpcIds[i] = jpcObjId;
                }
            }
        }
        return jpcIds;
    }

    /**
     * ["a","b"] gives "'a','b'", ready for an IN (...) clause, and an empty list gives "".
     */
    public static String getSQLInString(List<String> values) {
        StringBuffer buffer = new StringBuffer();
        for (String val : values) {
            buffer.append("'").append(val).append("',");
        }
        return buffer.length() > 0 ? StringUtils.chomp(buffer.toString(), ",") : "";
    }

}
