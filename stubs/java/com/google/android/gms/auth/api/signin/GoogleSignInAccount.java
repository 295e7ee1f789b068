// Stand-in for play-services-auth's com.google.android.gms.auth.api.signin.GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

/**
 * Holds only the id, names, email, ID token, photo URL and expiry. The library's account also
 * offers given and family names, the server auth code and the granted scopes, which this stub
 * lacks.
 */
public final class GoogleSignInAccount {
    private static final String ID = "id";
    private static final String DISPLAY_NAME = "displayName";
    private static final String EMAIL = "email";
    private static final String ID_TOKEN = "idToken";
    private static final String PHOTO_URL = "photoUrl";
    private static final String EXPIRES_AT = "expiresAtMillis";

    private final Bundle fields;

    GoogleSignInAccount(String id, String displayName, String email, String idToken, Uri photoUrl,
                        long expiresAtMillis) {
        fields = new Bundle();
        fields.putString(ID, id);
        fields.putString(DISPLAY_NAME, displayName);
        fields.putString(EMAIL, email);
        fields.putString(ID_TOKEN, idToken);
        fields.putString(PHOTO_URL, photoUrl == null ? null : photoUrl.toString());
        fields.putLong(EXPIRES_AT, expiresAtMillis);
    }

    private GoogleSignInAccount(Bundle fields) {
        this.fields = new Bundle(fields);
    }

    static GoogleSignInAccount fromBundle(Bundle bundle) {
        return bundle == null || bundle.getString(ID) == null ? null : new GoogleSignInAccount(bundle);
    }

    Bundle toBundle() {
        return new Bundle(fields);
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= fields.getLong(EXPIRES_AT);
    }

    public String getId() {
        return fields.getString(ID);
    }

    public String getDisplayName() {
        return fields.getString(DISPLAY_NAME);
    }

    public String getEmail() {
        return fields.getString(EMAIL);
    }

    public String getIdToken() {
        return fields.getString(ID_TOKEN);
    }

    public Uri getPhotoUrl() {
        String url = fields.getString(PHOTO_URL);
        return url == null ? null : Uri.parse(url);
    }
}
