/*
 * Produces TLS sockets from a default-configured SSL context and, after each one is created,
 * narrows its enabled protocols to the TLSv1.3 and TLSv1.2 entries it supports. Every createSocket
 * overload forwards to the delegate and passes the result through enableTls12, while the
 * cipher-suite queries go straight to the delegate unchanged.
 */
package app.net.tls;

import kotlin.text.StringsKt;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the default TLS socket factory and limits the enabled protocols
 * to TLSv1.3 and TLSv1.2 when the socket supports either of them.
 */
public final class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Built once in the constructor; all socket creation and cipher-suite lookups go through it.
     */
    public final SSLSocketFactory delegate;

    // Restrict the socket to TLSv1.3 / TLSv1.2 when one of them is supported
    public final Socket enableTls12(Socket socket) {

        // Sockets that are not SSLSocket instances come back untouched, with no protocol change.
        if (socket instanceof SSLSocket sslSocket) {
            // The supported protocol list is printed to standard output every time a socket passes
            // through here.
            String message = "isTLSServerEnabled(): supportedProtocols -> " + Arrays.toString(sslSocket.getSupportedProtocols());

            System.out.println(message);

            List<String> protocols = new ArrayList<>();

            for (String protocol : sslSocket.getSupportedProtocols()) {
                // Matching is a case-insensitive prefix test and keeps the socket's own order, so
                // supported {TLSv1, TLSv1.1, TLSv1.2, TLSv1.3} yields {TLSv1.2, TLSv1.3}.
                if (StringsKt.startsWith(protocol, "TLSv1.3", true) || StringsKt.startsWith(protocol, "TLSv1.2", true)) {
                    protocols.add(protocol);
                }
            }

            // If neither version is supported, the list stays empty and the socket keeps its
            // default enabled protocols rather than being given none.
            if (!protocols.isEmpty()) {
                sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
            }

        }

        return socket;
    }

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments make the context use the default key managers, trust managers and random
        // source.
        context.init(null, null, null);
        this.delegate = context.getSocketFactory();
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTls12(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
