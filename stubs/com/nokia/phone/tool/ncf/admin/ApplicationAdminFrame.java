/* Stand-in for the host framework: the host's admin window, reduced to a frame with the log
 * tabs that plug-ins add. */
package com.nokia.phone.tool.ncf.admin;

import com.nokia.phone.tool.ncf.admin.monitor.ILogTabControl;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

public class ApplicationAdminFrame extends JFrame {
    private static ApplicationAdminFrame instance;
    private final JTabbedPane tabs = new JTabbedPane();

    private ApplicationAdminFrame() {
        super("Admin");
        getContentPane().add(tabs);
        setSize(800, 500);
    }

    public static synchronized ApplicationAdminFrame getInstance() {
        if (instance == null) {
            instance = new ApplicationAdminFrame();
        }
        return instance;
    }

    /** Adds a log tab, with a popup menu whose items clear it and show details. */
    public void addLogTab(String title, ILogTabControl control) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem clear = new JMenuItem("Clear log");
        clear.addActionListener(e -> control.clearLog());
        JMenuItem details = new JMenuItem("Show details");
        details.addActionListener(e -> control.showLogDetails());
        menu.add(clear);
        menu.add(details);
        control.setPopupMenu(menu);
        tabs.addTab(title, (Component) control);
    }
}
