package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for handlerType complex type.
 * <p>The handlers are a choice list: each item is written under the element of its own class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "handlerType", propOrder = {"fileHandlerOrSmtpHandlerOrSocketHandler"})
public class HandlerType implements Serializable, JeusBindingInterface {

    // Each element name maps to exactly one class. Reading picks the class from the element name,
    // writing picks the name from the item's class, and mixed kinds share one ordered list.
    @XmlElements({
            @XmlElement(name = "file-handler", type = FileHandlerType.class),
            @XmlElement(name = "smtp-handler", type = SmtpHandlerType.class),
            @XmlElement(name = "socket-handler", type = SocketHandlerType.class),
            @XmlElement(name = "user-handler", type = UserHandlerType.class),
            @XmlElement(name = "console-handler", type = ConsoleHandlerType.class)
        })
    protected List<CommonHandlerType> fileHandlerOrSmtpHandlerOrSocketHandler;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the fileHandlerOrSmtpHandlerOrSocketHandler property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<CommonHandlerType> getFileHandlerOrSmtpHandlerOrSocketHandler() {
        if (fileHandlerOrSmtpHandlerOrSocketHandler == null) {
            fileHandlerOrSmtpHandlerOrSocketHandler = new ArrayList<CommonHandlerType>();
        }
        return this.fileHandlerOrSmtpHandlerOrSocketHandler;
    }

    public boolean isSetFileHandlerOrSmtpHandlerOrSocketHandler() {
        return ((this.fileHandlerOrSmtpHandlerOrSocketHandler != null) && (!this.fileHandlerOrSmtpHandlerOrSocketHandler.isEmpty()));
    }

    public void unsetFileHandlerOrSmtpHandlerOrSocketHandler() {
        this.fileHandlerOrSmtpHandlerOrSocketHandler = null;
    }

    public void fillDefault() throws JAXBException {
        // Checking the list first stops the getter from creating an empty list just to walk it.
        if (isSetFileHandlerOrSmtpHandlerOrSocketHandler()) {
            for (CommonHandlerType item : getFileHandlerOrSmtpHandlerOrSocketHandler()) {
                // The call dispatches on each item's runtime class, so every handler kind applies
                // its own defaults.
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetFileHandlerOrSmtpHandlerOrSocketHandler()) {
            for (CommonHandlerType item : getFileHandlerOrSmtpHandlerOrSocketHandler()) {
                item.cleanDefault();
            }
        }
    }

    public HandlerType cloneHandlerType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        HandlerType instance;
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
        return cloneHandlerType();
    }

    // The target is not cleared first: its handler list is appended to, and its fields unset here
    // are left alone.
    public HandlerType cloneType(HandlerType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetFileHandlerOrSmtpHandlerOrSocketHandler()) {
            List<CommonHandlerType> dest = instance.getFileHandlerOrSmtpHandlerOrSocketHandler();
            for (CommonHandlerType item : getFileHandlerOrSmtpHandlerOrSocketHandler()) {
                // The no-argument cloneType returns Object. The cast throws ClassCastException if
                // an item's copy is not a CommonHandlerType.
                dest.add((CommonHandlerType) item.cloneType());
            }
        }
        // The copy's own JeusBinding is passed in, so the two objects do not share one.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "handler";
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
