package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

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
 * <p>Java class for accountsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "accountsType", propOrder = {"groups", "users"})
public class AccountsType implements Serializable, JeusBindingInterface {

    // Both children are optional. Null means the element was absent, and a null child is skipped
    // by fillDefault, cleanDefault and the copy.
    protected GroupsType groups;
    protected UsersType users;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public GroupsType getGroups() {
        return groups;
    }

    public void setGroups(GroupsType value) {
        this.groups = value;
    }

    public boolean isSetGroups() {
        return (this.groups != null);
    }

    public UsersType getUsers() {
        return users;
    }

    public void setUsers(UsersType value) {
        this.users = value;
    }

    public boolean isSetUsers() {
        return (this.users != null);
    }

    // Groups are visited before users, and each child fills its own defaults.
    public void fillDefault() throws JAXBException {
        if (isSetGroups()) {
            getGroups().fillDefault();
        }
        if (isSetUsers()) {
            getUsers().fillDefault();
        }
    }

    public void cleanDefault() {
        if (isSetGroups()) {
            getGroups().cleanDefault();
        }
        if (isSetUsers()) {
            getUsers().cleanDefault();
        }
    }

    public AccountsType cloneAccountsType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        AccountsType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A subclass without an accessible no-argument constructor fails here with an
            // unchecked exception.
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneAccountsType();
    }

    /**
     * A deep copy, as cloneType makes it.
     */
    public Object clone() {
        // super.clone is never called, so this works even though the class does not implement
        // Cloneable.
        try {
            return cloneAccountsType();
        } catch (JAXBException e) {
            // Object.clone cannot declare JAXBException, so the exception is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    // Fills the given target; fields unset on this object leave the target's values as they were.
    public AccountsType cloneType(AccountsType instance) throws JAXBException {
        // Entries are added to the target's existing map and shared, not copied.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetGroups()) {
            instance.setGroups(getGroups().cloneGroupsType());
        }
        if (isSetUsers()) {
            instance.setUsers(getUsers().cloneUsersType());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "accounts";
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
