package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

/**
* Description: This class is responsible for creation of a new collection in the
* 'c_base_col' docbase object.
*/
public class CComponentCollection extends CBaseObjectCollection
{
	/**
	* Documentum object type of the collection.
    */
	protected String OBJECT_TYPE = "c_base_col";

	public CComponentCollection() { super(); }

    /**
    * Constructs a component collection for an object that doesn't already exist
	* Stores the session in the member variable.
    */
    public CComponentCollection(ConcentraSession cSession)
	{
		super();
		session = cSession;
	}
	
	/**
	* Constructs existing Collection
	*/
	public CComponentCollection(ConcentraSession cSession, String objectId) throws DfException, DmRepositoryException
	{
		super();
		session = cSession;
		this.objectId = objectId;
		SessionLog.log("Constructing Component Collection: objectId <" + objectId + ">", 2, session, this.getClass().getName());
		// The stored collection is loaded during construction, so an unusable id fails here rather
		// than on first use.
		getObject();
	}

	/**
	* Method to create a new collection
	*/	
	@Override
	public void createNew() throws DmRepositoryException
	{
		try {
			//Create the collection object
			collectionObject = session.newObject(OBJECT_TYPE);
			SessionLog.log("Created persistentObject: " + collectionObject, 1, session, this.getClass().getName());
			//get the object_id for returning
			objectId = collectionObject.getId("r_object_id").toString();
			
			//Log the event that we created this object in the docbase
			EventLog.insert(session, objectId, objectId, null, null, "COLCREATED", "New " + OBJECT_TYPE + " object created", null, null);
			// The defaults are saved and then reloaded via getObject so that collectionObject
			// reflects the stored state.
			setDefaultValues();
			save();
			getObject();
		}
		catch(DfException e){
			throw new DmRepositoryException(SessionLog.log("Failed in createNew() - msg: " + e.getMessage(), -2, session, this.getClass().getName()));
		}
	}

	/**
	* Method to save the collection
	*/	
	@Override
	public void save() throws DmRepositoryException
	{
		try{
			collectionObject.save();
		}
		catch(DfException e){
			throw new DmRepositoryException(SessionLog.log("failed in save() - msg: " + e.getMessage(), -2, session, this.getClass().getName()));
		}
	}

	/**
	* Method to create a copy of this collection
	*/	
	@Override
	protected String createCopy() throws DmRepositoryException
	{
		String newColId = "";
		try {
			//Create the copy object
			IDfPersistentObject newObj = session.newObject(OBJECT_TYPE);
			// The copy's id is returned, not this collection's id; the properties are copied after
			// the creation event is logged.
			newColId = newObj.getObjectId().toString();
			SessionLog.log("Created persistentObject. Id =  " +  newColId, 1, session, this.getClass().getName());
			//Log the event that we created this object in the docbase
			EventLog.insert(session,newColId,newColId,null,null,"COLCREATED", "New " + OBJECT_TYPE + " object created", null, null);
			
			DocbaseUtils.copyPersistentObjectProperties(session, collectionObject, newObj);
		}
		catch(DfException e){
			throw new DmRepositoryException(SessionLog.log("Failed in createCopy() - msg: " + e.getMessage(), -2, session, this.getClass().getName()));
		}
		return newColId;
	}

}
