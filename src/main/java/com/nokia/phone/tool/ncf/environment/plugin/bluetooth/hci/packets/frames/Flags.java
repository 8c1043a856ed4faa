/*
 * Wraps an int bit set in which setInitialized and setEnabled can only set bit 0, never clear it,
 * while setRawBits keeps the low eight bits and forces bit 0 on.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.frames;

public class Flags {
	private int bits;

	public Flags() {
		setInitialized(false);
	}

	public boolean hasBitTwo() {
		return (bits & 2) > 0;
	}

	public boolean hasBitFour() {
		return (bits & 4) > 0;
	}

	public int getBits() {
		return bits;
	}

	public void setBits(int bits) {
		this.bits = bits;
	}

	public void setRawBits(int bits) {
		this.bits = (bits & 0xff) | 1;
	}

	public void setInitialized(boolean initialized) {
		bits |= initialized ? 1 : 0;
	}

	public void setEnabled(boolean enabled) {
		bits |= enabled ? 1 : 0;
	}
}
