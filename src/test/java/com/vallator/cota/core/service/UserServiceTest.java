/*
 * Exercises UserService's MSISDN check and its choice of operation type against the database
 * configured by Controller.loadDynamicConfig. One service is built before all tests and shared by
 * them. Each case makes a fresh UserModel with user() and then reads back the status, description,
 * operationType or reference id that the service set on it.
 */
package com.vallator.cota.core.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vallator.cota.core.controller.Controller;
import com.vallator.cota.core.model.UserModel;
import com.vallator.cota.core.util.COTAException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class UserServiceTest {

	private static UserService userService;

	/**
	 * Runs once for the class; configuration is loaded before the shared service is constructed.
	 */
	@BeforeAll
	public static void connect() throws COTAException {
		Controller.loadDynamicConfig();
		userService = new UserService();
	}

	/**
	 * The user name is fixed to "ann"; every field not passed in stays null.
	 */
	private static UserModel user(String msisdn, String groups, String referenceName) {
		UserModel user = new UserModel();
		user.setUserName("ann");
		user.setMsisdn(msisdn);
		user.setUserGroupsNames(groups);
		user.setUserReferenceName(referenceName);
		return user;
	}

	@Test
	public void validateMSISDN() {
		// An 11-digit number and a "+" with 14 digits pass and leave status null. A 10-digit
		// number and a 15-digit number without "+" get "Invalid MSISDN". Each assertion's message
		// is the input, so a failure names it.
		for (String valid : new String[] { "20100000000", "+12345678901234" }) {
			UserModel user = user(valid, null, null);
			userService.validateMSISDN(user);
			assertNull(user.getStatus(), valid);
		}
		for (String invalid : new String[] { "1234567890", "123456789012345" }) {
			UserModel user = user(invalid, null, null);
			userService.validateMSISDN(user);
			assertEquals("Invalid MSISDN", user.getDescription(), invalid);
		}
	}

	@Test
	public void checkOperationType() throws COTAException {
		// Giving both groups and a reference name is rejected on insert.
		UserModel both = user(null, "Sales", "admin");
		userService.checkOperationType(both, 1);
		assertEquals("more than one type for getting settings", both.getDescription());

		// The reference name is looked up lowercased; user 1 is in the stand-in's seed.
		UserModel byReference = user(null, null, "ADMIN");
		userService.checkOperationType(byReference, 1);
		assertEquals("R", byReference.getOperationType());
		assertEquals(1, byReference.getUserReferenceId());

		// On update (2), a reference name with no matching user marks the row FAILED.
		UserModel unknownReference = user(null, null, "nobody");
		userService.checkOperationType(unknownReference, 2);
		assertEquals("FAILED", unknownReference.getStatus());
		assertEquals("Can't get user reference id", unknownReference.getDescription());

		// Groups alone select operation type "N".
		UserModel byGroups = user(null, "Sales", null);
		userService.checkOperationType(byGroups, 1);
		assertEquals("N", byGroups.getOperationType());

		// Groups are mandatory on insert only.
		UserModel noGroupsInsert = user(null, null, null);
		userService.checkOperationType(noGroupsInsert, 1);
		assertEquals("Group Name is mandatory", noGroupsInsert.getDescription());
		// On update, an empty group string leaves the row unmarked.
		UserModel noGroupsUpdate = user(null, "", null);
		userService.checkOperationType(noGroupsUpdate, 2);
		assertNull(noGroupsUpdate.getStatus());
	}
}
