package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for methodType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "methodType", propOrder = {
    "ejbName",
    "methodIntf",
    "methodName",
    "methodParams"
})
public class MethodType
    implements Serializable
{

    // propOrder fixes the order ejb-name, method-intf, method-name, method-params, and marshalling
    // writes them in that order. Any of these fields may be null when the element is absent.
    @XmlElement(name = "ejb-name")
    protected EjbNameType ejbName;
    @XmlElement(name = "method-intf")
    protected MethodIntfType methodIntf;
    @XmlElement(name = "method-name")
    protected MethodNameType methodName;
    @XmlElement(name = "method-params")
    protected MethodParamsType methodParams;

    public EjbNameType getEjbName() {
        return ejbName;
    }

    public MethodIntfType getMethodIntf() {
        return methodIntf;
    }

    public MethodNameType getMethodName() {
        return methodName;
    }

    public MethodParamsType getMethodParams() {
        return methodParams;
    }
}
