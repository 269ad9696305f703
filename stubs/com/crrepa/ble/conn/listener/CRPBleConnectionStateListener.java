// Stand-in for a listener of the watch SDK com.crrepa.ble (not served here): the connection's state.
package com.crrepa.ble.conn.listener;

public interface CRPBleConnectionStateListener {
    int STATE_DISCONNECTED = 0, STATE_CONNECTING = 1, STATE_CONNECTED = 2;

    void onConnectionStateChange(int newState);
}
