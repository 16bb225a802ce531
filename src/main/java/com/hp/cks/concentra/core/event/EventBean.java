/*
 * Holds the values of one event-log entry so they can be displayed, with a plain getter and setter
 * for each field. The session time zone given at construction, or replaced later through
 * setTimeZone, is used only when getTimeZoneOffsetEventDate formats eventDate as a day-month-year
 * string.
 */
package com.hp.cks.concentra.core.event;

import com.hp.cks.concentra.utils.DateOps;

import java.util.Date;

public class EventBean 
{
    /**
     * Every string field except timeZone starts as an empty string, so its getter returns ""
     * rather than null until the setter runs; eventDate starts null.
     */
    private String  description        = "";
    private String  userComment        = "";
    private String  userName           = "";
    private String  objectId           = "";
    private String  attachmentId       = "";
    private String  objectVersion      = "";
    private Date    eventDate          = null;
    private String  eventDateTimeZone  = "";
    private String  eventId            = "";
    private String  objectType         = "";
    /**
     * Set by the constructor and replaceable through setTimeZone; it is the only zone
     * getTimeZoneOffsetEventDate formats with.
     */
    private String  timeZone            = null;
    
    public  EventBean (final String userSessionTimeZone)
    {
        timeZone = userSessionTimeZone;
    }
    
    public  String getDescription () 
    {
        return this.description;
    }
    
    public  void   setDescription (final String s) 
    {
        this.description = s;
    }
    
    public  String getUserComment () 
    {
        return this.userComment;
    }
    
    public  void   setUserComment (final String s) 
    {
        this.userComment = s;
    }
    
    public  String getUserName () 
    {
        return this.userName;
    }
    
    public  void   setUserName (final String s) 
    {
        this.userName = s;
    }
    
    public  String getObjectId () 
    {
        return this.objectId;
    }
    
    public  void   setObjectId (final String s) 
    {
        this.objectId = s;
    }
    
    public  String getAttachmentId () 
    {
        return this.attachmentId;
    }
    
    public  void   setAttachmentId (String s) 
    {
        // The empty repository id is stored as no attachment
        if ("0000000000000000".equals(s))
            s = "";
        // Any other value, including null, is stored unchanged; only that exact string is turned
        // into an empty one.
        this.attachmentId = s;
    }
    
    public  String getObjectVersion () 
    {
        return this.objectVersion;
    }
    
    public  void   setObjectVersion (final String s) 
    {
        this.objectVersion = s;
    }
    
    public  Date  getEventDate () 
    {
        return this.eventDate;
    }
    
    public  void  setEventDate (final Date  s) 
    {
        this.eventDate = s;
    }
    
    public  String getEventDateTimeZone () 
    {
        return this.eventDateTimeZone;
    }

    /**
     * Set the event's EventDateTimeZone.
     * 
     * @param s
     */
    public  void   setEventDateTimeZone (final String s) 
    {
        // This value is only stored and returned; getTimeZoneOffsetEventDate formats with
        // timeZone, not with this field.
        this.eventDateTimeZone = s;
    }

    /**
     * Set the TimeZone used to format the event date.
     * 
     * @param s
     */
    public  void   setTimeZone (final String s) 
    {
        this.timeZone = s;
    }

    /**
     * For Display purposes, get the event date formatted in the timezone.
     * 
     * @return
     */
    public  String  getTimeZoneOffsetEventDate () 
    {
        // The result depends on eventDate together with whichever zone timeZone holds at call
        // time, so calling setTimeZone afterwards changes what this returns for the same date.
        return DateOps.formatDateWithTimezone(eventDate, "dd-MMM-yyyy", timeZone);
    }
    
    public  String getEventId () 
    {
        return this.eventId;
    }
    
    public  void    setEventId (final String  s) 
    {
        this.eventId = s;
    }
    
    public  String getObjectType () 
    {
        return this.objectType;
    }
    
    public  void    setObjectType (final String  s) 
    {
        this.objectType = s;
    }
}
