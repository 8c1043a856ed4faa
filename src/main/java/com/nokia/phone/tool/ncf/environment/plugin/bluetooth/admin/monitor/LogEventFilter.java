package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.admin.monitor;

import com.nokia.phone.tool.ncf.base.monitor.LogObject;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

/**
 *
 * Implements the Java Logging Filter interface, which
 * is used by the Logging framework collector to apply
 * filters in a configurable and consistent way.
 */
public class LogEventFilter implements Filter {


    /**
     * Public constants for IsLoggable test type.
     */
    public static final int MODE_BY_EVENT_CODE  = 0;
    public static final int MODE_BY_OCF         = 1;



    /**
     * The array of LogObject event codes to be matched by the filter.
     * @see com.nokia.phone.tool.ncf.base.monitor.LogObject
     */
    int[] allowedEventCodes = new int[0];
    /**
     * The array of opcode field Ids to be matched by the filter.
     */
    int[] allowedOcfs;

    /**
     * The type of matching to be performed by the filter.
     */
    int filterMode;

    /**
     * Constructor creates a Bluetooth log event filter
     * with empty lists of allowed values, matching by event code.
     */
    public LogEventFilter() {
        allowedEventCodes = new int[0];
        allowedOcfs = new int[0];
        filterMode = MODE_BY_EVENT_CODE;
    }



    /**
     * Sets/resets the list of allowed event codes and op-codes for the current filter.
     * @param allowedEventCodes the list of allowed event codes
     * @param allowedOcfs the list of allowed op-codes
     */
    public void setFilterValues(int[] allowedEventCodes, int[] allowedOcfs) {
        this.allowedEventCodes = allowedEventCodes;
        this.allowedOcfs = allowedOcfs;
    }



    /**
     * Set the filter test mode (test for op-code or for event code).
     * @param filterMode MODE_BY_EVENT_CODE or MODE_BY_OCF
     * @see #MODE_BY_EVENT_CODE
     * @see #MODE_BY_OCF
     */
    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }




    /**
     * Checks if the current log record matches the filter.
     * If the filter contains the log record based on the event code or opcode, the filter retuns true. Otherwise it returns false.
     * A record with an empty event Id is always loggable.
     * @param record the logging framework log record to be checked.
     * @return true if current record is considered to match the filter
     */
    public boolean isLoggable(LogRecord record) {
        boolean _cancelled = BTLogTableModel.cancelled;
        boolean isLoggable = false;
        String recordName = ((LogObject)record).getEventId();
        if (!recordName.equalsIgnoreCase("")) {
            switch (filterMode) {
                case MODE_BY_EVENT_CODE: {
                    for (int i = 0; i < allowedEventCodes.length; i++) {
                        if (allowedEventCodes[i] == ((LogObject)record).getEventCode()) {
                            isLoggable = true;
                        }
                        if (_cancelled) {
                            break;
                        }
                    }
                    if (!_cancelled) {
                        break;
                    }
                    // falls through to the op-code check when cancelled
                }
                case MODE_BY_OCF: {
                    for (int i = 0; i < allowedOcfs.length; i++) {
                        if (allowedOcfs[i] == ((LogObject)record).getOCF()) {
                            isLoggable = true;
                        }
                        if (_cancelled) {
                            break;
                        }
                    }
                }
            }
        } else {
            System.out.println(unmaskText(""));
            return true;
        }
        return isLoggable;
    }


    /**
     * XOR-decodes an obfuscated string literal.
     */
    private static String unmaskText(String text) {
        if (text.length() == 0) { return text; }
        char[] chars = text.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }

}
