package jeus.container.security;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RunAs;

import jeus.container.annotation.AnnotationProcessor;
import jeus.deploy.InvalidAnnotationException;
import jeus.util.ClassUtil;

/**
 * Common class to process security annotations.
 * Methods common to EJB and Web application components are processed here.
 *
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractSecurityAnnotationProcessor <T extends AbstractSecurityAnnotationInfo> 
	implements AnnotationProcessor {

	/**
	 * Subclasses must assign this in their constructor, because processClass uses it without a
	 * null check.
	 */
	protected T securityInfo;

	@Override
	public void processClass(Class cls) throws InvalidAnnotationException {
		//Set the name of the component class
		securityInfo.setClassName(cls.getName());
		
		//Process @DeclareRoles annotation
		List<DeclareRoles> rolesList =
			ClassUtil.getAllAnnotations(
					cls, DeclareRoles.class, Object.class);
		
		// Roles from every @DeclareRoles found are merged in the order returned. Duplicates are
		// kept.
		ArrayList<String> roles = new ArrayList<String>();
		
		for (DeclareRoles declareRoles : rolesList) {
			String[] value = declareRoles.value();
			
			if (value != null && value.length > 0) {
				for (String v : value) {
					roles.add(v);
				}
			}
		}
		
		// Always set, even when empty, so getDeclaredRoles then returns an empty array rather than
		// using its null case.
		securityInfo.setDeclaredRoles(roles);
		
		//Process @RunAs annotation
		if (cls.isAnnotationPresent(RunAs.class)) {
			String runAs = ((RunAs) cls.getAnnotation(RunAs.class)).value();
			securityInfo.setRunAsRole(runAs);
		}
	}
	
	public T getSecurityInfo() {
		return securityInfo;
	}


}
