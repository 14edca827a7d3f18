/*
 * Stand-in for the Permissive library (not served by any registry). A request whose permissions
 * are all granted calls its granted listener at once; otherwise a headless fragment asks the
 * activity for them, and the user's answer calls the granted or the refused listener.
 */
package com.github.jksiezni.permissive;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Permissive {

    public static class Request {
        private final String[] permissions;
        private PermissionsGrantedListener grantedListener;
        private PermissionsRefusedListener refusedListener;

        public Request(String... permissions) {
            this.permissions = permissions;
        }

        public Request whenPermissionsGranted(PermissionsGrantedListener listener) {
            grantedListener = listener;
            return this;
        }

        public Request whenPermissionsRefused(PermissionsRefusedListener listener) {
            refusedListener = listener;
            return this;
        }

        public void execute(Activity activity) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                onResult(new String[0]);
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.request = this;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, RequestFragment.class.getName()).commitNow();
            fragment.requestPermissions(missing.toArray(new String[0]), 1);
        }

        void onResult(String[] refused) {
            if (refused.length == 0) {
                if (grantedListener != null) grantedListener.onPermissionsGranted(permissions);
            } else if (refusedListener != null) {
                refusedListener.onPermissionsRefused(refused);
            }
        }
    }

    /** Asks for the permissions and hands the answer back to its request. */
    public static class RequestFragment extends Fragment {
        Request request;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commit();
            List<String> refused = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) refused.add(permissions[i]);
            }
            if (request != null) request.onResult(refused.toArray(new String[0]));
        }
    }
}
