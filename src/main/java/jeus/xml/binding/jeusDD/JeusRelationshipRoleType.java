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
 * <p>Java class for jeus-relationship-roleType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-relationship-roleType", propOrder = {"columnMap", "relationshipRoleName"})
public class JeusRelationshipRoleType implements Serializable, JeusBindingInterface {

    // Children are written in propOrder order: the column-map items first, then the role name. A
    // new mapped field must also be listed in propOrder.
    @XmlElement(name = "column-map")
    protected List<ColumnMapType> columnMap;
    @XmlElement(name = "relationship-role-name")
    protected String relationshipRoleName;

    // @XmlTransient keeps these out of the XML, not out of Java serialization.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the columnMap property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<ColumnMapType> getColumnMap() {
        if (columnMap == null) {
            columnMap = new ArrayList<ColumnMapType>();
        }
        return this.columnMap;
    }

    // Null and empty both count as not set, so fill, clean and clone skip an empty list.
    public boolean isSetColumnMap() {
        return ((this.columnMap != null) && (!this.columnMap.isEmpty()));
    }

    // After this call, the getter creates a new empty list. A list handed out earlier stops being
    // live.
    public void unsetColumnMap() {
        this.columnMap = null;
    }

    public String getRelationshipRoleName() {
        return relationshipRoleName;
    }

    public void setRelationshipRoleName(String value) {
        this.relationshipRoleName = value;
    }

    public boolean isSetRelationshipRoleName() {
        return (this.relationshipRoleName != null);
    }

    // Only the list items carry defaults. The role name is a plain string and is not visited. A
    // JAXBException from one item stops the loop, and the items before it stay filled.
    public void fillDefault() throws JAXBException {
        if (isSetColumnMap()) {
            // A null added through the live list throws NullPointerException here.
            for (ColumnMapType item : getColumnMap()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetColumnMap()) {
            for (ColumnMapType item : getColumnMap()) {
                item.cleanDefault();
            }
        }
    }

    public JeusRelationshipRoleType cloneJeusRelationshipRoleType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        JeusRelationshipRoleType instance;
        try {
            // Needs a no-argument constructor reachable by reflection. A failure is rethrown
            // unchecked.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJeusRelationshipRoleType();
    }

    public JeusRelationshipRoleType cloneType(JeusRelationshipRoleType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetColumnMap()) {
            // Clones are appended to the target's list, so the target should be fresh, or old and
            // new items mix.
            List<ColumnMapType> dest = instance.getColumnMap();
            for (ColumnMapType item : getColumnMap()) {
                dest.add(item.cloneColumnMapType());
            }
        }
        if (isSetRelationshipRoleName()) {
            instance.setRelationshipRoleName(getRelationshipRoleName());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "jeus-relationship-role";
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

    // equals and hashCode share the value helpers, so change them together.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
