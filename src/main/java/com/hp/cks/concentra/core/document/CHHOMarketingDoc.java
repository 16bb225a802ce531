/*
 * Models a marketing document stored in the repository and layered on CDocument: it adds
 * document-level attributes such as contacts, media size, licensing rights and project pages, and
 * passes activity, holiday, season and product properties through to the owning collection object
 * cast to CHHOMarketingDocCollection. Most setters share one pattern: compare the new value with
 * the current one, validate through the validator cast to CHHOMarketingDocValidator, write it,
 * then append a note to eventLogDescription. checkValidity extends the base validation and raises
 * the protected "missing" and "invalid" flags that the boolean getters near the end report, so
 * those getters reflect the last checkValidity run. setDefaultValues and setPropertiesToNewCopy
 * fill in starting values when an object is created or copied.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CHHOMarketingDocValidator;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class CHHOMarketingDoc extends CDocument {

	/**
	 * Computed at the start of setPropertiesToNewCopy from the sourceId it receives.
	 */
	protected boolean newInstance = false; //true is this new object is created from another source object
	/**
	 * This flag and the two below are only ever set to true, by checkValidity; it never clears
	 * them.
	 */
	protected boolean contactsMissing = false;
	protected boolean mediaSizeMissing = false;
	protected boolean authorsMissing = false;
    /**
     * Set by checkValidity when the single Associated Project Page value matches no active lead-in
     * copy title.
     */
    protected boolean isInvalidAssociatedProjectPage = false;
	/**
	 * Unlike the other flags, checkValidity resets this one to false before re-checking each
	 * App/Promographic value.
	 */
	protected boolean isInvalidAppPromographic = false;

	protected CHHOMarketingDoc() throws ValidationException {
		super();
	}
	protected CHHOMarketingDoc(ConcentraSession concentraSession)
			throws ValidationException {
		super(concentraSession);
	}

	/**
	 * Loads an existing repository object by its id through the CDocument constructor.
	 */
	protected CHHOMarketingDoc(ConcentraSession concentraSession, String objectId)
			throws DfException, DmRepositoryException, ValidationException {
		super(concentraSession, objectId);
		SessionLog.log("Constructing CHhoMarketingDoc: objectId <" + objectId + "", 2, this.session, getClass().getName());
	}

	/**
	 * This document type never allows a file import.
	 */
	public synchronized boolean getCanImportFile() throws DfException, DmRepositoryException {
	    return false;
	}    

	/**
	 * Components can never be added to this document type.
	 */
	public synchronized boolean getCanAddComponent() throws DfException, DmRepositoryException {
	    return false;
	}    

	/**
	 * All three conditions must hold: lifecycle state "WIP", no stored content (size 0) and edit
	 * rights. For example, a WIP document that already has content returns false even for an
	 * editor.
	 */
	public synchronized boolean getCanSelectTemplate() throws DfException, DmRepositoryException {
	    if( getLifecycleState().equals("WIP") && getContentSize() == 0 && getCanEditContent() )
	        return true;
	    else
	        return false;
	}
	
	/**
	 * Returns true only for the master instance of a collection that has no other member labelled
	 * WIP, IR or FINAL. Non-master instances are always refused; a master with even one other live
	 * member is refused too.
	 */
	public synchronized boolean getCanEditDocumentTypeAndDetails() throws DfException, DmRepositoryException {
		/* if there are other instances of this doc in the collection, then don't allow changing the 
		 * document type and document type details.
		 */
		if (getIsMasterInstance()) {
			// Counts other objects in the same collection (same col_id, different r_object_id)
			// that carry one of the three live version labels; superseded members with other
			// labels are not counted.
			String dql = "select distinct r_object_id from dm_dbo.c_base_object_view " +
						   "where col_id = '" + getColId() + "' and r_object_id<>'" + objectId + "' " +
						   "and r_version_label in ('WIP','IR','FINAL')";

			IDfCollection results = null;		
			int cnt = 0;		
			try {
			   results = DocbaseUtils.executeQuery(session, dql, 0, "Get Number of non-superseded documents in the collection");		   
			   // A row is counted only when its id is non-null and non-empty, so blank ids never
			   // block editing.
			   while (results.next()) {
				   if (results.getString("r_object_id")!=null &&
					   !results.getString("r_object_id").equals("")) cnt++;
			   }
			} catch (Exception e) {
				// Any failure, including query errors, is rethrown as DmRepositoryException with
				// only the message kept.
				throw new DmRepositoryException(e.getMessage());
			} finally {
				//need to close collection regardless
				DocbaseUtils.closeCollection(results);
			}

			// For example, a master with one other WIP version in its collection gives cnt = 1, so
			// the change is refused.
			if (cnt > 0)  {
				SessionLog.log("Document type/details can't not be updated on document <" + getObjectName()+
						   	   "> as there are other instances of this doc in the collection.", 2, 
						   	   session, getClass().getName()
						   	   );
				return false;
			 }
			
		} else {
			SessionLog.log("Document type/details can't not be updated on document <" + getObjectName()+
					   	   "> as there are other instances of this doc in the collection.", 2, 
					   	   session, getClass().getName()
					       );
			return false;
		}
		return true;
	}
	
	/**
	 * The permission check runs only when the value really changes, so setting the current type
	 * again on a shared document does not throw.
	 */
	public synchronized void setDocumentType(String documentType) throws DfException, DmRepositoryException, ValidationException {
		if (!StringOps.compareStrings(documentType,getDocumentType())) {
			if (!getCanEditDocumentTypeAndDetails()) {
				// The string returned by SessionLog.log becomes the exception message, so the log
				// entry and the error carry the same text.
				throw new DmRepositoryException(SessionLog.log( "Document type/details can't not be updated on document <" + getObjectName()+
					   	   									"> as there are other instances of this doc in the collection.", 2, 
					   	   									session, getClass().getName()
					       									));
			}
			super.setDocumentType(documentType);
		}
	}
	
	public synchronized void setDocumentTypeDetails(String[] values) throws DfException, ValidationException,
																			DmRepositoryException {
		// Same guard as setDocumentType, comparing whole arrays; an unchanged array skips both the
		// repository query and the write.
		if (!StringOps.compareArray(values,getDocumentTypeDetails())) {
			if (!getCanEditDocumentTypeAndDetails()) {
				throw new DmRepositoryException(SessionLog.log( "Document type/details can't not be updated on document <" + getObjectName()+
					   	   									"> as there are other instances of this doc in the collection.", 2, 
					   	   									session, getClass().getName()
					       									));
			}
			super.setDocumentTypeDetails(values);
		}

	}
	
	/**
	 * Repository object type name used for documents of this class.
	 */
	protected String getObjectTypeConstant()   {
		return("c_hho_marketing_doc");
	}
	
	/**
	 * Repository type name of the collection that groups these documents.
	 */
	protected String getCollectionObjectTypeConstant() {
		return("c_hho_marketing_col");
	}

	public boolean getDisplayExtraProperties() {
		// Extra properties are shown only when the configured "CBaseObjectExtraPropertyNames" list
		// has at least one entry.
		return GeneralValidator.getList(session, "CBaseObjectExtraPropertyNames").size() > 0;
	}
	
	protected void setDefaultValues() throws DfException, DmRepositoryException {
		try {
			// Base defaults are applied first, so the values set below replace any base values for
			// the same properties.
			super.setDefaultValues();
			
			setContentVersion("1");

			//Set the value of the Language Code Property
			try { setLanguageCode("EN_US");} catch (ValidationException e){}
			
			try {
				// Each default region is validated against the document's CMG id, and any region
				// that fails is removed. For example, if only "Canada" fails, regions becomes
				// {"United States"}; if both fail, an empty array is stored.
				String[] regions = {"Canada", "United States"};
				Vector regionsAsVec = StringOps.stringArrayToVector(regions);
				for (int i = 0; i < regions.length; i++) {
					try {
						validator.validateRegion(session, regions[i], getCmgId());
					} catch (ValidationException e) {
						regionsAsVec.remove(regions[i]);
					}
				}
				
				setRegions(StringOps.vectorToStringArray(regionsAsVec));
			
			} catch (ValidationException e) {}
			
			//Set the value of the Disclosure Level Property
			setDisclosureLevel("Public");

			//Set the Content Version Date to today
			setContentVersionDate(new Date());

			//Set the Review Date to today plus 12 months
			DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
			Calendar today = Calendar.getInstance();
			int day = today.get(Calendar.DAY_OF_MONTH);
			int month = today.get(Calendar.MONTH);
			int year = today.get(Calendar.YEAR);
			// The day and month are copied and the year is increased by one. The lenient Calendar
			// rolls a 29 February day over to 1 March when the next year has no such day.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.YEAR, (year + 1));
			setReviewDate(df.parse(df.format(cal.getTime())));

			//Set Audiences = Customers
			String[] audiences = {"Customers"};
			// Audiences are defaulted to the single value "Customers", which satisfies the
			// audience check in checkValidity.
			setAudiences(audiences,null);
			
		}
		catch (Exception e) {
			// Any failure in the defaulting steps, parse errors included, surfaces as one
			// DmRepositoryException whose message is the logged text.
			throw new DmRepositoryException(
				SessionLog.log("Failed in setDefaultValues()" + e.getMessage(), -2, this.session, getClass().getName()));
		}
	}
	
	/**
	 * Always false: this document type never accepts having no content.
	 */
	public boolean getNoContentAccepted() {
        boolean noContentAccepted = false;
		return noContentAccepted;
	}

	/**
	 * Copies properties from a source object through the base class, swaps the old object name for
	 * the new one in the search keywords, then clears the author-owned fields, recomputes the
	 * valid flag and saves. It returns false after deleting the new object if the base copy or the
	 * keyword update fails. Exceptions raised after that try block propagate, and the object is
	 * not deleted in that case.
	 */
	public boolean setPropertiesToNewCopy(
											 String sourceId,
											 String language,
											 boolean cleanContent,
											 String cmgId,
											 String wfId,
											 String targetProjectId,
											 String[] regions,
											 String originalFileName,
											 String originalDocId,
											 String originalSystem,
											 String performerUser,
											 String userComment,
											 String requestorName,
											 boolean resetContentValidFlag,
											 String sourceObjectName)
	 
	                                         throws DfException, DmRepositoryException, ValidationException{

		//determine if this new object is created from another source object
		newInstance = sourceId != null && !sourceId.equals("0000000000000000") && sourceId.length() == 16;            
		
		//do some tasks that may throw exceptions
		try {
			super.setPropertiesToNewCopy(sourceId,
										language,
										cleanContent,
										cmgId,
										wfId,
										targetProjectId,
										regions,
									    originalFileName,
										originalDocId,
										originalSystem,
										performerUser,	
										userComment,
										requestorName,
										resetContentValidFlag,
										sourceObjectName);
			//Remove sourceObjectName from Search Keywords
			String[] keywords = getSearchKeywords();
			// Replaces the source name with the new name: keywords {"promo","Old"}, source name
			// "Old" and object name "New" give {"promo","New"}.
			keywords = StringOps.removeFromArray(keywords, sourceObjectName);
			//Append to search Keywords the new objectName
			keywords = StringOps.appendToArray(keywords, getObjectName());
			setSearchKeywords(keywords);
	
		} catch (Exception e) {
            SessionLog.log("Failed in setPropertiesToNewCopy()" + e.getMessage(), -2, session, getClass().getName());
            
            //delete object to make sure no inconsistency or wasting docbase space
            SessionLog.log("Delete object" + getObjectName() + ". ID= " + getObjectId(), 1, session, getClass().getName());
            // Removes the half-built copy so that no partly initialised object is left in the
            // repository.
            deleteObject(null, null, false);            

            //return an invalid Object
            return false;

		}
		
		//Set Content Version to 1 , as this is the first time this doc is being issued.
		setContentVersion("1");
		
		//Set content version date to today
		setContentVersionDate(new Date());		
		
		//Set contacts to empty - since it is up to the author to fill in this value
		setContacts(new String[0]);
		
		//Set App Promographic to empty - since it is up to the author to fill in this value
		setAppPromographic(new String[0]);
		
		//Set Licensing Rights to empty - since it is up to the author to fill in this value
		setLicensingRights("");
		
		//Set Featured Activity Flag to unchecked - since it is up to the author in case they wnat to
		//set on this new doc
		setFeaturedActivityFlag(false);
		
		//Set Campaign Association to empty - since it is up to the author to fill in this value
		setCampaignAssociation("");
		
		//The source can contain a non-valid old file - reset the valid flag
		setValidFlag(checkValidity().isValid);		

		//save the instance
		save();
		
		return true;

	}
	
	/**
	 * Starts from the base result and adds this type's rules; each failed rule sets isValid to
	 * false and appends text to info. Required-field checks add the shared "Some required
	 * properties are missing" sentence only once, guarded by missingRequiredProperties. For
	 * example, if both the title and the contacts are missing, both flags are set but the sentence
	 * appears once.
	 */
	public ValidationResult checkValidity() throws DfException, ValidationException, DmRepositoryException {

		//Do basic validations
		ValidationResult validationResult = super.checkValidity();
		boolean isValid = validationResult.isValid;
		String info = validationResult.info;

		//Check fullTitle
		if (getFullTitle() == null || getFullTitle().length() < 1) {
			SessionLog.log("checkValidity(): document is invalid because it doesn't have a full title", 2, session, getClass().getName());
			if (!missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			fullTitleMissing = true;
			isValid = false;
		}
		
		//Check Content Version
		try {
			// "0" or "-2" fail the positive check, while a non-numeric value or null throws
			// NumberFormatException and gets the same message in the catch branch.
			if (new Integer(getContentVersion()).intValue() < 1) {
				SessionLog.log("checkValidity(): object is invalid because it doesn't have a content version", 1,session, getClass().getName());
				info += "Content version must be a positive integer";
				isValid = false;
			}	
		} catch (NumberFormatException e) {
				SessionLog.log("checkValidity(): object is invalid because it doesn't have a content version", 1,session, getClass().getName());
				info += "Content version must be a positive integer";
				isValid = false;
		}		

		//Check languageCode
		if (getLanguageCode() == null || getLanguageCode().length() < 1) {
			SessionLog.log("Document is invalid because it doesn't have a language code", 2, session, getClass().getName());
			if (!missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			languageCodeMissing = true;
			isValid = false;
		}
		
		//Check audiences
		if (getAudiences() == null || getAudiences().length < 1) {
			SessionLog.log("checkValidity(): document is invalid because it doesn't have any audience", 2, session, getClass().getName());
			if (!missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			audienceMissing = true;			
			isValid = false;
		}
		
		//Check search keywords
		if (getSearchKeywords() == null || getSearchKeywords().length < 1) {
			SessionLog.log("checkValidity(): document is invalid because it doesn't have any searck Keywords", 2, session, getClass().getName());
			if (!missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			searchKeywordsMissing = true;			
			isValid = false;
		}
		
		// Contacts cannont be null
		if (getContacts()== null ||
			getContacts().length < 1) { 
			SessionLog.log("checkValidity(): document is invalid because it doesn't have any Contacts", 2, session, getClass().getName());
			if (!missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			contactsMissing = true;			
			isValid = false;
		}
		
		// Media size cannot be empty when the collection enforces mandatory properties
		if ((getMediaSize() == null || getMediaSize().equalsIgnoreCase("")) &&
			((CHHOMarketingDocCollection)collectionObject).enforceMandatoryProps()) {

			SessionLog.log("checkValidity(): document is invalid because it doesn't have a valid Media Size selected", 2, session, getClass().getName());
			if (!missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			mediaSizeMissing = true;			
			isValid = false;
		}	


		// Authors cannont be null
		if (getAuthors()== null ||
			getAuthors().length < 1) { 
			SessionLog.log("checkValidity(): document is invalid because it doesn't have any authors", 2, session, getClass().getName());
			if (!missingRequiredProperties) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			authorsMissing = true;			
			isValid = false;
		}			

        //Check that "Associated Project Page" value is a valid title of an Activity lead-in copy page
		//Do this only when the document is not an activity lead-in copy
        if (!((CHHOMarketingDocCollection)collectionObject).isActivityLeadInCopyDocument() &&
        	 getAssociatedProjectPages()!=null &&
        	 getAssociatedProjectPages().length==1 && // can't be null and must have only 1 value
        	 getAssociatedProjectPages()[0]!=null && // null can't match anything
        	 getAssociatedProjectPages()[0].length() > 0) { // empty string can't match anything
        	
        	// Looks for a non-archived document with this full title, carrying a live version
        	// label, whose collection has document_type 'activity lead-in copy'; the title is
        	// passed through protectDqlString before it is embedded in the query.
        	String dql = "select r_object_id from c_hho_marketing_doc (all) doc where ";
        	dql += "full_title='" + DocbaseUtils.protectDqlString(getAssociatedProjectPages()[0]) + "' " ;
        	dql += "and any r_version_label in ('WIP','IR','FINAL')";
        	dql += "and archived_flag = 0 and ";
        	dql += "col_id in (select r_object_id from c_hho_marketing_col col where document_type ='activity lead-in copy')";
        	if (!DocbaseUtils.itemExists(session,dql)) {
	        	SessionLog.log("checkValidity(): document is invalid because Associated Project Pages value is not a valid Activity lead-in copy title", 2, session, getClass().getName());
	        	info+="The specified Associated Project Pages title is not valid. It must match a valid Activity lead-in copy title. ";
	        	isValid = false;
	            isInvalidAssociatedProjectPage = true;
        	}

        }
        
        //check that if "App/Promographic" values are valid titles of an Activity lead-in copy page
		//Do this only when the document type is not an activity lead-i copy
        isInvalidAppPromographic = false;
        for(int i=0; i<getAppPromographic().length; i++){
        	
            // Once one value fails, !isInvalidAppPromographic stops further queries. For example,
            // with values {"A","B"} where "A" is unknown, only "A" is queried and the message is
            // appended once.
            if (!((CHHOMarketingDocCollection)collectionObject).isActivityLeadInCopyDocument() &&
            	 getAppPromographic()[i]!=null && // null can't match anything
            	 getAppPromographic()[i].length() > 0 && // empty string can't match anything
            	 !isInvalidAppPromographic) {
            	
            	String dql = "select r_object_id from c_hho_marketing_doc (all) doc where ";
            	dql += "full_title='" + DocbaseUtils.protectDqlString(getAppPromographic()[i]) + "' " ;
            	dql += "and any r_version_label in ('WIP','IR','FINAL')";
            	dql += "and archived_flag = 0 and ";
            	dql += "col_id in (select r_object_id from c_hho_marketing_col col where document_type ='activity lead-in copy')";
            	if (!DocbaseUtils.itemExists(session,dql)) {
    	        	SessionLog.log("checkValidity(): document is invalid because Associated Project Pages value is not a valid Activity lead-in copy title", 2, session, getClass().getName());
    	        	info+="One or more of the specified Associated Project Page titles is not valid. Entries must match a valid Activity lead-in copy title. ";
    	        	isValid = false;
    	            isInvalidAppPromographic = true;
            	}
            }
        }	        

 
		SessionLog.log("valid flag = " + isValid + " for object " + getObjectName() + " (ID: " + getObjectId() + ")", 1, session, getClass().getName());
        // Writes the combined verdict and accumulated text back into the base result object, which
        // is then returned.
        validationResult.SetResult(isValid, info);
        return(validationResult);
	}
	
	protected String getDocDisplayInfo() throws DfException, DmRepositoryException {
		String displayInfo = "";
		// Produces "type : detail1, detail2"; with an empty type and details {"x"} it yields " :
		// x", and with no details just the type.
		if (getDocumentType() != null && !getDocumentType().equals("")) displayInfo += getDocumentType();
		if (getDocumentTypeDetails().length > 0) displayInfo += " : " + StringOps.stringArrayToString(getDocumentTypeDetails(),", ");
	    return displayInfo;
	}	

	protected String getColDisplayInfo() throws DfException, DmRepositoryException {
		// The collection builds its own display text; the document only forwards the call.
		return ((CHHOMarketingDocCollection)collectionObject).getColDisplayInfo();
	}		

	/**
	 * Builds a key from the language and the regions sorted alphabetically, so {"United
	 * States","Canada"} and the reverse order both give "EN_US:Canada:United States".
	 */
	protected String getInstancePropertyValues() throws DfException, DmRepositoryException {
		String valueString = "";
		valueString = getLanguageCode();

		String[] regionsArray = getRegions();
		// Sorts the array returned by getRegions in place before joining.
		Arrays.sort(regionsArray);		
		valueString += ":" + StringOps.stringArrayToString(regionsArray,":");		
		
		return valueString;
	}

	///////////////
	//Set Methods//
	///////////////
	
	public synchronized void setFullTitle(String fullTitle) throws DfException,
			DmRepositoryException {

		// The old title is captured before the write so a real change can be detected afterwards.
		String prev = getFullTitle();
		
		super.setFullTitle(fullTitle);

		// Only xml content with a title that actually changed stamps the content update date and
		// user.
		if ("xml".equals(getContentType()) && !StringOps.compareStrings(prev,getFullTitle())) {
			setContentUpdateDate(new Date());
			setContentUpdateUser(session.getLoginUserName());
			// If Actvity lead-in copy, update Associate Project Page with new full title 
			// when full title is changed. And, get rid of the existing value, if it exists
			if (((CHHOMarketingDocCollection)collectionObject).isActivityLeadInCopyDocument()) {
				String value[] = {getFullTitle()};
				try {
					setAssociatedProjectPages(value);
				} catch (ValidationException e) {
					throw new DmRepositoryException(e.getMessage());
				}
			}			
		}		
	}	

	

	public synchronized String[] getContacts() throws DfException { 
		return DocbaseUtils.getAllRepeatingStrings(document, "contacts"); 
		}
	
	/**
	 * Writes only when the array differs and logs both sides; for example, {"a","b"} replaced by
	 * an empty array logs "Contacts updated from a,b to not specified. ".
	 */
	public synchronized void setContacts(String[] contacts) throws DfException, DmRepositoryException {
		String[] currentVal = getContacts();
		if (!StringOps.compareArray(currentVal,contacts)) {
	     	DocbaseUtils.setRepeatingString(document, "contacts", contacts);
			//log event
			this.eventLogDescription += "Contacts updated";
			String from = "not specified";
			String to = "not specified";
			if (currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal,",");
			if (contacts != null && contacts.length > 0) to = StringOps.stringArrayToString(contacts,",");
			this.eventLogDescription += " from " + from + " to " + to + ". ";
		}
		}		
	
		
	
	public synchronized String getLicensingRights() throws DfException {
		return document.getString("licensing_rights");
	}
	
	public synchronized void setLicensingRights(String licensingRights) throws DfException, DmRepositoryException {

		// Writes and logs only on a real change; StringOps.compareStrings decides equality.
		if (!StringOps.compareStrings(getLicensingRights(),licensingRights)) {
			document.setString("licensing_rights", licensingRights);
			//log event
			this.eventLogDescription += "Licensing Rights updated. ";
		}
		
	}	

	public synchronized String[] getAssociatedProductGroups() throws DfException, DmRepositoryException {
		// Product groups and names live on the collection, so every instance of the collection
		// shares them.
		return ((CHHOMarketingDocCollection)collectionObject).getAssociatedProductGroups();
	}
	
	public synchronized void setAssociatedProductGroups(String[] groups) throws DfException, DmRepositoryException {
		//set product groups
		((CHHOMarketingDocCollection)collectionObject).setAssociatedProductGroups(groups);
	}	

	public synchronized String[] getAssociatedProductNames() throws DfException, DmRepositoryException { 
		return ((CHHOMarketingDocCollection)collectionObject).getAssociatedProductNames(); 
	}	
	
	public Vector getAssociatedProductNamesInVector() throws DfException, DmRepositoryException { 
		return ((CHHOMarketingDocCollection)collectionObject).getAssociatedProductNamesInVector(); 
	}
	
	public synchronized boolean getHasDeletedAssociatedProduct() throws DfException, DmRepositoryException {
		return ((CHHOMarketingDocCollection)collectionObject).getHasDeletedProduct();
	}
	
	/**
	 * The lowest applicability level is computed by the collection from its products.
	 */
	protected synchronized String getAssociatedProductLowestApplicabilityLevel() throws DfException, DmRepositoryException {
		return ((CHHOMarketingDocCollection)collectionObject).getProductLowestApplicabilityLevel();		
		
	}
	
	public synchronized boolean getFeaturedActivityFlag() throws DfException {
		return document.getBoolean("featured_activity_flag");
	}
	
	public synchronized void setFeaturedActivityFlag(boolean flag) throws DfException, DmRepositoryException {
		boolean currentValue = getFeaturedActivityFlag();
		// Written and logged only when the flag actually flips.
		if (currentValue != flag) {
			document.setBoolean("featured_activity_flag", flag);
			//log event
			this.eventLogDescription += "Featured Activity Flag updated. ";
		}
	}	

	public synchronized String getMediaSize() throws DfException {
		return document.getString("media_size");
	}
	
	public synchronized void setMediaSize(String mediaSize) throws DfException, DmRepositoryException, ValidationException {
		String currentVal = getMediaSize();
		if (!StringOps.compareStrings(currentVal,mediaSize)) {
			//control valid values
			((CHHOMarketingDocValidator)validator).validateMediaSize(session, mediaSize); 
			document.setString("media_size", mediaSize);
			//log event
			this.eventLogDescription += "Media Size updated. ";
		}
	}
	
	public synchronized String getCampaignAssociation() throws DfException {
		return document.getString("campaign_association");
	}
	
	public synchronized void setCampaignAssociation(String campaignAssociation) throws DfException, DmRepositoryException {
		String currentVal = getCampaignAssociation();
		if (!StringOps.compareStrings(currentVal,campaignAssociation)) {
			document.setString("campaign_association", campaignAssociation);
			//log event
			this.eventLogDescription += "Campaign Association updated. ";
		}			
	}	

	public synchronized String[] getAssociatedProjectPages() throws DfException {
		return DocbaseUtils.getAllRepeatingStrings(document, "associated_project_pages");
	}
	
	/**
	 * Trims each value in place in the caller's array before comparing, so " X " against a stored
	 * "X" counts as unchanged and nothing is written.
	 */
	public synchronized void setAssociatedProjectPages(String[] values) throws DfException, DmRepositoryException, ValidationException {
		String[] currentVal = getAssociatedProjectPages();
		
		if(values != null){
			for(int i=0; i < values.length; i++){
				if(values[i] != null) values[i] = values[i].trim();
			}
		}
		
		if (!StringOps.compareArray(currentVal,values)) {
			
			// For lead-in copy collections, the first value must equal the document's full title,
			// otherwise a ValidationException is thrown before any validation or write.
			if (((CHHOMarketingDocCollection)collectionObject).isActivityLeadInCopyDocument() &&
				!StringOps.compareStrings(getFullTitle(), values[0]))
			     throw new ValidationException( 
			     SessionLog.log(
			     "Failed in validation of Associated Project Page. " +
			     "This property must match full title when document type is 'activity lead-in copy'", 
			     -2, null, getClass().getName()
			     ));
			
			//control valid values
			((CHHOMarketingDocValidator)validator).validateAssociatedProjectPages(session, values, getDocumentType(), getDocumentTypeDetails()); 
			DocbaseUtils.setRepeatingString(document, "associated_project_pages", values);
			//log event (if it hasn't been logged already)
			if (eventLogDescription.indexOf("Associated Project Page updated")==-1) eventLogDescription += "Associated Project Page updated. ";
		}			
	}	
	
	public synchronized String[] getAppPromographic() throws DfException, DmRepositoryException {
		return DocbaseUtils.getAllRepeatingStrings(document, "associated_project_pages");
	}
	
	public synchronized void setAppPromographic(String[] values) throws DfException, DmRepositoryException, ValidationException {
		String[] currentVal = getAppPromographic();
		// The whole array is validated against the current document type and details before it is
		// written.
		if (!StringOps.compareArray(currentVal,values)) {
			//control valid values
			((CHHOMarketingDocValidator)validator).validateAppPromographic(session, values, getDocumentType(), getDocumentTypeDetails()); 
			DocbaseUtils.setRepeatingString(document, "associated_project_pages", values);
			//log event
			this.eventLogDescription += "Associated Project Pages updated";
			String from = "not specified";
			String to = "not specified";
			if (currentVal != null && currentVal.length > 0) from = StringOps.stringArrayToString(currentVal,",");
			if (values != null && values.length > 0) to = StringOps.stringArrayToString(values,",");
			// Logs the old and new lists, using "not specified" for null or empty, e.g. "from not
			// specified to A,B. ".
			this.eventLogDescription += " from " + from + " to " + to + ". ";
		}			
	}	

	public synchronized String getActivityType() throws DfException {
		return ((CHHOMarketingDocCollection)collectionObject).getActivityType();
	}
	
	/**
	 * This setter and the ones below store their values on the collection after validation and add
	 * nothing to eventLogDescription here.
	 */
	public synchronized void setActivityType(String activityType) throws DfException, DmRepositoryException, ValidationException {
		String currentVal = getActivityType();
		if (!StringOps.compareStrings(currentVal,activityType)) {
			//control valid values
			((CHHOMarketingDocValidator)validator).validateActivityType(session, activityType);
			((CHHOMarketingDocCollection)collectionObject).setActivityType(activityType); 

		}			
	}
	
	public synchronized String[] getActivityTypeDetails() throws DfException {
		return ((CHHOMarketingDocCollection)collectionObject).getActivityTypeDetails();
	}
	
	public synchronized void setActivityTypeDetails(String[] details) throws DfException, ValidationException {
		String[] currentVal = getActivityTypeDetails();
		if (!StringOps.compareArray(currentVal,details)) {
			//control valid values
			((CHHOMarketingDocValidator)validator).validateActivityTypeDetails(session, getActivityType(), details);
			((CHHOMarketingDocCollection)collectionObject).setActivityTypeDetails(details);
		}			
	}

	public synchronized String[] getSubjectTypes() throws DfException {
		return ((CHHOMarketingDocCollection)collectionObject).getSubjectTypes();
	}
	
	public synchronized void setSubjectTypes(String[] subjectTypes) throws DfException, ValidationException {
		String[] currentVal = getSubjectTypes();
		if (!StringOps.compareArray(currentVal,subjectTypes)) {
			//control valid values
			((CHHOMarketingDocValidator)validator).validateSubjectTypes(session, subjectTypes);
			((CHHOMarketingDocCollection)collectionObject).setSubjectTypes(subjectTypes);
		}			
	}		

	public synchronized String getHoliday() throws DfException {
		return ((CHHOMarketingDocCollection)collectionObject).getHoliday();
	}
	
	public synchronized void setHoliday(String holiday) throws DfException, DmRepositoryException, ValidationException {
		String currentVal = getHoliday();
		if (!StringOps.compareStrings(currentVal,holiday)) {
			//control valid values
			((CHHOMarketingDocValidator)validator).validateHolidays(session, holiday); 
			((CHHOMarketingDocCollection)collectionObject).setHoliday(holiday); 

		}			
	}

	public synchronized String getActivityDifficultyLevel() throws DfException {
		return ((CHHOMarketingDocCollection)collectionObject).getActivityDifficultyLevel();
	}
	
	public synchronized void setActivityDifficultyLevel(String difficultyLevel) throws DfException, DmRepositoryException, ValidationException {
		String currentVal = getActivityDifficultyLevel();
		if (!StringOps.compareStrings(currentVal,difficultyLevel)) {
			//control valid values
			((CHHOMarketingDocValidator)validator).validateDifficultyLevel(session, difficultyLevel); 
			((CHHOMarketingDocCollection)collectionObject).setActivityDifficultyLevel(difficultyLevel); 

		}			
	}	

	public synchronized int getActivityDuration() throws DfException {
		return ((CHHOMarketingDocCollection)collectionObject).getActivityDuration(); 
	}
	
	public synchronized void setActivityDuration(int duration) throws DfException, DmRepositoryException, ValidationException {
		//control valid values
		if (duration != getActivityDuration()) {
			((CHHOMarketingDocValidator)validator).validateActivityDuration(session, duration);
			((CHHOMarketingDocCollection)collectionObject).setActivityDuration(duration); 
		}
	}	

	public synchronized String getGoToMarketWindow() throws DfException {
		return ((CHHOMarketingDocCollection)collectionObject).getGoToMarketWindow(); 
	}
	
	public synchronized void setGoToMarketWindow(String goToMarketWindow) throws DfException, DmRepositoryException, ValidationException {
		String currentVal = getGoToMarketWindow();
		if (!StringOps.compareStrings(currentVal,goToMarketWindow)) {
			//control valid values
			((CHHOMarketingDocValidator)validator).validateGtmWindow(session, goToMarketWindow);
			((CHHOMarketingDocCollection)collectionObject).setGoToMarketWindow(goToMarketWindow); 
		}			
	}
	
	public synchronized String[] getGoToMarketInitiatives() throws DfException {
		return ((CHHOMarketingDocCollection)collectionObject).getGoToMarketInitiatives();
	}
	
	public synchronized void setGoToMarketInitiatives(String[] initiatives) throws DfException, ValidationException {
		String[] currentVal = getGoToMarketInitiatives();
		if (!StringOps.compareArray(currentVal,initiatives)) {
			//control valid values
			((CHHOMarketingDocValidator)validator).validateGtMInitiative(session, initiatives);
			((CHHOMarketingDocCollection)collectionObject).setGoToMarketInitiatives(initiatives);
		}			
	}	
	
	public synchronized String getSeason() throws DfException {
		return ((CHHOMarketingDocCollection)collectionObject).getSeason();
	}
	
	public synchronized void setSeason(String season) throws DfException, DmRepositoryException, ValidationException {
		String currentVal = getSeason();
		if (!StringOps.compareStrings(currentVal,season)) {
			//control valid values
			((CHHOMarketingDocValidator)validator).validateSeason(session, season); 
			((CHHOMarketingDocCollection)collectionObject).setSeason(season); 

		}			
	}

	public boolean getGoToMarketWindowMissing() {
		// The missing flags for collection-level properties come from the collection's own
		// validation state rather than from this document's checkValidity.
		return ((CHHOMarketingDocCollection)collectionObject).getGoToMarketWindowMissing();
	}	
	public boolean getContactsMissing() {
		return contactsMissing;
	}	
	public boolean getMediaSizeMissing() {
		return mediaSizeMissing;
	}
	
	public boolean getActivityTypeMissing(){	return ((CHHOMarketingDocCollection)collectionObject).getActivityTypeMissing();	}
	
	public boolean getHolidayMissing(){ return ((CHHOMarketingDocCollection)collectionObject).getHolidayMissing(); }
	
	public boolean getLevelOfDifficultyMissing() { return ((CHHOMarketingDocCollection)collectionObject).getLevelOfDifficultyMissing(); }
	
	public boolean getActivityDurationMissing() { return ((CHHOMarketingDocCollection)collectionObject).getActivityDurationMissing(); }
	
	public boolean getAuthorsMissing() { return authorsMissing; }
	
	/**
	 * Property changes on this document type never require acknowledgement requests.
	 */
	boolean getRequiresAckownledgementRequestsOnPropertyChanges() {
		return false;
	}	
	
	/**
	 * Content changes never require requests for this type.
	 */
	public boolean getRequiresRequestsOnContentChanges() {
		return false;
	}

    public boolean getIsInvalidAssociatedProjectPage() { return isInvalidAssociatedProjectPage; }

	public boolean getIsInvalidAppPromographic() { return isInvalidAppPromographic; }

	public boolean getIsTranslationApplicable()
	{
		// Translation always applies to this document type.
		return(true);
	}

}
