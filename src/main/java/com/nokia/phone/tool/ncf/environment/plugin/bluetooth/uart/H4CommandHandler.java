package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.uart;

import com.nokia.phone.tool.ncf.base.monitor.Monitor;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.BluetoothEnvironment;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.HostControllerTransportLayer;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.HCICommandHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.registry.BTRegistryObject;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.BTLog;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;

import java.io.IOException;

/**
 * HCI h4 packet handler on top of the HCICommandHandler,
 * which operates on the HCI packet level.
 */
public class H4CommandHandler
{
    private HostControllerTransportLayer transportLayer;
    
    private HCICommandHandler hciCommandHandler;
    
    private String deviceAddress;
    private BluetoothEnvironment environment;
    public static int constructionCount;
    
    /**
     * Creates a new instance with the given parameters
     * @param environment The bluetooth environment
     * @param deviceAddress The address of the connected product
     */
    public H4CommandHandler(BluetoothEnvironment environment, String deviceAddress)
    {
		this.environment = environment;
        this.deviceAddress = deviceAddress;
        this.hciCommandHandler = new HCICommandHandler(this.environment, this, deviceAddress);
        this.transportLayer = HostControllerTransportLayer.getInstance();
        if (PacketFlags.countingEnabled)
		{
        	constructionCount++;
		}
    }
    
    /**
     * Processes the incoming H4 data in the byte[] form.
     * Also forwards the data to the existing list of BT mobile phones
     * @param from
     * @param data
     */
    public void handleIncoming(String from, byte[] data)
    {
    	int count = constructionCount;
    	
    	try
		{
			byte packetType = getPacketType(data);
			int packetLength = getPayloadLength(data, packetType);
			
			if (data.length >= packetLength)
			{
				// Copy only the bytes of this packet
				byte packetData[] = new byte[packetLength];
				System.arraycopy(data, 0, packetData, 0, packetData.length);
				
				if (data.length > packetLength+1)
				{					
					String log = decodeString("") + packetLength + decodeString("") + data.length + decodeString("") + (data.length-packetLength) + decodeString("");
					log(log + decodeString("") + ByteHelper.getByteArrayAsHexString(data));
				}

				BTRegistryObject bdnRegistryObject = environment.getHardwareHostController();
				if (bdnRegistryObject != null) 
				{
					// HCI commands with OGF 62 or 63 go to the HCI, other commands are forwarded
					if (packetType == 1) 
					{
						byte ogf[] = new byte[] {
								0x00, 0x00 };
						System.arraycopy(packetData, 1, ogf, 0, 2);
						int ogfint = ByteHelper.getOGF(ogf);
						if (ogfint != 62
								&& ogfint != 63) 
						{
							forwardToProducts(packetData, ByteHelper
									.toHexString(bdnRegistryObject.getBTMACAddress()));
							if (0 == count)
							{
								return;
							}
							PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
						}
						sendToHci(packetData);
						if (0 == count)
						{
							return;
						}
					}
					// not hci command, send always
					forwardToProducts(packetData, ByteHelper
							.toHexString(bdnRegistryObject.getBTMACAddress()));
					if (0 == count)
					{
						return;
					}
				}
				
				// no bdn, just send to HCI
				sendToHci(packetData);
				if (0 == count)
				{
					return;
				}
			}
			BTLog.writeErrorLog(from, decodeString(""),
					   decodeString("") + data.length + decodeString("") + packetLength + decodeString(""), data);
		}
		catch (IOException ex)
		{
			BTLog.writeErrorLog (from, decodeString(""),
					ex.getMessage () + decodeString("") + deviceAddress + decodeString("") + ByteHelper.getByteArrayAsHexString (data) + "" + ex.toString (), data);
			ex.printStackTrace();
		}
		catch (Exception ex)
		{
			BTLog.writeErrorLog (from, decodeString(""),
					ex.getMessage () + decodeString("") + deviceAddress + decodeString("") + ByteHelper.getByteArrayAsHexString (data) + "" + ex.toString (), data);
			ex.printStackTrace();
		}
    }
    
	/**
	 * Sends a packet to the mobile phone that is referred to by the given macAddress
	 */
	public void sendH4Packet(String macAddressToSendTo, byte packetType, byte[] data)
	{
		byte[] dataToSend = ByteHelper.getAsHCIH4Packet(packetType, data);
		transportLayer.writeHCIH4ToHost(deviceAddress, macAddressToSendTo, dataToSend);
	}
        
    /**
	 * @return Returns the HCI command handler.
	 */
	public HCICommandHandler getHCICommandHandler()
	{
		return hciCommandHandler;
	}
    
    /**
     * Retrieves the packet type  from the byte[]
     * @param packet
     */
    private byte getPacketType(byte packet[]) throws IOException
	{
		byte h4packettype = packet[0];
		return h4packettype;
	}

    
    /**
     * Retrieves the packet length from the packet
     * @param packet
     * @param h4PacketType
     */
	private int getPayloadLength(byte packet[], int h4PacketType) throws IOException
	{
		int count = constructionCount;
		int h4status = -1;
		lengthCheck:
		{
			if (h4PacketType == 1)
			{
				if (packet.length < 4)
				{
					break lengthCheck;
				}
				h4status = ByteHelper.getAsUnsignedByteValue(packet[3]);
				h4status += 4;
				if (0 == count)
				{
					break lengthCheck;
				}
			}
			if (h4PacketType == 2)
			{
				if (packet.length < 5)
				{
					break lengthCheck;
				}
				byte bytes[]= new byte[4];
				bytes[2] = packet[4];
				bytes[3] = packet[3];
				h4status = ByteHelper.toInt(bytes,0);
				h4status += 5;
				if (0 == count)
				{
					break lengthCheck;
				}
			}
			if (h4PacketType == 4)
			{
				if (packet.length < 3)
				{
					break lengthCheck;
				}
				h4status = ByteHelper.getAsUnsignedByteValue(packet[2]);
				h4status += 3;
				if (0 == count)
				{
					break lengthCheck;
				}
			}
			if (h4PacketType == 5)
			{
				if (packet.length < 3)
				{
					break lengthCheck;
				}
				h4status = ByteHelper.getAsUnsignedByteValue(packet[2]);
				h4status += 3;
				
				// Log the event with information
				BTLog.writeErrorLog(deviceAddress, decodeString(""),
									decodeString(""), packet);
				if (0 == count)
				{
					break lengthCheck;
				}
			}
			// Unknown packet type
			throw new IOException(decodeString("") + h4PacketType);
		}
		if (h4status == -1)
		{
			throw new IOException(decodeString("") + h4PacketType);
		}
		return h4status;
	}
	
	/**
	 * Strips the packettype bits of the packet data in the beginning
	 * @return the data without the packet type
	 */
	private byte[] stripPacketType(byte[] data)
    {
		byte[] result = new byte[data.length-1];
        System.arraycopy(data,1,result,0, result.length);
        return result;
    }
    
    /**
     * Forwards a packet from this device to all the other products,
     * otherwise sends it only to the product of the given originator address.
     */
    private void forwardToProducts(byte[] data, String origiator)
    {
		int count = constructionCount;
		BTRegistryObject[] products = this.transportLayer.getBTProductsInformation();
       
        // came from this device: send to all the others
        if ((origiator.equalsIgnoreCase(deviceAddress)))
        {
            for (int i=0, n=products.length; i<n; i++)
            {
                BTRegistryObject curPairing = products[i];
                String destMac = ByteHelper.toHexString(curPairing.getBTMACAddress());
                // send to other than this device
                if (!deviceAddress.equalsIgnoreCase(destMac))
                {
                    // send to some mac addr given in destMac
                    transportLayer.writeHCIH4ToHost(destMac, deviceAddress, data);
                }
                if (0 != count)
        		{
        			break;
        		}
            }
            if (0 == count)
            {
            	return;
            }
        }
                
        // otherwise send only to the originator
        for (int i=0, n=products.length; i<n; i++)
        {
            BTRegistryObject curPairing = products[i];
            String destMac = ByteHelper.toHexString(curPairing.getBTMACAddress());
            
            if (origiator.equalsIgnoreCase(destMac))
            {
                transportLayer.writeHCIH4ToHost(destMac, deviceAddress, data);
            }
            
            if (0 != count)
    		{
    			break;
    		}            
        }
    }
	
		
	/**
	 * Sends the data to the other end of this connection, which is the HCI controller.
	 * @param data
	 */
	private void sendToHci(byte[] data)
	{
		try
		{
			byte packettype = getPacketType(data);			
			
			if(packettype == 1)
			{
				Monitor.getInstance().writeLog(
						0, deviceAddress, decodeString(""), decodeString(""), decodeString(""),
						decodeString("") + deviceAddress + decodeString(""), data);
			}		
			
			data = stripPacketType(data);
			
			hciCommandHandler.processPacket(data, packettype);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * Logs the message.
	 * @param logMsg
	 */
	private static void log(String logMsg)
	{
		System.out.println(decodeString("") + logMsg);
	}

	/**
	 * @param string
	 * @return the decoded string
	 */
	private static String decodeString(String string) {
		if (string.length() == 0) { return string; }
		char[] chars = string.toCharArray();
		boolean flag = chars.length <= 1;
		for (int i = 0; flag || i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 0x4F
					: (i % 5 == 1) ? 0x21 : (i % 5 == 2) ? 0x4B
							: (i % 5 == 3) ? 0x79 : 0x73));
			flag = false;
		}
		return new String(chars);
	}
}
