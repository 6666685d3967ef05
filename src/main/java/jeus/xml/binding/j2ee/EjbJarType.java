package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ejb-jarType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ejb-jarType", propOrder = {
    "moduleName",
    "enterpriseBeans",
    "relationships",
    "assemblyDescriptor",
    "ejbClientJar"
})
public class EjbJarType
    implements Serializable
{

    @XmlElement(name = "module-name")
    protected String moduleName;
    // Complex children here have no isSet checks. Their getters return null when the element is
    // absent.
    @XmlElement(name = "enterprise-beans")
    protected EnterpriseBeansType enterpriseBeans;
    protected RelationshipsType relationships;
    @XmlElement(name = "assembly-descriptor")
    protected AssemblyDescriptorType assemblyDescriptor;
    @XmlElement(name = "ejb-client-jar")
    protected PathType ejbClientJar;
    // Null when the attribute is absent. No default version is supplied here.
    @XmlAttribute(name = "version")
    protected java.lang.String version;
    @XmlAttribute(name = "metadata-complete")
    protected Boolean metadataComplete;

    public String getModuleName() {
        return moduleName;
    }

    public boolean isSetModuleName() {
        return (this.moduleName!= null);
    }

    public EnterpriseBeansType getEnterpriseBeans() {
        return enterpriseBeans;
    }

    public RelationshipsType getRelationships() {
        return relationships;
    }

    public AssemblyDescriptorType getAssemblyDescriptor() {
        return assemblyDescriptor;
    }

    public PathType getEjbClientJar() {
        return ejbClientJar;
    }

    public java.lang.String getVersion() {
        return version;
    }

    // May return null. Test isSetMetadataComplete before unboxing.
    public Boolean isMetadataComplete() {
        return metadataComplete;
    }

    // Passing null clears the attribute, so isSetMetadataComplete becomes false and the attribute
    // is left out when marshalled.
    public void setMetadataComplete(Boolean value) {
        this.metadataComplete = value;
    }

    public boolean isSetMetadataComplete() {
        return (this.metadataComplete!= null);
    }
}
