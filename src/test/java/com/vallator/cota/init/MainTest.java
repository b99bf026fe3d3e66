/*
 * Drives Main end to end for each operation number. Before each test the database is dropped and
 * the input and output folders are emptied. A test then seeds rows with sql, writes a workbook
 * with sheet, calls Main.main, and checks the tables with query and the written CSV with output.
 * The seeds and checks each open their own short-lived connection. CSV lines are checked by
 * position, in the same order as the sheet rows.
 */
package com.vallator.cota.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallator.cota.core.common.Defines;
import com.vallator.cota.core.controller.Controller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs each operation through Main on a sheet made here, against the in-memory stand-in database
 * named by the test cotaUsers.properties.
 */
public class MainTest {

	/**
	 * Alice is user 50, linked to group 1 and privilege 1. Later tests name her as the reference
	 * user, so links copied from her show up as group 1 and privilege 1.
	 */
	static final String SEED_ALICE = "INSERT INTO COTA_USERS (USER_ID, USER_NAME, NAME, MSISDN, EMAIL) VALUES (50, 'alice', 'Alice', '201000000001', 'alice@x.com');"
			+ "INSERT INTO COTA_USERS_GROUPS_LNK (USER_GROUP_ID, USER_ID, GROUP_ID) VALUES (900, 50, 1);"
			+ "INSERT INTO COTA_ENTITY_PRIVILEGES_LNK (ID, USER_ID, PRIVILEGE_ID, PRIVILEGE_TYPE_ID) VALUES (900, 50, 1, 1);";

	/**
	 * Alice's links to Sales, Agent (a Sales job type) and Technician that ended before the run, and
	 * a count of the links that still carry that end date.
	 */
	static final String ENDED_LINKS = "INSERT INTO COTA_USERS_GROUPS_LNK (USER_GROUP_ID, USER_ID, GROUP_ID, END_DATE) VALUES (910, 50, 1, DATE '2020-01-01');"
			+ "INSERT INTO COTA_ENTITY_PRIVILEGES_LNK (ID, USER_ID, PRIVILEGE_ID, PRIVILEGE_TYPE_ID, END_DATE) VALUES (910, 50, 1, 1, DATE '2020-01-01'), (911, 50, 3, 1, DATE '2020-01-01');";
	/**
	 * Counts the links that still carry the seeded end date. A result of 3 means the one group
	 * link and both privilege links from ENDED_LINKS were left unchanged.
	 */
	static final String ENDED_LINKS_KEPT = "SELECT (SELECT COUNT(*) FROM COTA_USERS_GROUPS_LNK WHERE END_DATE = DATE '2020-01-01')"
			+ " + (SELECT COUNT(*) FROM COTA_ENTITY_PRIVILEGES_LNK WHERE END_DATE = DATE '2020-01-01')";

	/**
	 * The query that reads this count opens its own session. Because that session is counted both
	 * before and after, it cancels out in a difference.
	 */
	static final String SESSIONS = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";

	@BeforeEach
	public void resetDatabaseAndFolders() throws Exception {
		// Runs before anything here reads the Defines paths or the database settings.
		Controller.loadDynamicConfig();
		// The next connection builds the database again from stubs/oracle/cota.sql.
		sql("DROP ALL OBJECTS");
		for (String folder : new String[] { Defines.INSERT_PATH_FILE, Defines.WRITER_PATH_FILE }) {
			File dir = new File(folder);
			// The folder is created first because listFiles returns null for a missing folder, and
			// the loop would then fail.
			dir.mkdirs();
			for (File file : dir.listFiles()) {
				// Removes old sheets and earlier output, so no file from an earlier test is left
				// for Main or output() to read.
				file.delete();
			}
		}
	}

	@Test
	public void insertByGroupsAndByReferenceUser() throws Exception {
		sql(SEED_ALICE);
		// User names with surrounding spaces are written trimmed, as they are looked up.
		sheet(new String[] { "Ann ", "ann@x.com", "Ann", "201000000002", "Sales,Nope,Support", "Agent,Technician", null },
				new String[] { " BEN", "ben@x.com", "Ben", "+201000000003", null, null, "Alice" },
				new String[] { "carl", "carl@x.com", "Carl", "12345", "Sales", null, null },
				new String[] { "alice", "a@x.com", "Alice", "201000000001", "Sales", null, null },
				new Object[] { "dora", "dora@x.com", "Dora", 201000000006d, "Billing", null, null });
		// The five rows cover a partial group match, a reference user, a bad MSISDN, a user that
		// already exists and a numeric MSISDN cell.
		Main.main(new String[] { "1" });

		// Ann is linked to groups 1 and 2 from Sales and Support; the unknown Nope is skipped and
		// named in her description.
		assertEquals("1,2", query("SELECT GROUP_ID FROM COTA_USERS_GROUPS_LNK L JOIN COTA_USERS U ON U.USER_ID = L.USER_ID WHERE USER_NAME = 'ann' ORDER BY 1"));
		assertEquals("1,3", query("SELECT PRIVILEGE_ID FROM COTA_ENTITY_PRIVILEGES_LNK L JOIN COTA_USERS U ON U.USER_ID = L.USER_ID WHERE USER_NAME = 'ann' ORDER BY 1"));
		// Ben names Alice, so he gets reference id 50 and copies of her group 1 and privilege 1,
		// with no groups of his own.
		assertEquals("50,1", query("SELECT USER_REFERENCE_ID, CREATED_BY FROM COTA_USERS WHERE USER_NAME = 'ben'"));
		assertEquals("1", query("SELECT GROUP_ID FROM COTA_USERS_GROUPS_LNK L JOIN COTA_USERS U ON U.USER_ID = L.USER_ID WHERE USER_NAME = 'ben'"));
		assertEquals("1", query("SELECT PRIVILEGE_ID FROM COTA_ENTITY_PRIVILEGES_LNK L JOIN COTA_USERS U ON U.USER_ID = L.USER_ID WHERE USER_NAME = 'ben'"));
		// A row that fails is not inserted; carl's five-digit MSISDN stops him.
		assertEquals("0", query("SELECT COUNT(*) FROM COTA_USERS WHERE USER_NAME = 'carl'"));
		// The numeric cell is stored as plain digits, not in a double's text form such as
		// 2.01000000006E11.
		assertEquals("201000000006", query("SELECT MSISDN FROM COTA_USERS WHERE USER_NAME = 'dora'"));
		// User and reference names are written lowercased with their sheet spaces kept. Status and
		// description are always the last two columns.
		assertEquals(List.of(
				"\"ann \",\"ann@x.com\",\"Ann\",\"201000000002\",\"Sales, Support\",\"Agent, Technician\",\"\",\"SUCCESS\",\"SUCCESS but Groups [Nope] don't exist_\"",
				"\" ben\",\"ben@x.com\",\"Ben\",\"+201000000003\",\"\",\"\",\"alice\",\"SUCCESS\",\"SUCCESS\"",
				"\"carl\",\"carl@x.com\",\"Carl\",\"12345\",\"Sales\",\"\",\"\",\"FAILED\",\"Invalid MSISDN\"",
				"\"alice\",\"a@x.com\",\"Alice\",\"201000000001\",\"Sales\",\"\",\"\",\"FAILED\",\"User Already Exists\"",
				"\"dora\",\"dora@x.com\",\"Dora\",\"201000000006\",\"Billing\",\"\",\"\",\"SUCCESS\",\"SUCCESS but \""),
				output());
	}

	@Test
	public void updateChangesDetailsAndAddsOnlyNewLinks() throws Exception {
		// Dave (51) starts with no links, so any links he has afterwards were copied from his
		// reference user.
		sql(SEED_ALICE + "INSERT INTO COTA_USERS (USER_ID, USER_NAME, NAME) VALUES (51, 'dave', 'Dave')");
		sheet(new String[] { "alice ", "new@x.com", "Alice New", "201000000001", "Sales,Support", "Agent,Supervisor", null },
				new String[] { " dave", "dave@x.com", "Dave D", "201000000004", null, null, "alice" },
				new String[] { "zed", "z@x.com", "Zed", "201000000009", "Sales", null, null });
		// Counted before the run, so the difference shows only the connections Main leaves open.
		long sessions = Long.parseLong(query(SESSIONS));
		Main.main(new String[] { "2" });
		// The group and job type lookups close their connections; only the one that Main opens at
		// start stays open, until the process ends.
		assertEquals(sessions + 1, Long.parseLong(query(SESSIONS)));

		// The trailing space in "alice " still matches user 50, and her name and email are
		// overwritten.
		assertEquals("Alice New,new@x.com", query("SELECT NAME, EMAIL FROM COTA_USERS WHERE USER_ID = 50"));
		// Sales was already linked, so only Support (group 2) is added and group 1 is not
		// duplicated. In the same way, Supervisor is added as privilege 2 beside the existing
		// Agent.
		assertEquals("1,2", query("SELECT GROUP_ID FROM COTA_USERS_GROUPS_LNK WHERE USER_ID = 50 ORDER BY 1"));
		assertEquals("1,2", query("SELECT PRIVILEGE_ID FROM COTA_ENTITY_PRIVILEGES_LNK WHERE USER_ID = 50 ORDER BY 1"));
		assertEquals("Dave D,50", query("SELECT NAME, USER_REFERENCE_ID FROM COTA_USERS WHERE USER_ID = 51"));
		assertEquals("1", query("SELECT GROUP_ID FROM COTA_USERS_GROUPS_LNK WHERE USER_ID = 51"));
		assertEquals("1", query("SELECT PRIVILEGE_ID FROM COTA_ENTITY_PRIVILEGES_LNK WHERE USER_ID = 51"));
		List<String> lines = output();
		// Only the newly linked groups and job types are written back, each once.
		assertEquals("\"alice \",\"new@x.com\",\"Alice New\",\"201000000001\",\"Support\",\"Supervisor\",\"\",\"SUCCESS\","
				+ "\"SUCCESS but , Groups [Sales] already exist_, Job Types [Agent] already exist\"", lines.get(0));
		assertTrue(lines.get(1).endsWith("\"SUCCESS\",\"SUCCESS\""), lines.get(1));
		// zed is not in the table, so the update fails for him.
		assertTrue(lines.get(2).endsWith("\"FAILED\",\"User Doesn't Exists\""), lines.get(2));
	}

	@Test
	public void deleteEndsAndRenamesUser() throws Exception {
		sql(SEED_ALICE + ENDED_LINKS);
		sheet(new String[] { " alice ", "a@x.com", "Alice", "201000000001", null, null, null },
				new String[] { "nobody", "n@x.com", "No", "201000000005", null, null, null });
		Main.main(new String[] { "3" });

		// The user row is ended, and its name becomes the trimmed name, then an underscore, then
		// 14 digits.
		assertTrue(query("SELECT USER_NAME FROM COTA_USERS WHERE USER_ID = 50 AND END_DATE IS NOT NULL").matches("alice_\\d{14}"));
		// Every open link is ended, while the earlier-ended links keep their date, so
		// ENDED_LINKS_KEPT still returns 3.
		assertEquals("0", query("SELECT COUNT(*) FROM COTA_USERS_GROUPS_LNK WHERE END_DATE IS NULL"));
		assertEquals("0", query("SELECT COUNT(*) FROM COTA_ENTITY_PRIVILEGES_LNK WHERE END_DATE IS NULL"));
		assertEquals("3", query(ENDED_LINKS_KEPT));
		assertTrue(output().get(0).endsWith("\"SUCCESS\",\"SUCCESS\""));
		assertTrue(output().get(1).endsWith("\"FAILED\",\"User Doesn't Exists\""));
	}

	@Test
	public void revokeEndsGroupWithItsJobTypesAndJobType() throws Exception {
		// Besides the ended links, alice has open groups 1 and 2 and open privileges 1 to 4.
		sql(SEED_ALICE + ENDED_LINKS + "INSERT INTO COTA_USERS_GROUPS_LNK (USER_GROUP_ID, USER_ID, GROUP_ID) VALUES (901, 50, 2);"
				+ "INSERT INTO COTA_ENTITY_PRIVILEGES_LNK (ID, USER_ID, PRIVILEGE_ID, PRIVILEGE_TYPE_ID) VALUES (901, 50, 2, 1), (902, 50, 3, 1), (903, 50, 4, 1)");
		sheet(new String[] { "alice", null, null, null, "Sales", "Technician", null });
		Main.main(new String[] { "4" });

		// Revoking Sales ends group 1 only, so group 2 stays open.
		assertEquals("2", query("SELECT GROUP_ID FROM COTA_USERS_GROUPS_LNK WHERE END_DATE IS NULL"));
		// Privileges 1 to 3 end, through the Sales group and the named Technician job type, which
		// leaves only 4 open.
		assertEquals("4", query("SELECT PRIVILEGE_ID FROM COTA_ENTITY_PRIVILEGES_LNK WHERE END_DATE IS NULL"));
		assertEquals("3", query(ENDED_LINKS_KEPT));
		assertTrue(output().get(0).contains("\"SUCCESS\""), output().get(0));
	}

	@Test
	public void otherNumberOnlyParses() throws Exception {
		sheet(new String[] { "ann", "ann@x.com", "Ann", "201000000002", "Sales", null, null });
		// 7 matches none of the operations: the sheet is read, but no table or output file is
		// written.
		Main.main(new String[] { "7" });

		// The one user is the one the schema script seeds; ann was not added.
		assertEquals("1", query("SELECT COUNT(*) FROM COTA_USERS"));
		assertFalse(new File(Defines.WRITER_PATH_FILE, Defines.FILE_NAME).exists());
	}

	@Test
	public void noSheetCompletesWithError() throws Exception {
		// No sheet is written here, because setup has already emptied the input folder.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			Main.main(new String[] { "1" });
		} finally {
			// Restored in finally, so System.out stays redirected only while Main runs, even if
			// Main throws.
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Completed With Error"));
		assertFalse(new File(Defines.WRITER_PATH_FILE, Defines.FILE_NAME).exists());
	}

	/**
	 * Writes the users sheet; each row holds columns B to H, null for a blank cell and a Double for a
	 * number.
	 */
	static void sheet(Object[]... rows) throws Exception {
		// The workbook always goes to users.xlsx in the input folder; try-with-resources closes
		// the workbook and the stream after the write.
		try (XSSFWorkbook workbook = new XSSFWorkbook();
				FileOutputStream out = new FileOutputStream(new File(Defines.INSERT_PATH_FILE, "users.xlsx"))) {
			// Row 0 is a header that fills only column B, and data rows start at row 1.
			Row header = workbook.createSheet("users").createRow(0);
			header.createCell(1).setCellValue("User Name");
			for (int r = 0; r < rows.length; r++) {
				Row row = workbook.getSheetAt(0).createRow(r + 1);
				// Column A holds the 1-based row number, so the given values land in columns B to
				// H.
				row.createCell(0).setCellValue(r + 1);
				for (int c = 0; c < rows[r].length; c++) {
					// A Double becomes a numeric cell and null leaves the cell absent. Any other
					// value must be a String, or the cast throws.
					if (rows[r][c] instanceof Double) {
						row.createCell(c + 1).setCellValue((Double) rows[r][c]);
					} else if (rows[r][c] != null) {
						row.createCell(c + 1).setCellValue((String) rows[r][c]);
					}
				}
			}
			workbook.write(out);
		}
	}

	static List<String> output() throws Exception {
		// Throws if Main wrote no file; tests that expect no output check with exists instead.
		return Files.readAllLines(Path.of(Defines.WRITER_PATH_FILE, Defines.FILE_NAME));
	}

	static Connection connect() throws Exception {
		// Each call opens a new connection with the URL and credentials from Defines.
		return DriverManager.getConnection(Defines.DB_URL, Defines.DB_USER, Defines.DB_PASSWORD);
	}

	static void sql(String statements) throws Exception {
		try (Connection connection = connect(); Statement statement = connection.createStatement()) {
			// A seed may hold several semicolon-separated statements, and all of them are sent in
			// this one execute call.
			statement.execute(statements);
		}
	}

	/**
	 * The rows' values joined by commas.
	 */
	static String query(String select) throws Exception {
		StringBuilder values = new StringBuilder();
		try (Connection connection = connect(); ResultSet rs = connection.createStatement().executeQuery(select)) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					// Columns and rows all run into one comma list. For example, two rows 1 and 2
					// give "1,2", and a row with Dave D and 50 gives "Dave D,50". An SQL NULL is
					// appended as the text null, and an empty result gives "".
					values.append(values.length() > 0 ? "," : "").append(rs.getString(i));
				}
			}
		}
		return values.toString();
	}
}
