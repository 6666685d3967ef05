/*
 * Binds an asset element that carries only two attributes marked required, state and path, as
 * token strings, and supplies the JeusBindingInterface operations for it. With no child elements,
 * default filling and cleaning do nothing. The text dump is an opening tag carrying the attributes
 * followed by its closing tag, and cloning copies the two strings. Each instance owns a
 * JeusBinding for info-map entries and comments, which cloning passes to the copy, and its
 * element-id map gets no entries in this class.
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

/**
 * <p/>
 * Java class for assetType complex type.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p/>
 * <pre>
 * &lt;complexType name="assetType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="state" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="path" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "assetType")
public class AssetType implements Serializable, JeusBindingInterface {

	/**
	 * Marked required for binding yet null until set; CollapsedStringAdapter collapses whitespace
	 * in both values on unmarshal, and isSet checks decide whether each is written or copied.
	 */
	@XmlAttribute(name = "state", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String state;
	@XmlAttribute(name = "path", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String path;

	/**
	 * Gets the value of the state property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getState() {
		return state;
	}

	/**
	 * Sets the value of the state property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setState(String value) {
		this.state = value;
	}

	/**
	 * Tells if the corresponding field is set or not.
	 * 
	 */
	public boolean isSetState() {
		return (this.state != null);
	}

	/**
	 * Gets the value of the path property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Sets the value of the path property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPath(String value) {
		this.path = value;
	}

	/**
	 * Tells if the corresponding field is set or not.
	 * 
	 */
	public boolean isSetPath() {
		return (this.path != null);
	}

	/**
	 * Nothing in this class adds entries, so getElementId yields null for any name.
	 */
	private static HashMap _elementIdMap = new HashMap();
	/**
	 * Kept for the shared cloning pattern and excluded from XML binding; cloneType copies its keys
	 * to the copy.
	 */
	@XmlTransient
	HashMap _defaultFillMap = new HashMap();
	@XmlTransient
	private JeusBinding __jeusBinding = new JeusBinding();

	/**
	 * Both default hooks are empty because there are no child elements to recurse into.
	 */
	public void fillDefault() throws JAXBException {
	}

	public void cleanDefault() {
	}

	private void writeElement(int tabs, String name, String value,
			PrintStream out) {
		for (int i = 0; i < tabs; i++) {
			out.print("\t");
		}
		if (value == null)
			out.println("<" + name + "/>");
		else
			out.println("<" + name + ">" + value + "</" + name + ">");
	}

	/**
	 * Unlike the other helpers here, it writes the attributes into the opening tag, each only when
	 * set. Example: state active and path /a give <name state="active" path="/a">.
	 */
	private void beginElement(int tabs, String name, String value,
			PrintStream out) {
		for (int i = 0; i < tabs; i++) {
			out.print("\t");
		}
		out.print("<" + name);
		if (isSetState()) {
			out.print(" state=\"" + getState() + "\"");
		}
		if (isSetPath()) {
			out.print(" path=\"" + getPath() + "\"");
		}
		out.println(">");
	}

	private void endElement(int tabs, String name, String value, PrintStream out) {
		for (int i = 0; i < tabs; i++) {
			out.print("\t");
		}
		out.println("</" + name + ">");
	}

	public void strip() {
		strip(System.err);
	}

	public void strip(String name, int tabs) {
		strip(name, tabs, System.err);
	}

	public void strip(PrintStream out) {
		strip("assetType", 0, out);
	}

	/**
	 * Captures the dump in memory through an auto-flushing PrintStream and decodes it with the
	 * platform default charset.
	 */
	public String strip2() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bout, true);
		strip("assetType", 0, out);
		out.flush();
		return bout.toString();
	}

	/**
	 * The tabs++ and tabs - 1 pair puts both tags at the starting depth, and with no children the
	 * dump is exactly two lines.
	 */
	public void strip(String elementName, int tabs, PrintStream out) {
		beginElement(tabs++, elementName, null, out);
		endElement(tabs - 1, elementName, null, out);
	}

	/**
	 * Chooses the factory method by runtime class so a subclass copy keeps its type; reflective
	 * failures are rethrown as unchecked exceptions.
	 */
	public AssetType cloneAssetType() throws JAXBException {
		ObjectFactory objFact = new ObjectFactory();
		AssetType instance = null;
		if (getClass().getName().equals("jeus.xml.binding.jeusDD.AssetType")) {
			instance = objFact.createAssetType();
		} else {
			// For a nested class AssetType$ExtraType the method sought is createAsset plus Extra,
			// giving createAssetExtra; each '$' segment needs at least four characters, since
			// substring runs outside the try block.
			String m = "create"
					+ getClass().getName()
							.substring("jeus.xml.binding.jeusDD.".length());
			StringTokenizer stk = new StringTokenizer(m, "$");
			m = "";
			while (stk.hasMoreTokens()) {
				String e = stk.nextToken();
				m = m + e.substring(0, e.length() - 4);
			}
			try {
				Method createMethod = objFact.getClass().getMethod(m);
				instance = (AssetType) createMethod.invoke(objFact);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return cloneType(instance);
	}

	public Object cloneType() throws JAXBException {
		return cloneAssetType();
	}

	/**
	 * Adds fill-map keys, copies each immutable string only when set, and copies binding metadata
	 * into the target's JeusBinding; unset fields keep the target's values.
	 */
	public AssetType cloneType(AssetType instance) throws JAXBException {
		new ObjectFactory();
		instance._defaultFillMap.putAll(this._defaultFillMap);
		if (isSetState()) {
			instance.setState(getState());
		}
		if (isSetPath()) {
			instance.setPath(getPath());
		}
		__jeusBinding.cloneType(instance.getJeusBinding());
		return instance;
	}

	protected String _getElementId(String elementName) {
		return (String) _elementIdMap.get(elementName);
	}

	/**
	 * Returns a fixed root name and ignores the argument.
	 */
	public String getRootName(String defaultRootName) {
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
	 * Converts the name with JavaNamer first, though with the empty map the lookup gives null.
	 */
	public String getElementId(String elementName) {
		return _getElementId(JavaNamer.convert(elementName, true));
	}

	public Element createElement(Document doc, String elementName,
			HashMap bindingMap) {
		// Delegates DOM element creation to the JeusBinding, passing this object as the source of
		// values.
		return __jeusBinding.createElement(doc, elementName, bindingMap, this);
	}

    /**
     * Equality and hashCode both come from JeusBindingInterface static helpers rather than object
     * identity.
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
