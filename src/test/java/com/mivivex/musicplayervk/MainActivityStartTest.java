/*
 * Checks the two ways MainActivity can start: with no stored profile it hands off to LoginActivity
 * and finishes, and with a profile in the "user" preferences it builds its list, player and
 * drawer. Each test begins from AppHost.start().
 */
package com.mivivex.musicplayervk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivivex.musicplayervk.activities.LoginActivity;
import com.mivivex.musicplayervk.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void loggedOutStartOpensLogin() {
        // Only create() is run, and the hand-off to the login screen already happens there, so the
        // activity is finishing rather than resumed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedProfileBuildsDrawerListAndPlayer() {
        // The profile is written before the activity is built, so its first create already finds
        // an id and both names.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putInt("id", 1).putString("first_name", "Anna").putString("last_name", "Smirnova").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.recyclerView) instanceof RecyclerView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_container).getVisibility());
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        // The header joins the first and last name with a single space.
        assertEquals("Anna Smirnova", ((TextView) activity.findViewById(R.id.account_header_drawer_name)).getText().toString());
    }
}
