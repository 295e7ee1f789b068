/*
 * Checks start-up: the Robolectric application is the SDK's SFApplication and is registered with
 * ApplicationHolder, the launched activity shows a logo ImageView built from sf_dranelio_logo, and
 * consent allows ads. After the game reports "onGameLaunched", the logo fades out and leaves the
 * view tree, and the Facebook SDK is initialized.
 */
package com.dranelio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.facebook.FacebookSdk;
import com.google.android.ump.UserMessagingPlatform;
import com.pelvira.cookingclash.Host;
import com.sf.sdk.app.ApplicationHolder;
import com.sf.sdk.app.SFApplication;
import com.sf.sdk.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void startShowsTheLogoUntilTheGameHasLaunched() throws Exception {
        MainActivity activity = Host.launch().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof SFApplication);
        assertSame(RuntimeEnvironment.getApplication(), ApplicationHolder.getApplication());
        // The first ImageView in the decor tree is taken as the logo, so an ImageView found
        // earlier in the tree would be returned instead.
        ImageView logo = findLogo(activity.getWindow().getDecorView());
        assertNotNull(logo);
        assertEquals(R.drawable.sf_dranelio_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertTrue(UserMessagingPlatform.getConsentInformation(activity).canRequestAds());

        assertEquals("", MainActivity.getMsg("onGameLaunched", ""));
        Host.settle();
        // Robolectric draws no frames: play the frame that ends the logo's fade-out.
        Animation fadeOut = logo.getAnimation();
        // Asking for the transformation at the current time plus the duration ends the animation
        // and runs its end handling; the settle that follows lets the logo's removal happen.
        fadeOut.getTransformation(AnimationUtils.currentAnimationTimeMillis() + fadeOut.getDuration(), new Transformation());
        Host.settle();
        assertNull(findLogo(activity.getWindow().getDecorView()));
        assertTrue(FacebookSdk.isInitialized());
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * ImageView, or null when there is none.
     */
    private static ImageView findLogo(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findLogo(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
