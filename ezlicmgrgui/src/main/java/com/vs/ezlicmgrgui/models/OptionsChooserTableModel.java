package com.vs.ezlicmgrgui.models;

import com.enode.Realizable;
import com.enode.xalt.DefaultTableModel;
import com.vs.ezlicdb.EZProduct;
import com.vs.ezlicdb.EZProductDB;
import com.vs.ezlicmgrgui.EZLicenseManager;

import java.util.Vector;

/**
 * The options to put in a key, one row each: a Boolean that chooses it, its name and its value.
 * The choice and the value can be edited.
 */
public class OptionsChooserTableModel extends DefaultTableModel implements Realizable {
public void realize()
{
	initColumnCount();
}
public void initColumnCount()
{
	// get the size of the Table TableHeader at design time
	setColumnCount(columnModel.getColumnCount());
}

/**
 * Loads the options of the product. Each row starts chosen as the product enables it, with the
 * first of the option's ';'-separated values.
 */
public void realize(String productName)
{
	setRowCount(0);
	try
	{
		EZProduct product = new EZProductDB().findRow(productName);
		if (product == null)
			return;
		Vector options = product.getOptionData();
		for (int i = 0; i < options.size(); i++)
		{
			EZProduct.OptionDataHolder opt = (EZProduct.OptionDataHolder) options.elementAt(i);
			String value = (opt.getOptionValue() == null) ? "" : opt.getOptionValue();
			if (value.indexOf(';') >= 0)
				value = value.substring(0, value.indexOf(';'));
			addRow(new Object[] { new Boolean(opt.getOptionEnabled()), opt.getOptionName(), value });
		}
	}
	catch (Exception e)
	{
		EZLicenseManager.displaySystemError(null, e, null);
	}
}
public boolean isCellEditable(int row, int column) {
	return column != 1;
}
public Class getColumnClass(int column) {
	// the choice shows and edits as a check box
	return (column == 0) ? Boolean.class : Object.class;
}
}
