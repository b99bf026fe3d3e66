/*
 * Entry points for batch user operations. Each method logs a start line, hands the list to a new
 * UserService (which opens its own connection) and lets any COTAException through. Any other
 * exception is logged and replaced by a COTAException with an empty message and
 * ErrorCodes.UNKNOWN_ERROR, so callers only ever receive COTAException.
 */
package com.vallator.cota.core.service;

import com.vallator.cota.core.common.ErrorCodes;
import com.vallator.cota.core.model.UserModel;
import com.vallator.cota.core.util.COTAException;
import com.vallator.cota.core.util.LogUtils;

import java.util.ArrayList;

public class MainService {

	public void insertNewUsers(ArrayList<UserModel> newUsers, Long currentUserId) throws COTAException {
		LogUtils.printLog("Starting inserting new users in service!");
		try {
			UserService userService = new UserService();
			userService.addUser(newUsers, currentUserId);
		} catch (COTAException e) {
			// Only the insert path logs the error code here; the other methods rely on
			// UserService, which logs before rethrowing.
			LogUtils.printErrorLog("Error while inserting user with ERROR_CODE=" + e.getCode(), e);
			throw e;
		} catch (Exception e) {
			LogUtils.printErrorLog("Exception => ", e);
			throw new COTAException("", ErrorCodes.UNKNOWN_ERROR);
		}
	}

	public void updateUsers(ArrayList<UserModel> usersToBeUpdated) throws COTAException {
		LogUtils.printLog("Starting updating users!");
		try {
			UserService userService = new UserService();
			userService.editUser(usersToBeUpdated);
		} catch (COTAException e) {
			throw e;
		} catch (Exception e) {
			LogUtils.printErrorLog("Exception => ", e);
			throw new COTAException("", ErrorCodes.UNKNOWN_ERROR);
		}
	}

	public void removeUsers(ArrayList<UserModel> usersToBeDeleted) throws COTAException {
		LogUtils.printLog("Starting removing users!");
		try {
			UserService userService = new UserService();
			userService.deleteUser(usersToBeDeleted);
		} catch (COTAException e) {
			throw e;
		} catch (Exception e) {
			LogUtils.printErrorLog("Exception => ", e);
			throw new COTAException("", ErrorCodes.UNKNOWN_ERROR);
		}
	}

	public void removeGroupsAndJobs(ArrayList<UserModel> usersToBeDeleted) throws COTAException {
		LogUtils.printLog("Starting removing users Jobs and Groups !");
		try {
			UserService userService = new UserService();
			userService.deleteGroupsAndJobs(usersToBeDeleted);
		} catch (COTAException e) {
			throw e;
		} catch (Exception e) {
			LogUtils.printErrorLog("Exception => ", e);
			throw new COTAException("", ErrorCodes.UNKNOWN_ERROR);
		}

	}
}
