/*
 * Manages repository users and groups through DQL and object calls, and splits brace-delimited
 * task exit sections apart. Group membership changes run DQL "alter group" statements on an admin
 * session taken from ConcentraSessionManager and released in a finally block. Lookups and EventLog
 * audit entries use the caller's ConcentraSession. The add, remove and activate operations on name
 * arrays split their input into batches, each joined into one list in a single statement. Each
 * name placed in a DQL literal goes through escapeDqlLiteral. Activation and deactivation change
 * user_state on c_user objects and then call GeneralValidator.rePopulateCMGLists. The
 * exit-condition helpers share one regular expression, so conditions and failure messages are
 * paired by position.
 */
package com.hp.cks.concentra.core.admin;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraAdminSession;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static helpers; each takes the session to act with as its first argument.
 */
public class AdminUtils {

	/**
	 * Adds the specified user to the specified group in
	 * the specified docbase.
	 */
	public static void addMemberToGroup(ConcentraSession cSession, String cmgId,
                String groupName, String userName)
					throws DfException, DmRepositoryException{
                // Declared outside the try so the finally block can close the collection and
                // return the admin session.
                ConcentraAdminSession adminSession = null;
                IDfCollection results = null;
		try{
                   // The alter statement runs under the admin session rather than the caller's
                   // session, and that session is released in the finally block once the statement
                   // has run.
                   adminSession = ConcentraSessionManager.getAdminSession(cSession);
                   // Both names are quoted with their single quotes doubled, so a name such as
                   // it's becomes 'it''s' inside the statement.
                   String dql = "alter group '" + escapeDqlLiteral(groupName) + "' add '"
                        + escapeDqlLiteral(userName) + "'";
		   SessionLog.log(dql, 2, cSession, "AdminUtils");
                   results = DocbaseUtils.executeQuery(
                        adminSession, dql, 3, "Add the user to the group");
		
		} catch (Exception e){
		   // Any failure in getting the session, logging or running the statement is rethrown as
		   // DmRepositoryException carrying only the original message.
		   throw new DmRepositoryException(e.getMessage());
		} finally {
                   DocbaseUtils.closeCollection(results);
                   adminSession.release();
		}
                // Runs after the admin session has been released and outside the try, so a
                // DfException here reaches the caller unwrapped; the lookup uses the caller's
                // session.
                IDfPersistentObject objGroup = DocbaseUtils.getObjectByQualification(
                cSession, "dm_group where group_name=\'" + escapeDqlLiteral(groupName) + "\'", "To get gr" +
						"oup object details for group_name = " + groupName);

		IDfGroup group = (IDfGroup)objGroup;
                // The audit entry records the group's object id and name under the given cmgId
                // with event code GRPUSRADD.
                EventLog.insert(cSession, cmgId, group.getObjectId().getId(), groupName, "", "GRPUSRADD",
                    "User " + userName + " added to the group " + groupName, "", "");
	}

	/**
	 * Adds the specified users to the specified group in
	 * the specified docbase.
	 */
	public static void addMembersToGroup(ConcentraSession cSession, String cmgId,
                String groupName, String[] groupMembers, String eventUserName)
					throws DfException, DmRepositoryException {
		// Shared across batches; each batch closes it in its own finally, and the outer finally
		// closes it again.
		IDfCollection results = null;
                ConcentraAdminSession adminSession = null;
		try {
                	adminSession = ConcentraSessionManager.getAdminSession(cSession);
			SessionLog.log("addMembersToGroup  groupName: " + groupName, 2, cSession, "AdminUtils");
			// Lowercasing here means the alter statements and the later group lookup both use the
			// lowercase name.
			groupName = groupName.toLowerCase();

			if (eventUserName.trim().equals("")){
				eventUserName = cSession.getLoginUserName();
			}
			// With a null member array, no statement runs and no event is written.
			if ((groupName != null) && (groupMembers != null)) {


				String userNameList = "";
				int i = 0;
	        
				// Each pass builds one add list; i carries over between passes, so each entry is
				// read exactly once.
				do {
					userNameList = "";

					/**
					* Names are added in batches of up to 199.
					*/
					int j = 1;
                        
					// j starts at 1 and stops before 200, so a batch examines at most 199 entries;
					// 450 names give batches of 199, 199 and 52.
					while ((j < 200) && (i < groupMembers.length)) {
						// Blank names and the group's own name, compared case-insensitively, are
						// left out but still use up a slot in the batch.
						if ((!groupMembers[i].trim().equals(""))
							&& !groupMembers[i].equalsIgnoreCase(groupName)) {
							if (userNameList.equals("")) {
								userNameList = "'" + escapeDqlLiteral(groupMembers[i]) + "'";
							} else {
								userNameList = userNameList + " , '" + escapeDqlLiteral(groupMembers[i]) + "'";
							}
						}
                            
						i++;
						j++;
					}
	                
					// A batch whose entries were all left out produces no statement.
					if (!userNameList.equals("")) {
						try {
                                                        String dql = "alter group '" + escapeDqlLiteral(groupName) + "' add "
								+ userNameList;
							SessionLog.log(dql, 2, cSession, "AdminUtils");
                                                        results = DocbaseUtils.executeQuery(
                                                                adminSession, dql, 3, "Add users to group if any");
						} catch (Exception e) {
							// The failure text is logged through SessionLog, and the returned text
							// becomes the exception message; the outer catch then rewraps this
							// exception using its message.
							throw new DmRepositoryException(SessionLog.log("Failed to add users to "
								+ groupName + " error: " + e.getMessage(), -2, cSession, "AdminUtils"));
						} finally {
							DocbaseUtils.closeCollection(results);
						}
					}
				} while (i < groupMembers.length);
                        
				// The group is read once, after all batches, to get its object id for the audit
				// entries.
				IDfPersistentObject objGroup = DocbaseUtils.getObjectByQualification(
					cSession, "dm_group where group_name = " + "'" + escapeDqlLiteral(groupName) + "'"
					, "To get group object details for group_name = " + groupName);
				IDfGroup idfGroup = (IDfGroup)objGroup;

				// One GRPUSRADD event is written per array entry, including entries that were left
				// out of the batches.
				for (int j = 0; j < groupMembers.length; j++) {
					EventLog.insert(cSession, cmgId, idfGroup.getObjectId().getId(), idfGroup.getString("group_name"), "", "GRPUSRADD", "User " +
							groupMembers[j] + " added to the group "+ idfGroup.getGroupName(), "", "");
				}
			}
		}catch (Exception e) {
			throw new DmRepositoryException(e.getMessage());
		} finally {
			DocbaseUtils.closeCollection(results); 
                        adminSession.release();
		}
	}
	
	/**
	 * Reset the user state to enable the newly added users  to get inside docbase
	 * This method reads the array of users and resets
	 * the user state to 0  .    
	 * @throws DmRepositoryException
	 */

	
	public static void activateUsers(ConcentraSession cSession, String[] userNames)
		throws DfException, DmRepositoryException
	{
		// One collection holds the audit query and one the update; the finally block closes both.
		IDfCollection results = null;
		IDfCollection resultsEventLog = null;
		ConcentraAdminSession adminSession = null;

		// If there is no input list, there is no point in continuing
		if(userNames.length<1){    
			// An empty array returns before any admin session is taken.
			return;
		}

		try {

			adminSession = ConcentraSessionManager.getAdminSession(cSession);

			int i = 0;
			String groupList = "";
		
			// Each pass starts a new IN list with the next name; unlike the group methods, no
			// entry is filtered out, so the list is never empty.
			do{
				// first user
				groupList = "\'" + escapeDqlLiteral(userNames[i]) + "\'";
				i++;
		        
				/*
				 * Names are processed in batches of up to 200.
				*/
				int j = 1;
				// The first name plus up to 199 more make batches of at most 200; 450 names give
				// 200, 200 and 50.
				while ((j < 200) && (i < userNames.length)) {
					groupList = groupList + ", '" + escapeDqlLiteral(userNames[i]) + "'";
					i++;
					j++;
				}
                
				// Get the user names being activated for the audit trail
				SessionLog.log("activateUsers enable new user", 2, cSession, "AdminUtils");
				String dqlEventLog = null;
				// Selected before the update, so only users still at user_state 1 get an
				// activation event; after the update they no longer match.
				dqlEventLog = "select * from c_user  where user_state=1 AND user_name IN (" + groupList + ")";
				resultsEventLog = DocbaseUtils.executeQuery(
					cSession, dqlEventLog, 0, "Get newly activated user names");
				while(resultsEventLog.next()){
					String uName = resultsEventLog.getString("user_name"); 
					String uID = resultsEventLog.getString("r_object_id"); 
					// The user's object id is passed in both id positions of the audit entry.
					EventLog.insert(cSession, uID, uID, uName, "", "USRACTIVE",
							"User account activated", "", "");
				}
                
				//Set user_state = 0 for new user
				String dql = null;
				// Only users currently at state 1 are changed; names already at 0, or names with
				// no c_user object, are left as they are.
				dql = "update c_user objects set user_state=0 where user_state=1 AND user_name IN (" + groupList + ")";
				results = DocbaseUtils.executeQuery(
					adminSession, dql, 3, "Activate new user");
                
			}while (i < userNames.length);

			// Runs once after all batches so the lists reflect the new user states.
			GeneralValidator.rePopulateCMGLists(cSession);
		} catch (Exception e) {
			// Any failure, including one partway through the batches, is logged through SessionLog
			// and rethrown with the logged text.
			throw new DmRepositoryException(
				SessionLog.log("Failed to reset user state to enable new users : " +
					e.getMessage(), -2, cSession, "AdminUtils"));

		} finally {
			DocbaseUtils.closeCollection(resultsEventLog);
			DocbaseUtils.closeCollection(results);
			adminSession.release();
		}
	}
	
	/**
	 * Reset the user state to force users to go out of the docbase
	 * This method reads the array of users and resets
	 * the user state to 1.    
	 * @throws DfException
	 * @throws DmRepositoryException
	 */

	public static void deactivateUsers(ConcentraSession cSession, String[] userNames)
		throws DfException, DmRepositoryException
	{
		IDfCollection results = null;
		// Recomputed for each user from whether any group lists the name.
		boolean deActivate = false;
		IDfCollection deActivationResults = null;
		ConcentraAdminSession adminSession = null;
		String userId = "";
		// Only null is checked here; an empty array still takes an admin session and repopulates
		// the lists.
		if(userNames==null){
			return;
		}

		try {
                   adminSession = ConcentraSessionManager.getAdminSession(cSession);
			// Users are handled one at a time, each with its own membership query, update, lookup
			// and audit entry; names containing _group after the first character are skipped,
			// while one starting with _group is processed.
			for (int i = 0; i < userNames.length; i++) {
	            //Don't do the following if we are changing group permissions
				if (userNames[i].indexOf("_group")>=1) {
					// skip
				} else {

					String dql = null;
					// ANY tests the repeating users_names attribute, so a row comes back for each
					// group that lists the user directly.
					dql = "select group_name from dm_group where ANY users_names IN "
						+ "('" + escapeDqlLiteral(userNames[i]) + "')";

					// The previous iteration's collection is closed before results is reassigned.
					DocbaseUtils.closeCollection(results);
					results = DocbaseUtils.executeQuery(
						cSession, dql, 3, "Check if " + userNames[i]
						+ " belongs to any member_group of any CMG ");
	
					// No row means no group lists the user, and only then is the account set to
					// state 1.
					if (!results.next()) {
						deActivate = true;
					} else {
						deActivate = false;
					}
	
					if (deActivate) {
	                    
						// Sets the state for that name whatever its current state is.
						String deActivationDql = "update c_user  object set user_state  = 1"
							+ " where user_name " + "='" + escapeDqlLiteral(userNames[i]) + "'";

						deActivationResults = DocbaseUtils.executeQuery(
							adminSession, deActivationDql, 3,
							"Deactivate User account for " + userNames[i]);
	                    
	                    // Audit trail entry for the deactivation
						IDfPersistentObject userObj = DocbaseUtils.getObjectByQualification(
							cSession, "c_user where user_name ='" + escapeDqlLiteral(userNames[i]) + "'", 
							"Find the object ID for the user " + userNames[i]);
						// The object id read from the user object serves as both ids of the
						// USRINACTIVE event.
						userId = userObj.getString("r_object_id");
						//Insert the event into the event table
						EventLog.insert(	cSession, userId, userId,
							userNames[i] , "", "USRINACTIVE", 
							"User made inactive", "Reason: Does not belong to any member_group"
							, "");
	                    
	                    
						deActivationResults.close();
					}
				}
			}

			// Called after the loop even when no user was deactivated.
			GeneralValidator.rePopulateCMGLists(cSession);
		} catch (Exception e) {
			throw new DmRepositoryException(
				SessionLog.log("Failed to reset user state to enable new users : " + 
					e.getMessage(), -2, cSession, "AdminUtils"));

		} finally {
			DocbaseUtils.closeCollection(deActivationResults);
			DocbaseUtils.closeCollection(results);
			adminSession.release();
		}
	}


	/**
	 * Removes all of the members from the specified group in
	 * the specified docbase.
	 */

	public static String[] removeAllMembersFromGroup(ConcentraSession cSession, String cmgId,
            String groupName, String userName)
     throws DmRepositoryException, DfException
	{

		// A blank name falls back to the session's login name before delegating, and the member
		// list is read from the group itself.
		if (userName.trim().equals("")){
			userName = cSession.getLoginUserName();
		}
		// No event logging needed here since removeMembersFromGroup logs events
		return removeMembersFromGroup(cSession, cmgId, groupName,
                    getGroupMembers(cSession, groupName), userName);
	}

	/**
	 * Removes all of the specified members from the specified group 
	 * in the specified docbase.
	 */

	public static String[] removeMembersFromGroup(ConcentraSession cSession, String cmgId,
            String groupName, String[] groupMembers, String eventUserName)
     throws DmRepositoryException, DfException
	{
		// Closed in each batch's finally block.
		IDfCollection results = null;
                ConcentraAdminSession adminSession = null;
		IDfPersistentObject objGroup = null;
		String userNameList = "";

		if (eventUserName.trim().equals("")){
			eventUserName = cSession.getLoginUserName();
		}

		SessionLog.log("removeMembersFromGroup  groupName: " + groupName, 2, cSession, "AdminUtils");

		// With a null array or group name, nothing is dropped, no admin session is taken and null
		// is returned.
		if ((groupMembers != null) && (groupName != null)) {
			try {
				try{
                                   adminSession = ConcentraSessionManager.getAdminSession(cSession);

					// if the groupName is in the groupMembers, should it be
					// removed first?

					int i = 0;
	                
					// Batches match addMembersToGroup: at most 199 entries each, with blank ones
					// left out, but the group's own name is not filtered here.
					do{
						userNameList = "";
                        
						int j = 1;
						while ((j < 200) && (i < groupMembers.length)) {
		
							if (!groupMembers[i].trim().equals("")) {

								if (userNameList.equals("")) {
									userNameList = "'" + escapeDqlLiteral(groupMembers[i]) + "'";
								} else {
									userNameList = userNameList + " , '" + escapeDqlLiteral(groupMembers[i]) + "'";
								}
							}
							i++;
							j++;
						}

						if (!userNameList.equals("")) {
							try {
                                                           // Each batch becomes one alter group ... drop
                                                           // statement listing the batch's quoted names
                                                           // separated by commas.
                                                           String dql = "alter group '" + escapeDqlLiteral(groupName) + "' drop " 
								+ userNameList;
								SessionLog.log(dql, 2, cSession, "AdminUtils");
                                                           results = DocbaseUtils.executeQuery(
                                                                adminSession, dql, 3, "Drop users(" + userNameList + ") from group" +
										" (" + groupName + ")");
							} catch (Exception e) {
								throw new DmRepositoryException(
									SessionLog.log("removeAllUsersFromGroup: Failed to drop users in " + 
										groupName + " error: " + e.getMessage(), -2, cSession, "AdminUtils"));
							} finally {
								DocbaseUtils.closeCollection(results);
							}
						}
	                    
					}while (i < groupMembers.length);

					// Read after all batches for the object id used by the audit entries.
					objGroup = DocbaseUtils.getObjectByQualification(
						cSession, "dm_group where group_name = " + "'" + escapeDqlLiteral(groupName) + "'", 
						"To get group object details for group_name = " + groupName);

					IDfGroup idfGroup = (IDfGroup)objGroup;
					// One GRPUSRREM event is written per array entry, including blank ones.
					for (int j = 0; j < groupMembers.length; j++) {
						EventLog.insert(cSession, cmgId, idfGroup.getObjectId().getId(), idfGroup.getString("group_name"), "", "GRPUSRREM", 
								("User " + groupMembers[j] + " removed " +
										"from the group " + idfGroup.getGroupName()), "", "");
					}
				} catch (Exception e){
					// Any failure in the batches, the lookup or the events is logged through
					// SessionLog and rethrown; the outer finally releases the admin session.
					throw new DmRepositoryException(
						SessionLog.log("Failed to reset user state to enable new users : " + e.getMessage(), -2, cSession, "AdminUtils"));
				}
			} finally {
				// Return the admin session to the pool
                           adminSession.release();
			}
			// Returns the same array it was given, so callers of removeAllMembersFromGroup get the
			// names read from the group.
			return groupMembers;
		} else {
			return null;
		}
	}

	/**
	 *
	 * Removes the specified user from the specified group in
	 * the specified docbase.
	 */

	public static void removeMemberFromGroup(ConcentraSession cSession, String cmgId,
            String groupName, String userName)
     throws DfException, DmRepositoryException
	{
                ConcentraAdminSession adminSession = null;
                IDfCollection results = null;
		try {
                   adminSession = ConcentraSessionManager.getAdminSession(cSession);
                   String dql = "alter group '" + escapeDqlLiteral(groupName) + "' drop '"
                        + escapeDqlLiteral(userName) + "'";
		   SessionLog.log(dql, 2, cSession, "AdminUtils");
                   results = DocbaseUtils.executeQuery(adminSession, dql, 3, "Remove user(" + userName + ") from group(" + groupName + ")");
                   // Unlike addMemberToGroup, the lookup and audit entry run inside the try, so
                   // their failures are wrapped as well, and they run before the admin session is
                   // released.
                   IDfPersistentObject objGroup = DocbaseUtils.getObjectByQualification(
						cSession, "dm_group where group_name=\'" + escapeDqlLiteral(groupName) + "\'", "To get gr" +
						"oup object details for group_name = " + groupName);

                    IDfGroup group = (IDfGroup)objGroup;
					EventLog.insert(cSession, cmgId, group.getObjectId().getId(), groupName, "", "GRPUSRREM", "User " + userName + " " +
							"removed " +
							"from the group " + groupName, "", "");

		} catch (Exception e){
			throw new DmRepositoryException(
				SessionLog.log("removeAllUsersFromGroup: Failed to drop users in " + 
					groupName + " error: " + e.getMessage(), -2, cSession, "AdminUtils"));
		} finally {
                   DocbaseUtils.closeCollection(results);
                   adminSession.release();
		}
	}

	/**
	 * Get group members
	 */
	
	public static synchronized String[] getGroupMembers(ConcentraSession cSession, String groupName)
		throws DmRepositoryException, DfException
	{

		// Synchronized on the class, so concurrent calls run one at a time.
		SessionLog.log("in getGroupMembers(). groupName= " + groupName, 2, cSession, "AdminUtils");
		Vector userVector = new Vector();
		IDfCollection userCol = null;
		IDfCollection groupCol = null;
	
		// Checked before any query, so a missing group raises DmRepositoryException rather than
		// yielding no members.
		IDfGroup group = (IDfGroup)DocbaseUtils.getObjectByQualification(
			cSession, "dm_group where group_name = '" + escapeDqlLiteral(groupName) + "'", "Get IDfGroup object.");

		if (group == null){
			throw new DmRepositoryException("Group " + groupName + " does not exist.");
		}
		
		try {	
			
			// users_names is a repeating attribute, so the query yields one row per listed user,
			// ordered by name; null values are skipped below.
			String dql = "select users_names from dm_group where group_name = '" + escapeDqlLiteral(groupName) + "'"
				+ " order by users_names";

			userCol = DocbaseUtils.executeQuery(
				cSession, dql, 0, "Determine the users that are members of a user group");

			while (userCol.next()) {
				if (userCol.getString("users_names") != null)
					userVector.add(userCol.getString("users_names"));
			}
		
				
			// Group members are appended after user members, each part sorted on its own; users a
			// and c with group b give a, c, b.
			dql = "select groups_names from dm_group where group_name = '" + escapeDqlLiteral(groupName)
				+ "' order by groups_names";
	
			groupCol = DocbaseUtils.executeQuery(
				cSession, dql, 0, "Determine the groups that are members of a user group");
		
			while (groupCol.next()) {
				if (groupCol.getString("groups_names") != null)
					userVector.add(groupCol.getString("groups_names"));
			}
		}catch (DfException e){
			// Only a DfException from the two queries is converted here, because the group lookup
			// above runs outside the try.
			throw new DmRepositoryException(
				SessionLog.log("Failed to get group members for " + groupName + " msg: " + e.getMessage(), -2, cSession, "AdminUtils"));
		} finally {

			DocbaseUtils.closeCollection(userCol);
			DocbaseUtils.closeCollection(groupCol);
		}
		return StringOps.vectorToStringArray(userVector);		
	}


	/**
	 * Creates the specified User Group
	 */
    public static String createUserGroup(ConcentraSession cSession, String groupName, String address, String description, String cmgId)
        throws DfException, DmRepositoryException
    {
        ConcentraAdminSession adminSession = null;
        IDfGroup group = null;

        SessionLog.log("Create user group: " + groupName, 2, cSession, "AdminUtils");
        // The 32-character limit is checked before an admin session is taken, so a name that is
        // too long throws at once.
        if (groupName.length() > 32)
            throw new DmRepositoryException(SessionLog.log("Group name " + groupName + " exceeds 32 characters.", -2, cSession, "AdminUtils"));
        
        try {

            adminSession = ConcentraSessionManager.getAdminSession(cSession);
            group = (IDfGroup)adminSession.newObject("dm_group");
            group.setString("group_name", groupName);
            group.setString("group_address", address);
            group.setString("description", description);
            // The event and log entry follow the save, so a failed save leaves no GRPCREATED
            // entry.
            group.save();
                //Insert the event into the event table
            EventLog.insert(cSession, cmgId, group.getObjectId().getId(), group.getString("group_name"), "", "GRPCREATED", 
                        "New CMG user group " + group.getString("group_name") + " created", "", "");

            SessionLog.log("New user group: " + group.getString("group_name")
                + " was created.", 2, cSession, "AdminUtils");
            // Returns the name as given, not the value read back from the saved object.
            return groupName;
        }
        catch (Exception e) {
            throw new DmRepositoryException(SessionLog.log("Failed to create new user group named " + groupName + ". Err: " + e.getMessage(), -2, cSession, "AdminUtils"));
        } finally {
                // Return the admin session to the pool
            adminSession.release();
        }		
     }
	
	/**
	 * Static inner class for link between a DQL query and a message
	 */	
	public static class ExitConditionMessage{
		/**
		 * Holds the text of one key section: the condition, or the message when built with
		 * reverseKey.
		 */
		public String dql;
		/**
		 * Holds the text of the section paired with dql by position.
		 */
		public String message;
	}
	
	/**
	 * Validates that given half pairs have complimentary structure
	 * @param taskExitCondition
	 * @param taskExitFailMessage
	 * @return false if mismatched
	 */
	public static boolean validateMatchedExitConditionMessages(String taskExitCondition, String taskExitFailMessage){
		// Running both directions enforces equal section counts, because each pass fails when its
		// trailing string has fewer sections than its key string.
		try{
			buildMatchedExitConditionMessages(taskExitCondition, taskExitFailMessage, false);
			// With condition {a} and message {x}{y}, the first call succeeds and this one fails,
			// so the pair is rejected.
			buildMatchedExitConditionMessages(taskExitCondition, taskExitFailMessage, true);
			return true;
		}catch(Exception e){
			// Any exception, not only the mismatch, yields false.
			return false;
		}
	}
	
	/**
	 * Used for matching up complimentary parts of exit conditions and messages
	 * @param taskExitCondition
	 * @param taskExitFailMessage
	 * @param reverseKey use the messages as keys instead of the conditions
	 * @return the matched condition/message pairs
	 * @throws DfException
	 * @throws DmRepositoryException
	 */
	public static Vector buildMatchedExitConditionMessages(String taskExitCondition, String taskExitFailMessage, boolean reverseKey) throws DfException, DmRepositoryException{
		Vector v = new Vector();
		
		// Both strings are scanned with the same pattern, so sections are paired purely by order.
		Pattern p = Pattern.compile(getTaskExitRegEx());
		
		Matcher keyMatcher = null;
		Matcher trailingMatcher = null;
		
		// With reverseKey, the message sections drive the loop and land in the dql field, and the
		// condition sections land in message.
		if (reverseKey){
			keyMatcher = p.matcher(taskExitFailMessage);
			trailingMatcher = p.matcher(taskExitCondition);
		}else{
			keyMatcher = p.matcher(taskExitCondition);
			trailingMatcher = p.matcher(taskExitFailMessage);
		}
		//each key section needs a matching trailing section
		while(keyMatcher.find()){
			//have to get the next avail but if not, then fail
			if (!trailingMatcher.find()){
				// Thrown when the key string has more sections; extra trailing sections are
				// ignored.
				throw new DmRepositoryException("Task exit conditions and failure messages are not in matched pairs");
			}
			ExitConditionMessage ecm = new ExitConditionMessage();
			// Braces become spaces and trim removes them, so {select x} yields select x.
			ecm.dql = AdminUtils.removeTaskExitDelims(keyMatcher.group()).trim();
			ecm.message = AdminUtils.removeTaskExitDelims(trailingMatcher.group()).trim();
			v.add(ecm);
		}		
		return v;		
	}
	
	/**
	 * Get the task exit condition sections individually
	 * @param taskExitCondition
	 * @return the sections without their braces
	 */
	public static Vector getTaskExitFragments(String taskExitCondition){
	
		Vector v = new Vector();
		Pattern p = Pattern.compile(getTaskExitRegEx());
		Matcher m = p.matcher(taskExitCondition);
		// Text outside braces is ignored; {a} b {c} yields a and c.
		while(m.find()){
			v.add(AdminUtils.removeTaskExitDelims(m.group()).trim());
		}		
		return v;		
	}
		
	/**
	 * Pattern matching one brace-delimited section
	 * @return the regular expression
	 */
	private static String getTaskExitRegEx(){
		// Matches an opening brace, one or more characters that are not braces, and a closing
		// brace; {} is not matched, and in {a{b}} only {b} is.
		return "\\{([^{}]+)\\}";
	}
	
	/**
	 * Replace the braces with spaces
	 * @param in
	 * @return the string without braces
	 */
	public static String removeTaskExitDelims(String in){
		String out = in;
		// Braces are replaced with spaces rather than removed, so callers trim the result.
		out = StringOps.replace(out, "{", " ");
		out = StringOps.replace(out, "}", " ");		
		return out;
	}
	
	/**
	 * Determine if the string contains an opening or closing brace.
	 */
	public static boolean hasTaskExitDelims(String in){
		if (in==null){
			return false;
		}
		
		// True when either brace appears anywhere, so an unbalanced string such as a} counts.
		return (in!=null&&(in.indexOf("{")>-1||in.indexOf("}")>-1));
	}

	/**
	 * Doubles single quotes so the value can be placed inside a quoted DQL literal.
	 */
	private static String escapeDqlLiteral(String value){
		// Null passes through unchanged.
		if (value == null){
			return null;
		}
		// it's becomes it''s, which stays one literal when wrapped in single quotes.
		return StringOps.replace(value, "'", "''");
	}
}
