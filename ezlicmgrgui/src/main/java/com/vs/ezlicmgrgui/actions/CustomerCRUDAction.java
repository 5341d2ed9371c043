package com.vs.ezlicmgrgui.actions;

import com.enode.Resource;
import com.vs.ezlicdb.EZCustomer;
import com.vs.ezlicdb.EZCustomerDB;
import com.vs.ezlicmgrgui.CustImpExpImpl;
import com.vs.ezlicmgrgui.EZLicenseManager;
import com.vs.ezlicmgrgui.FilterCustomersMediator;
import com.vs.ezlicmgrgui.FilterKeysMediator;
import com.vs.ezlicmgrgui.UIImportExport;
import com.vs.ezlicmgrgui.models.CustomersTableModel;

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
	* Customer CRUD action command class.
	*/
public class CustomerCRUDAction extends AbstractAction	{

// OBJECT MEMBERS
/**
	*	Customer's company name field.
	*/
private JTextComponent companyNameField = null;
/**
	*	Customer creation date field.
	*/
private JTextComponent creationDateField = null;
/**
	*	Customer modification date field.
	*/
private JTextComponent modificationDateField = null;
/**
	*	Customer Address1 field.
	*/
private JTextComponent address1Field = null;
/**
	*	Customer Address2 field.
	*/
private JTextComponent address2Field = null;
/**
	*	Customer City field.
	*/
private JTextComponent cityField = null;
/**
	*	Customer State field.
	*/
private JTextComponent stateField = null;
/**
	*	Customer Zip field.
	*/
private JTextComponent zipField = null;
/**
	*	Customer Country field.
	*/
private JTextComponent countryField = null;
/**
	*	Customer phone number field.
	*/
private JTextComponent companyPhoneField = null;
/**
	*	Customer fax number field.
	*/
private JTextComponent companyFaxField = null;
/**
	*	Customer E-Mail address field.
	*/
private JTextComponent companyEmailField = null;
/**
	*	Customer Web Site URL field.
	*/
private JTextComponent webSiteField = null;
/**
	*	Customer custom field #1.
	*/
private JTextComponent companyCustom1Field = null;
/**
	*	Customer custom field #2.
	*/
private JTextComponent companyCustom2Field = null;
/**
	*	Customer custom field #3.
	*/
private JTextComponent companyCustom3Field = null;
/**
	*	Customer custom field #4.
	*/
private JTextComponent companyCustom4Field = null;
/**
	*	Customer contact's first name field.
	*/
private JTextComponent firstNameField = null;
/**
	*	Customer contact's last name field.
	*/
private JTextComponent lastNameField = null;
/**
	*	Customer contact's phone number field.
	*/
private JTextComponent contactPhoneField = null;
/**
	*	Customer contact's alternate phone number field.
	*/
private JTextComponent alternatePhoneField = null;
/**
	*	Customer contact's E-Mail address field.
	*/
private JTextComponent contactEmailField = null;
/**
	*	Customer contact's alternate E-Mail address field.
	*/
private JTextComponent alternateEmailField = null;
/**
	*	Customer contact's custom field #1.
	*/
private JTextComponent contactCustom1Field = null;
/**
	*	Customer contact's custom field #2.
	*/
private JTextComponent contactCustom2Field = null;
/**
	*	Customer contact's custom field #3.
	*/
private JTextComponent contactCustom3Field = null;
/**
	*	Customer contact's custom field #4.
	*/
private JTextComponent contactCustom4Field = null;
/**
	*	Assigned ISV representative's name field.
	*/
private JTextComponent isvStaffField = null;
/**
	*	ISV representative's title field.
	*/
private JTextComponent contactTitleField = null;
/**
	*	Customer notes field.
	*/
private JTextComponent notesField = null;

/**
	*	filter customers mediator.
	*/
private FilterCustomersMediator mediator = null;

// OBJECT METHODS
/**
	*	Command-action event handler.
	*/
public void actionPerformed (ActionEvent ae)	{
	// notify of error
	EZLicenseManager.displaySystemError ((JComponent) ae.getSource(),
																			 new Throwable(),
																			 "unimplemented customer " +
																			 "CRUD action");
	}

/**
	*	Create action handler.
	*/
public void create (ActionEvent ae)	{
	// verify if installation has been tampered with
	if (! UninstAction.checkValidInstallation ((JComponent) ae.getSource()))	{
		return;
	}
	// cast action event source
	JComponent js = null;
	try {
		// A source that is not a JComponent throws ClassCastException here, and the outer catch
		// reports it. In that case js is still null when it reaches displaySystemError.
		js = (JComponent) ae.getSource();
		// validate the user input
		if (! validateInput (js))	{
			// When validation fails, validateInput has already shown the message and moved focus,
			// so the handler simply returns.
			return;
			}
		// build customer from input fields
		EZCustomer customer = buildCustomer (true);
		// create the customer in the database
		try	{
			new EZCustomerDB().insertRow (customer, true);
			// Success is confirmed and the fields are reset only after insertRow returns.
			JOptionPane.showMessageDialog (js, "Added customer '" + customer.getCustomerName() + "'",
																		 "Message", JOptionPane.INFORMATION_MESSAGE);
			// Passing true also empties the company name field. On failure the fields are kept, so
			// the user can correct them and try again.
			clearFields (true);
		}
		catch (Exception e)	{
			JOptionPane.showMessageDialog (js, "Error adding customer '" + customer.getCustomerName() + "':\n" + e.getMessage(),
																		 "Message", JOptionPane.ERROR_MESSAGE);
		}
	}
	catch (Exception e)	{
		// This catch receives any non-JComponent source, plus date parse errors from
		// buildCustomer. Database errors are handled in the inner catch and never reach here.
		EZLicenseManager.displaySystemError (js, e, null);
		}
	}

/**
	*	Update action handler.
	*/
public void update (ActionEvent ae)	{
	// verify if installation has been tampered with
	if (! UninstAction.checkValidInstallation ((JComponent) ae.getSource()))	{
		return;
	}
	// cast action event source
	JComponent js = null;
	try {
		js = (JComponent) ae.getSource();
		// validate the user input
		if (! validateInput (js))	{
			return;
			}
		// build customer from input fields
		EZCustomer customer = buildCustomer (false);
		// update the customer in the database
		try	{
			// An update shows no confirmation, and the fields keep their values whether it
			// succeeds or fails.
			new EZCustomerDB().updateRow (customer);
		}
		catch (Exception e)	{
			JOptionPane.showMessageDialog (js, "Error updating customer '" + customer.getCustomerName() + "':\n" + e.getMessage(),
																		 "Message", JOptionPane.ERROR_MESSAGE);
		}
	}
	catch (Exception e)	{
		EZLicenseManager.displaySystemError (js, e, null);
		}
	}

/**
	*	Delete action handler.
	*/
public void delete (ActionEvent ae)	{
	// verify if installation has been tampered with
	if (! UninstAction.checkValidInstallation ((JComponent) ae.getSource()))	{
		return;
	}
	JComponent js = null;
	EZCustomerDB db = null;
	int processedRecordCount = 0,
			rowCount = 0;
	try	{
		js = (JComponent) ae.getSource();
		FilterCustomersMediator mediator = (FilterCustomersMediator) js.getClientProperty ("mediator");
		JTable table = mediator.getCustomersTable();
		CustomersTableModel model = (CustomersTableModel) table.getModel();
		// propagate deletions over all database tables
		db = new EZCustomerDB();
		// Auto-commit is off, so every deletion in the loop joins one transaction that is
		// committed once after the loop. The finally block below turns auto-commit back on,
		// because the connection from getDbm() is used again by later actions.
		db.getDbm().setAutoCommit (false);
		// determine total number of records in potential
		// table
		rowCount = table.getRowCount();
		int selectedRows = table.getSelectedRowCount();
		// The new record count subtracts every selected row but those whose deletion failed. This
		// matches the rows actually removed from the table. For example, 10 rows with 3 selected
		// and one failure shows 8.
		processedRecordCount = selectedRows;
		int row = -1;
		// selectedRows is counted once, before the loop. Each pass removes, or deselects after a
		// failure, the row that getSelectedRow() currently reports, and the remaining selection
		// moves on to the next selected row. The decrement sits in finally, so a failed deletion
		// still uses up one pass and the loop always ends after the original count.
		while (selectedRows > 0)	{
			row = table.getSelectedRow();
			// Column 0 of the customers table holds the customer name, which is the key passed to
			// deleteRow.
			String customer = (String) table.getValueAt (row, 0);
			try	{
				// attempt to delete customer, then remove its row from GUI
				db.deleteRow (customer);
				model.removeRow (row);
				}
			catch (Exception e)	{
				// report the failed deletion and continue; the customer's row stays, unselected
				JOptionPane.showMessageDialog (js, "Error deleting customer '" + customer + "':\n" +
																		 e.getMessage(), "Message",
																		 JOptionPane.WARNING_MESSAGE);
				table.removeRowSelectionInterval (row, row);
				processedRecordCount--;
				}
			finally	{
				selectedRows--;
			}
		}
		// commit all changes to database
		db.getDbm().commit();
		// update record count text field to reflect current number
		// of rows in table
		mediator.getRecordCountField().setText (String.valueOf (rowCount - processedRecordCount));
		// disable the fields action buttons
		mediator.disableActionButtons();
	}
	catch (Exception e)	{
		// attempt to rollback if some error occurred
		try	{
			// A rollback only happens for errors outside the per-row handler, such as a bad cast,
			// a failed commit or the mediator lookup. Per-row failures are reported in a warning,
			// and the loop carries on to the commit.
			if (db != null)	{
				db.getDbm().rollback();
				}
			}
		catch (Exception ee)	{
			}
		EZLicenseManager.displaySystemError (js, e, null);
	}
	finally	{
		// Auto-commit is restored on both the success path and the failure path. This line is
		// reached only if the db object was created.
		if (db != null)	{
			db.getDbm().setAutoCommit (true);
		}
	}
}

/**
	*	Details action handler.
	*/
public void details (ActionEvent ae)	{
	// verify if installation has been tampered with
	if (! UninstAction.checkValidInstallation ((JComponent) ae.getSource()))	{
		return;
	}
	// cast action event source
	JComponent js = null;
	// This handler reuses the action's own text fields. They are filled, the modal dialog is
	// shown, and then the fields are cleared.
	try {
		js = (JComponent) ae.getSource();
		FilterCustomersMediator mediator = (FilterCustomersMediator) js.getClientProperty ("mediator");
		if (mediator == null)	{
			throw new Exception ("Mediator is null!");
			}
		JTable table = mediator.getCustomersTable();
		CustomersTableModel model = (CustomersTableModel) table.getModel();
		// get selected customer name from table
		String customerName = (String) table.getValueAt (table.getSelectedRow(), 0);
		// retrieve customer from database
		EZCustomerDB db = new EZCustomerDB();
		EZCustomer customer = db.findRow (customerName);
		// The dialog comes from a resource lookup and may be null. A null dialog is turned into an
		// exception so it is reported like any other failure.
		JDialog dialog = (JDialog) Resource.getCore ("xit/customerDetails.xit");
		if (dialog == null)	{
			throw new Exception ("Failure in launching customer details dialog.");
		}
		// The fields are filled before setVisible, because setVisible on a modal dialog blocks
		// until the dialog is closed. Fields filled after that call would never be seen.
		populateFields (customer);
		dialog.setModal (true);
		dialog.setVisible (true);
		// This runs only after the modal dialog has been closed. It leaves the fields empty for
		// the next create or details call.
		clearFields (true);
	}
	catch (Exception e)	{
		EZLicenseManager.displaySystemError (js, e, null);
		}
	}

/**
	*	Find action handler.
	*/
public void find (ActionEvent ae)	{
	// verify if installation has been tampered with
	if (! UninstAction.checkValidInstallation ((JComponent) ae.getSource()))	{
		return;
	}
	// cast action event source
	JComponent js = null;
	try {
		js = (JComponent) ae.getSource();
		FilterCustomersMediator mediator = (FilterCustomersMediator) js.getClientProperty ("mediator");
		// The action buttons are disabled first, because clearing the table below also removes any
		// row selection they relied on.
		mediator.disableActionButtons();
		JTable table = mediator.getCustomersTable();
		if (table == null)	{
			throw new Exception ("customersTable is null!");
			}
		CustomersTableModel model = (CustomersTableModel) table.getModel();
		if (model == null)	{
			throw new Exception ("customerModel is null!");
			}
		// reset table view by reseting row count to zero
		model.setRowCount (0);
		// setup CustomerInfo-property matching criteria
		String customer = mediator.getCustomerField().getText().trim();
		// An empty date field means that side of the date range is left open and passed as null.
		// Any other text must parse as yyyy-MM-dd. A ParseException goes to displaySystemError,
		// and the table stays empty.
		String startDateText = mediator.getFromDateField().getText().trim();
		String endDateText = mediator.getToDateField().getText().trim();
		String notes = mediator.getNotesField().getText().trim();
		Vector customers = new Vector();
		Date startDate = null;
		Date endDate = null;
		if (startDateText != null && ! startDateText.equals (""))	{
			startDate = (new SimpleDateFormat ("yyyy-MM-dd")).parse (startDateText);
			}
		if (endDateText != null && ! endDateText.equals (""))	{
			endDate = (new SimpleDateFormat ("yyyy-MM-dd")).parse (endDateText);
			}
		customers = (new EZCustomerDB()).getMatchingEZCustomers (customer, startDate, endDate, notes);
		// fill table with data found
		long records = customers.size();
		Enumeration e = customers.elements();
		while (e.hasMoreElements())	{
			EZCustomer cust = (EZCustomer) e.nextElement();
			if (cust == null)	{
				// A null entry stops the fill part-way. The rows already added stay in the table,
				// and the record count field is not updated.
				throw new Exception ("cust is null!");
				}
			model.addData (cust);
			}
		// The count shown is the size of the result vector, not the row count of the model.
		mediator.getRecordCountField().setText (String.valueOf (records));
		// check if no records were found
		if (records == 0)	{
			JOptionPane.showMessageDialog (js, "No matching customer records were found!",
																		 "No Records Found", JOptionPane.INFORMATION_MESSAGE);
			}
	}
	catch (Exception e)	{
		EZLicenseManager.displaySystemError (js, e, null);
		}
	}

/**
	*	Export action handler.
	*/
public void export (ActionEvent ae)	{
	// verify if installation has been tampered with
	if (! UninstAction.checkValidInstallation ((JComponent) ae.getSource()))	{
		return;
	}
	// export the customer records to the selected file name
	UIImportExport.exportRecords (new Boolean (false), ae, new CustImpExpImpl(),
																"mediator", null);
}

/**
	*	Manage Keys action handler.
	*/
public void manageKeys (ActionEvent ae)	{
	// verify if installation has been tampered with
	if (! UninstAction.checkValidInstallation ((JComponent) ae.getSource()))	{
		// Every handler except clear and close starts with this installation check. A false result
		// ends the action before any field or database access.
		return;
	}
	// cast action event source
	JComponent js = null;
	try {
		js = (JComponent) ae.getSource();
		FilterCustomersMediator mediator = (FilterCustomersMediator) js.getClientProperty ("mediator");
		FilterKeysMediator fmediator = (FilterKeysMediator) js.getClientProperty ("fmediator");
		JTable table = mediator.getCustomersTable();
		CustomersTableModel model = (CustomersTableModel) table.getModel();
		// get selected customer name from table
		String customerName = (String) table.getValueAt (table.getSelectedRow(), 0);
		JDialog dialog = (JDialog) Resource.getCore ("xit/manageKeys.xit");
		if (dialog == null)	{
			throw new Exception ("Failure in launching manage-keys dialog.");
		}
		// set key mediator into 'recursive' mode
		fmediator.setRecursiveMode (true);
		// The selected customer name is wrapped in double quotes before it goes into the key
		// filter. For example, Acme Inc becomes "Acme Inc".
		fmediator.getCustomerField().setText ('"' + customerName + '"');
		fmediator.getCustomerField().selectAll();
		// doClick runs the key search synchronously, so the results are in place before the dialog
		// is shown.
		fmediator.getFindButton().doClick();
		dialog.setModal (true);
		dialog.setVisible (true);
		fmediator.clearFields();
	}
	catch (Exception e)	{
		EZLicenseManager.displaySystemError (js, e, null);
		}
	}

/**
	*	Clear action handler.
	*/
public void clear (ActionEvent ae)	{
	// clear the fields
	clearFields (false);
	}

/**
	*	Close action handler.
	*/
public void close (ActionEvent ae)	{
	// cast action event source
	JComponent js = null;
	try {
		// The dialog is hidden, not disposed, so the fields and the component can be shown again.
		// The fields are emptied first so the next opening starts blank.
		js = (JComponent) ae.getSource();
		// clear all fields contents
		clearFields (true);
		// close the dialog
		js.getTopLevelAncestor().setVisible (false);
	}
	catch (Exception e)	{
		EZLicenseManager.displaySystemError (js, e, null);
		}
	}

/**
	*	Build a customer object from GUI input fields.
	*
	*	@param	newRecord	Flag indicating a new customer record.
	*/
private EZCustomer buildCustomer (boolean newRecord) throws Exception	{
	EZCustomer customer = new EZCustomer();
	EZCustomer.EZContactInfo info = new EZCustomer.EZContactInfo();
	// customer
	if (newRecord)	{
		customer.setCreationDate (new Date());
		}
	else	{
		// An existing record keeps its creation date by parsing the creation date field in
		// yyyy-MM-dd form. This is the same format populateFields writes, so only the day survives
		// the round trip. If the field is empty or malformed, the ParseException reaches the
		// caller's outer catch.
		customer.setCreationDate ((new SimpleDateFormat ("yyyy-MM-dd")).parse (
																			getCreationDateField().getText().trim()));
		}
	// The modification date is set to now for both new and existing records.
	customer.setModificationDate (new Date());
	customer.setCustomerName (getCompanyNameField().getText().trim());
	customer.setAddress1 (getAddress1Field().getText().trim());
	customer.setAddress2 (getAddress2Field().getText().trim());
	customer.setCity (getCityField().getText().trim());
	customer.setState (getStateField().getText().trim());
	customer.setZip (getZipField().getText().trim());
	customer.setCountry (getCountryField().getText().trim());
	customer.setPhone (getCompanyPhoneField().getText().trim());
	customer.setFax (getCompanyFaxField().getText().trim());
	customer.setEMail (getCompanyEmailField().getText().trim());
	customer.setURL (getWebSiteField().getText().trim());
	customer.setCustom1 (getCompanyCustom1Field().getText().trim());
	customer.setCustom2 (getCompanyCustom2Field().getText().trim());
	customer.setCustom3 (getCompanyCustom3Field().getText().trim());
	customer.setCustom4 (getCompanyCustom4Field().getText().trim());
	customer.setIsvName (getIsvStaffField().getText().trim());
	customer.setIsvTitle (getContactTitleField().getText().trim());
	customer.setNotes (getNotesField().getText().trim());
	// contact-info
	info.setFirstName (getFirstNameField().getText().trim());
	info.setLastName (getLastNameField().getText().trim());
	info.setPhone (getContactPhoneField().getText().trim());
	info.setAltPhone (getAlternatePhoneField().getText().trim());
	info.setEMail (getContactEmailField().getText().trim());
	info.setAltEMail (getAlternateEmailField().getText().trim());
	info.setContact1 (getContactCustom1Field().getText().trim());
	info.setContact2 (getContactCustom2Field().getText().trim());
	info.setContact3 (getContactCustom3Field().getText().trim());
	info.setContact4 (getContactCustom4Field().getText().trim());
	customer.setContactInfo (info);
	return (customer);
	}

/**
	*	Clear fields contents.
	*
	*	@param clearAll	If true, clear all EZCustomer properties
	*/
private void clearFields (boolean clearAll)	{
	// With clearAll true the company name is emptied. Otherwise it is only selected, so typing
	// replaces it. This is what the clear button uses. The creation and modification date fields
	// are never cleared here.
	if (clearAll)	{
		getCompanyNameField().setText (null);
		}
	else	{
		getCompanyNameField().selectAll();
		}
	getAddress1Field().setText (null);
	getAddress2Field().setText (null);
	getCityField().setText (null);
	getStateField().setText (null);
	// Clearing the text with null leaves each field empty.
	getZipField().setText (null);
	getCountryField().setText (null);
	getCompanyPhoneField().setText (null);
	getCompanyFaxField().setText (null);
	getCompanyEmailField().setText (null);
	getWebSiteField().setText ("http://");
	getCompanyCustom1Field().setText (null);
	getCompanyCustom2Field().setText (null);
	getCompanyCustom3Field().setText (null);
	getCompanyCustom4Field().setText (null);
	getIsvStaffField().setText (null);
	getContactTitleField().setText (null);
	getNotesField().setText (null);
	getFirstNameField().setText (null);
	getLastNameField().setText (null);
	getContactPhoneField().setText (null);
	getAlternatePhoneField().setText (null);
	getContactEmailField().setText (null);
	getAlternateEmailField().setText (null);
	getContactCustom1Field().setText (null);
	getContactCustom2Field().setText (null);
	getContactCustom3Field().setText (null);
	getContactCustom4Field().setText (null);
	// set focus to first input field
	getCompanyNameField().requestFocus();
	}

/**
	*	Populate screen fields with customer object
	*	properties.
	*
	*	@param ecust		EZ Customer object from which to populate fields.
	*/
private void populateFields (EZCustomer ecust) throws Exception	{
	EZCustomer.EZContactInfo ezci = ecust.getContactInfo();
	// This method writes the fields directly rather than through the getters. The component fields
	// and the contact info must not be null when it is called.
	companyNameField.setText (ecust.getCustomerName());
	// A null date shows as an empty field. Otherwise it is formatted as yyyy-MM-dd, the format
	// buildCustomer parses back.
	creationDateField.setText ((ecust.getCreationDate() == null) ? null : (new SimpleDateFormat ("yyyy-MM-dd")).
													format (ecust.getCreationDate()));
	modificationDateField.setText ((ecust.getModificationDate() == null) ? null : (new SimpleDateFormat ("yyyy-MM-dd")).
													format (ecust.getModificationDate()));
	address1Field.setText (ecust.getAddress1());
	address2Field.setText (ecust.getAddress2());
	cityField.setText (ecust.getCity());
	stateField.setText (ecust.getState());
	zipField.setText (ecust.getZip());
	countryField.setText (ecust.getCountry());
	companyPhoneField.setText (ecust.getPhone());
	companyFaxField.setText (ecust.getFax());
	companyEmailField.setText (ecust.getEmail());
	webSiteField.setText (ecust.getURL());
	companyCustom1Field.setText (ecust.getCustom1());
	companyCustom2Field.setText (ecust.getCustom2());
	companyCustom3Field.setText (ecust.getCustom3());
	companyCustom4Field.setText (ecust.getCustom4());
	firstNameField.setText (ezci.getFirstName());
	lastNameField.setText (ezci.getLastName());
	contactPhoneField.setText (ezci.getPhone());
	alternatePhoneField.setText (ezci.getAltPhone());
	contactEmailField.setText (ezci.getEMail());
	alternateEmailField.setText (ezci.getAltEMail());
	contactCustom1Field.setText (ezci.getContact1());
	contactCustom2Field.setText (ezci.getContact2());
	contactCustom3Field.setText (ezci.getContact3());
	contactCustom4Field.setText (ezci.getContact4());
	isvStaffField.setText (ecust.getIsvName());
	contactTitleField.setText (ecust.getIsvTitle());
	notesField.setText (ecust.getNotes());
}

/**
	*	Validate GUI input fields.
	*
	*	@param js	Source component
	*/
private boolean validateInput (JComponent js)	{
	// validate company name
	if (getCompanyNameField().getText().trim().length() <= 0)	{
		// The checks run in a fixed order and stop at the first failure. Each failure shows one
		// message and moves focus to the offending field. Fax, Address2, custom fields, contact
		// title, notes, web site and alternate phone are never checked.
		JOptionPane.showMessageDialog (js, "Please provide a value for the Company Name",
																	 "Data Entry Error", JOptionPane.ERROR_MESSAGE);
		getCompanyNameField().requestFocus();
		return (false);
		}
	// validate Address1
	if (getAddress1Field().getText().trim().length() <= 0)	{
		JOptionPane.showMessageDialog (js, "Please provide a valid address",
																	 "Data Entry Error", JOptionPane.ERROR_MESSAGE);
		getAddress1Field().requestFocus();
		return (false);
		}
	// validate city
	if (getCityField().getText().trim().length() <= 0)	{
		JOptionPane.showMessageDialog (js, "Please provide a value for the City Name",
																	 "Data Entry Error", JOptionPane.ERROR_MESSAGE);
		getCityField().requestFocus();
		return (false);
		}
	// validate state
	if (getStateField().getText().trim().length() <= 0)	{
		JOptionPane.showMessageDialog (js, "Please provide a value for the State",
																	 "Data Entry Error", JOptionPane.ERROR_MESSAGE);
		getStateField().requestFocus();
		return (false);
		}
	// validate zip
	if (getZipField().getText().trim().length() <= 0)	{
		JOptionPane.showMessageDialog (js, "Please provide a value for the Zip Code",
																	 "Data Entry Error", JOptionPane.ERROR_MESSAGE);
		getZipField().requestFocus();
		return (false);
		}
	// validate country
	if (getCountryField().getText().trim().length() <= 0)	{
		JOptionPane.showMessageDialog (js, "Please provide a value for the Country",
																	 "Data Entry Error", JOptionPane.ERROR_MESSAGE);
		getCountryField().requestFocus();
		return (false);
		}
	// validate company phone number
	if (getCompanyPhoneField().getText().trim().length() <= 0)	{
		JOptionPane.showMessageDialog (js, "Please provide a value for the Company Phone Number",
																	 "Data Entry Error", JOptionPane.ERROR_MESSAGE);
		getCompanyPhoneField().requestFocus();
		return (false);
		}
	// validate company e-mail address
	if (getCompanyEmailField().getText().trim().length() <= 0)	{
		JOptionPane.showMessageDialog (js, "Please provide a value for the Company E-Mail Address",
																	 "Data Entry Error", JOptionPane.ERROR_MESSAGE);
		getCompanyEmailField().requestFocus();
		return (false);
		}
		else	{
			// The e-mail format is checked only after the field is known to be non-empty.
			if (! isValidEMail (companyEmailField.getText().trim()))	{
				JOptionPane.showMessageDialog (js, "Please provide a valid value for the Company E-Mail Address",
																			 "Data Entry Error", JOptionPane.ERROR_MESSAGE);
				getCompanyEmailField().requestFocus();
				return (false);
				}
			}
	// validate ISV staff field
	if (getIsvStaffField().getText().trim().length() <= 0)	{
		JOptionPane.showMessageDialog (js, "Please provide a value for the ISV Representative Name",
																	 "Data Entry Error", JOptionPane.ERROR_MESSAGE);
		getIsvStaffField().requestFocus();
		return (false);
		}
	// validate contact first name
	if (getFirstNameField().getText().trim().length() <= 0)	{
		JOptionPane.showMessageDialog (js, "Please provide a value for the First Name",
																	 "Data Entry Error", JOptionPane.ERROR_MESSAGE);
		getFirstNameField().requestFocus();
		return (false);
		}
	// validate contact last name
	if (getLastNameField().getText().trim().length() <= 0)	{
		JOptionPane.showMessageDialog (js, "Please provide a value for the Last Name",
																	 "Data Entry Error", JOptionPane.ERROR_MESSAGE);
		getLastNameField().requestFocus();
		return (false);
		}
	// validate contact phone number
	if (getContactPhoneField().getText().trim().length() <= 0)	{
		JOptionPane.showMessageDialog (js, "Please provide a value for the Primary Phone Number",
																	 "Data Entry Error", JOptionPane.ERROR_MESSAGE);
		getContactPhoneField().requestFocus();
		return (false);
		}
	// validate contact e-mail address
	if (getContactEmailField().getText().trim().length() <= 0)	{
		JOptionPane.showMessageDialog (js, "Please provide a value for the Contact E-Mail Address",
																	 "Data Entry Error", JOptionPane.ERROR_MESSAGE);
		getContactEmailField().requestFocus();
		return (false);
		}
		else	{
			if (! isValidEMail (getContactEmailField().getText().trim()))	{
				JOptionPane.showMessageDialog (js, "Please provide a valid value for the Contact E-Mail Address",
																			 "Data Entry Error", JOptionPane.ERROR_MESSAGE);
				getContactEmailField().requestFocus();
				return (false);
				}
			}
	// validate *optional* contact alternate e-mail address
	if (getAlternateEmailField().getText().trim().length() > 0)	{
		if (! isValidEMail (getAlternateEmailField().getText().trim()))	{
			JOptionPane.showMessageDialog (js, "Please provide a valid value for the Alternate E-Mail Address",
																		 "Data Entry Error", JOptionPane.ERROR_MESSAGE);
			getAlternateEmailField().requestFocus();
			return (false);
			}
		}
	return (true);
	}

/**
  *	Determine if an e-mail address is valid.
  *
  *	@param email		Mail address to be checked.
  *	@return					True if address is valid, false otherwise.
  */
public static boolean isValidEMail (String email)	{
	int atPos = email.indexOf ('@');
	int dotPos = email.lastIndexOf ('.');
	int lastPos = email.length() - 1;
	if (atPos == -1 || dotPos == -1 || atPos == 0)	{
		return (false);
		}
	// determine if more than one @ sign exists in
	// address
	if (email.lastIndexOf ('@') != atPos)	{
		return (false);
		}
	// determine if there are any spaces in address
	if (email.indexOf (' ') != -1)	{
		return (false);
		}
	// determine if there are any commas in address
	if (email.indexOf (',') != -1)	{
		return (false);
		}
	// check that the last dot lies after the @ sign
	if (dotPos < atPos)	{
		return (false);
		}
	// check if dot follows atPos immediately
	if (dotPos == (atPos + 1))	{
		return (false);
		}
	// check if dot is last character of address
	if (dotPos == lastPos)	{
		return (false);
		}
	return (true);
	}

/**
	*	Determine if a URL is valid.  Only the "http://"
	*	prefix is checked.
	*
	*	@param url Internet URL as string
	*	@return true if URL starts with "http://", false otherwise.
	*/
public static boolean isValidUrl (String url)	{
	return (url.startsWith ("http://"));
	}

/**
	*	Set GUI field corresponding to Company Name.
	*/
public void setCompanyNameField (JTextComponent jtc)	{
	this.companyNameField = jtc;
	}

/**
	*	Set GUI field corresponding to Customer Creation Date.
	*/
public void setCreationDateField (JTextComponent jtc)	{
	this.creationDateField = jtc;
	}

/**
	*	Set GUI field corresponding to Customer Modification Date.
	*/
public void setModificationDateField (JTextComponent jtc)	{
	this.modificationDateField = jtc;
	}

/**
	*	Set the owning mediator.
	*/
public void setMediator (FilterCustomersMediator fcm)	{
	this.mediator = fcm;
	}

/**
	*	Retrieve company name field.
	*/
public JTextComponent getCompanyNameField()	{
	return (this.companyNameField);
	}

/**
	*	Retrieve customer creation date field.
	*/
public JTextComponent getCreationDateField()	{
	return (this.creationDateField);
	}

/**
	*	Retrieve customer modification date field.
	*/
public JTextComponent getModificationDateField()	{
	return (this.modificationDateField);
	}

/**
	*	Retrieve owning mediator.
	*/
public FilterCustomersMediator getMediator()	{
	return (this.mediator);
	}

/**
	*	Set customer Address1 field.
	*/
public void setAddress1Field (JTextComponent jtc)	{
	this.address1Field = jtc;
	}

/**
	*	Retrieve customer Address1 field.
	*/
public JTextComponent getAddress1Field()	{
	return (this.address1Field);
	}

/**
	*	Set customer Address2 field.
	*/
public void setAddress2Field (JTextComponent jtc)	{
	this.address2Field = jtc;
	}

/**
	*	Retrieve customer Address2 field.
	*/
public JTextComponent getAddress2Field()	{
	return (this.address2Field);
	}

/**
	*	Set customer City field.
	*/
public void setCityField (JTextComponent jtc)	{
	this.cityField = jtc;
	}

/**
	*	Retrieve customer City field.
	*/
public JTextComponent getCityField()	{
	return (this.cityField);
	}

/**
	*	Set customer State field.
	*/
public void setStateField (JTextComponent jtc)	{
	this.stateField = jtc;
	}

/**
	*	Retrieve customer State field.
	*/
public JTextComponent getStateField()	{
	return (this.stateField);
	}

/**
	*	Set customer Zip field.
	*/
public void setZipField (JTextComponent jtc)	{
	this.zipField = jtc;
	}

/**
	*	Retrieve customer Zip field.
	*/
public JTextComponent getZipField()	{
	return (this.zipField);
	}

/**
	*	Set customer Country field.
	*/
public void setCountryField (JTextComponent jtc)	{
	this.countryField = jtc;
	}

/**
	*	Retrieve customer Country field.
	*/
public JTextComponent getCountryField()	{
	return (this.countryField);
	}

/**
	*	Set customer company phone number field.
	*/
public void setCompanyPhoneField (JTextComponent jtc)	{
	this.companyPhoneField = jtc;
	}

/**
	*	Retrieve customer company phone number field.
	*/
public JTextComponent getCompanyPhoneField()	{
	return (this.companyPhoneField);
	}

/**
	*	Set customer company fax number field.
	*/
public void setCompanyFaxField (JTextComponent jtc)	{
	this.companyFaxField = jtc;
	}

/**
	*	Retrieve customer company fax number field.
	*/
public JTextComponent getCompanyFaxField()	{
	return (this.companyFaxField);
	}

/**
	*	Set customer company e-mail address field.
	*/
public void setCompanyEmailField (JTextComponent jtc)	{
	this.companyEmailField = jtc;
	}

/**
	*	Retrieve customer company e-mail address field.
	*/
public JTextComponent getCompanyEmailField()	{
	return (this.companyEmailField);
	}

/**
	*	Set company's Web URL field.
	*/
public void setWebSiteField (JTextComponent jtc)	{
	this.webSiteField = jtc;
	}

/**
	*	Retrieve company's Web URL field.
	*/
public JTextComponent getWebSiteField()	{
	return (this.webSiteField);
	}

/**
	*	Set customer company custom #1 field.
	*/
public void setCompanyCustom1Field (JTextComponent jtc)	{
	this.companyCustom1Field = jtc;
	}

/**
	*	Retrieve customer company custom #1 field.
	*/
public JTextComponent getCompanyCustom1Field()	{
	return (this.companyCustom1Field);
	}

/**
	*	Set customer company custom #2 field.
	*/
public void setCompanyCustom2Field (JTextComponent jtc)	{
	this.companyCustom2Field = jtc;
	}

/**
	*	Retrieve customer company custom #2 field.
	*/
public JTextComponent getCompanyCustom2Field()	{
	return (this.companyCustom2Field);
	}

/**
	*	Set customer company custom #3 field.
	*/
public void setCompanyCustom3Field (JTextComponent jtc)	{
	this.companyCustom3Field = jtc;
	}

/**
	*	Retrieve customer company custom #3 field.
	*/
public JTextComponent getCompanyCustom3Field()	{
	return (this.companyCustom3Field);
	}

/**
	*	Set customer company custom #4 field.
	*/
public void setCompanyCustom4Field (JTextComponent jtc)	{
	this.companyCustom4Field = jtc;
	}

/**
	*	Retrieve customer company custom #4 field.
	*/
public JTextComponent getCompanyCustom4Field()	{
	return (this.companyCustom4Field);
	}

/**
	*	Set customer contact's first name field.
	*/
public void setFirstNameField (JTextComponent jtc)	{
	this.firstNameField = jtc;
	}

/**
	*	Retrieve customer contact's first name field.
	*/
public JTextComponent getFirstNameField()	{
	return (this.firstNameField);
	}

/**
	*	Set customer contact's last name field.
	*/
public void setLastNameField (JTextComponent jtc)	{
	this.lastNameField = jtc;
	}

/**
	*	Retrieve customer contact's last name field.
	*/
public JTextComponent getLastNameField()	{
	return (this.lastNameField);
	}

/**
	*	Set customer contact's phone number field.
	*/
public void setContactPhoneField (JTextComponent jtc)	{
	this.contactPhoneField = jtc;
	}

/**
	*	Retrieve customer contact's phone number field.
	*/
public JTextComponent getContactPhoneField()	{
	return (this.contactPhoneField);
	}

/**
	*	Set customer contact's alternate phone number field.
	*/
public void setAlternatePhoneField (JTextComponent jtc)	{
	this.alternatePhoneField = jtc;
	}

/**
	*	Retrieve customer contact's alternate phone number field.
	*/
public JTextComponent getAlternatePhoneField()	{
	return (this.alternatePhoneField);
	}

/**
	*	Set customer contact's e-mail address field.
	*/
public void setContactEmailField (JTextComponent jtc)	{
	this.contactEmailField = jtc;
	}

/**
	*	Retrieve customer contact's e-mail address field.
	*/
public JTextComponent getContactEmailField()	{
	return (this.contactEmailField);
	}

/**
	*	Set customer contact's alternate e-mail address field.
	*/
public void setAlternateEmailField (JTextComponent jtc)	{
	this.alternateEmailField = jtc;
	}

/**
	*	Retrieve customer contact's alternate e-mail address field.
	*/
public JTextComponent getAlternateEmailField()	{
	return (this.alternateEmailField);
	}

/**
	*	Set customer contact's custom #1 field.
	*/
public void setContactCustom1Field (JTextComponent jtc)	{
	this.contactCustom1Field = jtc;
	}

/**
	*	Retrieve customer contact's custom #1 field.
	*/
public JTextComponent getContactCustom1Field()	{
	return (this.contactCustom1Field);
	}

/**
	*	Set customer contact's custom #2 field.
	*/
public void setContactCustom2Field (JTextComponent jtc)	{
	this.contactCustom2Field = jtc;
	}

/**
	*	Retrieve customer contact's custom #2 field.
	*/
public JTextComponent getContactCustom2Field()	{
	return (this.contactCustom2Field);
	}

/**
	*	Set customer contact's custom #3 field.
	*/
public void setContactCustom3Field (JTextComponent jtc)	{
	this.contactCustom3Field = jtc;
	}

/**
	*	Retrieve customer contact's custom #3 field.
	*/
public JTextComponent getContactCustom3Field()	{
	return (this.contactCustom3Field);
	}

/**
	*	Set customer contact's custom #4 field.
	*/
public void setContactCustom4Field (JTextComponent jtc)	{
	this.contactCustom4Field = jtc;
	}

/**
	*	Retrieve customer contact's custom #4 field.
	*/
public JTextComponent getContactCustom4Field()	{
	return (this.contactCustom4Field);
	}

/**
	*	Set ISV representative's title field.
	*/
public void setContactTitleField (JTextComponent jtc)	{
	this.contactTitleField = jtc;
	}

/**
	*	Retrieve ISV representative's title field.
	*/
public JTextComponent getContactTitleField()	{
	return (this.contactTitleField);
	}

/**
	*	Set customer's assigned ISV staff field.
	*/
public void setIsvStaffField (JTextComponent jtc)	{
	this.isvStaffField = jtc;
	}

/**
	*	Retrieve customer's assigned ISV staff field.
	*/
public JTextComponent getIsvStaffField()	{
	return (this.isvStaffField);
	}

/**
	*	Set customer notes field.
	*/
public void setNotesField (JTextComponent jtc)	{
	this.notesField = jtc;
	}

/**
	*	Retrieve customer notes field.
	*/
public JTextComponent getNotesField()	{
	return (this.notesField);
	}

}  // end of class
// end of file
