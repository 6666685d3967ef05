package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for an anonymous complex type.
 *
 * The persistence element, the root of persistence.xml. Its elements are in the persistence
 * namespace, not in the Java EE one of this package.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", namespace = "http://xmlns.jcp.org/xml/ns/persistence", propOrder = {
    "persistenceUnit"
})
public class Persistence
    implements Serializable
{

    // Every element here names the persistence namespace explicitly. An element read in another
    // namespace does not fill its field.
    @XmlElement(name = "persistence-unit", namespace = "http://xmlns.jcp.org/xml/ns/persistence")
    protected java.util.List<Persistence.PersistenceUnit> persistenceUnit;
    // java.lang.String is spelled out because the simple name String in this package means the
    // package's own type. required is not checked when unmarshalling without schema validation, so
    // version can still be null.
    @XmlAttribute(name = "version", required = true)
    protected java.lang.String version;

    public java.util.List<Persistence.PersistenceUnit> getPersistenceUnit() {
        if (persistenceUnit == null) {
            persistenceUnit = new java.util.ArrayList<Persistence.PersistenceUnit>();
        }
        return this.persistenceUnit;
    }

    public java.lang.String getVersion() {
        return version;
    }

    /**
     * <p>Java class for an anonymous complex type.
     *
     * A persistence-unit of persistence.xml; the class element is the clazz property.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", namespace = "http://xmlns.jcp.org/xml/ns/persistence", propOrder = {
        "provider",
        "jtaDataSource",
        "nonJtaDataSource",
        "mappingFile",
        "jarFile",
        "clazz",
        "excludeUnlistedClasses",
        "sharedCacheMode",
        "validationMode",
        "properties"
    })
    public static class PersistenceUnit
        implements Serializable
    {

        // provider and both data-source fields are single strings and stay null when their element
        // is absent.
        @XmlElement(name = "provider", namespace = "http://xmlns.jcp.org/xml/ns/persistence")
        protected java.lang.String provider;
        @XmlElement(name = "jta-data-source", namespace = "http://xmlns.jcp.org/xml/ns/persistence")
        protected java.lang.String jtaDataSource;
        @XmlElement(name = "non-jta-data-source", namespace = "http://xmlns.jcp.org/xml/ns/persistence")
        protected java.lang.String nonJtaDataSource;
        @XmlElement(name = "mapping-file", namespace = "http://xmlns.jcp.org/xml/ns/persistence")
        protected java.util.List<java.lang.String> mappingFile;
        @XmlElement(name = "jar-file", namespace = "http://xmlns.jcp.org/xml/ns/persistence")
        protected java.util.List<java.lang.String> jarFile;
        // The element is named class, which is a Java keyword, so the field is called clazz.
        @XmlElement(name = "class", namespace = "http://xmlns.jcp.org/xml/ns/persistence")
        protected java.util.List<java.lang.String> clazz;
        // A Boolean wrapper gives three states: null when absent, otherwise the element's value.
        // isSetExcludeUnlistedClasses tells them apart.
        @XmlElement(name = "exclude-unlisted-classes", namespace = "http://xmlns.jcp.org/xml/ns/persistence")
        protected Boolean excludeUnlistedClasses;
        @XmlElement(name = "shared-cache-mode", namespace = "http://xmlns.jcp.org/xml/ns/persistence")
        protected PersistenceUnitCachingType sharedCacheMode;
        @XmlElement(name = "validation-mode", namespace = "http://xmlns.jcp.org/xml/ns/persistence")
        protected PersistenceUnitValidationModeType validationMode;
        @XmlElement(name = "properties", namespace = "http://xmlns.jcp.org/xml/ns/persistence")
        protected Persistence.PersistenceUnit.Properties properties;
        // name is required but can still be null after unvalidated unmarshalling. transaction-type
        // is optional and null when absent.
        @XmlAttribute(name = "name", required = true)
        protected java.lang.String name;
        @XmlAttribute(name = "transaction-type")
        protected PersistenceUnitTransactionType transactionType;

        public java.lang.String getProvider() {
            return provider;
        }

        public java.lang.String getJtaDataSource() {
            return jtaDataSource;
        }

        public void setJtaDataSource(java.lang.String value) {
            this.jtaDataSource = value;
        }

        public java.lang.String getNonJtaDataSource() {
            return nonJtaDataSource;
        }

        public void setNonJtaDataSource(java.lang.String value) {
            this.nonJtaDataSource = value;
        }

        public java.util.List<java.lang.String> getMappingFile() {
            if (mappingFile == null) {
                mappingFile = new java.util.ArrayList<java.lang.String>();
            }
            return this.mappingFile;
        }

        public java.util.List<java.lang.String> getJarFile() {
            if (jarFile == null) {
                jarFile = new java.util.ArrayList<java.lang.String>();
            }
            return this.jarFile;
        }

        public java.util.List<java.lang.String> getClazz() {
            if (clazz == null) {
                clazz = new java.util.ArrayList<java.lang.String>();
            }
            return this.clazz;
        }

        // Returns the wrapper, which is null when the element is absent. Unboxing it into a
        // boolean without checking isSetExcludeUnlistedClasses first throws NullPointerException.
        public Boolean isExcludeUnlistedClasses() {
            return excludeUnlistedClasses;
        }

        public void setExcludeUnlistedClasses(Boolean value) {
            this.excludeUnlistedClasses = value;
        }

        // True only while the value is non-null, so setExcludeUnlistedClasses(null) makes it false
        // again.
        public boolean isSetExcludeUnlistedClasses() {
            return (this.excludeUnlistedClasses!= null);
        }

        public PersistenceUnitCachingType getSharedCacheMode() {
            return sharedCacheMode;
        }

        // There is no setter for the cache mode, so it is set only when read from the document.
        public boolean isSetSharedCacheMode() {
            return (this.sharedCacheMode!= null);
        }

        public PersistenceUnitValidationModeType getValidationMode() {
            return validationMode;
        }

        public void setValidationMode(PersistenceUnitValidationModeType value) {
            this.validationMode = value;
        }

        public boolean isSetValidationMode() {
            return (this.validationMode!= null);
        }

        // Null when no properties element is present. Unlike the lists, it is not created on
        // demand.
        public Persistence.PersistenceUnit.Properties getProperties() {
            return properties;
        }

        public java.lang.String getName() {
            return name;
        }

        public void setName(java.lang.String value) {
            this.name = value;
        }

        public PersistenceUnitTransactionType getTransactionType() {
            return transactionType;
        }

        // Passing null makes isSetTransactionType return false again.
        public void setTransactionType(PersistenceUnitTransactionType value) {
            this.transactionType = value;
        }

        public boolean isSetTransactionType() {
            return (this.transactionType!= null);
        }

        /**
         * <p>Java class for an anonymous complex type.
         *
         * The properties of a persistence unit.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", namespace = "http://xmlns.jcp.org/xml/ns/persistence", propOrder = {
            "property"
        })
        public static class Properties
            implements Serializable
        {

            // Each property element becomes one Property, in document order. Duplicate names are
            // all kept, and lookups must decide which one wins.
            @XmlElement(name = "property", namespace = "http://xmlns.jcp.org/xml/ns/persistence")
            protected java.util.List<Persistence.PersistenceUnit.Properties.Property> property;

            public java.util.List<Persistence.PersistenceUnit.Properties.Property> getProperty() {
                if (property == null) {
                    property = new java.util.ArrayList<Persistence.PersistenceUnit.Properties.Property>();
                }
                return this.property;
            }

            /**
             * <p>Java class for an anonymous complex type.
             *
             * One property of a persistence unit, given by its name and value attributes.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", namespace = "http://xmlns.jcp.org/xml/ns/persistence")
            public static class Property
                implements Serializable
            {

                /**
                 * Both attributes are required, but unvalidated unmarshalling does not check them,
                 * so either may be null.
                 */
                @XmlAttribute(name = "name", required = true)
                protected java.lang.String name;
                @XmlAttribute(name = "value", required = true)
                protected java.lang.String value;

                public java.lang.String getName() {
                    return name;
                }

                public java.lang.String getValue() {
                    return value;
                }
            }
        }
    }
}
