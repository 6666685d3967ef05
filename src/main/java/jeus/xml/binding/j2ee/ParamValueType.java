package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for param-valueType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param-valueType")
public class ParamValueType
    implements Serializable
{
}
