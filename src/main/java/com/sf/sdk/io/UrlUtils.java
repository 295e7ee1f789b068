/*
 * Static helpers for HTTP text: reading a whole stream into one string, turning a map into an
 * encoded query string, and splitting a query string back into a map. buildQuery passes every key
 * and value through urlEncode, but parseQuery does no decoding, so after a round trip the values
 * are still in encoded form.
 */
package com.sf.sdk.io;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlUtils {
    /**
     * Returns null for a null stream or when reading fails. Lines are joined with no separator
     * because readLine strips line endings, so "a\nb" becomes "ab". Closing the reader in finally
     * also closes the stream passed in.
     */
    public static String readStream(InputStream stream) {
        String result = null;
        InputStreamReader isr = null;
        if (stream == null) {
            return result;
        }
        try {
            isr = new InputStreamReader(stream);
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder stringBuilder = new StringBuilder();
            String inputLine = "";
            while ((inputLine = reader.readLine()) != null) {
                stringBuilder.append(inputLine);
            }
            result = stringBuilder.toString();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Builds a URL-encoded query string from the map entries as "key=value" pairs joined with "&".
     */
    public static String buildQuery(Map<String, String> params, String paramsEncoding) {
        // A null map gives null and an empty map gives "". Pairs follow the map's iteration order,
        // and a null value becomes "key=". With UTF-8, {q: "a b"} gives "q=a+b".
        if (params == null) return null;
        StringBuilder encodedParams = new StringBuilder();
        for (String key : params.keySet()) {
            String encodeKey = urlEncode(key, paramsEncoding);
            String value = params.get(key);
            String encodeValue = value != null ? urlEncode(value, paramsEncoding) : "";
            if (encodedParams.length() > 0) {
                encodedParams.append("&");
            }
            encodedParams.append(encodeKey).append("=").append(encodeValue);
        }
        return encodedParams.toString();

    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(query)) {
            String[] splits = query.split("&");
            for (String split : splits) {
                // "x=1&y" parses to x→"1" and y→"". A repeated key keeps its last value.
                String[] splits2 = split.split("=");
                params.put(splits2[0], splits2.length > 1 ? splits2[1] : "");
            }
        }
        return params;
    }

    public static String urlEncode(String input, String encoding) {
        try {
            return URLEncoder.encode(input, encoding);
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            // When the named charset is unknown, the one-argument overload encodes with the
            // platform default charset.
            return URLEncoder.encode(input);
        }
    }
}
