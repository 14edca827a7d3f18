/*
 * Looks up the view with id items_list in the given source and assigns it to the fragment's
 * listSettings field, failing when that view is absent; unbind sets the field back to null.
 */
package com.mivivex.musicplayervk.utils;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.mivivex.musicplayervk.R;

public class AlbumDialogFragment$$ViewBinder<T extends com.mivivex.musicplayervk.utils.AlbumDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.items_list, "field 'listSettings'");
    target.listSettings = finder.castView(view, R.id.items_list, "field 'listSettings'");
  }

  @Override
  public void unbind(T target) {
    target.listSettings = null;
  }
}
