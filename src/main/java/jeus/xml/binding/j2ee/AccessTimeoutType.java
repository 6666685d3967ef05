package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for access-timeoutType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "access-timeoutType", propOrder = {
    "timeout",
    "unit"
})
public class AccessTimeoutType
    implements Serializable
{

    // FIELD access binds these fields directly. propOrder makes timeout come before unit in the
    // XML.
    protected XsdIntegerType timeout;
    protected TimeUnitTypeType unit;

    public XsdIntegerType getTimeout() {
        return timeout;
    }

    public TimeUnitTypeType getUnit() {
        return unit;
    }
}
