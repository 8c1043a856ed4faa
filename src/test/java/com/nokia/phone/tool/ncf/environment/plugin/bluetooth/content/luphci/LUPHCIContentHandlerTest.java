/*
 * Exchanges frames in the second wrapping with product L: an indicator byte, a zero byte, a
 * two-byte little-endian length, the payload and, for an odd length, one pad byte. Commands go in
 * with indicator 81 and events come back with 84 and no H4 type byte.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.content.luphci;

import com.nokia.phone.tool.ncf.host.HostFixture;

import org.junit.Test;

public class LUPHCIContentHandlerTest {
    private final HostFixture fixture = new HostFixture();

    @Test
    public void framedCommandsOfOddAndEvenLengthAreAnsweredLupFramed() throws Exception {
        fixture.host.addProduct("L", "lup", 0);
        // Length 3 is odd, so one 00 pad byte follows the three payload bytes; the four-byte
        // command after it has none.
        fixture.send("L", "81 00 03 00 03 0c 00 00");
        fixture.expect("L", "84 00 06 00 0e 04 04 03 0c 00");
        fixture.send("L", "81 00 04 00 1a 0c 01 03");
        fixture.expect("L", "84 00 06 00 0e 04 04 1a 0c 00");
    }

    @Test
    public void frameWithUnknownIndicatorOrNoPayloadIsSkipped() throws Exception {
        fixture.host.addProduct("L", "lup", 0);
        // Neither the unknown indicator 85 nor the empty frame gets an answer, and the reader
        // stays in step for the command that follows.
        fixture.send("L", "85 00");
        fixture.send("L", "81 00 00 00");
        fixture.send("L", "81 00 03 00 03 0c 00 00");
        fixture.expect("L", "84 00 06 00 0e 04 04 03 0c 00");
    }
}
