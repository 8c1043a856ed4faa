package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;

import java.nio.charset.StandardCharsets;

/**
 * Readers over a raw HCI command <code>[opcode lo, opcode hi, length, parameters]</code>.
 * Offsets are relative to the parameters. Multi-byte values (addresses, LAPs, times) come
 * back most significant byte first, the reverse of their order in the packet; connection
 * handles come back as they stand in the packet.
 */
public class PacketDigest {

    /**
     * Parameters follow the two opcode bytes and the one length byte.
     */
    private static final int PARAMETERS = 3;

    /** @return <code>length</code> parameter bytes from the offset, reversed. */
    public static byte[] sliceBytes(byte[] command, int offset, int length) {
        // Packet bytes 40 1F at offset 0 with length 2 come back as {0x1F, 0x40}.
        return ByteHelper.getTurnedBytes(command, PARAMETERS + offset, length);
    }

    public static byte[] readBytes(byte[] command, int offset, int length) {
        return sliceBytes(command, offset, length);
    }

    public static byte byteAt(byte[] command, int offset) {
        return command[PARAMETERS + offset];
    }

    public static byte readByte(byte[] command, int offset) {
        return byteAt(command, offset);
    }

    public static void setByteAt(byte[] command, int offset, byte value) {
        command[PARAMETERS + offset] = value;
    }

    public static void clearAt(byte[] command, int offset) {
        setByteAt(command, offset, (byte) 0);
    }

    /** @return the connection handle that starts the parameters, as two packet bytes. */
    public static byte[] firstHalf(byte[] command) {
        byte[] handle = new byte[2];
        // Copied without reversing, so the handle keeps its little endian packet order and can be
        // echoed in replies.
        System.arraycopy(command, PARAMETERS, handle, 0, 2);
        return handle;
    }

    public static byte[] readHandle(byte[] command) {
        return firstHalf(command);
    }

    /** @return the BD_ADDR that starts the parameters. */
    public static byte[] secondHalf(byte[] command) {
        // A BD_ADDR is 6 bytes.
        return sliceBytes(command, 0, 6);
    }

    public static byte[] extractAddress(byte[] command) {
        return secondHalf(command);
    }

    /** @return the parameters after the connection handle, reversed. */
    public static byte[] trailingBytes(byte[] command) {
        // A 7 byte command has 4 parameter bytes; after the 2 handle bytes, 2 remain.
        return sliceBytes(command, 2, command.length - PARAMETERS - 2);
    }

    /** @return the 16 bit little endian parameter at the offset. */
    public static int readInt(byte[] command, int offset) {
        return ByteHelper.toUnsignedShort(sliceBytes(command, offset, 2), 0);
    }

    /** @return the text as UTF-8, cut or filled with zero bytes to <code>length</code>. */
    public static byte[] toFixedBytes(String text, int length) {
        byte[] result = new byte[length];
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // Text longer than the length is cut, possibly in the middle of a UTF-8 character; shorter
        // text leaves zero bytes after it.
        System.arraycopy(bytes, 0, result, 0, Math.min(bytes.length, length));
        return result;
    }
}
