// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): the menstrual-cycle
// settings (cycle and period in days, last start date, reminder time and which reminders).
package com.crrepa.ble.conn.bean;

import java.util.Date;

public class CRPPhysiologcalPeriodInfo {
    private int physiologcalPeriod, menstrualPeriod, reminderHour, reminderMinute;
    private Date startDate;
    private boolean menstrualReminder, ovulationReminder, ovulationDayReminder, ovulationEndReminder;

    public int getPhysiologcalPeriod() { return physiologcalPeriod; }
    public void setPhysiologcalPeriod(int days) { physiologcalPeriod = days; }
    public int getMenstrualPeriod() { return menstrualPeriod; }
    public void setMenstrualPeriod(int days) { menstrualPeriod = days; }
    public Date getStartDate() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public int getReminderHour() { return reminderHour; }
    public void setReminderHour(int reminderHour) { this.reminderHour = reminderHour; }
    public int getReminderMinute() { return reminderMinute; }
    public void setReminderMinute(int reminderMinute) { this.reminderMinute = reminderMinute; }
    public boolean isMenstrualReminder() { return menstrualReminder; }
    public void setMenstrualReminder(boolean on) { menstrualReminder = on; }
    public boolean isOvulationReminder() { return ovulationReminder; }
    public void setOvulationReminder(boolean on) { ovulationReminder = on; }
    public boolean isOvulationDayReminder() { return ovulationDayReminder; }
    public void setOvulationDayReminder(boolean on) { ovulationDayReminder = on; }
    public boolean isOvulationEndReminder() { return ovulationEndReminder; }
    public void setOvulationEndReminder(boolean on) { ovulationEndReminder = on; }
}
