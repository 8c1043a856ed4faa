/*
 * Feeds a scripted input to the example host, then checks the lines printed for the products and
 * that the failing product line was logged.
 */
package com.nokia.phone.tool.ncf.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.Test;

public class ExampleHostTest {

    @Test
    public void inputLinesDriveProductsAndTheirOutputIsPrinted() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The unknown command and the send to B after B is closed fail as well; run logs each
        // failure and goes on with the next line.
        new ExampleHost(new PrintStream(out, true), new PrintStream(log, true)).run(
                new BufferedReader(new StringReader("product X h4 1 usb usb9\nproduct A\n"
                        + "product B\nfly away\nsend A 01 03 0c 00\nsend B 01 09 10 00\n"
                        + "close B\nsend B 01\n")));
        // X's device does not open: X is refused and A's own controller answers
        assertEquals("A = 000032127B35\nB = 000033127B35\nA <- 04 0e 04 04 03 0c 00\n"
                + "B <- 04 0e 0a 04 09 10 00 35 7b 12 33 00 00\n", out.toString());
        // The log is passed as the assertion message, so a failing check shows everything that was
        // logged.
        assertTrue(log.toString(), log.toString().contains("error: product X h4 1 usb usb9"));
    }
}
