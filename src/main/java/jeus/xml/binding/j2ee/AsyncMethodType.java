package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for async-methodType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "async-methodType", propOrder = {
    "methodName",
    "methodParams"
})
public class AsyncMethodType
    implements Serializable
{

    // String is this package's type, not java.lang.String. method-params may be absent, leaving
    // getMethodParams null.
    @XmlElement(name = "method-name")
    protected String methodName;
    @XmlElement(name = "method-params")
    protected MethodParamsType methodParams;

    public String getMethodName() {
        return methodName;
    }

    public MethodParamsType getMethodParams() {
        return methodParams;
    }
}
