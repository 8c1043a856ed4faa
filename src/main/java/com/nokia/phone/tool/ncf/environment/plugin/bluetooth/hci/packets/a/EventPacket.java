/*
 * Wraps a byte slice as a PacketFlags packet, adds a set of integer code constants, and reads the
 * packet's type from the first byte.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.a;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;

public class EventPacket extends PacketFlags {
	public static final int CODE_0 = 0;
	public static final int CODE_3 = 3;
	public static final int CODE_2 = 2;
	public static final int CODE_1 = 1;
	public static final int CODE_1B = 1;

	public static final int CODE_5 = 5;

	public static final int CODE_66 = 66;

	public static final int CODE_68 = 68;

	public static final int CODE_70 = 70;

	public static final int CODE_71 = 71;

	public static final int CODE_72 = 72;

	public static final int CODE_73 = 73;

	public static final int CODE_74 = 74;

	public static final int CODE_76 = 76;

	public static final int CODE_77 = 77;

	public static final int CODE_78 = 78;

	public static final int CODE_80 = 80;

	public static final int CODE_81 = 81;

	public static final int CODE_82 = 82;

	public static final int CODE_192 = 192;

	public static final int CODE_195 = 195;

	public static final int CODE_196 = 196;

	public static final int CODE_203 = 203;

	public static final int CODE_207 = 207;

	public static final int CODE_147 = 147; // 93h

	public EventPacket() {
	}

	public EventPacket(byte[] dt, int ofs, int sz) {
		super(dt, ofs, sz);
	}

	/**
	 * Returns the two topmost bits of the first byte.
	 */
	@Override
	public int getType() {
		int counter = EventCounter.counter;
		// The 0x3 mask keeps the result in 0..3 even if getByte yields a sign-extended negative
		// value; for example, a first byte of 0xC5 gives 0xC5 >>> 6 = 3.
		int type = (getByte(0) >>> 6) & 0x3;
		// Each call made while EventCounter.counter is nonzero flips the shared
		// PacketFlags.countingEnabled flag, so two such calls restore it; the returned type is the
		// same either way.
		if (counter != 0) {
			PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
		}
		return type;
	}

}
