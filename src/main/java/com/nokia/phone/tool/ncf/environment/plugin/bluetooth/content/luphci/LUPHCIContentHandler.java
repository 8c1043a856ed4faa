package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.content.luphci;

import com.nokia.phone.tool.ncf.base.util.Debug;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.BTLog;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;
import com.nokia.phone.tool.ncf.pipeline.AbsMessageHandler;
import com.nokia.phone.tool.ncf.pipeline.ContentHandlerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Handler responsible for LUPHCI protocol content. Translate target HCI packet to standard HCI packet, while convert 
 * standard HCI packet to target LUPHCI packet.
 */
public class LUPHCIContentHandler extends AbsMessageHandler {

    private int mbrExpectedLength;
    private ByteArrayOutputStream mbrHCIMessage = new ByteArrayOutputStream();
    private int mbrHCIPacketType;

    /**
     * Start to handle target LUPHCI message to standard HCI message
     * 
     * @param anyMessage
     *            anyMessage bytes that present LUPHCI message from target
     */
    public void convertToStandard(ByteBuffer anyMessage) throws ContentHandlerException {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            // ignored
        }
        final byte[] msgData = super.getMessageInByteArray(anyMessage);
        for (int i = 0; i < msgData.length; i++) {
            try {
                addToHCIOverUARTMessage(msgData[i]);
            } catch (IOException e) {
                writeError("Invalid BT LUP Data", new StringBuffer().append("Failed to convert data from LUP format to HCI/H4 message. ").append(e.toString())
                        .toString(), msgData);
                e.printStackTrace();
            } catch (Exception e) {
                writeError("Invalid BT LUP Data", new StringBuffer().append("Failed to convert data from LUP format to HCI/H4 message. ").append(e.toString())
                        .toString(), msgData);
                e.printStackTrace();
            }
        }
    }

    /**
     * Add byte to HCI message, if full message is ready, parse it
     * @param b the byte to be added
     * @throws IOException in case the HCI Packet indicator is malformated
     */
    private void addToHCIOverUARTMessage(byte b) throws IOException {
        mbrHCIMessage.write(b);

        final byte[] hciOverUARTData = mbrHCIMessage.toByteArray();

        // A lone zero byte at the start of a frame is dropped, so the packet indicator is never
        // taken from a leading zero.
        if (hciOverUARTData.length == 1 && hciOverUARTData[0] == (byte) 0x00) {
            // we have run into a phase head byte.
            mbrHCIMessage.reset();

        } else if (hciOverUARTData.length == 2) {
            // On a bad indicator the buffer is cleared before rethrowing, so the next byte starts
            // a fresh frame instead of growing a broken one.
            try {
                mbrHCIPacketType = parseHCIPacketTypeFromUARTData(hciOverUARTData);
            } catch (IOException e) {
                mbrHCIMessage.reset();
                throw e;
            }
        } else if (hciOverUARTData.length == 4) {
            // The length field is bytes 2 and 3, read once the fourth byte arrives; the payload
            // starts at byte 4. A frame with no payload ends here and carries nothing.
            mbrExpectedLength = parseExpectedPacketLength(hciOverUARTData);
            if (mbrExpectedLength == 0) {
                mbrHCIMessage.reset();
            }
        } else if (hciOverUARTData.length > 4) {
            if (isFullHCIOverUARTPacket(hciOverUARTData, mbrExpectedLength)) {
                // Write as standard hci message so as target
                super.writeMessageToStandard(getAsStandardHCIOverUARTMessage(hciOverUARTData));
                // Resetting both the buffer and the length makes the next byte begin a new header.
                mbrExpectedLength = -1;
                mbrHCIMessage.reset();
            }
        }
    }
    
    
    /**
     * Generate standard HCI message so as target
     * @param hciOverUARTData the target message got so far
     * @return standard HCI command so as target
     */
    private byte[] getAsStandardHCIOverUARTMessage(byte[] hciOverUARTData) {
        // Drops the 4 header bytes and prepends the one-byte H4 type, e.g. 4 header plus 6 payload
        // gives 7 bytes. The padding byte after an odd length is left out.
        byte[] stdMsg = new byte[mbrExpectedLength + 1];
        stdMsg[0] = (byte) mbrHCIPacketType;
        System.arraycopy(hciOverUARTData, 4, stdMsg, 1, stdMsg.length - 1);
        return stdMsg;
    }

    /**
     * Parse the HCI packet indicator from target
     * @param hciOverUARTData array holding parsed target HCI message
     * @return the HCI packet type as number
     * @throws IOException in case the HCI Packet indicator is malformated
     */
    private short parseHCIPacketTypeFromUARTData(byte[] hciOverUARTData) throws IOException {
        // The two indicator bytes are taken in turned order and the first is zeroed, so only one
        // of them decides the type.
        final byte[] packetIndicatorBytes = ByteHelper.getTurnedBytes(hciOverUARTData, 0, 2);
        packetIndicatorBytes[0] = 0;

        int packetIndicator = ByteHelper.toUnsignedShort(packetIndicatorBytes, 0);
        // Maps LUP indicators to H4 types: 0x80 to 5, 0x81 to 1 (command), 0x82 to 2 (ACL), 0x84
        // to 4 (event); anything else throws.
        switch (packetIndicator) {
            case 0x00000080:
                packetIndicator = 0x00000005;
                break;
            case 0x00000081:
                packetIndicator = 0x00000001;
                break;
            case 0x00000082:
                packetIndicator = 0x00000002;
                break;
            case 0x00000084:
                packetIndicator = 0x00000004;
                break;
            default:
                throw new IOException(new StringBuffer().append("Invalid HCI packet type indicator, as int = ").append(packetIndicator).append(", as hex = ").append(
                        ByteHelper.getByteArrayAsHexString(new byte[] {
                            (byte) packetIndicator
                        })).toString());
        }
        return (short) packetIndicator;
    }

    /**
     * Parse the packet expected length
     * @param hciOverUARTData the data for expected length
     * @return parsed expected length as short
     */
    private short parseExpectedPacketLength(byte[] hciOverUARTData) {
        return ByteHelper.toShort(ByteHelper.getTurnedBytes(hciOverUARTData, 2, 2));
    }

    /**
     * Check if to sent HCI packet to standard one
     * @param hciOverUARTData the target data gotten so far
     * @param expectedLength the HCI packet expected length from the header field
     * @return if full HCI process through UART is completed
     */
    private boolean isFullHCIOverUARTPacket(byte[] hciOverUARTData, int expectedLength) {
        int headLength = 0;
        boolean isFullPacket = false;
        // At least 6 bytes are needed before a frame can end; a zero length frame ends with its
        // header.
        if (hciOverUARTData.length < 6) {
        	isFullPacket = false;
        } else if (expectedLength == 0) {
                isFullPacket = false;
        } else if (isOdd(expectedLength)) {
                headLength = 5;
                isFullPacket = hciOverUARTData.length == expectedLength + headLength;
        } else {
                headLength = 4;
                isFullPacket = hciOverUARTData.length == expectedLength + headLength;
        }
        return isFullPacket;
    }

    /**
     * A method to check whether an int value is odd
     * @param len the int value
     * @return check result whether it's odd
     */
    private boolean isOdd(int len) {
        return len % 2 != 0;
    }

    /**
     * Start to handle standard HCI to target LUPHCI message
     * 
     * @param anyMessage
     *            anyMessage bytes that present standard HCI message to target
     */
    public void convertToTarget(ByteBuffer anyMessage) throws ContentHandlerException {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            // ignored
        }

        final byte[] msgData = getMessageInByteArray(anyMessage);
        // Byte 0 is the H4 packet type; the rest is handed on starting at offset 1. An empty
        // message throws here.
        byte packetType = msgData[0];

        byte[] packetData = ByteHelper.getHCICommandAsLupPacket(packetType, msgData, 1);
        // Type 5 is the LUP control type mapped from 0x80 on the way in, so it is logged as
        // non-standard but still sent.
        if (packetType == 5) {
            writeWarning("Receiving LUP Control Packet",
                    new StringBuffer().append("Non standard LUP Control Packet received from NCF to ").append(getAliasId()).append(".").toString(), packetData);

        }
        ByteBuffer target = ByteBuffer.allocate(packetData.length);
        target.put(packetData);
        mbrListener.convertToTargetReady(target);
    }

    private void writeWarning(String title, String log, byte[] data) {
        BTLog.writeWarningLog(getAliasId(), title, log, data);
    }

    private void writeError(String title, String log, byte[] data) {
        BTLog.writeErrorLog(getAliasId(), title, log, data);
    }

    private void writeLog(String log) {
        Debug.writeLog(this, log);
    }
}
