/*
 * Shares text or files through an ACTION_SEND chooser and reports back when the chooser result
 * arrives. share registers the activity-result callback with the activity's FragmentDelegate
 * dispatcher, builds the intent from SFShareContent, and only when some activity can handle it
 * stores the caller's listener and launches with request code 8000. The callback and getListener
 * read that stored listener, which each successful launch replaces.
 */
package com.sf.sdk.session;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.lifecycle3.ActivityResultRegistry;
import com.sf.sdk.lifecycle3.BaseActivityListener;
import com.sf.sdk.lifecycle3.FragmentDelegate;

import java.util.ArrayList;

public class ShareHandler {
    /**
     * Set only after the intent resolves, so a failed share keeps the previous listener.
     */
    private SFRequestListener listener;

    private final ActivityResultRegistry activityResultListener = new BaseActivityListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Any result code for request 8000, including a cancel, triggers onSuccess.
            if (requestCode == 8000) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }
    };

    public boolean share(Activity activity, SFShareContent shareContent, SFRequestListener requestListener) {
        try {
            FragmentDelegate delegate = FragmentDelegate.of(activity);
            // The callback is registered on every call, before the content is validated.
            delegate.getDispatcher().addListener(activityResultListener);
            String shareType = shareContent.getShareType();
            String sharePackage = shareContent.getSharePlatform();
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Text shares need non-empty content. Title, content and URL are joined with newlines
            // and empty parts are skipped: title "Hi", content "Play" and no URL give "Hi\nPlay".
            if ("text/plain".equals(shareType)) {
                if (TextUtils.isEmpty(shareContent.getShareContent())) {
                    Logger.e("SFSDK", "The share text content must not be null or empty.");
                    return false;
                }

                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(shareContent.getShareTitle())) {
                    sb.append(shareContent.getShareTitle());
                }
                if (!TextUtils.isEmpty(shareContent.getShareContent())) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(shareContent.getShareContent());
                }
                if (!TextUtils.isEmpty(shareContent.getShareUrl())) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(shareContent.getShareUrl());
                }
                intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            } else {
                // Any type other than "text/plain" is treated as a file share and needs at least
                // one URI.
                if (shareContent.getShareUris() == null || shareContent.getShareUris().isEmpty()) {
                    Logger.e("SFSDK", "The share file uri must not be null.");
                    return false;
                }
                // One URI is sent as a single EXTRA_STREAM; several are sent as an ArrayList.
                if (shareContent.getShareUris().size() == 1) {
                    intent.putExtra(Intent.EXTRA_STREAM, shareContent.getShareUris().get(0));
                } else {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(shareContent.getShareUris()));
                }

                // These flags let the receiving app read and write the shared URIs.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            intent.setType(shareType);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // An empty package or "com.android.system" leaves the intent untargeted, so the
            // chooser lists every matching app.
            if (!TextUtils.isEmpty(sharePackage) && !"com.android.system".equals(sharePackage)) {
                intent.setPackage(sharePackage);
            }
            // If no activity can handle the intent, the method returns false without starting
            // anything.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                listener = requestListener;
                delegate.startActivityForResult2(Intent.createChooser(intent, ""), 8000);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Static accessor for the listener stored by the last successful share call.
     */
    public static SFRequestListener getListener(ShareHandler shareHandler) {
        return shareHandler.listener;
    }
}
