/*
 * Shows help entries as a list of titles and reports the tapped entry to one optional listener,
 * set with setOnItemClickListener.
 */
package com.ct.bluetooth.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ct.bluetooth.R

/**
 * 帮助列表
 */
class HelpAdapter(private val data: ArrayList<Itemhelp>) : RecyclerView.Adapter<HelpAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(item: Itemhelp?)
    }

    /**
     * Null until set; clicks before then do nothing.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(l: OnItemClickListener) {
        listener = l
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_help, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.title.text = item.titile
        // The click handler is rebound on every bind, capturing this position's item, so a
        // recycled row reports the entry it now shows.
        holder.itemView.setOnClickListener { listener?.onItemClick(item) }
    }

    override fun getItemCount(): Int = data.size
}
