/*
 * Gathers the string codes passed to COTAException to say what failed, roughly banded by area:
 * login, lookup and employee checks mostly in the 100s, file upload in the 300s, database and
 * session in the 600s, and general and user-input codes in the 8000s and 9000s. The codes are
 * strings, so comparing them needs equals, not numeric comparison. Fields without final can be
 * reassigned at runtime, and every later reader sees the new value.
 */
package com.vallator.cota.core.common;

public class ErrorCodes {

    /**
     * Values in the 100 block are not in numeric order, for example 120 follows 115 and 141 sits
     * near 108, so check the whole class before picking a new code.
     */
    public static String LOGIN_USER_NOT_FOUND = "101";
    public static String LDAP_AUTHENTICATION_FAILURE = "102";
    public static String LOGIN_USER_NOT_FOUND_ON_LDAP = "107";
    public static String DB_JDBC_CONNECTION_FAILED = "601";
    public static String DB_DS_CONNECTION_FAILED = "602";
    public static String DB_CLOSE_RESOURCE_FAILURE = "603";
    /**
     * 610 and 611 sit between 603 and 604, so the 600 codes are also out of order.
     */
    public static String DB_ROLLBACK_FAILURE = "610";
    public static String DB_COMMIT_FAILURE = "611";
    public static String DB_INVALID_SQL_OPERATION = "604";
    public static String DB_INTERNAL_OPERATION_ERROR = "605";
    public static String HB_CLOSE_RESOURCE_FAILURE = "606";
    public static String HB_ROLLBACK_FAILURE = "607";
    public static String HB_OPEN_SESSION_FAILED = "608";
    /**
     * 666 lies outside the 601 to 611 run used by the other database codes.
     */
    public static String DB_DUBLICATE_OBJECT_INSERTED = "666";
    /**
     * This code and the next two, 99 and 999, fall outside the 100, 300 and 600 bands.
     */
    public static String SEC_USER_NOT_AUTHORIZED = "201";
    public static String ERR_INTERNAL_PAGE_ERROR = "99";
    public static String UNKNOWN_ERROR = "999";
    public static String UNIQUE_LOOKUP_NAME_ERROR = "108";
    public static String UNIQUE_UNIT_NAME_ERROR = "141";
    public static String REQUIRED_LOOKUP_NAME_ERROR = "109";
    public static String SESSION_FACTORY_ERROR = "110";
    public static String LOOKUP_NOT_FOUND = "111";
    public static String UNIQUE_USER_NAME_ERROR = "112";
    public static String REQUIRED_USER_NAME_ERROR = "113";
    public static String REQUIRED_EMPLOYEE_NAME_ERROR = "114";
    public static String REQUIRED_STAFF_ID_ERROR = "115";
    public static String UNIQUE_STAFF_ID_ERROR = "120";
    public static String REQUIRED_EMAIL_ERROR = "116";
    public static String REQUIRED_IS_ACTIVE_ID_ERROR = "117";
    public static String REQUIRED_EMPLOYEE_LEVEL_ERROR = "118";
    public static String REQUIRED_ACESS_LEVEL_ERROR = "119";
    public static String INVALID_OR_MISSING_GROUP_ERROR = "121";
    public static String INVALID_OR_MISSING_UNIT__ERROR = "122";
    public static String INVALID_OR_MISSING_MANAGER_NAME_ERROR = "123";
    public static String FAILURE_SEARCH_CRITERIA_GENERATION = "125";
    public static String FAILURE_ASSIGNING_LEVEL_MANAGER = "126";
    public static String FAILURE_CHOOSING_ACTION = "127";
    public static String FAILURE_SAME_PERCENTAGE = "128";
    public static String ERR_NOSEARCH_CRITERIA = "129";
    public static String ERR_NO_ASSIGNED_SUPERVISOR = "130";
    public static String ERR_NO_ASSIGNED_MANAGER = "131";
    public static String ERR_NO_ASSIGNED_UNIT = "132";
    public static String ERR_EMPLOYEE_HAS_NO_USERID = "133";
    public static String ERR_EMPLOYEE_NOLONGER_EXIST = "134";
    public static String FALIURE_LEVEL_CHANGING = "135";
    public static String ERR_EMPLOYEE_OUT_OF_RATING = "136";
    public static String ERR_NO_MATCHING_MAIL_EVENT_TYPE = "137";
    public static String MISSING_loginID__ERROR = "138";
    public static String MISSING_IEX__ERROR = "139";
    public static String MISSING_CONFIGURATION = "140";
    public static String ERR_NO_ASSIGNED_SKILLS = "142";
    //Start Upload File
    public static String SC_SHEET_AUTO_FAILED = "300";
    public static String FAILURE_PARSING = "301";
    public static String FAILURE_EXPORTING = "302";
    public static String FAILURE_UPLOADING = "303";
    public static String FALIURE_MAIL_SENDING = "304";
    public static String INVALID_ACTION_FOR_FILE_SPCIFIED = "305";
    public static String FAILURE_MAIL_MAINTENANCE = "306";
    public static String UNSELECTED_MAIL_SUPER = "307";
    public static String UNSELECTED_MAILS = "308";
    public static String EXCEEDING_NUMBER_OF_ROWS = "309";
    public static String EXCEEDING_NUMBER_OF_COLUMN = "314";
    public static String EMPLOYEE_NOT_FOUND = "310";
    public static String NUMBER_EXCEEDS_RANGE = "313";
    public static String EXCEEDING_NUMBER_OF_ROWS_ERROR = "315";
    public static String OBSERVATION_CALCULATION_NA_EXTERNAL_FAILURE = "311";
    public static String OBSERVATION_CALCULATION_NA_INTERNAL_FAILURE = "312";
    //End of Upload
    public static final String GENERAL_ERROR = "8000";
    public static final String EXECUTE_PROCESS_ERROR = "8001";
    /**
     * CF_EE_SP_ERROR is exactly this prefix followed by error.
     */
    public static final String CF_EE_ERROR_CODE_PREFIX = "cf_ee_sp_";
    /**
     * The values 1, 2 and 3 match no other code in this class.
     */
    public static final String CF_EE_No_DATA_FOUND = "1";
    public static final String CF_EE_INVALID_INPUT_PARAMETER = "2";
    public static final String CF_EE_FAIL = "3";
    public static final String CF_EE_SP_ERROR = "cf_ee_sp_error";
    public static final String USER_MANDATORY_FIELDS = "9001";
    public static final String MORE_THAN_ONE_OPERATION = "9002";
}
