package jeus.util.file;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtility {
	/**
	 * Writes the file, or the contents of the directory (paths relative to it), into a zip
	 * archive.
	 *
	 * @param filter the files to take; null takes all
	 */
	public static void compressFiles(File source, File zipFile, FileFilter filter) throws IOException {
		// The stream is closed even when adding fails, and the zip written so far stays on disk.
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
			if (source.isDirectory())
				addDirectory(out, source, "", filter);
			else
				addFile(out, source, source.getName());
		} finally {
			out.close();
		}
	}

	private static void addDirectory(ZipOutputStream out, File dir, String prefix, FileFilter filter) throws IOException {
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			// A directory the filter refuses is skipped together with everything below it.
			if (filter != null && !filter.accept(child))
				continue;
			String name = prefix + child.getName();
			if (child.isDirectory()) {
				// Entry names always use "/", and each directory gets its own entry, so empty
				// directories are kept.
				ZipEntry entry = new ZipEntry(name + "/");
				entry.setTime(child.lastModified());
				out.putNextEntry(entry);
				out.closeEntry();
				addDirectory(out, child, name + "/", filter);
			} else {
				addFile(out, child, name);
			}
		}
	}

	private static void addFile(ZipOutputStream out, File file, String name) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(file.lastModified());
		out.putNextEntry(entry);
		Files.copy(file.toPath(), out);
		out.closeEntry();
	}
}
