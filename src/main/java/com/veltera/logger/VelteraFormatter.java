/*
 * Formats each java.util.logging record as one line: its millisecond timestamp, level name and
 * formatMessage text, ended by the platform line separator.
 */
package com.veltera.logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record: time, level and message.
 */
public class VelteraFormatter extends Formatter {
	private static final String EOL = System.lineSeparator();

	private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * SimpleDateFormat keeps internal state while formatting, so synchronized lets only one call
	 * at a time use the shared instance.
	 */
	public synchronized String format(LogRecord record) {
		return time.format(new Date(record.getMillis())) + " " + record.getLevel().getName()
				+ " " + formatMessage(record) + EOL;
	}
}
