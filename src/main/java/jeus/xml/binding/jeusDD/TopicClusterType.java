package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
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
 * The XML field order is fixed by propOrder: the cluster name, then the relay type, then the
 * repeated target elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "topic-clusterType", propOrder = { "topicClusterName", "relayType", "target" })
public class TopicClusterType implements Serializable, JeusBindingInterface {

    @XmlElement(name = "topic-cluster-name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String topicClusterName;
    // Although relay-type is marked required, it can still be null until fillDefault supplies
    // "non-durable".
    @XmlElement(name = "relay-type", required = true, defaultValue = "non-durable")
    protected RelayTypeType relayType;
    // Each target string is whitespace-collapsed by CollapsedStringAdapter during unmarshalling,
    // as the token schema type requires.
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected List<String> target;

    /**
     * Gets the value of the topicClusterName property.
     * 
     * @return possible object is {@link String }
     */
    public String getTopicClusterName() {
        return topicClusterName;
    }

    /**
     * Sets the value of the topicClusterName property.
     * 
     * @param value allowed object is {@link String }
     */
    public void setTopicClusterName(String value) {
        this.topicClusterName = value;
    }

    /**
     * Returns true if {@link #getTopicClusterName() Gets the value of the
     * topicClusterName property.} is set; otherwise false
     * 
     * @return true | false
     */
    public boolean isSetTopicClusterName() {
        return (this.topicClusterName != null);
    }

    /**
     * Gets the value of the relayType property.
     * 
     * @return possible object is {@link RelayTypeType }
     */
    public RelayTypeType getRelayType() {
        return relayType;
    }

    /**
     * Sets the value of the relayType property.
     * 
     * @param value allowed object is {@link RelayTypeType }
     */
    public void setRelayType(RelayTypeType value) {
        this.relayType = value;
    }

    /**
     * Returns true if {@link #getRelayType() Gets the value of the relayType
     * property.} is set; otherwise false
     * 
     * @return true | false
     */
    public boolean isSetRelayType() {
        return (this.relayType != null);
    }

    /**
     * Gets the value of the target property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the target property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getTarget().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     */
    public List<String> getTarget() {
        // The list is created lazily. Calling the getter therefore makes the field non-null, but
        // isSetTarget stays false until an item is added.
        if (target == null) {
            target = new ArrayList<String>();
        }
        return this.target;
    }

    /**
     * Returns true if {@link #getTarget() Gets the value of the target
     * property.} is set; otherwise false
     * 
     * @return true | false
     */
    public boolean isSetTarget() {
        // An empty list counts as unset, so strip and cloneType both skip it.
        return (this.target != null && !this.target.isEmpty());
    }

    /**
     * Unsets the target property - target property will be null
     */
    public void unsetTarget() {
        this.target = null;
    }

    /**
     * enumeration variables
     */
    private final static List relayTypeEnumeration = new ArrayList();
    static {
        // These strings must match the values RelayTypeType.fromValue accepts. "non-durable" is
        // used as the default below.
        relayTypeEnumeration.add(new String("non-durable"));
        relayTypeEnumeration.add(new String("durable"));
    }

    /**
     * Returns default relay-type
     * 
     * @return non-durable
     */
    public RelayTypeType getDefaultRelayType() {
        return RelayTypeType.fromValue("non-durable");
    }

    /**
     * Returns enumeration of relay-type
     * 
     * @return List which contains: non-durable, durable
     */
    public List getRelayTypeEnumeration() {
        return relayTypeEnumeration;
    }

    /**
     * fill default value to all set element / attribute containing in this
     * class
     */
    public void fillDefault() throws JAXBException {
        // Only relay-type has a default. The name and target fields are never filled.
        if (isSetRelayType() == false) {
            setRelayType(getDefaultRelayType());
            _defaultFillMap.put("relay-type", Boolean.TRUE);
        }

    }

    /**
     * remove default value from all set element / attribute containing in this
     * class
     */
    public void cleanDefault() {
        // The value is cleared only if fillDefault supplied it and it is still present. A value
        // the user set explicitly is kept.
        if (_defaultFillMap.get("relay-type") != null && isSetRelayType()) {
            setRelayType(null);
            _defaultFillMap.remove("relay-type");
        }

    }

    /**
     * class's field
     */
    private static HashMap _elementIdMap = new HashMap();
    // This field is not serialized by JAXB. It is copied explicitly by cloneType so that
    // cleanDefault on a clone behaves like the original.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();

    /*
     * inner method - declared for inner use
     */
    private void writeElement(int tabs, String name, String value, PrintStream out) {

        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        // A null value produces a self-closing tag. Text is written without escaping.
        if (value == null)
            out.println("<" + name + "/>");
        else
            out.println("<" + name + ">" + value + "</" + name + ">");

    }

    /*
     * inner method - declared for inner use
     */
    private void beginElement(int tabs, String name, String value, PrintStream out) {

        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        out.println("<" + name + ">");
    }

    /*
     * inner method - declared for inner use
     */
    private void endElement(int tabs, String name, String value, PrintStream out) {

        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        out.println("</" + name + ">");
    }

    /*
     * print current data stripped from the default value to System.err
     */
    public void strip() {
        strip(System.err);
    }

    /*
     * print current data stripped from the default value to System.err
     */
    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    /*
     * print current data stripped from the default value to the given
     * printstream
     */
    public void strip(PrintStream out) {
        strip("topic-clusterType", 0, out);
    }

    /*
     * return String of current data stripped from the default value
     */
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Autoflush is on, and the explicit flush ensures bout is complete before toString.
        PrintStream out = new PrintStream(bout, true);

        strip("topic-clusterType", 0, out);
        out.flush();
        return bout.toString();
    }

    /*
     * print current data stripped from the default value to the given
     * printstream
     */
    public void strip(String elementName, int tabs, PrintStream out) {

        // The post-increment places the children one tab deeper than the opening tag. tabs - 1
        // realigns the closing tag.
        beginElement(tabs++, elementName, null, out);

        if (isSetTopicClusterName())
            writeElement(tabs, "topic-cluster-name", "" + this.getTopicClusterName(), out);

        if (isSetRelayType())
            writeElement(tabs, "relay-type", "" + this.getRelayType(), out);

        // Each target is written as its own repeated element, in list order.
        if (isSetTarget()) {
            List list = getTarget();
            java.util.Iterator iter = list.iterator();
            while (iter.hasNext())
                writeElement(tabs, "target", iter.next().toString(), out);
        }

        endElement(tabs - 1, elementName, null, out);
    }

    /**
     * Create an instance of <code>TopicClusterType</code>
     * 
     * @return <code>TopicClusterType</code> Instance <code>JAXBException</code>
     */
    public TopicClusterType cloneTopicClusterType() throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        TopicClusterType instance = null;
        // The exact class uses its direct factory method. A subclass uses reflection, with a
        // method name derived from the class name.
        if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.TopicClusterType"))
            instance = objFact.createTopicClusterType();
        else {
            // After the package prefix is cut, each '$'-separated token loses its last four
            // characters, which is the length of "Type", before the tokens are joined.
            String methodName = "create" + this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            StringTokenizer stk = new StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName += token.substring(0, token.length() - 4);
            }
            //get method for this class type
            try {
                Method createMethod = objFact.getClass().getMethod(methodName, new Class[0]);
                instance = (TopicClusterType) createMethod.invoke(objFact, new Object[0]);
            } catch (Exception e) {
                // Reflection failures are wrapped unchecked rather than declared as JAXBException.
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    /**
     * Create an instance of this class and then copy all of the same fields
     * 
     * @return Object Instance
     * @see jeus.xml.binding.jeusDD.TopicClusterType#cloneType(jeus.xml.binding.jeusDD.TopicClusterType)
     */
    public Object cloneType() throws JAXBException {
        return cloneTopicClusterType();
    }

    /**
     * Clone all fields from given instance excluding <E,K> type's field
     * 
     * @return <code>TopicClusterType</code> Instance
     * @see jeus.xml.binding.jeusDD.TopicClusterType#cloneType()
     */
    public TopicClusterType cloneType(TopicClusterType instance) throws JAXBException {

        ObjectFactory objFact = new ObjectFactory();

        instance._defaultFillMap.putAll(_defaultFillMap);

        if (isSetTopicClusterName())
            instance.setTopicClusterName(this.getTopicClusterName());
        if (isSetRelayType())
            instance.setRelayType(this.getRelayType());
        // The target strings are appended to the clone's list, not replacing it. A destination
        // that already holds entries keeps them, with the copies following.
        if (isSetTarget()) {
            List srcTargetList = this.getTarget();
            List destTargetList = instance.getTarget();
            java.util.Iterator srcTargetIterator = srcTargetList.iterator();
            while (srcTargetIterator.hasNext()) {
                destTargetList.add(srcTargetIterator.next());
            }
        }

        // The binding metadata is copied into the clone's own JeusBinding.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;

    }

    protected String _getElementId(String elementName) {
        return (String) _elementIdMap.get(elementName);
    }

    public String getRootName(String dummy) {
        // This type reports "jms-server" as its root element name, whatever the argument.
        return "jms-server";
    }

    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    static {

        // The keys are JavaNamer-converted property names. getElementId converts its argument
        // before the lookup, and unknown names give null.
        _elementIdMap.put("TopicClusterName", "178");

        _elementIdMap.put("RelayType", "179");

        _elementIdMap.put("Target", "180");

    }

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
