/*
 * Pings a host with the system ping command and reports the outcome as an analytics event.
 * pingHost builds the command line, and runCommand executes it, blocking until it exits and
 * returning the exit status with filtered output. reportPingResult then sends the status, the
 * output and the address parsed from the output's header. pingUrlHost and pingGoogle only choose
 * the host.
 */
package com.sf.sdk.util;

import android.text.TextUtils;
import android.util.Pair;

import com.sf.sdk.analytics2.AnalyticsManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingUtils {

    public static void pingHost(String pingId, String host) {
        final String command = buildPingCommand(host);
        Pair<Integer, String> result = runCommand(command);
        reportPingResult(pingId, host, result.first, result.second);
    }

    public static void pingUrlHost(String url) {
        // Only the URL's host is pinged, with no ping id; a malformed URL prints its stack trace
        // and sends nothing.
        try {
            URL urlObj = new URL(url);
            String host = urlObj.getHost();
            pingHost(null, host);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public static void pingGoogle(String pingId) {
        final String host = "google.com";
        pingHost(pingId, host);
    }

    public static Pair<Integer, String> runCommand(String command) {
        String result = "";
        // The status stays -1 when exec itself fails, so that value marks a command that never ran
        // or never reported an exit code.
        int status = -1;
        Process process = null;
        BufferedReader reader = null;
        StringBuilder sResult = new StringBuilder();
        String s;
        try {
            process = Runtime.getRuntime().exec(command);
            // The process is awaited before its output is read. Statuses 0 and 1 read standard
            // output, and any other status reads the error stream.
            status = process.waitFor();
            if (status == 0 || status == 1) {
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            }
            while ((s = reader.readLine()) != null) {
                // Empty lines and duplicate replies marked "(DUP!)" are dropped. Each kept line
                // gets a CRLF, and trim removes the final one.
                if (!TextUtils.isEmpty(s) && !s.contains("(DUP!)")) {
                    sResult.append(s);
                    if (!TextUtils.isEmpty(s)) {
                        sResult.append("\r\n");
                    }
                }
            }

            result = sResult.toString().trim();

            reader.close();
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            // On failure the exception text replaces the output, while the status keeps whatever
            // value was last set.
            result = e.toString();
            e.printStackTrace();
        } finally {
            // The reader is closed again and the process destroyed whether or not reading
            // succeeded; errors here are ignored.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception ignored) {
            }
        }
        return Pair.create(status, result);
    }

    public static String buildPingCommand(String host) {
        // Four packets of 64 bytes are sent, and ping stops after at most 10 seconds.
        int count = 4;
        int size = 64;
        int deadline = 10;
        // e.g. ping -c 4 -s 64 -w 10 google.com
        return buildPingCommandWithArgs(count, size, deadline, host);
    }

    public static String buildPingCommandWithArgs(int count, int size, int deadline, String host) {
        return "ping -c " + count + " -s " + size + " -w " + deadline + " " + host;
    }

    private static void reportPingResult(String pingId, String host, int status, String result) {
        HashMap<String, Object> values = new HashMap<>();
        // success is true only for exit status 0; pingId is null when the call comes from
        // pingUrlHost.
        values.put("success", status == 0);
        values.put("ping_id", pingId);
        values.put("ping_domain", host);
        values.put("ping_status", status);
        values.put("ping_result", result);
        values.put("ping_address", extractPingAddress(result, "(?<=PING )(.*?)(?= bytes of data)"));
        AnalyticsManager.getInstance().trackEvent("sdk_ping_result", values, null);
    }

    private static String extractPingAddress(String pingRes, String regex) {
        Pattern httpsPattern = Pattern.compile(regex);
        Matcher matcher;
        matcher = httpsPattern.matcher(pingRes);

        // The lookarounds take the text between "PING " and " bytes of data". For the header "PING
        // h (addr) 64(92) bytes of data", the match "h (addr) 64(92)" has three tokens, and the
        // first two, "h (addr)", are returned. A match with fewer tokens is returned as is, and no
        // match returns "".
        if (matcher.find()) {
            String result = matcher.group().trim();
            String[] split = result.split(" ");
            if (split.length < 3) {
                return result;
            }
            ArrayList<String> list = new ArrayList<>(split.length);
            Collections.addAll(list, split);
            return TextUtils.join(" ", list.subList(0, 2));
        }
        return "";
    }
}
