package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.admin.monitor;

import com.nokia.phone.tool.ncf.admin.monitor.ILogTabControl;
import com.nokia.phone.tool.ncf.admin.monitor.SortHeaderRenderer;
import com.nokia.phone.tool.ncf.base.monitor.LogObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Defines the JPanel where Bluetooth HCI Monitor events are shown in a JTable.
 * Class is responsible for initializing JPanel containing the JTable. Class 
 * implements the interface MouseListener for handling mouse events and 
 * interface TableModelListener for handling model events from the table model.
 * 
 */
public class BTLogTableControl extends JPanel implements ILogTabControl, MouseListener, TableModelListener {
	/** JTable for showing the log entries. */
	private JTable tblBTLog;
    /** ScrollPane for the log. */
	private JScrollPane scrBTLog;
	/** Right click popup menu item */
	private JPopupMenu pmLog;
	private SortHeaderRenderer headerRenderer;
	private FilterCellRenderer filterRenderer;
	private BTLogTableModel btTableModel;
	private BTLogFilterModel filterModel;
	/** Hashtable keeping track of the count of displayed child rows */
	private Hashtable hsOpenedRowsCount;
	private BTLogCellRenderer logRenderer;
	private BTLogDetailsDialog logDetails;
	private static final int COLUMN_ID = 0;
	private static final int COLUMN_SENDER = 1;
	private static final int COLUMN_TARGET = 2;
	private static final int COLUMN_HCI_PACKET_TYPE = 3;
	private static final int COLUMN_COMMAND = 4;
	private static final int COLUMN_STATUS = 5;
	private static final int COLUMN_LOG_OBJECT = 6;

    /**
     * Constructs a new BTLogTableControl.
     */
	public BTLogTableControl() {
		
		this.hsOpenedRowsCount = new Hashtable();
		this.filterModel = new BTLogFilterModel();
		this.btTableModel = new BTLogTableModel(this.filterModel);
		this.filterRenderer = new FilterCellRenderer();	
		this.headerRenderer = new SortHeaderRenderer();

        this.tblBTLog = new JTable(btTableModel);
        this.scrBTLog = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.scrBTLog.getViewport().setBackground(Color.white);
        
        //Set defaults
        int[] opCodes = {};
        int[] eventCodes = {1,6};
        filterModel.setFilter(eventCodes, opCodes);
        this.tblBTLog.getColumnModel().getColumn(COLUMN_ID).setPreferredWidth(50);
        this.tblBTLog.getColumnModel().getColumn(COLUMN_SENDER).setPreferredWidth(80);
        this.tblBTLog.getColumnModel().getColumn(COLUMN_TARGET).setPreferredWidth(80);
        this.tblBTLog.getColumnModel().getColumn(COLUMN_HCI_PACKET_TYPE).setPreferredWidth(100);
        this.tblBTLog.getColumnModel().getColumn(COLUMN_STATUS).setMinWidth(0);
        this.tblBTLog.getColumnModel().getColumn(COLUMN_STATUS).setMaxWidth(0);
        this.tblBTLog.getColumnModel().getColumn(COLUMN_STATUS).setPreferredWidth(0);
        this.tblBTLog.getColumnModel().getColumn(COLUMN_LOG_OBJECT).setMinWidth(0);
        this.tblBTLog.getColumnModel().getColumn(COLUMN_LOG_OBJECT).setMaxWidth(0);
        this.tblBTLog.getColumnModel().getColumn(COLUMN_LOG_OBJECT).setPreferredWidth(0);
        
        try {
           jbInit();
        } catch (Exception ex) {

            ;
        }
        this.tblBTLog.setModel(btTableModel);
        this.btTableModel.addTableModelListener(this);
        this.tblBTLog.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.tblBTLog.setRowSelectionAllowed(true);
        this.tblBTLog.setColumnSelectionAllowed(false);
        btTableModel.addMouseListenerToHeaderInTable(this.tblBTLog);

        this.tblBTLog.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

        for (int loop = 0; loop < 5; loop++) {
        	this.logRenderer = new BTLogCellRenderer();
        	this.logRenderer.setHorizontalAlignment(SwingConstants.LEFT);
            this.tblBTLog.getColumnModel().getColumn(loop).setHeaderRenderer(this.headerRenderer);
            if(loop != COLUMN_ID) {
            	this.tblBTLog.getColumnModel().getColumn(loop).setCellRenderer(logRenderer);
            } else {
            	this.tblBTLog.getColumnModel().getColumn(loop).setCellRenderer(this.filterRenderer);
            }
        }
        
        this.tblBTLog.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		this.tblBTLog.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
				KeyboardFocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
         
        this.tblBTLog.addMouseListener(this);
	}
    
	/**
     * Contains the code for building the layout of the control panel.
     *
     * @exception Exception
     */
    private void jbInit() throws Exception {
        this.setLayout(new GridBagLayout());
        this.tblBTLog.setAutoscrolls(true);
        this.scrBTLog.getViewport().add(this.tblBTLog, null);
        this.add(this.scrBTLog, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
    }

	/* (non-Javadoc)
     * @see com.nokia.phone.tool.ncf.admin.monitor.ILogTabControl
     */
    public void setPopupMenu(JPopupMenu pmLog) {
        this.pmLog = pmLog;
    }

    /* (non-Javadoc)
     * @see com.nokia.phone.tool.ncf.admin.monitor.ILogTabControl
     */
    public void clearLog() {
        this.hsOpenedRowsCount = new Hashtable();
        btTableModel.clearModel();
        filterModel.clearModel();
    }
    
    /* (non-Javadoc)
     * @see com.nokia.phone.tool.ncf.admin.monitor.ILogTabControl
     */
    public void showLogDetails() {
    	
        int[] indices = tblBTLog.getSelectedRows();
        LogObject logObject = null;
        Vector rows = new Vector();
        
        for (int loop = 0; loop < indices.length; loop++) {
            logObject = (LogObject)tblBTLog.getModel().
                    getValueAt(indices[loop], COLUMN_LOG_OBJECT);
            if (logObject.getDescription() != null 
                    && logObject.getDescription().length() > 0) {
                rows.addElement(logObject);
            }
        }
        if (this.logDetails == null) {
            this.logDetails = new BTLogDetailsDialog();
        }
        this.logDetails.setDetails(rows);
        this.logDetails.setVisible(true);
        this.logDetails.toFront();
    }

	/* (non-Javadoc)
     * @see javax.swing.event.TableModelListener
     */
    public void tableChanged(TableModelEvent tme) {
        tblBTLog.getTableHeader().repaint();
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
          public void run() {
              int index = ((BTLogTableModel)tblBTLog.getModel()).findRowByEventId();
              tblBTLog.getSelectionModel().setLeadSelectionIndex(index);
          }
        });
    }

	/* (non-Javadoc)
     * @see java.awt.event.MouseListener
     */
    public void mouseClicked(MouseEvent me) {
        int row = 0;
        int total = 0;
        int rowSize = 0;
        if (me.getSource() == this.tblBTLog
                && me.getButton() == MouseEvent.BUTTON1
                && (me.getClickCount() >= 2)) {
            int selected = this.tblBTLog.getSelectedRow();
            int next = selected + 1;
            Integer key = (Integer)this.tblBTLog.getModel().
                getValueAt(selected, COLUMN_ID);
            Integer stat = (Integer)this.tblBTLog.getModel().
                    getValueAt(selected, COLUMN_STATUS);
            if (stat.intValue() == LogObject.STATUS_CLOSED) {
                this.tblBTLog.getModel().setValueAt(new Integer(LogObject.STATUS_OPEN),
                        selected, COLUMN_STATUS);
                
                if (tblBTLog.getModel().getRowCount() > next) {
                    total = ((Integer)tblBTLog.getModel().getValueAt(next, COLUMN_ID)).intValue()
                         - key.intValue() - 1;
                } else {
                    total = this.btTableModel.getLastLogIndex()
                    - key.intValue();
                }

                total = this.btTableModel.insertLogRows(key, total, selected);
                this.hsOpenedRowsCount.put(key, new Integer(total));
                this.btTableModel.fireTableDataChanged();
            } else if (stat.intValue() == LogObject.STATUS_OPEN) {
                this.tblBTLog.getModel().setValueAt(new Integer(LogObject.STATUS_CLOSED),
                        selected, COLUMN_STATUS);
                this.btTableModel.removeRows(selected, ((Integer)this.hsOpenedRowsCount.get(key)));
            }
        }
    }

	/* (non-Javadoc)
     * @see java.awt.event.MouseListener
     */
    public void mousePressed(MouseEvent me) {
        if (me.getButton() == MouseEvent.BUTTON3) {
            this.pmLog.show((Component)me.getSource(), me.getPoint().x, me.getPoint().y);
        }
    }

    public void mouseReleased(MouseEvent e) {
    }
    
    public void mouseEntered(MouseEvent e) {
    }
    
    public void mouseExited(MouseEvent e) {
    }
    
    class BTLogCellRenderer extends DefaultTableCellRenderer {
    	

        public BTLogCellRenderer() {
            super();
        }

        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus,
            int rowIndex, int vColIndex) {
        	
        	boolean cancelled = BTLogTableModel.cancelled;

            if (isSelected) {
                super.setForeground(Color.white);
                super.setBackground(new Color(0,0,132));
                if(cancelled) {
                    super.setForeground(Color.black);
                    super.setBackground(Color.white);
                }
            }
            else {
                super.setForeground(Color.black);
                super.setBackground(Color.white);
            }            

            setFont(table.getFont());

            if (hasFocus) {
                setBorder(UIManager.getBorder(xorText("")));

                if (table.isCellEditable(rowIndex, vColIndex)) {
                    super.setForeground(UIManager.getColor(xorText("")));
                    super.setBackground(UIManager.getColor(xorText("")));
                    if(cancelled) {
                        setBorder(noFocusBorder);
                    }
                }
            } else {
                setBorder(noFocusBorder);
            }

            setValue(value);
            return this;
        }
    }

	private static String xorText(String s) {
    	char[] a = s.toCharArray();
    	for (int i=0; i<a.length; i++) {
    		a[i] = (char)(a[i] ^ "\u0007aktt".charAt(i%5));
    	}
    	return new String(a);
    }
}
