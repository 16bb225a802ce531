/*
 * Shared base for repository collection objects. Subclasses supply createNew, createCopy and save,
 * while this class loads the underlying object by objectId, wraps it in a PropertyUpdater, and
 * reads and writes the common update-date, update-user and display-info attributes. Every accessor
 * works through collectionObject, so getObject() or a subclass's creation step must run first.
 * delete() looks for objects that still reference the collection's id, and destroys the collection
 * only when none are found, recording an event.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

// All collections derive from the CBaseObjectCollection.

public abstract class CBaseObjectCollection  
{
	protected ConcentraSession session = null;              
	protected IDfPersistentObject collectionObject = null;
	protected PropertyUpdater updater = null;
	protected String objectId = null;

	protected boolean validFlag;

	protected String eventLogDescription = ""; // Description used in logging the event, subclasses can reset for specificity.
	protected static final String NOT_SPECIFIED = "not specified";


    /**
     * Each instance has its own formatter. It is used only inside the two synchronized date
     * setters, so calls on one instance never use it at the same time.
     */
    protected final DateFormat DFCNiceDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	protected abstract void createNew() throws DmRepositoryException;
	protected abstract String createCopy() throws DmRepositoryException;
	/**
	 * objectId must be set beforehand. Throws when the id read back differs from the requested
	 * one, but collectionObject and updater have already been replaced by then.
	 */
	protected void getObject() throws DfException, DmRepositoryException
	{
		this.collectionObject = session.getObject(new DfId(objectId));
		this.updater = new PropertyUpdater(this.collectionObject);
		String idRetrieved = collectionObject.getObjectId().toString();

		if (!idRetrieved.equals(objectId))
		{
			throw new DmRepositoryException( SessionLog.log (
					"Failed in getObject()- ID retrieved does not match object created.",
					-2, session, this.getClass().getName()));	
		}
	}
	protected abstract void save() throws DmRepositoryException;

	protected synchronized String getObjectId() throws DfException
	{
		return collectionObject.getId("r_object_id").toString();
	}
	protected synchronized String getObjectType() throws DfException
	{
		return collectionObject.getType().getName();
	}

    protected synchronized java.util.Date getCollectionRefUpdateDate() throws DfException
    {
    	java.util.Date date = collectionObject.getTime("collection_ref_update_date").getDate();

    	return date;
    }

    /**
     * The date is formatted with a Java pattern and parsed back with the equivalent repository
     * pattern for the same year/month/day hour:minute:second layout, so milliseconds are dropped.
     * A null date is stored as null.
     */
    protected synchronized void setCollectionRefUpdateDate(java.util.Date date) throws DfException
    {
    	collectionObject.setTime("collection_ref_update_date", date == null ? null : 
		  new DfTime(DFCNiceDate.format(date), "yyyy/mm/dd hh:mi:ss"));
    }

   protected synchronized java.util.Date getCollectionUpdateDate() throws DfException
    {
    	java.util.Date date = collectionObject.getTime("collection_update_date").getDate();

    	return date;
    }

    protected synchronized void setCollectionUpdateDate(java.util.Date date) throws DfException
    {
    	collectionObject.setTime("collection_update_date", date == null ? null : 
		  new DfTime(DFCNiceDate.format(date), "yyyy/mm/dd hh:mi:ss"));
    }

   protected synchronized String getCollectionUpdateUser() throws DfException
    {
    	return collectionObject.getString("collection_update_user");
    }

    protected synchronized void setCollectionUpdateUser(String user) throws DfException
    {
		collectionObject.setString("collection_update_user", user);
    }


   protected synchronized String getCollectionDisplayInfo() throws DfException
    {
    	return collectionObject.getString("collection_display_info");
    }

    protected synchronized void setCollectionDisplayInfo(String info) throws DfException
    {
		collectionObject.setString("collection_display_info", info);
    }

	/**
	 * Stamps both update dates with the current time and the update user with the session's login
	 * name. The two dates come from separate Date objects.
	 */
	protected void setDefaultValues() throws DfException, DmRepositoryException
	{
		setCollectionRefUpdateDate(new java.util.Date());
		setCollectionUpdateDate(new java.util.Date());
		String userName  =session.getLoginUserName(); 
		setCollectionUpdateUser(userName);
	}

	protected boolean fetch(String type) throws DfException
	{
		return collectionObject.fetch(type);
	}
	protected void revert() throws DfException
	{
		collectionObject.revert();
	}
	protected String dump() throws DfException
	{
		return collectionObject.dump();
	}

	// Deletes the collection only if no object in c_base_object_view still references it
	void delete() throws DfException, DmRepositoryException
	{
		boolean hasReference = false; 
		IDfCollection results = null;
		String dql = "select r_object_id from dm_dbo.c_base_object_view where col_id='" + getObjectId() + "'";

		try
		{
			results = DocbaseUtils.executeQuery(
				session, dql, 3, "Looking for documents using collection");
			
			// Any row with a non-null id marks the collection as referenced. The loop reads every
			// row instead of stopping at the first one.
			while(results.next())
			{
				String anything = results.getString("r_object_id");
				if(anything != null)
				{
					hasReference = true;
				}
			}
			// The result set is closed here on success, and closeCollection in the finally block
			// also covers the path where the query or iteration throws.
			results.close();
		}
		catch(Exception e)
		{
			throw new DmRepositoryException (SessionLog.log("Failed to get the documents from collection due to error: " + e.getMessage(),
			                                                 -2,
			                                                 session, this.getClass().getName()));
		}
		finally
		{
			DocbaseUtils.closeCollection( results );
		}

		if(hasReference == true)
		{
			// It has references to other objects so don't delete it
       		SessionLog.log(
				"Collection hasReferences - not deleteing it :" + getObjectId(),
				2, session, this.getClass().getName());
		}
		else
		{
			// Nothing left referencing the collection so try to delete it
       		SessionLog.log(
				"Collection has NO References  - " + getObjectId() + " proceeding to delete it",
				2, session, this.getClass().getName());

			// The id is read before destroy() so the event entry can name the collection after its
			// object is gone.
			String delObjectId = getObjectId();
			collectionObject.destroy();

			EventLog.insert(session,
			                delObjectId, delObjectId,
			                null, null,
			                "COLDELETED",
			                "Collection physically deleted", null, null);
		}
	}
}
