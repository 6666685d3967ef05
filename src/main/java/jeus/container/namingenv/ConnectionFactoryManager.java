/*
 * Turns connection factory definitions into ConnectionFactoryInfo records kept by the inherited
 * ResourceManager. A definition comes either from a deployment-descriptor element or from a
 * ConnectionFactoryDefinition annotation. Both paths derive an id prefixed with environmentID and
 * "#", copy the pool, transaction and property settings, check the pool sizes, and register the
 * info under its JNDI name. A descriptor entry whose name is already defined by an annotation
 * starts from that annotation's info and overwrites only the fields the descriptor sets.
 * destroyResource later uses the stored id and resource adapter name to tear down the JCA
 * connection factory built for that entry.
 */
package jeus.container.namingenv;

import java.util.List;

import javax.resource.ConnectionFactoryDefinition;
import javax.resource.spi.TransactionSupport;

import jeus.connector.management.JCAResourceInternal;
import jeus.deploy.deployer.ResourceAdapterModuleDeployer;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JndiENC;
import jeus.xml.binding.j2ee.ConnectionFactoryResourceType;
import jeus.xml.binding.j2ee.PropertyType;

public class ConnectionFactoryManager extends ResourceManager {
    public ConnectionFactoryManager(String environmentID) {
        super(environmentID);
    }

    @Override
    public ResourceInfo processDescriptor(Object descriptor) throws EnvironmentException {
        // The caller must pass a ConnectionFactoryResourceType; any other object fails here with a
        // ClassCastException.
        ConnectionFactoryResourceType connectionFactoryResourceType = (ConnectionFactoryResourceType) descriptor;
        ConnectionFactoryInfo connectionFactoryInfo = null;
        boolean isDefinedInAnnotation = false;

        String name = connectionFactoryResourceType.getName().getValue();

        // A second descriptor entry with the same name is an error. An annotation with that name
        // is not an error: the descriptor overrides it.
        if (isResourceDefinedInDescriptor(name)) {
            throw new EnvironmentException(JeusMessageBundles.getMessage(JeusMessage_JndiENC._16, name, environmentID));
        } else if (isResourceDefinedInAnnotation(name)) {
            // Fields the descriptor leaves unset keep their annotation values, which is why the
            // defaults below are applied only when isDefinedInAnnotation is false.
            connectionFactoryInfo = (ConnectionFactoryInfo) getResourceInfoDefinedInAnnotation(name);
            isDefinedInAnnotation = true;
        } else {
            connectionFactoryInfo = new ConnectionFactoryInfo();
        }

        // With environmentID "app1" the prefix is "app1#"; an empty environmentID adds no prefix,
        // so ids stay unqualified.
        String prefix = "".equals(environmentID) ? "" : environmentID + "#";
        String id = connectionFactoryResourceType.getId();
        // Without an explicit id, the JNDI name minus its leading "java:" is used. For example,
        // "java:app/eis/cf" gives "app/eis/cf", stored as "app1#app/eis/cf".
        if (id == null) {
            id = name;

            if (id.startsWith("java:")) {
                int index = name.indexOf("java:");

                if (index != -1) {
                    id = name.substring(index + "java:".length());
                }
            }
        }
        connectionFactoryInfo.setId(prefix + id);

        // An absent description becomes "" only for a fresh info, so an annotation's description
        // is kept.
        if (connectionFactoryResourceType.isSetDescription()) {
            connectionFactoryInfo.setDescription(connectionFactoryResourceType.getDescription().getValue());
        } else if (!isDefinedInAnnotation) {
            connectionFactoryInfo.setDescription("");
        }

        if (connectionFactoryResourceType.isSetName()) {
            connectionFactoryInfo.setName(name);
        }

        if (connectionFactoryResourceType.isSetInterfaceName()) {
            connectionFactoryInfo.setClassName(connectionFactoryResourceType.getInterfaceName().getValue());
        }

        if (connectionFactoryResourceType.isSetResourceAdapter()) {
            connectionFactoryInfo.setResourceAdapter(connectionFactoryResourceType.getResourceAdapter().getValue());
        }

        // -1 marks a pool size as unset. The object factory copies only sizes above -1 into the
        // pool settings.
        if (connectionFactoryResourceType.isSetMaxPoolSize()) {
            connectionFactoryInfo.setMaxPoolSize(connectionFactoryResourceType.getMaxPoolSize().getValue().intValue());
        } else if (!isDefinedInAnnotation) {
            connectionFactoryInfo.setMaxPoolSize(-1);
        }

        if (connectionFactoryResourceType.isSetMinPoolSize()) {
            connectionFactoryInfo.setMinPoolSize(connectionFactoryResourceType.getMinPoolSize().getValue().intValue());
        } else if (!isDefinedInAnnotation) {
            connectionFactoryInfo.setMinPoolSize(-1);
        }

        // Only the three exact strings are recognised. Any other value leaves the info's current
        // transaction level unchanged.
        if (connectionFactoryResourceType.isSetTransactionSupport()) {
            if (connectionFactoryResourceType.getTransactionSupport().getValue().equals("NoTransaction")) {
                connectionFactoryInfo.setTransactionSupport(TransactionSupport.TransactionSupportLevel.NoTransaction);
            } else if (connectionFactoryResourceType.getTransactionSupport().getValue().equals("LocalTransaction")) {
                connectionFactoryInfo.setTransactionSupport(TransactionSupport.TransactionSupportLevel.LocalTransaction);
            } else if (connectionFactoryResourceType.getTransactionSupport().getValue().equals("XATransaction")) {
                connectionFactoryInfo.setTransactionSupport(TransactionSupport.TransactionSupportLevel.XATransaction);
            }
        } else if (!isDefinedInAnnotation) {
            // A fresh info with no transaction-support element defaults to NoTransaction.
            connectionFactoryInfo.setTransactionSupport(TransactionSupport.TransactionSupportLevel.NoTransaction);
        }

        // Descriptor properties are appended to the info's property list, typed as
        // java.lang.String. They are later applied as setter calls on the managed connection
        // factory.
        List<ResourceConfigurationProperty> propertyList = connectionFactoryInfo.getProperties();
        for (PropertyType propertyType : connectionFactoryResourceType.getProperty()) {
            String j2eePropertyName = propertyType.getName().getValue();
            String j2eePropValue = propertyType.getValue().getValue();

            String propertyName = j2eePropertyName;
            String propertyValue = j2eePropValue;
            propertyList.add(new ResourceConfigurationProperty(propertyName, "java.lang.String", propertyValue));
        }

        // Validation runs before registration, so an entry with bad pool sizes is never
        // registered.
        validate(connectionFactoryInfo, environmentID);

        // Registering as descriptor-defined makes a later descriptor entry with this name fail the
        // check above.
        addResourceInfoFromDescriptor(name, connectionFactoryInfo);

        return connectionFactoryInfo;
    }

    @Override
    public ResourceInfo processAnnotation(Object annotation) throws EnvironmentException {
        // The caller must pass a ConnectionFactoryDefinition.
        ConnectionFactoryDefinition connectionFactoryDefinition = (ConnectionFactoryDefinition) annotation;

        // Only earlier annotations count as duplicates here. A descriptor entry with the same name
        // is not checked on this path.
        if (isResourceDefinedInAnnotation(connectionFactoryDefinition.name())) {
            throw new EnvironmentException(JeusMessageBundles.getMessage(JeusMessage_JndiENC._16,
                    connectionFactoryDefinition.name(), environmentID));
        }

        ConnectionFactoryInfo connectionFactoryInfo = new ConnectionFactoryInfo();

        // The annotation has no id attribute, so the id always comes from the name. For example,
        // "java:comp/env/eis/cf" in environment "web1" gives "web1#comp/env/eis/cf".
        String prefix = "".equals(environmentID) ? "" : environmentID + "#";
        String id = connectionFactoryDefinition.name();
        if (id.startsWith("java:")) {
            int index = id.indexOf("java:");

            if (index != -1) {
                id = id.substring("java:".length());
            }
        }
        connectionFactoryInfo.setId(prefix + id);

        // Every attribute is copied unconditionally, so omitted attributes take the annotation's
        // own default values.
        connectionFactoryInfo.setDescription(connectionFactoryDefinition.description());

        connectionFactoryInfo.setName(connectionFactoryDefinition.name());

        connectionFactoryInfo.setClassName(connectionFactoryDefinition.interfaceName());

        connectionFactoryInfo.setResourceAdapter(connectionFactoryDefinition.resourceAdapter());

        connectionFactoryInfo.setMaxPoolSize(connectionFactoryDefinition.maxPoolSize());

        connectionFactoryInfo.setMinPoolSize(connectionFactoryDefinition.minPoolSize());

        connectionFactoryInfo.setTransactionSupport(connectionFactoryDefinition.transactionSupport());

        List<ResourceConfigurationProperty> propertyList = connectionFactoryInfo.getProperties();
        // Each entry is split at its first "=". For example, "url=a=b" gives name "url" and value
        // "a=b". An entry with no "=" makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        for (String keyValue : connectionFactoryDefinition.properties()) {
            int separatorIndex = keyValue.indexOf("=");
            String propertyName = keyValue.substring(0, separatorIndex);
            String propertyValue = keyValue.substring(separatorIndex + 1);
            propertyList.add(new ResourceConfigurationProperty(propertyName, "java.lang.String", propertyValue));
        }

        validate(connectionFactoryInfo, environmentID);

        // The annotation map is where processDescriptor later finds this info if a descriptor
        // overrides the same name.
        addResourceInfoFromAnnotation(connectionFactoryDefinition.name(), connectionFactoryInfo);

        return connectionFactoryInfo;
    }

    /**
     * Sizes may be -1 (unset) or non-negative, and min may not exceed a set max. For example, min 5
     * with an unset max of -1 is accepted.
     */
    private void validate(ConnectionFactoryInfo connectionFactoryInfo, String environmentID) throws EnvironmentException {
        if (connectionFactoryInfo.getMinPoolSize() < -1 || connectionFactoryInfo.getMaxPoolSize() < -1 ||
                (connectionFactoryInfo.getMaxPoolSize() != -1 &&
                        connectionFactoryInfo.getMinPoolSize() > connectionFactoryInfo.getMaxPoolSize())) {
            throw new EnvironmentException(JeusMessageBundles.getMessage(JeusMessage_JndiENC._20,
                    connectionFactoryInfo.getName(), environmentID));
        }
    }

    @Override
    public void destroyResource(String key) {
        // The descriptor map is consulted first, so when both maps hold the key, the descriptor's
        // info is the one torn down.
        ConnectionFactoryInfo connectionFactoryInfo = (ConnectionFactoryInfo) resourceInfoMapInDescriptor.get(key);
        if (connectionFactoryInfo == null) {
            connectionFactoryInfo = (ConnectionFactoryInfo) resourceInfoMapInAnnotation.get(key);
        }

        // An unknown key is only logged; nothing is destroyed and no exception is thrown.
        if (connectionFactoryInfo == null) {
            if (logger.isLoggable(JeusMessage_JndiENC._21_LEVEL)) {
                logger.log(JeusMessage_JndiENC._21_LEVEL, JeusMessage_JndiENC._21, key, environmentID);
            }
            return;
        }

        String connectionFactoryID = connectionFactoryInfo.getId();
        // The adapter is looked up by the stored name as is. If no such JCA resource exists, the
        // call logs and returns.
        JCAResourceInternal jcaResourceInternal =
                ResourceAdapterModuleDeployer.getJCAResource(connectionFactoryInfo.getResourceAdapter());

        if (jcaResourceInternal == null) {
            if (logger.isLoggable(JeusMessage_JndiENC._22_LEVEL)) {
                logger.log(JeusMessage_JndiENC._22_LEVEL, JeusMessage_JndiENC._22, key, environmentID);
            }
            return;
        }

        // The id here is the same prefixed id the object factory used as the connection factory
        // key when it created it.
        jcaResourceInternal.destroyJCAConnectionFactory(connectionFactoryID);
    }
}
