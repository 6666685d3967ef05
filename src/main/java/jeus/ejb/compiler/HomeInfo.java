/*
 * Generates the Java source of the container's implementation class for an EJB's home interfaces,
 * remote and local. initEJBHomeInfo must run first. It loads and checks the home classes, picks
 * the base class names, works out the generated class names and collects the application methods
 * that the writer methods read later. writeInterfaceMethods then emits each home method. Create,
 * find and other methods are mapped onto the bean's ejbCreate/ejbPostCreate, ejbFind and ejbHome
 * methods, and writeWorkingBody writes the body for type codes 1, 2 and 3. Every generated call is
 * wrapped in container preInvokeHome/postInvokeHome, except for stateless session beans.
 */
package jeus.ejb.compiler;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EntityBean;
import javax.ejb.Handle;
import javax.ejb.SessionBean;

import jeus.ejb.util.CodeWriter;
import jeus.ejb.util.MethodConvertor;
import jeus.util.ErrorMsgManager;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessage_EJB11;
import jeus.xml.binding.ejbHelper.BeanPair;

/**
 * Home-side interface info; fields such as classObject, localClassObject, beanInfo, generator and
 * the class-name fields are not declared here and come from InterfaceInfo.
 */
public class HomeInfo extends InterfaceInfo {

	/**
	 * Fills every field the later writer methods read, so it must run before any code is
	 * generated. Either home may be absent, but a remote home that is named must load and extend
	 * EJBHome, and a local one must extend EJBLocalHome.
	 */
	void initEJBHomeInfo(EJBSourceGenerator generator) throws EJBSourceGeneratorException {
		this.generator = generator;

		beanInfo = generator.getBeanInfo();
		ClassLoader loader = generator.getClassLoader();
		BeanPair deployD = generator.getDescriptor();
		String moduleDomain = generator.getModuleDomain();

		if (deployD.getEJBHomeClassName() != null) {
			try {
				classObject = loader.loadClass(deployD.getEJBHomeClassName());
			} catch(ClassNotFoundException ex) {
				throw new EJBSourceGeneratorException(JeusMessage_EJB11._7026, ex);
			}

			if (!(EJBHome.class.isAssignableFrom(classObject)))
				throw new EJBSourceGeneratorException(JeusMessage_EJB11._7027);
		}

		if (deployD.getEJBLocalHomeClassName() != null) {
			try {
				localClassObject = loader.loadClass(deployD.getEJBLocalHomeClassName());
			} catch(ClassNotFoundException ex) {
				throw new EJBSourceGeneratorException(JeusMessage_EJB11._7028, ex);
			}
			if (!(EJBLocalHome.class.isAssignableFrom(localClassObject)))
				throw new EJBSourceGeneratorException(JeusMessage_EJB11._7029);
		}

		// Session and entity beans share the same base class name; only entities also set
		// beanInfo.isEntity, which switches the generated code onto its entity paths. Any other
		// bean type leaves baseClassName null, and the check below throws _7030.
		if (SessionBean.class.isAssignableFrom(beanInfo.beanClassObject))
			baseClassName = "EJBHomeImpl";
		else if(EntityBean.class.isAssignableFrom(beanInfo.beanClassObject)) {
			baseClassName = "EJBHomeImpl";
			beanInfo.isEntity = true;
		}

		localBaseClassName = "jeus.ejb.bean.objectbase.EJBLocalHomeImpl";

		if (baseClassName == null)
			throw new EJBSourceGeneratorException(JeusMessage_EJB11._7030);

		// The IIOP class name is the impl name with "_IIOP" appended, e.g. "XHomeImpl" becomes
		// "XHomeImpl_IIOP", and it is stored back into the descriptor.
		implClassName = getImplClassName(deployD, moduleDomain);
		deployD.setIIOPEJBHomeImplClassName(implClassName + "_IIOP");

		if (classObject != null) {
			className = StringUtil.cutPackagePart(classObject.getName());
			// The second flag is false here and true for the local home, so each interface gets
			// its own method list.
			classMethods = getApplicationMethods(true, false);
		}

		if (localClassObject != null) {
			localClassName = StringUtil.cutPackagePart(localClassObject.getName());
			localImplClassName = getLocalImplClassName(deployD, moduleDomain);
			localClassMethods = getApplicationMethods(true, true);
		}
		// Runs last, once every name and method list above has been set.
		postInitialize();
	}

	/**
	 * Suffix used to name the generated local home implementation class.
	 */
	protected String getLocalImplClassPostfix() {
		return "LocalHomeImpl";
	}

	/**
	 * Suffix used to name the generated remote home implementation class.
	 */
	protected String getImplClassPostfix() {
		return "HomeImpl";
	}

	/**
	 * Takes each package as the text before the last dot, e.g. "com.acme.FooHome" gives
	 * "com.acme". A home class name with no dot throws _7003. Without a remote home, the remote
	 * package falls back to the local one, which is null when neither home is named.
	 */
	void setHomePackageName(BeanPair deployD)
		throws EJBSourceGeneratorException {

		String localHomeClassName = deployD.getEJBLocalHomeClassName();
		if (localHomeClassName != null) {
			int index = localHomeClassName.lastIndexOf('.');

			if (index == -1)
				throw new EJBSourceGeneratorException(JeusMessage_EJB11._7003);
			else
				localClassPackageName = localHomeClassName.substring(0, index);

		}

		String homeClassName = deployD.getEJBHomeClassName();
		if (homeClassName != null) {
			int index = homeClassName.lastIndexOf('.');

			if (index == -1)
				throw new EJBSourceGeneratorException(JeusMessage_EJB11._7003);
			else
				classPackageName = homeClassName.substring(0, index);
		} else
			classPackageName = localClassPackageName;

	}

	protected void writeResourceCodes(CodeWriter codewriter) throws IOException {
		//getEJBMetaDataRsc|getHomeHandleRsc
		writeResourceAccessor(codewriter, resources);
		// The last argument is true when there is no remote home class.
		writeResourceInitialization(codewriter, resources, resourceMethods, resourceMethodParamClasses, false, (className == null));
	}

	/**
	 * The three arrays are parallel: entry i pairs a resource field name with the home method it
	 * resolves and that method's parameter-class string, e.g. getHomeHandleRsc with getHomeHandle
	 * and "".
	 */
	String[] resources = {"getEJBMetaDataRsc", "getHomeHandleRsc"};
	String[] resourceMethods = {"getEJBMetaData", "getHomeHandle"};
	String[] resourceMethodParamClasses = {"", ""};


	/**
	 * Emission order: remote user methods, remove(Handle) and remove(Object), then local user
	 * methods and the local remove, then findByInstanceKey for clustered stateful beans. Each
	 * emitted method draws its own method ID from the generator. A NoSuchMethodException from
	 * reflecting on the bean class is rethrown as a generator exception.
	 */
	protected void writeInterfaceMethods(CodeWriter codewriter) throws IOException {
		try {
			if(classObject != null) {
				generateUserDefinedMethods(codewriter, classMethods, false);
				generateRemoveHandleMethod(codewriter);
				generateRemovePkeyMethod(codewriter, false);
			}
			if (localClassObject != null) {
				generateUserDefinedMethods(codewriter, localClassMethods, true);
				generateRemovePkeyMethod(codewriter, true);
			}
			if(beanInfo.isStatefulCluster)
				generateFindByInstanceKey(codewriter);
		} catch (NoSuchMethodException e){
			throw new EJBSourceGeneratorException("The method does not exists : "+e.getMessage(), e);
		}
	}

	/**
	 * Writes the implements clause and returns the same names. The first entry is preceded by "
	 * implements " and the rest by ", ". For example, package "a.b" and class "FooHome" without
	 * clustering give " implements a.b.FooHome". With no remote home and no stateful clustering,
	 * nothing is written and an empty array is returned.
	 */
	protected String[] writeImplementedInterfaceSignature(CodeWriter codewriter) throws IOException {
		Vector implementedInterfaces = new Vector();
		if (classObject != null) {
			implementedInterfaces.add(classPackageName + "." + className);
			if(beanInfo.isStatefulCluster)
				implementedInterfaces.add(className);
		} else if(beanInfo.isStatefulCluster)
			implementedInterfaces.add(className);

		for (int i = 0; i < implementedInterfaces.size(); i++) {
			if (i == 0)
				codewriter.write(" implements ");
			else
				codewriter.write(", ");
			codewriter.cwrite((String)implementedInterfaces.get(i));
		}

		return (String [])implementedInterfaces.toArray(new String[0]);
	}

	/**
	 * The method-name prefix picks the type code: "create" gives 1, "find" gives 2 and anything
	 * else gives 3, which only entity homes may have. Each home method must match a bean method
	 * with the same parameter types, or generation fails.
	 */
	private void generateUserDefinedMethods(CodeWriter codewriter, Method [] methods, boolean isLocal)
	throws IOException, NoSuchMethodException {
		for(int i = 0; i < methods.length; i++) {
			// The ID is taken before branching, so the field declaration and the generated method
			// share the same number.
			int methodID = generator.getMethodID();

			if(methods[i].getName().startsWith("create"))	{
				//~ generate create intf method
				String userDefinedName = methods[i].getName().substring(6);
				Method classMethod = methods[i];

				if (!CheckMappedInterfaceMethod("ejbCreate" + userDefinedName, classMethod, false) )
					throw new EJBSourceGeneratorException(JeusMessage_EJB11._7031, methods[i].getName());

				// With access control, a reflective field is declared under "ejbCreate" plus the
				// ID. writeWorkingBody later refers to it as methodejbCreate<ID>Obj, so both names
				// must stay in step.
				if(beanInfo.isUseAccessControl())
					writeMethodFieldDeclaration(codewriter, "ejbCreate" + methodID, beanInfo.beanClassObject.getMethod("ejbCreate" + userDefinedName, classMethod.getParameterTypes()));

				// Entity beans also need a matching ejbPostCreate method, e.g.
				// ejbPostCreateWithName.
				if (beanInfo.isEntity) {
					if (!CheckMappedInterfaceMethod("ejbPostCreate" + userDefinedName, classMethod, false) )
						throw new EJBSourceGeneratorException(JeusMessage_EJB11._7032, methods[i].getName());
					if(beanInfo.isUseAccessControl())
						writeMethodFieldDeclaration(codewriter, "ejbPostCreate" + methodID, beanInfo.beanClassObject.getMethod("ejbPostCreate" + userDefinedName, classMethod.getParameterTypes()));
				}
				generateInterfaceMethod(codewriter, methods[i], 1, isLocal, true, methodID);
			} else if (methods[i].getName().startsWith("find")) {
				//~ generate finder intf method
				Method classMethod = methods[i];
				// Replaces "find" with "ejbFind", e.g. findByName gives ejbFindByName.
				String findMethodName = "ejbFind" + methods[i].getName().substring(4);

				// Only bean-managed entities are checked for a bean finder; other finders go
				// straight to the container.
				if (beanInfo.isBeanManaged) {
					if(!CheckMappedInterfaceMethod(findMethodName, classMethod, false) )
						throw new EJBSourceGeneratorException(JeusMessage_EJB11._7067, methods[i].getName());
					if(beanInfo.isUseAccessControl())
						writeMethodFieldDeclaration(codewriter, findMethodName + methodID, beanInfo.beanClassObject.getMethod(findMethodName, classMethod.getParameterTypes()));
				}
				generateInterfaceMethod(codewriter, methods[i], 2, isLocal, true, methodID);
			} else {
				// A session home may declare only create and find methods; any other name throws
				// _7069.
				if(!beanInfo.isEntity) {
					throw new EJBSourceGeneratorException(JeusMessage_EJB11._7069, methods[i].getName());
				}

				//~ generate home business intf method
				String homeMethodName = methods[i].getName();
				// Must produce the same name that writeWorkingBody builds by upper-casing the
				// first letter, e.g. countAll gives ejbHomeCountAll.
				homeMethodName = "ejbHome" + StringUtil.getUpperLeadString(homeMethodName);

				Method classMethod = methods[i];
				if (!CheckMappedInterfaceMethod(homeMethodName, classMethod, false))
					throw new EJBSourceGeneratorException(JeusMessage_EJB11._7068, methods[i].getName());
				if(beanInfo.isUseAccessControl())
					writeMethodFieldDeclaration(codewriter, homeMethodName + methodID, beanInfo.beanClassObject.getMethod(homeMethodName, classMethod.getParameterTypes()));

				generateInterfaceMethod(codewriter, methods[i], 3, isLocal, true, methodID);
			}
		}
	}

	/**
	 * Writes the body of one generated home method inside an outer try with an empty finally. For
	 * stateless session beans, only environment recovery and the return statement are emitted,
	 * with no request object and no container pre/post calls.
	 */
	protected void writeWorkingBody(CodeWriter codewriter, int methodType, Method m, boolean isLocalIntf,
	Class [] params, Class [] exceptions, int methodID) throws IOException {
		codewriter.write("try {");
		codewriter.TabIn();

		//~ generate ejbObject instance
		if (methodType != 1 && methodType != 3 && !beanInfo.isBeanManaged) {
			codewriter.write(generator.getObjectImplClassName() + " ejbObject = null;");
		} else {
			codewriter.write(generator.getObjectImplClassName() + " ejbObject;");
			codewriter.write("try {");
			codewriter.write("	ejbObject = (" + generator.getObjectImplClassName() + ") container.getEJBObjectInstance();");
			codewriter.write("} catch(RemoteException e) {");
      		codewriter.write("	logger.log(Level." + JeusMessage_EJB11._7060_LEVEL.toString() + ", " +
			"\"" + ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7060) + "\"" + ",e);");
			codewriter.write("	throw e;");
			codewriter.write("}");
		}
		codewriter.write("");

		// Only create methods notify the container that create was called.
		if (methodType == 1) {
			codewriter.write("this.container.createMethodCalled();");
		}
		codewriter.write("");
		if (!beanInfo.isStatelessSession) {
			//~ init request object
			codewriter.write("RemoteRequest request = new RemoteRequest();");
			codewriter.write("request.ejbObject = ejbObject;");
			codewriter.write("request.methodType = " + methodType + ";");
			if (beanInfo.isEntity) {
				// Container-managed finders carry the finder's declaration as a string.
				// isIncludeUpdates is set when the bean info asks for it, except for
				// findByPrimaryKey.
				if (beanInfo.isConManaged && methodType == 2) {
					String methodDecl = MethodConvertor.getMethodDeclaration(m);
					codewriter.write("request.method = \"" + methodDecl + "\";");
					if (beanInfo.getIncludeUpdate(m)
						&& (!(m.getName()).equals("findByPrimaryKey")))
						codewriter.write("request.isIncludeUpdates = true;");
				}
				// The transaction attribute is looked up against the local or remote home type to
				// match the interface being generated.
				codewriter.write("request.txAttr = " + beanInfo.getTxAttribute(m, (isLocalIntf ? BeanInfo.TYPE_LOCAL_HOME : BeanInfo.TYPE_HOME)) + ";");
			}
			codewriter.write("");

			//~ initialize return value
			writeInitializingReturnValue(methodType, codewriter, m);

			//~ write method body
			codewriter.write("try {");
			codewriter.TabIn();

			//invoke preInvokeHome
			codewriter.write("this.container.preInvokeHome(request);");

			//~ declare ejbBean
			if (methodType == 2 && !beanInfo.isBeanManaged)
				codewriter.write(beanInfo.beanClassName + " ejbBean = null;");
			else if (beanInfo.isEntity)
				codewriter.write(beanInfo.beanClassName + " ejbBean = (" + beanInfo.beanClassName + ") request.ejbContext.ejbBean;");
			else
				codewriter.write(beanInfo.beanClassName + " ejbBean = (" + beanInfo.beanClassName + ") ejbObject.getContext().ejbBean;");

			// The security check is written before any bean method is called.
			writeSecurityChecking(codewriter, isLocalIntf, m, null, methodID,
				beanInfo.isUseAccessControl());

			String name;
			switch(methodType) {
			case 1: //create method
				name = m.getName().substring(6);
				if (beanInfo.isUseAccessControl()) {
					// Bean-managed ejbCreate returns the primary key, which is kept for
					// registering the bean. Container-managed beans register without it.
					if (beanInfo.isEntity && !beanInfo.isConManaged)
						codewriter.cwrite("	java.lang.Object primaryKey = ");
					codewriter.write("EJBSecurity.runEJBBusinessCode(ejbBean, methodejbCreate" + methodID + "Obj, args);");
				} else {
					if (beanInfo.isEntity && !beanInfo.isConManaged)
						codewriter.cwrite("	java.lang.Object primaryKey = ");
					codewriter.cwrite("	ejbBean.ejbCreate" + name + "(");
					for (int i = 0; i < params.length; i++) {
						if (i != 0)
							codewriter.cwrite(", ");
						codewriter.cwrite("arg" + i);
					}
					codewriter.write(");");
				}

				// Entities are registered with the container after ejbCreate and before
				// ejbPostCreate, so the post-create call runs on a bean whose identity is already
				// known.
				if (beanInfo.isEntity) {
					if (!beanInfo.isConManaged)
						codewriter.write("	((BMEntityContainer)this.container).registerEJBBean(request, primaryKey);");
					else
						codewriter.write("	((CMEntityContainer)this.container).registerEJBBean(request);");

					if (beanInfo.isUseAccessControl()) {
						codewriter.write("EJBSecurity.runEJBBusinessCode(ejbBean, methodejbPostCreate"+ methodID + "Obj, args);");
					} else {
						codewriter.cwrite("	ejbBean.ejbPostCreate" + name + "(");
						for (int i = 0; i < params.length; i++) {
							if (i != 0)
								codewriter.cwrite(", ");
							codewriter.cwrite("arg" + i);
						}
						codewriter.write(");");
					}
					// With database insert delayed until ejbPostCreate, a container-managed bean
					// is registered again with the object and transaction once ejbPostCreate has
					// run.
					if (beanInfo.isConManaged)
						if (beanInfo.isDelayDatabaseInsertUntil().equals("ejbPostCreate"))
							codewriter.write("	((CMEntityContainer)this.container).registerEJBBean(ejbObject, request.tx);");
				}
				break;
			case 2: //finder method
				name = m.getName().substring(4);
				// Bean-managed finders get keys from ejbFind and let the container turn them into
				// EJB objects. Container-managed finders pass the raw arguments to findEntities
				// instead.
				if(!beanInfo.isConManaged) {
					codewriter.cwrite("	java.lang.Object pKeys = ");

					if(beanInfo.isUseAccessControl()) {
						codewriter.write("EJBSecurity.runEJBBusinessCode(ejbBean, methodejbFind" + name + methodID + "Obj, args);");
					} else { // without access control
						codewriter.cwrite("	ejbBean.ejbFind" + name + "( ");
						for (int i = 0; i < params.length; i++) {
							if (i != 0)
								codewriter.cwrite(", ");
							codewriter.cwrite("arg" + i);
						}
						codewriter.write(");");
					}

					codewriter.write("	returnValue = (" + m.getReturnType().getName() + ")((BMEntityContainer)this.container).getEJBObjectsOf(request, pKeys, isLocal," + isLocalIntf + ");");
				} else {
					codewriter.write("	java.lang.Object[] findargs = new Object[" + params.length + "];");
					for(int i = 0; i < params.length; i++) {
						// Primitive arguments are boxed with the wrapper class named by
						// getWrapperClassName, because findargs holds Objects.
						if (!params[i].isPrimitive())
							codewriter.write("	findargs[" + i + "] = arg" + i + ";");
						else {
							String wrapper = getWrapperClassName(params[i]);
							codewriter.write("	findargs[" + i + "] = new " + wrapper + "(arg" + i + ");");
						}
					}
					codewriter.write( "	returnValue = (" + m.getReturnType().getName() + ")((CMEntityContainer)this.container).findEntities(request, findargs, isLocal," + isLocalIntf + ");");
				}
				break;
			case 3: //normal method
				String homeMethodName = m.getName();
				// Same naming rule as in generateUserDefinedMethods, e.g. countAll gives
				// ejbHomeCountAll.
				homeMethodName = "ejbHome" + homeMethodName.substring(0,1).toUpperCase() + homeMethodName.substring(1);

				if (beanInfo.isUseAccessControl()) {
					// With access control, the reflective call and the conversion to the return
					// type are written by writeTypeConversion.
					writeTypeConversion(codewriter, m.getReturnType(), "method" + homeMethodName + methodID + "Obj");
				} else { //w/o access control
					if (m.getReturnType() != void.class)
						codewriter.cwrite("	returnValue = ");

					codewriter.cwrite("	ejbBean." + homeMethodName + "(");
					for (int i = 0; i < params.length; i++) {
						if (i != 0)
							codewriter.cwrite(", ");
						codewriter.cwrite("arg" + i);
					}
					codewriter.write(");");
				}
				break;
			}

			// Any Throwable is logged and stored in request.exception rather than thrown.
			// postInvokeHome always runs, and the handler written afterwards decides what to
			// rethrow once the environment is recovered.
			codewriter.write("} catch(Throwable ex) {");
			codewriter.write("	logger.log(Level." + JeusMessage_EJB11._7060_LEVEL.toString() + ", " +
			"\"" + ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7060) + "\"" + ",ex);");

			codewriter.write("	request.exception = ex;");	
			codewriter.write("} finally {");
			codewriter.write("	this.container.postInvokeHome(request);");
			codewriter.write("}");

			writeRecoveringEnvironment(codewriter, m, true);

			//~ write exception handler
			writeExceptionHandler(codewriter, exceptions);
		} else {
			writeRecoveringEnvironment(codewriter, m, false);
		}

		// Create methods return the new object. The local home returns the local object impl. The
		// remote home returns ejbObject itself for local calls, the IIOP stub when IIOP is
		// exported and in use, and otherwise the RMI stub. A ContainerException is logged and
		// wrapped in a RemoteException.
		switch(methodType) {
		case 1 : //create method
			if (isLocalIntf)
				codewriter.write("return (" + StringUtil.getTypeDeclaration(m.getReturnType()) + ")ejbObject.getEJBLocalObjectImpl();");
			else {
				codewriter.write("try {");
				codewriter.TabIn();
				codewriter.write("if(isLocal)");
				codewriter.write("	return (" + StringUtil.getTypeDeclaration(m.getReturnType()) + ")ejbObject;");
				codewriter.write("else if(container.exportIIOP && container.isIIOP())");
				codewriter.write("	return (" + StringUtil.getTypeDeclaration(m.getReturnType()) + ")ejbObject.getIIOPStub();");
				codewriter.write("else");
				codewriter.write("	return (" + StringUtil.getTypeDeclaration(m.getReturnType()) + ")ejbObject.getRMIStub();");
				codewriter.TabOut();
				codewriter.write("} catch (ContainerException nsoe) {");
      			codewriter.write("	logger.log(Level." + JeusMessage_EJB11._7070_LEVEL.toString() + ", " +
				"\"" + ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7070) + "\"" + ", nsoe);");
      			codewriter.write("	throw new java.rmi.RemoteException(\"" + ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7070) + "\", nsoe);");
				codewriter.write("}");
			}
			break;
		case 2 : //finder method
			codewriter.write("return (" + StringUtil.getTypeDeclaration(m.getReturnType())+ ")returnValue;");
			break;
		case 3 : //normal business method
			// Void home business methods emit no return statement.
			if (m.getReturnType() != void.class)
				codewriter.write("return (" + StringUtil.getTypeDeclaration(m.getReturnType()) + ")returnValue;");
			break;
		}
		codewriter.TabOut();
		codewriter.write("} finally {");
		codewriter.write("}");
	}

	/**
	 * Create methods need no returnValue, because they return from ejbObject directly.
	 */
	private void writeInitializingReturnValue(int methodType, CodeWriter codewriter, Method m)
	throws IOException {
		if(beanInfo.isEntity && methodType == 2) {
			// entity finders assign returnValue inside a try block, so it has to start out initialized
			codewriter.write(m.getReturnType().getName() + " returnValue = null;" );
			codewriter.write("");
		} else if (methodType == 3)
			writeInitializingReturnValueForNormalMethod(m, codewriter);
		codewriter.write("");
	}

	/**
	 * A RemoteException stored in the request is rethrown unchanged.
	 */
	protected void writeExceptionHandlerPerClass(CodeWriter codewriter) throws IOException {
		codewriter.write("if(request.exception instanceof RemoteException) {");
		codewriter.write("	throw (RemoteException)request.exception; ");
		codewriter.write("}");
	}

	/**
	 * Writes remove(Handle), which is generated only for the remote home. For stateless session
	 * beans the body is empty. Otherwise the request uses methodType 4.
	 */
	private void generateRemoveHandleMethod(CodeWriter codewriter)
	throws EJBSourceGeneratorException, IOException {

		//~ generate RemoveHandle method
		Class[] arg = new Class[1]; arg[0] = Handle.class;
		Method m;
		try {
			m = EJBHome.class.getDeclaredMethod("remove", arg);
		} catch(NoSuchMethodException ex) {
			throw new EJBSourceGeneratorException(JeusMessage_EJB11._7071);
		}

		int methodID = generator.getMethodID();
		// Declares the resource field that the generated calls pass as method<ID>Rsc.
		writeResourceFieldDeclaration(codewriter, methodID, false, m, true);

		codewriter.write("public final void remove(Handle handle) throws RemoteException, RemoveException");
		codewriter.write("{");
		codewriter.TabIn();
		if (!beanInfo.isStatelessSession) {
			writeSettingEnvironment(codewriter, false, m);
			codewriter.write("RemoteRequest request = new RemoteRequest();");
			codewriter.write("request.methodType = 4;");
			if (beanInfo.isEntity)
				codewriter.write("request.txAttr = " + beanInfo.getTxAttribute(m, BeanInfo.TYPE_HOME) + ";");
			codewriter.write("try {");
			codewriter.TabIn();

			// Entities remove by the primary key held in the handle: an RMIHandleImpl is read
			// directly, and any other handle is cast to IIOPHandleImpl. Session beans are removed
			// by instance key.
			if (beanInfo.isEntity) {
				codewriter.write("if(handle instanceof jeus.ejb.bean.objectbase.RMIHandleImpl)");
				codewriter.write("	container.removeWithPrimaryKey((Object)((jeus.ejb.bean.objectbase.RMIHandleImpl)handle).pkey, request, method" + methodID + "Rsc, new Object[] {handle});");
				codewriter.write("else");
				codewriter.write("	container.removeWithPrimaryKey((Object)((jeus.ejb.bean.objectbase.IIOPHandleImpl)handle).pkey, request, method" + methodID + "Rsc, new Object[] {handle});");
			} else
				codewriter.write("container.removeWithInstanceKey(handle, request, method" + methodID + "Rsc);");

			codewriter.write("} finally {");
			codewriter.TabIn();
			writeRecoveringEnvironment(codewriter, m, false);
			codewriter.TabOut();
			codewriter.write("}");
		}
		codewriter.TabOut();
		codewriter.write("}");
	}

	/**
	 * The local variant is written as __remove, so it does not clash with the remote
	 * remove(Object) generated into the same class.
	 */
	private void generateRemovePkeyMethod(CodeWriter codewriter, boolean isLocalIntf)
	throws EJBSourceGeneratorException, IOException {

		//~ generate RemovePrimarykey method
		Class[] arg = new Class[1]; arg[0] = Object.class;
		Method m;
		try {
			if (isLocalIntf)
				m = EJBLocalHome.class.getDeclaredMethod("remove",arg);
			else
				m = EJBHome.class.getDeclaredMethod("remove",arg);
		} catch (NoSuchMethodException ex) {
			throw new EJBSourceGeneratorException(JeusMessage_EJB11._7072);
		}
		int methodID = generator.getMethodID();
		writeResourceFieldDeclaration(codewriter, methodID, isLocalIntf, m, true);

		codewriter.write("public final void " + (isLocalIntf?"__":"") + "remove(Object primaryKey) throws RemoveException, RemoteException");
		codewriter.write("{");
		codewriter.TabIn();
		// Session beans have no primary key, so after the suspend check the generated method
		// always throws RemoveException.
		if (!beanInfo.isEntity) {
			writeSuspendChecking(codewriter, isLocalIntf,
				beanInfo.isClusteredDescriptor(generator.getDescriptor()));
			codewriter.write("");
			codewriter.write("throw new RemoveException(\"" +
				ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7073) + "\");");
		} else {
			writeSettingEnvironment(codewriter, isLocalIntf, m);
			codewriter.write("RemoteRequest request = new RemoteRequest();");
			codewriter.write("request.methodType = 4;");
			codewriter.write("request.txAttr = " + beanInfo.getTxAttribute(m, (isLocalIntf ? BeanInfo.TYPE_LOCAL_HOME : BeanInfo.TYPE_HOME)) + ";");
			codewriter.write("try {");

			codewriter.write("	container.removeWithPrimaryKey(primaryKey, request, method" + methodID + "Rsc, new Object[] {primaryKey} );");

			codewriter.write("} finally {");
			codewriter.TabIn();
			writeRecoveringEnvironment(codewriter, m, false);
			codewriter.TabOut();
			codewriter.write("}");
		}
		codewriter.TabOut();
		codewriter.write("}");
	}

	/**
	 * Writes the remote-only findByInstanceKey for clustered stateful beans, which hands the
	 * session ID to the stateful session container after the suspend check.
	 */
	private void generateFindByInstanceKey(CodeWriter codewriter)
	throws EJBSourceGeneratorException, IOException {

		codewriter.write("public final EJBObject findByInstanceKey(long sesID) " +
			"throws RemoteException");
		codewriter.write("{");
		codewriter.TabIn();

		writeSuspendChecking(codewriter, false, beanInfo.isClusteredDescriptor(generator.getDescriptor()));
		codewriter.write("");

		codewriter.write("return ((StatefulSessionContainer)container).findByInstanceKey(sesID);");
		codewriter.TabOut();
		codewriter.write("}");
	}

	/**
	 * True only when the local home is the default local home class and the type asked about is a
	 * local object or a local home.
	 */
	boolean isDefaultLocalHome(int intType) {
		return localClassName != null
		&& (localClassPackageName+"."+localClassName).equals("jeus.ejb.bean.objectbase.DefaultLocalHome")
		&& (intType == BeanInfo.TYPE_LOCAL_OBJECT || intType == BeanInfo.TYPE_LOCAL_HOME);
	}

	/**
	 * Maps the local flag to the home type constant used for lookups such as transaction
	 * attributes.
	 */
	protected int getGenerationType(boolean isLocalIntf) {
		return isLocalIntf ? BeanInfo.TYPE_LOCAL_HOME : BeanInfo.TYPE_HOME;
	}

	/**
	 * Maps the local flag to the interface label "LocalHome" or "Home".
	 */
	protected String getGenerationInterface(boolean isLocalIntf) {
		return isLocalIntf ? "LocalHome" : "Home";
	}
}
