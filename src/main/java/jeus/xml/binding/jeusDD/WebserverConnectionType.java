/*
 * Holds the listener settings of a web server connection as one mixed, ordered list of five
 * listener kinds, bound to XML through JAXB field access. fillDefault, cleanDefault, strip and
 * cloneType each walk that list the same way: they unwrap any JAXBElement and dispatch by runtime
 * type to the listener's own method of the same name, so each listener class does its own work.
 * strip prints an indented XML-like dump. Cloning first obtains an empty instance of the same
 * runtime class from ObjectFactory, then deep-copies the listeners, the default-fill map and the
 * JeusBinding helper state into it.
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

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webserver-connectionType", propOrder = {
    "webtobListenerOrHttpListenerOrTcpListener"
})
public class WebserverConnectionType implements Serializable, JeusBindingInterface
{
    // Elements with any of the five names are unmarshalled into this single list in document
    // order. On marshalling, the element name is chosen from the Java class of each entry.
    @XmlElements({
        @XmlElement(name = "http-listener", type = HttpListenerType.class),
        @XmlElement(name = "tcp-listener", type = TcpListenerType.class),
        @XmlElement(name = "webtob-listener", type = WebtobListenerType.class),
        @XmlElement(name = "ajp13-listener", type = Ajp13ListenerType.class),
        @XmlElement(name = "tmax-listener", type = TmaxListenerType.class)
    })
    protected List<JeusBindingInterface> webtobListenerOrHttpListenerOrTcpListener;

    // Creates the list on first use and returns the live list, never a copy or null, so callers
    // add listeners to it directly.
    public List<JeusBindingInterface> getWebtobListenerOrHttpListenerOrTcpListener()
    {
        if (webtobListenerOrHttpListenerOrTcpListener == null) {
            webtobListenerOrHttpListenerOrTcpListener = new ArrayList<JeusBindingInterface>();
        }
        return this.webtobListenerOrHttpListenerOrTcpListener;
    }

    // An empty list counts as unset, just like null, so every walker below skips both cases the
    // same way.
    public boolean isSetWebtobListenerOrHttpListenerOrTcpListener() {
        return ((this.webtobListenerOrHttpListenerOrTcpListener!= null)&&(!this.webtobListenerOrHttpListenerOrTcpListener.isEmpty()));
    }

    // Drops the reference instead of clearing the list, so a list obtained earlier from the getter
    // keeps its contents but is no longer attached to this object.
    public void unsetWebtobListenerOrHttpListenerOrTcpListener() {
        this.webtobListenerOrHttpListenerOrTcpListener = null;
    }

    // Shared by all instances and filled once at class load. Keys are Java-style capitalised
    // names, the form getElementId produces before looking a name up.
    private static HashMap _elementIdMap = new HashMap();
    static {
        _elementIdMap.put("WebtobListener", "19");
        _elementIdMap.put("HttpListener", "95");
        _elementIdMap.put("TcpListener", "148");
        _elementIdMap.put("Ajp13Listener", "201");
        _elementIdMap.put("TmaxListener", "233");
    }
    // Per-instance map of default-fill state, excluded from XML. cloneType copies its entries into
    // the clone.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    // Per-instance helper that holds the info map and comments and builds DOM elements. It is
    // excluded from XML.
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();


    // This type has no defaults of its own, so it only forwards to each listener. A JAXBException
    // from one listener stops the loop, and later listeners are left unfilled.
    public void fillDefault ()
        throws JAXBException
    {
        {
            //list type
            if(isSetWebtobListenerOrHttpListenerOrTcpListener()) {
                java.util.List list = (this.getWebtobListenerOrHttpListenerOrTcpListener());
                Iterator iter = list.iterator();
                while(iter.hasNext()) {
                    Object object = (Object)iter.next();
                    Object obj = null ;
                    // List entries may arrive wrapped in JAXBElement, so the wrapped value is
                    // taken before the type checks.
                    if(object instanceof JAXBElement){
                        obj = ((JAXBElement)object).getValue();
                    } else {
                        obj = object;
                    }

                    // Entries matching none of the five classes are skipped without any error.
                    if(obj instanceof WebtobListenerType){
                        WebtobListenerType prim = (WebtobListenerType)obj ;
                        prim.fillDefault();
                    } else if(obj instanceof HttpListenerType){
                        HttpListenerType prim = (HttpListenerType)obj ;
                        prim.fillDefault();
                    } else if(obj instanceof TcpListenerType){
                        TcpListenerType prim = (TcpListenerType)obj ;
                        prim.fillDefault();
                    } else if(obj instanceof Ajp13ListenerType){
                        Ajp13ListenerType prim = (Ajp13ListenerType)obj ;
                        prim.fillDefault();
                    } else if(obj instanceof TmaxListenerType){
                        TmaxListenerType prim = (TmaxListenerType)obj ;
                        prim.fillDefault();
                    } else{
                        //unsupported type
                    }
                }
            }
            //list end
        }
    }

    // Mirror of fillDefault that calls cleanDefault on each listener. It declares no checked
    // exception.
    public void cleanDefault ()
        {
        {
            //list type
            if(isSetWebtobListenerOrHttpListenerOrTcpListener()) {
                java.util.List list = (this.getWebtobListenerOrHttpListenerOrTcpListener());
                Iterator iter = list.iterator();
                while(iter.hasNext()) {
                    Object object = (Object)iter.next();
                    Object obj = null ;
                    if(object instanceof JAXBElement){
                        obj = ((JAXBElement)object).getValue();
                    } else {
                        obj = object;
                    }

                    if(obj instanceof WebtobListenerType){
                        WebtobListenerType prim = (WebtobListenerType)obj ;
                        prim.cleanDefault();
                    } else if(obj instanceof HttpListenerType){
                        HttpListenerType prim = (HttpListenerType)obj ;
                        prim.cleanDefault();
                    } else if(obj instanceof TcpListenerType){
                        TcpListenerType prim = (TcpListenerType)obj ;
                        prim.cleanDefault();
                    } else if(obj instanceof Ajp13ListenerType){
                        Ajp13ListenerType prim = (Ajp13ListenerType)obj ;
                        prim.cleanDefault();
                    } else if(obj instanceof TmaxListenerType){
                        TmaxListenerType prim = (TmaxListenerType)obj ;
                        prim.cleanDefault();
                    } else{
                        //unsupported type
                    }
                }
            }
            //list end
        }
    }

    // Indents with one tab per level, then prints either an empty tag or a text element. For
    // example, tabs 2, name port and value 8080 prints two tabs followed by <port>8080</port>.
    private void writeElement( int tabs, String name, String value, PrintStream out){
        int i = 0;
        for(; i < tabs; i ++ ) out.print("\t");
        if(value == null) {
            out.println("<"+name+"/>");
        } else {
            out.println("<"+name+">"+value+"</"+name+">");
        }
    }

    // The value argument is ignored, and only the opening tag is printed.
    private void beginElement( int tabs, String name, String value, PrintStream out){
        int i = 0;
        for(; i < tabs; i ++ ) out.print("\t");
        out.println("<"+name+">");
    }

    private void endElement( int tabs, String name, String value, PrintStream out){
        int i = 0;
        for(; i < tabs; i ++ ) out.print("\t");
        out.println("</"+name+">");
    }

    // Dumps to standard error under the default root name at indent level zero.
    public void strip ()
    {
        strip(System.err);
    }

    public void strip (String elementName,int tabs )
    {
        strip(elementName,tabs,System.err);
    }

    public void strip (PrintStream out )
    {
        strip("webserver-connectionType" , 0,out);
    }

    // Captures the same dump as strip(PrintStream) in a string. The bytes are decoded with the
    // platform default charset.
    public String strip2 (){
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout,true);
        strip("webserver-connectionType" , 0,out);
        out.flush();
        return bout.toString();
    }

    // The post-increment opens this element at the caller's level and puts the children one level
    // deeper. The close then uses tabs-1 to return to the opening level. From level 0, each
    // listener is printed at level 1 between the root tags at level 0.
    public void strip (String elementName,int tabs, PrintStream out)
    {
        beginElement(tabs++,elementName,null,out);
        {
            //list type
            if(isSetWebtobListenerOrHttpListenerOrTcpListener()) {
                java.util.List list = (this.getWebtobListenerOrHttpListenerOrTcpListener());
                Iterator iter = list.iterator();
                while(iter.hasNext()) {
                    Object object = (Object)iter.next();
                    Object obj = null ;
                    if(object instanceof JAXBElement){
                        obj = ((JAXBElement)object).getValue();
                    } else {
                        obj = object;
                    }

                    // Objects from the binding package print themselves through their own strip.
                    // Any other value is printed as a text element named by the local part of its
                    // JAXBElement name, so such entries are expected to be wrapped.
                    if(obj.getClass().getName().startsWith ("jeus.xml.binding.jeusDD")) {;
                    } else {
                        this.writeElement(tabs,""+((JAXBElement)object).getName().getLocalPart(),""+obj,out);
                    }
                    // The tag names passed here match the @XmlElement names, so the dump uses the
                    // same element names as the XML.
                    if(obj instanceof WebtobListenerType){
                        WebtobListenerType prim = (WebtobListenerType)obj ;
                        prim.strip("webtob-listener",tabs,out);
                    } else if(obj instanceof HttpListenerType){
                        HttpListenerType prim = (HttpListenerType)obj ;
                        prim.strip("http-listener",tabs,out);
                    } else if(obj instanceof TcpListenerType){
                        TcpListenerType prim = (TcpListenerType)obj ;
                        prim.strip("tcp-listener",tabs,out);
                    } else if(obj instanceof Ajp13ListenerType){
                        Ajp13ListenerType prim = (Ajp13ListenerType)obj ;
                        prim.strip("ajp13-listener",tabs,out);
                    } else if(obj instanceof TmaxListenerType){
                        TmaxListenerType prim = (TmaxListenerType)obj ;
                        prim.strip("tmax-listener",tabs,out);
                    } else{
                        //unsupported type
                    }
                }
            }
            //list end
        }
        endElement(tabs-1,elementName,null,out);
    }

    // Produces a deep copy that keeps the exact runtime class, so a copy of a subclass is still
    // that subclass.
    public WebserverConnectionType cloneWebserverConnectionType() throws JAXBException
    {
        // obtaining instance
        ObjectFactory objFact = new ObjectFactory();
        WebserverConnectionType instance = null;

        // An exact name match catches only this class itself. Subclasses take the reflective path
        // below.
        if(this.getClass().getName().equals("jeus.xml.binding.jeusDD.WebserverConnectionType")) {
            instance = objFact.createWebserverConnectionType();
        } else {

            // creating instance from inherited class
            String methodName = "create" + this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            StringTokenizer stk = new StringTokenizer(methodName,"$");
            String token;

            methodName = "";
            while(stk.hasMoreTokens()){
                token = stk.nextToken();
                methodName += token.substring(0,token.length()-4);
            }

            try{
                // getMethod finds only a public method with no parameters. Any lookup or
                // invocation failure is rethrown unchecked, wrapped in RuntimeException.
                Method createMethod = objFact.getClass().getMethod(methodName);
                instance = (WebserverConnectionType) createMethod.invoke(objFact);
            }catch(Exception e){
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    // Untyped entry point used when copying through the common interface. It returns the same
    // result as cloneWebserverConnectionType.
    public Object cloneType() throws JAXBException
    {
        return cloneWebserverConnectionType();
    }


    // Copies this object into the given instance and returns it. Cloned listeners are appended
    // after any entries the instance already holds, and they are added unwrapped, so JAXBElement
    // wrappers are not carried over.
    public WebserverConnectionType cloneType(WebserverConnectionType instance)throws JAXBException{

        //creating object factory
        ObjectFactory objFact = new ObjectFactory();

        //fillDefault map setting
        instance._defaultFillMap.putAll(this._defaultFillMap);

        if(this.isSetWebtobListenerOrHttpListenerOrTcpListener()){
            List src_webtobListenerOrHttpListenerOrTcpListenerList = this.getWebtobListenerOrHttpListenerOrTcpListener();
            List dest_webtobListenerOrHttpListenerOrTcpListenerList = instance.getWebtobListenerOrHttpListenerOrTcpListener();

            Iterator src_webtobListenerOrHttpListenerOrTcpListenerIterator = src_webtobListenerOrHttpListenerOrTcpListenerList.iterator();

            while(src_webtobListenerOrHttpListenerOrTcpListenerIterator.hasNext())
            {

                Object object = (Object)src_webtobListenerOrHttpListenerOrTcpListenerIterator.next();
                Object obj = null ;
                if(object instanceof JAXBElement){
                    obj = ((JAXBElement)object).getValue();
                } else {
                    obj = object;
                }

                // Each listener clones itself. Entries of any other type are not copied into the
                // destination list.
                if(obj instanceof WebtobListenerType){
                    WebtobListenerType src_webtobListenerOrHttpListenerOrTcpListener = (WebtobListenerType)obj;
                    WebtobListenerType nested_webtobListenerType = (WebtobListenerType)src_webtobListenerOrHttpListenerOrTcpListener.cloneType();
                    dest_webtobListenerOrHttpListenerOrTcpListenerList.add(nested_webtobListenerType);
                } else if(obj instanceof HttpListenerType){
                    HttpListenerType src_webtobListenerOrHttpListenerOrTcpListener = (HttpListenerType)obj;
                    HttpListenerType nested_httpListenerType = (HttpListenerType)src_webtobListenerOrHttpListenerOrTcpListener.cloneType();
                    dest_webtobListenerOrHttpListenerOrTcpListenerList.add(nested_httpListenerType);
                } else if(obj instanceof TcpListenerType){
                    TcpListenerType src_webtobListenerOrHttpListenerOrTcpListener = (TcpListenerType)obj;
                    TcpListenerType nested_tcpListenerType = (TcpListenerType)src_webtobListenerOrHttpListenerOrTcpListener.cloneType();
                    dest_webtobListenerOrHttpListenerOrTcpListenerList.add(nested_tcpListenerType);
                } else if(obj instanceof Ajp13ListenerType){
                    Ajp13ListenerType src_webtobListenerOrHttpListenerOrTcpListener = (Ajp13ListenerType)obj;
                    Ajp13ListenerType nested_ajp13ListenerType = (Ajp13ListenerType)src_webtobListenerOrHttpListenerOrTcpListener.cloneType();
                    dest_webtobListenerOrHttpListenerOrTcpListenerList.add(nested_ajp13ListenerType);
                } else if(obj instanceof TmaxListenerType){
                    TmaxListenerType src_webtobListenerOrHttpListenerOrTcpListener = (TmaxListenerType)obj;
                    TmaxListenerType nested_tmaxListenerType = (TmaxListenerType)src_webtobListenerOrHttpListenerOrTcpListener.cloneType();
                    dest_webtobListenerOrHttpListenerOrTcpListenerList.add(nested_tmaxListenerType);
                }

            }
        }

        // The instance's own JeusBinding is passed to this object's helper, so the helper's state
        // goes along with the copy.
        __jeusBinding.cloneType(instance.getJeusBinding());

        return instance;
    }

    // Returns null when the name is not one of the five keys.
    protected String _getElementId(String elementName)
    {
        return (String)_elementIdMap.get(elementName);
    }
    // Ignores its argument and always names the same root element.
    public String getRootName(String dummy)
    {
        return "web-container";
    }

    // Returns the helper's own map, so changes made through it reach the helper's state.
    public HashMap getInfoMap()
    {
        return __jeusBinding.getInfoMap();
    }

    public ArrayList getComments()
    {   return __jeusBinding.getComments();
    }

    // Direct access to the helper, used by cloneType to reach the target's binding state.
    public JeusBinding getJeusBinding()
    {
        return __jeusBinding;
    }

    // The XML element name is converted to the Java-style form before lookup, because the map keys
    // are stored in that form.
    public String getElementId(String elementName)
    {
        return _getElementId(JavaNamer.convert(elementName, true));
    }
    // Passes this object along so the helper can build the DOM element from its content.
    public Element createElement(Document doc, String tagName, HashMap bindingMap)
    {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    // Equality is by value through the shared interface helper, not by identity.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    // Uses the same interface helper family as equals, so any change to one should be matched in
    // the other.
    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
