package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for jeus-connector-ddType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-connector-ddType", propOrder = {"connectionPool", "javaSecurityPermission", "moduleName", "workerPool"})
public class JeusConnectorDdType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "connection-pool")
    protected List<ConnectionPoolType> connectionPool;
    @XmlElement(name = "java-security-permission")
    protected SecurityPermissionType javaSecurityPermission;
    @XmlElement(name = "module-name")
    protected String moduleName;
    @XmlElement(name = "worker-pool")
    protected DeprecatedWorkerPoolType workerPool;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the connectionPool property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<ConnectionPoolType> getConnectionPool() {
        if (connectionPool == null) {
            connectionPool = new ArrayList<ConnectionPoolType>();
        }
        return this.connectionPool;
    }

    // An empty list counts as unset. So a copy of an object holding an empty pool list leaves
    // connectionPool null.
    public boolean isSetConnectionPool() {
        return ((this.connectionPool != null) && (!this.connectionPool.isEmpty()));
    }

    // Lists returned earlier by getConnectionPool no longer affect this object.
    public void unsetConnectionPool() {
        this.connectionPool = null;
    }

    public SecurityPermissionType getJavaSecurityPermission() {
        return javaSecurityPermission;
    }

    public void setJavaSecurityPermission(SecurityPermissionType value) {
        this.javaSecurityPermission = value;
    }

    public boolean isSetJavaSecurityPermission() {
        return (this.javaSecurityPermission != null);
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String value) {
        this.moduleName = value;
    }

    public boolean isSetModuleName() {
        return (this.moduleName != null);
    }

    public DeprecatedWorkerPoolType getWorkerPool() {
        return workerPool;
    }

    public void setWorkerPool(DeprecatedWorkerPoolType value) {
        this.workerPool = value;
    }

    public boolean isSetWorkerPool() {
        return (this.workerPool != null);
    }

    // moduleName is a plain String with nothing to fill, so only the three complex children are
    // visited.
    public void fillDefault() throws JAXBException {
        if (isSetConnectionPool()) {
            for (ConnectionPoolType item : getConnectionPool()) {
                item.fillDefault();
            }
        }
        if (isSetJavaSecurityPermission()) {
            getJavaSecurityPermission().fillDefault();
        }
        if (isSetWorkerPool()) {
            getWorkerPool().fillDefault();
        }
    }

    // Visits the same children, under the same checks, as fillDefault.
    public void cleanDefault() {
        if (isSetConnectionPool()) {
            for (ConnectionPoolType item : getConnectionPool()) {
                item.cleanDefault();
            }
        }
        if (isSetJavaSecurityPermission()) {
            getJavaSecurityPermission().cleanDefault();
        }
        if (isSetWorkerPool()) {
            getWorkerPool().cleanDefault();
        }
    }

    // The runtime class needs a no-arg constructor reachable by reflection. Failure is rethrown as
    // an unchecked RuntimeException.
    public JeusConnectorDdType cloneJeusConnectorDdType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JeusConnectorDdType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJeusConnectorDdType();
    }

    /**
     * A deep copy, as cloneType makes it.
     */
    public Object clone() {
        // Object.clone is never called, so the missing Cloneable causes no error. JAXBException is
        // wrapped because this override cannot declare it.
        try {
            return cloneJeusConnectorDdType();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    // Writes into the given object without clearing it. Absent fields keep the target's values,
    // and pools are appended after any the target already has.
    public JeusConnectorDdType cloneType(JeusConnectorDdType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetConnectionPool()) {
            List<ConnectionPoolType> dest = instance.getConnectionPool();
            for (ConnectionPoolType item : getConnectionPool()) {
                dest.add(item.cloneConnectionPoolType());
            }
        }
        if (isSetJavaSecurityPermission()) {
            instance.setJavaSecurityPermission(getJavaSecurityPermission().cloneSecurityPermissionType());
        }
        // Strings are immutable, so sharing the reference is a full copy.
        if (isSetModuleName()) {
            instance.setModuleName(getModuleName());
        }
        if (isSetWorkerPool()) {
            instance.setWorkerPool(getWorkerPool().cloneDeprecatedWorkerPoolType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored, so the result is always jeus-connector-dd.
    public String getRootName(String dummy) {
        return "jeus-connector-dd";
    }

    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    public String getElementId(String elementName) {
        return __jeusBinding.getElementId(elementName);
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    // equals and hashCode use the matching value helpers so that they agree; change them together.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
