/*
 * Connects a pipeline communication handler to a native USB Bluetooth driver, reached through a
 * BTUSBNativeHandler that is created on first use and dropped in unregister. checkSettings checks
 * the driver install status and that the configured device name is among the names the driver
 * reports. start opens that device and registers this object as its data listener, and stop closes
 * it. Outgoing buffers pass from send to the native write, and incoming data arrives in
 * dataReceived and goes on to the base class receive; both paths can be slowed by a delay taken
 * from the delay factor. Native calls and mutable state are guarded by the shared lock object.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb;

import com.nokia.phone.tool.ncf.base.util.Debug;
import com.nokia.phone.tool.ncf.base.util.NCFEnvUtils;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.util.ByteHelper;
import com.nokia.phone.tool.ncf.pipeline.AbsComHandler;
import com.nokia.phone.tool.ncf.pipeline.CommunicationHandlerException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Handles communication for the <code>btusb</code> communication handler type.
 * <P>
 * Methods that use the native handler synchronize on a common lock, so two
 * threads calling them simultaneously do not interfere.
 * </P>
 * 
 */
public class BTUSBCommunicationHandler extends AbsComHandler implements
		IBTUSBHCIDataListener {

	/**
	 * Fallback that getDelay returns when the delay factor is missing, not a number or out of
	 * range.
	 */
	private final int DEFAULT_DELAY_FACTOR = 1;

	private final int CODE_TWO = 2;

	private final int OPEN_NO_DEVICE = 3;

	private final int CODE_FOUR = 4;

	private final int EVENT_NONE = 0;

	private final int EVENT_ONE = 1;

	private final int EVENT_TWO = 2;

	private final int EVENT_THREE = 3;

	private final int EVENT_FOUR = 4;

	private final int EVENT_FIVE = 5;

	/**
	 * The OPEN_ values are matched against the codes returned by the native open and
	 * getDriverInstallStatus, with 0 meaning success.
	 */
	private final int OPEN_OK = 0;

	private final int OPEN_ONE = 1;

	private final int OPEN_TWO = 2;

	/**
	 * Created lazily by checkSettings, start, stop or send, and set back to null by unregister so
	 * the next use builds a fresh one.
	 */
	private BTUSBNativeHandler nativeHandler = null;

	/**
	 * The name of the device to open.
	 */
	private String deviceName;

	private String delayFactor;

	private Object lock = new Object();

	/**
	 * True between a successful start and the next stop; start refuses to run twice and stop
	 * refuses to run when this is false.
	 */
	private boolean started = false;

	public static int counter;
	
	/**
	 * When counter is already non-zero, each new instance flips the global
	 * PacketFlags.countingEnabled flag.
	 */
	public BTUSBCommunicationHandler() {
		super();
		if (counter != 0) {
			PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
		}
	}
	
	private BTUSBNativeHandler createNativeHandler()
			throws CommunicationHandlerException {
		// Any Exception or Error is reported as a CommunicationHandlerException, including a
		// failed library load, which the BTUSBNativeHandler constructor already turns into that
		// exception type.
		try {
			return new BTUSBNativeHandler(
					super.getIntegrationPath());

		} catch (Exception e) {
			e.printStackTrace();
			throw new CommunicationHandlerException(
					decodeString(""));
		} catch (Error e) {
			e.printStackTrace();
			throw new CommunicationHandlerException(
					decodeString(""));
		}
	}

	public void unregister() {
		super.unregister();
		// Errors from close are only printed, so unregister always finishes with the native
		// handler cleared.
		synchronized (lock) {
			if (nativeHandler != null) {
				try {
					nativeHandler.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				nativeHandler = null;
			}
		}
	}

	/**
	 * Called to check the USB communication mechanism integrity. If there is a
	 * problem an exception is thrown.
	 * 
	 * @throws CommunicationHandlerException
	 *             if a failure occurs
	 */
	public void checkSettings() throws CommunicationHandlerException {


int i;
String deviceName;
synchronized (lock)
{
try
{
if (nativeHandler == null)
{
nativeHandler = createNativeHandler();
}

// Any non-zero install status fails the check with error code 2 (EVENT_TWO), whether it is 1 or
// another value.
switch (nativeHandler.getDriverInstallStatus())
{
case OPEN_OK:
break;
case OPEN_ONE:
             throw new CommunicationHandlerException(decodeString(""),
                                                   EVENT_TWO);
default:
           throw new CommunicationHandlerException(decodeString(""),
                                                   EVENT_TWO);
}
}
catch (CommunicationHandlerException e)
{
throw e;
}
catch (Exception e)
{
throw new CommunicationHandlerException(
new StringBuffer(decodeString("")).append(e.getMessage()).toString(),
                EVENT_TWO);
}
catch (Error e)
{
throw new CommunicationHandlerException(
new StringBuffer(decodeString("")).append(e.getMessage()).toString(),
                EVENT_TWO);
}

try
{
String[] deviceNames;
boolean matched = false;
deviceName = getDeviceName();
deviceNames = nativeHandler.getDeviceNames();
// A null or empty device list fails with error code 3; a non-empty list without an exact,
// case-sensitive match fails with a message naming the configured device followed by every
// available name.
if (deviceNames != null && deviceNames.length > 0)
{
for (i = 0; i < deviceNames.length;
     i++)

{

if (deviceNames[i].equals(deviceName))
{
matched = true;
break;
}

}
if (!matched)
{
String message = new StringBuffer(
                    decodeString("")).append(getDeviceName())
                    .append(decodeString("")).append(
                    decodeString(""))
                    .toString();
for (i = 0; i < deviceNames.length; i++)
{

if (i > 0)
{
message = new StringBuffer(message).append(decodeString("")).toString();
}
message = new StringBuffer(message).append(deviceNames[i]).toString();
}
throw new CommunicationHandlerException(message);
}
}
else
{
throw new CommunicationHandlerException(decodeString(""),
                OPEN_NO_DEVICE);
}
}
catch (CommunicationHandlerException e)
{
throw e;
}
catch (Exception e)
{
e.printStackTrace();
throw new CommunicationHandlerException(e.getMessage());
}
catch (Error e)
{
e.printStackTrace();
throw new CommunicationHandlerException(e.getMessage());
}
}

// counter is increased only for checks that passed both the driver and device-name tests while
// counting is enabled.
if (PacketFlags.countingEnabled)
{
counter++;

}
	}

	public String getSingletonSettings() {
		String res = getDeviceName();
		if (res != null) {
			res = res.toUpperCase();
		}
		return res;
	}

	/**
	 * Called to enable the USB communication mechanism. When started, this
	 * handler is registered as listener for the data of the device.
	 * 
	 * @throws CommunicationHandlerException
	 *             if a failure occurs
	 */
	public void start() throws CommunicationHandlerException {

int i;
synchronized (lock)
{
if (started) 
{
throw new CommunicationHandlerException(
new StringBuffer(decodeString("")).append(getDeviceName())
.append(decodeString("")).append(
decodeString(""))
.toString());

}

if (nativeHandler == null)
{
nativeHandler = createNativeHandler();

}

int result;
try
{

// open returns a status code; 0 leads to listener registration below, and any other value builds
// an error message whose tail depends on the code.
result = nativeHandler.open(getDeviceName());
if (result != OPEN_OK)
{

String msg =
new StringBuffer(
decodeString(""))
.append(getDeviceName())
.append(decodeString("")).toString();
switch (result)
{

case OPEN_ONE:
msg += decodeString("");
break;

case OPEN_TWO:

msg += decodeString("");
break;

// For the no-device code the message is extended with the names the driver currently reports, when
// there are any.
case OPEN_NO_DEVICE:

String[] driversPresent = nativeHandler.getDeviceNames();
msg += decodeString("");
if (driversPresent != null && driversPresent.length > 0)
{
String list = msg + decodeString("");
for (i = 0; i < driversPresent.length; i++)

{
if (i != 0)
{
list += decodeString("");
}
list += driversPresent[i];
}
msg = list + "";
}

break;

case CODE_FOUR:

msg += decodeString("");
break;

default:
// Codes without their own case have their numeric value appended, so a result of 7 appears as the
// number 7 in the message.
msg += decodeString("") + result + "";

}
throw new CommunicationHandlerException(msg);

}

// The listener is registered only after a successful open, and started is set last, so a failure
// leaves the handler stopped.
nativeHandler.addHCIDataListener(this);
started = true;

}
catch (IOException e)
{
throw new CommunicationHandlerException(new StringBuffer(decodeString("")).append(getDeviceName())
.append(decodeString("")).append(e.getMessage()).toString());
}
}
	}

	/**
	 * Called to disable the USB communication mechanism. Closes the device.
	 * 
	 * @throws CommunicationHandlerException
	 *             if a failure occurs
	 */
	public void stop() throws CommunicationHandlerException {
		synchronized (lock) {
			if (!started) {
				started = false;
				throw new CommunicationHandlerException(
						decodeString(""));
			}

			// The native handler may have been cleared by unregister, so one is recreated to make
			// the close call possible.
			if (nativeHandler == null) {
				nativeHandler = createNativeHandler();
			}

			try {
				// started is cleared before close, so the handler counts as stopped even if close
				// throws.
				started = false;
				nativeHandler.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw new CommunicationHandlerException(
						new StringBuffer(
								decodeString(""))
								.append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * Function for sending data. Buffers that are not direct are copied to a
	 * direct buffer, and sending is delayed according to the delay factor.
	 * 
	 * @param buffer
	 *            byte buffer to be sent
	 * @throws CommunicationHandlerException
	 *             if a failure occurs
	 */
	protected synchronized void send(ByteBuffer buffer)
			throws CommunicationHandlerException {


synchronized (lock)
{
try
{
if (nativeHandler == null)
{
nativeHandler = createNativeHandler();
}
// Direct buffers are written as they are, with no delay; other buffers have their bytes copied
// into a newly allocated direct buffer first.
if (!buffer.isDirect())
{
byte[] bufArray = ByteHelper.getAsByteArray(buffer);
if (bufArray != null && bufArray.length > 0)
{
ByteBuffer directBuf = ByteBuffer.allocateDirect(bufArray.length);
directBuf.put(bufArray);
int delay = getDelay();
if (delay > 0)
{
try
{
// delay in milliseconds grows with the amount of data
int t = delay * 4 * bufArray.length / 3;
if (t > 0)
{
Thread.sleep(t);
}
}
catch (Exception e)
{
e.printStackTrace();
}
}
nativeHandler.write(directBuf);

if (BTUSBCommunicationHandler.counter != 0)
{
log(decodeString(""));
}
}
else
{
log(decodeString(""));
}
// When counter is non-zero, the original buffer is also written after the direct copy.
if (BTUSBCommunicationHandler.counter != 0)
{
log(decodeString(""));

nativeHandler.write(buffer);
}
}
else
{
log(decodeString(""));
nativeHandler.write(buffer);
}
}
catch (IOException e)
{
e.printStackTrace();
throw new CommunicationHandlerException(new StringBuffer(decodeString("")).append(e.getMessage()).toString());
}
catch (CommunicationHandlerException e)
{
throw e;
}
catch (Exception e)
{
e.printStackTrace();
throw new CommunicationHandlerException(e.getMessage());
}
catch (Error e)
{
e.printStackTrace();
throw new CommunicationHandlerException(e.getMessage());
}
catch (Throwable t)
{
t.printStackTrace();
}
}

	}

	/**
	 * Called by the native handler when data is received from the device. The
	 * data is passed on after a delay according to the delay factor.
	 * 
	 * @param buffer
	 *            byte buffer which contains the received data
	 */
	public synchronized void dataReceived(ByteBuffer buffer) {


synchronized (lock)
{
try
{
// The length is taken from the buffer capacity, not from its position or limit, and the position
// is moved to the end before the bytes are extracted.
int bufferLength = buffer.capacity();
if (bufferLength > 0)
{
buffer.position(bufferLength);
byte[] bufArray= NCFEnvUtils.getAsByteArray(buffer);

// ByteBuffer.allocate gives a heap buffer, not a direct one, and this copy is what is passed to
// the base class.
ByteBuffer directBuf = ByteBuffer.allocate(bufArray.length);
directBuf.put(bufArray);
int delay = getDelay();
if (delay > 0)
{
try
{
int t = delay * 4 * bufferLength / 3;
if (t > 0)
{
Thread.sleep(t);
}

}
catch (Exception e)
{
e.printStackTrace();
}
}
super.receive(directBuf);
if (counter != 0)
{
log(decodeString(""));
}

}
else
{
log(decodeString(""));

}
}
catch (CommunicationHandlerException e)
{
e.printStackTrace();
}
}
	}

	/**
	 * Type 1 is only logged; types 2, 3 and 4 write an error log that includes the device name;
	 * every other type, including 0 and 5, writes an error log that includes the numeric type.
	 */
	public synchronized void deviceEventReceived(int type) {
		switch (type) {
		case EVENT_ONE:
			log(decodeString(""));
			break;
		case EVENT_TWO:
			super.writeErrorLog(
					decodeString(""),
					new StringBuffer(
							decodeString(""))
							.append(getDeviceName())
							.append(decodeString(""))
							.toString());
			break;
		case EVENT_THREE:
			super.writeErrorLog(
					decodeString(""),
					new StringBuffer(
							decodeString(""))
							.append(getDeviceName())
							.append(decodeString(""))
							.toString());
			break;
		case EVENT_FOUR:
			super.writeErrorLog(
					decodeString(""),
					new StringBuffer(
							decodeString(""))
							.append(getDeviceName())
							.append(decodeString(""))
							.toString());
			break;
		default:
			super.writeErrorLog(
					decodeString(""),
					new StringBuffer(decodeString("")).append(
							type).toString());
		}
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * Normalizes the stored string: null gives 1, "5" gives 5, "0" gives 0 and so disables delays,
	 * and "25", "-3" or "abc" all give 1.
	 */
	private int getDelay() {
		int res;
		synchronized (lock) {

if (delayFactor == null)
{
res = DEFAULT_DELAY_FACTOR;
}
else
{
try
{
res = Integer.parseInt(delayFactor);
if (res < 0)
{
res = DEFAULT_DELAY_FACTOR;
}
else if (res > 20)
{
res = DEFAULT_DELAY_FACTOR;
}
}
catch (Exception e)
{
res = DEFAULT_DELAY_FACTOR;
}
}
		}
		return res;
	}

	/**
	 * Sets the delay factor used to delay sent and received data. Values that
	 * are not numbers or lie outside 0 to 20 are treated as 1.
	 * 
	 * @param delayFactor
	 *            the delay factor
	 */
	public void setDelayFactor(String delayFactor) {
		synchronized (lock) {
			// The raw string is stored unchanged, and range checks are applied only when it is
			// read through getDelay.
			this.delayFactor = delayFactor;
			getDelay();
		}
	}

	/**
	 * Gets the delay factor.
	 * 
	 * @return the delay factor
	 */
	public String getDelayFactor() {
		String res;
		synchronized (lock) {
			// Returns the normalized value, so after setDelayFactor("30") this returns "1".
			res = new StringBuffer().append("").append(getDelay()).toString();
		}
		return res;
	}

	private void log(String msg) {
		Debug.writeLog(this, msg);
	}
	

/**
 * XORs each character with a key chosen by its index modulo 5 from a repeating five-value
 * sequence; applying it twice returns the original text.
 */
private static String decodeString(String text) {
char[] charArray = text.toCharArray();
for ( int i = charArray.length - 1; i >= 0; i-- ) {
char key = 0;
switch ( i % 5 ) {
case 0:
key = 115;
break;
case 1:
key = 41;
break;
case 2:
key = 48;
break;
case 3:
key = 33;
break;
default:
key = 116;
break;
}
charArray[i] ^= key;
}
return new String ( charArray );
}

}
