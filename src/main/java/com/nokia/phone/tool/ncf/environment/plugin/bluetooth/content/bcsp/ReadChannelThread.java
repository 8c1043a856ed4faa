/*
 * Drains one BCSP channel on its own thread: each received packet is given an HCI packet type,
 * wrapped into an H4 frame by ByteHelper.getH4FromHCICommand and passed to
 * BCSPContentHandler.sendToStandard. The loop runs until terminate() sets the volatile flag and
 * interrupts the thread.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.content.bcsp;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.BCSPChannel;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.frame.BcspPacket;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.PacketBuilder;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.HciPacketInfo;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;

/**
 * Reads packets from a BCSP channel and forwards them as H4 frames until terminated.
 */
class ReadChannelThread extends Thread {
    private BCSPContentHandler contentHandler = null;
    private BCSPChannel channel = null;
    /**
     * Volatile so a terminate() call from another thread is seen by the run loop.
     */
    private volatile boolean terminated = false;

    public ReadChannelThread(BCSPContentHandler contentHandler, BCSPChannel channel) {
        this.contentHandler = contentHandler;
        this.channel = channel;

        // Flips the static flag shared by every thread each time one is built while debug is on.
        if (PacketBuilder.debug) {
            PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
        }
    }

    public void terminate() {
        terminated = true;
        interrupt();
    }

    public void run() {
        boolean debug = PacketBuilder.debug;
        while (!terminated) {
            BcspPacket bcspPkt = channel.receive();
            // A null packet skips straight back to the terminated check.
            if (bcspPkt == null) {
                continue;
            }

            int packetType = 0;
            byte[] hciPayLoad = null;
            boolean logPacketType = debug;

            // Without debug, ACL packets keep TYPE_ACL; with debug they continue into the command
            // case below.
            switch (bcspPkt.getPacketType()) {
                case BcspPacket.TYPE_ACL:
                    packetType = HciPacketInfo.TYPE_ACL;
                    if (!debug) {
                        break;
                    }
                    // fall through
                case BcspPacket.TYPE_HCI_COMMAND:
                    // Product category 1 without debug marks command-channel packets as events,
                    // otherwise they are tagged as commands.
                    if (contentHandler.getProductCategory() == 1 && !debug) {
                        packetType = HciPacketInfo.TYPE_EVENT;
                    } else {
                        packetType = HciPacketInfo.TYPE_COMMAND;
                    }
                    break;
                // Unknown BCSP types are logged and still forwarded with packetType left at 0.
                default:
                    logPacketType = true;
                    break;
            }

            if (logPacketType) {
                System.out.println(decode("") + bcspPkt.getPacketType());
            }

            hciPayLoad = ByteHelper.getH4FromHCICommand(packetType, bcspPkt.getPayload());

            contentHandler.sendToStandard(hciPayLoad);

            try {
                sleep(5);
            } catch (InterruptedException x) {
                // An interrupt ends the loop here only in debug mode; otherwise the loop re-checks
                // terminated, which terminate() sets before interrupting.
                if (debug) {
                    break;
                }
            }
        }
    }

    /**
     * Reverses the XOR masking applied to embedded strings.
     */
    private static String decode(String s) {
        // Empty input is returned as is, which also keeps the do-while below from indexing an
        // empty array.
        if (s.length() == 0) { return s; }
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int key;
            // The key cycles through five values by index, so characters 0 and 5 share a key, as
            // do 1 and 6.
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);
        return new String(chars);
    }
}
