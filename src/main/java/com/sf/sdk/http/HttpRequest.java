/*
 * Runs one HTTP exchange over HttpURLConnection and reports its outcome to a RequestCallback,
 * retrying and recording failures along the way. Subclasses supply the method and final URL.
 * execute builds the connection, sets the SDK headers, writes the body for POST, reads and logs
 * the response, and then calls handleResult from its finally block. handleResult either reports
 * success to the callback or records the attempt and, in mode 0, calls execute again. Retries
 * therefore recurse and share failedCount, results, pingId and the HTTP DNS flag held in this
 * object, and failure analytics events are built from that accumulated state.
 */
package com.sf.sdk.http;

import android.net.TrafficStats;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sf.sdk.app.ApplicationHolder;
import com.sf.sdk.body.FormRequestBody;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.dns.DnsCache;
import com.sf.sdk.routing.DomainRouter;
import com.sf.sdk.login2.SdkUtils;
import com.sf.sdk.lifecycle.RequestCallback;
import com.sf.sdk.io.UrlUtils;
import com.sf.sdk.session.NetworkMonitor;
import com.sf.sdk.ssl.HostHeaderVerifier;
import com.sf.sdk.ssl.SslSocketFactory;
import com.sf.sdk.util.DeviceIdentity;
import com.sf.sdk.util.Md5Utils;
import com.sf.sdk.util.LocaleUtils;
import com.sf.sdk.util.PingUtils;
import com.sf.sdk.service.AppExecutors;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Abstract class that encapsulates HTTP get request, post request, etc.
 */
abstract class HttpRequest {

    /**
     * Read once at construction and reused for every attempt, including retries.
     */
    private final String lineSeparator;
    private final String language;
    /**
     * Formats the zone offset with at most two decimals and no trailing zeros, so 8.0 is sent as 8
     * and 5.5 as 5.5.
     */
    private final DecimalFormat zoneOffsetFormat;

    protected final com.sf.sdk.body.RequestBody body;
    protected final String url;

    /**
     * Holds one map per failed attempt, appended by recordAttempt and never cleared, so each later
     * report carries every earlier failure.
     */
    private final List<Map<String, Object>> results;
    /**
     * With the default of 2, mode 0 makes at most two attempts: the first failure raises
     * failedCount to 1 and retries, and the second raises it to 2 and gives up.
     */
    private int maxRetries = 2;
    /**
     * Mode 0 retries and may start domain routing, mode 2 turns off logging and changes the event
     * name, and mode 3 skips the final failure report; the constructor picks 1 for URLs containing
     * /test/uid.
     */
    private int requestMode = 0;
    /**
     * Set by checkDnsFailure after an UnknownHostException so that the next attempt resolves the
     * host through DnsCache; checkHttpDnsFailures clears it once that attempt has its connection.
     */
    private boolean httpDnsPending;

    private int failedCount = 0;
    private long startTime = 0L;
    private long duration = 0L;
    /**
     * Created at most once per request by refreshPingId and attached to every analytics event from
     * then on.
     */
    private String pingId = null;
    private String resolvedIp = null;
    private String serverDate = null;

    /**
     * Wraps the parameters in a FormRequestBody, whose content GetRequest appends as the query
     * string and PostRequest writes as the body.
     */
    public HttpRequest(final String url, final Map<String, String> params) {
        this(url, new FormRequestBody(params));
    }

    public HttpRequest(final String url, final com.sf.sdk.body.RequestBody body) {
        this.url = url;
        this.body = body;
        results = new ArrayList<>();
        lineSeparator = System.getProperty("line.separator");
        language = LocaleUtils.getLanguage(ApplicationHolder.getApplication());
        zoneOffsetFormat = new DecimalFormat("#.##");
        if (!TextUtils.isEmpty(url) && url.contains("/test/uid")) {
            requestMode = 1;
        }
    }

    /**
     * Set the request mode
     * @param mode - the request mode
     */
    public void setRequestMode(final int mode) {
        // Overrides the mode chosen in the constructor; handleResult and the logging flag read it
        // on each attempt.
        this.requestMode = mode;
    }

    /**
     * Get request method, return GET or POST, etc.
     * */
    public abstract String getMethod();

    /**
     * Get the actual request url, GET request builds parameters into URL, and POST request needs to write parameters separately.
     * */
    public abstract String getUrl();

    /**
     * Each call is one attempt; retries re-enter this method through handleResult on the same
     * object.
     */
    public void execute(final RequestCallback callback) {
        final String method = getMethod();
        String url = getUrl();
        final StringBuilder builder = new StringBuilder();
        final boolean isPost = "POST".equalsIgnoreCase(method);
        final boolean loggable = Logger.showHttpLog && requestMode != 2;

        HttpURLConnection connection = null;
        int responseCode = 0;
        String responseResult = null;
        try {
            // Generation request start
            serverDate = null;
            // These are reset so that a failing attempt never reports the previous attempt's Date
            // header or duration.
            duration = 0L;
            // The monotonic elapsedRealtime clock keeps duration independent of wall-clock
            // changes, unlike the deviceTime header below.
            startTime = SystemClock.elapsedRealtime();
            // Tags this thread's socket traffic with its thread id for Android network statistics.
            TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());
            // Generate HTTP request
            final URL urlObject = new URL(url);
            final String host = urlObject.getHost();
            String dnsIp = null;
            // The DNS lookup is tried only on an attempt that follows an UnknownHostException.
            if (httpDnsPending) {
                dnsIp = DnsCache.getInstance().resolve(host);
            }
            resolvedIp = dnsIp;
            if (dnsIp != null && !dnsIp.isEmpty()) {
                url = url.replaceFirst(host, dnsIp);
                connection = (HttpURLConnection) new URL(url).openConnection();
            } else {
                connection = (HttpURLConnection) urlObject.openConnection();
            }

            // Generate HTTPS request
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setHostnameVerifier(new HostHeaderVerifier((HttpsURLConnection) connection));
                ((HttpsURLConnection) connection).setSSLSocketFactory(new SslSocketFactory((HttpsURLConnection) connection));
            }
            if (httpDnsPending) {
                // Sends the sdk_http_dns event once and clears the flag, so only the attempt right
                // after the lookup failure uses the resolved address.
                checkHttpDnsFailures();
            }

            final long timeStamp = System.currentTimeMillis();

            // Set read, write, connect, request basic information
            connection.setDoInput(true);
            connection.setDoOutput(isPost);
            connection.setUseCaches(false);
            connection.setRequestMethod(method);

            // Eight seconds for each of connecting and reading.
            connection.setReadTimeout(8 * 1000);
            connection.setConnectTimeout(8 * 1000);

            // Set the request header Host
            connection.setRequestProperty("Host", host);
            // Set the request header appId
            connection.setRequestProperty("appId", SdkManager.getInstance().getAppId());

            // Set the request header appVersion
            connection.setRequestProperty("appVersion", SdkUtils.getAppVersion());
            // Set the request header sdkVersion
            connection.setRequestProperty("sdkVersion", SdkUtils.getSdkVersion());

            // Set the request header deviceID
            connection.setRequestProperty("deviceID", DeviceIdentity.getDeviceId());

            // Set the request header deviceTime
            connection.setRequestProperty("deviceTime", String.valueOf(timeStamp));
            // Set the request header zoneOffset
            connection.setRequestProperty("zoneOffset", zoneOffsetFormat.format(com.sf.sdk.util.TimeUtils.getZoneOffset()));
            // Set the request header Content-Type
            connection.setRequestProperty("Content-Type", getContentType());
            // Set the request header Accept-Language
            connection.setRequestProperty("Accept-Language", language);

            // platformId is sent only when the SDK holds a non-empty value.
            final String platformId = SdkManager.getInstance().getDeviceId();
            if (!TextUtils.isEmpty(platformId)) {
                // Set the request header platformId
                connection.setRequestProperty("platformId", platformId);
            }

            // The request log line uses the possibly rewritten URL, so it shows the resolved
            // address when DNS was used.
            builder.append("--> ").append(method.toUpperCase()).append(" ").append(url);

            if (isPost) {
                // Getting the output stream makes HttpURLConnection connect, so the body is sent
                // before the explicit connect() below, which then has no effect.
                if (body != null) {
                    if (loggable) {
                        // The body is parsed as a query string only to print it as JSON, and only
                        // when logging is on.
                        final Map<String, String> bodyMap = UrlUtils.parseQuery(body.getContent());
                        builder.append(lineSeparator).append(new JSONObject(bodyMap));
                    }

                    // Set the request parameters
                    body.writeTo(connection.getOutputStream());
                }
            }

            builder.append(lineSeparator).append("--> ").append(method.toUpperCase());
            if (loggable) {
                Logger.i("SFSDK", builder.toString());
            }
            // Empties the builder so that the same builder collects the response log.
            builder.delete(0, builder.length());

            // Connect
            connection.connect();
            // Server date of the response
            serverDate = connection.getHeaderField("Date");
            // Get response code
            responseCode = connection.getResponseCode();
            // Set response content. An error status has no input stream; its body is read from the
            // error stream below.
            responseResult = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? UrlUtils.readStream(connection.getInputStream()) : null;
            // The response log is built whether or not logging is on, but it is printed only when
            // loggable.
            builder.append("<-- ").append(method.toUpperCase()).append(" ").append(responseCode)
                    .append(" ").append(url);

            if (loggable) {
                final String contentType = connection.getHeaderField("Content-Type");
                builder.append(lineSeparator);
                builder.append("Date").append(": ").append(connection.getHeaderField("Date"));
                builder.append(lineSeparator);
                builder.append("Content-Type").append(": ").append(contentType);
                builder.append(lineSeparator);
            }

            // Only 200 counts as success in handleResult; any other code, including other 2xx or
            // 3xx codes, takes this else path and counts as a failure.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                builder.append(lineSeparator);
                builder.append(new JSONObject(responseResult));
            } else {
                // For codes of 400 and above the error body replaces the null result; when the
                // error stream yields nothing, a code below 400 keeps its input body.
                final String errorResult = UrlUtils.readStream(connection.getErrorStream());
                if (!TextUtils.isEmpty(errorResult)) {
                    responseResult = errorResult;
                }
                builder.append(lineSeparator).append(responseResult);
            }
        } catch (Exception exception) {
            Logger.e("SFSDK", "The http request execution failed with exception:" + url, exception);
            // -1 means the request failed while the network was connected and -3 means no
            // connection; neither is 200, so both count as failed attempts.
            responseCode = NetworkMonitor.getInstance().isConnected() ? -1 : -3;
            responseResult = exception.toString();
            builder.append("<-- HTTP FAILED: ").append(url).append(lineSeparator).append(responseResult);
            // An UnknownHostException arms the DNS lookup for the retry.
            checkDnsFailure(exception);
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            // Computed before handleResult so that recordAttempt stores this attempt's time.
            duration = SystemClock.elapsedRealtime() - startTime;
            builder.append(lineSeparator).append("<-- END ").append(method.toUpperCase())
                    .append(" (").append(duration).append("ms)");
            if (loggable) {
                Logger.i("SFSDK", builder.toString());
            }
            // Runs after disconnect and logging; a retry started here runs as a nested execute
            // inside this finally block.
            handleResult(responseCode, responseResult, callback);
        }
    }

    /**
     * Falls back to form encoding when there is no body.
     */
    private String getContentType() {
        final String contentType;
        if (body == null) {
            contentType = "application/x-www-form-urlencoded";
        } else {
            contentType = body.getContentType();
        }
        return contentType;
    }

    private void handleResult(final int code, final String result, final RequestCallback callback) {
        if (code == HttpURLConnection.HTTP_OK) {
            if (callback != null) {
                callback.onSuccess(result, duration);
            }
            // A success that follows earlier failures is still reported, together with the failed
            // attempts in results.
            if (failedCount > 0) {
                reportResult(true);
            }
        } else {
            failedCount += 1;
            refreshPingId();
            recordAttempt(code, result);

            // Only mode 0 retries; every other mode gives up after the first failure.
            if ((requestMode == 0) && (failedCount < maxRetries)) {
                execute(callback);
            } else {
                if (callback != null) {
                    callback.onError();
                }
                if (requestMode != 3) {
                    reportResult(false);
                }

                // Domain routing starts only after all retries fail while the network is still
                // connected.
                if (requestMode == 0 && NetworkMonitor.getInstance().isConnected()) {
                    DomainRouter.startRouting();
                }
            }
        }
    }

    private void refreshPingId() {
        // Acts only when more than 120000 ms have passed since the init time stored in SdkManager
        // and no ping id exists yet. Resetting that shared time keeps any request from starting
        // another ping for the next two minutes.
        if (((SystemClock.elapsedRealtime() - SdkManager.getInstance().getInitTime()) > (60 * 2000L)) && pingId == null) {
            SdkManager.getInstance().setInitTime(SystemClock.elapsedRealtime());
            pingId = Md5Utils.md5(UUID.randomUUID().toString());
            Runnable pingTask = new Runnable() {
                @Override
                public void run() {
                    PingUtils.pingGoogle(pingId);
                }
            };
            // The ping runs on a worker thread so that the request thread is not delayed.
            AppExecutors.executeOnWorkerThread(pingTask);
        }
    }

    private void reportResult(final boolean success) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("success", success);
        params.put("http_url", this.url);
        params.put("http_result", this.results);
        params.put("failed_count", this.failedCount);
        params.put("ping_id", this.pingId);
        // Mode 2 reports under sdk_domain_failed and every other mode under sdk_http_failure, for
        // successes and failures alike.
        final String eventName = (this.requestMode != 2) ? "sdk_http_failure" : "sdk_domain_failed";
        com.sf.sdk.analytics2.AnalyticsManager.getInstance().trackEvent(eventName, params, null);
    }

    /**
     * Called once per failed attempt, after duration and serverDate have been set for that
     * attempt.
     */
    private void recordAttempt(final int code, final String result) {
        final Map<String, Object> attempt = new HashMap<>();
        attempt.put("http_code", code);
        attempt.put("http_result", result);
        attempt.put("http_duration", duration + "ms");
        attempt.put("failed_time", com.sf.sdk.util.TimeUtils.getCurrentTime());
        attempt.put("device_time", com.utils.CommonUtils.formatTime(TimeZone.getDefault()));
        attempt.put("server_time", com.sf.sdk.util.TimeUtils.parseServerTime(serverDate));
        attempt.put("network_type", NetworkMonitor.getInstance().getNetworkType());
        results.add(attempt);
    }

    private void checkDnsFailure(final Exception e) {
        if (e instanceof UnknownHostException) {
            httpDnsPending = true;
        }
    }

    private void checkHttpDnsFailures() {
        if (httpDnsPending) {
            reportEvent("sdk_http_dns");
            httpDnsPending = false;
        }
    }

    /**
     * Unlike reportResult, this event omits success and failed_count and adds the resolved address
     * with device and server times.
     */
    private void reportEvent(final String eventName) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("http_url", url);
        params.put("http_result", results);
        params.put("ping_id", pingId);
        params.put("http_dns", resolvedIp);
        params.put("device_time", com.utils.CommonUtils.formatTime(TimeZone.getDefault()));
        params.put("server_time", com.sf.sdk.util.TimeUtils.parseServerTime(serverDate));
        com.sf.sdk.analytics2.AnalyticsManager.getInstance().trackEvent(eventName, params, null);
    }

}
