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
 * This is a JAXB binding for the jms-server-clusterType complex type. Every scalar field is a
 * nullable wrapper, so null means the element is absent. Element order in the XML follows
 * propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jms-server-clusterType", propOrder = {
	"clusterService",
	"failureDetectionRetries",
	"failureDetectionTimeout",
	"failureDetectionTcpPort",
	"failureDetectionTcpTimeout",
	"failureVerificationTimeout",
	"discoveryTimeout",
	"jmsServerInfo"
})
public class JmsServerClusterType
	implements Serializable, JeusBindingInterface {

    @XmlElement(name = "cluster-service")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String clusterService;

    @XmlElement(name = "failure-detection-retries",
	    	defaultValue = "1")
    protected Integer failureDetectionRetries;

    @XmlElement(name = "failure-detection-timeout",
	    	defaultValue = "3000")
    protected Long failureDetectionTimeout;

    @XmlElement(name = "failure-detection-tcp-port",
	    	defaultValue = "9000")
    protected Integer failureDetectionTcpPort;

    @XmlElement(name = "failure-detection-tcp-timeout",
	    	defaultValue = "5000")
    protected Long failureDetectionTcpTimeout;

    @XmlElement(name = "failure-verification-timeout",
	    	defaultValue = "7000")
    protected Long failureVerificationTimeout;

    @XmlElement(name = "discovery-timeout",
	    	defaultValue = "5000")
    protected Long discoveryTimeout;

    @XmlElement(name = "jms-server-info")
    protected List<JmsServerInfoType> jmsServerInfo;

    /**
     * Gets the value of the clusterService
	 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getClusterService() {
	return clusterService;
    }

    /**
     * Sets the value of the clusterService
	 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setClusterService(String value) {
	this.clusterService = value;
    }

    /**
     * Returns <tt>true</tt> if the clusterService
	 property is set.
     */
    public boolean isSetClusterService() {
	return (this.clusterService!= null);
    }

    /**
     * Gets the value of the failureDetectionRetries
	 property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getFailureDetectionRetries() {
	return failureDetectionRetries;
    }

    /**
     * Sets the value of the failureDetectionRetries
	 property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setFailureDetectionRetries(Integer value) {
	this.failureDetectionRetries = value;
    }

    /**
     * Returns <tt>true</tt> if the failureDetectionRetries
	 property is set.
     */
    public boolean isSetFailureDetectionRetries() {
	return (this.failureDetectionRetries!= null);
    }

    /**
     * Gets the value of the failureDetectionTimeout
	 property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getFailureDetectionTimeout() {
	return failureDetectionTimeout;
    }

    /**
     * Sets the value of the failureDetectionTimeout
	 property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setFailureDetectionTimeout(Long value) {
	this.failureDetectionTimeout = value;
    }

    /**
     * Returns <tt>true</tt> if the failureDetectionTimeout
	 property is set.
     */
    public boolean isSetFailureDetectionTimeout() {
	return (this.failureDetectionTimeout!= null);
    }

    /**
     * Gets the value of the failureDetectionTcpPort
	 property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getFailureDetectionTcpPort() {
	return failureDetectionTcpPort;
    }

    /**
     * Sets the value of the failureDetectionTcpPort
	 property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setFailureDetectionTcpPort(Integer value) {
	this.failureDetectionTcpPort = value;
    }

    /**
     * Returns <tt>true</tt> if the failureDetectionTcpPort
	 property is set.
     */
    public boolean isSetFailureDetectionTcpPort() {
	return (this.failureDetectionTcpPort!= null);
    }

    /**
     * Gets the value of the failureDetectionTcpTimeout
	 property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getFailureDetectionTcpTimeout() {
	return failureDetectionTcpTimeout;
    }

    /**
     * Sets the value of the failureDetectionTcpTimeout
	 property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setFailureDetectionTcpTimeout(Long value) {
	this.failureDetectionTcpTimeout = value;
    }

    /**
     * Returns <tt>true</tt> if the failureDetectionTcpTimeout
	 property is set.
     */
    public boolean isSetFailureDetectionTcpTimeout() {
	return (this.failureDetectionTcpTimeout!= null);
    }

    /**
     * Gets the value of the failureVerificationTimeout
	 property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getFailureVerificationTimeout() {
	return failureVerificationTimeout;
    }

    /**
     * Sets the value of the failureVerificationTimeout
	 property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setFailureVerificationTimeout(Long value) {
	this.failureVerificationTimeout = value;
    }

    /**
     * Returns <tt>true</tt> if the failureVerificationTimeout
	 property is set.
     */
    public boolean isSetFailureVerificationTimeout() {
	return (this.failureVerificationTimeout!= null);
    }

    /**
     * Gets the value of the discoveryTimeout
	 property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getDiscoveryTimeout() {
	return discoveryTimeout;
    }

    /**
     * Sets the value of the discoveryTimeout
	 property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setDiscoveryTimeout(Long value) {
	this.discoveryTimeout = value;
    }

    /**
     * Returns <tt>true</tt> if the discoveryTimeout
	 property is set.
     */
    public boolean isSetDiscoveryTimeout() {
	return (this.discoveryTimeout!= null);
    }

    /**
     * Gets the value of the jmsServerInfo
	 property.
     * <!-- begin-user-doc -->
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JmsServerInfoType }
     * 
     * <!-- end-user-doc -->
     * @return
     *     returns the value for the jmsServerInfo property.
     */
    public List<JmsServerInfoType> getJmsServerInfo() {
	// The list is created lazily and the live list is returned, so callers add entries to it
	// directly. This means that calling the getter alone makes the field non-null, even though
	// isSetJmsServerInfo() still returns false while the list is empty.
	if(jmsServerInfo == null) {
	    jmsServerInfo = new ArrayList<JmsServerInfoType>();
	}
	return jmsServerInfo;
    }

    /**
     * Returns <tt>true</tt> if the jmsServerInfo
	 property is set and not empty.
     */
    public boolean isSetJmsServerInfo() {
	// An empty list counts as unset. strip, cloneType and the default handling all skip it.
	return ((this.jmsServerInfo!= null)&&(!(this.jmsServerInfo.isEmpty())));
    }

    /**
     * Unsets the value of the jmsServerInfo
	 property.
     * 
     */
    public void unsetJmsServerInfo() {
	// Unsetting drops the list; the next getter call starts a fresh empty list.
	this.jmsServerInfo = null;
    }

    // The map is shared by all instances and filled once in the static block. Keys are Java-style
    // property names such as "ClusterService", not XML names.
    private static HashMap _elementIdMap= new HashMap();

    // The map is excluded from XML binding. It maps XML element names to Boolean.TRUE for fields
    // whose current value came from fillDefault().
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();

    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    static {
        _elementIdMap.put("ClusterService", "224");
        _elementIdMap.put("FailureDetectionRetries", "225");
        _elementIdMap.put("FailureDetectionTimeout", "226");
        _elementIdMap.put("FailureDetectionTcpPort", "227");
        _elementIdMap.put("FailureDetectionTcpTimeout", "228");
        _elementIdMap.put("FailureVerificationTimeout", "229");
        _elementIdMap.put("DiscoveryTimeout", "230");
        _elementIdMap.put("JmsServerInfo", "231");
    }
    // These values match the defaultValue attributes on the annotated fields. If one side changes,
    // the other must be kept in step.
    public int getDefaultFailureDetectionRetries() {
	return 1;
    }

    public long getDefaultFailureDetectionTimeout() {
	return 3000L;
    }

    public int getDefaultFailureDetectionTcpPort() {
	return 9000;
    }

    public long getDefaultFailureDetectionTcpTimeout() {
	return 5000L;
    }

    public long getDefaultFailureVerificationTimeout() {
	return 7000L;
    }

    public long getDefaultDiscoveryTimeout() {
	return 5000L;
    }

    /**
     * Fill the default value of the current unset fields and
     * record them in _defaultFillMap (xml name to Boolean).
     *  
    */
    public void fillDefault() throws JAXBException {
	// Only null fields receive defaults, so values that were set explicitly are never overwritten.
	// Each default written here is marked in _defaultFillMap under its XML element name, so
	// cleanDefault() can later undo exactly these fills.
	if (!isSetFailureDetectionRetries()) {
	    setFailureDetectionRetries(getDefaultFailureDetectionRetries());
	    _defaultFillMap.put("failure-detection-retries", Boolean.TRUE);
	}
	if (!isSetFailureDetectionTimeout()) {
	    setFailureDetectionTimeout(getDefaultFailureDetectionTimeout());
	    _defaultFillMap.put("failure-detection-timeout", Boolean.TRUE);
	}
	if (!isSetFailureDetectionTcpPort()) {
	    setFailureDetectionTcpPort(getDefaultFailureDetectionTcpPort());
	    _defaultFillMap.put("failure-detection-tcp-port", Boolean.TRUE);
	}
	if (!isSetFailureDetectionTcpTimeout()) {
	    setFailureDetectionTcpTimeout(getDefaultFailureDetectionTcpTimeout());
	    _defaultFillMap.put("failure-detection-tcp-timeout", Boolean.TRUE);
	}
	if (!isSetFailureVerificationTimeout()) {
	    setFailureVerificationTimeout(getDefaultFailureVerificationTimeout());
	    _defaultFillMap.put("failure-verification-timeout", Boolean.TRUE);
	}
	if (!isSetDiscoveryTimeout()) {
	    setDiscoveryTimeout(getDefaultDiscoveryTimeout());
	    _defaultFillMap.put("discovery-timeout", Boolean.TRUE);
	}
	// Defaults are filled recursively into every server entry. An empty or null list is skipped
	// without creating one.
	if(isSetJmsServerInfo()) {
	    List list = getJmsServerInfo();
	    Iterator iter = list.iterator();
	    while (iter.hasNext()) {
		JmsServerInfoType type = (JmsServerInfoType) iter.next();
		type.fillDefault();
	    }
	}
    }

    /**
    * Clean the current fields' default values that were recorded
    * in _defaultFillMap.
    */
    public void cleanDefault() {
	// A field is cleared only if it was filled by fillDefault() and is still set. A value that was
	// assigned explicitly and never recorded in the map survives cleaning. The entry is removed
	// from the map once the field is cleared, so cleaning twice has no further effect.
	if(_defaultFillMap.get("failure-detection-retries") != null 
		&& isSetFailureDetectionRetries()) {
	    setFailureDetectionRetries(null);
	    _defaultFillMap.remove("failure-detection-retries");
	}
	if(_defaultFillMap.get("failure-detection-timeout") != null 
		&& isSetFailureDetectionTimeout()) {
	    setFailureDetectionTimeout(null);
	    _defaultFillMap.remove("failure-detection-timeout");
	}
	if(_defaultFillMap.get("failure-detection-tcp-port") != null 
		&& isSetFailureDetectionTcpPort()) {
	    setFailureDetectionTcpPort(null);
	    _defaultFillMap.remove("failure-detection-tcp-port");
	}
	if(_defaultFillMap.get("failure-detection-tcp-timeout") != null 
		&& isSetFailureDetectionTcpTimeout()) {
	    setFailureDetectionTcpTimeout(null);
	    _defaultFillMap.remove("failure-detection-tcp-timeout");
	}
	if(_defaultFillMap.get("failure-verification-timeout") != null 
		&& isSetFailureVerificationTimeout()) {
	    setFailureVerificationTimeout(null);
	    _defaultFillMap.remove("failure-verification-timeout");
	}
	if(_defaultFillMap.get("discovery-timeout") != null 
		&& isSetDiscoveryTimeout()) {
	    setDiscoveryTimeout(null);
	    _defaultFillMap.remove("discovery-timeout");
	}
	// Cleaning recurses into the server entries in the same way fillDefault() does.
	if(isSetJmsServerInfo()) {
	    List list = getJmsServerInfo();
	    Iterator iter = list.iterator();
	    while (iter.hasNext()) {
		JmsServerInfoType type = (JmsServerInfoType) iter.next();
		type.cleanDefault();
	    }
	}
    }

    private void writeElement(int tabs, String name, String value, PrintStream out) {
	for (int i = 0; i < tabs ; i++) {
	    out.print("\t");
	}
	// A null value produces an empty tag such as <name/>. strip never reaches that branch, because
	// it always passes a concatenated string.
	if (value == null) {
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

    public void strip() {
	// The no-argument forms write to standard error, and the top element is named
	// "jms-server-clusterType".
	strip(System.err);
    }

    public void strip(String elementName, int tabs) {
	strip(elementName, tabs, System.err);
    }

    public void strip(PrintStream out) {
	strip("jms-server-clusterType", 0, out);
    }

    // strip2 writes the same text as strip(PrintStream) and returns it as a String instead of
    // printing it. The stream is flushed before the buffer is read so that no output is left
    // behind.
    public String strip2() {
	ByteArrayOutputStream bout = new ByteArrayOutputStream();
	PrintStream out = new PrintStream(bout, true);
	strip("jms-server-clusterType", 0, out);
	out.flush();
	return bout.toString();
    }

    /**
     * Generates xml using the text node format. Some elements does not have
     * specified namespace prefix.
     *
     * @param elementName is used as the name of the top tag.
     */
    public void strip(String elementName, int tabs, PrintStream out) {
	// The post-increment writes the opening tag at the caller's indent level and the children one
	// tab deeper. The closing tag at the end uses tabs-1 to return to the opening level.
	beginElement(tabs++, elementName, null, out);
	if(isSetClusterService()) {
	    // Unset fields produce no element at all, so defaults show up in the output only after
	    // fillDefault(). Values are written as given, with no XML escaping.
	    writeElement(tabs, "cluster-service", "" + getClusterService(),out);
	}
	if(isSetFailureDetectionRetries()) {
	    writeElement(tabs, "failure-detection-retries", "" + getFailureDetectionRetries(),out);
	}
	if(isSetFailureDetectionTimeout()) {
	    writeElement(tabs, "failure-detection-timeout", "" + getFailureDetectionTimeout(),out);
	}
	if(isSetFailureDetectionTcpPort()) {
	    writeElement(tabs, "failure-detection-tcp-port", "" + getFailureDetectionTcpPort(),out);
	}
	if(isSetFailureDetectionTcpTimeout()) {
	    writeElement(tabs, "failure-detection-tcp-timeout", "" + getFailureDetectionTcpTimeout(),out);
	}
	if(isSetFailureVerificationTimeout()) {
	    writeElement(tabs, "failure-verification-timeout", "" + getFailureVerificationTimeout(),out);
	}
	if(isSetDiscoveryTimeout()) {
	    writeElement(tabs, "discovery-timeout", "" + getDiscoveryTimeout(),out);
	}
	if(isSetJmsServerInfo()) {
	    List list = getJmsServerInfo();
	    Iterator iter = list.iterator();
	    while (iter.hasNext()) {
		JmsServerInfoType type = (JmsServerInfoType) iter.next();
		// Nested entries are written at the child indent under the fixed element name
		// "jms-server-info".
		type.strip("jms-server-info", tabs, out);
	    }
	}
	endElement(tabs-1, elementName, null, out);
    }

    public JmsServerClusterType cloneJmsServerClusterType() throws JAXBException {
	ObjectFactory objFact = new ObjectFactory();
	JmsServerClusterType instance = null;
	// Only the exact generated class is built through its own factory method. A subclass has to be
	// rebuilt by reflection so that the clone keeps the caller's runtime type.
	if (getClass().getName().equals("jeus.xml.binding.jeusDD.JmsServerClusterType")) {
	    instance = objFact.createJmsServerClusterType();
        } else { // user derived inner class type
                 // The factory method name is derived from the runtime class name. The package
                 // prefix is cut off, and the rest is split on '$', so each nested class level is
                 // one token.
                 String methodName = "create" + getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
                 StringTokenizer stk = new StringTokenizer(methodName, "$");
                 methodName = "";
                 while(stk.hasMoreTokens()) {
                     String token = stk.nextToken();
                     // Each token loses its last four characters, which are meant to be a "Type"
                     // suffix. For example, the token "FooType" contributes "Foo". A token shorter
                     // than four characters throws StringIndexOutOfBoundsException.
                     methodName += token.substring(0, token.length()-4);
                 }
                 try {
                     // The lookup wants a public no-argument method on ObjectFactory with the
                     // derived name. Any lookup or invocation failure is rethrown unchecked, so
                     // callers see a RuntimeException rather than a JAXBException.
                     Method createMethod = objFact.getClass().getMethod(methodName);
                     instance = (JmsServerClusterType)createMethod.invoke(objFact);
                 } catch (Exception e) {
                     throw new RuntimeException(e);  
                 }
	}
	// The new instance is empty here; cloneType(instance) copies every set field into it.
	return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
	return (Object)cloneJmsServerClusterType();
    }

    public JmsServerClusterType cloneType(JmsServerClusterType instance) throws JAXBException {
	new ObjectFactory();
	// The record of which fields hold filled-in defaults is copied first. That way a later
	// cleanDefault() on the clone removes the same defaults as it would on this object.
	instance._defaultFillMap.putAll(_defaultFillMap);
	// Only set fields are copied. Unset fields stay null on the target rather than being
	// overwritten, so a reused target keeps whatever it already had.
	if(isSetClusterService()) {
	    instance.setClusterService(getClusterService());
	}
	if(isSetFailureDetectionRetries()) {
	    instance.setFailureDetectionRetries(getFailureDetectionRetries());
	}
	if(isSetFailureDetectionTimeout()) {
	    instance.setFailureDetectionTimeout(getFailureDetectionTimeout());
	}
	if(isSetFailureDetectionTcpPort()) {
	    instance.setFailureDetectionTcpPort(getFailureDetectionTcpPort());
	}
	if(isSetFailureDetectionTcpTimeout()) {
	    instance.setFailureDetectionTcpTimeout(getFailureDetectionTcpTimeout());
	}
	if(isSetFailureVerificationTimeout()) {
	    instance.setFailureVerificationTimeout(getFailureVerificationTimeout());
	}
	if(isSetDiscoveryTimeout()) {
	    instance.setDiscoveryTimeout(getDiscoveryTimeout());
	}
	if(isSetJmsServerInfo()) {
	    List srcJmsServerInfoList = getJmsServerInfo();
	    // getJmsServerInfo() creates the target list on demand. Cloned entries are appended after
	    // any entries the target already holds.
	    List destJmsServerInfoList = instance.getJmsServerInfo();
	    Iterator srcJmsServerInfoIterator = srcJmsServerInfoList.iterator();
	    while (srcJmsServerInfoIterator.hasNext()) {
		JmsServerInfoType type = (JmsServerInfoType) srcJmsServerInfoIterator.next();
		// Each entry is cloned through its own clone method, so the two lists never share
		// JmsServerInfoType elements.
		destJmsServerInfoList.add(type.cloneJmsServerInfoType());
	    }
	}
	// The binding metadata is copied into the target's own JeusBinding, not shared.
	__jeusBinding.cloneType(instance.getJeusBinding());
	return instance;
    }

    protected String _getElementId(String elementName) {
      return (String) _elementIdMap.get(elementName);
    }

    // The argument is ignored; the root name is always "jms-server".
    public String getRootName(String dummy) {
      return "jms-server";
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

    // XML element names are converted to the Java-style keys of _elementIdMap before lookup. An
    // unknown name yields null.
    public String getElementId(String elementName) {
      return _getElementId(JavaNamer.convert(elementName, true));
    }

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
