package org.almevia.gmailer.util;

public class MyConfig
{
	/**
	 * True only when started with -Dbte.simulate=true: EMailSender then sends nothing.
	 */
	public static boolean isSimulate()
	{
		return Boolean.getBoolean("bte.simulate");
	}
}
