package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets;

/**
 * State shared by the packet decoders and the log.
 */
public class PacketState {

	/**
	 * Static, so one value is shared by every decoder and the log in the JVM. It starts false.
	 */
	public static boolean toggled;
}
