/*
 * Shows parallel lists of video URLs and cover image URLs as RecyclerView pages, each with a
 * VideoView, a cover image and a play/pause icon. One position at a time is tracked as current. A
 * tap records it and requests a rebind, and onBindViewHolder turns that rebind into a start, a
 * pause or a stop. Completion, errors and recycling clear or stop playback.
 */
package com.ct.bluetooth.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ct.bluetooth.R;

import java.util.List;

public class VideoPagerAdapter extends RecyclerView.Adapter<VideoPagerAdapter.VideoViewHolder> {
    private List<String> videoUrls;
    /**
     * Must have at least as many entries as videoUrls, because both lists are read at the same
     * position and the item count comes from videoUrls alone.
     */
    private List<String> imageUrls;
    private Context context;
    private int currentPlayingPosition = -1;  // 当前正在播放的视频位置


    public VideoPagerAdapter(List<String> videoUrls, List<String> imageUrls, Context context) {
        this.videoUrls = videoUrls;
        this.imageUrls = imageUrls;
        this.context = context;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewpager, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        String videoUrl = videoUrls.get(position);
        String imageUrl = imageUrls.get(position);  // 获取对应的图片 URL

        // The selected item keeps the video it has loaded (getDuration is -1 until one is), so a
        // tap pauses or resumes it rather than loading it again from the start.
        if (position != currentPlayingPosition || holder.videoView.getDuration() == -1) {
            holder.videoView.setVideoURI(Uri.parse(videoUrl));
        }

        // 使用 Glide 加载封面图片
        Context context = holder.itemView.getContext();
        if (context != null) {
            Glide.with(context)
                    .load(imageUrl)
                    .into(holder.coverImageView);
        }

        // 设置 item 的点击事件
        holder.itemView.setOnClickListener(v -> {
            // 只有当点击不同的项时才更新
            if (currentPlayingPosition != -1 && currentPlayingPosition != position) {
                notifyItemChanged(currentPlayingPosition);  // 更新上一个播放的项
            }
            currentPlayingPosition = position;  // 更新当前播放的视频位置
            notifyItemChanged(currentPlayingPosition);  // 更新当前播放的项
        });

        // 判断是否是当前播放的项，并设置 UI
        if (position == currentPlayingPosition) {
            // A rebind of the current item toggles it: a playing video pauses, and a stopped or
            // paused one starts. The cover stays hidden in both cases, so a paused frame stays
            // visible.
            if (holder.videoView.isPlaying()) {
                holder.videoView.pause();
                holder.btnPlayPause.setImageResource(R.drawable.iv_play); // 切换为播放按钮
                holder.coverImageView.setVisibility(View.GONE);
            } else {
                holder.coverImageView.setVisibility(View.GONE);
                holder.videoView.start();
                holder.btnPlayPause.setImageResource(R.drawable.iv_pause); // 切换为暂停按钮
            }
        } else {
            holder.coverImageView.setVisibility(View.VISIBLE);

            // 如果是未播放的项，显示播放按钮
            holder.btnPlayPause.setImageResource(R.drawable.iv_play); // 设置为播放按钮
            // Pages that are not current release their video, so only one page plays at a time.
            holder.videoView.stopPlayback();  // 停止播放

        }

        // 监听视频播放完毕事件，重置状态
        holder.videoView.setOnCompletionListener(mp -> {
            // 播放完毕后将按钮切换回播放状态
            holder.btnPlayPause.setImageResource(R.drawable.iv_play);
            // Only the field is cleared and no rebind is requested. The next tap on this page
            // makes it current again and binds it as a start.
            currentPlayingPosition = -1;  // 播放结束，重置为无播放
            holder.coverImageView.setVisibility(View.VISIBLE);
        });

        // 监听视频播放错误事件，重置状态
        holder.videoView.setOnErrorListener((mp, what, extra) -> {
            // 处理错误时也重置按钮为播放状态
            holder.btnPlayPause.setImageResource(R.drawable.iv_play);
            // Same reset as on completion, so a failed page shows its cover and play icon again.
            currentPlayingPosition = -1;  // 错误时重置为无播放
            holder.coverImageView.setVisibility(View.VISIBLE);
            return true;  // 返回true表示已经处理了错误
        });
    }

    @Override
    public int getItemCount() {
        return videoUrls.size();
    }

    @Override
    public void onViewRecycled(VideoViewHolder holder) {
        // Stopping playback here keeps a video from running after its holder leaves the screen or
        // is rebound to another position.
        super.onViewRecycled(holder);
        // 停止当前的视频播放
        holder.videoView.stopPlayback();
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public VideoView videoView;
        public ImageView coverImageView;
        public ImageView btnPlayPause;  // 播放/暂停按钮

        public VideoViewHolder(View view) {
            super(view);
            videoView = view.findViewById(R.id.videoView);
            coverImageView = view.findViewById(R.id.coverImageView);
            btnPlayPause = view.findViewById(R.id.btn_play_pause);  // 获取播放/暂停按钮
        }
    }
}
