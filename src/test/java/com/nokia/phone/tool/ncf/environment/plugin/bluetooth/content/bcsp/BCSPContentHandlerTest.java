/*
 * Plays a BCSP peer against product P of the example host: each packet is built by hand,
 * SLIP-framed and sent, and the replies are compared as hex strings. Every test first runs link
 * establishment on channel 1 (SYNC, SYNC_RESP, CONF, CONF_RESP) and then checks one feature:
 * reliable commands on channel 5, ACL data on channel 6, CRCs, dropping of damaged frames,
 * acknowledgement handling, retransmission, sequence wrap-around and thread cleanup. The
 * BCSPConfig object from getInstance is changed per test and set back in the @After method.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.content.bcsp;

import static org.junit.Assert.assertEquals;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.SlipChannel;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.config.BCSPConfig;
import com.nokia.phone.tool.ncf.host.ExampleHost;
import com.nokia.phone.tool.ncf.host.HostFixture;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A BCSP peer, built here byte by byte, talks to product P through the example host. */
public class BCSPContentHandlerTest {
    /**
     * Link-establishment payloads, always sent unreliably on channel 1 with sequence and
     * acknowledgement 0; expectFrame skips repeated SYNC and CONF frames that the host sends while
     * it waits for an answer.
     */
    private static final String SYNC = "da dc ed ed";
    private static final String SYNC_RESP = "ac af ef ee";
    private static final String CONF = "ad ef ac ed";
    private static final String CONF_RESP = "de ad d0 d0";
    private final HostFixture fixture = new HostFixture();
    private final BCSPConfig config = BCSPConfig.getInstance();

    private boolean open = true;

    @Before
    public void retransmitOnlyWhenTestedFor() {
        // A 2000 ms timeout keeps the host from resending reliable packets while ordinary tests
        // run; tests about retransmission or acknowledgements set a shorter one after this.
        config.setTimeout(2000);
    }

    @After
    public void closeAndRestoreDefaults() {
        if (open) {
            fixture.host.close("P");
        }
        // These settings belong to the object returned by getInstance, so they are set back here
        // to keep one test's CRC, retry and timeout choices out of later tests.
        config.setCRCPresent(false);
        config.setRetryLimit(20);
        config.setTimeout(250);
    }

    /** @return a SLIP frame of a BCSP packet, with the sequence and acknowledgement numbers */
    static String frame(boolean reliable, int seq, int ack, int channel, String payload, boolean crc) {
        byte[] data = payload.isEmpty() ? new byte[0] : HostFixture.bytes(payload);
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        // First header byte: bit 7 reliable, bit 6 CRC present, bits 3 to 5 acknowledgement, bits
        // 0 to 2 sequence; a reliable packet with seq 0 and ack 0 gives 0x80.
        packet.write((reliable ? 0x80 : 0) | (crc ? 0x40 : 0) | ack << 3 | seq);
        // The payload length has 12 bits: its low nibble sits above the 4-bit channel, and the
        // next byte holds the upper 8 bits; three payload bytes on channel 5 give 0x35 then 0x00.
        packet.write(data.length << 4 & 0xf0 | channel);
        packet.write(data.length >> 4);
        byte[] header = packet.toByteArray();
        // Header checksum is the ones' complement of the sum of the first three bytes, low 8 bits;
        // for 80 35 00 the sum is 0xb5 and the checksum 0x4a. Signed byte addition gives the same
        // low byte.
        packet.write(~(header[0] + header[1] + header[2]) & 0xff);
        packet.write(data, 0, data.length);
        if (crc) {
            // The CRC covers the header and the payload and is appended high byte first.
            int value = crc(packet.toByteArray());
            packet.write(value >> 8);
            packet.write(value & 0xff);
        }
        return ExampleHost.hex(SlipChannel.encodeFrame(packet.toByteArray()));
    }

    /** CRC-CCITT, shifted right from 0xffff, then bit-reversed. */
    static int crc(byte[] bytes) {
        // Reflected CCITT: the register starts at 0xffff and each byte is shifted out low bit
        // first with polynomial 0x8408.
        int crc = 0xffff;
        for (byte b : bytes) {
            crc ^= b & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? crc >>> 1 ^ 0x8408 : crc >>> 1;
            }
        }
        // Reverses all 32 bits, then keeps the upper 16, which is the 16-bit register in reverse
        // bit order.
        return Integer.reverse(crc) >>> 16;
    }

    private void expectFrame(String frame) throws InterruptedException {
        // Repeats of these two frames from P are skipped; the CRC flag follows the current config
        // because the host frames them that way.
        String sync = frame(false, 0, 0, 1, SYNC, config.isCRCPresent());
        String conf = frame(false, 0, 0, 1, CONF, config.isCRCPresent());
        long end = System.currentTimeMillis() + 5000;
        String next = fixture.next("P");
        // Stops at the wanted frame, at any frame that is not a SYNC or CONF repeat, or after 5
        // seconds; the assertion then fails on anything other than the wanted frame.
        while (!next.equals(frame) && (next.equals(sync) || next.equals(conf))
                && System.currentTimeMillis() < end) {
            next = fixture.next("P");
        }
        assertEquals(frame, next);
    }

    /** The event acknowledges the command; a bare acknowledgement may come before it. */
    private void expectEventAfterAnyAck(String ack, String event) throws InterruptedException {
        String next = fixture.next("P");
        if (next.equals(ack)) {
            next = fixture.next("P");
        }
        assertEquals(event, next);
    }

    private void establishLink(boolean crc) throws Exception {
        fixture.host.addProduct("P", "bcsp", 0);
        syncAndConfigure(crc);
    }

    private void syncAndConfigure(boolean crc) throws Exception {
        // The host must answer SYNC with SYNC_RESP, then send CONF, and answer the peer's CONF
        // with CONF_RESP before reliable traffic is accepted.
        fixture.send("P", frame(false, 0, 0, 1, SYNC, crc));
        expectFrame(frame(false, 0, 0, 1, SYNC_RESP, config.isCRCPresent()));
        fixture.send("P", frame(false, 0, 0, 1, SYNC_RESP, crc));
        expectFrame(frame(false, 0, 0, 1, CONF, config.isCRCPresent()));
        fixture.send("P", frame(false, 0, 0, 1, CONF_RESP, crc));
        fixture.send("P", frame(false, 0, 0, 1, CONF, crc));
        expectFrame(frame(false, 0, 0, 1, CONF_RESP, config.isCRCPresent()));
    }

    @Test
    public void linkCarriesReliableCommandsAndAclData() throws Exception {
        establishLink(false);
        // Channel 5 carries a command payload with no H4 type byte; the reply is an event with seq
        // 0 and ack 1, which acknowledges this packet.
        fixture.send("P", frame(true, 0, 0, 5, "03 0c 00", false));
        expectEventAfterAnyAck(frame(false, 0, 1, 0, "", false),
                frame(true, 0, 1, 5, "0e 04 04 03 0c 00", false));
        // Acknowledges the host's event (ack 1) so it is not resent while the rest of the test
        // runs.
        fixture.send("P", frame(false, 1, 1, 0, "", false));

        // A product added with last argument 1 receives the ACL data; channel 6 data reaches it
        // with the H4 type byte 02 put in front.
        fixture.host.addProduct("H", "h4", 1);
        fixture.send("P", frame(true, 1, 1, 6, "01 20 02 00 ca fe", false));
        fixture.expect("H", "02 01 20 02 00 ca fe");
    }

    @Test
    public void framesWithCrcAreCheckedAndSent() throws Exception {
        config.setCRCPresent(true);
        establishLink(true);
        String command = frame(true, 0, 0, 5, "03 0c 00", true);
        // Swaps the byte before the trailing c0 for ff, or fe if it already was ff, so the frame
        // stays whole but its CRC no longer matches.
        String badCrc = command.substring(0, command.length() - 5)
                + (command.endsWith("ff c0") ? "fe c0" : "ff c0");
        fixture.send("P", badCrc);
        fixture.expectNothing("P", 600);
        fixture.send("P", command);
        expectEventAfterAnyAck(frame(false, 0, 1, 0, "", true),
                frame(true, 0, 1, 5, "0e 04 04 03 0c 00", true));
    }

    @Test
    public void badHeaderChecksumIsDropped() throws Exception {
        establishLink(false);
        // 0x4a is the header checksum of this frame (see frame), so changing it to 0x4b leaves a
        // header that fails its check.
        fixture.send("P", frame(true, 0, 0, 5, "03 0c 00", false).replace(" 4a ", " 4b "));
        fixture.expectNothing("P", 400);
    }

    @Test
    public void truncatedFrameIsDroppedAndAStrayDelimiterKeepsTheReaderInStep() throws Exception {
        establishLink(false);
        String command = frame(true, 0, 0, 5, "03 0c 00", false);
        // Removes the last payload byte, so the frame ends short and must be dropped.
        fixture.send("P", command.replace(" 00 c0", " c0"));
        fixture.expectNothing("P", 400);
        // A lone delimiter between frames must not start a frame that swallows the following
        // command.
        fixture.send("P", "c0");
        fixture.send("P", command);
        expectEventAfterAnyAck(frame(false, 0, 1, 0, "", false),
                frame(true, 0, 1, 5, "0e 04 04 03 0c 00", false));
    }

    @Test
    public void ackOutOfRangeIsIgnored() throws Exception {
        config.setTimeout(300);
        establishLink(false);
        fixture.send("P", frame(true, 0, 0, 5, "03 0c 00", false));
        expectEventAfterAnyAck(frame(false, 0, 1, 0, "", false),
                frame(true, 0, 1, 5, "0e 04 04 03 0c 00", false));
        // Only one packet is outstanding, so ack 3 is out of range; the ack 1 after it is the
        // valid one.
        fixture.send("P", frame(false, 1, 3, 0, "", false));
        fixture.send("P", frame(false, 1, 1, 0, "", false));
        // Over three 300 ms timeouts pass here; any resent event would mean the valid
        // acknowledgement was lost.
        fixture.expectNothing("P", 1000);
    }

    @Test
    public void unacknowledgedPacketIsRetransmittedUpToTheLimitThenTheLinkRestarts()
            throws Exception {
        config.setRetryLimit(2);
        config.setTimeout(100);
        establishLink(false);
        fixture.send("P", frame(true, 0, 0, 5, "03 0c 00", false));
        String event = frame(true, 0, 1, 5, "0e 04 04 03 0c 00", false);
        int sent = 0;
        String next = fixture.next("P");
        // The host resends the unacknowledged event until its retry limit and then restarts the
        // link, which shows as a new SYNC.
        while (!next.equals(frame(false, 0, 0, 1, SYNC, false))) {
            sent += next.equals(event) ? 1 : 0;
            next = fixture.next("P");
        }
        // One first transmission plus a retry limit of 2 gives 3 copies of the event.
        assertEquals(3, sent);

        // the link comes back
        config.setTimeout(2000);
        // After the restart sequence numbers begin again at 0, so the same command and event
        // frames are used as before.
        syncAndConfigure(false);
        fixture.send("P", frame(true, 0, 0, 5, "03 0c 00", false));
        expectEventAfterAnyAck(frame(false, 0, 1, 0, "", false), event);
    }

    @Test
    public void sequenceNumbersWrapAfterSeven() throws Exception {
        establishLink(false);
        for (int i = 0; i < 9; i++) {
            // Nine rounds cover seq 7 followed by 0, and 0 followed by 1, so the wrap is crossed.
            int seq = i % 8;
            int next = (i + 1) % 8;
            fixture.send("P", frame(true, seq, seq, 5, "03 0c 00", false));
            expectEventAfterAnyAck(frame(false, 0, next, 0, "", false),
                    frame(true, seq, next, 5, "0e 04 04 03 0c 00", false));
            // Acknowledges each event before the next command, so the host's own sequence number
            // stays equal to seq.
            fixture.send("P", frame(false, next, next, 0, "", false));
        }
    }

    @Test
    public void stopLeavesNoThreadRunning() throws Exception {
        // Threads alive before the product exists are the baseline; any thread still alive after
        // close, beyond these, fails the test.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        fixture.host.addProduct("P", "bcsp", 0);
        // Waiting for the first SYNC makes sure the link threads have started before the product
        // is closed.
        expectFrame(frame(false, 0, 0, 1, SYNC, false));
        fixture.host.close("P");
        open = false;
        Thread.sleep(500);
        Set<Thread> after = new HashSet<>(Thread.getAllStackTraces().keySet());
        after.removeAll(before);
        assertEquals(new HashSet<Thread>(), after);
    }
}
