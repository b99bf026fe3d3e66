/*
 * Loads runtime settings and lookup caches into static state: loadDynamicConfig copies database
 * and file-path entries from the cotaUsers bundle into Defines, and loadCache fills two name-to-id
 * maps through the group and job services.
 */
package com.vallator.cota.core.controller;

import com.vallator.cota.core.common.Defines;
import com.vallator.cota.core.common.Defines.PropertyNames;
import com.vallator.cota.core.common.ErrorCodes;
import com.vallator.cota.core.service.GroupsService;
import com.vallator.cota.core.service.JobsService;
import com.vallator.cota.core.util.COTAException;

import java.util.HashMap;
import java.util.ResourceBundle;

public class Controller {

	/**
	 * Both maps stay null until loadCache runs and are replaced, not merged, on each call.
	 */
	public static HashMap<String, Long> groupsCache;
	public static HashMap<String, Long> jobTypesCache;

	public static void loadDynamicConfig() throws COTAException {
		try {
			ResourceBundle rb = ResourceBundle.getBundle(PropertyNames.PROP_NAME);
			Defines.DB_USER = rb.getString(PropertyNames.DB_USER_NAME);
			Defines.DB_PASSWORD = rb.getString(PropertyNames.DB_PASSWORD);
			Defines.DB_DRIVER = rb.getString(PropertyNames.DB_DRIVER_URL);
			Defines.DB_URL = rb.getString(PropertyNames.DB_URL);
			Defines.WRITER_PATH_FILE = rb.getString(PropertyNames.WRITER_PATH_FILE);
			Defines.INSERT_PATH_FILE = rb.getString(PropertyNames.INSERT_PATH_FILE);
		} catch (Exception ex) {
			throw new COTAException("Failed to load database Properties", ErrorCodes.GENERAL_ERROR);
		}
	}

	public static void loadCache() throws COTAException {
		// Groups load first, so if that throws, jobTypesCache keeps its old value.
		loadGroups();
		loadJobTypes();
	}

	private static void loadGroups() throws COTAException {
		GroupsService groupsService = new GroupsService();
		groupsCache = groupsService.getAll();
	}

	private static void loadJobTypes() throws COTAException {
		JobsService jobsService = new JobsService();
		jobTypesCache = jobsService.getAllTypes();
	}
}
