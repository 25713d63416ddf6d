/*
 * Runs a command line as a local process through a shared singleton and returns everything the
 * process wrote to standard output as a string.
 */
package org.almevia.gmailer.util;

import java.io.InputStream;
import java.util.logging.Logger;

public class ShellExecutor
{
	private static ShellExecutor _instance = new ShellExecutor();
	private static Logger _logger = Logger.getLogger(ShellExecutor.class.getCanonicalName());
	
	public static ShellExecutor getInstance()
	{
		return _instance;
	}
	
	//execLocal for local host execution
	public String execLocal(String command) throws Exception
	{
		// Each output byte is cast straight to a char, so byte 0xE4 becomes U+00E4 and multi-byte
		// encodings are not decoded.
		String ret = "";
		int lastExitStatus = -1;
		
		_logger.fine(command);
		
		InputStream in = null;
		try
		{
			Process child = Runtime.getRuntime().exec(command);
			in = child.getInputStream();
			int c;
			
			// Reading stops only when the child closes its standard output; standard error is not
			// read.
			while ((c = in.read()) != -1)
			{
				ret += (char) c;
			}
			
			// try and get the exit status form child process
			try
			{
				// exitValue throws IllegalThreadStateException while the process is still running,
				// which is caught and only logged.
				lastExitStatus = child.exitValue();	// non-zero->unsuccessfully terminated, 0->successfully terminated
			}
			catch (Exception e)
			{
				lastExitStatus = -1;
				_logger.severe("Could not get error code of process: " + e.getMessage());
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
		}

		return ret;
	}
}
