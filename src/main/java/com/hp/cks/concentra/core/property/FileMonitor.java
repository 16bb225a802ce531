package com.hp.cks.concentra.core.property;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches files for changes: every period the last modification time of each
 * registered file is checked, and its listener's fileChanged(path) is called
 * when it differs from the one seen before.
 * One instance per application (getInstance()); the checks run on a daemon timer thread.
 */
public class FileMonitor
{
	private static final FileMonitor instance = new FileMonitor();

	private Timer timer;
	/** listener + path -> the task that watches the file for the listener */
	private Map tasks;

	private FileMonitor()
	{
		// This is a daemon timer, so the watch thread does not keep the JVM running at exit.
		timer = new Timer(true);
		tasks = new HashMap();
	}

	public static FileMonitor getInstance()
	{
		return instance;
	}

	/**
	 * Watches a file for a listener; a listener already watching this file is
	 * watched again with the new period.
	 * @param listener called when the file changes
	 * @param fileName the path of the file
	 * @param period milliseconds between two checks; 0 or less: the file is not watched
	 * @throws FileNotFoundException if the file does not exist
	 */
	public synchronized void addFileChangeListener(FileChangeListener listener, String fileName, long period)
			throws FileNotFoundException
	{
		File file = new File(fileName);
		if (!file.exists())
		{
			throw new FileNotFoundException("File not found: " + fileName);
		}
		// Any task this listener already has for this path is cancelled first, so adding again
		// replaces the check instead of running two.
		removeFileChangeListener(listener, fileName);
		// This is tested after the removal, so a period of 0 or less just stops watching the file.
		if (period <= 0)
		{
			return;
		}
		// A new task is built on each add, because a TimerTask can be scheduled only once.
		FileMonitorTask task = new FileMonitorTask(listener, fileName, file);
		tasks.put(new TaskKey(listener, fileName), task);
		// The first check runs one period after registration and then once every period.
		timer.schedule(task, period, period);
	}

	/**
	 * Stops watching a file for a listener.
	 */
	private void removeFileChangeListener(FileChangeListener listener, String fileName)
	{
		FileMonitorTask task = (FileMonitorTask) tasks.remove(new TaskKey(listener, fileName));
		if (task != null)
		{
			task.cancel();
		}
	}

	/**
	 * The listener is matched by identity, not by equals. Two equal but distinct listeners each
	 * get their own task.
	 */
	private static class TaskKey
	{
		private final FileChangeListener listener;
		private final String fileName;

		TaskKey(FileChangeListener listener, String fileName)
		{
			this.listener = listener;
			this.fileName = fileName;
		}

		public boolean equals(Object o)
		{
			if (!(o instanceof TaskKey))
			{
				return false;
			}
			TaskKey other = (TaskKey) o;
			return listener == other.listener && fileName.equals(other.fileName);
		}

		public int hashCode()
		{
			return System.identityHashCode(listener) * 31 + fileName.hashCode();
		}
	}

	private static class FileMonitorTask extends TimerTask
	{
		private final FileChangeListener listener;
		private final String fileName;
		private final File file;
		private long lastModified;

		FileMonitorTask(FileChangeListener listener, String fileName, File file)
		{
			this.listener = listener;
			this.fileName = fileName;
			this.file = file;
			// The time at registration is the baseline, so changes made before it are never
			// reported.
			this.lastModified = file.lastModified();
		}

		public void run()
		{
			long modified = file.lastModified();
			// Any difference counts, including an older time or a deleted file (lastModified then
			// gives 0).
			if (modified != lastModified)
			{
				lastModified = modified;
				try
				{
					// This runs on the single timer thread. A slow listener delays every other
					// file's check.
					listener.fileChanged(fileName);
				}
				catch (RuntimeException e)
				{
					// keep watching: a failing listener must not stop the timer thread
					e.printStackTrace();
				}
			}
		}
	}
}
