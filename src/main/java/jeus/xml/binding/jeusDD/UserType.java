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
 * <p>Java class for userType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userType", propOrder = {"description", "group", "name", "password"})
public class UserType implements Serializable, JeusBindingInterface {

    // With no XmlElement names, the element names are the field names: description, group, name
    // and password.
    protected String description;
    // Each group is a repeated group element, kept in list order.
    protected List<String> group;
    protected String name;
    protected String password;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public boolean isSetDescription() {
        return (this.description != null);
    }

    /**
     * Gets the value of the group property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<String> getGroup() {
        if (group == null) {
            group = new ArrayList<String>();
        }
        return this.group;
    }

    // Null and empty both count as unset, so an empty list is not copied.
    public boolean isSetGroup() {
        return ((this.group != null) && (!this.group.isEmpty()));
    }

    public void unsetGroup() {
        this.group = null;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public boolean isSetPassword() {
        return (this.password != null);
    }

    // No field here has a default, so fill and clean do nothing. UsersType can still call them on
    // every user without a check.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public UserType cloneUserType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        UserType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneUserType();
    }

    public UserType cloneType(UserType instance) throws JAXBException {
        // The copy takes over the record of filled defaults. For this type nothing here adds to
        // it.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetDescription()) {
            instance.setDescription(getDescription());
        }
        if (isSetGroup()) {
            // The copy gets its own list, so adding a group to it leaves this object's list alone.
            // The strings themselves are shared, which is harmless because they are immutable.
            instance.getGroup().addAll(getGroup());
        }
        if (isSetName()) {
            instance.setName(getName());
        }
        if (isSetPassword()) {
            instance.setPassword(getPassword());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is not used; the root element name is fixed.
    public String getRootName(String dummy) {
        return "user";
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
