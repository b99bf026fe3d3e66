/*
 * Reads user rows from the single .xlsx file in the working directory into UserModel objects.
 * parseFileToUsers finds the file, loads its first sheet, skips the first row as a header and
 * turns each later row into one user. It uses toString to render each mapped cell as text. A read
 * or cell-type failure ends the parse with a COTAException coded FAILURE_PARSING, so no partial
 * list is returned.
 */
package com.vallator.cota.core.util;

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

public class FileParser {

	
	public ArrayList<UserModel> parseFileToUsers() throws COTAException {
		
		ArrayList<UserModel> usersList=new ArrayList<>();
		
		try {
			
			// Only names ending in ".xlsx" are kept, and the match is case-sensitive, so
			// "users.XLSX" would not be found.
			File xlsxFile[]=new File("./").listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".xlsx");
				}
			});
			
			
			// Zero matching files and two or more both stop the run, so a second workbook in the
			// directory blocks the parse.
			if(xlsxFile.length!=1){
				throw new COTAException("must be only one xlsx file in directory!!",ErrorCodes.FAILURE_PARSING);
			}
			FileInputStream excelFile = new FileInputStream(xlsxFile[0]);
			Workbook workbook = new XSSFWorkbook(excelFile);
			// The workbook holds the whole file in memory, so the file is closed at once.
			excelFile.close();
			Sheet datatypeSheet = workbook.getSheetAt(0);
			Iterator<Row> iterator = datatypeSheet.iterator();

			//ignore header
			iterator.next();
			while (iterator.hasNext()) {

				UserModel user=new UserModel();
				Row currentRow = iterator.next();
				// Row.iterator returns only the cells present in the row, so a column that was
				// never written is skipped rather than returned as empty.
				Iterator<Cell> cellIterator = currentRow.iterator();
				
				// Counts cells in the order the iterator returns them, not by column index: if
				// column 2 was never written, the value in column 3 gets position 2 and is stored
				// as the email.
				int cell=0;
				StringBuilder logging=new StringBuilder();
				while (cellIterator.hasNext()) {

					Cell currentCell = cellIterator.next();
										
					// Only string, numeric and boolean values go into the log line; other types
					// add nothing here but still reach toString below when they fall in positions
					// 1 to 7.
					if (currentCell.getCellTypeEnum() == CellType.STRING) {
						logging.append(currentCell.getStringCellValue()+"--");
					} else if (currentCell.getCellTypeEnum() == CellType.NUMERIC) {
						logging.append(currentCell.getNumericCellValue()+"--");
					} else if (currentCell.getCellTypeEnum() == CellType.BOOLEAN) {
						logging.append(currentCell.getBooleanCellValue()+"--");
					}
					// Position 0 falls to default and is never stored, positions 1 to 7 fill the
					// fields, and any position past 7 is ignored.
					switch (cell) {
					case 1:
						user.setUserName(toString(currentCell));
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
						user.setUserReferenceName(toString(currentCell));
						break;	
					default:
						break;
					}
					cell++;
				}
				System.out.println(user.getName());
				// Each data row yields a user, even when none of its fields were set.
				usersList.add(user);
				LogUtils.printLog(logging.toString());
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
	 * Numbers come back as Excel turns them into text, so 5 reads as "5" and 201000000 as
	 * "201000000". Any type other than string, number or boolean, such as a formula or blank cell,
	 * fails the whole parse.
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
