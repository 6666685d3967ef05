/*
 * Management contract for mail resources: the type key the implementation registers under, and one
 * read-only operation that returns the configured session properties as text.
 */
package jeus.management.j2ee;

import javax.management.Description;

@Description(value="서버에서 관리하는 Java Mail 리소스를 나타낸다.")
public interface JavaMailResourceMBean extends J2EEResourceMBean {
	//===================================================================
	// Attributes
	//===================================================================	
    public static final String J2EE_TYPE = "JavaMailResource";
	//===================================================================
	// Operations
	//===================================================================

    @Description(value="설정 파일에 설정된 메일 세션(mail session) 정보")
	String getProperty();
}
