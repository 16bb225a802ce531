/*
 * Records application events as rows of the c_event_log repository table through DQL inserts. The
 * public insert hands its arguments to prepareRecord, which checks the session, replaces null or
 * empty ids with NO_ID, rejects ids that are not 16 characters, turns null text into empty
 * strings, truncates text to fixed lengths and picks the user names. insertRecord then escapes
 * each value, builds the statement and runs it on the session. Bad ids, a missing event code or an
 * unusable session raise DmRepositoryException, while a failing query inside insertRecord is only
 * logged. The string constants are the event codes callers pass as the event argument.
 */
package com.hp.cks.concentra.core.event;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

public class EventLog 
{
    // Events for LDocument
    public static final String OBJCREATED     = "OBJCREATED";
    /**
     * Callers pass these values, not the field names, as the event argument; prepareRecord cuts
     * any code longer than 12 characters to its first 12, so new codes need to stay within that
     * length to be stored whole.
     */
    public static final String OBJINSTANCE    = "OBJINSTANCE";
    public static final String OBJVERSION     = "OBJVERSION";
    public static final String OBJCHECKIN     = "OBJCHECKIN";
    public static final String OBJPROPRTUPD   = "OBJPROPRTUPD";
    public static final String OBJNAMEUPD     = "OBJNAMEUPD";
    public static final String OBJCMGUPD      = "OBJCMGUPD";
    public static final String OBJPRMTIR      = "OBJPRMTIR";
    public static final String OBJPRMTFINAL   = "OBJPRMTFINAL";
    public static final String OBJDELETED     = "OBJDELETED";
    public static final String OBJREBOUND     = "OBJREBOUND";
    public static final String OBJBCHADD      = "OBJBCHADD";
    public static final String OBJCOMMENT     = "OBJCOMMENT";
    public static final String UIDOCARCHD     = "UIDOCARCHD";
    public static final String MSGRDOCARCHD   = "MSGRDOCARCHD";
    public static final String JOBDOCARCHD    = "JOBDOCARCHD";
    public static final String AUTODOCARCHD   = "AUTODOCARCHD";
    public static final String UIDOCUNARCHD    = "UIDOCUNARCHD";
    public static final String MSGRUNARCHD     = "MSGRUNARCHD";
    public static final String FUTDISCPRUPD    = "FUTDISCPRUPD";      
    public static final String DOCPRREFUPD     = "DOCPRREFUPD";
    public static final String AUTOWFFINAL     = "AUTOWFFINAL";
    public static final String TIEWFFINAL      = "TIEWFFINAL";
    public static final String UIWFFINAL       = "UIWFFINAL";
    public static final String UIDOCPRUPD      = "UIDOCPRUPD";
    public static final String UICOLPRUPD      = "UICOLPRUPD";
    public static final String MSGRDOCPRUPD    = "MSGRDOCPRUPD";
    public static final String MSGRCOLPRUPD    = "MSGRCOLPRUPD";
    public static final String AUTOCOLPRUPD    = "AUTOCOLPRUPD";
    public static final String RPLRELJOBUPD    = "RPLRELJOBUPD";
    public static final String UICOLACT        = "UICOLACT";
    public static final String UICOLINACT      = "UICOLINACT";
    public static final String MSGRCOLACT      = "MSGRCOLACT";
    public static final String MSGRCOLINACT    = "MSGRCOLINACT";
    public static final String UIDOCREFUPD     = "UIDOCREFUPD";
    public static final String TOPEXPPRUPD     = "TOPEXPPRUPD";
    public static final String UIDOCCMGUPD     = "UIDOCCMGUPD";
    public static final String MSGRDOCMGUPD     = "MSGRDOCMGUPD";

    // Events for LDocument collections
    public static final String COLCREATED      = "COLCREATED";
    public static final String COLPROPRTUPD    = "COLPROPRTUPD";
    public static final String COLMSTRUPD      = "COLMSTRUPD";
    public static final String COLDELETED      = "COLDELETED";
    public static final String COLREFUPD       = "COLREFUPD";
    public static final String COLCOMMENT      = "COLCOMMENT";


    // Events for wfl
    public static final String DOCWFLSTARTD     = "DOCWFLSTARTD";

    // Wfl events for a specific document
    public static final String DOCWFLPNLBOX     = "DOCWFLPNLBOX";
    public static final String DOCWFLGRPBOX     = "DOCWFLGRPBOX";
    public static final String DOCWFLTSKRTN     = "DOCWFLTSKRTN";
    public static final String DOCWFLTSKBCK     = "DOCWFLTSKBCK";
    public static final String DOCWFLTSKNXT     = "DOCWFLTSKNXT";
    public static final String DOCWFLCMPLTD     = "DOCWFLCMPLTD";
    public static final String DOCWFLABORTD     = "DOCWFLABORTD";
    public static final String DOCWFLDLGUSR     = "DOCWFLDLGUSR"; 
    public static final String DOCWFLDLGGRP     = "DOCWFLDLGGRP";
    public static final String DOCWFLDLGFIN     = "DOCWFLDLGFIN";


    // Events for workflow templates
    public static final String WFLRENAMED     = "WFLRENAMED";
    public static final String WFLPROPRTUPD   = "WFLPROPRTUPD"; 
    public static final String WFLDELETED     = "WFLDELETED";
    public static final String WFLCREATED     = "WFLCREATED";

    // Events for user
    public static final String USRCREATED        = "USRCREATED";
    public static final String USRPROPRTUPD      = "USRPROPRTUPD"; 
    public static final String USRLOGIN          = "USRLOGIN";
    public static final String USRLOGOUT         = "USRLOGOUT";
    public static final String USRACTIVE         = "USRACTIVE";
    public static final String USRINACTIVE       = "USRINACTIVE";
    public static final String USRDELETED        = "USRDELETED";


    // Events for Chronicle groups
    public static final String CMGCREATED         = "CMGCREATED";
    public static final String CMGPROPRTUPD      = "CMGPROPRTUPD"; 
    public static final String CMGRENAMED        = "CMGRENAMED";
    public static final String CMGWIPCHG         = "CMGWIPCHG";

    // Events for Cargo Property Group
    public static final String CPGCREATED         = "CPGCREATED";
    public static final String CPGPROPRTUPD      = "CPGPROPRTUPD";
    public static final String CPGRENAMED        = "CPGRENAMED";
    public static final String CPGDELETED         = "CPGDELETED";

    // Events for Profile Code
    public static final String JPCCREATED         = "JPCCREATED";
    public static final String JPCPROPRTUPD      = "JPCPROPRTUPD";
    public static final String JPCRENAMED        = "JPCRENAMED";

    // Events for UserGroups
    public static final String GRPCREATED       = "GRPCREATED";

    public static final String GRPPROPRTUPD    = "GRPPROPRTUPD"; 

    public static final String GRPUSRADD        = "GRPUSRADD";
    public static final String GRPUSRREM        = "GRPUSRREM";
    public static final String GRPDELETED       = "GRPDELETED";

    // Events for Projects
    public static final String PRJCREATED          = "PRJCREATED";
    public static final String PRJPROPRTUPD       = "PRJPROPRTUPD"; 
    public static final String PRJRENAMED         = "PRJRENAMED";
    public static final String PRJDELETED         = "PRJDELETED";

    // Events for projects attachments
    public static final String PRJATTADD          = "PRJATTADD";
    public static final String PRJATTREP          = "PRJATTREP";
    public static final String PRJATTDEL          = "PRJATTDEL";

    // Events for legal transfer request (LTREQ)
    public static final String LTREQCREATED     = "LTREQCREATED";
    public static final String LTREQDELETED    = "LTREQDELETED";
    public static final String LTREQAPPRVED     = "LTREQAPPRVED";
    public static final String LTREQACKNLGD    = "LTREQACKNLGD";
    public static final String LTREQREJECTD    = "LTREQREJECTD";
    public static final String LTREQCOMPLTD    = "LTREQCOMPLTD";
    public static final String LTREQWITHDRD     = "LTREQWITHDRD";
    public static final String LTREQPRTUPD     = "LTREQPRTUPD";
    public static final String LTREQACTIV        = "LTREQACTIV";
    public static final String LTREQABORTD    = "LTREQABORTD";
    public static final String BCHCREATED        = "BCHCREATED";
    public static final String BCHRELEASED    = "BCHRELEASED";
    public static final String BCHSUBMITTED    = "BCHSUBMITTED";
    public static final String BCHCOMPLETED    = "BCHCOMPLETED";
    public static final String BCHPROPRTUPD     = "BCHPROPRTUPD";
    public static final String BCHSTATUS        = "BCHSTATUS";
    public static final String BCHFAILED        = "BCHFAILED";


    public static final String DOCARCHIVED    = "DOCARCHIVED";
    public static final String DOCUNARCHIVD    = "DOCUNARCHIVD";
    public static final String DOCAUTODLUPD     = "DOCAUTODLUPD";
    public static final String DOCAUTOTIUPD     = "DOCAUTOTIUPD";
    public static final String DOCLOADED        = "DOCLOADED";
    public static final String DOCEXTRACTED    = "DOCEXTRACTED";
    public static final String DOCUNXTRACTD    = "DOCUNXTRACTD";
    /**
     * The field name differs from its value: the stored code is DOCEXTFAILED, which is 12
     * characters and so fits the event length prepareRecord enforces.
     */
    public static final String DOCXTRACTFAIL    = "DOCEXTFAILED";
    public static final String DOCFNLRBOUND    = "DOCFNLRBOUND";
    public static final String DOCFNLDIRUPD     = "DOCFNLDIRUPD";
    public static final String DOCFNLINDUPD     = "DOCFNLINDUPD";
    public static final String DOCFNLREFUPD    = "DOCFNLREFUPD";
    // Events for LDocumentRelation
    public static final String DOCRELATION    = "DOCRELATION";
    public static final String DOCBCHSTATUS     = "DOCBCHSTATUS";
    public static final String DOCBCHFAILED    = "DOCBCHFAILED";
    // "tech rep" events
    public static final String PSDMCPGUPD        = "PSDMCPGUPD";
    public static final String PSDMPFUPD        = "PSDMPFUPD";
    // Events for Xml Contents Updated.
    public static final String XMLCONTUPD        = "XMLCONTUPD";
    

     private static final String EVENT_DATE      = "event_date";
     private static final String EVENT_ID        = "event_id";
     private static final String EVENT           = "event";
     private static final String DESCRIPTION     = "description";
     private static final String USER_NAME       = "user_name";
     private static final String ATTACHMENT_ID   = "attachment_id";
     private static final String CHRONICLE_ID    = "chronicle_id";
     private static final String OBJECT_ID       = "object_id";
     private static final String USER_COMMENT    = "user_comment";
     private static final String OBJECT_NAME     = "object_name";
     private static final String OBJECT_VERSION  = "object_version";

     /**
      * Column that receives the surrogate user name, or the login user name when the session is
      * not a surrogate session; it is appended to ALL_PROPERTIES_NEW.
      */
     private static final String SURROGATE_USER_NAME = "real_user_name";

     private static final String TABLE               = "dm_dbo.c_event_log";

     private static final String ALL_PROPERTIES       = " chronicle_id, object_id, object_name, object_version, event, event_date, event_id, user_name, description, attachment_id, user_comment ";

     /**
      * Column list used by insertRecord; its values clause must list its twelve values in this
      * same order, ending with the surrogate user name.
      */
     private static final String ALL_PROPERTIES_NEW = " chronicle_id, object_id, object_name, object_version, event, event_date, event_id, user_name, description, attachment_id, user_comment , " + SURROGATE_USER_NAME + " "; 

     /**
      * Replaces a null object name, version, description or user comment in prepareRecord, so
      * those columns receive an empty quoted string instead of null.
      */
     private static final String NO_VALUE            = "";
     private static final String CONCENTRA_DATE_FORMAT     = "dd-MMM-yyyy";
     private static final String CONCENTRA_DATETIME_FORMAT = "dd-MM-yyyy HH:mm:ss";

     private static final String DCTM_DATETIME_FORMAT  = "dd-mm-yyyy hh:mi:ss";
     private static final String DCTM_DATE_FORMAT      = "dd-mon-yyyy";

     /**
      * Stored in place of a null or empty chronicle, object or attachment id; being 16 characters,
      * it matches the length the id checks require.
      */
     private static final String NO_ID   = "0000000000000000";


    /** 
     * Method for inserting an event log record.
     * @param session - ConcentraSession object
     * @param objectId - object id
     * @param event - One of the Event constants in the EventLog
     * @param description - Text description of event
     */
    public static void insert (final ConcentraSession  session, final String  chronicleId, final String  objectId, final String  objectName, final String  objectVersion, final String  event, final String  description
            , final String  userComment, final String  attachmentId) 
                        throws DmRepositoryException 
    {
        // Passing null as the override makes prepareRecord record the session's login user name.
        prepareRecord(session, chronicleId, objectId, objectName, objectVersion, event, description, userComment, attachmentId, null);
    }

    /**
     * Inserts an event log record with the given user name instead of the login user name.
     */
    private  static void insert (final String  username, final ConcentraSession session, final String chronicleId, final String  objectId, final String  objectName, final String  objectVersion, final String  event, final String  description
            , final String  userComment, final String  attachmentId) 
                        throws DmRepositoryException 
    {
        // The given username replaces the login user name in the user_name column only;
        // real_user_name is still taken from the session.
        prepareRecord(session, chronicleId, objectId, objectName, objectVersion, event, description, userComment, attachmentId, username);
    }


    private  static void insert (final ConcentraSession session, String objectId, final String event, final String description) throws DmRepositoryException
    {
        // Unlike prepareRecord, an unusable session here is only logged, and the method returns
        // without throwing.
        if (session != null && session.isConnected()) {
            String chronicleId    = "";
            String objectName        = "";
            String objectVersion  = "";

            // With no object there is nothing to look up, so both chronicle and object id fall
            // back to NO_ID while name and version stay empty.
            if (objectId == null || objectId.equals(""))
            {
                chronicleId = NO_ID;;
                objectId      = NO_ID;
            }
            else
            {
                // A non-empty id must be exactly 16 characters; anything else is logged and thrown
                // as DmRepositoryException before the repository is queried.
                if (objectId.length() != 16)
                {
                    throw (new DmRepositoryException(SessionLog.log("application error in EventLog() - invalid objectId: " + objectId, -2, session, "EventLog")));
                }

                try
                {
                    // Loads the object so its chronicle id, name and implicit version label can be
                    // written with the event; any DfException from the lookup is logged and
                    // rethrown as DmRepositoryException.
                    IDfDocument doc = (IDfDocument) session.getObject(new DfId(objectId));
                    chronicleId    = doc.getChronicleId().toString();
                    objectName      = doc.getObjectName();

                    objectVersion = doc.getImplicitVersionLabel();

                }
                catch (DfException e)
                {
       throw (new DmRepositoryException(SessionLog.log("EventLog() - exception retrieving object - msg: " + e.getMessage(), -2, session, "EventLog")));
                }
            }

            // Delegates to the public insert with no comment or attachment, so prepareRecord
            // stores NO_ID for the attachment and an empty user comment.
            EventLog.insert(session, chronicleId, objectId, objectName, objectVersion, event, description, null, null);
        }
        else
        {
            SessionLog.log("Unable to record Event - session not valid - objectId: <" +  objectId + "> - event: " + event, -2, null, "EventLog");
        }
    }

    private static void prepareRecord(final ConcentraSession session, 
                                   String chronicleId, 
                           String  objectId, 
                                   String  objectName, 
                           String  objectVersion, 
                           String  event, 
                           String  description, 
                           String  userComment, 
                           String  attachmentId, 
                           String usernameOverride) throws DmRepositoryException
    {
        // Every argument is normalized before the statement is built; a null session or one that
        // is not connected goes to the else branch, which logs and throws.
        if (session != null && session.isConnected()) {

            // Null or empty ids become NO_ID; a non-empty id of any length other than 16, such as
            // a 15-character string, is logged and thrown as DmRepositoryException. The same rule
            // is applied to the object id and the attachment id below.
            if (chronicleId == null || chronicleId.equals(""))
            {
                chronicleId = NO_ID;;
            }
            else
            {
                if (chronicleId.length() != 16)
                {
                    throw (new DmRepositoryException(SessionLog.log("application error in EventLog()- invalid chronicleId: " + chronicleId, -2, session, "EventLog")));
                }
            }

            if (objectId == null || objectId.equals(""))
            {
                objectId = NO_ID;;
            }
            else
            {
                if (objectId.length() != 16)
                {
                    throw (new DmRepositoryException(SessionLog.log("application error in EventLog()- invalid objectId: " + objectId, -2, session, "EventLog")));
                }
            }

            if (attachmentId == null || attachmentId.equals(""))
            {
                attachmentId = NO_ID;;
            }
            else
            {
                if (attachmentId.length() != 16)
                {
                    throw (new DmRepositoryException(SessionLog.log("application error in EventLog()- invalid attachmentId: " + attachmentId, -2, session, "EventLog")));
                }
            }

            // Text values are cut to fixed maximum lengths, and each cut is logged: object name
            // 255, version 32, event 12, description 250, user comment 2000. For example, a
            // 300-character description keeps only its first 250 characters.
            if (objectName == null)
            {
                objectName = NO_VALUE;
            }
            else
            {
                if (objectName.length() > 255)
                {
                    objectName = objectName.substring(0,255);
                    SessionLog.log("EventLog - objectName truncated", -2, session, "EventLog");
                }
            }

            if (objectVersion == null)
            {
                objectVersion = NO_VALUE;
            }
            else
            {
                if (objectVersion.length() > 32)
                {
                    objectVersion = objectVersion.substring(0,32);  
                    SessionLog.log("EventLog - objectVersion truncated", -2, session, "EventLog");
                }
            }

            // The event code is the only required text; null or empty aborts the insert with
            // DmRepositoryException, while an over-long code is shortened, not rejected.
            if  (event == null || event.equals(""))
            {
                throw (new DmRepositoryException(SessionLog.log("application error in EventLog()- event value was not specified", -2, session, "EventLog")));
            }
            else
            {
                if (event.length() > 12)
                {
                    event = event.substring(0, 12);
                SessionLog.log("EventLog - event truncated", -2, session, "EventLog");
                }
            }

            if (description == null)
            {
                description = NO_VALUE;
            }
            else
            {
                if (description.length() > 250)
                {
                    description = description.substring(0, 250);
                    SessionLog.log("EventLog - description truncated", -2, session, "EventLog");
                }
            }

            if (userComment == null)
            {
                userComment = NO_VALUE;
            }
            else
            {
                if (userComment.length() > 2000)
                {
                    userComment = userComment.substring(0, 2000);
                    SessionLog.log("EventLog - userComment truncated", -2, session, "EventLog");
                }
            }

            // The override, when given, wins over the login name; the chosen name is then cut to
            // 32 characters.
            String username = (usernameOverride != null) ? usernameOverride : session.getLoginUserName();

            if (username.length() > 32) 
            {
                username = username.substring(0, 32);
            SessionLog.log("EventLog - username truncated", -2, session, "EventLog");
            }

            // real_user_name holds the surrogate user name for surrogate sessions and otherwise
            // repeats the login name, even when usernameOverride replaced user_name above; it is
            // cut to 250 characters.
            String surrogateUsername = session.isSurrogateUserSession() ? session.getSurrogateUserName() : session.getLoginUserName();

            if (surrogateUsername.length() > 250) 
            {
                surrogateUsername = surrogateUsername.substring(0, 250);
            SessionLog.log("EventLog - surrogateUsername truncated", -2, session, "EventLog");
            }

            // Both user names have had length() called on them, so they are non-null here, and
            // every other value is non-null and within its length limit; insertRecord adds only
            // escaping.
            insertRecord(session, chronicleId, objectId, objectName, objectVersion, event, description, userComment, attachmentId
                        , username, surrogateUsername);
        }
        else
        {
            // Unlike the four-argument insert, a missing or disconnected session here is an error:
            // it is logged and then thrown to the caller.
            SessionLog.log("Unable to record Event - session not valid - chronicleId: <" +  chronicleId + "> - event: " + event, -2, null, "EventLog");

            throw (new DmRepositoryException("No session in event log"));
        }
    }

    private  static void insertRecord (final ConcentraSession  session, String  chronicleId, String  objectId, String  objectName, String  objectVersion, final String  event, 
                          String  description, String  userComment, String  attachmentId
                , final String username, final String surrogateUsername) {

                 String  dql          = "";
                 // col is declared outside the try so the finally block can close it whether or
                 // not the query ran.
                 IDfCollection  col          = null;
                 String  eventDate    = "";
                String    eventId      = "";

        try
        {           
            // Each value goes through DocbaseUtils.protectDqlString before concatenation because
            // all of them end up inside single-quoted DQL literals; the escaped event and user
            // names go into new locals because those parameters are final.
            userComment = DocbaseUtils.protectDqlString(userComment);
            objectName = DocbaseUtils.protectDqlString(objectName);
            description = DocbaseUtils.protectDqlString(description);
            chronicleId = DocbaseUtils.protectDqlString(chronicleId);
            objectId = DocbaseUtils.protectDqlString(objectId);
            objectVersion = DocbaseUtils.protectDqlString(objectVersion);
            attachmentId = DocbaseUtils.protectDqlString(attachmentId);
            final String dqlEvent = DocbaseUtils.protectDqlString(event);
            final String dqlUsername = DocbaseUtils.protectDqlString(username);
            final String dqlSurrogateUsername = DocbaseUtils.protectDqlString(surrogateUsername);

        dql  = "insert into " + TABLE;
        // The values below follow ALL_PROPERTIES_NEW column by column; adding or moving a column
        // means changing both in step.
        dql += " (" + ALL_PROPERTIES_NEW + ") ";

        dql += " values (";

        dql += "'" + chronicleId  + "',";
        dql += "'" + objectId     + "',";
        dql += "'" + objectName   + "',";
        dql += "'" + objectVersion + "',";
        dql += "'" + dqlEvent     + "',";
        dql += "'" + eventDate    + "',";
        dql += "'" + eventId      + "',";
        dql += "'" + dqlUsername  + "',";
        dql += "'" + description  + "',";
        dql += "'" + attachmentId + "',";
        dql += "'" + userComment  + "',";
        dql += "'" + dqlSurrogateUsername  + "'";


        dql += ")";

        // The whole statement, including the user comment text, is written to the session log at
        // level 1 before it runs.
        SessionLog.log("EventLog dql: " + dql, 1, session, "EventLog");

        // Runs the insert through the session; the returned collection is only checked for null
        // and then closed.
        col = session.executeQuery(dql, IDfQuery.DF_READ_QUERY);

        // A null collection is logged as a failed insert, but nothing is thrown, so callers cannot
        // tell this case from success.
        if (col == null)
        {
            SessionLog.log("Error while trying to insert Event log", -2, session, "EventLog");
        }
        }
        catch (DfException dfe)
        {
            // The DfException is logged together with the statement and not rethrown; insertRecord
            // has no throws clause, so repository failures never reach prepareRecord or the public
            // insert.
            SessionLog.log("DmRepositoryException in insertRecord() dql: <" + dql + " - msg: " + dfe.getMessage(), -2, session, "EventLog");
        }
        finally
        {
            // Runs on every path, so col may still be null here when the exception came before the
            // query.
            DocbaseUtils.closeCollection(col);
        }
    }

}
