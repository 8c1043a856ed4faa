/* Stand-in for the host framework: the BCSP part of the host's configuration. The host's
 * generated class is nested; the plug-in imports it by its binary name. */
package com.nokia.phone.tool.ncf.base.configuration.configgenerated;

public class NCFConfigDataType$BCSPConfigurationType {
    private boolean crcPresent;
    private int retryLimit;
    private int timeout;
    private int winSize;

    public boolean isCRCPresent() {
        return crcPresent;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getWinSize() {
        return winSize;
    }
}
