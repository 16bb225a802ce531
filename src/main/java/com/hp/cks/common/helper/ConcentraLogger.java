/*
 * Builds log4j loggers that write to timestamped, daily-rolled files under fixed mount paths, and
 * also offers a lazily created shared instance that prints timestamped lines to the console. The
 * get*Logger helpers prefix a directory, getLog4JLoggerWithDateTime adds a timestamp to the name,
 * and getLog4JLogger creates the parent directories and attaches the file appender. The console
 * methods info, error, fatal and debug each capture their caller's location before they hand off
 * to log.
 */
package com.hp.cks.common.helper;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;

public class ConcentraLogger {

	public static final String TIDAL_LOGS_PATH = "/mnt/xdms_logs/tidal_logs/";	
	public static final String JOBS_LOGS_PATH = "/mnt/xdms_logs/jobs_logs/";
	public static final String EXTRACTOR_LOGS_PATH = "/mnt/xdms_logs/extractor_logs/";
	///Singleton
	private static ConcentraLogger logger = null;
	
	private boolean isDebugEnabled = false;

	private ConcentraLogger() {

	}

	public static Logger getLog4JLoggerWithDateTime(Class callerClass,
			String logFileName) {
		
		SimpleDateFormat dateFmt = new SimpleDateFormat ("yyyyMMdd_HHmmss");

		String dateStr = dateFmt.format(new Date());
		
		// The pattern yyyyMMdd_HHmmss gives a new name each second, so run becomes run-<stamp>
		// before .log is added.
		return getLog4JLogger(callerClass, logFileName+"-"+dateStr);

	}

	public static Logger getLog4JLogger(Class callerClass, String logFileName) {
		Logger logger = Logger.getLogger(callerClass);
		String loggerName = "";
		// The appender name is the part after the last slash, so dir/run gives run; a name with no
		// slash leaves it empty.
		if(logFileName.indexOf("/") > -1){
			
			loggerName = logFileName.substring(logFileName.lastIndexOf("/")+1);
		}		
		logFileName = logFileName + ".log";
		
		File logFile = new File(logFileName);

		File parentFile = logFile.getParentFile();
		if (parentFile != null && !parentFile.exists()) {
			parentFile.mkdirs();
		}

		System.out.println("Log File Path :" + logFile.getAbsolutePath());
		DailyRollingFileAppender fAppend = null;
				
		// Every appender on this class's logger is removed first, so repeated calls send output
		// only to the newest file.
		logger.removeAllAppenders();
	
		if (logger.getAppender(loggerName) == null) {		

			PatternLayout layout = new PatternLayout("%d{dd MMM yyyy HH:mm:ss} %5p [%F(%M : %L)]-%m%n");		

			try {
				// The pattern '.'yyyy-MM-dd rolls the file each day, renaming the old file with a
				// dot and the day appended.
				fAppend = new DailyRollingFileAppender(layout, logFileName,
						"'.'yyyy-MM-dd");
				fAppend.setName(loggerName);				

				fAppend.setThreshold(Priority.DEBUG);
			} catch (IOException ex) {
				// ignored
			}
			logger.addAppender(fAppend);
			logger.setLevel(Level.DEBUG);
		} else {
			
			fAppend = (DailyRollingFileAppender) logger.getAppender(loggerName);			
		   if(!fAppend.getFile().equals(logFileName))
		   {
			   fAppend.setFile(logFileName);
			   logger.removeAppender(loggerName);
			   logger.addAppender(fAppend);
		   }
		}

		return logger;

	}

	public boolean isDebugEnabled() {
		return isDebugEnabled;
	}

	public void setDebugEnabled(boolean isDebugEnabled) {
		this.isDebugEnabled = isDebugEnabled;
	}

	public void info(String msg) {
		log("INFO", msg, getCallerString());
	}

	public void error(String msg) {
		log("ERROR", msg, getCallerString());
	}

	public void fatal(String msg) {
		log("FATAL", msg, getCallerString());
	}

	public void debug(String msg) {

		// Debug lines are dropped unless setDebugEnabled(true) was called on this shared instance.
		if (isDebugEnabled) {
			log("DEBUG", msg, getCallerString());
		}
	}

	private void log(String level, String msg, String callerStr) {

		String time = DateFormat.getDateTimeInstance().format(new Date());
		String loggerMsg = time + " " + level + " [ " + callerStr + " ] - "
				+ msg;

		// INFO goes to standard output; ERROR, FATAL and DEBUG go to standard error.
		if (level.equals("INFO")) {

			System.out.println(loggerMsg);
		} else {
			System.err.println(loggerMsg);
		}
	}

	String getCallerString() {

		try {
			// The exception is thrown only to read the stack: frame 0 is this method, frame 1 is
			// info, error, fatal or debug, and frame 2 is the code that called them, whose class,
			// method, file and line are returned. Calling this from any other depth reports the
			// wrong frame.
			throw new Exception("Who wants to log?");
		} catch (Exception e) {
			StackTraceElement[] stackTrace = e.getStackTrace();
			String className = stackTrace[2].getClassName();
			String fileName = stackTrace[2].getFileName();
			String methodName = stackTrace[2].getMethodName();
			int lineNumber = stackTrace[2].getLineNumber();
			return className + "." + methodName + "(" + fileName + ":"
					+ lineNumber + ")";
		}
		
	}

	public static ConcentraLogger getLogger() {
		// Created on the first call and then shared by every later caller.
		if (logger == null) {
			logger = new ConcentraLogger();
		}
		return logger;
	}
	
	public static Logger getJobsLogger(Class loggerCls, String logFileName) {
		
		return getLog4JLoggerWithDateTime(loggerCls, JOBS_LOGS_PATH+logFileName);
				
	}
	
	public static Logger getJobsLogger(Class loggerCls, String jobName, String logFileName) {
		
		// jobName becomes a subdirectory, so the files land in JOBS_LOGS_PATH/jobName/.
		return getLog4JLoggerWithDateTime(loggerCls, JOBS_LOGS_PATH+jobName+"/"+logFileName);
				
	}
	
	public static Logger getTidalLogger(Class loggerCls, String logFileName) {
		
		return getLog4JLoggerWithDateTime(loggerCls, TIDAL_LOGS_PATH+logFileName);				
	}	
	
	public static Logger getTidalLogger(Class loggerCls, String jobName,
			String logFileName) {
		return getLog4JLoggerWithDateTime(loggerCls, TIDAL_LOGS_PATH+jobName+"/"+logFileName);			
	}


	

}
