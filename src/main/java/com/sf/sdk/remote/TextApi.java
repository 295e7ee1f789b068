package com.sf.sdk.remote;

import com.sf.sdk.api.JsonCallback;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.api.SignedApiRequest;
import com.sf.sdk.data.SFSensitiveWords;
import com.sf.sdk.data.SFTranslateText;

import org.json.JSONObject;

/**
 * Remote API for text-related operations including sensitive word checking
 * and text translation.
 */
public class TextApi {

    /**
     * Translate text to a target language.
     *
     * @param text       the source text to translate
     * @param targetLang target language code
     * @param callback   result callback with the translated text
     */
    public static void translateText(final String text, final String targetLang,
                                     final ResultCallback<SFTranslateText> callback) {

        new SignedApiRequest.Builder("/translate/check")
                .addParam("startText", text)
                .addParam("targetLanguageCode", targetLang)
                .build().post(new JsonCallback() {

            @Override
            public void onResponse(JSONObject root) {
                // optJSONObject yields null both when "data" is absent and when it is not an
                // object; either case is reported as failure code -2 with a null message.
                JSONObject data = root.optJSONObject("data");
                if (data == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                // optString returns "" for a missing key, so absent fields arrive as empty strings
                // and never as null.
                SFTranslateText result = new SFTranslateText();
                result.setOriginalText(data.optString("startText"));
                result.setResultText(data.optString("lastText"));
                result.setTargetLanguageCode(data.optString("targetLanguageCode"));
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                callback.onFailed(errorCode, message);
            }

        });
    }

    /**
     * Check text against sensitive word filter.
     *
     * @param text     the text to check
     * @param callback result callback with the filtered text
     */
    public static void checkSensitiveWords(final String text,
                                           final ResultCallback<SFSensitiveWords> callback) {

        new SignedApiRequest.Builder("/sensitive/check")
                .addParam("word", text)
                .build().post(new JsonCallback() {

            @Override
            public void onResponse(JSONObject root) {
                // As in translateText, a missing or non-object "data" fails with -2 and a null
                // message instead of reaching onSuccess.
                JSONObject data = root.optJSONObject("data");
                if (data == null) {
                    callback.onFailed(-2, null);
                    return;
                }

                SFSensitiveWords result = new SFSensitiveWords();
                // optInt gives 0 when "status" is absent or not numeric, so a real status of 0
                // cannot be told apart from a missing one.
                result.setStatus(data.optInt("status"));
                result.setOriginalText(data.optString("startText"));
                result.setResultText(data.optString("lastText"));
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                callback.onFailed(errorCode, message);
            }

        });
    }

}
