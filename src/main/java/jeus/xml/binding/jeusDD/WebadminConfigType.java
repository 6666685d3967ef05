/*
 * Binds the webadmin configuration element: two optional Boolean flags whose schema default is
 * false, optional plain and SSL listener sub-elements, and a repeatable allowed-server list.
 * fillDefault writes false into unset flags, records each filled key in _defaultFillMap, and then
 * recurses into whichever listeners are present. cleanDefault uses that map to null out values
 * that were only defaults, so a fill, edit, clean sequence returns the object to its sparse form.
 * strip renders the object and its listeners as indented text. cloneWebadminConfigType builds a
 * fresh instance through ObjectFactory, after which cloneType deep-copies the listeners and copies
 * the remaining fields.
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

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webadmin-configType", propOrder = {
    "suspendOnBoot",
    "useBaseport",
    "plainListener",
    "sslListener",
    "allowedServer"
})
public class WebadminConfigType
    implements Serializable, JeusBindingInterface
{
    // Null means the element was absent from the XML; the schema default false is applied only by
    // fillDefault, never by the getter.
    @XmlElement(name = "suspend-on-boot", defaultValue = "false")
    protected Boolean suspendOnBoot;
    @XmlElement(name = "use-baseport", defaultValue = "false")
    protected Boolean useBaseport;
    // Nested listener elements manage their own defaults, which fillDefault and cleanDefault reach
    // by recursion.
    @XmlElement(name = "plain-listener")
    protected PlainListenerType plainListener;
    @XmlElement(name = "ssl-listener")
    protected SslListenerType sslListener;
    // Repeated element that stays null until getAllowedServer creates it.
    @XmlElement(name = "allowed-server")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected List<String> allowedServer;
    public WebadminConfigType () {
        super();
    }

    // Returns the boxed value, which is null when the element was absent and fillDefault has not
    // run, so unboxing it directly would throw.
    public Boolean isSuspendOnBoot() {
        return suspendOnBoot;
    }

    public void setSuspendOnBoot(Boolean value) {
        this.suspendOnBoot = value;
    }

    public boolean isSetSuspendOnBoot() {
        return (this.suspendOnBoot!= null);
    }

    public Boolean isUseBaseport() {
        return useBaseport;
    }

    public void setUseBaseport(Boolean value) {
        this.useBaseport = value;
    }

    public boolean isSetUseBaseport() {
        return (this.useBaseport!= null);
    }

    public PlainListenerType getPlainListener() {
        return plainListener;
    }

    public void setPlainListener(PlainListenerType value) {
        this.plainListener = value;
    }

    public boolean isSetPlainListener() {
        return (this.plainListener!= null);
    }

    public SslListenerType getSslListener() {
        return sslListener;
    }

    public void setSslListener(SslListenerType value) {
        this.sslListener = value;
    }

    public boolean isSetSslListener() {
        return (this.sslListener!= null);
    }

    // Creates the list on first use and returns the live instance, so callers edit the allowed
    // servers in place.
    public List<String> getAllowedServer() {
        if (allowedServer == null) {
            allowedServer = new ArrayList<String>();
        }
        return this.allowedServer;
    }

    // An empty list counts as unset, so strip and cloneType skip it.
    public boolean isSetAllowedServer() {
        return ((this.allowedServer != null) && (!this.allowedServer.isEmpty()));
    }

    public void unsetAllowedServer() {
        this.allowedServer = null;
    }
        // Shared by all instances; maps capitalized property names to id strings and is filled
        // once by the static block below.
        private static HashMap _elementIdMap = new HashMap();


    // Keys are XML element names such as suspend-on-boot; an entry means the current value came
    // from fillDefault rather than from the document.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();

        @XmlTransient
        private JeusBinding __jeusBinding = new JeusBinding();

        static {
            WebadminConfigType._elementIdMap.put("SuspendOnBoot", "409");
        WebadminConfigType._elementIdMap.put("UseBaseport", "410");
        WebadminConfigType._elementIdMap.put("PlainListener", "411");
        WebadminConfigType._elementIdMap.put("SslListener", "414");
        WebadminConfigType._elementIdMap.put("AllowedServer", "431");
        }

        // Supplies the value fillDefault stores; it is autoboxed to Boolean.FALSE when set.
        public boolean getDefaultSuspendOnBoot() {
            return false;
        }

        public boolean getDefaultUseBaseport() {
            return false;
        }

        // Only null fields are filled, so values read from XML are kept; for example, with
        // suspendOnBoot null and useBaseport true, afterwards suspendOnBoot is false and the map
        // holds only suspend-on-boot. Missing listeners are not created, and only existing ones
        // get their own defaults.
        public void fillDefault()
        throws JAXBException
    {
            if (!this.isSetSuspendOnBoot()) {
                this.setSuspendOnBoot(getDefaultSuspendOnBoot());
                this._defaultFillMap.put(("suspend-on-boot"), Boolean.TRUE);
            }

            if (!this.isSetUseBaseport()) {
                this.setUseBaseport(getDefaultUseBaseport());
                this._defaultFillMap.put(("use-baseport"), Boolean.TRUE);
            }

            if (isSetPlainListener()) {
                this.getPlainListener().fillDefault();
            }

            if (isSetSslListener()) {
                this.getSslListener().fillDefault();
            }
}

        // Clears a field only when the map marks it and it is still non-null, then drops the mark;
        // values are not compared, so a marked flag that was changed after fillDefault is cleared
        // as well.
        public void cleanDefault() {
            if ((this._defaultFillMap.get(("suspend-on-boot")) != null) && (this.isSetSuspendOnBoot())) {
                this.setSuspendOnBoot(null);
                this._defaultFillMap.remove(("suspend-on-boot"));
            }

            if ((this._defaultFillMap.get(("use-baseport")) != null) && (this.isSetUseBaseport())) {
                this.setUseBaseport(null);
                this._defaultFillMap.remove(("use-baseport"));
            }

            // A listener marked as default-filled is dropped whole; otherwise an existing listener
            // cleans its own defaults.
            if ((this._defaultFillMap.get(("plain-listener")) != null) && (this.isSetPlainListener())) {
                this.setPlainListener(null);
                this._defaultFillMap.remove(("plain-listener"));
            } else if (isSetPlainListener()){
                this.getPlainListener().cleanDefault();
            }

            if ((this._defaultFillMap.get(("ssl-listener")) != null) && (this.isSetSslListener())) {
                this.setSslListener(null);
                this._defaultFillMap.remove(("ssl-listener"));
            } else if (isSetSslListener()){
                this.getSslListener().cleanDefault();
            }

            return ;
        }

        // Prints one indented line; a null value gives a self-closing tag.
        private void writeElement(int tabs, String name, String value, PrintStream out) {
            for (int i = 0; i < tabs; ++i) {
                out.print(("\t"));
            }
            if (value == null) {
                out.println(((("<" + name) + "/>")));
            } else {
                out.println(((((("<" + name) + ">") + value) + "</") + name) + ">");
            }
        }

        private void beginElement(int tabs, String name, String value, PrintStream out) {
            for (int i = 0; i < tabs; ++i) {
                out.print(("\t"));
            }
            out.println(("<" + name + ">"));
        }

        private void endElement(int tabs, String name, String value, PrintStream out) {
            for (int i = 0; i < tabs; ++i) {
                out.print(("\t"));
            }
            out.println(("</" + name + ">"));
        }

        public void strip() {
            this.strip(System.err);
        }

        public void strip(String elementName, int tabs) {
            this.strip(elementName, tabs, System.err);
        }

        public void strip(PrintStream out) {
            this.strip("webadmin-configType", 0, out);
        }

        public String strip2() {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            PrintStream out = new PrintStream(bout, true);
            this.strip("webadmin-configType", 0, out);
            out.flush();
            return bout.toString();
        }

        // Children appear in propOrder sequence, and Booleans print as true or false through
        // string concatenation. Listeners receive the already-incremented tabs, so at tabs 0 the
        // plain-listener start tag follows one tab and its children follow two.
        public void strip(String elementName, int tabs, PrintStream out) {

            this.beginElement((tabs++), elementName, null, out);
            if (this.isSetSuspendOnBoot()) {
                this.writeElement(tabs, "suspend-on-boot", ("" + this.isSuspendOnBoot()), out);
            }
            if (this.isSetUseBaseport()) {
                this.writeElement(tabs, "use-baseport", ("" + this.isUseBaseport()), out);
            }
            if (this.isSetPlainListener()) {
                     this.getPlainListener().strip("plain-listener", tabs, out);
            }
            if (this.isSetSslListener()) {
                     this.getSslListener().strip("ssl-listener", tabs, out);
            }
            if (this.isSetAllowedServer()) {
                List list = this.getAllowedServer();
                Iterator iter = list.iterator();
                while (iter.hasNext()) {
                    this.writeElement(tabs, "allowed-server", (iter.next().toString()), out);
                }
            }

            this.endElement((tabs -1), elementName, null, out);
        }

        // Chooses the factory method from the runtime class name so that a subclass gets an
        // instance of its own type; any reflection failure is rethrown unchecked.
        public WebadminConfigType cloneWebadminConfigType()
        throws JAXBException
    {

            ObjectFactory objFact = new ObjectFactory();
            WebadminConfigType instance = null;

            if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.WebadminConfigType")) {
                instance = objFact.createWebadminConfigType();
            } else {
                // Each '$'-separated piece loses its last four characters; for example a top-level
                // subclass FooType gives createFoo.
                String methodName = ("create" + this.getClass().getName().substring(("jeus.xml.binding.jeusDD.").length()));
                StringTokenizer stk = new StringTokenizer(methodName, "$");
                methodName = "";
                while (stk.hasMoreTokens()) {
                    String token = stk.nextToken();
                    methodName += token.substring(0, (token.length() - 4));
                }
                try
                {
                    Method createMethod = objFact.getClass().getMethod(methodName);
                    instance = ((WebadminConfigType) createMethod.invoke(objFact));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            return this.cloneType(instance);
        }

        public Object cloneType()
        throws JAXBException
    {

            return this.cloneWebadminConfigType();
        }

        // Listeners are deep-copied through their own clone methods, so the copy shares no
        // listener objects with the source. Allowed servers are appended to the target's list. The
        // default-fill marks are copied first, so cleanDefault on the copy removes the same
        // defaults.
        public WebadminConfigType cloneType(WebadminConfigType instance)
        throws JAXBException
    {

            ObjectFactory objFact = new ObjectFactory();
            instance._defaultFillMap.putAll(this._defaultFillMap);
            if (this.isSetSuspendOnBoot()) {
                instance.setSuspendOnBoot(this.isSuspendOnBoot());
            }
            if (this.isSetUseBaseport()) {
                instance.setUseBaseport(this.isUseBaseport());
            }
            if (this.isSetPlainListener()) {
                instance.setPlainListener(this.getPlainListener().clonePlainListenerType());
            }
            if (this.isSetSslListener()) {
                instance.setSslListener(this.getSslListener().cloneSslListenerType());
            }
            if (this.isSetAllowedServer()) {
                List srcAllowedServerList = this.getAllowedServer();
                List destAllowedServerList = instance.getAllowedServer();
                Iterator srcAllowedServerIterator = srcAllowedServerList.iterator();
                while (srcAllowedServerIterator.hasNext()) {
                    destAllowedServerList.add(srcAllowedServerIterator.next());
                }
            }

            this.__jeusBinding.cloneType(instance.getJeusBinding());

            return instance;
        }

        protected String _getElementId(String elementName) {
            return (String) WebadminConfigType._elementIdMap.get(elementName);
        }

        // Ignores its argument and returns the same root element name on every call.
        public String getRootName(String dummy) {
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

        // The table keys use the capitalized property form such as SuspendOnBoot, so the XML name
        // is passed through JavaNamer before the lookup; a name with no entry gives null.
        public String getElementId(String elementName) {
            return _getElementId(JavaNamer.convert(elementName, true));
        }

        public Element createElement(Document doc, String tagName, HashMap bindingMap) {
            return __jeusBinding.createElement(doc, tagName, bindingMap, this);
        }

    // Equality and hashing both go through the JeusBindingInterface helpers, which keeps the two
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
