/*
 * Generates Java source for EJB interface implementation classes. generateInterfaceClass writes a
 * remote or home implementation class, and generateLocalInterfaceClass writes a local wrapper that
 * forwards each call to a "__"-prefixed method on that class. Subclasses supply the class-name
 * postfixes, the interface label, the implemented-interface clause, the per-method working body
 * and the exception branches. This class supplies shared writers for static permission fields,
 * suspend checks, security setup and teardown, return-value defaults and result unboxing. The
 * writers are linked through the generated text: writeSettingEnvironment declares locals that
 * later writers use, and one method ID ties each permission field to its security check.
 */
package jeus.ejb.compiler;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;

import jeus.ejb.bean.objectbase.EJBInstanceFinder;
import jeus.ejb.ejbserver.EJBServerAlreadyDownException;
import jeus.ejb.util.CodeWriter;
import jeus.ejb.util.MethodConvertor;
import jeus.util.ErrorMsgManager;
import jeus.util.StringUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.properties.JeusBootstrapPropertyValues;
import jeus.xml.binding.ejbHelper.BeanPair;

/**
 * Holds the remote and the local view of one bean interface side by side: each name, class and
 * method field has a twin whose name starts with local.
 */
abstract public class InterfaceInfo extends ClassInfo {

	/**
	 * Every log call below is guarded by isLoggable, so message argument arrays are built only
	 * when that level is enabled.
	 */
	private final static JeusLogger		logger		= JeusLogger.getLogger("jeus.ejb.compiler.info");

	/**
	 * Supplies the bean-level facts read during generation: EJB name, policy ID, bean class and
	 * package names, bean methods, and flags such as access control and instant QL.
	 */
	protected BeanInfo						beanInfo;

	protected String						className			= null;
	protected String						localClassName		= null;

	/**
	 * getApplicationMethods reads the public methods of classObject for the remote side and of
	 * localClassObject for the local side.
	 */
	protected Class							classObject			= null;
	protected Class							localClassObject	= null;
	
	protected Method[]                      classMethods;
	/**
	 * Set by generateLocalInterfaceClass to the exact list of methods it emits wrappers for.
	 */
	protected Method[]                      localClassMethods;
	
	/**
	 * Named in the extends clause of the generated implementation class; localBaseClassName plays
	 * the same role for the local wrapper.
	 */
	protected String						baseClassName;
	protected String						localBaseClassName;
	
	/**
	 * These start as empty strings. If postInitialize runs before subclasses set them, an unset
	 * implementation name yields just the package plus ".", and an unset className yields ".null".
	 */
	protected String						implClassName		= "";
	protected String						localImplClassName	= "";
	protected String						classPackageName	= "";
	protected String						localClassPackageName	= "";
	

	/**
	 * Filled only by postInitialize and handed out by the public getters below.
	 */
	protected String						fullClassName;
	protected String						fullImplClassName;
	protected String						fullLocalClassName;
	protected String						fullLocalImplClassName;


	/**
	 * The longest name checkImplName keeps before it may prepend "a", so a result can reach 41
	 * characters.
	 */
	private static int						implNameLimit	= 40;

	private static Method[]					localObjectBaseMethods;
	private static Method[]					localHomeBaseMethods;

	static {

		//
		// no local method needs to be generated for remove()
		//
		ArrayList<Method> list = new ArrayList<Method>();
		// getMethods returns all public methods, inherited ones included. Those named remove are
		// dropped and the filtered array replaces the full one, so isMemberOf never counts a
		// remove method as a base method.
		localObjectBaseMethods = EJBLocalObject.class.getMethods();

		for (int i = 0; i < localObjectBaseMethods.length; i++) {
			if (!localObjectBaseMethods[i].getName().equals("remove")) {
				list.add(localObjectBaseMethods[i]);
			}
		}

		localObjectBaseMethods = list.toArray(new Method[0]);
		// The list is reused for the second filter and must be emptied first, or the second array
		// would also contain the first set.
		list.clear();

		localHomeBaseMethods = EJBLocalObject.class.getMethods();

		for (int i = 0; i < localHomeBaseMethods.length; i++) {
			if (!localHomeBaseMethods[i].getName().equals("remove")) {
				list.add(localHomeBaseMethods[i]);
			}
		}
		// isMemberOf checks home wrappers against this array in generateLocalInterfaceClass; a
		// method found here is forwarded without the exception-translating try block.
		localHomeBaseMethods = list.toArray(new Method[0]);
	}

	// keep the last implNameLimit characters of the name and make sure
	// it starts with a valid identifier character.
	static String checkImplName(String name) {
		// Example: a 50-character name keeps only its last 40 characters. If the first kept
		// character cannot start an identifier, such as a digit, "a" is prepended. The name must
		// be non-empty, since charAt(0) on an empty string throws.
		if (name.length() > implNameLimit) {
			name = name.substring(name.length() - implNameLimit);
		}
		
		char head = name.charAt(0);

		if (!Character.isJavaIdentifierStart(head)) {
			name = "a" + name;
		}
		
		return name;
	}

	
	/**
	 * Returns the application's own methods of the chosen interface: each public method of the
	 * local or remote class that equals no method of the matching EJB base interface, then
	 * de-duplicated. Method.equals compares declaring class, name, parameter and return types. So
	 * a base method merely inherited, such as getHandle from EJBObject, is dropped, while a
	 * redeclaration in the application interface has another declaring class and is kept.
	 */
	protected Method[] getApplicationMethods(boolean isEJBHome, boolean isLocalIntf) throws EJBSourceGeneratorException {

		try {
			Method[] baseMethods;
			Method[] appMethods;
			
			if (isEJBHome) {
				if (isLocalIntf) {
					baseMethods = EJBLocalHome.class.getMethods();
					appMethods = localClassObject.getMethods();
				} else {
					baseMethods = EJBHome.class.getMethods();
					appMethods = classObject.getMethods();
				}
			} else {
				if (isLocalIntf) {
					baseMethods = EJBLocalObject.class.getMethods();
					appMethods = localClassObject.getMethods();
				} else {
					baseMethods = EJBObject.class.getMethods();
					appMethods = classObject.getMethods();
				}
			}

			ArrayList<Method> result = new ArrayList<Method>();

			// The labeled continue abandons an application method as soon as any base method
			// equals it, so it is never added.
			loop: for (int i = 0; i < appMethods.length; i++) {
				for (int j = 0; j < baseMethods.length; j++) {
					if (appMethods[i].equals(baseMethods[j])) {
						continue loop;
					}
				}
				result.add(appMethods[i]);
			}

			Method[] resultMethods = new Method[0];

			// An empty selection returns an empty array without calling removeDuplicateMethods.
			if (result.size() == 0) {
				return resultMethods;
			}

			Method[] methodlist = result.toArray(resultMethods);

			// removeDuplicateMethods nulls entries of methodlist in place; the array is local
			// here, so nothing else sees that.
			result = removeDuplicateMethods(methodlist);

			return result.toArray(resultMethods);
			
		} catch (Throwable t) {
			// Any failure, including an interface class that has not been set, is rethrown as
			// EJBSourceGeneratorException with the same message key the local overload uses.
			throw new EJBSourceGeneratorException(JeusMessage_EJB11._7061,t);
		}
	}

	/**
	 * Returns true when each checked exception in exceptions2 equals or extends some entry of
	 * exceptions1; RuntimeException subclasses in exceptions2 are ignored, and an empty
	 * exceptions2 gives true. Example: exceptions1 {IOException} against exceptions2
	 * {FileNotFoundException, IllegalStateException} gives true. The reverse gives false, because
	 * neither FileNotFoundException nor IllegalStateException is assignable from IOException.
	 */
	private boolean isSubExceptions(Class[] exceptions1, Class[] exceptions2) {
		for (int k = 0; k < exceptions2.length; k++) {
			if (!RuntimeException.class.isAssignableFrom(exceptions2[k])) {
				int j = 0;
				for (; j < exceptions1.length; j++) {
					if (exceptions1[j].isAssignableFrom(exceptions2[k])) {
						break;
					}
				}
				// j reaching the end means no entry of exceptions1 covers this exception.
				if (j == exceptions1.length) {
					return false;
				}
			}
		}
		return true;
	}

	
	
	
	/**
	 * Hashes the package plus a name built from the bean name and moduleDomain, then rebuilds the
	 * name without moduleDomain and appends that hash. Two modules with the same bean name but
	 * different moduleDomain therefore normally get different suffixes, while the readable part
	 * stays short.
	 */
	String getImplClassName(BeanPair deployD, String moduleDomain) {
		String implClassName = StringUtil.replaceToValidClassName(MethodConvertor.removeSlash(deployD.getBeanName())
				+ moduleDomain)
				+ getImplClassPostfix();

		// to resolve naming conflict
		int hashCode = (classPackageName + "." + implClassName).hashCode();
		implClassName = StringUtil.replaceToValidClassName(MethodConvertor.removeSlash(deployD.getBeanName()))
				+ getImplClassPostfix();

		// The mask clears the sign bit so no '-' reaches the identifier: a hash of -5 becomes
		// 2147483643.
		implClassName += (hashCode & 0x7fffffff);
		// For long bean names the trim to the last 40 characters cuts the front of the name, while
		// the numeric suffix survives.
		implClassName = checkImplName(implClassName);

		return implClassName;
	}

	/**
	 * Same derivation as getImplClassName, but with the local package and local postfix in both
	 * the hash and the name, so local and remote names differ for the same bean.
	 */
	String getLocalImplClassName(BeanPair deployD, String moduleDomain) {
		String implClassName = StringUtil.replaceToValidClassName(MethodConvertor.removeSlash(deployD.getBeanName())
				+ moduleDomain)
				+ getLocalImplClassPostfix();

		// to resolve naming conflict
		int hashCode = (localClassPackageName + "." + implClassName).hashCode();
		implClassName = StringUtil.replaceToValidClassName(MethodConvertor.removeSlash(deployD.getBeanName()))
				+ getLocalImplClassPostfix();

		implClassName += (hashCode & 0x7fffffff);
		implClassName = checkImplName(implClassName);

		return implClassName;
	}

	abstract protected String getLocalImplClassPostfix();

	/**
	 * Appended after the bean name and before the hash, in both the hashed text and the final
	 * name.
	 */
	abstract protected String getImplClassPostfix();

	public String getFullImplClassName() {
		return fullImplClassName;
	}

	public String getLocalFullImplClassName() {
		return fullLocalImplClassName;
	}

	public String getFullClassName() {
		return fullClassName;
	}

	public String getLocalFullClassName() {
		return fullLocalClassName;
	}

	/**
	 * Builds the name from deployment data rather than reading fullImplClassName, so it does not
	 * need postInitialize; it still needs classPackageName set.
	 */
	String getFullImplClassNameAtFastDeploy(BeanPair deployD, String moduleDomain) {
		return classPackageName + "." + getImplClassName(deployD, moduleDomain);
	}

	String getLocalFullImplClassNameAtFastDeploy(BeanPair deployD, String moduleDomain) {
		return localClassPackageName + "." + getLocalImplClassName(deployD, moduleDomain);
	}

	/**
	 * Must run after subclasses set the package and class-name fields. Example: classPackageName
	 * "a.b" and implClassName "FooImpl1" give "a.b.FooImpl1".
	 */
	protected void postInitialize() {

		fullClassName = classPackageName + "." + className;
		fullImplClassName = classPackageName + "." + implClassName;

		fullLocalClassName = localClassPackageName + "." + localClassName;
		fullLocalImplClassName = localClassPackageName + "." + localImplClassName;
	}

	

	/**
	 * Each getter returns the static EJBMethodPermission field of the same name, so resourceNames
	 * must match the fields declared by writeResourceInitialization.
	 */
	protected void writeResourceAccessor(CodeWriter codewriter, String[] resourceNames) throws IOException {

		for (int i = 0; i < resourceNames.length; i++) {
			codewriter.write("public EJBMethodPermission get" + StringUtil.getUpperLeadString(resourceNames[i]) + "()");
			codewriter.write("{");
			codewriter.write("\treturn " + resourceNames[i] + ";");
			codewriter.write("}");
		}
	}


	/**
	 * Reads parallel arrays by index, so resourceMethodNames and resourceMethodParamClasses must
	 * be at least as long as resourceNames. Each param-classes entry is pasted verbatim between
	 * braces, for example "int.class, String.class". With onlyDeclaration set, only the field is
	 * written, with no static initializer.
	 */
	protected void writeResourceInitialization(CodeWriter codewriter, String[] resourceNames,
			String[] resourceMethodNames, String[] resourceMethodParamClasses, boolean isLocalIntf, boolean onlyDeclaration)
			throws IOException {

		for (int i = 0; i < resourceNames.length; i++) {

			codewriter.write("");
			codewriter.write("transient private static EJBMethodPermission " + resourceNames[i] + ";");
			codewriter.write("");

			if (!onlyDeclaration) {
				codewriter.write("static {");
				codewriter.TabIn();

				codewriter.write("try {");
				codewriter.TabIn();
				
				// The generated initializer finds the interface method reflectively when the class
				// loads. A NoSuchMethodException is rethrown as RuntimeException, so
				// initialization of the generated class fails.
				codewriter.write(resourceNames[i] + " = new EJBMethodPermission(" + "\"" + beanInfo.getEjbName() + "\", "
						+ "\"" + getGenerationInterface(isLocalIntf) + "\", "
						+ (isLocalIntf? localClassName : className) + ".class.getMethod(\""
						+ resourceMethodNames[i] + "\", new Class[] {" + resourceMethodParamClasses[i] + "} ));");

				codewriter.TabOut();
				codewriter.write("} catch (NoSuchMethodException ex) { ex.printStackTrace(); throw new RuntimeException(ex.getMessage());}");

				codewriter.TabOut();
				codewriter.write("}");
				codewriter.write("");
			}
		}
	}

	
	/**
	 * Searches beanInfo.beanMethods for a method named mathodName whose parameter types are the
	 * identical Class objects of method's, in the same order. Return types must also be identical,
	 * but only when isObject is true. Returns true at the first match and false when none matches.
	 * Because == compares Class identity, the same type loaded by two class loaders fails, and the
	 * mismatch log records both loaders.
	 */
	protected boolean CheckMappedInterfaceMethod(String mathodName, Method method, boolean isObject) {
		
		Class[] paramTypes = method.getParameterTypes();

		if (logger.isLoggable(JeusMessage_EJB12._9008_LEVEL)) {
			logger.log(JeusMessage_EJB12._9008_LEVEL, JeusMessage_EJB12._9008, method);
		}

		loop: for (int i = 0; i < beanInfo.beanMethods.length; i++) {
			Method beanMethod = beanInfo.beanMethods[i];
			if (beanMethod.getName().equals(mathodName)) {

				if (logger.isLoggable(JeusMessage_EJB12._9009_LEVEL)) {
					logger.log(JeusMessage_EJB12._9009_LEVEL, JeusMessage_EJB12._9009, beanMethod);
				}

				Class beanReturnType = beanMethod.getReturnType();
				Class interfaceReturnType = method.getReturnType();

				if (isObject && (beanReturnType != interfaceReturnType)) {
					if (logger.isLoggable(JeusMessage_EJB12._9010_LEVEL)) {
						logger.log(JeusMessage_EJB12._9010_LEVEL, JeusMessage_EJB12._9010, new Object[] { beanReturnType,
								beanReturnType.getClassLoader(),
								interfaceReturnType,
								interfaceReturnType.getClassLoader() });
					}
					continue;
				}

				Class[] beanParamTypes = beanMethod.getParameterTypes();

				if (paramTypes.length != beanParamTypes.length) {
					if (logger.isLoggable(JeusMessage_EJB12._9011_LEVEL)) {
						logger.log(JeusMessage_EJB12._9011_LEVEL, JeusMessage_EJB12._9011, new Object[] { paramTypes.length,
								beanParamTypes.length });
					}
					continue;
				}

				for (int k = 0; k < paramTypes.length; k++) {
					if (paramTypes[k] != beanParamTypes[k]) {
						if (logger.isLoggable(JeusMessage_EJB12._9012_LEVEL)) {
							logger.log(JeusMessage_EJB12._9012_LEVEL, JeusMessage_EJB12._9012,
									new Object[] { k, paramTypes[k], beanParamTypes[k] });
						}
						// A mismatched parameter drops this candidate and resumes the outer loop
						// with the next bean method.
						continue loop;
					}
				}
				return true;
			}
		}
		return false;
	}


	/**
	 * Emits the static field method<methodID>Rsc and, for non-home methods with access control,
	 * method<methodID>Obj holding the bean class's matching method. writeSecurityChecking checks
	 * method<methodID>Rsc, so both must receive the same ID. The permission is built from the
	 * interface method with the same name and parameter classes.
	 */
	protected void writeResourceFieldDeclaration(CodeWriter codewriter, int methodID, boolean isLocalIntf, Method m, boolean isHome)
			throws IOException {
		codewriter.write("");
		if (!isHome && beanInfo.isUseAccessControl()) {
			codewriter.write("transient private static Method method" + methodID + "Obj;");
		}
		codewriter.write("transient private static EJBMethodPermission method" + methodID + "Rsc;");
		codewriter.write("");
		codewriter.write("static {");
		codewriter.TabIn();

		codewriter.write("try {");
		codewriter.TabIn();

		if (!isHome && beanInfo.isUseAccessControl()) {
			codewriter.write("method" + methodID + "Obj = " + beanInfo.beanClassName + ".class.getMethod(\"" + m.getName()
				+ "\", new Class[] {" + makeClassArrayConstant(m.getParameterTypes()) + "});");
		}
		
		// methodObj is a local of the generated static block, used only to build the permission.
		codewriter.write("Method methodObj = ");
		codewriter.write("\t" + (isLocalIntf ? localClassName : className) + ".class.getMethod(\"" + m.getName()
			+ "\", new Class[] {" + makeClassArrayConstant(m.getParameterTypes()) + "});");

		codewriter.write("method" + methodID + "Rsc = new EJBMethodPermission(" + "\"" + beanInfo.getEjbName() + "\", " + "\""
			+ getGenerationInterface(isLocalIntf) + "\", " + "methodObj);");
		
		codewriter.TabOut();
		codewriter.write("} catch (NoSuchMethodException ex) { ex.printStackTrace(); throw new RuntimeException(ex.getMessage()); }");

		codewriter.TabOut();
		codewriter.write("}");
		codewriter.write("");
	}

	/**
	 * Works like the Obj part of writeResourceFieldDeclaration, but the field is named from the
	 * caller's string, method<methodName>Obj, and always looked up on the bean class.
	 */
	protected void writeMethodFieldDeclaration(CodeWriter codewriter, String methodName, Method m)
		throws IOException {
		codewriter.write("");
		codewriter.write("transient private static Method method" + methodName + "Obj;");
		codewriter.write("static {");
		codewriter.TabIn();
		codewriter.write("try {");
		codewriter.TabIn();
		
		codewriter.write("method" + methodName + "Obj = " + beanInfo.beanClassName + ".class.getMethod(\"" 
				+ m.getName()
				+ "\", new Class[] {" + makeClassArrayConstant(m.getParameterTypes()) + "});");
		
		codewriter.TabOut();
		codewriter.write("} catch (NoSuchMethodException ex) { ex.printStackTrace(); throw new RuntimeException(ex.getMessage());}");
		codewriter.TabOut();
		codewriter.write("}");
		codewriter.write("");
	}

	/**
	 * Writes one "X.class" entry per parameter, joined by ", ", where X is translateToParamType's
	 * text. No parameters give "", so the generated lookup reads new Class[] {}.
	 */
	private String makeClassArrayConstant(Class[] parameterTypes) {

		StringBuffer array = new StringBuffer();

		if (parameterTypes.length > 0) {
			array.append(MethodConvertor.translateToParamType(parameterTypes[0])).append(".class");
			for (int i = 1; i < parameterTypes.length; i++) {
				Class parameterType = parameterTypes[i];
				array.append(", ").append(MethodConvertor.translateToParamType(parameterType)).append(".class");
			}
		}

		return array.toString();
	}
	

	/**
	 * Local interfaces throw javax.ejb.EJBException, clustered remote ones
	 * EJBServerAlreadyDownException, and other remote ones java.rmi.RemoteException. The message
	 * is localized at generation time and embedded as a literal.
	 */
	protected void writeSuspendChecking(CodeWriter codewriter, boolean isLocalIntf, boolean isClustered) throws IOException {
		codewriter.write("if(container.isSuspended())");
		codewriter.write("\tthrow new " + (isLocalIntf ? "javax.ejb.EJBException" : (isClustered? EJBServerAlreadyDownException.class.getName() : "java.rmi.RemoteException")) + "(\"" 
			+ ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7057) + "\");");
	}

	
	/**
	 * The generated code sets the security context with args, or with the SOAP message and null
	 * args, then sets isSetEJBSecurityContext. It then checks method<methodID>Rsc and sets the
	 * run-as identity. A failed permission check becomes the interface's exception type, and the
	 * outer catch logs and rethrows that type.
	 */
	protected void writeSecurityChecking(CodeWriter codewriter, boolean isLocalIntf, Method m, String soapMessageInstanceName, int methodID, boolean isUseAccessControl )
			throws IOException {
		// args is declared unless a SOAP message name is given while access control is off.
		if (!(soapMessageInstanceName != null && !isUseAccessControl)) {
			codewriter.write("Object[] args = new Object[] {" + getArgumentArray(m) + " };");
		}
		
		codewriter.write("try {");
		codewriter.TabIn();
		
		codewriter.write("try {");
		codewriter.TabIn();
		codewriter.write("EJBSecurity.setEJBSecurityContext(\"" + beanInfo.getPolicyID() + "\", " + "ejbBean, "
				+ (soapMessageInstanceName == null ? "args" : "null") + ", "
				+ (soapMessageInstanceName == null ? "null" : soapMessageInstanceName)
				+ ");");
		codewriter.TabOut();
		codewriter.write("} catch (Throwable t) {");
		codewriter.TabIn();
		codewriter.write("throw new JeusRuntimeException(\"internal error during setEJBSecurityContext\", t);");
		codewriter.TabOut();
		codewriter.write("}");

		// Written after setEJBSecurityContext returns, so writeRecoveringEnvironment clears the
		// context only when it was actually set.
		codewriter.write("isSetEJBSecurityContext = true;");
		codewriter.writeTry(
				"EJBSecurity.checkEJBMethodPermission(method" + methodID + "Rsc);",
				new String[][] {
						{ "jeus.security.base.SecurityException",
								"throw new " + (isLocalIntf ? "javax.ejb.EJBException" : "java.rmi.RemoteException") + "(\""
										+ ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7058, MethodConvertor.getMethodDeclaration(m))
										+ "\", ex);" },
						{ "jeus.security.base.ServiceException",
								"throw new JeusRuntimeException(\"internal error during checkEJBMethodPermission\", ex);" } });

		writeSettingRunAsPrincipal(codewriter, isLocalIntf, m);
		
		codewriter.TabOut();
		codewriter.write("} catch(" + (isLocalIntf ? "javax.ejb.EJBException" : "java.rmi.RemoteException") + " e) {");
		codewriter.write("\tlogger.log(Level." + JeusMessage_EJB11._7060_LEVEL.toString() + ", \""
			+ ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7060) + "\",e);");
		codewriter.write("\tthrow e;");
		codewriter.write("}");
		codewriter.write("");
		
		codewriter.TabOut();
	}
	
	
	/**
	 * Builds the expressions for the generated args array from the argN names that
	 * writeMethodSignature declares. Primitives are boxed as new W(argN), with W being
	 * getWrapperClassName's text, so (int, String) gives "new W(arg0), arg1". No parameters give
	 * "".
	 */
	private String getArgumentArray(Method m) {
		
		StringBuffer buffer = new StringBuffer();
		Class[] params = m.getParameterTypes();
		if (params.length > 0) {
			if (params[0].isPrimitive())
				buffer.append("new ").append(getWrapperClassName(params[0])).append("(").append("arg0").append(")");
			else {
				buffer.append("arg0");
			}

			for (int i = 1; i < params.length; i++) {
				if (params[i].isPrimitive()) {
					buffer.append(", new ").append(getWrapperClassName(params[i])).append("(").append("arg").append(i)
							.append(")");
				} else {
					buffer.append(", arg").append(i);
				}
			}
		}
		return buffer.toString();
	}
	

	abstract protected String getGenerationInterface(boolean isLocalIntf);

	abstract protected int getGenerationType(boolean isLocalIntf);

	
	/**
	 * The pushed context map must be popped by writeRecoveringEnvironment in the same generated
	 * method. writeRunAsVariable also declares isSetEJBSecurityContext and runAsPrincipal, which
	 * writeSecurityChecking and writeRecoveringEnvironment refer to, so this must be written
	 * before them.
	 */
	protected void writeSettingEnvironment(CodeWriter codewriter, boolean isLocalIntf, Method m) throws IOException {

		codewriter.write("ExecutionContextStack.push(container.getContextMap());");
		writeRunAsVariable(codewriter, isLocalIntf, m);
	}

	
	void writeRunAsVariable(CodeWriter codewriter, boolean isLocalIntf, Method m) throws IOException {
		codewriter.write("boolean isSetEJBSecurityContext = false;");
		codewriter.write("jeus.security.base.Subject runAsPrincipal = container.getRunAsSubject();");
	}
	
	
	/**
	 * Applies the container's run-as subject only when one exists. Any failure is logged and
	 * rethrown as the interface's exception type, with a localized message that includes the
	 * method declaration.
	 */
	private void writeSettingRunAsPrincipal(CodeWriter codewriter, boolean isLocalIntf, Method m) throws IOException {
		
		codewriter.write("try {");
		codewriter.TabIn();

		codewriter.write("if (runAsPrincipal != null)");
		codewriter.TabIn();
		codewriter.write("EJBSecurity.setEJBRunAsIdentity(runAsPrincipal);");
		codewriter.TabOut();

		codewriter.TabOut();
		codewriter.write("} catch(Exception se) {");
		codewriter.write("\tlogger.log(Level." + JeusMessage_EJB11._7060_LEVEL.toString() + ", \""
			+ ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7060) + "\",se);");
		codewriter.write("\tthrow new " + (isLocalIntf ? "javax.ejb.EJBException" : "java.rmi.RemoteException") + "(\""
			+ ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7059, MethodConvertor.getMethodDeclaration(m)) + "\");");
		codewriter.write("}");
	}
	
	/**
	 * Gives returnValue a default the compiler accepts: null for references, false for boolean, 0
	 * for the other primitives. Nothing is written for void. writeTypeConversion assigns the real
	 * value later.
	 */
	protected void writeInitializingReturnValueForNormalMethod(Method m, CodeWriter codewriter) throws IOException {

		if (!m.getReturnType().isPrimitive()) {
			codewriter.write(StringUtil.getTypeDeclaration(m.getReturnType()) + " returnValue = null;");
		} else if (m.getReturnType() != Void.TYPE) {
			if (m.getReturnType() == Boolean.TYPE) {
				codewriter.write(StringUtil.getTypeDeclaration(m.getReturnType()) + " returnValue = false;");
			} else {
				codewriter.write(StringUtil.getTypeDeclaration(m.getReturnType()) + " returnValue = 0;");
			}
		}
	}


	/**
	 * When doesPutSecurityClear is set, clears the run-as identity and then the security context,
	 * each only if it was set, and turns any failure into JeusRuntimeException. The pop is always
	 * written and pairs with the push in writeSettingEnvironment.
	 */
	protected void writeRecoveringEnvironment(CodeWriter codewriter, Method m, boolean doesPutSecurityClear) throws IOException {
		
		if (doesPutSecurityClear) {
			codewriter.writeTry("if (runAsPrincipal != null)" + JeusBootstrapPropertyValues.lineSeparator 
					+ "\tEJBSecurity.clearEJBRunAsIdentity();" + JeusBootstrapPropertyValues.lineSeparator + "if (isSetEJBSecurityContext)" + JeusBootstrapPropertyValues.lineSeparator
					+ "\tEJBSecurity.clearEJBSecurityContext();", new String[][] { { "Throwable",
					"throw new JeusRuntimeException(\"internal error during checkEJBMethodPermission\", ex);" } });
		}
		codewriter.write("ExecutionContextStack.pop();");
	}

	
	// Generate catch phrase

	protected void writeExceptionHandler(CodeWriter codewriter, Class[] exceptions) throws IOException {

		// Each branch written below starts with else, so writeExceptionHandlerPerClass must emit
		// the opening if of the chain.
		codewriter.write("if(request.exception != null)");
		codewriter.write("{");
		codewriter.TabIn();
		writeExceptionHandlerPerClass(codewriter);
		boolean addRuntimeException = true;
		// Each declared type except RemoteException is rethrown as itself. A RuntimeException
		// branch is added unless one was declared, and anything else is wrapped in
		// RemoteException. Example: declared {FooException, RemoteException} yields branches for
		// FooException and RuntimeException, then the wrapping else.
		for (int i = 0; i < exceptions.length; i++) {

			// RemoteException is not rethrown as is; it falls through to
			// the wrapping RemoteException below.
			if (!exceptions[i].getName().equals("java.rmi.RemoteException")) {
				codewriter.write("else if(request.exception instanceof " + exceptions[i].getName() + ") {");
				codewriter.write("\tthrow (" + exceptions[i].getName() + ")request.exception;");
				codewriter.write("} ");

				if (exceptions[i].getName().equals("java.lang.RuntimeException"))
					addRuntimeException = false;
			}
		}
		if (addRuntimeException) {
			codewriter.write("else if(request.exception instanceof java.lang.RuntimeException) {");
			codewriter.write("\tthrow (java.lang.RuntimeException)request.exception; ");
			codewriter.write("} ");
		}

		codewriter.write("else {");
		codewriter.write("\tthrow new java.rmi.RemoteException(\"" + ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7062)
				+ "\", request.exception);");
		codewriter.write("}");

		codewriter.TabOut();
		codewriter.write("}");
	}
	
	abstract protected void writeExceptionHandlerPerClass(CodeWriter codewriter) throws IOException;
	

	// Interface implementation

	void generateInterfaceMethod(CodeWriter codewriter, Method m, int methodType, boolean isLocalIntf, boolean isHome, int methodID )
			throws IOException {

		// Order matters: the static fields come first, then the signature and throws clause, then
		// the body with the suspend check and environment setup. writeWorkingBody then receives
		// the parameter and exception arrays that the signature writers returned.
		writeResourceFieldDeclaration(codewriter, methodID, isLocalIntf, m, isHome);

		Class[] params = writeMethodSignature(codewriter, m, isLocalIntf);
		Class[] exceptions = writeMethodExceptionSignature(m, codewriter, isLocalIntf);

		codewriter.write("{");
		codewriter.TabIn();

		writeSuspendChecking(codewriter, isLocalIntf, /* isClustered */beanInfo.isClusteredDescriptor(generator.getDescriptor())? true : false);  
		writeSettingEnvironment(codewriter, isLocalIntf, m);
		writeWorkingBody(codewriter, methodType, m, isLocalIntf, params, exceptions, methodID);

		codewriter.TabOut();
		codewriter.write("}");
	}
	

	/**
	 * Writes "throws A, B" from the declared exceptions. For local interfaces it adds
	 * java.rmi.RemoteException when absent; the local wrapper calls these "__" methods inside a
	 * try that catches RemoteException subclasses. Example: a local method with no exceptions gets
	 * "throws java.rmi.RemoteException".
	 */
	private Class[] writeMethodExceptionSignature(Method m, CodeWriter codewriter, boolean isLocalIntf) throws IOException {
		Class[] exceptions = m.getExceptionTypes();
		boolean hasRemoteException = false;

		for (int i = 0; i < exceptions.length; i++) {
			if (i == 0) {
				codewriter.cwrite("throws ");
			} else {
				codewriter.cwrite(", ");
			}
			codewriter.cwrite(exceptions[i].getName());
			
			if (exceptions[i].equals(RemoteException.class))
				hasRemoteException = true;
		}

		if (!hasRemoteException && isLocalIntf) {
			if (exceptions.length == 0)
				codewriter.cwrite("throws ");
			else
				codewriter.cwrite(", ");
			codewriter.cwrite("java.rmi.RemoteException");			
		}

		codewriter.write("");
		return exceptions;
	}
	
	
	/**
	 * Writes "public R name(T0 arg0, T1 arg1) " with no throws clause. Local-interface methods get
	 * a "__" prefix, which generateLocalInterfaceClass relies on when it calls delegate.__name.
	 * Returns the parameter types for the caller.
	 */
	private Class[] writeMethodSignature(CodeWriter codewriter, Method m, boolean isLocalIntf) throws IOException {

		codewriter.cwrite("public ");
		codewriter.cwrite(StringUtil.getTypeDeclaration(m.getReturnType()) + " ");
		codewriter.cwrite((isLocalIntf ? "__" : "") + m.getName() + "(");
		
		Class[] params = m.getParameterTypes();
		
		for (int i = 0; i < params.length; i++) {
			if (i != 0)
				codewriter.cwrite(", ");
			codewriter.cwrite(StringUtil.getTypeDeclaration(params[i]) + " arg" + i);
		}
		codewriter.cwrite(") ");
		
		return params;
	}
	
	abstract protected void writeWorkingBody(CodeWriter codewriter, int methodType, Method m, boolean isLocalIntf, Class[] params, Class[] exceptions, int methodID) throws IOException;

	// Class generation

	abstract protected void writeResourceCodes(CodeWriter codewriter) throws IOException;
	
	abstract protected void writeInterfaceMethods(CodeWriter codewriter) throws IOException;

	/**
	 * Writes the whole implementation class to out and closes the writer, returning the interface
	 * names from writeImplementedInterfaceSignature. Methods are written before resource codes,
	 * and the generated no-arg constructor declares RemoteException.
	 */
	public String[] generateInterfaceClass(OutputStream out) throws EJBSourceGeneratorException, IOException {

		// check the level first to avoid building the argument array
		if (logger.isLoggable(JeusMessage_EJB11._7063_LEVEL)) {
			logger.log(JeusMessage_EJB11._7063_LEVEL, JeusMessage_EJB11._7063, new String[] { classPackageName, implClassName });
		}

		CodeWriter codewriter = new CodeWriter(out);

		codewriter.write("package " + classPackageName + ";");
		codewriter.write("");
		codewriter.write("import javax.ejb.*;");
		codewriter.write("import java.rmi.*;");
		codewriter.write("import javax.rmi.*;");
		codewriter.write("import java.security.*;");
		codewriter.write("import jeus.ejb.bean.*;");
		codewriter.write("import jeus.ejb.bean.objectbase.*;");
		codewriter.write("import jeus.ejb.bean.context.*;");
		codewriter.write("import jeus.util.*;");
		codewriter.write("import jeus.ejb.util.*;");		
		
		codewriter.write("import java.util.logging.*;");
		codewriter.write("import jeus.security.container.ejb.EJBSecurity;");
		codewriter.write("import java.lang.reflect.*;");
		codewriter.write("import javax.security.jacc.*;");
		codewriter.write("import jeus.ejb.container.*;");
		codewriter.write("import javax.xml.soap.SOAPMessage;");

		codewriter.write("import java.rmi.server.*;");
		codewriter.write("import jeus.util.message.*;");

		// The bean package is imported only when it differs from the class package, so bean types
		// can be named by simple name.
		if (!beanInfo.beanPackageName.equals(classPackageName)) {
			codewriter.write("import " + beanInfo.beanPackageName + ".*;");
		}

		codewriter.write("");
		codewriter.write("public final class " + implClassName + " extends " + baseClassName);
		String[] implementedInterfaces = writeImplementedInterfaceSignature(codewriter);

		codewriter.write("");
		codewriter.write("{");
		codewriter.TabIn();
		
		codewriter.write("public " + implClassName + "() throws RemoteException {");
		codewriter.write("\tsuper();");
		codewriter.write("}");

		writeInterfaceMethods(codewriter);
		writeResourceCodes(codewriter);

		codewriter.TabOut();
		codewriter.write("}");
		codewriter.close();
		
		return implementedInterfaces;
	}

	
    abstract protected String[] writeImplementedInterfaceSignature(CodeWriter codewriter) throws IOException;


	/**
	 * Uses Method.equals, so a match needs the same declaring class, name, parameter types and
	 * return type.
	 */
	protected boolean isMemberOf(Method m, Method[] methods) {
		for (int i = 0; i < methods.length; i++) {
			if (m.equals(methods[i]))
				return true;
		}
		return false;
	}

	
	/**
	 * The generated wrapper implements the local interface, holds the remote implementation as
	 * delegate, and forwards each method to delegate.__name with its arguments. Methods found in
	 * the base lists are forwarded directly; the others are wrapped so transaction and remote
	 * exceptions become local EJB exceptions. Any call after the object is unexported throws
	 * NoSuchObjectLocalException.
	 */
	public void generateLocalInterfaceClass(OutputStream out, boolean isHome) throws EJBSourceGeneratorException, IOException {

		// Uses the local overload, which keeps base-interface methods and adds findWithInstantQL
		// when instant QL is on.
		this.localClassMethods = getApplicationMethods(isHome);

		if (logger.isLoggable(JeusMessage_EJB11._7064_LEVEL)) {
			logger.log(JeusMessage_EJB11._7064_LEVEL, JeusMessage_EJB11._7064, fullLocalImplClassName);
		}

		CodeWriter codewriter = new CodeWriter(out);
		codewriter.write("package " + localClassPackageName + ";");
		codewriter.write("");

		codewriter.write("import javax.ejb.*;");
		codewriter.write("import jeus.ejb.bean.*;");
		codewriter.write("import jeus.ejb.bean.objectbase.*;");
		codewriter.write("import jeus.ejb.bean.context.*;");
		codewriter.write("import jeus.util.*;");
		codewriter.write("import jeus.ejb.util.*;");		

		if (!localClassPackageName.equals(classPackageName)) {
			codewriter.write("import " + classPackageName + ".*;");
		}

		codewriter.write("");
		codewriter.write("public final class " + localImplClassName + " extends " + localBaseClassName);
		codewriter.cwrite("\timplements " + localClassName);

		
		// Matches the findWithInstantQL method that getApplicationMethods adds under the same
		// condition, so the wrapper implements that interface.
		if (isHome && beanInfo.enableInstantQL) {
			codewriter.write(", jeus.ejb.bean.objectbase.EJBInstanceFinder");
		}
		
		codewriter.write("");

		codewriter.write("{");
		codewriter.TabIn();
		codewriter.write("public " + localImplClassName + "(){");
		codewriter.write("\tsuper();");
		codewriter.write("}");

		for (int i = 0; i < localClassMethods.length; i++) {
			Method m = localClassMethods[i];

			boolean isBaseMethod;
			if (isHome) {
				isBaseMethod = isMemberOf(m, localHomeBaseMethods);
			} else {
				isBaseMethod = isMemberOf(m, localObjectBaseMethods);
			}

			codewriter.write("");
			// Passing false suppresses the "__" prefix: wrapper methods keep the interface names,
			// while the delegate's methods carry the prefix.
			Class[] params = writeMethodSignature(codewriter, m, false);
			Class[] exceptions = m.getExceptionTypes();
			for (int j = 0; j < exceptions.length; j++) {

				if (j == 0) {
					codewriter.cwrite("throws ");
				} else {
					codewriter.cwrite(", ");
				}

				codewriter.cwrite(exceptions[j].getName());
			}

			codewriter.write("");
			codewriter.write("{");
			codewriter.TabIn();

			codewriter.write("if(unexported)");
			codewriter.write("\tthrow new javax.ejb.NoSuchObjectLocalException();");

			if (!isBaseMethod) {
				codewriter.write("try {");
				codewriter.write("\t");
			}

			if (m.getReturnType() != Void.TYPE) {
				codewriter.cwrite("return (" + StringUtil.getTypeDeclaration(m.getReturnType()) + ")");
			}

			codewriter.cwrite("delegate.__" + m.getName() + "(");

			for (int j = 0; j < params.length; j++) {
				if (j != 0)
					codewriter.cwrite(", ");
				codewriter.cwrite("arg" + j);
			}
			codewriter.write(");");

			// The subclasses of RemoteException are caught before RemoteException itself.
			// TransactionRolledbackException becomes TransactionRolledbackLocalException,
			// TransactionRequiredException becomes TransactionRequiredLocalException,
			// NoSuchObjectException becomes NoSuchObjectLocalException, and the rest become
			// EJBException.
			if (!isBaseMethod) {
				codewriter.write("} catch(javax.transaction.TransactionRolledbackException ex1) {");
				// detail is RemoteException's nested cause field; an Exception detail becomes the
				// new cause, otherwise the caught exception itself does.
				codewriter.write("\tif(ex1.detail instanceof java.lang.Exception)");
				codewriter
						.write("\tthrow new javax.ejb.TransactionRolledbackLocalException(\"\", (java.lang.Exception)ex1.detail);");
				codewriter.write("\telse");
				codewriter.write("\tthrow new javax.ejb.TransactionRolledbackLocalException(\"\", ex1);");
				codewriter.write("} catch(javax.transaction.TransactionRequiredException ex2) {");
				codewriter
						.write("\tthrow new javax.ejb.TransactionRequiredLocalException(jeus.util.ErrorMsgManager.getLocalizedString(ex2));");
				codewriter.write("} catch(java.rmi.NoSuchObjectException ex3) {");
				codewriter.write("\tif(ex3.detail instanceof java.lang.Exception)");
				codewriter
						.write("\tthrow new javax.ejb.NoSuchObjectLocalException(\"\", (java.lang.Exception)ex3.detail);");
				codewriter.write("\telse");
				codewriter.write("\tthrow new javax.ejb.NoSuchObjectLocalException(\"\", ex3);");
				codewriter.write("} catch(java.rmi.RemoteException ex4) {");
				codewriter.write("\tthrow new javax.ejb.EJBException(\"\", ex4);");
				codewriter.write("}");
			}

			codewriter.TabOut();
			codewriter.write("}");
		}

		// The delegate is typed as the remote implementation class, so the generated setDelegate
		// throws ClassCastException for any other object.
		codewriter.write("private " + implClassName + " delegate;");
		codewriter.write("public void setDelegate(Object delegate)");
		codewriter.write("{");
		codewriter.write("\tthis.delegate = (" + implClassName + ")delegate;");
		codewriter.write("}");

		codewriter.write("public "
				+ (isHome ? "jeus.ejb.bean.objectbase.EJBHomeImpl" : "jeus.ejb.bean.objectbase.EJBObjectImpl")
				+ " getDelegate()");
		codewriter.write("{");
		codewriter.write("\treturn delegate;");
		codewriter.write("}");

		// The generator's hash is baked in as a constant when the source is written.
		codewriter.write("private static int interfaceHash = " + generator.getHashValue() + ";");
		codewriter.write("public int getInterfaceHash()");
		codewriter.write("{");
		codewriter.write("\treturn interfaceHash;");
		codewriter.write("}");

		codewriter.TabOut();
		codewriter.write("}");
		codewriter.close();
	}

	
	/**
	 * Takes each public method of the local interface, base-interface methods included, removes
	 * duplicates, and for homes with instant QL appends
	 * EJBInstanceFinder.findWithInstantQL(String).
	 */
	private Method[] getApplicationMethods(boolean isEJBHome) throws EJBSourceGeneratorException {

		try {
			Method[] methodlist = localClassObject.getMethods();

			ArrayList<Method> result = removeDuplicateMethods(methodlist);
			
			if (isEJBHome && beanInfo.enableInstantQL) {
				Method findMethod = EJBInstanceFinder.class.getMethod("findWithInstantQL", String.class);
				result.add(findMethod);
			}	
						
			return result.toArray(new Method[0]);
		} catch (Throwable t) {
			throw new EJBSourceGeneratorException(JeusMessage_EJB11._7061,t);
		}
	}
	
	
	/**
	 * Compares each pair with the same name and identical parameter types. Entries are nulled in
	 * the caller's array and the survivors are collected in order. Example: m(int) throws
	 * IOException at index 0 and m(int) throws FileNotFoundException at index 2. Index 2 is nulled
	 * and index 0 kept. With identical clauses, the later one is dropped.
	 */
	private ArrayList removeDuplicateMethods(Method[] methodlist) {
		// remove methods declared more than once with the same signature
		for (int i = 0; i < methodlist.length - 1; i++) {
			Method method1 = methodlist[i];
			
			if (method1 != null) {
				
				Class[] paramTypes1 = method1.getParameterTypes();
				Class[] exceptions1 = method1.getExceptionTypes();
				
				for (int j = i + 1; j < methodlist.length; j++) {
					Method method2 = methodlist[j];
					
					if (method2 != null && method2.getName().equals(method1.getName())) {

						Class[] paramTypes2 = method2.getParameterTypes();
						
						if (paramTypes1.length == paramTypes2.length) {
							
							int k = 0;
							for (; k < paramTypes1.length; k++) {
								if (paramTypes1[k] != paramTypes2[k]) {
									break;
								}
							}
							
							// A differing parameter type means the two are not duplicates, so the
							// next candidate is tried.
							if (k < paramTypes1.length) {
								continue;
							}
							// when one throws clause covers the other, keep the method
							// with the covering clause; otherwise keep both.
							Class[] exceptions2 = method2.getExceptionTypes();
							if (isSubExceptions(exceptions1, exceptions2)) {
								methodlist[j] = null;		
							} else if (isSubExceptions(exceptions2, exceptions1)) {
								methodlist[i] = null;
								// Once method1 is dropped, it is compared no further; break moves
								// on to the next i.
								break;
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		ArrayList<Method> result = new ArrayList<Method>();
		for (int i = 0; i < methodlist.length; i++) {
			if (methodlist[i] != null)
				result.add(methodlist[i]);
		}
		return result;
	}

	
	
	/**
	 * Writes the call through EJBSecurity.runEJBBusinessCode with the generated args and stores
	 * the result in returnValue. Primitives are unboxed from their wrapper, Object needs no cast,
	 * and other types are cast. Void.TYPE counts as primitive but matches no branch, so for void
	 * only the call line is written.
	 */
	protected void writeTypeConversion(CodeWriter codewriter, Class returnType, String methodName) throws IOException {
		
		if (returnType.isPrimitive()) {
			codewriter.write("Object obj = EJBSecurity.runEJBBusinessCode(ejbBean, " + methodName + ", args);");

			if (returnType == Boolean.TYPE) {
				codewriter.write("returnValue = ((Boolean) obj).booleanValue();");
			} else if (returnType == Byte.TYPE) {
				codewriter.write("returnValue = ((Byte) obj).byteValue();");
			} else if (returnType == Character.TYPE) {
				codewriter.write("returnValue = ((Character) obj).charValue();");
			} else if (returnType == Short.TYPE) {
				codewriter.write("returnValue = ((Short) obj).shortValue();");
			} else if (returnType == Integer.TYPE) {
				codewriter.write("returnValue = ((Integer) obj).intValue();");
			} else if (returnType == Long.TYPE) {
				codewriter.write("returnValue = ((Long) obj).longValue();");
			} else if (returnType == Float.TYPE) {
				codewriter.write("returnValue = ((Float) obj).floatValue();");
			} else if (returnType == Double.TYPE) {
				codewriter.write("returnValue = ((Double) obj).doubleValue();");
			}
		} else if (returnType.isAssignableFrom(Object.class)) {
			codewriter.write("returnValue = EJBSecurity.runEJBBusinessCode(ejbBean, " + methodName + ", args);");
		} else {
			codewriter.write("returnValue = (" + StringUtil.getTypeDeclaration(returnType) + ") EJBSecurity.runEJBBusinessCode(ejbBean, "
					+ methodName + ", args);");
		}
	}
}
