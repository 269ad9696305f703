// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): how many quick contacts
// the watch holds at most.
package com.crrepa.ble.conn.bean;

public class CRPContactConfigInfo {
    private final int count;

    public CRPContactConfigInfo(int count) {
        this.count = count;
    }

    public int getCount() { return count; }
}
