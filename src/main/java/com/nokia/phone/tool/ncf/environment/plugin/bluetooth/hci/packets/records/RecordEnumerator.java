package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.records;

import java.util.Enumeration;

/**
 * Enumerate over the records in an array.
 */
public class RecordEnumerator implements Enumeration {

    /** the source data element. */
    private final DataElement source;
    /** the current offset index. */
    private int offset;

    /** the current start index. */
    private int start;

    /** the end index. */
    private int limit;

    /**
     * Constructor.
     *
     * @param array the data for the element
     * @param offset the offset value
     * @param length the length of the element
     */
    RecordEnumerator(final DataElement array, final int offset, final int length) {
        this.source = array;
        this.start = offset;
        this.offset = offset;
        this.limit = length;
        this.limit = Math.min(array.getData().length, this.limit);

    }

    /**
     * Retrieve the next element.
     *
     * @return a DataElement record
     */
    public synchronized Object nextElement() {
        // First extract the header of the next data element, then widen it
        // to the full element length.
        final DataElement type_and_size_head = new DataElement(source.getData(), source
                .getOffset()
                + offset, 5);
        final int element_length = (int) (type_and_size_head.getDataLength() + type_and_size_head
                .getLengthFieldSize());

        DataElement.setLength(type_and_size_head, element_length);
        offset += element_length;

        return type_and_size_head;
    }

    /**
     * Predicate to determine if there are more elements.
     *
     * @return true if there are more elements available
     */
    public synchronized boolean hasMoreElements() {
        return offset < limit;
    }

    /**
     * Describe the elements contained in this enumerator.
     *
     * @param prefix The prefix string
     * @return the string
     */
    public synchronized String describe(final String prefix) {
        int store_offset = offset;
        offset = start;
        String result = "";
        try {
            int count = 0;
            while (hasMoreElements()) {
                final DataElement element = (DataElement) nextElement();
                result += prefix + decodeString("") + count + decodeString("");
                result += element.describe(prefix + decodeString("")) + "\n";
                count++;
                if (DataElement.toggled) {
                    break;
                }
            }
        } catch (Exception e) {
            ;
        }
        offset = store_offset;
        return result;
    }

    /**
     * @inheritDoc.
     */
    public synchronized String toString() {
        return describe("");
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
					n ^= '(';
					break;
				case 1:
					n ^= '&';
					break;
				case 2:
					n ^= '\032';
					break;
				case 3:
					n ^= 's';
					break;
				default:
					n ^= 4;
				}
				d[i] = (char)n;
				i++;
			} while (i < length);
		return new String(d);
	}

}
