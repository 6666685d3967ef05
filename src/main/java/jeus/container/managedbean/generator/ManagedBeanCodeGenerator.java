/*
 * Builds two classes at run time with ASM for a managed bean. One is an interface listing the
 * bean's public, overridable instance methods; the other is a subclass of the bean that forwards
 * those methods through a field typed as that interface. generateManagedBean first looks both
 * classes up by name and generates them only when a lookup fails, then stores them on the
 * ManagedBeanInfo. Interface generation must run before subclass generation, because the
 * subclass's field, setter and forwarding calls read the genInterface field it sets.
 */
package jeus.container.managedbean.generator;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashSet;

import jeus.container.managedbean.ManagedBeanInfo;
import jeus.deploy.archivist.AbstractArchive;
import jeus.ejb.EJBUtils;
import jeus.ejb.generator.ClassGenerator;
import jeus.ejb.generator.CodeGenerationException;
import jeus.ejb.generator.GeneratedInterfaceProvider;
import jeus.server.classloader.DefinableClassLoader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import jeus.util.codegen.CodeUtil;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;

/**
 * The <code>ManagedBeanCodeGenerator</code> is responsible for generating
 * classes that related to api and implementation.
 */
public class ManagedBeanCodeGenerator extends ClassGenerator {
	/**
	 * Supplies the bean class and its name, and receives the interface and subclass that are
	 * loaded or generated.
	 */
	private ManagedBeanInfo managedBeanInfo;

	public static String genIntfNamePrefix = "__genManagedBeanIntfFor__";
	public static String genSubClassNamePrefix = "__genManagedBeanSubClassFor__";

	/**
	 * Shared by the field declaration, the setter's PUTFIELD and each delegate method's GETFIELD,
	 * so all three refer to the same field.
	 */
	private static String delegatorFieldName = "delegator";

	private Class managedBeanClass;

	/**
	 * Slash-separated internal name of the bean class, used as the subclass's superclass and
	 * constructor owner.
	 */
	private String beanInnerClassName;

	/**
	 * Assigned only by generateManagedBeanInterface and read by every subclass-emitting method.
	 */
	private Class genInterface;
	private String fullGeneratedInterfaceName;
	/**
	 * The dotted names are passed to loadClass and defineClass, and the slash forms are written
	 * into bytecode.
	 */
	private String fullGeneratedInnerInterfaceName;

	private String fullGeneratedSubClassName;
	private String fullGeneratedSubInnerClassName;

	/**
	 * Every generated name is derived once here from the bean class's package and simple name, so
	 * the lookup in generateManagedBean and later generation agree on the same names.
	 */
	public ManagedBeanCodeGenerator(AbstractArchive archive, ClassLoader loader, ManagedBeanInfo managedBeanInfo) {
		super(archive, loader);
		this.managedBeanInfo = managedBeanInfo;

		String managedBeanClassName = managedBeanInfo.getManagedBeanClassName();
		managedBeanClass = managedBeanInfo.getManagedBeanClass();

		String packageName = EJBUtils.getClassPackageName(managedBeanClassName);
		String managedBeanClassSimpleName = EJBUtils.getClassSimpleName(managedBeanClassName);

		String generatedInterfaceName = constructClassName(packageName, "", genIntfNamePrefix,
				managedBeanClassSimpleName);

		fullGeneratedInterfaceName = CodeUtil.getFullClassName(packageName, generatedInterfaceName);
		fullGeneratedInnerInterfaceName = convertClassName(fullGeneratedInterfaceName);

		String generatedSubClassName = constructClassName(packageName, "", genSubClassNamePrefix,
				managedBeanClassSimpleName);
		fullGeneratedSubClassName = CodeUtil.getFullClassName(packageName, generatedSubClassName);
		fullGeneratedSubInnerClassName = convertClassName(fullGeneratedSubClassName);
		beanInnerClassName = convertClassName(managedBeanClassName);

	}

	public void generateManagedBean() throws CodeGenerationException {
		try {
			Class genInterface = null;
			Class subClass = null;
			try {
				// If either class is missing, both are generated, which also sets the genInterface
				// field the subclass needs.
				genInterface = loader.loadClass(getFullGeneratedInterfaceName());
				subClass = loader.loadClass(getFullGeneratedSubClassName());
			} catch (ClassNotFoundException e) {
				genInterface = generateManagedBeanInterface();
				subClass = generateManagedBeanSubClass();
			}
			managedBeanInfo.setGenInterface(genInterface);
			managedBeanInfo.setSubClass(subClass);

		} catch (Throwable ex) {
			// Any failure, including class definition or reflection errors, reaches callers as a
			// CodeGenerationException.
			throw new CodeGenerationException(ex);
		}
	}

	/**
	 * Generates an interface method for every public, non-static, non-abstract,
	 * non-final method that is declared in given class and its super classes.
	 */
	private Class generateManagedBeanInterface() throws IOException {
		// Flag 0 makes ASM compute neither max stack/locals nor frames, so each method with code
		// supplies its own visitMaxs values.
		ClassWriter cw = new ClassWriter(0);
		cw.visit(Opcodes.V1_7, Opcodes.ACC_PUBLIC + Opcodes.ACC_INTERFACE + Opcodes.ACC_ABSTRACT,
				fullGeneratedInnerInterfaceName, null, convertClassName(Object.class.getName()), null);

		HashSet<Method> allMethods = new HashSet<Method>();
		// Walks from the bean class up to, but not including, Object, so a subclass declaration is
		// seen before the superclass method it overrides.
		for (Class clz = managedBeanClass; clz != Object.class; clz = clz.getSuperclass()) {
			Method[] beanMethods = clz.getDeclaredMethods();

			for (Method m : beanMethods) {
				int modifiers = m.getModifiers();
				boolean isPublic = Modifier.isPublic(modifiers);
				boolean isStatic = Modifier.isStatic(modifiers);
				boolean isAbstract = Modifier.isAbstract(modifiers);
				boolean isFinal = Modifier.isFinal(modifiers);

				// Only methods that pass the filter are recorded, so a skipped non-public or final
				// declaration does not block a superclass method with the same signature from
				// being added.
				if (hasSameSignatureAsExisting(m, allMethods) || !isPublic || isStatic || isAbstract || isFinal) {
					continue;
				} else {
					allMethods.add(m);
				}

				String methodName = m.getName();
				String methodDes = Type.getMethodDescriptor(m);

				String[] exString = getExceptionArray(m);

				// Abstract methods carry no code, so only visitEnd is needed and no visitMaxs.
				MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC + Opcodes.ACC_ABSTRACT, methodName, methodDes,
						null, exString);
				mv.visitEnd();
			}
		}
		cw.visitEnd();
		byte[] bytes = cw.toByteArray();

		// Defining needs a DefinableClassLoader; any other loader makes generation fail with an
		// IOException.
		if (loader instanceof DefinableClassLoader) {
			genInterface = ((DefinableClassLoader) loader).defineClass(fullGeneratedInterfaceName, bytes);
		} else {
			throw new IOException(JeusMessageBundles.getMessage(JeusMessage_Deploy._356, loader));
		}
		return genInterface;
	}

	/**
	 * Returns null when the method declares no exceptions, which ASM takes as an empty throws
	 * clause; otherwise it returns internal names such as java/io/IOException.
	 */
	private String[] getExceptionArray(Method m) {
		String[] exString = null;
		Class[] exceptions = m.getExceptionTypes();
		if (exceptions.length > 0) {
			exString = new String[exceptions.length];

			for (int i = 0; i < exceptions.length; i++) {
				exString[i] = convertClassName(exceptions[i].getName());
			}
		}
		return exString;
	}

	private Class generateManagedBeanSubClass() throws IOException, NoSuchMethodException {
		ClassWriter cw = new ClassWriter(0);
		cw.visit(Opcodes.V1_7, Opcodes.ACC_PUBLIC + Opcodes.ACC_SUPER, fullGeneratedSubInnerClassName, null,
				beanInnerClassName, new String[] { convertClassName(GeneratedInterfaceProvider.class.getName()) });

		// Uses the genInterface field, so generateManagedBeanInterface must already have run.
		String fldDesc = Type.getDescriptor(genInterface);
		FieldVisitor fv = cw.visitField(Opcodes.ACC_PRIVATE, delegatorFieldName, fldDesc, null, null);
		fv.visitEnd();

		generateConstructor(cw);
		generateSetProxyMethod(cw);

		HashSet<Method> allMethods = new HashSet<Method>();

		for (Class clz = managedBeanClass; clz != Object.class; clz = clz.getSuperclass()) {
			Method[] beanMethods = clz.getDeclaredMethods();

			for (Method mth : beanMethods) {
				// if two methods have same method signature
				if (hasSameSignatureAsExisting(mth, allMethods)) {
					continue;
				}

				int modifiers = mth.getModifiers();

				String methodName = mth.getName();
				String methodDes = Type.getMethodDescriptor(mth);

				boolean isPublic = Modifier.isPublic(modifiers);
				boolean isPrivate = Modifier.isPrivate(modifiers);
				boolean isProtected = Modifier.isProtected(modifiers);
				boolean isPackage = !isPublic && !isPrivate && !isProtected;

				boolean isStatic = Modifier.isStatic(modifiers);

				String[] exString = getExceptionArray(mth);

				// Public non-final instance methods forward to the delegator; other instance methods
				// throw; static and public final methods are not overridden.
				if (isPublic && !isStatic && !Modifier.isFinal(modifiers)) {
					// The override reuses the original modifiers, exception list and descriptor,
					// so it has the same signature as the bean method.
					MethodVisitor mv = cw.visitMethod(modifiers, methodName, methodDes, null, exString);
					generateDelegateMethod(mv, mth, methodName, methodDes);
				} else if ((isPackage || isProtected || isPrivate) && !isStatic) {
					MethodVisitor mv = cw.visitMethod(modifiers, methodName, methodDes, null, exString);
					generateExceptionMethod(mv, mth);
				}

				// Recorded whatever its modifiers, so a subclass's own static, private or final
				// declaration keeps any same-signature superclass method from being emitted.
				allMethods.add(mth);
			}
		}

		cw.visitEnd();
		byte[] bytes = cw.toByteArray();

		if (loader instanceof DefinableClassLoader) {
			return ((DefinableClassLoader) loader).defineClass(fullGeneratedSubClassName, bytes);
		} else {
			throw new IOException(JeusMessageBundles.getMessage(JeusMessage_Deploy._356, loader));
		}
	}

	/**
	 * Emits a body that always throws EJBException. The loop only sizes the local-variable table:
	 * slot 0 is this, long and double take two slots, everything else one. For example, (int,
	 * long, String) gives 1→2→4→5, so max locals is 5.
	 */
	private void generateExceptionMethod(MethodVisitor mv, Method mth) {
		mv.visitCode();

		mv.visitTypeInsn(Opcodes.NEW, "javax/ejb/EJBException");
		mv.visitInsn(Opcodes.DUP);
		mv.visitLdcInsn("Illegal non-business method access on no-interface view");
		mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "javax/ejb/EJBException", "<init>", "(Ljava/lang/String;)V");
		mv.visitInsn(Opcodes.ATHROW);

		Class[] params = mth.getParameterTypes();
		int slot = 1;

		for (int i = 0; i < params.length; i++) {
			if (params[i] == Integer.TYPE || params[i] == Boolean.TYPE || params[i] == Short.TYPE
					|| params[i] == Character.TYPE || params[i] == Byte.TYPE) {
				++slot;
			} else if (params[i] == Long.TYPE) {
				slot = slot + 2;
			} else if (params[i] == Float.TYPE) {
				++slot;
			} else if (params[i] == Double.TYPE) {
				slot = slot + 2;
			} else {
				++slot;
			}
		}

		// Max stack is 3 for the new exception reference, its duplicate and the message string.
		mv.visitMaxs(3, slot);
		mv.visitEnd();
	}

	/**
	 * Emits a body that loads the delegator, pushes each argument with the load opcode for its
	 * type, calls the same-named interface method and returns the result with the matching return
	 * opcode.
	 */
	private void generateDelegateMethod(MethodVisitor mv, Method mth, String methodName, String methodDec) {
		mv.visitCode();

		mv.visitVarInsn(Opcodes.ALOAD, 0);

		String fldDesc = Type.getDescriptor(genInterface);
		mv.visitFieldInsn(Opcodes.GETFIELD, fullGeneratedSubInnerClassName, delegatorFieldName, fldDesc);

		Class[] params = mth.getParameterTypes();

		// Arguments start at slot 1 after this, and long and double advance by two. For (double,
		// Object) the loads are DLOAD 1 then ALOAD 3, ending with slot = 4.
		int slot = 1;
		for (int i = 0; i < params.length; i++) {
			if (params[i] == Integer.TYPE || params[i] == Boolean.TYPE || params[i] == Short.TYPE
					|| params[i] == Character.TYPE || params[i] == Byte.TYPE) {
				mv.visitVarInsn(Opcodes.ILOAD, (slot));
				++slot;
			} else if (params[i] == Long.TYPE) {
				mv.visitVarInsn(Opcodes.LLOAD, (slot));
				slot = slot + 2;
			} else if (params[i] == Float.TYPE) {
				mv.visitVarInsn(Opcodes.FLOAD, (slot));
				++slot;
			} else if (params[i] == Double.TYPE) {
				mv.visitVarInsn(Opcodes.DLOAD, (slot));
				slot = slot + 2;
			} else {
				mv.visitVarInsn(Opcodes.ALOAD, (slot));
				++slot;
			}
		}

		// The interface declared this method with the identical descriptor, so the call resolves
		// against the generated interface.
		mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, fullGeneratedInnerInterfaceName, methodName, methodDec);

		Class returnType = mth.getReturnType();
		if (returnType == Void.TYPE) {
			mv.visitInsn(Opcodes.RETURN);
		} else {
			// boolean, byte, char, short and int are all returned with IRETURN because the JVM
			// treats them as int on the stack.
			if (returnType == Integer.TYPE || returnType == Boolean.TYPE || returnType == Short.TYPE
					|| returnType == Character.TYPE || returnType == Byte.TYPE) {
				mv.visitInsn(Opcodes.IRETURN);
			} else if (returnType == Long.TYPE) {
				mv.visitInsn(Opcodes.LRETURN);
			} else if (returnType == Float.TYPE) {
				mv.visitInsn(Opcodes.FRETURN);
			} else if (returnType == Double.TYPE) {
				mv.visitInsn(Opcodes.DRETURN);
			} else {
				mv.visitInsn(Opcodes.ARETURN);
			}
		}

		// slot also bounds the stack: the delegator plus the arguments never take more than slot
		// words.
		mv.visitMaxs(slot, slot);
		mv.visitEnd();
	}

	/**
	 * Emits a public no-argument constructor that only calls the bean's no-argument constructor,
	 * so the bean class needs one the subclass can invoke.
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

	/**
	 * Implements GeneratedInterfaceProvider.setGeneratedIntfProxy by casting the Proxy argument to
	 * the generated interface and storing it in the delegator field; delegate methods use whatever
	 * was stored there.
	 */
	private void generateSetProxyMethod(ClassVisitor cv) throws NoSuchMethodException {
		Method proxyMethod = GeneratedInterfaceProvider.class.getMethod("setGeneratedIntfProxy", Proxy.class);

		String methodName = proxyMethod.getName();
		String methodDec = Type.getMethodDescriptor(proxyMethod);

		MethodVisitor mv = cv.visitMethod(Opcodes.ACC_PUBLIC, methodName, methodDec, null, null);
		mv.visitCode();

		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitVarInsn(Opcodes.ALOAD, 1);

		mv.visitTypeInsn(Opcodes.CHECKCAST, this.fullGeneratedInnerInterfaceName);

		String des = Type.getDescriptor(this.genInterface);
		mv.visitFieldInsn(Opcodes.PUTFIELD, this.fullGeneratedSubInnerClassName, delegatorFieldName, des);
		mv.visitInsn(Opcodes.RETURN);

		// The stack holds this and the cast argument; the locals are this and the parameter.
		mv.visitMaxs(2, 2);
		mv.visitEnd();
	}

	/**
	 * Linear scan using EJBUtils.isSameSignature, so each check costs one comparison per method
	 * already recorded.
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
	 * Turns a binary name such as a.b.Outer$Inner into the internal form a/b/Outer$Inner, leaving
	 * $ unchanged.
	 */
	private String convertClassName(String className) {
		return className.replace('.', '/');
	}

	public String getFullGeneratedInterfaceName() {
		return fullGeneratedInterfaceName;
	}

	public String getFullGeneratedSubClassName() {
		return fullGeneratedSubClassName;
	}
}
