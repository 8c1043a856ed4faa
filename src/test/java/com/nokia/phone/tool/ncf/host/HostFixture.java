/*
 * Wraps an ExampleHost so that tests can feed bytes to a product's device and wait for the lines
 * printed for each product. A sink stream cuts the printed output into lines, adds each one to a
 * shared list and wakes any waiting reader. next removes the first matching line, so a printed
 * line is consumed at most once. connect runs a two-product exchange and returns the handle.
 */
package com.nokia.phone.tool.ncf.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** The example host with its output kept, line by line, for tests. */
public class HostFixture {
    /**
     * Lines printed but not yet consumed, in print order. Every access locks this list, and next
     * waits on it.
     */
    private final List<String> lines = new ArrayList<>();
    public final ExampleHost host;

    public HostFixture() {
        // Log rows and errors go to a buffer that nothing reads, so tests see only printed lines.
        host = new ExampleHost(new PrintStream(new LineSink(), true), new PrintStream(
                new ByteArrayOutputStream()));
    }

    public void send(String name, String hex) throws Exception {
        host.send(name, bytes(hex));
    }

    /**
     * Reads space-separated hex words. For example, "01 ff" gives {0x01, (byte) 0xff}. A blank
     * string splits into one empty word, which parseInt rejects.
     */
    public static byte[] bytes(String hex) {
        String[] words = hex.trim().split("\\s+");
        byte[] result = new byte[words.length];
        for (int i = 0; i < words.length; i++) {
            result[i] = (byte) Integer.parseInt(words[i], 16);
        }
        return result;
    }

    /** @return the hex of the next line printed for the product, waiting up to 5 s for it */
    public String next(String name) throws InterruptedException {
        String prefix = name + " <- ";
        // The deadline is fixed once, so waking for other products' lines does not extend the 5 s.
        long end = System.currentTimeMillis() + 5000;
        synchronized (lines) {
            while (true) {
                for (int i = 0; i < lines.size(); i++) {
                    if (lines.get(i).startsWith(prefix)) {
                        String line = lines.remove(i);
                        return line.substring(prefix.length());
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    fail("nothing for " + name + "; printed: " + lines);
                }
                // wait releases the lock so the sink can add lines. An early or spurious wake-up
                // just rescans the list.
                lines.wait(left);
            }
        }
    }

    public void expect(String name, String hex) throws InterruptedException {
        assertEquals(hex, next(name));
    }

    /** Waits and fails if anything was printed for the product. */
    public void expectNothing(String name, long millis) throws InterruptedException {
        // Only lines printed before the sleep ends are checked, and matching lines are left in the
        // list.
        Thread.sleep(millis);
        synchronized (lines) {
            for (String line : lines) {
                if (line.startsWith(name + " <- ")) {
                    fail("unexpected: " + line);
                }
            }
        }
    }

    /** Products A and B, connected from A; returns the handle as two hex bytes. */
    public String connect() throws Exception {
        host.addProduct("A", "h4", 0);
        host.addProduct("B", "h4", 0);
        send("A", "01 05 04 0d 35 7b 12 32 00 00 18 cc 01 00 00 00 01");
        expect("A", "04 0f 04 00 04 05 04");
        expect("B", "04 04 0a 35 7b 12 31 00 00 04 02 5a 01");
        send("B", "01 09 04 07 35 7b 12 31 00 00 01");
        String complete = next("A");
        // Each byte takes three characters, so in "04 03 0b 00 hh hh ..." the handle bytes sit at
        // characters 12 to 16.
        String handle = complete.substring(12, 17);
        assertEquals("04 03 0b 00 " + handle + " 35 7b 12 32 00 00 01 00", complete);
        expect("B", "04 0f 04 00 04 09 04");
        expect("B", "04 03 0b 00 " + handle + " 35 7b 12 31 00 00 01 00");
        return handle;
    }

    private class LineSink extends OutputStream {
        private final StringBuilder line = new StringBuilder();

        /**
         * Each byte becomes one char, which fits the ASCII lines printed here. A line joins the
         * list only when its '\n' arrives.
         */
        public void write(int b) {
            if (b != '\n') {
                line.append((char) b);
                return;
            }
            synchronized (lines) {
                lines.add(line.toString());
                lines.notifyAll();
            }
            line.setLength(0);
        }
    }
}
