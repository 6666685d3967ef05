/*
 * Binds a deployment-target element whose content is one ordered list mixing target and
 * all-targets children. fillDefault, cleanDefault, strip and cloneType each walk that list the
 * same way: they unwrap any JAXBElement wrapper, then hand each item to its own method of the same
 * name by checking its class. strip writes indented XML-like text for the tree, and
 * cloneDeploymentTargetType builds a new instance through ObjectFactory before cloneType fills it.
 * Each instance carries a JeusBinding that holds its info map and comments.
 */
package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for deployment-targetType complex type.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deployment-targetType", propOrder = {
		"allTargetsOrTarget"
})
public class DeploymentTargetType implements Serializable, JeusBindingInterface
{

	// Each child tag maps to its own class, so unmarshalling picks the item type from the tag, and
	// the single list keeps the children in document order.
	@XmlElements({
			@XmlElement(name = "target", type = AppTargetType.class),
			@XmlElement(name = "all-targets", type = AllTargetsType.class)
	})
	protected List<JeusBindingInterface> allTargetsOrTarget;

	/**
	 * Gets the value of the allTargetsOrTarget property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the allTargetsOrTarget property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getAllTargetsOrTarget().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link AllTargetsType }
	 * {@link AppTargetType }
	 * 
	 * 
	 */
	public List<JeusBindingInterface> getAllTargetsOrTarget()
	{
		// Creating the list on first access lets callers add items without a null check; the list
		// stays unset for isSetAllTargetsOrTarget until it holds at least one item.
		if(allTargetsOrTarget == null)
		{
			allTargetsOrTarget = new ArrayList<JeusBindingInterface>();
		}
		return allTargetsOrTarget;
	}

	/**
	 * Returns true if the list is not null and not empty.
	 */
	public boolean isSetAllTargetsOrTarget()
	{
		// An empty list counts as unset, so every loop guarded by this check is skipped when the
		// list is null or empty.
		return ((this.allTargetsOrTarget!= null)&&(!this.allTargetsOrTarget.isEmpty()));
	}

	// After this, the next call to getAllTargetsOrTarget returns a new empty list.
	public void unsetAllTargetsOrTarget()
	{
		this.allTargetsOrTarget = null;
	}

	// Shared by all instances and filled once in the static block; keys are Java-style element
	// names and values are id strings returned by _getElementId.
	private static HashMap _elementIdMap = new HashMap();
	// Nothing in this class adds entries to it; cloneType copies its entries into the clone.
	@XmlTransient
	HashMap _defaultFillMap = new HashMap();
	@XmlTransient
	private JeusBinding __jeusBinding = new JeusBinding();

	static
	{

		_elementIdMap.put("AllTargets", "884");
		_elementIdMap.put("Target", "888");
	}
	public void fillDefault() throws JAXBException
	{
		if(isSetAllTargetsOrTarget())
		{
			List list = getAllTargetsOrTarget();
			java.util.Iterator iter = list.iterator();
			while(iter.hasNext())
			{
				Object object = iter.next();
				Object obj = null;
				// Unwrapping lets the class checks below work whether the list holds the value
				// itself or a JAXBElement around it.
				if(object instanceof JAXBElement)
				{
					obj = ((JAXBElement)object).getValue();
				}
				else
				{
					obj = object;
				}
			// Items of any other class are passed over without error.
			if(obj instanceof AllTargetsType)
			{

				AllTargetsType type = (AllTargetsType)obj;
				type.fillDefault();
				continue;
			}
			if(obj instanceof AppTargetType)
			{

				AppTargetType type = (AppTargetType)obj;
				type.fillDefault();
				continue;
			}
			}
		}
	}
	// This type has no defaults of its own, so cleanDefault only passes the call on to each child.
	public void cleanDefault()
	{
		if(isSetAllTargetsOrTarget())
		{
			List list = getAllTargetsOrTarget();
			java.util.Iterator iter = list.iterator();
			while(iter.hasNext())
			{
				Object object = iter.next();
				Object obj = null;
				if(object instanceof JAXBElement)
				{
					obj = ((JAXBElement)object).getValue();
				}
				else
				{
					obj = object;
				}
			if(obj instanceof AllTargetsType)
			{

				AllTargetsType type = (AllTargetsType)obj;
				type.cleanDefault();
				continue;
			}
			if(obj instanceof AppTargetType)
			{

				AppTargetType type = (AppTargetType)obj;
				type.cleanDefault();
				continue;
			}
			}
		}
	}

	// Writes tabs tab characters and then the element; a null value gives an empty tag such as
	// <name/>.
	private void writeElement(int tabs, String name, String value, java.io.PrintStream out)
	{
		for(int i=0;i<tabs;i++)
			out.print("	");
		if(value == null) out.println("<"+name+"/>");
		else out.println("<"+name+">"+value+"</"+name+">");
	}
	private void beginElement(int tabs, String name, String value, java.io.PrintStream out)
	{
		for(int i=0;i<tabs;i++)
			out.print("	");
		out.println("<"+name+">");
	}
	private void endElement(int tabs, String name, String value, java.io.PrintStream out)
	{
		for(int i=0;i<tabs;i++)
			out.print("	");
		out.println("</"+name+">");
	}
	public void strip()
	{
		strip(System.err);
	}
	public void strip(String elementName, int tabs)
	{
		strip(elementName, tabs, System.err);
	}
	public void strip(PrintStream out)
	{
		strip("deployment-targetType", 0, out);
	}
	// Renders into an in-memory buffer and returns the text, decoded with the platform default
	// charset.
	public String strip2()
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bout, true);
		strip("deployment-targetType", 0, out);
		out.flush();
		return bout.toString();
	}
	public void strip(String elementName, int tabs, PrintStream out)
	{
		// The opening tag is written at the current depth and tabs is raised, so children indent
		// one level deeper; endElement gets tabs-1 so the closing tag lines up with the opening
		// one (depth 0 opens at 0, children at 1, closes at 0).
		this.beginElement(tabs++, elementName, null, out);
		if(isSetAllTargetsOrTarget())
		{
			List list = getAllTargetsOrTarget();
			java.util.Iterator iter = list.iterator();
			while(iter.hasNext())
			{
				Object object = iter.next();
				Object obj = null;
				if(object instanceof JAXBElement)
				{
					obj = ((JAXBElement)object).getValue();
				}
				else
				{
					obj = object;
				}
				// A value whose class is outside the jeusDD binding package is written as one text
				// element, named after its wrapper's local name.
				if(!obj.getClass().getName().startsWith("jeus.xml.binding.jeusDD"))
				{
					writeElement(tabs, "" + ((JAXBElement)object).getName().getLocalPart(), "" + obj, out);
				}
				// Binding children write themselves, using the same tag names as the XmlElements
				// mapping.
				if(obj instanceof AllTargetsType)
				{

					AllTargetsType type = (AllTargetsType)obj;
					type.strip("all-targets", tabs, out);
					continue;
				}
				if(obj instanceof AppTargetType)
				{

					AppTargetType type = (AppTargetType)obj;
					type.strip("target", tabs, out);
					continue;
				}
			}
		}
		this.endElement(tabs-1, elementName, null, out);
	}
	public DeploymentTargetType cloneDeploymentTargetType() throws JAXBException
	{
		ObjectFactory objFact = new ObjectFactory();
		DeploymentTargetType instance = null;
		// The exact class is built straight from the factory; a subclass has its factory method
		// name derived below and called by reflection.
		if(this.getClass().getName().equals("jeus.xml.binding.jeusDD.DeploymentTargetType"))
		{
			instance = objFact.createDeploymentTargetType();
		}
		else
		{
			// The package prefix is removed, the name is split on '$', and the last four
			// characters are dropped from each piece before the pieces are joined; for a class
			// XType$YType, "createXType$YType" gives pieces "createXType" and "YType", which
			// become "createXY".
			String methodName = "create"+this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
			StringTokenizer stk = new StringTokenizer(methodName, "$");
			methodName = "";
			while(stk.hasMoreTokens())
			{
				String token = stk.nextToken();
				methodName += token.substring(0, token.length()-4);
			}
			try
			{
				java.lang.reflect.Method createMethod = objFact.getClass().getMethod(methodName);
				instance = (DeploymentTargetType)createMethod.invoke(objFact);
			}
			catch(Exception e)
			{
				// Any reflection failure, such as no method with the derived name, surfaces
				// unchecked as a RuntimeException.
				throw new RuntimeException(e);
			}
		}
		return cloneType(instance);
	}
	public Object cloneType() throws JAXBException
	{
		return cloneDeploymentTargetType();
	}
	// Each child is deep-cloned through its own cloneType and appended to the instance's list, so
	// items already in that list stay ahead of the copies.
	public DeploymentTargetType cloneType(DeploymentTargetType instance) throws JAXBException
	{
		new ObjectFactory();
		instance._defaultFillMap.putAll(this._defaultFillMap);
		if(isSetAllTargetsOrTarget())
		{
			List srcAllTargetsOrTargetList = this.getAllTargetsOrTarget();
			List destAllTargetsOrTargetList = instance.getAllTargetsOrTarget();
			java.util.Iterator srcAllTargetsOrTargetIterator = srcAllTargetsOrTargetList.iterator();
			while(srcAllTargetsOrTargetIterator.hasNext())
			{
				Object object = srcAllTargetsOrTargetIterator.next();
				Object obj = null;
				if(object instanceof JAXBElement)
				{
					obj = ((JAXBElement)object).getValue();
				}
				else
				{
					obj = object;
				}
			if(obj instanceof AllTargetsType)
			{
				AllTargetsType nested = (AllTargetsType)((AllTargetsType)obj).cloneType();
				destAllTargetsOrTargetList.add(nested);
				continue;
			}
			if(obj instanceof AppTargetType)
			{
				AppTargetType nested = (AppTargetType)((AppTargetType)obj).cloneType();
				destAllTargetsOrTargetList.add(nested);
				continue;
			}
			}
		}
		// Binding metadata is copied last into the instance's own JeusBinding.
		this.__jeusBinding.cloneType(instance.getJeusBinding());
		return instance;
	}

	protected String _getElementId(String elementName)
	{
		return (String)_elementIdMap.get(elementName);
	}

	// The argument is ignored; the root name is always "jeus-system".
	public String getRootName(String dummy)
	{
		return "jeus-system";
	}

	public HashMap getInfoMap()
	{
		return __jeusBinding.getInfoMap();
	}

	public ArrayList getComments()
	{
		return __jeusBinding.getComments();
	}

	public JeusBinding getJeusBinding()
	{
		return __jeusBinding;
	}

	// The name is converted with JavaNamer.convert before lookup, and a name not in _elementIdMap
	// yields null.
	public String getElementId(String elementName) {
		return _getElementId(jeus.xml.binding.util.JavaNamer.convert(elementName,true));
	}

	public Element createElement(Document doc, String tagName, HashMap bindingMap)
	{
		return __jeusBinding.createElement(doc, tagName, bindingMap,this);
	}

    // Equality and hashing both go through JeusBindingInterface helpers, which keeps them
    // consistent with each other.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
