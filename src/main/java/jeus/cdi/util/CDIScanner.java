package jeus.cdi.util;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeus.cdi.CDIConstants;
import jeus.deploy.InvalidDescriptorException;
import jeus.deploy.ValidationException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.util.CDIClassAnnotationChecker;

/**
 * Finds the bean archives of a module: an archive is one when it has a beans.xml that doesn't turn
 * discovery off, or classes with bean defining annotations. The result tells the deployer whether
 * the module is a CDI application and which classes Weld deploys.
 */
public class CDIScanner {

	private CDIScanner() {
	}

	/**
	 * Scans an EJB module.
	 *
	 * @return null when the module is no bean archive
	 */
	public static CDIArchiveInfo scanJar(AbstractArchive archive, ClassLoader loader, String moduleId)
			throws ValidationException {
		return scan(archive, loader, CDIArchiveInfo.ArchiveType.JAR, CDIArchiveInfo.ModuleType.EJB, moduleId);
	}

	/**
	 * Scans the jar files of a resource adapter module; they make one bean archive of the module.
	 *
	 * @return null when none of them is a bean archive
	 */
	public static CDIArchiveInfo scanRar(AbstractArchive rarArchive, List<AbstractArchive> jarArchives, ClassLoader loader,
			String moduleId) throws ValidationException {
		List<CDIArchiveInfo> infos = new ArrayList<CDIArchiveInfo>();
		// A null list counts as no jars, so the module is no bean archive and null is returned.
		if (jarArchives != null) {
			for (AbstractArchive jar : jarArchives) {
				CDIArchiveInfo info = scan(jar, loader, CDIArchiveInfo.ArchiveType.JAR, CDIArchiveInfo.ModuleType.RAR,
						moduleId);
				if (info != null) {
					infos.add(info);
				}
			}
		}
		if (infos.isEmpty()) {
			return null;
		}
		// The module's own info starts with no classes or beans.xml URLs; the infos of the jars
		// are merged into it.
		CDIArchiveInfo rarInfo = new CDIArchiveInfo(CDIArchiveInfo.ArchiveType.RAR, rarArchive.getArchiveUri(),
				new HashSet<Class<?>>(), new HashSet<URL>(), loader, CDIArchiveInfo.ModuleType.RAR, moduleId);
		CDIArchiveInfo.merge(rarInfo, infos);
		return rarInfo;
	}

	/**
	 * Scans the library jar files of an application; its modules are scanned by their deployers.
	 *
	 * @param ejbArchiveURIs the EJB modules of the application, which are no libraries
	 * @param libDirectoryPath the library directory of the application, "lib" by default
	 * @return null when no library is a bean archive
	 */
	public static CDIArchiveInfo scanEar(AbstractArchive earArchive, ClassLoader loader, List<URI> ejbArchiveURIs,
			String libDirectoryPath, String applicationId) throws ValidationException {
		// Null means the default library directory; an empty path means the application has none,
		// so nothing is scanned.
		String libDir = libDirectoryPath == null ? CDIConstants.LIB : libDirectoryPath;
		if (libDir.length() == 0) {
			return null;
		}
		// The trailing separator keeps "lib" from matching "library/a.jar": "lib" becomes "lib/".
		if (!libDir.endsWith(String.valueOf(CDIConstants.SEPARATOR_CHAR))) {
			libDir = libDir + CDIConstants.SEPARATOR_CHAR;
		}

		List<CDIArchiveInfo> infos = new ArrayList<CDIArchiveInfo>();
		try {
			for (Enumeration<String> e = earArchive.entries(); e.hasMoreElements();) {
				// Entries written with backslashes are normalized so that the prefix and separator
				// tests below match them.
				String entry = e.nextElement().replace('\\', CDIConstants.SEPARATOR_CHAR);
				// Only jars directly in the library directory: "lib/a.jar" is kept,
				// "lib/sub/b.jar" is skipped.
				if (!entry.startsWith(libDir) || !entry.endsWith(CDIConstants.JAR_SUFFIX)
						|| entry.indexOf(CDIConstants.SEPARATOR_CHAR, libDir.length()) >= 0) {
					continue;
				}
				AbstractArchive lib = earArchive.getEmbeddedArchive(entry);
				// EJB modules packaged under the library directory are left to their deployers.
				if (lib == null || (ejbArchiveURIs != null && ejbArchiveURIs.contains(lib.getArchiveURI()))) {
					continue;
				}
				CDIArchiveInfo info = scan(lib, loader, CDIArchiveInfo.ArchiveType.JAR, CDIArchiveInfo.ModuleType.EAR,
						applicationId);
				if (info != null) {
					infos.add(info);
				}
			}
		} catch (IOException ex) {
			// A failure to read the application's entries is reported against the application id.
			throw new InvalidDescriptorException(ex, applicationId);
		}
		if (infos.isEmpty()) {
			return null;
		}
		CDIArchiveInfo earInfo = new CDIArchiveInfo(CDIArchiveInfo.ArchiveType.EAR, earArchive.getArchiveUri(),
				new HashSet<Class<?>>(), new HashSet<URL>(), loader, CDIArchiveInfo.ModuleType.EAR, applicationId);
		CDIArchiveInfo.merge(earInfo, infos);
		return earInfo;
	}

	private static CDIArchiveInfo scan(AbstractArchive archive, ClassLoader loader, CDIArchiveInfo.ArchiveType type,
			CDIArchiveInfo.ModuleType moduleType, String moduleId) throws ValidationException {
		if (BeanArchiveSniffer.isNotABeanArchive(archive)) {
			return null;
		}
		Set<Class<?>> beanClasses = new HashSet<Class<?>>();
		Set<URL> beansXmlUrls = new HashSet<URL>();
		try {
			CDIClassAnnotationChecker checker = new CDIClassAnnotationChecker();
			// Runs before processBeanClasses with the same checker, so annotations found here can
			// count when classes are checked.
			BeanArchiveSniffer.searchUserDefinedAnnotations(archive, loader, checker);
			BeanArchiveSniffer.processBeanClasses(archive, loader, beanClasses, beansXmlUrls, checker);
		} catch (IOException ex) {
			throw new InvalidDescriptorException(ex, moduleId);
		}
		// An archive with neither bean classes nor a beans.xml is no bean archive.
		if (beanClasses.isEmpty() && beansXmlUrls.isEmpty()) {
			return null;
		}
		return new CDIArchiveInfo(type, archive.getArchiveUri(), beanClasses, beansXmlUrls, loader, moduleType, moduleId);
	}
}
