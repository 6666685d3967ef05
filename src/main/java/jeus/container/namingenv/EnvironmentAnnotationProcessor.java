/*
 * Scans a class and its fields and methods for Java EE resource annotations and records what they
 * declare in a NamingEnvironment: naming entries, injection targets, lifecycle callbacks and CDI
 * injection points. processClass reads the class-level forms, including the plural containers such
 * as @Resources, while processField and processMethod route through processMemberInjection, which
 * reads only the single forms plus @Inject. Entries tied to a class are stored with addEntry under
 * that class; the definition annotations (data source, JMS, mail, connection factory, administered
 * object) are stored with addEntryForcibly and no class. On members an empty name or an Object
 * type is filled in from the member itself. The one env instance is the shared state that every
 * call writes into.
 */
package jeus.container.namingenv;

import java.beans.IntrospectionException;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.annotation.Resources;
import javax.annotation.sql.DataSourceDefinition;
import javax.annotation.sql.DataSourceDefinitions;
import javax.ejb.EJB;
import javax.ejb.EJBs;
import javax.inject.Inject;
import javax.jms.JMSConnectionFactoryDefinition;
import javax.jms.JMSConnectionFactoryDefinitions;
import javax.jms.JMSDestinationDefinition;
import javax.jms.JMSDestinationDefinitions;
import javax.jws.HandlerChain;
import javax.mail.MailSessionDefinition;
import javax.mail.MailSessionDefinitions;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContexts;
import javax.persistence.PersistenceProperty;
import javax.persistence.PersistenceUnit;
import javax.persistence.PersistenceUnits;
import javax.resource.AdministeredObjectDefinition;
import javax.resource.AdministeredObjectDefinitions;
import javax.resource.ConnectionFactoryDefinition;
import javax.resource.ConnectionFactoryDefinitions;
import javax.xml.ws.RespectBinding;
import javax.xml.ws.RespectBindingFeature;
import javax.xml.ws.WebServiceRef;
import javax.xml.ws.WebServiceRefs;
import javax.xml.ws.soap.Addressing;
import javax.xml.ws.soap.AddressingFeature;
import javax.xml.ws.soap.MTOM;
import javax.xml.ws.soap.MTOMFeature;

import jeus.container.annotation.AnnotationProcessor;
import jeus.container.util.IntrospectionUtil;
import jeus.deploy.InvalidAnnotationException;
import jeus.util.ReflectionUtils;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JNDI;

/**
 * Stateless apart from env, so the same processor can be fed many classes and members in turn;
 * results accumulate in env rather than being returned.
 */
public class EnvironmentAnnotationProcessor implements AnnotationProcessor {
	/**
	 * Final and never null after construction; callers read the collected results back through
	 * getNamingEnvironment.
	 */
	protected final NamingEnvironment env;

	public EnvironmentAnnotationProcessor() {
		this(null);
	}

	/**
	 * A null argument gives a fresh empty environment; a non-null one is shared, so several
	 * processors can fill the same environment.
	 */
	public EnvironmentAnnotationProcessor(NamingEnvironment env) {
		if (env == null) {
			this.env = new NamingEnvironment();
		} else {
			this.env = env;
		}
	}

	/**
	 * Builds the default entry name as "<declaring class name>/<name>"; for a field "ds" on
	 * com.example.Foo this gives "com.example.Foo/ds", and for a method the property name that
	 * IntrospectionUtil derives from it. Failures are unchecked IllegalArgumentExceptions, unlike
	 * getMemberType.
	 */
	public static String getDefaultEntryName(Member member) {
		if (member instanceof Field) {
			return member.getDeclaringClass().getName() + "/" + member.getName();
		} else if (member instanceof Method) {
			try {
				return member.getDeclaringClass().getName() + "/" + IntrospectionUtil.getPropertyName((Method) member);
			} catch (IntrospectionException e) {
				throw new IllegalArgumentException(member + " is not property method");
			}
		} else {
			throw new IllegalArgumentException(member + " is not field nor method");
		}
	}

	/**
	 * Returns the field's declared type or the property type IntrospectionUtil reports for a
	 * method; introspection failure is rethrown as InvalidAnnotationException with the cause kept.
	 */
	public static Class getMemberType(Member member) throws InvalidAnnotationException {
		if (member instanceof Field) {
			return ((Field) member).getType();
		} else if (member instanceof Method) {
			try {
				return IntrospectionUtil.getPropertyType((Method) member);
			} catch (IntrospectionException e) {
				throw new InvalidAnnotationException(member + " is not property method", e);
			}
		} else {
			throw new InvalidAnnotationException(member + " is not field nor method");
		}
	}

	private void validateType(Member member, Class<?> clazz) throws InvalidAnnotationException {
		Class annotatedType = getMemberType(member);
		if (annotatedType.isAssignableFrom(clazz)) {
			throw new InvalidAnnotationException(
				"The type of the injection point " + annotatedType.getName() + " is " + annotatedType +
					". The type of the physical resource is " + clazz + ". They are incompatible.");
		}
	}

	public NamingEnvironment getNamingEnvironment() {
		return env;
	}

	@Override
	public void initialize(Class cls) {
		env.initClassInfo(cls);
	}

	/**
	 * If env already holds class info for cls the class annotations are not read again. Each kind
	 * is handled single form first, then the plural container, so a class carrying both gets
	 * entries from both.
	 */
	@Override
	public void processClass(Class cls) throws InvalidAnnotationException {
		if (env.getClassEnvInfo(cls) != null) {
			return;
		}

		processResource(cls);
		processResources(cls);

		processEJB(cls);
		processEJBs(cls);

		processPersistenceContext(cls);
		processPersistenceContexts(cls);
		processPersistenceUnit(cls);
		processPersistenceUnits(cls);

		processServiceRef(cls);
		processServiceRefs(cls);

		processDataSource(cls);
		processDataSources(cls);

		processJMSConnectionFactoryDefinition(cls);
		processJMSConnectionFactoryDefinitions(cls);
		processJMSDestinationDefinition(cls);
		processJMSDestinationDefinitions(cls);

		processConnectionFactoryDefinition(cls);
		processConnectionFactoryDefinitions(cls);

		processMailSessionDefinition(cls);
		processMailSessionDefinitions(cls);

		processAdministeredObjectDefinition(cls);
		processAdministeredObjectDefinitions(cls);
	}

	@Override
	public void processField(Field field) throws InvalidAnnotationException {
		processMemberInjection(field);
	}

	@Override
	public void processConstructor(Constructor constructor) throws InvalidAnnotationException {
	}

	@Override
	public void processMethod(Method method) throws InvalidAnnotationException {
		processMemberInjection(method);

		if (method.isAnnotationPresent(PostConstruct.class)) {
			env.addPostConstructMethod(method);
		}
		if (method.isAnnotationPresent(PreDestroy.class)) {
			env.addPreDestroyMethod(method);
		}
	}

	@Override
	public void processFinished() {
	}

	/**
	 * The cast holds for both Field and Method; plural container annotations are not read here at
	 * all, only on classes.
	 */
	private void processMemberInjection(Member member) throws InvalidAnnotationException {
		AnnotatedElement m = (AnnotatedElement) member;

		processResource(m);

		processEJB(m);

		processPersistenceContext(m);
		processPersistenceUnit(m);

		processServiceRef(m);

		processCDIInjection(m);
	}

	/**
	 * Trimming means a name of only spaces counts as missing and is replaced by the default entry
	 * name on members or rejected on classes.
	 */
	private static boolean isNullOrEmpty(String name) {
		return name == null || name.trim().equals("");
	}

	/**
	 * Object.class is the default value of the type attributes of these annotations, so it is
	 * treated the same as no type given.
	 */
	private static boolean isNullOrObject(Class type) {
		return type == null || type == Object.class;
	}

	/**
	 * On a class the annotation must carry a name; on a field or method the name and type are
	 * derived from the member and an InjectionInfo is registered before the entry is built, so the
	 * injection is recorded under the same name as the entry.
	 */
	private void processResource(AnnotatedElement element, Resource resource) throws InvalidAnnotationException {
		assert resource != null;

		String resourceName = resource.name();
		String lookupName = resource.lookup();
		Class type = resource.type();
		String mappedName = resource.mappedName();


		InjectionInfo injection = null;
		Class declaringClass;
		if (element instanceof Class) {
			if (isNullOrEmpty(resourceName)) {
				throw new InvalidAnnotationException("name should be given");
			}
			if (type == null) {
				throw new InvalidAnnotationException("type should be given. For class annotations, there is no default");
			}
			declaringClass = (Class) element;
		} else if (element instanceof Field || element instanceof Method) {
			Member member = (Member) element;
			declaringClass = member.getDeclaringClass();

			if (isNullOrEmpty(resourceName)) {
				// For a member whose annotation gives no name, e.g. field "timeout" on
				// com.example.Bean, the entry becomes "com.example.Bean/timeout".
				resourceName = getDefaultEntryName(member);
			}
			if (isNullOrObject(type)) {
				type = getMemberType(member);
			}

			// WebServiceContext injection points get no naming entry
			if (type.getName().equals("javax.xml.ws.WebServiceContext")) {
				return;
			}

			// Reached only for members whose type is not WebServiceContext; the early return above
			// also skips this InjectionInfo, not just the entry.
			injection = new InjectionInfo(resourceName, member);
			env.addInjectionInfo(injection);
		} else {
			throw new InvalidAnnotationException(element + " cannot have @Resource annotation");
		}

		EnvRef entry;
		// Types accepted by SimpleEnvEntry become env entries; every other type becomes a
		// ResourceRef carrying the annotation's authentication type and shareable flag.
		if (SimpleEnvEntry.isSimpleEnvEntryType(type)) {
			entry = new SimpleEnvEntry(resourceName, type, null);
			// Only fields get a default value: the declaring class is instantiated through its
			// no-argument constructor and the field read from that object, so "int timeout = 30;"
			// yields a default of 30. If access or instantiation fails, the default stays null.
			// Methods never get one.
			if (element instanceof Field) {
				Object value = null;
				Field field = (Field) element;
				try {
					ReflectionUtils.setAccessible(field, true);
					value = field.get(field.getDeclaringClass().newInstance());
				} catch (IllegalAccessException e) {
				} catch (InstantiationException e) {
				}
				((SimpleEnvEntry) entry).setDefaultValue(value);
			}
		} else {
			entry = new ResourceRef(resourceName, type, resource.authenticationType(), resource.shareable());
		}
		// Mapped and lookup names are copied for both entry kinds, even when they hold the
		// annotation's empty default.
		entry.setMappedName(mappedName);
		entry.setLookupName(lookupName);
		// For members this is the member's declaring class, which can be a superclass of the class
		// being scanned.
		env.addEntry(declaringClass, entry);
	}

	private void processResource(AnnotatedElement element) throws InvalidAnnotationException {
		Resource resource = element.getAnnotation(Resource.class);
		if (resource != null) {
			processResource(element, resource);
		}
	}

	private void processResources(AnnotatedElement element) throws InvalidAnnotationException {
		Resources resources = element.getAnnotation(Resources.class);
		if (resources != null) {
			if (!(element instanceof Class)) {
				throw new InvalidAnnotationException(element + " cannot have @Resources annotation");
			}

			for (Resource resource : resources.value()) {
				processResource(element, resource);
			}
		}
	}


	/**
	 * Passes the annotation on even when absent; the Internal method ignores null. The same
	 * single, plural and Internal trio is repeated for every definition annotation below.
	 */
	private void processJMSConnectionFactoryDefinition(AnnotatedElement element) throws InvalidAnnotationException {
		JMSConnectionFactoryDefinition jmsConnFactoryDefinition = element
				.getAnnotation(JMSConnectionFactoryDefinition.class);
		processJMSConnectionFactoryDefinitionInternal(jmsConnFactoryDefinition);

	}

	private void processJMSConnectionFactoryDefinitions(AnnotatedElement element) throws InvalidAnnotationException {
		JMSConnectionFactoryDefinitions jmsConnectionFactoryDefinitions = element
				.getAnnotation(JMSConnectionFactoryDefinitions.class);
		if (jmsConnectionFactoryDefinitions != null) {
			for (JMSConnectionFactoryDefinition jmsConnectionFactoryDefinition : jmsConnectionFactoryDefinitions.value()) {
				processJMSConnectionFactoryDefinitionInternal(jmsConnectionFactoryDefinition);
			}
		}
	}

	/**
	 * An empty name is rejected with message _2001; otherwise the whole annotation is handed to
	 * JmsConnectionFactoryRef and stored with no declaring class.
	 */
	private void processJMSConnectionFactoryDefinitionInternal(
			JMSConnectionFactoryDefinition jmsConnFactoryDefinition) throws InvalidAnnotationException {
		if (jmsConnFactoryDefinition != null) {
			if(jmsConnFactoryDefinition.name().isEmpty()) {
				throw new InvalidAnnotationException(JeusMessageBundles.getMessage(JeusMessage_JNDI._2001));
			}
			JmsConnectionFactoryRef entry = new JmsConnectionFactoryRef(jmsConnFactoryDefinition);
			env.addEntryForcibly(entry);
		}
	}

	private void processJMSDestinationDefinition(AnnotatedElement element) throws InvalidAnnotationException {
		JMSDestinationDefinition jmsDestinationDefinition = element
				.getAnnotation(JMSDestinationDefinition.class);
		processJMSDestinationDefinitionInternal(jmsDestinationDefinition);

	}

	private void processJMSDestinationDefinitions(AnnotatedElement element) throws InvalidAnnotationException {
		JMSDestinationDefinitions jmsDestinationDefinitions = element
				.getAnnotation(JMSDestinationDefinitions.class);
		if (jmsDestinationDefinitions != null) {
			for (JMSDestinationDefinition jmsDestinationDefinition : jmsDestinationDefinitions.value()) {
				processJMSDestinationDefinitionInternal(jmsDestinationDefinition);
			}
		}
	}

	/**
	 * Same rule as the connection factory definition, with message _2002 for an empty name.
	 */
	private void processJMSDestinationDefinitionInternal(
			JMSDestinationDefinition jmsDestinationDefinition) throws InvalidAnnotationException {
		if (jmsDestinationDefinition != null) {
			if(jmsDestinationDefinition.name().isEmpty()) {
				throw new InvalidAnnotationException(JeusMessageBundles.getMessage(JeusMessage_JNDI._2002));
			}
			JmsDestinationRef entry = new JmsDestinationRef(jmsDestinationDefinition);
			env.addEntryForcibly(entry);
		}
	}

	
	private void processMailSessionDefinition(AnnotatedElement element) throws InvalidAnnotationException {
		MailSessionDefinition mailSessionDefinition = element.getAnnotation(MailSessionDefinition.class);
		processMailSessionDefinitionInternal(mailSessionDefinition);
	}

	private void processMailSessionDefinitions(AnnotatedElement element) throws InvalidAnnotationException {
		MailSessionDefinitions mailSessionDefinitions = element
				.getAnnotation(MailSessionDefinitions.class);
		if (mailSessionDefinitions != null) {
			for (MailSessionDefinition mailSessionDefinition : mailSessionDefinitions.value()) {
				processMailSessionDefinitionInternal(mailSessionDefinition);
			}
		}
	}
	
	/**
	 * Names not starting with "java:" are placed under the component namespace: "mail/Orders"
	 * becomes "java:comp/env/mail/Orders", while "java:app/mail/Orders" is kept as given.
	 */
	private void processMailSessionDefinitionInternal(
			MailSessionDefinition mailSessionDefinition) throws InvalidAnnotationException {
		if (mailSessionDefinition != null) {
			String jndiExportName = mailSessionDefinition.name();
			if(!jndiExportName.startsWith("java:")) {
				jndiExportName = "java:comp/env/"+jndiExportName;
			}
			MailSessionRef entry = new MailSessionRef(jndiExportName);
			String storeProtocol = mailSessionDefinition.storeProtocol();
			String transportProtocol = mailSessionDefinition.transportProtocol();
			String host = mailSessionDefinition.host();
			String user = mailSessionDefinition.user();
			String password = mailSessionDefinition.password();
			String from = mailSessionDefinition.from();
			String[] properties = mailSessionDefinition.properties();
			// Attributes left at their empty default are not set, so the entry keeps whatever
			// value it had for them.
			if(storeProtocol != null && !storeProtocol.isEmpty()) {
				entry.setStoreProtocol(storeProtocol);
			}
			if(transportProtocol != null && !transportProtocol.isEmpty()) {
				entry.setTransportProtocol(transportProtocol);
			}
			if(host != null && !host.isEmpty()) {
				entry.setHost(host);
			}
			if(user != null && !user.isEmpty()) {
				entry.setUser(user);
			}
			if(password != null && !password.isEmpty()) {
				entry.setPassword(password);
			}
			if(from != null && !from.isEmpty()) {
				entry.setFrom(from);
			}
			// Each property is split at its first '=': "mail.debug=true" gives key "mail.debug"
			// and value "true", and "a=b=c" gives key "a" and value "b=c". Strings with no '=' or
			// a leading '=' (index 0) are dropped, and a repeated key keeps the last value.
			if(properties != null && properties.length > 0) {
				Map<String, String> propertyMap = new Hashtable<String, String>();
				int keyIdx = -1;
				String key = null;
				String value = null;
				for(String propertyKeyValue : properties) {
					keyIdx = propertyKeyValue.indexOf('=');
					if(keyIdx > 0) {
						key = propertyKeyValue.substring(0, keyIdx);
						value = propertyKeyValue.substring(keyIdx+1);
						propertyMap.put(key, value);
					}
				}
				
				// Called only when at least one property string was present, even if none of them
				// parsed.
				entry.setProperties(propertyMap);
			}
			env.addEntryForcibly(entry);
		}
	}

	private void processDataSource(AnnotatedElement element) throws InvalidAnnotationException {
		DataSourceDefinition dataSourceDefinition = element.getAnnotation(DataSourceDefinition.class);
		processDataSourceInternal(dataSourceDefinition);
	}

	private void processDataSources(AnnotatedElement element) throws InvalidAnnotationException {
		DataSourceDefinitions dstaSourceDefinitions = element.getAnnotation(DataSourceDefinitions.class);
		if (dstaSourceDefinitions != null) {
			for (DataSourceDefinition dataSourceDefinition : dstaSourceDefinitions.value()) {
				processDataSourceInternal(dataSourceDefinition);
			}
		}
	}

	/**
	 * The entry is given the environment's DataSourceManager and environment ID; the definition's
	 * name is passed through without a check here.
	 */
	private void processDataSourceInternal(
			DataSourceDefinition dataSourceDefinition) throws InvalidAnnotationException {
		if (dataSourceDefinition != null) {
			DataSourceManager dataSourceManager = env.getDataSourceManager();
			DataSourceRef entry = new DataSourceRef(dataSourceDefinition, dataSourceManager, env.getEnvironmentID());
			env.addEntryForcibly(entry);
		}
	}

	private void processConnectionFactoryDefinition(AnnotatedElement element) throws InvalidAnnotationException {
		ConnectionFactoryDefinition connectionFactoryDefinition = element.getAnnotation(ConnectionFactoryDefinition.class);
		processConnectionFactoryDefinitionInternal(connectionFactoryDefinition);
	}

	private void processConnectionFactoryDefinitions(AnnotatedElement element) throws InvalidAnnotationException {
		ConnectionFactoryDefinitions connectionFactoryDefinitions = element.getAnnotation(ConnectionFactoryDefinitions.class);
		if (connectionFactoryDefinitions != null) {
			for (ConnectionFactoryDefinition connectionFactoryDefinition : connectionFactoryDefinitions.value()) {
				processConnectionFactoryDefinitionInternal(connectionFactoryDefinition);
			}
		}
	}

	/**
	 * Built like the data source entry, with the environment's ConnectionFactoryManager and
	 * environment ID.
	 */
	private void processConnectionFactoryDefinitionInternal(
			ConnectionFactoryDefinition connectionFactoryDefinition) throws InvalidAnnotationException {
		if (connectionFactoryDefinition != null) {
			ConnectionFactoryManager connectionFactoryManager = env.getConnectionFactoryManager();
			ConnectionFactoryRef entry = new ConnectionFactoryRef(connectionFactoryDefinition, connectionFactoryManager, env.getEnvironmentID());
			env.addEntryForcibly(entry);
		}
	}

	private void processAdministeredObjectDefinition(AnnotatedElement element) throws InvalidAnnotationException {
		AdministeredObjectDefinition administeredObjectDefinition = element.getAnnotation(AdministeredObjectDefinition.class);
		processAdministeredObjectDefinitionInternal(administeredObjectDefinition);
	}

	private void processAdministeredObjectDefinitions(AnnotatedElement element) throws InvalidAnnotationException {
		AdministeredObjectDefinitions administeredObjectDefinitions = element.getAnnotation(AdministeredObjectDefinitions.class);
		if (administeredObjectDefinitions != null) {
			for (AdministeredObjectDefinition administeredObjectDefinition : administeredObjectDefinitions.value()) {
				processAdministeredObjectDefinitionInternal(administeredObjectDefinition);
			}
		}
	}

	/**
	 * Built like the data source entry, with the environment's AdministeredObjectManager and
	 * environment ID.
	 */
	private void processAdministeredObjectDefinitionInternal(
			AdministeredObjectDefinition administeredObjectDefinition) throws InvalidAnnotationException {
		if (administeredObjectDefinition != null) {
			AdministeredObjectManager administeredObjectManager = env.getAdministeredObjectManager();
			AdministeredObjectRef entry = new AdministeredObjectRef(administeredObjectDefinition, administeredObjectManager, env.getEnvironmentID());
			env.addEntryForcibly(entry);
		}
	}

	private void processEJB(AnnotatedElement element, EJB ejb) throws InvalidAnnotationException {
		if (ejb != null) {
			String name = ejb.name();
			String lookupName = ejb.lookup();
			String beanName = ejb.beanName();
			Class beanInterface = ejb.beanInterface();
			String mappedName = ejb.mappedName();

			InjectionInfo injection = null;
			Class declaringClass;
			if (element instanceof Class) {
				if (isNullOrEmpty(name)) {
					throw new InvalidAnnotationException("name should be given");
				}
				if (isNullOrObject(beanInterface)) {
					throw new InvalidAnnotationException("beanInterface should be given");
				}
				declaringClass = (Class) element;
			} else if (element instanceof Field || element instanceof Method) {
				Member member = (Member) element;
				declaringClass = member.getDeclaringClass();
				if (isNullOrEmpty(name)) {
					name = getDefaultEntryName(member);
				}
				if (isNullOrObject(beanInterface)) {
					beanInterface = getMemberType(member);
				}

				injection = new InjectionInfo(name, member);
				env.addInjectionInfo(injection);
			} else {
				throw new InvalidAnnotationException(element + " cannot have @EJB annotation");
			}

			// beanName is passed as read, so an unset beanName reaches EjbRef as the annotation's
			// empty default.
			EnvRef entry = new EjbRef(name, beanName, beanInterface);
			entry.setMappedName(mappedName);
			entry.setLookupName(lookupName);
			env.addEntry(declaringClass, entry);
		}
	}

	private void processEJB(AnnotatedElement element) throws InvalidAnnotationException {
		EJB ejb = element.getAnnotation(EJB.class);
		processEJB(element, ejb);
	}

	private void processEJBs(AnnotatedElement element) throws InvalidAnnotationException {
		EJBs ejbs = element.getAnnotation(EJBs.class);
		if (ejbs != null) {
			if (!(element instanceof Class)) {
				throw new InvalidAnnotationException(element + " cannot have @EJB annotation");
			}

			for (EJB ejb : ejbs.value()) {
				processEJB(element, ejb);
			}
		}
	}

	/**
	 * unitName is passed as read, even if empty; unlike the other reference kinds this entry gets
	 * no mapped or lookup name.
	 */
	private void processPersistenceUnit(AnnotatedElement element, PersistenceUnit pu) throws InvalidAnnotationException {
		if (pu != null) {
			String name = pu.name();
			String unitName = pu.unitName();

			InjectionInfo injection = null;
			Class declaringClass;
			if (element instanceof Class) {
				if (isNullOrEmpty(name)) {
					throw new InvalidAnnotationException("name should be given");
				}
				declaringClass = (Class) element;
			} else if (element instanceof Field || element instanceof Method) {
				Member member = (Member) element;
				declaringClass = member.getDeclaringClass();
				if (isNullOrEmpty(name)) {
					name = getDefaultEntryName(member);
				}
				validateType(member, EntityManager.class);

				injection = new InjectionInfo(name, member);
				env.addInjectionInfo(injection);
			} else {
				throw new InvalidAnnotationException(element + " cannot have @PersistenceUnit annotation");
			}

			EnvRef entry = new PersistenceUnitRef(name, unitName);
			env.addEntry(declaringClass, entry);
		}
	}

	private void processPersistenceUnit(AnnotatedElement element) throws InvalidAnnotationException {
		processPersistenceUnit(element, element.getAnnotation(PersistenceUnit.class));
	}

	/**
	 * Only classes may carry the container; each contained unit must name itself under the class
	 * rules.
	 */
	private void processPersistenceUnits(AnnotatedElement element) throws InvalidAnnotationException {
		PersistenceUnits pus = element.getAnnotation(PersistenceUnits.class);
		if (pus != null) {
			if (!(element instanceof Class)) {
				throw new InvalidAnnotationException(element + " cannot have @PersistenceUnit annotation");
			}

			for (PersistenceUnit pu : pus.value()) {
				processPersistenceUnit(element, pu);
			}
		}
	}

	/**
	 * Class-level contexts need a name; member-level ones default it and register an InjectionInfo
	 * under the same name as the entry.
	 */
	private void processPersistenceContext(AnnotatedElement element, PersistenceContext pc) throws InvalidAnnotationException {
		if (pc != null) {
			String name = pc.name();

			InjectionInfo injection = null;
			Class declaringClass;
			if (element instanceof Class) {
				if (isNullOrEmpty(name)) {
					throw new InvalidAnnotationException("name should be given");
				}
				declaringClass = (Class) element;
			} else if (element instanceof Field || element instanceof Method) {
				Member member = (Member) element;
				declaringClass = member.getDeclaringClass();
				if (isNullOrEmpty(name)) {
					name = getDefaultEntryName(member);
				}
				validateType(member, EntityManagerFactory.class);

				injection = new InjectionInfo(name, member);
				env.addInjectionInfo(injection);
			} else {
				throw new InvalidAnnotationException(element + " cannot have @PersistenceContext annotation");
			}

			// The map stays null when there are no properties, so PersistenceContextRef receives
			// null rather than an empty map; a property name given twice keeps its last value.
			PersistenceProperty[] properties = pc.properties();
			Map<String, String> map = properties.length == 0 ? null : new HashMap<String, String>();
			for (PersistenceProperty property : properties) {
				map.put(property.name(), property.value());
			}

			// The entry carries the unit name, the context type and the synchronization mode
			// straight from the annotation.
			EnvRef entry = new PersistenceContextRef(name, pc.unitName(), pc.type(), pc.synchronization(), map);
			env.addEntry(declaringClass, entry);
		}
	}

	private void processPersistenceContext(AnnotatedElement element) throws InvalidAnnotationException {
		processPersistenceContext(element, element.getAnnotation(PersistenceContext.class));
	}

	private void processPersistenceContexts(AnnotatedElement element) throws InvalidAnnotationException {
		PersistenceContexts pcs = element.getAnnotation(PersistenceContexts.class);
		if (pcs != null) {
			if (!(element instanceof Class)) {
				throw new InvalidAnnotationException(element + " cannot have @PersistenceContext annotation");
			}

			for (PersistenceContext pc : pcs.value()) {
				processPersistenceContext(element, pc);
			}
		}
	}

	private void processServiceRef(AnnotatedElement element) throws InvalidAnnotationException {
		WebServiceRef serviceRef = element.getAnnotation(WebServiceRef.class);
		processServiceRef(element, serviceRef);
	}

	private void processServiceRefs(AnnotatedElement element) throws InvalidAnnotationException {
		WebServiceRefs serviceRefs = element.getAnnotation(WebServiceRefs.class);
		if (serviceRefs != null) {
			if (!(element instanceof Class)) {
				throw new InvalidAnnotationException(element + " cannot have @WebServiceRefs annotation");
			}

			for (WebServiceRef serviceRef : serviceRefs.value()) {
				processServiceRef(element, serviceRef);
			}
		}
	}

	/**
	 * On a class a name and a non-Object type are required while value is left as read; on a
	 * member name, type and value all default from the member, so an unannotated service field
	 * gets its own type for both.
	 */
	private void processServiceRef(AnnotatedElement element, WebServiceRef serviceRef) throws InvalidAnnotationException {
		if (serviceRef != null) {
			String name = serviceRef.name();
			Class type = serviceRef.type();
			Class value = serviceRef.value();
			String wsdlLocation = serviceRef.wsdlLocation();
			String mappedName = serviceRef.mappedName();
			String lookupName = serviceRef.lookup();

			InjectionInfo injection = null;
			Class declaringClass;
			if (element instanceof Class) {
				if (isNullOrEmpty(name)) {
					throw new InvalidAnnotationException("name should be given");
				}
				if (isNullOrObject(type)) {
					throw new InvalidAnnotationException("type should be given");
				}
				declaringClass = (Class) element;
			} else if (element instanceof Field || element instanceof Method) {
				Member member = (Member) element;
				declaringClass = member.getDeclaringClass();
				if (isNullOrEmpty(name)) {
					name = getDefaultEntryName(member);
				}
				if (isNullOrObject(type)) {
					type = getMemberType(member);
				}
				if (isNullOrObject(value)) {
					value = getMemberType(member);
				}

				injection = new InjectionInfo(name, member);
				env.addInjectionInfo(injection);
			} else {
				throw new InvalidAnnotationException(element + " cannot have @WebServiceRef annotation");
			}

			// The feature annotations below are read from the same element that carries
			// @WebServiceRef, so on a class they apply to every service reference that class
			// declares.
			ServiceRef entry = new ServiceRef(name, declaringClass, type, value, wsdlLocation);

			Addressing addressing = element.getAnnotation(Addressing.class);
			if (addressing != null) {
				entry.setAddressingFeature(
						new AddressingFeature(addressing.enabled(), addressing.required(), addressing.responses()));
			}

			MTOM mtom = element.getAnnotation(MTOM.class);
			if (mtom != null) {
				entry.setMTOMFeature(new MTOMFeature(mtom.enabled(), mtom.threshold()));
			}

			RespectBinding respectBinding = element.getAnnotation(RespectBinding.class);
			if (respectBinding != null) {
				entry.setRespectBindingFeature(new RespectBindingFeature(respectBinding.enabled()));
			}

			// The handler chain file is resolved with the environment; any exception from it is
			// wrapped in InvalidAnnotationException so it fails this annotation like the other
			// checks do.
			HandlerChain handlerChain = element.getAnnotation(HandlerChain.class);
			if (handlerChain != null) {
				try {
					entry.processHandlerFile(handlerChain.file(), env);
				} catch (Exception e) {
					throw new InvalidAnnotationException(e);
				}
			}

			// Mapped and lookup names are set after the features and handler chain, just before
			// the entry is stored under the declaring class.
			entry.setMappedName(mappedName);
			entry.setLookupName(lookupName);
			env.addEntry(declaringClass, entry);
		}
	}

	/**
	 * Only marks the member in env as a CDI injection point; no naming entry or InjectionInfo is
	 * created for it.
	 */
	private void processCDIInjection(AnnotatedElement element) {
		Inject inject = element.getAnnotation(Inject.class);
		if (inject != null &&
				(element instanceof Field || element instanceof Method || element instanceof Constructor)) {
			env.setCDIInjection((Member) element);
		}
	}
}
