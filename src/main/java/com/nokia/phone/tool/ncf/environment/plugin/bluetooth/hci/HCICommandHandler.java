/*
 * Emulates one product's host controller by routing each HCI packet from the product according to
 * its H4 type. ACL data (type 2) goes to the data router. Commands (type 1) are split by OGF: OGF
 * 1, 2 and 4 go to the dispatcher, the command processor and the local command handler, and OGF 3
 * is answered here from ControllerState. Replies leave through the product's H4 handler as type 4
 * events under the product's alias. Connection handles to peers are kept in a HandleTable, with
 * established and pending handles held apart. Peers are found through the environment by their hex
 * BD_ADDR, and the Settings view lets other controllers read this controller's live state.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.BluetoothEnvironment;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.HostControllerTransportLayer;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.commands.CommandProcessor;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.connect.HciCommandDispatcher;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.data.DataRouter;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.local.LocalCommandHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.HCIEventConstants;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.state.ControllerState;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.registry.BTMACAddressRegistry;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.uart.H4CommandHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.BTLog;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The emulated host controller of one product. It takes the product's HCI packets (without
 * the H4 type byte), hands commands to the part of their OGF and ACL data to the data router,
 * keeps the product's connection handles, and sends events and data back to the product.
 */
public class HCICommandHandler {
    /**
     * Used only in getHandler, to find another product's H4 handler from its hex BD_ADDR.
     */
    private BluetoothEnvironment environment;
    private H4CommandHandler h4Handler;
    /**
     * The alias serves several purposes: it is the log source, the name given to sendH4Packet, and
     * the key in the friendly name registry. getAddress also parses it back into a BD_ADDR, so it
     * must be a hex string.
     */
    private String name;
    /**
     * Shared by the OGF 3 handler, which writes it, and the Settings view, which reads it for
     * other controllers.
     */
    private ControllerState controllerState;
    /**
     * Maps peer BD_ADDRs to connection handles, with established and pending handles held apart;
     * removeConnectionHandle clears both for an address.
     */
    private HandleTable handleTable;
    private HciCommandDispatcher dispatcher;
    private CommandProcessor commandProcessor;
    private LocalCommandHandler localCommandHandler;
    private DataRouter dataRouter;
    private Settings settings;

    /**
     * @param environment The bluetooth environment
     * @param h4Handler The H4 handler of the product, which sends to the product
     * @param aliasId The alias of the product: its BD_ADDR as hex string
     */
    public HCICommandHandler(BluetoothEnvironment environment, H4CommandHandler h4Handler,
            String aliasId) {
        this.environment = environment;
        this.h4Handler = h4Handler;
        this.name = aliasId;
        this.controllerState = new ControllerState();
        this.handleTable = new HandleTable();
        this.settings = new Settings();
        // Each part receives this handler and reaches the state, the handle table and the send
        // methods through it; the data router also gets the alias.
        this.dispatcher = new HciCommandDispatcher(environment, this);
        this.commandProcessor = new CommandProcessor(this);
        this.localCommandHandler = new LocalCommandHandler(this);
        this.dataRouter = new DataRouter(aliasId, this);
    }

    /**
     * Processes one HCI packet of the product.
     *
     * @param packet The packet without its H4 type byte
     * @param h4Type The H4 packet type: 1 command, 2 ACL data
     */
    public void processPacket(byte[] packet, byte h4Type) {
        // ACL data goes to the router whole, with no opcode parsing.
        if (h4Type == 2) {
            dataRouter.routeData(packet);
        } else if (h4Type != 1) {
            // Any type other than 1 or 2, for example an event (type 4), is only logged, with its
            // type byte put back in front for the log.
            BTLog.writeWarningLog(name, "Unhandled HCI packet",
                    "No HCI part takes H4 packets of type " + h4Type,
                    ByteHelper.getAsHCIH4Packet(h4Type, packet));
        } else {
            // By the HCI opcode layout, the upper 6 bits are the OGF and the lower 10 bits the
            // OCF. For example, opcode 0x0C03 gives OGF 3 and OCF 3, which lands in
            // handleControllerCommand's reset case.
            switch (ByteHelper.getOGF(ByteHelper.getOPCode(packet))) {
                case 1:
                    dispatcher.dispatch(packet);
                    break;
                case 2:
                    commandProcessor.handleCommand(packet);
                    break;
                case 3:
                    handleControllerCommand(packet);
                    break;
                case 4:
                    localCommandHandler.handleCommand(packet);
                    break;
                default:
                    // Commands with an OGF outside 1 to 4 get no reply event, only a log entry.
                    logUnhandled(packet);
            }
        }
    }

    /**
     * Controller and baseband commands (OGF 3): they set and read the controller state and
     * are answered with Command Complete.
     */
    private void handleControllerCommand(byte[] command) {
        byte[] opCode = ByteHelper.getOPCode(command);
        ControllerState state = controllerState;
        // Every handled OCF is answered with one Command Complete event, built here in advance:
        // the byte 0x04, then the opcode, then status 0x00. Each case appends its return
        // parameters after the status byte.
        PacketBuilder reply = new PacketBuilder();
        reply.setType((byte) HCIEventConstants.EVT_Command_Complete);
        reply.writeByte((byte) 0x04);
        reply.write(opCode);
        reply.writeByte((byte) 0x00);
        // Cases that do not return fall through to the single sendEvent at the end; only the
        // default case skips it.
        switch (ByteHelper.getOCF(opCode)) {
            case 0x01:
                // sliceBytes reverses, so the 8 byte mask is stored most significant byte first.
                state.setEventMask(PacketDigest.sliceBytes(command, 0, 8));
                break;
            case 0x03:
                state.reset();
                break;
            case 0x05:
                // Only the connection setup filter (type 2) keeps a setting: its last byte
                // is the auto accept flag. Clearing the filters (type 0) clears it.
                if (PacketDigest.byteAt(command, 0) == 2) {
                    state.setAutoAccept(command[command.length - 1]);
                } else if (PacketDigest.byteAt(command, 0) == 0) {
                    state.setAutoAccept((byte) 0);
                }
                break;
            case 0x0D:
                // The reply carries two 16 bit little endian values: the constant 16, then the
                // number of keys held in the controller state.
                reply.write(ByteHelper.int16_To_LE_Bytes(16));
                reply.write(ByteHelper.int16_To_LE_Bytes(state.getLinkKeyCount()));
                break;
            case 0x11: {
                // The count is read as a signed byte, so a count above 127 is negative: the loop
                // stores nothing, yet that byte is still echoed in the reply.
                int count = PacketDigest.byteAt(command, 0);
                for (int i = 0; i < count; i++) {
                    // Each entry is 22 bytes: a 6 byte address followed by a 16 byte key. For i =
                    // 1, the address is parameters 23 to 28 and the key is 29 to 44.
                    state.putLinkKey(PacketDigest.sliceBytes(command, 1 + 22 * i, 6),
                            PacketDigest.sliceBytes(command, 7 + 22 * i, 16));
                }
                reply.writeByte((byte) count);
                break;
            }
            case 0x12: {
                // If parameter 6 is 1, every key is cleared and the reply holds the count that
                // clearLinkKeys returns. Otherwise the reply holds 1 if a key for the address
                // exists, else 0. removeLinkKey runs in both branches.
                int deleted = 1;
                // secondHalf gives the address in parameters 0 to 5, reversed.
                byte[] address = PacketDigest.secondHalf(command);
                if (PacketDigest.byteAt(command, 6) == 1) {
                    deleted = state.clearLinkKeys();
                } else if (state.findLinkKey(address) == null) {
                    deleted = 0;
                }
                state.removeLinkKey(address);
                reply.write(ByteHelper.int16_To_LE_Bytes(deleted));
                break;
            }
            case 0x13: {
                // The name runs from the first parameter up to the first zero byte or the end of
                // the packet. For example, parameters 41 42 00 give "AB".
                int end = 3;
                while (end < command.length && command[end] != 0) {
                    end++;
                }
                // The name is kept in the shared registry under the alias, not in the controller
                // state, so 0x14 reads it back from there.
                getNameRegistry().setFriendlyName(name,
                        new String(command, 3, end - 3, StandardCharsets.UTF_8));
                break;
            }
            case 0x14:
                // The registry name is returned as UTF-8, cut to 248 bytes or padded with zeros up
                // to 248.
                reply.write(PacketDigest.toFixedBytes(getNameRegistry().getFriendlyName(name), 248));
                break;
            case 0x15:
                // The stored values came from sliceBytes, most significant byte first, and
                // writeReversed is the counterpart of that order when writing them back.
                reply.writeReversed(state.getConnectionAcceptTimeout());
                break;
            case 0x16:
                state.setConnectionAcceptTimeout(PacketDigest.sliceBytes(command, 0, 2));
                break;
            case 0x17:
                reply.writeReversed(state.getPageTimeout());
                break;
            case 0x18:
                state.setPageTimeout(PacketDigest.sliceBytes(command, 0, 2));
                break;
            case 0x19:
                reply.writeByte(state.getScanEnable());
                break;
            case 0x1A:
                state.setScanEnable(PacketDigest.byteAt(command, 0));
                break;
            case 0x1B:
                reply.writeReversed(state.getPageScanInterval());
                reply.writeReversed(state.getPageScanWindow());
                break;
            case 0x1C:
                state.setPageScanInterval(PacketDigest.sliceBytes(command, 0, 2));
                state.setPageScanWindow(PacketDigest.sliceBytes(command, 2, 2));
                break;
            case 0x1D:
                reply.writeReversed(state.getInquiryScanInterval());
                reply.writeReversed(state.getInquiryScanWindow());
                break;
            case 0x1E:
                state.setInquiryScanInterval(PacketDigest.sliceBytes(command, 0, 2));
                state.setInquiryScanWindow(PacketDigest.sliceBytes(command, 2, 2));
                break;
            case 0x1F:
                reply.writeByte(state.getAuthenticationEnable());
                break;
            case 0x20:
                state.setAuthenticationEnable(PacketDigest.byteAt(command, 0));
                break;
            case 0x23:
                reply.writeReversed(state.getClassOfDevice());
                break;
            case 0x24:
                state.setClassOfDevice(PacketDigest.sliceBytes(command, 0, 3));
                break;
            case 0x25:
                reply.writeReversed(state.getVoiceSetting());
                break;
            case 0x26:
                state.setVoiceSetting(PacketDigest.sliceBytes(command, 0, 2));
                break;
            case 0x27:
                // The connection handle is echoed in packet order (firstHalf does not reverse it),
                // followed by the timeout. There is one timeout for the whole controller, whatever
                // the handle.
                reply.write(PacketDigest.firstHalf(command));
                reply.writeReversed(state.getAutomaticFlushTimeout());
                break;
            case 0x28:
                // The timeout sits after the 2 byte handle, at parameters 2 and 3.
                state.setAutomaticFlushTimeout(PacketDigest.sliceBytes(command, 2, 2));
                reply.write(PacketDigest.firstHalf(command));
                break;
            case 0x2B:
                reply.writeByte(state.getHoldMode());
                break;
            case 0x2C:
                state.setHoldMode(PacketDigest.byteAt(command, 0));
                break;
            case 0x31:
                state.setFlowControlEnabled(PacketDigest.byteAt(command, 0));
                break;
            case 0x33:
                // The command's parameters are not read; only the flag is set.
                state.setHostBufferFlag((byte) 1);
                break;
            case 0x36:
                reply.write(PacketDigest.firstHalf(command));
                reply.writeReversed(state.getLinkSupervisionTimeout());
                break;
            case 0x37:
                state.setLinkSupervisionTimeout(PacketDigest.sliceBytes(command, 2, 2));
                reply.write(PacketDigest.firstHalf(command));
                break;
            case 0x38:
                reply.writeByte(state.getIacCount());
                break;
            case 0x39:
                reply.writeByte(state.getIacCount());
                reply.writeReversed(state.getIacBytes());
                break;
            case 0x3A:
                // The & 0xff makes the count unsigned for the length: a count of 2 takes 6 bytes
                // from parameter 1. The whole block is reversed, so the LAP order is reversed too,
                // and writeReversed in 0x39 restores it.
                state.setIacLaps(PacketDigest.byteAt(command, 0),
                        PacketDigest.sliceBytes(command, 1, 3 * (PacketDigest.byteAt(command, 0) & 0xff)));
                break;
            case 0x44:
                reply.writeByte(state.getInquiryMode());
                break;
            case 0x45:
                state.setInquiryMode(PacketDigest.byteAt(command, 0));
                break;
            case 0x46:
                reply.writeByte(state.getPageScanType());
                break;
            case 0x47:
                state.setPageScanType(PacketDigest.byteAt(command, 0));
                break;
            default:
                logUnhandled(command);
                // Returning here means an unknown OCF gets no Command Complete, only the log
                // entry.
                return;
        }
        sendEvent(reply.toBytes());
    }

    private void logUnhandled(byte[] command) {
        // The log entry holds the command as hex and as an H4 type 1 packet.
        BTLog.writeWarningLog(name, "Unhandled HCI command",
                "No HCI part takes the command " + ByteHelper.getByteArrayAsHexString(command),
                ByteHelper.getAsHCIH4Packet((byte) 1, command));
    }

    /** Sends an HCI event to the product. */
    public void sendEvent(byte[] event) {
        h4Handler.sendH4Packet(name, (byte) 4, event);
    }

    public void send(byte[] event) {
        sendEvent(event);
    }

    public void sendData(byte[] event) {
        sendEvent(event);
    }

    /** Sends ACL data that came from the product of the given alias to this product. */
    public void deliverData(String from, byte[] data) {
        // The packet goes out as H4 type 2, under the alias of the sending product rather than
        // this one.
        h4Handler.sendH4Packet(from, (byte) 2, data);
    }

    /** @return the command handler of the product with the given BD_ADDR, or null */
    public HCICommandHandler getHandler(byte[] address) {
        // The environment keys handlers by the hex string of the BD_ADDR, the same form as the
        // aliases. Null comes back when no product has the address.
        H4CommandHandler handler = environment.getCommandHandler(ByteHelper.toHexString(address));
        return handler == null ? null : handler.getHCICommandHandler();
    }

    public HCICommandHandler getRemoteHandler(byte[] address) {
        return getHandler(address);
    }

    /** @return the BD_ADDR at the other end of the connection, or null */
    public byte[] getConnection(int connectionHandle) {
        // This is a reverse lookup from handle to address in the handle table.
        return handleTable.findKeyByHandle(connectionHandle);
    }

    /** @return the command handler at the other end of the connection, or null */
    public HCICommandHandler getHandlerForConnection(int connectionHandle) {
        byte[] address = getConnection(connectionHandle);
        return address == null ? null : getHandler(address);
    }

    public HCICommandHandler getPeer(int connectionHandle) {
        return getHandlerForConnection(connectionHandle);
    }

    public HCICommandHandler getPeerHandler(int connectionHandle) {
        return getHandlerForConnection(connectionHandle);
    }

    /** @throws Exception when there is no connection to the address */
    public int getConnectionHandle(byte[] address) throws Exception {
        return handleTable.getHandle(address);
    }

    public int findConnectionHandle(byte[] address) throws Exception {
        return getConnectionHandle(address);
    }

    /** @throws Exception when no connection to the address is pending */
    public int getPendingConnectionHandle(byte[] address) throws Exception {
        return handleTable.getPendingHandle(address);
    }

    public void addConnection(byte[] address, int connectionHandle) {
        handleTable.setHandle(address, connectionHandle);
    }

    public void addConnectionHandle(byte[] address, int connectionHandle) {
        addConnection(address, connectionHandle);
    }

    public void addPendingConnection(byte[] address, int connectionHandle) {
        handleTable.setPendingHandle(address, connectionHandle);
    }

    public void removePendingConnection(byte[] address) {
        handleTable.removePendingHandle(address);
    }

    /** Forgets the connection to the address, established or pending. */
    public void removeConnectionHandle(byte[] address) {
        // Removing from both maps also forgets a connection that was pending and never completed.
        handleTable.removeHandle(address);
        handleTable.removePendingHandle(address);
    }

    public void changeConnectionAddress(byte[] oldAddress, byte[] newAddress) {
        handleTable.replaceHandleKey(oldAddress, newAddress);
    }

    /** @return the BD_ADDR of this product */
    public byte[] getAddress() {
        return ByteHelper.fromHexStringToByte(name);
    }

    public byte[] getBTAddress() {
        return getAddress();
    }

    /** @return the alias of this product */
    public String getName() {
        return name;
    }

    public BTMACAddressRegistry getNameRegistry() {
        // The registry comes from the transport layer's single instance, so friendly names set by
        // one controller are visible to the others through it.
        return HostControllerTransportLayer.getInstance().getBTMACAddressRegistry();
    }

    public ControllerState getControllerState() {
        return controllerState;
    }

    public HciCommandDispatcher getDispatcher() {
        return dispatcher;
    }

    public CommandProcessor getCommandProcessor() {
        return commandProcessor;
    }

    public DataRouter getDataRouter() {
        return dataRouter;
    }

    public Settings getSettings() {
        return settings;
    }

    /** The settings of this controller that other controllers read. */
    public class Settings {
        public byte getScanEnable() {
            // These getters read the controller state live, so other controllers see the latest
            // values set by OGF 3 commands.
            return controllerState.getScanEnable();
        }

        public byte getAutoAccept() {
            return controllerState.getAutoAccept();
        }

        public byte[] getClassOfDevice() {
            return controllerState.getClassOfDevice();
        }

        public byte[] getBTAddress() {
            return getAddress();
        }

        /**
         * @return the handle of the connection to the address that is pending, as packet
         *         bytes, or null
         */
        public byte[] getConnectionHandle(byte[] address) {
            try {
                // Only the pending handle is looked up. The exception thrown when there is none
                // becomes null, so callers must check for null.
                return ByteHelper.getConnectionHandleAsByteArray(getPendingConnectionHandle(address));
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * @return the devices that alone may find this one by inquiry; null, as no command
         *         limits them
         */
        public Vector getAddressList() {
            return null;
        }

        public byte[][] getAddressArray() {
            return null;
        }
    }
}
