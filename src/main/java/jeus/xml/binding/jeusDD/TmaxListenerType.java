package jeus.xml.binding.jeusDD;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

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

/**
 * <p>
 * Java class for tmax-listenerType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tmax-listenerType", propOrder = { "listenerId", "port", "outputBufferSize", "threadPool", "postdataReadTimeout", "reconnectTimeout", "tmaxAddress", "tmaxVersion",
        "serverType", "xaresourceClass", "serverGroupName", "serverName", "tmaxBackupAddress", "tmaxBackupPort", "dispatcherConfigClass", "useNio", "selectorCount", "connectionType",
        "maxPostSize", "maxParameterCount", "maxHeaderCount", "maxHeaderSize", "maxQuerystringSize" })
public class TmaxListenerType implements Serializable, JeusBindingInterface {

	@XmlElement(name = "listener-id", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String listenerId;
	protected long port;
	// For every boxed optional field, null means the element is absent. That null state drives
	// isSet, fillDefault, cleanDefault, strip and the cloning code.
	@XmlElement(name = "output-buffer-size", defaultValue = "8192")
	protected Long outputBufferSize;
	@XmlElement(name = "thread-pool", required = true)
	protected ThreadPoolType threadPool;
	@XmlElement(name = "postdata-read-timeout", defaultValue = "30000")
	protected Long postdataReadTimeout;
	@XmlElement(name = "reconnect-timeout", defaultValue = "-1")
	protected Integer reconnectTimeout;
	@XmlElement(name = "tmax-address", defaultValue = "localhost")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String tmaxAddress;
	@XmlElement(name = "tmax-version")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String tmaxVersion;
	@XmlElement(name = "server-type")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String serverType;
	@XmlElement(name = "xaresource-class")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String xaresourceClass;
	@XmlElement(name = "server-group-name", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String serverGroupName;
	@XmlElement(name = "server-name", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String serverName;
	@XmlElement(name = "tmax-backup-address", defaultValue = "localhost")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String tmaxBackupAddress;
	@XmlElement(name = "tmax-backup-port")
	protected Long tmaxBackupPort;
	@XmlElement(name = "dispatcher-config-class")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String dispatcherConfigClass;
	@XmlElement(name = "use-nio", defaultValue = "false")
	protected Boolean useNio;
	@XmlElement(name = "selector-count", defaultValue = "1")
	protected Long selectorCount;
	@XmlElement(name = "connection-type")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String connectionType;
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

	/**
	 * Gets the value of the listenerId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getListenerId() {
		return listenerId;
	}

	/**
	 * Sets the value of the listenerId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setListenerId(String value) {
		this.listenerId = value;
	}

	public boolean isSetListenerId() {
		return (this.listenerId != null);
	}

	/**
	 * Gets the value of the port property.
	 * 
	 */
	public long getPort() {
		return port;
	}

	/**
	 * Sets the value of the port property.
	 * 
	 */
	public void setPort(long value) {
		this.port = value;
	}

	// The port is a primitive long and cannot be unset, so this always returns true. As a result a
	// document without a port still reads and writes as port 0.
	public boolean isSetPort() {
		return true;
	}

	/**
	 * Gets the value of the outputBufferSize property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getOutputBufferSize() {
		return outputBufferSize;
	}

	/**
	 * Sets the value of the outputBufferSize property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setOutputBufferSize(Long value) {
		this.outputBufferSize = value;
	}

	public boolean isSetOutputBufferSize() {
		return (this.outputBufferSize != null);
	}

	/**
	 * Gets the value of the threadPool property.
	 * 
	 * @return possible object is {@link ThreadPoolType }
	 * 
	 */
	public ThreadPoolType getThreadPool() {
		return threadPool;
	}

	/**
	 * Sets the value of the threadPool property.
	 * 
	 * @param value
	 *            allowed object is {@link ThreadPoolType }
	 * 
	 */
	public void setThreadPool(ThreadPoolType value) {
		this.threadPool = value;
	}

	public boolean isSetThreadPool() {
		return (this.threadPool != null);
	}

	/**
	 * Gets the value of the postdataReadTimeout property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getPostdataReadTimeout() {
		return postdataReadTimeout;
	}

	/**
	 * Sets the value of the postdataReadTimeout property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setPostdataReadTimeout(Long value) {
		this.postdataReadTimeout = value;
	}

	public boolean isSetPostdataReadTimeout() {
		return (this.postdataReadTimeout != null);
	}

	/**
	 * Gets the value of the reconnectTimeout property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getReconnectTimeout() {
		return reconnectTimeout;
	}

	/**
	 * Sets the value of the reconnectTimeout property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setReconnectTimeout(Integer value) {
		this.reconnectTimeout = value;
	}

	public boolean isSetReconnectTimeout() {
		return (this.reconnectTimeout != null);
	}

	/**
	 * Gets the value of the tmaxAddress property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTmaxAddress() {
		return tmaxAddress;
	}

	/**
	 * Sets the value of the tmaxAddress property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTmaxAddress(String value) {
		this.tmaxAddress = value;
	}

	public boolean isSetTmaxAddress() {
		return (this.tmaxAddress != null);
	}

	/**
	 * Gets the value of the tmaxVersion property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTmaxVersion() {
		return tmaxVersion;
	}

	/**
	 * Sets the value of the tmaxVersion property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTmaxVersion(String value) {
		this.tmaxVersion = value;
	}

	public boolean isSetTmaxVersion() {
		return (this.tmaxVersion != null);
	}

	/**
	 * Gets the value of the serverType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getServerType() {
		return serverType;
	}

	/**
	 * Sets the value of the serverType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setServerType(String value) {
		this.serverType = value;
	}

	public boolean isSetServerType() {
		return (this.serverType != null);
	}

	/**
	 * Gets the value of the xaresourceClass property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getXaresourceClass() {
		return xaresourceClass;
	}

	/**
	 * Sets the value of the xaresourceClass property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setXaresourceClass(String value) {
		this.xaresourceClass = value;
	}

	public boolean isSetXaresourceClass() {
		return (this.xaresourceClass != null);
	}

	/**
	 * Gets the value of the serverGroupName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getServerGroupName() {
		return serverGroupName;
	}

	/**
	 * Sets the value of the serverGroupName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setServerGroupName(String value) {
		this.serverGroupName = value;
	}

	public boolean isSetServerGroupName() {
		return (this.serverGroupName != null);
	}

	/**
	 * Gets the value of the serverName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * Sets the value of the serverName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setServerName(String value) {
		this.serverName = value;
	}

	public boolean isSetServerName() {
		return (this.serverName != null);
	}

	/**
	 * Gets the value of the tmaxBackupAddress property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTmaxBackupAddress() {
		return tmaxBackupAddress;
	}

	/**
	 * Sets the value of the tmaxBackupAddress property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTmaxBackupAddress(String value) {
		this.tmaxBackupAddress = value;
	}

	public boolean isSetTmaxBackupAddress() {
		return (this.tmaxBackupAddress != null);
	}

	/**
	 * Gets the value of the tmaxBackupPort property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getTmaxBackupPort() {
		return tmaxBackupPort;
	}

	/**
	 * Sets the value of the tmaxBackupPort property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setTmaxBackupPort(Long value) {
		this.tmaxBackupPort = value;
	}

	public boolean isSetTmaxBackupPort() {
		return (this.tmaxBackupPort != null);
	}

	/**
	 * Gets the value of the dispatcherConfigClass property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDispatcherConfigClass() {
		return dispatcherConfigClass;
	}

	/**
	 * Sets the value of the dispatcherConfigClass property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDispatcherConfigClass(String value) {
		this.dispatcherConfigClass = value;
	}

	public boolean isSetDispatcherConfigClass() {
		return (this.dispatcherConfigClass != null);
	}

	/**
	 * Gets the value of the useNio property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isUseNio() {
		return useNio;
	}

	/**
	 * Sets the value of the useNio property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setUseNio(Boolean value) {
		this.useNio = value;
	}

	public boolean isSetUseNio() {
		return (this.useNio != null);
	}

	/**
	 * Gets the value of the selectorCount property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getSelectorCount() {
		return selectorCount;
	}

	/**
	 * Sets the value of the selectorCount property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setSelectorCount(Long value) {
		this.selectorCount = value;
	}

	public boolean isSetSelectorCount() {
		return (this.selectorCount != null);
	}

	/**
	 * Gets the value of the connectionType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getConnectionType() {
		return connectionType;
	}

	/**
	 * Sets the value of the connectionType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setConnectionType(String value) {
		this.connectionType = value;
	}

	public boolean isSetConnectionType() {
		return (this.connectionType != null);
	}

	/**
	 * Gets the value of the maxPostSize property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getMaxPostSize() {
		return maxPostSize;
	}

	/**
	 * Sets the value of the maxPostSize property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setMaxPostSize(Long value) {
		this.maxPostSize = value;
	}

	public boolean isSetMaxPostSize() {
		return (this.maxPostSize != null);
	}

	/**
	 * Gets the value of the maxParameterCount property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getMaxParameterCount() {
		return maxParameterCount;
	}

	/**
	 * Sets the value of the maxParameterCount property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setMaxParameterCount(Integer value) {
		this.maxParameterCount = value;
	}

	public boolean isSetMaxParameterCount() {
		return (this.maxParameterCount != null);
	}

	/**
	 * Gets the value of the maxHeaderCount property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getMaxHeaderCount() {
		return maxHeaderCount;
	}

	/**
	 * Sets the value of the maxHeaderCount property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setMaxHeaderCount(Integer value) {
		this.maxHeaderCount = value;
	}

	public boolean isSetMaxHeaderCount() {
		return (this.maxHeaderCount != null);
	}

	/**
	 * Gets the value of the maxHeaderSize property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getMaxHeaderSize() {
		return maxHeaderSize;
	}

	/**
	 * Sets the value of the maxHeaderSize property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setMaxHeaderSize(Integer value) {
		this.maxHeaderSize = value;
	}

	public boolean isSetMaxHeaderSize() {
		return (this.maxHeaderSize != null);
	}

	/**
	 * Gets the value of the maxQuerystringSize property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getMaxQuerystringSize() {
		return maxQuerystringSize;
	}

	/**
	 * Sets the value of the maxQuerystringSize property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setMaxQuerystringSize(Integer value) {
		this.maxQuerystringSize = value;
	}

	public boolean isSetMaxQuerystringSize() {
		return (this.maxQuerystringSize != null);
	}

	/* ------------------------------------ [ DefaultUtility ] ------------------------------------*/

	private final static jeus.xml.binding.metadata.MetadataType outputBufferSizeMetadata =
		(jeus.xml.binding.metadata.MetadataType) jeus.xml.binding.util.Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

	public jeus.xml.binding.metadata.MetadataType getOutputBufferSizeMetadata() {
		return outputBufferSizeMetadata;
	}

	// Each getDefault value here must match the defaultValue in the element's @XmlElement
	// annotation. If only one of them changes, fillDefault and the schema default will disagree.
	public long getDefaultOutputBufferSize() {
		return Long.parseLong("8192");

	}

	private final static jeus.xml.binding.metadata.MetadataType postdataReadTimeoutMetadata =
		(jeus.xml.binding.metadata.MetadataType) jeus.xml.binding.util.Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

	public jeus.xml.binding.metadata.MetadataType getPostdataReadTimeoutMetadata() {
		return postdataReadTimeoutMetadata;
	}

	public long getDefaultPostdataReadTimeout() {
		return Long.parseLong("30000");

	}

	public int getDefaultReconnectTimeout() {
		return Integer.parseInt("-1");

	}

	public String getDefaultTmaxAddress() {
		return "localhost";

	}

	public String getDefaultTmaxBackupAddress() {
		return "localhost";

	}

	private final static jeus.xml.binding.metadata.MetadataType useNioMetadata =
		(jeus.xml.binding.metadata.MetadataType) jeus.xml.binding.util.Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

	public jeus.xml.binding.metadata.MetadataType getUseNioMetadata() {
		return useNioMetadata;
	}

	public boolean getDefaultUseNio() {
		return Boolean.parseBoolean("false");

	}

	public long getDefaultSelectorCount() {
		return Long.parseLong("1");

	}

	private final static jeus.xml.binding.metadata.MetadataType maxPostSizeMetadata =
		(jeus.xml.binding.metadata.MetadataType) jeus.xml.binding.util.Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

	public jeus.xml.binding.metadata.MetadataType getMaxPostSizeMetadata() {
		return maxPostSizeMetadata;
	}

	public long getDefaultMaxPostSize() {
		return Long.parseLong("-1");

	}

	private final static jeus.xml.binding.metadata.MetadataType maxParameterCountMetadata =
		(jeus.xml.binding.metadata.MetadataType) jeus.xml.binding.util.Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

	public jeus.xml.binding.metadata.MetadataType getMaxParameterCountMetadata() {
		return maxParameterCountMetadata;
	}

	public int getDefaultMaxParameterCount() {
		return Integer.parseInt("-1");

	}

	private final static jeus.xml.binding.metadata.MetadataType maxHeaderCountMetadata =
		(jeus.xml.binding.metadata.MetadataType) jeus.xml.binding.util.Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

	public jeus.xml.binding.metadata.MetadataType getMaxHeaderCountMetadata() {
		return maxHeaderCountMetadata;
	}

	public int getDefaultMaxHeaderCount() {
		return Integer.parseInt("-1");

	}

	private final static jeus.xml.binding.metadata.MetadataType maxHeaderSizeMetadata =
		(jeus.xml.binding.metadata.MetadataType) jeus.xml.binding.util.Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

	public jeus.xml.binding.metadata.MetadataType getMaxHeaderSizeMetadata() {
		return maxHeaderSizeMetadata;
	}

	public int getDefaultMaxHeaderSize() {
		return Integer.parseInt("-1");

	}

	private final static jeus.xml.binding.metadata.MetadataType maxQuerystringSizeMetadata =
		(jeus.xml.binding.metadata.MetadataType) jeus.xml.binding.util.Base64.deserialize("rO0ABXNyACZqZXVzLnhtbC5iaW5kaW5nLm1ldGFkYXRhLk1ldGFkYXRhVHlwZQAAAAAAADA5AgAGTAAOZGVmYXVsdEVsZW1lbnR0ABNMamF2YS9sYW5nL0Jvb2xlYW47TAAMZWxlbWVudExldmVsdAAsTGpldXMveG1sL2JpbmRpbmcvbWV0YWRhdGEvRWxlbWVudExldmVsVHlwZTtMAAZlbmFibGV0ABJMamF2YS9sYW5nL1N0cmluZztMAA5tYmVhbkF0dHJpYnV0ZXEAfgADTAAKb3JpZ2luTmFtZXEAfgADTAAHc2VjdGlvbnEAfgABeHBwfnIAKmpldXMueG1sLmJpbmRpbmcubWV0YWRhdGEuRWxlbWVudExldmVsVHlwZQAAAAAAAAAAEgAAeHIADmphdmEubGFuZy5FbnVtAAAAAAAAAAASAAB4cHQACEFEVkFOQ0VEcHBwcA==");

	public jeus.xml.binding.metadata.MetadataType getMaxQuerystringSizeMetadata() {
		return maxQuerystringSizeMetadata;
	}

	public int getDefaultMaxQuerystringSize() {
		return Integer.parseInt("8192");

	}

	// Maps each property name to a fixed element id string. It is filled once when the class loads
	// and only read afterwards.
	private static HashMap _elementIdMap;

	// Holds the XML names of the elements whose value came from fillDefault rather than from the
	// document or a caller. It is per instance and is not marshalled.
	@XmlTransient
	HashMap _defaultFillMap = new HashMap();

	static {
		_elementIdMap = new HashMap();
		_elementIdMap.put("ListenerId", "234");
		_elementIdMap.put("Port", "235");
		_elementIdMap.put("OutputBufferSize", "236");
		_elementIdMap.put("ThreadPool", "237");
		_elementIdMap.put("PostdataReadTimeout", "253");
		_elementIdMap.put("ReconnectTimeout", "254");
		_elementIdMap.put("TmaxAddress", "255");
		_elementIdMap.put("TmaxVersion", "256");
		_elementIdMap.put("ServerType", "257");
		_elementIdMap.put("XaresourceClass", "258");
		_elementIdMap.put("ServerGroupName", "259");
		_elementIdMap.put("ServerName", "260");
		_elementIdMap.put("TmaxBackupAddress", "261");
		_elementIdMap.put("TmaxBackupPort", "262");
		_elementIdMap.put("DispatcherConfigClass", "263");
		_elementIdMap.put("UseNio", "264");
		_elementIdMap.put("SelectorCount", "265");
		_elementIdMap.put("ConnectionType", "266");
		_elementIdMap.put("MaxPostSize", "267");
		_elementIdMap.put("MaxParameterCount", "268");
		_elementIdMap.put("MaxHeaderCount", "269");
		_elementIdMap.put("MaxHeaderSize", "270");
		_elementIdMap.put("MaxQuerystringSize", "271");

	}

	// Fills each unset optional element with its schema default and records the element's XML name
	// in _defaultFillMap, so cleanDefault can later remove exactly these values. Values already
	// set are left alone, so calling this twice changes nothing more. The nested thread pool is
	// filled too, but only if one exists; this method never creates one.
	public void fillDefault() throws JAXBException {
		if (!isSetOutputBufferSize()) {
			setOutputBufferSize(getDefaultOutputBufferSize());
			_defaultFillMap.put("output-buffer-size", Boolean.TRUE);

		}

		if (isSetThreadPool())
			getThreadPool().fillDefault();
		if (!isSetPostdataReadTimeout()) {
			setPostdataReadTimeout(getDefaultPostdataReadTimeout());
			_defaultFillMap.put("postdata-read-timeout", Boolean.TRUE);

		}

		if (!isSetReconnectTimeout()) {
			setReconnectTimeout(getDefaultReconnectTimeout());
			_defaultFillMap.put("reconnect-timeout", Boolean.TRUE);

		}

		if (!isSetTmaxAddress()) {
			setTmaxAddress(getDefaultTmaxAddress());
			_defaultFillMap.put("tmax-address", Boolean.TRUE);

		}

		if (!isSetTmaxBackupAddress()) {
			setTmaxBackupAddress(getDefaultTmaxBackupAddress());
			_defaultFillMap.put("tmax-backup-address", Boolean.TRUE);

		}

		if (!isSetUseNio()) {
			setUseNio(getDefaultUseNio());
			_defaultFillMap.put("use-nio", Boolean.TRUE);

		}

		if (!isSetSelectorCount()) {
			setSelectorCount(getDefaultSelectorCount());
			_defaultFillMap.put("selector-count", Boolean.TRUE);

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

	public void cleanDefault() {
		// Only values that fillDefault put in are removed again. A value read from the document or
		// set by a caller has no marker in _defaultFillMap and stays. Each marker is taken out
		// together with its value, so a second call does nothing.
		if (_defaultFillMap.get("output-buffer-size") != null && isSetOutputBufferSize()) {
			setOutputBufferSize(null);
			_defaultFillMap.remove("output-buffer-size");

		}

		// Nothing in fillDefault records "thread-pool", so in practice this branch only recurses
		// into the nested pool. A pool marked as filled would be dropped whole, while any other
		// pool keeps itself and only has its own filled defaults cleared.
		if (_defaultFillMap.get("thread-pool") != null && isSetThreadPool()) {
			setThreadPool(null);
			_defaultFillMap.remove("thread-pool");

		} else if (isSetThreadPool())
			getThreadPool().cleanDefault();
		if (_defaultFillMap.get("postdata-read-timeout") != null && isSetPostdataReadTimeout()) {
			setPostdataReadTimeout(null);
			_defaultFillMap.remove("postdata-read-timeout");

		}

		if (_defaultFillMap.get("reconnect-timeout") != null && isSetReconnectTimeout()) {
			setReconnectTimeout(null);
			_defaultFillMap.remove("reconnect-timeout");

		}

		if (_defaultFillMap.get("tmax-address") != null && isSetTmaxAddress()) {
			setTmaxAddress(null);
			_defaultFillMap.remove("tmax-address");

		}

		if (_defaultFillMap.get("tmax-backup-address") != null && isSetTmaxBackupAddress()) {
			setTmaxBackupAddress(null);
			_defaultFillMap.remove("tmax-backup-address");

		}

		if (_defaultFillMap.get("use-nio") != null && isSetUseNio()) {
			setUseNio(null);
			_defaultFillMap.remove("use-nio");

		}

		if (_defaultFillMap.get("selector-count") != null && isSetSelectorCount()) {
			setSelectorCount(null);
			_defaultFillMap.remove("selector-count");

		}

		if (_defaultFillMap.get("max-post-size") != null && isSetMaxPostSize()) {
			setMaxPostSize(null);
			_defaultFillMap.remove("max-post-size");

		}

		if (_defaultFillMap.get("max-parameter-count") != null && isSetMaxParameterCount()) {
			setMaxParameterCount(null);
			_defaultFillMap.remove("max-parameter-count");

		}

		if (_defaultFillMap.get("max-header-count") != null && isSetMaxHeaderCount()) {
			setMaxHeaderCount(null);
			_defaultFillMap.remove("max-header-count");

		}

		if (_defaultFillMap.get("max-header-size") != null && isSetMaxHeaderSize()) {
			setMaxHeaderSize(null);
			_defaultFillMap.remove("max-header-size");

		}

		if (_defaultFillMap.get("max-querystring-size") != null && isSetMaxQuerystringSize()) {
			setMaxQuerystringSize(null);
			_defaultFillMap.remove("max-querystring-size");

		}

	}

	private void writeElement(int tabs, String name, String value, PrintStream out) {
		for (int i = 0; i < tabs; i++) {
			out.print("\t");
		}
		// A null value produces an empty element instead of the text "null". The strip callers
		// never pass null here, because they prefix an empty string to each value.
		if (value == null)
			out.println("<" + name + "/>");
		else
			out.println("<" + name + ">" + value + "</" + name + ">");
	}

	private void beginElement(int tabs, String name, String value, PrintStream out) {
		for (int i = 0; i < tabs; i++) {
			out.print("\t");
		}
		out.println("<" + name + ">");
	}

	private void endElement(int tabs, String name, String value, PrintStream out) {
		for (int i = 0; i < tabs; i++) {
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
		strip("tmax-listenerType", 0, out);
	}

	// Returns the same XML that strip writes, as a String, using the platform default charset.
	public String strip2() {
		java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
		java.io.PrintStream out = new java.io.PrintStream(bout, true);
		strip("tmax-listenerType", 0, out);
		out.flush();
		return bout.toString();
	}

	// Writes this object as indented XML, one level deeper than tabs for the children. The
	// elements come in the schema's propOrder, and unset elements are left out. Port is written
	// every time, because isSetPort always reports true for the primitive field. Values are
	// written as they stand, with no XML escaping.
	public void strip(String elementName, int tabs, PrintStream out) {
		// The post-increment opens the element at the caller's depth and indents the children one
		// tab further. The end tag at tabs - 1 goes back to the opening depth.
		beginElement(tabs++, elementName, null, out);
		if (isSetListenerId()) {
			writeElement(tabs, "listener-id", "" + getListenerId(), out);

		}

		if (isSetPort()) {
			writeElement(tabs, "port", "" + getPort(), out);

		}

		if (isSetOutputBufferSize()) {
			writeElement(tabs, "output-buffer-size", "" + getOutputBufferSize(), out);

		}

		if (isSetThreadPool()) {
			getThreadPool().strip("thread-pool", tabs, out);
		}
		if (isSetPostdataReadTimeout()) {
			writeElement(tabs, "postdata-read-timeout", "" + getPostdataReadTimeout(), out);

		}

		if (isSetReconnectTimeout()) {
			writeElement(tabs, "reconnect-timeout", "" + getReconnectTimeout(), out);

		}

		if (isSetTmaxAddress()) {
			writeElement(tabs, "tmax-address", "" + getTmaxAddress(), out);

		}

		if (isSetTmaxVersion()) {
			writeElement(tabs, "tmax-version", "" + getTmaxVersion(), out);

		}

		if (isSetServerType()) {
			writeElement(tabs, "server-type", "" + getServerType(), out);

		}

		if (isSetXaresourceClass()) {
			writeElement(tabs, "xaresource-class", "" + getXaresourceClass(), out);

		}

		if (isSetServerGroupName()) {
			writeElement(tabs, "server-group-name", "" + getServerGroupName(), out);

		}

		if (isSetServerName()) {
			writeElement(tabs, "server-name", "" + getServerName(), out);

		}

		if (isSetTmaxBackupAddress()) {
			writeElement(tabs, "tmax-backup-address", "" + getTmaxBackupAddress(), out);

		}

		if (isSetTmaxBackupPort()) {
			writeElement(tabs, "tmax-backup-port", "" + getTmaxBackupPort(), out);

		}

		if (isSetDispatcherConfigClass()) {
			writeElement(tabs, "dispatcher-config-class", "" + getDispatcherConfigClass(), out);

		}

		if (isSetUseNio()) {
			writeElement(tabs, "use-nio", "" + isUseNio(), out);

		}

		if (isSetSelectorCount()) {
			writeElement(tabs, "selector-count", "" + getSelectorCount(), out);

		}

		if (isSetConnectionType()) {
			writeElement(tabs, "connection-type", "" + getConnectionType(), out);

		}

		if (isSetMaxPostSize()) {
			writeElement(tabs, "max-post-size", "" + getMaxPostSize(), out);

		}

		if (isSetMaxParameterCount()) {
			writeElement(tabs, "max-parameter-count", "" + getMaxParameterCount(), out);

		}

		if (isSetMaxHeaderCount()) {
			writeElement(tabs, "max-header-count", "" + getMaxHeaderCount(), out);

		}

		if (isSetMaxHeaderSize()) {
			writeElement(tabs, "max-header-size", "" + getMaxHeaderSize(), out);

		}

		if (isSetMaxQuerystringSize()) {
			writeElement(tabs, "max-querystring-size", "" + getMaxQuerystringSize(), out);

		}

		endElement(tabs - 1, elementName, null, out);
	}

	// Builds the new instance through ObjectFactory so that a subclass gets a copy of its own
	// runtime type, then copies the state with cloneType(instance).
	public TmaxListenerType cloneTmaxListenerType() throws JAXBException {
		ObjectFactory objFact = new ObjectFactory();
		TmaxListenerType instance = null;

		if (getClass().getName().equals("jeus.xml.binding.jeusDD.TmaxListenerType"))
			instance = objFact.createTmaxListenerType();
		else {
			// Subclasses are created through the factory method derived from their class name
			String methodName = "create" + getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
			// The package prefix is cut with its dot, for example "createTmaxListenerType". Each
			// '$'-separated token then loses its last four characters, which assumes every
			// segment ends in "Type". For a top-level subclass such as
			// "jeus.xml.binding.jeusDD.FooType" the loop gives "createFoo". A lookup that fails is
			// rethrown unchecked as a RuntimeException, not as a JAXBException.
			java.util.StringTokenizer stk = new java.util.StringTokenizer(methodName, "$");
			methodName = "";
			while (stk.hasMoreTokens()) {
				String token = stk.nextToken();
				methodName += token.substring(0, token.length() - 4);
			}

			try {
				java.lang.reflect.Method createMethod = objFact.getClass().getMethod(methodName, new Class[] {});
				instance = (TmaxListenerType) createMethod.invoke(objFact, new Object[] {});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		return cloneType(instance);
	}

	public Object cloneType() throws JAXBException {
		return cloneTmaxListenerType();
	}

	// Copies every set property onto the given instance and leaves the target's own values in
	// place wherever this object's property is unset. The thread pool is cloned deeply. Strings
	// and boxed numbers are shared, which is harmless because they are immutable.
	public TmaxListenerType cloneType(TmaxListenerType instance) throws JAXBException {
		new ObjectFactory();

		// The default-fill markers are copied along with the values, so cleanDefault on the copy
		// removes the same filled-in defaults as on the source.
		instance._defaultFillMap.putAll(_defaultFillMap);
		if (isSetListenerId()) {
			instance.setListenerId(getListenerId());

		}

		if (isSetPort()) {
			instance.setPort(getPort());

		}

		if (isSetOutputBufferSize()) {
			instance.setOutputBufferSize(getOutputBufferSize());

		}

		if (isSetThreadPool()) {
			instance.setThreadPool(getThreadPool().cloneThreadPoolType());
		}
		if (isSetPostdataReadTimeout()) {
			instance.setPostdataReadTimeout(getPostdataReadTimeout());

		}

		if (isSetReconnectTimeout()) {
			instance.setReconnectTimeout(getReconnectTimeout());

		}

		if (isSetTmaxAddress()) {
			instance.setTmaxAddress(getTmaxAddress());

		}

		if (isSetTmaxVersion()) {
			instance.setTmaxVersion(getTmaxVersion());

		}

		if (isSetServerType()) {
			instance.setServerType(getServerType());

		}

		if (isSetXaresourceClass()) {
			instance.setXaresourceClass(getXaresourceClass());

		}

		if (isSetServerGroupName()) {
			instance.setServerGroupName(getServerGroupName());

		}

		if (isSetServerName()) {
			instance.setServerName(getServerName());

		}

		if (isSetTmaxBackupAddress()) {
			instance.setTmaxBackupAddress(getTmaxBackupAddress());

		}

		if (isSetTmaxBackupPort()) {
			instance.setTmaxBackupPort(getTmaxBackupPort());

		}

		if (isSetDispatcherConfigClass()) {
			instance.setDispatcherConfigClass(getDispatcherConfigClass());

		}

		if (isSetUseNio()) {
			instance.setUseNio(isUseNio());

		}

		if (isSetSelectorCount()) {
			instance.setSelectorCount(getSelectorCount());

		}

		if (isSetConnectionType()) {
			instance.setConnectionType(getConnectionType());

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

		// The binding state, meaning the info map and comments, is copied into the new instance's
		// own JeusBinding, so the copy does not share it with the source.
		__jeusBinding.cloneType(instance.getJeusBinding());

		return instance;
	}

	// Returns null for a name that is not a key in _elementIdMap. Keys are property names in Java
	// form such as "ListenerId", not XML names.
	protected String _getElementId(String _elementName) {
		return (String) _elementIdMap.get(_elementName);
	}

	public String getRootName(String name) {
		return "web-container";
	}

	@XmlTransient
	private JeusBinding __jeusBinding = new JeusBinding();

	public HashMap getInfoMap() {
		return __jeusBinding.getInfoMap();
	}

	public ArrayList getComments() {
		return __jeusBinding.getComments();
	}

	public jeus.xml.binding.util.JeusBinding getJeusBinding() {
		return __jeusBinding;
	}

	// JavaNamer turns an XML element name into the key form used by _elementIdMap before the
	// lookup is made.
	public String getElementId(String _elementName) {
		return this._getElementId(JavaNamer.convert(_elementName, true));

	}

	public org.w3c.dom.Element createElement(org.w3c.dom.Document doc, String tagName, HashMap bindingMap) {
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
