package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfContainment;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfVersionLabels;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.common.helper.ReferenceValueBean;
import com.hp.cks.concentra.core.admin.CMGConfigBean;
import com.hp.cks.concentra.core.content.ContentIn;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.FormatDetector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public abstract class CBaseObject {
  protected ConcentraSession session = null;
  protected IDfDocument document = null;
  protected PropertyUpdater updater = null;
  protected CBaseObjectCollection collectionObject = null;

  protected CMGConfigBean cmgBean = null;
  protected String updateStatus = null;
  protected String eventLogDescription = "";
  private boolean renditionsRemoved = false;

  // Whether the immutable flag was temporarily cleared and has to be restored
  private boolean resetImmutable = false;
  private boolean docTouched = false;

  // Accumulated fix comments, joined with " and "
  private String fixComment = "";

  /**
   * @purpose To set up the full format label for displayed renditions and components
   */
  public void setFullFormatLabelForRenditionsAndComponents() throws DfException, DmRepositoryException {
    ReferenceValueBean bean;
    ReferenceListBean allFormats = GeneralValidator.getReferenceList(session, "CBaseObjectFormats");
    if (getRenditions()!=null) {
      Iterator rens = getRenditions().iterator();

      while (rens.hasNext()) {
        RenditionBean renBean = (RenditionBean) rens.next();
        String ext = ContentIn.getExtensionFromFormat(session, renBean.getFullFormat());

        Iterator i = allFormats.iterator();
        while(i.hasNext()) {
          bean = (ReferenceValueBean) i.next();
          if(ext.equals(bean.getVal())) {
            renBean.setFullFormatLabel(bean.getVal() + " - " + bean.getLabel());
            break;
          }
        }
      }
    }

    if (getComponents()!=null) {
      Iterator com = getComponents().iterator();
      while (com.hasNext()) {
        ComponentBean docComp = (ComponentBean) com.next();
        if (docComp.getRenditions()!=null) {
          Iterator ren = docComp.getRenditions().iterator();

          while (ren.hasNext()) {
            RenditionBean renBean = (RenditionBean) ren.next();
            String ext = ContentIn.getExtensionFromFormat(session, renBean.getFullFormat());

            Iterator i = allFormats.iterator();
            while(i.hasNext()) {
              bean = (ReferenceValueBean) i.next();
              if(ext.equals(bean.getVal())) {
                renBean.setFullFormatLabel(bean.getVal() + " - " + bean.getLabel());
                break;
              }
            }
          }
        }
      }
    }
  }

  public String getUpdateStatus() {
    return updateStatus;
  }

  public void setUpdateStatus(String s) {
    updateStatus = s;
  }

  public String getDocEventLogDescription() {
    return eventLogDescription + updater.getEventLog();
  }

  public String getColEventLogDescription() {
    return collectionObject.eventLogDescription + collectionObject.updater.getEventLog();
  }

  public String dumpDocument() throws DfException {
    return document.dump();
  }

  public String dumpCollection() throws DfException {
    return collectionObject.dump();
  }

  public String getTimezone() {
    return session.getTimezone();
  }

  protected void destroy() throws DfException {
    document.destroy();
  }

  public boolean getCanFlipComponents() throws DfException {
    return (getLifecycleState().equals("WIP") &&
            getIsVirtualDocument());
  }

  private CBaseObject createNewVersion(boolean branchVersion) throws DfException, DmRepositoryException {
    CBaseObject newObject = null;

    IDfVersionLabels idfVersionLabels = getVersionLabels();
    String previousImplicitVersionlabel = idfVersionLabels.getImplicitVersionLabel();
    int count = idfVersionLabels.getVersionLabelCount();

    // We want to create a branch, copy across all version labels
    if (branchVersion) {
      // Fetch the current version of the document before branching
      IDfDocument currentDoc = (IDfDocument) DocbaseUtils.getObjectByQualification(session,
                                                                                   "c_base_object  where i_chronicle_id = '" + getChronicleId() + "'",
                                                                                   "Get the current version of a document given its chronicle ID");

      IDfId idfId = branch(previousImplicitVersionlabel);
      newObject = CBaseObjectCreator.constructExistingCBaseObject(session, idfId.toString());

      for (int i = 0; i < count; i++) {
        if (!idfVersionLabels.getVersionLabel(i).equals(previousImplicitVersionlabel)) {
          newObject.mark(idfVersionLabels.getVersionLabel(i));
        }
      }

      newObject.save();

      currentDoc.mark("CURRENT");

    } else {
      // Keep the version labels other than the current implicit version label
      // and pass them on to the checked-in version
      String newVersionLabels = "";
      for (int i = 0; i < count; i++) {
        if (!idfVersionLabels.getVersionLabel(i).equals(previousImplicitVersionlabel)) {
          newVersionLabels += idfVersionLabels.getVersionLabel(i) + ",";
        }
      }
      checkout();
      IDfId idfId = checkin(false, newVersionLabels);
      newObject = CBaseObjectCreator.constructExistingCBaseObject(session, idfId.toString());

      if (newObject.isCheckedOut()) {
        SessionLog.log("versionParent() - FAILED to unlock version ID: <" + idfId.getId() + ">", -2, session, getClass().getName());
      }
    }
    SessionLog.log("createNewVersion() - new implicit version: <" + newObject.getImplicitVersionLabel() + ">", 2, session, getClass().getName());

    return newObject;
  }

  protected boolean isCheckedOut() throws DfException {
    return document.isCheckedOut();
  }

  private String getSubject() throws DfException {
    return document.getSubject();
  }

  private void setSubject(String subject) throws DfException {
    document.setSubject(subject);
  }

  public String getDCTMTitle() throws DfException {
    return document.getTitle();
  }

  public void setDCTMTitle(String t) throws DfException {
    document.setTitle(t);
  }

  public boolean isImmutable() throws DfException {
    return document.isImmutable();
  }

  public boolean getIsImportQueue() throws DfException {
    return getOriginalSystem().equals("Import Queue");
  }

  public boolean isUserCmgOwner() {
    try {
      return cmgBean.isUserCMGOwner();
    } catch (DfException e) {
      return false;
    } catch (DmRepositoryException e) {
      return false;
    }
  }

  public void addComponent(String newChildChronicleId, int numberOfTimesToAdd, String exampleVDocType, String exampleVDocDesc,
                           boolean acceptInvalidContent) throws DfException, DmRepositoryException {
    IDfId newContainmentId = null;
    IDfContainment containmentObject = null;
    IDfCollection results = null;
    String childDql = null;
    String versionToBind = null;

    SessionLog.log("start: " + "addComponentToTargetObject() parent(this) ( " + getObjectId() + " in cmg " + getCmgId() + " ) to which the component with chronicle ( " + newChildChronicleId + " ) needs to be added, with the example vdoc to use is " + exampleVDocType + " - " + exampleVDocDesc, 2, session, getClass().getName());

    // the parent has to be in WIP, the user needs a permit above 5 and must own the parent
    if (getLifecycleState().equals("WIP") && getPermit(document.getObjectId().toString()) > 5 && getOwnerName().equals(session.getLoginUserName())) {
      String param = "i_chronicle_id";

      // Candidate child versions: WIP first, then IR or FINAL
      childDql =
              "select r_object_id, r_object_type, cmg_id, lifecycle_state, owner_name from c_base_object " +
              "(all) where " + param + "='" + String.valueOf(newChildChronicleId).replace("'", "''") + "' " +
              "and any r_version_label in ('FINAL','IR','WIP') ";
      // drop versions with invalid content
      if (!acceptInvalidContent) {
        childDql += " and content_valid_flag = true ";
      }
      childDql += " order by lifecycle_state desc";

      try {
        String newChildCmgId;
        String newChildLifecycleState;
        String newChildObjectId = "";
        String newChildObjectType;
        String newChildOwnerName;

        // run the dql
        results = DocbaseUtils.executeQuery(session, childDql, 0, "DQL to get the child cmg_id and lifecycle_state:");

        while (results.next()) {
          newChildCmgId = results.getString("cmg_id");
          newChildLifecycleState = results.getString("lifecycle_state");
          newChildObjectType = results.getString("r_object_type");
          newChildOwnerName = results.getString("owner_name");
          newChildObjectId = results.getString("r_object_id");

          SessionLog.log("start: addComponentToTargetObject() potential child id: " + newChildObjectId + " in cmg " + newChildCmgId + " in state " + newChildLifecycleState + " with Chronicle " + newChildChronicleId + " owned by: " + newChildOwnerName, 2, session, getClass().getName());

          // A WIP child is only bound when owner and cmgId match the parent's

          if (newChildLifecycleState.equals("WIP")) {
            // check owner and cmgid match
            if (getOwnerName().equals(newChildOwnerName) &&
                getCmgId().equals(newChildCmgId)) {
              versionToBind = "WIP";
            } else {
              SessionLog.log("addComponentToTargetObject() potential WIP, but not the same owner / cmg so not binding to it. child id: " + newChildObjectId + " in cmg " + newChildCmgId + " in state " + newChildLifecycleState + " with Chronicle " + newChildChronicleId + " owned by: " + newChildOwnerName, 2, session, getClass().getName());
            }
          } else {
            // the versionToBind is not WIP so we can bind to an IR or FINAL if we havent yet assigned to it
            if (versionToBind == null) {
              if (getCmgId().equals(newChildCmgId) &&
                  newChildObjectType.equals("c_base_object")) {
                versionToBind = "IR";
              } else {
                versionToBind = "FINAL";
              }
            }
          }

        }

        results.close();

        if (versionToBind == null) {
          // we didnt find a version to bind too - throw exception
          throw new DmRepositoryException(SessionLog.log("addComponentToTargetObject() - failed to find the component version to bind to  -  parent(this) ( " + getObjectId() + " in cmg " + getCmgId() + " ) to which the component with chronicle ( " + newChildChronicleId + " ) needs to be added, with the example vdoc to use is " + exampleVDocType + " - " + exampleVDocDesc, -2, session, getClass().getName()));
        }

        for (int i = 0; i < numberOfTimesToAdd; i++) {
          newContainmentId = document.appendPart(new DfId(newChildObjectId), versionToBind, false, false, 0);
          document.save();

          containmentObject = (IDfContainment) session.getObject(newContainmentId);

          containmentObject.setString("a_contain_desc", exampleVDocDesc);
          containmentObject.setString("a_contain_type", exampleVDocType);
          containmentObject.save();

          SessionLog.log("end: " + "addComponentToTargetObject() parent ( " + getObjectId() + " in cmg " + getCmgId() + " ) has had component ( chron: " + newChildChronicleId + " id: " + newChildObjectId + " ) " + "with a binding label of " + versionToBind + "needs to be added, with the example vdoc to use is " + exampleVDocType + " - " + exampleVDocDesc, 2, session, getClass().getName());
        }

      } catch (Exception e) {
        throw new DmRepositoryException(SessionLog.log("Failed to get the child cmg_id and lifecycle_state due to error: " + e.getMessage(), -2, session, getClass().getName()));
      } finally {
        DocbaseUtils.closeCollection(results);
      }
    } else {
      throw new DmRepositoryException(SessionLog.log("addComponentToTargetObject() - permission denied, not allowed to edit content  -  parent(this) ( " + getObjectId() + " in cmg " + getCmgId() + ", in state " + getLifecycleState() + ", and permission level: " + getPermit(document.getObjectId().toString()) + ", and owned by " + getOwnerName() + " ) to which the component with chronicle ( " + newChildChronicleId + " ) needs to be added, with the example vdoc to use is " + exampleVDocType + " - " + exampleVDocDesc, -2, session, getClass().getName()));

    }
  }

  private void replaceComponent(String existingChildChronId, String newChildChronId, boolean allOccurrences) throws DfException, DmRepositoryException {
    IDfCollection qryResults = null;
    String exampleVDocId, exampleVDocType, exampleVDocDesc, exampleVDocVersion;
    Iterator iter;
    IDfId currentContainmentId;
    DocbaseUtils.VDocInfo oldV;

    SessionLog.log("At the beginning of replaceComponent()..." + "parentId:" + getObjectId() + " existing in doc childChronId:" + existingChildChronId + " to be replaced by newChildId:" + newChildChronId + " replacing all occurences " + allOccurrences, 2, session, getClass().getName());

    // Get the ID of the dmr_containment object that we want to delete - we need to know the example type/desc
    String dql = "select r_object_id, version_label, a_contain_desc, a_contain_type from dmr_containment where component_id = '" + String.valueOf(existingChildChronId).replace("'", "''") + "'";
    dql += " and parent_id = '" + getObjectId() + "'";

    try {
      qryResults = DocbaseUtils.executeQuery(session, dql, 0, "Query to get the value of containment id  from dmr_containment for the component");
      Vector v = new Vector();

      while (qryResults.next()) {
        currentContainmentId = qryResults.getId("r_object_id");
        exampleVDocId = currentContainmentId.getId();
        exampleVDocType = qryResults.getString("a_contain_type");
        exampleVDocDesc = qryResults.getString("a_contain_desc");
        exampleVDocVersion = qryResults.getString("version_label");
        v.add(new DocbaseUtils.VDocInfo(exampleVDocId, getObjectId(), existingChildChronId, exampleVDocVersion, exampleVDocType, exampleVDocDesc));

        SessionLog.log("Now, try to remove the old component with chronicle ID = <" + existingChildChronId + ">" + " and containment " + currentContainmentId, 2, session, "Concentra Utils");
        document.removePart(currentContainmentId, -1.0, false);
        SessionLog.log("Component with chronicle ID = " + existingChildChronId + " was removed from its parent (objId = " + getObjectId() + " )", 2, session, "Concentra Utils");
        document.save();

        if (!allOccurrences) break;
      }

      qryResults.close();

      if (v.size() == 0) {
        throw new DmRepositoryException(SessionLog.log("replaceComponent() - failed to find the existing component version to replace   -  parent(this) ( " + getObjectId() + " in cmg " + getCmgId() + " ) to which the component " + existingChildChronId + " was meant to be replaced by  " + newChildChronId, -2, session, getClass().getName()));
      }

      SessionLog.log("Now, try add the new instance of the component with id <" + newChildChronId + "> to its parent.", 2, session, "Concentra Utils");

      iter = v.iterator();
      while (iter.hasNext()) {
        oldV = (DocbaseUtils.VDocInfo) iter.next();
        addComponent(newChildChronId, 1, oldV.getInternalContainType(), oldV.getInternalContainDescription(), false);
      }

    } catch (Exception e) {
      throw new DmRepositoryException(SessionLog.log("Failed to get the value of containment id  from dmr_containment for the component due to error: " + e.getMessage(), -2, session, getClass().getName()));
    } finally {
      DocbaseUtils.closeCollection(qryResults);
    }
  }

  public void removeInternalRenditions() throws Exception {
    if (renditionsRemoved)
      return;

    Vector parents = new Vector();
    buildParentList(parents, getObjectId());
    Iterator iter = parents.iterator();

    while (iter.hasNext()) {
      String id = (String) iter.next();
      CBaseObject bo = CBaseObjectCreator.constructExistingCBaseObject(session, id);
      bo.contentTouched();
      bo.save();
      SessionLog.log("Internal renditions removed (if they existed) from parent " + id, 1, session, "");
    }

    renditionsRemoved = true;
  }

  private void buildParentList(Vector parents, String childID) throws Exception {
    IDfCollection results = null;
    try {
      String qry = "select distinct parent_id from dmr_containment where component_id = '" + childID + "' and parent_id <> component_id";
      results = DocbaseUtils.executeQuery(session, qry, 0, "genealogical search");
      while (results.next()) {
        String parentID = results.getString("parent_id");
        parents.add(parentID);
        buildParentList(parents, parentID);
      }
    } catch (Exception e) {
      throw e;
    } finally {
      DocbaseUtils.closeCollection(results);
    }
  }

  public void updateRenditions() throws Exception {
    touchingDoc();
    removeInternalRenditions();
  }

  public void touchingDoc() throws DfException {
    if (docTouched)
      return;

    resetImmutable = document.isImmutable();

    if (resetImmutable) {
      document.setBoolean("r_immutable_flag", false);
      document.save();
      SessionLog.log("Temporarily removed immutable flag", 1, null, getClass().getName());
    }

    docTouched = true;
  }

  public void untouchDoc() throws DfException {
    if (resetImmutable) {
      document.setBoolean("r_immutable_flag", resetImmutable);
      document.save();
      resetImmutable = false;
      SessionLog.log("Immutable flag set back", 1, null, getClass().getName());
    } else {
      document.save();
    }

    docTouched = false;
  }

  protected void addFixComment(String comment) {
    if (fixComment.length() > 0)
      fixComment += " and ";
    fixComment += comment;
  }

  public File getContent(File dir) throws Exception {
    String ext = FormatDetector.getExtensionFromType(document.getFormat().getMIMEType());

    String exportPath = new File(dir, getObjectName() + (ext != null ? ext : ""))
            .getAbsolutePath();
    File f = new File(document.getFile(exportPath));
    return f;
  }

  public void updateContent(File image, String comment) throws Exception {
    touchingDoc();
    document.setFile(image.getAbsolutePath());
    removeInternalRenditions();
    addFixComment(comment);
  }

  public boolean hasChanged() throws DfException {
    return document.isDirty();
  }

  /**
   * Returns the content of the given page in the document's format.
   */
  public ByteArrayInputStream getContent(int page)
          throws DfException {

    return document.getContentEx(
            document.getFormat().getName(), page);
  }

  public int getPageCount() throws DfException {
    return document.getPageCount();
  }

  // Whether the immutable flag was cleared by touchingDoc() and not yet restored
  public boolean getResetImmutable() {
    return resetImmutable;
  }

  public void removeAllPages() throws DfException {
    int pageCount = getPageCount();
    for (int i = pageCount - 1; i > -1; i--) {
      System.out.println("remove content: " + i);
      document.removeContent(i);
    }
  }

  public void setContentWithXMLExtraPage(File image, ByteArrayOutputStream baos, boolean addXMLData, String formatToSet, ConcentraSession currentSession) throws DfException, DmRepositoryException {
    // page 0 gets the file, page 1 optionally the XML data
    document.setFileEx(image.getAbsolutePath(), formatToSet, 0, null);

    if (addXMLData) {
      document.setContentEx(baos, formatToSet, 1);
    }

    document.save();

  }

  /**
   * Creates a new version of the document without branching.
   *
   * @return CBaseObject - the newly created version
   */
  public CBaseObject specialCreateNewVersionTofixTranslatedDocsWithNonTranslatedComponents() throws DmRepositoryException, DfException {
    return createNewVersion(false);
  }

  public boolean getCanPreview() throws DfException {
    return (getContentSize() > 0);
  }

  // By default this cannot be online-edited
  public boolean getCanOnlineEditContent() throws DfException {
    return false;
  }

  public abstract boolean getIsTranslationApplicable() throws DfException, DmRepositoryException;

  public synchronized void setDefaultActiveFlag() throws DfException, DmRepositoryException {
    CBaseObjectCollection tmpCol = collectionObject;
    tmpCol.collectionObject.setBoolean("active_flag", true);
    save();
  }

  public synchronized String[] getComponentRegions(String objectId) {
    IDfCollection results = null;
    String dql = "";
    Vector regions = new Vector();
    String region = null;

    dql = "select regions from c_base_object (all) where r_object_id='" + String.valueOf(objectId).replace("'", "''") + "' and lifecycle_state='FINAL'";
    try {
      results = DocbaseUtils.executeQuery(session, dql, 0, "LoadComponents() query to find regions of components");

      //Each region returned in a seperate row
      while (results.next()) {
        region = results.getString("regions");

        if (region != null && !"".equals(region)) regions.add(region);
      }

      results.close();
    } catch (DmRepositoryException e) {
      e.printStackTrace();
      return null;
    } catch (DfException e) {
      e.printStackTrace();
      return null;
    } finally {
      DocbaseUtils.closeCollection(results);
    }

    String[] regionsArray = new String[regions.size()];
    regions.toArray(regionsArray);

    return regionsArray;
  }

  public String getPromotableChronicleIDs() throws DfException, DmRepositoryException {
    Vector comps = getComponents();
    if (comps == null || comps.size() == 0) return "";

    StringBuffer sb = new StringBuffer();
    Iterator<ComponentBean> it = comps.iterator();

    while (it.hasNext()) {
      ComponentBean comp = (ComponentBean) it.next();

      sb.append("'").append(comp.getChronicleId()).append("',");
    }
    sb.setLength(sb.length() - 1);
    return sb.toString();
  }

}
