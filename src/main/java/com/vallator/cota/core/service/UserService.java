/*
 * Screens batches of UserModel records and applies them through UsersDAO in one transaction on
 * this instance's connection. Each batch method checks each user in turn and marks rejects with
 * status "FAILED" and a description instead of throwing. Except in deleteUser, only users whose
 * status is still null or empty reach the DAO. After the commit, or after a rollback when a
 * COTAException escapes, writer dumps the whole input list to the output file, rejected users
 * included. Group and job type names resolve to ids through Controller's caches.
 */
package com.vallator.cota.core.service;

import com.vallator.cota.core.common.Defines;
import com.vallator.cota.core.common.ErrorCodes;
import com.vallator.cota.core.controller.Controller;
import com.vallator.cota.core.dao.UsersDAO;
import com.vallator.cota.core.model.UserModel;
import com.vallator.cota.core.util.COTAException;
import com.vallator.cota.core.util.DatabaseConnectionUtil;
import com.vallator.cota.core.util.LogUtils;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class UserService {
	DatabaseConnectionUtil connectionUtil = null;
	private Connection connection = null;

	/**
	 * Auto-commit is turned off so that all DAO writes of one batch method land in a single commit
	 * or rollback.
	 */
	public UserService() throws COTAException {
		LogUtils.printLog("Constructor of UsersDAO");
		connectionUtil = new DatabaseConnectionUtil();
		connection = connectionUtil.getDataBaseConnection();
		try {
			connection.setAutoCommit(false);
		} catch (SQLException e) {
			throw new COTAException("Error while set AutoCommit with false", ErrorCodes.DB_INTERNAL_OPERATION_ERROR);
		}
	}

	/**
	 * Only users arriving with a null or empty status are considered; users already marked by the
	 * caller skip every check but still appear in the output file.
	 */
	public void addUser(ArrayList<UserModel> newUsers,Long currentUserId) throws COTAException {
		try {
			UsersDAO usersDao = new UsersDAO();
			ArrayList<UserModel> usersByRefType = new ArrayList<>();
			ArrayList<UserModel> usersByNormalType = new ArrayList<>();
			for (UserModel user : newUsers) {
				if (user.getStatus() == null || "".equals(user.getStatus())) {
					validateMSISDN(user);
					// A non-zero id means the name is taken; the user is marked, but the checks
					// below still run.
					if (checkUserExists(user) != 0)
						{
							LogUtils.printLog("User [" + user.getUserName() + "] already't exist");
							user.setStatus("FAILED");
							user.setDescription("User Already Exists");
						}
					// Runs even for users already marked, and if it fails its description replaces
					// the earlier one; opr 1 makes a group list or a reference user mandatory.
					checkOperationType(user,1);
					if ("".equals(user.getStatus()) || user.getStatus() == null) {
						user.setCreatedBy(currentUserId);
						// Reference users take their settings from the reference account, so their
						// group and job names are not validated here.
						if (user.getOperationType() == Defines.OPERATION_REF) {
							usersByRefType.add(user);
						} else {
							if (user.getUserGroupsNames() != null && !user.getUserGroupsNames().equalsIgnoreCase("")) {
								LogUtils.printLog("Validating groups for user [" + user.getName() + "]");	
								// Unknown group names are dropped and noted in the description,
								// but the user is not marked FAILED and is still inserted.
								validateUserGroups(user, false);
							}
							if (user.getUserJobTypes() != null && !user.getUserJobTypes().equalsIgnoreCase("")) {
								LogUtils.printLog("Validating jobTypes for user [" + user.getName() + "]");
								validateUserJobTypes(user, false);
							}
							usersByNormalType.add(user);
						}
					}
				}
			}
			// Both batches go through the same uncommitted connection, so a COTAException from
			// either is rolled back together in the catch block.
			if (!usersByRefType.isEmpty()) {
				usersDao.insertUsersByUserReference(connection, usersByRefType);
			}
			if (!usersByNormalType.isEmpty()) {
				usersDao.insertUsersByNoramlType(connection, usersByNormalType);
			}
			connectionUtil.commitConnection(connection);			
			writer(newUsers);
		} catch (COTAException e) {
			LogUtils.printErrorLog(getClass().getName() + "can't insert users , ERROR_CODE=" + e.getCode(), e);
			// The file is still written after the rollback so that per-user descriptions set
			// before the error are kept, then the exception is rethrown to the caller.
			connectionUtil.rollBackConnection(connection);
			writer(newUsers);
			throw e;
		}
	}

	/**
	 * Unlike addUser, the operation type is decided before the existence check, and opr 2 lets a
	 * user with neither groups nor a reference pass without a status.
	 */
	public void editUser(ArrayList<UserModel> usersToBeUpdated) throws COTAException {
		try {
			UsersDAO usersDao = new UsersDAO();
			ArrayList<UserModel> usersByRefType = new ArrayList<>();
			ArrayList<UserModel> usersByNormalType = new ArrayList<>();

			for (UserModel user : usersToBeUpdated) {
				if ("".equals(user.getStatus())|| user.getStatus() == null) {
					validateMSISDN(user);
					checkOperationType(user,2);					
					// Zero covers both a missing name and a failed lookup, since checkUserExists
					// swallows DAO errors; either way the user is marked as not existing.
					if (checkUserExists(user) == 0) {
						LogUtils.printLog("User [" + user.getUserName() + "] doesn't exist");	
						user.setStatus("FAILED");
						user.setDescription("User Doesn't Exists");
					}
					if ("".equals(user.getStatus())|| user.getStatus() == null) {
						if (user.getOperationType() == Defines.OPERATION_REF) {
							usersByRefType.add(user);
						} else {
							// The stored id is needed first because the duplicate checks fetch the
							// user's current assignments by id.
							long userId = usersDao.getUserIdByName(connection, user.getUserName());
							user.setUserId(userId);
							if (user.getUserGroupsNames() != null && !user.getUserGroupsNames().equalsIgnoreCase("")) {
								LogUtils.printLog("Validating groups for user [" + user.getUserName() + "]");
								// With true, groups the user already holds are removed. Example:
								// held ids {5}, input "a,b" with a mapped to 5 and b to 7 leaves
								// names "b", ids [7] and description ", Groups [a] already exist".
								validateUserGroups(user, true);
							}
							if (user.getUserJobTypes() != null && !user.getUserJobTypes().equalsIgnoreCase("")) {
								LogUtils.printLog("Validating jobTypes for user [" + user.getName() + "]");
								validateUserJobTypes(user, true);
							}
							usersByNormalType.add(user);
							
						}
					}			
				}
			}
			if (!usersByRefType.isEmpty()) {
				usersDao.updateUsersByUserRefrence(connection, usersByRefType);
			}
			if (!usersByNormalType.isEmpty()) {
				usersDao.updateUsersByNormalType(connection, usersByNormalType);
			}
			connectionUtil.commitConnection(connection);
			writer(usersToBeUpdated);
		} catch (COTAException e) {
			LogUtils.printErrorLog(getClass().getName() + "Can't edit user , ERROR_CODE=" + e.getCode(), e);
			connectionUtil.rollBackConnection(connection);
			writer(usersToBeUpdated);
			throw e;
		}
	}

	/**
	 * Unlike the other batch methods, the incoming status is ignored: every user whose name
	 * resolves to an id is deleted.
	 */
	public void deleteUser(ArrayList<UserModel> usersToBeDeleted) throws COTAException {
		try {
			UsersDAO usersDao = new UsersDAO();
			ArrayList<UserModel> usersToDelete = new ArrayList<>();
			for (UserModel user : usersToBeDeleted) {
				if (checkUserExists(user) == 0){
					LogUtils.printLog("User [" + user.getUserName() + "] doesn't exist");
					user.setStatus("FAILED");
					user.setDescription("User Doesn't Exists");
				}
				else{
					usersToDelete.add(user);}
			}
			// The commit happens only when something was deleted; a batch of missing users is
			// written to the file without a commit.
			if (!usersToDelete.isEmpty()) {
				usersDao.deleteUser(connection, usersToDelete);
				connectionUtil.commitConnection(connection);
			}
			writer(usersToBeDeleted);
		} catch (COTAException e) {
			LogUtils.printErrorLog(getClass().getName() + "can't delete user , ERROR_CODE=" + e.getCode(), e);
			connectionUtil.rollBackConnection(connection);
			writer(usersToBeDeleted);
			throw e;
		}
	}

	/**
	 * No existence check is made here: each unmarked user's id is looked up and the user goes to
	 * the DAO carrying only the group and job names found in the caches.
	 */
	public void deleteGroupsAndJobs(ArrayList<UserModel> usersToBeDeleted) throws COTAException {
		try {
			UsersDAO usersDao = new UsersDAO();
			ArrayList<UserModel> usersValid = new ArrayList<>();
			for (UserModel user : usersToBeDeleted) {
				if ("".equals(user.getStatus())|| user.getStatus() == null) {
					long userId = usersDao.getUserIdByName(connection, user.getUserName());
					user.setUserId(userId);
					if (user.getUserGroupsNames() != null && !user.getUserGroupsNames().equalsIgnoreCase("")) {
						LogUtils.printLog("Validating groups for user [" + user.getUserName() + "]");
						validateUserGroups(user, false);
					}
					if (user.getUserJobTypes() != null && !user.getUserJobTypes().equalsIgnoreCase("")) {
						LogUtils.printLog("Validating jobTypes for user [" + user.getName() + "]");
						validateUserJobTypes(user, false);
					}
					usersValid.add(user);
				}
			}
			if (!usersValid.isEmpty()) {
				usersDao.deleteUserGroupsAndJobs(connection, usersValid);
			}
			connectionUtil.commitConnection(connection);
			writer(usersToBeDeleted);
		} catch (COTAException e) {
			LogUtils.printErrorLog(getClass().getName() + "can't delete user , ERROR_CODE=" + e.getCode(), e);
			connectionUtil.rollBackConnection(connection);
			writer(usersToBeDeleted);
			throw e;		
			}
	}

	// Settings come either from a reference user ("R") or from the given groups ("N"), never both.
	public void checkOperationType(UserModel user, int opr) throws COTAException {
		long userReferenceId = 0L;
		if (user.getUserReferenceName() != null && !user.getUserReferenceName().isEmpty()
				&& user.getUserGroupsNames() != null && !user.getUserGroupsNames().isEmpty()) {
			user.setStatus("FAILED");
			user.setDescription("more than one type for getting settings");
		} else if (user.getUserReferenceName() != null && !user.getUserReferenceName().isEmpty()) {
			// The reference name is lowercased before the lookup, while checkUserExists looks up
			// user names as given.
			userReferenceId = new UsersDAO().getUserIdByName(connection, user.getUserReferenceName().toLowerCase());
			if (userReferenceId != 0) {
				user.setUserReferenceId(userReferenceId);
				user.setOperationType(Defines.OPERATION_REF);
			} else {
				user.setStatus("FAILED");
				user.setDescription("Can't get user reference id");
			}
		} else if (user.getUserGroupsNames() != null && !user.getUserGroupsNames().isEmpty()) {
			user.setOperationType(Defines.OPERATION_NORM);
		} else if ((user.getUserGroupsNames() == null || user.getUserGroupsNames().isEmpty()) && opr == 1) {
			user.setStatus("FAILED");
			user.setDescription("Group Name is mandatory");
		}
	}

	/**
	 * Returns the user's id, or 0 when the name is unknown or the DAO call fails; errors are
	 * logged and swallowed, so callers read a failure as absence.
	 */
	public long checkUserExists(UserModel user) {
		long userReferenceId = 0;
		try {
			UsersDAO usersDao = new UsersDAO();
			userReferenceId = usersDao.getUserIdByName(connection, user.getUserName());
		} catch (COTAException e) {
			LogUtils.printErrorLog(getClass().getName() + e.getMessage() + " , ERROR_CODE=" + e.getCode(), e);
		}
		return userReferenceId;
	}

	
	/**
	 * Writes each user's toString on its own line to Defines.FILE_NAME inside
	 * Defines.WRITER_PATH_FILE. PrintWriter truncates an existing file, so each batch replaces the
	 * previous output. All errors are swallowed, so callers in catch blocks still rethrow their
	 * own exception.
	 */
	public void writer(ArrayList<UserModel> users) {
		String outPutFilePath = Defines.WRITER_PATH_FILE;
		PrintWriter pw = null;
		try {
			File file = new File(outPutFilePath);
			if (file.exists()) {			
				pw = new PrintWriter(outPutFilePath + "/" + Defines.FILE_NAME, "UTF-8");
				for (UserModel user : users) {
					pw.append(user.toString());
					pw.append("\n");
				}
			} else {
				LogUtils.printLog(getClass().getName() + "Output directory doesn't exists");
			}
		} catch (Exception e) {
			LogUtils.printErrorLog(getClass().getName() + "Error when write output file" + e.getMessage(), e);
		}finally {
			try {
				if (pw != null){
				pw.flush(); 
				pw.close();}
			} catch (Exception e) {
				LogUtils.printErrorLog(getClass().getName() + "Error when write output file" + e.getMessage(), e);
			}
		}
	}
	public void validateMSISDN(UserModel user){
		
		// Accepts an optional leading "+" followed by 11 to 14 digits: "+12345678901" passes,
		// while a 15-digit number fails. A null MSISDN throws NullPointerException.
		if (!user.getMsisdn().matches("[+]?[0-9]{11}[0-9]{0,3}")){
			LogUtils.printLog("User [" + user.getUserName() + "] MSISDN [" + user.getMsisdn() + "] is invalid");
			user.setStatus("FAILED");
			user.setDescription("Invalid MSISDN");
		}
	}
	
	/**
	 * Returns "" when the DAO call throws; the error is only logged.
	 */
	public String getUserPasswordByName(String username) 
	{
		String userPassword = "";
		try {
			UsersDAO usersDao = new UsersDAO();
			userPassword = usersDao.getUserPasswordByName(connection, username);
		} catch (COTAException e) {
			LogUtils.printErrorLog(getClass().getName() + e.getMessage() + " , ERROR_CODE=" + e.getCode(), e);
		}
		return userPassword;
	}
	
	public long getUserIdByName(String username) 
	{
		long userReferenceId = 0;
		try {
			UsersDAO usersDao = new UsersDAO();
			userReferenceId = usersDao.getUserIdByName(connection, username);
		} catch (COTAException e) {
			LogUtils.printErrorLog(getClass().getName() + e.getMessage() + " , ERROR_CODE=" + e.getCode(), e);
		}
		return userReferenceId;
	}
	
	/**
	 * Splits the comma-separated names without trimming, so "a, b" looks up " b". Names missing
	 * from Controller.groupsCache are dropped and listed in the description, but the user is never
	 * marked FAILED here.
	 */
	private void validateUserGroups(UserModel user, boolean checkDuplicates) throws COTAException
	{
		LogUtils.printLog("Check for exist Group name="+user.getUserGroupsNames());
		String desc="";
		List<String> userGroupsNames = Arrays.asList(user.getUserGroupsNames().split(","));
		ArrayList<Long> userGroupsIds = new ArrayList<Long>();
		ArrayList<String> existingGroups = new ArrayList<String>();
		ArrayList<String> validGroups = new ArrayList<String>();
		ArrayList<String> nonExistingGroups = new ArrayList<String>();
		for(String group : userGroupsNames)
		{
			if (Controller.groupsCache.get(group) == null) {
				nonExistingGroups.add(group);
				continue;
			}
			else
			{
				existingGroups.add(group);
				validGroups.add(group);
				userGroupsIds.add(Controller.groupsCache.get(group));
			}
		}
		if(nonExistingGroups.size()>0)
		{
			desc += "Groups "+nonExistingGroups.toString() + " don't exist";
			LogUtils.printLog("Groups "+nonExistingGroups.toString() + " don't exist");
		}
		if(checkDuplicates)
		{
			LogUtils.printLog("Check for duplicate Group name="+user.getUserGroupsNames());
			GroupsService groupsService = new GroupsService();
			HashSet<Long> assignedGroupsIds = groupsService.getUserAssigned(connection, user.getUserId());
			ArrayList<String> assignedGroupsNames = new ArrayList<String>();
			for(String group: existingGroups){			
				if(assignedGroupsIds.contains(Controller.groupsCache.get(group))){
					assignedGroupsNames.add(group);
					// remove is given a Long, so the remove(Object) overload runs and drops that
					// id value, not the element at an index.
					userGroupsIds.remove(Controller.groupsCache.get(group));
					validGroups.remove(group);
				}
			}
			if(assignedGroupsNames.size()>0)
			{
				desc += ", Groups "+assignedGroupsNames.toString() + " already exist";
				LogUtils.printLog("Groups "+assignedGroupsNames.toString() + " already exist");
			}		
		}
		// When every name is valid and none are duplicates, desc is empty yet still set, so the
		// description becomes "" instead of null; a later job type check then yields "_Job types
		// [x] don't exist".
		desc = user.getDescription() == null ? desc : user.getDescription()+"_"+desc;
		user.setDescription(desc);
		// The kept names are rejoined from the list's toString, so "a,b" comes back as "a, b",
		// with a space.
		user.setUserGroupsNames(validGroups.toString().replace("[", "").replace("]", ""));
		user.setUserGroupsIds(userGroupsIds);
	}
	
	/**
	 * Mirrors validateUserGroups for job types, resolving names through Controller.jobTypesCache;
	 * the job types a user already holds come from JobsService, which reads over its own
	 * connection rather than this one.
	 */
	private void validateUserJobTypes(UserModel user, boolean checkDuplicates) throws COTAException
	{
		LogUtils.printLog("Check for exist Jop Type name="+user.getUserJobTypes());
		String desc="";
		List<String> userJobTypes = Arrays.asList(user.getUserJobTypes().split(","));
		ArrayList<String> existingJobTypes = new ArrayList<String>();
		ArrayList<String> validJobTypes = new ArrayList<String>();
		ArrayList<Long> userJobTypesIds = new ArrayList<Long>();
		ArrayList<String> nonExistingJobTypes = new ArrayList<String>();
		for(String jobType : userJobTypes)
		{
			if (Controller.jobTypesCache.get(jobType) == null) {
				nonExistingJobTypes.add(jobType);
				continue;
			}
			else
			{
				existingJobTypes.add(jobType);
				validJobTypes.add(jobType);
				userJobTypesIds.add(Controller.jobTypesCache.get(jobType));
			}
		}
		if(nonExistingJobTypes.size()>0)
		{
			desc += "Job types "+nonExistingJobTypes.toString() + " don't exist";
			LogUtils.printLog("Job types "+nonExistingJobTypes.toString() + " don't exist");
		}
		if(checkDuplicates)
		{
			LogUtils.printLog("Check for duplicate Jop Type name="+user.getUserJobTypes());
			JobsService jobsService = new JobsService();
			HashSet<Long> assignedJobTypesIds = jobsService.getUserAssigned(user.getUserId());
			ArrayList<String> assignedJobTypesNames = new ArrayList<String>();
			for(String jobType: existingJobTypes){				
				if(assignedJobTypesIds.contains(Controller.jobTypesCache.get(jobType))){
					assignedJobTypesNames.add(jobType);
					userJobTypesIds.remove(Controller.jobTypesCache.get(jobType));
					validJobTypes.remove(jobType);
				}
			}
			if(assignedJobTypesNames.size()>0)
			{
				desc += ", Job Types "+assignedJobTypesNames.toString() + " already exist";
				LogUtils.printLog("Job Types "+assignedJobTypesNames.toString() + " already exist");
			}		
		}
		desc = user.getDescription() == null ? desc : user.getDescription()+"_"+desc;
		user.setDescription(desc);
		user.setUserJobTypes(validJobTypes.toString().replace("[", "").replace("]", ""));					
		user.setUserJobTypesIds(userJobTypesIds);
	}	
	

}
