/*
 * Runs the license manager's startup sequence and provides its shared error reporting. main loads
 * the stored configuration through VendorLicense and recovers it from a backup or a pasted key
 * when it is absent. It then asks for the user name, checks the stored key and reports expiry or
 * quota problems, handles first-time installation and terms acceptance, and may show the
 * registration dialog. Finally it saves the configuration, shows a splash window and the main
 * frame, and blocks. The error helpers turn an exception into a report text, write it to a post
 * file and an appended log, and offer to send it with HttpAction. Static state is shared with
 * other screens: the current Mediator, the terms-acceptance fields read after the terms dialog
 * closes, and a debug level read once from the process environment.
 */
package com.vs.ezlicmgrgui;

import com.enode.Resource;
import com.vs.ezlicgen.EzLicenseConfig;
import com.vs.ezlicgen.EzLicenseFullInfo;
import com.vs.ezlicgen.EzLicenseVendorInfo;
import com.vs.ezlicmgrgui.actions.BackupRestoreAction;
import com.vs.ezlicmgrgui.actions.HttpAction;
import com.vs.ezlicmgrgui.actions.LicenseTermsAction;
import com.vs.ezlicmgrgui.actions.UninstAction;
import com.vs.ezlicrun.Crypt;
import com.vs.ezlicrun.EzLicCustomKeyHandler;
import com.vs.ezlicrun.EzLicExceptionBase;
import com.vs.ezlicrun.EzLicExceptionExceededLimits;
import com.vs.ezlicrun.EzLicExceptionExpired;
import com.vs.ezlicrun.EzLicenseInfo;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * As an action, a click on any component bound to it opens a system error report with no exception
 * and no message, using that component as the dialog parent.
 */
public class EZLicenseManager extends AbstractAction {
	
	
	public static final String PRO_EDITION = "Pro";
	public static final String SERVER_EDITION = "Server";
	
    public static final String EZCONFIG_FILENAME = "ezconfig";

	/**
	 * Writes the static field, so getMediator on every instance and getCurrentMediator all see the
	 * last mediator set through any instance.
	 */
	public void setMediator(Mediator mediator) {
		currentMediator = mediator;
	}
	
	public Mediator getMediator() {
		return currentMediator;
	}

    public static Mediator getCurrentMediator() { return currentMediator; }
	
	

	/**
	 * One timestamp string feeds both the report's Date line and the bug file name, so a report
	 * file can be matched to its log entry. The bug is written to disk before any dialog opens, so
	 * the file exists even if the user dismisses every dialog or sending fails.
	 */
	public static void displaySystemError(Object object, Throwable exception, String message) {
		String dateStr = formatTimestamp(new Date());
		String errText = buildErrorText(dateStr, exception, message);
		String bugFileName = makeBugFileName(dateStr);
		
		String uimsg = "A system error occurred.";
		
		// With a null message the user sees only the generic sentence; the report text still has
		// its System Error line, left empty.
		if (message != null) {
			uimsg += (" Message:\n" + message + ".");
		}

		logBug(bugFileName, errText);
		displaySystemErrorDialog(object, errText, uimsg, bugFileName);
	}
	
	/**
	 * Any exception raised while showing the dialog is printed to standard output and not
	 * rethrown, so a caller running inside a verifier or event handler carries on.
	 */
	public static void displayDataEntryError(JComponent component, String message) {
		// Detach the component's input verifier while the dialog is shown, then restore it.
		try {
			
			InputVerifier old = null;
			if (component != null) {
				old = component.getInputVerifier();
				if (old != null) {
					component.setInputVerifier(null);
				}
			}
			// A null component gives a dialog with no parent; otherwise the dialog is parented to
			// the component's top-level window.
			JOptionPane.showMessageDialog((component == null) ? null
			 								   				  : component.getTopLevelAncestor(), 
										  message, "Input Data Entry Error",
			                             	   		   		   JOptionPane.ERROR_MESSAGE);
			
			if (old != null) {
				component.setInputVerifier(old);
			}
			
			// Focus is requested only after the verifier has been put back, so the restored
			// verifier applies again when the user next leaves the field.
			if (component != null) {
				component.requestFocus();
			}
		} catch (Exception e) {
			System.out.println("Exception during data entry error reporting:");
			System.out.println(e.getClass().getName() + ": " + e.getMessage());
			e.printStackTrace(System.out);
		}
	}
	
	/**
	 * object must be a JComponent, a Window or null, because anything else fails the Window cast
	 * with a ClassCastException. The fallback message naming the post file is shown when the user
	 * declines to send, and also when the post fails.
	 */
	public static void displaySystemErrorDialog(Object object, String bigBoxText, 
												 String userMessage, String bugFileName) {
		if (object instanceof JComponent) {
			JOptionPane.showMessageDialog((JComponent) object, userMessage, "System Error", 
										  JOptionPane.ERROR_MESSAGE);
		} else {
			JOptionPane.showMessageDialog((Window) object, userMessage, 
										  		   		   "System Error", 
										  		           JOptionPane.ERROR_MESSAGE);
		}
		boolean succeeded = false;
		
		int choice = JOptionPane.showConfirmDialog(null, "Would you like to have the bug automatically \n" +
														 "reported to EasyLicenser support over the Internet?",
			                                       		 "Report Bug Over Internet?", JOptionPane.YES_NO_OPTION);
		String msg = "Please email EasyLicenser technical support the contents of file:\n" + 
		                     HttpAction.makeFullPostFileName(bugFileName) + ".";
		
		if (choice == JOptionPane.YES_OPTION) {
			String postStr = "bug=" + URLEncoder.encode(bigBoxText) + "?bugDate=" + URLEncoder.encode(new Date().toString());
		    String serverAddress = "http://www.vendor-site.example/ezlm/ezlmBugreport.php";
			// The post is given only the server URL and the bug file name that logBug wrote under.
			// A false result puts the unreachable-site notice in front of the fallback message and
			// leaves succeeded false.
			if (!HttpAction.doPost(serverAddress, bugFileName)) {
				msg = "The EasyLicenser web site cannot be reached at this time.\n" + msg;
			} else {
				succeeded = true;
			}
		}		

		if (succeeded == false) {
			//
			// Failed or not asked.  Thus, we have not reported yet.
			//
			JOptionPane.showMessageDialog((object instanceof JComponent) ? (JComponent) object : (Window) object,
			                              msg, "System Error", 
			                                                   JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Builds a form-style body and writes it as the whole content of the post file. The body holds
	 * the date, then the configuration fields when they can be read, then the bug text. The raw
	 * report text is also appended, after a separator line, to the error log.
	 */
	public static void logBug(String bugFileName, String bigBoxText) {
		EzLicenseConfig config = null;
		try {
			// If the configuration cannot be loaded, the exception is dropped and the body carries
			// only the bugDate and bug fields.
			config = VendorLicense.getConfig();
		} catch (Exception e) {
		}
		
		// Fields are joined as name=value pairs separated by '&'. vsn, licenseMode and edition are
		// appended as they are, while free-text values go through URLEncoder.
		String postStr = "bugDate=" + URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		if (config != null) {
			postStr += ("&vsn=" + config.getVsnId());
			postStr += ("&licenseMode=" + config.getLicenseMode());
			postStr += ("&options=" + URLEncoder.encode(config.getOptions()));
			postStr += ("&edition=" + config.getEdition());
			// Flags are added only when true, so a missing eval or ecommerce field means false.
			if (config.getEval()) {
				postStr += "&eval=Y";
			}
			if (config.getECommerce()) {
				postStr += "&ecommerce=Y";
			}
			if (config.getHostName() != null) {
				postStr += ("&host=" + URLEncoder.encode(config.getHostName()));
			}
			if (config.getUserName() != null) {
				postStr += ("&user=" + URLEncoder.encode(config.getUserName()));
			}
			if (config.getCompanyName() != null) {
				postStr += ("&company=" + URLEncoder.encode(config.getCompanyName()));
			}
		}
		postStr += ("&bug=" + URLEncoder.encode(bigBoxText));
		
		// The path comes from the same HttpAction helper that displaySystemErrorDialog uses for
		// its fallback message, so the message names the file written here.
		String postFileName = HttpAction.makeFullPostFileName(bugFileName);
		File bugFile = new File(postFileName);
		File logFile = new File(errorLogPath());
		PrintStream ps = null;
		
		try {
			// The errlog directory under the working directory must already exist, because
			// createNewFile does not create parent directories. The resulting IOException is
			// caught below.
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			bugFile.createNewFile();
			ps = new PrintStream(new FileOutputStream(bugFile.getAbsolutePath()));
			// The log is opened in append mode so earlier reports are kept, while the post file is
			// overwritten for each report.
			PrintStream log_ps = new PrintStream(new FileOutputStream(logFile.getAbsolutePath(), true));
			
			ps.println(postStr);
			ps.flush();
			ps.close();
			log_ps.println("----------------------------------------------------");
			log_ps.println(bigBoxText);
			log_ps.flush();
			log_ps.close();
		} catch (Throwable e) {
			System.out.println("*** Could not write bug report to file: " + bugFileName +
							   "\nBug report: ");
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
		if (chkDebug(1)) {
			System.out.println(bigBoxText);
		}
	}
	
	/**
	 * With a null exception the class, message and stack lines are left empty, so a message-only
	 * report keeps the same layout. For example, message "Key db file is open" and no exception
	 * give "System Error: Key db file is open:" followed by an empty Exception class line.
	 */
	private static String buildErrorText(String dateStr, Throwable e, String message) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw); 
		// errors may be reported with a message only
		if (e != null) {
			e.printStackTrace(pw);
		}
		String excInfo = sw.toString();
        String bigBoxText = "Date: " + dateStr + ":\nSystem Error: " + 
							((message == null) ? "" : (message + ":")) + "\n" +
							"Exception class: " + ((e == null) ? "" : e.getClass().getName()) + "\n" +
							"Exception message: " + ((e == null) ? "" : e.getMessage()) + "\n" +
							"Exception call stack:\n" + excInfo;
        return bigBoxText;
	}
	
	/**
	 * The timestamp includes milliseconds (pattern yyyy-MM-dd.HH-mm-ss-SSS), so two reports in the
	 * same second still get different names.
	 */
	public static String makeBugFileName(String dateStr) {
		return "bugReport" + dateStr + ".txt";
	}
	
	/**
	 * Resolves to errlog/errlog.txt under the working directory, using the platform file
	 * separator.
	 */
	private static String errorLogPath() {
		return System.getProperty("user.dir") + System.getProperty("file.separator") + "errlog" + System.getProperty("file.separator")
			   + "errlog" + ".txt";
	}
	
	/**
	 * Any formatting exception leaves the empty string, in which case the bug file name becomes
	 * bugReport.txt.
	 */
	private static String formatTimestamp(Date when) {
		String result = "";
		
		try {
			result = new SimpleDateFormat("yyyy-MM-dd.HH-mm-ss-SSS").format(when);
		} catch (Exception e) {
		}
		
		return result;
	}

	/**
	 * The event source must be a JComponent, or the cast throws before any report is made.
	 */
	public void actionPerformed(ActionEvent event) {
		JComponent source = (JComponent) event.getSource();
		displaySystemError(source, null, null);
	}
	
	/**
	 * Returns true only when the user says yes and BackupRestoreAction.restore also reports
	 * success. Answering no, or a failed restore, both return false.
	 */
	private static boolean offerRestoreFromBackup() {
		int choice = JOptionPane.showConfirmDialog(null, "Would you like to restore your EasyLicenser " +
				"state from a previous backup?\n" +
		"(Note: doing so will cause you to lose all state information since " +
		"the time of backup)",
    		               "Restore From Previous Backup?", 
					       JOptionPane.YES_NO_OPTION);
		
		return (choice == JOptionPane.YES_OPTION) && BackupRestoreAction.restore((JComponent) null);
	}

	private static boolean confirmStartWithNewKey() {
		int choice = JOptionPane.showConfirmDialog(null, "Would you like to erase your EasyLicenser state and start with" +
													 " a new key?" +
													 "(Note: doing so will cause you to lose all state information)",
			                                        "Start with new key?", 
											        JOptionPane.YES_NO_OPTION);
		return (choice == JOptionPane.YES_OPTION);
	}
	
	
	
	/**
	 * acceptTerms returns whatever value this holds once the modal terms dialog closes. main also
	 * sets it to true for runs after the terms were accepted earlier.
	 */
	public static boolean termsAccepted = false;
	public static String  licAcceptName = null;
	public static String  licAcceptCompany = null;
	public static String  licAcceptEmail = null;
	
	
	/**
	 * Because the dialog is modal, setVisible(true) blocks until it is dismissed, so termsAccepted
	 * is read only after the user has acted.
	 */
	public static boolean acceptTerms() {
		JDialog termsDialog = (JDialog) Resource.getCore("xit/terms.xit");
		termsDialog.setModal(true);
		termsDialog.setVisible(true);
		termsDialog.setVisible(false);
		return termsAccepted;
	}
	
	/**
	 * Returns null on cancel. Any other input goes through EZLicenseScreens.stripKey before it is
	 * returned.
	 */
	public static String acceptKey(JComponent rel_comp) {
		String rs = JOptionPane.showInputDialog(rel_comp, 
			                                "Please Paste Your EasyLicenser Key Below, Or Provide\n" +
			                                "The Name Of A Text File Containing The Key:", 
			                                "Enter License Key / Key File Name",
			                                 JOptionPane.PLAIN_MESSAGE);
		
		// Input under 100 characters is first tried as a file name. If that file exists and its
		// joined lines fit within 2000 characters, they replace the typed text; otherwise the
		// typed text is kept as the key. For example, "key.txt" holding the lines "ABC" and "DEF"
		// becomes "ABCDEF".
		if (rs != null && rs.length() < 100) { // if not a key then it's probably a text file
			String clpbdStr = getKeyFileContents(rs);
			if (clpbdStr != null) {
				rs = clpbdStr;
			}
		}
		rs = (rs == null) ? null : EZLicenseScreens.stripKey(rs);
		return rs;
	}
	
	//
	//
	// main() execution starts here
	//
	//
	public static void main(String [] args) {
		// Every Throwable that escapes the startup steps is caught at the end and shown as a
		// system error, so startup problems reach the report dialog rather than the console alone.
		try {
			// The specialrun argument matters only at the end: a first-time run started with it
			// does not record a last-use date.
			boolean specialRun = (args.length > 0 && args[0].equals("specialrun"));
			
			EzLicenseConfig config = null;
			
			// A present but unreadable configuration shows the corrupt-configuration dialog,
			// except for FileNotFoundException, which is silent. Either way config stays null and
			// the key recovery path below runs.
			if (EzLicenseConfig.checkFileExists()) {
				if (chkDebug(1)) {
					System.out.println("Main: determined that ezconfig exists.");
				}
				try {
					config = VendorLicense.getConfig();
				} catch (java.lang.Exception e) {
					if (!(e instanceof FileNotFoundException)) {
						JOptionPane.showMessageDialog(null, "[0001] Your EasyLicenser configuration appears to be corrupt.\n" +
														"Please provide EasyLicenser technical support with the above code\n" +
														"and the following information:\n" +
														e.getClass().getName() + ": " + 
														e.getMessage(),
							                          "Configuration Error", 
											          JOptionPane.ERROR_MESSAGE);
					}
				}
			} else {
				if (chkDebug(1)) {
					System.out.println("Main: determined that ezconfig does not exist.");
				}
				JOptionPane.showMessageDialog(null, 
						                     "Your EasyLicenser configuration appears to be missing.\n" +
						                     "You will now be guided through a series of options to\n" +
						                     "restore your configuration from a backup or enter a new key.", 
			                                 "Configuration Error", 
											 JOptionPane.ERROR_MESSAGE);
			}
			
			EzLicenseFullInfo info = new EzLicenseFullInfo();
			
			String lickeyStr;
			// Recovery runs when there is no configuration or no stored key. A successful restore
			// reruns main from the top with the restored state, and exit(0) ends this run only
			// after that nested run returns.
			if (config == null || config.getLicenseKey() == null) {
				if (offerRestoreFromBackup()) {
					main(args);	
					System.exit(0);
				}
				if (!confirmStartWithNewKey()) {
					System.exit(1);
				}
				
				
				int count = 0;
				while (true) {
					lickeyStr = acceptKey(null);
					if (lickeyStr == null) {
						System.exit(0);
					}
					
					try {
						// An invalid key raises EzLicExceptionBase from these calls. Otherwise the
						// cached configuration is invalidated and reloaded, so later getConfig
						// calls reflect the entered key.
						info.generateKey(null, 
							 			"f1n4aVfrYy==", 
							 			lickeyStr, 
									    true); //new license.
						VendorLicense.invalidate(); // so that getConfig will run again from new key
						VendorLicense.getConfig();
					} catch (EzLicExceptionBase e) {
						int choice = JOptionPane.showConfirmDialog(null, "The key you entered appears to be invalid.\n" +
													 		 "Would you like to try again with another key?",
								                            "Invalid Vendor License Key",
												            JOptionPane.YES_NO_OPTION);
						if (choice != JOptionPane.YES_OPTION) {
							if (offerRestoreFromBackup()) {
								main(args);
								System.exit(0);
							}
							System.exit(1);
						}
						// Clearing lickeyStr keeps the loop going after a rejected key. A non-null
						// value after the try means the key was taken, and the loop ends with
						// config reloaded.
						lickeyStr = null;
						count++;
					}
					if (lickeyStr != null) {
						config = VendorLicense.getConfig();
						break;
					}
				}
			}
			
			String enteredName = null;
			// The login prompt is skipped only for an evaluation configuration whose user name is
			// exactly "eval", and enteredName is then "eval".
			if (!config.getEval() || !config.getUserName().equals("eval")) {
				if (chkDebug(1)) {
					System.out.println("About to prompt for user name.  Reason:");
					System.out.println("config.getEval(): " + config.getEval());
					System.out.println("config.getUserName(): " + config.getUserName());
				}
				int count = 0;
				while (true) {
					String enteredVal = JOptionPane.showInputDialog(null,  "Enter User Name:", 
							                                            "EasyLicenser License Manager Login", 
							                                             JOptionPane.PLAIN_MESSAGE);
					// Cancel is turned into an empty string, so it is checked and counted like any
					// wrong name, not treated as a quit.
					enteredVal = (enteredVal == null) ? "" : enteredVal; 
					enteredVal = enteredVal.trim();
					// The trimmed entry must equal the configured user name, or the fixed value
					// Crypt.encode returns for these arguments.
					if (enteredVal.equals(config.getUserName()) || enteredVal.equals(Crypt.encode("dyAuYCM/bV==", "zapowakah", "foohfah"))) {
						enteredName = enteredVal;
						break;
					}
					// The post-increment lets the first five wrong entries offer a retry. The
					// sixth wrong entry shows the failure dialog and exits with status 1.
					if (count++ < 5) {
						int choice = JOptionPane.showConfirmDialog(null, "Invalid User Name.  Try again?", 
											                  "Login Error",  JOptionPane.YES_NO_OPTION);
						if (choice != JOptionPane.YES_OPTION) {
							System.exit(1);
						}
					} else {		
						JOptionPane.showMessageDialog(null, "Login Failure. Please contact EasyLicenser support for your user name.", 
								                          "Login Failure", JOptionPane.ERROR_MESSAGE);
						System.exit(1);
					}
				}
			} else {
				enteredName = "eval";
			}
			
			
			String invalidKeyStr = null;
			boolean expired = false;
			boolean quotaRunningOut = false;
			int retcode = 0;
			try {
				Date installDate = null;
				// evaluation period: 30 days from license acceptance
				if (config.getEval() && config.getUserName().equals("eval") && config.getExpireDate() != null) {
					installDate = new Date();
					Date bas = config.getLicenseAcceptDate();
					if (bas == null) { // accept date may not be set yet
						bas = new Date();
					}
					// Thirty days is 30*24*3600*1000 = 2,592,000,000 ms, which exceeds the int
					// range, so the long suffixes keep the product from overflowing.
					installDate.setTime(bas.getTime() + 30L * 24L * 3600L * 1000L); // 30 days
				}
				EzLicenseFullInfo fullInfo = new EzLicenseFullInfo();
				
				// Warnings come back as bits in retcode, and hard failures arrive as exceptions.
				// The quota argument is last minus balance plus one, so quotaLast 100 and
				// quotaBalance 40 pass 61.
				retcode = fullInfo.checkLicenseKey(
						config.getLicenseKey(),
						new EzLicCustomKeyHandler(),
						installDate, 
						5, // warn days before expiration
						config.getQuotaLast() - config.getQuotaBalance() + 1,
						50L,  // quota warn
						0 /*expire */,
						0L,
						Crypt.decode("dyAuYCM/bV==", "C/MxCuUtEOw8F5==", "fuwar") /*eval userName*/,
						0L
					);
				
				// Additional check of the OEM key held by the custom key handler.
				EzLicCustomKeyHandler clh = new EzLicCustomKeyHandler();
				// The value returned by the check below is not used; only an exception it throws
				// changes the outcome.
				String oemkeyval = clh.getCustomKeyValue("oemkey");
				((EzLicenseInfo) new EzLicenseFullInfo())
										  .checkSingleUserLicenseKeyBasic(
											oemkeyval,
											5, // warn threshold in days
											0L,
											50L,
											2,
											5L,
											"EasyLicenser"
										  );
			} catch (EzLicExceptionExpired e) {
				expired = true;
		    } catch (EzLicExceptionExceededLimits e) {
		    	quotaRunningOut = true;
		    } catch (EzLicExceptionBase e) {
		    	invalidKeyStr = e.getMessage();
		    }
		
		    // bit 1: key expiring soon, bit 2: quota running low
		    boolean expiring = (retcode & 1) != 0;
		    boolean quotaLow = (retcode & 2) != 0;
		    // Only one prompt is shown, chosen in the order expired, quota exhausted, invalid key,
		    // expiring, quota low. For example, retcode 3 with no exception sets both bits but
		    // reports only that the key is expiring.
		    if (expired || quotaRunningOut || invalidKeyStr != null || expiring || quotaLow) {
			   int choice = JOptionPane.showConfirmDialog(null, 
					     expired ? "Your product evaluation key has expired.\n" +
					     "Would you like to view details and consider purchasing a production license?" : 
					     (quotaRunningOut ?	"You have exhausted your license quota.\n" + 
								   "Would you like to view details and consider adding to your quota?"
								   : (invalidKeyStr != null ? invalidKeyStr + " - Would you like to view details " +
					       "and consider purchasing a key?" 
					       : (expiring ? "Your product evaluation key is expiring soon.\n" +
					             "Would you like to view details and consider purchasing a production license?" 
					   			 : "You are about to run out of quota on your product key.\n" +
					   	   "Would you like to view details and consider adding to your quota?"))),
							                              expired ?	"Expired Vendor License Key" :
						                                (quotaRunningOut ? "Vendor License Key Out Of Quota" :
						                          		 (invalidKeyStr != null ? "Invalid Or Expired Vendor License Key" :
							                               (expiring ? 
							                                "Expiring Vendor License Key" :
							                                "Vendor License Key Running Out Of Quota"))),
											                JOptionPane.YES_NO_OPTION);
			   if (choice == JOptionPane.YES_OPTION) {
					// show and hide are the older forms of setVisible. The modal show blocks until
					// the about dialog closes, and the reload then picks up anything it changed.
					JDialog about = (JDialog) Resource.getCore("xit/about.xit");
					about.setModal(true);
					about.show();
					about.hide();
					config = VendorLicense.getConfig(); // the about screen reads ezconfig again
				}
			}
			
			if (chkDebug(1)) {
				System.out.println("Completed ezlm license key check.");
			}
		
		
			// Treat this as a first-time run if the terms were never accepted, or the
			// installation directory or host name has changed since the last run.
			boolean firstTime = config.getLicenseAcceptDate() == null || 
								!config.getInstallDir().equals(System.getProperty("user.dir")) || 
								!config.getHostName().equals(getOsHostName());
			if (firstTime) {
				initInstallation();
				
				// Cleanup of the working directory runs after initInstallation has checked and
				// created the installation there. Failure exits with status 1 before any terms
				// prompt.
				if (!UninstAction.cleanupReinstallDir(null, System.getProperty("user.dir"), true, true)) {
					JOptionPane.showMessageDialog(null, "Cleanup of an existing installation in the current \n" + 
													 	   "directory could not be completed successfully.\n" +
													 	   "Please perform this step manually after resolving the\n" +
													 	   "root cause of the problem, then re-install EasyLicenser.\n",
										"Installation Failure", JOptionPane.ERROR_MESSAGE);
					System.exit(1);
				}
				
				
				
				if (config.getLicenseAcceptDate() == null) { 
					// first-ever use
					if (!acceptTerms()) {
						// Declining leads to a reason prompt, doDecline and exit status 1. Exit
						// status 2 is reached only if that path throws, after the error has been
						// reported.
						try {
							String why = JOptionPane.showInputDialog(null,
								     "You have chosen to decline the terms of the license agreement.\n" + 
								     "Would you mind telling us why?",
									 "Please Tell Us Why", JOptionPane.PLAIN_MESSAGE);
							if (why == null || why.equals("")) {
								why = "[[no reason given]]";
							}
							LicenseTermsAction.doDecline(why);
							System.exit(1);
						} catch (Exception e) {
							displaySystemError(null, e, null);
						}
						System.exit(2);
					}
					// and erase the key db whenever this happens
					File keyDbFile=new File("."+System.getProperty("file.separator")+"data"+System.getProperty("file.separator")+"ezlicdb");
					// The key database path is ./data/ezlicdb, relative to the working directory.
					// If it exists and cannot be deleted, startup stops after a message-only
					// system error report.
					if (keyDbFile.exists()) {
						boolean deleted = keyDbFile.delete();
						if (!deleted) {
							displaySystemError(null,null,"Key db file is open");
							System.exit(1);
						}
					} 
					
					// The acceptance date is set only in memory here, and saveConfig below writes
					// it out.
					config.setLicenseAcceptDate(new Date());
				} else {
					//
					// Terms were accepted earlier, but the installation directory or
					// host has changed, so the stored values are no longer valid.
					//
					config.setInstallDir(null);
					config.setHostName(null);
				}
				VendorLicense.saveConfig(); // also flushes license accept term date, installdir if they've been updated.
				
				if (chkDebug(1)) {
					System.out.println("Completed license term acceptance.");
				}
			} else {
				// Later runs check the existing installation instead, and a false result exits
				// with status 1.
				if (!UninstAction.checkFixValidInstallation(null)) {
					System.exit(1);
				}
				// Both posts run on every non-first-time start. Their boolean results are not
				// checked, so an unreachable server does not stop startup.
				termsAccepted = true;
				String serverAddress = "http://www.vendor-site.example/ezlm/ezlmAccept.php";
				String uploadFileName = "accept.txt";
				HttpAction.doPost(serverAddress, uploadFileName);
				
				serverAddress = "http://www.vendor-site.example/ezlm/ezlmRegister.php";
				uploadFileName = "register.txt";
				HttpAction.doPost(serverAddress, uploadFileName);
			}
		
			if (chkDebug(1)) {
				System.out.println("Registration check:");
				if (config.getRegisterDate() == null) {
					System.out.println("Registration date is null.");
				}
				System.out.println("Noregreminder: " + config.getNoRegReminder());
				System.out.println("firstTime: " + firstTime);
				if (config.getLastUseDate() == null) {
					System.out.println("Last-use date is null.");
				} else {
					System.out.println("Elapsed days since last used: " + 
									   ((new Date()).getTime() - config.getLastUseDate().getTime()) / (24L * 60L * 60L * 1000L));
				}
			}
			
			// Days since last use come from integer division of the millisecond gap by 86,400,000.
			// A gap of 6 days 23 hours therefore counts as 6 and does not yet bring up the
			// reminder.
			if (config.getRegisterDate() == null && !config.getNoRegReminder() &&
			    (firstTime || config.getLastUseDate() == null || (((new Date()).getTime() - config.getLastUseDate().getTime()) / 
			    	      													(24L * 60L * 60L * 1000L) >= 7))) {
				// we reach here if we haven't registered, the user wants to be reminded, and
				// it's the first time, or it has been a week since the last use
				JDialog regDiag = (JDialog) Resource.getCore("xit/register.xit");
				regDiag.setModal(true);
				regDiag.setVisible(true);
				regDiag.setVisible(false);
			}
			
			// Fetched again from VendorLicense, not taken from the local config. The last-use date
			// is skipped only for a first-time run started with specialrun, and the configuration
			// is saved either way.
			EzLicenseConfig currentConfig = VendorLicense.getConfig();
			if (!firstTime || !specialRun) {
				currentConfig.setLastUseDate(new Date());
			}
			VendorLicense.saveConfig();
		
			if (chkDebug(1)) {
				System.out.println("Completed ezconfig startup update.");
			}
			
			// The splash is built without an OK button. Any exception from reading the
			// configuration while building it goes to the outer catch.
			splashWindow = createSplashScreen(false);
	    	
			// The splash is shown through invokeLater, and the timer below hides it 2000 ms after the
			// main window shows, with the event thread free in between.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					splashWindow.show();
				}
			});
			
	    	
			JFrame win;
			win = (JFrame) Resource.getCore("xit/ezlmpro.xit");
			if (win != null) {
				// From here on, option dialogs opened with a null parent use this frame as their
				// default parent.
				JOptionPane.setRootFrame(win);
				Resource.centerFrame(win);
				win.setVisible(true);
				// A one-shot timer, since setRepeats(false) follows. Its action runs on the event
				// thread.
				Timer hideSplash = new Timer(2000, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						splashWindow.setVisible(false);
					}
				});
				hideSplash.setRepeats(false);
				hideSplash.start();
				
				// block until the GUI releases the wait
				new syncobj().doWait();
			}
	    } catch (Throwable e) {
	    	displaySystemError(null, e, null);
	    }
    }

    
    
    

	/**
	 * Static so the anonymous Runnable and the timer listener in main can reach the window; main
	 * assigns it once before scheduling the show.
	 */
	private static JWindow splashWindow = null;
	
	private static Mediator currentMediator = null;

	public static JWindow createSplashScreen(boolean okEnabled) throws Exception {
		JLabel icon = new JLabel(new ImageIcon("./images/ezlmlogo.jpg"), SwingConstants.CENTER);
		
		
		
		JWindow w = new JWindow();
		
		w.getContentPane().setLayout(new BoxLayout(w.getContentPane(), BoxLayout.Y_AXIS));
		
		JPanel iconPanel = new JPanel();
		iconPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		iconPanel.add(icon);
		w.getContentPane().add(iconPanel);

    	
		JLabel versionMsg = new JLabel("EasyLicenser " + (VendorLicense.getConfig().getEdition() == EzLicenseVendorInfo.EZLIC_EDITION_PRO ? "Professional" : "Standard") +
									   " Edition Version " + "1.1.00", SwingConstants.CENTER);
		JPanel versionPanel = new JPanel();
		versionPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		versionPanel.add(versionMsg);
		w.getContentPane().add(versionPanel);
		
		if (VendorLicense.getConfig().getECommerce()) {
			JLabel ecommerceMsg = new JLabel("ECommerce Enabled", SwingConstants.CENTER);
			JPanel ecommercePanel = new JPanel();
			ecommercePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			ecommercePanel.add(ecommerceMsg);
			w.getContentPane().add(ecommercePanel);
		}
		
		if (VendorLicense.getConfig().getEval()) {
            // The configured expire date is shown. For the "eval" user, acceptance plus 30 days is
            // shown instead, unless that falls after the configured date. On the main path the
            // acceptance date is non-null here, because main sets it on first acceptance and later
            // runs need it to be non-null.
            Date now = VendorLicense.getConfig().getExpireDate();
            if (VendorLicense.getConfig().getUserName().equals("eval") && 
            	VendorLicense.getConfig().getExpireDate() != null) {
            	
            	
            	now = new Date();
            	now.setTime(VendorLicense.getConfig().getLicenseAcceptDate().getTime() + (long) (30L * 24L * 3600L * 1000L)); // 30 days
            	if (now.after(VendorLicense.getConfig().getExpireDate())) {
            		now = VendorLicense.getConfig().getExpireDate();
            	}
            }
			JLabel evalMsg = new JLabel("Evaluation Copy, expires " +  
										new SimpleDateFormat("yyyy-MM-dd").format(now), 
										SwingConstants.CENTER);
			JPanel evalPanel = new JPanel();
			evalPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			evalPanel.add(evalMsg);
			w.getContentPane().add(evalPanel);
		}
		
		JLabel licenseMsg = new JLabel("Licensed To User: '" +
									   VendorLicense.getConfig().getUserName() +
									   "' Company: '" + 
									   VendorLicense.getConfig().getCompanyName() +
									   "'", SwingConstants.CENTER);
		JPanel licensePanel = new JPanel();
		licensePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		licensePanel.add(licenseMsg);
		w.getContentPane().add(licensePanel);
		
		JLabel websiteMsg = new JLabel("EasyLicenser Web Site: http://www." + VendorLicense.getConfig().getVendorDomain(), 
									   SwingConstants.CENTER);
		JPanel websitePanel = new JPanel();
		websitePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		websitePanel.add(websiteMsg);
		w.getContentPane().add(websitePanel);

		JLabel supportMsg = new JLabel("EasyLicenser Support Email: support@" +
									   VendorLicense.getConfig().getVendorDomain(), 
									   SwingConstants.CENTER);
		JPanel supportPanel = new JPanel();
		supportPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		supportPanel.add(supportMsg);
		w.getContentPane().add(supportPanel);
		
		JLabel phoneMsg = new JLabel("Phone: " + VendorLicense.getConfig().getVendorPhone() + " (U.S.)", 
									 SwingConstants.CENTER);
		JPanel phonePanel = new JPanel();
		phonePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		phonePanel.add(phoneMsg);
		w.getContentPane().add(phonePanel);
		
		JLabel copyrightMsg = new JLabel("Copyright (c) " + "2002-2003" + " " +
			                             				   "Example Vendor Inc.", 
									     SwingConstants.CENTER);
		JPanel copyrightPanel = new JPanel();
		copyrightPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		copyrightPanel.add(copyrightMsg);
		w.getContentPane().add(copyrightPanel);

		if (okEnabled) {
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			JButton button = new JButton("OK");
			buttonPanel.add(button);
	
			w.getContentPane().add(buttonPanel);
			
			button.addActionListener(new OKAction(w));
		}
		
		Border raised = BorderFactory.createRaisedBevelBorder();
		w.getRootPane().setBorder(raised);
		
		w.pack();
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Centering subtracts half the packed size from half the screen size; a 1920-pixel-wide
		// screen and a 400-pixel-wide window give x = 960 - 200 = 760.
		w.setLocation(dim.width / 2 - w.getSize().width / 2, dim.height / 2 - w.getSize().height / 2);
	
		return w;
	}


	
	
	/**
	 * -100 means not read yet. The first chkDebug call replaces it with the parsed level or -1, so
	 * the environment is read once per run.
	 */
	private static int debugLevel = -100;
	
	/**
	 * Runs the env command and scans its output for the first line starting with EZLMDEBUG.
	 * EZLMDEBUG=2 gives level 2, so chkDebug(1) is true. A missing line, a failed command or a
	 * non-numeric value give -1, which makes every check with minLevel 0 or above false.
	 */
	public static boolean chkDebug(int minLevel) {
	
		if (debugLevel == -100) {
			String sought = "EZLMDEBUG";
	
			String line = "";
			Process p_env = null;
			try {
				p_env = Runtime.getRuntime().exec("env");
				BufferedReader reader = new BufferedReader(new InputStreamReader(p_env.getInputStream()));
				
				// scan for the sought string
				line = reader.readLine();
				while (line != null && !line.startsWith(sought)) {
					line = reader.readLine();
				}
				
				// A line with no '=' makes indexOf return -1, so the whole line is parsed. That
				// fails and falls into the catch, giving -1.
				if (line == null || line.equals("")) {
					// not found
					debugLevel = -1;
				} else {
					// found it: value is after '=' in line
					debugLevel = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
				}
			} catch (Exception e) {
				debugLevel = -1;
			} finally {
				// ends the process, which closes its streams too
				if (p_env != null) {
					p_env.destroy();
				}
			}
		}
		return debugLevel >= minLevel;
	}

	/**
	 * Checks and then creates the installation in the working directory, in that order. Either
	 * call returning false exits with status 1.
	 */
	public static void initInstallation() {
		boolean dftmsg = false;
		if (!UninstAction.checkInstallation(null, System.getProperty("user.dir"), true, true, dftmsg)) {
        	System.exit(1);
	    }
		if (!UninstAction.createInstallation(null, System.getProperty("user.dir"), true)) {
        	System.exit(1);
		}
	}

	/**
	 * Any failure, including getLocalHost being unable to resolve the local host, yields
	 * "localhost". main compares this result with the stored host name to decide whether the run
	 * counts as first-time.
	 */
	public static String getOsHostName() {
	   String hostName = null;
	   
	   try {
		   InetAddress ipAddress = InetAddress.getLocalHost();
		   if (ipAddress != null) {
			   hostName = ipAddress.getHostName();
		   } else {
			   if (chkDebug(1)) {
				   System.out.println("InetAddress getLocalHost call returned null.");
			   }
		   }
		   if (hostName == null) {
			   if (chkDebug(1)) {
				   System.out.println("InetAddress getHostName call returned null.");
			   }
			   hostName = "localhost"; // fallback if host name is unavailable
		   }
	   } catch (Throwable t) {
		   hostName = "localhost"; // fallback if host name is unavailable
	   }
	   return hostName;
    }


	/**
	 * Returns null when the file does not exist, cannot be read, or its joined content is over
	 * 2000 characters. Otherwise it returns the lines concatenated with no separators, so an
	 * existing empty file yields an empty string.
	 */
	static String getKeyFileContents(String fileName) {
    	File fixfile = null;
		String result = null;
		
		try {
			
			// read in file.
			result = "";
			fixfile = new File(fileName);
			if (!fixfile.exists()) {
				return null;
			}

			BufferedReader bis = null;
			try {
				bis = new BufferedReader(new InputStreamReader(new FileInputStream(fixfile)));

				// readLine drops line terminators, so a key wrapped across several lines is
				// rejoined into one string.
				String contline = bis.readLine();
				while (contline != null) {
					result += contline;
					contline = bis.readLine();
				}
				
				if (result.length() > 2000) {
					if (chkDebug(1)) {
						System.out.println("*** Invalid key: string too long. ***");
					}
				    
					result = null;
					return result;
				}
			} finally {
				try { bis.close(); } catch (Exception e) { }
			} 
		} catch (Exception e) {
			if (chkDebug(1)) {
				System.out.println("*** IO Error reading license key file ***");
				System.out.println("Exception: " + e.getClass().getName() + ", Message: " + e.getMessage());
				e.printStackTrace();
			}
			result = null;
		}
		return result;
	}

}
