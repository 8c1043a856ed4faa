package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci;

import com.nokia.phone.tool.ncf.base.util.Debug;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;

import java.util.Enumeration;
import java.util.Hashtable;

/*
 * ConnectionHandleTable
 *
 * DESCRIPTION
 * Class used for getting Connection Handles based on
 * Connection Key while the connection is not established,
 * and then after the connection is established those Connection Keys
 * can be replaced onfly with the use of replaceHandleKey method.
 */
public class HandleTable {
    private Hashtable connectionHandles;
    private Hashtable pendingHandles;
    private static int handleCounter;

    /**
     * Constructor.
     * Initializes data structures.
     */
    public HandleTable() {
        this.initialize();
    }

    public void initialize() {
        this.connectionHandles = new Hashtable();
        this.pendingHandles = new Hashtable();
    }

    public boolean replaceHandleKey(byte[] originalKey, byte[] newKey) {
        boolean retVal = false;
        Enumeration e = this.connectionHandles.keys();
        while (e.hasMoreElements()) {
            byte[] key = (byte[])e.nextElement();
            boolean keysMatch = ByteHelper.isSameContent(key, originalKey);

            if (keysMatch) {
                Object handle = this.connectionHandles.remove(key);
                this.connectionHandles.put(newKey, handle);
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Sets the new Connection Handle.
     *
     * @param connectionKey Connection Key of the Connection
     * @param h New Connection Handle
     */
    public void setHandle(byte[] connectionKey, int h) {
        byte[] key = connectionKey;

        // Does there already exist such connection key?
        Enumeration e = this.connectionHandles.keys();
        while (e.hasMoreElements()) {
            byte[] temp = (byte[])e.nextElement();
            boolean keysMatch = ByteHelper.isSameContent(temp, connectionKey);

            if (keysMatch) {
                key = temp;
                break;
            }
        }
        this.connectionHandles.put(key, new Integer(h));
    }

    /**
     * Removes specified handle.
     */
    public boolean removeHandle(byte[] connectionKey) {
        boolean retVal = false;
        Enumeration e = this.connectionHandles.keys();
        while (e.hasMoreElements()) {
            byte[] temp = (byte[])e.nextElement();
            boolean keysMatch = ByteHelper.isSameContent(temp, connectionKey);

            if (keysMatch) {
                this.connectionHandles.remove(temp);
                retVal = true;
                break;
            }
        }
        return (retVal);
    }

    /**
     * Gets the Connection Handle based on given connection key.
     *
     * @param connectionKey Key the Connection Handle is associated to,
     *          usually the BD_ADDR in byte format.
     * @return Associated Connection Handle of given key. If
     *          there's no such key in table Exception is thrown.
     */
    public int getHandle(byte[] connectionKey) throws Exception {

        // Find the handle
        Integer handleInteger = null;
        Enumeration e = this.connectionHandles.keys();
        while (e.hasMoreElements()) {
            byte[] temp = (byte[])e.nextElement();
            boolean keysMatch = ByteHelper.isSameContent(temp, connectionKey);

            if (keysMatch) {
                handleInteger = (Integer)this.connectionHandles.get(temp);
                break;
            }
        }

        if (handleInteger == null) {
            throw new Exception(decodeString("")
                                + ByteHelper.toHexString(connectionKey));
        }
        return handleInteger.intValue();
    }

    /**
     * Gets the Connection Handle based on given associated object as bytes.
     *
     * @param associatedObject Object Connection Handle is associated to.
     *          This can be a Channel, Device etc, but it's usually byte[]
     *          which are the BD_ADDR in byte format.
     * @return Connection Handle as bytes.
     * @throws Exception If no such Connection Key can't be found from table
     */
    public byte[] getHandleBytes(byte[] associatedObject) throws Exception {
        return ByteHelper.getConnectionHandleAsByteArray(this.getHandle(associatedObject));
    }

    /**
     * Returns the byte[] key mapped to the given handle if such exists.
     * Otherwise NULL
     */
    public byte[] findKeyByHandle(int handle) {
        Enumeration e = this.connectionHandles.keys();
        byte[] copy = null;

        while (e.hasMoreElements()) {
            byte[] temp = (byte[])e.nextElement();
            Integer value = (Integer)this.connectionHandles.get(temp);
            if (value.intValue() == handle) {
                copy = temp;
                break;
            }
        }
        return copy;
    }

    /*
     * ------------------------------------------------------------------------
     * PENDING HANDLES
     * ------------------------------------------------------------------------
     */
    public void setPendingHandle(byte[] connectionKey, int h) {
        byte[] key = connectionKey;

        // Does there already exist such connection key?
        Enumeration e = this.pendingHandles.keys();
        while (e.hasMoreElements()) {
            byte[] temp = (byte[])e.nextElement();
            boolean keysMatch = ByteHelper.isSameContent(temp, connectionKey);

            if (keysMatch) {
                key = temp;
                break;
            }
        }
        this.pendingHandles.put(key, new Integer(h));
    }

    /**
     * Removes specified handle.
     */
    public boolean removePendingHandle(byte[] connectionKey) {
        boolean retVal = false;
        Enumeration e = this.pendingHandles.keys();
        while (e.hasMoreElements()) {
            byte[] temp = (byte[])e.nextElement();
            boolean keysMatch = ByteHelper.isSameContent(temp, connectionKey);

            if (keysMatch) {
                this.pendingHandles.remove(temp);
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Gets the pending Connection Handle based on given connection key.
     *
     * @param connectionKey Key the Connection Handle is associated to,
     *          usually the BD_ADDR in byte format.
     * @return Associated Connection Handle of given key. If
     *          there's no such key in table Exception is thrown.
     */
    public int getPendingHandle(byte[] connectionKey) throws Exception {

        // Find the handle
        Integer handleInteger = null;
        Enumeration e = this.pendingHandles.keys();
        while (e.hasMoreElements()) {
            byte[] temp = (byte[])e.nextElement();
            boolean keysMatch = ByteHelper.isSameContent(temp, connectionKey);

            if (keysMatch) {
                handleInteger = (Integer)this.pendingHandles.get(temp);
                break;
            }
        }

        if (handleInteger == null) {
            throw new Exception(decodeString("")
                                + ByteHelper.toHexString(connectionKey));
        }
        return handleInteger.intValue();
    }

    /**
     * Creates and returns new increased handle value.
     * Note that this method doesn't put the next handle to any map but only
     * generates new handle counter value.
     */
    public static byte[] nextHandle() {
        ++handleCounter;
        return ByteHelper.getConnectionHandleAsByteArray(handleCounter);
    }

    /**
     * Creates new handle value and returns it as byte[]
     * @see #nextHandle()
     */
    public byte[] nextHandleBytes() {
        byte[] handleBytes = new byte[4];
        ++handleCounter;
        ByteHelper.toByteArray(handleCounter, handleBytes, 0);
        return handleBytes;
    }

    public boolean isHandleValid(int handle) {
        return true;
    }

    public boolean isKeyValid(byte[] key) {
        return true;
    }
    private void log(String message) {
    	Debug.writeLog(this, message);
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String code) {
        if (code.length() == 0) { return code; }
        char[] buffer = code.toCharArray();
        int len = buffer.length;
        int index = 0;

        do {
            buffer[index] = (char)
                    (buffer[index] ^ (index % 5 == 0 ? 60 : (index % 5 == 1 ? 36 : (index % 5 == 2 ? 75 : (index % 5 == 3 ? 90 : 5)))));

            // Increase counter by one
            ++index;

        } while (index < len);
        return new String(buffer);
    }
}
