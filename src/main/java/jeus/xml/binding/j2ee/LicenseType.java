package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for licenseType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "licenseType", propOrder = {
    "description",
    "licenseRequired"
})
public class LicenseType
    implements Serializable
{

    protected java.util.List<DescriptionType> description;
    @XmlElement(name = "license-required")
    protected TrueFalseType licenseRequired;

    public java.util.List<DescriptionType> getDescription() {
        if (description == null) {
            description = new java.util.ArrayList<DescriptionType>();
        }
        return this.description;
    }

    // True only for a non-empty list. Calling getDescription first creates an empty list, which
    // still reads as unset.
    public boolean isSetDescription() {
        return ((this.description!= null)&&(!this.description.isEmpty()));
    }

    public TrueFalseType getLicenseRequired() {
        return licenseRequired;
    }

    public boolean isSetLicenseRequired() {
        // False when license-required is absent, as distinct from an explicit value.
        return (this.licenseRequired!= null);
    }
}
