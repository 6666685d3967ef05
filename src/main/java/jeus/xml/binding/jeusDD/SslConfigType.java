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

/**
 * Field access plus propOrder fixes the element order used when marshalling. strip and cloneType
 * walk the fields in the same order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ssl-configType", propOrder = {
        "enableSecure",
        "clientAuth",
        "sslProtocol",
        "cipherSuite",
        "keystoreFile",
        "keystorePass",
        "keystoreKeypassword",
        "keystoreType",
        "keyManagementAlgorithm",
        "keyAlias",
        "truststoreFile",
        "truststorePass",
        "truststoreType",
        "trustManagementAlgorithm",
        "crlFile"
})
public class SslConfigType
        implements Serializable, JeusBindingInterface {
    // Boolean rather than boolean, so null can mean "not given" and fillDefault can tell the
    // difference.
    @XmlElement(name = "enable-secure", defaultValue = "false")
    protected Boolean enableSecure;
    // The schema default is the string "false". Token typing collapses surrounding and repeated
    // whitespace when unmarshalled.
    @XmlElement(name = "client-auth", defaultValue = "false")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String clientAuth;
    @XmlElement(name = "ssl-protocol")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String sslProtocol;
    // A repeated element, held as a list in document order.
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
     * Gets the value of the enableSecure property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isEnableSecure() {
        return enableSecure;
    }

    /**
     * Sets the value of the enableSecure property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setEnableSecure(Boolean value) {
        this.enableSecure = value;
    }

    /**
     * Returns true if enableSecure is set
     *
     */
    public boolean isSetEnableSecure() {
        // Null means unset. An explicit Boolean.FALSE counts as set.
        return (this.enableSecure != null);
    }

    /**
     * Gets the value of the clientAuth property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getClientAuth() {
        return clientAuth;
    }

    /**
     * Sets the value of the clientAuth property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setClientAuth(String value) {
        this.clientAuth = value;
    }

    /**
     * Returns true if clientAuth is set
     *
     */
    public boolean isSetClientAuth() {
        // Null means unset. An empty string counts as set and would still be written by strip.
        return (this.clientAuth != null);
    }

    /**
     * Gets the value of the sslProtocol property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSslProtocol() {
        return sslProtocol;
    }

    /**
     * Sets the value of the sslProtocol property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSslProtocol(String value) {
        this.sslProtocol = value;
    }

    /**
     * Returns true if sslProtocol is set
     *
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
     * This is why there is no {@code set} method for the cipherSuite property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCipherSuite().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getCipherSuite() {
        // Created lazily so that callers can add through the returned live list. A freshly created
        // empty list still reports isSetCipherSuite as false.
        if (cipherSuite == null) {
            cipherSuite = new ArrayList<String>();
        }
        return this.cipherSuite;
    }

    /**
     * Returns true if cipherSuite is set
     *
     */
    public boolean isSetCipherSuite() {
        // Empty and null both count as unset, so strip and cloneType skip the list in either case.
        return ((this.cipherSuite!= null)&&(!this.cipherSuite.isEmpty()));
    }

    /**
     * Resets the value of cipherSuite to null
     *
     */
    public void unsetCipherSuite() {
        // After this, getCipherSuite hands out a new empty list. References to the old list no
        // longer affect this object.
        this.cipherSuite = null;
    }

    /**
     * Gets the value of the keystoreFile property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getKeystoreFile() {
        return keystoreFile;
    }

    /**
     * Sets the value of the keystoreFile property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setKeystoreFile(String value) {
        this.keystoreFile = value;
    }

    /**
     * Returns true if keystoreFile is set
     *
     */
    public boolean isSetKeystoreFile() {
        return (this.keystoreFile != null);
    }

    /**
     * Gets the value of the keystorePass property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getKeystorePass() {
        return keystorePass;
    }

    /**
     * Sets the value of the keystorePass property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setKeystorePass(String value) {
        this.keystorePass = value;
    }

    /**
     * Returns true if keystorePass is set
     *
     */
    public boolean isSetKeystorePass() {
        return (this.keystorePass != null);
    }

    /**
     * Gets the value of the keystoreKeypassword property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getKeystoreKeypassword() {
        return keystoreKeypassword;
    }

    /**
     * Sets the value of the keystoreKeypassword property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setKeystoreKeypassword(String value) {
        this.keystoreKeypassword = value;
    }

    /**
     * Returns true if keystoreKeypassword is set
     *
     */
    public boolean isSetKeystoreKeypassword() {
        return (this.keystoreKeypassword != null);
    }

    /**
     * Gets the value of the keystoreType property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getKeystoreType() {
        return keystoreType;
    }

    /**
     * Sets the value of the keystoreType property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setKeystoreType(String value) {
        this.keystoreType = value;
    }

    /**
     * Returns true if keystoreType is set
     *
     */
    public boolean isSetKeystoreType() {
        return (this.keystoreType != null);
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
        this.keyManagementAlgorithm = value;
    }

    /**
     * Returns true if keyManagementAlgorithm is set
     *
     */
    public boolean isSetKeyManagementAlgorithm() {
        return (this.keyManagementAlgorithm != null);
    }

    /**
     * Gets the value of the keyAlias property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getKeyAlias() {
        return keyAlias;
    }

    /**
     * Sets the value of the keyAlias property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setKeyAlias(String value) {
        this.keyAlias = value;
    }

    /**
     * Returns true if keyAlias is set
     *
     */
    public boolean isSetKeyAlias() {
        return (this.keyAlias != null);
    }

    /**
     * Gets the value of the truststoreFile property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTruststoreFile() {
        return truststoreFile;
    }

    /**
     * Sets the value of the truststoreFile property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTruststoreFile(String value) {
        this.truststoreFile = value;
    }

    /**
     * Returns true if truststoreFile is set
     *
     */
    public boolean isSetTruststoreFile() {
        return (this.truststoreFile != null);
    }

    /**
     * Gets the value of the truststorePass property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTruststorePass() {
        return truststorePass;
    }

    /**
     * Sets the value of the truststorePass property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTruststorePass(String value) {
        this.truststorePass = value;
    }

    /**
     * Returns true if truststorePass is set
     *
     */
    public boolean isSetTruststorePass() {
        return (this.truststorePass != null);
    }

    /**
     * Gets the value of the truststoreType property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTruststoreType() {
        return truststoreType;
    }

    /**
     * Sets the value of the truststoreType property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTruststoreType(String value) {
        this.truststoreType = value;
    }

    /**
     * Returns true if truststoreType is set
     *
     */
    public boolean isSetTruststoreType() {
        return (this.truststoreType != null);
    }

    /**
     * Gets the value of the trustManagementAlgorithm property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTrustManagementAlgorithm() {
        return trustManagementAlgorithm;
    }

    /**
     * Sets the value of the trustManagementAlgorithm property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTrustManagementAlgorithm(String value) {
        this.trustManagementAlgorithm = value;
    }

    /**
     * Returns true if trustManagementAlgorithm is set
     *
     */
    public boolean isSetTrustManagementAlgorithm() {
        return (this.trustManagementAlgorithm != null);
    }

    /**
     * Gets the value of the crlFile property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCrlFile() {
        return crlFile;
    }

    /**
     * Sets the value of the crlFile property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCrlFile(String value) {
        this.crlFile = value;
    }

    /**
     * Returns true if crlFile is set
     *
     */
    public boolean isSetCrlFile() {
        return (this.crlFile != null);
    }

    // Keys are Java-style property names, matching what getElementId produces through
    // JavaNamer.convert. Values are id strings per element, and one map is shared by all
    // instances.
    private static HashMap _elementIdMap;
    // Keyed by XML element name, each value Boolean.TRUE. Marked transient so JAXB does not
    // marshal the record.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    static {
        // Filled once when the class loads. Changing an id here changes what getElementId returns
        // for every instance.
        _elementIdMap = new HashMap();
        _elementIdMap.put("EnableSecure", "125");
        _elementIdMap.put("ClientAuth", "126");
        _elementIdMap.put("SslProtocol", "127");
        _elementIdMap.put("CipherSuite", "128");
        _elementIdMap.put("KeystoreFile", "129");
        _elementIdMap.put("KeystorePass", "130");
        _elementIdMap.put("KeystoreKeypassword", "131");
        _elementIdMap.put("KeystoreType", "132");
        _elementIdMap.put("KeyManagementAlgorithm", "133");
        _elementIdMap.put("KeyAlias", "134");
        _elementIdMap.put("TruststoreFile", "135");
        _elementIdMap.put("TruststorePass", "136");
        _elementIdMap.put("TruststoreType", "137");
        _elementIdMap.put("TrustManagementAlgorithm", "138");
        _elementIdMap.put("CrlFile", "139");
    }

    // Matches the defaultValue "false" on the enable-secure element. fillDefault uses it when the
    // field was never set.
    public boolean getDefaultEnableSecure() {
        return false;
    }

    // Returns the string "false", not a Boolean, because client-auth is a token-typed String
    // field. Keep it in step with the element's defaultValue.
    public String getDefaultClientAuth() {
        return "false";
    }

    // Fills only fields that are still null and records each fill in _defaultFillMap under its XML
    // element name. That record lets cleanDefault undo exactly these fills later. Calling it twice
    // does nothing the second time, since both fields are already set.
    public void fillDefault()
            throws JAXBException {
        if (!isSetEnableSecure()) {
            setEnableSecure(getDefaultEnableSecure());
            _defaultFillMap.put("enable-secure", Boolean.TRUE);
        }
        if (!isSetClientAuth()) {
            setClientAuth(getDefaultClientAuth());
            _defaultFillMap.put("client-auth", Boolean.TRUE);
        }
    }

    // Clears only the fields that fillDefault filled, using the element-name keys it recorded. The
    // current value is not compared with the default, so a value set after filling is still
    // cleared. A key is removed only when its field is still set, so a field nulled by hand keeps
    // its key.
    public void cleanDefault() {
        if (_defaultFillMap.get("enable-secure") != null) {
            if (isSetEnableSecure()) {
                setEnableSecure(null);
                _defaultFillMap.remove("enable-secure");
            }
        }
        if (_defaultFillMap.get("client-auth") != null) {
            if (isSetClientAuth()) {
                setClientAuth(null);
                _defaultFillMap.remove("client-auth");
            }
        }
    }

    // Indents with one tab per level. A null value produces a self-closing tag. Callers here
    // always pass a concatenated string, so that branch is not reached from strip. The value is
    // written exactly as given.
    private void writeElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        if (value == null) {
            out.println("<"+name+"/>");
        } else {
            out.println("<"+name+">"+value+"</"+name+">");
        }
    }

    // The value argument is not used; only the opening tag is printed.
    private void beginElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        out.println("<"+name+">");
    }

    // The value argument is not used; only the closing tag is printed.
    private void endElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        out.println("</"+name+">");
    }

    // The no-argument and two-argument forms write to System.err.
    public void strip() {
        strip(System.err);
    }

    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    // Uses the schema type name as the outer tag at depth zero.
    public void strip(PrintStream out) {
        strip("ssl-configType", 0, out);
    }

    // Same output as strip(PrintStream), captured into a string. The string is decoded with the
    // platform default charset.
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("ssl-configType", 0, out);
        out.flush();
        return bout.toString();
    }

    public void strip(String elementName, int tabs, PrintStream out) {
        // Post-increment: the opening tag uses the caller's depth and children use one more. For
        // tabs = 0, the open tag has no tab, children get one tab, and the close tag at tabs - 1
        // is back at zero.
        beginElement(tabs ++, elementName, null, out);
        // Output follows propOrder, and unset fields are left out entirely, so no empty tags
        // appear for them.
        if (isSetEnableSecure()) {
            writeElement(tabs, "enable-secure", ""+isEnableSecure(), out);
        }
        if (isSetClientAuth()) {
            writeElement(tabs, "client-auth", ""+getClientAuth(), out);
        }
        if (isSetSslProtocol()) {
            writeElement(tabs, "ssl-protocol", ""+getSslProtocol(), out);
        }
        // An empty cipher-suite list is treated as unset and writes nothing. Otherwise each item
        // becomes its own repeated cipher-suite element.
        if (isSetCipherSuite()) {
            List list = getCipherSuite();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                writeElement(tabs, "cipher-suite", iter.next().toString(), out);
            }
        }
        if (isSetKeystoreFile()) {
            writeElement(tabs, "keystore-file", ""+getKeystoreFile(), out);
        }
        if (isSetKeystorePass()) {
            writeElement(tabs, "keystore-pass", ""+getKeystorePass(), out);
        }
        if (isSetKeystoreKeypassword()) {
            writeElement(tabs, "keystore-keypassword", ""+getKeystoreKeypassword(), out);
        }
        if (isSetKeystoreType()) {
            writeElement(tabs, "keystore-type", ""+getKeystoreType(), out);
        }
        if (isSetKeyManagementAlgorithm()) {
            writeElement(tabs, "key-management-algorithm", ""+getKeyManagementAlgorithm(), out);
        }
        if (isSetKeyAlias()) {
            writeElement(tabs, "key-alias", ""+getKeyAlias(), out);
        }
        if (isSetTruststoreFile()) {
            writeElement(tabs, "truststore-file", ""+getTruststoreFile(), out);
        }
        if (isSetTruststorePass()) {
            writeElement(tabs, "truststore-pass", ""+getTruststorePass(), out);
        }
        if (isSetTruststoreType()) {
            writeElement(tabs, "truststore-type", ""+getTruststoreType(), out);
        }
        if (isSetTrustManagementAlgorithm()) {
            writeElement(tabs, "trust-management-algorithm", ""+getTrustManagementAlgorithm(), out);
        }
        if (isSetCrlFile()) {
            writeElement(tabs, "crl-file", ""+getCrlFile(), out);
        }
        // tabs was incremented after beginElement, so subtracting one restores the caller's depth
        // for the closing tag.
        endElement((tabs - 1), elementName, null, out);
    }

    /**
     * @Return a clone copy of this object.
     */
    public SslConfigType cloneSslConfigType()
            throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        SslConfigType instance = null;
        // The exact class goes through the plain factory method. A subclass instead needs a
        // factory method found by name, so the clone keeps the runtime type.
        if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.SslConfigType")) {
            instance = objFact.createSslConfigType();
        }
        else {
            // The method name is "create" plus the class name after the package prefix. The name
            // is split on '$' for nested classes, and the last four characters of each piece are
            // dropped. The rebuilt name must match a no-argument method on ObjectFactory.
            String methodName = "create" +
                    this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            StringTokenizer stk = new StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                // Each piece loses exactly four trailing characters, so a piece shorter than four
                // characters makes substring throw.
                methodName += (token.substring(0, token.length() - 4));
            }
            try {
                Method createMethod = objFact.getClass().getMethod(methodName);
                instance = (SslConfigType)createMethod.invoke(objFact);
            } catch (Exception e) {
                // Any lookup or invocation failure is rethrown unchecked. The clone then fails
                // outright instead of returning null.
                throw new RuntimeException(e);
            }
        }
        // A new instance is filled through cloneType, so both paths share the same copy rules.
        return cloneType(instance);
    }

    // Returns Object for the interface. The result always has this object's runtime class when the
    // factory lookup succeeds.
    public Object cloneType() throws JAXBException {
        return cloneSslConfigType();
    }

    // Copies this object's state into the given instance and returns it. Only set fields are
    // copied, so fields left unset here keep whatever the target already holds. String values are
    // shared, not duplicated.
    public SslConfigType cloneType(SslConfigType instance)
            throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        // The fill record is copied first, so cleanDefault on the clone removes the same defaulted
        // fields as on the source.
        instance._defaultFillMap.putAll(this._defaultFillMap);
        if (isSetEnableSecure()) {
            instance.setEnableSecure(isEnableSecure());
        }
        if (isSetClientAuth()) {
            instance.setClientAuth(getClientAuth());
        }
        if (isSetSslProtocol()) {
            instance.setSslProtocol(getSslProtocol());
        }
        // An empty list counts as unset here and is skipped. The source's items are appended to
        // the target's list, which getCipherSuite creates if absent. Items already in the target
        // stay in front of them.
        if (isSetCipherSuite()) {
            List srcCipherSuiteList = this.getCipherSuite();
            List destCipherSuiteList = instance.getCipherSuite();
            Iterator srcCipherSuiteIterator = srcCipherSuiteList.iterator();
            while (srcCipherSuiteIterator.hasNext()) {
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
        // Binding metadata is copied into the clone's own JeusBinding, so the two objects never
        // share one.
        this.__jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // Returns null for a name that is not in the map.
    protected String _getElementId(String elementName) {
        return (String) _elementIdMap.get(elementName);
    }

    // The argument is ignored; the root is always "web-container".
    public String getRootName(String dummy) {
        return "web-container";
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

    // The XML element name is converted to a property-style key before lookup, for example so that
    // it can match the key "EnableSecure".
    public String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    // Element creation is handed to the binding helper, passing this object as the source of
    // values.
    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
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
