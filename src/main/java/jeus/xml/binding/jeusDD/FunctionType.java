package jeus.xml.binding.jeusDD;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for functionType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="functionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="enable-states" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="key" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="page" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="target" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="popup-name" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="popup" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="parameters" type="{http://www.w3.org/2001/XMLSchema}token" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "functionType")
public class FunctionType implements Serializable, jeus.xml.binding.util.JeusBindingInterface {


    /**
     * Every attribute is optional and stored as a collapsed token; null means absent.
     */
    @XmlAttribute(name = "enable-states")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String enableStates;
    @XmlAttribute(name = "key")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String key;
    @XmlAttribute(name = "page")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String page;
    @XmlAttribute(name = "target")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String target;
    @XmlAttribute(name = "popup-name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String popupName;
    @XmlAttribute(name = "popup")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String popup;
    @XmlAttribute(name = "parameters")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String parameters;

    /**
     * Gets the value of the enableStates property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     *         
     */
    public String getEnableStates() {
        return enableStates;
    }

    /**
     * Sets the value of the enableStates property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     *            
     */
    public void setEnableStates(String value) {
        this.enableStates = value;
    }

    /**
     * Each isSet check is a plain null test, so an empty string still counts as set and is still
     * written and cloned.
     */
    public boolean isSetEnableStates() {
        return (this.enableStates!= null);
    }

    /**
     * Gets the value of the key property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     *         
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the value of the key property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     *            
     */
    public void setKey(String value) {
        this.key = value;
    }

    public boolean isSetKey() {
        return (this.key!= null);
    }

    /**
     * Gets the value of the page property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     *         
     */
    public String getPage() {
        return page;
    }

    /**
     * Sets the value of the page property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     *            
     */
    public void setPage(String value) {
        this.page = value;
    }

    public boolean isSetPage() {
        return (this.page!= null);
    }

    /**
     * Gets the value of the target property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     *         
     */
    public String getTarget() {
        return target;
    }

    /**
     * Sets the value of the target property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     *            
     */
    public void setTarget(String value) {
        this.target = value;
    }

    public boolean isSetTarget() {
        return (this.target!= null);
    }

    /**
     * Gets the value of the popupName property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     *         
     */
    public String getPopupName() {
        return popupName;
    }

    /**
     * Sets the value of the popupName property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     *            
     */
    public void setPopupName(String value) {
        this.popupName = value;
    }

    public boolean isSetPopupName() {
        return (this.popupName!= null);
    }

    /**
     * Gets the value of the popup property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     *         
     */
    public String getPopup() {
        return popup;
    }

    /**
     * Sets the value of the popup property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     *            
     */
    public void setPopup(String value) {
        this.popup = value;
    }

    public boolean isSetPopup() {
        return (this.popup!= null);
    }

    /**
     * Gets the value of the parameters property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     *         
     */
    public String getParameters() {
        return parameters;
    }

    /**
     * Sets the value of the parameters property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     *            
     */
    public void setParameters(String value) {
        this.parameters = value;
    }

    public boolean isSetParameters() {
        return (this.parameters!= null);
    }

	/**
	 * Never populated for this type, so getElementId always returns null here.
	 */
	private static java.util.HashMap _elementIdMap = new java.util.HashMap();

	@XmlTransient
	java.util.HashMap _defaultFillMap = new java.util.HashMap();

	/**
	 * Has no body: this type has no defaults to fill or clear.
	 */
	public void fillDefault() throws javax.xml.bind.JAXBException {
	}
    public void cleanDefault() {
    }

	/**
	 * Unused by this type's strip, which writes attributes only, but kept with the same signature
	 * as in the sibling types.
	 */
	private void writeElement(int tabs, String name, String value, java.io.PrintStream out) {
		for(int i=0; i<tabs; i++)
			out.print("\t");
		if(value == null)
			out.println("<"+name+"/>");
		else
			out.println("<"+name+">"+value+"</"+name+">");
	}

	/**
	 * Attributes are written in a fixed order with enable-states last, which differs from field
	 * order. Only set attributes appear, and values are not escaped. The name and value parameters
	 * are what let strip supply the tag name.
	 */
	private void beginElement(int tabs, String name, String value, java.io.PrintStream out) {
		for(int i=0; i<tabs; i++)
			out.print("\t");
		out.print("<"+name);
					if(isSetKey())
				out.print(" key=\""+this.getKey()+"\"");
			if(isSetPage())
				out.print(" page=\""+this.getPage()+"\"");
			if(isSetTarget())
				out.print(" target=\""+this.getTarget()+"\"");
			if(isSetPopupName())
				out.print(" popup-name=\""+this.getPopupName()+"\"");
			if(isSetPopup())
				out.print(" popup=\""+this.getPopup()+"\"");
			if(isSetParameters())
				out.print(" parameters=\""+this.getParameters()+"\"");
			if(isSetEnableStates())
				out.print(" enable-states=\""+this.getEnableStates()+"\"");
			out.println(">");
	}

	private void endElement(int tabs, String name, String value, java.io.PrintStream out) {
		for(int i=0; i<tabs; i++)
			out.print("\t");
		out.println("</"+name+">");
	}

	public void strip() {
		strip(System.err);
	}
	
	public void strip(String elementName, int tabs) {
		strip(elementName, tabs, System.err);
	}

	public void strip(java.io.PrintStream out) {
		strip("functionType", 0, out);
	}

	public String strip2() {
		java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
		java.io.PrintStream out = new java.io.PrintStream(bout, true);
		strip("functionType", 0, out);
		out.flush();
		return bout.toString();
	}

	/**
	 * No child content exists, so the output is always an open tag followed directly by a close
	 * tag, never a self-closing tag.
	 */
	public void strip(String elementName, int tabs, java.io.PrintStream out) {
		beginElement(tabs++, elementName, null, out);
		endElement(tabs-1, elementName, null, out);
	}

	/**
	 * Builds a new instance of the same runtime class and then copies into it; see
	 * cloneType(FunctionType).
	 */
	public FunctionType cloneFunctionType() throws javax.xml.bind.JAXBException {
		ObjectFactory objFact = new ObjectFactory();
		FunctionType instance = null;
		if(getClass().getName().equals("jeus.xml.binding.jeusDD.FunctionType"))
			instance = objFact.createFunctionType();
		else {
			// For subclasses, the factory method name is derived from the class name, with each
			// '$' piece losing its last four characters; a failed lookup is rethrown as
			// RuntimeException.
			String methodName = "create"+getClass().getName().substring("jeus.xml.binding.jeusDD.".length());

			java.util.StringTokenizer stk = new java.util.StringTokenizer(methodName, "$");
			methodName = "";
			while(stk.hasMoreTokens()) {
				String token = stk.nextToken();
				methodName += token.substring(0, token.length()-4);
			}

			try {
				java.lang.reflect.Method createMethod = objFact.getClass().getMethod(methodName);
				instance = (FunctionType)createMethod.invoke(objFact);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return cloneType(instance);
	}

	public Object cloneType() throws javax.xml.bind.JAXBException {
		return cloneFunctionType();
	}

	/**
	 * Copies the seven attributes one by one. Strings are immutable, so sharing the references is
	 * sufficient.
	 */
	public FunctionType cloneType(FunctionType instance) throws javax.xml.bind.JAXBException {
		ObjectFactory objFact = new ObjectFactory();
		instance._defaultFillMap.putAll(this._defaultFillMap);

		// key : null		// key has name
		{
			if(isSetKey())
				instance.setKey(this.getKey());
		}
		// page : null		// page has name
		{
			if(isSetPage())
				instance.setPage(this.getPage());
		}
		// target : null		// target has name
		{
			if(isSetTarget())
				instance.setTarget(this.getTarget());
		}
		// popup-name : null		// popup-name has name
		{
			if(isSetPopupName())
				instance.setPopupName(this.getPopupName());
		}
		// popup : null		// popup has name
		{
			if(isSetPopup())
				instance.setPopup(this.getPopup());
		}
		// parameters : null		// parameters has name
		{
			if(isSetParameters())
				instance.setParameters(this.getParameters());
		}
		// enable-states : null		// enable-states has name
		{
			if(isSetEnableStates())
				instance.setEnableStates(this.getEnableStates());
		}
		__jeusBinding.cloneType(instance.getJeusBinding());
		return instance;
	}

	protected String _getElementId(String elementName) {
		return (String)_elementIdMap.get(elementName);
	}

	/**
	 * The argument is ignored; the result is constant.
	 */
	public String getRootName(String dummy) {
		return "node-specification";
	}

    @XmlTransient
    private jeus.xml.binding.util.JeusBinding __jeusBinding = new jeus.xml.binding.util.JeusBinding();
    public java.util.HashMap getInfoMap() { return __jeusBinding.getInfoMap(); }
    public java.util.ArrayList getComments() { return __jeusBinding.getComments(); }
    public jeus.xml.binding.util.JeusBinding getJeusBinding() { return __jeusBinding; }
	/**
	 * Always null for this type because _elementIdMap is empty.
	 */
	public String getElementId(String elementName) {
		return _getElementId(jeus.xml.binding.util.JavaNamer.convert(elementName, true));
	}
	public org.w3c.dom.Element createElement(org.w3c.dom.Document doc, String tagName, java.util.HashMap bindingMap) {
		return __jeusBinding.createElement(doc, tagName, bindingMap, this);
	}

    @Override
    public boolean equals(Object object) {
        return jeus.xml.binding.util.JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return jeus.xml.binding.util.JeusBindingInterface.valueHashCode(this);
    }
}
