/*
 * Manages a per-user installation record kept in a marker file under the user's home directory,
 * and deactivates an installation by clearing its working folders. Checking, creating and reading
 * go through getInstFile and updateInstFile, which read and rewrite that one file, while
 * removeInstallation deletes it. The record's stored directory is compared with the current
 * working directory to decide whether this copy owns the installation. Deactivation runs
 * cleanupReinstallDir, which clears folders through clearDirectory and removeFile, before the
 * record is deleted, because removeFile rereads the record to decide which paths it may delete. IO
 * and validation failures are reported through optional dialogs and returned as false or null.
 */
package com.vs.ezlicmgrgui.actions;

import com.vs.ezlicgen.EzLicenseConfig;
import com.vs.ezlicmgrgui.EZLicenseManager;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class UninstAction extends AbstractAction {

  /*-----------------------------------------*/
  /*                 Deactivate              */
  /*-----------------------------------------*/

  public void actionPerformed(ActionEvent p_ae) {
    EZLicenseManager.displaySystemError
      (((JComponent)p_ae.getSource()),new Throwable(),
       "unimplemented UninstAction");
    }

  /**
   * Deactivates only when the record exists and names the current working directory; after
   * confirmation it clears that directory's log and data folders, then deletes the record, and
   * reports one combined outcome.
   */
  public void deactivate(ActionEvent p_ae) {
    JComponent parent = null;
    try {
      // If the event source is not a JComponent the cast throws, parent stays null, and the catch
      // below shows the error without a parent.
      parent = (JComponent)p_ae.getSource();
  
      // With p_handleAbsent false a missing record fails the check, and p_ref false leaves the
      // stored timestamp untouched.
      if (checkInstallation(parent,System.getProperty("user.dir"),true,false,false) == false) {
          JOptionPane.showMessageDialog
            (parent,
             "Your EasyLicenser installation is not active, \n" +
             "therefore it cannot be deactivated.",
             "Installation Not Active",
             JOptionPane.ERROR_MESSAGE);
          return;
        }
      int result = JOptionPane.showConfirmDialog
         (parent,
          "Deactivation will cause you to lose all your data and\n" +
          "state information but will preserve your program files.\n" +
          "Be sure to first export your data and perform a backup.\n" +
          "Proceed with deactivation?",
          "Proceed With Deactivation?",
          JOptionPane.YES_NO_OPTION);
      if (result != JOptionPane.YES_OPTION) return;
      boolean success = true;
      // Each step is called before the && with success, so the record is still removed even if
      // clearing fails, and any failure makes the final result false. Cleanup must run while the
      // record still exists, since removeFile consults it.
      success = cleanupReinstallDir(parent,System.getProperty("user.dir"),true,true) && success;
      success = removeInstallation(parent,true) && success;
      JOptionPane.showMessageDialog
        (parent,
         (success? "Deactivation successful. You can now perform \n" +
                   "another EasyLicenser installation or activation." :
                   "Deactivation could not be completed.  Please exit\n"
                   + "your program, check for opened files, and try again."),
          (success? "Deactivation Successful" :
                    "Errors During Deactivation"),
         (success? JOptionPane.INFORMATION_MESSAGE : 
                   JOptionPane.ERROR_MESSAGE));
      }
    catch (Exception e) {
      EZLicenseManager.displaySystemError(parent,e,null);
      }
    }

  /**
   * Validates without intermediate dialogs, refreshing the record's update time on success, and
   * shows one error dialog when the record is missing, unreadable or belongs to another directory.
   */
  public static boolean checkValidInstallation(JComponent p_parent) {
    if (checkInstallation(p_parent,System.getProperty("user.dir"),true,false,true) == false) {
      JOptionPane.showMessageDialog
        (p_parent,
         "Your EasyLicenser installation is not valid.\n" +
         "This could be because it is deactivated or uninstalled.",
         "Installation Error",
         JOptionPane.ERROR_MESSAGE);
      return false;
      }
    return true;
    }

  public static boolean checkFixValidInstallation(JComponent p_parent) {
    // The check shows no dialogs itself; p_ref true rewrites the update timestamp when the record
    // matches.
    if (checkInstallation(p_parent,System.getProperty("user.dir"),false,false,true) == false) {
      if (JOptionPane.showConfirmDialog
           (p_parent,
            "Your EasyLicenser installation is not valid.  This could\n" +
            "be because it is deactivated or uninstalled. Would you \n" +
            "like to deactivate the existing installation and proceed?\n" +
            "(Note: deactiving the existing installation will erase all its data)",
            "Installation Error",
            JOptionPane.YES_NO_OPTION)
          != JOptionPane.YES_OPTION) return false;
      // A null result here, meaning no record or a corrupt one, skips cleanup and goes straight to
      // creating a fresh record, which overwrites the file.
      InstInfo ii = readInstallation(p_parent,true);
      if (ii != null) {
        if (EZLicenseManager.chkDebug(1)) System.out.println
           ("Cleaning up existing installation identified by directory: " + ii.instDir);
        // The recorded directory, not the current one, is cleared, and before the record is
        // removed so removeFile can still authorize paths under it.
        if (cleanupReinstallDir(p_parent,ii.instDir,true,true) == false) return false;
        if (removeInstallation(p_parent,true) == false) return false;
        }
      if (EZLicenseManager.chkDebug(1)) System.out.println
        ("Creating new installation using current directory");
      return createInstallation(p_parent,System.getProperty("user.dir"),true);
      }
    return true;
    }

  /**
   * Returns true without reading when p_handleAbsent is set and no record file exists; otherwise a
   * missing or empty file fails. The parsed directory must equal p_keyVal exactly, e.g. record
   * "/opt/ezl" against key "/opt/ezl" passes while "/opt/ezl2" fails. With p_ref the update time
   * is set to now and the file rewritten, and that write's success becomes the result.
   */
  public static boolean checkInstallation(JComponent p_parent,
                                          String p_keyVal, 
                                          boolean p_showDialog,
                                          boolean p_handleAbsent, 
                                          boolean p_ref) {
    String s = "";
    long curTimeMs = (new Date()).getTime();
    File file = 
      new File(System.getProperty("user.home") + 
                        System.getProperty("file.separator") + " .ezlminst");
    if (p_handleAbsent && !file.exists()) return true;
    s = getInstFile(p_parent,p_showDialog);
    // getInstFile yields an empty string for an absent file and null on a read error; both count
    // as invalid.
    if (s == null || s.equals("")) return false;
    InstInfo ii = new InstInfo();
    if (ii.parseInstInfoString(s,curTimeMs) == false) {
      if (EZLicenseManager.chkDebug(1)) {
        System.out.println
          ("IO error in check installation.  Call stack:");
        (new Throwable()).printStackTrace();
        }
      if (p_showDialog) JOptionPane.showMessageDialog
         (p_parent,
          "Your EasyLicenser installation appears to be corrupt.\n" +
          "Please re-install EasyLicenser.",
          "Corrupt EasyLicenser Installation",
          JOptionPane.ERROR_MESSAGE);
      return false;
      }
    if (!ii.instDir.equals(p_keyVal)) {
      if (p_showDialog) JOptionPane.showMessageDialog
        (p_parent,
         "You already have another EasyLicenser installation.\n" +
         "Please uninstall it before using this installation.",
         "EasyLicenser Already Installed",
         JOptionPane.ERROR_MESSAGE);
      return false;
      }
    if (p_ref) {
      ii.updTs = curTimeMs;
      return updateInstFile(p_parent,ii.makeInstInfoString(),p_showDialog);
      }
    return true;
    }

  /**
   * Writes a new record for p_keyVal with install and update times both set to now, replacing any
   * existing record file.
   */
  public static boolean createInstallation(JComponent p_parent,
                                           String p_keyVal, 
                                           boolean p_showDialog) {
    long curTimeMs = (new Date()).getTime();
    InstInfo ii = new InstInfo();
    ii.instDir = p_keyVal;
    ii.instTs = curTimeMs;
    ii.updTs = curTimeMs;
    return updateInstFile(p_parent,ii.makeInstInfoString(),p_showDialog);
    }

  public static boolean removeInstallation(JComponent p_parent,
                                           boolean p_showDialog) {
    File file = 
      new File(System.getProperty("user.home") + 
                        System.getProperty("file.separator") + " .ezlminst");
    // An absent record counts as success; only a failed delete of an existing file returns false.
    if (file.exists()) if (file.delete() == false) {
      if (p_showDialog) JOptionPane.showMessageDialog
        (p_parent,
         "Cannot remove installation because it may currently be in use",
         "Cannot Remove Installation",
         JOptionPane.ERROR_MESSAGE);
      return false;
      }
    return true;
    }

  /**
   * Returns the parsed record, or null when the file is absent, empty, unreadable or unparsable;
   * dialogs appear only with p_showErrors. Unlike checkInstallation it neither compares the
   * directory nor rewrites the file.
   */
  public static InstInfo readInstallation(JComponent p_parent,
                                          boolean p_showErrors) {
    String s = ""; 
    InstInfo ii = null;
    long curTimeMs = (new Date()).getTime();
    File file = 
      new File(System.getProperty("user.home") + 
                        System.getProperty("file.separator") + " .ezlminst");
    if (!file.exists()) return null;
    s = getInstFile(p_parent,p_showErrors);
    if (s == null || s.equals("")) return null;
    ii = new InstInfo();
    if (ii.parseInstInfoString(s,curTimeMs) == false) {
      if (EZLicenseManager.chkDebug(1)) {
        System.out.println
          ("IO error in read installation.  Call stack:");
        (new Throwable()).printStackTrace();
        }
      if (p_showErrors) JOptionPane.showMessageDialog
         (p_parent,
          "Your EasyLicenser installation appears to be corrupt.\n" +
          "Please re-install EasyLicenser.",
          "Corrupt EasyLicenser Installation",
          JOptionPane.ERROR_MESSAGE);
      return null;
      }
    return ii;
    }

  /**
   * Returns the file's lines joined with their line terminators dropped, an empty string if the
   * file does not exist, or null after an IOException.
   */
  public static String getInstFile(JComponent p_parent,
                                   boolean p_showDialog) {
    File file = 
      new File(System.getProperty("user.home") + 
                        System.getProperty("file.separator") + " .ezlminst");
    BufferedReader br = null;
    String s = "";
    if (file.exists()) try {
      br = 
        new BufferedReader
          (new InputStreamReader(new FileInputStream(file)));
      String ls = null;
      while ((ls = br.readLine()) != null) s += ls; 
      br.close();
      br = null;
      }
    catch (IOException ioe) {
      if (EZLicenseManager.chkDebug(1)) {
        System.out.println
          ("IO error in get inst file.  Call stack:");
        (new Throwable()).printStackTrace();
        }
      if (p_showDialog) JOptionPane.showMessageDialog
        (p_parent,
         "An IO error occurred.  Message:\n" +
         ioe.getMessage() + ".\n" +
         "Please check whether you are currently \n" +
         "running another installation of EasyLicenser.",
         "IO Error",
         JOptionPane.ERROR_MESSAGE);
      return null;
      }
    return (s);
    }

  /**
   * Replaces the whole record file with p_update followed by a line separator; returns true once
   * written and closed, false after an IOException such as failing to open the file.
   */
  public static boolean updateInstFile(JComponent p_parent,
                                       String p_update,
                                       boolean p_showDialog) {
    File file = 
      new File(System.getProperty("user.home") + 
                        System.getProperty("file.separator") + " .ezlminst");
    PrintStream os = null;
    try {
      os = new PrintStream(new FileOutputStream(file.getAbsolutePath()));
      os.println(p_update);
      os.flush();
      os.close();
      return true;
      }
    catch (IOException ioe) {
      if (EZLicenseManager.chkDebug(1)) {
        System.out.println
          ("IO error in update inst file.  Call stack:");
        (new Throwable()).printStackTrace();
        }
      if (p_showDialog) JOptionPane.showMessageDialog
        (p_parent,
         "An IO error occurred.  Message:\n" +
         ioe.getMessage() + ".\n" +
         "Please check your system.\n",
         "IO Error",
         JOptionPane.ERROR_MESSAGE);
      }
    return false;
    }

  // a directory marked as an Agilis development environment is never cleared
  public static boolean cleanupReinstallDir(JComponent p_parent,
                                            String p_dir,
                                            boolean p_data,
                                            boolean p_dialogs) {
    if (new File(p_dir + System.getProperty("file.separator") +
          ".agilisdevenv").exists()) {
      if (EZLicenseManager.chkDebug(1)) System.out.println
        ("cleanupReinstallDir: no-op for dir: " + p_dir + " due to Agilis dev env.");
      return true;
      }
    // If removing the stored configuration throws, the method returns false before any folder is
    // touched.
    try {
      EzLicenseConfig.removeConfig("ak/tYEH1aUu=");
      }
    catch (Exception e) {
      return false;
      }

    boolean success = true;
    // With p_dir "/opt/ezl" this yields "/opt/ezl/errlog"; errlog is always cleared, while backup,
    // export and data are cleared only when p_data is true. Every clear runs even after an earlier
    // one fails.
    p_dir += System.getProperty("file.separator");
    success = clearDirectory(p_parent,p_dir + "errlog",p_dialogs) && success;
    if (p_data) {
      success = clearDirectory(p_parent,p_dir + "backup",p_dialogs) && success;
      success = clearDirectory(p_parent,p_dir + "export",p_dialogs) && success;
      success = clearDirectory(p_parent,p_dir + "data",p_dialogs) && success;
      }
    return success;
    }

  // recursively deletes the contents of a directory, keeping the directory itself
  private static boolean clearDirectory(JComponent p_parent,
                                        String p_dir, 
                                        boolean p_dialogs) {
    boolean fail = false;
    // A null directory falls back to the current working directory; an empty name is refused with
    // a system error.
    if (p_dir == null) p_dir = System.getProperty("user.dir");
    if (p_dir == null || p_dir.equals("") ||
        p_dir.equals("user.home") ||
        p_dir.equals("file.separator")) {
      EZLicenseManager.displaySystemError
        (p_parent,null,
         "Attempting to delete files in non-installation directory: " + 
         p_dir);
      fail = true;
      }
    if (fail) return false;

    File dir = new File(p_dir);
    p_dir += System.getProperty("file.separator");
    if (EZLicenseManager.chkDebug(5)) {
      System.out.println("Clearing out directory: " + dir.getAbsolutePath() + " ...");
      }
    // list() returns null when the path is missing or not a directory, which counts as nothing to
    // clear and succeeds.
    String[] entries = dir.list(); 
    if (entries == null) return !fail;
    for (int i=0; i<entries.length; i++) {
      File entry = new File(p_dir + entries[i]);
      if (EZLicenseManager.chkDebug(5)) {
        System.out.println("Processing entry [" + entry.getAbsolutePath() + "]:");
        }
      if (entry.isFile()) fail = !removeFile(p_parent,entry,p_dialogs) || fail;
      else {
        // A subdirectory is emptied recursively first and then removed itself, since deleting a
        // non-empty directory fails; failures accumulate and the loop continues with the remaining
        // entries.
        fail = !clearDirectory(p_parent,entry.getAbsolutePath(),p_dialogs) || fail;
        fail = !removeFile(p_parent,entry,p_dialogs) || fail;
        }
      if (EZLicenseManager.chkDebug(5)) {
        System.out.println(":Processed entry  [" + entry.getAbsolutePath() + "].");
        }
      }
    return !fail;
    }

  /**
   * Joins directory and name with the platform separator, e.g. ("/opt/ezl", "data") gives
   * "/opt/ezl/data" on Unix.
   */
  public static File makeFile(String p_dir, String p_file) {
    return new File(p_dir + 
         System.getProperty("file.separator") + p_file);
    }

  /**
   * Deletes only paths whose absolute form begins with the current working directory or with the
   * recorded installation's directory, which checkFixValidInstallation clears; anything else
   * returns false without a dialog.
   */
  public static boolean removeFile(JComponent p_parent,
                                   File p_file, 
                                   boolean p_dialogs) {
    if (EZLicenseManager.chkDebug(5)) {
      System.out.println("Deleting file: " + p_file.getAbsolutePath() + " ...");
      }
    // The record is read only for a path outside the working directory.
    InstInfo ii = null;
    if (!p_file.getAbsolutePath().
          startsWith(System.getProperty("user.dir")) &&
        ((ii = readInstallation(p_parent,false)) == null ||
         !p_file.getAbsolutePath().startsWith(ii.instDir))) {
      if (EZLicenseManager.chkDebug(5)) {
        System.out.println
          ("*** Trying to delete non-installation file!!! File: " + 
           p_file.getAbsolutePath());
        }
      return false;
      }
    // When immediate deletion fails the file is scheduled for deletion at JVM exit, but false is
    // still returned so callers count it as a failure.
    if (!p_file.delete()) {
      if (p_dialogs) JOptionPane.showMessageDialog
        (p_parent,
         "Cannot remove file " + p_file.getAbsolutePath() + 
         " because it does not exist or may currently be open.\n" + 
         "Attempting a deferred delete instead.",
         "Cannot Delete File",
         JOptionPane.ERROR_MESSAGE);
      p_file.deleteOnExit();
      return false;
      }
    if (EZLicenseManager.chkDebug(5)) {
      System.out.println("File deletion successful.");
      }
    return true;
    }

  private static final String INST_FILE_SUFFIX = " .ezlminst";

  }
