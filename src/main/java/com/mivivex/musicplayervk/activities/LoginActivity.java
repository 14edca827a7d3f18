/*
 * Runs VK sign-in from the login button, and once a token arrives fetches the user's own profile
 * with users.get, writes it into the private "user" preferences and hands over to MainActivity.
 * Control goes from the button to the SDK's login screen, comes back through onActivityResult,
 * then moves to loadProfile, whose network callback does the storing. Any failure along the way
 * only shows a retry toast and leaves this screen open, so the user can press the button again.
 */
package com.mivivex.musicplayervk.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.mivivex.musicplayervk.R;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with VK, stores the profile under "user" as MainActivity reads it, then opens
 * MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the audio, friends and wall permissions; the SDK reports the outcome
                // later through onActivityResult.
                VKSdk.login(LoginActivity.this, VKScope.AUDIO, VKScope.FRIENDS, VKScope.WALL);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult returns false for results that are not from its login, and those
        // go to the default handling instead.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                loadProfile();
            }

            @Override
            public void onError(VKError error) {
                Toast.makeText(getApplicationContext(), R.string.error_try_again_later, Toast.LENGTH_SHORT).show();
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loadProfile() {
        VKRequest request = new VKRequest("users.get", VKParameters.from("fields", MainActivity.FIELD_PHOTO_200));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    // users.get wraps the profile in a one-element "response" array; a missing id
                    // or name throws and falls into the catch, while a missing photo is stored as
                    // an empty string.
                    JSONObject user = response.json.getJSONArray("response").getJSONObject(0);
                    SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                    editor.putInt("id", user.getInt("id"));
                    editor.putString("first_name", user.getString("first_name"));
                    editor.putString("last_name", user.getString("last_name"));
                    editor.putString("photo_200", user.optString("photo_200", ""));
                    // apply updates the in-memory preferences at once and writes the file in the
                    // background, so MainActivity, started next, already reads the new values.
                    editor.apply();
                } catch (JSONException e) {
                    // A malformed reply shows the same toast as a failed request, and the return
                    // keeps MainActivity from opening without a stored profile.
                    onError(new VKError(VKError.VK_JSON_FAILED));
                    return;
                }
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finishing removes the login screen from the back stack, so Back from
                // MainActivity does not return here.
                finish();
            }

            @Override
            public void onError(VKError error) {
                Toast.makeText(getApplicationContext(), R.string.error_try_again_later, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
