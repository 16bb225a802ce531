package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.DfIdNotFoundException;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;

/**
 * A Factory stateless class providing the appropriate object types (as defined by
 * <code>r_object_type</code>).  This needs to be in sync with the Documentum object types defined
 * in the document datatypes.
 *
 */
public final class CBaseObjectCreator
{
	/**
	 * Constructs an existing Concentra docbase component, according to the
	 * Documentum object type of the stored object.
	 *
	 * @param cSession The Concentra session from which we connect to the docbase.
	 * @param objectId The unique object_id of the docbase component to retrieve.
	 * @returns The component object from the docbase, or null if it cannot be constructed.
	 * @throws DfException
	 * @throws DmRepositoryException
	 * @throws DfIdNotFoundException
	 */
	public static CBaseObject constructExistingCBaseObject(ConcentraSession cSession, String objectId) throws DfException, DmRepositoryException
	{
		String objectType = null;
		IDfDocument doc = null;
		final String ClassName = "CBaseObjectCreator";

		ConcentraSession session = cSession;

		// A missing id is rethrown to the caller, while any other retrieval DfException returns
		// null, so callers can tell an unknown id from other failures.
		try{
			//Check the object_type without constructing a full object...
			doc = (IDfDocument)cSession.getObject(new DfId(objectId));
		}
		catch(DfIdNotFoundException er){
			SessionLog.log("constructExistingCBaseObject: Failed to retrieve IDfDocument for object_id: " + objectId + " - cannot create object", -2, session, ClassName);
			throw er;
		}
		catch(DfException e){
			SessionLog.log("constructExistingCBaseObject: Failed to retrieve IDfDocument for object_id: " + objectId + " - cannot create object", -2, session, ClassName);
			return null;
		}

		if(doc == null){
			SessionLog.log("constructExistingCBaseObject: Failed to retrieve IDfDocument for object_id: " + objectId + " - cannot create object", -2, session, ClassName);
			return null;
		}

		// The type is read from the fetched document, and the matching subclass constructor below
		// fetches the object again by its id.
		objectType = doc.getString("r_object_type");
		if(objectType==null || objectType.equals("")){
			SessionLog.log("constructExistingCBaseObject: Failed to retrieve objectType for object_id: " + objectId + " - cannot create object", -2, session, ClassName);
			return null;
		}

		// Matching is exact and case-sensitive, and any type not listed returns null. A new
		// Documentum subtype needs a branch here and in constructNewCBaseObject.
		try{
			if (objectType.equals("c_base_object")){
				// Stored "c_base_object" objects become CComponent. The "c_component" alias is
				// accepted only when creating new objects.
				return new CComponent(cSession, objectId);
			}
			else if (objectType.equals("c_support_doc")){
				return new CSupportDoc(cSession, objectId);
			}
			else if (objectType.equals("c_manual_doc")){
				return new CManualDoc(cSession, objectId);
			}
			else if (objectType.equals("c_library_doc")){
				return new CLibraryDoc(cSession, objectId);
			}
			else if (objectType.equals("c_marketing_doc")){
				return new CMarketingDoc(cSession, objectId);
			}
			else if (objectType.equals("c_product_setup_doc")){
				return new CProductSetupDoc(cSession, objectId);
			}
			else if (objectType.equals("c_standard_marketing_doc")){
				return new CStandardMarketingDoc(cSession, objectId);
			}
			else if (objectType.equals("c_hho_marketing_doc")){
				return new CHHOMarketingDoc(cSession, objectId);
			}
			else if (objectType.equals("c_content_feedback_doc")){
				return new CContentFeedbackDoc(cSession, objectId);
			}
			else if (objectType.equals("c_solution_spec_doc")) {
				return new CSolutionSpecDoc(cSession, objectId);
			}
			else if (objectType.equals("c_general_purpose_doc")) {
				return new CGeneralPurposeDoc(cSession, objectId);
			}
			else {
				SessionLog.log("constructExistingCBaseObject() Unexpected object type: " + objectType + " - cannot create object", -2, session, ClassName);
				return null;
			}
		}
		catch(ValidationException e){
			SessionLog.log("constructExistingCBaseObject() Failed to Construct Validator for object: " + e.getMessage(), -2, session, ClassName);
			return null;
		}
	}

	/**
	 * Constructs a new Concentra docbase component, according to the requested
	 * Documentum object type.
	 *
	 * @param cSession The Concentra session from which we make the connection to the docbase.
	 * @param objectType The Documentum type of the component to be created.
	 * @returns The new component object, or null if the type is not supported.
	 * @throws DfException
	 * @throws DmRepositoryException
	 */
	public static CBaseObject constructNewCBaseObject(ConcentraSession cSession, String objectType) throws DfException, DmRepositoryException
	{
		final String ClassName = "CBaseObjectCreator";
		ConcentraSession session = cSession;

		// A null or empty type returns null without touching the docbase.
		if(objectType==null || objectType.equals("")){
			SessionLog.log("constructNewCBaseObject() Invalid objectType: " + objectType + " - cannot create object", 2, session, ClassName);
			return null;
		}
		try{
			// "c_component" is an alias for the base type here only; constructExistingCBaseObject
			// does not recognise it.
			if (objectType.equals("c_base_object") || objectType.equals("c_component")){
				return new CComponent(cSession);
			}
			else if (objectType.equals("c_support_doc")){
				return new CSupportDoc(cSession);
			}
			else if (objectType.equals("c_manual_doc")){
				return new CManualDoc(cSession);
			}
			else if (objectType.equals("c_library_doc")){
				return new CLibraryDoc(cSession);
			}
			else if (objectType.equals("c_marketing_doc")){
				return new CMarketingDoc(cSession);
			}
			else if (objectType.equals("c_product_setup_doc")){
				return new CProductSetupDoc(cSession);
			}
			else if (objectType.equals("c_standard_marketing_doc")){
				return new CStandardMarketingDoc(cSession);
			}
			else if (objectType.equals("c_hho_marketing_doc")){
				return new CHHOMarketingDoc(cSession);
			}
			else if (objectType.equals("c_content_feedback_doc")){
				return new CContentFeedbackDoc(cSession);
			}
			else if (objectType.equals("c_solution_spec_doc")) {
				return new CSolutionSpecDoc(cSession);
			}
			else if (objectType.equals("c_general_purpose_doc")) {
				return new CGeneralPurposeDoc(cSession);
			}
			else {
				SessionLog.log("constructNewCBaseObject() Unexpected object type: " + objectType + " - cannot create object", 2, session, ClassName);
				return null;
			}
		}
		catch(ValidationException e){
			SessionLog.log("constructExistingCBaseObject() Failed to Construct Validator for object: " + e.getMessage(), -2, session, ClassName);
			return null;
		}
	}
}
