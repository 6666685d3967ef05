package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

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
 * <p>Java class for object-managementType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "object-managementType", propOrder = {"beanPool", "capacity", "connectPool", "disconnectTimeout", "passivationTimeout", "poolingBean"})
public class ObjectManagementType implements Serializable, JeusBindingInterface {

    // The bean and connect pools are separate objects. fillDefault, cleanDefault and cloning
    // recurse into each pool only when it is present.
    @XmlElement(name = "bean-pool")
    protected BeanPoolType beanPool;
    protected Integer capacity;
    @XmlElement(name = "connect-pool")
    protected BeanPoolType connectPool;
    @XmlElement(name = "disconnect-timeout")
    protected Long disconnectTimeout;
    @XmlElement(name = "passivation-timeout")
    protected Long passivationTimeout;
    @XmlElement(name = "pooling-bean")
    protected Boolean poolingBean;

    // Nothing in this class adds entries. The nested pools keep their own record of filled
    // defaults.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public BeanPoolType getBeanPool() {
        return beanPool;
    }

    public void setBeanPool(BeanPoolType value) {
        this.beanPool = value;
    }

    public boolean isSetBeanPool() {
        return (this.beanPool != null);
    }

    /**
     * Gets the value of the capacity property, or its default when it is not set.
     */
    public Integer getCapacity() {
        // The 10000 is reported but never stored, so isSetCapacity stays false.
        if (capacity == null) {
            return 10000;
        }
        return capacity;
    }

    public void setCapacity(Integer value) {
        this.capacity = value;
    }

    public boolean isSetCapacity() {
        return (this.capacity != null);
    }

    public BeanPoolType getConnectPool() {
        return connectPool;
    }

    public void setConnectPool(BeanPoolType value) {
        this.connectPool = value;
    }

    public boolean isSetConnectPool() {
        return (this.connectPool != null);
    }

    public Long getDisconnectTimeout() {
        return disconnectTimeout;
    }

    public void setDisconnectTimeout(Long value) {
        this.disconnectTimeout = value;
    }

    public boolean isSetDisconnectTimeout() {
        return (this.disconnectTimeout != null);
    }

    public Long getPassivationTimeout() {
        return passivationTimeout;
    }

    public void setPassivationTimeout(Long value) {
        this.passivationTimeout = value;
    }

    public boolean isSetPassivationTimeout() {
        return (this.passivationTimeout != null);
    }

    /**
     * Gets the value of the poolingBean property, or its default when it is not set.
     */
    public Boolean getPoolingBean() {
        // As with capacity, true is only reported. The field stays null and isSetPoolingBean stays
        // false.
        if (poolingBean == null) {
            return true;
        }
        return poolingBean;
    }

    public void setPoolingBean(Boolean value) {
        this.poolingBean = value;
    }

    public boolean isSetPoolingBean() {
        return (this.poolingBean != null);
    }

    // Only the nested pools receive stored defaults. capacity and poolingBean get theirs through
    // the getters instead.
    public void fillDefault() throws JAXBException {
        if (isSetBeanPool()) {
            getBeanPool().fillDefault();
        }
        if (isSetConnectPool()) {
            getConnectPool().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetBeanPool()) {
            getBeanPool().cleanDefault();
        }
        if (isSetConnectPool()) {
            getConnectPool().cleanDefault();
        }
    }

    public ObjectManagementType cloneObjectManagementType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ObjectManagementType instance;
        try {
            // The runtime class needs an accessible no-argument constructor. Otherwise the
            // reflective failure comes out as an unchecked RuntimeException, not a JAXBException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneObjectManagementType();
    }

    public ObjectManagementType cloneType(ObjectManagementType instance) throws JAXBException {
        // The fill record travels with the copy, so cleanDefault on the copy clears the same
        // defaults as on the original.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetBeanPool()) {
            // Pools are deep-copied, so filling or cleaning defaults on the copy leaves the
            // original's pools untouched.
            instance.setBeanPool(getBeanPool().cloneBeanPoolType());
        }
        // Testing isSetCapacity first keeps the getter's 10000 from becoming an explicit value in
        // the copy.
        if (isSetCapacity()) {
            instance.setCapacity(getCapacity());
        }
        if (isSetConnectPool()) {
            instance.setConnectPool(getConnectPool().cloneBeanPoolType());
        }
        if (isSetDisconnectTimeout()) {
            instance.setDisconnectTimeout(getDisconnectTimeout());
        }
        if (isSetPassivationTimeout()) {
            instance.setPassivationTimeout(getPassivationTimeout());
        }
        if (isSetPoolingBean()) {
            instance.setPoolingBean(getPoolingBean());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "object-management";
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

    @Override
    public boolean equals(Object object) {
        // equals and hashCode go through the same pair of helpers. Change them together so that
        // equal objects keep equal hash codes.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
