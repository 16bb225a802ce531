package com.hp.cks.concentra.utils.cfm;

import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

class BSCCFMPubTrace {

	/*
	 * Static Variables
	 */
	private static final String FILE = "file://///";
	/**
	 * Property key whose configured value is the server part of the file path.
	 */
	private static final String BSC_SERVER = "BSC_SERVER";
	/**
	 * Fixed folder under the server; the mapped document class folder and the file name follow it.
	 */
	private static final String BSC_APP_PREFIX = "/archive/support/";
	private static final String XML = ".xml";

	/**
	 * These expressions are rooted at a document element, so a value placed anywhere other than
	 * directly under that root is not found.
	 */
	private static final String VERSION_LABEL_XPATH = "/document/version_label/text()";
	private static final String PROPERTY_UPDATE_DATE_XPATH = "/document/property_update_date/text()";
	private static final String CONTENT_UPDATE_DATE_XPATH = "/document/content_update_date/text()";

	// These properties represent the type of the data
	private static final HashMap<String, String> contentTypeMap = new HashMap<String, String>() {
		private static final long serialVersionUID = -4811708256557691535L;
		{
			// Only manual and support documents have a BSC folder; any other Concentra type,
			// including c_general_purpose_doc, maps to null and is rejected.
			put("c_manual_doc", "SupportManual");
			put("c_support_doc", "SupportDocument");
		}
	};

	/**
	 * Contains exactly the mapped values, so the check passes only for the two types above.
	 */
	private static final HashSet<String> supportedContentTypes = new HashSet<String>() {
		private static final long serialVersionUID = -6707354729335414645L;
		{
			add("SupportManual");
			add("SupportDocument");
		}
	};

	/*
	 * Instance Variables
	 */
	private ConcentraSession cSession = null;
	/**
	 * Lowercased in place while the path is built, so after a lookup it holds the lowercase name.
	 */
	private String objectName;
	private String contentType;
	/**
	 * The mapped class name, used as the folder under /archive/support/.
	 */
	private String contentModelType;

	/**
	 * These stay null until parseBscMetadata assigns each one, and each is assigned independently
	 * of the others.
	 */
	private String versionLabel = null;
	private Date contentUpdateDate = null;
	private Date propertyUpdateDate = null;

	/**
	 * Leaves every field null, including cSession, which later log calls then receive as null.
	 */
	BSCCFMPubTrace() {
	}

	/**
	 * Constructor that looks up the BSC metadata of an object
	 * 
	 * @param cSession
	 *            ConcentraSession - session used for logging
	 * @param objectName
	 *            String - objectname of the data
	 * @param concentraContentType
	 *            String - the Concentra content type of the data
	 */
	BSCCFMPubTrace(ConcentraSession cSession, String objectName, String concentraContentType) {
		this.cSession = cSession;
		SessionLog.log("INFO: Start to get BSC Metadata", 2, cSession, getClass().getName());
		// The lookup completes inside the constructor, so the values are filled or left null by
		// the time it returns.
		findBSCMetadata(objectName, concentraContentType);
		SessionLog.log("INFO: DONE getting BSC Metadata", 2, cSession, getClass().getName());
	}

	public String getVersionLabel() {
		return versionLabel;
	}

	public Date getContentUpdateDate() {
		return contentUpdateDate;
	}

	public Date getPropertyUpdateDate() {
		return propertyUpdateDate;
	}

	/**
	 * Find BSC Metadata
	 * 
	 * @param objectName
	 * @param contentType
	 */
	public void findBSCMetadata(String objectName, String contentType) {
		// Overwrites the stored input before building the path, so a repeat call looks up the new
		// object; fields the new parse does not assign keep their old values.
		this.objectName = objectName;
		this.contentType = contentType;
		String bscMetadataUrl = getBscMetadataURI();
		// A null path means a check already failed and was logged, so no file is opened.
		if (bscMetadataUrl != null && bscMetadataUrl.length() > 0) {
			parseBscMetadata(bscMetadataUrl);
		}
	}

	/**
	 * Get the URI for BSC Metadata
	 * 
	 * @return the URI, or null if it cannot be built
	 */
	private String getBscMetadataURI() {
		// Checks run in the order name, type, mapped type, server property; the first one that
		// fails logs its reason and returns null.
		if (objectName != null && objectName.length() != 0) {
			if (contentType != null && contentType.length() != 0) {
				contentModelType = contentTypeMap.get(contentType);
				if (!supportedContentTypes.contains(contentModelType)) {
					SessionLog.log("APP ERROR: invalid content type: " + contentModelType + " in getBSCMetadataURI()",
							-2, cSession, getClass().getName());
					return null;
				} else {
					// Find the BSC server
					objectName = objectName.toLowerCase();
					// objectName was lowercased just before this, so the file name is always
					// lowercase even when the Concentra name is not.
					String bscServerPath = CFMPubTraceUtils.getPropertyValue(BSC_SERVER);
					if (bscServerPath == null) {
						SessionLog.log("APP ERROR: Cannot Find BSC Server Path in getBscMetadataURI()", -2, cSession, getClass().getName());
						return null;
					} else {
						SessionLog.log("INFO: BSC server Name:  " + bscServerPath, 2, cSession, getClass().getName());
					}
					// Build the bsc metadata path
					StringBuilder metadataPath = new StringBuilder().append(contentModelType).append("/").append(objectName).append(XML);
					String documentURI = new StringBuilder().append(FILE).append(bscServerPath).append(BSC_APP_PREFIX).append(metadataPath).toString();
					if (documentURI != null) {
						SessionLog.log("INFO: URI for BSC Data(XML) " + documentURI, 2, cSession, getClass().getName());
						return documentURI;
					} else {
						SessionLog.log("APP ERROR: Cannot Find BSC URI Path for metadata in getBscMetadataURI()", -2, cSession, getClass().getName());
						return null;
					}
					
				}
			} else {
				SessionLog.log("APP ERROR: contentType is null or empty in getBscMetadataURI()", -2, cSession, getClass().getName());
				return null;
			}
		} else {
			SessionLog.log("APP ERROR: objectName is null or empty in getBscMetadataURI()", -2, cSession, getClass().getName());
			return null;
		}
	}

	/**
	 * Parse Bsc Metadata
	 */
	private void parseBscMetadata(String bscMetadataUri) {
		try {
			// The file is opened with XpathUtils.getDoc and no client credentials; a parser setup,
			// XML or I/O error here skips all three reads.
			Document bscDoc = XpathUtils.getDoc(bscMetadataUri);
			// Each value is read in its own try, so an XPath failure for one value does not stop
			// the later reads.
			try {
				versionLabel = XpathUtils.getSingleResult(bscDoc, VERSION_LABEL_XPATH);
				SessionLog.log("INFO: BSC Version Label: " + versionLabel, 2, cSession, getClass().getName());
			} catch (XPathExpressionException e) {
				SessionLog.log("APP ERROR: Cannot Find BSC Version Label - " + e.getMessage(), -2, cSession, getClass().getName());
				e.printStackTrace();
			}
			try {
				String propertyUpdateDateString = XpathUtils.getSingleResult(bscDoc, PROPERTY_UPDATE_DATE_XPATH);
				SessionLog.log("INFO: BSC Property Update Date: " + propertyUpdateDateString, 2, cSession, getClass().getName());
				try {
					// The text goes straight to the shared JAVA_DATE_FORMAT_XML; text in another
					// form raises ParseException, which is logged and leaves propertyUpdateDate as
					// it was.
					propertyUpdateDate = CFMPubTraceUtils.JAVA_DATE_FORMAT_XML.parse(propertyUpdateDateString);
				} catch (ParseException e) {
					SessionLog.log("APP ERROR: Cannot Parse BSC Property Update Date - " + e.getMessage(), -2, cSession, getClass().getName());
					e.printStackTrace();
				}
			} catch (XPathExpressionException e) {
				SessionLog.log("APP ERROR: Cannot Find BSC Property Update Date - " + e.getMessage(), -2, cSession, getClass().getName());
				e.printStackTrace();
			}
			try {
				String contentUpdateDateString = XpathUtils.getSingleResult(bscDoc, CONTENT_UPDATE_DATE_XPATH);
				SessionLog.log("INFO: BSC Content Update Date: " + contentUpdateDateString, 2, cSession, getClass().getName());
				try {
					// Same handling as the property date: unparseable text is logged and
					// contentUpdateDate keeps its earlier value.
					contentUpdateDate = CFMPubTraceUtils.JAVA_DATE_FORMAT_XML.parse(contentUpdateDateString);
				} catch (ParseException e) {
					SessionLog.log("APP ERROR: Cannot Parse BSC Content Update Date - " + e.getMessage(), -2, cSession, getClass().getName());
					e.printStackTrace();
				}
			} catch (XPathExpressionException e) {
				SessionLog.log("APP ERROR: Cannot Find BSC Content Update Date - " + e.getMessage(), -2, cSession, getClass().getName());
				e.printStackTrace();
			}
		} catch (ParserConfigurationException e) {
			SessionLog.log("APP ERROR: " + e.getMessage(), -2, cSession, getClass().getName());
			e.printStackTrace();
		} catch (SAXException e) {
			SessionLog.log("APP ERROR: " + e.getMessage(), -2, cSession, getClass().getName());
			e.printStackTrace();
		} catch (IOException e) {
			SessionLog.log("APP ERROR: " + e.getMessage(), -2, cSession, getClass().getName());
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		// The heading says BSCProcessingElement rather than the class name, and the three results
		// are printed as null where a read failed.
		return "BSCProcessingElement\n - versionLabel: " + versionLabel + "\n - contentUpdateDate: " + contentUpdateDate + "\n - propertyUpdateDate: " + propertyUpdateDate
				+ "\n\n";

	}

}
