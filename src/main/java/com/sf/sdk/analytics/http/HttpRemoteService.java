/*
 * Sends analytics parameters as a form-encoded POST and returns the response body as a string.
 * Both post overloads enter doPost. doPost picks the endpoint from the config, sets SDK, device
 * and caller headers, writes the body and reads the reply. A reply other than 200, or any
 * exception, is reported as an sdk_report_data_failed analytics event and then thrown to the
 * caller. doPost calls itself at most once more: through the DNS cache after an unknown host, or
 * plainly after a socket timeout.
 */
package com.sf.sdk.analytics.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.sf.sdk.analytics.AnalyticsConfig;
import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.app.ApplicationHolder;
import com.sf.sdk.body.FormRequestBody;
import com.sf.sdk.body.RequestBody;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.dns.DnsCache;
import com.sf.sdk.io.UrlUtils;
import com.sf.sdk.login2.SdkUtils;
import com.sf.sdk.session.NetworkMonitor;
import com.sf.sdk.ssl.HostHeaderVerifier;
import com.sf.sdk.ssl.SslSocketFactory;
import com.sf.sdk.util.DeviceIdentity;
import com.sf.sdk.util.LocaleUtils;
import com.sf.sdk.util.TimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRemoteService implements RemoteService {

    /**
     * Reads ApplicationHolder's application, which is only set in ApplicationHolder.onCreate, so a
     * service built before that passes null to LocaleUtils.
     */
    private final String acceptLanguage;
    private final String lineSeparator;
    /**
     * Formats the zone offset with at most two decimals and no trailing zeros, using the default
     * locale's separator; e.g. 8.0 gives "8" and 5.5 gives "5.5".
     */
    private final DecimalFormat zoneFormat;

    public HttpRemoteService() {
        acceptLanguage = LocaleUtils.getAcceptLanguage(ApplicationHolder.getApplication());
        lineSeparator = System.getProperty("line.separator");
        zoneFormat = new DecimalFormat("#.##");
    }

    /**
     * Interface entry point; sends no extra headers.
     */
    @Override
    public String post(AnalyticsConfig config, Map<String, String> params) throws ServiceUnavailableException, JSONException, IOException {
        return post(config, params, null);
    }

    public String post(AnalyticsConfig config, Map<String, String> params, Map<String, String> header)
            throws ServiceUnavailableException, JSONException, IOException {
        // Starts with no DNS override and an attempt count of zero.
        return doPost(config, params, header, false, 0);
    }

    /**
     * resolvedDns asks DnsCache for the host's address so the URL can be rewritten to it. reqTimes
     * counts earlier attempts, and no retry is made once it reaches 1. Returns the raw body only
     * on HTTP 200.
     */
    private String doPost(AnalyticsConfig config, Map<String, String> params, Map<String, String> headers, boolean resolvedDns, int reqTimes)
            throws ServiceUnavailableException, JSONException, IOException {

        String urlStr = getUrl(config);

        final StringBuilder message = new StringBuilder();

        boolean success = false;
        HttpURLConnection connection = null;
        int responseCode = -1;
        String responseMessage = null;

        // Read once, so both log points of one call follow the same setting.
        boolean showLog = Logger.showHttpLog;

        try {
            // Uses the monotonic clock, so the elapsed time logged at the end is not affected by
            // wall-clock changes.
            final long start = SystemClock.elapsedRealtime();
            final URL url = new URL(urlStr);
            final String urlHost = url.getHost();
            final RequestBody requestBody = new FormRequestBody(params);

            final String realAddress;
            if (resolvedDns) {
                // A null or empty result falls through to the unmodified URL below.
                realAddress = DnsCache.getInstance().resolve(urlHost);
            } else {
                realAddress = null;
            }

            HttpURLConnection urlConnection;
            if (realAddress != null && !realAddress.isEmpty()) {
                // connect to the resolved address; the original host is still sent in the Host header
                urlStr = urlStr.replaceFirst(urlHost, realAddress);
                urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            connection = urlConnection;

            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) connection;
                HostnameVerifier verifier = new HostHeaderVerifier(httpsUrlConnection);
                httpsUrlConnection.setHostnameVerifier(verifier);
                SSLSocketFactory socketFactory = new SslSocketFactory(httpsUrlConnection);
                httpsUrlConnection.setSSLSocketFactory(socketFactory);
            }

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            // Eight seconds each for connect and read; exceeding either raises
            // SocketTimeoutException, which earns one plain retry below.
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(8000);
            // Keeps the original host name in the request even when the URL was rewritten to a
            // resolved address.
            connection.setRequestProperty("Host", urlHost);
            connection.setRequestProperty("appId", SdkManager.getInstance().getAppId());
            connection.setRequestProperty("appVersion", SdkUtils.getAppVersion());
            connection.setRequestProperty("sdkVersion", SdkUtils.getSdkVersion());
            connection.setRequestProperty("deviceID", DeviceIdentity.getDeviceId());
            // Wall-clock milliseconds since the epoch, unlike the monotonic start time above.
            connection.setRequestProperty("deviceTime", String.valueOf(System.currentTimeMillis()));
            String zoneOffset = zoneFormat.format(TimeUtils.getZoneOffset());
            connection.setRequestProperty("zoneOffset", zoneOffset);
            connection.setRequestProperty("Content-Type", requestBody.getContentType());
            connection.setRequestProperty("Accept-Language", acceptLanguage);
            final String platformId = SdkManager.getInstance().getDeviceId();
            final String setProperty = "platformId";
            // The platformId header is only sent when the SDK has a non-empty device id.
            if (!TextUtils.isEmpty(platformId)) {
                connection.setRequestProperty(setProperty, platformId);
            }
            // Caller headers are set last, so a key that matches a header above replaces its
            // value.
            if (headers != null && !headers.isEmpty()) {
                Set<Map.Entry<String, String>> set = headers.entrySet();
                for (Map.Entry<String, String> next : set) {
                    connection.setRequestProperty(next.getKey(), next.getValue());
                }
            }
            // The request line is always built, but the parameters are only serialized into it
            // when logging is on.
            message.append("--> ").append("POST".toUpperCase()).append(" ").append(urlStr);
            if (showLog && params != null && !params.isEmpty()) {
                message.append(lineSeparator).append(new JSONObject(params));
            }
            // Opening the output stream already connects, so the explicit connect below has no
            // further effect.
            requestBody.writeTo(connection.getOutputStream());

            message.append(lineSeparator);
            message.append("--> ").append("POST".toUpperCase());
            if (showLog) {
                Logger.i("SFSDK", "Analytics ==> ".concat(message.toString()));
            }
            // The request part was already logged, so the buffer is cleared for the response part.
            message.delete(0, message.length());

            connection.connect();
            responseCode = connection.getResponseCode();
            // getInputStream throws for 4xx and 5xx codes, so those are read from the error
            // stream instead and reach the else branch below with the other non-200 codes.
            InputStream inputStream = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getErrorStream() : connection.getInputStream();
            responseMessage = UrlUtils.readStream(inputStream);

            message.append("<-- ").append("POST".toUpperCase()).append(" ").append(responseCode).append(" ").append(urlStr);

            // Only 200 counts as success; a 204 or 302, for example, still takes the failure path
            // and throws.
            success = responseCode == HttpURLConnection.HTTP_OK;
            if (success) {
                // A 200 body that is not a JSON object throws JSONException here. The catch below
                // then reports it with code -1 or -3 and rethrows it.
                message.append(lineSeparator).append(new JSONObject(responseMessage));
            } else {
                // A non-empty error body replaces the text read above.
                InputStream errorStream = connection.getErrorStream();
                String errorMessage = UrlUtils.readStream(errorStream);
                if (!TextUtils.isEmpty(errorMessage)) {
                    responseMessage = errorMessage;
                }
                message.append(lineSeparator).append(responseMessage);
            }

            final long elapsed = SystemClock.elapsedRealtime() - start;
            message.append(lineSeparator).append("<-- END ").append("POST".toUpperCase()).append(" (").append(elapsed).append("ms)");
            if (showLog) {
                Logger.i("SFSDK", "Analytics ==> ".concat(message.toString()));
            }
            // Reported here with the real status code. The exception type then keeps the catch
            // block from reporting it a second time.
            if (!success) {
                reportFailure(urlStr, responseCode, responseMessage);
                final String newMessage = "Service unavailable with response code: " + responseCode;
                throw new ServiceUnavailableException(newMessage);
            }
        } catch (Exception e) {
            Logger.e("SFSDK", "The http request execution failed with exception:" + urlStr, e);
            message.append("<-- HTTP FAILED: ").append(urlStr).append(lineSeparator).append(responseMessage);

            // retry once: through the DNS cache on an unknown host, plainly on a timeout
            if (reqTimes < 1) {
                // reqTimes is 0 only on the first call, so a request runs at most twice. The
                // retry's own result or exception is returned as is, and the first failure is not
                // reported.
                if (e instanceof UnknownHostException) {
                    return doPost(config, params, headers, true, reqTimes + 1);
                } else if (e instanceof SocketTimeoutException) {
                    return doPost(config, params, headers, false, reqTimes + 1);
                }
            }
            boolean connected = NetworkMonitor.getInstance().isConnected();
            // -1 marks a failure while the network is connected and -3 one while it is not; e.g.
            // an UnknownHostException raised offline, after its retry also fails, is reported with
            // -3.
            final int code = connected ? -1 : -3;
            if (!(e instanceof ServiceUnavailableException)) {
                reportFailure(urlStr, code, e.toString());
            }
            // Precise rethrow lets this compile, since the try block only throws the declared
            // checked types or unchecked ones.
            throw e;
        } finally {
            // Runs on every path, including after a retry returned, so each attempt releases its
            // own connection.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return responseMessage;
    }

    /**
     * Normal mode posts to the report URL; any other mode posts to the server URL.
     */
    private String getUrl(AnalyticsConfig config) {
        final boolean isNormalMode = config.isNormalMode();
        return isNormalMode ? config.getReportUrl() : config.getServerUrl();
    }

    /**
     * The url passed in is the final one, which holds the resolved address when the DNS retry
     * rewrote it.
     */
    private void reportFailure(String url, int code, String message) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("http_url", url);
        properties.put("http_code", code);
        properties.put("http_message", message);
        AnalyticsManager.getInstance().trackEvent("sdk_report_data_failed", properties, null);
    }
}
