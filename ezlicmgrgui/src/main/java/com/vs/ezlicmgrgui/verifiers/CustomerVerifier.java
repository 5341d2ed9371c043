/*
 * Swing input verifier that accepts a blank field or a name that EZCustomerDB.findRow finds.
 * Otherwise it asks, using the field's "unrecognizedInputMessage" client property, whether to
 * create the customer. On yes it opens the create-customer dialog with the typed name copied into
 * the field held in "targetCustomerField".
 */
package com.vs.ezlicmgrgui.verifiers;

import com.enode.Resource;
import com.vs.ezlicdb.EZCustomerDB;
import com.vs.ezlicmgrgui.EZLicenseManager;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class CustomerVerifier extends InputVerifier
{
	public boolean verify(JComponent c)
	{
		boolean verified = false;
		JTextComponent field = null;
		String enteredText = null;
		
		try
		{
			field = (JTextComponent)c;
			enteredText = field.getText();
			if (enteredText != null)
			{
				enteredText = enteredText.trim();
			}
			// Blank input is allowed, so the field can be left empty.
			if (enteredText == null || enteredText.length() <= 0)
			{
				verified = true;
			}
			else
			{
				verified = ((new EZCustomerDB()).findRow(enteredText) != null);
			}	
		}
		catch (Exception e)
		{
			EZLicenseManager.displaySystemError(c, e, null);
		}		
		
		// The name is not looked up again after the create dialog closes, so this call still
		// returns false and focus stays in the field until verify runs again.
		if (!verified)
		{
			// Remove ourself from the field so we don't recurse.
			field.setInputVerifier(null);
			
			int result = JOptionPane.showConfirmDialog(field, field.getClientProperty("unrecognizedInputMessage"), "", JOptionPane.YES_NO_OPTION);
			field.selectAll();
			if (result == JOptionPane.YES_OPTION)
			{
				try
				{
					JDialog createCustomerDialog = (JDialog)Resource.getCore("xit/createCustomer.xit");
					if (createCustomerDialog != null)
					{
						JTextField targetField = (JTextField)c.getClientProperty("targetCustomerField");
						targetField.setText(enteredText);
						targetField.selectAll();
						// The dialog is modal only while shown, so this call waits for it to close
						// before the verifier is put back.
						createCustomerDialog.setModal(true);
						createCustomerDialog.setVisible(true);
						createCustomerDialog.setModal(false);
					}	
				}
				catch (Exception e)
				{
					EZLicenseManager.displaySystemError(c, e, null);
				}
			}
			// Restore ourself to the field.
			field.setInputVerifier(this);
		}
		return verified;
	}
}
