/*
 * Builds a publishing status page for one repository object by reading its metadata, loading
 * matching records from the CDS+, Wildcat, ARC, Astro and BSC trace objects, and comparing each
 * record's version label and dates with the object's own. getPubStatus drives the whole run. It
 * validates the object and fills the concentra, cds, wildcat, arc, astro and bsc fields through
 * the create methods, then sets the content-exists and goesTo flags. It calls generateAllStatus
 * before generateElapsedTime, because the elapsed-time rules read the status strings. The add
 * methods then turn the gathered fields into ContentElement sections in contentElements, which
 * CFMPubTraceXMLStatus renders as XML, and every failure path returns a small error document from
 * getErrorXML instead of throwing. Results live in instance fields that a call sets but never
 * clears, so a second call on the same instance starts from the first call's state.
 */
package com.hp.cks.concentra.utils.cfm;

import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.document.CBaseObject;
import com.hp.cks.concentra.core.document.CDocument;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Generate publishing trace by gathering document details; analyze data against publishing QC points; return publishing trace xml 
 */

public class CFMPubTrace {
	

	/**
	 * Written to the session log by the session constructor.
	 */
	private static final String CODE_VERSION = "2.0";
	
	/**
	 * Page title used both in the status XML and in every error document from getErrorXML.
	 */
	private static final String pageTitle = "Content Flow Status";

	/**
	 * One of IS_FINAL_VERSION, NOT_FINAL_VERSION and SUSPENDED_VERSION becomes noteOrWarning,
	 * chosen by the version-label scan in getPubStatus.
	 */
	private static final String IS_FINAL_VERSION = "NOTE: The information contained on this page is related to the " +
											 "latest version of the document.";
	
	private static final String NOT_FINAL_VERSION = "WARNING: The latest version of this document has not yet reached " +
											"its \"Final\" state in the workflow.  All data contained on this page " +
											"is associated with the latest \"Final\" version of this document.";
	
	private static final String SUSPENDED_VERSION = "WARNING: This is not the latest version of the document.";
		
	/**
	 * Note for the Content Groups section when a type other than SUPPORT, HHO_MARKETING or MANUAL
	 * has no groups; those three types get NO_CONTENT_GROUP_ERROR instead.
	 */
	private static final String CONTENT_GROUPS_DONT_APPLY = "No Content Group applies to this Content Class";
	
	private static final String NO_CONTENT_GROUP_ERROR = "Problem: No Content Group for Object";
	
	/**
	 * Note for the Subscription Check section when no subscriptions can be compared.
	 */
	private static final String NO_SUBSCRIPTIONS = "Attention: No Subscriptions found for Object";
	
	private static final String NO_SUBSCRIPTIONS_CHECKED = "Attention: No Subscriptions checked for Object";
						
	/**
	 * concentraStatus is NEW when the object id equals its chronicle id, and UPDATE otherwise.
	 */
	private static final String NEW = "NEW";
	private static final String UPDATE = "UPDATE";
		
	/**
	 * Status strings shown in the Publishing Summary; generateElapsedTime picks its rule by
	 * comparing status fields to these with equals, so changing a text here also changes which
	 * elapsed-time rule applies.
	 */
	private static final String OK = "OK";
	private static final String PENDING = "PENDING";
	private static final String PENDING_NEW = "PENDING - NEW";
	private static final String PENDING_UPDATE = "PENDING - UPDATE";
	/**
	 * NA marks a check or row that does not apply, or a single value missing from Wildcat, ARC,
	 * Astro or BSC data; NOT_AVAILABLE marks values missing from concentra or CDS+ data, and every
	 * row of a source that returned nothing.
	 */
	private static final String NA = "N/A";
	private static final String NOT_AVAILABLE = "Not Available";
	
	//  PM Update Status Strings
	private static final String TOUCH_PENDING = "PENDING - PM UPDATE";  
	/**
	 * TOUCH_PENDING_NEW and TOUCH_PENDING_UPDATE carry the same text as TOUCH_PENDING, so the
	 * summary shows the same status for new and updated objects.
	 */
	private static final String TOUCH_PENDING_NEW = "PENDING - PM UPDATE";
	private static final String TOUCH_PENDING_UPDATE = "PENDING - PM UPDATE";
	/**
	 * Shown as the elapsed time whenever a source's status is TOUCH_PENDING.
	 */
	private static final String TOUCH_ELAPSED_TIME = "N/A";
	
	/**
	 * Cell value marking a checked subscription that the object actually has.
	 */
	private static final String MATCH = "*";
		
	/**
	 * Format values accepted after lower-casing; only XML yields a status page.
	 */
	private static final String XML = "xml";
	private static final String HTML = "html";
	private static final String TXT = "txt";
	
	//  Content Types not supported by Publishing Trace
	private static final String C_BASE_OBJECT = "c_base_object";
	
	/**
	 * GENERAL_PURPOSE, SUPPORT and MANUAL are the only types looked up in Astro. SUPPORT, MANUAL
	 * and HHO_MARKETING are the types whose empty content group list is reported as a problem.
	 */
	private static final String GENERAL_PURPOSE = "c_general_purpose_doc";
	private static final String SUPPORT = "c_support_doc";
	private static final String MANUAL = "c_manual_doc";
	private static final String HHO_MARKETING = "c_hho_marketing_doc";
	
	/**
	 * PRODUCT_SETUP and CONTENT_FEEDBACK, together with HHO_MARKETING, skip the content update
	 * date comparison and omit that row. HHO_MARKETING also skips the property update date check
	 * and, in most detail sections, that row.
	 */
	private static final String PRODUCT_SETUP = "c_product_setup_doc";
	private static final String CONTENT_FEEDBACK = "c_content_feedback_doc";
	
	/**
	 * SimpleDateFormat pattern: two-digit day, short month name in the default locale, four-digit
	 * year, then 24-hour hours and minutes.
	 */
	private static final String JAVA_DATE = "dd-MMM-yyyy HH:mm";
	
	
	/**
	 * Content types rejected by getPubStatus before any lookup. The double-brace initializer
	 * creates an anonymous Vector subclass, which declares its own serialVersionUID because Vector
	 * is Serializable.
	 */
	private static final Vector<String> contentTypesNotUsed = new Vector<String>(){
		private static final long serialVersionUID = -2118363296973840167L;
	{
		add(C_BASE_OBJECT);
	}};
	
	/**
	 * Used for every log call and passed to each trace object. getPubStatus returns an error
	 * document at once when it is null, as it is after the no-argument constructor.
	 */
	private ConcentraSession cSession = null;
	
	/**
	 * The object being traced. getPubStatus stores it here, and the create methods and
	 * checkIfTouchUpdate read it from this field, so they only work after that assignment.
	 */
	private CBaseObject cbo = null;
	/**
	 * One trace object per source. Each stays null until its create method succeeds, and
	 * getPubStatus calls a create method only on the branches it allows: wildcat and arc need a
	 * subscription, and astro needs an eligible content type.
	 */
	private ConcentraCFMPubTrace concentra = null;	
	private CDSPlusCFMPubTrace cds = null;
	private WildcatCFMPubTrace wildcat = null;
	private ArcCFMPubTrace arc = null;
	private AstroCFMPubTrace astro = null;
	private BSCCFMPubTrace bsc = null;
	
	/**
	 * Status text per source, set by generateAllStatus and read by generateElapsedTime and
	 * addPublishingSummaryContent; wildcatStatus and arcStatus are also set to NA early in
	 * getPubStatus when there is no subscription.
	 */
	private String concentraStatus = null;
	private String cdsplusStatus = null;
	private String wildcatStatus = null;
	private String arcStatus = null;
	private String astroStatus = null;
	private String bscStatus = null;
		
	/**
	 * True when the matching trace object exists and at least one of its checked getters returned
	 * a value. Each flag gates both the status comparison and the details section for its source.
	 */
	private boolean concentraContentExists = false;	
	private boolean cdsPlusContentExists = false;	
	private boolean wildcatContentExists = false;
	private boolean arcContentExists = false;
	private boolean astroContentExists = false;
	private boolean bscContentExists = false;
	
	/**
	 * Routing per downstream source. wildcat and arc come from CDS+ subscription checks, BSC from
	 * an entry equal to "bsc" in the CDS+ subscriptions, and Astro is set only when Astro data was
	 * found for an eligible type.
	 */
	private boolean goesToWildcat = false;
	private boolean goesToArc = false;
	private boolean goesToAstro = false; 
	private boolean goesToBsc = false;
	
	/**
	 * Elapsed hours since the concentra most recent update, as text from timeDifference, wrapped
	 * in brackets when measured against the current time. The Astro and BSC delays start as NA and
	 * generateElapsedTime never assigns them, so their summary cells show N/A.
	 */
	private String timeDelayConcentraToCDSPlus = null;
	private String timeDelayConcentraToWildcat = null;
	private String timeDelayConcentraToArc = null;
	private String timeDelayConcentraToAstro = NA;
	private String timeDelayConcentraToBSC = NA;
				
	/**
	 * Page sections in order; the add methods append through addContentElement, so the order of
	 * the add calls in getPubStatus is the order on the page.
	 */
	private Vector<ContentElement> contentElements = new Vector<ContentElement>();	
	
	/**
	 * Note or warning printed at the top of the page; it stays null until the version-label scan
	 * in getPubStatus runs.
	 */
	private String noteOrWarning;
	
	/**
	 * Renderer built from contentElements after all sections are added.
	 */
	private CFMPubTraceXMLStatus pubStatus = null;
	
	//  Constructors
	
	public CFMPubTrace() {
		
	}
	

	/**
	 * Only this constructor sets cSession, so getPubStatus can produce a page only on instances
	 * built with it.
	 */
	public CFMPubTrace(ConcentraSession session) {
		cSession = session;
				
		SessionLog.log("INFO: " + "CODE_VERSION: " + CODE_VERSION, 2, cSession, getClass().getName());
	}
	
	
	//  Public Methods
		
	/**
	 * Builds the publishing status page for the given object.
	 *
	 * @param cbo the Concentra object to trace
	 * @param format requested output format; only "xml" is supported
	 * @return the status XML, or an error XML
	 */
		
	public String getPubStatus(CBaseObject cbo, String format) {
		
		// Without a session nothing can be logged, so this error returns without a log entry.
		if (cSession == null) {
			String errorMessage = "Concentra Session null.";			
					
			return getErrorXML(errorMessage); 
		}
		
		if (cbo == null) {
			String errorMessage = "CBaseObject not passed from Concentra to CFMPubTrace.";
			
			SessionLog.log("APP ERROR: " + errorMessage, -2, cSession, getClass().getName());
			
			return getErrorXML(errorMessage); 
		}
		
		// Stored in a field because the create methods and checkIfTouchUpdate read cbo from here
		// rather than taking it as a parameter.
		this.cbo = cbo;
		
		String objectName = null;
		
		String contentType = null;
		
		String[] versionLabel = null;
		
		String objectId = null;
		
		String chronicleId = null;
		
		SessionLog.log("INFO: " + "Getting Metadata from CBaseObject.", 2, cSession, getClass().getName());
			
		// All five values are read in one try block, so any single failing getter ends the trace
		// with one error.
		try {
			objectName = cbo.getObjectName();
						
			contentType = cbo.getObjectType();
			
			versionLabel = cbo.getVersionLabel();
							
			objectId = cbo.getObjectId();
			
			chronicleId = cbo.getChronicleId();
		} catch (DfException e) {
			String errorMessage = "CBaseObject doesn't have all data needed.";
			
			SessionLog.log("APP ERRO: " + errorMessage + " - " + e.getMessage(), -2, cSession, getClass().getName());
			
			e.printStackTrace();
			
			return getErrorXML(errorMessage); 
		}	
		
		SessionLog.log("INFO: " + "DONE getting Metadata from CBaseObject.", 2, cSession, getClass().getName());
		
		// Unsupported types are rejected before the label and name checks, so the error names the
		// type even when other metadata is missing.
		if (contentTypesNotUsed != null && contentTypesNotUsed.contains(contentType)) {
			String errorMessage = "Publishing Status Page does not support" +
								  " \"" + contentType + "\" Content Class.";
			
			SessionLog.log("APP ERRO: " + errorMessage, -2, cSession, getClass().getName());
			
			return getErrorXML(errorMessage); 
		}
		
		// An empty label array is rejected here, and createConcentraElements relies on that when
		// it reads element 0.
		if (versionLabel == null || versionLabel.length <= 0) {
			String errorMessage = "CBaseObject does not contain a Version Label.";
			
			SessionLog.log("APP ERROR: " + errorMessage, -2, cSession, getClass().getName());
			
			return getErrorXML(errorMessage); 
		}
		
		// Scans every label. FINAL wins and stops the scan, while WIP or IR only set the not-final
		// warning and let a later FINAL override it. Labels {WIP, FINAL} give IS_FINAL_VERSION;
		// labels with none of FINAL, WIP or IR leave the note null, and it becomes
		// SUSPENDED_VERSION below.
		for (int i = 0; i < versionLabel.length; i++) {
			if (versionLabel[i].equals("FINAL")) { 
				
				noteOrWarning = IS_FINAL_VERSION;
								
				break;
			} else if (versionLabel[i].equals("WIP") || versionLabel[i].equals("IR")) {				
				 
				noteOrWarning = NOT_FINAL_VERSION;
			}
		}
		
		if (noteOrWarning == null) {			
			noteOrWarning = SUSPENDED_VERSION;
		}			
		
		if (objectName == null || objectName.length() <= 0) {
			String errorMessage = "CBaseObject does not contain an Object Name.";
			
			SessionLog.log("APP ERROR: " + errorMessage, -2, cSession, getClass().getName());
			
			return getErrorXML(errorMessage); 
		}
		
		if (contentType == null || contentType.length() <= 0) {
			String errorMessage = "CBaseObject does not contain a Content Type.";
			
			SessionLog.log("APP ERROR: " + errorMessage, -2, cSession, getClass().getName());
			
			return getErrorXML(errorMessage); 
		}				
		
		//  Error or null check "format" parameter; default to "xml"
		if (format != null) {
			// Lower-casing makes "XML" and "xml" equal. Null or any value other than xml, html or
			// txt then becomes xml, so an unknown value such as "pdf" still yields a page, while
			// html and txt reach error documents further down.
			format = format.toLowerCase();
		}
		if (format == null) {
			format = XML;
		} else if (!format.equals(XML) && !format.equals(HTML) && !format.equals(TXT)) {
			//  Unrecognized format
			format = XML;
		}
						
		//  Gather the Concentra, CDS+, Wildcat, and ARC data	
		
		//  Concentra content exists for all Content Classes being tested
		
		SessionLog.log("INFO: " + "Getting Metadata and Concentra Sections Data ", 2, cSession, getClass().getName());
		
		// This must come first: every later step reads the concentra object it creates, and all
		// downstream lookups hang on concentraContentExists.
		createConcentraElements();
		
		SessionLog.log("INFO: " + "DONE getting Metadata and Concentra Sections Data", 2, cSession, getClass().getName());
		
		//  Some Concentra data seems to be missing for some content
		if (concentra != null && (concentra.getObjectName() != null || concentra.getVersionLabel() != null || 
				concentra.getContentType() != null || concentra.getDocumentType() != null || 
				concentra.getContentType() != null || concentra.getPropertyUpdateDate() != null || 
				concentra.getMostRecentUpdate() != null || concentra.getCMG() != null ||
				concentra.getTitle() != null)) {
			
			// One non-null getter is enough to count concentra data as present. If none returns a
			// value, the trace ends with the metadata error in the else branch below.
			concentraContentExists = true;
			
			if (concentraContentExists) {	
					
				SessionLog.log("INFO: " + "Getting CDS+ Sections Data ", 2, cSession, getClass().getName());

				//  Create the CDS+ Pub Trace Object
				createCDSPlusElement();
				
				SessionLog.log("INFO: " + "DONE getting CDS+ Sections Data", 2, cSession, getClass().getName());
				
				// CDS+ data counts as present when any of these six getters returns a value;
				// without it none of the downstream sources is looked up.
				if (cds != null && (cds.getVersionLabel() != null || cds.getContentUpdateDate() != null ||
					cds.getPropertyUpdateDate() != null || cds.getExtractionDate() != null || 
					cds.getContentGroups() != null || cds.getSubscriptions() != null)) {
					
					cdsPlusContentExists = true;
				}
				
				//  Wildcat, ARC and Astro are only checked when CDS+ content exists
		
				if (cdsPlusContentExists) {
				
					// The CDS+ subscriptions decide whether Wildcat is consulted at all. With no
					// subscription its status is fixed to N/A here and no Wildcat row appears in
					// the summary.
					goesToWildcat = cds.checkForWildcatSubscription();				
			
					if (goesToWildcat) {
						//  cds+ is valid to go to wild cat, get the data
						
						SessionLog.log("INFO: " + "Getting Wildcat Details Data", 2, cSession, getClass().getName());
						
						createWildcatPubTraceObject();		
						
						SessionLog.log("INFO: " + "DONE getting Wildcat Details Data", 2, cSession, getClass().getName());
						
						//  Check if the Wildcat Object has any data at all
						if (wildcat != null && (wildcat.getVersionLabel() != null || wildcat.getContentUpdateDate() != null ||
										wildcat.getPropertyUpdateDate() != null || wildcat.getProcessDate() != null)) {
							
							wildcatContentExists = true;
						}
					} else {
						//  No subscription checked, set the status as N/A						
						
						wildcatStatus = NA;
					} 
					
					//  Check for ARC Subscription
				
					goesToArc = cds.checkForArcSubscription();
				
					// This is the same subscription gate as Wildcat: ARC data is fetched only when
					// CDS+ reports an ARC subscription.
					if (goesToArc) {
						//  cds+ is valid to go to Arc, get the data from ARC
								
						SessionLog.log("INFO: " + "Getting ARC Details Data", 2, cSession, getClass().getName());
						
						createArcPubTraceObject();		
						
						SessionLog.log("INFO: " + "DONE getting ARC Details Data", 2, cSession, getClass().getName());
						
						if (arc != null && (arc.getVersionLabel() != null || arc.getContentUpdateDate() != null || 
								arc.getPropertyUpdateDate() != null || arc.getProcessDate() != null)) {
														
							arcContentExists = true;
						}
					} else {
						//  No subscription checked, set the status as N/A
						
						arcStatus = NA;
					}
					
					// Only GENERAL_PURPOSE, MANUAL and SUPPORT objects are looked up in Astro;
					// other types get N/A and no Astro row.
					if (!contentType.equals(GENERAL_PURPOSE) && !contentType.equals(MANUAL) && !contentType.equals(SUPPORT)) {
						//  Content Class does not apply to Astro
						astroStatus = NA;						
					} else {
						//  goesToAstro will be set to true if Astro values exist
						
						SessionLog.log("INFO: " + "Getting Astro Details Data", 2, cSession, getClass().getName());
						
						createAstroElement();
						
						SessionLog.log("INFO: " + "DONE getting Astro Details Data", 2, cSession, getClass().getName());
						
						if (astro != null && (astro.getVersionLabel() != null || astro.getContentUpdateDate() != null || 
								astro.getPropertyUpdateDate() != null)) {
							
							//  Astro has data
							
							astroContentExists = true;
							// goesToAstro becomes true only when Astro returned data, whereas
							// goesToWildcat and goesToArc come from subscriptions.
							goesToAstro = true;
						}
					}

					// BSC data is loaded whenever CDS+ data exists, but it is used only when the
					// CDS+ subscriptions contain an entry equal to "bsc"; a differently cased
					// entry does not match.
					createBSCElement();
					goesToBsc = cds.getSubscriptions() != null && cds.getSubscriptions().contains("bsc");
					bscContentExists = bsc != null && (bsc.getVersionLabel() != null || bsc.getContentUpdateDate() != null || bsc.getPropertyUpdateDate() != null);
				}
			}
			
			//  Generate the status, then get the time delay
			SessionLog.log("INFO: " + "Getting All Status", 2, cSession, getClass().getName());
			// Status must be computed before elapsed time, because generateElapsedTime chooses its
			// rule by comparing these status strings.
			generateAllStatus(contentType, objectId, chronicleId);
			SessionLog.log("INFO: " + "DONE getting All Status", 2, cSession, getClass().getName());
			
			SessionLog.log("INFO: " + "Getting Elapsed Time", 2, cSession, getClass().getName());
			generateElapsedTime();	
			SessionLog.log("INFO: " + "DONE getting Elapsed Time", 2, cSession, getClass().getName());
			
			// Sections are appended in page order: summary, metadata and concentra details first,
			// then CDS+ and the routed downstream details, then content groups and subscriptions.
			SessionLog.log("INFO: " + "Addding Publishing Summary Section Content", 2, cSession, getClass().getName());
			
			//  Begin actually looking in the data objects, and creating the Content Elements
			//  of the XML
			
			//  Create the Publishing Summary
			addPublishingSummaryContent();
			SessionLog.log("INFO: " + "DONE Adding Publishing Summary Section Content", 2, cSession, getClass().getName());
			
			SessionLog.log("INFO: " + "Adding Metadata Section Content", 2, cSession, getClass().getName());
			// Add Metadata Summary
			addMetadataContent();
			SessionLog.log("INFO: " + "DONE Adding Metadata Section Content", 2, cSession, getClass().getName());
				
			SessionLog.log("INFO: " + "Adding Concentra Details Section Content", 2, cSession, getClass().getName());
			//  Add Concentra Details
			addConcentraContent(contentType);
			SessionLog.log("INFO: " + "DONE Adding Concentra Details Section Content", 2, cSession, getClass().getName());
			
			// The CDS+ section is added whenever concentra data exists, with Not Available rows if
			// CDS+ returned nothing. Each downstream section needs CDS+ data plus both its own
			// data and its routing flag.
			if (concentraContentExists) {
				SessionLog.log("INFO: " + "Add CDSPlus Details Section Content", 2, cSession, getClass().getName());
				//  Add the data of each of the other objects
				addCDSPlusContent(contentType);
				SessionLog.log("INFO: " + "DONE Adding CDSPlus Details Section Content", 2, cSession, getClass().getName());
				
				if (cdsPlusContentExists) {
					if (wildcatContentExists && goesToWildcat) {
						SessionLog.log("INFO: " + "Adding Wildcat Details Section Content", 2, cSession, getClass().getName());
						addWildcatContent(contentType);
						SessionLog.log("INFO: " + "DONE Adding Wildcat Section Content", 2, cSession, getClass().getName());
					}
					
					if (arcContentExists && goesToArc) {
				 		SessionLog.log("INFO: " + "Adding ARC Details Section Content", 2, cSession, getClass().getName());
						addArcContent(contentType);
						SessionLog.log("INFO: " + "DONE Adding ARC Section Content", 2, cSession, getClass().getName());
					}
				
					if (astroContentExists && goesToAstro) {
						SessionLog.log("INFO: " + "Adding Astro Section Content", 2, cSession, getClass().getName());
						addAstroContent(contentType);
						SessionLog.log("INFO: " + "DONE Adding Astro Section Content", 2, cSession, getClass().getName());
					}
					
					if (bscContentExists && goesToBsc) {
						SessionLog.log("INFO: " + "Adding BSC Section Content", 2, cSession, getClass().getName());
						addBSCContent(contentType);
						SessionLog.log("INFO: " + "DONE Adding BSC Section Content", 2, cSession, getClass().getName());
					}					
				
					//  Add the Content Groups
					if (cds.getContentGroups() != null) {		
						SessionLog.log("INFO: " + "Adding Content Groups Section Content ", 2, cSession, getClass().getName());
						addContentGroupsContent(cds.getContentGroups(), contentType);
						SessionLog.log("INFO: " + "DONE Adding Content Groups Section Content", 2, cSession, getClass().getName());
					} else {	
						SessionLog.log("INFO: " + "No ContentGroups", 2, cSession, getClass().getName());
						// A missing group list is replaced by an empty one so that
						// addContentGroupsContent still adds the section with its explanatory
						// note.
						Vector<String> emptyCG = new Vector<String>();
						addContentGroupsContent(emptyCG, contentType);                 
					} 
					
					//  Add the Subscriptions
	
					if (cds.getSubscriptions() != null) {		
						SessionLog.log("INFO: " + "Adding Subscription Section Content ", 2, cSession, getClass().getName());
						addSubscriptionsContent(cds.getSubscriptions(), contentType);
						SessionLog.log("INFO: " + "DONE Adding Subscription Section Content", 2, cSession, getClass().getName());
					} else {
						SessionLog.log("INFO: " + "No Subscription", 2, cSession, getClass().getName());
						// An empty list keeps the Subscription Check section on the page; every
						// checked subscription then shows as unmatched, or the table is empty.
						Vector<String> emptySub = new Vector<String>();
						addSubscriptionsContent(emptySub, contentType);
					}
				}
			}
		} else {
			// Reached when concentra data is missing; no sections have been added at this point.
			String errorMessage = "Unable to extract Metadata Summary data from CBaseObject" + objectName + ".";
			
			SessionLog.log("APP ERROR: " + errorMessage, -2, cSession, getClass().getName());
			
			return getErrorXML(errorMessage);
		}
		
		SessionLog.log("INFO: " + "Get the Data XML to return", 2, cSession, getClass().getName());
		
		// Only the xml format produces a status page; every other path ends in an error document.
		if (format.equals(XML)) {
			
			if (noteOrWarning == null) {
				noteOrWarning = "";
			}
			
			if (contentElements == null || contentElements.size() == 0) {
				//  unable to gather any data at all; return an error
				String errorMessage = "Unable to gather any content from CBaseObject.";
				
				SessionLog.log("APP ERROR: " + errorMessage, -2, cSession, getClass().getName());
				
				return getErrorXML(errorMessage);
			}
				
			// The renderer receives the page title, the sections in page order and the version
			// note.
			pubStatus =  new CFMPubTraceXMLStatus(pageTitle, contentElements, noteOrWarning);			
			
			String xmlStatus = null;
				
			if (pubStatus == null) {
				//  unable to create the XML for the Publishing Status Page, return error page XML
				String errorMessage = "Could not create a CFMPubTraceXMLStatus Object in CFMPubTrace.getPubStatus().";
					
				SessionLog.log("APP ERROR: " + errorMessage, -2, cSession, getClass().getName());
					
				return getErrorXML(errorMessage);
			} else {
				// The first getStatusXML call only checks for an empty result; the page returned
				// below comes from a second call.
				xmlStatus = pubStatus.getStatusXML();
							
				if (xmlStatus == null || xmlStatus.length() == 0) {
					//  problem generating the XML; return error page 
					String errorMessage = "XML Status is null or empty.";
											
					SessionLog.log("APP ERROR: " + errorMessage, -2, cSession, getClass().getName());
					
					return getErrorXML(errorMessage);
				} else {
					SessionLog.log("INFO: " + "DONE getting Data XML to return to " +
							"return to Concentra", 2, cSession, getClass().getName());
					//  return the actual Publishing Status XML
					return pubStatus.getStatusXML();
				}
			}
		} else if (format.equals("text")) {
			//  format is not yet supported
			String errorMessage = "\"text\" format not supported yet.";
			
			SessionLog.log("APP ERROR: " + errorMessage, -2, cSession, getClass().getName());
			
			return getErrorXML(errorMessage);
		} else if (format.equals(HTML)) {
			String errorMessage = "\"html\" format not supported yet.";
			
			SessionLog.log("APP ERROR: " + errorMessage, -2, cSession, getClass().getName());
			
			return getErrorXML(errorMessage);
		}
		
		String errorMessage = "Unable to generate Status XML";			
		
		SessionLog.log("APP ERROR: " + errorMessage, -2, cSession, getClass().getName());
		
		return getErrorXML(errorMessage);
	}
	
	
	//  Private Methods
		
	private void createConcentraElements() {
		// Copies the object's metadata into a new ConcentraCFMPubTrace. On either repository
		// exception it logs and returns, leaving concentra null, and getPubStatus then reports the
		// missing metadata.
		String objectName = null;
		String title = null;
		String contentType = null;
		String documentType = null;
		String cmgName = null;
		String cmgAcronym = null;
		String versionLabel = null;
		Date lifecycleStateUpdateDate = null;
		Date contentUpdateDate = null;
		Date propertyRefUpdateDate = null;
		Date propertyUpdateDate = null;
		Date collectionRefUpdateDate = null;
		Date collectionUpdateDate = null;
		
		if (cbo == null) {
			SessionLog.log("APP ERROR: CBaseObject null in createConcentraElements().", -2, cSession, getClass().getName());
			
			return;
		}
		
		// The cast requires cbo to be a CDocument; any other CBaseObject subtype throws
		// ClassCastException here, and nothing in this method catches it.
		CDocument cDoc = (CDocument) cbo;
		
		if (cDoc == null) {
			SessionLog.log("APP ERROR: Could not cast CBaseObject to CDocument in createConcentraElements().",
						   -2, cSession, getClass().getName());
			
			return;
		}
		
		try {
			objectName = cbo.getObjectName();			
			title = cbo.getFullTitle();				
			contentType = cbo.getObjectType();
			documentType = cDoc.getDocumentType();
			cmgName = cbo.getCmgName();
			cmgAcronym = cbo.getCmgAcronym();
			// Only the first label is kept, and getPubStatus has already rejected an empty label
			// array before this runs.
			versionLabel = cbo.getVersionLabel()[0];	//  Version label is multi-value; use the first one
			lifecycleStateUpdateDate = cbo.getLifecycleStateUpdateDate();
			collectionRefUpdateDate = cDoc.getCollectionRefUpdateDate();
			collectionUpdateDate = cDoc.getCollectionUpdateDate();
			contentUpdateDate = cbo.getContentUpdateDate();
			propertyRefUpdateDate = cbo.getPropertyRefUpdateDate();
			propertyUpdateDate = cbo.getPropertyUpdateDate();			
		} catch (DfException e) {
			SessionLog.log("APP ERROR: Could not get data from CBaseObject in createConcentraElements() - " + e.getMessage(), 
					       -2, cSession, getClass().getName());
			
			e.printStackTrace();
			
			return;
		} catch (DmRepositoryException e) {
			SessionLog.log("APP ERROR: Could not get data from CBaseObject in createConcentraElements() - " + e.getMessage(), 
				       -2, cSession, getClass().getName());
			
			e.printStackTrace();
			
			return;
		}
				
		SessionLog.log("INFO: " + "Creating ConcentraCFMPubTrace Object.", 2, cSession, getClass().getName());
		
		// All thirteen values are handed over as read, including nulls. The presence check in
		// getPubStatus later decides whether any of them counts.
		concentra = new ConcentraCFMPubTrace(cSession, objectName, title, contentType, documentType, 
											 cmgName, cmgAcronym, versionLabel, 
											 lifecycleStateUpdateDate, contentUpdateDate, 
											 propertyRefUpdateDate, propertyUpdateDate,
											 collectionRefUpdateDate, collectionUpdateDate);		
		
		SessionLog.log("INFO: " + "DONE Creating ConcentraCFMPubTrace Object.", 2, cSession, getClass().getName());
	}

	
	/**
	 * Creates the CDS+ trace object from the object's name and type. If reading them fails, cds
	 * stays null and getPubStatus treats CDS+ data as absent, so no downstream source is
	 * consulted.
	 */
	private void createCDSPlusElement() {
		String objectName = null;
		String concentraContentType = null;

		try {
			objectName = cbo.getObjectName();
			
			concentraContentType = cbo.getObjectType();
		} catch (DfException e) {
			SessionLog.log("APP ERROR: Could not get data from CBaseObject in createCDSPlusElements() - " + e.getMessage(), 
				       -2, cSession, getClass().getName());
			
			e.printStackTrace();
			
			return;
		}
		
		SessionLog.log("INFO: " + "Creating CDSPlusCFMPubTrace Object.", 2, cSession, getClass().getName());
		
		cds = new CDSPlusCFMPubTrace(cSession, objectName, concentraContentType);
		
		SessionLog.log("INFO: " + "DONE Creating CDSPlusCFMPubTrace Object.", 2, cSession, getClass().getName());
	}

	
	/**
	 * Creates the Wildcat trace object from the object's name and type; on a read failure wildcat
	 * stays null and wildcatContentExists stays false.
	 */
	private void createWildcatPubTraceObject() {
		String objectName = null;
		String concentraContentType = null;

		try {
			objectName = cbo.getObjectName();
			
			concentraContentType = cbo.getObjectType();
		} catch (DfException e) {
			SessionLog.log("APP ERROR: Could not get data from CBaseObject in createWildcatElements() - " + e.getMessage(), 
				       -2, cSession, getClass().getName());
			
			e.printStackTrace();
			
			return;
		}
		
		SessionLog.log("INFO: " + "Creating WildcatCFMPubTrace Object.", 2, cSession, getClass().getName());
		
		wildcat = new WildcatCFMPubTrace(cSession, objectName, concentraContentType);
		
		SessionLog.log("INFO: " + "DONE Creating WildcatCFMPubTrace Object.", 2, cSession, getClass().getName());
	}
	
	
	/**
	 * Creates the ARC trace object from the object's name and type; on a read failure arc stays
	 * null and arcContentExists stays false.
	 */
	private void createArcPubTraceObject() {
		String objectName = null;
		String concentraContentType = null;

		try {
			objectName = cbo.getObjectName();
			
			concentraContentType = cbo.getObjectType();
		} catch (DfException e) {
			SessionLog.log("APP ERROR: Could not get data from CBaseObject in createArcElements() - " + e.getMessage(), 
						       -2, cSession, getClass().getName());
			
			e.printStackTrace();
			
			return;
		}
		
		SessionLog.log("INFO: " + "Creating ArcCFMPubTrace Object.", 2, cSession, getClass().getName());
		
		arc = new ArcCFMPubTrace(cSession, objectName, concentraContentType);
		// ARC is the only source whose metadata lookup is a separate call after construction, so
		// arc must be created before its getters are read.
		arc.findArcMetadata(objectName, concentraContentType);
		
		SessionLog.log("INFO: " + "DONE Creating ArcCFMPubTrace Object.", 2, cSession, getClass().getName());
	}
	
	
	/**
	 * Creates the Astro trace object from the object's name and type; on a read failure astro
	 * stays null and neither astroContentExists nor goesToAstro is set.
	 */
	private void createAstroElement() {
		String objectName = null;
		String concentraContentType = null;

		try {
			objectName = cbo.getObjectName();
			
			concentraContentType = cbo.getObjectType();
		} catch (DfException e) {
			SessionLog.log("APP ERROR: Could not get data from CBaseObject in createAstroElements() - " + e.getMessage(), 
						       -2, cSession, getClass().getName());
			
			e.printStackTrace();
			
			return;
		}
		
		SessionLog.log("INFO: " + "Creating AstroCFMPubTrace Object.", 2, cSession, getClass().getName());
		
		astro = new AstroCFMPubTrace(cSession, objectName, concentraContentType);
				
		SessionLog.log("INFO: " + "DONE Creating AstroCFMPubTrace Object.", 2, cSession, getClass().getName());
	}
	
	

	/**
	 * Creates the BSC trace object from the object's name and type; on a read failure bsc stays
	 * null and bscContentExists is false.
	 */
	private void createBSCElement() {
		String objectName = null;
		String concentraContentType = null;

		try {
			objectName = cbo.getObjectName();
			
			concentraContentType = cbo.getObjectType();
		} catch (DfException e) {
			SessionLog.log("APP ERROR: Could not get data from CBaseObject in createBSCElements() - " + e.getMessage(), 
						       -2, cSession, getClass().getName());
			
			e.printStackTrace();
			
			return;
		}
		
		SessionLog.log("INFO: " + "Creating BSCCFMPubTrace Object.", 2, cSession, getClass().getName());
		
		bsc = new BSCCFMPubTrace(cSession, objectName, concentraContentType);
		
		SessionLog.log("INFO: " + "DONE Creating BSCCFMPubTrace Object.", 2, cSession, getClass().getName());
	}
	
	
	/**
	 * Finds the elapsed time between the Concentra most recent update and the
	 * CDS+ extraction date and the Wildcat and ARC processing dates. Pending
	 * assets are measured against the current time and shown in brackets.
	 */
	
	private void generateElapsedTime() {
		// This must run after generateAllStatus, because every branch compares the status fields
		// that method assigns, and equals on a null status would throw NullPointerException.
		long timestamp = 0;
		Date current = null;
		
		//  Concentra to CDS+ delays
		
		if (cdsPlusContentExists) {
			// Three rules apply. TOUCH_PENDING gives N/A. OK measures the extraction date minus
			// the most recent update. PENDING measures the current time minus the most recent
			// update, in brackets. Any other status leaves the delay null, which the summary shows
			// as a blank cell.
			if (cdsplusStatus.equals(TOUCH_PENDING)) {
				//  PM update pending, set the elapsed time to N/A
				
				timeDelayConcentraToCDSPlus = TOUCH_ELAPSED_TIME;
			} else if (cdsplusStatus.equals(OK)) {
				//  if CDS+ status is OK, then set delay
				
				if (concentraContentExists && 
					cdsPlusContentExists &&
					concentra.getMostRecentUpdate() != null &&
					cds.getExtractionDate() != null) {
					
					// An extraction one hour thirty minutes after the most recent update gives
					// "1.5".
					timeDelayConcentraToCDSPlus = timeDifference(cds.getExtractionDate(), 
							  					concentra.getMostRecentUpdate());
				}
			} else if (cdsplusStatus.equals(PENDING) && concentraContentExists &&
					concentra.getMostRecentUpdate() != null) {
				//  Get the date from now
				Calendar cal = Calendar.getInstance();										
				current = cal.getTime();	
				
				timestamp = current.getTime();
				
				current = CFMPubTraceUtils.convertTimestampToDate(timestamp, 0);
				
				timeDelayConcentraToCDSPlus = timeDifference(current, concentra.getMostRecentUpdate());
				
				// Brackets mark a delay that is still running, measured to the current time. Two
				// hours after an update that CDS+ has not matched, the cell reads "[2.0]".
				timeDelayConcentraToCDSPlus = "[" + timeDelayConcentraToCDSPlus + "]";
			}
		} else {
			// Without CDS+ data, the delay is always the running time since the concentra update,
			// shown in brackets.
			if (concentraContentExists && concentra.getMostRecentUpdate() != null) {
				//  Get the date from now
				Calendar cal = Calendar.getInstance();										
				current = cal.getTime();	
				
				timestamp = current.getTime();
				
				current = CFMPubTraceUtils.convertTimestampToDate(timestamp, 0);
				
				timeDelayConcentraToCDSPlus = timeDifference(current, concentra.getMostRecentUpdate());
				
				timeDelayConcentraToCDSPlus = "[" + timeDelayConcentraToCDSPlus + "]";
			}
		}
		
		// Wildcat and ARC delays are computed only with CDS+ data. Otherwise they stay null, but
		// goesToWildcat and goesToArc are then still false, so no summary row reads them.
		if (cdsPlusContentExists) {
			//  only set other sources if CDS+ exists
			
			//  Concentra to Wildcat delays
			
			if (goesToWildcat) {
				//  CDS+ has wildcat subscription, do all the checks
				if (wildcatStatus.equals(TOUCH_PENDING) || wildcatStatus.equals(TOUCH_PENDING)) {
					//  PM update pending, set the elapsed time to N/A
					
					timeDelayConcentraToWildcat = TOUCH_ELAPSED_TIME;
				} else if (wildcatStatus.equals(OK)) {
					//  if Wildcat status is OK, then set delay
					if (concentraContentExists &&
						wildcatContentExists &&
						concentra.getMostRecentUpdate() != null &&	  						
						wildcat.getProcessDate() != null) {
					
						// The finished-state delay runs to the Wildcat processing date; a
						// processing date three hours after the update gives "3.0".
						timeDelayConcentraToWildcat = timeDifference(wildcat.getProcessDate(), 
								  				   concentra.getMostRecentUpdate());
					}
				} else if ((wildcatStatus.equals(PENDING_NEW) || wildcatStatus.equals(PENDING_UPDATE)) &&
	 					concentraContentExists && concentra.getMostRecentUpdate() != null) {				
					//  if Wildcat status is PENDING, then set the elapsed time to the difference between 
					//  current date time and the Concentra most recent update
					
					//  Get the date from now
					Calendar cal = Calendar.getInstance();										
					current = cal.getTime();	
					
					timestamp = current.getTime();
					
					current = CFMPubTraceUtils.convertTimestampToDate(timestamp, 0);
					
					timeDelayConcentraToWildcat = timeDifference(current, concentra.getMostRecentUpdate());
					
					timeDelayConcentraToWildcat = "[" + timeDelayConcentraToWildcat + "]";
				}
			}
			
			//  Concentra to ARC delays
			
			if (goesToArc) {
				//  CDS+ has ARC subscription, do all the checks
				
				if (arcStatus.equals(TOUCH_PENDING) || arcStatus.equals(TOUCH_PENDING)) {
					//  PM update pending, set the elapsed time to N/A
					
					timeDelayConcentraToArc = TOUCH_ELAPSED_TIME;
				} else if (arcStatus.equals(OK)) {
					//  if ARC status is OK, then set delay
					if (concentraContentExists &&
						arcContentExists &&
						concentra.getMostRecentUpdate() != null &&
						arc.getProcessDate() != null) {
					
						// ARC follows the Wildcat rules, measuring to the ARC processing date when
						// the status is OK and to the current time when pending.
						timeDelayConcentraToArc = timeDifference(arc.getProcessDate(), 
								  				concentra.getMostRecentUpdate());
					}
				} else if ((arcStatus.equals(PENDING_NEW) || arcStatus.equals(PENDING_UPDATE)) &&
											concentraContentExists && concentra.getMostRecentUpdate() != null) {				
					//  if ARC status is PENDING, then set the elapsed time to the difference between 
					//  current date time and the Concentra most recent update
					
					//  Get the date from now
					Calendar cal = Calendar.getInstance();										
					current = cal.getTime();	
					
					timestamp = current.getTime();
					
					current = CFMPubTraceUtils.convertTimestampToDate(timestamp, 0);
					
					timeDelayConcentraToArc = timeDifference(current, concentra.getMostRecentUpdate());
					
					timeDelayConcentraToArc = "[" + timeDelayConcentraToArc + "]";
				}
			}
		}
	}
	
	
	/**
	 * Sets each source's status by comparing its version label and dates with the concentra
	 * values. The pass flags are shared by all sections, but each section reassigns every flag it
	 * reads before deciding, so no result carries from one source into the next. When the type or
	 * either id is missing it returns before any status is set.
	 */
	private void generateAllStatus(String contentType, String objectId, String chronicleId) {
		boolean isNew = false;		
		boolean versionLabelsPass = false;
		boolean contentUpdateDatesPass = false;
		boolean propertyUpdateDatesPass = false;
		boolean extractionDatePass = false;		
		boolean processingDatePass = false;
		
		if (contentType == null || objectId == null || chronicleId == null) {
			return;     //  need info to continue
		}
		
		// Equal object and chronicle ids count as a new object: concentraStatus becomes NEW, and
		// downstream pending states use PENDING_NEW instead of PENDING_UPDATE.
		if (objectId.equals(chronicleId)) {
			isNew = true;
			concentraStatus = NEW;
		} else {			 
			isNew = false;
			concentraStatus = UPDATE;
		}
		
		if (concentraContentExists && cdsPlusContentExists) {
			//  CDS+ status is based on several items
			//  equality of version labels
			//  equality of content update dates
			//  property update dates
			//  valid extraction date time
			if (concentra.getVersionLabel() != null && cds.getVersionLabel() != null) {
				if (concentra.getVersionLabel().equals(cds.getVersionLabel())) {
					versionLabelsPass = true;
				} else {
					versionLabelsPass = false;
				}
			} else {
				if (concentra.getVersionLabel() == null && cds.getVersionLabel() == null) {
					versionLabelsPass = true;
				} else {
					versionLabelsPass = false;
				}
			}
			
			// Content update dates must match exactly (compareTo returns 0), unlike the later
			// checks that accept a later date. The three exempt types pass without comparing.
			if (!contentType.equals(HHO_MARKETING) && !contentType.equals(CONTENT_FEEDBACK) && 
					!contentType.equals(PRODUCT_SETUP)) {
				if (concentra.getContentUpdateDate() != null && cds.getContentUpdateDate() != null) {
					if(cds.getContentUpdateDate().compareTo(concentra.getContentUpdateDate()) == 0) {
						contentUpdateDatesPass = true;
					} else {
						contentUpdateDatesPass = false;
					}
				} else {
					if (concentra.getContentUpdateDate() == null && cds.getContentUpdateDate() == null) {
						contentUpdateDatesPass = true;
					} else {
						contentUpdateDatesPass = false;
					}
				}
			} else {
				//  Content Class does not apply to content update date
				contentUpdateDatesPass = true;
			}
			
			// The property update date passes when the CDS+ date is the same as or later than the
			// concentra one; HHO_MARKETING skips this check.
			if (contentType.equals(HHO_MARKETING)) {
				//  Content Class does not apply to property update date
				propertyUpdateDatesPass = true;
			} else if (concentra.getPropertyUpdateDate() != null && cds.getPropertyUpdateDate() != null) {
				if(cds.getPropertyUpdateDate().compareTo(concentra.getPropertyUpdateDate()) >= 0) {
					propertyUpdateDatesPass = true;
				} else {
					propertyUpdateDatesPass = false;
				}
			} else {
				if (concentra.getPropertyUpdateDate() == null && cds.getPropertyUpdateDate() == null) {
					propertyUpdateDatesPass = true;
				} else {
					propertyUpdateDatesPass = false;
				}
			}
				
			// The extraction must be at or after the concentra most recent update. An extraction
			// one minute before the update fails this check, and the status cannot be OK.
			if (concentra.getMostRecentUpdate() != null && cds.getExtractionDate() != null) {
				if(cds.getExtractionDate().compareTo(concentra.getMostRecentUpdate()) >= 0) {
					extractionDatePass = true;
				} else {
					extractionDatePass = false;
				}
			} else {
				if (concentra.getMostRecentUpdate() == null && cds.getExtractionDate() == null) {
					extractionDatePass = true;
				} else {
					extractionDatePass = false;
				}
			}
			
			//***** CDS+ Status Line
			
			if (versionLabelsPass && contentUpdateDatesPass) {
				if (propertyUpdateDatesPass && extractionDatePass) {
					cdsplusStatus = OK;
				} else {
					//  check for touch
					if (cds.getPropertyUpdateDate() != null && checkIfTouchUpdate(cds.getPropertyUpdateDate())) {
						cdsplusStatus = TOUCH_PENDING;
					} else {
						cdsplusStatus = PENDING;
					}
				}
			} else {
				// A label or content date mismatch leaves CDS+ pending. In the outer else below,
				// concentra data without CDS+ data also gives PENDING, and no concentra data gives
				// N/A.
				cdsplusStatus = PENDING;
			}
		} else {
			//  cds+ content doesn't exist
			if (concentraContentExists) {
				//  cds+ pending
				cdsplusStatus = PENDING;
			} else {
				//  not enough data;
				cdsplusStatus = NA;
			}
		}
		
		//***** Wildcat Status Line
		
		if (concentraContentExists && cdsPlusContentExists) {
			// Wildcat uses the same four comparisons against its own values, with the processing
			// date in place of the extraction date. Missing Wildcat data, or a label or content
			// date mismatch, gives PENDING_NEW or PENDING_UPDATE according to isNew; a touch
			// update gives TOUCH_PENDING whether new or not.
			if (goesToWildcat) {   
				if (wildcatContentExists) {
					//  Wildcat status is based on several items
					//  equality of version labels
					//  equality of content update dates
					//  property update dates
					//  valid processing date time
					if (concentra.getVersionLabel() != null && wildcat.getVersionLabel() != null) {
						if (concentra.getVersionLabel().equals(wildcat.getVersionLabel())) {
							versionLabelsPass = true;
						} else {
							versionLabelsPass = false;
						}
					} else {
						if (concentra.getVersionLabel() == null && wildcat.getVersionLabel() == null) {
							versionLabelsPass = true;
						} else {
							versionLabelsPass = false;
						}
					}
					
					if (!contentType.equals(HHO_MARKETING) && !contentType.equals(CONTENT_FEEDBACK) &&
								!contentType.equals(PRODUCT_SETUP)) {
						if (concentra.getContentUpdateDate() != null && wildcat.getContentUpdateDate() != null) {
							if(wildcat.getContentUpdateDate().compareTo(concentra.getContentUpdateDate()) == 0) {
								contentUpdateDatesPass = true;
							} else {
								contentUpdateDatesPass = false;
							}
						} else {
							if (concentra.getContentUpdateDate() == null && wildcat.getContentUpdateDate() == null) {
								contentUpdateDatesPass = true;
							} else {
								contentUpdateDatesPass = false;
							}
						}
					} else {
						//  Content Class does not apply to a content update date check
						contentUpdateDatesPass = true;
					}
					
					if (contentType.equals(HHO_MARKETING)) {
						//  Content Class does not apply to property update date
						propertyUpdateDatesPass = true;
					} else if (concentra.getPropertyUpdateDate() != null && wildcat.getPropertyUpdateDate() != null) {
						if(wildcat.getPropertyUpdateDate().compareTo(concentra.getPropertyUpdateDate()) >= 0) {
							propertyUpdateDatesPass = true;
						} else {
							propertyUpdateDatesPass = false;
						}
					} else {
						if (concentra.getPropertyUpdateDate() == null && wildcat.getPropertyUpdateDate() == null) {
							propertyUpdateDatesPass = true;
						} else {
							propertyUpdateDatesPass = false;
						}
					}
					
					if (concentra.getMostRecentUpdate() != null && wildcat.getProcessDate() != null) {
						if(wildcat.getProcessDate().compareTo(concentra.getMostRecentUpdate()) >= 0) {
							processingDatePass = true;
						} else {
							processingDatePass = false;
						}
					} else {
						if (concentra.getMostRecentUpdate() == null && wildcat.getProcessDate() == null) {
							processingDatePass = true;
						} else {
							processingDatePass = false;
						}
					}
					
					//***** Wildcat Status
					
					if (versionLabelsPass && contentUpdateDatesPass) {
						if (propertyUpdateDatesPass && processingDatePass) {
							wildcatStatus = OK;
						} else {
							//  Check for touch
							if (wildcat.getPropertyUpdateDate() != null && checkIfTouchUpdate(wildcat.getPropertyUpdateDate())) {
								if (isNew) {
									wildcatStatus = TOUCH_PENDING;
								} else {
	 								wildcatStatus = TOUCH_PENDING;
								}
							} else {
								if (isNew) {
									wildcatStatus = PENDING_NEW;
								} else {
	 								wildcatStatus = PENDING_UPDATE;
								}
							}
						}
					} else {
						//  otherwise; if version label or content update are not okay, wait for cdsplus								
						if (isNew) {									
							wildcatStatus = PENDING_NEW;
						} else {
							wildcatStatus = PENDING_UPDATE;
						}
					}
				} else {
					//  Wildcat content doesn't exist  
					if (isNew) {
						//  wildcat pending new; 
						wildcatStatus = PENDING_NEW;
					} else {
						//  wildcat pending update  
						wildcatStatus = PENDING_UPDATE;
					}
				}
			} else {
				//  No subscription checked, set the status as N/A
				
				wildcatStatus = NA;
			}
		} else {
			//  No Concentra or CDS+ content, set the status as N/A
			
			wildcatStatus = NA;
		}
		
		//***** ARC Status Line
				
		if (concentraContentExists && cdsPlusContentExists) {
			//  only check for ARC status if the CDS+ Content exists
			if (goesToArc) {
				// ARC repeats the Wildcat rules against the ARC values, under the same CDS+ and
				// subscription gates.
				if (arcContentExists) {
					//  ARC status is based on several items
					//  equality of version labels
					//  equality of content update dates
					//  property update dates
					//  valid processing date time
					if (concentra.getVersionLabel() != null && arc.getVersionLabel() != null) {
						if (concentra.getVersionLabel().equals(arc.getVersionLabel())) {
							versionLabelsPass = true;
						} else {
							versionLabelsPass = false;
						}
					} else {
						if (concentra.getVersionLabel() == null && arc.getVersionLabel() == null) {
							versionLabelsPass = true;
						} else {
							versionLabelsPass = false;
						}
					}
					
					if (!contentType.equals(HHO_MARKETING) && !contentType.equals(CONTENT_FEEDBACK) &&
								!contentType.equals(PRODUCT_SETUP)) {
						if (concentra.getContentUpdateDate() != null && arc.getContentUpdateDate() != null) {
							if(arc.getContentUpdateDate().compareTo(concentra.getContentUpdateDate()) == 0) {
								contentUpdateDatesPass = true;
							} else {
								contentUpdateDatesPass = false;
							}
						} else {
							if (concentra.getContentUpdateDate() == null && arc.getContentUpdateDate() == null) {
								contentUpdateDatesPass = true;
							} else {
								contentUpdateDatesPass = false;
							}
						}
					} else {
						//  Content Class does not apply to a content update date check
						contentUpdateDatesPass = true;
					}
				
					if (contentType.equals(HHO_MARKETING)) {
						//  Content Class does not apply to property update date
						propertyUpdateDatesPass = true;
					} else if (concentra.getPropertyUpdateDate() != null && arc.getPropertyUpdateDate() != null) {
						if(arc.getPropertyUpdateDate().compareTo(concentra.getPropertyUpdateDate()) >= 0) {
							propertyUpdateDatesPass = true;
						} else {
							propertyUpdateDatesPass = false;
						}
					} else {
						if (concentra.getPropertyUpdateDate() == null && arc.getPropertyUpdateDate() == null) {
							propertyUpdateDatesPass = true;
						} else {
							propertyUpdateDatesPass = false;
						}
					}
					
					if (concentra.getMostRecentUpdate() != null && arc.getProcessDate() != null) {
						if(arc.getProcessDate().compareTo(concentra.getMostRecentUpdate()) >= 0) {
							processingDatePass = true;
						} else {
							processingDatePass = false;
						}
					} else {
						if (concentra.getMostRecentUpdate() == null && arc.getProcessDate() == null) {
							processingDatePass = true;
						} else {
							processingDatePass = false;
						}
					}
								
					//***** ARC Status
					
					if (versionLabelsPass && contentUpdateDatesPass) {
						if (propertyUpdateDatesPass && processingDatePass) {
							arcStatus = OK;
						} else {
							//  Check for touch
							if (arc.getPropertyUpdateDate() != null && checkIfTouchUpdate(arc.getPropertyUpdateDate())) {
								if (isNew) {
									arcStatus = TOUCH_PENDING;
								} else {
	 								arcStatus = TOUCH_PENDING;
								}
							} else {
								if (isNew) {
									arcStatus = PENDING_NEW;
								} else {
	 								arcStatus = PENDING_UPDATE;
								}
							}
						}
					} else {					
						//  otherwise; if version label or content update are not okay, wait for cdsplus								
						if (isNew) {
							arcStatus = PENDING_NEW;
						} else {
							arcStatus = PENDING_UPDATE;
						}
					}
				} else {
					//  ARC content doesn't exist  
					if (isNew) {
						//  arc pending new; 
						arcStatus = PENDING_NEW;
					} else {
						//  arc pending update  
						arcStatus = PENDING_UPDATE;
					}
				}
			} else {
				//  No subscription checked, set the status as N/A
			
				arcStatus = NA;
			}
		} else {
			//  No Concentra or CDS+ content, set the status as N/A
		
			arcStatus = NA;
		}
		
		//***** Astro Status Line
		
		if (concentraContentExists && goesToAstro && astroContentExists) {
			//  Astro status is based on several items
			//  equality of version labels
			//  equality of content update dates
			//  property update dates
			if (concentra.getVersionLabel() != null && astro.getVersionLabel() != null) {
				if (concentra.getVersionLabel().equals(astro.getVersionLabel())) {
					versionLabelsPass = true;
				} else {
					versionLabelsPass = false;
				}
			} else {
				if (concentra.getVersionLabel() == null && astro.getVersionLabel() == null) {
					versionLabelsPass = true;
				} else {
					versionLabelsPass = false;
				}
			}
			
			if (!contentType.equals(HHO_MARKETING) && !contentType.equals(CONTENT_FEEDBACK) &&
						!contentType.equals(PRODUCT_SETUP)) {
				if (concentra.getContentUpdateDate() != null && astro.getContentUpdateDate() != null) {
					if(astro.getContentUpdateDate().compareTo(concentra.getContentUpdateDate()) == 0) {
						contentUpdateDatesPass = true;
					} else {
						contentUpdateDatesPass = false;
					}
				} else {
					if (concentra.getContentUpdateDate() == null && astro.getContentUpdateDate() == null) {
						contentUpdateDatesPass = true;
					} else {
						contentUpdateDatesPass = false;
					}
				}
			} else {
				//  Content Class does not apply to a content update date check
				contentUpdateDatesPass = true;
			}
			
			if (contentType.equals(HHO_MARKETING)) {
				//  Content Class does not apply to property update date
				propertyUpdateDatesPass = true;
			} else if (concentra.getPropertyUpdateDate() != null && astro.getPropertyUpdateDate() != null) {
				if(astro.getPropertyUpdateDate().compareTo(concentra.getPropertyUpdateDate()) >= 0) {
					propertyUpdateDatesPass = true;
				} else {
					propertyUpdateDatesPass = false;
				}
			} else {
				if (concentra.getPropertyUpdateDate() == null && astro.getPropertyUpdateDate() == null) {
					propertyUpdateDatesPass = true;
				} else {
					propertyUpdateDatesPass = false;
				}
			}
			
			//  Astro does not have a processing date, set to true
			processingDatePass = true;
			
			//***** Astro Status
			
			if (versionLabelsPass && contentUpdateDatesPass) {
				// Astro has no processing date, so processingDatePass is forced true and only the
				// property date can stop an OK. Unlike the other downstream sources, this section
				// does not test cdsPlusContentExists: concentra data plus goesToAstro, which
				// already implies Astro data, is enough, and every other case is N/A.
				if (propertyUpdateDatesPass && processingDatePass) {
					astroStatus = OK;
				} else {
					//  Check for touch
					if (astro.getPropertyUpdateDate() != null && checkIfTouchUpdate(astro.getPropertyUpdateDate())) {
						if (isNew) {
							astroStatus = TOUCH_PENDING;
						} else {
	 						astroStatus = TOUCH_PENDING;
						}
					} else {
						if (isNew) {
							astroStatus = PENDING_NEW;
						} else {
	 						astroStatus = PENDING_UPDATE;
						}
					}
				}
			} else {
				//  otherwise; if version label or content update are not okay, wait for cdsplus								
				if (isNew) {
					astroStatus = PENDING_NEW;
				} else {
					astroStatus = PENDING_UPDATE;
				}
			}
		} else {
			//  Astro status is N/A			
			astroStatus = NA;
		}
		
		//***** BSC Status Line
					
		if (concentraContentExists && cdsPlusContentExists) {
			//  only check for BSC status if the CDS+ Content exists
			if (goesToBsc) {
				// BSC is gated like ARC, on CDS+ data and the "bsc" subscription. Missing BSC data
				// gives PENDING_NEW or PENDING_UPDATE according to isNew.
				if (bscContentExists) {
					//  BSC status is based on several items
					//  equality of version labels
					//  equality of content update dates
					//  property update dates
					if (concentra.getVersionLabel() != null && bsc.getVersionLabel() != null) {
						if (concentra.getVersionLabel().equals(bsc.getVersionLabel())) {
							versionLabelsPass = true;
						} else {
							versionLabelsPass = false;
						}
					} else {
						if (concentra.getVersionLabel() == null && bsc.getVersionLabel() == null) {
							versionLabelsPass = true;
						} else {
							versionLabelsPass = false;
						}
					}
					
					if (!contentType.equals(HHO_MARKETING) && !contentType.equals(CONTENT_FEEDBACK) &&
							!contentType.equals(PRODUCT_SETUP)) {
						if (concentra.getContentUpdateDate() != null && bsc.getContentUpdateDate() != null) {
							if(bsc.getContentUpdateDate().compareTo(concentra.getContentUpdateDate()) == 0) {
								contentUpdateDatesPass = true;
							} else {
								contentUpdateDatesPass = false;
							}
						} else {
							if (concentra.getContentUpdateDate() == null && bsc.getContentUpdateDate() == null) {
								contentUpdateDatesPass = true;
							} else {
								contentUpdateDatesPass = false;
							}
						}
					} else {
						//  Content Class does not apply to a content update date check
						contentUpdateDatesPass = true;
					}
				
					if (contentType.equals(HHO_MARKETING)) {
						//  Content Class does not apply to property update date
						propertyUpdateDatesPass = true;
					} else if (concentra.getPropertyUpdateDate() != null && bsc.getPropertyUpdateDate() != null) {
						if(bsc.getPropertyUpdateDate().compareTo(concentra.getPropertyUpdateDate()) >= 0) {
							propertyUpdateDatesPass = true;
						} else {
							propertyUpdateDatesPass = false;
						}
					} else {
						if (concentra.getPropertyUpdateDate() == null && bsc.getPropertyUpdateDate() == null) {
							propertyUpdateDatesPass = true;
						} else {
							propertyUpdateDatesPass = false;
						}
					}
					
					//  Currently no processing Date, set to true
					processingDatePass = true;
										
					//***** BSC Status
					
					if (versionLabelsPass && contentUpdateDatesPass) {
						// As with Astro, there is no processing date, so the property date alone
						// decides between OK and the touch or pending states.
						if (propertyUpdateDatesPass && processingDatePass) {
							bscStatus = OK;
						} else {
							//  Check for touch
							if (bsc.getPropertyUpdateDate() != null && checkIfTouchUpdate(bsc.getPropertyUpdateDate())) {
								if (isNew) {
									bscStatus = TOUCH_PENDING;
								} else {
	 								bscStatus = TOUCH_PENDING;
								}
							} else {
								if (isNew) {
									bscStatus = PENDING_NEW;
								} else {
	 								bscStatus = PENDING_UPDATE;
								}
							}
						}
					} else {					
						//  otherwise; if version label or content update are not okay, wait for cdsplus								
						if (isNew) {							
							bscStatus = PENDING_NEW;							
						} else {							
							bscStatus = PENDING_UPDATE;							
						}
					}
				} else {
					//  BSC content doesn't exist  
					if (isNew) {
						bscStatus = PENDING_NEW;
					} else {
						bscStatus = PENDING_UPDATE;
					}
				}
			} else {
				//  No Subscription check, N/A for status
				
				bscStatus = NA;
			}
		} else {
			//  BSC does not apply, N/A for status
			
			bscStatus = NA;
		}
				
		return;
	}
	
	
	/**
	 * Wrapper that passes the document's property and collection dates to the
	 * Concentra implementation of the touch update check.
	 * 
	 * @return boolean
	 */
	
	private boolean checkIfTouchUpdate(Date assetPropertyUpdateDate) {
		// Reads the document's collection update date and property dates fresh from cbo and passes
		// them with the downstream property date to concentra.checkIfTouchUpdate, whose rule gives
		// the answer. A missing object or a read failure answers false, so the caller reports
		// plain pending. concentra is non-null here because every caller runs only when
		// concentraContentExists is true.
		Date propertyRefUpdateDate = null;
		Date propertyUpdateDate = null;
		Date collectionUpdateDate = null;
		
		if (cbo == null) {
			return false;
		}
		
		CDocument cDoc = (CDocument) cbo;
		
		if (cDoc == null) {
			return false;
		}
		
		try {
			collectionUpdateDate = cDoc.getCollectionUpdateDate();
			propertyRefUpdateDate = cbo.getPropertyRefUpdateDate();
			propertyUpdateDate = cbo.getPropertyUpdateDate();		
		} catch (DfException e) {
			SessionLog.log("APP ERROR: Could not get data from CBaseObject in checkIfTouchUpdate() - " + e.getMessage(),
						   -2, cSession, getClass().getName());
			
			e.printStackTrace();
		
			return false;
		}
			
		return concentra.checkIfTouchUpdate(assetPropertyUpdateDate, propertyRefUpdateDate, propertyUpdateDate, collectionUpdateDate);
	}
	

	/**
	 * Null sections are dropped, so contentElements never holds a null entry for the renderer.
	 */
	private void addContentElement(ContentElement ce) {
		
		if (ce != null) {
			contentElements.add(ce);
		}
	}
	
	
	/**
	 * Lists only the fields that are non-empty, so this section can have fewer rows than fields;
	 * unlike the details sections, it has no Not Available filler.
	 */
	private void addMetadataContent() {
		if (concentra != null) {
			ContentElement ce = new ContentElement();
			
			ce.setHeading("Metadata Summary");
			
			if (concentra.getObjectName() != null && concentra.getObjectName().length() > 0) {
				ce.addContents("Object Name", concentra.getObjectName());
			} 
			
			if (concentra.getTitle() != null && concentra.getTitle().length() > 0) {
				ce.addContents("Title", concentra.getTitle());
			}
			
			if (concentra.getContentType() != null && concentra.getContentType().length() > 0) {
				ce.addContents("Content Type", concentra.getContentType());				
			}
			
			if (concentra.getDocumentType() != null && concentra.getDocumentType().length() > 0) {
				ce.addContents("Document Type", concentra.getDocumentType());
			}
			
			if (concentra.getCMG() != null && concentra.getCMG().length() >= 1) {
				ce.addContents("CMG", concentra.getCMG());
			}
					
			addContentElement(ce);
		}
	}
	
	
	/**
	 * Builds a three-column table in which each row title is the source name and its two cells are
	 * status and elapsed time. Blank strings replace missing values so every row keeps both cells
	 * under the STATUS and Elapsed Time headings.
	 */
	private void addPublishingSummaryContent() {
		ContentElement ce = new ContentElement();
		
		Vector<String> tableHeadings = new Vector<String>();
		Vector<String> concentraContent = new Vector<String>();
		Vector<String> cdsplusContent = new Vector<String>();
		Vector<String> wildcatContent = new Vector<String>();
		Vector<String> arcContent = new Vector<String>();
		Vector<String> astroContent = new Vector<String>();
		Vector<String> bscContent = new Vector<String>();
		
		ce.setHeading("Publishing Summary");
		
		tableHeadings.add("ASSET");
		tableHeadings.add("STATUS");
		tableHeadings.add("Elapsed Time (hrs)");
		
		ce.setTableHeadings(tableHeadings);
		
		// The Concentra row never has an elapsed time, so its second cell is always blank.
		if (concentraStatus != null && concentraStatus.length() > 0) {
			concentraContent.add(concentraStatus);	
			concentraContent.add(" ");	
		} else {
			concentraContent.add(" "); 
			concentraContent.add(" ");	
		}
		
		if (concentraContent != null && concentraContent.size() > 0) {
			ce.addContents("Concentra", concentraContent);
		}
		
		if (cdsplusStatus != null && cdsplusStatus.length() > 0) {
			cdsplusContent.add(cdsplusStatus);
		} else {
			cdsplusContent.add(" ");
		}
		
		// Example: a CDS+ row reads PENDING and "[3.5]" when no matching extraction has appeared
		// three and a half hours after the update.
		if (timeDelayConcentraToCDSPlus != null && timeDelayConcentraToCDSPlus.length() > 0) {
			cdsplusContent.add(timeDelayConcentraToCDSPlus);
		} else {
			cdsplusContent.add(" ");
		}
		
		if (cdsplusContent != null && cdsplusContent.size() > 0) {
			ce.addContents("CDS+", cdsplusContent);
		}		
		
		// Downstream rows appear only for routed sources. Routing flags stay false without CDS+
		// data, and then the table has only the Concentra and CDS+ rows.
		if (goesToWildcat) {
			if (wildcatStatus != null && wildcatStatus.length() > 0) {
				wildcatContent.add(wildcatStatus);
			} else {
				wildcatContent.add(" ");
			}
			
			if (timeDelayConcentraToWildcat != null && timeDelayConcentraToWildcat.length() > 0) {
				wildcatContent.add(timeDelayConcentraToWildcat);
			} else {
				wildcatContent.add(" ");
			}
			
			ce.addContents("Wildcat", wildcatContent);
		} 
		
		if (goesToArc) {
			if (arcStatus != null && arcStatus.length() > 0) {
				arcContent.add(arcStatus);
			} else {
				arcContent.add(" ");
			}
		
			if (timeDelayConcentraToArc != null && timeDelayConcentraToArc.length() > 0) {
				arcContent.add(timeDelayConcentraToArc);
			} else {
				arcContent.add(" ");
			}
		
			ce.addContents("ARC", arcContent);
		}
				
		if (goesToAstro) {
			if (astroStatus != null && astroStatus.length() > 0) {
				astroContent.add(astroStatus);
			} else {
				astroContent.add(" ");
			}
		
			// timeDelayConcentraToAstro keeps its NA initial value, so this cell shows N/A; the
			// BSC cell below behaves the same way.
			if (timeDelayConcentraToAstro != null && timeDelayConcentraToAstro.length() > 0) {
				astroContent.add(timeDelayConcentraToAstro);
			} else {
				astroContent.add(" ");
			}
		
			ce.addContents("Astro", astroContent);
		}
	
		if (goesToBsc) {
			if (bscStatus != null && bscStatus.length() > 0) {
				bscContent.add(bscStatus);
			} else {
				bscContent.add(" ");
			}
			
			if (timeDelayConcentraToBSC != null && timeDelayConcentraToBSC.length() > 0) {
				bscContent.add(timeDelayConcentraToBSC);
			} else {
				bscContent.add(" ");
			}
			
			ce.addContents("BSC", bscContent);
		}
		
		addContentElement(ce);
	}
	
	
	/**
	 * Runs only with concentra data. The Version Label and Most Recent Update rows are always
	 * present, with Not Available when empty; the content and property update rows follow the type
	 * exemptions.
	 */
	private void addConcentraContent(String contentType) {
			if (concentraContentExists) {
			
			ContentElement ce = new ContentElement();
			
			ce.setHeading("Concentra Details");
			
			if (concentra.getVersionLabel() != null && concentra.getVersionLabel().length() > 0) {
				ce.addContents("Version Label", concentra.getVersionLabel());				
			} else {
				ce.addContents("Version Label", NOT_AVAILABLE);
			}
			
			// HHO_MARKETING drops both the content and the property update rows; CONTENT_FEEDBACK
			// and PRODUCT_SETUP drop only the content update row.
			if (!contentType.equals(HHO_MARKETING)) {
				if (!contentType.equals(CONTENT_FEEDBACK) && !contentType.equals(PRODUCT_SETUP) &&
						!contentType.equals(HHO_MARKETING)) {	//  Expand for additional Content Classes that don't contain a content update date, as necessary
					if (concentra.getContentUpdateDate() != null) {
						Date contentUpdateDate = concentra.getContentUpdateDate();				
						
						ce.addContents("Content Update Date", convertDateFormat(contentUpdateDate));  
					} else {
						ce.addContents("Content Update Date", NOT_AVAILABLE);  
					}
				}
				
				if (concentra.getPropertyUpdateDate() != null) {
					Date propertyUpdateDate = concentra.getPropertyUpdateDate();
					
					ce.addContents("Property Update Date", convertDateFormat(propertyUpdateDate));
				} else {
					ce.addContents("Property Update Date", NOT_AVAILABLE);
				}
			}
			
			if (concentra.getMostRecentUpdate() != null) {
				Date mostRecentUpdate = concentra.getMostRecentUpdate();
								
				ce.addContents("Most Recent Update", convertDateFormat(mostRecentUpdate)); 
			} else {
				ce.addContents("Most Recent Update", NOT_AVAILABLE);   
			}
			
			addContentElement(ce);
		}
	}

	
	/**
	 * Always adds a CDS+ section. Without CDS+ data it shows the same rows filled with Not
	 * Available, so the page still lists what CDS+ was expected to hold.
	 */
	private void addCDSPlusContent(String contentType) {
	
		ContentElement ce = new ContentElement();
		
		ce.setHeading("CDS+ Details");
		
		if (cdsPlusContentExists) {
			if (cds.getVersionLabel() != null && cds.getVersionLabel().length() > 0) {
				ce.addContents("Version Label", cds.getVersionLabel());				
			} else {
				ce.addContents("Version Label", NOT_AVAILABLE);
			}
			
			if (!contentType.equals(HHO_MARKETING)) {
				if (!contentType.equals(CONTENT_FEEDBACK) && !contentType.equals(PRODUCT_SETUP)) {	//  Expand for additional Content Classes that don't contain a content update date, as necessary
					if (cds.getContentUpdateDate() != null) {
						Date contentUpdateDate = cds.getContentUpdateDate();	
					
						ce.addContents("Content Update Date", convertDateFormat(contentUpdateDate));
					} else {
						ce.addContents("Content Update Date", NOT_AVAILABLE);
					}
				}
					
				if (cds.getPropertyUpdateDate() != null) {
					Date propertyUpdateDate = cds.getPropertyUpdateDate();
												
					ce.addContents("Property Update Date", convertDateFormat(propertyUpdateDate));
				} else {
					ce.addContents("Property Update Date", NOT_AVAILABLE);
				}
			}
			
			if (cds.getExtractionDate() != null) {
				Date extractionDate = cds.getExtractionDate();
				
				ce.addContents("Extraction Date", convertDateFormat(extractionDate));
			} else {
				ce.addContents("Extraction Date", NOT_AVAILABLE);
			}
		} else {
			//  empty CDS+ data, but exists in Concentra
			
			ce.addContents("Version Label", NOT_AVAILABLE);
			
			if (!contentType.equals(HHO_MARKETING)) {
				if (!contentType.equals(CONTENT_FEEDBACK) && !contentType.equals(PRODUCT_SETUP)) {	//  Expand for additional Content Classes that don't contain a content update date, as necessary
					ce.addContents("Content Update Date", NOT_AVAILABLE);
				}
				
				ce.addContents("Property Update Date", NOT_AVAILABLE);
			}
			
			ce.addContents("Extraction Date", NOT_AVAILABLE);
		}
		addContentElement(ce);
	}

	
	/**
	 * Within existing Wildcat data, a missing value reads N/A; without Wildcat data, every row
	 * reads Not Available. The rows mirror the CDS+ section, with Processing Date in place of
	 * Extraction Date.
	 */
	private void addWildcatContent(String contentType) {
		if (cdsPlusContentExists) {					
			ContentElement ce = new ContentElement();
			
			ce.setHeading("Wildcat Details (Staging)");
			
			if (wildcatContentExists) {
				if (wildcat.getVersionLabel() != null && wildcat.getVersionLabel().length() > 0) {
					
					ce.addContents("Version Label", wildcat.getVersionLabel());				
				} else {
					ce.addContents("Version Label", NA);
				}
				
				if (!contentType.equals(HHO_MARKETING)) {
					if (!contentType.equals(CONTENT_FEEDBACK) && !contentType.equals(PRODUCT_SETUP)) {	//  Expand for additional Content Classes that don't contain a content update date, as necessary
						if (wildcat.getContentUpdateDate() != null) {
							Date contentUpdateDate = wildcat.getContentUpdateDate();				
							
							ce.addContents("Content Update Date", convertDateFormat(contentUpdateDate));
						} else {
							ce.addContents("Content Update Date", NA);
						}
					}
					
					if (wildcat.getPropertyUpdateDate() != null) {
						Date propertyUpdateDate = wildcat.getPropertyUpdateDate();
						
						ce.addContents("Property Update Date", convertDateFormat(propertyUpdateDate));
					} else {
						ce.addContents("Property Update Date", NA);
					}
				}
				
				if (wildcat.getProcessDate() != null) {
					Date processingDate = wildcat.getProcessDate();
					
					ce.addContents("Processing Date", convertDateFormat(processingDate));	
				} else {
					ce.addContents("Processing Date", NA);
				}
			} else {
				//  Wildcat content not found
				ce.addContents("Version Label", NOT_AVAILABLE);
				
				if (!contentType.equals(HHO_MARKETING)) {
					if (!contentType.equals(CONTENT_FEEDBACK) && !contentType.equals(PRODUCT_SETUP)) {	//  Expand for additional Content Classes that don't contain a content update date, as necessary
						ce.addContents("Content Update Date", NOT_AVAILABLE);
					}
					
					ce.addContents("Property Update Date", NOT_AVAILABLE);
				}
				
				ce.addContents("Processing Date", NOT_AVAILABLE);				
			}
			addContentElement(ce);
		}
	}
	
	
	/**
	 * Same layout and fallbacks as the Wildcat section, using the ARC values.
	 */
	private void addArcContent(String contentType) {   
		if (cdsPlusContentExists) {
			ContentElement ce = new ContentElement();
			
			ce.setHeading("ARC Details");
			
			if (arcContentExists) {			
				if (arc.getVersionLabel() != null && arc.getVersionLabel().length() > 0) {
					
					ce.addContents("Version Label", arc.getVersionLabel());				
				} else {
					ce.addContents("Version Label", NA);
				}
				
				if (!contentType.equals(HHO_MARKETING)) {
					if (!contentType.equals(CONTENT_FEEDBACK) && !contentType.equals(PRODUCT_SETUP)) {	//  Expand for additional Content Classes that don't contain a content update date, as necessary
						if (arc.getContentUpdateDate() != null) {
							Date contentUpdateDate = arc.getContentUpdateDate();				
							
							ce.addContents("Content Update Date", convertDateFormat(contentUpdateDate));
						} else {
							ce.addContents("Content Update Date", NA);
						}
					}
					
					if (arc.getPropertyUpdateDate() != null) {
						Date propertyUpdateDate = arc.getPropertyUpdateDate();
						
						ce.addContents("Property Update Date", convertDateFormat(propertyUpdateDate));
					} else {
						ce.addContents("Property Update Date", NA);
					}
				}
				
				if (arc.getProcessDate() != null) {
					Date processingDate = arc.getProcessDate();
					
					ce.addContents("Processing Date", convertDateFormat(processingDate));	
				} else {
					ce.addContents("Processing Date", NA);
				}
			} else {
				ce.addContents("Version Label", NOT_AVAILABLE);
				
				if (!contentType.equals(HHO_MARKETING)) {
					if (!contentType.equals(CONTENT_FEEDBACK) && !contentType.equals(PRODUCT_SETUP)) {	//  Expand for additional Content Classes that don't contain a content update date, as necessary
						ce.addContents("Content Update Date", NOT_AVAILABLE);
					}
					
					ce.addContents("Property Update Date", NOT_AVAILABLE);
				}
				
				ce.addContents("Processing Date", NOT_AVAILABLE);				
			}
			addContentElement(ce);		
		}
	}
	
	
	/**
	 * With Astro data, all three rows are shown for every content type; the type exemptions shape
	 * only the Not Available rows. There is no processing date row.
	 */
	private void addAstroContent(String contentType) {
		if (cdsPlusContentExists) {
			ContentElement ce = new ContentElement();
			
			ce.setHeading("Astro Details");
		
			if (astroContentExists) {
				if (astro.getVersionLabel() != null && astro.getVersionLabel().length() > 0) {
				
					ce.addContents("Version Label", astro.getVersionLabel());				
				} else {
					ce.addContents("Version Label", NA);
				}
			
				if (astro.getContentUpdateDate() != null) {
					Date contentUpdateDate = astro.getContentUpdateDate();				
				
					ce.addContents("Content Update Date", convertDateFormat(contentUpdateDate));
				} else {
					ce.addContents("Content Update Date", NA);
				}
			
				if (astro.getPropertyUpdateDate() != null) {
					Date propertyUpdateDate = astro.getPropertyUpdateDate();
				
					ce.addContents("Property Update Date", convertDateFormat(propertyUpdateDate));
				} else {
					ce.addContents("Property Update Date", NA);
				}			
			} else {
				//  Astro content not found
				ce.addContents("Version Label", NOT_AVAILABLE);
			
				if (!contentType.equals(HHO_MARKETING)) {
					if (!contentType.equals(CONTENT_FEEDBACK) && !contentType.equals(PRODUCT_SETUP)) {	//  Expand for additional Content Classes that don't contain a content update date, as necessary
						ce.addContents("Content Update Date", NOT_AVAILABLE);
					}
				
					ce.addContents("Property Update Date", NOT_AVAILABLE);
				}
			}
			addContentElement(ce);
		}
	}
	
	
	/**
	 * Same layout as the Astro section, using the BSC values.
	 */
	private void addBSCContent(String contentType) {
		if (cdsPlusContentExists) {
			ContentElement ce = new ContentElement();
			
			ce.setHeading("BSC Details");
		
			if (bscContentExists) {
				if (bsc.getVersionLabel() != null && bsc.getVersionLabel().length() > 0) {
					
					ce.addContents("Version Label", bsc.getVersionLabel());				
				} else {
					ce.addContents("Version Label", NA);
				}
			
				if (bsc.getContentUpdateDate() != null) {
					Date contentUpdateDate = bsc.getContentUpdateDate();				
					
					ce.addContents("Content Update Date", convertDateFormat(contentUpdateDate));
				} else {
					ce.addContents("Content Update Date", NA);
				}
			
				if (bsc.getPropertyUpdateDate() != null) {
					Date propertyUpdateDate = bsc.getPropertyUpdateDate();
				
					ce.addContents("Property Update Date", convertDateFormat(propertyUpdateDate));
				} else {
					ce.addContents("Property Update Date", NA);
				}
			} else {
				//  BSC content not found
				ce.addContents("Version Label", NOT_AVAILABLE);
			
				if (!contentType.equals(HHO_MARKETING)) {
					if (!contentType.equals(CONTENT_FEEDBACK) && !contentType.equals(PRODUCT_SETUP)) {	//  Expand for additional Content Classes that don't contain a content update date, as necessary
						ce.addContents("Content Update Date", NOT_AVAILABLE);
					}
				
					ce.addContents("Property Update Date", NOT_AVAILABLE);
				}
			}
			addContentElement(ce);
		}
	}
	
	
	/**
	 * Each group becomes a row with an empty title, which colSize counts as having no title
	 * column. With no groups the section has no rows and only a note: a problem for SUPPORT,
	 * HHO_MARKETING and MANUAL, otherwise a statement that groups do not apply.
	 */
	private void addContentGroupsContent(Vector<String> contentGroups, String contentType) {
		
		ContentElement ce = new ContentElement();
		
		ce.setHeading("Content Groups");
		
		if (contentGroups != null && (contentGroups.size() > 0)) {
			for (int i = 0; i < contentGroups.size(); i++) {
				ce.addContents("", contentGroups.get(i));
			}
		} else {
			//  Check Content Type		
			
			if (contentType == null) {
				// A null type is logged and treated as empty, so the equals checks below cannot
				// throw.
				SessionLog.log("APP ERROR: contentType is null in addContentGroupsContent()", -2, cSession, getClass().getName());
				
				contentType = "";
			}
			
			if (contentType.equals(SUPPORT) || contentType.equals(HHO_MARKETING) || contentType.equals(MANUAL)) {
				//  Content Group should have applied, but didn't                 
					
				ce.setNote(NO_CONTENT_GROUP_ERROR);
				
			} else {
				//  Content Group never applied for the Content Class
				
				ce.setNote(CONTENT_GROUPS_DONT_APPLY);
			} 
		}
		addContentElement(ce);		
	}
	
		
	/**
	 * Lists the subscriptions that the CDS+ object checks for this content type and marks with *
	 * those the object actually has. Example: checked {A, B} and actual {B} give row A with a
	 * blank cell and row B with *.
	 */
	private void addSubscriptionsContent(Vector<String> subscriptions, String contentType) {
		ContentElement ce = new ContentElement();
		
		ce.setHeading("Subscription Check");		
		
		// Without CDS+ data or a content type, the section carries only the NO_SUBSCRIPTIONS note.
		if (contentType != null && cdsPlusContentExists) {
			//  Check the content type against all CDB Subscriptions
			Vector<String> checkedSubscriptions = cds.getCheckedSubscriptions(contentType);
			
			// When CDS+ gives no checked list, the actual subscriptions are used instead, so every
			// row is marked with *.
			if (checkedSubscriptions == null && subscriptions != null) {
				checkedSubscriptions = subscriptions;
			} 
			
			if (checkedSubscriptions != null && subscriptions != null) {							
				Vector<String> tableHeadings = new Vector<String>();
				
				tableHeadings.add("Subscriptions");
				tableHeadings.add("Match");
				
				ce.setTableHeadings(tableHeadings);
				
				for (int i = 0; i < checkedSubscriptions.size(); i++) {
					// Vector.contains uses equals, so a match must be exact and case-sensitive.
					if (subscriptions.contains(checkedSubscriptions.get(i))) {
						ce.addContents(checkedSubscriptions.get(i).toString(), MATCH);
					} else {
						ce.addContents(checkedSubscriptions.get(i).toString(), " ");
					}
				}				
			} else {			
				ce.setNote(NO_SUBSCRIPTIONS);
			}
		} else {
			//  Can't check subscriptions, since the CDS+ content is missing
			//  or not provided contentType String
			
			ce.setNote(NO_SUBSCRIPTIONS);
		}
		addContentElement(ce);
	}
	
	
	/**
	 * Returns date1 minus date2 as hours with one decimal digit, or null when either date is null;
	 * the summary shows a null result as a blank cell.
	 */
	private String timeDifference(Date date1, Date date2) {
		SessionLog.log("INFO: " + "Calculating time difference", 2, cSession, getClass().getName());

		if (date1 != null && date2 != null) {
			long diff = date1.getTime() - date2.getTime();
			
			// Whole hours, truncated toward zero by integer division.
			int hours = (int) (diff / (1000 * 60 * 60));
			
			//  Format to tenths of an hour
			int min = (int) ((diff / (60 * 1000)) % 60);
			
			// Minutes past the whole hour become tenths, rounded half up; seconds have already
			// been dropped. 30 minutes gives 5.5, cut to 5, so one hour thirty returns "1.5"; 2
			// minutes gives 0.83, cut to 0.
			int roundedHourFrac = (int) (((min / 60.0) * 10.0) + 0.5);
			
			//  in case the hour rounds to 10, lose fraction and increment hour
			if (roundedHourFrac >= 10) {
				// Minutes from 57 upward round to ten tenths, so the hour is carried: two hours
				// fifty-seven minutes gives "3.0" rather than "2.10".
				roundedHourFrac = 0;		
				hours++;
			} else if (roundedHourFrac <= -10) {
				roundedHourFrac = 0;		
				hours--;
			}
					
			SessionLog.log("INFO: " + "DONE Calculating time difference", 2, cSession, getClass().getName());
			
			return hours + "." + roundedHourFrac;
		}
		
		SessionLog.log("APP ERROR: One or two Dates null in timeDifference()", -2, cSession, getClass().getName());
		
		return null;
	}
	

	/**
	 * Return an error message in a dummy xml
	 */
	
	private static String getErrorXML(String errMsg) {
		// Builds a minimal c_support_doc document holding the page title and one Error Message
		// section with the escaped text. Because the method is static and uses no session, it also
		// serves the null-session check.
		StringBuffer sb = new StringBuffer();
		
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<!DOCTYPE c_support_doc SYSTEM \"c_support_doc.dtd\">");
		sb.append("<?xml-stylesheet type=\"text/xsl\" href=\"c_support_doc_HTML.xsl\"?>");
		sb.append("<c_support_doc>");
		sb.append("<title>"+pageTitle+"</title>");
		sb.append("<generic>");
		sb.append("<section is-link=\"yes\" reuse=\"no\">");
		sb.append("<heading toc=\"no\">Error Message</heading>");
		sb.append("<para hidden=\"no\">").append(escapeXml(errMsg)).append("</para>");
		sb.append("</section>");
		sb.append("</generic>");
		sb.append("</c_support_doc>");
		
		return sb.toString();
	}
	
	//  Escapes the characters that would break the error XML
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		
		// & is replaced first so the ampersands in the entities added next are not escaped again.
		// Quotes are left alone because the text only goes into element content.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	//  Formats a date as "dd-MMM-yyyy HH:mm"
	private String convertDateFormat(Date dtt) {
		
		// A new SimpleDateFormat per call avoids sharing that non-thread-safe class; it uses the
		// default time zone and locale. Callers check for null first, because formatting null
		// throws.
		String dateString = new SimpleDateFormat(JAVA_DATE).format(dtt);
		
		if (dateString == null) {
			SessionLog.log("APP ERROR: dateString is null in convertDateFormat()", -2, cSession, getClass().getName());
		} else if (dateString.length() <= 0) {
			SessionLog.log("APP ERROR: dateString is empty in convertDateFormat()", -2, cSession, getClass().getName());
		}
		
		return dateString;
	}
	
	//  Inner Classes
	
	public class ContentElement {
		/**
		 * A page section: an optional heading, optional table headings, rows held as parallel
		 * lists in which contentTitles.get(i) labels contents.get(i), and an optional note.
		 */
		private String heading = null;
		private Vector<String> tableHeadings = new Vector<String>();
		private Vector<String> contentTitles = new Vector<String>();
		/**
		 * Each row's cells. The two addContents methods keep this list the same length as
		 * contentTitles, while the setters replace either list without that check.
		 */
		private Vector<Vector<String>> contents = new Vector<Vector<String>>();
		private String note = null;
		
		//  Constructor
		
		public ContentElement() {
		
		}
		
		//  Accessor & Mutator methods
				
		public String getHeading() {
			return heading;
		}
		
		
		public void setHeading(String heading) {
			this.heading = heading;
		}		
		
		
		public Vector<String> getTableHeadings() {
			return tableHeadings;
		}
		
		
		public void setTableHeadings(Vector<String> tableHeadings) {
			this.tableHeadings = tableHeadings;
		}
		
		
		public Vector<String> getContentTitles() {
			return contentTitles;
		}

		
		public void setContentTitles(Vector<String> contentTitles) {
			this.contentTitles = contentTitles;
		}

		
		public Vector<Vector<String>> getContents() {
			return contents;
		}

		
		public void setContents(Vector<Vector<String>> contents) {
			this.contents = contents;
		}		
		
		
		public String getNote() {
			return note;
		}

		
		public void setNote(String note) {
			this.note = note;
		}

		//  Other methods
		
		public void addContents(String contentTitle, String content) {
			// Wraps a single value as a one-cell row so that every row has the same Vector form.
			Vector<String> contentVec = new Vector<String>();
			
			//  insert the single content String in a Vector
			
			contentVec.add(content);
			
			this.contentTitles.add(contentTitle);
			this.contents.add(contentVec);
		}
		
		
		public void addContents(String contentTitle, Vector<String> contents) {			
			
			// Stores the caller's Vector itself, so later changes to that Vector show up in the
			// row.
			this.contentTitles.add(contentTitle);
			this.contents.add(contents);
		}
		
		
		public int rowSize() {
			return contentTitles.size();
		}
		
		
		/**
		 * Gives the width of the widest row: its cell count plus one when the row has a non-empty
		 * title, or the number of table headings if that is larger. The summary has three headings
		 * and rows with a title and two cells, giving 3; a content group row with an empty title
		 * and one cell needs only 1.
		 */
		public int colSize() {
			int maxCols = tableHeadings.size();
			int titleCols = 0;
			
			for (int i = 0; i < rowSize(); i++) {
				titleCols = 0;
				
				String contentTitleStr = contentTitles.get(i);
				
				if (contentTitles.get(i) != null && contentTitleStr.length() > 0) {
					titleCols = 1;
				} 
				
				Vector<String> content = contents.get(i);
				int numberOfContents = content.size();
				
				if (numberOfContents + titleCols > maxCols) {
					maxCols = numberOfContents + titleCols;
				}				
			}
			
			return maxCols;
		}


		/**
		 * Plain-text dump for diagnostics: the heading, the comma-separated table headings, one
		 * "title: cells" line per row, then the note, which prints as "null" when unset.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			
			char nl = '\n';
			
			sb.append(heading).append(nl);
			
			int tableHeadingSize = tableHeadings.size();
			
			for (int i = 0; i < tableHeadingSize; i++) {
				sb.append(tableHeadings.get(i));
				
				if (i < tableHeadingSize - 1) {
					sb.append(", ");
				}
			}
			
			sb.append(nl);
			
			for (int i = 0; i < rowSize(); i++) {
				sb.append(contentTitles.get(i)).append(": ");
				
				Vector<String> content = contents.get(i);
				
				int colSize = content.size();
			
				for (int j = 0; j < colSize; j++) {
					sb.append(content.get(j));
					
					if (j < colSize - 1) {
						sb.append(", ");
					}
				}
					
				sb.append(nl);
			}
			
			sb.append("note: ").append(note).append(nl);
			
			return sb.toString();
		}
	}
	
		
	//  Diagnostic methods
	
	public String toString() {	
		
		// Diagnostic dump of the computed delays, followed by each non-null trace object's own
		// toString; statuses and page sections are not included.
		StringBuffer sb = new StringBuffer();
		
		char nl = '\n';		
		
			    
		if (timeDelayConcentraToCDSPlus != null) {
			sb.append(nl).append("timeDelayConcentraToCDSPlus: ");
			sb.append(timeDelayConcentraToCDSPlus);
		}
				
		if (timeDelayConcentraToWildcat != null) {
			sb.append(nl).append("timeDelayCDSPlusToWildcat: ");
			sb.append(timeDelayConcentraToWildcat);
		}
		 
		if (timeDelayConcentraToArc != null) {
			  sb.append(nl).append("timeDelayCDSPlusToArc: ");
			  sb.append(timeDelayConcentraToArc);
		}
		
		if (concentra != null) {
			sb.append(concentra.toString());
		}
		
		if (cds != null) {
			sb.append(cds.toString());
		}
		
		if (wildcat != null) {
			sb.append(wildcat.toString());
		}
		
		if (arc != null) {
			sb.append(arc.toString());
		}
		
		if (astro != null) {
			sb.append(astro.toString());
		}
		
		if (bsc != null) {
			sb.append(bsc.toString());
		}

		return sb.toString();
	}
	

}
