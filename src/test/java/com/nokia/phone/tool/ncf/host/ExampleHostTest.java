package com.nokia.phone.tool.ncf.host;

import static org.junit.Assert.assertEquals;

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
        new ExampleHost(new PrintStream(out, true), new PrintStream(log, true)).run(
                new BufferedReader(new StringReader("product A\nproduct B\nfly away\n"
                        + "send A 01 03 0c 00\nsend B 01 09 10 00\nclose B\nsend B 01\n")));
        assertEquals("A = 000031127B35\nB = 000032127B35\nA <- 04 0e 04 04 03 0c 00\n"
                + "B <- 04 0e 0a 04 09 10 00 35 7b 12 32 00 00\n", out.toString());
    }
}
