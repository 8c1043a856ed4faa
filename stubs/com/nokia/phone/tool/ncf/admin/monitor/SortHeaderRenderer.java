/* Stand-in for the host framework: the renderer of the log tables' column headers. */
package com.nokia.phone.tool.ncf.admin.monitor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class SortHeaderRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, false, false, row, column);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }
}
