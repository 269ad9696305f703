// Stand-in for the watch SDK's CRPBleDevice (com.crrepa.ble, not served here): a watch by its MAC,
// which connect() links to if it is in range (standin.watch.WatchAir).
package com.crrepa.ble.conn;

public class CRPBleDevice {
    private final String macAddress;
    private CRPBleConnection connection;

    public CRPBleDevice(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * The connection at once; the connection-state listener set on it then hears 2 (connected),
     * or 0 if the watch is not in range. While a connection is open, the same one is returned.
     */
    public CRPBleConnection connect() {
        if (connection == null || connection.isClosed()) {
            connection = new CRPBleConnection(macAddress);
            connection.open();
        }
        return connection;
    }

    /** Closes the connection; its state listener hears 0. */
    public void disconnect() {
        if (connection != null) connection.close();
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }
}
