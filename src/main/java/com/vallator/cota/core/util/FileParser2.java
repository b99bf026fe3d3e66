/*
 * Reads user rows from the single .xlsx file in the Defines.INSERT_PATH_FILE directory into
 * UserModel objects and flags rows that lack fields the chosen operation needs. parseFileToUsers
 * loads the first sheet, skips the header row and reads columns 1 to 7 of each later row by column
 * index, rendering them with toString. It then passes each user to checkMandatoryFields with its
 * data-row number. Rows that fail the check stay in the list with status FAILED and a description,
 * while file or cell-type errors end the whole parse with a COTAException coded FAILURE_PARSING.
 */
package com.vallator.cota.core.util;

import com.vallator.cota.core.common.Defines;
import com.vallator.cota.core.common.ErrorCodes;
import com.vallator.cota.core.model.UserModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class FileParser2 {

	
	public ArrayList<UserModel> parseFileToUsers(int operationType) throws COTAException {
		
		ArrayList<UserModel> usersList=new ArrayList<>();
		
		try {
			
			File xlsxFile[]=new File(Defines.INSERT_PATH_FILE).listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".xlsx");
				}
			});
			
			
			if(xlsxFile.length!=1){
				throw new COTAException("must be only one xlsx file in directory!!",ErrorCodes.FAILURE_PARSING);
			}
			FileInputStream excelFile = new FileInputStream(xlsxFile[0]);
			Workbook workbook = new XSSFWorkbook(excelFile);
			// The workbook holds the whole file in memory, so the file is closed at once.
			excelFile.close();
			// With this policy getCell returns null for blank cells, so the null check below skips
			// them instead of letting toString throw on the blank type.
			workbook.setMissingCellPolicy(Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);

			Sheet datatypeSheet = workbook.getSheetAt(0);
			Iterator<Row> iterator = datatypeSheet.iterator();
			// Data-row number used in the mandatory-field log lines; the first row after the
			// header is 1.
			int rowNum = 1;

			//ignore header
			iterator.next();
			while (iterator.hasNext()) {

				UserModel user=new UserModel();
				Row currentRow = iterator.next();
				// getLastCellNum is one past the last cell index, or -1 for a row with no cells,
				// so the max always visits columns 0 to 7: a row ending at index 4 gives 5 and is
				// raised to 8, while a row of 10 cells keeps 10 and columns 8 and 9 fall to
				// default.
				int lastColumn = Math.max(currentRow.getLastCellNum(), 8);
				
				StringBuilder logging=new StringBuilder();
				for (int cn = 0; cn < lastColumn; cn++) { // users sheet has 8 columns
					// Looking cells up by column index keeps each value tied to its own column
					// even when earlier columns are empty.
					Cell currentCell = currentRow.getCell(cn);
					if (currentCell != null) {

					switch (cn) {
					case 1:
						// User names and reference names are stored lower-cased, so "JSmith"
						// becomes "jsmith", in line with the case-insensitive notice Main prints.
						user.setUserName(toString(currentCell).toLowerCase());
						break;
					case 2:
						user.setEmail(toString(currentCell));
						break;
					case 3:
						user.setName(toString(currentCell));
						break;
					case 4:
						user.setMsisdn(toString(currentCell));
						break;
					case 5:
						user.setUserGroupsNames(toString(currentCell));
						break;
					case 6:
						user.setUserJobTypes(toString(currentCell));
						break;
					case 7:
						user.setUserReferenceName(toString(currentCell).toLowerCase());
						break;	
					default:
						break;
					}
					if (currentCell.getCellTypeEnum() == CellType.STRING) {
						logging.append(currentCell.getStringCellValue()+"--");
					} else if (currentCell.getCellTypeEnum() == CellType.NUMERIC) {
						logging.append(currentCell.getNumericCellValue()+"--");
					} else if (currentCell.getCellTypeEnum() == CellType.BOOLEAN) {
						logging.append(currentCell.getBooleanCellValue()+"--");
					}
					}
				}
				// A failed check does not drop the row; the user is still added, carrying status
				// FAILED.
				checkMandatoryFields(user,operationType,rowNum);
				usersList.add(user);
				LogUtils.printLog(logging.toString());
				rowNum++;
			}
			return usersList;
		} catch (FileNotFoundException e) {
			LogUtils.printErrorLog("xlsx File Not Found ", e);
			throw new COTAException("File Not Found !!",ErrorCodes.FAILURE_PARSING);
		} catch (IOException e) {
			LogUtils.printErrorLog("IO Exception", e);
			throw new COTAException("IO Exception",ErrorCodes.FAILURE_PARSING);
		}
	}
	
	
	/**
	 * Checks run in order and stop at the first failure, so a user missing both name and MSISDN
	 * for operation 1 gets only "Name is mandatory". A missing user name fails every operation and
	 * is replaced by a single space. Operation 4 skips the name, MSISDN and email checks and
	 * instead needs at least one of groups or job types. A user that passes keeps whatever status
	 * it already had.
	 */
	public void checkMandatoryFields(UserModel user, int operationType, int rowNum) throws COTAException{
		if(user.getUserName()==null){
			LogUtils.printLog("UserName is mandatory!! row number="+rowNum);
			user.setUserName(" ");
			user.setStatus("FAILED");
			user.setDescription("UserName is mandatory");
		}else if(user.getName()==null && operationType!=4){
			LogUtils.printLog("Name is mandatory!! row number="+rowNum);
			user.setStatus("FAILED");
			user.setDescription("Name is mandatory");
		}else if(user.getMsisdn()==null && operationType!=4){
			LogUtils.printLog("MSISDN is mandatory!! row number="+rowNum);
			user.setStatus("FAILED");
			user.setDescription("MSISDN is mandatory");
		}else if(user.getEmail()==null && operationType!=4){
			LogUtils.printLog("Email is mandatory!! row number="+rowNum);
			user.setStatus("FAILED");
			user.setDescription("Email is mandatory");
		}else if(user.getUserGroupsNames()==null && user.getUserJobTypes()==null && operationType==4){
			LogUtils.printLog("group is mandatory!! row number="+rowNum);
			user.setStatus("FAILED");
			user.setDescription("groups or job types are mandatory");
		}
	}
	
	/**
	 * Renders cells as FileParser does: numbers as Excel shows them, so 5 reads as "5", booleans
	 * as "true" or "false", and any other type throws.
	 */
	public String toString(Cell currentCell) throws COTAException{
		
		if (currentCell.getCellTypeEnum() == CellType.STRING) {
			return currentCell.getStringCellValue();
		} else if (currentCell.getCellTypeEnum() == CellType.NUMERIC) {
			return NumberToTextConverter.toText(currentCell.getNumericCellValue());
		} else if (currentCell.getCellTypeEnum() == CellType.BOOLEAN) {
			return (currentCell.getBooleanCellValue()+"");
		}
		else{
			throw new COTAException("Not supported cell format",ErrorCodes.FAILURE_PARSING);
		}
	}

}
