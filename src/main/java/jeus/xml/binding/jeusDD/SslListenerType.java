package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBException;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ssl-listenerType", propOrder = {"enabled", "port", "clientAuth", "sslProtocol", "cipherSuite", "keystoreFile", "keystorePass", "keystoreKeypassword", "keystoreType", "keyManagementAlgorithm", "keyAlias", "truststoreFile", "truststorePass", "truststoreType", "trustManagementAlgorithm", "crlFile"})
public class SslListenerType implements Serializable, JeusBindingInterface {

    // A default of false is applied only by fillDefault. The field itself stays null until that
    // runs or the value is set.
    @XmlElement(defaultValue = "false")
    protected Boolean enabled;
    protected Integer port;
    @XmlElement(name = "client-auth", defaultValue = "false")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String clientAuth;
    @XmlElement(name = "ssl-protocol")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String sslProtocol;
    @XmlElement(name = "cipher-suite")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected List<String> cipherSuite;
    @XmlElement(name = "keystore-file")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String keystoreFile;
    @XmlElement(name = "keystore-pass")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String keystorePass;
    @XmlElement(name = "keystore-keypassword")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String keystoreKeypassword;
    @XmlElement(name = "keystore-type")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String keystoreType;
    @XmlElement(name = "key-management-algorithm")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String keyManagementAlgorithm;
    @XmlElement(name = "key-alias")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String keyAlias;
    @XmlElement(name = "truststore-file")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String truststoreFile;
    @XmlElement(name = "truststore-pass")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String truststorePass;
    @XmlElement(name = "truststore-type")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String truststoreType;
    @XmlElement(name = "trust-management-algorithm")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String trustManagementAlgorithm;
    @XmlElement(name = "crl-file")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String crlFile;

    /**
     * Gets the value of the enabled property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public Boolean isEnabled() {
        // The getter is named isEnabled but returns a Boolean that may be null, so auto-unboxing
        // it without checking isSetEnabled can throw NullPointerException.
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    /**
     * Checks whether the value of the enabled property is set.
     *
     * @return true if the value of the enabled property is not null; otherwise false.
     */
    public boolean isSetEnabled() {
        return (this.enabled != null);
    }

    /**
     * Gets the value of the port property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getPort() {
        return port;
    }

    /**
     * Sets the value of the port property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setPort(Integer value) {
        this.port = value;
    }

    /**
     * Checks whether the value of the port property is set.
     *
     * @return true if the value of the port property is not null; otherwise false.
     */
    public boolean isSetPort() {
        return (this.port != null);
    }

    /**
     * Gets the value of the clientAuth property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getClientAuth() {
        return clientAuth;
    }

    /**
     * Sets the value of the clientAuth property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setClientAuth(String value) {
        this.clientAuth = value;
    }

    /**
     * Checks whether the value of the clientAuth property is set.
     *
     * @return true if the value of the clientAuth property is not null; otherwise false.
     */
    public boolean isSetClientAuth() {
        return (this.clientAuth != null);
    }

    /**
     * Gets the value of the sslProtocol property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSslProtocol() {
        return sslProtocol;
    }

    /**
     * Sets the value of the sslProtocol property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSslProtocol(String value) {
        this.sslProtocol = value;
    }

    /**
     * Checks whether the value of the sslProtocol property is set.
     *
     * @return true if the value of the sslProtocol property is not null; otherwise false.
     */
    public boolean isSetSslProtocol() {
        return (this.sslProtocol != null);
    }

    /**
     * Gets the value of the cipherSuite property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the cipherSuite property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCipherSuite().add(newItem);
     * </pre></p><p>
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     */
    public List<String> getCipherSuite() {
        // The list is created on first access, so this getter never returns null. Calling it still
        // leaves isSetCipherSuite false until an entry is added.
        if (cipherSuite == null) {
            cipherSuite = new ArrayList<>();
        }
        return this.cipherSuite;
    }

    /**
     * Checks whether the value of the cipherSuite property is set.
     *
     * @return true if the cipherSuite list is not null and not empty; otherwise false.
     */
    public boolean isSetCipherSuite() {
        // An allocated but empty list counts as unset. This matches strip and cloneType, which
        // both skip it.
        return ((this.cipherSuite != null) && (!this.cipherSuite.isEmpty()));
    }

    /**
     * Unsets the value of the cipherSuite property.
     */
    public void unsetCipherSuite() {
        // After this, the next getCipherSuite call creates a new empty list. References to the old
        // list taken earlier no longer affect this object.
        this.cipherSuite = null;
    }

    /**
     * Gets the value of the keystoreFile property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getKeystoreFile() {
        return keystoreFile;
    }

    /**
     * Sets the value of the keystoreFile property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setKeystoreFile(String value) {
        this.keystoreFile = value;
    }

    /**
     * Checks whether the value of the keystoreFile property is set.
     *
     * @return true if the value of the keystoreFile property is not null; otherwise false.
     */
    public boolean isSetKeystoreFile() {
        return (this.keystoreFile != null);
    }

    /**
     * Gets the value of the keystorePass property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getKeystorePass() {
        return keystorePass;
    }

    /**
     * Sets the value of the keystorePass property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setKeystorePass(String value) {
        this.keystorePass = value;
    }

    /**
     * Checks whether the value of the keystorePass property is set.
     *
     * @return true if the value of the keystorePass property is not null; otherwise false.
     */
    public boolean isSetKeystorePass() {
        return (this.keystorePass != null);
    }

    /**
     * Gets the value of the keystoreKeypassword property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getKeystoreKeypassword() {
        return keystoreKeypassword;
    }

    /**
     * Sets the value of the keystoreKeypassword property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setKeystoreKeypassword(String value) {
        this.keystoreKeypassword = value;
    }

    /**
     * Checks whether the value of the keystoreKeypassword property is set.
     *
     * @return true if the value of the keystoreKeypassword property is not null; otherwise false.
     */
    public boolean isSetKeystoreKeypassword() {
        return (this.keystoreKeypassword != null);
    }

    /**
     * Gets the value of the keystoreType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getKeystoreType() {
        return keystoreType;
    }

    /**
     * Sets the value of the keystoreType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setKeystoreType(String value) {
        this.keystoreType = value;
    }

    /**
     * Checks whether the value of the keystoreType property is set.
     *
     * @return true if the value of the keystoreType property is not null; otherwise false.
     */
    public boolean isSetKeystoreType() {
        return (this.keystoreType != null);
    }

    /**
     * Gets the value of the keyManagementAlgorithm property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getKeyManagementAlgorithm() {
        return keyManagementAlgorithm;
    }

    /**
     * Sets the value of the keyManagementAlgorithm property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setKeyManagementAlgorithm(String value) {
        this.keyManagementAlgorithm = value;
    }

    /**
     * Checks whether the value of the keyManagementAlgorithm property is set.
     *
     * @return true if the value of the keyManagementAlgorithm property is not null; otherwise false.
     */
    public boolean isSetKeyManagementAlgorithm() {
        return (this.keyManagementAlgorithm != null);
    }

    /**
     * Gets the value of the keyAlias property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getKeyAlias() {
        return keyAlias;
    }

    /**
     * Sets the value of the keyAlias property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setKeyAlias(String value) {
        this.keyAlias = value;
    }

    /**
     * Checks whether the value of the keyAlias property is set.
     *
     * @return true if the value of the keyAlias property is not null; otherwise false.
     */
    public boolean isSetKeyAlias() {
        return (this.keyAlias != null);
    }

    /**
     * Gets the value of the truststoreFile property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTruststoreFile() {
        return truststoreFile;
    }

    /**
     * Sets the value of the truststoreFile property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTruststoreFile(String value) {
        this.truststoreFile = value;
    }

    /**
     * Checks whether the value of the truststoreFile property is set.
     *
     * @return true if the value of the truststoreFile property is not null; otherwise false.
     */
    public boolean isSetTruststoreFile() {
        return (this.truststoreFile != null);
    }

    /**
     * Gets the value of the truststorePass property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTruststorePass() {
        return truststorePass;
    }

    /**
     * Sets the value of the truststorePass property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTruststorePass(String value) {
        this.truststorePass = value;
    }

    /**
     * Checks whether the value of the truststorePass property is set.
     *
     * @return true if the value of the truststorePass property is not null; otherwise false.
     */
    public boolean isSetTruststorePass() {
        return (this.truststorePass != null);
    }

    /**
     * Gets the value of the truststoreType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTruststoreType() {
        return truststoreType;
    }

    /**
     * Sets the value of the truststoreType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTruststoreType(String value) {
        this.truststoreType = value;
    }

    /**
     * Checks whether the value of the truststoreType property is set.
     *
     * @return true if the value of the truststoreType property is not null; otherwise false.
     */
    public boolean isSetTruststoreType() {
        return (this.truststoreType != null);
    }

    /**
     * Gets the value of the trustManagementAlgorithm property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTrustManagementAlgorithm() {
        return trustManagementAlgorithm;
    }

    /**
     * Sets the value of the trustManagementAlgorithm property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTrustManagementAlgorithm(String value) {
        this.trustManagementAlgorithm = value;
    }

    /**
     * Checks whether the value of the trustManagementAlgorithm property is set.
     *
     * @return true if the value of the trustManagementAlgorithm property is not null; otherwise false.
     */
    public boolean isSetTrustManagementAlgorithm() {
        return (this.trustManagementAlgorithm != null);
    }

    /**
     * Gets the value of the crlFile property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCrlFile() {
        return crlFile;
    }

    /**
     * Sets the value of the crlFile property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCrlFile(String value) {
        this.crlFile = value;
    }

    /**
     * Checks whether the value of the crlFile property is set.
     *
     * @return true if the value of the crlFile property is not null; otherwise false.
     */
    public boolean isSetCrlFile() {
        return (this.crlFile != null);
    }

    // This maps property names in their capitalized Java form to element ids. getElementId
    // converts XML element names through JavaNamer before looking them up. A name that is not in
    // the map yields null.
    private static HashMap _elementIdMap = new HashMap();
    // The keys are XML element names ("enabled", "client-auth"), not property names. Only the
    // presence of a key matters, not the Boolean value stored with it.
    @XmlTransient
    HashMap _defaultFillMap;


    @XmlTransient
    private JeusBinding __jeusBinding;


    static {
        _elementIdMap.put("Enabled", "415");
        _elementIdMap.put("Port", "416");
        _elementIdMap.put("ClientAuth", "417");
        _elementIdMap.put("SslProtocol", "418");
        _elementIdMap.put("CipherSuite", "419");
        _elementIdMap.put("KeystoreFile", "420");
        _elementIdMap.put("KeystorePass", "421");
        _elementIdMap.put("KeystoreKeypassword", "422");
        _elementIdMap.put("KeystoreType", "423");
        _elementIdMap.put("KeyManagementAlgorithm", "424");
        _elementIdMap.put("KeyAlias", "425");
        _elementIdMap.put("TruststoreFile", "426");
        _elementIdMap.put("TruststorePass", "427");
        _elementIdMap.put("TruststoreType", "428");
        _elementIdMap.put("TrustManagementAlgorithm", "429");
        _elementIdMap.put("CrlFile", "430");
    }

    // Both the default-fill map and the binding are created for each instance. cloneType and the
    // binding delegates assume that neither one is null.
    public SslListenerType() {
        super();
        this._defaultFillMap = new HashMap();
        __jeusBinding = new JeusBinding();
    }

    // This is the default value used by fillDefault. It matches the schema default, defaultValue =
    // "false", on the enabled element.
    public boolean getDefaultEnabled() {
        return false;
    }

    // Client auth is a string token, not a Boolean, so its default is the text "false". It matches
    // the schema default on the client-auth element.
    public String getDefaultClientAuth() {
        return "false";
    }

    // This supplies schema defaults only for enabled and client-auth, the two elements that
    // declare a defaultValue. Each one filled is recorded by its XML element name, so cleanDefault
    // can later remove exactly these. Values set explicitly are never recorded and never
    // overwritten.
    public void fillDefault() throws JAXBException {
        if (!isSetEnabled()) {
            setEnabled(getDefaultEnabled());
            this._defaultFillMap.put("enabled", true);
        }
        if (!isSetClientAuth()) {
            setClientAuth(getDefaultClientAuth());
            this._defaultFillMap.put("client-auth", true);
        }
    }

    // This undoes fillDefault. A field is cleared only when its default was filled in and it is
    // still set. If a caller set the value by hand after filling, it is still cleared here,
    // because the map does not record later changes.
    public void cleanDefault() {
        if ((this._defaultFillMap.get("enabled") != null) && isSetEnabled()) {
            setEnabled(null);
            this._defaultFillMap.remove("enabled");
        }
        if ((this._defaultFillMap.get("client-auth") != null) && isSetClientAuth()) {
            setClientAuth(null);
            this._defaultFillMap.remove("client-auth");
        }
    }

    private void writeElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        if (value == null) {
            out.println("<" + name + "/>");
        } else {
            // The value is printed as it is, with no XML escaping. A value that contains < or &
            // therefore produces text that is not well-formed XML.
            out.println("<" + name + ">" + value + "</" + name + ">");
        }
    }

    private void beginElement(int tabs, String name, String attr, PrintStream out) {
        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        out.println("<" + name + ">");
    }

    private void endElement(int tabs, String name, String attr, PrintStream out) {
        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        out.println("</" + name + ">");
    }

    // Without an argument, the dump is written to standard error and not to standard output.
    public void strip() {
        strip(System.err);
    }

    public void strip(String elementName, int indent) {
        strip(elementName, indent, System.err);
    }

    public void strip(PrintStream out) {
        strip("ssl-listenerType", 0, out);
    }

    // This returns the same dump that strip(out) writes, but as a String. The stream is set to
    // autoflush, and it is flushed again before reading, so the buffer is complete when it is
    // read. The bytes are decoded with the platform default charset.
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("ssl-listenerType", 0, out);
        out.flush();
        return bout.toString();
    }

    // indent++ passes the current level to the opening tag and moves the children one tab deeper.
    // For example, indent 0 writes the opening tag at column 0, the children after one tab, and
    // the closing tag at indent - 1, which is 0 again. Children are written in the order of
    // propOrder.
    public void strip(String elementName, int indent, PrintStream out) {
        beginElement(indent++, elementName, null, out);
        if (isSetEnabled()) {
            // The "" + prefix turns a Boolean or Integer into text. Because of the isSet guard,
            // null never reaches the element here, so the self-closing branch in writeElement does
            // not trigger.
            writeElement(indent, "enabled", "" + isEnabled(), out);
        }
        if (isSetPort()) {
            writeElement(indent, "port", "" + getPort(), out);
        }
        if (isSetClientAuth()) {
            writeElement(indent, "client-auth", "" + getClientAuth(), out);
        }
        if (isSetSslProtocol()) {
            writeElement(indent, "ssl-protocol", "" + getSslProtocol(), out);
        }
        // An empty list is skipped just like a null one, so an empty cipher-suite list writes
        // nothing. A nonempty list writes one cipher-suite element per entry, in list order.
        if (isSetCipherSuite()) {
            List list = getCipherSuite();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                // toString is called directly, so a null entry in the list throws
                // NullPointerException.
                writeElement(indent, "cipher-suite", iter.next().toString(), out);
            }
        }
        if (isSetKeystoreFile()) {
            writeElement(indent, "keystore-file", "" + getKeystoreFile(), out);
        }
        if (isSetKeystorePass()) {
            writeElement(indent, "keystore-pass", "" + getKeystorePass(), out);
        }
        if (isSetKeystoreKeypassword()) {
            writeElement(indent, "keystore-keypassword", "" + getKeystoreKeypassword(), out);
        }
        if (isSetKeystoreType()) {
            writeElement(indent, "keystore-type", "" + getKeystoreType(), out);
        }
        if (isSetKeyManagementAlgorithm()) {
            writeElement(indent, "key-management-algorithm", "" + getKeyManagementAlgorithm(), out);
        }
        if (isSetKeyAlias()) {
            writeElement(indent, "key-alias", "" + getKeyAlias(), out);
        }
        if (isSetTruststoreFile()) {
            writeElement(indent, "truststore-file", "" + getTruststoreFile(), out);
        }
        if (isSetTruststorePass()) {
            writeElement(indent, "truststore-pass", "" + getTruststorePass(), out);
        }
        if (isSetTruststoreType()) {
            writeElement(indent, "truststore-type", "" + getTruststoreType(), out);
        }
        if (isSetTrustManagementAlgorithm()) {
            writeElement(indent, "trust-management-algorithm", "" + getTrustManagementAlgorithm(), out);
        }
        if (isSetCrlFile()) {
            writeElement(indent, "crl-file", "" + getCrlFile(), out);
        }
        endElement(indent - 1, elementName, null, out);
    }

    public SslListenerType cloneSslListenerType() throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        SslListenerType instance = null;
        // The exact class name is compared, so any subclass takes the reflective path below, even
        // one that the ObjectFactory can create directly.
        if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.SslListenerType")) {
            instance = objFact.createSslListenerType();
        } else {
            // Builds the ObjectFactory method name for a subclass of this type. The class name,
            // minus the package prefix and its "." (for example "Outer$InnerType"), is split on
            // "$". Each token then loses its last four characters, so a name must end in a
            // four-letter suffix such as "Type" for this to work. For example, "FooType" gives
            // "createFoo" after cutting "Type".
            String methodName = "create" + this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            StringTokenizer stk = new StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                // Each token is cut by exactly four characters, so a token shorter than four
                // characters throws StringIndexOutOfBoundsException. That exception is not caught
                // here.
                methodName += token.substring(0, token.length() - 4);
            }
            try {
                // This lookup only matches a no-argument factory method, and the search is by
                // exact name. If it fails, or the cast does not match, the error is rethrown
                // unchecked, so callers never see a JAXBException for it.
                Method createMethod = objFact.getClass().getMethod(methodName);
                instance = (SslListenerType) createMethod.invoke(objFact);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // The new instance is filled from this one. Fields that are unset stay unset, so a clone
        // keeps the difference between a value that is absent and one that is defaulted.
        return cloneType(instance);
    }

    @Override
    public Object cloneType() throws JAXBException {
        return cloneSslListenerType();
    }

    public SslListenerType cloneType(SslListenerType instance) throws JAXBException {
        // The ObjectFactory built here is never used.
        new ObjectFactory();
        // The record of which fields fillDefault supplied is copied first. This lets cleanDefault
        // on the clone strip the same defaulted values it would strip on the source.
        instance._defaultFillMap.putAll(this._defaultFillMap);
        if (isSetEnabled()) {
            instance.setEnabled(isEnabled());
        }
        if (isSetPort()) {
            instance.setPort(getPort());
        }
        if (isSetClientAuth()) {
            instance.setClientAuth(getClientAuth());
        }
        if (isSetSslProtocol()) {
            instance.setSslProtocol(getSslProtocol());
        }
        if (isSetCipherSuite()) {
            // The source is nonempty here, so getCipherSuite returns the existing list and does
            // not allocate one. Entries are appended, so if the target already holds cipher suites
            // the result holds both sets.
            List srcCipherSuiteList = getCipherSuite();
            List destCipherSuiteList = instance.getCipherSuite();
            Iterator srcCipherSuiteIterator = srcCipherSuiteList.iterator();
            while (srcCipherSuiteIterator.hasNext()) {
                // The elements are String objects, which cannot be changed, so sharing them does
                // not tie the clone's list to the source list.
                destCipherSuiteList.add(srcCipherSuiteIterator.next());
            }
        }
        if (isSetKeystoreFile()) {
            instance.setKeystoreFile(getKeystoreFile());
        }
        if (isSetKeystorePass()) {
            instance.setKeystorePass(getKeystorePass());
        }
        if (isSetKeystoreKeypassword()) {
            instance.setKeystoreKeypassword(getKeystoreKeypassword());
        }
        if (isSetKeystoreType()) {
            instance.setKeystoreType(getKeystoreType());
        }
        if (isSetKeyManagementAlgorithm()) {
            instance.setKeyManagementAlgorithm(getKeyManagementAlgorithm());
        }
        if (isSetKeyAlias()) {
            instance.setKeyAlias(getKeyAlias());
        }
        if (isSetTruststoreFile()) {
            instance.setTruststoreFile(getTruststoreFile());
        }
        if (isSetTruststorePass()) {
            instance.setTruststorePass(getTruststorePass());
        }
        if (isSetTruststoreType()) {
            instance.setTruststoreType(getTruststoreType());
        }
        if (isSetTrustManagementAlgorithm()) {
            instance.setTrustManagementAlgorithm(getTrustManagementAlgorithm());
        }
        if (isSetCrlFile()) {
            instance.setCrlFile(getCrlFile());
        }

        // The binding state (info map and comments) is copied into the instance's own JeusBinding
        // and is not shared, because the constructor gives each instance a fresh one.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    protected String _getElementId(String elementName) {
        return (String) _elementIdMap.get(elementName);
    }

    @Override
    public String getRootName(String elementName) {
        // Every element name resolves to the same root, "jeus-system", whatever name is passed in.
        return "jeus-system";
    }

    @Override
    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    @Override
    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    @Override
    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    @Override
    public String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    @Override
    public Element createElement(Document doc, String defaultRoot, HashMap infoMap) {
        return __jeusBinding.createElement(doc, defaultRoot, infoMap, this);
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
