package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.registry;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.uart.H4CommandHandler;

/**
 *
 * Registry object that stores the BT MAC address of a connection,
 * a reference to its H4CommandHandler and the product's ids,
 * friendly name and category.
 *
 */
public class BTRegistryObject
{
    private byte[] macAddress = null;
    private String instanceId;
    private String productId;
    private H4CommandHandler commandHandler = null;
    private String friendlyName;
    private int productCategory = 0;
    
	/**
	 * @return Returns the macAddress.
	 */
	public byte[] getBTMACAddress()
	{
		return macAddress;
	}
	
	/**
	 * @param macAddress The macAddress to set.
	 */
	public void setBTMACAddress(byte[] macAddress)
	{
		this.macAddress = macAddress;
	}

	/**
	 * @return Returns the commandHandler.
	 */
	public H4CommandHandler getCommandHandler()
	{
		return commandHandler;
	}
	
	/**
	 * @param commandHandler The commandHandler to set.
	 */
	public void setCommandHandler(H4CommandHandler commandHandler)
	{
		this.commandHandler = commandHandler;
	}
	
	/**
	 * @return Returns the productId.
	 */
	public String getProductId()
	{
		return productId;
	}
	
	/**
	 * @param productId The productId to set.
	 */
	public void setProductId(String productId)
	{
		this.productId = productId;
	}
	
	/**
	 * @return Returns the instanceId.
	 */
	public String getInstanceId()
	{
		return instanceId;
	}
	
	/**
	 * @param instanceId The instanceId to set.
	 */
	public void setInstanceId(String instanceId)
	{
		this.instanceId = instanceId;
	}
	
	/**
	 * @return Returns the friendlyName.
	 */
	public String getFriendlyName()
	{
		return friendlyName;
	}
	
	/**
	 * @param friendlyName The friendlyName to set.
	 */
	public void setFriendlyName(String friendlyName)
	{
		this.friendlyName = friendlyName;
	}

	/**
	 * @return Returns the productCategory.
	 */
	public int getProductCategory()
	{
		return productCategory;
	}

	/**
	 * @param productCategory The productCategory to set.
	 */
	public void setProductCategory(int productCategory)
	{
		this.productCategory = productCategory;
	}     
}
