package com.hp.cks.concentra.utils;

import java.util.regex.Pattern;

/**
 * Final holder of shared constants; all members are static.
 */
public final class CksConstants {

    // Session Keys
    public static final String SESSKEY_USER = "user";
    /**
     * Same value as COOKIE_SESS_ID, so the session attribute and the cookie share one name.
     */
    public static final String SESSKEY_DCTM_SESSION = "sessionId";
    public static final String SESSKEY_CALLBACK_URL = "sessCallBackURL";
    // Cookie keys
    public static final int COOKIE_NON_PERSISTENT = -1;
    public static final String COOKIE_UID = "uid";
    public static final String COOKIE_USERNAME = "username";
    public static final String COOKIE_PASSWORD = "password";
    public static final String COOKIE_DOCBASE = "docbase";
    public static final String COOKIE_TIMEZONE = "timezone";
    public static final String COOKIE_REMEMBER_PROPERTIES = "rememberProperties";
    public static final String COOKIE_REALUSERNAME = "realusername";
    public static final String COOKIE_USER_DISPLAY = "userDisplay";
    public static final String COOKIE_INITIAL_INSTANCE = "initialInstance";
    public static final String COOKIE_SESS_ID = "sessionId";
    // Documentum Constants
    public static final String ACL_DOMAIN = "dm_dbo";
    public static final String DOCBASE_OWNER = "dm_dbo";
    public static final String PUBLIC_PASSWORD = "guest";
    // Document Versions
    public static final String CURRENT_VERSION = "CURRENT";
    // Document States
    public static final String DRAFT_STATE = "DRAFT";
    public static final String REVIEW_STATE = "REVIEW";
    public static final String APPROVED_STATE = "APPROVED";
    public static final String OBSOLETE_STATE = "OBSOLETE";
    public static final String DELETED_STATE = "DELETED";
    public static final String ARCHIVED = "ARCHIVED";
    // Error Messages
    public static final String ERROR_MESSAGE_WITH_LINK = "errorMessageWithLink";
    // Other constants
    public static final String SERVLET_EXCEPTION = "javax.servlet.jsp.jspException";
    // Illegal characters and other checks
    // These are the characters that do not work in web urls
    public final static String BANNED_CHARS = "@~&=";
    // Illegal characters for specific fields
    public final static String BANNED_USERDATA_CHARS = "~@#$%^();:.<>&+=!/\\|'*+?\"";
    public final static String BANNED_FILENAME_CHARS = "~@&+= !/\\|'*+?\"";
    /**
     * Unlike BANNED_FILENAME_CHARS, this drops both forward and back slashes.
     */
    public final static String BANNED_PATHNAME_CHARS = "~@&+= !|'*+?\"";      // Allow slashes in pathname
    // Constants to fill in spaces in the UI where no value is available
    public final static String NA = "not applicable"; // If a value is not applicable (e.g. the attribute does not apply to the object)
    public final static String NO_VALUE = ""; // If a value is unspecified (eg the object was not classified)
    // A dump of various strings to replace hard-coding
    // ACLs
    public static final String WORLD_WRITABLE_ACL_DOMAIN = "dm_dbo";
    public static final String WORLD_WRITABLE_ACL_NAME = "World Writable";
    public static final String WORLD_READABLE_ACL_NAME = "World Readable";
    // Default Types
    public static final String DESCRIPTIVE_CONTENT = "doc";
    public static final String FOR_MY_EYES_ONLY_ACL_NAME = "For My Eyes Only";
    // Dropdown listbox defaults
    public static final String LISTBOX_DEFAULT = "Choose Value...";
    public static final String CHOOSE_VALUE = "Choose Value";
    // Display Format for Dates
    public static final String STANDARD_DATE = "dd-MMM-yyyy";
    public static final String STANDARD_DATE_WITH_TIME = "dd-MMM-yyyy HH:mm";   // for the UI
    /**
     * Java pattern: MM is month, mm is minutes and HH is the 24-hour clock.
     */
    public static final String JAVA_DATE_FORMAT_FOR_DFC = "yyyy/MM/dd HH:mm:ss";
    /**
     * This is not a Java pattern. Here mm is month and mi is minutes, so never pass it to
     * SimpleDateFormat; use JAVA_DATE_FORMAT_FOR_DFC on the Java side.
     */
    public static final String DFC_DATE_FORMAT = "yyyy/mm/dd hh:mi:ss";
    public static final String CONTENT_DATE_FORMAT = "yyyyMMdd-hhmmss";
    /**
     * compareDates formats and reparses with this pattern to drop the time of day.
     */
    public static final String UI_DATE_FMT = "yyyy/MM/dd";
    // Privilege  constants for documentum users
    public static final int PRIV_SUPERUSER = 16;
    // Access levels for attribute values
    public static final String PUBLIC = "Public";
    public static final String DEALER = "For HP and Channel Partner Internal Use";
    public static final String HP_CONFIDENTIAL = "HP Confidential";
    public static final String CUSTOMER_VIEWABLE = "HP and Customer Viewable";
    public static final String VERBAL_USE = "For HP and Customer Verbal Use";
    // Placeholder for repeating values
    public static final String REPEATING_VAL_PLACEHOLDER = "   ";
    // max number of items for dql set
    public static final int MAX_DQL_SET = 200;
    // max number of objects in a single dql query
    public static final int MAX_DQL_IN_OBJECTS = 450;
    // null Docbase ID
    public static final String NULL_ID = "0000000000000000";
    // Regular Expression
    public static String EMAIL_REGULAR_EXPRESSION_PATTERN = "[a-zA-Z0-9_\\.\\-]+@(([a-zA-Z0-9\\-])+\\.)+[a-zA-Z0-9]{2,4}";
    /**
     * Compiled once, at class initialisation, from the pattern string.
     */
    public static Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGULAR_EXPRESSION_PATTERN);

}
