/*
 * Reformats stored dates for display without ever letting a ParseException out.
 */
package com.jallevo.educatednumbers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateHelper
{
	// "2026-12-12" becomes "12/12/2026"; a date in another form is returned as it is.
	public static String formatDate(String date)
	{
		try
		{
			// parse reads from the start of the text, so anything after the date is ignored.
			return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
		}
		catch (ParseException e)
		{
			return date;
		}
	}
}
