// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): a quick contact.
package com.crrepa.ble.conn.bean;

public class CRPContactInfo {
    private int id;
    private String name, number;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
}
