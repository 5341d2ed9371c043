/*
 * Swing focus check for a name field. An entry over the limit gets a data-entry error message and
 * returns false, so the field keeps focus until it is shortened.
 */
package com.vs.ezlicmgrgui.verifiers;

import com.vs.ezlicmgrgui.EZLicenseManager;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Limits trimmed text to 50 characters. Text that fails is selected for editing.
 */
public class NameStringVerifier extends InputVerifier
{
	public static final int NAMESTRING_MAXLENGTH = 50;
public boolean verify(JComponent c)
{
	JTextComponent field = (JTextComponent)c;
	// Surrounding spaces are trimmed before counting, so 50 characters padded with spaces still
	// pass.
	String enteredText = field.getText().trim();
	if (enteredText != null && enteredText.length() > NAMESTRING_MAXLENGTH)
	{
		EZLicenseManager.displayDataEntryError(c, "Length of field cannot exceed " + NAMESTRING_MAXLENGTH + " characters");
		field.selectAll();
		return false;
	}
	return true;
}
}
