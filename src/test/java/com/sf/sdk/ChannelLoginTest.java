/*
 * Drives SFPlatform's login, link, logout and switch calls against the local backend, and records
 * each listener callback as a short string in calls so every test can check the exact sequence the
 * SDK reported. Before each test, start brings up Host, installs Play services and the Play Store
 * as Google-signed packages, clears the stored login user and inits the platform on a fresh
 * Robolectric activity. Host.settle follows each SDK step so queued work ends before the next call
 * or assertion. The Google and Facebook flows are finished by feeding a cancelled result back to
 * the activity the SDK started.
 */
package com.sf.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.facebook.FacebookActivity;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelvira.cookingclash.Host;
import com.sf.sdk.config2.SdkManager;
import com.sf.sdk.config3.AppConfig;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.login2.UserStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

/** Channel login, link and switch through SFPlatform, with Play Games, Google and Facebook. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {

    /** What reached the SDK listener: "login uid type", "loginFailed code", "link uid type"... */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * The activity the SDK is initialised with and starts its sign-in screens from; tests read
     * those started intents through shadowOf.
     */
    private Activity activity;

    @Before
    public void start() throws Exception {
        Host.start();
        // Runs before init so the SDK sees Play services present; the test that needs them gone
        // removes the package afterwards, and the next start installs it again.
        installPlayServices();
        // Drops any login user kept from an earlier test, so each test starts logged out and its
        // first record is its own login.
        UserStore.clearLoginUser();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SFPlatform.getInstance().init(activity, new SFSimpleSDKListener() {
            @Override
            public void onLoginSuccess(SFUser user) {
                // The space-separated form lets tests take the uid with split(" ")[1] and the
                // account type with split(" ")[2].
                calls.add("login " + user.getUid() + " " + user.getAccountType());
            }

            @Override
            public void onLoginFailed(int code, String message) {
                calls.add("loginFailed " + code);
            }

            @Override
            public void onLinkSuccess(SFUser user) {
                calls.add("link " + user.getUid() + " " + user.getAccountType());
            }

            @Override
            public void onLinkFailed(int code, String message) {
                calls.add("linkFailed " + code);
            }

            @Override
            public void onLogout() {
                calls.add("logout");
            }
        });
        // Lets the work queued by init finish before a test calls the platform.
        Host.settle();
    }

    @Test
    public void aVisitorLinksPlayGamesAndSwitchingToPlayGamesReachesTheSameAccount() throws Exception {
        SFPlatform.getInstance().loginAccount(activity, 1);
        Host.settle();
        // The first record is the visitor login, so "login 123 1" gives uid "123".
        String uid = calls.get(0).split(" ")[1];
        SFPlatform.getInstance().linkAccount(activity, 8);
        Host.settle();
        SFPlatform.getInstance().logout(activity);
        SFPlatform.getInstance().switchAccount(activity, 8);
        Host.settle();
        // The switch to the linked type reaching the same uid shows the link tied both accounts to
        // one user.
        assertEquals(List.of("login " + uid + " 1", "link " + uid + " 8", "logout", "login " + uid + " 8"), calls);
        // The backend user now holds two accounts: the visitor one and the linked one.
        assertEquals(2, BackendServer.state().getJSONObject("users").getJSONObject(uid).getJSONArray("accounts").length());
    }

    @Test
    public void aPlayGamesAccountOfAnotherUserCannotBeLinked() throws Exception {
        // Creates a user through that account type first, so the account already belongs to
        // someone when the next user tries to link it.
        SFPlatform.getInstance().switchAccount(activity, 8);
        Host.settle();
        SFPlatform.getInstance().logout(activity);
        SFPlatform.getInstance().login(activity, false);
        Host.settle();
        SFPlatform.getInstance().linkAccount(activity, 8);
        Host.settle();
        // Only the last record is checked; the logins before it are setup.
        assertEquals("linkFailed 1011", calls.get(calls.size() - 1));
    }

    @Test
    public void googleSignInWithNoAccountOnTheDeviceFailsWithItsCode() {
        SFPlatform.getInstance().loginAccount(activity, 3);
        Host.settle();
        // The SDK starts Google's sign-in activity for a result, and the test reads that intent
        // instead of showing a screen.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.signin.SIGN_IN", signIn.intent.getAction());
        // The account picker closes with nothing chosen.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        Host.settle();
        assertEquals(List.of("loginFailed 1018"), calls);
    }

    @Test
    public void facebookLoginStartsFacebooksLoginScreen() {
        SFPlatform.getInstance().loginAccount(activity, 4);
        Host.settle();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        // Only the low 16 bits of the request code are compared.
        assertEquals(64206, login.requestCode & 0xffff);
        // Without Facebook's app the screen closes unanswered: a cancelled login.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        Host.settle();
        assertEquals(List.of("loginFailed 1018"), calls);
    }

    @Test
    public void withoutPlayServicesAPlayGamesLoginFailsAndOffersToInstallThem() {
        // Removing the package installed by start makes Play services unavailable for this test
        // only.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
        SFPlatform.getInstance().loginAccount(activity, 8);
        Host.settle();
        assertEquals(List.of("loginFailed 1006"), calls);
        // Besides the failure callback, the SDK leaves a dialog showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutGuestLoginTheSdkLoginGoesThroughPlayGames() throws Exception {
        // The init config's loginMode other than 0 turns guest login off.
        AppConfig served = SdkManager.getInstance().getConfig();
        try {
            // toJson plus put gives a copy of the served config that differs only in loginMode;
            // the finally block puts the served config back even if login throws.
            SdkManager.getInstance().setConfig(new AppConfig(served.toJson().put("loginMode", 1)));
            SFPlatform.getInstance().login(activity, false);
            Host.settle();
        } finally {
            SdkManager.getInstance().setConfig(served);
        }
        // One callback only, whose type field is the one the other tests use for Play Games.
        assertEquals(1, calls.size());
        assertEquals("8", calls.get(0).split(" ")[2]);
    }

    /**
     * The device's Google Play services and Play Store, signed as Google signs them (the
     * certificate play-services-basement checks against). Its advertising id service does not
     * answer here.
     */
    private static void installPlayServices() throws Exception {
        // Declares the advertising id action unbindable, so a bind to that service does not
        // connect.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Field known = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        known.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        // Takes the first element of the static array zzm.zza, calls zzf on it for its bytes, and
        // wraps them as the Signature both packages carry.
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) known.get(null))[0]));
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // Uses the library's own required version code, so the installed packages are recent
            // enough for it.
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }
}
