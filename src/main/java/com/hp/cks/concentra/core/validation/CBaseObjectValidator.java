package com.hp.cks.concentra.core.validation;

import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.common.helper.ReferenceValueBean;
import com.hp.cks.common.helper.RelationshipListBean;
import com.hp.cks.common.helper.RelationshipValueBean;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Enumeration;

/**
 * Base of the validator hierarchy. It holds the list ids and queries for the shared base-object
 * attributes, and the generic checks that subclasses call with their own list ids. The validation
 * methods get list ids through the getters, so a subclass that overrides a getter sends the check
 * to its own list.
 */
public abstract class CBaseObjectValidator
{
	/**
	 * Each row of referenceListInfo below has the form {list id, query, optional third element}.
	 * Only the OriginalSystems row has three elements, so code that reads the rows must not assume
	 * a fixed length. Every query selects val and label. Only OriginalSystems and Regions also
	 * select status, which the active checks compare with "A".
	 */
	public final static String OriginalSystems = "COriginalSystems";

	public final static String Language = "CBaseObjectLanguages";

	public final static String Format = "CBaseObjectFormats";

	public final static String FormatExtensions =
		"CBaseObjectFormatExtensions";

	public final static String AllFormatExtensions =
		"CBaseObjectAllFormatExtensions";

	public final static String DisclosureLevel =
		"CBaseObjectDisclosureLevel";

	public final static String DisclosureLevelOrder =
	"CBaseObjectDisclosureLevelOrder";

	public final static String ProductLevels =
		"CBaseObjectProductLevels";

	public final static String Regions = "CBaseObjectRegions";

	public final static String ExtraPropertyNames =
		"CBaseObjectExtraPropertyNames";

	public final static String EventNotifications =
		"CBaseObjectEventNotifications";

    /**
     * List containing simple data (val, label) used in validation.  The
     * content in this structure is required.
     *
     * DOCUMENTUM SCHEMA: This array defines an internal representation of
     *    a set of attribute values. 
     *
     */
	public final static String[][] referenceListInfo =
	{
		{
		 OriginalSystems,
		 "select distinct original_system as val, " +
		 "original_system as label, status from dm_dbo.c_original_systems order by 2",
		 "true"
		},
		{
		 Language, 
		 "select distinct language_code as val, " +
		 "language_label as label from dm_dbo.c_languages order by 2"
		},
		{
		 Format, 
		 "select d.dos_extension as val, d.description as label, " +
		 "c.i_position from dm_dbo.c_formats c, dm_format d where c.name = " +
		 "d.name order by 1 asc"
		},
		{
		 FormatExtensions, 
		 "select d.name as val, d.dos_extension as label, c.i_position from "+
		 "dm_dbo.c_formats c, dm_format d where c.name = " + 
		 "d.name order by 3 asc"
		},
		{
		 AllFormatExtensions, 
		 "select dos_extension as val, name as label from dm_format order by 2"
		},
        {
         DisclosureLevel,
         "select distinct disclosure_level as val, " +
         "disclosure_level as label from dm_dbo.c_disclosure_levels "
        },
        {
         DisclosureLevelOrder,
         "select distinct disclosure_level as val, " +
         "disclosure_order as label from dm_dbo.c_disclosure_levels "
        },
		{
		 ProductLevels, 
		 "select product_level as val, product_level as label from dm_dbo.c_product_levels " +
		 "order by i_position desc"
		},
        {
         Regions, 
         "select distinct region as val, region as label,"+
         "i_position, status from dm_dbo.c_regions order by i_position,1"
        },
        {
         ExtraPropertyNames, 
         "select extra_property_name as val, extra_property_name as label, "+
         "UPPER(extra_property_name) from dm_dbo.c_extra_property_names order by 3"
        },
        {
         EventNotifications, 
         "select notification as val, display_value as label from dm_dbo.c_notifications "+
		 "order by i_position"
        }
	};

	/**
	 * This is null here, and relationshipListInfo below is null too. Subclasses declare their own
	 * static tables with the same names. Those tables hide these ones; they do not override them.
	 */
	public final static Object[][] staticListInfo =
		null;

	/**
	 * The constructor is package-private, so validators can only be created, and subclassed,
	 * inside this package.
	 */
	CBaseObjectValidator() {}
    
    /**
     * @return String Select from this list to get a list of languages.
     *
     */
    public String getLanguageListId() {
        return Language;
    };

    /**
     * @return String Get a list of all allowed Dislcosure Levels
     */
    public String getDisclosureLevelListId() {
        // Static fields are not overridden, so this still returns the base id in a subclass that
        // declares its own DisclosureLevel. Such a subclass must override this getter to use its
        // own list.
        return DisclosureLevel;
    };

	/**
	 * @return String Get a list of all allowed Dislcosure Levels in their order
	 */
	public String getDisclosureLevelOrderListId() {
		return DisclosureLevelOrder;
	};

    /**
     * @return String Get a list of all allowed Formats
     */
    public String getFormatListId() {
        return Format;
    };
    
    /**
     *@return String Return a list of all possible product levels.
     *
     */
    public String getProductLevelsListId() {
        return ProductLevels;
    };
    /**
     *@return String Return a list of all possible region values
     *
     */
    public String getRegionsListId() {
        return Regions;
    };

    /**
     *@return String Get a list of all extra property names
     *
     */
     public String getExtraPropertyNamesListId() {
        return ExtraPropertyNames;
     }; 
     
     /**
      *@return String Get a list of the availabe event notifications
      *
      */  
     public String getEventNotificationsListId() {
        return EventNotifications;
     }; 

	/**
	 * @return String Get the list of all valid original systems
	 */
	public String getOriginalSystemsListId() {
		return OriginalSystems;
	};

    /**
     * Use getOriginalSystemsListId to get a list of valid values, then 
     * check if the passed in value is present and active.
     *
     * <p>Null or blank values are accepted.
     *
     * @exception ValidationException if attribute validation does
     *            not succeed
     * @param value String Value to be checked for validity.
     * @param originalSystem Concentra Session
     */
	public void validateOriginalSystem(ConcentraSession originalSystem,String value)
		throws ValidationException {
		// This is the active check. A value is accepted only if a list row with the same val has
		// status "A". Null or blank values are allowed.
		checkSingleParentStringAttributeFromListCheck(originalSystem,
			value,
			getOriginalSystemsListId(),
			true,
			"Original System");
	}
    /**
     * Check that the passed in value is found in the passed in list name.
     *
     * <BR> Validation will succeed if a value to be validated is found
     * with an active status in the passed in list.  And if the value is null
     * or empty and allowNullandBlank is true.
     *
     * <PRE> Example specification for Product Class:
       Field Name                             :  Product Class
       XML Tag Name                           :  product_class
       Field Type                             :  char(16)
       NULL OK?
       Can Be Null?                           :  Yes
       Is Validation Needed On The Set Value? :  Yes
       Validation  Values List                :  CBaseObjectProductClass
     *</PRE>
     *
     * @param value value to validate
     * @param listName list in doctypes that will contain valid choices
     * @param allowNullAndBlank Can value be blank?
     * @exception Throws ValidationException if attribute validation does
     *            not succeed.
     */
	void checkSingleParentStringAttributeFromListCheck(
		ConcentraSession concentraSession,
		String value,
		String listName,
		boolean allowNullandBlank,
		String attributeWithIssue)
		throws ValidationException {

		// Unlike simpleSingleCharAttributeFromListCheck, this method also requires an active
		// status. A blank value with allowNullandBlank false leaves acceptable false, so it fails
		// with the generic "not permitted" error rather than a null-specific one.
		boolean acceptable = false;

		// The list name is checked before the value, so a missing list name fails even when the
		// value is blank and blanks are allowed.
		if (listName == null || listName.length() == 0) {
			throw new ValidationException(
				SessionLog.log(
					"Failed in validation of attribute " +
					attributeWithIssue +
					", list name " +
					listName +
					" passed is NULL" +
					" in simpleSingleCharAttributeFromListCheck",
					-2, null, getClass().getName()));
		}

		if (value == null || value.length() == 0) {
			if (allowNullandBlank) {
				acceptable = true;
			}
		} else {
            ReferenceListBean myList = GeneralValidator.getReferenceList(concentraSession, listName);
			acceptable = false;
			// Inactive rows with a matching val are skipped, not rejected. With the duplicate rows
			// ("X","I") and ("X","A"), the value X is accepted.
			for (Enumeration enumVector = myList.elements();
				enumVector.hasMoreElements();
				) {
				ReferenceValueBean myItem =
					(ReferenceValueBean) enumVector.nextElement();
				// only active values are accepted
				if (value.equals(myItem.getVal()) && "A".equals(myItem.getStatus())){
					acceptable = true;
					break;
				}
			}
		}
		if (!acceptable) {
			throw new ValidationException(
				SessionLog.log(
					"Failed in validation of attribute "
						+ attributeWithIssue
						+ ": in the list "
						+ listName
						+ " the requested value is not permitted or not active ["
						+ value
						+ "]",
					-2, null, getClass().getName()));
		}
		return;
	}
    /**
     *@param disclosureLevel Nullable, disclosure level must
     *       be found in the list returned by 
     *       getDisclosureLevelListId.
     *
     *@exception ValidationException if parameters fail validation.
     *
	 */
    public void validateDisclosureLevel(
        ConcentraSession concentraSession,
        String disclosureLevel)
        throws ValidationException {
        // This uses the check that has no status test, so any level in the list is accepted. The
        // DisclosureLevel query does not select a status.
        simpleSingleCharAttributeFromListCheck(
            concentraSession,
            disclosureLevel,
            getDisclosureLevelListId(),
            true,
            "Disclosure Level");
    }
	/**
	 * @return String[][] return the reference informaton available
	 * to this class. Used in validation methods.
	 */
	static String[][] getReferenceListInfo() {
		// This method is static, so it always returns this class's table. Calling it through a
		// subclass does not reach the subclass's own referenceListInfo.
		return referenceListInfo;
	};
	/**
	 * The relationships information available
	 * to this class. This is used in validation methods.
	 */
	public final static String[][] relationshipListInfo =
		null;
	/**
	 *@return String[][] Return the relationships information available
	 * to this class. Used in validation methods.
	 */
	static String[][] getRelationshipListInfo() {
		return relationshipListInfo;
	};

    /** Check the passed in value to make sure that it fits within
     * the specification for the CBaseObject object.
     *
     * @param value String Value to be checked for validity.
     * @param listName List Name to be checked
     * @param allowNullandBlank Can the value be null or blank of null or blank values should be
     * trapped elsewhere
     * @param attributeWithIssue Attribute being checked.
     */
	void simpleSingleCharAttributeFromListCheck(
		ConcentraSession concentraSession,
        String value,
        String listName,
        boolean allowNullandBlank,
        String attributeWithIssue)
        throws ValidationException {

		// There is no status test here: any row whose val equals the value accepts it, whether
		// active or not. A null or blank value returns early when allowed, and otherwise fails
		// with its own message.
		if (listName == null || listName.length() == 0) {
			throw new ValidationException(
				SessionLog.log(
					"Failed in validation of attribute " +
					attributeWithIssue +
					", list name " +
					listName +
					" passed is NULL" +
					" in simpleSingleCharAttributeFromListCheck",
					-2, null, getClass().getName()));
		}

		if (value == null || value.length() == 0) {
			if (allowNullandBlank) {
				return;
			}
			throw new ValidationException(
				SessionLog.log(
					"Failed in validation of attribute " +
					attributeWithIssue +
					", null not allowed" + ", was going to use list " + listName,
					-2, null, getClass().getName()));
		}


        // The list is fetched only after the blank check, so a blank value never causes a list
        // lookup.
        ReferenceListBean myList = GeneralValidator.getReferenceList(concentraSession, listName);
		boolean acceptable = false;

		for (Enumeration enumVector = myList.elements();
		 		   enumVector.hasMoreElements();) {
				   	ReferenceValueBean attr = (ReferenceValueBean)enumVector.nextElement();
				   	String valueFromList = attr.getVal();
		   			 
		   	if (value.equals(valueFromList)){
		  		acceptable = true;
		  		break;
		  	}
		 }
		
		if (!acceptable) {
			throw new ValidationException(
				SessionLog.log(
					"Failed in validation of attribute " +
					attributeWithIssue +
					": in the list " +
					listName +
					" the requested value is not permitted " + value,
					-2, null, getClass().getName()));
		}
		return;
	}

    /** Check the passed in value to make sure that it fits within
     * the specification for the CBaseObject object.
     *
     * @param values String Values to be checked for validity.
     * @param listName List Name to be checked
     * @param allowNull Can the value be null.
     * @param attributeWithIssue Attribute being checked.
     */
	void simpleRepeaterCharAttributeFromListCheck(
        ConcentraSession concentraSession,
        String values[],
        String listName,
        String attributeWithIssue,
        boolean allowNull)
        throws ValidationException{

		if (listName == null || listName.length() == 0) {
			throw new ValidationException(
				SessionLog.log(
					"Failed in validation of attribute " +
					attributeWithIssue +
					", listname passed is NULL" +
					" in simpleRepeaterCharAttributeFromListCheck",
					-2, null, getClass().getName()));
		}
		// Only a null or zero-length array counts as empty. Each element must be non-null, because
		// equals is called on it below.
		if (values == null || values.length == 0) {
			if (allowNull) {
				return;
			}
			throw new ValidationException(
				SessionLog.log(
					"Failed in validation of attribute " +
					attributeWithIssue +
					", null not allowed" + 
					" was going to use list : " +
					listName,
					-2, null, getClass().getName()));
		}

        ReferenceListBean refList = GeneralValidator.getReferenceList(concentraSession, listName);
        boolean acceptable, allAcceptable = true;

        // Every element is checked before anything is thrown, so a single error covers the whole
        // array. That error does not name the rejected values.
        for(int i=0; i<values.length; i++){
            acceptable = false;
            // A new Enumeration is taken for each element, because an Enumeration can be walked
            // only once.
            for (Enumeration enumVector = refList.elements();
                      enumVector.hasMoreElements();) {
                      ReferenceValueBean attr = (ReferenceValueBean)enumVector.nextElement();
                      String valueFromList = attr.getVal();

                if (values[i].equals(valueFromList)){
                    acceptable = true;
                    break;
                }
            }
            allAcceptable &= acceptable;
        }
        if(!allAcceptable){
            throw new ValidationException(
                SessionLog.log(
                    "Invalid Inventory Policy value(s) due to Concentra system changes." + 
                    "  Please reset the Inventory Policy(s)",
                    -2, null, getClass().getName()));
        }

	}
	/**
	 * Check that the passed in integer value is found in the passed in list name.
	 *
	 * @param concentraSession Concentra Session
	 * @param value value to validate
	 * @param listName list containing the valid integer values
	 * @param attributeWithIssue Attribute being checked.
	 * @param allowZero Is zero accepted without checking the list?
	 * @exception ValidationException if attribute validation does not succeed
	 */
	void simpleCheckForIntegerListCheck(
        ConcentraSession concentraSession,
        int value,
        String listName,
        String attributeWithIssue,
        boolean allowZero)
        throws ValidationException {


		if (listName == null || listName.length() == 0) {
			throw new ValidationException(
				SessionLog.log(
					"Failed in validation of attribute " +
					attributeWithIssue +
					", listname passed is NULL" +
					" in simpleCheckForIntegerListCheck",
					-2, null, getClass().getName()));
		}
		// Zero is decided here without looking at the list. A list that contains "0" therefore
		// never makes zero acceptable when allowZero is false.
		if(value==0){
			if(allowZero){
				return;
			}else{
				throw new ValidationException(
					SessionLog.log(
						"Failed in validation of attribute " +
						attributeWithIssue +
						", zero is not allowed in the list : "
							+ listName,
						-2, null, getClass().getName()));
			}
		}
        ReferenceListBean myList = GeneralValidator.getReferenceList(concentraSession, listName);
		boolean acceptable = false;

		for (Enumeration enumVector = myList.elements();
			enumVector.hasMoreElements();
			) {
				ReferenceValueBean myEntry = (ReferenceValueBean)enumVector.nextElement();
				String valueFromList = myEntry.getVal();
				// Every list val read before a match must parse as an int. A non-numeric entry
				// throws NumberFormatException rather than ValidationException. With the list
				// "1","2","3" and value 3, three entries are parsed and the value is accepted.
				int ivalueFromList = Integer.parseInt(valueFromList);
		 
			if (value == ivalueFromList) {
				acceptable = true;
				break;
			}
		}
		if (!acceptable) {
			throw new ValidationException(
				SessionLog.log(
					"Failed in validation of attribute " +
					attributeWithIssue +
					", " +
					value +
					" is not allowed in the list : "
						+ listName,
					-2, null, getClass().getName()));
		}
		return;
	}
    /**
     * Check if the provides region is valid for CMG specified.
     * @param cs Concentra Session
     * @param region String Region required
     * @param cmg_id CMG Identifier
     * @exception ValidationException if field does not validate
     */
    public void validateRegion(ConcentraSession cs,String region,
		String cmg_id)throws ValidationException{
		// The CMG id is checked first, so a blank region with a blank CMG id still fails. A blank
		// region with a CMG id is accepted without loading any list.
		if(cmg_id == null || "".equals(cmg_id)){
			throw new ValidationException(SessionLog.log(
				"Failed in validation of attribute regions, passed values are NULL",
				-2, null, getClass().getName()));
		}else if(region == null || "".equals(region)){
			return;
		}
		
		// Get the region list id
		String localRegionReferenceList = getRegionsListId();
		// This guards against a subclass getRegionsListId that returns null. The base getter never
		// returns null.
		if(localRegionReferenceList == null){
			throw new ValidationException(
				SessionLog.log(
					"Failed in validation of attribute regions,"+
					" as it's list is not defined",-2, null, getClass().getName()));
		}
        // Only regions tied to cmg_id through the CMG-region relationship list remain. A region
        // that is valid for another CMG but not for this one is rejected. No status test is made.
        ReferenceListBean onlyValidRegions = GeneralValidator.
    	 													getFilteredReferenceList(cs,
    																				localRegionReferenceList, 
    																				GeneralValidator.getCMGIdRegionRelationshipListId(), 
    																				cmg_id);
					
		boolean acceptable = false;

		// Search the regions allowed for this CMG
		for (Enumeration enumVector = onlyValidRegions.elements();
			enumVector.hasMoreElements();
			) {
			ReferenceValueBean myEntry = (ReferenceValueBean)enumVector.nextElement();
			String valueFromList = myEntry.getVal();
			if (region.equals(valueFromList)) {
				acceptable = true;
				break;
			}
		}
		if(!acceptable){
		   throw new ValidationException(
			SessionLog.log(
				"Failed in validation of attribute regions."+
				" Value <"+region+"> is not allowed by CMG <"+cmg_id+">.",
					-2, null, getClass().getName()));
		}
	}
    /**
     * Check if the provides language is valid for CMG specified.
     * @param cs Concentra Session
     * @param language String Langauge required
     * @param cmg_id CMG Identifier
     * @exception ValidationException if field does not validate
     */
    public void validateLanguage(ConcentraSession cs,String language,
        String cmg_id)throws ValidationException{
        // The order is the same as in validateRegion: the CMG id is required even when the
        // language is blank.
        if(cmg_id == null || "".equals(cmg_id)){
            throw new ValidationException(SessionLog.log(
                "Failed in validation of attribute language, passed values are NULL",
                -2, null, getClass().getName()));
        }else if(language == null || "".equals(language)){
            return;
        }
        
        // Get the language list id
        String localLanguageReferenceList = getLanguageListId();
        if(localLanguageReferenceList == null){
            throw new ValidationException(
                SessionLog.log(
                    "Failed in validation of attribute language,"+
                    " as it's this is not defined",-2, null, getClass().getName()));
        }
        // The language list is narrowed to the languages of this CMG. The error below does not
        // name the rejected value.
        ReferenceListBean onlyValidLanguages = GeneralValidator.
                                                    getFilteredReferenceList(cs,
                                                                            localLanguageReferenceList, 
                                                                            GeneralValidator.getCMGIdLanguageRelationshipListId(), 
                                                                            cmg_id);
        
        boolean acceptable = false;
        
        // Search the languages allowed for this CMG
        for (Enumeration enumVector = onlyValidLanguages.elements();
            enumVector.hasMoreElements();
            ) {
            ReferenceValueBean myEntry = (ReferenceValueBean)enumVector.nextElement();
            String valueFromList = myEntry.getVal();
            if (language.equals(valueFromList)) {
                acceptable = true;
                break;
            }
        }
        if(!acceptable){
           throw new ValidationException(
            SessionLog.log(
                "Failed in validation of attribute language",
                    -2, null, getClass().getName()));
        }
    }    
    /**
     * Check if the provides set of regions are valid for CMG specified.
     * @param cs Concentra Session
     * @param regions String Regions required
     * @param cmg_id CMG Identifier
     * @exception ValidationException if field does not validate
     */
    public void validateRegions(ConcentraSession cs,String regions[],
		String cmg_id)throws ValidationException{
		if(cmg_id == null || "".equals(cmg_id)){
			throw new ValidationException(SessionLog.log(
				"Failed in validation of attribute regions, passed values are NULL",
				-2, null, getClass().getName()));
		}else if(regions == null || "".equals(regions)){
			return;
		}
		  // Each element goes through validateRegion, so blank elements are accepted and the first
		  // invalid region stops the loop. The filtered list is fetched again for every element.
		  for(int i=0;i<regions.length;i++){
		   validateRegion(cs,regions[i],cmg_id);
		  }
	}
    /**
     * Check to make sure that either the child or parent (depending on value of 'parent' param) 
	 * can be found somewhere in the passed in list name.  If a parent name is provided, check to make sure that the child can be found under that
	 * parrent.  It is a good idea, if parent is provided, to order lists so that parents are in at least the same order as a child.
     @param concentraSession SessionInformation
     @param valueToCheckIn String to be checked
     @param listName String Name of the relationship list
     @param allowNullandBlank boolean Are extra null checks needed?
     @param attributeWithIssue String Name of field being checked
     @param parent boolean Check against the parent instead of the child
     @param parentValue String value of parent.  If not null, the value must be a child of this parent
     @exception ValidationException if the parameters do not validate,
     */
    void checkSingleStringAgainstRelationshipListBean(
        ConcentraSession concentraSession,
        String valueToCheckIn,
        String listName,
        boolean allowNullandBlank,
        String attributeWithIssue,
        boolean parent,
        String parentValue)
        throws ValidationException {
		// This delegates with isActiveValue false, so status is ignored.
		checkSingleStringAgainstRelationshipListBean(
			concentraSession,
			valueToCheckIn,
			listName,
			allowNullandBlank,
			attributeWithIssue,
			parent,
			parentValue,
			false);
	}
    /**
    * Check to make sure that either the child or parent (depending on value of 'parent' param) 
	 * can be found somewhere in the passed in list name.  If a parent name is provided, check to make sure that the child can be found under that
	 * parrent.  It is a good idea, if parent is provided, to order lists so that parents are in at least the same order as a child.  This code
	 * does support the idea of only a single parent
     @param concentraSession SessionInformation
     @param valueToCheckIn String to be checked
     @param listName String Name of the relationship list
     @param allowNullandBlank boolean Are extra null checks needed?
     @param attributeWithIssue String Name of field being checked
     @param parent boolean Check against the parent instead of the child
     @param parentValue String value of parent.  If not null, the value must be a child of this parent
	 @param isActiveValue boolean Do a active check on status string.
     @exception ValidationException if the parameters do not validate,
	*/
	void checkSingleStringAgainstRelationshipListBean(
        ConcentraSession concentraSession,
        String valueToCheckIn,
        String listName,
        boolean allowNullandBlank,
        String attributeWithIssue,
        boolean parent,
        String parentValue,
		boolean isActiveValue)
        throws ValidationException {

		if (listName == null || listName.length() == 0) {
			throw new ValidationException(
				SessionLog.log(
					"Failed in validation of attribute " +
					attributeWithIssue +
					", listname passed is NULL.",
					-2, null, getClass().getName()));
		}
		if (valueToCheckIn == null || valueToCheckIn.length() == 0) {
			if (allowNullandBlank) {
				return;
			}
			throw new ValidationException(
				SessionLog.log(
					"Failed in validation of attribute " +
					attributeWithIssue +
					", null not allowed" +", was going to use list " + listName,
					-2, null, getClass().getName()));
		}
        RelationshipListBean myList = GeneralValidator.getRelationshipList(concentraSession, listName);
		boolean acceptable = false;

		// The first row that matches decides, and the loop stops there. With isActiveValue true,
		// an inactive first match rejects the value even if a later duplicate row is active. For
		// example, rows (P,C,"I") then (P,C,"A") reject C, which is why list order matters.
		for (Enumeration enumVector = myList.elements();
		   enumVector.hasMoreElements(); 
		   ) {
				 RelationshipValueBean attr = (RelationshipValueBean)enumVector.nextElement();
				 String valueFromList = null;
				 // Without parentValue, the parent flag chooses which column is compared. With
				 // parentValue, both parent and child must match and the parent flag is ignored.
				 if (parentValue == null) {
					if (parent) {
						valueFromList = attr.getParent();
					} else {
						valueFromList = attr.getChild();
					}
					if (valueToCheckIn.equals(valueFromList)) {
						if (isActiveValue) {
							String activeValue = attr.getStatus();
							acceptable = "A".equals(activeValue);
						} else {
							acceptable = true;
						}
						break;

					}
				 }else{
					if(parentValue.equals(attr.getParent()) && valueToCheckIn.equals(attr.getChild())){
						if (isActiveValue) {
							String activeValue = attr.getStatus();
							acceptable = "A".equals(activeValue);
						} else {
							acceptable = true;
						}

						break;
					}
				 }
		 }
		 if (!acceptable) {
			 throw new ValidationException(
				 SessionLog.log(
					 "Failed in validation of attribute " +
					 attributeWithIssue +
					 ": in the list " +
					 listName +
					 " the requested value is not permitted " + valueToCheckIn,
					 -2, null, getClass().getName()));
		 }
		return;
	}
    /**
	 * Checks if all of the string values in the array may be found either as a
	 * parent or child of the relationship list passed in.
     @param concentraSession SessionInformation
     @param values array of strings to be checked
     @param listName String Name of the relationship list
     @param attributeWithIssue String Name of field being checked
     @param allowsNull Is a null list OK?
     @param allowsBlank Are blank list items OK?
     @param isParent False is child, true is parent
     @param parentValue optional parent to set
     @exception ValidationException if the parameters do not validate,
	 */
	void checkRepeatingStringAgainstRelationshipListBean(
		ConcentraSession concentraSession,
		String values[],
		String listName,
		String attributeWithIssue,
		boolean allowsNull,
		boolean allowsBlank,
		boolean isParent,
		String parentValue)
		throws ValidationException {
		// This delegates with isActiveValue false, so status is ignored.
		checkRepeatingStringAgainstRelationshipListBean(
			concentraSession,
			values,
			listName,
			attributeWithIssue,
			allowsNull,
			allowsBlank,
			isParent,
			parentValue,
			false);
	}
	/**
	 * Checks if all of the string values in the array may be found either as a
	 * parent or child of the relationship list passed in.  Knowledge of if the passed in
	 * value is either a parent or a child is detemined by isParent parameter.  This method
	 * does not consider multiple tiers of parents and children when validation, as in,
	 * if a valud is passed in as a 'Great Grandparent' and the current compoonent is
	 * a 'Great Grand-child' this method will fail
	 *
	 * <P> In addition to the non-isActive checks described above, this method does check
	 * to make sure that all of the valid values are active.  The parents and children all have active
	 * another in status string.  The status string allows an item to be validated but at the same
	 * time marked as no longer active.  This allows a property to maintain it's value (ie if the active status
	 * is changed).
	
     @param concentraSession SessionInformation
     @param values array String values to be checked
     @param listName String Name of the relationship list
     @param attributeWithIssue String Name of field being checked
     @param allowsNull Is a null list OK?
     @param allowsBlank Are blank list items OK?
     @param parent False is child, true is parent
     @param parentValue optional parent value check.  If null, each value is matched as a parent or a child according to parent
	 @param isActiveValue boolean Do a active check on status string?
     @exception ValidationException if the parameters do not validate,
	 */

	void checkRepeatingStringAgainstRelationshipListBean(
		ConcentraSession concentraSession,
		String values[],
		String listName,
		String attributeWithIssue,
		boolean allowsNull,
		boolean allowsBlank,
		boolean parent,
		String parentValue,
		boolean isActiveValue)
		throws ValidationException {

		if (listName == null || listName.length() == 0) {
			throw new ValidationException(
				SessionLog.log(
					"Failed in validation of attribute " +
					attributeWithIssue +
					", listname passed is NULL.",-2, null, getClass().getName()));
		}
		if (values == null || values.length == 0) {
			if (allowsNull) {
				return;
			}
			throw new ValidationException(
				SessionLog.log(
					"Failed in validation of attribute " +
					attributeWithIssue +
					", null not allowed" +
					", was going to use list " + listName,-2, null, getClass().getName()));
		}

        RelationshipListBean myList = GeneralValidator.getRelationshipList(concentraSession, listName);

		boolean acceptable, allAcceptable = true;

		for (int i = 0; i < values.length; i++) {
			String child = values[i];
			// Null or blank elements are skipped only when allowsBlank is true. Otherwise they go
			// through the list search like any other value.
			if (allowsBlank && (child == null || child.length() == 0)) {
				continue;
			}
			acceptable = false;
			String valueFromList = null;
			// A fresh Enumeration is taken for each value, because the previous one may be partly
			// or fully consumed.
			Enumeration enumVector = myList.elements();
			// The rules match the single-value check. The first matching row decides, an inactive
			// match rejects when isActiveValue is true, and with parentValue both columns must
			// match.
			if (parentValue == null) {
				for (;
				enumVector.hasMoreElements();
					) {
					RelationshipValueBean attr = 
							(RelationshipValueBean) enumVector.nextElement();


					if (parent) {
						valueFromList = attr.getParent();
					} else {
						valueFromList = attr.getChild();
					}

					if (child.equals(valueFromList)) {
						if (isActiveValue) {
							String activeValue = attr.getStatus();
							acceptable = "A".equals(activeValue);
						} else {
							acceptable = true;
						}

						break;
					}
				}
				allAcceptable &= acceptable;
			} else {
				for (;
				enumVector.hasMoreElements();
					) {

					RelationshipValueBean rvb =
						(RelationshipValueBean) enumVector.nextElement();
					String fatherFromList = rvb.getParent();
					String kidFromList = rvb.getChild();
					if (fatherFromList.equals(parentValue) && child.equals(kidFromList)) {
						if (isActiveValue) {
							String activeValue = rvb.getStatus();
							acceptable = "A".equals(activeValue);
						} else {
							acceptable = true;
						}

						break;
					}
				}
				// every value has to be acceptable
				allAcceptable &= acceptable;
			}
		}
		// All values are checked before anything is thrown. The message lists the whole array, not
		// only the rejected values.
		if (!allAcceptable) {
			throw new ValidationException(
				SessionLog.log(
					"Failed in validation of attribute " +
					attributeWithIssue +
					": in the list " +
					listName +
					" the requested values are not permitted "+
					StringOps.stringArrayToString(values, ", "),-2, null, getClass().getName()));
		}

		return;
	}

}
