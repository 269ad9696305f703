// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): a heart-rate measurement
// the watch keeps.
package com.crrepa.ble.conn.bean;

import java.util.Date;

public class CRPHistoryHeartRateInfo {
    private final Date date;
    private final int hr;

    public CRPHistoryHeartRateInfo(Date date, int hr) {
        this.date = date;
        this.hr = hr;
    }

    public Date getDate() { return date; }
    public int getHr() { return hr; }
}
