package com.sf.sdk.dns;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Host name checks of the HTTP DNS path.
 */
public class HostUtils {

    /**
     * A non-empty host with domain-name syntax (an IPv4 literal also passes).
     */
    public static boolean isValidHost(String host) {
        return !TextUtils.isEmpty(host) && Patterns.DOMAIN_NAME.matcher(host).matches();
    }

    /**
     * Whether the host is an IPv4 literal or an IPv6 literal.
     */
    public static boolean isIpAddress(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        return Patterns.IP_ADDRESS.matcher(host).matches() || host.indexOf(':') >= 0;
    }
}
