// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): one night's sleep, in
// minutes; details are its stretches (type 0 awake, 1 light, 2 restful; start and end in minutes).
package com.crrepa.ble.conn.bean;

import java.util.ArrayList;
import java.util.List;

public class CRPSleepInfo {
    public static final int SLEEP_STATE_SOBER = 0, SLEEP_STATE_LIGHT = 1, SLEEP_STATE_RESTFUL = 2;

    private int totalTime, restfulTime, lightTime, soberTime;
    private List<DetailBean> details = new ArrayList<>();

    public int getTotalTime() { return totalTime; }
    public void setTotalTime(int totalTime) { this.totalTime = totalTime; }
    public int getRestfulTime() { return restfulTime; }
    public void setRestfulTime(int restfulTime) { this.restfulTime = restfulTime; }
    public int getLightTime() { return lightTime; }
    public void setLightTime(int lightTime) { this.lightTime = lightTime; }
    public int getSoberTime() { return soberTime; }
    public void setSoberTime(int soberTime) { this.soberTime = soberTime; }
    public List<DetailBean> getDetails() { return details; }
    public void setDetails(List<DetailBean> details) { this.details = details; }

    public static class DetailBean {
        private int type, startTime, endTime, totalTime;

        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public int getStartTime() { return startTime; }
        public void setStartTime(int startTime) { this.startTime = startTime; }
        public int getEndTime() { return endTime; }
        public void setEndTime(int endTime) { this.endTime = endTime; }
        public int getTotalTime() { return totalTime; }
        public void setTotalTime(int totalTime) { this.totalTime = totalTime; }
    }
}
