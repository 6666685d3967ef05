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
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * Java class for TroubleMonitorType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="TroubleMonitorType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}mbean" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TroubleMonitorType", propOrder = { "mbean" })
public class TroubleMonitorType implements Serializable, JeusBindingInterface {

    // There is no @XmlElement annotation, so JAXB uses the field name "mbean" as the element name.
    // The field is null until getMbean or unmarshalling creates it.
    protected List<MbeanType> mbean;

    /**
     * Gets the value of the mbean property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the mbean property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getMbean().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MbeanType }
     */
    public List<MbeanType> getMbean() {
        // The list is created lazily. isSetMbean still reports false for the empty list this
        // creates.
        if (mbean == null) {
            mbean = new ArrayList<MbeanType>();
        }
        return this.mbean;
    }

    /**
     * Returns true if {@link #getMbean() Gets the value of the mbean property.}
     * is set; otherwise false
     * 
     * @return true | false
     */
    public boolean isSetMbean() {
        // An empty list counts as unset, so fill, clean, strip and clone all skip it.
        return (this.mbean != null && !this.mbean.isEmpty());
    }

    /**
     * Unsets the mbean property - mbean property will be null
     */
    public void unsetMbean() {
        this.mbean = null;
    }

    /**
     * class's field
     */
    private static HashMap _elementIdMap = new HashMap();
    // This class adds no defaults of its own. The map is kept only so it can be copied with the
    // object in cloneType.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();

    /**
     * fill default value to all set element / attribute containing in this
     * class
     */
    public void fillDefault() throws JAXBException {

        // Defaults are pushed down to each mbean entry. Entries must all be MbeanType, or the cast
        // throws ClassCastException.
        if (isSetMbean()) {
            List list = getMbean();
            java.util.Iterator iter = list.iterator();
            while (iter.hasNext()) {
                MbeanType type = (MbeanType) iter.next();
                type.fillDefault();
            }
        }

    }

    /**
     * remove default value from all set element / attribute containing in this
     * class
     */
    public void cleanDefault() {

        // Cleaning is delegated to each mbean entry, the same way as fillDefault.
        if (isSetMbean()) {
            List list = getMbean();
            java.util.Iterator iter = list.iterator();
            while (iter.hasNext()) {
                MbeanType type = (MbeanType) iter.next();
                type.cleanDefault();
            }
        }

    }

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
        strip("TroubleMonitorType", 0, out);
    }

    /*
     * return String of current data stripped from the default value
     */
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Autoflush is on, and the explicit flush ensures bout is complete before toString.
        PrintStream out = new PrintStream(bout, true);

        strip("TroubleMonitorType", 0, out);
        out.flush();
        return bout.toString();
    }

    /*
     * print current data stripped from the default value to the given
     * printstream
     */
    public void strip(String elementName, int tabs, PrintStream out) {

        // The post-increment nests each mbean one tab deeper. tabs - 1 aligns the closing tag with
        // the opening tag.
        beginElement(tabs++, elementName, null, out);

        if (isSetMbean()) {
            List list = getMbean();
            java.util.Iterator iter = list.iterator();
            while (iter.hasNext()) {
                MbeanType type = (MbeanType) iter.next();
                type.strip("mbean", tabs, out);
            }
        }

        endElement(tabs - 1, elementName, null, out);
    }

    /**
     * Create an instance of <code>TroubleMonitorType</code>
     * 
     * @return <code>TroubleMonitorType</code> Instance
     *         <code>JAXBException</code>
     */
    public TroubleMonitorType cloneTroubleMonitorType() throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        TroubleMonitorType instance = null;
        // The exact class uses createTroubleMonitorType. A subclass reaches its factory method
        // through reflection, using a name derived from its class name.
        if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.TroubleMonitorType"))
            instance = objFact.createTroubleMonitorType();
        else {
            // After the package prefix is cut, each '$'-separated token loses its last four
            // characters, the length of "Type", before the tokens are joined.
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
                instance = (TroubleMonitorType) createMethod.invoke(objFact, new Object[0]);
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
     * @see jeus.xml.binding.jeusDD.TroubleMonitorType#cloneType(jeus.xml.binding.jeusDD.TroubleMonitorType)
     */
    public Object cloneType() throws JAXBException {
        return cloneTroubleMonitorType();
    }

    /**
     * Clone all fields from given instance excluding <E,K> type's field
     * 
     * @return <code>TroubleMonitorType</code> Instance
     * @see jeus.xml.binding.jeusDD.TroubleMonitorType#cloneType()
     */
    public TroubleMonitorType cloneType(TroubleMonitorType instance) throws JAXBException {

        ObjectFactory objFact = new ObjectFactory();

        instance._defaultFillMap.putAll(_defaultFillMap);

        // Each mbean is deep-copied through cloneMbeanType and appended to the clone's list, after
        // any entries it already holds.
        if (isSetMbean()) {
            List srcMbeanList = this.getMbean();
            List destMbeanList = instance.getMbean();
            java.util.Iterator srcMbeanIterator = srcMbeanList.iterator();
            while (srcMbeanIterator.hasNext()) {
                MbeanType type = (MbeanType) srcMbeanIterator.next();
                destMbeanList.add(type.cloneMbeanType());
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
        // This type reports "trouble-monitor" as its root element name, whatever the argument.
        return "trouble-monitor";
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

        // The keys are JavaNamer-converted property names, matched after getElementId converts its
        // argument. Unknown names give null.
        _elementIdMap.put("TroubleMonitor", "1");

        _elementIdMap.put("Mbean", "2");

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
