package jeus.container.security;

import javax.servlet.annotation.ServletSecurity;

/**
 * Contains the info collected from metadata annotations and services 
 * for Web application security. 
 *
 */
public class WebSecurityAnnotationInfo extends AbstractSecurityAnnotationInfo {

	private ServletSecurity securityAnnotation;
	
	public ServletSecurity getSecurityAnnotation() {
		return securityAnnotation;
	}

	public void setSecurityAnnotation(ServletSecurity securityAnnotation) {
		this.securityAnnotation = securityAnnotation;
	}

}
