/*
 * JAXB binding for service-ref_handler-chainsType: a lazily created list of handler-chain elements
 * plus an optional id attribute. It has the same JeusBinding hooks as the other binding types,
 * with "application-client" as its root name.
 */
package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import jeus.xml.binding.util.JeusBinding;

/**
 * Field access plus a propOrder with one entry: JAXB touches the handlerChain field directly, so
 * getter-side initialization does not run during marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "service-ref_handler-chainsType", propOrder = {
    "handlerChain"
})

public class ServiceRefHandlerChainsType
    implements Serializable
{

    // A null or empty list produces no handler-chain elements.
    @XmlElement(name = "handler-chain")
    protected java.util.List<jeus.xml.binding.j2ee.ServiceRefHandlerChainType> handlerChain;
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected java.lang.String id;

    // Returns the live list, creating it on first call; adding to it is the only way to populate
    // the chains.
    public java.util.List<jeus.xml.binding.j2ee.ServiceRefHandlerChainType> getHandlerChain() {
        if (handlerChain == null) {
            handlerChain = new java.util.ArrayList<jeus.xml.binding.j2ee.ServiceRefHandlerChainType>();
        }
        return this.handlerChain;
    }

    public boolean isSetHandlerChain() {
        return ((this.handlerChain!= null)&&(!this.handlerChain.isEmpty()));
    }

    // After unset, a previously returned list reference is detached and the next getter call
    // builds a new empty list.
    public void unsetHandlerChain() {
        this.handlerChain = null;
    }

    public java.lang.String getId() {
        return id;
    }

    public void setId(java.lang.String value) {
        this.id = value;
    }

    public boolean isSetId() {
        return (this.id!= null);
    }
    // Created empty in the static block and shared by all instances; nothing here adds to it, so
    // lookups return null.
    private static java.util.HashMap _elementIdMap;

    protected java.lang.String _getElementId(java.lang.String elementName) {
        return ((java.lang.String)_elementIdMap.get(elementName));
    }

    // The argument is unused; the result is always "application-client".
    public java.lang.String getRootName(String dummy) {
        return "application-client";
    }

    public java.util.HashMap getInfoMap()
    {
        return __jeusBinding.getInfoMap();
    }

    public java.util.ArrayList getComments()
    {
        return __jeusBinding.getComments();
    }

    static {
        _elementIdMap = new java.util.HashMap();
    }

    // Excluded from XML by XmlTransient, and created fresh per instance.
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public JeusBinding getJeusBinding()
    {
        return __jeusBinding;
    }

}
