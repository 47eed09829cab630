/*
 * Checks that LoggerFactory hands out one logger shared by every trace flag set in
 * veltera.tracelevel, and null for the flags left off. The logger writes to the file named by
 * veltera.logfile after its % codes are decoded. The factory keeps state in VelteraSystem and
 * reads properties, so fresh() closes the log, drops that state and clears the properties before
 * and after each test.
 */
package com.veltera.logger;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.rts.Version;
import com.veltera.rts.VelteraSystem;

class LoggerFactoryTest {
	@TempDir
	Path tmp;

	@BeforeEach
	@AfterEach
	void fresh() {
		LoggerFactory.closeLog();
		VelteraSystem.set(LoggerFactory.class, null);
		for (String p : new String[] {"tracelevel", "logfile", "logclass"})
			System.clearProperty("veltera." + p);
	}

	@Test
	void writesTheHeaderAndTracedLinesToTheNamedFile() throws Exception {
		// The level is a bit mask with TR_C_STACK and TR_IO on and TR_ESQL off.
		System.setProperty("veltera.tracelevel", "" + (LoggerFactory.TR_C_STACK | LoggerFactory.TR_IO));
		// %yyyy becomes the year folder, while %g stays in the reported name and becomes 0 in the
		// file written.
		System.setProperty("veltera.logfile", tmp + "/%yyyy/run%g.log");
		Logger log = LoggerFactory.get(LoggerFactory.TR_C_STACK);
		assertTrue(log instanceof Java14Logger);
		assertSame(log, LoggerFactory.get(LoggerFactory.TR_IO));
		assertNull(LoggerFactory.get(LoggerFactory.TR_ESQL));
		log.info("traced line");
		log.warning("careful");
		Path dir = tmp.resolve("" + Calendar.getInstance().get(Calendar.YEAR));
		assertEquals(dir + "/run%g.log", LoggerFactory.getLogFile());
		LoggerFactory.closeLog();
		List<String> lines = Files.readAllLines(dir.resolve("run0.log"));
		// Three lines: a header with timestamp, INFO, VELTERA and the runtime version, followed by
		// the two logged messages.
		assertEquals(3, lines.size());
		assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} INFO VELTERA " + Version.getVersion()), lines.get(0));
		assertTrue(lines.get(1).endsWith(" INFO traced line"));
		assertTrue(lines.get(2).endsWith(" WARNING careful"));
	}

	@Test
	void decodesTheNameCodes() {
		// %t is the temp folder, %h the home folder, and %mm and %dd the two-digit month and day.
		String name = LoggerFactory.decodeName("%t/%h-%mm%dd.log");
		assertEquals(System.getProperty("java.io.tmpdir") + "/" + System.getProperty("user.home")
				+ "-" + String.format("%1$tm%1$td", Calendar.getInstance()) + ".log", name);
	}

	@Test
	void traceLevelAndLogFileCanChangeWhileRunning() throws Exception {
		assertNull(LoggerFactory.get(LoggerFactory.TR_ESQL));
		System.setProperty("veltera.logfile", tmp + "/a.log");
		// Turning tracing on at run time opens a.log from the property and writes the header
		// there; setLogFile then moves output to b.log.
		LoggerFactory.setTraceLevel(LoggerFactory.TR_ESQL);
		assertEquals(LoggerFactory.TR_ESQL, LoggerFactory.getTraceLevel());
		Logger log = LoggerFactory.get(LoggerFactory.TR_ESQL);
		LoggerFactory.setLogFile(tmp + "/b.log");
		log.info("to b");
		// Level 0 turns logging off, so get returns null and there is no log file.
		LoggerFactory.setTraceLevel(0);
		assertNull(LoggerFactory.get(LoggerFactory.TR_ESQL));
		assertNull(LoggerFactory.getLogFile());
		assertTrue(Files.readString(tmp.resolve("a.log")).contains("INFO VELTERA"));
		assertTrue(Files.readString(tmp.resolve("b.log")).contains("INFO to b"));
		// a level set at run time stands over the configured one, before the first get too
		System.setProperty("veltera.tracelevel", "3");
		LoggerFactory.setTraceLevel(LoggerFactory.TR_P_STACK);
		assertNotNull(LoggerFactory.get(LoggerFactory.TR_P_STACK));
		// After fresh() resets the factory, the same calls run again before any get has read the
		// property.
		fresh();
		System.setProperty("veltera.tracelevel", "3");
		LoggerFactory.setTraceLevel(LoggerFactory.TR_P_STACK);
		assertNotNull(LoggerFactory.get(LoggerFactory.TR_P_STACK));
	}

	@Test
	void slf4jLoggerWhenConfigured() {
		System.setProperty("veltera.tracelevel", "2");
		// veltera.logclass chooses the logger class, and getFileName reports the configured name
		// unchanged.
		System.setProperty("veltera.logclass", "com.veltera.logger.Slf4jLogger");
		System.setProperty("veltera.logfile", tmp + "/s.log");
		Logger log = LoggerFactory.get(2);
		assertTrue(log instanceof Slf4jLogger);
		assertEquals(tmp + "/s.log", log.getFileName());
		log.info("through slf4j");
	}
}
