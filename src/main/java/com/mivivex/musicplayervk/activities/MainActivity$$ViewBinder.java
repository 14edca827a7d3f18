/*
 * Wires ten clickable views of the main activity's layout to methods on the activity. bind looks
 * up each view by its resource id in the given source and attaches a click listener that forwards
 * to the matching target method. Every lookup must succeed, because findRequiredView throws when
 * the id is absent and puts the quoted method name into the error message. The listeners capture
 * the target, so bind has to run after the activity's layout is in place.
 */
package com.mivivex.musicplayervk.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivivex.musicplayervk.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * One local variable is reused for every lookup; each listener captures only the final target,
   * not the view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.media_play_pause, "method 'play'");
    // ButterKnife's debouncing listener ignores further clicks until the main thread has run the
    // reset it posts after a click, so a fast double tap calls the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.play();
      }
    });
    view = finder.findRequiredView(source, R.id.song_play_short, "method 'playShort'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.playShort();
      }
    });
    // The player container gets a listener too, which makes it clickable, so taps on its empty
    // area go to dontTouch instead of passing through to the views beneath it.
    view = finder.findRequiredView(source, R.id.player_container, "method 'dontTouch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.dontTouch();
      }
    });
    view = finder.findRequiredView(source, R.id.return_slider, "method 'hideSlider'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.hideSlider();
      }
    });
    view = finder.findRequiredView(source, R.id.shuffle, "method 'shuffle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shuffle();
      }
    });
    view = finder.findRequiredView(source, R.id.repeat, "method 'repeat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.repeat();
      }
    });
    view = finder.findRequiredView(source, R.id.media_next, "method 'next'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.next();
      }
    });
    view = finder.findRequiredView(source, R.id.media_previous, "method 'previous'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.previous();
      }
    });
    view = finder.findRequiredView(source, R.id.ic_add_player, "method 'addToPlaylistFromPlayer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addToPlaylistFromPlayer();
      }
    });
    view = finder.findRequiredView(source, R.id.ic_save_player, "method 'downloadFromPlayer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.downloadFromPlayer();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
