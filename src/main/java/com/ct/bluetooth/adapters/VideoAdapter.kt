/*
 * Shows videos as rows of thumbnail and title, loading each thumbnail through ImgLoader, and
 * passes the tapped item to one optional listener.
 */
package com.ct.bluetooth.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R

/**
 * 视频列表
 */
class VideoAdapter(private val data: ArrayList<Item_video>) : RecyclerView.Adapter<VideoAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(item_video: Item_video?)
    }

    /**
     * Null until set; taps are ignored meanwhile.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(l: OnItemClickListener) {
        listener = l
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_img)
        val title: TextView = view.findViewById(R.id.tv_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_video, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.title.text = item.text
        // Glide loads asynchronously, and into() cancels the view's earlier request, so a reused
        // row does not end up with the old thumbnail.
        ImgLoader.display(holder.itemView.context, item.imageResource, holder.image)
        // Rebound on each bind so the listener gets the item this row now shows.
        holder.itemView.setOnClickListener { listener?.onItemClick(item) }
    }

    override fun getItemCount(): Int = data.size
}
