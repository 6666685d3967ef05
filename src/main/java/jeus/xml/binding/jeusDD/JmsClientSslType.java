/*
 * Binds the client-side JMS SSL settings to a JAXB object. It adds four trust-store fields to the
 * protocol and key-store fields it inherits. fillDefault writes fixed defaults into unset fields
 * and records each one in _defaultFillMap, so cleanDefault can later null out only those fields.
 * strip prints the set fields as indented XML. cloneType copies the set fields and the fill record
 * into a new instance obtained from ObjectFactory. Element IDs come from a static table shared by
 * all instances, while comments, info maps and DOM element creation go to each instance's own
 * JeusBinding.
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
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JavaNamer;
import jeus.xml.binding.util.JeusBinding;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * With field access and this propOrder, these four elements keep this order, and JAXB writes the
 * superclass's elements before them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jms-client-sslType", propOrder = {
	"trustStoreType",
	"trustStoreFile",
	"trustStorePass",
	"trustManagementAlgorithm"
})
public class JmsClientSslType
	extends JmsSslBaseType
	implements Serializable
{

	// Null means the element was absent; fillDefault supplies "JKS" through
	// getDefaultTrustStoreType.
	@XmlElement(name = "trust-store-type", defaultValue = "JKS")
	protected String trustStoreType;
	// This field is required and has no default, so fillDefault and cleanDefault never touch it or
	// trustStorePass.
	@XmlElement(name = "trust-store-file", required = true)
	protected String trustStoreFile;
	@XmlElement(name = "trust-store-pass", required = true)
	protected String trustStorePass;
	@XmlElement(name = "trust-management-algorithm", defaultValue = "SunX509")
	protected String trustManagementAlgorithm;
	public String getTrustStoreType() {
		return trustStoreType;
	}
	public void setTrustStoreType(String value) {
		trustStoreType = value;
	}

	// Each isSet method treats only null as unset, so an empty string counts as set and is both
	// written and cloned.
	public boolean isSetTrustStoreType() {
		return (this.trustStoreType!= null);
	}

	public String getTrustStoreFile() {
		return trustStoreFile;
	}
	public void setTrustStoreFile(String value) {
		trustStoreFile = value;
	}

	public boolean isSetTrustStoreFile() {
		return (this.trustStoreFile!= null);
	}

	public String getTrustStorePass() {
		return trustStorePass;
	}
	public void setTrustStorePass(String value) {
		trustStorePass = value;
	}

	public boolean isSetTrustStorePass() {
		return (this.trustStorePass!= null);
	}

	public String getTrustManagementAlgorithm() {
		return trustManagementAlgorithm;
	}
	public void setTrustManagementAlgorithm(String value) {
		trustManagementAlgorithm = value;
	}

	public boolean isSetTrustManagementAlgorithm() {
		return (this.trustManagementAlgorithm!= null);
	}

	// Static and shared by every instance, this table maps Java-style property names, including
	// inherited ones, to the element ID strings that _getElementId returns.
	private static HashMap _elementIdMap = new HashMap();
	// Its keys are the XML element names of fields that fillDefault filled. It is transient, so
	// JAXB never marshals it.
	@XmlTransient
	HashMap _defaultFillMap = new HashMap();


	@XmlTransient
	private JeusBinding __jeusBinding =
		new JeusBinding();
	static {
	_elementIdMap.put("Protocol", "239");
	_elementIdMap.put("KeyStoreType", "240");
	_elementIdMap.put("KeyStoreFile", "241");
	_elementIdMap.put("KeyStorePass", "242");
	_elementIdMap.put("KeyManagementAlgorithm", "243");
	_elementIdMap.put("TrustStoreType", "244");
	_elementIdMap.put("TrustStoreFile", "245");
	_elementIdMap.put("TrustStorePass", "246");
	_elementIdMap.put("TrustManagementAlgorithm", "247");
	}

	// Each getDefault method returns a fixed constant that fillDefault uses.
	public String getDefaultProtocol() {
		return "TLS";
	}
	public String getDefaultKeyStoreType() {
		return "JKS";
	}
	public String getDefaultKeyManagementAlgorithm() {
		return "SunX509";
	}
	public String getDefaultTrustStoreType() {
		return "JKS";
	}
	public String getDefaultTrustManagementAlgorithm() {
		return "SunX509";
	}
	// Only unset fields get defaults, so values already read from XML are kept, and a missing
	// trust-store-file or trust-store-pass stays null. Example: with only protocol set, four
	// fields are filled and the map gains four keys.
	public void fillDefault()
		throws JAXBException
	{
		if (!this.isSetProtocol()) {
		this.setProtocol(getDefaultProtocol());
		_defaultFillMap.put("protocol", Boolean.TRUE);
		}
		if (!this.isSetKeyStoreType()) {
		this.setKeyStoreType(getDefaultKeyStoreType());
		_defaultFillMap.put("key-store-type", Boolean.TRUE);
		}
		if (!this.isSetKeyManagementAlgorithm()) {
		this.setKeyManagementAlgorithm(getDefaultKeyManagementAlgorithm());
		_defaultFillMap.put("key-management-algorithm", Boolean.TRUE);
		}
		if (!this.isSetTrustStoreType()) {
		this.setTrustStoreType(getDefaultTrustStoreType());
		_defaultFillMap.put("trust-store-type", Boolean.TRUE);
		}
		if (!this.isSetTrustManagementAlgorithm()) {
		this.setTrustManagementAlgorithm(getDefaultTrustManagementAlgorithm());
		_defaultFillMap.put("trust-management-algorithm", Boolean.TRUE);
		}
	}

	// A field is nulled only if it is recorded in the fill map and is currently set, and then its
	// key is removed. A second call therefore does nothing, and fields that fillDefault did not
	// fill are left alone.
	public void cleanDefault() {
		if (_defaultFillMap.get("protocol") != null && this.isSetProtocol()) {
			this.setProtocol(null);
			_defaultFillMap.remove("protocol");
		}
		if (_defaultFillMap.get("key-store-type") != null && this.isSetKeyStoreType()) {
			this.setKeyStoreType(null);
			_defaultFillMap.remove("key-store-type");
		}
		if (_defaultFillMap.get("key-management-algorithm") != null && this.isSetKeyManagementAlgorithm()) {
			this.setKeyManagementAlgorithm(null);
			_defaultFillMap.remove("key-management-algorithm");
		}
		if (_defaultFillMap.get("trust-store-type") != null && this.isSetTrustStoreType()) {
			this.setTrustStoreType(null);
			_defaultFillMap.remove("trust-store-type");
		}
		if (_defaultFillMap.get("trust-management-algorithm") != null && this.isSetTrustManagementAlgorithm()) {
			this.setTrustManagementAlgorithm(null);
			_defaultFillMap.remove("trust-management-algorithm");
		}
	}

  	// Writes one indented line, and a null value gives a self-closing tag.
  	private void writeElement(int tabs, String name, String value, PrintStream out)
  	{
		for (int i = 0; i < tabs; i++)
			out.print("\t");
		if (value == null)
			out.println("<" + name + "/>");
		else
			out.println("<" + name + ">" + value + "</" + name + ">");
	}

  	// The value parameter is ignored; beginElement and endElement write only the opening or
  	// closing tag at the given indent.
  	private void beginElement(int tabs, String name, String value, PrintStream out)
  	{
		for (int i = 0; i < tabs; i++)
			out.print("\t");
		out.println("<" + name + ">");
	}
  	private void endElement(int tabs, String name, String value, PrintStream out)
  	{
		for (int i = 0; i < tabs; i++)
			out.print("\t");
		out.println("</" + name + ">");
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
		strip("jms-client-sslType", 0, out);
	}

	// Produces the same output as strip(PrintStream), captured as a String instead of printed.
	public String strip2()
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bout, true);
		strip("jms-client-sslType", 0, out);
		out.flush();
		return bout.toString();
	}

	// The post-increment sets the indent. With tabs 0, the opening tag has no tab and each child
	// gets one tab. endElement receives tabs - 1, which is 0 again, so the closing tag lines up
	// with the opening one.
	public void strip(String elementName, int tabs, PrintStream out)
	{
		beginElement(tabs++, elementName, null, out);
		// Unset fields are skipped and do not appear in the output. Because isSet was checked, the
		// value passed to writeElement is never null here.
		if (this.isSetProtocol()) {
			writeElement(tabs, "protocol", "" + this.getProtocol(), out);
		}
		if (this.isSetKeyStoreType()) {
			writeElement(tabs, "key-store-type", "" + this.getKeyStoreType(), out);
		}
		if (this.isSetKeyStoreFile()) {
			writeElement(tabs, "key-store-file", "" + this.getKeyStoreFile(), out);
		}
		if (this.isSetKeyStorePass()) {
			writeElement(tabs, "key-store-pass", "" + this.getKeyStorePass(), out);
		}
		if (this.isSetKeyManagementAlgorithm()) {
			writeElement(tabs, "key-management-algorithm", "" + this.getKeyManagementAlgorithm(), out);
		}
		if (this.isSetTrustStoreType()) {
			writeElement(tabs, "trust-store-type", "" + this.getTrustStoreType(), out);
		}
		if (this.isSetTrustStoreFile()) {
			writeElement(tabs, "trust-store-file", "" + this.getTrustStoreFile(), out);
		}
		if (this.isSetTrustStorePass()) {
			writeElement(tabs, "trust-store-pass", "" + this.getTrustStorePass(), out);
		}
		if (this.isSetTrustManagementAlgorithm()) {
			writeElement(tabs, "trust-management-algorithm", "" + this.getTrustManagementAlgorithm(), out);
		}
  		endElement(tabs - 1, elementName, null, out);
	}
	// Builds an empty instance of the runtime class and then fills it through cloneType(instance),
	// so a subclass clones to its own type.
	public JmsClientSslType cloneJmsClientSslType()
		throws JAXBException
	{
		ObjectFactory objFact = new ObjectFactory();
		JmsClientSslType instance = null;
		// The exact class uses the direct factory method; any subclass takes the reflective path
		// below.
		if (this.getClass().getName().equals("jeus.xml.binding.jeusDD.JmsClientSslType")) {
			instance = objFact.createJmsClientSslType();
		} else {
			// The subclass's name after the package prefix becomes a factory method name: each
			// '$'-separated part loses its last four characters, so names must end in "Impl".
			// Example: "jeus.xml.binding.jeusDD.FooImpl" gives "FooImpl", then "Foo", and so
			// "createFoo" is built. Any lookup or invoke
			// failure is rethrown unchecked.
			String methodName = "create" + this.getClass().getName().substring("jeus.xml.binding.jeusDD.".length());
			StringTokenizer stk = new StringTokenizer(methodName, "$");
			methodName = "";
			while (stk.hasMoreTokens()) {
				String token = stk.nextToken();
				methodName = methodName + token.substring(0, token.length() - 4);/* end with Impl */
			}

			try {
				// getMethod finds only public no-argument methods, and the cast fails if the
				// factory returns another type.
				Method createMethod = objFact.getClass().getMethod(methodName);
				instance = (JmsClientSslType) createMethod.invoke(objFact);
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return cloneType(instance);
	}

	public Object cloneType()
		throws JAXBException
	{
		return cloneJmsClientSslType();
	}
	// Copies the set fields and the fill record into the given instance. Fields that are unset
	// here leave the target's existing values in place.
	public JmsClientSslType cloneType(JmsClientSslType instance)
		throws JAXBException
	{
		ObjectFactory objFact = new ObjectFactory();
		// Copying the map lets cleanDefault on the clone strip the same defaults as it would on
		// the original.
		instance._defaultFillMap.putAll(_defaultFillMap);
	if (this.isSetProtocol()) {
		instance.setProtocol(this.getProtocol());
	}
	if (this.isSetKeyStoreType()) {
		instance.setKeyStoreType(this.getKeyStoreType());
	}
	if (this.isSetKeyStoreFile()) {
		instance.setKeyStoreFile(this.getKeyStoreFile());
	}
	if (this.isSetKeyStorePass()) {
		instance.setKeyStorePass(this.getKeyStorePass());
	}
	if (this.isSetKeyManagementAlgorithm()) {
		instance.setKeyManagementAlgorithm(this.getKeyManagementAlgorithm());
	}
	if (this.isSetTrustStoreType()) {
		instance.setTrustStoreType(this.getTrustStoreType());
	}
	if (this.isSetTrustStoreFile()) {
		instance.setTrustStoreFile(this.getTrustStoreFile());
	}
	if (this.isSetTrustStorePass()) {
		instance.setTrustStorePass(this.getTrustStorePass());
	}
	if (this.isSetTrustManagementAlgorithm()) {
		instance.setTrustManagementAlgorithm(this.getTrustManagementAlgorithm());
	}
		// Passes the clone's own JeusBinding to this object's JeusBinding.cloneType.
		this.__jeusBinding.cloneType(instance.getJeusBinding());

		return instance;
	}
	// Returns null for names that are not in the table.
	protected String _getElementId(String elementName)
	{
		return (String) _elementIdMap.get(elementName);
	}
  	// Returns "jms-server" whatever the argument.
  	public String getRootName(String dummy)
  	{
  		return "jms-server";
  	}
	public HashMap getInfoMap()
	{
		return this.__jeusBinding.getInfoMap();
	}
	public ArrayList getComments()
	{
		return this.__jeusBinding.getComments();
	}

	public JeusBinding getJeusBinding()
	{
		return this.__jeusBinding;
	}

	// The XML element name goes through JavaNamer.convert before the lookup, because the table
	// keys are Java-style names such as "TrustStoreType".
	public String getElementId(String elementName)
	{
		return this._getElementId(JavaNamer.convert(elementName, true));
	}

	// Delegates to JeusBinding, passing this object along with the document, tag name and map.
	public Element createElement(Document doc, String tagName, HashMap bindingMap)
	{
		return this.__jeusBinding.createElement(doc, tagName, bindingMap, this);
	}

}
