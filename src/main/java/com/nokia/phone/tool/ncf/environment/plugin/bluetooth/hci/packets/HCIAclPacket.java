package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets;

public class HCIAclPacket extends HCIPacket {


    public HCIAclPacket() {
	data=new byte[4];
	offset=0;
	length=4;
    }

    public HCIAclPacket(byte[] arraybuffer, int apos, int alen) {
	setBytes(arraybuffer,apos,alen);
    }

    public HciEventPacket getDataView(){
	HciEventPacket hciEventPacket=new HciEventPacket();
	hciEventPacket.setFrom(this);
	return hciEventPacket;
    }

    public byte[] getPayload(){
    int plen=getPayloadLength();
    byte[] plbuf=new byte[plen];
    System.arraycopy(getBuffer(), getOffset()+getHeaderLength(),plbuf,0,plen);
    return plbuf;
}

    public int getLengthOffset(){
	return 2;
    }

    public int getPayloadLength() {
	return readU16(2);
    }

    public int getHeaderLength(){
	return 4;
    }

    /**
     *
     * The Con_Handle: a 12 bit connection handle for i
     * dentifying the ACL Connection the data is to be use
     * with. The two mostsignificant bits are unused.
     * Upper 16 bits of field is unused.
     */
    public int getHandle(){
	return readU16(0) & 0xfff;
    }

    public void setHandle(int value){
	writeU16(0, (readU16(0) & 0xf000) | (value & 0xfff));
    }

    /**
     *
     * makes it possible for the Baseband Layer in the Host
     * to send automatically-flushable and non-automatical
     * ly-flushable data dynamically. Only Packet_Boundary
     * Flag shall be set by the Host. This bits shall always be ignored by the
     * Host Controller when receiving data form host.
     * Upper 16 bits of field is unused.

     * packet_boundary_flag=0 if 2 bytes data field length !=max
     * packet_boundary_flag=2 if 2 bytes data field length =max
     * packet_boundary_flag=2 or 1 if hci con handle is configured to a point
     * only to the nonflushable
     * packet_boundary_flag=0 or 1 if extended flush timeout not supported
     *
     *
     */
    public int getPacketBoundaryFlag() {
	return (readU16(0) >>> 12) & 0x3;
    }

    public void setPacketBoundaryFlag(int value) {
		writeU16(0, (readU16(0) & 0xcfff) | ((value & 0x03)<< 12));
    }    /**
     * makes it possible for the Baseband Layer in the H
     * ost to send automatically-flushable and non-automa
     * tically-flushable data dynamically and optionally
     * broadcast the data to all other connected slave dev
     * ices (Broadcast Flag = 01), or point-to-point to a
     * remote Host (Broadcast Flag = 00). When a Bluetoot
     * h HCI Compliant device is master in a piconet, it must always set BC flags to 00
     * or 01. When a Bluetooth Compliant device is slave in a piconet, it can set BC
     * flags to 01 to let the master know that it has broacasted a broadcast message
     * from the master. This bits shall always be ignored by the Host Controller when
     * receiving data from the host.

     */
    public int getBroadcastFlag() {
	return (readU16(0) >> 14) & 0x3 ;
    }

    public void setBroadcastFlag(int value) {
		writeU16(0, (readU16(0) & 0x3fff) | ((value & 0x3)<< 14));
    }

    /**
     *Length fields for the data portig of the data packet.
     * Note: The DataLength does't include the number
     * of bytes in the header.
     */
    public int getDataLength(){
	return readU16(2);
    }

    public void setDataLength(int value) {
	writeU16(2, value);
    }

    public void updateLength(){
	setDataLength(length-4);
    }


    public String toString() {
		int handle=getHandle();
		int pbf=getPacketBoundaryFlag();
		int bf=getBroadcastFlag();
		int dataLength=getDataLength();
		String s1 = xorString2("");

		s1 += xorString2("");
		s1 += handle;
		s1 += xorString2("");
		s1 += Integer.toHexString(handle);
		s1 += xorString2("");
		s1 += xorString2("");
		s1 += pbf;
		s1 += xorString2("");
		s1 += Integer.toHexString(pbf);
		s1 += xorString2("");
		s1 += xorString2("");
		s1 += bf;
		s1 += xorString2("");
		s1 += Integer.toHexString(bf);
		s1 += xorString2("");
		s1 += xorString2("");
		s1 += dataLength;
		s1 += xorString2("");
		s1 += Integer.toHexString(dataLength);
		s1 += xorString2("");
		s1 += xorString2("");
		if(pbf==0x02){
	    try {
			s1 += getDataView();
			s1 += "\n";
	    }catch (Exception e){
			s1 += hexDump(getBuffer(), getOffset()+getHeaderLength(), getPayloadLength(), 4, xorString2(""));
			if(skipLoop) s1 += hexDump(getBuffer(), getOffset()+getHeaderLength(), getPayloadLength(), 4, xorString2(""));
	    }
	}else {
		    s1 += hexDump(getBuffer(), getOffset()+getHeaderLength(), getPayloadLength(), 4, xorString2(""));
		}

        s1 += xorString2("");
        return s1;
    }

    private static String xorString2(String s) {
	char[] chars = s.toCharArray();
	for (int i = 0; i < chars.length; i++) {
	    int key;
	    switch (i % 5) {
	    case 0:
		key = 119;
		break;
	    case 1:
		key = 87;
		break;
	    case 2:
		key = 47;
		break;
	    case 3:
		key = 90;
		break;
	    default:
		key = 34;
		break;
	    }
	    chars[i] = (char) (chars[i] ^ key);
	}
	return new String(chars);
    }

}
