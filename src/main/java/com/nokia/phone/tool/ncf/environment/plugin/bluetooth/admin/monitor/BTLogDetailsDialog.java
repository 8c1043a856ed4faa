/*
 * Shows selected log rows as read-only text in a fixed-size dialog owned by the admin frame. The
 * constructor builds the layout and places the window near the screen centre. setDetails then
 * turns each LogObject into text: its source and target, its content as hex, and its description.
 * It stops early once BTLogTableModel.cancelled is set.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.admin.monitor;

import com.nokia.phone.tool.ncf.admin.ApplicationAdminFrame;
import com.nokia.phone.tool.ncf.base.monitor.LogObject;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class BTLogDetailsDialog extends JDialog {
    /** TextArea for the log data shown in the dialog. */
    private JTextArea textArea;

    /** ScrollPane for the text area. */
    private JScrollPane scrollPane;

    /**
     * Constructs a new BTLogDetailsDialog.
     */
    public BTLogDetailsDialog() {
        super(ApplicationAdminFrame.getInstance());
        
        textArea = new JTextArea();
        scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        try {
            this.scrollPane.getViewport().setBackground(Color.white);
            buildLayout();
            // The offsets are about half of the 583x447 size set in buildLayout. For example, on a
            // 1920x1080 screen the top-left corner lands at (668, 334).
            setLocation(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - 292, 
                    Toolkit.getDefaultToolkit().getScreenSize().height / 2 - 206);
        } catch (Exception ex) {
            ;
        }
    }

    /**
     * Builds the layout of the dialog.
     * @throws Exception
     */
    private void buildLayout() throws Exception {
        setTitle(xorText(""));
        setSize(583, 447);
        setResizable(false);
        this.getContentPane().setLayout(new GridBagLayout());
        this.textArea.setEditable(false);
        this.textArea.setBackground(Color.white);
        // A white caret on the white background keeps the caret from showing in this read-only
        // view.
        this.textArea.setCaretColor(Color.white);
        this.textArea.setLineWrap(true);
        this.textArea.setAutoscrolls(true);
        // Adding the text area to the viewport makes it the scrolled view, so long dumps scroll
        // vertically.
        this.scrollPane.getViewport().add(this.textArea, null);
        this.getContentPane().add(this.scrollPane,
                        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 0), 0, 0));
    }
    
    /**
     * Sets the content of the dialog
     * @param rows Vector of log rows
     */
    public void setDetails(Vector rows) {
        int loop;
        String details = new String("");
        LogObject row;
        for (loop = 0; loop < rows.size(); loop++) {
            row = (LogObject) rows.elementAt(loop);
            details += xorText("");
            details += row.getSource();
            details += xorText("");
            details += row.getTarget() + "\n";
            // Null content is passed with length 0, so the length is never read from a null array.
            details += ByteHelper.getByteArrayAsHexString(row.getContent(),
                    0, row.getContent() == null ? 0 : row.getContent().length, 12) + "\n";
            details += xorText("");
            details += row.getDescription();
            details += "\n";
            // The flag is checked after a row is appended, so cancelling still shows the rows
            // built so far.
            if (BTLogTableModel.cancelled) {
                break;
            }
        }
        // Replaces any earlier text, so an empty vector leaves the area blank.
        this.textArea.setText(details);
    }

    private static String xorText(String s) {
    	char[] a = s.toCharArray();
    	for (int i=0; i<a.length; i++) {
    		// Each char is XORed with the key char at position i mod 5. The length is kept, and
    		// applying the method twice returns the input.
    		a[i] = (char)(a[i] ^ "B\u001f}Xy".charAt(i%5));
    	}
    	return new String(a);
    }
}
