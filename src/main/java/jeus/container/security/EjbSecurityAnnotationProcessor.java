/*
 * Builds an EjbSecurityAnnotationInfo for one bean class. processClass fills in the class name,
 * declared roles and run-as role through the shared base logic. Each processMethod call then
 * appends one MethodSecurityInfo for a public, non-static method. The method's own @DenyAll,
 * @RolesAllowed and @PermitAll are checked in that order, then the same three on its declaring
 * class, and otherwise the method is marked unspecified. Setting ignoreMethodLevel before
 * processing keeps all method entries out.
 */
package jeus.container.security;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.annotation.security.DenyAll;
import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;

import jeus.deploy.InvalidAnnotationException;

public class EjbSecurityAnnotationProcessor extends AbstractSecurityAnnotationProcessor<EjbSecurityAnnotationInfo> {

	//default is false
	private boolean ignoreMethodLevel;
	
	/**
	 * The inherited processClass writes straight into securityInfo, so it has to be created here
	 * before any processing call.
	 */
	public EjbSecurityAnnotationProcessor() {
		securityInfo = new EjbSecurityAnnotationInfo();
	}
	
	public boolean isIgnoreMethodLevel() {
		return ignoreMethodLevel;
	}

	public void setIgnoreMethodLevel(boolean ignore) {
		this.ignoreMethodLevel = ignore;
	}

	@Override
	public void initialize(Class cls) {
		
	}

	@Override
	public void processClass(Class cls) throws InvalidAnnotationException {
		//Get common class-level security
		super.processClass(cls);		
	}

	@Override
	public void processField(Field field) throws InvalidAnnotationException {
		
	}

	@Override
	public void processConstructor(Constructor constructor) throws InvalidAnnotationException {
		
	}

	@Override
	public void processMethod(Method m) throws InvalidAnnotationException {
		//Only public, non-static methods are processed.
		//If ignoreMethodLevel is true, this method does nothing. 
		if (ignoreMethodLevel) {
			return;
		}
		int mods = m.getModifiers();
		if (!Modifier.isPublic(mods) || Modifier.isStatic(mods)) {
			return;
		}
		
		MethodSecurityInfo methodInfo = null;
		
		//Process method level security annotations
		if (m.isAnnotationPresent(DenyAll.class)) {
			// Method-level annotations take priority over class-level ones. If a method carries
			// both @DenyAll and @PermitAll, deny is checked first, so it is the one recorded.
			methodInfo = MethodSecurityInfo.createDeniedAll(m);
		}
		else if (m.isAnnotationPresent(RolesAllowed.class)) {
			methodInfo = MethodSecurityInfo.createRoleAllowed(m, getRolesAllowed(m));
		}
		else if (m.isAnnotationPresent(PermitAll.class)) {
			methodInfo = MethodSecurityInfo.createPermittedAll(m);
		}
		else {
			//Process class level security annotations
			Class declClass = m.getDeclaringClass();
			// The lookup uses the declaring class, so an inherited method takes the annotations of
			// the class that declares it, not of the subclass being processed.
			if (declClass.isAnnotationPresent(DenyAll.class)) {
				methodInfo = MethodSecurityInfo.createDeniedAll(m);
			}
			else if (declClass.isAnnotationPresent(RolesAllowed.class)) {
				methodInfo = MethodSecurityInfo.createRoleAllowed(m, getRolesAllowed(declClass));
			}
			else if (declClass.isAnnotationPresent(PermitAll.class)) {
				methodInfo = MethodSecurityInfo.createPermittedAll(m);
			}
			else {
				// unspecified method
				methodInfo = MethodSecurityInfo.createUnspecified(m);
			}
		}
		// Every method that passes the filters adds exactly one entry, unspecified ones included,
		// so the list follows the order of processMethod calls.
		securityInfo.addMethodSecurityInfo(methodInfo);
	}

	@Override
	public void processFinished() {
		
	}
	
	/**
	 * Callers reach this only after isAnnotationPresent succeeded, so the null branch is not
	 * expected from them.
	 */
	private String[] getRolesAllowed(AnnotatedElement element) {
		RolesAllowed roles = element.getAnnotation(RolesAllowed.class);
		
		if (roles != null) {
			return roles.value();
		} else {
			return null;
		}
	}

}
