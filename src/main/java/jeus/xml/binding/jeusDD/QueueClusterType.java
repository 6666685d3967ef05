/*
 * Maps the queue-clusterType XML type: a cluster name, a distribution mode, a local preference
 * number and a list of target names. Two of these have defaults: fillDefault puts round-robin and
 * 1 into the absent fields and records each fill by element name, so cleanDefault can remove only
 * what it added. The static enumeration list gives the four accepted distribution strings for
 * callers to check or show. strip prints the set fields, with one tag per target, and
 * cloneQueueClusterType gets a fresh instance from ObjectFactory before cloneType copies every
 * field, the fill record and the binding data.
 */
package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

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
@XmlType(name = "queue-clusterType", propOrder = {
    "queueClusterName",
    "clusterDistribute",
    "localPreference",
    "target"
})
public class QueueClusterType
    implements Serializable, JeusBindingInterface
{

    // Required by the schema; CollapsedStringAdapter trims the text and collapses inner whitespace
    // runs when it is read, which fits the token schema type.
    @XmlElement(name = "queue-cluster-name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String queueClusterName;
    // Null when absent; the annotation default round-robin is the same text
    // getDefaultClusterDistribute uses.
    @XmlElement(name = "cluster-distribute", defaultValue = "round-robin")
    protected ClusterDistributeType clusterDistribute;
    // Null when absent; the default 1 matches getDefaultLocalPreference, and no range is enforced
    // here.
    @XmlElement(name = "local-preference", defaultValue = "1")
    protected Integer localPreference;
    // Required list of whitespace-collapsed tokens, one per target element; it is created lazily
    // by getTarget.
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected List<String> target;

    /**
     * Gets the value of the queueClusterName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getQueueClusterName() {
        return queueClusterName;
    }

    /**
     * Sets the value of the queueClusterName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setQueueClusterName(String value) {
        this.queueClusterName = value;
    }

    /**
     * Returns true if queueClusterName is set.
     * 
     */
    public boolean isSetQueueClusterName() {
        return (this.queueClusterName!= null);
    }

    /**
     * Cluster distribute
     * 
     * @return
     *     possible object is
     *     {@link ClusterDistributeType }
     *     
     */
    public ClusterDistributeType getClusterDistribute() {
        return clusterDistribute;
    }

    /**
     * Sets the value of the clusterDistribute property.
     * 
     * @param value
     *     allowed object is
     *     {@link ClusterDistributeType }
     *     
     */
    public void setClusterDistribute(ClusterDistributeType value) {
        this.clusterDistribute = value;
    }

    /**
     * Returns true if clusterDistribute is set.
     * 
     */
    public boolean isSetClusterDistribute() {
        return (this.clusterDistribute!= null);
    }

    /**
     * Gets the value of the localPreference property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getLocalPreference() {
        return localPreference;
    }

    /**
     * Sets the value of the localPreference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setLocalPreference(Integer value) {
        this.localPreference = value;
    }

    /**
     * Returns true if localPreference is set.
     * 
     */
    public boolean isSetLocalPreference() {
        return (this.localPreference!= null);
    }

    /**
     * Gets the value of the target property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the target property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTarget().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getTarget() {
        // Never returns null, but an empty list created here still counts as unset for
        // isSetTarget, strip and cloneType.
        if (target == null) {
            target = new ArrayList<String>();
        }
        return this.target;
    }

    /**
     * Returns true if target is set.
     * 
     */
    public boolean isSetTarget() {
        // An empty list counts as unset, so no target element is written or copied for it.
        return ((this.target!= null)&&(!this.target.isEmpty()));
    }

    /**
     * Unsets the target property.
     * 
     */
    public void unsetTarget() {
        this.target = null;
    }

    // Holds the accepted distribution values as plain strings, not ClusterDistributeType
    // constants; the same static list object is handed out by getClusterDistributeEnumeration, so
    // a caller that changes it changes it for every instance.
    private final static List clusterDistributeEnumeration = new java.util.ArrayList();
    private static java.util.HashMap _elementIdMap = new java.util.HashMap();
    @XmlTransient
    java.util.HashMap _defaultFillMap = new java.util.HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    static {
        // The order here is the order callers see; "round-robin" is also the text used for the
        // default.
        clusterDistributeEnumeration.add(new String("server-weighted"));
        clusterDistributeEnumeration.add(new String("consumer-weighted"));
        clusterDistributeEnumeration.add(new String("round-robin"));
        clusterDistributeEnumeration.add(new String("random"));
        _elementIdMap.put("QueueClusterName", "173");
        _elementIdMap.put("ClusterDistribute", "174");
        _elementIdMap.put("LocalPreference", "175");
        _elementIdMap.put("Target", "176");
    }

    // Resolves the default from its text through ClusterDistributeType.fromValue on every call.
    public ClusterDistributeType getDefaultClusterDistribute() {
        return ClusterDistributeType.fromValue("round-robin");
    }

    public java.util.List getClusterDistributeEnumeration() {
        return clusterDistributeEnumeration;
    }

    // Returned as int and boxed to an Integer when fillDefault passes it to setLocalPreference.
    public int getDefaultLocalPreference() {
        return 1;
    }

    // The two fields are filled independently: with cluster-distribute set and local-preference
    // absent, only local-preference becomes 1 and only the "local-preference" key is recorded.
    // queueClusterName and target have no defaults.
    public void fillDefault()throws javax.xml.bind.JAXBException {
        if (!isSetClusterDistribute()) {
            setClusterDistribute(getDefaultClusterDistribute());
            _defaultFillMap.put("cluster-distribute", java.lang.Boolean.TRUE);
        }
        if (!isSetLocalPreference()) {
            setLocalPreference(getDefaultLocalPreference());
            _defaultFillMap.put("local-preference", java.lang.Boolean.TRUE);
        }
    }

    // Each field is cleared only when it has both a fill entry and a current value, so values read
    // from the document stay, and the two keys are removed separately.
    public void cleanDefault() {
        if ((_defaultFillMap.get("cluster-distribute") != null)&&(isSetClusterDistribute())) {
            setClusterDistribute(null);
            _defaultFillMap.remove("cluster-distribute");
        }
        if ((_defaultFillMap.get("local-preference") != null)&&(isSetLocalPreference())) {
            setLocalPreference(null);
            _defaultFillMap.remove("local-preference");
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
        strip("queue-clusterType", 0, out);
    }

    public String strip2() {
        java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = new java.io.PrintStream(bout, true);
        strip("queue-clusterType", 0, out);
        out.flush();
        return bout.toString();
    }

    // Writes up to four kinds of element in schema order; the distribution mode is printed through
    // string concatenation, that is, its toString, and each target becomes its own target element
    // at the same depth.
    public void strip(String elementName, int tabs, java.io.PrintStream out) {
        beginElement(tabs++, elementName, null, out);
        if (isSetQueueClusterName()) {
            writeElement(tabs, "queue-cluster-name", ""+getQueueClusterName(), out);
        }
        if (isSetClusterDistribute()) {
            writeElement(tabs, "cluster-distribute", ""+getClusterDistribute(), out);
        }
        if (isSetLocalPreference()) {
            writeElement(tabs, "local-preference", ""+getLocalPreference(), out);
        }
        if (isSetTarget()) {
            List list = getTarget();
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                // toString is called on each entry directly, so a null entry in the list throws a
                // NullPointerException partway through the output.
                writeElement(tabs, "target", iter.next().toString(), out);
            }
        }
        endElement(tabs-1, elementName, null, out);
    }

    public jeus.xml.binding.jeusDD.QueueClusterType cloneQueueClusterType()
        throws javax.xml.bind.JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        QueueClusterType instance = null;
// plain JAXB (non-nested) class
        if (getClass().getName().equals("jeus.xml.binding.jeusDD.QueueClusterType")) {
            instance = objFact.createQueueClusterType();
        } else {
            // A nested class name such as "AType$BType" gives the parts "createAType" and "BType";
            // cutting four characters from each gives createAB, which is looked up on
            // ObjectFactory and invoked. Lookup or invocation failures are rethrown as
            // RuntimeException.
            String methodName = "create"+getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            StringTokenizer stk = new StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName = methodName + token.substring(0,token.length()-4);
            }
            try {
                Method createMethod = objFact.getClass().getMethod(methodName);
                instance = (jeus.xml.binding.jeusDD.QueueClusterType) createMethod.invoke(objFact);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    public Object cloneType()
        throws javax.xml.bind.JAXBException
    {
        return cloneQueueClusterType();
    }

    // Copies into the given instance and returns it; the fill record goes first, so the clone can
    // run cleanDefault on the same fields.
    public jeus.xml.binding.jeusDD.QueueClusterType cloneType(jeus.xml.binding.jeusDD.QueueClusterType instance)
        throws javax.xml.bind.JAXBException
    {
        new ObjectFactory();
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetQueueClusterName()) {
            instance.setQueueClusterName(getQueueClusterName());
        }
        if (isSetClusterDistribute()) {
            instance.setClusterDistribute(getClusterDistribute());
        }
        if (isSetLocalPreference()) {
            instance.setLocalPreference(getLocalPreference());
        }
        // Targets are appended after whatever the destination list already holds; the String
        // entries are immutable, so the two lists can share them.
        if (isSetTarget()) {
            List srcTargetList = getTarget();
            List destTargetList = instance.getTarget();
            for (Iterator srcTargetIterator = srcTargetList.iterator(); srcTargetIterator.hasNext(); ) {
                destTargetList.add(srcTargetIterator.next());
            }
        }
        // Binding data is handled last, by passing the target's JeusBinding to this object's
        // binding.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

        protected String _getElementId(String elementName) {
            return (String)_elementIdMap.get(elementName);           
        }


        public String getRootName(String dummy) {
            // The argument is ignored; this type always reports jms-server as its root.
            return "jms-server";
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
        // Only a converted name that matches one of the four keys, such as "Target" giving "176",
        // returns an id; any other name gives null.
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    @Override
    public boolean equals(Object object) {
        // Both equals and hashCode use JeusBindingInterface helpers, so they stay consistent for
        // hash-based collections.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
