// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): a finished training.
package com.crrepa.ble.conn.bean;

import java.util.Date;

public class CRPHistoryTrainingInfo {
    private final int type, validTime;
    private final Date startDate;

    public CRPHistoryTrainingInfo(int type, Date startDate, int validTime) {
        this.type = type;
        this.startDate = startDate;
        this.validTime = validTime;
    }

    public int getType() { return type; }
    public Date getStartDate() { return startDate; }
    public int getValidTime() { return validTime; }
}
