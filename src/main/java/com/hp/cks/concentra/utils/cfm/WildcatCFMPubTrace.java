package com.hp.cks.concentra.utils.cfm;

import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Looks up Wildcat metadata for one asset over HTTP at construction. Checked exceptions from the
 * lookup are logged rather than thrown, and fields whose lookup fails stay null.
 */
public class WildcatCFMPubTrace {
	
	/* Constants */
    // HTTP Path/URI Prefix
    private static final String HTTP = "http://";
    // Property name for Wildcat staging server
    private static final String WILDCAT_STAGING_SERVER = "WILDCAT_STAGING_SERVER";
    // Wildcat EWF RF Application Name
    private static final String WILDCAT_APP_PREFIX = "/ewfrf/wc/";
    // Paths to select values from the XML Document for Wildcat
    private static final String VERSION_LABEL_XPATH = "//version_label/text/text()";
    private static final String PROPERTY_UPDATE_DATE_XPATH = "//property_update_date/text/text()";
    private static final String CONTENT_UPDATE_DATE_XPATH = "//content_update_date/text/text()";
    private static final String FILE_DATE_XPATH = "//file_date/text/text()";

    // the list of valid content model types for Wildcat
    private static final HashSet<String> VALID_CONTENT_TYPES = new HashSet<String>()
    {
      		// Needed because the anonymous HashSet subclass is serializable.
      		private static final long serialVersionUID = 5607045940842261028L;

      		{
      			// Membership is only logged in getWildcatMetadataURI, so an unlisted model type
      			// still gets a URI.
      			add("doc");
      			add("alert");
      			add("manual");
      			add("acProject");
      			add("item");
      		}
    };
    
	/* Fields */
	private ConcentraSession cSession = null;
	/**
	 * Holds the lowercased name once getWildcatMetadataURI has run.
	 */
	private String objectName;
    private String contentType;
	
	/**
	 * Set by getWildcatMetadataURI and read in parseWildcatMetadata for the acProject override.
	 */
	private String contentModelType;
    
	// found in parseWildcatMetadata method
    private String versionLabel;
    private Date propertyUpdateDate;
    private Date contentUpdateDate;
    private Date processDate;    
    
    /**
     * No lookup runs, and all getters return null until findWildcatMetadata is called.
     */
    public WildcatCFMPubTrace() {}

    /**
	 * Constructor
	 * @param session 		the current session
	 * @param objectName	the object name under validation
	 * @param contentType	the content type for a docbase object
	 */
	public WildcatCFMPubTrace(ConcentraSession session, String objectName, String contentType) {
		this.cSession = session;
		SessionLog.log("INFO: Starting to get Wildcat Metadata", 2, cSession, this.getClass().getName());

		// get the metadata from Wildcat
        findWildcatMetadata(objectName, contentType);
        
        SessionLog.log("INFO: DONE getting Wildcat Metadata", 2, cSession, this.getClass().getName());
	}
	
    /**
      * Get method for Version Label
      * @return 	versionLabel
      */
    public String getVersionLabel() {
    	return versionLabel;
    }

    /**
      * Get method for Property Update Date
      * @return 	propertyUpdateDate
      */
    public Date getPropertyUpdateDate() {
    	return propertyUpdateDate;
    }
    
    /**
      * Get method for Content Update Date
      * @return		contentUpdateDate
      */
    public Date getContentUpdateDate() {
        return contentUpdateDate;
    }
    
    
    /**
      * Get method for Process Date (Time XML Generated) from Wildcat
      * @return 	processDate
      */
    public Date getProcessDate() {
        return processDate;
    }
    
    
    /*
     * The findWildcatMetadata method finds the applicable
     * Wildcat Metadata Content XML Document for the current Asset and 
     * reads the version_label, property_update_date, 
     * content_update_date and file_date (Processing Date)
  	 * 
  	 * @param objectName	the object name under validation
  	 * @param contentType	the content type for a docbase object
     */

    public void findWildcatMetadata(String objectName, String contentType) {
    	// initialization
    	this.objectName = objectName;
		this.contentType = contentType;
		
        // get wildcat uri
    	String uri = getWildcatMetadataURI();
    	// Parsing runs only for a non-empty URI; a null URI means a check already failed and was
    	// logged. Fields from an earlier call are not cleared, so they keep their values when this
    	// call yields no URI or a step fails.
    	if (uri != null && uri.length() > 0){
    		// using the uri, get the document
    		parseWildcatMetadata(uri);
        }
    }
    
    /*
     *  The getWildcatMetadataURI method retrieves the Wildcat
     *  Metadata URI for the Asset
     *  
     *  @return					the uri for the wildcat metadata
     */
    private String getWildcatMetadataURI() {

    	// local variables
		String uri;
		
		// check method parameters
    	// return null and generate error if objectName is null or empty string
		if(objectName == null || objectName.length() == 0){
			SessionLog.log("APP ERROR: objectName is null or empty in getWildcatMetadataURI()", -2, cSession, this.getClass().getName());
			return null;
		}
		
		// return null and generate error if contentType is null or empty string
		if(contentType == null || contentType.length() == 0){
			SessionLog.log("APP ERROR: contentType is null or empty in getWildcatMetadataURI()", -2, cSession, this.getClass().getName());
			return null;
		}

		// lower case the objectName because
        // that is what Wildcat expects
        objectName = objectName.toLowerCase();
        
        // the document type is not looked up, so the non-alert model type is used
        String documentType = "not-alert";
        
        // get the content model type
        contentModelType = getContentModelType(contentType, documentType);
        
        
        // return null and generate error if contentModelType is null
		if(contentModelType == null){
			// Null here means the content type is not one of the mapped Docbase types. Because the
			// document type passed is fixed as not-alert, c_support_doc always maps to doc, never
			// to alert.
			SessionLog.log("APP_ERROR: Wildcat Model Content Type is null in getWildcatMetadataURI()", -2, cSession, this.getClass().getName());
			return null;
		}

		// log Content Model Type
        SessionLog.log("INFO: Wildcat Model Content Type: " + contentModelType, 2, cSession, this.getClass().getName());
        
        // check if in valid content types
        if(!VALID_CONTENT_TYPES.contains(contentModelType)){
        	SessionLog.log("INFO: Wildcat Model Content Type is not valid: " + contentModelType, 2, cSession, this.getClass().getName());
        }
       
        // get the wildcat staging server property value
        String wildcatServer = CFMPubTraceUtils.getPropertyValue(WILDCAT_STAGING_SERVER);
        if (wildcatServer == null) {
			SessionLog.log("APP ERROR: Cannot Find Wildcat Server Path in getWildcatMetadataURI()", -2, cSession, this.getClass().getName());
			return null;
        }

        // log Wildcat Server
        SessionLog.log("INFO: Wildcat server Name:  " + wildcatServer, 2, cSession, this.getClass().getName());
        
        // calculate wildcat uri
        uri = HTTP + wildcatServer + WILDCAT_APP_PREFIX + "contentKiosk?lc=en&cc=us&style=" +
	  		 			 	  "null&type=" + contentModelType +
	  		 			 	  "&docname=" + objectName;
        
        if (uri == null) {
        	SessionLog.log("APP ERROR: Cannot Find Wildcat URI Path for metadata in getWildcatMetadataURI()", -2, cSession, this.getClass().getName());
			return null;
        }	  		 			 	  
        
        // output the calculated uri
        SessionLog.log("INFO: URI for Wildcat Data(XML) " + uri, 2, cSession, this.getClass().getName());
        
        // return the wildcat uri
        return uri;
    }
    
    /*
     * The parseWildcatMetadata method parses the applicable
     * Wildcat Metadata Content XML Document for the current Asset.
     * 
     * After parsing, this method sets the class variables version_label, property_update_date,
     * content_update_date and file_date.
     */
    
    private void parseWildcatMetadata(String path) {
    	
    	// initialize local variables
		String versionLabelPath;
		String propertyUpdateDatePath;
		String contentUpdateDatePath;
		String fileDatePath;
		
		// Document-level parse or I/O failures abandon all four values. Each value below has its
		// own try, so a failed XPath for one does not skip the rest.
		try {
			// get the document
			Document doc = XpathUtils.getDoc(path);
			
			// get the version label
			try {
				versionLabelPath = VERSION_LABEL_XPATH;			// get the version label
				versionLabel = XpathUtils.getSingleResult(doc, versionLabelPath);
				SessionLog.log("INFO: Wildcat Version Label: " + versionLabel, 2, cSession, this.getClass().getName());

			} catch (XPathExpressionException e) {
				SessionLog.log("APP ERROR: Cannot Find Wildcat Version Label - " + e.getMessage(), -2, cSession, this.getClass().getName());
				e.printStackTrace();
			}
			
			// get and then parse the property update date
			try {
				propertyUpdateDatePath = PROPERTY_UPDATE_DATE_XPATH;	// get the property update date
				String result = XpathUtils.getSingleResult(doc, propertyUpdateDatePath);
				SessionLog.log("INFO: Wildcat Property Update Date: " + result, 2, cSession, this.getClass().getName());

				try {
					// A null result only logs, and the field keeps whatever it held before.
					if(result != null)
					{
						// Shared format from CFMPubTraceUtils. Text it cannot parse throws
						// ParseException, which is logged and leaves the field unchanged.
						propertyUpdateDate = CFMPubTraceUtils.JAVA_DATE_FORMAT_XML.parse(result);
					}
					else
					{
						SessionLog.log("APP ERROR: Cannot Parse Wildcat Property Update Date - " + result, -2, cSession, this.getClass().getName());
					}
				}
				catch (ParseException e) {
					SessionLog.log("APP ERROR: Cannot Parse Wildcat Property Update Date - " + e.getMessage(), -2, cSession, this.getClass().getName());
					e.printStackTrace();
				}

			} catch (XPathExpressionException e) {
				SessionLog.log("APP ERROR: Cannot Find Wildcat Property Update Date - " + e.getMessage(), -2, cSession, this.getClass().getName());
				e.printStackTrace();
			}
			
			// get and then parse the content update date
			try {
				contentUpdateDatePath = CONTENT_UPDATE_DATE_XPATH;	// get the content update date
				String result = XpathUtils.getSingleResult(doc, contentUpdateDatePath);
				SessionLog.log("INFO: Wildcat Content Update Date: " + result, 2, cSession, this.getClass().getName());

				try {
					if(result != null)
					{
						contentUpdateDate = CFMPubTraceUtils.JAVA_DATE_FORMAT_XML.parse(result);
					}
					else
					{
						SessionLog.log("APP ERROR: Cannot Parse Wildcat Content Update Date - " + result, -2, cSession, this.getClass().getName());
					}
				}
				catch (ParseException e) {
					SessionLog.log("APP ERROR: Cannot Parse Wildcat Content Update Date - " + e.getMessage(), -2, cSession, this.getClass().getName());
					e.printStackTrace();
				}

			} catch (XPathExpressionException e) {
				SessionLog.log("APP ERROR: Cannot Find Wildcat Content Update Date - " + e.getMessage(), -2, cSession, this.getClass().getName());
				e.printStackTrace();
			}
			
			// get and then convert the file (processing) date
			try {
				fileDatePath = FILE_DATE_XPATH;	// get the processing timestamp from the wildcat
				String result = XpathUtils.getSingleResult(doc, fileDatePath);
				SessionLog.log("INFO: Wildcat Process Date: " + result, 2, cSession, this.getClass().getName());
					
				long offset = 0; // no GMT offset is applied
				// Convert the provided timestamp string to a java.util.Date
				processDate = CFMPubTraceUtils.convertTimestampToDate(result, offset);
				
			} catch (XPathExpressionException e) {
				SessionLog.log("APP ERROR: Cannot Find Wildcat Processing Date (File Date) - " + e.getMessage(), -2, cSession, this.getClass().getName());
				e.printStackTrace();
			}

		} catch (ParserConfigurationException e) {
			SessionLog.log("APP ERROR: " + e.getMessage(), -2, cSession, this.getClass().getName());
			e.printStackTrace();
		} catch (SAXException e) {
			SessionLog.log("APP ERROR: " + e.getMessage(), -2, cSession, this.getClass().getName());
			e.printStackTrace();
		} catch (IOException e) {
			SessionLog.log("APP ERROR: " + e.getMessage(), -2, cSession, this.getClass().getName());
			e.printStackTrace();
		}
		
		// NOTE: if contentModelType is acProject we overwrite the update dates with the Wildcat processDate (FILE_DATE)
		if(contentModelType.equals("acProject") && processDate != null)
		{
			// For acProject, both update dates become the file date and replace the parsed ones,
			// but only when processDate is non-null. contentModelType is non-null here because a
			// URI is built only after it is set.
			contentUpdateDate = processDate;
			propertyUpdateDate = processDate;
		}
    }
    
    /**
     * Get method for content_model_type / Wildcat_Model_Content_Type.
     * Maps the Docbase content type (and, for c_support_doc, the document type)
     * to the Wildcat model content type.
     * 
	 * @param docbaseContentType 	the Docbase content type of the Asset
	 * @param documentType			the Docbase document type of the Asset
     * @return 						contentModelType, or null if unknown
     */
    private String getContentModelType(String docbaseContentType, String documentType) {
    	String contentModelType = null;

    	// Unknown content types fall through and return null, which makes getWildcatMetadataURI
    	// stop without a URI.
    	if (docbaseContentType == null || docbaseContentType.length() < 1) {
			SessionLog.log("APP ERROR: null or empty docbaseContentType passed to getContentModelType()", -2, cSession, this.getClass().getName());
			return null;
    	} else if (docbaseContentType.equals("c_support_doc")) {
    		// The match is case-sensitive, so only exactly "Alert" gives alert. A null document
    		// type gives doc.
    		if (documentType != null && documentType.equals("Alert")) {
    			contentModelType = "alert";
    		} else {
    			contentModelType = "doc";
    		}
    	} else if (docbaseContentType.equals("c_manual_doc")) {
    		contentModelType = "manual";
    	} else if (docbaseContentType.equals("c_hho_marketing_doc")) {
    		// For this model type, parseWildcatMetadata replaces both update dates with the
    		// Wildcat file date.
    		contentModelType = "acProject";
    	} else if (docbaseContentType.equals("sw_item")) {
    		contentModelType = "item";
    	}
    	
    	return contentModelType;
    }

    
	/**
	 * Overrides the toString() method for WildcatProcessingElement Object
	 * 
	 * @return 		String representation of object properties
	 */
	@Override
	public String toString()
	{
		// Null fields print as "null". objectName, contentType and the model type are left out.
		String returnString = "WildcatProcessingElement" +
							  				"\n - versionLabel: " + versionLabel +
							  				"\n - contentUpdateDate: " + contentUpdateDate +
							  				"\n - propertyUpdateDate: " + propertyUpdateDate +
											"\n - processDate: " + processDate +
							  				"\n\n";
		
		return returnString;
	}
}
