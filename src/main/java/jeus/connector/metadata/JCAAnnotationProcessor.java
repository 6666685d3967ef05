/*
 * Scans the .class entries of the given archives, loads the ones the annotation checker flags
 * through the application class loader, and sorts them by JCA annotation into resource adapter,
 * activation spec, administered object and connection definition groups. process() then turns each
 * group into metadata on one ManagedResourceAdapterInfo. Every group passes its classes through
 * processConfigProperty, which matches ConfigProperty annotations on fields and setters against
 * the writable bean properties. A default value left empty in the annotation is read from the
 * field of a freshly created instance. The instance fields are set once by the constructor and
 * only read by process().
 */
package jeus.connector.metadata;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.resource.spi.Activation;
import javax.resource.spi.AdministeredObject;
import javax.resource.spi.AuthenticationMechanism;
import javax.resource.spi.ConfigProperty;
import javax.resource.spi.ConnectionDefinition;
import javax.resource.spi.ConnectionDefinitions;
import javax.resource.spi.Connector;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.SecurityPermission;

import jeus.deploy.InvalidAnnotationException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.util.JavaEEClassAnnotationChecker;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.util.ClassUtil;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JCA0;

/**
 * This class receive .jar files and application classloader, search metadata associated with JCA annotations and return it
 *
 */
public class JCAAnnotationProcessor {
    /**
     * Walked in list order, so entries of earlier archives are seen first; this fixes which
     * Connector class comes first in resourceAdapterClassList.
     */
    private final List<AbstractArchive> jarArchives;
    private final String appName;
    private final String moduleName;
    /**
     * Loads every flagged class; a class it cannot find is skipped without error.
     */
    private final ClassLoader appClassLoader;

    /**
     *
     * @param jarArchives list of Jar files being processed
     * @param appClassLoader ClassLodaer of an application
     * @param appName deploying application id
     * @param moduleName deploying module name under an application
     */
    public JCAAnnotationProcessor(List<AbstractArchive> jarArchives, ClassLoader appClassLoader, String appName, String moduleName) {
        this.jarArchives = jarArchives;
        this.appName = appName;
        this.moduleName = moduleName;
        this.appClassLoader = appClassLoader;
    }

    /**
     * find ManagedResourceAdapterInfo from appClassLoader and jarArchives
     *
     * @return generated ManagedResourceAdapterInfo
     * @throws Exception if any problem occurred in searching metadata
     */
    @SuppressWarnings("unchecked")
    public ManagedResourceAdapterInfo process() throws Exception {
        ManagedResourceAdapterInfo raInfo = new ManagedResourceAdapterInfo();

        // Set when any Connector-annotated class implements ResourceAdapter; it is only passed on
        // when exactly one Connector class was found.
        boolean isResourceAdapterInterfaceImplemented = false;
        List<Class> resourceAdapterClassList = new ArrayList<Class>();

        // Hash sets drop a class found in more than one archive, but their iteration order is not
        // defined, so specs and admin objects reach raInfo in no fixed order.
        HashSet<Class> activationSpecList = new HashSet<Class>();
        HashSet<Class> administeredObjectList = new HashSet<Class>();
        // An ordered set, so a class present in several jars or carrying both annotations yields
        // its connection definitions once.
        LinkedHashSet<Class> connDefClassList =  new LinkedHashSet<Class>();

        raInfo.setAppName(appName);
        raInfo.setModuleName(moduleName);

        for(AbstractArchive jarArchive: jarArchives) {
            for (Enumeration e = jarArchive.entries(); e.hasMoreElements();) {
                String entry = (String) e.nextElement();
                try {
                    // The checker inspects the entry inside the archive before anything is loaded,
                    // so only flagged entries reach the class loader.
                    if (entry.endsWith(".class") && checkIfConnectorClass(jarArchive, entry)) {
                        // Turns the entry path into a binary class name, e.g. "a/b/MyRa.class"
                        // becomes "a.b.MyRa".
                        String className = entry.substring(0, entry.lastIndexOf(".class")).replace('/', '.');

                        Class cls = appClassLoader.loadClass(className);
                        // check if they are metadata class or not
                        if (cls.isAnnotationPresent(Connector.class)) {
                            resourceAdapterClassList.add(cls);

                            if (ResourceAdapter.class.isAssignableFrom(cls)) {
                                isResourceAdapterInterfaceImplemented = true;
                            }
                        }
                        if (cls.isAnnotationPresent(Activation.class)) {
                            activationSpecList.add(cls);
                        }

                        if (cls.isAnnotationPresent(AdministeredObject.class)) {
                            administeredObjectList.add(cls);
                        }

                        if (cls.isAnnotationPresent(ConnectionDefinitions.class)) {
                            // A connection definition on a class that is not a
                            // ManagedConnectionFactory aborts the whole scan, since only
                            // ClassNotFoundException is caught below.
                            if (!(ManagedConnectionFactory.class.isAssignableFrom(cls))) {
                                throw new InvalidAnnotationException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1511, cls.getName()));
                            }
                            connDefClassList.add(cls);
                        }

                        if (cls.isAnnotationPresent(ConnectionDefinition.class)) {
                            if (!(ManagedConnectionFactory.class.isAssignableFrom(cls))) {
                                throw new InvalidAnnotationException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1511, cls.getName()));
                            }
                            connDefClassList.add(cls);
                        }
                    }
                } catch (ClassNotFoundException ignored) {
                }
            }
        }

        // With several Connector classes none is chosen and the caller is told a descriptor must
        // name the adapter; with none, neither value is set.
        if(resourceAdapterClassList.size() > 1) {
            raInfo.setDescriptorRequiredForResourceAdapterClass(true);
        } else if(resourceAdapterClassList.size() == 1) {
            raInfo.setConnectorMetadata(createConnectorMetadata(isResourceAdapterInterfaceImplemented, resourceAdapterClassList.get(0)));
        }

        for(Class activationSpecClass: activationSpecList) {
            Activation activationAnnotation = (Activation)activationSpecClass.getAnnotation(Activation.class);

            // One metadata object is built per class and shared: an activation spec with two
            // message listeners is registered under both listener names with the same object.
            ActivationSpecMetadata metadata = new ActivationSpecMetadata();
            metadata.setActivationSpecClassName(activationSpecClass.getName());

            processConfigProperty(metadata, activationSpecClass);

            // An empty messageListeners array leaves the class out of raInfo altogether.
            for(Class cls:activationAnnotation.messageListeners()) {
                raInfo.addActivationSpec(cls.getName(), metadata);
            }
        }

        for(Class administeredObjectClass:administeredObjectList) {
            AdministeredObject administeredObject = (AdministeredObject)administeredObjectClass.getAnnotation(AdministeredObject.class);

            AdministeredObjectMetadata metadata = new AdministeredObjectMetadata();

            Set<String> interfaces = new HashSet<String>();
            for(Class interfaceEach:administeredObject.adminObjectInterfaces()) {
                interfaces.add(interfaceEach.getName());
            }
            metadata.setInterfaces(interfaces);
            processConfigProperty(metadata, administeredObjectClass);

            // Keyed by the class name of the administered object, with its interface names stored
            // as a set.
            raInfo.addAdministeredObject(administeredObjectClass.getName(), metadata);
        }

        // A class carrying both annotations contributes the definitions of both, and each
        // definition runs its own config property pass on the same class.
        for(Class cls: connDefClassList) {

            Annotation annotation;
            if((annotation = cls.getAnnotation(ConnectionDefinitions.class)) != null) {
                ConnectionDefinitions connDefList = (ConnectionDefinitions)annotation;
                for(ConnectionDefinition connDef: connDefList.value()) {
                    raInfo.addConnectionDefinition(createConnectionDefinitionMetadata(cls, connDef));
                }
            }

            if((annotation = cls.getAnnotation(ConnectionDefinition.class)) != null) {
                ConnectionDefinition connDef = (ConnectionDefinition)annotation;
                raInfo.addConnectionDefinition(createConnectionDefinitionMetadata(cls, connDef));
            }

        }
        return raInfo;
    }

    /**
     * Lets the shared checker decide from the archive entry whether the class carries a connector
     * annotation; an IOException reading the entry propagates out of process().
     */
    private boolean checkIfConnectorClass(AbstractArchive jarArchive, String entry) throws IOException {
        return JavaEEClassAnnotationChecker.checkIfTheClassHasTargetAnnotation(jarArchive, entry, false,
                JavaEEClassAnnotationChecker.CheckerType.CONNECTOR);
    }

    /**
     * Collects the writable bean properties of targetClass annotated with ConfigProperty
     * (on a field or on a setter) and adds them to configPropertyMetadata.
     */
    public static void processConfigProperty(ConfigPropertyMetadata configPropertyMetadata, final Class targetClass) throws Exception {

        // Introspection covers inherited bean properties as well as those declared on targetClass.
        BeanInfo javaBeanInfo = Introspector.getBeanInfo(targetClass);

        PropertyDescriptor[] descriptors = javaBeanInfo.getPropertyDescriptors();
        if(descriptors == null) {
            return;
        }

        ArrayList<String> propertyNames = new ArrayList<String>();
        HashMap<Method, PropertyDescriptor> propertyMap = new HashMap<Method, PropertyDescriptor>();

        // Only properties with a setter count; the map is keyed by that setter so the method pass
        // below can look up an annotated method directly.
        for(PropertyDescriptor desc:descriptors) {
            if(desc.getWriteMethod() != null) {
                propertyNames.add(desc.getName());
                propertyMap.put(desc.getWriteMethod(), desc);
            }
        }

        // With no writable property, annotated fields and methods are ignored entirely.
        if(propertyMap.isEmpty()) {
            return;
        }

        // Field pass: each annotated, non-ignored field is tied to a writable bean property by
        // name.
        for(final Field field: ClassUtil.getAllDeclaredFields(targetClass, Object.class)) {

            ConfigProperty configProperty;
            if (((configProperty = field.getAnnotation(ConfigProperty.class)) != null) && !configProperty.ignore()) {

                String realPropName = null;

                // An exact name match wins; otherwise the first case-insensitive match is used,
                // e.g. a field "url" with setter setURL maps to property "URL". A field with no
                // matching property is skipped silently.
                if(!propertyNames.contains(field.getName())) {
                    for(String propName:propertyNames) {
                        if(propName.equalsIgnoreCase(field.getName())) {
                            realPropName = propName;
                            break;
                        }
                    }

                    if(realPropName == null) {
                        continue;
                    }
                } else {
                    realPropName = field.getName();
                }
                // Property name will be generated from a Bean property descriptor;
                Class type = field.getType();
                // Object in the annotation means no type was given; any other type must equal the
                // field type exactly, so Integer on an int field is rejected.
                if(configProperty.type() != Object.class && !type.equals(configProperty.type())) {
                    throw new InvalidAnnotationException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1513, field.getName(), targetClass.getName()));
                }

                String value;
                // An empty default means the field's initial value on a new instance is used
                // instead.
                if((value = configProperty.defaultValue()).equals("")) {
                    value = getDefaultValueFrom(field, targetClass);
                }
                // The property name comes from the bean descriptor, the type from the field.
                configPropertyMetadata.addConfigProperty(new ResourceConfigurationProperty(realPropName, type.getName(), value, configProperty.confidential()));
            }
        }

        // Method pass: only annotated methods that are the setter of a writable property are used;
        // annotated getters or other methods are ignored.
        for(Method m: ClassUtil.getAllMethods(targetClass, Object.class)) {

            ConfigProperty configProperty;
            if(((configProperty = m.getAnnotation(ConfigProperty.class)) != null) && (propertyMap.containsKey(m) && !configProperty.ignore())) {
                PropertyDescriptor propertyDescriptor = propertyMap.get(m);

                // The type here is the bean property type, which the annotation's type is checked
                // against.
                Class type = propertyDescriptor.getPropertyType();
                if(configProperty.type() != Object.class && !type.equals(configProperty.type())) {
                    throw new InvalidAnnotationException(JeusMessageBundles.getMessage(JeusMessage_JCA0._1514, m.getName(), targetClass.getName()));
                }

                String value;
                // When the setter gives no default, the value comes from the field named exactly
                // like the bean property; a field whose name differs only in case is not matched
                // here, unlike in the field pass; with no such field the value is left null.
                if((value = configProperty.defaultValue()) == null || value.equals("")) {
                    Field targetField = null;
                    for(Field f: ClassUtil.getAllDeclaredFields(targetClass, Object.class)) {
                        if(f.getName().equals(propertyDescriptor.getName())) {
                            targetField = f;
                            break;
                        }
                    }
                    value = targetField != null ? getDefaultValueFrom(targetField, targetClass) : null;
                }
                configPropertyMetadata.addConfigProperty(new ResourceConfigurationProperty(propertyDescriptor.getName(), type.getName(), value, configProperty.confidential()));
            }
        }
    }

    /**
     * Builds a new instance for each call through the no-argument constructor, so the constructor
     * runs once per defaulted property; if it cannot be called, the exception ends the whole scan.
     */
    private static String getDefaultValueFrom(final Field field, Class targetClass) throws InstantiationException, IllegalAccessException, PrivilegedActionException {
        final Object target = targetClass.newInstance();
        // Runs privileged so setAccessible can open a private field with this code's own
        // permissions.
        Object value = AccessController.doPrivileged(new PrivilegedExceptionAction() {
            public Object run() throws Exception {
                if(!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field.get(target);
            }
        });

        // A null field value gives a null default; otherwise its toString is used, e.g. an Integer
        // 5 becomes "5".
        if (value == null){
            return null;
        } else {
            return value.toString();
        }
    }

    /**
     * The annotated class itself is recorded as the managed connection factory; the other four
     * names come from the annotation's class values.
     */
    private static ConnectionDefinitionMetadata createConnectionDefinitionMetadata(Class managedConnFactoryClass, ConnectionDefinition connDef) throws Exception {

        ConnectionDefinitionMetadata metadata = new ConnectionDefinitionMetadata();

        metadata.setManagedConnectionFactoryImpl(managedConnFactoryClass.getName());
        metadata.setConnectionFactory(connDef.connectionFactory().getName());
        metadata.setConnectionFactoryImpl(connDef.connectionFactoryImpl().getName());
        metadata.setConnection(connDef.connection().getName());
        metadata.setConnectionImpl(connDef.connectionImpl().getName());

        processConfigProperty(metadata, managedConnFactoryClass);

        return metadata;
    }

    /**
     * Copies the Connector annotation of the single resource adapter class into ConnectorMetadata,
     * together with the flag computed in process().
     */
    private static ConnectorMetadata createConnectorMetadata(boolean isResourceAdapterInterfaceImplemented, Class connectorClass) throws Exception {

        Connector annotation = (Connector)connectorClass.getAnnotation(Connector.class);

        ConnectorMetadata connectorMetadata = new ConnectorMetadata();
        connectorMetadata.setResourceAdapterInterfaceImplemented(isResourceAdapterInterfaceImplemented);
        connectorMetadata.setResourceAdapterClassName(connectorClass.getName());

        for(String name: annotation.displayName()) {
            connectorMetadata.addDisplayName(name);
        }

        for(String desc: annotation.description()) {
            connectorMetadata.addDescription(desc);
        }

        for(String icon: annotation.smallIcon()) {
            connectorMetadata.addSmallIcon(icon);
        }

        for(String icon: annotation.largeIcon()) {
            connectorMetadata.addLargeIcon(icon);
        }

        connectorMetadata.setEisType(annotation.eisType());
        // The spec version is fixed at "1.6" whatever the annotation holds.
        connectorMetadata.setSpecVersion("1.6");
        connectorMetadata.setVendorName(annotation.vendorName());
        connectorMetadata.setVersion(annotation.version());
        connectorMetadata.setLicenseRequired(annotation.licenseRequired());
        // License descriptions are copied only when a license is required; otherwise they are
        // dropped.
        if(annotation.licenseRequired()) {
            for(String desc: annotation.licenseDescription()) {
                connectorMetadata.addLicenseDescription(desc);
            }
        }
        // Each authentication mechanism becomes its own metadata entry, keeping its descriptions
        // in annotation order.
        for(AuthenticationMechanism mechanism : annotation.authMechanisms()) {
            AuthenticationMechanismMetadata mechMetadata = new AuthenticationMechanismMetadata();
            mechMetadata.setAuthMechanism(mechanism.authMechanism());
            mechMetadata.setCredentialInterface(mechanism.credentialInterface());
            for(String desc: mechanism.description()) {
                mechMetadata.addDescription(desc);
            }
            connectorMetadata.addAuthenticationMechanism(mechMetadata);
        }
        connectorMetadata.setReauthenticationSupport(annotation.reauthenticationSupport());

        // Each security permission becomes its own metadata entry with its descriptions and
        // permission spec.
        for(SecurityPermission perm: annotation.securityPermissions()) {
            SecurityPermissionMetadata permMetadata = new SecurityPermissionMetadata();
            for(String desc: perm.description()) {
                permMetadata.addDescription(desc);
            }
            permMetadata.setPermissionSpec(perm.permissionSpec());

            connectorMetadata.addSecurityPermission(permMetadata);
        }

        connectorMetadata.setTransactionSupport(annotation.transactionSupport());

        // Work context classes are passed on as classes, not as names.
        for(Class workContextClass : annotation.requiredWorkContexts()) {
            connectorMetadata.addWorkContext(workContextClass);
        }

        // The resource adapter's own config properties are read last, from its fields and setters.
        processConfigProperty(connectorMetadata, connectorClass);
        return connectorMetadata;
    }
}
