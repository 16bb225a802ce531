package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This is the class that models the base Concentra Docbase Component
 * This object is instantiated with an existing docbase object (using an object_id) or created as a new one.
 *
 */
public class CComponent extends CBaseObject
{

	/**
	 * Returns the Documentum object type code for this component type
	 */
	@Override
	protected String getObjectTypeConstant()
	{
		// createNew passes this type to newObject, so each subclass must override it to create its
		// own Documentum type.
		return "c_base_object";
	}

	/**
	* Returns the collections object type code for this component type
	*/
	@Override
	protected String getCollectionObjectTypeConstant() {
		return "c_base_col";
	}

	/**
	 * Protected constructor for inheritance only
	 */
	protected CComponent() throws ValidationException { }

	/**
	 * Constructor when we are about to create a new component in Docbase.
	 */
	protected CComponent(ConcentraSession concentraSession) throws ValidationException
	{
		super(concentraSession);
	}

	/**
	 * Constructor that creates a component handle to an existing object in the
	 * Documentum Document repository.
	 *
	 * @param cSession The Concentra Server Client (or Session for application Servers) session
	 * @param objectId The docbase identifier of the component
	 * @throws DmRepositoryException
	 * @throws DfException in case of trouble retrieving the IDfDocument from
	 * 		   the docbase
	 */
	public CComponent(ConcentraSession cSession, String objectId) throws DfException, DmRepositoryException, ValidationException
	{
		super(cSession, objectId);
		SessionLog.log("Constructing Component: objectId <" + objectId + ">", 2, session, this.getClass().getName());
	}

	/**
	 * Creates a new component with the empty initial properties specified in
	 * the Documentum library.
	 *
	 * @throws DmRepositoryException
	 */
	public void createNew(String cmgId, String collectionId) throws DmRepositoryException
	{
		try {
			session.flush("querycache", null);
			// objectId is taken right after newObject so that assignAll and its overrides can use
			// it before the first save.
			document = (IDfDocument)session.newObject(this.getObjectTypeConstant());
			objectId = document.getId("r_object_id").toString();

			// assignAll ends with document.save(), so createNew leaves a saved object in WIP.
			assignAll(cmgId, collectionId);
		}
		catch(DfException e){
			throw new DmRepositoryException(SessionLog.log("Failed in createNew(): " + e.getMessage(), -2, session, this.getClass().getName()));
		}
	}

	/**
	 * Assigns all relevant properties to the component, including the
	 * collection.  To be specifically overridden by the relevant derived classes
	 * All classes should call super() to perform standard initialization
	 */
	@Override
	public void assignAll(String cmgId, String collectionId) throws DmRepositoryException
	{
		// The base properties are assigned before the WIP promotion, and the single save
		// afterwards persists both.
		super.assignAll(cmgId, collectionId);

		try{
			promoteToWIP();
			//Save the object and make it official:
			document.save();
		}
		catch(DfException e){
			throw new DmRepositoryException(SessionLog.log("Failed in assignAll(): " + e.getMessage(), -2, session, this.getClass().getName()));
		}
	}

	@Override
	public void save() throws DmRepositoryException, DfException
	{
		try{
			// Any DfException is logged and rethrown as DmRepositoryException, so callers never
			// see a raw DfException from here.
			document.save();
		}
		catch(DfException e){
			throw new DmRepositoryException(SessionLog.log("failed in save(): " + e.getMessage(), -2, session, this.getClass().getName()));
		}
	}

	/**
	 * Components do not accept being saved without content
	 */
	@Override
	public boolean getNoContentAccepted()	{ return false; }

	@Override
	public synchronized boolean getCanEditWorkflow()	{ return false; }

	/**
	 * Returns an indicator as to whether or not the Forward Button should be
	 * displayed on the form, in accordance to the valid permissions and
	 * state of the object.  Component forms do not provide this function.
	 */
	@Override
	public boolean getCanForwardToNextTask()
	{
		return false;
	}

	/**
	 * Returns the type of form to be displayed for this object
	 */
	public String getFormType()
	{
		return "BaseObjectForm";
	}

	/**
	* Deletes the current object  (not collection)
	* In addition it deletes the collection and the direct child components,
	* and restores the labels of the previous version.
	*/
	@Override
	public void deleteObject (String returnMessage, String attachmentId, boolean deleteAllVersions) throws DfException, DmRepositoryException
	{
		IDfCollection results = null;

		try {
			SessionLog.log("deleteObject", 2,  session, this.getClass().getName());
			String chronId = this.getChronicleId();
			// Only the current version is deleted. A non-current object is left untouched, and a
			// current FINAL object also returns without deleting.
			if (this.getIsCurrent()) {
				if (getLifecycleState().equals("FINAL")) {
					return ;
				}
				String currentId = getObjectId();
				IDfDocument myObject = (IDfDocument)session.getObject(new DfId(currentId));

				// An object with vdoc references is kept and logged at level 1, and its children
				// and older versions are then left as they are.
				if (hasVdocReferences(session, myObject)) {
					SessionLog.log("Not deleting.. " + myObject.getObjectId().getId() + " called: " + myObject.getObjectName() + " as it has references", 1, session, this.getClass().getName());
				} else {
					SessionLog.log("About to delete.. " + myObject.getObjectId().getId() + " called: "+myObject.getObjectName(), 2, session, this.getClass().getName());
					//Save all the info in order to log an event
					String delChronicleId = myObject.getChronicleId().getId();
					String delObjectId = myObject.getObjectId().getId();
					String delObjectName = myObject.getObjectName();
					String delVersion = myObject.getImplicitVersionLabel();
					String delColId = null;
					// findAttrIndex returns -1 when the type has no col_id attribute. In that case
					// the collection is not deleted.
					if (myObject.findAttrIndex("col_id") > -1) {
						delColId = myObject.getString("col_id");
					}

					// Children are matched by chronicle id plus any version label across all
					// versions, excluding this object itself. They are read before destroy.
					Vector  directChildren = new Vector();
					//Get direct children and call this method again!
					String dql = "select distinct b.r_object_id as r_object_id from  c_base_object (all) b, dmr_containment c  where  b.i_chronicle_id = c.component_id and any b.r_version_label = c.version_label and  c.parent_id = '"+delObjectId+"' and " +
									" b.r_object_id <> '"+delObjectId+"' ";

					results = DocbaseUtils.executeQuery(session, dql, 0, "Query to get direct Components of object");
					while (results.next()) {
						directChildren.add(results.getString("r_object_id"));
					}
					results.close();

					//Perform the deletion
					myObject.destroy();
					EventLog.insert(session, delChronicleId, delObjectId, delObjectName, delVersion, "OBJDELETED", "Version " + delVersion + " physically deleted",returnMessage,attachmentId);
					if (delColId != null) {
						collectionObject.delete();
					}

					SessionLog.log("Starting to delete direct components " +delObjectId, 2, session, this.getClass().getName());
					Enumeration currentChildren = directChildren.elements();
					while (currentChildren.hasMoreElements()) {
						// Each child goes through the same rules recursively, so FINAL,
						// non-current or referenced children survive. Unconstructible ids are
						// skipped.
						CBaseObject component = CBaseObjectCreator.constructExistingCBaseObject(session, (String)currentChildren.nextElement());
						if (component == null) continue;
						component.deleteObject(returnMessage,attachmentId,deleteAllVersions);
					}
					SessionLog.log("done with direct components " +delObjectId, 2, session, this.getClass().getName());

					//Now update previous version
					IDfDocument lastVersion = (IDfDocument)DocbaseUtils.getObjectByQualification(session, " c_base_object (all) where i_chronicle_id ='"+chronId+"'  and any r_version_label ='IR'", "Query to get the last IR version");
					// Labels are restored on an older version. The last IR version becomes
					// WIP,CURRENT; otherwise the last FINAL becomes WIP,IR,CURRENT. If neither
					// exists, no version gets CURRENT.
					if (lastVersion != null) {
						lastVersion.mark("WIP,CURRENT");
						lastVersion.save();
					} else {
						lastVersion = (IDfDocument)DocbaseUtils.getObjectByQualification(session, " c_base_object (all) where i_chronicle_id ='"+chronId+"'  and any r_version_label ='FINAL'", "Query to get the last FINAL version");
						if (lastVersion != null) {
							lastVersion.mark("WIP,IR,CURRENT");
							lastVersion.save();
						}
					}
				}
			}
		}
		catch(DfException e){
			throw new DmRepositoryException(SessionLog.log("Failed in deleteCObject(): " + e.getMessage(), -2, session, this.getClass().getName()));
		}
		catch(DmRepositoryException e){
			// Each recursion level that rethrows adds another "Failed in deleteCObject()" prefix
			// to the message.
			throw new DmRepositoryException(SessionLog.log("Failed in deleteCObject(): " + e.getMessage(), -2, session, this.getClass().getName()));
		}	
		finally {
			// This runs even when an exception is thrown while reading the child query.
			DocbaseUtils.closeCollection(results);
		}
	}

	/**
	 * Return whether this object should be translated
	 */
	@Override
	public boolean getIsTranslationApplicable() { return false; }

}
