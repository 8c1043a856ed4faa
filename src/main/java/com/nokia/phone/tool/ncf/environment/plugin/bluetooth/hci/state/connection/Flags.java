/*
 * Holds a bitmask of connection flags and tests single bits of it; getValue and getCode return the
 * same value.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.state.connection;

import com.nokia.phone.tool.ncf.base.util.Debug;

public class Flags
{
	private int value = 0;
	
	public static final int FLAG_NONE = 0;
	public static final int FLAG_READY = 1;
	public static final int FLAG_WAITING = 2;
	public static final int FLAG_TIMED_OUT = 4;
	public static final int FLAG_RETRY = 8;
	
	public void setValue(int value)
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}
	
	public int getCode()
	{
		return this.value;
	}
	
	public boolean isZero()
	{
		return value == FLAG_NONE;
	}
	
	public boolean isReady()
	{
		return (value & FLAG_READY) != 0;
	}
	
	public boolean isWaiting()
	{
		return (value & FLAG_WAITING) != 0;
	}
	
	public boolean isRetrying()
	{
		// Example: value 10 sets WAITING and RETRY, so masked is 8 and this returns true, while
		// isReady returns false.
		int masked = this.value & FLAG_RETRY;
		this.log(decode("") + masked + decode("") + this.value);
		return masked != 0;
	}
	
	public boolean isAborted()
	{
		// Tests the FLAG_TIMED_OUT bit, value 4.
		return (this.value & FLAG_TIMED_OUT) != 0;
	}
	
	public void log( String m )
	{
		Debug.writeLog(this, m);
	}
	
	private static final String decode(String s)
	{
		// Needed because the loop body runs before its test and would index an empty array.
		if (s.length() == 0) { return s; }
		char[] buf = s.toCharArray();
		int len = buf.length;
		int n = 0;
		
		// XORs each character with a five-character key.
		do
		{
		    buf[n] = (char)(buf[n] ^ "(b\031<\007".charAt(n%5));
		    n++;
		}
		while( n < len );
		
		return new String(buf);
	}

}
