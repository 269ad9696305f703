// Stand-in for the radio space around the phone: the stand-in devices (StandInHeadset) that the
// stand-in FastBle BleManager can scan and connect to. Tests put headsets in and out of range.
package standin.ble;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInAir {
    private static final List<StandInHeadset> IN_RANGE = new CopyOnWriteArrayList<>();

    private StandInAir() {
    }

    public static void add(StandInHeadset headset) {
        if (!IN_RANGE.contains(headset)) IN_RANGE.add(headset);
    }

    /** Takes the headset out of range; a connection to it drops (the app sees onDisConnected). */
    public static void remove(StandInHeadset headset) {
        IN_RANGE.remove(headset);
        headset.outOfRange();
    }

    public static void clear() {
        for (StandInHeadset headset : IN_RANGE) remove(headset);
    }

    public static List<StandInHeadset> inRange() {
        return new ArrayList<>(IN_RANGE);
    }

    /** The headset in range with this MAC (any case), or null. */
    public static StandInHeadset find(String mac) {
        if (mac == null) return null;
        for (StandInHeadset headset : IN_RANGE) {
            if (headset.getMac().equalsIgnoreCase(mac)) return headset;
        }
        return null;
    }
}
