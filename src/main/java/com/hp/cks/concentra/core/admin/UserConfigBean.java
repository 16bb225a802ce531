/*
 * Wraps a repository c_user object together with its rows in the c_user_info and
 * user_surrogate_rel tables, so a user's profile can be read and edited. The two-argument
 * constructor looks up the user by name and loads its surrogate ids. createNewUser instead builds
 * and saves a fresh c_user object and then inserts its table rows. Most setters change attributes
 * on the held IDfUser in memory only, and nothing is written until save(). setUserInfoProperties
 * writes the password and surrogate tables at once through its own admin sessions. Values
 * concatenated into DQL pass through escapeDql.
 */
package com.hp.cks.concentra.core.admin;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.property.PropertiesLoader;
import com.hp.cks.concentra.core.session.ConcentraAdminSession;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.Notification;
import com.hp.cks.concentra.utils.StringOps;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class UserConfigBean {
	/**
	 * Backing repository object that almost every getter and setter reads or writes; it stays null
	 * when the named-user constructor finds no matching c_user.
	 */
	private IDfUser user;
	/**
	 * Holds the user's r_object_id as a string; save() passes it to EventLog as the event's object
	 * ids.
	 */
	private String objectId;
	private ConcentraSession cSession;
	private String userName;
	/**
	 * Surrogate user ids, either loaded from user_surrogate_rel by the constructor or supplied to
	 * createNewUser.
	 */
	private String[] surrogateUser;
	private Date edSyncDate;
	/**
	 * Set when the email address or the c_user_info password changes; save() then logs a
	 * property-update event and forces a user reload.
	 */
	private boolean profileUpdated;
	/**
	 * Set when setUserInfoProperties adds a password clause; save() reads it together with
	 * profileUpdated.
	 */
	boolean userTableUpdated = false;
	private static final String VALID_ED_STATUSES = "|ACTIVE|LEAVE OF ABSENCE|LEAVE WITH PAY|PENDING|";
	private static final String SYNCRONIZED = "OK";
	private static final DateFormat stdDtFmt = new SimpleDateFormat("dd-MMM-yyyy");

	public UserConfigBean() {
	}

	/**
	 * Constructor to set ConcentraSession parameters
	 */
	public UserConfigBean(ConcentraSession session) {
		// Leaves user null, so attribute accessors need a user set by another path before use.
		cSession = session;
	}
	
	/**
	 * 
	 * Constructor to set the parameters
	 * 
	 * @param cSession -
	 *            ConcentraSession Object - cannot be NULL
	 * @param userName -
	 *            String variable containing userName of person seeking
	 *            configuration information
	 * 
	 * @exception DmRepositoryException,DfException
	 *                if the user information cannot be read
	 */
	public UserConfigBean(ConcentraSession cSession, String userName) throws DmRepositoryException, DfException {
		this.cSession = cSession;
		this.userName = userName;
		Vector surrogate = new Vector();
		SessionLog.log("Trying to obtain session in UserProfileAction for SysAdmin", 2, cSession, getClass()
				.getName());
		try {
			// Only the first matching c_user is used; the name is escaped, so O'Neil becomes
			// O''Neil inside the quoted literal.
			user = (IDfUser) DocbaseUtils.getObjectByQualification(cSession, "c_user where user_name = '" + escapeDql(userName)
					+ "'", "Query to get an IDfUser object given a user_name");
			if (user != null) {
				user.fetch(null);
				// Kept as a string so save() can log events without reading the object again.
				objectId = user.getObjectId().toString();
				IDfCollection results = null;
				try {
					String dql = "select * from dm_dbo.user_surrogate_rel where userid = '" + escapeDql(userName) + "'";
					results = DocbaseUtils.executeQuery(cSession, dql, 0,
							"Get all the surrogateUsers of the user");
					// Collects one surrogate_id per row; with no rows the bean gets an empty array
					// rather than null.
					while (results.next()) {
						surrogate.add(results.getString("surrogate_id"));
					}
					setSurrogateUser(StringOps.vectorToStringArray(surrogate));
					results.close();
				} catch (Exception exp) {
					System.out.println(exp.getStackTrace().toString());
					// Any failure while reading the surrogate rows surfaces as this message, which
					// points to c_user_info although the query reads user_surrogate_rel.
					throw new DmRepositoryException(SessionLog.log("User information for " + userName
							+ " is corrupt - missing entry in c_user_info", -2, cSession, getClass().getName()));
				} finally {
					// Runs even after the explicit close, so the collection is released on the
					// failure path too.
					DocbaseUtils.closeCollection(results);
				}
			}
		} catch (Exception exp) {
			// Wraps every failure here, including the DmRepositoryException above, so callers see
			// only this message prefix plus the inner message.
			throw new DmRepositoryException("Error in UserConfigBean(): " + exp.getMessage());
		}
	}

	/**
	 * 
	 * @param adminSession -
	 *            ConcentraAdminSession Object
	 * @param userName -
	 *            String variable containing userName
	 * @param emailAddress -
	 *            String variable containing emailAddress
	 * @param password -
	 *            String variable containing password
	 * @param surrogateUser -
	 *            String array of surrogates
	 * @exception DmRepositoryException,DfException
	 */
	public void createNewUser(ConcentraAdminSession adminSession, String userName, String emailAddress, String password,
			String[] surrogateUser) throws DfException, DmRepositoryException {
		// The new object becomes this bean's user, so the setters below and any later calls on the
		// bean act on it.
		user = (IDfUser) adminSession.newObject("c_user");
		setUserName(userName);
		setSurrogateUser(surrogateUser);
		// Read before save(); the id is already assigned by newObject.
		objectId = user.getObjectId().toString();
		user.setUserAddress(emailAddress);
		// Default OS name, state and privileges for the new user
		user.setString("user_os_name", userName);
		user.setInt("user_state", 1);
		user.setInt("user_privileges", 4);

		// ACL name and domain come from configuration, so a missing property yields whatever
		// PropertiesLoader returns for it.
		user.setString("acl_name", PropertiesLoader.getProperty("NEW_USER_DEFAULT_ACL"));
		user.setString("acl_domain", PropertiesLoader.getProperty("WORLD_DELETEABLE_ACL_DOMAIN"));

		// The c_user object is persisted before the table rows, so a failure below leaves the
		// saved user without its c_user_info or surrogate rows.
		user.save();
		IDfCollection results = null;
		IDfCollection results1 = null;
		try {
			// The password is stored as the second column; the remaining columns get fixed
			// placeholder values.
			String dql = "insert into dm_dbo.c_user_info values ('" + escapeDql(userName) + "','" + escapeDql(password) + "',' ',' ','')";
			results = DocbaseUtils.executeQuery(adminSession, dql, 3, "Change user profile");

			// Inserts one user_surrogate_rel row per surrogate, in array order.
			for (int i = 0; i < surrogateUser.length; i++) {
				String dql1 = "insert into dm_dbo.user_surrogate_rel values ('" + escapeDql(userName) + "','" + escapeDql(surrogateUser[i]) + "')";
				// Closes the previous insert's collection before reusing the variable; the finally
				// block closes the last one.
				DocbaseUtils.closeCollection(results1);
				results1 = DocbaseUtils.executeQuery(adminSession, dql1, 3,
						"Change user profile");
			}
		} catch (Exception e) {
			throw new DmRepositoryException(SessionLog.log("Exception while inserting in c_user_info table.", -2, adminSession, getClass()
					.getName()));
		} finally {
			DocbaseUtils.closeCollection(results);
			DocbaseUtils.closeCollection(results1);
		}
		
		// Using user r_object_id as objectId for this event
		String userId = user.getObjectId().getId();		
		// The user's own id is passed as both object ids, and the email address read back from the
		// saved object goes into the event.
		EventLog.insert(adminSession, userId, userId , userName, "", "USRCREATED" , "New user account created", 
				getEmailAddress(), "");

	}

	public void setUserName(String userName) throws DfException {
		user.setString("user_name", userName);
	}

	public String getUserName() throws DfException {
		return user.getString("user_name");
	}

	public String getLastName() throws DfException {
		return user.getString("last_name");
	}

	public void setLastName(String lastName) throws DfException {
		user.setString("last_name", lastName);
	}

	public void setFirstName(String firstName) throws DfException {
		user.setString("first_name", firstName);
	}

	public String getFirstName() throws DfException {
		return user.getString("first_name");
	}

	public void setEmailAddress(String emailAddress) throws DfException {

		// Only a real change writes anything, so setting the same address leaves profileUpdated
		// false and keeps the directory data.
		if (!StringOps.compareStrings(getEmailAddress(), emailAddress)) {
			user.setString("user_address", emailAddress);
			profileUpdated = true;

			// Clear the enterprise directory data tied to the previous address
			user.setString("ed_sync_status", null);
			user.setString("ed_status", null);
			user.setString("telephone", null);
			user.setString("employee_type", null);
			user.setString("employee_id", null);
			user.setString("locationcode", null);
			user.setString("business_group", null);
			user.setString("business_unit", null);
			user.setString("mail_stop", null);
			user.setString("hp_post", null);
			user.setString("hp_floor", null);
			user.setString("building_name", null);
			user.setString("addr_street", null);
			user.setString("addr_city", null);
			user.setString("addr_state", null);
			user.setString("addr_postal_code", null);
			user.setString("addr_country_code", null);
		}
	}

	public String getEmailAddress() throws DfException {
		return user.getString("user_address");
	}

	public boolean getDisableEmailFlag() throws DfException {
		return user.getBoolean("disable_email_flag");
	}

	public void setDisableEmailFlag(boolean b) throws DfException {
		user.setBoolean("disable_email_flag", b);
	}

	public void setTimezone(String timezone) throws DfException {
		user.setString("timezone", timezone);
	}

	public String getTimezone() throws DfException {
		return user.getString("timezone");
	}

	public String[] getSurrogateUser() {
		return surrogateUser;
	}

	public void setSurrogateUser(String surrogateUser[]) {
		this.surrogateUser = surrogateUser;
	}

	public void setRememberProperties(boolean rememberProperties) throws DfException {
		user.setBoolean("remember_properties", rememberProperties);
	}

	public boolean getRememberProperties() throws DfException {
		return user.getBoolean("remember_properties");
	}

	/**
	 * @throws DfException
	 * @throws DmRepositoryException
	 */
	public void save() throws DfException, DmRepositoryException {
		
		// Profile edits made through this bean are always logged as self edits.
		if (profileUpdated) {
			// Using user r_object_id as objectId for this event
			EventLog.insert(cSession, objectId, objectId , userName, "", "USRPROPRTUPD" , "User properties updated", 
					"Self edited by user", "");
		}
		if (profileUpdated || userTableUpdated) {
			// Runs for password-only changes as well as address changes.
			Notification.forceUserReload();
		}
		// Flags are cleared before user.save(), so if that save throws, a second save() call
		// neither logs the event again nor forces another reload.
		profileUpdated = false;
		userTableUpdated = false;

		user.save();
	}

	public void setInboxNotifyFrequency(String inboxNotifyFrequency) throws DfException {
		user.setString("inbox_notify_frequency", inboxNotifyFrequency);
	}

	public String getInboxNotifyFrequency() throws DfException {
		return user.getString("inbox_notify_frequency");
	}

	public void setDefaultContentClass(String defaultContentClass) throws DfException {
		user.setString("default_content_class", defaultContentClass);
	}

	public String getDefaultContentClass() throws DfException {
		return user.getString("default_content_class");
	}

	/**
	 * Synchronized on this bean, so two threads never run the lookup on the same instance at once.
	 */
	public synchronized String getNiceDefaultContentClass() throws DmRepositoryException, DfException {
		String niceDefaultContentClass = "";
		// Look up the display name for the default_content_class
		String dql = "select content_class from dm_dbo.c_content_classes where object_type ='" + escapeDql(getDefaultContentClass())
				+ "'";
		IDfCollection results = DocbaseUtils.executeQuery(cSession, dql, 0,
				"Get the name of Content class for a given object_type");
		// Only the first row is used; with no matching row the method returns an empty string.
		if (results.next()) {
			niceDefaultContentClass = results.getString("content_class");
		}
		results.close();
		return niceDefaultContentClass;
	}

	public String getDocumentNotifyFrequency() throws DfException {
		return user.getString("document_notify_frequency");
	}

	public void setDocumentNotifyFrequency(String s) throws DfException {
		user.setString("document_notify_frequency", s);
	}

	public EnterpriseDirectoryInfo getEnterpriseDirectoryInfo() throws DfException {
		// An empty ed_sync_status means no directory data is attached, for example right after
		// setEmailAddress cleared it.
		if (getEdSyncStatus().equals("")) {
			return null;
		}
		EnterpriseDirectoryInfo edInfo = new EnterpriseDirectoryInfo();
		edInfo.setEdSynchStatus(user.getString("ed_sync_status"));
		edInfo.setFirstName(user.getString("first_name"));
		edInfo.setLastName(user.getString("last_name"));
		edInfo.setEmployeeId(user.getString("employee_id"));
		edInfo.setEmployeeType(user.getString("employee_type"));
		edInfo.setEdStatus(user.getString("ed_status"));
		edInfo.setUserAddress(user.getString("user_address"));
		edInfo.setTelephone(user.getString("telephone"));
		edInfo.setBusinessGroup(user.getString("business_group"));
		edInfo.setBusinessUnit(user.getString("business_unit"));
		edInfo.setLocationCode(user.getString("locationcode"));
		edInfo.setBuildingName(user.getString("building_name"));
		edInfo.setHpFloor(user.getString("hp_floor"));
		edInfo.setHpPost(user.getString("hp_post"));
		edInfo.setMailStop(user.getString("mail_stop"));
		edInfo.setAddrCity(user.getString("addr_city"));
		edInfo.setAddrStreet(user.getString("addr_street"));
		edInfo.setAddrState(user.getString("addr_state"));
		edInfo.setAddrPostalCode(user.getString("addr_postal_code"));
		edInfo.setAddrCountryCode(user.getString("addr_country_code"));
		// Converts the repository time attribute to a java.util.Date through its getDate().
		edInfo.setEdSynchDate(user.getTime("ed_sync_date").getDate());

		return edInfo;
	}

	public String getEdSyncStatus() throws DfException {
		return user.getString("ed_sync_status");
	}

	public String getEdStatus() throws DfException {
		return user.getString("ed_status");
	}
	
	public String[] getOtherLocationCodes() throws DfException {
		// Reads every value of the repeating pub_other_locationcodes attribute through
		// DocbaseUtils.
		return DocbaseUtils.getAllRepeatingStrings(user, "pub_other_locationcodes");
	}
	
	public void setOtherLocationCodes(String[] sa) throws DfException{
		// Replaces the repeating attribute's values in memory; the change is persisted by save().
		DocbaseUtils.setRepeatingString(user, "pub_other_locationcodes", sa);
	}	

	/**
	 * The surrogate rows are always rewritten: a non-empty array deletes and re-inserts them,
	 * while null or an empty array just deletes them all.
	 */
	public void setUserInfoProperties(String newPassword, String[] newSurrogateUser) throws DmRepositoryException {
		// Built up as a partial statement; it is only run when a password clause is appended
		// below.
		String dql = "update dm_dbo.c_user_info set ";
		// A null or empty password leaves the stored password untouched.
		if (newPassword != null && newPassword.length() > 0) {
			dql += " password = '" + escapeDql(newPassword) + "', ";
			userTableUpdated = true;
		}
		if (newSurrogateUser != null && newSurrogateUser.length > 0) {
			IDfCollection results = null;
			ConcentraAdminSession adminSession = null;
			// Deletion comes first so the inserts below replace the whole surrogate set instead of
			// adding to it.
			String dql1 = "delete from dm_dbo.user_surrogate_rel where userid = '" + escapeDql(userName) + "'";
			try {
				// Each block obtains its own admin session and releases it in finally, so none is
				// held between steps.
				adminSession = ConcentraSessionManager.getAdminSession(cSession);
				results = DocbaseUtils.executeQuery(adminSession, dql1, 0,
						"Deleting old surrogate information.");
				// One insert per new surrogate id.
				for (int i = 0; i < newSurrogateUser.length; i++) {
					String dql2 = "insert into dm_dbo.user_surrogate_rel values ('" + escapeDql(userName) + "','" + escapeDql(newSurrogateUser[i])
							+ "')";
					results = DocbaseUtils.executeQuery(adminSession, dql2, 0,
							"Update new surrogate information.");
				}
			}catch(Exception e){
				throw new DmRepositoryException(e.getMessage());
			} finally{
				DocbaseUtils.closeCollection(results);
				if (adminSession != null) {
					adminSession.release();
				}
			}
		} else {
			IDfCollection results = null;
			ConcentraAdminSession adminSession = null;
			String dql1 = "delete from dm_dbo.user_surrogate_rel where userid = '" + escapeDql(userName) + "'";
			try {
				adminSession = ConcentraSessionManager.getAdminSession(cSession);
				results = DocbaseUtils.executeQuery(adminSession, dql1, 0,
				"Deleting old surrogate information.");
			} finally {
				DocbaseUtils.closeCollection(results);
				if (adminSession != null) {
					adminSession.release();
				}
			}
		}
		// The password update runs after the surrogate tables are rewritten, so a failure here
		// leaves the new surrogates in place.
		if (userTableUpdated) {

			// Cuts at the comma that follows the password clause: "update ... set  password = 'x',
			// " becomes "update ... set  password = 'x'" before the where clause is added.
			dql = dql.substring(0, (dql.lastIndexOf(",")));
			dql += " where user_name = '" + escapeDql(userName) + "'";
			IDfCollection results = null;
			ConcentraAdminSession adminSession = null;
			try {
				adminSession = ConcentraSessionManager.getAdminSession(cSession);
				results = DocbaseUtils.executeQuery(adminSession, dql, 0,
						"Update user info properties.");
				// Makes the next save() log a property-update event for the password change.
				profileUpdated = true;
			} catch(Exception e){
				throw new DmRepositoryException(e.getMessage());
			} finally{
				DocbaseUtils.closeCollection(results);
				if (adminSession != null) {
					adminSession.release();
				}
			}
		}
	}
	
	public boolean getCanEditUserProfile(){
		// Returns true only when the bean's user is the logged-in user and the session is not a
		// surrogate session; a surrogate acting on that user gets false.
		if(userName.equals(cSession.getLoginUserName())){
			if((!(userName.equals(cSession.getLoginUserName()))) || (!(cSession.isSurrogateUserSession()))){
				return true;
			}
		}
		return false;
	}

	// Doubles single quotes so a value can be used inside a quoted DQL literal
	private static String escapeDql(String value) {
		// Doubles every single quote so the value stays inside a quoted DQL literal, for example
		// it's becomes it''s; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
