/*
 * Binds the SSL settings for a JMS server, adding a client-auth element to the protocol and
 * key-store properties inherited from JmsSslBaseType. fillDefault writes defaults into unset
 * properties and records each one in _defaultFillMap, so that cleanDefault can later null exactly
 * those and keep the values the document supplied. strip renders the set properties as
 * tab-indented XML text, and cloneJmsServerSslType builds a copy through ObjectFactory. The
 * remaining methods hand element-id lookup, comments and DOM creation to a per-instance
 * JeusBinding.
 */
package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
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
 * The jms-server-ssl-type defines a complex type for specifying
 * SSL configuration for a JMS server.
 * 
 * Java content class for jms-server-sslType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jms-server-sslType", propOrder = {
    "clientAuth"
})
public class JmsServerSslType
    extends JmsSslBaseType
    implements Serializable
{

    // A null value means the element is absent; fill, clean, strip and clone recurse into it only
    // when it is set.
    @XmlElement(name = "client-auth")
    protected ClientAuthType clientAuth;

    /**
     * Gets the value of the clientAuth property.
     * 
     * @return
     *     possible object is
     *     {@link ClientAuthType }
     *     
     */
    public ClientAuthType getClientAuth() {
        return clientAuth;
    }

    /**
     * Sets the value of the clientAuth property.
     * 
     * @param value
     *     allowed object is
     *     {@link ClientAuthType }
     *     
     */
    public void setClientAuth(ClientAuthType value) {
        this.clientAuth = value;
    }

    /**
     * Returns true if the value of the clientAuth property is not null.
     * 
     */
    public boolean isSetClientAuth() {
        return (this.clientAuth!= null);
    }
    
    // Static, so one table serves every instance; it maps capitalized property names to element-id
    // strings and is read only through _getElementId.
    private static HashMap _elementIdMap = new HashMap();
    
    // Keys are XML element names of properties whose value came from fillDefault rather than from
    // the document. Marked transient so JAXB does not marshal it.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    
    // Per-instance holder of the info map and comments, and builder of DOM elements; excluded from
    // XML binding.
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();
    
    static {
        // getElementId passes the name through JavaNamer.convert before it is looked up against
        // these keys.
        _elementIdMap.put("Protocol", "10");
        _elementIdMap.put("KeyStoreType", "11");
        _elementIdMap.put("KeyStoreFile", "12");
        _elementIdMap.put("KeyStorePass", "13");
        _elementIdMap.put("KeyManagementAlgorithm", "14");
        _elementIdMap.put("ClientAuth", "15");
    }
    
    public String getDefaultProtocol() {
        return "TLS";
    }

    public String getDefaultKeyStoreType() {
        return "JKS";
    }

    public String getDefaultKeyManagementAlgorithm() {
        return "SunX509";
    }

    // Each default is applied only while the property is null, so a value read from the document
    // is never overwritten. Client-auth gets no default of its own, but if it exists its own
    // defaults are filled.
    public void fillDefault() throws JAXBException {
        if (!isSetProtocol()) {
            setProtocol(getDefaultProtocol());
            _defaultFillMap.put("protocol", Boolean.TRUE);
        }
        if (!isSetKeyStoreType()) {
            setKeyStoreType(getDefaultKeyStoreType());
            _defaultFillMap.put("key-store-type", Boolean.TRUE);
        }
        if (!isSetKeyManagementAlgorithm()) {
            setKeyManagementAlgorithm(getDefaultKeyManagementAlgorithm());
            _defaultFillMap.put("key-management-algorithm", Boolean.TRUE);
        }
        if (isSetClientAuth()) {
            getClientAuth().fillDefault();
        }
    }

    public void cleanDefault() {
        // A property is nulled only if it is both recorded as filled and still set. For example,
        // after fillDefault on an empty object, protocol holds "TLS", and this step returns it to
        // null.
        if (_defaultFillMap.get("protocol") != null && isSetProtocol()) {
            setProtocol(null);
            _defaultFillMap.remove("protocol");
        }
        if (_defaultFillMap.get("key-store-type") != null && isSetKeyStoreType()) {
            setKeyStoreType(null);
            _defaultFillMap.remove("key-store-type");
        }
        if (_defaultFillMap.get("key-management-algorithm") != null && isSetKeyManagementAlgorithm()) {
            setKeyManagementAlgorithm(null);
            _defaultFillMap.remove("key-management-algorithm");
        }
        // If client-auth was not recorded as filled, the object stays in place and only the
        // defaults filled inside it are cleared.
        if (_defaultFillMap.get("client-auth") != null && isSetClientAuth()) {
            setClientAuth(null);
            _defaultFillMap.remove("client-auth");
        } else if (isSetClientAuth()) {
            getClientAuth().cleanDefault();
        }
    }

    // A null value gives an empty tag such as <protocol/>; any other value is concatenated between
    // the tags as is.
    private void writeElement(int indent, String local, String value, PrintStream out) {
        for(int i = 0; i < indent; i++) out.print("\t");
        if(value == null) out.println("<" + local + "/>");
        else out.println("<" + local + ">" + value + "</" + local + ">");
    }

    private void beginElement(int indent, String local, String value, PrintStream out) {
        for(int i = 0; i < indent; i++) out.print("\t");
        out.println("<" + local + ">");
    }

    private void endElement(int indent, String local, String value, PrintStream out) {
        for(int i = 0; i < indent; i++) out.print("\t");
        out.println("</" + local + ">");
    }
    
    // The overloads that take no stream print to System.err.
    public void strip() {
        strip(System.err);
    }

    public void strip(String local, int indent) {
	    strip(local, indent, System.err);
    }

    public void strip(PrintStream out) {
        strip("jms-server-sslType", 0, out);
    }

    // Produces the same text as strip(PrintStream), captured in memory and decoded with the
    // platform default charset.
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);

        strip("jms-server-sslType", 0, out);
        out.flush();
        return bout.toString();
    }

    public void strip(String local, int indent, PrintStream out) {
        // The post-increment prints the opening tag at the caller's indent and the children one
        // tab deeper. Passing indent-1 to endElement lines the closing tag up with the opening
        // one.
        beginElement(indent++, local, null, out);
        
        if(isSetProtocol()) writeElement(indent, "protocol", "" + getProtocol(), out);
        if(isSetKeyStoreType()) writeElement(indent, "key-store-type", "" + getKeyStoreType(), out);
        if(isSetKeyStoreFile()) writeElement(indent, "key-store-file", "" + getKeyStoreFile(), out);
        if(isSetKeyStorePass()) writeElement(indent, "key-store-pass", "" + getKeyStorePass(), out);
        if(isSetKeyManagementAlgorithm()) writeElement(indent, "key-management-algorithm", "" + getKeyManagementAlgorithm(), out);
        // The nested type renders itself at the child indent, with its own children nested one
        // level further.
        if(isSetClientAuth()) getClientAuth().strip("client-auth", indent, out);
        endElement(indent-1, local, null, out);
    }

    // Chooses a factory method so that the copy has the same runtime class as this object.
    public JmsServerSslType cloneJmsServerSslType() throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        JmsServerSslType instance = null;
        if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.JmsServerSslType")) {
          instance = objFact.createJmsServerSslType();
        } else {
          // Example: for the class OuterType$InnerType in this package,
          // "createOuterType$InnerType" splits into "createOuterType" and "InnerType". Each token
          // loses its last four characters, which gives "createOuterInner".
          String methodName = "create" + this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
          StringTokenizer stk = new StringTokenizer(methodName, "$");
          methodName = "";
          while (stk.hasMoreTokens()) {
            String token = stk.nextToken();
            methodName += token.substring(0, token.length() - 4);
          }
        
          try {
            Method createMethod = objFact.getClass().getMethod(methodName);
            instance = (JmsServerSslType) createMethod.invoke(objFact);
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJmsServerSslType();
    }

    public JmsServerSslType cloneType(JmsServerSslType instance) throws JAXBException {
        new ObjectFactory();

        // Default-fill records are copied first so that cleanDefault on the clone removes the same
        // defaults. Properties that are unset here are not touched on the instance.
        instance._defaultFillMap.putAll(_defaultFillMap);

        if(isSetProtocol()) instance.setProtocol(getProtocol());
        if(isSetKeyStoreType()) instance.setKeyStoreType(getKeyStoreType());
        if(isSetKeyStoreFile()) instance.setKeyStoreFile(getKeyStoreFile());
        if(isSetKeyStorePass()) instance.setKeyStorePass(getKeyStorePass());
        if(isSetKeyManagementAlgorithm()) instance.setKeyManagementAlgorithm(getKeyManagementAlgorithm());
        // Client-auth is deep-copied through its own clone method; the other properties are handed
        // over by reference.
        if(isSetClientAuth()) instance.setClientAuth(getClientAuth().cloneClientAuthType());
        
        // Copies this object's binding state into the clone's own JeusBinding.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }
    
    protected String _getElementId(String name) {
        return (String) _elementIdMap.get(name);
    }
    
    // Returns "jms-server" whatever alias is passed.
    public String getRootName(String namespaceAlias) {
        return "jms-server";
    }
    
    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public java.util.ArrayList getComments() {
        return __jeusBinding.getComments();
    }
    
    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }
    
    // A name with no entry in _elementIdMap yields null.
    public String getElementId(String name) {
        return _getElementId(JavaNamer.convert(name, true));
    }
    
    public Element createElement(Document doc, String rootName, HashMap userMap) {
        return __jeusBinding.createElement(doc, rootName, userMap, this);
    }

}
