/*
 * SLIP framing over an IBCSPCommunication link: each frame starts and ends with 0xC0, and 0xC0 and
 * 0xDB inside the data become DB DC and DB DD. sendFrame encodes and writes one frame; readFrame
 * blocks on the link until a whole frame arrives and returns its decoded bytes. shutdown and
 * reopen coordinate with a running readFrame through the closing and reading flags, and
 * decodeFrame applies the same decoding to a buffered frame.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp;

import java.io.ByteArrayOutputStream;

public class SlipChannel {
    private IBCSPCommunication communication = null;
    /**
     * Set by shutdown to break a blocked readFrame out of its loops; readFrame clears it again on
     * exit.
     */
    private boolean closing = false;
    /**
     * True from the start of readFrame's scan until it returns.
     */
    private volatile boolean reading = false;

    public SlipChannel() {
    }

    public SlipChannel(IBCSPCommunication communication) {
        if (communication == null) {
            throw new IllegalArgumentException(
                    xorString(""));
        }

        setCommunication(communication);
    }

    public void setCommunication(IBCSPCommunication communication) {
        if (communication == null) {
            throw new IllegalArgumentException(
                    xorString(""));
        }

        this.communication = null;
        this.communication = communication;
    }

    public void open() {
        communication.open();
    }

    public void close() {
        communication.close();
    }

    public void reopen() {
        shutdown();
        // a read under way ends first, so that the reopened channel reads whole frames
        while (reading) {
            Thread.yield();
        }
        closing = false;
        communication.open();
    }

    public void shutdown() {
        closing = true;
        communication.close();
    }

    /**
     * Rejects null data and a link that is unset or not open before writing the encoded frame.
     */
    public void sendFrame(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException(
                    xorString(""));
        }

        if (communication == null) {
            throw new IllegalStateException(
                    xorString(""));
        }

        if (!communication.isOpen()) {
            throw new IllegalStateException(
                    xorString(""));
        }

        communication.write(encodeFrame(data));
    }

    /**
     * Returns frameData's bytes on every path and never null; the array is empty or partial when
     * shutdown intervenes, and partial when an exception from the link is caught and printed.
     */
    public byte[] readFrame() {
        boolean singleShot = BCSPChannel.singleShot;

        int ch = 0;
        int read_ch = 0;
        ByteArrayOutputStream frameData = new ByteArrayOutputStream();

        if (communication == null) {
            throw new IllegalStateException(
                    xorString(""));
        }

        if (!communication.isOpen()) {
            throw new IllegalStateException(
                    xorString(""));
        }

        reading = true;
        try {
            // read next frame
            while ((ch = (communication.read() & 0xff)) != 192) {
                // Do nothing; just scan input
                // but force exit if shutdown() is called
                if (closing)
                    break;
            }

            // first byte read is 0xC0, now expect only packet bytes; an empty frame
            // between two delimiters is no frame, the second delimiter opens this one
            while (((ch = (communication.read() & 0xff)) != 0xc0 || frameData.size() == 0)
                    && !closing) {
                // Extra 0xC0 bytes before any data are skipped, so the input C0 C0 01 C0 yields
                // the one-byte frame 01.
                if (ch == 0xc0)
                    continue;
                // check if we got a control octet in the data stream
                // this should be an ESCape character
                if (ch == 0xdb) {
                    // read the next ch and see what it is
                    read_ch = (communication.read() & 0xff);

                    // An escape followed by 0xC0 keeps only the 0xDB and ends the frame at that
                    // delimiter.
                    if (read_ch == 0xc0) {
                        frameData.write(ch);
                        if (!singleShot) {
                            break;
                        }
                    }

                    if (read_ch == 0xdc) {
                        frameData.write(0xc0);
                        if (!singleShot) {
                            continue;
                        }
                    }

                    if (read_ch == 0xdd) {
                        frameData.write(0xdb);
                        if (!singleShot) {
                            continue;
                        }
                    }

                    // We don't interpret, pass it on to driver
                    // This should not happen, just for safety
                    frameData.write(ch);
                    // Unknown escape pairs are kept as both raw bytes, so DB 41 stays DB 41.
                    frameData.write(read_ch);
                    if (!singleShot) {
                        continue;
                    }
                }

                frameData.write(ch);
                if (singleShot) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clearing closing here lets the next readFrame after a shutdown run normally.
        if (closing)
            closing = false;
        reading = false;

        return frameData.toByteArray();
    }

    /**
     * Example: data 01 C0 DB encodes to C0 01 DB DC DB DD C0; the output is at most 2n+2 bytes for
     * n input bytes.
     */
    public static byte[] encodeFrame(byte[] data) {
        boolean singleShot = BCSPChannel.singleShot;

        final byte DELIMITER = (byte) 0xc0;
        final byte ESCAPE = (byte) 0xdb;
        final byte ESCAPE_DELIM = (byte) 0xdc;
        final byte ESCAPE_ESC = (byte) 0xdd;

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // copy over the data to Output Stream, formatting as you go
        output.write(DELIMITER);

        for (int i = 0; i < data.length; i++) {
            if (data[i] == DELIMITER) {
                output.write(ESCAPE);
                output.write(ESCAPE_DELIM);
                if (!singleShot) {
                    continue;
                }
            }

            if (data[i] == ESCAPE) {
                output.write(ESCAPE);
                output.write(ESCAPE_ESC);
                if (singleShot) {
                    // We shouldn't get here
                    output.write(data[i]);
                }
            } else {
                output.write(data[i]);
            }

            if (singleShot) {
                break;
            }
        }

        output.write(DELIMITER);

        return output.toByteArray();
    }

    /**
     * Returns null unless frm starts with 0xC0, then decodes up to the next unescaped 0xC0, so C0
     * 01 DB DC C0 gives 01 C0. frm must contain that closing delimiter: the scan has no length
     * bound, and indexing past the end throws ArrayIndexOutOfBoundsException, as does an empty
     * array.
     */
    public static byte[] decodeFrame(byte[] frm) {
        boolean singleShot = BCSPChannel.singleShot;

        final byte DELIMITER = (byte) 0xc0;
        final byte ESCAPE = (byte) 0xdb;
        final byte ESCAPE_DELIM = (byte) 0xdc;
        final byte ESCAPE_ESC = (byte) 0xdd;

        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        // Check for delimiter
        if (frm[0] != DELIMITER)
            return null;

        // copy over the data to Output Stream, formatting as you go
        int i = 1;
        byte r_byte;

        while ((r_byte = frm[i++]) != DELIMITER) {
            if (r_byte == ESCAPE) {
                byte escaped = frm[i++];

                // As in readFrame, an escaped delimiter keeps the 0xDB and ends decoding.
                if (escaped == DELIMITER) {
                    output.write(ESCAPE);
                    if (!singleShot) {
                        break;
                    }
                }

                if (escaped == ESCAPE_DELIM) {
                    output.write(DELIMITER);
                    if (!singleShot) {
                        continue;
                    }
                }

                if (escaped == ESCAPE_ESC) {
                    output.write(ESCAPE);
                    if (!singleShot) {
                        continue;
                    }
                }

                // some strange character has come
                output.write(ESCAPE);
                output.write(escaped);
                if (!singleShot) {
                    continue;
                }
            }

            output.write(r_byte);
            if (singleShot) {
                break;
            }
        }

        return output.toByteArray();
    }

    /**
     * Returns empty input unchanged; otherwise XORs each character with one of five key values
     * picked by index modulo 5, so applying it twice restores the input.
     */
    private static String xorString(String xorStr) {
        if (xorStr.length() == 0) { return xorStr; }
        char[] s0 = xorStr.toCharArray();
        int NumCharacters = s0.length;
        int i = 0;

        do {
            s0[i] ^= switch (i % 5) {
                case 0 -> 0x38;
                case 1 -> 0x39;
                case 2 -> 0x5c;
                case 3 -> 0x24;
                default -> 0x07;
            };

            i++;
        } while (i < NumCharacters);

        return new String(s0);
    }
}
