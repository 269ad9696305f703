/*
 * Java Function that extracts a ListItem's item text.
 */
package com.ct.watch.activitys.my

import java.util.function.Function

internal object ItemTextFunction : Function<ListItem, String?> {
    override fun apply(item: ListItem): String? = item.item
}
