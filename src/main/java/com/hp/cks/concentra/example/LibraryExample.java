package com.hp.cks.concentra.example;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import com.hp.cks.concentra.core.content.ContentIn;
import com.hp.cks.concentra.core.content.ContentOut;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.document.CSupportDoc;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.utils.DocbaseUtils;

/**
 * A short example of the library, as a web layer would use it: logs in, imports a file as a new
 * support document of the General Support CMG, sets and saves its metadata, promotes it, checks a
 * new version in (the file again as version 2.0), promotes that version and exports it.
 *
 * <p>Usage: LibraryExample &lt;file to import&gt; &lt;export folder&gt;
 */
public class LibraryExample {

	public static void main(String[] args) throws Exception {
		// Exit code 2 marks a usage error.
		if (args.length != 2) {
			System.err.println("usage: LibraryExample <file to import> <export folder>");
			System.exit(2);
		}
		// The canonical path gives the import an absolute file name whatever the working
		// directory.
		String file = new File(args[0]).getCanonicalPath();
		File exportFolder = new File(args[1]);
		// Creates the folder and any missing parents. An existing folder is left as it is.
		exportFolder.mkdirs();

		ConcentraSession session = ConcentraSessionManager.login(PropertiesLoader.getProperty("XDMS_DOCBASE"), "jsmith", "jsmith1");
		try {
			System.out.println("Logged in as " + session.getLoginUserName());

			// the CMG and its support document workflow, as the web layer lists them
			String cmgId = DocbaseUtils.getIdByQualification(session, "c_cmg where name = 'General Support'", "Example: the CMG").getId();
			String wfId = DocbaseUtils.getIdByQualification(session, "c_workflow where cmg_id = '" + cmgId
					+ "' and content_class = 'c_support_doc' and active_for_new_flag = true", "Example: the workflow").getId();

			Vector feedback = new Vector();
			// A null id means the import failed. The reasons are only in feedback, so feedback
			// goes into the exception.
			String objectId = ContentIn.simpleConcentraImport(session, file, "c_support_doc", cmgId, wfId, null, feedback);
			if (objectId == null)
				throw new Exception("Import failed: " + feedback);
			CSupportDoc doc = (CSupportDoc) CBaseObjectCreator.constructExistingCBaseObject(session, objectId);
			System.out.println("Imported " + file + " as " + doc.getObjectName() + " (" + objectId + "), version "
					+ doc.getImplicitVersionLabel() + ", " + doc.getLifecycleState());

			doc.setFullTitle("Clearing a paper jam");
			doc.setLanguageCode("EN_US");
			doc.setRegions(new String[] { "Worldwide" });
			doc.setDisclosureLevel("Public");
			doc.setAudiences(new String[] { "Customers" }, null);
			doc.setDescription("How to clear a paper jam in the input tray.");
			doc.setDocumentType("Troubleshooting");
			doc.setDocumentTypeDetails(new String[] { "How to" });
			doc.setContentTopic("Printing");
			doc.setProductGroups(new String[] { "PM_101" });
			doc.saveProperties("Metadata set by the library example");
			// The object is read again so the printed values are those stored by saveProperties,
			// not the ones held in memory.
			doc = (CSupportDoc) CBaseObjectCreator.constructExistingCBaseObject(session, objectId);
			System.out.println("Saved metadata: \"" + doc.getFullTitle() + "\", " + doc.getLanguageCode() + ", valid " + doc.getIsValid());

			promote(session, doc);

			// a new version: version to WIP, then check the file in as its content
			String newId = doc.versionToWIP(null, wfId, null, "Second edition");
			// A fresh Vector, so a failure shows only the check-in messages.
			feedback = new Vector();
			if (!ContentIn.simpleConcentraCheckIn(session, file, newId, "Second edition", false, false, false, feedback))
				throw new Exception("Check-in failed: " + feedback);
			// From here on doc is the new version, so the second promote and the export act on it
			// and not on the first version.
			doc = (CSupportDoc) CBaseObjectCreator.constructExistingCBaseObject(session, newId);
			System.out.println("Checked in version " + doc.getImplicitVersionLabel() + " (" + newId + "), " + doc.getLifecycleState());

			promote(session, doc);

			Vector files = new Vector();
			ContentOut.simpleConcentraExport(session, newId, exportFolder.getPath(), false, false, false, true, null, files);
			Enumeration e = files.elements();
			while (e.hasMoreElements())
				System.out.println("Exported " + ((ContentOut.ContentOutFileInfo) e.nextElement()).getFile());
		} finally {
			// Logout is in finally, so the repository session is released even when a step throws.
			ConcentraSessionManager.logout(session);
			System.out.println("Logged out");
		}
	}

	// moves the document through its workflow: to the next task (IR), then completes it (FINAL)
	private static void promote(ConcentraSession session, CSupportDoc doc) throws Exception {
		String objectId = doc.getObjectId();
		// A false result is turned into an exception, so the example stops at the first step that
		// cannot move on.
		if (!doc.toNextTask("1", false, "Ready for review", null))
			throw new Exception("Cannot forward " + doc.getObjectName() + " to the next task");
		// The document is read again after each workflow step, because the held object keeps its
		// old state.
		doc = (CSupportDoc) CBaseObjectCreator.constructExistingCBaseObject(session, objectId);
		if (!doc.completeWorkflow("Approved", null))
			throw new Exception("Cannot complete the workflow: " + doc.getCanNotCompleteWfErrorMsg());
		doc = (CSupportDoc) CBaseObjectCreator.constructExistingCBaseObject(session, objectId);
		System.out.println("Promoted version " + doc.getImplicitVersionLabel() + " to " + doc.getLifecycleState());
	}
}
