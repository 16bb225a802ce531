package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfContainment;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.hp.cks.concentra.core.admin.CMGConfigBean;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.ltRequest.RequestExtBean;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class is the super class from which all other document object types are
 * inherited.
 */
public abstract class CBaseObject {

	// Various attributes and collections
	protected ConcentraSession session = null;

	protected IDfDocument document = null;

	protected String objectId = null;

	protected Vector documentRelations;

	protected Vector documentNotifications;

	protected Vector reboundParents = new Vector();

	protected boolean hasPendingComponents = false;

	protected boolean hasInvalidContent = false;

	protected boolean isLocked = false;

	protected Vector pendingComponents = new Vector();

	protected CMGConfigBean cmgBean = null;

	protected Vector knownGroupsUserBelongsTo = new Vector();

	protected Vector knownGroupsUserDoesNotBelongTo = new Vector();

	/**
	 * @return Returns the documentRelations.
	 */
	public Vector getDocumentRelations() throws DfException, DmRepositoryException {
		if (documentRelations == null) {
			loadDocumentRelations();
		}
		return documentRelations;
	}

	/**
	 * @return Returns the documentNotifications.
	 */
	public Vector getDocumentNotifications() throws DfException, DmRepositoryException {
		if (documentNotifications == null) {
			loadDocumentNotifications();
		}
		return documentNotifications;
	}

	protected int getPermit(String versionObjectId) throws DfException {
		return DocbaseUtils.getPermit(this.session, versionObjectId);
	}

	/**
	 * Indicates if a document can be edited
	 */
	public synchronized boolean getCanEdit() throws DfException, DmRepositoryException {
		return (getPermit(this.document.getObjectId().toString()) > 5
				&& DocbaseUtils.isUserInGroup(this.session, this.cmgBean.getMemberGroupName(),
						knownGroupsUserBelongsTo, knownGroupsUserDoesNotBelongTo) && !getDocumentState().equals(
				"Superseded"));
	}

	/**
	 * The CBaseObject version of this property returns false.
	 */
	public synchronized boolean getCanAddRendition() throws DfException, DmRepositoryException {
		return false;
	}

	/**
	 * Indicates if the properties can be edited
	 */
	public synchronized boolean getCanEditOriginalProperties() throws DfException, DmRepositoryException {
		return (!getIsImportQueue() && (isUserInGroupManager() || this.cmgBean.getOwnerName().equals(
				this.session.getLoginUserName())));
	}

	/**
	 * Indicates if the DL can be updated
	 */
	public synchronized boolean getCanUpdateDL() throws DfException, DmRepositoryException {
		if (getLifecycleState().equals("FINAL") && this.cmgBean.getDlFlag()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Indicates if Language and Version Label can be edited
	 */
	public synchronized boolean getCanUpdateLanguageVLabel() throws DfException, DmRepositoryException {
		if (StringOps.prefixInArray(getVersionLabel(), "1.")
				&& StringOps.inArray(getVersionLabel(), "CURRENT")
				&& !StringOps.inArray(getVersionLabel(), "FINAL")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Indicates if Title can be edited
	 */
	public synchronized boolean getCanEditTitle() throws DfException {
		return !getContentType().equals("xml");
	}


	/**
	 * Indicates if CMG data can be updated
	 */
	public synchronized boolean getCanUpdateCMG() throws DfException, DmRepositoryException {
		boolean canUpdateCMG = true;
		if (!getLifecycleState().equals("FINAL")) {
			canUpdateCMG = false;
		}
		if (!getIsCurrent()) {
			canUpdateCMG = false;
		}
		if (!isUserInGroupManager()) {
			canUpdateCMG = false;
		}
		return canUpdateCMG;
	}

	/*** Indicates if user can select template ***/
	public synchronized boolean getCanSelectTemplate() throws DfException, DmRepositoryException {
		return false;
	}

	public synchronized boolean getCanCreateWIP() throws DfException, DmRepositoryException {
		return false;
	}

	public synchronized String getTranslationBatchId() throws DfException {
		return this.document.getString("translation_batch_id");
	}

	public synchronized void setTranslationBatchId(String translationBatchId) throws DfException {
		this.document.setString("translation_batch_id", translationBatchId);
	}

	protected boolean internalCanEditContentChecked = false;

	protected boolean canEditContent = false;

	/**
	 * Indicates if the content can be edited. Needed by getCanCheckin,
	 * getCanCheckout, getCanImportFile.
	 */
	public synchronized boolean getCanEditContent() throws DfException, DmRepositoryException {

		if (!this.internalCanEditContentChecked) {
			this.canEditContent = (getLifecycleState().equals("WIP")
					&& getPermit(this.document.getObjectId().toString()) > 5 && getOwnerName()
					.equals(this.session.getLoginUserName()));
			this.internalCanEditContentChecked = true;
		}

		return this.canEditContent;
	}

	public synchronized boolean getCanAddComponent() throws DfException, DmRepositoryException {
		return false;
	}

	/*** Only when can edit content ***/
	public synchronized boolean getCanCheckin() throws DfException, DmRepositoryException {
		return (getLifecycleState().equals("WIP") && (getContentSize() > 0 || getIsImportQueue()) && getCanEditContent());
	}

	public synchronized boolean getCanSwitchComponents() throws DfException, DmRepositoryException {
		return (getCanEditComponents() && getLifecycleState().equals("WIP")
				&& getContentSize() > 0 && getOwnerName().equals(this.session.getLoginUserName()));
	}

	/*** Indicates if user can export and checkout ***/
	public synchronized boolean getCanCheckout() throws DfException, DmRepositoryException {
		return (getCanEditContent() && getContentSize() > 0);
	}

	/*** Indicates if file can be imported ***/
	public synchronized boolean getCanImportFile() throws DfException, DmRepositoryException {
		return (getLifecycleState().equalsIgnoreCase("wip") && getContentSize() == 0
				&& !getIsImportQueue() && getCanEditContent());
	}

	/**
	 * Gets the latest version of this chronicle
	 * 
	 * @return objectId of the latest obj.
	 */
	public String getLatest() throws DfException, DmRepositoryException {

		return DocbaseUtils.getLatest(this.session, getChronicleId());
	}

	public boolean getIsCurrent() throws DfException {
		return StringOps.inArray(getVersionLabel(), "CURRENT");
	}

	public boolean getHasPendingComponents() throws DfException, DmRepositoryException {
		return this.hasPendingComponents;
	}

	public boolean getHasInvalidContent() throws DfException, DmRepositoryException {
		return this.hasInvalidContent;
	}

	public boolean getIsLocked() throws DfException, DmRepositoryException {
		return this.isLocked;
	}

	public Vector getPendingComponents() {
		return this.pendingComponents;
	}

	/**
	 * Indicates if this object has any other active instances anywhere in the
	 * target repository.
	 */
	public boolean getHasMultipleInstances() throws DfException, DmRepositoryException {
		boolean hasMultipleInstances = false;
		IDfCollection result = null;
		String dql = "";
		int instanceCount = 0;
		dql = "select count(distinct r_object_id) as nb from dm_dbo.c_base_object_view where "
				+ "col_id = '" + dqlLiteral(getColId()) + "' ";
		dql += " and r_object_id not in (select r_object_id from c_base_object (ALL) where i_chronicle_id = '"
				+ dqlLiteral(getChronicleId()) + "') and r_version_label in ('WIP','IR','FINAL') and "
				+ "archived_flag=0 ";
		result = DocbaseUtils.executeQuery(this.session, dql, 0, "Determining if there are other instances");
		try {
			result.next();
			instanceCount = result.getInt("nb");
		} catch (Exception e) {
			throw new DmRepositoryException(e.getMessage());
		} finally {
			DocbaseUtils.closeCollection(result);
		}
		if (instanceCount > 0) {
			hasMultipleInstances = true;
		}
		SessionLog.log("Found " + instanceCount + " other active instances of " + getObjectName() + " ( "
				+ getObjectId() + " )", 2, this.session, getClass().getName());
		return hasMultipleInstances;
	}

	/**
	 * Indicates if this object has any other active FINAL instances anywhere in
	 * the target repository.
	 */
	public boolean getHasMultipleFinalInstances() throws DfException, DmRepositoryException {
		boolean hasMultipleFinalInstances = false;
		IDfCollection result = null;
		String dql = "";
		int instanceCount = 0;
		try {
			dql = "select count(distinct r_object_id) as nb from dm_dbo.c_base_object_view where "
					+ "col_id = '" + dqlLiteral(getColId()) + "' ";
			dql += " and r_object_id not in (select r_object_id from c_base_object (ALL) where i_chronicle_id = '"
					+ dqlLiteral(getChronicleId()) + "') and r_version_label in ('FINAL') and "
					+ "archived_flag=0 ";
			result = DocbaseUtils.executeQuery(this.session, dql, 0, "Determining if there are other instances");
			result.next();
			instanceCount = result.getInt("nb");
		} catch (Exception e) {
			throw new DmRepositoryException(e.getMessage());
		} finally {
			DocbaseUtils.closeCollection(result);
		}
		if (instanceCount > 0) {
			hasMultipleFinalInstances = true;
		}
		SessionLog.log("Found " + instanceCount + " other FINAL active instances of " + getObjectName() + " ( "
				+ getObjectId() + " )", 2, this.session, getClass().getName());
		return hasMultipleFinalInstances;
	}

	/**
	 * Promotes this object to review (State: IR) based on a top level document
	 * and its language.
	 */
	protected void promoteToIR(CDocument topLevelDoc, String topLevelDocsLanguageCode) throws DfException,
			DmRepositoryException {
		String promotableChronicleIds = getPromotableChronicleIDs();
		internalPromote("IR", promotableChronicleIds, topLevelDoc, topLevelDocsLanguageCode);
	}

	/**
	 * Fully promotes this object to the FINAL state (promotes to IR first,
	 * then to FINAL)
	 */
	protected boolean promoteToFINAL(CDocument topLevelDoc, String topLevelDocsLanguageCode) throws DfException,
			DmRepositoryException {
		String promotableChronicleIds = getPromotableChronicleIDs();
		internalPromote("IR", promotableChronicleIds, topLevelDoc, topLevelDocsLanguageCode);
		return internalPromote("FINAL", promotableChronicleIds, topLevelDoc,
				topLevelDocsLanguageCode);

	}

	/**
	 * For an inline, non EN_US object, removes it from the pending component
	 * ids of any translation request extension that references it.
	 */
	protected void removeFromLtPendingList() throws DfException, DmRepositoryException {
		if ("INLINE".equals(getOriginalFileName())
				&& !"EN_US".equals(getLanguageCode())) {
			String myId = getObjectId();
			String dql = "select r_object_id from c_lt_request_ext where any "
					+ "pending_components = '" + dqlLiteral(myId) + "'";
			IDfCollection queryResults = DocbaseUtils.executeQuery(this.session, dql, 0,
					"get Translation requests ext ids. (" + getClass().getName() + ")");
			RequestExtBean ext = null;
			try {
				while (queryResults.next()) {
					ext = RequestExtBean.RequestExtBeanFactoy.constructExistingRequestExt(this.session, queryResults
							.getString("r_object_id"));
					if (ext != null && ext.hasObject()) {
						ext.removePendingComponent(myId);
						ext.save("");
					}
				}
			} finally {
				if (queryResults != null) {
					queryResults.close();
				}
			}
		}

	}

	private boolean internalPromote(String toState, String promotableChronicleIds, CDocument topLevelDoc,
			String topLevelDocsLanguageCode) throws DfException, DmRepositoryException {

		IDfCollection results = null;
		String previousVersionObjectId;
		String dql;
		boolean previousVersion;

		if (toState.equals("IR")
				&& (getLifecycleState().equals("IR") || getLifecycleState().equals(
						"FINAL"))) {
			SessionLog.log("Exiting promote To IR because the object " + getObjectName() + " is already "
					+ getLifecycleState(), 2, this.session, getClass().getName());
			return true;
		}
		if (toState.equals("FINAL") && getLifecycleState().equals("FINAL")) {
			SessionLog.log("Exiting promote To FINAL because the object " + getObjectName() + " is already "
					+ getLifecycleState(), 2, this.session, getClass().getName());
			return true;
		}
		if (toState.equals("IR") && !this.session.getLoginUserName().equals(
				this.document.getOwnerName())
				&& !this.session.getLoginUserName().equals(PropertiesLoader.getProperty("DOCBASE_ADMIN"))) {
			throw new DmRepositoryException(SessionLog.log(
					"exiting internalPromote IR because this user does not own this object: "
							+ this.document.getObjectId().toString(), -2, this.session, getClass()
							.getName()));
		} else if (toState.equals("FINAL")
				&& getLifecycleState().equals("WIP")) {
			throw new DmRepositoryException(
					SessionLog.log("exiting internalPromote FINAL because this object is not IR it is still WIP: "
							+ this.document.getObjectId().toString(), -2, this.session, getClass()
							.getName()));
		}

		previousVersionObjectId = DocbaseUtils.getVersion(this.session, getChronicleId(), toState);

		previousVersion = true;
		if (previousVersionObjectId == null) {
			// No previous version of either IR or FINAL versions
			previousVersion = false;
			SessionLog.log("internalPromote() To " + toState + " - there is NO  previous " + toState
					+ " version for object " + getObjectName() + " ID: <" + getObjectId() + ">", 2,
					this.session, getClass().getName());
		} else {
			SessionLog.log("internalPromote() To " + toState + " - objectId of previous " + toState + " version. ID=  <"
					+ previousVersionObjectId + "> for object " + getObjectName(), 2, this.session,
					getClass().getName());
		}
		// Recurse and Promote children first
		dql = "select distinct r_object_id, version_label, component_id from dmr_containment"
				+ " where parent_id = '" + dqlLiteral(getObjectId()) + "' and component_id <> '"
				+ dqlLiteral(getChronicleId()) + "'";
		try {
			results = DocbaseUtils.executeQuery(this.session, dql, 3,
					"promoteToIR() looking for direct component containment objects");
			ArrayList resultsList = new ArrayList();
			while (results.next()) {
				String[] rowArray = new String[3];
				rowArray[0] = results.getString("r_object_id");
				rowArray[1] = results.getString("component_id");
				rowArray[2] = results.getString("version_label");
				resultsList.add(rowArray);
			}
			results.close();
			Iterator listItr = resultsList.iterator();
			while (listItr.hasNext()) {
				String[] rowArray = (String[]) listItr.next();
				String containmentObjectId = rowArray[0];
				String componentId = rowArray[1];
				String versionLabel = rowArray[2];
				CBaseObject componentAsBaseObject;
				IDfId childId = DocbaseUtils.getIdByQualification(this.session, " c_base_object (ALL) where i_chronicle_id = '"
						+ dqlLiteral(componentId) + "' and any r_version_label = '" + dqlLiteral(versionLabel) + "'",
						"Query to get an object given its chronicle_id and r_version_label");
				if (childId.isNull()) {
					throw new DmRepositoryException(SessionLog.log("internalPromote() to " + toState
							+ " - component of " + getObjectName()
							+ " referenced in containment by component id <" + componentId
							+ "> cannot be found", -2, this.session, getClass().getName()));
				} else {
					componentAsBaseObject = CBaseObjectCreator.constructExistingCBaseObject(this.session, childId
							.toString());
				}

				if ("IR".equals(toState) && getWrappedComponentFormat() != null
						&& getWrappedComponentFormat().length() > 0) {
					setWrappedComponentFormat(componentAsBaseObject.getContentType());
					setPixelHeight(componentAsBaseObject.getPixelHeight());
					setPixelWidth(componentAsBaseObject.getPixelWidth());
					setDpiResolution(componentAsBaseObject.getDpiResolution());
					setContentUpdateDate(new Date());
					if (this instanceof CDocument) {
						CDocument cDocument = (CDocument) this;
						// check validity
						try {
							cDocument.setValidFlag(cDocument.checkValidity().isValid);
						} catch (ValidationException e) {
							SessionLog.log("ERROR in internalPromote() to " + toState + ": " + e.getMessage(),
									-2, this.session, getClass().getName());
						}
						if (!cDocument.getValidFlag()) {
							SessionLog.log("internalPromote() to " + toState
									+ ": content_valid_flag is set to false for parent object: "
									+ cDocument.getObjectName(), -2, this.session, "CBaseObject");
						}
						cDocument.save();
					}
				}

				if ("FINAL".equals(toState)
						&& componentAsBaseObject.getContentType().equalsIgnoreCase("xml")) {
					if (!StringOps.compareStrings(componentAsBaseObject.getLanguageCode(), getLanguageCode())) {
						String errMsg = "This document can not be promoted to FINAL: it contains at least one XML component in a wrong language ("
								+ componentAsBaseObject.getObjectName() + ")";
						SessionLog.log(errMsg, -2, this.session, getClass().getName());
						if (this.objectId.equals(topLevelDoc.getObjectId())) {
							((CDocument) this).canNotCompleteWfErrorMsg = errMsg;
							return false;
						} else {
							topLevelDoc.canNotCompleteWfErrorMsg = errMsg;
							return false;
						}
					} else if (getIsTranslationFlag() && !componentAsBaseObject.getIsTranslationFlag()) {
						if (this.objectId.equals(topLevelDoc.getObjectId())) {
							String errMsg = "This translated document can not be promoted to FINAL: it contains at least one non tanslated XML component ("
									+ componentAsBaseObject.getObjectName() + ")";
							SessionLog.log(errMsg, -2, this.session, getClass().getName());
							((CDocument) this).canNotCompleteWfErrorMsg = errMsg;
							return false;
						} else {
							String errMsg = "This document can not be promoted to FINAL: it contains at least one translated XML component which has a non translated XML component ("
									+ componentAsBaseObject.getObjectName() + ")";
							SessionLog.log(errMsg, -2, this.session, getClass().getName());
							topLevelDoc.canNotCompleteWfErrorMsg = errMsg;
							return false;
						}
					}
				}

				SessionLog.log("internalPromote() to " + toState + " - recursive call to internalPromote() on "
						+ componentAsBaseObject.getObjectName() + " which is a component of " + getObjectName(),
						2, this.session, getClass().getName());

				componentAsBaseObject.reboundParents = this.reboundParents;
				if (!componentAsBaseObject.internalPromote(toState, promotableChronicleIds, topLevelDoc,
						topLevelDocsLanguageCode)) {
					// this component can not be promoted
					return false;
				}

				// if the content update date of the component
				// is later, we update the date of the parent
				if (componentAsBaseObject.getContentUpdateDate() != null) {
					if (toState.equals("IR")) {
						if (componentAsBaseObject.getContentUpdateDate().after(getContentUpdateDate())) {
							setContentUpdateDate(componentAsBaseObject.getContentUpdateDate());
							this.document.save();
						}
					}
				}

				if ("IR".equals(toState)) {
					IDfContainment containment = (IDfContainment) this.session.getObject(new DfId(containmentObjectId));
					containment.setString("version_label", componentAsBaseObject
							.getImplicitVersionLabel());
					containment.save();
				}
			}
			SessionLog.log("internalPromote() to " + toState + " - Finished processing child objects of this parent: "
					+ getObjectName(), 2, this.session, getClass().getName());

			// if this is a non-XML object that can not be thumbnailed (image or
			// text)
			// we need to make sure that its langauge is the same as the one of
			// the topLevelDoc
			// but only when we promote to IR
			if (!(this instanceof CDocument) && "IR".equals(toState)
					&& !getIsThumbnailable() && getImplicitVersionLabel().startsWith("1.") && !"xpr".equals(getContentType())) {
				this.document.setString("language_code", topLevelDocsLanguageCode);
				EventLog.insert(this.session, getChronicleId(), getObjectId(), getObjectName(),
						getImplicitVersionLabel(), "OBJPROPRTUPD", "Language set to "
								+ ConcentraUtils.getNiceLanguage(topLevelDocsLanguageCode) + " on component during promote to IR",
						null, null);
			}

			// Finished recursing so mark and save this level
			this.document.mark(toState);
			this.document.setString("lifecycle_state", toState);
			setLifecycleStateUpdateDate(new Date());
			setLifecycleStateUpdateUser(this.session.getLoginUserName());
			this.document.save();
			SessionLog.log("internalPromote() to " + toState + ". Changed state to " + toState + " of object: "
					+ getObjectName() + " with ID: <" + getObjectId() + ">", 2, this.session, getClass()
					.getName());
			// Log the event
			if ("IR".equals(toState)) {
				EventLog.insert(this.session, getChronicleId(), getObjectId(), getObjectName(),
						getImplicitVersionLabel(), "OBJPRMTIR",
						"Version promoted to In Review", null, null);
			} else {
				removeFromLtPendingList();
				EventLog.insert(this.session, getChronicleId(), getObjectId(), getObjectName(),
						getImplicitVersionLabel(), "OBJPRMTFINAL", "Version promoted to FINAL",
						null, null);
			}
			if (previousVersion) {
				// get object "belonging to the previousVersionObjectId"
				IDfDocument idfDocumentPreviousVersion = (IDfDocument) DocbaseUtils
						.getObjectByQualification(
								this.session,
								" c_base_object (ALL) where r_object_id = '" + dqlLiteral(previousVersionObjectId) + "' ",
								"Query to get the previous ... version of the current doc");
				String previousVersionImplicitLabel = "";
				if (idfDocumentPreviousVersion == null) {
					String errMsg = "Application error in promoteToIR() - failed to find previous " + toState
							+ " version with id: <" + previousVersionObjectId + " - cannot complete rebinding for object: <"
							+ this.document.getObjectId().getId() + ">";
					throw new DmRepositoryException(SessionLog.log(errMsg, -2, this.session, getClass()
							.getName()));
				} else {
					previousVersionImplicitLabel = idfDocumentPreviousVersion.getImplicitVersionLabel();
				}
				SessionLog.log("promoteTo" + toState + ": previousVersionImplicitLabel: "
						+ previousVersionImplicitLabel, 2, this.session, getClass().getName());
				applyRebindingRules(toState, previousVersionImplicitLabel, promotableChronicleIds);
				fetch(null);
			} else {
				SessionLog.log("internalPromote() to " + toState + " - there are no previous " + toState
						+ " versions of this object", 2, this.session, getClass().getName());
			}

			// promotion happens successfully -> changes owner and acl
			String cmgAdministrator = this.cmgBean.getOwnerName();
			assignACL(toState);
			if ("IR".equals(toState)) {
				// Only assign owner if relating to IR.
				this.document.setOwnerName(cmgAdministrator);
			}
			this.document.save();
		} catch (Exception e) {
			throw new DmRepositoryException(SessionLog.log("Failed in internalPromote()" + e.getMessage(),
					-2, this.session, getClass().getName()));
		} finally {
			DocbaseUtils.closeCollection(results);
		}
		return true;
	}

	/**
	 * Renders a value for use inside a quoted DQL string literal.
	 */
	private static String dqlLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

}
