package com.vs.ezlicmgrgui.models;

import com.enode.Realizable;
import com.enode.xalt.DefaultTableModel;
import com.vs.ezlicdb.EZLicenseKey;
import com.vs.ezlicmgrgui.EZLicenseManager;

/**
 * Read-only table of license keys. Each key from addData becomes one row with eight columns.
 */
public class ActiveKeysTableModel extends DefaultTableModel implements Realizable {
public void realize()
{
	// get the size of the Table TableHeader at design time
	// Takes the column count from the header built at design time, so rows added later line up
	// with those columns.
	setColumnCount(columnModel.getColumnCount());
}

/**
 * @return boolean
 * @param row int
 * @param column int
 */
public boolean isCellEditable(int row, int column) {
	// Every cell is display-only.
	return false;
}

public void addData(EZLicenseKey key)
{
	try
	{
		// Column order is id, creation date, published flag as text, product, customer, model
		// name, type name, key. If a getter throws, the error is shown and no row is added.
		addRow(new Object[] { key.getId(), key.getCreationDate(), String.valueOf(key.getPublished()), 
			key.getProduct(), key.getCustomer(), licenseModelName(key.getLicenseModel()),
			licenseTypeName(key.getLicenseModel(), key.getLicenseType()), key.getLicenseKey() });
	}
	catch (Exception e)
	{
		EZLicenseManager.displaySystemError(null, e, null);
	}
}
private static String licenseModelName(int licenseModel)
{
	String modelName = "unknown";
	switch (licenseModel)
	{
		case 1:
			modelName = "User";
			break;
			
		case 2:
			modelName = "Server";
			break;
	}
	return modelName;
}
/**
 * Type codes are read per model. For example, model 2 with type 3 gives "Cpu-MHZ", while model 1
 * with type 4, or any unlisted model, gives "unknown".
 */
private static String licenseTypeName(int licenseModel, int licenseType)
{
	String typeName = "unknown";
	switch (licenseModel)
	{
		case 1:
			switch (licenseType)
			{
				case 1:
					typeName = "user";
					break;
					
				case 2:
					typeName = "machine";
					break;
					
				case 3:
					typeName = "floating";
					break;
			}
			break;
			
		case 2:
			switch (licenseType)
			{
				case 1:
					typeName = "Concurrent-user";
					break;
					
				case 2:
					typeName = "Cpu-count";
					break;
				
				case 3:
					typeName = "Cpu-MHZ";
					break;
				
				case 4:
					typeName = "Named-user";
					break;
			}
			break;
	}
	return typeName;
}
}
