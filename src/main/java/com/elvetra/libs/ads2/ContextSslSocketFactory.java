/*
 * Adapts the Apache HttpClient SSLSocketFactory so both of its socket-making paths use the
 * SSLContext passed in. The superclass is built without a keystore and is still used for its
 * hostname verifier. Layered sockets are checked with that verifier against the requested host
 * before they are returned.
 */
package com.elvetra.libs.ads2;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Makes the Apache SSLSocketFactory create its sockets from the supplied SSLContext. The
 * truststore argument is not used.
 */
public class ContextSslSocketFactory extends SSLSocketFactory {

	/**
	 * Replaced by the constructor argument before any socket is made.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public ContextSslSocketFactory(SSLContext sslContext, KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		// The superclass gets a null keystore, while the sockets themselves come from sslContext.
		super((KeyStore) null);
		this.sslContext = sslContext;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// Wraps the already connected socket in TLS for host and port; with autoClose true,
		// closing the TLS socket also closes the one underneath.
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
		// The verifier throws an IOException when the certificate does not match host, so the
		// socket is not returned in that case.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// An unconnected socket from the same context; the caller connects it later.
		return sslContext.getSocketFactory().createSocket();
	}
}
