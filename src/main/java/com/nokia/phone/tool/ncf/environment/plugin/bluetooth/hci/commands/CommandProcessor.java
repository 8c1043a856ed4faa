/*
 * Answers HCI commands for connections: handleCommand takes the OCF from each command and replies
 * through the owning HCICommandHandler with Command Status or Command Complete, usually followed
 * by a Mode Change or QoS Setup Complete event. Some commands also call the CommandProcessor of
 * the peer handler that getPeer returns for the same connection handle. Per-connection mode and
 * value live in a ControllerState reached through getHandler(this, handle). The static retryCount,
 * raised by scheduleRetry while PacketFlags.countingEnabled is set, is shared by every instance,
 * and once it is nonzero handleCommand falls through from the matched case into every later one.
 * sendAclData gives this object to DelayedResponse as a Responder with event code 1, which respond
 * turns into a Mode Change back to mode 0.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.commands;

import com.nokia.phone.tool.ncf.base.util.Debug;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.HCICommandHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.PacketBuilder;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.PacketDigest;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.HCIEventConstants;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.state.ControllerState;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.state.connection.ConnectionState;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.state.connection.DelayedResponse;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.state.connection.PacketBuffer;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.state.connection.Responder;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;

public class CommandProcessor implements Responder
{    
    private HCICommandHandler commandHandler;
    /**
     * One builder is reused by handleCommand, updateConnectionState and scheduleRetry, and each of
     * them calls initialize before building a packet into it.
     */
    private PacketBuilder packetBuilder;
    /**
     * Holds the per-connection PacketBuffer reached by getHandler(this, handle); its
     * ConnectionState keeps a mode and a separate value read and written through getHandle and
     * setHandle.
     */
    private ControllerState connectionManager;
    
    /**
     * Static, so it is shared by all instances. Zero makes each handleCommand case return after
     * its own work, and any other value makes it fall through. Within this class only
     * scheduleRetry changes it, and each method copies it into a local at entry, so a change made
     * during a call only affects later calls.
     */
    public static int retryCount = 0;
       
    public CommandProcessor(HCICommandHandler handler)
    {
        commandHandler = handler;
        packetBuilder = new PacketBuilder();
        connectionManager = new ControllerState();
    }
    
    /**
     * Dispatch uses only the OCF part of the opcode, so OCFs without a case, such as 2, 8 or 10,
     * reach the default print. Fall-through example: with retryCount at 1, OCF 5 runs cases 5, 6,
     * 7, 9, 11, 12 and 13 and then the default print, all against the same input bytes.
     */
    public void handleCommand(byte byteArray[])
    {
        
		// Taken once, so a scheduleRetry call made during this command does not change this
		// command's return decisions.
		int counter = retryCount;
        byte emptyBytes[] = new byte[0];
        byte pairBytes[] = new byte[2];
        byte commandByte[] = ByteHelper.getOPCode(byteArray);
        int ocf = ByteHelper.getOCF(commandByte);
        // Reset once here; cases that build a second packet call initialize again before it.
        packetBuilder.initialize();
        // While the counter is set, each command also runs the handling of the following cases
        switch(ocf){
	        // Acknowledges with Command Status and then leaves the Mode Change to the peer's
	        // processor: its sendAclData sends one through its own handler and its own getPeer
	        // lookup, so this processor sends none itself.
	        case 1 :
	        {
	            System.out.println(decryptString(""));
	            byte handleBytes[] = PacketDigest.readHandle(byteArray);
	            int handle = ByteHelper.getConnectionHandleAsInt(handleBytes);
	            // This value is read and discarded; the word at offset 4 is what sendAclData sends
	            // as the interval, with the mode fixed at 1.
	            PacketDigest.readInt(byteArray, 2);
	            int mode = PacketDigest.readInt(byteArray, 4);
	            packetBuilder.setType((byte) HCIEventConstants.EVT_Command_Status);
				packetBuilder.writeByte((byte)0);
				packetBuilder.writeByte((byte)4);
				packetBuilder.write(commandByte);				
				byte[] reply = packetBuilder.toBytes();
				commandHandler.send(reply);
				// If no peer owns this handle, the command is only acknowledged.
				HCICommandHandler peer = commandHandler.getPeer(handle);	
				if (peer != null)
				{
		     	    peer.getCommandProcessor().sendAclData(commandHandler.getAddress(), mode, handle);
				}
				if (counter == 0)
				{
				   return;
				}
	        }
	        // Only when the connection's stored mode is 0 is the value read at offset 4 set on
	        // both ends through updateConnectionState. When the stored mode is nonzero, this side
	        // instead gets a Mode Change that reports the stored value and mode, with first byte
	        // 32.
	        case 3 :
	        {
				byte handleBytes[] = PacketDigest.readHandle(byteArray);
				int handle = ByteHelper.getConnectionHandleAsInt(handleBytes);
				// These reads are discarded; only the handle and the word at offset 4 affect the
				// replies.
				PacketDigest.readInt(byteArray, 2);
				int mode = PacketDigest.readInt(byteArray, 4);
				PacketDigest.readBytes(byteArray, 4, 2);
				PacketDigest.readInt(byteArray, 6);
				PacketDigest.readInt(byteArray, 8);
				log((new StringBuffer()).append(decryptString("")).append(handle).toString());
		        PacketBuffer packetBuffer = connectionManager.getHandler(this, handle);
		        log((new StringBuffer()).append(decryptString("")).append(packetBuffer.getState().getHandle()).toString());
		        packetBuilder.setType((byte) HCIEventConstants.EVT_Command_Status);
				packetBuilder.writeByte((byte)0);
				packetBuilder.writeByte((byte)4);
				packetBuilder.write(commandByte);				
				byte[] reply = packetBuilder.toBytes();
				commandHandler.send(reply);
				if (packetBuffer.getState().getMode() == 0)
				{
					HCICommandHandler peer = commandHandler.getPeer(handle);
			        if (peer != null)
					{
		          	    // The peer's processor is given this side's address and this processor is
		          	    // given the peer's; each updates its own ControllerState and sends a Mode
		          	    // Change through its own handler. With retryCount nonzero, each of the two
		          	    // calls flips PacketFlags.countingEnabled, so the pair leaves it as it
		          	    // was.
		          	    peer.getCommandProcessor().updateConnectionState(commandHandler.getAddress(), mode, handle, handleBytes);
			 	        
			 	        updateConnectionState(peer.getAddress(), mode, handle, handleBytes);
			 	        // The stored-state Mode Change follows the update only when retryCount was
			 	        // nonzero at entry.
			 	        if (counter != 0)
			 	        {
							byte handleValue[] = ByteHelper.get_le_2_byte_array_from_be_int(packetBuffer.getState().getHandle());
							byte modeValue[]  = ByteHelper.get_le_2_byte_array_from_be_int(packetBuffer.getState().getMode());
							packetBuilder.initialize();
							packetBuilder.setType((byte) HCIEventConstants.EVT_Mode_Change);
							packetBuilder.writeByte((byte) 32);
							packetBuilder.write(handleBytes);
							// handleValue is written byte-reversed while modeValue is written as
							// produced, so the two 2-byte fields differ in byte order.
							packetBuilder.writeReversed(handleValue);
							packetBuilder.write(modeValue);
							byte event[] = packetBuilder.toBytes();
							commandHandler.send(event);
			 	        }
					}
		        } else {
		        		
					byte handleValue[] = ByteHelper.get_le_2_byte_array_from_be_int(packetBuffer.getState().getHandle());
					byte modeValue[]  = ByteHelper.get_le_2_byte_array_from_be_int(packetBuffer.getState().getMode());
					packetBuilder.initialize();
					packetBuilder.setType((byte) HCIEventConstants.EVT_Mode_Change);
					packetBuilder.writeByte((byte) 32);
					packetBuilder.write(handleBytes);
					packetBuilder.writeReversed(handleValue);
					packetBuilder.write(modeValue);
					byte event[] = packetBuilder.toBytes();
					commandHandler.send(event);
		        }
				if (counter == 0)
				{
				   return;
				}
	        }
	        // Case 3 with the test inverted: a nonzero stored mode is cleared on both ends through
	        // scheduleRetry, and a stored mode of 0 gets only the Mode Change that reports the
	        // current state.
	        case 4 :
	        {
				byte handleBytes[] = PacketDigest.readHandle(byteArray);
				int handle = ByteHelper.getConnectionHandleAsInt(handleBytes);
		        PacketBuffer packetBuffer = connectionManager.getHandler(this, handle);
		        packetBuilder.setType((byte) HCIEventConstants.EVT_Command_Status);
				packetBuilder.writeByte((byte)0);
				packetBuilder.writeByte((byte)4);
				packetBuilder.write(commandByte);				
				byte[] reply = packetBuilder.toBytes();
				commandHandler.send(reply);
				if (packetBuffer.getState().getMode() != 0)
				{
					HCICommandHandler peer = commandHandler.getPeer(handle);
			        if (peer != null)
					{
		          	    // While countingEnabled is set, each scheduleRetry call raises retryCount
		          	    // by one. One command with a peer therefore moves it from 0 to 2, and
		          	    // later commands start to fall through.
		          	    peer.getCommandProcessor().scheduleRetry(commandHandler.getAddress(), handle, handleBytes);
			 	        
			 	        scheduleRetry(peer.getAddress(), handle, handleBytes);
			 	        if (counter != 0)
			 	        {
							byte handleValue[] = ByteHelper.get_le_2_byte_array_from_be_int(packetBuffer.getState().getHandle());
							byte modeValue[]  = ByteHelper.get_le_2_byte_array_from_be_int(packetBuffer.getState().getMode());
							packetBuilder.initialize();
							packetBuilder.setType((byte) HCIEventConstants.EVT_Mode_Change);
							packetBuilder.writeByte((byte) 32);
							packetBuilder.write(handleBytes);
							packetBuilder.writeReversed(handleValue);
							packetBuilder.write(modeValue);
							byte event[] = packetBuilder.toBytes();
							commandHandler.send(event);
			 	        }
					}
		        } else {
		        		
					byte handleValue[] = ByteHelper.get_le_2_byte_array_from_be_int(packetBuffer.getState().getHandle());
					byte modeValue[]  = ByteHelper.get_le_2_byte_array_from_be_int(packetBuffer.getState().getMode());
					packetBuilder.initialize();
					packetBuilder.setType((byte) HCIEventConstants.EVT_Mode_Change);
					packetBuilder.writeByte((byte) 32);
					packetBuilder.write(handleBytes);
					packetBuilder.writeReversed(handleValue);
					packetBuilder.write(modeValue);
					byte event[] = packetBuilder.toBytes();
					commandHandler.send(event);
		        }
				if (counter == 0)
				{
				   return;
				}
	        }
	        // Acknowledges, then reports mode 3 with the interval read at offset 4 to this side
	        // and to the peer, without storing anything in ControllerState.
	        case 5 :
	        {
				System.out.println(decryptString(""));
				byte handleBytes[] = PacketDigest.readHandle(byteArray);
				// The result is unused; the handle is converted again in the sendModeChange call
				// below.
				ByteHelper.getConnectionHandleAsInt(handleBytes);
				PacketDigest.readInt(byteArray, 2);
				int interval = PacketDigest.readInt(byteArray, 4);
		        packetBuilder.setType((byte) HCIEventConstants.EVT_Command_Status);
				packetBuilder.writeByte((byte)0);
				packetBuilder.writeByte((byte)4);
				packetBuilder.write(commandByte);				
				byte[] reply = packetBuilder.toBytes();
		        commandHandler.send(reply);
		    	sendModeChange(ByteHelper.getConnectionHandleAsInt(handleBytes), 3, interval);
				if (counter == 0)
				{
				   return;
				}
	        }
	        // Reports mode 0 with interval 0 to both ends; stored state is left unchanged.
	        case 6 :
	        {
				byte handleBytes[] = PacketDigest.readHandle(byteArray);
				ByteHelper.getConnectionHandleAsInt(handleBytes);
				System.out.println(decryptString(""));
		        packetBuilder.setType((byte) HCIEventConstants.EVT_Command_Status);
				packetBuilder.writeByte((byte)0);
				packetBuilder.writeByte((byte)4);
				packetBuilder.write(commandByte);				
				byte[] reply = packetBuilder.toBytes();
		        commandHandler.send(reply);
		    	sendModeChange(ByteHelper.getConnectionHandleAsInt(handleBytes), 0, 0);
				if (counter == 0)
				{
				   return;
				}
	        }
	        // Echoes the requested flags, service type and four 4-byte parameters back in QoS
	        // Setup Complete with status 0. The 4-byte fields are written byte-reversed, while
	        // flags and service type go out as read.
	        case 7 :
	        {
				byte handleBytes[] = PacketDigest.readHandle(byteArray);
				byte flags = PacketDigest.readByte(byteArray, 2);
				byte serviceType = PacketDigest.readByte(byteArray, 3);
				byte tokenRate[] = PacketDigest.readBytes(byteArray, 4,4);
				byte peakBandwidth[] = PacketDigest.readBytes(byteArray, 8,4);
				byte latency[] = PacketDigest.readBytes(byteArray, 12,4);
				byte delayVariation[] = PacketDigest.readBytes(byteArray, 16,4);
		        packetBuilder.setType((byte) HCIEventConstants.EVT_Command_Status);
				packetBuilder.writeByte((byte)0);
				packetBuilder.writeByte((byte)4);
				packetBuilder.write(commandByte);				
				byte[] reply = packetBuilder.toBytes();
		        commandHandler.send(reply);
		    	packetBuilder.initialize();
		    	packetBuilder.setType((byte) HCIEventConstants.EVT_QoS_Setup_Complete);
		    	packetBuilder.writeByte((byte)0);
		    	packetBuilder.write(handleBytes);
		    	packetBuilder.writeByte(flags);
		    	packetBuilder.writeByte(serviceType);
		    	packetBuilder.writeReversed(tokenRate);
		    	packetBuilder.writeReversed(peakBandwidth);
		    	packetBuilder.writeReversed(latency);
		    	packetBuilder.writeReversed(delayVariation);
		    	byte[] event = packetBuilder.toBytes();
		        commandHandler.send(event);
				if (counter == 0)
				{
				   return;
				}
	        }
	        case 9 :
	        {
	        	PacketDigest.readHandle(byteArray);
				System.out.println(decryptString(""));
		        packetBuilder.setType((byte) HCIEventConstants.EVT_Command_Complete);
		        packetBuilder.writeByte((byte)4);
		        packetBuilder.write(commandByte);	     
				if (counter == 0)
				{
				   return;
				}
	        }
	        case 11 :
	        {
	        	PacketDigest.readHandle(byteArray);
				System.out.println(decryptString(""));
				if (counter == 0)
				{
				   return;
				}
	        }
	        // Replies with Command Complete carrying status 0, the handle and the value that case
	        // 13 stores with setHandle. Unlike the Mode Change replies, this value is not
	        // byte-reversed.
	        case 12 :
	        {
	        	byte handleBytes[] = PacketDigest.readHandle(byteArray);
				int handle = ByteHelper.getConnectionHandleAsInt(handleBytes);
		        byte handleValue[] =  ByteHelper.get_le_2_byte_array_from_be_int(connectionManager.getHandler(this, handle).getState().getHandle());
		        packetBuilder.setType((byte) HCIEventConstants.EVT_Command_Complete);
				packetBuilder.writeByte((byte)4);
				packetBuilder.write(commandByte);				
				packetBuilder.writeByte((byte)0);
				packetBuilder.write(handleBytes);
				packetBuilder.write(handleValue);
				byte[] event = packetBuilder.toBytes();
				commandHandler.send(event);
				if (counter == 0)
				{
				   return;
				}
	        }
	        // Stores the 2-byte value at offset 2 through setHandle, where case 12 and the Mode
	        // Change replies of cases 3 and 4 read it back, then answers with Command Complete,
	        // status 0 and the handle.
	        case 13 :
	        {
	            byte handleBytes[] = PacketDigest.readHandle(byteArray);
	            int handle = ByteHelper.getConnectionHandleAsInt(handleBytes);
	            int value = ByteHelper.get_be_int_from_be_2_byte_array(PacketDigest.readBytes(byteArray, 2, 2), 0);	            
		        connectionManager.getHandler(this, handle).getState().setHandle(value);
		        packetBuilder.setType((byte) HCIEventConstants.EVT_Command_Complete);
				packetBuilder.writeByte((byte)4);
				packetBuilder.write(commandByte);				
				packetBuilder.writeByte((byte)0);
				packetBuilder.write(handleBytes);
				byte[] event = packetBuilder.toBytes();
				commandHandler.send(event);
				if (counter == 0)
				{
				   return;
				}
	        }
	        default :
	       	// Reached for OCFs without a case and, when retryCount is nonzero, at the end of every
	       	// fall-through.
	       	printLine(new StringBuffer()
			.append(decryptString(""))
			.append(ByteHelper.getByteAsHexString(ocf))
			.append(decryptString(""))
			.append(ByteHelper.getByteArrayAsHexString(byteArray))
			.toString());
		}
        
    }  
    
    /**
     * Called on the peer's processor by case 1 of handleCommand. Sends mode 1 with the given
     * interval through this processor's handler and its getPeer lookup, then registers event 1 for
     * this handle with DelayedResponse, which respond maps back to mode 0. The address is used
     * only in the log line.
     */
    public void sendAclData(byte address[], int mode, int handle)
    {
        log((new StringBuffer())
        .append(decryptString(""))
        .append(ByteHelper.toHexString(commandHandler.getAddress()))
        .append(decryptString(""))
        .append(ByteHelper.toHexString(address))
        .toString());
        sendModeChange(handle, 1, mode);
        new DelayedResponse(mode, this, 1, handle);
    }
    
    /**
     * Stores the new mode, calls updateTimer(2) on the connection state and sends a Mode Change
     * with mode byte 2 and the requested value as the interval. The address is used only in the
     * log. When retryCount is nonzero, each call flips the shared PacketFlags.countingEnabled,
     * which decides whether scheduleRetry counts.
     */
    public void updateConnectionState(byte byteArray[], int mode, int handle, byte handleBytes[])
    {
	    int counter = retryCount;    	
    	byte bytes1[] = ByteHelper.get_le_2_byte_array_from_be_int(mode);
		PacketBuffer packetBuffer = connectionManager.getHandler(this, handle);
		ConnectionState eConnectionState = packetBuffer.getState();
		eConnectionState.setMode(mode);
		eConnectionState.updateTimer(2);      	
    	packetBuilder.initialize();
        packetBuilder.setType((byte) HCIEventConstants.EVT_Mode_Change);
        packetBuilder.writeByte((byte)0);
		packetBuilder.write(handleBytes);
    	packetBuilder.writeByte((byte)2);
    	packetBuilder.write(bytes1);
    	byte byteP[] = packetBuilder.toBytes();
		commandHandler.send(byteP);                
        log((new StringBuffer())
                .append(decryptString(""))
                .append(ByteHelper.toHexString(commandHandler.getAddress()))
                .append(decryptString(""))
                .append(ByteHelper.toHexString(byteArray))
                .toString());
        if (counter != 0)
        {
        	PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
        }
    }
    
    /**
     * Reads the connection's current mode before setting it to 0, so the Mode Change carries mode
     * byte 0 followed by the previous mode. For example, a stored mode of 2 sends mode 0 and then
     * the bytes of 2.
     */
    public void scheduleRetry(byte byteArray[], int handle, byte handleBytes[])
    {
    	int counter = retryCount;
    	byte byteh[] = ByteHelper.get_le_2_byte_array_from_be_int(connectionManager.getHandler(this, handle).getState().getMode());
    	connectionManager.getHandler(this, handle).getState().setMode(0);
    	packetBuilder.initialize();
		packetBuilder.setType((byte) HCIEventConstants.EVT_Mode_Change);
		packetBuilder.writeByte((byte)0);
		packetBuilder.write(handleBytes);
		packetBuilder.writeByte((byte)0);
		packetBuilder.write(byteh);
    	byte[] tempbate = packetBuilder.toBytes();
    	commandHandler.send(tempbate);
		// Counts only while PacketFlags.countingEnabled holds; because each handleCommand call
		// copies retryCount at entry, the new value first takes effect on the next command of any
		// instance.
		if(PacketFlags.countingEnabled)
		{
		counter++;
		retryCount = counter;
		}
    }
    
    /**
     * Only event 1, the code sendAclData registers, is acted on: it returns the connection to mode
     * 0 with interval 0 on both ends. Other codes are ignored.
     */
    public void respond(int event, int handle)
    {
        switch(event)
        {
            case 1: // '\001' the hold has passed
		        sendModeChange(handle, 0, 0);
            break;
        }
    }
    
    /**
     * Sends Mode Change (current mode, interval) for the connection to this product and to the
     * product at its other end.
     */
    private void sendModeChange(int handle, int mode, int interval)
    {
    	// Uses a fresh builder rather than the shared field, so building this event never disturbs
    	// what handleCommand holds in packetBuilder.
    	PacketBuilder event = new PacketBuilder();
    	event.setType((byte) HCIEventConstants.EVT_Mode_Change);
    	event.writeByte((byte)0);
    	event.write(ByteHelper.getConnectionHandleAsByteArray(handle));
    	event.writeByte((byte)mode);
    	event.write(ByteHelper.get_le_2_byte_array_from_be_int(interval));
    	commandHandler.send(event.toBytes());
    	// The peer is looked up by the same handle; with no peer, only this side is told.
    	HCICommandHandler peer = commandHandler.getPeer(handle);
    	if (peer != null)
    	{
    		peer.send(event.toBytes());
    	}
    }
    
    private void log(String s)
    {
        Debug.writeLog(this, s);
    }
    
    /**
     * Writes straight to standard output with a prefix, unlike log, which goes through Debug.
     */
    private static void printLine(String s)
    {
        System.out.println((new StringBuffer())
		        .append(decryptString(""))
		        .append(s)
        		.toString());
    }

    // XOR-decodes the string with a key that repeats every five characters
    private static String decryptString(String s)
    {
	    // Empty input is returned unchanged, because the do-while below runs its body once before
	    // testing and would otherwise index an empty array at 0.
	    if (s.length() == 0) { return s; }
	    char chars[] = s.toCharArray();
	    int index = 0;
	    do
	    {
	        int key;
	        // The key depends only on the index modulo 5, and XOR with the same key undoes itself,
	        // so applying the method twice returns the input.
	        switch(index % 5)
	        {
	            case 0:
	                key = 55;
	                break;
	            case 1:
	                key = 92;
	                break;
	            case 2:
	                key = 46;
	                break;
	            case 3:
	                key = 7;
	                break;
	            default:
	                key = 32;
	                break;
	        }
	        chars[index] = (char)(chars[index] ^ key);
	        index++;
	    } while(index < chars.length);
		return new String(chars);
    }
}
