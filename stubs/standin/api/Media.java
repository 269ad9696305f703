// Stand-in for the maker's web API (HttpUrl.URL), which can't be had here: the media its catalogue
// points at, generated in code instead of shipped as binaries: small PNG pictures (a colour and a
// stripe pattern taken from the picture's name), short WAV tones for the music tracks and a
// minimal MP4 container for the device videos.
package standin.api;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {
    private Media() {}

    /** A size x size RGB picture whose colour and diagonal stripes depend on the name. */
    static byte[] png(String name, int size) throws IOException {
        int h = name.hashCode();
        int r = 64 + (h & 0x7f), g = 64 + ((h >> 8) & 0x7f), b = 64 + ((h >> 16) & 0x7f);
        int stripe = 6 + ((h >>> 24) % 10);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < size; x++) {
                boolean light = ((x + y) / stripe) % 2 == 0;
                raw.write(light ? r : r / 2);
                raw.write(light ? g : g / 2);
                raw.write(light ? b : b / 2);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(size);
        d.writeInt(size);
        d.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, truecolour, deflate, no filter, no interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A mono 8 kHz 8-bit WAV: a sine tone of hz, fading in and out over the given seconds. */
    static byte[] wav(double hz, double seconds) {
        int rate = 8000, n = (int) (rate * seconds);
        byte[] out = new byte[44 + n];
        put(out, 0, "RIFF");
        le(out, 4, 36 + n, 4);
        put(out, 8, "WAVEfmt ");
        le(out, 16, 16, 4);
        le(out, 20, 1, 2);      // PCM
        le(out, 22, 1, 2);      // mono
        le(out, 24, rate, 4);
        le(out, 28, rate, 4);   // bytes per second
        le(out, 32, 1, 2);      // block align
        le(out, 34, 8, 2);      // bits per sample
        put(out, 36, "data");
        le(out, 40, n, 4);
        for (int i = 0; i < n; i++) {
            double env = Math.min(1, Math.min(i, n - i) / (rate * 0.05));
            out[44 + i] = (byte) (128 + (int) (100 * env * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return out;
    }

    /** An MP4 file (ftyp + moov/mvhd) of the given length that holds no track. */
    static byte[] mp4(int seconds) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(24);
        d.writeBytes("ftypisom");
        d.writeInt(0x200);
        d.writeBytes("isommp41");
        d.writeInt(8 + 108);
        d.writeBytes("moov");
        d.writeInt(108);
        d.writeBytes("mvhd");
        d.writeInt(0);          // version, flags
        d.writeInt(0);          // creation time
        d.writeInt(0);          // modification time
        d.writeInt(1000);       // time scale
        d.writeInt(seconds * 1000);
        d.writeInt(0x00010000); // rate 1.0
        d.writeShort(0x0100);   // volume 1.0
        d.write(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) d.writeInt(m);
        d.write(new byte[24]);
        d.writeInt(1);          // next track id
        return out.toByteArray();
    }

    private static void put(byte[] a, int at, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, a, at, b.length);
    }

    private static void le(byte[] a, int at, int v, int len) {
        for (int i = 0; i < len; i++) a[at + i] = (byte) (v >> (8 * i));
    }
}
