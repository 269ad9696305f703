// Stand-in for Banner 1.x (com.youth.banner), which no registry here serves: only the members this
// app calls. Makes the view for one banner page and draws an image path into it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    T createImageView(Context context);

    void displayImage(Context context, Object path, T imageView);
}
