// Stand-in for the maker's Bluetooth headset (the device behind FastBle): it advertises its
// services, keeps its own state and answers the app's BA-prefixed commands over the serial service
// the way the app's parsing code reads them. See answer() for the command table.
package standin.ble;

import com.clj.fastble.utils.HexUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class StandInHeadset {
    /** The serial service the headset advertises unless told otherwise (utils/BleUtil.kt). */
    public static final UUID SERIAL_SERVICE = UUID.fromString("FAFE0001-0000-0001-8000-000000001AFB");

    /** Gesture groups (BA38 type byte) and slots, as GestureSetting2Activity reads them. */
    public static final int DOUBLE_CLICK = 0, TRIPLE_CLICK = 1, LONG_PRESS = 2;
    public static final int LEFT = 0, RIGHT = 1, MORE = 2;

    /**
     * Wire codes of the BAF0/BAF1/BAF2 commands, indexed by the function id the headset keeps and
     * reports in its BA38 answer (0 none, 1 play/pause, 2 previous, 3 next, 4 voice assistant,
     * 5 normal mode, 6 noise cancelling, 7 spatial audio).
     */
    private static final int[] FUNCTION_CODES = {0x10, 0x01, 0x02, 0x04, 0x08, 0x16, 0x17, 0x18};

    /** What the stand-in BleManager gives a headset it connects to. */
    public interface Link {
        /** A notification from the headset to the app. */
        void send(byte[] data);

        /** The headset went away without the app asking. */
        void drop();
    }

    private final String name;
    private final String mac;
    private final List<UUID> services;
    private Link link;

    private int eqPreset;
    private byte[] eqBands = new byte[0];
    private int noiseMode; // 0 normal, 1 noise cancelling, 2 transparency
    private boolean spatialAudio;
    private final int[][] gestures = new int[3][3]; // [group][slot] = function id
    private boolean ringing;
    private final List<String> received = new ArrayList<>();

    /** A headset advertising the serial service. */
    public StandInHeadset(String name, String mac) {
        this(name, mac, SERIAL_SERVICE);
    }

    public StandInHeadset(String name, String mac, UUID... services) {
        this.name = name;
        this.mac = mac.toUpperCase(Locale.ROOT);
        this.services = Arrays.asList(services);
    }

    /**
     * The answer to one command, from the state after the command; null for no answer. Bytes are
     * shown as hex; u(i) is byte i of the command. Query answers echo the query's two bytes; a set
     * command is answered like the query of the same setting.
     */
    private byte[] answer(byte[] c) {
        if (c.length < 2 || u(c, 0) != 0xBA) return null;
        int op = u(c, 1);
        switch (op) {
            case 0x10: // find: BA 10 side on/off (1 rings, 0 stops); no answer
                if (c.length >= 4) {
                    ringing = u(c, 3) != 0;
                }
                return null;
            case 0x22: // gestures, first app version: BA 22 group left right (function ids); no answer
                if (c.length >= 5 && u(c, 2) < 3) {
                    gestures[u(c, 2)][LEFT] = u(c, 3);
                    gestures[u(c, 2)][RIGHT] = u(c, 4);
                }
                return null;
            case 0x31: // set EQ: BA 31 preset bands... -> as BA30
                if (c.length < 3) return null;
                eqPreset = u(c, 2);
                eqBands = Arrays.copyOfRange(c, 3, c.length);
                // fall through
            case 0x30: // EQ query -> BA 30 preset
                return bytes(0xBA, 0x30, eqPreset);
            case 0x34: // set noise mode: BA 34 mode FF (mode 0..2) -> as BA33
                if (c.length >= 3 && u(c, 2) <= 2) noiseMode = u(c, 2);
                // fall through
            case 0x33: // noise mode query -> BA 33 mode
                return bytes(0xBA, 0x33, noiseMode);
            case 0x36: // spatial audio: BA 36 on/off -> as BA35
                if (c.length >= 3) spatialAudio = u(c, 2) != 0;
                // fall through
            case 0x35: // spatial audio query -> BA 35 on/off
                return bytes(0xBA, 0x35, spatialAudio ? 1 : 0);
            case 0xF0: // gestures: BA F0|F1|F2 left more-codes -> as BA38 of that group
            case 0xF1:
            case 0xF2:
                if (c.length < 5) return null;
                for (int slot = 0; slot < 3; slot++) {
                    int function = functionOf(u(c, 2 + slot));
                    if (function >= 0) gestures[op - 0xF0][slot] = function;
                }
                return gestureReport(op - 0xF0);
            case 0x38: // gesture query: BA 38 group -> BA 38 group left right more (function ids)
                return c.length >= 3 && u(c, 2) < 3 ? gestureReport(u(c, 2)) : null;
            default:
                return null;
        }
    }

    private byte[] gestureReport(int group) {
        int[] g = gestures[group];
        return bytes(0xBA, 0x38, group, g[LEFT], g[RIGHT], g[MORE]);
    }

    private static int functionOf(int code) {
        for (int i = 0; i < FUNCTION_CODES.length; i++) if (FUNCTION_CODES[i] == code) return i;
        return -1;
    }

    private static int u(byte[] c, int i) {
        return c[i] & 0xFF;
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    // --- radio side, used by the stand-in BleManager ---

    /** Bytes written by the app; an answer, if any, goes back through the link. */
    public void receive(byte[] command) {
        byte[] reply;
        synchronized (this) {
            received.add(HexUtil.formatHexString(command));
            reply = answer(command);
        }
        Link l = link;
        if (reply != null && l != null) l.send(reply);
    }

    public void connected(Link link) {
        this.link = link;
    }

    public void disconnected() {
        link = null;
    }

    void outOfRange() {
        Link l = link;
        link = null;
        if (l != null) l.drop();
    }

    public boolean advertises(UUID service) {
        return services.contains(service);
    }

    // --- what a test reads and sets ---

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public boolean isConnected() {
        return link != null;
    }

    /** Every command received so far, as lower-case hex ("" for an empty write). */
    public synchronized List<String> getReceived() {
        return new ArrayList<>(received);
    }

    /** New levels (0..100); a connected headset reports them at once: BA 02 left 00 right 00 case. */
    public void setBattery(int left, int right, int inCase) {
        Link l = link;
        if (l != null) l.send(bytes(0xBA, 0x02, left, 0, right, 0, inCase));
    }

    public int getEqPreset() {
        return eqPreset;
    }

    public void setEqPreset(int preset) {
        eqPreset = preset;
    }

    /** The band bytes of the last BA31, after the preset byte. */
    public byte[] getEqBands() {
        return eqBands.clone();
    }

    public int getNoiseMode() {
        return noiseMode;
    }

    public void setNoiseMode(int mode) {
        noiseMode = mode;
    }

    public boolean isSpatialAudio() {
        return spatialAudio;
    }

    /** Function id (see FUNCTION_CODES) of a gesture group's slot. */
    public int getGesture(int group, int slot) {
        return gestures[group][slot];
    }

    public void setGesture(int group, int slot, int function) {
        gestures[group][slot] = function;
    }

    public boolean isRinging() {
        return ringing;
    }
}
