/*
 * Checks the packet decoders directly on byte arrays: H4 packets split by type, SDP data elements
 * written and walked, an SDP PDU taken from an L2CAP frame, UUID forms compared, RFCOMM frame FCS,
 * multiplexer commands, L2CAP options and OBEX headers, and stream readers failing when a packet
 * ends early.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.frames.Frame;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.frames.MultiplexerCommand;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.records.CommandPacket;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.records.DataElement;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.records.RecordEnumerator;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.records.Uuid;
import com.nokia.phone.tool.ncf.host.HostFixture;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.math.BigInteger;

import org.junit.Test;

public class PacketDecodersTest {

    private static HCIPacket packetOf(String hex) {
        byte[] bytes = HostFixture.bytes(hex);
        // Parses the whole array as one H4 packet; an unknown type byte gives null.
        return new HciPacketInfo(bytes, 0, bytes.length).getPacket();
    }

    @Test
    public void h4PacketsComeOutAsTheirKind() {
        HCICommandPacket command = (HCICommandPacket) packetOf("01 03 0c 00");
        // Opcode 0x0c03 is stored low byte first; OGF is 0x0c03 >> 10 = 3 and OCF is 0x0c03 &
        // 0x3ff = 3.
        assertEquals(3, command.getOgf());
        assertEquals(3, command.getOcf());
        OpcodeCommand event = (OpcodeCommand) packetOf("04 0e 04 01 03 0c 00");
        assertEquals(0x0e, event.getOpcode());
        assertEquals(4, event.getPayloadLength());
        HCIAclPacket acl = (HCIAclPacket) packetOf("02 01 20 04 00 de ad be ef");
        // 01 20 is the little-endian word 0x2001: handle 0x2001 & 0x0fff = 1, boundary flag bits
        // 12 and 13 = 2.
        assertEquals(1, acl.getHandle());
        assertEquals(2, acl.getPacketBoundaryFlag());
        assertArrayEquals(HostFixture.bytes("de ad be ef"), acl.getPayload());
        assertNull(packetOf("07 01 02"));
    }

    @Test
    public void sdpSequenceIsWalkedElementByElement() {
        DataElement sequence = new DataElement(new DataElement[] {new DataElement(),
                new DataElement(-5, true, DataElement.SIZE_1),
                new DataElement(300, false, DataElement.SIZE_1),
                new DataElement(new Uuid(0x1101)),
                new DataElement("Caf\u00e9", DataElement.TYPE_TEXT)}, DataElement.TYPE_SEQUENCE);
        // Each element header is type << 3 | size index: 0x35 is a sequence with a one-byte size
        // (16 bytes follow), 0x11 a two-byte signed int, 0x09 a two-byte unsigned int, 0x19 a
        // 16-bit UUID and 0x25 text with a one-byte length; the accented letter is one byte, e9.
        assertArrayEquals(HostFixture.bytes("35 10 00 11 ff fb 09 01 2c 19 11 01 25 04 43 61 66 e9"),
                sequence.getData());
        RecordEnumerator elements = sequence.getElements();
        assertEquals(DataElement.TYPE_NIL, ((DataElement) elements.nextElement()).getType());
        assertEquals(BigInteger.valueOf(-5), ((DataElement) elements.nextElement()).getNumber());
        assertEquals(BigInteger.valueOf(300), ((DataElement) elements.nextElement()).getNumber());
        assertEquals(0x1101, ((DataElement) elements.nextElement()).getUuid().getIntValue());
        assertEquals("Caf\u00e9", ((DataElement) elements.nextElement()).getString());
        assertFalse(elements.hasMoreElements());
    }

    @Test
    public void sdpPduIsTakenFromAnL2capFrameAndCopiedWhole() {
        // L2CAP length 0007 and channel 0040 come first; the PDU is code 06, transaction id 0001,
        // parameter length 0002, then aa bb.
        byte[] frame = HostFixture.bytes("07 00 40 00 06 00 01 00 02 aa bb");
        HciEventPacket l2cap = new HciEventPacket();
        l2cap.setBytes(frame, 0, frame.length);
        CommandPacket pdu = new CommandPacket(l2cap);
        assertEquals(6, pdu.getCode());
        assertEquals(1, pdu.getWord1());
        CommandPacket copy = pdu.copy();
        // The copy holds the whole seven-byte PDU without the L2CAP header.
        assertArrayEquals(HostFixture.bytes("06 00 01 00 02 aa bb"), copy.getData());
    }

    @Test
    public void shortUuidEqualsItsLongForm() {
        // A 16-bit UUID is equal to its 128-bit form on the base UUID and differs from a
        // neighbouring value; a 32-bit value equals its hex form, and four hex digits give two
        // bytes.
        assertEquals(new Uuid("0000110100001000800000805F9B34FB"), new Uuid(0x1101));
        assertFalse(new Uuid("0000110200001000800000805F9B34FB").equals(new Uuid(0x1101)));
        assertEquals(new Uuid(0xFFFFFFFF), new Uuid("FFFFFFFF"));
        assertArrayEquals(HostFixture.bytes("ab cd"), new Uuid("ABCD").getData());
    }

    @Test
    public void rfcommFrameCarriesTheSpecifiedFcsAndAChangedByteFails() {
        byte[] sabm = new Frame(Frame.SABM, true, true).toBytes(true);
        // Address 03 (DLCI 0, C/R and EA set), control 3f (SABM with poll bit), length 01 (zero
        // with EA), then FCS 1c.
        assertArrayEquals(HostFixture.bytes("03 3f 01 1c"), sabm);
        assertTrue(new Frame(sabm, 0, sabm.length).isChecksumValid());
        // Flipping one bit of the address byte must make the checksum fail.
        sabm[0] ^= 0x04;
        assertFalse(new Frame(sabm, 0, sabm.length).isChecksumValid());
        try {
            new Frame(HostFixture.bytes("03 3f 01"), 0, 3);
            fail("a frame without its FCS was taken");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void multiplexerCommandIsReadAtItsOffset() {
        MultiplexerCommand pn = new MultiplexerCommand();
        pn.parse(HostFixture.bytes("aa bb cc 83 11 02 00 f0 07 00 7f 00 07"), 3, 10);
        // Parsing starts at offset 3: type byte 0x83 shifted right by two gives 0x20, and length
        // byte 0x11 >> 1 gives the 8 payload bytes.
        assertEquals(0x20, pn.getType());
        assertArrayEquals(HostFixture.bytes("02 00 f0 07 00 7f 00 07"), pn.getPayload());
    }

    @Test
    public void l2capOptionsAndObexHeadersReadBack() {
        byte[] options = HostFixture.bytes("01 02 a0 02 02 02 ff ff");
        EventPacket option = new EventPacket(options, 0, options.length);
        assertEquals(1, option.getType());
        // Each option is type, one-byte length and a little-endian value: 02a0 is 672; skipToType
        // moves on to option 2, whose value is 0xffff.
        assertEquals(672, option.getValue());
        assertTrue(option.skipToType(2));
        assertEquals(0xffff, option.getValue());
        byte[] header = HostFixture.bytes("c3 00 00 00 10");
        // The EventPacket of sub-package a takes the type from the low six bits of the header
        // byte: 0xc3 & 0x3f = 3.
        assertEquals(3, new com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.a
                .EventPacket(header, 0, header.length).getType());
    }

    /**
     * The timeout fails the test if a reader keeps waiting on a stream that has ended.
     */
    @Test(timeout = 5000)
    public void streamThatEndsBeforeThePacketIsWholeFails() throws Exception {
        // no packet type; a payload cut short; no wrapper type; an odd payload without its pad
        String[] h4 = {"07", "04 0e 04 01"};
        // 07 00 has an unknown indicator and nothing after it; the second frame has length 3 but
        // no pad byte.
        String[] wrapped = {"07 00", "81 00 03 00 03 0c 00"};
        for (int i = 0; i < 2; i++) {
            try {
                new HciPacketInfo().readFrom(new ByteArrayInputStream(HostFixture.bytes(h4[i])));
                fail(h4[i]);
            } catch (EOFException expected) {
            }
            try {
                new HciVendorPacket().readFrom(new ByteArrayInputStream(HostFixture.bytes(wrapped[i])));
                fail(wrapped[i]);
            } catch (EOFException expected) {
            }
        }
    }
}
