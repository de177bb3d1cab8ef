/*
 * A single shared instance sets a TLS socket's enabled protocols and cipher suites from an OkHttp
 * ConnectionSpec. Each list keeps the spec's order but drops any name the socket does not support.
 */
package app.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.TlsVersion;

/**
 * Puts a ConnectionSpec's TLS versions and cipher suites on a socket, keeping only those the
 * socket supports; a fallback connection also offers TLS_FALLBACK_SCSV.
 */
final class ConnectionSpecApplier {
    static final ConnectionSpecApplier instance = new ConnectionSpecApplier();

    void apply(ConnectionSpec spec, SSLSocket socket, boolean isFallback) {
        List<TlsVersion> tlsVersions = spec.tlsVersions();
        // A null version list leaves the socket's protocols as they are; a list with no supported
        // versions enables none.
        if (tlsVersions != null) {
            List<String> enabled = new ArrayList<>();
            List<String> supported = Arrays.asList(socket.getSupportedProtocols());
            for (TlsVersion version : tlsVersions) {
                if (supported.contains(version.javaName())) {
                    enabled.add(version.javaName());
                }
            }
            socket.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        List<CipherSuite> cipherSuites = spec.cipherSuites();
        List<String> supportedSuites = Arrays.asList(socket.getSupportedCipherSuites());
        List<String> enabledSuites = new ArrayList<>();
        if (cipherSuites != null) {
            for (CipherSuite suite : cipherSuites) {
                if (supportedSuites.contains(suite.javaName())) {
                    enabledSuites.add(suite.javaName());
                }
            }
        } else {
            // A null suite list keeps the socket's current enabled suites, and the fallback suite
            // may still be added to them.
            enabledSuites.addAll(Arrays.asList(socket.getEnabledCipherSuites()));
        }
        // The fallback signal is added only if the socket supports it and it is not already
        // enabled, so it never appears twice.
        if (isFallback && supportedSuites.contains("TLS_FALLBACK_SCSV") && !enabledSuites.contains("TLS_FALLBACK_SCSV")) {
            enabledSuites.add("TLS_FALLBACK_SCSV");
        }
        socket.setEnabledCipherSuites(enabledSuites.toArray(new String[0]));
    }
}
