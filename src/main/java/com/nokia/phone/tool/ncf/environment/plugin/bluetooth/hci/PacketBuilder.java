package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;

import java.nio.ByteBuffer;

/**
 * This class can be used to create HCI packet to send them over HCI protocol.
 * For writing the data into this packet use suitable methods depending of
 * which datatype you are sending. Methods are similar to Datainputstreams
 * write functions, so it should be quite easy to use them over these
 * similar instances.
 * For generating the packets just write the whole data in packet and
 * use toBytes() method to interpret it to byte[]. This byte[] can be
 * sent directly to Middleware and it has valid formatting.
 */
public class PacketBuilder {
    private ByteBuffer buffer;
    
    private byte type;

    public static boolean debug = false;
    
    /**
     * Constructor.
     */
    public PacketBuilder() {
        initialize();
    }
    
    public void initialize() {
        buffer = ByteBuffer.allocate(255);
        
    }
    
    /**
     * Writes the given single byte in packet
     */
    public void writeByte(byte value) {
        this.write(new byte[] { value });
    }
    
    /**
     * Writes reverse of given byte[] to buffer
     */
    public void writeReversed(byte[] data) {
        this.write(ByteHelper.getTurnedBytes(data));
    }
    
    /**
     * Writes data into packet as it is
     */
    public void write(byte[] data) {
        buffer.put(data);
    }
    
    public void setType(byte t) {
        this.type = t;
    }
    
    /**
     * Gets the packet as byte[] and returns it which can be then sent via
     * Middleware
     */
    public byte[] toBytes() {
        byte[] data = ByteHelper.getAsByteArray(this.buffer);
        
        // Total length of packet is data length + type(1byte) and length(1byte)
        byte[] packet = new byte[2 + data.length];
        packet[0] = type; // Type
        packet[1] = (byte)data.length; // Data length
        System.arraycopy(data, 0, packet, 2, data.length);
        return packet;
    }
    
    private static void log(String message) {
        System.out.println(decodeString("") + message);
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String code) {
        if (code.length() == 0) { return code; }
        char[] buffer = code.toCharArray();
        int len = buffer.length;
        int index = 0;

        do {
            buffer[index] = (char)
                    (buffer[index] ^ (index % 5 == 0 ? 61 : (index % 5 == 1 ? 85 : (index % 5 == 2 ? 4 : (index % 5 == 3 ? 51 : 68)))));

            // Increase counter by one
            ++index;

        } while (index < len);
        return new String(buffer);
    }
}
