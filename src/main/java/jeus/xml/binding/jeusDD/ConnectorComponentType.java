/*
 * Binds a connector component element whose only content is an optional uri, as a JAXB bean in
 * which null means the element was absent. With no defaults and no nested beans, fillDefault and
 * cleanDefault do nothing. strip prints the uri as tab-indented XML. cloneConnectorComponentType
 * gets a new instance from ObjectFactory, or from a reflective create method for other runtime
 * classes, before cloneType copies the uri, the fill record and the JeusBinding state.
 */
package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

/**
 * Java content class for connector-componentType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connector-componentType", propOrder = {
        "uri"
})
public class ConnectorComponentType
        extends Object
        implements Serializable, JeusBindingInterface {


    // Bound by field name to an element named uri; on unmarshal the adapter trims and collapses
    // whitespace.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String uri;

    /**
     * Gets the value of the uri property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUri() {
        return uri;
    }

    /**
     * Sets the value of the uri property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUri(String value) {
        this.uri = value;
    }

    /**
     * Detects if the uri property is set.
     *
     * @return true if property is set, false otherwise.
     */
    public boolean isSetUri() {
        return this.uri != null;
    }


    // Static map shared by every instance, from capitalised property name to element id string.
    private static java.util.HashMap _elementIdMap = new java.util.HashMap();

    static {
        _elementIdMap.put("Uri", "895");
    }

    // Nothing in this class fills it, but cloneType still copies it, so entries put by other
    // package code carry over to a clone.
    @javax.xml.bind.annotation.XmlTransient
    java.util.HashMap _defaultFillMap = new java.util.HashMap();
    @javax.xml.bind.annotation.XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    // Empty: there is no defaulted field and no child to recurse into.
    public void fillDefault() throws JAXBException {
    }

    // Likewise empty, since fillDefault here never fills a field.
    public void cleanDefault() {
    }

    private void writeElement(int i, String name, String s, PrintStream out) {
        for (int j = 0; j < i; j++)
            out.print("\t");
        if (s == null) {
            out.println("<" + name + "/>");
        } else {
            out.println("<" + name + ">" + s + "</" + name + ">");
        }
    }

    private void beginElement(int i, String name, String s, PrintStream out) {
        for (int j = 0; j < i; j++)
            out.print("\t");
        out.println("<" + name + ">");
    }

    private void endElement(int i, String name, String s, PrintStream out) {
        for (int j = 0; j < i; j++)
            out.print("\t");
        out.println("</" + name + ">");
    }

    public void strip() {
        strip(System.err);
    }

    public void strip(String name, int i) {
        strip(name, i, System.err);
    }

    public void strip(PrintStream out) {
        this.strip("connector-componentType", 0, out);
    }

    // Returns the same dump strip would print, captured in memory and decoded with the platform
    // default charset.
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("connector-componentType", 0, out);
        out.flush();
        return bout.toString();
    }


    public void strip(String name, int i, PrintStream out) {
        // With i = 0 and uri set to a/b.rar: <connector-componentType>, then a tab and
        // <uri>a/b.rar</uri>, then </connector-componentType>; with uri unset only the two tags
        // print.
        beginElement(i++, name, null, out);
        if (isSetUri()) {
            writeElement(i, "uri", "" + getUri(), out);
        }
        endElement(i - 1, name, null, out);
    }

    public ConnectorComponentType cloneConnectorComponentType() throws javax.xml.bind.JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        ConnectorComponentType instance = null;
        // The exact class takes the direct factory call; for a subclass named MyConnectorType, the
        // tokenising below would look up createMyConnector and invoke it.
        if (getClass().getName().equals("jeus.xml.binding.jeusDD.ConnectorComponentType")) {
            instance = objFact.createConnectorComponentType();
        } else {

            String methodName = "create" +
                    getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            java.util.StringTokenizer stk = new java.util.StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName += token.substring(0, token.length() - 4);
            }
            try {
                java.lang.reflect.Method createMethod = objFact.getClass().getMethod(methodName, new Class[0]);
                instance = (ConnectorComponentType) createMethod.invoke(objFact, new Object[0]);
            } catch (Exception e) {

                // A missing create method, a failed call or an object of the wrong class all end
                // here as a RuntimeException that wraps the cause.
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    public Object cloneType() throws javax.xml.bind.JAXBException {

        return cloneConnectorComponentType();
    }

    public ConnectorComponentType cloneType(ConnectorComponentType instance)
            throws javax.xml.bind.JAXBException {
        new ObjectFactory();

        // Merges this fill record into the target's; the target keeps any entries it already had.
        instance._defaultFillMap.putAll(this._defaultFillMap);

        // An unset uri is not copied, so a target passed in directly keeps its own value.
        if (isSetUri()) {
            instance.setUri(getUri());
        }

        // Copies this instance's binding state into the target's own JeusBinding, which the target
        // created in its field initialiser.
        this.__jeusBinding.cloneType(instance.getJeusBinding());

        return instance;
    }

    protected String _getElementId(String eleName) {
        return (String) _elementIdMap.get(eleName);
    }

    // The path is ignored; the root name is fixed.
    public String getRootName(String path) {
        return "jeus-system";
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

    // JavaNamer.convert with true runs before the lookup, so a name whose converted form is not
    // Uri gives null.
    public String getElementId(String revision) {
        return _getElementId(JavaNamer.convert(revision, true));
    }


    public org.w3c.dom.Element createElement(org.w3c.dom.Document document, final String s,
                                             final java.util.HashMap elements) {
        return __jeusBinding.createElement(document, s, elements, this);
    }

    @Override
    public boolean equals(Object object) {
        // equals and hashCode go through matching JeusBindingInterface helpers and must be changed
        // together.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
