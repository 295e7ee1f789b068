// Stand-in for com.appsflyer.MediationNetwork (AppsFlyer Android SDK): the ad mediation networks this project maps to.
package com.appsflyer;

public enum MediationNetwork {
    IRONSOURCE("ironsource"),
    APPLOVIN_MAX("applovinmax"),
    GOOGLE_ADMOB("googleadmob"),
    FYBER("fyber"),
    APPODEAL("appodeal"),
    ADMOST("admost"),
    TOPON("topon"),
    TOPON_PTE("toponpte"),
    TRADPLUS("tradplus"),
    YANDEX("yandex"),
    CHARTBOOST("chartboost"),
    UNITY("unity"),
    CUSTOM_MEDIATION("customMediation");

    private final String value;

    MediationNetwork(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
