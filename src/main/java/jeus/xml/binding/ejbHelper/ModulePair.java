/*
 * Holds one EJB module's standard descriptor and runtime descriptor side by side and answers
 * questions that span both. At construction it pairs each standard relationship with the runtime
 * relation mapping of the same name, rejecting duplicate or unmatched runtime mappings. Bean pairs
 * are read from beanMap, either by EJB name or by matching the interface class names of an EJB
 * reference. Message-destination links are resolved to JNDI export names from the runtime
 * descriptor. The role-method resource map, web services pair and transaction info are stored for
 * callers that set them after construction.
 */
package jeus.xml.binding.ejbHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.bind.JAXBException;

import jeus.xml.binding.j2ee.AssemblyDescriptorType;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.j2ee.EjbLocalRefType;
import jeus.xml.binding.j2ee.EjbRefType;
import jeus.xml.binding.j2ee.EjbRelationType;
import jeus.xml.binding.j2ee.ExcludeListType;
import jeus.xml.binding.j2ee.PathType;
import jeus.xml.binding.j2ee.RelationshipsType;
import jeus.xml.binding.jeusDD.EjbRelationMapType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;
import jeus.xml.binding.jeusDD.JndiInfoType;
import jeus.xml.binding.jeusDD.JndiRefType;
import jeus.xml.binding.jeusDD.TransAttributeType;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

public class ModulePair {

	private EjbJarType ejbJar;
	private JeusEjbDdType ejbDD;

	private String moduleName;
	private java.util.List relationList;
	/**
	 * getBeanPair(String) reads this map by the given link name, and the reference-based lookups
	 * scan its values.
	 */
	private HashMap beanMap = new HashMap();
	private HashMap roleMethodResourceMap;
	private WebservicesPair webservicesPair;
	private String securityDomain;
	private String archiveUri;
	private Map transactionInfo;
	
	public ModulePair(EjbJarType ejbJar, JeusEjbDdType ejbDD,String appName, String securityDomain, String archiveUri) throws EJBDescriptorValidationException,JAXBException {
		this.ejbJar = ejbJar;
		this.ejbDD = ejbDD;
		this.archiveUri = archiveUri;
		moduleName = appName;
		// Relations are paired here, so a module with duplicate or unmatched runtime relation
		// mappings fails construction before securityDomain is set.
		relationList = pairRelation(ejbJar.getRelationships(),ejbDD.getEjbRelationMap());
		this.securityDomain = securityDomain;
	}

	private java.util.List pairRelation(RelationshipsType jarRelationType,java.util.List ddRelations) throws EJBDescriptorValidationException,JAXBException {
	
		ArrayList relationList = new ArrayList();
		
		// There is nothing to pair when neither descriptor declares relations.
		if(jarRelationType == null && ddRelations.size() == 0){
			return relationList;
		}
		
		HashMap ddRelationMap = new HashMap();		
		for(int i = 0;i < ddRelations.size();i++) {
			EjbRelationMapType jeusRelationType = (EjbRelationMapType)ddRelations.get(i);
			String relationName = jeusRelationType.getRelationName();
			// put returns the previous value, so a non-null result means two runtime mappings
			// share one relation name.
			Object duplicate = ddRelationMap.put(relationName,jeusRelationType);
			if(duplicate != null) {
				throw new EJBDescriptorValidationException("duplicated relation description in jeus-ejb-dd.xml : " + jeusRelationType.getRelationName());
			}
		}

		if (jarRelationType != null) {
		java.util.List jarRelations = jarRelationType.getEjbRelation();
		Iterator jarIterator = jarRelations.iterator();		
		
		while(jarIterator.hasNext()) {

			EjbRelationType relationType = (EjbRelationType)jarIterator.next();
			String relationName;
			jeus.xml.binding.j2ee.String relationNameType = relationType.getEjbRelationName();
			if (relationNameType != null) {
				relationName = relationNameType.getValue();

				// Null when the runtime descriptor has no mapping for this name; RelationPair
				// receives it as is.
				EjbRelationMapType jeusRelation = (EjbRelationMapType)ddRelationMap.get(relationName);			
				relationList.add(RelationPair.createRelationPair(relationType,jeusRelation));

				// Removing the match leaves in ddRelationMap only runtime entries with no named
				// standard relation, and a later standard relation repeating the name gets null.
				ddRelationMap.remove(relationName);
		}
		else { // relation name을 명시하지 않은 경우.
				// An unnamed standard relation cannot match any runtime mapping, so it is paired
				// with none.
				relationList.add(RelationPair.createRelationPair(relationType,null));
			}
		}
		}

		// Example: runtime mappings "A" and "B", against standard relations "A" plus one unnamed,
		// leave "B" unmatched and raise this error; runtime mappings with no standard
		// relationships at all fail the same way.
		if(ddRelationMap.size() > 0) {
			throw new EJBDescriptorValidationException("there are redundent relation descriptions in jeus-ejb-dd.xml");
		}
		return relationList;
	}

	public String getModuleName() {
		return moduleName;
	}
	
	public java.util.List getBeanPairList() {
				// TODO 마이구현예정
				return null;
	}	

	public java.util.List getRelationPairList() {
				return relationList;
	}

	public BeanPair getBeanPair(String linkEjbName) {
		BeanPair pair = (BeanPair)beanMap.get(linkEjbName);
		return pair;
	}

	public BeanPair getBeanPair(EjbRefType ejbRef)  throws EJBDescriptorValidationException {

		Collection beanPairs = beanMap.values();

		Class beanPairClass;
		// "Entity" references look only at entity bean pairs and any other reference type at
		// session bean pairs; isAssignableFrom also accepts subclasses.
		if (ejbRef.getEjbRefType().getValue().equals("Entity")) {
			beanPairClass = EntityBeanPair.class;
		} else {
			beanPairClass = SessionBeanPair.class;
		}

		String home = ejbRef.getHome().getValue();

		String remote = ejbRef.getRemote().getValue();

		// Returns the first pair whose home and remote interface names both equal the reference's;
		// iteration follows HashMap order, so with several matches, declaration order does not
		// decide which is returned.
		Iterator iterator = beanPairs.iterator();
		while(iterator.hasNext()) {
			BeanPair beanPair = (BeanPair)iterator.next();
			if(beanPairClass.isAssignableFrom(beanPair.getClass())
				&& home.equals(beanPair.getEJBHomeClassName())
				&& remote.equals(beanPair.getEJBObjectClassName())) {
				return beanPair;
			}
		}

		// A reference with no match fails here, while getBeanPair(String) returns null instead.
		throw new EJBDescriptorValidationException("There is no ejb referenced by the ejb reference");
	}
	
	public String getClientJarName() {
		PathType pathType = ejbJar.getEjbClientJar();
		if(pathType != null) {
			String clientJar = pathType.getValue();
			return clientJar;
		}
		else {
			return null;
		}
	}

	public void setRoleMethodResourceMap(HashMap roleMethodResourceMap) {
		this.roleMethodResourceMap = roleMethodResourceMap;
	}

	public HashMap getRoleMethodResourceMap() {
		return roleMethodResourceMap;
	}

	public java.util.List getSecurityRoles() {
		AssemblyDescriptorType type = ejbJar.getAssemblyDescriptor();

		// Without an assembly descriptor, the list getters return an empty list, while
		// getExcludeList returns null.
		if (type != null) {
			return type.getSecurityRole();
		} else {
			return new ArrayList();
		}
	}

	/**
	 * Follows the same matching rule as the remote variant, but compares the local home and local
	 * interface names.
	 */
	public BeanPair getBeanPair(EjbLocalRefType ejbRefType) throws EJBDescriptorValidationException {

		Collection beanPairs = beanMap.values();

		Class beanPairClass;

		if (ejbRefType.getEjbRefType().getValue().equals("Entity")) {
			beanPairClass = EntityBeanPair.class;
		} else {
			beanPairClass = SessionBeanPair.class;
		}

		String home = ejbRefType.getLocalHome().getValue();

		String remote = ejbRefType.getLocal().getValue();

		Iterator iterator = beanPairs.iterator();
		while (iterator.hasNext()) {
			BeanPair beanPair = (BeanPair) iterator.next();

			if (beanPairClass.isAssignableFrom(beanPair.getClass()) && beanPair.getEJBLocalHomeClassName().equals(home)	&& beanPair.getEJBLocalObjectClassName().equals(remote)) {

				return beanPair;
			}
		}
		throw new EJBDescriptorValidationException("There is no ejb referenced by the ejb reference");
	}
	
	public java.util.List getMethodPermission() {
		AssemblyDescriptorType type = ejbJar.getAssemblyDescriptor();

		if (type != null) {
			return type.getMethodPermission();
		} else {
			return new ArrayList();
		}
	}

	public ExcludeListType getExcludeList() {
		AssemblyDescriptorType type = ejbJar.getAssemblyDescriptor();

		if (type != null) {
			return type.getExcludeList();
		} else {
			return null;
		}
	}

	public java.util.List getContainerTransaction() {
		AssemblyDescriptorType type = ejbJar.getAssemblyDescriptor();

		if (type != null) {
			return type.getContainerTransaction();
		} else {
			return new ArrayList();
		}
	}

	public String getMessageDestinationJndiName(String resRefName) throws EJBDescriptorValidationException {
		JndiRefType type = ejbDD.getMessageDestination();
		
		if (type != null) {
			java.util.List messageDestinationList = type.getJndiInfo();

			// The first runtime entry whose reference name equals resRefName wins; its export name
			// serves as the MDB destination.
			for (int i = 0; i < messageDestinationList.size(); i++) {
				JndiInfoType messageDestinationType = (JndiInfoType) messageDestinationList.get(i);
				
				if (resRefName.equals(messageDestinationType.getRefName())) {
					return messageDestinationType.getExportName();
				}
			}
		}

		// Reached both when no entry matches and when the runtime descriptor has no
		// message-destination section.
		throw new EJBDescriptorValidationException("There is no corresponding message destination setting in the jeus-ejb-dd for the message destination name " + resRefName);
	}

	public String getUnspecifiedTransactionType() {
		// Null when the runtime module info leaves this attribute unset.
		TransAttributeType txAttr = ejbDD.getModuleInfo().getUnspecifiedContainerTransaction();
		if (txAttr != null) {
			return txAttr.value();
		} else {
			return null;
		}
	}

	public WebservicesPair getWebservicesPair() {
		return webservicesPair;
	}

	public void setWebservicesPair(WebservicesPair webservicesPair) {
		this.webservicesPair = webservicesPair;
	}

	public EjbJarType getStandardDD() {
		return ejbJar;
	}

	public JeusEjbDdType getRuntimeDD() {
		return ejbDD;
	}

	/**
	 * @return the securityDomain
	 */
	public String getSecurityDomain() {
		return securityDomain;
	}
	
	public boolean isEJB11Compatible() {
		return ejbDD.getModuleInfo().getEjb11Compatible();
	}
	
	/**
	 * @return the archiveUri
	 */
	public String getArchiveUri() {
		return archiveUri;
	}
	
	/**
	 * @return the transactionInfo
	 */
	public Map getTransactionInfo() {
		return transactionInfo;
	}
	
	/**
	 * @param transactionInfo the transactionInfo to set
	 */
	public void setTransactionInfo(Map transactionInfo) {
		this.transactionInfo = transactionInfo;
	}
}
