/*
 * Stands the seek bar upright by flipping the touch axis and drawing a vertical track; value
 * handling stays in RangeSeekBar.
 */
package com.ct.bluetooth.widget.seekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * The seek bar standing upright: the top is the highest step.
 */
class VerticalRangeSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RangeSeekBar(context, attrs) {

    /**
     * Its own Paint, since the parent's is private.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * E.g. height 400 and y 100 give 0.75, so the value becomes 18.
     */
    override fun fractionAt(event: MotionEvent): Float = 1f - event.y / height.coerceAtLeast(1)

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        paint.color = Color.LTGRAY
        paint.strokeWidth = 4f
        canvas.drawLine(cx, 0f, cx, height.toFloat(), paint)
        paint.color = Color.rgb(0, 120, 215)
        // The thumb's y is flipped the same way, so the highest value sits at the top, with a
        // radius of a third of the width.
        canvas.drawCircle(cx, (1f - fraction()) * height, width / 3f, paint)
    }
}
