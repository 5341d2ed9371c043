/*
 * Input verifier that rejects text longer than MEDIUMSTRING_MAXLENGTH characters once trimmed,
 * with an error message; shorter or empty text passes.
 */
package com.vs.ezlicmgrgui.verifiers;

import com.vs.ezlicmgrgui.EZLicenseManager;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class MediumStringVerifier extends InputVerifier
{
	public static final int MEDIUMSTRING_MAXLENGTH = 150;
public boolean verify(JComponent c)
{
	JTextComponent field = (JTextComponent)c;
	String enteredText = field.getText().trim();
	// The trimmed length is checked, so 151 characters fail while 150 with trailing spaces pass.
	if (enteredText != null && enteredText.length() > MEDIUMSTRING_MAXLENGTH)
	{
		EZLicenseManager.displayDataEntryError(c, "Length of field cannot exceed " + MEDIUMSTRING_MAXLENGTH + " characters");
		// On failure the text is selected for retyping, as the other verifiers do.
		field.selectAll();
		return false;
	}
	return true;
}
}
