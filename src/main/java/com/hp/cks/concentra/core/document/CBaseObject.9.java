package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;
import java.util.Iterator;
import java.util.Vector;

public abstract class CBaseObject {

	  /** A reference to the session object used for repository access */
    protected ConcentraSession session = null;
    
    /** Vector containing the document relations of the object */
    protected Vector documentRelations;
    
    /** Vector containing the document event notifications of the object */
    protected Vector documentNotifications;
    
    private static String dqlLiteral(String value) {
        return value == null ? null : DocbaseUtils.protectDqlString(value);
    }
    
    /**
     * Function for adding one document relation to the database given a DocumentRelationBean object. 
     * Some error handling and sanity checks of the data in the DocumentRelationBean is done such as checking
     * that the relation does not already exist. 
     * If the source_chronicle_id is pointing to this object an insertion into the event table is done as well
     * as a check if the target_chronicle id points to this object for event table insertion.
     * 
     * @param rel A DocumentRelationBean with the data of the document relation to add to the database and the
     * DFC objects of this instance
     * @exception DmRepositoryException Thrown when an error happens 
     */
    public void addDocumentRelation(DocumentRelationBean rel)
	  throws DfException, DmRepositoryException {

	  String dql;
      IDfCollection results = null;
      int alreadyExists = 0;
      if(rel.getSourceName()== null|| rel.getSourceName().length() == 0) {
    	  rel.setSourceName(" ");
      }
      if(rel.getTargetName()== null || rel.getTargetName().length() == 0) {
    	  rel.setTargetName(" ");
      }
      rel.setSourceName(DocbaseUtils.protectDqlString(rel.getSourceName()));
      rel.setTargetName(DocbaseUtils.protectDqlString(rel.getTargetName()));

      dql = "select count(*) from dm_dbo.c_document_relations where ";
      
      if (rel.getSourceChronicleId()!= null && !rel.getSourceChronicleId().equals("0000000000000000")) {
          dql = dql + " source_chronicle_id = '" + dqlLiteral(rel.getSourceChronicleId()) + "' and ";
      }else {
    	  dql = dql + " source_name = '" + rel.getSourceName() + "' and ";
      }
      if (rel.getTargetChronicleId()!= null && !rel.getTargetChronicleId().equals("0000000000000000")) {
          dql = dql + " target_chronicle_id = '" + dqlLiteral(rel.getTargetChronicleId()) + "'  ";
      }else {
    	  dql = dql + " target_name = '" + rel.getTargetName() + "'  ";
      }
      try {
          results = DocbaseUtils.executeQuery(session, dql, 0,"checking the that document relation does not already exist");
          results.next();
          alreadyExists = results.getInt(results.getAttr(0).getName());
          results.close();

          if (alreadyExists > 0) {
              throw new DmRepositoryException(SessionLog.log("The document relation already exists " + alreadyExists + " and the DQL was " + dql, -2, session, getClass().getName()));
          }
      } catch (Exception e) {
          throw new DmRepositoryException(SessionLog.log("Unable to check if the document relation already exists or not due to error: " + e.getMessage(),-2,session,getClass().getName()));            	  
      } finally {
      	DocbaseUtils.closeCollection(results);
      }
      if (rel.getSourceChronicleId()!= null && !rel.getSourceChronicleId().equals("0000000000000000")) {
    	  if (rel.getTargetChronicleId()!= null && !rel.getTargetChronicleId().equals("0000000000000000")) {
    		  if(rel.getSourceChronicleId().equals(rel.getTargetChronicleId())) {
    	          throw new DmRepositoryException(SessionLog.log("It is not possible to relate the document to itself!", -2, session, getClass().getName()));
    		  }else {
    			  IDfPersistentObject sourceObj = null;
    			  IDfPersistentObject targetObj = null;
    			  try {
					  sourceObj = DocbaseUtils.getObjectByQualification(session,"c_base_object (all) where i_chronicle_id = '" +dqlLiteral(rel.getSourceChronicleId())+"' and any r_version_label in ('WIP','IR','FINAL')","finding a version of the source of a document relation to check cmg and content class");
				  } catch (DmRepositoryException e) {
					  SessionLog.log("Failed to find the source document." + e.getMessage(),-1,session,getClass().getName());
				  }
    			  try {
					  targetObj = DocbaseUtils.getObjectByQualification(session,"c_base_object (all) where i_chronicle_id = '" +dqlLiteral(rel.getTargetChronicleId())+"' and any r_version_label in ('WIP','IR','FINAL')","finding a version of the target of a document relation to check cmg and content class");
				  } catch (DmRepositoryException e) {
					  SessionLog.log("Failed to find the targetObj document." + e.getMessage(),-1,session,getClass().getName());
				  }
				  
				  if (sourceObj== null || targetObj== null){
					  throw new DmRepositoryException(SessionLog.log("Failed to check if objects are in the same content class and CMG.", -2, session, getClass().getName()));					  
				  }
    			  if (sourceObj.hasAttr("r_object_type") && targetObj.hasAttr("r_object_type")){
    				  if (!sourceObj.getString("r_object_type").equals(targetObj.getString("r_object_type"))){
    					  throw new DmRepositoryException(SessionLog.log("To relate 2 documents in Concentra they must be of the same content class.", -2, session, getClass().getName())); 
    				  }
    			  }else {
					  throw new DmRepositoryException(SessionLog.log("Not possible to check if objects are in the same content class (no property - r_object_type ?)", -2, session, getClass().getName())); 				  
    			  }
    			  if (sourceObj.hasAttr("cmg_id") && targetObj.hasAttr("cmg_id")){		  
    				  if (!sourceObj.getString("cmg_id").equals(targetObj.getString("cmg_id"))){
    					  throw new DmRepositoryException(SessionLog.log("To relate 2 documents in Concentra they must be in the same CMG.", -2, session, getClass().getName())); 
    				  }
    			  }else {
					  throw new DmRepositoryException(SessionLog.log("Not possible to check if objects are in the same cmg (no property - cmg_id)", -2, session, getClass().getName())); 				  
    			  }
    		  }
    	  }
      }
      
      dql = "select count(*) from dm_dbo.c_document_relations where ";
      if (rel.getSourceChronicleId()!= null && !rel.getSourceChronicleId().equals("0000000000000000")) {
          dql = dql + " target_chronicle_id = '" + dqlLiteral(rel.getSourceChronicleId()) + "' and ";
      }else {
    	  dql = dql + " target_name = '" + rel.getSourceName() + "' and ";
      }
      if (rel.getTargetChronicleId()!= null && !rel.getTargetChronicleId().equals("0000000000000000")) {
          dql = dql + " source_chronicle_id = '" + dqlLiteral(rel.getTargetChronicleId()) + "'  ";
      }else {
    	  dql = dql + " source_name = '" + rel.getTargetName() + "' ";
      }
      try {
          results = DocbaseUtils.executeQuery(session, dql, 0,
                  "checking the that inverse document relation does not already exist the other way around");
          results.next();
          alreadyExists = results.getInt(results.getAttr(0).getName());
          results.close();

          if (alreadyExists > 0) {
              throw new DmRepositoryException(SessionLog.log(
                      "The inverse document relation already exists " + alreadyExists + " and the DQL was " +
                              dql,
                      -2, session, getClass().getName()));
          }
          if(rel.getSourceName()== null || rel.getSourceName().length() == 0 || " ".equals(rel.getSourceName()))
          {
        	  throw new DmRepositoryException(SessionLog.log("The source of a document relation must contain a value",-2,session,getClass().getName()));
          }
          if(rel.getTargetName()== null || rel.getTargetName().length() == 0 || " ".equals(rel.getTargetName()))
          {
        	  throw new DmRepositoryException(SessionLog.log("The target of a document relation must contain a value",-2,session,getClass().getName()));
          }          
      } catch (Exception e) {
          throw new DmRepositoryException(SessionLog.log("The query " + dql + "failed due to error: " + e.getMessage(),-2,session,getClass().getName()));            	  
      } finally {
      	DocbaseUtils.closeCollection(results);
      }
      
      dql = "insert into dm_dbo.c_document_relations ( source_chronicle_id, source_name, target_chronicle_id, target_name, relation_type ";

      dql = dql + ") values ('" + dqlLiteral(rel.getSourceChronicleId()) + "', '" + rel.getSourceName() + "', '" +
                dqlLiteral(rel.getTargetChronicleId()) + "', '" + rel.getTargetName() + "', '" + dqlLiteral(rel.getRelationType())  + "')";

    try {
      results = DocbaseUtils.executeQuery(session, dql, 0, "Insert new document relation");
      results.next();
      int rowsInvolved = results.getInt(results.getAttr(0).getName());
      results.close();

      if (rowsInvolved != 1) {
          throw new DmRepositoryException(SessionLog.log("Failed to add a single doc relation rows returned " + rowsInvolved + " and the DQL was " + dql,-2,session,getClass().getName()));
      }
      SessionLog.log("Successfully added one document Relation from doc " + this.getObjectId(),2,session,getClass().getName());
      if (this.documentRelations!= null) {
          this.documentRelations.add(rel);
      }
    } finally {
    	DocbaseUtils.closeCollection(results);
    }
    
    /** Now that the relation has been done I also have to check for events */
    if(rel.getSourceChronicleId() != null && !rel.getSourceChronicleId().equals("0000000000000000")){
        if(this.getChronicleId().equals(rel.getSourceChronicleId())){
        	EventLog.insert(session, this.getChronicleId(),this.getObjectId(),this.getObjectName(),this.getImplicitVersionLabel(),"DOCRELATION","New document relation between " + rel.getSourceName() + " and " + rel.getTargetName() + " of type " + rel.getRelationType(),null,null);
            if("FINAL".equals(this.getLifecycleState()) && StringOps.inArray(this.getVersionLabel(), "FINAL")){
            	EventLog.insert(session, this.getChronicleId(),this.getObjectId(),this.getObjectName(),this.getImplicitVersionLabel(),"DOCFNLDIRUPD","Final document updated as a new document relation between " + rel.getSourceName() + " and " + rel.getTargetName() + " of type " + rel.getRelationType(),null,null);            	
            }
        }else{
        	EventLog.insert(session, rel.getSourceChronicleId(),rel.getSourceChronicleId(),rel.getSourceName(),null,"DOCRELATION","New document relation between " + rel.getSourceName() + " and " + rel.getTargetName() + " of type " + rel.getRelationType(),null,null);
        }
    }
    if(rel.getTargetChronicleId() != null && !rel.getTargetChronicleId().equals("0000000000000000")){
        if(this.getChronicleId().equals(rel.getTargetChronicleId())){
        	EventLog.insert(session, this.getChronicleId(),this.getObjectId(),this.getObjectName(),this.getImplicitVersionLabel(),"DOCRELATION","New document relation between " + rel.getSourceName() + " and " + rel.getTargetName() + " of type " + rel.getRelationType(),null,null);
            if("FINAL".equals(this.getLifecycleState())&& StringOps.inArray(this.getVersionLabel(), "FINAL")){
            	EventLog.insert(session, this.getChronicleId(),this.getObjectId(),this.getObjectName(),this.getImplicitVersionLabel(),"DOCFNLDIRUPD","Final document updated as a new document relation between " + rel.getSourceName() + " and " + rel.getTargetName() + " of type " + rel.getRelationType(),null,null);            	
            }
        }else{
        	EventLog.insert(session, rel.getTargetChronicleId(),rel.getTargetChronicleId(),rel.getTargetName(),null,"DOCRELATION","New document relation between " + rel.getSourceName() + " and " + rel.getTargetName() + " of type " + rel.getRelationType(),null,null);
        }
    }
}
    
    /**
     * Function for removing one document relation to the database given a DocumentRelationBean object. A check if the 
     * actual record exists is done.
     * 
     * @param rel A DocumentRelationBean with the data of the document relation to remove from the database and the
     * DFC objects of this instance
     * @exception DmRepositoryException Thrown when an error happens or the document relation does not exist. 
     */
    public void removeDocumentRelation(DocumentRelationBean rel)
	  throws DfException, DmRepositoryException {

    String dql;
      IDfCollection results = null;
      int rowsInvolved = 0;

      dql = "delete from dm_dbo.c_document_relations where source_chronicle_id = '" + dqlLiteral(rel.getSourceChronicleId()) + "' and source_name='" + dqlLiteral(rel.getSourceName()) + "' "
            + "and target_chronicle_id= '" + dqlLiteral(rel.getTargetChronicleId()) + "' and target_name='" + dqlLiteral(rel.getTargetName()) + "' "
            + "and relation_type='" + dqlLiteral(rel.getRelationType())  + "'";

      try {
        results = DocbaseUtils.executeQuery(session, dql, 0, "Remove an existing document relation");
        results.next();
        rowsInvolved = results.getInt(results.getAttr(0).getName());
        results.close();

        if (rowsInvolved != 1) {
            throw new DmRepositoryException(SessionLog.log("Failed to remove a single doc relation rows returned " + rowsInvolved + " and the DQL was " + dql,-2,session,getClass().getName()));
        }
        SessionLog.log("Successfully removed one document Relation from doc " + this.getObjectId(),2,session,getClass().getName());
        if (this.documentRelations!= null) {
            this.documentRelations.remove(rel);
        }
        /** Now that the relation has been done I also have to check for events */
        if(!rel.getSourceChronicleId().equals("0000000000000000")){
        	EventLog.insert(session, rel.getSourceChronicleId(),rel.getSourceChronicleId(),rel.getSourceName(),null,"DOCRELATION","Document relation between " + rel.getSourceName() + " and " + rel.getTargetName() + " of type " + rel.getRelationType()+ " has been removed",null,null);
        }
        if(!rel.getTargetChronicleId().equals("0000000000000000")){
        	EventLog.insert(session, rel.getTargetChronicleId(),rel.getTargetChronicleId(),rel.getTargetName(),null,"DOCRELATION","Document relation between " + rel.getSourceName() + " and " + rel.getTargetName() + " of type " + rel.getRelationType()+ " has been removed",null,null);
        }
      } finally {
      	DocbaseUtils.closeCollection(results);
      }
    }
    /**
     * Function for adding one document notification to the database given a DocumentNotificationBean object. 
     * If the same notification is already registered, nothing is inserted.
     * 
     * @param rel A DocumentNotificationBean with the data of the document notification to add to the database and the
     * DFC objects of this instance
     * @exception DmRepositoryException Thrown when an error happens 
     */
    public void addDocumentNotification(DocumentNotificationBean rel)
	  throws DfException, DmRepositoryException {

        String dql;
        IDfCollection results = null;

        dql = "select count(*) from dm_dbo.c_notification_registrations where ";
        dql = dql + " chronicle_id ='" + dqlLiteral(rel.getChronicleId()) + "' and ";
        dql = dql + " notification ='" + dqlLiteral(rel.getEventCode()) + "' and ";
        if (rel.getHasEmailAddress())
            {
                rel.setEmailAddress(DocbaseUtils.protectDqlString(rel.getEmailAddress()));
                dql = dql + " email_address_override = '" + rel.getEmailAddress()  + "'" ;
            }
        else
            {
                if (rel.getEmailAddress() == null)
                    {
                        rel.setEmailAddress("");
                    }
                rel.setEmailAddress(DocbaseUtils.protectDqlString(rel.getEmailAddress()));
                dql = dql + " email_user ='" + dqlLiteral(rel.getUserName()) + "' and (email_address_override is null or email_address_override = '')";
            }
        try {
            results = DocbaseUtils.executeQuery(session, dql, 0, "checking the document notification does not already exist");
            results.next();
            int alreadyExists = results.getInt(results.getAttr(0).getName());
            results.close();
            if (alreadyExists == 0) {
                dql = "insert into dm_dbo.c_notification_registrations ( chronicle_id, notification, email_user, email_address_override, create_date, create_user ";
                dql = dql + ") values ('" + dqlLiteral(rel.getChronicleId()) + "', '" + dqlLiteral(rel.getEventCode()) + "', '" + dqlLiteral(rel.getUserName()) + "', '" + rel.getEmailAddress() + "',DATE(NOW),USER)";
                results = DocbaseUtils.executeQuery(session, dql, 0, "Insert new document event registration");
                results.next();
                int rowsInvolved = results.getInt(results.getAttr(0).getName());
                results.close();
                if (rowsInvolved != 1) {
                    throw new DmRepositoryException(SessionLog.log("Failed to add a single doc notification rows returned " + rowsInvolved + " and the DQL was " + dql,-2,session,getClass().getName()));
                }
                SessionLog.log("Successfully added one document Notification from doc " + this.getObjectId(),2,session,getClass().getName());
                if (this.documentNotifications!= null) {
                    this.documentNotifications.addElement(rel);
                }
            }
            else {
                SessionLog.log("Document Notification from doc " + this.getObjectId() + " already exists of skipping this request",2,session,getClass().getName());            
            }    	
        } finally {
	        	DocbaseUtils.closeCollection(results);
	        }    
    }
    
    /**
     * Function for removing one document notification from the database given a DocumentNotificationBean object. A check if the 
     * actual record exists is done.
     * 
     * @param rel A DocumentNotificationBean with the data of the document notification to remove from the database and the
     * DFC objects of this instance
     * @exception DmRepositoryException Thrown when an error happens or the document notification does not exist. 
     */
    public void removeDocumentNotification(DocumentNotificationBean rel)
	  throws DfException, DmRepositoryException {

    	String dql;
	    int rowsInvolved = 0;
	    IDfCollection results = null;
	
	    dql = "delete from dm_dbo.c_notification_registrations where chronicle_id = '" + dqlLiteral(rel.getChronicleId()) + "' and notification='" + dqlLiteral(rel.getEventCode()) + "' and email_user= '" + dqlLiteral(rel.getUserName()) + "'";
	    if ( (rel.getEmailAddress()!= null) && (!"".equals(rel.getEmailAddress()) ) )
	    {
	        rel.setEmailAddress(DocbaseUtils.protectDqlString(rel.getEmailAddress()));
	        dql = dql + " and email_address_override='" + rel.getEmailAddress() + "'" ;
	    }
	    else
	    {
	        dql = dql + " and (email_address_override = '' or email_address_override is null or email_address_override is nullstring)";
	    }
	    try {
	        results = DocbaseUtils.executeQuery(session, dql, 0, "Remove an existing document event registration");
	        results.next();
	        rowsInvolved = results.getInt(results.getAttr(0).getName());
	        results.close();
	        if (rowsInvolved != 1) {
	            throw new DmRepositoryException(SessionLog.log("Failed to remove a single doc notification rows returned " + rowsInvolved + " and the DQL was " + dql,-2,session,getClass().getName()));
	        }
	        SessionLog.log("Successfully removed one document Notification from doc " + this.getObjectId(),2,session,getClass().getName());
	        if (this.documentNotifications!= null) {
	            this.documentNotifications.removeElement(rel);
	        }
	    }
	    catch (Exception e) {
	        throw new DmRepositoryException(SessionLog.log("Failed to remove an existing document event registration due to error: " + e.getMessage(),-2,session,getClass().getName()));            	  
	      } finally {
	      	DocbaseUtils.closeCollection(results);
	      }
    }
    
    /**
     * Checks if components can be edit in WIP
     * @exception DfException Thrown when a Documentum exception happens
     * @exception DmRepositoryException Thrown when an error happens
     */
    public void setCanEditForComponents() throws DfException, DmRepositoryException{
        Iterator itr = this.getComponents().iterator();
        String allWIPorWIPableIds = "";
        while( itr.hasNext() ){
        	ComponentBean docComp = (ComponentBean)itr.next();
            // check if the component is the current document, if so then check if it can be checked out
            if(docComp.getObjectId().equals(this.getObjectId())){
                if(!"WIP".equals(docComp.getLifecycleState())){
                    if(this.canVersionToWIP(null)){
                    	SessionLog.log("DOC can be wipped due to one of the following id: "+docComp.getObjectId()+" name:"+docComp.getObjectName()+" cmg acro (mus be "+this.getCmgId()+"): "+docComp.getCmgId()+" life (must not be WIP):"+docComp.getLifecycleState()+" wfid(  ):"+docComp.getWfId(),2,session,"ContentOut");
                        docComp.setCanEdit(true);
                        allWIPorWIPableIds += docComp.getObjectId();
                    }
                    else{
                    	SessionLog.log("DOC can NOT be wipped due to one of the following id: "+docComp.getObjectId()+" name:"+docComp.getObjectName()+" cmg acro (mus be "+this.getCmgId()+"): "+docComp.getCmgId()+" life (must not be WIP):"+docComp.getLifecycleState()+" wfid(  ):"+docComp.getWfId(),2,session,"ContentOut");
                    }
                }
                else{
                    docComp.setCanEdit(true);
                    allWIPorWIPableIds += docComp.getObjectId()+",";
                	SessionLog.log("DOC is already WIP following id: "+docComp.getObjectId()+" name:"+docComp.getObjectName()+" cmg acro (mus be "+this.getCmgId()+"): "+docComp.getCmgId()+" life (must not be WIP):"+docComp.getLifecycleState()+" wfid(  ):"+docComp.getWfId(),2,session,"ContentOut");
                }
            }
            // a latest, non-WIP base object of the same CMG, not temporarily bound and not in a workflow,
            // can be edited when its parent is already editable
            else if(docComp.getObjectType().equals("c_base_object")
            && docComp.getCmgId().equals(this.getCmgId())
            && docComp.getIsLatestFlag() && !"WIP".equals(docComp.getLifecycleState()) 
            && !docComp.getIsTemporaryBinding() 
            && "0000000000000000".equals(docComp.getWfId())
            && allWIPorWIPableIds.indexOf(docComp.getParentId()) > -1)
            {
                docComp.setCanEdit(true);
                allWIPorWIPableIds += docComp.getObjectId()+",";
                SessionLog.log("Component CAN be wipped due to one of the following id: "+docComp.getObjectId()+" name:"+docComp.getObjectName()+" cmg acro (mus be "+this.getCmgId()+"): "+docComp.getCmgId()+" life (must not be WIP):"+docComp.getLifecycleState()+" wfid(  ):"+docComp.getWfId()+" parent:"+docComp.getParentId(),2,session,"ContentOut");
                
            }
            /**
             * The component cannot be made WIP; it stays editable only if it is already WIP
             */
            else{
                SessionLog.log("Component can NOT be wipped due to one of the following id: "+docComp.getObjectId()+" name:"+docComp.getObjectName()+" cmg acro (must be "+this.getCmgId()+"): "+docComp.getCmgId()+" life (must not be WIP):"+docComp.getLifecycleState()+" wfid(  ):"+docComp.getWfId()+" parent:"+docComp.getParentId()+" type: "+docComp.getObjectType(),2,session,"ContentOut");
                if("WIP".equals(docComp.getLifecycleState())){
                	allWIPorWIPableIds += docComp.getObjectId()+",";
                	docComp.setCanEdit(true);
                }
            }
        }    
        
    }	


}
