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
 * <p>Java class for beanlistType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "beanlistType", propOrder = {"jeusBean"})
public class BeanlistType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "jeus-bean")
    protected List<JeusBeanType> jeusBean;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the jeusBean property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<JeusBeanType> getJeusBean() {
        if (jeusBean == null) {
            jeusBean = new ArrayList<JeusBeanType>();
        }
        return this.jeusBean;
    }

    // An empty list counts as unset, the same as null.
    public boolean isSetJeusBean() {
        return ((this.jeusBean != null) && (!this.jeusBean.isEmpty()));
    }

    // Drops the list itself. A list obtained earlier from getJeusBean is detached and no longer
    // affects this object.
    public void unsetJeusBean() {
        this.jeusBean = null;
    }

    // A null entry in the list would throw NullPointerException here.
    public void fillDefault() throws JAXBException {
        if (isSetJeusBean()) {
            for (JeusBeanType item : getJeusBean()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetJeusBean()) {
            for (JeusBeanType item : getJeusBean()) {
                item.cleanDefault();
            }
        }
    }

    public BeanlistType cloneBeanlistType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        BeanlistType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A subclass without an accessible no-argument constructor fails here unchecked, not
            // as a JAXBException.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneBeanlistType();
    }

    // Each bean is deep-cloned and appended, so beans already on the instance are kept ahead of
    // the copies. An empty source list leaves the instance's list untouched, possibly null.
    public BeanlistType cloneType(BeanlistType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetJeusBean()) {
            List<JeusBeanType> dest = instance.getJeusBean();
            for (JeusBeanType item : getJeusBean()) {
                dest.add(item.cloneJeusBeanType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "beanlist";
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

    // equals and hashCode both delegate to JeusBindingInterface and must change together.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
