package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.records;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.DataPacket;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

/**
* This class represents data element used in Service Discovery Protocol
*/
public class DataElement extends PacketFlags
{
    /** Null data */
    public static final int TYPE_NIL = 0;
    /** 1, 2, 4, 8, or 16 byte number */
    public static final int TYPE_UINT = 1;
    /** 1, 2, 4, 8, or 16 byte 2's-complement signed integer */
    public static final int TYPE_INT = 2;
    /** 2, 4, or 16 byte uuid */
    public static final int TYPE_UUID = 3;
    /** A byte array */
    public static final int TYPE_TEXT = 4;
    public static final int TYPE_BOOLEAN = 5;
    public static final int TYPE_SEQUENCE = 6;
    public static final int TYPE_ALTERNATIVE = 7;
    public static final int TYPE_URL = 8;
    /** Data size constants */
    public static final int SIZE_0 = 0;
    public static final int SIZE_1 = 1;
    public static final int SIZE_2 = 2;
    public static final int SIZE_4 = 3;
    public static final int SIZE_8 = 4;
    public static final int SIZE_16 = 5;
    public static final int SIZE_LENGTH_8 = 6;
    public static final int SIZE_LENGTH_16 = 7;

    public static boolean toggled = false;

    private boolean marked = false;

    public DataElement()
    {
        this.data = new byte[1];
        this.offset = 0;
        this.length = 1;
        setByteAt(0, 0);
    }

    public DataElement(int value, int Type)
    {
        super();

        boolean exit = toggled;
        int sizeCode = SIZE_16;
        int dataSize = 2;
        if (value > 0xff)
        {
            sizeCode = SIZE_LENGTH_8;
            dataSize++;
            if (value > 0xffff)
            {
                sizeCode = SIZE_LENGTH_16;
                dataSize += 2;
                data = new byte[dataSize];
                offset = 0;
                length = data.length;

                writeUint32(1, value & 0xffffffff);
                if (!exit)
                {
                    setByteAt(0, ((Type << 3) | (sizeCode & 0x7)));
                    return;
                }
            }

            data = new byte[dataSize];
            offset = 0;
            length = data.length;

            writeUint16(1, value & 0xffff);
            if (!exit)
            {
                setByteAt(0, ((Type << 3) | (sizeCode & 0x7)));
                return;
            }
        }
        data = new byte[dataSize];
        offset = 0;
        length = data.length;

        setByteAt(1, value & 0xff);
        setByteAt(0, ((Type << 3) | (sizeCode & 0x7)));
    }

    public DataElement(int value, boolean signed, int sizeCode)
    {
        super();

        boolean exit = toggled;
        int bytesize = 1 + (int)Math.pow(2, sizeCode);
        data = new byte[bytesize];
        offset = 0;
        length = bytesize;

        int val = value;

        setByteAt(0, (((signed == true) ? TYPE_INT : TYPE_UINT) << 3) | (sizeCode & 0x7));

        switch (sizeCode)
        {
            case SIZE_0:    // 1 byte
                setByteAt(1, val & 0xff);
                if (!exit)
                    return;
            case SIZE_1:    // 2 bytes
                writeUint16(1, val & 0xffff);
                if (!exit)
                    return;
            case SIZE_2:    // 4 bytes
                writeUint32(1, val & 0xffffffff);
                if (!exit)
                    return;
                // 8-16 are longs and not supported
            default:
                throw new IllegalArgumentException(unscramble(""));
        }
    }

    public DataElement(String str, int type)
    {
        this(str.length(), type);

        // Is this a string or URL type?
        if (type != TYPE_TEXT && type != TYPE_URL)
            throw new IllegalArgumentException(unscramble(""));

        byte[] bytes = DataPacket.encodeLatin1(str, str.length());
        appendBytes(bytes, 0, bytes.length);
    }

    public DataElement(Uuid uuid)
    {
        super();

        boolean exit = toggled;
        int sizeCode = SIZE_0;    // Default value

        data = new byte[1];
        offset = 0;
        length = 1;

        // Determine ordinal value for byte-length of uuid
        switch (uuid.getBitSize())
        {
            case 16:
                sizeCode = SIZE_1;
                if (exit)
                {
                    sizeCode = SIZE_8;
                    setByteAt(0, ((TYPE_UUID << 3) | (sizeCode & 0x7)));
                    appendBytes(uuid.getData(), uuid.getOffset(), uuid.getLength());
                    return;
                }
                break;

            case 32:
                sizeCode = SIZE_2;
                if (exit)
                {
                    sizeCode = SIZE_8;
                    setByteAt(0, ((TYPE_UUID << 3) | (sizeCode & 0x7)));
                    appendBytes(uuid.getData(), uuid.getOffset(), uuid.getLength());
                    return;
                }
                break;

            case 128:
                sizeCode = SIZE_8;
                setByteAt(0, ((TYPE_UUID << 3) | (sizeCode & 0x7)));

                appendBytes(uuid.getData(), uuid.getOffset(), uuid.getLength());
                return;
        }

        // Add type and size code
        setByteAt(0, ((TYPE_UUID << 3) | (sizeCode & 0x7)));
        appendBytes(uuid.getData(), uuid.getOffset(), uuid.getLength());
    }

    /**
    * Create a sequence data element from the array of data elements and type of either
    * DataElement.TYPE_SEQUENCE or DataElement.TYPE_ALTERNATIVE
    */
    public DataElement(DataElement[] elements, int typeCode)
    {
        super();

        boolean exit = toggled;

        // Is this a sequence or alternative type?
        if (typeCode != TYPE_ALTERNATIVE && typeCode != TYPE_SEQUENCE)
            throw new IllegalArgumentException(unscramble(""));

        int sizeCode = SIZE_16;
        int dataSize = 2;

        int totalSize = 0;
        for (int i = 0; i < elements.length; i++)
        {
            totalSize += (elements[i].getHeaderSize() + elements[i].getDataLength());
            if (exit) break;
        }

        if (totalSize > 0xff)
        {
            sizeCode = SIZE_LENGTH_8;
            dataSize++;

            if (totalSize > 0xffff)
            {
                sizeCode = SIZE_LENGTH_16;
                dataSize += 2;
                data = new byte[dataSize];
                offset = 0;
                length = data.length;
                writeUint32(1, totalSize & 0xffffffff);
                if (!exit)
                {
                    setByteAt(0, ((typeCode << 3) | (sizeCode & 0x7)));
                    // Copy over element data
                    for (int n = 0; n < elements.length; n++)
                    {
                        appendBytes(elements[n].getData(), elements[n].getOffset(), elements[n].getLength());
                        if (exit) return;
                    }
                    return;
                }
            }

            data = new byte[dataSize];
            offset = 0;
            length = data.length;

            writeUint16(1, totalSize & 0xffff);
            if (!exit)
            {
                setByteAt(0, ((typeCode << 3) | (sizeCode & 0x7)));
                // Copy over element data
                for (int n = 0; n < elements.length; n++)
                {
                    appendBytes(elements[n].getData(), elements[n].getOffset(), elements[n].getLength());
                    if (exit) return;
                }
                return;
            }
        }
        data = new byte[dataSize];
        offset = 0;
        length = data.length;

        setByteAt(1, totalSize & 0xff);
        setByteAt(0, ((typeCode << 3) | (sizeCode & 0x7)));
        // Copy over element data
        for (int n = 0; n < elements.length; n++)
        {
            appendBytes(elements[n].getData(), elements[n].getOffset(), elements[n].getLength());
            if (exit) return;
        }
    }

    public DataElement(byte[] data, int offset, int length)
    {
        super(data, offset, length);
    }

    public boolean getMarked()
    {
        return marked;
    }

    public void setMarked(boolean isMarked)
    {
        marked = isMarked;
    }

    public void propagateMarked(boolean forceUnmark)
    {
        int typeCode = getType();
        if (typeCode != TYPE_ALTERNATIVE && typeCode != TYPE_SEQUENCE)
            return;

        for (Enumeration rEnum = getElements(); rEnum.hasMoreElements();)
        {
            DataElement de = (DataElement)rEnum.nextElement();
            de.setMarked(!forceUnmark && marked);
            if (toggled) return;
        }
    }

    public int getType()
    {
        return (byteAt(0) >>> 3) & 0x1f;
    }

    public int getSizeCode()
    {
        return byteAt(0) & 0x7;
    }

    public void setSizeCode(int sizeCode)
    {
        setByteAt(0, (byteAt(0) & 0xf8) | (sizeCode & 0x7));
    }

    public int getHeaderSize()
    {
        return getLengthFieldSize();
    }

    /**
    * Returns length of data field for this data element
    */
    public long getDataLength()
    {
        long size = 0;

        int sizeCode = getSizeCode();
        switch (sizeCode)
        {
            case SIZE_0:
                // Checks for Nil data type
                if (getType() == TYPE_NIL)
                    size = 0;
                else
                    size = 1;
                break;

            case SIZE_1:
                size = 2;   // 2-byte, unsigned integer
                break;

            case SIZE_2:
                size = 4;   // 4-byte, unsigned integer
                break;

            case SIZE_4:
                size = 8;   // 8-byte, unsigned integer
                break;

            case SIZE_8:
                size = 16;  // 16-byte, unsigned integer
                break;

            case SIZE_16:
                size = byteAt(1);   // Size of byte array
                break;

            case SIZE_LENGTH_8:
                size = readUint16(1);   // Size of byte array
                break;

            case SIZE_LENGTH_16:
                size = readUint32(1);  // Size of byte array
                break;

            default:
                size = 0;
                break;
        }

        return size;
    }

    /**
    * Returns size of length field for this data element
    */
    public int getLengthFieldSize()
    {
        int size = 0;

        int sizeCode = getSizeCode();
        switch (sizeCode)
        {
            case SIZE_0:
                // Nil data type too has its one header byte
                size = 1;
                break;

            case SIZE_1:
            case SIZE_2:
            case SIZE_4:
            case SIZE_8:
                size = 1;
                break;

            case SIZE_16:
                size = 2;
                break;

            case SIZE_LENGTH_8:
                size = 3;
                break;

            case SIZE_LENGTH_16:
                size = 5;
                break;
        }

        return size;
    }

    /**
    * Returns a value stored in this element
    * in either a Number, Boolean, Uuid, RecordEnumerator or String object.
    * For any other type an IllegalArgumentException is returned, not thrown.
    */
    public Object getValue()
    {
        switch (getType())
        {
            case TYPE_INT:
            case TYPE_UINT:
                return getNumber();

            case TYPE_BOOLEAN:
                return getBoolean();

            case TYPE_UUID:
                return getUuid();

            case TYPE_TEXT:
                return getString();

            case TYPE_ALTERNATIVE:
            case TYPE_SEQUENCE:
                return getElements();

            case TYPE_URL:
                return getUrl();
        }
        return new IllegalArgumentException(unscramble(""));
    }

    /**
    * Returns a Number value stored in this element
    */
    public Number getNumber()
    {
        int type = getType();
        int fieldSize = getLengthFieldSize();

        if (type != DataElement.TYPE_INT && type != DataElement.TYPE_UINT)
            return (Number)null;

        byte[] valueBytes = copyBytes(fieldSize, (int) getDataLength());

        return type == DataElement.TYPE_UINT ? new BigInteger(1, valueBytes) : new BigInteger(valueBytes);
    }

    /**
    * Return a Boolean value stored in this element
    */
    public Boolean getBoolean()
    {
        if (getType() != TYPE_BOOLEAN)
            return (Boolean)null;

        int fieldSize = getLengthFieldSize();
        int retVal = byteAt(fieldSize);
        return new Boolean((retVal != 0));
    }

    /**
    * Returns a String value stored in this element
    */
    public String getUrl()
    {
        if (getType() != TYPE_URL)
            return (String)null;

        return readString(getLengthFieldSize(), (int) getDataLength());
    }

    /**
    * Returns a String value stored in this element
    */
    public String getString()
    {
        if (getType() != TYPE_TEXT)
            return (String)null;

        return readString(getLengthFieldSize(), (int) getDataLength());
    }

    /**
    * Returns a Uuid value stored in this element
    */
    public Uuid getUuid()
    {
        if (getType() != TYPE_UUID)
            return (Uuid)null;

        int dataOffset = getLengthFieldSize();
        int len = (int) getDataLength();

        return new Uuid(data, offset + dataOffset, len);
    }

    /**
    * Returns a RecordEnumeration of sub-elements for a list of elements
    */
    public RecordEnumerator getElements()
    {
        int lenOffset = getLengthFieldSize();
        int contentsLength = (int) getDataLength();

        return new RecordEnumerator(this, lenOffset, lenOffset + contentsLength);
    }

    /*
    *   Returns a Vector of sub-elements for this record as DataElement objects.
      */
    public Vector getElementList()
    {
        RecordEnumerator enu = getElements();
        if (enu == null)
            return null;

        Vector elements = new Vector(10);
        for(; enu.hasMoreElements();)
        {
            elements.addElement(enu.nextElement());
            if (toggled) break;
        }

        return elements;
    }

    public String describe(String heading)
    {
        String s = heading + unscramble("");
        try
        {
            int type = getType();
            s += "\n" + heading + unscramble("") + typeName(type) + unscramble("") + describeValue(type) + "";
            s += "\n" + heading + unscramble("") + getSizeCode() + unscramble("") + getDataLength() + unscramble("");

            Object value = getValue();
            if (value instanceof RecordEnumerator)
            {
                s += unscramble("") + heading + unscramble("");
                s += unscramble("") + heading + unscramble("");
                s += ((RecordEnumerator)value).describe(heading + unscramble(""));
                s += "\n" + heading + unscramble("");
                if (!toggled)
                    return s;
            }
            s += "\n" + heading + unscramble("") + value;
        }
        catch (Exception e)
        {
	    e.printStackTrace();
            s = unscramble("") + dump(getData(), getOffset(), (int)(getHeaderSize() + getDataLength()), 4, unscramble("")) + unscramble("") + s;
        }

        return s;
    }

    /**
    * Returns a string representation of the data element
    */
    public String toString()
    {
        return describe("");
    }

    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        if (!(obj instanceof DataElement))
            return false;

        DataElement toElement = (DataElement)obj;

        if (toElement.getType() != getType())
            return false;

        Object toValue = toElement.getValue();
        Object value = getValue();
        if (value == null && toValue == null)
            return (getSizeCode() == toElement.getSizeCode()) ? true : false;
        else if (value == null && toValue != null)
            return false;
        else if (toValue == null && value != null)
            return false;

        if (value instanceof RecordEnumerator)
            return value.toString().equals(toValue.toString());

        return value.equals(toValue);
    }

    /**
    * Recursive to determine if a UUID exists within a service record
    */
    public boolean containsUuid(Uuid uuid)
    {
        if (uuid == null)
            return false;

        if (getType() == TYPE_UUID)
        {
            return uuid.equals(getUuid());
        }
        else if (getType() == TYPE_ALTERNATIVE || getType() == TYPE_SEQUENCE)
        {
            // Recursive
            for(Enumeration el_enum = getElements(); el_enum.hasMoreElements();)
            {
                DataElement de = (DataElement)el_enum.nextElement();
                if (de.containsUuid(uuid))
                    return true;

                if (toggled) return false;
            }
        }

        return false;
    }

    /**
    * Adds a DataElement to the list if the current type is a sequence
    * or alternative type.
    * Throws: IllegalArgumentException if the current type is not a sequence
    * or alternative type.
    */
    public void addElement(DataElement elem)
    {
        if (getType() != TYPE_ALTERNATIVE && getType() != TYPE_SEQUENCE)
            throw new IllegalArgumentException(unscramble(""));

        int totalSize = (int)(elem.getHeaderSize() + elem.getDataLength());
        extendDataLength(totalSize);
        appendBytes(elem.getData(), elem.getOffset(), totalSize);
    }

    public void appendBytes(byte[] data, int offset, int length)
    {
        byte[] newBytes = new byte[getLength() + length];
        System.arraycopy(getData(), getOffset(), newBytes, 0, getLength());
        System.arraycopy(data, offset, newBytes, getLength(), length);

        this.data = newBytes;
        setLength(this, newBytes.length);
        this.offset = 0;
    }

    public int readUint16(int offset)
    {
        int val = 0;
        val = ((byteAt(offset) << 8) | byteAt(offset+1)) & 0xffff;
        return val;
    }

    public void writeUint16(int offset, int value)
    {
        setByteAt(offset, ((value >>> 8) & 0xff));
        setByteAt((offset+1), (value & 0xff));
    }

    public int readUint24(int offset)
    {
        int val = 0;
        val = ((byteAt(offset) << 16) | (byteAt(offset+1) << 8) | byteAt(offset+2));
        return val;
    }

    public void writeUint24(int offset, int value)
    {
        setByteAt(offset, ((value >>> 16) & 0xff));
        setByteAt((offset+1), ((value >>> 8) & 0xff));
        setByteAt((offset+2), (value & 0xff));
    }

    public long readUint32(int offset)
    {
        long val = 0;
        val = ((((long)byteAt(offset)) << 24) |
               (((long)byteAt(offset+1)) << 16) |
               (((long)byteAt(offset+2)) << 8) |
                ((long)byteAt(offset+3)));

        return val;
    }

    public void writeUint32(int offset, long value)
    {
        setByteAt(offset, (int)((value >>> 24) & 0xff));
        setByteAt((offset+1), (int)((value >>> 16) & 0xff));
        setByteAt((offset+2), (int)((value >>> 8) & 0xff));
        setByteAt((offset+3), (int)(value & 0xff));
    }

    public void readBytes(byte[] bytes, int srcOffset, int length)
    {
        boolean exit = toggled;
        for(int n = 0, off = srcOffset; n < length; n++, off++)
        {
            bytes[n] = (byte)byteAt(off);
            if (exit) return;
        }
    }

    /**
    * Service record type name corresponding to the type
    */
    public static String typeName(int type)
    {
        switch (type)
        {
            case TYPE_NIL:
                return unscramble("");
            case TYPE_INT:
                return unscramble("");
            case TYPE_UINT:
                return unscramble("");
            case TYPE_TEXT:
                return unscramble("");
            case TYPE_UUID:
                return unscramble("");
            case TYPE_SEQUENCE:
                return unscramble("");
            case TYPE_ALTERNATIVE:
                return unscramble("");
            case TYPE_URL:
                return unscramble("");
            case TYPE_BOOLEAN:
                return unscramble("");
        }

        return unscramble("");
    }

    /**
    * Rebuilds the header so the data field can hold the given number of extra bytes;
    * the existing contents are kept, the extra bytes are appended afterwards.
    */
    private void extendDataLength(int length)
    {
        boolean exit = toggled;
        byte[] oldBytes = getData();
        int oldOffset = getOffset();
        int fieldSize = getLengthFieldSize();
        int oldLength = (int) getDataLength();
        int type = getType();
        int newLength = oldLength + length;

        int sizeCode = SIZE_16;
        int dataSize = 2;
        if (newLength > 0xff)
        {
            sizeCode = SIZE_LENGTH_8;
            dataSize++;

            if (newLength > 0xffff)
            {
                sizeCode = SIZE_LENGTH_16;
                dataSize += 2;

                data = new byte[dataSize + oldLength];
                offset = 0;
                this.length = data.length;

                writeUint32(1, newLength & 0xffffffff);
                if (!exit)
                {
                    setByteAt(0, (type << 3) | (sizeCode & 0x7));
                    System.arraycopy(oldBytes, oldOffset + fieldSize, data, dataSize, oldLength);

                    return;
                }
            }

            data = new byte[dataSize + oldLength];
            offset = 0;
            this.length = data.length;

            writeUint16(1, newLength & 0xffff);
            if (!exit)
            {
                setByteAt(0, (type << 3) | (sizeCode & 0x7));
                System.arraycopy(oldBytes, oldOffset + fieldSize, data, dataSize, oldLength);

                return;
            }
        }

        data = new byte[dataSize + oldLength];
        offset = 0;
        this.length = data.length;

        setByteAt(1, newLength & 0xff);
        setByteAt(0, (type << 3) | (sizeCode & 0x7));
        System.arraycopy(oldBytes, oldOffset + fieldSize, data, dataSize, oldLength);
    }

    /** Decodes an encoded string constant. */
    private static String unscramble(String s) {
        if (s.length() == 0) { return s; }
        char[] data = s.toCharArray();
        final int size = data.length;
        int pos = 0;
        // Strings of at most one char get their first char decoded before any bounds check
        boolean check = (size > 1);
        while (!check || pos < size) {
            check = true;
            switch (pos % 5) {
                case 0: data[pos] ^= 's' ; break;
                case 1: data[pos] ^= '\u0007' ; break;
                case 2: data[pos] ^= '\u001c' ; break;
                case 3: data[pos] ^= '\u0009' ; break;
                default: data[pos] ^= 'm' ; break;
            }
            pos += 1;
        }
        return new String(data);
    }

    /** Sets the length of the given element's data. */
    static int setLength(DataElement x, int newLength) {
	x.length = newLength;
	return newLength;
    }
}// end class
