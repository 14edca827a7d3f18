package com.mivivex.musicplayervk;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.mivivex.musicplayervk.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): runs the app against the VK API replacement, signs in as a user does
 * and prints what the screen then shows. Kept out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppHost.start();
        MainActivity main = AppHost.signIn();
        // The toolbar title shows which screen opened after sign-in.
        System.out.println("Toolbar: " + ((AppCompatActivity) main).getSupportActionBar().getTitle());
        System.out.println("Drawer header: "
                + ((TextView) main.findViewById(R.id.account_header_drawer_name)).getText());
        for (String row : AppHost.rows(main)) {
            System.out.println("  " + row);
        }
    }
}
