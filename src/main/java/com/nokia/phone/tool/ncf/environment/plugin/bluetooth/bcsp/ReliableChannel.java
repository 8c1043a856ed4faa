package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.frame.BcspPacket;

/**
 * Represents a reliable BCSP channel for communication of
 * reliable packets.
 */
public class ReliableChannel extends BCSPChannel
{
	private SlidingWindow window;
	
	public ReliableChannel(SlidingWindow window, int channelId)
	{
		super(channelId);
		this.window = window;
	}
	
	// tries to write the packet into the window
	public boolean transmit(BcspPacket packet) 
	{
		boolean success = false;
		
		synchronized(writeLock)
		{		
			do 
			{
				// try to queue the packet
				success = window.queuePacket(packet);
				
				// wait a bit before the next attempt
				try
				{
					Thread.sleep(5);
				}
				catch (InterruptedException e)
				{
					if (singleShot)
						break;
				}
			}
			while(success==false);
			
			return success;
		}
		
	}
	
	// tries to write the packet into the window
	public boolean write(byte[] data)
	{
		// setup the packets
		BcspPacket packet = new BcspPacket();
		packet.getHeader().setReliableFlag(1);
		packet.setPacketType(channelId);
		packet.setPayload(data);
		
		boolean success = false;		

		synchronized(writeLock)
		{
			do 
			{
				// try to queue the packet
				success = window.queuePacket(packet);
				
				// wait a bit before the next attempt
				try
				{
					Thread.sleep(5);
				}
				catch (InterruptedException e)
				{
					if (singleShot)
						break;
				}
			}
			while(success==false);
			
			return success;
		}	
	}

	public boolean enqueue(BcspPacket packet)
	{
		if(queue.size()>=capacity)
			return false;
		
		synchronized(queueLock)
		{
			queue.add(packet);
		}
		
		return true;
	}
}
