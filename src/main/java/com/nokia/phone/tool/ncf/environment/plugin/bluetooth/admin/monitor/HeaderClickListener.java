package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.admin.monitor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 *
 * Mouse listener on the table header that toggles the sort flag of the log table model.
 */
class HeaderClickListener extends MouseAdapter {
    private final JTable table;
    private final BTLogTableModel model;



    /**
     * Constructor.
     * @param model the Log table model on which the listener should operate
     * @param table the JTable whose header is listened to
     */
    HeaderClickListener(BTLogTableModel model, JTable table) {
        this.model = model;
        this.table = table;
    }


    /**
     * Implements what to do when a specific column is clicked.
     * @param e the MouseEvent which caused the column header's mouse click event
     */
    public void mouseClicked(MouseEvent e) {
        TableColumnModel colModel = table.getColumnModel();
        int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
        int modelIndex = table.convertColumnIndexToModel(columnModelIndex);

        // Toggle the sort flag when a valid column header is clicked
        if (modelIndex != -1) {
            model.sortEnabled = !model.sortEnabled;
        }
    }
}
