package org.almevia.gmailer.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.lang.StringUtils;

/**
 * String helpers with commons-lang StringUtils' meaning.
 */
public class TDStringUtils
{
	private static TDStringUtils _instance = new TDStringUtils();

	public static TDStringUtils getInstance()
	{
		return _instance;
	}

	public static String substringBefore(String str, String separator)
	{
		return StringUtils.substringBefore(str, separator);
	}

	public static String substringAfter(String str, String separator)
	{
		return StringUtils.substringAfter(str, separator);
	}

	public static boolean isEmpty(String str)
	{
		return StringUtils.isEmpty(str);
	}

	public String getStackTrace(Throwable t)
	{
		StringWriter result = new StringWriter();
		// printStackTrace writes into the StringWriter, so the trace is returned as text instead
		// of going to stderr.
		t.printStackTrace(new PrintWriter(result));
		return result.toString();
	}
}
