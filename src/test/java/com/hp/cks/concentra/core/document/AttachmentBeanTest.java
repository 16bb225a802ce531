/*
 * Covers attachments made from upload objects of the kind a web form delivers. An attachment is
 * created from an upload, has its content and name replaced, is retitled and is destroyed. An
 * empty upload and a document id given as an attachment are both refused. Both tests use one
 * jsmith session opened before the first test.
 */
package com.hp.cks.concentra.core.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.DocumentFixture.Upload;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

/** Attachments uploaded through a Struts form. */
public class AttachmentBeanTest {

	private static ConcentraSession jsmith;

	@BeforeClass
	public static void login() throws Exception {
		jsmith = DocbaseFixture.login("jsmith", "jsmith1");
	}

	@Test
	public void attachmentIsCreatedReplacedRetitledAndDestroyed() throws Exception {
		AttachmentBean bean = new AttachmentBean(jsmith);
		Upload first = new Upload("review-notes.txt", "text/plain", "first notes");
		// Created with true, the upload reports itself destroyed afterwards. The stored content is
		// typed crtext and gets the World Readable ACL.
		String id = bean.create(first, true);
		assertTrue(first.destroyed);
		assertEquals("first notes", DocbaseUtils.getContent(jsmith, id));
		assertEquals("crtext", DocumentFixture.value(jsmith, "select a_content_type from c_attachment where r_object_id = '" + id + "'"));
		assertEquals("World Readable", DocumentFixture.value(jsmith, "select acl_name from c_attachment where r_object_id = '" + id + "'"));

		AttachmentBean again = new AttachmentBean(jsmith, id);
		// update with false replaces the content and the object name, and save then stores the new
		// title as well.
		again.update(new Upload("review-notes-2.txt", "text/plain", "second notes"), false);
		again.setTitle("Review notes");
		again.save();
		assertEquals("second notes", DocbaseUtils.getContent(jsmith, id));
		// A fresh bean shows the stored values.
		AttachmentBean read = new AttachmentBean(jsmith, id);
		assertEquals("review-notes-2.txt", read.getObjectName());
		assertEquals("Review notes", read.getTitle());

		read.destroy();
		assertEquals(0, DocumentFixture.count(jsmith, "select count(*) from c_attachment where r_object_id = '" + id + "'"));
	}

	@Test
	public void emptyUploadMakesNoAttachmentAndADocumentIsNoAttachment() throws Exception {
		// An empty upload gives null instead of an id.
		assertNull(new AttachmentBean(jsmith).create(new Upload("empty.txt", "text/plain", ""), false));
		try {
			new AttachmentBean(jsmith, DocumentFixture.newDocument(jsmith, "c_marketing_doc").getObjectId());
			fail("a document was read as an attachment");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("is not of type c_attachment"));
		}
	}
}
