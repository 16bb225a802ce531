/*
 * Wraps one repository object of type c_attachment, working through a ConcentraSession. An
 * instance gets its object either from create(), which builds a new object from an uploaded form
 * file, or from getById(), which loads an existing object and checks its type. create() calls
 * update() to name the object and attach content through setFileAndFormat(), then calls save(),
 * which sets an ACL found by query and saves the object. All work goes through the field
 * attachment, so one of those two paths must run first; the getters return null while no object is
 * held.
 */
package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.io.File;

import org.apache.struts.upload.FormFile;

public class AttachmentBean
{

	/**
	 * Stays null until create() gets a non-empty file or getById() loads an object; create()
	 * resets it to null at its start.
	 */
	private IDfSysObject attachment;
	private ConcentraSession cSession = null;

	/**
	 * Used three ways: as the type for newObject in create(), as the required type name in
	 * getById(), and as the type passed to fetch.
	 */
	public static final String TYPE_ATTACHMENT = "c_attachment";


	public AttachmentBean(ConcentraSession concentraSession)
	{
		cSession = concentraSession;
	}
	/**
	   This one does not create, just retrieves an existing one
	   by calling the getById method.
	 */
	public AttachmentBean(ConcentraSession concentraSession,
	                      String attachmentId) throws DmRepositoryException
	{
		cSession = concentraSession;
		// A failure here propagates as DmRepositoryException, so a bean built with this
		// constructor holds an object of the attachment type.
		getById(attachmentId);
	}
	
	public String create(FormFile theFile,
						 boolean deleteSource) throws DmRepositoryException
	{
		String attachId = null;
		  
		try
		{
			SessionLog.log("Create attachment", 2, cSession, this.getClass ().getName());
			
			// Cleared first so that, after an empty upload, getId() returns null rather than the
			// id of an object from an earlier call.
			attachment = null;
			
			// If just handed an empty attachment, return
			//
			if(theFile != null && theFile.getFileSize() > 1)
			{
				// Only files larger than one byte get here. A null file returns null without a log
				// entry, and a 0- or 1-byte file is logged in the branch below and also returns
				// null.
				attachment = (IDfSysObject)cSession.newObject(TYPE_ATTACHMENT);
				
				SessionLog.log("Attachment created id: " + getId(), 2, cSession, this.getClass ().getName());
				
				// update() needs attachment set, because it reads the id and sets the object name
				// on it before loading content.
				update(theFile, deleteSource);
				
				attachId = this.getId();
				save();
			}
			else if (theFile != null)
			{
				SessionLog.log ("create() - empty file", -2, cSession,
				                this.getClass ().getName ());
			}
		}
		catch (Exception e)
		{
			throw new DmRepositoryException (SessionLog.log ("create()- Exception: " +
			                                                 e.getMessage (), -2,
			                                                 cSession, this.getClass ().getName ()));
		}
		
		return attachId;
	}
	
	/**
	 * Names the held object after the upload's file name. uploadFile writes the upload to a
	 * temporary path, and findFormat maps the file name to a format. Any failure, including a null
	 * attachment or file, is rethrown as DmRepositoryException, so the method returns true or
	 * throws.
	 */
	public synchronized boolean update(FormFile theFile,
									   boolean  deleteSource) throws DmRepositoryException
	{
		  
		boolean result = false;
		String attachId = null;
		
		try
		{
			attachId = getId();
			
			SessionLog.log("update() " +  attachId, 2, cSession,
			               this.getClass ().getName ());
			
			attachment.setObjectName(theFile.getFileName());
			setFileAndFormat(cSession, getId(),
			                 DocbaseUtils.uploadFile(theFile),
			                 DocbaseUtils.findFormat(cSession, theFile.getFileName()));
			
			if(deleteSource)
			{
				// The upload is destroyed only after its content has been copied into the
				// repository object.
				theFile.destroy();
			}
			
			result = true;
		}
		catch (Exception e)
		{
			throw new DmRepositoryException (SessionLog.log ("update()- for Id: " + attachId +
			                                                 "  Exception: " + e.getMessage (),
			                                                 -2, cSession,
			                                                 this.getClass ().getName ()));
		}
		
		return result;
	}

	/**
	 * Loads the object by id through the given session, sets the temporary file as its content and
	 * saves it, then deletes the temporary file. A DfException is rethrown before the delete step
	 * runs.
	 */
	public void setFileAndFormat(ConcentraSession session, String objectId,
								 String tempFile, String format) throws DmRepositoryException
	{
		try
		{
			IDfSysObject obj = (IDfSysObject) session.getObject (new DfId (objectId));
			
			obj.setFileEx( tempFile, format, 0, "");  // Set using method that copies the file
			
			// only save the object - DO NOT set ACL, NOT a document
			obj.save();

			// Having set the content and saved it you can now delete the uploaded temp file
			//
			File toDelete = new File(tempFile);

			SessionLog.log("Deleting the uploaded attachment: "+tempFile, 2,
				       session, "DocbaseUtils");

			toDelete.delete();

			SessionLog.log("After toDelete in setFileAndFormat", 2, 
					       session, "DocbaseUtils");
		}
		catch( DfException e )
		{
			throw new DmRepositoryException(SessionLog.log("Failed to set content: " + e.getMessage(),
										   -2,
										   session, "DocbaseUtils"));
		}

	}
	/**
	 * Sets the ACL before the single save, so the ACL and any pending changes, such as the name
	 * set in update(), are saved together.
	 */
	public String save() throws DfException, DmRepositoryException
    {
        setACL ();
        attachment.save();
        SessionLog.log("Attachment save(): " + getId(), 2, cSession, this.getClass ().getName ());
        
        return  getId();
    }

	/**
	 * Gets the ACL by name and owner with a qualification query. Every attachment saved through
	 * save() receives this same ACL.
	 */
	private void setACL() throws DfException, DmRepositoryException
    {
        IDfACL acl = (IDfACL) DocbaseUtils.getObjectByQualification (cSession,
                                                                     "dm_acl where object_name = 'World Readable' and owner_name = 'dm_dbo'",
                                                                     "Query to get an IDfACL object given its object_name and owner_name");
        
        // Set the newly obtained ACL on the attachment.
        attachment.setACL (acl);
    }
    
	public void destroy() throws DfException
	{
		attachment.destroy ();
	}

	/**
	 * The type-mismatch exception is thrown inside the try, so the catch wraps it again. The final
	 * message then holds both the getById prefix and the mismatch text.
	 */
	public synchronized String getById(String Id) throws DmRepositoryException
	{
		try
		{
			SessionLog.log("getById() " +  Id, 2, cSession,
			               this.getClass ().getName ());
			
			//
			// Get the existing object
			// and cast to IDfSysObject
			//
			attachment = (IDfSysObject)cSession.getObject (new DfId (Id));
			//
			//  checks if the object retrieved is from TYPE_ATTACHMENT type 
			//
			if(!TYPE_ATTACHMENT.equals (attachment.getType ().getName ()))
			{
				throw new DmRepositoryException (SessionLog.log("Attachment-Object requested " + Id + " is not of type "
			                                                    + TYPE_ATTACHMENT, -2, cSession,
			                                                    this.getClass ().getName ()));
				
			}
			//
			// Fetch it
			//
			attachment.fetch (TYPE_ATTACHMENT);
			
			//
			//Returning the attachment objectId
			//
			Id = getId();
		}
		catch (Exception e)
		{
			throw new DmRepositoryException (SessionLog.log("getById()- for Id: " + Id + " Exception: " + e.getMessage(),
			                                                -2, cSession,
			                                                this.getClass ().getName ()));
		}
		
		return Id;
	}
	/**
	 * Returns null while no object is held, which is how an empty upload shows up to callers of
	 * create().
	 */
	public String getId() throws DfException
    {
        if (attachment == null)
        {
            return null;
        }
        
        return attachment.getObjectId ().getId ();
    }
	public String getObjectName() throws DfException
    {
        if (attachment == null)
        {
            return null;
        }
        
        return attachment.getObjectName ();
    }
	public String getTitle() throws DfException
    {
        if (attachment == null)
        {
            return null;
        }
        
        return attachment.getTitle ();
    }
	
	/**
	 * Unlike the getters, has no null check, so it needs a held object.
	 */
	public void setTitle(String title) throws DfException
    {
        attachment.setTitle(title);
    }

}
