package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for around-invokeType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "around-invokeType")
public class AroundInvokeType
    implements Serializable
{
}
