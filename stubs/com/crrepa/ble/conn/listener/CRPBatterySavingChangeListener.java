// Stand-in for a listener of the watch SDK com.crrepa.ble (not served here): what the watch reports.
package com.crrepa.ble.conn.listener;

public interface CRPBatterySavingChangeListener {
    void onBatterSaving(boolean enable);
}
