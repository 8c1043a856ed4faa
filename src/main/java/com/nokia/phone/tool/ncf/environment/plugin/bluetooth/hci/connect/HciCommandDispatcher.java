/*
 * Plays the controller side of a Bluetooth HCI link for a simulated device. dispatch takes the OCF
 * from an incoming command's opcode and answers with a Command Status or Command Complete event,
 * then with the matching completion event. Each event is built in the reused commandBuffer and
 * handed to sendPacket, which forwards the bytes to the owning HCICommandHandler. Pairing,
 * connection and disconnect commands also fetch the peer device's handler through getRemoteHandler
 * and call that peer's dispatcher, so both hosts receive matching events. Scan and
 * connection-request commands hand their work to threads that hold a reference back to this
 * dispatcher, and registered ConnectionStatusListeners get a reason byte when pairing ends.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.connect;

import com.nokia.phone.tool.ncf.base.util.Debug;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.BluetoothEnvironment;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.HCICommandHandler;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.HCIConstants;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.HandleTable;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.PacketBuilder;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.PacketDigest;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.connect.session.ConnectionRequestTask;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.connect.session.ConnectionManager;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.connect.session.ConnectionStatusListener;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.HCIEventConstants;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.state.ControllerState;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.BTLog;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Provides features for parsing, responding to, and sending Bluetooth commands
 * and data. Supports a range of HCI commands, and provides an interface for
 * sending HCI events and data.
 */
public class HciCommandDispatcher {
	/**
	 * Handed to every RegistryScanTask and ConnectionManager this dispatcher creates.
	 */
	private BluetoothEnvironment environment;
	/**
	 * Owning handler: every packet leaves through its sendData, and it is the route to peer
	 * handlers and to the connection-handle table.
	 */
	private HCICommandHandler commandHandler;
	/**
	 * Controller state of the command handler this dispatcher belongs to.
	 */
	private ControllerState connectionRegistry;
	/**
	 * Replaced on each connection request; an earlier task keeps running on its own thread.
	 */
	private ConnectionRequestTask pendingTask;
	/**
	 * Used as a set: the stored value is never read here, and adding the same listener twice keeps
	 * a single entry.
	 */
	private Hashtable listeners; // keys are ConnectionStatusListeners
	/**
	 * One builder shared by dispatch and most send methods; each use calls initialize first, so no
	 * bytes from an earlier packet are carried over.
	 */
	private PacketBuilder commandBuffer;
	/**
	 * Thread of the latest RegistryScanTask; cases 2 and 4 interrupt it, and clearCommandThread
	 * drops the reference.
	 */
	private Thread commandThread = null;
	private Thread taskThread;
	/**
	 * Static, so it is shared by every dispatcher; when true the switch runs on into the following
	 * cases and several branches take both of their paths.
	 */
	public static boolean fallThroughFlag = false;

	/**
	 * Creates a new instance of <code>HciCommandDispatcher</code>.
	 * 
	 * @param pEnvironment Reference to the {@link BluetoothEnvironment
	 *        BluetoothEnvironment}.
	 * @param pHCIHandler Reference to the {@link HCICommandHandler
	 *        HCICommandHandler}.
	 */
	public HciCommandDispatcher(BluetoothEnvironment pEnvironment,
	        HCICommandHandler pHCIHandler) {
		environment = pEnvironment;
		commandHandler = pHCIHandler;
		listeners = new Hashtable();
		commandBuffer = new PacketBuilder();
		// The controller state is read once here and this same reference is used for the rest of
		// the dispatcher's life.
		connectionRegistry = commandHandler.getControllerState();
	}
	
	/**
	 * Dispatches a command to its handler.
	 * 
	 * @param command
	 *            byte array containing data to be parsed.
	 */
	public void dispatch(byte[] command) {
		// Only the OCF is switched on below; the group part of the opcode is not checked here.
		byte[] opCode = ByteHelper.getOPCode(command);
		int ocf = ByteHelper.getOCF(opCode);
		// Clears leftovers so every case starts from an empty event.
		commandBuffer.initialize();
		// Every handled case returns unless fallThroughFlag is set, in which
		// case it continues into the following one.
		switch (ocf) {
		// Bytes 0–2 are stored as the current IAC LAP, byte 3 is the length and byte 4 the
		// response limit; the scan runs on commandThread so dispatch returns at once.
		case 1: {
			byte[] giac_iclap = PacketDigest.sliceBytes(command, 0, 3);
			byte inquiryLength = PacketDigest.byteAt(command, 3);
			byte maxRespon = PacketDigest.byteAt(command, 4);
			connectionRegistry.setCurrentIacLap(giac_iclap);
			RegistryScanTask registryTask = new RegistryScanTask(environment, commandHandler, this, opCode, inquiryLength, maxRespon);
			commandThread = new Thread(registryTask);
			commandThread.start();
			if (!fallThroughFlag) {
				return;
			}
		}
		// Stops a running scan thread, if any, and acknowledges with Command Complete.
		case 2:
			sendInterruptingCommand(commandBuffer, opCode);
			if (!fallThroughFlag) {
				return;
			}
		// Here length and response limit are at offsets 7 and 8; unlike case 1 no LAP is stored,
		// and bytes 0 and 2 of the caller's array are cleared in place.
		case 3: {
			PacketDigest.clearAt(command, 0);
			PacketDigest.clearAt(command, 2);
			PacketDigest.sliceBytes(command, 4, 3);
			byte inquiryLength = PacketDigest.byteAt(command, 7);
			byte maxRespon = PacketDigest.byteAt(command, 8);
			RegistryScanTask registryTask = new RegistryScanTask(environment, commandHandler, this, opCode, inquiryLength, maxRespon);
			commandThread = new Thread(registryTask);
			commandThread.start();
			if (!fallThroughFlag) {
				return;
			}
		}
		// Same handling as case 2: interrupt the scan thread, then Command Complete.
		case 4:
			sendInterruptingReply(commandBuffer, opCode);
			if (!fallThroughFlag) {
				return;
			}
		// No event is sent here; the task receives command and opCode and runs on taskThread.
		case 5:
			startConnectionRequest(command, commandBuffer, opCode);
			if (!fallThroughFlag) {
				return;
			}
		// Acknowledges with Command Complete (status 0x00 after the opcode, then the address from
		// bytes 0–5 written in reversed byte order), then continues the pairing between the two
		// simulated devices.
		case 11: {
			byte[] remoteAddress = PacketDigest.sliceBytes(command, 0, 6);
			PacketDigest.sliceBytes(command, 6, HCIConstants.LINK_KEY_ASSOCIATED.length);
			commandBuffer.setType((byte) HCIEventConstants.EVT_Command_Complete);
			commandBuffer.writeByte((byte) 0x04);
			commandBuffer.write(opCode);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.writeReversed(remoteAddress);
			sendPacket(commandBuffer);
			// 150 ms gap before the follow-up events; an interrupt only prints its trace and the
			// case carries on.
			try { Thread.sleep(150); } catch (Exception ex) { ex.printStackTrace(); }
			// If the remote is already in local state, it is updated with false and the peer
			// dispatcher's listeners get reason 0x00, skipping the rest. Otherwise the local
			// address is recorded on the peer with true; a peer with no link key for us gets a
			// Link Key Request, and a peer that has one lets local listeners be told at once.
			linkKeyReply: {
				if (connectionRegistry.containsDevice(remoteAddress)) {
					connectionRegistry.updateDeviceList(false, remoteAddress);
					commandHandler.getRemoteHandler(remoteAddress).getDispatcher().notifyListenersDefault();
					if (!fallThroughFlag) {
						break linkKeyReply;
					}
				}
				HCICommandHandler remoteHandler = commandHandler
						.getRemoteHandler(remoteAddress);
				remoteHandler.getControllerState().updateDeviceList(true, commandHandler.getAddress());
				HciCommandDispatcher remoteDispatcher = remoteHandler.getDispatcher();
				if (remoteHandler.getControllerState().findLinkKey(commandHandler.getAddress()) == null) {
					remoteDispatcher.sendLinkKeyRequest(commandHandler.getAddress());
					if (fallThroughFlag) {
						notifyListenersDefault();
					}
				} else {
					notifyListenersDefault();
				}
			}
			if (!fallThroughFlag) {
				return;
			}
		}
		// Same Command Complete as case 11. A remote already in local state gets us recorded on
		// its side and receives a PIN Code Request for our address; otherwise our own host is
		// asked for a PIN for the remote.
		case 12: {
			byte[] remoteAddress = PacketDigest.sliceBytes(command, 0, 6);
			commandBuffer.setType((byte) HCIEventConstants.EVT_Command_Complete);
			commandBuffer.writeByte((byte) 0x04);
			commandBuffer.write(opCode);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.writeReversed(remoteAddress);
			sendPacket(commandBuffer);
			try { Thread.sleep(150); } catch (Exception ex) { ex.printStackTrace(); }
			if (connectionRegistry.containsDevice(remoteAddress)) {
				HCICommandHandler remoteHandler = commandHandler
						.getRemoteHandler(remoteAddress);
				remoteHandler.getControllerState().updateDeviceList(true, commandHandler.getAddress());
				remoteHandler.getDispatcher().sendPinCodeRequest(commandHandler.getAddress());
				connectionRegistry.updateDeviceList(false, remoteAddress);
				if (fallThroughFlag) {
					sendPinCodeRequest(remoteAddress);
				}
			} else {
				sendPinCodeRequest(remoteAddress);
			}
			if (!fallThroughFlag) {
				return;
			}
		}
		case 13: {
			// Address comes from secondHalf of the command; byte 6 is then copied over byte 7 of
			// the caller's array.
			byte[] remoteAddress = PacketDigest.secondHalf(command);
			PacketDigest.setByteAt(command, 7, PacketDigest.byteAt(command, 6));
			// Reset again, as in dispatch, before the Command Complete is built.
			commandBuffer.initialize();
			commandBuffer.setType((byte) HCIEventConstants.EVT_Command_Complete);
			commandBuffer.writeByte((byte) 0x04);
			commandBuffer.write(opCode);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.writeReversed(remoteAddress);
			sendPacket(commandBuffer);
			try { Thread.sleep(150); } catch (Exception ex) { ex.printStackTrace(); }
			HCICommandHandler remoteHandler;
			// Known remote: a key is generated and sent to both hosts. Unknown remote: the peer
			// host is asked for a PIN for our address instead.
			if (connectionRegistry.containsDevice(remoteAddress)) {
				int remoteDeviceHandle;
				// Handle lookup falls back from findConnectionHandle to getConnectionHandle, and
				// to 1 if both throw.
				try
				{
					remoteDeviceHandle = commandHandler.findConnectionHandle(remoteAddress);
				}
				catch (Exception ex) 
				{
					try
					{
						remoteDeviceHandle = commandHandler.getConnectionHandle(remoteAddress);
					}
					catch (Exception ex2) 
					{
						remoteDeviceHandle = 1;
						ex2.printStackTrace();
					}
				}
				ByteHelper.getConnectionHandleAsByteArray(remoteDeviceHandle);
				// One generated key goes into both the local and the peer Link Key Notification,
				// so both hosts hold the same key bytes.
				byte[] linkKey = ControllerState.generateLinkKey();
				commandBuffer.initialize();
				commandBuffer.setType((byte) HCIEventConstants.EVT_Link_Key_Notification);
				commandBuffer.writeReversed(remoteAddress);
				commandBuffer.writeReversed(linkKey);
				commandBuffer.writeByte((byte) 0x00);
				sendPacket(commandBuffer);
				try { Thread.sleep(150); } catch (Exception ex) { ex.printStackTrace(); }
				connectionRegistry.updateDeviceList(false, remoteAddress);
				// The peer's notification also notifies the peer's listeners with 0x00 after its
				// own 150 ms pause.
				commandHandler.getRemoteHandler(remoteAddress).getDispatcher()
						.sendLinkKeyNotification(commandHandler.getAddress(), linkKey);
				notifyListenersDefault();
				if (fallThroughFlag) {
					remoteHandler = commandHandler
							.getRemoteHandler(remoteAddress);
					remoteHandler.getControllerState().updateDeviceList(true, commandHandler.getAddress());
					remoteHandler.getDispatcher().sendPinCodeRequest(commandHandler.getAddress());
				}
			} else {
				remoteHandler = commandHandler
						.getRemoteHandler(remoteAddress);
				remoteHandler.getControllerState().updateDeviceList(true, commandHandler.getAddress());
				remoteHandler.getDispatcher().sendPinCodeRequest(commandHandler.getAddress());
			}
			if (!fallThroughFlag) {
				return;
			}
		}
		// Acknowledges, then ends the pairing with reason 0x05: on the peer's listeners when the
		// remote is in local state, otherwise on the local ones. No PIN or key event is sent.
		case 14: {
			byte[] remoteAddress = PacketDigest.sliceBytes(command, 0, 6);
			commandBuffer.setType((byte) HCIEventConstants.EVT_Command_Complete);
			commandBuffer.writeByte((byte) 0x04);
			commandBuffer.write(opCode);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.writeReversed(remoteAddress);
			sendPacket(commandBuffer);
			if (connectionRegistry.containsDevice(remoteAddress)) {
				ControllerState.generateLinkKey();
				connectionRegistry.updateDeviceList(false, remoteAddress);
				commandHandler.getRemoteHandler(remoteAddress).getDispatcher()
						.cancelPair(commandHandler.getAddress(), (byte) 0x05);
				if (fallThroughFlag) {
					cancelPair(remoteAddress, (byte) 0x05);
				}
			} else {
				cancelPair(remoteAddress, (byte) 0x05);
			}
			if (!fallThroughFlag) {
				return;
			}
		}
		// Command Status, then a Connection Packet Type Changed event built from the command
		// bytes.
		case 15:
			sendPacketTypeChange(commandBuffer, opCode, command);
			if (!fallThroughFlag) {
				return;
			}
		// Command Status is sent before authentication starts. The handle in the command selects
		// the peer handler, and a new ConnectionManager is created for each such command.
		case 17: {
			commandBuffer.setType((byte) HCIEventConstants.EVT_Command_Status);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.writeByte((byte) 0x04);
			commandBuffer.write(opCode);
			sendPacket(commandBuffer);
			commandBuffer.initialize();
			int connectionHandle = ByteHelper.getConnectionHandleAsInt(PacketDigest.readHandle(command));
			HCICommandHandler remoteHandler = commandHandler.getHandlerForConnection(connectionHandle);
			new ConnectionManager(environment, this, commandHandler)
					.startAuthentication(remoteHandler, connectionHandle, true);
			if (!fallThroughFlag) {
				return;
			}
		}
		// Disconnect: both sides are told, see handleDisconnectComplete.
		case 6:
			handleDisconnectComplete(commandBuffer, opCode, command);
			if (!fallThroughFlag) {
				return;
			}
		// The peer hears its Connection Complete (first byte 0) before the local host gets its
		// Command Status. The local side then reuses the peer's handle for our address, or takes
		// HandleTable.nextHandle if that lookup throws, so when the lookup works both hosts report
		// the same handle.
		case 9: {
			byte[] localAddress = commandHandler.getAddress();
			byte[] remoteDeviceAddress = PacketDigest.secondHalf(command);
			HCICommandHandler remoteHandler = commandHandler
				.getRemoteHandler(remoteDeviceAddress);
			remoteHandler.getDispatcher().sendConnectionNotice(localAddress, (byte) 0);
			byte[] cHandle;
			try
			{
				cHandle = 
					ByteHelper.getConnectionHandleAsByteArray(remoteHandler.getConnectionHandle(commandHandler
					        .getAddress()));
				writeLog(decryptString("") + 
				        remoteHandler.getName() + decryptString("") + commandHandler.getName());
			}
			catch(Exception ex)
			{
				writeLog(decryptString("") + 
				        remoteHandler.getName() + decryptString("") + commandHandler.getName());
				cHandle = HandleTable.nextHandle();
			}
			int connectionHandle = ByteHelper.getConnectionHandleAsInt(cHandle);
			// Records the handle under the remote address, which later handle lookups and
			// getHandlerForConnection can use.
			commandHandler.addConnectionHandle(remoteDeviceAddress, connectionHandle);
			commandBuffer.initialize();
			commandBuffer.setType((byte) HCIEventConstants.EVT_Command_Status);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.writeByte((byte) 0x04);
			commandBuffer.write(opCode);
			sendPacket(commandBuffer);
			commandBuffer.initialize();
			// Local Connection Complete: status 0x00, handle, reversed address, then 0x01 and
			// 0x00.
			commandBuffer.setType((byte) HCIEventConstants.EVT_Connection_Complete);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.write(cHandle);
			commandBuffer.writeReversed(remoteDeviceAddress);
			commandBuffer.writeByte((byte) 0x01);
			commandBuffer.writeByte((byte) 0x00);
			sendPacket(commandBuffer);
			if (!fallThroughFlag) {
				return;
			}
		}
		// Byte 6 of the command is used as the first byte of both Connection Complete events. The
		// peer's notice reads its handle for our address, so it must run before
		// removeConnectionHandle drops that handle; otherwise the lookup there could throw and the
		// event would be skipped.
		case 10: {
			byte[] remoteDeviceAddress = PacketDigest.secondHalf(command);
			byte linkType2 = PacketDigest.byteAt(command, 6);
			byte[] localAddress = commandHandler.getAddress();
			commandHandler.getRemoteHandler(remoteDeviceAddress).getDispatcher()
					.sendConnectionNotice(localAddress, linkType2);
			commandHandler.getRemoteHandler(remoteDeviceAddress).removeConnectionHandle(localAddress);
			commandBuffer.setType((byte) HCIEventConstants.EVT_Command_Status);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.writeByte((byte) 0x04);
			commandBuffer.write(opCode);
			sendPacket(commandBuffer);
			commandBuffer.initialize();
			// No connection came about: the handle is zero
			byte[] arrayOfHandle = new byte[2];
			byte[] arrayOfAddress = PacketDigest.secondHalf(command);
			commandBuffer.setType((byte) HCIEventConstants.EVT_Connection_Complete);
			commandBuffer.writeByte(linkType2);
			commandBuffer.write(arrayOfHandle);
			commandBuffer.writeReversed(arrayOfAddress);
			commandBuffer.writeByte((byte) 0x01);
			commandBuffer.writeByte((byte) 0x00);
			sendPacket(commandBuffer);
			if (!fallThroughFlag) {
				return;
			}
		}
		// Command Status, then the remote's friendly name from the name registry.
		case 25:
			sendFriendlyNameReply(commandBuffer,
                    opCode, command);
			if (!fallThroughFlag) {
				return;
			}
		// Command Status, then a features-complete event: status 0x00, the handle bytes from
		// firstHalf, and the fixed LMP_FEATURES_REMOTE_DEVICE constant reversed.
		case 27: {
			commandBuffer.setType((byte) HCIEventConstants.EVT_Command_Status);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.writeByte((byte) 0x04);
			commandBuffer.write(opCode);
			sendPacket(commandBuffer);
			commandBuffer.initialize();
			byte[] arrayOfHandle = PacketDigest.firstHalf(command);
			commandBuffer.setType((byte) HCIEventConstants.EVT_Read_Remote_Supported_Features_Complete);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.write(arrayOfHandle);
			commandBuffer.writeReversed(HCIConstants.LMP_FEATURES_REMOTE_DEVICE);
			sendPacket(commandBuffer);
			if (!fallThroughFlag) {
				return;
			}
		}
		// Same two-event pattern; after the handle come 0x01 and the reversed MANUFACTURER_NAME
		// and LMP_SUBVERSION constants.
		case 29: {
			commandBuffer.setType((byte) HCIEventConstants.EVT_Command_Status);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.writeByte((byte) 0x04);
			commandBuffer.write(opCode);
			sendPacket(commandBuffer);
			commandBuffer.initialize();
			byte[] arrayOfHandle = PacketDigest.firstHalf(command);
			commandBuffer.setType((byte) HCIEventConstants.EVT_Read_Remote_Version_Information_Complete);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.write(arrayOfHandle);
			commandBuffer.writeByte((byte) 0x01);
			commandBuffer.writeReversed(HCIConstants.MANUFACTURER_NAME);
			commandBuffer.writeReversed(HCIConstants.LMP_SUBVERSION);
			sendPacket(commandBuffer);
			if (!fallThroughFlag) {
				return;
			}
		}
		// Replies with the fixed REMOTE_HOST_CLOCK_OFFSET constant after the handle bytes.
		case 31: {
			commandBuffer.setType((byte) HCIEventConstants.EVT_Command_Status);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.writeByte((byte) 0x04);
			commandBuffer.write(opCode);
			sendPacket(commandBuffer);
			commandBuffer.initialize();
			byte[] arrayOfHandle = PacketDigest.firstHalf(command);
			commandBuffer.setType((byte) HCIEventConstants.EVT_Read_Clock_Offset_Complete);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.write(arrayOfHandle);
			commandBuffer.writeReversed(HCIConstants.REMOTE_HOST_CLOCK_OFFSET);
			sendPacket(commandBuffer);
			if (!fallThroughFlag) {
				return;
			}
		}
		// Byte 0 of the command is echoed as the last byte of the Master Link Key Complete event.
		case 23: {
			byte keyFlag = PacketDigest.byteAt(command, 0);
			commandBuffer.setType((byte) HCIEventConstants.EVT_Command_Status);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.writeByte((byte) 0x04);
			commandBuffer.write(opCode);
			sendPacket(commandBuffer);
			commandBuffer.initialize();
			byte[] arrayOfHandle = PacketDigest.firstHalf(command);
			commandBuffer.setType((byte) HCIEventConstants.EVT_Master_Link_Key_Complete);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.write(arrayOfHandle);
			commandBuffer.writeByte(keyFlag);
			sendPacket(commandBuffer);
			if (!fallThroughFlag) {
				return;
			}
		}
		// The Connection Complete reuses the handle bytes and address from the command; its last
		// byte is the page scan type held in controller state.
		case 7: {
			byte[] arrayOfHandle = PacketDigest.firstHalf(command);
			PacketDigest.trailingBytes(command);
			commandBuffer.setType((byte) HCIEventConstants.EVT_Command_Status);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.writeByte((byte) 0x04);
			commandBuffer.write(opCode);
			sendPacket(commandBuffer);
			commandBuffer.initialize();
			byte[] arrayOfAddress = PacketDigest.secondHalf(command);
			byte pageScanType = connectionRegistry.getPageScanType();
			commandBuffer.setType((byte) HCIEventConstants.EVT_Connection_Complete);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.write(arrayOfHandle);
			commandBuffer.writeReversed(arrayOfAddress);
			commandBuffer.writeByte((byte) 0x01);
			commandBuffer.writeByte(pageScanType);
			sendPacket(commandBuffer);
			if (!fallThroughFlag) {
				return;
			}
		}
		// The encryption byte at offset 2 is stored in controller state before being echoed in
		// Encryption Change, so later reads of the state see the new value.
		case 19: {
			byte[] arrayOfHandle = PacketDigest.firstHalf(command);
			byte encryption = PacketDigest.byteAt(command, 2);
			connectionRegistry.setEncryptionState(encryption);
			commandBuffer.setType((byte) HCIEventConstants.EVT_Command_Status);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.writeByte((byte) 0x04);
			commandBuffer.write(opCode);
			sendPacket(commandBuffer);
			commandBuffer.initialize();
			commandBuffer.setType((byte) HCIEventConstants.EVT_Encryption_Change);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.write(arrayOfHandle);
			commandBuffer.writeByte(encryption);
			sendPacket(commandBuffer);
			if (!fallThroughFlag) {
				return;
			}
		}
		// Command Status, then a link-key-change complete event carrying only status 0x00 and the
		// handle.
		case 21: {
			byte[] arrayOfHandle = PacketDigest.firstHalf(command);
			commandBuffer.setType((byte) HCIEventConstants.EVT_Command_Status);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.writeByte((byte) 0x04);
			commandBuffer.write(opCode);
			sendPacket(commandBuffer);
			commandBuffer.initialize();
			commandBuffer.setType((byte) HCIEventConstants.EVT_Change_Connection_Link_Key_Complete);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.write(arrayOfHandle);
			sendPacket(commandBuffer);
			if (!fallThroughFlag) {
				return;
			}
		}
		// Unknown OCFs reach the log line below. Handled cases only reach it when fallThroughFlag
		// lets the last case run into here.
		default:
			break;
		}
		// Logs the OCF and the whole command as hex.
		writeLog(decryptString("") + ByteHelper.getByteAsHexString(ocf) + decryptString("") + ByteHelper.getByteArrayAsHexString(command));
	}
	
	/**
	 * Clears the reference to the running command thread.
	 */
	public void clearCommandThread() {
		// After this, cases 2 and 4 find no thread to interrupt and only send Command Complete.
		commandThread = null;
	}
	
	/**
	 * Interrupts the running command thread and sends a command complete
	 * reply with no command body.
	 * 
	 * @param payload
	 *            {@link PacketBuilder PacketBuilder} to be used for composing the
	 *            payload of the command.
	 * @param opCode
	 *            byte array containing the Op Code for the response.
	 */
	private void sendInterruptingCommand(PacketBuilder payload,
			byte[] opCode) {
		// Null when no scan has started or after clearCommandThread; the reply is sent either way.
		if (commandThread != null) {
			commandThread.interrupt();
		}
		payload.setType((byte) HCIEventConstants.EVT_Command_Complete);
		payload.writeByte((byte) 0x04);
		payload.write(opCode);
		payload.writeByte((byte) 0x00);
		sendPacket(payload);
	}

	/**
	 * Starts a connection request task on its own thread.
	 */
	private void startConnectionRequest(byte[] command, PacketBuilder payload, byte[] opCode) {
		// Each call builds a new ConnectionManager and task and overwrites pendingTask and
		// taskThread; a task started earlier is not stopped.
		ConnectionManager m = new ConnectionManager(environment, this,
		        commandHandler);
		pendingTask = new ConnectionRequestTask(m, commandHandler, this, command, opCode);
		taskThread = new Thread(pendingTask);
		taskThread.start();
	}

	/**
	 * Command Status first, then Connection Packet Type Changed: status 0x00, the firstHalf bytes
	 * as they stand, then the trailing bytes in reversed order.
	 */
	private void sendPacketTypeChange(PacketBuilder payload, byte[] opCode, byte[] command) {
		payload.setType((byte) HCIEventConstants.EVT_Command_Status);
		payload.writeByte((byte) 0x00);
		payload.writeByte((byte) 0x04);
		payload.write(opCode);
		sendPacket(payload);
		
		byte[] addr = PacketDigest.firstHalf(command);
		byte[] nm = PacketDigest.trailingBytes(command);
		
		payload.initialize();
		payload.setType((byte) HCIEventConstants.EVT_Connection_Packet_Type_Changed);
		payload.writeByte((byte) 0x00);
		payload.write(addr);
		payload.writeReversed(nm);
		sendPacket(payload);
	}
	
	/**
	 * The handle comes from firstHalf and the reason is read straight from command[5], so the
	 * command must hold at least six bytes. A peer found for the handle drops its local record,
	 * and that peer's dispatcher sends its own Disconnection Complete with the host's reason and
	 * the same handle number.
	 */
	private void handleDisconnectComplete(PacketBuilder payload, byte[] opCode, byte[] command) {
		payload.setType((byte) HCIEventConstants.EVT_Command_Status);
		payload.writeByte((byte) 0x00);
		payload.writeByte((byte) 0x04);
		payload.write(opCode);
		sendPacket(payload);
		byte[] h = PacketDigest.firstHalf(command);
		int chIndex = ByteHelper.getConnectionHandleAsInt(h);
		byte bCode;
		bCode = command[5];
		
		HCICommandHandler handler = commandHandler
		        .getHandlerForConnection(chIndex);
		// The second log line runs only when no handler is found for the handle, or when
		// fallThroughFlag is set.
		disconnectLog: {
			if (handler != null)
			{
				writeLog(decryptString("") + 
				        commandHandler.getName() + decryptString("") + handler.getName() + decryptString("") + bCode + decryptString("") + ByteHelper.getByteArrayAsHexString(h));
				commandHandler.removeConnectionHandle(handler.getAddress());
				HciCommandDispatcher dispatcher = handler.getDispatcher();
				dispatcher.handleDisconnectEvent(chIndex, commandHandler.getAddress(),
						bCode);
				if (!fallThroughFlag) {
					break disconnectLog;
				}
			}
			writeLog(decryptString("") + 
			        commandHandler.getName() + decryptString("") + bCode + decryptString("") + ByteHelper.getByteArrayAsHexString(h));
		}
		
		// Interrupts are swallowed silently here, unlike the other pauses.
		try { Thread.sleep(150); } catch (Exception ex) { }
		
		payload.initialize();
		// The local host always gets reason 0x16, whatever reason it sent; the peer gets the
		// original one.
		payload.setType((byte) HCIEventConstants.EVT_Disconnection_Complete);
		payload.writeByte((byte) 0x00);
		payload.write(h);
		payload.writeByte((byte) 0x16);
		sendPacket(payload);
	}
	
	private void sendFriendlyNameReply(PacketBuilder payload, byte[] opCode,
            byte[] command) {
        // Writes to commandBuffer directly; dispatch passes that same object as payload.
        commandBuffer.initialize();
        commandBuffer.setType((byte) HCIEventConstants.EVT_Command_Status);
        commandBuffer.writeByte((byte) 0x00);
        commandBuffer.writeByte((byte) 0x04);
        commandBuffer.write(opCode);
        sendPacket(commandBuffer);
        byte[] b2 = PacketDigest.secondHalf(command);
        // The registry is keyed by the hex string of the address bytes from secondHalf.
        String s = ByteHelper.toHexString(b2);
        String remname = commandHandler.getNameRegistry().getFriendlyName(s);
        try
        {
	        commandBuffer.initialize();
	        commandBuffer.setType((byte) HCIEventConstants.EVT_Remote_Name_Request_Complete);
	        commandBuffer.writeByte((byte) 0x00);
	        commandBuffer.writeReversed(b2);
	        // The name is turned into exactly 248 bytes, the width of the HCI remote name field.
	        // If anything here throws, the Command Status has already gone out and the host gets
	        // no name event, only a log line.
	        byte[] b3 = PacketDigest.toFixedBytes(remname, 248);
	        commandBuffer.write(b3);
	        sendPacket(commandBuffer);
        }
        catch(Exception e)
        {
        	writeLog(
        	        decryptString("") + s + decryptString("") + remname);
        	e.printStackTrace();
        }
    }
	
	/**
	 * Interrupts the running command thread and sends a command complete
	 * reply with no command body.
	 */
	private void sendInterruptingReply(PacketBuilder payload, byte[] opCode) {
		if (commandThread != null)
		{
			commandThread.interrupt();
		}
		payload.setType((byte) HCIEventConstants.EVT_Command_Complete);
		payload.writeByte((byte) 0x04);
		payload.write(opCode);
		payload.writeByte((byte) 0x00);
		sendPacket(payload);
	}
	
	/**
	 * Sends an event carrying a remote address, a data block and a link
	 * type, and writes a trace log entry for it.
	 * 
	 * @param addr
	 *            remote device address.
	 * @param data
	 *            data written after the address.
	 * @param cmd
	 *            original command bytes.
	 * @param evt
	 *            last byte of the event.
	 */
	public void sendConnectionRequest(byte[] addr, byte[] data, byte[] cmd, byte evt) {
		// Writes a trace entry tagged with the handler name and address, then sends Connection
		// Request: reversed address, reversed data, then evt.
		String tag = decryptString("");
		String message = decryptString("") + commandHandler.getName() + decryptString("") + ByteHelper.toHexString(addr) + decryptString("")
				+ decryptString("") + ByteHelper.getByteArrayAsHexString(data)
				+ decryptString("") + evt + "";
		BTLog.writeTraceLogWithTag(commandHandler.getName(), ByteHelper.toHexString(addr), tag, message);
		commandBuffer.initialize();
		commandBuffer.setType((byte) HCIEventConstants.EVT_Connection_Request);
		commandBuffer.writeReversed(addr);
		commandBuffer.writeReversed(data);
		commandBuffer.writeByte(evt);
		sendPacket(commandBuffer);
		// Each call with the flag set flips the static PacketFlags.countingEnabled, so two calls
		// restore it.
		if (fallThroughFlag) {
            PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
        }
	}
	
	/**
	 * Sends a connection complete event for the given remote address.
	 * 
	 * @param addr
	 *            remote device address.
	 * @param pType
	 *            first byte of the event payload.
	 */
	public void sendConnectionNotice(byte[] addr, byte pType) {
		// When getConnectionHandle throws for the address, only the stack trace is printed and no
		// event is sent.
		try
		{
			int connectionHandle = commandHandler.getConnectionHandle(addr);
			byte[] var = ByteHelper
					.getConnectionHandleAsByteArray(connectionHandle);
			writeLog(decryptString("") + connectionHandle + decryptString("") + ByteHelper.getByteArrayAsHexString(var) + decryptString("") + commandHandler.getName() + decryptString("") + ByteHelper.toHexString(addr) + decryptString("") + pType);
			
			commandBuffer.initialize();
			commandBuffer.setType((byte) HCIEventConstants.EVT_Connection_Complete);
			// pType is the first byte, then the handle, reversed address, 0x01 and 0x00, as in
			// dispatch case 9.
			commandBuffer.writeByte(pType);
			commandBuffer.write(var);
			commandBuffer.writeReversed(addr);				
			commandBuffer.writeByte((byte) 0x01);
			commandBuffer.writeByte((byte) 0x00);
			sendPacket(commandBuffer);	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Listeners are notified by notifyListeners from the pairing paths of dispatch and from other
	 * dispatchers.
	 */
	public void addListener(ConnectionStatusListener listener) {
		listeners.put(listener, "");		
	}

	public void removeListener(ConnectionStatusListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Removes the connection handle of a locally severed connection and sends
	 * a disconnection complete event.
	 */
	private void handleDisconnectEvent(int connectionHandle, byte[] address,
			byte disconnectReason) {
		// Called on the peer's dispatcher from handleDisconnectComplete; private members of
		// another instance of this class can be reached in Java. The handle number is the
		// caller's, so both hosts name the same handle.
		try {
			byte[] conHandle = ByteHelper
					.getConnectionHandleAsByteArray(connectionHandle);
			commandHandler.removeConnectionHandle(address);
			writeLog(decryptString("") + commandHandler.getName() + decryptString("") + ByteHelper.getByteArrayAsHexString(conHandle));
			commandBuffer.initialize();
			commandBuffer.setType((byte) HCIEventConstants.EVT_Disconnection_Complete);
			commandBuffer.writeByte((byte) 0x00);
			commandBuffer.write(conHandle);
			commandBuffer.writeByte(disconnectReason);
			sendPacket(commandBuffer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sends a Link Key Request event for the given address.
	 * 
	 * @param address
	 *            remote device address.
	 */
	private void sendLinkKeyRequest(byte[] address) {
		// Uses its own builder, so the commandBuffer of the dispatcher it runs on is left
		// untouched; dispatch case 11 calls it on the peer.
		PacketBuilder out = new PacketBuilder();
		out.initialize();
		out.setType((byte) HCIEventConstants.EVT_Link_Key_Request);
		out.writeReversed(address);
		sendPacket(out);
	}
	
	/**
	 * Reason 0x00 is used by the paths where pairing goes through; case 14 passes 0x05 through
	 * cancelPair instead.
	 */
	private void notifyListenersDefault() {
		notifyListeners((byte) 0x00);
	}
	
	/**
	 * Sends a PIN Code Request event for the given address.
	 * 
	 * @param address
	 *            remote device address.
	 */
	private void sendPinCodeRequest(byte[] address) {
		// Fresh builder, as in sendLinkKeyRequest; dispatch calls it on both its own and the
		// peer's dispatcher.
		PacketBuilder out = new PacketBuilder();
		out.initialize();
		out.setType((byte) HCIEventConstants.EVT_PIN_Code_Request);
		out.writeReversed(address);
		sendPacket(out);
	}
	
	/**
	 * Sends a link key event for the given address and then notifies the
	 * registered listeners.
	 * 
	 * @param address
	 *            remote device address.
	 * @param linkKey
	 *            link key to send.
	 */
	private void sendLinkKeyNotification(byte[] address, byte[] linkKey) {
		// If both handle lookups throw, the outer catch prints the trace and neither the event nor
		// the listener call happens.
		try {
			int connectionHandle;
			try
			{
				connectionHandle = commandHandler.findConnectionHandle(address);
			}
			catch (Exception ex) 
			{
				connectionHandle = commandHandler.getConnectionHandle(address);
			}
			ByteHelper.getConnectionHandleAsByteArray(connectionHandle);
			commandBuffer.initialize();
			commandBuffer.setType((byte) HCIEventConstants.EVT_Link_Key_Notification);
			commandBuffer.writeReversed(address);
			commandBuffer.writeReversed(linkKey);
			commandBuffer.writeByte((byte) 0x00);
			sendPacket(commandBuffer);
			// Listeners are told only after the event is sent and a 150 ms pause has passed.
			try { Thread.sleep(150); } catch (Exception ex) { }
			notifyListeners((byte) 0x00);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Notifies the registered listeners with the given reason code.
	 */
	private void cancelPair(byte[] payloadWithLinkKey, byte contReason) {
		// Only the reason byte reaches the listeners; any exception is printed and not thrown on.
		try {
			notifyListeners(contReason);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void notifyListeners(byte contReason) {				
		// Hashtable gives no defined order, so listeners may be called in any order.
		Enumeration en = listeners.keys();
		while (en.hasMoreElements()) {
			// A listener that throws is printed and the loop moves on to the next. With
			// fallThroughFlag set, the loop stops after the first failure.
			try {
				((ConnectionStatusListener) en.nextElement())
				.onResult(contReason);
			} catch (Exception ex) {					
				ex.printStackTrace();
				if (fallThroughFlag) {
	                break;
	            }
			}
		}
	}
	
	/**
	 * Sends the specified packet of type {@link PacketBuilder PacketBuilder}
	 * 
	 * @param packet
	 *            {@link PacketBuilder PacketBuilder} to be sent.
	 */
	public void sendPacket(PacketBuilder packet) {
		// Serialises the builder and sends it through this dispatcher's own handler; calling it on
		// a peer's dispatcher sends to that peer's host.
		byte[] arrayOfBytes = packet.toBytes();
		commandHandler.sendData(arrayOfBytes);
	}
	
	private void writeLog(String message) {	
		// Passes this dispatcher as the log source.
		Debug.writeLog(this, message);
	}
	
	// XORs each character with a five-value key cycle; the first character
	// is always processed.
	private static String decryptString(String string) {		
		// The early return is required: the do-while body runs before its test and would index
		// into an empty array. Positions cycle through the five keys, so indexes 0 and 5 both use
		// 0x50 and index 4 uses 0x74; applying the method twice gives back the input.
		if (string.length() == 0) { return string; }
		char[] schars = string.toCharArray();		
		int len = schars.length;
		int i = 0;
		do {
			switch (i % 5) {
			default:
				schars[i] ^= 0x74;
				break;
			case 0:
				schars[i] ^= 0x50;
				break;
			case 1:
				schars[i] ^= 0x28;
				break;
			case 2:
				schars[i] ^= 0x09;
				break;
			case 3:
				schars[i] ^= 0x39;
				break;
			}
			i++;
		} while (i < len);
		return new String(schars);
	}
	
}
