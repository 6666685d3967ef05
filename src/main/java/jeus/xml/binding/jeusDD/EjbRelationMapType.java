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
 * <p>Java class for ejb-relation-mapType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ejb-relation-mapType", propOrder = {"jeusRelationshipRole", "relationName", "tableName"})
public class EjbRelationMapType implements Serializable, JeusBindingInterface {

    // The list is null until it is first read through its getter, and an empty list counts as
    // unset.
    @XmlElement(name = "jeus-relationship-role")
    protected List<JeusRelationshipRoleType> jeusRelationshipRole;
    @XmlElement(name = "relation-name")
    protected String relationName;
    @XmlElement(name = "table-name")
    protected String tableName;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Gets the value of the jeusRelationshipRole property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<JeusRelationshipRoleType> getJeusRelationshipRole() {
        // After this, the getter never returns null, but an empty result still leaves
        // isSetJeusRelationshipRole false.
        if (jeusRelationshipRole == null) {
            jeusRelationshipRole = new ArrayList<JeusRelationshipRoleType>();
        }
        return this.jeusRelationshipRole;
    }

    public boolean isSetJeusRelationshipRole() {
        return ((this.jeusRelationshipRole != null) && (!this.jeusRelationshipRole.isEmpty()));
    }

    public void unsetJeusRelationshipRole() {
        this.jeusRelationshipRole = null;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String value) {
        this.relationName = value;
    }

    public boolean isSetRelationName() {
        return (this.relationName != null);
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String value) {
        this.tableName = value;
    }

    public boolean isSetTableName() {
        return (this.tableName != null);
    }

    public void fillDefault() throws JAXBException {
        // The guard avoids creating the list just to walk over it.
        if (isSetJeusRelationshipRole()) {
            for (JeusRelationshipRoleType item : getJeusRelationshipRole()) {
                item.fillDefault();
            }
        }
    }

    public void cleanDefault() {
        if (isSetJeusRelationshipRole()) {
            for (JeusRelationshipRoleType item : getJeusRelationshipRole()) {
                item.cleanDefault();
            }
        }
    }

    public EjbRelationMapType cloneEjbRelationMapType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        EjbRelationMapType instance;
        try {
            // This needs an accessible no-argument constructor; failures surface as
            // RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneEjbRelationMapType();
    }

    // Roles are cloned one by one and appended to the target's list. Relation and table names are
    // immutable strings and are shared.
    public EjbRelationMapType cloneType(EjbRelationMapType instance) throws JAXBException {
        instance._defaultFillMap.putAll(_defaultFillMap);
        // An empty source list is not copied, so the clone's list stays null.
        if (isSetJeusRelationshipRole()) {
            List<JeusRelationshipRoleType> dest = instance.getJeusRelationshipRole();
            for (JeusRelationshipRoleType item : getJeusRelationshipRole()) {
                dest.add(item.cloneJeusRelationshipRoleType());
            }
        }
        if (isSetRelationName()) {
            instance.setRelationName(getRelationName());
        }
        if (isSetTableName()) {
            instance.setTableName(getTableName());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored; the root element name is fixed.
    public String getRootName(String dummy) {
        return "ejb-relation-map";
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
