package jeus.util.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * File helpers of the deployment and the configuration. An archive (".jar", ".war", ".rar",
 * ".ear") is extracted into a directory named after it with its dot made an underscore
 * ("web.war" into "web_war").
 */
public class FileUtils {
	private static final String[] ARCHIVE_EXTENSIONS = { ".jar", ".war", ".rar", ".ear" };

	public static List<File> deleteDirectoryRecursively(String path) throws IOException {
		return deleteDirectoryRecursively(path == null ? null : new File(path));
	}

	/**
	 * Deletes the file, or the directory with all it holds.
	 *
	 * @return the files that could not be deleted (empty when nothing is left)
	 * @throws IOException when the directory can't be read
	 */
	public static List<File> deleteDirectoryRecursively(File file) throws IOException {
		List<File> remained = new ArrayList<File>();
		delete(file, remained);
		return remained;
	}

	private static void delete(File file, List<File> remained) throws IOException {
		// A dangling symbolic link reports exists() as false but still has to be removed, so it is
		// let through.
		if (file == null || (!file.exists() && !Files.isSymbolicLink(file.toPath())))
			return;
		// A link to a directory is deleted as a link, and what its target holds is never walked.
		boolean isDirectory = file.isDirectory() && !Files.isSymbolicLink(file.toPath());
		File[] children = isDirectory ? file.listFiles() : null;
		// listFiles gives null when a directory can't be read; that is thrown rather than taken as
		// an empty directory.
		if (isDirectory && children == null)
			throw new IOException("cannot read the directory " + file);
		// Children go first because a directory is deleted only when empty.
		if (children != null) {
			for (File child : children)
				delete(child, remained);
		}
		// A file that is gone although delete returned false (removed meanwhile) is not reported
		// as remaining.
		if (!file.delete() && file.exists())
			remained.add(file);
	}

	public static void copy(String source, String destination) throws IOException {
		copy(new File(source), new File(destination));
	}

	/**
	 * Copies the file, or the directory with all it holds, over the destination.
	 */
	public static void copy(File source, File destination) throws IOException {
		copy(source, destination, false);
	}

	public static void copyWithLastModified(String source, String destination) throws IOException {
		copyWithLastModified(new File(source), new File(destination));
	}

	/**
	 * As copy, keeping the modification times.
	 */
	public static void copyWithLastModified(File source, File destination) throws IOException {
		copy(source, destination, true);
	}

	public static void copyDirectory(String source, String destination) throws IOException {
		// Unlike copy(String, String), this keeps modification times, and it copies a plain file
		// as well as a directory.
		copy(new File(source), new File(destination), true);
	}

	private static void copy(File source, File destination, boolean keepLastModified) throws IOException {
		if (!source.exists())
			throw new IOException("no such file: " + source);
		if (source.isDirectory()) {
			// An existing destination directory is merged into: files of the same name are
			// replaced, others stay.
			if (!destination.isDirectory() && !destination.mkdirs())
				throw new IOException("cannot make " + destination);
			File[] children = source.listFiles();
			if (children != null) {
				for (File child : children)
					copy(child, new File(destination, child.getName()), keepLastModified);
			}
		} else {
			// The absolute form gives a bare name like "a.txt" a parent (the working directory) to
			// check.
			File dir = destination.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs())
				throw new IOException("cannot make " + dir);
			Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Set after the contents are written, since writing children changes a directory's own
		// time.
		if (keepLastModified)
			destination.setLastModified(source.lastModified());
	}

	/**
	 * The files below the directory (at any depth) whose names end with the suffix.
	 */
	public static File[] listAllFiles(File dir, String suffix) {
		List<File> list = new ArrayList<File>();
		listAllFiles(dir, suffix, list);
		return list.toArray(new File[list.size()]);
	}

	private static void listAllFiles(File dir, String suffix, List<File> list) {
		// A plain file or an unreadable directory gives null and adds nothing. Directories
		// themselves are never listed, and a null suffix takes every file.
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			if (child.isDirectory())
				listAllFiles(child, suffix, list);
			else if (suffix == null || child.getName().endsWith(suffix))
				list.add(child);
		}
	}

	/**
	 * The last name of a path, with either separator.
	 */
	public static String getFileNameFromPath(String path) {
		String p = path;
		// Trailing separators are dropped before the last name is taken: "a/b/" gives "b", and "/"
		// gives "".
		while (p.length() > 1 && (p.endsWith("/") || p.endsWith("\\")))
			p = p.substring(0, p.length() - 1);
		int index = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
		return index < 0 ? p : p.substring(index + 1);
	}

	public static String getSimpleNameFromPath(String path) {
		return getFileNameWithoutExtension(path);
	}

	public static String getParentDirectory(String path) {
		File parent = new File(path).getParentFile();
		return parent == null ? null : parent.getPath();
	}

	/**
	 * The last name of the path without its extension.
	 */
	public static String getFileNameWithoutExtension(String path) {
		String name = getFileNameFromPath(path);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name that only starts with a dot whole: ".profile" stays, and "a.tar.gz"
		// gives "a.tar".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * The last name of the path without the given extension, if it has it.
	 */
	public static String getFileNameWithoutExtension(String path, String extension) {
		String name = getFileNameFromPath(path);
		return name.endsWith(extension) ? name.substring(0, name.length() - extension.length()) : name;
	}

	public static String getPathWithoutExtension(String path) {
		int dot = path.lastIndexOf('.');
		int separator = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		// A dot counts only after the last separator and not as the first letter of the name:
		// "dir.d/file" and "dir/.rc" stay whole, while "dir/a.txt" gives "dir/a".
		return dot > separator + 1 ? path.substring(0, dot) : path;
	}

	public static String getPathWithoutExtension(String path, String extension) {
		return path.endsWith(extension) ? path.substring(0, path.length() - extension.length()) : path;
	}

	public static String getPathWithExtension(String path, String extension) {
		return path.endsWith(extension) ? path : path + extension;
	}

	/**
	 * Replaces what can't stand in a file name (separators, ':', '*', '?', quotes, '<', '>', '|'
	 * and spaces) by '_'.
	 */
	public static String makeFriendlyFileName(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
	}

	public static boolean isArchive(String path) {
		// Locale.ENGLISH keeps case folding independent of the default locale; "WEB.WAR" matches.
		String lower = path.toLowerCase(Locale.ENGLISH);
		for (String extension : ARCHIVE_EXTENSIONS) {
			if (lower.endsWith(extension))
				return true;
		}
		return false;
	}

	/**
	 * Whether the module of the archive is a directory rather than an archive file.
	 */
	public static boolean isExploded(String parentArchivePath, String moduleUri) {
		return new File(parentArchivePath, moduleUri).isDirectory();
	}

	/**
	 * The directory an archive entry is extracted into: "web.war" gives "web_war"; a name that is
	 * no archive stays.
	 */
	public static String getExtractDirName(String uri) {
		if (!isArchive(uri))
			return uri;
		// isArchive guarantees a dot. Only the last one is replaced: "a.b.war" gives "a.b_war".
		int dot = uri.lastIndexOf('.');
		return uri.substring(0, dot) + "_" + uri.substring(dot + 1);
	}

	/**
	 * The directory the compiler tool extracts an archive entry into.
	 */
	public static String getExtractDirNameUsedByTool(String uri) {
		return "__" + getExtractDirName(uri);
	}

	/**
	 * Where a module of an application is deployed, below the application's directory.
	 */
	public static String getDeploymentRootPath(String moduleUri) {
		return getExtractDirName(moduleUri);
	}

	/**
	 * The name of the directory an application (archive or directory) is deployed into.
	 */
	public static String getDeploymentRootName(String applicationPath) {
		// "/apps/web.war/" gives "web_war"; a directory "/apps/app" gives "app".
		return getExtractDirName(getFileNameFromPath(applicationPath));
	}
}
