package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.content.h4hci;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.TestPipeline;

import org.junit.Test;

public class H4HCIContentHandlerTest {

    @Test
    public void commandSplitAcrossReadsReachesEnvironmentWhole() throws Exception {
        TestPipeline pipeline = new TestPipeline(new H4HCIContentHandler());
        pipeline.fromDevice(0x01, 0x03);
        assertEquals(0, pipeline.toEnvironment.size());
        pipeline.fromDevice(0x0c, 0x00);
        assertEquals(1, pipeline.toEnvironment.size());
        assertArrayEquals(TestPipeline.bytes(0x01, 0x03, 0x0c, 0x00), pipeline.toEnvironment.get(0));
    }

    @Test
    public void leadingByteThatIsNoPacketTypeIsDropped() throws Exception {
        TestPipeline pipeline = new TestPipeline(new H4HCIContentHandler());
        pipeline.fromDevice(0x07, 0x04, 0x0e, 0x01, 0x00, 0x02, 0x01, 0x20, 0x01, 0x00, 0x55);
        assertEquals(2, pipeline.toEnvironment.size());
        assertArrayEquals(TestPipeline.bytes(0x04, 0x0e, 0x01, 0x00), pipeline.toEnvironment.get(0));
        assertArrayEquals(TestPipeline.bytes(0x02, 0x01, 0x20, 0x01, 0x00, 0x55),
                pipeline.toEnvironment.get(1));
    }

    @Test
    public void packetFromEnvironmentGoesToDeviceUnchanged() throws Exception {
        TestPipeline pipeline = new TestPipeline(new H4HCIContentHandler());
        pipeline.toDevice(0x04, 0x0e, 0x01, 0x00);
        assertArrayEquals(TestPipeline.bytes(0x04, 0x0e, 0x01, 0x00), pipeline.device.get(0));
    }
}
