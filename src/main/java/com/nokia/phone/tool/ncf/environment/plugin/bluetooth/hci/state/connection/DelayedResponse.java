/*
 * One-shot timer: the constructor starts a thread that waits on lock for delayMs, then calls
 * respond unless wakeUp ran first. When counter is nonzero at construction, it also flips
 * PacketFlags.countingEnabled.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.state.connection;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;

public class DelayedResponse implements Runnable
{
	public static int counter = 0;
	
	private int delayMs;
	
	private Responder responder;
	private int opcode;
	private int value;

	private Object lock;
	private boolean destroyed = false;
	
	public DelayedResponse( int passedSlots, Responder r, int opcode, int value )
	{
		int current = counter;
		
		this.lock = new Object();
		this.responder = r;
		this.opcode = opcode;
		// One slot lasts 0.625 ms.
		this.delayMs = (int)( passedSlots * 0.625 );
		this.value = value;

		// Started after the fields are set because the thread reads them.
		new Thread(this).start();
		
        if( current != 0 )
        	PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
	}
	
	public void wakeUp()
	{
		synchronized(lock)
		{
			destroyed = true;
			lock.notify();
		}
	}
	
	public void run()
	{
		try
		{
			synchronized(lock)
			{
				// a delay under one millisecond is already over
				if( !destroyed && delayMs > 0 )
					lock.wait( delayMs );
				// respond runs while holding lock, so a wakeUp during it waits until it returns;
				// its exceptions are discarded.
				if( !destroyed )
					responder.respond( opcode, value );
			}			
		}
		catch( Exception e )
		{}
	}
}
