/*
 * Callback that delivers one status byte; ConnectionManager implements it to end its wait.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.connect.session;

public interface ConnectionStatusListener {

    public void onResult(byte status);

}
