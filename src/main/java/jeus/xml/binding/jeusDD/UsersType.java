package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for usersType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "usersType", propOrder = {"user"})
public class UsersType implements Serializable, JeusBindingInterface {

    // With no XmlElement name, each entry is written as a repeated user element.
    protected List<UserType> user;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the user property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<UserType> getUser() {
        if (user == null) {
            user = new ArrayList<UserType>();
        }
        return this.user;
    }

    // An empty list counts as unset, so the fill, clean and copy passes skip it.
    public boolean isSetUser() {
        return ((this.user != null) && (!this.user.isEmpty()));
    }

    public void unsetUser() {
        this.user = null;
    }

    // Delegates to each user. UserType's own fillDefault is empty, so this changes no values.
    public void fillDefault() throws JAXBException {
        if (isSetUser()) {
            for (UserType item : getUser()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetUser()) {
            for (UserType item : getUser()) {
                item.cleanDefault();
            }
        }
    }

    // Needs a no-argument constructor on the runtime class; any reflective failure is rethrown
    // unchecked.
    public UsersType cloneUsersType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        UsersType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneUsersType();
    }

    public UsersType cloneType(UsersType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetUser()) {
            List<UserType> dest = instance.getUser();
            for (UserType item : getUser()) {
                // Each user is copied through cloneUserType and appended after anything the target
                // list already holds.
                dest.add(item.cloneUserType());
            }
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "users";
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

    // equals and hashCode both go through JeusBindingInterface, which keeps them consistent.
    // Change them together.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
