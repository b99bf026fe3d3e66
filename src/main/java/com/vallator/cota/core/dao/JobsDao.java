/*
 * Reads job-type data through a caller-owned connection left open on return: getAllTypes maps each
 * job type name to its id, and getUserAssigned gathers the PRIVILEGE_ID values from a user's
 * unexpired links in COTA_ENTITY_PRIVILEGES_LNK. Statements and result sets are closed in finally;
 * a failing query is logged and rethrown as COTAException with DB_INVALID_SQL_OPERATION, and close
 * failures are only logged.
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

public class JobsDao {

	public HashMap<String, Long> getAllTypes(Connection connection) throws COTAException {
		HashMap<String, Long> jobTypesMap = new HashMap<String, Long>();
		ResultSet rsJobTypes = null;
		PreparedStatement jobTypesStmt = null;
		try {
			jobTypesStmt = connection.prepareStatement("SELECT JOB_TYPE_ID, JOB_TYPE_NAME FROM COTA_JOB_TYPES");

			rsJobTypes = jobTypesStmt.executeQuery();
			while (rsJobTypes.next()) {
				// A name seen twice keeps the id from the later row, which without ORDER BY
				// depends on the database; an empty table gives an empty map, not null.
				jobTypesMap.put(rsJobTypes.getString("JOB_TYPE_NAME"), rsJobTypes.getLong("JOB_TYPE_ID"));
			}
			// Closing the statement also closes its result set under JDBC, and the repeat calls in
			// finally have no effect.
			jobTypesStmt.close();
		} catch (SQLException ex) {
			LogUtils.printErrorLog("Error while selecting job types : ", ex);
			throw new COTAException("Error while selecting job types ", ErrorCodes.DB_INVALID_SQL_OPERATION);
		} finally {
			if (rsJobTypes != null) {
				try {
					rsJobTypes.close();
				} catch (SQLException se) {
					LogUtils.printErrorLog("Error while closing job types resultset : ", se);
				}
			}
			if (jobTypesStmt != null) {
				try {
					jobTypesStmt.close();
				} catch (SQLException se) {
					LogUtils.printErrorLog("Error while closing job types prepared statement : ", se);
				}
			}
		}

		return jobTypesMap;
	}

	public HashSet<Long> getUserAssigned(Connection connection, Long userId) throws COTAException {
		HashSet<Long> assignedJobTypes = new HashSet<Long>();
		ResultSet rsJobTypes = null;
		PreparedStatement assignedJobTypesIdsStmt = null;
		try {
			// END_DATE must be NULL or after SYSDATE, so expired privilege links are skipped.
			assignedJobTypesIdsStmt = connection
					.prepareStatement("SELECT PRIVILEGE_ID FROM COTA_ENTITY_PRIVILEGES_LNK WHERE USER_ID = ? AND (END_DATE IS NULL OR END_DATE > SYSDATE)");
			assignedJobTypesIdsStmt.setLong(1, userId);

			rsJobTypes = assignedJobTypesIdsStmt.executeQuery();
			while (rsJobTypes.next()) {
				// Repeated PRIVILEGE_ID rows collapse to one entry in the set, and a NULL value is
				// stored as 0.
				assignedJobTypes.add(rsJobTypes.getLong("PRIVILEGE_ID"));
			}
			assignedJobTypesIdsStmt.close();
		} catch (SQLException ex) {
			LogUtils.printErrorLog("Error while Selecting user [" + userId + "] assigned job types : ", ex);
			throw new COTAException("Error while Selecting user [" + userId + "] assigned job types : ",
					ErrorCodes.DB_INVALID_SQL_OPERATION);
		} finally {
			if (rsJobTypes != null) {
				try {
					rsJobTypes.close();
				} catch (SQLException se) {
					LogUtils.printErrorLog("Error while closing user assigned job types resultset : ", se);
				}
			}
			if (assignedJobTypesIdsStmt != null) {
				try {
					assignedJobTypesIdsStmt.close();
				} catch (SQLException se) {
					LogUtils.printErrorLog("Error while closing user assigned job types prepared statement : ", se);
				}
			}
		}

		return assignedJobTypes;
	}
}
