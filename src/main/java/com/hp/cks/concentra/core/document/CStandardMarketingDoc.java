/*
 * Wraps one stored repository object of type c_standard_marketing_doc and exposes its attributes
 * through synchronized getters and setters. Each setter reads the current value, writes only when
 * the new one differs, enforces publication-flag and FINAL-state rules, and appends a note to
 * eventLogDescription for the event log. checkValidity runs every required-property rule, sets the
 * *Missing flags that the UI getters report, and builds one message string. Publication documents
 * get numbers from the c_publication_numbers table plus a language/region suffix, and renaming
 * updates relation and name tables too. Vendor data sit in parallel repeating attributes indexed
 * by vendor position, so pubv_vendors has to be written before its companion arrays.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.common.helper.ReferenceValueBean;
import com.hp.cks.common.helper.RelationshipListBean;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CStandardMarketingDocValidator;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DateOps;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Builds on CDocument and adds publication rules, vendor data and many repeating code lists,
 * keeping the same read-compare-write pattern for every attribute.
 */
public class CStandardMarketingDoc extends CDocument {

	//member variables
	protected boolean pubMediaMissing = false;
	/**
	 * These flags start false, are switched to true by checkValidity when a matching rule fails,
	 * and are read back by the get*Missing accessors near the end of the class; nothing in this
	 * class clears them, so a flag stays set on this object once raised.
	 */
	protected boolean pubManagerMissing = false;
	protected boolean pubManagerBackupMissing = false;
	protected boolean pubControllerMissing = false;
	protected boolean pubPageSizeMissing = false;
	protected boolean inventoryScrapStatusMissing = false;
	protected boolean pubPageCountMissing = false;
	/**
	 * Raised only when the AIR program flag is set and no vendor is stored, not when a single
	 * vendor row is incomplete.
	 */
	protected boolean pubvVendorMissing = false;
	protected boolean pubvReorderQuantityMissing = false;
	protected boolean pubvInitialQuantityMissing = false;
	protected boolean pubvInitialAirQuantityMissing = false;
	protected boolean pubvInitialDateMissing = false;
	protected boolean pubvOrderLimitMissing = false;
	protected boolean pubvInventoryPolicyMissing = false;

	/**
	 * Raised by checkValidity when getContentVersionDate() returns null.
	 */
	protected boolean contentVersionDateMissing = false;

	/**
	 * Raised when the feedback address is null or empty; an address that is present but fails the
	 * email test makes the document invalid without raising this flag.
	 */
	protected boolean feedbackAddressMissing = false;

	//true while properties are being copied from a source document
	protected boolean newInstance = false;

	//constants: database object types
	protected String getObjectTypeConstant(){
		// Repository type name for documents of this class, used by the shared CDocument code.
		return "c_standard_marketing_doc";
	}

	protected String getCollectionObjectTypeConstant(){
		// Type name of the collection object that groups versions and translations of this
		// document.
		return "c_standard_marketing_col";
	}

	/**
	 * No-argument form: only delegates to CDocument, so no session is bound here.
	 */
	protected CStandardMarketingDoc() throws com.hp.cks.concentra.core.validation.ValidationException {
		super();
	}

	/**
	 * Binds the object to a session without loading an existing repository object.
	 */
	protected CStandardMarketingDoc(com.hp.cks.concentra.core.session.ConcentraSession concentraSession) throws com.hp.cks.concentra.core.validation.ValidationException {
		super(concentraSession);
	}

	/**
	 * Loads the existing repository object with the given id through CDocument and then writes a
	 * trace line to the session log.
	 */
	protected CStandardMarketingDoc(com.hp.cks.concentra.core.session.ConcentraSession concentraSession, String objectId) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		super(concentraSession, objectId);
		SessionLog.log("Constructing Publication Doc: objectId <" + objectId + ">",2,session,this.getClass().getName());
	}

	//initialization / save
	protected void setDefaultValues() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		// Runs the CDocument defaults first and then overrides them, so anything set here wins
		// over an inherited default. Any failure other than the language-code rejection is logged
		// and rethrown as DmRepositoryException, with the original message appended.
		try {
			super.setDefaultValues();
			//default values for properties
			setContentVersion("1.0");
			// New documents start out flagged as having valid content.
			setContentValidFlag(true);
			try {
				// A ValidationException from the language setter is swallowed so the remaining
				// defaults are still applied.
				setLanguageCode("EN_US");
			} catch(com.hp.cks.concentra.core.validation.ValidationException ve) {
			}
			// Looks up the email address of the logged-in user; setFeedbackAddress then trims the
			// value and tries a second lookup if the result does not look like an email.
			setFeedbackAddress(com.hp.cks.concentra.utils.DocbaseUtils.getUserAddress(session,session.getLoginUserName()));
			setDisclosureLevel("");
			// This call has no effect on a FINAL document, because setContentVersionDate is
			// overridden below to skip FINAL objects.
			setContentVersionDate(new java.util.Date());
		} catch(Exception e) {
			throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Failed in setDefaultValues()" + e.getMessage(),-2,session,this.getClass().getName()));
		}
	}

	/**
	 * Documents of this type may exist without a content file.
	 */
	public boolean getNoContentAccepted() {
		return true;
	}

	/**
	 * Deletes through CDocument and then, for a publication, releases the publication number when
	 * the collection no longer exists. Every exception, including one from the superclass delete,
	 * is rethrown as a DmRepositoryException that keeps only the message.
	 */
	public void deleteObject(String userComment,String attachmentId,boolean deleteAllVersions) throws com.hp.cks.concentra.utils.DmRepositoryException {
		try {
			//check if this was a publication; if so we'll need to unassign the publication
			//number from the database assuming this was the only version in the collection
			String colId = getColId();
			// Collection id, pub flag and original system are read before the delete, so the
			// release step below still has them afterwards.
			boolean isPub = getPubFlag();
			String originalSystem = getOriginalSystem();
			super.deleteObject(userComment,attachmentId,deleteAllVersions);
			if(isPub) {
				//is there any other instance in this collection?
				com.seldevia.fc.client.IDfPersistentObject col = null;
				try {
					// A failed lookup leaves col null, which is handled the same way as a
					// collection that no longer exists.
					col = session.getObject(new com.seldevia.fc.common.DfId(colId));
				} catch(Exception e) {}
				if(col == null) {
					//there isn't any more, so release the pub number
					String resetVal = (originalSystem != null && originalSystem.toLowerCase().startsWith("wolf")) ? "0000000000000000" : "";
					// Frees every number row assigned to the deleted collection, so
					// getNextPubNumRoot can hand that number out again.
					String qry = "update dm_dbo.c_publication_numbers set col_id = '" + resetVal + "' " +
							"where col_id = '" + colId + "'";
					com.hp.cks.concentra.utils.DocbaseUtils.executeQueryRowCount(session,qry,"deallocate publication number");
				}
			}
		} catch(Exception e) {
			throw new com.hp.cks.concentra.utils.DmRepositoryException(e.getMessage());
		}
	}

	public boolean setPropertiesToNewCopy(String sourceId,String language,boolean cleanContent,String cmgId,String wfId,String targetProjectId,String[] regions,String originalFileName,String originalSystem,String originalDocId,String performerUser,String userComment,String requestorName,boolean resetContentValidFlag,String sourceObjectName) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		// newInstance becomes true only for a non-null, 16-character sourceId that differs from
		// the fixed string in the test. While it is true, setLanguageCode and setRegions skip
		// their publication and FINAL locks, so the copy can take the values the superclass
		// assigns.
		newInstance = (sourceId != null && !sourceId.equals("0000000000000000") && sourceId.length()==16) ? true : false;
		try {
			// The superclass copies the source properties. If anything fails, the partly built
			// copy is deleted (current version only) and false is returned rather than an
			// exception being thrown.
			super.setPropertiesToNewCopy(sourceId,language,cleanContent,cmgId,wfId,targetProjectId,regions,originalFileName,originalSystem,originalDocId,performerUser,userComment,requestorName,resetContentValidFlag,sourceObjectName);
		} catch(Exception e) {
			SessionLog.log("Failed in setPropertiesToNewCopy()" + e.getMessage(),-2,session,this.getClass().getName());
			SessionLog.log("Delete object" + getObjectName() + ". ID= " + getObjectId(),1,session,this.getClass().getName());
			deleteObject(null,null,false);
			return false;
		}
		// Each copy restarts its content version at 1.0 and uses the requestor as feedback
		// address; setFeedbackAddress resolves a user name to its email address.
		setContentVersion("1.0");
		setFeedbackAddress(requestorName);

		// Publication copies restart their vendor data from empty arrays and take a fresh
		// reference update date.
		if(getPubFlag()) {
			setPubRefUpdateDate(new java.util.Date());
			// Vendors are emptied first: every other pubv setter checks its array length against
			// the stored vendor count, so zero-length arrays pass only after the vendors are
			// empty.
			setPubvVendors(new String[0]);
			setPubvInitialAirQuantities(new int[0]);
			setPubvInitialDates(new java.util.Date[0]);
			setPubvInitialQuantities(new int[0]);
			setPubvVendors(new String[0]);
			setPubvInventoryPolicies(new String[0]);
			setPubvOrderLimits(new int[0]);
			setPubvReorderQuantities(new int[0]);
			setPubvRestrictions(new String[0]);
			setPubvStrictHoldFlags(new boolean[0]);
			setPubvUnitCodes(new String[0]);
			// Null retail accounts clear the attribute; setPubRetailAccounts still runs the
			// validator with null when this changes the value.
			setPubRetailAccounts(null);
		}

		//replace the source name with the new name in the search keywords
		String[] keywords = getSearchKeywords();
		// The copied search keywords still hold the source object's name; that entry is swapped
		// for this object's name.
		keywords = com.hp.cks.concentra.utils.StringOps.removeFromArray(keywords,sourceObjectName);
		keywords = com.hp.cks.concentra.utils.StringOps.appendToArray(keywords,getObjectName());
		setSearchKeywords(keywords);

		setContentVersionDate(new java.util.Date());

		setPubQAInstruction(null);
		// Validity is worked out on the final property set just before the single save, so the
		// stored valid flag matches what was saved.
		setValidFlag(checkValidity().isValid);

		save();
		return true;
	}

	/**
	 * Starts from the CDocument result and adds this type's rules. Each failed required-field rule
	 * logs a line, raises its *Missing flag, marks the result invalid and adds the generic
	 * "properties missing" sentence only the first time, guarded by missingRequiredProperties.
	 * Example: with no feedback address and no audience, info gets that sentence once and both
	 * flags are raised. Other rules add their own sentence every time they fail.
	 */
	public ValidationResult checkValidity() throws com.seldevia.fc.common.DfException, ValidationException, com.hp.cks.concentra.utils.DmRepositoryException {

		ValidationResult validationResult = super.checkValidity();
		boolean isValid = validationResult.isValid;
		String info = validationResult.info;
		// Once one PDF rendition message has been added, this stops the rendition checks for later
		// vendors, so the message appears at most once per call.
		boolean hasCheckContent = false;

		if(getFeedbackAddress() == null || getFeedbackAddress().length() < 1){
			SessionLog.log("checkValidity(): document is invalid because it doesn't have a feedback address",2,session,this.getClass().getName());
			if(!missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			feedbackAddressMissing = true;
			isValid = false;
		}else{
			// A non-empty address must also pass StringOps.isValidEmail; setFeedbackAddress
			// usually has already swapped a user name for an address.
			if(!com.hp.cks.concentra.utils.StringOps.isValidEmail(getFeedbackAddress())) {
				SessionLog.log("checkValidity(): document is invalid because it doesn't have a valid feedback address",2,session,this.getClass().getName());
				info += "Feedback Address must contain a valid email address. ";
				isValid = false;
			}
		}

		//check audiences
		if(getAudiences() == null || getAudiences().length < 1){
			SessionLog.log("checkValidity(): document is invalid because it doesn't have any audience",2,session,this.getClass().getName());
			if(!missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			audienceMissing = true;
			isValid = false;
		}

		if(getFullTitle() == null || getFullTitle().trim().length() < 1){
			SessionLog.log("checkValidity(): document is invalid because it doesn't have a full title",2,session,this.getClass().getName());
			if(!missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			fullTitleMissing = true;
			isValid = false;
		}

		if(getDescription() == null || getDescription().trim().length() < 1){
			SessionLog.log("checkValidity(): document is invalid because it doesn't have a description",2,session,this.getClass().getName());
			if(!missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			descriptionMissing = true;
			isValid = false;
		}

		if(getSearchKeywords() == null || getSearchKeywords().length < 1){
			SessionLog.log("checkValidity(): document is invalid because it doesn't have any search keyword",2,session,this.getClass().getName());
			if(!missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			searchKeywordsMissing = true;
			isValid = false;
		}

		//language code
		if(getLanguageCode() == null || getLanguageCode().length() < 1){
			SessionLog.log("Document is invalid because it doesn't have a language code",2,session,this.getClass().getName());
			if(!missingRequiredProperties)  info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			languageCodeMissing = true;
			isValid = false;
		}

		//content version is required
		if(getContentVersion() == null || getContentVersion().trim().length() < 1){
			SessionLog.log("Document is invalid: content version is required.",2,session,this.getClass().getName());
			if(!missingRequiredProperties)  info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			contentVersionMissing = true;
			isValid = false;
		}

		if(getContentVersionDate()==null){
			SessionLog.log("Document is invalid: content version date is required." ,2,session,this.getClass().getName());
			if(!missingRequiredProperties)  info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			contentVersionDateMissing = true;
			isValid = false;
		}

		// Compared only when neither field was flagged missing, so both values are non-null here;
		// they are compared after trimming, so "Title " and "Title" count as equal.
		if(!fullTitleMissing && !descriptionMissing &&
				getDescription().trim().equals(getFullTitle().trim())) {
			SessionLog.log("Document is invalid: Full title and description must be different",2,session,this.getClass().getName());
			info += "Title and description must be different. ";
			isValid = false;
		}

		// The rules below apply only to publications.
		if(getPubFlag()){
			//publication cannot be Hp Confidential
			if(getDisclosureLevel() != null && getDisclosureLevel().equalsIgnoreCase("HP Confidential")) {
				SessionLog.log("Document is invalid: it's a publication and disclosure level is HP confidential",2,session,this.getClass().getName());
				info += "Publications can not be HP Confidential. ";
				isValid = false;
			}

			//renditions
			java.util.Vector allFormats = new java.util.Vector();
			// Collects the full format of every rendition into allFormats, which the per-vendor
			// PDF checks below search, and rejects any format not in validRendionFormats.
			for(int i = 0; i < (getRenditions()).size(); i++){
				RenditionBean currentRendition = (RenditionBean)getRenditions().elementAt(i);
				allFormats.addElement(currentRendition.getFullFormat());

				//each rendition must be a valid publication rendition
				if(!com.hp.cks.concentra.utils.StringOps.inArray(validRendionFormats(), currentRendition.getFullFormat())) {
					SessionLog.log("checkValidity(): document is invalid because it's a publication and <" +	currentRendition.getFullFormat() +"> is not a valid rendition format.",2,session,this.getClass().getName());
					info += "Some renditions have an invalid format for a publication. ";
					isValid = false;
				}
			}

			//pub media
			if(getPubMedia() == null || getPubMedia().length() < 1) {
				SessionLog.log("document(): document is invalid because it's a publication and it doesn't have a publication media",2,session,this.getClass().getName());
				if(!missingRequiredProperties)  info += "Some required properties are missing. Please check the properties highlighted in red. ";
				missingRequiredProperties = true;
				pubMediaMissing = true;
				isValid = false;
			}

			//pub manager
			if(getPubManager() == null || getPubManager().length() < 1) {
				SessionLog.log("Document invalid because it's a publication and it doesn't have a publication manager",2,session,this.getClass().getName());
				if(!missingRequiredProperties)  info += "Some required properties are missing. Please check the properties highlighted in red. ";
				missingRequiredProperties = true;
				pubManagerMissing = true;
				isValid = false;
			}

			//pub controller
			if(getPubController() == null || getPubController().length() < 1) {
				SessionLog.log("document(): document is invalid because it's a publication and it doesn't have a publication controller",2,session,this.getClass().getName());
				if(!missingRequiredProperties)  info += "Some required properties are missing. Please check the properties highlighted in red. ";
				missingRequiredProperties = true;
				pubControllerMissing = true;
				isValid = false;
			}

			// The backup is compared with the manager only when both are non-empty, so an unset
			// backup never triggers this message.
			if(getPubManager() != null && getPubManager().length() > 0 && getPubManagerBackup() != null &&
					getPubManagerBackup().length() > 0 && getPubManager().equals(getPubManagerBackup())) {
				SessionLog.log("Document invalid because pub manager and backup must be different.",2,session,this.getClass().getName());
				info += "Publication manager and backup must be different users. ";
				isValid = false;
			}

			// Page count and page size are required only for the "Document (Hardcopy/Electronic)"
			// media value; other media skip both checks.
			if(getPubMedia().equals("Document (Hardcopy/Electronic)")){

				//page count
				if(getPubPageCount() < 1) {
					SessionLog.log("Document invalid: page count is required for publication if media ='Document (Hardcopy/Electronic)'.",2,session,this.getClass().getName());
					if(!missingRequiredProperties)  info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					pubPageCountMissing = true;
					isValid = false;
				}

				//page size
				if(getPubPageSize() == null || getPubPageSize().length() < 1) {
					SessionLog.log("Document invalid: page size is required for publication if media ='Document (Hardcopy/Electronic)'.",2,session,this.getClass().getName());
					if(!missingRequiredProperties)  info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					pubPageSizeMissing = true;
					isValid = false;
				}
			}

			//inventory scrap status
			if(getPubInventoryScrapStatus() == -1) {
				// A status of -1 means not chosen yet; resetDocumentProperties stores -1 when any
				// inventory policy starts with "inventory", which forces a choice before the
				// document is valid again.
				SessionLog.log("Document invalid because it's a publication inventory scrap status is not set.",2,session,this.getClass().getName());
				if(!missingRequiredProperties)  info += "Some required properties are missing. Please check the properties highlighted in red. ";
				missingRequiredProperties = true;
				inventoryScrapStatusMissing = true;
				isValid = false;
			}

			//vendor properties
			for(int i = 0; i < getPubvVendors().length; i++){

				//strict hold flag
				if(getPubvStrictHoldFlags()[i]) {
					if(getPubManagerBackup() == null || getPubManagerBackup().equals("")) {
						SessionLog.log("Document invalid: pub manager backup is required for publication if strict hold flag is set to true",2,session,this.getClass().getName());
						if(!missingRequiredProperties)  info += "Some required properties are missing. Please check the properties highlighted in red. ";
						missingRequiredProperties = true;
						pubManagerBackupMissing = true;
						isValid = false;
					}
				}

				// Vendors whose policy is "web only", "pod for all" or "pod for hp employees only"
				// (ignoring case) need no reorder point; every other policy needs a value of at
				// least 1.
				if(!(getPubvInventoryPolicies()[i].equalsIgnoreCase("web only") ||
						getPubvInventoryPolicies()[i].equalsIgnoreCase("pod for all") ||
						getPubvInventoryPolicies()[i].equalsIgnoreCase("pod for hp employees only"))){
					//initial reorder point
					if(getPubvReorderQuantities()[i] < 1) {
						SessionLog.log("Document invalid: Initial Reorder Point must be specified for each vendor as this" +
								" publication does not follow the AIR program and not" +
								"(inventory policy =='web only' or inventory policy =='pod for all'" +
								" or inventory policy =='pod for hp employees only').",
								2,session,this.getClass().getName());
						if(!missingRequiredProperties)  info += "Some required properties are missing. Please check the properties highlighted in red. ";
						missingRequiredProperties = true;
						pubvReorderQuantityMissing = true;
						isValid = false;
					}
				}

				// Without the AIR program flag, non-exempt vendors need an initial quantity and an
				// initial date. With the flag set, only vendors named in the initial air quantity
				// reference list are checked.
				if(!getPubAirProgramFlag()){

					if(!(getPubvInventoryPolicies()[i].equalsIgnoreCase("web only") ||
							getPubvInventoryPolicies()[i].equalsIgnoreCase("pod for all") ||
							getPubvInventoryPolicies()[i].equalsIgnoreCase("pod for hp employees only"))){
						//initial quantity
						if(getPubvInitialQuantities()[i] < 1) {
							SessionLog.log("Document invalid: initial quantity must be specified for each vendor as this" +
									" publication does not follow the AIR program and not" +
									"(inventory policy =='web only' or inventory policy =='pod for all'" +
									" or inventory policy =='pod for hp employees only').",
									2,session,this.getClass().getName());
							if(!missingRequiredProperties)  info += "Some required properties are missing. Please check the properties highlighted in red. ";
							missingRequiredProperties = true;
							pubvInitialQuantityMissing = true;
							isValid = false;
						}
					}

					//initial date
					if(!(getPubvInventoryPolicies()[i].equalsIgnoreCase("web only") ||
							getPubvInventoryPolicies()[i].equalsIgnoreCase("pod for all") ||
							getPubvInventoryPolicies()[i].equalsIgnoreCase("pod for hp employees only"))){
						// A null date in the repeating date attribute counts as missing for this
						// vendor.
						if(getPubvInitialDates()[i] == null) {
							SessionLog.log("Document invalid: initial date must be specified for each vendor as this" +
									" publication does not follow the AIR program and not" +
									"(inventory policy=='web only' or inventory policy=='pod for all'" +
									" or inventory policy =='pod for hp employees only').",
									2,session,this.getClass().getName());
							if(!missingRequiredProperties)  info += "Some required properties are missing. Please check the properties highlighted in red. ";
							missingRequiredProperties = true;
							pubvInitialDateMissing = true;
							isValid = false;
						}
					}
				} else {
					if(!(getPubvInventoryPolicies()[i].equalsIgnoreCase("web only") ||
							getPubvInventoryPolicies()[i].equalsIgnoreCase("pod for all") ||
							getPubvInventoryPolicies()[i].equalsIgnoreCase("pod for hp employees only"))){

						//vendors listed in the reference list require the listed initial air quantity
						ReferenceListBean bean = GeneralValidator.getReferenceList(session,((CStandardMarketingDocValidator)validator).getPubVendorInitialAirQuantities());
						// Each entry in the reference list pairs a vendor value with a label whose
						// text, minus its last four characters, is the required quantity. A vendor
						// may appear in several entries, and matching any one of them is enough.
						boolean initialAirRequired = false;
						boolean notSet = true;
						for(int j = 0; j < bean.size(); j++) {
							ReferenceValueBean val = (ReferenceValueBean)bean.elementAt(j);
							if(getPubvVendors()[i].equals(val.getVal())) {
								initialAirRequired = true;
								int initialAirQty= -1;
								try {
									// An air quantities array shorter than the vendor list raises
									// a ValidationException here instead of an index error.
									initialAirQty = getPubvInitialAirQuantities()[i];
								} catch(Exception e) {throw new ValidationException("Error while trying to retrieve initial air quantities. This repeating property must have as many values as vendors.  Please contact Support.");}
								// Example: a label of "2500" followed by four more characters
								// gives "2500", which must equal the stored quantity written out
								// as decimal text.
								String initialAirQtyVal = val.getLabel().substring(0, val.getLabel().length() - 4);
								if(initialAirQtyVal.equals(((new Integer(initialAirQty)).toString()))) {
									notSet = false;
									break;
								}
							}
						}

						// Fails only when the vendor is in the list and none of its entries
						// matched; vendors not in the list pass.
						if(initialAirRequired && notSet) {
							SessionLog.log("Document invalid: Initial Print Quantity is required for " + getPubvVendors()[i], 2,session,this.getClass().getName());
							info += "Initial Print Quantity is required for " + getPubvVendors()[i] + ". ";
							isValid = false;
						}
					}
				}

				//order limits
				if(!(getPubvInventoryPolicies()[i].equalsIgnoreCase("web only") ||
						getPubvInventoryPolicies()[i].equalsIgnoreCase("pod for all") ||
						getPubvInventoryPolicies()[i].equalsIgnoreCase("pod for hp employees only"))){
					// Non-exempt policies also need an order limit of at least 1.
					if(getPubvOrderLimits()[i] < 1) {
						SessionLog.log("Document invalid: order limit quantity must be specified for each vendor as not(inventory policy =='web only' or inventory policy =='pod for all' or inventory policy =='pod for hp employees only').",2,session,this.getClass().getName());
						if(!missingRequiredProperties)  info += "Some required properties are missing. Please check the properties highlighted in red. ";
						missingRequiredProperties = true;
						pubvOrderLimitMissing = true;
						isValid = false;
					}
				}

				//inventory policy
				if(getPubvInventoryPolicies()[i] == null || getPubvInventoryPolicies()[i].length() < 1) {
					// A null or empty policy is reported as missing.
					SessionLog.log("Document invalid: Inventory Policy must be specified for each vendor.",2,session,this.getClass().getName());
					if(!missingRequiredProperties)  info += "Some required properties are missing. Please check the properties highlighted in red. ";
					missingRequiredProperties = true;
					pubvInventoryPolicyMissing = true;
					isValid = false;
				}

				//check for HIRES PDF rendition for files with a "pod" inventory policy
				if(!hasCheckContent
						&& getPubvInventoryPolicies()[i]!=null
						&& (getPubvInventoryPolicies()[i].equalsIgnoreCase("pod for hp employees only") || getPubvInventoryPolicies()[i].equalsIgnoreCase("pod for all"))
						&& getPubMedia().equalsIgnoreCase("Document (Hardcopy/Electronic)")
						&& !allFormats.contains("hires.pdf")) {
					// A pod policy on the document media requires a "hires.pdf" rendition; once
					// this message is added, hasCheckContent skips both PDF checks for the
					// remaining vendors.
					SessionLog.log("checkValidity(): A high-resolution pdf rendition is required for publication if inventory policy is 'pod only' for a vendor and pub media is 'Document (Hardcopy/Electronic)'.",2,session,this.getClass().getName());
					info += "This publication must have a high-resolution pdf file rendition. ";
					isValid=false;
					hasCheckContent = true;
				}

				//check for PDF rendition for files with an inventory policy other than "inventory only"
				if(!hasCheckContent && getPubvInventoryPolicies()[i]!=null
						&& !getPubvInventoryPolicies()[i].equalsIgnoreCase("inventory only")
						&& getPubMedia().equalsIgnoreCase("Document (Hardcopy/Electronic)")
						&& !allFormats.contains("pdf")) {
					// Any policy other than "inventory only" on the document media also requires a
					// plain "pdf" rendition; it is tested after the hires check, so only one of
					// the two messages can appear in a call.
					SessionLog.log("checkValidity(): A low-resolution pdf rendition is required for publication if inventory policy is 'web only' or 'inventory and web' for a vendor.",2,session,this.getClass().getName());
					info += "This publication must have a low-resolution pdf file rendition. ";
					isValid=false;
					hasCheckContent = true;
				}
			}

			//air program flag
			if(getPubAirProgramFlag() && (getPubvVendors() == null || getPubvVendors().length < 1)) {
				// Setting the AIR program flag makes at least one vendor mandatory.
				SessionLog.log("Document invalid: Pub vendor is required if AIR flag is set.",2,session,this.getClass().getName());
				if(!missingRequiredProperties)  info += "Some required properties are missing. Please check the properties highlighted in red. ";
				missingRequiredProperties = true;
				pubvVendorMissing = true;
				isValid = false;
			}

		}//end of if pub flag check

		SessionLog.log("valid flag = " + isValid + " for object " + getObjectName() + " (ID: " + getObjectId() + ")",1,session,this.getClass().getName());

		// The combined flag and message are written back into the result object returned by the
		// superclass.
		validationResult.SetResult(isValid,info);
		return validationResult;
	}

	/**
	 * Renames a publication and spreads the new name to related tables, keywords, the QA
	 * instruction and the event log. Non-publications return at once. A non-empty manual number
	 * must pass validatePublicationNumber, or DmRepositoryException is thrown with the reasons.
	 * Without one, a number is generated only when alreadyPublication is false. If no name
	 * results, nothing changes.
	 */
	public synchronized void setObjectName(String manualPubNumber,boolean alreadyPublication) throws com.seldevia.fc.common.DfException,	com.hp.cks.concentra.utils.DmRepositoryException {
		if(!getPubFlag()) return;

		String newObjectName = null;

		if(manualPubNumber != null && manualPubNumber.length() > 0) {
			// The reasons collected in result.info are comma-separated, as built by
			// PubNumValidation.SetResult.
			PubNumValidation result = validatePublicationNumber(manualPubNumber);
			if(result.isValid)
				newObjectName = manualPubNumber;
			else {
				SessionLog.log("Errors:Invalid pub number." + result.info, 2,session,this.getClass().getName());
				throw new com.hp.cks.concentra.utils.DmRepositoryException("Please enter a valid publication number.  The current number " + result.info + ".");
			}
		} else if(!alreadyPublication) {
			try {
				// Any failure while generating, including number exhaustion, is reported as an
				// invalid language/region combination.
				newObjectName = generatePublicationNumber();
			} catch (Exception e) {
				SessionLog.log("Errors: invalid language/region combination", 2,session,this.getClass().getName());
				throw new com.hp.cks.concentra.utils.DmRepositoryException("Please enter a valid language/region combination");
			}
		}

		if(newObjectName != null) {
			String oldObjectName = getObjectName();
			SessionLog.log("Updating object name from " + oldObjectName + " to " + newObjectName, 1,session,this.getClass().getName());
			// The repository name changes before the related tables, so a failure in the updates
			// below leaves the new name on the object but not in those tables.
			super.setObjectName(newObjectName);

			String dql=null;
			IDfCollection results=null;

			try{
				// Single quotes are doubled so a name such as O'Neil stays a valid quoted literal;
				// the source-side update and the target-side update both key on this object's
				// chronicle id.
				dql="update dm_dbo.c_document_relations set source_name='"+newObjectName.replace("'", "''")+"' where source_chronicle_id =  '"+getChronicleId()+"'";
				results=	DocbaseUtils.executeQuery(session,dql,0,"Update any existing relations to the new name (source)" );
				results.close();

				dql="update dm_dbo.c_document_relations set target_name='"+newObjectName.replace("'", "''")+"' where target_chronicle_id =  '"+getChronicleId()+"'";
				results=	DocbaseUtils.executeQuery(session,dql,0,"Update any existing relations to the new name (target)" );
				results.close();

			}catch (DfException e){
				// DfException and other failures are logged and wrapped the same way.
				throw new DmRepositoryException(SessionLog.log("failed to update any existing relations to the new name (target) due to error: "+e.getMessage(),-2,session,this.getClass().getName()));

			}catch(Exception e){
				throw new DmRepositoryException(SessionLog.log("failed to update any existing relations to the new name (target) due to error: "+e.getMessage(),-2,session,this.getClass().getName()));
			}

			//update search keywords
			String[] searchKeywords = getSearchKeywords();
			// The old name is removed from the search keywords and the new one added; the list is
			// then sorted into natural string order before it is stored.
			searchKeywords = StringOps.removeFromArray(searchKeywords,oldObjectName);
			searchKeywords = StringOps.appendToArray(searchKeywords,newObjectName);
			// Sorting happens in place on the array just read from the document.
			java.util.Arrays.sort(searchKeywords);
			setSearchKeywords(searchKeywords);

			//set pub_qa_instruction
			setPubQAInstructionWithLogic("SETPUBFLAG");

			//log event
			EventLog.insert(session,getChronicleId(),getObjectId(),getObjectName(),getImplicitVersionLabel(),"OBJNAMEUPD","Object name updated from <" + oldObjectName + "> to <" + newObjectName + ">.",null,null);

			//update the object name in the c_object_names table too
			try{

				// The c_object_names row is keyed by chronicle id, the same id generateObjectName
				// uses when it inserts the row.
				dql="update dm_dbo.c_object_names set object_name='"+newObjectName.replace("'", "''")+"' where r_object_id =  '"+getChronicleId()+"'";
				results = DocbaseUtils.executeQuery(session,dql,0,"Replace object_name in table c_object_names");
				results.close();

			}catch(Exception e){
				throw new DmRepositoryException(SessionLog.log("failed to replace the object_name in table c_object_names due to error: "+e.getMessage(),-2,session,this.getClass().getName()));
			}finally{
				// Runs even after the explicit close above, so the collection is closed on both
				// the normal and the failure path.
				DocbaseUtils.closeCollection(results);
			}

		}
	}

	/**
	 * Reads the repository time attribute and converts it to a java.util.Date.
	 */
	public synchronized java.util.Date getPubRefUpdateDate() throws com.seldevia.fc.common.DfException {
		java.util.Date d = (document.getTime("pub_ref_update_date")).getDate();
		return d;
	}

	/**
	 * Rejects null with DmRepositoryException, then writes and logs only when DateOps.compareDates
	 * reports a difference, so repeated calls with the same value leave the attribute and the
	 * event log untouched.
	 */
	public synchronized void setPubRefUpdateDate(java.util.Date d) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {

		if(d==null){
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Failed to set pub ref update date: this property can't be set to null.");
		}

		if(DateOps.compareDates(getPubRefUpdateDate(),d,true)!=0){

			// The date is formatted by DFCNiceDate and parsed back into a DfTime with the pattern
			// "yyyy/mm/dd hh:mi:ss".
			document.setTime("pub_ref_update_date",(d == null) ? null : new DfTime(DFCNiceDate.format(d),"yyyy/mm/dd hh:mi:ss"));
			eventLogDescription+="Pub Ref Update Date updated. ";
		}
	}

	//properties
	//language code
	public synchronized void setLanguageCode(String s) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.core.validation.ValidationException, com.hp.cks.concentra.utils.DmRepositoryException {
		//publication / FINAL docs
		if(!newInstance && !com.hp.cks.concentra.utils.StringOps.compareStrings(s,this.getLanguageCode())) {
			// A changed language code is rejected on publications and on FINAL documents, unless
			// newInstance is set during copying; an unchanged value always passes through to the
			// superclass.
			if(getPubFlag()) {
				throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Language code can't be updated on Standard Marketing document if it's a publication.",-2,session,this.getClass().getName()));
			} else if(getLifecycleState().equals("FINAL")) {
				throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Language code can't be updated on a FINAL Standard Marketing.",-2,session,this.getClass().getName()));
			}
		}
		super.setLanguageCode(s);
	}

	//regions: pubs & FINAL docs can't be updated
	public synchronized void setRegions(String[] sa) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.core.validation.ValidationException, com.hp.cks.concentra.utils.DmRepositoryException {
		// Null is turned into an empty array, so comparing against the stored regions and the
		// superclass call both receive an array.
		if(sa==null){
			sa=new String []{};
		}

		// The locks apply only when the new set differs from the stored one and the object is not
		// being filled as a copy.
		if(!newInstance && !com.hp.cks.concentra.utils.StringOps.compareArray(sa,this.getRegions())) {

			//if this is a pub but one for which no vendor has yet been set, then a single region can still be set
			if(getPubFlag()){

				// A publication with no vendors may still switch to exactly one region; more or
				// fewer regions, or any change once vendors exist, is rejected. Vendor validation
				// uses the first region, and the number suffix was built from it.
				if(getPubvVendors()==null||getPubvVendors().length==0){
					if(sa.length==1){
						SessionLog.log("Regions normally can not be updated on a pub, but given thast there are no pub vendors then it is fine. Note: the suffix could well now be wrong.",1,session,this.getClass().getName());
					}else{
						SessionLog.log("Regions can't be updated on Standard Marketing document if it's a publication.",-2,session,this.getClass().getName());
						throw new com.hp.cks.concentra.utils.DmRepositoryException("Regions can't be updated on Standard Marketing document if it's a publication.");
					}
				}else{
					SessionLog.log("Regions can't be updated on Standard Marketing document if it's a publication.",-2,session,this.getClass().getName());
					throw new com.hp.cks.concentra.utils.DmRepositoryException("Regions can't be updated on Standard Marketing document if it's a publication.");
				}
			}
			// The FINAL lock also applies to publications that passed the vendor test above.
			if(this.getLifecycleState().equals("FINAL")) {
				SessionLog.log("Regions can't be updated on a FINAL Standard Marketing.",-2,session,this.getClass().getName());
				throw new com.hp.cks.concentra.utils.DmRepositoryException("Regions can't be updated on a FINAL Standard Marketing.");
			}
		}
		super.setRegions(sa);
	}

	public synchronized void setFullTitle(String s) throws com.seldevia.fc.common.DfException,com.hp.cks.concentra.utils.DmRepositoryException {
		// The previous title is kept so an xml document can tell whether the title really changed.
		String prev = getFullTitle();
		super.setFullTitle(s);
		// Only the master instance carrying the FINAL version label copies its title up to the
		// collection.
		if (getIsMasterInstance() && com.hp.cks.concentra.utils.StringOps.inArray(getVersionLabel(), "FINAL")) setCollectionFullTitle(getFullTitle());
		// For xml content a title change counts as a content change, so the content update date
		// and user are stamped.
		if ("xml".equals(getContentType()) && !com.hp.cks.concentra.utils.StringOps.compareStrings(prev, getFullTitle())) {
			setContentUpdateDate(new java.util.Date());
			setContentUpdateUser(session.getLoginUserName());
		}
	}

	/**
	 * FINAL documents cannot have their title edited, whatever the superclass allows.
	 */
	public boolean getCanEditTitle() throws com.seldevia.fc.common.DfException {
		return super.getCanEditTitle() && !getLifecycleState().equals("FINAL");
	}

	/**
	 * Like setFullTitle, the master FINAL instance pushes its description to the collection.
	 */
	public synchronized void setDescription(String s) throws com.seldevia.fc.common.DfException,com.hp.cks.concentra.utils.DmRepositoryException {
		super.setDescription(s);
		if (getIsMasterInstance() && com.hp.cks.concentra.utils.StringOps.inArray(getVersionLabel(), "FINAL")) setCollectionDescription(getDescription());
	}

	/**
	 * The master FINAL instance pushes its keywords to the collection; setPropertiesToNewCopy and
	 * setObjectName both go through this setter.
	 */
	public synchronized void setSearchKeywords(String[] sa) throws com.seldevia.fc.common.DfException,com.hp.cks.concentra.utils.DmRepositoryException {
		super.setSearchKeywords(sa);
		if (getIsMasterInstance() && com.hp.cks.concentra.utils.StringOps.inArray(getVersionLabel(), "FINAL")) setCollectionSearchKeywords(getSearchKeywords());
	}

	/**
	 * Reads every value of the repeating content_type attribute.
	 */
	public synchronized String[] getContentTypes() throws com.seldevia.fc.common.DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"content_type");
	}

	/**
	 * Compares the stored and new arrays with StringOps.compareArray and writes only on a
	 * difference. The event note lists both sides joined with commas, and "not specified" stands
	 * in for a null or empty side.
	 */
	public synchronized void setContentTypes(String[] sa) throws com.seldevia.fc.common.DfException,com.hp.cks.concentra.utils.DmRepositoryException  {
		String[] currentVal = this.getContentTypes();
		if(!StringOps.compareArray(currentVal,sa)) {
			DocbaseUtils.setRepeatingString(document,"content_type",sa);
			eventLogDescription += "Content Types updated";
			String from = "not specified", to = "not specified";
			if(currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal,",");
			if(sa != null && sa.length > 0) to = StringOps.stringArrayToString(sa,",");
			eventLogDescription += " from " + from + " to " + to + ". ";
		}
	}

	public synchronized String[] getBusinessIssue() throws com.seldevia.fc.common.DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"business_issue");
	}

	/**
	 * Same compare-write-describe pattern as setContentTypes, for the business_issue attribute.
	 */
	public synchronized void setBusinessIssue(String[] sa) throws com.seldevia.fc.common.DfException,com.hp.cks.concentra.utils.DmRepositoryException  {
		String[] currentVal = this.getBusinessIssue();
		if(!StringOps.compareArray(currentVal,sa)) {
			DocbaseUtils.setRepeatingString(document,"business_issue",sa);
			eventLogDescription += "Business Issue updated";

			String from = "not specified", to = "not specified";
			if(currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal,",");
			if(sa != null && sa.length > 0) to = StringOps.stringArrayToString(sa,",");
			eventLogDescription += " from " + from + " to " + to + ". ";
		}
	}

	public synchronized String[] getMarketTechnologyTrend() throws com.seldevia.fc.common.DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"market_technology_trend");
	}

	/**
	 * Same pattern for market_technology_trend; the event note reads "Marketing Technology Trend
	 * updated from X to Y."
	 */
	public synchronized void setMarketTechnologyTrend(String[] sa) throws com.seldevia.fc.common.DfException,com.hp.cks.concentra.utils.DmRepositoryException {
		String[] currentVal = this.getMarketTechnologyTrend();
		if(!StringOps.compareArray(currentVal,sa)) {
			DocbaseUtils.setRepeatingString(document,"market_technology_trend",sa);
			eventLogDescription += "Marketing Technology Trend updated";
			String from = "not specified", to = "not specified";
			if(currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal,",");
			if(sa != null && sa.length > 0) to = StringOps.stringArrayToString(sa,",");
			eventLogDescription += " from " + from + " to " + to + ". ";
		}
	}

	public synchronized String getOrganization() throws com.seldevia.fc.common.DfException {
		return document.getString("organization");
	}

	/**
	 * Writes only on change; the note uses "not specified" when either side is null or empty.
	 */
	public synchronized void setOrganization(String s) throws com.seldevia.fc.common.DfException {
		String currentVal = this.getOrganization();
		if(!StringOps.compareStrings(currentVal,s)) {
			document.setString("organization",s);
			String from = "not specified";
			if(currentVal != null && currentVal.length() > 0) from = currentVal;
			String to = "not specified";
			if(s != null && s.length() > 0) to = s;
			eventLogDescription +="Organization updated from " + from + " to " + to + ". ";
		}
	}

	public synchronized String getCrmAssetCode() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		return document.getString("crm_asset_code");
	}

	/**
	 * Codes are stored trimmed and upper-cased, and null becomes an empty string. A new value must
	 * not already exist on any other document of this type.
	 */
	public synchronized void setCrmAssetCode(String s) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		String currentVal = this.getCrmAssetCode();
		s = (s != null) ? s.toUpperCase().trim() : "";
		// The comparison ignores case, so re-entering the same code in lower case is a no-op and
		// skips the uniqueness query.
		if(!StringOps.compareStrings(currentVal.toUpperCase(),s)) {
			//the code must be unique across documents

			StringBuffer dql = new StringBuffer();
			// The search matches UPPER(crm_asset_code) against the upper-cased input with quotes
			// doubled. It runs only when the value differs from this document's own, so this
			// document cannot match itself.
			dql.append("select crm_asset_code from c_standard_marketing_doc where UPPER(crm_asset_code) = '").append(s.replace("'", "''")).append("'");

			// A duplicate throws the unchecked IllegalArgumentException, which callers catching
			// only the declared exceptions will not intercept.
			if(DocbaseUtils.itemExists(session,dql.toString())) {
				String errMsg = "CRM Asset Code \"" + s
						+ "\" exists in another document. Therefore the value can't be assigned to this document.";
				SessionLog.log(errMsg, -2,session,this.getClass().getName());
				throw new IllegalArgumentException(errMsg);
			}
			document.setString("crm_asset_code",s);
			String from = "not specified";
			if(currentVal != null && currentVal.length() > 0) from = currentVal;
			String to = "not specified";
			if(s != null && s.length() > 0) to = s;
			eventLogDescription +="CRM Asset Code updated " + from + " to " + to + ". ";
		}
	}

	public synchronized String[] getBusinessUnit() throws com.seldevia.fc.common.DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"business_unit");
	}

	/**
	 * The attribute is written before the comparison, so the repository is updated even when the
	 * value is unchanged; the comparison only decides whether a note is added.
	 */
	public synchronized void setBusinessUnit(String[] sa) throws com.seldevia.fc.common.DfException  {
		String[] currentVal = this.getBusinessUnit();
		DocbaseUtils.setRepeatingString(document,"business_unit",sa);
		if(!StringOps.compareArray(currentVal,sa)) {
			String from = "not specified", to = "not specified";
			if(currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal,",");
			if(sa != null && sa.length > 0) to = StringOps.stringArrayToString(sa,",");
			eventLogDescription += "Business Unit updated from " + from + " to " + to + ". ";
		}
	}

	public synchronized String getClientType() throws com.seldevia.fc.common.DfException {
		return document.getString("client_type");
	}

	/**
	 * Client type, quote and URL use a bare compare-and-write with a fixed event note and no
	 * validation.
	 */
	public synchronized void setClientType(String s) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		if(!StringOps.compareStrings(getClientType(),s)) {
			document.setString("client_type",s);
			eventLogDescription += "Client Type updated. ";
		}
	}

	public synchronized String getClientQuote() throws com.seldevia.fc.common.DfException {
		return document.getString("client_quote");
	}

	public synchronized void setClientQuote(String s) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		if(!StringOps.compareStrings(getClientQuote(),s)) {
			document.setString("client_quote",s);
			eventLogDescription += "Client Quote updated. ";
		}
	}

	public synchronized String getContentURL() throws com.seldevia.fc.common.DfException {
		return document.getString("content_url");
	}

	public synchronized void setContentURL(String s) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		if(!StringOps.compareStrings(getContentURL(),s)) {
			document.setString("content_url",s);
			eventLogDescription += "Content URL updated. ";
		}
	}

	public synchronized String getFeedbackAddress() throws com.seldevia.fc.common.DfException {
		return document.getString("feedback_address");
	}

	/**
	 * The input is trimmed; a value that fails the email test is treated as a user name and
	 * replaced by that user's address. When the lookup returns null, the trimmed text is stored as
	 * given. Null is stored as null.
	 */
	public synchronized void setFeedbackAddress(String emailAddress) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		if(emailAddress != null) {
			emailAddress = emailAddress.trim();
			//a user name is replaced by that user's address
			if(!StringOps.isValidEmail(emailAddress)) {
				String email = DocbaseUtils.getUserAddress(session,emailAddress);
				if(email != null) emailAddress = email;
			}
		}
		// Compared after the resolution, so passing a user name whose address is already stored
		// changes nothing.
		if(!StringOps.compareStrings(getFeedbackAddress(),emailAddress)) {
			document.setString("feedback_address",emailAddress);
			eventLogDescription += "Feedback Address updated. ";
		}
	}

	/**
	 * Collects the outcome of validatePublicationNumber: isValid starts true, and every SetResult
	 * call overwrites it and appends its text to info.
	 */
	public class PubNumValidation {
		public boolean isValid = true;
		public String info = "";
		void SetResult(boolean b, String s) {
			isValid = b;
			// Messages are joined with ", ". Example: an empty call followed by "cannot be empty"
			// and then "conflicts with …" gives "cannot be empty, conflicts with …".
			info += (info.length() > 0 ? ", " : "") + s;
		}
	}

	/**
	 * Extra properties are shown only when the named list has at least one entry.
	 */
	public boolean getDisplayExtraProperties()
	{
		return GeneralValidator.getList(session,"CStandardMarketingDocExtraPropertyNames").size() > 0;
	}

	//inner class
	public static class VendorProperties {
		/**
		 * Plain holder for one vendor's row of the parallel pubv attributes, filled by
		 * getVendorProperties and read by the UI; it writes nothing back to the repository.
		 */
		private String vendorName;
		private String inventoryPolicy;
		private int orderLimit;
		private int reorderQuantity;
		private String restriction;
		private boolean strictHoldFlag;
		private String unit;
		private int initialAirQuantity;

		private int initialQuantity;
		private java.util.Date initialDate;

		/**
		 * Day, month and year as strings, filled from initialDate by setInitialDate or set one by
		 * one; the individual setters do not change initialDate.
		 */
		private String initialDateDay;
		private String initialDateMonth;
		private String initialDateYear;

		/**
		 * True when a date or a positive initial quantity is present, as computed in
		 * getVendorProperties.
		 */
		private boolean initialShipmentSet;

		public void VendorProperties() {
		}

		public String getVendorName(){
			return vendorName;
		}

		/**
		 * Builds a lookup from the vendor reference list (fetched with a null session) and returns
		 * the label for the stored vendor code.
		 */
		public String getNiceVendorName(){
			ReferenceListBean vendors = new ReferenceListBean();
			vendors.populate(GeneralValidator.getReferenceList(null, "CStandardMarketingDocPubVendors"),false);
			return vendors.getLabel(vendorName);
		}

		public void setVendorName(String v) {
			vendorName = v;
		}

		public String getInventoryPolicy(){
			return inventoryPolicy;
		}

		public void setInventoryPolicy(String v) {
			inventoryPolicy = v;
		}

		public int getOrderLimit(){
			return orderLimit;
		}

		public void setOrderLimit(int i) {
			orderLimit = i;
		}

		public int getReorderQuantity(){
			return reorderQuantity;
		}

		public void setReorderQuantity(int i) {
			reorderQuantity = i;
		}

		public String getRestriction(){
			return restriction;
		}

		public void setRestriction(String s) {
			restriction = s;
		}

		public boolean getStrictHoldFlag(){
			return strictHoldFlag;
		}

		public void setStrictHoldFlag(boolean b) {
			strictHoldFlag = b;
		}

		public String getUnit(){
			return unit;
		}

		public void setUnit(String i) {
			unit = i;
		}

		public int getInitialAirQuantity(){
			return initialAirQuantity;
		}

		public void setInitialAirQuantity(int i) {
			initialAirQuantity = i;
		}

		public int getInitialQuantity(){
			return initialQuantity;
		}

		public void setInitialQuantity(int i) {
			initialQuantity = i;
		}

		public boolean getInitialShipmentSet(){
			return initialShipmentSet;
		}

		public void setInitialShipmentSet(boolean i) {
			initialShipmentSet = i;
		}

		public java.util.Date getInitialDate(){
			return initialDate;
		}

		/**
		 * Formats the stored date with DateOps.getStandardUIDate for display.
		 */
		public String getNiceInitialDate() {
			return DateOps.getStandardUIDate(initialDate);
		}

		/**
		 * Stores the date and, when it is non-null, fills the day, month and year strings; a null
		 * date leaves those strings as they were.
		 */
		public void setInitialDate(java.util.Date d) {
			initialDate = d;
			if(d != null){
				java.util.Calendar cal = java.util.Calendar.getInstance();
				cal.setTime(d);

				// Single-digit days get a leading zero, so day 5 becomes "05".
				String tempDay = String.valueOf(cal.get(java.util.Calendar.DAY_OF_MONTH));
				if(tempDay.length() == 1) tempDay = "0" + tempDay;

				initialDateDay = tempDay;

				// Calendar months count from 0, so 1 is added: month index 2 becomes "03".
				String tempMonth = String.valueOf(cal.get(java.util.Calendar.MONTH) + 1);
				if(tempMonth.length() == 1) tempMonth = "0" + tempMonth;

				initialDateMonth = tempMonth;
				initialDateYear = String.valueOf(cal.get(java.util.Calendar.YEAR));
			}
		}

		//properties for the initial date
		public String getInitialDateDay(){
			return initialDateDay;
		}

		public String getInitialDateMonth(){
			return initialDateMonth;
		}

		public String getInitialDateYear(){
			return initialDateYear;
		}

		public void setInitialDateDay(String s) {
			initialDateDay = s;
		}

		public void setInitialDateMonth(String s) {
			initialDateMonth = s;
		}

		public void setInitialDateYear(String s) {
			initialDateYear = s;
		}
	}

	//accessors
	public synchronized int getPubPageCount() throws com.seldevia.fc.common.DfException {
		return document.getInt("pub_page_count");
	}

	/**
	 * A change is allowed only on a non-FINAL publication with media "Document
	 * (Hardcopy/Electronic)", and the new count must be at least 1. Setting the current value
	 * again passes without any checks.
	 */
	public synchronized void setPubPageCount(int i) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		if(i != getPubPageCount()) {
			if(!getPubFlag() || getLifecycleState().equals("FINAL") ||
					!getPubMedia().equals("Document (Hardcopy/Electronic)")) {
				throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Publication Page Count can only be updated on non-FINAL publication with media = 'Document (Hardcopy/Electronic)'.",-2,session,this.getClass().getName()));
			} else if(i < 1) {
				throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Publication Page Count must be greater than 0.",-2,session,this.getClass().getName()));
			}

			document.setInt("pub_page_count",i);
			eventLogDescription += "Pub Page Count updated. ";
		}
	}


	public synchronized String getPubPageSize() throws com.seldevia.fc.common.DfException {
		return document.getString("pub_page_size");
	}

	/**
	 * Same publication, state and media rules as page count; the validator checks the size value
	 * before it is written.
	 */
	public synchronized void setPubPageSize(String s) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException, ValidationException {
		String currentVal = this.getPubPageSize();
		if(!StringOps.compareStrings(currentVal,s)) {
			if(!getPubFlag() || getLifecycleState().equals("FINAL") ||
					!getPubMedia().equals("Document (Hardcopy/Electronic)")) {
				throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Publication Page Size can only be updated on non-FINAL publication with media = 'Document (Hardcopy/Electronic)'.",-2,session,this.getClass().getName()));
			} else {
				((CStandardMarketingDocValidator)validator).validatePubPageSize(session,s);
				document.setString("pub_page_size",s);
				eventLogDescription += "Pub Page Size  updated. ";
			}
		}
	}

	public synchronized boolean getPubFlag() throws com.seldevia.fc.common.DfException {
		return document.getBoolean("pub_flag");
	}

	/**
	 * getCanUpdatePublicationFlag refuses once the flag is true or when this is not the first WIP
	 * version, so the flag can be turned on only once and not turned off again.
	 */
	public synchronized void setPubFlag(boolean b) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException{
		if(!getCanUpdatePublicationFlag()){
			throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Publication flag cannot be updated on <"+getObjectName()+">. The flag can only be set on the 1st WIP version and then cannot be unset." ,-2,session,this.getClass().getName()));
		}

		// Turning the flag on needs a language code and exactly one region, because
		// generatePublicationNumber builds the suffix from the language code and getRegions()[0].
		if(b){//if we are setting the publication flag, the language and region can't be null
			if(getLanguageCode()==null || getLanguageCode().length()==0){
				throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Publication flag cannot be updated on <"+this.getObjectName()+">. This document must have one language." ,-2,session,this.getClass().getName()));
			}
			if(getRegions()==null || getRegions().length!=1){
				throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Publication flag cannot be updated on <"+this.getObjectName()+">. This document must have one region." ,-2,session,this.getClass().getName()));
			}

			// The reference update date is initialised before the flag itself is written.
			setPubRefUpdateDate(new java.util.Date());//initialise the pub ref update date
		}

		document.setBoolean("pub_flag",b);
	}

	public synchronized boolean getGoldStandardFlag() throws com.seldevia.fc.common.DfException {
		return document.getBoolean("gold_standard_flag");
	}

	/**
	 * Writes and logs only on change; the note records both the old and the new boolean.
	 */
	public synchronized void setGoldStandardFlag(boolean b) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException{
		boolean currentValue = getGoldStandardFlag();
		if(currentValue!=b){
			document.setBoolean("gold_standard_flag",b);
			eventLogDescription+="Gold Standard flag updated from "+currentValue+" to "+b+". ";
		}
	}

	public synchronized boolean getEdsFlag() throws com.seldevia.fc.common.DfException {
		return document.getBoolean("eds_document_flag");
	}

	/**
	 * Refused only when the EDS flag is already true; any value is written otherwise, with no
	 * event note.
	 */
	public synchronized void setEdsFlag(boolean b) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException{
	       if(!getCanUpdateEdsFlag()){
	                throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("EDS flag cannot be updated on <"+getObjectName()+">. The flag can only be set on the 1st WIP version and then cannot be unset." ,-2,session,this.getClass().getName()));
	        }

	       document.setBoolean("eds_document_flag",b);

	}

	public synchronized int getPubInventoryScrapCount() throws com.seldevia.fc.common.DfException {
		return document.getInt("pub_inventory_scrap_count");
	}

	/**
	 * Only non-FINAL publications may change the count; an unchanged value is accepted anywhere.
	 */
	public synchronized void setPubInventoryScrapCount(int i) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		if(i != getPubInventoryScrapCount()) {
			if(!getPubFlag() || getLifecycleState().equals("FINAL")) {
				throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Inventory scrap count can only be updated on non-FINAL publication.",-2,session,this.getClass().getName()));
			}
			document.setInt("pub_inventory_scrap_count",i);
			this.eventLogDescription += "Inventory Scrap Count updated. ";
		}
	}

	public synchronized int getPubInventoryScrapStatus() throws com.seldevia.fc.common.DfException {
		return document.getInt("pub_inventory_scrap_status");
	}

	/**
	 * FINAL documents reject any value, and non-publications accept only 0. The status is written
	 * even when unchanged, and there is no event note.
	 */
	public synchronized void setPubInventoryScrapStatus(int i) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {

		if((i!=0&& !getPubFlag()) ||
				getLifecycleState().equals("FINAL")) {

			throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Inventory scrap status can only be updated on non-FINAL publication.",-2,session,this.getClass().getName()));
		}

		//keep the inventory scrap count in line with the status change
		if(i != this.getPubInventoryScrapStatus()) {
			if(i == 1) {
				this.setPubInventoryScrapCount(this.getPubInventoryScrapCount() + 1);
			} else if(i == 0 && this.getPubInventoryScrapStatus() == 1) {
				this.setPubInventoryScrapCount(this.getPubInventoryScrapCount() - 1);
			}
		}

		document.setInt("pub_inventory_scrap_status",i);

	}

	public synchronized String getPubManager() throws com.seldevia.fc.common.DfException {
		return document.getString("pub_manager");
	}

	public synchronized String getPubManagerBackup() throws com.seldevia.fc.common.DfException {
		return document.getString("pub_manager_backup");
	}

	/**
	 * Only publications may hold a pub manager. A new value must belong to the CMG pub manager
	 * group; then the old manager's notifications are removed, and the new manager is subscribed
	 * to every event in the notifications list unless any notification already names them.
	 */
	public synchronized void setPubManager(String newPubManager) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException	{
		String currentVal = getPubManager();

		if(!getPubFlag()) {
			SessionLog.log("Publication manager only applies to documents that are publications.",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Publication manager only applies to documents that are publications.");
		}

		if(!com.hp.cks.concentra.utils.StringOps.compareStrings(newPubManager,currentVal)){

			// The group check runs before anything is written, so a rejected user leaves the
			// stored manager and the notifications unchanged.
			if(!DocbaseUtils.isUserInGroup(session,cmgBean.getPubManagerGroup(),newPubManager)) {
				//the user isn't a member of this group, so we return an error
				throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Error changing Publication Manager: <" + newPubManager + "> is not a member of the CMG pub manager's group and therefore can't be selected as the publication manager.",-2,session,this.getClass().getName()));
			}

			//allowed
			document.setString("pub_manager",newPubManager);

			//notifications: drop those of the previous pub manager
			if(currentVal!=null && currentVal.length()>0){

				// Removes the notifications registered for the previous manager; nothing is
				// removed when no manager was set before.
				for(int i=0;i<this.getDocumentNotifications().size();i++){
					DocumentNotificationBean n=(DocumentNotificationBean)this.getDocumentNotifications().get(i);
					if(n.getUserName().equals(currentVal)){
						removeDocumentNotification(n);
					}
				}
			}

			//register the new pub manager for notifications
			if(newPubManager!=null && newPubManager.length()>0){

				//only if the pub manager is not already in the notifications list
				boolean pubManagerNotified=false;

				// One existing notification for the new manager is enough to skip the whole
				// subscription step below.
				for(int i=0;i<this.getDocumentNotifications().size();i++){
					DocumentNotificationBean n=(DocumentNotificationBean)this.getDocumentNotifications().get(i);

					if(n.getUserName().equals(getPubManager())){
						pubManagerNotified=true;
						break;
					}
				}

				if(!pubManagerNotified)	{
					ReferenceListBean notifications = com.hp.cks.concentra.core.validation.GeneralValidator.getReferenceList(session,validator.getEventNotificationsListId());

					// Creates one notification per event code in the reference list, keyed by this
					// document's chronicle id.
					for(int i=0;i<notifications.size();i++){
						DocumentNotificationBean n =new DocumentNotificationBean();
						n.setChronicleId(getChronicleId());
						n.setEventCode(((ReferenceValueBean)notifications.get(i)).getVal());
						n.setUserName(getPubManager() );
						addDocumentNotification(n);
					}
				}
			}

			eventLogDescription+="Pub Manager updated. ";
		}
	}

	/**
	 * Flattens the CMG's publication managers into "label,value," pairs. Example: two users give
	 * "L1,v1,L2,v2,", with a trailing comma.
	 */
	public synchronized String getAllPubManagers() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException
	{
		java.util.Vector pubManagers = cmgBean.getPublicationManagers();
		String result = "";
		for(int i = 0; i < pubManagers.size(); i++)
		{
			ReferenceValueBean currentUser = (ReferenceValueBean)pubManagers.elementAt(i);
			result += currentUser.getLabel()  + "," + currentUser.getVal() + ",";
		}
		return result;
	}

	/**
	 * Same flattening for publication controllers.
	 */
	public synchronized String getAllPubControllers() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException
	{
		java.util.Vector pubControllers = cmgBean.getPublicationControllers();
		String result = "";
		for(int i = 0; i < pubControllers.size(); i++)
		{
			ReferenceValueBean currentUser = (ReferenceValueBean)pubControllers.elementAt(i);
			result += currentUser.getLabel()  + "," + currentUser.getVal() + ",";
		}

		return result;
	}


	/**
	 * Same flow as setPubManager, except that null or blank values skip the group check, so the
	 * backup can be cleared.
	 */
	public synchronized void setPubManagerBackup(String newPubManagerBackup) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {

		if(!getPubFlag()) {
			SessionLog.log("Publication manager only applies to documents that are publications.",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Publication manager only applies to documents that are publications.");
		}

		String initialPubManagerBackup=this.getPubManagerBackup();

			if(!StringOps.compareStrings(newPubManagerBackup,initialPubManagerBackup)){
				if(!DocbaseUtils.isUserInGroup(session,cmgBean.getPubManagerGroup(),newPubManagerBackup)&&
						(newPubManagerBackup!=null && !newPubManagerBackup.trim().equals(""))) {
					//the user isn't a member of this group, so we return an error
					throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Error changing Publication Manager Backup: <" + newPubManagerBackup + "> is not a member of the CMG pub manager's group and therefore can't be selected as the publication manager backup.",-2,session,this.getClass().getName()));
				}

				//all is good
				document.setString("pub_manager_backup",newPubManagerBackup);

				//notifications: drop those of the previous backup
				if(initialPubManagerBackup!=null && initialPubManagerBackup.length()>0){

					// Drops the previous backup's notifications before the new backup is
					// subscribed.
					for(int i=0;i<this.getDocumentNotifications().size();i++){
						DocumentNotificationBean n=(DocumentNotificationBean)this.getDocumentNotifications().get(i);
						if(n.getUserName().equals(initialPubManagerBackup)){
							removeDocumentNotification(n);
						}
					}
				}

				//register the new backup for notifications
				if(newPubManagerBackup!=null && newPubManagerBackup.length()>0){

					//only if the backup is not already in the notifications list
					boolean pubManagerBackupNotified=false;

					for(int i=0;i<this.getDocumentNotifications().size();i++){
						DocumentNotificationBean n=(DocumentNotificationBean)this.getDocumentNotifications().get(i);

						if(n.getUserName().equals(getPubManagerBackup())){
							pubManagerBackupNotified=true;
							break;
						}
					}

					if(!pubManagerBackupNotified)	{
						ReferenceListBean notifications = com.hp.cks.concentra.core.validation.GeneralValidator.getReferenceList(session,validator.getEventNotificationsListId());

						for(int i=0;i<notifications.size();i++){
							DocumentNotificationBean n =new DocumentNotificationBean();
							n.setChronicleId(getChronicleId());
							n.setEventCode(((ReferenceValueBean)notifications.get(i)).getVal());
							n.setUserName(getPubManagerBackup() );
							addDocumentNotification(n);
						}
					}
				}

				eventLogDescription+="Pub Manager Backup updated. ";

		}
	}

	public synchronized String getPubController() throws com.seldevia.fc.common.DfException {
		return document.getString("pub_controller");
	}

	/**
	 * Requires a publication, and a changed controller must belong to the CMG pub controller
	 * group; each accepted change also bumps the reference update date.
	 */
	public synchronized void setPubController(String newPubController) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException	{
		String currentVal = getPubController();


		if(!getPubFlag()) {
			SessionLog.log("Publication controller only applies to documents that are publications.",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Publication controller only applies to documents that are publications.");
		}

		if(!com.hp.cks.concentra.utils.StringOps.compareStrings(currentVal,newPubController)){

			if(!DocbaseUtils.isUserInGroup(session,cmgBean.getPubControllerGroup(),newPubController)) {
				//the user isn't a member of this group, so we return an error
				throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Error changing Publication Controller: <" + newPubController + "> is not a member of the CMG pub controller's group and therefore can't be selected as the publication controller.",-2,session,this.getClass().getName()));
			}

			//allowed
			setPubRefUpdateDate(new java.util.Date());//update the pub ref update date
			document.setString("pub_controller",newPubController);

			eventLogDescription+="Pub Controller updated. ";
		}
	}

	public synchronized String getPubLocationcodeOverride() throws com.seldevia.fc.common.DfException {
		return document.getString("pub_locationcode_override");
	}

	/**
	 * Publications only; each change bumps the reference update date before the value is written.
	 */
	public synchronized void setPubLocationcodeOverride(String s) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException	{
		String currentVal = getPubLocationcodeOverride();

		if(!getPubFlag()) {
			SessionLog.log("Publication location override only applies to documents that are publications.",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Publication location override only applies to documents that are publications.");
		}

		if(!com.hp.cks.concentra.utils.StringOps.compareStrings(currentVal,s)){
			setPubRefUpdateDate(new java.util.Date());//update the pub ref update date
			document.setString("pub_locationcode_override",s);

			eventLogDescription+="Pub locationcode override updated. ";
		}
	}

	//air program flag
	public synchronized boolean getPubAirProgramFlag() throws com.seldevia.fc.common.DfException {
		return document.getBoolean("pub_air_program_flag");
	}

	/**
	 * Only publications may use it, and a change is refused on FINAL documents through
	 * getCanUpdatePubAirProgramFlag. The flag is written first, and then the QA instruction is
	 * moved between its AIR and basic forms.
	 */
	public synchronized void setPubAirProgramFlag(boolean b) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		boolean currentValue=getPubAirProgramFlag();

		if(!getPubFlag()) {
			throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Inventory flag only applies to publications.",-2,session,this.getClass().getName()));
		}

		if (currentValue!=b){

			if(!getCanUpdatePubAirProgramFlag()) {
				throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Can not update Inventory flag.",-2,session,this.getClass().getName()));
			}

			document.setBoolean("pub_air_program_flag",b);

			if(b)
				setPubQAInstructionWithLogic("SETAIR");
			else
				setPubQAInstructionWithLogic("UNSETAIR");
			eventLogDescription+="Inventory flag updated from "+currentValue+" to " +b+". ";

		}
	}

	public synchronized String getPubMedia() throws com.seldevia.fc.common.DfException {
		return document.getString("pub_media");
	}

	/**
	 * Publications only, and not once FINAL; the validator checks the media against the current
	 * document type before it is stored.
	 */
	public synchronized void setPubMedia(String newPubMedia) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		String currentVal = getPubMedia();
		if(!StringOps.compareStrings(currentVal,newPubMedia)) {
			if(!getPubFlag()) {
				throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Pub media only applies to documents which have the pub flag set to true.",-2,session,this.getClass().getName()));
			} else if(getLifecycleState().equals("FINAL")) {
				throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Pub media can not be updated on a FINAL publication.",-2,session,this.getClass().getName()));
			} else {
				((CStandardMarketingDocValidator)validator).validatePubMedia(session,getDocumentType(),newPubMedia);
				document.setString("pub_media",newPubMedia);
				eventLogDescription += "Pub Media updated. ";
			}
		}
	}

	public synchronized String[] getPubRetailAccounts() throws com.seldevia.fc.common.DfException {
		return DocbaseUtils.getAllRepeatingStrings(document, "pub_retail_accounts");
	}

	/**
	 * Publications only; the new accounts are validated before they are written.
	 */
	public synchronized void setPubRetailAccounts(String[] sa) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {

		String[] currentVal = getPubRetailAccounts();
		if(!StringOps.compareArray(currentVal,sa)) {
			if(!getPubFlag()) {
				throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Pub Retail Accounts only applies to document which have the pub flag set to true.",-2,session,this.getClass().getName()));

			} else {
				((CStandardMarketingDocValidator)validator).validatePubRetailAccounts(session, sa);
				DocbaseUtils.setRepeatingString(document,"pub_retail_accounts",sa);
				eventLogDescription += "Retail accounts updated. ";
			}
		}

	}

	public synchronized String getPubQAInstruction() throws com.seldevia.fc.common.DfException {
		return document.getString("pub_qa_instruction");
	}

	/**
	 * Null or empty values are accepted on any document; any other value requires the pub flag.
	 * The attribute is written even when unchanged.
	 */
	public synchronized void setPubQAInstruction(String s) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {

		if(s!=null && s.length()>0 && !getPubFlag()) {
			throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Pub QA Instruction only applies to document which have the pub flag set to true.",-2,session,this.getClass().getName()));

		}
		document.setString("pub_qa_instruction",s);


	}

	//derives the pub QA instruction from the current one and the given action
	public synchronized void setPubQAInstructionWithLogic(String action) throws com.seldevia.fc.common.DfException ,com.hp.cks.concentra.utils.DmRepositoryException{

		// Moves the QA instruction from one text to another according to the action. Example:
		// "Basic QA on high res" with ADDLOWRES becomes "Basic QA on high and low res".
		// Combinations not listed keep the current text, an unknown action throws, and
		// non-publications are left untouched.
		if(getPubFlag()){
			String instruction=getPubQAInstruction();


			if("SETAIR".equals(action)){
				if("Basic QA on high res".equals(instruction))
					instruction="AIR QA on high res";
				else if("Basic QA on high and low res".equals(instruction))
					instruction="AIR QA on high res, basic on low res";

			}else if("UNSETAIR".equals(action)){
				if("AIR QA on high res".equals(instruction))

					instruction="Basic QA on high res";
				else if("AIR QA on high res, basic on low res".equals(instruction))

					instruction="Basic QA on high and low res";
			}else if("ADDLOWRES".equals(action)){
				if("AIR QA on high res".equals(instruction))

					instruction="AIR QA on high res, basic on low res";
				else if("Basic QA on high res".equals(instruction))

					instruction="Basic QA on high and low res";
				else if("".equals(instruction))
					instruction="Basic QA on low res";

			}else if("REMOVELOWRES".equals(action)){
				if("AIR QA on high res, basic on low res".equals(instruction))

					instruction="AIR QA on high res";
				else if("Basic QA on high and low res".equals(instruction))

					instruction="Basic QA on high res";
				else if("Basic QA on low res".equals(instruction))
					instruction="";

			}else if("ADDHIRES".equals(action)){
				// Adding a hires rendition gives an AIR or a basic high-res instruction depending
				// on the AIR program flag; other starting texts stay as they are.
				if("Basic QA on low res".equals(instruction)){
					if(getPubAirProgramFlag())

						instruction="AIR QA on high res, basic on low res";
					else
						instruction="Basic QA on high and low res";
				}else if("".equals(instruction)){
					if(getPubAirProgramFlag())

						instruction="AIR QA on high res";
					else
						instruction="Basic QA on high res";
				}


			}else if("REMOVEHIRES".equals(action)){
				if("AIR QA on high res, basic on low res".equals(instruction))

					instruction="Basic QA on low res";
				else if("Basic QA on high and low res".equals(instruction))

					instruction="Basic QA on low res";
				else if("AIR QA on high res".equals(instruction))
					instruction="";
				else if("Basic QA on high res".equals(instruction))
					instruction="";


			}else if("SETPUBFLAG".equals(action)){
				// Rebuilds the instruction from the rendition formats present; "hires.pdf" counts
				// as high res and "pdf" as low res.
				boolean hasLowRes=false;
				boolean hasHiRes =false;
				boolean isAIR=getPubAirProgramFlag();

				for(int i=0;i<getRenditions().size();i++){
					if("hires.pdf".equals(((RenditionBean)getRenditions().get(i)).getFullFormat() ))
						hasHiRes=true;
					if("pdf".equals(((RenditionBean)getRenditions().get(i)).getFullFormat() ))
						hasLowRes=true;
				}

				// With the AIR flag set and only a low-res rendition, and in any case with no PDF
				// renditions at all, the previous instruction is kept.
				if(isAIR){
					if(hasHiRes && hasLowRes)
						instruction="AIR QA on high res, basic on low res";
					else if(hasHiRes)
						instruction="AIR QA on high res";
				}else{
					if(hasHiRes && hasLowRes)
						instruction="Basic QA on high and low res";
					else if(hasHiRes)
						instruction="Basic QA on high res";
					else if(hasLowRes)
						instruction="Basic QA on low res";

				}
			}
			else
				throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Action sent to setPubQAInstructionWithLogic is not catered for.",-2,session,this.getClass().getName()));


			// Written through setPubQAInstruction, so an instruction on a document without the pub
			// flag would be rejected there.
			setPubQAInstruction(instruction);
		}//if pub flag

	}


	public synchronized String[] getPubvVendors() throws com.seldevia.fc.common.DfException {
		return DocbaseUtils.getAllRepeatingStrings(document, "pubv_vendors");
	}

	/**
	 * Private: callers go through setPropertiesToNewCopy or setVendorsProperties. A change needs
	 * the pub flag, is refused on FINAL documents, and is validated against the document type and
	 * the first region.
	 */
	private synchronized void setPubvVendors(String[] newVendors) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		if(!getPubFlag()) {
			throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Pub Vendors only applies to document which have the pub flag set to true.",-2,session,this.getClass().getName()));
		}
		String[] currentValue = getPubvVendors();
		if(!StringOps.compareArray(currentValue,newVendors)) {
			if(getLifecycleState().equals("FINAL")) {
				throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Pub Vendors can not be updated on FINAL documents",-2,session,this.getClass().getName()));
			} else {
				((CStandardMarketingDocValidator)validator).validatePubVendors(session,getDocumentType(),this.getRegions()[0],newVendors);
				DocbaseUtils.setRepeatingString(document,"pubv_vendors",newVendors);
				eventLogDescription += "Pub vendors updated. ";
			}
		}
	}

	public synchronized String[] getPubvInventoryPolicies() throws com.seldevia.fc.common.DfException {
		return DocbaseUtils.getAllRepeatingStrings(document, "pubv_inventory_policies");
	}

	/**
	 * The length guard rejects null when vendors exist, any values when the vendors are null, and
	 * any length different from the vendor count. Example: two vendors with three policies throws.
	 */
	private synchronized void setPubvInventoryPolicies(String[] sa) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.core.validation.ValidationException, com.hp.cks.concentra.utils.DmRepositoryException {
		if(sa == null && getPubvVendors() != null && getPubvVendors().length > 0 ||
				getPubvVendors() == null && sa != null && sa.length > 0  ||
				sa != null && getPubvVendors() != null && sa.length != getPubvVendors().length)
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Error while trying to update inventory policies.This repeating property must have as many values as vendors.  Please contact Support. ");

		String[] currentValue = getPubvInventoryPolicies();
		// An ordered comparison is used because position i pairs with vendor i; reordering the
		// same values counts as a change.
		if(!StringOps.compareArraysOrdered(currentValue,sa)) {
			// The validator runs after the attribute is written, so a rejection is thrown after
			// the new values are already on the object.
			DocbaseUtils.setRepeatingString(document,"pubv_inventory_policies",sa);
			((CStandardMarketingDocValidator)validator).validateInventoryPolicies(session,sa);
			eventLogDescription += "Inventory Policies updated. ";
		}
	}

	public synchronized int[] getPubvOrderLimits() throws com.seldevia.fc.common.DfException {
		return DocbaseUtils.getAllRepeatingInts(document, "pubv_order_limits");
	}

	/**
	 * Same length guard as the other pubv setters, then an element-wise comparison with
	 * GeneralUtils.compareIntArrays before writing.
	 */
	private synchronized void setPubvOrderLimits(int[] sa) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		if(sa == null && getPubvVendors() != null && getPubvVendors().length > 0 ||
				getPubvVendors() == null && sa != null && sa.length > 0  ||
				sa != null && getPubvVendors() != null && sa.length != getPubvVendors().length)
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Error while trying to update order limits. This repeating property must have as many values as vendors. Please contact Support. ");
		if(!com.hp.cks.concentra.utils.GeneralUtils.compareIntArrays(sa,getPubvOrderLimits())) {
			DocbaseUtils.setRepeatingInt(document,"pubv_order_limits",sa);
			eventLogDescription += "Order Limits updated. ";
		}
	}

	public synchronized int[] getPubvReorderQuantities() throws com.seldevia.fc.common.DfException {
		return DocbaseUtils.getAllRepeatingInts(document, "pubv_reorder_quantities");
	}

	/**
	 * Stores the initial reorder points that checkValidity requires for vendors on non-exempt
	 * policies.
	 */
	private synchronized void setPubvReorderQuantities(int[] sa) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		if(sa == null && getPubvVendors() != null && getPubvVendors().length > 0 ||
				getPubvVendors() == null && sa != null && sa.length > 0  ||
				sa != null && getPubvVendors() != null && sa.length != getPubvVendors().length)
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Error while trying to update initial reorder point. This repeating property must have as many values as vendors.  Please contact Support.");

		if(!com.hp.cks.concentra.utils.GeneralUtils.compareIntArrays(sa,getPubvReorderQuantities())) {
			DocbaseUtils.setRepeatingInt(document,"pubv_reorder_quantities",sa);
			eventLogDescription += "Initial Reorder Point updated. ";
		}
	}

	public synchronized String[] getPubvRestrictions() throws com.seldevia.fc.common.DfException {
		return DocbaseUtils.getAllRepeatingStrings(document, "pubv_restrictions");
	}

	/**
	 * Restrictions are validated together with the stored vendor list before the write.
	 */
	private synchronized void setPubvRestrictions(String[] newRestrictions) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.core.validation.ValidationException, com.hp.cks.concentra.utils.DmRepositoryException {
		if(newRestrictions == null && getPubvVendors() != null && getPubvVendors().length > 0 ||
				getPubvVendors() == null && newRestrictions != null && newRestrictions.length > 0  ||
				newRestrictions != null && getPubvVendors() != null && newRestrictions.length != getPubvVendors().length)
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Error while trying to update restriction. This repeating property must have as many values as vendors.  Please contact Support.");

		String[] currentValue = getPubvRestrictions();
		if(!StringOps.compareArraysOrdered(currentValue,newRestrictions)) {
			((CStandardMarketingDocValidator)validator).validateRestrictions(session,this.getPubvVendors(),newRestrictions);
			DocbaseUtils.setRepeatingString(document,"pubv_restrictions",newRestrictions);
			this.eventLogDescription += "Restrictions updated. ";
		}
	}

	public synchronized boolean[] getPubvStrictHoldFlags() throws com.seldevia.fc.common.DfException {
		return DocbaseUtils.getAllRepeatingBooleans(document, "pubv_strict_hold_flags");
	}

	/**
	 * Same length guard; checkValidity reads these flags to decide whether a manager backup is
	 * required.
	 */
	private synchronized void setPubvStrictHoldFlags(boolean[] sa) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		if(sa == null && getPubvVendors() != null && getPubvVendors().length > 0 ||
				getPubvVendors() == null && sa != null && sa.length > 0  ||
				sa != null && getPubvVendors() != null && sa.length != getPubvVendors().length)
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Error while trying to update strict hold flags. This repeating property must have as many values as vendors.  Please contact Support.");

		if(!com.hp.cks.concentra.utils.GeneralUtils.compareBooleanArrays(sa,getPubvStrictHoldFlags())) {
			DocbaseUtils.setRepeatingBoolean(document,"pubv_strict_hold_flags",sa);
			this.eventLogDescription += "Strict Hold Flags updated. ";
		}
	}

	public synchronized String[] getPubvUnitCodes() throws com.seldevia.fc.common.DfException {
		return DocbaseUtils.getAllRepeatingStrings(document, "pubv_unit_codes");
	}

	/**
	 * Unit codes are compared in order, matching their positions to the vendors.
	 */
	private synchronized void setPubvUnitCodes(String[] sa) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		if(sa == null && getPubvVendors() != null && getPubvVendors().length > 0 ||
				getPubvVendors() == null && sa != null && sa.length > 0  ||
				sa != null && getPubvVendors() != null && sa.length != getPubvVendors().length)
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Error while trying to update unit codes. This repeating property must have as many values as vendors.  Please contact Support.");

		if(!com.hp.cks.concentra.utils.StringOps.compareArraysOrdered(sa,getPubvUnitCodes())) {
			DocbaseUtils.setRepeatingString(document,"pubv_unit_codes",sa);
			eventLogDescription += "Unit Codes updated. ";
		}
	}

	public synchronized int[] getPubvInitialAirQuantities() throws com.seldevia.fc.common.DfException {
		return DocbaseUtils.getAllRepeatingInts(document, "pubv_initial_air_quantities");
	}

	/**
	 * Besides the length guard, a changed value is refused on FINAL documents; setting the same
	 * values again passes.
	 */
	private synchronized void setPubvInitialAirQuantities(int[] sa) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		if(sa == null && getPubvVendors() != null && getPubvVendors().length > 0 ||
				getPubvVendors() == null && sa != null && sa.length > 0  ||
				sa != null && getPubvVendors() != null && sa.length != getPubvVendors().length)
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Error while trying to update COP print quantities. This repeating property must have as many values as vendors.  Please contact Support.");

		if(!com.hp.cks.concentra.utils.GeneralUtils.compareIntArrays(sa,getPubvInitialAirQuantities())) {
			if(getLifecycleState().equals("FINAL")) {
				throw new com.hp.cks.concentra.utils.DmRepositoryException(SessionLog.log("Pub COP print quantities can not be updated on FINAL documents",-2,session,this.getClass().getName()));
			}

			DocbaseUtils.setRepeatingInt(document,"pubv_initial_air_quantities",sa);
			eventLogDescription += "COP print Quantities Updated. ";
		}
	}

	public synchronized int[] getPubvInitialQuantities() throws com.seldevia.fc.common.DfException {
		return DocbaseUtils.getAllRepeatingInts(document, "pubv_initial_quantities");
	}

	/**
	 * Initial quantities are compared element by element and written only on a difference.
	 */
	private synchronized void setPubvInitialQuantities(int[] sa) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		if(sa == null && getPubvVendors() != null && getPubvVendors().length > 0 ||
				getPubvVendors() == null && sa != null && sa.length > 0  ||
				sa != null && getPubvVendors() != null && sa.length != getPubvVendors().length)
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Error while trying to update initial quantities. This repeating property must have as many values as vendors.  Please contact Support.");
		if(!com.hp.cks.concentra.utils.GeneralUtils.compareIntArrays(sa,getPubvInitialQuantities())) {
			DocbaseUtils.setRepeatingInt(document,"pubv_initial_quantities",sa);
			eventLogDescription += "Initial Quantities Updated. ";
		}
	}

	public synchronized java.util.Date[] getPubvInitialDates() throws com.seldevia.fc.common.DfException {
		return DocbaseUtils.getAllRepeatingDates(document, "pubv_initial_dates");
	}

	/**
	 * Dates are compared in order with DateOps.compareDateArrayOrdered before writing.
	 */
	private synchronized void setPubvInitialDates(java.util.Date[] sa) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {

		if(sa == null && getPubvVendors() != null && getPubvVendors().length > 0 ||
				getPubvVendors() == null && sa != null && sa.length > 0  ||
				sa != null && getPubvVendors() != null && sa.length != getPubvVendors().length)
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Error while trying to update initial dates. This repeating property must have as many values as vendors.  Please contact Support.");

		if(!DateOps.compareDateArrayOrdered(sa,getPubvInitialDates())) {
			DocbaseUtils.setRepeatingDate(document,"pubv_initial_dates",sa);
			eventLogDescription += "Initial Dates Updated. ";
		}
	}

	/**
	 * Builds one VendorProperties per stored vendor by reading index i of every parallel
	 * attribute. Each array must be at least as long as the vendor list, or an index error is
	 * thrown.
	 */
	public synchronized java.util.Vector getVendorProperties() throws com.seldevia.fc.common.DfException {
		java.util.Vector allVendorProperties = new java.util.Vector();
		for(int i = 0; i < this.getPubvVendors().length; i++) {
			VendorProperties vendor = new VendorProperties();
			vendor.setVendorName(this.getPubvVendors()[i]);
			vendor.setOrderLimit(this.getPubvOrderLimits()[i]);
			vendor.setReorderQuantity(this.getPubvReorderQuantities()[i]);
			vendor.setRestriction(this.getPubvRestrictions()[i]);
			vendor.setInitialAirQuantity(this.getPubvInitialAirQuantities()[i]);
			vendor.setStrictHoldFlag(this.getPubvStrictHoldFlags()[i]);
			vendor.setUnit(this.getPubvUnitCodes()[i]);
			vendor.setInitialQuantity(this.getPubvInitialQuantities()[i]);
			vendor.setInitialDate(this.getPubvInitialDates()[i]);
			vendor.setInventoryPolicy(this.getPubvInventoryPolicies()[i]);
			// Example: a vendor with no initial date and an initial quantity of 0 gets false;
			// either a date or a quantity of at least 1 makes it true.
			vendor.setInitialShipmentSet((vendor.initialDate != null || vendor.initialQuantity > 0));
			allVendorProperties.addElement(vendor);
		}
		return allVendorProperties;
	}

	//display
	protected String getDocDisplayInfo() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		// Builds a sentence string: regions and disclosure level only when present, creation and
		// modification dates always, then pub manager and QA instruction when non-empty.
		String displayInfo = "";
		if(getRegions().length > 0) displayInfo += getRegionsDisplay() + ". ";
		if(getDisclosureLevel().length() > 0) displayInfo += getDisclosureLevel() + ". ";
		displayInfo += "Created on  " + DateOps.getStandardUIDate(getCreationDate()) + ". ";
		displayInfo += "Last Modified on " + DateOps.getStandardUIDate(getMofifyDate()) + ". ";
		if(getPubManager().length() > 0) displayInfo += "Pub Manager is " + getPubManager() + ". ";
		if(getPubQAInstruction().length() > 0) displayInfo += "Pub QA instruction: " + getPubQAInstruction() + ". ";
		return displayInfo;
	}

	/**
	 * Delegates to the collection object, which must be a CStandardMarketingDocCollection for the
	 * cast to succeed.
	 */
	protected String getColDisplayInfo() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		return ((CStandardMarketingDocCollection)collectionObject).getColDisplayInfo();
	}

	protected String getInstancePropertyValues() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		//language code and region
		String valueString = "";
		// Key made of the language code followed by the sorted regions, each prefixed by a colon.
		// Example: "EN_US" with regions {"b","a"} gives "EN_US:a:b".
		valueString = getLanguageCode();
		String[] regionsArray = this.getRegions();
		// Sorts the array returned by getRegions in place so the key does not depend on stored
		// order.
		java.util.Arrays.sort(regionsArray);
		valueString += ":" + StringOps.stringArrayToString(regionsArray, ":");
		return valueString;
	}

	//Accessors

	public synchronized String[] getCustomerCodes() throws DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"customer_codes");
	}
	/**
	 * Maps each stored customer code to its label from the customer reference list, keeping
	 * positions; the list is fetched only when there is at least one code.
	 */
	public synchronized String[] getNiceCustomerCodes() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		String[] codes = this.getCustomerCodes();
		String[] values = new String[(codes != null) ? codes.length : 0];
		if(codes.length > 0){
			ReferenceListBean theLookupList = new ReferenceListBean();
			theLookupList.populate(GeneralValidator.getReferenceList(session, "CStandardMarketingDocCustomers"), false);
			for(int i=0;i<codes.length;i++){
				values[i] = theLookupList.getLabel(codes[i]);
			}
		}
		return values;
	}
	/**
	 * The FINAL check runs before the comparison, so even an unchanged value throws on a FINAL
	 * document. The validator receives the old and new arrays before the write.
	 */
	public synchronized void setCustomerCodes(String[] s) throws DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		if(getLifecycleState().equals("FINAL")) {
			SessionLog.log("Customers cannot be updated on a FINAL document",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Customers cannot be updated on a FINAL document");
		}
		if(!StringOps.compareArray(this.getCustomerCodes(),s)) {
			((CStandardMarketingDocValidator)validator).validateCustomers(session,this.getCustomerCodes(),s);
			DocbaseUtils.setRepeatingString(document,"customer_codes",s);
			eventLogDescription += "Customers updated. ";
		}
	}

	public synchronized String[] getMarketingProgramCodes() throws DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"marketing_program_codes");
	}
	/**
	 * Same label lookup pattern, using the marketing programs reference list.
	 */
	public synchronized String[] getNiceMarketingProgramCodes() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		String[] codes = this.getMarketingProgramCodes();
		String[] values = new String[(codes != null) ? codes.length : 0];
		if(codes.length > 0){
			ReferenceListBean theLookupList = new ReferenceListBean();
			theLookupList.populate(GeneralValidator.getReferenceList(session, "CStandardMarketingDocMarketingPrograms"), false);
			for(int i=0;i<codes.length;i++){
				values[i] = theLookupList.getLabel(codes[i]);
			}
		}
		return values;
	}
	/**
	 * Rejected on FINAL documents; otherwise a changed list is validated against the previous one
	 * and then stored.
	 */
	public synchronized void setMarketingProgramCodes(String[] s) throws DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		if(getLifecycleState().equals("FINAL")) {
			SessionLog.log("Marketing Programs cannot be updated on a FINAL document",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Marketing Programs cannot be updated on a FINAL document");
		}
		if(!StringOps.compareArray(this.getMarketingProgramCodes(),s)) {
			((CStandardMarketingDocValidator)validator).validateMarketingPrograms(session,this.getMarketingProgramCodes(),s);
			DocbaseUtils.setRepeatingString(document,"marketing_program_codes",s);
			eventLogDescription += "Marketing Programs updated. ";
		}
	}

	public synchronized String[] getCustomerSegmentCodes() throws DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"customer_segment_codes");
	}
	/**
	 * Label lookup for customer segment codes, index for index.
	 */
	public synchronized String[] getNiceCustomerSegmentCodes() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		String[] codes = this.getCustomerSegmentCodes();
		String[] values = new String[(codes != null) ? codes.length : 0];
		if(codes.length > 0){
			ReferenceListBean theLookupList = new ReferenceListBean();
			theLookupList.populate(GeneralValidator.getReferenceList(session, "CStandardMarketingDocCustomerSegments"), false);
			for(int i=0;i<codes.length;i++){
				values[i] = theLookupList.getLabel(codes[i]);
			}
		}
		return values;
	}
	/**
	 * Same FINAL lock and old-versus-new validation, for customer segments.
	 */
	public synchronized void setCustomerSegmentCodes(String[] s) throws DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		if(getLifecycleState().equals("FINAL")) {
			SessionLog.log("Customer Segments cannot be updated on a FINAL document",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Customer Segments cannot be updated on a FINAL document");
		}
		if(!StringOps.compareArray(this.getCustomerSegmentCodes(),s)) {
			((CStandardMarketingDocValidator)validator).validateCustomerSegments(session,this.getCustomerSegmentCodes(),s);
			DocbaseUtils.setRepeatingString(document,"customer_segment_codes",s);
			eventLogDescription += "Customer Segments updated. ";
		}
	}

	public synchronized String[] getIndustryVerticalCodes() throws DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"industry_vertical_codes");
	}
	/**
	 * Label lookup for industry vertical codes against their own reference list.
	 */
	public synchronized String[] getNiceIndustryVerticalCodes() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		String[] codes = this.getIndustryVerticalCodes();
		String[] values = new String[(codes != null) ? codes.length : 0];
		if(codes.length > 0){
			ReferenceListBean theLookupList = new ReferenceListBean();
			theLookupList.populate(GeneralValidator.getReferenceList(session, "CStandardMarketingDocIndustryVerticals"), false);
			for(int i=0;i<codes.length;i++){
				values[i] = theLookupList.getLabel(codes[i]);
			}
		}
		return values;
	}
	/**
	 * FINAL documents reject any call; a changed list goes through validateIndustryVerticals
	 * first.
	 */
	public synchronized void setIndustryVerticalCodes(String[] s) throws DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		if(getLifecycleState().equals("FINAL")) {
			SessionLog.log("Industry Vericals cannot be updated on a FINAL document",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Industry Vericals cannot be updated on a FINAL document");
		}
		if(!StringOps.compareArray(this.getIndustryVerticalCodes(),s)) {
			((CStandardMarketingDocValidator)validator).validateIndustryVerticals(session,this.getIndustryVerticalCodes(),s);
			DocbaseUtils.setRepeatingString(document,"industry_vertical_codes",s);
			eventLogDescription += "Industry Verticals updated. ";
		}
	}

	public synchronized String[] getIndustrySegmentCodes() throws DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"industry_segment_codes");
	}
	/**
	 * Label lookup for industry segment codes.
	 */
	public synchronized String[] getNiceIndustrySegmentCodes() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		String[] codes = this.getIndustrySegmentCodes();
		String[] values = new String[(codes != null) ? codes.length : 0];
		if(codes.length > 0){
			ReferenceListBean theLookupList = new ReferenceListBean();
			theLookupList.populate(GeneralValidator.getReferenceList(session, "CStandardMarketingDocIndustrySegments"), false);
			for(int i=0;i<codes.length;i++){
				values[i] = theLookupList.getLabel(codes[i]);
			}
		}
		return values;
	}
	/**
	 * Same FINAL lock and validation order, for industry segments.
	 */
	public synchronized void setIndustrySegmentCodes(String[] s) throws DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		if(getLifecycleState().equals("FINAL")) {
			SessionLog.log("Industry Segments cannot be updated on a FINAL document",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Industry Segments cannot be updated on a FINAL document");
		}
		if(!StringOps.compareArray(this.getIndustrySegmentCodes(),s)) {
			((CStandardMarketingDocValidator)validator).validateIndustrySegments(session,this.getIndustrySegmentCodes(),s);
			DocbaseUtils.setRepeatingString(document,"industry_segment_codes",s);
			eventLogDescription += "Industry Segments updated. ";
		}
	}

	public synchronized String[] getBusinessFunctionCodes() throws DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"business_function_codes");
	}
	/**
	 * Label lookup for business function codes.
	 */
	public synchronized String[] getNiceBusinessFunctionCodes() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		String[] codes = this.getBusinessFunctionCodes();
		String[] values = new String[(codes != null) ? codes.length : 0];
		if(codes.length > 0){
			ReferenceListBean theLookupList = new ReferenceListBean();
			theLookupList.populate(GeneralValidator.getReferenceList(session, "CStandardMarketingDocBusinessFunctions"), false);
			for(int i=0;i<codes.length;i++){
				values[i] = theLookupList.getLabel(codes[i]);
			}
		}
		return values;
	}
	/**
	 * FINAL lock, then a change-only write validated against the current business functions.
	 */
	public synchronized void setBusinessFunctionCodes(String[] s) throws DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		if(getLifecycleState().equals("FINAL")) {
			SessionLog.log("Business Functions cannot be updated on a FINAL document",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Business Functions cannot be updated on a FINAL document");
		}
		if(!StringOps.compareArray(this.getBusinessFunctionCodes(),s)) {
			((CStandardMarketingDocValidator)validator).validateBusinessFunctions(session,this.getBusinessFunctionCodes(),s);
			DocbaseUtils.setRepeatingString(document,"business_function_codes",s);
			eventLogDescription += "Business Functions updated. ";
		}
	}

	public synchronized String[] getBuyerRoleCodes() throws DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"buyer_role_codes");
	}
	/**
	 * Label lookup for buyer role codes.
	 */
	public synchronized String[] getNiceBuyerRoleCodes() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		String[] codes = this.getBuyerRoleCodes();
		String[] values = new String[(codes != null) ? codes.length : 0];
		if(codes.length > 0){
			ReferenceListBean theLookupList = new ReferenceListBean();
			theLookupList.populate(GeneralValidator.getReferenceList(session, "CStandardMarketingDocBuyerRoles"), false);
			for(int i=0;i<codes.length;i++){
				values[i] = theLookupList.getLabel(codes[i]);
			}
		}
		return values;
	}
	/**
	 * FINAL lock and old-versus-new validation for buyer roles.
	 */
	public synchronized void setBuyerRoleCodes(String[] s) throws DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		if(getLifecycleState().equals("FINAL")) {
			SessionLog.log("Buyer Roles cannot be updated on a FINAL document",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Buyer Roles cannot be updated on a FINAL document");
		}
		if(!StringOps.compareArray(this.getBuyerRoleCodes(),s)) {
			((CStandardMarketingDocValidator)validator).validateBuyerRoles(session,this.getBuyerRoleCodes(),s);
			DocbaseUtils.setRepeatingString(document,"buyer_role_codes",s);
			eventLogDescription += "Buyer Roles updated. ";
		}
	}

	public synchronized String[] getJobResponsibilityCodes() throws DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"job_responsibility_codes");
	}
	/**
	 * Label lookup for job responsibility codes.
	 */
	public synchronized String[] getNiceJobResponsibilityCodes() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		String[] codes = this.getJobResponsibilityCodes();
		String[] values = new String[(codes != null) ? codes.length : 0];
		if(codes.length > 0){
			ReferenceListBean theLookupList = new ReferenceListBean();
			theLookupList.populate(GeneralValidator.getReferenceList(session, "CStandardMarketingDocJobResponsibilities"), false);
			for(int i=0;i<codes.length;i++){
				values[i] = theLookupList.getLabel(codes[i]);
			}
		}
		return values;
	}
	/**
	 * Same FINAL lock; the validator sees the current and the new responsibilities before the
	 * write.
	 */
	public synchronized void setJobResponsibilityCodes(String[] s) throws DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		if(getLifecycleState().equals("FINAL")) {
			SessionLog.log("Job Responsabilities cannot be updated on a FINAL document",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Job Responsabilities cannot be updated on a FINAL document");
		}
		if(!StringOps.compareArray(this.getJobResponsibilityCodes(),s)) {
			((CStandardMarketingDocValidator)validator).validateJobResponsibilities(session,this.getJobResponsibilityCodes(),s);
			DocbaseUtils.setRepeatingString(document,"job_responsibility_codes",s);
			eventLogDescription += "Job Responsibilities updated. ";
		}
	}

	public synchronized String[] getTechnicalityLevelCodes() throws DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"technicality_level_codes");
	}
	/**
	 * Label lookup for technicality level codes.
	 */
	public synchronized String[] getNiceTechnicalityLevelCodes() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		String[] codes = this.getTechnicalityLevelCodes();
		String[] values = new String[(codes != null) ? codes.length : 0];
		if(codes.length > 0){
			ReferenceListBean theLookupList = new ReferenceListBean();
			theLookupList.populate(GeneralValidator.getReferenceList(session, "CStandardMarketingDocTechnicalityLevels"), false);
			for(int i=0;i<codes.length;i++){
				values[i] = theLookupList.getLabel(codes[i]);
			}
		}
		return values;
	}
	/**
	 * FINAL lock, then validation and a change-only write for technicality levels.
	 */
	public synchronized void setTechnicalityLevelCodes(String[] s) throws DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		if(getLifecycleState().equals("FINAL")) {
			SessionLog.log("Technicality Levels cannot be updated on a FINAL document",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Technicality Levels cannot be updated on a FINAL document");
		}
		if(!StringOps.compareArray(this.getTechnicalityLevelCodes(),s)) {
			((CStandardMarketingDocValidator)validator).validateTechnicalityLevels(session,this.getTechnicalityLevelCodes(),s);
			DocbaseUtils.setRepeatingString(document,"technicality_level_codes",s);
			eventLogDescription += "Technicality Levels updated. ";
		}
	}

	public synchronized String[] getItBudgetCodes() throws DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"it_budget_codes");
	}
	/**
	 * Label lookup for IT budget codes.
	 */
	public synchronized String[] getNiceItBudgetCodes() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		String[] codes = this.getItBudgetCodes();
		String[] values = new String[(codes != null) ? codes.length : 0];
		if(codes.length > 0){
			ReferenceListBean theLookupList = new ReferenceListBean();
			theLookupList.populate(GeneralValidator.getReferenceList(session, "CStandardMarketingDocItBudgets"), false);
			for(int i=0;i<codes.length;i++){
				values[i] = theLookupList.getLabel(codes[i]);
			}
		}
		return values;
	}
	/**
	 * Same pattern for IT budgets; the event note reads "IT Budgets updated."
	 */
	public synchronized void setItBudgetCodes(String[] s) throws DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		if(getLifecycleState().equals("FINAL")) {
			SessionLog.log("It Budgets cannot be updated on a FINAL document",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("It Budgets cannot be updated on a FINAL document");
		}
		if(!StringOps.compareArray(this.getItBudgetCodes(),s)) {
			((CStandardMarketingDocValidator)validator).validateItBudgets(session,this.getItBudgetCodes(),s);
			DocbaseUtils.setRepeatingString(document,"it_budget_codes",s);
			eventLogDescription += "IT Budgets updated. ";
		}
	}

	public synchronized String[] getEmployeeCountCodes() throws DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"employee_count_codes");
	}
	/**
	 * Label lookup for employee count codes.
	 */
	public synchronized String[] getNiceEmployeeCountCodes() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		String[] codes = this.getEmployeeCountCodes();
		String[] values = new String[(codes != null) ? codes.length : 0];
		if(codes.length > 0){
			ReferenceListBean theLookupList = new ReferenceListBean();
			theLookupList.populate(GeneralValidator.getReferenceList(session, "CStandardMarketingDocEmployeeCounts"), false);
			for(int i=0;i<codes.length;i++){
				values[i] = theLookupList.getLabel(codes[i]);
			}
		}
		return values;
	}
	/**
	 * FINAL lock and validation for employee count codes.
	 */
	public synchronized void setEmployeeCountCodes(String[] s) throws DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		if(getLifecycleState().equals("FINAL")) {
			SessionLog.log("Employee Counts cannot be updated on a FINAL document",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Employee Counts cannot be updated on a FINAL document");
		}
		if(!StringOps.compareArray(this.getEmployeeCountCodes(),s)) {
			((CStandardMarketingDocValidator)validator).validateEmployeeCounts(session,this.getEmployeeCountCodes(),s);
			DocbaseUtils.setRepeatingString(document,"employee_count_codes",s);
			eventLogDescription += "Employee Counts updated. ";
		}
	}

	public synchronized String[] getOfficeCountCodes() throws DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"office_count_codes");
	}
	/**
	 * Label lookup for office count codes.
	 */
	public synchronized String[] getNiceOfficeCountCodes() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		String[] codes = this.getOfficeCountCodes();
		String[] values = new String[(codes != null) ? codes.length : 0];
		if(codes.length > 0){
			ReferenceListBean theLookupList = new ReferenceListBean();
			theLookupList.populate(GeneralValidator.getReferenceList(session, "CStandardMarketingDocOfficeCounts"), false);
			for(int i=0;i<codes.length;i++){
				values[i] = theLookupList.getLabel(codes[i]);
			}
		}
		return values;
	}
	/**
	 * FINAL lock and validation for office count codes.
	 */
	public synchronized void setOfficeCountCodes(String[] s) throws DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		if(getLifecycleState().equals("FINAL")) {
			SessionLog.log("Office Counts cannot be updated on a FINAL document",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Office Counts cannot be updated on a FINAL document");
		}
		if(!StringOps.compareArray(this.getOfficeCountCodes(),s)) {
			((CStandardMarketingDocValidator)validator).validateOfficeCounts(session,this.getOfficeCountCodes(),s);
			DocbaseUtils.setRepeatingString(document,"office_count_codes",s);
			eventLogDescription += "Office Counts updated. ";
		}
	}

	public synchronized String[] getOperatingSystemCodes() throws DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"operating_system_codes");
	}
	/**
	 * Label lookup for operating system codes.
	 */
	public synchronized String[] getNiceOperatingSystemCodes() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		String[] codes = this.getOperatingSystemCodes();
		String[] values = new String[(codes != null) ? codes.length : 0];
		if(codes.length > 0){
			ReferenceListBean theLookupList = new ReferenceListBean();
			theLookupList.populate(GeneralValidator.getReferenceList(session, "CStandardMarketingDocOperatingSystems"), false);
			for(int i=0;i<codes.length;i++){
				values[i] = theLookupList.getLabel(codes[i]);
			}
		}
		return values;
	}
	/**
	 * FINAL lock, validation and change-only write for operating systems.
	 */
	public synchronized void setOperatingSystemCodes(String[] s) throws DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		if(getLifecycleState().equals("FINAL")) {
			SessionLog.log("Operating Systems cannot be updated on a FINAL document",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Operating Systems cannot be updated on a FINAL document");
		}
		if(!StringOps.compareArray(this.getOperatingSystemCodes(),s)) {
			((CStandardMarketingDocValidator)validator).validateOperatingSystems(session,this.getOperatingSystemCodes(),s);
			DocbaseUtils.setRepeatingString(document,"operating_system_codes",s);
			eventLogDescription += "Operating Systems updated. ";
		}
	}

	public synchronized String[] getPartnerSegmentCodes() throws DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"partner_segment_codes");
	}
	/**
	 * Label lookup for partner segment codes.
	 */
	public synchronized String[] getNicePartnerSegmentCodes() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		String[] codes = this.getPartnerSegmentCodes();
		String[] values = new String[(codes != null) ? codes.length : 0];
		if(codes.length > 0){
			ReferenceListBean theLookupList = new ReferenceListBean();
			theLookupList.populate(GeneralValidator.getReferenceList(session, "CStandardMarketingDocPartnerSegments"), false);
			for(int i=0;i<codes.length;i++){
				values[i] = theLookupList.getLabel(codes[i]);
			}
		}
		return values;
	}
	/**
	 * Same pattern for partner segments.
	 */
	public synchronized void setPartnerSegmentCodes(String[] s) throws DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		if(getLifecycleState().equals("FINAL")) {
			SessionLog.log("Partner Segments cannot be updated on a FINAL document",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Partner Segments cannot be updated on a FINAL document");
		}
		if(!StringOps.compareArray(this.getPartnerSegmentCodes(),s)) {
			((CStandardMarketingDocValidator)validator).validatePartnerSegments(session,this.getPartnerSegmentCodes(),s);
			DocbaseUtils.setRepeatingString(document,"partner_segment_codes",s);
			eventLogDescription += "Partner Segments updated. ";
		}
	}

	public synchronized String[] getPartnerCodes() throws DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"partner_codes");
	}
	/**
	 * Label lookup for partner codes.
	 */
	public synchronized String[] getNicePartnerCodes() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		String[] codes = this.getPartnerCodes();
		String[] values = new String[(codes != null) ? codes.length : 0];
		if(codes.length > 0){
			ReferenceListBean theLookupList = new ReferenceListBean();
			theLookupList.populate(GeneralValidator.getReferenceList(session, "CStandardMarketingDocPartners"), false);
			for(int i=0;i<codes.length;i++){
				values[i] = theLookupList.getLabel(codes[i]);
			}
		}
		return values;
	}
	/**
	 * FINAL lock and validation for partner codes.
	 */
	public synchronized void setPartnerCodes(String[] s) throws DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		if(getLifecycleState().equals("FINAL")) {
			SessionLog.log("Partners cannot be updated on a FINAL document",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Partners cannot be updated on a FINAL document");
		}
		if(!StringOps.compareArray(this.getPartnerCodes(),s)) {
			((CStandardMarketingDocValidator)validator).validatePartners(session,this.getPartnerCodes(),s);
			DocbaseUtils.setRepeatingString(document,"partner_codes",s);
			eventLogDescription += "Partners updated. ";
		}
	}

	public synchronized String[] getWebNewsletterCodes() throws DfException {
		return DocbaseUtils.getAllRepeatingStrings(document,"web_newsletter_codes");
	}
	/**
	 * Label lookup for web newsletter codes.
	 */
	public synchronized String[] getNiceWebNewsletterCodes() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		String[] codes = this.getWebNewsletterCodes();
		String[] values = new String[(codes != null) ? codes.length : 0];
		if(codes.length > 0){
			ReferenceListBean theLookupList = new ReferenceListBean();
			theLookupList.populate(GeneralValidator.getReferenceList(session, "CStandardMarketingDocWebnewsletters"), false);
			for(int i=0;i<codes.length;i++){
				values[i] = theLookupList.getLabel(codes[i]);
			}
		}
		return values;
	}
	/**
	 * FINAL lock and validation for web newsletters.
	 */
	public synchronized void setWebNewsletterCodes(String[] s) throws DfException, com.hp.cks.concentra.utils.DmRepositoryException, com.hp.cks.concentra.core.validation.ValidationException {
		if(getLifecycleState().equals("FINAL")) {
			SessionLog.log("Web Newsletter scannot be updated on a FINAL document",-2,session,this.getClass().getName());
			throw new com.hp.cks.concentra.utils.DmRepositoryException("Web Newsletters cannot be updated on a FINAL document");
		}
		if(!StringOps.compareArray(this.getWebNewsletterCodes(),s)) {
			((CStandardMarketingDocValidator)validator).validateWebNewsletters(session,this.getWebNewsletterCodes(),s);
			DocbaseUtils.setRepeatingString(document,"web_newsletter_codes",s);
			eventLogDescription += "Web Newsletters updated. ";
		}
	}

	public synchronized void setContentVersionDate(java.util.Date d) throws DmRepositoryException, com.seldevia.fc.common.DfException {
		// On a FINAL document the call returns silently without writing; callers such as
		// setDefaultValues and setPropertiesToNewCopy get no error.
		if(!getLifecycleState().equals("FINAL")){
			super.setContentVersionDate(d);
		}
	}

	public boolean getCanUpdatePublicationFlag() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {

		SessionLog.log("Determining if publication flag can be updated on document " + this.getObjectName(), 2,session,this.getClass().getName());
			// Refused when the flag is already true or this is not the first WIP version; the
			// reason is logged each time.
			if(getPubFlag()){
				SessionLog.log("can not update publication flag: it is already set to true", 2,session,this.getClass().getName());
				return false;
			}
			if(!getIsFirstWipVersion())  {
				SessionLog.log("can not update publication flag: this doc is not WIP 1.0", 2,session,this.getClass().getName());
				return false;
			}
			//the pub flag can be updated
			SessionLog.log("publication flag can be updated", 2,session,this.getClass().getName());

		return true;

	}

	/**
	 * Refused only when the EDS flag is already true; no version check applies.
	 */
	public boolean getCanUpdateEdsFlag() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		SessionLog.log("Determining if EDS flag can be updated on document " + this.getObjectName(), 2,session,this.getClass().getName());
			if(getEdsFlag()){
				SessionLog.log("can not update EDS Document flag: it is already set to true", 2,session,this.getClass().getName());
				return false;
			}
			//the EDS flag can be updated
			SessionLog.log("EDS flag can be updated", 2,session,this.getClass().getName());

		return true;
	}

	//air program flag
	public boolean getCanUpdatePubAirProgramFlag() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		// Only the lifecycle state matters; the pub flag is checked separately in
		// setPubAirProgramFlag.
		return !getLifecycleState().equals("FINAL");
	}

	//language code
	public boolean getCanUpdateLanguage() throws com.seldevia.fc.common.DfException {
		// Language can change only on non-FINAL documents without the pub flag, matching the locks
		// in setLanguageCode.
		return !getLifecycleState().equals("FINAL") && !getPubFlag();
	}

	//publication inventory scrap status
	public boolean getCanShowPubInventoryScrapStatus(String action) throws DfException, DmRepositoryException{

	    // Decides in order: not a publication → false; status -1 (unset) → true; implicit version
	    // label starting with "1" → false; "Edit" action → true only if another FINAL version in
	    // the chronicle has an inventory policy; any other action → true when the scrap count is
	    // above 0.
	    if(!getPubFlag()){
		return false;
	    }


	    if(getPubInventoryScrapStatus()==-1){
		return true;
	    }


	    // Example: label "1.3" hides the choice, while "2.0" moves on to the action test.
	    if(getImplicitVersionLabel().substring(0,1).equals("1")){//we are  1.x
		return false;
	    }


	    if(action.equals("Edit")){

		//we will only show the scrap status if there is a previous version in the collection
		//that was inventory
	IDfId docId=DocbaseUtils.getIdByQualification(session, "c_standard_marketing_doc (all) where i_chronicle_id = '"+this.getChronicleId()+"' and r_object_id<> '"+this.getObjectId()+"' and any r_version_label = 'FINAL' and any pubv_inventory_policies in ('inventory only','inventory and web')", "Query to determine if the scrap status needs to be shown");

	// An empty id from the qualification query means no earlier FINAL inventory version exists.
	if(docId.isNull()){
		SessionLog.log("The previous version was not 'inventory', no need to select the scrap status.", 2,session,this.getClass().getName());
		return false;

	}else{
		SessionLog.log("The previous version was  'inventory', need to select the scrap status.", 2,session,this.getClass().getName());
		return true;
	}

	    }else{//any other action relies on the scrap count
		 if(this.getPubInventoryScrapCount()>0){
		    return true;

		 }else{

		    return false;
		 }
	    }

	}


	/**
	 * These accessors report the flags raised by checkValidity, so they mean something only after
	 * a validity check has run on this object.
	 */
	public boolean getContentVersionDateMissing(){
		return contentVersionDateMissing;
	}

	public boolean getPubMediaMissing() {
		return pubMediaMissing;
	}

	public boolean getPubManagerMissing() {
		return pubManagerMissing;
	}

	public boolean getPubManagerBackupMissing() {
		return pubManagerBackupMissing;
	}

	public boolean getPubControllerMissing() {
		return pubControllerMissing;
	}

	public boolean getPubPageSizeMissing() {
		return pubPageSizeMissing;
	}

	public boolean getInventoryScrapStatusMissing() {
		return inventoryScrapStatusMissing;
	}

	public boolean getPubPageCountMissing() {
		return pubPageCountMissing;
	}

	public boolean getPubvVendorMissing() {
		return pubvVendorMissing;
	}

	public boolean getPubvReorderQuantityMissing() {
		return pubvReorderQuantityMissing;
	}

	public boolean getPubvInitialDateMissing() {
		return pubvInitialDateMissing;
	}

	public boolean getPubvInitialAirQuantityMissing() {
		return pubvInitialAirQuantityMissing;
	}

	public boolean getPubvInitialQuantityMissing() {
		return pubvInitialQuantityMissing;
	}

	public boolean getPubvOrderLimitMissing() {
		return pubvOrderLimitMissing;
	}

	public boolean getPubvInventoryPolicyMissing() {
		return pubvInventoryPolicyMissing;
	}

	public boolean getFeedbackAddressMissing() {
		return feedbackAddressMissing;
	}


	//constants
	public String[] validRendionFormats() {
		// Rendition formats accepted on a publication, used by checkValidity; a new array is
		// returned on every call.
		final String[] formats = {"pdf","hires.pdf","hqx","sea","sit","zip"};
		return formats;
	}

	public boolean promoteToFINAL(CDocument topLevelDoc,String topLevelDocsLanguageCode) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException{
		// After the superclass promotion, the master instance copies its title, description and
		// keywords to the collection.
		boolean promoted=super.promoteToFINAL(topLevelDoc,topLevelDocsLanguageCode);

		if(getIsMasterInstance()) {
			this.setCollectionMasterProperties();
		}

		return promoted;
	}

	protected void resetDocumentProperties() throws com.hp.cks.concentra.utils.DmRepositoryException, com.seldevia.fc.common.DfException
	{
		// After the superclass reset, clears the QA instruction and recomputes the scrap status
		// from the inventory policies.
		super.resetDocumentProperties();

		setPubQAInstruction(null);

		//determine the scrap status
		boolean scrapStatusRequired = false;
		for(int i=0;i < this.getPubvInventoryPolicies().length;i++)
		{
			// Any policy starting with "inventory", such as "inventory only" or "inventory and
			// web", makes the status mandatory.
			if (this.getPubvInventoryPolicies()[i]!=null && this.getPubvInventoryPolicies()[i].startsWith("inventory")) {
				scrapStatusRequired = true;
				break;
			}
		}
		if (scrapStatusRequired) {
			// Writes -1 directly, bypassing setPubInventoryScrapStatus and its count bookkeeping,
			// and marks the document invalid until a status is chosen.
			document.setInt("pub_inventory_scrap_status",-1);
			this.setValidFlag(false);
		} else {
			document.setInt("pub_inventory_scrap_status",0);
		}
	}

	//copies the master properties to the collection
	public void setCollectionMasterProperties() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {
		// Copies title, description and keywords to the collection and saves. When the collection
		// change log is non-empty, it records a COLPROPRTUPD event, stamps the collection update
		// date and user, and saves again.
		this.setCollectionFullTitle(this.getFullTitle());
		this.setCollectionDescription(getDescription());

		this.setCollectionSearchKeywords(this.getSearchKeywords());

		this.save();

		// Read after the first save, so it reflects the collection setters called just above.
		String colChanges =	this.getColEventLogDescription();
		if(!colChanges.equals("")){
			EventLog.insert(session, this.getColId(), this.getColId(), "", "", "COLPROPRTUPD", "Collection properties updated", colChanges, null);
			setCollectionUpdateDate(new java.util.Date());
			setCollectionUpdateUser(session.getLoginUserName());
			SessionLog.log("Collection properties updated on " + DateOps.getStandardUIDate(new java.util.Date()) + " by " + session.getLoginUserName(), 1,session,this.getClass().getName());
			this.save();
		}
	}

	public String generateObjectName() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException {

		String name=null;
		// Publications get a generated number, recorded in c_object_names under the chronicle id;
		// any failure is logged and rethrown as DmRepositoryException. Other documents use the
		// superclass name.
		if(getPubFlag()){
			IDfCollection results=null;
			try{
				//generates a publication number
				name = generatePublicationNumber();

				//put the object name in the c_object_names table too
				String dql="insert into dm_dbo.c_object_names values('"+getChronicleId()+"','"+name.replace("'", "''")+"')";


				results = DocbaseUtils.executeQuery(session,dql, 0, "Insert new object in table c_object_names");
				results.close();

				// The return inside try still runs the finally block, which closes the query
				// collection.
				return name;
			}catch(Exception e){

				throw new DmRepositoryException(SessionLog.log("Exception occured while generating publication number. "+e,-2,session,this.getClass().getName()));
			}finally{
				DocbaseUtils.closeCollection(results);
			}
		}

		name = super.generateObjectName();

		return name;
	}


	public String generatePublicationNumber()throws Exception {
		// Reuses the number already assigned to this collection and allocates a new one only when
		// none exists. The result is that root with the suffix for the language code and first
		// region appended.
		String rootNum = getAssignedPubNumRoot();
		if(rootNum == null || rootNum.length() < 1)
			rootNum = this.getNextPubNumRoot();
		String suffix = CStandardMarketingDoc.buildPubNumSuffix(session, this.getLanguageCode(), this.getRegions()[0]);
		return rootNum + suffix;
	}


	/**
	 * Returns the number row assigned to this collection, or null when none exists; query failures
	 * are logged and also give null.
	 */
	public String getAssignedPubNumRoot() {
		String rootNum = null;
		IDfCollection col = null;
		 try {
			String qry = "select publication_number as \"root\" from dm_dbo.c_publication_numbers where col_id = '" + this.getColId() + "'";
			col = DocbaseUtils.executeQuery(session, qry, 0, "check for publication number for this collection");
			if(col.next()) {
				rootNum = col.getString("root");
			}
		 } catch(Exception exp)   {
			SessionLog.log("Unable to qry publication numbers table. " + exp.toString(),-2,session,this.getClass().getName());


		}finally{
			  DocbaseUtils.closeCollection(col);
		   }

		return rootNum;
	}


	/**
	 * Claims the lowest free number for this collection with one update and checks rows_updated: 0
	 * means no free numbers remain, and more than 1 means duplicate minimum rows. On exactly one,
	 * the assigned value is read back.
	 */
	private String getNextPubNumRoot() throws Exception {

		String rootNum = null;
		IDfCollection col = null;

		try {
			//assign the lowest free publication number to this collection
			String qry =	"update dm_dbo.c_publication_numbers set col_id = '" + this.getColId() + "'" +
				" where (col_id is nullstring or col_id is null)" +
				" and publication_number in (select min(publication_number) from dm_dbo.c_publication_numbers where (col_id is nullstring or col_id is null))";


			col = DocbaseUtils.executeQuery(session, qry,1, "assign a publication number");
			col.next();
			int result = col.getInt("rows_updated");
			if(result == 0) {
				throw new Exception("No publication number could be allocated - please contact support: There are probably no more available values.");
			} else if(result > 1) {
				throw new Exception("Multiple publication numbers assigned - please contact support: Check publication number table consistency.");
			} else {
				// Read back through getAssignedPubNumRoot; an empty result there is reported as a
				// failed assignment.
				rootNum = this.getAssignedPubNumRoot();
				if(rootNum == null || rootNum.length() < 1) {
					throw new Exception("No publication number has been assigned - please contact support.");
				}
			}
		} catch(Exception exp) {
			// Rethrows unchanged; the catch exists only so that finally closes the collection.
			throw exp;
		}finally{
			  DocbaseUtils.closeCollection(col);
		   }

		return rootNum;

	}


	/**
	 * Looks up the suffix for a language and region pair in c_pub_suffixes, with quotes doubled. A
	 * null argument is placed in the query as the text null. No matching row throws an Exception,
	 * which is logged and rethrown.
	 */
	public static String buildPubNumSuffix(ConcentraSession session, String languageCode, String region) throws Exception{
	       String suffix = null;
	       IDfCollection col = null;

	       try {
		       String qry = "select pub_suffix as \"suffix\" from dm_dbo.c_pub_suffixes where language_code = '" + (languageCode == null ? null : languageCode.replace("'", "''")) + "' and region = '" + (region == null ? null : region.replace("'", "''")) + "'";
		       col = DocbaseUtils.executeQuery(session, qry, 0, "lookup publication number suffix");

			if(col.next()) {
				suffix = col.getString("suffix");
			} else {
				throw new Exception("No publication number suffix available for current language / region setting (" + languageCode + " / " + region + ").");

			}
		} catch(Exception exp) {
			SessionLog.log("Unable to find appropriate publication number suffix " + exp.toString(),-2,session,"CStandardMarketingDoc");
			throw exp;
		}finally{
			  DocbaseUtils.closeCollection(col);
		   }

		return suffix;
	}


	//checks if the publication number format is OK
	public PubNumValidation validatePublicationNumber(	String possiblePubNum ) {

		// Runs every format rule and collects all failures, then checks uniqueness against the
		// database only if all of them passed. On success info becomes "valid"; null input fails
		// with the message "null".
		PubNumValidation results = new PubNumValidation();

		if( possiblePubNum != null ) {
			if( possiblePubNum.length() < 1 ) {
				results.SetResult(false, "cannot be empty");
			}
			if( possiblePubNum.length() > 20 ) {
				results.SetResult(false, "cannot be longer than 20 chars");
			}

			//doesn't contain any of these
			boolean gotBadChar = false;
			// Scans the forbidden-character string from its end and stops at the first character
			// found in the candidate.
			for(int i = "~@&+= !/\\|'*+?\"".length(); !gotBadChar && --i >= 0; )
				gotBadChar |= possiblePubNum.indexOf("~@&+= !/\\|'*+?\"".charAt(i)) >= 0;
			if(gotBadChar) {
				results.SetResult(false, "cannot contain any of these characters: ~@&+= !/\\|'*+?\"");
			}

			//not confusable with concentra naming convention
			if(Pattern.matches("[cC]\\d\\d\\d\\d\\d\\d\\d\\d", possiblePubNum)) {
				// Rejects names that look like internal object names: a letter c or C followed by
				// exactly eight digits, so "c12345678" fails and "c1234567" passes this rule.
				results.SetResult(false, "conflicts with the Concentra naming format");
			}

			//doesn't contain root string from the AUTO_PUB_NUM_ROOTS property
			boolean gotRestrictedRoot = false;
			// AUTO_PUB_NUM_ROOTS is a comma-separated property; a candidate containing any listed
			// root anywhere in its text is rejected.
			StringTokenizer st = new StringTokenizer(PropertiesLoader.getProperty("AUTO_PUB_NUM_ROOTS"), ",");
			while(!gotRestrictedRoot && st.hasMoreTokens()) {
				gotRestrictedRoot |= possiblePubNum.indexOf(st.nextToken()) > -1;
			}
			if(gotRestrictedRoot) {
				results.SetResult(false, "conflicts with values reserved for automatic publication numbers");
			}

			//uniqueness: check DB for a pub num root matching our candidate
			//do this only if all the other tests were passed
			if( results.isValid ) {
				// Both uniqueness queries compare in lower case, so an entry differing only in
				// case still conflicts.
				String qry1 = "dm_dbo.c_publication_numbers where lower(publication_number) = '" + possiblePubNum.toLowerCase() + "'";
				if(!doPubNumValidationQry(qry1, "pub num uniqueness check (known pub nums)")) {
					results.SetResult(false, "conflicts with a reserved publication number");
				}

				//uniqueness check 2: check ALL objects for uniqueness - otherwise publications could get
				//numbers from a number range where we haven't yet generated a pub num
				String qry2 = "dm_dbo.c_object_names where lower(object_name) = '" + possiblePubNum.toLowerCase() + "'";
				if(!doPubNumValidationQry(qry2, "pub num uniqueness check (all cntra objects)")) {
					results.SetResult(false, "conflicts with an existing document in Concentra");
				}
			}
		} else {
			results.SetResult(false, "null");
		}//end of values check
		if(results.isValid) {
			results.info = "valid";

		}

		return results;

	}

	/**
	 * Returns true only when the count query returns 0. Any exception is logged and gives false,
	 * so a failed query reads as a conflict.
	 */
	private boolean doPubNumValidationQry(String qry, String desc) {
	    boolean result = false;
	    IDfCollection col = null;
	    try {
		col = DocbaseUtils.executeQuery(session, "select count(*) as \"count\" from " + qry, 0, "uniqueness check for publication number");
		col.next();
		result = col.getInt("count") == 0;
	    } catch(Exception exp) {
		SessionLog.log("Exception in publication number validation qry: " + exp.toString(),-2,session,this.getClass().getName());
	    }finally{
		  DocbaseUtils.closeCollection(col);
	    }

	    return result;
	}

     public boolean canUpdateDocumentType(String newDocType) throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException
     {

 	// FINAL documents refuse a type change; non-publications and publications with no current type
 	// accept it. Otherwise the new type must cover the pub media and vendors in use, checked first
 	// by comparing type-level lists and then across every other live document in the collection.
 	if(this.getLifecycleState().equals("FINAL"))
 	{
 		SessionLog.log("Document Type can't be updated on <" + this.getObjectName() + "> as this Std Mktg document is FINAL", -1,session,this.getClass().getName());
 		return false;
 	}
 	//if it is not a pub we can update as non publication doesn't rely on type
 	else if(!this.getPubFlag())
 		return true;
 	else
 	{
 		//the new document type must still allow the pub media and vendors already in use
 		String currentDocType = this.getDocumentType();
 		if(currentDocType != null && !currentDocType.equals("")) {
 			//pub medias
 			RelationshipListBean docTypePubMediaREL =  GeneralValidator.getRelationshipList(session,"CStandardMarketingDocDocumentTypePubMediaRelationship");
 			Vector currentApplicablePubMedias = docTypePubMediaREL.getChildren(currentDocType);
 			Vector newApplicablePubMedias = docTypePubMediaREL.getChildren(newDocType);

 			//vendors
 			RelationshipListBean docTypePubVendorsREL =  GeneralValidator.getRelationshipList(session,"CStandardMarketingDocDocumentTypePubVendorRelationship");
 			Vector currentApplicableVendors = docTypePubVendorsREL.getChildren(currentDocType);
 			Vector newApplicablePubVendors = docTypePubVendorsREL.getChildren(newDocType);

 			// If StringOps.inVector holds for both the vendor and the media lists of the current
 			// and new types, the change is accepted without querying the collection.
 			if(StringOps.inVector(newApplicablePubVendors, currentApplicableVendors) && StringOps.inVector(newApplicablePubMedias, currentApplicablePubMedias))
 				return true;

 			//count the other non superseded instances in the collection
 			String dql = "select count(distinct r_object_id) as nb from dm_dbo.c_base_object_view where col_id = '"+getColId()+"' " +
 					"and r_object_id <> '"+getObjectId()+"' and r_version_label in ('WIP','IR','FINAL') " +
 					"and object_name not like 'c%'";

 			// Counts other documents in the collection with a WIP, IR or FINAL label whose name
 			// does not start with "c".
 			IDfCollection result = null;
 			int nb = 0;
 			try {
 				result=DocbaseUtils.executeQuery(session, dql, 0, "Count nb of instances in the collection");

 				while(result.next()) {
 					nb = result.getInt("nb");
 				}

 			}  catch (Exception ex) {
 				throw new DmRepositoryException(ex.getMessage());
 			}finally{
 				DocbaseUtils.closeCollection(result);
 			}

 			//no others means we are ok to change the doc type
 			if(nb == 0) {
 				// When no other such document exists, only this one matters and the change is
 				// accepted.
 				return true;
 			}
 			else
 			{
 				//the new doc type must be compliant with the pub medias and vendors of all other visible pubs
 				dql = "select distinct r_object_id, object_name, pub_media, pubv_vendors from c_standard_marketing_doc " +
 						"(all) where col_id = '"+this.getColId()+"' " +
 						" and any r_version_label in ('WIP','IR','FINAL') " +
 						"and r_object_id <> '"+getObjectId()+"' " +
 						"and object_name not like 'c%'";

 				result = null;
 				int nbOtherVisiblePubs = 0;

 				try {
 					result=DocbaseUtils.executeQuery(session, dql, 0, "Get pub media and pub vendor values of all non-superseded documents in the collection.");

 					while(result.next()) {
 						String otherPubInCollectionObjectId = result.getString("r_object_id");
 						String otherPubInCollectionObjectName = result.getString("object_name");

 						String otherPubInCollectionPubMedia = result.getString("pub_media");

 						//record all pub vendors in a comma separated list
 						String otherPubInCollectionPubVendors = result.getAllRepeatingStrings("pubv_vendors", ",");

 						SessionLog.log("checking id:" + otherPubInCollectionObjectId + " called:" + otherPubInCollectionObjectName + " with pub media:" + otherPubInCollectionPubMedia +
 								" and pub vendors:" + otherPubInCollectionPubVendors + " to see if the new doc type is acceptable:" + newDocType, 2,session,this.getClass().getName());

 						// Any other document whose media is not allowed for the new type stops the
 						// change.
 						if(!StringOps.inArray(StringOps.vectorToStringArray(newApplicablePubMedias),otherPubInCollectionPubMedia)) {
 							SessionLog.log("checking id:" + otherPubInCollectionObjectId + " called:" + otherPubInCollectionObjectName+ " with pub media:" + otherPubInCollectionPubMedia +
 									" and pub vendors:" + otherPubInCollectionPubVendors + " to see if the new doc type is acceptable:" + newDocType +
 									" and doc type not acceptable for the existing pub media.", -1,session,this.getClass().getName());
 							return false;
 						}
 						// The other document's vendors, read as one comma-joined string, are split
 						// back into a vector and checked against the new type's vendors.
 						if(!StringOps.inVector(newApplicablePubVendors,StringOps.stringToVector(otherPubInCollectionPubVendors,","))) {
 							SessionLog.log("checking id:" + otherPubInCollectionObjectId + " called:" + otherPubInCollectionObjectName+ " with pub media:" + otherPubInCollectionPubMedia +
 									" and pub vendors:" + otherPubInCollectionPubVendors + " to see if the new doc type is acceptable:" + newDocType +
 									" and doc type not acceptable for the existing pub vendors.", -1,session,this.getClass().getName());
 							return false;
 						}
 						nbOtherVisiblePubs++;
 					}

 				}catch (Exception ex) {
 					throw new DmRepositoryException(ex.getMessage());
 				}finally{
 					DocbaseUtils.closeCollection(result);
 				}

 				//all other publications must have been visible and checked
 				if(nb == nbOtherVisiblePubs) {
 					// The change is accepted only when this query saw as many documents as the
 					// count query; fewer rows seen means some could not be checked, so the change
 					// is refused.
 					SessionLog.log("Document Type can be updated from <" + currentDocType + "> to <" + newDocType +
 							">. The list of pub medias/vendors that apply to the new doc type apply to all publications in the collection. that number:" + nbOtherVisiblePubs, 2,session,this.getClass().getName());

 					return true;
 				} else {
 					SessionLog.log("Document Type can't be updated from <" + currentDocType + "> to <" + newDocType +
 							">. The list of pub medias/vendors that apply to the current doc type does not apply to the new doc type, and not all publications in the collection are visible. Visible in collection:" + nbOtherVisiblePubs +
 							" and in the collection there are:" + nb, -1,session,this.getClass().getName());
 					return false;
 				}
 			}
 		}
 		else
 			return true;
 	}
     }

	public boolean getIsStandardPublication() throws com.seldevia.fc.common.DfException, com.hp.cks.concentra.utils.DmRepositoryException
	{
		if(!getPubFlag())
			return false;
		else
		{
			// Only the first eight characters of the name are matched as the number. Example: an
			// eleven-character name is matched by its first eight characters, and a six-character
			// name is used whole.
			String pubNumber = getObjectName().length() > 8 ? getObjectName().substring(0,8) : getObjectName();
			IDfCollection result = null;
			try {
				String dql = "select count(*) as nb from dm_dbo.c_publication_numbers where publication_number = '"+pubNumber.replace("'", "''")+"'";
				result=DocbaseUtils.executeQuery(session, dql, 0, "Query to determine if a publication is standard pub");

				// Any matching row in the pre-assigned number table makes this a standard
				// publication.
				while(result.next()) {
					int nb = result.getInt("nb");
					if(nb > 0)
						return true;//a standard pub has a pub number from the pre assigned list
				}
			} catch (DfException ex) {
				throw new DmRepositoryException(ex.getMessage());
			}finally{
				  DocbaseUtils.closeCollection(result);
			   }

		}
		return false;
	}

	/**
	 * True when any registered notification has the event code "EXPIRY".
	 */
	public boolean getHasExpiryNotification() throws DmRepositoryException, DfException{
		for (int i=0;i<this.getDocumentNotifications().size();i++){
			DocumentNotificationBean n=(DocumentNotificationBean)this.getDocumentNotifications().elementAt(i);
			if(n.getEventCode().equals("EXPIRY")){
				return true;
			}
		}
		return false;
	}

	/**
	 * Registers every user for every event in the list. An entry with "@" at index 2 or later is
	 * treated as an email address, stored under the login user, with one leading "(" and one
	 * trailing ")" stripped. Other entries are stored as user names.
	 */
	public void registerForNotifications(String [] users, ReferenceListBean notifications)throws DfException, DmRepositoryException{
		for(int j=0;j<users.length;j++){

			for(int i=0;i<notifications.size();i++){
				DocumentNotificationBean n =new DocumentNotificationBean();
				n.setChronicleId(getChronicleId());
				n.setEventCode(((ReferenceValueBean)notifications.get(i)).getVal());
				if(users[j].indexOf("@")>1){//an email address: register it under the current user
					n.setUserName(session.getLoginUserName());
					String eM=users[j];
					if(eM.startsWith("(")){
						eM=eM.substring(1);
					}
					if(eM.endsWith(")")){
						eM=eM.substring(0,eM.length()-1);
					}

					n.setEmailAddress(eM);
				}else{//else it's a user name
					n.setUserName(users[j]);
				}

				addDocumentNotification(n);

			}
		}
	}

	/**
	 * Vendors are written first because every other vendor setter checks its array length against
	 * the stored vendors; all arrays must match the vendors' length or the matching setter throws.
	 */
	public void setVendorsProperties(String[] vendors, String [] inventoryPolicies, int[] orderLimits, int[] reorderQuantities,String[] restrictions,boolean[]strictHoldFlags, String [] unitCodes ,java.util.Date [] initialDates, int [] initialQuantities, int[] initialAirQuantities) throws ValidationException, DmRepositoryException, DfException{
		this.setPubvVendors(vendors);
		this.setPubvInventoryPolicies(inventoryPolicies);
		this.setPubvOrderLimits(orderLimits);
		this.setPubvReorderQuantities(reorderQuantities);
		this.setPubvRestrictions(restrictions);
		this.setPubvStrictHoldFlags(strictHoldFlags);
		this.setPubvUnitCodes(unitCodes);
		this.setPubvInitialDates(initialDates);
		this.setPubvInitialQuantities(initialQuantities);
		this.setPubvInitialAirQuantities(initialAirQuantities);
	}

	public synchronized void setProductLevels(String[] productLevels)throws DfException ,com.hp.cks.concentra.core.validation.ValidationException{
		//product levels can be removed via null or via a single empty string in an array
			if(StringOps.compareArray(productLevels,this.getProductLevels())){
				//no change
			}else if(productLevels != null && (productLevels.length != 1 || !(productLevels[0].length() < 1))){
				// A list is stored as given unless it is null or a single empty string, both of
				// which clear the product levels.
				super.setProductLevels(productLevels);
			}else{
				//removal: set to null for no product levels
				productLevels=null;
				super.setProductLevels(productLevels);
			}
	}

   /**
    * Promotion of a non-master document is allowed only when the collection master's chronicle has
    * a version labelled FINAL. Query failures are logged and rethrown as DmRepositoryException.
    */
   protected boolean canPromoteNonMasterToFINAL() throws DmRepositoryException, DfException {
	//the final master doc must be approved to promote any docs in the collection

	String colMasterId = getColMasterId(); // get the master doc
	String dql = "select count(*) as nb  from dm_dbo.c_base_object_view where i_chronicle_id = '"+colMasterId+"' and r_version_label='FINAL'";


	IDfCollection result = null;
 	try {

      result = DocbaseUtils.executeQuery(session,dql,3,"Look for the FINAL version of the master of the collection");
      int count = 0;
      while (result.next()) {
         count = result.getInt("nb");

      }
 	result.close();
		 // A count below 1 means the master has no FINAL version yet, so promotion is refused.
		 if (count < 1) {
	SessionLog.log("There is no FINAL or archived master document in the collection of " + getObjectName(),2,session,this.getClass().getName());
			return false;

		 }
 		SessionLog.log("There is a FINAL master or archived document in the collection of " + getObjectName(),2,session,this.getClass().getName());
 	} catch(Exception e) {

		throw new DmRepositoryException(SessionLog.log("failed to get the final version of the master document due to error: "+e.getMessage(),-2,session,this.getClass().getName()));
        }finally{
		DocbaseUtils.closeCollection(result);
	}

	return true;
    }

	/**
	 * Renditions can be added only when checkin is allowed and the document is not on the import
	 * queue.
	 */
	public synchronized boolean getCanAddRendition() throws DmRepositoryException, DfException  {
		return getCanCheckin() && !getIsImportQueue();
	}

   /**
    * Read from and written to the collection object, so every document in the collection shares
    * this flag.
    */
   public synchronized boolean getContentCorporateFlag() throws DfException {
      return ((CStandardMarketingDocCollection)collectionObject).getContentCorporateFlag();
	}
   public synchronized void setContentCorporateFlag(boolean b) throws DfException, DmRepositoryException {
      ((CStandardMarketingDocCollection)collectionObject).setContentCorporateFlag(b);
   }

	/**
	 * Stored in doc_content_version and written only when it differs from getContentVersion().
	 */
	public synchronized void setContentVersion(String s) throws DfException, DmRepositoryException {
		if(!StringOps.compareStrings(getContentVersion(),s)) {
			document.setString("doc_content_version",s);
			eventLogDescription += "Content Version updated. ";
		}
	}

	/**
	 * These three fixed answers set how the shared workflow treats this type: no acknowledgement
	 * requests on property changes, requests on content changes, and no translation.
	 */
	boolean getRequiresAckownledgementRequestsOnPropertyChanges() {
		return false;
	}
	public boolean getRequiresRequestsOnContentChanges() {
		return true;
	}
	public boolean getIsTranslationApplicable() {
		return false;
	}

}//end class
