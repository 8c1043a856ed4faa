/*
 * Drives the emulated controller through H4 products as an HCI host would, checking each reply
 * byte for byte. A, B and C are emulated controllers that see each other for inquiry, remote name,
 * connections, authentication and mode changes; fixture.connect returns the handle of an A to B
 * connection, as the tests that use it show. The last test adds a product with last argument 1,
 * whose events are passed to the other products while it takes their commands.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci;

import com.nokia.phone.tool.ncf.host.HostFixture;

import org.junit.Test;

/** The emulated controller, driven as products A and B through the example host. */
public class HCICommandHandlerTest {
    /**
     * Device addresses of products A and B, least significant byte first, as returned by reading
     * the address and carried in events.
     */
    private static final String A = "35 7b 12 31 00 00";
    private static final String B = "35 7b 12 32 00 00";
    private final HostFixture fixture = new HostFixture();

    @Test
    public void resetAndReadBdAddrAreAnswered() throws Exception {
        fixture.host.addProduct("A", "h4", 0);
        // A command complete event reads 04 0e, length, 04 free command slots, the opcode low byte
        // first, then status 00 and any return values.
        fixture.send("A", "01 03 0c 00");
        fixture.expect("A", "04 0e 04 04 03 0c 00");
        fixture.send("A", "01 09 10 00");
        fixture.expect("A", "04 0e 0a 04 09 10 00 " + A);
        fixture.send("A", "01 39 0c 00");
        // One entry of three bytes is reported before any write.
        fixture.expect("A", "04 0e 08 04 39 0c 00 01 33 8b 9e");
        fixture.send("A", "01 3a 0c 07 02 33 8b 9e 00 8b 9e");
        fixture.expect("A", "04 0e 04 04 3a 0c 00");
        fixture.send("A", "01 39 0c 00");
        // The two entries written by opcode 0c3a are read back with count 02, so the list is kept
        // per controller.
        fixture.expect("A", "04 0e 0b 04 39 0c 00 02 33 8b 9e 00 8b 9e");
    }

    @Test
    public void localNameAndClassOfDeviceAreKept() throws Exception {
        fixture.host.addProduct("A", "h4", 0);
        fixture.send("A", "01 13 0c 04 41 6c 69 00");
        fixture.expect("A", "04 0e 04 04 13 0c 00");
        fixture.send("A", "01 24 0c 03 0c 02 5a");
        fixture.expect("A", "04 0e 04 04 24 0c 00");
        // An unknown opcode gets no event at all; the next event must be the answer to 0c23.
        fixture.send("A", "01 99 0c 00");
        fixture.send("A", "01 23 0c 00");
        fixture.expect("A", "04 0e 07 04 23 0c 00 0c 02 5a");
        fixture.send("A", "01 14 0c 00");
        String name = fixture.next("A");
        // The local name is returned in a 248-byte field padded with zeros (length 0xfc = 1 + 2 +
        // 1 + 248), so only the start is compared.
        org.junit.Assert.assertTrue(name, name.startsWith("04 0e fc 04 14 0c 00 41 6c 69 00 00"));
    }

    @Test
    public void inquiryFindsOnlyDevicesWithInquiryScan() throws Exception {
        fixture.host.addProduct("A", "h4", 0);
        fixture.host.addProduct("B", "h4", 0);
        // Scan enable 03 lets B be found by inquiry; the later 02 does not.
        fixture.send("B", "01 1a 0c 01 03");
        fixture.expect("B", "04 0e 04 04 1a 0c 00");
        fixture.send("A", "01 01 04 05 33 8b 9e 01 00");
        // Command status (0f) comes first, then one inquiry result (02) per device found, then
        // inquiry complete (01).
        fixture.expect("A", "04 0f 04 00 04 01 04");
        fixture.expect("A", "04 02 0f 01 " + B + " 01 00 00 04 02 5a 00 00");
        fixture.expect("A", "04 01 01 00");

        fixture.send("B", "01 1a 0c 01 02");
        fixture.expect("B", "04 0e 04 04 1a 0c 00");
        fixture.send("A", "01 01 04 05 33 8b 9e 01 00");
        fixture.expect("A", "04 0f 04 00 04 01 04");
        fixture.expect("A", "04 01 01 00");

        // Num_Responses counts the results, not the products looked at
        fixture.host.addProduct("C", "h4", 0);
        fixture.send("B", "01 1a 0c 01 03");
        fixture.expect("B", "04 0e 04 04 1a 0c 00");
        fixture.send("C", "01 1a 0c 01 03");
        fixture.expect("C", "04 0e 04 04 1a 0c 00");
        fixture.send("A", "01 01 04 05 33 8b 9e 01 01");
        fixture.expect("A", "04 0f 04 00 04 01 04");
        // Whether B or C is reported is not fixed, so only the address prefix common to both is
        // checked.
        org.junit.Assert.assertTrue(fixture.next("A").startsWith("04 02 0f 01 35 7b 12 3"));
        fixture.expect("A", "04 01 01 00");
        fixture.send("A", "01 01 04 05 33 8b 9e 01 02");
        fixture.expect("A", "04 0f 04 00 04 01 04");
        org.junit.Assert.assertTrue(fixture.next("A").startsWith("04 02 0f 01 35 7b 12 3"));
        org.junit.Assert.assertTrue(fixture.next("A").startsWith("04 02 0f 01 35 7b 12 3"));
        fixture.expect("A", "04 01 01 00");

        // a device closed while the inquiry walks the products is passed over
        fixture.send("A", "01 01 04 05 33 8b 9e 02 00");
        fixture.expect("A", "04 0f 04 00 04 01 04");
        Thread.sleep(400);
        fixture.host.close("C");
        String event;
        do {
            event = fixture.next("A");
        } while (event.startsWith("04 02 0f"));
        org.junit.Assert.assertEquals("04 01 01 00", event);
    }

    @Test
    public void connectionIsSetUpOnceAndOnlyToKnownDevices() throws Exception {
        String handle = fixture.connect();
        fixture.send("B", "01 13 0c 04 42 6f 62 00");
        fixture.expect("B", "04 0e 04 04 13 0c 00");
        fixture.send("A", "01 19 04 0a " + B + " 01 00 00 00");
        fixture.expect("A", "04 0f 04 00 04 19 04");
        String name = fixture.next("A");
        // The remote name event carries the name B wrote, padded like the local name.
        org.junit.Assert.assertTrue(name, name.startsWith("04 07 ff 00 " + B + " 42 6f 62 00"));

        fixture.send("A", "01 05 04 0d " + B + " 18 cc 01 00 00 00 01");
        // B is already connected, so status 0b is returned; an address no product has gets 02, and
        // B sees no connection request.
        fixture.expect("A", "04 0f 04 0b 04 05 04");
        fixture.send("A", "01 05 04 0d 35 7b 12 39 00 00 18 cc 01 00 00 00 01");
        fixture.expect("A", "04 0f 04 02 04 05 04");
        fixture.expectNothing("B", 200);
    }

    @Test
    public void remoteInformationAndEncryptionAreAnswered() throws Exception {
        String h = fixture.connect();
        // Each of these commands is answered with a command status and then its own event carrying
        // the connection handle.
        fixture.send("A", "01 1b 04 02 " + h);
        fixture.expect("A", "04 0f 04 00 04 1b 04");
        fixture.expect("A", "04 0b 0b 00 " + h + " ff 18 08 00 00 00 00 00");
        fixture.send("A", "01 1d 04 02 " + h);
        fixture.expect("A", "04 0f 04 00 04 1d 04");
        fixture.expect("A", "04 0c 08 00 " + h + " 01 ff ff 00 00");
        fixture.send("A", "01 1f 04 02 " + h);
        fixture.expect("A", "04 0f 04 00 04 1f 04");
        fixture.expect("A", "04 1c 05 00 " + h + " 00 00");
        fixture.send("A", "01 13 04 03 " + h + " 01");
        fixture.expect("A", "04 0f 04 00 04 13 04");
        fixture.expect("A", "04 08 04 00 " + h + " 01");
    }

    @Test
    public void authenticationPairsBothDevicesWithPins() throws Exception {
        String h = fixture.connect();
        String pin = " 04 31 32 33 34 00 00 00 00 00 00 00 00 00 00 00 00";
        fixture.send("A", "01 11 04 02 " + h);
        fixture.expect("A", "04 0f 04 00 04 11 04");
        // With no stored key A is asked for one (17), declines, and is asked for a PIN (16); B is
        // then asked for its PIN.
        fixture.expect("A", "04 17 06 " + B);
        fixture.send("A", "01 0c 04 06 " + B);
        fixture.expect("A", "04 0e 0a 04 0c 04 00 " + B);
        fixture.expect("A", "04 16 06 " + B);
        fixture.send("A", "01 0d 04 17 " + B + pin);
        fixture.expect("A", "04 0e 0a 04 0d 04 00 " + B);
        fixture.expect("B", "04 16 06 " + A);
        fixture.send("B", "01 0d 04 17 " + A + pin);
        fixture.expect("B", "04 0e 0a 04 0d 04 00 " + A);
        // Skips 04 18 17 and the six address bytes (27 characters) and takes the 16 key bytes (47
        // characters); A must receive the same key with key type 00.
        String key = fixture.next("B").substring(27, 74);
        fixture.expect("A", "04 18 17 " + B + " " + key + " 00");
        fixture.expect("A", "04 06 03 00 " + h);

        // A replies with a link key, B has none: the PIN of A completes its authentication
        fixture.send("A", "01 11 04 02 " + h);
        fixture.expect("A", "04 0f 04 00 04 11 04");
        fixture.expect("A", "04 17 06 " + B);
        fixture.send("A", "01 0b 04 16 " + B + " " + key);
        fixture.expect("A", "04 0e 0a 04 0b 04 00 " + B);
        fixture.expect("B", "04 17 06 " + A);
        fixture.send("B", "01 0c 04 06 " + A);
        fixture.expect("B", "04 0e 0a 04 0c 04 00 " + A);
        fixture.expect("A", "04 16 06 " + B);
        fixture.send("A", "01 0d 04 17 " + B + pin);
        fixture.expect("A", "04 0e 0a 04 0d 04 00 " + B);
        key = fixture.next("A").substring(27, 74);
        fixture.expect("B", "04 18 17 " + A + " " + key + " 00");
        fixture.expect("A", "04 06 03 00 " + h);
    }

    @Test
    public void sniffAndExitSniffChangeTheModeOfBothSides() throws Exception {
        String h = fixture.connect();
        for (int i = 0; i < 2; i++) {
            // Sniff with max interval 0008 and min 0004; both sides get a mode change to mode 02
            // with interval 0004, and exit returns both to mode 00. The second round shows sniff
            // can be entered again.
            fixture.send("A", "01 03 08 0a " + h + " 08 00 04 00 02 00 01 00");
            fixture.expect("A", "04 0f 04 00 04 03 08");
            fixture.expect("A", "04 14 06 00 " + h + " 02 04 00");
            fixture.expect("B", "04 14 06 00 " + h + " 02 04 00");
            fixture.send("A", "01 04 08 02 " + h);
            fixture.expect("A", "04 0f 04 00 04 04 08");
            fixture.expect("A", "04 14 06 00 " + h + " 00 04 00");
            fixture.expect("B", "04 14 06 00 " + h + " 00 04 00");
        }
    }

    @Test
    public void rejectedConnectionCanBeRetried() throws Exception {
        fixture.host.addProduct("A", "h4", 0);
        fixture.host.addProduct("B", "h4", 0);
        fixture.send("A", "01 05 04 0d " + B + " 18 cc 01 00 00 00 01");
        fixture.expect("A", "04 0f 04 00 04 05 04");
        // B receives a connection request with A's address; rejecting it with reason 0d gives both
        // sides a connection complete with that status.
        fixture.expect("B", "04 04 0a " + A + " 04 02 5a 01");
        fixture.send("B", "01 0a 04 07 " + A + " 0d");
        String complete = fixture.next("A");
        // Skips 04 03 0b 0d (12 characters) to read the two-byte handle (5 characters) that A was
        // given.
        String h = complete.substring(12, 17);
        org.junit.Assert.assertEquals("04 03 0b 0d " + h + " " + B + " 01 00", complete);
        fixture.expect("B", "04 0f 04 00 04 0a 04");
        fixture.expect("B", "04 03 0b 0d 00 00 " + A + " 01 00");
        // Data on the handle of the rejected connection must not reach B, and a new request to B
        // must still be delivered.
        fixture.send("A", "02 " + h + " 04 00 de ad be ef");
        fixture.expectNothing("B", 200);
        fixture.send("A", "01 05 04 0d " + B + " 18 cc 01 00 00 00 01");
        fixture.expect("A", "04 0f 04 00 04 05 04");
        fixture.expect("B", "04 04 0a " + A + " 04 02 5a 01");
    }

    @Test
    public void linkPolicyCommandsAreAnswered() throws Exception {
        String h = fixture.connect();
        // a hold of one slot is over at once
        for (String interval : new String[] {"20 00", "01 00"}) {
            // Hold mode enters mode 01 with the given interval and returns both sides to mode 00
            // right away, whether the interval is 0020 or 0001.
            fixture.send("A", "01 01 08 06 " + h + " 40 00 " + interval);
            fixture.expect("A", "04 0f 04 00 04 01 08");
            fixture.expect("A", "04 14 06 00 " + h + " 01 " + interval);
            fixture.expect("B", "04 14 06 00 " + h + " 01 " + interval);
            fixture.expect("A", "04 14 06 00 " + h + " 00 00 00");
            fixture.expect("B", "04 14 06 00 " + h + " 00 00 00");
        }
        // Park gives mode 03 with interval 0080 and exit park gives mode 00 on both sides; QoS
        // setup echoes its parameters in event 0d; the link policy written as 000f is read back.
        fixture.send("A", "01 05 08 06 " + h + " 00 01 80 00");
        fixture.expect("A", "04 0f 04 00 04 05 08");
        fixture.expect("A", "04 14 06 00 " + h + " 03 80 00");
        fixture.expect("B", "04 14 06 00 " + h + " 03 80 00");
        fixture.send("A", "01 06 08 02 " + h);
        fixture.expect("A", "04 0f 04 00 04 06 08");
        fixture.expect("A", "04 14 06 00 " + h + " 00 00 00");
        fixture.expect("B", "04 14 06 00 " + h + " 00 00 00");
        fixture.send("A", "01 07 08 14 " + h + " 00 01 01 00 00 00 02 00 00 00 03 00 00 00 04 00 00 00");
        fixture.expect("A", "04 0f 04 00 04 07 08");
        fixture.expect("A", "04 0d 15 00 " + h + " 00 01 01 00 00 00 02 00 00 00 03 00 00 00 04 00 00 00");
        fixture.send("A", "01 0d 08 04 " + h + " 0f 00");
        fixture.expect("A", "04 0e 06 04 0d 08 00 " + h);
        fixture.send("A", "01 0c 08 02 " + h);
        fixture.expect("A", "04 0e 08 04 0c 08 00 " + h + " 0f 00");
    }

    @Test
    public void localInformationIsAnswered() throws Exception {
        fixture.host.addProduct("A", "h4", 0);
        fixture.send("A", "01 05 10 00");
        // Read buffer size: ACL length 02a0 (672), SCO length 00, 0008 ACL buffers, 0000 SCO
        // buffers.
        fixture.expect("A", "04 0e 0b 04 05 10 00 a0 02 00 08 00 00 00");
    }

    @Test
    public void aclDataReachesPeerUntilDisconnect() throws Exception {
        String h = fixture.connect();
        fixture.send("A", "02 " + h + " 04 00 de ad be ef");
        fixture.expect("B", "02 " + h + " 04 00 de ad be ef");
        // Each ACL packet sent gives A a number of completed packets event (13) for one packet on
        // the handle.
        fixture.expect("A", "04 13 05 01 " + h + " 01 00");
        fixture.send("A", "01 06 04 03 " + h + " 13");
        fixture.expect("A", "04 0f 04 00 04 06 04");
        // B gets disconnection complete with the reason A gave (13), while A gets reason 16.
        fixture.expect("B", "04 05 04 00 " + h + " 13");
        fixture.expect("A", "04 05 04 00 " + h + " 16");
        fixture.send("A", "02 " + h + " 04 00 de ad be ef");
        fixture.expectNothing("B", 300);
    }

    @Test
    public void closedProductIsGoneFromTheRegistry() throws Exception {
        String h = fixture.connect();
        fixture.host.addProduct("C", "h4", 0);
        fixture.send("B", "01 1a 0c 01 03");
        fixture.expect("B", "04 0e 04 04 1a 0c 00");
        // an unknown address leaves an entry without an instance id behind
        fixture.send("A", "01 19 04 0a ff ee dd cc bb aa 01 00 00 00");
        fixture.expect("A", "04 0f 04 00 04 19 04");
        // Once B is closed, data on its old handle gets no completed packets event, a name request
        // to B gets only its command status, and C's inquiry finds nobody, since A never enabled
        // inquiry scan.
        fixture.host.close("B");
        fixture.send("A", "02 " + h + " 04 00 de ad be ef");
        fixture.expectNothing("A", 300);
        fixture.send("A", "01 19 04 0a " + B + " 01 00 00 00");
        fixture.expect("A", "04 0f 04 00 04 19 04");
        fixture.send("C", "01 01 04 05 33 8b 9e 01 00");
        fixture.expect("C", "04 0f 04 00 04 01 04");
        fixture.expect("C", "04 01 01 00");
        fixture.expectNothing("A", 100);
    }

    @Test
    public void hardwareControllerTakesCommandsAndItsEventsGoToProducts() throws Exception {
        fixture.host.addProduct("A", "h4", 0);
        fixture.host.addProduct("H", "h4", 1);
        fixture.host.addProduct("C", "h4", 0);
        fixture.send("A", "01 03 0c 00");
        // With a product added with last argument 1, A's command goes to it unchanged and the
        // emulated controller does not answer.
        fixture.expect("H", "01 03 0c 00");
        fixture.send("H", "04 0e 04 01 03 0c 00");
        fixture.expect("A", "04 0e 04 01 03 0c 00");
        // The hardware product's event is passed to A and to C, and A gets it once.
        fixture.expect("C", "04 0e 04 01 03 0c 00");
        fixture.expectNothing("A", 100);
    }
}
