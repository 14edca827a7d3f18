/*
 * Stand-in for the Permissive library (not served by any registry): listener of granted permissions.
 */
package com.github.jksiezni.permissive;

public interface PermissionsGrantedListener {
    void onPermissionsGranted(String[] permissions) throws SecurityException;
}
