/*
 * Maps a JAXB file-storage element holding one required whitespace-collapsed "path" token, with
 * helpers around it. The strip methods print a tab-indented XML-like dump of the object to a
 * stream or a String. cloneFileStorageType creates a fresh instance through ObjectFactory, then
 * cloneType(instance) copies the path, the default-fill map and the binding data into it. Equality
 * and hashing go to JeusBindingInterface's value helpers.
 */
package jeus.xml.binding.jeusDD;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for file-storageType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="file-storageType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="path" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "file-storageType", propOrder = {
        "path"
})
public class FileStorageType
        implements Serializable,  jeus.xml.binding.util.JeusBindingInterface {


    // CollapsedStringAdapter trims the token and collapses internal whitespace runs when it is
    // read or written.
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String path;

    /**
     * Gets the value of the path property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     *         
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the value of the path property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     *            
     */
    public void setPath(String value) {
        this.path = value;
    }

    // Only null counts as unset, so an empty string is still printed and cloned.
    public boolean isSetPath() {
        return (this.path!= null);
    }

	// Static and shared by every instance; _getElementId reads it with the already converted name,
	// so only the key "Path" resolves.
	private static java.util.HashMap _elementIdMap = new java.util.HashMap();
	// Excluded from binding; cloneType copies its entries into the target's map.
	@XmlTransient
	java.util.HashMap _defaultFillMap = new java.util.HashMap();

	static {
		_elementIdMap.put("Path", "220");
	}

	// Both default hooks do nothing here; they exist to satisfy the binding interface.
	public void fillDefault() throws javax.xml.bind.JAXBException {
	}
    public void cleanDefault() {
    }

	// Prints the value verbatim between tags; a null value yields a self-closing tag.
	private void writeElement(int tabs, String name, String value, java.io.PrintStream out) {
		for(int i=0; i<tabs; i++)
			out.print("\t");
		if(value == null)
			out.println("<"+name+"/>");
		else
			out.println("<"+name+">"+value+"</"+name+">");
	}

	// The value argument is ignored; only the tag name and indentation are printed.
	private void beginElement(int tabs, String name, String value, java.io.PrintStream out) {
		for(int i=0; i<tabs; i++)
			out.print("\t");
		out.println("<"+name+">");
	}

	private void endElement(int tabs, String name, String value, java.io.PrintStream out) {
		for(int i=0; i<tabs; i++)
			out.print("\t");
		out.println("</"+name+">");
	}

	// The no-stream overloads write to System.err.
	public void strip() {
		strip(System.err);
	}
	
	public void strip(String elementName, int tabs) {
		strip(elementName, tabs, System.err);
	}

	public void strip(java.io.PrintStream out) {
		strip("file-storageType", 0, out);
	}

	// Captures the same dump in memory and decodes it with the platform default charset.
	public String strip2() {
		java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
		java.io.PrintStream out = new java.io.PrintStream(bout, true);
		strip("file-storageType", 0, out);
		out.flush();
		return bout.toString();
	}

	public void strip(String elementName, int tabs, java.io.PrintStream out) {
		beginElement(tabs++, elementName, null, out);

		// Path : ./
		{
			if(isSetPath())
				writeElement(tabs, "path", "" + this.getPath(), out);
		}
		endElement(tabs-1, elementName, null, out);
	}

	// For a subclass, the factory method name comes from the class name:
	// "jeus.xml.binding.jeusDD.XType$YType" becomes "createXType$YType", is split on '$', and
	// drops four characters per token, giving "createXY". A failed reflective lookup or call is
	// rethrown as RuntimeException.
	public FileStorageType cloneFileStorageType() throws javax.xml.bind.JAXBException {
		ObjectFactory objFact = new ObjectFactory();
		FileStorageType instance = null;
		if(getClass().getName().equals("jeus.xml.binding.jeusDD.FileStorageType"))
			instance = objFact.createFileStorageType();
		else {
			String methodName = "create"+getClass().getName().substring("jeus.xml.binding.jeusDD.".length());

			java.util.StringTokenizer stk = new java.util.StringTokenizer(methodName, "$");
			methodName = "";
			while(stk.hasMoreTokens()) {
				String token = stk.nextToken();
				methodName += token.substring(0, token.length()-4);
			}

			try {
				java.lang.reflect.Method createMethod = objFact.getClass().getMethod(methodName);
				instance = (FileStorageType)createMethod.invoke(objFact);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return cloneType(instance);
	}

	public Object cloneType() throws javax.xml.bind.JAXBException {
		return cloneFileStorageType();
	}

	// Fills and returns the caller's instance rather than a new one; the path is copied only when
	// set, so an existing target value survives otherwise.
	public FileStorageType cloneType(FileStorageType instance) throws javax.xml.bind.JAXBException {
		ObjectFactory objFact = new ObjectFactory();
		
		instance._defaultFillMap.putAll(this._defaultFillMap);

		// Path : ./		
		{
			if(isSetPath())
				instance.setPath(this.getPath());
		}
		__jeusBinding.cloneType(instance.getJeusBinding());
		return instance;
	}

	protected String _getElementId(String elementName) {
		return (String)_elementIdMap.get(elementName);
	}

	// Returns "jms-server" whatever the argument.
	public String getRootName(String dummy) {
		return "jms-server";
	}

    @XmlTransient
    private jeus.xml.binding.util.JeusBinding __jeusBinding = new jeus.xml.binding.util.JeusBinding();
    public java.util.HashMap getInfoMap() { return __jeusBinding.getInfoMap(); }
    public java.util.ArrayList getComments() { return __jeusBinding.getComments(); }
    public jeus.xml.binding.util.JeusBinding getJeusBinding() { return __jeusBinding; }
	// Converts the name with JavaNamer.convert before the lookup; an unknown name returns null.
	public String getElementId(String elementName) {
		return _getElementId(jeus.xml.binding.util.JavaNamer.convert(elementName, true));
	}
	public org.w3c.dom.Element createElement(org.w3c.dom.Document doc, String tagName, java.util.HashMap bindingMap) {
		return __jeusBinding.createElement(doc, tagName, bindingMap, this);
	}

    // equals and hashCode both delegate to the same helper class, so changes to one should go with
    // the other.
    @Override
    public boolean equals(Object object) {
        return jeus.xml.binding.util.JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return jeus.xml.binding.util.JeusBindingInterface.valueHashCode(this);
    }
}
