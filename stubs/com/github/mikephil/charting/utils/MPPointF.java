// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.MPPointF (MPAndroidChart is not
// served here): a pixel point, with a small pool so callers can hand points back.
package com.github.mikephil.charting.utils;

import java.util.ArrayDeque;

public class MPPointF {
    private static final ArrayDeque<MPPointF> POOL = new ArrayDeque<>();

    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static synchronized MPPointF getInstance(float x, float y) {
        MPPointF p = POOL.poll();
        if (p == null) p = new MPPointF();
        p.x = x;
        p.y = y;
        return p;
    }

    public static synchronized void recycleInstance(MPPointF point) {
        if (point != null && POOL.size() < 32 && !POOL.contains(point)) POOL.push(point);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "MPPointF(" + x + ", " + y + ")";
    }
}
