/*
 * Wraps a repository collection object (the inherited collectionObject) with typed getters and
 * setters for its attributes, and with queries that turn stored product-group and
 * joint-product-collection ids into display labels. Most setters compare the new value with the
 * old one and append a short note to eventLogDescription. setProductGroups also raises a private
 * flag, so that save() looks up the minimum product dates after the first save and then saves a
 * second time. Product levels get numeric weights, from Type 50 down to Number 1, so that
 * getProductLowestApplicabilityLevel can pick the most specific level across explicit levels and
 * product groups, after CPG ids are expanded. Subclasses supply creation, copying and display
 * info.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfTime;
import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.common.helper.ReferenceValueBean;
import com.hp.cks.concentra.core.admin.CPGConfigBean;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.ProductUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Date;
import java.util.Vector;

public abstract class CDocumentCollection extends CBaseObjectCollection {

	/** flag is true if some properties are missing */
	protected boolean missingRequiredProperties = false;

	/** flag is true if document type is missing */
	protected boolean documentTypeMissing = false;

	/** flag is true if document type details are missing */
	protected boolean documentTypeDetailsMissing = false;

	/** flag is true if a product is missing */
	protected boolean productGroupsMissing = false;

	/** flag is true if a product level is missing */
	protected boolean productLevelsMissing = false;

	/** ---------------------- Abstract Methods ---------------------- **/
	@Override
	protected abstract void createNew() throws DmRepositoryException; /** overrides base method **/
	@Override
	protected abstract String createCopy() throws DmRepositoryException; /** overrides base method **/
	protected abstract String getColDisplayInfo() throws DfException, DmRepositoryException; /** to be overriden in subclasses to get the describing string info about the collection  **/

	/** ---------------------- Action Methods ---------------------- **/

	/**
	* Checks if the document is valid (mandatory properties are present/etc).
	* @return the validation result
	* @throws DfException
	* @throws DmRepositoryException
	*/
	protected ValidationResult checkValidity() throws DfException, DmRepositoryException{

		// isValid starts true and is cleared by each failed check, while info collects the
		// user-facing messages that go into the returned ValidationResult.
		boolean isValid = true;
		ValidationResult validationResult = new ValidationResult();

		String info = "";
		if (getDocumentType() == null || getDocumentType().length()<1)
		{
			SessionLog.log("checkValidity(): object is invalid because it doesn't have a document type",1,session,getClass().getName());
			// The generic "required properties" message is added only when
			// missingRequiredProperties is still false. That flag is an instance field that this
			// method sets but never clears, so a second call on the same object returns isValid
			// false with an empty info string.
			if (!missingRequiredProperties)
				info=info+"Some required properties are missing. Please check the properties highlighted in red. ";
			missingRequiredProperties = true;
			// Lets callers ask getDocumentTypeMissing() which field to highlight, since
			// ValidationResult itself carries only a flag and text.
			documentTypeMissing = true;
			isValid = false;

		}

		validationResult.SetResult(isValid,info);
		return validationResult;
	}

	/** ---------------------- Business Methods  ---------------------- **/

	@Override
	protected void save() throws DmRepositoryException
	{
		try{
			// getProductMinDates below receives only the session and the object id, not the
			// in-memory attributes, so the object is saved first.
			collectionObject.save();
			// True only when setProductGroups stored a different product list since the last save,
			// so ordinary saves skip the date lookup.
			if (this.internalHasProductChanged)
			{
				ProductUtils.ProductMinDates productDates = ProductUtils.getProductMinDates(session,this.getObjectId());
				setProductReleaseDate(productDates.minProductReleaseDate);
				setWebReleaseDate(productDates.minWebReleaseDate);
				setProductAnnouncementDate(productDates.minAnnouncementDate);
				// The second save stores the three recomputed dates. The flag is then cleared, so
				// the next save repeats this step only if products change again.
				collectionObject.save();
				this.internalHasProductChanged = false;
			}
		}
		catch(DfException e){
			// The DfException is wrapped, and the string returned by SessionLog.log becomes the
			// message of the new exception.
			throw new DmRepositoryException(SessionLog.log("failed in save() - msg: "+e.getMessage(),-2,session,getClass().getName()));
		}
	}

	/**
	 * Queries c_product_group_names for ids matching wherePart, which is appended right after "in"
	 * and so must be a parenthesised list or subquery. It returns ReferenceValueBeans with the
	 * label first and the group id as value. The label gets the extra name in parentheses when
	 * that name is longer than 2 characters, and " (deleted)" when update_flag is "D". For
	 * example, name "Foo", extra "Bar" and flag "D" give "Foo (Bar) (deleted)".
	 */
	protected Vector getPmasterOIDsAsNamesInVector(String wherePart) throws DfException, DmRepositoryException
	{
		Vector productLabels = new Vector();
		IDfCollection results = null;
		try {
			String dql = "select n1.group_id, n1.group_name,n1.update_flag, n1.group_extra_name as extraname";
			dql += " from dm_dbo.c_product_group_names n1 ";
			dql += " where n1.group_id in ";
			dql += wherePart;

			results = DocbaseUtils.executeQuery(session, dql, 3, "Query to get the getPmasterOIDsAsNamesInVector");

			while (results.next()) {
				String productName = results.getTypedObject().getString("group_id");
				String productLabel = results.getTypedObject().getString("group_name");
				String updateFlag = results.getTypedObject().getString("update_flag");
				// Extra names of 2 characters or fewer are treated as absent and left out of the
				// label.
				if (results.getString("extraname").length() > 2)
				{
					productLabel += " (" + results.getString("extraname") + ")";
				}

				if (updateFlag.equals("D"))
				{
					productLabel += " (deleted)";
				}

				productLabels.add(new ReferenceValueBean(productLabel,productName));
			}
		} 
		catch(Exception ex) {
			// Any exception, including one thrown while reading a row, is rethrown as
			// DmRepositoryException with only its message, and the finally block still closes the
			// result collection.
			throw new DmRepositoryException(ex.getMessage());
		} 
		finally 
		{
			DocbaseUtils.closeCollection(results);
		}
		return productLabels;
	}

	/**
	 * Runs the same lookup as getPmasterOIDsAsNamesInVector but returns bare label strings sorted
	 * by group_name. Here the parent name is appended without a space, so "Foo" with parent "Bar"
	 * becomes "Foo(Bar)". ORDER BY is concatenated with no leading space, so wherePart must end in
	 * whitespace; both callers in this class pass a subquery ending in two spaces.
	 */
	protected String[] getPmasterOIDsAsNames(String wherePart) throws DfException, DmRepositoryException
	{
		SessionLog.log("in getPmasterOIDsAsNames()",2,session,getClass().getName());
		Vector productLabels = new Vector();
		IDfCollection results = null;
		try {
			String dql = "select n1.group_id, n1.group_name,n1.update_flag, n1.group_extra_name as parent_name";
			dql += " from dm_dbo.c_product_group_names n1";
			dql += " where n1.group_id in ";
			dql += wherePart;
			dql += "ORDER BY group_name ASC";

			results = DocbaseUtils.executeQuery(session, dql, 3, "getProductNames. (" +  getClass().getName() +")");

			while (results.next()) {
				String productLabel = "";
				String parentName = results.getString("parent_name");
				String updateFlag = results.getString("update_flag");

				// The parent name is used only when it is non-null and longer than 2 characters;
				// otherwise the label is the group name alone.
				if (parentName != null && !parentName.equals(" ") && !parentName.equals("") && parentName.length()>2)
				{
					productLabel = results.getString("group_name") + "(" + parentName + ")";
				}
				else
				{
					productLabel = results.getString("group_name");
				}

				// The null check keeps a row without an update_flag from failing, and such a row
				// is simply not marked as deleted.
				if (updateFlag!= null && updateFlag.equals("D"))
				{
					productLabel += " (deleted)";
				}

				productLabels.add(productLabel);
			}
		} 
		catch(Exception ex) {

			throw new DmRepositoryException(ex.getMessage());
		} 
		finally 
		{
			DocbaseUtils.closeCollection(results);
		}
		SessionLog.log("End of getProductNames()",2,session,getClass().getName());

		return StringOps.vectorToStringArray(productLabels);
	}

	// gets the product names from pmaster
	protected String[] getProductNames() throws DfException, DmRepositoryException
	{                                                                                                                                      
		// The subquery yields the repeating product_groups values stored for this collection's
		// c_base_col row, so the labels reflect the saved state, not unsaved setter changes.
		return getPmasterOIDsAsNames("(select product_groups from c_base_col where r_object_id = '" + getObjectId() +"')  ");
	}

	protected Vector getProductNamesInVector() throws DfException, DmRepositoryException
	{                                                                                                                                      

		return getPmasterOIDsAsNamesInVector("(select product_groups from c_base_col where r_object_id = '" + getObjectId() +"')  ");
	}

	protected String[] getProductExcludedNames() throws DfException, DmRepositoryException
	{                                                                                                                                      
		// Same lookup over product_excluded_groups, giving the labels of the excluded products.
		return getPmasterOIDsAsNames("(select product_excluded_groups from c_base_col where r_object_id = '" + getObjectId() +"')  ");
	}
	protected Vector getProductExcludedNamesInVector() throws DfException, DmRepositoryException
	{                                                                                                                                      
		return getPmasterOIDsAsNamesInVector("(select product_excluded_groups from c_base_col where r_object_id = '" + getObjectId() +"')  ");
	}

	/**
	 * Reports whether any product of this collection is flagged "D" in c_product_group_names. The
	 * query reads the saved product_groups, and each hit is then checked against the in-memory
	 * getProductGroups(), so a group removed but not yet saved is ignored. The loop stops at the
	 * first match.
	 */
	protected boolean getHasDeletedProduct() throws DfException, DmRepositoryException
	{                                                                                                                                      
		boolean hasDeletedProducts = false;
		IDfCollection results = null;
		try {
			String dql = "select group_id  from dm_dbo.c_product_group_names where update_flag ='D' and group_id in (select product_groups from c_base_col where r_object_id = '" + getObjectId() +"')  ";
			results = DocbaseUtils.executeQuery(session, dql, 3, "Dql to check if the doc has deleted products. (" +  getClass().getName() +")");

			while (results.next()) {                                                                                                                                         
				if (StringOps.inArray(getProductGroups(),results.getString("group_id"))) {                                                                               
					hasDeletedProducts = true;                                                                                                                              
					break;
				}
			}
		} catch(Exception ex) {                                                                                                                                            
			throw new DmRepositoryException(ex.getMessage());                                                                                                                
		} finally {
			DocbaseUtils.closeCollection(results);
		}

		return hasDeletedProducts;
	}

	protected synchronized Date getProductReleaseDate() throws DfException
	{
		Date d = collectionObject.getTime("product_release_date").getDate();	
		return d;
	}

	/**
	 * save() calls this with the minimum product release date after a product change; the value is
	 * persisted by save's second write.
	 */
	protected synchronized void setProductReleaseDate(IDfTime d) throws DfException,DmRepositoryException
	{
		collectionObject.setTime("product_release_date",d);	
	}

	protected synchronized Date getWebReleaseDate() throws DfException
	{
		Date d = collectionObject.getTime("web_release_date").getDate();	
		return d;
	}

	protected synchronized void setWebReleaseDate(IDfTime d) throws DfException,DmRepositoryException
	{
		collectionObject.setTime("web_release_date",d);	
	}

	protected synchronized Date getProductAnnouncementDate() throws DfException
	{
		Date d = collectionObject.getTime("product_announcement_date").getDate();	
		return d;
	}

	protected synchronized void setProductAnnouncementDate(IDfTime d) throws DfException,DmRepositoryException
	{
		collectionObject.setTime("product_announcement_date",d);	
	}

	protected synchronized String[] getJointProductCollections() throws DfException
	{
		// Returns every value of the repeating attribute as an array.
		return DocbaseUtils.getAllRepeatingStrings(collectionObject,"joint_product_collections");
	}

	protected synchronized void setJointProductCollections(String [] sa) throws DfException,DmRepositoryException
	{
		String[] currentVal = getJointProductCollections();
		// The attribute is written and the change noted only when the arrays differ, so an
		// unchanged list leaves eventLogDescription untouched.
		if (!StringOps.compareArray(sa,currentVal))
		{
			DocbaseUtils.setRepeatingString(collectionObject,"joint_product_collections",sa);
			eventLogDescription=eventLogDescription+"JPCs updated. ";
		}
	}

	/**
	 * Resolves the stored JPC ids to names sorted by name. There is no catch here, so query errors
	 * propagate unchanged while finally still closes the result.
	 */
	protected String[] getJointProductCollectionsNames()  throws DfException,DmRepositoryException
	{	
		String dql = "select name from c_jpc where r_object_id in ";
		dql += "(select joint_product_collections from c_base_col where r_object_id = '" + this.getObjectId() + "')";
		dql += " order by name";
		Vector<String> jpcNameLabels = new Vector<String>();

		IDfCollection results = null;

		try{
			results =  DocbaseUtils.executeQuery(session, dql, 3, "getJointProductCollectionsNamesInVector (" + getClass().getName() +")");
			while (results.next())
			{
				String jpcName = results.getString("name");
				jpcNameLabels.add(jpcName);
			}
		}
		finally{
			DocbaseUtils.closeCollection(results);
		}
		return StringOps.vectorToStringArray(jpcNameLabels);
	}

	/**
	 * Same query as getJointProductCollectionsNames, but each row becomes a ReferenceValueBean
	 * with the name as label and the JPC object id as value.
	 */
	protected Vector getJointProductCollectionsNamesInVector()  throws DfException,DmRepositoryException
	{	
		String dql = "select r_object_id, name from c_jpc where r_object_id in ";
		dql += "(select joint_product_collections from c_base_col where r_object_id = '" + this.getObjectId() + "')";
		dql += " order by name";
		Vector jpcNameLabels = new Vector();

		IDfCollection results = null;

		try{
			results =  DocbaseUtils.executeQuery(session, dql, 3, "getJointProductCollectionsNamesInVector (" + getClass().getName() +")");
			while (results.next())
			{
				String jpcId = results.getString("r_object_id");
				String jpcName = results.getString("name");
				jpcNameLabels.add(new ReferenceValueBean(jpcName,jpcId));
			}
		}
		finally{
			DocbaseUtils.closeCollection(results);
		}
		return jpcNameLabels;
	}

	protected synchronized String[] getProductGroups() throws DfException
	{
		return DocbaseUtils.getAllRepeatingStrings(collectionObject,"product_groups");
	}
	
	
	
	
	/**
	 * Expands each CPG id through CPGConfigBean into the groups it resolves to, and passes other
	 * ids through in order. For example, ["PMS_x", cpgId], where the CPG resolves to
	 * ["PMN_a","PMN_b"], gives ["PMS_x","PMN_a","PMN_b"]. Duplicates are not removed, and a CPG
	 * that resolves to null contributes nothing.
	 */
	protected synchronized String[] getProductGroupsWithResolvedCPGs() throws DfException,DmRepositoryException
	{
		String[] prodGroups = getProductGroups();
		Vector realProdGroups = new Vector();
		if (prodGroups != null)
			for (int i=0; i<prodGroups.length; i++)
			{
				String productGroupLevel = getProductLevelFromProductGroup(prodGroups[i]);
				if ("CPG".equals(productGroupLevel))
				{
					String [] CPGProdGroups = new CPGConfigBean(session,prodGroups[i]).getProductGoupsWithResolvedCPGs(); 
					if (CPGProdGroups != null)
						for (int k=0; k<CPGProdGroups.length; k++)
						{
							realProdGroups.add(CPGProdGroups[k]);
						}
				} 
				else
				{
					realProdGroups.add(prodGroups[i]);
				}
			}
		return StringOps.vectorToStringArray(realProdGroups);
	}

	/**
	 * Set by setProductGroups when the list actually changes; read and cleared by save() to
	 * trigger the product-date recalculation.
	 */
	private boolean internalHasProductChanged = false;

	protected synchronized void setProductGroups(String [] sa) throws DfException,DmRepositoryException
	{
		String[] currentVal = getProductGroups();
		if (!StringOps.compareArray(sa,currentVal))
		{
			// Raising the flag only on a real difference keeps save() from running the date query
			// when the same products are set again.
			internalHasProductChanged = true;
			DocbaseUtils.setRepeatingString(collectionObject,"product_groups",sa);
			eventLogDescription=eventLogDescription+"Products updated. ";  
		}
	}



	protected synchronized String[] getProductExcludedGroups() throws DfException
	{
		return DocbaseUtils.getAllRepeatingStrings(collectionObject,"product_excluded_groups");	
	}

	protected synchronized void setProductExcludedGroups(String [] sa) throws DfException
	{
		String[] currentVal = getProductExcludedGroups();
		// Unlike setProductGroups, this writes the attribute unconditionally. The old value read
		// above keeps the comparison against the pre-write state, and the note is appended only
		// when they differ.
		DocbaseUtils.setRepeatingString(collectionObject,"product_excluded_groups",sa);
		if (!StringOps.compareArray(sa,currentVal))
		{
			eventLogDescription=eventLogDescription+"Document Type Details updated from...to...";
		}
	}

	protected synchronized void setCollectionValidFlag(boolean b) throws DfException
	{
		collectionObject.setBoolean("collection_valid_flag",b);
	}
	protected synchronized boolean getCollectionValidFlag() throws DfException
	{
		return collectionObject.getBoolean("collection_valid_flag");
	}

	protected synchronized String getColMasterId() throws DfException
	{
		return collectionObject.getString("col_master_id");	
	}


	protected synchronized void setColMasterId(String s) throws DfException
	{
		collectionObject.setString("col_master_id",s);	
	}

	protected synchronized String getCollectionFullTitle() throws DfException
	{
		return collectionObject.getString("collection_full_title");	
	}

	protected synchronized void setCollectionFullTitle(String s) throws DfException
	{
		// The old value is read before the write so the comparison below sees the previous title.
		String currentVal = getCollectionFullTitle();
		collectionObject.setString("collection_full_title",s);	
		if (!StringOps.compareStrings(s,currentVal))
		{
			{
				eventLogDescription=eventLogDescription+"Collection Full Title updated. ";
			}
		}
	}

	protected synchronized String getCollectionDescription() throws DfException
	{
		return collectionObject.getString("collection_description");	
	}

	protected synchronized void setCollectionDescription(String s) throws DfException
	{
		String currentVal = getCollectionDescription();
		collectionObject.setString("collection_description",s);	
		if (!StringOps.compareStrings(s,currentVal))
		{
			{
				eventLogDescription=eventLogDescription+"Collection Description updated. ";
			}
		}
	}

	protected synchronized String[] getCollectionSearchKeywords() throws DfException
	{
		return DocbaseUtils.getAllRepeatingStrings(collectionObject,"collection_search_keywords");	
	}

	protected synchronized void setCollectionSearchKeywords(String[] sa) throws DfException
	{
		String[] currentVal = getCollectionSearchKeywords();
		DocbaseUtils.setRepeatingString(collectionObject,"collection_search_keywords",sa);	
		if (!StringOps.compareArray(sa,currentVal))
		{
			{
				eventLogDescription=eventLogDescription+"Collection search Keywords updated. ";
			}
		}
	}

	protected synchronized String getDocumentType() throws DfException
	{
		return collectionObject.getString("document_type");	
	}

	protected synchronized void setDocumentType(String s) throws DfException,DmRepositoryException
	{
		String currentVal = getDocumentType();
		// The attribute is written and a note appended on every call, even when s equals the
		// current value. Null or empty values appear as "not specified", so null to "Manual" logs
		// "Document Type updated from not specified to Manual. ".
		collectionObject.setString("document_type",s);	
		{
			String from = "not specified";
			String to = "not specified";
			if (currentVal != null && currentVal.length()>0)
				from = currentVal;
			if (s != null && s.length() >0)
				to = s;
			eventLogDescription=eventLogDescription+"Document Type updated from "+from+" to "+to +". ";
		}
	}

	protected synchronized String[] getDocumentTypeDetails() throws DfException
	{
		return DocbaseUtils.getAllRepeatingStrings(collectionObject,"document_type_details");	
	}

	protected synchronized void setDocumentTypeDetails(String[] sa) throws DfException,DmRepositoryException
	{
		String[] currentVal = getDocumentTypeDetails();
		DocbaseUtils.setRepeatingString(collectionObject,"document_type_details",sa);
		if (!StringOps.compareArray(sa,currentVal))
		{

			{
				String from = "not specified";
				String to = "not specified";
				// Both sides of the note join the array values with ", ", and an empty or null
				// array is shown as "not specified".
				if (currentVal != null && currentVal.length >0)
					from = StringOps.stringArrayToString(currentVal,", ");
				if (sa != null && sa.length>0)
					to = StringOps.stringArrayToString(sa,", ");
				eventLogDescription=eventLogDescription+"Document Type Details updated from "+from+" to "+to +". ";
			}
		}
	}

	protected synchronized String[] getProductLevels() throws DfException
	{
		return DocbaseUtils.getAllRepeatingStrings(collectionObject,"product_levels");	
	}

	/**
	 * Stores the levels in the order of the reference list CBaseObjectProductLevels, not the
	 * caller's order. The output array has sa.length slots and is filled from the front as list
	 * values are found in sa. With list [Type, Category, Family] and sa [Family, Type], the result
	 * is [Type, Family]. A null sa clears the attribute. The note is appended on every call.
	 */
	protected synchronized void setProductLevels(String[] sa) throws DfException, ValidationException
	{
		//we need to keep the value order as in the reference list CBaseObjectProductLevels
		if (sa != null)
		{
			ReferenceListBean productLevelsList = GeneralValidator.getReferenceList(session,"CBaseObjectProductLevels");
			String[] productLevelsOrdered = new String[sa.length];
			int j = 0;
			for (int i=0; i<productLevelsList.size(); i++){
				String val = ((ReferenceValueBean) productLevelsList.elementAt(i)).getVal();
				if (StringOps.inArray(sa,val))
				{
					productLevelsOrdered[j] = val;
					j++;   
				}  
			}   
			DocbaseUtils.setRepeatingString(collectionObject,"product_levels",productLevelsOrdered);
		}
		else
		{
			DocbaseUtils.setRepeatingString(collectionObject,"product_levels",null);
		}
		eventLogDescription=eventLogDescription+"Product Levels updated. ";
	}

	/**
	 * Finds the most specific level, which is the smallest weight, across the explicit product
	 * levels and the CPG-resolved product groups. 10000 means nothing has been found yet, and it
	 * maps back to null. For example, levels [Family] (30) and groups [PMS_x] (Series, 20) give
	 * "Series".
	 */
	protected synchronized String getProductLowestApplicabilityLevel() throws DfException,DmRepositoryException
	{
		//first get native product levels
		int lowestLevelnb = 10000;
		String[] prodLevels = getProductLevels();

		if (prodLevels != null)
		{
			for (int i=0; i<prodLevels.length;i++)
			{
				// Level names outside the weight table weigh 10000, so they never lower the
				// minimum.
				if (getProductLevelComparableValue(prodLevels[i])<lowestLevelnb)
				{
					lowestLevelnb = getProductLevelComparableValue(prodLevels[i]);
				}
			}
		}

		//then look at product groups levels
	  String[] prodGroups = getProductGroupsWithResolvedCPGs();
		if (prodGroups != null)
		{
			for (int i=0; i<prodGroups.length;i++)
			{
				String productGroupLevel = getProductLevelFromProductGroup(prodGroups[i]);
				if ("CPG".equals(productGroupLevel))
				{
					// CPG ids that still reach this point are only logged, not ranked.
					SessionLog.log("getProductLowestApplicabilityLevel: Found CPG  "+prodGroups[i],-2,session,getClass().getName());
				}
				else if ("Platform".equals(productGroupLevel))
				{
					// Platform groups have no weight and are only logged.
					SessionLog.log("getProductLowestApplicabilityLevel: Found Platform not sure how to classify "+prodGroups[i],-1,session,getClass().getName());
				}
				else
				{
					// An unrecognised prefix yields a null level, whose weight is 10000, so such
					// groups leave the minimum unchanged.
					if (getProductLevelComparableValue(productGroupLevel)<lowestLevelnb) 
						lowestLevelnb= getProductLevelComparableValue(getProductLevelFromProductGroup(prodGroups[i]));
				}
				// Number has weight 1, the lowest possible, so once it is reached no later group
				// can change the result and the loop ends.
				if ("number".equals(getProductLevelFromComparableValue(lowestLevelnb)))
					break;
			}
		}

		return getProductLevelFromComparableValue(lowestLevelnb);
	}

	/**
	 * Maps a level name to a rank where smaller means more specific. "Name" and "Name(Model)"
	 * share 10, "Number" and "SKU" share 1, and any other value, including null, gives 10000.
	 */
	protected int getProductLevelComparableValue(String productLevel){
		if ("Type".equals(productLevel)){return 50;}
		else if ("Category".equals(productLevel)){return 40;}
		else if ("Family".equals(productLevel)){return 30;}
		else if ("Series".equals(productLevel)){return 20;}
		else if ("Name".equals(productLevel) || "Name(Model)".equals(productLevel)) {return 10;}
		else if ("Number".equals(productLevel) || "SKU".equals(productLevel)) {return 1;}
		else return 10000; 
	}

	/**
	 * Inverse of getProductLevelComparableValue for the six known weights. Because 10 and 1 map
	 * back to "Name" and "Number", the input "Name(Model)" returns as "Name" and "SKU" as
	 * "Number". Any other weight, such as 10000, returns null.
	 */
	protected String getProductLevelFromComparableValue(int productLevelnb){
		if (productLevelnb == 50) return "Type";
		else if (productLevelnb == 40) return "Category";
		else if (productLevelnb == 30) return "Family";
		else if (productLevelnb == 20) return "Series";
		else if (productLevelnb == 10) return "Name";
		else if (productLevelnb == 1) return "Number";
		else return null; 
	}

	/**
	 * Classifies a product group id by its prefix. For example, "PMN_123" gives "Number" and
	 * "PMMF_7" gives "Family". A 16-character string that DfId accepts as an object id gives
	 * "CPG", and anything else gives null. productGroup must not be null because startsWith is
	 * called on it directly.
	 */
	protected String getProductLevelFromProductGroup(String productGroup)
	{
		String productGroupLevel=null;
		if (productGroup.startsWith("PMMT_")) productGroupLevel = "Type";
		else if (productGroup.startsWith("PMSC_") || productGroup.startsWith("PMMC_")) 	productGroupLevel = "Category";
		else if (productGroup.startsWith("PMSF_") || productGroup.startsWith("PMMF_")) 	productGroupLevel = "Family";
		else if (productGroup.startsWith("PMS_")) 	productGroupLevel = "Series";
		else if (productGroup.startsWith("PMM_")) 	productGroupLevel = "Name";
		else if (productGroup.startsWith("PMN_")) 	productGroupLevel = "Number";
		else if (productGroup.startsWith("PMPIG") || productGroup.startsWith("PMPI_")) productGroupLevel = "Platform";
		// a 16 character object id refers to a CPG
		else if (productGroup.length() == 16 && new DfId(productGroup).isObjectId()) productGroupLevel = "CPG";
		return productGroupLevel;
	}

	protected synchronized String getInformationSource() throws DfException
	{
		return collectionObject.getString("information_source");	
	}

	protected synchronized void setInformationSource(String s) throws DfException
	{
		String currentVal = "";
		currentVal = getInformationSource();
		collectionObject.setString("information_source",s);	
		// The old value is read before the write, and the from/to note is appended only when the
		// values differ, with null or empty shown as "not specified".
		if (!StringOps.compareStrings(currentVal,s))
		{
			String from = "not specified";
			String to = "not specified";
			if (currentVal != null && currentVal.length()>0)
				from = currentVal;
			if (s != null && s.length() >0)
				to = s;
			eventLogDescription=eventLogDescription+"Information Source updated from "+from+" to "+to +". ";
		}
	}

	protected synchronized String getPublicationCode() throws DfException
	{
		return collectionObject.getString("publication_code");		
	}

	protected synchronized void setPublicationCode(String s) throws DfException
	{
		String currentVal = "";
		currentVal = getPublicationCode();
		// Unlike setInformationSource, the attribute is written only when the value differs, so an
		// unchanged code causes neither a write nor a note.
		if (!StringOps.compareStrings(currentVal,s))
		{
			collectionObject.setString("publication_code",s);
			{
				String from = "not specified";
				String to = "not specified";
				if (currentVal != null && currentVal.length()>0)
					from = currentVal;
				if (s != null && s.length() >0)
					to = s;
				eventLogDescription=eventLogDescription+"Publication Code updated from "+from+" to "+to +". ";
			}
		}        
	}


	/** ---------------------- Validation Class  ---------------------- **/
	/**
	* Describes the result of the document validation
	*/
	public class ValidationResult
	{
		/** indicates if the document is complete */
		public boolean isValid;

		/** a string containing additional information to be passed to the user */
		public String info = null;

		public Vector missingProperties;

		/**
		 * Overwrites both result fields; checkValidity calls it once, after all checks have run.
		 */
		void SetResult(boolean b, String s)
		{
			isValid = b;
			info = s;
		}
	}


	/** ---------------------- Getters & Setters  ---------------------- **/

	protected boolean getProductGroupsMissing()
	{
		return productGroupsMissing;
	}

	protected boolean getProductLevelsMissing()
	{
		return productLevelsMissing;
	}

	protected boolean getDocumentTypeMissing()
	{
		// Set by checkValidity when the document type is null or empty.
		return documentTypeMissing;
	}

	protected boolean getDocumentTypeDetailsMissing()
	{
		return documentTypeDetailsMissing;
	}


	/** ---------------------- Helper Methods ---------------------- **/

		/** 
	* gets all the cmgs referenced in the collection
	**/
	protected String[] getAllCmgsInCollection() throws DfException, DmRepositoryException
	{
		// Collects the distinct cmg_id values of objects in this collection whose version label is
		// WIP, IR or FINAL, read through c_base_object_view. Exceptions are wrapped in
		// DmRepositoryException with their message, and the result collection is closed in every
		// case.
		IDfCollection result = null;
		Vector cmgIds = new Vector();
		String cmgQry = "select distinct cmg_id from dm_dbo.c_base_object_view ";
		cmgQry  += "where col_id = '" + getObjectId() + "' ";
		cmgQry  += "and r_version_label in ('WIP','IR','FINAL')";
		
		try
			{
			result = DocbaseUtils.executeQuery(session,cmgQry,0,"Get all CMGs in the collection");
			
			while (result.next())
				{
				cmgIds.addElement(result.getString("cmg_id"));
				}

			// The logged count is the number of distinct CMG ids found, which is also the length
			// of the returned array.
			SessionLog.log( "There are " + cmgIds.size() + " distinct CMGs in this collection", 2, session,this.getClass().getName());
			}
			catch (Exception e) 
			{
				throw new DmRepositoryException(e.getMessage()); 
			}
			finally
		{	
			DocbaseUtils.closeCollection(result);
		}
		return StringOps.vectorToStringArray(cmgIds);
	}


    protected synchronized boolean isActive() throws DfException {
        // Reads the boolean active_flag attribute straight from the collection object, under the
        // same object lock as the other accessors.
        return collectionObject.getBoolean("active_flag");
    }

}
