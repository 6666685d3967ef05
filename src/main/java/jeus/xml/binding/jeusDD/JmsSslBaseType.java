/*
 * Holds the five SSL settings of a message-service connection as a JAXB-bound bean, with client
 * and server subclasses registered through XmlSeeAlso. Each field is null until set, and every
 * isSet method treats null as absent. fillDefault puts the schema defaults into an unset protocol,
 * key store type or key management algorithm, and records each filled element name in a
 * per-instance map. cleanDefault later nulls the fields named in that map. The strip methods print
 * set fields as indented XML text, and the clone methods copy set fields and the fill record into
 * a new instance built by the object factory.
 */
package jeus.xml.binding.jeusDD;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for jms-ssl-baseType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="jms-ssl-baseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="protocol" type="{http://www.w3.org/2001/XMLSchema}token" default="TLS"/>
 *         &lt;element name="key-store-type" type="{http://www.w3.org/2001/XMLSchema}string" default="JKS"/>
 *         &lt;element name="key-store-file" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="key-store-pass" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="key-management-algorithm" type="{http://www.w3.org/2001/XMLSchema}string" default="SunX509"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jms-ssl-baseType", propOrder = {
    "protocol",
    "keyStoreType",
    "keyStoreFile",
    "keyStorePass",
    "keyManagementAlgorithm"
})
@XmlSeeAlso({
    JmsClientSslType.class,
    JmsServerSslType.class
})
public class JmsSslBaseType implements Serializable, JeusBindingInterface {

    // The same three defaults are returned by the getDefault methods and written into null fields
    // by fillDefault.
    @XmlElement(defaultValue = "TLS")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String protocol;
    @XmlElement(name = "key-store-type", defaultValue = "JKS")
    protected String keyStoreType;
    // Neither required field has a default, so fillDefault never fills key-store-file or
    // key-store-pass; they stay null until set or read from XML.
    @XmlElement(name = "key-store-file", required = true)
    protected String keyStoreFile;
    @XmlElement(name = "key-store-pass", required = true)
    protected String keyStorePass;
    @XmlElement(name = "key-management-algorithm", defaultValue = "SunX509")
    protected String keyManagementAlgorithm;

    /**
     * Gets the value of the protocol property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Sets the value of the protocol property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProtocol(String value) {
        this.protocol = ((String) value);
    }

    // Set means non-null, so an empty string counts as set and is printed by strip and copied by
    // cloneType.
    public boolean isSetProtocol() {
        return (this.protocol!= null);
    }

    /**
     * Gets the value of the keyStoreType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKeyStoreType() {
        return keyStoreType;
    }

    /**
     * Sets the value of the keyStoreType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKeyStoreType(String value) {
        this.keyStoreType = ((String) value);
    }

    public boolean isSetKeyStoreType() {
        return (this.keyStoreType!= null);
    }

    /**
     * Gets the value of the keyStoreFile property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKeyStoreFile() {
        return keyStoreFile;
    }

    /**
     * Sets the value of the keyStoreFile property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKeyStoreFile(String value) {
        this.keyStoreFile = ((String) value);
    }

    public boolean isSetKeyStoreFile() {
        return (this.keyStoreFile!= null);
    }

    /**
     * Gets the value of the keyStorePass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKeyStorePass() {
        return keyStorePass;
    }

    /**
     * Sets the value of the keyStorePass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKeyStorePass(String value) {
        this.keyStorePass = ((String) value);
    }

    public boolean isSetKeyStorePass() {
        return (this.keyStorePass!= null);
    }

    /**
     * Gets the value of the keyManagementAlgorithm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKeyManagementAlgorithm() {
        return keyManagementAlgorithm;
    }

    /**
     * Sets the value of the keyManagementAlgorithm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKeyManagementAlgorithm(String value) {
        this.keyManagementAlgorithm = ((String) value);
    }

    public boolean isSetKeyManagementAlgorithm() {
        return (this.keyManagementAlgorithm!= null);
    }

    // Shared by all instances: maps the capitalized property name to an element id string, looked
    // up by getElementId after the XML element name is converted by JavaNamer.convert.
    private static java.util.HashMap _elementIdMap = new java.util.HashMap();

    static {
        _elementIdMap.put("Protocol", "20");
        _elementIdMap.put("KeyStoreType", "21");
        _elementIdMap.put("KeyStoreFile", "22");
        _elementIdMap.put("KeyStorePass", "23");
        _elementIdMap.put("KeyManagementAlgorithm", "24");
    }

    // Keys are XML element names such as "key-store-type", not property names; XmlTransient keeps
    // this record out of marshalled XML.
    @javax.xml.bind.annotation.XmlTransient
    java.util.HashMap _defaultFillMap = new java.util.HashMap();

    // Per-instance binding helper behind getInfoMap, getComments and createElement, also excluded
    // from XML binding.
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getDefaultProtocol() {
        return "TLS";
    }

    public String getDefaultKeyStoreType() {
        return "JKS";
    }

    public String getDefaultKeyManagementAlgorithm() {
        return "SunX509";
    }

    // Only null fields are filled, so values read from XML stay. Example: with protocol "SSL" and
    // the rest null, keyStoreType becomes "JKS" and keyManagementAlgorithm "SunX509", and only
    // those two keys enter the map. A second call finds nothing unset and changes nothing.
    public void fillDefault() throws javax.xml.bind.JAXBException {
        if (!isSetProtocol()) {
            setProtocol(getDefaultProtocol());
            _defaultFillMap.put("protocol", java.lang.Boolean.TRUE);
        }
        if (!isSetKeyStoreType()) {
            setKeyStoreType(getDefaultKeyStoreType());
            _defaultFillMap.put("key-store-type", java.lang.Boolean.TRUE);
        }
        if (!isSetKeyManagementAlgorithm()) {
            setKeyManagementAlgorithm(getDefaultKeyManagementAlgorithm());
            _defaultFillMap.put("key-management-algorithm", java.lang.Boolean.TRUE);
        }
    }

    // The map is checked, not the current value, so a recorded field is nulled even if it was set
    // to something else after filling. A recorded field that is already null keeps its key,
    // because the removal happens only together with the nulling.
    public void cleanDefault() {
        if ((_defaultFillMap.get("protocol") != null)&&(isSetProtocol())) {
            setProtocol(null);
            _defaultFillMap.remove("protocol");
        }
        if ((_defaultFillMap.get("key-store-type") != null)&&(isSetKeyStoreType())) {
            setKeyStoreType(null);
            _defaultFillMap.remove("key-store-type");
        }
        if ((_defaultFillMap.get("key-management-algorithm") != null)&&(isSetKeyManagementAlgorithm())) {
            setKeyManagementAlgorithm(null);
            _defaultFillMap.remove("key-management-algorithm");
        }
    }

    // Indents with one tab per level and prints the whole element on one line; a null value would
    // give an empty element such as <protocol/>.
    private void writeElement(int tabs, String name, String value, java.io.PrintStream out) {
        for(int i = 0; i < tabs; i++)
            out.print("\t");
        if(value == null)
            out.println("<" + name + "/>");
        else
            out.println("<" + name + ">" + value + "</" + name + ">");
    }

    // The value argument is ignored; only the opening tag is printed on its own line.
    private void beginElement(int tabs, String name, String value, java.io.PrintStream out) {
        for(int i = 0; i < tabs; i++)
            out.print("\t");
        out.println("<" + name + ">");
    }

    private void endElement(int tabs, String name, String value, java.io.PrintStream out) {
        for(int i = 0; i < tabs; i++)
            out.print("\t");
        out.println("</" + name + ">");
    }

    // The no-argument forms print to standard error, using the root name jms-ssl-baseType at zero
    // indentation.
    public void strip() {
        strip(System.err);
    }

    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    public void strip(java.io.PrintStream out) {
        strip("jms-ssl-baseType", 0, out);
    }

    // Captures the same text in memory. The stream auto-flushes on println and is flushed again,
    // so the buffer is complete before toString decodes it with the platform default charset.
    public String strip2() {
        java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = new java.io.PrintStream(bout, true);
        strip("jms-ssl-baseType", 0, out);
        out.flush();
        return bout.toString();
    }

    // The post-increment prints the opening tag at the caller's depth and nests children one tab
    // deeper; the pre-decrement puts the closing tag back at the caller's depth. Example: tabs 1
    // with only protocol set prints one tab and the opening tag, two tabs and
    // <protocol>TLS</protocol>, then one tab and the closing tag.
    public void strip(String elementName, int tabs, java.io.PrintStream out) {
        beginElement(tabs++, elementName, null, out);
        if (isSetProtocol()) {
            writeElement(tabs, "protocol", ("" + getProtocol()), out);
        }
        if (isSetKeyStoreType()) {
            writeElement(tabs, "key-store-type", ("" + getKeyStoreType()), out);
        }
        if (isSetKeyStoreFile()) {
            writeElement(tabs, "key-store-file", ("" + getKeyStoreFile()), out);
        }
        if (isSetKeyStorePass()) {
            writeElement(tabs, "key-store-pass", ("" + getKeyStorePass()), out);
        }
        if (isSetKeyManagementAlgorithm()) {
            writeElement(tabs, "key-management-algorithm", ("" + getKeyManagementAlgorithm()), out);
        }
        endElement(--tabs, elementName, null, out);
    }

    // For a subclass, the factory method name comes from the class name after the package prefix.
    // Each '$'-separated segment loses its last four characters, for example "FooType" becomes
    // "Foo". Any reflection failure is rethrown unchecked.
    public JmsSslBaseType cloneJmsSslBaseType() throws javax.xml.bind.JAXBException {
        // The exact class name check keeps a plain instance on the direct factory call; any
        // subclass goes through reflection so the copy keeps its runtime type. For
        // JmsClientSslType the name built is "createJmsClientSsl".
        ObjectFactory objFact = new ObjectFactory();
        JmsSslBaseType instance = null;
        if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.JmsSslBaseType")) {
            instance = objFact.createJmsSslBaseType();
        } else {
            String methodName = "create" + this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            java.util.StringTokenizer stk = new java.util.StringTokenizer(methodName, "$");
    methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName += token.substring(0, token.length()-4);
            }
            try {
                java.lang.reflect.Method createMethod = objFact.getClass().getMethod(methodName);
                instance = (JmsSslBaseType)createMethod.invoke(objFact);
            } catch (Exception e) {
                throw new java.lang.RuntimeException(e);
            }
        }
        // Both branches pass the fresh instance to cloneType, which copies the state into it.
        return cloneType(instance);
    }

    // Gives the same copy as cloneJmsSslBaseType, typed as Object.
    public java.lang.Object cloneType() throws javax.xml.bind.JAXBException {
        return cloneJmsSslBaseType();
    }

    // The fill record is copied first, so cleanDefault on the copy nulls the same defaulted fields
    // as on this object. Unset fields are skipped, so values already present in instance stay.
    // String values are immutable, so the shared references need no further copying.
    public JmsSslBaseType cloneType(JmsSslBaseType instance) throws javax.xml.bind.JAXBException {
        new ObjectFactory();
        instance._defaultFillMap.putAll(this._defaultFillMap);
        if (isSetProtocol()) {
            instance.setProtocol(getProtocol());
        }
        if (isSetKeyStoreType()) {
            instance.setKeyStoreType(getKeyStoreType());
        }
        if (isSetKeyStoreFile()) {
            instance.setKeyStoreFile(getKeyStoreFile());
        }
        if (isSetKeyStorePass()) {
            instance.setKeyStorePass(getKeyStorePass());
        }
        if (isSetKeyManagementAlgorithm()) {
            instance.setKeyManagementAlgorithm(getKeyManagementAlgorithm());
        }
        // The copy keeps its own helper object; this object's helper is asked to clone its state
        // into it.
        this.__jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    protected String _getElementId(String elementName) {
        return (String) _elementIdMap.get(elementName);
    }

    // The namespace argument is ignored; the same root name is always returned.
    public String getRootName(String namespace) {
        return "jms-server";
    }

    public java.util.HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public java.util.ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    // The XML element name is converted to the capitalized key form used by _elementIdMap; a name
    // with no entry yields null from the map lookup.
    public String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    public Element createElement(Document doc, String tagName, java.util.HashMap infoMap) {
        return __jeusBinding.createElement(doc, tagName, infoMap, this);
    }

    // Equality and hash code are both delegated to static helpers of the binding interface instead
    // of object identity.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
