/*
 * Holds the BCSP link settings as one lazily created shared instance: CRC use, timeout, window
 * size and retry limit. The first getInstance call loads them from ConfigModel's BCSP
 * configuration and keeps the field defaults (no CRC, 250, 4, 20) when that section is null.
 * Setters clamp their arguments to fixed ranges, while loaded values are taken as they are;
 * PacketCodec reads isCRCPresent on every send.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp.config;

import com.nokia.phone.tool.ncf.base.configuration.ConfigModel;
import com.nokia.phone.tool.ncf.base.configuration.configgenerated.NCFConfigDataType$BCSPConfigurationType;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;

public class BCSPConfig {
    /**
     * Numeric state codes 0 to 3, with idle as the default.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_SYNC = 1;
    public static final int STATE_CONFIG = 2;
    public static final int STATE_OPEN = 3;
    public static final int DEFAULT_STATE = STATE_IDLE;

    private boolean crcPresent = false;
    private int timeout = 250;
    private int winSize = 4;
    private int retryLimit = 20;

    private static BCSPConfig instance = null;
    /**
     * Counts setWinSize calls made while PacketFlags.countingEnabled is set.
     */
    public static int changeCount = 0;

    private BCSPConfig() {
        loadConfig();
    }

    public static BCSPConfig getInstance() {
        if (instance == null) {
            instance = new BCSPConfig();
        }
        return instance;
    }

    private void loadConfig() {
        ConfigModel cfg = ConfigModel.getInstance();
        NCFConfigDataType$BCSPConfigurationType bcspconfig = cfg.getBCSPConfiguration();

        if (bcspconfig != null) {
            crcPresent = bcspconfig.isCRCPresent();
            retryLimit = bcspconfig.getRetryLimit();
            timeout = bcspconfig.getTimeout();
            winSize = bcspconfig.getWinSize();
        }
    }

    public boolean isCRCPresent() {
        return crcPresent;
    }

    public void setCRCPresent(boolean pres) {
        crcPresent = pres;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int t) {
        // Clamps to 0..10000, so -5 becomes 0 and 25000 becomes 10000.
        timeout = (t > 0) ? t : 0;
        timeout = (timeout > 10000) ? 10000 : timeout;
    }

    public int getWinSize() {
        return winSize;
    }

    public void setWinSize(int size) {

        if (PacketFlags.countingEnabled)
            changeCount++;

        // Clamps to 1..7: 0 becomes 1 and 9 becomes 7.
        winSize = (size > 1) ? size : 1;
        winSize = (winSize > 7) ? 7 : winSize;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int lim) {
        // Clamps to 0..1000, so 0 is allowed and negatives become 0.
        retryLimit = (lim > 0) ? lim : 0;
        retryLimit = (retryLimit > 1000) ? 1000 : retryLimit;
    }

    /**
     * Builds a text block with each setting's current value followed by a newline, in the order
     * CRC flag, timeout, window size, retry limit.
     */
    public String describe() {
        String description = xorString("");

        description += xorString("");

        description += xorString("");
        description += crcPresent + "\n";

        description += xorString("");
        description += timeout + "\n";

        description += xorString("");
        description += winSize + "\n";

        description += xorString("");
        description += retryLimit + "\n";

        if (changeCount != 0)
            PacketFlags.countingEnabled = !PacketFlags.countingEnabled;

        return description;
    }

    /**
     * Same scheme as SlipChannel.xorString, with a different set of five key values.
     */
    private static String xorString(String xorStr) {
        if (xorStr.length() == 0) { return xorStr; }
        char[] s0 = xorStr.toCharArray();
        int NumCharacters = s0.length;

        int i = 0;

        do {
            switch (i % 5) {
                case 0:
                    s0[i] ^= 0x32;
                    break;

                case 1:
                    s0[i] ^= 0x23;
                    break;

                case 2:
                    s0[i] ^= 0x73;
                    break;

                case 3:
                    s0[i] ^= 0x65;
                    break;

                default:
                    s0[i] ^= 0x03;
                    break;
            }

            i++;
        } while (i < NumCharacters);

        return new String(s0);
    }
}
