/*
 * Handles a create-connection command from a local controller, aimed at the device whose address
 * is taken from the command packet. run looks up the remote handler, and answers Command Status
 * 0x02 and logs when the lookup fails. If either side already holds a connection or a pending
 * connection to the other, it answers 0x0B. When neither does, connect acknowledges the command,
 * lets the ConnectionManager run authentication, and on success records the connection and
 * forwards a connection request to the remote dispatcher. On failure it sends Connection Complete
 * carrying the failure status.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.connect.session;

import com.nokia.phone.tool.ncf.base.util.Debug;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.HCICommandHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.HandleTable;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.PacketBuilder;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.PacketDigest;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.connect.HciCommandDispatcher;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.HCIEventConstants;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.BTLog;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;

/**
 * Connection request handler.
 * 
 */
public class ConnectionRequestTask implements Runnable {

    private ConnectionManager manager;
    private HCICommandHandler handler;
    private HciCommandDispatcher callback;
    /**
     * Raw command bytes: the source of the target address, attached to log entries and forwarded
     * to the remote side.
     */
    private byte[] packet;
    private byte[] address;
    /**
     * Bytes written after the status and length bytes of every Command Status sent by this task.
     */
    private byte[] header;
    /**
     * Reused for both events that connect sends, and reset before each one.
     */
    private PacketBuilder builder;

    public ConnectionRequestTask(ConnectionManager signalSource, HCICommandHandler handler, HciCommandDispatcher callback, byte[] packet, byte[] header) {
        this.manager = signalSource;
        this.handler = handler;
        this.callback = callback;

        this.packet = packet;
        this.address = PacketDigest.extractAddress(packet);
        this.header = header;

        builder = new PacketBuilder();
    }

    public void run() {
        // Snapshot of the shared counter, taken before any packet is sent.
        int count = ConnectionManager.recursionCount;
		String logTag = (decodeString("")); 
		String info = (decodeString("")) + handler.getName() + (decodeString("")) + ByteHelper.toHexString(address) + "";
	    // Resolves the target address; null skips straight to the 0x02 answer.
	    HCICommandHandler remote = handler.getHandler(address);
        if (remote != null) {

            // Checks the local side's link to the remote first, then the remote side's link back
            // to the local address.
            boolean canConnect = tryConnect(handler, remote.getBTAddress());
            if (!canConnect) {
                canConnect = tryConnect(remote, handler.getBTAddress());
            }

            if (canConnect) {
                // 0x0B is sent when a link already exists in either direction.
                sendStatus((byte) 0x0B);
                BTLog.writeErrorLogFull(handler.getName(), remote.getName(), logTag, info + (decodeString("")), ByteHelper.getAsHCIH4Packet((byte) 1, packet));
                
                if(count == 0) {
                 return;
                }
                PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
            }

            connect(remote);
            
            if(count == 0) {
             return;
            }
        }

        sendStatus((byte) 0x02);
        info = info + (decodeString(""));
        BTLog.writeErrorLogFull(handler.getName(), ByteHelper.toHexString(address), logTag, info, ByteHelper.getAsHCIH4Packet((byte) 1, packet));
    }

    private void sendStatus(byte status) {
        PacketBuilder sb = new PacketBuilder();
        sb.initialize();
        sb.setType((byte) HCIEventConstants.EVT_Command_Status);
        sb.writeByte(status); // Status
        sb.writeByte((byte) 0x04); // Parameter total length
        sb.write(header);
        callback.sendPacket(sb);
    }

    private void connect(HCICommandHandler remote) {
        // The handle is drawn before any packet so that both the success and failure paths report
        // the same value.
        byte[] handle = HandleTable.nextHandle();
        byte status = 0x00;

        // Acknowledging first matters because requestConnection can block this thread for up to 40
        // s.
        builder.initialize();
        builder.setType((byte) HCIEventConstants.EVT_Command_Status);
        builder.writeByte(status); // Status
        builder.writeByte((byte) 0x04); // Parameter total length
        builder.write(header);
        callback.sendPacket(builder);

        // retry is false, so the manager runs the handshake only when its local handler has
        // auto-accept 1 and no existing handle; otherwise it returns 0x00 at once.
        status = manager.requestConnection(remote, ByteHelper.getConnectionHandleAsInt(handle), false);

        if (status == 0x00) {
            // Records the link under the new handle, then passes the local address, class of
            // device, raw packet and 1 to the remote dispatcher.
            handler.addConnection(remote.getBTAddress(), ByteHelper.getConnectionHandleAsInt(handle));
            remote.getDispatcher().sendConnectionRequest(handler.getBTAddress(),
                         handler.getSettings().getClassOfDevice(),
                         packet,
                         (byte) 1);
			if(ConnectionManager.recursionCount == 0) {
			 return;
			}
        }

        // Reached on failure, so the pending entry for the remote address is dropped before the
        // error event is sent.
        handler.removePendingConnection(remote.getBTAddress());

        // Connection has failed so send the error code as reason.
        builder.initialize();
        // Connection Complete layout: status, handle, address reversed to little-endian, link
        // type, encryption mode.
        builder.setType((byte) HCIEventConstants.EVT_Connection_Complete);
        builder.writeByte(status);
        builder.write(handle);
        builder.writeReversed(address);
        builder.writeByte((byte) 0x01); // Link type = ACL.
        builder.writeByte((byte) 0x00); // Encryption Mode.
        callback.sendPacket(builder);

        String logTag = (decodeString(""));
        String info = (decodeString("")) + ByteHelper.getByteAsHexString(status) + "";
        BTLog.writeErrorLogFull(handler.getName(), remote.getName(), logTag, info, ByteHelper.getAsHCIH4Packet((byte) 1, packet));
    }

    /**
     * Reports true if looking up either a live or a pending handle for the address, and converting
     * it, completes without throwing; any exception counts as no link. Example: no live handle but
     * a pending one gives true from the second try.
     */
    private boolean tryConnect(HCICommandHandler signalSource, byte[] address) {
        boolean canConnect = false;
        try {
            ByteHelper.getConnectionHandleAsByteArray(signalSource.getConnectionHandle(address));
            canConnect = true;
            log((decodeString("")) + signalSource.getName() + (decodeString("")) + ByteHelper.toHexString(address));
        } catch (Exception e) {
        }

        if (!canConnect) {
            try {
                ByteHelper.getConnectionHandleAsByteArray(signalSource.getPendingConnectionHandle(address));
                canConnect = true;
                log((decodeString("")) + signalSource.getName() + (decodeString("")) + ByteHelper.toHexString(address) + "");
            } catch (Exception e) {
            }
        }
        return canConnect;
    }

    private void log(String str) {
        Debug.writeLog(this, str);
    }

    
    /**
     * Empty input is returned unchanged; otherwise each character is XORed with one of five
     * constants chosen by its index modulo 5, so a second pass restores it.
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
            c ^= (int) 35;
            break;
         case 1:
            c ^= (char) 88;
            break;
         case 2:
            c ^= (int) 98;
            break;
         case 3:
            c ^= (int) 9;
            break;
         default:
            c ^= (char) 114;
            break;
         }
         charArray[i] = c;
         i++;
      } while (i < length);
      String decodedString = new String(charArray);
      return decodedString;
    }
}
