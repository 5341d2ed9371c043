package com.vs.ezlicmgrgui.verifiers;

import com.vs.ezlicmgrgui.EZLicenseManager;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Optional URL field. Empty passes; otherwise the trimmed text must be at most 50 characters.
 */
public class UrlVerifier extends InputVerifier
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
			// Check length and prefix.
			if (enteredText.length() <= 50)
			{
				verified = enteredText.startsWith("http://");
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
			"Web site URL must start with 'http://' and have a maximum length of 50 characters");
		field.selectAll();
	}
	return verified;
}
}
