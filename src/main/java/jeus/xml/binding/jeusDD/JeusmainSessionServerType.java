/*
 * Holds one session-server configuration block as a JAXB-bound bean, with wrapper-typed fields so
 * that a null field means the element was absent. fillDefault puts the built-in default into each
 * empty field that has one and records the element name in a per-instance map. cleanDefault reads
 * that map to null those values again, and both pass through to the nested thread pool. strip
 * writes the set fields as indented XML text. The clone methods build a new instance through
 * ObjectFactory and copy the set fields and the fill record into it, and the remaining members
 * expose element ids, metadata and the shared binding helper.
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

/**
 * FIELD access makes JAXB read and write the protected fields directly, bypassing the setters, and
 * propOrder fixes the order of child elements on output. A new field needs an entry in propOrder
 * as well as in fillDefault, cleanDefault, strip and cloneType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeusmain-session-serverType", propOrder = { "type", "resolution", "threadPool", "connectTimeout", "readTimeout", "passivationTo", "removalTo", "fileDbPath", "fileDbName", "minHole", "packingRate", "checkTo", "backupTrigger", "checkLevel", "recoveryMode", "replicatedServer"})
public class JeusmainSessionServerType
	 implements Serializable, JeusBindingInterface
{

    // Fields with no name attribute, such as this one and resolution, take their element name from
    // the field name. JAXB applies defaultValue only to an element that is present with empty
    // content; an absent element leaves the field null, which is why fillDefault sets the same
    // value in code. CollapsedStringAdapter trims the text and folds inner whitespace runs to one
    // space, as the token schema type expects.
    @XmlElement(defaultValue="primary")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String type;
    // Long rather than long, so null can mark the element as unset; isSetResolution, strip and
    // cloneType all rely on that distinction.
    @XmlElement(defaultValue="60000")
    protected Long resolution;
    // The nested pool has no default at this level, so fillDefault leaves it null when absent and
    // only recurses into it when present.
    @XmlElement(name = "thread-pool")
    protected PoolingType threadPool;
    // Each defaultValue in these annotations is repeated as a literal in the matching getDefault
    // method, 5000L here. If one changes without the other, parsing an empty element and calling
    // fillDefault give different values.
    @XmlElement(name = "connect-timeout", defaultValue="5000")
    protected Long connectTimeout;
    @XmlElement(name = "read-timeout", defaultValue="20000")
    protected Long readTimeout;
    // The default here and for removalTo is -1, and getDefaultPassivationTo returns the same -1L.
    @XmlElement(name = "passivation-to", defaultValue="-1")
    protected Long passivationTo;
    @XmlElement(name = "removal-to", defaultValue="-1")
    protected Long removalTo;
    // fileDbPath, fileDbName and replicatedServer have no default, so fillDefault leaves them null
    // and strip omits them until a value is set.
    @XmlElement(name = "file-db-path")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String fileDbPath;
    @XmlElement(name = "file-db-name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String fileDbName;
    @XmlElement(name = "min-hole", defaultValue="1000")
    protected Integer minHole;
    // Float with default 0.5; strip writes it through string concatenation, so 0.5f comes out as
    // the text 0.5.
    @XmlElement(name = "packing-rate", defaultValue="0.5")
    protected Float packingRate;
    @XmlElement(name = "check-to", defaultValue="30000")
    protected Long checkTo;
    @XmlElement(name = "backup-trigger", defaultValue="1000")
    protected Integer backupTrigger;
    @XmlElement(name = "check-level", defaultValue="set")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String checkLevel;
    @XmlElement(name = "recovery-mode", defaultValue="active")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String recoveryMode;
    @XmlElement(name = "replicated-server")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String replicatedServer;

    /**
     * 
     * @return
     *     returns possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        // Stores the value as given with no check; passing null makes isSetType false again, so
        // strip and cloneType then skip the field.
        this.type = value;
    }

    public boolean isSetType() {
        // Null is the only unset marker here, so an empty string still counts as set and is
        // written and copied.
        return (this.type!= null);
    }

    /**
     * 
     * @return
     *     returns possible object is
     *     {@link Long }
     *     
     */
    public Long getResolution() {
        // Returns null until the element is read or fillDefault runs, so a caller that unboxes to
        // long must check isSetResolution first or get a NullPointerException.
        return resolution;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setResolution(Long value) {
        this.resolution = value;
    }

    public boolean isSetResolution() {
        return (this.resolution!= null);
    }

    /**
     * 
     * @return
     *     returns possible object is
     *     {@link PoolingType }
     *     
     */
    public PoolingType getThreadPool() {
        return threadPool;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link PoolingType }
     *     
     */
    public void setThreadPool(PoolingType value) {
        this.threadPool = value;
    }

    public boolean isSetThreadPool() {
        return (this.threadPool!= null);
    }

    /**
     * 
     * @return
     *     returns possible object is
     *     {@link Long }
     *     
     */
    public Long getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setConnectTimeout(Long value) {
        this.connectTimeout = value;
    }

    public boolean isSetConnectTimeout() {
        return (this.connectTimeout!= null);
    }

    /**
     * 
     * @return
     *     returns possible object is
     *     {@link Long }
     *     
     */
    public Long getReadTimeout() {
        return readTimeout;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setReadTimeout(Long value) {
        this.readTimeout = value;
    }

    public boolean isSetReadTimeout() {
        return (this.readTimeout!= null);
    }

    /**
     * 
     * @return
     *     returns possible object is
     *     {@link Long }
     *     
     */
    public Long getPassivationTo() {
        return passivationTo;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setPassivationTo(Long value) {
        this.passivationTo = value;
    }

    public boolean isSetPassivationTo() {
        return (this.passivationTo!= null);
    }

    /**
     * 
     * @return
     *     returns possible object is
     *     {@link Long }
     *     
     */
    public Long getRemovalTo() {
        return removalTo;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setRemovalTo(Long value) {
        this.removalTo = value;
    }

    public boolean isSetRemovalTo() {
        return (this.removalTo!= null);
    }

    /**
     * 
     * @return
     *     returns possible object is
     *     {@link String }
     *     
     */
    public String getFileDbPath() {
        return fileDbPath;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFileDbPath(String value) {
        this.fileDbPath = value;
    }

    public boolean isSetFileDbPath() {
        return (this.fileDbPath!= null);
    }

    /**
     * 
     * @return
     *     returns possible object is
     *     {@link String }
     *     
     */
    public String getFileDbName() {
        return fileDbName;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFileDbName(String value) {
        this.fileDbName = value;
    }

    public boolean isSetFileDbName() {
        return (this.fileDbName!= null);
    }

    /**
     * 
     * @return
     *     returns possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMinHole() {
        // Like the other wrapper getters this can return null, and unboxing it to int without
        // checking isSetMinHole throws.
        return minHole;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMinHole(Integer value) {
        this.minHole = value;
    }

    public boolean isSetMinHole() {
        return (this.minHole!= null);
    }

    /**
     * 
     * @return
     *     returns possible object is
     *     {@link Float }
     *     
     */
    public Float getPackingRate() {
        return packingRate;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setPackingRate(Float value) {
        this.packingRate = value;
    }

    public boolean isSetPackingRate() {
        return (this.packingRate!= null);
    }

    /**
     * 
     * @return
     *     returns possible object is
     *     {@link Long }
     *     
     */
    public Long getCheckTo() {
        return checkTo;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setCheckTo(Long value) {
        this.checkTo = value;
    }

    public boolean isSetCheckTo() {
        return (this.checkTo!= null);
    }

    /**
     * 
     * @return
     *     returns possible object is
     *     {@link Integer }
     *     
     */
    public Integer getBackupTrigger() {
        return backupTrigger;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setBackupTrigger(Integer value) {
        this.backupTrigger = value;
    }

    public boolean isSetBackupTrigger() {
        return (this.backupTrigger!= null);
    }

    /**
     * 
     * @return
     *     returns possible object is
     *     {@link String }
     *     
     */
    public String getCheckLevel() {
        return checkLevel;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCheckLevel(String value) {
        this.checkLevel = value;
    }

    public boolean isSetCheckLevel() {
        return (this.checkLevel!= null);
    }

    /**
     * 
     * @return
     *     returns possible object is
     *     {@link String }
     *     
     */
    public String getRecoveryMode() {
        return recoveryMode;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRecoveryMode(String value) {
        this.recoveryMode = value;
    }

    public boolean isSetRecoveryMode() {
        return (this.recoveryMode!= null);
    }

    /**
     * 
     * @return
     *     returns possible object is
     *     {@link String }
     *     
     */
    public String getReplicatedServer() {
        return replicatedServer;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReplicatedServer(String value) {
        this.replicatedServer = value;
    }

    public boolean isSetReplicatedServer() {
        return (this.replicatedServer!= null);
    }

    // Seven elements carry metadata, each decoded once from a serialized string when the class
    // loads. Because the fields are static and final, every instance shares the same objects, and
    // the getters below return them directly rather than a copy.
    private final static MetadataType threadPoolMetadata = ((MetadataType)(Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBzcgARamF2YS5sYW5nLkJvb2xlYW7NIHKA1Zz67gIAAVoABXZhbHVleHAAcHBwcHA=")));
    private final static MetadataType connectTimeoutMetadata = ((MetadataType)(Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==")));
    private final static MetadataType readTimeoutMetadata = ((MetadataType)(Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==")));
    private final static MetadataType minHoleMetadata = ((MetadataType)(Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==")));
    private final static MetadataType packingRateMetadata = ((MetadataType)(Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==")));
    private final static MetadataType checkToMetadata = ((MetadataType)(Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==")));
    private final static MetadataType backupTriggerMetadata = ((MetadataType)(Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==")));
    // Static map from a property name to an element id string, filled once in the static block
    // below; a lookup of a name not listed returns null.
    private static HashMap _elementIdMap = new HashMap();
    // Per-instance record of which elements fillDefault filled, keyed by hyphenated XML element
    // name with Boolean.TRUE as value. @XmlTransient keeps it out of the XML.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    // Per-instance helper created with the object; getInfoMap, getComments, createElement and
    // cloneType all delegate to it, and there is no setter to replace it.
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    static {
        // Keys must be in the form getElementId produces with JavaNamer.convert, so a new element
        // is added here under that converted name, not its XML name.
        _elementIdMap.put("Type", "512");
        _elementIdMap.put("Resolution", "513");
        _elementIdMap.put("ThreadPool", "514");
        _elementIdMap.put("ConnectTimeout", "518");
        _elementIdMap.put("ReadTimeout", "519");
        _elementIdMap.put("PassivationTo", "520");
        _elementIdMap.put("RemovalTo", "521");
        _elementIdMap.put("FileDbPath", "522");
        _elementIdMap.put("FileDbName", "523");
        _elementIdMap.put("MinHole", "524");
        _elementIdMap.put("PackingRate", "525");
        _elementIdMap.put("CheckTo", "526");
        _elementIdMap.put("BackupTrigger", "527");
        _elementIdMap.put("CheckLevel", "528");
        _elementIdMap.put("RecoveryMode", "529");
        _elementIdMap.put("ReplicatedServer", "530");
    }

    public String getDefaultType() {
        return "primary";
    }

    // Each default getter returns a primitive; fillDefault passes it to the wrapper setter, where
    // autoboxing turns 60000L into a Long.
    public long getDefaultResolution() {
        return 60000L;
    }

    // Returns the shared static metadata object; there is no setter, so metadata is fixed per
    // class rather than per instance.
    public MetadataType getThreadPoolMetadata() {
        return threadPoolMetadata;
    }

    public MetadataType getConnectTimeoutMetadata() {
        return connectTimeoutMetadata;
    }

    public long getDefaultConnectTimeout() {
        return 5000L;
    }

    public MetadataType getReadTimeoutMetadata() {
        return readTimeoutMetadata;
    }

    public long getDefaultReadTimeout() {
        return 20000L;
    }

    public long getDefaultPassivationTo() {
        return -1L;
    }

    public long getDefaultRemovalTo() {
        return -1L;
    }

    public MetadataType getMinHoleMetadata() {
        return minHoleMetadata;
    }

    public int getDefaultMinHole() {
        return 1000;
    }

    public MetadataType getPackingRateMetadata() {
        return packingRateMetadata;
    }

    public float getDefaultPackingRate() {
        return 0.5f;
    }

    public MetadataType getCheckToMetadata() {
        return checkToMetadata;
    }

    public long getDefaultCheckTo() {
        return 30000L;
    }

    public MetadataType getBackupTriggerMetadata() {
        return backupTriggerMetadata;
    }

    public int getDefaultBackupTrigger() {
        return 1000;
    }

    public String getDefaultCheckLevel() {
        return "set";
    }

    public String getDefaultRecoveryMode() {
        return "active";
    }

    // Fills only fields that are null, so values already read from XML stay untouched and are not
    // recorded. For example, with connectTimeout null and readTimeout 1000, the call sets
    // connectTimeout to 5000 and records connect-timeout, and leaves readTimeout at 1000 with no
    // record. A second call records nothing new, because the filled fields are no longer null.
    public void fillDefault()
        throws JAXBException
    {
        if (!isSetType()) {
            setType(getDefaultType());
            // The key is the XML element name, not the field name, and cleanDefault must use
            // exactly the same string to find it.
            _defaultFillMap.put("type", Boolean.TRUE);
        }
        if (!isSetResolution()) {
            setResolution(getDefaultResolution());
            _defaultFillMap.put("resolution", Boolean.TRUE);
        }
        // Only an existing pool is asked to fill its own defaults; any JAXBException from that
        // call leaves this method with the earlier fields already filled.
        if (isSetThreadPool()) {
            getThreadPool().fillDefault();
        }
        if (!isSetConnectTimeout()) {
            setConnectTimeout(getDefaultConnectTimeout());
            _defaultFillMap.put("connect-timeout", Boolean.TRUE);
        }
        if (!isSetReadTimeout()) {
            setReadTimeout(getDefaultReadTimeout());
            _defaultFillMap.put("read-timeout", Boolean.TRUE);
        }
        if (!isSetPassivationTo()) {
            setPassivationTo(getDefaultPassivationTo());
            _defaultFillMap.put("passivation-to", Boolean.TRUE);
        }
        if (!isSetRemovalTo()) {
            setRemovalTo(getDefaultRemovalTo());
            _defaultFillMap.put("removal-to", Boolean.TRUE);
        }
        if (!isSetMinHole()) {
            setMinHole(getDefaultMinHole());
            _defaultFillMap.put("min-hole", Boolean.TRUE);
        }
        if (!isSetPackingRate()) {
            setPackingRate(getDefaultPackingRate());
            _defaultFillMap.put("packing-rate", Boolean.TRUE);
        }
        if (!isSetCheckTo()) {
            setCheckTo(getDefaultCheckTo());
            _defaultFillMap.put("check-to", Boolean.TRUE);
        }
        if (!isSetBackupTrigger()) {
            setBackupTrigger(getDefaultBackupTrigger());
            _defaultFillMap.put("backup-trigger", Boolean.TRUE);
        }
        if (!isSetCheckLevel()) {
            setCheckLevel(getDefaultCheckLevel());
            _defaultFillMap.put("check-level", Boolean.TRUE);
        }
        if (!isSetRecoveryMode()) {
            setRecoveryMode(getDefaultRecoveryMode());
            _defaultFillMap.put("recovery-mode", Boolean.TRUE);
        }
    }

    // Reverses fillDefault: a field is nulled only when the map records it and it is still set, so
    // explicitly supplied values survive. The check is on the record, not on the value, so a field
    // filled by default and later changed through its setter is cleared too.
    public void cleanDefault() {
        if ((_defaultFillMap.get("type")!= null)&&isSetType()) {
            setType(null);
            // Removing the entry keeps a repeated call from acting again and lets a later
            // fillDefault record the field afresh.
            _defaultFillMap.remove("type");
        }
        if ((_defaultFillMap.get("resolution")!= null)&&isSetResolution()) {
            setResolution(null);
            _defaultFillMap.remove("resolution");
        }
        if ((_defaultFillMap.get("thread-pool")!= null)&&isSetThreadPool()) {
            setThreadPool(null);
            _defaultFillMap.remove("thread-pool");
        } else {
            // When the pool itself is not recorded, the nested object is kept and asked to clean
            // its own filled values instead.
            if (isSetThreadPool()) {
                getThreadPool().cleanDefault();
            }
        }
        if ((_defaultFillMap.get("connect-timeout")!= null)&&isSetConnectTimeout()) {
            setConnectTimeout(null);
            _defaultFillMap.remove("connect-timeout");
        }
        if ((_defaultFillMap.get("read-timeout")!= null)&&isSetReadTimeout()) {
            setReadTimeout(null);
            _defaultFillMap.remove("read-timeout");
        }
        if ((_defaultFillMap.get("passivation-to")!= null)&&isSetPassivationTo()) {
            setPassivationTo(null);
            _defaultFillMap.remove("passivation-to");
        }
        if ((_defaultFillMap.get("removal-to")!= null)&&isSetRemovalTo()) {
            setRemovalTo(null);
            _defaultFillMap.remove("removal-to");
        }
        if ((_defaultFillMap.get("min-hole")!= null)&&isSetMinHole()) {
            setMinHole(null);
            _defaultFillMap.remove("min-hole");
        }
        if ((_defaultFillMap.get("packing-rate")!= null)&&isSetPackingRate()) {
            setPackingRate(null);
            _defaultFillMap.remove("packing-rate");
        }
        if ((_defaultFillMap.get("check-to")!= null)&&isSetCheckTo()) {
            setCheckTo(null);
            _defaultFillMap.remove("check-to");
        }
        if ((_defaultFillMap.get("backup-trigger")!= null)&&isSetBackupTrigger()) {
            setBackupTrigger(null);
            _defaultFillMap.remove("backup-trigger");
        }
        if ((_defaultFillMap.get("check-level")!= null)&&isSetCheckLevel()) {
            setCheckLevel(null);
            _defaultFillMap.remove("check-level");
        }
        if ((_defaultFillMap.get("recovery-mode")!= null)&&isSetRecoveryMode()) {
            setRecoveryMode(null);
            _defaultFillMap.remove("recovery-mode");
        }
    }

    // Prints one tab per indent level, then the whole element on one line; a null value gives a
    // self-closing tag such as <type/>. The callers in strip always pass a concatenated string,
    // which is never null.
    private void writeElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; (i<tabs); i ++) {
            out.print("\t");
        }
        if (value == null) {
            out.println(("<"+ name)+"/>");
        } else {
            out.println(((((("<"+ name)+">")+ value)+"</")+ name)+">");
        }
    }

    // Writes only the opening tag on its own line; the children follow one level deeper and
    // endElement closes it at the same indent.
    private void beginElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; (i<tabs); i ++) {
            out.print("\t");
        }
        out.println(("<"+ name)+">");
    }

    private void endElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; (i<tabs); i ++) {
            out.print("\t");
        }
        out.println(("</"+ name)+">");
    }

    // With no stream given, output goes to System.err under the type's own element name at indent
    // 0.
    public void strip() {
        strip(System.err);
    }

    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    public void strip(PrintStream out) {
        strip("jeusmain-session-serverType", 0, out);
    }

    // Captures the same output in memory. Autoflush and the final flush put all the text in the
    // buffer, and toString decodes it with the platform default charset.
    public String strip2() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bout, true);
        strip("jeusmain-session-serverType", 0, out);
        out.flush();
        return bout.toString();
    }

    // The post-increment gives beginElement the caller's indent and the children one level more,
    // and endElement then gets tabs - 1, which is the caller's indent again. With tabs 0 and only
    // type set to primary, the output is <elementName>, then a tab and <type>primary</type>, then
    // </elementName>. Unset fields are skipped, and the rest follow the propOrder sequence.
    public void strip(String elementName, int tabs, PrintStream out) {
        beginElement(tabs ++, elementName, null, out);
        if (isSetType()) {
            writeElement(tabs, "type", ("" + getType()), out);
        }
        if (isSetResolution()) {
            writeElement(tabs, "resolution", ("" + getResolution()), out);
        }
        if (isSetThreadPool()) {
            // The nested pool writes itself with the given element name at the child indent and
            // closes its own element.
            getThreadPool().strip("thread-pool", tabs, out);
        }
        if (isSetConnectTimeout()) {
            writeElement(tabs, "connect-timeout", ("" + getConnectTimeout()), out);
        }
        if (isSetReadTimeout()) {
            writeElement(tabs, "read-timeout", ("" + getReadTimeout()), out);
        }
        if (isSetPassivationTo()) {
            writeElement(tabs, "passivation-to", ("" + getPassivationTo()), out);
        }
        if (isSetRemovalTo()) {
            writeElement(tabs, "removal-to", ("" + getRemovalTo()), out);
        }
        if (isSetFileDbPath()) {
            writeElement(tabs, "file-db-path", ("" + getFileDbPath()), out);
        }
        if (isSetFileDbName()) {
            writeElement(tabs, "file-db-name", ("" + getFileDbName()), out);
        }
        if (isSetMinHole()) {
            writeElement(tabs, "min-hole", ("" + getMinHole()), out);
        }
        if (isSetPackingRate()) {
            writeElement(tabs, "packing-rate", ("" + getPackingRate()), out);
        }
        if (isSetCheckTo()) {
            writeElement(tabs, "check-to", ("" + getCheckTo()), out);
        }
        if (isSetBackupTrigger()) {
            writeElement(tabs, "backup-trigger", ("" + getBackupTrigger()), out);
        }
        if (isSetCheckLevel()) {
            writeElement(tabs, "check-level", ("" + getCheckLevel()), out);
        }
        if (isSetRecoveryMode()) {
            writeElement(tabs, "recovery-mode", ("" + getRecoveryMode()), out);
        }
        if (isSetReplicatedServer()) {
            writeElement(tabs, "replicated-server", ("" + getReplicatedServer()), out);
        }
        endElement((tabs -1), elementName, null, out);
    }

    // Builds a fresh object of the same runtime class through ObjectFactory, then lets cloneType
    // copy the values into it.
    public JeusmainSessionServerType cloneJeusmainSessionServerType()
        throws JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        JeusmainSessionServerType instance = null;
        // Comparing the runtime class name separates a plain instance from a subclass; a subclass
        // must come from its own factory method so that the copy keeps its class.
        if (getClass().getName().equals("jeus.xml.binding.jeusDD.JeusmainSessionServerType")) {
            instance = objFact.createJeusmainSessionServerType();
        } else {
            // The factory method name is derived from the class name by dropping the last four
            // characters of each $-separated part. For example,
            // jeus.xml.binding.jeusDD.FooType$BarType gives createFooType$BarType, then the tokens
            // createFooType and BarType, and finally createFooBar.
            String methodName = ("create"+ getClass().getName().substring("jeus.xml.binding.jeusDD.".length()));
            StringTokenizer stk = new StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                methodName += token.substring(0, (token.length()-4));
            }
            try {
                Method createMethod = objFact.getClass().getMethod(methodName);
                instance = ((JeusmainSessionServerType) createMethod.invoke(objFact));
            } catch (Exception e) {
                // Any reflection failure, including a missing or inaccessible method, is rethrown
                // unchecked with the original exception as cause.
                throw new RuntimeException(e);
            }
        }
        // All value copying happens in cloneType, which fills the new instance and returns it.
        return cloneType(instance);
    }

    // Untyped entry point that returns the same copy as cloneJeusmainSessionServerType.
    public Object cloneType()
        throws JAXBException
    {
        return cloneJeusmainSessionServerType();
    }

    // Copies into the given instance rather than creating one, so the subclass path above can
    // reuse it. Set fields are copied by reference, which is harmless for immutable String, Long,
    // Integer and Float values. Fields unset here are left as they already were in the target.
    public JeusmainSessionServerType cloneType(JeusmainSessionServerType instance)
        throws JAXBException
    {
        new ObjectFactory();
        // Copying the fill record lets cleanDefault on the copy remove the same defaulted values
        // as on the source; putAll adds to any entries the target already has.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetType()) {
            instance.setType(getType());
        }
        if (isSetResolution()) {
            instance.setResolution(getResolution());
        }
        if (isSetThreadPool()) {
            // The pool is the only field replaced by a new object from clonePoolingType rather
            // than by the same reference.
            instance.setThreadPool(getThreadPool().clonePoolingType());
        }
        if (isSetConnectTimeout()) {
            instance.setConnectTimeout(getConnectTimeout());
        }
        if (isSetReadTimeout()) {
            instance.setReadTimeout(getReadTimeout());
        }
        if (isSetPassivationTo()) {
            instance.setPassivationTo(getPassivationTo());
        }
        if (isSetRemovalTo()) {
            instance.setRemovalTo(getRemovalTo());
        }
        if (isSetFileDbPath()) {
            instance.setFileDbPath(getFileDbPath());
        }
        if (isSetFileDbName()) {
            instance.setFileDbName(getFileDbName());
        }
        if (isSetMinHole()) {
            instance.setMinHole(getMinHole());
        }
        if (isSetPackingRate()) {
            instance.setPackingRate(getPackingRate());
        }
        if (isSetCheckTo()) {
            instance.setCheckTo(getCheckTo());
        }
        if (isSetBackupTrigger()) {
            instance.setBackupTrigger(getBackupTrigger());
        }
        if (isSetCheckLevel()) {
            instance.setCheckLevel(getCheckLevel());
        }
        if (isSetRecoveryMode()) {
            instance.setRecoveryMode(getRecoveryMode());
        }
        if (isSetReplicatedServer()) {
            instance.setReplicatedServer(getReplicatedServer());
        }
        // Runs after all fields are copied and passes the target's binding helper to this object's
        // helper; the target's helper always exists, since the field is set at construction and
        // has no setter.
        __jeusBinding.cloneType(instance.getJeusBinding());
        // Returns the same object that was passed in, now filled.
        return instance;
    }

    // Looks the name up unchanged in the static map, so it expects the converted property form;
    // null means the name is unknown.
    protected String _getElementId(String elementName) {
        return ((String) _elementIdMap.get(elementName));
    }

    // Gives jeus-system for every argument.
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

    // Converts an incoming element name with JavaNamer.convert before the lookup, so callers can
    // pass XML-style names while the map keys stay in the converted form.
    public String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        // Element construction is left to the binding helper, which receives this bean along with
        // the document, tag name and binding map.
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    @Override
    public boolean equals(Object object) {
        // Equality comes from the JeusBindingInterface helper rather than object identity, so two
        // separately built beans can compare equal.
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        // The hash also comes from the shared helper, so equals and hashCode stay consistent only
        // while the two helpers agree on what counts as the value.
        return JeusBindingInterface.valueHashCode(this);
    }
}
