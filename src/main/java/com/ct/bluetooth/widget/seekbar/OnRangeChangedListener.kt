/*
 * Receives RangeSeekBar's value changes and touch start and end; that bar sends its single value
 * as both left and right.
 */
package com.ct.bluetooth.widget.seekbar

interface OnRangeChangedListener {
    fun onRangeChanged(view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean)

    fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean)

    fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean)
}
