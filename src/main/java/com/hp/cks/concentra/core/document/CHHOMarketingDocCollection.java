/*
 * Models a marketing document collection stored as a repository object of the type in OBJECT_TYPE,
 * building on CDocumentCollection. Each setter first reads the current attribute and writes only
 * when the new value differs, then appends a short note to eventLogDescription. checkValidity
 * starts from the superclass result and adds checks for go-to-market window, document type
 * details, activity type, and, when enforceMandatoryProps holds, holiday, difficulty level and
 * duration. Each failed check sets a matching missing flag that callers read through the
 * get...Missing accessors after validation. createNew runs create, event log, defaults, save and
 * reload, in that order.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.hp.cks.common.helper.RelationshipListBean;
import com.hp.cks.common.helper.RelationshipValueBean;
import com.hp.cks.concentra.core.admin.CPGConfigBean;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Vector;

public class CHHOMarketingDocCollection extends CDocumentCollection
{

	/**
	 * Flags set to true by checkValidity when the matching property fails its check; no method in
	 * this class sets them back to false, so once raised they stay raised for the life of this
	 * instance.
	 */
	protected boolean goToMarketWindowMissing 	  = false;
	protected boolean activityTypeMissing = false;
	protected boolean holidayMissing = false;
	protected boolean levelOfDifficultyMissing = false;
	protected boolean activityDurationMissing = false;
	
	/**
	 * Type name passed to session.newObject in createNew and createCopy; the product-name queries
	 * further down write the same type name directly into their DQL instead of reading this field.
	 */
	protected String OBJECT_TYPE = "c_hho_marketing_col";
	
	
	/**
	 * Leaves session and objectId unset, so callers must assign them before any repository method
	 * is used.
	 */
	protected CHHOMarketingDocCollection()
	{
	}
	
	/**
	 * Constructs an empty object with a link to the current session
	 * Note that on return from this constructor the object will have a valid session 
	 * but no valid Documentum object.
	 */
	protected CHHOMarketingDocCollection( ConcentraSession concentraSession )
	{
		session = concentraSession;
	}
	
	/**
	 * Constructs an object and populates it with the Documentum object with the given objectId
	 */
	protected CHHOMarketingDocCollection( ConcentraSession concentraSession , String objectId ) throws DfException, DmRepositoryException
	{
		session = concentraSession;
		this.objectId = objectId;
		// The object id is assigned before getObject runs, since getObject reads the object
		// identified by this.objectId into collectionObject.
		SessionLog.log("Constructing CHhoMarketingDocCollection: objectId <" + objectId + ">" , 2 , session , getClass().getName());
		/*
		 * Read the Documentum Object into the Persistent object variable
		 */
		getObject();
	}
	
	@Override
	protected void createNew() throws DmRepositoryException
	{
		try
		{
			// The new object becomes this instance's collectionObject, so the following
			// setDefaultValues and save act on it.
			collectionObject = session.newObject( OBJECT_TYPE );
			// The id is read from r_object_id and kept in objectId, and the same id is passed as
			// both id arguments of the COLCREATED event.
			objectId = collectionObject.getId( "r_object_id" ).toString();
			SessionLog.log("Created new " + OBJECT_TYPE + " object. ObjectId = " + objectId,
			               1 , session , getClass().getName() );
			//insert record into event log with ids as arguments
			EventLog.insert(session, objectId, objectId, null, null, "COLCREATED", "New " + OBJECT_TYPE + " object created", null, null);
	
			// Defaults are applied before the first save so that they are persisted together with
			// the new object.
			setDefaultValues();
	
			//save the new object
			save();
	
			//reload object from disk so validity algorithm copes with changes during creation
			getObject();
		}
		catch( DfException e )
		{
			// SessionLog.log returns the logged text, which becomes the message of the wrapped
			// exception; the level -2 marks it as a failure entry.
			throw new DmRepositoryException( SessionLog.log( "Failed in createNew() - msg: " + e.getMessage() ,
			                                                 -2 , session , getClass().getName() ) );
		}
	}
	
	
	/**
	 * Creates a second object of the same type and copies this object's properties onto it;
	 * collectionObject and objectId still refer to the source, and only the new id is returned.
	 */
	@Override
	protected String createCopy() throws DmRepositoryException
	{
		String newColId = "";
		try 
		{
			// First - copy DM object

			IDfPersistentObject newObj = session.newObject( OBJECT_TYPE );
			// Unlike createNew, the id here comes from getObjectId rather than the r_object_id
			// attribute.
			newColId = newObj.getObjectId().toString();
			SessionLog.log("Created persistentObject. Id =  " + newColId, 1, session, getClass().getName());
				//insert record into event log with ids as arguments
			EventLog.insert(session, newColId, newColId, null, null, "COLCREATED", "New " + OBJECT_TYPE + " object created", null, null);
			
			// Properties are copied after the COLCREATED event is logged, so the event is written
			// even if the copy then fails with a DfException.
			DocbaseUtils.copyPersistentObjectProperties(session, collectionObject, newObj);
			
			return newColId;
		}
		catch( DfException e )
		{
			throw new DmRepositoryException( SessionLog.log( "Failed in createCopy() - msg: " + e.getMessage() ,
			                                                 -2 , session , getClass().getName() ) );
		}
	}
  
	
	/**
	 * Returns null for this collection type.
	 */
	@Override
	protected String getColDisplayInfo() throws DfException, DmRepositoryException
	{
		String displayInfo = null;
		return displayInfo;
	}
		
	/**
	 * Adds type-specific rules on top of the base validation and returns the same ValidationResult
	 * object with updated flag and text.
	 */
	@Override
	protected ValidationResult checkValidity() throws DfException, DmRepositoryException
	{
		// The local isValid and info start from the superclass outcome, so a failure there stays a
		// failure even if every check below passes.
		ValidationResult validationResult = super.checkValidity();
		boolean isValid = validationResult.isValid;
		String info = validationResult.info;
   		SessionLog.log( "collection valid flag = " + isValid + " for collection " + getObjectId() ,  1 , session , getClass().getName() );

   		// Check that document has a goToMarketWindow is present.
   		if( getGoToMarketWindow() == null || getGoToMarketWindow().length() < 1 )
		{
   			SessionLog.log( "checkValidity(): collection is invalid because it doesn't have Go To Market Window",
   	               2, session,  getClass().getName() );
			// The shared missing-properties sentence is appended only while
			// missingRequiredProperties is still false, so it appears once however many checks
			// fail; for example, a missing window plus a missing holiday yields the sentence once
			// and sets both flags.
			if( !missingRequiredProperties ) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			goToMarketWindowMissing   = true;
			isValid = false;
		}
   		
   		RelationshipListBean bean = new RelationshipListBean();
   		// Loads the configured parent/child pairs for document types; a document type needs
   		// details when some row has a parent equal to the current document type and a child longer
   		// than one character, so a one-character child such as "x" does not count.
   		bean.populate(GeneralValidator.getRelationshipList(session, "CHHOMarketingDocDocumentTypeRelationships"));
   		boolean hasDetails = false;
   		for (int i = 0; i < bean.size(); i++) {
   			RelationshipValueBean rel = (RelationshipValueBean)bean.elementAt(i);
   			// Parent matching is an exact, case-sensitive equals against the document type.
   			if (rel.getParent().equals(this.getDocumentType()))
   			{
   				if (rel.getChild() != null && rel.getChild().length() > 1)
   				{
   					hasDetails = true;
   					break;
   				}
   			}
   		}
   		//documents must have details if documentType has child value in 'CHHOMarketingDocDocumentTypeRelationships'
   		if (hasDetails)
   		{
   			// Both a null array and an empty array count as no details.
   			if (getDocumentTypeDetails() == null || getDocumentTypeDetails().length < 1) {
   				SessionLog.log( "checkValidity(): collection is invalid because it doesn't have any "
   					+ "Document Type Details", 2, session,  getClass().getName() );
   				if (!missingRequiredProperties) {
   					info += "Some required properties are missing. Please check the properties highlighted in red. ";
   				}
   				missingRequiredProperties = true;
   				documentTypeDetailsMissing = true;
   				isValid = false;
   			}
   		}
   		
   		// Check that document has an ACTIVITY type present.
   		if( (getActivityType() == null || getActivityType().equals("")) && 
   			(this.isPrintAndGoDocument() || this.isCustomizableDocument() || this.getDocumentType().equals("activity category graphic") 
				   || this.getDocumentType().equals("view all graphic") || this.getDocumentType().equals("activity lead-in copy") || this.getDocumentType().equals("promo graphic")    ))
		{
   			/* 
   			 * activity type is required in the below case:
   			 * 	1) the collection is print-and-go / customizable. OR
   			 * 	2) the document type is either "view all graphic", "activity category graphic", "activity lead-in copy", "promo graphic"
   			*/
   			SessionLog.log( "checkValidity(): collection is invalid because it doesn't have Acitivty Type",
   	               2, session,  getClass().getName() );
			// The condition above compares document types with exact, case-sensitive equals,
			// whereas isActivityLeadInCopyDocument ignores case.
			if( !missingRequiredProperties ) info += "Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			activityTypeMissing = true;
			isValid = false;
		}

   		// check whether the activity type has child values in 'CHHOMarketingDocActivityTypeRelationships'
   		bean = new RelationshipListBean();
   		// Same matching rule as the document-type lookup, applied to the activity type against the
   		// activity-type relationship list.
   		bean.populate(GeneralValidator.getRelationshipList(session, "CHHOMarketingDocActivityTypeRelationships"));
   		hasDetails = false;
   		for (int i = 0; i < bean.size(); i++) {
   			RelationshipValueBean rel = (RelationshipValueBean)bean.elementAt(i);
   			if (rel.getParent().equals(this.getActivityType()))
   			{
   				if (rel.getChild() != null && rel.getChild().length() > 1)
   				{
   					hasDetails = true;
   					break;
   				}
   			}
   		}
   		
   		/*
   		* following checks are common requirements for Print And Go / Customizable Documents (excluding activity-lead-in-copy)
   		* 1) holiday
   		* 2) level of difficulty
   		* 3) Completion Time (activity duration)
   		*/
   		if( this.enforceMandatoryProps() )
   		{
   			// check Holiday
   			if( (this.getHoliday().equals("") || this.getHoliday() == null) )
			{
   				// Reached only when enforceMandatoryProps is true, i.e. print-and-go or
   				// customizable documents other than activity lead-in copy.
   				SessionLog.log( "checkValidity(): collection is invalid because it doesn't have Holiday", 2 , session, getClass().getName() );
   				if( !missingRequiredProperties ) info += "Some required properties are missing. Please check the properties highlighted in red. ";
   				missingRequiredProperties = true;
   				holidayMissing = true;
   				isValid = false;
   			}
   			
   			// check Level of Difficulty
   			if( (this.getActivityDifficultyLevel().equals("") || this.getActivityDifficultyLevel() == null) )
			{
   				// Same pattern as the holiday check: log, add the shared sentence once, raise the
   				// flag, mark invalid.
   				SessionLog.log( "checkValidity(): collection is invalid because it doesn't have Level of Difficulty", 2 , session, getClass().getName() );
   				if( !missingRequiredProperties ) info += "Some required properties are missing. Please check the properties highlighted in red. ";
   				missingRequiredProperties = true;
   				levelOfDifficultyMissing = true;
   				isValid = false;
   			}
   			
   			// check activity duration (Completion Time)
   			if( this.getActivityDuration() == 0)
			{
		   		// Only a stored value of exactly 0 fails this check; any other integer passes.
		   		SessionLog.log( "checkValidity(): collection is invalid because Activity Duration must be a positive integer",
		 	               2, session,  getClass().getName() );
				if( !missingRequiredProperties ) info += "Some required properties are missing. Please check the properties highlighted in red. ";
				missingRequiredProperties = true;
				activityDurationMissing = true;
				isValid = false;
			}
   		}
   		
   		// Writes the combined flag and accumulated text back into the result object obtained from
   		// the superclass.
   		validationResult.SetResult( isValid, info );
		return validationResult;
	}
	
	// * * * * * * * * * * * * * * * * * * * 
	// PRODUCT Group methods
	// * * * * * * * * * * * * * * * * * * *
	/**
	 * Returns an array of Strings containing the Names of all associated products for this collection.
	 */
	protected String[] getAssociatedProductNames() throws DfException, DmRepositoryException
	{
		// Passes a DQL subquery that selects the repeating associated_product_groups of this
		// object, with the object id placed inside quotes, for conversion to names.
		return getPmasterOIDsAsNames(
			"(select associated_product_groups from c_hho_marketing_col " +
			"where r_object_id = '" + getObjectId() + "')  "
		);
	}

	protected Vector getAssociatedProductNamesInVector() throws DfException, DmRepositoryException
	{
		// Same subquery as getAssociatedProductNames, returned as a Vector instead of an array.
		return getPmasterOIDsAsNamesInVector(
			"(select associated_product_groups from c_hho_marketing_col " +
			"where r_object_id = '" + getObjectId() + "')  "
		);
	}
	
	protected synchronized String [] getAssociatedProductGroups() throws DfException
	{
		// Reads every value of the repeating associated_product_groups attribute of the loaded
		// object.
		return DocbaseUtils.getAllRepeatingStrings( collectionObject , "associated_product_groups" );
	}
		
	/**
	 * Expands each CPG entry into the product groups it resolves to and keeps other entries as
	 * they are, preserving order and not removing duplicates; for example, ["A","C1"], where C1 is
	 * a CPG resolving to ["B","C"], gives ["A","B","C"].
	 */
	protected synchronized String [] getAssociatedProductGroupsWithResolvedCPGs() throws DfException, DmRepositoryException
	{
		String [] prodGroups = getAssociatedProductGroups();
		Vector realProdGroups = new Vector();
		// With no stored groups the vector stays empty before conversion.
		if( prodGroups != null )
		{
			for( int i = 0 ; i < prodGroups.length; i++ )
			{
				String productGroupLevel = getProductLevelFromProductGroup( prodGroups[i] );
				if ("CPG".equals(productGroupLevel)) {
					// resolve the CPG
					String [] CPGProdGroups = (new CPGConfigBean(session, prodGroups[i])).getProductGoupsWithResolvedCPGs();
					// A CPG that resolves to null adds nothing to the result.
					if (CPGProdGroups != null)
					{
						for (int k = 0; k < CPGProdGroups.length; k++)
						{
							realProdGroups.add(CPGProdGroups[k]);
						}
					}
				} else {
					realProdGroups.add(prodGroups[i]);
				}
			}
		}
		return StringOps.vectorToStringArray(realProdGroups);
	}
	
	protected synchronized void setAssociatedProductGroups( String [] values ) throws DfException, DmRepositoryException
	{
		String [] currentVal = getAssociatedProductGroups();
		// When compareArray reports the arrays as equal, the attribute is not written and no note
		// is added to eventLogDescription.
		if( !StringOps.compareArray( values , currentVal) )
		{
			DocbaseUtils.setRepeatingString( collectionObject , "associated_product_groups" , values );
			// Notes from successive setters accumulate in eventLogDescription for this instance.
			eventLogDescription += "Associated product groups updated. ";
		}
	}
	
	/**
	 * Overrides the base setter to write product_groups only on change, recording the change under
	 * the note text "Commerce Links".
	 */
	@Override
	protected synchronized void setProductGroups(String[] values) throws DfException, DmRepositoryException
	{
		String [] currentVal = getProductGroups();
		if( !StringOps.compareArray( values , currentVal) )
		{
			DocbaseUtils.setRepeatingString( collectionObject , "product_groups" , values );
			eventLogDescription += "Commerce Links updated. ";
		}
	}
	
	protected synchronized String getActivityType() throws DfException
	{
		return collectionObject.getString( "activity_type" );
	}
	
	protected synchronized void setActivityType( String value ) throws DfException, DmRepositoryException
	{
		String currentVal = getActivityType();
		// compareStrings decides whether the value changed; the attribute is written only when it
		// did.
		if( !StringOps.compareStrings( currentVal , value ) )
		{
			String from = "not specified", to = "not specified";
			if( currentVal != null && currentVal.length() > 0 ) from = currentVal;
			if( value != null && value.length() > 0 ) to = value;
			collectionObject.setString( "activity_type" , value );
			eventLogDescription += "Activity Type updated. ";
		}
	}
	
	protected synchronized String [] getActivityTypeDetails() throws DfException
	{
		return DocbaseUtils.getAllRepeatingStrings( collectionObject , "activity_type_details" );
	}
	
	protected synchronized void setActivityTypeDetails( String [] values ) throws DfException
	{
		// Compares against a fresh read of the repeating attribute each time.
		if( !StringOps.compareArray( values , getActivityTypeDetails() ) )
		{
			DocbaseUtils.setRepeatingString( collectionObject ,"activity_type_details" , values );
			eventLogDescription += "Activity Type Details updated. ";
		}
	}
	
	protected synchronized String [] getSubjectTypes() throws DfException
	{
		return DocbaseUtils.getAllRepeatingStrings( collectionObject , "subject_types" );
	}
	
	protected synchronized void setSubjectTypes( String [] values ) throws DfException
	{
		if( !StringOps.compareArray( values , getSubjectTypes() ) )
		{
			DocbaseUtils.setRepeatingString( collectionObject ,"subject_types" , values );
			eventLogDescription += "Subject Types updated. ";
		}
	}
	
	protected synchronized String getHoliday() throws DfException
	{
		return collectionObject.getString( "holiday" );
	}
	
	protected synchronized void setHoliday( String value ) throws DfException, DmRepositoryException
	{
		String currentVal = getHoliday();
		// Same change test as setActivityType; holiday is written only when compareStrings reports
		// a difference.
		if( !StringOps.compareStrings( currentVal , value ) )
		{
			String from = "not specified", to = "not specified";
			if( currentVal != null && currentVal.length() > 0 ) from = currentVal;
			if( value != null && value.length() > 0 ) to = value;
			collectionObject.setString( "holiday" , value );
			eventLogDescription += "holiday updated. ";
		}
	}
	
	protected synchronized String getActivityDifficultyLevel() throws DfException
	{
		return collectionObject.getString( "activity_difficulty_level" );
	}
	
	protected synchronized void setActivityDifficultyLevel( String value ) throws DfException, DmRepositoryException
	{
		String currentVal = getActivityDifficultyLevel();
		// Same change test; activity_difficulty_level is written only when compareStrings reports
		// a difference.
		if( !StringOps.compareStrings( currentVal , value ) )
		{
			String from = "not specified", to = "not specified";
			if( currentVal != null && currentVal.length() > 0 ) from = currentVal;
			if( value != null && value.length() > 0 ) to = value;
			collectionObject.setString( "activity_difficulty_level" , value );
			eventLogDescription += "Activity Difficulty Level updated. ";
		}
	}
	
	protected synchronized int getActivityDuration() throws DfException
	{
		return collectionObject.getInt( "activity_duration" );
	}
	
	protected synchronized void setActivityDuration(int duration) throws DfException , DmRepositoryException
	{
		// Plain integer comparison with the stored duration; setting the same number leaves the
		// object and the event note untouched.
		if( duration != getActivityDuration() )
		{
			collectionObject.setInt( "activity_duration" , duration );
			eventLogDescription += "Completion Time updated. ";
		}
	}
	
	protected synchronized String getGoToMarketWindow() throws DfException
	{
		return collectionObject.getString( "go_to_market_window" );
	}
	
	protected synchronized void setGoToMarketWindow( String value ) throws DfException, DmRepositoryException
	{
		String currentVal = getGoToMarketWindow();
		// Same change test; go_to_market_window is written only when compareStrings reports a
		// difference.
		if( !StringOps.compareStrings( currentVal , value ) )
		{
			String from = "not specified", to = "not specified";
			if( currentVal != null && currentVal.length() > 0 ) from = currentVal;
			if( value != null && value.length() > 0 ) to = value;
			collectionObject.setString( "go_to_market_window" , value );
			eventLogDescription += "Go to Market Window updated. ";
		}
	}
	
	protected synchronized String [] getGoToMarketInitiatives() throws DfException
	{
		return DocbaseUtils.getAllRepeatingStrings( collectionObject , "go_to_market_initiatives" );
	}
	
	protected synchronized void setGoToMarketInitiatives( String [] values ) throws DfException
	{
		// Repeating initiatives are replaced as a whole array when they differ from the stored
		// values.
		if( !StringOps.compareArray( values , getGoToMarketInitiatives() ) )
		{
			DocbaseUtils.setRepeatingString( collectionObject , "go_to_market_initiatives" , values );
			eventLogDescription += "Associated Gtm Initiatives updated. ";
		}
	}
	
	protected synchronized String getSeason() throws DfException
	{
		return collectionObject.getString( "season" );
	}
	
	protected synchronized void setSeason( String value ) throws DfException, DmRepositoryException
	{
		String currentVal = getSeason();
		// Season is a single-valued attribute, although its change note is worded in the plural.
		if( !StringOps.compareStrings( currentVal , value ) )
		{
			String from = "not specified", to = "not specified";
			if( currentVal != null && currentVal.length() > 0 ) from = currentVal;
			if( value != null && value.length() > 0 ) to = value;
			collectionObject.setString( "season" , value );
			eventLogDescription += "Seasons updated. ";
		}
	}
	
	/*
	 * Returns true if its docummentTypeDetails contains print and go
	 */
	protected synchronized boolean isPrintAndGoDocument() throws DfException
	{
		// Joins the detail values with commas and searches for the phrase as a case-sensitive
		// substring, so ["template","print and go"] becomes "template,print and go" and matches.
		String docTypeDetails = StringOps.stringArrayToString(this.getDocumentTypeDetails(), ",");
		return ( docTypeDetails.indexOf("print and go") >=0 );
	}

	/*
	 * Returns true if its documentTypeDetails contains customizable
	 */
	protected synchronized boolean isCustomizableDocument() throws DfException
	{
		// Same joined-string substring test as isPrintAndGoDocument, looking for "customizable".
		String docTypeDetails = StringOps.stringArrayToString(this.getDocumentTypeDetails(), ",");
		return ( docTypeDetails.indexOf("customizable") >= 0 );
	}
	
	/*
	 * Returns true if its document type is equal to activity lead-in copy 
	 */
	protected synchronized boolean isActivityLeadInCopyDocument() throws DfException
	{
		String docType = this.getDocumentType();
		// The literal is the receiver, so a null document type gives false rather than an
		// exception.
		return ( ( "activity lead-in copy" ).equalsIgnoreCase(docType) );
	}
	
	/*
	 * Returns true if it's print-and-go / customizable
	 * except 'activity lead-in copy'
	 */
	protected  boolean enforceMandatoryProps() throws DfException
	{
			// Example: details ["customizable"] with document type "Activity Lead-In Copy" gives
			// false, because the lead-in test ignores case; the same details with type "promo
			// graphic" give true.
			return ( (this.isPrintAndGoDocument() || this.isCustomizableDocument() ) && !this.isActivityLeadInCopyDocument() );	
	}
	
	/**
	 * These flag getters report what the most recent checkValidity calls raised on this instance.
	 */
	protected boolean getGoToMarketWindowMissing()
	{
		return goToMarketWindowMissing;
	}
	
	protected boolean getHolidayMissing()
	{
		return holidayMissing;
	}
	protected boolean getLevelOfDifficultyMissing()
	{
		return levelOfDifficultyMissing;
	}
	
	protected boolean getActivityDurationMissing()
	{
		return activityDurationMissing;
	}
	
	protected boolean getActivityTypeMissing()
	{
		return activityTypeMissing;
	}
	
}
