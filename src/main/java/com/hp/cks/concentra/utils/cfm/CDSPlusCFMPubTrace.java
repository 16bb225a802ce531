package com.hp.cks.concentra.utils.cfm;

import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class creates the CDS+ Metadata object: the CDS+ version label, update dates,
 * extraction date, content groups and subscriptions of an object delivered by Concentra.
 * <br/>
 * The metadata is read from
 * <code>&lt;CDSPLUS_SERVER_URL&gt;/metadata?docname=&lt;object name&gt;&amp;contentclass=&lt;content type&gt;</code>:
 * <pre>
 * &lt;document&gt;
 *   &lt;version_label&gt;1.0&lt;/version_label&gt;
 *   &lt;content_update_date&gt;2010-08-12T14:05:00&lt;/content_update_date&gt;
 *   &lt;property_update_date&gt;2010-08-12T14:05:00&lt;/property_update_date&gt;
 *   &lt;extraction_date&gt;2010-08-12T14:20:00&lt;/extraction_date&gt;
 *   &lt;content_groups&gt;&lt;content_group&gt;...&lt;/content_group&gt;...&lt;/content_groups&gt;
 *   &lt;subscriptions&gt;&lt;subscription&gt;wildcat&lt;/subscription&gt;...&lt;/subscriptions&gt;
 * &lt;/document&gt;
 * </pre>
 * Dates are in CFMPubTraceUtils.JAVA_DATE_FORMAT_XML.
 */
public class CDSPlusCFMPubTrace {

	/* Constants */
	// Property name for the CDS+ server URL
	private static final String CDSPLUS_SERVER_URL = "CDSPLUS_SERVER_URL";
	// CDS+ metadata service
	private static final String CDSPLUS_METADATA = "/metadata";
	// Paths to select values from the XML Document for CDS+
	private static final String VERSION_LABEL_XPATH = "//version_label/text()";
	private static final String PROPERTY_UPDATE_DATE_XPATH = "//property_update_date/text()";
	private static final String CONTENT_UPDATE_DATE_XPATH = "//content_update_date/text()";
	private static final String EXTRACTION_DATE_XPATH = "//extraction_date/text()";
	private static final String CONTENT_GROUPS_XPATH = "//content_groups/content_group";
	private static final String SUBSCRIPTIONS_XPATH = "//subscriptions/subscription";

	// CDS+ subscriptions of the publishing systems
	private static final String WILDCAT_SUBSCRIPTION = "wildcat";
	private static final String ARC_SUBSCRIPTION = "arc";
	private static final String ASTRO_SUBSCRIPTION = "astro";
	private static final String BSC_SUBSCRIPTION = "bsc";

	// the subscriptions a Concentra content type can have (the systems its content goes to)
	private static final HashMap<String, String[]> CHECKED_SUBSCRIPTIONS = new HashMap<String, String[]>() {
		private static final long serialVersionUID = 3904722465946375106L;
		{
			put("c_support_doc", new String[] { WILDCAT_SUBSCRIPTION, ARC_SUBSCRIPTION, ASTRO_SUBSCRIPTION, BSC_SUBSCRIPTION });
			put("c_manual_doc", new String[] { WILDCAT_SUBSCRIPTION, ARC_SUBSCRIPTION, ASTRO_SUBSCRIPTION, BSC_SUBSCRIPTION });
			put("c_hho_marketing_doc", new String[] { WILDCAT_SUBSCRIPTION, ARC_SUBSCRIPTION });
			put("c_general_purpose_doc", new String[] { ASTRO_SUBSCRIPTION });
		}
	};

	/* Fields */
	private ConcentraSession cSession = null;
	private String objectName;
	private String contentType;

	// found in parseCDSPlusMetadata method
	private String versionLabel;
	private Date contentUpdateDate;
	private Date propertyUpdateDate;
	private Date extractionDate;
	private Vector<String> contentGroups;
	private Vector<String> subscriptions;

	/**
	 * This leaves every value null, as if CDS+ had returned nothing.
	 */
	public CDSPlusCFMPubTrace() {}

	/**
	 * Constructor
	 * @param session 		the current session
	 * @param objectName	the object name under validation
	 * @param contentType	the content type for a docbase object
	 */
	public CDSPlusCFMPubTrace(ConcentraSession session, String objectName, String contentType) {
		// The lookup runs inside the constructor. Failures are only logged, so callers see them as
		// null values and never as an exception.
		this.cSession = session;
		SessionLog.log("INFO: Starting to get CDS+ Metadata", 2, cSession, this.getClass().getName());

		// get the metadata from CDS+
		findCDSPlusMetadata(objectName, contentType);

		SessionLog.log("INFO: DONE getting CDS+ Metadata", 2, cSession, this.getClass().getName());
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
	 * @return		contentUpdateDate
	 */
	public Date getContentUpdateDate() {
		return contentUpdateDate;
	}

	/**
	 * Get method for Property Update Date
	 * @return 	propertyUpdateDate
	 */
	public Date getPropertyUpdateDate() {
		return propertyUpdateDate;
	}

	/**
	 * Get method for the date CDS+ extracted the object from Concentra
	 * @return 	extractionDate
	 */
	public Date getExtractionDate() {
		return extractionDate;
	}

	/**
	 * Get method for the Content Groups of the object in CDS+
	 * @return 	contentGroups, null if none
	 */
	public Vector<String> getContentGroups() {
		return contentGroups;
	}

	/**
	 * Get method for the CDS+ Subscriptions of the object
	 * @return 	subscriptions, null if none
	 */
	public Vector<String> getSubscriptions() {
		return subscriptions;
	}

	/**
	 * The subscriptions to check for a Concentra content type: those of the
	 * publishing systems its content can go to.
	 * @param contentType	the Concentra content type
	 * @return 				the subscriptions, null if the content type has none known
	 */
	public Vector<String> getCheckedSubscriptions(String contentType) {
		// A null or unknown content type gives null, not an empty Vector.
		String[] checked = (contentType == null) ? null : CHECKED_SUBSCRIPTIONS.get(contentType);
		if (checked == null) {
			return null;
		}
		// A new Vector is built on each call, so callers can change it without touching the shared
		// table.
		Vector<String> result = new Vector<String>();
		for (int i = 0; i < checked.length; i++) {
			result.add(checked[i]);
		}
		return result;
	}

	/**
	 * @return true if the object has a Wildcat subscription in CDS+
	 */
	public boolean checkForWildcatSubscription() {
		return hasSubscription(WILDCAT_SUBSCRIPTION);
	}

	/**
	 * @return true if the object has an ARC subscription in CDS+
	 */
	public boolean checkForArcSubscription() {
		return hasSubscription(ARC_SUBSCRIPTION);
	}

	private boolean hasSubscription(String subscription) {
		// subscriptions is null when nothing was read or the XML listed none.
		if (subscriptions == null) {
			return false;
		}
		for (int i = 0; i < subscriptions.size(); i++) {
			// Case is ignored, so "Wildcat" in the XML also matches.
			if (subscription.equalsIgnoreCase(subscriptions.get(i))) {
				return true;
			}
		}
		return false;
	}

	/*
	 * The findCDSPlusMetadata method finds the CDS+ Metadata XML Document
	 * for the current Asset and reads its values.
	 *
	 * @param objectName	the object name under validation
	 * @param contentType	the content type for a docbase object
	 */
	private void findCDSPlusMetadata(String objectName, String contentType) {
		// Set before the URI is built, because getCDSPlusMetadataURI reads these fields.
		this.objectName = objectName;
		this.contentType = contentType;

		String uri = getCDSPlusMetadataURI();
		// Without a URI nothing is fetched, and every value stays null.
		if (uri != null && uri.length() > 0) {
			parseCDSPlusMetadata(uri);
		}
	}

	/*
	 * The getCDSPlusMetadataURI method builds the CDS+ Metadata URI for the Asset
	 *
	 * @return		the uri for the CDS+ metadata, null if it cannot be built
	 */
	private String getCDSPlusMetadataURI() {
		if (objectName == null || objectName.length() == 0) {
			SessionLog.log("APP ERROR: objectName is null or empty in getCDSPlusMetadataURI()", -2, cSession, this.getClass().getName());
			return null;
		}
		if (contentType == null || contentType.length() == 0) {
			SessionLog.log("APP ERROR: contentType is null or empty in getCDSPlusMetadataURI()", -2, cSession, this.getClass().getName());
			return null;
		}

		String cdsPlusServer = CFMPubTraceUtils.getPropertyValue(CDSPLUS_SERVER_URL);
		if (cdsPlusServer == null) {
			SessionLog.log("APP ERROR: Cannot Find CDS+ Server URL in getCDSPlusMetadataURI()", -2, cSession, this.getClass().getName());
			return null;
		}
		SessionLog.log("INFO: CDS+ server URL:  " + cdsPlusServer, 2, cSession, this.getClass().getName());

		// lower case the objectName like the other publishing systems
		String uri = new StringBuilder().append(cdsPlusServer).append(CDSPLUS_METADATA)
				.append("?docname=").append(objectName.toLowerCase())
				.append("&contentclass=").append(contentType).toString();

		// Example: server <server>, object ABC and type c_support_doc give
		// <server>/metadata?docname=abc&contentclass=c_support_doc.
		SessionLog.log("INFO: URI for CDS+ Data(XML) " + uri, 2, cSession, this.getClass().getName());
		return uri;
	}

	/*
	 * The parseCDSPlusMetadata method parses the CDS+ Metadata XML Document
	 * and sets the class variables.
	 */
	private void parseCDSPlusMetadata(String path) {
		try {
			// One fetch and parse. All the reads below work on this Document.
			Document doc = XpathUtils.getDoc(path);

			try {
				// Each read has its own try, so one missing value does not stop the others.
				versionLabel = XpathUtils.getSingleResult(doc, VERSION_LABEL_XPATH);
				SessionLog.log("INFO: CDS+ Version Label: " + versionLabel, 2, cSession, this.getClass().getName());
			} catch (XPathExpressionException e) {
				SessionLog.log("APP ERROR: Cannot Find CDS+ Version Label - " + e.getMessage(), -2, cSession, this.getClass().getName());
			}

			contentUpdateDate = readDate(doc, CONTENT_UPDATE_DATE_XPATH, "Content Update Date");
			propertyUpdateDate = readDate(doc, PROPERTY_UPDATE_DATE_XPATH, "Property Update Date");
			extractionDate = readDate(doc, EXTRACTION_DATE_XPATH, "Extraction Date");

			try {
				contentGroups = readValues(doc, CONTENT_GROUPS_XPATH);
				SessionLog.log("INFO: CDS+ Content Groups: " + contentGroups, 2, cSession, this.getClass().getName());
				// A failure on the content groups also skips this read, and subscriptions stays
				// null.
				subscriptions = readValues(doc, SUBSCRIPTIONS_XPATH);
				SessionLog.log("INFO: CDS+ Subscriptions: " + subscriptions, 2, cSession, this.getClass().getName());
			} catch (XPathExpressionException e) {
				SessionLog.log("APP ERROR: Cannot Find CDS+ Content Groups or Subscriptions - " + e.getMessage(), -2, cSession, this.getClass().getName());
			}
		} catch (ParserConfigurationException e) {
			// These failures happen before any value is read, so every value stays null.
			SessionLog.log("APP ERROR: " + e.getMessage(), -2, cSession, this.getClass().getName());
		} catch (SAXException e) {
			SessionLog.log("APP ERROR: " + e.getMessage(), -2, cSession, this.getClass().getName());
		} catch (IOException e) {
			SessionLog.log("APP ERROR: " + e.getMessage(), -2, cSession, this.getClass().getName());
		}
	}

	private Date readDate(Document doc, String xpath, String name) {
		try {
			String result = XpathUtils.getSingleResult(doc, xpath);
			SessionLog.log("INFO: CDS+ " + name + ": " + result, 2, cSession, this.getClass().getName());
			// A missing value is logged as an error and gives a null date.
			if (result == null) {
				SessionLog.log("APP ERROR: CDS+ " + name + " is " + result, -2, cSession, this.getClass().getName());
				return null;
			}
			// Trimmed, because the text may have whitespace around the date.
			return CFMPubTraceUtils.JAVA_DATE_FORMAT_XML.parse(result.trim());
		} catch (ParseException e) {
			SessionLog.log("APP ERROR: Cannot Parse CDS+ " + name + " - " + e.getMessage(), -2, cSession, this.getClass().getName());
		} catch (XPathExpressionException e) {
			SessionLog.log("APP ERROR: Cannot Find CDS+ " + name + " - " + e.getMessage(), -2, cSession, this.getClass().getName());
		}
		return null;
	}

	/** the texts of the nodes selected, null if none */
	private Vector<String> readValues(Document doc, String xpath) throws XPathExpressionException {
		// A new XPath is made on each call, because an XPath object is not thread-safe.
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODESET);
		// No matching node gives null, not an empty Vector, and the getters pass that null on.
		if (nodes == null || nodes.getLength() == 0) {
			return null;
		}
		Vector<String> values = new Vector<String>();
		for (int i = 0; i < nodes.getLength(); i++) {
			String value = nodes.item(i).getTextContent();
			// Blank entries are dropped, so nodes that are all blank give an empty Vector, not
			// null.
			if (value != null && value.trim().length() > 0) {
				values.add(value.trim());
			}
		}
		return values;
	}

	/**
	 * Overrides the toString() method for CDSPlusProcessingElement Object
	 *
	 * @return 		String representation of object properties
	 */
	@Override
	public String toString() {
		// Only the values read from CDS+ are shown; objectName and contentType are left out.
		return "CDSPlusProcessingElement" +
				"\n - versionLabel: " + versionLabel +
				"\n - contentUpdateDate: " + contentUpdateDate +
				"\n - propertyUpdateDate: " + propertyUpdateDate +
				"\n - extractionDate: " + extractionDate +
				"\n - contentGroups: " + contentGroups +
				"\n - subscriptions: " + subscriptions +
				"\n\n";
	}
}
