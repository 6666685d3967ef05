package jeus.util.logging;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Calendar;
import java.util.logging.ErrorManager;
import java.util.logging.LogRecord;

import jeus.util.logging.async.AsyncHandler;

/**
 * Writes the records to a file. With rotation on, the file is moved aside (see FileRotator) when
 * its period ends: every validDay days, or every validHour hours, or when it grows past validSize
 * kilobytes; with none of them given, every day.
 */
public class FileHandler extends JeusHandler implements AsyncHandler {
	private final String fileName;
	private final boolean append;
	private final int bufferSize;
	private final boolean enableRotation;
	private final int rotationCount;
	private final String rotationDir;
	private final int validDay;
	private final int validHour;
	private final int validSize;

	/**
	 * Null after close; write then drops its text.
	 */
	private Writer writer;
	/**
	 * Counts characters, not bytes, including text still in the buffer. validSize 1024 means
	 * 1048576 characters.
	 */
	private long written;
	private Calendar periodStart;
	private long periodEnd;

	/**
	 * @param validDay  days of one file, or 0
	 * @param validHour hours of one file, or 0
	 * @param validSize kilobytes of one file, or 0
	 */
	public FileHandler(String fileName, boolean append, int bufferSize, boolean enableRotation, int rotationCount, String rotationDir, int validDay,
			int validHour, int validSize) throws IOException {
		// Made absolute so that the parent directory, the rotation and getFilePattern always refer
		// to one file.
		this.fileName = new File(fileName).getAbsolutePath();
		this.append = append;
		this.bufferSize = bufferSize;
		this.enableRotation = enableRotation;
		this.rotationCount = rotationCount;
		this.rotationDir = rotationDir;
		this.validDay = validDay;
		this.validHour = validHour;
		this.validSize = validSize;
		setFormatter(new SimpleFormatter());
		open(append);
	}

	private void open(boolean appendToFile) throws IOException {
		File file = new File(fileName);
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs())
			throw new IOException("cannot make the log directory " + dir);
		// This check runs only when appending, since a file opened without append is truncated
		// anyway. The old file's period is taken from its modification time.
		if (enableRotation && appendToFile && file.exists() && file.length() > 0) {
			// a file of an earlier period is moved aside first
			Calendar modified = Calendar.getInstance();
			modified.setTimeInMillis(file.lastModified());
			startPeriod(modified);
			// With validDay 1 and a file last modified yesterday at 23:10, the period is yesterday
			// 00:00 to today 00:00. That period is over, so the file is moved aside under
			// yesterday's stamp.
			if (System.currentTimeMillis() >= periodEnd || (validSize > 0 && file.length() >= validSize * 1024L))
				rotator().generate(periodStart);
		}
		OutputStream out = new FileOutputStream(file, appendToFile);
		if (bufferSize > 0)
			out = new BufferedOutputStream(out, bufferSize);
		String encoding = getEncoding();
		writer = encoding != null ? new OutputStreamWriter(out, encoding) : new OutputStreamWriter(out);
		// Starting from the file's length lets the size limit count what an appended file already
		// held.
		written = file.length();
		// The new file's period starts now, replacing the one computed for the old file.
		startPeriod(Calendar.getInstance());
	}

	private void startPeriod(Calendar now) {
		// Periods start on the hour. With validHour 6 at 14:25 the period runs 14:00 to 20:00.
		// Otherwise it starts at midnight: validDay 2 at 14:25 on the 10th runs to the 12th at
		// 00:00.
		Calendar start = (Calendar) now.clone();
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		Calendar end = (Calendar) start.clone();
		if (validHour > 0) {
			end.add(Calendar.HOUR_OF_DAY, validHour);
		} else {
			start.set(Calendar.HOUR_OF_DAY, 0);
			end = (Calendar) start.clone();
			end.add(Calendar.DAY_OF_MONTH, validDay > 0 ? validDay : 1);
		}
		periodStart = start;
		// With a size limit alone, a file never ends by time.
		periodEnd = validSize > 0 && validDay <= 0 && validHour <= 0 ? Long.MAX_VALUE : end.getTimeInMillis();
	}

	private FileRotator rotator() {
		// Size rotation uses a stamp to the second, so that several rotations in one hour or day
		// get distinct names.
		FileRotator.FileRotationType type = validSize > 0 ? FileRotator.FileRotationType.SECONDS
				: validHour > 0 ? FileRotator.FileRotationType.HOUR : FileRotator.FileRotationType.DAY;
		return new FileRotator.FileRotatorBuilder().fileName(fileName).rotationDir(rotationDir).rotationType(type).rotationCount(rotationCount)
				.isLogFile(true).build();
	}

	private void rotateIfDue() throws IOException {
		if (!enableRotation)
			return;
		// Size is checked on every write. Time is checked only against the end of the period.
		boolean bySize = validSize > 0 && written >= validSize * 1024L;
		if (!bySize && System.currentTimeMillis() < periodEnd)
			return;
		writer.close();
		// A size rotation is stamped with now; a time rotation is stamped with the start of the
		// period that ended.
		rotator().generate(bySize ? Calendar.getInstance() : periodStart);
		open(true);
	}

	@Override
	public void publish(LogRecord record) {
		if (!isLoggable(record))
			return;
		String text;
		try {
			text = getFormatter().format(record);
		} catch (Exception e) {
			reportError(null, e, ErrorManager.FORMAT_FAILURE);
			return;
		}
		write(text);
	}

	public void aPublish(JeusLogRecord record, String formattedMessage) {
		if (formattedMessage != null && isLoggable(record))
			write(formattedMessage);
	}

	/**
	 * Writes text already formatted.
	 */
	protected synchronized void write(String text) {
		try {
			if (writer == null)
				return;
			// Rotating before writing puts the record into the file of the current period.
			rotateIfDue();
			writer.write(text);
			written += text.length();
			// With no buffer each record is flushed. With a buffer, text may wait until flush or
			// close.
			if (bufferSize <= 0)
				writer.flush();
		} catch (IOException e) {
			reportError(null, e, ErrorManager.WRITE_FAILURE);
		}
	}

	@Override
	public synchronized void setEncoding(String encoding) throws java.io.UnsupportedEncodingException {
		// Before the first open only the encoding is recorded. Afterwards the file is reopened for
		// appending, so the new encoding applies from the next record.
		super.setEncoding(encoding);
		if (writer != null) {
			try {
				writer.close();
				open(true);
			} catch (IOException e) {
				reportError(null, e, ErrorManager.OPEN_FAILURE);
			}
		}
	}

	@Override
	public synchronized void flush() {
		try {
			if (writer != null)
				writer.flush();
		} catch (IOException e) {
			reportError(null, e, ErrorManager.FLUSH_FAILURE);
		}
	}

	@Override
	public synchronized void close() {
		try {
			if (writer != null)
				writer.close();
		} catch (IOException e) {
			reportError(null, e, ErrorManager.CLOSE_FAILURE);
		}
		writer = null;
	}

	/**
	 * The path of the current file and, with rotation, of the rotated ones ("_" and the time
	 * before the extension).
	 */
	public String getFilePattern() {
		if (!enableRotation)
			return fileName;
		File file = new File(fileName);
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// "server.log" gives "server_*.log", and "server" gives "server_*".
		String rotated = dot > 0 ? name.substring(0, dot) + "_*" + name.substring(dot) : name + "_*";
		// The current path and the pattern of the rotated files are joined by ", ". Rotated files
		// lie beside the file when no rotation directory is set.
		return fileName + ", " + new File(rotationDir != null ? rotationDir : file.getParent(), rotated).getPath();
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isAppend() {
		return append;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public boolean isEnableRotation() {
		return enableRotation;
	}

	public int getRotationCount() {
		return rotationCount;
	}

	public String getRotationDir() {
		return rotationDir;
	}

	public int getValidDay() {
		return validDay;
	}

	public int getValidHour() {
		return validHour;
	}

	public int getValidSize() {
		return validSize;
	}
}
