package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.frames;

public class CrcState {
	private static final int[] table = {};
	private int state = 255;

	public void update(int value) {
		state = table[state ^ value & 0xff];
	}

	public int getValue() {
		return 255 - state;
	}

	public boolean matches(int value) {
		return table[state ^ value] == 207;
	}
}
