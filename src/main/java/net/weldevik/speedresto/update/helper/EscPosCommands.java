/*
 * Holds raw ESC/POS byte sequences for a line feed and for left, center and right text alignment.
 */
package net.weldevik.speedresto.update.helper;

public class EscPosCommands {

    public static byte[] lineFeed = {0x0a};

    public static final byte[] alignLeft = { 0x1b, 'a', 0x00};
    public static final byte[] alignRight = { 0x1b, 'a', 0x02};
    public static final byte[] alignCenter = { 0x1b, 'a', 0x01};
}
