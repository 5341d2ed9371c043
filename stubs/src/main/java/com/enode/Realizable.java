package com.enode;

/**
 * Stand-in for the UI framework's Realizable: an object the screen finishes once its
 * design-time parts are bound (see xalt.DefaultTableModel.setColumnModel).
 */
public interface Realizable {
	public void realize();
}
