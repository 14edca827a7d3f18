/*
 * Main screen of a music player built on the VK API. It checks that a user is logged in, builds a
 * navigation drawer whose item identifiers choose a list (own tracks, albums, wall, friends,
 * popular genres, recommendations, downloaded files or online search), fetches that list with
 * VKRequest, parses it with Gson and shows it in one shared RecyclerView through setCustomAdapter.
 * The static songs list and songPosition carry the playback queue: each loader replaces songs, and
 * a row tap stores the position and then binds and starts VKMusicService, whose connection
 * callback passes the queue and the player views to the service. A group of isXxxOpened flags
 * records which screen is showing, and the options menu, in-list filtering and the back button all
 * read them. Each navigation replaces the swipe-to-refresh listener so that a pull repeats the
 * current load, and the last-played song is read from the "song" preferences to fill the mini
 * player and the full player panel.
 */
package com.mivivex.musicplayervk.activities;

import android.Manifest;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.jksiezni.permissive.PermissionsGrantedListener;
import com.github.jksiezni.permissive.PermissionsRefusedListener;
import com.github.jksiezni.permissive.Permissive;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.mivivex.musicplayervk.R;
import com.mivivex.musicplayervk.adapters.AlbumAdapter;
import com.mivivex.musicplayervk.adapters.FriendsAdapter;
import com.mivivex.musicplayervk.adapters.MusicAdapter;
import com.mivivex.musicplayervk.adapters.PopularAlbumAdapter;
import com.mivivex.musicplayervk.interfaces.ClickListener;
import com.mivivex.musicplayervk.interfaces.EditAlbumNameClickListener;
import com.mivivex.musicplayervk.interfaces.EditClickListener;
import com.mivivex.musicplayervk.interfaces.ItemClickListener;
import com.mivivex.musicplayervk.interfaces.RemoveAlbumClickListener;
import com.mivivex.musicplayervk.interfaces.RemoveClickListener;
import com.mivivex.musicplayervk.interfaces.ResultListener;
import com.mivivex.musicplayervk.interfaces.SaveResultListener;
import com.mivivex.musicplayervk.model.Album;
import com.mivivex.musicplayervk.model.Audio;
import com.mivivex.musicplayervk.model.Friend;
import com.mivivex.musicplayervk.model.User;
import com.mivivex.musicplayervk.responses.ResponseAlbum;
import com.mivivex.musicplayervk.responses.ResponseAlbumFromVK;
import com.mivivex.musicplayervk.responses.ResponseAudio;
import com.mivivex.musicplayervk.responses.ResponseAudioFromVK;
import com.mivivex.musicplayervk.responses.ResponseFriend;
import com.mivivex.musicplayervk.responses.ResponseFriendFromVK;
import com.mivivex.musicplayervk.responses.ResponseFriendIds;
import com.mivivex.musicplayervk.responses.ResponseFriendIdsFromVK;
import com.mivivex.musicplayervk.responses.ResponsePopularAudioFromVK;
import com.mivivex.musicplayervk.responses.ResponseWall;
import com.mivivex.musicplayervk.responses.ResponseWallFromVK;
import com.mivivex.musicplayervk.responses.ResponseWallItem;
import com.mivivex.musicplayervk.responses.WallAttachment;
import com.mivivex.musicplayervk.responses.WallCopyHistory;
import com.mivivex.musicplayervk.services.VKMusicService;
import com.mivivex.musicplayervk.utils.AlbumDialogFragment;
import com.mivivex.musicplayervk.utils.DownloadMusicTask;
import com.mivivex.musicplayervk.utils.SaveMusicListTask;
import com.mivivex.musicplayervk.utils.SongDialogFragment;
import com.mivivex.musicplayervk.utils.Utils;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

/**
 * The implemented listener interfaces are callbacks that receive a row position or an Album. Their
 * bodies below (getResult, getSaveResult, getRemoveResult, getRemoveAlbumResult, editAlbumName)
 * turn those into VK requests, downloads or file deletions, and then reload the affected list.
 */
public class MainActivity extends AppCompatActivity implements ResultListener, SaveResultListener, RemoveClickListener, RemoveAlbumClickListener,
        EditAlbumNameClickListener {

    /**
     * Built in onCreate. After it is built, setSelectionByIdentifier restores the drawer item that
     * was last chosen, which is stored as an identifier and not as a row index.
     */
    Drawer.Result drawerResult;
    AccountHeader.Result headerResult;

    /**
     * Controls of the expanded player panel, looked up in initViews. onServiceConnected hands them
     * to VKMusicService, so they must be assigned before the first bind.
     */
    ImageView mediaPrevious;
    FloatingActionButton mediaPlay;
    ImageView mediaNext;
    SeekBar seekBarProgress;
    SeekBar seekBarVolume;
    ImageView shuffle;
    ImageView repeat;

    /**
     * Views of the collapsed mini player. onCreate and onResume fill them from the "song"
     * preferences, and playShort reads audioArtist and audioTitle to decide whether a remembered
     * song exists.
     */
    CardView cardViewAudioShort;
    ImageView songPlayShort;
    TextView audioTitle;
    TextView audioArtist;

    TextView songArtist;
    TextView songTitle;
    TextView songDurationStart;
    TextView songDurationEnd;

    /**
     * The method-name constants below are passed unchanged as the VKRequest method.
     * ALBUM_AUDIO_GET and AUDIO_GET hold the same string, so album, friend and own-track loads all
     * call the same API method and differ only in the parameter key they send.
     */
    public static final String TAG = MainActivity.class.getSimpleName();
    public static final String METHOD_NAME = "method_name";
    public static final String AUDIO_GET_ALBUMS = "audio.getAlbums";
    public static final String FRIENDS_GET = "friends.get";
    public static final String AUDIO_GET_RECOMMENDATIONS = "audio.getRecommendations";
    public static final String AUDIO_SEARCH = "audio.search";
    public static final String AUDIO_GET_POPULAR = "audio.getPopular";
    public static final String ALBUM_AUDIO_GET = "audio.get";
    public static final String AUDIO_GET = "audio.get";
    public static final String AUDIO_DELETE = "audio.delete";
    public static final String AUDIO_ADD = "audio.add";
    public static final String AUDIO_ADD_ALBUM = "audio.addAlbum";
    public static final String AUDIO_DELETE_ALBUM = "audio.deleteAlbum";
    public static final String AUDIO_EDIT_ALBUM = "audio.editAlbum";
    public static final String AUDIO_MOVE_TO_ALBUM = "audio.moveToAlbum";
    public static final String WALL_GET = "wall.get";
    public static final String FIELD_PHOTO_200 = "photo_200";
    private static final String FIELD_PHOTO_200_ORIG = "photo_200_orig";

    /**
     * Parameter keys for VKParameters. OWNER_ID is also used as a key in the "song" preferences
     * read by addToPlaylistFromPlayer.
     */
    public static final String OWNER_ID = "owner_id";
    public static final String ALBUM = "album";
    public static final String COUNT = "count";
    public static final String AUDIO_ID = "audio_id";
    public static final String AUDIO_IDS = "audio_ids";
    public static final String ARTIST = "artist";
    public static final String TITLE = "title";
    public static final String TYPE = "type";
    public static final String POSITION = "position";
    public static final String GENRE_ID = "genre_id";
    public static final String AUTO_COMPLETE = "auto_complete";

    /**
     * Preference file name and key that store the identifier of the selected drawer item between
     * launches.
     */
    private static final String NAVIGATION_DRAW_POSITION = "navigation_draw_position";
    private static final String CURRENT_SELECTED_POSITION = "current_selected_position";
    private static final int MENU_REMOVE = 1;
    private static final int MENU_SAVE = 1;

    public static final String URL = "url";

    /**
     * Time in milliseconds of the last back press that showed the exit toast. Its start value of 0
     * makes the first qualifying press only show the toast, because the current time minus 0 is
     * far above the 2000 ms window.
     */
    private long backPressedTime = 0;

    /**
     * The application context, assigned in onCreate. Every bindService and unbindService call goes
     * through it, and Android requires an unbind to use the same context as the matching bind, so
     * all calls must keep using this field.
     */
    private Context context;
    /**
     * Held for Utils.hideKeyboard, which the album-creation callbacks call from inside anonymous
     * listeners.
     */
    private Activity activity = this;
    private FrameLayout container;
    private FrameLayout containerPlayerShort;
    private FrameLayout customViewDark;
    private FrameLayout customViewLight;
    private RelativeLayout containerPlayerShortSlider;
    private RelativeLayout customPanel;
    private LinearLayout panelPlayerDown;
    private LinearLayout playerContainer;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private ActionBar actionBar;
    private SearchView searchView;

    /**
     * Incremented once per started download and passed to DownloadMusicTask. Most list loaders
     * reset it to 0.
     */
    public int notificationCount = 0;
    /**
     * The album list from the last audio.getAlbums response. searchItem filters it locally when
     * the album screen is open.
     */
    public ArrayList<Album> albums = new ArrayList<>();
    /**
     * Friend ids from the first friends.get call in getFriends. They are joined into the user_ids
     * parameter of the second call.
     */
    private ArrayList<Integer> ids = new ArrayList<>();
    private ArrayList<Friend> friends = new ArrayList<>();
    /**
     * Static list of popular-music genres, built by initPopMusicList. Each Album serves only as an
     * id and title pair, and the id is sent as genre_id.
     */
    public static ArrayList<Album> popMusic = new ArrayList<>();
    public ArrayList<Audio> downloadedAudio = new ArrayList<>();

    /**
     * The list adapter currently shown, before it is wrapped by setCustomAdapter. The casts such
     * as (MusicAdapter) adapter work only because each loader assigns an adapter of the matching
     * type just before it casts.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private User user;
    private String uploadUrl;

    /**
     * Holds a drawer identifier, not a row index. The value 6 switches searchItem and
     * onQueryTextChange to online search, and the other values filter the loaded list locally.
     */
    private int currentSelectedPosition;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The album opened last. Its refresh listener and the reload after a track deletion in
     * getResult both read these fields, so they follow whichever album was opened most recently.
     */
    private int albumId;
    private String albumName;
    /**
     * The genre sent by getPopularMusic. The click handlers in getPopular and searchItem set it
     * before they call getPopularMusic.
     */
    private int genre_id;
    private String textToSearch = "";

    /**
     * Screen flags. isAlbumsOpened, isFriendOpened and isPopularOpened mark the list screens, and
     * the three *MusicOpened flags mark track lists opened from them, which onBackPressed uses to
     * step back one level. When isPlayerOpened is true, onCreateOptionsMenu leaves the menu empty.
     */
    private boolean darkTheme;
    /**
     * Set true in onServiceConnected and false on disconnect, exit and logout. onDestroy unbinds
     * only when this is true.
     */
    private boolean musicBound = false;
    private boolean isPlayerOpened = false;
    private boolean isPlaying = false;
    private boolean isAlbumsOpened = false;
    private boolean isFriendOpened = false;
    private boolean isPopularOpened = false;
    private boolean isAlbumMusicOpened = false;
    private boolean isFriendMusicOpened = false;
    private boolean isPopularMusicOpened = false;

    private Intent playIntent;
    /**
     * Stays null until the first onServiceConnected. Many handlers use a non-null value to choose
     * between controlling the running service and binding it first.
     */
    public VKMusicService musicService;
    /**
     * Content provider that onCreate queries for a saved queue. The rows must have artist, title,
     * duration and url columns.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.mivivex.musicplayervk.model.Audio/songs");
    /**
     * Type codes passed to SongDialogFragment to say whether a track belongs to the user, to
     * someone else, or is a downloaded file.
     */
    public static final int MY_MUSIC_TYPE = 101;
    public static final int OTHER_MUSIC_TYPE = 102;
    public static final int DOWNLOADED_MUSIC_TYPE = 103;

    public static final int CHOOSE_SONG_SETTING = 100;

    /**
     * Both fields are static, so they outlive one activity instance within the same process. For
     * this reason onCreate reloads the queue from the provider only when songs is empty.
     */
    public static int songPosition;
    public static ArrayList<Audio> songs = new ArrayList<>();
    private String current_song_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must come after setContentView, because the @OnClick targets below are
        // looked up in the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_slider);
        ButterKnife.bind(this);
        context = getApplicationContext();

        // Cached profile of the logged-in user. The defaults of 0 and "" are the same values that
        // logout writes back.
        SharedPreferences prefs = getSharedPreferences("user", MODE_PRIVATE);
        int id = prefs.getInt("id", 0);
        String firstName = prefs.getString("first_name", "");
        String lastName = prefs.getString("last_name", "");
        String photo200 = prefs.getString("photo_200", "");

        this.user = new User(id, firstName, lastName, photo200);

        // The login screen opens only when there is no cached first name and the SDK also reports
        // being logged out. finish() removes this activity, so pressing back cannot return to it.
        // When a name is cached but the SDK is logged out, the screen still builds, and the first
        // checkLoggedIn call redirects to login.
        if (firstName.isEmpty() && !VKSdk.isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            container = (FrameLayout) findViewById(R.id.container);
            containerPlayerShort = (FrameLayout) findViewById(R.id.container_player_short);
            customViewDark = (FrameLayout) findViewById(R.id.customViewDark);
            containerPlayerShortSlider = (RelativeLayout) findViewById(R.id.container_player_short_slider);

            playerContainer = (LinearLayout) findViewById(R.id.player_container);

            // The two checks below set the initial visibility from the panel state. Collapsed
            // shows the mini player and expanded shows the slider header. Any other state leaves
            // both views as the layout declared them.
            slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

            //check current panel state
            if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                containerPlayerShort.setVisibility(View.VISIBLE);
                containerPlayerShortSlider.setVisibility(View.GONE);
            } else if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                containerPlayerShort.setVisibility(View.GONE);
                containerPlayerShortSlider.setVisibility(View.VISIBLE);
            }

            //set listener
            slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                // Only logs the offset. No view is changed while the panel is dragged.
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    Log.i(TAG, "onPanelSlide, offset " + slideOffset);
                }

                // The state is read back from the layout instead of from newState, but the mapping
                // to visibility is the same as in the initial check above.
                @Override
                public void onPanelStateChanged(View panel,
                                                SlidingUpPanelLayout.PanelState previousState,
                                                SlidingUpPanelLayout.PanelState newState) {
                    Log.i(TAG, "onPanelStateChanged " + newState);
                    if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        containerPlayerShort.setVisibility(View.VISIBLE);
                        containerPlayerShortSlider.setVisibility(View.GONE);
                    } else if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        containerPlayerShort.setVisibility(View.GONE);
                        containerPlayerShortSlider.setVisibility(View.VISIBLE);
                    }
                }
            });

            //fade click listener
            slidingUpPanelLayout.setFadeOnClickListener(new View.OnClickListener() {
                // A tap on the faded area above an open panel collapses it.
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "setFadeOnClickListener ");
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            });



            // One RecyclerView serves every screen. Each loader replaces its adapter instead of
            // adding new views.
            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);

            // initPopMusicList needs the context field assigned just above. initViews must run
            // before any bind, because onServiceConnected passes its views to the service.
            initPopMusicList();
            initViews();

            //create the user profile and the account header
            ProfileDrawerItem profile;

            // An icon is attached only when a photo URL is cached, so an empty string never
            // reaches the image loader.
            if (user.getPhoto200().isEmpty()) {
                profile = new ProfileDrawerItem().withName(user.getFirstName() + " " + user.getLastName());
            } else {
                profile = new ProfileDrawerItem().withName(user.getFirstName() + " " + user.getLastName()).withIcon(user.getPhoto200());
            }

            // The three setting entries carry identifiers 100, 101 and 102, which the header
            // listener below switches on. withSavedInstance lets the header restore its own state
            // on recreation.
            headerResult = new AccountHeader()
                    .withActivity(this)
                    .withHeaderBackground(R.drawable.header0001)
                    .withProfileImagesClickable(false)
                    .withProfileImagesVisible(true)
                    .addProfiles(
                            profile,
                            new ProfileSettingDrawerItem().withName(context.getString(R.string.rate_this_app)).withIcon(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_stars).actionBar().paddingDp(5).colorRes(R.color.material_drawer_primary_text)).withIdentifier(100),
                            new ProfileSettingDrawerItem().withName(context.getString(R.string.log_out)).withIcon(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_arrow_back).actionBar().paddingDp(5).colorRes(R.color.material_drawer_primary_text)).withIdentifier(101),
                            new ProfileSettingDrawerItem().withName(context.getString(R.string.exit)).withIcon(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_exit_to_app).actionBar().paddingDp(5).colorRes(R.color.material_drawer_primary_text)).withIdentifier(102)
                    )
                    .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                        @Override
                        public boolean onProfileChanged(View view, IProfile profile, boolean current) {

                            // Identifier 100 opens the app's store page through an ACTION_VIEW
                            // intent with a market-scheme URI, 101 asks to log out and 102 asks to
                            // exit. Returning false leaves the drawer's default handling of the
                            // click in place.
                            if (profile.getIdentifier() == 100) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.mivivex.musicplayervk"));
                                startActivity(intent);
                            }
                            if (profile.getIdentifier() == 101) {
                                logout();
                            }
                            if (profile.getIdentifier() == 102) {
                                exit();
                            }

                            //true if you have consumed the event, false if you have not
                            return false;
                        }
                    })
                    .withSavedInstance(savedInstanceState)
                    .build();

            //initialize and create the image loader logic
            DrawerImageLoader.init(new DrawerImageLoader.IDrawerImageLoader() {

                // Profile images in the drawer are loaded with Picasso. cancel stops a pending
                // load when the ImageView is reused, and placeholder returns null, so no image
                // shows while a load is in progress.
                @Override
                public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                    Picasso.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
                }

                @Override
                public void cancel(ImageView imageView) {
                    Picasso.with(imageView.getContext()).cancelRequest(imageView);
                }

                @Override
                public Drawable placeholder(Context ctx) {
                    return null;
                }
            });

            // The icon is set again, and the profile updated by identifier, after the image loader
            // has been initialised, so that the header loads the photo through Picasso.
            if (!user.getPhoto200().isEmpty()) {
                profile.withIcon(user.getPhoto200());
                headerResult.updateProfileByIdentifier(profile);
            }

            //add drawer items
            drawerResult = new Drawer()
                    .withActivity(this)
                    .withToolbar((Toolbar) findViewById(R.id.toolbar))
                    .withAccountHeader(headerResult)  //set the AccountHeader we created earlier for the header
                    .withHeader(R.layout.draw_header)
                    .addDrawerItems(
                            new PrimaryDrawerItem().withName(context.getString(R.string.my_music)).withIcon(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_audiotrack).actionBar().paddingDp(7).colorRes(R.color.material_drawer_primary_text)).withIdentifier(0),
                            new PrimaryDrawerItem().withName(context.getString(R.string.my_albums)).withIcon(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_my_library_mus).actionBar().paddingDp(5).colorRes(R.color.material_drawer_primary_text)).withIdentifier(1),
                            new PrimaryDrawerItem().withName(context.getString(R.string.wall_music)).withIcon(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_multitrack_audio).paddingDp(5).colorRes(R.color.material_drawer_primary_text)).withIdentifier(7),
                            new PrimaryDrawerItem().withName(context.getString(R.string.friends_music)).withIcon(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_people).actionBar().paddingDp(5).colorRes(R.color.material_drawer_primary_text)).withIdentifier(2),
                            new PrimaryDrawerItem().withName(context.getString(R.string.popular_music)).withIcon(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_star).actionBar().paddingDp(5).colorRes(R.color.material_drawer_primary_text)).withIdentifier(3),
                            new PrimaryDrawerItem().withName(context.getString(R.string.recommended_music)).withIcon(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_star_half).actionBar().paddingDp(5).colorRes(R.color.material_drawer_primary_text)).withIdentifier(4),
                            new PrimaryDrawerItem().withName(getString(R.string.downloaded_music)).withIcon(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_file_download).actionBar().paddingDp(5).colorRes(R.color.material_drawer_primary_text)).withIdentifier(5),
                            new DividerDrawerItem(),
                            new SecondaryDrawerItem().withName(context.getString(R.string.search_music)).withIcon(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_search).actionBar().paddingDp(5).colorRes(R.color.material_drawer_primary_text)).withIdentifier(6)
                    )
                    .withActionBarDrawerToggle(true)
                    .withOnDrawerListener(new Drawer.OnDrawerListener() {
                        // Opening the drawer hides the soft keyboard if any view has focus, for
                        // example the search field. Without a focused view there is no window
                        // token to pass, so the call is skipped.
                        @Override
                        public void onDrawerOpened(View drawerView) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            View focusedView = getCurrentFocus();
                            if (focusedView != null) {
                                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                            }
                        }

                        @Override
                        public void onDrawerClosed(View drawerView) {

                        }

                        @Override
                        public void onDrawerSlide(View drawerView, float slideOffset) {

                        }

                    })
                    .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        // Drawer identifiers do not follow row order. The wall entry is the third
                        // row but has identifier 7, and search has 6 below a divider. The switch
                        // below is keyed on identifiers, and the same identifiers are saved to
                        // preferences.
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {

                            // A row with no drawer item (the header) changes nothing.
                            if (drawerItem != null) {
                                // save selection to shared preferences
                                currentSelectedPosition = drawerItem.getIdentifier();
                                // The identifier is saved before the load starts, so the next
                                // onCreate restores this item even if the load fails.
                                SharedPreferences.Editor editor = getSharedPreferences(NAVIGATION_DRAW_POSITION, MODE_PRIVATE).edit();
                                editor.putInt(CURRENT_SELECTED_POSITION, currentSelectedPosition);
                                editor.apply();

                                // Most cases follow the same pattern: register a refresh listener
                                // that repeats the load, post setRefreshing(true) to the view's
                                // message queue so the spinner starts on a later pass, then start
                                // the load. Each loader's callbacks post setRefreshing(false)
                                // again.
                                switch (currentSelectedPosition) {
                                    // Own tracks: audio.get with owner_id set to the cached user
                                    // id and an empty type, so getMusic clears all the
                                    // *MusicOpened flags.
                                    case 0:
                                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                            @Override
                                            public void onRefresh() {
                                                getMusic(AUDIO_GET, OWNER_ID, user.getId(), context.getString(R.string.my_music), "");
                                            }
                                        });
                                        swipeRefreshLayout.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeRefreshLayout.setRefreshing(true);
                                            }
                                        });
                                        getMusic(AUDIO_GET, OWNER_ID, user.getId(), context.getString(R.string.my_music), "");
                                        break;
                                    case 1:
                                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                            @Override
                                            public void onRefresh() {
                                                getAlbums();
                                            }
                                        });
                                        swipeRefreshLayout.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeRefreshLayout.setRefreshing(true);
                                            }
                                        });
                                        getAlbums();
                                        break;
                                    case 2:
                                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                            @Override
                                            public void onRefresh() {
                                                getFriends();
                                            }
                                        });
                                        swipeRefreshLayout.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeRefreshLayout.setRefreshing(true);
                                            }
                                        });
                                        getFriends();
                                        break;
                                    // The popular screen shows the local genre list, so no spinner
                                    // is started. getPopular stops it at once.
                                    case 3:
                                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                            @Override
                                            public void onRefresh() {
                                                getPopular();
                                            }
                                        });
                                        getPopular();
                                        break;
                                    case 4:
                                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                            @Override
                                            public void onRefresh() {
                                                getRecommendedMusic();
                                            }
                                        });
                                        swipeRefreshLayout.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeRefreshLayout.setRefreshing(true);
                                            }
                                        });
                                        getRecommendedMusic();
                                        break;
                                    case 5:
                                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                            @Override
                                            public void onRefresh() {
                                                getDownloadedMusic();
                                            }
                                        });
                                        swipeRefreshLayout.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeRefreshLayout.setRefreshing(true);
                                            }
                                        });
                                        getDownloadedMusic();
                                        break;
                                    // Search mode starts with empty text. No refresh listener is
                                    // set here, because searchItem registers one when a query is
                                    // submitted.
                                    case 6:
                                        textToSearch = "";
                                        search(textToSearch);
                                        break;
                                    case 7:
                                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                            @Override
                                            public void onRefresh() {
                                                getMusicFromTheWall();
                                            }
                                        });
                                        swipeRefreshLayout.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeRefreshLayout.setRefreshing(true);
                                            }
                                        });
                                        getMusicFromTheWall();
                                        break;
                                }
                            }
                        }



                    })

                    .build();

            // The same preference file and key are written in the click listener above.
            SharedPreferences preferences = getSharedPreferences(NAVIGATION_DRAW_POSITION, MODE_PRIVATE);
            // Defaults to identifier 0, the user's own tracks, when nothing has been saved yet.
            currentSelectedPosition = preferences.getInt(CURRENT_SELECTED_POSITION, 0);
            drawerResult.setSelectionByIdentifier(currentSelectedPosition);

            //check if we have no songs
            if(songs.size() == 0) {

                //access the songs data
                Cursor musicCursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);

                //initialize the songs
                songs = new ArrayList<Audio>();

                // A null cursor, for example when the provider is unavailable, leaves songs as the
                // empty list created just above.
                if(musicCursor != null) {

                    //got through queried songs
                    if (musicCursor.moveToFirst()) {
                        //get the column indexes of the song fields
                        int artistColIndex = musicCursor.getColumnIndex("artist");
                        // The four columns are looked up by name. getColumnIndex returns -1 for a
                        // missing column, so the provider must expose all four for the row reads
                        // below to work.
                        int titleColIndex = musicCursor.getColumnIndex("title");
                        int durationColIndex = musicCursor.getColumnIndex("duration");
                        int urlColIndex = musicCursor.getColumnIndex("url");

                        //go through the songs and add them to songs in a loop
                        do {
                            //create items and set the corresponding fields
                            //to the values in the current row
                            Audio song = new Audio();
                            // Only artist, title, duration and url are restored. Id and owner id
                            // are not stored in these rows.
                            song.setArtist(musicCursor.getString(artistColIndex));
                            song.setTitle(musicCursor.getString(titleColIndex));
                            song.setDuration(musicCursor.getInt(durationColIndex));
                            song.setUrl(musicCursor.getString(urlColIndex));
                            //add the song to the songs
                            songs.add(song);
                        }
                        while (musicCursor.moveToNext());

                        //close the cursor (results object)
                        musicCursor.close();
                    } else {
                        // The cursor is closed on both the empty and non-empty paths.
                        musicCursor.close();
                    }
                }
            }
        }
    }



    /**
     * When logged out, this starts LoginActivity with CLEAR_TOP and NEW_TASK but does not finish
     * this activity. It returns the SDK's current state, and every caller skips its work on false.
     */
    private boolean checkLoggedIn() {
        if (!VKSdk.isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        return VKSdk.isLoggedIn();
    }

    /**
     * The list order here is the order on screen. Ids do not match positions: row 8 has id 21, for
     * example. For that reason the click handlers read getId() from the entry instead of using the
     * row position.
     */
    private void initPopMusicList() {
        popMusic = new ArrayList<>();
        popMusic.add(new Album(0, context.getString(R.string.all_genres)));
        popMusic.add(new Album(1, context.getString(R.string.rock)));
        popMusic.add(new Album(2, context.getString(R.string.pop)));
        popMusic.add(new Album(3, context.getString(R.string.rap_hip_hop)));
        popMusic.add(new Album(4, context.getString(R.string.easy_listening)));
        popMusic.add(new Album(5, context.getString(R.string.dance_house)));
        popMusic.add(new Album(6, context.getString(R.string.instrumental)));
        popMusic.add(new Album(7, context.getString(R.string.metal)));
        popMusic.add(new Album(21, context.getString(R.string.alternative)));
        popMusic.add(new Album(8, context.getString(R.string.dubstep)));
        popMusic.add(new Album(1001, context.getString(R.string.jazz_blues)));
        popMusic.add(new Album(10, context.getString(R.string.drum_bass)));
        popMusic.add(new Album(11, context.getString(R.string.trance)));
        popMusic.add(new Album(13, context.getString(R.string.ethnic)));
        popMusic.add(new Album(14, context.getString(R.string.acoustic_vocal)));
        popMusic.add(new Album(15, context.getString(R.string.reggae)));
        popMusic.add(new Album(16, context.getString(R.string.classical)));
        popMusic.add(new Album(17, context.getString(R.string.indie_pop)));
        popMusic.add(new Album(22, context.getString(R.string.electropop_disco)));
    }


    /**
     * All screen flags are cleared before the dialog opens. A confirmed exit stops the player,
     * unbinds through the application context, clears musicBound so onDestroy does not unbind a
     * second time, and finishes.
     */
    private void exit() {
        if (checkLoggedIn()) {
            isAlbumsOpened = false;
            isFriendOpened = false;
            isPopularOpened = false;

            isAlbumMusicOpened = false;
            isFriendMusicOpened = false;
            isPopularMusicOpened = false;

            // A logged-out user never sees this dialog, because checkLoggedIn has already
            // redirected to login.
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle(R.string.exit_from_application)
                    .setMessage(R.string.are_you_sure_to_exit_from_app)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.KITKAT)
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The player is stopped and the service unbound only when a
                                    // connection has happened. Otherwise the activity just
                                    // finishes.
                                    if (musicService!=null) {
                                        musicService.getPlayer().stop();
                                        context.unbindService(vkMusicConnection);
                                        musicBound = false;
                                    }
                                    finish();
                                }
                            })
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create();
            dialog.show();
        }
    }

    /**
     * Same confirmation flow as exit, but a confirmed logout also clears the cached user and the
     * remembered song, so the next onCreate finds no first name and goes to login.
     */
    private void logout() {
        if (checkLoggedIn()) {
            isAlbumsOpened = false;
            isFriendOpened = false;
            isPopularOpened = false;

            isAlbumMusicOpened = false;
            isFriendMusicOpened = false;
            isPopularMusicOpened = false;

            AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle(R.string.exit_from_account)
                    .setMessage(R.string.are_you_sure_to_exit_from_account)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.KITKAT)
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (musicService!=null) {
                                        musicService.getPlayer().stop();
                                        context.unbindService(vkMusicConnection);
                                        musicBound = false;
                                    }
                                    // The cached profile is reset to the same defaults that
                                    // onCreate reads, so the empty first_name combined with the
                                    // SDK logout sends the next launch to LoginActivity.
                                    VKSdk.logout();
                                    SharedPreferences prefs = getApplication().getSharedPreferences("user", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("id", 0);
                                    editor.putString("first_name", "");
                                    editor.putString("last_name", "");
                                    editor.putString("photo_200", "");
                                    editor.apply();

                                    // The remembered song is cleared so the mini player starts
                                    // empty. The audio_id and owner_id keys in this file are left
                                    // unchanged.
                                    SharedPreferences prefs2 = getSharedPreferences("song", MODE_PRIVATE);
                                    editor = prefs2.edit();
                                    editor.putInt("position", 0);
                                    editor.putString("audio_artist", "");
                                    editor.putString("audio_title", "");
                                    editor.putString("audio_url", "");
                                    editor.apply();
                                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                    finish();
                                }
                            })
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create();
            dialog.show();
        }
    }

    /**
     * Reading the download folder needs storage permission. If the user refuses, the empty refused
     * listener does nothing, and the list and refresh spinner stay as they were.
     */
    private void getDownloadedMusic() {
        new Permissive.Request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .whenPermissionsGranted(new PermissionsGrantedListener() {
                    @Override
                    public void onPermissionsGranted(String[] permissions) throws SecurityException {


                            // Downloaded files are a top-level screen, so every screen flag is
                            // cleared and back does not step into another list.
                            isAlbumsOpened = false;
                            isFriendOpened = false;
                            isPopularOpened = false;

                            isAlbumMusicOpened = false;
                            isFriendMusicOpened = false;
                            isPopularMusicOpened = false;

                            notificationCount = 0;

                            // The folder downloads are read from: a musicplayervk directory under
                            // external storage.
                            String MEDIA_PATH = Environment.getExternalStorageDirectory().getPath() + "/musicplayervk/";
                            String mp3Pattern = ".mp3";

                            // The queue is replaced before the scan. A missing or empty folder
                            // therefore shows an empty list instead of the previous one.
                            songs = new ArrayList<>();

                            File home = null;
                            if (MEDIA_PATH != null) {
                                home = new File(MEDIA_PATH);
                                // listFiles returns null when the directory does not exist, and
                                // that case is treated like an empty folder.
                                File[] listFiles = home.listFiles();
                                if (listFiles != null && listFiles.length > 0) {
                                    for (File file : listFiles) {
                                        // Only names ending in lowercase ".mp3" are listed. The
                                        // suffix test is case-sensitive, so "Song.MP3" is skipped.
                                        if (file.getName().endsWith(mp3Pattern)) {
                                            Audio song = new Audio();

                                            // The name is split at the first " - ", as
                                            // DownloadMusicTask writes it: "Artist - Song.mp3"
                                            // gives artist "Artist" and title "Song".
                                            if (file.getName().contains(" - ")) {
                                                // The limit of 2 keeps any later " - " inside the
                                                // title: "A - B - C.mp3" gives artist "A" and title
                                                // "B - C".
                                                String[] fileNameSplit = file.getName().split(" - ", 2);

                                                song.setArtist(fileNameSplit[0].trim());
                                                // The last four characters are dropped to remove
                                                // ".mp3". When the part after the separator is only
                                                // ".mp3" (a file named "A - .mp3"), its length is 4,
                                                // so the title becomes the whole name with dots
                                                // removed, "A - mp3".
                                                if (fileNameSplit[1].length() > 4)
                                                    song.setTitle(fileNameSplit[1].substring(0, fileNameSplit[1].length() - 4).trim());
                                                else
                                                    song.setTitle(file.getName().replaceAll("\\.", ""));
                                            } else {
                                                // A name without the separator gets an empty artist
                                                // and keeps its extension in the title.
                                                song.setArtist("");
                                                song.setTitle(file.getName());
                                            }

                                            // For downloaded entries the url field holds the local
                                            // file path. getRemoveResult later deletes the file at
                                            // exactly this path.
                                            song.setUrl(file.getPath());
                                            songs.add(song);
                                        }
                                    }

                                }
                            }

                            // The new adapter is built on the same list object that songs now
                            // references, so row positions match indices in songs.
                            adapter = new MusicAdapter(context, songs);
                            adapter.notifyDataSetChanged();
                            setCustomAdapter(adapter);

                            // Posted for the same reason as in the drawer handler: it runs on the
                            // view's queue after the current pass.
                            swipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });


                            // The title and menu are updated in the permission callback, after the
                            // list has been built.
                            ActionBar actionBar = getSupportActionBar();
                            actionBar.setDisplayShowHomeEnabled(true);
                            actionBar.setDisplayShowTitleEnabled(true);
                            actionBar.setTitle(context.getString(R.string.downloaded_music));
                            actionBar.setElevation(15);
                            invalidateOptionsMenu();

                            ((MusicAdapter) adapter).setOnItemClickListener(new ItemClickListener() {
                                // Any existing connection is unbound first, so that the bind that
                                // follows delivers onServiceConnected again. That callback is
                                // where the service receives the new songs list and songPosition.
                                // The startService call keeps the service running when it is no
                                // longer bound.
                                @Override
                                public void onItemClick(int position, View v) {
                                    if (musicService != null) {
                                        context.unbindService(vkMusicConnection);
                                    }
                                    songPosition = position;
                                    playIntent = new Intent(context, VKMusicService.class);
                                    context.bindService(playIntent, vkMusicConnection, Context.BIND_AUTO_CREATE);
                                    context.startService(playIntent);
                                }
                            });

                            ((MusicAdapter) adapter).setOnClickListener(new ClickListener() {
                                // Opens the song dialog with DOWNLOADED_MUSIC_TYPE and the tapped
                                // entry taken from songs.
                                @Override
                                public void onClick(int position, View v) {
                                    SongDialogFragment dialog = SongDialogFragment.newInstance(position, DOWNLOADED_MUSIC_TYPE, songs.get(position));
                                    dialog.show(getSupportFragmentManager(), TAG);
                                        }
                            });



                    }
                })
                .whenPermissionsRefused(new PermissionsRefusedListener() {
                    // Refusal is ignored. No message is shown and the list is not changed.
                    @Override
                    public void onPermissionsRefused(String[] permissions) {
                    }
                })
                .execute(this);

    }

    /**
     * Album screen. The header and flags are set before the request, so the screen is marked as
     * albums even while loading.
     */
    private void getAlbums() {
        if (checkLoggedIn()) {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(context.getString(R.string.my_albums));
            actionBar.setElevation(15);
            invalidateOptionsMenu();

            // With isAlbumsOpened true, onCreateOptionsMenu inflates menu_album instead of
            // menu_main, and searchItem filters albums.
            isAlbumsOpened = true;
            isFriendOpened = false;
            isPopularOpened = false;

            isAlbumMusicOpened = false;
            isFriendMusicOpened = false;
            isPopularMusicOpened = false;

            notificationCount = 0;



            // audio.getAlbums is sent without parameters. The listener runs when the SDK delivers
            // the response.
            VKRequest request = new VKRequest(AUDIO_GET_ALBUMS);
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    // The raw JSON is parsed into the wrapper class, and its response field holds
                    // the items.
                    ResponseAlbumFromVK responseAlbumFromVK = gson.fromJson(response.json.toString(), ResponseAlbumFromVK.class);
                    ResponseAlbum responseAlbum = responseAlbumFromVK.getResponse();
                    // The cast needs getItems to return an ArrayList at runtime. The field is
                    // replaced, so later local filtering works on the newest result.
                    albums = (ArrayList<Album>) responseAlbum.getItems();
                    // Rendering and click wiring are left to getAlbumMusic, which searchItem also
                    // calls with a filtered list.
                    getAlbumMusic(albums);
                }

                @Override
                public void onError(VKError error) {
                    // On failure the spinner stops and a short toast appears. The previous list
                    // stays on screen.
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                    Toast.makeText(context, R.string.error_loading_try_again_later, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shows the given albums; a tap opens that album's tracks and the edit icon opens its menu.
     * searchItem also calls this with a filtered list, so positions are taken from the albums
     * argument, not from the field.
     */
    private void getAlbumMusic(final ArrayList<Album> albums) {
        // This method is reached only after a login check in its callers, but it checks again
        // before touching the list.
        if (checkLoggedIn()) {
            // The adapter wraps the albums argument, not the field, so positions match the list
            // passed in.
            adapter = new AlbumAdapter(context, albums);
            adapter.notifyDataSetChanged();
            setCustomAdapter(adapter);

            // Resets the download counter, as the other loaders do.
            notificationCount = 0;

            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

            ((AlbumAdapter) adapter).setOnItemClickListener(new ItemClickListener() {
                // The tapped album is read from the albums argument, so a filtered list from
                // searchItem opens the right album.
                @Override
                public void onItemClick(int position, View v) {
                    Album album = albums.get(position);
                    // Saved to fields so that refresh, back navigation and the reload after a
                    // deletion can reach the same album later.
                    albumId = album.getId();
                    albumName = album.getTitle();
                    // Sends audio.get with album_id set to the album id, and type "album" makes
                    // getMusic set isAlbumMusicOpened, so back returns to the album list.
                    getMusic(ALBUM_AUDIO_GET, "album_id", albumId, albumName, "album");
                    // The refresh listener reads the albumId and albumName fields when it runs,
                    // not values captured at tap time.
                    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            getMusic(ALBUM_AUDIO_GET, "album_id", albumId, albumName, "album");
                        }
                    });
                }
            });

            ((AlbumAdapter) adapter).setOnClickListener(new EditClickListener() {

                //this click listener is set in albumAdapter
                @Override
                public void getEditResult(int position) {
                    // get album
                    Album album = albums.get(position);

                    // Opens the album options dialog for the tapped album, with its position
                    // within the albums argument.
                    AlbumDialogFragment dialog = AlbumDialogFragment.newInstance(position, album);
                    dialog.show(getSupportFragmentManager(), TAG);
                }
            });

        }
    }

    /**
     * A generic track loader that sends one integer parameter. For example, getMusic(AUDIO_GET,
     * OWNER_ID, 42, "Title", "") sends audio.get with owner_id=42. The type argument "album",
     * "friend" or any other value decides which *MusicOpened flag is set after the load succeeds.
     */
    private void getMusic(String method, String key, int value, final String title, final String type) {
        if(checkLoggedIn()) {

            notificationCount = 0;

            // Only the single key and value pair is sent. No count or offset is added.
            VKParameters parameters = new VKParameters();
            parameters.put(key, value);
            VKRequest request = new VKRequest(method, parameters);
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    ResponseAudioFromVK responseAudioFromVK = gson.fromJson(response.json.toString(), ResponseAudioFromVK.class);
                    ResponseAudio responseAudio = responseAudioFromVK.getResponse();
                    // The static queue is replaced. A running service keeps its own list until the
                    // next row tap rebinds it and onServiceConnected passes songs again.
                    songs = responseAudio.getItems();
                    adapter = new MusicAdapter(context, songs);
                    adapter.notifyDataSetChanged();
                    setCustomAdapter(adapter);

                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });

                    // The flags change only on success. If the request fails, the previous
                    // screen's flags stay as they were.
                    isAlbumsOpened = false;
                    isFriendOpened = false;
                    isPopularOpened = false;

                    // onBackPressed reads these flags: an album track list returns to albums, a
                    // friend's list returns to friends, and any other type leaves back to the
                    // panel and exit logic.
                    switch (type) {
                        case "album":
                            isAlbumMusicOpened = true;
                            isFriendMusicOpened = false;
                            isPopularMusicOpened = false;
                            break;
                        case "friend":
                            isAlbumMusicOpened = false;
                            isFriendMusicOpened = true;
                            isPopularMusicOpened = false;
                            break;
                        default:
                            isAlbumMusicOpened = false;
                            isFriendMusicOpened = false;
                            isPopularMusicOpened = false;
                            break;
                    }

                    ActionBar actionBar = getSupportActionBar();
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setTitle(title);
                    actionBar.setElevation(15);
                    invalidateOptionsMenu();


                    ((MusicAdapter) adapter).setOnItemClickListener(new ItemClickListener() {
                        // The same unbind-then-bind sequence as the other lists, so the service
                        // receives the queue just loaded and the tapped position.
                        @Override
                        public void onItemClick(int position, View v) {
                            if (musicService != null) {
                                context.unbindService(vkMusicConnection);
                            }
                            songPosition = position;
                            playIntent = new Intent(context, VKMusicService.class);
                            context.bindService(playIntent, vkMusicConnection, Context.BIND_AUTO_CREATE);
                            context.startService(playIntent);
                        }
                    });

                    ((MusicAdapter) adapter).setOnClickListener(new ClickListener() {
                        @Override
                        public void onClick(int position, View v) {
                            // A friend's tracks are opened as OTHER_MUSIC_TYPE. Own tracks and
                            // album tracks are opened as MY_MUSIC_TYPE.
                            if (isFriendMusicOpened) {
                                SongDialogFragment dialog = SongDialogFragment.newInstance(position, OTHER_MUSIC_TYPE, songs.get(position));
                                dialog.show(getSupportFragmentManager(), TAG);
                            } else {
                                SongDialogFragment dialog = SongDialogFragment.newInstance(position, MY_MUSIC_TYPE, songs.get(position));
                                dialog.show(getSupportFragmentManager(), TAG);
                            }
                        }
                    });
                }

                // A failure stops the spinner and shows a toast. songs and the visible list are
                // left unchanged.
                @Override
                public void onError(VKError error) {
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                    Toast.makeText(context, R.string.error_loading_try_again_later, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Friends are loaded in two steps. A bare friends.get returns ids, then a second friends.get
     * with those ids as user_ids and the photo fields returns full Friend records.
     */
    private void getFriends() {
        if (checkLoggedIn()) {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(context.getString(R.string.friends_music));
            actionBar.setElevation(15);
            invalidateOptionsMenu();

            isAlbumsOpened = false;
            isFriendOpened = true;
            isPopularOpened = false;

            isAlbumMusicOpened = false;
            isFriendMusicOpened = false;
            isPopularMusicOpened = false;

            // Both lists are cleared before the request, so a local filter run while loading finds
            // no friends.
            ids = new ArrayList<>();
            friends = new ArrayList<>();


            VKRequest request = new VKRequest(FRIENDS_GET);
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    ResponseFriendIdsFromVK responseFriendIdsFromVK = gson.fromJson(response.json.toString(), ResponseFriendIdsFromVK.class);
                    ResponseFriendIds responseFriendIds = responseFriendIdsFromVK.getResponse();
                    // The cast needs an ArrayList at runtime, as with albums.
                    ids = (ArrayList<Integer>) responseFriendIds.getItems();
                    // Drops both brackets of List.toString, so "[1, 2]" becomes "1, 2".
                    String idsStr = ids.toString().substring(1, ids.toString().length() - 1);
                    // Inside the anonymous listener below, this would refer to the inner listener,
                    // so the outer one is captured here to pass errors on.
                    final VKRequest.VKRequestListener idsListener = this;
                    // The fields value becomes "photo_200, photo_200_orig". With no friends,
                    // ids.toString() is "[]" and substring(1, 1) gives an empty user_ids value.
                    VKRequest request = new VKRequest(FRIENDS_GET, VKParameters.from("user_ids", idsStr, "fields", FIELD_PHOTO_200 + ", " + FIELD_PHOTO_200_ORIG));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();
                            ResponseFriendFromVK responseFriendFromVK = gson.fromJson(response.json.toString(), ResponseFriendFromVK.class);
                            ResponseFriend responseFriend = responseFriendFromVK.getResponse();
                            // The friends field is replaced, so searchItem filters the list shown
                            // here.
                            friends = (ArrayList<Friend>) responseFriend.getItems();
                            adapter = new FriendsAdapter(context, friends);
                            adapter.notifyDataSetChanged();
                            setCustomAdapter(adapter);

                            swipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });

                            ((FriendsAdapter) adapter).setOnItemClickListener(new ItemClickListener() {
                                @Override
                                public void onItemClick(int position, View v) {
                                    // Positions index the friends field, which matches the adapter
                                    // built just above.
                                    Friend friend = friends.get(position);
                                    final int friendId = friend.getId();
                                    // The first and last names joined with a space become the
                                    // action bar title of the friend's track list.
                                    final String friendName = friends.get(position).getFirstName() + " " + friends.get(position).getLastName();
                                    // ALBUM_AUDIO_GET holds the same method string as the
                                    // AUDIO_GET used in the refresh listener, so both calls fetch
                                    // the friend's tracks by owner_id.
                                    getMusic(ALBUM_AUDIO_GET, OWNER_ID, friendId, friendName, "friend");
                                    // The refresh listener captures friendId and friendName, so a
                                    // pull reloads the same friend's tracks.
                                    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            getMusic(AUDIO_GET, OWNER_ID, friendId, friendName, "friend");
                                        }
                                    });
                                }
                            });
                        }

                        // Handled as a failure of the first request.
                        @Override
                        public void onError(VKError error) {
                            // A failure of the second call ends up in the same spinner-and-toast
                            // handling as a failure of the first.
                            idsListener.onError(error);
                        }
                    });
                }

                // This handles a failure of the first call and, through the forward above, of the
                // second.
                @Override
                public void onError(VKError error) {
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                    Toast.makeText(context, R.string.error_loading_try_again_later, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Builds a track list from the user's wall. It asks for up to 100 posts and collects the audio
     * attachments of each post and of the posts it reposts.
     */
    private void getMusicFromTheWall() {
        if (checkLoggedIn()) {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(context.getString(R.string.wall_music));
            actionBar.setElevation(15);
            invalidateOptionsMenu();

            notificationCount = 0;

            isAlbumsOpened = false;
            isFriendOpened = false;
            isPopularOpened = false;

            isAlbumMusicOpened = false;
            isFriendMusicOpened = false;
            isPopularMusicOpened = false;

            // wall.get is sent with only a count, so the API picks the default wall owner.
            VKRequest request = new VKRequest(WALL_GET, VKParameters.from(COUNT, 100));
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    ResponseWallFromVK wallResponse = gson.fromJson(response.json.toString(), ResponseWallFromVK.class);
                    ResponseWall wall = wallResponse.getResponse();

                    // The queue is replaced by tracks in wall order: for each post, first its own
                    // attachments and then the attachments of the posts it reposts.
                    ArrayList<ResponseWallItem> items  = wall.getItems();
                    songs = new ArrayList<>();

                    // Assumes that every post and every repost has non-null attachment lists.
                    for (ResponseWallItem item: items) {
                        List<WallAttachment> attachments = item.getAttachments();
                        for (WallAttachment attachment : attachments) {
                            Audio audio = attachment.getAudio();
                            // Attachments whose audio has no url are skipped. The repost branch
                            // below also skips an empty url.
                            if (audio.getUrl()!=null) {
                                songs.add(audio);
                            }
                        }

                        // Reposted content is read from copy history, so a shared post's music
                        // appears right after the post that shares it.
                        List<WallCopyHistory> copyHistoryItems = item.getCopyHistory();
                        for (WallCopyHistory wallCopyHistory : copyHistoryItems) {
                            List<WallAttachment> copyAttachments = wallCopyHistory.getAttachments();
                            for (WallAttachment attachment : copyAttachments) {
                                Audio audio = attachment.getAudio();
                                if (audio.getUrl()!=null && !audio.getUrl().isEmpty()) {
                                    songs.add(audio);
                                }
                            }
                        }
                    }

                    // Positions in this adapter match indices in songs, which the click handlers
                    // below rely on.
                    adapter = new MusicAdapter(context, songs);
                    adapter.notifyDataSetChanged();
                    setCustomAdapter(adapter);

                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });

                    ((MusicAdapter) adapter).setOnItemClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(int position, View v) {
                            if (musicService != null) {
                                context.unbindService(vkMusicConnection);
                            }
                            songPosition = position;
                            playIntent = new Intent(context, VKMusicService.class);
                            context.bindService(playIntent, vkMusicConnection, Context.BIND_AUTO_CREATE);
                            context.startService(playIntent);
                        }
                    });

                    ((MusicAdapter) adapter).setOnClickListener(new ClickListener() {
                        // Wall tracks are opened as other users' tracks, with OTHER_MUSIC_TYPE.
                        @Override
                        public void onClick(int position, View v) {
                            SongDialogFragment dialog = SongDialogFragment.newInstance(position, OTHER_MUSIC_TYPE, songs.get(position));
                            dialog.show(getSupportFragmentManager(), TAG);
                        }
                    });
                }

                @Override
                public void onError(VKError error) {
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                    Toast.makeText(context, R.string.error_loading_try_again_later, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Online search. A first audio.search request without parameters runs as a gate, and only when
     * it succeeds does a second request send the query with count 200.
     */
    private void search(final String textToSearch) {
        if(checkLoggedIn()) {

            actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(context.getString(R.string.search_music));
            actionBar.setElevation(15);
            invalidateOptionsMenu();

            isAlbumsOpened = false;
            isFriendOpened = false;
            isPopularOpened = false;

            isAlbumMusicOpened = false;
            isFriendMusicOpened = false;
            isPopularMusicOpened = false;

            // The field keeps the last query. The refresh listener set below uses the captured
            // argument instead.
            this.textToSearch = textToSearch;

            // The spinner is started here, because the drawer path (case 6) does not start it.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });

            // This parameterless request produces nothing that is used. Its result only decides
            // whether the real search runs.
            VKRequest request = new VKRequest(AUDIO_SEARCH);
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    // Captured so that a failure of the inner search is reported through this
                    // listener's onError, as in getFriends.
                    final VKRequest.VKRequestListener gateListener = this;
                    // The textToSearch used here is the method argument, which shadows the field.
                    VKRequest request = new VKRequest(AUDIO_SEARCH, VKParameters.from("q", textToSearch, COUNT, 200));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();
                            ResponseAudioFromVK responseAudioFromVK = gson.fromJson(response.json.toString(), ResponseAudioFromVK.class);
                            ResponseAudio responseAudio = responseAudioFromVK.getResponse();
                            // Search results replace the queue. Tapping a result queues the whole
                            // result list.
                            songs = responseAudio.getItems();
                            adapter = new MusicAdapter(context, songs);
                            adapter.notifyDataSetChanged();
                            setCustomAdapter(adapter);

                            swipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });


                            // A pull repeats the same query, because the listener captures the
                            // argument.
                            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                @Override
                                public void onRefresh() {
                                    search(textToSearch);
                                }
                            });

                            ((MusicAdapter) adapter).setOnItemClickListener(new ItemClickListener() {
                                @Override
                                public void onItemClick(int position, View v) {
                                    if (musicService != null) {
                                        context.unbindService(vkMusicConnection);
                                    }
                                    songPosition = position;
                                    playIntent = new Intent(context, VKMusicService.class);
                                    context.bindService(playIntent, vkMusicConnection, Context.BIND_AUTO_CREATE);
                                    context.startService(playIntent);
                                }
                            });

                            ((MusicAdapter) adapter).setOnClickListener(new ClickListener() {

                                @Override
                                public void onClick(int position, View v) {
                                    // Search results are treated as other users' tracks.
                                    SongDialogFragment dialog = SongDialogFragment.newInstance(position, OTHER_MUSIC_TYPE, songs.get(position));
                                    dialog.show(getSupportFragmentManager(), TAG);
                                }
                            });
                        }

                        // Handled as a failure of the gate request.
                        @Override
                        public void onError(VKError error) {
                            gateListener.onError(error);
                        }
                    });
                }

                @Override
                public void onError(VKError error) {
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                    // Entering search mode from the drawer passes empty text, so a failure then
                    // only stops the spinner and shows no toast.
                    if (!textToSearch.isEmpty()) {
                        Toast.makeText(context, R.string.error_loading_try_again_later, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Popular screen. It shows the local genre list with no network call, and only a tap on a
     * genre loads tracks.
     */
    private void getPopular() {
        if (checkLoggedIn()) {
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(context.getString(R.string.popular_music));
            actionBar.setElevation(15);
            invalidateOptionsMenu();

            isAlbumsOpened = false;
            isFriendOpened = false;
            isPopularOpened = true;

            isAlbumMusicOpened = false;
            isFriendMusicOpened = false;
            isPopularMusicOpened = false;



            // The adapter wraps the static popMusic list, so positions index popMusic.
            adapter = new PopularAlbumAdapter(context, popMusic);
            adapter.notifyDataSetChanged();
            setCustomAdapter(adapter);

            // Stops any spinner left running by a previous screen, since nothing here loads.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

            ((PopularAlbumAdapter) adapter).setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // The genre id is taken from the entry, not from the position: tapping row 8
                    // sets genre_id to 21.
                    genre_id = popMusic.get(position).getId();
                    ActionBar actionBar = getSupportActionBar();
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setDisplayShowTitleEnabled(true);
                    // The genre name becomes the title here, because getPopularMusic does not set
                    // one.
                    actionBar.setTitle(popMusic.get(position).getTitle());
                    actionBar.setElevation(15);
                    invalidateOptionsMenu();
                    // genre_id has been assigned above, so the request uses the tapped genre.
                    getPopularMusic();
                    // The refresh listener reads the genre_id field when it runs, so it repeats
                    // the last genre opened.
                    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            getPopularMusic();
                        }
                    });
                }
            });
        }
    }

    /**
     * Loads up to 200 popular tracks for the genre in the genre_id field. Callers must set that
     * field and the title first.
     */
    private void getPopularMusic() {
        if(checkLoggedIn()) {

            notificationCount = 0;

            VKRequest request = new VKRequest(AUDIO_GET_POPULAR, VKParameters.from(GENRE_ID, genre_id, COUNT, 200));
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    ResponsePopularAudioFromVK responsePopularAudioFromVK = gson.fromJson(response.json.toString(), ResponsePopularAudioFromVK.class);
                    // In this response the track list is the response field itself, not a wrapper
                    // with items, and it must be an ArrayList at runtime.
                    songs = (ArrayList<Audio>) responsePopularAudioFromVK.getResponse();
                    adapter = new MusicAdapter(context, songs);
                    adapter.notifyDataSetChanged();
                    setCustomAdapter(adapter);

                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });

                    // isPopularMusicOpened makes back return to the genre list through getPopular.
                    isAlbumsOpened = false;
                    isFriendOpened = false;
                    isPopularOpened = false;

                    isAlbumMusicOpened = false;
                    isFriendMusicOpened = false;
                    // Set only on success, so after a failed load, back still uses the previous
                    // flags.
                    isPopularMusicOpened = true;

                    ((MusicAdapter) adapter).setOnItemClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(int position, View v) {
                            if (musicService != null) {
                                context.unbindService(vkMusicConnection);
                            }
                            songPosition = position;
                            playIntent = new Intent(context, VKMusicService.class);
                            context.bindService(playIntent, vkMusicConnection, Context.BIND_AUTO_CREATE);
                            context.startService(playIntent);
                        }
                    });

                    ((MusicAdapter) adapter).setOnClickListener(new ClickListener() {
                        @Override
                        public void onClick(int position, View v) {
                            SongDialogFragment dialog = SongDialogFragment.newInstance(position, OTHER_MUSIC_TYPE, songs.get(position));
                            dialog.show(getSupportFragmentManager(), TAG);
                        }
                    });
                }

                @Override
                public void onError(VKError error) {
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                    Toast.makeText(context, R.string.error_loading_try_again_later, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Loads up to 300 recommended tracks. It is a top-level screen, so all screen flags are
     * cleared.
     */
    private void getRecommendedMusic() {
        if(checkLoggedIn()) {

            actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(context.getString(R.string.recommended_music));
            actionBar.setElevation(15);
            invalidateOptionsMenu();

            notificationCount = 0;

            isAlbumsOpened = false;
            isFriendOpened = false;
            isPopularOpened = false;

            isAlbumMusicOpened = false;
            isFriendMusicOpened = false;
            isPopularMusicOpened = false;

            // audio.getRecommendations is sent with only a count.
            VKRequest request = new VKRequest(AUDIO_GET_RECOMMENDATIONS, VKParameters.from(COUNT, 300));
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    ResponseAudioFromVK responseAudioFromVK = gson.fromJson(response.json.toString(), ResponseAudioFromVK.class);
                    ResponseAudio responseAudio = responseAudioFromVK.getResponse();
                    songs = responseAudio.getItems();
                    adapter = new MusicAdapter(context, songs);
                    adapter.notifyDataSetChanged();
                    setCustomAdapter(adapter);

                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });


                    ((MusicAdapter) adapter).setOnItemClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(int position, View v) {
                            if (musicService != null) {
                                context.unbindService(vkMusicConnection);
                            }
                            songPosition = position;
                            playIntent = new Intent(context, VKMusicService.class);
                            context.bindService(playIntent, vkMusicConnection, Context.BIND_AUTO_CREATE);
                            context.startService(playIntent);
                        }
                    });

                    ((MusicAdapter) adapter).setOnClickListener(new ClickListener() {

                        @Override
                        public void onClick(int position, View v) {
                            SongDialogFragment dialog = SongDialogFragment.newInstance(position, OTHER_MUSIC_TYPE, songs.get(position));
                            dialog.show(getSupportFragmentManager(), TAG);
                        }
                    });
                }

                @Override
                public void onError(VKError error) {
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                    Toast.makeText(context, R.string.error_loading_try_again_later, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Wraps the list adapter in a ScaleInAnimationAdapter before handing it to the RecyclerView.
     * Callers keep the inner adapter in the adapter field and attach click listeners to it
     * afterwards, and rows are still bound through that inner adapter.
     */
    public void setCustomAdapter(RecyclerView.Adapter adapter) {
        // Rows scale in over 1000 ms with an overshoot curve.
        ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(adapter);
        animationAdapter.setDuration(1000);
        animationAdapter.setInterpolator(new OvershootInterpolator());
        // Animates only the first appearance of each row, so rows scrolled back into view appear
        // without animation.
        animationAdapter.setFirstOnly(true);
        recyclerView.setAdapter(animationAdapter);
    }

    /**
     * Callback with a row position and a method name. AUDIO_DELETE removes the track at that index
     * in songs from the user's list, and AUDIO_ADD copies it into the user's list. Other method
     * names do nothing.
     */
    @Override
    public void getResult(int position, String methodName, long ownerId) {
        // position must be a valid index into the static songs list, because both branches read
        // songs.get(position).
        if (methodName.equals(AUDIO_DELETE)) {

            // get song to remove
            Audio audio = songs.get(position);

            // request
            VKParameters parameters = new VKParameters();
            // The delete request sends the logged-in user's id as owner_id, so only the user's own
            // copy of the track is addressed.
            parameters.put(AUDIO_ID, audio.getId());
            parameters.put(OWNER_ID, user.getId());
            VKRequest request = new VKRequest(AUDIO_DELETE, parameters);
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    // After a deletion the list that was showing is reloaded: the open album
                    // through the albumId and albumName fields, otherwise the user's own tracks.
                    if (isAlbumMusicOpened) {
                        getMusic(AUDIO_GET, "album_id", albumId, albumName, "album");
                    } else {
                        getMusic(AUDIO_GET, OWNER_ID, user.getId(), context.getString(R.string.my_music), "");
                    }
                    Toast.makeText(context, R.string.audio_removed, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(VKError error) {
                    // The default listener handling runs first, then a toast. The list is not
                    // reloaded.
                    super.onError(error);
                    Toast.makeText(context, R.string.error_try_again_later, Toast.LENGTH_LONG).show();
                }
            });

        } else if (methodName.equals(AUDIO_ADD)) {
            // get audio to add
            Audio audio = songs.get(position);

            // The add request needs the track's own owner id, which addAudioToMyPlaylist reads
            // from the Audio.
            addAudioToMyPlaylist(audio);
        }
    }

    /**
     * Sends audio.add with the track's id and its original owner's id. Callers pass either a list
     * entry or an Audio rebuilt from the song preferences, whose ids default to 0.
     */
    private void addAudioToMyPlaylist(Audio audio) {
        VKParameters parameters = new VKParameters();
        parameters.put(AUDIO_ID, audio.getId());
        // This is the source owner of the track, not the current user.
        parameters.put(OWNER_ID, audio.getOwnerId());
        VKRequest request = new VKRequest(AUDIO_ADD, parameters);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Toast.makeText(context, R.string.audio_added, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                Toast.makeText(context, R.string.error_try_again_later, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Downloads the entry at position in songs. The other arguments are not read here.
     */
    @Override
    public void getSaveResult(int position, String url, String artist, String title) {
        // position must be a valid index into the current songs list.
        Audio audio = songs.get(position);
        downloadAudio(audio);
    }

    /**
     * Starts a download after storage permission is granted. It posts a progress notification and
     * hands that notification, the manager and the track to DownloadMusicTask.
     */
    private void downloadAudio(final Audio audio) {
        new Permissive.Request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .whenPermissionsGranted(new PermissionsGrantedListener() {
                    @Override
                    public void onPermissionsGranted(String[] permissions) throws SecurityException {
                        // The counter goes up once for each download started and is passed to the
                        // task.
                        notificationCount++;

                        // to display the download progress
                        final NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                        // The progress bar starts at 0 of 100 with text "0%". setOngoing(true)
                        // keeps the user from swiping the notification away while the download
                        // runs.
                        NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                                .setTicker("Downloading")
                                .setProgress(100, 0, false)
                                .setContentTitle(audio.getArtist() + " - " + audio.getTitle())
                                .setContentText("0%")
                                .setSmallIcon(android.R.drawable.stat_sys_download)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setOngoing(true);
                        // The track's hashCode is the notification id, so two different tracks
                        // downloading at once get separate notifications.
                        notificationManager.notify(audio.hashCode(), notification.build());

                        // MainActivity.this is passed instead of the application context, together
                        // with the same builder and manager, so the task can work on the
                        // notification posted above.
                        DownloadMusicTask downloadTask = new DownloadMusicTask(MainActivity.this, notification, notificationManager, audio, notificationCount);
                        // The task receives url, artist and title in that order.
                        downloadTask.execute(audio.getUrl(), audio.getArtist(), audio.getTitle());
                    }
                })

                .whenPermissionsRefused(new PermissionsRefusedListener() {
                    // If permission is refused, nothing happens and no notification is posted.
                    @Override
                    public void onPermissionsRefused(String[] permissions) {

                    }
                })
                .execute(this);
    }


    /**
     * For downloaded entries url is a local file path, set in getDownloadedMusic.
     */
    @Override
    public void getRemoveResult(int position, String artist, String title, String url) {
        // delete the downloaded file and reload the downloaded music list
        File file = new File(url);
        // File.delete returns false when the file is missing or cannot be removed, and that case
        // only shows an error toast.
        boolean deleted = file.delete();
        // On success the folder is scanned again, so the removed file leaves the list and the
        // queue.
        if (deleted) {

            getDownloadedMusic();
            Toast.makeText(context, R.string.downloaded_audio_removed, Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(context, R.string.remove_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes an album by its id, then reloads the album list. The local albumId shadows the
     * field, so the last opened album is not changed.
     */
    @Override
    public void getRemoveAlbumResult(Album album) {
        // get album ID to remove (delete)
        int albumId = album.getId();

        // request
        VKRequest request = new VKRequest(AUDIO_DELETE_ALBUM, VKParameters.from("album_id", albumId));
        // On success getAlbums runs again, which also refreshes the albums field used by local
        // filtering.
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                getAlbums();
                Toast.makeText(context, R.string.album_deleted, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                Toast.makeText(context, R.string.error_try_again_later, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Renames the album to title through audio.editAlbum, then reloads the album list.
     */
    @Override
    public void editAlbumName(String title, Album album) {
        int albumId = album.getId();

        // Only album_id and the new title are sent.
        VKRequest request = new VKRequest(AUDIO_EDIT_ALBUM, VKParameters.from("album_id", albumId, TITLE, title));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                getAlbums();
                Toast.makeText(context, R.string.album_name_changed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                Toast.makeText(context, R.string.error_try_again_later, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows a dialog with a name field. A non-empty name sends audio.addAlbum, and on success the
     * album list reloads.
     */
    private void addAlbum() {
        // Built with the default theme and a custom layout. The layout's button replaces the
        // standard dialog buttons.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogLayout = inflater.inflate(R.layout.album_dialog, null);
        dialog.setView(dialogLayout);
        final EditText input = (EditText) dialogLayout.findViewById(R.id.album_name);
        input.setHint(R.string.new_album);
        Button ok = (Button) dialogLayout.findViewById(R.id.button_ok);
        // The dialog is shown before the click listener is attached. The listener is set right
        // afterwards on the same thread.
        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String albumName = input.getText().toString();
                    // An empty name keeps the dialog open and shows a toast, so the user can type
                    // again.
                    if (!albumName.isEmpty()) {
                        VKRequest request = new VKRequest(AUDIO_ADD_ALBUM, VKParameters.from(TITLE, albumName));
                        request.executeWithListener(new VKRequest.VKRequestListener() {
                            @Override
                            public void onComplete(VKResponse response) {
                                // The keyboard is hidden in both callbacks, because the dialog has
                                // already been dismissed by the time the response arrives.
                                Utils.hideKeyboard(activity);
                                getAlbums();
                                Toast.makeText(context, R.string.album_created, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(VKError error) {
                                Utils.hideKeyboard(activity);
                                Toast.makeText(context, R.string.error_try_again_later, Toast.LENGTH_LONG).show();
                            }
                        });
                        // Dismissed right after the request is sent, without waiting for the
                        // result.
                        dialog.dismiss();
                    } else {
                        Toast.makeText(context, R.string.album_name_must_not_be_empty, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        );

    }

    /**
     * Looks up the mini player and full player views and fills the mini player from the "song"
     * preferences. It also sets songPosition from those preferences, so a later bind starts at the
     * remembered index.
     */
    public void initViews() {

        //short player
        cardViewAudioShort = (CardView) findViewById(R.id.card_view_audio_short);
        // Tapping this view runs playShort through the ButterKnife binding.
        songPlayShort = (ImageView) findViewById(R.id.song_play_short);
        audioTitle = (TextView) findViewById(R.id.audio_title);
        audioArtist = (TextView) findViewById(R.id.audio_artist);

        //player
        songArtist = (TextView) findViewById(R.id.songArtist);
        songTitle = (TextView) findViewById(R.id.songTitle);
        songArtist.setSelected(true); //selected so that long text can scroll as a marquee
        songTitle.setSelected(true);
        // Time labels and controls, passed to the service in onServiceConnected.
        songDurationStart = (TextView) findViewById(R.id.songDurationStart);
        songDurationEnd = (TextView) findViewById(R.id.songDurationEnd);
        mediaPrevious = (ImageView) findViewById(R.id.media_previous);
        mediaPlay = (FloatingActionButton) findViewById(R.id.media_play_pause);
        mediaNext = (ImageView) findViewById(R.id.media_next);
        seekBarProgress = (SeekBar) findViewById(R.id.seekBarProgress);
        seekBarVolume = (SeekBar) findViewById(R.id.seekBarVolume);
        shuffle = (ImageView) findViewById(R.id.shuffle);
        repeat = (ImageView) findViewById(R.id.repeat);

        //show the last played song from shared preferences
        SharedPreferences prefs = getSharedPreferences("song", MODE_PRIVATE);
        // The remembered index within the queue. It matches songs only when the queue has the same
        // contents as when the index was saved.
        songPosition = prefs.getInt("position", 0);
        String audio_artist = prefs.getString("audio_artist", "");
        String audio_title = prefs.getString("audio_title", "");
        audioArtist = ((TextView) findViewById(R.id.audio_artist));
        audioArtist.setText(audio_artist);
        audioTitle = ((TextView) findViewById(R.id.audio_title));
        audioTitle.setText(audio_title);
    }

    /**
     * Plays a circular reveal from the centre of the view. The radius is the larger side: a 48x48
     * button gives 48, which exceeds the 33.9 half-diagonal and so covers the corners. Callers
     * check for API 21 before calling it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void circularRevealActivity(View view) {

        // Integer division, so on an odd width the centre is rounded down by half a pixel.
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;

        float finalRadius = Math.max(view.getWidth(), view.getHeight());

        Animator circularReveal = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
        circularReveal.setInterpolator(new AccelerateInterpolator());
        circularReveal.setDuration(500);

        // make the view visible and start the animation
        view.setVisibility(View.VISIBLE);
        // The view is made visible before the animation starts, so the reveal is drawn.
        circularReveal.start();
    }

    /**
     * Plays the R.anim.alpha animation on the view.
     */
    private void startAnimation(View view){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        view.startAnimation(animation);
    }

    /**
     * Refreshes both players from the "song" preferences each time the activity returns, so text
     * shown earlier does not stay out of date.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //show the last played song from shared preferences
        SharedPreferences prefs = getSharedPreferences("song", MODE_PRIVATE);
        songPosition = prefs.getInt("position", 0);
        String audio_artist = prefs.getString("audio_artist", "");
        String audio_title = prefs.getString("audio_title", "");
        // The url is read again here. downloadFromPlayer and addToPlaylistFromPlayer read it once
        // more when they run.
        current_song_url = prefs.getString("audio_url", "");

        audioArtist = ((TextView) findViewById(R.id.audio_artist));
        audioArtist.setText(audio_artist);
        audioTitle = ((TextView) findViewById(R.id.audio_title));
        audioTitle.setText(audio_title);
        songArtist = ((TextView) findViewById(R.id.songArtist));
        songArtist.setText(audio_artist);
        songTitle = ((TextView) findViewById(R.id.songTitle));
        songTitle.setText(audio_title);
        // The shuffle and repeat icons are synced only when a service has connected. Before that
        // they keep the layout's icons.
        if (musicService != null) {
            if (musicService.isShuffle()) {
                shuffle.setImageResource(R.drawable.ic_shuffle_active);
            } else {
                shuffle.setImageResource(R.drawable.ic_shuffle);
            }
            if (musicService.isRepeat()) {
                repeat.setImageResource(R.drawable.ic_repeat_active);
            } else {
                repeat.setImageResource(R.drawable.ic_repeat);
            }
        }
    }

    //connect to the service
    private ServiceConnection vkMusicConnection = new ServiceConnection(){

        // Runs on the main thread after bindService succeeds. It reads songs and songPosition at
        // this moment, so the queue and index set just before a bind are the ones the service
        // plays.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder cast works only because the service returns a MusicBinder from its own
            // onBind.
            VKMusicService.MusicBinder binder = (VKMusicService.MusicBinder)service;
            //get service
            musicService = binder.getService();
            musicBound = true;
            //pass list
            musicService.setList(songs);
            // The service receives the recycler, the context and the mini player views in addition
            // to the queue.
            musicService.setRecyclerView(recyclerView);
            // songPosition must be a valid index into the list passed just above.
            musicService.setSong(songPosition);
            musicService.setContext(context);
            musicService.setPlayerShortViews(audioArtist, audioTitle, songPlayShort);
            // Playback is marked as not paused before playSong is called.
            musicService.setIsPause(false);
            // Playback is started, then the full player views, seek bars and their listeners are
            // passed in, then playSongWithPlayer runs. This order is kept as written.
            musicService.playSong();
            musicService.setViews(songArtist, songTitle, songDurationStart, songDurationEnd, mediaPlay);
            musicService.setSeekBars(seekBarProgress, seekBarVolume);
            musicService.setProgressAndVolumeListeners();
            // Called last, after the views and listeners are in place.
            musicService.playSongWithPlayer();
        }

        // Android calls this only when the service is lost unexpectedly, not after unbindService.
        // musicService keeps its last value.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };

    /**
     * With a connected service this toggles pause and resume. Without one it binds and starts the
     * service, and onServiceConnected then plays songs at songPosition.
     */
    @OnClick(R.id.media_play_pause)
    void play() {
        // isPlaying is queried from the service, not taken from the local isPlaying field.
        if (musicService != null) {
            if (musicService.isPlaying()) {
                musicService.pauseSong();
            } else {
                musicService.startSong();
            }
        } else {
            // The first tap only binds. Playback starts from the connection callback.
            playIntent = new Intent(context, VKMusicService.class);
            context.bindService(playIntent, vkMusicConnection, Context.BIND_AUTO_CREATE);
            context.startService(playIntent);
        }
    }

    /**
     * Play or pause button of the mini player.
     */
    @OnClick(R.id.song_play_short)
    void playShort() {
        // Acts only when the mini player shows both an artist and a title, which means a song has
        // been remembered.
        if (!audioArtist.getText().toString().isEmpty() && !audioTitle.getText().toString().isEmpty() && songs != null) {
            // bindService connects asynchronously, so musicService is still null at the check that
            // follows, and the first tap only binds.
            if (musicService == null) {
                playIntent = new Intent(context, VKMusicService.class);
                context.bindService(playIntent, vkMusicConnection, Context.BIND_AUTO_CREATE);
                context.startService(playIntent);
            }
            // Runs only once a service is connected from an earlier bind.
            if (musicService != null) {
                if (musicService.isPlaying()) {
                    musicService.pauseSongShort();
                } else {
                    musicService.startSongShort();
                }
            }
        }
    }

    /**
     * Empty click handler. It consumes taps on the expanded header so they do not reach the views
     * beneath it.
     */
    @OnClick(R.id.container_player_short_slider)
    void dontTouch() {}

    /**
     * A tap on the dark overlay collapses the panel.
     */
    @OnClick(R.id.customViewDark)
    void hideSlider() {
        if (slidingUpPanelLayout != null) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Flips the shuffle mode through setShuffle.
     */
    @OnClick(R.id.shuffle)
    void shuffle() {
        setShuffle();
    }

    /**
     * Does nothing until a service is connected.
     */
    public void setShuffle() {
        if (musicService != null) {
            if (musicService.isShuffle()) {
                shuffle.setImageResource(R.drawable.ic_shuffle);
                musicService.setShuffleSong(false);
            } else {
                shuffle.setImageResource(R.drawable.ic_shuffle_active);
                musicService.setShuffleSong(true);
                // Turning shuffle on reorders the service's list in place. Turning it off does not
                // restore the previous order.
                Collections.shuffle(musicService.getList());
            }
        }
    }

    @OnClick(R.id.repeat)
    void repeat() {
        setRepeat();
    }

    /**
     * Flips the repeat mode and its icon. Does nothing without a connected service.
     */
    private void setRepeat() {
        if (musicService != null) {
            if (musicService.isRepeat()) {
                repeat.setImageResource(R.drawable.ic_repeat);
                musicService.setRepeatSong(false);
            } else {
                repeat.setImageResource(R.drawable.ic_repeat_active);
                musicService.setRepeatSong(true);
            }
        }
    }

    /**
     * Skips to the next track in the service.
     */
    @OnClick(R.id.media_next)
    void next() {
        // The reveal animation plays on API 21 and above, even when no service is connected.
        if (Build.VERSION.SDK_INT >= 21) {
            ImageView nextButton = (ImageView) findViewById(R.id.media_next);
            circularRevealActivity(nextButton);
        }
        if (musicService != null) {
            musicService.moveNext();
        }
    }

    @OnClick(R.id.media_previous)
    void previous() {
        if (Build.VERSION.SDK_INT >= 21) {
            ImageView previousButton = (ImageView) findViewById(R.id.media_previous);
            circularRevealActivity(previousButton);
        }
        if (musicService != null) {
            musicService.movePrevious();
        }
    }

    /**
     * Rebuilds the current track from the "song" preferences and copies it into the user's list
     * with audio.add.
     */
    @OnClick(R.id.ic_add_player)
    void addToPlaylistFromPlayer() {
        SharedPreferences prefs = getSharedPreferences("song", MODE_PRIVATE);
        songPosition = prefs.getInt("position", 0);
        // Ids are read as longs with a default of 0, so a song remembered without ids is sent with
        // 0 for both.
        long audio_id = prefs.getLong("audio_id", 0);
        long owner_id = prefs.getLong("owner_id", 0);

        String audio_artist = prefs.getString("audio_artist", "");
        String audio_title = prefs.getString("audio_title", "");
        current_song_url = prefs.getString("audio_url", "");

        Audio audio = new Audio();
        audio.setId(audio_id);
        audio.setOwnerId(owner_id);
        audio.setArtist(audio_artist);
        audio.setTitle(audio_title);
        audio.setUrl(current_song_url);
        // Uses the same request as the song dialog's add action.
        addAudioToMyPlaylist(audio);
    }

    /**
     * Rebuilds the current track from the "song" preferences and downloads it. Unlike
     * addToPlaylistFromPlayer, no owner id is set.
     */
    @OnClick(R.id.ic_save_player)
    void downloadFromPlayer() {
        SharedPreferences prefs = getSharedPreferences("song", MODE_PRIVATE);
        songPosition = prefs.getInt("position", 0);
        long audio_id = prefs.getLong("audio_id", 0);
        String audio_artist = prefs.getString("audio_artist", "");
        String audio_title = prefs.getString("audio_title", "");
        current_song_url = prefs.getString("audio_url", "");

        Audio audio = new Audio();
        audio.setId(audio_id);
        audio.setArtist(audio_artist);
        audio.setTitle(audio_title);
        audio.setUrl(current_song_url);
        // Without a remembered url the tap does nothing.
        if (!current_song_url.isEmpty()) {
            downloadAudio(audio);
        }
    }

    /**
     * Builds the menu for the current screen. menu_album is used while the album list is open,
     * menu_main otherwise, and the menu stays empty when isPlayerOpened is true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The search view is set up only when a menu was inflated, so it always has an
        // action_search item to look up.
        if(!isPlayerOpened) {
            if(!isAlbumsOpened) {
                inflater.inflate(R.menu.menu_main, menu);
            }
            else {
                inflater.inflate(R.menu.menu_album, menu);
            }
            initSearchView(menu);
        }
        // Returning true makes the menu shown even when it is empty.
        return true;
    }

    /**
     * action_add opens the new-album dialog. Every item is also passed to the default handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            addAlbum();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the search field found in the inflated menu. It runs each time the menu is rebuilt,
     * so each new menu gets its own listeners.
     */
    private void initSearchView(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The field starts expanded, and clearFocus right after keeps the keyboard from opening
        // until the user taps it.
        searchView.setIconified(false);
        searchView.clearFocus();
        // Submitting a query filters or searches and then drops focus, which closes the keyboard.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchItem(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // in the online search mode the search runs only on submit
                if (currentSelectedPosition != 6) {
                    searchItem(newText);
                }
                return true;
            }
        });
        // Gaining focus asks for the keyboard after 200 ms, on the view's own queue.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean hasFocus) {
                if (hasFocus) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                            imm.showSoftInput(view.findFocus(), 0);
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * Routes a query. Search mode (identifier 6) sends it online, and every other screen filters
     * its loaded list by a case-insensitive substring: "roc" matches "Rock". An empty query
     * matches every entry.
     */
    private void searchItem(final String textToSearch) {
        // The refresh listener set here calls searchItem again, not search directly, so a pull
        // repeats the same routing.
        if (currentSelectedPosition == 6) {
            search(textToSearch);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    searchItem(textToSearch);
                }
            });
        } else {
            // The filter checks the screen flags in order: albums, friends, popular genres, then
            // tracks.
            if (isAlbumsOpened) {
                final ArrayList<Album> albumSearch = new ArrayList<Album>();
                // Filters the albums field from the last getAlbums result.
                for (Album album : albums) {
                    if (album.getTitle().toLowerCase().contains(textToSearch.toLowerCase())) {
                        albumSearch.add(album);
                    }
                }
                adapter = new AlbumAdapter(context, albumSearch);
                adapter.notifyDataSetChanged();
                setCustomAdapter(adapter);
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getAlbums();
                    }
                });
                // getAlbumMusic builds a second adapter over the same filtered list, this time
                // with the click listeners. That second adapter is the one left on screen.
                getAlbumMusic(albumSearch);
            } else if (isFriendOpened) {
                // Filters the friends field by first or last name.
                final ArrayList<Friend> friendSearch = new ArrayList<>();
                for (Friend friend : friends) {
                    if (friend.getFirstName().toLowerCase().contains(textToSearch.toLowerCase()) || friend.getLastName().toLowerCase().contains(textToSearch.toLowerCase())) {
                        friendSearch.add(friend);
                    }
                }
                adapter = new FriendsAdapter(context, friendSearch);
                adapter.notifyDataSetChanged();
                setCustomAdapter(adapter);
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getFriends();
                    }
                });
                ((FriendsAdapter) adapter).setOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        // Positions index the filtered list, which matches the adapter built
                        // above.
                        Friend friend = friendSearch.get(position);
                        final int friendId = friend.getId();
                        final String friendName = friendSearch.get(position).getFirstName() + " " + friendSearch.get(position).getLastName();
                        getMusic(AUDIO_GET, OWNER_ID, friendId, friendName, "friend");
                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                getMusic(AUDIO_GET, OWNER_ID, friendId, friendName, "friend");
                            }
                        });
                    }
                });
            } else if (isPopularOpened) {
                // Filters the static genre list by title.
                final ArrayList<Album> popMusicSearch = new ArrayList<>();
                for (Album album : popMusic) {
                    if (album.getTitle().toLowerCase().contains(textToSearch.toLowerCase())) {
                        popMusicSearch.add(album);
                    }
                }
                adapter = new PopularAlbumAdapter(context, popMusicSearch);
                adapter.notifyDataSetChanged();
                setCustomAdapter(adapter);
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getPopular();
                    }
                });

                ((PopularAlbumAdapter) adapter).setOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        // As in getPopular, the id comes from the filtered entry, not from the
                        // position.
                        genre_id = popMusicSearch.get(position).getId();
                        ActionBar actionBar = getSupportActionBar();
                        actionBar.setDisplayShowHomeEnabled(true);
                        actionBar.setDisplayShowTitleEnabled(true);
                        actionBar.setTitle(popMusicSearch.get(position).getTitle());
                        actionBar.setElevation(15);
                        invalidateOptionsMenu();
                        getPopularMusic();

                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                getPopularMusic();
                            }
                        });
                    }
                });
            } else {
                // Track lists are filtered by artist or title. songs itself is not changed until a
                // row is tapped.
                final ArrayList<Audio> audioSearch = new ArrayList<Audio>();
                for (Audio audio :   songs) {
                    if (audio.getArtist().toLowerCase().contains(textToSearch.toLowerCase()) || audio.getTitle().toLowerCase().contains(textToSearch.toLowerCase())) {
                        audioSearch.add(audio);
                    }
                }
                adapter = new MusicAdapter(context, audioSearch);
                adapter.notifyDataSetChanged();
                setCustomAdapter(adapter);
                ((MusicAdapter) adapter).setOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        // On a tap the filtered list becomes the queue, so the service receives
                        // the tracks in the order shown and position points at the tapped track.
                        songs = audioSearch;
                        if (musicService != null) {
                            context.unbindService(vkMusicConnection);
                        }
                        songPosition = position;
                        playIntent = new Intent(context, VKMusicService.class);
                        context.bindService(playIntent, vkMusicConnection, Context.BIND_AUTO_CREATE);
                        context.startService(playIntent);
                    }
                });
            }
        }
    }

    //handle click back button
    @Override
    public void onBackPressed() {
        // Back works through these cases in order: from album, friend or genre tracks back to
        // their parent list, then collapsing an expanded or anchored panel, then the double-press
        // rule.
        if (isAlbumMusicOpened) {
            getAlbums();
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getAlbums();
                }
            });
            // The flag is cleared here as well, since getAlbums also clears it but only when the
            // login check passes.
            isAlbumMusicOpened = false;
        } else if (isFriendMusicOpened) {
            getFriends();
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getFriends();
                }
            });
            isFriendMusicOpened = false;
        } else if (isPopularMusicOpened) {
            getPopular();
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getPopular();
                }
            });
            isPopularMusicOpened = false;

        } else if (slidingUpPanelLayout != null && (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            // An open player panel closes before any exit prompt.
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        } else {
            // Example: a press at 10000 ms with a stored 0 shows the toast and stores 10000. A
            // press at 11500 is 1500 ms later, within the 2000 ms window, and goes home. A press
            // at 12600 is 2600 ms later, so it shows the toast again.
            long t = System.currentTimeMillis();
            if (t - backPressedTime > 2000) {
                backPressedTime = t;
                Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
            } else {
                // A second press within the window opens the home screen instead of finishing, so
                // the activity and its service binding stay alive.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        }
        // Rebuilds the menu, because the screen flags may have changed above.
        invalidateOptionsMenu();
    }

    /**
     * Saves the queue whenever the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The service's list is preferred when a service is connected, because shuffle may have
        // reordered it. Otherwise the local songs list is saved.
        if (musicService != null) {

            // Runs on the thread pool, so it does not wait behind other AsyncTasks on the default
            // serial executor.
            new SaveMusicListTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, musicService.getList());

        } else {

            new SaveMusicListTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, songs);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings from onCreate, and the binding to the service that
        // the application context holds for this activity; playback goes on in the service.
        ButterKnife.unbind(this);
        // Unbinds only when a connection is still recorded. Exit and logout have already cleared
        // this flag after unbinding.
        if (musicBound) {
            context.unbindService(vkMusicConnection);
        }
    }

}
