// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): the running training
// (valid time in s, steps, distance in m, calories in kcal).
package com.crrepa.ble.conn.bean;

public class CRPTrainingInfo {
    private final int validTime, steps, distance, calories;

    public CRPTrainingInfo(int validTime, int steps, int distance, int calories) {
        this.validTime = validTime;
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
    }

    public int getValidTime() { return validTime; }
    public int getSteps() { return steps; }
    public int getDistance() { return distance; }
    public int getCalories() { return calories; }
}
