/*
 * Binds the naming-server settings: a NIO flag, an export flag, a backlog size and a nested
 * pooling element, each null until set. fillDefault fills unset scalars with their defaults. For
 * pooling, it either fills an existing element's defaults or creates a new one from the object
 * factory, fills it and records it. cleanDefault reverses this, dropping a created pooling element
 * whole or else cleaning inside a kept one. The strip methods print set fields as indented XML
 * with pooling nested one level deeper. Cloning copies pooling through its own clone method, and
 * each scalar carries metadata decoded once when the class initializes.
 */
package jeus.xml.binding.jeusDD;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.metadata.MetadataType;
import jeus.xml.binding.util.Base64;
import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for jns-serverType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="jns-serverType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="use-nio" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/>
 *         &lt;element name="export-cos-naming" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
 *         &lt;element name="backlog-size" type="{http://www.w3.org/2001/XMLSchema}int" default="50"/>
 *         &lt;element ref="pooling"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jns-serverType", propOrder = {
    "useNio",
    "exportCosNaming",
    "backlogSize",
    "pooling"
})
public class JnsServerType implements Serializable, JeusBindingInterface {

    // Boxed types let null mean not set, which the isSet methods and fillDefault rely on.
    @XmlElement(name = "use-nio", defaultValue = "true")
    protected Boolean useNio;
    @XmlElement(name = "export-cos-naming", defaultValue = "false")
    protected Boolean exportCosNaming;
    @XmlElement(name = "backlog-size", defaultValue = "50")
    protected Integer backlogSize;
    // With no XmlElement annotation, JAXB takes the element name from the field name, pooling.
    protected PoolingType pooling;

    /**
     * Gets the value of the useNio property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isUseNio() {
        // Returns null while unset, so unboxing the result directly, as in if (isUseNio()), throws
        // NullPointerException unless a value was read or fillDefault ran first.
        return useNio;
    }

    /**
     * Sets the value of the useNio property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUseNio(Boolean value) {
        this.useNio = value;
    }

    public boolean isSetUseNio() {
        return (this.useNio!= null);
    }

    /**
     * Gets the value of the exportCosNaming property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isExportCosNaming() {
        return exportCosNaming;
    }

    /**
     * Sets the value of the exportCosNaming property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setExportCosNaming(Boolean value) {
        this.exportCosNaming = value;
    }

    public boolean isSetExportCosNaming() {
        return (this.exportCosNaming!= null);
    }

    /**
     * Gets the value of the backlogSize property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getBacklogSize() {
        // Null while unset; unboxing to int before fillDefault or a read value throws
        // NullPointerException.
        return backlogSize;
    }

    /**
     * Sets the value of the backlogSize property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setBacklogSize(Integer value) {
        this.backlogSize = value;
    }

    public boolean isSetBacklogSize() {
        return (this.backlogSize!= null);
    }

    /**
     * Gets the value of the pooling property.
     * 
     * @return
     *     possible object is
     *     {@link PoolingType }
     *     
     */
    public PoolingType getPooling() {
        return pooling;
    }

    /**
     * Sets the value of the pooling property.
     * 
     * @param value
     *     allowed object is
     *     {@link PoolingType }
     *     
     */
    public void setPooling(PoolingType value) {
        this.pooling = value;
    }

    public boolean isSetPooling() {
        return (this.pooling!= null);
    }

    // Decoded once at class initialization by Base64.deserialize and cast to MetadataType; every
    // instance shares it through the getter.
    private static final MetadataType useNioMetadata = (MetadataType) Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

    public jeus.xml.binding.metadata.MetadataType getUseNioMetadata() {
        return useNioMetadata;
    }

    // The embedded string is the same as for useNioMetadata, but it is decoded separately into its
    // own field.
    private static final MetadataType exportCosNamingMetadata = (MetadataType) Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

    public jeus.xml.binding.metadata.MetadataType getExportCosNamingMetadata() {
        return exportCosNamingMetadata;
    }

    // Again the same embedded string, decoded into a third static field.
    private static final MetadataType backlogSizeMetadata = (MetadataType) Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

    public jeus.xml.binding.metadata.MetadataType getBacklogSizeMetadata() {
        return backlogSizeMetadata;
    }

    // Same scheme as other binding types: the capitalized property name maps to an id string,
    // including the nested Pooling element.
    private static java.util.HashMap _elementIdMap = new java.util.HashMap();

    static {
        _elementIdMap.put("UseNio", "582");
        _elementIdMap.put("ExportCosNaming", "583");
        _elementIdMap.put("BacklogSize", "584");
        _elementIdMap.put("Pooling", "585");
    }

    @javax.xml.bind.annotation.XmlTransient
    java.util.HashMap _defaultFillMap = new java.util.HashMap();

    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    // The defaults are primitives; autoboxing turns them into Boolean and Integer when fillDefault
    // passes them to the setters.
    public boolean getDefaultUseNio() {
        return true;
    }

    public boolean getDefaultExportCosNaming() {
        return false;
    }

    public int getDefaultBacklogSize() {
        return 50;
    }

    // Scalars follow the fill-if-null rule and are recorded by element name, so with backlogSize
    // 100 already set only use-nio and export-cos-naming are filled and recorded.
    public void fillDefault() throws javax.xml.bind.JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        if (!isSetUseNio()) {
            setUseNio(getDefaultUseNio());
            _defaultFillMap.put("use-nio", java.lang.Boolean.TRUE);
        }
        if (!isSetExportCosNaming()) {
            setExportCosNaming(getDefaultExportCosNaming());
            _defaultFillMap.put("export-cos-naming", java.lang.Boolean.TRUE);
        }
        if (!isSetBacklogSize()) {
            setBacklogSize(getDefaultBacklogSize());
            _defaultFillMap.put("backlog-size", java.lang.Boolean.TRUE);
        }
        // An existing pooling element is not recorded, so cleanDefault later cleans inside it
        // instead of removing it. A created one is recorded before its own fillDefault runs; if
        // that call throws, the key is already in the map but pooling is still null.
        if (isSetPooling()) {
            getPooling().fillDefault();
        } else {
            PoolingType type = objFact.createPoolingType();
            _defaultFillMap.put("pooling", java.lang.Boolean.TRUE);
            type.fillDefault();
            setPooling(type);
        }
    }

    // Scalars are nulled only when recorded and still set, and then their keys are removed.
    public void cleanDefault() {
        if ((_defaultFillMap.get("use-nio") != null)&&(isSetUseNio())) {
            setUseNio(null);
            _defaultFillMap.remove("use-nio");
        }
        if ((_defaultFillMap.get("export-cos-naming") != null)&&(isSetExportCosNaming())) {
            setExportCosNaming(null);
            _defaultFillMap.remove("export-cos-naming");
        }
        if ((_defaultFillMap.get("backlog-size") != null)&&(isSetBacklogSize())) {
            setBacklogSize(null);
            _defaultFillMap.remove("backlog-size");
        }
        // A created pooling element is dropped whole, along with anything set inside it after
        // filling. Otherwise a pooling element that was supplied keeps its place and only its own
        // defaults are cleaned.
        if ((_defaultFillMap.get("pooling") != null)&&(isSetPooling())) {
            setPooling(null);
            _defaultFillMap.remove("pooling");
        } else if (isSetPooling()) {
            getPooling().cleanDefault();
        }
    }

    // Same printing helpers as in the other binding types: tab indentation, with one line per
    // element.
    private void writeElement(int tabs, String name, String value, java.io.PrintStream out) {
        for(int i = 0; i < tabs; i++)
            out.print("\t");
        if(value == null)
            out.println("<" + name + "/>");
        else
            out.println("<" + name + ">" + value + "</" + name + ">");
    }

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

    // The no-argument forms print to standard error under the root name jns-serverType.
    public void strip() {
        strip(System.err);
    }

    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    public void strip(java.io.PrintStream out) {
        strip("jns-serverType", 0, out);
    }

    // The auto-flushing stream and the explicit flush make sure all text is in the buffer before
    // it is decoded with the default charset.
    public String strip2() {
        java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = new java.io.PrintStream(bout, true);
        strip("jns-serverType", 0, out);
        out.flush();
        return bout.toString();
    }

    // Pooling is handed the already increased tabs, so it prints under the tag name pooling one
    // level deeper than this element's opening tag. Booleans print as true or false and the
    // backlog as a decimal, for example <backlog-size>50</backlog-size>.
    public void strip(String elementName, int tabs, java.io.PrintStream out) {
        beginElement(tabs++, elementName, null, out);
        if (isSetUseNio()) {
            writeElement(tabs, "use-nio", ("" + isUseNio()), out);
        }
        if (isSetExportCosNaming()) {
            writeElement(tabs, "export-cos-naming", ("" + isExportCosNaming()), out);
        }
        if (isSetBacklogSize()) {
            writeElement(tabs, "backlog-size", ("" + getBacklogSize()), out);
        }
        if (isSetPooling()) {
            getPooling().strip("pooling", tabs, out);
        }
        endElement(--tabs, elementName, null, out);
    }

    // Reflective lookup for subclasses: "create" plus the class name after the package prefix,
    // with each $-separated piece cut by four characters. A nested class JnsServerType$ExtType
    // gives "createJnsServer" plus "Ext", that is "createJnsServerExt". Any lookup or invoke
    // failure is rethrown wrapped in RuntimeException.
    public JnsServerType cloneJnsServerType() throws javax.xml.bind.JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        JnsServerType instance = null;
        if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.JnsServerType")) {
            instance = objFact.createJnsServerType();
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
                instance = (JnsServerType)createMethod.invoke(objFact);
            } catch (Exception e) {
                throw new java.lang.RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    public java.lang.Object cloneType() throws javax.xml.bind.JAXBException {
        return cloneJnsServerType();
    }

    // Copies the fill record first, so the copy cleans the same defaults. Boolean and Integer
    // values are immutable and shared, while pooling gets its own object from clonePoolingType
    // rather than the same reference.
    public JnsServerType cloneType(JnsServerType instance) throws javax.xml.bind.JAXBException {
        new ObjectFactory();
        instance._defaultFillMap.putAll(this._defaultFillMap);
        if (isSetUseNio()) {
            instance.setUseNio(isUseNio());
        }
        if (isSetExportCosNaming()) {
            instance.setExportCosNaming(isExportCosNaming());
        }
        if (isSetBacklogSize()) {
            instance.setBacklogSize(getBacklogSize());
        }
        if (isSetPooling()) {
            instance.setPooling(getPooling().clonePoolingType());
        }
        this.__jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    protected String _getElementId(String elementName) {
        return (String) _elementIdMap.get(elementName);
    }

    // Any namespace gets the same fixed root name.
    public String getRootName(String namespace) {
        return "jeus-system";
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

    // A name whose converted form is not in _elementIdMap yields null.
    public String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    public Element createElement(Document doc, String tagName, java.util.HashMap infoMap) {
        return __jeusBinding.createElement(doc, tagName, infoMap, this);
    }

    // Value-based equality and hashing come from the binding interface helpers, as in the other
    // binding types.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
