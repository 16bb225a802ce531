package com.hp.cks.concentra.core.admin.ed;

import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Copies user details from the LDAP directory into the repository's c_user objects and reads them
 * back. Three arrays are matched by index: attrIDs[i] (LDAP attribute), UserDirectoryEntry
 * property i, and cUserFields[i] (repository field).
 */
public class EnterpriseDirectoryAgent {

	private static EnterpriseDirectoryAgent instance = null;
	private static DirContext ctx = null;
	private static Hashtable env = null;
	static final String HP_ENTERPRISE_DIRECTORY_URL = "ldap.directory.example";
	static final String HP_ENTERPRISE_DIRECTORY_PORT = "389";
	static final String HP_ENTERPRISE_DIRECTORY_ROOT = "o=directory.example";

	static final String SYNC_DATE_FIELD = "ed_sync_date";
	static final String SYNC_STATUS_FIELD = "ed_sync_status";

	static final String SYNCRONIZED 			= "OK";				//in sync
	static final String SYNC_OUTDATED 		= "OUTDATED";				//sych not recently
	static final String SYNC_UNDEFINED	 	= "UNDEFINED";				//not coupled

	/**
	 * A status is compared only after it is trimmed and upper-cased, so every entry here must be
	 * upper case.
	 */
	public static final String[] GOOD_ED_STATES = new String[]{"ACTIVE","LEAVE OF ABSENCE","LEAVE WITH PAY","PENDING"};

	private SimpleDateFormat sdf = new SimpleDateFormat ("MM/dd/yyyy");

	/**
	 * List of keys for fetching values from ED
	 */
	private static String[] attrIDs =
					{"uid", "hpStatus", "sn","givenName", "telephoneNumber", "employeeType", "employeeNumber",
					 "hpLocationCode", "hpBusinessGroup", "hpBusinessUnit", "mailStop", "hpPost", "hpFloor", "buildingName",
					 "street", "l", "st", "postalCode", "c"};

	/**
	 * This holds the same array object that UserDirectoryEntry returns, captured once when the
	 * class loads.
	 */
	private static String[] propertyNames = UserDirectoryEntry.getPropertyNames();

	/**
	 * Index i must name the repository field for property i and LDAP attribute i. Reorder all
	 * three arrays together, or values land in the wrong fields.
	 */
	String[] cUserFields =
					{"user_address", "ed_status", "last_name", "first_name", "telephone", "employee_type", "employee_id",
					 "locationcode", "business_group", "business_unit", "mail_stop", "hp_post", "hp_floor",
					 "building_name", "addr_street", "addr_city", "addr_state", "addr_postal_code", "addr_country_code"};


	public EnterpriseDirectoryAgent() {
	}

	public static EnterpriseDirectoryAgent getInstance() {
		if (instance == null) {
			instance = new EnterpriseDirectoryAgent();
		}

		return instance;
	}

	/**
	 * Retrieves the user's details from the ED and saves them to Concentra.
	 * @param uid		LDAP User ID
	 * @param cSession  Concentra Resource Session
	 * @return The UserDirectoryEntry retrieved from the ED.
	 * @throws Exception There was an error creating the user object in the repository or retrieving data from the Enterprise Directory.
	 */
	public UserDirectoryEntry createUserEntry(String uid, ConcentraSession cSession, String userName) throws Exception {

		UserDirectoryEntry userEntry = retrieveUserEntry(uid);


		saveUserEntry( userEntry, cSession, userName );

		return userEntry;
	}


	public UserDirectoryEntry retrieveUserEntry(String uid) throws Exception{

		return retrieveUserEntry( uid, attrIDs, propertyNames );
	}

	/**
	 * This method gets the user information from LDAP
	 */
	protected UserDirectoryEntry retrieveUserEntry(String uid, String[] attrIDs, String[] propertyNames) throws Exception {
		// The loop runs over propertyNames.length but indexes attrIDs with the same i, so a
		// caller's attrIDs must be at least as long as propertyNames.
		UserDirectoryEntry userEntry = null;
		if (! initContext()) {
			throw new Exception("Could not get LDAP Directory Context");
		}

		try {

			if (attrIDs == null) {
				throw new Exception("No attributes defined to fetch.");
			} else {

				String match = "uid=" + uid + ", ou=People";

				// An unknown uid raises NameNotFoundException here, which the catch below wraps
				// like any other failure.
				Attributes answer = ctx.getAttributes(match, attrIDs);

				if (answer != null) {
					userEntry = new UserDirectoryEntry();

					for (int i=0; i< propertyNames.length; i++) {
						Object val = null;

						if( answer.get(attrIDs[i])!= null ) {
							// Only the first value of a multi-valued attribute is kept. An
							// attribute that is missing leaves the property null.
							val = answer.get(attrIDs[i]).get();
						}
						BeanUtils.setProperty(userEntry, propertyNames[i], val);
						userEntry.setSynchDate( new Date() );
					}
				}
			}
		} catch (Exception e) {

			// Every failure is wrapped in a plain Exception, so callers cannot tell "not found"
			// from a connection error by type.
			throw new Exception("LDAP Lookup Failed on uid=" + uid, e);
		}

		return userEntry;
	}

	/**
	 * Indicate whether ED has this person and optionally they're in a good status.
	 * @param address				LDAP User ID
	 * @param andInGoodState		True, only consider the entry a hit if they're in one of the statuses GOOD_ED_STATES
	 * @return boolean indicating if user found [good state]
	 */
	public boolean hasUserEntry(String address, boolean andInGoodState) throws Exception {

		boolean gotUser = false;
		if (! initContext()) {
			throw new Exception("Could not get LDAP Directory Context");
		}
		Attributes answer = null;
		
		// Only NameNotFoundException becomes a false result. Other naming errors propagate to the
		// caller.
		try {
			String match = "uid=" + address + ", ou=People";
			String[] attrIDs = {"hpStatus"};
			answer = ctx.getAttributes(match, attrIDs);
			
			if (answer != null) {
				if( andInGoodState ) {
					
					Object statusObj = null;
					if( answer.get("hpStatus") != null ) {
						statusObj = answer.get("hpStatus").get();
					}
					
					if( statusObj != null ) {
						// The cast assumes hpStatus comes back as a String. A missing status
						// counts as not in a good state.
						String hpStatus = ((String) statusObj).trim().toUpperCase();
						for(int i=0;i < GOOD_ED_STATES.length; i++) {
							if( (GOOD_ED_STATES[i]).equals(hpStatus) ) {
								gotUser = true;
							}
						}		
					}
				} else {
					gotUser = true;
				}
			}
		} catch(NameNotFoundException nnfx) {

			//record that we didn't get the user.
			SessionLog.log("No match in ED for " + address, -1, null, this.getClass().getName());

		}

		return gotUser;
	}


	/**
	 * Saves the properties of a UserDirectoryEntry object to the Concentra repository.
	 * @param userEntry The UserDirectoryEntry object
	 * @param cSession The Concentra Resource Session
	 * @throws Exception	Any exception
	 */
	public void saveUserEntry(UserDirectoryEntry userEntry, ConcentraSession cSession, String userName) throws Exception{

		IDfUser user = null;

		// With a null uid nothing is saved, no event is logged and no error is raised.
		if( userEntry.getUid() != null ) {

			// The LDAP uid is matched against the repository's user_address field.
			user = getCUserObject(userEntry.getUid(), cSession);

			if( user== null) {

				throw new Exception("The user could not be retrieved by their email address. Perhaps the user is not a " +
										"Concentra user?");
			} else {

				String[] fields = cUserFields;
				String[] props = UserDirectoryEntry.getPropertyNames();
				for(int i=0;i<fields.length;i++) {
					String val = null;
					// A property that cannot be read or a field that cannot be set is skipped, and
					// the remaining fields are still copied.
					try {
						val = BeanUtils.getProperty(userEntry, props[i]);
						user.setString(fields[i], val);
					} catch (Exception ex) {
						continue;
					}
				}

				// The sync date and OK status are written even if some fields were skipped above.
				user.setString(SYNC_DATE_FIELD, sdf.format( new Date()));
				user.setString(SYNC_STATUS_FIELD,SYNCRONIZED);
				user.save();

				String uID=(user.getObjectId()).getId();
				EventLog.insert(cSession, uID, uID, userName, "", "USRPROPRTUPD", "User properties updated", "ED Info saved", "");
			}
		}


	}

	/**
	 * This method gets the user information from Concentra
	 */
	public UserDirectoryEntry getUserEntry(String userEmailAddress, ConcentraSession cSession) throws Exception {
		UserDirectoryEntry userEntry = null;

		// Null or empty input returns null rather than throwing.
		if (cSession == null || userEmailAddress == null || userEmailAddress.length() <= 0)
			return userEntry;

		
		IDfUser user = null;

		try {
			user = getCUserObject( userEmailAddress, cSession );
		} catch(DmRepositoryException dmrx) {
			throw new Exception("The specified user could not be found by email address in the repository.", dmrx);
		} catch(DfException dfx) {
			throw new Exception("The specified user could not be retrieved by email address in the repository.", dfx);
		}

		// A user with no employee_id is treated as having no directory data, and null is returned.
		if( user != null && user.getValue("employee_id") != null && user.getValue("employee_id").asString().length()>0 ) {
			userEntry = new UserDirectoryEntry();

			String[] fields = cUserFields;
			UserDirectoryEntry entry = userEntry;
			String[] props = UserDirectoryEntry.getPropertyNames();
			for(int i=0;i<fields.length;i++) {
				String val = null;

				try {
					val = user.getString(fields[i]);
					BeanUtils.setProperty(userEntry, props[i], val);
				} catch (Exception ex) {
					continue;
				}
			}
		}

		return userEntry;
	}

	/**
	 * This method gets the users' information from LDAP based on their LDAP uids.
	 */
	public Collection getUserEntries(Collection userUids) throws Exception {

		// toArray with a String[] fails with ArrayStoreException if the collection holds anything
		// other than Strings.
		String[] uids = (String[]) (((String[]) userUids.toArray(new String[]{})));

		return getUserEntries(uids);
	}






	/**
	 * This method gets the users' information from LDAP based on their LDAP uids.
	 */
	public Collection getUserEntries(String[] userUids) throws Exception {

		// For uids {"ab", "c*d"} the filter becomes "(|(uid=ab)(uid=c\2ad))".
		String criteria = "";

		for(int i=0;i<userUids.length;i++) {

			criteria += "(uid=" + escapeFilterValue(userUids[i]) + ")";
		}

		// An empty array yields "(|)".
		criteria = "(|" + criteria + ")";

		System.out.println("LDAP search:"+ criteria);

		return getUserEntries( criteria );
	}

	public Collection getUserEntries(String criteria) throws Exception {

		Collection userEntries = new ArrayList();

		// Unlike the single-user lookups, failing to get a context returns an empty collection
		// instead of throwing.
		if (initContext()) {

			SearchControls ctls = new SearchControls();

			ctls.setReturningAttributes(attrIDs);

			String searchString = criteria;

			// The base is relative to the root in the provider URL.
			NamingEnumeration answer = ctx.search("ou=People", searchString, ctls);

			int count=0;

			while( answer.hasMore()) {

				SearchResult attr = (SearchResult) answer.next();

				userEntries.add( populateUserDirectoryEntry(attr.getAttributes()) );
			}
		}

		return userEntries;
	}


	private UserDirectoryEntry populateUserDirectoryEntry(Attributes answer) throws Exception {

		UserDirectoryEntry userEntry = new UserDirectoryEntry();

		for (int i=0; i<propertyNames.length; i++) {

			Object val = null;

			if( answer.get(attrIDs[i])!= null ) {
				val = answer.get(attrIDs[i]).get();
			}

			BeanUtils.setProperty(userEntry, propertyNames[i], val);
			userEntry.setSynchDate( new Date() );
		}
		return userEntry;
	}


	/**
	 * Gets the c_user object from concentra based on their user_address.
	 * If there is no matching object, null is returned
	 */
	private IDfUser getCUserObject( String userEmailAddress, ConcentraSession session) throws DfException, DmRepositoryException {
		// The address sits inside a quoted DQL literal, so its quotes are doubled first.
		IDfUser user = (IDfUser)DocbaseUtils.getObjectByQualification(
					session,
					"c_user where user_address = '" + escapeDqlString(userEmailAddress) + "'",
					"Query to get an c_user object given the email address");

		if(user != null) {
			user.fetch(null);
		}

		return user;
	}

	/**
	 * Escapes the characters that have a special meaning in an LDAP search filter value.
	 */
	private static String escapeFilterValue(String value) {
		// Null passes through unchanged.
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				// For example, "(a*)" becomes "\28a\2a\29".
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Doubles single quotes so the value can be used inside a quoted DQL string literal.
	 */
	private static String escapeDqlString(String value) {
		// Null passes through unchanged. For example, O'Neil becomes O''Neil.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * This is synchronized so concurrent first calls build one shared context. A failed attempt
	 * leaves ctx null, so the next call tries again. Once built, the context is kept and never
	 * recreated.
	 */
	private static synchronized boolean initContext() {
		if( ctx == null ) {
			env = new Hashtable();

			env.put(Context.INITIAL_CONTEXT_FACTORY,
					   "com.sun.jndi.ldap.LdapCtxFactory");

			String url = PropertiesLoader.getProperty("ED_LDAP_URL");
			env.put(Context.PROVIDER_URL, url != null ? url :
						"ldap://" +
						HP_ENTERPRISE_DIRECTORY_URL + ":" +
						HP_ENTERPRISE_DIRECTORY_PORT + "/" +
						HP_ENTERPRISE_DIRECTORY_ROOT);

			try {

				ctx = new InitialDirContext(env);

			} catch (Exception e) {
				System.out.println(e);
			}
		}

		if (ctx == null) {
			return false;
		} else {
			return true;
		}
	}

}
