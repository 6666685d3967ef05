package jeus.ejb.util;

import java.io.IOException;

import jeus.ejb.compiler.IIOPGenerator;

/**
 * Generates the source of the class that exports an EJB object over IIOP: it implements the remote
 * interface and jeus.ejb.bean.objectbase.IIOPObject, and hands every call to the EJB object
 * implementation it wraps.
 */
public class IIOPObjectGenerator extends IIOPGenerator {

	public IIOPObjectGenerator(String outputDir, String packageName, String implClassName, String interfaceName,
			ClassLoader loader) {
		super(outputDir, packageName, implClassName, interfaceName, loader);
	}

	/**
	 * The object variant; IIOPHomeGenerator answers true.
	 */
	protected boolean isHome() {
		return false;
	}

	protected void generateClassHeader(CodeWriter codewriter) throws IOException {
		// The IIOPObject name is taken from the class itself, so moving or renaming it keeps the
		// generated source in step.
		codewriter.write("public class " + generateClassName() + " implements " + interfaceName + ", "
				+ jeus.ejb.bean.objectbase.IIOPObject.class.getName());
	}
}
