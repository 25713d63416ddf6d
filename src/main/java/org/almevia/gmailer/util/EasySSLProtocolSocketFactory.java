package org.almevia.gmailer.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * HTTPS sockets that also accept a self-signed server certificate; any longer chain is checked
 * by the JDK's trust store.
 */
public class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory
{
	private SSLContext _sslContext;

	private static class EasyX509TrustManager implements X509TrustManager
	{
		private X509TrustManager _standardTrustManager;

		EasyX509TrustManager() throws Exception
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			_standardTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			_standardTrustManager.checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			if (chain != null && chain.length == 1)
			{
				chain[0].checkValidity();
			}
			else
			{
				_standardTrustManager.checkServerTrusted(chain, authType);
			}
		}

		public X509Certificate[] getAcceptedIssuers()
		{
			return _standardTrustManager.getAcceptedIssuers();
		}
	}

	private synchronized SSLContext getSSLContext() throws IOException
	{
		if (_sslContext == null)
		{
			try
			{
				_sslContext = SSLContext.getInstance("TLS");
				_sslContext.init(null, new TrustManager[] { new EasyX509TrustManager() }, null);
			}
			catch (Exception e)
			{
				throw new IOException(e.getMessage(), e);
			}
		}
		return _sslContext;
	}

	public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException
	{
		return getSSLContext().getSocketFactory().createSocket(host, port, clientHost, clientPort);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException
	{
		int timeout = params == null ? 0 : params.getConnectionTimeout();
		if (timeout == 0)
		{
			return createSocket(host, port, localAddress, localPort);
		}
		Socket socket = getSSLContext().getSocketFactory().createSocket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	public Socket createSocket(String host, int port) throws IOException
	{
		return getSSLContext().getSocketFactory().createSocket(host, port);
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
	{
		return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
