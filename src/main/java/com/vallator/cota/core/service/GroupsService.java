package com.vallator.cota.core.service;

import com.vallator.cota.core.common.ErrorCodes;
import com.vallator.cota.core.dao.GroupsDao;
import com.vallator.cota.core.util.COTAException;
import com.vallator.cota.core.util.DatabaseConnectionUtil;
import com.vallator.cota.core.util.LogUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Each instance holds one connection with auto-commit off, which each method commits and closes
 * when it ends, so an instance serves one call.
 */
public class GroupsService {

	DatabaseConnectionUtil connectionUtil = new DatabaseConnectionUtil();
	private Connection connection = connectionUtil.getDataBaseConnection();

	public GroupsService() throws COTAException {
		try {
			connection.setAutoCommit(false);
		} catch (SQLException e) {
			throw new COTAException("Error while set AutoCommit with false", ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
		}
	}

	/**
	 * Errors are logged and rethrown unchanged.
	 */
	public HashMap<String, Long> getAll() throws COTAException {
		try {
			GroupsDao groupsDao = new GroupsDao();
			return groupsDao.getAll(connection);
		} catch (COTAException e) {
			LogUtils.printErrorLog(getClass().getName() + e.getMessage() + "Can't retrieve groups , ERROR_CODE="
					+ e.getCode(), e);
			throw e;
		} finally {
			connectionUtil.commitConnection(connection);
		}
	}
	
	/**
	 * Reads through the caller's connection, not this instance's, so the lookup sees rows that
	 * caller has written but not yet committed. This instance's own connection is only committed
	 * and closed.
	 */
	public HashSet<Long> getUserAssigned(Connection connection, Long userId) throws COTAException {
		try {
			GroupsDao groupsDao = new GroupsDao();
			return groupsDao.getUserAssigned(connection,userId);
		} catch (COTAException e) {
			LogUtils.printErrorLog(getClass().getName() + e.getMessage() + "Can't retrieve groups , ERROR_CODE="
					+ e.getCode(), e);
			throw e;
		} finally {
			connectionUtil.commitConnection(this.connection);
		}
	}


}
