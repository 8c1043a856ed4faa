package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.registry;

/**
 * Listener notified when a product is closed.
 */
public interface IBTLifeCycleListener
{
    public void productClosed(String instanceId, String bdAddress);
}
