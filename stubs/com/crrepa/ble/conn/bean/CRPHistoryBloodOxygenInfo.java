// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): a blood-oxygen (SpO2 %)
// measurement the watch keeps.
package com.crrepa.ble.conn.bean;

import java.util.Date;

public class CRPHistoryBloodOxygenInfo {
    private final Date date;
    private final int bo;

    public CRPHistoryBloodOxygenInfo(Date date, int bo) {
        this.date = date;
        this.bo = bo;
    }

    public Date getDate() { return date; }
    public int getBo() { return bo; }
}
