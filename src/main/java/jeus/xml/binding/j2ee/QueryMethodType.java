package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for query-methodType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "query-methodType", propOrder = {
    "methodName",
    "methodParams"
})
public class QueryMethodType
    implements Serializable
{

    // propOrder writes method-name before method-params. A renamed field must also be renamed in
    // propOrder, or JAXB rejects the class.
    @XmlElement(name = "method-name")
    protected MethodNameType methodName;
    @XmlElement(name = "method-params")
    protected MethodParamsType methodParams;

    public MethodNameType getMethodName() {
        return methodName;
    }

    public MethodParamsType getMethodParams() {
        return methodParams;
    }
}
