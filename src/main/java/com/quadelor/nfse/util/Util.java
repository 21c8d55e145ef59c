/*
 * Formats a Calendar as day/month/year and 24-hour time in the JVM's default time zone.
 */
package com.quadelor.nfse.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Util {

	public static String dateAsString(Calendar data)
	{
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(data.getTime());
	}
}
