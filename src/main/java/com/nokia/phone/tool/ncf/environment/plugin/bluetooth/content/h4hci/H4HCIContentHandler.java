package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.content.h4hci;

import com.nokia.phone.tool.ncf.base.util.Debug;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.BTLog;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;
import com.nokia.phone.tool.ncf.pipeline.AbsMessageHandler;
import com.nokia.phone.tool.ncf.pipeline.ContentHandlerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Implements an HCI H4 converter.
 */
public class H4HCIContentHandler extends AbsMessageHandler {
    private ByteArrayOutputStream mbrHCIMessage = null;
    private int mbrHCIPacketType = -1;
    private int mbrExpectedLength = -1;

    public H4HCIContentHandler() {
        mbrHCIMessage = new ByteArrayOutputStream();
        mbrExpectedLength = -1;
    }

    public void convertToStandard(final ByteBuffer pData)
            throws ContentHandlerException {

        byte[] tempData = getMessageInByteArray(pData);

        synchronized (mbrHCIMessage) {
            for (int i = 0; i < tempData.length; i++) {
                try {
                    addToHCIH4Package(tempData[i]);
                } catch (IOException x) {
                    writeError("Failed to send BT data to Host Controller",
                            "Failed to manage HCI/H4 data received from BT MAC address " + getAliasId() + ". "
                                    + x.toString(),
                            tempData);
                    x.printStackTrace();
                } catch (Exception x) {
                    writeError("Failed to send BT data to Host Controller",
                            "Failed to manage HCI/H4 data received from BT MAC address " + getAliasId() + ". "
                                    + x.toString(),
                            tempData);
                    x.printStackTrace();
                }
            }
        }
    }

    /**
     * Add a byte to the temporary buffer so that it can be sent as
     * a whole package when it is complete.
     * @param pData the received byte
     * @throws IOException if the packet type cannot be parsed
     */
    protected void addToHCIH4Package(final byte pData) throws IOException {

        mbrHCIMessage.write(pData);

        // Cache the current message data for later processing
        byte[] tempData = mbrHCIMessage.toByteArray();

        if (tempData.length == 1
                && (tempData[0] != 1 && tempData[0] != 2
                        && tempData[0] != 3 && tempData[0] != 4)) {

            // Current byte is not a valid packet type identifier and we are not
            // getting any additional bytes. So reset the stored array.

            mbrHCIMessage.reset();
            mbrHCIPacketType = -1;
            mbrExpectedLength = -1;
        } else if (tempData.length == 1) {
            // This is the first byte of a package. It should be the package
            // identifier (according to H4 logic anyway).
            try {
                mbrHCIPacketType = parseHCIPacketTypeFromHCIH4(tempData);
            } catch (IOException x) {
                mbrHCIMessage.reset();
                mbrHCIPacketType = -1;
                mbrExpectedLength = -1;

                throw x;
            }
        } else {

            if (mbrExpectedLength == -1) {
                // we haven't completely resolved the size of the package yet.
                if (mbrHCIPacketType == 1 || mbrHCIPacketType == 3) {
                    if (tempData.length == 4) {
                        // This should be the 4th byte of the package contaning
                        // the length byte
                        mbrExpectedLength =
                                ByteHelper.getAsUnsignedByteValue(tempData[3]) + 4;
                    }
                } else if (mbrHCIPacketType == 2) {
                    if (tempData.length == 5) {
                        // Now we have all information to resolve the expected
                        // size of the package.
                        // Remember, ACL data is Little Endian.
                        byte[] tempLength = new byte[4];
                        tempLength[2] = tempData[4];
                        tempLength[3] = tempData[3];

                        mbrExpectedLength = ByteHelper.toInt(tempLength, 0) + 5;
                    }
                } else if (mbrHCIPacketType == 4) {
                    if (tempData.length == 3) {
                        mbrExpectedLength =
                                ByteHelper.getAsUnsignedByteValue(tempData[2]) + 3;
                    }
                }
            }

            if (mbrExpectedLength != -1) {
                if (isCompleteHCIH4Packet(tempData, mbrExpectedLength)) {

                    // Send the data
                    super.writeMessageToStandard(tempData);

                    // Reset the messages
                    mbrExpectedLength = -1;
                    mbrHCIPacketType = -1;
                    mbrHCIMessage.reset();
                }
            }
        }
    }

    private boolean isCompleteHCIH4Packet(final byte[] pData, final int pExpectedLength) {
        boolean isComplete = false;

        if (pData.length < 2) {
            isComplete = false;
        } else {
            if (pExpectedLength <= 0) {
                isComplete = false;
            } else {
                isComplete = (pData.length == pExpectedLength);
            }
        }

        return isComplete;
    }

    private byte parseHCIPacketTypeFromHCIH4(final byte[] tempData)
            throws IOException {
        byte packetType = 0;

        packetType = tempData[0];

        return packetType;
    }

    public void convertToTarget(final ByteBuffer pData)
            throws ContentHandlerException {
        // Frames with packet type identifier 0x05 are skipped
        byte[] tempData = getMessageInByteArray(pData);

        if (tempData[0] == 5) {
            writeError("Skipped Invalid HCI H4 Frame",
                    "HCI H4 packet frame contained invalid package type odentifier. (0x05)",
                    tempData);
        } else {
            ByteBuffer newBuffer = ByteBuffer.allocate(tempData.length);
            newBuffer.put(tempData);
            mbrListener.convertToTargetReady(newBuffer);
        }
    }

    private void writeLog(String s) {
        Debug.writeLog(this, s);
    }

    private void writeWarning(String pTitle, String pDesc, byte[] pData) {
        BTLog.writeWarningLog(getAliasId(), pTitle, pDesc, pData);
    }

    private void writeError(String pTitle, String pDesc, byte[] pData) {
        BTLog.writeErrorLog(getAliasId(), pTitle, pDesc, pData);
    }
}
