/* Stand-in for the host framework: the host's log, which keeps the rows and hands each new
 * one to the pluggable listeners. */
package com.nokia.phone.tool.ncf.base.monitor;

import java.util.Vector;

public class LogModel {
    private static final Vector logs = new Vector();
    private static final Vector listeners = new Vector();

    public static void addPluggableLogListener(PluggableLogListener listener) {
        listeners.addElement(listener);
    }

    public static Vector getLogs() {
        return logs;
    }

    /** Hands the row to the listeners one row at a time, whatever thread logs it. */
    static synchronized void addRow(LogObject row) {
        logs.addElement(row);
        Object[] current = listeners.toArray();
        for (int i = 0; i < current.length; i++) {
            try {
                ((PluggableLogListener) current[i]).onLogRowAdded(row);
            } catch (RuntimeException e) {
                // a listener that refuses a row does not stop the others or the writer
                System.err.println("log listener refused a row: " + e);
            }
        }
    }
}
