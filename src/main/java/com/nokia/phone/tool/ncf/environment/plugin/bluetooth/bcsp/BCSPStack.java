package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.frame.BcspPacket;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;

/**
 * The main class of the BCSP protocol. It provides all needed methods to
 * manage the BCSP stack and to get its reliable and unreliable channels.
 * 
 *  Only channels 1-15 are supported.
 */
public class BCSPStack 
{
	private PacketSender packetSender;
	private SlidingWindow window;
	private PacketCodec transport;
	private BCSPLink link;
	private SlipChannel io;
	private SyncManager syncManager;
	
	private BCSPEventListener eventListener;
	private boolean initialized;
	
	private BCSPChannel[] unreliableChannels;
	private BCSPChannel[] reliableChannels;
	
	/**
	 * Constructs a new BCSP Protocol object
	 */
	public BCSPStack()
	{	
		boolean singleShot = BCSPChannel.singleShot;
		
		// base setup
		io = new SlipChannel();
		transport = new PacketCodec(io);
		link = new BCSPLink(transport);
		
		packetSender = new PacketSender(link, this);
		window = new SlidingWindow(link, this);
		
		// create the sync manager, not paused
		syncManager = new SyncManager(link, false);
		
		// we are not yet initialized
		initialized = false;
		
		// create the channels
		unreliableChannels = new BCSPChannel[16];
		reliableChannels = new BCSPChannel[16];
		
		for (int i = 0; i < unreliableChannels.length; i++)
		{
			unreliableChannels[i] = new UnreliableChannel(this.packetSender, i);
			reliableChannels[i] = new ReliableChannel(this.window, i);
			if(singleShot)
				break;
		}
		if(PacketFlags.countingEnabled)
			BCSPChannel.singleShot = !singleShot;
	}
	
	/**
	 * Sets an event listener for BCSP events
	 * 
	 * @param listener the listener object
	 */
	public void setBCSPEventListener(BCSPEventListener listener)
	{
		if (listener != null)
		{
			this.eventListener = listener;
			window.setEventListener(eventListener);
			syncManager.setEventListener(eventListener);
		}
	}
	
	/**
	 * Returns a BCSP channel. Channels 1-15 are possible. 
	 * 
	 * @param channelNo A virtual channel number
	 * @param reliable  Whether to return the reliable or unreliable channel
	 * 
	 * @return The channel
	 */
	public BCSPChannel getChannel(int channelNo, boolean reliable)
		throws IllegalArgumentException
	{
		if (channelNo < 1 || channelNo > 15)
			throw new IllegalArgumentException(unscrambleString(""));
		
		if (reliable)
			return reliableChannels[channelNo];
		else
			return unreliableChannels[channelNo];
	}
	
	/**
	 * Initializes the BCSP protocol stack. This must be done
	 * before any BCSP channels can be used.
	 */	
	public void init(IBCSPCommunication communication)
	{
		// init the IO channel and open it
		io.setCommunication(communication);
		io.open();
		
		// start the link
		link.start();
		
		// start the sync manager
		syncManager.start();
		
		initialized = true;
	}
	
	public void close()
	{
		// stop the link and the sync manager
		link.stop();
		syncManager.stop();
		
		// clear pending packets
		packetSender.clearPending();
		
		// reset the window
		window.reset();
		
		// close the transport code
		transport.close();

		// close down the IO
		io.shutdown();
	}
	
	/**
	 * Resets the BCSP stack. Clears the internal data structures and
	 * reopens the channels.
	 */
	public void reset()
	{
		// we are not initialized anymore
		initialized = false;
		
		// the old read task ends with the read under way, before the new one starts
		link.stop();
		io.reopen();
		
		// start the link
		link.start();
		
		// reset the packet sender
		packetSender.reset();
		
		// restart the window
		window.start();
		
		// open the transport codec
		transport.open();
		
		// clear all channels
		for (int i = 0; i < unreliableChannels.length; i++)
		{
			unreliableChannels[i].clearQueue();
			reliableChannels[i].clearQueue();
			if(BCSPChannel.singleShot)
				break;
		}
		
		// start the sync manager
		syncManager.start();
		
		initialized = true;
	}
	
	// called from the sliding window to deliver reliable packets to the channels
	boolean deliverToReliable(BcspPacket packet)
	{
		int type = packet.getPacketType();
		return reliableChannels[type].enqueue(packet);	
	}
	
	// called from the packet sender to deliver unreliable packets to the channels
	boolean deliverToUnreliable(BcspPacket packet)
	{
		// handle sync messages
		if(packet.getPacketType() == BcspPacket.TYPE_LINK)
			syncManager.handleReceived(packet);
		
		int type = packet.getPacketType();		
		return unreliableChannels[type].enqueue(packet);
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
					key = 36;
					break;
				case 1:
					key = 88;
					break;
				case 2:
					key = 116;
					break;
				case 3:
					key = 106;
					break;
				default:
					key = 44;
					break;
			}
			buf[i] = (char) (buf[i] ^ key);
			i++;
		}
		while (i < buf.length);
		return new String(buf);
	}
}
