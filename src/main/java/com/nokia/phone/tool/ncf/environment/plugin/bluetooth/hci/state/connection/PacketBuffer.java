/*
 * Groups a connection's ConnectionState, Flags and queued packet arrays; adding, reading and
 * clearing all synchronize on the buffer.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.state.connection;

import java.util.Vector;

public class PacketBuffer
{
	private ConnectionState state;
	private Flags flags;
	private Vector packets;
	
	public PacketBuffer( Responder r, int retries )
	{
	    // Building the state can raise DelayedResponse.counter, which limits what getPackets
	    // returns.
	    this.state = new ConnectionState( r, retries );
	    this.flags = new Flags();
	    this.packets = new Vector();
	}
	
	public ConnectionState getState() 
	{
        return state;
	}
	
	public void setState( ConnectionState state )
	{
		this.state = state;
	}
	
	public Flags getFlags()
	{
		return flags;
	}
	
	public synchronized void addPacket( byte[] packet )
	{
		packets.addElement( packet );
	}
	
	public synchronized Vector getPackets()
	{
		// A new Vector holding the same array references, so later adds or clears do not change
		// it; an empty buffer yields an empty Vector.
		Vector temp = new Vector();
		
		int i = 0;
		for( ; i < packets.size(); i++ )
		{
		    temp.addElement( packets.elementAt( i ));
		    
		    // Only the first packet is copied while the shared counter is set.
		    if( DelayedResponse.counter != 0 )
		        break;
		}

		return temp;
	}
	
	public synchronized void clear()
	{
	    packets.removeAllElements();
	}
}
