package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's media servers (part of the stub backend, not a library stand-in): pictures, HLS
 * playlists and segments, made from the request path.
 */
final class Media {
    private Media() {
    }

    /** A 64x64 PNG of one colour, the colour taken from the path, so different pictures look different. */
    static byte[] png(String path) {
        int h = path.hashCode();
        int r = 60 + (h & 0x7f), g = 60 + ((h >> 8) & 0x7f), b = 60 + ((h >> 16) & 0x7f);
        int size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(r);
                raw.write(g);
                raw.write(b);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[65536];
        int n = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /**
     * A 16x16 GIF of one colour, the colour taken from the path as {@link #png} takes it. Its LZW data (minimum code
     * size 2, so 3-bit codes) clears the table before every two pixels, so the codes never grow past 3 bits.
     */
    static byte[] gif(String path) {
        int h = path.hashCode();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {'G', 'I', 'F', '8', '9', 'a', 16, 0, 16, 0, (byte) 0x80, 0, 0});
        out.writeBytes(new byte[] {(byte) (60 + (h & 0x7f)), (byte) (60 + ((h >> 8) & 0x7f)), (byte) (60 + ((h >> 16) & 0x7f)), 0, 0, 0});
        out.writeBytes(new byte[] {',', 0, 0, 0, 0, 16, 0, 16, 0, 0, 2});
        ByteArrayOutputStream lzw = new ByteArrayOutputStream();
        long bits = 0;
        int count = 0;
        for (int i = 0; i <= 16 * 16 / 2; i++) {
            int[] codes = i < 16 * 16 / 2 ? new int[] {4, 0, 0} : new int[] {5};   // clear, two pixels of colour 0; the end
            for (int code : codes) {
                bits |= (long) code << count;
                count += 3;
            }
            for (; count >= 8 || (i == 16 * 16 / 2 && count > 0); count -= 8, bits >>>= 8) {
                lzw.write((int) (bits & 0xff));
            }
        }
        byte[] data = lzw.toByteArray();
        for (int at = 0; at < data.length; at += 255) {
            int n = Math.min(255, data.length - at);
            out.write(n);
            out.write(data, at, n);
        }
        out.writeBytes(new byte[] {0, ';'});
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes();
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A finished HLS playlist of two 5-second segments beside the playlist. */
    static String playlist(String path) {
        String dir = path.substring(0, path.lastIndexOf('/') + 1);
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:5\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXTINF:5.0,\n" + dir + "segment0.ts\n#EXTINF:5.0,\n" + dir + "segment1.ts\n#EXT-X-ENDLIST\n";
    }

    /** Ten MPEG-TS null packets. */
    static byte[] segment() {
        byte[] ts = new byte[188 * 10];
        for (int i = 0; i < 10; i++) {
            ts[i * 188] = 0x47;
            ts[i * 188 + 1] = 0x1f;
            ts[i * 188 + 2] = (byte) 0xff;
            ts[i * 188 + 3] = 0x10;
        }
        return ts;
    }
}
