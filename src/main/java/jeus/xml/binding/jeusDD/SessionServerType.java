package jeus.xml.binding.jeusDD;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

/**
 * <p>
 * Java class for session-serverType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name=&quot;session-serverType&quot;>
 *   &lt;complexContent>
 *     &lt;restriction base=&quot;{http://www.w3.org/2001/XMLSchema}anyType&quot;>
 *       &lt;sequence>
 *         &lt;element name=&quot;primary-server&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}token&quot;/>
 *         &lt;element name=&quot;backup-server&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}token&quot; minOccurs=&quot;0&quot;/>
 *         &lt;element name=&quot;connect-timeout&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}long&quot; default=&quot;5000&quot;/>
 *         &lt;element name=&quot;read-timeout&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}long&quot; default=&quot;20000&quot;/>
 *         &lt;element name=&quot;check-level&quot; type=&quot;{http://www.w3.org/2001/XMLSchema}token&quot; default=&quot;set&quot;/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "session-serverType", propOrder = { "primaryServer", "backupServer", "connectTimeout",
        "readTimeout", "checkLevel" })
public class SessionServerType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "primary-server", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String primaryServer;
    @XmlElement(name = "backup-server")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String backupServer;
    // Boxed Long keeps an absent element (null) distinct from an explicit value, which is what the
    // isSet methods and fillDefault rely on.
    @XmlElement(name = "connect-timeout", defaultValue = "5000")
    protected Long connectTimeout;
    @XmlElement(name = "read-timeout", defaultValue = "20000")
    protected Long readTimeout;
    @XmlElement(name = "check-level", defaultValue = "set")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String checkLevel;

    /**
     * Gets the value of the primaryServer property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPrimaryServer() {
        return primaryServer;
    }

    /**
     * Sets the value of the primaryServer property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setPrimaryServer(String value) {
        this.primaryServer = value;
    }

    /**
     * Returns true if field primaryServer is set (has been assigned a value)
     * and false otherwise
     */
    public boolean isSetPrimaryServer() {
        return this.primaryServer != null;
    }

    /**
     * Gets the value of the backupServer property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBackupServer() {
        return backupServer;
    }

    /**
     * Sets the value of the backupServer property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setBackupServer(String value) {
        this.backupServer = value;
    }

    /**
     * Returns true if field backupServer is set (has been assigned a value) and
     * false otherwise
     */
    public boolean isSetBackupServer() {
        return this.backupServer != null;
    }

    /**
     * Gets the value of the connectTimeout property.
     * 
     * @return possible object is {@link Long }
     * 
     */
    public Long getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Sets the value of the connectTimeout property.
     * 
     * @param value
     *            allowed object is {@link Long }
     * 
     */
    public void setConnectTimeout(Long value) {
        this.connectTimeout = value;
    }

    /**
     * Returns true if field connectTimeout is set (has been assigned a value)
     * and false otherwise
     */
    public boolean isSetConnectTimeout() {
        return this.connectTimeout != null;
    }

    /**
     * Gets the value of the readTimeout property.
     * 
     * @return possible object is {@link Long }
     * 
     */
    public Long getReadTimeout() {
        return readTimeout;
    }

    /**
     * Sets the value of the readTimeout property.
     * 
     * @param value
     *            allowed object is {@link Long }
     * 
     */
    public void setReadTimeout(Long value) {
        this.readTimeout = value;
    }

    /**
     * Returns true if field readTimeout is set (has been assigned a value) and
     * false otherwise
     */
    public boolean isSetReadTimeout() {
        return this.readTimeout != null;
    }

    /**
     * Gets the value of the checkLevel property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCheckLevel() {
        return checkLevel;
    }

    /**
     * Sets the value of the checkLevel property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCheckLevel(String value) {
        this.checkLevel = value;
    }

    /**
     * Returns true if field checkLevel is set (has been assigned a value) and
     * false otherwise
     */
    public boolean isSetCheckLevel() {
        return this.checkLevel != null;
    }

    // The map goes from a JavaNamer-converted property name, such as "ConnectTimeout", to an
    // element id string; names not in the map give null.
    private static java.util.HashMap _elementIdMap;

    @XmlTransient
    java.util.HashMap _defaultFillMap = new java.util.HashMap();

    static {
        _elementIdMap = new java.util.HashMap();
        _elementIdMap.put("PrimaryServer", "964");
        _elementIdMap.put("BackupServer", "965");
        _elementIdMap.put("ConnectTimeout", "966");
        _elementIdMap.put("ReadTimeout", "967");
        _elementIdMap.put("CheckLevel", "968");
    }

    // These values match the defaultValue attributes on the fields and in the schema, 5000, 20000
    // and "set", so the two must be changed together.
    public long getDefaultConnectTimeout() {
        return 5000L;
    }

    public long getDefaultReadTimeout() {
        return 20000L;
    }

    public String getDefaultCheckLevel() {
        return "set";
    }

    public void fillDefault() throws javax.xml.bind.JAXBException {
        // Defaults are filled only for absent values, and each filled field is recorded so
        // cleanDefault can later remove exactly those values and keep the ones read from the
        // document.
        if (isSetConnectTimeout() == false) {
            setConnectTimeout(getDefaultConnectTimeout());
            _defaultFillMap.put("connect-timeout", java.lang.Boolean.TRUE);
        }
        if (isSetReadTimeout() == false) {
            setReadTimeout(getDefaultReadTimeout());
            _defaultFillMap.put("read-timeout", java.lang.Boolean.TRUE);
        }
        if (isSetCheckLevel() == false) {
            setCheckLevel(getDefaultCheckLevel());
            _defaultFillMap.put("check-level", java.lang.Boolean.TRUE);
        }
    }

    // A field is cleared only if it was filled by fillDefault and is still set; a value set
    // explicitly after filling is also cleared, because the marker alone decides.
    public void cleanDefault() {
        if (_defaultFillMap.get("connect-timeout") != null) {
            // The marker is removed only when the field is still set, so a field nulled by hand
            // keeps its marker.
            if (isSetConnectTimeout() == true) {
                setConnectTimeout(null);
                _defaultFillMap.remove("connect-timeout");
            }
        }
        if (_defaultFillMap.get("read-timeout") != null) {
            if (isSetReadTimeout() == true) {
                setReadTimeout(null);
                _defaultFillMap.remove("read-timeout");
            }
        }
        if (_defaultFillMap.get("check-level") != null) {
            if (isSetCheckLevel() == true) {
                setCheckLevel(null);
                _defaultFillMap.remove("check-level");
            }
        }
    }

    private void writeElement(int tabs, String name, String value, java.io.PrintStream out) {
        for (int i = 0; i < tabs; i++) {
            out.print("	");
        }
        // A null value is written as an empty element, but strip never passes null because it
        // concatenates each value with "" first.
        if (value == null) {
            out.println("<" + name + "/>");
        } else {
            out.println("<" + name + ">" + value + "</" + name + ">");
        }
    }

    private void beginElement(int tabs, String name, String value, java.io.PrintStream out) {
        for (int i = 0; i < tabs; i++) {
            out.print("	");
        }
        out.println("<" + name + ">");
    }

    private void endElement(int tabs, String name, String value, java.io.PrintStream out) {
        for (int i = 0; i < tabs; i++) {
            out.print("	");
        }
        out.println("</" + name + ">");
    }

    // The no-argument forms print to System.err under the element name "session-serverType" at
    // indent level 0.
    public void strip() {
        strip(System.err);
    }

    public void strip(java.lang.String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    public void strip(java.io.PrintStream out) {
        strip("session-serverType", 0, out);
    }

    // The PrintStream autoflushes on println, and the explicit flush makes sure everything reaches
    // the byte buffer before it is converted to a String with the platform default charset.
    public java.lang.String strip2() {
        java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = new java.io.PrintStream(bout, true);
        strip("session-serverType", 0, out);
        out.flush();
        return bout.toString();
    }

    public void strip(java.lang.String elementName, int tabs, java.io.PrintStream out) {
        // tabs is incremented after use, so children are indented one level deeper than the
        // opening tag; endElement uses tabs - 1 to line the closing tag up with the opening one.
        beginElement(tabs++, elementName, null, out);

        // Unset fields are skipped entirely, so the output holds only values that are present, in
        // schema order.
        if (isSetPrimaryServer() == true) {
            // Values are written without XML escaping, so text containing '<' or '&' is emitted as
            // is.
            writeElement(tabs, "primary-server", ("" + getPrimaryServer()), out);
            ;
        }
        ;if (isSetBackupServer() == true) {
            writeElement(tabs, "backup-server", ("" + getBackupServer()), out);
            ;
        }
        ;if (isSetConnectTimeout() == true) {
            writeElement(tabs, "connect-timeout", ("" + getConnectTimeout()), out);
            ;
        }
        ;if (isSetReadTimeout() == true) {
            writeElement(tabs, "read-timeout", ("" + getReadTimeout()), out);
            ;
        }
        ;if (isSetCheckLevel() == true) {
            writeElement(tabs, "check-level", ("" + getCheckLevel()), out);
            ;
        }
        ;
        endElement(tabs - 1, elementName, null, out);
    }

    public SessionServerType cloneSessionServerType() throws javax.xml.bind.JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        SessionServerType instance = null;

        if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.SessionServerType") == true) {
            instance = objFact.createSessionServerType();
        } else {
            // Subclasses are created through the matching ObjectFactory method,
            // named after the nested class names without their "Type" suffix.
            String methodName = "create"
                    + this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            java.util.StringTokenizer stk = new java.util.StringTokenizer(methodName, "$");
            methodName = "";

            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                // Each '$'-separated token drops its last four characters, assuming every class
                // name segment ends in "Type"; a segment shorter than four characters throws
                // StringIndexOutOfBoundsException here.
                methodName = methodName + token.substring(0, token.length() - 4);
            }

            java.lang.reflect.Method createMethod;

            try {
                createMethod = objFact.getClass().getMethod(methodName);
                instance = (SessionServerType) createMethod.invoke(objFact);
            } catch (Exception e) {
                // Any reflection failure, including a missing factory method or a result of the
                // wrong type, is wrapped as an unchecked RuntimeException rather than a
                // JAXBException.
                throw new RuntimeException(e);
            }
        }
        // The copy is built field by field on a fresh instance, so the new object never shares
        // binding state with this one except through the values themselves.
        return cloneType(instance);
    }

    public Object cloneType() throws javax.xml.bind.JAXBException {
        return cloneSessionServerType();
    }

    public SessionServerType cloneType(SessionServerType instance) throws javax.xml.bind.JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        // The default markers are copied first so that the clone can undo the same filled-in
        // defaults through cleanDefault as the source can.
        instance._defaultFillMap.putAll(_defaultFillMap);

        if (isSetPrimaryServer() == true) {
            instance.setPrimaryServer(getPrimaryServer());
        }
        if (isSetBackupServer() == true) {
            instance.setBackupServer(getBackupServer());
        }
        if (isSetConnectTimeout() == true) {
            instance.setConnectTimeout(getConnectTimeout());
        }
        if (isSetReadTimeout() == true) {
            instance.setReadTimeout(getReadTimeout());
        }
        if (isSetCheckLevel() == true) {
            instance.setCheckLevel(getCheckLevel());
        }

        // Binding metadata such as comments and info entries is copied into the clone's own
        // JeusBinding, not shared.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    protected String _getElementId(String elementName) {
        return (String) _elementIdMap.get(elementName);
    }

    // The argument is ignored; this type always reports "web-container" as its root element.
    public String getRootName(String dummy) {
        return "web-container";
    }

    public java.util.HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public java.util.ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    public String getElementId(String elementName) {
        // The XML element name, such as "connect-timeout", is converted before the lookup to match
        // the keys of _elementIdMap.
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    public org.w3c.dom.Element createElement(org.w3c.dom.Document doc, String tagName, java.util.HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
