/*
 * Exports an SC support document and rewrites its exported XML preview so that it also carries the
 * document's metadata. simpleSCMergedExport loads the object and rejects documents not flagged as
 * support communications. It then runs the export, which fills the caller's vector with file
 * entries, and picks the preview file from those entries. Next it builds a properties element
 * whose children depend on the document type, using two private helpers that turn single-valued
 * and multi-valued properties into JDOM elements. It appends that element under the c_support_doc
 * element, writes the file back and removes a DTD file from the export folder; nothing is kept
 * between calls.
 */
package com.hp.cks.concentra.utils;

import com.hp.cks.concentra.core.content.ContentOut;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.document.CSupportDoc;
import com.hp.cks.concentra.core.session.ConcentraSession;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.jdom.Element;

/*
 * This utility class exports the preview of an sc document and populates it
 * with the document's properties
 */
public class PSDSCUtils {
	
	/**
	 * fileResults must not be null, because elements() is called on it right after the export. On
	 * return it holds the export's file entries, and the preview file has been rewritten with the
	 * properties added. Throws DmRepositoryException when the object is not an SC document or when
	 * no preview entry is found, and passes on any exception from the export, the XML handling or
	 * the writing.
	 */
	public static void simpleSCMergedExport(ConcentraSession cSession, String objectId, String serverPathRoot, Vector fileResults) throws Exception {
		// The properties are appended to the preview as a <properties> element holding
		// one child element per property; repeating properties hold one sub element per value
		CSupportDoc theDoc = (CSupportDoc)CBaseObjectCreator.constructExistingCBaseObject(cSession, objectId);
		// The check comes before the export call, so for a non-SC id no export is started and
		// fileResults is left untouched.
		if (!theDoc.getIsSupportCommunication()) {
			throw new DmRepositoryException("simpleSCMergedExport called on a non SC document " + objectId);
		}
		// Export the document and locate the preview file
		File previewFile = null;
		// The four flags and the null argument are passed exactly as shown; after this call the
		// loop below expects fileResults to hold ContentOutFileInfo entries.
		ContentOut.simpleConcentraExport(cSession,theDoc.getObjectId(),serverPathRoot,true,true,false,false,null,fileResults);
		// Every element of the vector is scanned, including any the caller added before this call,
		// and a later match overwrites an earlier one. So the last entry with type 2 and a
		// non-null path becomes the preview file; an element of any other class would fail the
		// cast.
		Enumeration enuma=fileResults.elements();
		while (enuma.hasMoreElements()) {
			ContentOut.ContentOutFileInfo fileInfo = (ContentOut.ContentOutFileInfo)enuma.nextElement();
			if  (fileInfo.getType() == 2) {
				if (fileInfo.getFile() != null) {
					previewFile = new File(fileInfo.getFile());
				}
			}
		}
		// Reached when no entry matched, for example when every entry had another type or a null
		// file path.
		if (previewFile == null) {
			throw new DmRepositoryException("simpleSCMergedExport failed to determine the file to mangle " + objectId);
		}
		// Now go work with the preview to insert the values
		XMLContentPropertiesManipulator xmldoc = new XMLContentPropertiesManipulator(previewFile.getAbsolutePath());
		// The wrapper is always attached, even when the document type matches none of the branches
		// below; in that case it holds only the seven common properties.
		Element clt = new Element("properties");
		clt.setAttribute("description","this tag is a placeholder for all the properties that need to be part of the preview");
		// Get the common properties
		clt.addContent(getSimpleElement("language_code", theDoc.getLanguageCode()));
		// Regions is multi-valued, so it becomes one regions element with one region child per
		// value; two regions give two region children, and none gives an empty regions element.
		clt.addContent(getSimpleRepeatingElement("regions","region",theDoc.getRegions()));
		clt.addContent(getSimpleElement("document_type", theDoc.getDocumentType()));
		clt.addContent(getSimpleElement("object_name", theDoc.getObjectName()));
		clt.addContent(getSimpleElement("doc_content_version", theDoc.getContentVersion()));
		// Dates are converted to strings through DateOps before being set as element text, because
		// element text must be a String.
		clt.addContent(getSimpleElement("content_version_date", DateOps.getStandardUIDate(theDoc.getContentVersionDate())));
		clt.addContent(getSimpleElement("content_update_date",DateOps.getStandardUIDate(theDoc.getContentUpdateDate())));
		// Each type test is a separate if on the same returned value, so at most one branch runs
		// for a given type; a null type or an unlisted type adds nothing past the common
		// properties.
		if ("Advisory".equals(theDoc.getDocumentType())) {
			clt.addContent(getSimpleElement("disclosure_level", theDoc.getDisclosureLevel()));
			// Primitive values are turned into text first; true becomes "true", and a rate of 12.5
			// becomes "12.5".
			clt.addContent(getSimpleElement("action_required", Boolean.toString(theDoc.getActionRequired())));
			clt.addContent(getSimpleElement("ia_identifier", theDoc.getIaIdentifier()));
			clt.addContent(getSimpleElement("issue_status", theDoc.getIssueStatus()));
			clt.addContent(getSimpleRepeatingElement("serial_numbers","serial_number",theDoc.getSerialNumberProducts()));
			clt.addContent(getSimpleRepeatingElement("serial_number_beginnings","serial_number_beginning",theDoc.getSerialNumberBeginnings()));
			clt.addContent(getSimpleRepeatingElement("serial_number_endings","serial_number_ending",theDoc.getSerialNumberEndings()));
			clt.addContent(getSimpleElement("action_objective", theDoc.getActionObjective()));
			clt.addContent(getSimpleElement("recommended_action", theDoc.getRecommendedAction()));
			clt.addContent(getSimpleElement("labor_rate_per_hour", Double.toString(theDoc.getLaborRatePerHour())));
			clt.addContent(getSimpleElement("labor_hours_paid", Integer.toString(theDoc.getLaborHoursPaid())));
			clt.addContent(getSimpleElement("labor_minutes_paid", Integer.toString(theDoc.getLaborMinutesPaid())));
			clt.addContent(getSimpleElement("service_type", theDoc.getServiceType()));
			clt.addContent(getSimpleElement("action_start_date", DateOps.getStandardUIDate(theDoc.getActionStartDate())));
			clt.addContent(getSimpleElement("action_expiry_date", DateOps.getStandardUIDate(theDoc.getActionExpiryDate())));
			clt.addContent(getSimpleElement("labor_cost", theDoc.getLaborCost()));
			clt.addContent(getSimpleElement("parts_cost", theDoc.getPartsCost()));
			clt.addContent(getSimpleElement("travel_cost", theDoc.getTravelCost()));
			clt.addContent(getSimpleElement("account_code", theDoc.getAccountCode()));
			clt.addContent(getSimpleElement("parts_strategy", theDoc.getPartsStrategy()));
			clt.addContent(getSimpleElement("service_inventory", theDoc.getServiceInventory()));
			clt.addContent(getSimpleElement("used_parts_action", theDoc.getUsedPartsAction()));
			clt.addContent(getSimpleRepeatingElement("product_groups","product_group",theDoc.getProductGroups()));
			clt.addContent(getSimpleRepeatingElement("product_group_names","product_group_name",theDoc.getProductNames()));
			clt.addContent(getSimpleRepeatingElement("operating_system_groups","operating_system_group",theDoc.getOperatingSystemGroups()));
			clt.addContent(getSimpleRepeatingElement("operating_system_group_names","operating_system_group_name",theDoc.getOperatingSystemGroupNames()));
			clt.addContent(getSimpleRepeatingElement("software_groups","software_group",theDoc.getSoftwareGroups()));
			clt.addContent(getSimpleRepeatingElement("software_group_names","software_group_name",theDoc.getSoftwareGroupNames()));
			clt.addContent(getSimpleRepeatingElement("issue_numbers","issue_number",theDoc.getIssueNumbers()));
			clt.addContent(getSimpleRepeatingElement("authors","author",theDoc.getAuthors()));
		}
		// Bulletin emits the same elements in the same order as Advisory; the two lists are
		// written out separately, so editing one leaves the other unchanged.
		if ("Bulletin".equals(theDoc.getDocumentType())) {
			clt.addContent(getSimpleElement("disclosure_level", theDoc.getDisclosureLevel()));
			clt.addContent(getSimpleElement("action_required", Boolean.toString(theDoc.getActionRequired())));
			clt.addContent(getSimpleElement("ia_identifier", theDoc.getIaIdentifier()));
			clt.addContent(getSimpleElement("issue_status", theDoc.getIssueStatus()));
			clt.addContent(getSimpleRepeatingElement("serial_numbers","serial_number",theDoc.getSerialNumberProducts()));
			clt.addContent(getSimpleRepeatingElement("serial_number_beginnings","serial_number_beginning",theDoc.getSerialNumberBeginnings()));
			clt.addContent(getSimpleRepeatingElement("serial_number_endings","serial_number_ending",theDoc.getSerialNumberEndings()));
			clt.addContent(getSimpleElement("action_objective", theDoc.getActionObjective()));
			clt.addContent(getSimpleElement("recommended_action", theDoc.getRecommendedAction()));
			clt.addContent(getSimpleElement("labor_rate_per_hour", Double.toString(theDoc.getLaborRatePerHour())));
			clt.addContent(getSimpleElement("labor_hours_paid", Integer.toString(theDoc.getLaborHoursPaid())));
			clt.addContent(getSimpleElement("labor_minutes_paid", Integer.toString(theDoc.getLaborMinutesPaid())));
			clt.addContent(getSimpleElement("service_type", theDoc.getServiceType()));
			clt.addContent(getSimpleElement("action_start_date", DateOps.getStandardUIDate(theDoc.getActionStartDate())));
			clt.addContent(getSimpleElement("action_expiry_date", DateOps.getStandardUIDate(theDoc.getActionExpiryDate())));
			clt.addContent(getSimpleElement("labor_cost", theDoc.getLaborCost()));
			clt.addContent(getSimpleElement("parts_cost", theDoc.getPartsCost()));
			clt.addContent(getSimpleElement("travel_cost", theDoc.getTravelCost()));
			clt.addContent(getSimpleElement("account_code", theDoc.getAccountCode()));
			clt.addContent(getSimpleElement("parts_strategy", theDoc.getPartsStrategy()));
			clt.addContent(getSimpleElement("service_inventory", theDoc.getServiceInventory()));
			clt.addContent(getSimpleElement("used_parts_action", theDoc.getUsedPartsAction()));
			clt.addContent(getSimpleRepeatingElement("product_groups","product_group",theDoc.getProductGroups()));
			clt.addContent(getSimpleRepeatingElement("product_group_names","product_group_name",theDoc.getProductNames()));
			clt.addContent(getSimpleRepeatingElement("operating_system_groups","operating_system_group",theDoc.getOperatingSystemGroups()));
			clt.addContent(getSimpleRepeatingElement("operating_system_group_names","operating_system_group_name",theDoc.getOperatingSystemGroupNames()));
			clt.addContent(getSimpleRepeatingElement("software_groups","software_group",theDoc.getSoftwareGroups()));
			clt.addContent(getSimpleRepeatingElement("software_group_names","software_group_name",theDoc.getSoftwareGroupNames()));
			clt.addContent(getSimpleRepeatingElement("issue_numbers","issue_number",theDoc.getIssueNumbers()));
			clt.addContent(getSimpleRepeatingElement("authors","author",theDoc.getAuthors()));
		}
		// Notice carries the four status fields and the six group lists, but not the serial
		// number, labor, cost or author properties.
		if ("Notice".equals(theDoc.getDocumentType())) {
			clt.addContent(getSimpleElement("disclosure_level", theDoc.getDisclosureLevel()));
			clt.addContent(getSimpleElement("action_required", Boolean.toString(theDoc.getActionRequired())));
			clt.addContent(getSimpleElement("ia_identifier", theDoc.getIaIdentifier()));
			clt.addContent(getSimpleElement("issue_status", theDoc.getIssueStatus()));
			clt.addContent(getSimpleRepeatingElement("product_groups","product_group",theDoc.getProductGroups()));
			clt.addContent(getSimpleRepeatingElement("product_group_names","product_group_name",theDoc.getProductNames()));
			clt.addContent(getSimpleRepeatingElement("operating_system_groups","operating_system_group",theDoc.getOperatingSystemGroups()));
			clt.addContent(getSimpleRepeatingElement("operating_system_group_names","operating_system_group_name",theDoc.getOperatingSystemGroupNames()));
			clt.addContent(getSimpleRepeatingElement("software_groups","software_group",theDoc.getSoftwareGroups()));
			clt.addContent(getSimpleRepeatingElement("software_group_names","software_group_name",theDoc.getSoftwareGroupNames()));
		}
		// Security Bulletin adds only the issue number list and the manual action value.
		if ("Security Bulletin".equals(theDoc.getDocumentType())) {
			clt.addContent(getSimpleRepeatingElement("issue_numbers","issue_number",theDoc.getIssueNumbers()));
			clt.addContent(getSimpleElement("manual_action", theDoc.getManualAction()));
		} 
		// Product Change Notification adds the effectivity date and the product group id and name
		// lists.
		if ("Product Change Notification".equals(theDoc.getDocumentType())) {
			clt.addContent(getSimpleElement("effectivity_date", DateOps.getStandardUIDate(theDoc.getEffectivityDate())));
			clt.addContent(getSimpleRepeatingElement("product_groups","product_group",theDoc.getProductGroups()));
			clt.addContent(getSimpleRepeatingElement("product_group_names","product_group_name",theDoc.getProductNames()));
		}
		if ("Service Program Announcement".equals(theDoc.getDocumentType())) {
			clt.addContent(getSimpleElement("disclosure_level", theDoc.getDisclosureLevel()));
			// String.valueOf converts the service program value to its text form before it is set
			// as element text.
			clt.addContent(getSimpleElement("service_program", String.valueOf(theDoc.getServiceProgram())));
			clt.addContent(getSimpleRepeatingElement("product_groups","product_group",theDoc.getProductGroups()));
			clt.addContent(getSimpleRepeatingElement("product_group_names","product_group_name",theDoc.getProductNames()));
			clt.addContent(getSimpleRepeatingElement("operating_system_groups","operating_system_group",theDoc.getOperatingSystemGroups()));
			clt.addContent(getSimpleRepeatingElement("operating_system_group_names","operating_system_group_name",theDoc.getOperatingSystemGroupNames()));
			clt.addContent(getSimpleRepeatingElement("software_groups","software_group",theDoc.getSoftwareGroups()));
			clt.addContent(getSimpleRepeatingElement("software_group_names","software_group_name",theDoc.getSoftwareGroupNames()));
		}
		// Clearing the doctype drops the DOCTYPE declaration from the JDOM document, so the file
		// written below no longer refers to a DTD.
		xmldoc.GetXMLDocument().setDocType(null);
		// The properties element goes after any existing content of the c_support_doc element
		// selected by this path, so it ends up as that element's last child.
		xmldoc.GetSingleElement("/c_support_doc").addContent(clt); 	
		xmldoc.WriteFile();
		// After the preview is written, a file named c_support_doc.dtd directly under
		// serverPathRoot is deleted if it exists as a regular file. The boolean returned by
		// delete() is not checked.
		File theDTDFile = new File(serverPathRoot + System.getProperty("file.separator") + "c_support_doc.dtd");
		if (theDTDFile.exists() && theDTDFile.isFile()) {
			theDTDFile.delete();
		}
	}
	
	/**
	 * Each call builds a new, detached element, so the caller can attach it under the properties
	 * element without moving it from elsewhere.
	 */
	private static Element getSimpleElement(String ElementName, String ElementValue) {
	    Element aprop = new Element(ElementName);
	    aprop.setText(ElementValue);
	    return aprop;
	}
    
	/**
	 * The wrapper element is returned even for a null or empty array, so the wrapper tag appears
	 * in the output whether or not the property has values. For example, regions and region with
	 * the values A and B give a regions element holding two region children with the texts A and
	 * B.
	 */
	private static Element getSimpleRepeatingElement(String ElementName, String ElementSubName, String[] ElementValue) {
	    Element aprop = new Element(ElementName);
	    if (ElementValue != null) {
	    	if (ElementValue.length > 0) {
	    	    // Children keep the array order, with one child per entry; duplicate values are
	    	    // kept as separate children.
	    	    for (int i=0; i<ElementValue.length; i++) {
	    	    	Element apropValue = new Element(ElementSubName);
	    	    	apropValue.setText(ElementValue[i]);
	    	    	aprop.addContent(apropValue);
	    	    }
	    	}
	    }
	    return aprop;
	}
	
}
