package com.hp.cks.concentra.core.content;

/**
 * Plain holder for one content list row. Every accessor is synchronized on the instance, so a
 * single get or set is atomic, but a sequence of calls (for example, reading two related flags) is
 * not. Hold the item's lock across such a sequence if it must be consistent.
 */
public class ContentListItem
{
    /**
     * Reference fields start as null unless given another initial value, so callers must handle
     * null from getters on a fresh item.
     */
    private String objectId              = null;
    private String directParentId        = null;
    /**
     * These four text fields start as "" rather than null. A fresh item returns empty strings for
     * them, but the setters store null as given.
     */
    private String fullTitle             = "";
    private String shortTitle            = "";
    private String description           = "";
    private String setFilePath           = "";
    private String objectName            = null;
    private String objectFormat          = null;
    /**
     * The size is kept as text, exactly as it was set. Nothing here parses or checks it, so it
     * cannot be used in arithmetic without conversion.
     */
    private String objectSize            = null;
    private String folderId              = null;
    private String relativePath          = null;
    /**
     * Primitive fields default to 0 or false. An unset value therefore cannot be told apart from
     * an explicit 0 or false.
     */
    private int userPermit               = 0;
    private int vDocDepth                = 0;
    private String objectType            = null;
    private String versionType           = null;
    private String versionLabel          = null;
    private String logEntry              = null;
    /**
     * The check-in, check-out and author flags are independent. No setter changes or validates
     * another flag, so keeping them consistent is the caller's job.
     */
    private boolean canCheckOut          = false;
    private boolean canCheckIn           = false;
    private String displayFormat         = null;
    private boolean canAddContentAuthor  = false;
    private boolean isUserAuthor         = false;
    /**
     * The current flag and its default are stored separately. Setting one never changes the other,
     * so resetting to the default must copy it explicitly.
     */
    private boolean doLtRequestFlag      = false;
    private boolean defaultDoLtRequestFlag = false;
    /**
     * Plain boolean with no link to any count held here. Whoever fills the item sets it.
     */
    private boolean hasMultipleInstances = false;
    

    /**
     * applied object id.
     *
     * @return the applied object id
     */
    public synchronized String getObjectId () 
    {
        return objectId;
    }

    /**
     * applies object id.
     *
     * @param value the new applies object id
     */
    public synchronized void setObjectId (String value) 
    {
        this.objectId = value;
    }

    /**
     * applied direct parent id.
     *
     * @return the applied direct parent id
     */
    public synchronized String getDirectParentId () 
    {
        return directParentId;
    }

    /**
     * applies direct parent id.
     *
     * @param value the new applies direct parent id
     */
    public synchronized void setDirectParentId (String value) 
    {
        this.directParentId = value;
    }

    /**
     * applied full title.
     *
     * @return the applied full title
     */
    public synchronized String getFullTitle () 
    {
        return fullTitle;
    }

    /**
     * applies full title.
     *
     * @param value the new applies full title
     */
    public synchronized void setFullTitle (String value) 
    {
        this.fullTitle = value;
    }

    /**
     * applied short title.
     *
     * @return the applied short title
     */
    public synchronized String getShortTitle () 
    {
        return shortTitle;
    }

    /**
     * applies short title.
     *
     * @param value the new applies short title
     */
    public synchronized void setShortTitle (String value) 
    {
        this.shortTitle = value;
    }

    /**
     * applied description.
     *
     * @return the applied description
     */
    public synchronized String getDescription () 
    {
        return description;
    }

    /**
     * applies description.
     *
     * @param value the new applies description
     */
    public synchronized void setDescription (String value) 
    {
        this.description = value;
    }

    /**
     * gets set file path.
     *
     * @return the set file path
     */
    public synchronized String getSetFilePath () 
    {
        return setFilePath;
    }

    /**
     * sets set file path.
     *
     * @param value the new sets the set file path
     */
    public synchronized void setSetFilePath (String value) 
    {
        this.setFilePath = value;
    }

    /**
     * gets object name.
     *
     * @return the object name
     */
    public synchronized String getObjectName () 
    {
        return objectName;
    }

    /**
     * sets object name.
     *
     * @param value the new sets the object name
     */
    public synchronized void setObjectName (String value) 
    {
        this.objectName = value;
    }

    /**
     * applied object size.
     *
     * @return the applied object size
     */
    public synchronized String getObjectSize () 
    {
        return objectSize;
    }
    
    /**
     * applies object size.
     *
     * @param value the new applies object size
     */
    public synchronized void setObjectSize (String value) 
    {
        this.objectSize = value;
    }

    /**
     * applied folder id.
     *
     * @return the applied folder id
     */
    public synchronized String getFolderId () 
    {
        return folderId;
    }

    /**
     * applies folder id.
     *
     * @param value the new applies folder id
     */
    public synchronized void setFolderId (String value) 
    {
        this.folderId = value;
    }

    /**
     * applied object format.
     *
     * @return the applied object format
     */
    public synchronized String getObjectFormat () 
    {
        return objectFormat;
    }

    /**
     * applies object format.
     *
     * @param value the new applies object format
     */
    public synchronized void setObjectFormat (String value) 
    {
        this.objectFormat = value;
    }

    /**
     * applied relative path.
     *
     * @return the applied relative path
     */
    public synchronized String getRelativePath () 
    {
        return relativePath;
    }

    /**
     * applies relative path.
     *
     * @param value the new applies relative path
     */
    public synchronized void setRelativePath (String value) 
    {
        this.relativePath = value;
    }

    /**
     * applied object type.
     *
     * @return the applied object type
     */
    public synchronized String getObjectType () 
    {
        return objectType;
    }

    /**
     * applies object type.
     *
     * @param value the new applies object type
     */
    public synchronized void setObjectType (String value) 
    {
        this.objectType = value;
    }

    /**
     * applied user permit.
     *
     * @return the applied user permit
     */
    public synchronized int getUserPermit () 
    {
        return userPermit;
    }

    /**
     * applies user permit.
     *
     * @param value the new applies user permit
     */
    public synchronized void setUserPermit (int value) 
    {
        this.userPermit = value;
    }

    /**
     * applied v doc depth.
     *
     * @return the applied v doc depth
     */
     public synchronized int getVDocDepth () 
    {
        return vDocDepth;
    }

    /**
     * applies v doc depth.
     *
     * @param value the new applies v doc depth
     */
    public synchronized void setVDocDepth (int value) 
    {
        this.vDocDepth = value;
    }

    /**
     * gets display format.
     *
     * @return the display format
     */
    public synchronized String getDisplayFormat () 
    {
        return displayFormat;
    }

    /**
     * sets display format.
     *
     * @param value the new sets the display format
     */
    public synchronized void setDisplayFormat (String value) 
    {
        this.displayFormat = value;
    }


    /**
     * applied can check out.
     *
     * @return the applied can check out
     */
    public synchronized boolean getCanCheckOut () 
    {
        return canCheckOut;
    }

    /**
     * applies can check out.
     *
     * @param value the new applies can check out
     */
    public synchronized void setCanCheckOut (boolean value) 
    {
        this.canCheckOut = value;
    }

    /**
     * applied can check in.
     *
     * @return the applied can check in
     */
    public synchronized boolean getCanCheckIn () 
    {
        return canCheckIn;
    }

    /**
     * applies can check in.
     *
     * @param value the new applies can check in
     */
    public synchronized void setCanCheckIn (boolean value) 
    {
        this.canCheckIn = value;
    }

    /**
     * applied version type.
     *
     * @return the applied version type
     */
    public synchronized String getVersionType () 
    {
        return versionType;
    }

    /**
     * applies version type.
     *
     * @param value the new applies version type
     */
    public synchronized void setVersionType (String value) 
    {
        this.versionType = value;
    }

    /**
     * applied version label.
     *
     * @return the applied version label
     */
    public synchronized String getVersionLabel () 
    {
        return versionLabel;
    }

    /**
     * applies version label.
     *
     * @param value the new applies version label
     */
    public synchronized void setVersionLabel (String value) 
    {
        this.versionLabel = value;
    }
   
    /** 
     * applied log entry.
     *
     * @return the applied log entry
     */
   public synchronized String getLogEntry () 
    {
        return logEntry;
    }

    /**
     * applies log entry.
     *
     * @param value the new applies log entry
     */
    public synchronized void setLogEntry (String value) 
    {
        this.logEntry = value;
    }
   
    /**
     * gets can add content author.
     *
     * @return the can add content author
     */
    public synchronized boolean getCanAddContentAuthor () 
    {
        return canAddContentAuthor;
    }

    /**
     * sets can add content author.
     *
     * @param value the new sets the can add content author
     */
    public synchronized void setCanAddContentAuthor (boolean value) 
    {
        this.canAddContentAuthor = value;
    }

    /**
     * gets checks if is user author.
     *
     * @return the checks if is user author
     */
    public synchronized boolean getIsUserAuthor () 
    {
        return isUserAuthor;
    }

    /**
     * sets checks if is user author.
     *
     * @param value the new sets the checks if is user author
     */
    public synchronized void setIsUserAuthor (boolean value) 
    {
        this.isUserAuthor = value;
    }

    /**
     * applied has multiple instances.
     *
     * @return the applied has multiple instances
     */
    public synchronized boolean getHasMultipleInstances () 
    {
        return hasMultipleInstances;
    }

    /**
     * applies has multiple instances.
     *
     * @param value the new applies has multiple instances
     */
    public synchronized void setHasMultipleInstances (boolean value) 
    {
        this.hasMultipleInstances = value;
    }
    /**
     * gets do lt request flag.
     *
     * @return the do lt request flag
     */
    public synchronized boolean getDoLtRequestFlag ()
      {
            return doLtRequestFlag;
      }
    
    /**
     * sets do lt request flag.
     *
     * @param value the new sets the do lt request flag
     */
    public synchronized void setDoLtRequestFlag (boolean value)
      {
            this.doLtRequestFlag = value;
      }
     
    
    /**
     * gets default do lt request flag.
     *
     * @return the default do lt request flag
     */
    public synchronized boolean getDefaultDoLtRequestFlag ()
      {
            return defaultDoLtRequestFlag;
      }
    
    /**
     * sets default do lt request flag.
     *
     * @param value the new sets the default do lt request flag
     */
    public synchronized void setDefaultDoLtRequestFlag (boolean value)
      {
            this.defaultDoLtRequestFlag = value;
      }
     
    
}
