// Stand-in for Banner 1.x (com.youth.banner), which no registry here serves: only the members this
// app calls. A FrameLayout holding a ViewPager2 with one page per image, drawn by the image loader,
// that moves on to the next page every few seconds while it is attached and has several images.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    /**
     * Pages turn every 3000 ms here, whereas Banner 1.x turns them every 2000 ms by default.
     */
    private static final long DELAY_MS = 3000;

    private final ViewPager2 pager;
    private ImageLoaderInterface imageLoader;
    private final List<Object> images = new ArrayList<>();
    private boolean started;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            int count = images.size();
            if (count > 1) {
                // From the last page this scrolls back across every page to the first, while
                // Banner 1.x pads its pages at both ends so autoplay keeps moving forward. No page
                // indicator is drawn here, unlike Banner 1.x's default circle indicator.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            }
            scheduleNext();
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    /** Shows the images given so far, through the loader, and starts turning the pages. */
    public Banner start() {
        if (imageLoader == null) {
            throw new IllegalStateException("setImageLoader must come before start");
        }
        pager.setAdapter(new PageAdapter(imageLoader, new ArrayList<>(images)));
        started = true;
        scheduleNext();
        return this;
    }

    private void scheduleNext() {
        removeCallbacks(advance);
        if (started && images.size() > 1 && isAttachedToWindow()) {
            postDelayed(advance, DELAY_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    private static final class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ImageLoaderInterface loader;
        private final List<Object> paths;

        PageAdapter(ImageLoaderInterface loader, List<Object> paths) {
            this.loader = loader;
            this.paths = paths;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = loader.createImageView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            loader.displayImage(holder.itemView.getContext(), paths.get(position), holder.itemView);
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }
}
