/*
 * Exercises the SDK features that hand off to other apps: community and browser links, the native
 * share chooser, custom and in-app review, and deep links. Outgoing intents are read back from the
 * Robolectric shadow of the application through browserUrl. Every request callback is recorded as
 * a string in one shared list, so the community and share outcomes are checked together after the
 * share steps. Review answers and deep links get their own lists.
 */
package com.sf.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.pelvira.cookingclash.Host;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.core.R;
import com.sf.sdk.data.SFShareContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Test
    public void linksOpenInTheBrowserAndShareGoesThroughTheChooser() throws Exception {
        Activity activity = Host.launch().get();
        Application app = activity.getApplication();
        SFPlatform sdk = SFPlatform.getInstance();
        // The init config points community links at the local backend, whose port is only known at
        // run time.
        String base = "http://127.0.0.1:" + BackendServer.port();
        List<String> results = new ArrayList<>();

        // Community: a channel key of the init config.
        sdk.community("discord", recorder("discord", results));
        assertEquals(base + "/community/discord", browserUrl(app));
        // "line" is not a channel key, so nothing is started; the listener fails with the
        // data-exception string asserted below.
        sdk.community("line", recorder("line", results));
        assertNull(shadowOf(app).getNextStartedActivity());

        sdk.openBrowser("https://cookingclash.test/news");
        assertEquals("https://cookingclash.test/news", browserUrl(app));

        // Native share: an app on the device takes plain text; the chooser's result is the answer.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        // The shadow package manager needs both the activity and a matching SEND filter for
        // text/plain; without them the chooser has no target.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(chat, filter);
        SFShareContent content = new SFShareContent();
        content.setShareType("text/plain");
        content.setShareTitle("Cooking Clash");
        content.setShareContent("Beat my score!");
        content.setShareUrl("https://cookingclash.test/invite");
        sdk.shareNative(activity, content, recorder("share", results));
        Host.settle();
        // The share is started for a result, so it is read from the activity's shadow rather than
        // the application's.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text extra joins the title, content and URL with newlines, in that order.
        assertEquals("Cooking Clash\nBeat my score!\nhttps://cookingclash.test/invite", send.getStringExtra(Intent.EXTRA_TEXT));
        // Feeding RESULT_OK back for the chooser intent is what triggers the "share ok" callback.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        Host.settle();
        // Leftover started activities are cleared so the later browserUrl calls see only the
        // review intents.
        shadowOf(app).clearNextStartedActivities();
        // A file share without files is refused.
        content.setShareType("image/png");
        // The image share fails with code -1 and a null message before any chooser is started.
        sdk.shareNative(activity, content, recorder("share image", results));

        assertEquals(List.of("discord ok", "line failed -1 " + activity.getString(R.string.sf_error_data_exception),
                "share ok", "share image failed -1 null"), results);

        // Custom review: a score at or above googleStoreScore (4) opens the store page.
        List<Boolean> reviews = new ArrayList<>();
        // A score of 3 is below the threshold of 4, so no activity starts, yet the listener still
        // receives true.
        sdk.launchGameCustomReview(3f, "ok", reviews::add);
        assertNull(shadowOf(app).getNextStartedActivity());
        // A score of 5 is at or above 4, so the store page for the app's package is opened.
        sdk.launchGameCustomReview(5f, "great", reviews::add);
        assertEquals("https://play.google.com/store/apps/details?id=com.pelvira.cookingclash", browserUrl(app));
        // No Play Store on this device: the in-app review flow cannot start.
        sdk.launchInAppReview(activity, reviews::add);
        Host.settle();
        // Both custom reviews answer true whatever the score; only the in-app flow answers false.
        assertEquals(List.of(true, true, false), reviews);

        // Deep links reach the listener through AppsFlyer.
        List<String> links = new ArrayList<>();
        // The listener records the link's URI together with its "dish" parameter, so one string
        // shows both parts of the delivery.
        sdk.setDeepLinkListener(link -> links.add(link.getUri() + " " + link.getDeepLink().optString("dish")));
        AppsFlyerLib.getInstance().performOnDeepLinking(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://cookingclash.test/open?dish=paella")), app);
        Host.settle();
        assertEquals(List.of("https://cookingclash.test/open?dish=paella paella"), links);
    }

    /**
     * Pops the next activity started from the application and requires it to be a VIEW intent; if
     * nothing was started, the test fails here.
     */
    private static String browserUrl(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Names each callback so that results from different calls can be told apart in the shared
     * list.
     */
    private static SFRequestListener recorder(String name, List<String> results) {
        return new SFRequestListener() {
            @Override
            public void onSuccess() {
                results.add(name + " ok");
            }

            @Override
            public void onFailed(int code, String message) {
                results.add(name + " failed " + code + " " + message);
            }
        };
    }
}
