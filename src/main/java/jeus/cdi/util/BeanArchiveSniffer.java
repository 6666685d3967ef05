/*
 * Decides how CDI bean discovery treats a deployment archive and collects its bean classes and
 * beans.xml URLs into sets the caller passes in. processBeanClasses calls isExplicit, which parses
 * beans.xml through getBeansXml and getBeansXmlUrl, to choose between loading every class entry
 * and loading only the entries the CDIClassAnnotationChecker flags. Entry paths become class names
 * in filenameToClassname and are then loaded through the given class loader; classes that fail to
 * load are logged and skipped. The two searchUserDefinedAnnotations overloads register annotation
 * types with the checker, and the URL overload hands jar entries to the archive overload. All
 * methods are static and share only the logger.
 */
package jeus.cdi.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.deploy.util.CDIClassAnnotationChecker;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_CDI;
import jeus.util.properties.JeusAppProperties;

import org.jboss.weld.bootstrap.spi.BeanDiscoveryMode;
import org.jboss.weld.bootstrap.spi.BeansXml;
import org.jboss.weld.xml.BeansXmlParser;

public class BeanArchiveSniffer {

    private static final JeusLogger logger = JeusLogger.getLogger("jeus.weld");

    /**
     * Returns true if the beans.xml of the archive sets the bean discovery mode to none,
     * or if the archive has no beans.xml but contains a portable extension service file.
     */
    public static boolean isNotABeanArchive(AbstractArchive archive) {
        try {
            BeansXml beansXml = getBeansXml(archive);
            if (beansXml != null) {
                // When a beans.xml exists, only discovery mode NONE marks the archive as not a
                // bean archive, and extension service files are not looked at.
                return BeanDiscoveryMode.NONE.equals(beansXml.getBeanDiscoveryMode());
            } else {
                // With no beans.xml, any entry whose path ends with the extension service file
                // counts, so a nested one such as
                // WEB-INF/classes/META-INF/services/javax.enterprise.inject.spi.Extension also
                // returns true.
                for (Enumeration<String> e = archive.entries(); e.hasMoreElements(); ) {
                    String entry = e.nextElement();
                    if (entry.endsWith("META-INF/services/javax.enterprise.inject.spi.Extension")) {
                        return true;
                    }
                }
                return false;
            }
        } catch (IOException ioe) {
            // An IOException while parsing beans.xml or listing entries returns false, so the
            // archive is handled as a bean archive.
            return false;
        }
    }

    /**
     * Search each archive for bean classes and beans.xml files
     *
     * @param archive           archive
     * @param classLoader       classLoader of this archive
     * @param beanClasses       found bean classes
     * @param beansXmlUrls      found beans.xml(s)
     * @throws IOException if errors occurs when scanning annotations.
     */
    public static void processBeanClasses(AbstractArchive archive, ClassLoader classLoader,
                                          Set<Class<?>> beanClasses, Set<URL> beansXmlUrls, CDIClassAnnotationChecker cdiClassAnnotationChecker)
            throws IOException {
        // isExplicit parses beans.xml again here. Explicit archives contribute every class, while
        // the implicit path contributes only flagged classes and only when implicit archives are
        // enabled.
        if (isExplicit(archive))
            processClassesForExplicitArchive(archive, classLoader, beanClasses, beansXmlUrls);
        else
            processClassesForImplicitArchive(archive, classLoader, beanClasses, beansXmlUrls, cdiClassAnnotationChecker);
    }

    /**
     * Searches annotations defined by user in the archive.
     *
     * @param archive
     * @param classLoader
     * @param cdiClassAnnotationChecker
     */
    public static void searchUserDefinedAnnotations(AbstractArchive archive, ClassLoader classLoader,
                                                    CDIClassAnnotationChecker cdiClassAnnotationChecker) throws IOException {
        for (Enumeration<String> e = archive.entries(); e.hasMoreElements(); ) {
            String entry = e.nextElement();
            if (!entry.endsWith(".class")) continue;

            // The last flag is true here and false in processClassesForImplicitArchive; this pass
            // only selects candidates to test as annotation types.
            boolean found = cdiClassAnnotationChecker.hasAnnotation(archive, entry, false, true);
            if (found) {
                String className = filenameToClassname(entry);
                try {
                    Class<?> clazz = classLoader.loadClass(className);
                    // Matching classes that are not annotation types are loaded but not
                    // registered.
                    if (clazz.isAnnotation()) {
                        cdiClassAnnotationChecker.addUserDefinedAnnotation(clazz);
                    }
                } catch (ClassNotFoundException ex) {
                    // A class that cannot be loaded is logged and skipped, and the scan goes on
                    // with the next entry.
                    if (logger.isLoggable(JeusMessage_CDI._405_LEVEL)) {
                        logger.log(JeusMessage_CDI._405_LEVEL, JeusMessage_CDI._405, className, archive.getArchiveUri());
                    }
                }
            }
        }
    }

    /**
     * Loads all classes of an explicit archive and collects its beans.xml URLs.
     *
     * @param archive
     * @param classLoader
     * @param beanClasses
     * @param beansXmlUrls
     * @throws IOException
     */
    static void processClassesForExplicitArchive(AbstractArchive archive, ClassLoader classLoader,
                                                 Set<Class<?>> beanClasses, Set<URL> beansXmlUrls) throws IOException {
        if (logger.isLoggable(JeusMessage_CDI._401_LEVEL)) {
            logger.log(JeusMessage_CDI._401_LEVEL, JeusMessage_CDI._401, archive.getArchiveUri());
        }
        for (Enumeration<String> e = archive.entries(); e.hasMoreElements(); ) {
            String entry = e.nextElement();

            // Every class entry is loaded, whether or not it carries a CDI annotation.
            if (entry.endsWith(".class")) {
                String className = filenameToClassname(entry);
                try {
                    Class<?> clazz = classLoader.loadClass(className);
                    beanClasses.add(clazz);
                } catch (ClassNotFoundException ex) {
                    if (logger.isLoggable(JeusMessage_CDI._405_LEVEL)) {
                        logger.log(JeusMessage_CDI._405_LEVEL, JeusMessage_CDI._405, className, archive.getArchiveUri());
                    }
                }
            } else if (entry.endsWith("beans.xml")) {
                // Any entry name ending in beans.xml is collected, so an archive can add several
                // URLs, for example both META-INF/beans.xml and WEB-INF/beans.xml. The Set drops
                // equal URLs.
                URL beansXmlUrl = archive.getEntryURL(entry);
                beansXmlUrls.add(beansXmlUrl);
            }
        }
    }

    /**
     * An archive is explicit if its beans.xml is empty, has no <code>version</code> attribute,
     * or has a version of at least "1.1" with <code>bean-discovery-mode</code> set to all.
     *
     * @param archive
     * @return true if the archive is explicit
     * @throws IOException
     */
    static boolean isExplicit(AbstractArchive archive) throws IOException {
        BeansXml beansXml = getBeansXml(archive);
        if (beansXml != null) {
            // An empty beans.xml file makes the archive explicit.
            if (beansXml.equals(BeansXml.EMPTY_BEANS_XML)) {
                return true;
            } else {
                String version = beansXml.getVersion();
                // A beans.xml with no version attribute is also explicit.
                if (version == null) {
                    return true;
                }

                // Versions are compared as numbers: "2.0" gives 2.0 ≥ 1.1, so the mode decides,
                // while "1.0" falls through to false. A version that is not a number makes
                // parseDouble throw NumberFormatException to the caller.
                if (Double.parseDouble(version) >= Double.parseDouble("1.1")) {
                    return BeanDiscoveryMode.ALL.equals(beansXml.getBeanDiscoveryMode());
                }
            }
        }
        // Reached with no beans.xml, or with a version below 1.1, so the implicit path is taken.
        return false;
    }

    /**
     * Search for annotated classes for an implicit archive.
     * Does nothing unless implicit bean archives are enabled.
     *
     * @param archive
     * @param classLoader
     * @param beanClasses
     * @param beansXmlUrls
     * @throws IOException
     */
    static void processClassesForImplicitArchive(AbstractArchive archive, ClassLoader classLoader,
                                                 Set<Class<?>> beanClasses, Set<URL> beansXmlUrls, CDIClassAnnotationChecker cdiClassAnnotationChecker)
            throws IOException {
        // When the property is off, an implicit archive adds neither classes nor beans.xml URLs.
        if (!JeusAppProperties.ENABLE_IMPLICIT_BEAN_ARCHIVE) {
            return;
        }
        if (logger.isLoggable(JeusMessage_CDI._403_LEVEL)) {
            logger.log(JeusMessage_CDI._403_LEVEL, JeusMessage_CDI._403, archive.getArchiveUri());
        }

        for (Enumeration<String> e = archive.entries(); e.hasMoreElements(); ) {
            String entry = e.nextElement();

            if (entry.endsWith(".class")) {
                // Only classes the checker reports are loaded; both flags are false here.
                boolean found = cdiClassAnnotationChecker.hasAnnotation(archive, entry, false, false);
                if (found) {
                    String className = filenameToClassname(entry);
                    try {
                        Class<?> clazz = classLoader.loadClass(className);
                        beanClasses.add(clazz);
                    } catch (ClassNotFoundException ex) {
                        if (logger.isLoggable(JeusMessage_CDI._405_LEVEL)) {
                            logger.log(JeusMessage_CDI._405_LEVEL, JeusMessage_CDI._405, className, archive.getArchiveUri());
                        }
                    }
                }
            } else if (entry.endsWith("beans.xml")) {
                // beans.xml URLs are collected by the same suffix rule as for explicit archives.
                URL beansXmlUrl = archive.getEntryURL(entry);
                beansXmlUrls.add(beansXmlUrl);
            }
        }
    }

    /**
     * Get the parsed beans.xml of the archive
     *
     * @param archive
     * @return the parsed beans.xml, or null if the archive has none
     */
    private static BeansXml getBeansXml(AbstractArchive archive) throws IOException {
        // Each call builds a new parser and parses again, so isNotABeanArchive and isExplicit each
        // read the file separately.
        URL beansXmlUrl = getBeansXmlUrl(archive);
        if (beansXmlUrl != null) {
            BeansXmlParser parser = new BeansXmlParser();
            return parser.parse(beansXmlUrl);
        }
        return null;
    }

    /**
     * Convert a filename to a classname
     *
     * @param filename
     * @return classname
     */
    private static String filenameToClassname(String filename) {
        // Strips the prefix and the separator after it: "WEB-INF/classes/com/x/Foo.class" becomes
        // "com/x/Foo.class".
        if (filename.startsWith("WEB-INF/classes")) {
            filename = filename.substring("WEB-INF/classes".length() + 1);
        }

        String className = null;
        // Uses the platform separator when the name contains it, for example '\\' on Windows, and
        // otherwise '/'.
        if (filename.indexOf(File.separatorChar) >= 0) {
            className = filename.replace(File.separatorChar, '.');
        } else {
            className = filename.replace('/', '.');
        }
        // Removes the six characters of ".class": "com.x.Foo.class" becomes "com.x.Foo". Callers
        // pass only names ending in ".class".
        className = className.substring(0, className.length() - 6);
        return className;
    }

    /**
     * Test if a beans.xml exists in the archive.
     *
     * @param archive
     * @return the URL of the beans.xml file.
     */
    private static URL getBeansXmlUrl(AbstractArchive archive) {
        URL beansXmlUrl = null;
        try {
            // Search order is META-INF/beans.xml, then WEB-INF/beans.xml, then
            // WEB-INF/classes/META-INF/beans.xml; the first one found wins.
            if (archive.contains("META-INF/beans.xml")) {
                beansXmlUrl = archive.getEntryURL("META-INF/beans.xml");
                if (beansXmlUrl == null)
                    return null;
                else
                    return beansXmlUrl;
            } else if (archive.contains("WEB-INF/beans.xml")) {
                // When both WEB-INF/beans.xml and WEB-INF/classes/META-INF/beans.xml exist, null
                // is returned and the archive is treated as having no beans.xml.
                if (archive.contains("WEB-INF/classes/META-INF/beans.xml"))
                    return null;
                beansXmlUrl = archive.getEntryURL("WEB-INF/beans.xml");
                if (beansXmlUrl == null)
                    return null;
                else
                    return beansXmlUrl;
            } else if (archive.contains("WEB-INF/classes/META-INF/beans.xml")) {
                beansXmlUrl = archive.getEntryURL("WEB-INF/classes/META-INF/beans.xml");
                if (beansXmlUrl == null)
                    return null;
                else
                    return beansXmlUrl;
            }
        } catch (IOException e) {
            // An IOException from contains or getEntryURL is handled like a missing file.
            return null;
        }
        return null;
    }

    /**
     * Search the annotations defined by the user according to their availability in the archive.
     *
     * @param classPathEntries
     * @param classLoader
     * @param cdiClassAnnotationChecker
     */
    public static void searchUserDefinedAnnotations(URL[] classPathEntries, ClassLoader classLoader,
                                                    CDIClassAnnotationChecker cdiClassAnnotationChecker) throws IOException {
        // Without a checker there is nowhere to register annotations, so nothing is scanned.
        if (cdiClassAnnotationChecker == null) {
            return;
        }
        for (URL classPathEntry : classPathEntries) {
            File classPathEntryFile;
            try {
                // getFile returns null for protocols other than jar and file, and such entries are
                // skipped.
                classPathEntryFile = getFile(classPathEntry);
                if (classPathEntryFile != null && classPathEntryFile.exists()) {
                    if (classPathEntryFile.isDirectory()) {
                        // Every .class file under the directory is read as a stream and passed to
                        // the checker along with the class loader.
                        File[] files = FileUtils.listAllFiles(classPathEntryFile, ".class");
                        if (files == null)
                            files = new File[0];

                        for (File file : files) {
                            FileInputStream fis = null;
                            try {
                                fis = new FileInputStream(file);
                                cdiClassAnnotationChecker.searchClassForUserDefinedAnnotations(fis, classLoader);
                            } catch (ClassNotFoundException e) {
                                // A file whose class cannot be resolved is logged, and the loop
                                // continues with the next file.
                                if (logger.isLoggable(JeusMessage_CDI._407_LEVEL)) {
                                    logger.log(JeusMessage_CDI._407_LEVEL, JeusMessage_CDI._407, file.toString());
                                }
                            } finally {
                                // Each stream is closed in finally, even after a failed scan, and
                                // close errors are ignored.
                                try {
                                    if (fis != null)
                                        fis.close();
                                } catch (IOException e) {
                                    /* ignore */
                                }
                            }
                        }
                    } else if (classPathEntryFile.getName().endsWith(".jar")) {
                        AbstractArchive archive = null;
                        try {
                            // A jar is opened as an archive and scanned by the archive overload,
                            // then closed in finally.
                            archive = JarArchiveFactory.openArchiveStatic(classPathEntryFile);
                            searchUserDefinedAnnotations(archive, classLoader, cdiClassAnnotationChecker);
                        } finally {
                            try {
                                if (archive != null)
                                    archive.close();
                            } catch (IOException e) {
                                /* ignore */
                            }
                        }
                    } else if (classPathEntryFile.getName().endsWith(".class")) {
                        // A classpath entry that is a single class file is scanned the same way as
                        // files in a directory.
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(classPathEntryFile);
                            cdiClassAnnotationChecker.searchClassForUserDefinedAnnotations(fis, classLoader);
                        } catch (ClassNotFoundException e) {
                            if (logger.isLoggable(JeusMessage_CDI._407_LEVEL)) {
                                logger.log(JeusMessage_CDI._407_LEVEL, JeusMessage_CDI._407, classPathEntryFile.toString());
                            }
                        } finally {
                            try {
                                if (fis != null)
                                    fis.close();
                            } catch (IOException e) {
                                /* ignore */
                            }
                        }
                    }
                }
            } catch (URISyntaxException use) {
                // A URISyntaxException skips only this entry, while an IOException from getFile or
                // a scan propagates and stops the remaining entries.
                use.printStackTrace();
                continue;
            }
        }
    }

    /**
     * Gets the jar or zip file from the URL provided.
     *
     * @param url
     * @return the file, or null if the protocol is neither jar nor file
     * @throws URISyntaxException
     * @throws IOException
     */
    private static File getFile(URL url) throws URISyntaxException, IOException {
        // For a jar URL the connection yields the URL of the jar itself, so
        // "jar:file:/a/lib.jar!/" resolves to the file /a/lib.jar.
        if (url.getProtocol().equalsIgnoreCase("jar")) {
            JarURLConnection connection = (JarURLConnection) url.openConnection();
            return new File(connection.getJarFileURL().toURI());
        } else if (url.getProtocol().equalsIgnoreCase("file")) {
            // A file URL is converted through its URI, which decodes escapes such as %20 in the
            // path.
            return new File(url.toURI());
        } else
            return null;
    }
}
