/*
 * Holds the resource section of a deployment descriptor, bound by JAXB field access. It has one
 * optional data, mail, URL, message-bridge, external and JAXR source child each, plus a list of
 * external resources, written in the propOrder sequence. fillDefault, cleanDefault, strip and
 * cloneType all walk the set children in that same order. fillDefault and cleanDefault recurse
 * into the children, strip prints them as tab-indented XML text, and cloneType deep-copies them
 * into a new instance made by ObjectFactory. The transient _defaultFillMap and JeusBinding go with
 * each instance but stay out of the XML; cleanDefault reads the map and cloneType copies both.
 */
package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resourceType", propOrder = {
    "dataSource",
    "mailSource",
    "urlSource",
    "messageBridge",
    "externalSource",
    "externalResource",
    "jaxrSource"
})
public class ResourceType implements Serializable, JeusBindingInterface
{

    // A null single child means the element is absent; each isSet method tests only for null.
    @XmlElement(name = "data-source")
    protected DataSourceType dataSource;
    @XmlElement(name = "mail-source")
    protected MailSourceType mailSource;
    @XmlElement(name = "url-source")
    protected UrlSourceType urlSource;
    @XmlElement(name = "message-bridge")
    protected MessageBridgeType messageBridge;
    @XmlElement(name = "external-source")
    protected ExternalSourceType externalSource;
    // Has no setter; callers change the content through the live list that getExternalResource
    // returns.
    @XmlElement(name = "external-resource")
    protected List<ExternalResourceType> externalResource;
    @XmlElement(name = "jaxr-source")
    protected JaxrSourceType jaxrSource;

    

    public DataSourceType getDataSource() {
        return dataSource;
    }

    

    public void setDataSource(DataSourceType value) {
        this.dataSource = value;
    }

    

    public boolean isSetDataSource() {
        return (this.dataSource!= null);
    }

    

    public MailSourceType getMailSource() {
        return mailSource;
    }

    

    public void setMailSource(MailSourceType value) {
        this.mailSource = value;
    }

    

    public boolean isSetMailSource() {
        return (this.mailSource!= null);
    }

    

    public UrlSourceType getUrlSource() {
        return urlSource;
    }

    

    public void setUrlSource(UrlSourceType value) {
        this.urlSource = value;
    }

    

    public boolean isSetUrlSource() {
        return (this.urlSource!= null);
    }

    

    public MessageBridgeType getMessageBridge() {
        return messageBridge;
    }

    

    public void setMessageBridge(MessageBridgeType value) {
        this.messageBridge = value;
    }

    

    public boolean isSetMessageBridge() {
        return (this.messageBridge!= null);
    }

    

    public ExternalSourceType getExternalSource() {
        return externalSource;
    }

    

    public void setExternalSource(ExternalSourceType value) {
        this.externalSource = value;
    }

    

    public boolean isSetExternalSource() {
        return (this.externalSource!= null);
    }

    

    // Creates the list on the first call and returns that same list, so elements added by the
    // caller are kept by this object.
    public List<ExternalResourceType> getExternalResource() {
        if (externalResource == null) {
            externalResource = new ArrayList<ExternalResourceType>();
        }
        return this.externalResource;
    }

    

    // An empty list counts as unset, the same as null, so fillDefault, cleanDefault, strip and
    // cloneType all skip it.
    public boolean isSetExternalResource() {
        return ((this.externalResource!= null)&&(!this.externalResource.isEmpty()));
    }

    

    public void unsetExternalResource() {
        this.externalResource = null;
    }

    

    public JaxrSourceType getJaxrSource() {
        return jaxrSource;
    }

    

    public void setJaxrSource(JaxrSourceType value) {
        this.jaxrSource = value;
    }

    

    public boolean isSetJaxrSource() {
        return (this.jaxrSource!= null);
    }


	// Maps capitalized child names to element id strings for getElementId; a name with no entry
	// gives null.
	private static HashMap _elementIdMap = new HashMap();
	static {
_elementIdMap.put("DataSource"                       ,"736");
_elementIdMap.put("MailSource"                       ,"800");
_elementIdMap.put("UrlSource"                        ,"806");
_elementIdMap.put("MessageBridge"                    ,"810");
_elementIdMap.put("ExternalSource"                   ,"835");
_elementIdMap.put("ExternalResource"                 ,"848");
_elementIdMap.put("JaxrSource"                       ,"866");
	}	

	// Keyed by XML element name; a non-null value makes cleanDefault drop that child. It is copied
	// into clones but is never serialized.
	@XmlTransient
	HashMap _defaultFillMap = new HashMap();

	// Per-instance binding data behind getInfoMap, getComments and createElement; cloneType copies
	// it into the clone's own JeusBinding.
	@XmlTransient
	private JeusBinding __jeusBinding = new JeusBinding();

	


		// Only forwards to each set child, and to each external resource one by one. Nothing is
		// filled at this level, so an absent child stays absent.
		public void fillDefault() throws JAXBException {
		
			

			if (this.isSetDataSource()) {
				this.getDataSource().fillDefault();
			}

			if (this.isSetMailSource()) {
				this.getMailSource().fillDefault();
			}

			if (this.isSetUrlSource()) {
				this.getUrlSource().fillDefault();
			}

			if (this.isSetMessageBridge()) {
				this.getMessageBridge().fillDefault();
			}

			if (this.isSetExternalSource()) {
				this.getExternalSource().fillDefault();
			}

			if (this.isSetExternalResource()) {
				List list = this.getExternalResource();
				for(Iterator iter = list.iterator(); iter.hasNext(); ) {
					ExternalResourceType type = (ExternalResourceType)iter.next();
					type.fillDefault();
				}
			}

			if (this.isSetJaxrSource()) {
				this.getJaxrSource().fillDefault();
			}

		
	}


	

	// For each single child: when the map holds a non-null entry under the child's XML name, the
	// child is set to null and the entry is removed. The entry stays if the child is already
	// unset. Without an entry, a set child cleans its own defaults.
	public void cleanDefault() {

		
		if(_defaultFillMap.get("data-source") != null) {
			if(isSetDataSource()) {
				setDataSource(null);
				_defaultFillMap.remove("data-source");
			}
		}  else {
			if(isSetDataSource()) {
				getDataSource().cleanDefault();
							}
		}

		
		if(_defaultFillMap.get("mail-source") != null) {
			if(isSetMailSource()) {
				setMailSource(null);
				_defaultFillMap.remove("mail-source");
			}
		}  else {
			if(isSetMailSource()) {
				getMailSource().cleanDefault();
							}
		}

		
		if(_defaultFillMap.get("url-source") != null) {
			if(isSetUrlSource()) {
				setUrlSource(null);
				_defaultFillMap.remove("url-source");
			}
		}  else {
			if(isSetUrlSource()) {
				getUrlSource().cleanDefault();
							}
		}

		
		if(_defaultFillMap.get("message-bridge") != null) {
			if(isSetMessageBridge()) {
				setMessageBridge(null);
				_defaultFillMap.remove("message-bridge");
			}
		}  else {
			if(isSetMessageBridge()) {
				getMessageBridge().cleanDefault();
							}
		}

		
		if(_defaultFillMap.get("external-source") != null) {
			if(isSetExternalSource()) {
				setExternalSource(null);
				_defaultFillMap.remove("external-source");
			}
		}  else {
			if(isSetExternalSource()) {
				getExternalSource().cleanDefault();
							}
		}

		// The list has no map check: each resource is cleaned in place, and the list itself is
		// never removed.
		if (isSetExternalResource()) {
			List list = this.getExternalResource();
			for(Iterator iter = list.iterator(); iter.hasNext(); ) {
				ExternalResourceType type = (ExternalResourceType)iter.next();
				type.cleanDefault();
			}
		}

		
		if(_defaultFillMap.get("jaxr-source") != null) {
			if(isSetJaxrSource()) {
				setJaxrSource(null);
				_defaultFillMap.remove("jaxr-source");
			}
		}  else {
			if(isSetJaxrSource()) {
				getJaxrSource().cleanDefault();
							}
		}

	
	}

	// Writes one line, made of the tabs and then <name>value</name>, or <name/> when value is
	// null; the value is printed as is.
	private void writeElement(int tabs, String name, String value, PrintStream out) { 
        for (int i=0; i<tabs; i++) {
            out.print("\t");
        }
		if (value == null) {
	        out.println("<" + name + "/>");
		} else {
			out.println("<" + name + ">" + value + "</" + name +">");
		}
	}

	// The value argument is ignored here and in endElement; only tabs and name are used.
	private void beginElement(int tabs, String name, String value, PrintStream out) { 
		for (int i=0; i<tabs; i++) {
			out.print("\t");	
		}
		out.println("<" + name + ">");
	}

	private void endElement(int tabs, String name, String value, PrintStream out) { 
		for (int i=0; i<tabs; i++) {
			out.print("\t");
		}
		out.println("</" + name + ">");
	}

	

	

	// Prints to System.err with the root name resourceType at indent 0.
	public void strip() {
		strip(System.err);	
	}

	public void strip(String elementName, int tabs) {
		strip(elementName, tabs, System.err);
	}

	public void strip(PrintStream out) {
		strip("resourceType", 0, out);
	}

	// Collects the same output in memory; toString decodes the bytes with the platform default
	// charset.
	public String strip2() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bout, true);
		strip("resourceType", 0, out);
		out.flush();
		return bout.toString();
	}
	
	// beginElement gets the current tabs, and then tabs grows by one, so the children print one
	// level deeper. endElement at tabs-1 closes at the opening level. For strip("resourceType", 0,
	// out), the tags print at indent 0 and each child starts at indent 1.
	public void strip(String elementName, int tabs, PrintStream out) {
		
			beginElement(tabs++, elementName, null, out);
		
		

		

			

			if (this.isSetDataSource()) {
				this.getDataSource().strip("data-source", tabs, out);
			}

			

			if (this.isSetMailSource()) {
				this.getMailSource().strip("mail-source", tabs, out);
			}

			

			if (this.isSetUrlSource()) {
				this.getUrlSource().strip("url-source", tabs, out);
			}

			

			if (this.isSetMessageBridge()) {
				this.getMessageBridge().strip("message-bridge", tabs, out);
			}

			

			if (this.isSetExternalSource()) {
				this.getExternalSource().strip("external-source", tabs, out);
			}

			
			if (this.isSetExternalResource()) {
				List list = this.getExternalResource();
				for(Iterator iter = list.iterator(); iter.hasNext(); ) {
					ExternalResourceType type = (ExternalResourceType)iter.next();
					// Each list entry prints as its own external-resource element at the same
					// indent.
					type.strip("external-resource", tabs, out);
				}
			}
			

			if (this.isSetJaxrSource()) {
				this.getJaxrSource().strip("jaxr-source", tabs, out);
			}

		

		endElement(tabs-1, elementName, null, out);
				
	}
	

    

    // The exact class name check picks the plain factory method. Any other runtime class is
    // created by reflection, and any failure there, such as no method by that name, is rethrown as
    // a RuntimeException.
    public ResourceType cloneResourceType() throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        ResourceType instance = null;
        String methodName = null;
        if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.ResourceType")) {
            instance = (ResourceType) objFact.createResourceType();
        } else {
            // subclass: build the factory method name from the '$'-separated
            // class name parts, each cut by its last 4 characters
            methodName = "create" + this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            // For a runtime class ResourceType$FooType, the tokens are createResourceType and
            // FooType; they are cut to createResource and Foo, giving createResourceFoo.
            java.util.StringTokenizer stk = new java.util.StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName += token.substring(0, token.length() - 4);
            }
            try {
                Method createMethod = objFact.getClass().getMethod(methodName);
                instance = (ResourceType) createMethod.invoke(objFact);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneResourceType();
    }

    // Fills the given instance instead of making one. Default marks are merged into its map, each
    // set child is replaced by a deep clone made by the child's own clone method, and the binding
    // data is copied last.
    public ResourceType cloneType(ResourceType instance) throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();        
        instance._defaultFillMap.putAll(this._defaultFillMap);
                                    
        if (this.isSetDataSource()) {
            instance.setDataSource(this.getDataSource().cloneDataSourceType());
        }
                            
        if (this.isSetMailSource()) {
            instance.setMailSource(this.getMailSource().cloneMailSourceType());
        }
                            
        if (this.isSetUrlSource()) {
            instance.setUrlSource(this.getUrlSource().cloneUrlSourceType());
        }
                            
        if (this.isSetMessageBridge()) {
            instance.setMessageBridge(this.getMessageBridge().cloneMessageBridgeType());
        }
                            
        if (this.isSetExternalSource()) {
            instance.setExternalSource(this.getExternalSource().cloneExternalSourceType());
        }
                                        if (this.isSetExternalResource()) {
            List srcExternalResourceList = this.getExternalResource();
            // The destination list comes from the getter, so it is created if needed, and clones
            // are appended after any entries the instance already holds.
            List destExternalResourceList = instance.getExternalResource();
            for(Iterator srcExternalResourceIterator = srcExternalResourceList.iterator(); srcExternalResourceIterator.hasNext(); ) {
                ExternalResourceType type = (ExternalResourceType)srcExternalResourceIterator.next(); 
                destExternalResourceList.add(type.cloneExternalResourceType());
            }       
        }
                            
        if (this.isSetJaxrSource()) {
            instance.setJaxrSource(this.getJaxrSource().cloneJaxrSourceType());
        }
                    	                
        // Copies this binding's state into the JeusBinding the instance already owns, instead of
        // replacing it.
        this.__jeusBinding.cloneType(instance.getJeusBinding());

		return instance;
	}
	

	

	protected String _getElementId(String elementName) {
		return (String) _elementIdMap.get(elementName);
	}

	// Ignores its argument and always returns the same root name.
	public String getRootName(String dummy) {
		return "jeus-system";
	}
	
	public HashMap getInfoMap() { 
    	return this.__jeusBinding.getInfoMap();    
 	}
    
    public ArrayList getComments() {
        return this.__jeusBinding.getComments();
    }
        
    public JeusBinding getJeusBinding() {
    	return this.__jeusBinding;
    }
        
    // Converts the name with JavaNamer before the lookup; the map keys are capitalized names such
    // as DataSource.
    public String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName, true));
    }
   
    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    // Equality and hashCode both use the JeusBindingInterface value helpers, which keeps the two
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
