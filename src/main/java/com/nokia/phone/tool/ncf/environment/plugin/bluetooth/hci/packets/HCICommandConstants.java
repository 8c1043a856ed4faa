package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets;

public interface HCICommandConstants {

	int OGF_Not_Defined = 0x00;

	int OGF_Link_Control_Command = 0x01;

	int OGF_Link_Policy_Command = 0x02;

	int OGF_HostController_Baseband_Command = 0x03;

	int OGF_Informational_Command = 0x04;

	int OGF_Status_Command = 0x05;

	int OGF_Test_Command = 0x06;

	// Link Control Commands (OGF=OGF_Link_Control_Command)

	/**
	 * Determine which Bluetooth devices are in range. Command Parameters: LAP
	 * (3), Inquiry_Length (1), Num_Responses (1).
	 */
	int OCF_LCC_Inquiry = 0x01;

	/**
	 * Terminate an Inquiry still in progress. No parameters.
	 */
	int OCF_LCC_Inquiry_Cancel = 0x02;

	/**
	 * Repeatedly perform an Inquiry at specific intervals. Command Parameters:
	 * Max_Period_Length (2), Min_Period_Length (2), LAP (3), Inquiry_Length
	 * (1), Num_Responses (1).
	 */
	int OCF_LCC_Periodic_Inquiry_Mode = 0x03;

	/**
	 * Exit the Periodic Inquiry mode. No parameters.
	 */
	int OCF_LCC_Exit_Periodic_Inquiry_Mode = 0x04;

	/**
	 * Establish a new ACL-connection. Command Parameters: BDaddress (6),
	 * Packet_Type (2) Default = 0xCC18, Page_Scan_Repetition_Mode (1) Default
	 * = 0x02, Page_Scan_Mode (1), Clock offset (2).
	 */
	int OCF_LCC_Create_Connection = 0x05;

	/**
	 * Terminate a connection. Command Parameters: Handle (2), Reason (1).
	 */
	int OCF_LCC_Disconnect = 0x06;

	/**
	 * Request a new SCO-connection. Command Parameters: Handle (2), Packet_Type
	 * (2). Which packet types are acceptable for SCO connection = Default 0x003F
	 */
	int OCF_LCC_Add_SCO_Connection = 0x07;

	/**
	 * Accept a new incoming connection. Command Parameters: BDaddress (6),
	 * Role(1), (0=master, 1=slave).
	 */
	int OCF_LCC_Accept_Connection_Request = 0x09;

	/**
	 * Reject an incoming connection. Command Parameters: BDaddress (6), Reason
	 * (1).
	 */
	int OCF_LCC_Reject_Connection_Request = 0x0A;

	/**
	 * Reply to a Link Key request. Command Parameters: BDaddress (6), Link_Key
	 * (16).
	 */
	int OCF_LCC_Link_Key_Request_Reply = 0x0B;

	/**
	 * Reply to a Link Key request with Negative. Command Parameters: BDaddress
	 * (6).
	 */
	int OCF_LCC_Link_Key_Request_Negative_Reply = 0x0C;

	/**
	 * Reply to a Pin Key request. Command Parameters: BDaddress (6),
	 * PinCode_Length (1), PinCode (16).
	 */
	int OCF_LCC_PIN_Code_Request_Reply = 0x0D;

	/**
	 * Reply to a Pin Key request with Negative. Command Parameters: BDaddress
	 * (6).
	 */
	int OCF_LCC_PIN_Code_Request_Negative_Reply = 0x0E;

	/**
	 * To change the type of packets that a connection can use. It only sends
	 * commands that can be used by the current role. Command Parameters: Handle
	 * (2), Packet_Type (2).
	 */
	int OCF_LCC_Change_Connection_Packet_Type = 0x0F;

	/**
	 * Trigger an authentication on a specified connection. Command Parameters:
	 * Handle (2).
	 */
	int OCF_LCC_Authentication_Requested = 0x11;

	/**
	 * Turn encryption on or turn encryption off Command Parameters: Handle (2),
	 * Enable (1).
	 */
	int OCF_LCC_Set_Connection_Encryption = 0x13;

	/**
	 * Force both sides to only use the new link key.Command Parameters: Handle
	 * (2).
	 */
	int OCF_LCC_Change_Connection_Link_Key = 0x15;

	/**
	 * Force both sides to use the temporary link key of the master in the
	 * piconet. Command Parameters: Use_Temporary_Link_Key (1).
	 */
	int OCF_LCC_Master_Link_Key = 0x17;

	/**
	 * Get the user friendly name from another Bluetooth device. Command
	 * Parameters: BDaddress (6), Page_Scan_Repetition_Mode (1), Default=0x02,
	 * Page_Scan_Mode (1), Default=CLOCK_OFFSET_VALID Clock_Offset (2).
	 */
	int OCF_LCC_Remote_Name_Request = 0x19;

	/**
	 * Read the supported features from the remote side. Command Parameters:
	 * Handle (2).
	 */
	int OCF_LCC_Read_Remote_Supported_Features = 0x1B;

	/**
	 * Read version information of the remote side. Command Parameters: Handle
	 * (2).
	 */
	int OCF_LCC_Read_Remote_Version_Information = 0x1D;

	/**
	 * Read the clock offset of remote side. Command Parameters: Handle (2).
	 */
	int OCF_LCC_Read_Clock_Offset = 0x1F;

	// Link Policy Commands (OGF=OGF_Link_Policy_Command)

	/**
	 * Force an active connection into Hold mode. Command Parameters: Handle
	 * (2), Hold_Mode_Max_Interval (2), Hold_Mode_Min_Interval (2).
	 */
	int OCF_LPC_Hold_Mode = 0x0001;

	/**
	 * Force an active connection into Sniff mode. Command Parameters: Handle
	 * (2), Sniff_Max_Interval (2), Sniff_Min_Interval (2), Sniff_Attempt (2),
	 * Sniff_Timeout (2).
	 */
	int OCF_LPC_Sniff_Mode = 0x0003;

	/**
	 * Force a sniff mode connection to exit from sniff mode. Command
	 * Parameters: Handle (2).
	 */
	int OCF_LPC_Exit_Sniff_Mode = 0x0004;

	/**
	 * Force an active connection into Park mode. Command Parameters: Handle
	 * (2), Beacon_Max_Interval (2), Beacon_Min_Interval (), Enable (1).
	 */
	int OCF_LPC_Park_Mode = 0x0005;

	/**
	 * Force the Parked connection to exit from the Park mode. Command
	 * Parameters: Handle (2).
	 */
	int OCF_LPC_Exit_Park_Mode = 0x0006;

	/**
	 * Command Parameters: Handle (2), Flags (1), Service_Type (1), Token_Rate
	 * (4), Peek_Bandwidth (4), Latency (4), Delay_Variation (4).
	 */
	int OCF_LPC_QoS_Setup = 0x0007;

	/**
	 * Force role discovery for this connection. Command Parameters: Handle (2).
	 */
	int OCF_LPC_Role_Discovery = 0x0009;

	/**
	 * Force a role switch for this connection. Command Parameters: BDaddress
	 * (6), Role (1), Default = 0 (being master).
	 */
	int OCF_LPC_Switch_Role = 0x000B;

	/**
	 * Read the Link Policy Settings (Role or Park Mode) for this connection.
	 * Command Parameters: Handle (2).
	 */
	int OCF_LPC_Read_Link_Policy_Settings = 0x000C;

	/**
	 * Alter the Link Policy Settings (Role or Park Mode) for this connection.
	 * Command Parameters: Handle (2), Default=(0,0 no settings active per
	 * default) Link_Poliy_Settings (2).
	 */
	int OCF_LPC_Write_Link_Policy_Settings = 0x000D;

	// Host Controller and Baseband Commands(OGF= OGF_HostController_Baseband_Co
	// mmand)

	/**
	 * Define the mask of events that can be generating for the host. Command
	 * Parameters: Event_Mask (8).
	 */
	int OCF_HBC_Set_Event_Mask = 0x0001;

	/**
	 * Reset the Host Controller. No parameters.
	 */
	int OCF_HBC_Reset = 0x0003;

	/**
	 * Define what type of events can be send to the host when a certain type of
	 * devices is connected. (See spec for valid type and conditions values)
	 * Command Parameters: Filter_Type (1), Filter_Condition_Type (1),
	 * Condition (Type of Filter == 0x02 (19)).
	 */
	int OCF_HBC_SetEvent_Filter = 0x0005;

	/**
	 * Flush the packets for this connection on its transmit buffer. Command
	 * Parameters: Handle (2).
	 */
	int OCF_HBC_Flush = 0x0008;

	/**
	 * Read the Fixed Pin Code for this Bluetooth device. No parameters.
	 */
	int OCF_HBC_Read_PIN_Type = 0x0009;

	/**
	 * Write the Fixed Pin Code for this Bluetooth device. Command Parameters:
	 * Pin_Type (1).
	 */
	int OCF_HBC_Write_PIN_Type = 0x000A;

	/**
	 * Create a new unit key (for signature). No parameters.
	 */
	int OCF_HBC_Create_New_Unit_Key = 0x000B;

	/**
	 * Read the Link Key that is stored in this Device. Command Parameters:
	 * BDAdress (6), Read_All_Flag (1).
	 */
	int OCF_HBC_Read_Stored_Link_Key = 0x000D;

	/**
	 * To write one or more Link key(s) that is stored in this device. Command
	 * Parameters: Num_Keys_To_Write (1), BDaddress (6), Link_Key (16).
	 */
	int OCF_HBC_Write_Stored_Link_Key = 0x0011;

	/**
	 * To delete one or more Link key(s) that is stored in this device. Command
	 * Parameters: BDAdress (1), Delete_All_Flag (1).
	 */
	int OCF_HBC_Delete_Stored_Link_Key = 0x0012;

	/**
	 * Change the Friendly name of this Bluetooth device. Command Parameters:
	 * Name (248).
	 */
	int OCF_HBC_Change_Local_Name = 0x0013;

	/**
	 * Read Friendly name of this Bluetooth device. No parameters.
	 */
	int OCF_HBC_Read_Local_Name = 0x0014;

	/**
	 * Read the time that can be used for an incomming connection: if not
	 * accepted unpaged mode will be entered again. No parameters.
	 */
	int OCF_HBC_Read_Connection_Accept_Timeout = 0x0015;

	/**
	 * Configure the timeout for an incoming connection. Command Parameters:
	 * Conn_Accept_Timeout(2), Default = 0x1FFF (around 5 sec).
	 */
	int OCF_HBC_Write_Connection_Accept_Timeout = 0x0016;

	/**
	 * Read page timeout manual. Time that the L2CAP may be in page mode
	 * (without any timeout). No parameters.
	 */
	int OCF_HBC_Read_Page_Timeout = 0x0017;

	/**
	 * Write page timeout manual. Command Parameters: Page_Timeout (2), Default
	 * = 0x2000 (about 5 seconds from last activity).
	 */
	int OCF_HBC_Write_Page_Timeout = 0x0018;

	/**
	 * Read the current SCAN_ENABLE parameter from the HCI. No parameters.
	 */
	int OCF_HBC_Read_Scan_Enable = 0x0019;

	/**
	 * Write the SCAN_ENABLE parameter in the BB. Command Parameters:
	 * Scan_Enable (1), Default = 0x03 (bit0:1 = inquiry scan enabled, bit1:1 =
	 * page scan enabled).
	 */
	int OCF_HBC_Write_Scan_Enable = 0x001A;

	/**
	 * Read the PAGE_SCAN_ACTIVITY parameter. The Active Power left or Default
	 * power left. No parameters.
	 */
	int OCF_HBC_Read_Page_Scan_Activity = 0x001B;

	/**
	 * Configure the PAGE_SCAN_ACTIVITY parameter. Command Parameters:
	 * PageScan_Interval (2), Default = 0x0800 (1.28 Sec) PageScan_Window (2),
	 * Default = 0x0012 (11.25 mSec).
	 */
	int OCF_HBC_Write_Page_Scan_Activitu = 0x001C;

	/**
	 * Read the INQUIRY_SCAN_ACTIVITY parameter. Configuration will make max
	 * power left or default power left. No parameters.
	 */
	int OCF_HBC_Read_Inquiry_Scan_Activity = 0x001D;

	/**
	 * Configure the INQUIRY_SCAN_ACTIVITY parameter. Command Parameters:
	 * InquiryScan_Interval (2), Default = 0x1000 (2.56 Sec) InquiryScan_Window
	 * (2), Default = 0x0012 (11.25 ms).
	 */
	int OCF_HBC_Write_Inquiry_Scan_Activity = 0x001E;

	/**
	 * Read the authentication Enable parameter. No parameters.
	 */
	int OCF_HBC_Read_Authentication_Enable = 0x001F;

	/**
	 * Write the authentication Enable parameter. Command Parameters:
	 * Auth_Enable (1), Default = 0x00 (Authentication_Disabled).
	 */
	int OCF_HBC_Write_Authentication_Enable = 0x0020;

	/**
	 * Read the Current Encryption Enable parameter. No parameters.
	 */
	int OCF_HBC_Read_Encryption_Mode = 0x0021;

	/**
	 * Write the Current Encryption Enable parameter. Command Parameters:
	 * Encryption_Mode (1), Default = 0x00 (Encryption Disabled).
	 */
	int OCF_HBC_Write_Encryption_Mode = 0x0022;

	/**
	 * Read the current CLASS_OF_DEVICE parameter from the HCI. No parameters.
	 */
	int OCF_HBC_Read_Class_of_Device = 0x0023;

	/**
	 * Write the CLASS_OF_DEVICE parameter in the BB. Command Parameters: Class
	 * of Device (3).
	 */
	int OCF_HBC_Write_Class_of_Device = 0x0024;

	/**
	 * Read the current VOICE_SETTING parameter from the HCI. No parameters.
	 */
	int OCF_HBC_Read_Voice_Setting = 0x0025;

	/**
	 * Write the VOICE_SETTING parameter in the BB. Command Parameters:
	 * Voice_Setting (2).
	 */
	int OCF_HBC_Write_Voice_Setting = 0x0026;

	/**
	 * Read the time that the packets are tried to get send to the remote
	 * device. No parameters.
	 */
	int OCF_HBC_Read_Automatic_Flush_Timeout = 0x0027;

	/**
	 * Write the time that the packets are tried to get send to the remote
	 * device. Command Parameters: Handle (2), Flush_Timeout (2).
	 */
	int OCF_HBC_Write_Automatic_Flush_Timeout = 0x0028;

	/**
	 * Read the number of times that broadcast messages are repeated. No
	 * parameters.
	 */
	int OCF_HBC_Read_Num_Broadcast_Retransmissions = 0x0029;

	/**
	 * Write the number of times that broadcast messages are repeated. Command
	 * Parameters: Num_Re_Transmissions (1).
	 */
	int OCF_HBC_Write_Num_Broadcast_Retransmissions = 0x002A;

	/**
	 * Read the HOLD_MODE_ACTIVITY parameter. What to do with non-HC HC packets
	 * in Hold Mode. No parameters.
	 * 
	 */
	int OCF_HBC_Read_Hold_Mode_Activity = 0x002B;

	/**
	 * Write the HOLD_MODE_ACTIVITY parameter. Command Parameters: Hold_Mode_Act
	 * ivity (1), Default = 0.
	 * 
	 * Ignore Page Scan, Inquiry Scan and Periodic Inquiry and keep current
	 * activity and enter Hold Mode. Suspend master role, keep slave role.
	 * 
	 */
	int OCF_HBC_Write_Hold_Mode_Activity = 0x002C;

	/**
	 * Read the value fo the transmit power level parameter. Command Parameters:
	 * Handle (2), Type (1).
	 * 
	 */
	int OCF_HBC_Read_Transmit_Power_Level = 0x002D;

	/**
	 * Read SCO_FLOW_CONTROL_ENABLE parameter. No parameters.
	 */
	int OCF_HBC_Read_SCO_Flow_Control_Enable = 0x002E;

	/**
	 * Write SCO_FLOW_CONTROL_ENABLE parameter.
	 * 
	 * Command Parameters: Enable (1).
	 * 
	 * Enable SCO Flow and dissable SCO Flow. Default= 0
	 * 
	 */
	int OCF_HBC_Write_SCO_Flow_Control_Enable = 0x002F;

	/**
	 * Turns Flow control on or off for data sent from the Controller to the
	 * Host. Command Parameters: Flow_Control_Enable (1).
	 */
	int OCF_HBC_Set_Host_Controller_To_Host_Flow_Control = 0x0031;

	/**
	 * Sets the Max Payload length for ACL and SCO for the Host. It also set the
	 * Max No. og package the host can hold. Command Parameters: Host_ACL_Data_P
	 * acket_Length (2), Host_SCO_Data_Packet_Length (1),
	 * Host_Total_Num_ACL_Data_Packets (2), Host_Total_Num_SCO_Data_Packets (2).
	 */
	int OCF_HBC_Host_Buffer_Size = 0x0033;

	/**
	 * Sent from host to controller to indicate that it have processed N
	 * packages. Command Parameters: Num_Handles (1), Connection_Handle (2),
	 * Host_Num_Completed_Packets (2).
	 */
	int OCF_HBC_Host_Number_Of_Completed_Packets = 0x0035;

	/**
	 * Read the Link_Supervision Timeout Parameter for the Connection Handle.
	 * Command Parameters: Connection_Handle (2).
	 */
	int OCF_HBC_Read_Link_Supervision_Timeout = 0x0036;

	/**
	 * Write the number links Link_Supervision Timeout Parameter for the
	 * Connection Handle. Command Parameters: Handle (2), Link_Supervision_Timeo
	 * ut (2).
	 */
	int OCF_HBC_Write_Link_Supervision_Timeout = 0x0037;

	/**
	 * The No_Supported_IAC defines the number of standard IAC that's defined in
	 * the Bluetooth specification. It now supported by the device ut (2).
	 */
	int OCF_HBC_Read_Number_Of_Supported_IAC = 0x0038;

	/**
	 * Read the Number of current IAC. No parameters.
	 */
	int OCF_HBC_Read_Current_IAC_LAP = 0x0039;

	/**
	 * Write the Number of current IAC. Command Parameters: NumCurrentIAC (1),
	 * IAC_LAP (3).
	 */
	int OCF_HBC_Write_Current_IAC_LAP = 0x003A;

	/**
	 * Read the Page Scan period. No parameters.
	 */
	int OCF_HBC_Read_Page_Scan_Period_Mode = 0x003B;

	/**
	 * Write the Page Scan period. Set the period between new pageScan. Command
	 * parameter PageScan_Periodic_Mode (1).
	 */
	int OCF_HBC_Write_Page_Scan_Period_Mode = 0x003C;

	/**
	 * Read the Page Scan Mode. No parameters.
	 */
	int OCF_HBC_Read_Page_Scan_Mode = 0x003D;

	/**
	 * Write the Page Scan Mode. These value can be set to prede-defined
	 * page_scan_mode of same or extended mode. Command Parameter: Page_Scan_Mod
	 * e (1).
	 */
	int OCF_HBC_Write_Page_Scan_Mode = 0x003E;

	// Informational Commands (OGF=OGF_Informational_Command)

	/**
	 * Read information about the BC/BB. No parameters.
	 */
	int OCF_INF_Read_Local_Version_Information = 0x0001;

	/**
	 * Command Parameters: lmp_features (8).
	 */
	int OCF_INF_Read_Local_Supported_Features = 0x0003;

	/**
	 * Read information about the size of the different link layers, from the BC
	 * to the HOST. Depend can this information change. No parameters.
	 */
	int OCF_INF_Read_Buffer_Size = 0x0005;

	/**
	 * Read COUNTRY_CODE of this Bluetooth device. No parameters.
	 */
	int OCF_INF_Read_Country_Code = 0x0007;

	/**
	 * Read the BD_ADDRESS from HC. No parameters.
	 */
	int OCF_INF_Read_BD_ADDR = 0x0009;

	// Status Parameters (OGF=OGF_Status_Command)

	/**
	 * Count the lost packets on the HCI for a defined connection. Command
	 * Parameters: Handle (2).
	 */
	int OCF_STA_Read_Failed_Contact_Counter = 0x0001;

	/**
	 * Reset the HCI counter of lost packet for a specific connection. Command
	 * Parameters: Handle (2).
	 */
	int OCF_STA_Reset_Failed_Contact_Counter = 0x0002;

	/**
	 * Read the last link quality availble for an specific connection. Command
	 * Parameters: Handle (2).
	 */
	int OCF_STA_Get_Link_Quality = 0x0003;

	/**
	 * Read the last signal level (RSS Signal strength) for a connection.
	 * Command Parameters: Handle (2).
	 */
	int OCF_STA_Read_RSSI = 0x0005;

	// Test Commands (OGF=OGF_Test_Command)

	/**
	 * Read the selected loop back mode. No parameters.
	 */
	int OCF_TST_Read_Loopback_Mode = 0x0001;

	/**
	 * Select a specific loop back mode. Mode can be of several types. It follows
	 * link-layers and OSI reference model types. Command Parameters: Loopback_M
	 * ode (1).
	 */
	int OCF_TST_Write_Loopback_Mode = 0x0002;

	/**
	 * Put the device under test into test mode, it should then enter loopback
	 * mode typical. No parameters.
	 */
	int OCF_TST_Enable_Device_Under_Test_Mode = 0x0003;

}
