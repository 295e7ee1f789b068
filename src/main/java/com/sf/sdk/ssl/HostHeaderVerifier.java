/*
 * Checks the server certificate against the connection's Host request header, or the URL's host
 * when no such header is set, using the platform's default hostname verifier.
 */
package com.sf.sdk.ssl;

import java.net.HttpURLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HostHeaderVerifier implements HostnameVerifier {

    private final HttpURLConnection connection;

    public HostHeaderVerifier(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // The hostname argument is not used.
        String hostHeader = connection.getRequestProperty("Host");

        if (hostHeader == null) {
            hostHeader = connection.getURL().getHost();
        }

        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostHeader, session);
    }
}
