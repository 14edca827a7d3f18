/*
 * Drives the album, song and account menus of a signed-in MainActivity through toolbar actions,
 * row edit icons, popup items and dialogs, then checks the toasts and rows that follow. Each test
 * signs in afresh in setUp and works on the returned activity in main. Screen numbers follow the
 * drawer: 0 is the own list, 1 the albums, 4 the recommended list. Work that ends later is awaited
 * with AppHost.andWait or waitFor before its toast or rows are read.
 */
package com.mivivex.musicplayervk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.mivivex.musicplayervk.activities.LoginActivity;
import com.mivivex.musicplayervk.activities.MainActivity;
import com.vk.sdk.VKSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.start();
        main = AppHost.signIn();
    }

    /**
     * Fires the toolbar's add action as if its menu item were tapped; on the albums screen this
     * opens the name dialog.
     */
    private void tapAddAlbum() {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void newAlbumRefusesAnEmptyNameThenCreatesIt() {
        AppHost.openScreen(main, 1);
        tapAddAlbum();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty name is refused with a toast and the same dialog stays open, so the next name
        // is typed into it.
        AppHost.enterAlbumName("");
        assertEquals(main.getString(R.string.album_name_must_not_be_empty), toast());
        assertTrue(dialog.isShowing());
        AppHost.andWait(main, () -> AppHost.enterAlbumName("Party"));
        assertEquals(main.getString(R.string.album_created), toast());
        assertEquals(List.of("Road Trip", "Night Drive", "Workout", "Party"), AppHost.rows(main));
    }

    @Test
    public void albumMenuRenamesRefusingAnEmptyNameAndDeletesAFilteredRow() {
        AppHost.openScreen(main, 1);
        // Row 1 is the second album; its edit icon opens the menu that holds both rename and
        // delete.
        AppHost.row(main, 1).findViewById(R.id.ic_edit).performClick();
        AppHost.tapMenuItem(main.getString(R.string.edit_album_name));
        AppHost.enterAlbumName("");
        assertEquals(main.getString(R.string.album_name_must_not_be_empty), toast());
        AppHost.andWait(main, () -> AppHost.enterAlbumName("Late Drive"));
        assertEquals(List.of("Road Trip", "Late Drive", "Workout"), AppHost.rows(main));
        AppHost.search(main, "work", false);
        assertEquals(List.of("Workout"), AppHost.rows(main));
        AppHost.row(main, 0).findViewById(R.id.ic_edit).performClick();
        AppHost.andWait(main, () -> AppHost.tapMenuItem(main.getString(R.string.delete_album)));
        assertEquals(main.getString(R.string.album_deleted), toast());
        // After the delete the other two albums show again, so the filter no longer hides them.
        assertEquals(List.of("Road Trip", "Late Drive"), AppHost.rows(main));
    }

    @Test
    public void ownSongMenuRemovesAndMovesToAnAlbum() {
        AppHost.andWait(main, () -> AppHost.songMenu(main, 0, R.string.remove_audio_from_my_playlist));
        assertEquals(main.getString(R.string.audio_removed), toast());
        assertFalse(String.join(",", AppHost.rows(main)).contains("Cold Harbor Lights"));
        AppHost.songMenu(main, 0, R.string.move_audio_to_album);
        // The second song menu acts on the new row 0, the track that was second; its dialog lists
        // the three albums and is filled later, hence the wait for an adapter.
        ListView picker = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.items_list);
        AppHost.waitFor(() -> picker.getAdapter() != null);
        assertEquals(3, picker.getAdapter().getCount());
        AppHost.tapMenuItem("Workout");
        AppHost.waitFor(() -> main.getString(R.string.audio_moved_to_album).equals(toast()));
        AppHost.openScreen(main, 1);
        // Row 2 is the third album, the one picked above, which now holds only the moved track.
        AppHost.tapRow(main, 2);
        assertEquals(List.of("Neon Tides | 3:07 | Velvet Orbit"), AppHost.rows(main));
    }

    @Test
    public void othersSongMenuAddsToMyMusic() {
        AppHost.openScreen(main, 4);
        AppHost.songMenu(main, 0, R.string.add_audio_to_my_playlist);
        AppHost.waitFor(() -> main.getString(R.string.audio_added).equals(toast()));
        AppHost.openScreen(main, 0);
        assertEquals("Sunday Letters | 3:53 | Marla Quinn", AppHost.rows(main).get(0));
    }

    private void tapAccountItem(int identifier) {
        ((View) main.findViewById(R.id.account_header_drawer).getParent()).performClick();
        AppHost.tapDrawerItem(main, identifier);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logOutConfirmedEndsSessionAndClearsProfile() {
        tapAccountItem(101);
        confirm();
        assertFalse(VKSdk.isLoggedIn());
        // The default "x" is not returned, so the keys remain stored with empty values rather than
        // being removed.
        assertEquals("", main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("first_name", "x"));
        assertEquals("", main.getSharedPreferences("song", Context.MODE_PRIVATE).getString("audio_title", "x"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitConfirmedFinishesAndRateOpensTheStore() {
        // Item 100 opens the store page at once, with no dialog; item 102 finishes the activity
        // only after its confirmation.
        tapAccountItem(100);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.mivivex.musicplayervk", rate.getDataString());
        tapAccountItem(102);
        confirm();
        assertTrue(main.isFinishing());
    }
}
