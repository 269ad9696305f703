// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): one day's steps, with
// distance (m), calories (kcal) and active time (min).
package com.crrepa.ble.conn.bean;

public class CRPStepInfo {
    private final int steps, distance, calories, time;

    public CRPStepInfo(int steps, int distance, int calories, int time) {
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
        this.time = time;
    }

    public int getSteps() { return steps; }
    public int getDistance() { return distance; }
    public int getCalories() { return calories; }
    public int getTime() { return time; }
}
