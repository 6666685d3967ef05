/*
 * Holds the session-cookie settings of a deployment descriptor as a JAXB-bound bean whose seven
 * nullable fields map to XML elements in propOrder sequence, each with an isSet check that treats
 * null as absent. fillDefault puts true into httpOnly only when it is unset and records that in
 * _defaultFillMap, so cleanDefault can later undo just that filled value. strip prints the set
 * fields as tab-indented XML, the clone methods copy set fields into a fresh ObjectFactory
 * instance, and binding metadata, comments and DOM creation go through the per-instance
 * JeusBinding.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "session-cookieType", propOrder = {
    "jsessionidName",
    "version",
    "domain",
    "path",
    "maxAge",
    "secure",
    "httpOnly"
})
public class SessionCookieType
    implements Serializable, JeusBindingInterface
{

    // Bound as a token: CollapsedStringAdapter trims and collapses whitespace runs when the value
    // is read from XML.
    @XmlElement(name = "jsessionid-name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String jsessionidName;
    // Under FIELD access the element name defaults to the field name; null means the element was
    // not present.
    protected Integer version;
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String domain;
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String path;
    @XmlElement(name = "max-age")
    protected Integer maxAge;
    protected Boolean secure;
    // The Java field stays null until set or until fillDefault runs, which lets isSetHttpOnly tell
    // an explicit value from an absent one.
    @XmlElement(name = "http-only", defaultValue = "true")
    protected Boolean httpOnly;

    public String getJsessionidName() {
        return jsessionidName;
    }

    public void setJsessionidName(String value) {
        this.jsessionidName = value;
    }

    // Every isSet method here is a plain null check, so setting a property to null makes it count
    // as absent for strip and cloneType.
    public boolean isSetJsessionidName() {
        return (this.jsessionidName!= null);
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer value) {
        this.version = value;
    }

    public boolean isSetVersion() {
        return (this.version!= null);
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String value) {
        this.domain = value;
    }

    public boolean isSetDomain() {
        return (this.domain!= null);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public boolean isSetPath() {
        return (this.path!= null);
    }

    public Integer getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(Integer value) {
        this.maxAge = value;
    }

    public boolean isSetMaxAge() {
        return (this.maxAge!= null);
    }

    // Returns the wrapper and may return null, so unboxing the result in a boolean context throws
    // NullPointerException when unset.
    public Boolean isSecure() {
        return secure;
    }

    public void setSecure(Boolean value) {
        this.secure = value;
    }

    public boolean isSetSecure() {
        return (this.secure!= null);
    }

    public Boolean isHttpOnly() {
        return httpOnly;
    }

    public void setHttpOnly(Boolean value) {
        this.httpOnly = value;
    }

    public boolean isSetHttpOnly() {
        return (this.httpOnly!= null);
    }
    

    // Shared by all instances and filled once in the static block; keys are capitalised property
    // names as produced for getElementId, values are element id strings.
    private static HashMap _elementIdMap;

    // Keyed by XML element name, it marks properties that fillDefault supplied; it is not bound to
    // XML and cloneType copies it so a clone can clean the same defaults.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    static {
        _elementIdMap = new HashMap();
        _elementIdMap.put("JsessionidName", "623");
        _elementIdMap.put("Version", "624");
        _elementIdMap.put("Domain", "625");
        _elementIdMap.put("Path", "626");
        _elementIdMap.put("MaxAge", "627");
        _elementIdMap.put("Secure", "628");
        _elementIdMap.put("HttpOnly", "629");
    }
               // Matches the defaultValue on the http-only annotation.
               public boolean getDefaultHttpOnly() {
			  return true;
		   }
		  // Example: with httpOnly null it becomes TRUE and "http-only" is recorded; with an
		  // explicit FALSE nothing changes and nothing is recorded.
		  public void fillDefault()
		   throws JAXBException
		   {
			  if ( !isSetHttpOnly() ) {
				 setHttpOnly( getDefaultHttpOnly() );
				 _defaultFillMap.put("http-only", true);
			  }
		   }
// Clears httpOnly only if fillDefault recorded it, so a value set by a caller survives; a second
// call finds no entry and does nothing.
public void cleanDefault(){
		if( _defaultFillMap.get("http-only") != null && isSetHttpOnly() ) {
		   setHttpOnly( null );
			_defaultFillMap.remove("http-only");
		}
}
        // strip calls this only after an isSet check and passes ""+value, so the self-closing
        // branch is not reached from strip.
        private void writeElement(int tabs, String name, String value, PrintStream out) {
                for (int i=0; i<tabs; i++)
                        out.print("\t");
                if (value == null)
                        out.println("<"+name+"/>");
                else
                        out.println("<"+name+">"+value+"</"+name+">");
        }

        private void beginElement(int tabs, String name, String value, PrintStream out) {
                for (int i=0; i<tabs; i++)
                        out.print("\t");
                out.println("<"+name+">");
        }

        private void endElement(int tabs, String name, String value, PrintStream out) {
                for (int i=0; i<tabs; i++)
                        out.print("\t");
                out.println("</"+name+">");
        }

        // Defaults to System.err, the root name session-cookieType and zero indentation.
        public void strip() {
                strip(System.err);
        }

        public void strip(String elementName, int tabs) {
                strip(elementName, tabs, System.err);
        }

        public void strip(PrintStream out) {
                strip("session-cookieType", 0, out);
        }

        // Captures the same output as a String through an in-memory autoflushing stream.
        public String strip2() {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                PrintStream out = new PrintStream(bout, true);
                strip("session-cookieType", 0, out);
                out.flush();
                return bout.toString();
        }

        // tabs++ is post-increment: the opening tag uses the caller's indent, children one tab
        // deeper, and tabs-1 restores it for the closing tag. Example with tabs 0 and only path
        // "/": "<session-cookieType>", then "\t<path>/</path>", then "</session-cookieType>".
        public void strip(String elementName, int tabs, PrintStream out) {
                             beginElement(tabs++, elementName, null, out);
                             if (isSetJsessionidName())
                                     writeElement(tabs, "jsessionid-name", ""+getJsessionidName(), out);
                             if (isSetVersion())
                                     writeElement(tabs, "version", ""+getVersion(), out);
                             if (isSetDomain())
                                     writeElement(tabs, "domain", ""+getDomain(), out);
                             if (isSetPath())
                                     writeElement(tabs, "path", ""+getPath(), out);
                             if (isSetMaxAge())
                                     writeElement(tabs, "max-age", ""+getMaxAge(), out);
                             if (isSetSecure())
                                     writeElement(tabs, "secure", ""+isSecure(), out);
                             if (isSetHttpOnly())
                                     writeElement(tabs, "http-only", ""+isHttpOnly(), out);
                        endElement(tabs-1, elementName, null, out);
                }

                
        // The exact class uses the factory directly; for a subclass the factory method name is
        // derived from the class name. Example: "SessionCookieType$XType" gives tokens
        // "createSessionCookieType" and "XType", each losing its last four characters, so the
        // method looked up is "createSessionCookieX".
        public SessionCookieType cloneSessionCookieType()throws JAXBException {
        		ObjectFactory objFact = new ObjectFactory();
        		SessionCookieType instance = null;
        		if (getClass().getName().equals("jeus.xml.binding.jeusDD.SessionCookieType")) {
        			instance = objFact.createSessionCookieType();
        		} else {
        			String methodName = "create" + getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
        			StringTokenizer stk = new StringTokenizer(methodName, "$");
        			methodName = "";
        			while (stk.hasMoreTokens()) {
        				String token = stk.nextToken();
        				methodName += token.substring(0, token.length() - 4);
        			}
        			try {
        				Method createMethod = objFact.getClass().getMethod(methodName);
        				instance = (SessionCookieType) createMethod.invoke(objFact);
        			} catch (Exception e) {
        				// Any reflection failure, including a missing method, leaves as an
        				// unchecked exception.
        				throw new RuntimeException(e);
        			}
        		}
        		return cloneType(instance);
        	}

        public Object cloneType()
        	throws JAXBException {
        	return cloneSessionCookieType();
        }
        
        // Copies the fill record first, then each set field by reference; fields unset here keep
        // whatever the target already holds. Binding state is copied last into the target's own
        // JeusBinding.
        public SessionCookieType cloneType(SessionCookieType instance)
        	throws JAXBException {
        		new ObjectFactory();
        		instance._defaultFillMap.putAll(this._defaultFillMap);
        	
				if(this.isSetJsessionidName()){
					instance.setJsessionidName(this.getJsessionidName());
				}
				if(this.isSetVersion()){
					instance.setVersion(this.getVersion());
				}
				if(this.isSetDomain()){
					instance.setDomain(this.getDomain());
				}
				if(this.isSetPath()){
					instance.setPath(this.getPath());
				}
				if(this.isSetMaxAge()){
					instance.setMaxAge(this.getMaxAge());
				}
				if(this.isSetSecure()){
					instance.setSecure(this.isSecure());
				}
				if(this.isSetHttpOnly()){
					instance.setHttpOnly(this.isHttpOnly());
				}
			__jeusBinding.cloneType(instance.getJeusBinding());
				
				return instance;
			}
	   protected String _getElementId(String elementName) {
   			return (String) _elementIdMap.get(elementName);
   		}
	   // Returns the same root name whatever element name is passed.
	   public String getRootName(String elementName) {
            			return "web-container";
            		}

   public HashMap getInfoMap(){
      return __jeusBinding.getInfoMap();
   }
   public ArrayList getComments(){
      return __jeusBinding.getComments();
   }
   public JeusBinding getJeusBinding() {
   	return __jeusBinding;
   }

   // The name is converted by JavaNamer before lookup, and any result that is not a key of
   // _elementIdMap yields null.
   public String getElementId(String elementName) {
    return _getElementId(JavaNamer.convert(elementName, true));
   }

   // Passes this instance so the helper builds the element from its fields.
   public Element createElement(Document doc, String tagName, HashMap bindingMap) {
       return __jeusBinding.createElement(doc, tagName, bindingMap, this);
   }
   

    // equals and hashCode delegate to the same interface helpers; changing one without the other
    // would break the hashCode contract.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
