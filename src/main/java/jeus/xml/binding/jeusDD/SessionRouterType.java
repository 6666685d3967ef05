/*
 * Holds a session-router entry of a deployment descriptor as a JAXB-bound bean: four token strings
 * plus a nested FileDbType, each nullable and tested by an isSet null check. Default handling only
 * recurses into fileDb, while cleanDefault either drops a fileDb recorded in _defaultFillMap or
 * lets it clean itself. strip writes the set fields as tab-indented XML and lets the nested
 * FileDbType print its own block, cloning deep-copies fileDb through its own clone method, and
 * binding metadata, comments and DOM creation go through the per-instance JeusBinding.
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

import jeus.xml.binding.metadata.MetadataType;
import jeus.xml.binding.util.Base64;
import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "session-routerType", propOrder = {
    "engineName",
    "replicationGroup",
    "backupGroup",
    "location",
    "fileDb"
})
public class SessionRouterType
    implements Serializable, JeusBindingInterface
{

    // Marked required for the schema, yet the field is still null until set, and strip and
    // cloneType skip it when null like any other field.
    @XmlElement(name = "engine-name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String engineName;
    @XmlElement(name = "replication-group")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String replicationGroup;
    @XmlElement(name = "backup-group")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String backupGroup;
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String location;
    // Nested complex element; strip, fillDefault, cleanDefault and cloneType all delegate to this
    // object rather than handling its contents here.
    @XmlElement(name = "file-db")
    protected FileDbType fileDb;

    public String getEngineName() {
        return engineName;
    }

    public void setEngineName(String value) {
        this.engineName = value;
    }

    public boolean isSetEngineName() {
        return (this.engineName!= null);
    }

    public String getReplicationGroup() {
        return replicationGroup;
    }

    public void setReplicationGroup(String value) {
        this.replicationGroup = value;
    }

    public boolean isSetReplicationGroup() {
        return (this.replicationGroup!= null);
    }

    public String getBackupGroup() {
        return backupGroup;
    }

    public void setBackupGroup(String value) {
        this.backupGroup = value;
    }

    public boolean isSetBackupGroup() {
        return (this.backupGroup!= null);
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String value) {
        this.location = value;
    }

    public boolean isSetLocation() {
        return (this.location!= null);
    }

    public FileDbType getFileDb() {
        return fileDb;
    }

    public void setFileDb(FileDbType value) {
        this.fileDb = value;
    }

    public boolean isSetFileDb() {
        return (this.fileDb!= null);
    }
    
    
    // Deserialized once when the class loads and shared by all instances through
    // getFileDbMetadata; a failure here would surface at class initialisation.
    private static final MetadataType fileDbMetadata = (MetadataType) Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBzcgARamF2YS5sYW5nLkJvb2xlYW7NIHKA1Zz67gIAAVoABXZhbHVleHAAcHBwcHA=");
	public MetadataType getFileDbMetadata(){
		return fileDbMetadata;
	}

    // Shared lookup from capitalised property name to element id string, filled once in the static
    // block below.
    private static HashMap _elementIdMap;

    // Keyed by XML element name; cleanDefault checks it for "file-db" and cloneType copies it into
    // the clone.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    static {
        _elementIdMap = new HashMap();
        _elementIdMap.put("EngineName", "548");
        _elementIdMap.put("ReplicationGroup", "549");
        _elementIdMap.put("BackupGroup", "550");
        _elementIdMap.put("Location", "551");
        _elementIdMap.put("FileDb", "552");
    }
               
		  // Only fileDb gets defaults, and only when present; with fileDb null this does nothing.
		  public void fillDefault()
		   throws JAXBException
		   {
			  if( isSetFileDb() )
				 getFileDb().fillDefault();
		   }
// A fileDb recorded in _defaultFillMap is removed whole and its record deleted; otherwise a
// present fileDb cleans its own defaults, and a null fileDb is left alone.
public void cleanDefault(){
		if( _defaultFillMap.get("file-db") != null && isSetFileDb() ) {
		  setFileDb(null);
			_defaultFillMap.remove("file-db");
		} else if(isSetFileDb()){
				getFileDb().cleanDefault();
		}
}
        // Reached from strip only after an isSet check with ""+value, so the null branch is not
        // used from strip.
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

        // Defaults to System.err, the root name session-routerType and zero indentation.
        public void strip() {
                strip(System.err);
        }

        public void strip(String elementName, int tabs) {
                strip(elementName, tabs, System.err);
        }

        public void strip(PrintStream out) {
                strip("session-routerType", 0, out);
        }

        // Returns the same text as strip(PrintStream) by writing into an in-memory autoflushing
        // stream.
        public String strip2() {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                PrintStream out = new PrintStream(bout, true);
                strip("session-routerType", 0, out);
                out.flush();
                return bout.toString();
        }

        // tabs++ is post-increment: the opening tag uses the caller's indent, children and the
        // nested file-db block use one tab more, and tabs-1 puts the closing tag back at the
        // caller's indent. Example at tabs 0 with only engine-name "e1": "<session-routerType>",
        // "\t<engine-name>e1</engine-name>", "</session-routerType>".
        public void strip(String elementName, int tabs, PrintStream out) {
                             beginElement(tabs++, elementName, null, out);
                             if (isSetEngineName())
                                     writeElement(tabs, "engine-name", ""+getEngineName(), out);
                             if (isSetReplicationGroup())
                                     writeElement(tabs, "replication-group", ""+getReplicationGroup(), out);
                             if (isSetBackupGroup())
                                     writeElement(tabs, "backup-group", ""+getBackupGroup(), out);
                             if (isSetLocation())
                                     writeElement(tabs, "location", ""+getLocation(), out);
                             if (isSetFileDb())
                                 getFileDb().strip("file-db", tabs, out);
                        endElement(tabs-1, elementName, null, out);
                }

                
        // The exact class is built by the factory; a subclass name is split on "$" and each token
        // loses its last four characters to form the factory method name, so
        // "SessionRouterType$XType" looks up "createSessionRouterX".
        public SessionRouterType cloneSessionRouterType()throws JAXBException {
        		ObjectFactory objFact = new ObjectFactory();
        		SessionRouterType instance = null;
        		if (getClass().getName().equals("jeus.xml.binding.jeusDD.SessionRouterType")) {
        			instance = objFact.createSessionRouterType();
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
        				instance = (SessionRouterType) createMethod.invoke(objFact);
        			} catch (Exception e) {
        				// Reflection failures, including a missing factory method, leave as
        				// unchecked exceptions.
        				throw new RuntimeException(e);
        			}
        		}
        		return cloneType(instance);
        	}

        public Object cloneType()
        	throws JAXBException {
        	return cloneSessionRouterType();
        }
        
        // Strings are copied by reference, while fileDb is replaced by its own clone so the two
        // objects do not share the nested instance. Unset fields leave the target's values
        // unchanged, and binding state is copied last.
        public SessionRouterType cloneType(SessionRouterType instance)
        	throws JAXBException {
        		new ObjectFactory();
        		instance._defaultFillMap.putAll(this._defaultFillMap);
        	
				if(this.isSetEngineName()){
					instance.setEngineName(this.getEngineName());
				}
				if(this.isSetReplicationGroup()){
					instance.setReplicationGroup(this.getReplicationGroup());
				}
				if(this.isSetBackupGroup()){
					instance.setBackupGroup(this.getBackupGroup());
				}
				if(this.isSetLocation()){
					instance.setLocation(this.getLocation());
				}
				if(this.isSetFileDb()){
					instance.setFileDb(this.getFileDb().cloneFileDbType());
				}
			__jeusBinding.cloneType(instance.getJeusBinding());
				
				return instance;
			}
	   protected String _getElementId(String elementName) {
   			return (String) _elementIdMap.get(elementName);
   		}
	   // Fixed root name, independent of the argument.
	   public String getRootName(String elementName) {
            			return "jeus-system";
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

   // Converts the XML element name with JavaNamer and looks it up; names that do not map to a key
   // give null.
   public String getElementId(String elementName) {
    return _getElementId(JavaNamer.convert(elementName, true));
   }

   // Hands this instance to the binding helper, which builds the DOM element from it.
   public Element createElement(Document doc, String tagName, HashMap bindingMap) {
       return __jeusBinding.createElement(doc, tagName, bindingMap, this);
   }
   

    // equals and hashCode use the same interface helpers, which keeps them consistent with each
    // other.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
