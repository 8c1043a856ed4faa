package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp;

/**
 * BCSP Event Listener interface
 */
public interface BCSPEventListener 
{
	/**
	 * Event type synchronization.
	 */
	public static final int EVENT_SYNC  = 0;
	
	/**
	 * Event type error.
	 */
	public static final int EVENT_ERROR = 1;
	
	/**
	 * Event type link established.
	 */
	public static final int EVENT_LINK_ESTABLISHED = 2;
	
	/**
	 * Called whenever an internal event happened.
	 * 
	 * @param event the event type
	 * @param info additional information about the event
	 */
	public void bcspEvent(int event, Object info);
}
