/*
 * Declares the operations the game code calls on a platform SDK layer. They cover game-server host
 * fallbacks, identity and device IDs, account login and linking, sharing, store purchases,
 * leaderboards, analytics and ad-revenue reporting, cloud snapshots, remote config and crash
 * reporting. Many methods take all their input as one string and declare the checked
 * JSONException, so every caller must catch or rethrow a parse failure. The interface fixes no
 * order of calls itself.
 */
package com.dranelio.game;

import org.json.JSONException;

public interface ISdkHelp {
    /**
     * These three share one shape, a host string in and a string out, with one method for each
     * kind of connection failure the names list.
     */
    String getGameServerIpWhenSSLError(String hostStr);

    String getGameServerIpWhenUnknownHost(String hostStr);

    String getGameServerDomainWhenOtherError(String hostStr);

    String getSdkUid();

    String getRoleID();

    String getAppsflyerID();

    String getShuShuId();

    String getSdkDevId();

    String getSdkGoogleAdId();

    String getBackFirebaseToken();

    String getSdkVer();

    void switchAccount(final String cpUserID);

    void switchAccountUI();

    void logout();

    void login();

    /**
     * Only init receives the MainActivity; init, initSDK and the other methods that declare
     * JSONException pass a parse failure to the caller instead of handling it.
     */
    void init(final MainActivity activity) throws JSONException;

    void sharePlatform(final String shareInfoStr) throws JSONException;

    void inviteFacebookFriends(final String infoStr) throws JSONException;

    void shareContent(final String shareInfoStr) throws JSONException;

    void queryLocaleCurrency();

    //查询以往购买
    void queryRestorePurchase();

    boolean isInit();

    void doSdkPay(final String productInfo) throws JSONException;

    void queryGoogleProductDetails(final String prodIdList) throws JSONException;

    void submitGameData(final String gameDataStr) throws JSONException;

    void openCommunity(final String sourceStr);

    void onCommunityRet();

    void getLeaderboard(final String leaderboardNameStr) throws JSONException;

    void getLeaderboards(final String gameModeStr) throws JSONException;

    void submitPlayerScore(final String scoreInfoStr) throws JSONException;

    void getLinkState();

    void linkAccount(final int linkType);

    void logEvent(final String eventObj);

    void setSuperProgerties(final String superValue) throws JSONException;

    void initSDK() throws JSONException;

    void community();

    void serviceCenter();

    void userCenter();

    void clearDeepLinkValueStr(String key);

    void deleteServerSnapshot();

    void readServerSnapshot();

    void writeServerSnapshot(String dataStr);

    void deleteAccount();

    public String getRemoteConfig(String key);

    public void admobOnAdPaid(String adInfo) throws JSONException;

    public void applovinOnAdPaid(String adInfo) throws JSONException;

    public void showToast(String msgInfo);

    public void onAdRevenuePaid(String adInfo) throws JSONException;

    void showGooglePlayReview();

    void logAfEvent(String adInfo);
    void logFirebaseEvent(String paramInfo);

    void reportException2Firebase(String msgInfo);

    void firebaseCrashCustomKey(String keyInfo) throws JSONException;

    void onGetSFDeeplink(String argsInfo);
}
