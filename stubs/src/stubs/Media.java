package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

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

    /** A 16x16 GIF of one colour, the colour taken from the path as {@link #png} takes it. */
    static byte[] gif(String path) {
        int h = path.hashCode();
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, (60 + (h & 0x7f)) << 16 | (60 + ((h >> 8) & 0x7f)) << 8 | (60 + ((h >> 16) & 0x7f)));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "gif", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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

    /** A finished HLS playlist of two 5-second segments beside the playlist, named by the video's folder ("101-0.ts"). */
    static String playlist(String path) {
        String dir = path.substring(0, Math.max(0, path.lastIndexOf('/')));
        String folder = dir.substring(dir.lastIndexOf('/') + 1);
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:5\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXTINF:5.0,\n" + folder + "-0.ts\n#EXTINF:5.0,\n" + folder + "-1.ts\n#EXT-X-ENDLIST\n";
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
