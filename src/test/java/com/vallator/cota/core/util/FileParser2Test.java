/*
 * Checks FileParser2.checkMandatoryFields for each operation number: 1 to 3 need user name, name,
 * MSISDN and email, and 4 needs the user name plus groups or job types. check() runs a row through
 * the parser and reduces the result to one string, so each case is a single assertion.
 */
package com.vallator.cota.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vallator.cota.core.model.UserModel;

import org.junit.jupiter.api.Test;

public class FileParser2Test {

	private static UserModel user(String userName, String name, String msisdn, String email, String groups, String jobTypes) {
		UserModel user = new UserModel();
		user.setUserName(userName);
		user.setName(name);
		user.setMsisdn(msisdn);
		user.setEmail(email);
		user.setUserGroupsNames(groups);
		user.setUserJobTypes(jobTypes);
		return user;
	}

	/**
	 * Passes 1 as the third argument. Returns "STATUS: description" when a failure was recorded,
	 * or null when status was left unset.
	 */
	private static String check(UserModel user, int operationType) throws COTAException {
		new FileParser2().checkMandatoryFields(user, operationType, 1);
		return user.getStatus() == null ? null : user.getStatus() + ": " + user.getDescription();
	}

	@Test
	public void mandatoryFieldsPerOperationType() throws COTAException {
		UserModel noUserName = user(null, "Ann", "201000000002", "a@x.com", "Sales", null);
		assertEquals("FAILED: UserName is mandatory", check(noUserName, 2));
		// After the failure, the missing user name reads as a single space, not null.
		assertEquals(" ", noUserName.getUserName());

		// Insert, update and delete need name, MSISDN and email, the first missing one reported.
		assertEquals("FAILED: Name is mandatory", check(user("ann", null, null, null, "Sales", null), 1));
		assertEquals("FAILED: MSISDN is mandatory", check(user("ann", "Ann", null, null, "Sales", null), 3));
		assertEquals("FAILED: Email is mandatory", check(user("ann", "Ann", "201000000002", null, "Sales", null), 2));
		// Missing groups pass this check on insert; "Group Name is mandatory" comes from
		// UserService's checkOperationType instead.
		assertNull(check(user("ann", "Ann", "201000000002", "a@x.com", null, null), 1));

		// Revoke needs only the user name and groups or job types.
		assertNull(check(user("ann", null, null, null, null, "Agent"), 4));
		// Revoke with neither groups nor job types fails, even though the user name is present.
		assertEquals("FAILED: groups or job types are mandatory", check(user("ann", null, null, null, null, null), 4));
	}
}
