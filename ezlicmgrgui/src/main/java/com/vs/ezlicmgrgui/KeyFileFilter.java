/*
 * Accepts only non-directory files whose extension matches, case-insensitively, one of those given
 * to the constructor. It serves as a Swing file chooser filter.
 */
package com.vs.ezlicmgrgui;

import java.io.File;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

class KeyFileFilter extends FileFilter {

	private Hashtable extensions = null;

	private String description = null;

	public KeyFileFilter () {
		this.extensions = new Hashtable();
	}

	public KeyFileFilter (String[] extensions, String description) {

		this.extensions = new Hashtable();
		this.description = description;

		for (int i=0; i<extensions.length; i++) {
			// The Hashtable is used purely as a set; lowercased keys let "KEY" and "key" both
			// match.
			this.extensions.put(extensions[i].toLowerCase(), this);
		}
	}

	public boolean accept (File f) {

		boolean result = false;

		if ((f != null) && (f.isDirectory()==false)) {

			String path = f.getAbsolutePath();
			int dot = path.lastIndexOf(".");
			String ext = null;

			// Extension "csv" from "a.csv"; a path ending in "." yields none and is rejected.
			if ((dot > 0) && (dot < (path.length()-1))) {
				ext = path.substring (dot+1);
			}

			if (ext != null) {
				result = (this.extensions.get(ext.toLowerCase()) != null);
			}
		}

		return (result);
	}

	public String getDescription () {
		return (this.description);
	}
}
