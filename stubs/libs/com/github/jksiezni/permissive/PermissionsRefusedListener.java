/*
 * Stand-in for the Permissive library (not served by any registry): listener of refused permissions.
 */
package com.github.jksiezni.permissive;

public interface PermissionsRefusedListener {
    void onPermissionsRefused(String[] permissions);
}
