package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets;

public interface HCIEventConstants {

	/**
	 * The controller uses this event to indicate that the Inquiry is completed
	 * (finished searching for other Bluetooth devices).
	 */
	int EVT_Inquiry_Complete = 0x01;

	/**
	 * This event indicates that a Bluetooth capable device has responed to an
	 * inquiry
	 */
	int EVT_Inquiry_Result = 0x02;

	/**
	 * The controller uses this event to indicate a new connection has been
	 * established.
	 */
	int EVT_Connection_Complete = 0x03;

	/**
	 * The Controller sends this event to notify the Host that a new Bluetooth
	 * device is trying to establish a connection.
	 */
	int EVT_Connection_Request = 0x04;

	/**
	 * The controller uses this event to indicate that a connection has been
	 * terminated.
	 */
	int EVT_Disconnection_Complete = 0x05;

	/**
	 * Related to the authorisation process of the HCI (a special type of
	 * Bluetooth Security).
	 */
	int EVT_Authentication_Complete = 0x06;

	/**
	 * Gets the remote friendy names from the Bluetooth devices
	 */
	int EVT_Remote_Name_Request_Complete = 0x07;

	/**
	 * Result from the command to set the Encryption Status of Bluetooth
	 * connection.
	 */
	int EVT_Encryption_Change = 0x08;

	/**
	 * Returns the Link Key to use for the Connection.
	 */
	int EVT_Change_Connection_Link_Key_Complete = 0x09;

	/**
	 * Return the Link key and if they are spesific for this Bluetooth device
	 * (Creates, stores and deletes).
	 */
	int EVT_Master_Link_Key_Complete = 0x0A;

	/**
	 * Event is genereated as a response from the Command to find the features
	 * of a connected mobile device.
	 */
	int EVT_Read_Remote_Supported_Features_Complete = 0x0B;

	/**
	 * Event is genereated as a response from the Command to find the features
	 * and version.
	 */
	int EVT_Read_Remote_Version_Information_Complete = 0x0C;

	/**
	 * Returns the complete of the request to change the Quality of Service (if
	 * any).
	 */
	int EVT_QoS_Setup_Complete = 0x0D;

	/**
	 * Sent by the BB every time that is have created an event. The event vary a
	 * lot depending of the request, read and response from the BB.
	 */
	int EVT_Command_Complete = 0x0E;

	/**
	 * Indicate that the Command Status that was issued previous to this event
	 * (Usually an Create connection, Options for the connection have been
	 * read), has been started.
	 */
	int EVT_Command_Status = 0x0F;

	/**
	 * Indicate that the HC must be reset. Transport will be lost and MUST be
	 * re-opened.
	 */
	int EVT_Hardware_Error = 0x10;

	/**
	 * The event indicate that all the Data for that HC Handle has been flushed.
	 */
	int EVT_Flush_Occurred = 0x11;

	/**
	 * Inform the host that the current state of the connection has changed
	 * (slave or master).
	 */
	int EVT_Role_Change = 0x12;

	/**
	 * Inform the Host Controller of the number of HC data packets that have
	 * been completed for each Handle since the last change of event.
	 */
	int EVT_Number_Of_Completed_Packets = 0x13;

	/**
	 * Ends to inform that the Host Controller has changed mode (held, sniffed
	 * etc...).
	 */
	int EVT_Mode_Change = 0x14;

	/**
	 * Event that return the Link key from for all of the current active
	 * connections (if any).
	 */
	int EVT_Return_Link_Keys = 0x15;

	/**
	 * This is used to request from the host a key that is to be used for a
	 * given set of two Bluetooth devices.
	 */
	int EVT_PIN_Code_Request = 0x16;

	/**
	 * The event used to request a key (link key) for the connection.
	 */
	int EVT_Link_Key_Request = 0x17;

	/**
	 * This event sends to the Host that a new link key have been created for
	 * the connection.
	 */
	int EVT_Link_Key_Notification = 0x18;

	/**
	 * This event goves the physical connection has got a lopback request.
	 */
	int EVT_Loopback_Command = 0x19;

	/**
	 * This event indicates that the Controllers internal data store (buffer)
	 * for the selected HC packet type is full.
	 */
	int EVT_Data_Buffer_Overflow = 0x1A;

	/**
	 * This event is used to inform the Host that the LMP has changed the
	 * maximum length for the packets that can be set over the baseband link.
	 */
	int EVT_Max_Slots_Change = 0x1B;

	/**
	 * This event gives the result of a request previous issued for the clock
	 * offset.
	 */
	int EVT_Read_Clock_Offset_Complete = 0x1C;

	/**
	 * This event informs the Host of which packets type is being used.
	 */
	int EVT_Connection_Packet_Type_Changed = 0x1D;

	/**
	 * The event inform the host that the connected device (not the local) has
	 * failed to send data packages to the host within the expected time
	 */
	int EVT_QoS_Violation = 0x1E;

	/**
	 * This force the Host Host Controller to change it's page scan mode to the
	 * same mode as the remote host.
	 */
	int EVT_Page_Scan_Mode_Change = 0x1F;

	/**
	 * This force the Host Host Controller to change it's page scan repetition
	 * mode to the same mode as the remote host.
	 */
	int EVT_Page_Scan_Repetition_Mode_Change = 0x20;

}
