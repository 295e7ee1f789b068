/*
 * Exercises pushed messages through MyFirebaseMessagingService after the game is up. launch()
 * starts the game and sets a listener on SFPlatform that stores every token and message in this
 * instance's lists. deliver() runs the service for one intent and settles. push() builds a
 * notification intent with gcm fields and local_ text keys, and posted() reads the notifications
 * the shadow NotificationManager holds. Each test combines these to check localization and the
 * target channel, the fallback when an image can't be fetched, token forwarding, the permission
 * request, and filtering of AppsFlyer's uninstall ping.
 */
package com.dranelio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelvira.cookingclash.Host;
import com.sf.sdk.SFFirebaseMessagingListener;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.data.SFFirebaseMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Tokens in the order the listener received them; JUnit makes a new instance per test, so each
     * test starts with empty lists.
     */
    private final List<String> tokens = new ArrayList<>();
    private final List<SFFirebaseMessage> messages = new ArrayList<>();

    /** The game is up; S's messaging listener keeps what reaches it. */
    private MainActivity launch() throws Exception {
        MainActivity activity = Host.launch().get();
        MainActivity.getMsg("SdkCallBackHelperInited", "");
        Host.settle();
        SFPlatform.getInstance().setFirebaseMessagingListener(new SFFirebaseMessagingListener() {
            @Override
            public void onMessageReceived(SFFirebaseMessage message) {
                messages.add(message);
            }

            @Override
            public void onFirebaseToken(String token) {
                tokens.add(token);
            }
        });
        return activity;
    }

    /** Hands the intent to the declared messaging service, as the platform does. */
    private static void deliver(Intent intent) {
        // Settling afterwards lets the service's background and posted work finish before the test
        // reads notifications or listener calls.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        Host.settle();
    }

    private static Intent push(String id) {
        // The local_ extras carry keys for texts that the service resolves for the device's
        // language; the gcm title and body are the fallback.
        return new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("google.message_id", id)
                .putExtra("from", "386250417120")
                .putExtra("gcm.notification.title", "Kitchen")
                .putExtra("gcm.notification.body", "Come back")
                .putExtra("gcm.notification.android_channel_id", "kitchen_news")
                .putExtra("local_title", "push_kitchen_title")
                .putExtra("local_body", "push_kitchen_body");
    }

    private static List<Notification> posted() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void pushedMessageBecomesLocalizedNotificationOnTheGameChannel() throws Exception {
        MainActivity activity = launch();
        // The channel is created before delivery so that the notification can be posted on it and
        // keep its channel id.
        activity.CreateNotificationChannel("Kitchen news", "Orders and events", "kitchen_news");
        Locale locale = Locale.getDefault();
        // Only the delivery runs under the French locale; the finally block restores the old
        // default even if delivery throws, so later code is unaffected.
        Locale.setDefault(Locale.FRANCE);
        try {
            deliver(push("0:1001"));
        } finally {
            Locale.setDefault(locale);
        }
        Notification notification = posted().get(0);
        assertEquals(1, posted().size());
        assertEquals("kitchen_news", notification.getChannelId());
        // The French title and text show that local_title and local_body were resolved for
        // Locale.FRANCE rather than the gcm title and body being used.
        assertEquals("Votre cuisine vous attend !", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("De nouvelles commandes arrivent. Revenez cuisiner !",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Kitchen news", activity.getSystemService(NotificationManager.class).getNotificationChannel("kitchen_news").getName());
        assertEquals("0:1001", messages.get(0).getMessageId());
    }

    @Test
    public void pushWithAnImageIsHandledOffTheMainThreadAndShown() throws Exception {
        launch();
        // The image cannot be had (the backend serves none): the notification goes out without it.
        deliver(push("0:1003").putExtra("gcm.notification.image",
                "http://127.0.0.1:" + System.getProperty("backend.port") + "/img/banner.png"));
        assertEquals(1, posted().size());
        assertEquals("0:1003", messages.get(0).getMessageId());
    }

    @Test
    public void tokenReachesSdkPlatformAtStartAndOnRefresh() throws Exception {
        launch();
        Task<String> installToken = FirebaseMessaging.getInstance().getToken();
        // Settling lets the getToken task complete, so getResult returns the token instead of
        // failing.
        Host.settle();
        // Right after launch, the listener has received exactly one token: the install token.
        assertEquals(Arrays.asList(installToken.getResult()), tokens);
        // A NEW_TOKEN intent with a token extra stands for a refresh; the new token is appended
        // after the install token.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "refreshed:token-2"));
        assertEquals(Arrays.asList(installToken.getResult(), "refreshed:token-2"), tokens);
    }

    @Test
    public void gameAsksForTheNotificationPermission() throws Exception {
        MainActivity activity = launch();
        MainActivity.postMsg("getNotificationPermission", "", true);
        Host.settle();
        // The game's request must end in a system permission request for POST_NOTIFICATIONS only.
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void appsFlyerUninstallPingIsNeitherShownNorPassedOn() throws Exception {
        launch();
        // The af-uinstall-tracking extra marks the message as AppsFlyer's uninstall ping; it must
        // post no notification and reach no listener.
        deliver(push("0:1002").putExtra("af-uinstall-tracking", "true"));
        assertTrue(posted().isEmpty());
        assertTrue(messages.isEmpty());
    }
}
