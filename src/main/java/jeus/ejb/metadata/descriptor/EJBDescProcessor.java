package jeus.ejb.metadata.descriptor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.ScheduleExpression;
import javax.ejb.TimerConfig;
import javax.ejb.TransactionAttributeType;

import jeus.deploy.InvalidDescriptorException;
import jeus.deploy.ValidationException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.runtime.EjbRuntimeDDFile;
import jeus.ejb.MethodInterfaceType;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.EJBMetadataProcessor;
import jeus.ejb.metadata.InterceptorInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.timer.ScheduleExpressionInterpretor;
import jeus.ejb.util.MethodTable;
import jeus.util.ClassUtil;
import jeus.xml.binding.j2ee.AroundInvokeType;
import jeus.xml.binding.j2ee.AssemblyDescriptorType;
import jeus.xml.binding.j2ee.ContainerTransactionType;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.LifecycleCallbackType;
import jeus.xml.binding.j2ee.MethodType;
import jeus.xml.binding.j2ee.NamedMethodType;
import jeus.xml.binding.j2ee.TimerScheduleType;
import jeus.xml.binding.j2ee.TimerType;
import jeus.xml.binding.j2ee.TransactionTypeType;
import jeus.xml.binding.jeusDD.ClusteringType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;

/**
 * Turns the deployment descriptors of an EJB module into the metadata of its beans. The bean kinds
 * have their own processors; this class holds what they share and the parts that belong to the
 * module: reading the descriptors, the assembly descriptor, timers and clustering settings.
 */
public class EJBDescProcessor {

	protected final ModuleInfo moduleInfo;
	protected final ClassLoader loader;

	public EJBDescProcessor(ModuleInfo moduleInfo) {
		this.moduleInfo = moduleInfo;
		// Every class a descriptor names is loaded through this one module loader.
		this.loader = moduleInfo.getLoader();
	}

	/**
	 * Reads META-INF/ejb-jar.xml (or the file under the given descriptor directory) of the module.
	 *
	 * @return null when the module has none, as an EJB 3 module may
	 */
	public static EjbJarType getEjbJar(String descriptorHome, AbstractArchive archive, String applicationName,
			boolean isEmbedded) throws Exception {
		// A null descriptor home means the default location of the descriptor.
		EjbDeploymentDescriptorFile ddFile = descriptorHome == null ? new EjbDeploymentDescriptorFile()
				: new EjbDeploymentDescriptorFile(descriptorHome);
		// An absent file is not an error; the null return tells the caller the module has no
		// ejb-jar.
		if (!ddFile.existsDescriptorFile(archive)) {
			return null;
		}
		return (EjbJarType) ddFile.getDeploymentDescriptor(archive);
	}

	/**
	 * Reads jeus-ejb-dd.xml of the module, or makes an empty one when the module has none.
	 */
	public static JeusEjbDdType getJeusEjbDd(String descriptorHome, AbstractArchive archive, String applicationName,
			boolean isEmbedded, String moduleName) throws Exception {
		EjbRuntimeDDFile ddFile = descriptorHome == null ? new EjbRuntimeDDFile() : new EjbRuntimeDDFile(descriptorHome);
		ddFile.setModuleName(moduleName);
		if (!ddFile.existsDescriptorFile(archive)) {
			// An absent file yields a fresh empty descriptor rather than null.
			return (JeusEjbDdType) ddFile.newDeploymentDescriptor();
		}
		return (JeusEjbDdType) ddFile.getDeploymentDescriptor(archive);
	}

	/**
	 * Returns the jeus-bean entries of the descriptor by ejb-name.
	 */
	public static HashMap<String, JeusBeanType> getJeusBeanMap(JeusEjbDdType ejbDD) {
		HashMap<String, JeusBeanType> map = new HashMap<String, JeusBeanType>();
		if (ejbDD != null && ejbDD.getBeanlist() != null) {
			for (JeusBeanType bean : ejbDD.getBeanlist().getJeusBean()) {
				// Names are trimmed so whitespace around an ejb-name does not break the match. A
				// later entry with the same name replaces an earlier one.
				map.put(bean.getEjbName().trim(), bean);
			}
		}
		return map;
	}

	/**
	 * Takes the idempotent methods of a clustered bean from its clustering element: listed methods
	 * may be retried on another server, excluded ones may not, even when a wider entry lists them.
	 */
	public static void processClusteringMetadata(JeusBeanType jeusBean, BeanInfo beanInfo, ClassLoader loader) {
		ClusteringType clustering = jeusBean.getClustering();
		if (clustering == null) {
			return;
		}
		// Home and remote methods go to separate tables. For each table, the listed methods are
		// added before the excluded ones.
		addMethods(beanInfo.getHomeIdempotentMethods(), clustering.getEjbHomeIdempotentMethod(), Boolean.TRUE);
		addMethods(beanInfo.getHomeIdempotentMethods(), clustering.getEjbHomeIdempotentExcludeMethod(), Boolean.FALSE);
		addMethods(beanInfo.getRemoteIdempotentMethods(), clustering.getEjbRemoteIdempotentMethod(), Boolean.TRUE);
		addMethods(beanInfo.getRemoteIdempotentMethods(), clustering.getEjbRemoteIdempotentExcludeMethod(), Boolean.FALSE);
	}

	/**
	 * Adds methods given as "name", "name(type,...)" or "*" to the table.
	 */
	private static void addMethods(MethodTable table, List<String> methods, Boolean value) {
		if (methods == null) {
			return;
		}
		for (String method : methods) {
			// All whitespace is removed; for example, " foo ( int, String ) " becomes
			// "foo(int,String)".
			String key = method.replaceAll("\\s", "");
			// Blank entries are skipped.
			if (key.length() == 0) {
				continue;
			}
			// A bare name matches every overload, so "foo" becomes "foo(*)". "*" is kept as it is.
			if (!key.equals("*") && key.indexOf('(') < 0) {
				key = key + "(*)";
			}
			table.add(key, value);
		}
	}

	/**
	 * Sets the timeout method that the descriptor names for the bean.
	 */
	public static void processTimeoutMethod(NamedMethodType timeoutMethod, Class ejbClass, BeanInfo beanInfo,
			ClassLoader loader) throws InvalidDescriptorException {
		if (timeoutMethod == null) {
			return;
		}
		// findMethod throws when no method matches, so the timeout method is never set to null
		// here.
		Method method = findMethod(ejbClass, timeoutMethod, loader, beanInfo);
		beanInfo.setTimeoutMethod(method);
		beanInfo.setTimeoutMethodDefinedByDescriptor(true);
	}

	/**
	 * Adds the calendar timer that a timer element of the descriptor declares.
	 */
	public static void processScheduleMethod(TimerType timer, Class ejbClass, BeanInfo beanInfo, ClassLoader loader)
			throws InvalidDescriptorException {
		// The timeout method must exist before any schedule is read, or the timer is rejected.
		Method method = findMethod(ejbClass, timer.getTimeoutMethod(), loader, beanInfo);

		ScheduleExpression expression = new ScheduleExpression();
		TimerScheduleType schedule = timer.getSchedule();
		// Fields the schedule leaves out keep ScheduleExpression's defaults: "0" for second,
		// minute and hour, and "*" for the other fields.
		if (schedule != null) {
			if (schedule.getSecond() != null)
				expression.second(schedule.getSecond().getValue().trim());
			if (schedule.getMinute() != null)
				expression.minute(schedule.getMinute().getValue().trim());
			if (schedule.getHour() != null)
				expression.hour(schedule.getHour().getValue().trim());
			if (schedule.getDayOfMonth() != null)
				expression.dayOfMonth(schedule.getDayOfMonth().getValue().trim());
			if (schedule.getMonth() != null)
				expression.month(schedule.getMonth().getValue().trim());
			if (schedule.getDayOfWeek() != null)
				expression.dayOfWeek(schedule.getDayOfWeek().getValue().trim());
			if (schedule.getYear() != null)
				expression.year(schedule.getYear().getValue().trim());
		}
		if (timer.getStart() != null)
			expression.start(timer.getStart().toGregorianCalendar().getTime());
		if (timer.getEnd() != null)
			expression.end(timer.getEnd().toGregorianCalendar().getTime());
		if (timer.getTimezone() != null)
			expression.timezone(timer.getTimezone().getValue().trim());

		TimerConfig timerConfig = new TimerConfig();
		// A timer is persistent unless the descriptor says false.
		timerConfig.setPersistent(timer.getPersistent() == null || timer.getPersistent().isValue());
		// Info is the descriptor's string, or null when absent.
		timerConfig.setInfo(timer.getInfo() == null ? null : timer.getInfo().getValue());

		EJBMetadataProcessor.addCalendarTimerInformation(beanInfo, method, new ScheduleExpressionInterpretor(expression),
				timerConfig);
	}

	private static Method findMethod(Class beanClass, NamedMethodType namedMethod, ClassLoader loader,
			BeanInfo beanInfo) throws InvalidDescriptorException {
		String name = namedMethod.getMethodName().getValue().trim();
		try {
			// A null parameter list matches any parameters, so the first method of that name is
			// taken.
			Class[] params = ClassUtil.getMethodParameters(namedMethod.getMethodParams(), loader);
			// Walks from the bean class up to, but not including, Object. The first match wins, so
			// a subclass method hides a superclass one.
			for (Class cls = beanClass; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
				for (Method m : cls.getDeclaredMethods()) {
					if (m.getName().equals(name) && (params == null || java.util.Arrays.equals(params, m.getParameterTypes()))) {
						// Needed so private and protected methods can be invoked later.
						m.setAccessible(true);
						return m;
					}
				}
			}
		} catch (ClassNotFoundException ex) {
			// A parameter class the loader cannot find makes the descriptor invalid.
			throw new InvalidDescriptorException(ex, beanInfo.getModuleId(), beanInfo.getBeanName());
		}
		throw new InvalidDescriptorException("The method " + name + " is not found in " + beanClass.getName(),
				beanInfo.getModuleId(), beanInfo.getBeanName());
	}

	/**
	 * Returns the methods of the bean class that the descriptor names: the one with the given
	 * parameters, or, without parameters, every method of that name.
	 *
	 * @param mustExist whether finding none is an error
	 */
	protected ArrayList<Method> getMethod(Class beanClass, NamedMethodType namedMethod, boolean mustExist)
			throws NoSuchMethodException {
		ArrayList<Method> methods = new ArrayList<Method>();
		String name = namedMethod.getMethodName().getValue().trim();
		Class[] params;
		try {
			params = ClassUtil.getMethodParameters(namedMethod.getMethodParams(), loader);
		} catch (ClassNotFoundException ex) {
			// A parameter class the loader cannot find is reported as a missing method, with the
			// cause kept.
			NoSuchMethodException nsme = new NoSuchMethodException(name);
			nsme.initCause(ex);
			throw nsme;
		}
		for (Class cls = beanClass; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (Method m : cls.getDeclaredMethods()) {
				if (m.getName().equals(name) && (params == null || java.util.Arrays.equals(params, m.getParameterTypes()))) {
					// A method whose parameter types match one already found in a subclass is
					// overridden, so only the most derived is kept. For example, with foo(int) in
					// both A and its subclass B, only B's is returned.
					boolean overridden = false;
					for (Method found : methods) {
						if (java.util.Arrays.equals(found.getParameterTypes(), m.getParameterTypes())) {
							overridden = true;
							break;
						}
					}
					if (!overridden) {
						methods.add(m);
					}
				}
			}
		}
		// With mustExist false, an empty list is returned instead.
		if (mustExist && methods.isEmpty()) {
			throw new NoSuchMethodException(beanClass.getName() + "." + name);
		}
		return methods;
	}

	/**
	 * Loads the classes the descriptor names.
	 *
	 * @return null when there are none
	 */
	protected Class[] getClassesOf(List<FullyQualifiedClassType> classNames) throws ClassNotFoundException {
		// None yields null, not an empty array.
		if (classNames == null || classNames.isEmpty()) {
			return null;
		}
		Class[] classes = new Class[classNames.size()];
		for (int i = 0; i < classes.length; i++) {
			// A name the loader cannot find throws ClassNotFoundException to the caller.
			classes[i] = loader.loadClass(classNames.get(i).getValue().trim());
		}
		return classes;
	}

	/**
	 * Sets whether the bean manages its transactions itself ("Bean") or the container does.
	 */
	protected void processTransactionType(TransactionTypeType transactionType, BeanInfo beanInfo) {
		if (transactionType != null) {
			// Only an exact "Bean" after trimming means bean-managed; any other value means
			// container-managed. Without the element, the flag is left unchanged.
			beanInfo.setBeanManagedTx("Bean".equals(transactionType.getValue().trim()));
		}
	}

	/**
	 * Adds the around-invoke methods of the bean class that the descriptor names.
	 */
	protected void processAroundInvokeMethod(List<AroundInvokeType> aroundInvokes, Class beanClass,
			InterceptorInfo interceptorInfo) throws InvalidDescriptorException {
		for (AroundInvokeType aroundInvoke : aroundInvokes) {
			Class cls = beanClass;
			try {
				// The class name is optional; without it the method is looked up in the bean
				// class.
				if (aroundInvoke.getClassName() != null) {
					cls = loader.loadClass(aroundInvoke.getClassName().getValue().trim());
				}
				// An around-invoke method takes exactly one InvocationContext.
				interceptorInfo.addAroundInvokeMethod(
						findCallback(cls, aroundInvoke.getMethodName().getValue().trim(), InvocationContextHolder.PARAMS));
			} catch (ClassNotFoundException ex) {
				throw new InvalidDescriptorException(ex, moduleInfo.getModuleId());
			} catch (NoSuchMethodException ex) {
				throw new InvalidDescriptorException(ex, moduleInfo.getModuleId());
			}
		}
	}

	/**
	 * Adds the lifecycle callback methods that the descriptor names, of the bean class or of an
	 * interceptor class.
	 *
	 * @param interceptorClass the interceptor class whose callbacks these are; null for the bean
	 *            class, whose callbacks take no arguments
	 */
	protected void processLifecycleCallbackMethod(CallbackType type, List<LifecycleCallbackType> callbacks,
			Class interceptorClass, Class beanClass, InterceptorInfo interceptorInfo) throws InvalidDescriptorException {
		for (LifecycleCallbackType callback : callbacks) {
			Class cls = interceptorClass != null ? interceptorClass : beanClass;
			try {
				if (callback.getLifecycleCallbackClass() != null) {
					cls = loader.loadClass(callback.getLifecycleCallbackClass().getValue().trim());
				}
				// A callback declared on the bean class or one of its superclasses, outside an
				// interceptor, takes no arguments. Callbacks of any other class take an
				// InvocationContext.
				Class[] params = (interceptorClass == null && cls.isAssignableFrom(beanClass)) ? new Class[0]
						: InvocationContextHolder.PARAMS;
				Method method = findCallback(cls, callback.getLifecycleCallbackMethod().getValue().trim(), params);
				interceptorInfo.addCallbackMethod(type, method);
			} catch (ClassNotFoundException ex) {
				throw new InvalidDescriptorException(ex, moduleInfo.getModuleId());
			} catch (NoSuchMethodException ex) {
				throw new InvalidDescriptorException(ex, moduleInfo.getModuleId());
			}
		}
	}

	private static Method findCallback(Class cls, String name, Class[] params) throws NoSuchMethodException {
		// getDeclaredMethod looks in one class only, so the search walks up and stops before
		// Object. The error names the starting class.
		for (Class c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, params);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException ex) {
				// look in the super class
			}
		}
		throw new NoSuchMethodException(cls.getName() + "." + name);
	}

	/**
	 * The parameter types of an around-invoke method.
	 */
	private static class InvocationContextHolder {
		/**
		 * Kept in a nested class, this array is created only when a callback lookup first uses it.
		 */
		static final Class[] PARAMS = { javax.interceptor.InvocationContext.class };
	}

	/**
	 * Processes the assembly descriptor of the module: the container transactions of its beans and
	 * the security settings, which the module keeps for the security service.
	 */
	public void process(EjbJarType ejbJar, Map<String, BeanInfo> beanMap) throws ValidationException {
		// Without an ejb-jar there are no container transactions or security settings to take.
		if (ejbJar == null) {
			return;
		}
		if (ejbJar.getEjbClientJar() != null) {
			moduleInfo.setClientJar(ejbJar.getEjbClientJar().getValue());
		}

		AssemblyDescriptorType assembly = ejbJar.getAssemblyDescriptor();
		if (assembly == null) {
			return;
		}
		// The security settings are stored as read; only the container transactions are applied to
		// beans here.
		moduleInfo.setSecurityRoles(assembly.getSecurityRole());
		moduleInfo.setMethodPermissions(assembly.getMethodPermission());
		moduleInfo.setExcludeList(assembly.getExcludeList());
		moduleInfo.setContainerTransactions(assembly.getContainerTransaction());

		for (ContainerTransactionType containerTx : assembly.getContainerTransaction()) {
			// An unknown attribute value fails before any of its methods are applied.
			TransactionAttributeType attr = toTransactionAttribute(containerTx.getTransAttribute().getValue().trim());
			for (MethodType method : containerTx.getMethod()) {
				BeanInfo beanInfo = beanMap.get(method.getEjbName().getValue().trim());
				// An ejb-name that matches no bean of the module fails the deployment.
				if (beanInfo == null) {
					throw new InvalidDescriptorException("The container-transaction names an unknown bean "
							+ method.getEjbName().getValue(), moduleInfo.getModuleId());
				}
				String methodName = method.getMethodName().getValue().trim();
				// The method-intf must match a MethodInterfaceType constant name exactly, or
				// valueOf throws IllegalArgumentException.
				MethodInterfaceType intf = method.getMethodIntf() == null ? null
						: MethodInterfaceType.valueOf(method.getMethodIntf().getValue().trim());
				Class[] params;
				try {
					params = ClassUtil.getMethodParameters(method.getMethodParams(), loader);
				} catch (ClassNotFoundException ex) {
					throw new InvalidDescriptorException(ex, moduleInfo.getModuleId(), beanInfo.getBeanName());
				}
				// The method name "*" is stored as null, which stands for every method of the
				// bean.
				beanInfo.getTxAttrTable().set(methodName.equals("*") ? null : methodName, params, intf, attr);
			}
		}
	}

	/**
	 * Maps a trans-attribute of the descriptor, e.g. "RequiresNew", to its attribute type.
	 */
	private TransactionAttributeType toTransactionAttribute(String value) throws InvalidDescriptorException {
		// Matching is exact and case-sensitive, so "required" is rejected.
		switch (value) {
		case "Required":
			return TransactionAttributeType.REQUIRED;
		case "RequiresNew":
			return TransactionAttributeType.REQUIRES_NEW;
		case "Mandatory":
			return TransactionAttributeType.MANDATORY;
		case "Supports":
			return TransactionAttributeType.SUPPORTS;
		case "NotSupported":
			return TransactionAttributeType.NOT_SUPPORTED;
		case "Never":
			return TransactionAttributeType.NEVER;
		default:
			throw new InvalidDescriptorException("Unknown trans-attribute " + value, moduleInfo.getModuleId());
		}
	}
}
