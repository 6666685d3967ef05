package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for user-data-constraintType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "user-data-constraintType", propOrder = {
    "transportGuarantee"
})
public class UserDataConstraintType
    implements Serializable
{

    // Null when transport-guarantee is absent; there is no isSet method, so callers test the
    // getter for null.
    @XmlElement(name = "transport-guarantee")
    protected TransportGuaranteeType transportGuarantee;

    public TransportGuaranteeType getTransportGuarantee() {
        return transportGuarantee;
    }
}
