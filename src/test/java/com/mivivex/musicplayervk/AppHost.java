package com.mivivex.musicplayervk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivex.musicplayervk.activities.LoginActivity;
import com.mivivex.musicplayervk.activities.MainActivity;
import com.mivivex.musicplayervk.services.VKMusicService;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.vk.sdk.VKSdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import vkstub.VkApiServer;
import vkstub.VkSignIn;

/**
 * The host's part of running the app here (Robolectric is the phone): the VK API replacement and
 * the JVM settings that reach it, the service that answers binding, the length of each media
 * source, and the user's taps. The start and the tests share it.
 */
public final class AppHost {

    /**
     * Every media source reports 200 000 ms (200 s), so playback always has a known length.
     */
    public static final int TRACK_LENGTH_MS = 200_000;
    /**
     * Opens the .p12 store both for the server and as the JVM trust store.
     */
    private static final String STORE_PASSWORD = "vkstub-store";

    /**
     * Static, so the start and each test use the same server and service.
     */
    public static VkApiServer server;
    public static VKMusicService service;

    private AppHost() {
    }

    /** A fresh phone: no VK session, the VK API replacement started (or reset), the host's part. */
    public static VkApiServer start() {
        // Without a session, MainActivity sends the user to LoginActivity, which signIn relies on.
        VKSdk.logout();
        Path store = Paths.get("target", "vk-api.p12").toAbsolutePath();
        server = VkApiServer.start(store, STORE_PASSWORD);
        // The server may already be running from an earlier test; reset puts it back to its
        // initial state.
        server.reset();
        // The JVM's URL connections honour these properties, so VK requests over http and https
        // reach the local server.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
        }
        // Trust the store the server was started with, so HTTPS handshakes with it succeed.
        System.setProperty("javax.net.ssl.trustStore", store.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        // Each data source gets length TRACK_LENGTH_MS and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_LENGTH_MS, 0));
        service = Robolectric.setupService(VKMusicService.class);
        // Binding to VKMusicService yields this instance's binder, so the activities and the tests
        // share one service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), VKMusicService.class), service.onBind(null));
        // MainActivity.songs is static, so it would otherwise carry songs over between tests.
        MainActivity.songs = new ArrayList<>();
        return server;
    }

    /** Launches the app as the launcher does, signs in on LoginActivity and returns MainActivity. */
    public static MainActivity signIn() {
        // This first MainActivity has no session and starts LoginActivity; that intent opens the
        // login screen.
        Activity first = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.login_button).performClick();
        // Answers the pending VK login with a token the server issued for its account. The test
        // stops if it is not accepted.
        assertTrue(VkSignIn.answer(login, server.issueToken(), server.accountId()));
        // A one-element array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(login).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so other started activities
            // are passed over and only MainActivity ends the wait.
            if (intent != null && intent.getComponent().getClassName().equals(MainActivity.class.getName())) next[0] = intent;
            return next[0] != null;
        });
        // A new MainActivity built from that intent, now with a session.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        waitForList(main);
        return main;
    }

    /** Runs the main looper until the condition holds (requests answer on background threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Limit of 15 s. The 10 ms sleep gives background request threads time to post their
        // results before the next idle.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            // Idling runs the callbacks posted to the main looper, such as request listeners.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The user's answer to the last permission dialog the activity opened: all granted or all refused. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Grant before the callback so permission checks agree with the result array.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Waits until the list's loading spinner is off. */
    public static void waitForList(Activity activity) {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
        // Both are needed, because a stopped spinner alone does not mean a list has been set.
        waitFor(() -> !refresh.isRefreshing() && list(activity).getAdapter() != null);
    }

    /** Does what the user does, then waits until a new list is on screen and loaded. */
    public static void andWait(Activity activity, Runnable action) {
        // A new list is detected as a replaced adapter, so an action that keeps the same adapter
        // times out here.
        RecyclerView.Adapter before = list(activity).getAdapter();
        action.run();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
        waitFor(() -> list(activity).getAdapter() != before && !refresh.isRefreshing());
    }

    public static void tapRow(Activity activity, int position) {
        andWait(activity, () -> row(activity, position).performClick());
    }

    public static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /** Each row of the list on screen as the user reads it: its texts, joined by " | ". */
    public static List<String> rows(Activity activity) {
        RecyclerView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(texts(row(activity, i)));
        }
        return rows;
    }

    /** The row view at that position, scrolled into view and laid out, for reading or tapping. */
    public static View row(Activity activity, int position) {
        RecyclerView list = list(activity);
        list.scrollToPosition(position);
        // RecyclerView creates holders only on layout, so the list is laid out at 1080x1920 to
        // give the scrolled-to row a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String texts(View view) {
        // A TextView gives its own text; in a group, empty child texts are skipped. For example,
        // title "Night Bus" and artist "Lo-Fi Crew" read "Night Bus | Lo-Fi Crew".
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        List<String> parts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) parts.add(text);
            }
        }
        return String.join(" | ", parts);
    }

    /** Opens the drawer screen with that identifier and waits for its list. */
    public static void openScreen(Activity activity, int identifier) {
        andWait(activity, () -> tapDrawerItem(activity, identifier));
    }

    /** Taps the drawer item (or account header item) with that identifier, as the user does. */
    public static void tapDrawerItem(Activity activity, int identifier) {
        // Items are matched by identifier, not by position in the drawer.
        ListView drawer = find(activity.findViewById(R.id.slider_layout), ListView.class);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof IDrawerItem && ((IDrawerItem) item).getIdentifier() == identifier) {
                // performItemClick with a fresh item view reaches the drawer's item listener as a
                // tap does.
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, drawer.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no drawer item " + identifier);
    }

    /** Types the text into the toolbar's search field, and submits it when asked. */
    public static void search(Activity activity, String text, boolean submit) {
        // Idle first so pending main-looper work, such as building the menu, has run.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // This waits for a new list even when submit is false.
        andWait(activity, () -> ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(text, submit));
    }

    /** Pulls the list down to refresh it (the gesture reaches the layout's refresh listener). */
    public static void pullToRefresh(Activity activity) throws ReflectiveOperationException {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener has no getter, so it is read from the private field mListener; if
        // that field is renamed, this fails.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener gesture = (SwipeRefreshLayout.OnRefreshListener) listener.get(refresh);
        // The spinner goes on first, as the gesture shows it, before the listener runs.
        refresh.setRefreshing(true);
        andWait(activity, gesture::onRefresh);
    }

    /** Taps the item with that text in the menu dialog on top (song, album or album picker menu). */
    public static void tapMenuItem(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // Uses the first ListView in the latest dialog; an item matches only when its whole text
        // is equal.
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (texts(item).equals(text)) {
                // The position is passed as the id, matching SettingsAdapter.getItemId.
                menu.performItemClick(item, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** Taps the row's settings icon, then the song menu item with that text. */
    public static void songMenu(Activity activity, int row, int text) {
        row(activity, row).findViewById(R.id.song_settings).performClick();
        tapMenuItem(activity.getString(text));
    }

    /** Types the name into the album name dialog on top and taps OK. */
    public static void enterAlbumName(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.album_name)).setText(name);
        dialog.findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first: returns the first view of that type, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
