package com.hp.cks.concentra.core.metadataMgmt;

import com.hp.cks.concentra.core.session.ConcentraSession;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * What the Metadata Admin tool shares while it runs: its session and the
 * parameters of its command line.
 *
 * Command line:
 * <pre>
 *   -docbase name -user name [-password pwd]
 *   [-action Validate|Repair] [-translations file] [-finalize] [-debug]
 *   [-update objectName[,objectName...]]
 * </pre>
 */
public class Globals
{
	public static final String VALIDATE = "Validate";
	public static final String REPAIR = "Repair";

	private static final String USAGE = "Usage: MetadataAdmin -docbase <docbase> -user <user> [-password <password>]"
			+ " [-action Validate|Repair] [-translations <file>] [-finalize] [-debug]"
			+ " [-update <objectName>[,<objectName>...]]";

	/** the session of the tool, null until logged in */
	public ConcentraSession session = null;

	/** the parameters of the command line */
	public Params params = new Params();

	public static class Params
	{
		public String docbaseName = "";
		public String userName = "";
		public String passWd = "";
		/** VALIDATE, REPAIR or "" for none; always one of these literals */
		public String action = "";
		/** the translations file to load, "" for none */
		public String translationsFileName = "";
		/** promote the documents created or repaired to FINAL */
		public boolean finalize = false;
		/** only handle two values of each CVL list */
		public boolean debug = false;
		/** object names of the documents to log as updated when repaired, even if unchanged */
		public Set updateDocsSet = new HashSet();
	}

	/**
	 * Reads the parameters from the command line.
	 * @throws IllegalArgumentException if an argument is unknown, misses its value,
	 *         or the docbase or user is missing
	 */
	public void InitFromCmdLine(String[] args)
	{
		// A fresh Params on each call, so an earlier parse leaves nothing behind.
		params = new Params();
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];
			// These flags take no value. They are checked first so the next argument is not
			// consumed as their value.
			if (arg.equalsIgnoreCase("-finalize"))
			{
				params.finalize = true;
			}
			else if (arg.equalsIgnoreCase("-debug"))
			{
				params.debug = true;
			}
			else if (i + 1 < args.length)
			{
				// The next argument is always taken as the value, even if it starts with "-". For
				// example, "-user -debug" sets the user to "-debug".
				String value = args[++i];
				if (arg.equalsIgnoreCase("-docbase"))
				{
					params.docbaseName = value;
				}
				else if (arg.equalsIgnoreCase("-user"))
				{
					params.userName = value;
				}
				else if (arg.equalsIgnoreCase("-password"))
				{
					params.passWd = value;
				}
				else if (arg.equalsIgnoreCase("-action"))
				{
					params.action = parseAction(value);
				}
				else if (arg.equalsIgnoreCase("-translations"))
				{
					params.translationsFileName = value;
				}
				else if (arg.equalsIgnoreCase("-update"))
				{
					// StringTokenizer skips empty tokens, so "a,,b" gives a and b. Spaces around
					// names are trimmed.
					StringTokenizer st = new StringTokenizer(value, ",");
					while (st.hasMoreTokens())
					{
						params.updateDocsSet.add(st.nextToken().trim());
					}
				}
				else
				{
					throw new IllegalArgumentException("Unknown argument " + arg + ". " + USAGE);
				}
			}
			else
			{
				throw new IllegalArgumentException("Unknown argument or missing value: " + arg + ". " + USAGE);
			}
		}
		// The password is optional and stays "" when not given.
		if (params.docbaseName.length() == 0 || params.userName.length() == 0)
		{
			throw new IllegalArgumentException("The docbase and the user are required. " + USAGE);
		}
	}

	/**
	 * @return the action literal (compared with == by the tool)
	 */
	private String parseAction(String value)
	{
		// Case is ignored: "repair" gives the REPAIR constant itself, not the argument string.
		if (value.equalsIgnoreCase(VALIDATE))
		{
			return VALIDATE;
		}
		if (value.equalsIgnoreCase(REPAIR))
		{
			return REPAIR;
		}
		throw new IllegalArgumentException("Unknown action " + value + ". " + USAGE);
	}
}
