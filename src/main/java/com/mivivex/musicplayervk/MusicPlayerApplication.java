package com.mivivex.musicplayervk;

import android.app.Application;

import com.vk.sdk.VKSdk;

/**
 * Application.onCreate runs before any activity, so the SDK is ready when LoginActivity calls it.
 */
public class MusicPlayerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The VK SDK must be initialised here, from the Application (it checks its caller).
        VKSdk.initialize(this);
    }
}
