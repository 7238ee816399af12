/*
 * Static helpers that convert strings and ints to and from byte arrays; no call shares state with
 * another.
 */
package com.mivevel.netty.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Strings are UTF-8 and ints are 4 big-endian bytes, as in the frame.
 */
public class ByteUtils {

    public static byte[] getBytes(String str) {
        return str.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBytes(int value) {
        return ByteBuffer.allocate(Integer.BYTES).putInt(value).array();
    }

    /**
     * Copies first into a new array of the summed length, then second after it, leaving both
     * inputs unchanged: {1,2} and {3} give {1,2,3}.
     */
    public static byte[] bytesAppendArray(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Reads offset to offset+3; wrap throws IndexOutOfBoundsException when fewer than four bytes
     * remain.
     */
    public static int getInt(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, Integer.BYTES).getInt();
    }

    /**
     * copyOfRange pads with zeros when offset+length passes the end.
     */
    public static byte[] readBytes(byte[] data, int offset, int length) {
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    public static String getString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
