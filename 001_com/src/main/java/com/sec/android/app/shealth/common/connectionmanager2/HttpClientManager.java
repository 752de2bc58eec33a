/*
 * Builds one Apache HttpClient that sends every request with the given connect and read timeouts
 * and draws its connections from a pooling manager. Plain http goes through
 * PlainConnectionSocketFactory. https goes through the nested factory, which connects a plain
 * socket, wraps it in a default-TLS SSLSocket, turns on HTTPS host-name checking and finishes the
 * handshake before the pool uses the socket.
 */
package com.sec.android.app.shealth.common.connectionmanager2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * Owns the one HTTP client a ConnectionManager sends all its requests through. The https socket
 * factory is the platform's default TLS with host-name checking. HttpClient's own
 * SSLConnectionSocketFactory is not used: the Android framework carries older classes of its
 * package (org.apache.http.conn.ssl) that it cannot load against.
 */
class HttpClientManager {

    private final HttpClient httpClient;

    HttpClientManager(int connectTimeoutMs, int socketTimeoutMs) {
        // Both timeouts are in milliseconds and go into the default request config, so they apply
        // to every request that does not carry its own config.
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(connectTimeoutMs)
                .setSocketTimeout(socketTimeoutMs)
                .build();
        // The registry maps each URL scheme to its socket factory; a URL whose scheme is not
        // registered here cannot be connected.
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory())
                        .build());
        httpClient = HttpClients.custom()
                .setConnectionManager(connections)
                .setDefaultRequestConfig(config)
                .build();
    }

    HttpClient getHttpClient() {
        return httpClient;
    }

    private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

        @Override
        public Socket createSocket(HttpContext context) {
            // Left unconnected: connectSocket binds and connects it.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            // The pool may pass the socket from createSocket or null; either way one plain socket
            // is bound, if a local address is given, and connected within connectTimeout.
            Socket plain = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, connectTimeout);
            // The host name, not the resolved address, is passed on as the target, so the
            // host-name check below compares the certificate against the name the URL used.
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            // With autoClose true, closing the SSL socket also closes the plain socket under it.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            // A default SSLSocket checks the certificate chain but not the name in it; with
            // "HTTPS" the handshake fails when the certificate does not name the target.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            // The handshake runs here, so a certificate or host-name failure surfaces as an
            // IOException from connecting rather than at the first write.
            ssl.startHandshake();
            return ssl;
        }
    }
}
