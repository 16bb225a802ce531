/*
 * Writes audit events with EventLog.insert and reads them back both from c_event_log and from a
 * document's history panel. One test stores a document comment, a collection comment and an event
 * with an over-long name, then checks how the long name is stored and in what order the history
 * lists all four entries. The other test feeds malformed ids and a missing event and checks that
 * each is refused with its own message and that nothing is stored.
 */
package com.hp.cks.concentra.core.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.core.document.CDocument;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.utils.DmRepositoryException;

/** Audit events written to c_event_log and read back as the history panel of a document. */
public class EventLogTest {

	@Test
	public void insertedEventsAppearInTheHistoryNewestFirst() throws Exception {
		ConcentraSession jsmith = DocbaseFixture.login("jsmith", "jsmith1");
		CDocument d = DocumentFixture.newDocument(jsmith, "c_marketing_doc");
		EventLog.insert(jsmith, d.getChronicleId(), d.getObjectId(), d.getObjectName(), "1.0", EventLog.OBJCOMMENT,
				"Comment added", "looks good", null);
		// For a collection event the collection id stands as both chronicle and object id, yet the
		// event still appears in the document's history below.
		EventLog.insert(jsmith, d.getColId(), d.getColId(), d.getObjectName(), "", EventLog.COLCOMMENT,
				"Collection comment", "for all instances", null);
		EventLog.insert(jsmith, d.getChronicleId(), d.getObjectId(), d.getObjectName(), "1.0", "A_VERY_LONG_EVENT_NAME",
				"Long event", null, "");

		// The event name is stored cut to its first 12 characters, "A_VERY_LONG_EVENT_NAME"
		// becoming "A_VERY_LONG_", and the user name comes from the session.
		assertEquals(1, DocumentFixture.count(jsmith, "select count(*) from dm_dbo.c_event_log where chronicle_id = '" + d.getChronicleId()
				+ "' and event = 'A_VERY_LONG_' and attachment_id = '0000000000000000' and user_name = 'jsmith'"));

		// Newest first: the long event, then the collection comment, then the document comment,
		// then the workflow assignment logged when the document was created.
		Vector history = DocumentFixture.open(jsmith, d.getObjectId()).getHistoryPanelEvents();
		EventBean newest = (EventBean) history.get(0);
		assertEquals("Long event", newest.getDescription());
		EventBean collection = (EventBean) history.get(1);
		assertEquals("Collection comment", collection.getDescription());
		assertEquals("0000000000000000", collection.getObjectId());
		EventBean comment = (EventBean) history.get(2);
		assertEquals("looks good", comment.getUserComment());
		assertEquals("jsmith", comment.getUserName());
		assertEquals(d.getObjectId(), comment.getObjectId());
		assertEquals("Document assigned to the first task Author of workflow GEN Marketing Document Workflow",
				((EventBean) history.get(3)).getDescription());
	}

	@Test
	public void malformedIdsAndMissingEventAreRefused() throws Exception {
		ConcentraSession jsmith = DocbaseFixture.login("jsmith", "jsmith1");
		// Each row holds chronicle id, object id, event and the expected message part; "0900" and
		// "09" are shorter than the 16-character ids, and the third row has no event.
		String[][] bad = { { "0900", "0900000000000001", "", "invalid chronicleId" },
				{ "0900000000000001", "09", "", "invalid objectId" },
				{ "0900000000000001", "0900000000000001", "", "event value was not specified" } };
		for (int i = 0; i < bad.length; i++) {
			try {
				EventLog.insert(jsmith, bad[i][0], bad[i][1], "x", "1.0", bad[i][2], "bad", null, null);
				fail("event stored: " + bad[i][3]);
			} catch (DmRepositoryException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(bad[i][3]));
			}
		}
		// None of the refused rows reached the table.
		assertEquals(0, DocumentFixture.count(jsmith, "select count(*) from dm_dbo.c_event_log where chronicle_id = '0900000000000001'"));
	}
}
