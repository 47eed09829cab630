/*
 * Checks how CallRun runs a program body on a thread of its own. The test builds a Run while the
 * creating thread has its VelteraSystem entries set, starts it and joins the thread, then compares
 * what the body saw with what the creator sees afterwards. A second test makes the body fail and
 * watches the error text on System.err and the exit status. System streams, the default uncaught
 * handler and the security manager are process-wide, so each test restores them in finally.
 */
package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.as.ClientInfo;
import com.veltera.gui.AppFactory;

class CallRunTest {
	@TempDir
	Path tmp;

	/**
	 * Run hands a single argument to CallRun and runs the given body as the program's launch, so
	 * each test supplies only the body.
	 */
	static class Run extends CallRun {
		final Runnable body;
		Run(Runnable body) { super(new String[] {"arg"}); this.body = body; }
		public void launch() { body.run(); }
	}

	/** turns System.exit into a SecurityException naming the status */
	static class NoExit extends SecurityManager {
		/**
		 * Permits every other check, so the test can still swap streams and handlers while NoExit
		 * is installed.
		 */
		public void checkPermission(Permission p) { }
		public void checkExit(int status) { throw new SecurityException("exit " + status); }
	}

	@Test
	void runsOnItsOwnThreadWithTheCreatorsEnvironment() throws Exception {
		AppFactory app = new AppFactory();
		Path props = Files.writeString(tmp.resolve("client.properties"), ".callrun.test=loaded\n");
		VelteraSystem.set(AppFactory.class, app);
		VelteraSystem.set(RuntimeEnvironmentType.class, RuntimeEnvironmentType.UNKNOWN);
		// The properties file holds the key .callrun.test, which the body reads back as
		// veltera.callrun.test, so ClientInfo must be in place when the Run is constructed.
		VelteraSystem.set(ClientInfo.class, new ClientInfo("7", new String[] {props.toString()}));
		Object[] seen = new Object[5];
		Run r;
		try {
			r = new Run(() -> {
				seen[0] = VelteraSystem.get(AppFactory.class);
				seen[1] = VelteraSystem.get(RuntimeEnvironmentType.class);
				seen[2] = Config.getProperty("veltera.callrun.test", "none");
				seen[3] = VelteraSystem.get(CallRun.class);
				seen[4] = ((CallRun.CommandLineArgs) VelteraSystem.get(CallRun.CommandLineArgs.class)).commandLineArgs[0];
				// StopRunException(0) ends the run normally after the body has recorded what it
				// saw.
				throw new StopRunException(0);
			});
		} finally {
			// Clearing ClientInfo before start shows that the run keeps the environment it
			// captured at construction instead of reading the creator's state later.
			VelteraSystem.set(ClientInfo.class, null);
		}
		r.start();
		r.getThread().join();
		assertSame(app, seen[0]);
		assertSame(RuntimeEnvironmentType.UNKNOWN, seen[1]);
		assertEquals("loaded", seen[2]);
		assertSame(r, seen[3]);
		assertEquals("arg", seen[4]);
		// the thread's environment is gone, the creator's untouched
		assertEquals("none", Config.getProperty("veltera.callrun.test", "none"));
		assertNull(VelteraSystem.get(CallRun.class));
	}

	@Test
	void showsAnErrorThroughErrorBox() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		String[] exit = new String[1];
		// The exit status reaches this handler as the message of the SecurityException that NoExit
		// throws on the run's thread.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> exit[0] = e.getMessage());
		System.setErr(new PrintStream(buf, true));
		System.setSecurityManager(new NoExit());
		try {
			Run r = new Run(() -> { throw new IllegalStateException("boom"); });
			r.start();
			r.getThread().join();
		} finally {
			System.setSecurityManager(null);
			System.setErr(err);
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		assertTrue(buf.toString().contains("IllegalStateException: boom"));
		// A failing body prints its stack to System.err and then exits with status 255.
		assertEquals("exit 255", exit[0]);
	}
}
