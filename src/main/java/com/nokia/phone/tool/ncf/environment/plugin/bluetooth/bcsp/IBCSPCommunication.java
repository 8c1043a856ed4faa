package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp;

/**
 * Interface which defines the communication between
 * the BCSP stack and the underlying communication channel.
 * 
 * It must be implemented by the client and passed to
 * the BCSP stack using the init() method.
 * 
 */
public interface IBCSPCommunication 
{
	/**
	 * Writes a byte array to the underlying channel.
	 * 
	 * @param data The byte array to be written.
	 */
	public void write(byte[] data);
	
	/**
	 * Gets a single byte from the underlying communication Channel.
	 * 
	 * @return the byte read from the remote channel.
	 */
	public byte read();
	
	/**
	 * Opens the communication channel.
	 * 
	 * @return true if the communication channel could be opened, 
	 * 		   false otherwise.
	 */
	public boolean open();
	
	/**
	 * Closes the communication channel.
	 * 
	 * @return true if the communication channel could be closed, 
	 * 		   false otherwise.
	 */
	public boolean close();
		
	/**
	 * Returns the current status of the communication channel.
	 * 
	 * @return true if the communication channel is open, 
	 * 		   false otherwise.
	 */
	public boolean isOpen();
	
	/**
	 * Sets all initialization parameters given to the communication
	 * implementation. The implementation should make sure it knows
	 * how to parse the string passed.
	 * 
	 * @param params The initialization parameters
	 */
	public void setInitParams(String params);
	
}
