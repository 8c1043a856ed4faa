/*
 * Defines HCI status and error codes as int constants, implicitly public static final, numbered
 * consecutively from 0x00 to 0x29 with no gaps or duplicates, so each value has exactly one name.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets;

public interface HCIStatusConstants {

	/**
	 * Only this code is zero; every other constant here names a failure reason.
	 */
	int Success = 0x00;

	int Unknown_HCI_Command = 0x01;

	int No_Connection = 0x02;

	int Hardware_Failure = 0x03;

	int Page_Timeout = 0x04;

	int Authentication_Failure = 0x05;

	int Key_Missing = 0x06;

	int Memory_Full = 0x07;

	int Connection_Timeout = 0x08;

	int Max_Number_Of_Connections = 0x09;

	int Max_Number_Of_SCO_Connections_To_A_Device = 0x0A;

	int ACL_Connection_Already_Exists = 0x0B;

	int Command_Disallowed = 0x0C;

	int Host_Rejected_Due_To_Limited_Resources = 0x0D;

	int Host_Rejected_Due_To_Security_Reasons = 0x0E;

	int Host_Rejected_Due_To_Remote_Device_Is_Only_A_Personal_Device = 0x0F;

	int Host_Timeout = 0x10;

	int Unsupported_Feature_Or_Parameter_Value = 0x11;

	int Invalid_HCI_Parameters = 0x12;

	/**
	 * This and the next two codes all report the remote side ending the connection and differ only
	 * in the reason given.
	 */
	int Other_End_Terminated_Connection_User_Ended_Connection = 0x13;

	int Other_End_Terminated_Connection_Low_Resources = 0x14;

	int Other_End_Terminated_Connection_About_To_Power_Off = 0x15;

	/**
	 * Unlike the three codes before it, this one reports the local host ending the connection.
	 */
	int Connection_Terminated_By_Local_Host = 0x16;

	int Repeated_Attempts = 0x17;

	int Pairing_Not_Allowed = 0x18;

	int Unknown_LMP_PDU = 0x19;

	int Unsupported_Remote_Feature = 0x1A;

	int SCO_Offset_Rejected = 0x1B;

	int SCO_Interval_Rejected = 0x1C;

	int SCO_Air_Mode_Rejected = 0x1D;

	int Invalid_LMP_Parameters = 0x1E;

	/**
	 * Catch-all code for a failure that none of the other names covers.
	 */
	int Unspecified_Error = 0x1F;

	int Unsupported_LMP_Parameter_Value = 0x20;

	int Role_Change_Not_Allowed = 0x21;

	int LMP_Response_Timeout = 0x22;

	int LMP_Error_Transaction_Collision = 0x23;

	int LMP_PDU_Not_Allowed = 0x24;

	int Encryption_Mode_Not_Acceptable = 0x25;

	int Unit_Key_Used = 0x26;

	int QoS_Not_Supported = 0x27;

	int Instant_Passed = 0x28;

	int Pairing_With_Unit_Key_Not_Supported = 0x29;

}
