package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.frame.BcspPacket;

/**
 * The BCSPLink class represents the BCSP link.
 * 
 * It sends packets to the connected device and dispatches
 * received packets to the sliding window and the packet sender.
 * 
 */
public class BCSPLink
{
	private PacketCodec transport;
	private PacketSender packetSender;
	private SlidingWindow window;
	
	private int lastActivity;
	private boolean syncOnly;
	private boolean terminated;

	private PollingTask readTask;
	private Thread readThread;
	private SendTask sendTask;
	private Thread sendThread;
	
	/**
	 * Creates a new BCSP Link instance. 
	 * 
	 * @param transport The packet framing code
	 */
	public BCSPLink(PacketCodec transport)
	{
		if (transport == null)
			throw new IllegalArgumentException(unscrambleString(""));
		
		// store the transport
		this.transport = transport;
		
		// setup some variables 
		this.packetSender = null;
		this.window = null;
		this.lastActivity = 0;
		
		this.syncOnly = true;
		this.terminated = false;
		
		this.readTask = null;
		this.readThread = null;
		this.sendTask = null;
		this.sendThread = null;
	}

	/**
	 * Sets the sliding window to use to send the packets.
	 * 
	 * @param window The sliding window.
	 */
	public void setWindow(SlidingWindow window)
	{
		if (window == null)
			throw new IllegalArgumentException(unscrambleString(""));
		
		this.window = window;
	}
	
	/**
	 * Sets the PacketSender object which delivers packets to the
	 * BCSP channels.
	 *  
	 * @param packetSender The PacketSender object
	 */
	public void setPacketSender(PacketSender packetSender)
	{
		if (packetSender == null)
			throw new IllegalArgumentException(unscrambleString(""));
		
		this.packetSender = packetSender;
	}
	
	/**
	 * If set to true, only sync information is sent and 
	 * received packets are dropped if they aren't sync packets.
	 * 
	 * @param syncOnly Whether to send/receive sync packets only
	 */
	public void setSyncOnly(boolean syncOnly)
	{
		this.syncOnly = syncOnly;
	}
	
	/**
	 * Returns false if the BCSP link is in sync, otherwise it returns true.
	 * 
	 * @return The syncOnly flag
	 */
	public boolean getSyncOnly()
	{
		return syncOnly;
	}
	
	/**
	 * Sets the terminated flag for the BCSP link.
	 * 
	 * @param flag The new value of the flag
	 */
	public void setTerminated(boolean flag)
	{
		this.terminated = flag;
	}
	
	/**
	 * Returns the terminated flag of the BCSP link.
	 * 
	 * @return The terminated state of the BCSP 
	 */
	public boolean getTerminated()
	{
		return terminated;
	}
	
	/**
	 * Sends a packet over the BCSP Link.
	 * 
	 * @param packet The packet to send
	 * @return True if the packet was sent, false if only sync packets
	 *         are allowed and this isn't one
	 */
	public boolean sendPacket(BcspPacket packet)
	{
		// if we are in sync only mode and there is no sync packet, return
		if (syncOnly && packet.getPacketType() != BcspPacket.TYPE_LINK)
			return false;
			
		// get the next seq no
		int seqNo = window.getUnackedSeq();
		
		// set the seq no for the packet
		packet.getHeader().setSequenceNumber(seqNo);
		
		// send it
		sendTask.enqueue(packet);
		
		return true;
	}
	
	public int getSequence()
	{
		return window.getUnackedSeq();
	}
	
	/**
	 * Reads a packet from the transport and dispatches it
	 * to the sliding window or the packet sender.
	 */
	public void processIncoming()
	{
		BcspPacket packet = null;
		packet = transport.receive();
		
		// nothing to do, we have no packet
		if (packet == null)
			return;
		
		// sync only - is it a sync packet?
		if (syncOnly && (packet.getPacketType() != BcspPacket.TYPE_LINK ||
			packet.getHeader().getReliableFlag() != 0))
			return;
	
		// save the last activity
		lastActivity = (int) (System.currentTimeMillis() / 1000);
		
		// acknowledge in the window
		window.acknowledge(packet.getHeader().getSequenceNumber());
		
		// nothing more to do for an empty packet on channel 0 with ack number zero
		if (packet.getHeader().getAckNumber() == 0
			&& packet.getPacketType() == BcspPacket.TYPE_ACK && packet.getPayloadLength() == 0)
		{
			return;
		}
		
		// if it's a reliable packet, we call the sliding window
		if (packet.getHeader().getReliableFlag() == 1)
		{
			// call the sliding window callback
			window.onAckReceived(packet);
			if (!BCSPChannel.singleShot)
				return;
		}
		
		// send the packet to the main dispatcher
		packetSender.deliverToStack(packet);
	}
	
	/**
	 * Marks the BCSP Link as terminated.
	 */
	public void terminate()
	{
		this.terminated = true;
	}
	
	/**
	 * Starts the worker threads of the link.
	 */
	public void start()
	{
		stop();
		
		// initialize the tasks
		this.sendTask = new SendTask(this, transport);
		this.sendThread = new Thread(sendTask);
		sendThread.start();
		
		this.readTask = new PollingTask(this);
		this.readThread = new Thread(readTask);
		readThread.start();
	}
	
	/**
	 * Stops the worker threads of the link.
	 */
	public void stop()
	{
		// stop the read task
		if (readTask != null)
		{
			readTask.requestStop();
			readTask = null;
		}
		
		// stop the send task
		if (sendTask != null)
		{
			sendTask.requestStop();
			sendTask = null;
		}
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
					key = 39;
					break;
				case 1:
					key = 121;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 45;
					break;
				default:
					key = 90;
					break;
			}
			buf[i] = (char) (buf[i] ^ key);
			i++;
		}
		while (i < buf.length);
		return new String(buf);
	}
	
	public static int sharedCounter;
}
