package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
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

/**
 * <p>webadminNodeType complex type에 대한 Java 클래스입니다.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webadminNodeType", propOrder = {
    "asset",
    "function",
    "parent",
    "delegator"
})
public class WebadminNodeType
implements Serializable, JeusBindingInterface
{

    protected List<AssetType> asset;
    protected List<FunctionType> function;
    protected List<WebadminMbeanType> parent;
    protected WebadminMbeanType delegator;
    @XmlAttribute(name = "static")
    protected Boolean _static;
    @XmlAttribute(name = "jaxb-path")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String jaxbPath;
    @XmlAttribute(name = "name-element")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String nameElement;
    @XmlAttribute(name = "hide")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String hide;
    @XmlAttribute(name = "helper")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String helper;
    @XmlAttribute(name = "key")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String key;
    @XmlAttribute(name = "page")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String page;
    @XmlAttribute(name = "target")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String target;
    @XmlAttribute(name = "popup-name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String popupName;
    @XmlAttribute(name = "popup")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String popup;
    @XmlAttribute(name = "parameters")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String parameters;
    // Required by the schema, but nothing here checks it before writing or cloning.
    @XmlAttribute(name = "j2ee-type", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String j2EeType;
    @XmlAttribute(name = "jeus-type")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String jeusType;
    @XmlAttribute(name = "query-properties")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String queryProperties;

    /**
     * Gets the value of the asset property.
     * 
     * <p>이 접근자 메서드의 결과는 실제 JAXB 바인딩 객체에 대한 "라이브" 뷰(view)를 반환합니다.
     * 이는 사용자가 의도한 JAXB 외의 내용이 원래 XML 문서이기 때문에 특수한 동작입니다.
     * 이러한 이유로, 이 프로퍼티에 대한 put 메서드가 없습니다.
     * 
     * <p>예를 들어, 다음과 같은 새로운 항목을 추가하려면:
     * 
     * <pre>
     *    getAsset().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * 이 프로퍼티의 예상 클래스 유형에는 다음 클래스가 포함됩니다.
     * {@link AssetType }
     * 
     * 
     */
    public List<AssetType> getAsset() {
        // The list is created on first access so callers can add to it directly; isSetAsset still
        // reports false until it holds an item.
        if (asset == null) {
            asset = new ArrayList<AssetType>();
        }
        return asset;
    }

    public boolean isSetAsset() {
        return ((this.asset!= null)&&(!this.asset.isEmpty()));
    }

    // Setting the field to null makes the next getAsset return a new empty list rather than the
    // old one.
    public void unsetAsset() {
        this.asset = null;
    }

    /**
     * Gets the value of the function property.
     * 
     * <p>이 접근자 메서드의 결과는 실제 JAXB 바인딩 객체에 대한 "라이브" 뷰(view)를 반환합니다.
     * 이는 사용자가 의도한 JAXB 외의 내용이 원래 XML 문서이기 때문에 특수한 동작입니다.
     * 이러한 이유로, 이 프로퍼티에 대한 put 메서드가 없습니다.
     * 
     * <p>예를 들어, 다음과 같은 새로운 항목을 추가하려면:
     * 
     * <pre>
     *    getFunction().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * 이 프로퍼티의 예상 클래스 유형에는 다음 클래스가 포함됩니다.
     * {@link FunctionType }
     * 
     * 
     */
    public List<FunctionType> getFunction() {
        // Created on first access like asset; an empty list still counts as unset.
        if (function == null) {
            function = new ArrayList<FunctionType>();
        }
        return function;
    }

    public boolean isSetFunction() {
        return ((this.function!= null)&&(!this.function.isEmpty()));
    }

    public void unsetFunction() {
        this.function = null;
    }

    /**
     * Gets the value of the parent property.
     * 
     * <p>이 접근자 메서드의 결과는 실제 JAXB 바인딩 객체에 대한 "라이브" 뷰(view)를 반환합니다.
     * 이는 사용자가 의도한 JAXB 외의 내용이 원래 XML 문서이기 때문에 특수한 동작입니다.
     * 이러한 이유로, 이 프로퍼티에 대한 put 메서드가 없습니다.
     * 
     * <p>예를 들어, 다음과 같은 새로운 항목을 추가하려면:
     * 
     * <pre>
     *    getParent().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * 이 프로퍼티의 예상 클래스 유형에는 다음 클래스가 포함됩니다.
     * {@link WebadminMbeanType }
     * 
     * 
     */
    public List<WebadminMbeanType> getParent() {
        // Created on first access like asset; an empty list still counts as unset.
        if (parent == null) {
            parent = new ArrayList<WebadminMbeanType>();
        }
        return parent;
    }

    public boolean isSetParent() {
        return ((this.parent!= null)&&(!this.parent.isEmpty()));
    }

    public void unsetParent() {
        this.parent = null;
    }

    /**
     * Gets the value of the delegator property.
     * 
     * @return
     *     possible object is
     *     {@link WebadminMbeanType }
     *     
     */
    public WebadminMbeanType getDelegator() {
        return delegator;
    }

    /**
     * Sets the value of the delegator property.
     * 
     * @param value
     *     allowed object is
     *     {@link WebadminMbeanType }
     *     
     */
    public void setDelegator(WebadminMbeanType value) {
        this.delegator = value;
    }

    public boolean isSetDelegator() {
        return (this.delegator!= null);
    }

    /**
     * Gets the value of the static property.
     * 
     * @return
     *     the value, or false if it is not set
     *     
     */
    public boolean isStatic() {
        // An absent attribute reads as false; isSetStatic tells absent apart from an explicit
        // false.
        if (_static == null) {
            return false;
        } else {
            return _static;
        }
    }

    /**
     * Sets the value of the static property.
     * 
     * @param value
     *     the new value
     *     
     */
    public void setStatic(boolean value) {
        this._static = value;
    }

    public boolean isSetStatic() {
        return (this._static!= null);
    }

    public void unsetStatic() {
        this._static = null;
    }

    /**
     * Gets the value of the jaxbPath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJaxbPath() {
        return jaxbPath;
    }

    /**
     * Sets the value of the jaxbPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJaxbPath(String value) {
        this.jaxbPath = value;
    }

    public boolean isSetJaxbPath() {
        return (this.jaxbPath!= null);
    }

    /**
     * Gets the value of the nameElement property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNameElement() {
        return nameElement;
    }

    /**
     * Sets the value of the nameElement property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNameElement(String value) {
        this.nameElement = value;
    }

    public boolean isSetNameElement() {
        return (this.nameElement!= null);
    }

    /**
     * Gets the value of the hide property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHide() {
        return hide;
    }

    /**
     * Sets the value of the hide property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHide(String value) {
        this.hide = value;
    }

    public boolean isSetHide() {
        return (this.hide!= null);
    }

    /**
     * Gets the value of the helper property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHelper() {
        return helper;
    }

    /**
     * Sets the value of the helper property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHelper(String value) {
        this.helper = value;
    }

    public boolean isSetHelper() {
        return (this.helper!= null);
    }

    /**
     * Gets the value of the key property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the value of the key property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKey(String value) {
        this.key = value;
    }

    public boolean isSetKey() {
        return (this.key!= null);
    }

    /**
     * Gets the value of the page property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPage() {
        return page;
    }

    /**
     * Sets the value of the page property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPage(String value) {
        this.page = value;
    }

    public boolean isSetPage() {
        return (this.page!= null);
    }

    /**
     * Gets the value of the target property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTarget() {
        return target;
    }

    /**
     * Sets the value of the target property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTarget(String value) {
        this.target = value;
    }

    public boolean isSetTarget() {
        return (this.target!= null);
    }

    /**
     * Gets the value of the popupName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPopupName() {
        return popupName;
    }

    /**
     * Sets the value of the popupName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPopupName(String value) {
        this.popupName = value;
    }

    public boolean isSetPopupName() {
        return (this.popupName!= null);
    }

    /**
     * Gets the value of the popup property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPopup() {
        return popup;
    }

    /**
     * Sets the value of the popup property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPopup(String value) {
        this.popup = value;
    }

    public boolean isSetPopup() {
        return (this.popup!= null);
    }

    /**
     * Gets the value of the parameters property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParameters() {
        return parameters;
    }

    /**
     * Sets the value of the parameters property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParameters(String value) {
        this.parameters = value;
    }

    public boolean isSetParameters() {
        return (this.parameters!= null);
    }

    /**
     * Gets the value of the j2EeType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJ2EeType() {
        return j2EeType;
    }

    /**
     * Sets the value of the j2EeType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJ2EeType(String value) {
        this.j2EeType = value;
    }

    public boolean isSetJ2EeType() {
        return (this.j2EeType!= null);
    }

    /**
     * Gets the value of the jeusType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJeusType() {
        return jeusType;
    }

    /**
     * Sets the value of the jeusType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJeusType(String value) {
        this.jeusType = value;
    }

    public boolean isSetJeusType() {
        return (this.jeusType!= null);
    }

    /**
     * Gets the value of the queryProperties property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getQueryProperties() {
        return queryProperties;
    }

    /**
     * Sets the value of the queryProperties property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setQueryProperties(String value) {
        this.queryProperties = value;
    }

    public boolean isSetQueryProperties() {
        return (this.queryProperties!= null);
    }

    // Maps a child property name, as produced by JavaNamer.convert, to its element id; names not
    // listed give null from getElementId.
    private static HashMap _elementIdMap = new HashMap();

    static {
        _elementIdMap.put("Asset", "3");
        _elementIdMap.put("Function", "4");
        _elementIdMap.put("Parent", "5");
        _elementIdMap.put("Delegator", "6");
    }

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    // Only children are defaulted here; this type's own attributes are left as they are. An empty
    // list counts as unset and is skipped.
    public void fillDefault()
        throws JAXBException
    {

        if (isSetAsset()) {
            java.util.List list = this.getAsset();
            java.util.Iterator iter = list.iterator();
            while (iter.hasNext()) {
                ((AssetType)iter.next()).fillDefault();
            }
        }
        if (isSetFunction()) {
            java.util.List list = this.getFunction();
            java.util.Iterator iter = list.iterator();
            while (iter.hasNext()) {
                ((FunctionType)iter.next()).fillDefault();
            }
        }
        if (isSetParent()) {
            java.util.List list = this.getParent();
            java.util.Iterator iter = list.iterator();
            while (iter.hasNext()) {
                ((WebadminMbeanType)iter.next()).fillDefault();
            }
        }
        if (isSetDelegator()) {
            this.getDelegator().fillDefault();
        }
    }

    // Walks the same children as fillDefault so the two stay symmetric.
    public void cleanDefault() {
        if (isSetAsset()) {
            java.util.List list = this.getAsset();
            java.util.Iterator iter = list.iterator();
            while (iter.hasNext()) {
                ((AssetType)iter.next()).cleanDefault();
            }
        }
        if (isSetFunction()) {
            java.util.List list = this.getFunction();
            java.util.Iterator iter = list.iterator();
            while (iter.hasNext()) {
                ((FunctionType)iter.next()).cleanDefault();
            }
        }
        if (isSetParent()) {
            java.util.List list = this.getParent();
            java.util.Iterator iter = list.iterator();
            while (iter.hasNext()) {
                ((WebadminMbeanType)iter.next()).cleanDefault();
            }
        }
        // A delegator recorded in _defaultFillMap counts as one added by defaulting, so it is
        // dropped whole and its entry removed; a delegator from the document is kept and only
        // cleaned recursively.
        if (_defaultFillMap.get("delegator")!= null) {
            // If the map marks a delegator but none is set now, the entry stays in the map, so a
            // later delegator set by hand would be removed by the next call.
            if (isSetDelegator()) {
                this.setDelegator(null);
                _defaultFillMap.remove("delegator");
            }
        } else {
            if (isSetDelegator()) {
                this.getDelegator().cleanDefault();
            }
        }
    }

    // Writes a leaf element on one line, one tab per nesting level; a null value gives an empty
    // element tag.
    private void writeElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; (i<tabs); i ++) {
            out.print("	");
        }
        if ((value == null)) {
            out.println(("<"+ name +"/>"));
        } else {
            out.println(((("<"+ name)+">")+ value)+(("</"+ name)+">"));
        }
    }

    // Attributes are written only when set, in a fixed order; values are printed as is with no XML
    // escaping, so a quote or angle bracket in a value yields malformed output. The value
    // parameter is not used.
    private void beginElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; (i<tabs); i ++) {
            out.print("	");
        }
        out.print(("<"+ name));
        if (isSetJ2EeType()) {
            out.print(((" j2ee-type=\""+ getJ2EeType())+"\""));
        }
        if (isSetJeusType()) {
            out.print(((" jeus-type=\""+ getJeusType())+"\""));
        }
        if (isSetQueryProperties()) {
            out.print(((" query-properties=\""+ getQueryProperties())+"\""));
        }
        if (isSetKey()) {
            out.print(((" key=\""+ getKey())+"\""));
        }
        if (isSetPage()) {
            out.print(((" page=\""+ getPage())+"\""));
        }
        if (isSetTarget()) {
            out.print(((" target=\""+ getTarget())+"\""));
        }
        if (isSetPopupName()) {
            out.print(((" popup-name=\""+ getPopupName())+"\""));
        }
        if (isSetPopup()) {
            out.print(((" popup=\""+ getPopup())+"\""));
        }
        if (isSetParameters()) {
            out.print(((" parameters=\""+ getParameters())+"\""));
        }
        if (isSetStatic()) {
            out.print((" static=\""+ (isStatic()+"\"")));
        }
        if (isSetJaxbPath()) {
            out.print(((" jaxb-path=\""+ getJaxbPath())+"\""));
        }
        if (isSetNameElement()) {
            out.print(((" name-element=\""+ getNameElement())+"\""));
        }
        if (isSetHide()) {
            out.print(((" hide=\""+ getHide())+"\""));
        }
        if (isSetHelper()) {
            out.print(((" helper=\""+ getHelper())+"\""));
        }
        out.println(">");
    }

    private void endElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; (i<tabs); i ++) {
            out.print("	");
        }
        out.println(("</"+ name)+">");
    }

    // Without a stream the dump goes to standard error.
    public void strip() {
        strip(System.err);
    }

    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    public void strip(PrintStream out) {
        strip("webadminNodeType", 0 ,out);
    }

    // The PrintStream autoflushes and is flushed again before reading, so the returned text holds
    // the whole dump, decoded with the platform default charset.
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("webadminNodeType", 0 ,out);
        out.flush();
        return bout.toString();
    }

    // Opening and closing tags use tabs as given; children are written one tab deeper, in the
    // schema order asset, function, parent, delegator.
    public void strip(String elementName, int tabs, PrintStream out) {
        beginElement(((tabs +1)-1), elementName, null, out);
        if (isSetAsset()) {
            java.util.List list = this.getAsset();
            java.util.Iterator iter = list.iterator();
            while (iter.hasNext()) {
                ((AssetType)iter.next()).strip("asset", (tabs +1) , out);
            }
        }
        if (isSetFunction()) {
            java.util.List list = this.getFunction();
            java.util.Iterator iter = list.iterator();
            while (iter.hasNext()) {
                ((FunctionType)iter.next()).strip("function", (tabs +1) , out);
            }
        }
        if (isSetParent()) {
            java.util.List list = this.getParent();
            java.util.Iterator iter = list.iterator();
            while (iter.hasNext()) {
                ((WebadminMbeanType)iter.next()).strip("parent", (tabs +1) , out);
            }
        }
        if (isSetDelegator()) {
            this.getDelegator().strip("delegator", (tabs +1) , out);
        }
        endElement(((tabs +1)-1), elementName, null, out);
    }

    public WebadminNodeType cloneWebadminNodeType()
        throws JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        WebadminNodeType instance = null;
        // The exact-name check sends plain instances straight to the factory; only subclasses take
        // the reflective path below.
        if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.WebadminNodeType")) {
            instance = objFact.createWebadminNodeType();
        } else {
            // For a subclass, the factory method name is built from the class name after the
            // package prefix and its ".": "create" plus "XType$YType" is not a valid
            // name as is; it is split on "$" and each token loses its last four characters, which
            // drops a trailing "Type". For example "createFooType" becomes "createFoo" only if
            // the token is taken whole, so nested class names must each end in a four-character
            // suffix or the lookup fails.
            String methodName = ("create".concat(this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length())));
            StringTokenizer stk = new StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                // Each token must be at least four characters long, otherwise substring throws
                // StringIndexOutOfBoundsException before the reflective lookup is reached.
                methodName = methodName.concat(token.substring(0, (token.length()-4)));
            }
            try {
                // Any failure here (no such method, access, or a factory result that is not a
                // WebadminNodeType) is rethrown unchecked, so callers see a RuntimeException
                // rather than JAXBException.
                Method createMethod = objFact.getClass().getMethod(methodName, new Class[] {});
                instance = ((WebadminNodeType) createMethod.invoke(objFact, new Object[] {}));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cloneType(instance);
    }

    public Object cloneType()
        throws JAXBException
    {
        return cloneWebadminNodeType();
    }

    public WebadminNodeType cloneType(WebadminNodeType instance)
        throws JAXBException
    {
        new ObjectFactory();
        // Default-fill bookkeeping is copied first so cleanDefault on the clone removes the same
        // defaulted children as on the source.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetJ2EeType()) {
            instance.setJ2EeType(getJ2EeType());
        }
        if (isSetJeusType()) {
            instance.setJeusType(getJeusType());
        }
        if (isSetQueryProperties()) {
            instance.setQueryProperties(getQueryProperties());
        }
        if (isSetKey()) {
            instance.setKey(getKey());
        }
        if (isSetPage()) {
            instance.setPage(getPage());
        }
        if (isSetTarget()) {
            instance.setTarget(getTarget());
        }
        if (isSetPopupName()) {
            instance.setPopupName(getPopupName());
        }
        if (isSetPopup()) {
            instance.setPopup(getPopup());
        }
        if (isSetParameters()) {
            instance.setParameters(getParameters());
        }
        // Copying only set attributes keeps unset ones null on the clone, so isSet and the "false
        // when unset" reading of static stay the same as on the source.
        if (isSetStatic()) {
            instance.setStatic(isStatic());
        }
        if (isSetJaxbPath()) {
            instance.setJaxbPath(getJaxbPath());
        }
        if (isSetNameElement()) {
            instance.setNameElement(getNameElement());
        }
        if (isSetHide()) {
            instance.setHide(getHide());
        }
        if (isSetHelper()) {
            instance.setHelper(getHelper());
        }
        // Children are deep-copied through their own clone methods and appended to the target's
        // lists, so lists already filled on the target instance are added to, not replaced.
        if (isSetAsset()) {
            java.util.List srcAssetList = this.getAsset();
            java.util.List destAssetList = instance.getAsset();
            java.util.Iterator srcAssetIterator = srcAssetList.iterator();
            while (srcAssetIterator.hasNext()) {
                destAssetList.add(((AssetType) srcAssetIterator.next()).cloneAssetType());
            }
        }
        if (isSetFunction()) {
            java.util.List srcFunctionList = this.getFunction();
            java.util.List destFunctionList = instance.getFunction();
            java.util.Iterator srcFunctionIterator = srcFunctionList.iterator();
            while (srcFunctionIterator.hasNext()) {
                destFunctionList.add(((FunctionType) srcFunctionIterator.next()).cloneFunctionType());
            }
        }
        if (isSetParent()) {
            java.util.List srcParentList = this.getParent();
            java.util.List destParentList = instance.getParent();
            java.util.Iterator srcParentIterator = srcParentList.iterator();
            while (srcParentIterator.hasNext()) {
                destParentList.add(((WebadminMbeanType) srcParentIterator.next()).cloneWebadminMbeanType());
            }
        }
        if (isSetDelegator()) {
            instance.setDelegator(getDelegator().cloneWebadminMbeanType());
        }
        // Binding info such as comments and the info map is copied last, onto the binding owned by
        // the new instance.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    protected String _getElementId(String elementName) {
        return ((String) _elementIdMap.get(elementName));
    }

    // The name passed in is ignored; this type always reports the same root element name.
    public String getRootName(String dummy) {
        return "node-specification";
    }

    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();
    /**
     * 
     * @return
     *     the _infoMap
     */
    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    /**
     * 
     * @return
     *     the _comments
     */
    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    /**
     * 
     * @return
     *     the jeusBinding
     */
    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    // The raw element name is converted to the capitalized Java property form before lookup,
    // because the map keys are "Asset", "Function", "Parent" and "Delegator".
    public String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
