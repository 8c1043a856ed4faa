/* Stand-in for the host framework: a listener that a plug-in adds to the host's log. */
package com.nokia.phone.tool.ncf.base.monitor;

public interface PluggableLogListener {
    void onLogRowAdded(LogObject row);
}
