package com.vs.ezlicmgrgui.actions;

import com.enode.Resource;
import com.enode.xalt.Hyperlink;
import com.enode.xalt.ModalDialog;
import com.vs.ezlicmgrgui.EZLicenseManager;
import com.vs.ezlicmgrgui.Mediator;
import com.vs.ezlicmgrgui.models.OptionsChooserTableModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * 'Choose' action to display a modal choose dialog and choose one product.
 */
public class ProductChooseAction extends AbstractAction {
	private Mediator	mediator	= null;

	public ProductChooseAction() {
		super();
	}

	/**
	 * Method setMediator.
	 * @param mediator - Mediator
	 */
	public void setMediator(Mediator mediator) {
		this.mediator = mediator;
	}

	/**
	 * Method getMediator.
	 * @return Mediator
	 */
	public Mediator getMediator() {
		return mediator;
	}

	/**
	 * Opens the choose dialog linked to the source and, on OK with exactly one row selected, hands
	 * that product to the mediator.
	 */
	public void actionPerformed(ActionEvent ae) {
		//	check for valid installation
		if (!UninstAction.checkValidInstallation((javax.swing.JComponent) ae.getSource()))
			return;

		JComponent source = null;
		try {
			source = (javax.swing.JComponent) ae.getSource();
			// set the choose dialog to this source
			JOptionPane chooseDialog = (JOptionPane) Resource.getCore(((Hyperlink) source.getClientProperty("dialogURI")).getURL());
			if (((ModalDialog) chooseDialog).getResponse(source) == JOptionPane.OK_OPTION) {
				JTable chooseTable = (JTable) ((JComponent) chooseDialog.getValue()).getClientProperty("table");
				// A multiple selection warns and leaves the mediator unchanged.
				if (chooseTable.getSelectedRowCount() > 1) { //	allow at most one selection
					JOptionPane.showMessageDialog(chooseDialog, "Please select only one entry from the list of choices", "Selection Error", javax.swing.JOptionPane.WARNING_MESSAGE);
					return;
				}
				int row = chooseTable.getSelectedRow();
				// With no row selected this is -1 and nothing changes.
				if (row >= 0) {
					String product = (String) chooseTable.getValueAt(row, 0);
					if (mediator != null) {
						mediator.setProduct(product);
						//	realize options normally governed by selected item into the options table
						OptionsChooserTableModel tbModel = (OptionsChooserTableModel) mediator.getOptionsTable().getModel();
						tbModel.realize(product);
					}
				}
			}
		}
		catch (Exception e) {
			EZLicenseManager.displaySystemError(source, e, null);
		}
	}
}
