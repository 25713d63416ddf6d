/*
 * Reports a Throwable to the service host. sendException starts a new thread whose run calls post.
 * post sends the stack trace as the form parameter "Exception" in an HTTPS POST to
 * IGMailer.SERVLET, with the account username and the file name being sent in the query string.
 * The caller returns at once; a failed report is only printed to standard error.
 */
package org.almevia.gmailer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;

public class GMailerClientExceptionNotifier extends Thread {

	private IGMailer _gmailer;
	private Throwable _t;

	public GMailerClientExceptionNotifier(IGMailer gmailer, Throwable t) {
		_gmailer = gmailer;
		_t = t;
	}


	private String post() throws Exception {
		Protocol myhttps = new Protocol("https", new SSLProtocolSocketFactory(), 443);

		HttpClient httpclient = new HttpClient();
		httpclient.getHostConfiguration().setHost(IGMailer.SERVER, 443, myhttps);

		PostMethod httppost = null;
		String bannerHTML = null;
		try {						
			// Both values come from the IGMailer passed in, so it must be non-null and hold an
			// account DTO, or post throws before any request is made.
			String url = IGMailer.SERVLET + "?build=5" + "&username=" + _gmailer.get_gmailerDTO().getUsername() + "&file=" + _gmailer.getFileNameToSend();
			

			httppost = new PostMethod(url);
			// The trace travels as a POST form parameter, not in the URL.
			httppost.addParameter(new NameValuePair("Exception", getStackTrace(_t)));

			InetAddress.getLocalHost();

			httpclient.executeMethod(httppost);
			bannerHTML = httppost.getResponseBodyAsString();


		} finally {

			// Shutdown connection if post method fails early
			if (httppost != null) {
				httppost.releaseConnection();
			}
		}

		return bannerHTML;
	}

	@Override
	public void run() {
		try {
			post();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendException(IGMailer gmailer, Throwable t) {
		GMailerClientExceptionNotifier exceptionNotifier = new GMailerClientExceptionNotifier(gmailer, t);
		exceptionNotifier.start();
	}

	public static void main(String[] args) throws Exception {
		GMailerClientExceptionNotifier amazoner = new GMailerClientExceptionNotifier(null, new Exception("hi"));
		amazoner.start();
	}

	/**
	 * Renders the full trace, including any "Caused by" chain, into a string through a PrintWriter
	 * over a StringWriter.
	 */
	private String getStackTrace(Throwable aThrowable) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}

}
