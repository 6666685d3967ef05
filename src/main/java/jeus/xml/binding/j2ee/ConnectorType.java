package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for connectorType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connectorType", propOrder = {
    "moduleName",
    "description",
    "displayName",
    "icon",
    "vendorName",
    "eisType",
    "resourceadapterVersion",
    "license",
    "resourceadapter",
    "requiredWorkContext"
})
public class ConnectorType
    implements Serializable
{

    // Null when the element is absent. isSetModuleName tells absence apart from a value.
    @XmlElement(name = "module-name")
    protected String moduleName;
    protected java.util.List<DescriptionType> description;
    @XmlElement(name = "display-name")
    protected java.util.List<DisplayNameType> displayName;
    protected java.util.List<IconType> icon;
    @XmlElement(name = "vendor-name")
    protected XsdStringType vendorName;
    @XmlElement(name = "eis-type")
    protected XsdStringType eisType;
    @XmlElement(name = "resourceadapter-version")
    protected XsdStringType resourceadapterVersion;
    protected LicenseType license;
    protected ResourceadapterType resourceadapter;
    @XmlElement(name = "required-work-context")
    protected java.util.List<FullyQualifiedClassType> requiredWorkContext;
    // Attributes are held as raw objects. Null means the attribute was absent, and no default is
    // applied here.
    @XmlAttribute(name = "version")
    protected java.lang.String version;
    @XmlAttribute(name = "metadata-complete")
    protected Boolean metadataComplete;
    // Collapsed and registered as an XML ID, so it must be unique within the document.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected java.lang.String id;

    public String getModuleName() {
        return moduleName;
    }

    public boolean isSetModuleName() {
        return (this.moduleName!= null);
    }

    // Creates the list on first call and returns it live. Callers change the content by editing
    // this list.
    public java.util.List<DescriptionType> getDescription() {
        if (description == null) {
            description = new java.util.ArrayList<DescriptionType>();
        }
        return this.description;
    }

    // False both when the list was never created and when it exists but is empty. Calling
    // getDescription alone does not make this true.
    public boolean isSetDescription() {
        return ((this.description!= null)&&(!this.description.isEmpty()));
    }

    public java.util.List<DisplayNameType> getDisplayName() {
        if (displayName == null) {
            displayName = new java.util.ArrayList<DisplayNameType>();
        }
        return this.displayName;
    }

    public boolean isSetDisplayName() {
        return ((this.displayName!= null)&&(!this.displayName.isEmpty()));
    }

    public java.util.List<IconType> getIcon() {
        if (icon == null) {
            icon = new java.util.ArrayList<IconType>();
        }
        return this.icon;
    }

    public boolean isSetIcon() {
        return ((this.icon!= null)&&(!this.icon.isEmpty()));
    }

    public XsdStringType getVendorName() {
        return vendorName;
    }

    public boolean isSetVendorName() {
        return (this.vendorName!= null);
    }

    public XsdStringType getEisType() {
        return eisType;
    }

    public boolean isSetEisType() {
        return (this.eisType!= null);
    }

    public XsdStringType getResourceadapterVersion() {
        return resourceadapterVersion;
    }

    public boolean isSetResourceadapterVersion() {
        return (this.resourceadapterVersion!= null);
    }

    public LicenseType getLicense() {
        return license;
    }

    public boolean isSetLicense() {
        return (this.license!= null);
    }

    public ResourceadapterType getResourceadapter() {
        return resourceadapter;
    }

    // Same lazy, live-list rule as the other list getters; never returns null.
    public java.util.List<FullyQualifiedClassType> getRequiredWorkContext() {
        if (requiredWorkContext == null) {
            requiredWorkContext = new java.util.ArrayList<FullyQualifiedClassType>();
        }
        return this.requiredWorkContext;
    }

    // Non-null is not enough; at least one entry is required.
    public boolean isSetRequiredWorkContext() {
        return ((this.requiredWorkContext!= null)&&(!this.requiredWorkContext.isEmpty()));
    }

    public java.lang.String getVersion() {
        return version;
    }

    // May return null when the attribute is absent. Unboxing the result straight into a boolean
    // then throws NullPointerException, so check isSetMetadataComplete first.
    public Boolean isMetadataComplete() {
        return metadataComplete;
    }

    public boolean isSetMetadataComplete() {
        return (this.metadataComplete!= null);
    }

    public java.lang.String getId() {
        return id;
    }

    public void setId(java.lang.String value) {
        this.id = value;
    }

    // Only this class's id has an isSet check. Null means the attribute was absent.
    public boolean isSetId() {
        return (this.id!= null);
    }
}
