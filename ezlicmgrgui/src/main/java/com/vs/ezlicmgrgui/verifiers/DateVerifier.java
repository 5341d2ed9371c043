package com.vs.ezlicmgrgui.verifiers;

import com.vs.ezlicmgrgui.EZLicenseManager;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Accepts an empty field or text that parses as yyyy-MM-dd.
 */
public class DateVerifier extends InputVerifier
{
	public boolean verify(JComponent c)
	{
		boolean verified = false;
		int tmp = 0;
		JTextComponent field = (JTextComponent)c;
		String enteredText = field.getText();
		if (enteredText != null)
		{
			enteredText = enteredText.trim();
		}
		if (enteredText == null || enteredText.length() == 0)
		{
			verified = true;
		}
		else
		{
			verified = isValidDate(enteredText);
		}	
		if (!verified)
		{
			// On failure the error is shown and the text is selected for retyping.
			EZLicenseManager.displayDataEntryError(c, 
				"Invalid date entry.  Valid format is 'YYYY-MM-DD', for example '2000-12-31'");
			field.selectAll();
		}
		return verified;
	}

	private boolean isValidDate(String strDate)
	{
		boolean isValid = false;
		
		try
		{
			// A new formatter is made on each call. It is strict, so a month 13 or a day 45 is no
			// date, and the whole text must be the date.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			df.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			isValid = df.parse(strDate, position) != null && position.getIndex() == strDate.length();
		}
		catch (Exception e)
		{
		}
		return isValid;
	}
}
