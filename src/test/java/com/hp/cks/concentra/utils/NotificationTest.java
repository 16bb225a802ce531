/*
 * Sends notifications through a GreenMail SMTP server that is started for each test on a free
 * local port. LocalSettings is pointed at that server and reset afterwards. Recipients given as
 * docbase user names arrive at their @localhost address, and plain addresses are parsed from a
 * list. Each test then counts the deliveries and inspects each inbox.
 */
package com.hp.cks.concentra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.LocalSettings;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

/** Notification mail through an SMTP server on this machine (GreenMail on a free port). */
public class NotificationTest {
	private GreenMail smtp;

	@Before
	public void startServer() throws Exception {
		DocbaseFixture.docbase();
		// Port 0 lets the system pick a free port, which is read back for the settings.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		LocalSettings.use("SMTP_SERVER", "127.0.0.1", "SMTP_PORT", String.valueOf(smtp.getSmtp().getPort()));
	}

	@After
	public void stopServer() {
		smtp.stop();
		// Resetting the settings keeps later tests off the stopped server's port.
		LocalSettings.reset();
	}

	/** The one message in the mailbox of an address (recipients go as BCC, so no header names them). */
	private MimeMessage only(String address) throws Exception {
		GreenMailUser user = smtp.getUserManager().getUserByEmail(address);
		// A missing user means no mail reached that address.
		assertNotNull(address, user);
		List<StoredMessage> got = smtp.getManagers().getImapHostManager().getInbox(user).getMessages();
		assertEquals(address, 1, got.size());
		return got.get(0).getMimeMessage();
	}

	@Test
	public void notificationReachesUsersAndAddresses() throws Exception {
		Notification n = new Notification("Document", "c1234 is ready");
		n.addRecipientByUser("jsmith");
		n.addRecipientByUser("mjones");
		// The parentheses are stripped and the comma splits the text into two addresses.
		n.addRecipientByAddress("(ext.one@localhost), ext.two@localhost");
		// The [LF] marker becomes an HTML line break in the body.
		n.addBody("Please review [LF]the document.");
		n.send();

		// Four deliveries, one per recipient.
		assertEquals(4, smtp.getReceivedMessages().length);
		String[] to = { "jsmith@localhost", "mjones@localhost", "ext.one@localhost", "ext.two@localhost" };
		for (int i = 0; i < to.length; i++) {
			MimeMessage m = only(to[i]);
			// The subject puts the notification type after the fixed prefix and appends the
			// instance name in parentheses after a dash.
			assertEquals("Concentra Document Notification: c1234 is ready-(local-INSTANCE)", m.getSubject());
			assertEquals("concentra@localhost", m.getFrom()[0].toString());
			assertTrue(GreenMailUtil.getBody(m).contains("Please review <br>the document."));
		}
	}

	@Test
	public void noRecipientsAndUnknownUsersAreRefused() throws Exception {
		Notification n = new Notification("", "nobody");
		try {
			n.addRecipientByUser("no_such_user");
			fail("unknown user accepted");
		} catch (Exception e) {
			assertEquals("no_such_user does not exist", e.getMessage());
		}
		// With true, the unknown user is tolerated; an empty name adds nobody.
		n.addRecipientByUser("no_such_user", true);
		n.addRecipientByUser("");
		try {
			n.send();
			fail("sent without recipients");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Cannot send notification - there are no recipients"));
		}
		// send(true) returns quietly when there is no one to send to.
		n.send(true);
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	public void disabledAddressSendingKeepsUsersAndAllowedAddresses() throws Exception {
		LocalSettings.use("SMTP_SERVER", "127.0.0.1", "SMTP_PORT", String.valueOf(smtp.getSmtp().getPort()),
				"NOTIFICATION_ADDRESS_SEND_DISABLED", "true", "NOTIFICATION_ADDRESS_SEND_DISABLED_ALLOW", "ok@localhost");
		Notification n = new Notification("Task", "addresses off");
		n.addRecipientByUser("rbrown");
		// With address sending off, only addresses on the allow list get through, while users
		// still receive mail.
		n.addRecipientByAddress("ok@localhost,blocked@localhost");
		n.send();
		assertEquals(2, smtp.getReceivedMessages().length);
		only("rbrown@localhost");
		only("ok@localhost");

		// The third constructor argument overrides the setting for this notification. Since
		// blocked's inbox holds exactly one message afterwards, the first send also skipped it.
		n = new Notification("Task", "override", true);
		n.addRecipientByAddress("blocked@localhost");
		n.send();
		only("blocked@localhost");
	}
}
