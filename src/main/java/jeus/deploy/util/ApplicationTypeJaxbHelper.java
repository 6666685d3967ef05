/*
 * Builds JAXB descriptors for deployment archives, using static methods and no state beyond the
 * logger and constants. getApplicationInfo parses the archive's standard application descriptor
 * when one exists. Otherwise makeApplicationInfo synthesizes one from the modules it finds, and
 * the result can optionally be marshalled back into the archive. fillApplicationDDInfoFromArchive
 * reads the vendor runtime descriptor from META-INF/jeus-application-dd.xml. When that file is
 * absent, it requires a resolvable module type and creates a fresh runtime descriptor through
 * fillApplicationDDFromModuleType.
 */
package jeus.deploy.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.logging.Level;

import javax.enterprise.deploy.shared.ModuleType;
import javax.xml.bind.JAXBException;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.ArchiveHelper;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.runtime.ApplicationRuntimeDDFile;
import jeus.deploy.io.runtime.WebRuntimeDDFile;
import jeus.util.ErrorMsgManager;
import jeus.util.XmlUtils;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Deploy;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.j2ee.ApplicationType;
import jeus.xml.binding.j2ee.ObjectFactory;

import org.xml.sax.SAXException;

public class ApplicationTypeJaxbHelper {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.deploy");
    /**
     * Version written into every descriptor that makeApplicationInfo synthesizes.
     */
    private static final String DEFAULT_JAVAEE_APP_VERSION = "6";
    public static final String DEPLOY_TYPE_EAR = "EAR";
    public static final String DEPLOY_TYPE_EXPLODED_EAR = "EXPLODED_EAR";
    public static final String DEPLOY_TYPE_COMPONENT = "COMPONENT";

    /**
     * Same as the two-argument form, except that a synthesized descriptor is never written into
     * the archive.
     */
    public static ApplicationType getApplicationInfo(AbstractArchive earArchive) throws IOException, JAXBException {
        return getApplicationInfo(earArchive, false);
    }

    /**
     * If the archive has a standard application descriptor it is parsed and returned unchanged.
     * Otherwise one is built from the archive's contents and, when autoCreateFile is true,
     * marshalled into the archive.
     */
    public static ApplicationType getApplicationInfo(AbstractArchive earArchive, boolean autoCreateFile) throws IOException, JAXBException {
        ApplicationDeploymentDescriptorFile adf = new ApplicationDeploymentDescriptorFile();
        ApplicationType applicationInfo;
        if (adf.existsDescriptorFile(earArchive)) {
            applicationInfo = (ApplicationType) adf.getDeploymentDescriptor(earArchive);
        } else {
            applicationInfo = makeApplicationInfo(earArchive);
            if (autoCreateFile) {
                try {
                    ObjectFactory of = ObjectFactoryHelper.getJ2EEObjectFactory();
                    adf.marshalDescriptor(of.createApplication(applicationInfo), earArchive);
                } catch (SAXException ex) {
                    // A SAXException from marshalling is wrapped as the cause of an IOException,
                    // so callers only see the declared exception types.
                    IOException newex = new IOException();
                    newex.initCause(ex);
                    throw newex;
                }
            }
        }
        return applicationInfo;
    }

    /**
     * Synthesizes a version-6 application descriptor in two passes. The first pass opens each
     * archive entry that is a .rar, .jar or .war outside lib/ and APP-INF/. The second pass, run
     * only for a FileArchive, opens the subdirectories. For example, entries lib/util.jar,
     * ejb.jar, site.war and readme.txt lead to only ejb.jar and site.war being examined. A module
     * is added only if its type resolves; one that cannot be read is logged and skipped, so it
     * does not abort the scan.
     */
    public static ApplicationType makeApplicationInfo(AbstractArchive earArchive) {
        ObjectFactory factory = new ObjectFactory();
        ApplicationType applicationInfo = factory.createApplicationType();
        applicationInfo.setVersion(DEFAULT_JAVAEE_APP_VERSION);

        Enumeration entries = earArchive.entries();
        AbstractArchive moduleArchive = null;
        while (entries.hasMoreElements()) {
            try {
                String name = (String) entries.nextElement();
                // The prefix checks come first, so an entry under lib/ or APP-INF/ is never
                // treated as a module even if it has a module extension.
                if (name.startsWith("lib/")) {
                    continue;
                } else if (name.startsWith("APP-INF/")) {
                    continue;
                } else if (!name.endsWith(".rar")
                        && !name.endsWith(".jar")
                        && !name.endsWith(".war")) {
                    continue;
                }

                // The embedded archive is opened once per candidate entry and closed in the
                // finally block below, whether or not its type resolves.
                moduleArchive = earArchive.getEmbeddedArchive(name);
                // The type comes from ModuleTypeResolver looking at the opened archive, not from
                // the extension alone; a null result adds nothing for this entry.
                ModuleType moduleType = ModuleTypeResolver.getModuleType(moduleArchive);

                if (moduleType != null) {
                    // The branch below sets the ejb, java, web or connector child that matches the
                    // resolved type, using the entry name as the module path.
                    jeus.xml.binding.j2ee.ModuleType moduleTypeElement = factory.createModuleType();
                    jeus.xml.binding.j2ee.PathType pathType = factory.createPathType();
                    if (moduleType.equals(ModuleType.EJB)) {
                        pathType.setValue(name);
                        moduleTypeElement.setEjb(pathType);
                    } else if (moduleType.equals(ModuleType.CAR)) {
                        pathType.setValue(name);
                        moduleTypeElement.setJava(pathType);
                    } else if (moduleType.equals(ModuleType.WAR)) {
                        jeus.xml.binding.j2ee.WebType webType = factory.createWebType();
                        String contextPath = null;
                        // The context root is taken from the module's own runtime web descriptor
                        // when that descriptor exists and sets a context path.
                        WebRuntimeDDFile wrdd = new WebRuntimeDDFile(null);
                        if (wrdd.existsDescriptorFile(moduleArchive)) {
                            jeus.xml.binding.jeusDD.ContextType ct = (jeus.xml.binding.jeusDD.ContextType) wrdd.getDeploymentDescriptor(moduleArchive);
                            if (ct != null) {
                                if (ct.isSetContextPath()) {
                                    contextPath = ct.getContextPath();
                                }
                            }
                        }

                        if (contextPath == null) {
                            // With no context path in the runtime descriptor, the root falls back
                            // to the WAR's module name as ModuleNameResolver derives it within the
                            // EAR.
                            contextPath = ModuleNameResolver.getModuleNameInEAR(earArchive, name, name, ModuleType.WAR);
                        }
                        pathType.setValue(name);
                        webType.setWebUri(pathType);

                        jeus.xml.binding.j2ee.String contextRoot = factory.createString();
                        contextRoot.setValue(contextPath);
                        webType.setContextRoot(contextRoot);
                        moduleTypeElement.setWeb(webType);
                    } else if (moduleType.equals(ModuleType.RAR)) {
                        pathType.setValue(name);
                        moduleTypeElement.setConnector(pathType);
                    }
                    applicationInfo.getModule().add(moduleTypeElement);
                }
            } catch (JAXBException jaxbe) {
                logger.log(Level.WARNING, "Failed to read an embedded module of " + earArchive.getArchiveUri(), jaxbe);
            } catch (IOException ex) {
                logger.log(Level.WARNING, "Failed to read an embedded module of " + earArchive.getArchiveUri(), ex);
            } finally {
                // Errors while closing are ignored, so they cannot replace the outcome of
                // processing the entry.
                if (moduleArchive != null) {
                    try {
                        moduleArchive.close();
                    } catch (IOException ex) {
                        // ignore
                    }
                }
            }
        }

        // A directory-based archive can also hold modules as unpacked subdirectories, which are
        // not archive entries with a module extension, so the directory listing is scanned as
        // well.
        if (earArchive instanceof FileArchive) {
            File earFile = new File(earArchive.getArchiveUri());
            File[] modules = earFile.listFiles();
            for (File moduleNominated : modules) {
                FileArchive moduleNominatedArchive = null;
                if (moduleNominated.isDirectory()) {
                    String moduleNominatedName = moduleNominated.getName();
                    // The lib, META-INF and APP-INF directories are skipped without regard to
                    // case; plain files are not looked at in this pass.
                    if (moduleNominatedName.equalsIgnoreCase("lib")
                            || moduleNominatedName.equalsIgnoreCase("META-INF")
                            || moduleNominatedName.equalsIgnoreCase("APP-INF")) {
                        continue;
                    }
                    try {
                        
                        // Each candidate directory is opened as its own archive so its type and
                        // runtime descriptor can be read; the directory's bare name, not its
                        // absolute path, becomes the module path.
                        moduleNominatedArchive = (FileArchive) ArchiveHelper.openArchive(moduleNominated.getAbsolutePath());
                        ModuleType moduleType = ModuleTypeResolver.getModuleType(moduleNominatedArchive);

                        if (moduleType != null) {
                            jeus.xml.binding.j2ee.ModuleType moduleTypeElement = factory.createModuleType();
                            jeus.xml.binding.j2ee.PathType pathType = factory.createPathType();
                            if (moduleType.equals(ModuleType.EJB)) {
                                pathType.setValue(moduleNominated.getName());
                                moduleTypeElement.setEjb(pathType);
                            } else if (moduleType.equals(ModuleType.CAR)) {
                                pathType.setValue(moduleNominated.getName());
                                moduleTypeElement.setJava(pathType);
                            } else if (moduleType.equals(ModuleType.WAR)) {
                                // The same context-root rule as the entry pass applies: the
                                // runtime descriptor's context path if set, otherwise the name
                                // ModuleNameResolver gives for the directory.
                                jeus.xml.binding.j2ee.WebType webType = factory.createWebType();
                                String contextPath = null;
                                WebRuntimeDDFile wrdd = new WebRuntimeDDFile(null);
                                if (wrdd.existsDescriptorFile(moduleNominatedArchive)) {
                                    jeus.xml.binding.jeusDD.ContextType ct = (jeus.xml.binding.jeusDD.ContextType) wrdd.getDeploymentDescriptor(moduleNominatedArchive);
                                    if (ct != null) {
                                        if (ct.isSetContextPath()) {
                                            contextPath = ct.getContextPath();
                                        }
                                    }
                                }

                                if (contextPath == null) {
                                    contextPath = ModuleNameResolver.getModuleNameInEAR(earArchive, moduleNominated.getName(), moduleNominated.getName(), ModuleType.WAR);
                                }
                                pathType.setValue(moduleNominated.getName());
                                webType.setWebUri(pathType);

                                jeus.xml.binding.j2ee.String contextRoot = factory.createString();
                                contextRoot.setValue(contextPath);
                                webType.setContextRoot(contextRoot);
                                moduleTypeElement.setWeb(webType);
                            } else if (moduleType.equals(ModuleType.RAR)) {
                                pathType.setValue(moduleNominated.getName());
                                moduleTypeElement.setConnector(pathType);
                            }
                            applicationInfo.getModule().add(moduleTypeElement);
                        }
                    } catch (JAXBException jaxbe) {
                        // A failure on one directory is logged with its absolute path, and the
                        // scan continues with the next one.
                        logger.log(Level.WARNING, "Failed to read module directory " + moduleNominated.getAbsolutePath(), jaxbe);
                    } catch (IOException ex) {
                        logger.log(Level.WARNING, "Failed to read module directory " + moduleNominated.getAbsolutePath(), ex);
                    } finally {
                        if (moduleNominatedArchive != null) {
                            try {
                                moduleNominatedArchive.close();
                            } catch (IOException ex1) {
                                // ignore
                            }
                        }
                    }
                }
            }
        }
        return applicationInfo;
    }

    /**
     * Returns null for a null archive. Otherwise it returns the parsed runtime application
     * descriptor, or a newly created one when the archive has none. In that case the archive's
     * module type must resolve, or a JeusDeploymentException is thrown.
     */
    public static jeus.xml.binding.jeusDD.ApplicationType fillApplicationDDInfoFromArchive(AbstractArchive archiveIn, Map settingMap)
            throws IOException, JAXBException, JeusDeploymentException {
        jeus.xml.binding.jeusDD.ApplicationType applicationInfo = null;

        if (archiveIn == null) {
            return null;
        }

        String ddFileName = "META-INF/jeus-application-dd.xml";
        // Every stream opened here is closed in a finally block, even when parsing throws.
        InputStream is = archiveIn.getEntry(ddFileName);
        if (is != null) {
            try {
                applicationInfo = getApplicationDDInfo(is);
            } finally {
                is.close();
            }
        } else {
            // The lookup is retried with a backslash separator, which covers archives whose entry
            // names were stored that way.
            ddFileName = "META-INF\\jeus-application-dd.xml";
            is = archiveIn.getEntry(ddFileName);
            if (is != null) {
                try {
                    applicationInfo = getApplicationDDInfo(is);
                } finally {
                    is.close();
                }
            }
        }

        if (applicationInfo == null) {
            ModuleType moduleType = ModuleTypeResolver.getModuleType(archiveIn);

            if (moduleType == null) {
                throw new JeusDeploymentException(ErrorMsgManager.getLocalizedString(JeusMessage_Deploy._159));
            }
            String archiveUri = archiveIn.getArchiveUri();

            jeus.xml.binding.j2ee.ApplicationType j2eeApplicationInfo = null;
            // For an EAR, the standard descriptor is loaded, or synthesized from its modules
            // without being written back.
            if (moduleType.equals(ModuleType.EAR)) {
                j2eeApplicationInfo = getApplicationInfo(archiveIn);
            }

            // Here applicationInfo is always null, so the call returns a newly created runtime
            // descriptor.
            applicationInfo = fillApplicationDDFromModuleType(moduleType, archiveUri, j2eeApplicationInfo, settingMap, applicationInfo);
        }
        // The level is checked first, so the descriptor is only serialized for logging when that
        // level is enabled.
        if (logger.isLoggable(JeusMessage_Deploy._45_LEVEL)) {
            logger.log(JeusMessage_Deploy._45_LEVEL, JeusMessage_Deploy._45, XmlUtils.stripToString(applicationInfo));
        }

        return applicationInfo;
    }

    /**
     * Parses the stream as a runtime application descriptor; callers in this class close the
     * stream themselves.
     */
    public static jeus.xml.binding.jeusDD.ApplicationType getApplicationDDInfo(InputStream appInfoIS) throws JAXBException, IOException {
        return (jeus.xml.binding.jeusDD.ApplicationType) new ApplicationRuntimeDDFile().getDeploymentDescriptor(appInfoIS);
    }

    public static String getAppNameFromAbsolutepath(String absoultePath) {
        return FileUtils.getSimpleNameFromPath(absoultePath);
    }

    /**
     * Returns applicationInfo when it is non-null; otherwise it returns a new, empty runtime
     * application descriptor from the vendor object factory.
     */
    @Deprecated
    public static jeus.xml.binding.jeusDD.ApplicationType fillApplicationDDFromModuleType(ModuleType moduleType, String archiveUri, jeus.xml.binding.j2ee.ApplicationType j2eeAppType, Map settingMap,
            jeus.xml.binding.jeusDD.ApplicationType applicationInfo) throws JAXBException {
        String path = archiveUri.substring(archiveUri.lastIndexOf(File.separator) + 1);

        File test = new File(archiveUri);
        if (test.isDirectory() && !archiveUri.endsWith(path)) {
            if (path.indexOf (".") > 0)
                path = path.substring (0, path.lastIndexOf ('.'));
        }
        String contextRoot = path;

        jeus.xml.binding.jeusDD.ObjectFactory jeusObjectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();

        jeus.xml.binding.jeusDD.ApplicationType appType = null;
        if (applicationInfo == null) {
            appType = jeusObjectFactory.createApplicationType();
        } else {
            appType = applicationInfo;
        }

        return appType;
    }
}
