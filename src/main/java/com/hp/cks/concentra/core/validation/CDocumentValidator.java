/*
 * Validates document attribute values against reference lists (value/label pairs) and relationship
 * lists (parent/child pairs) that GeneralValidator resolves from the list ids declared here and in
 * subclasses. Each validate method either returns quietly or throws a ValidationException whose
 * message is first recorded through SessionLog.log. Subclasses supply the document-type list ids
 * and may supply publication destinations, so the same checks run against per-class lists. Several
 * checks filter lists by the CMG id, so callers must pass it even when the value being checked is
 * empty.
 */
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
 * Abstract because the document-type list ids depend on the concrete document class, and each
 * subclass names its own.
 */
abstract public class CDocumentValidator
extends CBaseObjectValidator
{

	//	 ----------------------------------------------------------------------------------
	//  ******************************* REFERENCE LIST *************************************
	//  ----------------------------------------------------------------------------------

	public static final String Accounts =						"CDocumentAccounts";
	public static final String MarketingTeams =					"CDocumentMarketingTeams";
	public static final String PublicationPriorities =			"CDocumentPublicationPriorities";
	public static final String PublicationCodes =				"CDocumentPublicationCodes";
	public static final String TopIssueExpiries =				"CDocumentTopIssueExpiries";
	
	public static final String AudiencesMinDisclosureLevelRelationship = "CDocumentAudiencesMinDisclosureLevelRelationship";
	/**
	 * Subclasses declare constants with these same names, which hide these ones; the checks below
	 * read ids only through the getters, so a subclass's ids are the ones used.
	 */
	public static final String DocumentTypeRelationship =		"CDocumentDocTypesDetailsRelationship";
	public static final String DocumentTypes =					"CDocumentDocumentTypes";
	public static final String Contacts =						"CDocumentContacts";


	/**
	 * Each row is {list id, SQL query}; every query aliases its columns val and label, so all rows
	 * give the same value/label shape whatever the source table. The first row carries a third
	 * element and a status column that the other rows lack.
	 */
	public static final String[][] referenceListInfo =
	{

		{PublicationPriorities,
		"select publication_priority as val, publication_priority as label, status from dm_dbo.c_publication_priorities order by i_position"		
		,"true"},          
		{PublicationCodes,
		"select publication_code as val, publication_code as label from dm_dbo.c_publishing_codes order by 1"},   
		{TopIssueExpiries,
		"select top_issue_expiry as val, top_issue_expiry as label from dm_dbo.c_top_issue_expiries order by i_position"},  
		{Accounts,
		"select distinct account as val, account as label from dm_dbo.c_accounts order by 2"}, 
		{MarketingTeams,
		"select distinct marketing_team as val, marketing_team as label from dm_dbo.c_marketing_teams order by 2"},     
		{Contacts,
		"select contact as val, contact as label from dm_dbo.c_contacts order by 1"},             
	};

	/**
	 * The validate methods read this class's list ids only through these getters, so overriding a
	 * getter redirects that check to another list.
	 */
	public String getAccountsListId()	  					{ return Accounts;}
	public String getMarketingTeamsListId()					{ return MarketingTeams;}
	public String getPublicationPrioritiesListId()			{ return PublicationPriorities;}
	public String getPublicationCodesListId()				{ return PublicationCodes;}
	public String getTopIssueExpiriesListId()				{ return TopIssueExpiries;}
	public String getAudiencesMinDisclosureLevelRelationshipListId() { return AudiencesMinDisclosureLevelRelationship;}
	/**
	 * Returns a literal id from the base-object list family rather than a constant of this class.
	 */
	public String getExtraPropertyNamesListId()				{ return "CBaseObjectExtraPropertyNames";}
	public String getContactsListId()						{ return Contacts;}


	public String getPublicationDestinationsListId()			{	return null; }// By default this is null, subclasses that have values override it

    abstract public String getDocumentTypeRelationshipListId();
    abstract public String getDocumentTypeListId();


	/**
	 * Each row is {list id, SQL query} with columns aliased father and child. For audiences the
	 * child is the minimum disclosure level that audience needs; for document types it is a detail
	 * allowed under that type.
	 */
	public static final String[][] relationshipListInfo =
	{
		{AudiencesMinDisclosureLevelRelationship,
		"select distinct audience as father, min_disclosure_level as child from dm_dbo.c_audiences order by 1"},
		{DocumentTypeRelationship,
		"select distinct document_type as father, document_type_detail as child from dm_dbo.c_document_types order by 1,2"},
	};



	/**
	 * Package-private, so only code in this package can create instances.
	 */
	CDocumentValidator()
	{
	}



	static void populate(ConcentraSession session)
	{

	}

	//	----------------------------------------------------------------------------------------------------------------
	//  ******************************* SPECIAL MESSAGE INDEPENDENT CHECK METHODS *****************************************
	//  ----------------------------------------------------------------------------------------------------------------


	public void validatePublicationPriority(ConcentraSession session, String priority) throws ValidationException
	{
		// Delegates to the inherited single-value check, passing this class's priorities list and
		// the label used in error messages.
		simpleSingleCharAttributeFromListCheck( session, priority, getPublicationPrioritiesListId(), false, "Publication Priority");
	}


	public void validatePublicationCode(ConcentraSession session, String publicationCode) throws ValidationException
	{
		simpleSingleCharAttributeFromListCheck( session, publicationCode, getPublicationCodesListId(), true, "Publication Code");
	}


	/**
	 * A missing CMG id fails first, while a null array passes; an empty or one-element array
	 * throws. For example {"en"} is rejected, and {"en","fr"} runs validateLanguage on each value
	 * in turn, stopping at the first that fails.
	 */
	public void  validateLanguages( ConcentraSession session, String[] values, String cmgId) throws ValidationException
	{

		if(cmgId==null || "".equals(cmgId))
			throw new ValidationException(SessionLog.log("Failed in validation of attribute language_codes, passed values are NULL", -2,  null, getClass().getName()));


		if(values==null || "".equals(values))
			return;

		if(values.length <= 1)
			throw new ValidationException(SessionLog.log("Failed in validation of attribute language_codes, can not set this property to a single value",-2,  null, getClass().getName()));


		for (int i = 0; i < values.length; i++)
			validateLanguage(session, values[i], cmgId);
	}

    /**
     * An empty document type is accepted, but the CMG id is still required. The subclass's
     * document-type list is filtered to the types related to this CMG, and the value must equal
     * one entry's val exactly, including case.
     */
    public void validateDocumentType( ConcentraSession session, String documentType, String cmgId)	throws ValidationException
    {

        if( cmgId == null || "".equals(cmgId) )
            throw new ValidationException(SessionLog.log("Failed in validation of attribute documentType, passed values are NULL", -2,  null, getClass().getName()));

        if( documentType == null || "".equals(documentType))
            return;

        // A null id means the subclass defines no document-type list, which counts as a failure
        // rather than a pass.
        String localDocumentType = getDocumentTypeListId();
        if(  localDocumentType  == null )
            throw new ValidationException(SessionLog.log("Failed in validation of attribute documentType, as it's is not defined", -2, null, getClass().getName()));

        //We need the cmg list for document type relationship

        ReferenceListBean onlyValidDocTypes = GeneralValidator.getFilteredReferenceList( session,  localDocumentType, GeneralValidator.getCMGIdDocumentTypeRelationshipListId(), cmgId);

        boolean acceptable = false;
        Enumeration enumVector = onlyValidDocTypes.elements();
        while (enumVector.hasMoreElements())
        {
            ReferenceValueBean myItem = (ReferenceValueBean) enumVector.nextElement();  ////// WARNING, RELATIONSHIP VALUE BEAN IS A DIFFERENT CLASS from REFERENCE VALUE BEAN!!!
            if (  documentType.equals(myItem.getVal())  )
            {
                acceptable = true;
                break;
            }
        }

        if( !acceptable )
            throw new ValidationException(SessionLog.log("Failed in validation of attribute documentType. Document Type <" + documentType + "> is not valid for this document class and/or CMG.", -2, null, getClass().getName()));
    }

    /**
     * Convenience overload that passes false for the final flag.
     */
    public void validateDocumentTypeDetails( ConcentraSession session, String documentType, String[] details )	throws ValidationException
    {
        validateDocumentTypeDetails(session,  documentType, details,  false );
    }

    /**
     * Passes documentType with the subclass's relationship list id so the details are checked in
     * the context of that type; the final flag is forwarded unchanged.
     */
    public void validateDocumentTypeDetails( ConcentraSession session, String documentType, String[] details, boolean validate )	throws ValidationException
    {
        checkRepeatingStringAgainstRelationshipListBean( session, details,
                getDocumentTypeRelationshipListId(),
                "Document Type Details", true /* mandatory */, false /* is code */, false /* do it after document type */, documentType, validate);
    }

	/**
	 * Passes only when some row of the CMG/project relationship has this project as child and this
	 * CMG as parent. For example, project P listed under CMG A passes for cmgId A but throws for
	 * cmgId B, even though P appears in the list.
	 */
	public void  validateProject( ConcentraSession session, String cmgId, String projectId) throws ValidationException
	{

		if(cmgId==null || "".equals(cmgId))
			throw new ValidationException(SessionLog.log("Failed in validation of attribute cmg/project combination, passed values for cmg_id are NULL", -2,  null, getClass().getName()));


		// An all-zero project id counts as no project
		if(projectId==null || "".equals(projectId) || projectId.equals("0000000000000000"))
			return;

        // A null relationship id is treated as a failure, not as "no restriction".
        String localCmgProjectRel = GeneralValidator.getCMGIdProjectRelationshipListId();
        if(  localCmgProjectRel  == null )
            throw new ValidationException(SessionLog.log("Failed in validation of cmg/project combination, as it's this is not defined", -2, null, getClass().getName()));

        RelationshipListBean allCMGandProject = GeneralValidator.getRelationshipList(session, localCmgProjectRel );

		boolean acceptable = false;
        Enumeration enumVector = allCMGandProject.elements();
		while (enumVector.hasMoreElements())
		{
			RelationshipValueBean myItem = (RelationshipValueBean) enumVector.nextElement();
			if ( projectId.equals(myItem.getChild()) )
			{
				// Rows with a null parent never match.
				if ( myItem.getParent() != null &&  myItem.getParent().equals(cmgId) )
				{
					acceptable = true;
					break;
				}
			}
		}

		if(acceptable)
			return;
		else
		{

			throw new ValidationException(SessionLog.log("Failed in validation of attribute project ID.", -2, null, getClass().getName()));
		}
	}


	/**
	 * The product levels list id comes from an inherited getter.
	 */
	public void validateProductLevels(ConcentraSession session, String[] productLevels) throws ValidationException
	{
		simpleRepeaterCharAttributeFromListCheck( session, productLevels, getProductLevelsListId(), "Product Levels", true);
	}

	public void validateExtraPropertyNames( ConcentraSession session, String[] values) throws ValidationException
	{
		simpleRepeaterCharAttributeFromListCheck( session, values, getExtraPropertyNamesListId(), "Extra Property Names", true);
	}

	//Subclasses that actually have values provide the list id
	public void validatePublicationDestinations( ConcentraSession session, String[] values) throws ValidationException
	{
		simpleRepeaterCharAttributeFromListCheck( session, values, getPublicationDestinationsListId(), "Publication Destinations", true);
	}




	// *************************** THIS IS A FILTERED RELATIONSHIP *****************************************************
	// This needs cmg and disclosure level
	public void  validateAudiences( ConcentraSession session, String[] newAudiences, String cmgId, String disclosureLevel ) throws ValidationException
	{

		// A null or empty audience array passes without looking up any list.
		if(newAudiences == null || newAudiences.length < 1)
			return;

		// Make some checks
		String audiencesDisclosureLevelsList =   getAudiencesMinDisclosureLevelRelationshipListId() ;
        String audiencesCMGsList =  			  GeneralValidator.getCMGIdAudienceRelationshipListId();
		String disclosureOrderList =  					getDisclosureLevelOrderListId();

		if(audiencesDisclosureLevelsList == null)
		   throw new ValidationException(SessionLog.log("Failed in validation of audiences, the list " + audiencesDisclosureLevelsList + " is not defined", -2,  null, getClass().getName()));

		if(audiencesCMGsList == null)
		   throw new ValidationException(SessionLog.log("Failed in validation of audiences, the list " + audiencesCMGsList + " is not defined", -2,  null, getClass().getName()));

		if(disclosureOrderList == null)
		   throw new ValidationException(SessionLog.log("Failed in validation of audiences, the list " + disclosureOrderList + " is not defined", -2,  null, getClass().getName()));

		// The disclosure-order list maps each level to a label that must parse as an integer rank.
		// A label that does not parse makes this throw NumberFormatException, not
		// ValidationException.
		int dislosureOrder =  new Integer(GeneralValidator.getReferenceList(session,  disclosureOrderList).getLabel(disclosureLevel)).intValue();

		//For a given CMG get the relationship list of audiences and disclosure levels ( the child is the disclosure level )
		RelationshipListBean relation = GeneralValidator.getFilteredRelationshipList(session, audiencesDisclosureLevelsList, audiencesCMGsList, cmgId);

		// Every audience is checked even after one fails, and a single exception then reports all
		// submitted values.
		boolean allAcceptable = true;

		// Go through the given audiences
		for (int i=0; i< newAudiences.length; i++)
		{
			boolean acceptable=false;
			String thisAudience = newAudiences[i];

			// Check the filtered tabled for the pairs ( parents  is the audience and child is the disclosure level)
			Enumeration enumVector = relation.elements();
			while (enumVector.hasMoreElements())
			{
				RelationshipValueBean rel = (RelationshipValueBean) enumVector.nextElement();
				String strMminDL = rel.getChild();
				// Each row's minimum disclosure level is turned into a rank the same way as the
				// document's level, so the two ranks can be compared.
				int minDL =  new Integer(GeneralValidator.getReferenceList(session,  disclosureOrderList).getLabel(strMminDL)).intValue();

				String audienceFromList =  rel.getParent();

				// An audience passes when one of its rows has a minimum rank at or below the
				// document's rank. For example, with a document rank of 3, a row with minimum rank
				// 2 passes and one with minimum rank 4 does not.
				if (  thisAudience.equals(audienceFromList) &&  dislosureOrder >= minDL )
				{
					acceptable = true;
					break;
				}
			}

			// The non-short-circuit & keeps the running result false once any audience has failed.
			allAcceptable = allAcceptable & acceptable;

		} //for all validated

		if(allAcceptable)
		   return;
		else
		{
			throw new ValidationException(SessionLog.log("Failed in validation of attribute audiences. Check the selected values <"+ StringOps.stringArrayToString(newAudiences, ",") + "> are valid for the document CMG/disclosure level.", -2,  null, getClass().getName()));
		}
	}


	/**
	 * A null array passes; each element is checked on its own, and the first bad author throws.
	 */
	public void validateAuthors ( ConcentraSession session, String[] authors) throws ValidationException
	{
		if (authors != null)
		{
			for (int i = 0; i < authors.length; i++)
			{
				validateAuthor  (session, authors[i]);
			}

		}
	}


	private void validateAuthor ( ConcentraSession session, String author) throws ValidationException
	{
		if(author != null &&  author.length() < 3)
			throw new ValidationException(SessionLog.log("Failed in validation of attribute authors. Value <"+ author+ "> is not a Concentra username or an email address between parentheses", -2,  null, getClass().getName()));

		// CHECK IF IS A CONCENTRA USER
		ReferenceListBean validAuthors = GeneralValidator.getReferenceList(session, GeneralValidator.ConcentraUsers);

		boolean acceptable = false;
        Enumeration enumVector = validAuthors.elements();
		while (enumVector.hasMoreElements())
		{
			ReferenceValueBean myItem = (ReferenceValueBean) enumVector.nextElement();  ////// WARNING, RELATIONSHIP VALUE BEAN IS A DIFFERENT CLASS from REFERENCE VALUE BEAN!!!
			if (  author.equals(myItem.getVal())  )
			{
				acceptable = true;
				break;
			}
		}

		// CHECK IF IS AN EMAIL (NOT CONCENTRA USER)
		if( !acceptable )
		{
			if(author.charAt(0) != '(' || author.charAt(author.length() - 1) != ')')
				throw new ValidationException(SessionLog.log("Failed in validation of attribute authors. Value <"+ author+ "> is not a Concentra username or an email address between parentheses", -2,  null, getClass().getName()));

			// Drops the first and last characters, the parentheses just checked.
			String possibleEmail = author.substring(1,author.length() - 1);

			if (!StringOps.isValidEmail( possibleEmail))
				throw new ValidationException(SessionLog.log("Failed in validation of attribute authors. Value <"+ author+ "> is not a Concentra username or an email address between parentheses", -2,  null, getClass().getName()));
		}
	}

}// END CLASS
