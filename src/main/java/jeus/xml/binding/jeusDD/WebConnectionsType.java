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
 * <p>Java class for web-connectionsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "web-connectionsType", propOrder = {"httpListener"})
public class WebConnectionsType implements Serializable, JeusBindingInterface {

    // Each listener is a repeated http-listener element, in list order.
    @XmlElement(name = "http-listener")
    protected List<HttpListenerType> httpListener;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the httpListener property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<HttpListenerType> getHttpListener() {
        // Created on first call, so an object read from XML with no listeners keeps a null field
        // until this getter runs.
        if (httpListener == null) {
            httpListener = new ArrayList<HttpListenerType>();
        }
        return this.httpListener;
    }

    // An empty list counts as unset, the same as null, so fill, clean and copy all skip it.
    public boolean isSetHttpListener() {
        return ((this.httpListener != null) && (!this.httpListener.isEmpty()));
    }

    public void unsetHttpListener() {
        this.httpListener = null;
    }

    // This type has no defaults of its own; the pass only recurses into each listener.
    public void fillDefault() throws JAXBException {
        if (isSetHttpListener()) {
            for (HttpListenerType item : getHttpListener()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetHttpListener()) {
            for (HttpListenerType item : getHttpListener()) {
                item.cleanDefault();
            }
        }
    }

    // Needs a no-argument constructor on the runtime class; any reflective failure is rethrown
    // unchecked.
    public WebConnectionsType cloneWebConnectionsType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        WebConnectionsType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneWebConnectionsType();
    }

    public WebConnectionsType cloneType(WebConnectionsType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetHttpListener()) {
            List<HttpListenerType> dest = instance.getHttpListener();
            for (HttpListenerType item : getHttpListener()) {
                // Each listener is copied through its own clone method and appended after anything
                // the target list already holds.
                dest.add(item.cloneHttpListenerType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "web-connections";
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
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
