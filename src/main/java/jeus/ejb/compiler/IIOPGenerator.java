/*
 * Emits the Java source of an IIOP wrapper class through a CodeWriter: generateAdditionalMethod
 * appends getIIOPStub, export and unexport, generateField adds the iiopId field, and the pre- and
 * post-invoke snippets wrap a bean call. ClassLoaderServantManager.USE_IIOP_CLASSLOADER_CHANGE is
 * read while generating, and the emitted getIIOPStub and unexport refer to iiopId, which exists
 * only when generateField saw the same flag set. The pre-invoke snippet declares the locals thName
 * and runAs that the post-invoke snippet reads, so both must be emitted into one scope, pre before
 * post.
 */
package jeus.ejb.compiler;

import java.io.IOException;

import jeus.corba.ClassLoaderServantManager;
import jeus.ejb.util.CodeWriter;
import jeus.ejb.util.WrapperGenerator;

public abstract class IIOPGenerator extends WrapperGenerator {

	public IIOPGenerator(String outputDir, String packageName, String IiopImplClassName, String RealImplClassName,
			ClassLoader loader) {
		super(outputDir, packageName, IiopImplClassName, RealImplClassName, loader);
	}

	/**
	 * The emitted getIIOPStub returns javax.ejb.EJBHome when isHome is true and
	 * javax.ejb.EJBObject otherwise. With no ejbPOA it turns the wrapper into an RMI-IIOP stub
	 * connected to the default ORB; with a POA it builds an object reference and loads a stub
	 * typed to IFClassName. Any Throwable becomes a ContainerException tagged "home" or "object".
	 */
	protected void generateWrapperIIOPMethod(CodeWriter cWriter, boolean isHome, String IFClassName) throws IOException {
		cWriter.TabIn();
		
		String returnType = getReturnType(isHome);

		cWriter.write("public " + returnType + " getIIOPStub() throws jeus.ejb.container.ContainerException {");
		cWriter.write("    try {");
		cWriter.write("        if (delegate.container.ejbPOA == null) {");
		cWriter.write("            javax.rmi.CORBA.Stub stub = (javax.rmi.CORBA.Stub) javax.rmi.PortableRemoteObject.toStub(this);");
		cWriter.write("            stub.connect(jeus.corba.ORBManager.getDefaultORB());");
		cWriter.write("            return (" + returnType + ") stub;");
		cWriter.write("        } else {");
		cWriter.write("            org.omg.PortableServer.POA poa = (org.omg.PortableServer.POA) delegate.container.ejbPOA;");
		if (ClassLoaderServantManager.USE_IIOP_CLASSLOADER_CHANGE) {
			// The object id is built once and cached in iiopId as a 4-byte length of the bean id
			// bytes, the bean id bytes, then the bytes of hashCode(). For a 6-byte bean id the
			// bean id sits at offsets 4 to 9 and the hash bytes start at 10. The same bean id and
			// hash form the InstanceId under which the wrapper is registered.
			cWriter.write("            if (this.iiopId == null || this.iiopId.length == 0) {");
			cWriter.write("                String beanId = delegate.container.getBeanInfo().getBeanId();");
			cWriter.write("                byte[] first = beanId.getBytes(delegate.container.DEFAULT_ENCODING);");
			cWriter.write("                int hashcode = this.hashCode();");
			cWriter.write("                byte[] second = jeus.util.ByteUtil.convertToByte(hashcode);");
			cWriter.write("                byte[] id = new byte[4 + first.length + second.length];");
			cWriter.write("                System.arraycopy(jeus.util.ByteUtil.convertToByte(first.length), 0, id, 0, 4);");
			cWriter.write("                System.arraycopy(first, 0, id, 4, first.length);");
			cWriter.write("                System.arraycopy(second, 0, id, first.length + 4, second.length);");
			cWriter.write("                this.iiopId = id;");
			cWriter.write("                jeus.ejb.util.InstanceId instanceId = new jeus.ejb.util.InstanceId(beanId, hashcode);");
			cWriter.write("                delegate.container.addRemoteObject(instanceId, this);");
			cWriter.write("            }");
			// The repository id is fixed at generation time from packageName and interfaceName,
			// and the reference is made straight from iiopId without activating a servant.
			cWriter.write("            String repositoryId = \"RMI:" + this.packageName + "." + this.interfaceName + ":00000000\";");
			cWriter.write("            org.omg.CORBA.portable.ObjectImpl objImpl = (org.omg.CORBA.portable.ObjectImpl) poa.create_reference_with_id(iiopId, repositoryId);");
		} else {
			// Without the flag, each call of the emitted method activates the tie again and takes
			// the repository id from the tie's first interface.
			cWriter.write("            org.omg.PortableServer.Servant tie = (org.omg.PortableServer.Servant) javax.rmi.CORBA.Util.getTie(this);");
			cWriter.write("            byte[] id = poa.activate_object(tie);");
			cWriter.write("            org.omg.CORBA.portable.ObjectImpl objImpl = (org.omg.CORBA.portable.ObjectImpl) poa.create_reference_with_id(id, tie._all_interfaces(poa, id)[0]);");
		}
		cWriter.write("            java.rmi.Remote stub = com.sun.corba.ee.impl.util.Utility.loadStub(objImpl, " + IFClassName + ".class);");
		cWriter.write("            return (" + returnType + ") stub;");
		cWriter.write("        }");
		cWriter.write("    } catch (Throwable t) {");
		cWriter.write("        throw new jeus.ejb.container.ContainerException(jeus.util.message.JeusMessage_EJB3._2924, new String[] {" + (isHome ? "\"home\"" : "\"object\"") + ", this.toString()}, t);");
		cWriter.write("    }");
		cWriter.write("}");
		
		cWriter.TabOut();
	}

	private String getReturnType(boolean isHome) {
		return isHome ? "javax.ejb.EJBHome" : "javax.ejb.EJBObject";
	}

	/**
	 * The three methods are appended in this order: getIIOPStub, export, unexport.
	 */
	@Override
	protected void generateAdditionalMethod(CodeWriter cWriter) throws IOException {
		generateWrapperIIOPMethod(cWriter, isHome(), interfaceName);
		generateWrapperExportMethod(cWriter);
		generateWrapperUnExportMethod(cWriter);
	}

	protected abstract boolean isHome();

	protected void generateWrapperExportMethod(CodeWriter cWriter) throws IOException {
		cWriter.TabIn();
		
		cWriter.write("public void export() throws java.rmi.RemoteException");
		cWriter.write("{"); 
		cWriter.TabIn();
		cWriter.write("javax.rmi.PortableRemoteObject.exportObject(this);");
		cWriter.TabOut();
		cWriter.write("}");
		
		cWriter.TabOut();
	}

	protected void generateWrapperUnExportMethod(CodeWriter cWriter) throws IOException {
		cWriter.TabIn();
		
		cWriter.write("public void unexport() throws java.rmi.NoSuchObjectException");
		cWriter.write("{"); 
		cWriter.TabIn();
		cWriter.write("javax.rmi.PortableRemoteObject.unexportObject(this);");
		cWriter.TabOut();
		// Drops the container entry that getIIOPStub registered, keyed by the instance id
		// ClassLoaderServantManager derives from iiopId.
		if (ClassLoaderServantManager.USE_IIOP_CLASSLOADER_CHANGE) {
			cWriter.write("delegate.container.removeRemoteObject(jeus.corba.ClassLoaderServantManager.getInstanceId(iiopId));");
		}
		cWriter.write("}");
		
		cWriter.TabOut();
	}

	/**
	 * Prefixes the thread name with jeus.corba.iiop_ and keeps the old name in thName; a run-as
	 * identity is set only when the container returns a non-null subject.
	 */
	protected void generatePreInvoke(CodeWriter cWriter) throws IOException {
		cWriter.write("String thName = Thread.currentThread().getName();");
		cWriter.write("Thread.currentThread().setName(\"jeus.corba.iiop_\" + thName);");
		cWriter.write("jeus.security.base.Subject runAs = delegate.container.getRunAsSubject();");
		cWriter.write("if (runAs != null) {");
		cWriter.write("	try {");
		cWriter.write("		jeus.security.container.ejb.EJBSecurity.setEJBRunAsIdentity(runAs);");
		cWriter.write("	} catch (Exception ex) {");
		// A failure to set the run-as identity restores the thread name and ends the call.
		cWriter.write("		Thread.currentThread().setName(thName);");
		cWriter.write("		throw new javax.ejb.EJBException(ex);");
		cWriter.write("	}");
		cWriter.write("}");
	}
	
	/**
	 * Restores the thread name first; a failure to clear the run-as identity is printed and not
	 * rethrown, so it cannot replace the call's outcome.
	 */
	protected void generatePostInvoke(CodeWriter cWriter) throws IOException {
		cWriter.write("Thread.currentThread().setName(thName);");
		cWriter.write("if (runAs != null) {");
		cWriter.write("	try {");
		cWriter.write("		jeus.security.container.ejb.EJBSecurity.clearEJBRunAsIdentity();");
		cWriter.write("	} catch (Exception ex) {");
		cWriter.write("		ex.printStackTrace();");
		cWriter.write("	}");
		cWriter.write("}");
	}

	@Override
	protected void generateField(CodeWriter cWriter) throws IOException {
		if (ClassLoaderServantManager.USE_IIOP_CLASSLOADER_CHANGE) {
			// Starts as an empty array so the length check in getIIOPStub builds the id on the
			// first call.
			cWriter.write("private byte[] iiopId = new byte[0];");
		}
	}

	@Override
	public String generateClassName() {
		// For example, ImplClassName FooImpl gives FooImpl_IIOP.
		return ImplClassName + "_IIOP";
	}
}
