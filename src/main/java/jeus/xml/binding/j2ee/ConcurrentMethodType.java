package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for concurrent-methodType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "concurrent-methodType", propOrder = {
    "method",
    "lock",
    "accessTimeout"
})
public class ConcurrentMethodType
    implements Serializable
{

    // method and lock have no @XmlElement, so they bind to elements named after the fields. All
    // three getters return null when their element is absent.
    protected NamedMethodType method;
    protected ConcurrentLockTypeType lock;
    @XmlElement(name = "access-timeout")
    protected AccessTimeoutType accessTimeout;

    public NamedMethodType getMethod() {
        return method;
    }

    public ConcurrentLockTypeType getLock() {
        return lock;
    }

    public AccessTimeoutType getAccessTimeout() {
        return accessTimeout;
    }
}
