package jeus.xml.binding.metadata;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the jeus.xml.binding.metadata package.
 * <p>
 * An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Must match the namespace and name in the XmlElementDecl below, or a created element will not
     * round-trip with the declared root.
     */
    private final static QName _Metadata_QNAME = new QName("http://www.tmaxsoft.com/xml/ns/jeus", "metadata");

    /**
     * Create a new ObjectFactory that can be used to create
     * new instances of schema derived classes for package:
     * jeus.xml.binding.metadata
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of MetadataType
     */
    public MetadataType createMetadataType() {
        // cloneMetadataType calls this directly for the exact class and finds nested types' create
        // methods by name through reflection, so renaming them breaks cloning.
        return new MetadataType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MetadataType }{@code >}}
     */
    @XmlElementDecl(namespace = "http://www.tmaxsoft.com/xml/ns/jeus", name = "metadata")
    public JAXBElement<MetadataType> createMetadata(MetadataType value) {
        // A null scope marks this as a global element and not one local to another type.
        return new JAXBElement<MetadataType>(_Metadata_QNAME, MetadataType.class, null, value);
    }
}
