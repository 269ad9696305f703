// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves: only the members
// this app calls. Told which of the asked permissions were granted and which were denied.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** all is true when every asked permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never is true when at least one of them is denied for good (no rationale may be shown). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
