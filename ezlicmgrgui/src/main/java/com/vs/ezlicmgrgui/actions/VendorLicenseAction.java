package com.vs.ezlicmgrgui.actions;

import com.enode.Resource;
import com.enode.xalt.Hyperlink;
import com.vs.ezlicdb.EZLicenseKey;
import com.vs.ezlicdb.EZLicenseKeyDB;
import com.vs.ezlicgen.EzLicenseFullInfo;
import com.vs.ezlicgen.EzLicenseVendorInfo;
import com.vs.ezlicmgrgui.EZLicenseManager;
import com.vs.ezlicmgrgui.FilterKeysMediator;
import com.vs.ezlicmgrgui.Mediator;
import com.vs.ezlicmgrgui.VendorLicense;
import com.vs.ezlicmgrgui.models.ActiveKeysTableModel;
import com.vs.ezlicrun.Crypt;
import com.vs.ezlicrun.EzLicCustomKeyHandler;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/**
*
* VendorLicenseAction
*<br><br><b>Description: 
* </b>
* Perform actions on vendor license data
*/
public class VendorLicenseAction extends AbstractAction {
	
	public void setMediator(Mediator medi) {
		mediator = medi;
	}
	
	public Mediator getMediator() {
		return mediator;
	}
	
	/**
	 * Default actionPerformed - reports that the action is unimplemented
	 *
	 * @param      e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		// Always reports an error. The work of this class is done in its named methods below.
		EZLicenseManager.displaySystemError((JComponent) e.getSource(), new Throwable(), "unimplemented VendorLicenseAction");
	}
	
	/**
	 * Prompt for new encrypted vendor license data and update internal state
	 *
	 * @param      e ActionEvent
	 */
	public void recharge(ActionEvent e) {
		// Each operation first checks the installation and does nothing when the check fails.
		if (!UninstAction.checkValidInstallation((JComponent) e.getSource()))
			return;
		JComponent srcComp = (JComponent) e.getSource();
		String initialUsername = null;
		boolean eval = false;
		int oldEdition = 0;
		
		try {
			// Only the shared "eval" user on an evaluation configuration is asked to sign on with
			// a user name.
			eval = VendorLicense.getConfig().getEval() && VendorLicense.getConfig().getUserName().equals("eval");
			oldEdition = VendorLicense.getConfig().getEdition();
		} catch (Exception ex) {
			// If the configuration cannot be read, eval stays false and oldEdition stays 0. No
			// sign-on is asked and no edition change is handled.
			EZLicenseManager.displaySystemError(srcComp, ex, "Error reading configuration file");
		}
		
		if (eval) {
			String sUsername = JOptionPane.showInputDialog(srcComp, "You are a first-time production user.  For your\n" + "protection, please enter your assigned user name\n" + "that matches the key you are about to enter:", "First-time User Signon", JOptionPane.PLAIN_MESSAGE);
			// Cancel returns null and is treated like an empty entry, which abandons the recharge.
			if (sUsername == null) sUsername = "";
			if (sUsername.equals("")) {
				return;
			} else {
				initialUsername = sUsername.trim();
			}
		}
		
		String newLicenseKey;
		
		// Loops until a key is accepted, key entry is cancelled (null), or the user declines to
		// retry.
		while ((newLicenseKey = EZLicenseManager.acceptKey(srcComp)) != null) {
			// check license key before regenerating
			try {
				if (initialUsername != null) {
					EzLicenseFullInfo tock = new EzLicenseFullInfo();
					// When a first-time user name was entered, the key is checked against it
					// before anything is regenerated. A mismatch throws and lands in the
					// invalid-key prompt below.
					tock.checkLicenseKey(newLicenseKey, null, null, 1000, 0, 1000, 0, 0L, initialUsername, 0);
				}
				
				// Any exception from here on, including a failed regeneration, is reported as an
				// invalid key, and the user may try another.
				EzLicenseFullInfo.regenLicenseKey("ak/tYEH1aUu=", VendorLicense.getConfig().getLicenseKey(), VendorLicense.getConfig().getQuotaBalance(), newLicenseKey);
				// Drops the cached configuration so the edition and fields read below reflect the
				// new key.
				VendorLicense.invalidate();
				
				// The UI is reshaped only when edition 2 (shown as Professional) changes to
				// another edition. Any other transition leaves it unchanged.
				if ((VendorLicense.getConfig().getEdition() != 2) && (oldEdition == 2)) {
					Mediator mediator = EZLicenseManager.getCurrentMediator();
					JComboBox combo = mediator.getLicenseModelChooser();
					// hide enforcement toggle and label
					mediator.getEnforceToggle().setVisible(false);
					mediator.getEnforceLabel().setVisible(false);
					// Indices 1 and 2 assume the chooser and tab pane still have their edition 2
					// layout.
					combo.removeItemAt(1);
					JTabbedPane tabPane = mediator.getLicenseParsTabbedPane();
					tabPane.removeTabAt(2);
					JFrame mainFrame = mediator.getMainFrame();
					mainFrame.setTitle("License Manager Console - EasyLicenser");
				}
				
				refreshDisplayData();
				return;
			} catch (Exception ex) {
				if (JOptionPane.showConfirmDialog(srcComp, "The key you entered appears to be invalid.\nWould you like to try again with another key?", "Invalid Vendor License Key", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return;
				}
			}
		}
	}

	/**
	 * Show the registration dialog to register the product with the vendor
	 *
	 * @param      e ActionEvent
	 */
	public void register(ActionEvent e) {
		if (!UninstAction.checkValidInstallation((JComponent) e.getSource()))
			return;
		JComponent srcComp = (JComponent) e.getSource();
		try {
			// make sure not already registered
			Date registerDate = VendorLicense.getConfig().getRegisterDate();

			if (registerDate != null) {
				JOptionPane.showMessageDialog(srcComp, "You have already registered your product", "Already Registered", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			Hyperlink hyperlink = (Hyperlink) srcComp.getClientProperty("dialogURI");
			JDialog scene = (JDialog) Resource.getCore(hyperlink.getURL());
			if (scene == null) {
				throw new Exception("VendorLicenseAction: register: dialog is null!");
			}
			// The dialog is modal, so setVisible(true) blocks until it closes. The register date
			// is then re-read to see whether registration happened.
			scene.setModal(true);
			scene.setVisible(true);
			if (VendorLicense.getConfig().getRegisterDate() != null) {
				if (registerButton != null) registerButton.setEnabled(false);
				if (mediator != null && mediator.getRegisterMenuItem() != null) mediator.getRegisterMenuItem().setEnabled(false);
			}
			scene.setVisible(false);
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError(srcComp, ex, null);
		}
	}
	
	/**
	 * Reclaim license units tied up in expired keys.
	 *
	 * @param      e ActionEvent
	 */
	public void reclaim(ActionEvent e) {
		EZLicenseKeyDB db = null;
		
		if (!UninstAction.checkValidInstallation((JComponent) e.getSource()))
			return;
		JComponent srcComp = (JComponent) e.getSource();
		db = new EZLicenseKeyDB();
		long totUnitsReclaimed = 0;
		long expiredKeyCount = 0;
		String msg = null;
		
		try {
			// check installation type
			if (VendorLicense.getConfig().getEval()) {
				JOptionPane.showMessageDialog(srcComp, "Reclaim functionality is available only with the\n" + "production edition of EasyLicenser", "Restricted Function",
				                              JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// The source component must carry both mediators as client properties. Without either,
			// reclaim fails before touching the database.
			FilterKeysMediator fkm = (FilterKeysMediator) srcComp.getClientProperty("kmediator");
			if (fkm == null) {
				throw new Exception("reclaim: kmediator is null!");
			}

			Mediator lmm = (Mediator) srcComp.getClientProperty("mediator");
			if (lmm == null) {
				throw new Exception("reclaim: mediator is null!");
			}

			
			JTable akt = lmm.getActiveKeysTable();
			JTable fkt = fkm.getActiveKeysTable();
			
			// gather expired license keys
			db.getDbm().setAutoCommit(false);
			// Auto-commit is off from here, so deletions become permanent only at the single
			// commit below. An outer exception rolls them back, and the finally block restores
			// auto-commit.
			Vector expiredKeys = db.getExpiredEZKeys(new Date());
			
			expiredKeyCount = expiredKeys.size();
			// With no expired keys nothing is written, and only a message is shown.
			if (expiredKeyCount != 0) {
				for (Enumeration e1 = expiredKeys.elements(); e1.hasMoreElements();) {
					EZLicenseKey dbEZkey = (EZLicenseKey) e1.nextElement();
					EzLicenseFullInfo ezkey = new EzLicenseFullInfo();
					
					try {
						String pval = Crypt.decode("dyAuYCM/bV==", "C/MxCuUtEOw8F5==", "fuwar");
						// A key that fails to check is skipped. It stays in the database and
						// tables and adds nothing to the total, but it is still counted in
						// expiredKeyCount.
						ezkey.checkLicenseKey(dbEZkey.getLicenseKey(), new EzLicCustomKeyHandler(), null, 0, 0, 0, 999999999, 999999999, pval, 0);
						
						// Units are summed across keys and added to the balance once. For example,
						// two keys consuming 5 and 3 units on a balance of 100 leave 108.
						totUnitsReclaimed += luConsumption(ezkey);
						db.deleteRow(dbEZkey.getId());

						// Both the main and the filtered active-keys tables are pruned so they
						// match the deleted rows.
						removeRowsFor(dbEZkey, akt);
						removeRowsFor(dbEZkey, fkt);
					} catch (Exception kex) {
						// skip keys that cannot be processed
					}
				}
				// adjust LU balance
				VendorLicense.getConfig().setQuotaBalance(VendorLicense.getConfig().getQuotaBalance() + totUnitsReclaimed);
				// The new balance is saved to the configuration before the database commit.
				VendorLicense.saveConfig();
				if (luBalanceField != null) luBalanceField.setText(String.valueOf(VendorLicense.getConfig().getQuotaBalance()));
				db.getDbm().commit();
				msg = "Number of license units reclaimed: " + String.valueOf(totUnitsReclaimed) + ".\n" + "Number of expired keys processed: " + String.valueOf(expiredKeyCount);
				
				JOptionPane.showMessageDialog(srcComp, msg, "Reclaim statistics", JOptionPane.INFORMATION_MESSAGE);
			} else {
				msg = "There were no expired keys to reclaim.";
				
				JOptionPane.showMessageDialog(srcComp, msg, "Reclaim statistics", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception ex0) {
			try {
				db.getDbm().rollback();
			} catch (Exception exx) {
			}
			EZLicenseManager.displaySystemError(srcComp, ex0, null);
		} finally {
			try {
				db.getDbm().setAutoCommit(true);
			} catch (Exception exx) {
			}
		}
	}
	
	/**
	 * Create and display the about window
	 *
	 * @param      e ActionEvent
	 */
	public void about(ActionEvent e) {
		try {
			EZLicenseManager.createSplashScreen(true).show();
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError((JComponent) e.getSource(), ex, null);
		}
	}
	
	/**
	 * Hide the window containing the event source
	 *
	 * @param      e ActionEvent
	 */
	public void close(ActionEvent e) {
		try {
			// If the source has no top-level ancestor, the resulting exception is shown as a
			// system error.
			Container scene = ((JComponent) e.getSource()).getTopLevelAncestor();
			scene.setVisible(false);
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError((JComponent) e.getSource(), ex, null);
		}
	}
	
	/**
	 * Get the vendor website URL field
	 *
	 */
	public JTextComponent getVendorUrlField() {
		return vendorUrlField;
	}
	
	/**
	 * Set the vendor website URL field
	 *
	 * @param       jlf JTextComponent
	 */
	public void setVendorUrlField(JTextComponent jlf) {
		vendorUrlField = jlf;
		try {
			// Each setter fills its component from the configuration as soon as it is wired. A
			// read failure is shown against that component, and the component keeps its old text.
			vendorUrlField.setText("http://www." + VendorLicense.getConfig().getVendorDomain());
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError(jlf, ex, null);
		}
	}
	
	/**
	 * Get the vendor email field
	 *
	 */
	public JTextComponent getVendorEmailField() {
		return vendorEmailField;
	}
	
	/**
	 * Set the vendor email field
	 *
	 * @param       jlf JTextComponent
	 */
	public void setVendorEmailField(JTextComponent jlf) {
		vendorEmailField = jlf;
		try {
			vendorEmailField.setText("support@" + VendorLicense.getConfig().getVendorDomain());
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError(jlf, ex, null);
		}
	}
	
	/**
	 * Get the vendor phone field
	 *
	 */
	public JTextComponent getVendorPhoneField() {
		return vendorPhoneField;
	}
	
	/**
	 * Set the vendor phone field
	 *
	 * @param       jlf JTextComponent
	 */
	public void setVendorPhoneField(JTextComponent jlf) {
		vendorPhoneField = jlf;
		try {
			vendorPhoneField.setText(VendorLicense.getConfig().getVendorPhone());
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError(jlf, ex, null);
		}
	}
	
	/**
	 * Get the customer username field
	 *
	 */
	public JTextComponent getUserField() {
		return userField;
	}
	
	/**
	 * Set the customer username field
	 *
	 * @param       jlf JTextComponent
	 */
	public void setUserField(JTextComponent jlf) {
		userField = jlf;
		try {
			userField.setText(VendorLicense.getConfig().getUserName());
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError(jlf, ex, null);
		}
	}
	
	/**
	 * Get the product registered label
	 *
	 */
	public JLabel getRegisteredLabel() {
		return registeredLabel;
	}
	
	/**
	 * Set the product registered label
	 *
	 * @param       jlf JLabel
	 */
	public void setRegisteredLabel(JLabel jlf) {
		String registeredString = null;
		registeredLabel = jlf;
		try {
			Date registerDate = VendorLicense.getConfig().getRegisterDate();
			registeredString = (registerDate == null) ? "Unregistered copy.  Please register now." : "Registered on " + (new SimpleDateFormat("yyyy-MM-dd")).format(registerDate);
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError(jlf, ex, null);
		}
		// If the configuration read failed, registeredString is still null and the label is
		// cleared.
		registeredLabel.setText(registeredString);
	}
	
	/**
	 * Get the copy expiration label
	 *
	 */
	public JLabel getCopyLabel() {
		return copyLabel;
	}
	
	/**
	 * Set the copy expiration label
	 *
	 * @param       jlf JLabel
	 */
	public void setCopyLabel(JLabel jlf) {
		String copyExpireString = "";
		VendorLicense.invalidate(); // force re-read of cached configuration
		copyLabel = jlf;
		try {
			if (VendorLicense.getConfig().getEval()) {
				Date expirationDate = VendorLicense.getConfig().getExpireDate();
				
				// the shared "eval" user expires 30 days after license acceptance
				if (VendorLicense.getConfig().getUserName().equals("eval") && (VendorLicense.getConfig().getExpireDate() != null)) {
					expirationDate = new Date();
					// 86400000L is one day in milliseconds, so this adds 2,592,000,000 ms (30
					// days). The L suffix keeps the product a long, because it exceeds the int
					// maximum of 2,147,483,647.
					expirationDate.setTime(VendorLicense.getConfig().getLicenseAcceptDate().getTime()+86400000L*30);
					// never go past the configured expiration date
					if(expirationDate.after(VendorLicense.getConfig().getExpireDate())) {
						expirationDate = VendorLicense.getConfig().getExpireDate();
					}
				}
				
				if (expirationDate != null)
					copyExpireString = "(expires " + (new SimpleDateFormat("yyyy-MM-dd")).format(expirationDate) + ")";
			}
			
			copyLabel.setText(VendorLicense.getConfig().getEval() ? "Evaluation Copy " + copyExpireString : "Production Copy");
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError(jlf, ex, null);
		}
	}
	
	/**
	 * Get the product edition label
	 *
	 */
	public JLabel getEditionLabel() {
		return editionLabel;
	}
	
	/**
	 * Set the product edition label
	 *
	 * @param       jlf JLabel
	 */
	public void setEditionLabel(JLabel jlf) {
		editionLabel = jlf;
		try {
			// Edition 2 is shown as Professional, and every other value, including 0, as Standard.
			editionLabel.setText(VendorLicense.getConfig().getEdition() == EzLicenseVendorInfo.EZLIC_EDITION_PRO ? "Professional Edition" : "Standard Edition");
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError(jlf, ex, null);
		}
	}
	
	/**
	 * Get the EasyLicenser version label
	 *
	 */
	public JLabel getEzlmVersionLabel() {
		return ezlmVersionLabel;
	}
	
	/**
	 * Set the EasyLicenser version label
	 *
	 * @param       jlf JLabel
	 */
	public void setEzlmVersionLabel(JLabel jlf) {
		ezlmVersionLabel = jlf;
		try {
			ezlmVersionLabel.setText("EasyLicenser Version 1.1.00");
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError(jlf, ex, null);
		}
	}

	/**
	 * Get the e-commerce field
	 *
	 */
	public JTextComponent getEcommerceField() {
		return ecommerceField;
	}
	
	/**
	 * Set the e-commerce field
	 *
	 * @param       jlf JTextComponent
	 */
	public void setEcommerceField(JTextComponent jlf) {
		ecommerceField = jlf;
		try {
			ecommerceField.setText(VendorLicense.getConfig().getECommerce() ? "Enabled" : "Disabled");
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError(jlf, ex, null);
		}
	}
	
	/**
	 * Get the vendor license key field
	 *
	 */
	public JTextComponent getKeyField() {
		return keyField;
	}
	
	/**
	 * Set the vendor license key field
	 *
	 * @param       jlf JTextComponent
	 */
	public void setKeyField(JTextComponent jlf) {
		keyField = jlf;
		try {
			keyField.setText(VendorLicense.getConfig().getLicenseKey());
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError(jlf, ex, null);
		}
	}
	
	/**
	 * Get the license unit to-date field
	 *
	 */
	public JTextComponent getLuToDateField() {
		return luToDateField;
	}
	
	/**
	 * Set the license unit to-date field
	 *
	 * @param       jlf JTextComponent
	 */
	public void setLuToDateField(JTextComponent jlf) {
		luToDateField = jlf;
		try {
			luToDateField.setText(String.valueOf(VendorLicense.getConfig().getQuotaToDate()));
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError(jlf, ex, null);
		}
	}

	/**
	 * Get the license unit last recharge field
	 *
	 */
	public JTextComponent getLuLastField() {
		return luLastField;
	}
	
	/**
	 * Set the license unit last recharge field
	 *
	 * @param       jlf JTextComponent
	 */
	public void setLuLastField(JTextComponent jlf) {
		luLastField = jlf;
		try {
			luLastField.setText(String.valueOf(VendorLicense.getConfig().getQuotaLast()));
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError(jlf, ex, null);
		}
	}
	
	/**
	 * Get the license unit current balance field
	 *
	 */
	public JTextComponent getLuBalanceField() {
		return luBalanceField;
	}
	
	/**
	 * Set the license unit current balance field
	 *
	 * @param       jlf JTextComponent
	 */
	public void setLuBalanceField(JTextComponent jlf) {
		luBalanceField = jlf;
		try {
			luBalanceField.setText(String.valueOf(VendorLicense.getConfig().getQuotaBalance()));
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError(jlf, ex, null);
		}
	}
	
	/**
	 *
	 * Refresh all data on the dialog
	 *
	 */
	public void refreshDisplayData() {
		// The about dialog is looked up only to serve as the parent for error messages.
		JDialog scene = (JDialog) Resource.getCore("xit/about.xit");

		// Every field and label must already have been wired through its setter. A null one
		// throws, the error is shown, and the remaining fields are not updated.
		try {
			vendorUrlField.setText("http://www." + VendorLicense.getConfig().getVendorDomain());
			vendorEmailField.setText("support@" + VendorLicense.getConfig().getVendorDomain());
			vendorPhoneField.setText(VendorLicense.getConfig().getVendorPhone());
			userField.setText(VendorLicense.getConfig().getUserName());

			Date registerDate = VendorLicense.getConfig().getRegisterDate();
			String registeredString = (registerDate == null) ? "Unregistered copy.  Please register now." : "Registered on " + (new SimpleDateFormat("yyyy-MM-dd")).format(registerDate);
			registeredLabel.setText(registeredString);
			// Shows the configured expire date directly, without the 30-day rule for the shared
			// eval user that setCopyLabel applies. An eval copy with no expire date throws here.
			copyLabel.setText(VendorLicense.getConfig().getEval() ? ("Evaluation Copy (expires " + (new SimpleDateFormat("yyyy-MM-dd")).format(VendorLicense.getConfig().getExpireDate()) + ")") : "Production Copy");
			editionLabel.setText(VendorLicense.getConfig().getEdition() == EzLicenseVendorInfo.EZLIC_EDITION_PRO ? "Professional Edition" : "Standard Edition");
			ecommerceField.setText(VendorLicense.getConfig().getECommerce() ? "Enabled" : "Disabled");
			keyField.setText(VendorLicense.getConfig().getLicenseKey());
			luToDateField.setText(String.valueOf(VendorLicense.getConfig().getQuotaToDate()));
			luLastField.setText(String.valueOf(VendorLicense.getConfig().getQuotaLast()));
			luBalanceField.setText(String.valueOf(VendorLicense.getConfig().getQuotaBalance()));
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError(scene, ex, null);
		}
	}
	
	/**
	 * Get the register button
	 *
	 */
	public JButton getRegisterButton() {
		return registerButton;
	}
	
	/**
	 * Set the register button
	 *
	 * @param       jb JButton
	 */
	public void setRegisterButton(JButton jb) {
		registerButton = jb;
		try {
			// This only ever disables the button. On an unregistered copy the button keeps
			// whatever state the caller gave it.
			if (VendorLicense.getConfig().getRegisterDate() != null)
				registerButton.setEnabled(false);
		} catch (Exception ex) {
			EZLicenseManager.displaySystemError(jb, ex, null);
		}
	}
	
	/**
	 * Pick up specific license unit consumption amount
	 *
	 */
	private long luConsumption(EzLicenseFullInfo ezkey) throws Exception {
		return ezkey.getLuConsumption(VendorLicense.getConfig().getVendorLuPolicy());
	}

	/**
	 * Remove the rows for the given key from the given table
	 */
	private void removeRowsFor(EZLicenseKey key, JTable table) {
		// The table's model must be an ActiveKeysTableModel.
		ActiveKeysTableModel akm = (ActiveKeysTableModel) table.getModel();
		int jtRowCount = table.getRowCount();

		// walk backwards so removals do not shift rows still to be checked
		for (int i=jtRowCount-1; i>=0; i--) {
			// Column 0 must hold the key id as a String. Any other type there throws
			// ClassCastException.
			if (((String) table.getValueAt(i, 0)).equals(key.getId())) {
				akm.removeRow(i);
			}
		}
	}
	
	private JTextComponent vendorUrlField = null;
	private JTextComponent vendorPhoneField = null;
	private JTextComponent vendorEmailField = null;
	private JTextComponent userField = null;
	private JTextComponent ecommerceField = null;
	private JTextComponent keyField = null;
	private JTextComponent luToDateField = null;
	private JTextComponent luLastField = null;
	private JTextComponent luBalanceField = null;
	
	private JButton registerButton = null;
	
	private JLabel registeredLabel = null;
	private JLabel editionLabel = null;
	private JLabel copyLabel = null;
	private JLabel ezlmVersionLabel = null;

	private Mediator mediator = null;
}
