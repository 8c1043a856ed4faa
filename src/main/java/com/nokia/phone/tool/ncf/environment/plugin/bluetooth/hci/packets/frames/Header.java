/*
 * Lays out an eight-byte PacketFlags record. Byte 0 holds a six-bit kind, byte 1 packs priority in
 * its high nibble and channel in its low nibble, byte 2 holds a six-bit length, byte 3 holds the
 * mode, bytes 4 and 5 hold a 16-bit timestamp, byte 6 holds the status and byte 7 holds the check.
 * loadPayload can replace the buffer with a MultiplexerCommand's payload, after which every
 * accessor reads that payload at the same offsets.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.frames;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;

public class Header extends PacketFlags {
	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;

	public static final int CODE_0B = 0;
	public static final int CODE_2B = 2;
	public static final int CODE_1B = 1;

	/**
	 * Assigning the inherited fields directly gives a zero-filled eight-byte buffer that every
	 * accessor indexes into.
	 */
	public Header() {
		data = new byte[8];
		offset = 0;
		length = 8;
	}

	/**
	 * Keeps the current channel nibble; for example, priority 3 with channel 5 stores 0x35.
	 */
	public void setPriority(int priority) {
		writeByte(1, (((priority & 0xf) << 4) | getChannel()));
	}

	public int getPriority() {
		return (readByte(1) >>> 4) & 0xf;
	}

	/**
	 * Keeps the priority nibble already in byte 1, so setPriority and setChannel can be called in
	 * either order.
	 */
	public void setChannel(int channel) {
		writeByte(1, (channel & 0xf) | (readByte(1) & 0xf0));
	}

	public int getChannel() {
		return readByte(1) & 0x0f;
	}

	public void setKind(int kind) {
		writeByte(0, kind & 0x3f);
	}

	public int getKind() {
		return readByte(0) & 0x3f;
	}

	public void setLength(int length) {
		writeByte(2, length & 0x3f);
	}

	public int getLength() {
		return readByte(2) & 0x3f;
	}

	public void setMode(int mode) {
		writeByte(3, mode);
	}

	public int getMode() {
		return readByte(3);
	}

	/**
	 * After this call the accessors index into the frame's payload from offset 0 rather than into
	 * the original eight-byte buffer.
	 */
	public void loadPayload(MultiplexerCommand frame) {
		byte[] buffered = frame.getPayload();
		super.setBytes(buffered, 0, buffered.length);
	}

	public void setTimestamp(int timestamp) {
		writeShort(4, timestamp & 0xffff);
	}

	public int getTimestamp() {
		return readShort(4);
	}

	public void setStatus(int status) {
		writeByte(6, status);
	}

	public int getStatus() {
		return readByte(6);
	}

	public int getCheck() {
		return readByte(7);
	}

	public int getCheckCopy() {
		return getCheck();
	}

	/**
	 * Only the low three bits are stored, for example 13 becomes 5, while getCheck returns the
	 * whole byte.
	 */
	public void setCheckBits(int check) {
		writeByte(7, check & 7);
	}

	public void setCheckValue(int check) {
		setCheckBits(check);
	}

	/**
	 * When countingEnabled is set, each call inverts MultiplexerCommand.trace from its value at
	 * entry, so repeated calls alternate it.
	 */
	public String toString() {
		boolean trace = MultiplexerCommand.trace;
		StringBuffer payload = new StringBuffer(100);
		payload.append(decodeName(""));
		payload.append(decodeName(""));
		payload.append(getMode());
		payload.append(decodeName(""));
		payload.append(getPriority());
		payload.append(decodeName(""));
		payload.append(getKind());
		payload.append(decodeName(""));
		payload.append(getChannel());
		payload.append(decodeName(""));
		payload.append(getTimestamp());
		payload.append(decodeName(""));
		payload.append(getStatus());
		payload.append(decodeName(""));
		payload.append(getLength());
		payload.append(decodeName(""));
		payload.append(getCheck());
		payload.append("");
		String str = payload.toString();
		if (countingEnabled) {
			MultiplexerCommand.trace = !trace;
		}
		return str;
	}

	// XOR-decodes the string with a rolling five-value key
	private static String decodeName(String encoded) {
		if (encoded.length() == 0) { return encoded; }
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;
		boolean checkEnd = false;
		if (length > 1) {
			checkEnd = true;
		}
		do {
			if (!checkEnd) {
				do {
					char decoded = (char) (chars[index] ^ ((index % 5) != 0 ? ((index % 5) != 1 ? ((index % 5) != 2 ? ((index % 5) != 3 ? 38 : 25) : 44) : 92) : 10));
					chars[index] = decoded;
					++index;
				} while (length == 0);
				checkEnd = true;
				continue;
			}
			if (index >= length) {
				return new String(chars);
			}
			checkEnd = false;
		} while (true);
	}
}
