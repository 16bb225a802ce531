package com.hp.cks.concentra.core.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.struts.upload.FormFile;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;

/** J20: attachments uploaded through a Struts form. */
public class AttachmentBeanTest {

	private static ConcentraSession jsmith;

	@BeforeClass
	public static void login() throws Exception {
		jsmith = WorkDocuments.login("jsmith", "jsmith1");
	}

	/** An uploaded file as Struts hands it over. */
	static class Upload implements FormFile {
		private String name;
		private byte[] data;
		boolean destroyed = false;

		Upload(String name, String text) throws Exception {
			this.name = name;
			this.data = text.getBytes("UTF-8");
		}

		public String getContentType() { return "text/plain"; }
		public void setContentType(String type) { }
		public int getFileSize() { return data.length; }
		public void setFileSize(int size) { }
		public String getFileName() { return name; }
		public void setFileName(String name) { this.name = name; }
		public byte[] getFileData() { return data; }
		public InputStream getInputStream() { return new ByteArrayInputStream(data); }
		public void destroy() { destroyed = true; }
	}

	private static String content(String id) throws Exception {
		IDfSysObject o = (IDfSysObject) jsmith.getObject(new DfId(id));
		return IOUtils.toString(o.getContent(), "UTF-8");
	}

	@Test
	public void attachmentIsCreatedReplacedRetitledAndDestroyed() throws Exception {
		AttachmentBean bean = new AttachmentBean(jsmith);
		Upload first = new Upload("review-notes.txt", "first notes");
		String id = bean.create(first, true);
		assertTrue(first.destroyed);
		assertEquals("first notes", content(id));
		assertEquals("crtext", WorkDocuments.value(jsmith, "select a_content_type from c_attachment where r_object_id = '" + id + "'"));
		assertEquals("World Readable", WorkDocuments.value(jsmith, "select acl_name from c_attachment where r_object_id = '" + id + "'"));

		AttachmentBean again = new AttachmentBean(jsmith, id);
		again.update(new Upload("review-notes-2.txt", "second notes"), false);
		again.setTitle("Review notes");
		again.save();
		assertEquals("second notes", content(id));
		AttachmentBean read = new AttachmentBean(jsmith, id);
		assertEquals("review-notes-2.txt", read.getObjectName());
		assertEquals("Review notes", read.getTitle());

		read.destroy();
		assertEquals(0, WorkDocuments.count(jsmith, "select count(*) from c_attachment where r_object_id = '" + id + "'"));
	}

	@Test
	public void emptyUploadMakesNoAttachmentAndADocumentIsNoAttachment() throws Exception {
		assertNull(new AttachmentBean(jsmith).create(new Upload("empty.txt", ""), false));
		try {
			new AttachmentBean(jsmith, WorkDocuments.create(jsmith, "c_marketing_doc").getObjectId());
			fail("a document was read as an attachment");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("is not of type c_attachment"));
		}
	}
}
