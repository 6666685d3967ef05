/*
 * Binds an embedded element with one optional token field, path, that is present only when
 * non-null. strip prints it as indented XML text, and cloneEmbeddedType makes an empty instance
 * through ObjectFactory and then copies the path and the binding helper's state into it.
 * fillDefault and cleanDefault do nothing, because there is no nested type to recurse into.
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
@XmlType(name = "embeddedType", propOrder = { "path" })
public class EmbeddedType implements Serializable, JeusBindingInterface {

    // Bound to an element named after the field; the adapter trims the value and folds its inner
    // whitespace into single spaces.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String path;

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public boolean isSetPath() {
        return (this.path != null);
    }

    /* For JeusBindingInterface */
    private static HashMap _elementIdMap = new HashMap();

    static {
        // The one key is the capitalised field name that getElementId looks up.
        _elementIdMap.put("Path", "210");
    }

    // Nothing here writes to this map, but cloneType still copies its entries into the copy.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();

    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    // Prints a self-closing tag for a null value, else an open/close pair, after one tab per
    // level.
    private void writeElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; i++)
            out.print("\t");
        if (value == null)
            out.println("<" + name + "/>");
        else
            out.println("<" + name + ">" + value + "</" + name + ">");
    }

    private void beginElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; i++)
            out.print("\t");
        out.println("<" + name + ">");
    }

    private void endElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; i < tabs; i++)
            out.print("\t");
        out.println("</" + name + ">");
    }

    public void strip() {
        strip(System.err);
    }

    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    public void strip(PrintStream out) {
        strip("embeddedType", 0, out);
    }

    // Captures the output in a byte buffer and decodes it with the platform default charset.
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("embeddedType", 0, out);
        out.flush();
        return (bout.toString());
    }

    // Opens at tabs, writes path one level deeper and closes at the original level. Example: path
    // "lib" and tabs 1 gives a tab then <embeddedType>, two tabs then <path>lib</path>, then a tab
    // then </embeddedType>.
    public void strip(String elementName, int tabs, PrintStream out) {
        beginElement(tabs++, elementName, null, out);
        if (isSetPath()) {
            writeElement(tabs, "path", "" + getPath(), out);
        }
        endElement(tabs - 1, elementName, null, out);
    }

    public Object cloneType() throws JAXBException {
        return cloneEmbeddedType();
    }

    // For a subclass the factory name comes from the class name: package dropped, split on $, four
    // characters cut from each part. Any reflection failure is rethrown inside a RuntimeException.
    public EmbeddedType cloneEmbeddedType() throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        EmbeddedType instance = null;
        if (getClass().getName().equals("jeus.xml.binding.jeusDD.EmbeddedType")) {
            instance = objFact.createEmbeddedType();
        } else {
            String methodName = "create" + getClass().getName().substring(("jeus.xml.binding.jeusDD.").length());
            StringTokenizer stk = new StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName += token.substring(0, token.length() - 4);
            }
            try {
                Method createMethod = objFact.getClass().getMethod(methodName);
                instance = (EmbeddedType) createMethod.invoke(objFact);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    // The path string is shared, not copied, and a null path leaves the target's own value.
    public EmbeddedType cloneType(EmbeddedType instance) throws JAXBException {
        new ObjectFactory();
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetPath()) {
            instance.setPath(getPath());
        }
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    protected String _getElementId(String elementName) {
        return ((String) _elementIdMap.get(elementName));
    }

    // The argument is ignored; the root name is fixed.
    public String getRootName(String dummy) {
        return "jms-server";
    }

    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    // Returns null unless the converted name is Path.
    public String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    // Value equality and the hash both come from the same interface helpers, so they agree.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
