package jeus.xml.binding.jeusDD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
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

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for db-storageType complex type.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "db-storageType", propOrder = {
		"dataSourceName",
		"embedded",
		"destinationTableName",
		"durableSubscriberTableName",
		"messageTableName",
		"userPropertyTableName",
		"durableMessageTableName",
		"xaTableName",
		"sqlPollTimeout",
		"waitSqlExecutor"
})
public class DbStorageType implements Serializable, JeusBindingInterface
{

	// Each string element uses CollapsedStringAdapter, so surrounding whitespace and internal runs
	// of whitespace are collapsed when the XML is read.
	@XmlElement(name = "data-source-name")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String dataSourceName;
	protected EmbeddedType embedded;
	@XmlElement(name = "destination-table-name")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String destinationTableName;
	@XmlElement(name = "durable-subscriber-table-name")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String durableSubscriberTableName;
	@XmlElement(name = "message-table-name")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String messageTableName;
	@XmlElement(name = "user-property-table-name")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String userPropertyTableName;
	@XmlElement(name = "durable-message-table-name")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String durableMessageTableName;
	@XmlElement(name = "xa-table-name")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String xaTableName;
	// The default of 500 must stay in step with getDefaultSqlPollTimeout, which fillDefault uses
	// when the element is absent.
	@XmlElement(name = "sql-poll-timeout", defaultValue = "500")
	protected Long sqlPollTimeout;
	// The default of true must stay in step with getDefaultWaitSqlExecutor.
	@XmlElement(name = "wait-sql-executor", defaultValue = "true")
	protected Boolean waitSqlExecutor;

	/**
	 * Gets the value of the dataSourceName property.
	 *
	 * @return possible object is
	 * {@link String }
	 *     
	 */
	public String getDataSourceName()
	{
		return dataSourceName;
	}

	/**
	 * Sets the value of the dataSourceName property.
	 *
	 * @param value allowed object is
	 * {@link String }
	 *     
	 */
	public void setDataSourceName(String value)
	{
		dataSourceName = value;
	}

	/**
	 * Returns true if Array, list or object is not null.
	 * Returns false object is null
	 */
	public boolean isSetDataSourceName()
	{
		return (this.dataSourceName!= null);
	}

	/**
	 * Gets the value of the embedded property.
	 *
	 * @return possible object is
	 * {@link EmbeddedType }
	 *     
	 */
	public EmbeddedType getEmbedded()
	{
		return embedded;
	}

	/**
	 * Sets the value of the embedded property.
	 *
	 * @param value allowed object is
	 * {@link EmbeddedType }
	 *     
	 */
	public void setEmbedded(EmbeddedType value)
	{
		embedded = value;
	}

	/**
	 * Returns true if Array, list or object is not null.
	 * Returns false object is null
	 */
	public boolean isSetEmbedded()
	{
		return (this.embedded!= null);
	}

	/**
	 * Gets the value of the destinationTableName property.
	 *
	 * @return possible object is
	 * {@link String }
	 *     
	 */
	public String getDestinationTableName()
	{
		return destinationTableName;
	}

	/**
	 * Sets the value of the destinationTableName property.
	 *
	 * @param value allowed object is
	 * {@link String }
	 *     
	 */
	public void setDestinationTableName(String value)
	{
		destinationTableName = value;
	}

	/**
	 * Returns true if Array, list or object is not null.
	 * Returns false object is null
	 */
	public boolean isSetDestinationTableName()
	{
		return (this.destinationTableName!= null);
	}

	/**
	 * Gets the value of the durableSubscriberTableName property.
	 *
	 * @return possible object is
	 * {@link String }
	 *     
	 */
	public String getDurableSubscriberTableName()
	{
		return durableSubscriberTableName;
	}

	/**
	 * Sets the value of the durableSubscriberTableName property.
	 *
	 * @param value allowed object is
	 * {@link String }
	 *     
	 */
	public void setDurableSubscriberTableName(String value)
	{
		durableSubscriberTableName = value;
	}

	/**
	 * Returns true if Array, list or object is not null.
	 * Returns false object is null
	 */
	public boolean isSetDurableSubscriberTableName()
	{
		return (this.durableSubscriberTableName!= null);
	}

	/**
	 * Gets the value of the messageTableName property.
	 *
	 * @return possible object is
	 * {@link String }
	 *     
	 */
	public String getMessageTableName()
	{
		return messageTableName;
	}

	/**
	 * Sets the value of the messageTableName property.
	 *
	 * @param value allowed object is
	 * {@link String }
	 *     
	 */
	public void setMessageTableName(String value)
	{
		messageTableName = value;
	}

	/**
	 * Returns true if Array, list or object is not null.
	 * Returns false object is null
	 */
	public boolean isSetMessageTableName()
	{
		return (this.messageTableName!= null);
	}

	/**
	 * Gets the value of the userPropertyTableName property.
	 *
	 * @return possible object is
	 * {@link String }
	 *     
	 */
	public String getUserPropertyTableName()
	{
		return userPropertyTableName;
	}

	/**
	 * Sets the value of the userPropertyTableName property.
	 *
	 * @param value allowed object is
	 * {@link String }
	 *     
	 */
	public void setUserPropertyTableName(String value)
	{
		userPropertyTableName = value;
	}

	/**
	 * Returns true if Array, list or object is not null.
	 * Returns false object is null
	 */
	public boolean isSetUserPropertyTableName()
	{
		return (this.userPropertyTableName!= null);
	}

	/**
	 * Gets the value of the durableMessageTableName property.
	 *
	 * @return possible object is
	 * {@link String }
	 *     
	 */
	public String getDurableMessageTableName()
	{
		return durableMessageTableName;
	}

	/**
	 * Sets the value of the durableMessageTableName property.
	 *
	 * @param value allowed object is
	 * {@link String }
	 *     
	 */
	public void setDurableMessageTableName(String value)
	{
		durableMessageTableName = value;
	}

	/**
	 * Returns true if Array, list or object is not null.
	 * Returns false object is null
	 */
	public boolean isSetDurableMessageTableName()
	{
		return (this.durableMessageTableName!= null);
	}

	/**
	 * Gets the value of the xaTableName property.
	 *
	 * @return possible object is
	 * {@link String }
	 *     
	 */
	public String getXaTableName()
	{
		return xaTableName;
	}

	/**
	 * Sets the value of the xaTableName property.
	 *
	 * @param value allowed object is
	 * {@link String }
	 *     
	 */
	public void setXaTableName(String value)
	{
		xaTableName = value;
	}

	/**
	 * Returns true if Array, list or object is not null.
	 * Returns false object is null
	 */
	public boolean isSetXaTableName()
	{
		return (this.xaTableName!= null);
	}

	/**
	 * Gets the value of the sqlPollTimeout property.
	 *
	 * @return possible object is
	 * {@link Long }
	 *     
	 */
	public Long getSqlPollTimeout()
	{
		return sqlPollTimeout;
	}

	/**
	 * Sets the value of the sqlPollTimeout property.
	 *
	 * @param value allowed object is
	 * {@link Long }
	 *     
	 */
	public void setSqlPollTimeout(Long value)
	{
		sqlPollTimeout = value;
	}

	/**
	 * Returns true if Array, list or object is not null.
	 * Returns false object is null
	 */
	public boolean isSetSqlPollTimeout()
	{
		return (this.sqlPollTimeout!= null);
	}

	/**
	 * Gets the value of the waitSqlExecutor property.
	 *
	 * @return possible object is
	 * {@link Boolean }
	 *     
	 */
	public Boolean isWaitSqlExecutor()
	{
		return waitSqlExecutor;
	}

	/**
	 * Sets the value of the waitSqlExecutor property.
	 *
	 * @param value allowed object is
	 * {@link Boolean }
	 *     
	 */
	public void setWaitSqlExecutor(Boolean value)
	{
		waitSqlExecutor = value;
	}

	/**
	 * Returns true if Array, list or object is not null.
	 * Returns false object is null
	 */
	public boolean isSetWaitSqlExecutor()
	{
		return (this.waitSqlExecutor!= null);
	}

	// Keys are property names after JavaNamer conversion, for example "SqlPollTimeout". Values are
	// element ids kept as strings. It is shared by all instances and filled once in the static
	// block.
	private static HashMap _elementIdMap = new HashMap();
	// This records which properties were filled by fillDefault rather than read from the document,
	// so that cleanDefault can undo only those.
	@XmlTransient
	HashMap _defaultFillMap = new HashMap();
	@XmlTransient
	private JeusBinding __jeusBinding = new JeusBinding();

	static
	{

		_elementIdMap.put("DataSourceName", "208");
		_elementIdMap.put("Embedded", "209");
		_elementIdMap.put("DestinationTableName", "211");
		_elementIdMap.put("DurableSubscriberTableName", "212");
		_elementIdMap.put("MessageTableName", "213");
		_elementIdMap.put("UserPropertyTableName", "214");
		_elementIdMap.put("DurableMessageTableName", "215");
		_elementIdMap.put("XaTableName", "216");
		_elementIdMap.put("SqlPollTimeout", "217");
		_elementIdMap.put("WaitSqlExecutor", "218");
	}
	public long getDefaultSqlPollTimeout()
	{
		return 500L;
	}
	public boolean getDefaultWaitSqlExecutor()
	{
		return true;
	}
	// This fills only the properties that are still null and marks each one in _defaultFillMap.
	// Explicit values are never overwritten. The embedded child is then filled recursively.
	public void fillDefault() throws JAXBException
	{
		if(!isSetSqlPollTimeout())
		{
			// This autoboxes 500L to a Long. After this call, isSetSqlPollTimeout returns true, so
			// a second fillDefault leaves it alone.
			this.setSqlPollTimeout(getDefaultSqlPollTimeout());
			_defaultFillMap.put("sql-poll-timeout", Boolean.TRUE);
		}
		if(!isSetWaitSqlExecutor())
		{
			this.setWaitSqlExecutor(getDefaultWaitSqlExecutor());
			_defaultFillMap.put("wait-sql-executor", Boolean.TRUE);
		}
		if(this.isSetEmbedded())
			this.getEmbedded().fillDefault();
	}
	// This reverses fillDefault. A property is nulled only when it is marked as filled and is
	// still set. Values that came from the document stay.
	public void cleanDefault()
	{
		if(this._defaultFillMap.get("sql-poll-timeout") != null && isSetSqlPollTimeout())
		{
			this.setSqlPollTimeout(null);
			_defaultFillMap.remove("sql-poll-timeout");
		}
		if(this._defaultFillMap.get("wait-sql-executor") != null && isSetWaitSqlExecutor())
		{
			this.setWaitSqlExecutor(null);
			_defaultFillMap.remove("wait-sql-executor");
		}
		// The whole embedded child is dropped only when it carries an "embedded" marker. Otherwise
		// only the child's own filled defaults are cleaned.
		if(this._defaultFillMap.get("embedded") != null && isSetEmbedded())
		{
			this.setEmbedded(null);
			_defaultFillMap.remove("embedded");
		}
		else if(isSetEmbedded()) this.getEmbedded().cleanDefault();
	}

	// A null value produces a self-closing element such as <name/>. Text is written as given.
	private void writeElement(int tabs, String name, String value, java.io.PrintStream out)
	{
		for(int i=0;i<tabs;i++)
			out.print("	");
		if(value == null) out.println("<"+name+"/>");
		else out.println("<"+name+">"+value+"</"+name+">");
	}
	private void beginElement(int tabs, String name, String value, java.io.PrintStream out)
	{
		for(int i=0;i<tabs;i++)
			out.print("	");
		out.println("<"+name+">");
	}
	// The tabs argument is the indent of the matching begin tag. strip passes tabs-1 because it
	// has already incremented tabs for the children.
	private void endElement(int tabs, String name, String value, java.io.PrintStream out)
	{
		for(int i=0;i<tabs;i++)
			out.print("	");
		out.println("</"+name+">");
	}
	public void strip()
	{
		strip(System.err);
	}
	public void strip(String elementName, int tabs)
	{
		strip(elementName, tabs, System.err);
	}
	public void strip(PrintStream out)
	{
		strip("db-storageType", 0, out);
	}
	// This returns the same text that strip writes, but as a String, using the platform default
	// charset.
	public String strip2()
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bout, true);
		strip("db-storageType", 0, out);
		out.flush();
		return bout.toString();
	}
	// This writes only the properties that are set. Elements appear in the order of the calls
	// below, which puts data-source-name after wait-sql-executor.
	public void strip(String elementName, int tabs, PrintStream out)
	{
		// The post-increment opens the element at the caller's indent and indents the children one
		// level deeper. For example, tabs 0 gives children 1 and the end tag 0.
		this.beginElement(tabs++, elementName, null, out);
		if(isSetDestinationTableName())
			this.writeElement(tabs, "destination-table-name", "" + this.getDestinationTableName(), out);
		if(isSetDurableSubscriberTableName())
			this.writeElement(tabs, "durable-subscriber-table-name", "" + this.getDurableSubscriberTableName(), out);
		if(isSetMessageTableName())
			this.writeElement(tabs, "message-table-name", "" + this.getMessageTableName(), out);
		if(isSetUserPropertyTableName())
			this.writeElement(tabs, "user-property-table-name", "" + this.getUserPropertyTableName(), out);
		if(isSetDurableMessageTableName())
			this.writeElement(tabs, "durable-message-table-name", "" + this.getDurableMessageTableName(), out);
		if(isSetXaTableName())
			this.writeElement(tabs, "xa-table-name", "" + this.getXaTableName(), out);
		if(isSetSqlPollTimeout())
			this.writeElement(tabs, "sql-poll-timeout", "" + this.getSqlPollTimeout(), out);
		if(isSetWaitSqlExecutor())
			this.writeElement(tabs, "wait-sql-executor", "" + this.isWaitSqlExecutor(), out);
		if(isSetDataSourceName())
			this.writeElement(tabs, "data-source-name", "" + this.getDataSourceName(), out);
		if(isSetEmbedded()) this.getEmbedded().strip("embedded", tabs, out);
		this.endElement(tabs-1, elementName, null, out);
	}
	// A plain DbStorageType is created directly. For a subclass, the factory method name is built
	// from the class name, and any reflection failure is rethrown unchecked.
	public DbStorageType cloneDbStorageType() throws JAXBException
	{
		ObjectFactory objFact = new ObjectFactory();
		DbStorageType instance = null;
		if(this.getClass().getName().equals("jeus.xml.binding.jeusDD.DbStorageType"))
		{
			instance = objFact.createDbStorageType();
		}
		else
		{
			String methodName = "create"+this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
			StringTokenizer stk = new StringTokenizer(methodName, "$");
			methodName = "";
			while(stk.hasMoreTokens())
			{
				String token = stk.nextToken();
				// Each $-separated token loses its last four characters, so every token must be at
				// least four characters long or substring throws.
				methodName += token.substring(0, token.length()-4);
			}
			try
			{
				java.lang.reflect.Method createMethod = objFact.getClass().getMethod(methodName);
				instance = (DbStorageType)createMethod.invoke(objFact);
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		}
		// The new instance is populated by cloneType, so both paths copy the same fields.
		return cloneType(instance);
	}
	public Object cloneType() throws JAXBException
	{
		return cloneDbStorageType();
	}
	// Strings and boxed values are shared by reference, and embedded is deep-cloned. The default
	// markers are copied first, so cleanDefault on the clone strips the same filled values.
	public DbStorageType cloneType(DbStorageType instance) throws JAXBException
	{
		new ObjectFactory();
		instance._defaultFillMap.putAll(this._defaultFillMap);
		if(isSetDestinationTableName())
			instance.setDestinationTableName(this.getDestinationTableName());
		if(isSetDurableSubscriberTableName())
			instance.setDurableSubscriberTableName(this.getDurableSubscriberTableName());
		if(isSetMessageTableName())
			instance.setMessageTableName(this.getMessageTableName());
		if(isSetUserPropertyTableName())
			instance.setUserPropertyTableName(this.getUserPropertyTableName());
		if(isSetDurableMessageTableName())
			instance.setDurableMessageTableName(this.getDurableMessageTableName());
		if(isSetXaTableName())
			instance.setXaTableName(this.getXaTableName());
		if(isSetSqlPollTimeout())
			instance.setSqlPollTimeout(this.getSqlPollTimeout());
		if(isSetWaitSqlExecutor())
			instance.setWaitSqlExecutor(this.isWaitSqlExecutor());
		if(isSetDataSourceName())
			instance.setDataSourceName(this.getDataSourceName());
		if(isSetEmbedded())
			instance.setEmbedded(this.getEmbedded().cloneEmbeddedType());
		this.__jeusBinding.cloneType(instance.getJeusBinding());
		return instance;
	}

	// This returns null for a name with no entry.
	protected String _getElementId(String elementName)
	{
		return (String)_elementIdMap.get(elementName);
	}

	// The argument is ignored, and the root is always "jms-server".
	public String getRootName(String dummy)
	{
		return "jms-server";
	}

	public HashMap getInfoMap()
	{
		return __jeusBinding.getInfoMap();
	}

	public ArrayList getComments()
	{
		return __jeusBinding.getComments();
	}

	public JeusBinding getJeusBinding()
	{
		return __jeusBinding;
	}

	// The XML element name is converted to the map's key form before the lookup.
	public String getElementId(String elementName) {
		return _getElementId(jeus.xml.binding.util.JavaNamer.convert(elementName,true));
	}

	public Element createElement(Document doc, String tagName, HashMap bindingMap)
	{
		return __jeusBinding.createElement(doc, tagName, bindingMap,this);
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
