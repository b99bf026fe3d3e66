/*
 * Holds one row of the users sheet as read, the ids that lookups fill in, the operation type
 * chosen for it and the outcome, which is a status and a description. Callers in this document set
 * fields one by one, and the service and parser checks then write status, description,
 * operationType and ids back onto the same object. toString turns the row into one CSV line. The
 * setters do no checking, so null stays null.
 */
package com.vallator.cota.core.model;

import java.util.ArrayList;

/**
 * One row of the users sheet. Ids are 0 until looked up or assigned.
 */
public class UserModel {

	private String userName;
	private String email;
	private String name;
	private String msisdn;
	/**
	 * Comma-separated group names as given in the sheet; MainTest expects the written line to
	 * carry only the groups kept, joined by ", ", such as "Sales, Support".
	 */
	private String userGroupsNames;
	private String userJobTypes;
	private String userReferenceName;
	/**
	 * Null until a check sets it; the tests read null as passed, and set values seen are "FAILED"
	 * and "SUCCESS".
	 */
	private String status;
	private String description;
	/**
	 * UserServiceTest expects "R" for a row that names a reference user and "N" for a row that
	 * gives groups.
	 */
	private String operationType;

	/**
	 * Primitive longs, so an unset id reads as 0, never null.
	 */
	private long userId;
	private long userReferenceId;
	private long createdBy;

	/**
	 * Null until set; the getter hands back the stored list itself, so a caller's changes show up
	 * here.
	 */
	private ArrayList<Long> userGroupsIds;
	private ArrayList<Long> userJobTypesIds;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getUserGroupsNames() {
		return userGroupsNames;
	}

	public void setUserGroupsNames(String userGroupsNames) {
		this.userGroupsNames = userGroupsNames;
	}

	public String getUserJobTypes() {
		return userJobTypes;
	}

	public void setUserJobTypes(String userJobTypes) {
		this.userJobTypes = userJobTypes;
	}

	public String getUserReferenceName() {
		return userReferenceName;
	}

	public void setUserReferenceName(String userReferenceName) {
		this.userReferenceName = userReferenceName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getUserReferenceId() {
		return userReferenceId;
	}

	public void setUserReferenceId(long userReferenceId) {
		this.userReferenceId = userReferenceId;
	}

	public long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(long createdBy) {
		this.createdBy = createdBy;
	}

	public ArrayList<Long> getUserGroupsIds() {
		return userGroupsIds;
	}

	public void setUserGroupsIds(ArrayList<Long> userGroupsIds) {
		this.userGroupsIds = userGroupsIds;
	}

	public ArrayList<Long> getUserJobTypesIds() {
		return userJobTypesIds;
	}

	public void setUserJobTypesIds(ArrayList<Long> userJobTypesIds) {
		this.userJobTypesIds = userJobTypesIds;
	}

	/**
	 * The line written to COTA_Output_BR.csv: the sheet's columns in order, then status and
	 * description, each quoted so that a list of groups stays in one column.
	 */
	@Override
	public String toString() {
		// Only these nine columns are written, in sheet order; the ids, operationType and the id
		// lists stay out of the output.
		String[] values = { userName, email, name, msisdn, userGroupsNames, userJobTypes, userReferenceName,
				status, description };
		StringBuilder line = new StringBuilder();
		for (String value : values) {
			// A comma goes only between values, so the line has no leading or trailing comma.
			if (line.length() > 0) {
				line.append(",");
			}
			// Null becomes an empty quoted field, and inner quotes are doubled; for example the
			// value a"b is written as "a""b". Spaces are kept, so "ann " keeps its trailing space.
			line.append("\"").append(value == null ? "" : value.replace("\"", "\"\"")).append("\"");
		}
		return line.toString();
	}
}
