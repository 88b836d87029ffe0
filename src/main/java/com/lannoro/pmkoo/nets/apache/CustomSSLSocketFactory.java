/*
 * An Apache HttpClient SSLSocketFactory that builds its TLS sockets from its own SSLContext
 * instead of the parent's. One constructor sets up a TLS context with a CustomX509TrustManager
 * made from the given trust store; the other takes a context from the caller. Both socket methods
 * delegate to that context's socket factory.
 */
package com.lannoro.pmkoo.nets.apache;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CustomSSLSocketFactory extends SSLSocketFactory {

	SSLContext sslContext;

	public CustomSSLSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		sslContext = SSLContext.getInstance("TLS");

		TrustManager customTM = new CustomX509TrustManager(truststore);

		sslContext.init(null, new TrustManager[] { customTM }, null);
	}

	public CustomSSLSocketFactory(SSLContext context)
			throws KeyManagementException, NoSuchAlgorithmException,
			KeyStoreException, UnrecoverableKeyException {
		super((KeyStore) null);
		sslContext = SSLContext.getInstance("TLS");
		sslContext = context;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
		// The layered socket is checked against the inherited hostname verifier before it is
		// returned; verify throws an IOException on a mismatch, so the caller never gets that
		// socket.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
