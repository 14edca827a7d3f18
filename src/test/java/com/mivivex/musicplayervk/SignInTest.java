/*
 * Checks sign-in through AppHost: a valid sign-in stores the VK profile in the "user" preferences
 * and opens the own list, while a token VK did not issue leaves no profile and only shows an error
 * toast.
 */
package com.mivivex.musicplayervk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivivex.musicplayervk.activities.LoginActivity;
import com.mivivex.musicplayervk.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vkstub.VkSignIn;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void signInStoresProfileAndListsOwnTracks() {
        MainActivity main = AppHost.signIn();
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        // The stored id must match the account that the test server signs in.
        assertEquals(AppHost.server.accountId(), user.getInt("id", 0));
        assertEquals("Nikita", user.getString("first_name", ""));
        assertEquals("Vorontsov", user.getString("last_name", ""));
        // Only the scheme of the photo link is checked.
        assertTrue(user.getString("photo_200", "").startsWith("http://"));
        assertEquals("My music", main.getSupportActionBar().getTitle());
        assertEquals(10, AppHost.rows(main).size());
        assertEquals("Cold Harbor Lights | 3:34 | Northern Lanterns", AppHost.rows(main).get(0));
    }

    @Test
    public void tokenNotIssuedByVkShowsTheErrorToast() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        // The token is sent back to the login screen through VkSignIn.answer, and the test
        // requires a true result.
        assertTrue(VkSignIn.answer(login, "not-a-token-vk-issued", AppHost.server.accountId()));
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.error_try_again_later), ShadowToast.getTextOfLatestToast());
        // Id 0 is the default, so no profile was stored, and no further screen was started for a
        // result.
        assertEquals(0, login.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("id", 0));
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }
}
