/*
 * Fixed lookup data for platform integration: a list of package names and a map from login channel
 * type numbers to display names.
 */
package com.sf.sdk.constant;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformConstants {

    public static final List<String> FACEBOOK_PACKAGES = Arrays.asList(
            "com.facebook.katana",
            "com.gbox.com.facebook.katana",
            "com.facebook.lite"
    );

    private static final Map<Integer, String> CHANNEL_NAMES = new HashMap<Integer, String>() {
        {
            put(1, "Visitor");
            put(8, "PlayGames");
        }
    };

    /**
     * Unknown types give an empty string rather than null: 1 gives "Visitor", while 5 gives "".
     */
    public static String getChannelName(int type) {
        String name = CHANNEL_NAMES.get(type);
        return name == null ? "" : name;
    }


}
