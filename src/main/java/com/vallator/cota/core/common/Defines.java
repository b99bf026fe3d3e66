/*
 * Holds settings shared across the program: the six non-final fields stay null until
 * Controller.loadDynamicConfig fills them, while the final constants fix the output file name,
 * status messages and operation flags.
 */
package com.vallator.cota.core.common;

public class Defines {
	public static String DB_USER;
	public static String DB_PASSWORD;
	public static String DB_DRIVER;
	public static String DB_URL;
	public static String WRITER_PATH_FILE;
	public static String INSERT_PATH_FILE;

	public static final String FILE_NAME = "COTA_Output_BR.csv";

	public static final String SUCCESS_MSG = "SUCCESS";
	public static final String FAILED_MSG = "FAILED";

	public static final String OPERATION_REF = "R";
	public static final String OPERATION_NORM = "N";

	/**
	 * Keys read from the cotaUsers resource bundle, each copied into the matching field above.
	 */
	public static class PropertyNames {
		public static final String PROP_NAME = "cotaUsers";
		public static final String DB_USER_NAME = "userName";
		public static final String DB_PASSWORD = "password";
		public static final String DB_DRIVER_URL = "driverUrl";
		public static final String DB_URL = "dbUrl";
		public static final String WRITER_PATH_FILE = "writerPath";
		public static final String INSERT_PATH_FILE = "insertFilePath";
	}
}
