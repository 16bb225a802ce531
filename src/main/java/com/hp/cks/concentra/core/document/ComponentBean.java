/*
 * Builds a bean that describes either a whole document or one component inside its
 * virtual-document tree, using repository query rows or a CBaseObject as the source. The main
 * constructor copies the columns and works out the display and permission flags: lock state, copy
 * status, thumbnail support, translate-by-default, removability and image-format display. The
 * recursive constructor reads a flat, ordered result set and uses each row's link count to decide
 * how many of the following rows are its sub-components. It adds every bean to a shared vector in
 * pre-order and marks repeated chronicle ids through a shared set. The other methods format image
 * size, resolution and language names, remove this object from translation request extensions, and
 * add this bean's fields as one column of a shared dump table.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.ltRequest.RequestExtBean;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.ImageUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class ComponentBean {

	/**
	 * Comma-separated list that is searched with indexOf on the whole string, so any content type
	 * found as a substring makes a component not translate by default; for example, "swf" is found
	 * at index 0.
	 */
	public static final String RICH_MEDIA_COMPONENT_TYPES = "swf,flash,flv";

	private String objectId = null;
	private String wfId = null;
	/**
	 * For the root document this holds the document's own object id, and for a component it holds
	 * the parent bean's id. The lock log uses this to choose between "Document" and "Component".
	 */
	private String parentId = null;
	private String setFilePath = null;
	
	private String objectName = null;
	private String ownerName = null;
	private String contentType = null;
	private String category = null;
	private String objectType = null;
	private	String objectSize = null;
	private	String fileSize = null;
	/**
	 * The CBaseObject constructor sets this to 0, and the recursive constructor gives each child
	 * its parent's depth plus one. canRemove is true only at depth 1.
	 */
	private int vDocDepth = 0;
	
	private boolean doLtRequestFlag = false;
	/**
	 * True when this component's colId appears in the parent's pending component col ids.
	 */
	private boolean isTemporaryBinding = false;
	/**
	 * Set from i_has_folder, and only for components that have a parent. For a root document it
	 * stays false.
	 */
	private boolean isLatestFlag = false;
	private boolean isTranslationFlag = false;
	
	private boolean isCopy = false;
	private String colId = null;
	private String fullTitle = null;
	private String shortTitle = null;
	private Vector colInfos = null;
	private String newObjectId = null;
	private String lifecycleState = null;
	private String disclosureLevel = null;
	private String contentVersion = null;
	private boolean contentValidFlag;
	private int shareComponent = 0;
	private String newBinding = "";
	private String dmrContainmentType = "";
	private String dmrContainmentDesc = "";
	private boolean processComponent;
	private String languageCode = "";
	private String regionsList = "";
	private String[] regions;
	private String implicitVersionLabel = "";
	private String symbolicLabel = null;
	/**
	 * After a successful row or CBaseObject construction this is never null and is sorted in
	 * ascending natural string order.
	 */
	private String[] versionLabels; //original versions label.
	
	/**
	 * True when an earlier bean built over the same shared chronicle id set already had this
	 * chronicle id.
	 */
	private boolean isDuplicate = false;
	/**
	 * Only the setters change these two fields. No constructor shown here sets them.
	 */
	private boolean isFirstDuplicateWithSameParent = true;
	private int nbInstancesWithSameParent = 1;
	private boolean isDoc;
	private boolean canRemove = false, canEdit = false, canEditTitle = false, canUpdateDL = false;
	private String performerUser = null;
	private String chronicleId = "";
	
	private String typeLink = "";
	private String state = "";
	
	private String[] pendingComponents;
	
	private boolean isThumbnailable = false;
	private boolean isTranslateByDefault = false;
	/**
	 * True when the lock owner column is non-null and non-empty.
	 */
	private boolean isLocked = false;
	private Date	contentUpdateDate;
	private boolean cleanContentFlag = false;
	private String[] languageCodes;
	
	// Entity for multiple title.
	private Vector languageTitlePairs;
	
	private String cmgId = "";
	private String cmgName = "";
	private String cmgAcronym = "";
	/**
	 * For a root document this is true only when both pixel dimensions are non-zero and no wrapped
	 * component format is set. For a component it is true when the content type can be previewed.
	 */
	private boolean canDisplayFormat;
	private String imageFormat = "";
	private String master = "";
	
	/**
	 * getImageSize treats -1 in either dimension as invalid and treats 0 in both as unknown.
	 */
	private int pixelHeight, pixelWidth;
	private	int dpiResolution;
	
	private String background = "";
	private String orientation = "";
	
	private boolean sameRegions;
	private boolean hasEditPermission;
	private String originalFilename = "";
	
	private Vector renditions;
	
	private Vector instances;
	private String firstLevelParentType = "";

	public ComponentBean() {
		
	}
	
	/*
	 * Create static component for Document.
	 */
	public ComponentBean(String objectId, String wfId, ComponentBean parent, String objectName, 
			String ownerName, String contentType, String category, String objectType, 
			double objSize, int fSize, int vDocDepth, boolean doLtRequestFlag, boolean isTranslationFlag, 
			String sourceId, String colId, String lifecycleState, 
			boolean contentValidFlag, String languageCode, String regionStr, 
			String verLabels, String chronicleId, String locker, Date contentUpdateDate, String cmgId, 
			int pixHeight, int pixWidth, int resolution, String originalFilename, String wrappedCompFormat, 
			String[] parentPendColIds, boolean iHasFolder, String userName) {
		
		// Copies the raw column values and derives every computed flag. Several derived fields are
		// assigned again further down (setFilePath, regions, versionLabels, isCopy), so the last
		// assignment in this body decides each one.
		this.objectId = objectId;
		this.wfId = wfId;
		this.setFilePath = setFilePath;
		this.objectName = objectName;
		this.ownerName = ownerName;
		this.contentType = contentType;
		this.category = category;
		this.objectType = objectType;
		this.objectSize = StringOps.formatContentSize(objSize);
		this.fileSize = Integer.toString(fSize);
		this.vDocDepth = vDocDepth;
		this.doLtRequestFlag = doLtRequestFlag;
		this.isTranslationFlag = isTranslationFlag;
		this.isCopy = isCopy;
		this.colId = colId;
		this.lifecycleState = lifecycleState;
		this.contentValidFlag = contentValidFlag;
		this.languageCode = languageCode;
		this.regions = regions;
		this.versionLabels = versionLabels;
		
		this.chronicleId = chronicleId;
		//if a user holds a lock on an object, then the username will appear in the attribute r_lock_owner
		if (locker != null && locker.length() > 0) {
			this.isLocked = true;
		}
		this.contentUpdateDate = contentUpdateDate;
		this.cmgId = cmgId;
		this.originalFilename = originalFilename;
		// the file path is taken from the original filename
		this.setFilePath = originalFilename;
		
		// isThumbnailable must be computed before the parent branch and before
		// isTranslateByDefault, because both of them read it.
		isThumbnailable = ImageUtils.CanPreviewMedia(contentType);
		
		// A null parent marks the root document, which then reports itself as its own parent.
		if (parent == null) {
			this.symbolicLabel = "";
			this.parentId = objectId;
			
			//only an unwrapped document with a known pixel size exposes its image format data
			if (pixHeight == 0 || pixWidth == 0 || (wrappedCompFormat != null && wrappedCompFormat.length() != 0)) {
				//keep the default image values
			} else {
				// Example: an 800x600 image with an empty wrappedCompFormat reaches this branch
				// and exposes format, resolution and size. A 0 height, or any wrapped format,
				// leaves all five image fields at their defaults of false, "" and 0.
				canDisplayFormat = true;
				imageFormat = contentType;
				dpiResolution = resolution;
				pixelHeight = pixHeight;
				pixelWidth = pixWidth;
			}
		} else {
			// Components always keep their pixel and dpi values, whether or not canDisplayFormat
			// becomes true.
			this.parentId = parent.getObjectId();
			pixelHeight = pixHeight;
			pixelWidth = pixWidth;
			dpiResolution = resolution;
			
			if (isThumbnailable) {
				canDisplayFormat = true;
				imageFormat = contentType;
				
			}
			
			this.isLatestFlag = iHasFolder;
			// A null or empty pending list leaves isTemporaryBinding false without searching.
			if (parentPendColIds != null && parentPendColIds.length > 0) {
				this.isTemporaryBinding = StringOps.inArray(parentPendColIds, colId);
			}
			
		}
		// Removal is allowed only for a direct child (depth 1) in the WIP state whose parent is
		// owned by the logged-in user and whose parent category is shorter than two characters.
		// For example, a WIP component at depth 2 gets false.
		this.canRemove = vDocDepth == 1 
			&& "WIP".equals(lifecycleState)
			&& parent != null
			&& parent.ownerName.equals(userName)
			&& parent.category.length() < 2;
		//check to see if the component can be translated by default
		this.isTranslateByDefault = (!isThumbnailable) && (!"xpr".equals(contentType)) && (RICH_MEDIA_COMPONENT_TYPES.indexOf(contentType) <= -1);

		// A null or empty regionStr leaves regions untouched. Otherwise "AMS,EMEA" becomes a
		// two-element array.
		if (regionStr != null && regionStr.length() > 0)
			this.regions = regionStr.split(",");
		// A translation is never treated as a copy. Otherwise it is a copy only when sourceId is
		// present and is not the sixteen-zero id.
		this.isCopy = !isTranslationFlag
					&& sourceId != null 
					&& (!sourceId.equals("0000000000000000"));
		// A null label string gives a null array. The constructors that call this one reject that
		// case and throw.
		this.versionLabels = verLabels != null ? verLabels.split(","): null;
	}

	public ComponentBean(ConcentraSession session, IDfCollection results,
			ComponentBean parent, int vDocDepth, String[] parPendColIds)
			throws DfException, DmRepositoryException {
		// Reads every column from the collection's current row before anything else. The caller
		// must position the cursor on the component's row first. r_content_size is read twice,
		// once as a double for the formatted size and once as an int for fileSize. Repeating
		// attributes such as regions and r_version_label arrive joined with commas.
		this(results.getString("r_object_id"), results.getString("wf_id"),
				parent, results.getString("object_name"), results
						.getString("owner_name"), results
						.getString("a_content_type"), results
						.getString("a_category"), results
						.getString("r_object_type"), results
						.getDouble("r_content_size"), results
						.getInt("r_content_size"), vDocDepth, results
						.getBoolean("do_lt_request_flag"), results
						.getBoolean("is_translation_flag"), results
						.getString("source_id"), results.getString("col_id"),
				results.getString("lifecycle_state"), results.getBoolean("content_valid_flag"), 
				results.getString("language_code"), results.getAllRepeatingStrings("regions", ","),
				results.getAllRepeatingStrings("r_version_label", ","), results
						.getString("i_chronicle_id"), results.getString("r_lock_owner"), 
						results.getTime("content_update_date").getDate(), results.getString("cmg_id"),
				results.getInt("pixel_height"), results.getInt("pixel_width"), results.getInt("dpi_resolution"),
				results.getString("original_filename"), results.getString("wrapped_component_format"),
				parPendColIds, results.getBoolean("i_has_folder"), session
						.getLoginUserName());
		
		// The collection is still on the same row, so this lock owner matches the one the
		// delegated constructor used to set isLocked.
		String locker = results.getString("r_lock_owner");
		if (isLocked) {
			SessionLog.log((parentId.equals(objectId) ? "Document " : "Component ")+objectName+" is locked by "+locker, -1, session, getClass().getName());
		}
		
		// A component without version labels cannot be built. The message is logged and then
		// thrown as a DmRepositoryException.
		if(this.versionLabels == null){
			throw new DmRepositoryException(SessionLog.log("NO r_version_lavel for  "+ objectId
					+" of " +parentId, -2, session, getClass().getName()));
		}

		// Sorts in place in natural String order, so labels {"CURRENT","1.0"} become
		// {"1.0","CURRENT"}, because digits sort before uppercase letters.
		Arrays.sort(versionLabels, new Comparator<String>(){

			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		
		});
		
		// An xml object of type c_base_object must have the original filename "INLINE". Any other
		// filename, including null, makes construction fail.
		if ("c_base_object".equals(objectType) && "xml".equals(contentType) && !"INLINE".equals(originalFilename))
			throw new DmRepositoryException(SessionLog.log("The subComponent "+ objectId
					+" of " +parentId+ " is an INLINE chunk that does not have it's original filename set correctly ", -2, session, getClass().getName()));
	}
	
	public ComponentBean( ConcentraSession session, CBaseObject doc )
		throws DfException, DmRepositoryException{
		
		// Passes a null parent and depth 0, so the bean always takes the root-document path:
		// parentId equals objectId, canRemove is false and the image-format rule for unwrapped
		// documents applies.
		this(doc.getObjectId(), doc.getWfId(), null,
				doc.getObjectName(), doc.getOwnerName(), 
				doc.getContentType(), doc.getCategory(), doc.getObjectType(),
				doc.document.getDouble("r_content_size"), doc.document.getInt("r_content_size"), 0, 
				doc.document.getBoolean("do_lt_request_flag"),
				doc.document.getBoolean("is_translation_flag"),
				doc.getSourceId(), doc.getColId(), doc.getLifecycleState(), 
				doc.getContentValidFlag(), doc.getLanguageCode(), doc.document.getString("regions"),
				doc.document.getAllRepeatingStrings("r_version_label", ","), doc.getChronicleId(),
				doc.getLockOwner(), doc.getContentUpdateDate(), doc.getCmgId(), doc.getPixelHeight(),
				doc.getPixelWidth(), doc.getDpiResolution(), doc.getOriginalFileName(), 
				doc.getWrappedComponentFormat(), doc.getPendingComponentColIds(),
				doc.document.getBoolean("i_has_folder"), session.getLoginUserName());
		
		// Applies the same lock logging, label check, sort and INLINE filename rule as the
		// row-based constructor, using values read from the CBaseObject.
		if (isLocked) {
			SessionLog.log((parentId.equals(objectId) ? "Document " : "Component ")+objectName+" is locked by "+doc.getLockOwner(), -1, session, getClass().getName());
		}
		
		if(this.versionLabels == null){
			throw new DmRepositoryException(SessionLog.log("NO r_version_lavel for  "+ objectId
					+" of " +parentId, -2, session, getClass().getName()));
		}

		Arrays.sort(versionLabels, new Comparator<String>(){

			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		
		});
		
		if ("c_base_object".equals(objectType) && "xml".equals(contentType) && !"INLINE".equals(originalFilename))
			throw new DmRepositoryException(SessionLog.log("The subComponent "+ objectId
					+" of " +parentId+ " is an INLINE chunk that does not have it's original filename set correctly ", -2, session, getClass().getName()));
	}

	// Builds this component and, recursively, its sub-components from the following result set rows.
	public ComponentBean(ConcentraSession session, int linkCnt, int vDocDepth,
			ComponentBean parent, IDfCollection results,
			Vector<ComponentBean> allComponents,
			HashSet<String> chronicleIdsInDoc, String[] parentPendColIds)
			throws DfException, DmRepositoryException {

		// Builds this bean from the current row first, so the duplicate flag and the child loop
		// below see its chronicleId and objectId.
		this(session, results, parent, vDocDepth, parentPendColIds);

		// The check runs before the add, so the first bean with a given chronicle id gets false
		// and every later one in the same tree gets true.
		isDuplicate = chronicleIdsInDoc.contains(chronicleId);
		chronicleIdsInDoc.add(chronicleId);

		// Adding itself before reading any child rows gives allComponents a pre-order: each parent
		// comes before all of its descendants.
		allComponents.add(this); // add the component to the list

		/*
		 * build the subTree for this component, flagging duplicates and
		 * reading only as many lines from the resultSet as there are links
		 */
		String pendColIds = results.getAllRepeatingStrings(
				"pending_component_col_ids", ",");
		// These ids come from this component's own row and become the pending list that each child
		// checks its colId against. They must be read before results.next() moves the cursor off
		// this row.
		parentPendColIds = pendColIds != null ? pendColIds.split(",") : null;
		// The pre-decrement runs first and short-circuits, so at most linkCnt rows are consumed.
		// For example, linkCnt 2 reads two rows and then stops at -1 without calling next. Each
		// child constructor consumes its whole subtree before this loop reads the next row.
		while (--linkCnt >= 0 && results.next()) {
			int nextLink = results.getInt("r_link_cnt");
			// A child row with r_link_cnt 3 passes 2, so that child's own loop reads at most two
			// rows for its sub-components.
			--nextLink;
			
			// The new bean is not kept here. It registers itself in allComponents and uses this
			// bean as its parent.
			new ComponentBean(session, nextLink, vDocDepth + 1, this, results, allComponents, chronicleIdsInDoc, parentPendColIds);
		}
		// A normal finish leaves linkCnt at -1. A value of 0 or more means the result set ran out
		// early; for example, linkCnt 3 with only one following row logs a count of 1.
		if (linkCnt >= 0) {	
			SessionLog.log("Components do not match link count ("+linkCnt+") for object ID = "+objectId, 
					2, session, getClass().getName());
		}
	}
	
	public String getObjectId() {
		return this.objectId;
	}
	
	public void setObjectId(String objectIdIn) {
		this.objectId = objectIdIn;
	}
	
	public String getOwnerName() {
		return this.ownerName;
	}
	
	public void setOwnerName(String ownerNameIn) {
		this.ownerName = ownerNameIn;
	}
	public String getChronicleId() {
		return this.chronicleId;
	}
	
	public void setChronicleId(String chronicleIdIn) {
		this.chronicleId = chronicleIdIn;
	}
	
	public String getWfId() {
		return wfId;
	}
	public void setWfId(String wfId) {
		this.wfId = wfId;
	}
	public String getDmrContainmentType() {
		return this.dmrContainmentType;
	}
	
	public void setDmrContainmentType(String dmrContainmentTypeIn) {
		this.dmrContainmentType = dmrContainmentTypeIn;
	}
	
	public String getDmrContainmentDesc() {
		return this.dmrContainmentDesc;
	}
	
	public void setDmrContainmentDesc(String dmrContainmentDescIn) {
		this.dmrContainmentDesc = dmrContainmentDescIn;
	}
	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	
	public String getObjectSize() {
		return this.objectSize;
	}
	
	public void setObjectSize(String objectSizeIn) {
		this.objectSize = objectSizeIn;
	}
	
	public String getParentId() {
		return this.parentId;
	}
	
	public void setParentId(String parentIdIn) {
		this.parentId = parentIdIn;
	}
	
	public String getNewObjectId() {
		return this.newObjectId;
	}
	
	public void setNewObjectId(String newObjectIdIn) {
		this.newObjectId = newObjectIdIn;
	}	
	
	public String getSetFilePath() {
		return this.setFilePath;
	}
	
	public void setSetFilePath(String setFilePathIn) { 
		this.setFilePath = setFilePathIn;
	}
	
	public String getObjectName() {
		return this.objectName;
	}
	
	public void setObjectName(String objectNameIn) {
		this.objectName = objectNameIn;
	}	
	
	public String getColId() {
		return colId;
	}

	public void setColId(String colId) {
		this.colId = colId;
	}
	
	public String getDisclosureLevel() {
		return this.disclosureLevel;
	}
	
	public void setDisclosureLevel(String disclosureLevelIn) {
		this.disclosureLevel = disclosureLevelIn;
	}
	
	public String getContentVersion() {
		return this.contentVersion;
	}
	
	public void setContentVersion(String contentVersionIn) {
		this.contentVersion = contentVersionIn;
	}
	
	public boolean getContentValidFlag() {
		return this.contentValidFlag;
	}
	
	public void setContentValidFlag(boolean contentValidFlagIn) {
		this.contentValidFlag = contentValidFlagIn;
	}
	
	public String getFullTitle() {
		return this.fullTitle;
	}
	
	public void setFullTitle(String fullTitleIn) {
		this.fullTitle = fullTitleIn;
	}
	
	public String getShortTitle() {
		return this.shortTitle;
	}
	
	public void setShortTitle(String shortTitleIn) {
		this.shortTitle = shortTitleIn;
	}

	
	public boolean getDoLtRequestFlag(){
		return this.doLtRequestFlag;
	}
	
	public void setDoLtRequestFlag(boolean doLtRequestFlag) {
		this.doLtRequestFlag = doLtRequestFlag;
	}	
	
	public boolean getIsTranslationFlag(){
		return this.isTranslationFlag;
	}
	
	public void setIsTranslationFlag(boolean isTranslationFlagIn) {
		this.isTranslationFlag = isTranslationFlagIn;
	}

	public boolean getIsCopy(){
		return this.isCopy;
	}
	
	public void setIsCopy(boolean isCopyIn) {
		this.isCopy = isCopyIn;
	}
	
	public String getContentType() {
		return this.contentType;
	}
	
	public void setContentType(String contentTypeIn) {
		this.contentType = contentTypeIn;
	}
	
	public String getCategory() {
		return this.category;
	}
	
	public void setCategory(String categoryIn) {
		this.category = categoryIn;
	}
	
	public String getObjectType() {
		return this.objectType;
	}
	
	public void setObjectType(String objectTypeIn) {
		this.objectType = objectTypeIn;
	}
		
	public int getVDocDepth() {
		return this.vDocDepth;
	}
	
	public void setVDocDepth(int vDocDepthIn) {
		this.vDocDepth = vDocDepthIn;
	}
	
	public String[] getVersionLabels() {
		return this.versionLabels;
	}
	
	public boolean getCanRemove() {
		return this.canRemove;
	}
	
	public void setCanRemove(boolean canRemoveIn) {
		this.canRemove = canRemoveIn;
	}

	public boolean getCanEdit() {
		return this.canEdit;
	}
	
	public void setCanEdit(boolean canEditIn) {
		this.canEdit = canEditIn;
	}
	
	public boolean getCanEditTitle() {
		return this.canEditTitle;
	}
	
	public void setCanEditTitle(boolean canEditTitleIn) {
		this.canEditTitle = canEditTitleIn;
	}
	
	public boolean getProcessComponent() {
		return this.processComponent;
	}
	
	public void setProcessComponent(boolean processComponentIn) {
		this.processComponent = processComponentIn;
	}
	
	public String getSymbolicLabel() {
		return this.symbolicLabel;
	}
	
	public void setSymbolicLabel(String symbolicLabelIn) {
		this.symbolicLabel = symbolicLabelIn;
	}
	
	public Vector getColInfos() {
		return this.colInfos;
	}
	
	public void setColInfos(Vector colInfosIn) {
		this.colInfos = colInfosIn;
	}
	
	public int getShareComponent() {
	    	return this.shareComponent;
	}
	
	public void setShareComponent(int shareComponentIn) {
		this.shareComponent = shareComponentIn;
	}
	
	public String getLifecycleState() {
		return this.lifecycleState;
	}

	
	public void setLifecycleState(String lifecycleState) {
		this.lifecycleState = lifecycleState;
	}
		
	public String getNewBinding() {
		return this.newBinding;
	}
	
	public void setNewBinding(String newBindingIn) {
		this.newBinding = newBindingIn;
	}		

	public String getLanguageCode() {
		return this.languageCode;
	}

	public void setLanguageCode(String languageCodeIn) {
		this.languageCode = languageCodeIn;
	}
	
	public String getNiceLanguage() throws DmRepositoryException {
		// Converts the stored code through ConcentraUtils. A DmRepositoryException from that
		// lookup is passed through to the caller.
		return ConcentraUtils.getNiceLanguage(this.languageCode);		
	}

	public String getRegionsList() {
		return regionsList;
	}

	public void setRegionsList(String regionsList) {
		this.regionsList = regionsList;
	}

	public String[] getRegions() {
		return regions;
	}

	public void setRegions(String[] regions) {
		this.regions = regions;
	}

	public boolean getIsTemporaryBinding(){
		return this.isTemporaryBinding;
	}
	
	public void setIsTemporaryBinding(boolean isTemporaryBinding) {
		this.isTemporaryBinding = isTemporaryBinding;
	}
	
	public String getPerformerUser() {
		return performerUser;
	}

	public void setPerformerUser(String performerUser) {
		this.performerUser = performerUser;
	}

	public boolean getIsDuplicate(){
		return this.isDuplicate;
	}
	
	public void setIsDuplicate(boolean isDuplicate) {
		this.isDuplicate = isDuplicate;
	}
	
	public boolean getIsFirstDuplicateWithSameParent(){
		return this.isFirstDuplicateWithSameParent;
	}
	
	public void setIsFirstDuplicateWithSameParent(boolean isFirstDuplicateWithSameParent) {
		this.isFirstDuplicateWithSameParent = isFirstDuplicateWithSameParent;
	}
	
	public boolean getIsDoc(){
		return this.isDoc;
	}
	
	public void setIsDoc(boolean isDoc) {
		this.isDoc = isDoc;
	}
	
	public boolean getIsLatestFlag() {
		return this.isLatestFlag;
	}
	
	public void setIsLatestFlag(boolean isLatestFlagIn) {
		this.isLatestFlag = isLatestFlagIn;
	}
	
	public int getNbInstancesWithSameParent() {
		return nbInstancesWithSameParent;
	}

	public void setNbInstancesWithSameParent(int nbInstancesWithSameParent) {
		this.nbInstancesWithSameParent = nbInstancesWithSameParent;
	}
	
	public String getImplicitVersionLabel() {
		return this.implicitVersionLabel;
	}
	
	public boolean isLocked(){
		return isLocked;
	}
	
	public void setImplicitVersionLabel(String implicitVersionLabelIn) {
		this.implicitVersionLabel = implicitVersionLabelIn;
	}

	public String getTypeLink() {
		return this.typeLink;
	}
	
	public void setTypeLink(String typeLinkIn) {
		this.typeLink = typeLinkIn;
	}
	
	public String getState() {
		return this.state;
	}
	
	public void setState(String stateIn) {
		this.state = stateIn;
	}
	
	public String getOriginalFilename() {
		return this.originalFilename;
	}
	
	public void setOriginalFilename(String originalFilenameIn) {
		this.originalFilename = originalFilenameIn;
	}
	
	public String[] getPendingComponents() {
		return pendingComponents;
	}

	public void setPendingComponents(String[] pendingComponents) {
		this.pendingComponents = pendingComponents;
	}
	
	public boolean getIsThumbnailable(){
		return this.isThumbnailable;
	}
	
	public void setIsThumbnailable(boolean isThumbnailableIn) {
		this.isThumbnailable = isThumbnailableIn;
	}
	
	public boolean getIsTranslateByDefault(){
		return this.isTranslateByDefault;
	}
	
	public void setIsTranslateByDefault(boolean isTranslateByDefault) {
		this.isTranslateByDefault = isTranslateByDefault;
	}

	public Date getContentUpdateDate() {
		return contentUpdateDate;
	}
	public void setContentUpdateDate(Date updateDate) {
		this.contentUpdateDate = updateDate;
	}
	
	public String getContentUpdateDateForThumbNail() {
		// The pattern uses hh, a 12-hour hour field, so an update at 14:05:09 produces "020509"
		// for the time part.
		SimpleDateFormat dtFmt = new SimpleDateFormat("yyyyMMdd-hhmmss");
		return dtFmt.format(contentUpdateDate);
	}
	public boolean getCleanContentFlag(){
		return this.cleanContentFlag;
	}
	
	public void setCleanContentFlag(boolean cleanContentFlag) {
		this.cleanContentFlag = cleanContentFlag;
	}

	public String[] getLanguageCodes() {
		return languageCodes;
	}

	public void setLanguageCodes(String[] languageCodes) {
		this.languageCodes = languageCodes;
	}
	
	/**
	 * Returns the display names of the language codes of this component.
	 * 
	 * @throws DmRepositoryException
	 * @throws DfException
	 */
	public synchronized String[] getNiceLanguages() throws DmRepositoryException, DfException {
		Vector niceLanguages = new Vector ();
		
		// languageCodes must have been set through setLanguageCodes before this call, because the
		// loop reads its length. The result keeps the same order as the codes.
		for (int i = 0; i < getLanguageCodes().length; i++) {
			String code = getLanguageCodes()[i];
			String label = ConcentraUtils.getNiceLanguage(code);
			niceLanguages.add(label);
		}
		
		return StringOps.vectorToStringArray(niceLanguages);
	}

	public Vector getLanguageTitlePairs() {
		return languageTitlePairs;
	}

	public void setLanguageTitlePairs(Vector languageTitlePairs) {
		this.languageTitlePairs = languageTitlePairs;
	}
	
	public boolean getHasMultipleTitles(){
		// True only for two or more pairs. A null or single-entry list gives false.
		return this.getLanguageTitlePairs() != null && this.getLanguageTitlePairs().size() > 1;
	}
	
	public String getCmgId(){
		return this.cmgId;
	}
	
	public void setCmgId(String cmgIdIn) {
		this.cmgId = cmgIdIn;
	}
	
	public String getCmgAcronym(){
		return this.cmgAcronym;
	}
	
	public void setCmgAcronym(String cmgAcronymIn) {
		this.cmgAcronym = cmgAcronymIn;
	}

	public String getCmgName(){
		return this.cmgName;
	}
	
	public void setCmgName(String cmgNameIn) {
		this.cmgName = cmgNameIn;
	}
	
	public String getImageFormat(){
		return this.imageFormat;
	}
	
	public void setImageFormat(String imgFrmt) {
		this.imageFormat = imgFrmt;
	}
	
	public String getImageSize() {
		String res = "";
		
		// A -1 in either dimension takes priority over everything else and returns "Invalid size".
		if ((getPixelWidth() == -1) || (getPixelHeight() == -1)) {
			return "Invalid size";
		}
		
		// If either dimension is positive, both are printed. For example, 800 and 0 give "800w x
		// 0h", while 0 and 0 give "".
		if ((getPixelWidth() > 0) || (getPixelHeight() > 0)) {
			res = getPixelWidth()+"w x "+getPixelHeight()+"h";
		}
		
		return res;
	}
	
	public String getImageResolution() {
		String res = "";
		// -1 returns "Invalid resolution". Values of 0 and 1 give "", and 300 gives "300dpi".
		if (getDpiResolution() == -1) {
			return "Invalid resolution";
		}
		
		if (getDpiResolution() > 1) {
			res = getDpiResolution()+ "dpi";
		}
		
		return res;
	}
	public String getMaster() {
		return this.master;
	}
	
	public void setMaster(String master) {
		this.master = master;
	}
	
	public boolean getCanDisplayFormat(){
		return this.canDisplayFormat;
	}
	
	public void setCanDisplayFormat(boolean canDisplayFormatIn) {
		this.canDisplayFormat = canDisplayFormatIn;
	}
	
	public int getPixelHeight() {
		return pixelHeight;
	}

	public void setPixelHeight(int pixelHeight) {
		this.pixelHeight = pixelHeight;
	}

	public int getPixelWidth() {
		return pixelWidth;
	}

	public void setPixelWidth(int pixelWidth) {
		this.pixelWidth = pixelWidth;
	}

	public int getDpiResolution() {
		return dpiResolution;
	}

	public void setDpiResolution(int dpiResolution) {
		this.dpiResolution = dpiResolution;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public boolean getSameRegions(){
		return this.sameRegions;
	}
	
	public void setSameRegions(boolean sameRegions){
		this.sameRegions = sameRegions;
	}
	
	public boolean getHasEditPermission(){
		return this.hasEditPermission;
	}
	
	public void setHasEditPermission(boolean hasEditPermission){
		this.hasEditPermission = hasEditPermission;
	}
	
	public boolean getCanUpdateDL() {
		return canUpdateDL;
	}

	public void setCanUpdateDL(boolean canUpdateDL) {
		this.canUpdateDL = canUpdateDL;
	}

	public Vector getRenditions() {
		return renditions;
	}

	public void setRenditions(Vector renditions) {
		this.renditions = renditions;
	}
	
	public boolean getHasMoreThanOneRendition() {
		// True only when the list holds two or more renditions.
		if ((renditions == null) || (renditions.size() == 0) || (renditions.size() == 1)) {
			return false;
		} else {
			return true;
		}
	}
	
	public int geRenditionCount() {
		// A list that was never set counts as zero renditions.
		if (renditions == null) {
			return 0;
		} else {
			return renditions.size();
		}
	}

	public Vector getInstances() {
		return instances;
	}

	public void setInstances(Vector instances) {
		this.instances = instances;
	}
	
	public String getFirstLevelParentType() {
		return firstLevelParentType;
	}

	public void setFirstLevelParentType(String firstLevelParentType) {
		this.firstLevelParentType = firstLevelParentType;
	}
	
	/*
	 * Check language version label updates.
	 * Allowed for library documents, or for the latest, non-final version
	 * whose implicit version label starts with 1.
	 */
	public synchronized boolean getCanUpdateLanguageVLabel() throws DfException, DmRepositoryException {
		// True for a library document, or for a latest version whose implicit label starts with
		// "1." and whose state is not FINAL. For example, "1.2" that is latest and in WIP gives
		// true, while "2.0" gives false. objectType and lifecycleState must be non-null, and
		// implicitVersionLabel is "" unless a setter has changed it, so in that case only the
		// library-document test can succeed.
		if (getObjectType().equals("c_library_doc") ||
						(getImplicitVersionLabel().startsWith("1.") && getIsLatestFlag() && !getLifecycleState().equals("FINAL"))) 
			return true;
		else
			return false;
	}
	
	public void removeFromLtPendingList(ConcentraSession session) throws DfException, DmRepositoryException{
		
		// Objects whose language code is EN_US are skipped. A null language code does not equal
		// EN_US, so it takes the query path.
		if ( !"EN_US".equals(getLanguageCode())) {
			String myId = getObjectId();
			// Doubles any single quote in the id before placing it inside the DQL literal. The
			// any-clause matches request extensions whose repeating pending_components contains
			// this id.
			String dql = "select r_object_id from c_lt_request_ext where any pending_components = '" +String.valueOf(myId).replace("'", "''")+"'";

			IDfCollection	queryResults = DocbaseUtils.executeQuery(session, dql, 0, "get Translation requests ext ids. ("+getClass().getName()+")");			
			RequestExtBean ext = null;
			try {
				while (queryResults.next()) {
					// Each match is loaded by id. Only extensions that load and report an object
					// are changed, and each one is saved right after this id is removed from its
					// pending list.
					ext = RequestExtBean.RequestExtBeanFactoy.constructExistingRequestExt(session, queryResults.getString("r_object_id"));
					if ((ext != null) && (ext.hasObject())) {
						ext.removePendingComponent(myId);
						ext.save("");
					}
				}
			} finally {
				// Closing in finally releases the collection even when loading or saving an
				// extension throws partway through the rows.
				if (queryResults != null) {
					queryResults.close();
				}
			}
		}
	}
	
	/**
	 * Each call adds one value cell per field to the shared map, so calling it on several beans
	 * builds one comma-separated row per field with one column per bean. For example, ids A and B
	 * give "objectId,A,B,". Overload choice follows each getter's static type.
	 */
	public void getDumpInfo(HashMap<String, StringBuffer> dumpInfo) {
		addField(dumpInfo, "objectId", getObjectId());
		addField(dumpInfo, "chronicleId", getChronicleId());
		addField(dumpInfo, "objectName", getObjectName());
		addField(dumpInfo, "colId", getColId());
		addField(dumpInfo, "implicitVersionLabel", getImplicitVersionLabel());
		addField(dumpInfo, "symbolicLabel", getSymbolicLabel());
		addField(dumpInfo, "versionLabels", getVersionLabels());
		addField(dumpInfo, "vDocDepth", getVDocDepth());
		addField(dumpInfo, "parentId", getParentId());
		addField(dumpInfo, "objectType", getObjectType());
		addField(dumpInfo, "objectSize", getObjectSize());
		addField(dumpInfo, "wfId", getWfId());
		addField(dumpInfo, "setFilePath", getSetFilePath());
		addField(dumpInfo, "ownerName", getOwnerName());
		addField(dumpInfo, "contentType", getContentType());
		addField(dumpInfo, "category", getCategory());
		addField(dumpInfo, "fileSize", getFileSize());
		addField(dumpInfo, "doLtRequestFlag", getDoLtRequestFlag());
		addField(dumpInfo, "isTemporaryBinding", getIsTemporaryBinding());
		addField(dumpInfo, "isLatestFlag", getIsLatestFlag());
		addField(dumpInfo, "isTranslationFlag", getIsTranslationFlag());
		addField(dumpInfo, "isCopy", getIsCopy());
		addField(dumpInfo, "fullTitle", getFullTitle());
		addField(dumpInfo, "shortTitle", getShortTitle());
		addField(dumpInfo, "colInfos", getColInfos());
		addField(dumpInfo, "newObjectId", getNewObjectId());
		addField(dumpInfo, "lifecycleState", getLifecycleState());
		addField(dumpInfo, "disclosureLevel", getDisclosureLevel());
		addField(dumpInfo, "contentVersion", getContentVersion());
		addField(dumpInfo, "contentValidFlag", getContentValidFlag());
		addField(dumpInfo, "shareComponent", getShareComponent());
		addField(dumpInfo, "newBinding", getNewBinding());
		addField(dumpInfo, "dmrContainmentType", getDmrContainmentType());
		addField(dumpInfo, "dmrContainmentDesc", getDmrContainmentDesc());
		addField(dumpInfo, "processComponent", getProcessComponent());
		addField(dumpInfo, "languageCode", getLanguageCode());
		addField(dumpInfo, "regionsList", getRegionsList());
		addField(dumpInfo, "regions", getRegions());
		addField(dumpInfo, "isDuplicate", getIsDuplicate());
		addField(dumpInfo, "isDoc", getIsDoc());
		addField(dumpInfo, "canRemove", getCanRemove());
		addField(dumpInfo, "canEdit", getCanEdit());
		addField(dumpInfo, "canEditTitle", getCanEditTitle());
		addField(dumpInfo, "canUpdateDL", getCanUpdateDL());
		addField(dumpInfo, "performerUser", getPerformerUser());
		addField(dumpInfo, "typeLink", getTypeLink());
		addField(dumpInfo, "state", getState());
		addField(dumpInfo, "pendingComponents", getPendingComponents());
		addField(dumpInfo, "isThumbnailable", getIsThumbnailable());
		addField(dumpInfo, "isTranslateByDefault", getIsTranslateByDefault());
		addField(dumpInfo, "isLocked", isLocked());
		addField(dumpInfo, "contentUpdateDate", getContentUpdateDate());
		addField(dumpInfo, "cleanContentFlag", getCleanContentFlag());
		addField(dumpInfo, "languageCodes", getLanguageCodes());
		addField(dumpInfo, "languageTitlePairs", getLanguageTitlePairs());
		addField(dumpInfo, "cmgId", getCmgId());
		addField(dumpInfo, "cmgName", getCmgName());
		addField(dumpInfo, "cmgAcronym", getCmgAcronym());
		addField(dumpInfo, "canDisplayFormat", getCanDisplayFormat());
		addField(dumpInfo, "imageFormat", getImageFormat());
		addField(dumpInfo, "master", getMaster());
		addField(dumpInfo, "pixelHeight", getPixelHeight());
		addField(dumpInfo, "pixelWidth", getPixelWidth());
		addField(dumpInfo, "dpiResolution", getDpiResolution());
		addField(dumpInfo, "background", getBackground());
		addField(dumpInfo, "orientation", getOrientation());
		addField(dumpInfo, "sameRegions", getSameRegions());
		addField(dumpInfo, "hasEditPermission", getHasEditPermission());
		addField(dumpInfo, "originalFilename", getOriginalFilename());
		addField(dumpInfo, "renditions", getRenditions());
		addField(dumpInfo, "instances", getInstances());
		addField(dumpInfo, "firstLevelParentType", getFirstLevelParentType());
	}

	private void addField(HashMap<String, StringBuffer> dumpInfo,
			String fieldName, Date value) {
		StringBuffer sb = getFieldSB(dumpInfo, fieldName);
		// A null date is appended as the text "null", followed by the cell separator.
		sb.append(value).append(",");
	}

	private StringBuffer getFieldSB(HashMap<String, StringBuffer> dumpInfo,
			String fieldName) {
		// The buffer for a field is created on first use with the field name as its first cell.
		// Later calls, including calls for other beans, keep appending to that same buffer.
		StringBuffer sb = dumpInfo.get(fieldName);
		if (sb == null) {
			sb = new StringBuffer(fieldName);
			sb.append(",");
			dumpInfo.put(fieldName, sb);
		}
		return sb;
	}

	private void addField(HashMap<String, StringBuffer> dumpInfo,
			String fieldName, Vector value) {
		StringBuffer sb = getFieldSB(dumpInfo, fieldName);
		
		if (value != null) {
			// Vector elements are joined with ":" inside a single cell. For example, two elements
			// X and Y give "X:Y:," and a null vector gives an empty cell.
			for(Iterator it = value.iterator(); it.hasNext();){
				sb.append(it.next().toString()).append(":");
			}
		}
		sb.append(",");
		
	}

	private void addField(HashMap<String, StringBuffer> dumpInfo,
			String fieldName, boolean value) {
		StringBuffer sb = getFieldSB(dumpInfo, fieldName);
		sb.append(value).append(",");
	}

	private void addField(HashMap<String, StringBuffer> dumpInfo,
			String fieldName, int value) {
		StringBuffer sb = getFieldSB(dumpInfo, fieldName);
		sb.append(value).append(",");
	}

	private void addField(HashMap<String, StringBuffer> dumpInfo,
			String fieldName, String[] value) {
		StringBuffer sb = getFieldSB(dumpInfo, fieldName);
		
		// Array items are joined with ":" inside a single cell. For example, {"1.0","CURRENT"}
		// gives "1.0:CURRENT:," and a null array gives just ",".
		if (value != null) {
			for(int i = 0; i < value.length; i ++){
				sb.append(value[i])
				.append(":");
			}
		}
		sb.append(",");
		
	}

	private void addField(HashMap<String, StringBuffer> dumpInfo,
			String fieldName, String value) {
		StringBuffer sb = getFieldSB(dumpInfo, fieldName);
		// StringBuffer appends a null String as the text "null", so unset fields still take up one
		// cell and the columns stay aligned.
		sb.append(value).append(",");
	}
	
}
