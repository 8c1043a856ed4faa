/* Stand-in for the host framework: byte helpers shared by the environments. */
package com.nokia.phone.tool.ncf.base.util;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class NCFEnvUtils {
    /** @return the bytes 0..position of the buffer. */
    public static byte[] getAsByteArray(ByteBuffer buffer) {
        byte[] result = new byte[buffer.position()];
        buffer.duplicate().rewind().get(result);
        return result;
    }

    public static boolean isSameContent(byte[] first, byte[] second) {
        return Arrays.equals(first, second);
    }
}
