// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): when the sedentary
// reminder runs (hours) and its period.
package com.crrepa.ble.conn.bean;

public class CRPSedentaryReminderPeriodInfo {
    private byte startHour, endHour, period;

    public byte getStartHour() { return startHour; }
    public void setStartHour(byte startHour) { this.startHour = startHour; }
    public byte getEndHour() { return endHour; }
    public void setEndHour(byte endHour) { this.endHour = endHour; }
    public byte getPeriod() { return period; }
    public void setPeriod(byte period) { this.period = period; }
}
