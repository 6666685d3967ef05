/*
 * Management interface for a deployed library module, adding only its J2EE type LibraryModule and
 * the J2EEServer and J2EEApplication parent keys.
 */
package jeus.management.j2ee.library;

import javax.management.Description;

import jeus.management.j2ee.J2EEModuleMBean;

@Description(value="서버에 디플로이 되어있는 라이브러리 모듈을 나타낸다.")
public interface LibraryModuleMBean extends J2EEModuleMBean {
	
	public final static String J2EE_TYPE = "LibraryModule";
	public final static String[] parentKeyMap = { "J2EEServer", "J2EEApplication" };

}
