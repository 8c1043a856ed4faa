/* Stand-in for the host framework: the host's configuration, set by the host program. */
package com.nokia.phone.tool.ncf.base.configuration;

import com.nokia.phone.tool.ncf.base.configuration.configgenerated.NCFConfigDataType$BCSPConfigurationType;

public class ConfigModel {
    private static final ConfigModel instance = new ConfigModel();
    private NCFConfigDataType$BCSPConfigurationType bcspConfiguration;
    private final MonitorConfiguration monitorConfiguration = new MonitorConfiguration();

    public static ConfigModel getInstance() {
        return instance;
    }

    /** @return the BCSP settings, or null when the host has none. */
    public NCFConfigDataType$BCSPConfigurationType getBCSPConfiguration() {
        return bcspConfiguration;
    }

    public MonitorConfiguration getMonitorConfiguration() {
        return monitorConfiguration;
    }

    public static class MonitorConfiguration {
        private int maxRowCount = 1000;

        public int getMaxRowCount() {
            return maxRowCount;
        }

        public void setMaxRowCount(int maxRowCount) {
            this.maxRowCount = maxRowCount;
        }
    }
}
