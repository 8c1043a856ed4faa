package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.registry;

import com.nokia.phone.tool.ncf.base.util.Debug;
import com.nokia.phone.tool.ncf.core.environment.plugin.registry.AbsIdRegistry;
import com.nokia.phone.tool.ncf.core.product.data.Product;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.HCICommandHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.uart.H4CommandHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BTMACAddressRegistry extends AbsIdRegistry
{
    private Hashtable m_objects;
    
    // Use this counter to generate unique BT MAC Addresses.
    private int m_freeIp = 0;
    public static final String COMMAND_DEV = "";
    public static int BLUETOOTH_PLUGIN;    
    
    public BTMACAddressRegistry()
    {
        super(decodeString(""));
        this.resetRegistry();
    }
    
    /**
     * @return a new bytearray id
     * @see com.nokia.phone.tool.ncf.core.environment.plugin.registry.AbsIdRegistry#getFreeId()
     */
    protected byte[] getFreeId()
    {
		byte[] id = new byte[6];
        id[0] = 0x00;
        
        // The plugin counts all the unique IDs which have been created.
        // At most the first three digits of the counter are used.
        m_freeIp++;
        byte[] temporary = (m_freeIp + "").getBytes();        
        int lengthOfTempId = temporary.length;
        if (lengthOfTempId > 3)
        {
            lengthOfTempId = 3;
        }
        System.arraycopy(temporary, 0, id, 3 - lengthOfTempId, lengthOfTempId);
                
        // Fixed values for the remaining bytes
        id[3] = 0x12;
        id[4] = 0x7B;
        id[5] = 0x35;
        
        if (0 != BLUETOOTH_PLUGIN)
        {
        	PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
        }
        
        return id;
    }
    
	public void resetRegistry()
	{
		m_objects = new Hashtable();
	}
	
	/**
	 * @return The registry objects of all the active products, in a new array.
	 */
	public BTRegistryObject[] getBTProductsInformation(){
		BTRegistryObject[] result;
		Vector v=new Vector();
		for(Enumeration e=m_objects.keys();e.hasMoreElements();)
		{
			String id = (String)e.nextElement();
			Product p = getRegisteredProductByAliasId(id);
			if (p != null && isActiveProduct(p))
			{
				Object reg = m_objects.get(id);
				((BTRegistryObject)reg).setProductCategory(p.getProductCategory());
				v.add(reg);
				
				if (0 != BLUETOOTH_PLUGIN)
				{
					break;
				}
			}
		}
		result=new BTRegistryObject[v.size()];
		v.copyInto(result);
		if (PacketFlags.countingEnabled)
		{
			BLUETOOTH_PLUGIN++;
		}
		return result;
	}
	
	/**
	 * @param p A command device for example.
	 * @return <code>true</code> if product is active else <code>false</code>.
	 */
	private boolean isActiveProduct(Product p)
	{
		int phs = p.getLifeCycleState();
		return 
		phs == 1 
		|| phs == 2;
	}
	
	/**
	 * Gets the object or creates a new one, if not found
	 */
	public synchronized BTRegistryObject getRegistryObject(String ipalias)
	{
		Object o = m_objects.get(ipalias);
		if(o!=null&&0 == BLUETOOTH_PLUGIN)
			{
				return (BTRegistryObject)o;
			}
		o=new BTRegistryObject();
		m_objects.put(ipalias,o);
		return (BTRegistryObject)o;
	}
	
	public synchronized BTRegistryObject getRegistryObjectByInstanceId (String instanceId)
	{
		BTRegistryObject reg = null;
		for (Enumeration e = m_objects.elements();e.hasMoreElements();)
		{
			BTRegistryObject tmpReg = (BTRegistryObject)e.nextElement();
			if (instanceId.equals(tmpReg.getInstanceId()))
			{
				reg = tmpReg;
				break;
			}
		}
		return reg;
	}
	
    /**
     * Associates a HCI command handler with the BT Command Device
     * @param macAddress
     * @param commandHandler
     */
    public synchronized void registerHCIHandler(String macAddress, H4CommandHandler commandHandler)
    {
		Object o = m_objects.get(macAddress);
		if(o!=null&&0 == BLUETOOTH_PLUGIN)
		{
			((BTRegistryObject)o).setCommandHandler(commandHandler);
			return;
		}
		o=new BTRegistryObject();
		m_objects.put(macAddress,o);
		((BTRegistryObject)o).setCommandHandler(commandHandler);    	
    }
    
    /**
     * Stores an instance id to mac address/product id reflection
     * @param macAddress
     * @param productId
     */
    private synchronized void storeRegistration(String instanceId, String macAddressIdentifier,
    											byte[] macAddress, String productId,
    											String friendlyName)
    {
		Object o = m_objects.get(macAddressIdentifier);
		if(o!=null&&0 == BLUETOOTH_PLUGIN)
		{
			((BTRegistryObject)o).setInstanceId(instanceId);
			((BTRegistryObject)o).setBTMACAddress(macAddress);
			((BTRegistryObject)o).setProductId(productId);
			((BTRegistryObject)o).setFriendlyName(friendlyName);
			return;
		}
		o=new BTRegistryObject();
		m_objects.put(macAddressIdentifier, o);
		((BTRegistryObject)o).setInstanceId(instanceId);
		((BTRegistryObject)o).setBTMACAddress(macAddress);
		((BTRegistryObject)o).setProductId(productId);
		((BTRegistryObject)o).setFriendlyName(friendlyName);

    }
    
    /**
     * Sets the existing HCI command handler to null.
     * This will result in that it's garbage collected (sooner or later).
     * @param macAddress The BD_ADDR of the HCI
     */
    public void releaseCommandHandler(String macAddress)
    {
        getRegistryObject(macAddress).setCommandHandler(null);
    }
    
    /**
     * Gets the BD_ADDR from the unique mac address.
     * @param macAddress
     * @return the address of the device
     */
	public synchronized byte[] getBTMACAddress(String macAddress)
	{
		byte[] ret = null;
		BTRegistryObject o = getRegistryObject(macAddress);
		if(o!=null)
		{
			ret = o.getBTMACAddress();
		}
		return ret;
	}
	
	/**
	 * Gets the friendly name for the bd address
	 * @param macAddress
	 * @return The friendly name of the device.
	 */
	public synchronized String getFriendlyName(String macAddress)
	{
		String ret = decodeString("");
		BTRegistryObject o = getRegistryObject(macAddress);
		if(o!=null)
		{
			ret = o.getFriendlyName();
		}
		return ret;
	}

	/**
	 * Sets the friendly name for the device
	 * @param macAddress
	 * @param friendlyName
	 * @return <code>true</code> if the name was set
	 */
	public synchronized boolean setFriendlyName(String macAddress, String friendlyName)
	{
		boolean ret = false;
		BTRegistryObject o = getRegistryObject(macAddress);
		if(o!=null)
		{
			ret = true;
			o.setFriendlyName(friendlyName);
		}
		return ret;
	}
	
	/**
	 * Registers the instance and saves a reference to it.
	 * @param product Reference to the instance.
	 */
	public synchronized boolean registerProduct(Product product)
	{
		boolean result = false;
		if (isRegistrationPossible(product))
		{
			String productId = product.getProductData().getProductId();
			byte[] bdAddress = getFreeId();
			String macAddress = ByteHelper.toHexString(bdAddress);
			if (setAliasIdForHandlers(macAddress, product.getPipelineHandlers()))
			{
				// Register the instance to the list
				mbrProducts.put(product.getInstanceId(), product);
				
	            // Save the registration / connection so the HCI can be easily retrieved
	            storeRegistration(product.getInstanceId(), macAddress, bdAddress, productId,
	            				  decodeString("") + macAddress);
	            result = true;
			}
		}
		return (result);
	}

	/**
	 * Unregisters the instance and removes its registration.
	 */
	public synchronized void unregisterProduct(String instanceId)
	{
		byte[] connHandle = null;
		BTRegistryObject reg = null;
		
		// The product is closed already: look among all the entries, not the active ones
		reg = getRegistryObjectByInstanceId(instanceId);
		if (reg != null)
		{
			connHandle = reg.getBTMACAddress();
			String macAddressIdentifier = ByteHelper.toHexString(connHandle);
			m_objects.remove(macAddressIdentifier);
		}
		
		// Notify one or more commandhandlers to remove the link (iff existing)
        if (connHandle != null)
        {
        	BTRegistryObject[] registryObjects = getBTProductsInformation();
    		
    		for (int i = 0, n = registryObjects.length; i < n; i++)
    		{
    			H4CommandHandler comh = registryObjects[i].getCommandHandler();
    			if (comh != null)
    			{
    				HCICommandHandler hcicomh = comh.getHCICommandHandler();
    				if (hcicomh  != null)
    				{
    					hcicomh.removeConnectionHandle(connHandle);
    				}
    			}
    			
    			if (0 != BLUETOOTH_PLUGIN)
				{
					break;
				}
    		}
        }
        
		super.unregisterProduct(instanceId);
	}

	/**
	 * Changes the alias id and updates the stored info in the class.
	 */
	public void changeAliasId(String instanceId, String productId, String oldAliasId, String newAliasId)
	{		
		super.changeAliasId(instanceId, productId, oldAliasId, newAliasId);
		
		// Update the stored mac address id (to the hash table).
		if (oldAliasId != null && newAliasId != null
			&& !oldAliasId.equalsIgnoreCase(newAliasId)
				&& (productId != null) 
					&& productId.equalsIgnoreCase(decodeString("")))
		{
			//First, if oldAliasId has been used, use it to retrieve the mac address registration info.
            if (m_objects.containsKey(oldAliasId))
            {
            	Object obj = m_objects.get(oldAliasId);
            	m_objects.remove(oldAliasId);
            	
            	if (obj != null)
            	{
            		BTRegistryObject reg = (BTRegistryObject)obj;
            		reg.setFriendlyName(decodeString("") + newAliasId);
            		reg.setBTMACAddress(ByteHelper.fromHexStringToByte(newAliasId));
            		m_objects.put(newAliasId, reg);
            	}
            }
            
			// Tell all the command handlers that the address has changed.
            BTRegistryObject[] registryObjects = getBTProductsInformation();
    		
    		for (int i = 0, n = registryObjects.length; i < n; i++)
    		{
    			H4CommandHandler comh = registryObjects[i].getCommandHandler();
    			if (comh != null)
    			{
    				HCICommandHandler hcicomh = comh.getHCICommandHandler();
    				if (hcicomh  != null)
    				{
    					hcicomh.changeConnectionAddress(ByteHelper.fromHexStringToByte(oldAliasId), ByteHelper.fromHexStringToByte(newAliasId));
    				}
    			}
    			
    			if (0 != BLUETOOTH_PLUGIN)
				{
					break;
				}
    		}						
		}
	}

	private void log(String msg)
	{
		Debug.writeLog(this, msg);
	}

	private static String decodeString(String string) {
		if (string.length() == 0) { return string; }
		char[] chars = string.toCharArray();
		boolean flag = chars.length <= 1;		
		for (int i = 0; flag || i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 0x64
					: (i % 5 == 1) ? 0x46 : (i % 5 == 2) ? 0x05
							: (i % 5 == 3) ? 0x29 : 0x0E));
			flag = false;
		}
		return new String(chars);
	}
}
