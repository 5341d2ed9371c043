package com.enode.xalt;

import com.enode.Realizable;

import javax.swing.table.TableColumnModel;

/**
 * Stand-in for the UI framework's table model: a Swing DefaultTableModel that knows the column
 * model its table was designed with.
 */
public class DefaultTableModel extends javax.swing.table.DefaultTableModel {
	protected TableColumnModel columnModel;

	/**
	 * Binds the design-time columns, then realizes the model.
	 */
	public void setColumnModel(TableColumnModel columnModel) {
		this.columnModel = columnModel;
		if (this instanceof Realizable)
			((Realizable) this).realize();
	}
}
