/*
 * Sends H4 byte streams to product A and checks how the reader splits them into packets: a command
 * arriving in two reads, a leading byte that is no packet type, and a SCO packet whose one-byte
 * length marks where the next packet starts.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.content.h4hci;

import com.nokia.phone.tool.ncf.host.HostFixture;

import org.junit.Test;

public class H4HCIContentHandlerTest {
    private final HostFixture fixture = new HostFixture();

    @Test
    public void commandSplitAcrossReadsReachesEnvironmentWhole() throws Exception {
        fixture.host.addProduct("A", "h4", 0);
        fixture.send("A", "01 03");
        // Only the first half of the command has arrived, so no event may come yet.
        fixture.expectNothing("A", 100);
        fixture.send("A", "0c 00");
        fixture.expect("A", "04 0e 04 04 03 0c 00");
    }

    @Test
    public void leadingByteThatIsNoPacketTypeIsDropped() throws Exception {
        fixture.host.addProduct("A", "h4", 0);
        // 07 is no H4 packet type and is dropped; the two commands after it are then answered in
        // order.
        fixture.send("A", "07 01 03 0c 00 09 01 09 10 00");
        fixture.expect("A", "04 0e 04 04 03 0c 00");
        fixture.expect("A", "04 0e 0a 04 09 10 00 35 7b 12 31 00 00");
    }

    @Test
    public void scoPacketEndsAfterItsLength() throws Exception {
        fixture.host.addProduct("A", "h4", 0);
        // Type 03, handle 01 00, length 02 and payload aa bb; the reader must resume at the
        // following 01 command, and the SCO packet gets no event.
        fixture.send("A", "03 01 00 02 aa bb 01 03 0c 00");
        fixture.expect("A", "04 0e 04 04 03 0c 00");
    }
}
