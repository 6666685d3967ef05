/*
 * Builds two classes at run time with ASM bytecode and defines them in the archive class loader.
 * The first is an interface declaring the bean's overridable public instance methods. The second
 * is a subclass of the bean that forwards its public methods to a delegator field typed by that
 * interface. An interface entry point must run before either subclass entry point, since the
 * subclass's field, setter and forwarding calls all use the stored genInterface. The setter
 * implements GeneratedInterfaceProvider and stores the given proxy as delegator, and non-public
 * instance methods of the bean are overridden to throw EJBException.
 */
package jeus.ejb.generator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashSet;

import javax.resource.spi.endpoint.MessageEndpoint;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.EJBUtils;
import jeus.server.Server;
import jeus.service.archive.ArchiveClassLoader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;
import jeus.util.codegen.CodeUtil;
import jeus.util.properties.JeusEJBProperties;

public class NoInterfaceViewGenerator extends ClassGenerator {

	public static String genIntfNamePrefix = "__genLocalIntfFor__";
	public static String genSubClassNamePrefix = "__genSubClassFor__";

	private static String delegatorFieldName = "delegator";
	private Class beanClass;
	private String beanInnerClassName;

	// generated one
	private Class genInterface;
	private String fullGeneratedInterfaceName;
	private String fullGeneratedInnerInterfaceName;
	private String fullGeneratedSubClassName;
	private String fullGeneratedSubInnerClassName;

	/**
	 * Both flags make ASM compute stack map frames and the max stack and locals, so the figures
	 * passed to visitMaxs below are recomputed from the code.
	 */
	private static final int INTF_FLAGS = ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS;

	/**
	 * Names are built from the bean's package and simple name with the two prefixes. Each name has
	 * a dotted form, used to define the class, and a slash-separated internal form, used inside
	 * the bytecode.
	 */
	protected NoInterfaceViewGenerator(FileArchive fileArchive, ClassLoader classLoader, Class beanClass) {
		super(fileArchive, classLoader);
		this.beanClass = beanClass;

		String beanClassName = beanClass.getName();
		String packageName = EJBUtils.getClassPackageName(beanClassName);
		String beanClassSimpleName = EJBUtils.getClassSimpleName(beanClassName);

		String generatedInterfaceName = constructClassName(packageName, "", genIntfNamePrefix, beanClassSimpleName);
		fullGeneratedInterfaceName = CodeUtil.getFullClassName(packageName, generatedInterfaceName);
		fullGeneratedInnerInterfaceName = convertClassName(fullGeneratedInterfaceName);

		String generatedSubClassName = constructClassName(packageName, "", genSubClassNamePrefix, beanClassSimpleName);
		fullGeneratedSubClassName = CodeUtil.getFullClassName(packageName, generatedSubClassName);
		fullGeneratedSubInnerClassName = convertClassName(fullGeneratedSubClassName);

		beanInnerClassName = convertClassName(beanClassName);
	}

	public Class generateLocalBusinessInterface() throws IOException {
		return generateInterface(null);
	}

	public Class generateMessageEndpointInterface() throws IOException {
		return generateInterface(new String[] { Type.getType(MessageEndpoint.class).getInternalName() });
	}

	private Class generateInterface(String[] interfaces) throws IOException {

		// The class file targets Java 7, and as an interface it must be public abstract with
		// Object as its superclass.
		ClassWriter cw = new ClassWriter(INTF_FLAGS);

		// make interface
		cw.visit(Opcodes.V1_7, Opcodes.ACC_PUBLIC + Opcodes.ACC_ABSTRACT + Opcodes.ACC_INTERFACE,
		        fullGeneratedInnerInterfaceName, null, convertClassName(Object.class.getName()), interfaces);

		// find only the bean method
		for (Method m : beanClass.getMethods()) {
			// getMethods returns public methods, inherited ones included; Object's methods and
			// static or final ones are skipped.
			if (qualifiedAsBeanMethod(m)) {
				// generate interface method
				generateInterfaceMethod(cw, m);
			}
		}

		cw.visitEnd();
		byte[] bytes = cw.toByteArray();
		// The copy is named by the dotted class name plus .class directly under the generated
		// directory, not in package folders. A failure on close is ignored, while a failure on
		// write propagates.
		if(JeusEJBProperties.EJB_GEN_NO_INTERFACE_VIEW_FILES) {
			// write the generated interface to the generated directory as well
			FileArchive fileArchive = Server.getInstance().getGeneratedDirHome();
			OutputStream output = null;
			try {
				File interfaceFile = new File(fileArchive.getFile() + File.separator + fullGeneratedInterfaceName + ".class");
				output = new FileOutputStream(interfaceFile);
				output.write(bytes);
				output.flush();
			} finally {
				try {
					if (output != null)
						output.close();
				} catch (IOException ie) {
				}
			}
		}
		// Defined under the dotted name; the cast requires the loader given to the constructor to
		// be an ArchiveClassLoader. The stored class is what the subclass step reads.
		genInterface =  ((ArchiveClassLoader) this.loader).defineClass(fullGeneratedInterfaceName, bytes);
		return genInterface;
	}

	private boolean qualifiedAsBeanMethod(Method m) {

		if (m.getDeclaringClass() == Object.class) {
			return false;
		}

		int mod = m.getModifiers();
		if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
			return false;
		}

		return true;
	}

	private static void generateInterfaceMethod(ClassVisitor cv, Method m) {

		String methodName = m.getName();
		Type returnType = Type.getReturnType(m);
		Type[] argTypes = Type.getArgumentTypes(m);

		org.objectweb.asm.commons.Method method = new org.objectweb.asm.commons.Method(methodName,
		        returnType, argTypes);
		// Abstract with no code, so endMethod only closes the declaration; the bean method's
		// exceptions are copied onto it.
		GeneratorAdapter cg = new GeneratorAdapter(Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, method, null,
		        getExceptionTypes(m), cv);
		cg.endMethod();
	}

	/**
	 * Returns null rather than an empty array when nothing is declared; ASM takes null as an empty
	 * throws list.
	 */
	private String[] getExceptionArray(Method m) {
		String[] exString = null;	

		// exceptions handling
		Class[] exceptions = m.getExceptionTypes();
		if (exceptions.length > 0) {
			exString = new String[exceptions.length];
			for (int i = 0; i < exceptions.length; i++) {
				exString[i] = convertClassName(exceptions[i].getName());
			}
		}
		return exString;
	}

	public Class generateMessageEndpointBeanSubClass() throws IOException, NoSuchMethodException {
		return generateBeanSubClass(new Class<?>[] { MessageEndpoint.class });
	}

	public Class generateBeanSubClass() throws IOException, NoSuchMethodException {
		return generateBeanSubClass(new Class<?>[] {});
	}

	private Class generateBeanSubClass(Class<?>[] givenInterfaces) throws IOException, NoSuchMethodException {
		// The first slot always holds GeneratedInterfaceProvider and the given interfaces follow,
		// e.g. GeneratedInterfaceProvider then MessageEndpoint for the message endpoint variant.
		String[] interfazes = new String[givenInterfaces.length + 1];
		interfazes[0] = convertClassName(GeneratedInterfaceProvider.class.getName());
		for (int i = 0; i < givenInterfaces.length; i++) {
			interfazes[i + 1] = convertClassName(givenInterfaces[i].getName());
		}
		
		ClassWriter cw = new ClassWriter(INTF_FLAGS);

		// class
		cw.visit(Opcodes.V1_7, Opcodes.ACC_PUBLIC + Opcodes.ACC_SUPER, fullGeneratedSubInnerClassName, null,
		        beanInnerClassName, interfazes);

		// field
		String fldDesc = Type.getDescriptor(genInterface);
		// Stays null until setGeneratedIntfProxy runs, so a forwarding method called before that
		// throws NullPointerException.
		FieldVisitor fv = cw.visitField(Opcodes.ACC_PRIVATE, delegatorFieldName, fldDesc, null, null);
		fv.visitEnd();

		// constructor
		generateConstructor(cw);

		// setProxy method
		generateSetProxyMethod(cw);

		// delegate the methods of the given interfaces
		for (Class<?> givenInterface : givenInterfaces) {
			// Each method of a given interface is forwarded by an interface call on the generated
			// interface. That call resolves when the generated interface was built to extend the
			// same interface, as generateMessageEndpointInterface does.
			for (Method method : givenInterface.getMethods()) {
				generateBeanMethod(cw, fullGeneratedSubClassName, method, genInterface);
			}
		}

		HashSet<Method> allMethods = new HashSet<Method>();

		// Walks from the bean class up to, but not including, Object. Subclasses come first, so
		// the first method found with a given signature wins and same-signature methods higher up
		// are skipped.
		Class clz = beanClass;
		while (clz != Object.class) {
			Method[] beanMethods = clz.getDeclaredMethods();

			for (Method mth : beanMethods) {
				// filter out overridden ones already handled in a subclass
				if (hasSameSignatureAsExisting(mth, allMethods)) {
					continue;
				}

				int modifiers = mth.getModifiers();
				String methodName = mth.getName();
				String methodDes = Type.getMethodDescriptor(mth);

				boolean isPublic = Modifier.isPublic(modifiers);
				boolean isPrivate = Modifier.isPrivate(modifiers);
				boolean isProtected = Modifier.isProtected(modifiers);
				boolean isPackage = (!isPublic && !isPrivate && !isProtected);
				boolean isStatic = Modifier.isStatic(modifiers);

				String[] exString = getExceptionArray(mth);

				MethodVisitor mv;

				// Public non-final instance methods forward to the delegator. Other instance methods are
				// overridden to throw EJBException. Static methods are not redeclared. The
				// original modifiers are kept.
				if (isPublic && !isStatic && !Modifier.isFinal(modifiers)) {
					// public and not static
					mv = cw.visitMethod(modifiers, methodName, methodDes, null, exString);
					generateDelegateMethod(mv, mth, methodName, methodDes);
				} else if ((isPackage || isProtected || isPrivate) && !isStatic) {
					// else if (package or protected or private) and not static
					mv = cw.visitMethod(modifiers, methodName, methodDes, null, exString);
					generateExceptionMethod(mv, mth);
				}
				// Every visited method is recorded, including static and final ones that emit
				// nothing, so they too hide same-signature methods in superclasses.
				allMethods.add(mth);
			}

			// go up to its superclass
			clz = clz.getSuperclass();
		}

		cw.visitEnd();
		byte[] bytes = cw.toByteArray();
		return ((ArchiveClassLoader) this.loader).defineClass(fullGeneratedSubClassName, bytes);
	}

	/**
	 * Body: load this.delegator, push all arguments, call the same method on the delegate
	 * interface and return its result with the opcode for the return type.
	 */
	private static void generateBeanMethod(ClassVisitor cv, String subClassName, Method m, Class delegateClass) {

		String methodName = m.getName();
		Type returnType = Type.getReturnType(m);
		Type[] argTypes = Type.getArgumentTypes(m);

		org.objectweb.asm.commons.Method asmMethod = new org.objectweb.asm.commons.Method(methodName,
		        returnType, argTypes);
		GeneratorAdapter methodGenerator = new GeneratorAdapter(Opcodes.ACC_PUBLIC, asmMethod, null,
		        getExceptionTypes(m), cv);

		methodGenerator.loadThis();
		methodGenerator.visitFieldInsn(Opcodes.GETFIELD, convertClassName(subClassName), delegatorFieldName, Type
		        .getType(delegateClass).getDescriptor());
		methodGenerator.loadArgs();
		methodGenerator.invokeInterface(Type.getType(delegateClass), asmMethod);
		methodGenerator.returnValue();
		methodGenerator.endMethod();
	}

	private static Type[] getExceptionTypes(Method m) {
		Class[] exceptions = m.getExceptionTypes();
		Type[] eTypes = new Type[exceptions.length];
		for (int i = 0; i < exceptions.length; i++) {
			eTypes[i] = Type.getType(exceptions[i]);
		}
		return eTypes;
	}

	/**
	 * The body only constructs an EJBException with the message and throws it, so no return
	 * instruction is needed.
	 */
	private void generateExceptionMethod(MethodVisitor mv, Method mth) {
		mv.visitCode();
		mv.visitTypeInsn(Opcodes.NEW, "javax/ejb/EJBException");
		mv.visitInsn(Opcodes.DUP);
		mv.visitLdcInsn("Illegal non-business method access on no-interface view");
		mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "javax/ejb/EJBException", "<init>", "(Ljava/lang/String;)V");
		mv.visitInsn(Opcodes.ATHROW);

		// compute the local variable slots used by this and the parameters
		Class params[] = mth.getParameterTypes();
		// Example: for (int, long, String) the count ends at 1 + 1 + 2 + 1 = 5, because long and
		// double take two local slots.
		int slot = 1; // slot 0 holds this
		for (int i = 0; i < params.length; i++) {
			if (params[i] == int.class || params[i] == boolean.class || params[i] == short.class
			        || params[i] == char.class || params[i] == byte.class) {
				slot++;
			} else if (params[i] == long.class) {
				slot += 2;
			} else if (params[i] == float.class) {
				slot++;
			} else if (params[i] == double.class) {
				slot += 2;
			} else {
				slot++;
			}
		}

		mv.visitMaxs(3, slot);
		mv.visitEnd();
	}

	// public void foo(String s){ business(s);}
	private void generateDelegateMethod(MethodVisitor mv, Method mth, String methodName, String methodDec) {
		mv.visitCode();
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		String fldDesc = Type.getDescriptor(genInterface);
		mv.visitFieldInsn(Opcodes.GETFIELD, fullGeneratedSubInnerClassName, delegatorFieldName, fldDesc);

		Class[] params = mth.getParameterTypes();

		int slot = 1;
		// Each parameter is loaded with the opcode for its type, and slot advances by two after a
		// long or a double.
		for (int i = 0; i < params.length; i++) {
			if (params[i] == int.class || params[i] == boolean.class || params[i] == short.class
			        || params[i] == char.class || params[i] == byte.class) {
				mv.visitVarInsn(Opcodes.ILOAD, slot);
				slot++;
			} else if (params[i] == long.class) {
				mv.visitVarInsn(Opcodes.LLOAD, slot);
				slot += 2;
			} else if (params[i] == float.class) {
				mv.visitVarInsn(Opcodes.FLOAD, slot);
				slot++;
			} else if (params[i] == double.class) {
				mv.visitVarInsn(Opcodes.DLOAD, slot);
				slot += 2;
			} else {
				mv.visitVarInsn(Opcodes.ALOAD, slot);
				slot++;
			}
		}
		mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, fullGeneratedInnerInterfaceName, methodName, methodDec);

		Class returnType = mth.getReturnType();

		// boolean, byte, char, short and int all return with IRETURN; any reference or array type
		// uses ARETURN.
		if (returnType == void.class) {
			mv.visitInsn(Opcodes.RETURN);
		} else if (returnType == int.class || returnType == boolean.class || returnType == short.class
		        || returnType == char.class || returnType == byte.class) {
			mv.visitInsn(Opcodes.IRETURN);
		} else if (returnType == long.class) {
			mv.visitInsn(Opcodes.LRETURN);
		} else if (returnType == float.class) {
			mv.visitInsn(Opcodes.FRETURN);
		} else if (returnType == double.class) {
			mv.visitInsn(Opcodes.DRETURN);
		} else {
			mv.visitInsn(Opcodes.ARETURN);
		}

		mv.visitMaxs(slot, slot);
		mv.visitEnd();
	}

	/**
	 * Calls the bean's no-arg constructor, so the bean class must have one that the subclass can
	 * reach.
	 */
	private void generateConstructor(ClassVisitor cv) {
		MethodVisitor mv = cv.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
		mv.visitCode();
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKESPECIAL, beanInnerClassName, "<init>", "()V");
		mv.visitInsn(Opcodes.RETURN);
		mv.visitMaxs(1, 1);
		mv.visitEnd();
	}

	private void generateSetProxyMethod(ClassVisitor cv) throws NoSuchMethodException {
		// The descriptor is taken from the provider interface so the generated method implements
		// it exactly; a missing method raises NoSuchMethodException.
		Method proxyMethod = GeneratedInterfaceProvider.class.getMethod("setGeneratedIntfProxy", Proxy.class);

		// --- method start ---
		String methodName = proxyMethod.getName();
		String methodDec = Type.getMethodDescriptor(proxyMethod);

		MethodVisitor mv = cv.visitMethod(Opcodes.ACC_PUBLIC, methodName, methodDec, null, null);
		mv.visitCode();

		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitVarInsn(Opcodes.ALOAD, 1);
		// The Proxy argument is cast to the generated interface before it is stored, so a proxy
		// that does not implement it fails here with ClassCastException.
		mv.visitTypeInsn(Opcodes.CHECKCAST, fullGeneratedInnerInterfaceName);

		String des = Type.getDescriptor(genInterface);
		mv.visitFieldInsn(Opcodes.PUTFIELD, fullGeneratedSubInnerClassName, delegatorFieldName, des);
		mv.visitInsn(Opcodes.RETURN);

		mv.visitMaxs(2, 2);
		mv.visitEnd();
		// --- method end ---
	}

	/**
	 * Linear scan over the methods seen so far, using EJBUtils.isSameSignature.
	 */
	private boolean hasSameSignatureAsExisting(Method toMatch, HashSet<Method> methods) {
		boolean sameSignature = false;

		for (Method m : methods) {
			if (EJBUtils.isSameSignature(m, toMatch)) {
				sameSignature = true;
				break;
			}
		}
		return sameSignature;
	}

	/**
	 * Turns a binary name into the internal form ASM expects, e.g. java.lang.Object becomes
	 * java/lang/Object.
	 */
	private static String convertClassName(String className) {
		return className.replace('.', '/');
	}

	public String getFullGeneratedInterfaceName() {
		return fullGeneratedInterfaceName;
	}

	public String getFullGeneratedSubClassName() {
		return fullGeneratedSubClassName;
	}

}
