/*
 * A vertical LinearLayout that builds one TextView per letter, A to Z, when it is created;
 * addLetter can insert more at any index. A tap sends the tapped view's left, top, letter and
 * child index to the one listener that is registered.
 */
package com.ct.watch.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** A column of index letters, A to Z and any added ones; a tap on a letter tells the listener. */
class LetterIndexView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnStateChangeListener {
        fun onStateChange(l: Int, t: Int, letter: String, pos: Int)
    }

    /**
     * This stays null until a listener is set, and taps made before then are ignored.
     */
    private var onStateChangeListener: OnStateChangeListener? = null

    init {
        orientation = VERTICAL
        // 'A' + i steps the character code, so 0 gives A and 25 gives Z.
        for (i in 0 until 26) addLetter(i, ('A' + i).toString())
    }

    fun setOnStateChangeListener(listener: OnStateChangeListener) {
        onStateChangeListener = listener
    }

    fun addLetter(index: Int, letter: String) {
        val view = TextView(context)
        view.text = letter
        view.gravity = Gravity.CENTER
        // The position is read with indexOfChild at tap time, so letters inserted before this one
        // later move the position it reports.
        view.setOnClickListener { onStateChangeListener?.onStateChange(it.left, it.top, letter, indexOfChild(it)) }
        // A height of 0 with weight 1 gives every letter an equal share of the column's height.
        addView(view, index, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }
}
