/*
 * Static helpers that send Bluetooth log records to the Monitor singleton's writeLog, using
 * severity level 2 for errors, 1 for warnings and 0 for traces. The short forms pass the header as
 * the thread name, fill in a fixed thread id and, for traces without data, a zero-length byte
 * array, then delegate to the matching Full method. Every writeLog call here takes its fourth
 * argument from decodeString.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util;

import com.nokia.phone.tool.ncf.base.monitor.Monitor;

/**
 * Monitor helper class for Bluetooth logging.
 */
public class BTLog {

    /**
     * Errors use an empty thread id, unlike the "-" that the warning and trace short forms pass.
     */
    public static void writeErrorLog(String aHeader, String aMessage, String aResource, byte[] aData) {
        writeErrorLogFull(aHeader, "", aMessage, aResource, aData);
    }

    public static void writeErrorLogFull(String threadName, String threadId, String aMessage, String aResource, byte[] aData) {
        Monitor.getInstance().writeLog(2, threadName, threadId, decodeString(""), aMessage, aResource, aData);
    }

    public static void writeWarningLog(String aHeader, String aMessage, String aResource, byte[] aData) {
        writeWarningLogFull(aHeader, "-", aMessage, aResource, aData);
    }

    public static void writeWarningLogFull(String threadName, String threadId, String aMessage, String aResource, byte[] aData) {
        Monitor.getInstance().writeLog(1, threadName, threadId, decodeString(""), aMessage, aResource, aData);
    }

    /**
     * A zero-length array rather than null is passed as data, so this path never hands writeLog a
     * null data array.
     */
    public static void writeTraceLog(String aHeader, String aMessage, String aResource) {
        writeTraceLogFull( aHeader, "-", aMessage, aResource, new byte[0]);
    }

    /**
     * The tag goes into the thread-id slot of writeLog, at trace level 0, with no data bytes.
     */
    public static void writeTraceLogWithTag(String aHeader, String tag, String aMessage, String aResource) {
        Monitor.getInstance().writeLog(0, aHeader, tag, decodeString(""), aMessage, aResource, new byte[0]);
    }

    public static void writeTraceLogWithData(String aHeader, String aMessage, String aResource, byte[] aData) {
        writeTraceLogFull( aHeader, "-", aMessage, aResource, aData);
    }

    public static void writeTraceLogFull(String threadName, String threadId, String aMessage, String aResource, byte[] aData) {
        Monitor.getInstance().writeLog(0, threadName, threadId, decodeString(""), aMessage, aResource, aData);
    }

    public static int logCounter;

    // Decodes an obfuscated string literal.
    private static String decodeString(String encoded) {
        // An empty argument is returned at once; otherwise each character is XORed in place with a
        // key chosen by its index modulo 5, one character per pass of the outer loop, until the
        // index reaches the length and the array is returned as a new string.
        if (encoded.length() == 0) { return encoded; }
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        boolean decoded = length > 1;
        while (true) {
            if (decoded) {
                if (index >= length) {
                    return new String(chars);
                }
                decoded = false;
                continue;
            }
            char[] target = chars;
            int position = index;
            while (true) {
                char current = target[position];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 64;
                        break;
                    case 1:
                        key = 113;
                        break;
                    case 2:
                        key = 23;
                        break;
                    case 3:
                        key = 112;
                        break;
                    default:
                        key = 56;
                        break;
                }
                target[position] = (char) (current ^ key);
                index++;
                if (length != 0) {
                    decoded = true;
                    break;
                }
                target = chars;
                position = length;
            }
        }
    }
}
