/*
 * Walks each drawer screen of a signed-in MainActivity and checks its title and rows. Opening an
 * album, friend or genre narrows the list, back restores it, and a search box filters without
 * regard to case. The tests also cover the two-tap exit, with the screen kept for the next start,
 * and a failed request. Drawer numbers used here: 0 own music, 1 albums, 2 friends, 3 popular, 4
 * recommended, 6 search, 7 wall.
 */
package com.mivivex.musicplayervk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.mivivex.musicplayervk.activities.MainActivity;
import com.vk.sdk.VKAccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.start();
        main = AppHost.signIn();
    }

    private String title() {
        // The action bar title names the current screen, or the album, friend or genre opened from
        // it.
        return main.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void myMusicFiltersAnyCaseAndPullToRefreshReloads() throws Exception {
        // Upper-case "NEON" still matches, so filtering ignores case.
        AppHost.search(main, "NEON", false);
        assertEquals(List.of("Neon Tides | 3:07 | Velvet Orbit"), AppHost.rows(main));
        // After the filter, a refresh brings back all ten rows.
        AppHost.pullToRefresh(main);
        assertEquals(10, AppHost.rows(main).size());
    }

    @Test
    public void albumsOpenAnAlbumFilterAndBackReturns() {
        AppHost.openScreen(main, 1);
        assertEquals("My albums", title());
        assertEquals(List.of("Road Trip", "Night Drive", "Workout"), AppHost.rows(main));
        // Row 0 opens the first album, whose two tracks replace the album rows; back waits for the
        // album list to load again.
        AppHost.tapRow(main, 0);
        assertEquals("Road Trip", title());
        assertEquals(List.of("Cold Harbor Lights | 3:34 | Northern Lanterns", "Neon Tides | 3:07 | Velvet Orbit"), AppHost.rows(main));
        AppHost.andWait(main, main::onBackPressed);
        assertEquals(List.of("Road Trip", "Night Drive", "Workout"), AppHost.rows(main));
        AppHost.search(main, "nIGHT", false);
        assertEquals(List.of("Night Drive"), AppHost.rows(main));
    }

    @Test
    public void wallListsPostAndRepostTracks() {
        AppHost.openScreen(main, 7);
        assertEquals("Wall music", title());
        assertEquals(List.of("Signal Lost | 4:23 | Kosmos Radio", "Ember Road | 3:46 | Northern Lanterns",
                "Sunday Letters | 3:53 | Marla Quinn", "Salt Wind | 4:09 | Amber Coast"), AppHost.rows(main));
    }

    @Test
    public void friendsOpenAFriendsTracksFilterAndBackReturns() {
        AppHost.openScreen(main, 2);
        assertEquals("Friends' music", title());
        assertEquals(List.of("Irina Sokolova", "Pavel Ermakov", "Dasha Lebedeva"), AppHost.rows(main));
        // Row 1 opens the second friend, which lists five tracks.
        AppHost.tapRow(main, 1);
        assertEquals("Pavel Ermakov", title());
        assertEquals(5, AppHost.rows(main).size());
        AppHost.andWait(main, main::onBackPressed);
        assertEquals(3, AppHost.rows(main).size());
        AppHost.search(main, "SOKOL", false);
        assertEquals(List.of("Irina Sokolova"), AppHost.rows(main));
    }

    @Test
    public void popularGenresOpenAGenreFilterAndBackReturns() {
        AppHost.openScreen(main, 3);
        assertEquals("Popular music", title());
        // There are nineteen genres; row 2 opens one with four tracks.
        assertEquals(19, AppHost.rows(main).size());
        AppHost.tapRow(main, 2);
        assertEquals("Pop", title());
        assertEquals(List.of("Neon Tides | 3:07 | Velvet Orbit", "Sunday Letters | 3:53 | Marla Quinn",
                "Paper Planes Home | 4:01 | Marla Quinn", "Broken Link | 3:20 | Marla Quinn"), AppHost.rows(main));
        AppHost.andWait(main, main::onBackPressed);
        assertEquals(19, AppHost.rows(main).size());
        AppHost.search(main, "house", false);
        assertEquals(List.of("Dance & House"), AppHost.rows(main));
        // Genre rows have no edit icon, unlike album rows.
        assertNull(AppHost.row(main, 0).findViewById(R.id.ic_edit));
        AppHost.tapRow(main, 0);
        assertEquals("Dance & House", title());
        assertEquals(List.of("Signal Lost | 4:23 | Kosmos Radio", "Glass Highway | 2:56 | Lumen Drive",
                "Summer Static | 2:38 | DJ Sandal"), AppHost.rows(main));
    }

    @Test
    public void recommendedListsFriendsTracksTheUserLacks() {
        AppHost.openScreen(main, 4);
        assertEquals("Recommended music", title());
        assertEquals(List.of("Sunday Letters | 3:53 | Marla Quinn", "Salt Wind | 4:09 | Amber Coast",
                "Concrete Garden | 3:11 | Grey Lynx", "Ember Road | 3:46 | Northern Lanterns",
                "Lighthouse Keeper | 4:32 | Echo Harbor"), AppHost.rows(main));
    }

    @Test
    public void onlineSearchListsMatchesOfTheSubmittedQuery() {
        AppHost.openScreen(main, 6);
        assertEquals("Search music", title());
        assertTrue(AppHost.rows(main).isEmpty());
        // The screen starts with no rows, and only the entered query fills it.
        AppHost.search(main, "letters", true);
        assertEquals(List.of("Sunday Letters | 3:53 | Marla Quinn"), AppHost.rows(main));
    }

    @Test
    public void secondBackWithinTwoSecondsGoesHomeAndTheLastScreenIsRestored() {
        AppHost.openScreen(main, 2);
        // The drawer's header row holds no drawer item: the screen and the stored choice stay.
        ListView drawer = AppHost.find(main.findViewById(R.id.slider_layout), ListView.class);
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        // The first back only shows the press-again toast; the second, with no time passed, sends
        // the home intent instead of closing.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // A new activity reopens the friends screen with its three rows, so the last choice is
        // stored across starts, and the header tap above did not overwrite it.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitForList(again);
        assertEquals("Friends' music", again.getSupportActionBar().getTitle());
        assertEquals(3, AppHost.rows(again).size());
    }

    @Test
    public void failedRequestShowsTheErrorToastAndStopsTheSpinner() throws Exception {
        // Replacing the access token's text makes the next request fail; the album screen is then
        // loaded through the drawer.
        VKAccessToken.currentToken().accessToken = "revoked-by-vk";
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout);
        AppHost.tapDrawerItem(main, 1);
        // Waiting for both the toast and the stopped spinner shows that the failure path also ends
        // the refresh.
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !refresh.isRefreshing());
        assertEquals(main.getString(R.string.error_loading_try_again_later), ShadowToast.getTextOfLatestToast());
    }
}
