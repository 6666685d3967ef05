package jeus.xml.binding.metadata;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Java class for metadataType complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="metadataType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="default-element" type="{http://www.w3.org/2001/XMLSchema}boolean"
 * minOccurs="0"/&gt;
 *         &lt;element name="mbean-attribute" type="{http://www.w3.org/2001/XMLSchema}string"
 * minOccurs="0"/&gt;
 *         &lt;element name="element-level" type="element-levelType" default="BASIC"/&gt;
 *         &lt;element name="origin-name" type="{http://www.w3.org/2001/XMLSchema}string"
 * minOccurs="0"/&gt;
 *         &lt;element name="section" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="enable" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "metadataType", propOrder = {
    "defaultElement",
    "mbeanAttribute",
    "elementLevel",
    "originName",
    "section",
    "enable"
})
public class MetadataType implements Serializable {

    private static final long serialVersionUID = 12345L;
    @XmlElement(name = "default-element")
    protected Boolean defaultElement;
    @XmlElement(name = "mbean-attribute")
    protected String mbeanAttribute;
    // JAXB applies this default only when the element is present but empty; an absent element
    // leaves the field null until fillDefault runs.
    @XmlElement(name = "element-level", defaultValue = "BASIC")
    protected ElementLevelType elementLevel;
    @XmlElement(name = "origin-name")
    protected String originName;
    @XmlElement(defaultValue = "false")
    protected Boolean section;
    protected String enable;

    /**
     * Gets the value of the defaultElement property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isDefaultElement() {
        return defaultElement;
    }

    /**
     * Sets the value of the defaultElement property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setDefaultElement(Boolean value) {
        this.defaultElement = value;
    }

    /**
     * Checks whether the defaultElement property is set.
     *
     * @return true if the property is not null
     */
    public boolean isSetDefaultElement() {
        return (this.defaultElement != null);
    }

    /**
     * Gets the value of the mbeanAttribute property.
     *
     * @return possible object is {@link String }
     */
    public String getMbeanAttribute() {
        return mbeanAttribute;
    }

    /**
     * Sets the value of the mbeanAttribute property.
     *
     * @param value allowed object is {@link String }
     */
    public void setMbeanAttribute(String value) {
        this.mbeanAttribute = value;
    }

    /**
     * Checks whether the mbeanAttribute property is set.
     *
     * @return true if the property is not null
     */
    public boolean isSetMbeanAttribute() {
        return (this.mbeanAttribute != null);
    }

    /**
     * Gets the value of the elementLevel property.
     *
     * @return possible object is {@link ElementLevelType }
     */
    public ElementLevelType getElementLevel() {
        return elementLevel;
    }

    /**
     * Sets the value of the elementLevel property.
     *
     * @param value allowed object is {@link ElementLevelType }
     */
    public void setElementLevel(ElementLevelType value) {
        this.elementLevel = value;
    }

    /**
     * Checks whether the elementLevel property is set.
     *
     * @return true if the property is not null
     */
    public boolean isSetElementLevel() {
        return (this.elementLevel != null);
    }

    /**
     * Gets the value of the originName property.
     *
     * @return possible object is {@link String }
     */
    public String getOriginName() {
        return originName;
    }

    /**
     * Sets the value of the originName property.
     *
     * @param value allowed object is {@link String }
     */
    public void setOriginName(String value) {
        this.originName = value;
    }

    /**
     * Checks whether the originName property is set.
     *
     * @return true if the property is not null
     */
    public boolean isSetOriginName() {
        return (this.originName != null);
    }

    /**
     * Gets the value of the section property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isSection() {
        return section;
    }

    /**
     * Sets the value of the section property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setSection(Boolean value) {
        this.section = value;
    }

    /**
     * Checks whether the section property is set.
     *
     * @return true if the property is not null
     */
    public boolean isSetSection() {
        return (this.section != null);
    }

    /**
     * Gets the value of the enable property.
     *
     * @return possible object is {@link String }
     */
    public String getEnable() {
        return enable;
    }

    /**
     * Sets the value of the enable property.
     *
     * @param value allowed object is {@link String }
     */
    public void setEnable(String value) {
        this.enable = value;
    }

    /**
     * Checks whether the enable property is set.
     *
     * @return true if the property is not null
     */
    public boolean isSetEnable() {
        return (this.enable != null);
    }

    // Shared by all instances and returned as-is by getElementLevelEnumeration, so a change made
    // by a caller affects every instance.
    private final static List elementLevelEnumeration = new ArrayList();
    // Keys are the Java-style names produced by JavaNamer.convert in getElementId; an unknown name
    // gives null.
    private static HashMap _elementIdMap = new HashMap();

    // Marked XmlTransient so default-fill bookkeeping is never marshalled into XML.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();

    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    static {
        elementLevelEnumeration.add(new String("BASIC"));
        elementLevelEnumeration.add(new String("ADVANCED"));
        _elementIdMap.put("Metadata", "1");
        _elementIdMap.put("DefaultElement", "2");
        _elementIdMap.put("MbeanAttribute", "3");
        _elementIdMap.put("ElementLevel", "4");
        _elementIdMap.put("OriginName", "5");
        _elementIdMap.put("Section", "6");
        _elementIdMap.put("Enable", "7");
    }

    // Mirrors the schema default for element-level; it must match the defaultValue on the field.
    public ElementLevelType getDefaultElementLevel() {
        return ElementLevelType.fromValue("BASIC");
    }

    public List getElementLevelEnumeration() {
        return elementLevelEnumeration;
    }

    // Always false; it mirrors the schema default for section.
    public boolean getDefaultSection() {
        return Boolean.valueOf("false");
    }

    // Fills only unset fields and records each in _defaultFillMap, so cleanDefault can later undo
    // exactly these fills and leave values set by the caller alone.
    public void fillDefault() throws JAXBException {
        if (!isSetElementLevel()) {
            setElementLevel(getDefaultElementLevel());
            _defaultFillMap.put("element-level", Boolean.TRUE);
        }
        if (!isSetSection()) {
            setSection(getDefaultSection());
            _defaultFillMap.put("section", Boolean.TRUE);
        }
    }

    // A field is cleared only if it was default-filled and is still set, so calling this twice or
    // without fillDefault does nothing.
    public void cleanDefault() {
        if (_defaultFillMap.get("element-level") != null) {
            if (isSetElementLevel()) {
                setElementLevel(null);
                _defaultFillMap.remove("element-level");
            }
        }
        if (_defaultFillMap.get("section") != null) {
            if (isSetSection()) {
                setSection(null);
                _defaultFillMap.remove("section");
            }
        }
    }

    private void writeElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        if (value == null) {
            // A null value is written as an empty element; strip never passes null because it
            // checks each field is set first.
            out.println("<" + name + "/>");
        } else {
            out.println("<" + name + ">" + value + "</" + name + ">");
        }
    }

    private void beginElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        out.println("<" + name + ">");
    }

    private void endElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        out.println("</" + name + ">");
    }

    // Output goes to standard error unless a stream is passed.
    public void strip() {
        strip(System.err);
    }

    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    public void strip(PrintStream out) {
        strip("metadataType", 0, out);
    }

    // The PrintStream uses the platform default charset, and toString decodes with it as well, so
    // the round trip matches.
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("metadataType", 0, out);
        out.flush();
        return bout.toString();
    }

    // tabs is raised after the opening tag so children sit one level deeper, and the closing tag
    // uses tabs - 1 to line up with the opening tag.
    public void strip(String elementName, int tabs, PrintStream out) {
        beginElement(tabs++, elementName, null, out);
        if (isSetDefaultElement()) {
            // Values are written as-is without XML escaping, so text holding '<' or '&' yields
            // malformed output.
            writeElement(tabs, "default-element", "" + isDefaultElement(), out);
        }
        if (isSetMbeanAttribute()) {
            writeElement(tabs, "mbean-attribute", "" + getMbeanAttribute(), out);
        }
        if (isSetElementLevel()) {
            writeElement(tabs, "element-level", "" + getElementLevel(), out);
        }
        if (isSetOriginName()) {
            writeElement(tabs, "origin-name", "" + getOriginName(), out);
        }
        if (isSetSection()) {
            writeElement(tabs, "section", "" + isSection(), out);
        }
        if (isSetEnable()) {
            writeElement(tabs, "enable", "" + getEnable(), out);
        }
        endElement(tabs - 1, elementName, null, out);
    }

    public MetadataType cloneMetadataType() throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        MetadataType instance = null;
        if (this.getClass().getName().equals("jeus.xml.binding.metadata.MetadataType")) {
            instance = objFact.createMetadataType();
        } else {
            // Nested class names like MetadataType$FooType become "MetadataType$FooType" after the
            // package prefix is cut, then each "$" piece loses its last four characters ("FooType"
            // gives "Foo"), giving "createMetadataFoo".
            String methodName = "create" + this.getClass().getName().substring("jeus.xml.binding.metadata.".length());

            StringTokenizer stk = new StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                // Assumes every token ends in a four-character suffix such as "Type"; a shorter
                // token throws StringIndexOutOfBoundsException.
                methodName += token.substring(0, token.length() - 4);
            }
            try {
                Method createMethod = objFact.getClass().getMethod(methodName);
                instance = (MetadataType)createMethod.invoke(objFact);
            }
            catch (Exception e) {
                // Any lookup or invocation failure, including a missing factory method, is
                // rethrown unchecked, so callers see no JAXBException for it.
                throw new RuntimeException(e);
            }

        }
        // Only non-null fields are copied; fields already set on the fresh instance would
        // otherwise keep their values.
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneMetadataType();
    }

    public MetadataType cloneType(MetadataType instance) throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        // Default-fill markers are copied before the fields so the clone can also undo defaults
        // through cleanDefault.
        instance._defaultFillMap.putAll(this._defaultFillMap);
        if (isSetDefaultElement()) {
            instance.setDefaultElement(isDefaultElement());
        }
        if (isSetMbeanAttribute()) {
            instance.setMbeanAttribute(getMbeanAttribute());
        }
        if (isSetElementLevel()) {
            instance.setElementLevel(getElementLevel());
        }
        if (isSetOriginName()) {
            instance.setOriginName(getOriginName());
        }
        if (isSetSection()) {
            instance.setSection(isSection());
        }
        if (isSetEnable()) {
            instance.setEnable(getEnable());
        }
        // Binding info is copied into the instance's own JeusBinding, so the clone never shares
        // that object with this one.
        this.__jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    protected String _getElementId(String elementName) {
        return (String)_elementIdMap.get(elementName);
    }

    // The argument is ignored, and the root name is always "metadata".
    public String getRootName(String dummy) {
        return "metadata";
    }

    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }
    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }
    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    public String getElementId(String elementName) {
        elementName = JavaNamer.convert(elementName, true);
        return _getElementId(elementName);
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }
}
