package jeus.server.filetransfer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jeus.security.base.Subject;
import jeus.server.service.internal.ConfigurationType;
import jeus.util.HostInfo;
import jeus.util.server.JeusEnvironment;

/**
 * Brings the configuration files of a managed server up to date with those of the domain admin
 * server: each file is downloaded over file transfer into the local configuration directory when
 * the admin server's copy differs.
 */
public class ConfigurationSynchronizer {
	private final HostInfo dasHostInfo;
	private final Subject subject;
	private final List<ConfigurationType> configurationTypes;

	private ConfigurationSynchronizer(HostInfo dasHostInfo, Subject subject, List<ConfigurationType> configurationTypes) {
		this.dasHostInfo = dasHostInfo;
		this.subject = subject;
		// Copied, so later changes to the caller's list don't change what is downloaded.
		this.configurationTypes = new ArrayList<ConfigurationType>(configurationTypes);
	}

	public static ConfigurationSynchronizer getInstance(HostInfo dasHostInfo, String domainName, String serverName,
			Subject subject, List<ConfigurationType> configurationTypes) {
		return new ConfigurationSynchronizer(dasHostInfo, subject, configurationTypes);
	}

	/**
	 * Downloads the configuration files and returns the types whose files changed. Each file is
	 * named on the admin server by its place under the domain's configuration directory
	 * ("config:/"); a file the admin server doesn't have is skipped.
	 */
	public List<ConfigurationType> downloadConfigFileFromDAS() throws IOException {
		// A null subject selects the getInstance overload that takes no subject.
		FileSynchronizer synchronizer = subject == null ? FileSynchronizer.getInstance(dasHostInfo)
				: FileSynchronizer.getInstance(dasHostInfo, subject);
		String configDir = JeusEnvironment.currentDomain().getConfigDirPath();

		List<ConfigurationType> modified = new ArrayList<ConfigurationType>();
		for (ConfigurationType type : configurationTypes) {
			String path = configDir + File.separator + type.getXMLPath();
			// The parent directory is made first, so the received file has somewhere to be
			// written.
			File parent = new File(path).getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// FileNotFoundException means the admin server has no such file: that type is left out
			// and the loop goes on. Any other IOException ends the whole download.
			try {
				// The remote name always uses '/', whatever the local separator: "a\b.xml" on
				// Windows becomes "config:/a/b.xml". A true result marks the type as modified.
				if (synchronizer.receiveFile("config:/" + type.getXMLPath().replace(File.separatorChar, '/'), path, "", true, false, false)) {
					modified.add(type);
				}
			} catch (FileNotFoundException absentOnAdminServer) {
			}
		}
		return modified;
	}
}
