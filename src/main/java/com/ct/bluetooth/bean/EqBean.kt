/*
 * Groups a titled list of EQ points with optional image resources and a selection flag.
 */
package com.ct.bluetooth.bean

data class EqBean(
        var id: Int,
        var title: String,
        var imgRes: Int? = null,
        var selectImgRes: Int? = null,
        var eqData: List<EqBaseData>,
        var isSelect: Boolean = false
)
