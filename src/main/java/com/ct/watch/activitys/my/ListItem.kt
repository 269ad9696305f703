/*
 * Selectable list entry whose equality compares item and value only, ignoring the isSelect flag.
 */
package com.ct.watch.activitys.my

class ListItem(var item: String, var value: Int, var isSelect: Boolean = false) {

    override fun equals(other: Any?): Boolean {
        if (other is ListItem) {
            if (other.item == item && other.value == value) {
                return true
            }
        }
        return false
    }
}
