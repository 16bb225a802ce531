/*
 * Before each test, starts a GreenMail SMTP server on a free loopback port and sends mail to it
 * through SendMail. The tests check subject, sender, body and recipient headers, and a multipart
 * attachment. They also check a message built with setters and To and CC recipients, and that an
 * unreachable server raises DmRepositoryException. The server is stopped after each test.
 */
package com.hp.cks.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import javax.activation.FileDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hp.cks.concentra.utils.DmRepositoryException;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

/** SendMail to an SMTP server on this machine (GreenMail on a free port). */
public class SendMailTest {
	private GreenMail smtp;

	@Before
	public void startServer() {
		// Port 0 lets the system choose the port, and the tests read the real one through
		// getSmtp().getPort().
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
	}

	@After
	public void stopServer() {
		smtp.stop();
	}

	@Test
	public void mailAndAttachmentReachTheirRecipients() throws Exception {
		SendMail sm = new SendMail("127.0.0.1", smtp.getSmtp().getPort());
		// The empty address is left out. GreenMail keeps one copy per recipient, so two messages
		// arrive.
		assertTrue(sm.sendMail("ops", "ops@localhost", new String[] { "a@localhost", "", "b@localhost" }, "report body", "Weekly report"));
		MimeMessage[] got = smtp.getReceivedMessages();
		assertEquals(2, got.length);
		assertEquals("Weekly report", got[0].getSubject());
		assertEquals("ops@localhost", got[0].getFrom()[0].toString());
		assertEquals("report body", GreenMailUtil.getBody(got[0]).trim());
		// getHeader with a delimiter joins every To value, so both recipients show in one header.
		assertEquals("a@localhost, b@localhost", got[0].getHeader("To", ", "));

		File f = File.createTempFile("report", ".csv");
		FileWriter w = new FileWriter(f);
		w.write("id,name\n1,one\n");
		w.close();
		sm.sendMailWithAttachment("ops", "ops@localhost", new String[] { "c@localhost" }, "see file", "With file",
				new FileDataSource[] { new FileDataSource(f) });
		// Passing the full address picks out just the copy for that recipient.
		MimeMessage m = smtp.getReceivedMessagesForDomain("c@localhost")[0];
		String raw = GreenMailUtil.getBody(m);
		assertTrue(raw, m.getContentType().startsWith("multipart/mixed"));
		// The attached text arrives with CRLF line ends, as MIME text lines carry them.
		assertTrue(raw, raw.contains("see file") && raw.contains("filename=" + f.getName()) && raw.contains("id,name\r\n1,one"));
	}

	@Test
	public void messageWithOnlyToAndCcRecipientsReachesThem() throws Exception {
		SendMail sm = new SendMail("127.0.0.1", smtp.getSmtp().getPort());
		// Builds the message with setters instead of the arguments of sendMail, then sends it with
		// sendMessage.
		sm.setToEmailID(new String[] { "d@localhost" });
		sm.setCCEmailID(new String[] { "e@localhost" });
		sm.setFromEmailID("ops@localhost");
		sm.dispSubject("Status");
		sm.dispContent("all done");
		assertTrue(sm.sendMessage());
		// one copy each for the To and the CC recipient
		MimeMessage[] got = smtp.getReceivedMessages();
		assertEquals(2, got.length);
		assertEquals("d@localhost", got[0].getHeader("To", ", "));
		assertEquals("e@localhost", got[0].getHeader("Cc", ", "));
	}

	@Test
	public void unreachableServerIsReported() throws Exception {
		// Binding port 0 and closing the socket gives a port that no server listens on.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		try {
			new SendMail("127.0.0.1", port).sendMail("ops", "ops@localhost", "a@localhost", "body", "subject");
			fail("sent to a closed port");
		} catch (DmRepositoryException e) {
			// Any failure is wrapped in a message that starts with this text.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Failed while sending email"));
		}
	}
}
