package com.elletro.android.linkup.http;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager for the device's own web server. The device presents a self-signed certificate
 * and no certificate ships with the library, so the certificate it presents is accepted while it
 * is valid. The host name is checked by the verifier the caller sets on the connection.
 */
public class ElleTroTrustManager implements X509TrustManager
{
	/**
	 * Null until init succeeds; a failed init leaves the previous context in place.
	 */
	private static SSLContext sslContext;

	/**
	 * Creates the TLS context used for all https requests to the device.
	 * @return false if no context could be made
	 */
	public static boolean init()
	{
		try
		{
			// Failures here are GeneralSecurityException subclasses, so they all land in the catch
			// and give false.
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new ElleTroTrustManager() }, null);
			sslContext = context;
			return true;
		} catch (GeneralSecurityException e)
		{
			return false;
		}
	}

	public static SSLContext getSSLContext()
	{
		return sslContext;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		throw new CertificateException("Client certificates are not accepted");
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		// Refused before chain[0] is read, which would otherwise throw
		// ArrayIndexOutOfBoundsException.
		if (chain == null || chain.length == 0)
		{
			throw new CertificateException("No certificate from the device");
		}
		// Throws if the certificate is expired or not yet valid.
		chain[0].checkValidity();
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return new X509Certificate[0];
	}
}
