// Stand-in for Banner 1.x (com.youth.banner), which no registry here serves: only the members this
// app calls. A loader whose pages are plain ImageViews; subclasses only draw into them.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
