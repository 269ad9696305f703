// Stand-in for FastBle's com.clj.fastble.utils.HexUtil (FastBle is not served here): bytes to
// lower-case hex text without separators, and hex text back to bytes.
package com.clj.fastble.utils;

public class HexUtil {
    /** "ba3002" for {0xBA, 0x30, 0x02}; "" for null. */
    public static String formatHexString(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * Either case, spaces ignored; an odd length is read as if a leading 0 were there, and a
     * character that is not hex counts as 0. Null or "" gives an empty array.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) return new byte[0];
        String s = hex.replace(" ", "");
        if (s.length() % 2 == 1) s = "0" + s;
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Math.max(0, Character.digit(s.charAt(2 * i), 16));
            int lo = Math.max(0, Character.digit(s.charAt(2 * i + 1), 16));
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
