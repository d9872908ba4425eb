/*
 * Sets two process-wide defaults for HttpsURLConnection: a host name verifier whose verify always
 * returns true, and a TLS socket factory whose only trust manager is this class, whose checks
 * return without throwing. allowAllSSL must run before the connections it should affect are
 * created, because a connection takes the default factory and verifier when it is made.
 */
package com.welmevan.ubsService.common;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Lets https calls reach the e-voucher servers, whose certificates are self-signed: every later
 * HttpsURLConnection trusts any certificate and any host name.
 */
public class TrustManagerManipulator implements X509TrustManager {

	public static void allowAllSSL() {
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new TrustManagerManipulator() }, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	/**
	 * An X509TrustManager accepts a chain by returning normally; this one never throws.
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
