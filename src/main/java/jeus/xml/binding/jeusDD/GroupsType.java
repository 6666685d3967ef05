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
 * <p>Java class for groupsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "groupsType", propOrder = {"group"})
public class GroupsType implements Serializable, JeusBindingInterface {

    // Every group is deep-copied by cloneType, so a copy never shares GroupType objects with its
    // source.
    protected List<GroupType> group;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the group property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<GroupType> getGroup() {
        if (group == null) {
            group = new ArrayList<GroupType>();
        }
        return this.group;
    }

    public boolean isSetGroup() {
        return ((this.group != null) && (!this.group.isEmpty()));
    }

    public void unsetGroup() {
        this.group = null;
    }

    public void fillDefault() throws JAXBException {
        // Checking isSetGroup first stops getGroup from creating an empty list as a side effect of
        // walking it.
        if (isSetGroup()) {
            for (GroupType item : getGroup()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetGroup()) {
            for (GroupType item : getGroup()) {
                item.cleanDefault();
            }
        }
    }

    public GroupsType cloneGroupsType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        GroupsType instance;
        try {
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneGroupsType();
    }

    public GroupsType cloneType(GroupsType instance) throws JAXBException {
        // putAll adds to whatever the target map already holds, and the entries themselves are
        // shared, not copied.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetGroup()) {
            List<GroupType> dest = instance.getGroup();
            for (GroupType item : getGroup()) {
                // Each item is copied by cloneGroupType, which keeps the item's runtime class.
                dest.add(item.cloneGroupType());
            }
        }
        // The copy's own JeusBinding is passed in, so source and copy keep separate binding
        // objects.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "groups";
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
