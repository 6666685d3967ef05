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
 * The jms-server-infoType defines a complex type for specifying
 * connection information and configuration required to establist
 * connection to a cluster JMS server.
 * 
 * Java content class for jms-server-infoType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jms-server-infoType", propOrder = {
    "brokerName",
    "brokerId",
    "oneport",
    "ipAddress",
    "jmsPort",
    "useSsl",
    "sslConfiguration",
    "connectionInterval",
    "weight"
})
public class JmsServerInfoType implements Serializable, JeusBindingInterface {
    

    /**
     * The broker-name specifies unique name for that JMS server.
     */
    @XmlElement(name = "broker-name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String brokerName;
    // Unlike the other numeric fields, this is a Short, so values outside -32768..32767 cannot be
    // held.
    @XmlElement(name = "broker-id")
    protected Short brokerId;
    @XmlElement(defaultValue = "false")
    protected Boolean oneport;
    /**
     * The ip-address specifies an IP address of the underlying JMS server.
     */
    @XmlElement(name = "ip-address")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String ipAddress;
    /**
     * The jms-port specifies a port number for the underlying JMS server.
     */
    @XmlElement(name = "jms-port")
    protected Integer jmsPort;
    /**
     * The use-ssl specifies the underlying JMS server uses SSL connectivity
     */
    @XmlElement(name = "use-ssl", defaultValue = "false")
    protected Boolean useSsl;
    /**
     * The sslconfiguration specifies SSL connection information required
     * to esatblish connection to the underlying JMS server using SSL.
     */
    @XmlElement(name = "ssl-configuration")
    protected JmsClientSslType sslConfiguration;
    /**
     * The connection-interval specifies a delay between each connection
     * attempt to a cluster JMS server.
     * 
     * The default interval is 60000 ms.
     */
    @XmlElement(name = "connection-interval", defaultValue = "60000")
    protected Integer connectionInterval;
    // A default of 1 is used when fillDefault finds no value.
    @XmlElement(defaultValue = "1")
    protected Integer weight;

    /**
     * Gets the value of the brokerName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBrokerName() {
        return brokerName;
    }

    /**
     * Sets the value of the brokerName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBrokerName(String value) {
        this.brokerName = value;
    }

    /**
     * Returns true if the value of the brokerName property is not null.
     * 
     */
    public boolean isSetBrokerName() {
        return (this.brokerName!= null);
    }

    /**
     * Gets the value of the brokerId property.
     * 
     * @return
     *     possible object is
     *     {@link Short }
     *     
     */
    public Short getBrokerId() {
        return brokerId;
    }

    /**
     * Sets the value of the brokerId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Short }
     *     
     */
    public void setBrokerId(Short value) {
        this.brokerId = value;
    }

    /**
     * Returns true if the value of the brokerId property is not null.
     * 
     */
    public boolean isSetBrokerId() {
        return (this.brokerId!= null);
    }

    /**
     * Gets the value of the oneport property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isOneport() {
        return oneport;
    }

    /**
     * Sets the value of the oneport property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setOneport(Boolean value) {
        this.oneport = value;
    }

    /**
     * Returns true if the value of the oneport property is not null.
     * 
     */
    public boolean isSetOneport() {
        return (this.oneport!= null);
    }

    /**
     * Gets the value of the ipAddress property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Sets the value of the ipAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIpAddress(String value) {
        this.ipAddress = value;
    }

    /**
     * Returns true if the value of the ipAddress property is not null.
     * 
     */
    public boolean isSetIpAddress() {
        return (this.ipAddress!= null);
    }

    /**
     * Gets the value of the jmsPort property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getJmsPort() {
        return jmsPort;
    }

    /**
     * Sets the value of the jmsPort property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setJmsPort(Integer value) {
        this.jmsPort = value;
    }

    /**
     * Returns true if the value of the jmsPort property is not null.
     * 
     */
    public boolean isSetJmsPort() {
        return (this.jmsPort!= null);
    }

    /**
     * Gets the value of the useSsl property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isUseSsl() {
        return useSsl;
    }

    /**
     * Sets the value of the useSsl property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUseSsl(Boolean value) {
        this.useSsl = value;
    }

    /**
     * Returns true if the value of the useSsl property is not null.
     * 
     */
    public boolean isSetUseSsl() {
        return (this.useSsl!= null);
    }

    /**
     * Gets the value of the sslConfiguration property.
     * 
     * @return
     *     possible object is
     *     {@link JmsClientSslType }
     *     
     */
    public JmsClientSslType getSslConfiguration() {
        return sslConfiguration;
    }

    /**
     * Sets the value of the sslConfiguration property.
     * 
     * @param value
     *     allowed object is
     *     {@link JmsClientSslType }
     *     
     */
    public void setSslConfiguration(JmsClientSslType value) {
        this.sslConfiguration = value;
    }

    /**
     * Returns true if the value of the sslConfiguration property is not null.
     * 
     */
    public boolean isSetSslConfiguration() {
        return (this.sslConfiguration!= null);
    }

    /**
     * Gets the value of the connectionInterval property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getConnectionInterval() {
        return connectionInterval;
    }

    /**
     * Sets the value of the connectionInterval property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setConnectionInterval(Integer value) {
        this.connectionInterval = value;
    }

    /**
     * Returns true if the value of the connectionInterval property is not null.
     * 
     */
    public boolean isSetConnectionInterval() {
        return (this.connectionInterval!= null);
    }

    /**
     * Gets the value of the weight property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getWeight() {
        return weight;
    }

    /**
     * Sets the value of the weight property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setWeight(Integer value) {
        this.weight = value;
    }

    /**
     * Returns true if the value of the weight property is not null.
     * 
     */
    public boolean isSetWeight() {
        return (this.weight!= null);
    }
    
    // Shared by every instance, filled once in the static block, and only read afterwards. Keys
    // are property names in the capitalised form that JavaNamer.convert(name, true) is expected to
    // produce from an element name.
    private static HashMap _elementIdMap = new HashMap();
    
    // Records which properties fillDefault set, keyed by XML element name, so cleanDefault can
    // clear exactly those and leave values the document supplied.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();
    
    static {
        _elementIdMap.put("BrokerName", "232");
        _elementIdMap.put("BrokerId", "233");
        _elementIdMap.put("Oneport", "234");
        _elementIdMap.put("IpAddress", "235");
        _elementIdMap.put("JmsPort", "236");
        _elementIdMap.put("UseSsl", "237");
        _elementIdMap.put("SslConfiguration", "238");
        _elementIdMap.put("ConnectionInterval", "253");
        _elementIdMap.put("Weight", "254");
    }
    
    public boolean getDefaultOneport() {
        return false;
    }

    public boolean getDefaultUseSsl() {
        return false;
    }

    public int getDefaultConnectionInterval() {
        return 60000;
    }

    public int getDefaultWeight() {
        return 1;
    }

    // Sets oneport, use-ssl, connection-interval and weight to their defaults only when they are
    // null, and marks each one it sets. A value already present is never overwritten or marked.
    // Required or unbounded values such as broker-name, broker-id, ip-address and jms-port are
    // left untouched.
    public void fillDefault() throws JAXBException {
        if (!isSetOneport()) {
            setOneport(getDefaultOneport());
            _defaultFillMap.put("oneport", Boolean.TRUE);
        }
        if (!isSetUseSsl()) {
            setUseSsl(getDefaultUseSsl());
            _defaultFillMap.put("use-ssl", Boolean.TRUE);
        }
        // A nested SSL configuration fills its own defaults, but only when one is present. An
        // absent one stays null rather than being created.
        if (isSetSslConfiguration()) {
            getSslConfiguration().fillDefault();
        }
        if (!isSetConnectionInterval()) {
            setConnectionInterval(getDefaultConnectionInterval());
            _defaultFillMap.put("connection-interval", Boolean.TRUE);
        }
        if (!isSetWeight()) {
            setWeight(getDefaultWeight());
            _defaultFillMap.put("weight", Boolean.TRUE);
        }
    }

    // Reverses fillDefault by nulling each property that it marked and dropping the mark. After a
    // fill and a clean, the properties that were absent are absent again.
    public void cleanDefault() {
        // Both the mark and a non-null value are needed. A property marked but already nulled by a
        // setter keeps its mark here.
        if (_defaultFillMap.get("oneport") != null && isSetOneport()) {
            setOneport(null);
            _defaultFillMap.remove("oneport");
        }
        if (_defaultFillMap.get("use-ssl") != null && isSetUseSsl()) {
            setUseSsl(null);
            _defaultFillMap.remove("use-ssl");
        }
        // No code in this class ever marks "ssl-configuration", so the else branch is the one that
        // runs for a present SSL block. It cleans the nested defaults instead of dropping the
        // whole block.
        if (_defaultFillMap.get("ssl-configuration") != null && isSetSslConfiguration()) {
            setSslConfiguration(null);
            _defaultFillMap.remove("ssl-configuration");
        } else if (isSetSslConfiguration()) {
            getSslConfiguration().cleanDefault();
        }
        if (_defaultFillMap.get("connection-interval") != null && isSetConnectionInterval()) {
            setConnectionInterval(null);
            _defaultFillMap.remove("connection-interval");
        }
        if (_defaultFillMap.get("weight") != null && isSetWeight()) {
            setWeight(null);
            _defaultFillMap.remove("weight");
        }
    }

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
    
    public void strip() {
        strip(System.err);
    }

    public void strip(String local, int indent) {
	    strip(local, indent, System.err);
    }

    public void strip(PrintStream out) {
        strip("jms-server-infoType", 0, out);
    }

    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);

        strip("jms-server-infoType", 0, out);
        out.flush();
        return bout.toString();
    }

    // Writes the set properties as indented XML text, one tab per level, in propOrder. Unset
    // properties are omitted. Values are written as is, with no escaping of markup characters.
    public void strip(String local, int indent, PrintStream out) {
        // The post-increment opens this element at the caller's indent and nests children one
        // level deeper. That is why the closing tag uses indent-1.
        beginElement(indent++, local, null, out);
        
        if(isSetBrokerName()) writeElement(indent, "broker-name", "" + getBrokerName(), out);
        if(isSetBrokerId()) writeElement(indent, "broker-id", "" + getBrokerId(), out);
        if(isSetOneport()) writeElement(indent, "oneport", "" + isOneport(), out);
        if(isSetIpAddress()) writeElement(indent, "ip-address", "" + getIpAddress(), out);
        if(isSetJmsPort()) writeElement(indent, "jms-port", "" + getJmsPort(), out);
        if(isSetUseSsl()) writeElement(indent, "use-ssl", "" + isUseSsl(), out);
        if(isSetSslConfiguration()) getSslConfiguration().strip("ssl-configuration", indent, out);
        if(isSetConnectionInterval()) writeElement(indent, "connection-interval", "" + getConnectionInterval(), out);
        if(isSetWeight()) writeElement(indent, "weight", "" + getWeight(), out);
        endElement(indent-1, local, null, out);
    }

    // Creates an empty instance of the runtime class through ObjectFactory, then copies this
    // object's state into it. Subclasses therefore clone as their own type.
    public JmsServerInfoType cloneJmsServerInfoType() throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        JmsServerInfoType instance = null;
        if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.JmsServerInfoType")) {
          instance = objFact.createJmsServerInfoType();
        } else {
          // For a nested class, the name after the package and its dot is, for example,
          // "Outer$InnerType". Each '$' token loses its last four characters, on the assumption
          // that every class-name segment ends in "Type". A factory method with the resulting name
          // is then expected to exist.
          String methodName = "create" + this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
          StringTokenizer stk = new StringTokenizer(methodName, "$");
          methodName = "";
          while (stk.hasMoreTokens()) {
            String token = stk.nextToken();
            // A token shorter than four characters makes substring throw
            // StringIndexOutOfBoundsException, and that happens outside the try.
            methodName += token.substring(0, token.length() - 4);
          }
        
          try {
            Method createMethod = objFact.getClass().getMethod(methodName);
            instance = (JmsServerInfoType) createMethod.invoke(objFact);
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneJmsServerInfoType();
    }

    // Copies into the given instance and returns it. Immutable values are shared, while the SSL
    // configuration is deep-cloned. Properties unset here are not cleared in the target.
    public JmsServerInfoType cloneType(JmsServerInfoType instance) throws JAXBException {
        new ObjectFactory();


        // Copying the default marks first lets cleanDefault on the clone strip the same filled-in
        // defaults as on this object.
        instance._defaultFillMap.putAll(_defaultFillMap);

        if(isSetBrokerName()) instance.setBrokerName(getBrokerName());
        if(isSetBrokerId()) instance.setBrokerId(getBrokerId());
        if(isSetOneport()) instance.setOneport(isOneport());
        if(isSetIpAddress()) instance.setIpAddress(getIpAddress());
        if(isSetJmsPort()) instance.setJmsPort(getJmsPort());
        if(isSetUseSsl()) instance.setUseSsl(isUseSsl());
        if(isSetSslConfiguration()) instance.setSslConfiguration(getSslConfiguration().cloneJmsClientSslType());
        if(isSetConnectionInterval()) instance.setConnectionInterval(getConnectionInterval());
        if(isSetWeight()) instance.setWeight(getWeight());
        
        // Carries the binding's extra state, such as its info map and comments, over to the
        // clone's own binding.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }
    
    // Returns null for a name that has no entry in the map.
    protected String _getElementId(String name) {
        return (String) _elementIdMap.get(name);
    }
    
    // The alias is ignored, and the root name is always "jms-server".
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
    
    // The element name is converted to the capitalised map-key form before lookup, for example
    // "broker-name" to "BrokerName", assuming JavaNamer produces that form.
    public String getElementId(String name) {
        return _getElementId(JavaNamer.convert(name, true));
    }
    
    public Element createElement(Document doc, String rootName, HashMap userMap) {
        return __jeusBinding.createElement(doc, rootName, userMap, this);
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
