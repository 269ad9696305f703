// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): how many cards the watch
// holds at most, and the ids it holds.
package com.crrepa.ble.conn.bean;

import java.util.List;

public class CRPElectronicCardCountInfo {
    private final int count;
    private final List<Integer> savedIdList;

    public CRPElectronicCardCountInfo(int count, List<Integer> savedIdList) {
        this.count = count;
        this.savedIdList = savedIdList;
    }

    public int getCount() { return count; }
    public List<Integer> getSavedIdList() { return savedIdList; }
}
