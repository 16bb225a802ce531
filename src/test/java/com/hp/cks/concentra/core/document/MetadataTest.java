/*
 * Checks metadata handling of document classes, opening a fresh session in each test and releasing
 * it at the end. makeValid fills and saves support metadata, which is read back and audited in the
 * event log at both object and collection level. Missing regions make a document invalid, and
 * saving still persists a false valid flag; missing content is reported as invalid too. The
 * allowed audiences follow the disclosure level for three document classes.
 */
package com.hp.cks.concentra.core.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.validation.ValidationException;

/** Reading, setting, validating and saving metadata. */
public class MetadataTest {

	@Test
	public void metadataIsSavedValidatedAndAudited() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		CDocument d = DocumentFixture.newDocument(s, "c_support_doc");
		// makeValid returns the support document filled with valid metadata and saved.
		CSupportDoc v = DocumentFixture.makeValid(s, d.getObjectId());
		assertEquals("Clearing a paper jam", v.getFullTitle());
		assertArrayEquals(new String[] { "Worldwide" }, v.getRegions());
		assertEquals("Public", v.getDisclosureLevel());
		assertEquals("Troubleshooting", v.getDocumentType());
		assertTrue(v.getValidFlag());
		assertTrue(v.getIsValid());
		// The property-update comments must name the changed fields, giving the old and new value
		// for the disclosure level.
		String comment = DocumentFixture.values(s, "select user_comment from dm_dbo.c_event_log where object_id = '" + d.getObjectId()
				+ "' and event = 'OBJPROPRTUPD'", "user_comment");
		assertTrue(comment, comment.contains("Full Title updated") && comment.contains("Disclosure Level updated from HP Confidential to Public"));
		// The collection-level update is logged with the collection id as chronicle id.
		assertEquals("COLPROPRTUPD", DocumentFixture.values(s, "select event from dm_dbo.c_event_log where chronicle_id = '" + d.getColId() + "' and event = 'COLPROPRTUPD'", "event"));
		s.release();
	}

	@Test
	public void missingRequiredValuesMakeTheDocumentInvalid() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		CDocument d = DocumentFixture.newDocument(s, "c_support_doc");
		// An empty regions array must make checkValidity fail and getRegionsMissing report true.
		d.setRegions(new String[0]);
		CDocument.ValidationResult r = d.checkValidity();
		assertFalse(r.isValid);
		assertTrue(d.getRegionsMissing());
		// Saving an invalid document is still allowed; the stored valid flag must then read false.
		d.saveProperties("no regions");
		assertFalse(((CDocument) CBaseObjectCreator.constructExistingCBaseObject(s, d.getObjectId())).getValidFlag());
		CDocument manual = DocumentFixture.newDocument(s, "c_manual_doc");
		// A new manual document has no content, and checkValidity must say so in its info.
		assertTrue(manual.checkValidity().info, manual.checkValidity().info.contains("Content is missing"));
		s.release();
	}

	/** The audiences a document may have depend on its disclosure level, by lists of its class (support, marketing) or the common one (manual). */
	@Test
	public void audiencesFollowTheDisclosureLevel() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		String[] classes = { "c_support_doc", "c_manual_doc", "c_marketing_doc" };
		for (int i = 0; i < classes.length; i++) {
			CDocument d = DocumentFixture.newDocument(s, classes[i]);
			// Both audiences are allowed at the confidential level. Raising the level to Public
			// must then throw, because one of them is not allowed there.
			d.setAudiences(new String[] { "Customers", "HP Employees" }, "HP Confidential");
			try {
				d.setDisclosureLevel("Public");
				fail(classes[i] + ": HP Employees kept at Public");
			} catch (ValidationException e) {
				// refused
			}
			// Passing the level along with the audiences sets both, and both must survive a save
			// and a reload.
			d.setAudiences(new String[] { "Customers" }, "Public");
			d.saveProperties("audiences");
			d = (CDocument) CBaseObjectCreator.constructExistingCBaseObject(s, d.getObjectId());
			assertArrayEquals(classes[i], new String[] { "Customers" }, d.getAudiences());
			assertEquals("Public", d.getDisclosureLevel());
			try {
				// With a null level, the audience is checked against the stored Public level and
				// must be refused.
				d.setAudiences(new String[] { "Channel Partners" }, null);
				fail(classes[i] + ": Channel Partners taken at Public");
			} catch (ValidationException e) {
				// refused
			}
		}
		s.release();
	}
}
