/*
 * Sends one HTTP GET to a banner servlet on its own thread, with the caller's query string plus a
 * fixed build number; the response is ignored and any failure is only printed.
 */
package org.almevia.gmailer.util;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class GMailerClient extends Thread
{
	private String _parameters;
	
	public GMailerClient(String parameters)
	{
		_parameters = parameters;
	}

	/**
	 * The retry handler allows zero retries, so a failed request is not repeated, and the finally
	 * block releases the connection whether the request succeeded or threw.
	 */
	@Override
	public void run()
	{
		GetMethod httpget = null;
		
		try
		{
			HttpClient httpclient = new HttpClient();
			
			// Create a HttpMethod retry handler (no retries, with requestSentRetryEnabled false)
			DefaultHttpMethodRetryHandler retryhandler = new DefaultHttpMethodRetryHandler(0, false);
	
			httpclient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, retryhandler);

			// _parameters is inserted as-is, so it must already be URL-encoded; the appended part
			// reads "&build=5".
			String url = "http://gmailer.example/gmailer/gmailerbannerservlet?" + _parameters + "&build=" + 5;
			httpget = new GetMethod(url);
			httpclient.executeMethod(httpget);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			/* --- do not leave "open end" pending connection --- */ 
			if (httpget != null)
			{
				httpget.releaseConnection();
			}
		}
	}
}
