package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for method-paramsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "method-paramsType", propOrder = {
    "methodParam"
})
public class MethodParamsType
    implements Serializable
{

    @XmlElement(name = "method-param")
    protected java.util.List<JavaTypeType> methodParam;

    // Never returns null: without any method-param an empty list is created on first call. Items
    // keep document order, and changes go to the live list.
    public java.util.List<JavaTypeType> getMethodParam() {
        if (methodParam == null) {
            methodParam = new java.util.ArrayList<JavaTypeType>();
        }
        return this.methodParam;
    }
}
