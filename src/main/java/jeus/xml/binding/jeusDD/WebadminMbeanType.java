/*
 * Binds an MBean description element that carries only attributes: a required j2ee-type plus
 * optional jeus-type and query-properties, each with its whitespace collapsed. strip prints the
 * element as a start tag holding the set attributes, followed directly by its end tag, because the
 * element has no child content. Copying goes through cloneWebadminMbeanType, which gets an empty
 * instance from ObjectFactory, and then cloneType, which copies the set attributes and the
 * JeusBinding data. There are no defaults, so fillDefault and cleanDefault leave the object
 * unchanged.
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
import javax.xml.bind.annotation.XmlAttribute;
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
@XmlType(name = "webadminMbeanType")
public class WebadminMbeanType
    implements Serializable, JeusBindingInterface
{
    /**
     * Null means the attribute is absent, and beginElement then leaves it out of the start tag.
     */
    @XmlAttribute(name = "j2ee-type", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String j2EeType;
    @XmlAttribute(name = "jeus-type")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String jeusType;
    @XmlAttribute(name = "query-properties")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String queryProperties;
    public WebadminMbeanType () {
        super();
    }

    public String getJ2EeType() {
        return j2EeType;
    }

    public void setJ2EeType(String value) {
        this.j2EeType = value;
    }

    /**
     * Only null counts as unset; an empty string is still printed as j2ee-type="".
     */
    public boolean isSetJ2EeType() {
        return (this.j2EeType!= null);
    }

    public String getJeusType() {
        return jeusType;
    }

    public void setJeusType(String value) {
        this.jeusType = value;
    }

    public boolean isSetJeusType() {
        return (this.jeusType!= null);
    }

    public String getQueryProperties() {
        return queryProperties;
    }

    public void setQueryProperties(String value) {
        this.queryProperties = value;
    }

    public boolean isSetQueryProperties() {
        return (this.queryProperties!= null);
    }
        /**
         * Nothing in this class adds entries to this private table, so getElementId lookups find
         * nothing here.
         */
        private static HashMap _elementIdMap = new HashMap();


    /**
     * Stays empty here because fillDefault records nothing, but cloneType still copies it into the
     * target.
     */
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();

    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public void fillDefault()
            throws JAXBException
    {
        return ;
    }

    public void cleanDefault() {
        return ;
    }

    private void writeElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; ++i) {
            out.print(("\t"));
        }
        if (value == null) {
            out.println(((("<" + name) + "/>")));
        } else {
            out.println(((((("<" + name) + ">") + value) + "</") + name) + ">");
        }
    }

    /**
     * Unlike the element-based types, this writes attributes inside the start tag, each only when
     * set, in the order j2ee-type, jeus-type, query-properties; for example, with only j2ee-type
     * set to Foo the line reads <name j2ee-type="Foo">. Values go between double quotes as they
     * are.
     */
    private void beginElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; ++i) {
            out.print(("\t"));
        }
        out.print(("<" + name));

        if (isSetJ2EeType()) {
            out.print(((" j2ee-type=\"" + getJ2EeType()) + "\""));
        }

        if (isSetJeusType()) {
            out.print(((" jeus-type=\"" + getJeusType()) + "\""));
        }

        if (isSetQueryProperties()) {
            out.print(((" query-properties=\"" + getQueryProperties()) + "\""));
        }
        out.println(">");
    }

    private void endElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; ++i) {
            out.print(("\t"));
        }
        out.println(("</" + name + ">"));
    }

    public void strip() {
        this.strip(System.err);
    }

    public void strip(String elementName, int tabs) {
        this.strip(elementName, tabs, System.err);
    }

    public void strip(PrintStream out) {
        this.strip("webadminMbeanType", 0, out);
    }

    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        this.strip("webadminMbeanType", 0, out);
        out.flush();
        return bout.toString();
    }

    /**
     * The start tag is printed at the caller's depth, and tabs - 1 undoes the increment so the end
     * tag lines up with it; no lines come between the two.
     */
    public void strip(String elementName, int tabs, PrintStream out) {

        this.beginElement((tabs++), elementName, null, out);
        this.endElement((tabs -1), elementName, null, out);
    }

    /**
     * Chooses the factory method from the runtime class name so that a subclass gets an instance
     * of its own type; any reflection failure is rethrown unchecked.
     */
    public WebadminMbeanType cloneWebadminMbeanType()
            throws JAXBException
    {

        ObjectFactory objFact = new ObjectFactory();
        WebadminMbeanType instance = null;

        if (getClass().getName().equals("jeus.xml.binding.jeusDD.WebadminMbeanType")) {
            instance = objFact.createWebadminMbeanType();
        } else {
            // Each '$'-separated piece loses its last four characters; for example
            // OuterType$InnerType gives createOuterInner.
            String methodName = ("create" + getClass().getName().substring(("jeus.xml.binding.jeusDD.").length()));
            StringTokenizer stk = new StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName += token.substring(0, (token.length() - 4));
            }
            try
            {
                Method createMethod = objFact.getClass().getMethod(methodName);
                instance = ((WebadminMbeanType) createMethod.invoke(objFact));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return cloneType(instance);
    }

    public Object cloneType()
            throws JAXBException
    {

        return cloneWebadminMbeanType();
    }

    /**
     * Each set attribute overwrites the target's value, while unset attributes leave the target as
     * it was; the default marks and the binding data are copied too.
     */
    public WebadminMbeanType cloneType(WebadminMbeanType instance)
            throws JAXBException
    {

        ObjectFactory objFact = new ObjectFactory();
        instance._defaultFillMap.putAll(this._defaultFillMap);
        if (this.isSetJ2EeType()) {
            instance.setJ2EeType(this.getJ2EeType());
        }
        if (this.isSetJeusType()) {
            instance.setJeusType(this.getJeusType());
        }
        if (this.isSetQueryProperties()) {
            instance.setQueryProperties(this.getQueryProperties());
        }
        if (this.isSetJ2EeType()) {
            instance.setJ2EeType(this.getJ2EeType());
        }
        if (this.isSetJeusType()) {
            instance.setJeusType(this.getJeusType());
        }
        if (this.isSetQueryProperties()) {
            instance.setQueryProperties(this.getQueryProperties());
        }

        __jeusBinding.cloneType(instance.getJeusBinding());

        return instance;
    }

    protected String _getElementId(String elementName) {
        return (String) WebadminMbeanType._elementIdMap.get(elementName);
    }

    /**
     * Ignores its argument and returns the same root element name on every call.
     */
    public String getRootName(String dummy) {
        return "node-specification";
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

    /**
     * The XML name is passed through JavaNamer to the property form before the lookup.
     */
    public String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    /**
     * Equality and hashing both go through the JeusBindingInterface helpers, which keeps the two
     * consistent with each other.
     */
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
