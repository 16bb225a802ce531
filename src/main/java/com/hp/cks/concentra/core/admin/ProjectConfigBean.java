package com.hp.cks.concentra.core.admin;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.hp.cks.common.helper.ReferenceValueBean;
import com.hp.cks.concentra.core.document.AttachmentBean;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.struts.upload.FormFile;

/**
 * Wraps one project object; setters change projectObject in memory, and the newObject,
 * propsUpdated and nameUpdated flags decide which events save() logs.
 */
public class ProjectConfigBean {

	/**
	 * Type name used both to create projects and to check fetched objects.
	 */
	static final String TYPE = "c_project";

	/** Holds the session. */
	protected ConcentraSession cSession = null;

	/** Holds value of property object. */
	protected IDfPersistentObject projectObject = null;
	
	/** Holds value of property name. */
	protected String name;

	/** Holds value of property newObject. */
	boolean newObject = false;

	/** Holds value of property nameUpdated. */
	boolean nameUpdated = false;

	/** Holds value of property propsUpdated. */
	boolean propsUpdated = false;

	/** Holds value of property oldName. */
	String oldName = "";
    
    final DateFormat DFCNiceDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    
    private String projectId;

    /** Holds value of property applicableCmgIds. */
    private String[] applicableCmgIds;

    /** Holds value of property defaultCMGName. */
    private String defaultCMGName;

    /** Holds value of property applicableCmgNames. */
    private String[] applicableCmgNames;


    /**
     * Default constructor
     */
    public ProjectConfigBean() {}

    /**
     * ProjectConfigBean - class constructor. Initialises bean
     * with session.
     */
    public ProjectConfigBean(ConcentraSession sess) {
        cSession = sess;
    }

	public ProjectConfigBean(ConcentraSession concentraSession,
			String projectID) throws DmRepositoryException {
		// Initialise bean
		if (concentraSession == null) {
			throw new DmRepositoryException(SessionLog
					.log("PRJ-Error in ProjectConfigBean() constructor - concentraSession is null",
							-2, cSession, this.getClass()
									.getName()));
		}
		cSession = concentraSession;

		// Fetch the project
		if (projectID == null) {
			throw new DmRepositoryException(
					SessionLog
							.log(
									"PRJ-Failed in ProjectConfigBean() constructor - project ID is null",
									-2, cSession, this.getClass()
											.getName()));
		} else if (projectID.equals("") || projectID.equals("0000000000000000")) {
			// An empty ID or the sixteen-zero ID is refused before any repository call.
			throw new DmRepositoryException(
					SessionLog
							.log(
									"PRJ-Failed in ProjectConfigBean() constructor - project ID is invalid: <"
											+ projectID + ">",
									-2, cSession, this.getClass()
											.getName()));
		}

		// projectId is set only when the fetched object's ID string equals the requested one; any
		// mismatch or DfException ends construction with a DmRepositoryException.
		try {
			// Get the project
			this.getProjectByID(projectID);

			// Read back the id of the project
			String idRetrieved = this.projectObject.getObjectId().toString();

			// Now confirm that the ID that has been retrieved is the right one
			if (!idRetrieved.equals(projectID))
				throw new DmRepositoryException(
						SessionLog
								.log(
										"PRJ-Failed in ProjectConfigBean() constructor - ID retrieved does not match object created.",
										-2, cSession, this
												.getClass().getName()));
			this.projectId = projectID;
		} catch (DfException e) {
			throw new DmRepositoryException(
					SessionLog
							.log(
									"PRJ-Failed in ProjectConfigBean() constructor - msg: "
											+ e.getMessage(), -2,
									cSession, this.getClass().getName()));
		}
	}

	/**
	 * Create a new project with the name 'name' for the team ID CMG_ID.
	 * The project is not saved at this point, the save method
	 * must be called to persist it to the repository.
	 * <p>
	 * 
	 * @param name
	 * @param CMG_ID
	 */
	public void createProject(String name, String CMG_ID, String description,
			String applicableCMGIds[]) throws DfException, DmRepositoryException {
		
		createProjectByType(TYPE, name, CMG_ID, description,applicableCMGIds);

	}
	/**
	 * The blank-name check runs before any object is created. The object exists only in the
	 * session until save() is called; newObject is set last, so a DfException leaves it unchanged.
	 */
	protected void createProjectByType(String projectType, String name,
            String CMG_ID, String description,String applicableCMGIds[])
            throws DfException, DmRepositoryException {
        // Test for name
        if (name == null || name.trim().equals("")) {
            // The null replacement only affects the failure message.
            if(CMG_ID==null)CMG_ID="";
            throw new DmRepositoryException(SessionLog
                    .log("PRJ-Unable to create new project for CMG ID "+CMG_ID+". Name is blank or null", -2,
                            cSession, this.getClass().getName()));
        }
        try {
            this.name = name;
            SessionLog.log("PRJ-createProject " + name + " type " + projectType
                    + " for CMG ID " + CMG_ID, 2, cSession,
                    this.getClass().getName());

            projectObject = cSession.newObject(projectType);
            projectObject.setString("name", name);
            projectObject.setString("cmg_id", CMG_ID);
            projectObject.setString("description", description);
            projectObject.setString("object_type", projectType);
            projectObject.setTime("update_date", DocbaseUtils
                    .getCurrentDfTime());
            // May set propsUpdated, but save ignores that flag for a new object and then clears
            // it.
            setApplicableCmgIds(applicableCMGIds);
            // Record this a new object
            newObject = true;

        } catch (DfException e) {
            SessionLog.log("PRJ-DfException creating new project " + name
                    + " for CMG ID " + CMG_ID + " msg: "
                    + e.getMessage(), -2, cSession, this
                    .getClass().getName());
            throw e;
        }

    }

	/**
	 * Saves the project to the repository and records an event for the
	 * creation, property update or rename.
	 */
	public String save() throws DmRepositoryException {
		// Only the creation event is logged for a new object, even if propsUpdated is also set;
		// otherwise the property and rename events are independent and both may be logged.
		try {
			// Test for name
			if (this.getName() == null || this.getName().trim().equals("")) {
				throw new DmRepositoryException(SessionLog.log(
						"PRJ-Unable to save project. Name is blank or null",
						-2, cSession, this.getClass().getName()));
			}

			// Save the object
			projectObject.save();

			// Record an event
			if (newObject) {
				EventLog
						.insert(cSession, this.getCmgId(), this.getObjectId(),
								this.getName(), this.getObjectType(),
								"PRJCREATED", "New " + this.getName()
										+ " project created", this
										.getDescription(), "");
			} else {
				if (propsUpdated) {
					EventLog.insert(cSession, this.getCmgId(), this
							.getObjectId(), this.getName(), "", "PRJPROPRTUPD",
							"Project properties updated", "", "");
				}
				if (nameUpdated) {
					EventLog.insert(cSession, this.getCmgId(), this
							.getObjectId(), this.oldName, "", "PRJRENAMED",
							"Project renamed to " + this.getName(), "", "");
				}
 			}
			// Flags are cleared only after the save and the events succeed; after a DfException
			// they stay set, so the next save logs the same events.
			newObject = false;
			propsUpdated = false;
			nameUpdated = false;

			return this.getObjectId();
		} catch (DfException e) {
			throw new DmRepositoryException(SessionLog
					.log("PRJ-failed in save() for project " + name
							+ " - msg: " + e.getMessage(), -2,
							cSession, this.getClass().getName()));
		}
	}
	/**
	 * This function deletes the project object from the repository.
	 * 
	 * @throws DmRepositoryException
	 */
	public void delete() throws DmRepositoryException {
		// The delete event is logged only if destroy did not throw.
		try {
			projectObject.destroy();

			EventLog.insert(cSession, this.getCmgId(), this.getObjectId(),
					this.getName(), "", "PRJDELETED", "Project deleted", "", "");
		} catch (DfException e) {
			throw new DmRepositoryException(SessionLog
					.log("PRJ-failed in delete() for project " + name
							+ " - msg: " + e.getMessage(), -2,
							cSession, this.getClass().getName()));
		}
	}

    /**
     * @param projectId
     * @throws DfException
     * @throws DmRepositoryException
     */
    public void getProjectByID(String projectId) throws DfException,
            DmRepositoryException {
        try {
            SessionLog.log("PRJ-Getting project " + projectId, 2,
                    cSession, this.getClass().getName());
            IDfId idObj = new DfId(projectId);
            this.projectObject = cSession.getObject(idObj);
            this.projectObject.fetch(null);

            // Copies the repository name into the field used by the log messages in save and
            // delete.
            this.name = this.getName();
        } catch (DfException e) {
            SessionLog.log("PRJ-Error retrieving " + projectId + " msg: "
                    + e.getMessage(), -2, cSession, this.getClass()
                    .getName());
            throw e;
        }

        // Accepts c_project or a type whose direct supertype is c_project; deeper subtypes are
        // refused. The check runs after the fetch, so a refused object is still held in
        // projectObject.
        if (!TYPE.equals(projectObject.getType().getName())
                && !TYPE.equals(projectObject.getType().getSuperName()))
            throw new DmRepositoryException(SessionLog.log(
                    "PRJ-Object requested " + projectId + " is not of type "
                            + TYPE, -2, cSession, this.getClass()
                            .getName()));

    }
	/**
	 * Only the in-memory ID list changes; the project still needs save(). setAttachmentIds never
	 * sets propsUpdated, so save logs no property event for attachment changes. Always returns
	 * true.
	 */
	public boolean addAttachment(String attachmentId)	throws DmRepositoryException, DfException {
		// Add it to the list
		this.setAttachmentIds(StringOps.appendToArray(getAttachmentIds(), attachmentId));

		// Log an event
		EventLog.insert(
				this.cSession,
				this.getCmgId(),
				this.getObjectId(),
				this.getName(),
				"",
				"PRJATTADD",
				"Attachment " + attachmentId + " added.",
				"", null);

		return true;
	}
	/**
	 * This function removes an attachment from the project and destroys it.	 */
	public boolean removeAttachment(String attachmentId)	throws DmRepositoryException, DfException {
				
		// Delete the entry from the list
		this.setAttachmentIds(StringOps.removeFromArray(getAttachmentIds(), attachmentId));		
		// The ID leaves the list before the attachment is loaded; the name is read before destroy
		// because the event needs it afterwards.
		AttachmentBean attachBean = new AttachmentBean(cSession, attachmentId);
		String delObjectName=attachBean.getObjectName();
		attachBean.destroy();
		// Log an event
		EventLog.insert(
				this.cSession,
				this.getCmgId(),
				this.getObjectId(),
				this.getName(),
				"",
				"PRJATTDEL",
				"Attachment " + delObjectName + " removed.",
				"", null);

		return true;
		
	}
	/**
	 * This function adds a new attachment (add). The attachment is saved as a new C_ATTACHMENT object.
	 * Other than that, it is just the same as the other attachment function.
	 */
	public String addAttachment(FormFile attachmentFile, String title)
			throws DmRepositoryException, DfException {
		// Create the new attachment
		AttachmentBean attachBean = new AttachmentBean(cSession);
		// The attachment is saved at once as its own object, and its ID is read after that save;
		// the project list change still needs save() on this bean.
		attachBean.create(attachmentFile, true);
		attachBean.setTitle(title);
		attachBean.save();
		String attachmentId = attachBean.getId();

		// Add the ID to the repeating list on the project
		this.setAttachmentIds(StringOps.appendToArray(getAttachmentIds(), attachmentId));

		// Log an event
		EventLog.insert(cSession, this.getCmgId(), this.getObjectId(),
				this.getName(), "", "PRJATTADD",
				"Attachment " + attachBean.getObjectName() + " added.", "",
				null);
		return attachmentId;
	}

	/**
	 * This function replaces an attachment (view). The existing C_ATTACHMENT object is
	 * updated with the new file and title.
	 */
	public String replaceAttachment(String replaceId, FormFile attachmentFile, String title)
						throws DmRepositoryException, DfException {
		// Replace the attachment
		AttachmentBean attachBean = new AttachmentBean(cSession, replaceId);
		// Read before update so the event can name both the old and the new file.
		String oldObjectName = attachBean.getObjectName();
		attachBean.update(attachmentFile, true);
		attachBean.setTitle(title);
		attachBean.save();
		String attachmentId = attachBean.getId();

		// Log an event
		EventLog.insert(	this.cSession,
				this.getCmgId(),
				this.getObjectId(),
				this.getName(),
				"",
				"PRJATTREP",
				"Attachment " + oldObjectName + " replaced with " + attachBean.getObjectName(),
				"", null);
		return attachmentId;
	}
    /**
     * getObjectId - returns the object_id.
     */
    public synchronized String getObjectId() throws DfException {

        return this.projectObject.getId("r_object_id").toString();
    }

    /** Getter for property cmgId.
     * @return Value of property cmgId.
     *
     */
    public synchronized String getCmgId() throws DfException {
        return this.projectObject.getString("cmg_id");
    }

    /**
     * Setter for property cmgId.
     *
     * @param cmgId
     *            New value of property cmgId.
     *  
     */
    public synchronized void setCmgId(String cmgId) throws DfException {
        this.projectObject.setString("cmg_id", cmgId);
    }

    /**
     * Getter for property description.
     * @return Value of property description.
     *
     */
    public synchronized String getDescription() throws DfException {
        return this.projectObject.getString("description");
    }

    /**
     * Setter for property description.
     *
     * @param description New value of property description.
     *
     */
    public synchronized void setDescription(String description) throws DfException {
        // description must not be null; propsUpdated is set only when the value differs from the
        // stored one.
        if (!description.equals(this.projectObject.getString("description"))) {
            this.projectObject.setString("description", description);
            propsUpdated = true;
        }
    }
    /**
     * Getter for property inactiveDate.
     * @return Value of property inactiveDate.
     *
     */
    public synchronized Date getInactiveDate() throws DfException {

        Date date = this.projectObject.getTime("inactive_date").getDate();
        return date;
    }

    /**
     * Setter for property inactiveDate.
     *
     * @param inactiveDate New value of property inactiveDate.
     *
     */
    public synchronized void setInactiveDate(Date inactiveDate) throws DfException {
        // Dates are compared by calendar day only, so a new value on the same day with a different
        // time leaves the stored date and propsUpdated untouched.
        DateFormat niceFormat = new SimpleDateFormat("dd-MMM-yyyy");
        if (inactiveDate != null && this.getInactiveDate() != null && !niceFormat.format(this.getInactiveDate()).
                    equals(niceFormat.format(inactiveDate))) {
                // The DfTime pattern must keep the same field order as DFCNiceDate, which formats
                // the Date before it is parsed back.
                this.projectObject.setTime("inactive_date", new DfTime(this.DFCNiceDate.format(inactiveDate),
                        "yyyy/mm/dd hh:mi:ss"));
            propsUpdated = true;
        } else if (inactiveDate == null && this.getInactiveDate() != null) {
            this.projectObject.setTime("inactive_date", null);
            propsUpdated = true;
        } else if (inactiveDate != null && this.getInactiveDate() == null) {
            this.projectObject.setTime("inactive_date", new DfTime(this.DFCNiceDate.format(inactiveDate),
                    "yyyy/mm/dd hh:mi:ss"));
            propsUpdated = true;
        }
    }
	/**
	 * getName - returns the name of the Project.
	 */
	public synchronized String getName() throws DfException {
		return this.projectObject.getString("name");
	}
	/**
	 * Sets the project name. If the name changes, the old name is kept
	 * for the rename event.
	 */
	public synchronized void setName(String newName) throws DfException {

		// newName must not be null; the name is written even when unchanged, and nameUpdated stays
		// true until save clears it.
		if (!newName.equals(this.getName())) {
			nameUpdated = true;
			// oldName is the name just before the latest change, so renaming twice before save
			// records the middle name in the rename event.
			this.oldName = this.getName();
		}
			this.projectObject.setString("name", newName);
	}

	/**
	 * function getObjectType returns the type of the object, as stored
	 * in its object_type attribute.
	 * 
	 * @return java.lang.String
	 * @throws DfException
	 */
	public synchronized String getObjectType() throws DfException {
		return this.projectObject.getString("object_type");
	}
    /**
     * Getter for property updateDate.
     * @return Value of property updateDate.
     *
     */
    public synchronized Date getUpdateDate() throws DfException {

        return this.projectObject.getTime("update_date").getDate();
    }
    /**
     * Setter for the updateDate attribute.
     *
     * @param updateDate
     *            java.util.Date
     * @throws DfException
     */
    public synchronized void setUpdateDate(Date updateDate) throws DfException {

        // A null date clears update_date.
        this.projectObject.setTime("update_date", updateDate==null?null:new DfTime(this.DFCNiceDate.format(updateDate),
                "yyyy/mm/dd hh:mi:ss"));
    }

    /**
     * Getter for property attachmentIds.
     * @return Value of property attachmentIds.
     *
     */
    public synchronized String[] getAttachmentIds() throws DfException {

        return DocbaseUtils.getAllRepeatingStrings(this.projectObject, "attachment_ids");
    }

    /**
     * Setter for property attachmentIds.
     *
     * @param attachmentIds New value of property attachmentIds.
     *
     */
    public synchronized void setAttachmentIds(String[] attachmentIds) throws DfException {

        DocbaseUtils.setRepeatingString(this.projectObject, "attachment_ids", attachmentIds);
    }
    /**
     * This function gets the attachments that have been added to this project.
     * It locates the attachments using the IDs in the repeating column.
     */
    public IDfCollection getAttachments(String orderBy) throws DmRepositoryException, DfException {
        // Set the default ordering; only plain attribute names are accepted
        if (orderBy == null || orderBy.trim().equals("") || !orderBy.trim().matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            orderBy = "title";
        }
               // Build a DQL query to return the attachments based on the ID's in the project
        // repeating column
        String dql = "select * from c_attachment where r_object_id in (select attachment_ids from c_project where r_object_id = '" + this.getObjectId() + "') order by " + orderBy + " asc";

        return DocbaseUtils.executeQuery(cSession, dql, 0, "Get attachments for ");
    }
/**
     * This function gets the IDs of the projects for a CMG ID
     *
     * @param CMG_ID<br>Team ID to be searched.</br>
     * @return the project IDs, or null if there are none
     *
     */
    public String[] getProjectsByCMGID(String CMG_ID) throws DmRepositoryException {
        String dql = "";
        IDfCollection results = null;

        SessionLog.log("PRJ-getProjectsByCMGID for CMG ID: " + CMG_ID,
                2, cSession, this.getClass().getName());

        Vector workflowList = new Vector();

        try {
            // Quotes in the CMG ID are doubled for DQL
            String cmgIdValue = CMG_ID == null ? null : CMG_ID.replace("'", "''");

            // Build DQL using Sortcolumn value.
            dql = "select r_object_id, name,  upper(name) as sortcolumn, description from c_project where cmg_id='"
                    + cmgIdValue + "' order by 3";

            SessionLog.log(dql, 2, cSession, this.getClass()
                    .getName());

            // execute the query
            results = DocbaseUtils.executeQuery(cSession, dql,
                    3, "Get projects for cmg");

            while (results.next()) {
                workflowList.add(results.getTypedObject().getString("r_object_id"));
            }
            results.close();
        } catch (Exception e) {
            throw new DmRepositoryException(SessionLog.log(
                    "PRJ-Error getting workflows for CMG ID: " + CMG_ID
                            + " Err: " + e.getMessage(), -2,
                    cSession, this.getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(results);
        }
        // Returns null rather than an empty array when the team has no projects, so callers must
        // test for null.
        if (workflowList.isEmpty())return null;
		
        return StringOps.vectorToStringArray(workflowList);
    }
    
    /**
     * Besides the list, this sets applicableCmgNames and, when a row matches the project's cmg_id,
     * defaultCMGName; rows come back ordered by name as ReferenceValueBean(name, id).
     */
    public Vector getApplicableCmgIdsVec() throws DmRepositoryException, DfException {
        Vector cmgList = new Vector();                                               
        IDfCollection results = null;
        String[] cmgIds = this.getApplicableCmgIds();
        Vector cmgName = new Vector();        
        String dql = null;

        try {
            // Create the query
            dql="SELECT r_object_id, name from c_cmg ";
            // Each ID has its quotes doubled before the IDs are joined into the IN list.
            dql+=" WHERE r_object_id IN('"+StringOps.getNiceID(StringOps.stringArrayToVector(quoteDqlValues(cmgIds)))+"')" ;
            dql+=" ORDER by 2";
            results = DocbaseUtils.executeQuery(cSession, dql, 0, "Get name of CMG(s) where cmg id in " + StringOps.stringArrayToString(applicableCmgIds, ","));
            if (results == null) {
                DocbaseUtils.closeCollection(results);
                throw new DmRepositoryException("Result Not found in " + this.getClass().getName() + ".getApplicableCmgIdsVec()");
            }
            while (results.next()) {
                 String id = results.getString("r_object_id");
                 String name = results.getString("name");
                 // defaultCMGName keeps its previous value when no returned row matches the owning
                 // CMG.
                 if(id.equals(this.getCmgId()))
                	 defaultCMGName = name;
                 cmgList.add(new ReferenceValueBean(name, id));
                 cmgName.add(name);
            }
            setApplicableCmgNames(StringOps.vectorToStringArray(cmgName));
            results.close();
        } catch (Exception e) {
            throw new DmRepositoryException(SessionLog.log("Failed to logically delete association due to error: " + e.getMessage(), -2, cSession, this.getClass().getName()));
        } finally {
            DocbaseUtils.closeCollection(results);
        }
        return cmgList;
    }

    /**
     * Doubles the quotes in each value so it can be used inside a quoted DQL literal.
     */
    private static String[] quoteDqlValues(String[] values) {
        if (values == null) return null;
        String[] quoted = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            quoted[i] = values[i] == null ? null : values[i].replace("'", "''");
        }
        return quoted;
    }

    /** Setter for property applicableCmgIds.
     * @param applicableCmgIds New value of property applicableCmgIds.
     * 
     */
    public void setApplicableCmgIds(String[] applicableCmgIds) throws DmRepositoryException, DfException {
        // The field is set even when the stored list is unchanged. The comparison is ordered, so
        // the same IDs in another order are rewritten and mark propsUpdated.
        this.applicableCmgIds = applicableCmgIds;
		if(!StringOps.compareArraysOrdered(applicableCmgIds,this.getApplicableCmgIds())){
			DocbaseUtils.setRepeatingString(this.projectObject, "applicable_cmg_ids", applicableCmgIds);
			propsUpdated = true;
		}
    }

    /** Getter for property applicableCmgIds.
     * @return Value of property applicableCmgIds.
     *
     */
    public String[] getApplicableCmgIds() throws DmRepositoryException, DfException {
        return DocbaseUtils.getAllRepeatingStrings(this.projectObject, "applicable_cmg_ids");
    }
	/**
	 * @param defaultCMGName The defaultCMGName to set.
	 */
	public void setDefaultCMGName(String defaultCMGName) {
		this.defaultCMGName = defaultCMGName;
	}

	/**
	 * @return Returns the defaultCMGName.
	 */
	public String getDefaultCMGName() {
		return defaultCMGName;
	}
    
	/**
	 * @param applicableCmgNames The applicableCmgNames to set.
	 */
	public void setApplicableCmgNames(String[] applicableCmgNames) {
		this.applicableCmgNames = applicableCmgNames;
	}

	/**
	 * @return Returns the applicableCmgNames.
	 */
	public String[] getApplicableCmgNames() {
		return applicableCmgNames;
	}
    
	/**
	 * @return Returns CMG IDs which cant be deleted from applicable CMGs
	 */
	public Vector getListOfCMGIds() throws DmRepositoryException, DfException {
		IDfCollection results = null;
		Vector cmgVec = new Vector();
		String[] cmgList = this.getApplicableCmgIds();
		SessionLog.log("Get all CMG(s) which cant be deleted from applicable CMGs ",2,cSession,this.getClass().getName());
		
		// With exactly one applicable ID stored, that ID is returned without checking usage; the
		// stored list must not be null.
		if(cmgList.length==1){
			SessionLog.log("Only CMG which owns this project is set on applicable cmg id property",2,cSession,this.getClass().getName());
			cmgVec.add(cmgList[0]);
			return cmgVec;
		}
		try {
			// Create the query
			String dql = " SELECT distinct cmg_id from dm_dbo.c_base_object_view ";
			// Finds the distinct CMGs whose base objects use this project, limited to the
			// applicable list.
			dql += " WHERE project_id = '" + this.getObjectId() + "'";
			dql += " AND cmg_id IN('"
					+ StringOps.getNiceID(StringOps.stringArrayToString(quoteDqlValues(cmgList),",")) + "')";
			results = DocbaseUtils.executeQuery(cSession, dql,
					3,
					"Get all CMG(s) which cant be deleted from applicable CMGs ");
			while (results.next()) {
				String cmg = results.getString("cmg_id");
				SessionLog.log(cmg + " cannt be deleted from Applicable CMG IDs as document/componentof this CMG is using this project",2,cSession,this.getClass().getName());
				cmgVec.add(cmg);
			}
			results.close();
		} catch (Exception e) {
			throw new DmRepositoryException(
					SessionLog
							.log(
									"Failed to logically delete from Applicable CMG IDs as document/component of this CMG is using this project due to error: "
											+ e.getMessage(),
									-2, cSession, this.getClass()
											.getName()));
		}
		finally {
			DocbaseUtils.closeCollection(results);
		}
		return cmgVec;
	}

}
