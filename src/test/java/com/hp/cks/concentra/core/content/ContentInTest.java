/*
 * Imports files as new support documents and checks what the repository then holds: content type,
 * lifecycle state, first workflow task, content and check-in events. XML files must be UTF-8 and
 * carry an application processing instruction, or the import is refused. A later check-in of new
 * content keeps the attachment and pdf rendition added earlier. A check-in by a user other than
 * the owner is refused.
 */
package com.hp.cks.concentra.core.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Vector;

import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.document.CBaseObject;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.document.CDocument;
import com.hp.cks.concentra.core.document.ComponentBean;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

/** Import of a file as a new document and check-in, with attachments and renditions. */
public class ContentInTest {

	@Test
	public void importMakesANewDocumentWithTheFileAsContent() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		File dir = DocumentFixture.folder();
		// A .txt import is typed text, starts in the WIP state on the Author task and logs a
		// check-in event.
		String id = DocumentFixture.importSupportDoc(s, DocumentFixture.file(dir, "note.txt", "Open the tray."));
		CDocument d = (CDocument) CBaseObjectCreator.constructExistingCBaseObject(s, id);
		assertEquals("text", d.getContentType());
		assertEquals("WIP", d.getLifecycleState());
		assertEquals("Author", d.getWfTaskName());
		assertEquals("Open the tray.", DocbaseUtils.getContent(s, id));
		// The event column is compared with one value, so a single OBJCHECKIN row is expected for
		// the import.
		assertEquals("OBJCHECKIN", DocumentFixture.values(s, "select event from dm_dbo.c_event_log where object_id = '" + id + "' and event = 'OBJCHECKIN'", "event"));

		File xmlDir = DocumentFixture.folder();
		String xmlId = DocumentFixture.importSupportDoc(s, DocumentFixture.xml(xmlDir, "doc.xml", "Open the tray.", Charset.forName("UTF-8")));
		assertEquals("xml", CBaseObjectCreator.constructExistingCBaseObject(s, xmlId).getContentType());
		// the DTDs of /System/Applications are placed next to the XML file
		assertTrue(new File(xmlDir, "c_support_doc.dtd").isFile());
		// The DTD of another class is written as well, not only the one of the imported class.
		assertTrue(new File(xmlDir, "c_library_doc.dtd").isFile());
		s.release();
	}

	@Test
	public void xmlThatIsNotUtf8OrHasNoApplicationIsRefused() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		File dir = DocumentFixture.folder();
		// The accented letters written in ISO-8859-1 are not valid UTF-8, so the import must
		// refuse this file.
		File latin = DocumentFixture.xml(dir, "latin.xml", "Caf\u00e9 cr\u00e8me", Charset.forName("ISO-8859-1"));
		// This file declares UTF-8 but lacks the processing instruction naming its application.
		File noApp = DocumentFixture.file(dir, "plain.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<c_support_doc/>\n");
		File[] bad = { latin, noApp };
		// messages[i] is the text expected in the error for bad[i].
		String[] messages = { "is not UTF-8 encoded", "does not have a documentum xml application processing Instruction" };
		for (int i = 0; i < bad.length; i++) {
			try {
				DocumentFixture.importSupportDoc(s, bad[i]);
				fail(bad[i].getName() + " was imported");
			} catch (DmRepositoryException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(messages[i]));
			}
		}
		s.release();
	}

	@Test
	public void checkInWithAttachmentAndRendition() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		File dir = DocumentFixture.folder();
		String id = DocumentFixture.importSupportDoc(s, DocumentFixture.xml(dir, "doc.xml", "Open the tray.", Charset.forName("UTF-8")));
		Vector feedback = new Vector();
		// The image is 4 by 3 pixels, and its width is read back from the repository below.
		assertTrue(ContentIn.simpleConcentraAddAttachment(s, DocumentFixture.png(dir, "pic.png", 4, 3).getPath(), id, feedback));
		assertTrue(ContentIn.simpleConcentraAddRendition(s, DocumentFixture.file(dir, "doc.pdf", "%PDF-1.4\n%%EOF\n").getPath(), id, feedback));

		File next = DocumentFixture.folder();
		// The feedback vector serves as the failure message, so a refused check-in shows what the
		// call reported.
		assertTrue(feedback.toString(), ContentIn.simpleConcentraCheckIn(s, DocumentFixture.xml(next, "doc.xml", "Then close it.", Charset.forName("UTF-8")).getPath(),
				id, "second edition", true, false, false, feedback));
		CBaseObject d = CBaseObjectCreator.constructExistingCBaseObject(s, id);
		assertTrue(DocbaseUtils.getContent(s, id).contains("Then close it."));
		assertFalse(d.getIsLocked());
		// The version labels stay at 1.0, CURRENT and WIP, so this check-in does not raise the
		// version.
		assertEquals("1.0,CURRENT,WIP", DocumentFixture.values(s, "select r_object_id, r_version_label from c_support_doc where r_object_id = '" + id + "'", "r_version_label"));
		// The attachment is the second entry of the component list.
		ComponentBean image = (ComponentBean) d.getComponents().get(1);
		assertEquals("png", image.getContentType());
		// the attachment's content is fetched next to the checked-in file
		assertTrue(new File(next, image.getObjectName() + ".png").isFile());
		assertEquals("4", DocumentFixture.values(s, "select pixel_width from c_base_object where r_object_id = '" + image.getObjectId() + "'", "pixel_width"));
		// There are two content rows, the XML content and the pdf rendition, sorted so xml comes
		// first. Their | separators are turned into commas here.
		assertEquals("xml,pdf", DocumentFixture.values(s, "select full_format from dmr_content where any parent_id = '" + id + "' order by 1 desc", "full_format").replace('|', ','));
		assertEquals("second edition", DocumentFixture.values(s, "select user_comment from dm_dbo.c_event_log where object_id = '" + id
				+ "' and event = 'OBJCHECKIN' and user_comment = 'second edition'", "user_comment"));
		try {
			// Adding the same pdf again is refused, since the document already holds a pdf
			// rendition.
			ContentIn.simpleConcentraAddRendition(s, new File(dir, "doc.pdf").getPath(), id, feedback);
			fail("a second pdf rendition was added");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage().contains("already has a rendition in this format"));
		}
		s.release();
	}

	@Test
	public void checkInOfAnotherUsersDocumentIsRefused() throws Exception {
		ConcentraSession owner = DocbaseFixture.login("jsmith", "jsmith1");
		File dir = DocumentFixture.folder();
		String id = DocumentFixture.importSupportDoc(owner, DocumentFixture.file(dir, "mine.txt", "mine"));
		// The owner's session is released before the second user logs in.
		owner.release();
		ConcentraSession other = DocbaseFixture.login("mjones", "mjones1");
		try {
			ContentIn.simpleConcentraCheckIn(other, DocumentFixture.file(dir, "theirs.txt", "theirs").getPath(), id, "", false, false, false, new Vector());
			fail("checked in a document of another user");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage().contains("not in a state to be checked in by the current user"));
		}
		// The refused check-in left the content as the owner imported it.
		assertEquals("mine", DocbaseUtils.getContent(other, id));
		other.release();
	}
}
