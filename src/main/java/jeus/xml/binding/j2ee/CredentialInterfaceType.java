package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for credential-interfaceType complex type: a restriction of FullyQualifiedClassType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "credential-interfaceType")
public class CredentialInterfaceType
    extends FullyQualifiedClassType
    implements Serializable
{


}
