/*
 * Input verifier for a product name. Blank text or a name that EZProductDB.findRow finds passes;
 * otherwise it asks whether to create the product, and on yes opens the create-product dialog and
 * then looks the name up again. For a valid non-blank name, it calls realize with that name on the
 * OptionsChooserTableModel of the options table reached through the "mediator" client property.
 */
package com.vs.ezlicmgrgui.verifiers;

import com.enode.Resource;
import com.vs.ezlicdb.EZProductDB;
import com.vs.ezlicmgrgui.EZLicenseManager;
import com.vs.ezlicmgrgui.Mediator;
import com.vs.ezlicmgrgui.models.OptionsChooserTableModel;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class ProductVerifier extends InputVerifier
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
			if (enteredText == null || enteredText.length() <= 0)
			{
				verified = true;
			}
			else
			{	
				verified = ((new EZProductDB()).findRow(enteredText) != null);
			}	
		}
		catch (Exception e)
		{
			EZLicenseManager.displaySystemError(c, e, null);
		}		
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
					JDialog createProductDialog = (JDialog)Resource.getCore("xit/createProduct.xit");
					if (createProductDialog != null)
					{
						JTextField targetField = (JTextField)c.getClientProperty("targetProductField");
						targetField.setText(enteredText);
						targetField.selectAll();
						createProductDialog.setModal(true);
						createProductDialog.setVisible(true);
						createProductDialog.setModal(false);
						
						// After the create dialog is closed, check if the product was created
						// and re-set verified based on the result.
						targetField.setText(null);
						// Unlike the customer check, the result is recomputed here, so a product
						// created in the dialog lets focus leave; the target field is emptied
						// first.
						verified = ((new EZProductDB()).findRow(enteredText) != null);
						
					}	
				}
				catch (Exception e)
				{
					EZLicenseManager.displaySystemError(c, e, null);
				}
			}
			field.setInputVerifier(this);
		}
		// This runs for names accepted at once or after creation, but not for blank text, so the
		// options table only changes when a real product name is entered.
		if (verified && enteredText != null && enteredText.length() > 0)
		{
			Mediator mediator = (Mediator)c.getClientProperty("mediator");
			JTable table = mediator.getOptionsTable();
			OptionsChooserTableModel model = (OptionsChooserTableModel)table.getModel();
			model.realize(enteredText);
		}
		return verified;
	}
}
