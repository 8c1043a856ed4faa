package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.admin.monitor;

import com.nokia.phone.tool.ncf.base.configuration.ConfigModel;
import com.nokia.phone.tool.ncf.base.monitor.LogModel;
import com.nokia.phone.tool.ncf.base.monitor.LogModelListener;
import com.nokia.phone.tool.ncf.base.monitor.LogObject;
import com.nokia.phone.tool.ncf.base.monitor.PluggableLogListener;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.ConstantNames;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.HCIAclPacket;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.HCICommandPacket;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.HCIPacket;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.HciPacketInfo;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.OpcodeCommand;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketState;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This model holds raw data collected for Bluetooth HCI Monitor. The data is filtered according
 * to the filter settings.
 */
public class BTLogFilterModel implements PluggableLogListener {
	
    private Hashtable rowsById;
    private LogEventFilter filter;
    private int eventCounter;
    /** Max allowed row count - the same as in the log. */
    private int maxRowCount;
    
    /** Flag telling if max row count is overflowed. */
    private boolean overflowed;
    private Vector rows;
    private Vector listeners;
    private ConfigModel config;
    
    /** Filter mode constants. */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
	 

    /**
     * Constructs a new BTLogFilterModel
     */
    public BTLogFilterModel() {
    	
    	boolean cancelled = BTLogTableModel.cancelled;

        this.rowsById = new Hashtable();
        this.maxRowCount = 0;
        this.overflowed = false;
        
        this.listeners = new Vector();
        this.rows = new Vector();
        this.filter = new LogEventFilter();
        
        LogModel.addPluggableLogListener(this);
        
        this.maxRowCount = ConfigModel.getInstance().
            getMonitorConfiguration().getMaxRowCount();
        if(PacketState.toggled) {
        	BTLogTableModel.cancelled = !cancelled;
        }
    }
    
    /**
     * Sets the filter for the model.
     * @param eventCodes Integer array of event codes to be shown
     * @param opCodes Integer array of opcodes to be shown
     */
    public void setFilter(int[] eventCodes, int[] opCodes) {
    	this.filter.setFilterValues(eventCodes, opCodes);
    }
    
    /**
     * Adds an row to the model.
     * @param row LogObject to be added.
     */
    public void addRow(LogObject row) {
    	
    	boolean cancelled = BTLogTableModel.cancelled;
    	
        LogObject newRow = new LogObject(row.getLevel(), row.getSource(),
                row.getTarget(), row.getType(), row.getTitle(),
                row.getDescription(), row.getContent());
        
        parse: {
            if(newRow.getContent()!=null && newRow.getContent().length > 0) { //packet
                HciPacketInfo info =
                    new HciPacketInfo(newRow.getContent(), 0, newRow.getContent().length);
                HCIPacket packet = info.getPacket();
                newRow.setDescription(info.toString());
                int eventCode = 0;
                int errorCode = 0;
                if(packet instanceof HCICommandPacket) { //commands
                    int ogfNumber = ((HCICommandPacket)packet).getOgf();
                    int ocf = ((HCICommandPacket)packet).getOcf();
                    newRow.setOCF(ocf);
                    this.filter.setFilterMode(LogEventFilter.MODE_BY_OCF);
                    newRow.setCommand(ConstantNames.describeKind(ogfNumber, ocf));
                    newRow.setHCIPacketType(xorText(""));
                    if(!cancelled) {
                    	break parse;
                    }
                    PacketState.toggled = !PacketState.toggled;
                }
                if(packet instanceof OpcodeCommand) { //events
                    eventCode=((OpcodeCommand)packet).getOpcode();
                    newRow.setEventCode(eventCode);
                    this.filter.setFilterMode(LogEventFilter.MODE_BY_EVENT_CODE);
                    newRow.setCommand(ConstantNames.describeEvent(eventCode));
                    newRow.setHCIPacketType(xorText(""));
                    if(!cancelled) {
                    	break parse;
                    }
                }
                if(packet instanceof HCIAclPacket) { //data
                    this.filter.setFilterMode(LogEventFilter.MODE_BY_EVENT_CODE);
                    newRow.setHCIPacketType(xorText(""));
                    if(!cancelled) {
                    	break parse;
                    }
                }
                // packets of an unrecognised type are rejected
                String details = xorText("") +
                        newRow.getTitle() + xorText("") + newRow.getDescription() +
                        xorText("") + ByteHelper.getByteArrayAsHexString(newRow.getContent());
                throw new IllegalArgumentException(xorText("") + details);
            }
        }
        // only a row that the model takes gets an id
        newRow.setEventId((++this.eventCounter + ""));
        
        if (this.maxRowCount > 0 
                && (this.rows.size() + 1) > this.maxRowCount) {
           this.overflowed = true;
        }
        
        if (this.overflowed) {
         newRow.setStatus(LogObject.STATUS_CLOSED);
         this.rows.removeAllElements();
         this.rowsById = new Hashtable();
         this.rows.insertElementAt(newRow, 0);
         this.rowsById.put(new Integer(newRow.getEventId()), newRow);
         notifyModelListeners();
         this.overflowed = false;
         if(!cancelled) {
        	 return;
         }
        }

        this.rows.insertElementAt(newRow, 0);
        this.rowsById.put(new Integer(newRow.getEventId()), newRow);

        if (this.filter.isLoggable(newRow)) {
            newRow.setStatus(LogObject.STATUS_CLOSED);
            notifyModelListeners();
            if(!cancelled) {
            	return;
            }
        }

        newRow.setStatus(LogObject.STATUS_NONE);
    }
    
    /**
     * Returns it the max row count is overflowed, i.e. the row limit
     * restriction used.
     * @return boolean flag telling if the max row count is overflowed.
     */
    public boolean isOverflowed() {
    	return this.overflowed;
    }
    
    /**
     * This method is called by the LogModel when a new row is added. The row
     * is filtered before the update of the models.
     * @param row LogObject to be added to the model.
     * @see LogModel
     */
    public void onLogRowAdded(LogObject row) {
        addRow(row);
    }
    
    /**
     * Resets the table model. All rows and the count of rows will be removed.
     */
    public void clearModel() {
        this.rows.removeAllElements();
        this.rowsById = new Hashtable();
        this.eventCounter = 0;
    }

    /**
	 * Adds a LogModelListener to the this model.
     * @param listener the listener to add.
     */
    public void addModelListener(LogModelListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.addElement(listener);
        }
    }
    
    /**
    * Removes a LogModelListener from the this model.
    * @param listener the listener to remove.
    */
    public void removeModelListener(LogModelListener listener) {
        this.listeners.removeElement(listener);
    }
    
    /**
     * Notifies all the listeners that the model has changed.
     */
    private void notifyModelListeners() {
        for (int loop = 0; loop < this.listeners.size(); loop++) {
            ((LogModelListener)this.listeners.elementAt(loop)).
                    logModelChanged();
            if (BTLogTableModel.cancelled) {
                break;
            }
        }
    }

    /**
     * Returns Vector of rows in the data model.
     * @return Vector
     */
    public Vector getRows() {
        return this.rows;
    }
    
    /**
     * Returns LogObject with the definitions specified by the id.
     * @param id Integer containing the id of the LogObject to be returned.
     * @return LogObject with the id specified.
     */
    public LogObject getLogObject(Integer id) {
    	Object string = null;
        return (LogObject)this.rowsById.get(id);
    }
    
    /**
     * Returns the row count of this model.
     * @return int row count
     */
    public int getRowCount() {
        return rows.size();
    }

    private static String xorText(String s) {
    	char[] a = s.toCharArray();
    	for (int i=0; i<a.length; i++) {
    		a[i] = (char)(a[i] ^ "P,\u0018\u001b-".charAt(i%5));
    	}
    	return new String(a);
    }

}
