package com.vs.ezlicmgrgui.models;

import com.enode.Realizable;
import com.enode.xalt.DefaultTableModel;

/**
 * Read-only product table: one row per product, holding its name.
 */
public class ProductsTableModel extends DefaultTableModel implements Realizable {
public void realize()
{
	// get the size of the Table TableHeader at design time
	setColumnCount(columnModel.getColumnCount());
}
public boolean isCellEditable(int row, int column) {
	return false;
}
}
