package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for connection-definitionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connection-definitionType", propOrder = {
    "managedconnectionfactoryClass",
    "configProperty",
    "connectionfactoryInterface",
    "connectionfactoryImplClass",
    "connectionInterface",
    "connectionImplClass"
})
public class ConnectionDefinitionType
    implements Serializable
{

    // propOrder places config-property second, between the managed connection factory class and
    // the connection factory interface. Field order in the source does not decide output order.
    @XmlElement(name = "managedconnectionfactory-class")
    protected FullyQualifiedClassType managedconnectionfactoryClass;
    @XmlElement(name = "config-property")
    protected java.util.List<ConfigPropertyType> configProperty;
    @XmlElement(name = "connectionfactory-interface")
    protected FullyQualifiedClassType connectionfactoryInterface;
    @XmlElement(name = "connectionfactory-impl-class")
    protected FullyQualifiedClassType connectionfactoryImplClass;
    @XmlElement(name = "connection-interface")
    protected FullyQualifiedClassType connectionInterface;
    @XmlElement(name = "connection-impl-class")
    protected FullyQualifiedClassType connectionImplClass;

    public FullyQualifiedClassType getManagedconnectionfactoryClass() {
        return managedconnectionfactoryClass;
    }

    // Never null. Returns the same live list, so added properties are marshalled in the order they
    // were added.
    public java.util.List<ConfigPropertyType> getConfigProperty() {
        if (configProperty == null) {
            configProperty = new java.util.ArrayList<ConfigPropertyType>();
        }
        return this.configProperty;
    }

    // These class getters return null when their element was absent, and none of them has a
    // setter.
    public FullyQualifiedClassType getConnectionfactoryInterface() {
        return connectionfactoryInterface;
    }

    public FullyQualifiedClassType getConnectionfactoryImplClass() {
        return connectionfactoryImplClass;
    }

    public FullyQualifiedClassType getConnectionInterface() {
        return connectionInterface;
    }

    public FullyQualifiedClassType getConnectionImplClass() {
        return connectionImplClass;
    }
}
