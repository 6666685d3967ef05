/*
 * Declares the management interface for a web module deployed on the server. It combines the
 * module, statistics-provider and state-management views. Read-only attributes expose where the
 * module sits: context root, file-system path, context name, session cluster, and the ObjectNames
 * of its context group and web engine. Control operations act either on the whole context (reload,
 * suspend, resume, clear statistics) or on one servlet chosen by name, and each returns a boolean.
 * Further getters return servlet, filter, listener and WebSocket endpoint descriptors, plus the
 * JEUS deployment descriptor as an untyped object.
 */
package jeus.management.j2ee;

import java.util.Collection;
import java.util.Map;

import javax.management.Description;

import jeus.management.j2ee.servlet.FilterInfo;
import jeus.management.j2ee.servlet.ListenerInfo;
import jeus.management.j2ee.servlet.ServletInfo;
import jeus.management.j2ee.servlet.WebSocketEndpointInfo;

@Description(value = "서버에 디플로이 되어있는 웹모듈을 나타낸다." +
		"이 웹모듈이 가지고 있는 서블릿 컴포넌트들에 대한 정보 제공 및 컨텍스트에 대한 제어와 각 서블릿에 대한 제어 기능을 제공한다.")
public interface WebModuleMBean extends J2EEModuleMBean, StatisticsProvider,
		StateManageable {
	/**
	 * J2EE type identifier for web modules.
	 */
	public final static String J2EE_TYPE = "WebModule";
	/**
	 * Parent key names in order, server first and then application.
	 */
	public final static String[] parentKeyMap = { "J2EEServer", "J2EEApplication" };

	@Description(value = "웹 모듈에서 로딩한 서블릿들의 이름")
	public String[] getservlets();

	public Collection<String> getServletNames();

	@Description(value = "웹 모듈이 속한 컨텍스트 그룹 MBean의 ObjectName")
	public String getContextGroupObjectName();

	@Deprecated
	@Description(value = "웹 모듈이 속한 컨텍스트 그룹 이름")
	public String getContextGroupName();

	@Description(value = "웹 모듈이 속한 웹 엔진 MBean의 ObjectName")
	public String getWebContainerManagerObjectName();

	@Description(value = "웹 모듈의 컨텍스트 루트에 대한 파일 시스템의 경로")
	public String getRealDocBase();
	
	@Description(value = "웹 모듈의 컨텍스트 루트")
	public String getContextPath();

	@Description(value = "웹 모듈의 타겟 세션 클러스터 이름")
	public String getTargetSessionClusterName();

	@Description(value = "웹 모듈의 컨텍스트 이름")
	public String getContextName();

	@Description(value = "웹 모듈에서 현재까지 로딩한 서블릿 및 관련 클래스들을 리로드한다.")
	public boolean reload();

	@Description(value = "정지된 컨텍스트들을 다시 시작한다.")
	public boolean resumeContext();

	@Description(value = "해당 컨텍스트를 정지한다.")
	public boolean suspendContext();

	@Description(value = "해당 컨텍스트에 대한 통계 정보를 삭제한다.")
	public boolean clearStatContext();

	@Description(value = "서블릿의 서비스를 중지한다.")
	public boolean suspendServlet(@Description(value = "서비스를 중지하려는 서블릿의 이름") String servletName);

	@Description(value = "중지된 서블릿을 다시 서비스한다.")
	public boolean resumeServlet(@Description(value = "서비스를 다시 시작하려는 서블릿 이름") String servletName);

	@Description(value = "서블릿을 종료한다.")
	public boolean terminateServlet(@Description(value = "종료하려는 서블릿 이름") String servletName);

	@Description(value = "서블릿에 대한 총 요청 횟수(total request count) 값을 초기화 한다.")
	public boolean clearStatServlet(@Description(value = "총 요청 횟수를 초기화하려는 서블릿의 이름") String servletName);

	@Description(value = "종료한 서블릿을 재기동한다.")
	public boolean restartServlet(@Description(value = "재기동하려는 서블릿의 이름") String servletName);

	@Description(value = "서블릿의 자동 리로드 기능의 사용 여부")
	public void setAutoReload(@Description(value = "서블릿 자동 리로드 기능의 사용 여부") String autoReload);

	@Description(value = "서블릿의 자동 리로드 기능의 사용 여부")
	public String getAutoReload();

	public Map<String, ServletInfo> getServlets();

	public Map<String, FilterInfo> getFilters();
	
	public Collection<ListenerInfo> getListeners();
	
	public Collection<WebSocketEndpointInfo> getWebSocketEndpoints();

	public Object getJeusDeploymentDescriptorJaxb();

	public boolean doesDDfileExist();

}
