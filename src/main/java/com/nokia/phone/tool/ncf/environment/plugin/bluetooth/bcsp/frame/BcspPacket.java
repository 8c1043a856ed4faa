package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.frame;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * A Bluetooth BCSP packet.
 */
public class BcspPacket {
    /** Ack packet type. */
    public static final int TYPE_ACK     = 0;
    /** Link establishment packet type. */
    public static final int TYPE_LINK    = 1;
    /** Channel off. */
    public static final int CHANNEL_OFF  = 0;
    /** Channel on. */    
    public static final int CHANNEL_ON   = 1;
    
    public static final int TYPE_BCCMD = 2;
    public static final int TYPE_HQ = 3;
    public static final int TYPE_DEVICE_MGT = 4;
    public static final int TYPE_HCI_COMMAND = 5;
    public static final int TYPE_ACL = 6;
    public static final int TYPE_SCO = 7;
    public static final int TYPE_L2CAP = 8;
    public static final int TYPE_RFCOMM = 9;
    public static final int TYPE_SDP = 10;
    public static final int TYPE_DFU = 12;
    public static final int TYPE_VM = 13;
    
    /** Packet header. */
    private PacketHeader header;
    /** Payload length. */
    private int payloadLength = 0;
    /** Packet type. */
    private int packetType = TYPE_ACK;
    /** Packet header checksum. */
    private int headerChecksum = 0;
    /** Packet payload. */
    private byte[] payload = null;
    /** Packet CRC. */
    private int crc = 0;
    
    /** Loop guard; the loops of this package stop early while it is non-zero. */
    public static int guardFlag;
    
  /**
   * Constructs a packet object.
   */
    public BcspPacket() {
        header = new PacketHeader();
    }
  
  /**
   * Constructs a packet object, initialising <code>this</code> from a serialised packet.
   * Uses the {@link BcspPacket#parse(byte[]) parse(byte[])} method to initialise
   * <code>this</code>.
   *
   * @param bytes the serialised packet.
   * @exception IllegalArgumentException if bytes are null or the packet is invalid.
   * @see BcspPacket#parse(byte[]) parse(byte[]).
   */
    public BcspPacket(byte[] bytes) {
        header = new PacketHeader();
        parse(bytes);
    }

    /**
     * Sets the packet header.
     *
     * @param packetHeader the packet header.
     */
    public void setHeader(PacketHeader packetHeader) {
        header = packetHeader;
    }
    
    /**
     * Returns the packet header.
     *
     * @return the packet header.
     */
    public PacketHeader getHeader() {
        return header;
    }
    
    /**
     * Returns the packet payload length.
     *
     * @return the packet payload length.
     */
    public int getPayloadLength() {
        return payloadLength;
    }
    
    /**
     * Sets the packet payload length. The length must be in the range (inclusive):
     * 0..4095.
     *
     * @param payloadLength the packet payload length.
     * @exception IllegalArgumentException if payloadLength is invalid.
     */
    public void setPayloadLength(int payloadLength) {
        if (payloadLength >=0 && payloadLength <= 4095) {
            this.payloadLength = payloadLength;
        } else {
            throw new IllegalArgumentException(decode("") + payloadLength);
        }
    }
    
    /**
     * Returns the packet type.
     *
     * @return the packet type.
     */
    public int getPacketType() {
        return packetType;
    }
    
    /**
     * Sets the packet type. The type must be in the range (inclusive): 0..15.
     *
     * @param packetType the type.
     * @exception IllegalArgumentException if packetType is invalid.
     */
    public void setPacketType(int packetType) {
        if (packetType >=0 && packetType <= 15) {
            this.packetType = packetType;
        } else {
            throw new IllegalArgumentException(decode("") + packetType);
        }
    }
    
    /**
     * Returns the packet header checksum.
     *
     * @return the packet header checksum.
     */
    public int getHeaderChecksum() {
        return headerChecksum;
    }
    
    /**
     * Sets the packet header checksum. The checksum must be in the range (inclusive):
     * 0..255.
     *
     * @param headerChecksum the checksum.
     * @exception IllegalArgumentException if headerChecksum is invalid.
     */
    public void setHeaderChecksum(int headerChecksum) {
        if (headerChecksum >= 0 && headerChecksum <= 255) {
            this.headerChecksum = headerChecksum;
        } else {
            throw new IllegalArgumentException (decode("") +
            headerChecksum);
        }
    }
    
    /**
     * Returns an array of packet payload octets.
     *
     * @return an array of packet payload octets.
     */
    public byte[] getPayload() {
        return payload;
    }
    
    /**
     * Sets the packet payload.
     *
     * @param payload the payload.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
    
    /**
     * Returns the packet CRC.
     *
     * @return the packet CRC.
     */
    public int getCrc() {
        return crc;
    }
    
    /**
     * Sets the packet CRC. The CRC must be in the range (inclusive):
     * 0..65535.
     *
     * @param crc the CRC.
     * @exception IllegalArgumentException if the input CRC is invalid.
     */
    public void setCrc(int crc) {
        if (crc >= 0 && crc <= 65535) {
            this.crc = crc;
        } else {
            throw new IllegalArgumentException (decode("") + crc);
        }
    }

    /**
     * Returns a textual representation of the packet: the header, the payload
     * length, the packet type, the header checksum and the CRC.
     *
     * @return the textual representation of the packet.
     */
    public String toString() {
        int guard = guardFlag;
        String s = decode("");
        s += decode("");

        s += header.toString() + "\n";
        s += decode("") + payloadLength + "\n";      
        s += decode("") + describePacketType() + "\n";
        s += decode("") + headerChecksum + "\n";
        s += decode("") + crc;

        if (guard != 0) {
            PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
        }

        return s;
    }

    /**
     * Returns a textual representation of the packet, optionally followed by
     * the payload bytes in decimal, twenty per line.
     *
     * @param detailLevel <code>true</code> to append the payload bytes;
     * <code>false</code> to return only {@link #toString() toString()}.
     * 
     * @return a textual representation of the packet.
     */
    public String toDetailedString(boolean detailLevel){
        int guard = guardFlag;

        if (detailLevel == true) {
            String s = toString();
            s += decode("");

            if (getPayload() != null) {
                int itemNumber = 0;

                while (itemNumber < getPayload().length) {
                    // Start a new line every 20 bytes.
                    if ((itemNumber % 20) == 0) {
                        s += "\n";
                    }

                    item: {
                        if ((getPayloadLength() - 1) == itemNumber) {
                            s += getPayload()[itemNumber];
                            if (guard == 0) {
                                break item;
                            }
                        }
                        s += getPayload()[itemNumber] + decode("");
                    }

                    itemNumber++;

                    if (guard != 0){  
                        break;
                    }
                }

                if (guard == 0) {
                    return s;
                }
            }
            s += decode("");
            return s;
        }
        return toString();
    }
    
    /**
     * Returns a textual representation of a packet type code.
     *
     * @return a textual representation of a packet type code.
     */
    public String describePacketType()
    {
        String s;

        switch (packetType)
        {
        case TYPE_ACK:
            s = decode("");
            break;
        case TYPE_LINK:
            s = decode("");
            break;
        case TYPE_BCCMD:
            s = decode("");
            break;
        case TYPE_HQ:
            s = decode("");
            break;
        case TYPE_DEVICE_MGT:
            s = decode("");
            break;
        case TYPE_HCI_COMMAND:
            s = decode("");
            break;
        case TYPE_ACL:
            s = decode("");
            break;
        case TYPE_SCO:
            s = decode("");
            break;
        case TYPE_L2CAP:
            s = decode("");
            break;
        case TYPE_RFCOMM:
            s = decode("");
            break;                
        case TYPE_SDP:
            s = decode("");
            break;
        case TYPE_DFU:
            s = decode("");
            break;
        case TYPE_VM:
            s = decode("");
            break;                        
        default:
            s = decode("") + packetType;
            break;
        }

        return s;
    }

    /**
     * Parses the input BCSP frame packet and sets values in <code>this</code>.
     *
     * @param bytes an array of bytes from which to parse a packet.
     * @exception IllegalArgumentException if parsing failed.
     */
    public void parse(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException(decode(""));
        }
        parseBytes(bytes);
    }

    /**
     * Parses the input BCSP frame packet and sets values in <code>this</code>.
     *
     */
    private void parseBytes(byte[] bytes) {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        
        byte headerByte = (byte)(bais.read() & 0xff);        
        parseHeaderByte(headerByte);
        
        parseLengthAndType(bais);
        
        int checksum = bais.read() & 0xff;        
        setHeaderChecksum(checksum);
        
        // only the bytes that came: a truncated payload fails the length check
        byte[] payloadBytes = new byte[Math.min(getPayloadLength(), bais.available())];
        int i;
        int payloadByte = 0;
        
        for (i = 0; i < payloadBytes.length; i++) {
            payloadByte = bais.read() & 0xff;
            payloadBytes[i] = (byte)payloadByte;
            if (guardFlag != 0)  break;
        }
           
        setPayload(payloadBytes);
        
        if (getHeader().getCrcFlag() == PacketHeader.CRC_ON) {
            int crcByte1 = bais.read();
            int crcByte2 = bais.read();
        
            crcByte1 = (crcByte1 << 8) & 0xff00;
            crcByte2 &= 0xff;
            int _crc = crcByte1 | crcByte2;
            
            setCrc(_crc);
        }
    }

    /**
     * Parses the first header byte, setting the properties of the packet header.
     * <p>Uses the following field structure:
     * 
     * <pre>
     * bit 7      reliable flag
     * bit 6      CRC flag
     * bits 3..5  sequence number
     * bits 0..2  ACK number
     * </pre>
     *
     * @param headerByte the flag, ACK, and sequence number byte.
     */
    private void parseHeaderByte(byte headerByte) {
        PacketHeader pheader = this.getHeader();
        int headerFlag = 0;

        headerFlag = (headerByte >> 7) & 0x01;
        pheader.setReliableFlag(headerFlag);

        headerFlag = (headerByte >> 6) & 0x01;
        pheader.setCrcFlag(headerFlag);

        headerFlag = (headerByte >> 3) & 0x07;
        pheader.setSequenceNumber(headerFlag);

        headerFlag = headerByte & 0x07;
        pheader.setAckNumber(headerFlag);
    }
 
    /**
     * Parse the next 2 bytes from the argument, setting the properties of the
     * payload length and packet type fields.
     *
     * @param byteStream the <code>ByteArrayInputStream</code> object from which
     * to read the next 2 bytes.
     */
    private void parseLengthAndType(ByteArrayInputStream byteStream) {

        byte headerByte2 = (byte)(byteStream.read() & 0xff);
        byte headerByte3 = (byte)(byteStream.read());
        headerByte3 &= 0xff;

        int payloadLength_LSB = (byte)(headerByte2 >> 4) & 0x0f;
        int payloadLength_MSB = headerByte3 & 0xff;
        int _payloadLength = payloadLength_LSB | (payloadLength_MSB << 4);
        setPayloadLength(_payloadLength);

        int _type = headerByte2 & 0x0f;
        setPacketType(_type);
    }
    
    /**
     * Returns an array of the bytes that represent this packet.
     *
     * @return The serialised packet.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        
        byte headerByte1 = buildHeaderByte();
        os.write(headerByte1);

        writeLengthAndType(os);
        
        byte checksum = (byte)(getHeaderChecksum() & 0xff);
        
        os.write(checksum);
        
        int i, payloadLength = getPayloadLength();
        byte[] payload = getPayload();
        byte payloadByte;
        
        for (i = 0; i < payloadLength; i++) {
            payloadByte = (byte)(payload[i] & 0xff);
            os.write(payloadByte);
            if (guardFlag != 0)  break;
        }

        if (getHeader().getCrcFlag() == PacketHeader.CRC_ON) {      
            byte crcHi = (byte)(getCrc() >> 8 & 0xff);
            byte crcLo = (byte)(getCrc() & 0xff);
      
            os.write(crcHi);
            os.write(crcLo);
        }
        
        return os.toByteArray();
    }
    
    /**
     * Builds the first header byte.
     *
     * @return the first header byte.
     */
    private byte buildHeaderByte() {
        PacketHeader pheader = this.getHeader();

        byte headerByte1 = 0;

        int headerFlag = pheader.getReliableFlag() << 7;
        headerByte1 |= (byte)(headerFlag & 0xff);

        headerFlag = pheader.getCrcFlag() << 6;
        headerByte1 |= (byte)(headerFlag & 0xff);

        headerFlag = pheader.getSequenceNumber() << 3;
        headerByte1 |= (byte)(headerFlag & 0xff);

        headerFlag = pheader.getAckNumber(); // 3 bits
        headerByte1 |= (byte)(headerFlag & 0xff);
        
        return headerByte1;
    }
 
    /**
     * Writes the next two bytes to the argument, representing the payload length and type.
     *
     * @param byteStream the {@link ByteArrayOutputStream ByteArrayOutputStream} object to which
     * to write the second two bytes.
     */
    private void writeLengthAndType(ByteArrayOutputStream byteStream) {        
        byte headerByte2 = 0;
        byte headerByte3 = 0;
        
        // Upper 4 bits encode the LSBs of the payloadLength.
        int payloadLength_LSB = getPayloadLength() << 4 & 0xf0;
        headerByte2 |= (byte)payloadLength_LSB;
        
        // Lower 4 bits encode the packet type.
        headerByte2 |= (byte)(getPacketType() & 0x0f);
        
        // headerByte3 contains payload length MSBs.
        headerByte3 = (byte)(getPayloadLength() >> 4 & 0xff);
        
        byteStream.write(headerByte2);
        byteStream.write(headerByte3);
    }
    
    /**
     * Returns an array of the bytes that make up this packet header.
     *
     * @return an array of the bytes that make up this packet header.
     */
    public byte[] toHeaderBytes() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        
        byte headerByte1 = buildHeaderByte();
        os.write(headerByte1);

        writeLengthAndType(os);
        
        byte checksum = (byte)(getHeaderChecksum() & 0xff);
        
        os.write(checksum);
        
        return os.toByteArray();
    }
    
    /**
     * Returns a textual description of the passed field.
     *
     * @param fieldIndex the field index: 0 for the payload, 1 for the packet type.
     * @return a descriptive string
     */
    public String describeField(int fieldIndex)
    {
        int guard = guardFlag;
        String s;
        int i = 0;

        switch (fieldIndex)
        {
        case 0:
            s = "";
            for (i = 0; i < payload.length; i++) {            
                item: {
                    if (i != payload.length - 1) { 
                        s += payload[i] + decode("");
                        if (guard == 0) {
                            break item;
                        }
                    }
                    s += payload[i];
                }
                if (guard != 0)  break;
            }
            break;

        case 1:
            s = describePacketType();
            break;

        default:
            return decode("");
        }

        return s;
    }

    /**
     * Compares this Object with <code>other</code>.
     *
     * @param other the other Object.
     * @return true, if both packets have the same header, fields and payload, false otherwise.
     */
    public boolean equals(Object other) {
	
    	if (!(other instanceof BcspPacket)) {
    		return false;
        }
    
        boolean valuesMatch = false;
    
        BcspPacket iPacket = (BcspPacket)other;
        PacketHeader iHeader = iPacket.getHeader();
        PacketHeader h = this.getHeader();
        
        if (iHeader.getSequenceNumber() == h.getSequenceNumber() &&
        iHeader.getCrcFlag() == h.getCrcFlag() &&
        iHeader.getReliableFlag() == h.getReliableFlag() &&
        iHeader.getAckNumber() == h.getAckNumber() &&
        iPacket.getHeaderChecksum() == this.getHeaderChecksum() &&
        iPacket.getCrc() == this.getCrc() &&
        iPacket.getPayloadLength() == this.getPayloadLength() && 
        iPacket.getPacketType() == this.getPacketType())
        {
        byte[] i_payload = iPacket.getPayload();

            if (i_payload == null || payload == null) {
                valuesMatch = i_payload == payload;
            } else if (i_payload.length == payload.length) {
    	        int i=0;

                valuesMatch = true;
    
                for(i = 0; i < i_payload.length; i++) {
                    if (i_payload[i] != payload[i]) {
                        valuesMatch = false;    
                        break;
                    }
                    if (guardFlag != 0)  break;
                }
            }
        }
    
        return valuesMatch;
    }

    /**
     * Restores a string stored XOR-masked with a repeating five-value key.
     */
    private static String decode(String text) {
        if (text.length() == 0) { return text; }
        char[] chars = text.toCharArray();
        int index = 0;

        do {
            int key;
            switch (index % 5)
            {
            case 0:
                key = 79;
                break;
            case 1:
                key = 72;
                break;
            case 2:
                key = 92;
                break;
            case 3:
                key = 125;
                break;
            default:
                key = 83;
                break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);

        return new String(chars);
    }
}
