/*
 * Reads a packet with a 4-byte header, made of a 16-bit payload length at offset 0 and a second
 * 16-bit field at offset 2, followed by the payload, whose first two bytes are read as a handle
 * and a reason. setFrom fills it from an ACL packet's payload, getData copies the payload out, and
 * describe, toString and describeWith build a text dump. Nothing here updates the length field by
 * itself; updateLength resets it from the buffer size.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets;

public class HciEventPacket extends HCIPacket {
    public static final int TYPE_ONE =1;
    public static final int TYPE_TWO =2;
    public static final int TYPE_THREE =3;
    public static final int TYPE_FOUR =4;
    public static final int TYPE_FIVE =5;
    public static final int TYPE_SIX =6;
	public static final int TYPE_SEVEN=7;
    public static final int TYPE_EIGHT =8;
    public static final int TYPE_NINE =9;
    public static final int TYPE_SIXTEEN= 16;
    public static final int TYPE_SEVENTEEN =17;
	public static final int SUB_ZERO=0;
	public static final int SUB_ONE =1;
	public static final int SUB_TWO=2;
	public static final int MODE_ZERO =0;
    public static final int MODE_ONE=1;
	public static final int MODE_TWO=2;
	public static final int FLAG_ONE =1;
    public static final int FLAG_THREE =3;
    public static final int FLAG_FIVE=5;   


	/**
	 * Masks to 16 bits before writing, so 0x12345 is stored as 0x2345.
	 */
	public void setParamLength(int l) {
		this.writeShort(2, l & '\uffff');
	}

	public int getParamLength() {
		return this.readShort(2);
	}

	/**
	 * Offsets 4 and 5 are the first two payload bytes, because the header is 4 bytes long.
	 */
	public int getConnectionHandle() {
		return this.readByte(4);
	}

	public int getReason() {
		return this.readByte(5);
	}

	/**
	 * Takes the first 16-bit value of the ACL payload and points this packet at that payload. It
	 * then writes the value into offset 0, the payload length field here, so this header is built
	 * from the ACL payload's own leading bytes.
	 */
	public void setFrom(HCIAclPacket packet) {
		int b = packet.readShort(packet.getHeaderLength());
		this.setBytes(packet.getBytes(), packet.getOffset() + packet.getHeaderLength(), packet.getPayloadLength());
		this.writeShort(0, b);
	}

	/**
	 * Copies getPayloadLength bytes starting just after the 4-byte header into a new array, so the
	 * buffer must hold that many bytes.
	 */
	public byte[] getData() {
		int l = this.getPayloadLength();
		byte[] data = new byte[l];
		System.arraycopy(this.getBytes(), this.getOffset() + this.getHeaderLength(), data, 0, l);
		return data;
	}

	public int getPayloadLength() {
		return this.readShort(0);
	}

	public int getHeaderLength() {
		return 4;
	}

	/**
	 * When the offset-2 field equals 1, the handle and reason are printed and the dump skips those
	 * 2 bytes. The method returns there unless HCIPacket.alternateFlow is set; in that case a dump
	 * of the whole payload is appended.
	 */
	public String describeWith(String p) {
		String str = "";
		if(this.getParamLength() == 1) {
			str = str + p + unmask("") + describeValue(this.getConnectionHandle()) + unmask("") + getEventName(this.getConnectionHandle()) + "";
			str = str + '\n' + p + unmask("") + describeValue(this.getReason());
			str = str + '\n' + p + unmask("");
			str = str + '\n' + dump(this.getBytes(), this.getOffset() + this.getHeaderLength() + 2, this.getPayloadLength() - 2, 4, p + unmask(""));
			if(!HCIPacket.alternateFlow) {
				return str;
			}
		}

		str = str + dump(this.getBytes(), this.getOffset() + this.getHeaderLength(), this.getPayloadLength(), 4, p);
		return str;
	}

	/**
	 * Subtracts the header size, so a 10-byte buffer gives a payload length of 6.
	 */
	public void updateLength() {
		this.writeShort(0, this.getLength() - 4);
	}

	public String describe(String p) {
		String str = p + unmask("");
		str += '\n' + p + unmask("") + this.getPayloadLength();
		str += '\n' + p + unmask("") + Integer.toHexString(this.getParamLength());
		if(this.getParamLength() == 1) {
			str = str + unmask("");
		}

		str = str + '\n' + p + unmask("");
		str += '\n' + this.describeWith(p + unmask(""));
		str = str + '\n' + p + unmask("");
		str += '\n';
		return str;
	}

	public static String getEventName(int event) {
		String name;
		switch(event) {
		case 1:
			name = unmask("");
			break;
		case 2:
			name = unmask("");
			break;
		case 3:
			name = unmask("");
			break;
		case 4:
			name = unmask("");
			break;
		case 5:
			name = unmask("");
			break;
		case 6:
			name = unmask("");
			break;
		case 7:
			name = unmask("");
			break;
		case 8:
			name = unmask("");
			break;
		default:
			name = unmask("");
		}

		return name;
	}

	public String toString() {
		return this.describe("");
	}

	public HciEventPacket() {
		super.data = new byte[4];
		super.offset = 0;
		super.length = 4;
	}

	// XOR-decodes an obfuscated string literal
	private static String unmask(String str) {
		if (str.length() == 0) { return str; }
		char[] chars = str.toCharArray();
		int len = chars.length;
		int iterator = 0;

		do {
			chars[iterator] = (char)(chars[iterator] ^ "\"A-S*".charAt(iterator % "\"A-S*".length()));
			iterator++;
		} while(iterator < len);

		return new String(chars);
	}
}
