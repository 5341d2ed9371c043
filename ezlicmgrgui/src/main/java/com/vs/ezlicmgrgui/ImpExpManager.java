package com.vs.ezlicmgrgui;

import com.enode.xalt.DefaultTableModel;
import com.vs.ezdbmgr.EZDBDuplicateKeyException;
import com.vs.ezdbmgr.EZDBManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Enumeration;

import javax.swing.JTable;

/**
 * ImpExpManager.java<br>
 * This class manages importing and exporting data from and to operator-specified files
 */
public class ImpExpManager {

	/**
	 * Constant - default import / export directory
	 */
	public static final String IMPEXP_DEFAULT_DIRECTORY             = "export";

	/**
	 * Constant - string representing an XML formatted file
	 */
	public static final String IMPEXP_XML_FILE_EXTENSION            = "xml";

	/**
	 * Constant - string representing a comma separated formatted file
	 */
	public static final String IMPEXP_CSV_FILE_EXTENSION            = "csv";

	/**
	 * Constant - string representing a tab separated formatted file
	 */
	public static final String IMPEXP_TAB_FILE_EXTENSION            = "tab";

	/**
	 * Constant - string representing a text formatted file
	 */
	public static final String IMPEXP_TXT_FILE_EXTENSION            = "txt";

	/**
	 * Constant - string representing an INI formatted file
	 */
	public static final String IMPEXP_INI_FILE_EXTENSION            = "ini";

	/**
	 * Constant - string representing a key formatted file
	 */
	public static final String IMPEXP_KEY_FILE_EXTENSION            = "key";

	/**
	 * Constant - (Internal use) representation of XML format file
	 */
	public static final int IMPEXP_FORMAT_XML        =  1;

	/**
	 * Constant - (Internal use) representation of CSV format file
	 */
	public static final int IMPEXP_FORMAT_CSV        =  2;

	/**
	 * Constant - (Internal use) representation of TAB format file
	 */
	public static final int IMPEXP_FORMAT_TAB        =  3;

	/**
	 * Constant - (Internal use) representation of TXT format file
	 */
	public static final int IMPEXP_FORMAT_TXT        =  4;

	/**
	 * Constant - (Internal use) representation of INI format file
	 */
	public static final int IMPEXP_FORMAT_INI        =  5;

	/**
	 * Constant - (Internal use) representation of KEY format file
	 */
	public static final int IMPEXP_FORMAT_KEY        =  6;

	/**
	 * Constant - substitute string for null field values
	 */
	public static final String IMPEXP_NULL_SUB_STR   = "[NULL]";

	// Callbacks and parents
	private ImpExpInterface handler = null;

	// Local members
	private int      fileFormat  = IMPEXP_FORMAT_XML;
	private File     file        = null;
	private boolean  open        = false;
	private boolean  writing     = false;
	private PrintStream      writer      = null;
	private BufferedReader   reader      = null;
	private Object           context     = null;

	// Counters
	private long recordCount   = 0;
	private long dupCount      = 0;
	private long badCount      = 0;
	private long discardCount  = 0;

	/**
	 * Constructor method
	 * @param interfaceObj - Interface implementation of ImpExpInterface
	 * @param contextObj - a calling code object that will be passed into interface callbacks for context.
	 * @param fileName - Full pathname to the file to be opened
	 * @param writingFlag - Flag indicating whether to open the file for writing - true, or to open the file for reading - false
	 * @param format - One of the IMPEXP_FORMAT_* constant values that indicates the file type
	 */
	public ImpExpManager (ImpExpInterface interfaceObj, Object contextObj, String fileName, boolean writingFlag, int format) {

		// Format, handler, direction and context are fixed for the life of the manager. Each
		// manager handles one operation on one file.
		fileFormat = format;
		handler    = interfaceObj;
		writing    = writingFlag;
		context    = contextObj;

		// Open this file handle no matter what
		file = new File(fileName);

		// If this is an export, and the destination file already exists, do a rolling back-up just to be safe,
		// this one given the name ".save".
		if ((writing == true) && (file.exists())) {

			// An existing export target is moved aside to name + ".save" so rollback() can restore
			// it. A File keeps naming the old path after renameTo, so file is rebuilt only to
			// point again at that path, which is now free.
			String name = file.getAbsolutePath();
			String saveName = name + ".save";

			// Any earlier backup is deleted first, because renameTo onto an existing file can fail
			// on some platforms.
			File saveFile = new File(saveName);
			saveFile.delete();
			file.renameTo(saveFile);
			file = new File(name);
		}
	}

	/**
	 * Close the file handle after an import or export operation. When writing, the footer is written first.
	 * In the final step of an import/export operation, the commit() method should be called.
	 * @throws Exception - if an I/O error occurs
	 */
	public void commit() throws Exception {

		// Only an opened file is closed. A second call, or a call before anything was opened, does
		// nothing.
		if (open) {

			if (writing) {

				if (writer != null) {

					// The footer is written just before the close, so it always follows the last
					// record.
					String footer = getFooter();

					if (footer!=null) {
						writer.println(footer);
					}

					writer.flush();
					writer.close();
					writer = null;
				}

			} else {

				if (reader != null) {

					reader.close();
					reader = null;
				}
			}

			open = false;
		}
	}

	/**
	 * Discard a written file by restoring its ".save" backup, or close the input file of an import operation
	 * @throws Exception - if an I/O error occurs
	 */
	public void rollback () throws Exception {

		if (writing) {

			// When no file exists, nothing happens and any ".save" backup is left as it is.
			if (file.exists()) {

				// An open writer is closed without a footer.
				if (open) {
					writer.close();
					open = false;
					writer = null;
				}

				// The written file is replaced by its ".save" backup. For a new target with no
				// backup, the rename has nothing to move, so the file simply disappears.
				String normalName = file.getAbsolutePath();

				File backupFile = new File(normalName + ".save");

				// Delete the original
				file.delete();

				// Rename this
				backupFile.renameTo(new File(normalName));
			}

		} else {

			if (open) {
				reader.close();
				reader = null;
				open = false;
			}
		}
	}

	/**
	 * Write a record to disk
	 * @param recObj - A database record object that is to be written
	 * @throws Exception - if an I/O error occurs or a formatting error occurs
	 */
	public void writeOutputRecord (Object recObj) throws Exception {

		// openFile() returns at once after the first call, so the header is written only before
		// the first record.
		openFile();
		writer.println(createRecord(recObj));
	}

	/**
	 * Method used to write the selected rows of a table in the current UI form to a file on disk.
	 * @param srcTable - a reference to a javax.swing.JTable that is displaying a results table on the app
	 * @param idColNum - ordinal number of the ID field column in the srcTable
	 * @param sourceManager - a com.vs.ezdbmgr.EZDBManager reference pointing to the database instance that is to be exported
	 * @param removeAfter - a Boolean indicator that user has requested to delete all the rows 
	 * that were just successfully exported from the database and table model used by the application
	 * @return - a long integer containing the number of selected rows processed
	 */
	public long exportUITable (JTable srcTable, int idColNum, EZDBManager sourceManager, boolean removeAfter) throws Exception {

		DefaultTableModel tableModel  = (DefaultTableModel) srcTable.getModel();
		// The loop runs once per row selected at the start. Each pass takes the lowest selected
		// row, then drops it from the selection by deleting the row or toggling it off, so the
		// next getSelectedRow() returns the next selected row.
		int rowsLeft = srcTable.getSelectedRowCount();
		int rowNumber = 0;

		handler.doTableScanPreamble(context);

		// Initialize counter
		recordCount  = 0;
		discardCount = 0;

		try {

			// Open the file for writing
			openFile ();

			// For each selected row in the original table
			while (rowsLeft-->0) {

				// Get the row
				rowNumber = srcTable.getSelectedRow();

				// Get the ID from the UI cell
				String id = (String) srcTable.getValueAt(rowNumber, idColNum);

				// Convert this ID back to the database key
				String canonicalKey = handler.getRealKeyFromKey(context, id);

				// Get database object
				Object sourceRec = sourceManager.findRow(canonicalKey);

				// A selected row with no database record aborts the export. commit() is then not
				// reached, and the finally block only runs the postamble.
				if (sourceRec==null) {
					throw new Exception("ImpExpMgr: export: Got null record!  Id: '"+canonicalKey+"'");
				}

				// Exec callback 1, to screen export for certain records
				if (handler.checkDiscardExportRecord(context, sourceRec)==false) {

					// Convert the object to a text record and write it to file
					writeOutputRecord (sourceRec);

					// If the operator wants us to, also purge the key for the record from the original table and database
					if (removeAfter) {

						// Delete from the database
						sourceManager.deleteRow(canonicalKey);

						// Delete from the table, which will also force an update to any attached view.
						tableModel.removeRow(srcTable.getSelectedRow());

					} else {
						// Toggle mode (true, false) deselects only this row and keeps the rest of
						// the selection.
						srcTable.changeSelection(rowNumber, -1, true, false);
					}

				} else {

					// Ramp up skip counter
					discardCount++;
					srcTable.changeSelection(rowNumber, -1, true, false);
				}

				// Advance counter
				recordCount++;
			}

			// Close the file
			commit ();

		} finally {
			handler.doTableScanPostamble(context);
		}

		// Discarded rows are included in this count.
		return (recordCount);
	}

	/**
	 * Method used to import records into a database. For XML the records come from the source manager,
	 * otherwise they are read and parsed from the file.
	 * Records are tested for duplicates and user-discards before inserting.
	 * @param destManager - a com.vs.ezdbmgr.EZDBManager reference pointing to the database instance that is to be imported to
	 * @param insert - a boolean indicator, if true, duplicate records are written to the ".dup" file instead of aborting the import
	 * @param replace - a boolean indicator, if there is a duplicate record, whether to replace it
	 * @param reject - a boolean indicator, if true, unparsable records are written to the ".bad" file instead of aborting the import
	 * @param sourceManager - a com.vs.ezdbmgr.EZDBManager reference supplying the records for an XML import
	 * @return - a long integer containing the number of input records processed
	 */
	public long importToDb (EZDBManager destManager, boolean insert, boolean replace, boolean reject, EZDBManager sourceManager) throws Exception {

		PrintStream duppedRecsWriter = null;
		PrintStream badRecsWriter    = null;
		PrintStream skippedRecsWriter   = null;

		// With autocommit off, all inserts form one transaction that is committed only after every
		// record has been handled. Any exception leaves it uncommitted, and autocommit is turned
		// back on in finally.
		destManager.setAutoCommit(false);

		// Initialize counters
		recordCount  = 0;
		dupCount     = 0;
		badCount     = 0;
		discardCount = 0;

		// For XML the file itself is never opened or read; records come from sourceManager, which
		// must then be non-null. For other formats sourceManager is not used.
		boolean isXml = (fileFormat==IMPEXP_FORMAT_XML) ? true : false;

		try {

			// Enumerations for an XML-sourced transaction
			Enumeration xmlInpRecs = null;   // Holds the list of records
			Object xmlRec          = null;    // Holds individual records as they are enumerated

			// Data elements for text-sourced import transactions
			String textRec = null;

			if (isXml) {
				xmlInpRecs = sourceManager.getMatchingRows(null).elements();

			} else {
				openFile();
			}

			// Get first record

			if (isXml) {
				xmlRec = (xmlInpRecs.hasMoreElements() ? xmlInpRecs.nextElement() : null);

			} else {
				// Each line is one record. An empty line goes to the parser like any other, and
				// the loop ends only at end of file.
				textRec = reader.readLine();
			}

			while ((isXml ? xmlRec : textRec) != null) {

				// Initialize variables for schematic differences of XML vs. text import
				boolean discardThisRecord = false;
				Object validInputRecord = null;
				String badReason  = null;

				// For XML, the record object is used as is.
				if (isXml) {
					validInputRecord = xmlRec;
				}

				// For formatted text import, the text and record have to be converted first.
				else {

					// Convert the text record to an internal object.  This operation will need handler's support
					// to do any necessary data format verifications.
					try {

						// Call the parser
						validInputRecord = parseRecord(textRec);

						// A null result is only logged. It still goes on to the discard check and
						// the insert.
						if (validInputRecord==null) {
							System.out.println("ImpExpManager parseRecord returned null record");
						}

					} catch (Exception parseExp) {
						parseExp.printStackTrace();
						// Save away the text error so the record goes to the .bad file or aborts the import
						badReason = "The following problem exists with the input record near line number "+(recordCount+1)+": "+parseExp.getMessage();
					}

					// recordCount counts records already visited, so recordCount+1 is the 1-based
					// number of this one. For text files this is the line number: an error on the
					// third line reads "near line number 3".
					if (badReason!=null) {

						// Without reject, the first unparsable record ends the import and nothing
						// is committed.
						if (reject==false) {
							throw new Exception (badReason);
						}

						// Or create the parse error file as a means of feedback
						if (badRecsWriter==null) {
							// The ".bad", ".dsc" and ".dup" files sit next to the input file. Each
							// is created only when its first record appears, and a file of that
							// name from an earlier run is overwritten.
							badRecsWriter = new PrintStream (new FileOutputStream(file.getAbsolutePath()+".bad"));
						}
						// Write the nonconforming text record to the error file
						badRecsWriter.println(textRec);
						badCount++;

						// Mark record as discardable
						discardThisRecord = true;
					}
				}

				// If it's OK, stored the converted input record using the InsertReplace() facility.
				if (discardThisRecord==false) {

					// Exec callback 1, to let user filter certain records
					if (handler.checkDiscardImportRecord(context, validInputRecord)==true) {

						if (skippedRecsWriter==null) {
							// Discarded records are re-encoded with createRecord, so ".dsc" holds
							// them in the file's own format, not as the original line.
							skippedRecsWriter = new PrintStream (new FileOutputStream(file.getAbsolutePath()+".dsc"));
						}

						// Convert the object to a text record and write it to file
						skippedRecsWriter.println(createRecord(validInputRecord));
						discardThisRecord = true;

						// Advance counter
						discardCount++;
					}
				}

				if (discardThisRecord==false) {

					boolean duplicateRec = false;

					// A duplicate key is reported either by the return value or by
					// EZDBDuplicateKeyException, and both are handled the same way.
					try {
						// Do a conditional PK-based row insertion into the database given the flag
						duplicateRec = destManager.insertOrReplaceRow(validInputRecord, true, replace);

					} catch (EZDBDuplicateKeyException dbExp) {
						duplicateRec = true;
					}

					if (duplicateRec==true) {

						// Get a text version of the record
						if (isXml) {
							// XML records have no text line, so one is built for the message and
							// the ".dup" file.
							textRec = handler.createXmlRecord(new Boolean(false), validInputRecord);
						}

						// With neither insert nor replace set, a duplicate aborts the whole
						// import. The message quotes at most 30 characters: a 50-character record
						// shows its first 30 followed by "...". With replace set, a reported
						// duplicate is still written to ".dup" and counted.
						if ((insert==false) && (replace==false)) {

							throw new EZDBDuplicateKeyException("Found duplicate record at line "+(recordCount+1)+": "+textRec.substring(0, Math.min(30, textRec.length()))+"...");

						} else {
							if (duppedRecsWriter==null) {
								duppedRecsWriter = new PrintStream (new FileOutputStream(file.getAbsolutePath()+".dup"));
							}

							// Write the duplicate record to the error file
							duppedRecsWriter.println(textRec);
							dupCount++;
						}
					}
				}

				// Advance the record counter
				recordCount++;

				// Get next XML or text record and loop
				if (isXml) {
					xmlRec = (xmlInpRecs.hasMoreElements() ? xmlInpRecs.nextElement() : null);

				} else {
					textRec = reader.readLine();
				}
			}

			// Close the db transaction
			destManager.commit();

			// If this is a text import...
			if (isXml==false) {

				// close the transaction
				commit();
			}

		} finally {

			// Roll back any changes, and do some cleanup
			destManager.rollback();
			destManager.setAutoCommit(true);

			// For text imports this closes the reader if commit() was not reached. After commit()
			// open is false, so it does nothing.
			if (isXml==false) {
				rollback();
			}

			// Close the error files if they were ever opened
			if (duppedRecsWriter!=null) {
				// Each side file is closed separately with errors swallowed, so one failing close
				// neither skips the others nor replaces the exception that ended the import.
				try {
					duppedRecsWriter.flush();
					duppedRecsWriter.close();
				} catch (Exception ignore) {}
			}

			if (badRecsWriter!=null) {
				try {
					badRecsWriter.flush();
					badRecsWriter.close();
				} catch (Exception ignore) {}
			}

			if (skippedRecsWriter!=null) {
				try {
					skippedRecsWriter.flush();
					skippedRecsWriter.close();
				} catch (Exception ignore) {}
			}
		}

		return (recordCount);
	}

	/**
	 * Getter method - retrieve the number of records that were processed in an import or export operation
	 * @return a long integer value that represents number of records processed
	 */
	public long getRecordCount() {

		return (recordCount);
	}

	/**
	 * Getter method - retrieve the number of duplicate records that were detected in an import operation
	 * @return a long integer value that represents number of duplicate records
	 */
	public long getDupRecordCount() {

		return (dupCount);
	}

	/**
	 * Getter method - retrieve the number of improperly formatted records that were discarded during an import operation
	 * @return a long integer value that represents number of bad records
	 */
	public long getBadRecordCount() {

		return (badCount);
	}

	/**
	 * Getter method - retrieve the number of valid records that were discarded during an import or export operation by the handler
	 * @return a long integer value that represents number of discarded records
	 */
	public long getDiscardRecordCount() {

		return (discardCount);
	}

	/**
	 * Use this routine if data fields are stored as strings that have the actual import separator character embedded in the field data,
	 * for instance if a field's data has a trailing comma and the import format is comma-separated version - CSV.
	 * @param origString - the string that is to be "fixed"
	 * @param pre - the character that is to be replaced by ';'
	 */
	public static String fixString (String origString, String pre) {

		// Every occurrence of pre's first character becomes ';', e.g. ("a,b,", ",") gives "a;b;".
		// Only pre.charAt(0) is used, and an empty pre throws StringIndexOutOfBoundsException.
		return (origString.replace(pre.charAt(0), ';'));
	}

	/**
	 * Reverses fixString(String, String): replaces each ';' with the given character.
	 * @param origString - the string that is to be "unfixed"
	 * @param pre - the character that ';' is to be replaced by
	 */
	public static String unfixString (String origString, String pre) {

		// Every ';' is changed, including those that were in the data before fixString. So "x;y,z"
		// fixed with "," becomes "x;y;z" and comes back as "x,y,z".
		return (origString.replace(';', pre.charAt(0)));
	}

	/**
	 * Use this routine if data fields are stored as strings that have the actual import separator character embedded in the field data,
	 * for instance if a field's data has a trailing comma and the import format is comma-separated version - CSV.
	 * @param origString - the string that is to be "fixed"
	 * @param pre - the character that is to be replaced
	 * @param subStr - a substitute character for the actual character i.e. [, ], or #
	 * @return the sanitized string
	 */
	public static String fixString (String origString, String pre, String subStr) {

		// Only the first character of pre and subStr is used; an empty string for either throws.
		return (origString.replace(pre.charAt(0), subStr.charAt(0)));
	}

	/**
	 * Reverses fixString(String, String, String).
	 * @param origString - the string that is to be "unfixed"
	 * @param post - the original character that is to be restored
	 * @param subStr - the substitute character that is to be replaced, i.e. [, ], or #
	 * @return the cleansed string
	 */
	public static String unfixString (String origString, String post, String subStr) {

		return (origString.replace(subStr.charAt(0), post.charAt(0)));
	}

	/**
	 * Use this routine for field data written into an XML export, as an attribute value or as element text.
	 * @param origString - the field data; null is written as "null"
	 * @return the data with the markup characters &amp;, &lt;, &gt; and &quot; written as entities
	 */
	public static String escapeXml (String origString) {

		return (String.valueOf(origString).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
	}

	/**
	 * Reads the fields of a delimited record in turn, as a StringTokenizer does, but also gives the empty fields
	 * between two adjacent delimiters and after a trailing one, so that every later field keeps its column.
	 */
	public static class FieldTokenizer {

		private String rest;
		private String delimiter;

		public FieldTokenizer (String record, String delimiter) {

			this.rest = record;
			this.delimiter = delimiter;
		}

		public boolean hasMoreTokens () {

			return (rest != null);
		}

		public String nextToken () {

			String token = rest;
			int end = rest.indexOf(delimiter);
			rest = null;
			if (end >= 0) {
				rest = token.substring(end + delimiter.length());
				token = token.substring(0, end);
			}
			return (token);
		}
	}

	/**
	 * Static method called to discern what kind of file to display or what to do specifcally with a given file.
	 * @param fileName - a string representation of a given file
	 * @return file format constant relating to the extension i.e. xml, csv, tab, txt
	 */
	public static int getFileFormat (String fileName) {
		return (getFileFormat(fileName, false));
	}

	/**
	 * Static method called to discern what kind of file to display or what to do specifcally with a given file.
	 * @param fileName - a string representation of a given file
	 * @param import_export_mode - if true, only returns the file format indicator if the file is a type supported for import or export
	 * @return file format constant relating to the extension i.e. xml, csv, tab, txt
	 */
	public static int getFileFormat (String fileName, boolean import_export_mode) {

		// 0 means the extension is unknown, or not allowed in import/export mode.
		int result = 0;

		// Parse out the extension from the filename

		int ofs = fileName.lastIndexOf(".") + 1;
		// Without a dot, lastIndexOf gives -1 and ofs 0, so the whole name is taken as the
		// extension and "csv" maps like "a.csv". A dot only in a directory name yields e.g.
		// "v1/data", which matches nothing.
		String fileExt = fileName.substring(ofs, fileName.length());

		// Matching ignores case, so "DATA.CSV" is CSV. In import/export mode txt, ini and key map
		// to 0, leaving only xml, csv and tab.
		if (fileExt.equalsIgnoreCase(ImpExpManager.IMPEXP_XML_FILE_EXTENSION)) {
			result = ImpExpManager.IMPEXP_FORMAT_XML;

		} else if (fileExt.equalsIgnoreCase(ImpExpManager.IMPEXP_CSV_FILE_EXTENSION)) {
			result = ImpExpManager.IMPEXP_FORMAT_CSV;

		} else if (fileExt.equalsIgnoreCase(ImpExpManager.IMPEXP_TAB_FILE_EXTENSION)) {
			result = ImpExpManager.IMPEXP_FORMAT_TAB;

		} else if ((fileExt.equalsIgnoreCase(ImpExpManager.IMPEXP_TXT_FILE_EXTENSION)) && (import_export_mode==false)) {
			result = ImpExpManager.IMPEXP_FORMAT_TXT;

		} else if ((fileExt.equalsIgnoreCase(ImpExpManager.IMPEXP_INI_FILE_EXTENSION)) && (import_export_mode==false)) {
			result = ImpExpManager.IMPEXP_FORMAT_INI;

		} else if ((fileExt.equalsIgnoreCase(ImpExpManager.IMPEXP_KEY_FILE_EXTENSION)) && (import_export_mode==false)) {
			result = ImpExpManager.IMPEXP_FORMAT_KEY;
		}

		return (result);
	}

	// Opens the file handle for writing or reading.  When writing, this function writes the file header
	private void openFile () throws Exception {

		if (open) {
			return;
		}

		// A missing file is an error only when reading; for writing it is created here.
		if (file.exists()==false) {

			if (writing==false) {
				throw new Exception ("File '"+file.getAbsolutePath()+"' does not exist.");
			}
			file.createNewFile();
		}

		if (writing) {

			writer = new PrintStream (new FileOutputStream(file.getAbsolutePath()));

			String header = getHeader();

			if (header != null) {
				writer.println(header);
			}

		} else if ((getHeader() == null) && (getFooter() == null)) {
			// Import is refused for a format with a header or footer, because lines are parsed one
			// by one with no step to skip them.
			reader = new BufferedReader (new InputStreamReader (new FileInputStream(file)));

		} else {
			throw new Exception ("Cannot import a file format having headers and / or footers");
		}

		open = true;
	}

	/**
	 * getter for header string
	 */
	private String getHeader () {

		// INI, KEY and unknown formats have no header, and null means none is written.
		String result = null;

		switch (fileFormat) {

		case (IMPEXP_FORMAT_XML) :
			result = handler.getXmlHeader(context);
			break;

		case (IMPEXP_FORMAT_CSV) :
			result = handler.getCsvHeader(context);
			break;

		case (IMPEXP_FORMAT_TAB) :
			result = handler.getTabHeader(context);
			break;

		case (IMPEXP_FORMAT_TXT) :
			result = handler.getTxtHeader(context);
			break;
		}

		return (result);
	}

	/**
	 * getter for footer string
	 */
	private String getFooter () {

		// INI, KEY and unknown formats have no footer, and null means none is written.
		String result = null;

		switch (fileFormat) {

		case (IMPEXP_FORMAT_XML) :
			result = handler.getXmlFooter(context);
			break;

		case (IMPEXP_FORMAT_CSV) :
			result = handler.getCsvFooter(context);
			break;

		case (IMPEXP_FORMAT_TAB) :
			result = handler.getTabFooter(context);
			break;

		case (IMPEXP_FORMAT_TXT) :
			result = handler.getTxtFooter(context);
			break;
		}

		return (result);
	}

	/**
	 * This function transforms an internal database record into a text record whose format is decided upon at run time via a file format indicator
	 * provided by the calling code.
	 */
	private String createRecord (Object recordObj) throws Exception {

		String result = null;

		// All six formats can be written; any other value throws.
		switch (fileFormat) {

		case (IMPEXP_FORMAT_XML) :
			result = handler.createXmlRecord (context, recordObj);
			break;

		case (IMPEXP_FORMAT_CSV) :
			result = handler.createCsvRecord (context, recordObj);
			break;

		case (IMPEXP_FORMAT_TAB) :
			result = handler.createTabRecord (context, recordObj);
			break;

		case (IMPEXP_FORMAT_TXT) :
			result = handler.createTxtRecord (context, recordObj);
			break;

		case (IMPEXP_FORMAT_INI) :
			result = handler.createIniRecord (context, recordObj);
			break;

		case (IMPEXP_FORMAT_KEY) :
			result = handler.createKeyRecord (context, recordObj);
			break;

		default :
			throw new Exception ("Internal error: invalid file format "+fileFormat);
		}

		return (result);
	}

	/**
	 * This function transforms a flat file record such as XML into a database table record.
	 * The file format is decided upon at run time via a file format indicator provided by the calling code.
	 */
	private Object parseRecord (String inRecord) throws Exception {

		Object result = null;

		// Only XML, CSV, TAB and TXT can be parsed. INI and KEY fall to default and throw, which
		// importToDb treats as an unparsable record.
		switch (fileFormat) {

		case (IMPEXP_FORMAT_XML) :
			result = handler.parseXmlRecord (context, inRecord);
			break;

		case (IMPEXP_FORMAT_CSV) :
			result = handler.parseCsvRecord (context, inRecord);
			break;

		case (IMPEXP_FORMAT_TAB) :
			result = handler.parseTabRecord (context, inRecord);
			break;

		case (IMPEXP_FORMAT_TXT) :
			result = handler.parseTxtRecord (context, inRecord);
			break;

		default :
			throw new Exception ("Internal error: invalid file format "+fileFormat);
		}

		return (result);
	}
}
