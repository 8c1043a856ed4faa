package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.frames;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;
import java.io.ByteArrayOutputStream;

/**
 * RFCOMM multiplexer control command: a variable-length encoded type header,
 * a variable-length encoded payload size and the payload bytes.
 */
public class MultiplexerCommand
{
    /*
     * Command types named by describeType.
     */
    public static final int PN = 0x20;

    /**
     * Values are the 6-bit type as parse stores it, after the two low header bits are shifted off.
     * toByteArray shifts them back left by two.
     */
    public static final int PSC = 0x10;

    public static final int CLD = 0x30;

    public static final int TEST = 0x8;

    public static final int FCON = 0x28;

    public static final int FCOFF = 0x18;

    public static final int MSC = 0x38;

    public static final int NSC = 0x4;

    public static final int RPN = 0x24;

    public static final int RLS = 0x14;

    public static final int SNC = 0x34;

    /**
     * Flag indicating whether packet is continued
     */
    private boolean continued;

    /**
     * Command type
     */
    private int type;

    /**
     * Payload bytes
     */
    private byte[] payload;
    /**
     * Static, so setting it changes header encoding and decoding for every instance at once.
     */
    public static boolean trace = false;

    /**
     * Returns whether packet is continued.
     *
     * @return <code>true</code> if continued, <code>false</code> if not
     */
    public boolean isContinued()
    {
        return continued;
    }

    /**
     * Sets value of continued flag
     *
     * @param continued <code>true</code> if continued, <code>false</code> if not
     */
    public void setContinued(boolean continued)
    {
        this.continued = continued;
    }

    /**
     * Returns the command type
     */
    public int getType()
    {
        return type;
    }

    /**
     * Sets the command type
     */
    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * Returns length in octets of payload.
     *
     * @return length of payload in octets
     */
    public synchronized int getPayloadLength()
    {
        // A null payload counts as length 0.
        return this.payload != null ? this.payload.length : 0;
    }

    /**
     * Returns payload in this packet.
     *
     * @return copy of packet payload
     */
    public byte[] getPayload()
    {
        if (payload == null)
        {
            // Callers never get null. They get a copy, so changing it leaves this packet alone.
            return new byte[0];
        }
        final byte[] newArray = new byte[payload.length];
        System.arraycopy(payload, 0, newArray, 0, newArray.length);
        return newArray;
    }

    /**
     * Sets payload.
     *
     * @param payload payload
     */
    public synchronized void setPayload(byte[] payload)
    {
        // The caller's array is kept as is, so later changes to it show in this packet. Null is
        // read as an empty payload.
        this.payload = payload;
    }

    /**
     * Parses this packet from the payload of the given frame.
     *
     * @param frame frame to read.
     */
    public void readFrom(final Frame frame)
    {
        final byte[] frameBits = frame.getPayload();
        if (frameBits == null)
        {
            // A frame without payload leaves every field unchanged.
            return;
        }
        parse(frameBits, 0, frameBits.length);
    }

    /**
     * Decodes frame from byte array.
     */
    public void parse(byte[] frame, int offset, int length)
    {
        // The reader spans the whole array, so the cursor holds absolute indices into frame,
        // starting at offset.
        PacketFlags reader = new PacketFlags(frame, 0, frame.length);
        int cursor = offset;
        // Read in header
        int byte1 = reader.getByte(cursor++);
        // Bit 1 of the first byte is the continued flag. Bit 0 set marks the last header byte.
        this.continued = (byte1 & 2) > 0;
        int result1 = byte1;
        final boolean traceOn = trace;
        // Each extension byte's bits 1-7 land above the first byte. Shifting by i - 1 = 7 puts
        // them at bits 8-14, which the shift right by 2 moves to type bits 6-12, as toByteArray
        // writes them.
        for (int i = 8; (byte1 & 1) == 0;)
        {
            byte1 = reader.getByte(cursor++);
            int tmp = (byte1 & 0xFE) << i - 1;
            result1 |= tmp;
            i += 7;
            if (traceOn)
            {
                break;
            }
        }
        // Example: 0x83 gives type 0x20 (PN) with continued set.
        this.type = (result1 >> 2);
        int byte2 = reader.getByte(cursor++);
        int result2 = byte2;
        for (int i = 8; (byte2 & 1) == 0;)
        {
            byte2 = reader.getByte(cursor++);
            int tmp = (byte2 & 0xFE) << i - 1;
            result2 |= tmp;
            i += 7;
            if (traceOn)
            {
                break;
            }
        }
        // Example: bytes 0x90 0x03 give 0x90 | (0x02 << 7) = 400, and 400 >> 1 = 200 payload
        // bytes.
        final int payloadLength = result2 >> 1;
        this.payload = new byte[payloadLength];
        System.arraycopy(frame, cursor, this.payload, 0, this.payload.length);
    }

    /**
     * Writes this packet to a byte array.
     *
     * @return this packet in serialized form
     */
    public byte[] toByteArray()
    {
        try
        {
            final ByteArrayOutputStream stream = new ByteArrayOutputStream(getPayloadLength() + 6);

            int type = getType();
            // Example: PN, continued: (0x20 << 2) | 2 = 0x82. Nothing is left above bit 5, so 0x83
            // is written.
            int header = ((type & 0x3F) << 2) | (isContinued() ? 2 : 0);

            type >>= 6;
            stream.write((header | (type > 0 ? 0 : 1)) & 0xFF);
            while (type > 0)
            {
                header = ((type & 0x7F) << 1);

                type >>= 7;
                header |= type > 0 ? 0 : 1;

                stream.write(header);
                if (trace)
                {
                    break;
                }
            }
            int count = getPayloadLength();
            // do-while, so an empty payload still gets one length byte, 0x01.
            do
            {
                header = ((count & 0x7F) << 1);

                count >>= 7;
                header |= count > 0 ? 0 : 1;

                stream.write(header);
            }
            while (count > 0);
            if (getPayloadLength() != 0)
            {
                // write(byte[]) declares IOException, which is why the body sits in a try.
                stream.write(payload);
            }
            return stream.toByteArray();
        }
        catch (Exception ex)
        {
            // Any exception gives null, never a partial array.
            return null;
        }
    }

    /**
     * Returns string representation of this object
     *
     * @return string containing relevant data
     */
    public String toString()
    {
        String buff = decodeText("");
        buff += decodeText("");
        buff += describeType(getType());
        return buff;
    }

    /**
     * Returns a representation of the given type as a String.
     *
     * @return String representation
     */
    public String describeType(int code)
    {
        switch (code)
        {
            case NSC:
            {
                return new StringBuffer().append(decodeText("")).append(PacketFlags.toHex(code)).append("").toString();

            }
            case TEST:
            {
                return new StringBuffer().append(decodeText("")).append(PacketFlags.toHex(code)).append("").toString();
            }
            case PSC:
            {
                return new StringBuffer().append(decodeText("")).append(PacketFlags.toHex(code)).append("").toString();
            }
            case RLS:
            {
                return new StringBuffer().append(decodeText("")).append(PacketFlags.toHex(code)).append("").toString();
            }
            case FCOFF:
            {
                return new StringBuffer().append(decodeText("")).append(PacketFlags.toHex(code)).append("").toString();
            }
            case PN:
            {
                return new StringBuffer().append(decodeText("")).append(PacketFlags.toHex(code)).append("").toString();
            }
            case RPN:
            {
                return new StringBuffer().append(decodeText("")).append(PacketFlags.toHex(code)).append("").toString();
            }
            case FCON:
            {
                return new StringBuffer().append(decodeText("")).append(PacketFlags.toHex(code)).append("").toString();
            }
            case CLD:
            {
                return new StringBuffer().append(decodeText("")).append(PacketFlags.toHex(code)).append("").toString();
            }
            case SNC:
            {
                return new StringBuffer().append(decodeText("")).append(PacketFlags.toHex(code)).append("").toString();
            }
            case MSC:
            {
                return new StringBuffer().append(decodeText("")).append(PacketFlags.toHex(code)).append("").toString();

            }
            default:
            {
                return new StringBuffer().append(decodeText("")).append(PacketFlags.toHex(code)).append("").toString();
            }
        }
    }

    private static String decodeText(final String aString)
    {
        // Without this the do-while would read chars[0] of an empty array and throw.
        if (aString.length() == 0) { return aString; }
        final char[] chars = aString.toCharArray();
        final int len = chars.length;
        int j = 0;

        // XOR each character with a key that repeats every five positions
        do
        {
            int key;
            switch (j % 5)
            {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[j] = (char) (chars[j] ^ key);
            j++;
        }
        while (j < len);

        return new String(chars);
    }

}
