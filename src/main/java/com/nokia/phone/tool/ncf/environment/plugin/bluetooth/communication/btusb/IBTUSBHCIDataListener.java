package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb;

import java.nio.ByteBuffer;

/**
 * An interface to receive packets from a USB to HCI device.
 * 
 * 
 * @see BTUSBNativeHandler#addHCIDataListener(IBTUSBHCIDataListener)
 */

public interface IBTUSBHCIDataListener {
	/**
	 * The BTUSBNativeHandler passes a HCI packet to the receiver.
	 * 
	 * @param packet
	 *            the packet
	 */
	void dataReceived(ByteBuffer packet);
}
