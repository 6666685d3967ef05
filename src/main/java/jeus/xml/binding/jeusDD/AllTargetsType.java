/*
 * Holds the optional web-context-group child of an all-targets element as a JAXB-bound value
 * object and adds the operations the JeusBindingInterface contract asks for. Default filling and
 * cleaning, the indented text dump and deep cloning each reach into the WebContextGroupType child
 * only when it is non-null. Each instance owns a JeusBinding that carries info-map entries and
 * comments, and cloning hands that state to the copy's own JeusBinding. Element ids come from a
 * class-wide map keyed by converted element names.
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
 * <p/>
 * Java class for all-targetsType complex type.
 * <p/>
 * <p/>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p/>
 * <pre>
 * &lt;complexType name="all-targetsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}web-context-group" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "all-targetsType", propOrder = { "webContextGroup" })
public class AllTargetsType implements Serializable,
		JeusBindingInterface {

	// Null means the optional element is absent, and every isSet check, dump and clone step tests
	// this field before touching it.
	@XmlElement(name = "web-context-group")
	protected WebContextGroupType webContextGroup;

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

	// Shared by all instances and filled once at class load; getElementId looks names up here, and
	// a name with no entry yields null.
	private static HashMap _elementIdMap = new HashMap();
	static {
		_elementIdMap.put("WebContextGroup", "885");
	}
	// Marks child elements that were filled with defaults and is kept out of XML binding;
	// cleanDefault drops a marked child along with its key, and cloneType copies the keys to the
	// copy.
	@XmlTransient
	HashMap _defaultFillMap = new HashMap();
	@XmlTransient
	private JeusBinding __jeusBinding = new JeusBinding();

	// Only forwards to the child, so a missing web-context-group stays missing and is not created
	// here.
	public void fillDefault() throws JAXBException {
		if (isSetWebContextGroup()) {
			getWebContextGroup().fillDefault();
		}
	}

	// With the web-context-group key present and the child set, the whole child is dropped and the
	// key removed; otherwise a present child cleans its own defaults. Example: key present and
	// child set, so the field becomes null and the key is gone.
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
		strip("all-targetsType", 0, out);
	}

	// Captures the dump in memory through an auto-flushing PrintStream and decodes it with the
	// platform default charset.
	public String strip2() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bout, true);
		strip("all-targetsType", 0, out);
		out.flush();
		return bout.toString();
	}

	// The opening tag goes at depth tabs, tabs++ puts the child at tabs+1, and tabs - 1 brings the
	// closing tag back to the opening depth. Example: tabs 0 puts the tags at column 0 and the
	// child one tab in.
	public void strip(String elementName, int tabs, PrintStream out) {
		beginElement(tabs++, elementName, null, out);
		if (isSetWebContextGroup()) {
			getWebContextGroup().strip("web-context-group", tabs, out);
		}
		endElement(tabs - 1, elementName, null, out);
	}

	// Chooses the factory method by runtime class so a subclass copy keeps its subclass; a failed
	// reflective lookup or invoke is rethrown as an unchecked exception.
	public AllTargetsType cloneAllTargetsType() throws JAXBException {
		ObjectFactory objFact = new ObjectFactory();
		AllTargetsType instance = null;
		if (getClass().getName().equals("jeus.xml.binding.jeusDD.AllTargetsType")) {
			instance = objFact.createAllTargetsType();
		} else {
			// The name is built from the class name minus the package prefix. Each '$'-separated
			// segment loses its last four characters. For example "FooType$BarType" gives
			// "createFoo" and "Bar", joined as "createFooBar".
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
				instance = (AllTargetsType) createMethod.invoke(objFact);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return cloneType(instance);
	}

	public Object cloneType() throws JAXBException {
		return cloneAllTargetsType();
	}

	// Adds fill-map keys to the given target, deep-copies the child through its own clone method
	// and copies binding metadata into the target's JeusBinding; fields unset here keep the
	// target's values.
	public AllTargetsType cloneType(AllTargetsType instance) throws JAXBException {
		new ObjectFactory();
		instance._defaultFillMap.putAll(this._defaultFillMap);
		if (isSetWebContextGroup()) {
			instance.setWebContextGroup(getWebContextGroup()
					.cloneWebContextGroupType());
		}
		__jeusBinding.cloneType(instance.getJeusBinding());
		return instance;
	}

	protected String _getElementId(String elementName) {
		return (String) _elementIdMap.get(elementName);
	}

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

	// The XML-style name goes through JavaNamer first, since the map keys are stored in the
	// capitalized form used in the static block.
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
