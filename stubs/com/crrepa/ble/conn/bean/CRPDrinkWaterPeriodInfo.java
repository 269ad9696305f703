// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): the drink-water reminder
// (from startHour:startMinute, count reminders every period minutes).
package com.crrepa.ble.conn.bean;

public class CRPDrinkWaterPeriodInfo {
    private boolean enable;
    private int startHour, startMinute, count, period;

    public boolean isEnable() { return enable; }
    public void setEnable(boolean enable) { this.enable = enable; }
    public int getStartHour() { return startHour; }
    public void setStartHour(int startHour) { this.startHour = startHour; }
    public int getStartMinute() { return startMinute; }
    public void setStartMinute(int startMinute) { this.startMinute = startMinute; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getPeriod() { return period; }
    public void setPeriod(int period) { this.period = period; }
}
