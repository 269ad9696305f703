// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): the coming days' weather.
package com.crrepa.ble.conn.bean;

import java.util.ArrayList;
import java.util.List;

public class CRPFutureWeatherInfo {
    private List<FutureBean> future = new ArrayList<>();

    public List<FutureBean> getFuture() { return future; }
    public void setFuture(List<FutureBean> future) { this.future = future; }

    public static class FutureBean {
        private int weatherId, highTemperature, lowTemperature;

        public int getWeatherId() { return weatherId; }
        public void setWeatherId(int weatherId) { this.weatherId = weatherId; }
        public int getHighTemperature() { return highTemperature; }
        public void setHighTemperature(int t) { highTemperature = t; }
        public int getLowTemperature() { return lowTemperature; }
        public void setLowTemperature(int t) { lowTemperature = t; }
    }
}
