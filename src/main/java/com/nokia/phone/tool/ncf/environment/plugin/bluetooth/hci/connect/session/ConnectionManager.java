/*
 * Emulates link authentication between a local controller and a remote one. requestConnection
 * registers a pending connection, listens on the dispatcher and sends a Link Key Request carrying
 * the remote address. It then polls lock in 300 ms steps until onResult delivers a status, either
 * end closes, or 40 s pass, and afterwards sends Authentication Complete with the final status and
 * the connection handle. startAuthentication runs the same steps on a new thread through run.
 * Fields status, waiting and closed are shared between that waiting thread and the listener
 * callbacks.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.connect.session;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.BluetoothEnvironment;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.HCICommandHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.PacketBuilder;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.connect.HciCommandDispatcher;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.HCIEventConstants;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.registry.IBTLifeCycleListener;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.BTLog;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;

public class ConnectionManager implements ConnectionStatusListener, IBTLifeCycleListener, Runnable {

    public static int recursionCount;

    private HCICommandHandler localHandler;
    private String localAddress;

    /**
     * Set by startAuthentication and read by run on the new thread; the same applies to
     * connectionHandle and retry.
     */
    private HCICommandHandler remoteHandler;
    private String remoteName;

    private int connectionHandle;

    private boolean retry;

    private HciCommandDispatcher sink;

    /**
     * True while requestConnection awaits a result; onResult clears it to end the wait.
     */
    private boolean waiting;
    /**
     * Outcome code: 0x05 while waiting, then replaced by onResult, or forced to 0x08 on timeout.
     */
    private byte status;

	// 40 seconds connection request timeout.
	private final int timeoutMillis = 40000;
	
	/**
	 * Guards the handoff of status and waiting between onResult and the waiting loop.
	 */
	private Object lock = new Object();
    private BluetoothEnvironment environment;
    /**
     * Set by productClosed when either end of the connection closes; reset at the start of each
     * handshake.
     */
    private boolean closed;

    public ConnectionManager(BluetoothEnvironment environment, HciCommandDispatcher sink, HCICommandHandler handler) {
        this.environment = environment; 
        this.sink = sink;
        this.localHandler = handler;
        // Handler name, later compared against the string that productClosed receives.
        this.localAddress = localHandler.getName();
        this.remoteName = "";
    }

    /**
     * Returns at once; the outcome reaches the dispatcher only as an Authentication Complete
     * packet, because run discards the returned status.
     */
    public void startAuthentication(HCICommandHandler remote, int connectionHandle, boolean retry) {
        this.remoteHandler = remote;
        this.connectionHandle = connectionHandle;
        this.retry = retry;
        
        new Thread(this).start();
    }

    public byte requestConnection(HCICommandHandler remote, int connectionHandle, boolean retry) {
        // Any failure to read the remote name leaves remoteName empty instead of aborting the
        // request.
        try { this.remoteName = remote.getName(); } catch (Exception e) { remoteName = ""; }
        
        // An existing handle to the remote means no handshake is run.
        byte[] oldHandle = localHandler.getSettings().getConnectionHandle(remote.getBTAddress());
        status = 0x00;
        byte autoAccept = localHandler.getSettings().getAutoAccept();
        byte[] connectionHandleArray = ByteHelper.getConnectionHandleAsByteArray(connectionHandle);
        
        // Handshake runs only with no existing handle and either retry or auto-accept equal to 1;
        // otherwise 0x00 is returned and no packet is sent. Example: autoAccept 0 with retry false
        // gives 0x00 at once.
        if (oldHandle == null && (retry || autoAccept == 1)) {
            // Connection accepted if user agrees, or auto-accept is set.
            localHandler.addPendingConnection(remote.getBTAddress(), connectionHandle);
            // Set before the listener is added, so a result that arrives early clears it and the
            // loop exits at once.
            waiting = true;
            long timeoutTimer = System.currentTimeMillis();

            // A non-zero placeholder that keeps the wait loop going until a real result replaces
            // it.
            status = (byte) 0x05;
            // Added before the Link Key Request is sent so that the reply can reach onResult.
            sink.addListener(this);
            PacketBuilder signalSource = new PacketBuilder();
            signalSource.initialize();
            signalSource.setType((byte) HCIEventConstants.EVT_Link_Key_Request);
            signalSource.writeReversed(remote.getBTAddress());
            sink.sendPacket(signalSource);

            // for registering the product closed listening
            try {
                closed = false;
                environment.addBTLifeCycleListener(this);
                
                // wait for connection to be established for real.

                synchronized(lock) {
                    
                    // closed is set without a notify, so the 300 ms wait bounds how late a closure
                    // is noticed.
                    while (status != 0x00 && waiting && !closed && (System.currentTimeMillis() - timeoutTimer) < timeoutMillis) {
                        lock.wait(300);
                        if(recursionCount != 0) {
                         break;
                        }
                    }

                    // If timed out.
                    if ((System.currentTimeMillis() - timeoutTimer) >= timeoutMillis) {
                        // Checked after the loop, so once 40 s have passed the result is 0x08
                        // whatever status was delivered.
                        status = (byte) 0x08;
                    }
                }

                // for removing the product closed listening
                environment.removeBTLifeCycleListener(this);
                
            } catch (InterruptedException e) { e.printStackTrace(); } catch (Exception e) { e.printStackTrace(); }
            // Runs even after the exceptions above were caught, so the listener and the pending
            // entry are always removed once a handshake starts.
            sink.removeListener(this);
            localHandler.removePendingConnection(remote.getBTAddress());
            // Authentication Complete layout: status, then the connection handle bytes.
            signalSource.initialize();
            signalSource.setType((byte) HCIEventConstants.EVT_Authentication_Complete);
            signalSource.writeByte(status);
            signalSource.write(connectionHandleArray);
            sink.sendPacket(signalSource);

            // Only failures are logged, with the status in hex.
            if (status != 0x00) {
                String logTag = (decodeString(""));
                String info = (decodeString("")) + ByteHelper.getByteAsHexString(status) + "";
                byte[] dummy = new byte[0];
                BTLog.writeErrorLogFull(localHandler.getName(), remote.getName(), logTag, info, dummy);
            }
		}

        if(PacketFlags.countingEnabled) {
         recursionCount++;
        }

		// 0x00 means success or no handshake needed; any other value is a failure code.
		return status;
    }

    /**
     * Stores the result and wakes the waiting loop under lock, ending the wait before its 300 ms
     * step runs out.
     */
    public void onResult(byte status) {
        synchronized(lock) {
        this.status = status;
        waiting = false;
        lock.notify();
        }
    }

    /**
     * Exceptions are printed rather than thrown, so the thread ends quietly.
     */
    public void run() {
        try {
            requestConnection(remoteHandler, connectionHandle, retry);
        } catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Matches the closed device case-insensitively against both the local name and the remote
     * name; a match makes the waiting loop exit on its next wakeup.
     */
    public void productClosed(String connectionId, String ownDeviceBTAddress) { 
        try {
            if (ownDeviceBTAddress != null) {
                if ((localAddress != null && localAddress.equalsIgnoreCase(ownDeviceBTAddress)) ||
                    (remoteName != null && remoteName.equalsIgnoreCase(ownDeviceBTAddress))) {
                    closed = true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Same scheme as in the other classes: empty input is returned unchanged, and otherwise each
     * character is XORed with one of five constants chosen by its index modulo 5.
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
            c ^= (int) 28;
            break;
         case 1:
            c ^= (char) 115;
            break;
         case 2:
            c ^= (int) 69;
            break;
         case 3:
            c ^= (int) 57;
            break;
         default:
            c ^= (char) 55;
            break;
         }
         charArray[i] = c;
         i++;
      } while (i < length);
      String decodedString = new String(charArray);
      return decodedString;
    }
}
