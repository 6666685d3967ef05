/*
 * Builds a WebSecurityAnnotationInfo for a web component class. processClass runs the shared class
 * name, @DeclareRoles and @RunAs handling, then keeps the class's @ServletSecurity annotation if
 * present. The field, constructor, method and finish hooks do nothing, so no member-level
 * annotations are collected.
 */
package jeus.container.security;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.servlet.annotation.ServletSecurity;

import jeus.deploy.InvalidAnnotationException;

public class WebSecurityAnnotationProcessor extends AbstractSecurityAnnotationProcessor<WebSecurityAnnotationInfo> {

	public WebSecurityAnnotationProcessor() {
		// The inherited processClass writes into securityInfo, so it must exist before processing.
		securityInfo = new WebSecurityAnnotationInfo();
	}

	@Override
	public void initialize(Class cls) {
		
	}
	
	@Override
	public void processClass(Class cls) throws InvalidAnnotationException {
		//Get common class-level security
		super.processClass(cls);

		// Process @ServletSecurity annotation
		if (cls.isAnnotationPresent(ServletSecurity.class)) {
			// When the annotation is absent nothing is stored, so the value from an earlier call,
			// or null, remains.
			securityInfo.setSecurityAnnotation(
					(ServletSecurity) cls.getAnnotation(ServletSecurity.class));
		}
	}

	@Override
	public void processField(Field field) throws InvalidAnnotationException {
		//do nothing
	}

	@Override
	public void processConstructor(Constructor constructor) throws InvalidAnnotationException {
		//do nothing
	}

	@Override
	public void processMethod(Method method) throws InvalidAnnotationException {
		//do nothing
	}

	@Override
	public void processFinished() throws InvalidAnnotationException {
		//do nothing
	}

}
