/*
 * Holds the durable settings of a deployment descriptor as a JAXB-bound bean: a database vendor, a
 * data source name, an engine type and an optional table name, each of them unset while it is
 * null. fillDefault puts the default table name in place and records that in _defaultFillMap, and
 * cleanDefault later removes only a default recorded that way, so the two calls are meant to be
 * used as a pair. strip writes the set fields as indented XML-like text. The clone methods build a
 * new instance through ObjectFactory, then copy the set fields, the fill flags and the JeusBinding
 * data into it. Element ids, comments and DOM element creation go through the per-instance
 * JeusBinding.
 */
package jeus.xml.binding.jeusDD;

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
@XmlType(name = "durable-settingType", propOrder = { "dbVendor", "dataSourceName", "engineType", "tableName" })
public class DurableSettingType implements java.io.Serializable, JeusBindingInterface
{
	@XmlElement(name = "db-vendor", required = true)
	protected DbVendorType dbVendor;
	// CollapsedStringAdapter trims and collapses whitespace on unmarshal, as the XML token type
	// requires.
	@XmlElement(name = "data-source-name", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String dataSourceName;
	@XmlElement(name = "engine-type", required = true)
	protected EngineType engineType;
	// getDefaultTableName returns the same text as this defaultValue, so a change to one needs the
	// same change to the other.
	@XmlElement(name = "table-name", defaultValue = "Jeus_Timer")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String tableName;

	public DbVendorType getDbVendor() {
		return this.dbVendor;
	}

	public void setDbVendor(DbVendorType value) {
		this.dbVendor = value;
	}

	public boolean isSetDbVendor() {
		return (this.dbVendor != null);
	}

	public String getDataSourceName() {
		return this.dataSourceName;
	}

	public void setDataSourceName(String value) {
		this.dataSourceName = value;
	}

	public boolean isSetDataSourceName() {
		return (this.dataSourceName != null);
	}

	public EngineType getEngineType() {
		return this.engineType;
	}

	public void setEngineType(EngineType value) {
		this.engineType = value;
	}

	public boolean isSetEngineType() {
		return (this.engineType != null);
	}

	public String getTableName() {
		return this.tableName;
	}

	public void setTableName(String value) {
		this.tableName = value;
	}

	public boolean isSetTableName() {
		return (this.tableName != null);
	}

	// These lists are shared by every instance and returned directly by the getters below, so a
	// change made through either getter is seen by all instances.
	private static final java.util.List dbVendorEnumeration = new java.util.ArrayList();
	private static final java.util.List engineTypeEnumeration = new java.util.ArrayList();
	// Keys are capitalized field names such as "DbVendor"; the map is read only through
	// _getElementId.
	private static java.util.HashMap _elementIdMap = new java.util.HashMap();

	static {
		dbVendorEnumeration.add(new String("oracle"));
		dbVendorEnumeration.add(new String("informix"));
		dbVendorEnumeration.add(new String("db2"));
		dbVendorEnumeration.add(new String("mssql"));
		dbVendorEnumeration.add(new String("sybase"));
		dbVendorEnumeration.add(new String("hsql"));
		dbVendorEnumeration.add(new String("cloudscape"));
		dbVendorEnumeration.add(new String("mysql"));
		dbVendorEnumeration.add(new String("tibero"));
		engineTypeEnumeration.add(new String("EXCLUSIVE_ACCESS"));
		engineTypeEnumeration.add(new String("SINGLE_OBJECT"));
		engineTypeEnumeration.add(new String("MULTIPLE_OBJECT"));
		_elementIdMap.put("DbVendor", "25");
		_elementIdMap.put("DataSourceName", "26");
		_elementIdMap.put("EngineType", "27");
		_elementIdMap.put("TableName", "28");
	}

	public java.util.List getDbVendorEnumeration() {
		return dbVendorEnumeration;
	}

	public java.util.List getEngineTypeEnumeration() {
		return engineTypeEnumeration;
	}

	public String getDefaultTableName() {
		return "Jeus_Timer";
	}

	@XmlTransient
	java.util.HashMap _defaultFillMap = new java.util.HashMap();

	// Only table-name has a default; the other fields stay null. Example: with tableName null, the
	// call sets "Jeus_Timer" and stores the flag, while with tableName "T1" nothing changes and no
	// flag is stored.
	public void fillDefault() throws JAXBException {
		if (!isSetTableName()) {
			setTableName(getDefaultTableName());
			_defaultFillMap.put("table-name", Boolean.TRUE);
		}
	}

	// Clears the table name only if fillDefault supplied it and it is still set. setTableName does
	// not drop the flag, so a value set after fillDefault is also cleared here.
	public void cleanDefault() {
		if (_defaultFillMap.get("table-name") != null && isSetTableName()) {
			setTableName(null);
			_defaultFillMap.remove("table-name");
		}
	}

	// Writes one line: a tab per level, then <name/> for a null value or <name>value</name>
	// otherwise, with the value written exactly as given.
	private void writeElement(int tabs, String name, String value,
			java.io.PrintStream out) {
		for (int i = 0; i < tabs; i++) {
			out.print("\t");
		}
		if (value == null) {
			out.println("<" + name + "/>");
		} else {
			out.println("<" + name + ">" + value + "</" + name + ">");
		}
	}

	private void beginElement(int tabs, String name, String value,
			java.io.PrintStream out) {
		for (int i = 0; i < tabs; i++) {
			out.print("\t");
		}
		out.println("<" + name + ">");
	}

	private void endElement(int tabs, String name, String value,
			java.io.PrintStream out) {
		for (int i = 0; i < tabs; i++) {
			out.print("\t");
		}
		out.println("</" + name + ">");
	}

	// The overloads without a stream write to System.err.
	public void strip() {
		strip(java.lang.System.err);
	}

	public void strip(String elementName, int tabs) {
		strip(elementName, tabs, java.lang.System.err);
	}

	public void strip(java.io.PrintStream out) {
		strip("durable-settingType", 0, out);
	}

	// Gives the same output as strip(out), but collected in memory and returned as a string
	// decoded with the platform default charset.
	public String strip2() {
		java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
		java.io.PrintStream out = new java.io.PrintStream(bout, true);
		strip("durable-settingType", 0, out);
		out.flush();
		return bout.toString();
	}

	// The post-increment puts the opening tag at the caller's depth and the children one level
	// deeper, and tabs - 1 brings the closing tag back to the caller's depth. With tabs 0 and only
	// dbVendor set, the output is "<name>", then a tab and the db-vendor line, then "</name>".
	public void strip(String elementName, int tabs, java.io.PrintStream out) {
		beginElement(tabs++, elementName, null, out);
		if (isSetDbVendor()) {
			writeElement(tabs, "db-vendor", "" + getDbVendor(), out);
		}
		if (isSetDataSourceName()) {
			writeElement(tabs, "data-source-name", "" + getDataSourceName(),
					out);
		}
		if (isSetEngineType()) {
			writeElement(tabs, "engine-type", "" + getEngineType(), out);
		}
		if (isSetTableName()) {
			writeElement(tabs, "table-name", "" + getTableName(), out);
		}
		endElement(tabs - 1, elementName, null, out);
	}

	// Only the exact class is built with createDurableSettingType. The values themselves are
	// copied by cloneType(instance).
	public DurableSettingType cloneDurableSettingType() throws JAXBException {
		ObjectFactory objFact = new ObjectFactory();
		DurableSettingType instance = null;
		if (getClass().getName().equals("jeus.xml.binding.jeusDD.DurableSettingType"))
			instance = objFact.createDurableSettingType();
		else {
			// subclasses are created through the ObjectFactory method derived from their class name
			String methodName = "create"
					+ getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
			java.util.StringTokenizer stk = new java.util.StringTokenizer(
					methodName, "$");
			methodName = "";
			while (stk.hasMoreTokens()) {
				String token = stk.nextToken();
				// Each "$"-separated part loses its last 4 characters, so for a nested class
				// XType$InnerType the tokens "createXType" and "InnerType" give "createX" plus
				// "Inner". Any factory lookup failure is rethrown unchecked.
				methodName += token.substring(0, token.length() - 4);
			}
			try {
				java.lang.reflect.Method createMethod = objFact.getClass()
						.getMethod(methodName, new Class[] {});
				instance = (DurableSettingType) createMethod.invoke(objFact, new Object[] {});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return cloneType(instance);
	}

	public Object cloneType() throws JAXBException {
		return cloneDurableSettingType();
	}

	// Fill flags are copied first, so the copy's cleanDefault removes the same defaults. Field
	// values are assigned by reference, and unset fields keep whatever the new instance holds. The
	// JeusBinding data is passed through this object's JeusBinding.cloneType, with the copy's
	// binding as the argument.
	public DurableSettingType cloneType(DurableSettingType instance)
			throws JAXBException {
		@SuppressWarnings("unused")
		ObjectFactory objFact = new ObjectFactory();
		instance._defaultFillMap.putAll(this._defaultFillMap);
		if (isSetDbVendor()) {
			instance.setDbVendor(getDbVendor());
		}
		if (isSetDataSourceName()) {
			instance.setDataSourceName(getDataSourceName());
		}
		if (isSetEngineType()) {
			instance.setEngineType(getEngineType());
		}
		if (isSetTableName()) {
			instance.setTableName(getTableName());
		}
		__jeusBinding.cloneType(instance.getJeusBinding());
		return instance;
	}

	protected String _getElementId(String elementName) {
		return (String) _elementIdMap.get(elementName);
	}

	// Returns "ejb-engine" whatever version is passed.
	public String getRootName(String version) {
		return "ejb-engine";
	}

	@XmlTransient
	private JeusBinding __jeusBinding = new JeusBinding();

	public java.util.HashMap getInfoMap() {
		return __jeusBinding.getInfoMap();
	}

	public java.util.ArrayList getComments() {
		return __jeusBinding.getComments();
	}

	public JeusBinding getJeusBinding() {
		return __jeusBinding;
	}

	// The name goes through JavaNamer.convert before the lookup, and the result is null unless the
	// converted name equals a key of _elementIdMap.
	public String getElementId(String elementName) {
		return _getElementId(JavaNamer.convert(elementName, true));
	}

	public Element createElement(Document doc, String tagName,
			java.util.HashMap bindingMap) {
		return __jeusBinding.createElement(doc, tagName, bindingMap, this);
	}

    // Comparison and hashing both delegate to JeusBindingInterface helpers, so a change to one
    // should be matched in the other.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
