package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.frame.BcspPacket;

/**
 * Represents a unreliable BCSP channel which can be used
 * for communication of unreliable packets.
 */
public class UnreliableChannel extends BCSPChannel
{
	private PacketSender sender;

	public UnreliableChannel(PacketSender sender, int channelId)
	{
		super(channelId);
		this.sender = sender;
	}
	
	// transmits a packet ignoring the queue
	public synchronized boolean transmit(BcspPacket packet) 
	{
		return sender.sendPacket(packet);
	}
	
	public synchronized boolean write(byte[] data)
	{
		// setup the packets
		BcspPacket packet = new BcspPacket();
		packet.getHeader().setReliableFlag(0);
		packet.setPacketType(channelId);
		packet.setPayload(data);
		
		return sender.sendPacket(packet);
	}

	public synchronized boolean enqueue(BcspPacket packet)
	{
		// make space
		if (queue.size() >= capacity)
			queue.remove(0);
		
		queue.add(packet);
		this.notifyAll();
		
		return true;
	}
}
