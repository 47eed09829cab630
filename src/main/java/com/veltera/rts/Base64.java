package com.veltera.rts;

/**
 * Base64 encoding, as used for the Basic authorization header.
 */
public class Base64
{
	private Base64()
	{
	}

	/**
	 * Encodes the bytes in standard Base64 (with padding, no line breaks).
	 */
	public static byte[] encode(byte[] data)
	{
		// Returns a new array and leaves data unchanged.
		return java.util.Base64.getEncoder().encode(data);
	}
}
