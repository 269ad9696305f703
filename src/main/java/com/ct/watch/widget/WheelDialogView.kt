/*
 * A single-choice ListView that takes either plain strings or WheelDialogItem rows, whose names
 * become the text shown. Each setItems call replaces the adapter and checks row 0. A tap sends the
 * position and its string to the listener, and getSelectionItem maps the checked position back to
 * the item list.
 */
package com.ct.watch.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.ListView
import com.ct.watch.activitys.my.WheelDialogItem

/**
 * A list to pick one row from: a tap selects the row and tells the listener. Some row is always
 * selected (the first one until another is chosen).
 */
class WheelDialogView(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {
    private var names: List<String> = ArrayList()
    private var items: List<WheelDialogItem?> = ArrayList()
    private var onWheelViewListener: ((Int, String) -> Unit)? = null

    init {
        choiceMode = CHOICE_MODE_SINGLE
        setOnItemClickListener { _, _, position, _ -> onWheelViewListener?.invoke(position, names[position]) }
    }

    /**
     * The JvmName keeps the two overloads apart on the JVM, where both take a List and would
     * otherwise clash after type erasure.
     */
    @JvmName("setNames")
    fun setItems(names: List<String>) {
        this.names = names
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, names)
        setSeletion(0)
    }

    fun setItems(items: MutableList<WheelDialogItem?>) {
        this.items = items
        // A null item is shown as an empty string, so positions in names and in items match one to
        // one.
        setItems(items.map { it?.name ?: "" })
    }

    /**
     * checkedItemPosition is -1 when nothing is checked, for example on an empty list, and the
     * getter then falls back to 0.
     */
    val seletedIndex: Int
        get() = if (checkedItemPosition < 0) 0 else checkedItemPosition

    fun setSeletion(index: Int) {
        // An index out of range is ignored, and that includes 0 on an empty list.
        if (index in names.indices) {
            setItemChecked(index, true)
            setSelection(index)
        }
    }

    /**
     * getOrNull returns null when the index lies past the item list, for example when only names
     * were set.
     */
    fun getSelectionItem(): WheelDialogItem? = items.getOrNull(seletedIndex)

    fun setOnWheelViewListener(listener: (selectedIndex: Int, item: String) -> Unit) {
        onWheelViewListener = listener
    }
}
