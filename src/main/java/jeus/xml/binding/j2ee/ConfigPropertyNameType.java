package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for config-property-nameType complex type: a restriction of XsdStringType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "config-property-nameType")
public class ConfigPropertyNameType
    extends XsdStringType
    implements Serializable
{


}
