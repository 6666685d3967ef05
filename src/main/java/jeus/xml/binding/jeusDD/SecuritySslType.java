/*
 * Binds a security-ssl descriptor element whose only content is an optional integer port, using
 * JAXB field access. Besides the accessors, it carries the same binding methods as the other
 * descriptor types. strip prints the element as tab-indented XML text, cloneSecuritySslType builds
 * a new instance through ObjectFactory, and cloneType copies the port, default marks and
 * JeusBinding state into it. fillDefault and cleanDefault have empty bodies, so they never set or
 * clear the port.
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
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-sslType", propOrder = {
    "port"
})
public class SecuritySslType implements Serializable, JeusBindingInterface
{

    // Null means absent. With no @XmlElement, JAXB uses the field name port as the element name.
    protected Integer port;

    

    public Integer getPort() {
        return port;
    }

    

    public void setPort(Integer value) {
        this.port = value;
    }

    

    // strip and cloneType both check this, so a null port is neither printed nor copied.
    public boolean isSetPort() {
        return (this.port!= null);
    }


	// Holds a single entry, Port; getElementId returns null for any other converted name.
	private static HashMap _elementIdMap = new HashMap();
	static {
_elementIdMap.put("Port"                             ,"7");
	}	

	// Nothing in this class reads it except cloneType, which copies its entries to the clone.
	@XmlTransient
	HashMap _defaultFillMap = new HashMap();

	@XmlTransient
	private JeusBinding __jeusBinding = new JeusBinding();

	


		public void fillDefault() throws JAXBException {
		
			
	
	}


	

	public void cleanDefault() {

		
	
	}

	// Writes the tabs and then <name>value</name>, or <name/> when value is null.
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

	

	

	public void strip() {
		strip(System.err);	
	}

	public void strip(String elementName, int tabs) {
		strip(elementName, tabs, System.err);
	}

	public void strip(PrintStream out) {
		strip("security-sslType", 0, out);
	}

	public String strip2() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bout, true);
		strip("security-sslType", 0, out);
		out.flush();
		return bout.toString();
	}
	
	// With tabs 0 and port 443, the output is <security-sslType>, then a tab and <port>443</port>,
	// then </security-sslType>; with no port, only the two tags print.
	public void strip(String elementName, int tabs, PrintStream out) {
		
			beginElement(tabs++, elementName, null, out);
		
		

		

            if (this.isSetPort()) {
                // String concatenation turns the Integer into its decimal text.
                writeElement(tabs, "port", ""+this.getPort() , out);
            }

		

		endElement(tabs-1, elementName, null, out);
				
	}
	

    

    public SecuritySslType cloneSecuritySslType() throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        SecuritySslType instance = null;
        String methodName = null;
        // A subclass goes to the reflective factory lookup; a failed lookup or invoke is rethrown
        // as a RuntimeException.
        if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.SecuritySslType")) {
            instance = objFact.createSecuritySslType();
        } else {
            // subclass: build the factory method name from the '$'-separated
            // class name parts, each cut by its last 4 characters
            methodName = "create" + this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            java.util.StringTokenizer stk = new java.util.StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName += token.substring(0, token.length() - 4);
            }
            try {
                Method createMethod = objFact.getClass().getMethod(methodName);
                instance = (SecuritySslType) createMethod.invoke(objFact);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneSecuritySslType();
    }

    public SecuritySslType cloneType(SecuritySslType instance) throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();        
        instance._defaultFillMap.putAll(this._defaultFillMap);
                                    
        if (this.isSetPort()) {
            // Integer is immutable, so the clone shares the same object.
            instance.setPort(this.getPort());
        }
            	                
        // Copies binding state into the JeusBinding the clone already owns.
        this.__jeusBinding.cloneType(instance.getJeusBinding());

		return instance;
	}
	

	

	protected String _getElementId(String elementName) {
		return (String) _elementIdMap.get(elementName);
	}

	// Returns jeus-system whatever argument is given.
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
        
    public String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName, true));
    }
   
    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    // Delegates to the JeusBindingInterface value helper, as hashCode does, so the two stay
    // consistent.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
