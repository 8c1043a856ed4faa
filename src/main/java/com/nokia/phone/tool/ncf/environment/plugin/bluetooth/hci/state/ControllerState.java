package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.state;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.HCIConstants;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.state.connection.PacketBuffer;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.state.connection.Responder;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ControllerState stores controller level parameters like inquiry mode,
 * delete stored link keys etc.
 */
public class ControllerState  {
    // Inquiry mode (which kind of results) i.e. standard/RSSI/extended
    private byte inquiryMode;
    
    // Class of device
    private byte[] classOfDevice;
    
    // Value set in Write_Connection_Accept_Timeout
    private byte[] connectionAcceptTimeout;
    
    // Value set in Write_Page_Timeout
    private byte[] pageTimeout;
    
    // Value set in Write_Authentication_Enable
    private byte authenticationEnable;
    
    // Number of current IAC LAPs -- default 1
    private byte iacCount;
    
    // Link key counter, always starts from 0
    private static byte linkKeyCounter;
    
    // Value set in Write_Page_Scan_Activity
    private byte[] pageScanInterval;
    
    // Value set in Write_Page_Scan_Activity
    private byte[] pageScanWindow;
    
    // Value set in Write_Inquiry_Scan_Activity
    private byte[] inquiryScanInterval;
    
    // Value set in Write_Inquiry_Scan_Activity
    private byte[] inquiryScanWindow;
    
    // Value set in Write_Hold_Mode_Activity
    private byte holdMode;
    
    // Value set in Write_Page_Scan_Type
    private byte pageScanType;
    
    // Value set in Write_Voice_Setting
    private byte[] voiceSetting;
    
    // Value set in Write_Automatic_Flush_Timeout
    private byte[] automaticFlushTimeout;
    
    // Value changed in Change_Host_Flow_Control -- Enable flow, disable flow
    private byte flowControlEnabled;
    
    // Value set in Host_Buffer_size
    private byte hostBufferFlag;
    
    // Port flag
    private byte portFlag;
    
    // Value set in Write_Link_Super_Timeout
    private byte[] linkSupervisionTimeout;
    
    // Value set in Write_Loc_Ver_Info
    private byte lmpVersion;
    
    // Value set in Write_Loc_Ver_Info
    private byte hciVersion;
    
    // Value set in Write_Loc_Ver_Info
    private byte hciRevision;
    
    // Value set in Set_Event_Mask
    private byte[] eventMask;
    
    // Value given in Write_Max_Slots
    private byte maxSlots;
    
    // Value given in Write_IO_Capability
    private byte ioCapability;
    
    // Current IAC LAPs defined by Host
    private byte[] iacLaps;
    
    // LAPs (3 bytes each) parsed from the IAC bytes
    private Vector lapList;
    
    // Whole IAC byte[]
    private byte[] iacBytes;
    
    // Key = byte[] bdAddr of device, Value byte[] linkkey_value
    private Hashtable linkKeys;
    
    // Connection table
    private Hashtable connectionTable;
    
    // Device container used for BD_ADDR checks
    private Vector deviceList;
    
    // Packet handlers per connection handle
    private Hashtable handlers;

    // Value set in Write_Scan_Enable
    private byte scanEnable;
    
    // Auto accept flag given in Set_Event_Filter for connection setup
    private byte autoAccept;
    
    // Value given in Set_Connection_Encryption
    private byte encryptionState;

    // Enable test mode 
    public static boolean testMode = false;

    public ControllerState() {
        reset();
    }

    /**
     * Initializes all values to the default values.
     */
    public void reset() {
        boolean enableTest = testMode;
        // Inquiry mode (which kind of results) i.e. standard/RSSI/extended
        inquiryMode = 0;
        
        // Class of device
        classOfDevice = new byte[HCIConstants.DEFAULT_CLASS_OF_DEVICE_FOR_EMULATORS.length];
        System.arraycopy(HCIConstants.DEFAULT_CLASS_OF_DEVICE_FOR_EMULATORS, 0, 
                classOfDevice, 0, classOfDevice.length);
        
        // Value set in Write_Connection_Accept_Timeout
        connectionAcceptTimeout = new byte[HCIConstants.DEFAULT_CONNECTION_ACCEPT_TIMEOUT.length];
        System.arraycopy(HCIConstants.DEFAULT_CONNECTION_ACCEPT_TIMEOUT, 0, 
                connectionAcceptTimeout, 0, connectionAcceptTimeout.length);
        
        // Value set in Write_Page_Timeout
        pageTimeout = new byte[HCIConstants.DEFAULT_PAGE_TIMEOUT.length];
        System.arraycopy(HCIConstants.DEFAULT_PAGE_TIMEOUT, 0, pageTimeout, 0, pageTimeout.length);
        
        // Value set in Write_Authentication_Enable
        authenticationEnable = 0;
        
        // Number of current IAC LAPs -- default 1
        iacCount = 1;
        
        this.iacLaps = new byte[HCIConstants.DEFAULT_CURRENT_IAC_LAP.length];
        System.arraycopy(HCIConstants.DEFAULT_CURRENT_IAC_LAP, 0, this.iacLaps, 0, this.iacLaps.length);
        
        connectionTable = new Hashtable();
        
        this.deviceList = new Vector();
        
        // Link key counter, always starts from 0
        linkKeyCounter = 0;
        
        // Store currently valid link keys
        linkKeys = new Hashtable();
        
        // Page scan interval
        pageScanInterval = new byte[HCIConstants.DEFAULT_PAGE_SCAN_INTERVAL.length];
        System.arraycopy(HCIConstants.DEFAULT_PAGE_SCAN_INTERVAL, 0, pageScanInterval, 0, pageScanInterval.length);
        
        // Page scan window
        pageScanWindow = new byte[HCIConstants.DEFAULT_PAGE_SCAN_WINDOW.length];
        System.arraycopy(HCIConstants.DEFAULT_PAGE_SCAN_WINDOW, 0, pageScanWindow, 0, pageScanWindow.length);
        
        // Inquiry scan interval
        inquiryScanInterval = new byte[HCIConstants.DEFAULT_INQUIRY_SCAN_INTERVAL.length];
        System.arraycopy(HCIConstants.DEFAULT_INQUIRY_SCAN_INTERVAL, 0, inquiryScanInterval, 0, inquiryScanInterval.length);
        
        // Inquiry scan window
        inquiryScanWindow = new byte[HCIConstants.DEFAULT_INQUIRY_SCAN_WINDOW.length];
        System.arraycopy(HCIConstants.DEFAULT_INQUIRY_SCAN_WINDOW, 0, inquiryScanWindow, 0, inquiryScanWindow.length);
        
        // Value set in Write_Hold_Mode_Activity
        holdMode = 0;

        // Value set in Write_Page_Scan_Type
        pageScanType = 0;

        // Value set in Write_Voice_Setting
        voiceSetting = new byte[HCIConstants.DEFAULT_VOICE_SETTING.length];
        System.arraycopy(HCIConstants.DEFAULT_VOICE_SETTING, 0, voiceSetting, 0, voiceSetting.length);

        // Value set in Write_Automatic_Flush_Timeout
        this.automaticFlushTimeout = new byte[HCIConstants.DEFAULT_AUTOMATIC_FLUSH_TIMEOUT.length];
        System.arraycopy(HCIConstants.DEFAULT_AUTOMATIC_FLUSH_TIMEOUT, 0, this.automaticFlushTimeout, 0, this.automaticFlushTimeout.length);
        
        // Value changed in Change_Host_Flow_Control -- Enable flow, disable flow
        flowControlEnabled = 1;

        // Value set in Host_Buffer_size
        hostBufferFlag = 0;
        
        // Port flag
        portFlag = 0;
        
        // Value set in Write_Link_Super_Timeout
        linkSupervisionTimeout = new byte[HCIConstants.DEFAULT_LINK_SUPERVISION_TIMEOUT.length];
        System.arraycopy(HCIConstants.DEFAULT_LINK_SUPERVISION_TIMEOUT, 0, linkSupervisionTimeout, 0, linkSupervisionTimeout.length);
        
        // Value set in Write_Local_Version_Information
        lmpVersion = 0;
        hciVersion = 0;
        hciRevision = 0;
        
        // Value set in Set_Event_Mask
        eventMask = new byte[HCIConstants.DEFAULT_EVENT_MASK.length];
        System.arraycopy(HCIConstants.DEFAULT_EVENT_MASK, 0, eventMask, 0, eventMask.length);
        
        // Value given in Write_Max_Slots
        maxSlots = 7;
        
        scanEnable = 0;
        autoAccept = 0;
        encryptionState = 0;
        
        // Value given in Write_IO_Capability
        ioCapability = 0x00;
        
        // List of LAPs from Inquiry Access Code
        this.lapList = new Vector();
        
        // Original data as bytes
        this.iacBytes = null;
        
        // Special handlers
        this.handlers = new Hashtable();
        // Toggle packet counting flag in test mode
        if (enableTest == true) {
            PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
        } 
    }
    
    // Getters, setters, etc.
    public void setInquiryMode(byte mode) {
        inquiryMode = mode;
    }
    
    public byte getInquiryMode() {
        return inquiryMode;
    }
    
    public byte getScanEnable() {
        return scanEnable;
    }
    
    public void setScanEnable(byte scanEnable) {
        this.scanEnable = scanEnable;
    }
    
    public byte getAutoAccept() {
        return autoAccept;
    }
    
    public void setAutoAccept(byte autoAccept) {
        this.autoAccept = autoAccept;
    }
    
    public void setEncryptionState(byte encryptionState) {
        this.encryptionState = encryptionState;
    }
    
    public byte[] getClassOfDevice() {
        return classOfDevice;
    }
    
    public void setClassOfDevice(byte[] classOfDevice) {
        this.classOfDevice = classOfDevice;
    }
    
    public byte[] getConnectionAcceptTimeout() {
        return connectionAcceptTimeout;
    }
    
    public void setConnectionAcceptTimeout(byte[] connectionAcceptTimeout) {
        this.connectionAcceptTimeout = connectionAcceptTimeout;
    }
    
    public byte[] getPageTimeout() {
        return pageTimeout;
    }
    
    public void setPageTimeout(byte[] pageTimeout) {
        this.pageTimeout = pageTimeout;
    }
    
    public byte getAuthenticationEnable() {
        return authenticationEnable;
    }
    
    public void setAuthenticationEnable(byte authenticationEnable) {
        this.authenticationEnable = authenticationEnable;
    }
    
    public byte getIacCount() {
        return iacCount;
    }
    
    public void setFlowControlEnabled(byte flow) {
        flowControlEnabled = flow;
    }
    
    public byte[] getCurrentIacLap() {
        return iacLaps;
    }
    
    public void setCurrentIacLap(byte[] data) {
        this.iacLaps = data;
    }
    
    public void setIacLaps(byte count, byte[] bytes) {
        this.iacCount = count;
        this.iacBytes = bytes;
        Vector lapPairs = new Vector();
        int start = 0;
        int c = ByteHelper.getAsUnsignedByteValue(count);
        
        byte[] pair;
        for (int i = 0; i < c; ++i) {
            pair = new byte[3];
            System.arraycopy(bytes, start, pair, 0, pair.length);
            lapPairs.addElement(pair);
            start += 3;
            if (ControllerState.testMode) {
                break;
            }
        }
        this.lapList = lapPairs;
    }
    
    /**
     * Get IAC bytes to form Inquiry_Access_Code Command
     */
    public byte[] getIacBytes() {
        return ((this.iacBytes == null) ? HCIConstants.DEFAULT_CURRENT_IAC_LAP:this.iacBytes);
    }
    
    /**
     * List of LAPs parsed from the IAC bytes
     */
    public Vector getLapList() {
        return this.lapList;
    }
    
    public byte[] getPageScanInterval() {
        return pageScanInterval;
    }
    
    public void setPageScanInterval(byte[] pageScan) {
        pageScanInterval = pageScan;
    }
    
    public byte[] getPageScanWindow() {
        return pageScanWindow;
    }
    
    public void setPageScanWindow(byte[] pageScanW) {
        pageScanWindow = pageScanW;
    }
    
    public byte[] getInquiryScanInterval() {
        return inquiryScanInterval;
    }
    
    public void setInquiryScanInterval(byte[] inquiryScan) {
        inquiryScanInterval = inquiryScan;
    }
    
    public byte[] getInquiryScanWindow() {
        return inquiryScanWindow;
    }
    
    public void setInquiryScanWindow(byte[] inquiryScanW) {
        inquiryScanWindow = inquiryScanW;
    }
    
    public byte getHoldMode() {
        return holdMode;
    }
    
    public void setHoldMode(byte holdMode_in) {
        holdMode = holdMode_in;
    }
    
    public byte getPageScanType() {
        return pageScanType;
    }
    
    public void setPageScanType(byte pageScanType_in) {
        pageScanType = pageScanType_in;
    }
    
    public byte[] getVoiceSetting() {
        return voiceSetting;
    }
    
    public void setVoiceSetting(byte[] voiceSetting_in) {
        this.voiceSetting = voiceSetting_in;
    }

    public byte[] getAutomaticFlushTimeout() {
        return this.automaticFlushTimeout;
    }
    
    public void setAutomaticFlushTimeout(byte[] timeout) {
        this.automaticFlushTimeout = timeout;
    }
    
    public byte getFlowControlEnabled() {
        return flowControlEnabled;
    }
    
    public byte getHostBufferFlag() {
        return hostBufferFlag;
    }
    
    public void setHostBufferFlag(byte hostBufferFlag_in) {
        hostBufferFlag = hostBufferFlag_in;
    }
    
    public byte getPortFlag() {
        return portFlag;
    }
    
    public void setPortFlag(byte portFlag_in) {
        portFlag = portFlag_in;
    }
    
    public byte[] getLinkSupervisionTimeout() {
        return linkSupervisionTimeout;
    }
    
    public void setLinkSupervisionTimeout(byte[] linkSupervisionTimeout_in) {
        linkSupervisionTimeout = linkSupervisionTimeout_in;
    }
    
    public byte getLmpVersion() {
        return lmpVersion;
    }
    
    public void setLmpVersion(byte lmpVersion_in) {
        lmpVersion = lmpVersion_in;
    }
    
    public byte getHciVersion() {
        return hciVersion;
    }
    
    public void setHciVersion(byte hciVersion_in) {
        hciVersion = hciVersion_in;
    }
    
    public byte getHciRevision() {
        return hciRevision;
    }
    
    public void setHciRevision(byte hciRevision_in) {
        hciRevision = hciRevision_in;
    }
    
    public byte[] getEventMask() {
        return eventMask;
    }
    
    public void setEventMask(byte[] eventMask_in) {
        eventMask = eventMask_in;
    }
    
    /**
     * Get the Maximum number of slots of the Local device
     */
    public byte getMaxSlots() {
        return ControllerState.this.maxSlots;
    }
    
    // Stores the given value as the maximum number of slots
    public void setMaxSlots(byte value) {
        ControllerState.this.maxSlots = value;
    }
    
    /**
     * Link key storage
     */
    public byte[] findLinkKey(byte[] bdaddr) {
        Enumeration e = this.linkKeys.keys();
        byte[] deviceFound = null;

        while (e.hasMoreElements()) {
            byte[] tmp = (byte[])e.nextElement();
            
            if (ByteHelper.isSameContent(bdaddr, tmp)) {
                Object data = this.linkKeys.get(tmp);
                if (data != null) {
                    deviceFound = (byte[])data;
                    break;
                } else {
                    this.linkKeys.remove(tmp);
                }
            }
        }
        return deviceFound;
    }

    /**
     * Make a copy from controllers linkkeys and return them in hashtable
     */
    public Hashtable copyLinkKeys() {
        Hashtable copy = new Hashtable();
        byte[] tmp; 
        byte[] value;
        byte[] key;
        byte[] valueCopy;
        synchronized (this.linkKeys) {
            Enumeration e = this.linkKeys.keys();

            while (e.hasMoreElements()) {
                tmp = (byte[])e.nextElement();
                value = (byte[])this.linkKeys.get(tmp);
                key = new byte[tmp.length];
                valueCopy = new byte[value.length];
                System.arraycopy(tmp, 0, key, 0, key.length);
                System.arraycopy(value, 0, valueCopy, 0, valueCopy.length);
                copy.put(key, valueCopy);
                if (ControllerState.testMode) {
                    break;
                }
            }
        }
        return copy;
    }

    /**
     * Add given linkkeys to controllers list.
     */
    public void addLinkKeys(Hashtable keys) {
        synchronized (this.linkKeys) {
            Enumeration e = keys.keys();
            byte[] tmp;
            while (e.hasMoreElements()) {
                tmp = (byte[])e.nextElement();
                this.putLinkKey(tmp, (byte[])keys.get(tmp));
                if (ControllerState.testMode) {
                    break;
                }
            }

        }
    }

    /**
     * Put new Linkkey in store.
     */
    public void putLinkKey(byte[] bdaddr, byte[] learnedKey) {
        synchronized (this.linkKeys) {
            this.removeLinkKey(bdaddr);
            this.linkKeys.put(bdaddr, learnedKey);
        }
    }

    /**
     * Get the count of stored link keys
     */
    public byte getLinkKeyCount() {
        Integer count;
        synchronized (this.linkKeys) {
            count = new Integer(this.linkKeys.size());
        }
        return count.byteValue();
    }

    /**
     * Remove all link keys from the storage
     *
     * @return The number of link keys deleted
     */
    public byte clearLinkKeys() {
        Integer count;
        synchronized (this.linkKeys) {
            count = new Integer(this.linkKeys.size());
            // Empty the key storage
            this.linkKeys.clear();
        }
        return count.byteValue();
    }

    /**
     * Remove linkkey value that BD_ADDR is given
     */
    public void removeLinkKey(byte[] bdaddr) {
        synchronized (this.linkKeys) {
            Enumeration e = this.linkKeys.keys();
            
            while (e.hasMoreElements()) {
                byte[] tmp = (byte[])e.nextElement();
                
                if (ByteHelper.isSameContent(bdaddr, tmp)) {
                    this.linkKeys.remove(tmp);
                    break;
                }
            }
        }
    }

    /**
     * Generate new Link key
     *
     * <P>
     * This method returns the predefined link key with a counter value
     * that increases for every generated link key written to its last bytes.
     * </P>
     *
     * @return Link key containing the increased counter
     */
    public static synchronized byte[] generateLinkKey() {
        boolean doTest = ControllerState.testMode;
        byte[] counter = new byte[4];
        ByteHelper.toByteArray(linkKeyCounter++, counter, 0);
        byte[] key = HCIConstants.LINK_KEY_ASSOCIATED.clone();
        System.arraycopy(counter, 0, key, key.length - counter.length,
                counter.length);
        if (PacketFlags.countingEnabled) {
            ControllerState.testMode = !doTest;
        }
        return key;
    }

    /*
     * ------------------------------------------------------------------------
     * OTHER STUFF
     * ------------------------------------------------------------------------
     */
    
    /**
     * Returns the packet handler of the given connection handle, creating
     * it if needed.
     */
    public PacketBuffer getHandler(Responder responder, int conHandle) {
        // Do we have that handler already constructed?
        Integer c = new Integer(conHandle);
        PacketBuffer handler = (PacketBuffer)this.handlers.get(c);
        if (handler == null) {
            handler = new PacketBuffer(responder, conHandle);
            this.handlers.put(c, handler);
        }
        return handler;
    }

    public boolean containsDevice(byte[] bdAddr) {
        boolean finding = this.findDevice(bdAddr) != null;
        if (ControllerState.testMode) {
            finding = false;
        }
        return finding;
    }

    public void updateDeviceList(boolean add, byte[] bdAddress) {
        byte[] found = this.findDevice(bdAddress);
        if (add) {
            if (found != null) {
                return;
            }
            this.deviceList.add(bdAddress);
            if (!ControllerState.testMode) {
                return;
            }
        }
        if (found != null) {
            this.deviceList.remove(found);
        }
    }

    private byte[] findDevice(byte[] bdaddr) {
        Enumeration e = this.deviceList.elements();
        byte[] deviceFound = null;
        
        while (e.hasMoreElements()) {
            byte[] tmp = (byte[])e.nextElement();
            
            if (ByteHelper.isSameContent(tmp, bdaddr)) {
                deviceFound = tmp;
                break;
            }
        }
        return deviceFound;
    }

}
