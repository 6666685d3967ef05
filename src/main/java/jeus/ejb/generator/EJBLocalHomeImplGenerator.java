/*
 * Base generator for local home implementation classes. It initializes from the local home
 * interface and the EJBLocalHomeBase class, and leaves user-defined methods and
 * remove-by-primary-key to subclasses. Unlike the remote home generator, it has no
 * remove-by-handle step.
 */
package jeus.ejb.generator;

import java.lang.reflect.Method;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.baseimpl.EJBLocalHomeBase;
import jeus.ejb.metadata.BeanInfo;
import jeus.util.codegen.ClassWriter;

/**
 * <code>EJBLocalHomeImplGenerator</code> is a base class for
 * EJBLocalHome implementation class generator.
 */
public abstract class EJBLocalHomeImplGenerator extends HomeImplGenerator {
	protected EJBLocalHomeImplGenerator(FileArchive archive, ClassLoader loader, BeanInfo beanInfo)
		throws CodeGenerationException {
		super(archive, loader, beanInfo);

		init(
			false,
			beanInfo.getEJBLocalHomeClassName(),
			EJBLocalHomeBase.classname);
	}
	
	@Override
	protected abstract void writeUserDefinedMethod(ClassWriter classWriter, Method m, int count) throws CodeGenerationException;

	/**
	 * Only remove-by-primary-key precedes the security resources here.
	 */
	@Override
	protected void writeOtherMethods(ClassWriter cw) throws CodeGenerationException {
		writeRemoveWithPrimaryKeyMethod(cw);
		writeSecurityResources(cw);
	}
	
	protected abstract void writeRemoveWithPrimaryKeyMethod(ClassWriter classWriter);

    /**
     * With these arrays empty, writeSecurityResources emits no permission fields, getters or
     * static blocks, since every loop runs zero times.
     */
    String[] resources = {};
    String[] resourceMethods = {};
    String[] resourceMethodParamClasses = {};
	protected void writeSecurityResources(ClassWriter classWriter) {
		writeResourceAccessor(classWriter, resources);
		writeResourceInitialization(classWriter, homeClassName, "LocalHome", resources, resourceMethods, resourceMethodParamClasses);
	}
}
