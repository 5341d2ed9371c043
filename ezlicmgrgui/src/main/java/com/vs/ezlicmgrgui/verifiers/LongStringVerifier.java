/*
 * Input verifier that rejects text longer than LONGSTRING_MAXLENGTH characters once trimmed,
 * showing an error and selecting the text; empty or null text passes.
 */
package com.vs.ezlicmgrgui.verifiers;

import com.vs.ezlicmgrgui.EZLicenseManager;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class LongStringVerifier extends InputVerifier
{
	public static final int LONGSTRING_MAXLENGTH = 1000;
public boolean verify(JComponent c)
{
	JTextComponent field = null;
	String enteredText = null;
	field = (JTextComponent)c;
	enteredText = field.getText();
	if (enteredText != null)
	{
		enteredText = enteredText.trim();
	}
	// Length is measured after trim, so 1000 characters with extra surrounding spaces still pass.
	if (enteredText != null && enteredText.length() > LONGSTRING_MAXLENGTH)
	{
		EZLicenseManager.displayDataEntryError(c, "Length of field cannot exceed " + LONGSTRING_MAXLENGTH + " characters");
		field.selectAll();
		return false;
	}
	return true;
}
}
