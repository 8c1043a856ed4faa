/* Stand-in for the host framework: debug tracing, printed on standard error when the system
 * property ncf.debug is set. */
package com.nokia.phone.tool.ncf.base.util;

public class Debug {
    public static void writeLog(Object source, String message) {
        if (Boolean.getBoolean("ncf.debug")) {
            System.err.println(source.getClass().getSimpleName() + ": " + message);
        }
    }
}
