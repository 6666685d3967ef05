package jeus.server.util;

import java.io.File;

import jeus.util.server.DomainContext;
import jeus.util.server.JeusEnvironment;

/**
 * Paths named relative to a directory of the domain: "apphome:/" (the applications), 
 * "deploymentplan:/" (the deployment plans) and "config:/" (the configuration). Every server of
 * the domain has these directories at the same place under its installation, so such a path
 * names the same file on the admin server and on a managed server.
 */
public class ServerUtil {
	private static final String APPHOME = "apphome:/";
	private static final String DEPLOYMENTPLAN = "deploymentplan:/";
	private static final String CONFIG = "config:/";

	/**
	 * The file-system path of a domain-relative path; any other path is returned as it is.
	 */
	public static String getDasDependentPath(String path) {
		// Null passes through, so callers can pass an optional path unchecked.
		if (path == null) {
			return null;
		}
		DomainContext domain = JeusEnvironment.currentDomain();
		// Only a leading prefix counts, and the match is case-sensitive.
		if (path.startsWith(APPHOME)) {
			return join(domain.getAppDirPath(), path.substring(APPHOME.length()));
		}
		if (path.startsWith(DEPLOYMENTPLAN)) {
			return join(domain.getDeploymentPlanDirPath(), path.substring(DEPLOYMENTPLAN.length()));
		}
		if (path.startsWith(CONFIG)) {
			return join(domain.getConfigDirPath(), path.substring(CONFIG.length()));
		}
		return path;
	}

	private static String join(String dir, String relative) {
		// For example, dir "/d/apps" and "x/y.ear" give "/d/apps/x/y.ear". On Windows the '/'
		// become '\'.
		return dir + File.separator + relative.replace('/', File.separatorChar);
	}
}
