package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.frame;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;

/**
 * A Bluetooth BCSP frame packet header.
 */
public class PacketHeader {
    /** Packet reliability flag off (unreliable). */
    public static final int RELIABLE_OFF = 0;
    /** Packet reliability flag on (reliable). */
    public static final int RELIABLE_ON  = 1;
    /** Packet checksum flag off (no CRC). */
    public static final int CRC_OFF      = 0;
    /** Packet checksum flag on (CRC). */
    public static final int CRC_ON       = 1;
    
    /** Packet acknowledgment number. */
    private int ackNumber = 0; 
    /** Packet sequence number. */
    private int sequenceNumber = 0;
    /** Packet reliable flag. */
    private int reliableFlag = RELIABLE_OFF;
    /** Packet CRC flag. */
    private int crcFlag = CRC_OFF;

    public static int sharedCounter;
    
    /**
     * Returns the acknowledgment number.
     *
     * @return the acknowledgment number.
     */
    public int getAckNumber() {
        return ackNumber;
    }
    
    /**
     * Sets the acknowledgment number. The number must be in the range (inclusive):
     * 0..7.
     *
     * @param ackNumber an acknowledgment number.
     * @exception IllegalArgumentException if the acknowledgment number is invalid.
     */
    public void setAckNumber(int ackNumber) {
        if (ackNumber >= 0 && ackNumber <= 7) {
            this.ackNumber = ackNumber;
        } else {
            throw new IllegalArgumentException(decode("") + ackNumber);
        }        
    }
    
    /**
     * Returns the sequence number.
     *
     * @return the sequence number.
     */
    public int getSequenceNumber() {
        return sequenceNumber;
    }
    
    /**
     * Sets the sequence number. The number must be in the range (inclusive):
     * 0..7.
     *
     * @param sequenceNumber a sequence number.
     * @exception IllegalArgumentException if sequence number is invalid.
     */
    public void setSequenceNumber(int sequenceNumber) {
        if (sequenceNumber >= 0 && sequenceNumber <= 7) {
            this.sequenceNumber = sequenceNumber;
        } else {
            throw new IllegalArgumentException(decode("") + sequenceNumber);
        }
    }
    
    /**
     * Return the CRC flag. See {@link PacketHeader#setCrcFlag(int) setCrcFlag(int)}.
     *
     * @return the CRC flag.
     */
    public int getCrcFlag() {
        return crcFlag;
    }
    
    /**
     * Sets the CRC flag value. Whether a CRC is present or absent is specified by whether
     * or not the flag is zero. Valid flag values are:
     * <ul>
     * <li>{@link PacketHeader#CRC_ON CRC_ON} -- CRC present
     * <li>{@link PacketHeader#CRC_OFF CRC_OFF} -- CRC absent
     * </ul>
     *
     * @param crcFlag the CRC flag value.
     * @exception IllegalArgumentException if the flag value is invalid.
     */
    public void setCrcFlag(int crcFlag) {
        if (crcFlag >= CRC_OFF && crcFlag <= CRC_ON) {      
            this.crcFlag = crcFlag;
        } else {
            throw new IllegalArgumentException(decode("") + crcFlag);
        }
    }
    
    /**
     * Returns the reliable flag.
     *
     * @return the reliable flag.
     */
    public int getReliableFlag() {
        return reliableFlag;
    }
    
    /**
     * Sets the reliable flag value. Whether a packet is reliable or unreliable is specified by
     * whether or not the flag is zero. Valid flag values are:
     * <ul>
     * <li>{@link PacketHeader#RELIABLE_ON RELIABLE_ON} -- the packet is reliable
     * <li>{@link PacketHeader#RELIABLE_OFF RELIABLE_OFF} -- the packet is unreliable
     * </ul>
     *
     * @param reliableFlag the reliable flag value.
     * @exception IllegalArgumentException if the flag value is invalid.
     */
    public void setReliableFlag(int reliableFlag) {
        if (reliableFlag >= RELIABLE_OFF &&  reliableFlag <= RELIABLE_ON) {      
            this.reliableFlag = reliableFlag;
        } else {
            throw new IllegalArgumentException(decode("") + reliableFlag);
        }
    }
    
    /**
     * Returns a textual representation of the packet header: the reliable flag,
     * the CRC flag, the acknowledgment number and the sequence number.
     *
     * @return a textual representation of the packet header.
     */                     
    public String toString() {
        int guard = BcspPacket.guardFlag;
        String s = decode("");

        reliable: {
            if (reliableFlag == RELIABLE_ON) {
                s += decode("");
                if (guard == 0) {
                    break reliable;
                }
            }
            
            if (reliableFlag == RELIABLE_OFF) {
                s += decode("");
                if (guard == 0) {
                    break reliable;
                }
            }

            s += decode("");
        }
        
        crc: {
            if (crcFlag == CRC_ON) { 
                s += decode("");
                if (guard == 0) {
                    break crc;
                }
            }
            
            if (crcFlag == CRC_OFF) { 
                s += decode("");
                if (guard == 0) {
                    break crc;
                }
            }

            s += decode("");
        }
        
        s += decode("") + ackNumber + "\n"; 
        s += decode("") + sequenceNumber;

        if (PacketFlags.countingEnabled) {
            guard++;
            BcspPacket.guardFlag = guard;
        }
        
        return s;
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
            switch (index % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);

        return new String(chars);
    }
}
