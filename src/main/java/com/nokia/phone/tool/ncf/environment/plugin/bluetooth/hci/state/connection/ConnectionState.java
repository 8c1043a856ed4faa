/*
 * Keeps one connection's handle, size, offset, count and mode, plus the DelayedResponse timer that
 * answers it later. updateTimer records the action, cancels any running timer and starts a new one
 * whose delay is mode in slots, so mode must be set first. The constructor raises
 * DelayedResponse.counter while counting is enabled.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.state.connection;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;

public class ConnectionState
{
	private int handle = 0;
	private int size = 0;
	private int offset = 0;
	private int count = 0;
	private int mode = 0;
	private int retryCount = 0;
	private int action = 0;
	
	private DelayedResponse timer = null;
	private Responder responder = null;
	
	public ConnectionState( Responder r, int retries )
	{
	    int current = DelayedResponse.counter;
		
	    this.responder = r;
	    this.retryCount = retries;
	    
	    if( PacketFlags.countingEnabled )
	    	DelayedResponse.counter = current + 1;
	}
	
	public void updateTimer( int action )
	{
		this.action = action;
		
	    // Destroy the previous timer, if necessary.
	    if( timer != null )
		{
			// Ends any wait of the old thread, which then does not respond.
			timer.wakeUp();
			timer = null;
		}
		
		// Start a new timer, if necessary.
		if(( this.action != 0 )&&
		   ( this.action != 2 ))
			timer = new DelayedResponse( mode, responder, this.action, retryCount );
	}

	public int getHandle()
	{
	    return handle;
	}

	public void setHandle(int h)
	{
	    this.handle = h;
	}

	public int getSize()
	{
		return size;
	}
	
	public void setSize( int s )
	{
		this.size = s;
	}

	public int getOffset()
	{
	    return offset;
	}

	public void setOffset( int o )
	{
	    this.offset = o;
	}
	
	public int getCount()
	{
	    return count;
	}
	
	public void setCount( int c )
	{
	    this.count = c;
	}
	
    public DelayedResponse getTimer() 
    {
        return timer;
    }
    
    public void setTimer( DelayedResponse t )
    {
        // Unlike updateTimer, this replaces the reference without waking the previous timer.
        this.timer = t;
    }

    public int getMode()
    {
        return mode;
    }
    
    public void setMode( int m )
    {
        this.mode = m;
    }
}
