/*
 * Writes and changes user rows in COTA_USERS together with their group links
 * (COTA_USERS_GROUPS_LNK) and job-type privilege links (COTA_ENTITY_PRIVILEGES_LNK), all over a
 * Connection the caller supplies and that is never closed or committed here. The batch methods
 * walk a list of UserModel objects and queue one user statement per user plus one link insert per
 * group or job type. They run the user batch before the two link batches and record SUCCESS or
 * FAILED with a description on each model. Reference-based insert and update copy links from
 * another user through two lookup queries, which return only links the target user lacks. Removal
 * is soft: link rows and users get END_DATE set to sysdate instead of being deleted, and a deleted
 * user's name is suffixed so name lookups stop finding it.
 */
package com.vallator.cota.core.dao;

import com.vallator.cota.core.common.ErrorCodes;
import com.vallator.cota.core.model.UserModel;
import com.vallator.cota.core.util.COTAException;
import com.vallator.cota.core.util.LogUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class UsersDAO {
	
	/**
	 * Scratch list for the current user's group ids; the batch and revoke methods overwrite it for
	 * each user, so between calls it holds only what the last processed user left.
	 */
	ArrayList<Long> userGroupsIds;
	/**
	 * Same role as userGroupsIds, for the job-type ids that are written as privilege links.
	 */
	ArrayList<Long> userJobTypesIds;
	
	/*
	 * Insert valid users to the database by normal type 
	 */
	public void insertUsersByNoramlType(Connection connection, ArrayList<UserModel> users) throws COTAException{
		// The group and job-type ids come straight from the model, so they are written without
		// checking which links already exist. A null list makes the method do nothing; an empty
		// list still runs three empty batches.
		LogUtils.printLog("insert method of UsersDAO");
		PreparedStatement userStmnt = null;
		PreparedStatement groupStmnt = null;
		PreparedStatement jobTypeStmnt = null;
		Statement statement = null;

		if (users != null) {
			try {

				userStmnt = connection.prepareStatement(
						"INSERT INTO COTA_USERS (USER_ID,USER_NAME,NAME,MSISDN,EMAIL,CREATED_BY,CREATED_DATE) values (?,?,?,?,?,?,sysdate)");
				groupStmnt = connection.prepareStatement(
						"INSERT INTO COTA_USERS_GROUPS_LNK (USER_GROUP_ID,USER_ID,GROUP_ID,START_DATE) values( USER_GROUP_SEQ.nextval,?, ?,sysdate)");
				jobTypeStmnt = connection.prepareStatement(
						"INSERT INTO COTA_ENTITY_PRIVILEGES_LNK (ID,USER_ID,PRIVILEGE_ID,PRIVILEGE_TYPE_ID,START_DATE)values (ENTITY_PRIVILEGES_ID_SEQ.nextval,?,?,1,sysdate)");

				// A plain Statement is kept for the sequence query so that each user's id is known
				// before its row is queued.
				statement = connection.createStatement();

				for (UserModel user : users) {

					try {
						// Taking the id from USER_ID_SEQ up front lets the same value go into the
						// user row and every link row of that user in one pass; e.g. nextval 501
						// gives a COTA_USERS row with USER_ID 501 and one link row with USER_ID
						// 501 per listed group.
						ResultSet rs = statement.executeQuery("select USER_ID_SEQ.nextval from dual");
						userGroupsIds = user.getUserGroupsIds();
						userJobTypesIds = user.getUserJobTypesIds();
						if (rs.next()) {
							long userId = rs.getLong(1);
							if (rs != null) {
								rs.close();
							}
							LogUtils.printLog("Start insert User=" + user.getUserName());
							userStmnt.setLong(1, userId);
							// A null user name throws NullPointerException here, which the
							// per-user SQLException catch does not take, so the whole call ends in
							// the outer catch with a COTAException.
							userStmnt.setString(2, user.getUserName().trim());
							userStmnt.setString(3, user.getName());
							userStmnt.setString(4, user.getMsisdn());
							userStmnt.setString(5, user.getEmail());
							userStmnt.setLong(6, user.getCreatedBy());

							// Each addBatch snapshots the current parameters, so the one statement
							// reused for every group of every user queues separate rows.
							if (userGroupsIds != null && !userGroupsIds.isEmpty()) {
								for (Long groupid : userGroupsIds) {
									groupStmnt.setLong(1, userId);
									groupStmnt.setLong(2, groupid);
									LogUtils.printLog("Valid Group name with id=" + groupid);
									groupStmnt.addBatch();
								}
							}
							if (userJobTypesIds != null && !userJobTypesIds.isEmpty()) {
								for (Long JobTypeId : userJobTypesIds) {
									jobTypeStmnt.setLong(1, userId);
									jobTypeStmnt.setLong(2, JobTypeId);
									LogUtils.printLog("Valid Jop Type with id=" + JobTypeId);
									jobTypeStmnt.addBatch();
								}
							}
							userStmnt.addBatch();
							// The status is set when the row is queued, before executeBatch, so a
							// later batch failure still leaves SUCCESS on the models while the
							// method throws.
							user.setStatus("SUCCESS");
							// Keeps any earlier note from validation; a description "X" becomes
							// "SUCCESS but X".
							String description = (user.getDescription() == null) ? "SUCCESS"
									: "SUCCESS but " + user.getDescription();

							user.setDescription(description);
						}
					} catch (SQLException e) {
						LogUtils.printErrorLog("Error while inserting user : " + user.getMsisdn(), e);
						user.setStatus("FAILED");
						user.setDescription(e.getMessage());
					}
				}
				// User rows run first, so the link rows written by the next two batches come after
				// the users whose USER_ID they carry; any batch error leaves this block for the
				// outer catch.
				userStmnt.executeBatch();
				groupStmnt.executeBatch();
				jobTypeStmnt.executeBatch();
				LogUtils.printLog("inserted successfully");

			} catch (Exception e) {
				LogUtils.printErrorLog("Error while inserting user : ", e);
				// Every error from the try block, runtime ones included, reaches the caller as a
				// COTAException with DB_INTERNAL_OPERATION_ERROR; the original exception is only
				// logged.
				throw new COTAException("Error while inserting user :", ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
			} finally {
				// Each statement is closed in its own try; a close failure is raised as a
				// COTAException, and an exception thrown from finally replaces any exception
				// already leaving the try block.
				try {
					if (statement != null) {
						statement.close();
					}
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while closing statments : ", e);
					throw new COTAException("Error while closing statments :",
							ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
				}

				try {
					if (userStmnt != null)
						userStmnt.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while closing statments : ", e);
					throw new COTAException("Error while closing statments :",
							ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
				}
				try {
					if (groupStmnt != null)
						groupStmnt.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while closing statments : ", e);
					throw new COTAException("Error while closing statments :",
							ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
				}

				try {
					if (jobTypeStmnt != null)
						jobTypeStmnt.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while closing statments : ", e);
					throw new COTAException("Error while closing statments :",
							ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
				}
			}
		}
	}

	/*
	 * Insert valid users to the database by user_reference type
	 */
	public void insertUsersByUserReference(Connection connection, ArrayList<UserModel> users) throws COTAException{
		// Mirrors the normal insert, but the links are copied from the user whose id is
		// getUserReferenceId. That user's active groups and active job-type privileges become
		// links of the new user, and the reference id is stored in USER_REFERENCE_ID.
		LogUtils.printLog("insert method of UsersDAO");
		PreparedStatement userStmnt = null;
		PreparedStatement groupStmnt = null;
		PreparedStatement jobTypeStmnt = null;
		Statement statement = null;

		if (users != null) {
			try {

				userStmnt = connection.prepareStatement(
						"INSERT INTO COTA_USERS (USER_ID,USER_NAME,NAME,MSISDN,EMAIL,CREATED_BY,CREATED_DATE,USER_REFERENCE_ID) values (?,?,?,?,?,?,sysdate,?)");
				groupStmnt = connection.prepareStatement(
						"INSERT INTO COTA_USERS_GROUPS_LNK (USER_GROUP_ID,USER_ID,GROUP_ID,START_DATE) values( USER_GROUP_SEQ.nextval,?, ?,sysdate)");
				jobTypeStmnt = connection.prepareStatement(
						"INSERT INTO COTA_ENTITY_PRIVILEGES_LNK (ID,USER_ID,PRIVILEGE_ID,PRIVILEGE_TYPE_ID,START_DATE) values (ENTITY_PRIVILEGES_ID_SEQ.nextval,?,?,1,sysdate)");

				statement = connection.createStatement();

				for (UserModel user : users) {

					try {
						ResultSet rs = statement.executeQuery("select USER_ID_SEQ.nextval from dual");
						// Fresh lists for each user; the lookup results below replace them.
						userGroupsIds = new ArrayList<Long>();
						userJobTypesIds = new ArrayList<Long>();
						if (rs.next()) {
							long userId = rs.getLong(1);
							if (rs != null) {
								rs.close();
							}
							LogUtils.printLog("Start insert User=" + user.getUserName());
							userStmnt.setLong(1, userId);
							userStmnt.setString(2, user.getUserName().trim());
							userStmnt.setString(3, user.getName());
							userStmnt.setString(4, user.getMsisdn());
							userStmnt.setString(5, user.getEmail());
							userStmnt.setLong(6, user.getCreatedBy());
							userStmnt.setLong(7, user.getUserReferenceId());

							// The new user has no links yet, so 0 is passed as the target id; the
							// result is every active group of the reference user not also held by
							// a user with id 0.
							userGroupsIds = getUserGroupsByUserId(connection, user.getUserReferenceId(), 0);

							if (userGroupsIds != null && !userGroupsIds.isEmpty()) {
								for (Long groupid : userGroupsIds) {
									groupStmnt.setLong(1, userId);
									groupStmnt.setLong(2, groupid);
									LogUtils.printLog("Valid Group name with id=" + groupid);
									groupStmnt.addBatch();
								}
							}

							// Same pattern for job types: the reference user's active job-type
							// privileges minus those held by user id 0.
							userJobTypesIds = getEntityPrvilageByUserId(connection, user.getUserReferenceId(), 0);

							if (userJobTypesIds != null && !userJobTypesIds.isEmpty()) {
								for (Long JobTypeId : userJobTypesIds) {
									jobTypeStmnt.setLong(1, userId);
									jobTypeStmnt.setLong(2, JobTypeId);
									LogUtils.printLog("Valid Jop Type with id=" + JobTypeId);
									jobTypeStmnt.addBatch();
								}
							}
							userStmnt.addBatch();
							user.setStatus("SUCCESS");
							// Unlike the normal insert, an earlier description is overwritten
							// rather than prefixed.
							user.setDescription("SUCCESS");
						}
					} catch (SQLException e) {
						LogUtils.printErrorLog("Error while inserting user : " + user.getMsisdn(), e);
						user.setStatus("FAILED");
						user.setDescription(e.getMessage());
					}
				}
				userStmnt.executeBatch();
				groupStmnt.executeBatch();
				jobTypeStmnt.executeBatch();
				LogUtils.printLog("inserted successfully");

			} catch (Exception e) {
				LogUtils.printErrorLog("Error while inserting user : ", e);
				throw new COTAException("Error while inserting user :", ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
			} finally {
				try {
					if (statement != null) {
						statement.close();
					}
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while closing statments : ", e);
					throw new COTAException("Error while closing statments :",
							ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
				}

				try {
					if (userStmnt != null)
						userStmnt.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while closing statments : ", e);
					throw new COTAException("Error while closing statments :",
							ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
				}
				try {
					if (groupStmnt != null)
						groupStmnt.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while closing statments : ", e);
					throw new COTAException("Error while closing statments :",
							ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
				}

				try {
					if (jobTypeStmnt != null)
						jobTypeStmnt.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while closing statments : ", e);
					throw new COTAException("Error while closing statments :",
							ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
				}
			}
		}
	}

	/*
	 * Update valid user in the database by user reference
	 */
	public void updateUsersByUserRefrence(Connection connection, ArrayList<UserModel> users) throws COTAException {
		// A user whose name is not found (id 0) is skipped with no status change, so its model
		// keeps whatever status it arrived with. A null list throws NullPointerException in the
		// loop, which surfaces as a COTAException.
		PreparedStatement userStmnt = null;
		PreparedStatement groupStmnt = null;
		PreparedStatement jobTypeStmnt = null;
		try {
			LogUtils.printLog("Start Update Users - UserDao");

			// NVL keeps the stored NAME, MSISDN or EMAIL when the bound value is null, so a model
			// carrying only an email changes only EMAIL. The reference id is bound three times for
			// the CASE: 0 keeps the existing USER_REFERENCE_ID and any other value replaces it.
			// Because setLong always binds a number, the IS NULL branch is not reached from here;
			// e.g. reference id 0 leaves the column unchanged, 42 sets it to 42.
			userStmnt = connection.prepareStatement(
					" Update COTA_USERS SET NAME = NVL(?, NAME) ,MSISDN = NVL(?, MSISDN) ,EMAIL = NVL(?,EMAIL) , USER_REFERENCE_ID= ( CASE WHEN ? IS NULL OR ? =0 THEN USER_REFERENCE_ID ELSE ? END ) where USER_NAME = ?");
			groupStmnt = connection.prepareStatement(
					"INSERT INTO COTA_USERS_GROUPS_LNK (USER_GROUP_ID,USER_ID,GROUP_ID,START_DATE) values( USER_GROUP_SEQ.nextval,?, ?,sysdate)");
			jobTypeStmnt = connection.prepareStatement(
					"INSERT INTO COTA_ENTITY_PRIVILEGES_LNK (ID,USER_ID,PRIVILEGE_ID,PRIVILEGE_TYPE_ID,START_DATE)values (ENTITY_PRIVILEGES_ID_SEQ.nextval,?,?,1,sysdate)");

			for (UserModel user : users) {
				try {
					// getUserIdByName returns 0 for an unknown name, and that 0 is the skip signal
					// below.
					long userId = getUserIdByName(connection, user.getUserName());
					userGroupsIds = new ArrayList<Long>();
					userJobTypesIds = new ArrayList<Long>();

					if (userId != 0) {
						userStmnt.setString(1, user.getName());
						userStmnt.setString(2, user.getMsisdn());
						userStmnt.setString(3, user.getEmail());
						userStmnt.setLong(4, user.getUserReferenceId());
						userStmnt.setLong(5, user.getUserReferenceId());
						userStmnt.setLong(6, user.getUserReferenceId());
						userStmnt.setString(7, user.getUserName().trim());
						// Same lookup by the same name, so id equals userId; it is passed to the
						// two queries to leave out links the user already has.
						long id = getUserIdByName(connection, user.getUserName());

						// Only groups the reference user holds actively and this user lacks come
						// back, so the update adds links and never ends existing ones; e.g. a
						// reference user in groups 1, 2 and 3 and a user already in 2 queue
						// inserts for 1 and 3.
						userGroupsIds = getUserGroupsByUserId(connection, user.getUserReferenceId(), id);

						if (userGroupsIds != null && !userGroupsIds.isEmpty()) {
							for (Long groupid : userGroupsIds) {
								groupStmnt.setLong(1, userId);
								groupStmnt.setLong(2, groupid);
								groupStmnt.addBatch();
							}
						}

						// Job types follow the same rule: the reference user's active privileges
						// minus the user's own.
						userJobTypesIds = getEntityPrvilageByUserId(connection, user.getUserReferenceId(), id);

						if (userJobTypesIds != null && !userJobTypesIds.isEmpty()) {
							for (Long JobTypeId : userJobTypesIds) {
								jobTypeStmnt.setLong(1, userId);
								jobTypeStmnt.setLong(2, JobTypeId);
								jobTypeStmnt.addBatch();
							}
						}
						userStmnt.addBatch();
						user.setStatus("SUCCESS");
						user.setDescription("SUCCESS");
					}
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while updating user : ", e);
					user.setStatus("FAILED");
					user.setDescription(e.getMessage());
				}
			}
			// Same order as the inserts: user updates first, then group links, then job-type
			// links.
			userStmnt.executeBatch();
			groupStmnt.executeBatch();
			jobTypeStmnt.executeBatch();
			LogUtils.printLog("Finish Update Users - UserDao");
		} catch (Exception e) {
			LogUtils.printErrorLog("Error while updating user : ", e);
			throw new COTAException("Error while updating user : ", ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
		} finally {

			try {
				if (userStmnt != null)
					userStmnt.close();
			} catch (SQLException e) {
				LogUtils.printErrorLog("Error while closing statments : ", e);
				throw new COTAException("Error while closing statments :", ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
			}
			try {
				if (groupStmnt != null)
					groupStmnt.close();
			} catch (SQLException e) {
				LogUtils.printErrorLog("Error while closing statments : ", e);
				throw new COTAException("Error while closing statments :", ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
			}

			try {
				if (jobTypeStmnt != null)
					jobTypeStmnt.close();
			} catch (SQLException e) {
				LogUtils.printErrorLog("Error while closing statments : ", e);
				throw new COTAException("Error while closing statments :", ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
			}
		}
	}

	/*
	 * Update valid user in the database by normal type
	 */
	public void updateUsersByNormalType(Connection connection, ArrayList<UserModel> users) throws COTAException {
		// The user id must already be on the model, and the group and job-type lists come from the
		// model too; nothing here checks whether a link exists before it is inserted.
		PreparedStatement userStmnt = null;
		PreparedStatement groupStmnt = null;
		PreparedStatement jobTypeStmnt = null;

		try {

			userStmnt = connection.prepareStatement(
					" Update COTA_USERS SET NAME = NVL(?, NAME) ,MSISDN = NVL(?, MSISDN) ,EMAIL = NVL(?,EMAIL) where USER_NAME = ? ");
			groupStmnt = connection.prepareStatement(
					"INSERT INTO COTA_USERS_GROUPS_LNK (USER_GROUP_ID,USER_ID,GROUP_ID,START_DATE) values( USER_GROUP_SEQ.nextval,?, ?,sysdate)");
			jobTypeStmnt = connection.prepareStatement(
					"INSERT INTO COTA_ENTITY_PRIVILEGES_LNK (ID,USER_ID,PRIVILEGE_ID,PRIVILEGE_TYPE_ID,START_DATE)values (ENTITY_PRIVILEGES_ID_SEQ.nextval,?,?,1,sysdate)");

			for (UserModel user : users) {
				try {
					// A null userId is unboxed in the comparison below and throws
					// NullPointerException, which ends the whole call through the outer catch.
					Long userId = user.getUserId();
					userGroupsIds = user.getUserGroupsIds();
					userJobTypesIds = user.getUserJobTypesIds();
					// Users already marked FAILED, for instance by group-name validation, and
					// users whose id is 0 are skipped untouched.
					if (userId != 0 && !"FAILED".equals(user.getStatus())) {
						user.setUserId(userId);
						userStmnt.setString(1, user.getName());
						userStmnt.setString(2, user.getMsisdn());
						userStmnt.setString(3, user.getEmail());
						// The WHERE clause matches the trimmed name; name, msisdn and email fall
						// back to the stored values through NVL when null.
						userStmnt.setString(4, user.getUserName().trim());
					

						if (userGroupsIds != null && !userGroupsIds.isEmpty()) {
							for (Long groupid : userGroupsIds) {
								groupStmnt.setLong(1, userId);
								groupStmnt.setLong(2, groupid);
								groupStmnt.addBatch();
							}
						}
						if (userJobTypesIds != null && !userJobTypesIds.isEmpty()) {
							for (Long JobTypeId : userJobTypesIds) {
								jobTypeStmnt.setLong(1, userId);
								jobTypeStmnt.setLong(2, JobTypeId);
								jobTypeStmnt.addBatch();
							}
						}
						userStmnt.addBatch();
						user.setStatus("SUCCESS");
						String description = (user.getDescription() == null) ? "SUCCESS"
								: "SUCCESS but " + user.getDescription();

						user.setDescription(description);
					}
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while updating user : ", e);
					user.setStatus("FAILED");
					user.setDescription(e.getMessage());
				}
			}
			userStmnt.executeBatch();
			groupStmnt.executeBatch();
			jobTypeStmnt.executeBatch();
		} catch (Exception e) {
			LogUtils.printErrorLog("Error while updating user : ", e);
			throw new COTAException("Error while updating user : ", ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
		} finally {

			try {
				if (userStmnt != null)
					userStmnt.close();
			} catch (SQLException e) {
				LogUtils.printErrorLog("Error while closing statments : ", e);
				throw new COTAException("Error while closing statments :", ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
			}
			try {
				if (groupStmnt != null)
					groupStmnt.close();
			} catch (SQLException e) {
				LogUtils.printErrorLog("Error while closing statments : ", e);
				throw new COTAException("Error while closing statments :", ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
			}

			try {
				if (jobTypeStmnt != null)
					jobTypeStmnt.close();
			} catch (SQLException e) {
				LogUtils.printErrorLog("Error while closing statments : ", e);
				throw new COTAException("Error while closing statments :", ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
			}
		}
	}

	/*
	 * get user groups ids from user groups names to know if it's not an invalid group name or not
	 */
	public ArrayList<Long> getUserGroupsIdsByNamesForRevoke(Connection connection, UserModel user)
			throws COTAException {
		// Resolves comma-separated group names to ids, but only among groups the user currently
		// holds (link END_DATE IS NULL), so a group the user is not in counts as invalid just like
		// an unknown name.
		ArrayList<Long> ids = new ArrayList<Long>();

		// A null names string throws NullPointerException before the try; an empty string splits
		// into a single empty name.
		String[] userGroups = user.getUserGroupsNames().split(",");

		ResultSet rsGroups = null;
		PreparedStatement groupsIdsStmt = null;
		int groupsSize;
		String sql;
		int count = 0;
		try {
			groupsSize = userGroups.length;

			sql = " SELECT G1.GROUP_ID FROM Cota_groups_lk G1 LEFT JOIN (SELECT COTA_USERS_GROUPS_LNK.* FROM COTA_USERS_GROUPS_LNK INNER JOIN Cota_groups_lk ON Cota_groups_lk.group_id = COTA_USERS_GROUPS_LNK.group_id WHERE COTA_USERS_GROUPS_LNK.USER_ID = ? AND COTA_USERS_GROUPS_LNK.END_DATE IS NULL  ) r1 ON (G1.GROUP_ID = r1.GROUP_ID) WHERE r1.GROUP_ID IS NOT NULL AND G1.GROUP_NAME IN (";

			// Appends one "?," per name and then drops the last comma, so two names give "IN
			// (?,?)".
			for (String group : userGroups) {
				sql += "?,";
			}

			sql = sql.substring(0, sql.length() - 1);
			sql += ")";

			groupsIdsStmt = connection.prepareStatement(sql);
			int i = 1;
			// Parameter 1 is the user id and the names follow from index 2 in split order, each
			// trimmed; "Admins, Ops" binds the user id, then "Admins", then "Ops".
			groupsIdsStmt.setLong(i++, user.getUserId());
			for (String group : userGroups) {
				groupsIdsStmt.setString(i++, group.trim());
			}

			rsGroups = groupsIdsStmt.executeQuery();

			while (rsGroups.next()) {
				ids.add(rsGroups.getLong(1));
				count++;
			}
			groupsIdsStmt.close();
			// Validity is judged by comparing the row count with the name count. A user who holds
			// Admins but not Ops returns one row for two names, so the user is marked FAILED with
			// "Invalid Group Name" and the method throws. A repeated name, as in "Ops,Ops", also
			// returns one row for two names and fails the same way.
			if (count < groupsSize) {
				user.setStatus("FAILED");
				user.setDescription("Invalid Group Name");
				// Thrown from inside the try; the finally block still closes the statement and
				// result set before the exception leaves the method.
				throw new COTAException("Invalid Group Name", "FAILED");
			}
		} catch (SQLException e) {
			LogUtils.printErrorLog("Error while selecting userGroupsIds : ", e);
			throw new COTAException("Error while userGroupsIds user ", ErrorCodes.DB_INVALID_SQL_OPERATION);
		} finally {
			if (groupsIdsStmt != null)
				try {
					groupsIdsStmt.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while selecting getUserGroupsIdsByNames : ", e);
				}
			if (rsGroups != null)
				try {
					rsGroups.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while selecting getUserGroupsIdsByNames : ", e);
				}
		}
		return ids;
	}

	/*
	 * Get user groups from user references tables
	 */
	public ArrayList<Long> getUserGroupsByUserId(Connection connection, long userRefId, long userId)
			throws COTAException {
		// Returns the distinct group ids linked to userRefId whose links are active (END_DATE null
		// or in the future) and that userId does not also hold actively. Order is unspecified
		// since there is no ORDER BY; e.g. a reference user in groups 1, 2 and 3 and a user in 2
		// give [1, 3], and an empty list comes back when nothing qualifies.
		LogUtils.printLog("Start getUserGroupsByUserId");

		ArrayList<Long> userGroupsIds = new ArrayList<Long>();
		ResultSet resultSet = null;
		PreparedStatement preparedstmt = null;

		try {
			preparedstmt = connection
					.prepareStatement(" SELECT DISTINCT lnk.GROUP_ID FROM cota_users usrs JOIN cota_users_groups_lnk lnk ON usrs.user_id = lnk.user_id AND lnk.USER_ID = ? AND (lnk.end_date > SYSDATE OR lnk.end_date IS NULL) AND lnk.GROUP_ID Not IN( SELECT lnk.GROUP_ID FROM cota_users usrs JOIN cota_users_groups_lnk lnk ON usrs.user_id = lnk.user_id AND usrs.USER_ID = ? AND (lnk.end_date > SYSDATE OR lnk.end_date IS NULL) )");
			// Parameter 1 selects the source user, parameter 2 the user whose current groups are
			// excluded.
			preparedstmt.setLong(1, userRefId);
			preparedstmt.setLong(2, userId);
			resultSet = preparedstmt.executeQuery();

			while (resultSet.next()) {
				userGroupsIds.add(resultSet.getLong(1));
			}
			preparedstmt.close();
			LogUtils.printLog("Finish getUserGroupsByUserId");

		} catch (SQLException e) {
			LogUtils.printErrorLog("Error while selecting userGroupsIds : ", e);
			// SQL failures reach the caller as a COTAException with DB_INVALID_SQL_OPERATION,
			// unlike the batch methods' DB_INTERNAL_OPERATION_ERROR.
			throw new COTAException("Error while userGroupsIds user ", ErrorCodes.DB_INVALID_SQL_OPERATION);
		} finally {
			if (preparedstmt != null)

				try {
					preparedstmt.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while selecting getUserGroupsIdsByNames : ", e);
				}
			if (preparedstmt != null) {
				try {
					preparedstmt.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while selecting getUserGroupsIdsByNames : ", e);
				}
			}
		}
		return userGroupsIds;
	}

	/*
	 * Get JOB types which is not used by the user
	 */
	public ArrayList<Long> getEntityPrvilageByUserId(Connection connection, long userRefId, long userId)
			throws COTAException {
		// Returns privilege ids that userRefId holds as job types (present in COTA_JOB_TYPES,
		// PRIVILEGE_TYPE_ID 1) that userId does not hold the same way; the LEFT OUTER JOIN to r1
		// plus "r1.PRIVILEGE_ID IS NULL" keeps only rows without a match in userId's set. Active
		// here means END_DATE IS NULL only, so a link with a future END_DATE counts as ended,
		// unlike the group lookup. Both users' COTA_USERS rows must also have a null END_DATE, so
		// a soft-deleted userId excludes nothing.
		LogUtils.printLog("Start getEntityPrvilageByUserId");

		ArrayList<Long> entityPrvilageIds = new ArrayList<Long>();
		ResultSet resultSet = null;
		PreparedStatement preparedstmt = null;

		try {
			preparedstmt = connection
					.prepareStatement(" SELECT PRIV_LK.PRIVILEGE_ID\t\t\t  FROM COTA_ENTITY_PRIVILEGES_LNK PRIV_LK\t\t\t       INNER JOIN COTA_JOB_TYPES JOB\t\t\t          ON     PRIV_LK.PRIVILEGE_ID = JOB.JOB_TYPE_ID\t\t\t             AND PRIV_LK.END_DATE IS NULL\t\t\t             AND PRIV_LK.PRIVILEGE_TYPE_ID = 1\t\t\t       INNER JOIN COTA_USERS USER_\t\t\t          ON PRIV_LK.USER_ID = USER_.USER_ID AND USER_.END_DATE IS NULL\t\t\t       LEFT OUTER JOIN (SELECT PRIV_LK.*\t\t\t                          FROM COTA_ENTITY_PRIVILEGES_LNK PRIV_LK\t\t\t                               INNER JOIN COTA_JOB_TYPES JOB\t\t\t                                  ON PRIV_LK.PRIVILEGE_ID = JOB.JOB_TYPE_ID\t\t\t                                     AND PRIV_LK.END_DATE IS NULL\t\t\t                                     AND PRIV_LK.PRIVILEGE_TYPE_ID = 1\t\t\t                               INNER JOIN COTA_USERS USER_\t\t\t                                  ON PRIV_LK.USER_ID = USER_.USER_ID\t\t\t                                     AND USER_.END_DATE IS NULL\t\t\t                         WHERE PRIV_LK.END_DATE IS NULL\t\t\t                               AND USER_.USER_ID = ?) r1\t\t\t          ON (r1.PRIVILEGE_ID = PRIV_LK.PRIVILEGE_ID)\t\t\t WHERE     PRIV_LK.END_DATE IS NULL\t\t\t       AND USER_.USER_ID = ?\t\t\t       AND r1.PRIVILEGE_ID IS NULL");
			// Binding order is the reverse of getUserGroupsByUserId: parameter 1 is userId (the
			// exclusion set r1) and parameter 2 is userRefId (the source); e.g. a reference user
			// with job types 10 and 11 and a user holding 11 give [10].
			preparedstmt.setLong(1, userId);
			preparedstmt.setLong(2, userRefId);
			resultSet = preparedstmt.executeQuery();

			while (resultSet.next()) {
				entityPrvilageIds.add(resultSet.getLong(1));
			}
			preparedstmt.close();
			LogUtils.printLog("Finish getEntityPrvilageByUserId");

		} catch (SQLException e) {
			LogUtils.printErrorLog("Error while selecting userGroupsIds : ", e);
			throw new COTAException("Error while userGroupsIds user ", ErrorCodes.DB_INVALID_SQL_OPERATION);
		} finally {
			if (preparedstmt != null)

				try {
					preparedstmt.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while selecting getUserGroupsIdsByNames : ", e);
				}
			if (preparedstmt != null) {
				try {
					preparedstmt.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while selecting getUserGroupsIdsByNames : ", e);
				}
			}
		}
		return entityPrvilageIds;
	}

	/**
	 * Reads the JOB_TYPES text for the given user id from COTA_USER_JOBS_LIST, using only the
	 * first row; "" is returned when there is no row, and a SQL NULL in the column comes back as
	 * null. The text is returned as stored, without parsing.
	 */
	public String getUserJobTypesByUserId(Connection connection, long userRefId) throws COTAException {
		String userJobTypes = "";
		ResultSet resultSet = null;
		PreparedStatement preparedstmt = null;

		try {
			preparedstmt = connection
					.prepareStatement("SELECT JOB_TYPES FROM COTA_USER_JOBS_LIST WHERE USER_ID = ?");
			preparedstmt.setLong(1, userRefId);
			resultSet = preparedstmt.executeQuery();

			if (resultSet.next()) {
				userJobTypes = resultSet.getString(1);
			}
			preparedstmt.close();

		} catch (SQLException e) {
			LogUtils.printErrorLog("Error while selecting userGroupsIds : ", e);
			throw new COTAException("Error while userGroupsIds user ", ErrorCodes.DB_INVALID_SQL_OPERATION);
		} finally {
			if (preparedstmt != null)

				try {
					preparedstmt.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while selecting getUserGroupsIdsByNames : ", e);
				}
			if (preparedstmt != null) {
				try {
					preparedstmt.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error while selecting getUserGroupsIdsByNames  1l: ", e);
				}
			}
		}
		return userJobTypes;
	}

	/*
	 * Get user id by username
	 */
	public long getUserIdByName(Connection connection, String userName) throws COTAException {
		// Exact match on the trimmed name, returning 0 when no row matches, which callers treat as
		// not found. After deleteUser renames a user, the original name no longer matches and this
		// returns 0; a null name throws NullPointerException, which is not caught here.
		long id = 0;
		PreparedStatement userId = null;
		ResultSet rsUser = null;

		try {

			userId = connection.prepareStatement("select user_id from COTA_USERS where USER_NAME = ? ");
			userId.setString(1, userName.trim());
			rsUser = userId.executeQuery();
			if (rsUser.next()) {
				id = rsUser.getLong(1);
			}

		} catch (SQLException e) {
			LogUtils.printErrorLog("Error while selecting userId : ", e);
			throw new COTAException("Error while userId ", ErrorCodes.DB_INVALID_SQL_OPERATION);
		} finally {
			if (userId != null)
				try {
					userId.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error at getUserIdsByNames : ", e);
				}
			if (rsUser != null)
				try {
					rsUser.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error at getUserIdsByNames : ", e);
				}
		}
		return id;
	}

	/*
	 * Soft delete user groups
	 */
	public void removeUserGroups(Connection connection, long userId) throws COTAException {
		// Ends every current group link of the user: links with no END_DATE or one in the future
		// get END_DATE = sysdate, so a link due to end later ends now, and links already ended
		// keep their date. The update runs at once rather than in a batch.
		PreparedStatement removeGroup = null;
		try {
			removeGroup = connection
					.prepareStatement("UPDATE COTA_USERS_GROUPS_LNK SET END_DATE = sysdate WHERE USER_ID = ? AND (END_DATE IS NULL OR END_DATE > SYSDATE)");
			removeGroup.setLong(1, userId);
			removeGroup.executeUpdate();
		} catch (SQLException e) {
			LogUtils.printErrorLog("Error while removing user groups : ", e);
			throw new COTAException("Error while removing user groups", ErrorCodes.DB_INVALID_SQL_OPERATION);
		} finally {
			if (removeGroup != null)
				try {
					removeGroup.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error at removeUserGroups : ", e);
				}
		}
	}

	/*
	 * Soft delete user groups by group id and user id
	 */

	public void removeUserGroupsByGroupId(Connection connection, long userId, long groupId) throws COTAException {
		// Same soft delete limited to one group; the binding order is group id, then user id.
		PreparedStatement removeGroup = null;
		try {
			removeGroup = connection
					.prepareStatement("UPDATE COTA_USERS_GROUPS_LNK SET END_DATE = sysdate WHERE GROUP_ID = ? AND USER_ID = ? AND (END_DATE IS NULL OR END_DATE > SYSDATE)");
			removeGroup.setLong(1, groupId);
			removeGroup.setLong(2, userId);
			removeGroup.executeUpdate();
		} catch (SQLException e) {
			LogUtils.printErrorLog("Error while removing user groups : ", e);
			throw new COTAException("Error while removing user groups", ErrorCodes.DB_INVALID_SQL_OPERATION);
		} finally {
			if (removeGroup != null)
				try {
					removeGroup.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error at removeUserGroups : ", e);
				}
		}
	}

	/*
	 * Soft delete user job types
	 */
	public void removeUserJobTypes(Connection connection, long userId) throws COTAException {
		// Ends all current job-type links of the user, meaning rows with PRIVILEGE_TYPE_ID 1; rows
		// with other privilege types are left as they are.
		PreparedStatement removeJobTypes = null;
		try {
			removeJobTypes = connection.prepareStatement(
					"UPDATE COTA_ENTITY_PRIVILEGES_LNK SET END_DATE = sysdate WHERE USER_ID = ? AND PRIVILEGE_TYPE_ID = 1 AND (END_DATE IS NULL OR END_DATE > SYSDATE)");
			removeJobTypes.setLong(1, userId);
			removeJobTypes.executeUpdate();
		} catch (SQLException e) {
			LogUtils.printErrorLog("Error while removing user job types : ", e);
			throw new COTAException("Error while removing user job types", ErrorCodes.DB_INVALID_SQL_OPERATION);
		} finally {
			if (removeJobTypes != null)
				try {
					removeJobTypes.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error at removeUserJobTypes: ", e);
				}
		}
	}
	
	/*
	 * Soft delete user job type by JOB ID
	 */
	public void removeUserJobTypesByJobTypeId(Connection connection, long userId, long jobTypeId) throws COTAException {
		// Ends the user's current link to one job type; if no such active link exists, no row
		// changes.
		PreparedStatement removeJobTypes = null;
		try {
			removeJobTypes = connection.prepareStatement(
					"UPDATE COTA_ENTITY_PRIVILEGES_LNK "
					+ " SET END_DATE = sysdate "
					+ " WHERE USER_ID = ? "
					+ " AND PRIVILEGE_TYPE_ID = 1 "
					+ " AND PRIVILEGE_ID = ?"
					+ " AND (END_DATE IS NULL OR END_DATE > SYSDATE)");
			removeJobTypes.setLong(1, userId);
			removeJobTypes.setLong(2, jobTypeId);
			removeJobTypes.executeUpdate();
		} catch (SQLException e) {
			LogUtils.printErrorLog("Error while removing user job types : ", e);
			throw new COTAException("Error while removing user job types", ErrorCodes.DB_INVALID_SQL_OPERATION);
		} finally {
			if (removeJobTypes != null)
				try {
					removeJobTypes.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error at removeUserJobTypes: ", e);
				}
		}
	}
	
	/*
	 * soft delete user job type by group ID
	 */
	public void removeUserJobTypesByGroupId(Connection connection, long userId,long groupId) throws COTAException {
		// The MERGE source is every job type whose GROUP_ID is the given group, and each of the
		// user's privilege rows whose PRIVILEGE_ID equals one of those job type ids gets END_DATE
		// = sysdate if still current. The match uses PRIVILEGE_ID and USER_ID only, and with no
		// insert branch, job types the user lacks add nothing.
		PreparedStatement removeJobTypes = null;
		try {
			removeJobTypes = connection
					.prepareStatement( "MERGE INTO COTA_ENTITY_PRIVILEGES_LNK t1 "
										+ "USING (SELECT * FROM COTA_JOB_TYPES JOB1 INNER JOIN COTA_GROUPS_LK GROUP1 ON JOB1.GROUP_ID = GROUP1.GROUP_ID  where GROUP1.GROUP_ID = ? ) t2 "
										+ " ON (t1.PRIVILEGE_ID = t2.JOB_TYPE_ID and t1.USER_ID = ?)"
										+ " WHEN MATCHED THEN UPDATE SET t1.END_DATE = sysdate WHERE t1.END_DATE IS NULL OR t1.END_DATE > SYSDATE"
					);
			removeJobTypes.setLong(1, groupId);
			removeJobTypes.setLong(2, userId);
			removeJobTypes.executeUpdate();
		} catch (SQLException e) {
			LogUtils.printErrorLog("Error while removing user job types : ", e);
			throw new COTAException("Error while removing user job types", ErrorCodes.DB_INVALID_SQL_OPERATION);
		} finally {
			if (removeJobTypes != null)
				try {
					removeJobTypes.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error at removeUserJobTypes: ", e);
				}
		}
	}
	/*
	 * Soft delete user and audit user name with deletion date
	 */
	public void deleteUser(Connection connection, ArrayList<UserModel> users) throws COTAException {
		// For each user the links are ended immediately through removeUserGroups and
		// removeUserJobTypes, while the user row update is only queued and runs once after the
		// loop. Any failure, including from those calls, aborts the whole list with a
		// COTAException, and updates already executed for earlier users are not undone here.
		PreparedStatement userStmnt = null;

		try {

			// Besides setting END_DATE, the name gets "_" plus sysdate formatted as
			// MMDDYYYYHH24MISS (month, day, four-digit year, 24-hour hour, minutes, seconds), so
			// later lookups by the original name, getUserIdByName included, stop matching this
			// row.
			userStmnt = connection.prepareStatement(
					" UPDATE COTA_USERS "
					+ " SET END_DATE = sysdate, "
					+ " USER_NAME =  USER_NAME ||'_'|| TO_CHAR(sysdate, 'MMDDYYYYHH24MISS') "
					+ " WHERE USER_NAME = ? ");

			for (UserModel user : users) {

				// An unknown name gives 0, so the removals target user id 0 and the queued update
				// matches no row, yet the model is still marked SUCCESS.
				long userId = getUserIdByName(connection, user.getUserName());

				removeUserGroups(connection, userId);
				removeUserJobTypes(connection, userId);

				userStmnt.setString(1, user.getUserName().trim());

				userStmnt.addBatch();
				user.setStatus("SUCCESS");
				user.setDescription("SUCCESS");
			}
			userStmnt.executeBatch();

		} catch (Exception e) {
			LogUtils.printErrorLog("Error while deleting user : ", e);
			throw new COTAException("Error while deleting user : ", ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
		} finally {
			try {
				if (userStmnt != null)
					userStmnt.close();
			} catch (SQLException e) {
				LogUtils.printErrorLog("Error while closing statments : ", e);
				throw new COTAException("Error while closing statments :", ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
			}
		}
	}

	/*
	 * Revoke user groups and job types and audit with deletion date
	 */
	public void deleteUserGroupsAndJobs(Connection connection, ArrayList<UserModel> users) throws COTAException {

		// Revokes only the listed groups and job types of each user, using the id already on the
		// model; users with id 0 or status FAILED are skipped. Each removal executes immediately.
		// A COTAException for one user marks just that user FAILED and the loop continues, while
		// other exceptions end the call.
		try {

			for (UserModel user : users) {
				try {
					Long userId = user.getUserId();
					userGroupsIds = user.getUserGroupsIds();
					userJobTypesIds = user.getUserJobTypesIds();
					if (userId != 0 && !"FAILED".equals(user.getStatus())) {
						user.setUserId(userId);
					
						if (userGroupsIds != null) {
							// For each group, the user's job types that belong to it are ended
							// first and then the group link itself; revoking group 5 with job
							// types 50 and 51 ends the user's links to 50 and 51, then to group 5.
							for (long groupId : userGroupsIds) {
								removeUserJobTypesByGroupId(connection, userId, groupId);
								removeUserGroupsByGroupId(connection, userId, groupId);
							}
						}

						// Explicitly listed job types are ended afterwards; an id already ended by
						// the group step matches no current row and changes nothing.
						if (userJobTypesIds != null) {
							for (long jobTypeId : userJobTypesIds) {
								removeUserJobTypesByJobTypeId(connection, userId, jobTypeId);
							}
						}
	
						user.setStatus("SUCCESS");
						String description = (user.getDescription() == null) ? "SUCCESS"
								: "SUCCESS but " + user.getDescription();

						user.setDescription(description);
					}
				} catch (COTAException e) {
					LogUtils.printErrorLog("Error while updating user : " + user.getMsisdn(), e);
					user.setStatus("FAILED");
					// The exception message replaces any earlier description on the model.
					user.setDescription(e.getMessage());
				}
			}

		} catch (Exception e) {
			LogUtils.printErrorLog("Error while deleting user : ", e);
			throw new COTAException("Error while deleting user : ", ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
		} 
	}

	/**
	 * Returns the PASSWORD column as stored for the trimmed name, "" when no user matches and null
	 * when the column is NULL; nothing is compared or transformed here.
	 */
	public String getUserPasswordByName(Connection connection, String userName) throws COTAException {
		String password = "";
		PreparedStatement userPassword = null;
		ResultSet rsUser = null;

		try {

			userPassword = connection.prepareStatement("select password from COTA_USERS where USER_NAME = ? ");
			userPassword.setString(1, userName.trim());
			rsUser = userPassword.executeQuery();
			if (rsUser.next()) {
				password = rsUser.getString(1);
			}

		} catch (SQLException e) {
			LogUtils.printErrorLog("Error while selecting userId : ", e);
			throw new COTAException("Error while userId ", ErrorCodes.DB_INVALID_SQL_OPERATION);
		} finally {
			if (userPassword != null)
				try {
					userPassword.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error at getUserIdsByNames : ", e);
				}
			if (rsUser != null)
				try {
					rsUser.close();
				} catch (SQLException e) {
					LogUtils.printErrorLog("Error at getUserIdsByNames : ", e);
				}
		}
		return password;
	}

}
