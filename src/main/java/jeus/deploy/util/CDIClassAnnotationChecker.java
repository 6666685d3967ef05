/*
 * Decides from class bytecode, without loading the class, whether a class-level annotation marks
 * it as a CDI bean, a session bean or a CDI meta-annotation. An ASM ClassReader drives this
 * visitor: visit records the class name, visitAnnotation tests each class-level annotation
 * descriptor against static pools, and the null field and method visitors keep member annotations
 * out of the check. searchClassForUserDefinedAnnotations runs in root mode to find annotation
 * types carrying NormalScope, Interceptor, Decorator or Stereotype, and registers them in
 * userDefinedAnnotations. Those registrations persist on the instance, so they count only in
 * hasAnnotation calls with isRoot false made later on the same checker.
 */
package jeus.deploy.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.decorator.Decorator;
import javax.ejb.Singleton;
import javax.ejb.Stateful;
import javax.ejb.Stateless;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.ConversationScoped;
import javax.enterprise.context.Dependent;
import javax.enterprise.context.NormalScope;
import javax.enterprise.context.RequestScoped;
import javax.enterprise.context.SessionScoped;
import javax.enterprise.inject.Model;
import javax.enterprise.inject.Stereotype;
import javax.interceptor.Interceptor;
import javax.transaction.TransactionScoped;

import jeus.deploy.archivist.AbstractArchive;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Deploy;

public class CDIClassAnnotationChecker extends ClassVisitor {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.deploy.annotation");

    /**
     * Holds descriptors such as Ljavax/enterprise/context/ApplicationScoped;, the form ASM passes
     * to visitAnnotation, so matching is a plain string lookup.
     */
    private static final Set<String> cdiTypeNamePool = new HashSet<>();

    private static final Set<String> sessionBeanTypeNamePool = new HashSet<>();

    /**
     * The only pool consulted in root mode.
     */
    private static final Set<String> cdiRootTypeNamePool = new HashSet<>();

    /**
     * Filled by addUserDefinedAnnotation and never cleared by any method here, so entries
     * accumulate for the life of the instance.
     */
    private Set<String> userDefinedAnnotations = new HashSet<>();

    /**
     * Result of the current scan; reset when each scan starts and, once true, kept true by
     * visitAnnotation.
     */
    private boolean needClassLoading;
    private boolean isRoot;
    private String currentClassName;

    static {
        cdiTypeNamePool.add(Type.getDescriptor(ApplicationScoped.class));
        cdiTypeNamePool.add(Type.getDescriptor(ConversationScoped.class));
        cdiTypeNamePool.add(Type.getDescriptor(RequestScoped.class));
        cdiTypeNamePool.add(Type.getDescriptor(SessionScoped.class));
        cdiTypeNamePool.add(Type.getDescriptor(Dependent.class));
        cdiTypeNamePool.add(Type.getDescriptor(Interceptor.class));
        cdiTypeNamePool.add(Type.getDescriptor(Decorator.class));
        cdiTypeNamePool.add(Type.getDescriptor(Stereotype.class));
        cdiTypeNamePool.add(Type.getDescriptor(Model.class));
        cdiTypeNamePool.add(Type.getDescriptor(TransactionScoped.class));

        sessionBeanTypeNamePool.add(Type.getDescriptor(Stateless.class));
        sessionBeanTypeNamePool.add(Type.getDescriptor(Stateful.class));
        sessionBeanTypeNamePool.add(Type.getDescriptor(Singleton.class));

        cdiRootTypeNamePool.add(Type.getDescriptor(NormalScope.class));
        cdiRootTypeNamePool.add(Type.getDescriptor(Interceptor.class));
        cdiRootTypeNamePool.add(Type.getDescriptor(Decorator.class));
        cdiRootTypeNamePool.add(Type.getDescriptor(Stereotype.class));
    }

    public CDIClassAnnotationChecker() {
        super(Opcodes.ASM9);
    }

    /**
     * Scans entry in the mode chosen by isRoot and returns true on a matching class-level
     * annotation. If reading or visiting fails, throwAsmError true rethrows IOExceptions and
     * RuntimeExceptions unchanged and wraps other Throwables in an IOException, while false logs
     * the entry and failure and returns false. getEntry runs before the try, so its own exceptions
     * always propagate.
     */
    public boolean hasAnnotation(AbstractArchive moduleArchive, String entry, boolean throwAsmError, boolean isRoot) throws IOException {
        this.isRoot = isRoot;
        this.needClassLoading = false;
        InputStream classIs = moduleArchive.getEntry(entry);
        try {
            ClassReader cr = new ClassReader(classIs);
            cr.accept(this, 0);
            return needClassLoading;
        } catch(Throwable th) {
            if(throwAsmError) {
                if(th instanceof IOException) {
                    throw (IOException) th;
                } else if(th instanceof RuntimeException) {
                    throw (RuntimeException) th;
                } else {
                    throw new IOException(th);
                }
            } else {
                if(logger.isLoggable(JeusMessage_Deploy._232_LEVEL)) {
                    logger.log(JeusMessage_Deploy._232_LEVEL, JeusMessage_Deploy._232, entry, th);
                }
                return false;
            }
        } finally {
            // Runs on every exit path; close failures are swallowed so they cannot replace the
            // result or the rethrown error.
            try {
                if(classIs != null) classIs.close();
            } catch(Exception ignored) {}
        }
    }

    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
        // Keeps the first match: without this guard a later non-matching annotation would
        // overwrite true with false.
        if(!this.needClassLoading) {
            if(isRoot) {
                needClassLoading = cdiRootTypeNamePool.contains(desc);
            } else {
                needClassLoading = cdiTypeNamePool.contains(desc) || sessionBeanTypeNamePool.contains(desc) || userDefinedAnnotations.contains(desc);
            }
        }
        // Null skips the annotation's element values, since only its type matters; the visible
        // flag is ignored, so invisible annotations count too.
        return null;
    }

    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        // class name
        this.currentClassName = Type.getObjectType(name).getClassName();
    }

    public void visitSource(String source, String debug) {

    }

    public void visitOuterClass(String owner, String name, String desc) {

    }

    public void visitAttribute(Attribute attr) {

    }

    public void visitInnerClass(String name, String outerName, String innerName, int access) {

    }

    public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
        return null;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        return null;
    }

    public void visitEnd() {

    }

    public void addUserDefinedAnnotation(Class<?> clazz) {
        userDefinedAnnotations.add(Type.getDescriptor(clazz));
    }

    public void searchClassForUserDefinedAnnotations(InputStream is, ClassLoader classLoader) throws IOException, ClassNotFoundException {
        this.currentClassName = null;
        this.isRoot = true;
        this.needClassLoading = false;
        ClassReader classReader = new ClassReader(is);
        classReader.accept(this, 0);

        if(this.needClassLoading) {
            Class<?> clazz = classLoader.loadClass(currentClassName);
            if(clazz.isAnnotation()) {
                this.addUserDefinedAnnotation(clazz);
            }
        }
    }
}
