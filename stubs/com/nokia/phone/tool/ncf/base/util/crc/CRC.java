/* Stand-in for the host framework: a table-driven CRC. With reflected input the register
 * shifts right and the table is built from the reflected polynomial. */
package com.nokia.phone.tool.ncf.base.util.crc;

public class CRC {
    public static int[] generateLookupTable(CRCModel model) {
        int width = model.getPolynomWidth();
        long mask = mask(width);
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            long register;
            if (model.isInputReflected()) {
                long polynom = reflect(model.getPolynom(), width);
                register = i;
                for (int bit = 0; bit < 8; bit++) {
                    register = (register & 1) != 0 ? (register >>> 1) ^ polynom : register >>> 1;
                }
            } else {
                long top = 1L << (width - 1);
                register = (long) i << (width - 8);
                for (int bit = 0; bit < 8; bit++) {
                    register = (register & top) != 0 ? (register << 1) ^ model.getPolynom()
                            : register << 1;
                }
            }
            table[i] = (int) (register & mask);
        }
        return table;
    }

    /** Feeds one byte into the CRC register. */
    public static int nextCRC(int value, int crc, int[] table, int width, boolean reflected) {
        if (reflected) {
            return (crc >>> 8) ^ table[(crc ^ value) & 0xff];
        }
        return (int) (((long) crc << 8 ^ table[((crc >>> (width - 8)) ^ value) & 0xff]) & mask(width));
    }

    /** @return the lowest width bits of value in reverse order. */
    public static long reflect(long value, int width) {
        long result = 0;
        for (int i = 0; i < width; i++) {
            if ((value & (1L << i)) != 0) {
                result |= 1L << (width - 1 - i);
            }
        }
        return result;
    }

    private static long mask(int width) {
        return width >= 64 ? -1L : (1L << width) - 1;
    }
}
