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
 * This class creates the ARC Metadata object which includes ARC version label, publication dates, and processing date.
 * It leverages the Concentra Doc Base by passing the docbase Content Types to the ARC Server.
 */
public class ArcCFMPubTrace {

	/** Protocol for ARC ewms URL */
	private static final String HTTP = "http://";
	/** Key for ARC server path in properties file */
	private static final String ARC_SERVER = "ARC_SERVER";
	/** Common ARC server context path */
	private static final String ARC_APP_PREFIX = "/ewfrf/wc/";
	/** ARC Version label XPATH expression */
	private static final String VERSION_LABEL_XPATH =
		"/page/page_content/row/col1/block/dataset/content/contentInfo/version_label/text/value/text()";
	/** ARC Property update date XPATH expression */
	private static final String PROPERTY_UPDATE_DATE_XPATH =
		"/page/page_content/row/col1/block/dataset/content/contentInfo/property_update_date/text/value/text()";
	/** ARC Content update date XPATH expression */
	private static final String CONTENT_UPDATE_DATE_XPATH =
		"/page/page_content/row/col1/block/dataset/content/contentInfo/content_update_date/text/value/text()";
	/** ARC Process date (file date) XPATH expression */
	private static final String FILE_DATE_XPATH =
		"/page/page_content/row/col1/block/dataset/content/contentInfo/file_date/text/value/text()";


	/** 
	 * Hash set of valid Support Site Content Model primary object types.
	 */
	private static final HashSet<String> VALID_CONTENT_TYPES = new HashSet<String>() {
		private static final long serialVersionUID = 421788041980154810L;
		{
			add("doc");
			add("alert");
			add("manual");
			add("acProject");
			add("item");
		}
	};
			
	/**
	 * Passed to every log call. It is null when the default constructor is used.
	 */
	private ConcentraSession cSession = null;
	
	/** Name of primary ARC object */
	private String objectName;
	/** ARC Content Type of primary object */
	private String contentType;
	/** ARC Content model type used to create ARC Metadata (XML) URL */
	private String contentModelType;
	/** ARC Version label of content */
	private String versionLabel;
	/** [From ARC] Property update date (or date of latest event to property of primary object) */
	private Date propertyUpdateDate;
	/** [From ARC] Content update date (or date of latest event to attached content of primary object) */
	private Date contentUpdateDate;
	/** [From ARC] Processing date registered by ARC */
	private Date processDate;
	
	/**
	 * Default constructor
	 * NOTE: Call findArcMetadata() and then getters for elements to be reported.
	 */
    public ArcCFMPubTrace()
    {
		super();
    }
    
    /**
     * Explicit value constructor
     * @param session ConcentraSession to access Docbase
     * @param objectName primary object name being searched in ARC
     * @param contentType Concentra content type of primary object
     */
    public ArcCFMPubTrace(ConcentraSession session, String objectName, String contentType) {
    	super();
    	this.cSession = session;
    	this.objectName = objectName;
    	this.contentType = contentType;
    }
    
    /**
     * Gets ARC Version Label
     * @return String Version label
     */
    public String getVersionLabel() {
		return versionLabel;
	}

	/**
	 * Gets ARC Last Property Update Date
	 * @return Date Last time a property change event occurred for the object being searched, or return null
	 */
	public Date getPropertyUpdateDate() {
		return propertyUpdateDate;
	}
    
	/**
	 * Gets ARC Last Content Update Date
	 * @return Date Last time a content change event occurred for the object being searched, or return null
	 */
	public Date getContentUpdateDate() {
		return contentUpdateDate;
	}

	/**
	 * Gets ARC Processing Date
	 * @return Date set by the ARC process
	 */
	public Date getProcessDate() {
		return processDate;
	}

	/**
	 * Finds ARC Metadata for specified object and sets class properties with data returned.
	 * @param objectName Name of primary object for which to find ARC data
	 * @param contentType Content Type for which to find ARC data
	 */
	public void findArcMetadata(String objectName, String contentType) {
		
		// These overwrite any values given to the constructor, so each call describes one object.
		// Fields that are not found keep their earlier values.
		this.objectName = objectName;
		this.contentType = contentType;
		
		String uri = getArcMetadataURI();
		
		if (uri != null && uri.length() > 0)
			parseArcMetadata(uri);
		
	}

	/**
	 * Builds the ARC metadata URI for the current object name and content type.
	 * @return String URI of the ARC metadata, or null if it cannot be built
	 */
	
	private String getArcMetadataURI() 
	{
        // This is always "not-alert", so c_support_doc always maps to "doc" and never to "alert".
        String documentType = "not-alert";			//Used to eliminate ARC Alert docs from matching

        if (objectName==null || objectName.length() == 0) {
			SessionLog.log("APP ERROR: objectName is null or empty in getArcMetadataURI()", -2, cSession, this.getClass().getName());
			return null;
        }
            
        if (contentType==null || contentType.length() == 0) {
			SessionLog.log("APP ERROR: contentType is null or empty in getArcMetadataURI()", -2, cSession, this.getClass().getName());
			return null;
        }

        // The lowercased name is written back to the field, so it is also what later calls and
        // toString see.
        objectName = objectName.toLowerCase();
             
        // Attempt to acquire ARC content model type.
        contentModelType = getContentModelType(contentType, documentType);
        
        if (contentModelType==null) {
			SessionLog.log("APP_ERROR: ARC Model Content Type is null in getArcMetadataURI()", -2, cSession, this.getClass().getName());
			return null;
		}
		else {
			SessionLog.log("INFO: ARC Model Content Type: " + contentModelType, 2, cSession, this.getClass().getName());
		}
		
        // Log content model types outside the known set
		if (!VALID_CONTENT_TYPES.contains(contentModelType)) 
			SessionLog.log("INFO: ARC Model Content Type is not valid: " + contentModelType, 2, cSession, this.getClass().getName());

		// Get ARC WebServer Path
		String arcServer = CFMPubTraceUtils.getPropertyValue(ARC_SERVER);
        if (arcServer==null) {
			SessionLog.log("APP ERROR: Cannot Find ARC Server Path in getArcMetadataURI()", -2, cSession, this.getClass().getName());
			return null;
        }
        else
        	SessionLog.log("INFO: ARC server Name:  " + arcServer, 2, cSession, this.getClass().getName());

		// grab apparent path to XML on ARC server for primary object (typically content) 
        String uri = new StringBuilder()
			.append(HTTP).append(arcServer).append(ARC_APP_PREFIX)
			.append("contentKiosk?lc=en&cc=us&style=null&type=").append(contentModelType)
			.append("&docname=").append(objectName)
			.toString();
		
        if (uri==null) {
			SessionLog.log("APP ERROR: Cannot Find ARC URI Path for metadata in getArcMetadataURI()", -2, cSession, this.getClass().getName());
        }
        else {
			SessionLog.log("INFO: URI for ARC Data(XML) " + uri, 2, cSession, this.getClass().getName());
        }

        return uri;
	}

	/**
	 * Parses all ARC meta-data from valid XML
	 * and initializes all object properties.
	 * @param path ARC URI Path in which to find ARC metadata		
	 */
	private void parseArcMetadata(String path) {

		// If the document cannot be fetched or parsed, no field is updated. Each XPath failure
		// below only leaves its own field untouched.
		try {
			Document doc = XpathUtils.getDoc(path);
			
			try {
				versionLabel = XpathUtils.getSingleResult(doc, VERSION_LABEL_XPATH);
				SessionLog.log("INFO: ARC Version Label: " + versionLabel, 2, cSession, this.getClass().getName());
			} catch (XPathExpressionException e) {
				SessionLog.log("APP ERROR: Cannot Find ARC Version Label - " + e.getMessage(), -2, cSession, this.getClass().getName());
				e.printStackTrace();		
			}

			try {
				String result = XpathUtils.getSingleResult(doc, PROPERTY_UPDATE_DATE_XPATH);
				SessionLog.log("INFO: ARC Property Update Date: "  + result, 2, cSession, this.getClass().getName());
				try {
					// On a parse failure, propertyUpdateDate keeps its previous value, which is
					// null on first use.
					propertyUpdateDate = CFMPubTraceUtils.JAVA_DATE_FORMAT_XML.parse(result);
				} catch (ParseException e) {
					SessionLog.log("APP ERROR: Cannot Parse ARC Property Update Date - " + e.getMessage(), -2, cSession, this.getClass().getName());
					e.printStackTrace();
				}
			} catch (XPathExpressionException e) {
				SessionLog.log("APP ERROR: Cannot Find ARC Property Update Date - " + e.getMessage(), -2, cSession, this.getClass().getName());
				e.printStackTrace();		
			}
			
			try {
				String result = XpathUtils.getSingleResult(doc, CONTENT_UPDATE_DATE_XPATH);
				SessionLog.log("INFO: ARC Content Update Date: "  + result, 2, cSession, this.getClass().getName());
				try {
					contentUpdateDate = CFMPubTraceUtils.JAVA_DATE_FORMAT_XML.parse(result);
				} catch (ParseException e) {
					SessionLog.log("APP ERROR: Cannot Parse ARC Content Update Date - " + e.getMessage(), -2, cSession, this.getClass().getName());
					e.printStackTrace();
				}
			} 
			catch (XPathExpressionException e) {
				SessionLog.log("APP ERROR: Cannot Find ARC Content Update Date - " + e.getMessage(), -2, cSession, this.getClass().getName());
				e.printStackTrace();		
			}
			
			try {
				String result = XpathUtils.getSingleResult(doc, FILE_DATE_XPATH);
				SessionLog.log("INFO: ARC Process Date: "  + result, 2, cSession, this.getClass().getName());
				// No timezone offset is applied to the ARC timestamp
				long offset = 3600000L * 0;
				processDate = CFMPubTraceUtils.convertTimestampToDate(result, offset);
			}
			catch (XPathExpressionException e) {
				// processDate will be null
				SessionLog.log("APP ERROR: Cannot Find ARC Processing Date (File Date) - " + e.getMessage(), -2, cSession, this.getClass().getName());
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
		
		// contentModelType is non-null here, because this method runs only after getArcMetadataURI
		// has built a URI. acProject objects take both update dates from the process date.
		if (contentModelType.equals("acProject") && processDate != null) {
			contentUpdateDate = processDate;
			propertyUpdateDate = processDate;
		}		

	}
	
    /**
     * Maps the docbase content type to the ARC Content Model type.
     *
     * @param docbaseContentType docbase content type of the primary object
     * @param documentType document type, "Alert" selects the alert model for support docs
     * @return ARC Content Model type, or null if the content type is empty or not mapped
     */
	private String getContentModelType(String docbaseContentType, String documentType) 
	{
		String contentModelType = null;
		
		// Returns null for empty input and for any type not listed below. getArcMetadataURI then
		// builds no URI.
		if (docbaseContentType==null || docbaseContentType.length() < 1) {
			SessionLog.log("APP ERROR: null or empty docbaseContentType passed to getContentModelType()", -2, cSession, this.getClass().getName());
			return null;
		}

		// ASSERT: docbaseContentType contains data
		
		if ( docbaseContentType.equals("c_support_doc") ) {
			// Only the exact string "Alert" selects the alert model. The comparison is
			// case-sensitive.
			if (documentType!= null && documentType.equals("Alert") ) {
				contentModelType = "alert";
			}
			else {
				contentModelType = "doc";
			}
		}
		else if (docbaseContentType.equals("c_manual_doc") ) {
			contentModelType = "manual";
		}
		else if (docbaseContentType.equals("c_hho_marketing_doc") ) {
			contentModelType = "acProject";
		}
		else if (docbaseContentType.equals("sw_item") ) {
			contentModelType = "item";
		}
		
		return contentModelType;
	}

    @Override
    public String toString() {
    	
		// The header reads "ArcProcessingElement", not the class name. Null fields print as
		// "null".
		return new StringBuilder()
			.append("ArcProcessingElement")
			.append("\n - versionLabel: ").append(versionLabel)
			.append("\n - contentUpdateDate: ").append(contentUpdateDate)
			.append("\n - propertyUpdateDate: ").append(propertyUpdateDate)
			.append("\n - processDate: ").append(processDate)
			.append("\n\n")
			.toString();
    }

}
