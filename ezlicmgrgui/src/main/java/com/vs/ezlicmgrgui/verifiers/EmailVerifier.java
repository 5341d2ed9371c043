package com.vs.ezlicmgrgui.verifiers;

import com.vs.ezlicmgrgui.EZLicenseManager;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class EmailVerifier extends InputVerifier
{
public boolean verify(JComponent c)
{
	boolean verified = false;
	JTextComponent field = null;
	String enteredText = null;
	try
	{
		field = (JTextComponent)c;
		enteredText = field.getText();
		if (enteredText != null)
		{
			enteredText = enteredText.trim();
		}
		if (enteredText != null && enteredText.length() > 0)
		{
			// Check length and characters.
			if (enteredText.length() <= 50)
			{
				int atIndex = enteredText.indexOf('@');
				int dotIndex = enteredText.lastIndexOf('.');
				int dotIndexMin = atIndex + 1;
				int dotIndexMax = enteredText.length() - 1;
				verified = atIndex != -1 && dotIndex != -1 &&					// Must have at least one '@' and one '.'
					atIndex != 0 &&												// '@' cannot be first char in line
					enteredText.lastIndexOf('@') == atIndex &&					// Only one '@' allowed.
					enteredText.indexOf(' ') == -1 && enteredText.indexOf(',') == -1 &&	// No spaces or commas in email address allowed.
					dotIndex >= atIndex && dotIndex != dotIndexMin && dotIndex != dotIndexMax;
																				// Can't put '.' right after the '@' or at the end of the line.
			}
			else
			{
				verified = false;
			}
		}
		else
		{
			verified = true;
		}	
	}
	catch (Exception e)
	{
		// An error here leaves verified false, so the entry is rejected.
		EZLicenseManager.displaySystemError(c, e, null);
	}		
	if (!verified)
	{
		EZLicenseManager.displayDataEntryError(c, 
			"Email address must have the syntax: xxx@xxx.yyy and have a maximum length of 50 characters");
		field.selectAll();
	}
	return verified;
}
}
