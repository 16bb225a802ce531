package com.hp.cks.concentra.utils.cfm;

import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;

import java.util.Date;

/**
 * <b>The ConcentraCFMPubTrace is a class that contains the methods to get 
 * data from Concentra for the CFMPubTrace task.</b>
 */
class ConcentraCFMPubTrace {

	/* Fields */
	private ConcentraSession cSession = null;

    /**
     * All fields are set only by the full constructor. After the no-argument constructor every
     * getter returns null.
     */
    private String objectName = null;
    private String title = null;
    private String contentType = null;
    private String documentType = null;
    private String cmg = null;
    private String versionLabel;
    private Date contentUpdateDate;
    private Date propertyUpdateDate;
    private Date mostRecentUpdate;
    
	/**
	 * Constructor
	 */
    ConcentraCFMPubTrace()
    {
    }
    
	/**
	 * Constructor
	 * 
	 * @param session 					the current session
	 * @param objectName 				Valid Object Name
	 * @param title 					Valid Title
	 * @param contentType 				Valid Content Type
	 * @param documentType 				Valid Document Type
	 * @param cmgName 					Valid CMG Name
	 * @param cmgAcronym 				Valid CMG Acronym
	 * @param versionLabel 				Valid Version Label
	 * @param lifecycleStateUpdateDate 	Valid Lifecycle State Update Date
	 * @param contentUpdateDate 		Valid Content Update Date
	 * @param propertyUpdateDate		Valid Property Update Date
	 */
	ConcentraCFMPubTrace(ConcentraSession session, String objectName,
											String title, String contentType, String documentType,
											String cmgName, String cmgAcronym,
											String versionLabel,
											Date lifecycleStateUpdateDate, Date contentUpdateDate,
											Date propertyRefUpdateDate, Date propertyUpdateDate,
											Date collectionRefUpdateDate, Date collectionUpdateDate) {
		// initial data
		this.cSession = session;
        this.objectName = objectName;
        this.title = title;
        this.contentType = contentType;
        this.documentType = documentType;
        // cmg is set only when both name and acronym are non-null. A name Alpha with acronym A
        // gives "Alpha (A)"; otherwise cmg stays null.
        if(cmgName != null && cmgAcronym != null)
        {
        	cmg = cmgName + " (" + cmgAcronym + ")";
        }
        
        this.versionLabel = versionLabel;
        
       	// Stored as given, unlike propertyUpdateDate, which is derived below.
       	this.contentUpdateDate = contentUpdateDate;
       	
		// calculate property update date
		SessionLog.log("INFO: Starting to Calculate Concentra Property Update Date", 2, cSession, this.getClass().getName());
		// The stored property update date is the latest of the four property and collection dates,
		// not the propertyUpdateDate argument itself.
		this.propertyUpdateDate = getPropertyUpdateDate(propertyRefUpdateDate, propertyUpdateDate,
				collectionRefUpdateDate, collectionUpdateDate);
		SessionLog.log("INFO: DONE calculating Concentra Property Update Date", 2, cSession, this.getClass().getName());
		    
        // calculate most recent update
	    SessionLog.log("INFO: Starting to calculate Concentra Most Recent Update", 2, cSession,  this.getClass().getName());
	    // Passes the raw propertyUpdateDate argument rather than the derived field. The derived
	    // value is the latest of dates that are all passed here too, so the result is the same.
	    // With isTouch false, all six dates count.
	    mostRecentUpdate = getMostRecentUpdate(lifecycleStateUpdateDate, contentUpdateDate,
	    										propertyRefUpdateDate, propertyUpdateDate,
	    										collectionRefUpdateDate, collectionUpdateDate, false);
	    SessionLog.log("INFO: DONE calculating Concentra Most Recent Update", 2, cSession, this.getClass().getName());
	   
	}
	
	/**
	 * Get method for Object Name
	 *
	 * @return	 	objectName
	 */
	public String getObjectName() {
		return objectName;
	}
	
	/**
	 * Get method for Title
	 *
	 * @return	 	title
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * Get method for Content Type
	 * 
	 * @return 		contentType
	 */
	public String getContentType() {
		return contentType;
	}
	
	/**
	 * Get method for Document Type
	 * 
	 * @return 		documentType
	 */
	public String getDocumentType() {
		return documentType;
	}
	
	/**
	 * Get method for CMG
	 * 
	 * @return 		cmg
	 */
	public String getCMG() {
		return cmg;
	}
		
    /**
      * Get method for Version Label
      * @return 	versionLabel
      */
    public String getVersionLabel() {
    	return versionLabel;
    }

    /**
      * Get method for Content Update Date
      * @return 	contentUpdateDate
      */
    public Date getContentUpdateDate() {
    	return contentUpdateDate;
    }
    
    /**
      * Get method for Property Update Date
      * @return		propertyUpdateDate
      */
    public Date getPropertyUpdateDate() {
        return propertyUpdateDate;
    }
    
    
    /**
      * Get method for Most Recent Update
      * @return 	mostRecentUpdate
      */
    public Date getMostRecentUpdate() {
        return mostRecentUpdate;
    }
    
  	/**
       * Calculates the Metadata Update Date as the most recent of the
       * given non-null dates, or null if all of them are null.
       * 
       * @param	propertyRefUpdateDate 	A Property Ref Object's Update Date
       * @param 	propertyUpdateDate 		A Property Object's Update Date
       * @param 	collectionRefUpdateDate	A Collection Ref Object's Update Date
       * @param 	collectionUpdateDate 	A Collection Object's Update Date
       */
       private Date getPropertyUpdateDate(Date propertyRefUpdateDate, Date propertyUpdateDate,
       										Date collectionRefUpdateDate, Date collectionUpdateDate) {
        
       	//initialize return Date
        Date returnDate = null;
        
        // Seeds returnDate with the first non-null date, so each compareTo below gets a non-null
        // argument. A null result means all four inputs were null.
        if(propertyRefUpdateDate != null)
        	returnDate = propertyRefUpdateDate;
        else if(propertyUpdateDate != null)
        	returnDate = propertyUpdateDate;
        else if(collectionRefUpdateDate != null)
        	returnDate = collectionRefUpdateDate;
        else if(collectionUpdateDate != null)
        	returnDate = collectionUpdateDate;

        // check if property ref is most recent
        if (propertyRefUpdateDate != null && propertyRefUpdateDate.compareTo(returnDate) > 0) {
           // Strict greater-than keeps the earlier pick on ties. Inputs at times 5, null, 9 and 7
           // seed 5 and end at 9.
           returnDate = propertyRefUpdateDate;
        }
        
        // check if property is most recent
        if (propertyUpdateDate != null && propertyUpdateDate.compareTo(returnDate) > 0) {
           returnDate = propertyUpdateDate;
        }

        // check if collection ref is most recent
        if (collectionRefUpdateDate != null && collectionRefUpdateDate.compareTo(returnDate) > 0) {
        	 returnDate = collectionRefUpdateDate;
        }

        // check if collection is most recent
        if (collectionUpdateDate != null && collectionUpdateDate.compareTo(returnDate) > 0) {
        	 returnDate = collectionUpdateDate;
        }
        		
        // return result
        return returnDate;
    }
    
	/**
      * Calculates the Most Recent Update as the most recent of the given non-null dates.
      * For a touch update, the lifecycle state, content and collection reference
      * update dates are ignored.
      * 
      * @param	lifecycleStateUpdateDate		A State Reference Object's Update Date
      * @param 	contentUpdateDate				A Content Update Date
      * @param	propertyRefUpdateDate 			A Property Reference Object's Update Date
      * @param	propertyUpdateDate 				A Property Object's Update Date
      * @param 	collectionRefUpdateDate			A Collection Reference Object's Update Date
      * @param 	collectionUpdateDate 			A Collection Object's Update Date
      * @param 	isTouch							whether only touch relevant dates are considered
      */
    private Date getMostRecentUpdate(Date lifecycleStateUpdateDate, Date contentUpdateDate,
    									Date propertyRefUpdateDate, Date propertyUpdateDate,
    									Date collectionRefUpdateDate, Date collectionUpdateDate, boolean isTouch)
    {
    	// initialize return Date
        Date returnDate = null;
        
        // Assign the first available update timestamp,
        // according to the following hierarchy
        
        // lifecycle state update date
        if (!isTouch && lifecycleStateUpdateDate != null) {
            // When isTouch is set, the seed chain must skip the same dates as the comparisons
            // below. Otherwise an excluded lifecycle, content or collection reference date could
            // be chosen as the seed and returned.
            returnDate = lifecycleStateUpdateDate;
            // content update date
        } else if (!isTouch && contentUpdateDate != null) {
            returnDate = contentUpdateDate;
            // property reference update date
        } else if (propertyRefUpdateDate != null) {
            returnDate = propertyRefUpdateDate;
            // property update date
        } else if (propertyUpdateDate != null) {
            returnDate = propertyUpdateDate;
            // collection reference update date
        } else if (!isTouch && collectionRefUpdateDate != null) {
            returnDate = collectionRefUpdateDate;
            // collection update date
        } else if (collectionUpdateDate != null) {
            returnDate = collectionUpdateDate;
        }
        
        // check if lifecycle update date is more recent, and if so assign to returnDate
        if (!isTouch && lifecycleStateUpdateDate != null && lifecycleStateUpdateDate.compareTo(returnDate) > 0) {
            returnDate = lifecycleStateUpdateDate;
        }
            
        // check if content update date is more recent, and if so assign to returnDate
        if (!isTouch && contentUpdateDate != null && contentUpdateDate.compareTo(returnDate) > 0) {
            returnDate = contentUpdateDate;
        }
        
        // check if property ref is most recent
        if (propertyRefUpdateDate != null && propertyRefUpdateDate.compareTo(returnDate) > 0) {
           returnDate = propertyRefUpdateDate;
        }
        
        // check if property is most recent
        if (propertyUpdateDate != null && propertyUpdateDate.compareTo(returnDate) > 0) {
           returnDate = propertyUpdateDate;
        }

        // check if collection ref is most recent
        if (!isTouch && collectionRefUpdateDate != null && collectionRefUpdateDate.compareTo(returnDate) > 0) {
        	 returnDate = collectionRefUpdateDate;
        }

        // check if collection is most recent
        if (collectionUpdateDate != null && collectionUpdateDate.compareTo(returnDate) > 0) {
        	 returnDate = collectionUpdateDate;
        }
        
        // return the result
        return returnDate;
    }
    
    // true if the asset's property update date is not older than the most recent touch relevant date
    public boolean checkIfTouchUpdate(Date assetPropertyUpdateDate,
											Date propertyRefUpdateDate, Date propertyUpdateDate,
											Date collectionUpdateDate)
    {
    	// The touch check uses only the property reference, property and collection update dates.
    	// Lifecycle, content and collection reference dates are passed as null and are also
    	// ignored through isTouch.
    	Date compareDate = getMostRecentUpdate(null, null,
												propertyRefUpdateDate, propertyUpdateDate,
												null, collectionUpdateDate, true);
    	
    	// Equal dates count as a touch update. assetPropertyUpdateDate must be non-null, since
    	// compareTo is called on it.
    	if(assetPropertyUpdateDate.compareTo(compareDate) >= 0)
    		return true;
    	else
    		return false;
    
    }
    
	/**
	 * Overrides the toString() method for ConcentraProcessingElement Object
	 * 
	 * @return 		String representation of object properties
	 */
	@Override
	public String toString()
	{
		// Null fields print as "null", and cSession is left out.
		String returnString = "ConcentraProcessingElement" +
																	"\n - objectName: " + objectName +
																	"\n - title: " + title +
																	"\n - contentType: " + contentType +
																	"\n - documentType: " + documentType +
																	"\n - cmg: " + cmg +
																	"\n - versionLabel: " + versionLabel +
																	"\n - contentUpdateDate: " + contentUpdateDate +
																	"\n - propertyUpdateDate: " + propertyUpdateDate +
																	"\n - mostRecentUpdate: " + mostRecentUpdate +
																	"\n\n";
		
		return returnString;
	}

}
