/* Stand-in for the host framework: keys of the admin window's resources. */
package com.nokia.phone.tool.ncf.admin.util.resources;

public interface CCResourceConstants {
    String LOG_FILTER_OPEN = "log.filter.open";
    String LOG_FILTER_CLOSED = "log.filter.closed";
}
