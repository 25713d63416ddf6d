/*
 * Fetches a page from a fixed servlet path on IGMailer.SERVER over HTTPS using Commons HttpClient
 * and returns the response body as a string. main writes that body to a local file.
 */
package org.almevia.gmailer;

import java.net.InetAddress;
import java.net.URLEncoder;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.almevia.gmailer.util.TDFileUtils;

public class GMailerClient extends Thread {

	private GMailer _gmailer;
	private String _searchFor;

	public GMailerClient(GMailer gmailer, String searchFor) {
		_gmailer = gmailer;
		_searchFor = searchFor;
	}


	private String search(String keywords) throws Exception {
		// Registers an https protocol backed by the SSL socket factory on port 443, for this
		// client's host configuration only.
		Protocol myhttps = new Protocol("https", new SSLProtocolSocketFactory(), 443);

		HttpClient httpclient = new HttpClient();
		httpclient.getHostConfiguration().setHost(IGMailer.SERVER, 443, myhttps);

		GetMethod httpget = null;
		String bannerHTML = null;
		try {
			keywords = URLEncoder.encode(keywords, "utf-8");
			InetAddress.getLocalHost();
			 
			String url = "/gmailer/gmailerbannerservlet?build=5";


			httpget = new GetMethod(url);
			
			httpclient.executeMethod(httpget);
			bannerHTML = httpget.getResponseBodyAsString();


		} finally {

			// Shutdown connection if get method fails early
			if (httpget != null) {
				httpget.releaseConnection();
			}
		}

		return bannerHTML;
	}

	@Override
	public void run() {
	}

	public static void main(String[] args) throws Exception {
		GMailerClient amazoner = new GMailerClient(null, null);
		TDFileUtils.getInstance().stringToFile(amazoner.search("radiohead djskja asjd.jpg"), "/temp/1.html");
	}

}
