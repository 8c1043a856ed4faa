package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.admin.monitor;

import com.nokia.phone.tool.ncf.admin.util.resources.CCResourceConstants;
import com.nokia.phone.tool.ncf.admin.util.resources.CCResources;
import com.nokia.phone.tool.ncf.base.util.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableCellRenderer;

/**
 *
 * Header of filter column which has filter icon and text both.
 */
public class FilterCellRenderer extends JLabel implements TableCellRenderer
{
    private ImageIcon openIcon;
    private ImageIcon closedIcon;

    private JLabel statusIconLabel = new JLabel();
    private JLabel textLabel = new JLabel();
    private boolean selectedFlag;

    /** Constructor FilterCellRenderer.
    */
    public FilterCellRenderer() {
        super();

        try {
            openIcon = new ImageIcon(CCResources.getIconResource(CCResourceConstants.LOG_FILTER_OPEN).getImage());
        } catch (Exception e) {
            logMessage(unmaskText(""));
            e.printStackTrace();
        } catch (Error e) {
            logMessage(unmaskText(""));
            e.printStackTrace();
        }

        try {
            closedIcon = new ImageIcon(CCResources.getIconResource(CCResourceConstants.LOG_FILTER_CLOSED).getImage());
        } catch (Exception e) {
            logMessage(unmaskText(""));
            e.printStackTrace();
        } catch (Error e) {
            logMessage(unmaskText(""));
            e.printStackTrace();
        }

        try {
            setBorder(new BevelBorder(BevelBorder.RAISED, Color.white, Color.lightGray, Color.gray, Color.lightGray));
        } catch (Exception e) {
            logMessage(unmaskText(""));
            e.printStackTrace();
        } catch (Error e) {
            logMessage(unmaskText(""));
            e.printStackTrace();
        }

        try {
            initLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Get the cell renderer component for the specified table cell.
     * @param table the <code>JTable</code> which requires the renderer
     * @param value the value of the cell to be rendered
     * @param isSelected true if the cell is selected
     * @param hasFocus true if cell has focus
     * @param row the row of the cell to render
     * @param column the column of the cell to render
     * @return the component used for drawing the cell
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                                                                  boolean isSelected, boolean hasFocus, int row, int column) {

        boolean _cancelled = BTLogTableModel.cancelled;
        Object filterOption;

        String labelString = null;
        if(value == null) {
            labelString = new String(" ");
        } else {
            labelString = value.toString();
        }

        // Display the cell value as text
        setText(labelString);

        // Column 0 also displays an icon for the filter status
        if (column == 0) {
            setBorder(new BevelBorder(BevelBorder.RAISED, Color.white, Color.lightGray, Color.gray, Color.lightGray));

            // Get the filter status value from the table model
            filterOption = (Integer)table.getModel().getValueAt(row, 5);
            switch (((Integer)filterOption).intValue()) {
                case 0:
                    setIcon(closedIcon);
                    if (!_cancelled) {
                        break;
                    }
                    // falls through when cancelled
                case 1:
                    setIcon(openIcon);
                    if (!_cancelled) {
                        break;
                    }
                    // falls through when cancelled
                case 2:
                    setIcon(null);
                    break;
                default:
                    break;
            }
        }

        // Format the rendered cell
        setFont(table.getFont());
        if (hasFocus) {
            setBorder(UIManager.getBorder(unmaskText("")));
            if (table.isCellEditable(row, column)) {
                setForeground(UIManager.getColor(unmaskText("")));
                setBackground(UIManager.getColor(unmaskText("")));
                if (_cancelled) {
                    setBorder(UIManager.getBorder(unmaskText("")));
                }
            }
        } else {
            setBorder(UIManager.getBorder(unmaskText("")));
        }
        return this;
    }


    private void initLayout() throws Exception {
        setLayout(new GridBagLayout());

        add(textLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 0, 0, 0), 0, 0));
        add(statusIconLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.CENTER,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Writes a debug string to the Application Log.
     * @param message the message to be written to the log
     * @see com.nokia.phone.tool.ncf.base.util.Debug
     */
    public void logMessage(String message) {
        Debug.writeLog(this, message);
    }


    /**
     * XOR-decodes an obfuscated string literal.
     */
    private static String unmaskText(String text) {
        if (text.length() == 0) { return text; }
        char[] chars = text.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }

}
