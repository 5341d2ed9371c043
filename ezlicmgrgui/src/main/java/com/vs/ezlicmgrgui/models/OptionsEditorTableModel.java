package com.vs.ezlicmgrgui.models;

import com.enode.Realizable;
import com.enode.xalt.DefaultTableModel;
import com.vs.ezlicdb.EZProduct;
import com.vs.ezlicmgrgui.EZLicenseManager;

/**
 * Editable option rows, each holding an enabled flag, an option name and semicolon-separated
 * allowed values.
 */
public class OptionsEditorTableModel extends DefaultTableModel implements Realizable {
public void realize()
{
	// get the size of the Table TableHeader at design time
	setColumnCount(columnModel.getColumnCount());
	try
	{
		// Errors while seeding the default options are shown here rather than thrown.
		initOptions();
	}
	catch (Exception e)
	{
		EZLicenseManager.displaySystemError(null, e, null);
	}
}
public void clear() 
{ 
	// Unlike clearAll, this puts the two default options back.
	clearAll(); 
	initOptions(); 
}
public void clearAll() { 
	// get the size of the Table TableHeader at design time
	setColumnCount(columnModel.getColumnCount());
	setRowCount(0); 
}
public void addNewBlankRow()
{
	try
	{
		// The Boolean in the first column matches the enabled flag of filled rows.
		addRow(new Object[] { new Boolean(false), "", "" });
	}
	catch (Exception e)
	{
		EZLicenseManager.displaySystemError(null, e, null);
	}
}

public void addNewRow(EZProduct.OptionDataHolder opt)
{
	try
	{
		addRow(new Object[] { new Boolean(opt.getOptionEnabled()), opt.getOptionName(), opt.getOptionValue() });
	}
	catch (Exception e)
	{
		EZLicenseManager.displaySystemError(null, e, null);
	}
}

/**
 * Clears the table and adds two blank rows.
 */
private void resetRows() {
	setRowCount(0);
	addNewBlankRow();
	addNewBlankRow();
}
public void initOptions()
{
	// The writes below go to rows 0 and 1, so they depend on resetRows leaving exactly two rows.
	resetRows();
	try
	{
		// Configure base Options
		setValueAt(new Boolean(true), 0, 0);
		setValueAt("edition", 0, 1);
		setValueAt("standard;professional;enterprise", 0, 2);
		setValueAt(new Boolean(true), 1, 0);
		setValueAt("evaluation", 1, 1);
		setValueAt("false;true", 1, 2);
	}
	catch (Exception e)
	{
		EZLicenseManager.displaySystemError(null, e, null);
	}
}
}
