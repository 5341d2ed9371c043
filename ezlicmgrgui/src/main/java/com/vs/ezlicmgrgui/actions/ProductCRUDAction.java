/*
 * Backs the product screens of a Swing license manager. Each public handler takes an ActionEvent
 * and first checks the installation with UninstAction.checkValidInstallation on the event source,
 * except close, which skips that check; it returns if the check fails, then reads or writes
 * products through EZProductDB. Create and update run validateInput, then buildProduct, which
 * reads the injected name, date and options-table components; details fills those same components
 * through populateDetails before showing a modal dialog. Delete, details, find and manageKeys get
 * their FilterProductsMediator from the source's "mediator" client property. The text fields and
 * options table must be set through the setters before any handler that touches them runs.
 */
package com.vs.ezlicmgrgui.actions;

import com.enode.Resource;
import com.vs.ezlicdb.EZProduct;
import com.vs.ezlicdb.EZProductDB;
import com.vs.ezlicmgrgui.EZLicenseManager;
import com.vs.ezlicmgrgui.FilterKeysMediator;
import com.vs.ezlicmgrgui.FilterProductsMediator;
import com.vs.ezlicmgrgui.ProdImpExpImpl;
import com.vs.ezlicmgrgui.UIImportExport;
import com.vs.ezlicmgrgui.models.OptionsEditorTableModel;
import com.vs.ezlicmgrgui.models.ProductsTableModel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/**
 * actionPerformed is empty, so firing this action directly does nothing; the work is done by the
 * named ActionEvent handlers below.
 */
public class ProductCRUDAction extends AbstractAction {
	/**
	 * The three text fields are shared by buildProduct, populateDetails, resetForm and
	 * validateInput, and stay null until their setters are called.
	 */
	private JTextComponent				productNameField			= null;
	private JTextComponent				creationDateField			= null;
	private JTextComponent				modificationDateField		= null;
	/**
	 * Every use casts this table's model to OptionsEditorTableModel; buildProduct reads column 0
	 * as a Boolean enabled flag, column 1 as the option name and column 2 as its value.
	 */
	private JTable						optionsTable				= null;
	/**
	 * Held only for getMediator; the handlers instead read a mediator from the event source's
	 * client property.
	 */
	private FilterProductsMediator		mediator					= null;

public ProductCRUDAction() {
	super();
}
	/**
	 * Method actionPerformed.
	 */
	public void actionPerformed(java.awt.event.ActionEvent ae) { }

	/**
	 * Method newOption.
	 * @param ae
	 */
	public void newOption(ActionEvent ae) {
		//	check for valid installation
		if (!UninstAction.checkValidInstallation((javax.swing.JComponent) ae.getSource())) {
			return;
		}
		// validateInput rejects any row whose name or value trims to empty, so a row added here
		// and left unfilled blocks create and update.
		OptionsEditorTableModel model = (OptionsEditorTableModel) getOptionsTable().getModel();
		model.addNewBlankRow();
	}
		
	/**
	 * Method deleteOptions.
	 * @param ae
	 */
    public void deleteOptions(ActionEvent ae) {
    	//	check for valid installation
        if ( !UninstAction.checkValidInstallation((JComponent)ae.getSource()) ) {
          return;        
        }

    	OptionsEditorTableModel model = (OptionsEditorTableModel) getOptionsTable().getModel();
    	// The selected count is taken once. Each pass removes whichever row getSelectedRow reports
    	// at that moment, so the loop relies on the selection following the removals to reach each
    	// selected row.
    	int nOptions = getOptionsTable().getSelectedRowCount();
    	try {
        while (nOptions > 0) {
          model.removeRow(getOptionsTable().getSelectedRow());
          nOptions --;
        }
    	}
    	catch (Exception e) {
      		// Any failure stops the loop, leaving the rows removed so far gone and the remaining
      		// rows in place.
      		EZLicenseManager.displaySystemError((javax.swing.JComponent) ae.getSource(), e, null);
    	}
    }
	

	/**
	 * Method create.
	 * @param ae
	 */
    public void create(ActionEvent ae) {
    	//	check for valid installation
        if ( !UninstAction.checkValidInstallation((JComponent)ae.getSource()) ) {
          return;        
        }
        
    	try {
    		//	if validation does not succeed, try again
    		if (!validateInput()) {
          // validateInput has already shown its own warning, so the handler returns silently and
          // leaves the form as it is.
          return;
    		}
    		//	OK, now populate an EZProduct from screen input 
    		EZProduct product = buildProduct(true);
        //	Now attempt to add product record
        Window owner = (Window)Resource.getCore("xit/manageProducts.xit");
        try {
          EZProductDB productDB = new EZProductDB();
          productDB.insertRow(product, true);
          JOptionPane.showMessageDialog((JComponent)ae.getSource(), "Added product '" + product.getProductName() + "'", "Message", JOptionPane.INFORMATION_MESSAGE);
          // After a successful insert the name is cleared and resetForm applies the lighter
          // options reset (clear rather than clearAll).
          resetForm(true, false);
        }
        catch (Exception e) {
          JOptionPane.showMessageDialog(owner, "Error adding product '" + product.getProductName() + "':\n" + e.getMessage(), "Message", JOptionPane.ERROR_MESSAGE);
        }
    	}
    	catch (Exception e) {
      		// Reached by failures before the insert, for example from buildProduct.
      		EZLicenseManager.displaySystemError((javax.swing.JComponent) ae.getSource(), e, null);
    	}
    }

	/**
	 * Method update.
	 * @param ae
	 */
    public void update(ActionEvent ae) {
    	//	check for valid installation
        if ( !UninstAction.checkValidInstallation((JComponent)ae.getSource()) ) {
          return;        
        }
        
    	try {
    		//	if validation does not succeed, try again
    		if (!validateInput()) {
          return;
    		}
    		//	OK, now populate an EZProduct from screen input 
    		EZProduct product = buildProduct(false);
        try {
          EZProductDB productDB = new EZProductDB();
          // A successful update shows no message and leaves the form unchanged.
          productDB.updateRow(product);
        }
        catch (Exception e) {
          JOptionPane.showMessageDialog((Window)Resource.getCore("xit/productDetails.xit"), "Error updating product '" + product.getProductName() + "':\n" + e.getMessage(), "Message", JOptionPane.ERROR_MESSAGE);
        }
    	}
    	catch (Exception e) {
      		EZLicenseManager.displaySystemError((javax.swing.JComponent) ae.getSource(), e, null);
    	}
    }

	/**
	 * Method delete.
	 * @param ae
	 */
    public void delete(ActionEvent ae)  {
    	//	check for valid installation
        if ( !UninstAction.checkValidInstallation((JComponent)ae.getSource()) ) {
          return;        
        }

    	EZProductDB productDB = null;
    	JComponent source = null;
    	try {
        	source = (JComponent) ae.getSource();
        	// A missing "mediator" property gives null here, and the NullPointerException on the
        	// next line is reported by the outer catch.
        	FilterProductsMediator mediator  = (FilterProductsMediator) source.getClientProperty("mediator");
        	JTable prodTable  = mediator.getProductsTable();
    		ProductsTableModel prodTableModel = (ProductsTableModel)prodTable.getModel();
        	// Autocommit is switched off just below so that all deletions in the loop commit
        	// together; the finally block switches it back whatever happens.
        	productDB = new EZProductDB();
        	//	set transaction on
        	productDB.getDbm().setAutoCommit(false);
    		// Both counts are taken before the loop so the record count can be derived afterwards.
    		// Example: 10 rows with 3 selected, one of which fails to delete, leaves
    		// initSelectedProds at 2 and shows 8.
    		int initProducts = prodTable.getRowCount();
    		int initSelectedProds = prodTable.getSelectedRowCount();
        	int nProducts = initSelectedProds;
        	while (nProducts > 0) {
          		int selRow = prodTable.getSelectedRow();
          		String productName = (String) prodTable.getValueAt(selRow, 0);
          		try {
            		// A failed delete only warns and leaves its row in the table, unselected and
            		// counted; the loop goes on, so the commit keeps the deletions that succeeded.
            		productDB.deleteRow(productName);
					prodTableModel.removeRow(selRow);
          		}
          		catch (Exception e) {
      	      		JOptionPane.showMessageDialog((Window)Resource.getCore("xit/manageProducts.xit"), "Error deleting product '" + productName + "':\n" + e.getMessage(), "Message", JOptionPane.WARNING_MESSAGE);
					prodTable.removeRowSelectionInterval(selRow, selRow);
					initSelectedProds--;
            	}
          		finally {
            		nProducts--;
          		}
        	}
        	//	commit transaction
        	productDB.getDbm().commit();
        	
        	//	now update the record count field
			mediator.getRecordCountField().setText(String.valueOf(initProducts - initSelectedProds));
			mediator.disableActionButtons();
    	}
    	catch (Exception e) {
    		// Only failures outside the per-row catch get here, such as a failed commit; productDB
    		// is still null if the failure came before it was built.
    		if (productDB != null) {
		  		try {
					productDB.getDbm().rollback();
		  		}
		  		catch (Exception ex) {}
    		}
      		EZLicenseManager.displaySystemError(source, e, null);
    	}
    	finally {
        	if (productDB != null) {
          		productDB.getDbm().setAutoCommit(true);
        	}
    	}
    }
	

	/**
	 * Method details.
	 * @param ae
	 */
    public void details(ActionEvent ae) {
    	//	check for valid installation
        if ( !UninstAction.checkValidInstallation((JComponent)ae.getSource()) ) {
          return;        
        }

    	JComponent source = null;
    	try {
        	source = (JComponent) ae.getSource();
        	FilterProductsMediator mediator  = (FilterProductsMediator) source.getClientProperty("mediator");
        	// Unlike delete and find, a missing mediator is turned into an explicit error instead
        	// of a later NullPointerException.
        	if (mediator == null) {
          		throw new Exception("Mediator is null!");
        	}
        	JTable prodTable  = mediator.getProductsTable();
    		ProductsTableModel prodTableModel = (ProductsTableModel)prodTable.getModel();
    		OptionsEditorTableModel optionsTableModel = (OptionsEditorTableModel)getOptionsTable().getModel();
        	// The options model is emptied before populateDetails appends the product's options,
        	// so rows from an earlier product do not carry over.
        	optionsTableModel.clearAll();
        	// Only the first selected row is shown; with no selection getSelectedRow returns -1.
        	int selRow = prodTable.getSelectedRow();
        	String productName = (String) prodTable.getValueAt(selRow, 0);
			EZProduct product = new EZProductDB().findRow(productName);
	        JDialog dialog = (JDialog) Resource.getCore("xit/productDetails.xit");
	        if (dialog == null) {
	          throw new Exception("Failure in launching product details dialog.");
	        }
	        populateDetails(product, optionsTableModel);
	        dialog.setModal(true);
	        // setVisible on a modal dialog blocks until it closes, so the resetForm call below
	        // runs only after the user leaves the details dialog.
	        dialog.setVisible(true);
	        resetForm(false, false);
    	}
    	catch (Exception e) {
      		EZLicenseManager.displaySystemError(source, e, null);
    	}
    }
	

	/**
	 * Method find.
	 * @param ae
	 */
    public void find(ActionEvent ae) {
    	//	check for valid installation
        if ( !UninstAction.checkValidInstallation((JComponent)ae.getSource()) ) {
          return;        
        }

    	JComponent source = null;
    	try {
        	source = (JComponent) ae.getSource();
        	FilterProductsMediator mediator  = (FilterProductsMediator) source.getClientProperty("mediator");
        	// Action buttons are disabled before the table is rebuilt, since the rebuild drops any
        	// selection they acted on.
        	mediator.disableActionButtons();
        	String productName = mediator.getProductField().getText().trim();

    		ProductsTableModel tableModel = (ProductsTableModel) mediator.getProductsTable().getModel();
    		// Emptying the model first makes each search replace the previous results instead of
    		// appending to them.
    		tableModel.setRowCount(0);

    		// Only the trimmed name is passed as a criterion; the other two criteria are null.
    		Vector products = new EZProductDB().getMatchingEZProducts(productName, null, null);
			long nEntries = products.size();
			Enumeration e = products.elements();
    		while (e.hasMoreElements()) {
    			EZProduct product = (EZProduct) e.nextElement();
				tableModel.addRow(new Object[] { product.getProductName() });
    		}
    		//	now update the record count field
			mediator.getRecordCountField().setText(String.valueOf(nEntries));
			// The count field is updated even when nothing matched, so it reads 0 alongside the
			// information dialog.
			if (nEntries == 0) {
      			JOptionPane.showMessageDialog(source, "No matching product records were found!", "No Records Found", JOptionPane.INFORMATION_MESSAGE);
			}
    	}
    	catch (Exception e) {
      		EZLicenseManager.displaySystemError(source, e, null);
    	}
    }

	/**
	 * Method export.
	 * @param ae
	 */
    public void export(ActionEvent ae) {
    	//	check for valid installation
        if ( !UninstAction.checkValidInstallation((JComponent)ae.getSource()) ) {
          return;        
        }
        // The export is delegated to UIImportExport with a product-specific ProdImpExpImpl and the
        // client-property key under which the mediator is stored.
        UIImportExport.exportRecords(new Boolean (false), ae, new ProdImpExpImpl(), "mediator", null);
    }
	
	/**
	 * Method manageKeys.
	 * @param ae
	 */
    public void manageKeys(ActionEvent ae) {
    	//	check for valid installation
        if ( !UninstAction.checkValidInstallation((JComponent)ae.getSource()) ) {
          return;        
        }

    	JComponent source = null;
    	try {
        	source = (JComponent) ae.getSource();
        	FilterProductsMediator mediator  = (FilterProductsMediator) source.getClientProperty("mediator");
        	// The keys dialog has its own FilterKeysMediator, stored on the same source under
        	// "fmediator".
        	FilterKeysMediator fkeysMediator = (FilterKeysMediator) source.getClientProperty("fmediator");
        	JTable prodTable  = mediator.getProductsTable();
    		ProductsTableModel prodTableModel = (ProductsTableModel)prodTable.getModel();
        	int selRow = prodTable.getSelectedRow();
        	String productName = (String) prodTable.getValueAt(selRow, 0);
	        JDialog dialog = (JDialog) Resource.getCore("xit/manageKeys.xit");
	        if (dialog == null) {
	          throw new Exception("Failure in launching manage-keys dialog.");
	        }
	        // The product name is written into the keys filter wrapped in double quotes. Clicking
	        // its find button then lists that product's keys before the dialog appears.
	        fkeysMediator.getProductField().setText("\"" + productName + "\"");
	        fkeysMediator.getProductField().selectAll();
	        fkeysMediator.getFindButton().doClick();                        
		    //	launch dialog
	        dialog.setModal(true);
	        // The modal call blocks, so clearFields runs only after the keys dialog closes.
	        dialog.setVisible(true);
	        //	when closed, reset fields in the mediator
	        fkeysMediator.clearFields();        
    	}
    	catch (Exception e) {
      		EZLicenseManager.displaySystemError(source, e, null);
    	}
    }


	/**
	 * Method clear.
	 * @param ae
	 */
    public void clear(ActionEvent ae) {
    	//	check for valid installation
        if ( !UninstAction.checkValidInstallation((JComponent)ae.getSource()) ) {
          return;        
        }

    	// The name stays in the field, selected for overtyping, and the options model gets the
    	// lighter clear.
    	resetForm(false, false);
    }
	

	/**
	 * Method close.
	 * @param ae
	 */
    public void close(ActionEvent ae) {
    	// close does no installation check, so the window can always be dismissed.
    	try {
    		resetForm(true, false);
       		// A source with no top-level ancestor gives null here, and the resulting exception
       		// goes to displaySystemError.
       		Component comp = ((javax.swing.JComponent) ae.getSource()).getTopLevelAncestor();
       		comp.setVisible(false);
    	}
    	catch (Exception e) {
      		EZLicenseManager.displaySystemError((javax.swing.JComponent) ae.getSource(), e, null);
    	}
    }


	/**
	 * Method buildProduct.
	 * @param bCreate
	 * @return EZProduct
	 */
	private EZProduct buildProduct(boolean bCreate) throws Exception {
    	//	OK, now populate an EZProduct from screen input 
		EZProduct product = new EZProduct();

		//	set product name
		product.setProductName(getProductNameField().getText().trim());
		
		// New products get the current time as creation date. On update the date shown in the form
		// is parsed back, so it survives the round trip at day precision.
		if (bCreate) { //	set creation date
    		product.setCreationDate(new Date());
		} 
		else {
      		product.setCreationDate((new SimpleDateFormat("yyyy-MM-dd")).parse(getCreationDateField().getText().trim()));
		}
		//	set modification date
    	product.setModificationDate(new Date());
		Vector optionDataHolders = new Vector();
		// The loop bound reads the field directly while the cells are read through
		// getOptionsTable(); both refer to the same table. A non-Boolean in column 0 or a null
		// name or value cell throws out of buildProduct.
		for (int i = 0; i < optionsTable.getRowCount(); i++) {
    		EZProduct.OptionDataHolder holder = new EZProduct.OptionDataHolder();
	      	holder.setOptionEnabled(((Boolean) getOptionsTable().getValueAt(i, 0)));
	      	holder.setOptionName(getOptionsTable().getValueAt(i, 1).toString());
	      	holder.setOptionValue(getOptionsTable().getValueAt(i, 2).toString());
	      	optionDataHolders.addElement(holder);
    	}
	    product.setOptionData(optionDataHolders);
	    return product;
	}
	 
	/**
	 * Method populateDetails.
	 * @param product
	 * @param model
	 */
	private void populateDetails(EZProduct product, OptionsEditorTableModel model) throws Exception {
		// The product returned by findRow is used without a null check, so a name with no record
		// fails here and is reported by the caller's catch.
		productNameField.setText(product.getProductName());

		// A null date is written as null, which leaves the field empty.
		creationDateField.setText(product.getCreationDate() == null? null: new SimpleDateFormat("yyyy-MM-dd").format(product.getCreationDate()));

		modificationDateField.setText(product.getModificationDate() == null? null: new SimpleDateFormat("yyyy-MM-dd").format(product.getModificationDate()));

		// Options are appended to the model's current rows; details clears the model first.
		Enumeration optionData = product.getOptionData().elements();
		while (optionData.hasMoreElements()) {
			EZProduct.OptionDataHolder option = (EZProduct.OptionDataHolder) optionData.nextElement();
			model.addNewRow(option);
		}
	}
 
	/**
	 * Method resetForm.
	 * @param bProdName - reset product name?
	 * @param bTable - reset options table?
	 */
	private void resetForm(boolean bProdName, boolean bTable) {
		// bProdName chooses between clearing the name and just selecting it. bTable chooses
		// clearAll over clear on the options model, and every caller passes false for it.
		OptionsEditorTableModel model = (OptionsEditorTableModel) getOptionsTable().getModel();
		
		//	reset product name?
		if (bProdName) {
			getProductNameField().setText(null);
		}
		else {
			getProductNameField().selectAll();
		}
		
		//	reset options table?
		if (bTable) {
			model.clearAll();
		}
		else {
			model.clear();
		}
		//	focus
		getProductNameField().requestFocus();
	}
	
	/**
	 * Method validateInput.
	 * @return boolean
	 */
	private boolean validateInput() {
		// The create dialog owns these warnings even when validateInput runs for update.
		Window owner = (Window)Resource.getCore("xit/createProduct.xit");
		//	validate product name
		if (getProductNameField().getText().trim().length() <= 0) {
      		JOptionPane.showMessageDialog(owner, "Product Name can not be blank", "Message", JOptionPane.WARNING_MESSAGE);
		    getProductNameField().requestFocus();
		    return false;
		}
		
		// Checking stops at the first bad row. Example: a row whose name is "  " trims to "" and
		// fails, whatever its value. A null cell would throw on toString instead and reach the
		// caller's catch.
		for (int i = 0; i < optionsTable.getRowCount(); i++) {
	  		String name = optionsTable.getValueAt(i, 1).toString().trim();
	  		String value = optionsTable.getValueAt(i, 2).toString().trim();
	  		if (name.equals("") || value.equals("")) {
				JOptionPane.showMessageDialog(owner, "Product option name or value can not be blank", "Message", JOptionPane.WARNING_MESSAGE);
		    	return false;
	  		}
		}
		return true;
	}
	
	/**
	 * Method setProductNameField.
	 * @param productNameField
	 */
	public void setProductNameField(JTextComponent productNameField) {
		this.productNameField = productNameField;
	}

	/**
	 * Method setCreationDateField.
	 * @param creationDateField
	 */
	public void setCreationDateField(JTextComponent creationDateField) {
		this.creationDateField = creationDateField;
	}

	/**
	 * Method setModificationDateField.
	 * @param modificationDateField
	 */
	public void setModificationDateField(JTextComponent modificationDateField) {
		this.modificationDateField = modificationDateField;
	}

	/**
	 * Method setMediator.
	 * @param mediator
	 */
	public void setMediator(FilterProductsMediator mediator) {
		this.mediator = mediator;
	}

	/**
	 * Method getProductNameField.
	 * @return JTextComponent
	 */
	public JTextComponent getProductNameField() {
		return productNameField;
	}

	/**
	 * Method getCreationDateField.
	 * @return JTextComponent
	 */
	public JTextComponent getCreationDateField() {
		return creationDateField;
	}

	/**
	 * Method getModificationDateField.
	 * @return JTextComponent
	 */
	public JTextComponent getModificationDateField() {
		return modificationDateField;
	}

	/**
	 * Method getMediator.
	 * @return FilterProductsMediator
	 */
	public FilterProductsMediator getMediator() {
		return mediator;
	}

	/**
	 * Method getOptionsTable.
	 * @return JTable
	 */
	public JTable getOptionsTable() {
		return optionsTable;
	}

	/**
	 * Method setOptionsTable.
	 * @param optionsTable
	 */
	public void setOptionsTable(JTable optionsTable) {
		// The table set here must have an OptionsEditorTableModel, since newOption, deleteOptions,
		// details and resetForm all cast its model to that type.
		this.optionsTable = optionsTable;
	}

}
