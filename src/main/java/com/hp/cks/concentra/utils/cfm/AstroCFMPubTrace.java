/*
 * Looks up three metadata values for one object from an Astro web service: a version label, a
 * property update date and a content update date. The constructor that takes a session stores it
 * and runs findAstroMetadata. That method saves the object name and Concentra content type, builds
 * an HTTPS query URI from them and a configured server, and fetches and reads the XML reply only
 * when a URI results. Failures are logged through SessionLog at level -2 rather than thrown, so a
 * caller sees a failed lookup only as null values from the getters.
 */
package com.hp.cks.concentra.utils.cfm;

import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.InputSource;

class AstroCFMPubTrace {

	/*
	 * Constants
	 */
	private static final String HTTP = "https://";
	/**
	 * Property key, not a host: the server name is read from configuration under this key when the
	 * URI is built.
	 */
	private static final String ASTRO_SERVER = "ASTRO_SERVER";
	/**
	 * Sits between the configured server name and the Document query, so the service is addressed
	 * on port 8005.
	 */
	private static final String ASTRO_APP_PREFIX = ":8005/webclient/";

	/**
	 * The leading // lets each of these expressions match its element at any depth in the reply,
	 * not only under a fixed root.
	 */
	private static final String VERSION_LABEL_XPATH = "//version_label/text()";
	private static final String PROPERTY_UPDATE_DATE_XPATH = "//property_update_date/text()";
	private static final String CONTENT_UPDATE_DATE_XPATH = "//content_update_date/text()";

	// Maps Concentra content types to the Astro document classes
	private static final HashMap<String, String> contentTypeMap = new HashMap<String, String>() {
		private static final long serialVersionUID = -7897876886668122205L;
		{
			// Only these three Concentra types are accepted; any other type maps to null, fails
			// the supportedContentTypes check and stops the lookup.
			put("c_support_doc", "support");
			put("c_manual_doc", "manual");
			put("c_general_purpose_doc", "generalpurpose");
		}
	};

	/**
	 * Holds exactly the values the map yields, so a Concentra type passes only if it has a
	 * mapping; the mapped value, not the raw type, is tested against it.
	 */
	private static final HashSet<String> supportedContentTypes = new HashSet<String>() {
		private static final long serialVersionUID = -1701720783297569858L;
		{
			add("support");
			add("manual");
			add("generalpurpose");
		}
	};

	/*
	 * Instance Fields
	 */
	private ConcentraSession cSession = null;
	/**
	 * Set by findAstroMetadata and then lowercased in place while the URI is built, so after a
	 * lookup it holds the lowercase name.
	 */
	private String objectName;
	private String contentType;
	/**
	 * The Astro document class derived from contentType, sent as the docclass query value.
	 */
	private String contentModelType;

	/**
	 * These stay null until parseAstroMetadata reads them, and each is filled on its own, so one
	 * can be set while the others remain null.
	 */
	private String versionLabel = null;
	private Date contentUpdateDate = null;
	private Date propertyUpdateDate = null;

	/**
	 * Leaves every field null; findAstroMetadata can still be called later, but cSession stays
	 * null and is passed as null to every log call.
	 */
	AstroCFMPubTrace() {
	}

	/**
	 * Constructor that looks up the Astro metadata of an object
	 * 
	 * @param cSession
	 *            ConcentraSession - session used for logging
	 * @param objectName
	 *            String - objectname of the data
	 * @param concentraContentType
	 *            String - the Concentra content type of the data
	 */
	AstroCFMPubTrace(ConcentraSession cSession, String objectName, String concentraContentType) {
		this.cSession = cSession;
		SessionLog.log("INFO: Starting to get Astro Metadata", 2, cSession, getClass().getName());
		// The whole lookup runs here, so by the time the constructor returns the values are either
		// filled or left null.
		findAstroMetadata(objectName, concentraContentType);
		SessionLog.log("INFO: DONE getting Astro Metadata", 2, cSession, getClass().getName());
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
	 * Find Astro Metadata
	 * 
	 * @param objectName
	 * @param contentType
	 */
	public void findAstroMetadata(String objectName, String contentType) {
		// Overwrites the stored name and type before the URI is built, so calling this again
		// redoes the lookup with the new input; earlier results stay where the new parse does not
		// assign them.
		this.objectName = objectName;
		this.contentType = contentType;
		String astroMetadataUrl = getAstroMetadataURI();
		// A null URI means one of the checks in getAstroMetadataURI failed and was already logged,
		// so nothing is fetched.
		if (astroMetadataUrl != null && astroMetadataUrl.length() > 0) {
			parseAstroMetadata(astroMetadataUrl);
		}
	}

	/**
	 * Get the URI for Astro Metadata
	 * 
	 * @return the URI, or null if it cannot be built
	 */
	private String getAstroMetadataURI() {
		// Checks run in the order name, type, mapped type, server property; the first one that
		// fails logs its reason and returns null.
		if (objectName != null && objectName.length() != 0) {
			if (contentType != null && contentType.length() != 0) {
				// An unmapped type gives null here, and the set does not contain null, so the log
				// reads "invalid content type: null".
				contentModelType = contentTypeMap.get(contentType);
				if (!supportedContentTypes.contains(contentModelType)) {
					SessionLog.log("APP ERROR: invalid content type: " + contentModelType + " in getAstroMetadataURI()",
							-2, cSession, getClass().getName());
					return null;
				} else {
					// Find the Astro server
					objectName = objectName.toLowerCase();
					String astroServerPath = CFMPubTraceUtils.getPropertyValue(ASTRO_SERVER);
					if (astroServerPath == null) {
						SessionLog.log("APP ERROR: Cannot Find Astro Server Path in getAstroMetadataURI()",
								-2, cSession, getClass().getName());
						return null;
					} else {
						SessionLog.log("INFO: Astro server Name:  " + astroServerPath, 2, cSession,
								getClass().getName());
					}
					// Build the astro metadata path
					String documentURI = new StringBuilder().append(HTTP).append(astroServerPath).append(ASTRO_APP_PREFIX)
							.append("Document?docname=").append(objectName).append("&docclass=").append(contentModelType)
							.append("&type=cpf").toString();
					if (documentURI != null) {
						SessionLog.log("INFO: URI for Astro Data(XML) " + documentURI, 2, cSession,
								getClass().getName());
						return documentURI;
					} else {
						SessionLog.log("APP ERROR: Cannot Find Astro URI Path for metadata in getAstroMetadataURI()",
								-2, cSession, getClass().getName());
						return null;
					}
				}
			} else {
				SessionLog.log("APP ERROR: contentType is null or empty in getAstroMetadataURI()", -2,
						cSession, getClass().getName());
				return null;
			}
		} else {
			SessionLog.log("APP ERROR: objectName is null or empty in getAstroMetadataURI()", -2,
					cSession, getClass().getName());
			return null;
		}
	}

	/**
	 * Parse Astro Metadata
	 */
	private void parseAstroMetadata(String astroMetadataUri) {
		// The client certificate, private key and key password come from configuration and are
		// handed to XpathUtils.getInputSouce, which opens the reply.
		String concentraCert = CFMPubTraceUtils.getPropertyValue("CONCENTRA_CERT");
		String concentraPrivateKey = CFMPubTraceUtils.getPropertyValue("CONCENTRA_PRIVATE_KEY");
		String concentraPrivateKeyPassword = CFMPubTraceUtils
				.getPropertyValue("CONCENTRA_PRIVATE_KEY_PASSWD");
		// An IOException while opening the source skips all three reads below and leaves the
		// fields as they were.
		try {
			InputSource isDocument = XpathUtils.getInputSouce(astroMetadataUri, concentraCert, concentraPrivateKey,
					concentraPrivateKeyPassword);
			// Each value is read in its own try, so if the XPath step fails for one value the
			// later reads still run.
			try {
				versionLabel = XpathUtils.getSingleResult(isDocument, VERSION_LABEL_XPATH);
				SessionLog.log("INFO: Astro Version Label: " + versionLabel, 2, cSession,
						getClass().getName());
			} catch (XPathExpressionException e) {
				SessionLog.log("APP ERROR: Cannot Find Astro Version Label - " + e.getMessage(), -2,
						cSession, getClass().getName());
				e.printStackTrace();
			}
			try {
				String propertyUpdateDateString = XpathUtils.getSingleResult(isDocument, PROPERTY_UPDATE_DATE_XPATH);
				SessionLog.log("INFO: Astro Property Update Date: " + propertyUpdateDateString, 2,
						cSession, getClass().getName());
				try {
					// Missing date text is logged and the field left unchanged instead of being
					// parsed.
					if (propertyUpdateDateString != null) {
						// Uses the shared JAVA_DATE_FORMAT_XML; text in another form raises
						// ParseException, which is logged and leaves propertyUpdateDate unchanged.
						propertyUpdateDate = CFMPubTraceUtils.JAVA_DATE_FORMAT_XML.parse(propertyUpdateDateString);
					} else {
						SessionLog.log("APP ERROR: Astro Property Update Date is " + propertyUpdateDateString,
								-2, cSession, getClass().getName());
					}
				} catch (ParseException e) {
					SessionLog.log("APP ERROR: Cannot Parse Astro Property Update Date - " + e.getMessage(),
							-2, cSession, getClass().getName());
					e.printStackTrace();
				}
			} catch (XPathExpressionException e) {
				SessionLog.log("APP ERROR: Cannot Find Astro Property Update Date - " + e.getMessage(),
						-2, cSession, getClass().getName());
				e.printStackTrace();
			}
			try {
				String contentUpdateDateString = XpathUtils.getSingleResult(isDocument, CONTENT_UPDATE_DATE_XPATH);
				SessionLog.log("INFO: Astro Content Update Date: " + contentUpdateDateString, 2,
						cSession, getClass().getName());
				try {
					if (contentUpdateDateString != null) {
						// Same handling as the property date: unparseable text is logged and
						// contentUpdateDate keeps its earlier value.
						contentUpdateDate = CFMPubTraceUtils.JAVA_DATE_FORMAT_XML.parse(contentUpdateDateString);
					} else {
						SessionLog.log("APP ERROR: Astro Content Update Date is " + contentUpdateDateString,
								-2, cSession, getClass().getName());
					}
				} catch (ParseException e) {
					SessionLog.log("APP ERROR: Cannot Parse Astro Content Update Date - " + e.getMessage(),
							-2, cSession, getClass().getName());
					e.printStackTrace();
				}
			} catch (XPathExpressionException e) {
				SessionLog.log("APP ERROR: Cannot Find Astro Content Update Date - " + e.getMessage(), -2,
						cSession, getClass().getName());
				e.printStackTrace();
			}
		} catch (IOException e) {
			SessionLog.log("APP ERROR: " + e.getMessage(), -2, cSession, getClass().getName());
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		// The heading says AstroProcessingElement rather than the class name; the three lookup
		// results follow, printed as null where a read failed or never ran.
		return "AstroProcessingElement\n - versionLabel: " + versionLabel + "\n - contentUpdateDate: "
				+ contentUpdateDate + "\n - propertyUpdateDate: " + propertyUpdateDate + "\n\n";

	}

}
