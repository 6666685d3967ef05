/*
 * Binds one WebtoB listener entry of a deployment descriptor to Java fields through JAXB field
 * access, with a typed getter, setter and null-based isSet test for each property. fillDefault
 * puts built-in defaults into absent fields and records each one it filled in _defaultFillMap, so
 * a later cleanDefault can null exactly those fields again and leave explicit values alone. strip
 * writes the set properties as indented XML text, and nested thread-pool, webtob-backup and secure
 * children write their own sub-blocks. cloneType makes a copy: scalar values are shared, child
 * objects are cloned, and the fill markers are copied too. Element ids, metadata and equality are
 * handled by JeusBinding and JeusBindingInterface.
 */
package jeus.xml.binding.jeusDD;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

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
 * <p>webtob-listenerType complex type에 대한 Java 클래스입니다.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webtob-listenerType", propOrder = {
    "listenerId",
    "port",
    "webtobIpcbaseport",
    "outputBufferSize",
    "threadPool",
    "postdataReadTimeout",
    "scheme",
    "hthCount",
    "requestPrefetch",
    "disablePipe",
    "webtobAddress",
    "registrationId",
    "webtobHome",
    "readTimeout",
    "reconnectTimeout",
    "webtobBackup",
    "connectionType",
    "maxPostSize",
    "maxParameterCount",
    "maxHeaderCount",
    "maxHeaderSize",
    "maxQuerystringSize",
    "secure"
})
public class WebtobListenerType
    implements Serializable, JeusBindingInterface
{

    // Required token element. CollapsedStringAdapter trims surrounding whitespace and collapses
    // inner runs to single spaces during unmarshalling. fillDefault never supplies this field, so
    // it stays null unless the XML or a caller sets it.
    @XmlElement(name = "listener-id", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String listenerId;
    // A primitive long with no annotation, so under FIELD access it binds to an element named port
    // and holds 0 when never assigned. It cannot be null, and isSetPort always reports it as
    // present.
    protected long port;
    // Wrapper types are used so that null can mean the element was absent. fillDefault relies on
    // that null to decide whether to insert 6666.
    @XmlElement(name = "webtob-ipcbaseport", defaultValue = "6666")
    protected Long webtobIpcbaseport;
    @XmlElement(name = "output-buffer-size", defaultValue = "8192")
    protected Long outputBufferSize;
    // Required child. fillDefault and cleanDefault only recurse into it when it is non-null;
    // neither method creates one.
    @XmlElement(name = "thread-pool", required = true)
    protected ThreadPoolType threadPool;
    @XmlElement(name = "postdata-read-timeout", defaultValue = "30000")
    protected Long postdataReadTimeout;
    @XmlElement(defaultValue = "http")
    protected SchemeType scheme;
    @XmlElement(name = "hth-count", defaultValue = "1")
    protected Long hthCount;
    @XmlElement(name = "request-prefetch", defaultValue = "false")
    protected Boolean requestPrefetch;
    @XmlElement(name = "disable-pipe", defaultValue = "false")
    protected Boolean disablePipe;
    @XmlElement(name = "webtob-address", defaultValue = "localhost")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String webtobAddress;
    @XmlElement(name = "registration-id", defaultValue = "default")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String registrationId;
    @XmlElement(name = "webtob-home")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String webtobHome;
    // A default of 0, which fillDefault writes when the element is missing.
    @XmlElement(name = "read-timeout", defaultValue = "0")
    protected Long readTimeout;
    // Integer rather than Long, so setters and defaults for this field use int values (default
    // -1).
    @XmlElement(name = "reconnect-timeout", defaultValue = "-1")
    protected Integer reconnectTimeout;
    // Can be null or empty; the getter creates the list on demand, and isSetWebtobBackup treats an
    // empty list the same as null.
    @XmlElement(name = "webtob-backup")
    protected List<WebtobBackupType> webtobBackup;
    // No default value, and fillDefault skips it, so an absent connection-type stays null through
    // a fill and clean cycle.
    @XmlElement(name = "connection-type")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String connectionType;
    // The only size limit here held as Long; the count and size limits that follow are Integer, so
    // callers must match the wrapper type when they set them.
    @XmlElement(name = "max-post-size", defaultValue = "-1")
    protected Long maxPostSize;
    @XmlElement(name = "max-parameter-count", defaultValue = "-1")
    protected Integer maxParameterCount;
    @XmlElement(name = "max-header-count", defaultValue = "-1")
    protected Integer maxHeaderCount;
    @XmlElement(name = "max-header-size", defaultValue = "-1")
    protected Integer maxHeaderSize;
    @XmlElement(name = "max-querystring-size", defaultValue = "8192")
    protected Integer maxQuerystringSize;
    // No annotation, so it binds to an element named secure. fillDefault recurses into it only
    // when present.
    protected WebtobSecureType secure;

    /**
     * listener-id의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getListenerId() {
        return listenerId;
    }

    /**
     * listener-id의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setListenerId(String value) {
        this.listenerId = value;
    }

    /**
     * listener-id Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetListenerId() {
        // Presence is just a non-null test. An empty string still counts as set and is written by
        // strip.
        return (this.listenerId!= null);
    }

    /**
     * port의 값을 반환합니다.
     * 
     */
    public long getPort() {
        return port;
    }

    /**
     * port의 값을 설정합니다.
     * 
     */
    public void setPort(long value) {
        this.port = value;
    }

    /**
     * port Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetPort() {
        // Always true because a primitive has no absent state. For example, a listener whose port
        // was never assigned still writes port 0 in strip and still copies 0 in cloneType.
        return true;
    }

    /**
     * webtob-ipcbaseport의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
   public Long getWebtobIpcbaseport() {
        return webtobIpcbaseport;
    }
    // Returns a primitive. fillDefault autoboxes it into the Long field, so the default and the
    // getter can differ in type while holding the same number.
    public long getDefaultWebtobIpcbaseport() {
        return 6666L;
    }

    /**
     * webtob-ipcbaseport의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setWebtobIpcbaseport(Long value) {
        this.webtobIpcbaseport = value;
    }

    /**
     * webtob-ipcbaseport Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetWebtobIpcbaseport() {
        return (this.webtobIpcbaseport!= null);
    }

    /**
     * output-buffer-size의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
   public Long getOutputBufferSize() {
        return outputBufferSize;
    }
    public long getDefaultOutputBufferSize() {
        return 8192L;
    }
    // Returns the shared static instance, so every WebtobListenerType hands back the same object;
    // changing it would affect all instances.
    public MetadataType getOutputBufferSizeMetadata() {
        return outputBufferSizeMetadata;
    }
    // Built once at class initialisation by passing an embedded string to Base64.deserialize and
    // casting the result to MetadataType; a result of another type would fail with
    // ClassCastException while the class loads.
    private static final MetadataType outputBufferSizeMetadata = (MetadataType)Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

    /**
     * output-buffer-size의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setOutputBufferSize(Long value) {
        this.outputBufferSize = value;
    }

    /**
     * output-buffer-size Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetOutputBufferSize() {
        return (this.outputBufferSize!= null);
    }

    /**
     * thread-pool의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link ThreadPoolType }
     *     
     */
    public ThreadPoolType getThreadPool() {
        return threadPool;
    }

    /**
     * thread-pool의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link ThreadPoolType }
     *     
     */
    public void setThreadPool(ThreadPoolType value) {
        this.threadPool = value;
    }

    /**
     * thread-pool Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetThreadPool() {
        return (this.threadPool!= null);
    }

    /**
     * postdata-read-timeout의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getPostdataReadTimeout() {
        // Like the other wrapper getters, this returns null when the element is absent and
        // fillDefault has not run, so unboxing it directly can throw NullPointerException.
        return postdataReadTimeout;
    }
    public long getDefaultPostdataReadTimeout() {
        return 30000L;
    }
    public MetadataType getPostdataReadTimeoutMetadata() {
        return postdataReadTimeoutMetadata;
    }
    private static final MetadataType postdataReadTimeoutMetadata = (MetadataType)Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

    /**
     * postdata-read-timeout의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setPostdataReadTimeout(Long value) {
        this.postdataReadTimeout = value;
    }

    /**
     * postdata-read-timeout Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetPostdataReadTimeout() {
        return (this.postdataReadTimeout!= null);
    }

    /**
     * scheme의 값을 반환합니다. 값은 http 또는 https 이다.
     * 
     * @return
     *     possible object is
     *     {@link SchemeType }
     *     
     */
    public SchemeType getScheme() {
        return scheme;
    }
    public SchemeType getDefaultScheme() {
        // Resolves the enum constant through SchemeType.fromValue on every call instead of caching
        // it, so fillDefault gets whatever constant that lookup maps "http" to.
        return SchemeType.fromValue("http");
    }
    public MetadataType getSchemeMetadata() {
        return schemeMetadata;
    }
    private static final MetadataType schemeMetadata = (MetadataType)Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");
    // Returns the static list itself, not a copy, so a caller that adds to it changes the allowed
    // values seen by every instance.
    public List getSchemeEnumeration() {
        return schemeEnumeration;
    }
    // A raw List of the allowed scheme strings. It is filled in the static block that follows and
    // shared across all instances.
    private static final List schemeEnumeration;
    static {
        // Fills the list in declaration order, so the first entry is "http", which matches the
        // value getDefaultScheme resolves.
        schemeEnumeration = new ArrayList();
        schemeEnumeration.add(new String("http"));
        schemeEnumeration.add(new String("https"));
    }

    /**
     * scheme의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link SchemeType }
     *     
     */
    public void setScheme(SchemeType value) {
        this.scheme = value;
    }

    /**
     * scheme Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetScheme() {
        return (this.scheme!= null);
    }

    /**
     * hth-count의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
   public Long getHthCount() {
        return hthCount;
    }
    public long getDefaultHthCount() {
        return 1L;
    }

    /**
     * hth-count의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setHthCount(Long value) {
        this.hthCount = value;
    }

    /**
     * hth-count Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetHthCount() {
        return (this.hthCount!= null);
    }

    /**
     * request-prefetch의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
   public Boolean isRequestPrefetch() {
        // Boolean getters here use the is prefix but return a nullable wrapper. Before fillDefault
        // an absent request-prefetch yields null, not false.
        return requestPrefetch;
    }
    // The primitive false here is autoboxed into the Boolean field by fillDefault.
    public boolean getDefaultRequestPrefetch() {
        return false;
    }
    public MetadataType getRequestPrefetchMetadata() {
        return requestPrefetchMetadata;
    }
    private static final MetadataType requestPrefetchMetadata = (MetadataType)Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

    /**
     * request-prefetch의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRequestPrefetch(Boolean value) {
        this.requestPrefetch = value;
    }

    /**
     * request-prefetch Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetRequestPrefetch() {
        return (this.requestPrefetch!= null);
    }

    /**
     * disable-pipe의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
   public Boolean isDisablePipe() {
        return disablePipe;
    }
    public boolean getDefaultDisablePipe() {
        return false;
    }
    public MetadataType getDisablePipeMetadata() {
        return disablePipeMetadata;
    }
    private static final MetadataType disablePipeMetadata = (MetadataType)Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

    /**
     * disable-pipe의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDisablePipe(Boolean value) {
        this.disablePipe = value;
    }

    /**
     * disable-pipe Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetDisablePipe() {
        return (this.disablePipe!= null);
    }

    /**
     * webtob-address의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
   public String getWebtobAddress() {
        return webtobAddress;
    }
    // Returns the same literal each time; fillDefault stores that reference when webtob-address is
    // missing.
    public String getDefaultWebtobAddress() {
        return "localhost";
    }

    /**
     * webtob-address의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWebtobAddress(String value) {
        this.webtobAddress = value;
    }

    /**
     * webtob-address Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetWebtobAddress() {
        return (this.webtobAddress!= null);
    }

    /**
     * registration-id의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
   public String getRegistrationId() {
        return registrationId;
    }
    public String getDefaultRegistrationId() {
        return "default";
    }
    public MetadataType getRegistrationIdMetadata() {
        return registrationIdMetadata;
    }
    private static final MetadataType registrationIdMetadata = (MetadataType)Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

    /**
     * registration-id의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegistrationId(String value) {
        this.registrationId = value;
    }

    /**
     * registration-id Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetRegistrationId() {
        return (this.registrationId!= null);
    }

    /**
     * webtob-home의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWebtobHome() {
        return webtobHome;
    }
    // webtob-home has metadata but no default getter, and fillDefault does not touch it.
    public MetadataType getWebtobHomeMetadata() {
        return webtobHomeMetadata;
    }
    private static final MetadataType webtobHomeMetadata = (MetadataType)Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

    /**
     * webtob-home의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWebtobHome(String value) {
        this.webtobHome = value;
    }

    /**
     * webtob-home Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetWebtobHome() {
        return (this.webtobHome!= null);
    }

    /**
     * read-timeout의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
   public Long getReadTimeout() {
        return readTimeout;
    }
    public long getDefaultReadTimeout() {
        return 0L;
    }
    public MetadataType getReadTimeoutMetadata() {
        return readTimeoutMetadata;
    }
    private static final MetadataType readTimeoutMetadata = (MetadataType)Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

    /**
     * read-timeout의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setReadTimeout(Long value) {
        this.readTimeout = value;
    }

    /**
     * read-timeout Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetReadTimeout() {
        return (this.readTimeout!= null);
    }

    /**
     * reconnect-timeout의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
   public Integer getReconnectTimeout() {
        return reconnectTimeout;
    }
    // A negative default; fillDefault writes -1 into reconnect-timeout when it is absent.
    public int getDefaultReconnectTimeout() {
        return -1;
    }

    /**
     * reconnect-timeout의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setReconnectTimeout(Integer value) {
        this.reconnectTimeout = value;
    }

    /**
     * reconnect-timeout Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetReconnectTimeout() {
        return (this.reconnectTimeout!= null);
    }

    /**
     * webtob-backup 목록을 반환합니다. 목록이 없으면 빈 리스트를 만들어 반환한다.
     * 
     */
    public List<WebtobBackupType> getWebtobBackup() {
        // Creates the list on first access so callers can add to it directly. Calling this getter
        // alone does not make isSetWebtobBackup true, because the new list is empty.
        if (webtobBackup == null) {
            webtobBackup = new ArrayList<WebtobBackupType>();
        }
        return this.webtobBackup;
    }

    /**
     * webtob-backup Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetWebtobBackup() {
        // Both conditions are needed. A list made by the getter but never filled counts as unset,
        // so strip, clone and the default passes skip it.
        return ((this.webtobBackup!= null)&&(!this.webtobBackup.isEmpty()));
    }

    /**
     * webtob-backup property 값을 지웁니다.
     * 
     */
    public void unsetWebtobBackup() {
        // Dropping the reference discards every backup entry; the next getWebtobBackup call starts
        // a fresh empty list.
        this.webtobBackup = null;
    }

    /**
     * connection-type의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
   public String getConnectionType() {
        return connectionType;
    }

    /**
     * connection-type의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConnectionType(String value) {
        this.connectionType = value;
    }

    /**
     * connection-type Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetConnectionType() {
        return (this.connectionType!= null);
    }

    /**
     * max-post-size의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
   public Long getMaxPostSize() {
        return maxPostSize;
    }
    // Returns -1; fillDefault stores that number into the Long field when max-post-size is
    // missing.
    public long getDefaultMaxPostSize() {
        return -1L;
    }
    public MetadataType getMaxPostSizeMetadata() {
        return maxPostSizeMetadata;
    }
    private static final MetadataType maxPostSizeMetadata = (MetadataType)Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

    /**
     * max-post-size의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setMaxPostSize(Long value) {
        this.maxPostSize = value;
    }

    /**
     * max-post-size Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetMaxPostSize() {
        return (this.maxPostSize!= null);
    }

    /**
     * max-parameter-count의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
   public Integer getMaxParameterCount() {
        return maxParameterCount;
    }
    public int getDefaultMaxParameterCount() {
        return -1;
    }
    public MetadataType getMaxParameterCountMetadata() {
        return maxParameterCountMetadata;
    }
    private static final MetadataType maxParameterCountMetadata = (MetadataType)Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

    /**
     * max-parameter-count의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMaxParameterCount(Integer value) {
        this.maxParameterCount = value;
    }

    /**
     * max-parameter-count Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetMaxParameterCount() {
        return (this.maxParameterCount!= null);
    }

    /**
     * max-header-count의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
   public Integer getMaxHeaderCount() {
        return maxHeaderCount;
    }
    public int getDefaultMaxHeaderCount() {
        return -1;
    }
    public MetadataType getMaxHeaderCountMetadata() {
        return maxHeaderCountMetadata;
    }
    private static final MetadataType maxHeaderCountMetadata = (MetadataType)Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

    /**
     * max-header-count의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMaxHeaderCount(Integer value) {
        this.maxHeaderCount = value;
    }

    /**
     * max-header-count Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetMaxHeaderCount() {
        return (this.maxHeaderCount!= null);
    }

    /**
     * max-header-size의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
   public Integer getMaxHeaderSize() {
        return maxHeaderSize;
    }
    public int getDefaultMaxHeaderSize() {
        return -1;
    }
    public MetadataType getMaxHeaderSizeMetadata() {
        return maxHeaderSizeMetadata;
    }
    private static final MetadataType maxHeaderSizeMetadata = (MetadataType)Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

    /**
     * max-header-size의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMaxHeaderSize(Integer value) {
        this.maxHeaderSize = value;
    }

    /**
     * max-header-size Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetMaxHeaderSize() {
        return (this.maxHeaderSize!= null);
    }

    /**
     * max-querystring-size의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
   public Integer getMaxQuerystringSize() {
        return maxQuerystringSize;
    }
    // The one positive size default among the limits here. fillDefault writes 8192 into
    // max-querystring-size when it is absent.
    public int getDefaultMaxQuerystringSize() {
        return 8192;
    }
    public MetadataType getMaxQuerystringSizeMetadata() {
        return maxQuerystringSizeMetadata;
    }
    private static final MetadataType maxQuerystringSizeMetadata = (MetadataType)Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

    /**
     * max-querystring-size의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMaxQuerystringSize(Integer value) {
        this.maxQuerystringSize = value;
    }

    /**
     * max-querystring-size Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetMaxQuerystringSize() {
        return (this.maxQuerystringSize!= null);
    }

    /**
     * secure의 값을 반환합니다.
     * 
     * @return
     *     possible object is
     *     {@link WebtobSecureType }
     *     
     */
    public WebtobSecureType getSecure() {
        return secure;
    }

    /**
     * secure의 값을 설정합니다.
     * 
     * @param value
     *     allowed object is
     *     {@link WebtobSecureType }
     *     
     */
    public void setSecure(WebtobSecureType value) {
        this.secure = value;
    }

    /**
     * secure Property가 isSet 되었는지를 반환합니다.
     *
     */
    public boolean isSetSecure() {
        return (this.secure!= null);
    }
    // Per-instance record of which fields fillDefault supplied, keyed by XML element name with
    // Boolean.TRUE as value; only the presence of a key matters. The @XmlTransient annotation
    // keeps it out of marshalled XML, and cloneType copies it into the clone.
    @XmlTransient
    HashMap _defaultFillMap = new HashMap();

    // Walks the fields in a fixed order. For each absent defaultable field it stores the
    // getDefault value and records the element name, and it recurses into the thread-pool, each
    // webtob-backup entry and secure when they exist. listener-id, port, webtob-home and
    // connection-type have no defaults and are left as they are. A second call adds nothing,
    // because every field filled by the first call now reports set.
    public void fillDefault()
        throws JAXBException
    {
        // Example: a listener read without webtob-ipcbaseport has null here, so it gets 6666 and
        // the key "webtob-ipcbaseport" is recorded. If the XML gave 7000, isSet is true, nothing
        // is recorded, and cleanDefault will keep 7000.
        if (!isSetWebtobIpcbaseport()) {
            setWebtobIpcbaseport(getDefaultWebtobIpcbaseport());
            _defaultFillMap.put("webtob-ipcbaseport", Boolean.TRUE);
        }
        if (!isSetOutputBufferSize()) {
            setOutputBufferSize(getDefaultOutputBufferSize());
            _defaultFillMap.put("output-buffer-size", Boolean.TRUE);
        }
        // Nested objects are not defaulted into existence; only an existing thread-pool is asked
        // to fill its own defaults, and no marker is recorded for it.
        if (isSetThreadPool()) {
            getThreadPool().fillDefault();
        }
        if (!isSetPostdataReadTimeout()) {
            setPostdataReadTimeout(getDefaultPostdataReadTimeout());
            _defaultFillMap.put("postdata-read-timeout", Boolean.TRUE);
        }
        if (!isSetScheme()) {
            setScheme(getDefaultScheme());
            _defaultFillMap.put("scheme", Boolean.TRUE);
        }
        if (!isSetHthCount()) {
            setHthCount(getDefaultHthCount());
            _defaultFillMap.put("hth-count", Boolean.TRUE);
        }
        if (!isSetRequestPrefetch()) {
            setRequestPrefetch(getDefaultRequestPrefetch());
            _defaultFillMap.put("request-prefetch", Boolean.TRUE);
        }
        if (!isSetDisablePipe()) {
            setDisablePipe(getDefaultDisablePipe());
            _defaultFillMap.put("disable-pipe", Boolean.TRUE);
        }
        if (!isSetWebtobAddress()) {
            setWebtobAddress(getDefaultWebtobAddress());
            _defaultFillMap.put("webtob-address", Boolean.TRUE);
        }
        if (!isSetRegistrationId()) {
            setRegistrationId(getDefaultRegistrationId());
            _defaultFillMap.put("registration-id", Boolean.TRUE);
        }
        if (!isSetReadTimeout()) {
            setReadTimeout(getDefaultReadTimeout());
            _defaultFillMap.put("read-timeout", Boolean.TRUE);
        }
        if (!isSetReconnectTimeout()) {
            setReconnectTimeout(getDefaultReconnectTimeout());
            _defaultFillMap.put("reconnect-timeout", Boolean.TRUE);
        }
        // Each backup entry fills its own defaults. An empty or null list is skipped entirely.
        if (isSetWebtobBackup()) {
            List list = getWebtobBackup();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                WebtobBackupType type = ((WebtobBackupType) iter.next());
                type.fillDefault();
            }
        }
        // Runs before the size limits are filled. The fills are independent, so the order only
        // changes which entries are written into the map first.
        if (isSetSecure()) {
            getSecure().fillDefault();
        }
        if (!isSetMaxPostSize()) {
            setMaxPostSize(getDefaultMaxPostSize());
            _defaultFillMap.put("max-post-size", Boolean.TRUE);
        }
        if (!isSetMaxParameterCount()) {
            setMaxParameterCount(getDefaultMaxParameterCount());
            _defaultFillMap.put("max-parameter-count", Boolean.TRUE);
        }
        if (!isSetMaxHeaderCount()) {
            setMaxHeaderCount(getDefaultMaxHeaderCount());
            _defaultFillMap.put("max-header-count", Boolean.TRUE);
        }
        if (!isSetMaxHeaderSize()) {
            setMaxHeaderSize(getDefaultMaxHeaderSize());
            _defaultFillMap.put("max-header-size", Boolean.TRUE);
        }
        if (!isSetMaxQuerystringSize()) {
            setMaxQuerystringSize(getDefaultMaxQuerystringSize());
            _defaultFillMap.put("max-querystring-size", Boolean.TRUE);
        }
    }

    // Reverses fillDefault: a field is nulled and its key removed only when both the marker and a
    // non-null value are present. The test does not compare the current value with the default, so
    // a value changed after fillDefault on a marked field is still nulled here. Explicitly
    // supplied values have no marker and survive.
    public void cleanDefault() {
        // Both halves are checked so that a marked field a caller already nulled is left alone and
        // its stale marker stays in the map.
        if ((_defaultFillMap.get("webtob-ipcbaseport")!= null)&&isSetWebtobIpcbaseport()) {
            setWebtobIpcbaseport(null);
            _defaultFillMap.remove("webtob-ipcbaseport");
        }
        if ((_defaultFillMap.get("output-buffer-size")!= null)&&isSetOutputBufferSize()) {
            setOutputBufferSize(null);
            _defaultFillMap.remove("output-buffer-size");
        }
        // When a thread-pool key is present, the whole child is dropped. Otherwise an existing
        // child is told to clean its own defaults, so a listener never both removes and recurses
        // into the same child.
        if ((_defaultFillMap.get("thread-pool")!= null)&&isSetThreadPool()) {
            setThreadPool(null);
            _defaultFillMap.remove("thread-pool");
        } else {
            if (isSetThreadPool()) {
                getThreadPool().cleanDefault();
            }
        }
        if ((_defaultFillMap.get("postdata-read-timeout")!= null)&&isSetPostdataReadTimeout()) {
            setPostdataReadTimeout(null);
            _defaultFillMap.remove("postdata-read-timeout");
        }
        if ((_defaultFillMap.get("scheme")!= null)&&isSetScheme()) {
            setScheme(null);
            _defaultFillMap.remove("scheme");
        }
        if ((_defaultFillMap.get("hth-count")!= null)&&isSetHthCount()) {
            setHthCount(null);
            _defaultFillMap.remove("hth-count");
        }
        if ((_defaultFillMap.get("request-prefetch")!= null)&&isSetRequestPrefetch()) {
            setRequestPrefetch(null);
            _defaultFillMap.remove("request-prefetch");
        }
        if ((_defaultFillMap.get("disable-pipe")!= null)&&isSetDisablePipe()) {
            setDisablePipe(null);
            _defaultFillMap.remove("disable-pipe");
        }
        if ((_defaultFillMap.get("webtob-address")!= null)&&isSetWebtobAddress()) {
            setWebtobAddress(null);
            _defaultFillMap.remove("webtob-address");
        }
        if ((_defaultFillMap.get("registration-id")!= null)&&isSetRegistrationId()) {
            setRegistrationId(null);
            _defaultFillMap.remove("registration-id");
        }
        if ((_defaultFillMap.get("read-timeout")!= null)&&isSetReadTimeout()) {
            setReadTimeout(null);
            _defaultFillMap.remove("read-timeout");
        }
        if ((_defaultFillMap.get("reconnect-timeout")!= null)&&isSetReconnectTimeout()) {
            setReconnectTimeout(null);
            _defaultFillMap.remove("reconnect-timeout");
        }
        // Backup entries have no marker of their own here; each entry only removes the defaults it
        // filled itself.
        if (isSetWebtobBackup()) {
            List list = getWebtobBackup();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                WebtobBackupType type = ((WebtobBackupType) iter.next());
                type.cleanDefault();
            }
        }
        // Follows the same rule as thread-pool: drop the child if a secure key was recorded,
        // otherwise recurse into the existing child.
        if ((_defaultFillMap.get("secure")!= null)&&isSetSecure()) {
            setSecure(null);
            _defaultFillMap.remove("secure");
        } else {
            if (isSetSecure()) {
                getSecure().cleanDefault();
            }
        }
        if ((_defaultFillMap.get("max-post-size")!= null)&&isSetMaxPostSize()) {
            setMaxPostSize(null);
            _defaultFillMap.remove("max-post-size");
        }
        if ((_defaultFillMap.get("max-parameter-count")!= null)&&isSetMaxParameterCount()) {
            setMaxParameterCount(null);
            _defaultFillMap.remove("max-parameter-count");
        }
        if ((_defaultFillMap.get("max-header-count")!= null)&&isSetMaxHeaderCount()) {
            setMaxHeaderCount(null);
            _defaultFillMap.remove("max-header-count");
        }
        if ((_defaultFillMap.get("max-header-size")!= null)&&isSetMaxHeaderSize()) {
            setMaxHeaderSize(null);
            _defaultFillMap.remove("max-header-size");
        }
        if ((_defaultFillMap.get("max-querystring-size")!= null)&&isSetMaxQuerystringSize()) {
            setMaxQuerystringSize(null);
            _defaultFillMap.remove("max-querystring-size");
        }
    }

    // Prints the tab indentation and then either a self-closing tag for a null value or an open
    // tag, the value and a close tag on one line. The value is printed as given, with no XML
    // escaping.
    private void writeElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; (i<tabs); i ++) {
            out.print("\t");
        }
        if (value == null) {
            out.println((("<"+ name)+"/>"));
        } else {
            out.println((((("<"+ name)+">")+ value)+(("</"+ name)+">")));
        }
    }

    // The value argument is ignored; only the indentation and the opening tag are printed.
    private void beginElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; (i<tabs); i ++) {
            out.print("\t");
        }
        out.println((("<"+ name)+">"));
    }

    // Mirror of beginElement. The caller must pass the same indentation it used to open the
    // element so that the tags line up.
    private void endElement(int tabs, String name, String value, PrintStream out) {
        for (int i = 0; (i<tabs); i ++) {
            out.print("\t");
        }
        out.println((("</"+ name)+">"));
    }

    // Convenience form that writes to System.err under the element name webtob-listenerType at
    // indentation zero.
    public void strip() {
        strip(System.err);
    }

    // Keeps the caller's element name and indentation but fixes the stream to System.err.
    public void strip(String elementName, int tabs) {
        strip(elementName, tabs, System.err);
    }

    public void strip(PrintStream out) {
        strip("webtob-listenerType", 0, out);
    }

    // Renders into memory instead of a stream. ByteArrayOutputStream.toString decodes with the
    // platform default charset, so non-ASCII values depend on that setting.
    public String strip2() {
        java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
        // Autoflush is on, and the explicit flush below makes sure all text is in the buffer
        // before it is read.
        java.io.PrintStream out = new java.io.PrintStream(bout, true);
        strip("webtob-listenerType", 0, out);
        out.flush();
        return bout.toString();
    }

    // Writes the opening tag at the given depth, then each set property one level deeper in
    // descriptor order, then the closing tag back at the original depth. Unset wrapper fields are
    // omitted, while port is always written.
    public void strip(String elementName, int tabs, PrintStream out) {
        // The post-increment prints the opening tag at the caller's depth and leaves tabs one
        // higher for the children. For example, with tabs 0 the opening tag has no tab, every
        // child line has one tab, and the closing tag uses tabs - 1, so it is at 0 again.
        beginElement((tabs++), elementName, null, out);
        if (isSetListenerId()) {
            // Concatenating with "" turns the value into text; it never yields null, so
            // writeElement's self-closing branch is not reached from this method.
            writeElement(tabs, "listener-id", ("" + getListenerId()), out);
        }
        if (isSetPort()) {
            writeElement(tabs, "port", ("" + getPort()), out);
        }
        if (isSetWebtobIpcbaseport()) {
            writeElement(tabs, "webtob-ipcbaseport", ("" + getWebtobIpcbaseport()), out);
        }
        if (isSetOutputBufferSize()) {
            writeElement(tabs, "output-buffer-size", ("" + getOutputBufferSize()), out);
        }
        if (isSetThreadPool()) {
            // Child objects print their own blocks at the current child depth, which nests their
            // contents one level further.
            getThreadPool().strip("thread-pool", tabs, out);
        }
        if (isSetPostdataReadTimeout()) {
            writeElement(tabs, "postdata-read-timeout", ("" + getPostdataReadTimeout()), out);
        }
        if (isSetScheme()) {
            // The scheme value is printed through string concatenation, so its text comes from
            // SchemeType's own string conversion.
            writeElement(tabs, "scheme", ("" + getScheme()), out);
        }
        if (isSetHthCount()) {
            writeElement(tabs, "hth-count", ("" + getHthCount()), out);
        }
        if (isSetRequestPrefetch()) {
            writeElement(tabs, "request-prefetch", ("" + isRequestPrefetch()), out);
        }
        if (isSetDisablePipe()) {
            writeElement(tabs, "disable-pipe", ("" + isDisablePipe()), out);
        }
        if (isSetWebtobAddress()) {
            writeElement(tabs, "webtob-address", ("" + getWebtobAddress()), out);
        }
        if (isSetRegistrationId()) {
            writeElement(tabs, "registration-id", ("" + getRegistrationId()), out);
        }
        if (isSetWebtobHome()) {
            writeElement(tabs, "webtob-home", ("" + getWebtobHome()), out);
        }
        if (isSetReadTimeout()) {
            writeElement(tabs, "read-timeout", ("" + getReadTimeout()), out);
        }
        if (isSetReconnectTimeout()) {
            writeElement(tabs, "reconnect-timeout", ("" + getReconnectTimeout()), out);
        }
        // Each backup entry becomes its own webtob-backup block, in list order, so repeated
        // elements stay in sequence.
        if (isSetWebtobBackup()) {
            List list = getWebtobBackup();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                WebtobBackupType type = ((WebtobBackupType) iter.next());
                type.strip("webtob-backup", tabs, out);
            }
        }
        if (isSetConnectionType()) {
            writeElement(tabs, "connection-type", ("" + getConnectionType()), out);
        }
        if (isSetSecure()) {
            getSecure().strip("secure", tabs, out);
        }
        if (isSetMaxPostSize()) {
            writeElement(tabs, "max-post-size", ("" + getMaxPostSize()), out);
        }
        if (isSetMaxParameterCount()) {
            writeElement(tabs, "max-parameter-count", ("" + getMaxParameterCount()), out);
        }
        if (isSetMaxHeaderCount()) {
            writeElement(tabs, "max-header-count", ("" + getMaxHeaderCount()), out);
        }
        if (isSetMaxHeaderSize()) {
            writeElement(tabs, "max-header-size", ("" + getMaxHeaderSize()), out);
        }
        if (isSetMaxQuerystringSize()) {
            writeElement(tabs, "max-querystring-size", ("" + getMaxQuerystringSize()), out);
        }
        endElement((tabs- 1), elementName, null, out);
    }

    // Makes a new empty instance of the runtime class and then copies this object into it through
    // cloneType. An exact WebtobListenerType comes from ObjectFactory.createWebtobListenerType.
    // Any other runtime class has its factory method name built from the class name and is called
    // by reflection.
    public WebtobListenerType cloneWebtobListenerType()
        throws JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        WebtobListenerType instance = null;
        // Compares the full runtime class name, so a subclass, even in the same package, takes the
        // reflective branch below.
        if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.WebtobListenerType")) {
            instance = objFact.createWebtobListenerType();
        } else {
            // Drops the package prefix including its trailing '.', so a nested class name still
            // contains its '$' separators here.
            String methodName = ("create"+ this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length()));
            // Splits on '$' so that each nested class name part is trimmed on its own before the
            // parts are joined.
            java.util.StringTokenizer stk = new java.util.StringTokenizer(methodName, "$");
            methodName = "";
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken();
                // Removes the last four characters of each token and appends the rest. For
                // example, "createOuterType$InnerType" becomes "createOuter" + "Inner" =
                // "createOuterInner". A token shorter than four characters throws
                // StringIndexOutOfBoundsException here, before the try block.
                methodName = (methodName+ token.substring(0, (token.length()- 4)));
            }
            try {
                // Looks only for a public no-argument method of that exact name on ObjectFactory;
                // if none exists the lookup fails.
                java.lang.reflect.Method createMethod = objFact.getClass().getMethod(methodName);
                instance = ((WebtobListenerType) createMethod.invoke(objFact));
            } catch (Exception e) {
                // Every reflection failure is wrapped unchecked: a missing method, an access or
                // invocation error, or a result that is not a WebtobListenerType. The declared
                // JAXBException is not used for these cases.
                throw new RuntimeException(e);
            }
        }
        // Populates the new instance. Whatever the factory method preset on it is overwritten only
        // for properties that are set here.
        return cloneType(instance);
    }

    // Untyped entry point of the binding interface; it returns the same copy as
    // cloneWebtobListenerType.
    public Object cloneType()
        throws JAXBException
    {
        return cloneWebtobListenerType();
    }

    // Copies every set property into the given instance and returns it. Scalar and enum values are
    // shared, while the thread-pool, secure and backup children are cloned through their own clone
    // methods, so changing a child of the copy leaves this object unchanged. Properties that are
    // unset here are left as they already are on the target.
    public WebtobListenerType cloneType(WebtobListenerType instance)
        throws JAXBException
    {
        ObjectFactory objFact = new ObjectFactory();
        // Copying the fill markers first lets cleanDefault on the clone remove the same filled
        // defaults the original would remove.
        instance._defaultFillMap.putAll(_defaultFillMap);
        if (isSetListenerId()) {
            instance.setListenerId(getListenerId());
        }
        if (isSetPort()) {
            instance.setPort(getPort());
        }
        if (isSetWebtobIpcbaseport()) {
            instance.setWebtobIpcbaseport(getWebtobIpcbaseport());
        }
        if (isSetOutputBufferSize()) {
            instance.setOutputBufferSize(getOutputBufferSize());
        }
        if (isSetThreadPool()) {
            // The child is replaced with its own clone, not shared, so later edits to either
            // thread-pool stay separate.
            instance.setThreadPool(getThreadPool().cloneThreadPoolType());
        }
        if (isSetPostdataReadTimeout()) {
            instance.setPostdataReadTimeout(getPostdataReadTimeout());
        }
        if (isSetScheme()) {
            instance.setScheme(getScheme());
        }
        if (isSetHthCount()) {
            instance.setHthCount(getHthCount());
        }
        if (isSetRequestPrefetch()) {
            instance.setRequestPrefetch(isRequestPrefetch());
        }
        if (isSetDisablePipe()) {
            instance.setDisablePipe(isDisablePipe());
        }
        if (isSetWebtobAddress()) {
            instance.setWebtobAddress(getWebtobAddress());
        }
        if (isSetRegistrationId()) {
            instance.setRegistrationId(getRegistrationId());
        }
        if (isSetWebtobHome()) {
            instance.setWebtobHome(getWebtobHome());
        }
        if (isSetReadTimeout()) {
            instance.setReadTimeout(getReadTimeout());
        }
        if (isSetReconnectTimeout()) {
            instance.setReconnectTimeout(getReconnectTimeout());
        }
        if (isSetWebtobBackup()) {
            List srcWebtobBackupList = getWebtobBackup();
            // The target's getter creates its list if needed. Cloned entries are appended, so any
            // backups the target already held stay in front of the copied ones.
            List destWebtobBackupList = instance.getWebtobBackup();
            Iterator srcWebtobBackupIterator = srcWebtobBackupList.iterator();
            while (srcWebtobBackupIterator.hasNext()) {
                WebtobBackupType type = ((WebtobBackupType) srcWebtobBackupIterator.next());
                destWebtobBackupList.add(type.cloneWebtobBackupType());
            }
        }
        if (isSetConnectionType()) {
            instance.setConnectionType(getConnectionType());
        }
        if (isSetSecure()) {
            instance.setSecure(getSecure().cloneWebtobSecureType());
        }
        if (isSetMaxPostSize()) {
            instance.setMaxPostSize(getMaxPostSize());
        }
        if (isSetMaxParameterCount()) {
            instance.setMaxParameterCount(getMaxParameterCount());
        }
        if (isSetMaxHeaderCount()) {
            instance.setMaxHeaderCount(getMaxHeaderCount());
        }
        if (isSetMaxHeaderSize()) {
            instance.setMaxHeaderSize(getMaxHeaderSize());
        }
        if (isSetMaxQuerystringSize()) {
            instance.setMaxQuerystringSize(getMaxQuerystringSize());
        }
        // Passes the clone's JeusBinding to this object's binding, so the binding data goes
        // through JeusBinding.cloneType as the last step after all properties are copied.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }
    // Static lookup from capitalized property names, such as ListenerId, to fixed id strings. It
    // is shared by all instances and is read-only after the static block below.
    private static HashMap _elementIdMap = new HashMap();

    static {
        _elementIdMap.put("ListenerId", "20");
        _elementIdMap.put("Port", "21");
        _elementIdMap.put("WebtobIpcbaseport", "22");
        _elementIdMap.put("OutputBufferSize", "23");
        _elementIdMap.put("ThreadPool", "24");
        _elementIdMap.put("PostdataReadTimeout", "40");
        _elementIdMap.put("Scheme", "41");
        _elementIdMap.put("HthCount", "42");
        _elementIdMap.put("RequestPrefetch", "43");
        _elementIdMap.put("DisablePipe", "44");
        _elementIdMap.put("WebtobAddress", "45");
        _elementIdMap.put("RegistrationId", "46");
        _elementIdMap.put("WebtobHome", "47");
        _elementIdMap.put("ReadTimeout", "48");
        _elementIdMap.put("ReconnectTimeout", "49");
        _elementIdMap.put("WebtobBackup", "50");
        _elementIdMap.put("ConnectionType", "78");
        _elementIdMap.put("MaxPostSize", "79");
        _elementIdMap.put("MaxParameterCount", "80");
        _elementIdMap.put("MaxHeaderCount", "81");
        _elementIdMap.put("MaxHeaderSize", "82");
        _elementIdMap.put("MaxQuerystringSize", "83");
        _elementIdMap.put("Secure", "84");
    }

    // Returns null when the name is not a key, for example a hyphenated name passed in without
    // conversion.
    protected String _getElementId(String elementName) {
        return ((String) _elementIdMap.get(elementName));
    }

    // The argument is ignored; every call returns "web-container".
    public String getRootName(String dummy) {
        return "web-container";
    }
    // Holds the per-instance info map and comments. The @XmlTransient annotation keeps it out of
    // the bound XML, and it is never null because it is created with the object.
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    // Returns the binding's map directly, so changes the caller makes are seen by this object.
    public HashMap getInfoMap() {
        return this.__jeusBinding.getInfoMap();
    }

    public ArrayList getComments() {
        return this.__jeusBinding.getComments();
    }

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    // Passes the element name through JavaNamer.convert before the map lookup, so the converted
    // form must match the capitalized keys in _elementIdMap or the result is null.
    public String getElementId(String elementName) {
        return _getElementId(JavaNamer.convert(elementName, true));
    }

    // Delegates DOM element creation to the binding and passes this object so that it can read the
    // properties.
    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        Element e = __jeusBinding.createElement(doc, tagName, bindingMap, this);
        return e;
    }

    // Equality is value-based through JeusBindingInterface.valueEquals, not identity-based, so two
    // separately built listeners can be equal.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    // Delegates to the matching value-based hash so that equal objects hash alike, which keeps
    // this type usable in hash-based collections alongside equals.
    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
