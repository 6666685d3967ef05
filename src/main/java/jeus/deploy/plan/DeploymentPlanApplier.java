/*
 * Applies a deployment plan XML file to an application's standard and server-specific deployment
 * descriptors, then turns each edited descriptor into a binding object. The constructor prepares
 * the shared JAXP parser, schema factory and element-order tables, then asks subclass hooks to
 * fill in file locations, schema names, URIs and root element names. apply() validates and parses
 * the plan. It then loads each descriptor from disk, or builds an empty skeleton when only the
 * plan names it. Next it runs the DELETE, REPLACE, APPEND_CHILD and INSERT_BEFORE configurations
 * of every matching plan descriptor as XPath edits on the DOM. Finally it serializes each document
 * and hands it to the subclass's unmarshalDD, whose results the getters return.
 */
package jeus.deploy.plan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.deployer.AbstractDeployer;
import jeus.server.classloader.RootClassLoaderHelper;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.xml.binding.NamespaceConverter;
import jeus.xml.util.ClasspathLocation;
import jeus.xml.util.ElementException;
import jeus.xml.util.ElementOrderTable;
import jeus.xml.util.ElementOrderTableSource;
import jeus.xml.util.ElementSort;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class DeploymentPlanApplier {

	/**
	 * Used only to fetch the application ID for log and error messages.
	 */
	AbstractDeployer deployer;
	
	//Utilities
	DocumentBuilder documentBuilder;
	/**
	 * Compiles the classpath schema anew on every validateXML call; no Schema is cached.
	 */
	SchemaFactory schemaFactory;
	
	/**
	 * Resolves schema names such as JEUS_DEPLOYMENT_PLAN_SCHEMA_NAME as classpath resources.
	 */
	ClassLoader rootClassLoader;
	
	/**
	 * Looks up the child-order table for a parsed descriptor so validateXML can sort elements into
	 * schema order before validating.
	 */
	ElementOrderTableSource elementOrderTableSource;
	
	//Deployment Description - related
	String standardDDLocation;
	String jEUSDDLocation;
	
	/**
	 * Both must be non-null by the time apply runs, because apply calls exists() on them without a
	 * null check.
	 */
	File standardDDFile;
	File jEUSDDFile;
	
	String standardDDSchemaName; //Will be used to retrieve schema from classloader resource. Full path.
	String jEUSDDSchemaName; //Will be used to retrieve schema from classloader resource. Full path.
	
	/**
	 * Compared with the text of each plan <uri> by uRIMatched; a null value matches only a <uri>
	 * that has no text node.
	 */
	String standardDDURI;
	String jEUSDDURI;
	
	/**
	 * Read only by createDocumentRootElementAdded, when the descriptor file is absent and the plan
	 * still targets it.
	 */
	String standardDDRootElementName;//Root element name
	String jEUSDDRootElementName; //Root element name
	
	/**
	 * Copied onto the skeleton standard root as its version and xsi:schemaLocation values.
	 */
	String standardDDVersionAttribute; //Version attribute
	String standardDDSchemaLocationAttribute; //schemaLocation attribute
	
	//DD-JAXB (JAXB-related classes for DD)
	Object standardDDJAXB;
	/**
	 * Hold what the subclass's unmarshalDD returned for each edited document; apply leaves them
	 * untouched when it returns early.
	 */
	Object jEUSDDJAXB;
	
	//deploymentplan file location
	String jEUSDeploymentPlanPath;
	/**
	 * apply does nothing at all when this is null or the file does not exist.
	 */
	File jEUSDeploymentPlanFile;
	/**
	 * Set by apply right after validation and read by hasMatchedDescriptor, which therefore must
	 * run only after that parse.
	 */
	Document jEUSDeploymentPlanDocument;
	
	/**
	 * Matched against the namespace of the standard descriptor's root to choose the default
	 * namespace wrapped around plan fragments; any other root namespace gets the newest one.
	 */
	static final String STANDARD_DD_NAMESPACE_OLD_J2EE = "http://java.sun.com/xml/ns/j2ee";
	static final String STANDARD_DD_NAMESPACE_OLD_JAVAEE = "http://java.sun.com/xml/ns/javaee";
	static final String STANDARD_DD_NAMESPACE_NEW_JAVAEE = "http://xmlns.jcp.org/xml/ns/javaee";
	static final String JEUS_DD_NAMESPACE = "http://www.tmaxsoft.com/xml/ns/jeus";
	
	/**
	 * DOM requires xmlns attributes to be created in this namespace, and xsi:schemaLocation in the
	 * XSI one.
	 */
	static final String XMLNS_NAMESPACE = "http://www.w3.org/2000/xmlns/";
	static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
	
	static final String ATTRIBUTE_VERSION = "version";
	static final String ATTRIBUTE_XMLNS = "xmlns";
	static final String ATTRIBUTE_XSI = "xmlns:xsi";
	static final String ATTRIBUTE_SCHEMA_LOCATION = "xsi:schemaLocation";
	
	/**
	 * Pieces of the <dummy xmlns="..."> wrapper that lets an unprefixed plan fragment parse into
	 * the target descriptor's namespace.
	 */
	static final String ATTRIBUTE_XMLNS_COLON = "xmlns:"; 
	static final String DUMMY_TAG_OPEN_LEFT = "<dummy";
	static final String DUMMY_TAG_OPEN_RIGHT = ">";
	static final String DUMMY_TAG_CLOSE = "</dummy>";
	static final String EQUALS = "=";
	static final String SPACE = " ";
	static final String QUOTATION_MARK = "\"";
	
	public static final String JEUS_DEPLOYMENT_PLAN_SCHEMA_NAME = "jeus/xml/schemas/jeus-deployment-plan.xsd";
	
	/**
	 * Read once when the class loads; it picks which separator uRIMatched converts plan URIs to.
	 */
	private static final boolean WINDOWS_PLATFORM = System.getProperty("os.name").toLowerCase().contains("win"); 
	
	
	static final JeusLogger logger = JeusLogger.getLogger("jeus.deploy");

	
	/**
	 * The hooks run inside this superclass constructor, so a subclass override runs before the
	 * subclass's own field initializers and constructor body. It can rely only on the deployer and
	 * on the utilities that setupUtils creates first.
	 */
	public DeploymentPlanApplier(AbstractDeployer deployer) {
		this.deployer = deployer;
		
		setupUtils();
		determineDDLocationAndFile();
		determineDDSchemaName();
		determineDDURI();
		determineDDRootElementName();
		determineDeploymentPlanPath();
	}
			
	private void setupUtils() {
		//JAXP
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getNamespaceURI, getElementsByTagNameNS and the
		// namespace-qualified XPath queries in apply.
		documentBuilderFactory.setNamespaceAware(true);
		try {
			//keep external entities out of parsed descriptors and plans
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		}
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
		}

		//Validate
		schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		
		//ClassLoader
		rootClassLoader = RootClassLoaderHelper.loader;
		
		//OrderTables
		elementOrderTableSource = new ElementOrderTableSource(new ClasspathLocation("jeus/xml/binding/resource"));
	}

	
	/**
	 * Called by the constructor in this order; each fills the matching fields above.
	 */
	public abstract void determineDDLocationAndFile();
	public abstract void determineDDSchemaName();
	protected abstract void determineDDURI();
	protected abstract void determineDDRootElementName();
	protected abstract void determineDeploymentPlanPath();
	
	/**
	 * Validates one file against a classpath schema and then discards the document. apply parses
	 * the file again with parseXML, so neither the namespace conversion nor the sorting done here
	 * reaches the DOM that gets edited. apply sets namespaceConversion only for the standard
	 * descriptor; it routes the file through NamespaceConverter into memory before parsing.
	 */
	private void validateXML(File xmlFile, String schemaName, boolean namespaceConversion) throws JeusDeploymentException {
		Document document = null;
		
		try {
			if (namespaceConversion) {
				InputStream inputStream = null;
				
				try {
					inputStream = new FileInputStream(xmlFile);
				} catch (FileNotFoundException e) {
					throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._211, standardDDFile.getAbsolutePath()), e);
				}
				
				// Initial capacity only; the buffer grows for larger descriptors.
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream(10240); //10K
				NamespaceConverter.convertJaveEe4Document(inputStream, outputStream);
				
				document = documentBuilder.parse(new ByteArrayInputStream(outputStream.toByteArray()));
			} else {
			  document = parseXML(xmlFile);
			}
			
			//	Sort
			try{
				// Sorting into the table's order before validation lets a descriptor whose
				// children are out of sequence still pass; when no table exists the document is
				// validated as parsed.
				ElementOrderTable elementOrderTable = elementOrderTableSource.getElementOrderTable(document);
				if (elementOrderTable != null ) {
					ElementSort.sort(document, elementOrderTable);
				}
			} catch (ElementException e) {
				throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._224), e);
			}
			
			//Retrieve Schema
			URL scheamURL = rootClassLoader.getResource(schemaName);
			
			// Compiled from the URL the root class loader returns for schemaName.
			Schema schema = null;
			try {
				schema = schemaFactory.newSchema(scheamURL);
			} catch (SAXException e) {
				throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._210, scheamURL.toString()), e);
			}
			
			Validator validator = schema.newValidator( );
			
			// Wrap the parsed document for validation.
			Source source = new DOMSource(document);
			
			// Check the document
			validator.validate(source);
			
		} catch (Exception e) {
			// This catch also takes the _211, _224 and _210 exceptions thrown above, so every
			// failure surfaces as _212 for this file, with the specific exception as its cause.
			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._212, xmlFile.getAbsolutePath()), e);
		}
	}
	

	/**
	 * Any parse or I/O failure becomes _213 naming the file.
	 */
	private Document parseXML(File xmlFile) throws JeusDeploymentException {
		try {
			return documentBuilder.parse(xmlFile);
		} catch (Exception e) {
			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._213, xmlFile.getAbsolutePath()), e);
		}
	}

	
	/**
	 * Serializes the edited DOM with an identity Transformer into a string, then encodes it as
	 * UTF-8 bytes so the subclass's stream-based overload can read it; every failure along the way
	 * is reported as _214.
	 */
	private Object unmarshalDD(Document dDDocument, boolean isStandardDD) throws JeusDeploymentException {
		Source source = new DOMSource(dDDocument);
		
		StringWriter stringWriter = new StringWriter();
		StreamResult result = new StreamResult(stringWriter);
		ByteArrayInputStream inputStream = null;
		
		Transformer transformer = null;
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(source, result);
		} catch (TransformerException e) {
			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._214), e);
		} catch (TransformerFactoryConfigurationError e) {
			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._214), e);
		}
		
		try {
			inputStream  = new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._214), e);
		}
		
		return unmarshalDD(inputStream, isStandardDD);
	}

	/**
	 * Subclass hook that turns the serialized descriptor into its binding object; isStandardDD
	 * says which descriptor the bytes hold.
	 */
	public abstract Object unmarshalDD(InputStream inputStream, boolean isStandardDD) throws JeusDeploymentException;

	
	/**
	 * Steps run in a fixed order: plan, standard descriptor, server descriptor, edits, then
	 * unmarshalling. The plan must be parsed before the descriptors because hasMatchedDescriptor
	 * reads it when a descriptor file is missing.
	 */
	public void apply() throws JeusDeploymentException {
		//deploymentplan가 없으면 뭐도 할 일이 없음
		if (jEUSDeploymentPlanFile == null || !jEUSDeploymentPlanFile.exists()) return;
	
		//deploymentplan이 있으면 standard/jeus DD를 읽어들이지 않았더라도 일단 deploymentplan은 파싱해야 함
		validateXML(jEUSDeploymentPlanFile, JEUS_DEPLOYMENT_PLAN_SCHEMA_NAME, false);
		// Parsed again because validateXML keeps no document.
		jEUSDeploymentPlanDocument = parseXML(jEUSDeploymentPlanFile);
		
		Document standardDDDocument = null;
		Document jEUSDDDocument = null;
		
		// A present file is validated with namespace conversion and then parsed. An absent one
		// becomes a skeleton only when some plan descriptor names its URI; otherwise it stays null
		// and receives no edits.
		if (standardDDFile.exists()) {
			validateXML(standardDDFile, standardDDSchemaName, true);
			standardDDDocument = parseXML(standardDDFile);
		} else {
			if (hasMatchedDescriptor(true)) {
				//.jar 또는 .war에 이미 아카이브 패키징되어 들어와서 DD가 extract되지 않았는데 aaa.deploymentplan.xml에 있는 경우
				standardDDDocument = createDocumentRootElementAdded(true);
			}
		}
		
		if (jEUSDDFile.exists()) {
			validateXML(jEUSDDFile, jEUSDDSchemaName, false);
			jEUSDDDocument = parseXML(jEUSDDFile);
		} else {
			if (hasMatchedDescriptor(false)) {
				//.jar 또는 .war에 이미 아카이브 패키징되어 들어와서 DD가 extract되지 않았는데 aaa.deploymentplan.xml에 있는 경우
				jEUSDDDocument = createDocumentRootElementAdded(false);
			}
		}
		
		// With neither descriptor available the plan has nothing to edit, so this is logged and
		// the JAXB fields keep their previous values.
		if (standardDDDocument == null && jEUSDDDocument == null) {
			if (logger.isLoggable(JeusMessage_Deploy._221_LEVEL)) {
				logger.log(JeusMessage_Deploy._221_LEVEL, JeusMessage_Deploy._221, deployer.getApplicationID(), jEUSDeploymentPlanFile.getName());
			}
			return;
		}
				
		// The wildcard finds <descriptor> in any namespace, but the child tests below compare
		// getNodeName, which includes any prefix. The plan's uri, configurations, configuration,
		// action, xpath and value elements must therefore be unprefixed to be seen.
		NodeList descriptors = jEUSDeploymentPlanDocument.getElementsByTagNameNS("*", "descriptor");
		
		for (int i = 0; i < descriptors.getLength(); i ++) {
			//<descriptor>
			Node descriptor = descriptors.item(i);
			
			// Chosen by <uri> and used by <configurations>, so <uri> must come before
			// <configurations> in a descriptor for the edits to reach a descriptor document.
			Document dDDocument = null;
			boolean isStandardDD = false;
			
			NodeList descriptorChildren = descriptor.getChildNodes();
			for (int j = 0; j < descriptorChildren.getLength(); j ++ ) {
				//<uri>
				//<configurations>
				Node descriptorChild = descriptorChildren.item(j);
				
				if (descriptorChild.getNodeName().equals("uri")) {
					String uRI = null;
					NodeList uRIChildren = descriptorChild.getChildNodes();
					for (int k = 0; k < uRIChildren.getLength(); k++) {
						Node uRIChild = uRIChildren.item(k);
						
						// Only the first text node counts; a <uri> with no text leaves uRI null,
						// which matches only a descriptor whose own URI is null.
						if (uRIChild.getNodeType() == Node.TEXT_NODE) {
							uRI = uRIChild.getTextContent();
							break;
						}
					}
					
					// A URI that matches no available document ends the child loop, so that
					// descriptor's configurations are skipped.
					if (uRIMatched(standardDDURI, uRI) && standardDDDocument != null) {
						dDDocument = standardDDDocument;
						isStandardDD = true;
					} else if (uRIMatched(jEUSDDURI, uRI) && jEUSDDDocument != null) {
						dDDocument = jEUSDDDocument;
						isStandardDD = false;
					} else {
						//uri가 standardDD와 jeusDD 모두 URI가 null이 아니고 같은 값을 가리킨다면 standardDD가 먼저 적용될 수 있도록.
						break;
					}
				} else if (descriptorChild.getNodeName().equals("configurations")) {
					//<configuration> - <action>, <xpath>, <value>
					
					
					XPathFactory xPathFactory = XPathFactory.newInstance();
					// One XPath and one namespace context per <configurations>; both are reset and
					// cleared for every <configuration>, so prefixes from one configuration never
					// leak into the next.
					XPath xpath = xPathFactory.newXPath();
					NamespaceContextImpl namespaceContext = new NamespaceContextImpl();//namespaceContext instance는 재활용
					
					NodeList configurationsChildren = descriptorChild.getChildNodes();
					for (int k = 0; k < configurationsChildren.getLength(); k ++) {
						
						Node configurationsChild = configurationsChildren.item(k);
						if (configurationsChild.getNodeName().equals("configuration")) {
							
							xpath.reset();
							namespaceContext.clear();
							xpath.setNamespaceContext(namespaceContext);
							
							String action = null;
							String xPath = null;
							String value = null;
							XPathExpression xPathExpression = null;
							Object result = null;
							
							NodeList configurationChildren = configurationsChild.getChildNodes();
							// Reads action, xpath and value in document order. The loop stops once
							// it has an action and an xpath plus either DELETE or a value, so
							// later children are not read.
							for (int l = 0; l < configurationChildren.getLength(); l ++) {
								//<action>, <xpath>, <value>
								Node configurationChild = configurationChildren.item(l);
								
								if (configurationChild.getNodeName().equals("action")) {
									//action
									NodeList actionChildren = configurationChild.getChildNodes();
									for (int m = 0; m < actionChildren.getLength(); m ++) {
										Node actionChild = actionChildren.item(m);
										
										// The text is taken whole, whitespace included, so an
										// action written as " DELETE " matches none of the
										// branches below.
										if (actionChild.getNodeType() == Node.TEXT_NODE) {
											action = actionChild.getTextContent();
											break;
										}
									}
								} else if (configurationChild.getNodeName().equals("xpath")) {
									//xpath : namespace 정보 Context에 추가
									composeNamespaceContext(configurationChild, namespaceContext);								
																	
									// Prefixes in this expression resolve through the declarations
									// just collected from the <xpath> element and its ancestors.
									NodeList xPathChildren = configurationChild.getChildNodes();
									for (int m = 0; m < xPathChildren.getLength(); m ++) {
										Node xPathChild = xPathChildren.item(m);
										
										if (xPathChild.getNodeType() == Node.TEXT_NODE) {
											xPath = xPathChild.getTextContent();
											break;
										}
									}
								} else if (configurationChild.getNodeName().equals("value")) {
									//value
									
									NodeList valueChildren = configurationChild.getChildNodes();
									for (int m = 0 ; m < valueChildren.getLength(); m ++) {
										Node valueChild = valueChildren.item(m);
										
										// Only a CDATA child counts as the value; plain text or
										// element children are passed over.
										if (valueChild.getNodeType() == Node.CDATA_SECTION_NODE) {
											value = valueChild.getTextContent();
											break;
										}
									}
									
									// Any unknown action falls through every branch below and is
									// ignored without notice. REPLACE, APPEND_CHILD and
									// INSERT_BEFORE need a CDATA value; a value given only as plain
									// text fails the plan like any other configuration it can't apply.
									if (value == null) {
										throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._215,
												jEUSDeploymentPlanFile.getName(), deployer.getApplicationID(), action, xPath));
									}
									// The fragment is wrapped in a dummy root whose default
									// namespace matches the target descriptor, so its unprefixed
									// elements land in that namespace once imported. For a server
									// descriptor, <a>1</a> becomes <dummy
									// xmlns="JEUS_DD_NAMESPACE"><a>1</a></dummy>.
									StringBuilder valueWithNamespace = new StringBuilder(value);
									
									if (isStandardDD) {
										// Older standard namespaces are kept as found; any other
										// root namespace, including a skeleton root's, maps to
										// STANDARD_DD_NAMESPACE_NEW_JAVAEE.
										if (STANDARD_DD_NAMESPACE_OLD_J2EE.equals(dDDocument.getDocumentElement().getNamespaceURI())) {
											valueWithNamespace.insert(0,DUMMY_TAG_OPEN_LEFT + SPACE + ATTRIBUTE_XMLNS + EQUALS + QUOTATION_MARK + STANDARD_DD_NAMESPACE_OLD_J2EE + QUOTATION_MARK + DUMMY_TAG_OPEN_RIGHT);
											valueWithNamespace.append(DUMMY_TAG_CLOSE);
										} else if(STANDARD_DD_NAMESPACE_OLD_JAVAEE.equals(dDDocument.getDocumentElement().getNamespaceURI())) {
											valueWithNamespace.insert(0,DUMMY_TAG_OPEN_LEFT + SPACE + ATTRIBUTE_XMLNS + EQUALS + QUOTATION_MARK + STANDARD_DD_NAMESPACE_OLD_JAVAEE + QUOTATION_MARK + DUMMY_TAG_OPEN_RIGHT);
											valueWithNamespace.append(DUMMY_TAG_CLOSE);
										} else {
											valueWithNamespace.insert(0,DUMMY_TAG_OPEN_LEFT + SPACE + ATTRIBUTE_XMLNS + EQUALS + QUOTATION_MARK + STANDARD_DD_NAMESPACE_NEW_JAVAEE + QUOTATION_MARK + DUMMY_TAG_OPEN_RIGHT);
											valueWithNamespace.append(DUMMY_TAG_CLOSE);
										}
									} else {
										valueWithNamespace.insert(0,DUMMY_TAG_OPEN_LEFT + SPACE + ATTRIBUTE_XMLNS + EQUALS + QUOTATION_MARK + 
												JEUS_DD_NAMESPACE + QUOTATION_MARK + DUMMY_TAG_OPEN_RIGHT);
										valueWithNamespace.append(DUMMY_TAG_CLOSE);
									}
									
									value = valueWithNamespace.toString();
								}

								if (!(action == null || xPath == null)) {
									if (action.equals("DELETE")) {
										break;
									} else if (value != null) {
										break;
									}
								}
							}

							//apply by action
							try {
								// A configuration without an action, or a non-DELETE one without a
								// <value>, throws inside this block and is reported as _215 by the
								// catch below.
								if (action.equals("DELETE")) {
									xPathExpression = xpath.compile(xPath);
									// Only element nodes among the matches are removed; matched
									// attributes or text nodes stay in place.
									result = xPathExpression.evaluate(dDDocument, XPathConstants.NODESET);
									
									NodeList nodeList = (NodeList)result;
									
									Node currentNode = null;
									Node parentNode = null;
									for (int l = 0; l < nodeList.getLength(); l ++) {
										currentNode = nodeList.item(l);
										
										if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
											parentNode = currentNode.getParentNode();
											parentNode.removeChild(currentNode);
										}
									}
								} else if (action.equals("REPLACE")) {
									
									// Only the first element child of the dummy root is used;
									// later siblings are ignored, and a value with no element
									// child changes nothing. The fragment is imported once and
									// deep-cloned per target, so each matched element receives its
									// own copy.
									NodeList fragmentNodeChildren = documentBuilder.parse(new InputSource(new StringReader(value))).getDocumentElement().getChildNodes();
									for (int l = 0; l < fragmentNodeChildren.getLength(); l ++) {
										Node fragmentNodeChild = fragmentNodeChildren.item(l);
										
										if (fragmentNodeChild.getNodeType() == Node.ELEMENT_NODE) {
											Node fragmentNode = dDDocument.importNode(fragmentNodeChild, true);//dummy branch는 routine을 벗어나면 GC 될 것임
											xPathExpression = xpath.compile(xPath);
											result = xPathExpression.evaluate(dDDocument, XPathConstants.NODESET);
											
											NodeList nodeList = (NodeList)result;
											Node currentNode = null;
											Node parentNode = null;
											for (int m = 0; m < nodeList.getLength(); m ++) {
												currentNode = nodeList.item(m);
												
												if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
													parentNode = currentNode.getParentNode();
													Node fragmentNodeCloned = fragmentNode.cloneNode(true);
													parentNode.replaceChild(fragmentNodeCloned, currentNode);
												}
											}
											
											break;
										}
									}
								} else if (action.equals("APPEND_CHILD")) {
									
									// Same fragment handling as REPLACE; each matched element
									// receives the copy as its last child.
									NodeList fragmentNodeChildren = documentBuilder.parse(new InputSource(new StringReader(value))).getDocumentElement().getChildNodes();
									for (int l = 0; l < fragmentNodeChildren.getLength(); l ++) {
										Node fragmentNodeChild = fragmentNodeChildren.item(l);
										
										if (fragmentNodeChild.getNodeType() == Node.ELEMENT_NODE) {
											Node fragmentNode = dDDocument.importNode(fragmentNodeChild, true);//dummy branch는 routine을 벗어나면 GC 될 것임
											xPathExpression = xpath.compile(xPath);
											result = xPathExpression.evaluate(dDDocument, XPathConstants.NODESET);
											
											NodeList nodeList = (NodeList)result;
											Node currentNode = null;
											for (int m = 0; m < nodeList.getLength(); m ++) {
												currentNode = nodeList.item(m);
												
												if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
													Node fragmentNodeCloned = fragmentNode.cloneNode(true);
													currentNode.appendChild(fragmentNodeCloned);
												}
											}
											
											break;
										}
									}
								} else if (action.equals("INSERT_BEFORE")) {
									
									// Same fragment handling as REPLACE; the copy becomes the
									// previous sibling of each matched element.
									NodeList fragmentNodeChildren = documentBuilder.parse(new InputSource(new StringReader(value))).getDocumentElement().getChildNodes();					
									for (int l = 0; l < fragmentNodeChildren.getLength(); l ++) {
										Node fragmentNodeChild = fragmentNodeChildren.item(l);
										
										if (fragmentNodeChild.getNodeType() == Node.ELEMENT_NODE) {
											Node fragmentNode = dDDocument.importNode(fragmentNodeChild, true);//dummy branch는 routine을 벗어나면 GC 될 것임
											xPathExpression = xpath.compile(xPath);
											result = xPathExpression.evaluate(dDDocument, XPathConstants.NODESET);
											
											NodeList nodeList = (NodeList)result;
											Node currentNode = null;
											Node parentNode = null;
											for (int m = 0; m < nodeList.getLength(); m ++) {
												currentNode = nodeList.item(m);
												
												if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
													parentNode = currentNode.getParentNode();
													Node fragmentNodeCloned = fragmentNode.cloneNode(true);
													parentNode.insertBefore(fragmentNodeCloned, currentNode);
												}
											}
											
											break;
										}
									}
								}
							} catch (Exception e) {
								// action and xPath in this message may be null when the
								// configuration lacked them.
								throw new JeusDeploymentException(JeusMessageBundles.getMessage(JeusMessage_Deploy._215,
										jEUSDeploymentPlanFile.getName(), deployer.getApplicationID(), action, xPath), e);
							}
					
						} // end if
					} // end for/configurations
				}
			}
		}
		
		// Each descriptor document that exists is logged and unmarshalled, whether or not any
		// configuration targeted it.
		if (standardDDDocument != null) {
			logDDDeploymentPlanApplied(standardDDDocument, true);
			standardDDJAXB = unmarshalDD(standardDDDocument, true);
		}
		
		if (jEUSDDDocument != null) {
			logDDDeploymentPlanApplied(jEUSDDDocument, false);
			jEUSDDJAXB = unmarshalDD(jEUSDDDocument, false);
		}
	}
	
	/**
	 * Collects prefix bindings from the <xpath> element up to the document node. The empty prefix
	 * is bound from element namespaces, starting at <xpath> itself, rather than from xmlns
	 * attributes; only xmlns:prefix attributes add further bindings.
	 */
	private void composeNamespaceContext(Node node, NamespaceContextImpl namespaceContext) {
		//walk up the ancestors; the nearest declaration of a prefix wins
		do {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				//default namespace
				if (namespaceContext.getNamespaceURI("") == null) {
					namespaceContext.putNamespace("", node.getNamespaceURI());
				}
				
				NamedNodeMap attributes = node.getAttributes();
				for (int n = 0; n < attributes.getLength(); n ++) {
					Attr attribute = (Attr) attributes.item(n);
					
					String attributeName = attribute.getName();
					String attributeValue = attribute.getValue();
					
					// For example, xmlns:j on the plan root yields prefix j, unless a closer
					// element already bound j.
					if (attributeName.startsWith(ATTRIBUTE_XMLNS_COLON)) {
						String namespacePrefix = attributeName.substring(ATTRIBUTE_XMLNS_COLON.length());
						
						if (namespaceContext.getNamespaceURI(namespacePrefix) == null) {
							namespaceContext.putNamespace(namespacePrefix, attributeValue);
						}
					}
				}
			}
			
			// The document node has no parent, which ends the walk.
			node = node.getParentNode();
		} while (node != null);
	}
	
	/**
	 * Subclass hook called with each edited document just before it is unmarshalled.
	 */
	abstract protected void logDDDeploymentPlanApplied(Document document, boolean isStandardDD) throws JeusDeploymentException;
	
	/**
	 * Filled by apply only when a plan exists and a standard descriptor document was read or
	 * built.
	 */
	public Object getStandardDDJAXB() {
		return standardDDJAXB;
	}
	
	/**
	 * Filled by apply only when a plan exists and a server descriptor document was read or built.
	 */
	public Object getJEUSDDJAXB() {
		return jEUSDDJAXB;
	}
	
	
	/**
	 * Lets apply decide whether to build a skeleton for a descriptor whose file is missing. It
	 * returns true at the first plan <uri> matching that descriptor's URI and does not check
	 * whether the descriptor carries any configurations.
	 */
	private boolean hasMatchedDescriptor (boolean isStandardDD) {
		assert(jEUSDeploymentPlanDocument != null);
		
		NodeList descriptors = jEUSDeploymentPlanDocument.getElementsByTagNameNS("*", "descriptor");	
		for (int i = 0; i < descriptors.getLength(); i ++) {
			//<descriptor>
			Node descriptor = descriptors.item(i);
	
			NodeList descriptorChildren = descriptor.getChildNodes();
			for (int j = 0; j < descriptorChildren.getLength(); j ++ ) {
				//<uri>
				Node descriptorChild = descriptorChildren.item(j);
				
				if (descriptorChild.getNodeName().equals("uri")) {
					String uRI = null;
					NodeList uRIChildren = descriptorChild.getChildNodes();
					for (int k = 0; k < uRIChildren.getLength(); k++) {
						Node uRIChild = uRIChildren.item(k);
						
						if (uRIChild.getNodeType() == Node.TEXT_NODE) {
							uRI = uRIChild.getTextContent();
							break;
						}
					}
					
					if ((isStandardDD && uRIMatched(standardDDURI, uRI)) || (!isStandardDD && uRIMatched(jEUSDDURI, uRI))) return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Converts only the plan's URI to the platform separator, then compares it exactly and
	 * case-sensitively with the descriptor's URI. On Windows a plan URI of WEB-INF/x.xml becomes
	 * WEB-INF\x.xml; elsewhere WEB-INF\x.xml becomes WEB-INF/x.xml. A null descriptor URI matches
	 * only a null plan URI.
	 */
	private boolean uRIMatched(String uRIOfDD, String uRIInDeploymentPlan) {
		if (uRIOfDD != null) {
			if (uRIInDeploymentPlan == null) {
				return false;
			}
			
			String uRIInDeploymentPlanWithSeparatorFixed;
			
			if (WINDOWS_PLATFORM){
				uRIInDeploymentPlanWithSeparatorFixed = uRIInDeploymentPlan.replace("/", "\\");			
			} else {
				uRIInDeploymentPlanWithSeparatorFixed = uRIInDeploymentPlan.replace("\\", "/");
			}
			
			return (uRIOfDD.equals(uRIInDeploymentPlanWithSeparatorFixed));
		} else {
			if (uRIInDeploymentPlan == null) {
				//둘 다 URI가 없으면 같은 것으로...
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Builds a document holding just a namespaced root element, so plan actions have something to
	 * edit when the descriptor is absent on disk; the result is not validated. The standard root
	 * always uses STANDARD_DD_NAMESPACE_NEW_JAVAEE and carries version, xmlns, xmlns:xsi and
	 * xsi:schemaLocation from the subclass fields, while the server root gets only its xmlns
	 * declaration.
	 */
	public Document createDocumentRootElementAdded(boolean isStandardDD) {
		Document dDDocument = documentBuilder.newDocument();
		Element rootElement = null;
		Attr attribute = null;
		
		if (isStandardDD) {
			rootElement = dDDocument.createElementNS(STANDARD_DD_NAMESPACE_NEW_JAVAEE, standardDDRootElementName);
	    	attribute = dDDocument.createAttributeNS(null, ATTRIBUTE_VERSION);
	    	attribute.setValue(standardDDVersionAttribute);
	    	rootElement.setAttributeNodeNS(attribute);
	    	// Declarations are added as explicit attributes so they appear when unmarshalDD
	    	// serializes the document.
	    	attribute = dDDocument.createAttributeNS(XMLNS_NAMESPACE, ATTRIBUTE_XMLNS);
	    	attribute.setValue(STANDARD_DD_NAMESPACE_NEW_JAVAEE);
	    	rootElement.setAttributeNodeNS(attribute);
	    	attribute = dDDocument.createAttributeNS(XMLNS_NAMESPACE, ATTRIBUTE_XSI);
	    	attribute.setValue(XSI_NAMESPACE);
	    	rootElement.setAttributeNodeNS(attribute);
	    	attribute = dDDocument.createAttributeNS(XSI_NAMESPACE, ATTRIBUTE_SCHEMA_LOCATION);
	    	attribute.setValue(standardDDSchemaLocationAttribute);
	    	rootElement.setAttributeNodeNS(attribute);	
		} else {
			rootElement = dDDocument.createElementNS(JEUS_DD_NAMESPACE, jEUSDDRootElementName);
	    	attribute = dDDocument.createAttributeNS(XMLNS_NAMESPACE, ATTRIBUTE_XMLNS);
	    	attribute.setValue(JEUS_DD_NAMESPACE);
	    	rootElement.setAttributeNodeNS(attribute);
		}
	    dDDocument.appendChild(rootElement);
	    
	    return dDDocument;
	}
}
