/*
 * Binds an app-target element with optional node-name and engine-container-name tokens and an
 * optional web-context-group child, and supplies the JeusBindingInterface operations over them.
 * The two strings are plain values, while the child is handled recursively: default fill and
 * clean, the text dump and cloning all call into it when it is non-null. Each instance owns a
 * JeusBinding for info-map entries and comments, which cloning passes on to the copy's binding.
 * Element ids come from a class-wide map keyed by converted element names.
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
 * Java class for app-targetType complex type.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p/>
 * <pre>
 * &lt;complexType name="app-targetType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="node-name" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="engine-container-name" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element ref="{}web-context-group" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "app-targetType", propOrder = { "nodeName",
		"engineContainerName", "webContextGroup" })
public class AppTargetType implements Serializable, JeusBindingInterface {

	// CollapsedStringAdapter collapses whitespace in both token fields on unmarshal; null means
	// the element is absent, and isSet checks decide whether each field is written or copied.
	@XmlElement(name = "node-name")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String nodeName;
	@XmlElement(name = "engine-container-name")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String engineContainerName;
	// Null means absent; default handling, dump and clone recurse into it only when set.
	@XmlElement(name = "web-context-group")
	protected WebContextGroupType webContextGroup;

	/**
	 * Gets the value of the nodeName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNodeName() {
		return nodeName;
	}

	/**
	 * Sets the value of the nodeName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNodeName(String value) {
		this.nodeName = value;
	}

	/**
	 * Tells if the corresponding field is set or not.
	 * 
	 */
	public boolean isSetNodeName() {
		return (this.nodeName != null);
	}

	/**
	 * Gets the value of the engineContainerName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEngineContainerName() {
		return engineContainerName;
	}

	/**
	 * Sets the value of the engineContainerName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEngineContainerName(String value) {
		this.engineContainerName = value;
	}

	/**
	 * Tells if the corresponding field is set or not.
	 * 
	 */
	public boolean isSetEngineContainerName() {
		return (this.engineContainerName != null);
	}

	/**
	 * Gets the value of the webContextGroup property.
	 * 
	 * @return possible object is {@link WebContextGroupType }
	 * 
	 */
	public WebContextGroupType getWebContextGroup() {
		return webContextGroup;
	}

	/**
	 * Sets the value of the webContextGroup property.
	 * 
	 * @param value
	 *            allowed object is {@link WebContextGroupType }
	 * 
	 */
	public void setWebContextGroup(WebContextGroupType value) {
		this.webContextGroup = value;
	}

	/**
	 * Tells if the corresponding field is set or not.
	 * 
	 */
	public boolean isSetWebContextGroup() {
		return (this.webContextGroup != null);
	}

	// Three fixed entries, one per property, loaded once per class; any other name makes
	// getElementId return null.
	private static HashMap _elementIdMap = new HashMap();
	static {
		_elementIdMap.put("NodeName", "889");
		_elementIdMap.put("EngineContainerName", "890");
		_elementIdMap.put("WebContextGroup", "891");
	}
	// Marks defaulted children for cleanDefault and is copied by cloneType; excluded from XML
	// binding.
	@XmlTransient
	HashMap _defaultFillMap = new HashMap();
	@XmlTransient
	private JeusBinding __jeusBinding = new JeusBinding();

	public void fillDefault() throws JAXBException {
		if (isSetWebContextGroup()) {
			getWebContextGroup().fillDefault();
		}
	}

	// Only web-context-group is tracked: with its key present and the child set, the child is
	// removed and the key cleared, else a present child cleans itself. The two string fields are
	// left as they are.
	public void cleanDefault() {
		if (_defaultFillMap.get("web-context-group") == null
				|| !isSetWebContextGroup()) {
			if (isSetWebContextGroup()) {
				getWebContextGroup().cleanDefault();
			}
		} else {
			setWebContextGroup(null);
			_defaultFillMap.remove("web-context-group");
		}
	}

	// A null value would give an empty tag, but strip builds the value with "" + getter after an
	// isSet check, so here it always receives text.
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

	private void beginElement(int tabs, String name, String value,
			PrintStream out) {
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
		strip(System.err);
	}

	public void strip(String name, int tabs) {
		strip(name, tabs, System.err);
	}

	public void strip(PrintStream out) {
		strip("app-targetType", 0, out);
	}

	// Captures the dump in memory through an auto-flushing PrintStream and decodes it with the
	// platform default charset.
	public String strip2() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bout, true);
		strip("app-targetType", 0, out);
		out.flush();
		return bout.toString();
	}

	// Writes web-context-group before the two names, unlike the schema order, and skips unset
	// fields. Example at tabs 0 with only nodeName set to n1: the opening tag, then one tab and
	// <node-name>n1</node-name>, then the closing tag.
	public void strip(String elementName, int tabs, PrintStream out) {
		beginElement(tabs++, elementName, null, out);
		if (isSetWebContextGroup()) {
			getWebContextGroup().strip("web-context-group", tabs, out);
		}
		if (isSetNodeName()) {
			writeElement(tabs, "node-name", "" + getNodeName(), out);
		}
		if (isSetEngineContainerName()) {
			writeElement(tabs, "engine-container-name", ""
					+ getEngineContainerName(), out);
		}
		endElement(tabs - 1, elementName, null, out);
	}

	// Chooses the factory method by runtime class so a subclass copy keeps its type; reflective
	// failures are rethrown as unchecked exceptions.
	public AppTargetType cloneAppTargetType() throws JAXBException {
		ObjectFactory objFact = new ObjectFactory();
		AppTargetType instance = null;
		if (getClass().getName().equals("jeus.xml.binding.jeusDD.AppTargetType")) {
			instance = objFact.createAppTargetType();
		} else {
			// For a nested class OuterType$InnerType in this package, the text
			// createOuterType$InnerType splits at '$' into createOuterType and InnerType, each
			// loses four characters, and the method sought is createOuterInner. A segment shorter
			// than four characters throws from substring, outside the try block.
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
				instance = (AppTargetType) createMethod.invoke(objFact);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return cloneType(instance);
	}

	public Object cloneType() throws JAXBException {
		return cloneAppTargetType();
	}

	// Adds fill-map keys to the target, deep-copies the child, shares the immutable strings and
	// copies binding metadata into the target's JeusBinding; unset fields keep the target's
	// values.
	public AppTargetType cloneType(AppTargetType instance) throws JAXBException {
		new ObjectFactory();
		instance._defaultFillMap.putAll(this._defaultFillMap);
		if (isSetWebContextGroup()) {
			instance.setWebContextGroup(getWebContextGroup()
					.cloneWebContextGroupType());
		}
		if (isSetNodeName()) {
			instance.setNodeName(getNodeName());
		}
		if (isSetEngineContainerName()) {
			instance.setEngineContainerName(getEngineContainerName());
		}
		__jeusBinding.cloneType(instance.getJeusBinding());
		return instance;
	}

	protected String _getElementId(String elementName) {
		return (String) _elementIdMap.get(elementName);
	}

	// Returns a fixed root name and ignores the argument.
	public String getRootName(String defaultRootName) {
		return "jeus-system";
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

	// Converts the XML-style name with JavaNamer before the lookup, since the keys are in the
	// capitalized form of the static block.
	public String getElementId(String elementName) {
		return _getElementId(JavaNamer.convert(elementName, true));
	}

	public Element createElement(Document doc, String elementName,
			HashMap bindingMap) {
		return __jeusBinding.createElement(doc, elementName, bindingMap, this);
	}

    // Equality and hashCode both come from JeusBindingInterface static helpers rather than object
    // identity.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
