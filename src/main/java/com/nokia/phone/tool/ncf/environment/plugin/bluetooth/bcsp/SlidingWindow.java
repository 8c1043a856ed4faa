/*
 * Keeps reliable BCSP traffic in a window of sequence numbers counted modulo 8. queuePacket sends
 * a packet through the link and holds it in unackedPackets until acknowledge, which the link feeds
 * with each received packet's sequence number, drops it and frees its slot; retransmit resends
 * whatever is still held. onAckReceived hands in-order reliable packets to the stack and advances
 * unackedSeq, which the link stamps on outgoing packets. Counters and the held list share one
 * lock.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.config.BCSPConfig;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.frame.BcspPacket;

import java.util.Vector;

public class SlidingWindow
{
	private BCSPLink link;
	private BCSPStack stack;

	private Object lock;
	
	/**
	 * Last acknowledgement number consumed, kept in 0..7.
	 */
	private int ackNumber;
	private int unackedSeq;
	private int nextSeq;
	/**
	 * Window size minus the packets held in unackedPackets; queuePacket refuses once it reaches
	 * zero.
	 */
	private int freeSlots;
	private int windowSize;
	private int retryCount;
	private int maxPacketSize;
	
	private boolean flowControlled;
	private boolean closing;
	
	private RetransmitTimer retransmitTimer;
	private Thread timerThread;
	
	private Vector unackedPackets;
	
	private BCSPEventListener eventListener;

	public SlidingWindow(BCSPLink link, BCSPStack stack)
	{
		this.lock = new Object();
		this.flowControlled = false;
		this.closing = false;
		
		this.link = link;
		this.stack = stack;
		
		link.setWindow(this);
		
		this.start();
	}

	public void setEventListener(BCSPEventListener eventListener)
	{
		this.eventListener = eventListener;
 	}
	
	public void setLink(BCSPLink link)
	{
		this.link = link;
	}
	
	public BCSPLink getLink()
	{
		return link;
	}
	
	public void start()
	{
		reset();
		
		windowSize = BCSPConfig.getInstance().getWinSize();
		freeSlots = windowSize;
		maxPacketSize = BCSPConfig.getInstance().getTimeout();
		
		retransmitTimer = new RetransmitTimer(this, maxPacketSize);
		retransmitTimer.start();
		
		unackedPackets = new Vector(windowSize);
	}

	/**
	 * Leaves unackedPackets and the timer null, so start must follow before acknowledge,
	 * queuePacket or retransmit are called.
	 */
	public void reset()
	{
		ackNumber = 0;
		unackedSeq = 0;
		nextSeq = 0;
		retryCount = 0;
		
		if (retransmitTimer != null)
		{
			retransmitTimer.requestStop();
			retransmitTimer = null;
		}
		
		if (unackedPackets != null)
		{
			unackedPackets.clear();
			unackedPackets = null;
		}
	}

	public void acknowledge(int ackNumber)
	{
		boolean singleShot = BCSPChannel.singleShot;
		int count = 0;
		
		// Numbers wrap at 8, so a smaller incoming number is lifted by 8: stored 6 and incoming 1
		// give 9, a count of 3, and the stored value becomes 9 & 7 = 1.
		synchronized(lock)
		{
			// wrap
			if (ackNumber < this.ackNumber)
				ackNumber |= 8;
			
			// how many?
			count = ackNumber - this.ackNumber;
			if (count == 0)
				return;

			check:
			{
				// The count may not exceed the held packets; with singleShot clear, that many
				// packets leave the front of the list and their slots are freed.
				if (unackedPackets.size() >= count)
				{
					for(int i = 0; i < count; i++)
					{
						unackedPackets.removeElementAt(0);
						if(singleShot)
							break;
					}
					freeSlots += count;
					if(!singleShot)
						break check;
				}
				
				System.out.println(new StringBuffer().append(unscrambleString("")).append(unackedPackets.size()).append(unscrambleString("")).append(count).toString());
				// an ack out of range is ignored: the next valid one is taken
				return;
			}
			
			retryCount = 0;
			this.ackNumber = ackNumber & 7;
			
			if (freeSlots == windowSize)
			{
				this.retransmitTimer.resumeTimer();
				if(!singleShot)
					return;
			}

			this.retransmitTimer.pause();
		}
	}
	
	/** Returns the current sequence number */
	public int getUnackedSeq()
	{
		int seq;
		
		synchronized(lock)
		{
			seq = unackedSeq;
		}
		
		return seq;
	}

	/**
	 * Accepts only the packet whose ack field equals unackedSeq; if the reliable channel's queue
	 * is full and rejects it, unackedSeq stays put and the same number is expected again.
	 */
	public void onAckReceived(BcspPacket packet)
	{
		// unack seq no equals to received ack?
		if (unackedSeq == packet.getHeader().getAckNumber())
		{
			// send the packet to the stack
			if (stack.deliverToReliable(packet))
			{
				synchronized(lock)
				{
					// increase the seq number
					unackedSeq++;
					unackedSeq &= 7;
				}
			}
		}
		
		link.terminate();
	}

	/**
	 * A false return, from a full window or from the link refusing the packet in sync-only mode,
	 * makes ReliableChannel sleep 5 ms and try again.
	 */
	public boolean queuePacket(BcspPacket packet)
	{
		boolean result = false;
		
		synchronized(lock)
		{
			if (freeSlots == 0)
				return false;
			
			retryCount = 0;
			
			// set the seq number
			packet.getHeader().setAckNumber(nextSeq);
			
			// try to send it to the link
			result = link.sendPacket(packet);
			
			// if we were able to get the packet out, queue it
			if (result)
			{
				unackedPackets.add(packet);
				
				// increase the next seq number
				nextSeq++;
				nextSeq &= 7;
				
				freeSlots--;
				
				this.retransmitTimer.pause();
			}
		}
		return result;
	}
	
	public void retransmit()
	{
		System.out.println(unscrambleString(""));
		
		retryCount++;
		
		// stop trying if the retry limit is reached
		if (BCSPConfig.getInstance().getRetryLimit() != 0
			&& retryCount > BCSPConfig.getInstance().getRetryLimit())
		{
			if (eventListener != null)
				eventListener.bcspEvent(BCSPEventListener.EVENT_ERROR, new String(unscrambleString("")));
			
			return;
		}
		
		synchronized(lock)
		{
			System.out.println(new StringBuffer().append(unscrambleString("")).append(unackedPackets.size()).toString());
			
			// Packets go out oldest first through link.sendPacket, which restamps each with the
			// current unackedSeq.
			for (int i = 0; i < unackedPackets.size(); i++)
			{
				System.out.println(new StringBuffer().append(unscrambleString("")).append(i).append(unscrambleString("")).toString());
				
				// get it from the queue
				BcspPacket packet = (BcspPacket) unackedPackets.elementAt(i);
				
				// and send it
				link.sendPacket(packet);
				
				if(BCSPChannel.singleShot)
					break;
			}
		}
		
		this.retransmitTimer.pause();
	}
	
	// XOR-decodes a scrambled string
	private static String unscrambleString(String sc)
	{
		if (sc.length() == 0) { return sc; }
		char[] buf = sc.toCharArray();
		int i = 0;
		do
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 95;
					break;
				case 1:
					key = 45;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 17;
					break;
				default:
					key = 23;
					break;
			}
			buf[i] = (char) (buf[i] ^ key);
			i++;
		}
		while (i < buf.length);
		return new String(buf);
	}
}
