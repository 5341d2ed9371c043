/*
 * Input verifier that accepts blank text or a phone number of up to 50 trimmed characters. The
 * number may hold digit runs, spaces, hyphens and at most one pair of parentheses, with '(' before
 * ')'. Anything else shows an error and selects the text.
 */
package com.vs.ezlicmgrgui.verifiers;

import com.vs.ezlicmgrgui.EZLicenseManager;

import java.util.StringTokenizer;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class PhoneVerifier extends InputVerifier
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
				// Validate allowable characters.
				StringTokenizer stok = new StringTokenizer(enteredText, "()- ", true);
				// Delimiters come back as tokens, so "(555) 123-4567" yields (, 555, ), space,
				// 123, -, 4567; a space token trims to the empty string.
				verified = true;
				boolean openParensTokenFound = false;
				boolean closeParensTokenFound = false;
				while (stok.hasMoreTokens() && verified)
				{
					String tok = stok.nextToken().trim();
					if (tok.equals("("))
					{
						if (!openParensTokenFound)
						{
							openParensTokenFound = true;
						}	
						else
						{
							verified = false;
						}	
					}
					else if (tok.equals(")"))
					{
						if (!openParensTokenFound || closeParensTokenFound)
						{
							verified = false;
						}	
						else
						{
							closeParensTokenFound = true;
						}
					}
					else if (tok.equals("-") || tok.equals(""))
					{
						// Separators are allowed.
					}
					else
					{
						// Every other token must parse as a long, so a letter or a dot, as in
						// "555.1234", fails.
						try
						{
							long number = Long.parseLong(tok);
							if (number < 0)
							{
								verified = false;
							}	
						}
						catch (Exception e)
						{
							verified = false;
						}
					}	
				}
				// An unclosed '(' can only be caught here, after all tokens are read, for example
				// "(555 1234".
				if (verified && openParensTokenFound && !closeParensTokenFound)
				{
					verified = false;
				}	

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
		EZLicenseManager.displaySystemError(c, e, null);
	}		
	
	if (!verified)
	{
		EZLicenseManager.displayDataEntryError(c, 
			"Phone number can consist only of digits, spaces, '-','(' and ')' " + 
			"and have a maximum length of 50 characters");
		field.selectAll();
	}
	return verified;
}
}
