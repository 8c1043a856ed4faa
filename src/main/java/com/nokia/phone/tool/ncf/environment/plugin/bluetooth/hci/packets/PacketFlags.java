package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets;

/**
 * Base of the packet views: a window of <code>length</code> bytes of <code>data</code>,
 * starting at <code>offset</code>. Indexes given to the readers and writers are relative to
 * the offset; 16, 32 and 64 bit values are little endian.
 */
public class PacketFlags {

	/**
	 * When set, each HciPacketInfo.toString call flips HCIPacket.alternateFlow.
	 */
	public static boolean countingEnabled;

	protected byte[] data = new byte[0];
	protected int offset;
	protected int length;

	public PacketFlags() {
	}

	public PacketFlags(byte[] data, int offset, int length) {
		setBytes(data, offset, length);
	}

	public void setBytes(byte[] data, int offset, int length) {
		// The array is kept, not copied: writes through the view change the caller's array.
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	public void setData(byte[] data, int offset, int length) {
		setBytes(data, offset, length);
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getBytes() {
		return data;
	}

	public byte[] getBuffer() {
		return data;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public int size() {
		return length;
	}

	public int getBufferLength() {
		return length;
	}

	/** @return the first byte, which most packets use for their type. */
	public int getType() {
		return readByte(0);
	}

	public int readByte(int index) {
		// The mask gives 0 to 255 in place of a negative byte.
		return data[offset + index] & 0xff;
	}

	public int getByte(int index) {
		return readByte(index);
	}

	public int byteAt(int index) {
		return readByte(index);
	}

	public int readU8(int index) {
		return readByte(index);
	}

	public void writeByte(int index, int value) {
		// Only the low 8 bits of the value are kept.
		data[offset + index] = (byte) value;
	}

	public void setByte(int index, int value) {
		writeByte(index, value);
	}

	public void setByteAt(int index, int value) {
		writeByte(index, value);
	}

	public void writeU8(int index, int value) {
		writeByte(index, value);
	}

	public int readShort(int index) {
		return (int) readLittleEndian(index, 2);
	}

	public int readU16(int index) {
		return readShort(index);
	}

	public int getShort(int index) {
		return readShort(index);
	}

	public int getInt(int index) {
		// Cast to int, so four bytes with the top bit set read negative.
		return (int) readLittleEndian(index, 4);
	}

	public long getLong(int index) {
		return readLittleEndian(index, 8);
	}

	public void writeShort(int index, int value) {
		// The low byte goes first: 0x1234 is written as 34 12, and bits above 16 are dropped.
		writeByte(index, value);
		writeByte(index + 1, value >>> 8);
	}

	public void writeU16(int index, int value) {
		writeShort(index, value);
	}

	private long readLittleEndian(int index, int count) {
		long value = 0;
		// The highest index is read first, so bytes 34 12 give 0x1234.
		for (int i = count - 1; i >= 0; i--) {
			value = (value << 8) | readByte(index + i);
		}
		return value;
	}

	/** @return a copy of <code>count</code> bytes from the index. */
	public byte[] copyBytes(int index, int count) {
		byte[] result = new byte[count];
		System.arraycopy(data, offset + index, result, 0, count);
		return result;
	}

	public byte[] getBytes(int index, int count) {
		return copyBytes(index, count);
	}

	/** @return <code>count</code> bytes from the index as UTF-8 text. */
	public String readString(int index, int count) {
		// Each byte becomes one char, as ISO-8859-1 maps the bytes 0 to 255 one to one.
		return new String(data, offset + index, count, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	public String getString(int index, int count) {
		return readString(index, count);
	}

	/**
	 * @return the bytes as hex, <code>perLine</code> bytes a line, each line started with
	 *         the prefix.
	 */
	public static String dump(byte[] bytes, int start, int count, int perLine, String prefix) {
		StringBuffer result = new StringBuffer(prefix);
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				// A line break goes before every perLine-th byte: 5 bytes, 4 a line, prefix "> "
				// give "> 01 02 03 04", a new line, then "> 05".
				result.append(i % perLine == 0 ? "\n" + prefix : " ");
			}
			result.append(toHexByte(bytes[start + i]));
		}
		return result.toString();
	}

	public static String hexDump(byte[] bytes, int start, int count, int perLine, String prefix) {
		return dump(bytes, start, count, perLine, prefix);
	}

	public static String dumpBytes(byte[] bytes, int start, int count, int perLine, String prefix) {
		return dump(bytes, start, count, perLine, prefix);
	}

	public static String formatBytes(byte[] bytes, int start, int count, int perLine, String prefix) {
		return dump(bytes, start, count, perLine, prefix);
	}

	/** @return the two hex digits of a byte. */
	public static String toHexByte(byte value) {
		String digits = Integer.toHexString(value & 0xff).toUpperCase();
		// Values below 0x10 get a leading zero, so each byte takes exactly two digits.
		return digits.length() < 2 ? "0" + digits : digits;
	}

	/** @return the value as 0x and hex digits, two at the least. */
	public static String toHex(int value) {
		// Negative values show all 8 digits: -1 gives 0xFFFFFFFF.
		String digits = Integer.toHexString(value).toUpperCase();
		return "0x" + (digits.length() < 2 ? "0" + digits : digits);
	}

	public static String describeCode(int value) {
		return toHex(value);
	}

	public static String formatValue(int value) {
		return "(" + toHex(value) + ")";
	}

	public static String describeValue(int value) {
		return formatValue(value);
	}
}
