package com.ct.watch.fragment

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.crrepa.ble.conn.bean.CRPWatchFaceStoreInfo
import com.ct.bluetooth.R

/**
 * Lists watch faces, each showing its id as its label and its preview image.
 */
class DialAdapter(datas: List<CRPWatchFaceStoreInfo.WatchFaceBean>) :
    BaseQuickAdapter<CRPWatchFaceStoreInfo.WatchFaceBean, BaseViewHolder>(
        R.layout.watch_fragment_device_biaopan_item,
        datas
    ) {
    override fun convert(helper: BaseViewHolder, item: CRPWatchFaceStoreInfo.WatchFaceBean) {
        helper.setText(R.id.tv_biapan_name, item.id.toString())
        // Glide loads the preview URL asynchronously, tied to the adapter's context; the placeholder
        // shows until it comes and where there is none.
        Glide.with(mContext)
            .load(item.preview)
            .placeholder(R.mipmap.ic_biaopan)
            .into(helper.getView<ImageView>(R.id.iv_biaopan))
    }
}
