/* Stand-in for the host framework: the host's monitor, which turns each log call into a
 * LogObject for the host's log. */
package com.nokia.phone.tool.ncf.base.monitor;

import java.util.logging.Level;

public class Monitor {
    private static final Monitor instance = new Monitor();

    public static Monitor getInstance() {
        return instance;
    }

    /** @param level 0 trace, 1 warning, 2 error */
    public void writeLog(int level, String source, String target, String type, String title,
            String description, byte[] content) {
        Level logLevel = level >= 2 ? Level.SEVERE : level == 1 ? Level.WARNING : Level.INFO;
        LogModel.addRow(new LogObject(logLevel, source, target, type, title, description, content));
    }

    public void writeErrorLog(String source, String target, String type, String title,
            String description) {
        writeLog(2, source, target, type, title, description, null);
    }
}
