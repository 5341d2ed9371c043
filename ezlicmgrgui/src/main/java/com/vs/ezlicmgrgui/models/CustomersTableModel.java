/*
 * Read-only table model with one row per customer. realize sizes the columns from the design-time
 * header, addData appends a customer's fields in header order, and clear drops all rows but keeps
 * the columns.
 */
package com.vs.ezlicmgrgui.models;

import com.enode.Realizable;
import com.enode.xalt.DefaultTableModel;
import com.vs.ezlicdb.EZCustomer;

public class CustomersTableModel extends DefaultTableModel implements Realizable {
public void realize()
{
	// get the size of the Table TableHeader at design time
	setColumnCount(columnModel.getColumnCount());
}

public void addData(EZCustomer cust)
{
	try
	{
		// Newlines in the notes become spaces so the cell stays on one line; any exception is
		// printed and no row is added.
		addRow(new Object[] { cust.getCustomerName(), cust.getPhone(), cust.getCity(), 
			(cust.getContactInfo().getFirstName() + ' ' + cust.getContactInfo().getLastName()),
			cust.getContactInfo().getPhone(), cust.getNotes().replace('\n', ' ') });
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}
public void clear()
{
	setRowCount(0);
}
public boolean isCellEditable(int row, int column) {
	return false;
}
}
