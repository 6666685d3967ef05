package jeus.ejb.util;

import java.io.IOException;

import jeus.ejb.compiler.IIOPGenerator;

/**
 * Generates the source of the class that exports an EJB home over IIOP: it implements the remote
 * interface and jeus.ejb.bean.objectbase.IIOPHome, and hands every call to the EJB home
 * implementation it wraps.
 */
public class IIOPHomeGenerator extends IIOPGenerator {

	public IIOPHomeGenerator(String outputDir, String packageName, String implClassName, String interfaceName,
			ClassLoader loader) {
		super(outputDir, packageName, implClassName, interfaceName, loader);
	}

	/**
	 * The home variant; IIOPObjectGenerator answers false.
	 */
	protected boolean isHome() {
		return true;
	}

	protected void generateClassHeader(CodeWriter codewriter) throws IOException {
		// The IIOPHome name is taken from the class itself, so moving or renaming it keeps the
		// generated source in step.
		codewriter.write("public class " + generateClassName() + " implements " + interfaceName + ", "
				+ jeus.ejb.bean.objectbase.IIOPHome.class.getName());
	}
}
