/*
 * Builds and reads HCI command packets with a three-byte header: a 16-bit word that packs the
 * group code (OGF, top 6 bits) with the command code (OCF, low 10 bits), then a one-byte parameter
 * length at offset 2. Each setter rebuilds the word from the other field's current value, so
 * changing one keeps the other. A DataPacket view is created on first use and reloaded from this
 * packet on every getCommandView call and whenever setBytes replaces the bytes, so it never lags
 * behind them.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets;

public class HCICommandPacket extends HCIPacket {

    public HCICommandPacket() {
	data=new byte[3]; // reserving header data
	offset=0;
	length=3;
    }

    /**
     * this() must run first so the three header bytes exist before the code fields are written.
     */
    public HCICommandPacket(int ogf, int ocf){
	this();
	setOgf(ogf);
	setOcf(ocf);
    }

    private DataPacket commandView;
	/**
	 * Synchronized so concurrent callers cannot create two views; the single view is shared and
	 * refilled on each call.
	 */
	public synchronized DataPacket getCommandView(){
		if(commandView==null){
			commandView = new DataPacket();
		}
		commandView.loadFrom(this);
		return commandView;
	}

    public HCICommandPacket(byte[] arraybuffer, int apos, int alen) {
	setBytes(arraybuffer,apos,alen);
    }

    public void setBytes(byte[] arraybuffer, int apos, int alen){
	super.setBytes(arraybuffer, apos, alen);
	if(commandView!=null){
	    commandView.loadFrom(this);
	}
    }

    public int getLengthOffset(){
	return 2;
    }

    public int getPayloadLength() {
	return readU8(2);
    }

    public int getHeaderLength(){
	return 3;
    }

    /**
     * Example: OGF 0x03 and OCF 0x003 give (0x03<<10)|0x003 = 0x0C03.
     */
    public int getOpcode(){
	return (getOgf()<<10)|getOcf();
    }

    public int getOcf() {
	return readU16(0)&0x3ff;
    }

    public void setOcf(int value) {
	writeU16(0, (getOgf()<<10)|value&0x3ff);
    }

    public int getOgf() {
	    return (readU16(0)>>>10)&0x3f;
    }

    public void setOgf(int value) {
	writeU16(0, ((value&0x3f)<<10) |getOcf());
    }


    /**
     * The header is not counted: with 5 parameter bytes size() is 8, and 8-3 = 5 is written to
     * byte 2.
     */
    public void updateLength(){
	writeU8(2, size()-3);
    }

    public String toString() {
		String s1 = xorString3("");
		getOgf();
		s1 += xorString3("");
		s1 += ConstantNames.describeType(getOgf());
		s1 += "\n";
		s1 += xorString3("");
		s1 += ConstantNames.describeKind(getOgf(),getOcf());
		s1 += "\n";
		s1 += xorString3("");
		s1 += getPayloadLength();
		s1 += 	"\n";

		s1 += xorString3("");
		s1 += xorString3("");
		s1 += hexDump(data, offset + 3, getPayloadLength(), 4 , xorString3(""));
		s1 += 	"\n";
		s1 += xorString3("");
		return s1;
    }

    private static String xorString3(String s) {
	char[] chars = s.toCharArray();
	for (int i = 0; i < chars.length; i++) {
	    int key;
	    switch (i % 5) {
	    case 0:
		key = 104;
		break;
	    case 1:
		key = 64;
		break;
	    case 2:
		key = 117;
		break;
	    case 3:
		key = 124;
		break;
	    default:
		key = 44;
		break;
	    }
	    chars[i] = (char) (chars[i] ^ key);
	}
	return new String(chars);
    }

}
