package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for hierarchical-propertyType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="hierarchical-propertyType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name-prefix" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="property" type="{}propertyType" maxOccurs="unbounded"/>
 *         &lt;element name="property-group" type="{}hierarchical-propertyType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "hierarchical-propertyType", propOrder = {
        "namePrefix",
        "property",
        "propertyGroup"
})
@XmlSeeAlso({
        // Lets JAXB bind this subclass wherever this type is declared.
        ExternalResourceType.class
})
public class HierarchicalPropertyType
        implements Serializable, jeus.xml.binding.util.JeusBindingInterface
{

    @XmlElement(name = "name-prefix")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String namePrefix;
    // The schema requires at least one property, but an empty or null list is accepted here; strip
    // and cloneType then skip it.
    @XmlElement(required = true)
    protected List<PropertyType> property;
    @XmlElement(name = "property-group")
    protected List<HierarchicalPropertyType> propertyGroup;

    /**
     * Gets the value of the namePrefix property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     *         
     */
    public String getNamePrefix() {
        return namePrefix;
    }

    /**
     * Sets the value of the namePrefix property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     *            
     */
    public void setNamePrefix(String value) {
        this.namePrefix = value;
    }

    public boolean isSetNamePrefix() {
        return (this.namePrefix!= null);
    }

    /**
     * Gets the value of the property property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the property property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProperty().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PropertyType }
     * 
     * 
     */
    public List<PropertyType> getProperty() {
        // Lazily creates the list, so calling the getter turns a null field into an empty list.
        // isSetProperty still reports false until an item is added.
        if (property == null) {
            property = new ArrayList<PropertyType>();
        }
        return this.property;
    }

    // An empty list counts as unset, the same as null.
    public boolean isSetProperty() {
        return ((this.property!= null)&&(!this.property.isEmpty()));
    }

    // Setting the field to null rather than clearing it means the next getProperty call creates a
    // fresh list. Lists obtained earlier no longer belong to this object.
    public void unsetProperty() {
        this.property = null;
    }

    /**
     * Gets the value of the propertyGroup property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the propertyGroup property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPropertyGroup().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link HierarchicalPropertyType }
     * 
     * 
     */
    public List<HierarchicalPropertyType> getPropertyGroup() {
        if (propertyGroup == null) {
            propertyGroup = new ArrayList<HierarchicalPropertyType>();
        }
        return this.propertyGroup;
    }

    public boolean isSetPropertyGroup() {
        return ((this.propertyGroup!= null)&&(!this.propertyGroup.isEmpty()));
    }

    public void unsetPropertyGroup() {
        this.propertyGroup = null;
    }

	private static java.util.HashMap _elementIdMap = new java.util.HashMap();
	@XmlTransient
	java.util.HashMap _defaultFillMap = new java.util.HashMap();

	static {
		// Keys are JavaNamer forms of the three element names; getElementId maps them to these
		// ids.
		_elementIdMap.put("NamePrefix", "373");
		_elementIdMap.put("Property", "374");
		_elementIdMap.put("PropertyGroup", "377");
	}

	// Recurses into every property and nested group, so defaults are filled throughout the whole
	// tree. A cycle among groups would recurse without end.
	public void fillDefault() throws javax.xml.bind.JAXBException {
		// NamePrefix : ./		// NamePrefix has no inite Value or DefaultValue.
		// Property : ./
		if(isSetProperty()) {
			// Modifying the list while iterating throws ConcurrentModificationException.
			List list = getProperty();
			java.util.Iterator iter = list.iterator();
			while(iter.hasNext()) {
				PropertyType variable = (PropertyType)iter.next();
				{
					variable.fillDefault();
				}
			}
		}
		// PropertyGroup : ./
		if(isSetPropertyGroup()) {
			List list = getPropertyGroup();
			java.util.Iterator iter = list.iterator();
			while(iter.hasNext()) {
				HierarchicalPropertyType variable = (HierarchicalPropertyType)iter.next();
				{
					variable.fillDefault();
				}
			}
		}
	}
    // Mirrors fillDefault over the same tree in the same order.
    public void cleanDefault() {
		// NamePrefix : ./		// NamePrefix has no inite Value or DefaultValue.
		// Property : ./
		if(isSetProperty()) {
			List list = getProperty();
			java.util.Iterator iter = list.iterator();
			while(iter.hasNext()) {
				PropertyType variable = (PropertyType)iter.next();
				{
					variable.cleanDefault();
				}
			}
		}
		// PropertyGroup : ./
		if(isSetPropertyGroup()) {
			List list = getPropertyGroup();
			java.util.Iterator iter = list.iterator();
			while(iter.hasNext()) {
				HierarchicalPropertyType variable = (HierarchicalPropertyType)iter.next();
				{
					variable.cleanDefault();
				}
			}
		}
    }

	// Values are not escaped. A null value yields an empty tag, but strip only passes set values.
	private void writeElement(int tabs, String name, String value, java.io.PrintStream out) {
		for(int i=0; i<tabs; i++)
			out.print("\t");
		if(value == null)
			out.println("<"+name+"/>");
		else
			out.println("<"+name+">"+value+"</"+name+">");
	}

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

	public void strip() {
		strip(System.err);
	}
	
	public void strip(String elementName, int tabs) {
		strip(elementName, tabs, System.err);
	}

	public void strip(java.io.PrintStream out) {
		strip("hierarchical-propertyType", 0, out);
	}

	public String strip2() {
		java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
		java.io.PrintStream out = new java.io.PrintStream(bout, true);
		strip("hierarchical-propertyType", 0, out);
		out.flush();
		return bout.toString();
	}

	// Children are written in schema order: name-prefix, each property, then each property-group.
	// Each child is indented one level deeper through the post-increment of tabs.
	public void strip(String elementName, int tabs, java.io.PrintStream out) {
		beginElement(tabs++, elementName, null, out);

		// NamePrefix : ./
		{
			if(isSetNamePrefix())
				writeElement(tabs, "name-prefix", "" + this.getNamePrefix(), out);
		}
		// Property : ./
		if(isSetProperty()) {
			List list = getProperty();
			java.util.Iterator iter = list.iterator();
			while(iter.hasNext()) {
				PropertyType variable = (PropertyType)iter.next();
				// The child gets the caller's element name, so its own default root name is not
				// used here.
				variable.strip("property", tabs, out);
			}
		}
		// PropertyGroup : ./
		if(isSetPropertyGroup()) {
			List list = getPropertyGroup();
			java.util.Iterator iter = list.iterator();
			while(iter.hasNext()) {
				HierarchicalPropertyType variable = (HierarchicalPropertyType)iter.next();
				// Nested groups recurse with the same indentation rule, so depth grows by one tab
				// per level.
				variable.strip("property-group", tabs, out);
			}
		}

		endElement(tabs-1, elementName, null, out);
	}

	// For subclasses, such as ExternalResourceType, the copy is created reflectively to keep the
	// runtime class, and a lookup failure becomes a RuntimeException.
	public HierarchicalPropertyType cloneHierarchicalPropertyType() throws javax.xml.bind.JAXBException {
		ObjectFactory objFact = new ObjectFactory();
		HierarchicalPropertyType instance = null;
		if(getClass().getName().equals("jeus.xml.binding.jeusDD.HierarchicalPropertyType"))
			instance = objFact.createHierarchicalPropertyType();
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
				instance = (HierarchicalPropertyType)createMethod.invoke(objFact);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return cloneType(instance);
	}

	public Object cloneType() throws javax.xml.bind.JAXBException {
		return cloneHierarchicalPropertyType();
	}

	// This is a deep copy: every property and nested group is cloned in turn. Items are appended
	// to the target's existing lists, so a non-empty target gains extra entries rather than being
	// replaced.
	public HierarchicalPropertyType cloneType(HierarchicalPropertyType instance) throws javax.xml.bind.JAXBException {
		ObjectFactory objFact = new ObjectFactory();
		instance._defaultFillMap.putAll(this._defaultFillMap);

		// NamePrefix : ./
		{
			if(isSetNamePrefix())
				instance.setNamePrefix(this.getNamePrefix());
		}
		// Property : ./
		if(isSetProperty()) {
			List list = this.getProperty();
			// Taking the target's list through its getter creates it when absent, and only when
			// the source actually has items.
			List destList = instance.getProperty();
			java.util.Iterator iter = list.iterator();
			while(iter.hasNext()) {
				PropertyType variable = (PropertyType)iter.next();
				destList.add(variable.clonePropertyType());
			}
		}
		// PropertyGroup : ./
		if(isSetPropertyGroup()) {
			List list = this.getPropertyGroup();
			List destList = instance.getPropertyGroup();
			java.util.Iterator iter = list.iterator();
			while(iter.hasNext()) {
				HierarchicalPropertyType variable = (HierarchicalPropertyType)iter.next();
				// Recursive cloning handles nesting of any depth, but a group containing itself
				// would never finish.
				destList.add(variable.cloneHierarchicalPropertyType());
			}
		}
		__jeusBinding.cloneType(instance.getJeusBinding());
		return instance;
	}

	protected String _getElementId(String elementName) {
		return (String)_elementIdMap.get(elementName);
	}

	// The argument is ignored; the result is constant.
	public String getRootName(String dummy) {
		return "jeus-system";
	}

    @XmlTransient
    private jeus.xml.binding.util.JeusBinding __jeusBinding = new jeus.xml.binding.util.JeusBinding();
    public java.util.HashMap getInfoMap() { return __jeusBinding.getInfoMap(); }
    public java.util.ArrayList getComments() { return __jeusBinding.getComments(); }
    public jeus.xml.binding.util.JeusBinding getJeusBinding() { return __jeusBinding; }
	// Returns null for names not among NamePrefix, Property and PropertyGroup after conversion.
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
