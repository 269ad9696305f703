/*
 * Binds address records to adapter_address rows. Each row shows the name and phone, the joined
 * address parts, and a marker icon on the fault label. initDrawable loads the two marker drawables
 * and gives them bounds, and onCreateViewHolder runs it before any row is bound, so convert can
 * use them.
 */
package com.ct.bluetooth.adapters

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.AddressBean

class AddressAdapter(datas: List<AddressBean>) :
    BaseQuickAdapter<AddressBean, BaseViewHolder>(R.layout.adapter_address, datas) {
    /**
     * Marker used when fault equals "1". Because it is lateinit, reading it before initDrawable
     * has run throws.
     */
    lateinit var mSelDrawable: Drawable
    lateinit var mNorDrawable: Drawable

    fun initDrawable() {
        mSelDrawable = mContext.resources.getDrawable(R.mipmap.ic_sel_address)
        mNorDrawable = mContext.resources.getDrawable(R.mipmap.ic_nor_address)
        //这一步必须要做,否则不会显示.
        mNorDrawable.setBounds(
            0,
            0,
            mNorDrawable.minimumWidth,
            mNorDrawable.minimumHeight
        );
        mSelDrawable.setBounds(
            0,
            0,
            mSelDrawable.minimumWidth,
            mSelDrawable.minimumHeight
        );
    }

    /**
     * Both drawables are reloaded each time a holder is created. Rows are bound only after a
     * holder exists, so convert never sees them unset.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder: BaseViewHolder = super.onCreateViewHolder(parent, viewType)
        initDrawable()
        return holder
    }

    override fun convert(helper: BaseViewHolder, item: AddressBean) {
        // Name and phone are joined with full-width parentheses; for example, name "A" and phone
        // "123" give "A（123）".
        helper.setText(R.id.tv_name, item.name + "（" + item.phone + "）")
        helper.setText(
            R.id.tv_address,
            item.province + " " + item.city + " " + item.area + " " + item.address
        )
        // Only the exact string "1" picks the selected marker; any other value falls through to
        // the normal one.
        if (item.fault.equals("1")) {
            helper.getView<TextView>(R.id.tv_fault)
                .setCompoundDrawables(mSelDrawable, null, null, null)
        } else {
            helper.getView<TextView>(R.id.tv_fault)
                .setCompoundDrawables(mNorDrawable, null, null, null)
        }
        // Registering these ids sends their taps to the base adapter's child click listener, along
        // with the tapped view and the row position.
        helper.addOnClickListener(R.id.tv_del_address)
        helper.addOnClickListener(R.id.tv_edit_address)
        helper.addOnClickListener(R.id.tv_fault)
        helper.addOnClickListener(R.id.ll_sel)
    }
}
