package com.enode.xalt;

import com.enode.Resource;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Stand-in for the UI framework's Hyperlink: names a screen; a control it listens to opens that
 * screen, modally when it is a dialog.
 */
public class Hyperlink implements ActionListener {
	private String url;

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public void actionPerformed(ActionEvent e) {
		Object screen = Resource.getCore(url);
		if (screen instanceof JDialog)
			((JDialog) screen).setModal(true);
		if (screen instanceof Window)
			((Window) screen).setVisible(true);
	}
}
