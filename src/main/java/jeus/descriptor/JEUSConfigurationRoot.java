/*
 * Keeps the domain configuration read from the domain descriptor file as two descriptors: one that
 * mirrors the file and a runtime one that the first load builds from a clone of the same parsed
 * DomainType. loadConfiguration parses the file, stops early when the content equals what is
 * already held, then builds and validates both descriptors and checks any custom password
 * validator classes. The loadConfigurationIfChanged overloads replace the file-side descriptor,
 * taken either from a caller's DomainType or from a re-read, and rebuild the runtime descriptor
 * from its own current DomainType. Each descriptor is swapped under its own fair read/write lock,
 * and the lookups return null until a load has set them. saveConfiguration writes the file-side
 * descriptor back to the file.
 */
package jeus.descriptor;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.bind.JAXBException;

import jeus.service.descriptor.JEUSDomainDescriptorFile;
import jeus.util.JeusRuntimeException;
import jeus.util.PasswordValidator;
import jeus.util.file.ConfigFile;
import jeus.util.file.FileLockManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.server.DomainContext;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.CustomPasswordValidatorType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.EjbEngineType;
import jeus.xml.binding.jeusDD.JmsServerType;
import jeus.xml.binding.jeusDD.PasswordValidatorType;

public class JEUSConfigurationRoot {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.config");

    /**
     * Created lazily by getInstance for the current domain.
     */
    private static JEUSConfigurationRoot instance;

    /**
     * Static, so every instance reads and writes through this one descriptor file object.
     */
    private static final JEUSDomainDescriptorFile JEUS_DOMAIN_DESCRIPTOR_FILE = new JEUSDomainDescriptorFile(new ConfigFile());

    /**
     * Fair locks grant waiting threads access in roughly arrival order. Keeping one lock per
     * descriptor means swapping the file-side descriptor never blocks readers of the runtime one.
     */
    private final ReentrantReadWriteLock descriptorLock = new ReentrantReadWriteLock(true);
    private final ReentrantReadWriteLock runtimeDescriptorLock = new ReentrantReadWriteLock(true);

    private final String domainName;

    private String serverName;

    private volatile JEUSDomainDescriptor domainDescriptor;
    private volatile JEUSDomainDescriptor runtimeDomainDescriptor;

    private final FileLockManager fileLockManager;

    public JEUSConfigurationRoot(String domainName) {
        this.domainName = domainName;
        fileLockManager = FileLockManager.getNIOFileLockManager((long) Integer.MAX_VALUE);
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * On the first call domainDescriptor is null, so the equality shortcut cannot apply and both
     * descriptors are always built.
     */
    public void loadConfiguration() throws DomainDescriptorException {
        String configName = JEUS_DOMAIN_DESCRIPTOR_FILE.getDeploymentDescriptorPath();
        if (logger.isLoggable(JeusMessage_Server1._802_LEVEL)) {
            logger.log(JeusMessage_Server1._802_LEVEL, JeusMessage_Server1._802, configName);
        }

        DomainType newDomainType;
        try {
            // Passes null as the previous DomainType because a full read is wanted here.
            newDomainType = readConfiguration(null);
        } catch (Exception e) {
            throw new DomainDescriptorException("failed to read domain.xml", e);
        }

        if (domainDescriptor != null && newDomainType.equals(domainDescriptor.getDomainType())) {
            if (logger.isLoggable(JeusMessage_Server1._806_LEVEL)) {
                logger.log(JeusMessage_Server1._806_LEVEL, JeusMessage_Server1._806, configName, domainDescriptor);
            }
            return;
        }

        // Runs outside the try, so a validation failure surfaces as its own
        // DomainDescriptorException without the runtime wrapper message.
        setupConfigurations(newDomainType);
        try {
            // The runtime descriptor is given the clone rather than newDomainType itself.
            setupRuntimeConfigurations((DomainType) newDomainType.clone());
            // Runs after both descriptors are installed, so a rejected validator class throws
            // while the new descriptors stay in place.
            validateCustomPasswordValidator(newDomainType);
        } catch (Exception e) {
            throw new DomainDescriptorException("failed to make runtime descriptor.", e);
        }
    }

    /**
     * Each listed class name is loaded with Class.forName, which also initializes it, and must be
     * assignable to PasswordValidator. The first failing name stops the loop: a missing class
     * reports message 526, and a class of the wrong type reports 524.
     */
    private void validateCustomPasswordValidator(DomainType domainType) throws DomainDescriptorException {
        if (domainType.getSecurityManager().isSetPasswordValidator()) {
            PasswordValidatorType passwordValidatorType = domainType.getSecurityManager().getPasswordValidator();
            if (passwordValidatorType.isSetCustomPasswordValidator()) {
                CustomPasswordValidatorType customValidatorType = passwordValidatorType.getCustomPasswordValidator();
                if (customValidatorType.isSetClassName()) {
                    for (String className : customValidatorType.getClassName()) {
                        try {
                            Class loadedClass = Class.forName(className);
                            if (!PasswordValidator.class.isAssignableFrom(loadedClass)) {
                                throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._524, className));
                            }
                        } catch (ClassNotFoundException e) {
                            throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._526, e.getMessage()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Expects an earlier load to have set domainDescriptor, because the current DomainType is
     * dereferenced for the comparison below.
     */
    public void loadConfigurationIfChanged(DomainType modifiedDomainType) throws Exception {
        if (logger.isLoggable(JeusMessage_Server1._804_LEVEL)) {
            logger.log(JeusMessage_Server1._804_LEVEL, JeusMessage_Server1._804);
        }

        DomainType domainType = null;

        // The read lock is held only while the current DomainType reference is copied; the
        // comparison and rebuild run unlocked.
        descriptorLock.readLock().lock();
        try {
            if (domainDescriptor != null) {
                domainType = domainDescriptor.getDomainType();
            }
        } finally {
            descriptorLock.readLock().unlock();
        }

        // Compares by equals, so a modified object whose content matches the current one causes no
        // reload.
        if (domainType.equals(modifiedDomainType)) {
            if (logger.isLoggable(JeusMessage_Server1._806_LEVEL)) {
                logger.log(JeusMessage_Server1._806_LEVEL, JeusMessage_Server1._806, domainDescriptor);
            }
            return;
        }

        setupConfigurations(modifiedDomainType);
        // The runtime descriptor is rebuilt from its own existing DomainType, not from
        // modifiedDomainType. Its content stays the same, but it is wrapped in a new, revalidated
        // descriptor.
        setupRuntimeConfigurations(runtimeDomainDescriptor.getDomainType());
        if (logger.isLoggable(JeusMessage_Server1._805_LEVEL)) {
            logger.log(JeusMessage_Server1._805_LEVEL, JeusMessage_Server1._805, domainDescriptor);
        }

    }

    public void loadConfigurationIfChanged() throws Exception {
        if (logger.isLoggable(JeusMessage_Server1._804_LEVEL)) {
            logger.log(JeusMessage_Server1._804_LEVEL, JeusMessage_Server1._804);
        }

        DomainType domainType = null;

        descriptorLock.readLock().lock();
        try {
            if (domainDescriptor != null) {
                domainType = domainDescriptor.getDomainType();
            }
        } finally {
            descriptorLock.readLock().unlock();
        }

        // Hands the current DomainType to the reader. Before any load it is null.
        DomainType modifiedDomainType = readConfiguration(domainType);

        // Uses reference identity, unlike the equals check in the other overload. Any different
        // object counts as a change even when its content is equal, and before a first load the
        // result is never null, so the code always continues.
        if (domainType == modifiedDomainType) {
            if (logger.isLoggable(JeusMessage_Server1._806_LEVEL)) {
                logger.log(JeusMessage_Server1._806_LEVEL, JeusMessage_Server1._806, domainDescriptor);
            }
            return;
        }

        setupConfigurations(modifiedDomainType);
        setupRuntimeConfigurations(runtimeDomainDescriptor.getDomainType());
        if (logger.isLoggable(JeusMessage_Server1._805_LEVEL)) {
            logger.log(JeusMessage_Server1._805_LEVEL, JeusMessage_Server1._805, domainDescriptor);
        }

    }

    /**
     * Accepts only a DomainType. A null or any other object becomes a JAXBException naming the
     * class, or null when nothing was returned.
     */
    private DomainType readConfiguration(DomainType domainType) throws JAXBException, IOException {
        Object descriptor = JEUS_DOMAIN_DESCRIPTOR_FILE.getConfigDescriptor(domainType, false);

        if (descriptor instanceof DomainType) {
            return (DomainType) descriptor;
        }

        throw new JAXBException(JeusMessageBundles.getMessage(JeusMessage_Server1._807, descriptor == null ? null : descriptor.getClass().getName()));
    }

    /**
     * A null DomainType is ignored. Validation runs before the lock is taken, so an invalid
     * descriptor never replaces the current one and the write lock covers only the assignment.
     */
    private void setupConfigurations(DomainType domainType) throws DomainDescriptorException {
        if (domainType == null) {
            return;
        }

        JEUSDomainDescriptor domainDescriptor = new JEUSDomainDescriptor(domainName, domainType);
        domainDescriptor.validate();
        descriptorLock.writeLock().lock();
        try {
            this.domainDescriptor = domainDescriptor;
        } finally {
            descriptorLock.writeLock().unlock();
        }
    }

    /**
     * Unlike setupConfigurations, there is no null guard here.
     */
    private void setupRuntimeConfigurations(DomainType domainType) throws DomainDescriptorException {
        JEUSDomainDescriptor domainDescriptor = new JEUSDomainDescriptor(domainName, domainType);
        domainDescriptor.validate();
        runtimeDescriptorLock.writeLock().lock();
        try {
            this.runtimeDomainDescriptor = domainDescriptor;
        } finally {
            runtimeDescriptorLock.writeLock().unlock();
        }
    }

    /**
     * The write lock is held while marshalling, so no descriptor swap or locked read can overlap
     * the write. When nothing is loaded, nothing is written.
     */
    public void saveConfiguration() throws JAXBException, IOException {
        if (logger.isLoggable(JeusMessage_Server1._808_LEVEL)) {
            logger.log(JeusMessage_Server1._808_LEVEL, JeusMessage_Server1._808, domainDescriptor);
        }

        descriptorLock.writeLock().lock();
        try {
            if (domainDescriptor != null) {
                JEUS_DOMAIN_DESCRIPTOR_FILE.marshalConfigDescriptor(domainDescriptor.getDomainType());
            }
        } finally {
            descriptorLock.writeLock().unlock();
        }
        if (logger.isLoggable(JeusMessage_Server1._809_LEVEL)) {
            logger.log(JeusMessage_Server1._809_LEVEL, JeusMessage_Server1._809, domainDescriptor);
        }
    }


    /**
     * Returns the current reference. Later reloads replace the field rather than this object, so
     * callers keep whatever they received.
     */
    public JEUSDomainDescriptor getDomainDescriptor() {
        descriptorLock.readLock().lock();
        try {
            return domainDescriptor;
        } finally {
            descriptorLock.readLock().unlock();
        }
    }

    public JEUSDomainDescriptor getRuntimeDomainDescriptor() {
        runtimeDescriptorLock.readLock().lock();
        try {
            return runtimeDomainDescriptor;
        } finally {
            runtimeDescriptorLock.readLock().unlock();
        }
    }


    /**
     * Uses the name from setServerName, which is null until that method has been called.
     */
    public JEUSServerDescriptor getServerDescriptor() {
        return getServerDescriptor(serverName);
    }

    public JEUSServerDescriptor getServerDescriptor(String serverName) {
        descriptorLock.readLock().lock();
        try {
            if (logger.isLoggable(JeusMessage_Server1._810_LEVEL)) {
                logger.log(JeusMessage_Server1._810_LEVEL, JeusMessage_Server1._810, serverName);
            }

            // Before any load there is nothing to look up, so null is returned.
            if (domainDescriptor == null)
                return null;

            return domainDescriptor.getServerDescriptor(serverName);
        } finally {
            descriptorLock.readLock().unlock();
        }
    }


    public JEUSServerDescriptor getRuntimeServerDescriptor() {
        return getRuntimeServerDescriptor(serverName);
    }

    private JEUSServerDescriptor getRuntimeServerDescriptor(String serverName) {
        runtimeDescriptorLock.readLock().lock();
        try {
            if (logger.isLoggable(JeusMessage_Server1._811_LEVEL)) {
                logger.log(JeusMessage_Server1._811_LEVEL, JeusMessage_Server1._811, serverName);
            }

            if (runtimeDomainDescriptor == null)
                return null;

            return runtimeDomainDescriptor.getServerDescriptor(serverName);
        } finally {
            runtimeDescriptorLock.readLock().unlock();
        }
    }

    public EjbEngineType getEJBEngineDescriptor() {
        return getEJBEngineDescriptor(serverName);
    }

    /**
     * Null when no descriptor is loaded or no server descriptor is found for the name.
     */
    public EjbEngineType getEJBEngineDescriptor(String serverName) {
        if (logger.isLoggable(JeusMessage_Server1._813_LEVEL)) {
            logger.log(JeusMessage_Server1._813_LEVEL, JeusMessage_Server1._813, serverName);
        }

        JEUSServerDescriptor serverDescriptor = getServerDescriptor(serverName);
        if (serverDescriptor != null) {
            return serverDescriptor.getEjbEngineDescriptor();
        }

        return null;
    }

    public JmsServerType getJMSEngineDescriptor() {
        return getJMSEngineDescriptor(serverName);
    }

    /**
     * Same lookup as the EJB engine variant: null when there is no loaded descriptor or no
     * matching server.
     */
    public JmsServerType getJMSEngineDescriptor(String serverName) {
        if (logger.isLoggable(JeusMessage_Server1._814_LEVEL)) {
            logger.log(JeusMessage_Server1._814_LEVEL, JeusMessage_Server1._814, serverName);
        }

        JEUSServerDescriptor serverDescriptor = getServerDescriptor(serverName);
        if (serverDescriptor != null) {
            return serverDescriptor.getJmsEngineDescriptor();
        }

        return null;
    }

    /**
     * Builds the instance on first use from the name of the current domain. Throws
     * JeusRuntimeException when no current domain is available.
     */
    public static JEUSConfigurationRoot getInstance() {
        if (instance == null) {
            DomainContext domainContext = JeusEnvironment.currentDomain();
            if (domainContext == null)
                throw new JeusRuntimeException(JeusMessage_Server1._800);

            instance = new JEUSConfigurationRoot(domainContext.getName());
        }
        return instance;
    }
}
