/*
 * Bridges H4-framed HCI traffic and a BCSP stack. convertToTarget turns outgoing H4 frames into
 * payloads with ByteHelper.getHCICommandFromH4 and writes them to the BCSP command or ACL channel.
 * Incoming data from convertToStandard is appended to a shared input stream, which read() serves
 * one byte at a time through the communication interface handed to the stack in start(). start()
 * must run before convertToTarget, because only start() creates the stack and both channels and
 * launches one ReadChannelThread per channel; those threads feed received packets back through
 * sendToStandard.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.content.bcsp;

import com.nokia.phone.tool.ncf.base.util.Debug;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.BCSPChannel;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.BCSPEventListener;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.BCSPStack;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.IBCSPCommunication;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.frame.BcspPacket;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.content.h4hci.H4HCIContentHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.HciPacketInfo;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;
import com.nokia.phone.tool.ncf.pipeline.ContentHandlerException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Implements an HCI H4 converter for the BCSP protocol.
 */
public class BCSPContentHandler extends H4HCIContentHandler implements IBCSPCommunication,
                BCSPEventListener {
    private boolean open = false;
    private ByteArrayInputStream inStream = null;
    /**
     * Guards inStream across convertToStandard, read, close and stop; it is a separate monitor
     * from the one sendToStandard uses.
     */
    private Object lock = null;
    private BCSPStack bcspStack = null;
    private BCSPChannel cmdChannel = null;
    private BCSPChannel aclChannel = null;
    private ReadChannelThread[] readChannels = null;

    public BCSPContentHandler() {
        lock = new Object();
    }

    public void convertToStandard(final ByteBuffer buffer)
            throws ContentHandlerException {
        byte[] message = getMessageInByteArray(buffer);
        // Unread bytes left in the old stream are copied first and the new message is appended
        // after them, so order is kept: 3 unread bytes plus a 5-byte message give an 8-byte stream
        // with the old 3 first.
        synchronized (lock) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (inStream != null) {
                int i = 0;
                while ((i = inStream.read()) != -1) {
                    stream.write(i);
                }
                try {
                    inStream.close();
                } catch (IOException x) {
                }
                inStream = null;
            }
            try {
                stream.write(message);
            } catch (IOException x) {
            }
            inStream = new ByteArrayInputStream(stream.toByteArray());
        }
    }

    /**
     * Synchronized on this because both reader threads call it, and the inherited H4 reassembler
     * keeps per-packet state that must not interleave.
     */
    public synchronized void sendToStandard(final byte b[]) {
        for (int i = 0; i < b.length; i++) {
            try {
                addToHCIH4Package(b[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void convertToTarget(final ByteBuffer buffer)
            throws ContentHandlerException {
        byte[] message = getMessageInByteArray(buffer);

        byte[] payload = ByteHelper.getHCICommandFromH4(message);

        // Command and event frames share the command channel; any other type byte is printed and
        // dropped.
        switch (message[0]) {
            case HciPacketInfo.TYPE_COMMAND:
            case HciPacketInfo.TYPE_EVENT: {
                cmdChannel.write(payload);
                break;
            }

            case HciPacketInfo.TYPE_ACL: {
                aclChannel.write(payload);
                break;
            }
            default:
                System.out
                        .println("BCSPContentHandler: No HCI Command or event or ACL packet - "
                                + message[0]);
        }
    }

    public void start() throws ContentHandlerException {
        bcspStack = new BCSPStack();
        bcspStack.init(this);
        cmdChannel = bcspStack.getChannel(BcspPacket.TYPE_HCI_COMMAND, true);
        aclChannel = bcspStack.getChannel(BcspPacket.TYPE_ACL, true);

        // Index 0 drains the command channel and index 1 the ACL channel.
        readChannels = new ReadChannelThread[2];
        readChannels[0] =
                new ReadChannelThread(this, cmdChannel);
        readChannels[1] =
                new ReadChannelThread(this, aclChannel);

        for (int i = 0; i < readChannels.length; i++) {
            readChannels[i].start();
        }
        bcspStack.setBCSPEventListener(this);
    }

    /**
     * Threads are terminated before the stack is closed, and buffered input is dropped last; the
     * null checks make a repeated stop harmless.
     */
    public void stop() throws ContentHandlerException {
        if (readChannels != null) {
            for (int i = 0; i < readChannels.length; i++) {
                readChannels[i].terminate();
            }
            readChannels = null;
        }
        if (bcspStack != null) {
            bcspStack.close();
            bcspStack = null;
        }
        synchronized (lock) {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException x) {
                }
            }
            inStream = null;
        }
    }

    public void write(final byte[] b) {
        // put leaves the buffer position at its end; the buffer is handed to the listener without
        // a flip.
        ByteBuffer buffer = ByteBuffer.allocate(b.length);
        buffer.put(b);

        try {
            mbrListener.convertToTargetReady(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte read() {
        // waits for data while open: -1 stands for no data only when closed
        do {
        // A fully consumed stream is discarded so the next convertToStandard starts a fresh one
        // instead of copying an empty remainder.
        synchronized (lock) {
            if (inStream != null) {
                int i = inStream.read();
                if (i != -1) {
                    return (byte) i;
                }
                inStream = null;
            }
        }

        try {
            // Polls every 20 ms; when not open the loop runs once, so a read with no buffered data
            // returns -1 right away.
            Thread.sleep(20);
        } catch (Exception x) {
        }
        } while (open);

        return -1;
    }

    public boolean open() {
        open = true;
        return true;
    }

    /**
     * Discards all unread input and clears the flag, which ends any waiting read after its current
     * sleep.
     */
    public boolean close() {
        synchronized (lock) {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException x) {
                }
                inStream = null;
            }
        }
        open = false;
        return true;
    }

    public boolean isOpen() {
        return open;
    }

    public void setInitParams(String params) {
    }

    public void bcspEvent(int eventType, Object eventData) {
        // Only event types 0 and 1 reset the stack; every other event is ignored.
        if ((eventType == 0) || (eventType == 1)) {
            bcspStack.reset();
        }
    }

    public void writeLog(String s) {
        Debug.writeLog(this, s);
    }
}
