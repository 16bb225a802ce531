package com.hp.cks.concentra.core.document;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfTime;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CDocumentValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.utils.DateOps;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;
import java.util.Date;
import java.util.Vector;

public abstract class CDocument extends CBaseObject
{
    // start properties that are accessed through DocumentCollection
    public Vector getProductNamesInVector() throws DfException, DmRepositoryException
    {
        return ((CDocumentCollection) this.collectionObject).getProductNamesInVector();
    }

    public synchronized String[] getProductExcludedGroups() throws DfException, DmRepositoryException
    {
        return ((CDocumentCollection) this.collectionObject).getProductExcludedGroups();
    }

    public synchronized void setProductExcludedGroups(String[] sa) throws DfException, DmRepositoryException
    {
        ((CDocumentCollection) this.collectionObject).setProductExcludedGroups(sa);
    }

    public synchronized String[] getProductExcludedNames() throws DfException, DmRepositoryException
    {
        return ((CDocumentCollection) this.collectionObject).getProductExcludedNames();
    }

    public Vector getProductExcludedNamesInVector() throws DfException, DmRepositoryException
    {
        return ((CDocumentCollection) this.collectionObject).getProductExcludedNamesInVector();
    }

    public synchronized boolean getHasDeletedProduct() throws DfException, DmRepositoryException
    {
        return ((CDocumentCollection) this.collectionObject).getHasDeletedProduct();
    }

    public synchronized Date getProductReleaseDate() throws DfException
    {
        return ((CDocumentCollection) this.collectionObject).getProductReleaseDate();
    }

    public synchronized void setProductReleaseDate(IDfTime d) throws DfException, DmRepositoryException
    {
        ((CDocumentCollection) this.collectionObject).setProductReleaseDate(d);
    }

    public synchronized Date getWebReleaseDate() throws DfException
    {
        return ((CDocumentCollection) this.collectionObject).getWebReleaseDate();
    }

    public synchronized void setWebReleaseDate(IDfTime d) throws DfException, DmRepositoryException
    {
        ((CDocumentCollection) this.collectionObject).setWebReleaseDate(d);
    }

    public synchronized Date getProductAnnouncementDate() throws DfException
    {
        return ((CDocumentCollection) this.collectionObject).getProductAnnouncementDate();
    }

    public synchronized void setProductAnnouncementDate(IDfTime d) throws DfException, DmRepositoryException
    {
        ((CDocumentCollection) this.collectionObject).setProductAnnouncementDate(d);
    }

    public synchronized String[] getProductLevels() throws DfException
    {
        return ((CDocumentCollection) this.collectionObject).getProductLevels();
    }

    public synchronized void setProductLevels(String[] sa) throws DfException, ValidationException
    {
        if (!StringOps.compareArray(sa, this.getProductLevels()))
        {
            ((CDocumentValidator) this.validator).validateProductLevels(this.session, sa);
            ((CDocumentCollection) this.collectionObject).setProductLevels(sa);
        }
    }

    protected synchronized String getProductLowestApplicabilityLevel() throws DfException, DmRepositoryException
    {
        return ((CDocumentCollection) this.collectionObject).getProductLowestApplicabilityLevel();
    }

    // end properties that are accessed through DocumentCollection

    public synchronized String getFutureDisclosureLevel() throws DfException
    {
        return this.document.getString("future_disclosure_level");
    }

    public synchronized void setFutureDisclosureMode(int i) throws DfException
    {
        if (i != this.getFutureDisclosureMode())
        {
            this.document.setInt("future_disclosure_mode", i);
            this.eventLogDescription = this.eventLogDescription + "Future disclosure mode updated. ";
        }
    }

    public synchronized int getFutureDisclosureMode() throws DfException
    {
        return this.document.getInt("future_disclosure_mode");
    }

    public synchronized boolean getValidFlag() throws DfException
    {
        return this.document.getBoolean("valid_flag");
    }

    public synchronized void setValidFlag(boolean b) throws DfException
    {
        this.document.setBoolean("valid_flag", b);
    }

    // audiences - start
    public synchronized String[] getAudiences() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(this.document, "audiences");
    }

    public synchronized void setAudiences(String[] newAudiences, String newDisclosureLevel)
            throws DfException, ValidationException, DmRepositoryException
    {

        if (newDisclosureLevel == null)
        {
            newDisclosureLevel = this.getDisclosureLevel();
        }

        if (!StringOps.compareArray(this.getAudiences(), newAudiences))
        {

            if (newDisclosureLevel == null || newDisclosureLevel.length() < 1)
            {
                throw new DmRepositoryException("Audiences can't be set as disclosure level is not set.");
            }

            ((CDocumentValidator) this.validator).validateAudiences(this.session, newAudiences, this.getCmgId(),
                    newDisclosureLevel);

            DocbaseUtils.setRepeatingString(this.document, "audiences", newAudiences);

            this.eventLogDescription = this.eventLogDescription + "Audiences updated. ";

            // validate audiences versus new DL
            // &
            // set the DL based on them
            this.setDisclosureLevel(newDisclosureLevel);
        }
    }

    public synchronized String[] getAudienceReleaseDatesAsString() throws DfException
    {
        String[] res = DocbaseUtils.getAllRepeatingDatesAsString(this.document, "audience_release_dates");

        for (int i = 0; i < res.length; i++)
        {
            if (res[i].toLowerCase().equals("01-jan-1753"))
            {
                res[i] = "now";
            }
        }

        return res;
    }

    public synchronized Date[] getAudienceReleaseDates() throws DfException
    {
        return DocbaseUtils.getAllRepeatingDates(this.document, "audience_release_dates");
    }

    public synchronized void setAudienceReleaseDates(Date[] sa) throws DfException, DmRepositoryException
    {
        if (!DateOps.compareDateArrayOrdered(sa, this.getAudienceReleaseDates()))
        {
            if (sa != null && this.getAudiences().length != sa.length)
            {
                throw new DmRepositoryException(
                        "Failed to set audience release dates: number of audience and audience release dates doesn't match");
            }

            DocbaseUtils.setRepeatingDate(this.document, "audience_release_dates", sa);
            this.eventLogDescription = this.eventLogDescription + "Audience Release Dates updated. ";
        }
    }

    public synchronized Date[] getAudienceExpiryDates() throws DfException
    {
        return DocbaseUtils.getAllRepeatingDates(this.document, "audience_expiry_dates");
    }

    public synchronized void setAudienceExpiryDates(Date[] sa) throws DfException, DmRepositoryException
    {
        if (!DateOps.compareDateArrayOrdered(sa, this.getAudienceExpiryDates()))
        {
            if (sa != null && this.getAudiences().length != sa.length)
            {
                throw new DmRepositoryException(
                        "Failed to set audience expiry dates: number of audience and audience expiry dates doesn't match");
            }

            DocbaseUtils.setRepeatingDate(this.document, "audience_expiry_dates", sa);
            this.eventLogDescription = this.eventLogDescription + "Audience Expiry Dates updated. ";
        }
    }

    public synchronized String[] getAudienceExpiryDatesAsString() throws DfException
    {
        String[] res = DocbaseUtils.getAllRepeatingDatesAsString(this.document, "audience_expiry_dates");

        for (int i = 0; i < res.length; i++)
        {
            if (res[i].toLowerCase().equals("31-dec-4712"))
            {
                res[i] = "further notice";
            }
        }

        return res;
    }

    // audiences - end

    public synchronized String[] getContacts() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(this.document, "contacts");
    }

    public synchronized void setContacts(String[] sa) throws DfException, DmRepositoryException
    {
        String[] currentVal = this.getContacts();

        if (!StringOps.compareArray(currentVal, sa))
        {
            DocbaseUtils.setRepeatingString(this.document, "contacts", sa);
            this.eventLogDescription = this.eventLogDescription + "Contacts updated. ";
        }
    }

    // extra properties - start
    public synchronized String[] getDorkedUpExtraProperty() throws DfException
    {
        String[] dorkedUpExtraProperty = new String[this.getExtraPropertyNames().length];

        for (int i = 0; i < this.getExtraPropertyNames().length; i++)
        {
            dorkedUpExtraProperty[i] = this.getExtraPropertyNames()[i] + " = " + this.getExtraPropertyValues()[i];
        }

        return dorkedUpExtraProperty;
    }

    public synchronized void setDorkedUpExtraProperty(String[] sa) throws DfException, ValidationException
    {
        String[] currentVal = this.getDorkedUpExtraProperty();

        if (!StringOps.compareArray(currentVal, sa))
        {
            if (sa != null)
            {
                String[] extraPropertyValues = new String[sa.length];
                String[] extraPropertyNames = new String[sa.length];

                for (int i = 0; i < sa.length; i++)
                {
                    String propValue = "";
                    String propName = "";
                    String dorkedPair = sa[i];

                    // "name = value" pairs
                    int loc = dorkedPair.indexOf(" = ");

                    if (loc < 1)
                    {
                        // malformed pair
                        propValue = "ERROR";
                        propName = "ERROR";
                    }
                    else
                    {
                        // property value
                        propValue = dorkedPair.substring(loc + 3);
                        // property name
                        propName = dorkedPair.substring(0, loc);
                    }

                    extraPropertyValues[i] = propValue;
                    extraPropertyNames[i] = propName;
                }

                this.setExtraPropertyNames(extraPropertyNames);
                this.setExtraPropertyValues(extraPropertyValues);
            }
            else
            {
                this.setExtraPropertyNames(null);
                this.setExtraPropertyValues(null);
            }

            String from = "not specified";

            if (currentVal != null && currentVal.length > 0)
            {
                from = StringOps.stringArrayToString(currentVal, ",");
            }

            String to = "not specified";

            if (sa != null && sa.length > 0)
            {
                to = StringOps.stringArrayToString(sa, ", ");
            }

            this.eventLogDescription = this.eventLogDescription + "Extra Properties updated from " + from + " to " + to
                    + ". ";
        }
    }

    // extra properties - end

    public synchronized String[] getSearchKeywords() throws DfException, DmRepositoryException
    {
        return DocbaseUtils.getAllRepeatingStrings(this.document, "search_keywords");
    }

    public synchronized void setSearchKeywords(String[] sa) throws DfException, DmRepositoryException
    {
        String[] currentVal = this.getSearchKeywords();

        if (!StringOps.compareArray(currentVal, sa))
        {
            // remove nonprintable characters from the keywords string
            DocbaseUtils.setRepeatingString(this.document, "search_keywords", cleanNonPrintableChars(sa));

            String from = "not specified";

            if (currentVal != null && currentVal.length > 0)
            {
                from = StringOps.stringArrayToString(currentVal, ", ");
            }

            String to = "not specified";

            if (sa != null && sa.length > 0)
            {
                to = StringOps.stringArrayToString(sa, ", ");
            }

            this.eventLogDescription = this.eventLogDescription + "Search keywords updated from " + from + " to " + to
                    + ". ";
        }
    }

    // dates - start
    public synchronized Date getReviewDate() throws DfException
    {
        return this.document.getTime("review_date").getDate();
    }

    public synchronized void setReviewDate(Date d) throws DfException, DmRepositoryException
    {
        Date currentVal = this.getReviewDate();

        if (DateOps.compareDates(currentVal, d, false) != 0)
        {
            this.document.setTime("review_date", (d == null) ? null : new DfTime(DFCNiceDate.format(d), "yyyy/mm/dd hh:mi:ss"));

            String from = "not specified";

            if (currentVal != null)
            {
                from = DateOps.getStandardUIDate(currentVal);
            }

            String to = "not specified";

            if (d != null)
            {
                to = DateOps.getStandardUIDate(d);
            }

            this.eventLogDescription = this.eventLogDescription + "Review Date updated from " + from + " to " + to
                    + ". ";
        }
    }

    // dates - end

    public synchronized boolean getDoLtRequestFlag() throws DfException
    {
        return this.document.getBoolean("do_lt_request_flag");
    }

    public synchronized void setDoLtRequestFlag(boolean s) throws DfException
    {
        this.document.setBoolean("do_lt_request_flag", s);
    }

    // validate audiences versus new disclosure level
    @Override
    public synchronized void setDisclosureLevel(String s) throws ValidationException,
        DmRepositoryException, DfException
    {
        if (!StringOps.compareStrings(s, this.getDisclosureLevel()))
        {
            if (this.getAudiences() != null && this.getAudiences().length > 0)
            {
                try
                {
                    ((CDocumentValidator) this.validator).validateAudiences(this.session, this.getAudiences(),
                            this.getCmgId(), s);
                }
                catch (ValidationException e)
                {
                    throw new ValidationException("Disclosure level <" + s
                            + "> is not valid for the current audiences of this document.");
                }
            }

            super.setDisclosureLevel(s);
        }
    }

    public synchronized void setFutureDisclosureLevel(String s) throws DfException, ValidationException,
        DmRepositoryException
    {
        String currentVal = this.getFutureDisclosureLevel();

        if (!StringOps.compareStrings(s, currentVal))
        {
            // the DL can't be changed on this version
            if (!this.getCanUpdateDL())
            {
                throw new DmRepositoryException("Future Disclosure Level can't be changed on this FINAL version of the document");
            }

            ((CDocumentValidator) this.validator).validateDisclosureLevel(this.session, s);

            this.document.setString("future_disclosure_level", s);

            String from = "not specified";
            String to = "not specified";

            if (currentVal != null && currentVal.length() > 0)
            {
                from = currentVal;
            }

            if (s != null && s.length() > 0)
            {
                to = s;
            }

            this.eventLogDescription = this.eventLogDescription + "Future Disclosure Level updated from " + from
                    + " to " + to + ". ";

            if (this.getLifecycleState().equals("FINAL"))
            {
                this.notifyPropertiesChange = true;
            }
        }
    }

    public synchronized Date getFutureDisclosureDate() throws DfException
    {
        return this.document.getTime("future_disclosure_date").getDate();
    }

    public synchronized void setFutureDisclosureDate(Date d) throws DfException, DmRepositoryException
    {
        Date currentVal = this.getFutureDisclosureDate();

        if (DateOps.compareDates(currentVal, d, false) != 0)
        {
            this.document.setTime("future_disclosure_date", (d == null) ? null : new DfTime(DFCNiceDate.format(d),
                    "yyyy/mm/dd hh:mi:ss"));
            this.eventLogDescription = this.eventLogDescription + "Future Disclosure Date updated. ";
        }
    }

    // only current IR documents without a performer user can be moved
    // to the personal inbox of a member of the task performer group
    public synchronized boolean getCanMoveToPersonalInbox() throws DfException, DmRepositoryException
    {
        boolean canMoveToPersonalInbox = false;

        if ("IR".equals(this.getLifecycleState()) && this.getIsCurrent())
        {
            String currentPerf = this.getCurrentPerformerUser();

            if (currentPerf != null && currentPerf.length() > 0 && !currentPerf.equals("   "))
            {
                SessionLog.log("Document " + this.getObjectName()
                        + " already has a performer user and therefore cannot be moved to personal inbox of "
                        + this.session.getLoginUserName(), 2, this.session, this.getClass().getName());

                return false;
            }

            canMoveToPersonalInbox = DocbaseUtils.isUserInGroup(this.session, this.getWfTaskPerformerGroup(0));

            if (canMoveToPersonalInbox)
            {
                canMoveToPersonalInbox = !ConcentraUtils.isTieUser(this.session, this.session.getLoginUserName())
                        && !("auto_loader".equals(this.session.getLoginUserName()));

                if (!canMoveToPersonalInbox)
                {
                    SessionLog.log("Document " + this.getObjectName() + " cannot be moved to personal inbox of "
                            + this.session.getLoginUserName() + " as he is a tie_user or an auto_loader user.", 2,
                            this.session, this.getClass().getName());
                }
            }
            else
            {
                SessionLog.log("Document " + this.getObjectName() + " cannot be moved to personal inbox of "
                        + this.session.getLoginUserName() + " as it is not in the group inbox of this user.", 2,
                        this.session, this.getClass().getName());
            }

            return canMoveToPersonalInbox;
        }

        SessionLog.log("Document " + this.getObjectName()
                + " is not IR and therefore cannot be moved to personal inbox of " + this.session.getLoginUserName(),
                2, this.session, this.getClass().getName());

        return false;
    }

    // publication priority - start
    public synchronized String getPublicationPriority() throws DfException
    {
        return this.document.getString("publication_priority");
    }

    public synchronized void setPublicationPriority(String s) throws DfException, ValidationException
    {
        String currentVal = this.getPublicationPriority();

        if (!StringOps.compareStrings(currentVal, s))
        {
            ((CDocumentValidator) this.validator).validatePublicationPriority(this.session, s);

            this.document.setString("publication_priority", s);
            this.eventLogDescription = this.eventLogDescription + "Publication priority updated from " + currentVal
                    + " to " + s + ". ";
        }
    }

    // publication priority - end

    // publication destinations - start
    public synchronized String[] getPublicationDestinations() throws DfException
    {
        return DocbaseUtils.getAllRepeatingStrings(this.document, "publication_destinations");
    }

    public synchronized void setPublicationDestinations(String[] sa) throws DfException, ValidationException
    {
        String[] currentVal = this.getPublicationDestinations();

        if (!StringOps.compareArray(currentVal, sa))
        {
            ((CDocumentValidator) this.validator).validatePublicationDestinations(this.session, sa);

            DocbaseUtils.setRepeatingString(this.document, "publication_destinations", sa);

            String from = "not specified";
            String to = "not specified";

            if (currentVal != null && currentVal.length > 0)
            {
                from = StringOps.stringArrayToString(currentVal, ", ");
            }

            if (sa != null && sa.length > 0)
            {
                to = StringOps.stringArrayToString(sa, ", ");
            }

            this.eventLogDescription = this.eventLogDescription + "Publication Destinations updated from " + from
                    + " to " + to + ". ";

            if (this.getLifecycleState().equals("FINAL"))
            {
                this.notifyPropertiesChange = true;
            }

        }
    }

    // publication destinations - end

    public synchronized boolean getArchivedFlag() throws DfException
    {
        return this.document.getBoolean("archived_flag");
    }

    public synchronized void setArchivedFlag(boolean pArchivedFlag, String userComment) throws ValidationException,
        DmRepositoryException, DfException
    {

        if (pArchivedFlag)
        {
            this.setArchivedFlag(pArchivedFlag, "UIDOCARCHD", userComment);
        }
        else
        {
            this.setArchivedFlag(pArchivedFlag, "UIDOCUNARCHD", userComment);
        }
    }

    public synchronized void setArchivedFlag(boolean pArchivedFlag, String eventName, String userComment)
            throws ValidationException, DmRepositoryException, DfException
    {
        if (this.getArchivedFlag() == pArchivedFlag || !this.canSetArchivedFlag(pArchivedFlag))
        {
            return;
        }

        this.document.setBoolean("archived_flag", pArchivedFlag);
        this.eventLogDescription = this.eventLogDescription + "Archived Flag updated. ";
        this.notifyPropertiesChange = true;

        if (pArchivedFlag)
        {
            // abort any LT requests from this user for the archived document
            ConcentraUtils.abortLtRequestsFromMe(this.session, this.getObjectId(), this.getChronicleId(),
                    this.getObjectName(), true);
        }

        this.notifyLtPropertiesChanged();
        this.setLifecycleStateUpdateDate(new Date());
        this.setLifecycleStateUpdateUser(this.session.getLoginUserName());
        this.save();

        if (pArchivedFlag)
        {
            SessionLog.log("Document " + this.getObjectName() + " with ID <" + this.objectId + "> has neen archived.",
                    1, this.session, this.getClass().getName());

            EventLog.insert(this.session, this.getChronicleId(), this.objectId, this.getObjectName(), this
                    .getImplicitVersionLabel(), eventName, "Document archived", userComment, null);
        }
        else
        {
            SessionLog.log("Document " + this.getObjectName() + " with ID <" + this.objectId
                    + "> has neen unarchived.", 1, this.session, this.getClass().getName());

            EventLog.insert(this.session, this.getChronicleId(), this.objectId, this.getObjectName(), this
                    .getImplicitVersionLabel(), eventName, "Document unarchived", userComment, null);
        }
    }

    // Document State Management - start
    public synchronized boolean getActiveFlag() throws DfException
    {
        return ((CDocumentCollection) this.collectionObject).isActive();
    }

    private boolean isUserInDSMGroup() throws DmRepositoryException, DfException
    {
        return DocbaseUtils.isUserInGroup(this.session, this.cmgBean.getStateManagementGroup(),
                this.knownGroupsUserBelongsTo, this.knownGroupsUserDoesNotBelongTo);
    }

    public synchronized void setActiveFlag(boolean isActive, String eventName, String eventDescription)
            throws DfException, DmRepositoryException
    {
        // filter out using DSM Supported Object Types
        if (!this.isDSMSupportedType())
        {
            SessionLog.log("Failed to change the state of active flag as DSM is not supported for this object type",
                    1, this.session, this.getClass().getName());

            throw new DmRepositoryException(
                    "Failed to change the state of active flag as DSM is not supported for this object type");
        }

        // check if the user is a member of Document State Management Group
        if (this.isUserInDSMGroup())
        {
            // the active flag is held by the collection object
            CDocumentCollection tmpCol = (CDocumentCollection) this.collectionObject;

            // update only if the requested value differs from the existing one
            if (tmpCol.isActive() != isActive)
            {
                tmpCol.collectionObject.setBoolean("active_flag", isActive);
                this.eventLogDescription = this.eventLogDescription + "Active Flag updated. ";
                this.notifyPropertiesChange = true;
                this.notifyLtPropertiesChanged();
                this.setPropertyUpdateDate(new Date());
                this.setPropertyUpdateUser(this.session.getLoginUserName());
                this.save();

                SessionLog.log("The Activate_flag changed for the collection of the document " + this.getObjectName()
                        + " with ID <" + this.objectId + "> to " + isActive, 1, this.session,
                        this.getClass().getName());

                this.notifyFinalInstances(false, "The Activate_flag changed for the collection changed to " + isActive,
                        eventName);

                EventLog.insert(this.session, this.getChronicleId(), this.objectId, this.getObjectName(), this
                        .getImplicitVersionLabel(), "COLPROPRTUPD", "Activate Flag changed to " + isActive,
                        "Document State Changed", null);
            }
        }
        else
        {
            SessionLog
                    .log(
                            "Failed to change the state of active flag as the user is not a member of Document State Management Group",
                            1, this.session, this.getClass().getName());

            throw new DmRepositoryException(
                    "Failed to change the state of active flag as the user is not a member of Document State Management Group");
        }
    }

    public boolean canModifyInactiveDocuments() throws DfException, DmRepositoryException
    {
        return this.getActiveFlag() ? true : this.isUserInDSMGroup();
    }

    @Override
    public synchronized boolean getCanCheckin() throws DfException, DmRepositoryException
    {
        return super.getCanCheckin() && this.canModifyInactiveDocuments();
    }

    @Override
    public synchronized boolean getCanCheckout() throws DfException, DmRepositoryException
    {
        return super.getCanCheckout() && this.canModifyInactiveDocuments();
    }

    @Override
    public synchronized boolean getCanEditOriginalProperties() throws DfException, DmRepositoryException
    {
        return super.getCanEditOriginalProperties() && this.canModifyInactiveDocuments();
    }

    @Override
    public synchronized boolean getCanEditComponents() throws DfException, DmRepositoryException
    {
        return super.getCanEditComponents() && this.canModifyInactiveDocuments();
    }

    @Override
    public synchronized boolean getCanSwitchComponents() throws DfException, DmRepositoryException
    {
        return super.getCanSwitchComponents() && this.canModifyInactiveDocuments();
    }

    @Override
    public synchronized boolean getCanImportFile() throws DfException, DmRepositoryException
    {
        return super.getCanImportFile() && this.canModifyInactiveDocuments();
    }
}
