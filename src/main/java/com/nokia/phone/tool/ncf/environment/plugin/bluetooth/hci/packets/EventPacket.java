/*
 * Walks a sequence of type-length-value records, each a type byte, a parameter-length byte and
 * that many parameter bytes. parseHeader positions the view inside an HciEventPacket's payload.
 * skipToType and skipRecord then move offset from record to record, while getType, getParamLength
 * and getValue read the record at the current offset.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets;

public class EventPacket extends PacketFlags
{
	public static final int KIND_BASIC = 1;
	public static final int KIND_EXTENDED = 2;
	public static final int MAX_PAYLOAD = 672;

	/**
	 * Builds one record with the given type, parameter length 1 and value 0, so getValue returns 0
	 * and recordLength returns 3.
	 */
	public static EventPacket create(int expectedEvent)
	{
		EventPacket req = new EventPacket();
		req.data = new byte[] { (byte) expectedEvent, 1, 0 };
		req.offset = 0;
		req.length = 3;

		return req;
	}

	public EventPacket()
	{
	}

	public EventPacket(byte[] buffer, int offset, int length)
	{
		super(buffer, offset, length);
	}

	/**
	 * Accepts only a base whose param length is 1 and whose handle field is 4 or 5. The record
	 * list then starts 8 or 10 bytes past the header and shares the base's buffer; any other base
	 * throws IllegalArgumentException.
	 */
	public void parseHeader(HciEventPacket base)
	{
		if (base.getParamLength() == 1)
		{
			int kind = base.getConnectionHandle();
			if ((kind == 4) || (kind == 5))
			{
				this.data = base.getBuffer();

				if (kind == 4)
				{
					this.offset = (base.getOffset() + base.getHeaderLength() + 8);
					this.length = (base.getPayloadLength() - 8);
					if (!HCIPacket.skipLoop)
						return;
				}
				this.offset = (base.getOffset() + base.getHeaderLength() + 10);
				this.length = (base.getPayloadLength() - 10);
				return;
			}
			throw new IllegalArgumentException(decode(""));
		}

		throw new IllegalArgumentException(decode(""));
	}

	/**
	 * Returns true with offset on the first record of that type. It returns false when offset is
	 * already past the array or when the next record would start at or beyond its end.
	 */
	public boolean skipToType(int type)
	{
		if (this.offset >= this.data.length)
		{
			return false;
		}
		while (getType() != type)
		{
			if (canSkip())
			{
				skipRecord();
			}
			else
			{
				return false;
			}
		}
		return true;
	}

	public boolean skipRecord()
	{
		if (canSkip())
		{
			this.offset += recordLength();
			return true;
		}

		return false;
	}

	public boolean hasMore()
	{
		return this.offset < this.data.length;
	}

	public boolean canSkip()
	{
		// Compares against the whole array length, not the view's length field.
		return this.offset + recordLength() < this.data.length;
	}

	/**
	 * Two header bytes plus the parameters; a one-byte parameter gives 3.
	 */
	public int recordLength()
	{
		return getParamLength() + 2;
	}

	public int getParamLength()
	{
		return getByte(1);
	}

	public int getType()
	{
		return getByte(0);
	}

	/**
	 * Returns 0 for any parameter length other than 1 or 2.
	 */
	public int getValue()
	{
		int len = getParamLength();
		if (len == 1)
			return getByte(2);
		if (len == 2)
		{
			return getShort(2);
		}

		return 0;
	}

	public String toString()
	{
		return decode("") + getType() + decode("") + getValue();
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
					key = 101;
					break;
				case 1:
					key = 73;
					break;
				case 2:
					key = 40;
					break;
				case 3:
					key = 26;
					break;
				default:
					key = 96;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		while (i < chars.length);
		return new String(chars);
	}
}
