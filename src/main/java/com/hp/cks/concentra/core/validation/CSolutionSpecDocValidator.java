package com.hp.cks.concentra.core.validation;

import com.hp.cks.concentra.core.session.ConcentraSession;

/**
 * <p>A validator for c_solution_spec_doc attributes.
 *
 */
public class CSolutionSpecDocValidator extends CDocumentValidator
{
    // list ids used by this validator
    // must have unique values among themselves
    public static final String ESupportToolTypes      = "CSolutionSpecDocESupportToolTypes";
    /**
     * The TargetServers and ESupportToolTypes queries both sort by value in descending order.
     */
    public static final String TargetServers          = "CSolutionSpecTargetServers";
    public static final String DocumentTypeRelationship= "CSolutionSpecDocDocumentTypeRelationships";
    public static final String DocumentTypes          = "CSolutionSpecDocumentTypes";
    /**
     * Only environment details whose environment starts with "Windows" (LIKE 'Windows%') are valid
     * operating systems.
     */
    public static final String OperatingSystems       = "CSolutionSpecOperatingSystems";
    
    
      // list id and the query that yields its valid values
    public static final String [][] referenceListInfo = {
	{
		ESupportToolTypes,
		"select esupport_tool_type as val, esupport_tool_type as label from dm_dbo.c_esupport_tool_types order by 1 desc"	
	},
	{
                TargetServers,
		"select target_server as val, target_server as label from dm_dbo.c_target_servers order by 1 desc"
	},
        {
		DocumentTypes,
		"select distinct document_type as val, document_type as label from dm_dbo.c_document_types where content_class='c_solution_spec_doc' order by 1"
	},
	{
		OperatingSystems,
		"select environment_detail as val,environment_detail as label  from dm_dbo.c_environments where environment like 'Windows%' order by 1"
	}


    };
    
    /**
     * Only document types carry a relationship list here, with document_type as father and
     * document_type_detail as child.
     */
    public static final String [][] relationshipListInfo = {
   	{
	   DocumentTypeRelationship,
   	   "select distinct document_type as father, document_type_detail as child from dm_dbo.c_document_types where content_class='c_solution_spec_doc' order by 1,2"
	}
    };
    
    
    /**
     * Package-private, so instances are made through ValidatorCreator for "c_solution_spec_doc".
     */
    CSolutionSpecDocValidator()
    {
    }

    
    
    /** @return String identifying the "valid values list" for ESupportToolTypes.
     */
    public String getESupportToolTypesListId()
    {
        return ESupportToolTypes;
    }
    
    
    
    public String getTargetServersListId()
    {
            return TargetServers;
    }
    
    /** @return unique string that identifies this validator's document type targeted
     *          relationship list definition. There are parent attributes. Each corresponds
     *          to several possible Type values that are candidates to occupy them. The "valid
     *          values" lists of parent attributes is context sensitive and independant from
     *          the Type valid values list.
     */
    public String getDocumentTypeRelationshipListId()
    {
    	return DocumentTypeRelationship;
    }
    
    

    public String getDocumentTypeListId()
    {
    	return DocumentTypes;
    }
    
    /** @return String identifying the "valid values list" for OS.
     */
    public String getOperatingSystemsListId()
    {
        return OperatingSystems;
    }
    
    
    
    /**
     * <p>Validate "esupport_tool_type" attribute of c_solution_spec_doc
     */
    public void validateESupportToolType(ConcentraSession session, String pESupportToolType)
    throws ValidationException
    {
    	// In the single-valued check the flag comes before the label, which is the reverse of the
    	// order in the repeater check.
    	simpleSingleCharAttributeFromListCheck (session, pESupportToolType, getESupportToolTypesListId(), true, "eSupport Tool Type");
    }
	
	
    
    /**
     * <p>Validate "target_server" attribute of c_solution_spec_doc
     */
    public void validateTargetServer(ConcentraSession session, String pTargetServer) 
    throws ValidationException
    {
    	simpleSingleCharAttributeFromListCheck (session, pTargetServer, getTargetServersListId(), true, "Target Server");
    }
	
	
    
    /**
     * <p>Validate "operating_systems" attribute of c_solution_spec_doc
     */
    public void validateOperatingSystems(ConcentraSession session, String [] attributeValues) throws ValidationException
    {
    	simpleRepeaterCharAttributeFromListCheck (session, attributeValues, getOperatingSystemsListId(), "Operating Systems", true);
    }
}
