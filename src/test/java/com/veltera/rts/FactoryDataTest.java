/*
 * Tests FactoryData, which holds per-run state: thread-depending data for registered threads,
 * reactions to trace-level and configuration changes, and closing of external files at stop run; a
 * last test covers how UserHandles numbers objects. Several tests put entries into VelteraSystem
 * or set system properties, and they clear them in finally so later tests start without them.
 */
package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.io.CobolFile;
import com.veltera.logger.LoggerFactory;

class FactoryDataTest {
	@TempDir
	Path tmp;

	@Test
	void eachRegisteredThreadGetsItsOwnData() throws Exception {
		FactoryData fd = new FactoryData();
		ThreadDependingData shared = fd.getTdd();
		ThreadDependingData[] seen = new ThreadDependingData[2];
		// Thread a is registered before it starts, so its getTdd gives data of its own; thread b
		// is not registered and gets the shared data.
		Thread a = new Thread(() -> seen[0] = fd.getTdd());
		fd.addThreadDependingData(a);
		a.start();
		a.join();
		Thread b = new Thread(() -> seen[1] = fd.getTdd());
		b.start();
		b.join();
		assertNotSame(shared, seen[0]);
		assertSame(shared, seen[1]);
		assertSame(shared, fd.getTdd());
		// Removing a's data leaves the shared data in place for every other thread.
		fd.removeThreadDependingData(a);
		assertSame(shared, fd.getTdd());
	}

	@Test
	void hearsTraceLevelChanges() throws Exception {
		// Starts without a LoggerFactory entry; the finally block clears it again.
		VelteraSystem.set(LoggerFactory.class, null);
		System.setProperty("veltera.logfile", tmp + "/fd.log");
		try {
			FactoryData fd = new FactoryData();
			assertNull(fd.log);
			// fd follows the level change: C stack tracing gives it a logger, and library stack
			// tracing drops the logger and sets traceLib.
			LoggerFactory.setTraceLevel(LoggerFactory.TR_C_STACK);
			assertNotNull(fd.log);
			assertFalse(fd.traceLib);
			LoggerFactory.setTraceLevel(LoggerFactory.TR_LIB_STACK);
			assertNull(fd.log);
			assertTrue(fd.traceLib);
			Path props = Files.writeString(tmp.resolve("remote.properties"), ".remote.code_prefix=a:b\n");
			// Reloading the properties reaches fd as well; the code_prefix a:b is split at the
			// colon.
			Config.loadProperties(props.toString());
			assertArrayEquals(new String[] {"a", "b"}, fd.getRemoteConnections().codePrefix);
		} finally {
			LoggerFactory.setTraceLevel(0);
			System.clearProperty("veltera.logfile");
			VelteraSystem.set(LoggerFactory.class, null);
			VelteraSystem.set(Config.class, null);
		}
	}

	@Test
	void stopRunClosesTheExternalFiles() {
		int[] finalized = new int[1];
		// The proxy implements CobolFile, counts finalize calls and returns null for every method.
		CobolFile file = (CobolFile) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {CobolFile.class}, (p, m, args) -> {
					if (m.getName().equals("finalize"))
						finalized[0]++;
					return null;
				});
		FactoryData fd = new FactoryData();
		fd.extFiles.put("CUSTOMERS", file);
		// closeExtFiles finalizes each file and empties the map.
		fd.closeExtFiles();
		assertEquals(1, finalized[0]);
		assertTrue(fd.extFiles.isEmpty());
		fd.extFiles.put("CUSTOMERS", file);
		VelteraSystem.set(FactoryData.class, fd);
		try {
			// Creating a StopRunException while fd is registered closes its external files again,
			// raising the count to 2, and keeps the exit code 3.
			assertEquals(3, new StopRunException(3).getExitCode());
		} finally {
			VelteraSystem.set(FactoryData.class, null);
		}
		assertEquals(2, finalized[0]);
	}

	@Test
	void userHandlesNumberAndFreeObjects() {
		VelteraSystem.set(UserHandles.class, null);
		Object a = new Object(), b = new Object(), c = new Object();
		// Handles start at 1, and an object that is already registered gets its existing handle
		// back.
		int ha = UserHandles.ssetId(a), hb = UserHandles.ssetId(b);
		assertEquals(1, ha);
		assertEquals(2, hb);
		assertEquals(ha, UserHandles.ssetId(a));
		assertSame(b, UserHandles.getId(hb));
		UserHandles.free(ha);
		assertNull(UserHandles.getId(ha));
		// A freed handle goes to the next new object, so c receives 1.
		assertEquals(ha, UserHandles.ssetId(c));
		UserHandles.free(b);
		assertNull(UserHandles.getId(hb));
		assertEquals(3, UserHandles.getIdCount());
		// A handle that was never issued gives null.
		assertNull(UserHandles.getId(99));
	}
}
