/* Stand-in for the host framework: told when a log model has changed. */
package com.nokia.phone.tool.ncf.base.monitor;

public interface LogModelListener {
    void logModelChanged();
}
