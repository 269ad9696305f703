// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): the wearer (kg, cm,
// gender, years).
package com.crrepa.ble.conn.bean;

public class CRPUserInfo {
    private final int weight, height, gender;

    public CRPUserInfo(int weight, int height, int gender, int age) {
        this.weight = weight;
        this.height = height;
        this.gender = gender;
    }

    public int getWeight() { return weight; }
    public int getHeight() { return height; }
    public int getGender() { return gender; }
}
