package org.almevia.gmailer.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * Runs a command line with its output read away, so the process cannot block on a full pipe.
 */
public class Execer
{
	private static Logger _logger = Logger.getLogger(Execer.class.getCanonicalName());

	/**
	 * With wait set, returns null when the command ends with a non-zero exit code.
	 */
	public static Process exec(String command, boolean wait) throws IOException
	{
		_logger.fine("exec: " + command);
		Process process = Runtime.getRuntime().exec(command);
		drain(process.getInputStream());
		drain(process.getErrorStream());
		if (!wait)
		{
			return process;
		}
		try
		{
			int exitValue = process.waitFor();
			_logger.fine("exit value: " + exitValue);
			return exitValue == 0 ? process : null;
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while waiting for: " + command, e);
		}
	}

	private static void drain(final InputStream in)
	{
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				byte[] buf = new byte[4096];
				try
				{
					while (in.read(buf) != -1)
					{
					}
					in.close();
				}
				catch (IOException e)
				{
					_logger.finest(e.getMessage());
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}
}
