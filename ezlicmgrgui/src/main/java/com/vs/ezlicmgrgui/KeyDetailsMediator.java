/*
 * Holds the Swing components of the key management form, each handed in through its setter, so
 * other code can read and reset them in one place. Setting the license key field registers this
 * object as a listener on that field's document, so every text insert or remove re-evaluates
 * whether keyDetailAction is enabled. clearFields puts the whole form back to its initial state
 * and needs every setter to have been called first. The toggle setters and clearFields leave the
 * three toggles in the same disabled state.
 */
package com.vs.ezlicmgrgui;

import com.vs.ezlicmgrgui.models.OptionsChooserTableModel;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * KeyDetailsMediator.java<br>
 * This class is a facade for all the fields in the key management form
 */
public class KeyDetailsMediator implements DocumentListener {

	public JTextComponent getLicenseKeyField () {
		return (licenseKeyField);
	}
	/**
	 * Only this field's document gets the listener, so no other field affects keyDetailAction.
	 * Call setKeyDetailAction before any text can change here; otherwise updateDetailAction meets
	 * a null action and the resulting exception is shown through displaySystemError.
	 */
	public void setLicenseKeyField (JTextComponent licenseKeyField) {
		this.licenseKeyField = licenseKeyField;
		this.licenseKeyField.getDocument().addDocumentListener(this);
	}

	public JTextComponent getKeyIdField () {
		return (keyIdField);
	}
	public void setKeyIdField (JTextComponent keyIdField) {
		this.keyIdField = keyIdField;
	}

	public JTextComponent getCustomerField () {
		return (customerField);
	}
	public void setCustomerField (JTextComponent customerField) {
		this.customerField = customerField;
	}

	public JTextComponent getProductField () {
		return (productField);
	}
	public void setProductField (JTextComponent productField) {
		this.productField = productField;
	}

	public JTextComponent getCreationDate () {
		return (creationDate);
	}
	public void setCreationDate (JTextComponent creationDate) {
		this.creationDate = creationDate;
	}

	public JTextComponent getCreator () {
		return (creator);
	}
	public void setCreator (JTextComponent creator) {
		this.creator = creator;
	}

	public JTextComponent getLicenseModel () {
		return (licenseModel);
	}
	public void setLicenseModel (JTextComponent licenseModel) {
		this.licenseModel = licenseModel;
	}

	public JTextComponent getLicenseType () {
		return (licenseType);
	}
	public void setLicenseType (JTextComponent licenseType) {
		this.licenseType = licenseType;
	}

	public JTextComponent getLicenseDataField () {
		return (licenseDataField);
	}
	public void setLicenseDataField (JTextComponent licenseDataField) {
		this.licenseDataField = licenseDataField;
	}

	public JLabel getLicenseDataLabel () {
		return (licenseDataLabel);
	}
	public void setLicenseDataLabel (JLabel licenseDataLabel) {
		this.licenseDataLabel = licenseDataLabel;
	}

	public JLabel getUserLimitLabel () {
		return (userLimitLabel);
	}
	/**
	 * The user limit label and field are made visible here and again in clearFields, so a freshly
	 * wired form and a reset form look the same.
	 */
	public void setUserLimitLabel (JLabel userLimitLabel) {
		this.userLimitLabel = userLimitLabel;
		this.userLimitLabel.setVisible(true);
	}

	public JTextComponent getUserLimitDataField () {
		return (userLimitDataField);
	}
	public void setUserLimitDataField (JTextComponent userLimitDataField) {
		this.userLimitDataField = userLimitDataField;
		this.userLimitDataField.setVisible(true);
	}

	public JToggleButton getEnforceToggle () {
		return (enforceToggle);
	}
	/**
	 * Each of the three toggle setters starts its button disabled, and clearFields restores
	 * exactly that disabled, unselected state.
	 */
	public void setEnforceToggle (JToggleButton enforceToggle) {
		this.enforceToggle = enforceToggle;
		this.enforceToggle.setEnabled(false);
	}

	public JToggleButton getTimedLicenseModeToggle () {
		return (timedLicenseModeToggle);
	}
	public void setTimedLicenseModeToggle (JToggleButton timedLicenseModeToggle) {
		this.timedLicenseModeToggle = timedLicenseModeToggle;
		this.timedLicenseModeToggle.setEnabled(false);
	}

	public JTextComponent getDurationField () {
		return (durationField);
	}
	public void setDurationField (JTextComponent durationField) {
		this.durationField = durationField;
	}

	public JToggleButton getMeteredLicenseModeToggle () {
		return (meteredLicenseModeToggle);
	}
	public void setMeteredLicenseModeToggle (JToggleButton meteredLicenseModeToggle) {
		this.meteredLicenseModeToggle = meteredLicenseModeToggle;
		this.meteredLicenseModeToggle.setEnabled(false);
	}

	public JTextComponent getUsageQuotaField () {
		return (usageQuotaField);
	}
	public void setUsageQuotaField (JTextComponent usageQuotaField) {
		this.usageQuotaField = usageQuotaField;
	}

	public JTable getOptionsTable () {
		return (optionsTable);
	}
	public void setOptionsTable (JTable optionsTable) {
		this.optionsTable = optionsTable;
	}

	public JTextComponent getCustomKeyDataField () {
		return (customKeyDataField);
	}
	public void setCustomKeyDataField (JTextComponent customKeyDataField) {
		this.customKeyDataField = customKeyDataField;
	}

	public JTextComponent getCustomCookieField () {
		return (customCookieField);
	}
	public void setCustomCookieField (JTextComponent customCookieField) {
		this.customCookieField = customCookieField;
	}

	public AbstractAction getKeyDetailAction () {
		return (keyDetailAction);
	}
	public void setKeyDetailAction (AbstractAction keyDetailAction) {
		this.keyDetailAction = keyDetailAction;
	}

	public JButton getKeyDetailButton () {
		return (keyDetailButton);
	}
	public void setKeyDetailButton (JButton keyDetailButton) {
		this.keyDetailButton = keyDetailButton;
	}

	// Methods required by DocumentListener - attribute changes are ignored
	public void changedUpdate(DocumentEvent e) {

	}

	/**
	 * Inserts and removes both go through updateDetailAction, so typing into the key field and
	 * deleting from it are handled alike.
	 */
	public void insertUpdate(DocumentEvent e) {
		this.updateDetailAction(e.getDocument());
	}

	public void removeUpdate(DocumentEvent e) {
		this.updateDetailAction(e.getDocument());
	}

	// Checks to see if the key field has text in it. If it does not have text, then the
	// key detail action must be disabled
	private void updateDetailAction(Document doc) {

		try {
			// The check reads licenseKeyField rather than the event's document, which is the same
			// text because only that field is listened to. Whitespace is trimmed, so "   " gives
			// length 0 and disables the action, while " AB " gives 2 and enables it.
			keyDetailAction.setEnabled((licenseKeyField.getText().trim().length() > 0));
		}
		catch (Exception exp) {
			EZLicenseManager.displaySystemError(licenseKeyField, exp, null);
		}
	}

	/**
	 * Every field, label, toggle, table and the action must already be set; a missing one causes a
	 * NullPointerException partway through, leaving the form half cleared. The options table model
	 * must be an OptionsChooserTableModel, or the cast throws ClassCastException. The two labels
	 * get their default captions back, which may have been changed elsewhere for a particular
	 * license type.
	 */
	public void clearFields () {

		this.keyIdField.setText(null);
		this.customerField.setText(null);
		this.productField.setText(null);
		// Clearing a non-empty key field can fire removeUpdate, which already disables the action.
		// When the field was empty, no event fires, so the explicit disable at the end is still
		// needed.
		this.licenseKeyField.setText(null);
		this.creationDate.setText(null);
		this.creator.setText(null);
		this.licenseModel.setText(null);
		this.licenseType.setText(null);
		this.licenseDataField.setText(null);
		this.licenseDataLabel.setText("User/Host/Network:");
		this.userLimitLabel.setText("User/CPU/MHZ Limit:");
		this.userLimitDataField.setText(null);

		this.userLimitLabel.setVisible(true);
		this.userLimitDataField.setVisible(true);

		this.enforceToggle.setSelected(false);
		this.enforceToggle.setEnabled(false);

		this.timedLicenseModeToggle.setSelected(false);
		this.timedLicenseModeToggle.setEnabled(false);
		this.durationField.setText(null);

		this.meteredLicenseModeToggle.setSelected(false);
		this.meteredLicenseModeToggle.setEnabled(false);
		this.usageQuotaField.setText(null);

		((OptionsChooserTableModel)this.optionsTable.getModel()).setRowCount(0);

		this.customKeyDataField.setText(null);
		this.customCookieField.setText(null);

		this.keyDetailAction.setEnabled(false);
	}

	/**
	 * All references start null and are filled only by the setters above; the getters return null
	 * until then.
	 */
	private JTextComponent keyIdField         = null;
	private JTextComponent customerField      = null;
	private JTextComponent productField       = null;
	private JTextComponent licenseKeyField    = null;
	private JTextComponent creationDate       = null;
	private JTextComponent creator            = null;
	private JTextComponent licenseModel       = null;
	private JTextComponent licenseType        = null;
	private JTextComponent licenseDataField   = null;
	private JLabel licenseDataLabel    = null;
	private JLabel userLimitLabel      = null;
	private JTextComponent userLimitDataField = null;
	private JToggleButton enforceToggle       = null;
	private JToggleButton timedLicenseModeToggle  = null;
	private JTextComponent durationField      = null;
	private JToggleButton meteredLicenseModeToggle = null;
	private JTextComponent usageQuotaField    = null;
	private JTable optionsTable         = null;
	private JTextComponent customKeyDataField = null;
	private JTextComponent customCookieField  = null;
	private AbstractAction keyDetailAction   = null;
	private JButton        keyDetailButton   = null;
}
