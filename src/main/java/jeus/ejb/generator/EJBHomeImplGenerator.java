/*
 * Base generator for remote home implementation classes. It sets up the home interface and base
 * class through init, and leaves user-defined methods and both remove variants to subclasses. It
 * also adds security permission fields and getters for getEJBMetaData and getHomeHandle.
 */
package jeus.ejb.generator;

import java.lang.reflect.Method;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.baseimpl.EJBHomeBase;
import jeus.ejb.metadata.BeanInfo;
import jeus.util.codegen.ClassWriter;

/**
 * <code>EJBHomeImplGenerator</code> is an implementation class generator for
 * a remote home interface.
 */
public abstract class EJBHomeImplGenerator extends HomeImplGenerator {

	/**
	 * Passes true to init where the local home generator passes false, along with the remote home
	 * interface name and the EJBHomeBase class name.
	 */
	public EJBHomeImplGenerator(FileArchive archive, ClassLoader loader, BeanInfo beanInfo)
		throws CodeGenerationException {
		super(archive, loader, beanInfo);

		init(
			true,
			beanInfo.getEJBHomeClassName(),
			EJBHomeBase.classname);
	}

	@Override
	protected abstract void writeUserDefinedMethod(ClassWriter classWriter, Method m, int count) throws CodeGenerationException;

	/**
	 * Emits remove-by-handle, then remove-by-primary-key, then the security resources.
	 */
	@Override
	protected void writeOtherMethods(ClassWriter cw) throws CodeGenerationException {
		writeRemoveWithHandleMethod(cw);
		writeRemoveWithPrimaryKeyMethod(cw);
		writeSecurityResources(cw);
	}
	protected abstract void writeRemoveWithPrimaryKeyMethod(ClassWriter classWriter);
	protected abstract void writeRemoveWithHandleMethod(ClassWriter classWriter);

	/**
	 * security resource internal methods
	 */
	String[] resources = new String[] { "getEJBMetaDataRsc", "getHomeHandleRsc" };
	String[] resourceMethods = new String[] { "getEJBMetaData", "getHomeHandle" };
	/**
	 * An empty entry inserts nothing into the generated Class array, so both permission lookups
	 * target no-argument methods.
	 */
	String[] resourceMethodParamClasses = new String[] { "", "" };

	protected void writeSecurityResources(ClassWriter classWriter) {
		writeResourceAccessor(classWriter, resources);
		writeResourceInitialization(classWriter, homeClassName, "Home", resources, resourceMethods, resourceMethodParamClasses);
	}
}
