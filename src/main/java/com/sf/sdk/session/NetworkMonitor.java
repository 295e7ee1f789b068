/*
 * Tracks whether the device's active network offers internet and what kind of network it is, and
 * pushes changes to registered listeners. A lazily created singleton reads the initial state from
 * ConnectivityManager when it is constructed. After register, the default-network callback calls
 * onNetworkChanged, which recomputes networkType and connected and posts one notification to the
 * main thread. Until register is called, the values stay as they were read at construction. A
 * listener added later gets the current state right away.
 */
package com.sf.sdk.session;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.sf.sdk.app.ApplicationHolder;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.service.AppExecutors;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkMonitor {

    public interface NetworkListener {
        void onNetworkStateChanged(boolean connected, String type);
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, which requires
     * ApplicationHolder to already hold the application.
     */
    public static class NetworkMonitorHolder {
        @SuppressLint("StaticFieldLeak")
        private static final NetworkMonitor instance = new NetworkMonitor();

        public static NetworkMonitor getInstance() {
            return instance;
        }
    }

    public static NetworkMonitor getInstance() {
        return NetworkMonitorHolder.getInstance();
    }

    /**
     * Copy-on-write, so the main-thread loop in notifyListeners can iterate while listeners are
     * added or removed without a ConcurrentModificationException.
     */
    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();

    private NetworkStateCallback networkCallback;

    private ConnectivityReceiver connectivityReceiver;

    private final Context context;

    private final ConnectivityManager connectivityManager;

    /**
     * Holds one of NONE, VPN, WIFI, 2G, 3G, 4G, 5G or UNKNOWN(...), as produced by
     * detectNetworkType or set when the network is lost.
     */
    private String networkType;

    private boolean connected;

    /**
     * Guards register so the callback is registered at most once; this class never resets it.
     */
    private boolean started;

    private NetworkMonitor() {
        this.context = ApplicationHolder.getApplication();
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.networkType = detectNetworkType(connectivityManager);
        this.connected = hasInternet(connectivityManager);
    }

    public String getNetworkType() {
        return networkType;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isConnected() {
        return connected;
    }

    public void register() {
        if (started) {
            return;
        }
        networkCallback = new NetworkStateCallback();
        // Registering the default-network callback delivers onAvailable right away when a default
        // network exists, so the state is refreshed soon after this call.
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
        started = true;
    }

    public void addListener(NetworkListener listener) {
        // Duplicates are ignored. A new listener is called once immediately, on the caller's
        // thread, with the current state.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listener.onNetworkStateChanged(connected, networkType);
        }
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    /**
     * True only when there is an active network whose capabilities include INTERNET; a missing
     * network or missing capabilities gives false.
     */
    private static boolean hasInternet(ConnectivityManager cm) {
        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
        if (caps == null) {
            return false;
        }
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    private void notifyListeners() {
        // Avoids posting a task when there are no listeners.
        if (listeners.isEmpty()) {
            return;
        }
        AppExecutors.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The fields are read when the task runs, not when it was posted, so several quick
                // changes may deliver the latest state more than once.
                for (NetworkListener listener : listeners) {
                    listener.onNetworkStateChanged(connected, networkType);
                }
            }
        });
    }

    private void onNetworkChanged(boolean available) {
        // On loss the state is forced to NONE and disconnected without any query. On availability,
        // both values are re-read from the active network, which may differ from the network the
        // callback reported.
        if (available) {
            this.networkType = detectNetworkType(connectivityManager);
            this.connected = hasInternet(connectivityManager);
        } else {
            this.networkType = "NONE";
            this.connected = false;
        }
        if (connected) {
            Logger.i("SFSDK", "The network is available, network type is " + networkType + ".");
        } else {
            Logger.e("SFSDK", "The network is unavailable.");
        }
        notifyListeners();
    }

    /**
     * Checks transports first, in the order VPN, then Wi-Fi or Wi-Fi Aware. Otherwise it falls
     * back to the legacy NetworkInfo and maps mobile subtypes to a generation label. Any exception
     * yields UNKNOWN with the exception message.
     */
    private static String detectNetworkType(ConnectivityManager connectivityManager) {
        try {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                return "NONE";
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (capabilities == null) {
                return "NONE";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return "VPN";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WIFI";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                return "WIFI";
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI";
                }
                // Example: the LTE subtype gives 4G; an unlisted subtype named WCDMA gives 3G; an
                // unlisted subtype named X gives UNKNOWN(X).
                switch (activeNetworkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                    case 19: // LTE_CA
                        return "4G";
                    case 20:
                        return "5G";
                    default:
                        String subType = activeNetworkInfo.getSubtypeName();
                        if ("TD-SCDMA".equalsIgnoreCase(subType)) {
                            return "3G";
                        } else if ("WCDMA".equalsIgnoreCase(subType)) {
                            return "3G";
                        } else if ("CDMA2000".equalsIgnoreCase(subType)) {
                            return "3G";
                        } else {
                            return "UNKNOWN(" + subType + ")";
                        }
                }
            } else {
                // Legacy network info that is missing or not available yields NONE, even when
                // capabilities were found above.
                return "NONE";
            }
        } catch (Exception e) {
            return "UNKNOWN(" + e.getMessage() + ")";
        }
    }

    /**
     * Registered by register; both callbacks reach the monitor through the singleton instead of
     * holding a reference to it.
     */
    public static class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

        private NetworkStateCallback() {
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            NetworkMonitor.getInstance().onNetworkChanged(true);
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            // Any loss marks the state NONE; a later onAvailable re-reads the real state.
            NetworkMonitor.getInstance().onNetworkChanged(false);
        }
    }

    public static class ConnectivityReceiver extends BroadcastReceiver {

        private ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every CONNECTIVITY_ACTION broadcast is treated as available, so onNetworkChanged
            // re-reads the actual state, and that may still turn out disconnected.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkMonitor.getInstance().onNetworkChanged(true);
            }
        }
    }

}
