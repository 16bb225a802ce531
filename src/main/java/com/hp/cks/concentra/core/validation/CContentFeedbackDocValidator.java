/*
 * Defines the validation data for content feedback documents. It names reference lists for
 * document types, actions taken, actions requested and feedback priorities, and pairs each with
 * the query that fills it. It also defines one relationship list that links each document type to
 * its details. The getters return these list names, and publication priority is accepted without
 * any check.
 */
package com.hp.cks.concentra.core.validation;

/**
 * Validation class for the content feedback doc type.
 */
public class CContentFeedbackDocValidator extends CDocumentValidator
{
	CContentFeedbackDocValidator() {}

	/**
	 * @return String list id of DocumentTypes
	 */
	public String getDocumentTypeListId() {
		// Returns this class's own list name, so the document types come from the query below,
		// which is limited to the c_content_feedback_doc content class.
		return DocumentTypes;
	}
	
	
	/**
	 * No validation is done on the publication priority.
	 * @param publicationPriority value of the publication_priority
	 **/
	public void validatePublicationPriority(String publicationPriority) 
	throws ValidationException {
	}
	
	
	/**
	 * @return String list id of TypeRelationship relationship list
	 */
	public String getDocumentTypeRelationshipListId() {
		return DocumentTypeRelationship;
	}	
	
	public String getActionTakenValuesListId() {
		return ActionTakenValues;
	}	
	
	
    /*---- constants ----------------------*/

	public final static String DocumentTypeRelationship =
		"CContentFeedbackDocTypeRelationships";

	public final static String DocumentTypes =
		"CContentFeedbackDocDocumentTypes";

	public final static String ActionTakenValues =
		"CContentFeedbackDocActionTakenValues";
		
	public final static String ActionRequestedValues =
		"CContentFeedbackDocActionRequestedValues";
		
	public final static String FeedbackPriorityValues =
		"CContentFeedbackDocFeedbackPriorityValues";
	

	/**
	 * Each row is {list name, query}, with the query's columns aliased as val and label. Action
	 * and priority lists keep their stored i_position order.
	 */
	public final static String[][] referenceListInfo =
	{
		{
		 DocumentTypes,
		 "select distinct document_type as val, "+
		 "document_type as label from dm_dbo.c_document_types where content_class='c_content_feedback_doc' " +
		 "order by 1"
		},
		
        {
		 ActionTakenValues,
		 "select action_taken as val, action_taken as label from dm_dbo.c_action_taken " +
		 "order by i_position"
		},
		
		{
		 ActionRequestedValues,
		 "select action_requested as val, action_requested as label from dm_dbo.c_action_requested " +
		 "order by i_position"
		},
		
        {
		 FeedbackPriorityValues,
		 "select feedback_priority as val, feedback_priority as label from dm_dbo.c_feedback_priority " +
		 "order by i_position"
		}

	};

	/**
	 * The query returns father and child columns, one distinct pair per document type and detail,
	 * sorted by both.
	 */
	public final static String[][] relationshipListInfo =
		{
		   {DocumentTypeRelationship, "select distinct document_type as father, "+
											 "document_type_detail as child from dm_dbo.c_document_types " +
	                                         "where content_class='c_content_feedback_doc' order by 1,2"
	        }
	 	};



}
