/*
 * Shows a small menu for one album with three rows: rename, delete and cancel. The album and its
 * position arrive through the arguments bundle built by newInstance. The host context is cast to
 * both listener interfaces in onAttach and receives the chosen action. Renaming opens a second
 * dialog with a text field prefilled with the current title; a non-empty entry goes to
 * editAlbumName and both dialogs close. Deleting hands the album to getRemoveAlbumResult and
 * closes the menu.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mivivex.musicplayervk.R;
import com.mivivex.musicplayervk.adapters.SettingsAdapter;
import com.mivivex.musicplayervk.interfaces.EditAlbumNameClickListener;
import com.mivivex.musicplayervk.interfaces.RemoveAlbumClickListener;
import com.mivivex.musicplayervk.model.Album;
import com.mivivex.musicplayervk.model.ItemSetting;

import java.util.ArrayList;

public class AlbumDialogFragment extends DialogFragment {

    public final String TAG = AlbumDialogFragment.class.getSimpleName();

    @Bind(R.id.items_list) ListView listSettings;

    /**
     * The host activity this instance is attached to, set in onAttach.
     */
    private RemoveAlbumClickListener removeClickListener;
    /**
     * Same host object as removeClickListener, cast to the rename interface.
     */
    private EditAlbumNameClickListener editClickListener;

    /**
     * Rows in click order: index 0 rename, 1 delete, 2 cancel; the switch in the item listener
     * depends on this order.
     */
    private ArrayList<ItemSetting> items = new ArrayList<>();

    private int position;
    private Album album;
    private Context context;

    /**
     * Stores the values in the arguments bundle, which the framework keeps when it recreates the
     * fragment; onCreateView reads the album back from there, so it must be passed here.
     */
    public static AlbumDialogFragment newInstance(int position, Album album) {
        AlbumDialogFragment dialogFragment = new AlbumDialogFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelable("album", album);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException if the host does not implement the interface.
        removeClickListener = (RemoveAlbumClickListener) context;
        editClickListener = (EditAlbumNameClickListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_dialog_fragment, container, false);
        ButterKnife.bind(this, view);

        context = view.getContext();

        // Arguments exist only when the fragment was built through newInstance; a missing album
        // key leaves album null and the title line below fails.
        Bundle args = getArguments();
        position = args.getInt("position", 0);
        album = args.getParcelable("album");

        getDialog().setTitle(album.getTitle());

        items.add(new ItemSetting(ContextCompat.getDrawable(context, R.drawable.ic_edit_name),
                context.getString(R.string.edit_album_name)));
        items.add(new ItemSetting(ContextCompat.getDrawable(context, R.drawable.ic_delete),
                context.getString(R.string.delete_album)));
        items.add(new ItemSetting(ContextCompat.getDrawable(context, R.drawable.ic_cancel),
                context.getString(R.string.cancel)));

        SettingsAdapter adapter = new SettingsAdapter(context, items);
        listSettings.setAdapter(adapter);

        listSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // This position is the clicked row and shadows the field of the same name.
                switch (position) {
                    case 0:
                        final AlertDialog dialog = new AlertDialog.Builder(context).create();
                        final View dialogLayout = LayoutInflater.from(context).inflate(
                                R.layout.album_dialog, null);
                        dialog.setView(dialogLayout);
                        final EditText input = (EditText) dialogLayout.findViewById(R.id.album_name);
                        input.setText(album.getTitle());
                        Button ok = (Button) dialogLayout.findViewById(R.id.button_ok);
                        dialog.show();

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String title = input.getText().toString();
                                // Only a zero-length entry is rejected; a title of spaces passes.
                                // On rejection both dialogs stay open so the user can retry.
                                if (!title.isEmpty()) {
                                    editClickListener.editAlbumName(title, album);
                                    // Closes the rename dialog first, then the album menu behind
                                    // it.
                                    dialog.dismiss();
                                    getDialog().dismiss();
                                } else {
                                    Toast.makeText(context, R.string.album_name_must_not_be_empty,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        break;
                    case 1:
                        removeClickListener.getRemoveAlbumResult(album);
                        getDialog().dismiss();
                        break;
                    case 2:
                        getDialog().dismiss();
                        break;
                }
            }
        });

        return view;
    }

    @Override
    public void onStop() {
        // Hides the keyboard that the rename field may have opened before the fragment stops.
        Utils.hideKeyboard(getActivity());
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears listSettings so the list view is not held after the view hierarchy is destroyed.
        ButterKnife.unbind(this);
    }
}
