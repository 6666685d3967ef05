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
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * Java class for storageType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="storageType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice>
 *         &lt;element ref="{}db-storage"/>
 *         &lt;element ref="{}file-storage"/>
 *       &lt;/choice>
 *       &lt;element name="reliability-level" type="{}reliabilityLevelType" default="produce"/>
 *       &lt;element name="delete-invalid-destinations" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "storageType", propOrder = { "dbStorage", "fileStorage", "reliabilityLevel", "deleteInvalidDestinations" })
public class StorageType implements Serializable, JeusBindingInterface {

    // Only one of dbStorage and fileStorage is expected to be set, per the schema choice. Nothing
    // here enforces that, and fillDefault, strip and cloneType each handle both independently.
    @XmlElement(name = "db-storage")
    protected DbStorageType dbStorage;
    @XmlElement(name = "file-storage")
    protected FileStorageType fileStorage;
    // The defaultValue attribute only describes the schema. The field stays null until fillDefault
    // runs, and isSetReliabilityLevel relies on that null.
    @XmlElement(name = "reliability-level", defaultValue = "produce")
    protected ReliabilityLevelType reliabilityLevel;
    // A Boolean object is used so that null can mean "absent" and be told apart from an explicit
    // false.
    @XmlElement(name = "delete-invalid-destinations", defaultValue = "false")
    protected Boolean deleteInvalidDestinations;

    /**
     * Gets the value of the dbStorage property.
     * 
     * @return possible object is {@link DbStorageType }
     */
    public DbStorageType getDbStorage() {
        return dbStorage;
    }

    /**
     * Sets the value of the dbStorage property.
     * 
     * @param value allowed object is {@link DbStorageType }
     */
    public void setDbStorage(DbStorageType value) {
        this.dbStorage = value;
    }

    /**
     * Returns true if {@link #getDbStorage() Gets the value of the dbStorage
     * property.} is set; otherwise false
     * 
     * @return true | false
     */
    public boolean isSetDbStorage() {
        return (this.dbStorage != null);
    }

    /**
     * Gets the value of the fileStorage property.
     * 
     * @return possible object is {@link FileStorageType }
     */
    public FileStorageType getFileStorage() {
        return fileStorage;
    }

    /**
     * Sets the value of the fileStorage property.
     * 
     * @param value allowed object is {@link FileStorageType }
     */
    public void setFileStorage(FileStorageType value) {
        this.fileStorage = value;
    }

    /**
     * Returns true if {@link #getFileStorage() Gets the value of the
     * fileStorage property.} is set; otherwise false
     * 
     * @return true | false
     */
    public boolean isSetFileStorage() {
        return (this.fileStorage != null);
    }

    /**
     * Gets the value of the reliabilityLevel property.
     * 
     * @return possible object is {@link ReliabilityLevelType }
     */
    public ReliabilityLevelType getReliabilityLevel() {
        return reliabilityLevel;
    }

    /**
     * Sets the value of the reliabilityLevel property.
     * 
     * @param value allowed object is {@link ReliabilityLevelType }
     */
    public void setReliabilityLevel(ReliabilityLevelType value) {
        this.reliabilityLevel = value;
    }

    /**
     * Returns true if {@link #getReliabilityLevel() Gets the value of the
     * reliabilityLevel property.} is set; otherwise false
     * 
     * @return true | false
     */
    public boolean isSetReliabilityLevel() {
        return (this.reliabilityLevel != null);
    }

    /**
     * Gets the value of the deleteInvalidDestinations property.
     * 
     * @return possible object is {@link Boolean }
     */
    public Boolean isDeleteInvalidDestinations() {
        return deleteInvalidDestinations;
    }

    /**
     * Sets the value of the deleteInvalidDestinations property.
     * 
     * @param value allowed object is {@link Boolean }
     */
    public void setDeleteInvalidDestinations(Boolean value) {
        this.deleteInvalidDestinations = value;
    }

    /**
     * Returns true if {@link #isDeleteInvalidDestinations() Gets the value of
     * the deleteInvalidDestinations property.} is set; otherwise false
     * 
     * @return true | false
     */
    public boolean isSetDeleteInvalidDestinations() {
        return (this.deleteInvalidDestinations != null);
    }

    /**
     * enumeration variables
     */
    private final static List reliabilityLevelEnumeration = new ArrayList();
    static {
        // These strings must match the values ReliabilityLevelType.fromValue accepts.
        // getDefaultReliabilityLevel passes "produce", which must be one of them.
        reliabilityLevelEnumeration.add(new String("produce"));
        reliabilityLevelEnumeration.add(new String("consume"));
        reliabilityLevelEnumeration.add(new String("complete"));
    }

    /**
     * Returns default reliability-level
     * 
     * @return produce
     */
    public ReliabilityLevelType getDefaultReliabilityLevel() {
        return ReliabilityLevelType.fromValue("produce");
    }

    /**
     * Returns enumeration of reliability-level
     * 
     * @return List which contains: produce, consume, complete
     */
    public List getReliabilityLevelEnumeration() {
        // This returns the shared static list itself, so any change a caller makes is seen by
        // every instance.
        return reliabilityLevelEnumeration;
    }

    /**
     * Returns default delete-invalid-destinations
     * 
     * @return false
     */
    public boolean getDefaultDeleteInvalidDestinations() {
        return false;
    }

    /**
     * fill default value to all set element / attribute containing in this
     * class
     */
    public void fillDefault() throws JAXBException {
        // Each default filled in is recorded in _defaultFillMap under its XML element name.
        // cleanDefault can then remove only the values it added and keep values the user set
        // explicitly.
        if (isSetReliabilityLevel() == false) {
            setReliabilityLevel(getDefaultReliabilityLevel());
            _defaultFillMap.put("reliability-level", Boolean.TRUE);
        }
        if (isSetDeleteInvalidDestinations() == false) {
            setDeleteInvalidDestinations(getDefaultDeleteInvalidDestinations());
            _defaultFillMap.put("delete-invalid-destinations", Boolean.TRUE);
        }

        // Nested storage elements are filled after this object's own defaults. A storage element
        // that is absent is never created here.
        if (isSetDbStorage())
            this.getDbStorage().fillDefault();

        if (isSetFileStorage())
            this.getFileStorage().fillDefault();

    }

    /**
     * remove default value from all set element / attribute containing in this
     * class
     */
    public void cleanDefault() {
        // A value is cleared only if it was filled by default and is still set. If the value was
        // overwritten after fillDefault, the map entry stays and the value is kept.
        if (_defaultFillMap.get("reliability-level") != null && isSetReliabilityLevel()) {
            setReliabilityLevel(null);
            _defaultFillMap.remove("reliability-level");
        }
        if (_defaultFillMap.get("delete-invalid-destinations") != null && isSetDeleteInvalidDestinations()) {
            setDeleteInvalidDestinations(null);
            _defaultFillMap.remove("delete-invalid-destinations");
        }

        // No code shown here puts "db-storage" or "file-storage" into _defaultFillMap. The else
        // branch is the one that normally runs, cleaning the nested object instead.
        if (_defaultFillMap.get("db-storage") != null && isSetDbStorage()) {
            setDbStorage(null);
            _defaultFillMap.remove("db-storage");
        }

        else if (isSetDbStorage())
            this.getDbStorage().cleanDefault();

        if (_defaultFillMap.get("file-storage") != null && isSetFileStorage()) {
            setFileStorage(null);
            _defaultFillMap.remove("file-storage");
        }

        else if (isSetFileStorage())
            this.getFileStorage().cleanDefault();

    }

    /**
     * class's field
     */
    private static HashMap _elementIdMap = new HashMap();
    // This field is per instance and marked transient for JAXB, so default-fill tracking is never
    // written to XML. cloneType copies it explicitly.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();

    /*
     * inner method - declared for inner use
     */
    private void writeElement(int tabs, String name, String value, PrintStream out) {

        // Indentation is one tab per nesting level.
        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        // A null value produces a self-closing tag. Values are written as they are, without XML
        // escaping.
        if (value == null)
            out.println("<" + name + "/>");
        else
            out.println("<" + name + ">" + value + "</" + name + ">");

    }

    /*
     * inner method - declared for inner use
     */
    private void beginElement(int tabs, String name, String value, PrintStream out) {

        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        out.println("<" + name + ">");
    }

    /*
     * inner method - declared for inner use
     */
    private void endElement(int tabs, String name, String value, PrintStream out) {

        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }
        out.println("</" + name + ">");
    }

    /*
     * print current data stripped from the default value to System.err
     */
    public void strip() {
        strip(System.err);
    }

    /*
     * print current data stripped from the default value to System.err
     */
    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    /*
     * print current data stripped from the default value to the given
     * printstream
     */
    public void strip(PrintStream out) {
        strip("storageType", 0, out);
    }

    /*
     * return String of current data stripped from the default value
     */
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Autoflush is on, and there is an explicit flush below, so bout holds everything before
        // toString. toString uses the platform default charset.
        PrintStream out = new PrintStream(bout, true);

        strip("storageType", 0, out);
        out.flush();
        return bout.toString();
    }

    /*
     * print current data stripped from the default value to the given
     * printstream
     */
    public void strip(String elementName, int tabs, PrintStream out) {

        // The post-increment writes the opening tag at the caller's depth, and the children one
        // level deeper. The closing tag then uses tabs - 1 to line up with the opening tag.
        beginElement(tabs++, elementName, null, out);

        // Only set fields are printed. After cleanDefault, that output leaves out filled-in
        // defaults; before cleanDefault, it includes them.
        if (isSetReliabilityLevel())
            writeElement(tabs, "reliability-level", "" + this.getReliabilityLevel(), out);

        if (isSetDeleteInvalidDestinations())
            writeElement(tabs, "delete-invalid-destinations", "" + this.isDeleteInvalidDestinations(), out);

        // Nested types print themselves with the element names used in the schema, at the child
        // indentation.
        if (isSetDbStorage())
            this.getDbStorage().strip("db-storage", tabs, out);
        if (isSetFileStorage())
            this.getFileStorage().strip("file-storage", tabs, out);

        endElement(tabs - 1, elementName, null, out);
    }

    /**
     * Create an instance of <code>StorageType</code>
     * 
     * @return <code>StorageType</code> Instance <code>JAXBException</code>
     */
    public StorageType cloneStorageType() throws JAXBException {
        ObjectFactory objFact = new ObjectFactory();
        StorageType instance = null;
        // The exact class is built by its direct factory method. A subclass instead reaches the
        // factory method through reflection, using a name derived from its class name.
        if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.StorageType"))
            instance = objFact.createStorageType();
        else {
            // The package prefix is cut off and the rest is split on '$'. Each token loses its
            // last four characters, which is the length of a "Type" suffix, and the pieces are
            // joined.
            String methodName = "create" + this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
            StringTokenizer stk = new StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName += token.substring(0, token.length() - 4);
            }
            //get method for this class type
            try {
                Method createMethod = objFact.getClass().getMethod(methodName, new Class[0]);
                instance = (StorageType) createMethod.invoke(objFact, new Object[0]);
            } catch (Exception e) {
                // Any reflection failure, such as no matching factory method or an access or
                // invocation error, is rethrown unchecked rather than as JAXBException.
                throw new RuntimeException(e);
            }
        }
        // The factory-made instance is then filled by cloneType. The clone therefore has the
        // runtime class of this object, not just StorageType.
        return cloneType(instance);
    }

    /**
     * Create an instance of this class and then copy all of the same fields
     * 
     * @return Object Instance
     * @see jeus.xml.binding.jeusDD.StorageType#cloneType(jeus.xml.binding.jeusDD.StorageType)
     */
    public Object cloneType() throws JAXBException {
        return cloneStorageType();
    }

    /**
     * Clone all fields from given instance excluding <E,K> type's field
     * 
     * @return <code>StorageType</code> Instance
     * @see jeus.xml.binding.jeusDD.StorageType#cloneType()
     */
    public StorageType cloneType(StorageType instance) throws JAXBException {

        ObjectFactory objFact = new ObjectFactory();

        // Default-fill markers are copied first, so cleanDefault on the clone removes the same
        // filled-in values as it would on the original.
        instance._defaultFillMap.putAll(_defaultFillMap);

        if (isSetReliabilityLevel())
            instance.setReliabilityLevel(this.getReliabilityLevel());
        if (isSetDeleteInvalidDestinations())
            instance.setDeleteInvalidDestinations(this.isDeleteInvalidDestinations());
        // Nested storage objects are deep-copied. The enum and Boolean values are shared as they
        // are.
        if (isSetDbStorage())
            instance.setDbStorage(this.getDbStorage().cloneDbStorageType());
        if (isSetFileStorage())
            instance.setFileStorage(this.getFileStorage().cloneFileStorageType());

        // The binding metadata is copied into the clone's own JeusBinding, not shared.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;

    }

    protected String _getElementId(String elementName) {
        return (String) _elementIdMap.get(elementName);
    }

    public String getRootName(String dummy) {
        // This type reports "jms-server" as its root element name. The argument is ignored.
        return "jms-server";
    }

    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    static {

        // The keys are property names in the form JavaNamer produces, not XML element names.
        // getElementId converts its argument before looking it up.
        _elementIdMap.put("DbStorage", "207");

        _elementIdMap.put("FileStorage", "219");

        _elementIdMap.put("ReliabilityLevel", "221");

        _elementIdMap.put("DeleteInvalidDestinations", "222");

    }

    public String getElementId(String elementName) {
        // An element name with no entry gives null.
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
