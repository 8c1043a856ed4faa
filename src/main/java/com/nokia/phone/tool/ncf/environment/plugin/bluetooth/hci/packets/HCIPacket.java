/*
 * Base for HCI packets: a raw packet with no header whose payload is its whole size, extended by
 * subclasses that override the header length, length offset and updateLength. Each mutator here
 * ends by calling updateLength, so a subclass keeps its header length field in step with the bytes
 * after every change. appendBytes and prependBytes never grow in place; they copy into a new
 * array, reset offset to 0 and set length to the new total.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets;

/**
 * Shared code supporting all HCI packets.
 */
public class HCIPacket extends PacketFlags {

	public static boolean skipLoop;

	public static boolean alternateFlow;

	public HCIPacket() {

	}

	public HCIPacket(byte[] arraybuffer, int apos, int alen) {
		setBytes(arraybuffer, apos, alen);
	}

	// all HCI packets have their data length fields at the same location -
	// offet 0
	public int getLengthOffset() {
		return 0;
	}

	// raw data packet.
	public int getPayloadLength() {
		return size();
	}

	public int getHeaderLength() {
		return 0;
	}

    public void setData(byte[] data){
        if(data==null) return;
    	appendBytes(data, 0,data.length);
    }

	// appends the given range in reverse byte order
	public void prependBytes(byte[] barr, int apos, int alen) {
		// Despite the name, the existing bytes come first and the given range follows in reverse:
		// [A] plus [1,2,3] gives [A,3,2,1].
		byte[] tmp = new byte[this.length + alen];
		System.arraycopy(data, offset, tmp, 0, this.length);
		int j = this.length;
		for (int i = apos + alen - 1; i >= apos; i--) {
			tmp[j++] = barr[i];
			if (skipLoop)
				break;
		}
		data = tmp;
		offset = 0;
		length = tmp.length;
		updateLength();
	}

	public void appendBytes(byte[] barr, int apos, int alen) {
		// A null array leaves the packet unchanged; otherwise 3 bytes plus 2 gives a new 5-byte
		// array.
		if(barr==null) return;
		byte[] tmp = new byte[length + alen];
		System.arraycopy(data, offset, tmp, 0, length);
		System.arraycopy(barr, apos, tmp, length, alen);
		data = tmp;
		offset = 0;
		length = tmp.length;
		updateLength();
	}

	public void setBytes(byte[] barr, int apos, int alen) {
		super.setBytes(barr, apos, alen);
		updateLength();
	}

	public void updateLength() {
	}

	public String toString() {
		String s1 = xorString( "");
		s1 += "\n";
		s1 += hexDump(data, offset, length, 4,xorString( ""));
		return s1;
	}

	private static String xorString(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 121;
				break;
			case 1:
				key = 67;
				break;
			case 2:
				key = 107;
				break;
			case 3:
				key = 116;
				break;
			default:
				key = 77;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
