package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for security-identityType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-identityType", propOrder = {
    "runAs"
})
public class SecurityIdentityType
    implements Serializable
{

    @XmlElement(name = "run-as")
    protected RunAsType runAs;

    public RunAsType getRunAs() {
        return runAs;
    }

    // True only when run-as was read. Otherwise getRunAs returns null.
    public boolean isSetRunAs() {
        return (this.runAs!= null);
    }
}
