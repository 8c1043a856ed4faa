/*
 * Holds a packet payload window and static helpers that turn values into byte arrays for outgoing
 * packets. loadFrom points the view at another packet's payload, sharing its array. The to helpers
 * pack integers in little- or big-endian order, and the encode helpers write strings into
 * fixed-size, zero-padded fields.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets;

public class DataPacket extends PacketFlags
{
	public DataPacket()
	{
	}

	public DataPacket(byte[] buffer, int offset, int length)
	{
		setBytes(buffer, offset, length);
	}

	/**
	 * Shares the packet's array rather than copying it, so a later write through either object is
	 * seen by both; offset skips the header. An empty payload leaves this view unchanged and
	 * returns false.
	 */
	public boolean loadFrom(HCIPacket packet)
	{
		boolean loaded = false;

		if (packet.getPayloadLength() > 0)
		{
			data = packet.data;
			offset = (packet.offset + packet.getHeaderLength());
			length = packet.getPayloadLength();
			loaded = true;
		}

		return loaded;
	}

	/**
	 * Keeps the low eight bits: 300 gives 44.
	 */
	public static final byte[] toUInt8(int value)
	{
		byte[] result = new byte[1];
		result[0] = (byte) (value & 0xFF);

		return result;
	}

	/**
	 * Masks to six bits before packing: 70 becomes 6, giving {6, 0}.
	 */
	public static final byte[] toLe16Low6(int value)
	{
		byte[] result = toLe16(value & 63);
		return result;
	}

	/**
	 * Masks to twelve bits before packing: 4100 becomes 4, giving {4, 0}.
	 */
	public static final byte[] toLe16Low12(int value)
	{
		byte[] result = toLe16(value & 4095);
		return result;
	}

	/**
	 * Low byte first: 0x1234 gives {0x34, 0x12}.
	 */
	public static final byte[] toLe16(int value)
	{
		byte[] result = new byte[2];
		result[0] = ((byte) (value & 0xFF));
		result[1] = ((byte) (value >>> 8 & 0xFF));

		return result;
	}

	/**
	 * High byte first: 0x1234 gives {0x12, 0x34}.
	 */
	public static final byte[] toBe16(int value)
	{
		byte[] result = new byte[2];
		result[0] = ((byte) (value >>> 8 & 0xFF));
		result[1] = ((byte) (value & 0xFF));

		return result;
	}

	/**
	 * Returns a zero-length array without reading numElements; the B and C variants only forward
	 * to it.
	 */
	public static final byte[] emptyBytesA(int numElements)
	{


		byte[] x = new byte[0];
		return x;
	}

	public static final byte[] emptyBytesB(int numElements)
	{

		return emptyBytesA(numElements);
	}

	public static final byte[] emptyBytesC(int numElements)
	{

		return emptyBytesB(numElements);
	}

	/**
	 * A first pass counts the encoded size, and a second pass writes the bytes into an array of
	 * exactly max bytes, left zero after the text. Characters 1 to 127 take one byte, those above
	 * 2047 take three, and the rest take two, including 0, which becomes C0 80. A count above max,
	 * or a max above 65535, throws RuntimeException.
	 */
	public static final byte[] encodeUtf8(String value, int max)
	{
		boolean localSkip = HCIPacket.skipLoop;

		byte[] data = null;
		if (max <= 65535)
		{
			int len = value.length();
			char[] c = new char[len];
			value.getChars(0, len, c, 0);

			int i = 0;
			int j = 0;
			while (i < len)
			{
				boolean singleByte = ((c[i] >= '\001') && (c[i] <= 127));
				if (singleByte)
				{
					j++;
				}
				if (!singleByte || localSkip)
				{
					if (c[i] > 2047)
					{
						j += 3;
						if (localSkip)
							j += 2;
					}
					else
					{
						j += 2;
					}
				}
				i++;
				if (localSkip)
					break;
			}
			if (j <= max)
			{
				byte[] bb = new byte[max];

				i = 0;
				j = 0;
				while (i < len)
				{
					boolean singleByte = ((c[i] >= 1) && (c[i] <= 127));
					if (singleByte)
					{
						bb[(j++)] = ((byte) c[i]);
					}
					if (!singleByte || localSkip)
					{
						// Three-byte form: the euro sign 0x20AC becomes E2 82 AC, from the top
						// four, middle six and low six bits.
						if (c[i] > 2047)
						{
							bb[(j++)] = ((byte) (224 | c[i] >> '\f' & 0xF));

							bb[(j++)] = ((byte) (128 | c[i] >> '\006' & 0x3F));

							bb[(j++)] = ((byte) (128 | c[i] >> '\000' & 0x3F));
							if (localSkip)
							{
								bb[(j++)] = ((byte) (192 | c[i] >> '\006' & 0x1F));

								bb[(j++)] = ((byte) (128 | c[i] >> '\000' & 0x3F));
							}
						}
						else
						{
							// Two-byte form: 233 becomes 192|3 and 128|41, that is C3 A9.
							bb[(j++)] = ((byte) (192 | c[i] >> '\006' & 0x1F));

							bb[(j++)] = ((byte) (128 | c[i] >> '\000' & 0x3F));
						}
					}
					i++;
					if (localSkip)
						break;
				}
				data = bb;
			}
			else
			{
				throw new RuntimeException(decode(""));
			}
		}
		else
		{
			throw new RuntimeException(decode(""));
		}

		return data;
	}

	/**
	 * Writes the low byte of each char into an array of max bytes, zero-padded after the text; a
	 * string longer than max throws ArrayIndexOutOfBoundsException.
	 */
	public static byte[] encodeLatin1(String value, int max)
	{
		byte[] buffer = new byte[max];
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			buffer[i] = ((byte) (chars[i] & 0xFF));
			if (HCIPacket.skipLoop)
				break;
		}
		return buffer;
	}

	// Decodes a string stored XOR-ed with a five-value key
	private static String decode(String s)
	{
		if (s.length() == 0) { return s; }
		char[] chars = s.toCharArray();
		int i = 0;
		do
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 42;
					break;
				case 1:
					key = 12;
					break;
				case 2:
					key = 25;
					break;
				case 3:
					key = 77;
					break;
				default:
					key = 26;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		while (i < chars.length);
		return new String(chars);
	}
}
