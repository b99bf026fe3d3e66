/*
 * Runs one batch user operation chosen by the first program argument: 1 insert, 2 update, 3
 * delete, 4 revoke groups and job types. It loads configuration and cache, parses the spreadsheet
 * with FileParser2 for that operation, then hands the whole list, including rows marked FAILED, to
 * the matching MainService method. A COTAException from parsing or a service is logged by its
 * error code, and the run ends with a completion-with-error banner instead of propagating.
 */
package com.vallator.cota.init;

import com.vallator.cota.core.common.ErrorCodes;
import com.vallator.cota.core.controller.Controller;
import com.vallator.cota.core.model.UserModel;
import com.vallator.cota.core.service.MainService;
import com.vallator.cota.core.service.UserService;
import com.vallator.cota.core.util.COTAException;
import com.vallator.cota.core.util.FileParser2;
import com.vallator.cota.core.util.LogUtils;

import java.util.ArrayList;

public class Main {

	public static void main(String[] args) throws COTAException, Exception {
		
		System.out.println("########### Start COTA_MANAGE_USER Engine ##########");
		
		// Configuration and cache are loaded before the argument check, so a run without arguments
		// still does both and then throws GENERAL_ERROR from outside the try.
		Controller.loadDynamicConfig();
		
		Controller.loadCache();
		
		int operationType = 0;
		String username="";
		String password="";
		
		if(args.length<1){
			throw new COTAException("Enter type of operation at args", ErrorCodes.GENERAL_ERROR);
		}
		try {
			
			LogUtils.printLog("########### Start COTA_MANAGE_USER Engine ##########");
			
			System.out.println("Please note that usernames are case in-sensitive.");
			
			new UserService();
			
			long userId = 1;
			
			// A non-numeric argument throws NumberFormatException, which the COTAException catch
			// below does not handle.
			operationType = Integer.parseInt(args[0]);

			FileParser2 fileParser = new FileParser2();

			// Parsing comes before any branch, so an operation number other than 1 to 4 still
			// reads and checks the file, then calls no service and prints the completed banner.
			ArrayList<UserModel> usersList = fileParser.parseFileToUsers(operationType);

			if (operationType == 1) { // insert
				
				// A service runs only when at least one data row was parsed; a sheet with just a
				// header still ends with the completed banner.
				if (!usersList.isEmpty() || usersList.size() != 0) {
					
					System.out.println("Type of operation = " + operationType + " (Insert)");

					MainService mainService = new MainService();

					// Every insert passes the fixed userId of 1.
					mainService.insertNewUsers(usersList, userId);
				}
			
			}else
			if (operationType == 2) { // update

				if (!usersList.isEmpty() || usersList.size() != 0) {
				
					System.out.println("Type of operation = " + operationType + " (Update)");

					MainService mainService = new MainService();

					mainService.updateUsers(usersList);
				}
			
			}else
			if (operationType == 3) { // Delete

				System.out.println("Type of operation = " + operationType + " (Delete)");

				if (!usersList.isEmpty() || usersList.size() != 0) {

					MainService mainService = new MainService();

					mainService.removeUsers(usersList);
				}
			}else
			if (operationType == 4) { // revoke

				System.out.println("Type of operation = " + operationType + " (Revoke)");

				if (!usersList.isEmpty() || usersList.size() != 0) {

					MainService mainService = new MainService();

					mainService.removeGroupsAndJobs(usersList);
				}
			}
					
			System.out.println("########### Completed ##########");
			LogUtils.printLog("########### Completed ##########");
		
		}catch (COTAException e) {
			// Only the log prefix depends on the code; every caught error ends with the same
			// banner.
			if (e.getCode() == ErrorCodes.FAILURE_PARSING) {
				LogUtils.printErrorLog("Error while parsing file : ", e);
			} else if (e.getCode() == ErrorCodes.DB_INVALID_SQL_OPERATION) {
				LogUtils.printErrorLog("Database Operation Error : ", e);
			} else if (e.getCode() == ErrorCodes.GENERAL_ERROR) {
				LogUtils.printErrorLog("Initialization failed : ", e);
			} else {
				LogUtils.printErrorLog("Unknown Error : ", e);
			}
			System.out.println("########### Completed With Error ##########");
			LogUtils.printLog("########### Completed With Error ##########");
		}
	}

}
