package com.google.android.gms.auth.api.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInStandInTest {
    private GoogleSignInClient client() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestIdToken("web-client-id").build();
        return GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), options);
    }

    @Test
    public void thereIsNoAccountSoSignInIsCancelled() {
        GoogleSignInClient client = client();
        assertTrue(client.signOut().isSuccessful());
        Intent intent = client.getSignInIntent();
        assertNotNull(intent);
        assertEquals("web-client-id", intent.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));

        for (Intent result : new Intent[]{null, new Intent(), intent}) {
            try {
                GoogleSignIn.getSignedInAccountFromIntent(result).getResult(ApiException.class);
                throw new AssertionError("expected ApiException");
            } catch (ApiException e) {
                assertEquals(12501, e.getStatusCode());
            }
        }
    }

    @Test
    public void anAccountPutThereByTheStandInIsReturned() throws ApiException {
        GoogleSignInAccount account = new GoogleSignInAccount("1234", "Ann", "ann@example.com", "id-token",
                Uri.parse("https://example.com/a.png"), System.currentTimeMillis() + 3_600_000L);
        GoogleSignInAccount back = GoogleSignIn.getSignedInAccountFromIntent(GoogleSignIn.resultWith(account))
                .getResult(ApiException.class);
        assertEquals("1234", back.getId());
        assertEquals("Ann", back.getDisplayName());
        assertEquals("ann@example.com", back.getEmail());
        assertEquals("id-token", back.getIdToken());
        assertEquals("https://example.com/a.png", back.getPhotoUrl().toString());
        assertFalse(back.isExpired());
    }
}
