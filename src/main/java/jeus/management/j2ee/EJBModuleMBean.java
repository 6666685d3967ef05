/*
 * Management interface for an EJB module: bean names and count, client view path and URI, plus
 * inherited module and state operations.
 */
package jeus.management.j2ee;

import javax.management.Description;

@Description("EJB 엔진에 디플로이 되어있는 EJB 모듈을 나타낸다.이 EJB 모듈이 가지고 있는 EJB 컴포넌트에 대한 정보를 알려준다.")
public interface EJBModuleMBean extends J2EEModuleMBean, StateManageable {
	public static final String J2EE_TYPE = "EJBModule";

	/**
	 * Parent key names passed to createMBean together with J2EE_TYPE.
	 */
	public static final String[] parentKeyMap = { "J2EEServer", "J2EEApplication", "WebModule"};

	@Description("이 EJB 모듈에 속한 모든 EJB 컴포넌트")
	public String[] getejbs();

	@Description("이 EJB 모듈에 속한 EJB 컴포넌트 개수")
	public int getejbCount();

	@Description("이 EJB 모듈이 디플로이될 때 생성되는 RMI 스텁 등의 클래스들이 저장되어 있는 client view 파일의 경로")
	public String getClientViewPath();

	@Description("이 EJB 모듈이 경로(URI)")
	public String getURI();
}
