/*
 * Frames BCSP packets onto a SlipChannel and back, adding and checking integrity fields. send
 * fills in the payload length, CRC flag and header checksum, then the optional CRC, before handing
 * the serialized packet to the channel. receive reads one frame, parses it and returns null when
 * the header checksum, payload length or CRC does not match. Both directions share the static CRC
 * model and lookup table, built once at class load, and send reads the global CRC setting from
 * BCSPConfig.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.config.BCSPConfig;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.frame.BcspPacket;

public class PacketCodec {
    private SlipChannel channel;
    private static int[] crcTable;
    private static com.nokia.phone.tool.ncf.base.util.crc.CRCModel crcModel = new com.nokia.phone.tool.ncf.base.util.crc.CRCModel(
            16, 0x1021, 0xffff, true, true, 0);

    static {
        crcTable = com.nokia.phone.tool.ncf.base.util.crc.CRC.generateLookupTable(crcModel);
    }

    public PacketCodec(SlipChannel c) {
        channel = c;
    }

    public void open() {
    }

    public void close() {
    }

    public void send(BcspPacket pkt) {
        // Length and CRC flag are set before the header checksum, because that checksum is
        // computed over the header bytes that hold them.
        pkt.setPayloadLength(pkt.getPayload().length);
        pkt.getHeader().setCrcFlag(BCSPConfig.getInstance().isCRCPresent() ? 1 : 0);
        pkt.setHeaderChecksum(headerChecksum(pkt));

        if (BCSPConfig.getInstance().isCRCPresent()) {
            int crc = payloadCrc(pkt);
            pkt.setCrc(crc);
            if (BCSPChannel.singleShot) {
                pkt.getHeader().setCrcFlag(0);
            }
        } else {
            pkt.getHeader().setCrcFlag(0);
        }

        byte[] bytes = pkt.toBytes();

        channel.sendFrame(bytes);
    }

    public static int headerChecksum(BcspPacket pkt) {
        byte[] data = pkt.toHeaderBytes();

        // Sums the first three header bytes, keeps the low 8 bits and inverts them: 0xC0, 0x10,
        // 0x00 sum to 0xD0, giving 0x2F. The mask makes the signed byte values harmless.
        return (data[0] + data[1] + data[2] & 0xff) ^ 0xff;
    }

    public static int payloadCrc(BcspPacket pkt) {
        byte[] bytes = pkt.toBytes();
        int crc = crcModel.getInitialValue();
        int i = 0;
        // Runs over all serialized bytes but the last two; receive recomputes it the same way and
        // compares it with getCrc().
        int n = bytes.length - 2;

        while (i < n) {
            crc = com.nokia.phone.tool.ncf.base.util.crc.CRC.nextCRC(bytes[i] & 0xff,
                    crc,
                    crcTable,
                    crcModel.getPolynomWidth(),
                    true);
            i++;
            if (BCSPChannel.singleShot) {
                break;
            }
        }

        if (crcModel.isOutputReflected()) {
            crc = (int) com.nokia.phone.tool.ncf.base.util.crc.CRC.reflect(crc, crcModel.getPolynomWidth());
        }

        crc = (int) (crc ^ crcModel.getXorOut());

        return crc;
    }

    public BcspPacket receive() {
        byte[] data = channel.readFrame();

        if (data == null)
            return null;

        BcspPacket pkt = new BcspPacket(data);

        if (headerChecksum(pkt) != pkt.getHeaderChecksum()) {
            return null;
        }

        if (pkt.getPayloadLength() != pkt.getPayload().length) {
            return null;
        }

        // The CRC is checked only when the received header says one is present, whatever the local
        // CRC setting is.
        if (pkt.getHeader().getCrcFlag() == 1) {
            if (payloadCrc(pkt) != pkt.getCrc()) {
                return null;
            }
        }

        return pkt;
    }
}
