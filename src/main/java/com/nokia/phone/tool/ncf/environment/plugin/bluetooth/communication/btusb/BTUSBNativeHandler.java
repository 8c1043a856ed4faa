package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb;

import com.nokia.phone.tool.ncf.pipeline.CommunicationHandlerException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Processes the JNI requests for a USB to HW and returns results asynchronously
 * to a listener through the <code>IBTUSBHCIDataListener</code> class.
 * 
 * @see IBTUSBHCIDataListener
 */

public class BTUSBNativeHandler {

	public BTUSBNativeHandler(String pluginRootPath)
			throws CommunicationHandlerException {


String str = System.mapLibraryName("");

try
{
System.load(pluginRootPath + "/" + str);
}
catch (UnsatisfiedLinkError e)
{
e.printStackTrace();
throw new CommunicationHandlerException("Failed to load " + str + ". " + e.getMessage());
}
	}

	/**
	 * Opens the given device.
	 * 
	 * @return an error code, 0 on success
	 * @exception IOException
	 *                if an I/O error occurs
	 */
	public native int open(String port) throws IOException;

	/**
	 * Adds an HCI packet listener.
	 * 
	 * @exception IOException
	 *                if an I/O error occurs
	 */
	public native void addHCIDataListener(IBTUSBHCIDataListener listener)
			throws IOException;

	/**
	 * Write to the Bluetooth device.
	 * 
	 * @exception IOException
	 *                if an I/O error occurs
	 */
	public native int write(ByteBuffer data) throws IOException;

	/**
	 * Closes the device.
	 * 
	 * @return an error code
	 * @exception IOException
	 *                if an I/O error occurs
	 */
	public native int close() throws IOException;

	/**
	 * Determines if the driver installation was OK.
	 * 
	 * @return the driver installation status, 0 if OK.
	 * @exception IOException
	 *                if an I/O error occurs
	 */
	public native int getDriverInstallStatus() throws IOException;

	/**
	 * Returns a String array of all the discovered devices.
	 * 
	 * @return a String array of the discovered devices.
	 * @exception IOException
	 *                if an I/O error occurs
	 */
	public native String[] getDeviceNames() throws IOException;
}
