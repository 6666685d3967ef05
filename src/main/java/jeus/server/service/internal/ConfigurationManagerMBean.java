/*
 * MBean contract of the domain-level configuration manager, registered under a J2EEDomain parent.
 * Through it a caller locks the configuration, reads editing and XML copies of the domain or other
 * root types, saves edits, cancels, and activates them into per-type ConfigurationChange results.
 * Lock methods come in plain, forcible, exclusive and timed forms and throw ConfigurationException
 * on failure, and the timed forms can also be interrupted. Pending-config checks, the lock holder
 * and the last activation time report the current state.
 */
package jeus.server.service.internal;

import java.util.List;
import java.util.Map;

import jeus.server.service.JEUSServiceMBean;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.util.JeusBindingInterface;

public interface ConfigurationManagerMBean extends JEUSServiceMBean {
    public static final String J2EE_TYPE = "JeusService";

    public static final String JEUS_TYPE = "ConfigurationManager";

    public static final String parentKeyMap[] = {"J2EEDomain"};

    void tryLock() throws ConfigurationException;

    void tryLockForcibly() throws ConfigurationException;

    void tryLockExclusive(boolean exclusive) throws ConfigurationException;

    void tryLockExclusive(boolean exclusive, long indoubtTimeout) throws ConfigurationException;

    void tryLock(long timeout) throws ConfigurationException, InterruptedException;

    void tryLockForcibly(long timeout) throws ConfigurationException, InterruptedException;

    JeusBindingInterface getEditingDomainType() throws ConfigurationException;

    JeusBindingInterface getEditingRootType(ConfigurationType type) throws ConfigurationException;

    JeusBindingInterface getXmlDomainType() throws ConfigurationException;

    JeusBindingInterface getXmlRootType(ConfigurationType type) throws ConfigurationException;

    /**
     * The deprecated save forms take query lists alongside the roots; the current overloads take
     * only the roots.
     */
    @Deprecated
    void saveDomainType(JeusBindingInterface domainType, List<String> queryList) throws ConfigurationException;

    @Deprecated
    void saveRootTypes(Map<ConfigurationType, JeusBindingInterface> rootTypeMap,
                       Map<ConfigurationType, List<String>> queryMap) throws ConfigurationException;

    void saveDomainType(JeusBindingInterface domainType) throws ConfigurationException;

    void saveRootTypes(Map<ConfigurationType, JeusBindingInterface> rootTypeMap) throws ConfigurationException;

    void cancel() throws ConfigurationException;

    Map<ConfigurationType, ConfigurationChange> activate() throws ConfigurationException;

    boolean hasPendingConfig();

    boolean hasPendingConfig(String query);

    JeusBindingInterface getServerRunningDomainType(String serverName);

    boolean currentUserHasLock();

    String currentLockHoder();

    long getLastActivationTime();
}
