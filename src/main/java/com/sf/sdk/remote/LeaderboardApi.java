package com.sf.sdk.remote;

import com.sf.sdk.api.JsonCallback;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.api.SignedApiRequest;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.data.SFLeaderboard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Remote API for leaderboards.
 */
public class LeaderboardApi {
    /**
     * Parse a single leaderboard entry from JSON.
     *
     * @param data JSON object containing leaderboard fields
     * @return parsed leaderboard entry
     */
    public static SFLeaderboard parseLeaderboard(final JSONObject data) {
        // Public entry point over the private mapper, so the JSON-to-field mapping lives in a
        // single place.
        return buildLeaderboard(data);
    }


    /**
     * Fetch a page of ranked leaderboard entries.
     *
     * @param rankId   leaderboard identifier
     * @param endTime  value sent as the "end" parameter
     * @param pageSize value sent as the "t" parameter
     * @param callback result callback with the rank list
     */
    public static void fetchRankList(final String rankId, final int endTime, final long pageSize,
                                     final ResultCallback<List<SFLeaderboard>> callback) {
        new SignedApiRequest.Builder("/userrank/rank.json", 2)
                .addParam("appID", SdkManager.getInstance().getAppId())
                .addParam("rankId", rankId)
                .addParam("end", String.valueOf(endTime))
                .addParam("t", String.valueOf(pageSize))
                .build().get(new JsonCallback() {

                    @Override
                    public void onResponse(JSONObject root) throws Exception {
                        // A missing or non-array "data" fails with -2, but an empty array succeeds
                        // with an empty list.
                        JSONArray dataArray = root.optJSONArray("data");
                        if (dataArray == null) {
                            callback.onFailed(-2, null);
                            return;
                        }

                        List<SFLeaderboard> leaderboards = new ArrayList<>(dataArray.length());
                        for (int i = 0; i < dataArray.length(); i++) {
                            // Non-object elements are skipped, so the list can be shorter than the
                            // array.
                            JSONObject item = dataArray.optJSONObject(i);
                            if (item == null) {
                                continue;
                            }

                            SFLeaderboard leaderboard = LeaderboardApi.parseLeaderboard(item);
                            leaderboards.add(leaderboard);
                        }
                        callback.onSuccess(leaderboards);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        callback.onFailed(errorCode, message);
                    }

                });
    }

    /**
     * Fetch the specified user's rank and score for a leaderboard.
     *
     * @param uid      user ID
     * @param rankId   leaderboard identifier
     * @param callback result callback with the user's rank entry
     */
    public static void fetchUserRank(final String uid, final String rankId,
                                     final ResultCallback<SFLeaderboard> callback) {
        new SignedApiRequest.Builder("/user/userRank")
                .addParam("uid", uid)
                .addParam("rankId", rankId)
                .build()
                .get(new JsonCallback() {

                    @Override
                    public void onResponse(JSONObject root) throws Exception {
                        JSONObject data = root.optJSONObject("data");
                        // A missing or non-object "data" fails with -2 and a null message.
                        if (data == null) {
                            callback.onFailed(-2, null);
                            return;
                        }

                        SFLeaderboard leaderboard = LeaderboardApi.parseLeaderboard(data);
                        callback.onSuccess(leaderboard);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        callback.onFailed(errorCode, message);
                    }

                });
    }

    /**
     * Upload a score entry to a leaderboard.
     *
     * @param entry    leaderboard entry data (player, rank, score, etc.)
     * @param callback result callback with the saved entry
     */
    public static void uploadRank(final SFLeaderboard entry,
                                  final ResultCallback<SFLeaderboard> callback) {
        // The score is sent as its decimal string; the string fields are passed exactly as the
        // entry returns them.
        new SignedApiRequest.Builder("/user/uploadRank")
                .addParam("uid", entry.getPlayerId())
                .addParam("name", entry.getPlayerName())
                .addParam("picture", entry.getPictureUrl())
                .addParam("rankId", entry.getLeaderboardId())
                .addParam("extra", entry.getExtra())
                .addParam("score", String.valueOf(entry.getScore()))
                .build()
                .post(new JsonCallback() {

                    @Override
                    public void onResponse(JSONObject root) throws Exception {
                        JSONObject data = root.optJSONObject("data");
                        // The saved entry is parsed from the response, not copied from the
                        // uploaded one.
                        if (data == null) {
                            callback.onFailed(-2, null);
                            return;
                        }

                        SFLeaderboard leaderboard = LeaderboardApi.parseLeaderboard(data);
                        callback.onSuccess(leaderboard);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        callback.onFailed(errorCode, message);
                    }

                });
    }

    /**
     * Parse a leaderboard entry from JSON.
     */
    private static SFLeaderboard buildLeaderboard(JSONObject data) {
        // The player ID is read from "userID" while uploads send it as "uid". Missing strings
        // become "" and a missing score or rank becomes 0, so rank 0 can also mean "absent".
        return new SFLeaderboard.Builder()
                .setPlayerId(data.optString("userID"))
                .setPlayerName(data.optString("name"))
                .setPictureUrl(data.optString("picture"))
                .setLeaderboardId(data.optString("rankId"))
                .setExtra(data.optString("extra"))
                .setScore(data.optLong("score"))
                .setRank(data.optLong("rank"))
                .build();
    }
}
