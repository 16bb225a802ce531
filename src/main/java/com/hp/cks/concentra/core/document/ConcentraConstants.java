package com.hp.cks.concentra.core.document;

/**
 * Constants of the document layer.
 */
public class ConcentraConstants
{
	/**
	 * Document types of c_support_doc that make a Support Communication document
	 * (issue status, actions, effectivity date, service program, ... apply to them).
	 */
	public static final String[] SUPPORT_COMMUNICATION_DOC_TYPES = {
		"Advisory",
		"Bulletin",
		"Notice",
		"Security Bulletin",
		"Product Change Notification",
		"Service Program Announcement"
	};

	/**
	 * Document types of c_support_doc that make an eSupport document
	 * (such a document must have a single document type detail).
	 */
	public static final String[] SUPPORT_ESUPPORT_DOC_TYPES = {
		"eSupport"
	};
}
