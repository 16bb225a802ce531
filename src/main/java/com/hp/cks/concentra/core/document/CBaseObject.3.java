package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.concentra.core.admin.CMGConfigBean;
import com.hp.cks.concentra.core.session.ConcentraAdminSession;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;
import java.util.Date;
import java.util.Vector;

public abstract class CBaseObject {

  /** The session. */
  protected ConcentraSession session = null;
  /** The document. */
  protected IDfDocument document = null;
  /** The object id. */
  protected String objectId = null;
  /** The parents. */
  protected Vector parents;
  /** The final parents. */
  protected Vector finalParents;
  /** The cmg bean. */
  protected CMGConfigBean cmgBean = null;

  /**
   * This method loads all the parents of a doc/ component based on its
   * chronicle id and the corresponding version label given for a parent.
   * 
   * @param vDocDepth
   *          the v doc depth
   * @param objectId
   *          the object id
   * @param versionLabels
   *          the version labels
   * @param chronicleId
   *          the chronicle id
   * @param colId
   *          the col id
   * @param firstLevelParentType
   *          the first level parent type
   * @throws DmRepositoryException
   *           the dm repository exception
   */
  private void loadAllParents(int vDocDepth, String objectId,
      String[] versionLabels, String chronicleId, String colId,
      String firstLevelParentType) throws DmRepositoryException {

    String dql = null;
    IDfCollection results = null;
    boolean isSupersededComponent = false;
    if (parents == null) {
      parents = new Vector();
    }
    try {
      isSupersededComponent = ConcentraUtils.isSuperseded(versionLabels);
      if (isSupersededComponent) {
        String implicitVersionLabel = ConcentraUtils
            .getImplicitVersionLabel(versionLabels);
        dql = "select distinct c.r_object_id from c_base_object (all) c, dmr_containment d ";
        dql += "where c.r_object_id = d.parent_id and d.component_id ='"
            + escapeDql(chronicleId) + "' and ";
        dql += "d.version_label ='" + escapeDql(implicitVersionLabel) + "' and "
            + "c.r_object_id<>'" + escapeDql(objectId) + "'";

        results = DocbaseUtils.executeQuery(session, dql, 0,
            "Get parents of a given component");
        while (results.next()) {
          IDfDocument doc = (IDfDocument) DocbaseUtils.getObjectByQualification(
              session,
              "c_base_object (all)"
                  + " where r_object_id = '"
                  + escapeDql(results.getString("r_object_id")) + "'",
              "Query to get an object given its r_object_id");
          ComponentBean parent = new ComponentBean();
          parent.setObjectId(results.getString("r_object_id"));
          parent.setObjectName(doc.getObjectName());
          parent.setContentType(doc.getContentType());
          double myDouble = doc.getContentSize();
          parent.setObjectSize(StringOps.formatContentSize(myDouble));
          String[] parentVersionLabel = StringOps.parseString(doc
              .getAllRepeatingStrings("r_version_label", ","), ",");
          parent.setImplicitVersionLabel(doc.getImplicitVersionLabel());
          parent.setChronicleId(doc.getChronicleId().toString());
          parent.setState("Superseded");
          parent.setVDocDepth(vDocDepth);
          parent.setTypeLink("direct");
          if (firstLevelParentType == null) {
            firstLevelParentType = "direct";
          }
          parent.setLanguageCode(ConcentraUtils.getNiceLanguage(doc
              .getString("language_code")));
          parent.setFirstLevelParentType(firstLevelParentType);
          parents.addElement(parent);
          if (doc.getTypeName().equals("c_library_doc")
              || doc.getTypeName().equals("c_base_object")) {
            loadAllParents(vDocDepth + 1, results.getString("r_object_id"),
                parentVersionLabel, doc.getChronicleId().toString(), null,
                firstLevelParentType);
          }
        }
      } else {
        String versionLabelAsString = "'"
            + StringOps.stringArrayToString(escapeDql(versionLabels), "','") + "'";
        String directDQL = " select distinct  v.r_object_id, v.object_name, v.lifecycle_state, v.i_chronicle_id,v.r_version_label,v.col_id,v.r_content_size,v.a_content_type, archived_flag, d.version_label,'direct' as mode, v.language_code, v.content_class, v.pending_component_col_ids";
        directDQL += " from dm_dbo.c_base_object_view v, dmr_containment d ";
        directDQL += " where v.r_object_id = d.parent_id and d.component_id ='"
            + escapeDql(chronicleId) + "' and d.version_label in ("
            + versionLabelAsString + ") and v.r_object_id<>'" + escapeDql(objectId) + "'";
        String indirectDQL = " select distinct  v1.r_object_id, v1.object_name, v1.lifecycle_state, v1.i_chronicle_id,v1.r_version_label,v1.col_id,v1.r_content_size,v1.a_content_type, v1.archived_flag, d1.version_label,'notDirect' as mode, v1.language_code, v1.content_class,v1.pending_component_col_ids";
        indirectDQL += " from dm_dbo.c_base_object_view v1, dmr_containment d1 ";
        indirectDQL += " where v1.r_object_id = d1.parent_id and d1.component_id ='"
            + escapeDql(chronicleId)
            + "' and d1.version_label not in ("
            + versionLabelAsString
            + ") and v1.r_object_id not in (select r_object_id from dm_dbo.c_base_object_view where i_chronicle_id='"
            + escapeDql(chronicleId) + "')";
        indirectDQL += " and object_name not in (select object_name from dm_dbo.c_base_object_view v2, dmr_containment d2 where v2.r_object_id = d2.parent_id and d2.component_id ='"
            + escapeDql(chronicleId)
            + "' and d2.version_label in ("
            + versionLabelAsString
            + ") and v2.r_object_id<>'"
            + escapeDql(objectId)
            + "') and ";
        indirectDQL += " exists (select kiwi from dm_dbo.c_base_object_view v2 where v2.r_object_id = v1.r_object_id and v2.r_version_label in ('WIP','IR','FINAL')) ";
        String pendingDQL = " select distinct r_object_id, object_name, lifecycle_state, i_chronicle_id,r_version_label,col_id,r_content_size, a_content_type,archived_flag, '', 'pending' as mode, language_code, content_class,''";
        pendingDQL += " from dm_dbo.c_base_object_view v where r_object_id in (select r_object_id from dm_dbo.c_base_object_view v1 ";
        pendingDQL += " where  pending_component_col_ids = '"
            + escapeDql(colId)
            + "' and  exists ( select 'kiwi' from dm_dbo.c_base_object_view v2 where i_chronicle_id ='"
            + escapeDql(chronicleId)
            + "' and v1.language_code = v2.language_code and r_version_label='CURRENT'))";
        dql = directDQL + " union " + indirectDQL + " union " + pendingDQL
            + " order by 4,1 desc";
        results = DocbaseUtils.executeQuery(session, dql, 0,
            "Query to get all the parents of a component.");
        Vector parentVersionLabelVec = new Vector();
        Vector parentPendingComponentColIds = new Vector();
        String parentColId = "", parentObjectType = "", parentObjectId = "", parentObjectName = "", parentChronicleId = "";
        String[] parentVersionLabel = null;
        String parentContentType = "";
        String mode = "";
        boolean hasParent = false;
        String parentImplicitVersionLabel = "";
        String parentLifecycleState = "";
        boolean parentArchived = false;
        double parentContentSize = 0;
        String versionLabel = "";
        String language = "";
        while (results.next()) {
          hasParent = true;
          // Rows are grouped per parent; a new object id closes the previous parent
          if (!parentObjectId.equals("")
              && !results.getString("r_object_id").equals(parentObjectId)) {
            parentVersionLabel = StringOps
                .vectorToStringArray(parentVersionLabelVec);
            parentImplicitVersionLabel = ConcentraUtils
                .getImplicitVersionLabel(parentVersionLabel);
            ComponentBean parent = new ComponentBean();
            parent.setVDocDepth(vDocDepth);
            parent.setObjectId(parentObjectId);
            parent.setObjectName(parentObjectName);
            parent.setImplicitVersionLabel(parentImplicitVersionLabel);
            parent.setState(ConcentraUtils.getDocumentState(parentVersionLabel,
                parentLifecycleState, parentArchived));
            parent.setContentType(parentContentType);
            parent.setObjectSize(StringOps
                .formatContentSize(parentContentSize));
            if (mode.equals("direct")) {
              if (parentPendingComponentColIds.contains(colId)) {
                mode = "temp";
              } else {
                mode = "direct";
              }
            }
            parent.setTypeLink(mode);
            String firstParentType = "";
            if (firstLevelParentType == null) {
              firstParentType = mode;
            } else {
              firstParentType = firstLevelParentType;
            }
            parent.setFirstLevelParentType(firstParentType);
            parent.setLanguageCode(ConcentraUtils.getNiceLanguage(language));
            parents.addElement(parent);
            if (parentObjectType.equals("c_library_doc")
                || parentObjectType.equals("c_base_object")) {
              loadAllParents(vDocDepth + 1, parentObjectId, parentVersionLabel,
                  parentChronicleId, parentColId, firstParentType);
            }
            parentVersionLabelVec.clear();
            parentPendingComponentColIds.clear();
          }
          parentObjectId = results.getString("r_object_id");
          parentObjectName = results.getString("object_name");
          parentObjectType = results.getString("content_class");
          parentContentType = results.getString("a_content_type");
          parentChronicleId = results.getString("i_chronicle_id");
          parentColId = results.getString("col_id");
          parentArchived = results.getBoolean("archived_flag");
          parentLifecycleState = results.getString("lifecycle_state");
          parentContentSize = results.getDouble("r_content_size");
          mode = results.getString("mode");
          versionLabel = results.getString("r_version_label");
          language = results.getString("language_code");
          if (versionLabel != null && versionLabel.length() > 0) {
            parentVersionLabelVec.add(results.getString("r_version_label"));
          }
          if (results.getString("pending_component_col_ids") != null
              && results.getString("pending_component_col_ids").length() > 0
              && !results.getString("pending_component_col_ids").equals(
                  "0000000000000000")) {
            parentPendingComponentColIds.add(results
                .getString("pending_component_col_ids"));
          }
        }
        if (hasParent) {
          parentVersionLabel = StringOps
              .vectorToStringArray(parentVersionLabelVec);
          parentImplicitVersionLabel = ConcentraUtils
              .getImplicitVersionLabel(parentVersionLabel);
          if (mode.equals("direct")) {
            if (parentPendingComponentColIds.contains(colId)) {
              mode = "temp";
            } else {
              mode = "direct";
            }
          }
          ComponentBean parent = new ComponentBean();
          parent.setVDocDepth(vDocDepth);
          parent.setObjectId(parentObjectId);
          parent.setObjectName(parentObjectName);
          parent.setImplicitVersionLabel(parentImplicitVersionLabel);
          parent.setObjectSize(StringOps.formatContentSize(parentContentSize));
          parent.setState(ConcentraUtils.getDocumentState(parentVersionLabel,
              parentLifecycleState, parentArchived));
          parent.setContentType(parentContentType);
          parent.setTypeLink(mode);
          String firstParentType = "";
          if (firstLevelParentType == null) {
            firstParentType = mode;
          } else {
            firstParentType = firstLevelParentType;
          }
          parent.setFirstLevelParentType(firstParentType);
          parent.setLanguageCode(ConcentraUtils.getNiceLanguage(language));
          parents.addElement(parent);

          if (parentObjectType.equals("c_library_doc")
              || parentObjectType.equals("c_base_object")) {
            loadAllParents(vDocDepth + 1, parentObjectId, parentVersionLabel,
                parentChronicleId, parentColId, firstParentType);
          }
        }
        parentVersionLabelVec.clear();
        parentPendingComponentColIds.clear();
      }
      results.close();
    } catch (Exception e) {
      throw new DmRepositoryException(SessionLog.log(
          "Failed in loadAllParents() - could not get parents for "
              + "this document: " + e.getMessage(),
          -2, session, getClass().getName()));
    } finally {
      DocbaseUtils.closeCollection(results);
    }
  }

  /**
   * This method recursively loads the FINAL parents of a component.
   * 
   * @param adminSession
   *          the admin session
   * @param objectId
   *          the object id
   * @param chronicleId
   *          the chronicle id
   * @throws DmRepositoryException
   *           the dm repository exception
   */
  private void loadFinalParents(ConcentraAdminSession adminSession,
      String objectId, String chronicleId) throws DmRepositoryException {

    if (finalParents == null) {
      finalParents = new Vector();
    }
    IDfCollection results = null;
    try {
      SessionLog.log("At the beginning of loadFinalParents...",
          2, session, getClass().getName());

      String dql = " select distinct  parentObj.r_object_id,parentObj.object_name,parentObj.i_chronicle_id ";
      dql += " from c_base_object (all) parentObj,  dmr_containment d ";
      dql += " where parentObj.r_object_id = d.parent_id and d.component_id ='"
          + escapeDql(chronicleId) + "' and parentObj.r_object_id<>'" + escapeDql(objectId)
          + "' and any parentObj.r_version_label='FINAL'";
      results = DocbaseUtils.executeQuery(adminSession, dql, 0,
          "Query to get all the direct FINAL parents of a component");
      while (results.next()) {
        String parentObjectId = results.getString("r_object_id");
        String parentObjectName = results.getString("object_name");
        String parentChronicleId = results.getString("i_chronicle_id");

        SessionLog.log("Found a FINAL parent. ID <" + parentObjectId
            + "> object name <" + parentObjectName + ">",
            2, session, getClass().getName());

        ComponentBean parent = new ComponentBean();
        parent.setObjectId(parentObjectId);
        parent.setObjectName(parentObjectName);
        parent.setChronicleId(parentChronicleId);
        finalParents.addElement(parent);
        loadFinalParents(adminSession, parentObjectId, parentChronicleId);
      }
    } catch (DfException e) {
      throw new DmRepositoryException(
          SessionLog.log(
              "Failed in loadFinalParents() - could not get FINAL parents for "
                  + "this document: " + e.getMessage(), -2,
              session, getClass().getName()));
    } catch (DmRepositoryException e) {
      throw new DmRepositoryException(
          SessionLog.log(
              "Failed in loadFinalParents() - could not get FINAL parents for "
                  + "this document: " + e.getMessage(), -2,
              session, getClass().getName()));
    } finally {
      DocbaseUtils.closeCollection(results);
    }
  }

  /**
   * The saveAsNew() method saves an existing object to a new object. The
   * property should be the same as the parent and has to have different ID.
   * 
   * @param shareContent
   *          the share content
   * @return the id of the new object
   * @throws DfException
   *           the df exception
   */
  protected String saveAsNew(boolean shareContent) throws DfException {
    return document.saveAsNew(shareContent).toString();
  }

  /**
   * Doubles single quotes so the value stays inside a DQL string literal.
   */
  private static String escapeDql(String value) {
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * Doubles single quotes in each value for use inside DQL string literals.
   */
  private static String[] escapeDql(String[] values) {
    if (values == null) {
      return null;
    }
    String[] escaped = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      escaped[i] = values[i] == null ? null : escapeDql(values[i]);
    }
    return escaped;
  }

  /**
   * This method removes all the content associated to a doc object.
   * 
   * @throws DfException
   *           When this method fails to execute or if there is a session
   *           problem with the docbase.
   * @throws DmRepositoryException
   *           the dm repository exception
   */
  public void removeContent() throws DfException, DmRepositoryException {
    IDfCollection results = null;
    try {
      String dql = "select full_format from dmr_content where any parent_id = '"
          + escapeDql(getObjectId()) + "' and any page = 0";
      results = DocbaseUtils.executeQuery(session, dql, 0,
          "Get renditions for main parent");
      while (results.next()) {
        String fullFormat = results.getString("full_format");
        if (!fullFormat.equals(getContentType())) {
          document.removeRendition(fullFormat);
        }
      }
      results.close();
      int count = document.getPageCount();
      for (int i = 0; i < count; i++) {
        document.removeContent(0);
      }
      document.setContentType(null);
      document.setCompoundArchitecture(null);
      document.save();
    } catch (Exception e) {
      throw new DmRepositoryException(SessionLog.log(
          "Failed in removeContent() - could not get full formats for "
              + "the document objects because of error: " + e.getMessage(),
          -2, session, getClass().getName()));
    } finally {
      DocbaseUtils.closeCollection(results);
    }
  }

  /**
   * This method removes all the components associated to the doc object.
   * 
   * @throws DmRepositoryException
   *           When this method fails to execute or if there is a session
   *           problem with the docbase.
   */
  public void removeAllComponents() throws DmRepositoryException {
    IDfCollection results = null;
    try {
      SessionLog.log("Beginning of removeAllComponents()",
          2, session, getClass().getName());
      String dql = "select c.r_object_id as r_object_id  from  c_base_object  b, dmr_containment c  ";
      dql += "where c.parent_id = '" + escapeDql(objectId) + "' and b.r_object_id='"
          + escapeDql(objectId) + "' and  c.component_id <> b.i_chronicle_id ";
      results = DocbaseUtils.executeQuery(session, dql, 0,
          "Get components of a given parent");
      while (results.next()) {
        document.removePart(new DfId(results.getString("r_object_id")), 0.0,
            false);
      }
      document.save();
      SessionLog.log("End of removeAllComponents()", 2,
          session, getClass().getName());
    } catch (Exception e) {
      throw new DmRepositoryException(SessionLog.log(
          "Failed in removeAllComponents() - could not get components for "
              + "this document: " + e.getMessage(), -2,
          session, getClass().getName()));
    } finally {
      DocbaseUtils.closeCollection(results);
    }
  }

  /**
   * This method removes a single component referenced in the doc object.
   * 
   * @param componentId
   *          The object id for the component
   * @throws DmRepositoryException
   *           When this method fails to execute or if there is a session
   *           problem with the docbase.
   * @throws DfException
   *           the df exception
   */
  public void removeComponent(String componentId)
      throws DmRepositoryException, DfException {
    IDfCollection qryResults = null;
    if (componentId == null) {
      throw new DmRepositoryException(SessionLog.log(
          "Failed in removeComponent() - " + "componentId is null for doc: "
              + getObjectId(), -2, session, getClass().getName()));
    }

    if ("xml".equals(getContentType()) && getCategory().length() > 1) {
      throw new DmRepositoryException(
          SessionLog
              .log("Failed in removeComponent() - "
                  + "It is not possible to manually remove components from "
                  + "processed XML documents: " + getObjectId(),
                  -2, session, getClass().getName()));
    }

    if (!"WIP".equals(getLifecycleState())) {
      throw new DmRepositoryException(
          SessionLog
              .log("Failed in removeComponent() - "
                  + "It is not possible to remove components from document as it is not WIP: "
                  + getObjectId(), -2, session, getClass()
                  .getName()));
    }

    if (!session.getLoginUserName().equals(getOwnerName())) {
      throw new DmRepositoryException(
          SessionLog
              .log("Failed in removeComponent() - "
                  + "It is not possible to remove components from document as you are not the owner: "
                  + getObjectId() + " and is owned by " + getOwnerName()
                  + " and this session is for "
                  + session.getLoginUserName(), -2, session,
                  getClass().getName()));
    }
    try {
      // Quotes are doubled so the id cannot break out of the DQL literal
      String dql = "select r_object_id from dmr_containment where component_id = '"
          + componentId.replace("'", "''") + "'";
      dql += " and parent_id = '" + getObjectId() + "'";
      qryResults = DocbaseUtils
          .executeQuery(
              session,
              dql,
              0,
              "Query to get the value of containment id from dmr_containment for "
                  + "the component");

      String containmentId = null;
      if (qryResults.next()) {
        containmentId = qryResults.getString("r_object_id");
      }
      qryResults.close();
      if (containmentId == null) {
        throw new DmRepositoryException(SessionLog.log(
            "Failed in removeAllComponents() - "
                + "Failed to find component in document " + getObjectId()
                + " comp: " + componentId, -2, session,
            getClass().getName()));
      }
      SessionLog.log("Removing = <"
          + componentId + ">" + " from Parent id = <"
          + getObjectId() + ">" + "which is containment id = <"
          + containmentId + ">", 2, session, getClass()
          .getName());
      document.removePart(new DfId(containmentId), 0.0, false);
      document.save();
    } catch (Exception e) {
      throw new DmRepositoryException(SessionLog.log(
          "Failed in removeComponent() - could not get components for "
              + "this document: " + e.getMessage(), -2,
          session, getClass().getName()));
    } finally {
      DocbaseUtils.closeCollection(qryResults);
    }
  }

  /**
   * Each document has some default values that need to be set. These include:
   * dates, update users, content valid flag, translation flag and active flag.
   * 
   * @throws DfException
   *           The document was not set because of an incorrect argument or if
   *           there is a session problem with the docbase.
   * @throws DmRepositoryException
   *           the dm repository exception
   * @throws ValidationException
   *           the validation exception
   */
  protected void setDefaultValues() throws DfException, DmRepositoryException,
      ValidationException {
    setObjectCreateDate(new Date());
    // Set update or creation date to now/current time.
    setPropertyRefUpdateDate(new Date());
    setPropertyUpdateDate(new Date());
    setContentUpdateDate(new Date());
    // Set the current user as both property and content update
    // user.
    String userName = session.getLoginUserName();
    setPropertyUpdateUser(userName);
    setContentUpdateUser(userName);
    // Set the content valid flag as "false".
    setContentValidFlag(false);
    // Set the is_translation_flag as "false".
    document.setBoolean("is_translation_flag", false);
    setDefaultActiveFlag();
  }

  /**
   * The setPropertiesToNewCopy sets the properties of the document after the
   * newly created object has been successfully created either by copying or
   * saving as new.
   * 
   * @param sourceId
   *          Parent id where the object is created from.
   * @param language
   *          Language code
   * @param cmgId
   *          CMG id
   * @param regions
   *          Target regions
   * @param originalFileName
   *          Original file name that was first used for this document
   * @param originalDocId
   *          Original document id
   * @param originalSystem
   *          System info of which document is coming from
   * @param skipPromote
   *          whether to skip the promotion to WIP
   * @param resetContentValidFlag
   *          whether to reset the content valid flag
   * @return always true.
   * @throws DfException
   *           This object was not created because of a docbase exception.
   * @throws DmRepositoryException
   *           This object was not created because of a generic exception.
   * @throws ValidationException
   *           the validation exception
   */
  public boolean setPropertiesToNewCopy(String sourceId, String language,
      String cmgId, String[] regions, String originalFileName,
      String originalDocId, String originalSystem, boolean skipPromote,
      boolean resetContentValidFlag) throws DfException,
      DmRepositoryException, ValidationException {
    // Set update or creation date to now/current time.
    setObjectCreateDate(new Date());
    setPropertyRefUpdateDate(new Date());
    setPropertyUpdateDate(new Date());
    setContentUpdateDate(new Date());
    // Set the current user as both property and content update
    // user.
    String userName = session.getLoginUserName();
    setPropertyUpdateUser(userName);
    setContentUpdateUser(userName);
    setLifecycleStateUpdateUser("");
    setLifecycleStateUpdateDate(null);
    setCmgId(cmgId);
    cmgBean = new CMGConfigBean(session, getCmgId());
    setTranslationBatchId("0000000000000000");
    if (language != null) {
      setLanguageCode(language);
    }

    // Set regions to includes
    setRegions(regions);
    // Set the object name.
    setObjectName(generateObjectName());
    // An INLINE original file name is kept
    if (!getOriginalFileName().equals("INLINE")) {
      setOriginalFileName(originalFileName);
    }
    setOriginalDocId(originalDocId);
    setOriginalSystem(originalSystem);
    // Set the source id
    setSourceId(sourceId);
    setLifecycleState("");
    // Clear the title
    setDCTMTitle("");
    // Hide the new copy.
    document.setHidden(true);
    // Link to the appropriate folder.
    assignFolder();
    if (resetContentValidFlag) {
      setContentValidFlag(false);
    }
    // A non-empty subject follows the new object name
    if ((getSubject() != null) && (getSubject().length() > 0)) {
      setSubject(getObjectName());
    }
    save();
    if (!skipPromote) {
      promoteToWIP();
    }
    return true;
  }

  /**
   * The method returns the object ID. This is a unique ID for each object.
   * 
   * @return the object id as a string
   * @throws DfException
   *           There is an incorrect argument to a method or if there is a
   *           session problem with the docbase.
   */
  public synchronized String getObjectId() throws DfException {
    return document.getId("r_object_id").toString();
  }

  /**
   * The method returns the ID of the chronicle.
   * 
   * @return the chronicle id
   * @throws DfException
   *           There is an incorrect argument to a method or if there is a
   *           session problem with the docbase.
   */
  public synchronized String getChronicleId() throws DfException {
    return document.getString("i_chronicle_id");
  }

  /**
   * The method returns the ID of the antecedent.
   * 
   * @return the antecedent id
   * @throws DfException
   *           There is an incorrect argument to a method or if there is a
   *           session problem with the docbase.
   */
  public synchronized String getAntecedentId() throws DfException {
    return document.getString("i_antecedent_id");
  }

  /**
   * The method returns the direct descendant flag of the document.
   * 
   * @return the i_direct_dsc flag
   * @throws DfException
   *           the df exception
   */
  public synchronized boolean getDirectDsc() throws DfException {
    return document.getBoolean("i_direct_dsc");
  }

  /**
   * The method returns a string representation of the version label. An
   * implicit version string can be 1, 1 branch version, 2.1 branch version,
   * etc.
   * 
   * @return the implicit version label
   * @throws DfException
   *           the df exception
   */
  public synchronized String getImplicitVersionLabel() throws DfException {
    return document.getImplicitVersionLabel();
  }

  /**
   * The method is called to return the document type.
   * 
   * @return This method returns a string.
   * @throws DfException
   *           This method fails to execute because of an incorrect argument to a
   *           method or if there is a session problem with the docbase.
   */
  public synchronized String getObjectType() throws DfException {
    return document.getString("r_object_type");
  }

  /**
   * The method is called to return the document content class.
   * 
   * @return This method returns a string.
   * @throws DfException
   *           This method fails to execute because of an incorrect argument to a
   *           method or if there is a session problem with the docbase.
   * @throws DmRepositoryException
   *           the dm repository exception
   */
  public synchronized String getContentClass() throws DfException,
      DmRepositoryException {
    ReferenceListBean contenClasses = GeneralValidator.getReferenceList(
        session, GeneralValidator.getContentClassesListId());
    return contenClasses.getLabel(getObjectType());
  }

}
