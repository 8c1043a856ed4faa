/*
 * Answers local HCI commands with Command Complete events, choosing the reply by the command's OCF
 * alone. handleCommand resets the shared PacketBuilder, writes the fields for the matched case and
 * sends the bytes through the HCICommandHandler. The static counter, raised by each constructor
 * while PacketFlags.countingEnabled is set, decides at entry whether cases fall through. Unmatched
 * OCFs are printed to standard output with the raw command in hex.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.local;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.HCICommandHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.HCIConstants;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.PacketBuilder;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.HCIEventConstants;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;

public class LocalCommandHandler
{
	private HCICommandHandler commandHandler;
	private PacketBuilder state;

	public static int counter = 0;
	
	public LocalCommandHandler( HCICommandHandler m )
	{
		int current = counter;

		this.commandHandler = m;
		this.state = new PacketBuilder();
		
        if( PacketFlags.countingEnabled )
        {
        	current++;
        	
            counter = current;
            
            return;
        }
        
		return;
	}
	
	public void handleCommand( byte[] data )
	{
		// Sampled once per call, so a counter raised during this call does not change how it runs.
		boolean traceEnabled = ( counter != 0 );
		
		byte[] opCode;
		byte[] packet;
		
		opCode = new byte[ 0 ];
		opCode = ByteHelper.getOPCode( data );

		// Only the command field of the opcode is tested; the group bits do not select a reply.
		int ocf = ByteHelper.getOCF( opCode );
		
		// The builder is kept across calls, so it is cleared first; in fall-through mode every
		// later case appends to this one packet, which is never sent.
		state.initialize();
		
		// While traceEnabled is set, each case falls through to the next one.
		switch( ocf )
		{
			case 1:
				// Each reply starts with 4 command packets allowed, the echoed opcode and status
				// 0; this one then carries HCI version 1, revision, LMP version 1, manufacturer
				// and LMP subversion.
				state.setType((byte) HCIEventConstants.EVT_Command_Complete);
				
				state.writeByte( (byte)4 );
				state.write( opCode );
				state.writeByte( (byte)0 );
				state.writeByte( (byte)1 );
				state.writeReversed( HCIConstants.HCI_REVISION );
				state.writeByte( (byte)1 );
				state.writeReversed( HCIConstants.MANUFACTURER_NAME );
				state.writeReversed( HCIConstants.LMP_SUBVERSION );
				
		        if( traceEnabled )
		        {
		        	// Fall-through mode also flips the shared counting flag, which changes what
		        	// later constructors and DataRouter.sendData do.
		        	PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
		        }
		        else
		        {
		            packet = state.toBytes();
		            commandHandler.sendEvent( packet );
		            return;
		        }

			case 3: // Read local supported features
				state.setType((byte) HCIEventConstants.EVT_Command_Complete);
			    state.writeByte( (byte)4 );
			    state.write( opCode );
			    state.writeByte( (byte)0 );
			    state.writeReversed( HCIConstants.LMP_FEATURES_LOCAL_DEVICE );
			    if( !traceEnabled )
			    {
			        packet = state.toBytes();
			        commandHandler.sendEvent( packet );
			        return;
			    }
			    
			case 5: // return HCI ACL data packet length
				state.setType((byte) HCIEventConstants.EVT_Command_Complete);
				state.writeByte( (byte)4 );
				
				state.write( opCode );
				state.writeByte( (byte)0x0 );
			    // Return parameters: ACL packet length, SCO packet length 0 as one byte, then the
			    // ACL and SCO packet totals.
			    state.writeReversed( HCIConstants.HCI_ACL_DATA_PACKET_LENGTH );
			    state.writeByte( (byte)0 );
			    state.writeReversed( HCIConstants.HCI_TOTAL_NUM_ACL_DATA_PACKETS );
			    state.writeReversed( HCIConstants.HCI_TOTAL_NUM_SCO_DATA_PACKETS );
			    if( !traceEnabled )
			    {
			        packet = state.toBytes();
			        commandHandler.sendEvent( packet );
			        return;
			    }

			case 9: // Read BD-ADDR
			    state.setType((byte) HCIEventConstants.EVT_Command_Complete);
			    state.writeByte( (byte)4 );
			    
			    state.write( opCode );
			    state.writeByte( (byte)0 );
			    state.writeReversed( commandHandler.getAddress() );
			    if( !traceEnabled )
			    {
			        packet = state.toBytes();
			        commandHandler.sendEvent( packet );
			        return;
			    }
			    
			case 7:
				state.setType((byte) HCIEventConstants.EVT_Command_Complete);
			    state.writeByte( (byte)4 );
			    
			    state.write( opCode );
			    state.writeByte( (byte)0 );
			    state.writeByte( (byte)0 );
			    if( !traceEnabled )
			    {
			        packet = state.toBytes();
			        commandHandler.sendEvent( packet );
			        return;
			    }

			default:
				// With fall-through, OCF 5 appends cases 5, 9 and 7 to the builder, sends nothing
				// and ends here with the print.
				print( decode("") + ByteHelper.getByteAsHexString( ocf ) + decode("") + ByteHelper.getByteArrayAsHexString( data ));
				break;
		}
	}
	
	private static void trace( String log )
	{
	}
	
	private static void print(String s)
	{
		System.out.println(decode("") + s);
	}
	
	private static final String decode(String s)
	{
		// The do-while body runs before its test, so without this check an empty string would be
		// indexed past its end.
		if (s.length() == 0) { return s; }
		char[] buf = s.toCharArray();
		int len = buf.length;
		int n = 0;
		
		// XORs each character with a five-character key.
		do
		{
		    buf[n] = (char)(buf[n] ^ "KPV\007W".charAt(n%5));
		    n++;
		}
		while( n < len );
		
		return new String(buf);
	}
}
