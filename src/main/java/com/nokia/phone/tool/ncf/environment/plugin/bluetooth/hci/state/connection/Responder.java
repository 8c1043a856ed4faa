/*
 * Callback a DelayedResponse calls from its own thread after the delay.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.state.connection;

public abstract interface Responder 
{
	public abstract void respond( int opcode, int conn_handle );
}
