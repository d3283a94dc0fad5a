package com.lansator.queopAppSence.helper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Fábrica de sockets TLS para API 19 o menor: habilita TLSv1.1 y TLSv1.2 en cada socket, que esas
 * versiones traen apagados. Confía en los certificados del sistema.
 */
public class TLSSocketFactory extends SSLSocketFactory {

	private final SSLSocketFactory interna;
	private X509TrustManager trustManager;

	public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				trustManager = (X509TrustManager) tm;
				break;
			}
		}
		SSLContext contexto = SSLContext.getInstance("TLS");
		contexto.init(null, tmf.getTrustManagers(), null);
		interna = contexto.getSocketFactory();
	}

	/** El X509TrustManager del sistema, o null si no hay. */
	public X509TrustManager getTrustManager() {
		return trustManager;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return interna.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return interna.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException {
		return habilitarTLS(interna.createSocket());
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return habilitarTLS(interna.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return habilitarTLS(interna.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return habilitarTLS(interna.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return habilitarTLS(interna.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return habilitarTLS(interna.createSocket(address, port, localAddress, localPort));
	}

	private Socket habilitarTLS(Socket socket) {
		if (socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(new String[] { "TLSv1.1", "TLSv1.2" });
		}
		return socket;
	}
}
