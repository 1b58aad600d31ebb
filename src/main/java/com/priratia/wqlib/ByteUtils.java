/*
 * Decodes values from byte arrays. readString turns everything from an offset to the end into a
 * String. decodeValue reads a little-endian integer of one, two or four bytes, either unsigned or
 * sign-extended, chosen by a type code. reorderBytes swaps the two halves of a four-byte word. The
 * private helpers mask bytes to unsigned ints, add them low byte first and sign-extend the result.
 */
package com.priratia.wqlib;

public class ByteUtils {
    public static String readString(int offset, byte[] value) {
        int end;

        // An offset equal to the length gives an empty string, and any larger offset gives null.
        if (offset > value.length) {
            return null;
        }

        end = value.length - offset;
        byte[] valSection = new byte[end];

        for (int i = 0; i != end; i++) {
            valSection[i] = value[offset+i];
        }

        // Uses the platform default charset.
        return new String(valSection);
    }

    private static int toUnsignedByte(byte b) {
        return b & 0xFF;
    }

    private static int lowNibble(int b) {
        return b & 0x0F;
    }

    private static int toUnsignedShort(byte b3, byte b2) {
        return toUnsignedByte(b3) + (toUnsignedByte(b2) << 8);
    }

    private static int toUnsignedInt(byte b3, byte b2, byte b1, byte b0) {
        return toUnsignedByte(b3) + (toUnsignedByte(b2) << 8) +
                (toUnsignedByte(b1) << 16) + (toUnsignedByte(b0) << 24);
    }

    private static int signExtend(int num, int bits) {
        int bit = 1 << (bits - 1);
        // For negative values this rebuilds the magnitude from the low bits: num 0xFF with 8 bits
        // gives bit 0x80, then 0x80 - 0x7F = 1, negated to -1.
        return ((num & bit) != 0) ? (((bit-(num & (bit-1))))*-1) : num;
    }

    public static Integer decodeValue(int type, int i, byte[] value) {

        /* The low nibble of the type is the value's length in bytes,
         * verify that many bytes are available */
        if (lowNibble(type) + i > value.length) {
            return null;
        }

        // Cases 17, 18 and 20 read 1, 2 and 4 bytes unsigned, and 33, 34 and 36 read the same
        // widths sign-extended; any other type falls through to null.
        switch (type) {
            case 17:
                return toUnsignedByte(value[i]);
            case 33:
                // Byte 0xFE reads as 254 and is then extended to -2.
                return signExtend(toUnsignedByte(value[i]), 8);
            case 20:
                return toUnsignedInt(value[i], value[i+1], value[i+2], value[i+3]);
            case 36:
                return signExtend(
                        toUnsignedInt(value[i], value[i+1], value[i+2], value[i+3]), 32);
            case 18:
                return toUnsignedShort(value[i], value[i+1]);
            case 34:
                return signExtend(toUnsignedShort(value[i], value[i+1]), 16);
        }

        return null;
    }

    //Swaps the two 16-bit halves of the four bytes starting at i
    public static byte[] reorderBytes(byte[] value, int i) {
        // Has no bounds check, so i+3 must be a valid index. For example {1,2,3,4} at i=0 gives
        // {3,4,1,2}.
        byte[] result = new byte[4];

        result[0] = value[i+2];
        result[1] = value[i+3];
        result[2] = value[i];
        result[3] = value[i+1];

        return result;
    }
}
