/*
 * Checks translation and sensitive-word filtering as computed by the local backend, and that
 * switchLanguage sets the default translation target. Every answer lands in one list as a string,
 * settling after each call, so the final assertion checks order and content together.
 */
package com.sf.sdk.session;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pelvira.cookingclash.Host;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.data.SFSensitiveWords;
import com.sf.sdk.data.SFTranslateText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextServicesTest {

    @Test
    public void translateAndSensitiveWordsReturnWhatTheServerComputed() throws Exception {
        Activity activity = Host.launch().get();
        SFPlatform sdk = SFPlatform.getInstance();
        List<String> results = new ArrayList<>();

        sdk.translate("Hello chef", "fr", translation(results));
        Host.settle();
        // "??" is not a language the server supports, so the call fails with code 1027.
        sdk.translate("Hello chef", "??", translation(results));
        Host.settle();
        sdk.checkSensitiveWords("You idiot cheater!", new SFRequestResultListener<SFSensitiveWords>() {
            @Override
            public void onSuccess(SFSensitiveWords words) {
                // Records the filter's status together with the original and filtered text, so the
                // replaced words are visible in the result.
                results.add(words.getStatus() + " " + words.getOriginalText() + " -> " + words.getResultText());
            }

            @Override
            public void onFailed(int code, String message) {
                results.add("failed " + code + " " + message);
            }
        });
        Host.settle();
        // With no target language, the text goes to the language the game switched to.
        sdk.switchLanguage(activity, "de", "DE");
        // switchLanguage changes the locale of both the activity's and the application's
        // configuration.
        assertEquals(Locale.GERMANY, activity.getResources().getConfiguration().getLocales().get(0));
        assertEquals(Locale.GERMANY, activity.getApplication().getResources().getConfiguration().getLocales().get(0));
        // An empty target falls back to the switched language, joined with the country as "de-DE".
        sdk.translate("Hello chef", "", translation(results));
        Host.settle();

        assertEquals(List.of(
                "Hello chef -> [fr] Hello chef (fr)",
                "failed 1027 unsupported language",
                "1 You idiot cheater! -> You ***** *******!",
                "Hello chef -> [de-DE] Hello chef (de-DE)"), results);
    }

    /**
     * Records the original text, the result and the target language code returned with it.
     */
    private static SFRequestResultListener<SFTranslateText> translation(List<String> results) {
        return new SFRequestResultListener<SFTranslateText>() {
            @Override
            public void onSuccess(SFTranslateText text) {
                results.add(text.getOriginalText() + " -> " + text.getResultText() + " (" + text.getTargetLanguageCode() + ")");
            }

            @Override
            public void onFailed(int code, String message) {
                results.add("failed " + code + " " + message);
            }
        };
    }
}
