/*
 * Supplies the type name and the parent key names used when registering application client module
 * beans.
 */
package jeus.management.j2ee;

import javax.management.Description;

@Description("서버에 디플로이 되어있는 어플리케이션 클라이언트 모듈을 나타낸다.")
public interface AppClientModuleMBean extends J2EEModuleMBean {
	
	final String J2EE_TYPE = "AppClientModule";
	final String[] parentKeyMap = { "J2EEServer", "J2EEApplication" };
}
