/*
 * Handles the key actions of the main console. generate reads the licence parameters from the
 * Mediator's fields, builds one EzLicenseFullInfo per key and has generateKey make it. It then
 * stores each result as an EZLicenseKey in the key database, appends it to the active keys table
 * and may publish the new rows. clearKeys, deleteKeys and publishKeys act on the rows selected in
 * that table, the last two through ManageKeysAction. generate, deleteKeys and publishKeys first
 * check the installation with UninstAction. actionPerformed only reports that it is unimplemented,
 * so the work is done in the named handler methods.
 */
package com.vs.ezlicmgrgui.actions;

import com.vs.ezlicdb.EZLicenseKey;
import com.vs.ezlicdb.EZLicenseKeyDB;
import com.vs.ezlicgen.EzLicenseConfig;
import com.vs.ezlicgen.EzLicenseFullInfo;
import com.vs.ezlicmgrgui.EZLicenseManager;
import com.vs.ezlicmgrgui.Mediator;
import com.vs.ezlicmgrgui.VendorLicense;
import com.vs.ezlicmgrgui.models.ActiveKeysTableModel;
import com.vs.ezlicrun.EzLicExceptionBase;
import com.vs.ezlicrun.EzLicenseCustomUtil;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Handlers of the main console: generating keys from the licence parameters, and clearing,
 * deleting and publishing keys of its keys table. Each finds the console's Mediator in the
 * source component's client property "mediator"; publishing also needs a FilterKeysMediator over
 * the console's keys table under "kmediator".
 */
public class GenerateKeysAction extends AbstractAction
{
    public void actionPerformed(ActionEvent e)
    {
        EZLicenseManager.displaySystemError(
                (JComponent) e.getSource(), 
                new Throwable(), 
                "unimplemented GenerateKeysAction");
    }
    
    /**
     * Generates as many keys as the key count says (1 when empty) for the console's customer,
     * product and licence parameters, stores them in the key database and the keys table, and
     * publishes them when auto-publish is on. The generator checks the vendor licence; when it
     * refuses, its message is shown.
     */
    public void generate(ActionEvent event) {
        
        // This check comes before any field is read; when it fails, nothing is generated or
        // stored.
        if (!UninstAction.checkValidInstallation((JComponent) event.getSource())) 
            return;
        
        JComponent  source = null;
        // made counts the keys stored. The finally block uses it to drop the cached vendor config
        // even when a later key fails after earlier keys were stored.
        int made = 0;
        try {
            source = (JComponent) event.getSource();
            Mediator mediator = (Mediator) source.getClientProperty("mediator");
            EzLicenseConfig config = VendorLicense.getConfig();
            JTable table = mediator.getActiveKeysTable();
            ActiveKeysTableModel tableModel = (ActiveKeysTableModel) table.getModel();
            String count = mediator.getKeyCountField().getText().trim();
            // An empty count field means one key; a count of 0 or less stores no key, and text
            // that is not a number ends in the whole-number message below.
            int keyCount = count.equals("") ? 1 : Integer.parseInt(count);
            // Chooser indices start at 0 and codes start at 1. The type is read from the user or
            // the server chooser according to the model, so the third entry of the user chooser
            // gives model 1, type 3, which has a network user limit.
            int model = mediator.getLicenseModelChooser().getSelectedIndex() + 1;
            int type = (model == 1 ? mediator.getUserLicenseTypeChooser() 
                                   : mediator.getServerLicenseTypeChooser()).getSelectedIndex() + 1;
            // Floating users and every server type have a usage limit
            String usage = (model == 1) ? (type == 3 ? mediator.getNetworkUserLimitData() : "") 
                                        : mediator.getServerLicenseData();
            boolean timed = mediator.getTimedLicenseModeToggle().isSelected();
            boolean metered = mediator.getMeteredLicenseModeToggle().isSelected();
            // The expiration date is parsed only for timed licences and is null otherwise; a date
            // that is not yyyy-MM-dd ends in the date message below.
            Date expires = timed ? new SimpleDateFormat("yyyy-MM-dd").parse(
                mediator.getDurationField().getText().trim()) : null;
            // The quota is 0 unless the licence is metered.
            long quota = metered ? Long.parseLong(mediator.getUsageQuotaField().getText().trim()) : 0;
            // The chosen options, as name=value pairs
            LinkedHashMap options = new LinkedHashMap();
            JTable optionsTable = mediator.getOptionsTable();
            for (int i = 0; i < optionsTable.getRowCount(); i++) {
                // Only rows whose first column holds Boolean.TRUE are taken, with column 1 as the
                // name and column 2 as the value. The LinkedHashMap keeps the table's order, and a
                // repeated name keeps its first place but takes the later value.
                if (Boolean.TRUE.equals(optionsTable.getValueAt(i, 0))) {
                    options.put(optionsTable.getValueAt(i, 1), optionsTable.getValueAt(i, 2));
                }
            }
            String customKey = mediator.getCustomKeyDataField().getText().trim();
            String cookie = mediator.getCustomCookieField().getText().trim();
            
            EZLicenseKeyDB db = new EZLicenseKeyDB();
            // firstRow marks where the rows added by this call begin, so auto-publish can select
            // just those rows.
            int firstRow = tableModel.getRowCount();
            long lastTs = 0;
            for (int i = 0; i < keyCount; i++) {
                EzLicenseFullInfo info = new EzLicenseFullInfo();
                // Keys made in the same millisecond get distinct times, which keep their ids apart
                long ts = Math.max(System.currentTimeMillis(), lastTs + 1);
                lastTs = ts;
                info.setCreatorUsername(config.getUserName());
                info.setCreationDate(new Date(ts));
                info.setCreationTimestamp(ts);
                info.setEndCustomerCompanyName(mediator.getCustomer());
                info.setProductName(mediator.getProduct());
                info.setLicenseModelCode(model);
                info.setLicenseTypeCode(type);
                info.setUserHostNetName(model == 1 ? mediator.getUserLicenseData() : mediator.getHostName());
                // No usage is set when the limit is empty; text that is not a number throws
                // NumberFormatException.
                if (!usage.equals(""))
                    info.setUsageValue(Long.parseLong(usage));
                info.setEnforce(mediator.getEnforceToggle().isSelected());
                // Bit 1 marks a timed licence, bit 2 a metered one, bit 4 chosen options and bit 8
                // custom key data, so a timed licence with options gives 5.
                info.setLicenseModeBitmap((timed ? 1 : 0) | (metered ? 2 : 0) | 
                                          (options.isEmpty() ? 0 : 4) | (customKey.equals("") ? 0 : 8));
                info.setExpirationDate(expires);
                info.setQuotaValue(quota);
                info.setOptions(EzLicenseCustomUtil.makeString(options));
                info.setCustomKey(customKey);
                if (!cookie.equals(""))
                    info.setCustomCookie(cookie);
                // generateKey checks the vendor licence and throws EzLicExceptionBase when it
                // refuses; that is shown below as the refusal message, and keys already stored in
                // earlier passes stay stored.
                info.generateKey(config.getUserName());
                
                EZLicenseKey key = new EZLicenseKey();
                // Appending ts keeps the ids of keys made with the same parameters apart.
                key.setId(info.getId() + "_" + ts);
                key.setCreationDate(info.getCreationDate());
                key.setCreator(info.getCreatorUsername());
                key.setCustomer(info.getEndCustomerCompanyName());
                key.setProduct(info.getProductName());
                key.setLicenseModel(model);
                key.setLicenseType(type);
                // The expiration date, quota and usage are stored only when their mode is on or
                // the usage is positive, so otherwise the key leaves them undefined.
                if (timed)
                    key.setExpirationDate(expires);
                if (metered)
                    key.setQuota(quota);
                if (info.getUsageValue() > 0)
                    key.setUsage(info.getUsageValue());
                key.setOptions(info.getOptions());
                // New keys are stored unpublished; only publishing, by hand or through
                // auto-publish, marks them published.
                key.setPublished(Boolean.FALSE);
                key.setLicenseKey(info.getLicenseKey());
                db.getDbm().insertOrReplaceRow(key, true, false);
                tableModel.addData(key);
                made++;
            }
            if (mediator.getAutoPublishKeysToggle().isSelected()) {
                // The selection runs from firstRow to the last row, so only the keys added by this
                // call are published.
                table.setRowSelectionInterval(firstRow, table.getRowCount() - 1);
                ManageKeysAction.publishKeys(event, "kmediator");
            }
        } catch (EzLicExceptionBase ex) {
            JOptionPane.showMessageDialog(source, 
                "The license key could not be generated:\n" + ex.getMessage(),
                "Key Generation Refused", JOptionPane.ERROR_MESSAGE);
        } catch (NumberFormatException ex) {
            EZLicenseManager.displayDataEntryError(source,
                "The number of keys, the usage limit and the quota must be whole numbers.");
        } catch (java.text.ParseException ex) {
            EZLicenseManager.displayDataEntryError(source,
                "Please give the expiration date as yyyy-MM-dd.");
        } catch (Exception ex) {
            // Any other failure goes to the system error display.
            EZLicenseManager.displaySystemError(source, ex, null);
        } finally {
            // the generator saved the vendor configuration itself
            if (made > 0)
                VendorLicense.invalidate();
        }
    }
    
    /**
     * Removes the selected rows from the console's keys table only.
     */
    public void clearKeys(ActionEvent event) {
        JTable table = mediatorOf(event).getActiveKeysTable();
        int[] rows = table.getSelectedRows();
        // Rows are removed from the highest selected index down, so each removal leaves the
        // indices still to be removed in place. The key database is not touched.
        for (int i = rows.length - 1; i >= 0; i--) {
            ((ActiveKeysTableModel) table.getModel()).removeRow(rows[i]);
        }
    }
    
    public void deleteKeys(ActionEvent event) {
        
        if (!UninstAction.checkValidInstallation((JComponent) event.getSource())) 
            return;
        // Deletion is done by ManageKeysAction on the rows selected in the active keys table.
        ManageKeysAction.deleteKeys(event, mediatorOf(event).getActiveKeysTable());
    }
    
    public void publishKeys(ActionEvent event) {
        
        if (!UninstAction.checkValidInstallation((JComponent) event.getSource())) 
            return;
        // Publishing finds its mediator under the "kmediator" client property, not "mediator".
        ManageKeysAction.publishKeys(event, "kmediator");
    }
    
    private static Mediator mediatorOf(ActionEvent event) {
        return (Mediator) ((JComponent) event.getSource()).getClientProperty("mediator");
    }
}
