// Stand-in for the radio space around the phone, for watches: the stand-in watches (StandInWatch)
// that the stand-in watch SDK's CRPBleClient can scan and connect to. Tests put watches in and out
// of range.
package standin.watch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WatchAir {
    private static final List<StandInWatch> IN_RANGE = new CopyOnWriteArrayList<>();

    private WatchAir() {
    }

    public static void add(StandInWatch watch) {
        if (!IN_RANGE.contains(watch)) IN_RANGE.add(watch);
    }

    /** Takes the watch out of range; a connection to it drops (the app sees state 0). */
    public static void remove(StandInWatch watch) {
        IN_RANGE.remove(watch);
        watch.outOfRange();
    }

    public static void clear() {
        for (StandInWatch watch : IN_RANGE) remove(watch);
    }

    public static List<StandInWatch> inRange() {
        return new ArrayList<>(IN_RANGE);
    }

    /** The watch in range with this MAC (any case), or null. */
    public static StandInWatch find(String mac) {
        if (mac == null) return null;
        for (StandInWatch watch : IN_RANGE) {
            if (watch.getMac().equalsIgnoreCase(mac)) return watch;
        }
        return null;
    }
}
