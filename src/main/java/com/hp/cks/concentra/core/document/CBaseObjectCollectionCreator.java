/*
 * Maps repository type names to CBaseObjectCollection subclasses through two static factories.
 * constructExistingCBaseObjectCollection loads an object by id, reads its type name, and passes
 * session and id to the matching subclass constructor. constructNewCBaseObjectCollection takes a
 * type name directly and calls the session-only constructor, which builds a new collection. Both
 * factories recognise the same eleven type names and return null, after a log entry, for anything
 * they cannot map, so callers must check the result before use.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;

// This creator will construct an instance of one of the CBaseObjectCollection subclasses.
// It can construct subclass instances on demand given an objectId of an existing collection,
// or a new one given the collection's object type.

final public class CBaseObjectCollectionCreator  
{

// Construct an instance of a CBaseObjectCollection subclass given its objectId
	static CBaseObjectCollection constructExistingCBaseObjectCollection(ConcentraSession cSession, String objectId) throws DfException, DmRepositoryException
	{
		ConcentraSession session = cSession;
		CBaseObjectCollection rtnCollection = null;
		// When getObject yields null, the check below logs and returns null. Exceptions thrown by
		// getObject are not caught here and reach the caller.
		IDfPersistentObject col = session.getObject(new DfId(objectId));

		if(col == null)
		{
			SessionLog.log(
                "constructExistingCBaseObjectCollection: Failed to retrieve IDfPersistentObject for object_id: " + 
                objectId + " - cannot create object",
                -2, session, "CBaseObjectCollectionCreator");
			return rtnCollection;
		}

		// The branches below use an exact, case-sensitive match on this name, so a type with any
		// other spelling falls to the final else.
		String objectType = col.getType().getName();

		if(objectType == null || objectType.equals(""))
		{
			SessionLog.log(
                "constructExistingCBaseObjectCollection: Failed to retrieve objectType for object_id: " + 
                objectId + " - cannot create object",
                -2, session, "CBaseObjectCollectionCreator");
			return rtnCollection;
		}

		// Now create the proper subclass of the CBaseObjectCollection

		if(objectType.equals("c_base_col"))
		{
			// The type name c_base_col maps to CComponentCollection, in both factories.
			rtnCollection = new CComponentCollection(cSession, objectId);
		}
		else if(objectType.equals("c_support_col"))
		{
			rtnCollection = new CSupportDocCollection(cSession, objectId);
		}
		else if(objectType.equals("c_manual_col"))
		{
			rtnCollection = new CManualDocCollection(cSession, objectId);
		}
		else if(objectType.equals("c_library_col"))
		{
			rtnCollection = new CLibraryDocCollection(cSession, objectId);
		}
		else if(objectType.equals("c_marketing_col"))
		{
			rtnCollection = new CMarketingDocCollection(cSession, objectId);
		}
		else if(objectType.equals("c_product_setup_col"))
		{
			rtnCollection = new CProductSetupDocCollection(cSession, objectId);
		}
		else if(objectType.equals("c_standard_marketing_col"))
		{
			rtnCollection = new CStandardMarketingDocCollection(cSession, objectId);
		}
		else if(objectType.equals("c_hho_marketing_col"))
		{
			rtnCollection = new CHHOMarketingDocCollection(cSession, objectId);
		}
		else if(objectType.equals("c_solution_spec_col"))
		{
			rtnCollection = new CSolutionSpecDocCollection(cSession, objectId);
		}
		else if(objectType.equals("c_content_feedback_col"))
		{
			rtnCollection = new CContentFeedbackDocCollection(cSession, objectId);
		}
		else if(objectType.equals("c_general_purpose_col"))
		{
			rtnCollection = new CGeneralPurposeDocCollection(cSession, objectId);
		}
		else
		{
			SessionLog.log(
                "constructExistingCBaseObjectCollection() Unexpected object type: " + objectType + " - cannot create object",
                -2, session, "CBaseObjectCollectionCreator");
			// An unrecognised type is logged with its name and yields null instead of an
			// exception.
			return rtnCollection;
		}
		return rtnCollection;
	}

// Construct an instance of a CBaseObjectCollection subclass given its objectType
	static CBaseObjectCollection constructNewCBaseObjectCollection(ConcentraSession cSession, String objectType) throws DfException, DmRepositoryException
	{
		ConcentraSession session = cSession;
		CBaseObjectCollection rtnCollection = null;

		// Rejects a missing type name before dispatch. The eleven branches that follow test
		// exactly the names handled by the existing-object factory, in a different order, which
		// has no effect because each test is an exact equality.
		if(objectType == null || objectType.equals(""))
		{
			SessionLog.log(
                "constructNewCBaseObjectCollection() Invalid objectType: " + objectType + " - cannot create object",
                -2, session, "CBaseObjectCollectionCreator");
			return rtnCollection;
		}
		
		// Now create the proper subclass of the CBaseObjectCollection

		if(objectType.equals("c_base_col"))
		{
			// Subclass constructors get only the session here. A new collection type needs a
			// branch in both factories before both paths can build it.
			rtnCollection = new CComponentCollection(cSession);
		}
		else if(objectType.equals("c_support_col"))
		{
			rtnCollection = new CSupportDocCollection(cSession);
		}
		else if(objectType.equals("c_manual_col"))
		{
			rtnCollection = new CManualDocCollection(cSession);
		}
		else if(objectType.equals("c_library_col"))
		{
			rtnCollection = new CLibraryDocCollection(cSession);
		}
		else if(objectType.equals("c_marketing_col"))
		{
			rtnCollection = new CMarketingDocCollection(cSession);
		}
		else if(objectType.equals("c_product_setup_col"))
		{
			rtnCollection = new CProductSetupDocCollection(cSession);
		}
		else if(objectType.equals("c_standard_marketing_col"))
		{
			rtnCollection = new CStandardMarketingDocCollection(cSession);
		}
		else if(objectType.equals("c_hho_marketing_col"))
		{
			rtnCollection = new CHHOMarketingDocCollection(cSession);
		}
		else if(objectType.equals("c_content_feedback_col"))
		{
			rtnCollection = new CContentFeedbackDocCollection(cSession);
		}
		else if(objectType.equals("c_solution_spec_col"))
		{
			rtnCollection = new CSolutionSpecDocCollection(cSession);
		}
		else if(objectType.equals("c_general_purpose_col"))
		{
			rtnCollection = new CGeneralPurposeDocCollection(cSession);
		}
		else
		{
			// Unknown names are logged and produce null. Exceptions thrown by a subclass
			// constructor are not caught and reach the caller as DfException or
			// DmRepositoryException.
			SessionLog.log(
                "constructNewCBaseObjectCollection() Unexpected object type: " + objectType + " - cannot create object",
                -2, session, "CBaseObjectCollectionCreator");
			return rtnCollection;
		}
		return rtnCollection;
	}
}
