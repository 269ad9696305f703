// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves: only the members
// this app calls. The Android permission names the app asks for.
package com.hjq.permissions;

public final class Permission {
    public static final String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String CAMERA = "android.permission.CAMERA";

    private Permission() {
    }
}
