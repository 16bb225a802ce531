/*
 * Tests document relations and notification registrations against a live docbase through one
 * shared session. A relation is added from one side and read from both sides. Duplicates in either
 * direction, self relations and relations across content classes are refused. A notification is
 * stored once per user and event and is removed one registration at a time. The last test
 * registers both a user name and a parenthesised address for every event in the standard marketing
 * document's notification list.
 */
package com.hp.cks.concentra.core.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidatorCreator;
import com.hp.cks.concentra.utils.DmRepositoryException;

/** Relations between documents and notification registrations. */
public class DocumentRelationsTest {

	private static ConcentraSession jsmith;

	@BeforeClass
	public static void login() throws Exception {
		jsmith = DocbaseFixture.login("jsmith", "jsmith1");
	}

	/**
	 * Builds a WILLREPLACE relation that identifies both documents by chronicle id and by name.
	 */
	private static DocumentRelationBean relation(CDocument source, CDocument target) throws Exception {
		DocumentRelationBean r = new DocumentRelationBean();
		r.setRelationType(DocumentRelationBean.WILLREPLACE);
		r.setSourceChronicleId(source.getChronicleId());
		r.setSourceName(source.getObjectName());
		r.setTargetChronicleId(target.getChronicleId());
		r.setTargetName(target.getObjectName());
		return r;
	}

	/**
	 * Expects addDocumentRelation to throw a DmRepositoryException whose message contains why. The
	 * AssertionError from fail is not caught, so an accepted relation fails the test.
	 */
	private static void refused(CDocument d, DocumentRelationBean r, String why) throws Exception {
		try {
			d.addDocumentRelation(r);
			fail("relation accepted: " + why);
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(why));
		}
	}

	@Test
	public void relationsAreKeptReadFromBothSidesAndRemoved() throws Exception {
		CDocument a = DocumentFixture.newDocument(jsmith, "c_marketing_doc");
		CDocument b = DocumentFixture.newDocument(jsmith, "c_marketing_doc");
		DocumentRelationBean ab = relation(a, b);
		a.addDocumentRelation(ab);
		// The String overload adds a relation to a name only; the final query finds it by that
		// target name.
		a.addDocumentRelation("legacy-datasheet.pdf");

		// From a, both relations show up. From b, only the document relation shows, with a as its
		// source, and a DOCRELATION event is logged on b's chronicle.
		Vector fromA = DocumentFixture.open(jsmith, a.getObjectId()).getDocumentRelations();
		assertEquals(2, fromA.size());
		Vector fromB = DocumentFixture.open(jsmith, b.getObjectId()).getDocumentRelations();
		assertEquals(1, fromB.size());
		assertEquals(a.getObjectName(), ((DocumentRelationBean) fromB.get(0)).getSourceName());
		assertEquals(1, DocumentFixture.count(jsmith, "select count(*) from dm_dbo.c_event_log where chronicle_id = '" + b.getChronicleId()
				+ "' and event = 'DOCRELATION'"));

		refused(a, ab, "already exists");
		// The same pair added from the other side, b to a, also counts as existing.
		refused(b, relation(b, a), "already exists");
		refused(a, relation(a, a), "itself");
		// A manual document belongs to another content class than the marketing document.
		refused(a, relation(a, DocumentFixture.newDocument(jsmith, "c_manual_doc")), "same content class");

		// Removing the document relation clears every row aimed at b but keeps the name-only
		// relation from a.
		a.removeDocumentRelation(ab);
		assertEquals(0, DocumentFixture.count(jsmith, "select count(*) from dm_dbo.c_document_relations where target_chronicle_id = '"
				+ b.getChronicleId() + "'"));
		assertEquals(1, DocumentFixture.count(jsmith, "select count(*) from dm_dbo.c_document_relations where source_chronicle_id = '"
				+ a.getChronicleId() + "' and target_name = 'legacy-datasheet.pdf' and target_chronicle_id = '0000000000000000'"));
	}

	@Test
	public void notificationsAreRegisteredOnceAndRemoved() throws Exception {
		CDocument d = DocumentFixture.newDocument(jsmith, "c_marketing_doc");
		DocumentNotificationBean mine = new DocumentNotificationBean();
		mine.setChronicleId(d.getChronicleId());
		mine.setEventCode(DocumentNotificationBean.FINALVERSION);
		mine.setUserName("jsmith");
		d.addDocumentNotification(mine);
		// Adding the same registration twice must still leave one row, so two registrations are
		// read back below.
		d.addDocumentNotification(mine);
		DocumentNotificationBean team = new DocumentNotificationBean();
		team.setChronicleId(d.getChronicleId());
		team.setEventCode("EXPIRY");
		team.setUserName("jsmith");
		team.setEmailAddress("team@example.com");
		d.addDocumentNotification(team);

		Vector read = DocumentFixture.open(jsmith, d.getObjectId()).getDocumentNotifications();
		assertEquals(2, read.size());
		assertEquals(1, DocumentFixture.count(jsmith, "select count(*) from dm_dbo.c_notification_registrations where chronicle_id = '"
				+ d.getChronicleId() + "' and notification = 'EXPIRY' and email_address_override = 'team@example.com' and create_user = 'jsmith'"));

		d.removeDocumentNotification(mine);
		// The second removal finds no row and must throw, with a message reporting zero rows
		// returned.
		try {
			d.removeDocumentNotification(mine);
			fail("a missing registration was removed");
		} catch (DmRepositoryException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("rows returned 0"));
		}
		assertEquals(1, DocumentFixture.count(jsmith, "select count(*) from dm_dbo.c_notification_registrations where chronicle_id = '"
				+ d.getChronicleId() + "'"));
	}

	@Test
	public void standardMarketingDocRegistersUsersAndAddressesForEveryNotification() throws Exception {
		CStandardMarketingDoc d = (CStandardMarketingDoc) DocumentFixture.newDocument(jsmith, "c_standard_marketing_doc");
		// The notification list of the standard marketing class, which the docbase is expected to
		// hold as three events.
		ReferenceListBean notifications = GeneralValidator.getReferenceList(jsmith,
				ValidatorCreator.constructNewValidator("c_standard_marketing_doc").getEventNotificationsListId());
		assertEquals(3, notifications.size());
		// A plain user name registers that user for every event in the list. A parenthesised
		// address is registered under the session user, with the address as override. Each gives
		// three rows.
		d.registerForNotifications(new String[] { "mjones", "(pubs@example.com)" }, notifications);
		assertEquals(3, DocumentFixture.count(jsmith, "select count(*) from dm_dbo.c_notification_registrations where chronicle_id = '"
				+ d.getChronicleId() + "' and email_user = 'mjones'"));
		assertEquals(3, DocumentFixture.count(jsmith, "select count(*) from dm_dbo.c_notification_registrations where chronicle_id = '"
				+ d.getChronicleId() + "' and email_user = 'jsmith' and email_address_override = 'pubs@example.com'"));
	}
}
