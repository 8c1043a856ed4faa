package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.frame.BcspPacket;

import java.util.Vector;

/**
 * The PacketSender class is responsible for delivering
 * incoming packets to the corresponding BCSP channels and
 * to write packets it receives from the channels to the 
 * underlying link.
 * 
 */
public class PacketSender 
{
	private Vector pending;
	private Object lock;
	private BCSPLink link;
	private BCSPStack stack;
	
	public PacketSender(BCSPLink link, BCSPStack stack)
	{
		this.pending = new Vector(10);
		this.lock = new Object();
		this.link = link;
		this.stack = stack;
		
		link.setPacketSender(this);
	}
	
	
	//---------------------------------------------------
	// Packet Sender specific methods
	//---------------------------------------------------
	public void reset()
	{
		clearPending();
	}
	
	public void clearPending()
	{
		synchronized(lock)
		{
			pending.clear();
		}
	}
	
	public BcspPacket takePending()
	{
		BcspPacket result = null;

		synchronized(lock)
		{
			if(pending.size()>0)
			{
				result = (BcspPacket)pending.elementAt(0);
				pending.remove(result);
			}
		}
		
		return result;
	}
	
	//---------------------------------------------------
	// Methods called from the BCSPChannel classes
	//---------------------------------------------------
	public boolean sendPacket(BcspPacket packet) 
	{
		// reset the ACK number
		packet.getHeader().setAckNumber(0);
		
		// send it to the link
		return link.sendPacket(packet);
	}
	
	
	//---------------------------------------------------
	// Methods called from the link
	//---------------------------------------------------
	public void deliverToStack(BcspPacket packet)
	{
		// send the packet to the virtual channel
		stack.deliverToUnreliable(packet);
	}
}
