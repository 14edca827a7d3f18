package com.mivivex.musicplayervk.model;

import android.graphics.drawable.Drawable;

/**
 * One row of a menu dialog: an icon and its text.
 */
public class ItemSetting {

    private Drawable icon;
    private String text;

    /**
     * SettingsAdapter shows both values exactly as given; neither is checked.
     */
    public ItemSetting(Drawable icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
