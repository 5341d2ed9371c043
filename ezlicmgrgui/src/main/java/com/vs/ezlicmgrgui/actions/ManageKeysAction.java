/*
 * Drives the key management screens: searching the key database with filters, showing the decoded
 * details of one key, listing the customers of selected keys, and deleting, publishing, importing
 * and exporting keys. Every handler except actionPerformed, close and closeDetails first checks
 * the installation through UninstAction. Most handlers then fetch their mediators, which hold a
 * dialog's fields and tables, as client properties of the event's source component. Dialogs are
 * loaded from Resource by xit path and shown modally, so setVisible blocks until the dialog closes
 * and the mediator is cleared afterwards. Key table rows are read by column: 0 holds the key id, 2
 * the published flag and 7 the key text.
 */
package com.vs.ezlicmgrgui.actions;

import com.enode.Resource;
import com.enode.xalt.DefaultTableModel;
import com.vs.ezlicdb.EZCustomerDB;
import com.vs.ezlicdb.EZLicenseKey;
import com.vs.ezlicdb.EZLicenseKeyDB;
import com.vs.ezlicgen.EzLicenseFullInfo;
import com.vs.ezlicmgrgui.EZLicenseManager;
import com.vs.ezlicmgrgui.EZLicenseScreens;
import com.vs.ezlicmgrgui.FilterCustomersMediator;
import com.vs.ezlicmgrgui.FilterKeysMediator;
import com.vs.ezlicmgrgui.KeyDetailsMediator;
import com.vs.ezlicmgrgui.KeyImpExpImpl;
import com.vs.ezlicmgrgui.UIImportExport;
import com.vs.ezlicmgrgui.VendorLicense;
import com.vs.ezlicmgrgui.models.ActiveKeysTableModel;
import com.vs.ezlicmgrgui.models.CustomersTableModel;
import com.vs.ezlicmgrgui.models.OptionsChooserTableModel;
import com.vs.ezlicrun.EzLicExceptionInvalidHostUserNet;
import com.vs.ezlicrun.EzLicenseCustomUtil;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class ManageKeysAction extends AbstractAction
{
    
    /**
     * Does no key work: it reports a system error that carries a fresh Throwable and a message
     * naming this action.
     */
    public void actionPerformed(ActionEvent e)
    {
        EZLicenseManager.displaySystemError(
                (JComponent) e.getSource(), 
                new Throwable(), 
                "unimplemented ManageKeysAction");
    }
    
    /**
     * Hands the whole import to UIImportExport with a KeyImpExpImpl handling key records; no
     * mediator is looked up here.
     */
    public void importKeys(ActionEvent event) {
        if (!UninstAction.checkValidInstallation((JComponent) event.getSource())) 
            return;
    	UIImportExport.importRecords(null, event, new KeyImpExpImpl(), "expired or unpublished");
    }
    
    /**
     * Opens the shared manage-keys dialog in browse mode; exportKeys opens the same dialog with
     * export mode on.
     */
    public void manageKeys(ActionEvent event) {
        
        if (!UninstAction.checkValidInstallation((JComponent) event.getSource())) 
            return;
    	
        JComponent  source = null;
        
        try {
            source = (JComponent) event.getSource();
            FilterKeysMediator mediator = 
                (FilterKeysMediator) source.getClientProperty("mediator");
            JDialog dialog = 
                (JDialog) Resource.getCore("xit/manageKeys.xit");
            if (dialog == null) {
                throw new Exception(
                    "Failure in launching manage-keys dialog.");
            }
            // The mode is set before the modal dialog is shown, because setVisible does not return
            // until the dialog closes; clearFields then runs after closing, so the next opening
            // starts empty.
            mediator.setExportMode(false);
            dialog.setModal(true);
            dialog.setVisible(true);
            mediator.clearFields();
        } catch (Exception ex) {
            EZLicenseManager.displaySystemError(
                    source, 
                    ex, 
                    null);
        }
    }
    
    /**
     * Same steps as manageKeys except that export mode is switched on before the dialog is shown.
     */
    public void exportKeys(ActionEvent event) {
        
        if (!UninstAction.checkValidInstallation((JComponent) event.getSource())) 
            return;
    	
        JComponent  source = null;
        
        try {
            source = (JComponent) event.getSource();
            FilterKeysMediator mediator = (FilterKeysMediator) 
                source.getClientProperty("mediator");
            JDialog dialog = (JDialog) 
                Resource.getCore("xit/manageKeys.xit");
            if (dialog == null) {
                throw new Exception(
                    "Failure in launching manage-keys dialog.");
            }
            mediator.setExportMode(true);
            dialog.setModal(true);
            dialog.setVisible(true);
            mediator.clearFields();
        } catch (Exception ex) {
            EZLicenseManager.displaySystemError(
                    source, 
                    ex, 
                    null);
        }
    }
    
    /**
     * Opens the key-details dialog and, when a row of the keys table is selected, loads that row's
     * key into it first.
     */
    public void manageKeyDetails(ActionEvent event) {
        
        if (!UninstAction.checkValidInstallation((JComponent) event.getSource())) 
            return;
    	
        JComponent  source = null;
        
        try {
            source = (JComponent) event.getSource();
            FilterKeysMediator mediator = (FilterKeysMediator) 
                source.getClientProperty("mediator");
            KeyDetailsMediator kmediator = (KeyDetailsMediator) 
                source.getClientProperty("kmediator");
            // Both mediators are checked before the dialog is loaded, so a missing one fails with
            // a named message instead of later in the prefill.
            if (kmediator == null) {
                throw new Exception("Key details mediator is null!");
            }
            if (mediator == null) {
                throw new Exception("Filter keys mediator is null!");
            }
            JDialog dialog = (JDialog) 
                Resource.getCore("xit/keyDetails.xit");
            if (dialog == null) {
                throw new Exception(
                    "Failure in launching key-details dialog.");
            }
            // Clearing before the prefill makes sure no result from an earlier key is left when no
            // row is selected.
            kmediator.clearFields();
            JTable table = mediator.getActiveKeysTable();
            // The key is prefilled only when a row of the keys table is selected. Otherwise the
            // details dialog opens empty.
            if (table != null && table.getSelectedRow() >= 0) {
                ActiveKeysTableModel tableModel = 
                    (ActiveKeysTableModel) table.getModel();
                // Column 7 holds the license key
                String licenseKey = (String) table.getValueAt(
                    table.getSelectedRow(), 
                    7
                    );
                kmediator.getLicenseKeyField().setText(licenseKey);
                kmediator.getLicenseKeyField().selectAll();
                ((DefaultTableModel) kmediator.getOptionsTable().getModel()).
                    setRowCount(0);
                // doClick fires the detail button's actions at once on this thread, so the
                // prefilled key is processed before the modal dialog opens.
                kmediator.getKeyDetailButton().doClick();
            }
            // Modal, so the clearFields below runs only after the user closes the dialog.
            dialog.setModal(true);
            dialog.setVisible(true);
            kmediator.clearFields();
        } catch (Exception ex) {
            EZLicenseManager.displaySystemError(
                    source, 
                    ex, 
                    null);
        }
    }
    
    /**
     * Decodes the key typed into the details dialog and fills every field of the dialog from it.
     */
    public void details(ActionEvent event){
        
        if (!UninstAction.checkValidInstallation((JComponent) event.getSource())) 
            return;
    	
        JComponent  source = null;
        
        try {
            source          = (JComponent) event.getSource();
            if (source == null) {
                throw new Exception(
                  "ManageKeysAction details: component is null!");
            }
            KeyDetailsMediator mediator = 
                (KeyDetailsMediator) source.getClientProperty("mediator");
            if (mediator == null) {
                throw new Exception(
                  "ManageKeysAction details: mediator is null!");
            }
            if (mediator.getLicenseKeyField() == null) {
                throw new Exception(
                  "ManageKeysAction details: mediator license key field is" +
                  " null!");
            }
            String          licenseKey = EZLicenseScreens.stripKey(
                                            mediator.getLicenseKeyField().
                                            getText());
            
            // clearFields also empties the key field, which is why the stripped key is written
            // back right after.
            mediator.clearFields();
            mediator.getLicenseKeyField().setText(licenseKey);
            mediator.getLicenseKeyField().setEnabled(true);
            
            // A null result means lookupKeyInfo has already shown an error, and the dialog is left
            // holding only the key.
            EzLicenseFullInfo info = lookupKeyInfo(source,licenseKey);
            
            if (info != null) {
                mediator.getKeyIdField().setText(info.getId());
                mediator.getCustomerField().
                    setText(info.getEndCustomerCompanyName());
                mediator.getProductField().setText(info.getProductName());
                // Checked before any date is formatted, so a missing creation-date field fails
                // with a named message.
                if (mediator.getCreationDate() == null) 
                	throw new Exception("Creation date is null!");
                
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                java.util.Date creationDate = info.getCreationDate();
                String creationDateStr = sdf.format(creationDate);
                mediator.getCreationDate().setText(creationDateStr);
                mediator.getCreator().setText(info.getCreatorUsername());
                
                // Start cooking license details.
                String licenseModel         = null;
                String licenseType          = null;
                String userHostNet          = null;
                String userLimitLabel       = null;
                String userLimitValue       = null;
                
                // The model code picks the labels: 1 is User, 2 is Server. For example, model 1
                // with type 3 gives "Floating License", the data label "Network Name" and a "User
                // Limit" row showing the usage value. Unknown codes show an invalid-key dialog but
                // processing continues, leaving those texts null.
                switch (info.getLicenseModelCode()) {
                    case 1: // User model
                        licenseModel = "User";
                        switch (info.getLicenseTypeCode()) {
                            case 1:     // License to user
                                licenseType = "Licensed To User";
                                userHostNet = "User Name";
                                break;
                            case 2:     // License to machine
                                licenseType = "Licensed To Machine";
                                userHostNet = "Machine Name";
                                break;
                            case 3:     // Floating license
                                licenseType = "Floating License";
                                userHostNet = "Network Name";
                                userLimitLabel = "User Limit";
                                userLimitValue = String.valueOf(
                                    info.getUsageValue());
                                break;
                            default:
                                JOptionPane.showMessageDialog(source,
                                    "The license key is invalid",
                                    "Invalid license key",
                                    JOptionPane.ERROR_MESSAGE);
                                break;
                        }
                        break;
                    case 2: // Server product
                        licenseModel = "Server";
                        switch (info.getLicenseTypeCode()) {
                            case 1:     // Concurrent user
                                licenseType = "Concurrent User";
                                userLimitLabel = "Concurrent User Limit";
                                break;
                            case 2:     // CPU licensed
                                licenseType = "CPU License";
                                userLimitLabel = "CPU Limit";
                                break;
                            case 3:     // CPU MHZ licensed
                                licenseType = "CPU MHZ";
                                userLimitLabel = "Total CPU MHZ";
                                break;
                            case 4:     // Named user
                                licenseType = "Named User";
                                userLimitLabel = "Named User Limit";
                                break;
                            default:
                                JOptionPane.showMessageDialog(source,
                                    "The license key is invalid",
                                    "Invalid license key",
                                    JOptionPane.ERROR_MESSAGE);
                                break;
                        }
                        // Set after the inner switch, so every Server key, even one with an
                        // unknown type code, shows "Host Name" and its usage value.
                        userHostNet = "Host Name";
                        userLimitValue = String.valueOf(
                            info.getUsageValue());
                        break;
                    default:
                        JOptionPane.showMessageDialog(source,
                            "The license key is invalid",
                            "Invalid license key",
                            JOptionPane.ERROR_MESSAGE);
                        break;
                }
                
                // These may receive null when a code was not recognized, which blanks the fields.
                mediator.getLicenseModel().setText(licenseModel);
                mediator.getLicenseType().setText(licenseType);
                mediator.getLicenseDataField().
                    setText(info.getUserHostNetName());
                mediator.getLicenseDataLabel().setText(userHostNet);
                // The enforce toggle only displays the key's flag; it is disabled so it cannot be
                // changed here.
                mediator.getEnforceToggle().setSelected(info.getEnforce());
                mediator.getEnforceToggle().setEnabled(false);
                
                // Bit 1: timed license mode
                if ((info.getLicenseModeBitmap() & 1) != 0) {
                    mediator.getTimedLicenseModeToggle().setSelected(true);
                    mediator.getTimedLicenseModeToggle().setEnabled(false);
                    mediator.getDurationField().setText(
                                    new SimpleDateFormat("yyyy-MM-dd").
                                        format(info.getExpirationDate()));
                }
                // Bit 2: metered license mode
                if ((info.getLicenseModeBitmap() & 2) != 0) {
                    mediator.getMeteredLicenseModeToggle().setSelected(true);            
                    mediator.getMeteredLicenseModeToggle().setEnabled(false);
                    mediator.getUsageQuotaField().
                        setText(String.valueOf(info.getQuotaValue()));
                    mediator.getUsageQuotaField().setEnabled(true);
                }
                // The label is still null for user-model keys licensed to a user or machine and
                // for unknown codes, so the limit row is hidden; otherwise it is shown with the
                // matching value.
                if (userLimitLabel == null) {
                    mediator.getUserLimitLabel().setVisible(false);
                    mediator.getUserLimitDataField().setVisible(false);
                }
                else {    
                    mediator.getUserLimitLabel().setVisible(true);
                    mediator.getUserLimitDataField().setVisible(true);
                    mediator.getUserLimitLabel().setText(userLimitLabel);
                    mediator.getUserLimitDataField().setText(userLimitValue);
                }
                    
                mediator.getCustomKeyDataField().setText(info.getCustomKey());
                mediator.getCustomCookieField().setText(info.getCustomCookie());
                
                ((OptionsChooserTableModel) mediator.getOptionsTable().
                    getModel()).initColumnCount();
                
                // Each option parsed from the key becomes a checked row of name and value; the row
                // order follows the map's iteration order, and keys without options leave the
                // table empty.
                if (info.getOptions() != null) {
                    Map m = EzLicenseCustomUtil.parseString(
                                info.getOptions());
                    
                    Iterator i = m.entrySet().iterator();
                    
                    while (i.hasNext()) {
                        Map.Entry e = (Map.Entry) i.next();
                        
                        ((OptionsChooserTableModel) mediator.getOptionsTable().
                            getModel()).
                            addRow(new Object[] {new Boolean(true), 
                                                 e.getKey(),
                                                 e.getValue()});
                    }
                    mediator.getOptionsTable().setEnabled(true);
                }
                
            }
            
        } catch (Exception ex) {
            EZLicenseManager.displaySystemError(
                    source, 
                    ex, 
                    null);
        }
    }
    
    /**
     * Collects the distinct end customers of the selected keys into the customers dialog, which
     * opens with recursive mode on.
     */
    public void getCustomers(ActionEvent event){
        
        if (!UninstAction.checkValidInstallation((JComponent) event.getSource())) 
            return;
    	
        JComponent  source = null;
        
        try {
            source = (JComponent) event.getSource();
            FilterKeysMediator mediator = 
                (FilterKeysMediator) source.getClientProperty("mediator");
            FilterCustomersMediator cmediator = 
                (FilterCustomersMediator) 
                source.getClientProperty("cmediator");
            JTable table = mediator.getActiveKeysTable();
            ActiveKeysTableModel tableModel = 
                (ActiveKeysTableModel) table.getModel();
            JDialog dialog = 
                (JDialog) Resource.getCore("xit/manageCustomers.xit");
            if (dialog == null) {
                throw new Exception(
                    "Failure in launching manage-customers dialog.");
            }
            CustomersTableModel mTableModel = 
                (CustomersTableModel) cmediator.getCustomersTable().getModel();
            cmediator.clearFields();
            cmediator.setRecursiveMode(true);
            
            int[] selections = table.getSelectedRows();
            EZCustomerDB customerDB = new EZCustomerDB();
            Map uniqueCustomers = new HashMap();
            
            // Each key is parsed on its own, so a malformed key shows a dialog naming its id and
            // the loop moves on to the next row.
            for (int i=0;i<selections.length;i++) {
                // Column 7 holds the license key
                String licenseKey = (String) table.getValueAt(
                    selections[i],
                    7
                    );
                EzLicenseFullInfo info = new EzLicenseFullInfo();
                String  endCustomer = null;
                try {
                    info.parseLicenseKey(
                        licenseKey, 
                        "VtO7Q8WqR9Oj"
                        );
                    endCustomer = info.getEndCustomerCompanyName();
                    // HashMap.put returns null only the first time a company name is seen, so each
                    // customer's database row is added once; for example, three keys of which two
                    // belong to the same company give two rows.
                    if (uniqueCustomers.
                            put(endCustomer, licenseKey) == null) {
                        mTableModel.addData
                        (customerDB.findRow(endCustomer));
                    }
                } catch (Exception ex) {
                    // Column 0 holds the key id
                    JOptionPane.showMessageDialog(source,
                                "Malformed key encountered having id: "+
                                table.getValueAt(
                                    selections[i], 
                                    0)+
                                ".\nIt will be ignored. Error message: "+
                                ex.getMessage(),
                                "Invalid key",
                                JOptionPane.ERROR_MESSAGE);
                }
            }
            // Modal, so the customer fields are cleared only after the user closes the dialog.
            dialog.setModal(true);
            dialog.setVisible(true);
            cmediator.clearFields();
        } catch (Exception ex) {
            EZLicenseManager.displaySystemError(
                    source, 
                    ex, 
                    null);
        }
    }
    
    /**
     * Fills the keys table with the keys that pass the dialog's filters: customer and product
     * names, creation dates, expiry within a number of days, quota at most a threshold, and
     * published or unpublished.
     */
    public void find(ActionEvent event) {
        
        if (!UninstAction.checkValidInstallation((JComponent) event.getSource())) 
            return;
    	
        JComponent  source = null;
        
        try {
            source = (JComponent) event.getSource();
            FilterKeysMediator mediator = 
                (FilterKeysMediator) source.getClientProperty("mediator");
            // Old results are dropped before searching, so the table shows only this search's
            // matches even when it fails part way.
            mediator.disableActionButtons();
            ActiveKeysTableModel tableModel = 
                (ActiveKeysTableModel) mediator.getActiveKeysTable().getModel();
            tableModel.setRowCount(0);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String from = mediator.getFromDateField().getText().trim();
            String to = mediator.getToDateField().getText().trim();
            String days = mediator.getExpireDaysField().getText().trim();
            String quota = mediator.getQuotaThresholdField().getText().trim();
            // An empty filter field leaves that filter out.
            Date expiresBy = days.equals("") ? null : 
                new Date(System.currentTimeMillis() + Long.parseLong(days) * 24L * 3600L * 1000L);
            // Today is cut to midnight by formatting and parsing again. With days "30", expiresBy
            // is now plus 30 × 86,400,000 ms; a key expiring yesterday is excluded, one expiring
            // in ten days is kept. A days value that is not a number fails here with a
            // NumberFormatException.
            Date today = format.parse(format.format(new Date()));
            // The database applies only the customer, product and date-range filters; the
            // published, expiry and quota filters are applied to each returned key below.
            Vector keys = new EZLicenseKeyDB().getMatchingEZKeys(
                mediator.getCustomerField().getText().trim(),
                mediator.getProductField().getText().trim(),
                from.equals("") ? null : format.parse(from),
                to.equals("") ? null : format.parse(to));
            int found = 0;
            for (int i = 0; i < keys.size(); i++) {
                EZLicenseKey key = (EZLicenseKey) keys.elementAt(i);
                // Each key is tested against the toggle for its own state, so when both toggles
                // are off no key is shown.
                if (!(key.getPublished() ? mediator.getGetPublishedKeysToggle() 
                                         : mediator.getGetUnpublishedKeysToggle()).isSelected())
                    continue;
                // When a days filter is set, keys without an expiration date are dropped along
                // with those outside the today to expiresBy window.
                if (expiresBy != null && (key.getExpirationDate() == null ||
                        key.getExpirationDate().before(today) || key.getExpirationDate().after(expiresBy)))
                    continue;
                // Keys with no defined quota are dropped; with a threshold of 100 a quota of 100
                // is kept and 101 is dropped.
                if (!quota.equals("") && (!key.quotaIsDefined() || key.getQuota() > Long.parseLong(quota)))
                    continue;
                tableModel.addData(key);
                found++;
            }
            // The count shown is the number of rows added, not the number of rows the database
            // returned.
            mediator.getRecordCountField().setText(String.valueOf(found));
            if (found == 0) {
                JOptionPane.showMessageDialog(source, "No matching license key records were found!",
                                              "No Records Found", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (NumberFormatException ex) {
            // Only number-parsing errors reach here; a badly formed date is a ParseException and
            // goes to the general handler below.
            EZLicenseManager.displayDataEntryError(source,
                "The days and the quota must be whole numbers.");
        } catch (Exception ex) {
            EZLicenseManager.displaySystemError(
                    source, 
                    ex, 
                    null);
        }
    }
    
    /**
     * The record count is refreshed from the table only when deleteKeys reports success.
     */
    public void delete(ActionEvent event) {
        
        if (!UninstAction.checkValidInstallation((JComponent) event.getSource())) 
            return;
        FilterKeysMediator mediator = (FilterKeysMediator) 
            ((JComponent) event.getSource()).getClientProperty("mediator");
        if (deleteKeys(event, mediator.getActiveKeysTable())) {
            mediator.getRecordCountField().setText(
                String.valueOf(mediator.getActiveKeysTable().getRowCount()));
        }
    }
    
    /**
     * Marks the selected keys published and writes them to a key file for the customer.
     */
    public void publish(ActionEvent event) {
        
        if (!UninstAction.checkValidInstallation((JComponent) event.getSource())) 
            return;
        publishKeys(event, "mediator");
    }
    
    /**
     * Writes the selected published keys to a file, in full.
     */
    public void export(ActionEvent event) {
        
        if (!UninstAction.checkValidInstallation((JComponent) event.getSource())) 
            return;
        UIImportExport.exportRecords(Boolean.FALSE, event, new KeyImpExpImpl(), "mediator", "unpublished");
    }
    
    /**
     * Deletes the keys of the selected rows of the table from the key database, then the rows.
     * @return true when done
     */
    static boolean deleteKeys(ActionEvent event, JTable table) {
        // On any failure the table is left unchanged, an error is shown and false is returned; the
        // finally restores auto-commit on both paths.
        JComponent  source = (JComponent) event.getSource();
        EZLicenseKeyDB db = new EZLicenseKeyDB();
        try {
            int[] rows = table.getSelectedRows();
            // Turning auto-commit off makes all the row deletions a single commit, and the table
            // rows are removed only after it succeeds.
            db.getDbm().setAutoCommit(false);
            for (int i = 0; i < rows.length; i++) {
                // Column 0 holds the key id
                db.deleteRow((String) table.getValueAt(rows[i], 0));
            }
            db.getDbm().commit();
            // Rows are removed from the highest index down because each removal shifts the rows
            // below it; with rows 1 and 3 selected, removing 1 first would move the old row 3 to
            // index 2.
            for (int i = rows.length - 1; i >= 0; i--) {
                ((ActiveKeysTableModel) table.getModel()).removeRow(rows[i]);
            }
            return true;
        } catch (Exception ex) {
            EZLicenseManager.displaySystemError(source, ex, null);
            return false;
        } finally {
            db.getDbm().setAutoCommit(true);
        }
    }
    
    /**
     * Marks the keys of the selected rows published, in the key database and the table, then
     * writes them in the partial format to a key file, through the keys mediator kept under
     * mediatorKey.
     */
    static void publishKeys(ActionEvent event, String mediatorKey) {
        // A key id that is not in the database throws, so nothing is committed, the table stays as
        // it was and no export is written.
        JComponent  source = (JComponent) event.getSource();
        EZLicenseKeyDB db = new EZLicenseKeyDB();
        try {
            JTable table = ((FilterKeysMediator) source.getClientProperty(mediatorKey)).getActiveKeysTable();
            int[] rows = table.getSelectedRows();
            db.getDbm().setAutoCommit(false);
            for (int i = 0; i < rows.length; i++) {
                EZLicenseKey key = (EZLicenseKey) db.getDbm().findRow((String) table.getValueAt(rows[i], 0));
                if (key == null) {
                    throw new Exception("License key " + table.getValueAt(rows[i], 0) + " is not in the key database");
                }
                key.setPublished(Boolean.TRUE);
                // Each key is rewritten in full with its published flag set, inside the
                // transaction opened above.
                db.getDbm().insertOrReplaceRow(key, false, true);
            }
            db.getDbm().commit();
            // The table is updated only after the commit, so it never shows keys as published when
            // the database was not changed.
            for (int i = 0; i < rows.length; i++) {
                // Column 2 shows the published flag
                table.setValueAt("true", rows[i], 2);
            }
        } catch (Exception ex) {
            EZLicenseManager.displaySystemError(source, ex, null);
            return;
        } finally {
            db.getDbm().setAutoCommit(true);
        }
        // Reached only when the commit succeeded, since the catch returns first; the keys are then
        // written out in the partial format.
        UIImportExport.exportRecords(Boolean.TRUE, event, new KeyImpExpImpl(), mediatorKey, null);
    }
    
    /**
     * Clears only the customer, product and date filter fields and the results table before hiding
     * the window; the days and quota fields keep their text.
     */
    public void close(ActionEvent event)
    {
        JComponent  source = null;
        
        try {
            source = (JComponent) event.getSource();
            FilterKeysMediator mediator = 
                (FilterKeysMediator) source.getClientProperty("mediator");
            JTable table = mediator.getActiveKeysTable();
            ActiveKeysTableModel tableModel = 
                (ActiveKeysTableModel) table.getModel();
            mediator.getCustomerField().setText(null);
            mediator.getProductField().setText(null);
            mediator.getFromDateField().setText(null);
            mediator.getToDateField().setText(null);
            tableModel.setRowCount(0);
            source.getTopLevelAncestor().setVisible(false);
        } catch (Exception ex) {
            EZLicenseManager.displaySystemError(
                    source, 
                    ex, 
                    null);
        }
    }
    
    /**
     * Clears the details dialog before hiding it, so the next opening starts empty.
     */
    public void closeDetails(ActionEvent event)
    {
        JComponent  source = null;
        
        try {
            source = (JComponent) event.getSource();
            KeyDetailsMediator mediator = 
                (KeyDetailsMediator) source.getClientProperty("mediator");
            // Call back the clearFields() method of the mediator class.
            mediator.clearFields();
            source.getTopLevelAncestor().setVisible(false);
        } catch (Exception ex) {
            EZLicenseManager.displaySystemError(
                    source, 
                    ex, 
                    null);
        }
    }
    
    /**
     * Parses the key using the user name from the vendor license config. On failure it shows one
     * message, titled "Unauthorized User" for EzLicExceptionInvalidHostUserNet and "Invalid
     * License Key" otherwise, and returns null.
     */
    private EzLicenseFullInfo lookupKeyInfo(JComponent source, 
                                            String licenseKey)
    {
        EzLicenseFullInfo info = new EzLicenseFullInfo();
        String          msg    = null;
        String          title  = null;

        try {
            info.parseLicenseKey(licenseKey, 
                         VendorLicense.getConfig().getUserName());
        } catch (Exception e) {
            title = (e instanceof EzLicExceptionInvalidHostUserNet ? 
                  "Unauthorized User" :
                  "Invalid License Key");
            msg   = "You are not authorized to audit this key";
            JOptionPane.showMessageDialog(source, 
                                         msg, 
                                         title,
                                         JOptionPane.ERROR_MESSAGE);
            return (null);
        }
        
        return info;
    }
}
