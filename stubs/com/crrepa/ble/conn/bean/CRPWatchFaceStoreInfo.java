// Stand-in for a bean of the watch SDK com.crrepa.ble (not served here): the watch faces on offer.
package com.crrepa.ble.conn.bean;

import java.util.List;

public class CRPWatchFaceStoreInfo {
    private final List<WatchFaceBean> list;

    public CRPWatchFaceStoreInfo(List<WatchFaceBean> list) {
        this.list = list;
    }

    public List<WatchFaceBean> getList() { return list; }

    public static class WatchFaceBean {
        private final int id;
        private final String preview;

        public WatchFaceBean(int id, String preview) {
            this.id = id;
            this.preview = preview;
        }

        public int getId() { return id; }
        public String getPreview() { return preview; }
    }
}
