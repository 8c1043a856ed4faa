/*
 * Tests the Bluetooth log tab by writing entries through the Monitor singleton and reading the
 * Swing table model, as the host does. The tests cover how product traffic fills rows, how hidden
 * events open and close under a visible row, clearing, restarting past the row limit, and the
 * details dialog. The row limit lives in the global configuration, so it is reset after each test.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.admin.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.nokia.phone.tool.ncf.base.configuration.ConfigModel;
import com.nokia.phone.tool.ncf.base.monitor.LogObject;
import com.nokia.phone.tool.ncf.base.monitor.Monitor;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.ConstantNames;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.HciPacketInfo;
import com.nokia.phone.tool.ncf.host.HostFixture;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

/** The Bluetooth log tab, fed as the host feeds it: through its Monitor. */
public class BTLogTableControlTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own control. The table is
     * taken from the control's first child, a scroll pane.
     */
    private BTLogTableControl control = new BTLogTableControl();
    private final JTable table = (JTable) ((JScrollPane) control.getComponent(0)).getViewport()
            .getView();

    @After
    public void restoreRowLimit() {
        // The limit is set on the ConfigModel singleton, so the lowered value from
        // tableRestartsPastTheRowLimit would otherwise carry into later tests.
        ConfigModel.getInstance().getMonitorConfiguration().setMaxRowCount(1000);
    }

    private static void log(String source, String target, String hex) {
        // The hex text is turned into bytes by HostFixture.bytes; the other text fields are left
        // empty.
        Monitor.getInstance().writeLog(0, source, target, "", "", "", HostFixture.bytes(hex));
    }

    private void doubleClick(int row) {
        table.setRowSelectionInterval(row, row);
        // The seventh MouseEvent argument is the click count, so this is a double click with
        // button 1, handed straight to the control's handler.
        control.mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false,
                MouseEvent.BUTTON1));
    }

    private Object cell(int row, int column) {
        return table.getModel().getValueAt(row, column);
    }

    @Test
    public void productTrafficAppearsAsRows() throws Exception {
        HostFixture fixture = new HostFixture();
        fixture.host.addProduct("A", "h4", 0);
        fixture.send("A", "01 01 04 05 33 8b 9e 01 00");
        fixture.expect("A", "04 0f 04 00 04 01 04");
        fixture.expect("A", "04 01 01 00");
        // Gives the log time to receive the traffic before the rows are counted.
        Thread.sleep(100);
        int last = table.getRowCount() - 1;
        assertEquals("000031127B35", cell(last, 1));
        assertEquals("000031127B35", cell(last, 2));
        // Column 4 holds the event description that ConstantNames gives for event code 1.
        assertEquals(ConstantNames.describeEvent(1), cell(last, 4));
    }

    @Test
    public void hiddenEventsOpenAndCloseUnderTheVisibleRowPastARefusedRow() {
        log("A", "B", "04 01 01 00");
        log("A", "B", "03 01 00 02 aa bb");
        log("A", "B", "04 0e 04 04 03 0c 00");
        log("A", "B", "01 03 0c 00");
        // Four writes leave one visible row; opening it shows three rows, so one of the four
        // entries never becomes a row.
        assertEquals(1, table.getRowCount());
        doubleClick(0);
        assertEquals(3, table.getRowCount());
        // Column 5 holds the row's open or closed status.
        assertEquals(LogObject.STATUS_OPEN, ((Integer) cell(0, 5)).intValue());
        doubleClick(0);
        assertEquals(1, table.getRowCount());
    }

    @Test
    public void clearLogEmptiesTheTable() {
        log("A", "B", "04 01 01 00");
        log("A", "B", "04 06 03 00 01 00");
        assertEquals(2, table.getRowCount());
        control.clearLog();
        assertEquals(0, table.getRowCount());
    }

    @Test
    public void tableRestartsPastTheRowLimit() {
        ConfigModel.getInstance().getMonitorConfiguration().setMaxRowCount(2);
        // The control is rebuilt after the limit is set, so the new control starts with a limit of
        // 2.
        control = new BTLogTableControl();
        JTable limited = (JTable) ((JScrollPane) control.getComponent(0)).getViewport().getView();
        log("A", "B", "04 01 01 00");
        log("A", "B", "04 01 01 00");
        assertEquals(2, limited.getRowCount());
        log("A", "B", "04 06 03 00 01 00");
        // The third entry goes past the limit, and the table starts again holding only that entry.
        assertEquals(1, limited.getRowCount());
    }

    @Test
    public void detailsShowHexAndDescriptionAndBearRowsWithoutContent() {
        // Skipped without a display, since the details open in a window.
        assumeFalse(GraphicsEnvironment.isHeadless());
        log("A", "B", "04 01 01 00");
        Monitor.getInstance().writeErrorLog("A", "-", "", "title", "row without content");
        doubleClick(0);
        // Both rows are selected, so the details cover the expanded event and the error row
        // without bytes.
        table.setRowSelectionInterval(0, 1);
        control.showLogDetails();
        String text = null;
        // The visible details dialog is found among all windows, its text area is read, and the
        // window is disposed so it does not stay open.
        for (Window window : Window.getWindows()) {
            if (window instanceof BTLogDetailsDialog && window.isVisible()) {
                JScrollPane pane = (JScrollPane) ((BTLogDetailsDialog) window).getContentPane()
                        .getComponent(0);
                text = ((JTextArea) pane.getViewport().getView()).getText();
                window.dispose();
            }
        }
        assertTrue(text, text.contains("row without content"));
        byte[] event = HostFixture.bytes("04 01 01 00");
        // The details must contain the same text HciPacketInfo gives for those bytes.
        assertTrue(text, text.contains(new HciPacketInfo(event, 0, event.length).toString()));
    }

}
