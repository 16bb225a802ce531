package com.hp.cks.concentra.core.document;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.hp.cks.concentra.core.admin.AdminUtils;
import com.hp.cks.concentra.core.admin.CMGConfigBean;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CBaseObjectValidator;
import com.hp.cks.concentra.core.validation.CLibraryDocValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.ImageUtils;
import com.hp.cks.concentra.utils.StringOps;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public abstract class CBaseObject {
    protected ConcentraSession session = null;
    protected IDfDocument document = null;

    protected CBaseObjectCollection collectionObject = null;

    protected Vector components;
    protected Vector renditions;
    protected Vector parents;
    protected CMGConfigBean cmgBean = null;

    protected final DateFormat DFCNiceDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    protected CBaseObjectValidator validator = null;

   protected String eventLogDescription = "";
    protected boolean notifyPropertiesChange = false;

    /**
     * Returns the a_category attribute.
     */
    public synchronized String getCategory() throws DfException {
        return document.getString("a_category");
    }


    /**
     * The compound architecture object attribute.
     *
     */
    public synchronized String getCompoundArchitecture() throws DfException {
        return document.getCompoundArchitecture();
    }

    /**
     * The number of pages property.
     *
     */
    public synchronized int getPageNumber() throws DfException {
        return document.getPageCount();
    }


    /**
     * The language code property.
     *
     */
    public synchronized String getLanguageCode() throws DfException,
        DmRepositoryException {
        return document.getString("language_code");
    }


    /**
     * The Nice language property - the end user friendly version of Language
     * eg. English
     *
     */
    public synchronized String getNiceLanguage() throws DfException,
        DmRepositoryException {
        return ConcentraUtils.getNiceLanguage(getLanguageCode());
    }

    /**
     * The full_titles repeating property.
     *
     */
    public synchronized String[] getFullTitles() throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document, "full_titles");
    }

    /**
     * Sets the full titles. A single title is stored in full_title instead.
     *
     */
    public synchronized void setFullTitles(String[] sa)
        throws DmRepositoryException, DfException {
        sa = cleanNonPrintableChars(sa);
        if (!StringOps.compareArray(getFullTitles(), sa)) {
            if ((sa != null) && (sa.length > 1)) {
                DocbaseUtils.setRepeatingString(document, "full_titles", sa);
                document.setString("full_title", "");
            } else {
                if ((sa != null) && (sa.length == 1)) {
                    document.setString("full_title", sa[0]);
                } else {
                    document.setString("full_title", "");
                }

                DocbaseUtils.setRepeatingString(document, "full_titles", "");
            }
            eventLogDescription += "Full Titles updated. ";
        }
    }


    /**
     * The language_codes repeating property.
     */
    public synchronized String[] getLanguageCodes() throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document, "language_codes");
    }


    /**
     * Setter for the language code. Only allowed on the CURRENT 1.x version
     * while it is not FINAL.
     */
    public synchronized void setLanguageCode(String s)
        throws DfException, ValidationException, DmRepositoryException {
        String currentVal = getLanguageCode();
        if (!StringOps.compareStrings(currentVal, s)) {
            if (StringOps.prefixInArray(getVersionLabel(), "1.")
                    && StringOps.inArray(getVersionLabel(), "CURRENT")
                    && !StringOps.inArray(getVersionLabel(), "FINAL")) {
                //ok
            } else {
                throw new DmRepositoryException(" You are not allowed to change the Language once the document has become FINAL. Id = "
                    + getObjectId());
            }
            validator.validateLanguage(session, s, getCmgId());
            document.setString("language_code", s);

            String from = "not specified";
            String to = "not specified";

            if ((currentVal != null) && (currentVal.length() > 0)) {
                from = ConcentraUtils.getNiceLanguage(currentVal);
            }

            if ((s != null) && (s.length() > 0)) {
                to = ConcentraUtils.getNiceLanguage(s);
            }

            eventLogDescription += "Language updated from " + from + " to "
                + to + ". ";
        }
    }

    /**
     * The object_name property.
     *
     */
    public synchronized String getObjectName() throws DfException {
        return document.getString("object_name");
    }

    /**
     * The object_name property.
     *
     */
    protected synchronized void setObjectName(String s)
        throws DfException {
        document.setObjectName(s);
    }

    /**
     * The owner_name property.
     *
     */
    public synchronized String getOwnerName() throws DfException {
        return document.getString("owner_name");
    }

    /**
     * The owner_name property.
     *
     */
    public synchronized void setOwnerName(String s)
        throws DfException {
        document.setString("owner_name", s);
    }

    /**
     * The full title property.
     *
     */
    public synchronized String getFullTitle() throws DfException {
        return document.getString("full_title");
    }

    /**
     * Setter for full title property. Tabs and newlines become spaces.
     *
     */
    public synchronized void setFullTitle(String s)
        throws DfException, DmRepositoryException {
        s = s.replaceAll("[\t]", " ");
        s = s.replaceAll("[\n]", " ");
        s = cleanNonPrintableChars(s.trim());

        if (!StringOps.compareStrings(getFullTitle(), s)) {
            document.setString("full_title", s);
            if (eventLogDescription.indexOf("Full Title updated") == -1) {
                eventLogDescription += "Full Title updated. ";
            }
            if (getLifecycleState().equals("FINAL")) {
                notifyPropertiesChange = true;
            }
        }
    }

    /**
     * The content size property.
     *
     */
    public synchronized int getContentSize() throws DfException {
        return document.getInt("r_content_size");
    }

    /**
     * Whether this is a virtual document or has links.
     *
     */
    public synchronized boolean getIsVirtualDocument() throws DfException {
        boolean isVirtual = document.isVirtualDocument();
        if(!isVirtual) {
            if(document.getLinkCount() >0) {
                isVirtual = true;
            }
        }
        return isVirtual; 
    }
    
    /**
     * Content Type property.
     *
     */
    public synchronized String getContentType() throws DfException {
        return document.getString("a_content_type");
    }

    /**
     * Lock owner.
     *
     */
    public synchronized String getLockOwner() throws DfException {
        return document.getString("r_lock_owner");
    }

    /**
     * Lock machine.
     *
     */
    public synchronized String getLockMachine() throws DfException {
        return document.getString("r_lock_machine");
    }

    /**
     * Retrieves the name of the object's ACL domain.
     *
     */
    public synchronized String getACLDomain() throws DfException {
        return document.getString("acl_domain");
    }

    /**
     * Set's the name of the object's ACL domain.
     *
     */
    public synchronized void setACLDomain(String s)
        throws DfException {
        document.setString("acl_domain", s);
    }

    /**
     * Retrieves the name of the object's ACL.
     *
     */
    public synchronized String getACLName() throws DfException {
        return document.getString("acl_name");
    }

    /**
     * Set's the name of the object's ACL.
     *
     */
    public synchronized void setACLName(String s)
        throws DfException {
        document.setString("acl_name", s);
    }

    /**
     * The current user's permit on the document.
     *
     */
    public synchronized int getUserPermit() throws DfException {
        return document.getPermit();
    }

    /**
     * The owner_permit attribute.
     *
     */
    public synchronized int getOwnerPermit() throws DfException {
        return document.getInt("owner_permit");
    }

    /**
     * The group_permit attribute.
     *
     */
    public synchronized int getGroupPermit() throws DfException {
        return document.getInt("group_permit");
    }

    /**
     * The world_permit attribute.
     *
     */
    public synchronized int getWorldPermit() throws DfException {
        return document.getInt("world_permit");
    }

    /**
     * To get or set the original system property
     *
     */
    public synchronized String getOriginalSystem() throws DfException {
        return document.getString("original_system");
    }
    /**
     * @return the is_translation_flag attribute.
     */
    public synchronized boolean getIsTranslationFlag() throws DfException {
        return document.getBoolean("is_translation_flag");
    }

    /**
     * Sets original_system attribute.
     */
    public synchronized void setOriginalSystem(String s)
        throws DfException, ValidationException {
    	setOriginalSystem(s,false);
    }
    /**
     * Sets original_system attribute, optionally validating it first.
     */
    public synchronized void setOriginalSystem(String s,boolean validate)
    throws DfException, ValidationException {
    	if(validate) {
    		validator.validateOriginalSystem(session, s);
    	}

    	String currentVal = getOriginalSystem();
    	document.setString("original_system", s);
    	if (!StringOps.compareStrings(currentVal, s)) {
    		eventLogDescription += "Original System updated. ";
    	}
    }



    /**
     * To get or set the original file name property
     *
     */
    public synchronized String getOriginalFileName()
        throws DfException {
        return document.getString("original_filename");
    }

    public synchronized void setOriginalFileName(String s)
        throws DfException {
        String currentVal = getOriginalFileName();
        document.setString("original_filename", s);

        if (!StringOps.compareStrings(currentVal, s)) {
            eventLogDescription += "Original Filename updated. ";
        }
    }

    /**
     * To get or set the original document id property
     *
     */
    public synchronized String getOriginalDocId() throws DfException {
        return document.getString("original_docid");
    }

    public synchronized void setOriginalDocId(String s) throws DfException {
        String currentVal = getOriginalDocId();
        document.setString("original_docid", s);

        if (!StringOps.compareStrings(currentVal, s)) {
            eventLogDescription += "Original Doc Id updated. ";
        }
    }

    /**
     * Property indicating the date the property information on the document was
     * last updated.
     *
     */
    public synchronized Date getPropertyRefUpdateDate() throws DfException {
        return document.getTime("property_ref_update_date").getDate();
    }

    public synchronized Date getMofifyDate() throws DfException {
        return document.getTime("r_modify_date").getDate();
    }

    public synchronized Date getCreationDate() throws DfException {
        return document.getTime("r_creation_date").getDate();
    }

    public synchronized Date getObjectCreateDate() throws DfException {
        return document.getTime("object_create_date").getDate();
    }

    public synchronized void setObjectCreateDate(Date d) throws DfException {
        document.setTime("object_create_date",
                         (d == null) ? (null)
                                     : (new DfTime(DFCNiceDate.format(d),
                                                   "yyyy/mm/dd hh:mi:ss")));
    }

    public synchronized void setPropertyRefUpdateDate(Date d)
        throws DfException {
        SessionLog.log("setPropertyRefUpdateDate() - prior to setting property_ref_update_date - date: "
                + d, 2, session, getClass().getName());
        document.setTime("property_ref_update_date",
                         (d == null) ? (null)
                                      : (new DfTime(DFCNiceDate.format(d),
                                                     "yyyy/mm/dd hh:mi:ss")));
        SessionLog.log("setPropertyRefUpdateDate() - after setting property_ref_update_date - date: "
                + getPropertyRefUpdateDate(), 2, session,
                getClass().getName());
    }

    public synchronized String[] getRegions()
        throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document, "regions");
    }

    /**
    *  Sets the regions after validating them against the CMG.
    *
    */
    public synchronized void setRegions(String[] sa)
        throws DfException, ValidationException, DmRepositoryException {
        String[] currentVal = getRegions();
        if (!StringOps.compareArray(currentVal, sa)) {
            validator.validateRegions(session, sa, getCmgId());
            DocbaseUtils.setRepeatingString(document, "regions", sa);

            String from = "not specified";
            String to = "not specified";
            if ((currentVal != null) && (currentVal.length > 0)) {
                from = StringOps.stringArrayToString(currentVal, ", ");
            }
            if ((sa != null) && (sa.length > 0)) {
                to = StringOps.stringArrayToString(sa, ", ");
            }
            eventLogDescription += "Regions updated from " + from + " to " + to
                + ". ";
        }
    }

    /**
     * Returns the regions as a comma separated string.
     *
     */
    public synchronized String getRegionsDisplay() throws DfException {
        return document.getAllRepeatingStrings("regions", ", ");
    }

    /**
     * Returns the pending_component_col_ids property.
     *
     */
    public synchronized String[] getPendingComponentColIds()
        throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document,
                "pending_component_col_ids");
    }

    /**
     * Sets the pending_component_col_ids property.
     */
    public synchronized void setPendingComponentColIds(String[] sa)
        throws DfException {
        DocbaseUtils.setRepeatingString(document, "pending_component_col_ids",
            sa);
    }



    /**
     * The getCanVersionToWip public getter.
     *
     */
    public synchronized boolean getCanVersionToWIP()
        throws DfException, DmRepositoryException {
        return canVersionToWIP(null);
    }

    /**
     * Returns the lifecycle_state attribute.
     *
     */
    public synchronized String getLifecycleState() throws DfException {
        return document.getString("lifecycle_state");
    }

    /**
     * Sets the lifecycle_state attribute. 
     *
     */
    protected synchronized void setLifecycleState(String s) throws DfException {
        document.setString("lifecycle_state", s);
    }

    /**
     * Gets the lifecycle_state_update_date attribute. 
     *
     */
    public synchronized Date getLifecycleStateUpdateDate() throws DfException {
        Date d = document.getTime("lifecycle_state_update_date").getDate();

        return d;
    }

    /**
     * Sets the lifecycle_state_update_date attribute.
     *
     */
    public synchronized void setLifecycleStateUpdateDate(Date d)
        throws DfException {
        document.setTime("lifecycle_state_update_date",
                         (d == null) ? (null)
                                     : (new DfTime(DFCNiceDate.format(d),
                                                   "yyyy/mm/dd hh:mi:ss")));
    }

    /**
     * Returns the lifecycle_state_update_user attribute.
     *
     */
    public synchronized String getLifecycleStateUpdateUser()
        throws DfException {
        return document.getString("lifecycle_state_update_user");
    }

    /**
     * Sets the lifecycle_state_update_user attribute.
     *
     */
    public synchronized void setLifecycleStateUpdateUser(String s)
        throws DfException {
        document.setString("lifecycle_state_update_user", s);
    }


    /**
     * Return the content_valid_flag attribute.
     *
     */
    public synchronized boolean getContentValidFlag() throws DfException {
        return document.getBoolean("content_valid_flag");
    }

    /**
     * Sets content_valid_flag.
     *
     */
    public synchronized void setContentValidFlag(boolean s)
        throws DfException {
        document.setBoolean("content_valid_flag", s);
    }


    /**
     * Returns whether or not this document can be previewed and turned into a
     * thumbnail. Can be the content or the wrapped component
     *
     */
    public synchronized boolean getIsThumbnailable() throws DfException {
        if (ImageUtils.CanPreviewMedia(document.getString("a_content_type"))) {
            return true;
        }
        return ImageUtils.CanPreviewMedia(document.getString(
                "wrapped_component_format"));
    }

    /**
     * Returns the lifecycle state of this document, or "Superseded" when that
     * state is not among its version labels.
     *
     */
    public synchronized String getDocumentState() throws DfException {
        if ((getLifecycleState() == null)
                || (getLifecycleState().length() < 1)) {
            SessionLog.log("Object " + getObjectName()
                + " has an invalid state: lifecycle state is not WIP, IR or FINAL."
                + StringOps.getStackTrace(new DmRepositoryException(
                        "Just to get the stack to find out when this coccurs.")),
                -2, session, getClass().getName());
            return "Invalid state";
        } 
            boolean labelFound = StringOps.inArrayIgnoreCase(getVersionLabel(),
                    getLifecycleState());     
            if (!labelFound) {
                return "Superseded";
            } 
                return getLifecycleState();
            
    }

    /**
     * Returns the disclosure_level attribute.
     *
     */
    public synchronized String getDisclosureLevel() throws DfException {
        return document.getString("disclosure_level");
    }

    /**
     * Set's the disclosure_level attribute.
     *
     */
    public synchronized void setDisclosureLevel(String s)
        throws DfException, DmRepositoryException, ValidationException {
        String currentVal = getDisclosureLevel();
        if (!StringOps.compareStrings(currentVal, s)) {
            if (getCanUpdateDL()) {
                //ok
            } else {
                throw new DmRepositoryException("Disclosure Level can't be changed on this FINAL version of the document");
            }
            validator.validateDisclosureLevel(session, s);
            document.setString("disclosure_level", s);
            String from = "not specified";
            String to = "not specified";
            if ((currentVal != null) && (currentVal.length() > 0)) {
                from = currentVal;
            }
            if ((s != null) && (s.length() > 0)) {
                to = s;
            }
            eventLogDescription += "Disclosure Level updated from " + from
                + " to " + to + ". ";
            if (getLifecycleState().equals("FINAL")) {
                notifyPropertiesChange = true;
            }
        }
    }

    /**
     * Returns the r_version_label attribute.
     *
     */
    public synchronized String[] getVersionLabel() throws DfException {
        return DocbaseUtils.getAllRepeatingStrings(document, "r_version_label");
    }
    
    /**
     * The CMG identifier attached to the document.
     */
    public synchronized String getCmgId() throws DfException {
        return document.getString("cmg_id");
    }


    public synchronized void setCmgId(String s)
        throws DfException {
        document.setString("cmg_id", s);

        eventLogDescription += "CMG updated. ";
    }

    /**
     * The display_info attribute.
     *
     */
    public synchronized String getDisplayInfo() throws DfException {
        return document.getString("display_info");
    }


    protected synchronized void setDisplayInfo(String s) throws DfException {
        document.setString("display_info", s);
    }

    /**
     * Returns the display info of the collection.
     *
     */
    public synchronized String getCollectionDisplayInfo() throws DfException {
        return collectionObject.getCollectionDisplayInfo();
    }


    /**
     * Returns the instance_key instance property. A secondary key used to find objects.
     *
     */
    public synchronized String getInstanceKey() throws DfException, DmRepositoryException {
        return document.getString("instance_key");
    }

    /**
     * Sets the instance_key instance property.
     *
     */
    protected synchronized void setInstanceKey(String s) throws DfException {
           document.setString("instance_key", s);
    }


    /**
     * Sets the display info of the collection.
     *
     */
    public synchronized void setCollectionDisplayInfo(String s)
        throws DfException {
        collectionObject.setCollectionDisplayInfo(s);
    }

    /**
     * Returns the cmg name. This method is used to get the names of the CMG,
     * for use in display information.
     *
     */
    public synchronized String getCmgName() throws DfException, DmRepositoryException {
        String cmgName = cmgBean.getCmgName();

        if ((cmgName == null) || cmgName.equals("")) {
            throw new NullPointerException(SessionLog.log(
                    "Failed in getCmgName()", -2, session,
                    getClass().getName()));
        } 
            return cmgName;
        
    }


    /**
     * Returns the cmg acronym. This method is used to get the acronym of the CMG,
     * for use in display information.
     *
     */
    public synchronized String getCmgAcronym() throws DfException, DmRepositoryException {
        String cmgAcronym = cmgBean.getAcronym();

        if ((cmgAcronym == null) || cmgAcronym.equals("")) {
            throw new NullPointerException(SessionLog.log(
                    "Failed in getCmgAcronym()", -2, session,
                    getClass().getName()));
        } 
            return cmgAcronym;
        
    }

    /**
     * Returns the members group property.
     *
     */
    public synchronized String getCmgMemberGroup() throws DfException, DmRepositoryException {
        return cmgBean.getMemberGroupName();
    }

    /**
     * Returns the members of the CMG member group.
     *
     */
    public synchronized String[] getCmgGroupMembers() throws DfException, DmRepositoryException {
        return AdminUtils.getGroupMembers(session, getCmgMemberGroup());
    }

    /**
     * Returns the cmg private documents flag.
     *
     */
    public synchronized boolean getCmgPrivateDocumentFlag() throws DfException, DmRepositoryException {
        return cmgBean.getPrivateDocumentFlag();
    }

    /**
     * Returns the col_id attribute.
     *
     */
    public synchronized String getColId() throws DfException {
        return document.getString("col_id");
    }

    /**
     * Sets the col_id attribute.
     *
     */
    protected synchronized void setColId(String s) throws DfException {
        document.setString("col_id", s);
    }

    /**
     * Returns the Source Id.
     *
     */
    public synchronized String getSourceId() throws DfException {
        return document.getString("source_id");
    }

    public synchronized void setSourceId(String s)
        throws DfException {
        document.setString("source_id", s);
    }

    /**
     * Returns the date on which the properties of the CBaseObject were changed.
     *
     */
    public synchronized Date getPropertyUpdateDate() throws DfException {
        Date d = document.getTime("property_update_date").getDate();

        return d;
    }

    public synchronized void setPropertyUpdateDate(Date d)
        throws DfException {
        document.setTime("property_update_date",
                         (d == null) ? (null)
                                     : (new DfTime(DFCNiceDate.format(d),
                                                   "yyyy/mm/dd hh:mi:ss")));
    }

    /**
     * Returns the username of the user who last changed the atributes of the
     * CBaseObject.
     *
     */
    public synchronized String getPropertyUpdateUser() throws DfException {
        return document.getString("property_update_user");
    }

    public synchronized void setPropertyUpdateUser(String s)
        throws DfException {
        document.setString("property_update_user", s);
    }

    /**
     * Returns the date on which the content of the CBaseObject were changed.
     *
     */
    public synchronized Date getContentUpdateDate() throws DfException {
        Date d = document.getTime("content_update_date").getDate();

        return d;
    }

    public synchronized void setContentUpdateDate(Date d)
        throws DfException {
        document.setTime("content_update_date",
                         (d == null) ? (null)
                                     : (new DfTime(DFCNiceDate.format(d),
                                                   "yyyy/mm/dd hh:mi:ss")));
        contentTouched();
    }

    /**
     * Returns the username of the user who last changed the content of the
     * CBaseObject.
     *
     */
    public synchronized String getContentUpdateUser() throws DfException {
        return document.getString("content_update_user");
    }

    public synchronized void setContentUpdateUser(String s)
        throws DfException {
        document.setString("content_update_user", s);
    }

    public synchronized int getDpiResolution() throws DfException {
        return document.getInt("dpi_resolution");
    }

    public synchronized void setDpiResolution(int i) throws DfException {
        if (!StringOps.compareStrings(String.valueOf(getDpiResolution()),
                    String.valueOf(i))) {
            document.setInt("dpi_resolution", i);
            eventLogDescription += "Resolution updated. ";
        }
    }

    public synchronized int getPixelHeight() throws DfException {
        return document.getInt("pixel_height");
    }

    public synchronized void setPixelHeight(int i) throws DfException {
        if (!StringOps.compareStrings(String.valueOf(getPixelHeight()),
                    String.valueOf(i))) {
            document.setInt("pixel_height", i);
            eventLogDescription += "Height updated. ";
        }
    }

    public synchronized int getPixelWidth() throws DfException {
        return document.getInt("pixel_width");
    }

    public synchronized void setPixelWidth(int i) throws DfException {
        if (!StringOps.compareStrings(String.valueOf(getPixelWidth()),
                    String.valueOf(i))) {
            document.setInt("pixel_width", i);
            eventLogDescription += "Width updated. ";
        }
    }

    /**
     * Returns the image background value.
     *
     */
    public synchronized String getBackground() throws DfException {
        return document.getString("background");
    }

    public synchronized void setBackground(String s)
        throws DfException, ValidationException, DmRepositoryException {
        if (!StringOps.compareStrings(getBackground(), s)) {
            if (getCanDisplayFormat()) {
                //ok
            } else {
                SessionLog.log("Background only applies to images or wrappers that contain an image",
                    -2, session, getClass().getName());
                throw new DmRepositoryException("Background only applies to images or wrappers that contain an image.");
            }
            ((CLibraryDocValidator) validator).validateBackground(session, s);

            document.setString("background", s);
            eventLogDescription += "Background updated. ";
        }
    }

    /**
     * Returns the image orientation value.
     *
     */
    public synchronized String getOrientation() throws DfException {
        return document.getString("orientation");
    }

    public synchronized void setOrientation(String s)
        throws DfException, ValidationException, DmRepositoryException {
        if (!StringOps.compareStrings(getOrientation(), s)) {
            if (getCanDisplayFormat()) {
                //ok
            } else {
                SessionLog.log("Background only applies to images or wrappers that contain an image",
                    -2, session, getClass().getName());
                throw new DmRepositoryException("Background only applies to images or wrappers that contain an image.");
            }
            ((CLibraryDocValidator) validator).validateOrientation(session, s);

            document.setString("orientation", s);
            eventLogDescription += "Orientation updated. ";
        }
    }

    /**
     * Returns the image wrapped component format
     *
     */
    public synchronized String getWrappedComponentFormat()
        throws DfException {
        return document.getString("wrapped_component_format");
    }

    public synchronized void setWrappedComponentFormat(String s)
        throws DfException {
        document.setString("wrapped_component_format", s);
    }

    /**
     * @return  whether the content has pixel related things like width, height
     *         .
     *
     */
    public boolean getCanDisplayFormat() throws DfException {
        return ((getPixelHeight() != 0) || (getPixelWidth() != 0));
    }

    /**
     * @return The image file format.
     *
     */
    public String getImageFormat() throws DfException {
        String format = getContentType();

        if (getWrappedComponentFormat() != null) {
            format += "(" + getWrappedComponentFormat() + ")";
        }

        return format;
    }

    /**
     * @return whether the document has a wrapped component format.
     *
     */
    public boolean getIsWrapper() throws DfException {
        String wrappedFormat = document.getString("wrapped_component_format");
        if ((wrappedFormat != null) && (wrappedFormat.length() > 0)) {
            return true;
        }
        return false;  
    }


    public synchronized Vector getComponents()
        throws DfException, DmRepositoryException {
        if (components == null) {
            loadComponents();
        }

        return components;
    }

    public synchronized Vector getParents()
        throws DmRepositoryException, DfException {
        if(parents == null) {
         loadParents(0,getObjectId(),getVersionLabel(),getChronicleId(),getColId());
        }
        return parents;
    }

    /**
     * Returns all parents of the document.
     *
     */
    public synchronized Vector getAllParents()
        throws DmRepositoryException, DfException {
        if(parents == null) {
            loadAllParents(0,getObjectId(),getVersionLabel(),getChronicleId(),getColId(),null);
           }
           return parents;
 
      }

    public Vector getRenditions() throws DfException, DmRepositoryException {
        if (renditions == null) {
            loadRenditions();
        }

        return renditions;
    }

}
