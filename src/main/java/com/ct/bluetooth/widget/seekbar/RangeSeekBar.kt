/*
 * Draws a horizontal track with one thumb and turns touches into whole-step values between min and
 * max. Every change, from a touch or from setProgress, goes through updateProgress, which clamps,
 * rounds, redraws and notifies the listener. Subclasses change only how a touch maps to a fraction
 * and how the bar is drawn.
 */
package com.ct.bluetooth.widget.seekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.text.DecimalFormat
import kotlin.math.roundToInt

/**
 * A seek bar with one thumb over whole steps from 0 to 24 (the EQ's -12..+12 dB); the indicator
 * text is the current step.
 */
open class RangeSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    protected val min = 0f
    protected val max = 24f
    private var value = min
    private var listener: OnRangeChangedListener? = null
    private var format = DecimalFormat("0")
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    val indicatorText: String
        get() = format.format(value)

    fun setIndicatorTextDecimalFormat(pattern: String) {
        format = DecimalFormat(pattern)
    }

    fun setProgress(value: Float) {
        updateProgress(value, false)
    }

    fun setOnRangeChangedListener(l: OnRangeChangedListener) {
        listener = l
    }

    protected fun updateProgress(value: Float, fromUser: Boolean) {
        // Clamps before rounding: 12.6 gives 13, -3 gives 0, 30 gives 24.
        this.value = value.coerceIn(min, max).roundToInt().toFloat()
        invalidate()
        // The one value goes out as both left and right.
        listener?.onRangeChanged(this, this.value, this.value, fromUser)
    }

    /** Where along the track (0..1) a touch lands. */
    protected open fun fractionAt(event: MotionEvent): Float = event.x / width.coerceAtLeast(1)

    /** Where along the track (0..1) the thumb stands. */
    protected fun fraction(): Float = (value - min) / (max - min)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this, true)
                // E.g. width 480 and x 240 give fraction 0.5, so the value becomes 12; a touch
                // past either end is clamped.
                updateProgress(min + fractionAt(event) * (max - min), true)
            }
            MotionEvent.ACTION_MOVE -> updateProgress(min + fractionAt(event) * (max - min), true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.onStopTrackingTouch(this, true)
        }
        // Returning true keeps the following MOVE and UP events coming to this view.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val cy = height / 2f
        paint.color = Color.LTGRAY
        paint.strokeWidth = 4f
        canvas.drawLine(0f, cy, width.toFloat(), cy, paint)
        paint.color = Color.rgb(0, 120, 215)
        // The thumb sits at the value's share of the width, with a radius of a third of the
        // height.
        canvas.drawCircle(fraction() * width, cy, height / 3f, paint)
    }
}
