/*
 * Holds the license manager window's widgets for shared access, and keeps some of them in step.
 * Several setters adjust a widget as it is stored, using the vendor configuration: for an edition
 * other than 2 they remove a combo entry or tab or hide controls, and they also set the frame
 * title and the register menu item's state. As listener on the customer and product documents it
 * enables the generate button only while both hold text. As listener on the active keys table's
 * selection it enables the delete, publish and clear actions only while any row is selected.
 */
package com.vs.ezlicmgrgui;

import com.vs.ezlicgen.EzLicenseVendorInfo;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class Mediator implements DocumentListener, ListSelectionListener
    {
    /**
     * The field must be non-null, because the mediator registers itself on its document so that
     * every insert or removal there re-runs the generate-button check. Only the document present
     * at this call is watched; a document swapped into the field later is not.
     */
    public void setCustomerField(JTextComponent customerField)
        {
        this.customerField = customerField;
        customerField.getDocument().addDocumentListener(this);
        }

    public JTextComponent getCustomerField()
        {
        return (this.customerField);
        }

    /**
     * Swing's setText replaces the content through remove and insert, so changing the text here
     * also re-runs the generate-button check. When no field has been set, the call does nothing.
     */
    public void setCustomer(String customer)
        {
        if (this.customerField != null) this.customerField.setText(customer);
        }

    /**
     * Returns the text with surrounding whitespace removed, so "  Acme " gives "Acme". An empty
     * field gives an empty string; null comes back only when no field has been set.
     */
    public String getCustomer()
        {
        return (
            this.customerField != null ?
                this.customerField.getText().trim() : null);
        }

    /**
     * Registers the mediator on the product document the same way as the customer field. Both
     * fields must be set before any typing, because the button check reads both documents.
     */
    public void setProductField(JTextComponent productField)
        {
        this.productField = productField;
        productField.getDocument().addDocumentListener(this);
        }

    public JTextComponent getProductField()
        {
        return (this.productField);
        }

    public void setProduct(String product)
        {
        if (this.productField != null) this.productField.setText(product);
        }

    public String getProduct()
        {
        return (
            this.productField != null ?
                this.productField.getText().trim() : null);
        }

    /**
     * The chooser is stored before the try, so the reference is kept even if adjusting it fails.
     */
    public void setLicenseModelChooser(JComboBox licenseModelChooser)
        {
        this.licenseModelChooser = licenseModelChooser;

        try
            {
            this.licenseModelChooser.setEnabled(true);
            // For an edition other than 2, the entry at index 1 is removed. The chooser must
            // therefore hold at least two entries, and this setter should run once per chooser,
            // because a second call would remove the next entry. Any error here, such as a list
            // that is too short, goes to displaySystemError instead of being thrown.
            if (VendorLicense.getConfig().getEdition() != 2)
                licenseModelChooser.removeItemAt(1);
            }
        catch (Exception e)
            {
            EZLicenseManager.displaySystemError(licenseModelChooser, e, null);
            }
        }

    public JComboBox getLicenseModelChooser()
        {
        return (this.licenseModelChooser);
        }

    public void setUserLicenseTypeChooser(JComboBox userLicenseTypeChooser)
        {
        this.userLicenseTypeChooser = userLicenseTypeChooser;
        }

    public JComboBox getUserLicenseTypeChooser()
        {
        return (this.userLicenseTypeChooser);
        }

    public void setServerLicenseTypeChooser(JComboBox serverLicenseTypeChooser)
        {
        this.serverLicenseTypeChooser = serverLicenseTypeChooser;
        }

    public JComboBox getServerLicenseTypeChooser()
        {
        return (this.serverLicenseTypeChooser);
        }

    public void setUserLicenseDataField(JTextComponent userLicenseDataField)
        {
        this.userLicenseDataField = userLicenseDataField;
        }

    public JTextComponent getUserLicenseDataField()
        {
        return (this.userLicenseDataField);
        }

    public void setUserLicenseData(String userLicenseData)
        {
        if (this.userLicenseDataField != null)
            this.userLicenseDataField.setText(userLicenseData);
        }

    public String getUserLicenseData()
        {
        return (
            this.userLicenseDataField != null ?
                this.userLicenseDataField.getText().trim() : null);
        }

    public void setServerLicenseDataField(
        JTextComponent serverLicenseDataField)
        {
        this.serverLicenseDataField = serverLicenseDataField;
        }

    public JTextComponent getServerLicenseDataField()
        {
        return (this.serverLicenseDataField);
        }

    public void setServerLicenseData(String serverLicenseData)
        {
        if (this.serverLicenseDataField != null)
            this.serverLicenseDataField.setText(serverLicenseData);
        }

    public String getServerLicenseData()
        {
        return (
            this.serverLicenseDataField != null ?
                this.serverLicenseDataField.getText().trim() : null);
        }

    public void setNetworkUserLimitLabel(JLabel networkUserLimitLabel)
        {
        this.networkUserLimitLabel = networkUserLimitLabel;
        }

    public JLabel getNetworkUserLimitLabel()
        {
        return (this.networkUserLimitLabel);
        }

    public void setNetworkUserLimitDataField(
        JTextComponent networkUserLimitDataField)
        {
        this.networkUserLimitDataField = networkUserLimitDataField;
        }

    public JTextComponent getNetworkUserLimitDataField()
        {
        return (this.networkUserLimitDataField);
        }

    public void setNetworkUserLimitData(String networkUserLimitData)
        {
        if (this.networkUserLimitDataField != null)
            this.networkUserLimitDataField.setText(networkUserLimitData);
        }

    public String getNetworkUserLimitData()
        {
        return (
            this.networkUserLimitDataField == null ?
                null : this.networkUserLimitDataField.getText().trim());
        }

    public void setHostNameField(JTextComponent hostNameField)
        {
        this.hostNameField = hostNameField;
        }

    public JTextComponent getHostNameField()
        {
        return (this.hostNameField);
        }

    public void setHostName(String hostName)
        {
        if (this.hostNameField != null)
            this.hostNameField.setText(hostName);
        }

    public String getHostName()
        {
        return (
            this.hostNameField == null ?
                null : this.hostNameField.getText().trim());
        }

    public void setUserLicenseDataLabel(JLabel userLicenseDataLabel)
        {
        this.userLicenseDataLabel = userLicenseDataLabel;
        }

    public JLabel getUserLicenseDataLabel()
        {
        return (this.userLicenseDataLabel);
        }

    public void setServerLicenseDataLabel(JLabel serverLicenseDataLabel)
        {
        this.serverLicenseDataLabel = serverLicenseDataLabel;
        }

    public JLabel getServerLicenseDataLabel()
        {
        return (this.serverLicenseDataLabel);
        }

    public void setHostNameLabel(JLabel hostNameLabel)
        {
        this.hostNameLabel = hostNameLabel;
        }

    public JLabel getHostNameLabel()
        {
        return (this.hostNameLabel);
        }

    /**
     * For an edition other than 2, the toggle is hidden rather than removed. The field is assigned
     * after the check, whether or not reading the configuration failed.
     */
    public void setEnforceToggle(JToggleButton enforceToggle)
        {
        try
            {
            if (VendorLicense.getConfig().getEdition() != 2)
                enforceToggle.setVisible(false);
            }
        catch (Exception e)
            {
            EZLicenseManager.displaySystemError(enforceToggle, e, null);
            }

        this.enforceToggle = enforceToggle;
        }

    public JToggleButton getEnforceToggle()
        {
        return (this.enforceToggle);
        }

    /**
     * Uses the same edition rule as the enforce toggle, so the label and its toggle are shown or
     * hidden together.
     */
    public void setEnforceLabel(JLabel enforceLabel)
        {
        try
            {
            if (VendorLicense.getConfig().getEdition() != 2)
                enforceLabel.setVisible(false);
            }
        catch (Exception e)
            {
            EZLicenseManager.displaySystemError(enforceLabel, e, null);
            }

        this.enforceLabel = enforceLabel;
        }

    public JLabel getEnforceLabel()
        {
        return (this.enforceLabel);
        }

    /**
     * For an edition other than 2, the tab at index 2 is removed. The pane must have at least
     * three tabs when passed in, and passing the same pane twice would remove a second tab.
     */
    public void setLicenseParsTabbedPane(JTabbedPane licenseParsTabbedPane)
        {
        try
            {
            if (VendorLicense.getConfig().getEdition() != 2)
                licenseParsTabbedPane.removeTabAt(2);
            }
        catch (Exception e)
            {
            EZLicenseManager.displaySystemError(licenseParsTabbedPane, e, null);
            }

        this.licenseParsTabbedPane = licenseParsTabbedPane;
        }

    public JTabbedPane getLicenseParsTabbedPane()
        {
        return (this.licenseParsTabbedPane);
        }

    public void setTimedLicenseModeToggle(JToggleButton timedLicenseModeToggle)
        {
        this.timedLicenseModeToggle = timedLicenseModeToggle;
        }

    public JToggleButton getTimedLicenseModeToggle()
        {
        return (this.timedLicenseModeToggle);
        }

    public void setDurationField(JTextComponent durationField)
        {
        this.durationField = durationField;
        }

    public JTextComponent getDurationField()
        {
        return (this.durationField);
        }

    public void setMeteredLicenseModeToggle(
        JToggleButton meteredLicenseModeToggle)
        {
        this.meteredLicenseModeToggle = meteredLicenseModeToggle;
        }

    public JToggleButton getMeteredLicenseModeToggle()
        {
        return (this.meteredLicenseModeToggle);
        }

    public void setUsageQuotaField(JTextComponent usageQuotaField)
        {
        this.usageQuotaField = usageQuotaField;
        }

    public JTextComponent getUsageQuotaField()
        {
        return (this.usageQuotaField);
        }

    public void setOptionsTable(JTable optionsTable)
        {
        this.optionsTable = optionsTable;
        }

    public JTable getOptionsTable()
        {
        return (this.optionsTable);
        }

    public void setCustomKeyDataField(JTextComponent customKeyDataField)
        {
        this.customKeyDataField = customKeyDataField;
        }

    public JTextComponent getCustomKeyDataField()
        {
        return (this.customKeyDataField);
        }

    public void setCustomCookieField(JTextComponent customCookieField)
        {
        this.customCookieField = customCookieField;
        }

    public JTextComponent getCustomCookieField()
        {
        return (this.customCookieField);
        }

    public void setKeyCountField(JTextComponent keyCountField)
        {
        this.keyCountField = keyCountField;
        }

    public JTextComponent getKeyCountField()
        {
        return (this.keyCountField);
        }

    public void setAutoGenerateKeysToggle(
        JToggleButton autoGenerateKeysToggle)
        {
        this.autoGenerateKeysToggle = autoGenerateKeysToggle;
        }

    public JToggleButton getAutoGenerateKeysToggle()
        {
        return (this.autoGenerateKeysToggle);
        }

    public void setAutoPublishKeysToggle(
        JToggleButton autoPublishKeysToggle)
        {
        this.autoPublishKeysToggle = autoPublishKeysToggle;
        }

    public JToggleButton getAutoPublishKeysToggle()
        {
        return (this.autoPublishKeysToggle);
        }

    public void setGenerateButton(JButton generateButton)
        {
        this.generateButton = generateButton;
        }

    public JButton getGenerateButton()
        {
        return (this.generateButton);
        }

    /**
     * Besides storing the table, this registers the mediator on the table's selection model, so
     * only this table's selection drives the key actions; the expired keys table gets no listener.
     */
    public void setActiveKeysTable(JTable activeKeysTable)
        {
        this.activeKeysTable = activeKeysTable;
        this.activeKeysTable.getSelectionModel().addListSelectionListener(this);
        }

    public JTable getActiveKeysTable()
        {
        return (this.activeKeysTable);
        }

    public void setExpiredKeysTable(JTable expiredKeysTable)
        {
        this.expiredKeysTable = expiredKeysTable;
        }

    public JTable getExpiredKeysTable()
        {
        return (this.expiredKeysTable);
        }

    /**
     * Disables the item once the vendor configuration holds a register date. With no date, the
     * item keeps whatever enabled state it already had. The item is stored first, so it is kept
     * even if reading the configuration fails.
     */
    public void setRegisterMenuItem(JMenuItem registerMenuItem)
        {
        this.registerMenuItem = registerMenuItem;

        try
            {
            if (VendorLicense.getConfig().getRegisterDate() != null)
                registerMenuItem.setEnabled(false);
            }
        catch (Exception e)
            {
            EZLicenseManager.displaySystemError(registerMenuItem, e, null);
            }
        }

    public JMenuItem getRegisterMenuItem()
        {
        return (this.registerMenuItem);
        }

    /**
     * The title gets the longer edition suffix only when the configured edition equals
     * EZLIC_EDITION_PRO, and the shorter one otherwise. A failure to read the configuration leaves
     * the frame's title unchanged.
     */
    public void setMainFrame(JFrame mainFrame)
        {
        this.mainFrame = mainFrame;

        try
            {
            this.mainFrame.setTitle(
                "License Manager Console - " + (
                    VendorLicense.getConfig().getEdition() == EzLicenseVendorInfo.EZLIC_EDITION_PRO ?
                        "EasyLicenser Professional Edition" :
                        "EasyLicenser"));
            }
        catch (Exception e)
            {
            EZLicenseManager.displaySystemError(mainFrame, e, null);
            }
        }

    public JFrame getMainFrame()
        {
        return (this.mainFrame);
        }

    /**
     * The three key actions are set separately and may stay null; valueChanged and
     * disableKeyActionButtons skip any action that is null.
     */
    public void setClearKeys(AbstractAction clearKeys)
        {
        this.clearKeys = clearKeys;
        }

    public AbstractAction getClearKeys()
        {
        return (this.clearKeys);
        }

    public void setDeleteKeys(AbstractAction deleteKeys)
        {
        this.deleteKeys = deleteKeys;
        }

    public AbstractAction getDeleteKeys()
        {
        return (this.deleteKeys);
        }

    public void setPublishKeys(AbstractAction publishKeys)
        {
        this.publishKeys = publishKeys;
        }

    public AbstractAction getPublishKeys()
        {
        return (this.publishKeys);
        }

    /**
     * Attribute-only changes leave document lengths as they are, so they need no button update.
     */
    public void changedUpdate(DocumentEvent e)
        {
        }

    /**
     * Both insert and remove re-run the check, since either can move a field between empty and
     * non-empty. The check reads both fields, whichever one changed.
     */
    public void insertUpdate(DocumentEvent e)
        {
        this.updateGenerateButton(e.getDocument(), this.generateButton);
        }

    public void removeUpdate(DocumentEvent e)
        {
        this.updateGenerateButton(e.getDocument(), this.generateButton);
        }

    /**
     * Enables c only when both documents have a length above zero, so customer "A" with an empty
     * product disables it. Length counts raw characters, so a field holding only spaces counts as
     * filled even though getCustomer would then return an empty string. If either field or the
     * button is unset, the exception goes to displaySystemError instead of leaving the listener.
     */
    private void updateGenerateButton(Document d, JComponent c)
        {
        try
            {
            c.setEnabled(
                this.customerField.getDocument().getLength() > 0 &&
                    this.productField.getDocument().getLength() > 0);
            }
        catch (Exception e)
            {
            EZLicenseManager.displaySystemError(c, e, null);
            }
        }

    /**
     * Any non-empty selection, one row or many, enables all three actions, and an empty selection
     * disables them. Each event sets all three at once.
     */
    public void valueChanged(ListSelectionEvent lse)
        {
        try
            {
            ListSelectionModel lsm = (ListSelectionModel)lse.getSource();

            boolean oneSelected =
                !lsm.isSelectionEmpty() &&
                    lsm.getMaxSelectionIndex() == lsm.getMinSelectionIndex();
            boolean noSelection = lsm.isSelectionEmpty();

            if (this.deleteKeys != null) this.deleteKeys.setEnabled(!noSelection);
            if (this.publishKeys != null) this.publishKeys.setEnabled(!noSelection);
            if (this.clearKeys != null) this.clearKeys.setEnabled(!noSelection);
            }
        catch (Exception e)
            {
            EZLicenseManager.displaySystemError(
                (JComponent)lse.getSource(), e, null);
            }
        }

    /**
     * Disables all three actions without looking at the table selection; the next selection change
     * lets valueChanged enable them again.
     */
    public void disableKeyActionButtons()
        {
        if (this.deleteKeys != null) this.deleteKeys.setEnabled(false);
        if (this.publishKeys != null) this.publishKeys.setEnabled(false);
        if (this.clearKeys != null) this.clearKeys.setEnabled(false);
        }

    /**
     * Every widget reference starts null and stays so until its setter runs. The text accessors
     * and the action methods check for null, while the listener code expects its widgets to be
     * set.
     */
    private JTextComponent customerField = null;
    private JTextComponent productField = null;
    private JComboBox licenseModelChooser = null;
    private JComboBox userLicenseTypeChooser = null;
    private JComboBox serverLicenseTypeChooser = null;
    private JTextComponent userLicenseDataField = null;
    private JLabel networkUserLimitLabel = null;
    private JLabel hostNameLabel = null;
    private JLabel userLicenseDataLabel = null;
    private JLabel serverLicenseDataLabel = null;
    private JTextComponent serverLicenseDataField = null;
    private JTextComponent networkUserLimitDataField = null;
    private JTextComponent hostNameField = null;
    private JToggleButton enforceToggle = null;
    private JLabel enforceLabel = null;
    private JTabbedPane licenseParsTabbedPane = null;
    private JToggleButton timedLicenseModeToggle = null;
    private JTextComponent durationField = null;
    private JToggleButton meteredLicenseModeToggle = null;
    private JTextComponent usageQuotaField = null;
    private JTable optionsTable = null;
    private JTextComponent customKeyDataField = null;
    private JTextComponent customCookieField = null;
    private JTextComponent keyCountField = null;
    private JToggleButton autoGenerateKeysToggle = null;
    private JToggleButton autoPublishKeysToggle = null;
    private JButton generateButton = null;
    private JTable activeKeysTable = null;
    private JTable expiredKeysTable = null;
    private JMenuItem registerMenuItem = null;
    private JFrame mainFrame = null;
    private AbstractAction clearKeys = null;
    private AbstractAction deleteKeys = null;
    private AbstractAction publishKeys = null;
    }
