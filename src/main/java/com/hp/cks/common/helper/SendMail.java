/*
 * Builds and sends MIME email over SMTP through a single JavaMail session created in the
 * constructor. Callers either use the sendMail or sendMailWithAttachment helpers, or call the
 * setters themselves and then sendMessage. The helpers reset state and then fill in recipients,
 * sender, subject and body in one go. Recipient strings accumulate in vectors until reset, are
 * turned into InternetAddress arrays at send time, and each send opens, uses and closes its own
 * Transport. JavaMail failures surface as DmRepositoryException.
 */
package com.hp.cks.common.helper;

import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * SendMail - a Class used to send emails to the given addresses.
 */

public class SendMail {

    /**
     * Read from the SMTP_SERVER property. Only the no-arg constructor copies it into the session
     * properties.
     */
    private String m_mailHost = "";
    private int m_mailPort = 25;

    private String m_strmailFrom = "";
    private String m_strmailSubject = "";
    private String m_strmailContent = "";
    /**
     * MIME type that sendMessage uses for the body. reset sets it back to text/plain, so
     * setContentType has to be called after any reset to take effect.
     */
    private String m_strContentType = "text/plain";

    /**
     * Built from the vectors at send time. Each stays null when its vector is empty.
     */
    InternetAddress[] netToAdd = null;
    InternetAddress[] netCcAdd = null;
    InternetAddress[] netBccAdd = null;

    /**
     * Raw address strings. The set*EmailID methods append to these, so they grow across calls
     * until reset replaces them with empty vectors.
     */
    Vector vecToAddress = new Vector();
    Vector vecCCAddress = new Vector();
    Vector vecBCCAddress = new Vector();

    /**
     * Shared by every send on this instance and built once from objProperties in a constructor.
     */
    Properties objProperties = new Properties();
    Session session = null;


    /**
     * Uses the SMTP_SERVER property as the host, port 25, and no authenticator.
     */
    public SendMail() {
        m_mailHost = PropertiesLoader.getProperty("SMTP_SERVER");
        objProperties.put("mail.smtp.host", m_mailHost);
        objProperties.put("mail.smtp.port", Integer.toString(m_mailPort));
        session = Session.getInstance(objProperties, null);
    }

    /**
     * mail.smtp.sendpartial lets JavaMail deliver to the valid addresses even when the server
     * rejects some of them. Authentication is turned off explicitly.
     */
    public SendMail(String smtpServerHost, int smtpPort) {
        objProperties.put("mail.smtp.host", smtpServerHost);
        objProperties.put("mail.smtp.sendpartial", "true");
        objProperties.put("mail.smtp.port", Integer.toString(smtpPort));
        objProperties.put("mail.smtp.auth", "false");
        session = Session.getInstance(objProperties, null);

    }

    /**
     * Wraps the one address in a single-element array and delegates to the array overload. Any
     * failure text is prefixed a second time.
     */
    public boolean sendMail(String sender, String FromMailID, String ToMailID, String msgBody, String subject) throws DmRepositoryException {
        String[] toAddr = new String[1];
        toAddr[0] = ToMailID;
        try {
            return this.sendMail(sender, FromMailID, toAddr, msgBody, subject);
        } catch (DmRepositoryException dre) {
            throw new DmRepositoryException("Failed while sending email: " + dre.getMessage());
        }

    }

    /**
     * Starts with reset, so recipients or a content type set beforehand are discarded. The same
     * list fills both TO and BCC, and sendMessage later drops the duplicates. Example: {"a@x", "",
     * null, "b@x"} puts a@x and b@x into both vectors.
     */
    public boolean sendMail(String sender, String FromMailID, String[] ToMailIDs, String msgBody, String subject) throws DmRepositoryException {
        this.reset();
        setToEmailID(ToMailIDs);
        setBCCEmailID(ToMailIDs);
        setFromEmailID(FromMailID);
        dispSubject(subject);
        dispContent(msgBody);
        try {
            return this.sendMessage();
        } catch (DmRepositoryException dre) {
            // Adds the subject, the sender and the ';'-joined target addresses to the error text.
            throw new DmRepositoryException("Failed while sending email: " + subject + " from " + FromMailID + " to " + StringOps.stringArrayToString(ToMailIDs, ";") + ". Error: " + dre.getMessage());
        }
    }

    /**
     * Expects a sender and at least one recipient to be set beforehand. An address that does not
     * parse raises an AddressException, which is a MessagingException and is rethrown as
     * DmRepositoryException.
     */
    public boolean sendMessage() throws DmRepositoryException {
        try {

            MimeMessage message = new MimeMessage(session);

            System.out.println("vecToAddress.size() :- " + vecToAddress.size());

            if (vecToAddress.size() != 0) {
                netToAdd = new InternetAddress[vecToAddress.size()];

                for (int i = 0; i < vecToAddress.size(); i++) {

                    netToAdd[i] = new InternetAddress((String) vecToAddress.elementAt(i));

                    System.out.println(" netToAdd[i] :- " + netToAdd[i]);
                }

                message.setRecipients(Message.RecipientType.TO, netToAdd);
            }

            if (vecCCAddress.size() != 0) {
                netCcAdd = new InternetAddress[vecCCAddress.size()];

                for (int i = 0; i < vecCCAddress.size(); i++) {
                    netCcAdd[i] = new InternetAddress((String) vecCCAddress.elementAt(i));
                }

                message.setRecipients(Message.RecipientType.CC, netCcAdd);
            }

            if (vecBCCAddress.size() != 0) {
                netBccAdd = new InternetAddress[vecBCCAddress.size()];

                for (int i = 0; i < vecBCCAddress.size(); i++) {

                    netBccAdd[i] = new InternetAddress((String) vecBCCAddress.elementAt(i));
                }

                message.setRecipients(Message.RecipientType.BCC, netBccAdd);
            }
            System.out.println("netBccAdd[0] :- " + (netBccAdd == null ? null : netBccAdd[0]));
            System.out.println("m_strmailContent" + m_strmailContent);
            System.out.println("m_strmailFrom :" + m_strmailFrom);
            System.out.println("Session" + session.toString());
            message.setFrom(new InternetAddress(m_strmailFrom));
            message.setSubject(m_strmailSubject);
            message.setContent(m_strmailContent, m_strContentType);
            System.out.println("before getting transpoert");

            // getAllRecipients lists TO, then CC, then BCC, so the earlier example gives a@x, b@x,
            // a@x, b@x. The LinkedHashSet keeps first-seen order and yields a@x, b@x, so each
            // address gets one copy.
            Address[] recipients = (Address[]) new LinkedHashSet(Arrays.asList(message.getAllRecipients())).toArray(new Address[0]);
            // The type of the first recipient's address selects the transport protocol, which is
            // SMTP for internet addresses.
            Transport transport = session.getTransport(recipients[0]);
            System.out.println("After getting transport");
            if (transport == null)
                System.out.println("Transport is null");
            if (session == null)
                System.out.println("Session is null");
            transport.connect();


            try {
                // The explicit recipient list overrides the message headers, so BCC addresses are
                // delivered without appearing in the sent headers.
                transport.sendMessage(message, recipients);
            } finally {
                // Closing in finally releases the connection even when sending throws.
                transport.close();
            }

            return true;
        } catch (MessagingException e) {
            throw new DmRepositoryException("Couldn't send email: " + e.getMessage());
        }
    }

    /**
     * Null and empty entries are skipped. A null array itself throws NullPointerException.
     */
    public void setToEmailID(String[] strToAdd) {
        for (int i = 0; i < strToAdd.length; i++) {
            if (strToAdd[i] == null || strToAdd[i].length() <= 0) {
                continue;
            }

            vecToAddress.addElement(strToAdd[i]);

        }
    }

    public void setCCEmailID(String[] strToAdd) {
        for (int i = 0; i < strToAdd.length; i++) {
            if (strToAdd[i] == null || strToAdd[i].length() <= 0) {
                continue;
            }

            vecCCAddress.addElement(strToAdd[i]);
        }
    }

    public void setBCCEmailID(String[] strToAdd) {
        for (int i = 0; i < strToAdd.length; i++) {
            if (strToAdd[i] == null || strToAdd[i].length() <= 0) {
                continue;
            }

            vecBCCAddress.addElement(strToAdd[i]);
        }
    }


    /**
     * Parsed only at send time, so a malformed sender fails there rather than here.
     */
    public void setFromEmailID(String strFromAdd) {
        m_strmailFrom = strFromAdd;
    }

    public void dispSubject(String strSubject) {
        m_strmailSubject = strSubject;
    }

    public void dispContent(String strContent) {
        m_strmailContent = strContent;
    }

    public void setContentType(String contentType) {
        m_strContentType = contentType;
    }

    /**
     * Restores field defaults and swaps in fresh vectors. The session and its properties are left
     * as they are.
     */
    public void reset() {
        m_mailHost = PropertiesLoader.getProperty("SMTP_SERVER");
        m_mailPort = 25;

        m_strmailFrom = "";
        m_strmailSubject = "";
        m_strmailContent = "";
        m_strContentType = "text/plain";

        netToAdd = null;
        netCcAdd = null;
        netBccAdd = null;

        vecToAddress = null;
        vecCCAddress = null;
        vecBCCAddress = null;

        vecToAddress = new Vector();
        vecCCAddress = new Vector();
        vecBCCAddress = new Vector();
    }

    /**
     * Unlike sendMail, addresses go to TO only, and the message is sent just to those addresses.
     * At least one non-blank To address is required, because the transport is chosen from the
     * first one.
     */
    public boolean sendMailWithAttachment(String sender, String FromMailID, String[] ToMailIDs, String msgBody, String subject, FileDataSource[] fds) throws DmRepositoryException {
        this.reset();
        setToEmailID(ToMailIDs);
        setFromEmailID(FromMailID);
        dispSubject(subject);
        dispContent(msgBody);
        try {
            MimeMessage message = new MimeMessage(session);

            if (vecToAddress.size() != 0) {
                netToAdd = new InternetAddress[vecToAddress.size()];

                for (int i = 0; i < vecToAddress.size(); i++)
                    netToAdd[i] = new InternetAddress((String) vecToAddress.elementAt(i));

                message.setRecipients(Message.RecipientType.TO, netToAdd);
            }

            if (vecCCAddress.size() != 0) {
                netCcAdd = new InternetAddress[vecCCAddress.size()];

                for (int i = 0; i < vecCCAddress.size(); i++)
                    netCcAdd[i] = new InternetAddress((String) vecCCAddress.elementAt(i));

                message.setRecipients(Message.RecipientType.CC, netCcAdd);
            }

            if (vecBCCAddress.size() != 0) {
                netBccAdd = new InternetAddress[vecBCCAddress.size()];

                for (int i = 0; i < vecBCCAddress.size(); i++)
                    netBccAdd[i] = new InternetAddress((String) vecBCCAddress.elementAt(i));

                message.setRecipients(Message.RecipientType.BCC, netBccAdd);
            }

            message.setFrom(new InternetAddress(m_strmailFrom));
            message.setSubject(m_strmailSubject);
            // The body becomes a plain text first part, so m_strContentType plays no part here.
            MimeBodyPart mbp1 = new MimeBodyPart();
            mbp1.setText(m_strmailContent);
            Multipart mp = new MimeMultipart();
            mp.addBodyPart(mbp1);
            // Adds one part per non-null data source, named after its file name. Null entries are
            // skipped, and a null or empty array sends the text part alone.
            if (fds != null && fds.length > 0) {
                for (int i = 0; i < fds.length; i++) {
                    MimeBodyPart mbp2 = new MimeBodyPart();
                    FileDataSource dataSource = fds[i];
                    if (dataSource != null) {
                        mbp2.setDataHandler(new DataHandler(dataSource));
                        mbp2.setFileName(dataSource.getName());
                        mp.addBodyPart(mbp2);
                    }
                }
            }
            message.setContent(mp);
            Transport transport = session.getTransport(netToAdd[0]);
            transport.connect();
            try {
                transport.sendMessage(message, netToAdd);
            } finally {
                transport.close();
            }
            return true;
        } catch (MessagingException e) {
            throw new DmRepositoryException("Couldn't send email: " + e.getMessage());
        }
    }
}
