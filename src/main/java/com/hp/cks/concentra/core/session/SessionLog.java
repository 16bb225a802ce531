package com.hp.cks.concentra.core.session;

import com.seldevia.com.DfClientX;
import com.hp.cks.concentra.core.property.PropertiesLoader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * The SessionLog is implemented as a static class. Text written to the log
 * will go to the application log for messages relating to the application running
 * as a whole or when no session is given, or will go into a user specific session log.
 * 
 * <P>The session log will contain information about which user and session the data
 * is from, along with the time and the message string.
 * 
 * <P> The SessionLog can be setup to pass all messages to a listener via interface
 * rather than writing to file
 *  
 */
public class SessionLog {
		
	/* Application-level message */
	final public static int LOG_APP = -4;
	/* Error message */
	final public static int LOG_ERR = -2;
	/* Warning message */
	final public static int LOG_WRN = -1;
	/* Information message */
	final public static int LOG_INF = 1;
	/* Debugging message (developer use) */
	final public static int LOG_DBG = 2;
	/* Any message generated during timing tests */
	final public static int LOG_TMR = 4;
	
	/* Default logging level */
	private static final int	LOG_DEF = LOG_INF;
	
	/**
	 * Every label is padded to seven characters so the level column lines up in the log file.
	 */
	final public static String LOG_APP_LABEL = "    APP";
	final public static String LOG_ERR_LABEL = "  ERROR";
	final public static String LOG_WRN_LABEL = "WARNING";
	final public static String LOG_INF_LABEL = "   INFO";
	final public static String LOG_DBG_LABEL = "  DEBUG";
	final public static String LOG_TMR_LABEL = " TIMING";
	
	private static final String APP_LOG_NAME = "xdms_application";
	private static final String LOG_EXT = ".log";
	private static final String LOG_DIR = "log";
	
	public static final String DELIM = " ; ";
	
	/**
	 * DateFormat is not thread-safe, so log() formats under a lock on the instance.
	 */
	private static DateFormat longTimeStamp = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
	
	private static boolean timeStampMs;
	
	/* Highest message level that is logged */
	private static int maxLogLevel;
	
	private static boolean logToSysErr;
	private static boolean logToSysOut;
	
	private static File logPath;
	private static File appLog;
	
	
	/**
	 * init() calls log(), and log() calls init() while ready is false. The initialising flag stops
	 * that loop.
	 */
	private static boolean ready = false;
	private static boolean initialising = false;
	
	private static MsgQueue msgQueue = new MsgQueue (); 
	private static Hashtable sessionLogs = new Hashtable ();
	
	private static SessionLogMsgListener msgListener = null;
	
	/**
	 * Prints a notice when called.
	 */
	static void finalizer() 
	{
		System.out.println ("finaliser called on session log -- arrgghh!");
	}
	
	/**
	 * Replaces any earlier listener and reruns init() so that queued messages go to the new
	 * listener.
	 */
	public static void registerSessionLogMsgListener(SessionLogMsgListener listener)
	{
		msgListener = listener;
		init();
	}
	
	/**
	 * Loads the logging settings, prepares the log files and flushes
	 * any queued messages.
	 */
	private synchronized static void init()
	{
		try {
			
			// The lock is re-entrant, so a nested call from log() on the same thread gets past it.
			// Only this flag stops that call.
			if (initialising)
				return;
			
			initialising = true;
			// Keeps ready false while settings load, so messages logged meanwhile are queued
			// rather than written to an appLog that may not be set.
			ready = false;
			
			log("Concentra version: v13.5", LOG_INF, null, "SessionLog");
			log("Using DFC version: " + (new DfClientX()).getDFCVersion(), LOG_INF, null, "SessionLog");

			longTimeStamp = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
			timeStampMs = "true".equalsIgnoreCase( PropertiesLoader.getProperty("TIMESTAMP_MILLISECONDS") );
			logToSysErr = "true".equalsIgnoreCase( PropertiesLoader.getProperty("SYSERR_LOG_ON") );
			logToSysOut = "true".equalsIgnoreCase( PropertiesLoader.getProperty("SYSOUT_LOG_ON") );
			
			try {
				// parseInt(null) also throws NumberFormatException, so a missing LOGGING_LEVEL
				// falls back to LOG_DEF as well.
				maxLogLevel = Integer.parseInt( PropertiesLoader.getProperty("LOGGING_LEVEL") );
			} catch (NumberFormatException e) {
				maxLogLevel = LOG_DEF;
			}
			
			// With a listener no files or directories are prepared, and appLog keeps any earlier
			// value.
			if (msgListener == null)
			{
				String homePath = PropertiesLoader.getProperty("LOG_LOCATION");
				if (homePath != null && homePath.length() > 0)
				{
					logPath = new File (homePath, LOG_DIR);
				}
				else
				{
					logPath = new File (LOG_DIR);
				}
				
				if (!logPath.exists() || !logPath.isDirectory())
				{
					logPath.mkdirs ();
				}
				
				appLog = new File (logPath, APP_LOG_NAME + LOG_EXT);
				// An existing application log is kept under a name with its last modified time, in
				// the pattern "_yyyy-MM-dd_HHmmss", before a new file is started.
				if (appLog.exists () && appLog.isFile())
				{
					try
					{
						// get last modified date/time and use it to rename the log file
						SimpleDateFormat fmt = new SimpleDateFormat("_yyyy-MM-dd_HHmmss");
						String oldLogName = APP_LOG_NAME + fmt.format(new Date(appLog.lastModified())) + LOG_EXT;
						
						// rename the log
						File oldLog = new File (logPath, oldLogName);
						appLog.renameTo(oldLog);
						appLog.createNewFile();
						writeToFile(appLog.getAbsolutePath(), "Renamed previous log to " + oldLogName);
					}
					catch (Exception exp)
					{
						/* This is a failure that really doesn't matter
						 * There is no point throwing an exception, or 
						 * forcing the registry to shutdown
						 */
					}
				}
				
			}
			
			// Queued messages are flushed in arrival order to whichever destination this init()
			// chose.
			while (!msgQueue.IsEmpty())
			{
				if (msgListener == null)
				{
					writeToApplicationLog (msgQueue.GetMsg());
				}
				else
				{
					msgListener.acceptMsg(msgQueue.GetMsg());
				}
			}
			
			// ready is set only when every step succeeded. After an exception it stays false, so
			// the next log() call retries init().
			ready = true;
			initialising = false;
			
		} catch (Exception e) {
			initialising = false;
		}
	}

	
	
	
	/**
	 * Write a message into the log
	 * 
	 * @param message
	 * @param msgLevel
	 * @param dctmSession
	 * @param className
	 */
	public static String log (String message, int msgLevel, ConcentraSession dctmSession, String className) 
	{
		if (!ready)
			init();
		// Lower numbers are more severe. With maxLogLevel 2, ERROR, WARNING, INFO, DEBUG and APP
		// (-4) are written, but TIMING (4) is not.
		if (msgLevel <= maxLogLevel)
		{		
			String username = "";
			String sessionID = "";
			
			// User and session id are filled only for a connected session. If a lookup fails they
			// stay empty.
			if (dctmSession != null && dctmSession.isConnected())
			{
				try
				{
					username = dctmSession.getLoginUserName();
					sessionID = dctmSession.getSessionConfig().getString("session_id");
				}
				catch (Exception exp) {  }
			}
			
			StringBuffer msg = new StringBuffer(512);
			
			// Append date/time to message
			DateFormat stampFormat = longTimeStamp;
			// A local copy is locked because init() can replace longTimeStamp while this call
			// runs.
			synchronized (stampFormat)
			{
				msg.append (stampFormat.format(new Date()));
			}
			if (timeStampMs)
			{
				msg.append (" (");
				msg.append (System.currentTimeMillis());
				msg.append (") ");
			}
			// Record layout: time ; level ; user ; message ; class ; session id, each joined by
			// DELIM.
			msg.append (DELIM);
			
			// Append message type (warning, error, info)
			switch (msgLevel)
			{
				case LOG_ERR: msg.append(LOG_ERR_LABEL);
							  break;
				case LOG_INF: msg.append(LOG_INF_LABEL);
							  break;
				case LOG_DBG: msg.append(LOG_DBG_LABEL);
							  break;
				case LOG_WRN: msg.append(LOG_WRN_LABEL);
							  break;
				case LOG_TMR: msg.append(LOG_TMR_LABEL);
							  break;
				case LOG_APP: msg.append(LOG_APP_LABEL);
						  	  break;
				default:
					   	msg.append ("Unknown");
					   	break;
			}
			
			msg.append (DELIM);
			
			// Add username
			msg.append(username);
			msg.append (DELIM);
			
			// Add log message
			msg.append(message);
			msg.append (DELIM);
						
			// Add class name
			msg.append(className);
			msg.append (DELIM);
			
			// Add sessionID
			msg.append(sessionID);
			
			String fullMsg = msg.toString();
			if (msgListener == null)
			{
			
				// LOG_APP messages always go to the application log, even when a connected session
				// is given.
				if (dctmSession == null || !dctmSession.isConnected() || msgLevel == LOG_APP)
				{
					if (ready)
					{
						writeToApplicationLog (fullMsg);
					}
					else
					{
						init ();
						msgQueue.AddMsg(fullMsg);
					}
				}
				else
				{	
					/* Let the user's session log know something is happening */
					if (msgLevel <= maxLogLevel)
					{
						writeToUserSessionLog (username, sessionID, fullMsg);
					}
				}
			}
			else
			{
				// The listener gets every message that passes the level filter, whether or not a
				// session is given.
				msgListener.acceptMsg(fullMsg);
			}
			
			if (logToSysErr)
				System.err.println(fullMsg);
			
			if (logToSysOut)
				System.out.println(fullMsg);
			
		}
		
		/*
		 * Return the original message for convenience
		 */
		return message;
		
	}
	
	/**
	 * Internal method for writing a message to the application log.
	 * This method should not be called directly from anywhere other than SessionLog.
	 * 
	 */
	private static void writeToApplicationLog (String message)
	{
		/* We can write this into the main application log */
		writeToFile (appLog.getAbsolutePath(), message);
	}
	
	/**
	 * Internal method for writing a message to the session log specific
	 * to a user. This method should not be called directly from anywhere
	 * other than SessionLog.
	 * 
	 */
	private static void writeToUserSessionLog (String username, String sessionID, String message)
	{
		try {
			String filename = getUserSessionLogFile (username, sessionID);
			writeToFile (filename, message);
		} catch (Exception e)
		{
			// Logged with no session so these go to the application log instead of back into the
			// user log.
			SessionLog.log("Failed to write message to user log ", SessionLog.LOG_ERR, null, "SessionLog");
			SessionLog.log("Message was: " + message, SessionLog.LOG_ERR, null, "SessionLog");
		}
	}
		
	/**
	 * Each user gets a directory under logPath, with one file per session:
	 * logPath/username/sessionID.log.
	 */
	public static String getUserSessionLogFile (String username, String sessionID) throws Exception
	{
		File userLogDirectory = new File (logPath, username);
		if (!userLogDirectory.exists())
		{
			userLogDirectory.mkdir ();
		}
		
		return (new File (userLogDirectory, sessionID + LOG_EXT)).getAbsolutePath ();
	}
	
	private static void writeToFile (String filename, String message)
	{
		try
		{
			// Opened in append mode and closed after each message, so no output is held between
			// calls.
			FileWriter fw = new FileWriter (filename, true);
			
			fw.write (message);
			fw.write (System.getProperty("line.separator"));
			fw.flush ();
			fw.close ();
		}
		catch (IOException e)
		{
			// Disregard exceptions here.  They would be pointless.
		}
	}
	
	/**
	 * Synchronized because log() may be called from several threads while init() drains the queue.
	 */
	private static class MsgQueue
	{
		private LinkedList queue = new LinkedList ();
		
		public MsgQueue () 
		{
			
		}
		
		public synchronized void AddMsg(String msg)
		{
			queue.addLast(msg);
		}
		
		public synchronized String GetMsg()
		{
			// removeFirst throws on an empty list, so callers check IsEmpty() first.
			return (String)queue.removeFirst();
		}
		
		public synchronized boolean IsEmpty ()
		{
			return queue.isEmpty();
		}
		
	}
	
}
