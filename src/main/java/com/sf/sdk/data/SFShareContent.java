/*
 * Holds one share request; each field is stored and returned as set, with no checks or defaults,
 * so a field never set stays null.
 */
package com.sf.sdk.data;

import android.net.Uri;

import java.util.List;

/**
 * What to share: text ("text/plain") or files of shareType, optionally to one app (sharePlatform = package).
 */
public class SFShareContent {
    /**
     * A plain string; nothing here derives a type from the content or the URIs.
     */
    private String shareType;
    private String sharePlatform;
    private String shareContent;
    private String shareTitle;
    private String shareUrl;
    /**
     * The list reference is stored as given, not copied, so later changes to the caller's list
     * show through getShareUris; null until set.
     */
    private List<Uri> shareUris;

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getSharePlatform() {
        return sharePlatform;
    }

    public void setSharePlatform(String sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public List<Uri> getShareUris() {
        return shareUris;
    }

    public void setShareUris(List<Uri> shareUris) {
        this.shareUris = shareUris;
    }
}
