/*
 * Keeps a client module's deployment settings as string key/value pairs and persists them as a
 * properties-format entry inside the module archive. load reads that entry into a new instance and
 * store writes the current pairs back, so both depend on the same entry name. Each typed getter
 * and setter maps one setting to one fixed key. A getter returns null when its key is absent, and
 * isStandalone then gives false.
 */
package jeus.client.container;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import jeus.deploy.archivist.AbstractArchive;

public class AppClientProperties {
    /**
     * Entry name shared by load and store; changing it makes previously written archives
     * unreadable through load.
     */
    static final String fileName = ".module.properties";

    private static final String STANDALONE = "standalone";
    private static final String EAR_PATH = "ear_path";
    private static final String APPLICATION_NAME = "application_name";
    private static final String MODULE_NAME = "module_name";
    private static final String MODULE_URI = "module_uri";
    private static final String EAR_PU_PATH = "ear_pu_path";
    private static final String EAR_CLASSLOADER_CLASSPATH = "ear_classloader_classpath";

    private static final String DOMAIN_NAME = "domain_name";

    /**
     * Sole backing store; every accessor reads or writes a key here, so unknown keys from a loaded
     * file are kept and written out again by store.
     */
    private Properties properties = new Properties();

    public AppClientProperties() {
    }

    public static AppClientProperties load(AbstractArchive archive) throws IOException {
        InputStream in = archive.getEntry(fileName);
        // Returns null, not an empty instance, when the archive has no such entry, so callers can
        // tell "never stored" apart from "stored with no values".
        if ( in == null ) return null;
        AppClientProperties result = new AppClientProperties();
        try {
            result.properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        } finally {
            in.close();
        }

        return result;
    }

    public void store(AbstractArchive archive) throws IOException {
        // The entry is opened before writing, and the finally block closes it whether or not the
        // write succeeds.
        OutputStream out = archive.addEntry(fileName);
        try {
            properties.store(out, "");
        } catch (IOException ex) {
            // Write errors are passed on to the caller, after the stream has been closed.
            throw ex;
        } finally {
            out.close();
        }
    }

    public boolean isStandalone() {
        // Only the text "true", ignoring case, gives true: "TRUE" gives true, while "yes" or a
        // missing key gives false.
        return Boolean.parseBoolean(properties.getProperty(STANDALONE));
    }

    public void setStandalone(boolean standalone) {
        properties.setProperty(STANDALONE, Boolean.toString(standalone));
    }

    public String getEarPath() {
        return properties.getProperty(EAR_PATH);
    }

    /**
     * Properties rejects null values with NullPointerException, and the same holds for every
     * setter in this class.
     */
    public void setEarPath(String earPath) {
        properties.setProperty(EAR_PATH, earPath);
    }

    public String getApplicationName() {
        return properties.getProperty(APPLICATION_NAME);
    }

    public void setApplicationName(String applicationName) {
        properties.setProperty(APPLICATION_NAME, applicationName);
    }

    public String getModuleName() {
        return properties.getProperty(MODULE_NAME);
    }

    public void setModuleName(String moduleName) {
        properties.setProperty(MODULE_NAME, moduleName);
    }

    public String getModuleUri() {
        return properties.getProperty(MODULE_URI);
    }

    public void setModuleUri(String moduleUri) {
        properties.setProperty(MODULE_URI, moduleUri);
    }

    /*
    |---------------
    | metadata-complete Persistence Property.
    |---------------
    */
    /**
     * Set the path to Persistence.xml for complete-metadata
     *
     * @param puUriPath Persistence.xml file path value
     */
    public void setEarPersistenceUnitPath(String puUriPath) {
        properties.setProperty(EAR_PU_PATH, puUriPath);
    }

    /**
     * Returns the path value  by key "ear_pu_path".
     * If the value is not set, returns <code>null</code>.
     * <br>
     *
     * @return the path to Persistence.xml file for complete-metadata.
     */
    public String getEarPersistenceUnitPath() {
        return properties.getProperty(EAR_PU_PATH);
    }

    /*
    |---------------
    | End.
    |---------------
    */

    /*
    |---------------
    | Classpath of classloader for EarClient.
    |---------------
    */

    /**
     * Set the classpath value of Jeus Service Classloader for EarClient
     *
     * @param earLibClasspath classpath value of Parent Classloader ( for EAR )
     */
    public void setEarClassloaderClasspath(String earLibClasspath) {
        properties.setProperty(EAR_CLASSLOADER_CLASSPATH, earLibClasspath);
    }

    /**
     * @return classpath of EAR Stand-alone Client.
     */
    public String getEarClassloaderClasspath() {
        return properties.getProperty(EAR_CLASSLOADER_CLASSPATH);
    }

    public String getDomainName() {
        return properties.getProperty(DOMAIN_NAME);
    }

    public void setDomainName(String domainName) {
        properties.setProperty(DOMAIN_NAME, domainName);
    }
    
    /*
    |---------------
    | End.
    |---------------
    */
}
