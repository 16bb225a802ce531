/*
 * Renders a content object's properties as an HTML table fragment. The constructor picks one inner
 * PropDumper subclass from the object's type string or class. dump() writes the opening table tag,
 * lets that dumper emit heading and label/value rows through the outer add* helpers into the
 * shared buff, closes the table and returns the text. The inner dumpers are non-static, so they
 * write straight into the enclosing instance's buffer, and setBuffer lets one divert that output
 * for a while to build a nested table. getStyleMarkup supplies the CSS classes the rows use.
 */
package com.hp.cks.concentra.core.document;

import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.utils.GeneralUtils;
import com.hp.cks.concentra.utils.Notification;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class DocumentDumper {

	/**
	 * Object being rendered; it is set in the constructor before resolveDumper reads its type.
	 */
	private CBaseObject obj = null;
	/**
	 * Never null after construction, because the constructor throws when none can be chosen.
	 */
	private PropDumper dumper = null;
	/**
	 * Target of every add* helper; it is swapped only through setBuffer. The 4096 capacity is a
	 * starting size, and the buffer grows as needed.
	 */
	private StringBuffer buff = null;
	/**
	 * Pattern used by the Date overload of addValue: two-digit day, abbreviated month name and
	 * four-digit year.
	 */
	protected DateFormat dtFmt = new SimpleDateFormat("dd-MMM-yyyy");

	/**
	 * Fails with an Exception on a null object or when no dumper can be chosen, so a constructed
	 * instance always has a dumper to call.
	 */
	public DocumentDumper(CBaseObject object) throws Exception {
		if (object == null) {
			throw new Exception("Cannot dump null object!");
		}
		obj = object;
		// resolve which dumper we should use
		dumper = resolveDumper();
		if (dumper == null) {
			throw new Exception("Could not resolve dumper for object type.");
		}
		buff = new StringBuffer(4096);
	}

	/**
	 * Appends to buff without clearing it, so a second call on the same instance returns the first
	 * table followed by a second one.
	 */
	public String dump() throws Exception {
		addPrologue();
		dumper.dump(obj);
		addEpilogue();
		return buff.toString();
	}

	/**
	 * Defines the heading, value and label classes the rows refer to; dump does not include this
	 * markup, so a page has to add it separately.
	 */
	public String getStyleMarkup() {
		return "<style type=\"text/css\">"
				+ ".heading {font-size:larger; text-decoration:underline; line-height:200%}"
				+ ".value {}" + ".label {}" + "</style>";
	}

	// INTERNAL METHODS

	// inspect object type and class and create appropriate dumper
	private PropDumper resolveDumper() {
		PropDumper dumper = null;
		try {
			// The four type strings are tested before the class test, so a CDocument with one of
			// those types gets its specialised dumper; any other CDocument gets Dumper_Doc and
			// everything else gets Dumper_Comp.
			String objType = obj.getObjectType();
			if ("c_standard_marketing_doc".equals(objType)) {
				dumper = new Dumper_StdMkt();
			} else if ("c_manual_doc".equals(objType)) {
				dumper = new Dumper_Manual();
			} else if ("c_product_setup_doc".equals(objType)) {
				dumper = new Dumper_ProdSetup();
			} else if ("c_solution_spec_doc".equals(objType)) {
				dumper = new Dumper_SolutionSpec();
			} else if (obj instanceof CDocument) { // something generic
				dumper = new Dumper_Doc();
			} else { // Comp ...
				dumper = new Dumper_Comp();
			}
		} catch (Exception e) {
			// ignore
		}
		// If getObjectType throws, the exception is swallowed and null comes back, which makes the
		// constructor throw its own could-not-resolve exception instead.
		return dumper;
	}

	// REUSABLE PROPERTY DUMPER METHODS

	protected StringBuffer setBuffer(StringBuffer newBuffer) {
		// Makes every add* helper write to newBuffer and hands back the previous buffer; the
		// caller must pass that one back later, or the rest of dump goes to the temporary buffer
		// and is missing from the result.
		StringBuffer orig = this.buff;
		this.buff = newBuffer;
		return orig;
	}

	/**
	 * Opens a borderless table; each call needs a matching addEpilogue, including for nested
	 * tables built through setBuffer.
	 */
	protected void addPrologue() {
		buff.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
	}

	protected void addEpilogue() {
		buff.append("</table>");
	}

	/**
	 * The heading is inserted without escaping, so callers pass literal text; the cell spans both
	 * the label and value columns.
	 */
	protected void addHeading(String heading) {
		buff.append("<tr><td class=\"heading\" colspan=\"2\">" + heading
				+ "</td></tr>");
	}

	/**
	 * Only the value is HTML-escaped; labels go in raw so they can carry markup such as the &nbsp;
	 * indentation of sub-rows.
	 */
	protected void addValue(String label, String value) {
		addMarkup(label, escape(value));
	}

	/**
	 * Writes value as raw HTML, so callers use it for text already escaped or built with markup.
	 * Any non-empty label, even one space, gets its own label cell, while an empty label makes the
	 * value span both columns. A null label throws NullPointerException from length().
	 */
	private void addMarkup(String label, String value) {
		buff.append("<tr>");
		if (label.length() > 0) {
			buff.append("<td class=\"label\">" + label
					+ ":&nbsp;</td><td class=\"value\">" + value + "</td></tr>");
		} else {
			buff.append("<td class=\"value\" colspan=\"2\">" + value
					+ "</td></tr>");
		}
		buff.append("</tr>");
	}

	private static String escape(String value) {
		// A null value stays null, and the string concatenation in addMarkup then prints it as the
		// text null.
		return value != null ? Notification.escapeHTML(value) : null;
	}

	/**
	 * Joins the elements with comma and space: {"A","B"} builds "A, B, " and the trailing
	 * separator is cut off to give "A, B". A null or empty array yields an empty value, and a null
	 * element prints as null.
	 */
	protected void addValue(String label, String values[]) {
		final String REP_SEP = ", ";
		String v = "";
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				v += values[i] + REP_SEP;
			}
			if (v.endsWith(REP_SEP)) {
				v = v.substring(0, v.length() - REP_SEP.length());
			}
		}
		addValue(label, v);
	}

	protected void addValue(String label, int i) {
		addValue(label, Integer.toString(i));
	}

	/**
	 * A null date gives an empty value rather than an exception.
	 */
	protected void addValue(String label, Date date) {
		addValue(label, date != null ? dtFmt.format(date) : "");
	}

	protected void addValue(String label, boolean flag) {
		addValue(label, flag ? "Yes" : "No");
	}

	// PROPERTY DUMPER INTERFACE
	protected abstract class PropDumper {

		/**
		 * Implementations cast obj to the class matching the type string that selected them, so a
		 * mismatched object makes the cast throw ClassCastException.
		 */
		public abstract void dump(CBaseObject obj) throws Exception;

		protected String getState(CDocument doc) throws Exception {
			// Version label and state joined by one space.
			return doc.getImplicitVersionLabel() + " " + doc.getDocumentState();
		}

		// return the content elements for all the renditions and components
		protected Vector getContentList(CBaseObject doc) throws Exception {
			Vector contentList = new Vector();
			Vector comps = doc.getComponents();
			Iterator cmpIter = comps.iterator();
			while (cmpIter.hasNext()) {
				ComponentBean cmp = (ComponentBean) cmpIter.next();
				// The size test is on the document, not the component. When the document has no
				// content, each component adds one No Primary Content entry, and with no
				// components the list stays empty.
				if (doc.getContentSize() > 0) {
					// A component with several renditions adds one entry per rendition, naming its
					// file, format and size; otherwise the component itself gives one entry.
					if (cmp.getHasMoreThanOneRendition()) {
						Vector rends = cmp.getRenditions();
						Iterator rndIter = rends.iterator();
						while (rndIter.hasNext()) {
							RenditionBean rnd = (RenditionBean) rndIter.next();
							// Depth 0 marks primary content; deeper components are labelled with
							// their level, so depth 2 gives Component at level 2 rendition.
							if (cmp.getVDocDepth() == 0) {
								// Names and formats are escaped here while the separators are
								// &nbsp; markup, so callers must write entries with addMarkup, not
								// addValue, or the markup would be escaped as well.
								contentList.add(escape(rnd.getFileName())
										+ "&nbsp;&nbsp;" + "("
										+ escape(rnd.getFullFormat())
										+ "&nbsp;&nbsp;"
										+ rnd.getContentSize()
										+ "&nbsp;-&nbsp;Primary content rendition)");
							} else {
								contentList.add(escape(rnd.getFileName())
										+ "&nbsp;&nbsp;" + "("
										+ escape(rnd.getFullFormat())
										+ "&nbsp;&nbsp;"
										+ rnd.getContentSize()
										+ "&nbsp;-&nbsp;Component at level "
										+ cmp.getVDocDepth() + " rendition)");

							}
						}
					} else {
						if (cmp.getVDocDepth() == 0) {
							contentList.add(escape(cmp.getObjectName())
									+ "&nbsp;&nbsp;" + "("
									+ escape(cmp.getContentType()) + "&nbsp;&nbsp;"
									+ cmp.getObjectSize()
									+ "&nbsp;-&nbsp;Primary content)");
						} else {
							contentList.add(escape(cmp.getObjectName())
									+ "&nbsp;&nbsp;" + "("
									+ escape(cmp.getContentType()) + "&nbsp;&nbsp;"
									+ cmp.getObjectSize()
									+ "&nbsp;-&nbsp;Component at level "
									+ cmp.getVDocDepth() + ")");
						}
					}
				} else {
					contentList.add("No Primary Content");
				}
			}
			return contentList;
		}

	}

	// GENERIC DOCUMENT DUMPER

	protected class Dumper_Doc extends PropDumper {

		protected Dumper_Doc() {
		}

		public void dump(CBaseObject obj) throws Exception {
			CDocument doc = (CDocument) obj;

			addHeading("Document Identification");
			addValue("Document Name", doc.getObjectName());
			// Shows the name followed by the acronym in parentheses, so name X and acronym Y give
			// X (Y); a null part prints as null.
			addValue("CMG", doc.getCmgName() + " (" + doc.getCmgAcronym() + ")");
			addValue("Content Class", doc.getContentClass());
			addValue("Title", doc.getFullTitle());
			addValue("Language", doc.getNiceLanguage());
			addValue("Regions", doc.getRegionsDisplay());

			addHeading("Current State");
			addValue("Document State", getState(doc));
			addValue("Creation Date", doc.getCreationDate());
			addValue("Workflow Task", doc.getWfTaskName());
			addValue("Current Performer User", doc.getCurrentPerformerUser());

			addHeading("Content");
			// Content rows use an empty label so each entry spans both columns.
			Iterator cnIter = getContentList(doc).iterator();
			while (cnIter.hasNext()) {
				addMarkup("", (String) cnIter.next());
			}

		}
	} // DUMPER_DOC

	// GENERIC COMPONENT DUMPER

	protected class Dumper_Comp extends PropDumper {

		protected Dumper_Comp() {
		}

		/**
		 * Works on any CBaseObject without casting and writes no Current State section.
		 */
		public void dump(CBaseObject obj) throws Exception {

			addHeading("Document Identification");
			addValue("Document Name", obj.getObjectName());
			addValue("CMG",
					obj.getCmgName() + " (" + obj.getCmgAcronym() + ")");
			addValue("Content Class", obj.getContentClass());
			addValue("Title", obj.getFullTitle());
			addValue("Language", obj.getNiceLanguage());
			addValue("Regions", obj.getRegionsDisplay());

			addHeading("Content");
			Iterator cnIter = getContentList(obj).iterator();
			while (cnIter.hasNext()) {
				addMarkup("", (String) cnIter.next());
			}

		}
	} // DUMPER_COMP

	// MANUAL DUMPER

	protected class Dumper_Manual extends PropDumper {

		protected Dumper_Manual() {
		}

		public void dump(CBaseObject obj) throws Exception {
			CManualDoc doc = (CManualDoc) obj;
			// Maps each language code to its display label for the per-language title rows.
			ReferenceListBean languageLabels = GeneralValidator
					.getReferenceList(doc.session, "CBaseObjectLanguages");

			addHeading("Document Identification");
			addValue("Document Name", doc.getObjectName());
			addValue("CMG",
					doc.getCmgName() + " (" + doc.getCmgAcronym() + ")");
			addValue("Content Class", doc.getContentClass());

			// MULTI lists one title per language in place of the single Title and Language rows.
			if ("MULTI".equals(doc.getLanguageCode())) {
				String[] titles = doc.getFullTitles();
				String[] langs = doc.getLanguageCodes();
				int titleCount;
				// Titles and codes are paired by index up to the shorter array, so 3 titles and 2
				// codes give 2 rows.
				if (titles.length != langs.length) {
					titleCount = Math.min(titles.length, langs.length);
				} else {
					titleCount = titles.length;
				}
				// This row with an empty value serves as a caption for the indented per-language
				// rows below it.
				addValue("Title(s)", "");
				for (int i = 0; i < titleCount; i++) {
					// The label is escaped here because addValue escapes only values.
					addValue("&nbsp;&nbsp;" + escape(languageLabels.getLabel(langs[i])),
							titles[i]);
				}
				addValue("Regions", doc.getRegionsDisplay());

			} else {
				addValue("Title", doc.getFullTitle());
				addValue("Language", doc.getNiceLanguage());
				addValue("Regions", doc.getRegionsDisplay());
			}

			addHeading("Current State");
			addValue("Document State", getState(doc));
			addValue("Creation Date", doc.getCreationDate());
			addValue("Workflow Task", doc.getWfTaskName());
			addValue("Current Performer User", doc.getCurrentPerformerUser());

			addHeading("Content");
			Iterator cnIter = getContentList(doc).iterator();
			while (cnIter.hasNext()) {
				addMarkup("", (String) cnIter.next());
			}

		}
	} // DUMPER_MANUAL

	// PRODUCT SETUP DOCUMENT DUMPER

	protected class Dumper_ProdSetup extends PropDumper {

		protected Dumper_ProdSetup() {
		}

		public void dump(CBaseObject obj) throws Exception {
			// Writes identification and state only; this dumper has no Content section.
			CProductSetupDoc doc = (CProductSetupDoc) obj;

			addHeading("Document Identification");
			addValue("Document Name", doc.getObjectName());
			addValue("CMG",
					doc.getCmgName() + " (" + doc.getCmgAcronym() + ")");
			addValue("Content Class", doc.getContentClass());
			addValue("Title", doc.getFullTitle());
			addValue("Language", doc.getNiceLanguage());
			addValue("Regions", doc.getRegionsDisplay());

			addHeading("Current State");
			addValue("Document State", getState(doc));
			addValue("Creation Date", doc.getCreationDate());
			addValue("Workflow Task", doc.getWfTaskName());
			addValue("Current Performer User", doc.getCurrentPerformerUser());

		}
	} // DUMPER_PRODSETUP

	// SOLUTION SPECIFICATION DUMPER

	protected class Dumper_SolutionSpec extends PropDumper {

		protected Dumper_SolutionSpec() {
		}

		public void dump(CBaseObject obj) throws Exception {
			CSolutionSpecDoc doc = (CSolutionSpecDoc) obj;

			addHeading("Document Identification");
			addValue("Document Name", doc.getObjectName());
			addValue("CMG",
					doc.getCmgName() + " (" + doc.getCmgAcronym() + ")");
			addValue("Content Class", doc.getContentClass());
			addValue("Title", doc.getFullTitle());
			addValue("Language", doc.getNiceLanguage());
			addValue("Regions", doc.getRegionsDisplay());

			addHeading("Current State");
			addValue("Document State", getState(doc));
			addValue("Creation Date", doc.getCreationDate());
			addValue("Workflow Task", doc.getWfTaskName());
			addValue("Current Performer User", doc.getCurrentPerformerUser());

			addHeading("Content");
			// When content exists, the whole file text is read and shown escaped inside a pre
			// block, so its line breaks and spacing are kept.
			if (obj.getContentSize() > 0) {
				File f = new File(doc.getFile(null));
				String content = GeneralUtils.getFileContentAsString(null, f);
				// The single-space label is non-empty, so addMarkup gives it its own label cell
				// rather than letting the content span both columns.
				addMarkup(
						" ",
						"<pre>" + Notification.escapeHTML(content) + "</pre>");
			} else {
				addValue("Content", "This document does not have any content yet.");
			}

		}
	} // DUMPER_SOLUTIONSPEC

	// STANDARD MARKETING DOCUMENT DUMPER
	protected class Dumper_StdMkt extends PropDumper {

		protected Dumper_StdMkt() {
		}

		public void dump(CBaseObject obj) throws Exception {
			CStandardMarketingDoc doc = (CStandardMarketingDoc) obj;
			// Turns the project id into its display label through the projects reference list.
			String project = GeneralValidator.getReferenceList(doc.session,
					GeneralValidator.getProjectsListId()).getLabel(
					doc.getProjectId());
			String audienceInfo = "";
			// create the audience info text summary
			{
				String[] audiences = doc.getAudiences();
				String[] audienceRelDts = doc.getAudienceReleaseDatesAsString();
				String[] audienceExpDts = doc
						.getAudienceExpiryDatesAsString();
				// The release and expiry arrays are indexed by audience position, so they must be
				// at least as long as the audiences array. Each audience becomes one escaped line
				// ending in <br>.
				for (int i = 0; i < audiences.length; i++) {
					audienceInfo += escape(audiences[i]) + " from "
							+ escape(audienceRelDts[i]) + " until "
							+ escape(audienceExpDts[i]) + "<br>";
				}
			}
			// 1 : doc identification
			addHeading("Document Identification");
			addValue("Document Name", doc.getObjectName());
			addValue("CMG",
					doc.getCmgName() + " (" + doc.getCmgAcronym() + ")");
			addValue("Content Class", doc.getContentClass());
			addValue("Title", doc.getFullTitle());
			addValue("Description", doc.getDescription());
			addValue("Search Keywords", doc.getSearchKeywords());
			addValue("Document Type", doc.getDocumentType());
			addValue("Language", doc.getNiceLanguage());
			addValue("Regions", doc.getRegionsDisplay());
			// 2 : source version
			addHeading("Authors, Versions and Sources");
			addValue("Authors", doc.getAuthors());
			addValue("Content Version", doc.getContentVersion());
			addValue("Content Version Date", doc.getContentVersionDate());
			addValue("Content URL", doc.getContentURL());
			addValue("Information Source", doc.getInformationSource());
			addValue("Project Name", project);
			// 3 : publishing
			addHeading("Publishing Disclosure and Schedule");
			addValue("Disclosure Level", doc.getDisclosureLevel());
			// addMarkup keeps the <br> breaks; the pieces were already escaped when the text was
			// built.
			addMarkup("Release Schedule", audienceInfo);
			// 4 : products
			addHeading("Products, Services and Solutions");
			addValue("Products", doc.getProductNames());
			addValue("Corporate Publication", doc.getContentCorporateFlag());
			addValue("Product Levels", doc.getProductLevels());
			// 5 : mkt programs and custs
			addHeading("Programs, Segments and Accounts");
			addValue("Marketing Programs", doc.getNiceMarketingProgramCodes());
			addValue("Customer Segments", doc.getNiceCustomerSegmentCodes());
			addValue("Industry Segments", doc.getNiceIndustrySegmentCodes());
			addValue("Industry Verticals", doc.getNiceIndustryVerticalCodes());
			addValue("Partner Segments", doc.getNicePartnerSegmentCodes());
			addValue("Partners", doc.getNicePartnerCodes());
			addValue("Customers", doc.getNiceCustomerCodes());
			addValue("Web Newsletters", doc.getNiceWebNewsletterCodes());
			// 6 : customer stuff
			addHeading("Customer Audience Details");
			addValue("Business Functions",
					doc.getNiceBusinessFunctionCodes());
			addValue("Buyes Roles", doc.getNiceBuyerRoleCodes());
			addValue("Job Responsibilities",
					doc.getNiceJobResponsibilityCodes());
			addValue("Office Counts", doc.getNiceOfficeCountCodes());
			addValue("Employee Counts", doc.getNiceEmployeeCountCodes());
			addValue("IT Budgets", doc.getNiceItBudgetCodes());
			addValue("Technicality Levels",
					doc.getNiceTechnicalityLevelCodes());
			addValue("Operating Systems", doc.getNiceOperatingSystemCodes());
			// 7 : current state
			addHeading("Current State");
			addValue("Document State", getState(doc));
			addValue("Creation Date", doc.getCreationDate());
			addValue("Workflow Task", doc.getWfTaskName());
			addValue("Current Performer User", doc.getCurrentPerformerUser());
			// 8 : content
			addHeading("Content");
			Iterator cnIter = getContentList(doc).iterator();
			while (cnIter.hasNext()) {
				addMarkup("", (String) cnIter.next());
			}

			// 9 : orig doc properties
			addHeading("Original System Properties");
			addValue("Original System", doc.getOriginalSystem());
			addValue("Original Doc Id", doc.getOriginalDocId());
			addValue("Original Filename", doc.getOriginalFileName());

			// Publication rows appear only when the pub flag is set. vendorInfo stays empty when
			// there are no vendors, which leaves an empty Print Management Program row.
			if (doc.getPubFlag()) {
				String vendorInfo = "";
				if (doc.getPubvVendors().length > 0) {
					// Diverts output into a fresh buffer so the vendor rows form a separate table,
					// later embedded as one value; tempBuff holds the main buffer until it is
					// restored.
					StringBuffer tempBuff = setBuffer(new StringBuffer());
					addPrologue();
					//add vendor properties
					Vector vp = doc.getVendorProperties();
					Iterator vpIter = vp.iterator();
					while (vpIter.hasNext()) {
						CStandardMarketingDoc.VendorProperties props = (CStandardMarketingDoc.VendorProperties) vpIter
								.next();
						// Quantities of zero or less show blank: 0 gives an empty cell and 12
						// gives 12.
						String initialShipQty = (props.getInitialQuantity() > 0) ? Integer
								.toString(props.getInitialQuantity())
								: "";
						// Raw markup makes both the label and the vendor name bold, with only the
						// name escaped.
						addMarkup("<b>Vendor Name</b>", "<b>"
								+ escape(props.getNiceVendorName()) + "</b>");
						addValue("&nbsp;&nbsp;Inventory Policy", props
								.getInventoryPolicy());
						addValue("&nbsp;&nbsp;Order Limit", props
								.getOrderLimit());
						addValue("&nbsp;&nbsp;Reorder Quantity", props
								.getReorderQuantity());
						addValue("&nbsp;&nbsp;Special Order Restriction", props
								.getRestriction());
						// The initial print quantity row appears only when the air program flag is
						// set.
						if (doc.getPubAirProgramFlag()) {
							addValue("&nbsp;&nbsp;Initial Print Quantity",
									props.getInitialAirQuantity());
						}
						addValue("&nbsp;&nbsp;Strict Hold Flag", props
								.getStrictHoldFlag());
						addValue("&nbsp;&nbsp;Unit of Issue", props.getUnit());
						addValue("&nbsp;&nbsp;Initial Ship Quantity",
								initialShipQty);
						addValue("&nbsp;&nbsp;Initial Ship Date", props
								.getNiceInitialDate());
					}
					addEpilogue();
					// Restores the main buffer and takes the nested table text from the buffer
					// just filled.
					vendorInfo = setBuffer(tempBuff).toString();
				}
				// add publication numbered doc
				addHeading("Publication Numbered Documents");
				addValue("Pub Media", doc.getPubMedia());
				addValue("Page Count", doc.getPubPageCount());
				addValue("Page Size", doc.getPubPageSize());
				addValue("Pub Manager", doc.getPubManager());
				addValue("Pub Manager Backup", doc.getPubManagerBackup());
				addValue("Pub Controller", doc.getPubController());
				addValue("Inventory Management", doc.getPubAirProgramFlag());
				addValue("Retail Accounts", doc.getPubRetailAccounts());
				//add print management vendors here
				addMarkup("Print Management Program", vendorInfo);
			} // pub doc

		}
	} // DUMPER_STDMKT

} // DOCUMENTDUMPER
