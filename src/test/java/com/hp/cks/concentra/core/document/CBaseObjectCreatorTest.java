/*
 * Creates one document of each listed content class through CBaseObjectCreator and reopens it by
 * id. The shared check method then verifies the Java class, name pattern, ACL, version labels,
 * owner, folder, collection row and creation event. A second document may join an existing
 * collection, while a collection id that names no collection is refused. Types outside the content
 * classes give null, and an id naming no object throws.
 */
package com.hp.cks.concentra.core.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.seldevia.fc.client.DfIdNotFoundException;

/** Creating a document of each content class with its collection, and opening it again. */
public class CBaseObjectCreatorTest {

	/**
	 * Each row pairs a content class with the simple name of the Java class the creator must
	 * return for it.
	 */
	private static final String[][] CLASSES = { { "c_support_doc", "CSupportDoc" }, { "c_manual_doc", "CManualDoc" },
			{ "c_library_doc", "CLibraryDoc" }, { "c_marketing_doc", "CMarketingDoc" }, { "c_standard_marketing_doc", "CStandardMarketingDoc" },
			{ "c_hho_marketing_doc", "CHHOMarketingDoc" }, { "c_product_setup_doc", "CProductSetupDoc" }, { "c_solution_spec_doc", "CSolutionSpecDoc" },
			{ "c_content_feedback_doc", "CContentFeedbackDoc" }, { "c_general_purpose_doc", "CGeneralPurposeDoc" } };

	@Test
	public void everyContentClassIsCreatedWithItsCollectionAndOpened() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		for (int i = 0; i < CLASSES.length; i++) {
			CBaseObject o = CBaseObjectCreator.constructNewCBaseObject(s, CLASSES[i][0]);
			((CDocument) o).createNew(DocumentFixture.cmgId(s), DocumentFixture.wfId(s, CLASSES[i][0]), null, true);
			check(s, o.getObjectId(), CLASSES[i][0], CLASSES[i][1]);
			CDocument d = (CDocument) CBaseObjectCreator.constructExistingCBaseObject(s, o.getObjectId());
			assertEquals(0, d.getWfTaskNo());
			assertEquals("Author", d.getWfTaskName());
			// The first document of a new collection is its own master and sits at task 0, named
			// Author.
			assertEquals(o.getObjectId(), d.getColMasterId());
		}
		CComponent c = (CComponent) CBaseObjectCreator.constructNewCBaseObject(s, "c_component");
		// A component gets no workflow id and is checked on c_base_object.
		c.createNew(DocumentFixture.cmgId(s), null);
		check(s, c.getObjectId(), "c_base_object", "CComponent");
		s.release();
	}

	private void check(ConcentraSession s, String id, String type, String className) throws Exception {
		CBaseObject o = CBaseObjectCreator.constructExistingCBaseObject(s, id);
		assertEquals(className, o.getClass().getSimpleName());
		String q = "select r_object_id, object_name, acl_name, a_is_hidden, r_version_label, lifecycle_state, owner_name from " + type
				+ " where r_object_id = '" + id + "'";
		String name = DocumentFixture.values(s, q, "object_name");
		// Names are c followed by eight digits.
		assertTrue(name, name.matches("c\\d{8}"));
		assertEquals("GEN_WIP", DocumentFixture.values(s, q, "acl_name"));
		assertEquals("1", DocumentFixture.values(s, q, "a_is_hidden"));
		assertEquals("1.0,CURRENT,WIP", DocumentFixture.values(s, q, "r_version_label"));
		assertEquals("jsmith", DocumentFixture.values(s, q, "owner_name"));
		// The folder is named after the first six characters of the object name, for example
		// c12345678 is filed under /Concentra/c12345.
		assertEquals("/Concentra/" + name.substring(0, 6),
				DocumentFixture.values(s, "select r_folder_path from dm_folder where r_object_id in (select i_folder_id from dm_sysobject where r_object_id = '" + id + "')", "r_folder_path"));
		// Exactly one collection row exists for the object, in the collection type the object
		// reports.
		assertEquals(1, Integer.parseInt(DocumentFixture.values(s, "select count(*) as n from " + o.getCollectionObjectTypeConstant() + " where r_object_id = '" + o.getColId() + "'", "n")));
		assertEquals("OBJCREATED", DocumentFixture.values(s, "select event from dm_dbo.c_event_log where object_id = '" + id + "' and event = 'OBJCREATED'", "event"));
	}

	@Test
	public void secondInstanceSharesTheCollection() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		CDocument first = DocumentFixture.newDocument(s, "c_support_doc");
		CDocument second = (CDocument) CBaseObjectCreator.constructNewCBaseObject(s, "c_support_doc");
		// Passing the first document's collection id puts the second one in the same collection,
		// whose master stays the first document.
		second.createNew(DocumentFixture.cmgId(s), DocumentFixture.wfId(s, "c_support_doc"), first.getColId(), true);
		second = (CDocument) CBaseObjectCreator.constructExistingCBaseObject(s, second.getObjectId());
		assertEquals(first.getColId(), second.getColId());
		assertEquals(first.getObjectId(), second.getColMasterId());
		try {
			CDocument bad = (CDocument) CBaseObjectCreator.constructNewCBaseObject(s, "c_support_doc");
			// A collection id that names no collection is refused, with the id in the message.
			bad.createNew(DocumentFixture.cmgId(s), DocumentFixture.wfId(s, "c_support_doc"), "0900", true);
			fail("a bad collection id was taken");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Bad Collection ID: 0900"));
		}
		s.release();
	}

	@Test
	public void unknownTypesGiveNullAndUnknownIdsThrow() throws Exception {
		ConcentraSession s = DocbaseFixture.login("jsmith", "jsmith1");
		// A type outside the content classes gives null rather than an object.
		assertNull(CBaseObjectCreator.constructNewCBaseObject(s, "dm_document"));
		String dtdId = DocumentFixture.values(s, "select r_object_id from dm_document where object_name = 'c_support_doc.dtd'", "r_object_id");
		// An existing object of such a type also gives null.
		assertNull(CBaseObjectCreator.constructExistingCBaseObject(s, dtdId));
		try {
			// An id that names no object throws instead.
			CBaseObjectCreator.constructExistingCBaseObject(s, "09ffffffffffffff");
			fail("opened an object that does not exist");
		} catch (DfIdNotFoundException e) {
			// thrown on
		}
		s.release();
	}
}
