package app.escpos;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * ESC/POS command builders for the USB printer driver (app.printer.PrinterDriver).
 */
public class EscPosCommands {

    private static final byte ESC = 0x1B, GS = 0x1D, LF = 0x0A;

    /**
     * Cut chosen by cutMode: 0 full, 1 partial.
     */
    private static int cutMode = 0;

    /**
     * ESC d n: prints the buffer and feeds n lines (0-255).
     */
    public static byte[] feedLines(int lines) {
        // Clamped to one byte, e.g. 300 -> 255 and -1 -> 0.
        return new byte[]{ESC, 'd', (byte) Math.max(0, Math.min(255, lines))};
    }

    /**
     * Chooses the cut the next cut() makes: 0 full, 1 partial. Sends nothing itself.
     */
    public static byte[] cutMode(int mode) {
        // Static, so the mode is shared by all callers and persists for every later cut() until
        // changed. Any value other than 1 selects full.
        cutMode = mode == 1 ? 1 : 0;
        return new byte[0];
    }

    /**
     * GS V m: cuts the paper in the mode chosen by cutMode.
     */
    public static byte[] cut() {
        // m is 0 for a full cut and 1 for a partial cut.
        return new byte[]{GS, 'V', (byte) cutMode};
    }

    /**
     * ESC a n: 0 left, 1 centre, 2 right.
     */
    public static byte[] align(int alignment) {
        return new byte[]{ESC, 'a', (byte) Math.max(0, Math.min(2, alignment))};
    }

    /**
     * The text's bytes followed by the given number of line feeds.
     */
    public static byte[] text(String text, int lineFeeds) {
        // Non-ASCII characters are sent as multi-byte UTF-8 sequences.
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        byte[] out = new byte[bytes.length + Math.max(0, lineFeeds)];
        System.arraycopy(bytes, 0, out, 0, bytes.length);
        for (int i = bytes.length; i < out.length; i++) {
            out[i] = LF;
        }
        return out;
    }

    /**
     * GS v 0: an ARGB pixel buffer (w x h, row by row) as a raster image. A pixel prints black
     * when it is opaque and its luminance is below 128; each row is padded to a multiple of 8
     * dots.
     */
    public static byte[] bitmap(int[] pixels, int width, int height) {
        // Width is rounded up to whole bytes, e.g. width 100 -> 13 bytes. The last 4 bits of each
        // row stay white.
        int rowBytes = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream(8 + rowBytes * height);
        out.write(GS);
        out.write('v');
        out.write('0');
        // m = 0 selects normal-size raster.
        out.write(0);
        // The width in bytes and the height in dots follow, each as a low byte then a high byte.
        out.write(rowBytes & 0xFF);
        out.write((rowBytes >> 8) & 0xFF);
        out.write(height & 0xFF);
        out.write((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int xByte = 0; xByte < rowBytes; xByte++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xByte * 8 + bit;
                    // pixels must hold at least width*height entries. Padding bits past width are
                    // never read.
                    if (x < width && isDark(pixels[y * width + x])) {
                        // The leftmost dot is the most significant bit.
                        b |= 0x80 >> bit;
                    }
                }
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    private static boolean isDark(int argb) {
        int alpha = (argb >>> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        // Integer weights of 0.299, 0.587 and 0.114, e.g. pure red 255 -> 76, which prints black.
        int luminance = (299 * r + 587 * g + 114 * b) / 1000;
        // A pixel with alpha below 128 prints white whatever its colour.
        return alpha >= 128 && luminance < 128;
    }
}
