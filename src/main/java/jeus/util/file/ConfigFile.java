package jeus.util.file;

import java.io.File;

import jeus.util.server.JeusEnvironment;

/**
 * A configuration file of the domain, named "config://path": a relative path is taken in the
 * domain's configuration directory, when the file is used. Without a name it is domain.xml.
 */
public class ConfigFile {
	public static final String PREFIX = "config://";
	public static final String DOMAIN_XML = "domain.xml";

	private final String path;

	public ConfigFile() {
		this(PREFIX + DOMAIN_XML);
	}

	public ConfigFile(String name) {
		// The prefix is removed; a name without it is kept as the path as it is.
		this.path = name.startsWith(PREFIX) ? name.substring(PREFIX.length()) : name;
	}

	public File getFile() {
		File file = new File(path);
		if (file.isAbsolute())
			return file;
		// A relative path is resolved on each call, against the configuration directory of the
		// domain that is current at that time.
		return new File(JeusEnvironment.currentDomain().getConfigDirPath(), path);
	}

	public String getAbsolutePath() {
		return getFile().getAbsolutePath();
	}

	public boolean exists() {
		return getFile().exists();
	}

	public long lastModified() {
		return getFile().lastModified();
	}

	@Override
	public String toString() {
		return PREFIX + path;
	}
}
