package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp;

import com.nokia.phone.tool.ncf.base.util.NCFEnvUtils;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.frame.BcspPacket;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;

/**
 * This class takes care of the sync packets to establish a connection.
 */
public class SyncManager implements Runnable 
{
	public static final int MSG_SYNC 				= 0;
	public static final int MSG_SYNC_RESPONSE 		= 1;
	public static final int MSG_CONFIG 				= 2;

	private static final int STATE_UNSYNCED			= 0;
	private static final int STATE_SYNCING			= 1;
	private static final int STATE_SYNCED			= 2;
	private static final int STATE_CONFIGURED		= 3;
	
	private BCSPLink link;
	private int state;
	private boolean paused;
	private long interval;
	
	private BCSPEventListener eventListener;
	private Thread worker;
	
	private byte[] syncRequest;
	private byte[] syncResponse;
	private byte[] configRequest;
	private byte[] configResponse;
	
	public SyncManager(BCSPLink link, boolean paused)
	{
		state = STATE_UNSYNCED;
		this.paused = false;
		interval = 1000;
		
		// init the sync/config messages
		this.syncRequest = new byte[] { (byte) 0xda, (byte) 0xdc, (byte) 0xed, (byte) 0xed };
		this.syncResponse = new byte[] { (byte) 0xac, (byte) 0xaf, (byte) 0xef, (byte) 0xee };
		this.configRequest = new byte[] { (byte) 0xad, (byte) 0xef, (byte) 0xac, (byte) 0xed };
		this.configResponse = new byte[] { (byte) 0xde, (byte) 0xad, (byte) 0xd0, (byte) 0xd0 };
		
		this.link = link;
		this.paused = paused;

		if(BCSPChannel.singleShot)
			PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
	}
	
	public void setEventListener(BCSPEventListener listener)
	{
		this.eventListener = listener;
	}
	
	public void start()
	{
		stop();
		worker = new Thread(this);
		worker.start();
	}
	
	public void stop()
	{
		link.setSyncOnly(true);
		
		if (worker != null)
		{
			if (worker.isAlive())
				worker.interrupt();
			worker = null;
		}
		
		state = STATE_UNSYNCED;
	}
	
	public void handleReceived(BcspPacket packet)
	{	
		byte[] payload = packet.getPayload();
		
		// build the response
		byte[] response = nextResponse(payload);
		
		// there is a response we have to send
		if (response != null)
		{
			link.sendPacket(buildPacket(response));
		}

		// the link is established!
		if (state == STATE_SYNCED)
		{
		}
	} 
	
	private byte[] nextResponse(byte[] packetData)
	{
		// get a response if we have one
		byte[] response = null;
		
		// check for sync
		if (state == STATE_UNSYNCED)
		{
			// incoming sequence request -> answer!
			if (NCFEnvUtils.isSameContent(packetData, syncRequest))
			{
				response = syncResponse;
				paused = false;
			}
			
			// incoming sequence response -> channel is synced => start sending config data
			if (NCFEnvUtils.isSameContent(packetData, syncResponse))
			{
				response = configRequest;
				state = STATE_SYNCING;
			} 
		}
		
		// we are still syncing
		if (state == STATE_SYNCING)
		{
			// incoming sequence request -> answer!
			if (NCFEnvUtils.isSameContent(packetData, syncRequest))
				response = syncResponse;
			
			// incoming config request -> answer!
			if (NCFEnvUtils.isSameContent(packetData, configRequest))
				response = configResponse;
			
			// incoming configuration response, link established -> send data
			if (NCFEnvUtils.isSameContent(packetData, configResponse))
			{
				// configuration received!
				worker.interrupt();
				link.setSyncOnly(false);
				state = STATE_SYNCED;
				
				// inform the client
				if (eventListener != null)
					eventListener.bcspEvent(BCSPEventListener.EVENT_LINK_ESTABLISHED, unscrambleString(""));
			}			
		}
		
		// we are in sync
		if (state == STATE_SYNCED)
		{
			// we are asked to sync again
			if (NCFEnvUtils.isSameContent(packetData, syncRequest))
			{
				// send an event to the listener
				if (eventListener != null)
					eventListener.bcspEvent(BCSPEventListener.EVENT_SYNC, new String(unscrambleString("")));
			}
			
			// configuration request -> answer!
			if (NCFEnvUtils.isSameContent(packetData, configRequest))
				response = configResponse;
		}
		
		return response;
	}

	public void setInterval(long intervalMs)
	{
		this.interval = intervalMs;
	}
	
	private BcspPacket buildPacket(byte[] payload)
	{
		BcspPacket packet = new BcspPacket();
		packet.getHeader().setReliableFlag(0);
		packet.setPacketType(BcspPacket.TYPE_LINK);
		packet.setPayload(payload);
		packet.setPayloadLength(payload.length);
		
		return packet;
	}

	public void run()
	{
		boolean singleShot = BCSPChannel.singleShot;
		try
		{
			while(Thread.interrupted()==false)
			{
				// continue if we should
				if(paused==false)
				{
					send:
					{
						// sync
						if (state == STATE_UNSYNCED)
						{
							link.sendPacket(buildPacket(syncRequest));
							if(!singleShot)
								break send;
						}	
						
						// config
						if (state == STATE_SYNCING)
							link.sendPacket(buildPacket(configRequest));
					}
					
					// sleep a bit
					Thread.sleep(interval);
					
					if(singleShot)
						return;
				}
			}
		}
		catch (InterruptedException e)
		{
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
					key = 37;
					break;
				case 1:
					key = 89;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 111;
					break;
				default:
					key = 17;
					break;
			}
			buf[i] = (char) (buf[i] ^ key);
			i++;
		}
		while (i < buf.length);
		return new String(buf);
	}
}
