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
 * <p>Java class for http-listenerType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "http-listenerType", propOrder = {"name", "outputBufferSize", "serverListenerRef", "threadPool"})
public class HttpListenerType implements Serializable, JeusBindingInterface {

    protected String name;
    // Boxed so an absent element stays null; isSetOutputBufferSize tests only for null, so zero
    // counts as set.
    @XmlElement(name = "output-buffer-size")
    protected Integer outputBufferSize;
    @XmlElement(name = "server-listener-ref")
    protected String serverListenerRef;
    @XmlElement(name = "thread-pool")
    protected ThreadPoolType threadPool;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public Integer getOutputBufferSize() {
        return outputBufferSize;
    }

    public void setOutputBufferSize(Integer value) {
        this.outputBufferSize = value;
    }

    public boolean isSetOutputBufferSize() {
        return (this.outputBufferSize != null);
    }

    public String getServerListenerRef() {
        return serverListenerRef;
    }

    public void setServerListenerRef(String value) {
        this.serverListenerRef = value;
    }

    public boolean isSetServerListenerRef() {
        return (this.serverListenerRef != null);
    }

    public ThreadPoolType getThreadPool() {
        return threadPool;
    }

    public void setThreadPool(ThreadPoolType value) {
        this.threadPool = value;
    }

    public boolean isSetThreadPool() {
        return (this.threadPool != null);
    }

    // Only the thread pool is nested; the name, buffer size and listener reference get no defaults
    // here.
    public void fillDefault() throws JAXBException {
        if (isSetThreadPool()) {
            getThreadPool().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetThreadPool()) {
            getThreadPool().cleanDefault();
        }
    }

    public HttpListenerType cloneHttpListenerType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        HttpListenerType instance;
        try {
            // The runtime class needs a no-argument constructor; otherwise the reflection error is
            // rethrown wrapped in a RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneHttpListenerType();
    }

    // Fills the given instance without clearing it, so fields unset here keep the target's values.
    // The strings and the Integer are immutable, so sharing them cannot let one object change the
    // other.
    public HttpListenerType cloneType(HttpListenerType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetName()) {
            instance.setName(getName());
        }
        if (isSetOutputBufferSize()) {
            instance.setOutputBufferSize(getOutputBufferSize());
        }
        if (isSetServerListenerRef()) {
            instance.setServerListenerRef(getServerListenerRef());
        }
        if (isSetThreadPool()) {
            // The thread pool is deep-copied, so editing the copy's pool leaves this listener's
            // pool unchanged.
            instance.setThreadPool(getThreadPool().cloneThreadPoolType());
        }
        // The copy's own JeusBinding is passed in, so source and copy keep separate binding
        // objects.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "http-listener";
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
