/*
 * Checks that a pushed message still produces a notification when the network is down. With the
 * network down, the Remote Config fetch the push triggers fails. Host.start brings up the backend
 * and the content providers without launching an activity. The default network is then marked
 * inactive, and an intent is handed straight to MyFirebaseMessagingService. The one posted
 * notification must carry the gcm title and body as sent, not text looked up through the local_
 * keys.
 */
package com.dranelio.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelvira.cookingclash.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Its own JVM: Remote Config must not have been fetched yet, so the push's fetch is due. */
@RunWith(RobolectricTestRunner.class)
public class PushOfflineTest {

    @Test
    public void failedRemoteConfigFetchStillLetsTheMessageThroughUnlocalized() {
        // Host.start brings the device online; the next lines then take the default network down
        // only for this service.
        Host.start();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setDefaultNetworkActive(false);
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("google.message_id", "0:2001")
                .putExtra("gcm.notification.title", "Kitchen")
                .putExtra("gcm.notification.body", "Come back")
                .putExtra("local_title", "push_kitchen_title")
                .putExtra("local_body", "push_kitchen_body");
        // Builds, creates and starts the service with the intent, as the system delivers a
        // message; startCommand gets flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        Host.settle();
        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        // "Kitchen" is the raw gcm title: with the fetch failed, local_title is not turned into
        // localized text.
        assertEquals("Kitchen", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
