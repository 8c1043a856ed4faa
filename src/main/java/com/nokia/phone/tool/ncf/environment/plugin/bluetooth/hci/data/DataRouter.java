/*
 * Forwards an ACL data packet to the peer on the same connection and reports completion to its own
 * handler. routeData finds the peer through the handle in the packet, waits, hands the packet to
 * the peer router's sendData (which calls deliverData), then sends a Number Of Completed Packets
 * event. The static toggled field is shared by every router: the constructor flips
 * PacketFlags.countingEnabled when it is set, and sendData flips it while counting is on.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.data;

import com.nokia.phone.tool.ncf.base.util.Debug;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.HCICommandHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.PacketBuilder;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.HCIEventConstants;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;

public class DataRouter
{
	private String device;
	private HCICommandHandler handlers;
	private PacketBuilder responseBuilder;

	public static boolean toggled = false;
	
	public DataRouter( String dev, HCICommandHandler m )
	{
	    boolean wasToggled = toggled;
		
		this.device = dev;
		this.handlers = m;
		this.responseBuilder = new PacketBuilder();
		
        if( wasToggled )
        {
    		PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
    		
            return;
        }
        
	    return;
	}

	public void routeData( byte[] data )
	{
	    // Read once at entry because dr.sendData below can flip the shared static toggled; every
	    // later branch uses the entry value.
	    boolean wasToggled = toggled;
		
		int connection_handle = ByteHelper.getConnectionHandleAsInt( data );
		if( handlers.getConnection( connection_handle ) != null )
		{
			HCICommandHandler  peer_handler = handlers.getPeerHandler( connection_handle );
			if( peer_handler != null )
			{
				try
				{
					// Delay grows with the packet size.
					int delay = 2 * data.length / 3;
					// Integer arithmetic in milliseconds: a 30-byte packet gives 60 / 3 = 20 ms,
					// while a 1-byte packet gives 0 and skips the sleep.
					if( delay > 0 )
						Thread.sleep( delay );
	            
				}
				catch( Exception e )
				{ 
					// An interrupted sleep is only reported; the packet is still forwarded.
					e.printStackTrace();
				}
			
				DataRouter dr = peer_handler.getDataRouter();
			
				try
				{
					byte[] ch = ByteHelper.getConnectionHandleAsByteArray( connection_handle );

					dr.sendData( device, data );
					
					// The builder is reused, so it is reset before the event is built: one handle,
					// that handle's bytes and a completed count of 1.
					responseBuilder.initialize();
					responseBuilder.setType((byte) HCIEventConstants.EVT_Number_Of_Completed_Packets);
					responseBuilder.writeByte( (byte)1 );
					
					responseBuilder.write( ch );
					responseBuilder.writeReversed( new byte[]{ 0, 1 } );
					
					byte[] response = responseBuilder.toBytes();
			        handlers.sendEvent( response );
			        
					return;
				}
				catch( Exception e )
				{
					e.printStackTrace();
					
				    if( !wasToggled )
					    return;   
				}
				
			}
			
			// Reached when no peer handler exists, or when forwarding failed while toggled was set
			// at entry; with it set, the second log below also runs.
			log( decode("") );
            
            if( !wasToggled )
			    return;
        }
		
    	log( decode("") );
		return;
	}
	
	public void sendData( String dev, byte[] data )
	{
	    boolean wasToggled = toggled;
		
		try
		{
			handlers.deliverData( dev, data );
		}
		catch( Exception e )
		{
	    	// dev is the sending router's device name; a failure is logged with this handler's
	    	// address in hex and does not stop the toggle below.
	    	log( decode("") + ByteHelper.toHexString( handlers.getAddress() ));
	    	
			e.printStackTrace();
		}
			

		if( PacketFlags.countingEnabled )
			toggled = !wasToggled;
	}

	private void log( String m )
	{
		Debug.writeLog(this, m);
	}
	
	private static final String decode(String s)
	{
		if (s.length() == 0) { return s; }
		char[] buf = s.toCharArray();
		int len = buf.length;
		int n = 0;
		
		// XORs each character with a five-character key.
		do
		{
		    buf[n] = (char)(buf[n] ^ "W982\002".charAt(n%5));
		    n++;
		}
		while( n < len );
		
		return new String(buf);
	}
}
