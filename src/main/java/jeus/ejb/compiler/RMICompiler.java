package jeus.ejb.compiler;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import jeus.deploy.archivist.AbstractArchive;
import jeus.ejb.util.CodeWriter;
import jeus.service.archive.ArchiveClassLoader;
import jeus.util.StringUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.ejbHelper.CMEntityBeanPair;
import jeus.xml.binding.jeusDD.ClusteringType;

public class RMICompiler extends EJBCodeGenerator {
	// logger
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.compiler");

	// fs
	private static final String fs = System.getProperty("file.separator");
	private static final char fsc = fs.charAt(0);

	// information set by the constructor
	private ArchiveClassLoader loader;

	// information that may be set
	private ClusteringType clusterDesc;
	private boolean enableInstantQL = false;

	// information for processing
	private AbstractArchive tempArchive;

	protected static final int CW_BUFFER = 4096;

	/**
	 *  Compilers (for JEUS / RI)
	 */
	private static final JEUSRMICompilerConstant jeusCompilerConstant = new JEUSRMICompilerConstant();
	private static final JavaRMICompilerConstant javaCompilerConstant = new JavaRMICompilerConstant();

	private RMICompilerConstant compilerConstant;

	public RMICompiler(AbstractArchive tempArchive, ArchiveClassLoader loader, JavaCompilerInvoker compiler, boolean useJeusRmi)
			throws RMICompilerException {
		super(compiler);
		try {
			this.loader = loader;
		} catch (Throwable ex) {
			throw new RMICompilerException(JeusMessage_EJB11._7033, ex);
		}
		this.tempArchive = tempArchive;
		if (useJeusRmi)
			compilerConstant = jeusCompilerConstant;
		else
			compilerConstant = javaCompilerConstant;
	}

	@Override
	OutputStream makeFileOf(String className) throws IOException {
		return new BufferedOutputStream (tempArchive.addEntry(className.replace('.', fsc) + ".java"), CW_BUFFER);
	}

	public void compileEJB(String[] implementedHomeInterfaces
							, String appHomeImplName
							, String appObjectName
							, String appObjectImplName
							, BeanPair deployD
							, String keyClassName
							, int	 type
	) throws RMICompilerException{

		//set if clustering is enabled.
		clusterDesc = deployD.getClusterDesc();
		if(deployD instanceof CMEntityBeanPair
			&& ((CMEntityBeanPair)deployD).isEnableInstantQL()) {
			enableInstantQL = true;
		}

		int size = implementedHomeInterfaces.length;
		Class[] homeImplInterfaces = new Class[size];
		int index = -1;

		try {
			if(enableInstantQL) {
				homeImplInterfaces = new Class[size + 1];

				index = size;
				homeImplInterfaces[size] = loader.loadClass("jeus.ejb.bean.objectbase.EJBInstanceFinder"); // Default Instance Finder
			}
			for (index=0; index<implementedHomeInterfaces.length; index++)
				homeImplInterfaces[index] = loader.loadClass(implementedHomeInterfaces[index]);
		} catch(ClassNotFoundException e) {
			throw new RMICompilerException(JeusMessage_EJB11._7034, index == size ? "jeus.ejb.bean.objectbase.EJBInstanceFinder"
																: implementedHomeInterfaces[index], e);
		}

		/*
		 * get interfaces' methods
		 */

		Method[] interfacesMethods = null;
		interfacesMethods = getInterfacesMethods(homeImplInterfaces);

		Class appObject;
		try {
			appObject = loader.loadClass(appObjectName);
		} catch(ClassNotFoundException e) {
			throw new RMICompilerException(JeusMessage_EJB11._7034, appObjectName, e);
		}

		/*
		 * Generate Code
		 */

		ArrayList generatedFiles = new ArrayList();
		try {
			/*
			 * EJB Home
			 */
			Method[] ejbHomeMethods = getApplicationMethods(interfacesMethods);

			// Stub
			OutputStream out = null;
			String stubFileName;
			try {
				if (logger.isLoggable(JeusMessage_EJB11._7035_LEVEL))
					logger.log(JeusMessage_EJB11._7035_LEVEL, JeusMessage_EJB11._7035);
				stubFileName = appHomeImplName + "_Stub";
				out = makeFileOf(stubFileName);
				writeStub(out, homeImplInterfaces, appHomeImplName, ejbHomeMethods, true, -1);
				generatedFiles.add(stubFileName);
			} catch(Throwable e) {
				throw new RMICompilerException(JeusMessage_EJB11._7036, e);
			} finally {
				if(out != null) {
					try {
						out.close();
					} catch(Throwable t){}
				}
			}
				
			if (!deployD.useJeusRmi())
			{
				// Skeleton
				out = null;
				try {
					if (logger.isLoggable(JeusMessage_EJB11._7037_LEVEL))
						logger.log(JeusMessage_EJB11._7037_LEVEL, JeusMessage_EJB11._7037);
					String skelFileName = appHomeImplName + "_Skel";
					out = makeFileOf(skelFileName);
					writeSkeleton(out, appHomeImplName, ejbHomeMethods);
					generatedFiles.add(skelFileName);
				} catch(Throwable e) {
					throw new RMICompilerException(JeusMessage_EJB11._7038, e);
				} finally {
					if(out != null) {
						try {
							out.close();
						} catch(Throwable t){}
					}
				}
			}

			/*
			 * EJB Object
			 */
			Method[] ejbObjectMethods = getApplicationMethods(appObject.getMethods());

			// Stub
			out = null;
			try {
				if (logger.isLoggable(JeusMessage_EJB11._7039_LEVEL))
					logger.log(JeusMessage_EJB11._7039_LEVEL, JeusMessage_EJB11._7039);
				stubFileName = appObjectImplName + "_Stub";
				out = makeFileOf(stubFileName);
				writeStub(out, new Class[] {appObject}, appObjectImplName, ejbObjectMethods, false, type);
				generatedFiles.add(stubFileName);
			} catch(Throwable e) {
				throw new RMICompilerException(JeusMessage_EJB11._7040, e);
			} finally {
				if(out != null) {
					try {
						out.close();
					} catch(Throwable t){}
				}
			}

			if (!deployD.useJeusRmi())
			{				
				// Skeleton
				out = null;
				try{
					if (logger.isLoggable(JeusMessage_EJB11._7041_LEVEL))
						logger.log(JeusMessage_EJB11._7041_LEVEL, JeusMessage_EJB11._7041);
					String skelFileName = appObjectImplName + "_Skel";
					out = makeFileOf(skelFileName);
					writeSkeleton(out, appObjectImplName, ejbObjectMethods);
					generatedFiles.add(skelFileName);
				} catch(Throwable e) {
					throw new RMICompilerException(JeusMessage_EJB11._7042, e);
				} finally {
					if(out != null) {
						try {
							out.close();
						} catch(Throwable t){}
					}
				}
			}

			/*
			 * compile
			 */
			try {
				compile_generatedFiles((String[]) generatedFiles.toArray(new String[0]));
			} catch (Throwable t) {
				throw new RMICompilerException(JeusMessage_EJB11._7043, t);
			}
		} finally {
			if (logger.isLoggable(JeusMessage_EJB11._7044_LEVEL))
				logger.log(JeusMessage_EJB11._7044_LEVEL, JeusMessage_EJB11._7044);
		}
	}

	private Method[] getInterfacesMethods(Class [] homeImplInterfaces) {
		/*
		 * get interfaces' methods
		 */
		int interfaceNum = homeImplInterfaces.length;
		Method[][] methods = new Method[interfaceNum][];

		int methodNum = 0;
		for (int i=0; i<interfaceNum; i++) {
			Class homeImplInterface = homeImplInterfaces[i];
			methods[i] = homeImplInterface.getMethods();
			methodNum += methods[i].length;
		}

		// Make arrays to a method array
		Method[] interfacesMethods = new Method[methodNum];

		int interfacesMethodsIndex = 0;
		for (int j = 0; j < interfaceNum; j++) {
			Method[] interfaceMethods = methods[j];
			for(int k = 0; k < interfaceMethods.length; ++k)
				interfacesMethods[interfacesMethodsIndex++] = interfaceMethods[k];
		}
		return interfacesMethods;
	}

	private Method[] getApplicationMethods(Method[] appMethods) throws RMICompilerException {
		/*
		 * get methods in inheriting interfaces
		 * 1. examine if exist duplicated methods in EJB Home interfaces
		 * 2. if examined, delete
		  */
		try {
			if (appMethods.length == 0)
				return appMethods;

			// get applicationmethods
			/*
			 This method search duplicated methods in interfaces which inherits each other.
			 and delete duplicated ones.
			 */
			for(int i = 0; i < appMethods.length-1; ++i) {
				Method method1 = appMethods[i];
				if(method1 == null)
					continue;

				Class[] paramTypes1 = method1.getParameterTypes();
				Class[] exceptions1 = method1.getExceptionTypes();

			checkPair:
				for(int j = i+1; j < appMethods.length; j++) {
					Method method2 = appMethods[j];
					if(method2 == null || !method2.getName().equals(method1.getName()))
						continue;

					Class[] paramTypes2 = method2.getParameterTypes();

					// priority for argument
					if(paramTypes1.length != paramTypes2.length) // examine argument
						continue;

					/*
					priority for argument type
					assume [ M1(T1) > M2(T2) ] iff [T1 > T2] or [M1 and M2 have same argument type]
					*/
					int k = 0;
					if(paramTypes1.length != 0) { // only if argument type exists
						for ( ; k < paramTypes1.length; k++) {
							// examine argument type
							if (paramTypes1[k] != paramTypes2[k])
								break;
						}
					}

					if(k == paramTypes1.length) {
						/*
						 priority for exception
						 assume [ M1{T1} > M2{T2} ] iff [T1 > T2]
						*/

						// get the exceptions of this method
						Class[] exceptions2 = method2.getExceptionTypes();

						if(isSubExceptions(exceptions2, exceptions1)) {
							appMethods[j] = null;
						} else if(isSubExceptions(exceptions1, exceptions2)) {
							// op2 is narrower than op1, so drop op1
							appMethods[i] = null;
							break checkPair;
						}
					}
				}
			}

			// remove null elements from array
			ArrayList result = new ArrayList();
			for (int i = 0; i < appMethods.length; i++) {
				if (appMethods[i] != null)
					result.add(appMethods[i]);
			}
			
			int size = result.size();
			Method[] methods = (Method[]) result.toArray(new Method[0]);
			ArrayList sorted = new ArrayList(size);
			for(int i = 0; i < size-1; ++i) {
				int idx = i;
				String biggest = methods[i].getName();
			nextMethod:
				for(int j = i+1; j < size; ++j) {
					String curr = methods[j].getName();
					if(biggest.compareTo(curr) < 0) {
						biggest = curr;
						idx = j;
					} else if(biggest.compareTo(curr) == 0) {
						Class[] paramTypes2 = methods[idx].getParameterTypes();
						Class[] paramTypes3 = methods[j].getParameterTypes();

						int paramsize2 = paramTypes2.length;
						int paramsize3 = paramTypes3.length;
						
						if(paramsize2 == paramsize3) {
							for ( int k = 0; k < paramsize2; ++k) {

								String biggestArg = paramTypes2[k].getName();
								String currArg    = paramTypes3[k].getName();
								if(biggestArg.compareTo(currArg) < 0) {
									biggest = curr;
									idx = j;
									continue nextMethod;
								}
							}
						} else if(paramsize2 > paramsize3) {
							biggest = curr;
							idx = j;
						}
					}
				}
				if(idx != i) {
					// swap
					Method tmp = methods[i];
					methods[i] = methods[idx];
					methods[idx] = tmp;
				}
				sorted.add(methods[i]);
			}
			sorted.add(methods[size-1]);

			appMethods = (Method[]) sorted.toArray(new Method[0]);
		} catch (Throwable e) {
			throw new RMICompilerException(JeusMessage_EJB11._7052, e);
		}
		return appMethods;
	}

	private boolean isSubExceptions(Class[] exceptions1, Class[] exceptions2) {
		for (int k = 0; k < exceptions2.length; k++) {
			if (!RuntimeException.class.isAssignableFrom(exceptions2[k])) {
				int j;
				for (j = 0; j < exceptions1.length; j++) {
					if (exceptions1[j].isAssignableFrom(exceptions2[k]))
						break;
				}
				if (j == exceptions1.length)
					return false;
			}
		}
		return true;
	}

	private String getOperationString(Method method) {
		Class[] parameters = method.getParameterTypes();

		String operation = StringUtil.getTypeDeclaration(method.getReturnType()) + " " + method.getName() + "(";
		for(int i = 0; i < parameters.length; ++i) {
			if(i > 0)
				operation += ", ";
			operation += StringUtil.getTypeDeclaration(parameters[i]);
		}
		operation += ")";

		return operation;
	}

	/*
	 * Stub Generator
	 */

	/**
	 * write stub to out
	 */
	private void writeStub(OutputStream out,
						   Class[] remoteInterfaceClasses,
						   String className,
						   Method[] methods,
						   boolean isEJBHome,
						   int     type) throws RMICompilerException, IOException
	{
		CodeWriter p = new CodeWriter(out);

		String stubClassName = StringUtil.cutPackagePart(className + "_Stub");

		p.write("// This is generated by JEUS RMI Compiler.");
		p.write("// Do not edit any part of this.");
		p.write("package " + className.substring(0, className.lastIndexOf('.')) + ";");
		p.write("");
		p.write("import java.util.*;");
		p.write("import java.rmi.RemoteException;");
		p.write("import javax.naming.*;");
		p.write("");

		p.write("public final class " + stubClassName);
		p.TabIn();
		p.write("extends " + compilerConstant.getHomeStubSuperClassName());
		p.cwrite("implements ");
		for(int j = 0; j < remoteInterfaceClasses.length; ++j) {
			if(j != 0)
				p.write(",");

			p.cwrite(remoteInterfaceClasses[j].getName());
		}

		p.write("");
		p.TabOut();
		p.write("{");
		p.TabIn();

		p.write("private static final " + compilerConstant.getOperationClassName() + "[] operations = {");
		p.TabIn();

		int i;
		for(i = 0; i < methods.length; ++i) {
			if(i > 0)
				p.write(",");
			p.cwrite("new " + compilerConstant.getOperationClassName() + "(\"" + getOperationString(methods[i]) + "\")");
		}

		p.write("");
		p.TabOut();
		p.write("};");
		p.write("");

		p.write("private static final long interfaceHash = "
				       + computeInterfaceHash(methods) + "L;");
		p.write("");

		compilerConstant.writeStubStaticInitializer(p, remoteInterfaceClasses, className);

		boolean clustering = false;
		if(clusterDesc != null && clusterDesc.getEnableClustering()) {
			clustering = true;
		}

		p.write("// constructors");
		p.write("public " + stubClassName + "() {");

		p.TabIn();
		p.write("super();");
		if(clustering) {
			writeStubClusterSupportCreation(p, isEJBHome, type);
		}
		p.TabOut();
		p.write("}");

		p.write("public " + stubClassName + "(" + compilerConstant.getRemoteRefQualifiedClassName() + " ref) {");
		p.TabIn();
		p.write("super(ref);");

		if(clustering) {
			writeStubClusterSupportCreation(p, isEJBHome, type);
		}
		p.TabOut();
		p.write("}");

		p.write("");
		if(methods.length > 0)
			p.write("// methods from remote interfaces");

		for(i = 0; i < methods.length; ++i) {
			p.write("");
			if(clustering)
				writeStubMethod(isEJBHome, p, methods[i], i, clustering, BeanPair.matchMethodInList(clusterDesc, isEJBHome, methods[i]));
			else
				writeStubMethod(isEJBHome, p, methods[i], i, false, false);
		}

		p.TabOut();
		p.write("}");

		p.close();
	}

	private void writeStubClusterSupportCreation(CodeWriter p, boolean isEJBHome, int type) throws IOException {
		p.write("clusterSupport = jeus.ejb.bean.rmi.StubClusterSupport.createStubClusterSupport(");
		p.TabIn();
		if(isEJBHome) {
			p.write("jeus.ejb.bean.rmi.StubClusterSupport.HOME_CLUSTER");
		} else if(type == BeanInfo.TYPE_STATELESS) { // stateless session bean
			p.write("jeus.ejb.bean.rmi.StubClusterSupport.STATELESS_CLUSTER");
		} else if(type == BeanInfo.TYPE_STATEFUL) { // stateful session bean
			p.write("jeus.ejb.bean.rmi.StubClusterSupport.STATEFUL_CLUSTER");
		} else {
			p.write("jeus.ejb.bean.rmi.StubClusterSupport.ENTITY_CLUSTER");
		}
		p.write(", this);");
		p.TabOut();
	}

	private void writeStubMethod(boolean isEJBHome, CodeWriter p, Method method, int opnum, boolean clustering, boolean idempotent)
			throws RMICompilerException, IOException
	{
		String methodName = method.getName();
		Class returnType = method.getReturnType();
		Class[] exceptionTypes = method.getExceptionTypes();
		Class[] paramTypes = method.getParameterTypes();
		String[] paramNames = new String[paramTypes.length];

		int i;
		for(i = 0; i < paramTypes.length; ++i)
			paramNames[i] = "param_" + (i + 1);

		Vector catchList = new Vector();
		catchList.add(RuntimeException.class);
		catchList.add(RemoteException.class);

		for(i = 0; i < exceptionTypes.length; ++i) {
			// Exception or a supertype of it is declared: no specific catch clauses needed
			if(exceptionTypes[i].isAssignableFrom(Exception.class)) {
				catchList.clear();
				break;
			}
			if(Exception.class.isAssignableFrom(exceptionTypes[i])) {
				int j;
				for(j = 0; j < catchList.size(); ) {
					Class exception = (Class) catchList.elementAt(j);

					if(exception.isAssignableFrom(exceptionTypes[i])) {
						break;
					} else if(exceptionTypes[i].isAssignableFrom(exception)) {
						catchList.removeElementAt(j);
					} else {
						++j;
					}
				}

				if(j == catchList.size())
					catchList.addElement(exceptionTypes[i]);
			}
		}

		compilerConstant.writeMethodInitializer(p, method, paramTypes);

		p.write("// implementation of " + getOperationString(method));
		p.cwrite("public " + StringUtil.getTypeDeclaration(returnType) + " " + methodName + "(");
		writeParamTypesAndNames(paramTypes, p, paramNames);
		p.write(")");

		p.TabIn();

		if(exceptionTypes.length > 0) {
			p.cwrite("throws ");

			for(i = 0; i < exceptionTypes.length; ++i) {
				if(i > 0)
					p.cwrite(", ");
				p.cwrite(exceptionTypes[i].getName());
			}
			p.write("");
		}

		p.TabOut();
		p.write("{");
		p.TabIn();

		if(!returnType.getName().equals("void")) {
			compilerConstant.writeReturnVariable(p, returnType);
		}

		p.write("try {");
		p.TabIn();

		if(clustering) {
			p.write("String currExportName;");
			p.write(compilerConstant.getRemoteObjectClassName() + " currStub;");
			p.write("");
			p.write("while(true) {");
			p.TabIn();
			p.write("synchronized(clusterSupport)");
			p.write("{");
			p.write("\tcurrExportName = clusterSupport.getExportName();");
			p.write("\tcurrStub = (" + compilerConstant.getRemoteObjectClassName() + ") clusterSupport.getStub();");
			p.write("}");
			p.write("");
			p.write(compilerConstant.getRemoteRefQualifiedClassName() + " ref = currStub.getRef();");
			p.write("try {");
			p.TabIn();

			compilerConstant.writeCallOperation(p, "currStub", opnum, method, paramNames, paramTypes);
		} else {
			p.write(compilerConstant.getRemoteRefQualifiedClassName() + " ref = this.getRef();");
			compilerConstant.writeCallOperation(p, "this", opnum, method, paramNames, paramTypes);
		}

		compilerConstant.writeAfterCallOperation(p, "this", opnum, paramTypes, paramNames, returnType);

		if(returnType.getName().equals("void")) {
			p.write("return;");
		} else {
			if (clustering && isEJBHome) {
				p.write("if(result instanceof jeus.ejb.bean.objectbase.JEUSClusterStub) {");
				p.write("\t((jeus.ejb.bean.objectbase.JEUSClusterStub)result).__jeus_setCluster(clusterSupport.getExportName(), clusterSupport.getCluster());");
				p.write("}");
			}
			compilerConstant.writeReturnOperation(p, returnType);
		}

		if(clustering) {
			p.TabOut();
			p.write("} catch(java.rmi.RemoteException ex) {");
			p.TabIn();
			p.write("clusterSupport.handleException(ex, currExportName, " + idempotent + ");");
			p.TabOut();
			p.write("}");
			p.write("");
			p.TabOut();
			p.write("}");
		}

		p.TabOut();
		p.write("} catch (java.rmi.ServerException e) {");
		p.TabIn();
		p.write("if(e.detail != null && e.detail instanceof java.rmi.RemoteException)");
		p.write("\tthrow (java.rmi.RemoteException)e.detail;");
		p.write("else");
		p.write("throw e;");

		if(catchList.size() > 0) {
			for(Enumeration exceptionClasses = catchList.elements(); exceptionClasses.hasMoreElements();) {
				Class ex = (Class) exceptionClasses.nextElement();
				p.TabOut();
				p.write("} catch (" + ex.getName() + " e) {");
				p.TabIn();
				p.write("throw e;");
			}

			p.TabOut();
			p.write("} catch (java.lang.Exception e) {");
			p.TabIn();
			p.write("throw new java.rmi.UnexpectedException(\"undeclared checked exception\", e);");
		}

		p.TabOut();
		p.write("}");

		p.TabOut();
		p.write("}");
	}

	static public void writeParamTypesAndNames(Class[] paramTypes, CodeWriter p, String[] paramNames) throws IOException {
		for(int i = 0; i < paramTypes.length; ++i) {
			if(i > 0)
				p.cwrite(", ");

			p.cwrite(StringUtil.getTypeDeclaration(paramTypes[i]) + " " + paramNames[i]);
		}
	}

	/*
	 * Skeleton Generator
	 */

	/**
	 * write skeleton to out
	 */
	private void writeSkeleton (OutputStream out, String className,
			Method[] methods) throws RMICompilerException, IOException
	{
		CodeWriter p = new CodeWriter(out);

		int i;

		String skelClassName = StringUtil.cutPackagePart(className + "_Skel");

		p.write("// This is generated by JEUS RMI Compiler.");
		p.write("// Do not edit any part of this.");
		p.write("package " + className.substring(0, className.lastIndexOf('.')) + ";");
		p.write("");
		p.write("import jeus.util.*;");
		p.write("import java.util.logging.Level;");
		p.write("import java.rmi.RemoteException;");
		p.write("");

		p.write("public final class " + skelClassName);
		p.TabIn();
		p.write("extends jeus.ejb.bean.rmi.RMISkeleton");
		p.TabOut();
		p.write("{");
		p.TabIn();

		p.write("private static final java.rmi.server.Operation[] operations = {");
		p.TabIn();
		for(i = 0; i < methods.length; ++i) {
			if(i > 0)
				p.write(",");
			p.cwrite("new java.rmi.server.Operation(\""
					+ getOperationString(methods[i]) + "\")");
		}

		p.write("");
		p.TabOut();
		p.write("};");
		p.write("");

		p.write("public static final long interfaceHash = "
				+ computeInterfaceHash(methods) + "L;");
		p.write("");

		p.write("public " + skelClassName + "() {");
		p.write("}");
		p.write("");
		p.write("public java.rmi.server.Operation[] getOperations() {");
		p.TabIn();
		p.write("return (java.rmi.server.Operation[]) operations.clone();");
		p.TabOut();
		p.write("}");
		p.write("");

		p.write("public " + "void dispatch(" + "java.rmi.Remote  obj"
				+ ", java.rmi.server.RemoteCall call" + ", int opnum"
				+ ", long hash)");

		p.TabIn();
		p.write("throws " + "java.lang.Exception");
		p.TabOut();
		p.write("{");
		p.TabIn();

		p.write("if (hash != interfaceHash)");
		p.TabIn();
		p.write("throw new " + "java.rmi.server.SkeletonMismatchException"
				+ "(\"interface hash mismatch\");");
		p.TabOut();
		p.write("");
		p.write(className + " server = (" + className + ") obj;");

		p.write("if (server instanceof jeus.ejb.bean.rmi.RMIInterceptorProvider) {");
		p.write("\tsetServerInterceptor((jeus.ejb.bean.rmi.RMIInterceptorProvider) server);");
		p.write("}");
		p.write("try {");
		p.TabIn();

		// if methods' size is less than 100, it's all right. in the other ways, we should change their implementation.
		if(methods.length < 100) {
			p.write("switch (opnum) {");
			p.TabIn();

			for(int opnum = 0; opnum < methods.length; ++opnum)
				writeSkeletonDispatchCase(p, methods[opnum], opnum);

			p.TabOut();
			p.write("default:");
			p.TabIn();
			p.write("throw new java.rmi.UnmarshalException(\"invalid method number\");");
			p.TabOut();
			p.write("}");
		} else { // if(methods.length < 100)

			int opnum;
			for (opnum = 0; opnum < methods.length; opnum += 100) {
				if(opnum != 0)
					p.cwrite("else ");

				p.write("if(" + opnum + " <= opnum && opnum < "
								+ (opnum + 100) + ")");
				p.write("\t__switchFunction" + opnum
								+ "(server, call, opnum);");
			}
			p.write("else");
			p.write("\tthrow new java.rmi.UnmarshalException(\"invalid method number\");");
		}

		p.TabOut();
		p.write("} catch (RuntimeException t) {");
			p.write("\tif( !(t instanceof javax.ejb.EJBException) )");
			p.write("\t\tlogger.log(Level.WARNING, \"a problem in dispatch()\",t);");
		p.write("\tthrow t;");
		p.write("}");
		p.TabOut();
		p.write("}");
		p.write("");

		if(methods.length >= 100) {
			int opnum;
			for(opnum = 0; opnum < methods.length; opnum += 100)
				writeSwitchFunction(p, className, methods, opnum);
		}

		p.TabOut();
		p.write("}");

		p.close();
	}

	private void writeSwitchFunction(CodeWriter p, String className,
			Method[] methods, int opnum) throws RMICompilerException,
			IOException {
		p.write("public void " + "__switchFunction" + (opnum) + "("
				+ className + " server" + ", java.rmi.server.RemoteCall call"
				+ ", int opnum)" + " throws java.lang.Exception");
		p.write("{");
		p.TabIn();

		p.write("switch (opnum) {");
		p.TabIn();

		int end = ((opnum + 100) < methods.length ? (opnum + 100)
				: methods.length);

		for(int i = opnum; i < end; ++i)
			writeSkeletonDispatchCase(p, methods[i], i);

		p.TabOut();
		p.write("default:");
		p.TabIn();
		p.write("throw new java.rmi.UnmarshalException(\"invalid method number\");");
		p.TabOut();
		p.write("}");

		p.TabOut();
		p.write("}");
	}

	private void writeSkeletonDispatchCase(CodeWriter p, Method method,
			int opnum) throws RMICompilerException, IOException {
		String methodName = method.getName();
		Class returnType = method.getReturnType();
		Class[] paramTypes = method.getParameterTypes();
		String[] paramNames = new String[paramTypes.length];

		int i;

		for(i = 0; i < paramTypes.length; ++i)
			paramNames[i] = "param_" + (i + 1);

		p.write("case " + opnum + ": // "
				+ getOperationString(method));
		p.write("{");
		p.TabIn();

		if(paramTypes.length + 2 > 0) {
			for(i = 0; i < paramTypes.length; ++i) {
				p.write(StringUtil.getTypeDeclaration(paramTypes[i]) + " "
								+ paramNames[i] + ";");
			}

			p.write("try {");
			p.TabIn();

			p.write("try {");
			p.TabIn();
			p.write("callServerInterceptor(call);");
			p.write("java.io.ObjectInput in = call.getInputStream();");

			for(i = 0; i < paramTypes.length; ++i) {
				JavaRMICompilerConstant.writeUnmarshalArgument(p, "in", paramTypes[i], paramNames[i]);
				p.write(";");
			}
			p.TabOut();
			p.write("} catch (java.rmi.RemoteException e) {");
			p.TabIn();
			p.write("throw e;");
			p.TabOut();
			p.write("} catch (java.io.IOException e) {");
			p.TabIn();
			p.write("throw new java.rmi.UnmarshalException(\"error unmarshalling arguments\", e);");
			p.TabOut();
			p.write("} finally {");
			p.TabIn();
			p.write("call.releaseInputStream();");
			p.TabOut();
			p.write("}");
		} else {
			p.write("call.releaseInputStream();");
		}
		p.write("java.io.ObjectOutput out;");

		if(!returnType.getName().equals("void"))
			p.write(StringUtil.getTypeDeclaration(returnType) + " result;");

		p.write("try {");
		p.TabIn();
		if(!returnType.getName().equals("void")) {
			p.cwrite("result = ");
		}
		p.cwrite("server." + methodName + "(");

		for(i = 0; i < paramNames.length; ++i) {
			if(i > 0)
				p.cwrite(", ");
			p.cwrite(paramNames[i]);
		}

		p.write(");");
		p.TabOut();
		p.write("} catch(Exception e) {");
		p.TabIn();
		p.write("try {");
		p.TabIn();

		p.write("exceptionOccurred(e);");
		p.TabOut();
		p.write("} catch (Throwable ex) {");
		p.TabIn();
		p.write("if (ex instanceof Exception)");
		p.TabIn();
		p.write("throw (Exception) ex;");
		p.TabOut();
		p.write("else");
		p.TabIn();
		p.write("throw (Error) ex;");
		p.TabOut();
		p.TabOut();
		p.write("}");
		p.write("");
		
		p.write("throw e;");
		p.TabOut();
		p.write("}");
		p.write("try {");
		p.TabIn();
		p.write("out = callAfterServerInterceptor(call);");
		p.TabOut();
		p.write("} catch (java.io.IOException e) {");
		p.TabIn();
		p.write("throw new java.rmi.MarshalException(\"error marshalling return\", e);");
		p.TabOut();
		p.write("}");

		if(!returnType.getName().equals("void")) {
			p.write("try {");
			p.TabIn();
			JavaRMICompilerConstant.writeMarshalArgument(p, "out", returnType, "result");
			p.write(";");
			p.TabOut();
			p.write("} catch (java.io.IOException e) {");
			p.TabIn();
			p.write("throw new java.rmi.MarshalException(\"error marshalling return\", e);");
			p.TabOut();
			p.write("}");
		}
		p.TabOut();
		p.write("} finally {");
		p.TabIn();
		p.write("handleFinally();");
		p.TabOut();
		p.write("}");
		p.write("break;");
		p.TabOut();
		p.write("}");
	}


	/**
	 * Computes stub/skeleton interface hash for class.
	 */
	private long computeInterfaceHash(Method[] remoteMethods) throws RMICompilerException {
		long hash = 0;
		ByteArrayOutputStream sink = new ByteArrayOutputStream(512);
		try {
			MessageDigest md = MessageDigest.getInstance("SHA");
			DataOutputStream out = new DataOutputStream(new DigestOutputStream(sink, md));

			// stub version
			int version = 1;
			out.writeInt(version);

			for(int i = 0; i < remoteMethods.length; ++i)
				out.writeUTF(getOperationString(remoteMethods[i]));

			out.flush();

			byte hasharray[] = md.digest();
			for(int i = 0; i < Math.min(8, hasharray.length); ++i)
				hash += (long) (hasharray[i] & 0xFF) << (i * 8);
		} catch (Throwable e) {
			throw new RMICompilerException(JeusMessage_EJB11._7048, e);
		}
		return hash;
	}

	private String[] makeCompileCommand(String[] fileNames) {
		String[] args = new String[fileNames.length];

		for (int i= 0; i < fileNames.length; i++)
			args[i] = tempArchive.getArchiveUri()+ fs + fileNames[i].replace('.', fsc) + ".java";
		
		return args;
	}

	private void compile_generatedFiles (String[] fileNames) throws EJBSourceGeneratorException {
		String[] compile_args = makeCompileCommand(fileNames);
		super.compileGeneratedSources(compile_args, false);
	}
}
