/*
 * Holds one region as strings for picker lists, which display its name as the item text.
 */
package com.ct.bluetooth.bean

import com.contrarywind.interfaces.IPickerViewData

class RegionBean : IPickerViewData {
    var id = ""
    var pid = ""
    var name = ""
    var level = ""
    var region = ""
    override fun getPickerViewText(): String {
        return name
    }
}
