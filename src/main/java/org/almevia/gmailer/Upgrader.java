/*
 * Runs as a background thread that asks a fixed HTTPS server whether to upgrade. On a positive
 * answer it replaces the executable in the home bin directory with the response body. Any failure
 * goes to the exception notifier instead of propagating. A separate main fetches a stock quote
 * page and prints one value scraped from its HTML.
 */
package org.almevia.gmailer;

import java.io.File;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.lang.StringUtils;
import org.almevia.gmailer.util.TDFileUtils;

public class Upgrader extends Thread {

	private IGMailer _gmailer;

	public Upgrader(IGMailer gmailer) {
		_gmailer = gmailer;
	}
	
	private void upgrade() throws Exception {
		Protocol myhttps = new Protocol("https", new SSLProtocolSocketFactory(), 443);

		HttpClient httpclient = new HttpClient();
		httpclient.getHostConfiguration().setHost("update-server.example", 443, myhttps);

		GetMethod httpget = null;
		try
		{
			String url = "/gmailer/gmailerbannerservlet?op=upgrade&build=5";
			httpget = new GetMethod(url);
			System.out.println(url);
			httpclient.executeMethod(httpget);

			// The body is read before the status is checked, so it is downloaded even when no
			// upgrade follows.
			byte[] bytes = httpget.getResponseBody();
		
			// An upgrade happens only on HTTP 200 with an X-Should-Upgrade header equal to "true",
			// compared case-insensitively.
			if ( httpget.getStatusCode() == 200 && httpget.getResponseHeader("X-Should-Upgrade") != null &&
						httpget.getResponseHeader("X-Should-Upgrade").getValue().equalsIgnoreCase("true") ) {
				TDFileUtils.getInstance().bytesToFile(bytes, _gmailer.getHomeSlashBinDir() + "/gmailer.exe.new");
				// The order of steps matters: the current exe is moved to .old, the downloaded
				// .new takes its name, and only then is .old deleted.
				new File(_gmailer.getHomeSlashBinDir() + "/gmailer.exe").renameTo(new File(_gmailer.getHomeSlashBinDir() + "/gmailer.exe.old"));
				new File(_gmailer.getHomeSlashBinDir() + "/gmailer.exe.new").renameTo(new File(_gmailer.getHomeSlashBinDir() + "/gmailer.exe"));
				new File(_gmailer.getHomeSlashBinDir() + "/gmailer.exe.old").delete();
			}		
		}
		finally {
			httpget.releaseConnection();
		}
	}
	
	public void run() {
		try {
			// Exceptions are reported, not rethrown, so the thread ends quietly after a failure.
			upgrade();
		} catch (Exception e) {
			GMailerClientExceptionNotifier.sendException(_gmailer, e);
		}
	}

	private void getStock() throws Exception
	{
		HttpClient httpclient = new HttpClient();

		GetMethod httpget = new GetMethod("http://finance.yahoo.com/q?s=alvr");
		httpclient.executeMethod(httpget);
		
		// Prints the text between the fixed HTML markers, or null when either marker is not found.
		System.out.println(StringUtils.substringBetween(httpget.getResponseBodyAsString(), "Last Trade:</td><td class=\"yfnc_tabledata1\"><big><b>" , "</b>"));
	}

	public static void main(String[] args) throws Exception
	{
		// A null gateway is acceptable here because getStock never uses _gmailer.
		Upgrader upgrader = new Upgrader(null);
	    upgrader.getStock();
	}
}
