// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): a message for the watch
// to show (type 0 a call, 1 an SMS, 2 WeChat, 3 QQ, 4 another app).
package com.crrepa.ble.conn.bean;

public class CRPMessageInfo {
    private String message;
    private int type;

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
