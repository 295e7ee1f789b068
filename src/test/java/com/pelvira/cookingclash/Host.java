package com.pelvira.cookingclash;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import com.dranelio.game.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

/**
 * The host's part under Robolectric, for the start and the tests: the backend stand-in runs, the
 * device is online, display frames follow the clock, and posted and background work is let finish.
 */
public final class Host {

    /** Counts what is printed, so settling can tell when the program has gone quiet. */
    private static final class CountingStream extends PrintStream {
        volatile long count;

        CountingStream(PrintStream out) {
            super(out, true);
        }

        @Override
        public void write(byte[] buf, int off, int len) {
            count++;
            super.write(buf, off, len);
        }
    }

    private static final CountingStream OUTPUT = new CountingStream(System.out);

    static {
        System.setOut(OUTPUT);
    }

    /** Every message that has reached the game, in order. */
    public static final List<String> GAME_MESSAGES = new CopyOnWriteArrayList<>();

    private Host() {
    }

    /**
     * Starts the host, launches the manifest's launcher activity as the launcher does, and lets its
     * start-up work finish. Messages to the game are kept in GAME_MESSAGES and printed.
     */
    public static ActivityController<? extends MainActivity> launch() throws ClassNotFoundException {
        start();
        UnityPlayer.messageListener = (object, method, message) -> {
            GAME_MESSAGES.add(message);
            System.out.println("[Game] " + object + "." + method + "(" + message + ")");
        };
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends MainActivity> controller = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(MainActivity.class), launcher).setup();
        settle();
        return controller;
    }

    /** Starts the backend stand-in, the manifest's content providers, and brings the device online. */
    public static void start() {
        BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        try {
            // The system starts the declared providers with the process; Robolectric leaves that to the host.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The device has a browser for web links.
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, web);
        // Frames are drawn as the clock advances, so endless animations don't spin the looper.
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idle();
        setOnline(true);
    }

    /**
     * The device's network gets internet over Wi-Fi, or loses it; the registered callbacks are
     * told, as the system tells them.
     */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(cm).setNetworkCapabilities(network, caps);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (online) {
                callback.onAvailable(network);
            } else {
                callback.onLost(network);
            }
        }
    }

    /** The last message to the game that starts with prefix. */
    public static String lastGameMessage(String prefix) {
        for (int i = GAME_MESSAGES.size() - 1; i >= 0; i--) {
            if (GAME_MESSAGES.get(i).startsWith(prefix)) {
                return GAME_MESSAGES.get(i);
            }
        }
        throw new AssertionError("no " + prefix + " in " + GAME_MESSAGES);
    }

    /** The third argument of a JavaBack call, e.g. the user JSON of backLoginRet. */
    public static JSONObject payload(String message) throws JSONException {
        int start = message.indexOf("\",\"", message.indexOf("\",\"") + 3) + 3;
        return new JSONObject(message.substring(start, message.lastIndexOf("\")")));
    }

    /**
     * Lets posted and background work finish: the main looper's clock follows real time, and
     * settling ends once nothing has been printed for a second, or after eight seconds.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 8000;
        long quietSince = System.currentTimeMillis();
        long last = quietSince;
        long printed = OUTPUT.count;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (OUTPUT.count != printed) {
                printed = OUTPUT.count;
                quietSince = System.currentTimeMillis();
            }
        }
    }
}
