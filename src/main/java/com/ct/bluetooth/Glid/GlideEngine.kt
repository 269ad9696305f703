/*
 * Gives PictureSelector Glide-based image loading through one shared instance, reached by
 * createGlideEngine because the constructor is private. Each load starts from Glide.with(context),
 * so its requests follow that context's lifecycle.
 */
package com.ct.bluetooth.Glid

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.luck.picture.lib.engine.ImageEngine

/**
 * PictureSelector 的图片加载引擎 (Glide)
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        private val sInstance = GlideEngine()

        /**
         * JvmStatic lets Java callers write GlideEngine.createGlideEngine() without going through
         * Companion.
         */
        @JvmStatic
        fun createGlideEngine(): GlideEngine = sInstance
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
    }

    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
        // Decodes as a bitmap at 180 by 180, then crops to fill before rounding the corners by 8
        // pixels, so the corners are cut on the cropped square.
        Glide.with(context).asBitmap().load(url).override(180, 180)
            .transform(CenterCrop(), RoundedCorners(8)).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }

    override fun pauseRequests(context: Context) {
        Glide.with(context).pauseRequests()
    }

    override fun resumeRequests(context: Context) {
        Glide.with(context).resumeRequests()
    }
}
