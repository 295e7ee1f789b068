/*
 * Runs a Facebook sign-in as a login provider and reports the outcome through the base class's
 * handleSuccess or handleFailure. initFacebookLogin, which login also calls when needed, creates
 * the shared LoginManager and a CallbackManager and sets running. login then registers an
 * activity-result listener, logs out any earlier session, registers the Facebook callback and
 * starts the read-permission login. The activity result reaches the callback manager through that
 * listener. On success, a Graph "me" request fetches profile fields and buildUserInfo turns them
 * into an ItemInfo. When the host is destroyed, finish unregisters the callback and listener and
 * clears the activity reference.
 */
package com.sf.sdk.facebook

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.Profile
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.sf.sdk.analytics2.AnalyticsManager
import com.sf.sdk.common.log.Logger
import com.sf.sdk.constant.PlatformConstants
import com.sf.sdk.core.R
import com.sf.sdk.data.SFSize
import com.sf.sdk.lifecycle3.ActivityResultRegistry
import com.sf.sdk.lifecycle3.BaseActivityListener
import com.sf.sdk.lifecycle3.FragmentDelegate
import com.sf.sdk.login.LoginProviderBase
import com.sf.sdk.model.ItemInfo
import com.sf.sdk.util.PackageUtils
import com.sf.sdk.util.UiUtils

import java.util.Arrays

import org.json.JSONObject

class FacebookLoginHandler : LoginProviderBase() {

    /**
     * Set together with facebookCallbackManager in ensureLoginManager and null until the first
     * initialisation.
     */
    private var loginManager: LoginManager? = null
    private var facebookCallbackManager: CallbackManager? = null

    init {
        // The inherited type is copied into each ItemInfo's index, and the same value is passed as
        // the first argument to notifyAuthorizationFailed.
        type = 4
    }


    /**
     * Any callback manager type other than CallbackManagerImpl throws FacebookException. The
     * listener is removed only while the fragment is still added.
     */
    override fun finish() {
        if (loginManager != null) {
            val callbackManager = facebookCallbackManager
            if (callbackManager is CallbackManagerImpl) {
                // This Login request-code key is the one finish() removes from the callback
                // manager, undoing the registration made in login().
                val key: Int = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()
                callbackManager.unregisterCallback(key)
            } else {
                throw FacebookException("Unexpected CallbackManager, please use the provided Factory.")
            }
        }
        activityRef.get()?.let {
            if (it.isAdded) {
                it.dispatcher.removeListener(activityResultListener)
            }
        }
        activityRef.clear()
    }

    fun initFacebookLogin() {
        try {
            // The running flag makes repeat calls no-ops; an exception resets it to false, so the
            // next login() tries to initialise again.
            if (running) {
                Logger.w("SFSDK",
                    "Facebook login init already. just ignore.")
                return
            }

            ensureLoginManager()
            if (loginManager == null) {
                return
            }
            Logger.i("SFSDK", "Facebook login initialized.")
            running = true
        } catch (e: Exception) {
            Logger.e("SFSDK", "Facebook login init failed with exception.", e)
            running = false
            e.printStackTrace()
        }
    }


    override fun login(fragmentDelegate: FragmentDelegate) {
        val activity = fragmentDelegate.activity
        try {
            // A missing Facebook app only shows a toast and logs; the method keeps going and still
            // attempts the login.
            if (!PackageUtils.isAppInstalled(activity,
                    PlatformConstants.FACEBOOK_PACKAGES)
            ) {
                UiUtils.showStringToast(activity, R.string.sf_facebook_not_installed)
                Logger.e("SFSDK",
                    "Facebook link failed. The facebook app is not installed.")
            }
            if (!running) {
                Logger.i("SFSDK", "Facebook not initialized. just call init to retry.")
                initFacebookLogin()
            }
            // The second check catches an initialisation that failed or returned early, reports
            // error 1006 and returns before any listener is added.
            if (!running) {
                Logger.e("SFSDK", "Facebook login init failed.")
                handleFailure(1006,
                    activity!!.getString(R.string.sf_error_1006))
                return
            }

            // The listener is added before the login starts, so the activity result can reach the
            // callback manager.
            fragmentDelegate.dispatcher.addListener(activityResultListener)
            bindActivity(fragmentDelegate)

            ensureLoginManager()
            // Log out any previous session before starting a new login
            val manager = loginManager!!
            manager.logOut()
            loginManager!!.registerCallback(facebookCallbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(result: LoginResult) {
                        // The access token carries both the user id and the token string used for
                        // the Graph request.
                        val facebookUserId: String = result!!.accessToken.userId
                        val token: AccessToken = result.accessToken

                        Logger.i("SFSDK", "Facebook login success. facebook user id:$facebookUserId")
                        fetchProfile(token)
                    }

                    override fun onCancel() {
                        Logger.i("SFSDK", "Facebook login failed. user cancel")
                        // A cancel is reported as 1018, with -5 sent to analytics, while errors
                        // use 1006 and -1.
                        handleFailure(1018,
                            activity!!.getString(R.string.sf_error_login_canceled))
                        AnalyticsManager.getInstance()
                            .notifyAuthorizationFailed(4, -5, "Sign in action cancelled.")
                    }

                    override fun onError(error: FacebookException) {
                        Logger.e("SFSDK", "Facebook login failed with exception:$error")
                        error.printStackTrace()
                        handleFailure(1006,
                            activity!!.getString(R.string.sf_error_1006) + error)
                        AnalyticsManager.getInstance().notifyAuthorizationFailed(4, -1,
                            String.format("[%s]%s", error.javaClass.name, error))
                    }
                })

            val supportFragment = fragmentDelegate.supportFragment
            // The support fragment overload receives the callback manager explicitly; the plain
            // fragment overload takes only the permissions.
            if (supportFragment != null) {
                loginManager!!.logInWithReadPermissions(supportFragment,
                    facebookCallbackManager!!, READ_PERMISSIONS)
            } else {
                loginManager!!.logInWithReadPermissions(fragmentDelegate.fragment, READ_PERMISSIONS)
            }
        } catch (e: Exception) {
            Logger.e("SFSDK", "Facebook login failed with exception:" + e.message)
            e.printStackTrace()
            // Any exception thrown while setting up the login, including a null activity, ends
            // here as error 1006 with the exception message appended.
            handleFailure(1006,
                activity!!.getString(R.string.sf_error_1006) + e.message)
        }
    }

    override fun cancel() {
        // Logs out only if a manager has been created, and logout failures are logged rather than
        // passed to the caller.
        if (loginManager != null) {
            try {
                loginManager!!.logOut()
            } catch (e: Exception) {
                Logger.e("SFSDK", "Facebook logout failed with exception.", e)
                e.printStackTrace()
            }
        }
    }

    /**
     * ItemInfo fields are used as they stand. name holds the user id, badge the token string,
     * imageUrl the display name, caption the email and tip the picture URL.
     */
    private fun buildUserInfo(token: AccessToken, jsonObject: JSONObject?) {
        val userInfo = ItemInfo()
        userInfo.index = type

        userInfo.name = token.userId
        userInfo.badge = token.token
        if (jsonObject != null) {
            // optString returns an empty string for a missing key, so absent fields never leave
            // these values null.
            userInfo.imageUrl = jsonObject.optString("name")
            userInfo.caption = jsonObject.optString("email")
            val tokenForBusiness: String = jsonObject.optString("token_for_business")
            if (!TextUtils.isEmpty(tokenForBusiness)) {
                // With user id "123" and business token "abc", name becomes "123|abc"; an empty
                // token leaves just the user id.
                userInfo.name = token.userId + "|" + tokenForBusiness
            }
            val photo: JSONObject? = jsonObject.optJSONObject("picture")
            if (photo != null) {
                val photoData: JSONObject? = photo.optJSONObject("data")
                if (photoData != null) {
                    userInfo.tip = photoData.optString("url")
                    if (photoData.has("width") && photoData.has("height")) {
                        userInfo.size = SFSize(photoData.optInt("width"), photoData.optInt("height"))
                    }
                }
            }
        } else {
            // A null JSON object makes the code fall back to the SDK's cached current profile for
            // the name and picture; if there is none, only the id and token are set.
            val profile = Profile.getCurrentProfile()
            if (profile != null) {
                userInfo.imageUrl = profile.name
                val pictureUri: Uri? = profile.pictureUri
                userInfo.tip = pictureUri?.toString()
            }
        }
        handleSuccess(userInfo)
    }


    private fun fetchProfile(token: AccessToken) {
        reloadSession()
        val parameters = Bundle()
        parameters.putString("fields", "id,name,email,picture,token_for_business")
        val callback = object : GraphRequest.GraphJSONObjectCallback {
            // buildUserInfo runs whether or not the request succeeded, and a null JSON object
            // selects the profile fallback.
            override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse?) {
                buildUserInfo(token, jsonObject)
            }
        }

        // The request runs asynchronously, so handleSuccess is called later from the Graph
        // callback, not from fetchProfile.
        GraphRequest.newMeRequest(token, callback).apply {
            this.parameters = parameters
            this.httpMethod = HttpMethod.GET
        }.executeAsync()
    }

    override fun isInstalled(): Boolean {
        try {
            // Touching the login manager fails when the Facebook SDK is missing
            LoginManager.Companion
            return true
        } catch (ignore: Throwable) {
        }
        return false
    }

    /**
     * login() adds and finish() removes this same instance, so it must stay one stable object.
     */
    private val activityResultListener: ActivityResultRegistry = object : BaseActivityListener() {

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            Logger.i("SFSDK", "onActivityResult called in facebook login.requestCode:$requestCode")
            // Forwards every request code to the callback manager, which assumes it is
            // CallbackManagerImpl.
            facebookCallbackManager?.run {
                (this as CallbackManagerImpl).onActivityResult(requestCode, resultCode, data)
            }

        }

        override fun onDestroy() {
            // Host teardown runs the full cleanup in finish(), including unregistering the login
            // callback.
            finish()
        }
    }

    private fun ensureLoginManager() {
        // Both managers are created only when loginManager is null, so later logins reuse the same
        // callback manager.
        if (loginManager == null) {
            // Takes the shared manager, which the Facebook SDK creates lazily.
            loginManager = LoginManager.getInstance()
            facebookCallbackManager = CallbackManager.Factory.create()
        }
    }

    companion object {
        /**
         * These are the permissions requested on every login; Arrays.asList gives a fixed-size
         * list.
         */
        private val READ_PERMISSIONS: List<String> = Arrays.asList("public_profile",
            "email",
            "user_friends")

    }
}
