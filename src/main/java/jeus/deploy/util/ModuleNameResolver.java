/*
 * Derives the name of a Java EE application or module: the name declared in its deployment
 * descriptor when one is set, otherwise a name taken from the archive's URI or from its path
 * inside an EAR. getModuleName and getModuleNameInEAR first settle the module type, either the one
 * given or one guessed through ModuleTypeResolver. They then hand the archive to a private
 * dispatcher that opens the matching descriptor and passes the bound JAXB object to a small
 * extractor for that type. checkAndResolveConflictedModuleName runs afterwards on a table of
 * embedded URI to name; it renames duplicates in place and reports which URI each renamed one
 * collided with.
 */
package jeus.deploy.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.deploy.shared.ModuleType;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.InputJarArchive;
import jeus.deploy.io.AppClientDeploymentDescriptorFile;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.ConnectorDeploymentDescriptorFile;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.util.file.FileUtils;
import jeus.xml.binding.j2ee.ApplicationClientType;
import jeus.xml.binding.j2ee.ApplicationType;
import jeus.xml.binding.j2ee.ConnectorType;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.j2ee.WebAppType;

/**
 * This class finds an application or modules name.
 * If there is a name in Deployment Descriptor file then use that, otherwise use file name.
 */
public class ModuleNameResolver {
    /**
     * Separator placed between a duplicated name and its numeric suffix when the caller passes no
     * prefix, so a second "web" becomes "web_1".
     */
    private static final String DEFAULT_CONFLICT_NAME_PREFIX = "_";

    /**
     * Returns null rather than throwing when the archive is missing or its type cannot be
     * determined. A type supplied by the caller skips the guessing and alone decides which
     * descriptor is read. The fallback name is built from the whole archive URI by
     * FileUtils.getFileNameWithoutExtension, unlike getModuleNameInEAR, which uses the path
     * written in the EAR descriptor.
     */
    public static String getModuleName(AbstractArchive archive, ModuleType specifiedType)
            throws IOException, JAXBException {
        if (archive == null || !archive.exists()) {
            return null;
        }

        ModuleType type = null;
        if (specifiedType == null) {
            type = ModuleTypeResolver.getModuleType(archive);
        } else {
            type = specifiedType;
        }

        if (type == null) {
            return null;
        }

        String moduleName = null;

        moduleName = getModuleNameFromDeploymentDescriptor(archive, type);

        if (moduleName == null) {
            // Reached when the type has no descriptor in the archive, when the descriptor declares
            // no name, or when the type is one the dispatcher does not handle.
            moduleName = FileUtils.getFileNameWithoutExtension(archive.getArchiveUri());
        }

        return moduleName;
    }

    /**
     * Joins the name of the directory holding the archive with
     * FileUtils.getFileNameWithoutExtension of the URI, using a slash, and reads no descriptor.
     * The URI must contain a parent directory: for a bare file name, getParentFile returns null
     * and the call fails with NullPointerException.
     */
    public static String getModuleNameFromParentDirectory(AbstractArchive archive) throws IOException, JAXBException {
        String path = archive.getArchiveUri();
        File file = new File(path);
        return file.getParentFile().getName() + "/" +
                FileUtils.getFileNameWithoutExtension(archive.getArchiveUri());
    }

    /**
     * Returns the declared name, or null when the descriptor file is absent, declares no name, or
     * the type is none of EAR, WAR, EJB, RAR and CAR. An EAR uses application-name and the other
     * types use module-name. Existence is checked before reading, so a module without a descriptor
     * gives null and the caller falls back to a URI-derived name instead of attempting a read.
     */
    private static String getModuleNameFromDeploymentDescriptor(AbstractArchive archive, ModuleType type)
            throws IOException, JAXBException {
        String moduleName = null;
        if (type == ModuleType.EAR) {
            ApplicationDeploymentDescriptorFile appDeploymentDescriptorFile =
                    new ApplicationDeploymentDescriptorFile();
            if (appDeploymentDescriptorFile.existsDescriptorFile(archive)) {
                ApplicationType applicationType =
                        (ApplicationType) appDeploymentDescriptorFile.getDeploymentDescriptor(archive);
                moduleName = getApplicationNameFromApplicationType(applicationType);
            }
        } else if (type == ModuleType.WAR) {
            WebDeploymentDescriptorFile webDeploymentDescriptorFile = new WebDeploymentDescriptorFile();

            if (webDeploymentDescriptorFile.existsDescriptorFile(archive)) {
                WebAppType webApp = (WebAppType) webDeploymentDescriptorFile.getDeploymentDescriptor(archive);
                moduleName = getModuleNameFromWebAppType(webApp);
            }
        } else if (type == ModuleType.EJB) {
            EjbDeploymentDescriptorFile ejbDeploymentDescriptorFile = new EjbDeploymentDescriptorFile();

            if (ejbDeploymentDescriptorFile.existsDescriptorFile(archive)) {
                EjbJarType ejbJar = (EjbJarType) ejbDeploymentDescriptorFile.getDeploymentDescriptor(archive);
                moduleName = getModuleNameFromEjbJarType(ejbJar);
            }
        } else if (type == ModuleType.RAR) {
            ConnectorDeploymentDescriptorFile connectorDeploymentDescriptorFile =
                    new ConnectorDeploymentDescriptorFile();

            if (connectorDeploymentDescriptorFile.existsDescriptorFile(archive)) {
                ConnectorType connector =
                        (ConnectorType) connectorDeploymentDescriptorFile.getDeploymentDescriptor(archive);
                moduleName = getModuleNameFromConnectorType(connector);
            }
        } else if (type == ModuleType.CAR) {
            AppClientDeploymentDescriptorFile appClientDeploymentDescriptorFile =
                    new AppClientDeploymentDescriptorFile();

            if (appClientDeploymentDescriptorFile.existsDescriptorFile(archive)) {
                ApplicationClientType client =
                        (ApplicationClientType) appClientDeploymentDescriptorFile.getDeploymentDescriptor(archive);
                moduleName = getModuleNameFromApplicationClientType(client);
            }
        }
        return moduleName;
    }

    /**
     * actualModuleURI is used only to open the module inside the EAR, while moduleURIInDescriptor,
     * the path as written in the EAR's descriptor, supplies the fallback name through
     * FileUtils.getPathWithoutExtension. A null EAR, an EAR that does not exist, a null URI, an
     * embedded archive that cannot be found or an undeterminable type all give null.
     */
    public static String getModuleNameInEAR(AbstractArchive earArchive, String moduleURIInDescriptor,
                                            String actualModuleURI, ModuleType type) throws IOException, JAXBException {

        if (earArchive == null || !earArchive.exists()
                || moduleURIInDescriptor == null || actualModuleURI == null) {
            return null;
        }

        String moduleName = null;
        AbstractArchive moduleArchive = null;

        try {
            if (earArchive instanceof InputJarArchive) {
                moduleArchive = earArchive.getEmbeddedArchive(actualModuleURI);
            } else {
                // Any archive that is not an InputJarArchive is cast to FileArchive, so callers
                // must pass one of these two kinds.
                moduleArchive = ((FileArchive) earArchive).
                        getEmbeddedArchiveWithoutMakingFriendlyNamedDirectory(actualModuleURI);
            }

            if (moduleArchive == null || !moduleArchive.exists()) {
                return null;
            }

            // With no type given, the embedded module's own contents decide the type.
            if (type == null) {
                type = ModuleTypeResolver.getModuleType(moduleArchive);
            }

            if (type == null) {
                return null;
            }

            moduleName = getModuleNameFromDeploymentDescriptor(moduleArchive, type);

            if (moduleName == null) {
                moduleName = FileUtils.getPathWithoutExtension(moduleURIInDescriptor);
            }

        } finally {
            // Closes the embedded archive on every exit from the try block, including the early
            // null returns and any exception thrown while reading the descriptor.
            if (moduleArchive != null) {
                moduleArchive.close();
            }
        }

        return moduleName;
    }

    /**
     * This extractor and the four that follow return null for a null argument or an unset element.
     * getModuleNameFromDeploymentDescriptor passes that null on as the signal to fall back to a
     * URI-derived name.
     */
    public static String getApplicationNameFromApplicationType(ApplicationType app) {
        String applicationName = null;
        if (app != null && app.isSetApplicationName()) {
            applicationName = app.getApplicationName().getValue();
        }
        return applicationName;
    }

    public static String getModuleNameFromApplicationClientType(ApplicationClientType client) {
        String moduleName = null;
        if (client != null && client.isSetModuleName()) {
            moduleName = client.getModuleName().getValue();
        }
        return moduleName;
    }

    public static String getModuleNameFromConnectorType(ConnectorType connector) {
        String moduleName = null;
        if (connector != null && connector.isSetModuleName()) {
            moduleName = connector.getModuleName().getValue();
        }
        return moduleName;
    }

    public static String getModuleNameFromEjbJarType(EjbJarType ejbJar) {
        String moduleName = null;
        if (ejbJar != null && ejbJar.isSetModuleName()) {
            moduleName = ejbJar.getModuleName().getValue();
        }
        return moduleName;
    }

    /**
     * The web-app binding keeps module-name in one mixed list with the description, display-name
     * and icon elements. The list is therefore scanned for an element whose local name is
     * module-name, and the first such element that carries a binding String wins. Each item is
     * cast to JAXBElement, so an item of any other class throws ClassCastException.
     */
    public static String getModuleNameFromWebAppType(WebAppType webApp) {
        String moduleName = null;
        if (webApp != null && webApp.isSetDescriptionAndDisplayNameAndIcon()) {
            List descriptionAndDisplaynameAndIconList = webApp.getDescriptionAndDisplayNameAndIcon();

            for (int i = 0; i < descriptionAndDisplaynameAndIconList.size(); i++) {
                JAXBElement jaxbElement = (JAXBElement) descriptionAndDisplaynameAndIconList.get(i);

                if (jaxbElement.getName().getLocalPart().equals("module-name")) {
                    Object object = jaxbElement.getValue();

                    if (object instanceof jeus.xml.binding.j2ee.String) {
                        jeus.xml.binding.j2ee.String moduleNameValue = (jeus.xml.binding.j2ee.String) object;
                        moduleName = moduleNameValue.getValue();
                        break;
                    }
                }
            }
        }
        return moduleName;
    }

    /**
     * Checks for the duplication of DD name, and replace all of the duplicated DD name.
     *
     * @param moduleNameTable Map&lt;embeddedURIOfModule, moduleName&gt; from DD name or module file name.
     * @param conflictNamePrefix prefix of new name if the module has a same name
     * @return Map&lt;conflictedURI, originalURI&gt;, or null if moduleNameTable is null or empty.
     */
    public static Map<String, String> checkAndResolveConflictedModuleName(
            Map<String, String> moduleNameTable, String conflictNamePrefix) {
        // An input that holds no duplicate names gives an empty map, not null.
        if (moduleNameTable == null || moduleNameTable.isEmpty()) {
            return null;
        }

        if (conflictNamePrefix == null) {
            conflictNamePrefix = DEFAULT_CONFLICT_NAME_PREFIX;
        }

        // Make <appName, list of embedded uri> table
        Map<String, List<String>> name2uri = new LinkedHashMap<String, List<String>>();

        Map.Entry<String, String> eachEntry;
        Map.Entry<String, List<String>> eachNameEntry;
        String uri;
        String name;
        List<String> keyList;
        String uniqueModuleName;
        String originalModuleUri;
        String originalModuleName;
        String conflictedModuleUri;
        Map<String, String> conflictedUriAndOriginalUri;

        // Groups URIs by name in moduleNameTable's iteration order. For each name, the URI met
        // first keeps the name and every later URI is renamed.
        for (Iterator<Map.Entry<String, String>> i = moduleNameTable.entrySet().iterator(); i.hasNext();) {
            eachEntry = i.next();
            uri = eachEntry.getKey();
            name = eachEntry.getValue();

            keyList = name2uri.get(name);

            if (keyList == null) {
                keyList = new ArrayList<String>();
                name2uri.put(name, keyList);
            }

            keyList.add(uri);
        }

        conflictedUriAndOriginalUri = new LinkedHashMap<String, String>();
        // Each later URI tries name + prefix + index, where index is its position in the group,
        // and the index is raised while the candidate is one of the original names in name2uri.
        // Names generated earlier in this loop are not consulted. Example with prefix "_":
        // a.war→web, b.war→web, c.jar→web_1 gives the groups web=[a,b] and web_1=[c]. b tries
        // web_1, finds it taken, and moves to web_2, so the table ends as a=web, b=web_2, c=web_1
        // and the result maps b.war to a.war.
        for (Iterator<Map.Entry<String, List<String>>> i = name2uri.entrySet().iterator(); i.hasNext();) {
            int index = 0;
            eachNameEntry = i.next();
            originalModuleName = eachNameEntry.getKey();
            originalModuleUri = null;
            conflictedModuleUri = null;

            for (Iterator<String> j = eachNameEntry.getValue().iterator(); j.hasNext();) {
                uri = j.next();
                if (index == 0) {
                    uniqueModuleName = originalModuleName;
                    originalModuleUri = uri;
                } else {
                    uniqueModuleName = originalModuleName + conflictNamePrefix + index;

                    keyList = name2uri.get(uniqueModuleName);

                    while (keyList != null && !keyList.isEmpty()) {
                        // The raised index carries over to the group's next URI, so suffixes
                        // within one group keep increasing and never repeat.
                        uniqueModuleName = originalModuleName + conflictNamePrefix + ++index;
                        keyList = name2uri.get(uniqueModuleName);
                    }

                    conflictedModuleUri = uri;
                    // Pairs each renamed URI with the first URI of its group, the one that kept
                    // the original name.
                    conflictedUriAndOriginalUri.put(conflictedModuleUri, originalModuleUri);
                }

                // Writes back into the caller's table, changing only the values of existing keys.
                // For the first URI of each group, this stores the unchanged name.
                moduleNameTable.put(uri, uniqueModuleName);
                index++;
            }
        }

        return conflictedUriAndOriginalUri;
    }
}
