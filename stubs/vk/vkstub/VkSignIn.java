/*
 * The plain stand-in for VK's sign-in screen (sign-in services are not rebuilt here): it answers
 * the request that VKSdk.login started: VKServiceActivity opens, and instead of VK's auth page it
 * gets the page's answer (RESULT_OK, "extra-token-data") with a token that the VK API replacement
 * issued; the SDK takes the token from it and answers the activity that asked.
 */
package vkstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.VKServiceActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public final class VkSignIn {

    private VkSignIn() {
    }

    /** Answers the sign-in request that the activity started; false when it started none. */
    public static boolean answer(Activity activity, String token, long userId) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !request.intent.getComponent().getClassName().equals("com.vk.sdk.VKServiceActivity")) {
            return false;
        }
        // The fixed expires_in=0 makes the VK SDK treat the token as never expiring.
        Intent answer = new Intent().putExtra("extra-token-data",
                "access_token=" + token + "&expires_in=0&user_id=" + userId);
        Activity auth = Robolectric.buildActivity(VKServiceActivity.class, request.intent).create().get();
        shadowOf(auth).callOnActivityResult(request.requestCode, Activity.RESULT_OK, answer);
        shadowOf(activity).receiveResult(request.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        return true;
    }
}
