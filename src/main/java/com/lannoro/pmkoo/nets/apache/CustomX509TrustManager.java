/*
 * Builds the platform's X509 trust manager for a given truststore and forwards every check to it,
 * so its verdicts are the platform's.
 */
package com.lannoro.pmkoo.nets.apache;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager for CustomSSLSocketFactory: checks server chains against the given truststore (the
 * platform's trusted certificates when it is null).
 */
public class CustomX509TrustManager implements X509TrustManager {

	private X509TrustManager platform;

	public CustomX509TrustManager(KeyStore truststore) {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null truststore makes the factory use the system's default trusted certificates.
			factory.init(truststore);
			for (TrustManager tm : factory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					// If several X509 managers are returned, the last one is kept.
					platform = (X509TrustManager) tm;
				}
			}
		} catch (Exception e) {
			// Algorithm or keystore errors surface as an unchecked exception from the constructor.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platform.getAcceptedIssuers();
	}
}
