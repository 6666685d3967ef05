/*
 * Lets another SecurityManager make the decisions while this class is the one installed. The
 * wrapped manager is fixed by the constructor and never replaced. With the no-arg constructor it
 * is null, so every check falls back as the class comment describes.
 */
package jeus.client.container.security.resource;

import java.io.FileDescriptor;
import java.net.InetAddress;
import java.security.Permission;

/**
 * Delegates each check to the wrapped manager. With no wrapped manager every void check passes
 * without any permission test, while getSecurityContext and getThreadGroup fall back to the
 * inherited behaviour. The AWT and member access checks that the JDK's SecurityManager no longer
 * has are made as the permission checks that stood for them.
 */
public class JeusClientSecurityManager extends SecurityManager {

	/**
	 * Null when built with the no-arg constructor or given null; never reassigned after
	 * construction.
	 */
	private SecurityManager securityManager;

	/**
	 * Passing null gives the same behaviour as the no-arg constructor.
	 */
	public JeusClientSecurityManager(SecurityManager security) {
		securityManager = security;
	}

	/**
	 * May return null; callers must check before using the result.
	 */
	public SecurityManager getSecurityManager(){
		return securityManager;
	}

	/**
	 * Always reports false: no check of this manager is ever in progress, and the wrapped
	 * manager's own state is not consulted.
	 */
	public boolean getInCheck()
	{
		if(securityManager == null)
		  return false;
		return false;
	}

    public JeusClientSecurityManager() {
	    super();
    }

	/**
	 * With no wrapped manager this returns the inherited context, taken from the current access
	 * control context.
	 */
	public Object getSecurityContext(){
		if(securityManager == null)
			return super.getSecurityContext();
		return securityManager.getSecurityContext();
	}

	/**
	 * A SecurityException thrown by the wrapped manager reaches the caller unchanged; the same
	 * holds for every delegating check below.
	 */
	public void checkPermission(Permission perm){
		if(securityManager !=null )
			securityManager.checkPermission(perm);
	}

	public void checkPermission(Permission perm, Object context){
		if(securityManager !=null )
			securityManager.checkPermission(perm, context);
	}

	public void checkCreateClassLoader(){
		if(securityManager !=null )
			securityManager.checkCreateClassLoader();
	}

	public void checkAccess(Thread t){
		if(securityManager !=null )
			securityManager.checkAccess(t);
	}

	public void checkAccess(ThreadGroup g){
		if(securityManager !=null )
			securityManager.checkAccess(g);
	}

	public void checkExit(int status){
		if(securityManager !=null )
			securityManager.checkExit(status);
	}

	public void checkExec(String cmd){
		if(securityManager !=null )
			securityManager.checkExec(cmd);
	}

	public void checkLink(String lib){
		if(securityManager !=null )
			securityManager.checkLink(lib);
	}

	public void checkRead(FileDescriptor fd){
		if(securityManager !=null )
			securityManager.checkRead(fd);
	}

	public void checkRead(String file){
		if(securityManager !=null )
			securityManager.checkRead(file);
	}

	public void checkRead(String file, Object context){
		if(securityManager !=null )
			securityManager.checkRead(file, context);
	}

	public void checkWrite(FileDescriptor fd){
		if(securityManager !=null )
			securityManager.checkWrite(fd);
	}

	public void checkWrite(String file){
		if(securityManager !=null )
			securityManager.checkWrite(file);
	}

	public void checkDelete(String file){
		if(securityManager !=null )
			securityManager.checkDelete(file);
	}

	public void checkConnect(String host, int port){
		if(securityManager !=null )
			securityManager.checkConnect(host, port);
	}

	public void checkConnect(String host, int port, Object context){
		if(securityManager !=null )
			securityManager.checkConnect(host, port, context);
	}

	public void checkListen(int port){
		if(securityManager !=null )
			securityManager.checkListen(port);
	}

	public void checkAccept(String host, int port){
		if(securityManager !=null )
			securityManager.checkAccept(host, port);
	}

	public void checkMulticast(InetAddress maddr){
		if(securityManager !=null )
			securityManager.checkMulticast(maddr);
	}

	public void checkMulticast(InetAddress maddr, byte ttl){
		if(securityManager !=null )
			securityManager.checkMulticast(maddr, ttl);
	}

	public void checkPropertiesAccess(){
		if(securityManager !=null )
			securityManager.checkPropertiesAccess();
	}

	public void checkPropertyAccess(String key){
		if(securityManager !=null )
			securityManager.checkPropertyAccess(key);
	}

	/**
	 * Returns true only if the wrapped manager grants the AWT permission to show windows without a
	 * warning banner. A denial returns false instead of throwing, and with no wrapped manager the
	 * result is also false, unlike the void checks, which pass.
	 */
	public boolean checkTopLevelWindow(Object window){
		if(securityManager !=null )
			try { securityManager.checkPermission(new java.awt.AWTPermission("showWindowWithoutWarningBanner")); return true; } catch (SecurityException e) { return false; }
		return false;
	}

	public void checkPrintJobAccess(){
		if(securityManager !=null )
			securityManager.checkPrintJobAccess();
	}

	public void checkSystemClipboardAccess(){
		// Made as a check of the AWT clipboard access permission; with no wrapped manager no check
		// happens.
		if(securityManager !=null )
			securityManager.checkPermission(new java.awt.AWTPermission("accessClipboard"));
	}

	public void checkAwtEventQueueAccess(){
		if(securityManager !=null )
			securityManager.checkPermission(new java.awt.AWTPermission("accessEventQueue"));
	}

	public void checkPackageAccess(String pkg){
		if(securityManager !=null )
			securityManager.checkPackageAccess(pkg);
	}

	public void checkPackageDefinition(String pkg){
		if(securityManager !=null )
			securityManager.checkPackageDefinition(pkg);
	}

	public void checkSetFactory(){
		if(securityManager !=null )
			securityManager.checkSetFactory();
	}

	public void checkMemberAccess(Class clazz, int which){
		// Public member access passes without any check, and the class argument is not examined.
		// Any other value, such as Member.DECLARED, requires the runtime permission to access
		// declared members.
		if(securityManager !=null && which != java.lang.reflect.Member.PUBLIC)
			securityManager.checkPermission(new RuntimePermission("accessDeclaredMembers"));
	}

	public void checkSecurityAccess(String target){
		if(securityManager !=null )
			securityManager.checkSecurityAccess(target);
	}

	/**
	 * Without a wrapped manager the inherited choice applies, which is the current thread's group.
	 */
	public ThreadGroup getThreadGroup(){
		if(securityManager !=null )
			return securityManager.getThreadGroup();
		return super.getThreadGroup();
	}
}
