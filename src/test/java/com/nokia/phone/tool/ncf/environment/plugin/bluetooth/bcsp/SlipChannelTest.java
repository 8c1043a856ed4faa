/*
 * Checks SLIP framing by round-tripping bytes through the encoder and decoder, and checks how
 * BcspPacket equality treats a missing payload compared with an empty one.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.frame.BcspPacket;
import com.nokia.phone.tool.ncf.host.HostFixture;

import org.junit.Test;

public class SlipChannelTest {

    @Test
    public void delimiterAndEscapeBytesAreEscaped() {
        byte[] data = HostFixture.bytes("01 c0 db 02");
        byte[] frame = SlipChannel.encodeFrame(data);
        // The frame starts and ends with c0, each c0 inside becomes db dc, and each db becomes db
        // dd.
        assertArrayEquals(HostFixture.bytes("c0 01 db dc db dd 02 c0"), frame);
        assertArrayEquals(data, SlipChannel.decodeFrame(frame));
    }

    @Test
    public void packetsWithoutPayloadCompare() {
        assertEquals(new BcspPacket(), new BcspPacket());
        BcspPacket empty = new BcspPacket();
        empty.setPayload(new byte[0]);
        // A packet whose payload was never set does not equal one whose payload is an empty array.
        assertFalse(new BcspPacket().equals(empty));
    }
}
