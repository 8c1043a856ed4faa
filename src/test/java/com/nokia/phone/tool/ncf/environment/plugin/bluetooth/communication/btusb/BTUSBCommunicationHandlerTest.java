/*
 * Tests the USB communication handler: reading its XML settings through the generated JAXB
 * classes, sending product traffic through the device and back into the pipeline, and the failures
 * for a missing native library or an unknown device name. Devices come from ExampleHost, which
 * knows usb0 and usb1, and traffic runs through a HostFixture with products added by alias.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.BTUSBHandlerData;
import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.communication.btusb.handlergenerated.ObjectFactory;
import com.nokia.phone.tool.ncf.host.ExampleHost;
import com.nokia.phone.tool.ncf.host.HostFixture;
import com.nokia.phone.tool.ncf.pipeline.CommunicationHandlerException;

import java.io.StringReader;
import java.nio.ByteBuffer;

import javax.xml.bind.UnmarshalException;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

/** The handler against the stand-in loopback device, which knows usb0 and usb1. */
public class BTUSBCommunicationHandlerTest {

    private static Object read(String xml) throws Exception {
        // The unmarshaller comes from the generated ObjectFactory, and the XML text is read
        // through a StreamSource.
        return new ObjectFactory().createUnmarshaller().unmarshal(
                new StreamSource(new StringReader(xml)));
    }

    @Test
    public void settingsXmlIsReadAndAMissingDelayGivesTheDefault() throws Exception {
        BTUSBHandlerData settings = (BTUSBHandlerData) read("<BTUSBHandlerData>"
                + "<DeviceName>usb1</DeviceName><DelayFactor>5</DelayFactor></BTUSBHandlerData>");
        assertEquals("usb1", settings.getDeviceName());
        // The delay factor is kept as text, not as a number.
        assertEquals("5", settings.getDelayFactor());
        // A device whose settings give no delay reports "1".
        assertEquals("1", ExampleHost.usbDevice("usb0").getDelayFactor());
    }

    @Test(expected = UnmarshalException.class)
    public void wrongRootElementIsRefused() throws Exception {
        // Only a BTUSBHandlerData root element is accepted; any other root throws
        // UnmarshalException.
        read("<Settings><DeviceName>usb0</DeviceName></Settings>");
    }

    @Test
    public void productBytesGoThroughTheDeviceAndComeBackIntoThePipeline() throws Exception {
        HostFixture fixture = new HostFixture();
        BTUSBCommunicationHandler device = ExampleHost.usbDevice("usb0");
        fixture.host.addProduct("A", "h4", 0);
        // Product U is bound to the usb0 device, while A uses the plain h4 setup.
        fixture.host.addProduct("U", "h4", 1, device);
        fixture.send("A", "01 03 0c 00");
        // A command that A sends must come back to A unchanged after passing through the device.
        fixture.expect("A", "01 03 0c 00");
        // Traffic must still pass after the device is stopped and started again.
        device.stop();
        device.start();
        fixture.send("A", "01 09 10 00");
        fixture.expect("A", "01 09 10 00");
        fixture.host.close("U");
    }

    @Test(expected = CommunicationHandlerException.class)
    public void sendWithoutTheNativeLibraryFails() throws Exception {
        BTUSBCommunicationHandler device = ExampleHost.usbDevice("usb0");
        // With the integration path pointing at a directory that does not exist, the send must
        // fail with CommunicationHandlerException.
        device.setIntegrationPath("/nonexistent");
        device.send(ByteBuffer.wrap(HostFixture.bytes("01 03 0c 00")));
    }

    @Test
    public void unknownDeviceFailsWithTheKnownOnes() throws Exception {
        BTUSBCommunicationHandler device = ExampleHost.usbDevice("usb7");
        try {
            // Both checkSettings and start must reject an unknown device name, with a message that
            // lists the known names usb0 and usb1.
            device.checkSettings();
            fail("checked");
        } catch (CommunicationHandlerException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("usb0") && e.getMessage().contains("usb1"));
        }
        try {
            device.start();
            fail("started");
        } catch (CommunicationHandlerException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("usb0") && e.getMessage().contains("usb1"));
        }
    }
}
