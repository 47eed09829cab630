package com.veltera.so;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.veltera.rts.VelteraRuntimeException;
import com.veltera.types.NumericVar;
import com.veltera.types.Pic9Comp_5;
import com.veltera.types.PicX;

/**
 * Calls C library functions the way a compiled program does, through the native libdyncall.
 */
class DynamicCallTest {

	/** A data item holding text ended by a zero byte, as C reads a string. */
	static PicX cString(String s) {
		// ISO-8859-1 gives one byte per character, and the added '\0' ends the C string.
		byte[] b = (s + '\0').getBytes(StandardCharsets.ISO_8859_1);
		return new PicX(b, 0, b.length, null, null, "TEXT", false, false);
	}

	static int errorNumber(Runnable call) {
		return assertThrows(VelteraRuntimeException.class, call::run).getErrorNumber();
	}

	@Test
	void callChangesItemBytesAndReturnsResult() {
		// a COMP-5 item whose value is cached ahead of its bytes: the call must win over the cache
		Pic9Comp_5 addr = new Pic9Comp_5(new byte[4], 0, 4, false, 10, 0, null, null, "ADDR",
				false, true);
		// This cached 7 must not be what is read after the call writes the bytes.
		addr.set(7);
		// inet_pton(AF_INET, "127.0.0.1", addr) answers 1 and stores the address bytes
		Object ret = new DynamicCall("inet_pton", DynamicCall.STDC_CALL_CONV)
				.call(new Object[] { 2, cString("127.0.0.1"), addr });
		assertEquals(1, ((NumericVar) ret).toint());
		assertArrayEquals(new byte[] { 127, 0, 0, 1 }, addr.getBytes());
		// 127, 0, 0, 1 read little-endian give 0x0100007F.
		assertEquals(0x0100007F, addr.toint()); // the bytes in the machine's (little-endian) order
	}

	@Test
	void openAndLoadOpensLibraryAndUnloadClosesIt() {
		DynamicCall crypt = new DynamicCall("crypt", DynamicCall.STDC_CALL_CONV);
		Object[] args = { cString("secret"), cString("ab") };
		// Error 2 means no opened library defines the function.
		assertEquals(2, errorNumber(() -> crypt.call(args))); // no library opened so far holds it
		// opens libcrypt.so; crypt answers a pointer to the hash, never null here
		assertNotEquals(0, ((NumericVar) crypt.openAndLoad(args)).toint());
		crypt.call(args);
		// unload answers an empty string here, and the function is unknown again afterwards.
		assertEquals("", DynamicCall.unload("libcrypt.so"));
		assertEquals(2, errorNumber(() -> crypt.call(args)));
	}
}
