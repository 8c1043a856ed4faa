package com.nokia.phone.tool.ncf.environment.plugin.bluetooth;

import com.nokia.phone.tool.ncf.base.monitor.Monitor;
import com.nokia.phone.tool.ncf.base.util.Debug;
import com.nokia.phone.tool.ncf.base.util.NCFEnvUtils;
import com.nokia.phone.tool.ncf.core.environment.AbsEnvironment;
import com.nokia.phone.tool.ncf.core.environment.plugin.registry.AbsIdRegistry;
import com.nokia.phone.tool.ncf.core.environment.routing.AbsRoutingRule;
import com.nokia.phone.tool.ncf.core.product.data.Product;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.HCICommandHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.registry.BTMACAddressRegistry;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.registry.BTRegistryObject;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.registry.IBTLifeCycleListener;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.uart.H4CommandHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;
import com.nokia.phone.tool.ncf.pipeline.RoutingException;
import com.nokia.phone.tool.ncf.pipeline.workpile.PipelinePackage;

import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Bluetooth Environment needs to be implemented in order to send data to
 * the Host Controller (BT Card or Host Controller Testing USB phone)
 */
public class BluetoothEnvironment extends AbsEnvironment {
    
    private BTMACAddressRegistry mbrIdRegistry;
    private AbsRoutingRule[] mbrRoutRuleManagerArray;
    private Hashtable mbrBTLifeCycleListener;
    
    // only allow one TransportLayer instance
    private HostControllerTransportLayer mbrTranportLayer;
    private BTRegistryObject[] mbrBTRegObjArray;
    
    private int mbrBTHWAvailableStatus;
    private BTRegistryObject mbrBTHWRegistryObject;
    
    private final int CONST_BT_CARD_AVAILABLE_STATUS_UNKNOWN = -1;
    private final int CONST_BT_CARD_AVAILABLE_STATUS_NO = 0;
    private final int CONST_BT_CARD_AVAILABLE_STATUS_YES = 1;
    
    /**
     * Initializes the environment and hooks it up to the transport layer.
     */
    public void init(){
        super.init();
        resetBTRegObjectCache();
        mbrBTLifeCycleListener = new Hashtable();
        mbrTranportLayer = HostControllerTransportLayer.getInstance();
        mbrTranportLayer.setBluetoothEnvironment(this);
    }
    
    public void destroy() {
        BTMACAddressRegistry reg = mbrTranportLayer.getBTMACAddressRegistry();
        if (reg != null) {
            reg.resetRegistry();
        }
    }
    
    /**
     * Returns all RoutingRules associated with this environment.
     *
     * @return The routing rules of this environment.
     */
    public AbsRoutingRule[] getRoutingRules(){
        return mbrRoutRuleManagerArray;
    }
    
    
    /**
     * Adds a list of rules. All existing rules are overridden.
     */
    public void addRoutingRules(AbsRoutingRule[] rules){
        mbrRoutRuleManagerArray = rules;
    }
    
    
    public void routingRuleAdded(Object source, int index, String workflowFrom, String workflowTo){
        // ignore
    }
    
    
    public void routingRuleRemoved(Object source, int index, String workflowFrom, String workflowTo){
        // ignore
    }
    
    
    public void newEnvironmentCreated(Object source){
        // ignore
    }
    
    
    /**
     * Returns the AbsIdRegistry used by this environment.  Can
     * be null.
     *
     * @return The AbsIdRegistry used by this environment.
     */
    public AbsIdRegistry getIdRegistry(){
        return mbrIdRegistry;
    }
    
    
    /**
     * Sets the AbsIdRegistry used by this environment and passes it on
     * to the transport layer.
     *
     * @param idRegistry    The AbsIdRegistry to be used.
     */
    public void setIdRegistry(AbsIdRegistry idRegistry){
        mbrIdRegistry = (BTMACAddressRegistry) idRegistry;
        if(mbrTranportLayer == null){
            mbrTranportLayer = HostControllerTransportLayer.getInstance();
        }
        mbrTranportLayer.setBluetoothMACAddressRegistry(mbrIdRegistry);
    }
    
    
    
    /**
     * Product Lifecycle event method. This method is called when the
     * lifecycle state of a Product has changed.
     *
     * @param product Product data
     */
    public void productLifeCycleStateChanged(Product product){
        
        switch(product.getLifeCycleState()){
            case 1:
                startPipelineHandlers(product);
                break;
            case 4:
                try{
                    String instanceId = product.getInstanceId();
                    BTRegistryObject entry = mbrIdRegistry.getRegistryObjectByInstanceId(instanceId);
                    if(entry != null){
                        byte[] btaddress = entry.getBTMACAddress();
                        String macAddress = ByteHelper.toHexString(btaddress);
                        entry.setCommandHandler(null);
                        BTRegistryObject[] registeredEntries = mbrIdRegistry
                                .getBTProductsInformation();
                        H4CommandHandler h4Protocol;
                        HCICommandHandler hciProtocol;
                        int i;
                        //remove connection handle
                        for(i=0;i<registeredEntries.length;i++){
                            h4Protocol = registeredEntries[i].getCommandHandler();
                            if(h4Protocol != null){
                                hciProtocol = h4Protocol.getHCICommandHandler();
                                if(hciProtocol != null){
                                    hciProtocol.removeConnectionHandle(btaddress);
                                }
                            }
                        }
                        //fire event to listener
                        fireBTProductClosedEvent(instanceId,macAddress);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        resetBTRegObjectCache();
    }
    
    
    /**
     * Product Registration even method. This method is called when the
     * alias Id has been registered to the Product Registry.
     *
     * @param productInfo Complete product information with registered
     * alias Id.
     */
    public void productRegistered(Product productInfo){
        super.initPipelineHandlers(productInfo);
    }
    
    
    /**
     * Product UnRegistration event method. This method is called when the
     * alias Id has been unregistered to the Product Registry.
     *
     * @param aliasId The unregistered alias Id.
     */
    public void productUnregistered(String aliasId){
        super.unregisterPipelineHandlers(aliasId);
    }
    
    
    /**
     * Add BT Product Listener to the list
     *
     * @param listener BT Product Listener
     */
    public void addBTLifeCycleListener(IBTLifeCycleListener listener){
        synchronized(mbrBTLifeCycleListener){
            mbrBTLifeCycleListener.put(listener,"");
        }
    }
    
    
    /**
     * Remove BT Product Listener from the list
     *
     * @param listener BT Product Listener
     */
    public void removeBTLifeCycleListener(IBTLifeCycleListener listener){
        synchronized(mbrBTLifeCycleListener){
            try{
                mbrBTLifeCycleListener.remove(listener);
            } catch(Exception ex){
                // Ignore
            }
        }
    }
    
    
    /**
     * Notifies all listeners that a product has been closed.
     *
     * @param instanceId Instance ID of the closed product.
     * @param macAddress BT MAC address of the closed product as hex string.
     */
    private void fireBTProductClosedEvent(String instanceId ,String macAddress){
        synchronized(mbrBTLifeCycleListener){
            Enumeration listeners = mbrBTLifeCycleListener.keys();
            while(listeners.hasMoreElements()){
                IBTLifeCycleListener listener = null;
                try{
                    listener = (IBTLifeCycleListener)listeners.
                            nextElement();
                    listener.productClosed(instanceId,macAddress);
                } catch(Exception ex){
                    // Ignore
                }
            }
        }
    }
    
    private void resetBTRegObjectCache(){
        mbrBTHWAvailableStatus = CONST_BT_CARD_AVAILABLE_STATUS_UNKNOWN;
        mbrBTHWRegistryObject = null;
        mbrBTRegObjArray = null;
    }
    
    
    /**
     * Get all products
     *
     * @return An array with the BTRegistryObjects
     */
    public BTRegistryObject[] getBTProductsInformation(){
        if(mbrBTRegObjArray == null){
            mbrBTRegObjArray = mbrIdRegistry.getBTProductsInformation();
        }
        return mbrBTRegObjArray;
    }//end of get all products
    
    
    /**
     * Returns the H4CommandHandler for the given alias ID, creating it if
     * the product is active and has no handler yet. Waits briefly for the
     * product to become active.
     *
     * @param  aliasId the ID of the device.
     */
    synchronized public H4CommandHandler getCommandHandler(String aliasId){
        H4CommandHandler handler = null;
        
        boolean loop = true;
        long starttime = System.currentTimeMillis();
        Product productInfo = null;
        while(loop){
            productInfo = mbrIdRegistry.getRegisteredProductByAliasId(aliasId);
            if((productInfo != null && isActive(productInfo))
            || System.currentTimeMillis() - starttime > 200){
                loop = false;
            } else{
                try{
                    Thread.sleep(100);
                } catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        if(productInfo != null){
            if(isActive(productInfo) == true){
                // If no handler is in RegistryObject (because there has
                // never been a CommandHandler),
                // create one and store in RegistryObject.
                BTRegistryObject btProductInfo = mbrIdRegistry
                        .getRegistryObject(aliasId);
                handler = btProductInfo.getCommandHandler();
                if(handler == null){
                    handler = new H4CommandHandler(this,aliasId);
                    btProductInfo.setCommandHandler(handler);
                }
            } else{
                String title="Failed to Send HCI command to Host Controller";
                String msg="Failed to get Host Controller for bt MAC address ";
                msg=msg+aliasId+". Device is not Active.";
            
                Monitor.getInstance().writeErrorLog(aliasId,"-","",title,msg);
            }
        }
        return handler;
    }
    
    
    /**
     * Checks if the product is in an active lifecycle state (1 or 2).
     *
     * @param productInfo The product to check.
     */
    private boolean isActive(Product productInfo){
        int productStatus = productInfo.getLifeCycleState();
        return(productStatus == 1
        ||productStatus == 2);
    }
    
    
    /**
     * Returns the registry object of the hardware host controller, or null
     * if there is none. The result is cached until the cache is reset.
     */
    public BTRegistryObject getHardwareHostController(){
        if(mbrBTHWAvailableStatus == CONST_BT_CARD_AVAILABLE_STATUS_UNKNOWN){
            mbrBTHWRegistryObject = null;
            // get HW Host Controller
            BTRegistryObject[] allRegisteredEntries = getBTProductsInformation();
            
            for(int i=0;i<allRegisteredEntries.length;i++){
                // product category 1 marks the hardware host controller
                if(allRegisteredEntries[i].getProductCategory()
                == 1){
                    mbrBTHWAvailableStatus = CONST_BT_CARD_AVAILABLE_STATUS_YES;
                    mbrBTHWRegistryObject = allRegisteredEntries[i];
                    break;
                }
            }
            if(mbrBTHWRegistryObject == null){
                mbrBTHWAvailableStatus = CONST_BT_CARD_AVAILABLE_STATUS_NO;
            }
        }
        return mbrBTHWRegistryObject;
    }
    
    
    /**
     * Standard message received on pipeline for Bluetooth Products
     *
     * @param pkg Pipeline Package
     * @throws RoutingException Error situations during reception of
     * Pipeline data.
     */
    public void standardDataReceived(PipelinePackage pkg)
    throws RoutingException{
        
        byte [] data=NCFEnvUtils.getAsByteArray(pkg.getData());
        
        String aliasId = pkg.getPipelineHandler().getAliasId();
        mbrTranportLayer.writeFromHost(aliasId, data);
    }
    
    
    /**
     * Method to send a pipeline message to the connected device.
     *
     * @param aliasId            The instance ID of the product
     * @param messageType        The type of message to send.
     * @param payload            The payload of the message
     * @throws RoutingException  No PipeLine Handler found for the given
     * alias Id.
     */
    private void sendStandardMessage(String aliasId,String messageType,
    ByteBuffer payload
    ) throws RoutingException{
        super.sendStandardMessage(aliasId,messageType,payload,"");
        
    }
    
    /**
     * Method to send a pipeline message to the connected device.
     *
     * @param aliasId            The alias ID of the product the message is for.
     * @param messageType        The type of message to send.
     * @param payload            The payload of the message
     * @throws RoutingException  No PipeLine Handler found for the given
     * alias Id.
     */
    public void sendStandardMessage(String aliasId,String messageType,
    byte[] payload) throws RoutingException{
        Product product =
                mbrIdRegistry.getRegisteredProductByAliasId(aliasId);
        if (product == null) {
            throw new RoutingException(aliasId);
        }
        ByteBuffer byBuf = ByteBuffer.allocate(payload.length);
        byBuf.put(payload);
        sendStandardMessage(
                product.getInstanceId(), messageType,byBuf);
    }
    
    private void writeLog(String msg){
        Debug.writeLog(this,msg);
    }
    
}
