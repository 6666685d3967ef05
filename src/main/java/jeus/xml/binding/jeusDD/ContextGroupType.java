/*
 * Holds one context group of a web-container deployment descriptor as a JAXB-bound object, and
 * adds helpers to fill defaults, clean them, dump the object as indented XML and deep-clone it.
 * fillDefault sets a missing attach-stacktrace-on-error to its schema default and records that in
 * _defaultFillMap, and cleanDefault reads the same map to undo only what was filled. Child
 * elements get each operation recursively, so one call on this object covers the whole subtree.
 * Static metadata objects and an element-id table are built once at class load and shared by all
 * instances.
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
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import jeus.xml.binding.metadata.MetadataType;
import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Field access means JAXB reads and writes the fields directly, not through the getters. propOrder
 * sets the order of child elements in marshalled XML, and strip writes the elements in the same
 * order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "context-groupType", propOrder = {
    "groupName",
    "virtualHost",
    "webserverConnection",
    "attachStacktraceOnError",
    "encoding",
    "jspEngine",
    "defaultErrorPage",
    "logging",
    "responseHeader",
    "properties",
    "sessionConfig"
})
public class ContextGroupType
implements Serializable, JeusBindingInterface
{

    // Required in the schema. The collapsing adapter trims the value and reduces inner whitespace
    // runs to single spaces on unmarshal, to match the token type.
    @XmlElement(name = "group-name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String groupName;
    // Stays null until getVirtualHost is first called. There is no setter, so callers change the
    // contents through the live list that getter returns.
    @XmlElement(name = "virtual-host")
    protected List<VirtualHostType> virtualHost;
    @XmlElement(name = "webserver-connection", required = true)
    protected WebserverConnectionType webserverConnection;
    // A Boolean, so null can mean "element absent". fillDefault and cleanDefault rely on that to
    // tell a filled default from a value that was set.
    @XmlElement(name = "attach-stacktrace-on-error", defaultValue = "false")
    protected Boolean attachStacktraceOnError;
    // No @XmlElement here, so the XML element name is the field name; encoding, logging and
    // properties are bound this way.
    protected EncodingType encoding;
    @XmlElement(name = "jsp-engine")
    protected JspEngineType jspEngine;
    @XmlElement(name = "default-error-page")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String defaultErrorPage;
    protected LoggingType logging;
    @XmlElement(name = "response-header")
    protected ResponseHeaderType responseHeader;
    protected PropertiesType properties;
    @XmlElement(name = "session-config")
    protected SessionConfigType sessionConfig;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String value) {
        this.groupName = value;
    }

    // Each isSet method tests only for null. A set value, including an empty string or false,
    // counts as present.
    public boolean isSetGroupName() {
        return (this.groupName!= null);
    }

    // Creates the list on first access, so the result is never null. Calling this alone is enough
    // to make the field non-null, though isSetVirtualHost still reports false until an entry is
    // added.
    public List<VirtualHostType> getVirtualHost() {
        if (virtualHost == null) {
            virtualHost = new ArrayList<VirtualHostType>();
        }
        return this.virtualHost;
    }

    public boolean isSetVirtualHost() {
        // An empty list counts as unset. That keeps fillDefault, strip and cloneType from touching
        // or writing an empty virtual-host collection.
        return ((this.virtualHost!= null)&&(!this.virtualHost.isEmpty()));
    }

    // Drops the whole list; a later getVirtualHost starts a fresh empty one.
    public void unsetVirtualHost() {
        this.virtualHost = null;
    }

    public WebserverConnectionType getWebserverConnection() {
        return webserverConnection;
    }

    public void setWebserverConnection(WebserverConnectionType value) {
        this.webserverConnection = value;
    }

    public boolean isSetWebserverConnection() {
        return (this.webserverConnection!= null);
    }

    // May return null when the element was absent and fillDefault has not run, so unboxing it
    // directly can throw.
    public Boolean isAttachStacktraceOnError() {
        return attachStacktraceOnError;
    }

    public void setAttachStacktraceOnError(Boolean value) {
        this.attachStacktraceOnError = value;
    }

    public boolean isSetAttachStacktraceOnError() {
        return (this.attachStacktraceOnError!= null);
    }

    public EncodingType getEncoding() {
        return encoding;
    }

    public void setEncoding(EncodingType value) {
        this.encoding = value;
    }

    public boolean isSetEncoding() {
        return (this.encoding!= null);
    }

    public JspEngineType getJspEngine() {
        return jspEngine;
    }

    public void setJspEngine(JspEngineType value) {
        this.jspEngine = value;
    }

    public boolean isSetJspEngine() {
        return (this.jspEngine!= null);
    }

    public String getDefaultErrorPage() {
        return defaultErrorPage;
    }

    public void setDefaultErrorPage(String value) {
        this.defaultErrorPage = value;
    }

    public boolean isSetDefaultErrorPage() {
        return (this.defaultErrorPage!= null);
    }

    public LoggingType getLogging() {
        return logging;
    }

    public void setLogging(LoggingType value) {
        this.logging = value;
    }

    public boolean isSetLogging() {
        return (this.logging!= null);
    }

    public ResponseHeaderType getResponseHeader() {
        return responseHeader;
    }

    public void setResponseHeader(ResponseHeaderType value) {
        this.responseHeader = value;
    }

    public boolean isSetResponseHeader() {
        return (this.responseHeader!= null);
    }

    public PropertiesType getProperties() {
        return properties;
    }

    public void setProperties(PropertiesType value) {
        this.properties = value;
    }

    public boolean isSetProperties() {
        return (this.properties!= null);
    }

    public SessionConfigType getSessionConfig() {
        return sessionConfig;
    }

    public void setSessionConfig(SessionConfigType value) {
        this.sessionConfig = value;
    }

    public boolean isSetSessionConfig() {
        return (this.sessionConfig!= null);
    }

    // Static and final, so every instance and every caller gets the same MetadataType object.
    private final static MetadataType virtualHostMetadata;

    static {
        // Runs once during class initialization; the getter returns this object without further
        // work.
        virtualHostMetadata = ((jeus.xml.binding.metadata.MetadataType) jeus.xml.binding.util.Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA=="))
        ;;
    }

    /**
     * Gets the metadata for the virtual-host element
     * 
     */
    public MetadataType getVirtualHostMetadata() {
        return virtualHostMetadata;
    }

    // Parses the literal "false", so this constant is the primitive false.
    private final static boolean defaultAttachStacktraceOnError = (Boolean.valueOf("false").booleanValue());

    /**
     * Gets the default value of the attach-stacktrace-on-error element
     * 
     */
    public boolean getDefaultAttachStacktraceOnError() {
        return defaultAttachStacktraceOnError;
    }

    private final static MetadataType encodingMetadata;

    static {
        encodingMetadata = ((jeus.xml.binding.metadata.MetadataType) jeus.xml.binding.util.Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA=="))
        ;;
    }

    /**
     * Gets the metadata for the encoding element
     * 
     */
    public MetadataType getEncodingMetadata() {
        return encodingMetadata;
    }

    private final static MetadataType jspEngineMetadata;

    static {
        jspEngineMetadata = ((jeus.xml.binding.metadata.MetadataType) jeus.xml.binding.util.Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA=="))
        ;;
    }

    /**
     * Gets the metadata for the jsp-engine element
     * 
     */
    public MetadataType getJspEngineMetadata() {
        return jspEngineMetadata;
    }

    private final static MetadataType defaultErrorPageMetadata;

    static {
        defaultErrorPageMetadata = ((jeus.xml.binding.metadata.MetadataType) jeus.xml.binding.util.Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA=="))
        ;;
    }

    /**
     * Gets the metadata for the default-error-page element
     * 
     */
    public MetadataType getDefaultErrorPageMetadata() {
        return defaultErrorPageMetadata;
    }

    private final static MetadataType loggingMetadata;

    static {
        loggingMetadata = ((jeus.xml.binding.metadata.MetadataType) jeus.xml.binding.util.Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA=="))
        ;;
    }

    /**
     * Gets the metadata for the logging element
     * 
     */
    public MetadataType getLoggingMetadata() {
        return loggingMetadata;
    }

    private final static MetadataType responseHeaderMetadata;

    static {
        responseHeaderMetadata = ((jeus.xml.binding.metadata.MetadataType) jeus.xml.binding.util.Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA=="))
        ;;
    }

    /**
     * Gets the metadata for the response-header element
     * 
     */
    public MetadataType getResponseHeaderMetadata() {
        return responseHeaderMetadata;
    }

    private final static MetadataType propertiesMetadata;

    static {
        propertiesMetadata = ((jeus.xml.binding.metadata.MetadataType) jeus.xml.binding.util.Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA=="))
        ;;
    }

    /**
     * Gets the metadata for the properties element
     * 
     */
    public MetadataType getPropertiesMetadata() {
        return propertiesMetadata;
    }

    /**
     * Fill default values from xsd
     * 
     */
    public void fillDefault()
        throws JAXBException
    {
        // Recurses into each child object that is present, so one call fills defaults for the
        // whole subtree. Absent children are not created.
        if (isSetVirtualHost()) {
            List<VirtualHostType> list = getVirtualHost();
            for (Iterator<VirtualHostType> iter = list.iterator(); iter.hasNext(); ) {
                VirtualHostType _tmp = ((VirtualHostType) iter.next());
                _tmp.fillDefault();
            }
        }
        if (isSetWebserverConnection()) {
            getWebserverConnection().fillDefault();
        }
        // attach-stacktrace-on-error is the only element this method fills. The map entry records
        // that the value came from the default, so cleanDefault can remove it later without
        // touching a value the user set.
        if (!isSetAttachStacktraceOnError()) {
            setAttachStacktraceOnError(getDefaultAttachStacktraceOnError());
            _defaultFillMap.put("attach-stacktrace-on-error", Boolean.TRUE);
        }
        if (isSetEncoding()) {
            getEncoding().fillDefault();
        }
        if (isSetJspEngine()) {
            getJspEngine().fillDefault();
        }
        if (isSetLogging()) {
            getLogging().fillDefault();
        }
        if (isSetResponseHeader()) {
            getResponseHeader().fillDefault();
        }
        if (isSetProperties()) {
            getProperties().fillDefault();
        }
        if (isSetSessionConfig()) {
            getSessionConfig().fillDefault();
        }
    }

    /**
     * Clean default values
     * 
     */
    public void cleanDefault() {
        // Mirrors fillDefault: a child recorded in _defaultFillMap is dropped whole. Otherwise the
        // child is kept and asked to clean its own defaults.
        if (isSetVirtualHost()) {
            List<VirtualHostType> list = getVirtualHost();
            for (Iterator<VirtualHostType> iter = list.iterator(); iter.hasNext(); ) {
                VirtualHostType _tmp = ((VirtualHostType) iter.next());
                _tmp.cleanDefault();
            }
        }
        // Both conditions are needed. A map entry alone does not null the field if it is already
        // unset, and the entry is removed only when the field is actually cleared.
        if ((_defaultFillMap.get("webserver-connection") != null)&&isSetWebserverConnection()) {
            setWebserverConnection(null);
            _defaultFillMap.remove("webserver-connection");
        } else {
            if (isSetWebserverConnection()) {
                getWebserverConnection().cleanDefault();
            }
        }
        // Undoes the fill from fillDefault. After fillDefault then cleanDefault on an object with
        // no value, the field is null again and the key is gone.
        if ((_defaultFillMap.get("attach-stacktrace-on-error") != null)&&isSetAttachStacktraceOnError()) {
            setAttachStacktraceOnError(null);
            _defaultFillMap.remove("attach-stacktrace-on-error");
        }
        if ((_defaultFillMap.get("encoding") != null)&&isSetEncoding()) {
            setEncoding(null);
            _defaultFillMap.remove("encoding");
        } else {
            if (isSetEncoding()) {
                getEncoding().cleanDefault();
            }
        }
        if ((_defaultFillMap.get("jsp-engine") != null)&&isSetJspEngine()) {
            setJspEngine(null);
            _defaultFillMap.remove("jsp-engine");
        } else {
            if (isSetJspEngine()) {
                getJspEngine().cleanDefault();
            }
        }
        if ((_defaultFillMap.get("logging") != null)&&isSetLogging()) {
            setLogging(null);
            _defaultFillMap.remove("logging");
        } else {
            if (isSetLogging()) {
                getLogging().cleanDefault();
            }
        }
        if ((_defaultFillMap.get("response-header") != null)&&isSetResponseHeader()) {
            setResponseHeader(null);
            _defaultFillMap.remove("response-header");
        } else {
            if (isSetResponseHeader()) {
                getResponseHeader().cleanDefault();
            }
        }
        if ((_defaultFillMap.get("properties") != null)&&isSetProperties()) {
            setProperties(null);
            _defaultFillMap.remove("properties");
        } else {
            if (isSetProperties()) {
                getProperties().cleanDefault();
            }
        }
        if ((_defaultFillMap.get("session-config") != null)&&isSetSessionConfig()) {
            setSessionConfig(null);
            _defaultFillMap.remove("session-config");
        } else {
            if (isSetSessionConfig()) {
                getSessionConfig().cleanDefault();
            }
        }
    }

    /**
     * Write an element
     * 
     */
    private void writeElement(int tabs, String name, String value, PrintStream out) {
        // Writes tabs tab characters of indent, so tabs 2 indents with two tabs. The value is
        // printed as given, between tags on one line.
        for (int i = 0; (i<tabs); i = (i + 1)) {
            out.print("\t");
        }
        // A null value produces a self-closing tag such as <name/>.
        if (value == null) {
            out.println((("<"+ name)+"/>"));
        } else {
            out.println(((((("<"+ name)+">")+ value)+"</")+ name)+">");
        }
    }

    /**
     * Begin an element
     * 
     */
    private void beginElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; (i<tabs); i = (i + 1)) {
            out.print("\t");
        }
        out.println((("<"+ name)+">"));
    }

    /**
     * End an element
     * 
     */
    private void endElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; (i<tabs); i = (i + 1)) {
            out.print("\t");
        }
        out.println((("</"+ name)+">"));
    }

    /**
     * Strips the values from the JAXB object and writes result XML to System.err
     * 
     */
    public void strip() {
        strip(System.err);
    }

    /**
     * Strips the values from the JAXB object and writes result XML to System.err
     * 
     */
    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    /**
     * Strips the values from the JAXB object and writes result XML to the given stream
     * 
     */
    public void strip(PrintStream out) {
        strip("context-groupType", 0, out);
    }

    /**
     * Strips the values from the JAXB object and writes result XML to a String
     * 
     */
    public String strip2() {
        // Collects the output in memory; the PrintStream is created with auto-flush, and the
        // explicit flush makes sure all bytes are in bout first.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("context-groupType", 0, out);
        out.flush();
        // Converts the bytes with the platform default charset.
        return bout.toString();
    }

    /**
     * Strips the values from the JAXB object and writes result XML to the given stream based on element name
     * 
     */
    public void strip(String elementName, int tabs, PrintStream out) {
        // Post-increment: the opening tag uses the caller's indent and every child uses one more.
        // With tabs 0, the opening tag has no indent, children get one tab, and the closing tag is
        // back at zero.
        beginElement(tabs ++, elementName, null, out);
        if (isSetGroupName()) {
            // Concatenating with "" turns the value into its string form for writeElement.
            writeElement(tabs, "group-name", (""+ getGroupName()), out);
        }
        if (isSetVirtualHost()) {
            List<VirtualHostType> list = getVirtualHost();
            for (Iterator<VirtualHostType> iter = list.iterator(); iter.hasNext(); ) {
                VirtualHostType _tmp = ((VirtualHostType) iter.next());
                _tmp.strip("virtual-host", tabs, out);
            }
        }
        if (isSetWebserverConnection()) {
            getWebserverConnection().strip("webserver-connection", tabs, out);
        }
        if (isSetAttachStacktraceOnError()) {
            // Writes "true" or "false", because the Boolean is concatenated into a string.
            writeElement(tabs, "attach-stacktrace-on-error", (""+ isAttachStacktraceOnError()), out);
        }
        if (isSetEncoding()) {
            getEncoding().strip("encoding", tabs, out);
        }
        if (isSetJspEngine()) {
            getJspEngine().strip("jsp-engine", tabs, out);
        }
        if (isSetDefaultErrorPage()) {
            writeElement(tabs, "default-error-page", (""+ getDefaultErrorPage()), out);
        }
        if (isSetLogging()) {
            getLogging().strip("logging", tabs, out);
        }
        if (isSetResponseHeader()) {
            getResponseHeader().strip("response-header", tabs, out);
        }
        if (isSetProperties()) {
            getProperties().strip("properties", tabs, out);
        }
        if (isSetSessionConfig()) {
            getSessionConfig().strip("session-config", tabs, out);
        }
        // tabs was raised by one at the start, so subtracting one puts the closing tag at the same
        // indent as the opening tag.
        endElement((tabs -1), elementName, null, out);
    }

    /**
     * Clone by Java reflection
     * 
     */
    public ContextGroupType cloneContextGroupType()
        throws JAXBException
    {
        ObjectFactory _of = new ObjectFactory();
        ContextGroupType _result = null;
        // An object whose runtime class is exactly this class gets a fresh instance from the
        // factory directly. Any subclass takes the reflective path below instead.
        if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.ContextGroupType")) {
            _result = _of.createContextGroupType();
        } else {
            // The suffix after the package name and its dot is split on "$"; the tokens each lose
            // their last four characters (e.g. "Type") and are concatenated to form the factory
            // method name; a class name whose tokens are shorter than four characters makes
            // substring throw.
            String _method = ((("create"+ this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length()))));
            // Worked example: a class named "jeus.xml.binding.jeusDD.ContextGroupType$FooType"
            // gives "createContextGroupType$FooType", which splits into "createContextGroupType"
            // and "FooType" and becomes "createContextGroupFoo".
            StringTokenizer _st = new StringTokenizer(_method, "$");
            _method = "";
            while (_st.hasMoreTokens()) {
                String _tok = _st.nextToken();
                _method = (_method + _tok.substring(0,(_tok.length() -4)));
            }
            try {
                // Looks up a public no-argument ObjectFactory method by the derived name. A
                // missing method, a failed invoke or a result that is not a ContextGroupType is
                // wrapped in a RuntimeException.
                Method _m = _of.getClass().getMethod(_method);
                _result = ((ContextGroupType) _m.invoke(_of));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // The new, still empty instance is filled field by field by cloneType.
        return cloneType(_result);
    }

    /**
     * Programmatically clone all the elements
     * 
     */
    public Object cloneType()
        throws JAXBException
    {
        // Returns Object so the signature can stay generic; the runtime type is whatever
        // cloneContextGroupType produced.
        return cloneContextGroupType();
    }

    /**
     * Programmatically clone all the elements
     * 
     */
    public ContextGroupType cloneType(ContextGroupType _newInstance)
        throws JAXBException
    {
        ObjectFactory _of = new ObjectFactory();
        // Copies the default-fill record first, so cleanDefault on the clone removes the same
        // filled defaults as on the source. Entries already in the target map are kept, except
        // where a copied key replaces them.
        _newInstance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetGroupName()) {
            _newInstance.setGroupName(this.getGroupName());
        }
        if (isSetVirtualHost()) {
            List<VirtualHostType> _srcVirtualHostList = this.getVirtualHost();
            // getVirtualHost creates the target list if needed. Cloned entries are appended, so
            // any entries already in _newInstance stay in front of them.
            List<VirtualHostType> _destVirtualHostList = _newInstance.getVirtualHost();
            for (Iterator<VirtualHostType> iter = _srcVirtualHostList.iterator(); iter.hasNext(); ) {
                VirtualHostType _tmp = ((VirtualHostType) iter.next());
                // Each entry is deep-cloned, so the clone and the source share no VirtualHostType
                // objects.
                _destVirtualHostList.add(_tmp.cloneVirtualHostType());
            }
        }
        if (isSetWebserverConnection()) {
            _newInstance.setWebserverConnection(this.getWebserverConnection().cloneWebserverConnectionType());
        }
        if (isSetAttachStacktraceOnError()) {
            // Strings and Booleans are immutable, so the same objects are assigned; nested types
            // below are deep-cloned through their own clone methods.
            _newInstance.setAttachStacktraceOnError(this.isAttachStacktraceOnError());
        }
        if (isSetEncoding()) {
            _newInstance.setEncoding(this.getEncoding().cloneEncodingType());
        }
        if (isSetJspEngine()) {
            _newInstance.setJspEngine(this.getJspEngine().cloneJspEngineType());
        }
        if (isSetDefaultErrorPage()) {
            _newInstance.setDefaultErrorPage(this.getDefaultErrorPage());
        }
        if (isSetLogging()) {
            _newInstance.setLogging(this.getLogging().cloneLoggingType());
        }
        if (isSetResponseHeader()) {
            _newInstance.setResponseHeader(this.getResponseHeader().cloneResponseHeaderType());
        }
        if (isSetProperties()) {
            _newInstance.setProperties(this.getProperties().clonePropertiesType());
        }
        if (isSetSessionConfig()) {
            _newInstance.setSessionConfig(this.getSessionConfig().cloneSessionConfigType());
        }
        // Passes the new instance's own JeusBinding to this object's binding, so binding state is
        // handled by JeusBinding rather than copied field by field here.
        __jeusBinding.cloneType(_newInstance.getJeusBinding());
        return _newInstance;
    }
    // Static and shared by all instances. It is declared above the static block that fills it, so
    // it already exists when that block runs during class initialization.
    private static HashMap _elementIdMap = new HashMap();

    /**
     * Get element id from elementName of JAXB object which is specified in elementId attribute in schema
     * 
     */
    protected String _getElementId(String elementName) {
        // Returns null for a name with no entry. The keys are the capitalized names put in the
        // static block below.
        return ((String) _elementIdMap.get(elementName));
    }

    /**
     * Get root name in JeusDD
     */
    public String getRootName(String ver) {
        // The version argument is not used; every version gives the same root name.
        return "web-container";
    }
    // A raw map from element name to Boolean.TRUE, one per instance. It has package access and is
    // excluded from XML binding.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();

    /**
     * Get info map for JEUS
     */
    public HashMap getInfoMap() {
        // Delegates to this instance's JeusBinding, so the result reflects that binding's state.
        return __jeusBinding.getInfoMap();
    }

    /**
     * Get comments
     */
    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    /**
     * Get JeusBinding object
     * 
     */
    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }
    // Created with each instance and excluded from XML binding; getInfoMap, getComments,
    // createElement and cloneType all go through it.
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    /**
     * Get element id for JeusDD
     */
    public String getElementId(String elementName) {
        // Converts the given element name with JavaNamer.convert before the lookup, so the
        // converted form has to match one of the keys in _elementIdMap.
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    /**
     * Get element for JeusDD
     */
    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        // Passes this object to JeusBinding, which builds the DOM element from it and the given
        // binding map.
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    static {
        // Runs once at class initialization. There is one entry per bound element, keyed by
        // capitalized name, with the element id as a string.
        _elementIdMap.put("GroupName", "10");
        _elementIdMap.put("VirtualHost", "11");
        _elementIdMap.put("WebserverConnection", "18");
        _elementIdMap.put("AttachStacktraceOnError", "272");
        _elementIdMap.put("Encoding", "273");
        _elementIdMap.put("JspEngine", "283");
        _elementIdMap.put("DefaultErrorPage", "291");
        _elementIdMap.put("Logging", "292");
        _elementIdMap.put("ResponseHeader", "607");
        _elementIdMap.put("Properties", "612");
        _elementIdMap.put("SessionConfig", "616");
    }

    @Override
    public boolean equals(Object object) {
        // Compares by value through JeusBindingInterface rather than by identity. hashCode uses
        // the matching helper, so objects that are equal also hash alike.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
