package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.admin.monitor;

import com.nokia.phone.tool.ncf.base.monitor.LogModel;
import com.nokia.phone.tool.ncf.base.monitor.LogModelListener;
import com.nokia.phone.tool.ncf.base.monitor.LogObject;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 *
 * Provides a custom table model that represents
 * Bluetooth log data model object as a table.
 * Implements an interface that allows listening
 * to changes within data model object.
 */
public class BTLogTableModel extends DefaultTableModel implements LogModelListener {

    BTLogFilterModel filterModel;
    boolean sortEnabled;
    Vector rowData;
    int[] rowIndexMap;
    int pendingRows;
    int minLogCount;
    int targetEventId;

    public static boolean cancelled = false;




    /**
     * Constructor creates the Bluetooth log table model.
     * Registers this as a listener to Bluetooth log model changes.
     *@param filterModel Bluetooth filter data model used by this table model
     */
    public BTLogTableModel(BTLogFilterModel filterModel) {
        this.filterModel = filterModel;
        rowIndexMap = new int[0];
        sortEnabled = true;
        rowData = new Vector();
        targetEventId = -1;
        minLogCount = 0;

        this.filterModel.addModelListener(this);
    }


    /**
     * Get the number of columns in the current table model.
     * @return number of columns
     */
    public int getColumnCount() {
        return 7;
    }


    /**
     * Return the row number associated with the target event Id.
     * @return row number in table model of associated event, -1 if not found
     */
    public int findRowByEventId() {
        int rowNumber = -1;
        Vector modelLogs = null;

        synchronized(this) {
            modelLogs = (Vector)LogModel.getLogs().clone();
        }

        try {
            for (int i = 0; i < modelLogs.size(); i++) {
                if (Integer.parseInt(((LogObject)modelLogs.elementAt(rowIndexMap[i])).getEventId()) == targetEventId) {
                    rowNumber = i;
                    break;
                }
                if (cancelled) {
                    break;
                }
            }
        }
        catch (Exception ex) {
            // Ignore exception
        }
        return rowNumber;
    }



    /**
     * LogModelListener interface implementation.
     * Callback invoked when a data change event occurs within connected model.
     */
    public void logModelChanged() {
        if (filterModel.isOverflowed()) {
            clearModel();
        }
        addLatestLogRow();
    }


    /**
     * Get the latest log event from the internal data model, and add it to the table.
     * The row is added to the end of the current table data.
     */
    private void addLatestLogRow() {
        LogObject logObject;
        Vector newRow;

        if (filterModel.getRows().size() >= minLogCount) {
            logObject = (LogObject)filterModel.getRows().elementAt(0);
            newRow = new Vector();
            newRow.addElement(new Integer(logObject.getEventId()));
            newRow.addElement(logObject.getSource());
            newRow.addElement(logObject.getTarget());
            newRow.addElement(logObject.getHCIPacketType());
            newRow.addElement(logObject.getCommand());
            newRow.addElement(new Integer(logObject.getStatus()));
            newRow.addElement(logObject);
            addRow(newRow);
        }
    }


    /**
     * Add new rows to table data model.
     * @param newEventId the event Id of the incoming row
     * @param rowCount the number of rows to be inserted
     * @param insertAt the index where the new rows are to be inserted
     * @return the number of rows inserted
     */
    public int insertLogRows(int newEventId, int rowCount, int insertAt) {
        LogObject logObject;
        Vector newRow;
        Integer eventId;
        int rowIndex;

        rowIndex = newEventId + 1;
        int firstIndex = insertAt;
        for (int i = 0; i < rowCount; i++, rowIndex++) {
            eventId = new Integer(rowIndex);
            logObject = filterModel.getLogObject(eventId);
            if (logObject != null) {
                // Create the row vector
                newRow = new Vector();
                newRow.addElement(new Integer(logObject.getEventId()));
                newRow.addElement(logObject.getSource());
                newRow.addElement(logObject.getTarget());
                newRow.addElement(logObject.getHCIPacketType());
                newRow.addElement(logObject.getCommand());
                newRow.addElement(new Integer(logObject.getStatus()));
                newRow.addElement(logObject);
                insertRow(++insertAt, newRow);
            }
            if (cancelled) {
                break;
            }
        }
        return insertAt - firstIndex;
    }


    /**
     * Remove rows from table data model.
     * @param firstOverlapIndex the index of the row preceding the first row deleted
     * @param rowCount number of rows to delete
     */
    public void removeRows(int firstOverlapIndex, int rowCount) {
        int startIndex;
        int endIndex;

        startIndex = firstOverlapIndex + rowCount;
        endIndex = rowCount - 1;

        // work backward to avoid problem of row indices changing while deleting
        for (int i = endIndex; i >= 0; i--) {
            removeRow(startIndex--);
            if (cancelled) {
                break;
            }
        }
    }

    /**
     * Remove all table rows - purge the current internal model.
     */
    public void clearModel() {
        for (int i = getRowCount() - 1; i >= 0; i--) {
            removeRow(i);
            if (cancelled) {
                break;
            }
        }
    }


    /**
     * Return the table header names.
     * @return the column name as displayed by the table viewer
     */
    public String getColumnName(int column)
    {
        switch(column)
        {
        case 0: return unmaskBtText("");
        case 1: return unmaskBtText("");
        case 2: return unmaskBtText("");
        case 3: return unmaskBtText("");
        case 4: return unmaskBtText("");
        case 5: return "";
        case 6: return "";
        default: return "";
        }
    }

    /**
     * Indicate whether or not a table cell can be edited by the viewer.
     * @param row the row index to be selected
     * @param col the column index to be selected
     * @return true if the cell in question is editable, false otherwise
     */
    public boolean isCellEditable(int row, int col)
    {
        return false;
    }


    /**
     * Adds a mouse listener to the table header that toggles the sort flag
     * of this model when a column header is clicked.
     * @param table The JTable for which the MouseListener is to be added.
     */
    public void addMouseListenerToHeaderInTable(JTable table)
    {
        final JTable tableView = table;
        tableView.setColumnSelectionAllowed(false);
        HeaderClickListener listMouseListener = new HeaderClickListener(this, tableView);
        tableView.getTableHeader().addMouseListener(listMouseListener);
    }




    /**
     * Get the last log index from the Model
     * @return last log index
     */
    public int getLastLogIndex() {
        int retValue = 0;
        Vector rows = filterModel.getRows();
        retValue = new Integer(((LogObject) rows.elementAt(0)).getEventId()).intValue();
        return(retValue);
    }


    /**
     * XOR-decodes an obfuscated string literal.
     */
    private static String unmaskBtText(String text) {
        if (text.length() == 0) { return text; }
        char[] chars = text.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }

}
