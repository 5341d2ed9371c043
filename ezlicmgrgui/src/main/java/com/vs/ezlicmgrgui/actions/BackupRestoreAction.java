/*
 * Backs up the manager's three data files and its configuration into one zip archive, and restores
 * them from such an archive. backup() and both restore() variants pick a file through
 * doSimpleFileDialog, which applies validateBackupFileName, and then hand it to doBackup or
 * doRestore. The configuration is turned into a '|'-separated keyword=value string by
 * configToString and encoded with Crypt into a temporary file under the working directory's backup
 * folder. On restore it is read back through readConfigTempFile and parseConfigStr. Every path is
 * resolved against the user.dir system property, so the working directory decides which
 * installation is backed up or overwritten.
 */
package com.vs.ezlicmgrgui.actions;

import com.vs.ezlicgen.EzLicenseConfig;
import com.vs.ezlicgen.EzLicenseVendorLuPolicy;
import com.vs.ezlicmgrgui.EZLicenseManager;
import com.vs.ezlicmgrgui.Mediator;
import com.vs.ezlicmgrgui.VendorLicense;
import com.vs.ezlicmgrgui.models.ActiveKeysTableModel;
import com.vs.ezlicmgrgui.models.OptionsChooserTableModel;
import com.vs.ezlicrun.Crypt;
import com.vs.ezlicrun.EzLicExceptionBase;
import com.vs.ezlicrun.EzLicExceptionConfig;
import com.vs.ezlicrun.EzLicExceptionOS;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 Handles backing-up and restoring the EasyLicenser Manager
 configuration and data files.<p>
 A backup file is a zip archive with these entries:<br>
 <pre> - ezlicdb  (active licenses database)
 - ezcustdb (customer database)
 - ezproddb (product database)
 - .ezctmp  (encoded configuration)
 </pre>
 The configuration is written as an encoded '|'-separated list of
 keyword=value pairs.
*/
public class BackupRestoreAction
    extends AbstractAction
{
    // -----------------------------------------------------------------------------------------
    // Private section
    // -----------------------------------------------------------------------------------------
    private static final String BACKUP_EXTENSION = "ezb";
    /**
     * Longest accepted file name, without the directory part; the error text in
     * validateBackupFileName repeats the number 128, so the two must change together.
     */
    private static final int MAX_NAME_LENGTH = 128;
    //-------------------------------------------------------------------------------------
    /** Name of the configuration entry inside the backup archive */
    private static final String TEMP_FILE_NAME = ".ezctmp";

    //-----------------------------------------------------------------------------------------
    // Public section
    //-----------------------------------------------------------------------------------------

    public void actionPerformed(ActionEvent ae)
    {
        // The event source is cast to a Swing component; a source that is not one fails here with
        // a ClassCastException.
        JComponent panelBase = (JComponent) ae.getSource();
        // No backup or restore happens through this handler; it only raises a system error dialog,
        // and the real work is reached through backup() and restore().
        EZLicenseManager.displaySystemError(panelBase, new Throwable(), "unimplemented BackupRestoreAction") ;
    }

  /**
   Asks for a backup file name and writes the backup to it.
   */
    public void backup(ActionEvent  ae)
    {
        // Validate that we have a valid config file
        if (!UninstAction.checkValidInstallation((JComponent) ae.getSource()))
            return ;

        // Declared outside the try so the catch block can still pass the parent component to the
        // error dialog.
        JComponent panelBase = null;
        try
        {
        panelBase = (JComponent) ae.getSource();
        // Save-mode dialog starting in ./backup; when the user typed a name without an extension,
        // the returned file already has .ezb appended.
        File fileSpec =
            doSimpleFileDialog(
                                panelBase
                               ,false/*save*/
                               ,"Backup"
                               ,"Backup EasyLicenser Configuration And Data Files"
                               ,"Backup EasyLicenser State"
                               ,"./backup"
                               ,false//allow wildcards
                               ,new String[]{BACKUP_EXTENSION}//extensions
                               ,"EasyLicenser Backup Files (.ezb)"
                              );
            // Null covers both a cancelled dialog and a rejected name, and a rejection has already
            // shown its own dialog.
            if (fileSpec == null)
                return ;
            // Any failure while writing, including a missing backup folder for the temporary
            // configuration file, ends up in the system error dialog below.
            doBackup(fileSpec);
        }
        catch (Exception e)
        {
            EZLicenseManager.displaySystemError(panelBase, e, null);
        }
    }

  /**
   Asks for a backup file, restores it and then clears the
   GUI fields and refreshes the vendor license display.
   */
    public void restore(ActionEvent  ae)
    {
        // Validate that we have a valid config file
        if (!UninstAction.checkValidInstallation((JComponent) ae.getSource()))
            return ;

        JComponent panelBase = null;
        try
        {
        panelBase = (JComponent) ae.getSource();
        // Same dialog as backup() but in open mode, where a typed name need not exist; that is why
        // an existence check follows.
        File fileSpec =
            doSimpleFileDialog(
                                panelBase
                               ,true/*restore*/
                               ,"Restore"
                               ,"Restore EasyLicenser Configuration And Data Files From Backup"
                               ,"Restore EasyLicenser State"
                               ,"./backup"
                               ,false//allow wildcards
                               ,new String[]{BACKUP_EXTENSION}//extensions
                               ,"EasyLicenser Backup Files (.ezb)"
                              );
            if (fileSpec == null)
                return ;
            else if (!fileSpec.exists())
            {
                JOptionPane.showMessageDialog(
                    panelBase
                   ,"No such file: " + fileSpec.getAbsolutePath()
                   ,"Invalid File Name"
                   , JOptionPane.ERROR_MESSAGE
                  );
                return ;
            }
            // Replaces the data files and, only when no configuration can currently be loaded, the
            // configuration; an exception here skips the GUI reset below.
            doRestore(fileSpec);

            // reset the active license table and entry fields
            // TODO clean this up!
            Mediator mediator = EZLicenseManager.getCurrentMediator();
            // After a restore the screen still shows rows and entries from the old data, so the
            // active keys table, the four entry fields and the options table are emptied.
            ActiveKeysTableModel keysModel =
                (ActiveKeysTableModel) mediator.getActiveKeysTable().getModel();
            keysModel.setRowCount(0);
            mediator.getCustomerField().setText(null);
            mediator.getProductField().setText(null);
            mediator.getCustomKeyDataField().setText(null);
            mediator.getCustomCookieField().setText(null);
            OptionsChooserTableModel optionsModel = (OptionsChooserTableModel)
                 mediator.getOptionsTable().getModel();
            optionsModel.setRowCount(0);
            // Force vendor license refresh
            VendorLicense.invalidate();
            ((VendorLicenseAction)((JComponent)ae.getSource()).
                getClientProperty("vmediator")).refreshDisplayData();
        }
        catch (EzLicExceptionConfig elec)
        {
            // The specific catches come before the generic Exception handler, so configuration and
            // operating system failures get their own titled dialogs showing the exception
            // message.
            JOptionPane.showMessageDialog(
                panelBase
               ,"A configuration error occurred.  Message:\n" + elec.getMessage()
               ,"Configuration Error"
               , JOptionPane.ERROR_MESSAGE
              );
        }
        catch (EzLicExceptionOS eleo)
        {
            JOptionPane.showMessageDialog(
                panelBase
               ,"An operating system error occurred.  Message:\n" + eleo.getMessage()
               ,"Operating System Error"
               , JOptionPane.ERROR_MESSAGE
              );
        }
        catch (Exception e)
        {
            // Everything else lands here, including a "vmediator" client property that is not a
            // VendorLicenseAction.
            EZLicenseManager.displaySystemError(panelBase, e, null);
        }
    }
  /**
   Restore variant that does not touch the GUI fields.
   Invalidates the vendor license after a successful restore.
   @return  true if a restore was performed
   */
    public static boolean restore(JComponent panelBase)
    {
        // Stays false on cancel and on every failure path, because it is set only after doRestore
        // and the invalidation have both completed.
        boolean rc = false;
        try
        {
            File fileSpec =
                doSimpleFileDialog(
                                    panelBase
                                   ,true/*restore*/
                                   ,"Restore"
                                   ,"Restore EasyLicenser Configuration And Data Files From Backup"
                                   ,"Restore EasyLicenser State"
                                   ,"./backup"
                                   ,false//allow wildcards
                                   ,new String[]{BACKUP_EXTENSION}//extensions
                                   ,"EasyLicenser Backup Files (.ezb)"
                                  );
            // No existence check is made here, unlike the instance restore(); doRestore throws for
            // a missing file and the generic handler below reports it.
            if (fileSpec == null)
                return rc ;
            // Any GUI reset is left to the caller; this variant only invalidates the vendor
            // license afterwards.
            doRestore(fileSpec);
            VendorLicense.invalidate();
            rc = true;
        }
        catch (EzLicExceptionConfig elec)
        {
            JOptionPane.showMessageDialog(
                panelBase
               ,"A configuration error occurred.  Message:\n" + elec.getMessage()
               ,"Configuration Error"
               , JOptionPane.ERROR_MESSAGE
              );
        }
        catch (EzLicExceptionOS eleo)
        {
            JOptionPane.showMessageDialog(
                panelBase
               ,"An operating system error occurred.  Message:\n" + eleo.getMessage()
               ,"Operating System Error"
               , JOptionPane.ERROR_MESSAGE
              );
        }
        catch (Exception e)
        {
            // Passes "Restore" as the extra message, where backup() and the instance restore()
            // pass null.
            EZLicenseManager.displaySystemError(panelBase, e, "Restore");
        }
        return rc ;
    }

  /**
   Shows a file chooser with a single filter for the given extensions,
   then validates the chosen backup file name.
    @param panelBase parent component (also used for errors)
    @param restore true for an open dialog, false for a save dialog
    @param buttonString approve button text
    @param tooltipString approve button tool tip
    @param title dialog title
    @param defaultPath starting directory
    @param allowWildcards not used
    @param wildcardExts extensions accepted by the filter
    @param description filter description
   @return file chosen, null if user canceled or the name is invalid
    */
    static public File doSimpleFileDialog(
       Component panelBase
      ,boolean  restore // else save state
      ,String   buttonString
      ,String   tooltipString
      ,String   title
      ,String   defaultPath
      ,boolean  allowWildcards
      ,String[] wildcardExts
      ,String   description
      )
    {
        //-------------------------------------------------------------------------------------
        /** File chooser restricted to a single filter */
        JFileChooser fileChooser = new JFileChooser(new File(defaultPath));
        fileChooser.setApproveButtonText(buttonString);
        fileChooser.setApproveButtonToolTipText(tooltipString);
        fileChooser.setControlButtonsAreShown(true);
        fileChooser.setDialogTitle(title);
        fileChooser.setDialogType(restore ? JFileChooser.OPEN_DIALOG : JFileChooser.SAVE_DIALOG);
        // Filtering variables
        fileChooser.setAcceptAllFileFilterUsed(false);
        // Turning off the accept-all filter and then resetting the list leaves the backup filter
        // added next as the only one the user can choose.
        fileChooser.resetChoosableFileFilters();
        SimpleFileFilter backupFilter = new SimpleFileFilter(
            wildcardExts //String[]
           ,description
        );
        fileChooser.addChoosableFileFilter(backupFilter);
        // Hidden files are not listed, and only one plain file can be selected.
        fileChooser.setFileHidingEnabled(true);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);

        // Show dialog; this method does not return until dialog is closed
        File fileSpec = null;
        // showDialog blocks until the dialog closes; only the approve button yields a file, while
        // cancel, close or an error leave fileSpec null.
        if (fileChooser.showDialog(panelBase, buttonString) ==
            JFileChooser.APPROVE_OPTION)
        {
            fileSpec = fileChooser.getSelectedFile();
        }

        if (fileSpec != null)
        {
            // validateBackupFileName may return a different File with the extension appended, or
            // null after it has shown its own error dialog.
            if ((fileSpec = validateBackupFileName(panelBase, fileSpec)) == null)
                return null;
        }

        return fileSpec ;
    }

  /**
   Writes the data files and the encoded configuration into a zip
   archive. An existing file is kept as &lt;name&gt;.save.
     @param backupFile backup file to write
   */
    public static void doBackup(File backupFile)
    throws Exception
    {
        // Keep previous backup as .save file
        String fileName = null;
        // An existing target is moved to <name>.save after any older .save file is deleted, so one
        // generation of previous backup is kept; the File is then rebuilt from the absolute path
        // for the new archive.
        if (backupFile.exists())
        {
            fileName = backupFile.getAbsolutePath() ;
            String save_fileName = fileName + ".save" ;
            new File(save_fileName).delete();
            backupFile.renameTo(new File(save_fileName));
            backupFile = new File(fileName);
        }

        // The archive is written straight to the chosen path, and the stream is closed through
        // zipOutStream.close() further down.
        FileOutputStream stream = new FileOutputStream(backupFile);
        ZipOutputStream zipOutStream = new ZipOutputStream(stream);

        // order not currently relevant
        addZipEntry(zipOutStream, getDataFile("data",  "ezlicdb"));
        // Each data file is looked up under ./data; a missing one is skipped by addZipEntry, so an
        // archive can hold fewer than three data entries.
        addZipEntry(zipOutStream, getDataFile("data", "ezcustdb"));
        addZipEntry(zipOutStream, getDataFile("data", "ezproddb"));

        // Need to prepare a temporary file to store the config info,
        // then 'add it' to the overall archive
        File configFile = writeConfigTempFile();
        // The configuration goes first to backup/.ezctmp under the working directory and is then
        // copied in as the entry named .ezctmp, the name doRestore looks for.
        addZipEntry(zipOutStream, configFile);

        // Finishes the last entry written; putNextEntry already closes each earlier entry when the
        // next one starts.
        zipOutStream.closeEntry();
        zipOutStream.close();

        // The temporary file is removed only once the archive is complete; an exception thrown
        // earlier leaves it on disk.
        configFile.delete();

        return ;
   }

  /**
   Adds the given file, if it exists, as an entry named after the file.
   */
    private static void addZipEntry(ZipOutputStream zipOutStream, File fileToAdd)
      throws Exception
    {
        // A file that does not exist produces no entry at all rather than an empty one.
        if (fileToAdd.exists())
        {
            // The entry name is the bare file name without directories, which is what doRestore
            // compares against.
            zipOutStream.putNextEntry(new ZipEntry(fileToAdd.getName()));
            copyFileToStream(zipOutStream, fileToAdd);
        }
    }

  /**
   Copies the file line by line into the zip stream.
   */
    private static void copyFileToStream(
         ZipOutputStream zipOutStream
        ,File inFile
        )
       throws Exception
    {
        // Reads with the platform default charset, line by line, and println ends every line with
        // the platform line separator, so line endings in the entry follow the machine doing the
        // backup.
        BufferedReader buf = new BufferedReader(
            new InputStreamReader(new FileInputStream(inFile))
           );

        // The PrintStream wraps the shared zip stream and is only flushed, not closed, since
        // closing it would close the zip stream before the remaining entries are added.
        PrintStream dos = new PrintStream(zipOutStream);
        String aLineStr = null;
        while ((aLineStr = buf.readLine()) != null)
            dos.println(aLineStr);

        dos.flush();
        // Closing the reader also closes the FileInputStream beneath it.
        buf.close();
    }

  /**
   For now, don't rollback if fails during restore
    @param backupFile
    @exception Exception with various error messages
  */
    public static void doRestore(File backupFile)
    throws Exception
    {
        // Checked here as well because the static restore() path does no existence check of its
        // own.
        if (!backupFile.exists())
            throw new Exception(
                "Backup file " + backupFile.getAbsolutePath() + " does not exist!");

        ZipInputStream zipInputStream =
            new ZipInputStream(new FileInputStream(backupFile));
        // Reused, first for the temporary configuration file and then for each data file being
        // written.
        File restoreFile = null;

        try
        {
            ZipEntry zipEntry = null;
            // getNextEntry positions the stream at the start of each entry's data in archive
            // order; the loop handles the entries in whatever order they were stored.
            while ((zipEntry = zipInputStream.getNextEntry()) != null)
            {
                // Only the exact name .ezctmp is treated as configuration; every other name must
                // match one of the three data files.
                if (zipEntry.getName().equals(TEMP_FILE_NAME))
                {
                    // The configuration is only restored when no
                    // configuration can be loaded
                    EzLicenseConfig config = null;
                    try
                    {
                        // Any failure to load is swallowed and treated like having no
                        // configuration, which is the case that restores it from the backup.
                        config =  EzLicenseConfig.loadConfig();
                    }
                    catch (Exception e) {}
                    // When a configuration loads, the entry's bytes are left unread and skipped by
                    // closeEntry() below, so the existing configuration stays and only the data
                    // files are replaced.
                    if (config == null)
                    {
                        restoreFile = getTempFile();
                        // Reads only to the end of the current entry, because ZipInputStream
                        // reports end of data at each entry boundary.
                        writeStreamToFile(restoreFile, zipInputStream);
                        // readConfigTempFile reads the same backup/.ezctmp path through
                        // getTempFile, decodes it and parses it; null means the decoded text did
                        // not parse.
                        config = readConfigTempFile();// reads config from file just written
                        if (config == null)
                            EzLicExceptionBase.throwLicenseException("Backup file is corrupt", 11);
                        restoreFile.delete();

                        // Reject backups from newer versions, and same-version
                        // backups from another directory or host
                        String backupVsnStr = String.valueOf(config.getVsnId());
                        // A four-digit id is shown as d.d.dd: 1100 becomes "1" + "." + "1" + "." +
                        // "00", giving 1.1.00; ids of any other length are shown as the plain
                        // number.
                        if (backupVsnStr.length() == 4)
                            backupVsnStr = backupVsnStr.charAt(0) + "." + backupVsnStr.charAt(1) + "." + backupVsnStr.substring(2);
                        // Ids above 1100 are always rejected; exactly 1100 passes only when the
                        // stored install directory equals user.dir and the stored host name equals
                        // the local host name; ids below 1100 pass. Since configToString always
                        // writes vsn=1100, backups made by this code fall into the middle case.
                        if (config.getVsnId() > 1100 ||
                            config.getVsnId() == 1100 &&
                            (
                            !config.getInstallDir().equals(System.getProperty("user.dir")) ||
                            !config.getHostName().equals(InetAddress.getLocalHost().getHostName())
                            )
                            )
                        {
                            // Both messages use error code 11; the conditional only chooses which
                            // text explains the rejection.
                            EzLicExceptionBase.throwLicenseException(
                                config.getVsnId() > 1100 ?
                                    "Your backup appears to have been generated using a \n" +
                                    "newer version " + backupVsnStr + " of EasyLicenser \n" +
                                    "than the current version " + "1.1.00" + ".\n" +
                                    "Only backward compatibility is supported." :
                                    "A restore from a previous backup based on the same \n" +
                                    "EasyLicenser release is only allowed on the original\n" +
                                    "installation directory and host.  Your original \n" +
                                    "installation directory is " + config.getInstallDir() + ".\n" +
                                    "Your current installation directory is " + System.getProperty("user.dir") +
                                    ".  Your original host\n" +
                                    "is " + config.getHostName() +
                                    ".  Your current host is\n" +
                                    InetAddress.getLocalHost().getHostName() + "."
                                ,11
                              );
                        }

                        // If backup is from a pre-1.1 release, then reset
                        // install directory and host name
                        if (config.getVsnId() < 1100)
                        {
                            // An older backup loses its stored directory and host, so no location
                            // from the old installation is carried over; createInstallation below
                            // runs with the current directory.
                            config.setInstallDir(null);
                            config.setHostName(null);
                        }
                        // The parsed configuration replaces ezconfig in the working directory as a
                        // Java-serialized object, so writeObject succeeds only if the whole object
                        // graph is serializable.
                        File ezConfigFile = getConfigFile();
                        FileOutputStream ostream = new FileOutputStream(ezConfigFile);// overwrites if exists
                        ObjectOutput oos = new ObjectOutputStream(ostream);
                        oos.writeObject(config);
                        oos.flush();
                        oos.close();
                        // Recreate the installation in the current directory
                        UninstAction.createInstallation(
                            null /*confirm*/
                           ,System.getProperty("user.dir")
                           ,true /*defaultInstall*/
                        );
                    }
                }

                // Simply Copy the given file to its data file
                else
                {
                    // Each of the three accepted names maps to the file of the same name under
                    // ./data; the branches differ only in the name they match.
                    if (zipEntry.getName().equals("ezlicdb"))
                        restoreFile = getDataFile("data", zipEntry.getName());
                    else if (zipEntry.getName().equals("ezcustdb"))
                        restoreFile = getDataFile("data", zipEntry.getName());
                    else if (zipEntry.getName().equals("ezproddb"))
                        restoreFile = getDataFile("data", zipEntry.getName());
                    else
                        throw new Exception("Invalid EasyLicenser Backup File");

                    // FileOutputStream truncates the target, so the data file is replaced; an
                    // unrecognized entry throws before reaching this line, but files restored from
                    // earlier entries stay overwritten.
                    writeStreamToFile(restoreFile, zipInputStream);
                }
                // Moves past whatever part of the entry was not read, which matters for a
                // configuration entry that was skipped.
                zipInputStream.closeEntry();
            }
        }
        finally
        {
            // The zip stream is closed on success and on every exception, including those raised
            // by the version checks.
            zipInputStream.close();
        }
    }
    //-------------------------------------------------------------------------------------
    /**
     Just write input stream, as lines, to outFile
     */
    private static void writeStreamToFile(
         File outFile, ZipInputStream zipInputStream
         )
      throws Exception
    {
        String aLineStr = null;
        // The reader is not closed, because closing it would close the ZipInputStream that
        // doRestore keeps reading for the next entries.
        BufferedReader buf = new BufferedReader(new InputStreamReader(zipInputStream));
        // The PrintStream owns the output file and is closed below, which also closes the
        // FileOutputStream.
        PrintStream dos = new PrintStream(new FileOutputStream(outFile));
        while ((aLineStr = buf.readLine()) != null)
            dos.println(aLineStr);
        dos.flush();
        dos.close();
    }
    //------------------------------------------------------------------------------
    private static File getConfigFile()
    {
        // ezconfig directly in the working directory; this is the file overwritten during restore.
        return new File(System.getProperty("user.dir") +
            System.getProperty("file.separator") + "ezconfig");
    }
    //------------------------------------------------------------------------------
    private static File getTempFile()
    {
        // Backup and restore both use this one fixed path, <working dir>/backup/.ezctmp, so the
        // backup folder must exist for the FileOutputStreams writing it to open.
        return new File(System.getProperty("user.dir") +
            System.getProperty("file.separator") + "backup" +
            System.getProperty("file.separator") + TEMP_FILE_NAME);
    }
    //-------------------------------------------------------------------------------------
    /**
     Write configuration information in an encoded form to tempfile,
     returning a reference to tempfile
     */
    private static File writeConfigTempFile()
        throws Exception
    {
        // Loaded anew for each backup; a load failure propagates out through doBackup to the
        // caller's error handler.
        EzLicenseConfig config =  EzLicenseConfig.loadConfig();
        File tempFile = getTempFile();

        // Encodes with the same two extra arguments that readConfigTempFile passes to
        // Crypt.decode; changing either side alone makes existing backups unreadable.
        String encoded = Crypt.encode("dyAuYCM/bV==",
           configToString(config), "CIPHER_KEY_PLACEHOLDER");
        PrintStream printStream = new PrintStream(new FileOutputStream(tempFile));
        // Written as a single line; readConfigTempFile joins all lines with no separator, so the
        // line break added by println is dropped on reading.
        printStream.println(encoded);
        printStream.flush();
        printStream.close();

        return tempFile ;
    }
    //-------------------------------------------------------------------------------------
    /**
    Just reads all string data, returns as one string, and decrypts that
     */
    private static EzLicenseConfig readConfigTempFile()
        throws Exception
    {
        File tempFile = getTempFile();
        BufferedReader buf = new BufferedReader(new InputStreamReader(new FileInputStream(tempFile)));
        String encoded = "";
        String aLineStr = null;
        while ((aLineStr = buf.readLine()) != null)
        {
            // Lines are joined with nothing between them, which rebuilds the single encoded line
            // written by writeConfigTempFile.
            encoded = encoded + aLineStr;
        }
        buf.close(); // FileInputStream auto-closed.

        // Decodes with the arguments used in writeConfigTempFile and parses the result;
        // parseConfigStr's null for bad content is passed straight back to doRestore.
        return parseConfigStr(Crypt.decode("dyAuYCM/bV==", encoded, "CIPHER_KEY_PLACEHOLDER"));
    }
    //-------------------------------------------------------------------------------------
    /**
     Builds the '|'-separated keyword=value representation of the configuration.
     @param config EzLicenseConfig object to convert
     @return string representation of config object
     */
    private static String configToString(EzLicenseConfig config)
    {
        String encodedStr = "";

        // The version keyword always carries 1100, whatever id the loaded configuration holds, and
        // comes first; parseConfigStr returns null when it is missing.
        encodedStr =  "vsn=" + 1100;
        // Null string fields are left out rather than written as "null", so on restore they keep
        // whatever a new EzLicenseConfig holds.
        if (config.getInstallDir() != null)
            encodedStr = encodedStr + "|" + "installDir=" + config.getInstallDir();
        if (config.getHostName() != null)
            encodedStr = encodedStr + "|" + "hostName=" + config.getHostName();
        // License mode, edition, eval and eCommerce are written unconditionally.
        encodedStr = encodedStr + "|" + "licenseMode=" + config.getLicenseMode();
        if (config.getOptions() != null)
            encodedStr = encodedStr + "|" + "options=" + config.getOptions();
        encodedStr = encodedStr + "|" + "edition=" + config.getEdition();
        encodedStr = encodedStr + "|" + "eval=" + config.getEval();
        encodedStr = encodedStr + "|" + "eCommerce=" + config.getECommerce();
        if (config.getUserName() != null)
            encodedStr = encodedStr + "|" + "userName=" + config.getUserName();
        if (config.getCompanyName() != null)
            encodedStr = encodedStr + "|" + "companyName=" + config.getCompanyName();
        if (config.getVendorDomain() != null)
            encodedStr = encodedStr + "|" + "vendorDomain=" + config.getVendorDomain();
        if (config.getVendorPhone() != null)
            encodedStr = encodedStr + "|" + "vendorPhone=" + config.getVendorPhone();
        // Dates are written as milliseconds since the epoch through getTime(); a date one second
        // after the epoch becomes installDate=1000, which parseConfigStr turns back into new
        // Date(1000). A date before the epoch gives a negative number, which the parser rejects.
        if (config.getInstallDate() != null)
            encodedStr = encodedStr + "|" + "installDate=" + config.getInstallDate().getTime();
        if (config.getUpgradeDate() != null)
            encodedStr = encodedStr + "|" + "upgradeDate=" + config.getUpgradeDate().getTime();
        if (config.getExpireDate() != null)
            encodedStr = encodedStr + "|" + "expireDate=" + config.getExpireDate().getTime();
        if (config.getRegisterDate() != null)
            encodedStr = encodedStr + "|" + "registerDate=" + config.getRegisterDate().getTime();
        if (config.getLastUseDate() != null)
            encodedStr = encodedStr + "|" + "lastUseDate=" + config.getLastUseDate().getTime();

        encodedStr = encodedStr + "|" + "noRegReminder=" + config.getNoRegReminder();
        if (config.getLicenseAcceptDate() != null)
            encodedStr = encodedStr + "|" + "licenseAcceptDate=" + config.getLicenseAcceptDate().getTime();

        // Quota values are written as they are; a negative one would make parseConfigStr reject
        // the whole string.
        encodedStr = encodedStr + "|" + "quotaToDate=" + config.getQuotaToDate();
        encodedStr = encodedStr + "|" + "quotaLast=" + config.getQuotaLast();
        encodedStr = encodedStr + "|" + "quotaBalance=" + config.getQuotaBalance();

        if (config.getLicenseKey() != null)
            encodedStr = encodedStr + "|" + "licenseKey=" + config.getLicenseKey();

        // LU policy object
        EzLicenseVendorLuPolicy vendorLuPolicy;
        // Policy values carry an lu_ prefix and are written only when a policy is set, and then
        // all eight are written together.
        if ((vendorLuPolicy = config.getVendorLuPolicy()) != null)
        {
            encodedStr = encodedStr + "|" + "lu_pctRegistrationLuIncentive=" +
                vendorLuPolicy.getPctRegistrationLuIncentive();
            encodedStr = encodedStr + "|" + "lu_demoExpirationDays=" +
                vendorLuPolicy.getDemoExpirationDays();
            encodedStr = encodedStr + "|" + "lu_demoQuotaLimit=" +
                vendorLuPolicy.getDemoQuotaLimit();
            encodedStr = encodedStr + "|" + "lu_concUserToLu=" +
                vendorLuPolicy.getConcUserToLu();
            encodedStr = encodedStr + "|" + "lu_luToCpu=" +
                vendorLuPolicy.getLuToCpu();
            encodedStr = encodedStr + "|" + "lu_cpuMhzToLu=" +
                vendorLuPolicy.getCpuMhzToLu();
            encodedStr = encodedStr + "|" + "lu_luToNamedUser=" +
                vendorLuPolicy.getLuToNamedUser();
            encodedStr = encodedStr + "|" + "lu_floatUserToLu=" +
                vendorLuPolicy.getFloatUserToLu();
        }

        // A minimal result looks like
        // vsn=1100|licenseMode=1|edition=2|eval=false|eCommerce=false|noRegReminder=false|quotaToDate=0|quotaLast=0|quotaBalance=0,
        // with optional pairs inserted in the order above.
        return encodedStr ;
    }
    //-----------------------------------------------------------------
    /**
     Parses the '|'-separated keyword=value string produced by configToString().
     @return the configuration, or null for a bad or unknown entry or
     a missing vsn keyword
     */
    private static EzLicenseConfig parseConfigStr(String configEncodedStr)
    {
        if (EZLicenseManager.chkDebug(1))
            System.out.println("parseConfigStr: parsing string:\n" + configEncodedStr);

        final String SEPARATOR_TOKENS = "|";
        int lineSubNum = -1;
        long cur_from_perm_id = -1 ; // means not yet set
        int vsnId = -1;
        final String DELIM_STR = "=";

        // StringTokenizer treats consecutive '|' characters as one separator and skips empty
        // tokens, so an empty input yields no pairs and ends at the vsn check returning null.
        StringTokenizer keywordList = new StringTokenizer(configEncodedStr, SEPARATOR_TOKENS);
        // Keyword-value list
        String kwdValStr = null;
        String kwdStr = null;
        String valStr = null;
        int    lastIdx = -1;
        int    intVal = -1;
        long   longVal = -1;
        // A fresh config receives only the keywords present; a vendor LU policy is always
        // attached, so the result never has a null policy even when no lu_ keys were written.
        EzLicenseConfig config = new EzLicenseConfig();
        EzLicenseVendorLuPolicy vendorLuPolicy = new EzLicenseVendorLuPolicy();
        config.setVendorLuPolicy(vendorLuPolicy);
        while (keywordList.hasMoreTokens())
        {
            kwdValStr = keywordList.nextToken();
            if (EZLicenseManager.chkDebug(7))
                System.out.println("Processing kwdval: " + kwdValStr);

            // The first '=' splits the pair, so a value may itself contain '=': installDir=a=b
            // gives keyword installDir and value a=b.
            lastIdx = kwdValStr.indexOf(DELIM_STR);
            if (lastIdx < 0)
            {
                // error
                if (EZLicenseManager.chkDebug(3))
                    System.out.println("*** Bad kwdval - returning null.");
                return null ;
            }
            kwdStr = kwdValStr.substring(0, lastIdx);
            valStr = kwdValStr.substring(lastIdx + DELIM_STR.length());

            if (EZLicenseManager.chkDebug(7))
                System.out.println("kwd=[" + kwdStr + "],val=[" + valStr + "]");
            // Every numeric keyword rejects negative values as well as unparseable text, because
            // parseIntOrNegative and parseLongOrNegative signal failure with -1; vsn=-5 therefore
            // returns null just as vsn=abc does.
            if (kwdStr.equals("vsn"))
                { if ((intVal = parseIntOrNegative(valStr)) < 0) return null;
                  // vsnId records that the keyword was seen; it can only still be -1 at the end if
                  // vsn never appeared, since a negative value has already returned null.
                  lineSubNum = vsnId = intVal;
                  config.setVsnId(intVal);}
            else if (kwdStr.equals("installDir"))               config.setInstallDir(valStr);
            else if (kwdStr.equals("hostName"))                 config.setHostName(valStr);
            else if (kwdStr.equals("licenseMode"))
                { if ((intVal = parseIntOrNegative(valStr)) < 0) return null;
                  config.setLicenseMode(intVal);}
            else if (kwdStr.equals("options"))                  config.setOptions(valStr);
            else if (kwdStr.equals("edition"))
                { if ((intVal = parseIntOrNegative(valStr)) < 0) return null;
                  config.setEdition(intVal);}
            else if (kwdStr.equals("eval"))                     config.setEval(parseBoolean(valStr));
            else if (kwdStr.equals("eCommerce"))                config.setECommerce(parseBoolean(valStr));
            else if (kwdStr.equals("userName"))                 config.setUserName(valStr);
            else if (kwdStr.equals("companyName"))              config.setCompanyName(valStr);
            else if (kwdStr.equals("vendorDomain"))             config.setVendorDomain(valStr);
            else if (kwdStr.equals("vendorPhone"))              config.setVendorPhone(valStr);
            else if (kwdStr.equals("installDate"))
                { if ((longVal = parseLongOrNegative(valStr)) < 0) return null;
                  // Millisecond values map directly to Date; a negative value, meaning a date
                  // before the epoch, has already been rejected like bad text.
                  config.setInstallDate(new Date(longVal));}
            else if (kwdStr.equals("upgradeDate"))
                { if ((longVal = parseLongOrNegative(valStr)) < 0) return null;
                  config.setUpgradeDate(new Date(longVal));}
            else if (kwdStr.equals("expireDate"))
                { if ((longVal = parseLongOrNegative(valStr)) < 0) return null;
                  config.setExpireDate(new Date(longVal));}
            else if (kwdStr.equals("registerDate"))
                { if ((longVal = parseLongOrNegative(valStr)) < 0) return null;
                  config.setRegisterDate(new Date(longVal));}
            else if (kwdStr.equals("lastUseDate"))
                { if ((longVal = parseLongOrNegative(valStr)) < 0) return null;
                  config.setLastUseDate(new Date(longVal));}
            else if (kwdStr.equals("licenseAcceptDate"))
                { if ((longVal = parseLongOrNegative(valStr)) < 0) return null;
                  config.setLicenseAcceptDate(new Date(longVal));}
            else if (kwdStr.equals("noRegReminder"))            config.setNoRegReminder(parseBoolean(valStr));
            else if (kwdStr.equals("quotaToDate"))
                { if ((longVal = parseLongOrNegative(valStr)) < 0) return null;
                  config.setQuotaToDate(longVal);}
            else if (kwdStr.equals("quotaLast"))
                { if ((longVal = parseLongOrNegative(valStr)) < 0) return null;
                  config.setQuotaLast(longVal);}
            else if (kwdStr.equals("quotaLast"))
                { if ((longVal = parseLongOrNegative(valStr)) < 0) return null;
                  config.setQuotaLast(longVal);}
            else if (kwdStr.equals("quotaBalance"))
                { if ((longVal = parseLongOrNegative(valStr)) < 0) return null;
                  config.setQuotaBalance(longVal);}
            else if (kwdStr.equals("licenseKey"))               config.setLicenseKey(valStr);
            // LU policy stuff
            else if (kwdStr.equals("lu_pctRegistrationLuIncentive"))
                { if ((intVal = parseIntOrNegative(valStr)) < 0) return null;
                  // Policy fields are set on the object attached before the loop, so they reach
                  // config without another setter call.
                  vendorLuPolicy.setPctRegistrationLuIncentive(intVal);}
            else if (kwdStr.equals("lu_demoExpirationDays"))
                { if ((intVal = parseIntOrNegative(valStr)) < 0) return null;
                  vendorLuPolicy.setDemoExpirationDays(intVal); }
            else if (kwdStr.equals("lu_demoQuotaLimit"))
                { if ((intVal = parseIntOrNegative(valStr)) < 0) return null;
                    vendorLuPolicy.setDemoQuotaLimit(intVal); }
            else if (kwdStr.equals("lu_concUserToLu"))
                { if ((intVal = parseIntOrNegative(valStr)) < 0) return null;
                    vendorLuPolicy.setConcUserToLu(intVal); }
            else if (kwdStr.equals("lu_luToCpu"))
                { if ((intVal = parseIntOrNegative(valStr)) < 0) return null;
                    vendorLuPolicy.setLuToCpu(intVal); }
            else if (kwdStr.equals("lu_cpuMhzToLu"))
                { if ((intVal = parseIntOrNegative(valStr)) < 0) return null;
                    vendorLuPolicy.setCpuMhzToLu(intVal); }
            else if (kwdStr.equals("lu_luToNamedUser"))
                { if ((intVal = parseIntOrNegative(valStr)) < 0) return null;
                    vendorLuPolicy.setLuToNamedUser(intVal); }
            else if (kwdStr.equals("lu_floatUserToLu"))
                { if ((intVal = parseIntOrNegative(valStr)) < 0)
                    { if (EZLicenseManager.chkDebug(7))
                       System.out.println("** Bad float-to-lu value: " + intVal );
                      return null; }
                    vendorLuPolicy.setFloatUserToLu(intVal);}
            else
            {
                if (EZLicenseManager.chkDebug(1))
                    System.out.println("*** parseConfigStr: unrecognized kwd/value: " +
                                        kwdStr + "/" + valStr);
                // An unknown keyword rejects the whole string instead of being ignored, which
                // doRestore reports as a corrupt backup.
                return null ;
            }
        }
        if (EZLicenseManager.chkDebug(7))
            System.out.println("Finished processing all tokens.");

        if (vsnId == -1)
            return null ; // vsn keyword was not found
        else
            return config;
    }
    //-------------------------------------------------------------------------------------
    /**
    Returns the file fileName in directory dataDir below the current directory.
     */
    private static File getDataFile(String dataDir, String fileName)
    {
        // Built from user.dir and the platform separator; for dataDir "data" and fileName
        // "ezlicdb" this gives <working dir>/data/ezlicdb.
        return new File(System.getProperty("user.dir") +
            System.getProperty("file.separator") + dataDir + "" +
            System.getProperty("file.separator") + fileName);
    }
    //-------------------------------------------------------------------------------------
    /**
    Checks the backup file name: no whitespace, at most MAX_NAME_LENGTH
    characters and either no extension (then ".ezb" is appended) or
    the backup extension. Shows an error and returns null otherwise.
     */
    private static File validateBackupFileName(Component panelBase, File fileSpec)
    {
        String invalidFileMsg = null;

        // Only the last path component is checked; the directory part may contain spaces.
        String fileName = fileSpec.getName();

        // no whitespaces at all allowed, for now
        if (fileName.length() != fileName.trim().length() ||
            fileName.indexOf(' ') >= 0 || fileName.indexOf('\t') >= 0)
        {
            invalidFileMsg = "File name cannot have whitespace characters embedded in it";
        }
        else if (fileName.length() > MAX_NAME_LENGTH)
        {
            // The length limit applies to the name as typed, before any extension is appended, so
            // a 128-character name without a dot becomes 132 characters.
            invalidFileMsg = "File name length cannot exceed 128 characters";
        }
            // No extension given, just add it in
        else if (fileName.lastIndexOf('.') < 0)
              fileSpec = new File(fileSpec.getParent(), fileName + "." + BACKUP_EXTENSION);
        else
        {
            // The test assumes a three-character extension: the last dot must sit exactly four
            // characters from the end. "x.ezb" has length 5, its last dot is at 1 = 5 - 4, and
            // characters 2 to 5 are "ezb", so it passes; "x.zip" and "x.ezb1" fail. A
            // BACKUP_EXTENSION of another length needs this test changed too.
            int lastExtIndex ;
            // Check that the name ends with the backup extension
            if (fileName.length() > 3 && fileName.lastIndexOf('.') == (lastExtIndex = fileName.length() - 4) &&
                fileName.substring(lastExtIndex + 1,lastExtIndex + 1 + BACKUP_EXTENSION.length()).equals(BACKUP_EXTENSION))
            {
                // Do nothing, we are ok
            }
            else
            {
                invalidFileMsg = "Invalid backup file name specification '" + fileName + "'.  "
                               + "File name must have the form *." + BACKUP_EXTENSION;
            }
        }

        // Any rejection shows one error dialog here and turns the result into null, which callers
        // treat like a cancelled dialog.
        if (invalidFileMsg != null)
        {
            JOptionPane.showMessageDialog(
                 panelBase
                ,invalidFileMsg
                ,"Invalid File Name Format"
                ,JOptionPane.ERROR_MESSAGE
             );
            fileSpec = null;
        }

        return fileSpec ;
    }
    //-------------------------------------------------------------------------------------
    /**
    Parses an int, returning -1 if it cannot be parsed
    */
    private static int parseIntOrNegative(String str)
    {
        int intVal = -1 ;
        // Integer.parseInt accepts a leading sign, so "-3" parses to -3, which callers reject
        // through the same < 0 test as the -1 returned for a failure.
        try { intVal = Integer.parseInt(str); }
        catch (Exception e) { intVal = -1 ; }
        return intVal ;
    }
    //-------------------------------------------------------------------------------------
    /**
    Parses a long, returning -1 if it cannot be parsed
    */
    private static long parseLongOrNegative(String str)
    {
        long longVal = -1 ;
        try { longVal = Long.parseLong(str); }
        catch (Exception e) { longVal = -1 ; }
        return longVal ;
    }
    //-------------------------------------------------------------------------------------
    /**
    True for "true", "yes", "y" or "t", ignoring case
    */
    private static boolean parseBoolean(String str)
    {
        // Any other text, including "false", an empty string or "1", gives false, and no input
        // makes it fail, so boolean keywords can never make parseConfigStr return null.
        return str.equalsIgnoreCase("true") ||
            str.equalsIgnoreCase("yes") ||
            str.equalsIgnoreCase("y") || str.equalsIgnoreCase("t");
    }
}
