/*
 * Signs the user in through the Facebook LoginManager and turns the result into a UserInfo for the
 * SDK's social login flow. login makes sure the SDK is initialised, registers activityListener on
 * the session lifecycle, binds the session, logs out any previous Facebook login, registers a
 * result callback and then starts the permission request. Activity results travel through
 * activityListener into callbackManager, which triggers onSuccess, onCancel or onError. A success
 * sends a Graph "me" request whose JSON is turned into a UserInfo by buildUserInfo and reported
 * through success. release undoes the registration, the lifecycle listener and the session.
 */
package com.sf.sdk.facebook

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.Profile
import com.facebook.ProfileManager
import com.facebook.c_2
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.sf.sdk.analytics.AnalyticsManager
import com.sf.sdk.common.log.Logger
import com.sf.sdk.constants.FacebookConstants
import com.sf.sdk.core.R
import com.sf.sdk.data.SFSize
import com.sf.sdk.lifecycle.ActivityLifecycleListener
import com.sf.sdk.lifecycle.ActivityResultHandler
import com.sf.sdk.lifecycle.LoginSession
import com.sf.sdk.login.SocialLoginProvider
import com.sf.sdk.model.UserInfo
import com.sf.sdk.util.PackageUtils
import com.sf.sdk.util.UiUtils

import org.json.JSONObject

/**
 * The manager pair is created lazily and together by initLoginManager, then shared by login,
 * logout and release.
 */
class FacebookLoginProvider : SocialLoginProvider() {
    private var loginManager: LoginManager? = null
    private var callbackManager: CallbackManager? = null

    init {
        // buildUserInfo copies this value into every UserInfo, and the failure analytics calls
        // pass the same literal 4.
        loginType = 4
    }

    private fun initLoginManager() {
        // The null guard keeps one manager and one callback manager across repeated init and login
        // calls, so callbacks registered earlier stay on the same instance.
        if (loginManager == null) {
            loginManager = LoginManager.getInstance()
            callbackManager = CallbackManagerImpl()
        }
    }

    /**
     * initialized becomes true only when nothing throws and a manager exists; an exception forces
     * it false, and a call made after a successful init returns at once.
     */
    fun initSdk() {
        try {
            if (initialized) {
                Logger.w("SFSDK", "Facebook login init already. just ignore.")
                return
            }

            initLoginManager()

            @Suppress("KotlinConstantConditions")
            if (loginManager == null) {
                // Returning here leaves initialized false, which makes login report error 1006.
                return
            }
        } catch (e: Exception) {
            Logger.e("SFSDK", "Facebook login init failed with exception.", e)
            initialized = false
            e.printStackTrace()
            return
        }

        Logger.i("SFSDK", "Facebook login initialized.")
        initialized = true
    }

    /**
     * Catching Throwable rather than Exception is what turns a missing-class Error into false.
     */
    override val isSdkAvailable: Boolean
        get() {
            return try {
                // Touching the companion fails when the Facebook SDK is not bundled.
                LoginManager.Companion
                true
            } catch (e: Throwable) {
                false
            }
        }

    override fun login(session: LoginSession) {
        val activity = session.getActivity()

        try {
            // A missing Facebook app only produces a toast and a log line; the login attempt still
            // continues.
            if (!PackageUtils.isAppInstalled(activity, FacebookConstants.PACKAGE_NAME)) {
                UiUtils.showStringToast(activity, R.string.sf_facebook_not_installed)
                Logger.e("SFSDK", "Facebook link failed. The facebook app is not installed.")
            }

            // Init is retried once here, and the second check decides whether the flow aborts with
            // 1006.
            if (!initialized) {
                Logger.i("SFSDK", "Facebook not initialized. just call init to retry.")
                initSdk()
            }

            if (!initialized) {
                Logger.e("SFSDK", "Facebook login init failed.")
                fail(1006, activity.getString(R.string.sf_error_1006))
                return
            }

            // The listener must be registered before the login request starts, so that the
            // activity result returned to the host reaches callbackManager.
            session.getLifecycle().register(activityListener)
            bindSession(session)

            initLoginManager()
            // Logging out first clears any current Facebook login, so each attempt starts a new
            // authorisation.
            loginManager?.logOut()
            // Each login call registers on the same callbackManager; release later removes the
            // entry under the login request code.
            loginManager?.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // Success is not reported yet; the SDK result comes only after
                    // requestUserInfo's Graph response is handled.
                    val facebookUserId = loginResult.accessToken.userId
                    val token = loginResult.accessToken
                    Logger.i("SFSDK", "Facebook login success. facebook user id:" + facebookUserId)

                    requestUserInfo(token)
                }

                override fun onCancel() {
                    Logger.i("SFSDK", "Facebook login failed. user cancel")
                    // A cancel reports code 1018 and analytics reason -5, while an error below
                    // reports 1006 and reason -1 with a message formatted as the exception class
                    // name in brackets followed by the exception text.
                    fail(1018, activity.getString(R.string.sf_error_login_canceled))
                    AnalyticsManager.getInstance().notifyAuthorizationFailed(
                        4,
                        -5,
                        "Sign in action cancelled."
                    )
                }

                override fun onError(e: FacebookException) {
                    Logger.e("SFSDK", "Facebook login failed with exception:$e")
                    e.printStackTrace()
                    fail(1006, activity.getString(R.string.sf_error_1006) + e)
                    AnalyticsManager.getInstance().notifyAuthorizationFailed(
                        4,
                        -1,
                        String.format("[%s]%s", e.javaClass.name, e)
                    )
                }
            })

            // The support fragment is preferred, and only that path passes callbackManager; the
            // native fragment is used only when no support fragment exists. Both paths request
            // DEFAULT_PERMISSIONS.
            val fragment = session.getSupportFragment()
            if (fragment != null) {
                loginManager?.e(fragment, callbackManager, DEFAULT_PERMISSIONS)
            } else {
                @Suppress("DEPRECATION")
                val nativeFragment = session.getFragment()
                loginManager?.d(nativeFragment, DEFAULT_PERMISSIONS)
            }
        } catch (e: Exception) {
            Logger.e("SFSDK", "Facebook login failed with exception:" + e.message)
            e.printStackTrace()
            // Any exception during setup is reported as 1006 with its message appended; a null
            // message is appended as the text null.
            fail(1006, activity.getString(R.string.sf_error_1006) + e.message)
        }
    }

    /**
     * When the session lifecycle releases this listener, onRelease calls release, so provider
     * cleanup follows the session's own cleanup.
     */
    private val activityListener: ActivityLifecycleListener = object : ActivityResultHandler() {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            Logger.i("SFSDK", "onActivityResult called in facebook login.requestCode:$requestCode")
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }

        override fun onRelease() {
            release()
        }
    }

    override fun logout() {
        // logout does nothing when no manager was ever created, that is, when initLoginManager
        // never ran.
        if (loginManager == null) {
            return
        }

        try {
            loginManager?.logOut()
        } catch (e: Exception) {
            Logger.e("SFSDK", "Facebook logout failed with exception.", e)
            e.printStackTrace()
        }
    }

    /**
     * Any callbackManager other than a CallbackManagerImpl throws FacebookException here, before
     * the session is touched. The managers themselves are kept, so a later login reuses them.
     */
    override fun release() {
        if (loginManager != null) {
            val impl = callbackManager
            if (impl !is CallbackManagerImpl) {
                throw FacebookException(
                    "Unexpected CallbackManager, "
                            + "please use the provided Factory."
                )
            }

            // Drop the login callback registered on the callback manager.
            impl.a.remove(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode())
        }

        LoginSession.get()?.let {
            // The listener is unregistered only from a session that is still attached, but the
            // session is cleared in every case where this point is reached.
            if (it.isAttached()) {
                it.getLifecycle().unregister(activityListener)
            }
        }

        LoginSession.clear()
    }

    private fun requestUserInfo(token: AccessToken) {
        // The requested fields match the keys read in buildUserInfo, and the response object
        // reaches buildUserInfo through the JSON callback wrapped by c_2 with argument 2.
        showLoading()
        val parameters = Bundle()
        parameters.putString("fields", "id,name,email,picture,token_for_business")

        val jsonCallback = GraphRequest.GraphJSONObjectCallback { obj, _ -> buildUserInfo(token, obj) }
        val callback = c_2(jsonCallback, 2)
        val request = GraphRequest(token, "me", null, null, callback)

        request.parameters = parameters
        request.httpMethod = HttpMethod.GET
        request.d()
    }

    /**
     * Both branches end in success, so a missing response object still signs the user in, using
     * only the token data and whatever the profile supplies.
     */
    private fun buildUserInfo(token: AccessToken, obj: JSONObject?) {
        val user = UserInfo()
        user.setLoginType(loginType)
        user.setUserId(token.userId)
        user.setToken(token.token) // oauth token

        if (obj != null) {
            user.setName(obj.optString("name"))
            user.setEmail(obj.optString("email"))

            // When a business token is present, the user id becomes the token user id, a pipe and
            // that value, for example 123 and abc give "123|abc"; otherwise the plain token user
            // id stays.
            val tokenForBusiness: String = obj.optString("token_for_business")
            if (!TextUtils.isEmpty(tokenForBusiness)) {
                user.setUserId(
                    token.userId + "|" +
                            tokenForBusiness
                )
            }

            obj.optJSONObject("picture")?.let { picture ->
                picture.optJSONObject("data")?.let { data ->
                    user.setAvatarUrl(data.optString("url"))
                    // optInt would return 0 for absent keys, so the avatar size is set only when
                    // both width and height are present.
                    if (data.has("width") && data.has("height")) {
                        val width = data.optInt("width")
                        val height = data.optInt("height")
                        user.setAvatarSize(SFSize(width, height))
                    }
                }
            }
        } else {
            // Without a response, the name and avatar come from the current profile's f and h
            // fields, with h converted via toString only when non-null; with no profile, only the
            // id and token are set.
            val profile: Profile? = ProfileManager.getInstance().currentProfile
            profile?.let {
                user.setName(it.f)
                user.setAvatarUrl(it.h?.toString())
            }
        }

        success(user)
    }


    companion object {
        /**
         * Both the support and native fragment login paths send these three permissions.
         */
        private val DEFAULT_PERMISSIONS: List<String> =
            listOf("public_profile", "email", "user_friends")
    }
}
