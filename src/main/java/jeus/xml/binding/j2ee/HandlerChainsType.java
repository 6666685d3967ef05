package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for handler-chainsType complex type.
 *
 * The handler-chains of a service-ref, handed on to the web services provider. Nothing in this
 * program reads the handler chains inside it, so they are not bound.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "handler-chainsType")
public class HandlerChainsType
    implements Serializable
{
}
