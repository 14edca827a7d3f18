/*
 * Shows a per-song action menu and forwards the chosen action to the host activity, which must
 * implement the three listener interfaces cast in onAttach. newInstance copies the track's fields
 * into the arguments bundle, and onCreateView reads them back before building the rows for the
 * given type. A row click maps its index back to an action by checking the type again, passes the
 * track's list position to the host and closes the menu. Moving to an album runs two VK requests:
 * one lists the user's albums in a second dialog, the other moves the track into the album picked
 * there.
 */
package com.mivivex.musicplayervk.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivivex.musicplayervk.R;
import com.mivivex.musicplayervk.activities.MainActivity;
import com.mivivex.musicplayervk.adapters.SettingsAdapter;
import com.mivivex.musicplayervk.interfaces.RemoveClickListener;
import com.mivivex.musicplayervk.interfaces.ResultListener;
import com.mivivex.musicplayervk.interfaces.SaveResultListener;
import com.mivivex.musicplayervk.model.Album;
import com.mivivex.musicplayervk.model.Audio;
import com.mivivex.musicplayervk.model.ItemSetting;
import com.mivivex.musicplayervk.responses.ResponseAlbum;
import com.mivivex.musicplayervk.responses.ResponseAlbumFromVK;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

/**
 * Per-song action menu. The type selects the rows: MY_MUSIC_TYPE gives remove, move to album,
 * save. OTHER_MUSIC_TYPE gives add and save. DOWNLOADED_MUSIC_TYPE gives remove. Cancel is always
 * last.
 */
public class SongDialogFragment extends DialogFragment {

    public final String TAG = SongDialogFragment.class.getSimpleName();

    @Bind(R.id.items_list) ListView listSettings;

    /**
     * The host activity this instance is attached to, set in onAttach.
     */
    private ResultListener resultListener;
    /**
     * Same host object as resultListener, cast to the remove interface used for downloaded tracks.
     */
    private RemoveClickListener removeClickListener;
    private SaveResultListener saveResultListener;

    /**
     * Rows for this type, then cancel; the click switch reads indices in this same order.
     */
    private ArrayList<ItemSetting> items = new ArrayList<>();

    /**
     * Track index in the host's list, handed back to every listener; the click handler refers to
     * it as SongDialogFragment.this.position because its own parameter shadows this name.
     */
    private int position;
    /**
     * Sent as audio_ids when moving the track to an album.
     */
    private long audio_id;
    /**
     * Passed with AUDIO_DELETE or AUDIO_ADD to getResult.
     */
    private long ownerId;
    private String artist;
    private String title;
    private String url;
    private Context context;
    private int type;

    /**
     * audio must be non-null since its getters are read here; only these copied values reach the
     * fragment, not the Audio object.
     */
    public static SongDialogFragment newInstance(int position, int type, Audio audio) {
        SongDialogFragment dialogFragment = new SongDialogFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("type", type);
        args.putLong("audio_id", audio.getId());
        args.putLong("owner_id", audio.getOwnerId());
        args.putString("artist", audio.getArtist());
        args.putString("title", audio.getTitle());
        args.putString("url", audio.getUrl());
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast throws ClassCastException if the host lacks that interface.
        resultListener = (ResultListener) context;
        saveResultListener = (SaveResultListener) context;
        removeClickListener = (RemoveClickListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_dialog_fragment, container, false);
        ButterKnife.bind(this, view);

        context = view.getContext();

        // Missing keys fall back to 0 or "", so a type other than the three above yields only the
        // cancel row.
        Bundle args = getArguments();
        position = args.getInt("position", 0);
        type = args.getInt("type", 0);
        audio_id = args.getLong("audio_id", 0);
        ownerId = args.getLong("owner_id", 0);
        artist = args.getString("artist", "");
        title = args.getString("title", "");
        url = args.getString("url", "");

        // Example: artist "Artist" and title "Song" give the title "Artist - Song".
        getDialog().setTitle(artist + " - " + title);

        if (type == MainActivity.MY_MUSIC_TYPE) {
            items.add(new ItemSetting(ContextCompat.getDrawable(context, R.drawable.ic_delete),
                    context.getString(R.string.remove_audio_from_my_playlist)));
            items.add(new ItemSetting(ContextCompat.getDrawable(context, R.drawable.ic_folder),
                    context.getString(R.string.move_audio_to_album)));
            items.add(new ItemSetting(ContextCompat.getDrawable(context, R.drawable.ic_download),
                    context.getString(R.string.save_audio)));
        } else if (type == MainActivity.OTHER_MUSIC_TYPE) {
            items.add(new ItemSetting(ContextCompat.getDrawable(context, R.drawable.ic_add_playlist),
                    context.getString(R.string.add_audio_to_my_playlist)));
            items.add(new ItemSetting(ContextCompat.getDrawable(context, R.drawable.ic_download),
                    context.getString(R.string.save_audio)));
        } else if (type == MainActivity.DOWNLOADED_MUSIC_TYPE) {
            items.add(new ItemSetting(ContextCompat.getDrawable(context, R.drawable.ic_delete),
                    context.getString(R.string.remove_audio)));
        }

        // Cancel lands at index 3 for MY_MUSIC_TYPE, 2 for OTHER_MUSIC_TYPE and 1 for
        // DOWNLOADED_MUSIC_TYPE.
        items.add(new ItemSetting(ContextCompat.getDrawable(context, R.drawable.ic_cancel),
                context.getString(R.string.cancel)));

        SettingsAdapter adapter = new SettingsAdapter(context, items);
        listSettings.setAdapter(adapter);

        listSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each case rechecks the type because the same index means different actions per
                // type. The cancel index never matches an action: case 1 acts only for
                // MY_MUSIC_TYPE and OTHER_MUSIC_TYPE, case 2 only for MY_MUSIC_TYPE, and there is
                // no case 3, so cancel just reaches the dismiss below.
                switch (position) {
                    case 0:
                        if (type == MainActivity.MY_MUSIC_TYPE) {
                            resultListener.getResult(SongDialogFragment.this.position,
                                    MainActivity.AUDIO_DELETE, ownerId);
                        } else if (type == MainActivity.OTHER_MUSIC_TYPE) {
                            resultListener.getResult(SongDialogFragment.this.position,
                                    MainActivity.AUDIO_ADD, ownerId);
                        } else if (type == MainActivity.DOWNLOADED_MUSIC_TYPE) {
                            removeClickListener.getRemoveResult(SongDialogFragment.this.position,
                                    artist, title, url);
                        }
                        break;
                    case 1:
                        if (type == MainActivity.MY_MUSIC_TYPE) {
                            // Opens the album picker as a separate dialog, so the menu's dismiss
                            // below does not close it.
                            moveAudioToAlbum();
                        } else if (type == MainActivity.OTHER_MUSIC_TYPE) {
                            saveResultListener.getSaveResult(SongDialogFragment.this.position,
                                    url, artist, title);
                        }
                        break;
                    case 2:
                        if (type == MainActivity.MY_MUSIC_TYPE) {
                            saveResultListener.getSaveResult(SongDialogFragment.this.position,
                                    url, artist, title);
                        }
                        break;
                }
                // Runs after every row, including cancel and unmatched indices.
                getDialog().dismiss();
            }
        });

        return view;
    }

    /**
     * Shows the picker dialog at once with an empty list and fills it when the album request
     * completes; picking an album sends the move request and closes the picker without waiting for
     * its reply.
     */
    private void moveAudioToAlbum() {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.list_dialog_fragment,
                null);
        dialog.setView(dialogLayout);
        final ListView listAlbums = (ListView) dialogLayout.findViewById(R.id.items_list);
        dialog.show();

        // AUDIO_GET_ALBUMS is sent with no parameters.
        VKRequest request = new VKRequest(MainActivity.AUDIO_GET_ALBUMS);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                // Gson maps the response JSON onto ResponseAlbumFromVK, whose response holds the
                // album list.
                ResponseAlbumFromVK responseAlbumFromVK = gson.fromJson(response.json.toString(),
                        ResponseAlbumFromVK.class);
                ResponseAlbum responseAlbum = responseAlbumFromVK.getResponse();
                final ArrayList<Album> albums = (ArrayList<Album>) responseAlbum.getItems();
                // Local list that shadows the items field; its rows follow the albums order, so a
                // row index is also an album index.
                ArrayList<ItemSetting> items = new ArrayList<>();
                for (Album a: albums) {
                    items.add(new ItemSetting(ContextCompat.getDrawable(context,
                            R.drawable.ic_folder), a.getTitle()));
                }
                SettingsAdapter adapter = new SettingsAdapter(context, items);
                listAlbums.setAdapter(adapter);
                listAlbums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position here is the picked album row, matching its index in albums.
                        int album_id = albums.get(position).getId();
                        // Moves this single track: audio_ids carries only audio_id.
                        VKRequest requestMove = new VKRequest(MainActivity.AUDIO_MOVE_TO_ALBUM,
                                VKParameters.from("album_id", album_id, "audio_ids", audio_id));
                        requestMove.executeWithListener(new VKRequest.VKRequestListener() {
                            @Override
                            public void onComplete(VKResponse response) {
                                Toast.makeText(context,
                                        R.string.audio_moved_to_album, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(VKError error) {
                                super.onError(error);
                                Toast.makeText(context, R.string.error_loading_try_again_later,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        // The picker closes right away; the toast from the move listener reports
                        // the outcome later.
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onError(VKError error) {
                // On failure the picker stays open with an empty list and only a toast reports the
                // error.
                super.onError(error);
                Toast.makeText(context, R.string.error_loading_try_again_later,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears listSettings after the view hierarchy is destroyed.
        ButterKnife.unbind(this);
    }
}
