/*
 * Maps the plain-listenerType XML type: a listener's enabled flag and port number, both held as
 * nullable wrappers so that an absent element can be told apart from false or zero. fillDefault
 * sets enabled to true when it is absent and records that in _defaultFillMap, so cleanDefault can
 * later remove exactly that filled value; port has no default, and neither method touches it.
 * strip prints the fields that are set as indented tags. clonePlainListenerType gets a fresh
 * instance through ObjectFactory, and cloneType copies the fields, the fill record and the binding
 * data into it.
 */
package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Listeners Configuration
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "plain-listenerType", propOrder = {
    "enabled",
    "port"
})
public class PlainListenerType
    implements Serializable, JeusBindingInterface
{

    // Null means the element was absent; the annotation default "true" matches what
    // getDefaultEnabled returns.
    @XmlElement(defaultValue = "true")
    protected Boolean enabled;
    // Null until set; no range check is made here, so any Integer is stored and printed as is.
    protected Integer port;

    /**
     * Flag to indicate if the plain listener is enabled.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isEnabled() {
        // Returns the wrapper, so callers must handle null when the flag was never set or was
        // removed by cleanDefault.
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    /**
     * Returns true if enabled is set.
     * 
     */
    public boolean isSetEnabled() {
        return (this.enabled!= null);
    }

    /**
     * The Port number to use for the plain listener, when enabled
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPort() {
        return port;
    }

    /**
     * Sets the value of the port property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPort(Integer value) {
        this.port = value;
    }

    /**
     * Returns true if port is set.
     * 
     */
    public boolean isSetPort() {
        return (this.port!= null);
    }

    // Static ids keyed by capitalized field name and shared by every instance.
    private static java.util.HashMap _elementIdMap = new java.util.HashMap();
    // Keys are XML element names such as "enabled" mapped to Boolean.TRUE; a key marks a field
    // whose value fillDefault supplied.
    @XmlTransient
    java.util.HashMap _defaultFillMap = new java.util.HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    static {
        _elementIdMap.put("Enabled", "412");
        _elementIdMap.put("Port", "413");
    }

    public boolean getDefaultEnabled() {
        return true;
    }

    // A listener read without an enabled element gets Boolean.TRUE through autoboxing, plus an
    // "enabled" entry; one that already holds false is left alone and gets no entry.
    public void fillDefault()throws javax.xml.bind.JAXBException {
        if (!isSetEnabled()) {
            setEnabled(getDefaultEnabled());
            _defaultFillMap.put("enabled", java.lang.Boolean.TRUE);
        }
    }

    // Both the fill entry and a current value are needed, so a value that came from the document,
    // which never got an entry, is kept; after this runs, enabled is null again and strip leaves
    // it out.
    public void cleanDefault() {
        if ((_defaultFillMap.get("enabled") != null)&&(isSetEnabled())) {
            setEnabled(null);
            _defaultFillMap.remove("enabled");
        }
    }

    private void writeElement(int tabs, String name, String value, java.io.PrintStream out) {
        for (int i=0; i < tabs; i++) {
            out.print("	");
        }
        if (value == null) {
            out.println("<"+name+"/>");
        } else {
            out.println("<"+name+">"+value+"</"+name+">");
        }
    }

    private void beginElement(int tabs, String name, String value, java.io.PrintStream out) {
        for (int i=0; i < tabs; i++) {
            out.print("	");
        }
        out.println("<"+name+">");
    }

    private void endElement(int tabs, String name, String value, java.io.PrintStream out) {
        for (int i=0; i < tabs; i++) {
            out.print("	");
        }
        out.println("</"+name+">");
    }

    public void strip() {
        strip(System.err);
    }

    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    public void strip(java.io.PrintStream out) {
        strip("plain-listenerType", 0, out);
    }

    public String strip2() {
        java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = new java.io.PrintStream(bout, true);
        strip("plain-listenerType", 0, out);
        out.flush();
        return bout.toString();
    }

    // Fields are written only when non-null, in schema order; with enabled true, port 8080 and
    // depth 0 this prints the open tag, then <enabled>true</enabled> and <port>8080</port> each
    // one tab in, then the close tag.
    public void strip(String elementName, int tabs, java.io.PrintStream out) {
        beginElement(tabs++, elementName, null, out);
        if (isSetEnabled()) {
            writeElement(tabs, "enabled", ""+isEnabled(), out);
        }
        if (isSetPort()) {
            writeElement(tabs, "port", ""+getPort(), out);
        }
        endElement(tabs-1, elementName, null, out);
    }

    public jeus.xml.binding.jeusDD.PlainListenerType clonePlainListenerType()
        throws javax.xml.bind.JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        PlainListenerType instance = null;
// plain JAXB (non-nested) class
        if (getClass().getName().equals("jeus.xml.binding.jeusDD.PlainListenerType")) {
            instance = objFact.createPlainListenerType();
        } else {
            // The nested class name becomes a factory method name by cutting four trailing
            // characters from each '$'-separated part; the method is then called reflectively, and
            // any failure comes back as a RuntimeException.
            String methodName = "create"+getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            StringTokenizer stk = new StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName = methodName + token.substring(0,token.length()-4);
            }
            try {
                Method createMethod = objFact.getClass().getMethod(methodName);
                instance = (jeus.xml.binding.jeusDD.PlainListenerType) createMethod.invoke(objFact);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    public Object cloneType()
        throws javax.xml.bind.JAXBException
    {
        return clonePlainListenerType();
    }

    // The fill record is copied first, so the clone can later run cleanDefault on the same fields;
    // the Boolean and Integer values are immutable, so sharing them is enough.
    public jeus.xml.binding.jeusDD.PlainListenerType cloneType(jeus.xml.binding.jeusDD.PlainListenerType instance)
        throws javax.xml.bind.JAXBException
    {
        new ObjectFactory();
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetEnabled()) {
            instance.setEnabled(isEnabled());
        }
        if (isSetPort()) {
            instance.setPort(getPort());
        }
        // Binding data goes last, through this object's JeusBinding and the target's.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

        protected String _getElementId(String elementName) {
            return (String)_elementIdMap.get(elementName);           
        }


        public String getRootName(String dummy) {
            // The argument is ignored; this type always reports jeus-system as its root.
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

    public String getElementId(String elementName) {
        // The element name is converted by JavaNamer before lookup; names with no matching key,
        // such as anything other than the converted forms "Enabled" and "Port", give null.
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    @Override
    public boolean equals(Object object) {
        // Equality and hash code come from the same JeusBindingInterface helpers, so they stay
        // consistent.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
