/*
 * Opens a JDBC connection from the settings in Defines and keeps it in a field. It also ends a
 * transaction on a connection passed in, by committing or rolling back and then closing it.
 * Callers get the connection from getDataBaseConnection, then hand it to commitConnection or
 * rollBackConnection.
 */
package com.vallator.cota.core.util;

import com.vallator.cota.core.common.Defines;
import com.vallator.cota.core.common.ErrorCodes;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DatabaseConnectionUtil {

	private Connection connection;

	public Connection getDataBaseConnection() throws COTAException {

		LogUtils.printLog("getDBConnection() Method");

		try {

			// get the class of the driver
			Class.forName(Defines.DB_DRIVER);
			// Storing the new connection in the field makes getConnection return this same object;
			// a later call replaces it without closing the old one.
			setConnection(DriverManager.getConnection(Defines.DB_URL,
					Defines.DB_USER, Defines.DB_PASSWORD));

		} catch (ClassNotFoundException e) { // class not found
			LogUtils.printLog("Catch exception class not found exception!! ");
			throw new COTAException("exception class not found ", "4");

		} catch (SQLException ex) {
			LogUtils.printErrorLog(
					"Catch exception in stablish the connection!! ", ex);

			// The driver's vendor error code becomes the string code of the COTAException.
			throw new COTAException("exception at connection with database ",
					"" + ex.getErrorCode());
		}

		return getConnection();

	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void commitConnection(Connection connection) throws COTAException {
		try {
			connection.commit();
			// The connection is closed right after the commit, so the caller cannot reuse it.
			connection.close();
			LogUtils.printLog("Commit Connection successfully");
		} catch (SQLException e) {
			LogUtils.printErrorLog("Error while commeting  transaction ", e);
			throw new COTAException("Error while commeting transaction ",
					ErrorCodes.DB_COMMIT_FAILURE);
		}

	}

	public void rollBackConnection(Connection connection)
			throws COTAException {
		try {
			connection.rollback();
			connection.close();
			LogUtils.printLog("RollBack Connection");
		} catch (SQLException e) {
			LogUtils.printErrorLog("Error while rollBack  transaction ", e);
			throw new COTAException("Error while rollBack  transaction",
					ErrorCodes.DB_ROLLBACK_FAILURE);
		}
	}

}
