/*
 * Holds a shared static counter; a nonzero value makes EventPacket.getType toggle
 * PacketFlags.countingEnabled.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.a;

public class EventCounter {

	public static int counter;
}
