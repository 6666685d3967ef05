/*
 * Builds the PersistenceUnitInfo handed to a persistence provider from one persistence-unit entry
 * of the parsed descriptor. All the work happens in the constructor. It fills in defaults for the
 * schema version, provider, transaction type and data source names, looks the data sources up in
 * JNDI, and resolves jar-file entries against the directory holding the unit root. It also copies
 * properties and maps the cache and validation modes. After construction the getters only return
 * the stored values. Transformer registration and temporary class loaders go to the class loader
 * when it is a TransformableClassLoader; otherwise the transformer is not applied and the unit's
 * own loader is returned.
 */
package jeus.persistence.container;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.SharedCacheMode;
import javax.persistence.ValidationMode;
import javax.persistence.spi.ClassTransformer;
import javax.persistence.spi.PersistenceUnitInfo;
import javax.persistence.spi.PersistenceUnitTransactionType;
import javax.sql.DataSource;

import jeus.management.j2ee.DeploymentException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JPA;
import jeus.xml.binding.j2ee.Persistence;

public class PersistenceUnitInfoImpl implements PersistenceUnitInfo {
    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.persistence");

    protected String unitName;
    protected String persistenceProviderClassName;
    protected PersistenceUnitTransactionType transactionType;
    protected DataSource jtaDataSource;
    protected DataSource nonJtaDataSource;
    protected List<String> mappingFileNames;
    protected List<URL> jarFilesUrls;
    protected URL persistenceUnitRootUrl;
    protected List<String> managedClassNames;
    protected boolean excludeUnlistedClasses;
    protected Properties properties;
    protected ClassLoader classLoader;

    protected String version;

    /**
     * These defaults stay in place when the descriptor leaves the mode unset.
     */
    protected SharedCacheMode sharedCacheMode = SharedCacheMode.UNSPECIFIED;
    protected ValidationMode validationMode = ValidationMode.AUTO;

    /**
     * Applied when the descriptor version is null or blank, so getPersistenceXMLSchemaVersion
     * never returns blank.
     */
    private static final String DEFAULT_JPA_VERSION = "2.1";

    public PersistenceUnitInfoImpl(String version, Persistence.PersistenceUnit punit, PersistenceUnits units, ClassLoader loader) throws DeploymentException {
        this.version = version;
        if (isNullOrEmpty(version)) {
            this.version = DEFAULT_JPA_VERSION;
        }

        // Unit name
        unitName = punit.getName();
        // A missing name becomes the empty string rather than null, so later messages and map keys
        // never hold null.
        if (isNullOrEmpty(unitName))
            unitName = "";

        // Persistence provider class name; falls back to the default provider when not given
        persistenceProviderClassName = punit.getProvider();
        if (isNullOrEmpty(persistenceProviderClassName))
            persistenceProviderClassName = PersistenceProviders.getDefaultPersistenceProviderClassName();

        // Transaction type
        transactionType = PersistenceUnitTransactionType.JTA;
        // Only an explicit RESOURCE_LOCAL changes the type; an unset transaction type stays JTA.
        if (punit.isSetTransactionType()
                && punit.getTransactionType() == jeus.xml.binding.j2ee.PersistenceUnitTransactionType.RESOURCE_LOCAL)
            transactionType = PersistenceUnitTransactionType.RESOURCE_LOCAL;

        // JTA datasource & non-JTA datasource
        String jtaDataSourceName = punit.getJtaDataSource();
        String nonJtaDataSourceName = punit.getNonJtaDataSource();
        // The default applies only when both names are blank. If just one is given, the other
        // stays blank: a JTA unit naming only a non-JTA source fails below with a
        // DeploymentException.
        String DEFAULT_DS = "jdbc/__default";
        if (isNullOrEmpty(jtaDataSourceName) && isNullOrEmpty(nonJtaDataSourceName)) {
            // When neither data source is given, the default data source is used for both.
            jtaDataSourceName = DEFAULT_DS;
            nonJtaDataSourceName = DEFAULT_DS;
        }

        // lookup datasource from JNDI naming tree:
        InitialContext ctx = null;
        try {
            ctx = new InitialContext();

            // lookup JTA-DataSource
            switch (transactionType) {
                // A JTA unit must name a JTA data source, and a failed lookup is rethrown as a
                // DeploymentException.
                case JTA:
                    if (isNullOrEmpty(jtaDataSourceName))
                        throw new DeploymentException("jta-data-source should be given for the persistence unit " + unitName);
                    try {
                        jtaDataSource = (DataSource) ctx.lookup(jtaDataSourceName);
                    } catch (NamingException ex) {
                        throw new DeploymentException(ex);
                    }
                    break;
                // A resource-local unit needs only the non-JTA name; jtaDataSource stays null and
                // no JTA lookup is made.
                case RESOURCE_LOCAL:
                    if (isNullOrEmpty(nonJtaDataSourceName))
                        throw new DeploymentException("non-jta-data-source should be given for the persistence unit " + unitName);
                    break;
                // Guards against any enum value other than the two handled above.
                default:
                    throw new RuntimeException();
            }

            // lookup Non-JTA-DataSource
            if (!isNullOrEmpty(nonJtaDataSourceName)) {
                try {
                    nonJtaDataSource = (DataSource) ctx.lookup(nonJtaDataSourceName);
                } catch (NamingException ex) {
                    throw new DeploymentException(ex);
                }
            }

        } catch (NamingException ex) {
            throw new DeploymentException(ex);
        } finally {
            // Errors while closing the context are ignored so they do not replace the result or
            // exception of the lookups.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (Exception ex) {
                }
            }
        }

        // Mapping files
        mappingFileNames = punit.getMappingFile();
        assert mappingFileNames != null;

        // Jar files
        List<String> jarFiles = punit.getJarFile();
        jarFilesUrls = new ArrayList<URL>(jarFiles.size());
        if (jarFiles.size() > 0) {
            File jarFile;
            // Each jar-file entry is resolved against the parent of the unit root, with '/'
            // converted to the platform separator. An entry a/b.jar therefore becomes a<sep>b.jar
            // inside the directory that contains the root.
            File parentFile = units.getPersistenceUnitRootFile().getParentFile();
            for (String jarPath : jarFiles) {
                jarFile = new File(parentFile, jarPath.replace('/', File.separatorChar));
                try {
                    jarFilesUrls.add(jarFile.toURI().toURL());
                } catch (MalformedURLException ex) {
                    // A malformed URL is rethrown unchecked rather than as a DeploymentException.
                    throw new RuntimeException(ex);
                }
            }
        }

        // Persistence Unit Root URL
        try {
            persistenceUnitRootUrl = units.getPersistenceUnitRootFile().toURI().toURL();
        } catch (MalformedURLException ex) {
            throw new RuntimeException(ex);
        }

        // Managed class names
        managedClassNames = punit.getClazz();

        // excludeUnlistedClasses
        if (punit.isSetExcludeUnlistedClasses()) {
            excludeUnlistedClasses = punit.isExcludeUnlistedClasses();
        }

        // Properties
        properties = new Properties();
        Persistence.PersistenceUnit.Properties propList = punit.getProperties();
        if (propList != null) {
            List<Persistence.PersistenceUnit.Properties.Property> propertyList = propList.getProperty();
            // A later property with the same name overwrites an earlier one. Because Properties is
            // a Hashtable, a null name or value makes put throw NullPointerException.
            for (Persistence.PersistenceUnit.Properties.Property property : propertyList) {
                properties.put(property.getName(), property.getValue());
            }
        }

        // Classloader
        classLoader = loader;

        if (punit.isSetSharedCacheMode()) {
            // The descriptor text is trimmed and upper-cased to match the enum constant names;
            // text with no matching constant makes valueOf throw IllegalArgumentException.
            sharedCacheMode = SharedCacheMode.valueOf(punit.getSharedCacheMode().value().trim().toUpperCase());
        }

        if (punit.isSetValidationMode()) {
            validationMode = ValidationMode.valueOf(punit.getValidationMode().value().trim().toUpperCase());
        }

    }

    /**
     * Whitespace-only strings count as empty.
     */
    private static boolean isNullOrEmpty(String s) {
        if (s == null || s.length() == 0 || s.trim().equals(""))
            return true;
        return false;
    }

    public String getPersistenceUnitName() {
        return unitName;
    }

    public String getPersistenceProviderClassName() {
        return persistenceProviderClassName;
    }

    public PersistenceUnitTransactionType getTransactionType() {
        return transactionType;
    }

    public DataSource getJtaDataSource() {
        return jtaDataSource;
    }

    public DataSource getNonJtaDataSource() {
        return nonJtaDataSource;
    }

    public List<String> getMappingFileNames() {
        return mappingFileNames;
    }

    public List<URL> getJarFileUrls() {
        return jarFilesUrls;
    }

    public URL getPersistenceUnitRootUrl() {
        return persistenceUnitRootUrl;
    }

    public List<String> getManagedClassNames() {
        return managedClassNames;
    }

    public boolean excludeUnlistedClasses() {
        return excludeUnlistedClasses;
    }

    public SharedCacheMode getSharedCacheMode() {
        return sharedCacheMode;
    }

    public ValidationMode getValidationMode() {
        return validationMode;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getPersistenceXMLSchemaVersion() {
        return version;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * The transformer is always logged, but it is registered only with a TransformableClassLoader.
     * With any other loader it is not registered anywhere.
     */
    public void addTransformer(ClassTransformer transformer) {
        if (logger.isLoggable(JeusMessage_JPA._24_LEVEL)) {
            String[] params = {transformer.getClass().getName(), unitName};
            logger.log(JeusMessage_JPA._24_LEVEL, JeusMessage_JPA._24, params);
        }
        if (classLoader instanceof TransformableClassLoader) {
            ((TransformableClassLoader)classLoader).addTransformer(transformer);
        }
    }

    /**
     * Without a TransformableClassLoader the unit's own loader is returned instead of a fresh
     * temporary one.
     */
    public ClassLoader getNewTempClassLoader() {
        if (classLoader instanceof TransformableClassLoader) {
            return ((TransformableClassLoader)classLoader).getNewTempClassLoader();
        }

        return classLoader;
    }

}
