package jeus.util.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * Moves a file aside under a name stamped with a time, into a rotation directory, and keeps at
 * most a number of such backups (the oldest go first). "JeusServer.log" rotated by day becomes
 * "JeusServer_20261212.log"; a file that is no log ("domain.xml") keeps its whole name before the
 * stamp ("domain.xml_20261212_130550").
 */
public class FileRotator {
	public enum FileRotationType {
		/**
		 * Each pattern sorts in time order as text. SECONDS serves rotations that can fall several
		 * times in one hour or day.
		 */
		DAY("yyyyMMdd"), HOUR("yyyyMMdd_HH"), MINUTE("yyyyMMdd_HHmm"), SECONDS("yyyyMMdd_HHmmss");

		private final String pattern;

		FileRotationType(String pattern) {
			this.pattern = pattern;
		}
	}

	private final File file;
	private final File rotationDir;
	private final FileRotationType rotationType;
	private final int rotationCount;
	private final boolean isLogFile;
	private File lastRotated;

	private FileRotator(FileRotatorBuilder builder) {
		this.file = new File(builder.fileName);
		// With no rotation directory, backups go beside the file.
		this.rotationDir = builder.rotationDir != null ? new File(builder.rotationDir) : file.getAbsoluteFile().getParentFile();
		this.rotationType = builder.rotationType;
		this.rotationCount = builder.rotationCount;
		this.isLogFile = builder.isLogFile;
	}

	public static class FileRotatorBuilder {
		private String fileName;
		private String rotationDir;
		private FileRotationType rotationType = FileRotationType.DAY;
		private int rotationCount;
		private boolean isLogFile = true;

		public FileRotatorBuilder fileName(String fileName) {
			this.fileName = fileName;
			return this;
		}

		public FileRotatorBuilder rotationDir(String rotationDir) {
			this.rotationDir = rotationDir;
			return this;
		}

		public FileRotatorBuilder rotationType(FileRotationType rotationType) {
			this.rotationType = rotationType;
			return this;
		}

		/**
		 * How many backups are kept; 0 or less keeps all.
		 */
		public FileRotatorBuilder rotationCount(int rotationCount) {
			this.rotationCount = rotationCount;
			return this;
		}

		public FileRotatorBuilder isLogFile(boolean isLogFile) {
			this.isLogFile = isLogFile;
			return this;
		}

		public FileRotator build() {
			if (fileName == null)
				throw new IllegalStateException("no file name");
			return new FileRotator(this);
		}
	}

	private String baseName() {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Only log files put the stamp before the extension. With isLogFile false, "domain.xml"
		// keeps its whole name and the extension is "".
		return isLogFile && dot > 0 ? name.substring(0, dot) : name;
	}

	private String extension() {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return isLogFile && dot > 0 ? name.substring(dot) : "";
	}

	/**
	 * The name the file gets when rotated at the time.
	 */
	public File getRotatedFile(Calendar time) {
		// SimpleDateFormat is not thread-safe and this method is public, so a new one is made for
		// each call. The stamp uses the default time zone.
		String stamp = new SimpleDateFormat(rotationType.pattern).format(time.getTime());
		File target = new File(rotationDir, baseName() + "_" + stamp + extension());
		// An existing name is never overwritten: a second rotation with the same stamp gets "_1"
		// before the extension, a third "_2".
		for (int i = 1; target.exists(); i++)
			target = new File(rotationDir, baseName() + "_" + stamp + "_" + i + extension());
		return target;
	}

	/**
	 * Moves the file aside under the name of the time. A missing file needs no rotation.
	 *
	 * @return false when the file could not be moved
	 */
	public synchronized boolean generate(Calendar time) {
		// A missing file counts as rotated, so true is returned.
		if (!file.exists())
			return true;
		if (!rotationDir.isDirectory() && !rotationDir.mkdirs())
			return false;
		File target = getRotatedFile(time);
		// renameTo may fail, for instance when the rotation directory is on another file system.
		// Then nothing moves and false is returned.
		if (!file.renameTo(target))
			return false;
		// Only the last rotation is remembered for rollbackRotatedFile.
		lastRotated = target;
		removeOldBackups();
		return true;
	}

	/**
	 * Moves the file rotated last back to its place (after the step that followed the rotation
	 * failed).
	 *
	 * @return false when there is nothing to move back or it can't be moved
	 */
	public synchronized boolean rollbackRotatedFile() {
		File rotated = lastRotated;
		// A file that has appeared at the original path since the rotation is never overwritten.
		if (rotated == null || !rotated.exists() || file.exists())
			return false;
		if (!rotated.renameTo(file))
			return false;
		lastRotated = null;
		return true;
	}

	private void removeOldBackups() {
		if (rotationCount <= 0)
			return;
		final String prefix = baseName() + "_";
		final String extension = extension();
		File[] files = rotationDir.listFiles();
		if (files == null)
			return;
		List<File> backups = new ArrayList<File>();
		for (File f : files) {
			String name = f.getName();
			// Any file named base + "_" ... + extension counts as a backup, whatever follows the
			// underscore. The live file is left out when it shares the directory.
			if (f.isFile() && name.startsWith(prefix) && name.endsWith(extension) && !f.equals(file))
				backups.add(f);
		}
		if (backups.size() <= rotationCount)
			return;
		File[] sorted = backups.toArray(new File[backups.size()]);
		// Age is judged by modification time, not by the stamp in the name.
		Arrays.sort(sorted, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// With rotationCount 3 and 5 backups, the 2 oldest are deleted.
		for (int i = 0; i < sorted.length - rotationCount; i++)
			sorted[i].delete();
	}
}
