package com.dravivik.util;

/**
 * Reads and writes binary values in byte arrays, most significant byte first.
 */
public class Data {

    /**
     * Write an int as four bytes at the given offset.
     */
    public static void setInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    /**
     * Read an int from four bytes at the given offset.
     */
    public static int getInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }
}
