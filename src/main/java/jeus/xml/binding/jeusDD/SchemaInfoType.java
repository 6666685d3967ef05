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
 * <p>Java class for schema-infoType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "schema-infoType", propOrder = {"autoKeyGenerator", "cmField", "creatingTable", "dataSourceName", "dbVendor", "deletingTable", "primKeyField", "tableName", "jeusQuery"})
public class SchemaInfoType implements Serializable, JeusBindingInterface {

    // cm-field, prim-key-field and jeus-query may repeat. The rest are single values and are null
    // when absent. The propOrder puts jeus-query last.
    @XmlElement(name = "auto-key-generator")
    protected AutoKeyGeneratorType autoKeyGenerator;
    @XmlElement(name = "cm-field")
    protected List<CmFieldType> cmField;
    @XmlElement(name = "creating-table")
    protected CreatingTableType creatingTable;
    @XmlElement(name = "data-source-name")
    protected String dataSourceName;
    @XmlElement(name = "db-vendor")
    protected DbVendorType dbVendor;
    @XmlElement(name = "deleting-table")
    protected Boolean deletingTable;
    // Uses the same CmFieldType as cm-field, so both lists are filled, cleaned and cloned in the
    // same way.
    @XmlElement(name = "prim-key-field")
    protected List<CmFieldType> primKeyField;
    @XmlElement(name = "table-name")
    protected String tableName;
    @XmlElement(name = "jeus-query")
    protected List<String> jeusQuery;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public AutoKeyGeneratorType getAutoKeyGenerator() {
        return autoKeyGenerator;
    }

    public void setAutoKeyGenerator(AutoKeyGeneratorType value) {
        this.autoKeyGenerator = value;
    }

    public boolean isSetAutoKeyGenerator() {
        return (this.autoKeyGenerator != null);
    }

    /**
     * Gets the value of the cmField property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<CmFieldType> getCmField() {
        if (cmField == null) {
            cmField = new ArrayList<CmFieldType>();
        }
        return this.cmField;
    }

    // An empty list counts as unset, the same as null.
    public boolean isSetCmField() {
        return ((this.cmField != null) && (!this.cmField.isEmpty()));
    }

    // After this, getCmField returns a new empty list. A list obtained earlier is no longer
    // attached.
    public void unsetCmField() {
        this.cmField = null;
    }

    public CreatingTableType getCreatingTable() {
        return creatingTable;
    }

    public void setCreatingTable(CreatingTableType value) {
        this.creatingTable = value;
    }

    public boolean isSetCreatingTable() {
        return (this.creatingTable != null);
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String value) {
        this.dataSourceName = value;
    }

    public boolean isSetDataSourceName() {
        return (this.dataSourceName != null);
    }

    public DbVendorType getDbVendor() {
        return dbVendor;
    }

    public void setDbVendor(DbVendorType value) {
        this.dbVendor = value;
    }

    public boolean isSetDbVendor() {
        return (this.dbVendor != null);
    }

    public Boolean getDeletingTable() {
        return deletingTable;
    }

    public void setDeletingTable(Boolean value) {
        this.deletingTable = value;
    }

    public boolean isSetDeletingTable() {
        return (this.deletingTable != null);
    }

    /**
     * Gets the value of the primKeyField property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<CmFieldType> getPrimKeyField() {
        if (primKeyField == null) {
            primKeyField = new ArrayList<CmFieldType>();
        }
        return this.primKeyField;
    }

    // An empty list counts as unset, the same as null.
    public boolean isSetPrimKeyField() {
        return ((this.primKeyField != null) && (!this.primKeyField.isEmpty()));
    }

    public void unsetPrimKeyField() {
        this.primKeyField = null;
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

    /**
     * Gets the value of the jeusQuery property. The list is live: changes to it change this
     * object, and it is created on first use.
     */
    public List<String> getJeusQuery() {
        if (jeusQuery == null) {
            jeusQuery = new ArrayList<String>();
        }
        return this.jeusQuery;
    }

    public boolean isSetJeusQuery() {
        // An empty list counts as unset, so a clone does not create a list for it.
        return ((this.jeusQuery != null) && (!this.jeusQuery.isEmpty()));
    }

    public void unsetJeusQuery() {
        this.jeusQuery = null;
    }

    // Only autoKeyGenerator, creatingTable and the two field lists are walked. The plain values
    // carry no defaults here. Absent children are skipped, not created.
    public void fillDefault() throws JAXBException {
        if (isSetAutoKeyGenerator()) {
            getAutoKeyGenerator().fillDefault();
        }
        if (isSetCmField()) {
            for (CmFieldType item : getCmField()) {
                item.fillDefault();
            }
        }
        if (isSetCreatingTable()) {
            getCreatingTable().fillDefault();
        }
        if (isSetPrimKeyField()) {
            for (CmFieldType item : getPrimKeyField()) {
                item.fillDefault();
            }
        }
    }

    // Walks the same children as fillDefault, so every fill has a matching clean.
    public void cleanDefault() {
        if (isSetAutoKeyGenerator()) {
            getAutoKeyGenerator().cleanDefault();
        }
        if (isSetCmField()) {
            for (CmFieldType item : getCmField()) {
                item.cleanDefault();
            }
        }
        if (isSetCreatingTable()) {
            getCreatingTable().cleanDefault();
        }
        if (isSetPrimKeyField()) {
            for (CmFieldType item : getPrimKeyField()) {
                item.cleanDefault();
            }
        }
    }

    public SchemaInfoType cloneSchemaInfoType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        SchemaInfoType instance;
        try {
            // Needs a no-argument constructor on the runtime class. A failure is rethrown as an
            // unchecked RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSchemaInfoType();
    }

    public SchemaInfoType cloneType(SchemaInfoType instance) throws JAXBException {
        // Copies the fill marks first, so cleanDefault on the copy agrees with the copied values.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetAutoKeyGenerator()) {
            instance.setAutoKeyGenerator(getAutoKeyGenerator().cloneAutoKeyGeneratorType());
        }
        if (isSetCmField()) {
            // cm-field entries are deep-copied and appended. Entries already in the target are
            // kept ahead of them.
            List<CmFieldType> dest = instance.getCmField();
            for (CmFieldType item : getCmField()) {
                dest.add(item.cloneCmFieldType());
            }
        }
        if (isSetCreatingTable()) {
            instance.setCreatingTable(getCreatingTable().cloneCreatingTableType());
        }
        if (isSetDataSourceName()) {
            instance.setDataSourceName(getDataSourceName());
        }
        if (isSetDbVendor()) {
            // dbVendor is copied by reference, unlike the nested types above, which are cloned.
            instance.setDbVendor(getDbVendor());
        }
        if (isSetDeletingTable()) {
            instance.setDeletingTable(getDeletingTable());
        }
        if (isSetPrimKeyField()) {
            List<CmFieldType> dest = instance.getPrimKeyField();
            for (CmFieldType item : getPrimKeyField()) {
                // prim-key-field entries are cloned separately from cm-field entries. An object
                // listed in both therefore becomes two independent copies.
                dest.add(item.cloneCmFieldType());
            }
        }
        if (isSetTableName()) {
            instance.setTableName(getTableName());
        }
        if (isSetJeusQuery()) {
            // Query strings are appended as shared references, and their order is kept.
            instance.getJeusQuery().addAll(getJeusQuery());
        }
        // Runs after all fields are copied. The copy keeps its own JeusBinding object, which is
        // passed in rather than replaced.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    public String getRootName(String dummy) {
        return "schema-info";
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

    // Equality is by value and matches hashCode below, so change both or neither.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
