/*
 * Builds an HTML email notification, collects its recipients and sends it over SMTP, with settings
 * read through PropertiesLoader. Callers construct it with a type and subject, add recipients by
 * user name or by address, append body and head text, then call send. send calls compose, which
 * runs getGreeting, and that step turns the recipient table into the BCC address list. So the list
 * exists only after compose has run. User names resolve through a static table loaded from the
 * c_user query and shared by all instances until forceUserReload clears it.
 */
package com.hp.cks.concentra.utils;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.hp.cks.common.helper.SendMail;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraAdminSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Notification extends SendMail {

    /**
     * In the constructor, [TYPE] becomes the notification type followed by a space, or nothing
     * when the type is null or empty.
     */
    private static final String DEF_SUBJECT = "Concentra [TYPE]Notification: ";

    /**
     * The ampersand pair comes first so that the entities added for < and > are not escaped a
     * second time.
     */
    private static final String[][] ESC_HTML = { { "&", "&amp;" },
            { "<", "&lt;" }, { ">", "&gt;" } };

    private static final String MIME_HTML = "text/html";

    /**
     * Maps user name to UserInfo. It is filled lazily on the first lookup and reset to null by
     * forceUserReload or by a failed load.
     */
    private static Hashtable users = null;

    private String msgSubject;

    private StringBuffer body;

    private StringBuffer head;

    /**
     * Stays null until getGreeting finds at least one address allowed to receive mail, so send and
     * getRecipients depend on compose having run.
     */
    private String[] toAddrs = null;

    /**
     * When true, the per-user disable flag and the address-send restriction are both ignored in
     * getGreeting.
     */
    private boolean alwaysSend = false;

    private boolean addressSendDisabled = false;

    /**
     * Compared with indexOf as plain text, so an address counts as allowed when it appears
     * anywhere inside this property value.
     */
    private String addressSendDisabledAllow;

    private String server = null;

    /**
     * Keyed by the address after parentheses are stripped, so adding the same address again keeps
     * the first entry and its names.
     */
    private Hashtable recipients = new Hashtable();

    public Notification(String notifType, String subject) {
        this(notifType, subject, false);
    }

    /**
     * For example, type "Alert" with subject "Done" and SERVER "prod-01" gives the type-specific
     * prefix plus "Done-(prod-INSTANCE)". Only the part of SERVER before the first dash is used.
     */
    public Notification(String notifType, String subject,
            boolean overrideDisabledFlag) {
        body = new StringBuffer(4096);
        head = new StringBuffer();

        if (notifType != null && notifType.length() > 0)
            notifType = notifType + " ";

        msgSubject = replaceToken(DEF_SUBJECT, "[TYPE]", notifType) + subject;

        server = PropertiesLoader.getProperty("SERVER");
        if (server != null && !"".equals(server)) {
        	int dash = server.indexOf('-');
        	String instance = dash > -1 ? server.substring(0, dash) : server;
        	instance = ("(" + instance + "-" + "INSTANCE)");
            msgSubject = msgSubject + "-" + instance;
        }
        
        alwaysSend = overrideDisabledFlag;
        // The allow list is read only when the restriction is on. Otherwise it becomes "", which
        // getGreeting never consults because addressSendDisabled is false.
        addressSendDisabled = "true".equalsIgnoreCase(PropertiesLoader.getProperty("NOTIFICATION_ADDRESS_SEND_DISABLED"));
        if (addressSendDisabled) { addressSendDisabledAllow = PropertiesLoader.getProperty("NOTIFICATION_ADDRESS_SEND_DISABLED_ALLOW"); }
        if (addressSendDisabledAllow == null) { addressSendDisabledAllow = ""; }
    }

    public void addRecipientByUser(String userName) throws Exception {
        addRecipientByUser(userName, false);
    }

    /**
     * Null or empty names are logged and skipped. An unknown name throws unless ignoreBadUser is
     * set, in which case it is only logged.
     */
    public void addRecipientByUser(String userName, boolean ignoreBadUser)
            throws Exception {

        if (userName == null || userName.length() < 1) {
            SessionLog.log("Ignoring null user", -1, null,
                    (this.getClass()).getName());
            return;
        }

        UserInfo info = lookupUserInfo(userName);
        if (info != null) {
            addRecipient(info.address, info.firstName, info.lastName,
                    info.mailDisabled);
        } else {
            if (!ignoreBadUser) {
                throw new Exception(userName + " does not exist");
            } else {
                SessionLog.log("Ignoring non-existant or inactive user "
                        + userName, -1, null,
                        (this.getClass()).getName());
            }
        }
    }

    /**
     * "a@x, b@y" splits on commas into two trimmed addresses. Address-only recipients have empty
     * names, and getGreeting uses that to apply the address-send restriction.
     */
    public void addRecipientByAddress(String address) {

        if (address == null) {
            return;
        }

        if (address.indexOf(',') > -1) {
            String[] addresses = address.split(",");
            for (int i = 0; i < addresses.length; i++) {
                addRecipient(addresses[i].trim(), "", "", false);
            }
        } else {
            addRecipient(address.trim(), "", "", false);
        }
    }

    /**
     * Tokens are expanded as text is appended, so a token split across two addBody calls is never
     * replaced.
     */
    public void addBody(String text) {
        body.append(replaceTokens(text));
    }

    public void addHead(String text) {
        head.append(replaceTokens(text));
    }

    /**
     * The parts are appended as header, auto-message notice, greeting, body and signature. Calling
     * getGreeting here also sets toAddrs as a side effect.
     */
    public String compose() {
        StringBuffer message = new StringBuffer(body.length() + 1024);

        message.append(replaceTokens(getHeader()));

        message.append(replaceTokens(getItsmInfo()));

        message.append(replaceTokens(getGreeting()));
        message.append(body);

        message.append(replaceTokens(getSignature()));

        return message.toString();
    }

    public void send() throws Exception {
        send(false);
    }

    /**
     * dontThrow only turns the no-recipient case into a logged return. SMTP errors from
     * sendMessage still propagate.
     */
    public void send(boolean dontThrow) throws Exception {

        String port = PropertiesLoader.getProperty("SMTP_PORT");
        String smtpHost = PropertiesLoader.getProperty("SMTP_SERVER");
        String fromAddr = PropertiesLoader.getProperty("FROM_ADDR");

        // A missing SMTP_PORT defaults to 25. A non-numeric value makes parseInt throw before any
        // mail work starts.
        SendMail sm = new SendMail(smtpHost, port != null ? Integer
                .parseInt(port) : 25);
        sm.setContentType(Notification.MIME_HTML);
        sm.dispContent(compose());
        sm.dispSubject(msgSubject);
        sm.setFromEmailID(fromAddr);

        // This check must come after compose on the line above, because only compose fills
        // toAddrs.
        if (this.toAddrs == null || this.toAddrs.length < 1) {
            SessionLog
                    .log(
                            "Cannot send notification - there are no recipients (or they all have notifications disabled)",
                            -1, null, (this.getClass())
                                    .getName());

            if (dontThrow) {
                return;
            }
            throw new Exception(
                    "Cannot send notification - there are no recipients (or they all have notifications disabled)");
        }

        // Every recipient goes in BCC, so no recipient sees the others' addresses.
        sm.setBCCEmailID(this.toAddrs);
		
        sm.sendMessage();
    }

    /**
     * "(a@x)" becomes "a@x". A lone "(" is kept by the first test and then left unchanged by the
     * second.
     */
    private void addRecipient(String address, String firstName,
            String lastName, boolean mailDisabled) {

        // strip surrounding parentheses from the address
        if (address.startsWith("(") && address.length() > 1) {
            address = address.substring(1, address.length());
        }

        if (address.endsWith(")")) {
            address = address
                    .substring(0, address.length() - 1);
        }
        if (!recipients.containsKey(address)) {
            recipients.put(address, new UserInfo(address, firstName, lastName,
                    mailDisabled));
        }
    }

    /**
     * [SERVER] and [SUPPORT_EMAIL] are read from properties on every call. A missing property
     * removes the token, because replaceToken treats null as "".
     */
    private String replaceTokens(String text) {
        text = replaceToken(text, "[SERVER]", PropertiesLoader.getProperty("APPLICATION_URL"));
        text = replaceToken(text, "[SUPPORT_EMAIL]", PropertiesLoader.getProperty("SUPPORT_EMAIL"));
        text = replaceToken(text, "[LF]", "<br>");
        text = replaceToken(text, "[SEP]", "<hr align=\"left\" width=\"10%\">");
        text = replaceToken(text, "[TAB]", "&nbsp;&nbsp;&nbsp;&nbsp;");
        return text;
    }

    /**
     * This loop always searches from the start of the text. For example, "a[LF]b[LF]" with "<br>"
     * gives "a<br>b<br>" after two passes.
     */
    public static String replaceToken(String text, String token, String newText) {
        int start;
        String lhs, rhs;

        while ((start = text.indexOf(token)) > -1) {
            lhs = text.substring(0, start);
            rhs = text.substring(start + token.length(), text.length());
            text = lhs + (newText != null ? newText : "") + rhs;
        }

        return text;
    }

    /**
     * Only &, < and > are escaped, and quotes are left as they are. The patterns go to replaceAll,
     * but none of these three characters is special in a regex.
     */
    public static String escapeHTML(String str) {
        for (int i = 0; i < ESC_HTML.length; i++) {
            str = str.replaceAll(ESC_HTML[i][0], ESC_HTML[i][1]);
        }
        return str;
    }

    /**
     * The subject is escaped for the title element. The head text is inserted raw apart from token
     * replacement.
     */
    protected String getHeader() {
        return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
                + "<title>"
                + escapeHTML(msgSubject)
                + "</title>"
                + head
                + "</head>" + "<body>";
    }

    /**
     * This method also rebuilds toAddrs from the recipient table each time it runs. A user with
     * mail disabled is skipped unless alwaysSend is set. An address-only entry is skipped when the
     * restriction is on, the address is not in the allow list, and alwaysSend is off.
     */
    protected String getGreeting() {
        StringBuffer greeting = new StringBuffer();
        greeting.append("Hello User,");
        UserInfo info;
        Vector addresses = new Vector();

        // collect the addresses that are allowed to receive mail
        Enumeration keys = recipients.elements();
        while (keys.hasMoreElements()) {
            info = (UserInfo) keys.nextElement();
            if (info.mailDisabled && !alwaysSend) {
                SessionLog.log("mail disabled for user " + info.firstName
                        + " " + info.lastName, 1, null,
                        (this.getClass()).getName());
                continue;
            } else if (info.firstName.length() < 1
                    && info.lastName.length() < 1
                    && addressSendDisabled
                    && (addressSendDisabledAllow.indexOf(info.address) < 0)
                    && !alwaysSend) {
                SessionLog.log("mail disabled for address " + info.address,
                        1, null, (this.getClass())
                                .getName());
                continue;
            }
            String name = "";
            if (info.firstName != null)
                name = info.firstName + " ";
            if (info.lastName != null)
                name += info.lastName;
            if (name.trim().length() < 1) {
                name = info.address;
            }
            addresses.add(info.address);
        }

        // When no address qualifies, toAddrs keeps its previous value, which is null if nothing
        // was sent before.
        if(addresses.size() > 0)
    		toAddrs = (String[])addresses.toArray(new String[0]);

        greeting.append("[LF]");
        greeting.append("[LF]");
        return greeting.toString();
    }

    protected String getSignature() {
        return "[LF][LF]Regards,[LF][TAB]Concentra[LF]<p>" + "[SEP]"
                + "[LF]</body></html>";
    }

    protected String getItsmInfo() {
        return "<font color=\"red\">"
                + "<h4><b>**This message was generated automatically - please do not reply to it.**[LF]"
                + "If you have questions regarding this message please log a ticket to ITSM Support"
                + "<a href=\"http://itsm.example/sm-ess/ess.do\">"
                + "   Example ITSM Support</a>." + "</h4></b></p>" + "</font>"
                + "[LF][LF]";
    }

    /**
     * Returns "" before compose has run. Otherwise it joins toAddrs with commas and cuts the
     * trailing comma.
     */
    public String getRecipients() {
        String recips = "";
        if (toAddrs != null) {
            for (int i = 0; i < toAddrs.length; i++) {
                recips += toAddrs[i] + ",";
            }
            recips = recips.substring(0, recips.length() - 1);
        }
        return recips;
    }

    /**
     * A user missing from c_user returns null, which addRecipientByUser treats as a bad user.
     */
    private UserInfo lookupUserInfo(String userName) {
        if (users == null) {
            loadUserAddresses();
        }
        return (UserInfo) users.get(userName);
    }

    /**
     * Forces the next lookup in any instance to query c_user again.
     */
    public static void forceUserReload() {
        users = null;
    }

    /**
     * Every row of c_user is loaded, each keyed by user_name with its address, names and disable
     * flag.
     */
    private void loadUserAddresses() {
        IDfCollection results = null;
        ConcentraAdminSession adminSess = null;
        try {
            users = new Hashtable();

            adminSess = ConcentraSessionManager.getAdminSession();
            String qry = "select user_name, user_address, first_name, last_name, disable_email_flag "
                    + "from c_user";

            results = DocbaseUtils.executeQuery(adminSess, qry, IDfQuery.DF_READ_QUERY, "Loading user info for notifications");

            while (results.next()) {
                users.put(results.getString("user_name"), new UserInfo(results
                        .getString("user_address"), results
                        .getString("first_name"), results
                        .getString("last_name"), results
                        .getBoolean("disable_email_flag")));
            }

        } catch (Exception exp) {
            // A failed load leaves the cache null, so the next lookup tries the query again.
            users = null;
            SessionLog.log("Error loading user info " + exp.toString(),
                    -2, null,
                    "Notification:loadUserAdresses");
        } finally {
            // Runs on success and on failure, so the query collection is closed and the admin
            // session released either way.
            DocbaseUtils.closeCollection(results);
            if (adminSess != null) {
                adminSess.release();
            }
        }
    }

    /**
     * Holds one recipient. Entries from addRecipientByAddress have empty first and last names,
     * which marks them as address-only.
     */
    private class UserInfo {
        String address;

        String firstName;

        String lastName;

        boolean mailDisabled;

        UserInfo(String ad, String fn, String ln, boolean md) {
            this.address = ad;
            this.firstName = fn;
            this.lastName = ln;
            this.mailDisabled = md;
        }
    }

}
