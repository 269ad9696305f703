// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): one of the watch's alarms
// (repeatMode: a bit a weekday, 0 once).
package com.crrepa.ble.conn.bean;

import java.util.Date;

public class CRPAlarmInfo {
    private int id, hour, minute, repeatMode;
    private boolean enable;
    private Date date;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getHour() { return hour; }
    public void setHour(int hour) { this.hour = hour; }
    public int getMinute() { return minute; }
    public void setMinute(int minute) { this.minute = minute; }
    public int getRepeatMode() { return repeatMode; }
    public void setRepeatMode(int repeatMode) { this.repeatMode = repeatMode; }
    public boolean isEnable() { return enable; }
    /** The same as isEnable(); callers also use the property as `enable`. */
    public boolean getEnable() { return enable; }
    public void setEnable(boolean enable) { this.enable = enable; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
}
