package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.records;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.HCIPacket;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.HciEventPacket;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;

/**
 * Packet with a 5-byte header: a code byte, a 16-bit word and a 16-bit
 * payload length.
 */
public class CommandPacket extends HCIPacket
{
    /**
     * Command code
     */
    public static final int TYPE_1 = 1;

    /**
     * Command code
     */
    public static final int TYPE_2 = 2;

    /**
     * Command code
     */
    public static final int TYPE_3 = 3;

    /**
     * Command code
     */
    public static final int TYPE_4 = 4;

    /**
     * Command code
     */
    public static final int TYPE_5 = 5;

    /**
     * Command code
     */
    public static final int TYPE_6 = 6;

    /**
     * Command code
     */
    public static final int TYPE_7 = 7;

    /**
     * Creates a packet holding only an empty 5-byte header.
     */
    public CommandPacket()
    {
        this.data = new byte[5];
        this.offset = 0;
        this.length = 5;
    }

    /**
     * Creates a packet from the payload of the given event packet.
     *
     * @param event the event packet to read from
     */
    public CommandPacket(HciEventPacket event)
    {
        this.setFrom(event);
    }

    /**
     * Get a copy of this CommandPacket
     *
     * @return the copy
     */
    public CommandPacket copy()
    {
        int l = getHeaderLength() + getPayloadLength();
        byte[] bytez = new byte[l];
        System.arraycopy(getData(), getOffset(), bytez, 0, bytez.length);
        CommandPacket result = new CommandPacket();
        result.data = bytez;
        result.offset = 0;
        result.length = bytez.length;
        return result;
    }

    // ////////////////////////////////////////////////////////////////
    //
    //   Methods to get/set packet header fields.
    //
    // ////////////////////////////////////////////////////////////////
    /**
     * Get Command code (byte 1/bits 1-8)
     *
     * @return the field value
     */
    public int getCode()
    {
        return getByte(0);
    }

    /**
     * Set Command code (byte 1/bits 1-8)
     *
     * @param code the new field value
     */
    public void setCode(int code)
    {
        setByte(0, code);
    }

    /**
     * Get the 16-bit word at bytes 2-3
     *
     * @return the field value
     */
    public int getWord1()
    {
        return getWord(1);
    }

    /**
     * Set the 16-bit word at bytes 2-3
     *
     * @param value the new field value
     */
    public void setWord1(int value)
    {
        setWord(1, value);
    }

    /**
     * Get LENGTH (bytes 4-5/bits 25-40)
     *
     * @return the field value
     *
     * @see #setLength
     */
    public int getLength()
    {
        return getWord(3);
    }

    /**
     * Set LENGTH (bytes 4-5/bits 25-40)
     *
     * @param length the new field value
     * @see #getLength
     */
    public void setLength(int length)
    {
        setWord(3, length & 0xFFFF);
    }

    /**
     * Return length of header for this packet.
     */
    public int getHeaderLength()
    {
        return 5;
    }

    // ////////////////////////////////////////////////////////////////
    //
    //   Other methods.
    //
    // ////////////////////////////////////////////////////////////////
    public int getPayloadLength()
    {
        return getLength();
    }

    public void setFrom(HciEventPacket event)
    {
        this.setData(event.getData(), 0, event.getPayloadLength());
    }

    public int getWord(int offset)
    {
        return (getByte(offset) << 8 | getByte(offset + 1)) & 0xFFFF;
    }

    public void setWord(int offset, int value)
    {
        setByte(offset, (value >>> 8) & 0xFF);
        setByte(offset + 1, value & 0xFF);
    }

    public int get24(int offset)
    {
        return getByte(offset) << 16 | getByte(offset + 1) << 8 | getByte(offset + 2);
    }

    public void set24(int offset, int value)
    {
        setByte(offset, (value >>> 16) & 0xFF);
        setByte(offset + 1, (value >>> 8) & 0xFF);
        setByte(offset + 2, value & 0xFF);
    }

    public long getInt32(int offset)
    {
        return (long) getByte(offset) << 24 | (long) getByte(offset + 1) << 16 | (long) getByte(offset + 2) << 8 | (long) getByte(offset + 3);
    }

    public void setInt32(int offset, long value)
    {
        setByte(offset, (int) ((value >>> 24) & 0xFF));
        setByte(offset + 1, (int) ((value >>> 16) & 0xFF));
        setByte(offset + 2, (int) ((value >>> 8) & 0xFF));
        setByte(offset + 3, (int) (value & 0xFF));
    }

    public void copyTo(byte[] array, int i, int count)
    {
        for (int j = 0, start = i, end = i + count; start < end; ++start)
        {
            array[j++] = (byte) getByte(start);
            if (DataElement.toggled)
            {
                break;
            }
        }
    }

    /**
     * Update the packet length field in the header to the packet length
     * minus the 5-byte header.
     */
    public void updateLength()
    {
        setLength(getBufferLength() - 5);
    }

    // return a representation of the given code as a String.
    public static String describeKind(int code)
    {
        switch (code)
        {
            case 1:
            {
                return new StringBuffer().append(decodeText("")).append(toHex(code)).append("").toString();
            }
            case 2:
            {
                return new StringBuffer().append(decodeText("")).append(toHex(code)).append("").toString();
            }
            case 3:
            {
                return new StringBuffer().append(decodeText("")).append(toHex(code)).append("").toString();
            }
            case 4:
            {
                return new StringBuffer().append(decodeText("")).append(toHex(code)).append("").toString();
            }
            case 5:
            {
                return new StringBuffer().append(decodeText("")).append(toHex(code)).append("").toString();
            }
            case 6:
            {
                return new StringBuffer().append(decodeText("")).append(toHex(code)).append("").toString();
            }
            case 7:
            {
                return new StringBuffer().append(decodeText("")).append(toHex(code)).append("").toString();
            }
            default:
            {
                return new StringBuffer().append(decodeText("")).append(toHex(code)).append("").toString();
            }
        }
    }

    // string description of this object
    public String toString()
    {
        boolean toggled = DataElement.toggled;
        String result = decodeText("");

        result += decodeText("");
        result += describeKind(getCode());

        int v = getWord1();
        result += decodeText("");
        result += v;
        result += decodeText("");
        result += toHex((v >> 8) & 0xFF);
        result += " ";
        result += toHex(v & 0xFF);
        result += "";

        v = getLength();
        result += decodeText("");
        result += v;
        result += decodeText("");
        result += toHex((v >> 8) & 0xFF);
        result += " ";
        result += toHex(v & 0xFF);
        result += "";

        result += decodeText("");
        result += PacketFlags.formatBytes(getData(), getOffset() + getHeaderLength(), getPayloadLength(), 4, decodeText(""));
        result += decodeText("");

        if (toggled)
        {
            PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
        }
        return result;
    }

    private static String decodeText(final String aString)
    {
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
                    key = 66;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[j] = (char) (chars[j] ^ key);
            j++;
        }
        while (j < len);

        return new String(chars);
    }
}
