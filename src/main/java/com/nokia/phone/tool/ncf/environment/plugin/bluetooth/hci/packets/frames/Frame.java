/*
 * Models one frame made of an address field (size plus a marked bit), a control byte (type plus a
 * flag bit), a length field, an optional one-byte parameter, the payload and a trailing check
 * byte. parse reads these fields in that order from a PacketFlags view of a buffer, and toBytes
 * writes them back in the same order. buildHeader feeds the header bytes into a CrcState, which
 * isChecksumValid compares with the stored crc and toBytes can emit. The address and length fields
 * each take one byte with the low bit set, or two bytes with it clear once the value is too large
 * for one byte.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.frames;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;
import java.io.ByteArrayOutputStream;

public class Frame {
	public static final int SABM = 47;
	public static final int DM = 15;
	public static final int UI = 3;
	public static final int UA = 99;
	public static final int DISC = 67;
	public static final int UIH = 239;

	/**
	 * Value carried in the address field above its two low bits; a value above 63 needs a second
	 * address byte.
	 */
	private int size;
	private int type;
	private boolean marked;
	/**
	 * Carried as bit 0x10 of the control byte; type holds the control byte with that bit cleared.
	 */
	private boolean flagged;
	private byte[] payload;
	private int crc;
	private int parameter = 0;

	public Frame() {
	}

	/**
	 * Also sets the flag and the UIH type, so toBytes writes the parameter byte whenever size is
	 * nonzero.
	 */
	public void setParameter(int parameter) {
		this.parameter = parameter;
		setFlagged(true);
		setType(UIH);
	}

	public int getParameter() {
		return this.parameter;
	}

	public Frame(byte[] data, int offset, int sz) {
		parse(data, offset, sz);
	}

	public Frame(int type, boolean flag, boolean mark) {
		setType(type);
		setFlagged(flag);
		setMarked(mark);
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPayloadLength() {
		if (payload != null) {
			return payload.length;
		} else {
			return 0;
		}
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] data) {
		// Null or empty input leaves a zero-length payload rather than null, so getPayloadLength
		// reports 0.
		if ((data == null) || (data.length == 0)) {
			payload = new byte[0];
			if (!MultiplexerCommand.trace) {
				return;
			}
		}
		copyPayload(data, 0, data.length);
	}

	public void copyPayload(byte[] payload, int offset, int size) {
		// The bytes are copied, so later changes to the caller's array do not reach this frame.
		this.payload = (new byte[size]);
		System.arraycopy(payload, offset, this.payload, 0, size);
	}

	public int getCrc() {
		return crc;
	}

	public void setCrc(int crc) {
		this.crc = crc;
	}

	public boolean isChecksumValid() {
		CrcState crcState = buildHeader();
		return crcState.matches(getCrc());
	}

	public CrcState buildHeader() {
		CrcState crcState = new CrcState();
		// Same encoding as toBytes: size 5 with marked set gives 20|2|1 = 23 in one byte, while
		// size 64 gives 256, written as the bytes 0x00 and 0x01.
		int address = size << 2 | (isMarked() ? 2 : 0) | (size > 63 ? 0 : 1);
		crcState.update(address & 0xff);
		if (size > 63) {
			crcState.update((address >> 8) & 0xff);
		}
		crcState.update(getType() | (isFlagged() ? 16 : 0));
		// The check value covers the address and control bytes, and the length field only for
		// non-UIH frames; the payload is never fed in.
		if (getType() != UIH) {
			int length = getPayloadLength() << 1 | (getPayloadLength() > 127 ? 0 : 1);
			crcState.update(length & 0xff);
			if (getPayloadLength() > 127) {
				crcState.update(length >> 8);
			}
		}
		return crcState;
	}

	public byte[] toBytes(boolean computeCrc) {
		byte[] packetBuf = null;
		// ByteArrayOutputStream.write(byte[]) declares IOException, so the writes sit in a try; if
		// any exception occurs, the method returns null.
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream(getPayloadLength() + 5);
			int address = size << 2 | (isMarked() ? 2 : 0) | (size > 63 ? 0 : 1);
			stream.write(address & 0xff);
			if (size > 63) {
				stream.write((address >> 8) & 0xff);
			}
			stream.write(getType() | (isFlagged() ? 16 : 0));
			// For example, a payload length of 200 gives 400, written as 0x90 then 0x01; parse
			// turns these back into 72 | 1 << 7 = 200.
			int length = getPayloadLength() << 1 | (getPayloadLength() > 127 ? 0 : 1);
			stream.write(length & 0xff);
			if (getPayloadLength() > 127) {
				stream.write(length >> 8);
			}
			// Same condition that parse uses, so the parameter byte is written only where parse
			// expects to read it.
			if (type == UIH && isFlagged() && getSize() != 0) {
				stream.write(parameter & 0xff);
			}
			getPayload();
			if (getPayload() != null) {
				stream.write(getPayload());
			}
			// When true, the check byte comes from the current header fields; when false, the
			// stored crc is written unchanged.
			if (computeCrc) {
				stream.write(buildHeader().getValue());
				if (MultiplexerCommand.trace) {
					stream.write(getCrc());
				}
			} else {
				stream.write(getCrc());
			}
			packetBuf = stream.toByteArray();
		} catch (Exception e) {
			return packetBuf;
		}
		return packetBuf;
	}

	public void parse(byte[] data, int offset, int sz) {
		PacketFlags packetFlags = new PacketFlags(data, offset, sz);
		int position = 0;
		// position counts bytes consumed from the start of the slice and ends up pointing at the
		// first payload byte.
		int address = packetFlags.readByte(position++);
		marked = (address & 2) > 0;
		size = address >> 2 & 0x3f;
		// A clear low bit means a second address byte follows, which supplies size bits from bit 6
		// upward.
		if ((address & 1) == 0) {
			size |= packetFlags.readByte(position++) << 6;
		}
		int control = packetFlags.readByte(position++);
		// Masking with 0xef strips the flag bit, so type can be compared directly against SABM,
		// UIH and the other constants.
		this.type = (control & 0xef);
		this.flagged = (control & 0x10) > 0;
		int lengthByte = packetFlags.readByte(position++);
		int length = lengthByte >> 1;
		// A clear low bit means a second length byte supplies bits from bit 7 upward.
		if ((lengthByte & 1) == 0) {
			length |= packetFlags.readByte(position++) << 7;
		}
		if (getType() == UIH && isFlagged() && getSize() != 0) {
			parameter = packetFlags.readByte(position++);
		}
		// For example, with sz 10 and one byte each of address, control and length, available is
		// 10 - 3 - 1 = 6, so a declared length of 7 throws.
		int available = Math.min(sz, packetFlags.getData().length - packetFlags.getOffset()) - position - 1; // less the FCS byte
		if (length > available) {
			throw new IllegalArgumentException("frame payload length " + length + " exceeds available " + available + " bytes");
		}
		payload = new byte[length];
		System.arraycopy(packetFlags.getData(), packetFlags.getOffset() + position, payload, 0, length);
		// the checksum byte follows the payload
		crc = packetFlags.readByte(position + length);
	}

	/**
	 * Calls isChecksumValid, so each call rebuilds the CrcState; when MultiplexerCommand.trace is
	 * set, each call also flips PacketFlags.countingEnabled.
	 */
	public String toString() {
		boolean trace = MultiplexerCommand.trace;
		StringBuffer payload = new StringBuffer(100);
		payload.append(decodeLabel(""));
		payload.append(decodeLabel(""));
		payload.append(decodeLabel(""));
		payload.append(describeType(getType()));
		payload.append(decodeLabel(""));
		payload.append(isFlagged());
		payload.append(decodeLabel(""));
		payload.append(decodeLabel(""));
		payload.append(getSize());
		payload.append(decodeLabel(""));
		payload.append(isMarked());
		payload.append(decodeLabel(""));
		payload.append(getPayloadLength());
		payload.append(decodeLabel(""));
		payload.append(decodeLabel(""));
		payload.append(getCrc());
		payload.append(decodeLabel(""));
		payload.append(isChecksumValid());
		// The parameter is listed only when the frame actually carries one, under the same
		// condition as in parse and toBytes.
		if (getType() == UIH && isFlagged() && getSize() != 0) {
			payload.append(decodeLabel(""));
			payload.append(getParameter());
		}
		if (getPayloadLength() > 0) {
			payload.append(decodeLabel(""));
			payload.append(PacketFlags.formatBytes(getPayload(), 0, getPayload().length, 4, decodeLabel("")));
		}
		String str = payload.toString();
		if (trace) {
			PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
		}
		return str;
	}

	/**
	 * Known frame types map to fixed labels; any other value gets a generic label followed by
	 * PacketFlags.describeCode of the raw type.
	 */
	public String describeType(int type) {
		switch (type) {
			case SABM:
				return decodeLabel("");
			case DM:
				return decodeLabel("");
			case UI:
				return decodeLabel("");
			case UA:
				return decodeLabel("");
			case DISC:
				return decodeLabel("");
			case UIH:
				return decodeLabel("");
			default:
				return decodeLabel("") + PacketFlags.describeCode(type);
		}
	}

	// XOR-decodes the string with a rolling five-value key
	private static String decodeLabel(String encoded) {
		if (encoded.length() == 0) { return encoded; }
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;
		boolean checkEnd = false;
		if (length > 1) {
			checkEnd = true;
		}
		// The loop alternates between transforming one character, using the key chosen by index %
		// 5, and checking whether index has reached length; a one-character input is transformed
		// on the first pass because checkEnd starts false.
		do {
			if (!checkEnd) {
				do {
					char decoded = (char) (chars[index] ^ ((index % 5) != 0 ? ((index % 5) != 1 ? ((index % 5) != 2 ? ((index % 5) != 3 ? 115 : 94) : 45) : 30) : 39));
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
