// Stand-in for Album 1.x (com.yanzhenjie.album), whose 1.x API no registry here serves: only the
// members this app calls. Opens Android's own image picker (ACTION_GET_CONTENT) and turns what it
// returns into file paths the app can open with java.io.File.
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class Album {

    /** The application context of the last album(...) call, used to read the picked content. */
    private static Context appContext;
    /** The selectCount of the last album(...) call: parseResult gives at most this many, as the library does. */
    private static int selectCount = 1;

    private Album() {
    }

    public static Builder album(Activity activity) {
        appContext = activity.getApplicationContext();
        selectCount = 1;
        return new Builder(activity);
    }

    public static final class Builder {
        private final Activity activity;
        private int columnCount = 3;
        private int requestCode;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** Kept for the caller's sake; the system picker lays out its own grid. */
        public Builder columnCount(int count) {
            columnCount = count;
            return this;
        }

        public Builder selectCount(int count) {
            selectCount = count;
            return this;
        }

        public Builder requestCode(int code) {
            requestCode = code;
            return this;
        }

        public void start() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (selectCount > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The picked images as paths: a file: Uri gives its path; a content: Uri is copied into the
     * app's cache and that copy's path is given; anything else is given as the Uri's text. Several
     * picks come in the clip data, one in the data.
     */
    public static ArrayList<String> parseResult(Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        if (data == null) {
            return paths;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && paths.size() < selectCount; i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    paths.add(toPath(uri));
                }
            }
        } else if (data.getData() != null) {
            paths.add(toPath(data.getData()));
        }
        return paths;
    }

    private static String toPath(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && appContext != null) {
            File dir = new File(appContext.getCacheDir(), "album");
            String name = uri.getLastPathSegment() == null ? "image" : uri.getLastPathSegment();
            File copy = new File(dir, System.nanoTime() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
            try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
                if (in != null && (dir.isDirectory() || dir.mkdirs())) {
                    try (OutputStream out = new FileOutputStream(copy)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    return copy.getAbsolutePath();
                }
            } catch (IOException | SecurityException e) {
                copy.delete();
            }
        }
        return uri.toString();
    }
}
