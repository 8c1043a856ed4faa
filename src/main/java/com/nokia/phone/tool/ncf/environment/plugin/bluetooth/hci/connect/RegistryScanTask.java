/*
 * Emulates an HCI inquiry for one controller by answering from the address registry instead of a
 * radio. run sends a Command Status event, then walks a snapshot of the registered devices. For
 * each other device whose handler reports inquiry scan (scan-enable 1 or 3) and whose address list
 * is empty or holds this controller's address, it sends one Inquiry Result through the dispatcher.
 * It then waits out the rest of the inquiry length and sends Inquiry Complete, but only while
 * running is still set. All packets share one PacketBuilder, and every wait happens while holding
 * lock.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.connect;

import com.nokia.phone.tool.ncf.base.util.Debug;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.BluetoothEnvironment;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.HostControllerTransportLayer;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.HCICommandHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.HCIConstants;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.PacketBuilder;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.HCIEventConstants;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.registry.BTMACAddressRegistry;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.registry.BTRegistryObject;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.registry.IBTLifeCycleListener;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;

import java.util.Arrays;
import java.util.Vector;

public class RegistryScanTask implements Runnable, IBTLifeCycleListener {

    /**
     * Inquiry length in milliseconds, derived from the slot count in the constructor and capped at
     * maxTimeoutMillis.
     */
    private int timeoutMillis;
    /**
     * Bytes written verbatim after the status byte and the 0x04 length byte of the opening Command
     * Status event.
     */
    private byte[] address;
    /**
     * Unsigned upper bound on Inquiry Results; 0 means no limit, because the loop only compares
     * when deviceLimit is above zero.
     */
    private int deviceLimit;
    private BluetoothEnvironment environment;
    private HCICommandHandler commandHandler;
    private PacketBuilder packet;
    private BTMACAddressRegistry addressRegistry;
    /**
     * Receives every packet this task builds, and is told to clear its command thread when run
     * ends.
     */
    private HciCommandDispatcher callback;
    /**
     * Cleared by productClosed on the listener thread; read after each device and before sending
     * Inquiry Complete.
     */
    private boolean running;

    /**
     * Used only for timed waits; it is private and never notified here, so each wait lasts its
     * full time unless the thread is interrupted.
     */
    private Object lock = new Object();
    private final int initialDelay = 0;

    private final int maxTimeoutMillis = 60000;

    public RegistryScanTask(BluetoothEnvironment environment,
            HCICommandHandler commandHandler,
            HciCommandDispatcher callback, byte[] address, byte lengthInInterval,
            byte maxDevices) {
        this.packet = new PacketBuilder();
        this.addressRegistry = HostControllerTransportLayer.getInstance().getBTMACAddressRegistry();
        this.environment = environment;
        this.address = address;

        // 1280 ms / slot.
        this.timeoutMillis = (lengthInInterval * 1280);
        // lengthInInterval is a signed byte, so the product ranges from -163840 to 162560 before
        // the cap; for example 10 gives 12800 ms, and 48 gives 61440, which is cut to 60000.
        if (timeoutMillis > maxTimeoutMillis) {
            timeoutMillis = maxTimeoutMillis;
        }

        // Masking reads maxDevices as unsigned, so (byte) -56 becomes 200.
        this.deviceLimit = maxDevices & 0xff;
        this.commandHandler = commandHandler;
        this.callback = callback;
        this.running = true;
        if(!PacketFlags.countingEnabled) {
         return;
        }
        HciCommandDispatcher.fallThroughFlag = !HciCommandDispatcher.fallThroughFlag;
    }

    /**
     *
     * Rough pseudoalgorithm:
     * <p>
     *    1. Send command status event
     *    2. Send an inquiry result for each discoverable device
     *    3. Send inquiry complete event
     * </p>
     */
    public void run() {
        // Registered before the first wait so a closure during the scan can clear running; it is
        // removed again at the very end.
        environment.addBTLifeCycleListener(this);
        // Start of the inquiry; the 300 ms pauses and the 200 ms pause per result all count
        // against timeoutMillis.
        long timeoutTimer = System.currentTimeMillis();

        try {
            synchronized (lock) {
                // An interrupt during any wait goes to the InterruptedException handler, which
                // only logs, so no Inquiry Complete is sent on that path.
                lock.wait(300);
                // Give inquiry started event
                sendEvent(address);
                lock.wait(300);


                // The scanning controller's own address, used below so it never reports itself.
                byte[] controllerAddress = commandHandler.getBTAddress();
                byte[] cachedBluetoothDeviceAddress;
                byte[] classInBytes;
                // Array taken once; devices registered after this point are not reported by this
                // inquiry.
                BTRegistryObject[] devices = addressRegistry.getBTProductsInformation();
                // Once set, stays set for the remaining devices
                boolean visibleToOwnDevice = false;
                int len = devices.length;
                // Inquiry results sent; max devices / inquiry limits them, if defined
                int responses = 0;

                log(decodeString("") + deviceLimit);

                for (int i = 0; i < len; i++) {
                    cachedBluetoothDeviceAddress = devices[i].getBTMACAddress();

                    //Get handler of device
                    HCICommandHandler handler = commandHandler.getHandler(cachedBluetoothDeviceAddress);
                    // a device closed since the list was taken has none: it is passed over
                    if (handler == null) {
                        continue;
                    }

                    //Get BT Scannability of device
                    byte scannability = handler.getSettings().getScanEnable();


                    //Get own BT address
                    byte[] ownBTAddress = commandHandler.getSettings().getBTAddress();


                    // Addresses this device lists; a null or empty list makes it visible to any
                    // scanner.
                    Vector viitorBTAddresses = handler.getSettings().getAddressList();
                    handler.getSettings().getAddressArray();
                    // 2 = page scan only, 3 = inquiry and page scan
                    if (devices[i].getProductId().equalsIgnoreCase(decodeString("")) && scannability == 2) {
                        // A product whose id matches the decoded name is treated as
                        // inquiry-scannable even when only page scan is set.
                        scannability = 3;
                    }

                    // Because visibleToOwnDevice is never reset, once one device passes this check
                    // every later device also passes, whatever its own list holds.
                    if (viitorBTAddresses == null || viitorBTAddresses.size() <= 0) {
                        visibleToOwnDevice = true;
                    } else {
                        // Byte-wise comparison of each listed address against this controller's
                        // address.
                        for (int indexCounter = 0; (indexCounter < viitorBTAddresses.size()); indexCounter++) {
                            byte[] b = (byte[]) viitorBTAddresses.elementAt(indexCounter);
                            if (Arrays.equals(ownBTAddress, b)) {
                                visibleToOwnDevice = true;
                                if(!HciCommandDispatcher.fallThroughFlag) {
                                 break;
                                }
                            }
                        }
                    }

                    // Build an inquiry result for other devices with inquiry scan enabled

                    if (!ByteHelper.isSameContent(controllerAddress, cachedBluetoothDeviceAddress)) {
                        // Scan-enable values 1 and 3 both include inquiry scan; 2 is page scan
                        // only and 0 is none.
                        if ((scannability == 1 || scannability == 3) && visibleToOwnDevice == true) {
                            // Clears the shared builder before each result so no bytes from the
                            // previous event remain.
                            packet.initialize();
                            packet.setType((byte) HCIEventConstants.EVT_Inquiry_Result);
                            packet.writeByte((byte) 0x01); // One response.
                            // Addresses are stored in display order and written reversed, because
                            // HCI carries device addresses little-endian.
                            packet.writeReversed(cachedBluetoothDeviceAddress);
                            packet.writeByte((byte) 1); // Page scan repetition mode
                            packet.writeByte((byte) 0); // Reserved 1
                            packet.writeByte((byte) 0); // Reserved 2

                            try {
                                // The handler is looked up again here; if it is gone, or any
                                // exception occurs, the emulator default class of device is used
                                // instead.
                                HCICommandHandler cachedHCICommandHandler = commandHandler.getHandler(cachedBluetoothDeviceAddress);
                                if (cachedHCICommandHandler != null) {
                                    byte[] cachedClassInBytes = cachedHCICommandHandler.getSettings().getClassOfDevice();
                                    classInBytes = cachedClassInBytes;
                                }
                                else {
                                    log(decodeString("") + ByteHelper.toHexString(cachedBluetoothDeviceAddress));
                                    classInBytes = HCIConstants.DEFAULT_CLASS_OF_DEVICE_FOR_EMULATORS;
                                }
                            } catch (Exception ex) {
                                classInBytes = HCIConstants.DEFAULT_CLASS_OF_DEVICE_FOR_EMULATORS;
                            }

                            packet.writeReversed(classInBytes); // Class of device.
                            packet.writeReversed(HCIConstants.HCI_LOCK_OFFSET);   // Clock offset.
                            // Spaces the results 200 ms apart while still holding lock.
                            lock.wait(200);
                            callback.sendPacket(packet);
                            // Counts only results actually sent; devices that were skipped do not
                            // use up the limit.
                            responses++;
                        }
                    }
                    // With deviceLimit 2, the loop stops right after the second result and later
                    // devices are not examined; a closure stops it after the current device.
                    if (!running || (deviceLimit > 0 && responses == deviceLimit)) {
                        break;
                    }
                    if(HciCommandDispatcher.fallThroughFlag) {
                     break;
                    }
                }
                // Example: timeoutMillis 12800 and 1100 ms spent so far gives an 11700 ms wait; if
                // the scan overran, no wait happens.
                long timeRemaining = (timeoutMillis - (System.currentTimeMillis() - timeoutTimer));
                if (timeRemaining > 0) {
                    lock.wait(timeRemaining);
                }
                // After a closure, no Inquiry Complete is sent.
                if (running) {
                    sendStop();
                }
            }
        } catch (InterruptedException e) {
            log(decodeString(""));
        } catch (Exception e) {
            // Any other failure ends the inquiry with an Inquiry Complete carrying status 0x03.
            sendError();
        }
        // Reached after normal completion and after either catch, so the dispatcher and listener
        // list are released on every path that returns.
        callback.clearCommandThread();
        environment.removeBTLifeCycleListener(this);
    }

    /**
     * Command Status layout: status 0, then 0x04, then the stored bytes.
     */
    private void sendEvent(byte[] address) {
        packet.initialize();
        packet.setType((byte) HCIEventConstants.EVT_Command_Status);
        packet.writeByte((byte) 0x0);
        packet.writeByte((byte) 0x04); // parameter length
        packet.write(address);
        callback.sendPacket(packet);
    }

    /**
     * Inquiry Complete with status 0, sent only on the normal path.
     */
    private void sendStop() {
        packet.initialize();
        packet.setType((byte) HCIEventConstants.EVT_Inquiry_Complete);
        packet.writeByte((byte) 0x0);
        callback.sendPacket(packet);
    }

    private void sendError() {
        packet.initialize();
        packet.setType((byte) HCIEventConstants.EVT_Inquiry_Complete);
        packet.writeByte((byte) 0x03);
        callback.sendPacket(packet);
    }
    
    /**
     * Only the closure of this scanning controller stops the scan, matched case-insensitively
     * between its handler name and the given string; closures of other devices are ignored.
     */
    public void productClosed(String connectionId, String ownDeviceBTAddress) {
        if (ownDeviceBTAddress != null && commandHandler.getName().equalsIgnoreCase(ownDeviceBTAddress)) {
            running = false;
        }
    }

    private void log(String str) {
        Debug.writeLog(this, str);
    }

    
    /**
     * Returns an empty input unchanged; otherwise XORs each character with one of five constants
     * chosen by its index modulo 5. Applying it twice restores the input.
     */
    private static String decodeString(String toConvert) {
      if (toConvert.length() == 0) { return toConvert; }
      char[] charArray = toConvert.toCharArray();
      // Each character is XORed with a five-value key; the first one is always processed.
      int length = charArray.length;
      int i = 0;
      do {
         char c = charArray[i];
         switch (i % 5) {
         case 0:
            c ^= (int) 19;
            break;
         case 1:
            c ^= (char) 97;
            break;
         case 2:
            c ^= (int) 98;
            break;
         case 3:
            c ^= (int) 52;
            break;
         default:
            c ^= (char) 89;
            break;
         }
         charArray[i] = c;
         i++;
      } while (i < length);
      String decodedString = new String(charArray);
      return decodedString;
    }
}
