/*
 * Generates Java source for a class that implements a bean's EJBObject or EJBLocalObject
 * interface. A subclass must call init before generate, because init loads the interface class and
 * sets the package and class names that generate relies on. generate declares a public final class
 * that extends the chosen base class and implements the interface. It checks that the interface
 * extends the matching EJB interface, then hands each user-defined method to the subclass with a
 * running index and lets the subclass add its other methods. Finally it writes the source to a
 * file.
 */
package jeus.ejb.generator;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.metadata.BeanInfo;
import jeus.util.codegen.ClassWriter;
import jeus.util.codegen.CodeUtil;

/**
 * Base code generator for EJBObject and EJBLocalObject implementations.
 */
public abstract class ObjectImplGenerator extends EJBClassGenerator {
    /**
     * Chooses the interface that generate requires: EJBObject when true, EJBLocalObject when
     * false.
     */
    protected boolean remote;
    protected String ejbObjectClassName;
    protected Class ejbObjectClass;

    protected ObjectImplGenerator(FileArchive archive, ClassLoader loader, BeanInfo beanInfo) throws CodeGenerationException {
        super(archive, loader, beanInfo);
    }

    /**
     * Must run before generate, normally from a subclass constructor; if the interface cannot be
     * loaded, the ClassNotFoundException is wrapped in a CodeGenerationException.
     */
    protected void init(boolean remote, String ejbObjectClassName, String baseClassName) throws CodeGenerationException {
        this.remote = remote;
        this.ejbObjectClassName = ejbObjectClassName;
        this.baseClassName = baseClassName;
        try {
            ejbObjectClass = loader.loadClass(ejbObjectClassName);
        } catch (java.lang.ClassNotFoundException ce) {
            throw new CodeGenerationException(ce);
        }
        packageName = CodeUtil.getPackageName(ejbObjectClassName);
        String beanName = beanInfo.getBeanName();
        String prefix = CodeUtil.getSimpleClassName(ejbObjectClassName);
        String postfix = "Impl";
        // The generated class name combines the package, the bean name, the interface's simple
        // name and the "Impl" suffix, so two beans that share one interface still get different
        // class names.
        implClassName = constructClassName(packageName, beanName, prefix, postfix);
        fullImplClassName = CodeUtil.getFullClassName(packageName, implClassName);
    }

    public void generate() throws CodeGenerationException, IOException {
        String[] interfaces = new String[]{ejbObjectClassName};
        int modifiers = Modifier.PUBLIC | Modifier.FINAL;
        ClassWriter classWriter = new ClassWriter(packageName, modifiers, implClassName, baseClassName, interfaces);
        classWriter.addHeadComment("// This is generated source. DO NOT MODIFY THIS.");
        classWriter.addDefaultConstructor();

        // The check runs after the ClassWriter is created, so a wrong interface fails before any
        // method is written or any file is opened.
        Class baseIf = remote ? EJBObject.class : EJBLocalObject.class;
        if (!baseIf.isAssignableFrom(ejbObjectClass)) {
            String errmsg = ejbObjectClass.getName() + " should extend " + baseIf.getName();
            throw new CodeGenerationException(errmsg);
        }

        Method[] methods = getUserDefinedMethods(baseIf, ejbObjectClass);
        // The zero-based position is passed to the subclass, so the third method gets 2;
        // subclasses use it to give each generated method its own uniquely named field.
        int count = 0;
        for (Method method : methods) {
            writeUserDefinedMethod(classWriter, method, count);
            count++;
        }
        writeOtherMethods(classWriter);

        OutputStream output = null;
        try {
            output = makeFileOf(fullImplClassName);
            classWriter.writeCode(output);
            output.flush();
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }


    protected abstract void writeUserDefinedMethod(ClassWriter cw, Method method, int count) throws CodeGenerationException;

    protected abstract void writeOtherMethods(ClassWriter cw);


}
