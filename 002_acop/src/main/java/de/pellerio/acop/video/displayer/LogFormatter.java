/*
 * Renders each log record as "[date] message" followed by a newline. Level, logger name and any
 * thrown exception are left out, and the date uses a two-digit year plus the time-zone name.
 */
package de.pellerio.acop.video.displayer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {

	private DateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm:ss.SSS z");

	@Override
	public String format(LogRecord record) {
		StringBuilder retVal = new StringBuilder();
		retVal.append('[');
		retVal.append(format.format(new Date(record.getMillis())));
		retVal.append("] ");
		retVal.append(record.getMessage());
		retVal.append("\n");
		return retVal.toString();
	}

}
