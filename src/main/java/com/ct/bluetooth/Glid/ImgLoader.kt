/*
 * Loads images into ImageViews with Glide, with plain, error-image, rounded and circular variants;
 * the avatar call is the circular one.
 */
package com.ct.bluetooth.Glid

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * 图片加载 (Glide)
 */
object ImgLoader {

    /**
     * The !! makes a null context throw NullPointerException before any load starts; the other
     * methods taking Context? do the same, directly or through displayCircleImageView.
     */
    fun display(context: Context?, url: String?, imageView: ImageView) {
        Glide.with(context!!).load(url).into(imageView)
    }

    fun display(context: Context?, @DrawableRes res: Int, imageView: ImageView) {
        Glide.with(context!!).load(res).into(imageView)
    }

    fun displayWithError(context: Context, url: String?, imageView: ImageView, @DrawableRes error: Int) {
        Glide.with(context).load(url).error(error).into(imageView)
    }

    fun displayAvatar(context: Context?, url: String?, imageView: ImageView) {
        // Avatars always come out circular, with no placeholder.
        displayCircleImageView(context, url, imageView)
    }

    /**
     * Crops to fill the view first, then rounds the corners by radius pixels; swapping the two
     * would round the uncropped image.
     */
    fun displayRoundImageView(context: Context?, url: String?, imageView: ImageView, radius: Int) {
        Glide.with(context!!).load(url).transform(CenterCrop(), RoundedCorners(radius)).into(imageView)
    }

    fun displayRoundImageView(
        context: Context?, url: String?, imageView: ImageView, radius: Int, @DrawableRes placeholder: Int
    ) {
        // The one drawable is shown both while loading and when the load fails.
        Glide.with(context!!).load(url).placeholder(placeholder).error(placeholder)
            .transform(CenterCrop(), RoundedCorners(radius)).into(imageView)
    }

    fun displayCircleImageView(context: Context?, url: String?, imageView: ImageView) {
        Glide.with(context!!).load(url).transform(CircleCrop()).into(imageView)
    }

    fun displayCircleImageView(context: Context?, url: String?, imageView: ImageView, @DrawableRes placeholder: Int) {
        Glide.with(context!!).load(url).placeholder(placeholder).error(placeholder)
            .transform(CircleCrop()).into(imageView)
    }
}
