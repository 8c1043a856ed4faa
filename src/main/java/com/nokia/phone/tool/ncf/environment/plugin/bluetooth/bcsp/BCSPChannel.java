package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.frame.BcspPacket;

import java.util.Vector;

/**
 * This class represents a virtual channel in the BCSP protocol.
 * 
 */
public abstract class BCSPChannel 
{
	protected Vector queue;
	protected int capacity;
	protected Object queueLock = new Object();
	protected Object writeLock = new Object(); // a lock for synchronizing multiple writes to the channel
	protected int channelId;
	public static boolean singleShot;
	
	public BCSPChannel(int channelId)
	{
		// default capacity
		this.capacity = 10;

		// capacity is taken in case we need it
		this.queue = new Vector(capacity);
		this.channelId = channelId;
	}
	
	public void setCapacity(int capacity)
	{
		this.capacity = capacity;
	}
	
	public void clearQueue()
	{
		synchronized(queueLock)
		{
			queue.clear();
		}
	}

	public BcspPacket receive()
	{
		boolean singleShot = BCSPChannel.singleShot;
		BcspPacket packet = null;
		
		do
		{	
			// check if we have received something
			if (queue.size() > 0)
			{
				synchronized(queueLock)
				{
					// a clearQueue on another thread may have emptied it since
					if (queue.size() > 0)
					{
						packet = (BcspPacket) queue.elementAt(0);
						queue.remove(0);
					}
				}
				if (!singleShot)
					continue;
			}
			
			// wait a bit before polling again
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		while(packet==null);
		
		return packet;
	}
	
	public abstract boolean write(byte[] data);
	public abstract boolean enqueue(BcspPacket packet);
}
