package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.records;

/**
 * Represents a record pair.
 */
public class RecordPair {

    public static final int VALUE_0 = 0x0000;
    public static final int VALUE_1 = 0x0001;
    public static final int VALUE_2 = 0x0002;
    public static final int VALUE_3 = 0x0003;
    public static final int VALUE_4 = 0x0004;
    public static final int VALUE_5 = 0x0005;
    public static final int VALUE_6 = 0x0006;
    public static final int VALUE_7 = 0x0007;
    public static final int VALUE_8 = 0x0008;
    public static final int VALUE_9 = 0x0009;
    public static final int VALUE_10 = 0x000a;
    public static final int VALUE_11 = 0x000b;
    public static final int VALUE_12 = 0x000c;
    public static final int VALUE_256 = 0x0100;
    public static final int VALUE_257 = 0x0101;

    public static final int VALUE_257_ALT = VALUE_257;

    private DataElement key;
    private DataElement value;

    /**
     * Constructor.
     * @param k the key
     * @param v the value
     */
    public RecordPair(final DataElement k, final DataElement v) {
        key = k;
        value = v;
    }

    /**
     * Constructor.
     * @param k the key value as number
     * @param v the value
     */
    public RecordPair(final int k, final DataElement v) {
        key = new DataElement(k & 0xffff, false, 1);

        value = v;
    }

    public int getTag() {
        DataElement key = getKey();
        if (key == null) {
            return -1;
        }
        return key.getNumber().intValue();
    }
    
    /**
     * Get the value of key.
     *
     * @return value of key.
     */
    public DataElement getKey() {
        return key;
    }

    /**
     * Get the value of value.
     *
     * @return value of value.
     */
    public DataElement getValue() {
        return value;
    }

    /**
     * Set the value of key.
     *
     * @param v  Value to assign to key.
     */
    public void setKey(final DataElement  v) {
        this.key = v;
    }

    /**
     * Set the value of value.
     *
     * @param v  Value to assign to value.
     */
    public void setValue(final DataElement  v) {
        this.value = v;
    }

    /**
     * Override of toString.
     * Prints out a list of key/value pairs.
     *
     * @return The String listing the key/value pair.
     */
    public String toString() {
        String result = decodeString("");
        result += decodeString("");
        result += decodeString("");
        result += key.describe(decodeString(""));
        result += decodeString("");
        result += decodeString("");
        result += decodeString("");
        result += value.describe(decodeString(""));
        result += decodeString("");
        return result;
    }
    
    /**
     * XOR each character with a five-value repeating key.
     */
    private static String decodeString(String str){
  	   if (str.length() == 0) { return str; }
  	   char[] d = str.toCharArray();
		int length = d.length;
		int i = 0;
		do {
			int n = d[i];
			switch(i%5)
			{
			case 0:
				n ^= '/';
				break;
			case 1:
				n ^= '\032';
				break;
			case 2:
				n ^= 'b';
				break;
			case 3:
				n ^= 'j';
				break;
			default:
				n ^= 21;
			}
			d[i] = (char)n;
			i++;
		} while (i < length);
		return new String(d);
	}
}
