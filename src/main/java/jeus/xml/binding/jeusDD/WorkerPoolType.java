/*
 * Holds ten optional worker-pool settings bound to XML by JAXB, where a null field means the
 * element is absent. fillDefault puts a default into each absent field and records the element
 * name in _defaultFillMap, and cleanDefault later clears only those recorded fields. The isSet
 * tests drive every other routine: strip prints only set fields as tab-indented XML text, and
 * cloneType copies only set fields together with the fill record. Binding metadata, comments and
 * DOM element creation go through the per-instance JeusBinding, while equals and hashCode go
 * through the static JeusBindingInterface helpers.
 */
package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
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
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * JAXB reads and writes the fields directly rather than through the accessors, and propOrder fixes
 * the order of the child elements when marshalling, so a new field must also be added to that
 * list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "worker-poolType", propOrder = {
    "min",
    "max",
    "step",
    "keepAliveTime",
    "pooledTimeout",
    "queueSize",
    "preAllocation",
    "submitTimeout",
    "releaseTimeout",
    "shutdownTimeout"
})
public class WorkerPoolType implements Serializable,JeusBindingInterface {

    // The annotation default does not fill an element that is missing from the document, so a
    // missing element leaves the field null; fillDefault supplies the same numbers from the
    // getDefault methods.
    @XmlElement(defaultValue="0")
    protected Integer min;
    @XmlElement(defaultValue="5")
    protected Integer max;
    @XmlElement(defaultValue="1")
    protected Integer step;
    @XmlElement(name="keep-alive-time", defaultValue="60000")
    protected Long keepAliveTime;
    @XmlElement(name="pooled-timeout", defaultValue="60000")
    protected Long pooledTimeout;
    @XmlElement(name="queue-size", defaultValue="4096")
    protected Integer queueSize;
    @XmlElement(name="pre-allocation", defaultValue="true")
    protected Boolean preAllocation;
    @XmlElement(name="submit-timeout", defaultValue="0")
    protected Long submitTimeout;
    @XmlElement(name="release-timeout", defaultValue="0")
    protected Long releaseTimeout;
    // The default here is negative, unlike the zero defaults of the other two timeouts;
    // getDefaultShutdownTimeout returns the same -1.
    @XmlElement(name="shutdown-timeout", defaultValue="-1")
    protected Long shutdownTimeout;

    /**
     * Gets the value of the min property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMin() {
        return min;
    }

    /**
     * Sets the value of the min property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMin(Integer value) {
        this.min = value;
    }

    // A null field means the element was absent or was cleared by cleanDefault; strip, cloneType,
    // fillDefault and cleanDefault all branch on these tests.
    public boolean isSetMin() {
        return (this.min!= null);
    }

    /**
     * Gets the value of the max property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMax() {
        return max;
    }

    /**
     * Sets the value of the max property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMax(Integer value) {
        this.max = value;
    }

    public boolean isSetMax() {
        return (this.max!= null);
    }

    /**
     * Gets the value of the step property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getStep() {
        return step;
    }

    /**
     * Sets the value of the step property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setStep(Integer value) {
        this.step = value;
    }

    public boolean isSetStep() {
        return (this.step!= null);
    }

    /**
     * Gets the value of the keepAliveTime property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getKeepAliveTime() {
        return keepAliveTime;
    }

    /**
     * Sets the value of the keepAliveTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setKeepAliveTime(Long value) {
        this.keepAliveTime = value;
    }

    public boolean isSetKeepAliveTime() {
        return (this.keepAliveTime!= null);
    }

    /**
     * Gets the value of the pooledTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getPooledTimeout() {
        return pooledTimeout;
    }

    /**
     * Sets the value of the pooledTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setPooledTimeout(Long value) {
        this.pooledTimeout = value;
    }

    public boolean isSetPooledTimeout() {
        return (this.pooledTimeout!= null);
    }

    /**
     * Gets the value of the queueSize property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getQueueSize() {
        return queueSize;
    }

    /**
     * Sets the value of the queueSize property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setQueueSize(Integer value) {
        this.queueSize = value;
    }

    public boolean isSetQueueSize() {
        return (this.queueSize!= null);
    }

    /**
     * Gets the value of the preAllocation property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isPreAllocation() {
        // The getter uses the "is" prefix but returns a boxed Boolean, so it yields null rather
        // than false while the value is unset.
        return preAllocation;
    }

    /**
     * Sets the value of the preAllocation property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPreAllocation(Boolean value) {
        this.preAllocation = value;
    }

    public boolean isSetPreAllocation() {
        return (this.preAllocation!= null);
    }

    /**
     * Gets the value of the submitTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getSubmitTimeout() {
        return submitTimeout;
    }

    /**
     * Sets the value of the submitTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setSubmitTimeout(Long value) {
        this.submitTimeout = value;
    }

    public boolean isSetSubmitTimeout() {
        return (this.submitTimeout!= null);
    }

    /**
     * Gets the value of the releaseTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getReleaseTimeout() {
        return releaseTimeout;
    }

    /**
     * Sets the value of the releaseTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setReleaseTimeout(Long value) {
        this.releaseTimeout = value;
    }

    public boolean isSetReleaseTimeout() {
        return (this.releaseTimeout!= null);
    }

    /**
     * Gets the value of the shutdownTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getShutdownTimeout() {
        return shutdownTimeout;
    }

    /**
     * Sets the value of the shutdownTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setShutdownTimeout(Long value) {
        this.shutdownTimeout = value;
    }

    public boolean isSetShutdownTimeout() {
        return (this.shutdownTimeout!= null);
    }

    // Data Binding Framework Internal Use
    private static HashMap _elementIdMap = new HashMap();

    static {
       // Keys are capitalized property names, which is the form getElementId looks up after
       // converting a field name, and the values are kept as strings.
       _elementIdMap.put("Min","5");
       _elementIdMap.put("Max","6");
       _elementIdMap.put("Step","7");
       _elementIdMap.put("KeepAliveTime","8");
       _elementIdMap.put("PooledTimeout","9");
       _elementIdMap.put("QueueSize","10");
       _elementIdMap.put("PreAllocation","11");
       _elementIdMap.put("SubmitTimeout","12");
       _elementIdMap.put("ReleaseTimeout","13");
       _elementIdMap.put("ShutdownTimeout","14");
    }

    // Data Binding Framework Internal Use
    public int getDefaultMin() {
        // The default getters return primitives that fillDefault autoboxes into the wrapper
        // fields, and each matches the defaultValue text on its field annotation.
        return 0;
    }
    public int getDefaultMax() {
        return 5;
    }
    public int getDefaultStep() {
        return 1;
    }
    public long getDefaultKeepAliveTime() {
        return 60000L;
    }
    public long getDefaultPooledTimeout() {
        return 60000L;
    }
    public int getDefaultQueueSize() {
        return 4096;
    }
    public boolean getDefaultPreAllocation() {
        return true;
    }
    public long getDefaultSubmitTimeout() {
        return 0L;
    }
    public long getDefaultReleaseTimeout() {
        return 0L;
    }
    public long getDefaultShutdownTimeout() {
        return -1L;
    }
    // Marks which fields hold a filled-in default rather than a value from XML or a setter; keys
    // are the XML element names such as "keep-alive-time", not the Java field names, and the map
    // is per instance and excluded from binding.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    // Fills each unset field independently and marks only those; for example, with min 3 and max
    // null, the call sets max to 5 and adds "max" to the map while min stays 3 and unmarked. A
    // second call changes nothing because every field is then set.
    public void fillDefault() throws JAXBException
    {
       if (!isSetMin()) {
         setMin(getDefaultMin());
         _defaultFillMap.put("min", Boolean.TRUE);
       }
       if (!isSetMax()) {
         setMax(getDefaultMax());
         _defaultFillMap.put("max", Boolean.TRUE);
       }
       if (!isSetStep()) {
         setStep(getDefaultStep());
         _defaultFillMap.put("step", Boolean.TRUE);
       }
       if (!isSetKeepAliveTime()) {
         setKeepAliveTime(getDefaultKeepAliveTime());
         _defaultFillMap.put("keep-alive-time", Boolean.TRUE);
       }
       if (!isSetPooledTimeout()) {
         setPooledTimeout(getDefaultPooledTimeout());
         _defaultFillMap.put("pooled-timeout", Boolean.TRUE);
       }
       if (!isSetQueueSize()) {
         setQueueSize(getDefaultQueueSize());
         _defaultFillMap.put("queue-size", Boolean.TRUE);
       }
       if (!isSetPreAllocation()) {
         setPreAllocation(getDefaultPreAllocation());
         _defaultFillMap.put("pre-allocation", Boolean.TRUE);
       }
       if (!isSetSubmitTimeout()) {
         setSubmitTimeout(getDefaultSubmitTimeout());
         _defaultFillMap.put("submit-timeout", Boolean.TRUE);
       }
       if (!isSetReleaseTimeout()) {
         setReleaseTimeout(getDefaultReleaseTimeout());
         _defaultFillMap.put("release-timeout", Boolean.TRUE);
       }
       if (!isSetShutdownTimeout()) {
         setShutdownTimeout(getDefaultShutdownTimeout());
         _defaultFillMap.put("shutdown-timeout", Boolean.TRUE);
       }
    }
    // A field is cleared only if it is both marked and still non-null, and its mark is removed
    // with it. The setters never touch the map, so a value set on a marked field after fillDefault
    // is still cleared here.
    public void cleanDefault()
    {
       if (_defaultFillMap.get("min")!= null && isSetMin()){
           setMin(null);
             _defaultFillMap.remove("min");
       }
       if (_defaultFillMap.get("max")!= null && isSetMax()){
           setMax(null);
             _defaultFillMap.remove("max");
       }
       if (_defaultFillMap.get("step")!= null && isSetStep()){
           setStep(null);
             _defaultFillMap.remove("step");
       }
       if (_defaultFillMap.get("keep-alive-time")!= null && isSetKeepAliveTime()){
           setKeepAliveTime(null);
             _defaultFillMap.remove("keep-alive-time");
       }
       if (_defaultFillMap.get("pooled-timeout")!= null && isSetPooledTimeout()){
           setPooledTimeout(null);
             _defaultFillMap.remove("pooled-timeout");
       }
       if (_defaultFillMap.get("queue-size")!= null && isSetQueueSize()){
           setQueueSize(null);
             _defaultFillMap.remove("queue-size");
       }
       if (_defaultFillMap.get("pre-allocation")!= null && isSetPreAllocation()){
           setPreAllocation(null);
             _defaultFillMap.remove("pre-allocation");
       }
       if (_defaultFillMap.get("submit-timeout")!= null && isSetSubmitTimeout()){
           setSubmitTimeout(null);
             _defaultFillMap.remove("submit-timeout");
       }
       if (_defaultFillMap.get("release-timeout")!= null && isSetReleaseTimeout()){
           setReleaseTimeout(null);
             _defaultFillMap.remove("release-timeout");
       }
       if (_defaultFillMap.get("shutdown-timeout")!= null && isSetShutdownTimeout()){
           setShutdownTimeout(null);
             _defaultFillMap.remove("shutdown-timeout");
       }
    }
    // Data Binding Framework Internal Use
    private void writeElement(int tabNum, String name,
                              String value, PrintStream out)
    {
       for (int i = 0; i < tabNum; i++) {
          out.print("\t");
       }
       // A null value gives a self-closing tag, but strip always passes a string, because it
       // prefixes "" and calls this only for set fields.
       if (value == null) {
          out.println("<"+name+"/>");
       } else { 
          out.println("<"+name+">"+value+"</"+name+">");
       }
    }
    private void beginElement(int tabNum, String name,
                              String value, PrintStream out)
    {
       // Indentation is one tab per level, and the opening tag is printed on its own line so the
       // children start on the next line.
       for (int i = 0; i < tabNum; i++) {
          out.print("\t");
       }
       out.println("<"+name+">");
    }
    private void endElement(int tabNum, String name,
                              String value, PrintStream out)
    {
       // Must be called with the same depth as the matching beginElement so the closing tag lines
       // up with the opening one.
       for (int i = 0; i < tabNum; i++) {
          out.print("\t");
       }
       out.println("</"+name+">");
    }
    public void strip() {
        // With no stream given, output goes to standard error under the root name
        // "worker-poolType" at depth zero.
        strip(System.err);
   
    }
    public void strip(String rootName, int tabNum) {
        strip(rootName, tabNum, System.err);
    }
    // Uses the schema type name as the root tag and starts at depth zero.
    public void strip(PrintStream out) {
        strip("worker-poolType", 0, out);
    }

    public String strip2(){
        // Returns the same text strip writes, captured in memory and converted to a String with
        // the platform default charset.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("worker-poolType", 0, out);
        out.flush();
        return bout.toString();
    }

    // Data Binding Framework Internal Use
    public void strip(String rootName, int tabNum, PrintStream out) {
       // The post-increment prints the root tag at the caller's depth and the children one tab
       // deeper; for example, tabNum 0 gives the root at zero tabs, the children at one, and the
       // closing tag back at 0 through tabNum-1.
       beginElement(tabNum++, rootName, null, out);
       if (isSetMin()) {
          // Concatenating with "" turns the boxed number into its decimal text, such as "4096".
          writeElement(tabNum, "min", 
                     "" + getMin(), out);
       }
       if (isSetMax()) {
          writeElement(tabNum, "max", 
                     "" + getMax(), out);
       }
       if (isSetStep()) {
          writeElement(tabNum, "step", 
                     "" + getStep(), out);
       }
       if (isSetKeepAliveTime()) {
          writeElement(tabNum, "keep-alive-time", 
                     "" + getKeepAliveTime(), out);
       }
       if (isSetPooledTimeout()) {
          writeElement(tabNum, "pooled-timeout", 
                     "" + getPooledTimeout(), out);
       }
       if (isSetQueueSize()) {
          writeElement(tabNum, "queue-size", 
                     "" + getQueueSize(), out);
       }
       if (isSetPreAllocation()) {
          // A Boolean prints as the text "true" or "false".
          writeElement(tabNum, "pre-allocation", 
                     "" + isPreAllocation(), out);
       }
       if (isSetSubmitTimeout()) {
          writeElement(tabNum, "submit-timeout", 
                     "" + getSubmitTimeout(), out);
       }
       if (isSetReleaseTimeout()) {
          writeElement(tabNum, "release-timeout", 
                     "" + getReleaseTimeout(), out);
       }
       if (isSetShutdownTimeout()) {
          writeElement(tabNum, "shutdown-timeout", 
                     "" + getShutdownTimeout(), out);
       }
       endElement(tabNum-1, rootName, null, out);
    }

    // Data Binding Framework Internal Use
    public WorkerPoolType cloneWorkerPoolType() throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        WorkerPoolType instance = null;
        if (getClass().getName().equals("jeus.xml.binding.jeusDD.WorkerPoolType")) {
            instance = objFact.createWorkerPoolType();
        } else {
            // Invoking custom type creation method
            String methodName = "create"+getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            StringTokenizer stk = new StringTokenizer(methodName, "$");
            methodName = "";
            while(stk.hasMoreTokens()) {
                String token = stk.nextToken();
                // Each token is assumed to end in four characters that are cut; a token shorter
                // than four characters throws StringIndexOutOfBoundsException here, outside the
                // try block.
                methodName = methodName+token.substring(0, token.length()-4);
            }
            try {
                Method createMethod = objFact.getClass().getMethod(methodName);
                instance = (WorkerPoolType)createMethod.invoke(objFact);
            } catch(Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    // Returns Object so this type can serve any caller of the shared cloneType signature; the
    // result is always a WorkerPoolType or subclass.
    public Object cloneType() throws JAXBException {
        return cloneWorkerPoolType();
    }
    // Copies the fill marks first and then each set field into the target, so a later cleanDefault
    // on the copy clears the same defaulted fields. Fields unset here keep whatever the target
    // already holds, and the copied values are immutable wrappers shared with this object.
    public WorkerPoolType cloneType(WorkerPoolType instance) throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        instance._defaultFillMap.putAll(this._defaultFillMap);
        if (isSetMin()) {
            instance.setMin(
                getMin());
        }
        if (isSetMax()) {
            instance.setMax(
                getMax());
        }
        if (isSetStep()) {
            instance.setStep(
                getStep());
        }
        if (isSetKeepAliveTime()) {
            instance.setKeepAliveTime(
                getKeepAliveTime());
        }
        if (isSetPooledTimeout()) {
            instance.setPooledTimeout(
                getPooledTimeout());
        }
        if (isSetQueueSize()) {
            instance.setQueueSize(
                getQueueSize());
        }
        if (isSetPreAllocation()) {
            instance.setPreAllocation(
                isPreAllocation());
        }
        if (isSetSubmitTimeout()) {
            instance.setSubmitTimeout(
                getSubmitTimeout());
        }
        if (isSetReleaseTimeout()) {
            instance.setReleaseTimeout(
                getReleaseTimeout());
        }
        if (isSetShutdownTimeout()) {
            instance.setShutdownTimeout(
                getShutdownTimeout());
        }
        // The binding metadata is carried over last, by passing the target's own JeusBinding to
        // this object's binding.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // Data Binding Framework Internal Use
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    // Data Binding Framework Internal Use
    protected String _getElementId(String fieldName) {
        // Returns null for any name that is not a key of the static map.
        return (String) _elementIdMap.get(fieldName);
    }

    public String getRootName(String elementId) {
        // The argument is ignored, and the same root name is returned for every element id.
        return "jeus-connector-dd";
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

    public String getElementId(String fieldName) {
        // The field name is converted by JavaNamer before the lookup, and the id is found only if
        // the result equals a key such as "Min"; otherwise null is returned.
        return _getElementId(JavaNamer.convert(fieldName,true));
    }
    public Element createElement(Document doc, String raName, HashMap _schemaInfoMap) {
        // Passes this object to the binding, so the element is built from this instance together
        // with the caller's schema info map.
        return __jeusBinding.createElement(doc, raName, _schemaInfoMap, this);
    }

    @Override
    public boolean equals(Object object) {
        // Delegates to the same static helper family as hashCode, so both rest on one definition
        // of equal values.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        // Must stay paired with equals above, so that instances judged equal by
        // JeusBindingInterface get the same hash.
        return JeusBindingInterface.valueHashCode(this);
    }
}
