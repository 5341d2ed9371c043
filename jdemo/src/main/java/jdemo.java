import com.vs.ezlicrun.EzLicenseInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.StringTokenizer;

// Sample EasyLicenser user program.
public class jdemo {
        Object[] foo = {"abc", "def", "ghi"};	// sample object array
	final static int KEY_MAXLENGTH = 1000;	// Maximum allowable key length.  JDemo only allows up to 1000

	public static void main(String[] args) {
		if (args.length < 2) {
			System.out.println("*** Usage: JDemo key-text-file-name user-host name ***");
			System.exit(1);
		}

		String keyFN = args[0];			// key (text) file name
		String userName = args[1];		// current user (or host) name (temporary)

		// Check license key file
		File keyFile = new File(keyFN);
		if (!keyFile.exists()) {
			System.out.println("*** License key file '" + keyFN + "' not found ***");
			System.exit(2);
		}				

		// Read the whole license key file
		BufferedReader keyTextFile = null;
		String keyString = "";
		String line;
		
		// Read key from file
		try {
			keyTextFile = new BufferedReader(new InputStreamReader(
				new FileInputStream(keyFile)));
			while ((line = keyTextFile.readLine()) != null) {
				// Each line is prefixed with "\n", so the text starts with a newline. getKey trims
				// it off before splitting lines.
				keyString = keyString + "\n" + line;
			}
			// The suffix picks the parsing rule. A name with no usable suffix falls back to
			// stripping the whole text.
			keyString = getKey(keyString, getFilenameSuffix(keyFN));
			if (keyString == null)
				System.exit(1);		// bail out if somthing went amiss in getKey()
			// The same limit is passed to checkLicenseKey below.
			if (keyString.length() > KEY_MAXLENGTH) {
				System.out.println("*** Invalid key: string too long. ***");
				System.exit(1);
			}
		} 
		catch (Exception e) {
			System.out.println("*** IO Error reading license key file ***");
			System.out.println("Exception: " + e.getClass().getName() +
				", Message: " + e.getMessage());
			e.printStackTrace();
			// Exit codes: 1 for usage or key-format problems, 2 for a missing or unreadable file,
			// 3 for a failed license check.
			System.exit(2);
		}
		finally {
			try {
				keyTextFile.close();
			}
			catch(Exception e) {
			}
		}

		// Check license key
		System.out.println("\nHello EasyLicenser World.\n");
		System.out.println("Checking license key:\n" + keyString + "\n...\n\n");

		EzLicenseInfo info = new EzLicenseInfo();
		int warnings = 0;
		try {
			// The returned int is a warning bitmap, decoded by checkWarnings. A failing check
			// throws instead, and main exits with 3.
			warnings = info.checkLicenseKey(
				keyString, 	// the key is passed as a string
				null,               // not used here
				null,            // not used here
				KEY_MAXLENGTH,      // maximum allowable key length
				0L,	// licensed number of concurrent users (set to 0) 
				10000L,	// usage value (concurrent CPUs, networked users, etc.)
				100,    // usage margin 
				1000L,   // minimum time allowed between time and metered checks (msecs) 
				userName, 	// user or host name
				0L		// current users allowed only if user or host name matches? (set to 0)
				);
		}
		catch (Exception e) {
			System.out.println("*** License key check failed.  Error:\n\t" + 
				e.getMessage());		
			System.exit(3);
		}

		// Display warnings, if any
		checkWarnings(warnings);

		// Display license parameters
		displayLicenseParams(info);

		System.out.println("\nLicense key validation successful.\n");
	}

	static void checkWarnings(int warnings) {
		if (warnings == 0)	// if there are no warnings, we can skip this whole subroutine
			return;
		// Check for any warnings that may have been generated.
		System.out.println("\tWarnings:");
		// Each bit is tested on its own, so several warnings can print for one key. For example, 5
		// prints both time-limit lines.
		if ((warnings & 1) != 0)
			System.out.println("\t\tTime Limited Key Is About To Expire");
		if ((warnings & 2) != 0)
			System.out.println("\t\tQuota Limited Key Is About To Expire");
		if ((warnings & 4) != 0)
			System.out.println("\t\tTime Limited Key Has Expired");
		if ((warnings & 8) != 0)
		System.out.println("\t\tQuota Limited Key Has Expired");
	}

	static void displayLicenseParams(EzLicenseInfo info) {
		System.out.println("\n\tLicense Key Information:\n\t========================\n\n");

		// License key
		System.out.println("\t\tLicense key: [" + info.getLicenseKey() + "]");

		// Licensing model and model-specific information
		showLicenseModel(info);

		// Licensing mode
		int licenseModeInt = info.getLicenseModeBitmap();
		System.out.println("\t\tLicense Mode Bitmap: " + licenseModeInt);	// display the bitmap
		// The mode bits are independent, so a bitmap of 0x0B prints TIME LIMITED, METERED and
		// CUSTOM KEY.
		if ((licenseModeInt & 1) != 0)
			System.out.println("\t\t\tTIME LIMITED");
		if ((licenseModeInt & 4) != 0)
			System.out.println("\t\t\tOPTIONS");
		if ((licenseModeInt & 2) != 0)
			System.out.println("\t\t\tMETERED");
		if ((licenseModeInt & 8) != 0)
			System.out.println("\t\t\tCUSTOM KEY");
		if ((licenseModeInt & 0x10) != 0)
			System.out.println("\t\t\tCUSTOM COOKIE");

		// Usage limit value
		long usageLimitValue = info.getUsageValue();
		if (usageLimitValue > 0) // only show key parts present in the key
			System.out.println("\t\tUsage Limit Value: " + usageLimitValue);

		// Quota (metered) value
		long quotaValue = info.getQuotaValue();
		if (quotaValue > 0)     // only show key parts present in the key
			System.out.println("\t\tQuota Value: " + quotaValue);

		// Options field
		String options = info.getOptions();
		if (options != null && !options.equals(""))	// only show key parts present in the key
			System.out.println("\t\tOptions: [" + options + "]");

		// Time limit (expiration date)
		Date expirationDate = info.getExpirationDate();
		if (expirationDate != null)     // only show key parts present in the key
			System.out.println("\t\tExpiration Date: " + expirationDate.toString());

		// User or host name and associated parameters
		System.out.println("\t\tUser / host name: " + info.getUserHostNetName());
		if (info.getEnforce())
			System.out.println("\t\tUser / host name operating system check enforced.");

		// Custom cookie
		String customCookie = info.getCustomCookie();
		if (customCookie != null && !customCookie.equals(""))   // only show key parts present in the key                                                          
			System.out.println("\t\tCustom Cookie: [" + customCookie + "]");

		// Custom key
		String customKey = info.getCustomKey();
		if (customKey != null && !customKey.equals(""))         // only show key parts present in the key                                                          
			System.out.println("\t\tCustom Key: [" + customKey + "]");
	}

	// Show license model and type
	static void showLicenseModel(EzLicenseInfo info) {
		int licenseModelInt = info.getLicenseModelCode();
		int licenseTypeInt = info.getLicenseTypeCode();
		System.out.print("\t\tLicense Model:\t");
		// Type codes only mean something together with the model. Type 1 is Named User under model
		// 1 but Concurrent User under model 2.
		switch (licenseModelInt) {
			case 1:
				// print, not println, so the type label that follows shares this output line.
				System.out.print("User\n\t\tLicense Type:\t");
				// Display labels for user-specific licensing types
				switch (licenseTypeInt) {
					case 1:
						System.out.println("Named User\n");	
						break;
					case 2:
						System.out.println("Node Locked\n");
						break;
					case 3:
						System.out.println("Floating User\n");
						break;
					default:
						System.out.println("*** Unknown license type " + licenseTypeInt + " ***");
						break;
				}       
				break;
			case 2:
				System.out.print("Server\n\t\tLicense Type:\t");
				// Display labels for server-specific licensing types
				switch (licenseTypeInt) {
					case 1:
						System.out.println("Concurrent User\n");
						break;
					case 2:
						System.out.println("CPU Count\n");
						break;
					case 3:
						System.out.println("CPU MHZ\n");
						break;
					case 4:
						System.out.println("Named User\n");
						break;
					default:
						System.out.println("*** Unknown license type " + licenseTypeInt + " ***");
						break;
				}               
				break;
			default:
				System.out.println("*** Unknown license model " + licenseModelInt + " ***");
				break;
		}
	}

/**
 *	Return the file name extension after the last dot, or an empty string if there is none
 *	or it is shorter than three characters
*/

	static String getFilenameSuffix(String filename) {
		int dotPosition = filename.lastIndexOf('.');
		// This needs at least three characters after a dot that is not the first character.
		// "lic.txt" (dot at 3, length 7) gives "txt". "a.ab" and ".txt" give "".
		if (dotPosition > 0 && dotPosition <= 
			filename.length() - 4)
		return filename.substring(dotPosition + 1);
		else
		return "";
	}

/**
 * getKey
 * Take an EasyLicenser file as the input string; return a key as a string
 * If input is a single line string, this is assumed to represent a valid license key.
 * @param inputKey	a string representing the contents of a license key or a full EasyLicenser snippet
 * @param filetype	one of: "XML", "TXT", "INI", "CSV", "TAB", "KEY" or "" (if not obtainable)
 * @return 		a string representing a license key or null to indicate an error
*/
	static String getKey(String inputKey, String filetype) {
	int tag_position = -1; // store position of: key value (for tag delimited and property file); end 
				// of line (for comma- or tab-separated)
	String returnKey = inputKey.trim();	// trim white space and line feeds from input string
	// The file must begin with "<?xml" and contain "<key id=" after position 0. The key is the
	// text between the end of that opening tag and the first "</key>".
	if (filetype.equalsIgnoreCase("xml")) {	// XML file
		if (!returnKey.startsWith("<?xml") || 
			(tag_position = returnKey.indexOf("<key id=")) <= 0) {
			System.out.println("*** Not an EasyLicenser XML file.  Aborting. ***");
			return null;
		}
		// XML files normally contain only one key, but we should check for multiple keys
		//  in the input just in case
		returnKey = returnKey.substring(tag_position);
		tag_position = returnKey.indexOf('>');                   // find the end of the key beginning tag
		returnKey = returnKey.substring(tag_position + 1);      // save only what follows the tag
		tag_position = returnKey.indexOf("</key>");             // find the first ending key tag
		// With a single closing tag, the first and last index are equal.
		if (tag_position != returnKey.lastIndexOf("</key>"))  // check for a 2nd occurence
			System.out.println("*** File has multiple keys.  Only first key will be checked. ***");
		returnKey = returnKey.substring(0, tag_position);
		returnKey = strip(returnKey);	// remove white space, line feeds and tabs from the key
	} 
	else if (filetype.equalsIgnoreCase("txt")) {	// multiline plain-text file
		// Text files without this header are treated as a bare key and only stripped.
		if (returnKey.startsWith("License Key List:")) {     // plain-text (TXT) file; more than
										// one key possible
			if ((tag_position = returnKey.indexOf("License key:")) < 0) {
				System.out.println("*** Not an EasyLicenser-generated text file.  Aborting. ***");
				return null;
			}
			returnKey = returnKey.substring(tag_position);
			// This cuts just past the colon of the first "License key:" label.
			returnKey = returnKey.substring(returnKey.indexOf(":") + 1);
			// A result above 0 means another "License key:" label follows the first.
			if (returnKey.indexOf("License key:") > 0)
				System.out.println("*** File has multiple keys.  Only first key will be checked. ***");
			tag_position = returnKey.indexOf("Key Id:");	// if present, remove "Key Id:<string>" and
					  	// everything following from the end of the return string
			if (tag_position > 0) {
				// This drops "Key Id:" and everything after it, leaving only the key text.
				returnKey = returnKey.substring(0, tag_position);
			}
			tag_position = returnKey.indexOf("-----------------");	// the footer after the last key
			if (tag_position > 0)
				returnKey = returnKey.substring(0, tag_position);
		}
		returnKey = strip(returnKey);	// remove white space, line feeds and tabs from the key
	}
	else if (filetype.equalsIgnoreCase("ini")) {	 // property file; more than one key possible
		// Only the first line is used. The key is everything after its first '='.
		if ((returnKey = getFirstLine(returnKey)) == null)	// if we have to bail, return null
			return null;
		// A missing '=' or one at position 0 (no property name) is rejected.
		if ((tag_position = returnKey.indexOf('=')) <= 0) {
			System.out.println("*** Invalid property file.  Aborting. ***");
			return null;
		}
		returnKey = returnKey.substring(tag_position + 1);
		returnKey = strip(returnKey);	// remove white space, line feeds and tabs from the key
	}
	else if (filetype.equalsIgnoreCase("csv") || filetype.equalsIgnoreCase("tab"))
		returnKey = getXsvKey(returnKey, filetype);
	else if (filetype.equalsIgnoreCase("key")) {
		if ((returnKey = getFirstLine(returnKey)) == null)      // if we have to bail, return null
			return null;

		returnKey = strip(returnKey);	// remove white space, line feeds and tabs from the key
	}
	else
		returnKey = strip(returnKey);	// remove white space, line feeds and tabs from the key
	return returnKey;
	}

/**
 *	Checks for and extracts the key from the first line of a comma-separated value (csv) or "tab" file
 *	@return a key or null on error
*/
	static String getXsvKey(String xsvKey, String filetype) {
	int delimiter;  // character form of delimiter, for lastIndexOf()
	int tag_position = -1;  // position of the last delimiter in the first line

	if (filetype.equalsIgnoreCase("csv"))
		delimiter = ',';
	else delimiter = '\t';

	if ((xsvKey = getFirstLine(xsvKey)) == null)     	// if we have to bail, return null
		return null;

	// The key must be the last field of the first line. A line with no delimiter, or with one only
	// at position 0, is rejected.
	if ((tag_position = xsvKey.lastIndexOf(delimiter)) <= 0) {
		System.out.println("*** Invalid " + filetype + " file.  Aborting. ***");
		return null;
	}
	xsvKey = xsvKey.substring(tag_position + 1);	// keep only the part after the last delimiter

	xsvKey = strip(xsvKey);		// remove white space, line feeds and tabs from the key

	return xsvKey;
	}

/**
 *	Determines if the input string contains more than one line and extracts
 *	the first line if so.
 *	@return  a string containing the first line of the input string
*/
	static String getFirstLine(String multiString) {
	// Determine if the string is a single line or multiline.  If multiline, return
	//  only the contents of the first line
	int tag_position;
	// A newline at position 0 is reported as an empty file. An empty string has no newline and is
	// returned as "".
	if ((tag_position = multiString.indexOf("\n")) > 0) {
		System.out.println("*** File has multiple keys.  Only first key will be checked. ***");
		return multiString.substring(0, tag_position);
	}
	else if (tag_position == 0) {
		System.out.println("*** File is empty.  Nothing to do. ***");
		return null;
	}
	else // if no linefeed found in string, this may be a single-line string that contains a key
		return multiString;
	}

	static String strip(String inputString) {
	String outputString = "";

	try {
		// This removes every space, newline and tab, including those inside the key. "AB C\tD"
		// becomes "ABCD".
		StringTokenizer st = new StringTokenizer (inputString, " \n\t");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			outputString += token;
		}
	}
	catch (Exception e) {
		System.out.println("*** Got exception: " + e.getMessage());
	}
	return outputString;
	}
}
