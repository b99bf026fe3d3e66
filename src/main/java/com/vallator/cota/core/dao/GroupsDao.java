/*
 * Reads group data through a connection the caller supplies and keeps open: getAll maps every
 * group name to its id, and getUserAssigned collects the ids of groups currently linked to one
 * user. Each method closes its own statement and result set in finally; SQL errors are logged and
 * rethrown as COTAException with DB_INVALID_SQL_OPERATION, while close errors are only logged.
 */
package com.vallator.cota.core.dao;

import com.vallator.cota.core.common.ErrorCodes;
import com.vallator.cota.core.util.COTAException;
import com.vallator.cota.core.util.LogUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;

public class GroupsDao {

	public HashMap<String, Long> getAll(Connection connection) throws COTAException {
		HashMap<String, Long> groupsMap = new HashMap<String, Long>();
		ResultSet rsGroups = null;
		PreparedStatement groupsIdsStmt = null;
		try {
			groupsIdsStmt = connection.prepareStatement("SELECT GROUP_ID, GROUP_NAME FROM Cota_groups_lk");

			rsGroups = groupsIdsStmt.executeQuery();
			while (rsGroups.next()) {
				// A repeated GROUP_NAME overwrites the earlier entry, and with no ORDER BY the
				// surviving id depends on row order; a NULL id reads as 0.
				groupsMap.put(rsGroups.getString("GROUP_NAME"), rsGroups.getLong("GROUP_ID"));
			}
			// Closing here and again in finally does no harm, since JDBC treats closing a closed
			// statement as a no-op.
			groupsIdsStmt.close();
		} catch (SQLException ex) {
			LogUtils.printErrorLog("Error while selecting groups : ", ex);
			throw new COTAException("Error while selecting groups ", ErrorCodes.DB_INVALID_SQL_OPERATION);
		} finally {
			if (rsGroups != null) {
				try {
					rsGroups.close();
				} catch (SQLException se) {
					LogUtils.printErrorLog("Error while closing groups resultset : ", se);
				}
			}
			if (groupsIdsStmt != null) {
				try {
					groupsIdsStmt.close();
				} catch (SQLException se) {
					LogUtils.printErrorLog("Error while closing groups prepared statement : ", se);
				}
			}
		}

		return groupsMap;
	}

	public HashSet<Long> getUserAssigned(Connection connection, Long userId) throws COTAException {
		HashSet<Long> assignedGroupsIds = new HashSet<Long>();
		ResultSet rsGroups = null;
		PreparedStatement assignedGroupsIdsStmt = null;
		try {
			// A link is current when END_DATE is unset or later than the database time, so one
			// ending right now is left out.
			assignedGroupsIdsStmt = connection
					.prepareStatement("SELECT GROUP_ID FROM COTA_USERS_GROUPS_LNK WHERE USER_ID = ? AND (END_DATE IS NULL OR END_DATE > SYSDATE)");
			// A null userId fails on unboxing with NullPointerException, which the SQLException
			// handler does not catch.
			assignedGroupsIdsStmt.setLong(1, userId);

			rsGroups = assignedGroupsIdsStmt.executeQuery();
			while (rsGroups.next()) {
				assignedGroupsIds.add(rsGroups.getLong("GROUP_ID"));
			}
			assignedGroupsIdsStmt.close();
		} catch (SQLException ex) {
			LogUtils.printErrorLog("Error while Selecting user [" + userId + "] assigned groups : ", ex);
			throw new COTAException("Error while Selecting user [" + userId + "] assigned groups : ",
					ErrorCodes.DB_INVALID_SQL_OPERATION);
		} finally {
			if (rsGroups != null) {
				try {
					rsGroups.close();
				} catch (SQLException se) {
					LogUtils.printErrorLog("Error while closing user assigned groups resultset : ", se);
				}
			}
			if (assignedGroupsIdsStmt != null) {
				try {
					assignedGroupsIdsStmt.close();
				} catch (SQLException se) {
					LogUtils.printErrorLog("Error while closing user assigned groups prepared statement : ", se);
				}
			}
		}

		return assignedGroupsIds;
	}
}
