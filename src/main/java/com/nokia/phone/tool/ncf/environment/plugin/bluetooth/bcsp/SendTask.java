/*
 * Single sender thread that drains a packet queue through PacketCodec every 5 ms. enqueue puts
 * unreliable packets at the head and reliable ones at the tail, so unreliable traffic overtakes
 * queued reliable traffic. When BCSPLink reports its terminated flag and nothing is queued, the
 * loop sends an empty unreliable ACK carrying the link's current sequence number; every send
 * clears that flag.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.frame.BcspPacket;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.frame.PacketHeader;

import java.util.Vector;

class SendTask implements Runnable {
    private BCSPLink link;
    private PacketCodec codec;
    private Vector queue = new Vector(10);
    private Object qLock = new Object();
    private volatile boolean stop = false;

    public SendTask(BCSPLink link, PacketCodec codec) {
        this.link = link;
        this.codec = codec;
    }

    public void enqueue(BcspPacket pkt) {
        synchronized (qLock) {
            // Reliable flag 0 means unreliable: a queue of R1, R2 plus an unreliable U becomes U,
            // R1, R2.
            if (pkt.getHeader().getReliableFlag() == 0) {
                queue.insertElementAt(pkt, 0);
                if (BCSPChannel.singleShot)
                    queue.add(pkt);
            } else {
                queue.add(pkt);
            }
        }
    }

    public void requestStop() {
        stop = true;
    }

    public void clearQueue() {
        synchronized (qLock) {
            queue.clear();
        }
    }

    public int queueSize() {
        return queue.size();
    }

    public void run() {
        while (!stop) {
            // When the link asks for it and nothing is queued,
            // send an empty packet.
            if (link.getTerminated()) {
                if (queue.size() == 0) {
                    BcspPacket pkt = new BcspPacket();
                    PacketHeader hdr = pkt.getHeader();

                    hdr.setAckNumber(0);
                    hdr.setSequenceNumber(link.getSequence());
                    hdr.setReliableFlag(0); // unreliable

                    pkt.setPayload(new byte[0]);
                    pkt.setPayloadLength(0);
                    pkt.setPacketType(BcspPacket.TYPE_ACK);

                    codec.send(pkt);
                    link.setTerminated(false);
                }

            }

            if (queue.size() > 0) {
                // The packet stays at the head while it is sent and is then removed as that object
                // rather than by index, so an unreliable packet inserted at index 0 in the
                // meantime is not dropped.
                BcspPacket pkt = (BcspPacket) queue.elementAt(0);
                codec.send(pkt);
                queue.remove(pkt);
                link.setTerminated(false);
            }

            try {
                Thread.sleep(5);
            } catch (InterruptedException ie) {
                if (BCSPChannel.singleShot) {
                    break;
                }
            }
        }
    }
}
