/*
 * Hosts a Unity game inside an Android activity and bridges string-coded messages from the game to
 * an SDK helper, Firebase, the Facebook SDK and Android system services. The game calls the static
 * getMsg or postMsg, which route through dealWithMsg to one of two methods: msgRunInTime runs on
 * the caller's thread and returns a value, while msgRunOnUi posts its work to the UI thread and
 * returns at once. Replies go back to the game through CallBackToUnity, which queues messages
 * until the game reports it is ready, or as script strings handed to Junction. The static activity
 * field is set only by the task-root instance in onCreate, and getMsg, postMsg and several other
 * static methods read it, so onCreate must run before them. A splash overlay covers the Unity view
 * at start and fades out once the game reports launch.
 */
package com.dranelio.game;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.common.box.Junction;
import com.facebook.FacebookSdk;
import com.safedk.android.utils.Logger;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.core.R;
import com.unity3d.player.UnityPlayer;
import com.utils.CommonUtils;
import com.utils.VibrationUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends com.unity3d.player.UnityPlayerActivity {

    /**
     * Shared handle for the static bridge methods; only an instance that is the task root assigns
     * it, so a second, non-root instance never replaces it.
     */
    public static MainActivity activity = null;

    private static final int BACK_KEY_CODE = KeyEvent.KEYCODE_BACK;
    /**
     * Set by the "SetWritePath" message in dealWithMsg, which stores the parameter as given.
     */
    public String gameWritePath = "";
    private View view = null;

    AnimationDrawable animationDrawable=null;
    AnimationDrawable loopAnimationDrawable=null;
    ISdkHelp iSdkHelp = null;
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    private FrameLayout splashContainer;
    private ImageView splashImage;

    /**
     * Holds callback strings sent before the game signals readiness; it is read and written only
     * inside the synchronized CallBackToUnity and onUnityReady, so its first-in, first-out order
     * is kept across threads.
     */
    private Queue<String> messageQueue = new LinkedList<>();
    /**
     * Kept so hideSplashScreen can cancel the entrance animation if the game launches before it
     * ends.
     */
    private AnimatorSet splashAnimatorSet;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-root instance returns right after the super call, so it sets up no SDK, splash or
        // consent, and onDestroy's identity check stops it from tearing down the root's SDK.
        if (!isTaskRoot()) {
            return;
        }
        
        MainActivity.activity = this;
        
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        Junction.setContext(this);
        View decorView = getWindow().getDecorView();
        // A value of 0 clears every system UI visibility flag, so the status and navigation bars
        // are shown normally.
        int uiOptions = 0;
        decorView.setSystemUiVisibility(uiOptions);
        
        // The debug resource flag only decides GameConfig.isDebug; SdkHelper is the implementation
        // in either branch.
        if (iSdkHelp == null) {
            if (MainActivity.activity.getResources().getBoolean(R.bool.isDebug)) {
                iSdkHelp = new SdkHelper();
                GameConfig.isDebug = true;
            } else {
                iSdkHelp = new SdkHelper();
            }
        }
        // A JSONException from init is printed and startup goes on, so later iSdkHelp calls may
        // run against a helper that did not finish initialising.
        try {
            iSdkHelp.init(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Handles a shortcut that cold-started the app; onNewIntent covers shortcuts that arrive
        // while the activity already exists.
        handleShortcutIntent(getIntent());

        MainActivity.activity.runOnUiThread(new Runnable() {
            public void run() {
                showSplashScreen();
            }
        });
        // Consent is refreshed after a 400 ms delay, so it runs after the splash has been posted.
        initUmpConsent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is logged; only Back is forwarded to the game, and the super call still
        // runs so the default Back handling follows.
        CommonUtils.printLog("onKeyDown    "+keyCode);
        if (keyCode == BACK_KEY_CODE) {
            handleBackKeyEvent();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the root instance set the SDK up, so only it tears it down.
        if (activity == this) {
            SFPlatform.getInstance().destroy();
        }
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent returns this one rather than the launch
        // intent.
        setIntent(intent);
        handleShortcutIntent(intent);
    }
    
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
    }

    private void handleShortcutIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        if (!"app".equals(data.getScheme()) || !"shortcut".equals(data.getHost())) {
            return;
        }
        String shortcutId = data.getLastPathSegment();
        if (shortcutId == null) {
            return;
        }
        // Each known id is passed to the game as a fixed script string through Junction, with "1"
        // as the status argument.
        if ("report".equals(shortcutId)) {
            android.util.Log.i("Shortcut", "Open shortcut: email");
            Junction.setCallback("JavaBack.backShortcutIntent(\"SfSdk\",\"1\",\"report\");");
        } else if ("stay".equals(shortcutId)) {
            android.util.Log.i("Shortcut", "Open shortcut: love");
            Junction.setCallback("JavaBack.backShortcutIntent(\"SfSdk\",\"1\",\"stay\");");
        }
    }
    
    /**
     * Returns true only for PERMISSION_GRANTED; PermissionChecker also reports a permission whose
     * app-op is denied as not granted.
     */
    public Boolean hasPermission(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }
    
    public void addSubView(View view) {
        // Adds the view on top of the Unity player's view hierarchy; requestLayout makes sure it
        // is measured and laid out on the next pass.
        mUnityPlayer.addView(view);
        view.requestLayout();
    }
    
    /**
     * Called from msgRunInTime when the game sends "SdkCallBackHelperInited". It sets the ready
     * flag first, so any later CallBackToUnity sends directly, then drains the queue in arrival
     * order. Both methods lock the same monitor, so no message can be queued during the drain and
     * left behind.
     */
    public synchronized void onUnityReady() {
        isUnityReady = true;
        while (!messageQueue.isEmpty()) {
            UnityPlayer.UnitySendMessage("SdkHelper", "OnAndroidCallback", messageQueue.poll());
            
        }
    }
    
    /**
     * Triggered by the game's "onGameLaunched" message, possibly off the UI thread, so all work is
     * moved onto the UI thread first.
     */
    public void onGameLaunched() {
        MainActivity.activity.runOnUiThread(() -> {
            // This Handler is created on the UI thread inside runOnUiThread, so the hide runs
            // there 400 ms later; the Facebook init below starts at once and does not wait for it.
            new Handler().postDelayed(() -> {
                try {
                    hideSplashScreen();
                } catch (Exception e) {
                    android.util.Log.e("MainActivity", "hideSplashScreen failed", e);
                }
            }, 400L);
            initFacebookEvent();
        });
    }
    
    /**
     * Builds a full-screen white overlay with the centred logo and adds it straight to the Unity
     * player's view, so it covers the game until hideSplashScreen removes it.
     */
    private void showSplashScreen() {
        splashContainer = new FrameLayout(this);
        splashContainer.setBackgroundColor(Color.WHITE);
        // On Android 10 and later, turning off force-dark keeps the white background and the logo
        // from being recoloured when the system dark theme is on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            splashContainer.setForceDarkAllowed(false);
        }
        splashContainer.setFitsSystemWindows(false);
        
        splashImage = new ImageView(this);
        splashImage.setImageDrawable(getDrawable(R.drawable.sf_dranelio_logo));
        splashImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            splashImage.setForceDarkAllowed(false);
        }
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Limits the logo to 60% of the shorter screen side; on a 1080 x 2400 display that is 648
        // px each way, and adjustViewBounds keeps the aspect ratio inside that box.
        int maxSize = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.60f);
        splashImage.setAdjustViewBounds(true);
        splashImage.setMaxWidth(maxSize);
        splashImage.setMaxHeight(maxSize);
        
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
        lp.gravity = Gravity.CENTER;
        // With clipping turned off, the logo is not cut at its bounds when the animation scales
        // it.
        splashContainer.setClipToPadding(false);
        splashContainer.setClipChildren(false);
        splashContainer.addView(splashImage, lp);
        
        mUnityPlayer.addView(splashContainer, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));
        
        // The animation is posted so it starts after layout, when getWidth and getHeight give real
        // sizes for the pivot.
        splashImage.post(new Runnable() {
            @Override
            public void run() {
                startSplashPropertyAnimation();
            }
        });
    }
    
    /**
     * Fades the logo in from transparent while it grows from 94% to full size over 420 ms. When
     * that ends, it starts an endless breathing loop between 100% and 98% scale, 1600 ms each way.
     */
    private void startSplashPropertyAnimation() {
        // Returns early if the splash was already torn down before this posted call ran.
        if (splashImage == null) return;
        // A hardware layer lets the repeated alpha and scale changes be drawn from a cached
        // texture; the layer is removed again in hideSplashScreen.
        splashImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        splashImage.setPivotX(splashImage.getWidth() / 2f);
        splashImage.setPivotY(splashImage.getHeight() / 2f);
        splashImage.setTranslationX(0f);
        splashImage.setTranslationY(0f);
        splashImage.setAlpha(0f);
        splashImage.setScaleX(0.94f);
        splashImage.setScaleY(0.94f);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(splashImage, View.ALPHA, 0f, 1f);
        fadeIn.setDuration(420);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator popScaleX = ObjectAnimator.ofFloat(splashImage, View.SCALE_X, 0.94f, 1.0f);
        ObjectAnimator popScaleY = ObjectAnimator.ofFloat(splashImage, View.SCALE_Y, 0.94f, 1.0f);
        popScaleX.setDuration(420);
        popScaleY.setDuration(420);
        popScaleX.setInterpolator(new DecelerateInterpolator());
        popScaleY.setInterpolator(new DecelerateInterpolator());
        // REVERSE with INFINITE repeat makes each pass run 1 to 0.98 and then 0.98 back to 1, so
        // the scale never jumps.
        final ObjectAnimator breatheX = ObjectAnimator.ofFloat(splashImage, View.SCALE_X, 1f, 0.98f);
        final ObjectAnimator breatheY = ObjectAnimator.ofFloat(splashImage, View.SCALE_Y, 1f, 0.98f);
        breatheX.setRepeatMode(ValueAnimator.REVERSE);
        breatheY.setRepeatMode(ValueAnimator.REVERSE);
        breatheX.setRepeatCount(ValueAnimator.INFINITE);
        breatheY.setRepeatCount(ValueAnimator.INFINITE);
        breatheX.setDuration(1600);
        breatheY.setDuration(1600);
        breatheX.setInterpolator(new AccelerateDecelerateInterpolator());
        breatheY.setInterpolator(new AccelerateDecelerateInterpolator());
        splashAnimatorSet = new AnimatorSet();
        splashAnimatorSet.playTogether(fadeIn, popScaleX, popScaleY);
        // The breathing animators are started only after the entrance set ends, so the two never
        // drive SCALE_X and SCALE_Y at the same time.
        splashAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                breatheX.start();
                breatheY.start();
            }
        });
        splashAnimatorSet.start();
    }
    
    /**
     * Can be called from any thread, because all the work is posted to the UI thread. If the
     * splash is already gone, it only logs a warning, so repeated calls do nothing harmful.
     */
    public void hideSplashScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (splashImage != null && mUnityPlayer != null) {
                        if (splashAnimatorSet != null) {
                            try {
                                // The entrance set is cancelled and the field cleared before the
                                // fade-out starts, so its end listener and this fade do not
                                // compete for the view.
                                splashAnimatorSet.cancel();
                            } catch (Exception ignored) {}
                            splashAnimatorSet = null;
                        }
                        splashImage.animate().cancel();
                        splashImage.clearAnimation();
                        // A 300 ms accelerating fade from full opacity to none. Views are removed
                        // only in onAnimationEnd, so the overlay stays on screen until the fade
                        // has finished.
                        Animation fadeOut = new AlphaAnimation(1f, 0f);
                        fadeOut.setDuration(300);
                        fadeOut.setInterpolator(new AccelerateInterpolator());
                        fadeOut.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) {}
                            public void onAnimationEnd(Animation animation) {
                                try {
                                    if (splashContainer != null) {
                                        // The container is removed from the Unity view before it
                                        // is emptied and both fields set to null, which lets a
                                        // later call see null and log instead of acting twice.
                                        mUnityPlayer.removeView(splashContainer);
                                        splashContainer.removeAllViews();
                                        splashContainer = null;
                                    }
                                    if (splashImage != null) {
                                        // Drops the hardware layer and the drawable so the logo
                                        // bitmap can be freed once the view is gone.
                                        splashImage.setLayerType(View.LAYER_TYPE_NONE, null);
                                        splashImage.setImageDrawable(null);
                                        splashImage = null;
                                    }
                                } catch (Exception e) {
                                    android.util.Log.e("MainActivity", "Failed to remove splash screen", e);
                                }
                            }
                        });
                        splashImage.startAnimation(fadeOut);
                    } else {
                        android.util.Log.w("MainActivity", "splashImage or mUnityPlayer is null, cannot hide splash screen");
                    }
                } catch (Exception e) {
                    android.util.Log.e("MainActivity", "hideSplashScreen error", e);
                }
            }
        });
    }

    
    public void goToMarket(String marketParams) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id="+activity.getPackageName()));
            // Limiting the intent to the store app's package means it resolves only when that app
            // is installed.
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                safedkStartActivity(activity, intent);
            } else {

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(marketParams));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    safedkStartActivity(activity, intent);
                }
            }
        } catch (ActivityNotFoundException anfe) {
        }

    }
    
    /**
     * Any failure, such as a malformed URL or no app able to view it, is only printed, and the
     * call returns normally.
     */
    public void goToBrowser(String urlAdd) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlAdd));
            safedkStartActivity(activity, intent);
        } catch (Exception e) {
            System.out.println(e);
        }
    }
    
    public String getFireBaseToken() {
        return iSdkHelp.getBackFirebaseToken();
    }
    
    /**
     * Synchronous entry point: always takes the immediate path, so the caller receives
     * msgRunInTime's return value.
     */
    public static String getMsg(String msgCode, String param) {
        return activity.dealWithMsg(msgCode, param, false);
    }

    /**
     * With bPlatFormCall true, the work is posted to the UI thread and any value is dropped; with
     * false, it runs at once on the calling thread.
     */
    public static void postMsg(String msgCode, String param, boolean bPlatFormCall) {
        activity.dealWithMsg(msgCode, param, bPlatFormCall);
    }
    
    /**
     * Read and written only inside synchronized methods; once set to true it is never reset.
     */
    private boolean isUnityReady = false;

    /**
     * A null message is ignored. Before readiness, messages are stored in order and sent later by
     * onUnityReady; after it, they go straight to the SdkHelper GameObject's OnAndroidCallback.
     * Either way, the message is logged.
     */
    public synchronized void CallBackToUnity(String unityMsg) {
        if (unityMsg == null)
            return;
        if (isUnityReady) {
            UnityPlayer.UnitySendMessage("SdkHelper", "OnAndroidCallback", unityMsg);
        } else {
            messageQueue.add(unityMsg);
        }
        CommonUtils.printLog("Send CallBackToUnity Msg: " + unityMsg);
    }
    

    public String dealWithMsg(String msgCode, String param,boolean bPlatFormCall) {
        // SetWritePath is handled here on both paths and returns an empty string, so it never
        // reaches either switch.
        if (msgCode.equals("SetWritePath")) {
            gameWritePath = param;
            return "";
        }

        if (bPlatFormCall) {
            return activity.msgRunOnUi(msgCode, param);
        } else {
            return activity.msgRunInTime(msgCode, param);
        }
    }
    
    public void setMaxUid(String maxUid) {
    }
    
    public void setUserProperty(String key, String value) {
        // Reads the Firebase instance through the static activity, so it needs the root instance's
        // onCreate to have run.
        activity.mFirebaseAnalytics.setUserProperty(key, value);
        CommonUtils.printLog("setUserProperty:" + key + "  value:" + value);
    }
    
    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, always
     * 32 characters. It returns null only if the digest cannot be computed.
     */
    public String MD5(String str) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            byte[] m = md5.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < m.length; i++) {
                // Java bytes are signed, so adding 256 maps, for example, -1 to 255, which gives
                // "ff"; values below 16 get a leading zero, so 10 becomes "0a".
                int k = m[i];
                if (k < 0)
                    k += 256;
                if (k < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(k));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * On a NameNotFoundException it falls back to "1.0.0"; otherwise it returns the installed
     * versionName.
     */
    public static String getNativeVersion() {
        String versionName = "";
        try {
            PackageInfo packageInfo = null;
            // Android 13 and later take the PackageInfoFlags overload, while older releases take
            // the int flags form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageInfo = activity.getPackageManager()
                        .getPackageInfo(activity.getApplication().getPackageName(), PackageManager.PackageInfoFlags.of(0));
            } else {
                packageInfo = activity.getPackageManager().getPackageInfo(activity.getApplication().getPackageName(), 0);
            }
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.0.0";
        }
        return versionName;
    }
    
    /**
     * Collects the decimal digits of x and y, sorts them in ascending order and joins them. For
     * example, (12, 3) gives digits 2, 1, 3, which become "123". Zero or negative arguments add no
     * digits.
     */
    public static String splitIntoDigits(int x, int y) {
        StringBuilder sb = new StringBuilder();
        ArrayList<Integer> split = new ArrayList<>();
        while (x > 0) {
            split.add(x % 10);
            x /= 10;
        }
        while (y > 0) {
            split.add(y % 10);
            y /= 10;
        }
        Collections.sort(split);
        for (int digit : split) {
            sb.append(digit);
        }
        return sb.toString();
    }

    // Repeatedly sums the decimal digits until a single digit remains.
    private static int genericRoot(int number) {
        int sum = 0;
        // The loop goes on while digits remain or the running sum still has two or more digits.
        // For 987, the sum is 24, which is refilled into number and summed again to give 6. An
        // input of 0 or below returns 0.
        while (number > 0 || sum > 9) {
            // When the digits of number are used up, the partial sum becomes the new number and
            // the sum restarts.
            if (number == 0) {
                number = sum;
                sum = 0;
            }
            sum += number % 10;
            number /= 10;
        }
        return sum;
    }

    
    /**
     * Tags the notification permission request so its result can be matched to this request.
     */
    final int PERMISSION_REQUEST_CODE = 112;
    
    public void getNotificationPermission() {
        try {
            // Applies only above API 32, where POST_NOTIFICATIONS is a runtime permission. It asks
            // only when no rationale needs to be shown, and any exception is swallowed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing below Android 8. Creating a channel with an id that already exists updates its
     * name and description rather than adding a second channel.
     */
    public void CreateNotificationChannel(String channelName, String channelDescription, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel =
                new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);


            NotificationManager notificationManager = ContextCompat.getSystemService(this, NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
    
    /**
     * Returns total device RAM in MiB, dividing bytes by 2^20; for example, 4294967296 bytes gives
     * 4096. If no ActivityManager is available, the fields stay zero and the result is 0.
     */
    public long getTotalMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = ContextCompat.getSystemService(activity.getApplication(), ActivityManager.class);
        if (activityManager != null) {
            activityManager.getMemoryInfo(mi);
        }
        return mi.totalMem / 1048576L;
    }
    
    /**
     * Returns currently available system RAM in MiB, using the same division by 2^20 as
     * getTotalMemory.
     */
    public long getActivityAvailMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = ContextCompat.getSystemService(activity.getApplication(), ActivityManager.class);
        if (activityManager != null) {
            activityManager.getMemoryInfo(mi);
        }
        return mi.availMem / 1048576L;
    }
    
    public long getAllAvailMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = ContextCompat.getSystemService(activity.getApplication(), ActivityManager.class);
        if (activityManager != null) {
            activityManager.getMemoryInfo(mi);
        }
        return mi.availMem / 1048576L;
    }

    /**
     * Compares the sorted digits of x*y with the sorted digits of x and y together. For (21, 60,
     * true), 21*60 = 1260, and both sides sort to "0126", so the result is true. With isEn set, it
     * first returns false when either factor is ten or more times the other.
     */
    public static boolean isVampireNumber(int x, int y, boolean isEn) {
        if (isEn) {
            if (x * 10 <= y || y * 10 <= x) {
                return false;
            }
        }
        String s1 = splitIntoDigits(x * y, 0);
        String s2 = splitIntoDigits(x, y);
        return s1.equals(s2);
    }

    /**
     * Accepts an optional leading '+' or '-' followed by decimal digits. For example, "-42"
     * accumulates 4 and then 42 and returns -42. A null or empty string, or any non-digit after
     * the sign, throws NumberFormatException. A lone sign character returns 0.
     */
    public static int parseInt(String s) throws NumberFormatException {
        if (s == null || s.length() == 0) {
            throw new NumberFormatException("null");
        }
        int result = 0;
        boolean negative = s.charAt(0) == '-';
        boolean positive = s.charAt(0) == '+';
        // Skip a leading sign character
        int i = (negative || positive) ? 1 : 0;
        int len = s.length();
        while (i < len) {
            if (!Character.isDigit(s.charAt(i))) {
                throw new NumberFormatException("s=".concat(s));
            }
            // Character.isDigit also accepts non-ASCII digits, but only the subtraction of '0' is
            // applied.
            result = s.charAt(i) + result * 10 - '0';
            i++;
        }
        return negative ? -result : result;
    }

    /**
     * Runs on the caller's thread and returns a value only for the getter codes. Other known
     * codes, and unknown ones, return an empty string.
     */
    public String msgRunInTime(String msgCode, String param) {
        String retVal = "";

        switch (msgCode) {
            case "SfSdkLogEvent":
                iSdkHelp.logEvent(param);
                break;
            case "logAF":
                iSdkHelp.logAfEvent(param);
                break;
            case "firebaseLogEvent":
                iSdkHelp.logFirebaseEvent(param);
                break;
            case "adMobOnAdPaid":
                try {
                    iSdkHelp.admobOnAdPaid(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "applovinOnAdPaid":
                try {
                    iSdkHelp.applovinOnAdPaid(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "SdkCallBackHelperInited":
                // This is the readiness signal that releases the queued callbacks.
                onUnityReady();
                break;
            case "setSuperProgerties":
                try {
                    iSdkHelp.setSuperProgerties(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "onGameLaunched":
                onGameLaunched();
                break;
            case "maxAdsIsAdLoaded":
                break;
            case "getRoleID":
                retVal = iSdkHelp.getRoleID();
                break;
            case "getSdkUid":
                retVal = iSdkHelp.getSdkUid();
                break;
            case "getSdkDevId":
                retVal = iSdkHelp.getSdkDevId();
                break;
            case "getGameServerDomainWhenOtherError":
                retVal = iSdkHelp.getGameServerDomainWhenOtherError(param);
                break;
            case "getGameServerIpWhenSSLError":
                retVal = iSdkHelp.getGameServerIpWhenSSLError(param);
                break;
            case "getGameServerIpWhenUnknownHost":

                retVal = iSdkHelp.getGameServerIpWhenUnknownHost(param);
                break;
            case "RetGameLogicData":
                // Sends the last string built by BuildGameLogicData; if that method has not run
                // yet, the empty string is sent.
                Junction.setCallback("JavaBack.backRetGameLogicData(\"intime\",\"1\",\"" + gameLogicData + "\")");
                break;
            case "submitGameData":
                try {
                    iSdkHelp.submitGameData(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getTotalMemory":
                retVal = String.valueOf(getTotalMemory());
                break;
            case "getActivityAvailMemory":
                retVal = String.valueOf(getActivityAvailMemory());
                break;
            case "getAllAvailMemory":
                retVal = String.valueOf(getAllAvailMemory());
                break;
            case "getMemoryInfo":
                // Unlike the three getters above, this reports raw byte counts as a JSON string.
                retVal = String.valueOf(getMemoryInfo(activity.getApplication()));
                break;
            case "writeServerSnapshot":
                iSdkHelp.writeServerSnapshot(param);
                break;
            case "deleteServerSnapshot":
                iSdkHelp.deleteServerSnapshot();
                break;
            case "readServerSnapshot":
                iSdkHelp.readServerSnapshot();
                break;
            case "getRemoteConfig":
                retVal = iSdkHelp.getRemoteConfig(param);
                break;

            case "firebaseCrashCustomKey":
                try {
                    iSdkHelp.firebaseCrashCustomKey(param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return retVal;
    }
    String gameLogicData = "";
    /**
     * Builds a JSON snapshot of the SDK state that "RetGameLogicData" later sends. The device id
     * is always present, while DistinctId is added only when the helper reports it is initialised.
     */
    public void BuildGameLogicData() throws JSONException {
        JSONObject gameLogicJsonData = new JSONObject();
        if (iSdkHelp.isInit()){
            gameLogicJsonData.put("SfSdkInited",true);
            gameLogicJsonData.put("DistinctId", iSdkHelp.getShuShuId());
            gameLogicJsonData.put("Sf_DevId", iSdkHelp.getSdkDevId());
        }else {
            gameLogicJsonData.put("SfSdkInited",false);
            gameLogicJsonData.put("Sf_DevId", iSdkHelp.getSdkDevId());
        }
        gameLogicData = gameLogicJsonData.toString();
    }

    /**
     * Posts the switch to the UI thread and returns the empty retVal at once, so callers never get
     * a result from these codes; any replies come back asynchronously.
     */
    public String msgRunOnUi(String msgCode, String param) {
        String retVal = "";

        activity.runOnUiThread(new Runnable() {
            public void run() {
                switch (msgCode) {
                    case "getLinkDetail":
                        iSdkHelp.getLinkState();
                        break;
                    case "guestLogin":
                        iSdkHelp.login();
                        break;
                    case "switchAccount":
                        iSdkHelp.switchAccountUI();
                        break;
                    case "sdkLogout":
                        iSdkHelp.logout();
                        break;
                    case "DeleteAccount":
                        iSdkHelp.deleteAccount();
                        break;
                    case "linkAccount":
                        // The link type comes through the local parseInt, so a non-numeric param
                        // throws on the UI thread.
                        int type = parseInt(param);
                        iSdkHelp.linkAccount(type);
                        break;
                    case "queryGoogleProductDetails":
                        try {
                            iSdkHelp.queryGoogleProductDetails(param);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "sdkPay":
                        try {
                            iSdkHelp.doSdkPay(param);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "queryRestorePurchase":
                        iSdkHelp.queryRestorePurchase();
                        break;
                    case "SFSharePlatform":
                        try {
                            iSdkHelp.sharePlatform(param);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case "shake":
                        vibrate(param);
                        break;
                    case "openCommunity":
                        iSdkHelp.openCommunity(param);
                        break;
                    case "userCenter":
                        iSdkHelp.userCenter();
                        break;
                    case "gameingCommunity":
                        iSdkHelp.community();
                        break;
                    case "openService":
                        iSdkHelp.serviceCenter();
                        break;
                    case "getLeaderboard":
                        try {
                            iSdkHelp.getLeaderboard(param);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "getLeaderboards":
                        try {
                            iSdkHelp.getLeaderboards(param);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "submitPlayerScore":
                        try {
                            iSdkHelp.submitPlayerScore(param);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "callInitSfSdkFunc":
                        try {
                            iSdkHelp.initSDK();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "SFShare":
                        try {
                            iSdkHelp.shareContent(param);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "goBrowser":
                        activity.goToBrowser(param);
                        break;
                    case "goMarket":
                        activity.goToMarket(param);
                        break;
                    case "reportException2Firebase":
                        iSdkHelp.reportException2Firebase(param);
                        break;
                    case "allAppShare":
                        break;
                    case "inviteFacebookFriends":
                        try {
                            iSdkHelp.inviteFacebookFriends(param);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "clearDeepLinkValueStr":
                        iSdkHelp.clearDeepLinkValueStr(param);
                        break;
                    case "fbShare":

                        break;
                    case "fbLogin":
                        iSdkHelp.switchAccount(param);
                        break;
                    case "ShowComment":
                        iSdkHelp.showGooglePlayReview();
                    case "whatShare":

                        break;
                    case "maxAdsShowAd":
                        break;
                    case "maxAdsHideAd":
                        break;
                    case "onAdRevenuePaid":
                        break;
                    case "sfsdkShareToGroup":

                        break;

                    case "getNotificationPermission":
                        getNotificationPermission();
                        break;
                    case "getGameServerDomainWhenOtherError":

                        iSdkHelp.getGameServerDomainWhenOtherError(param);
                        break;
                    case "getGameServerIpWhenSSLError":

                        iSdkHelp.getGameServerIpWhenSSLError(param);
                        break;
                    case "getGameServerIpWhenUnknownHost":
                        iSdkHelp.getGameServerIpWhenUnknownHost(param);
                        break;

                    default:
                        break;
                }
            }
        });

        return retVal;
    }
    
    /**
     * Packs the raw MemoryInfo fields into JSON: available and total memory in bytes, the
     * low-memory threshold, and the lowMemory flag. If no ActivityManager is available, all of
     * them are zero or false.
     */
    private static JSONObject getMemoryInfo(Context context) {
        JSONObject ret = new JSONObject();
        try {
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            ActivityManager am = ContextCompat.getSystemService(context, ActivityManager.class);
            if (am != null) {
                am.getMemoryInfo(outInfo);
            }
            ret.put("availableMemory", outInfo.availMem)
                    .put("totalMemory", outInfo.totalMem)
                    .put("threshold", outInfo.threshold)
                    .put("lowMemory", outInfo.lowMemory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Expects JSON such as {"duration":50,"intensity":128}. A missing or non-numeric key throws a
     * JSONException, which is printed, and no vibration happens. It always returns an empty
     * string.
     */
    public static String vibrate(String param) {

        try {

            JSONObject jsonObject = new JSONObject(param);
            long duration = jsonObject.getLong("duration");
            int amplitude = jsonObject.getInt("intensity");
            VibrationUtils.vibrate(activity,duration, amplitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    static Vibrator vibrator = null;

    public String getAppsflyerID() {
        return iSdkHelp.getAppsflyerID();
    }

    /**
     * Returns width divided by height in pixels, for example 1080 / 2400 = 0.45 in portrait.
     */
    private float getScreenRatio() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = (float) displayMetrics.widthPixels / displayMetrics.heightPixels;
        return density;
    }
    private void handleBackKeyEvent() {
        CommonUtils.printLog("handleBackKeyEvent");
        // KEYCODE_BACK is 4, so both quoted arguments are "4" and the game receives
        // JavaBack.onKeyDown("4","4").
        Junction.setCallback("JavaBack.onKeyDown(\"" + BACK_KEY_CODE + "\",\"" + 4 + "\");");
    }
    
    /**
     * Runs the Facebook SDK setup on a new background thread so that fullyInitialize does not
     * block the UI thread.
     */
    private void initFacebookEvent() {
        try {
            new Thread(initFacebookSdk).start();
        } catch (Exception e) {
            android.util.Log.e("Facebook", "Facebook init thread failed", e);
        }
    }
    private static final Runnable initFacebookSdk = new Runnable() {
        @Override
        public void run() {
            try {
                // Turns on automatic initialisation, automatic app-event logging and advertiser ID
                // collection before fullyInitialize, so it starts with those settings. Failures
                // are only logged.
                FacebookSdk.setAutoInitEnabled(true);
                FacebookSdk.setAutoLogAppEventsEnabled(true);
                FacebookSdk.setAdvertiserIDCollectionEnabled(true);
                FacebookSdk.fullyInitialize();
                android.util.Log.d("Facebook", "Facebook SDK initialized successfully");
            } catch (Exception e) {
                android.util.Log.e("Facebook", "Facebook SDK init failed", e);
            }
        }
    };

    private void initUmpConsent() {
        // The Handler is created on the UI thread inside onCreate, so after 400 ms the runnable
        // already runs there, and the extra runOnUiThread then executes directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConsentUtility.updateConsentInformation(MainActivity.activity);
                    }
                });
            }
        }, 400L);
    }

    // Logs the call through SafeDK before starting the activity.
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // The log line is written even when the intent is null; only the start is skipped.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }


}
