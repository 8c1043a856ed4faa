/* Stand-in for the host framework: a log tab that a plug-in adds to the admin window. */
package com.nokia.phone.tool.ncf.admin.monitor;

import javax.swing.JPopupMenu;

public interface ILogTabControl {
    void setPopupMenu(JPopupMenu popupMenu);

    void clearLog();

    void showLogDetails();
}
