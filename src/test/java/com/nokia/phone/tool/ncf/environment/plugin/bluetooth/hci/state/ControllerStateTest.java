/*
 * Tests the controller state alone: two generated link keys differ and leave the
 * LINK_KEY_ASSOCIATED template as it was, and reset puts scan enable back to 0 and max slots to 7.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.state;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.HCIConstants;

import java.util.Arrays;

import org.junit.Test;

public class ControllerStateTest {

    @Test
    public void generatedLinkKeysDifferAndLeaveTheTemplate() {
        // The template is copied first so that any change made by generateLinkKey shows up in the
        // comparison.
        byte[] template = HCIConstants.LINK_KEY_ASSOCIATED.clone();
        byte[] first = ControllerState.generateLinkKey();
        byte[] second = ControllerState.generateLinkKey();
        assertFalse(Arrays.equals(first, second));
        assertArrayEquals(template, HCIConstants.LINK_KEY_ASSOCIATED);
    }

    @Test
    public void resetRestoresDefaultsAndMaxSlotsAreKept() {
        ControllerState state = new ControllerState();
        state.setScanEnable((byte) 3);
        state.setMaxSlots((byte) 5);
        assertEquals(5, state.getMaxSlots());
        state.reset();
        assertEquals(0, state.getScanEnable());
        // A max slots value of 5 is read back before reset, and 7 after it.
        assertEquals(7, state.getMaxSlots());
    }
}
