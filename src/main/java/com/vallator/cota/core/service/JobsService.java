/*
 * Looks up job type data through JobsDao on the single connection that this instance opens.
 * getAllTypes returns a name-to-id map of job types, and getUserAssigned returns the ids of the
 * job types assigned to one user. A COTAException from the DAO is logged and rethrown unchanged.
 */
package com.vallator.cota.core.service;

import com.vallator.cota.core.common.ErrorCodes;
import com.vallator.cota.core.dao.JobsDao;
import com.vallator.cota.core.util.COTAException;
import com.vallator.cota.core.util.DatabaseConnectionUtil;
import com.vallator.cota.core.util.LogUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The field initializers obtain the connection before the constructor turns auto-commit off. Each
 * method commits and closes it when it ends, so an instance serves one call.
 */
public class JobsService {
	
	DatabaseConnectionUtil connectionUtil = new DatabaseConnectionUtil();
	private Connection connection = connectionUtil.getDataBaseConnection();

	public JobsService() throws COTAException {
		try {
			connection.setAutoCommit(false);
		} catch (SQLException e) {
			throw new COTAException("Error while set AutoCommit with false", ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
		}
	}
	
	public HashMap<String, Long> getAllTypes() throws COTAException {
		try {
			JobsDao jobsDao = new JobsDao();
			return jobsDao.getAllTypes(connection);
		} catch (COTAException e) {
			LogUtils.printErrorLog(getClass().getName() + e.getMessage() + " ,Can't retrieve job types ERROR_CODE="
					+ e.getCode(), e);
			throw e;
		} finally {
			// The commit sits in finally, so the connection is committed even when the DAO call
			// threw.
			connectionUtil.commitConnection(connection);
		}
	}
	
	/**
	 * Reads over this instance's own connection, not over one passed in by the caller as
	 * GroupsService.getUserAssigned does, so it does not share the caller's transaction.
	 */
	public HashSet<Long> getUserAssigned(Long userId) throws COTAException {
		try {
			JobsDao jobsDao = new JobsDao();
			return jobsDao.getUserAssigned(connection,userId);
		} catch (COTAException e) {
			LogUtils.printErrorLog(getClass().getName() + e.getMessage() + "Can't retrieve assigned job types , ERROR_CODE="
					+ e.getCode(), e);
			throw e;
		} finally {
			connectionUtil.commitConnection(connection);
		}
	}

}
