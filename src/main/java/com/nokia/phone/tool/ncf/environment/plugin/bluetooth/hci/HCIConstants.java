package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci;

/**
 * Default values and fixed answers of the emulated host controller. Multi-byte values are
 * kept most significant byte first; they are written to HCI packets reversed.
 */
public class HCIConstants {

    // Controller and baseband defaults
    public static final byte[] DEFAULT_CLASS_OF_DEVICE_FOR_EMULATORS = { 0x5A, 0x02, 0x04 };
    public static final byte[] DEFAULT_CONNECTION_ACCEPT_TIMEOUT = { 0x1F, 0x40 };
    public static final byte[] DEFAULT_PAGE_TIMEOUT = { 0x20, 0x00 };
    /** The general inquiry access code. */
    public static final byte[] DEFAULT_CURRENT_IAC_LAP = { (byte) 0x9E, (byte) 0x8B, 0x33 };
    public static final byte[] DEFAULT_PAGE_SCAN_INTERVAL = { 0x08, 0x00 };
    public static final byte[] DEFAULT_PAGE_SCAN_WINDOW = { 0x00, 0x12 };
    public static final byte[] DEFAULT_INQUIRY_SCAN_INTERVAL = { 0x10, 0x00 };
    public static final byte[] DEFAULT_INQUIRY_SCAN_WINDOW = { 0x00, 0x12 };
    public static final byte[] DEFAULT_VOICE_SETTING = { 0x00, 0x60 };
    public static final byte[] DEFAULT_AUTOMATIC_FLUSH_TIMEOUT = { 0x00, 0x00 };
    public static final byte[] DEFAULT_LINK_SUPERVISION_TIMEOUT = { 0x7D, 0x00 };
    public static final byte[] DEFAULT_EVENT_MASK = { 0x00, 0x00, 0x1F, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

    // Versions and features, of the local and of the remote devices
    public static final byte[] HCI_REVISION = { 0x00, 0x00 };
    public static final byte[] MANUFACTURER_NAME = { (byte) 0xFF, (byte) 0xFF };
    public static final byte[] LMP_SUBVERSION = { 0x00, 0x00 };
    public static final byte[] LMP_FEATURES_LOCAL_DEVICE = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x08,
            0x18, (byte) 0xFF };
    public static final byte[] LMP_FEATURES_REMOTE_DEVICE = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x08,
            0x18, (byte) 0xFF };

    // Buffer sizes
    public static final byte[] HCI_ACL_DATA_PACKET_LENGTH = { 0x02, (byte) 0xA0 };
    public static final byte[] HCI_TOTAL_NUM_ACL_DATA_PACKETS = { 0x00, 0x08 };
    public static final byte[] HCI_TOTAL_NUM_SCO_DATA_PACKETS = { 0x00, 0x00 };

    // Clock offsets
    public static final byte[] HCI_LOCK_OFFSET = { 0x00, 0x00 };
    public static final byte[] REMOTE_HOST_CLOCK_OFFSET = { 0x00, 0x00 };

    /** The link key handed out on pairing; its last four bytes count the keys made. */
    public static final byte[] LINK_KEY_ASSOCIATED = { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77,
            (byte) 0x88, (byte) 0x99, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, 0x00, 0x00, 0x00, 0x00 };
}
