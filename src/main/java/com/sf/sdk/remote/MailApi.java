/*
 * Fetches a player's in-game mail list and turns the JSON reply into SFMailData objects.
 * fetchMails sends one request keyed by the user ID. On success the anonymous JsonCallback walks
 * the "data" array, builds each mail with its gift list and hands the finished list to the
 * caller's ResultCallback. Transport or server failures are passed through unchanged.
 */
package com.sf.sdk.remote;

import com.sf.sdk.api.JsonCallback;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.api.SignedApiRequest;
import com.sf.sdk.data.SFMailData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Remote API for in-game mail.
 */
public class MailApi {

    /**
     * Fetch in-game mails for a player.
     *
     * @param userId   player user ID
     * @param callback result callback with the mail list
     */
    public static void fetchMails(final String userId,
                                  final ResultCallback<List<SFMailData>> callback) {
        new SignedApiRequest.Builder("/user/usermail")
                .addParam("uid", userId)
                .build()
                .get(new JsonCallback() {

                    @Override
                    public void onResponse(JSONObject root) throws Exception {
                        JSONArray data = root.optJSONArray("data");
                        // A missing or empty "data" array counts as a mailbox with no mail, so the
                        // caller gets success with an immutable empty list rather than a failure
                        // code.
                        if (data == null || data.length() == 0) {
                            callback.onSuccess(Collections.<SFMailData>emptyList());
                            return;
                        }

                        List<SFMailData> mails = new ArrayList<>(data.length());
                        for (int i = 0; i < data.length(); i++) {
                            // Entries that are not JSON objects are skipped, so the result may
                            // hold fewer mails than the array length.
                            JSONObject item = data.optJSONObject(i);
                            if (item == null) {
                                continue;
                            }

                            // Absent fields fall back to optInt's 0 and optString's empty string,
                            // so a sparse entry still produces a mail.
                            SFMailData.Builder mailBuilder = new SFMailData.Builder()
                                    .setType(item.optInt("itype"))
                                    .setMailId(item.optString("mid"))
                                    .setTitle(item.optString("title"))
                                    .setContent(item.optString("content"));

                            JSONArray gifts = item.optJSONArray("gifts");
                            // Gifts are added in array order and null gift entries are dropped; a
                            // mail with no "gifts" array simply carries no gifts.
                            if (gifts != null && gifts.length() > 0) {
                                for (int j = 0; j < gifts.length(); j++) {
                                    JSONObject giftObj = gifts.optJSONObject(j);
                                    if (giftObj != null) {
                                        SFMailData.SFMailGift mailGift = new SFMailData.SFMailGift.Builder()
                                                .setGiftId(giftObj.optString("giftID"))
                                                .setGiftNum(giftObj.optInt("giftNum"))
                                                .build();
                                        mailBuilder.addGift(mailGift);
                                    }
                                }
                            }
                            mails.add(mailBuilder.build());
                        }
                        callback.onSuccess(mails);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        callback.onFailed(errorCode, message);
                    }

                });
    }

}
