// Stand-in for FastBle's com.clj.fastble.scan.BleScanRuleConfig (FastBle is not served here):
// which advertised services a scan keeps and how long it runs.
package com.clj.fastble.scan;

import java.util.UUID;

public class BleScanRuleConfig {
    private UUID[] serviceUuids;
    private long scanTimeOut = 10000;

    /** Null or empty: every device in range matches. */
    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setServiceUuids(UUID[] uuids) {
            config.serviceUuids = uuids;
            return this;
        }

        public Builder setScanTimeOut(long millis) {
            config.scanTimeOut = millis;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
