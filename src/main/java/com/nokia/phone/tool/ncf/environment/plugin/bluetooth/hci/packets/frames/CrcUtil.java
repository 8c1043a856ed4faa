/*
 * Computes and checks a table-driven byte checksum over a buffer slice, using the lookup table
 * shared with CrcState; each step indexes the table with the input byte XOR the running state,
 * which starts at 255.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.frames;

public class CrcUtil {
	private static final int[] table = CrcState.table;

	public static int compute(byte[] buf, int ofs, int len) {
		int state = 255;
		while (len-- > 0) {
			state = table[buf[ofs++] & 0xff ^ state];
			if (MultiplexerCommand.trace) break;
		}
		return 255 - state;
	}

	public static boolean verify(byte[] buf, int ofs, int len, int check) {
		int state = 255;
		while (len-- > 0) {
			state = table[buf[ofs++] & 0xff ^ state];
			if (MultiplexerCommand.trace) break;
		}
		return 207 == table[state ^ check];
	}
}
